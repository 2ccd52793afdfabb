/*
 * Sends reminder mails about a pending password access request to the admins who approve it, at a
 * fixed time. addAdminReminderTask stores the request details in a PMPJSON and posts this runnable
 * to the thread API under the key "PasswordAdminReminder_<passwordId>_<userId>". It first cancels
 * any job with that key, so each password and requester pair has at most one pending reminder.
 * When run fires, it reads the details back, builds a message for each admin according to TYPE,
 * mails it within the password's organization and then cancels its own key.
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

import org.json.JSONObject;

public class PasswordAccessAdminReminder extends DefaultPMPRunnable {

    long passwdId;
    long userId;
    long resId;
    /**
     * Admin user ids as strings; each non-null entry is parsed with Long.valueOf.
     */
    String admins[];
    /**
     * Picks the mail body. 1 is the reminder before the request's void time, and 2 is the
     * dual-approval status that lists the admins who have approved so far. Any other value gives
     * the dual-approval form, which takes only the admin's first name.
     */
    int type;
    String key;

    public PasswordAccessAdminReminder(PMPJSON properties) {
        super(properties);
    }

    @Override
    public void run() {
        passwdId = getProperties().optLong("passwordId");
        userId = getProperties().optLong("USER_ID");
        key = getProperties().optString("KEY", null);
        resId = getProperties().optLong("RESOURCE_ID");
        admins = properties.getStringArray("admins");
        type = getProperties().optInt("TYPE");
        String mailSubject;
        String mailMessage = null;
        long remTime = 0;
        // Nothing is sent when either id reads as 0 or the admins array is absent.
        if ((passwdId != 0) && (userId != 0) && (admins != null)) {
            try {
                String resName = PersistenceHandler.getResourceName(resId);
                String userAccName = AccessControlUtils.getUserAccountName(resId, passwdId);
                String url = AccessControlUtils.getAccessUrlHrefTagForMailContent();
                JSONObject jsonObject = AccessControlUtils.getStartAndEndTimeOfPasswordRequest(Long.valueOf(passwdId), Long.valueOf(userId));
                String startTime = (String) jsonObject.get("STARTTIME");
                String endTime = (String) jsonObject.get("ENDTIME");

                String firstNameOfAdmin = null;
                String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Reminder_subject");
                // The admin subject overwrites the first lookup, and mailSubject is fixed here for
                // every admin; the later reassignments of subject inside the loop do not reach it.
                subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Admin_Reminder_subject");
                mailSubject = subject;

                for (String admin : admins) {
                    if (admin != null) {
                        // A non-numeric entry throws NumberFormatException, which jumps to the
                        // catch below, so the remaining admins get no mail and the key is not
                        // cancelled.
                        Long userID = Long.valueOf(admin.toString());
                        firstNameOfAdmin = PMPNotificationUtils.getFirstNameFrmUsrId(userID);
                        String mailToAddress[] = {PersistenceHandler.getEmail(userID)};
                        remTime = AccessControlUtils.getAdminReminderTime(passwdId, userId, resId);
                        if (type == 1) {
                            mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Admin_Reminder_before_void_time", firstNameOfAdmin, userAccName, resName, remTime);
                        } else if (type == 2) {
                            subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Admin_Reminder_subject");
                            Long requestId = AccessControlUtils.getPasswdReqID(passwdId, userId);
                            // The approved admins' first names come back as a list whose toString
                            // has brackets; stripping them turns "[A, B]" into "A, B" for the mail
                            // text.
                            mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Admin_dual_approval_status_single", firstNameOfAdmin, userAccName, resName, PMPNotificationUtils.getFirstNameOfApprovedAdmins(AccessControlUtils.getApprovedAdminIdList(requestId)).toString().replace("[", "").replace("]", ""), startTime, endTime, url);
                        } else {
                            subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Admin_Reminder_subject");
                            mailMessage = I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request_Admin_dual_approval_status_dual", firstNameOfAdmin);
                        }

                        /* Mail is sent in the organization of the password */
                        Long orgId2 = MSPUtil.getOrgIdForGivenId(passwdId);
                        // The lambda can capture only effectively final locals, so the message is
                        // copied into a new variable on each pass.
                        String finalMailMessage = mailMessage;
                        OrganizationUtil.doThisForGivenOrg((actionParam) -> {
                            ClientUtil.sendMail(mailToAddress, mailSubject, finalMailMessage, null, "text/html;charset=utf-8");
                            return null;
                        }, orgId2);
                    }
                }
                // Runs only after every admin has been mailed; it cancels this job's own key, the
                // same call addAdminReminderTask makes before posting.
                PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void addAdminReminderTask(Long passwordId, Long userId, Long resourceId, String admins[], int type, Date adminRemDate) {
        // Cancelling first means that re-adding for the same password and requester replaces the
        // earlier reminder instead of adding a second one.
        deleteAdminReminderTask(passwordId, userId);
        String key = "PasswordAdminReminder_" + passwordId + "_" + userId;
        PMPJSON jobJson = new PMPJSON();
        jobJson.put("passwordId", passwordId);
        jobJson.put("USER_ID", userId);
        jobJson.put("KEY", key);
        jobJson.put("RESOURCE_ID", resourceId);
        jobJson.putArray("admins", admins);
        jobJson.put("TYPE", type);
        PasswordAccessAdminReminder adminReminder = new PasswordAccessAdminReminder(jobJson);
        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(adminReminder, adminRemDate, key);
    }

    public static void deleteAdminReminderTask(Long passwdId, Long userId) {
        String key = "PasswordAdminReminder_" + passwdId + "_" + userId;
        PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime(key);
    }

}
