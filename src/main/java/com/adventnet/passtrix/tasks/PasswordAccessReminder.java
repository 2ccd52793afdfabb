/*
 * Schedules and sends reminder mails to the user who requested access to a password. Four kinds
 * share this runnable and differ only in the key prefix: userReminder_ before access time,
 * startTimeReminder_ when access begins, graceTimeReminder_ for the grace period and
 * endTimeReminder_ at check-in time. Each prefix is followed by "<passwordId>_<userId>". Every add
 * method cancels the job with the same key before posting a new one at the given time, and the
 * matching delete method builds the same key to cancel it. run picks the message from the key,
 * mails the requester within the password's organization and cancels its own key.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.Date;

public class PasswordAccessReminder extends DefaultPMPRunnable {

    Long passwdId;
    Long userId;
    Long resId;
    String key;

    public PasswordAccessReminder(PMPJSON properties) {
        super(properties);
    }

    @Override
    public void run() {
        // The fields are boxed Longs; the zero checks below unbox them.
        passwdId = getProperties().optLong("passwordId");
        userId = getProperties().optLong("USER_ID");
        key = getProperties().optString("KEY", null);
        resId = getProperties().optLong("RESOURCE_ID");
        String mailMessage = null;
        Long remTime = null;
        // A zero password or user id ends the job without any mail or cancel.
        if (passwdId != 0 && userId != 0) {
            try {
                String resName = PersistenceHandler.getResourceName(resId);
                String userAccName = AccessControlUtils.getUserAccountName(resId, passwdId);
                String firstNameOfUser = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Reminder_subject");
                String mailSubject = subject;
                String mailToAddress[] = {PersistenceHandler.getEmail(userId)};
                // The key alone tells which reminder this is; none of the four prefixes occurs
                // inside another, so a key built by the add methods below matches exactly one
                // branch.
                if (key.contains("userReminder_")) {
                    remTime = AccessControlUtils.getPasswordRequestRemTime(passwdId, userId);
                    // The before-access reminder is dropped when no remaining time is found or it
                    // is 1 or less; for example, 1 cancels the job and sends nothing, while 5 is
                    // written into the message.
                    if (remTime == null || remTime <=1 )  {
                        PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
                        return;
                    }
                    mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Reminder_before_access_time", firstNameOfUser, userAccName, resName, remTime);
                } else if (key.contains("startTimeReminder_")) {
                    mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Reminder_at_access_time", firstNameOfUser, userAccName, resName);
                } else if (key.contains("graceTimeReminder_")) {
                    // The grace time is looked up for this password, user and resource and written
                    // into the message.
                    long grcTime = AccessControlUtils.getPasswordRequestGraceTime(passwdId, userId, resId);
                    mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Reminder_grace_time", firstNameOfUser, userAccName, resName, grcTime);
                } else if (key.contains("endTimeReminder_")) {
                    mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Reminder_end_access_time", firstNameOfUser, userAccName, resName);
                }

                /* Mail is sent in the organization of the password */
                Long orgId2 = MSPUtil.getOrgIdForGivenId(passwdId);
                // Copied into an effectively final local so the lambda can capture it.
                String finalMailMessage = mailMessage;
                OrganizationUtil.doThisForGivenOrg((actionParam) -> {
                    ClientUtil.sendMail(mailToAddress, mailSubject, finalMailMessage, null, "text/html;charset=utf-8");
                    return null;
                }, orgId2);
                // Reached only after the mail call; if anything above throws, this is skipped and
                // the trace is printed instead.
                PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addUserReminderTask(Long passwordId, Long userId, Long resourceId, Date userReminderTime) {
        // Cancel-then-post keeps at most one pending before-access reminder for each password and
        // user; the other add methods follow the same pattern with their own prefix.
        deleteUserReminderTask(passwordId, userId);
        String key = "userReminder_" + passwordId + "_" + userId;
        PMPJSON jobJson = new PMPJSON();
        jobJson.put("passwordId", passwordId);
        jobJson.put("USER_ID", userId);
        jobJson.put("KEY", key);
        jobJson.put("RESOURCE_ID", resourceId);
        PasswordAccessReminder beforeAccessTime = new PasswordAccessReminder(jobJson);
        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(beforeAccessTime, userReminderTime, key);
    }

    public static void addEndTimeReminderTask(Long passwordId, Long userId, Long resourceId, Date checkinTime) {
        deleteEndTimeReminderTask(passwordId, userId);
        String key = "endTimeReminder_" + passwordId + "_" + userId;
        PMPJSON jobJson = new PMPJSON();
        jobJson.put("passwordId", passwordId);
        jobJson.put("USER_ID", userId);
        jobJson.put("KEY", key);
        jobJson.put("RESOURCE_ID", resourceId);
        PasswordAccessReminder atCheckInTime = new PasswordAccessReminder(jobJson);
        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(atCheckInTime, checkinTime, key);
    }

    public static void addStartTimeReminderTask(Long passwordId, Long userId, Long resourceId, Date startReminderTime) {
        deleteStartTimeReminderTask(passwordId, userId);
        String key = "startTimeReminder_" + passwordId + "_" + userId;
        PMPJSON jobJson = new PMPJSON();
        jobJson.put("passwordId", passwordId);
        jobJson.put("USER_ID", userId);
        jobJson.put("KEY", key);
        jobJson.put("RESOURCE_ID", resourceId);
        PasswordAccessReminder passwordAccessReminder = new PasswordAccessReminder(jobJson);
        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(passwordAccessReminder, startReminderTime, key);
    }

    public static void addGraceTimeReminderTask(Long passwordId, Long userId, Long resourceId, Date graceTimeRemindAt) {
        deleteGraceTimeReminderTask(passwordId, userId);
        String key = "graceTimeReminder_" + passwordId + "_" + userId;
        PMPJSON jobJson = new PMPJSON();
        jobJson.put("passwordId", passwordId);
        jobJson.put("USER_ID", userId);
        jobJson.put("KEY", key);
        jobJson.put("RESOURCE_ID", resourceId);
        PasswordAccessReminder graceTimeRem = new PasswordAccessReminder(jobJson);
        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(graceTimeRem, graceTimeRemindAt, key);
    }

    /**
     * The key has to match the one built in addGraceTimeReminderTask exactly, or the cancel misses
     * the job; the other delete methods pair with their add methods in the same way.
     */
    public static void deleteGraceTimeReminderTask(Long passwdId, Long userId) {
        String key = "graceTimeReminder_" + passwdId + "_" + userId;
        PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
    }

    public static void deleteStartTimeReminderTask(Long passwdId, Long userId) {
        String key = "startTimeReminder_" + passwdId + "_" + userId;
        PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
    }

    public static void deleteEndTimeReminderTask(Long passwdId, Long userId) {
        String key = "endTimeReminder_" + passwdId + "_" + userId;
        PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
    }

    public static void deleteUserReminderTask(Long passwdId, Long userId) {
        String key = "userReminder_" + passwdId + "_" + userId;
        PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
    }
}
