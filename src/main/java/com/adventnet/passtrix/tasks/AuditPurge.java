/*
 * Purges resource, user and task audit records for all organizations, then emails audit digests
 * for each organization. executePMPTask resolves the schedule from the instance id and runs the
 * three purges once. It then loops over organizations and calls performResourceAuditDigest,
 * performUserAuditDigest or performTaskAuditDigest for each digest setting that is enabled. Each
 * digest method builds a list of user ids and a list of plain mail addresses, and sends the text
 * from AuditUtils to each entry with a greeting in front. Digest methods print and swallow their
 * own exceptions, so one failed digest does not stop the digests after it.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduled task that declares EVERY_ORG execution mode and opts into task auditing. Its execution
 * body still loops over organizations itself for the digest step.
 */
public class AuditPurge extends PMPTask {
    private Logger log = Logger.getLogger(AuditPurge.class.getName());

    @Override
    public boolean executePMPTask(Long dcScheduleId) throws Exception {
        try {
            // This lookup runs before the null check below, so dcScheduleId is passed to the
            // scheduler API even when it is null.
            Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(dcScheduleId);

            // If either id is null, nothing is purged or mailed, yet the method still falls
            // through to return true.
            if ((dcScheduleId != null) && (scheduleId != null)) {

                String scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByScheduleID(scheduleId);
                log.info("Audit Purge Task called. " + scheduleName);

                // The three purges run once, before the per-organization loop, so every digest
                // below is built after old records have been removed.
                AuditUtils.purgeResourceAuditForAllOrgs();
                AuditUtils.purgeUserAuditForAllOrgs();
                AuditUtils.purgeTaskAuditForAllOrgs();

                // The org argument is unused, and none of the settings or digest calls inside take
                // an organization parameter. The lambda returns null only to satisfy the
                // callback's return type.
                OrganizationUtil.doThisForAllOrg(org -> {

                    // The same variable is reused for the three setting keys. Each digest is
                    // checked on its own, so any combination of the three may run.
                    String auditDigestKey = "RESOURCE_AUDIT_DIGEST";
                    if (PMPUtils.isSettingEnabled(auditDigestKey)) {
                        performResourceAuditDigest();
                    }

                    auditDigestKey = "USER_AUDIT_DIGEST";
                    if (PMPUtils.isSettingEnabled(auditDigestKey)) {
                        performUserAuditDigest();
                    }
                    auditDigestKey = "TASK_AUDIT_DIGEST";
                    if (PMPUtils.isSettingEnabled(auditDigestKey)) {
                        performTaskAuditDigest();
                    }
                    return null;
                });
            }
            // Reached both after a full run and after the null-id skip above. Only an exception
            // changes the result to false.
            return true;
        } catch (Exception ex) {
            // Catches failures from the schedule lookups, the purges or the organization loop.
            // Failures inside a digest method never reach this point because each method catches
            // its own.
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure alike, but only clears the client thread settings
            // when MSP mode is on.
            if (MSPUtil.isMSPEnabled) PMPThreadLocal.clearClientThreadSettings();
        }
    }

    @Override
    public String getTaskOperationType() {
        return AuditConstants.taskAuditPurgeSchedule;
    }

    @Override
    public String getTaskName() {
        return "";
    }

    @Override
    public Call_Execute_Task_For getExecutionOrgMode(){
        return Call_Execute_Task_For.EVERY_ORG;
    }

    @Override
    public boolean recordTaskAudit(){
        return true;
    }

    @Override
    public void stopTask() throws Exception {
        // Only logs the stop. Nothing here interrupts a purge or digest that is already running.
        log.log(Level.INFO, "Resource Audit Purge Task Stopped");
    }

    /**
     * Sends the resource audit digest by mail. Recipients come from four sources:
     * notification-configured user ids, group ids, Audit-role users picked by the admin and
     * auditor flags, and plain mail addresses. Users reached by id get their first name in the
     * greeting. Plain addresses get a looked-up user name, or the text before "@" when no name is
     * found.
     */
    private void performResourceAuditDigest() {
        try {
            final ArrayList resGrpNotifyId = new ArrayList();
            ArrayList notifiedUserId = new ArrayList();
            ArrayList resNotifyId = new ArrayList();
            ArrayList notifiedUserGrpId = new ArrayList();
            ArrayList notifyMailId = new ArrayList();
            final Long pwdResID = new Long(1);
            boolean notifyUserMailStat = false;
            // The single id 1 is the only entry passed with the "RESOURCE_AUDIT" type to fetch the
            // notification ids.
            resGrpNotifyId.add(pwdResID);
            resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "RESOURCE_AUDIT");
            boolean notifyUserTypeStat = false;
            notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
            boolean notifyUserOtherStat = false;
            notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
            boolean notifyUserGrpTypeStat = false;
            notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
            notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
            // User ids are fetched only when flags "3" and "7" are both set, and group ids only
            // when "4" and "7" are both set. If "7" is unset, both lists stay empty, and only the
            // admin, auditor and mail-address recipients remain.
            if (notifyUserTypeStat && notifyUserOtherStat) {
                notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
            }
            if (notifyUserGrpTypeStat && notifyUserOtherStat) {
                notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
            }
            int jIndex = 0;
            // Group ids are appended unchanged to the user-id list. They are later cast to Long
            // and looked up as user ids. No duplicate check is made here, so an id present in both
            // lists is mailed twice.
            if (notifiedUserGrpId.size() != 0) {
                for (jIndex = 0; jIndex < notifiedUserGrpId.size(); jIndex++) {
                    notifiedUserId.add(notifiedUserGrpId.get(jIndex));
                }
            }
            if (notifyUserMailStat) {
                notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
            }
            // Plain addresses are copied into a separate list and handled by the second send loop,
            // apart from the id-based recipients.
            ArrayList userMailId = new ArrayList();
            int kIndex = 0;
            for (kIndex = 0; kIndex < notifyMailId.size(); kIndex++) {
                userMailId.add(notifyMailId.get(kIndex));
            }

            boolean isNotifyAdmins = AuditUtils.isNotifyAdmins("ResourceAudit");
            boolean isNotifyAuditors = AuditUtils.isNotifyAuditors("ResourceAudit");

            if (isNotifyAdmins) {
                // The admin and auditor lookups differ only in their last argument. Each id is
                // added only if absent, so a user returned by both lookups, or already configured,
                // is mailed once by this path.
                Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
                for (Long adminId: admins.keySet()) {
                    if (!notifiedUserId.contains(adminId))
                        notifiedUserId.add(adminId);
                }
            }
            if (isNotifyAuditors) {
                Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
                for (Long adminId: auditors.keySet()) {
                    if (!notifiedUserId.contains(adminId))
                        notifiedUserId.add(adminId);
                }
            }

            // This is an alias of notifiedUserId, not a copy. Anything added to one is seen
            // through the other.
            ArrayList usersIdToNotify = notifiedUserId;
            int m = 0;
            // One reused single-element array, so each sendMail call goes to exactly one
            // recipient.
            String[] toAddress = new String[1];
            String emailAddress = "";
            String emailUserName = "";
            String mess = "";
            // The digest is built once and shared by every recipient. If it is null, both loops
            // still iterate but send nothing.
            String message = AuditUtils.resourceAuditDigest();
            for (m = 0; m < usersIdToNotify.size(); m++) {
                if (message != null) {
                    // Any exception here or in the lookups ends the whole method through the catch
                    // below. Every later recipient in both loops then gets no mail.
                    long userId = (Long) usersIdToNotify.get(m);
                    emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    // The greeting key is filled with the first name, and ",<br><br>" is appended
                    // before the digest body. This suits the text/html content type used for
                    // sending.
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1 + mess;
                    toAddress[0] = emailAddress;
                    // For id-based recipients, only the "Not Applicable" value is skipped. Null or
                    // empty addresses are not filtered on this path.
                    if (!"Not Applicable".equals(emailAddress)) {
                        ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.Resource_audit_alert_from_Password"), mess, null, "text/html;charset=UTF-8");
                    }
                }
            }
            int l = 0;
            for (l = 0; l < userMailId.size(); l++) {
                if (message != null) {
                    emailAddress = (String) userMailId.get(l);
                    emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                    // Falls back to the local part of the address. For "x@y" the name becomes "x",
                    // and an address without "@" is used whole. A null address would throw here
                    // and end the method.
                    if ((emailUserName == null) || ((emailUserName != null) && ("".equals(emailUserName)))) {
                        String[] mailParts = emailAddress.split("@");
                        emailUserName = mailParts[0];
                    }
                    // Unlike the other greetings in this class, this key is used without an
                    // appended ",<br><br>".
                    String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr", emailUserName);
                    mess = message;
                    mess = message1 + mess;
                    toAddress[0] = emailAddress;
                    // Plain addresses are skipped when they equal "Not Applicable", are null or
                    // are empty.
                    if (!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress)) {
                        ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.Resource_audit_alert_from_Password"), mess, null, "text/html;charset=UTF-8");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the user audit digest, with recipients built the same way as for the resource digest
     * but under the "USER_AUDIT" type and "UserAudit" flags. The plain-address copy is made after
     * the admin and auditor merge, which does not change the result because the merge touches only
     * the id list.
     */
    private void performUserAuditDigest() {
        try {
            final ArrayList resGrpNotifyId = new ArrayList();
            ArrayList notifiedUserId = new ArrayList();
            ArrayList resNotifyId = new ArrayList();
            ArrayList notifiedUserGrpId = new ArrayList();
            ArrayList notifyMailId = new ArrayList();
            final Long pwdResID = new Long(1);
            boolean notifyUserMailStat = false;
            resGrpNotifyId.add(pwdResID);
            // The same single id 1 is paired with the "USER_AUDIT" type to fetch notification ids.
            resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "USER_AUDIT");
            boolean notifyUserTypeStat = false;
            notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
            boolean notifyUserOtherStat = false;
            notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
            boolean notifyUserGrpTypeStat = false;
            notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
            notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
            // The same flag rules apply as in the resource digest: "3" and "7" for user ids, "4"
            // and "7" for group ids, "5" for plain addresses.
            if (notifyUserTypeStat && notifyUserOtherStat) {
                notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
            }
            if (notifyUserGrpTypeStat && notifyUserOtherStat) {
                notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
            }
            int jIndex = 0;
            if (notifiedUserGrpId.size() != 0) {
                for (jIndex = 0; jIndex < notifiedUserGrpId.size(); jIndex++) {
                    notifiedUserId.add(notifiedUserGrpId.get(jIndex));
                }
            }
            if (notifyUserMailStat) {
                notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
            }
            // These admin and auditor flags are looked up under the "UserAudit" name,
            // independently of the resource and task digests.
            boolean isNotifyAdmins = AuditUtils.isNotifyAdmins("UserAudit");
            boolean isNotifyAuditors = AuditUtils.isNotifyAuditors("UserAudit");

            if (isNotifyAdmins) {
                Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
                for (Long adminId: admins.keySet()) {
                    if (!notifiedUserId.contains(adminId))
                        notifiedUserId.add(adminId);
                }
            }
            if (isNotifyAuditors) {
                Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
                for (Long adminId: auditors.keySet()) {
                    if (!notifiedUserId.contains(adminId))
                        notifiedUserId.add(adminId);
                }
            }
            ArrayList userMailId = new ArrayList();
            int kIndex = 0;
            for (kIndex = 0; kIndex < notifyMailId.size(); kIndex++) {
                userMailId.add(notifyMailId.get(kIndex));
            }

            ArrayList usersIdToNotify = notifiedUserId;
            int m = 0;
            String emailAddress = "";
            String emailUserName = "";
            String[] toAddress = new String[1];
            // This digest text is produced by userAuditDigest, so this method differs from the
            // resource digest mainly in its type strings, flag names, text and subject.
            String message = AuditUtils.userAuditDigest();
            String mess = "";

            for (m = 0; m < usersIdToNotify.size(); m++) {
                if (message != null) {
                    long userId = (Long) usersIdToNotify.get(m);
                    emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1 + mess;
                    toAddress[0] = emailAddress;
                    if (!"Not Applicable".equals(emailAddress)) {
                        ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"), mess, null, "text/html;charset=UTF-8");
                    }
                }
            }
            int l = 0;
            for (l = 0; l < userMailId.size(); l++) {
                if (message != null) {
                    emailAddress = (String) userMailId.get(l);
                    emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                    // Same fallback to the part before "@" when no user name is mapped to the
                    // address.
                    if ((emailUserName == null) || ((emailUserName != null) && ("".equals(emailUserName)))) {
                        String[] mailParts = emailAddress.split("@");
                        emailUserName = mailParts[0];
                    }
                    // Both loops in this method use the same greeting key with ",<br><br>"
                    // appended, unlike the resource digest's plain-address loop.
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1 + mess;
                    toAddress[0] = emailAddress;
                    if (!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress)) {
                        ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"), mess, null, "text/html;charset=UTF-8");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the task audit digest, with recipients built under the "TASK_AUDIT" type and
     * "TaskAudit" flags, in the same order of steps as the user digest.
     */
    private void performTaskAuditDigest() {
        try {
            final ArrayList resGrpNotifyId = new ArrayList();
            ArrayList notifiedUserId = new ArrayList();
            ArrayList resNotifyId = new ArrayList();
            ArrayList notifiedUserGrpId = new ArrayList();
            ArrayList notifyMailId = new ArrayList();
            final Long pwdResID = new Long(1);
            boolean notifyUserMailStat = false;
            resGrpNotifyId.add(pwdResID);
            // The single id 1 is paired with the "TASK_AUDIT" type.
            resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "TASK_AUDIT");
            boolean notifyUserTypeStat = false;
            notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
            boolean notifyUserOtherStat = false;
            notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
            boolean notifyUserGrpTypeStat = false;
            notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
            notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
            if (notifyUserTypeStat && notifyUserOtherStat) {
                notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
            }
            if (notifyUserGrpTypeStat && notifyUserOtherStat) {
                notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
            }
            int jIndex = 0;
            if (notifiedUserGrpId.size() != 0) {
                for (jIndex = 0; jIndex < notifiedUserGrpId.size(); jIndex++) {
                    notifiedUserId.add(notifiedUserGrpId.get(jIndex));
                }
            }
            if (notifyUserMailStat) {
                notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
            }

            // The admin and auditor flags are read for "TaskAudit". The role lookup below still
            // uses the "Audit" feature role, as in the other two digests.
            boolean isNotifyAdmins = AuditUtils.isNotifyAdmins("TaskAudit");
            boolean isNotifyAuditors = AuditUtils.isNotifyAuditors("TaskAudit");

            if (isNotifyAdmins) {
                Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
                for (Long adminId: admins.keySet()) {
                    if (!notifiedUserId.contains(adminId))
                        notifiedUserId.add(adminId);
                }
            }
            if (isNotifyAuditors) {
                Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
                for (Long adminId: auditors.keySet()) {
                    if (!notifiedUserId.contains(adminId))
                        notifiedUserId.add(adminId);
                }
            }
            ArrayList userMailId = new ArrayList();
            int kIndex = 0;
            for (kIndex = 0; kIndex < notifyMailId.size(); kIndex++) {
                userMailId.add(notifyMailId.get(kIndex));
            }

            ArrayList usersIdToNotify = notifiedUserId;
            int m = 0;
            String emailAddress = "";
            String emailUserName = "";
            String[] toAddress = new String[1];
            // The text comes from taskAuditDigest. A null result suppresses every send in both
            // loops.
            String message = AuditUtils.taskAuditDigest();
            String mess = "";

            for (m = 0; m < usersIdToNotify.size(); m++) {
                if (message != null) {
                    long userId = (Long) usersIdToNotify.get(m);
                    emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1 + mess;
                    toAddress[0] = emailAddress;
                    // The subject key used for id-based recipients differs from the one used for
                    // plain addresses further down.
                    if (!"Not Applicable".equals(emailAddress)) {
                        ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.TaskAuditNotify.Task_audit_alert_from_Password"), mess, null, "text/html;charset=UTF-8");
                    }
                }
            }
            int l = 0;
            for (l = 0; l < userMailId.size(); l++) {
                if (message != null) {
                    emailAddress = (String) userMailId.get(l);
                    emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                    // Same fallback: the part before "@" becomes the greeting name when no user
                    // name is found.
                    if ((emailUserName == null) || ((emailUserName != null) && ("".equals(emailUserName)))) {
                        String[] mailParts = emailAddress.split("@");
                        emailUserName = mailParts[0];
                    }
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1 + mess;
                    toAddress[0] = emailAddress;
                    if (!"Not Applicable".equals(emailAddress) && (emailAddress != null) && (!"".equals(emailAddress))) {
                        // Plain-address recipients get a subject built from a different message
                        // key than the id-based loop above.
                        ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.TaskAuditNotify.Task_audit_alert_from_PasswordManager"), mess, null, "text/html;charset=UTF-8");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
