package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.tasks.ResGrpDemandCheckTask;
import com.adventnet.persistence.DataObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordRotationUtil {
    private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());
    /**
     * Set by callers to "TRUE" on the current thread to switch sendMailNotification into one-click
     * recipient mode.
     */
    public static ThreadLocal userSharedPassReset = new ThreadLocal();

    /**
     * True when a sync row exists or the sync type matches a supported family. The substring
     * checks ignore case, while "ResetPlugin" and "CustomCli" must match exactly.
     */
    public static boolean isResourceSyncAvailable(Long resourceId) throws Exception {
        boolean isResourceSyncAvailable = false;
        String osType = PersistenceHandler.getOSType(resourceId);
        String syncType = ResourceUtils.getSyncType(osType);
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);
        if (dataObj.containsTable("Ptrx_ResourceSync") || syncType.toLowerCase().indexOf("esxi") != -1 
                || syncType.toLowerCase().indexOf("windows") != -1 
                || syncType.toLowerCase().indexOf("as400") != -1 
                || syncType.toLowerCase().indexOf("alom") != -1 
                || syncType.toLowerCase().indexOf("linux") != -1 
                || "ResetPlugin".equals(syncType) || "CustomCli".equals(syncType)) {
               isResourceSyncAvailable = true;
        }   
        return isResourceSyncAvailable;
    }

    public static boolean isWindowsDomain(Long resourceId) throws Exception {
        return isSyncType(resourceId, "windowsdomain");
    }

    public static boolean isWindows(Long resourceId) throws Exception {
        return isSyncType(resourceId, "windows");
    }
    
    /**
     * syncType1 must be lowercase, because only the stored type is lowercased before the exact
     * comparison. "windowsdomain" additionally needs a sync row, and any value other than the two
     * handled names always yields false.
     */
    public static boolean isSyncType(Long resourceId, String syncType1) throws Exception {
        boolean isWindowsDomain = false;
        String osType = PersistenceHandler.getOSType(resourceId);
        String syncType = ResourceUtils.getSyncType(osType);
        log.log(Level.FINEST, "OSType of the resource", osType);
        log.log(Level.FINEST, "Sync Type of the resource", syncType);
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);
        if (syncType1 != null && syncType.toLowerCase().equals(syncType1)) {
            if (syncType1.equals("windowsdomain") && dataObj.containsTable("Ptrx_ResourceSync")) {
                isWindowsDomain = true;
           } else if(syncType1.equals("windows"))
                isWindowsDomain = true;
        }
        
        return isWindowsDomain;
    }
    
    public static void sendMailNotification(PasswordRotationDetails pwdRotDetails, Long groupId, boolean isPwdRotation) throws Exception{
        File passwordResetAuditZipFile = null;
        if(isPwdRotation){
            passwordResetAuditZipFile = ResGrpDemandCheckTask.generatePDFCSV(pwdRotDetails, groupId);
            // A returned zip path that is missing on disk is dropped, so the mails still go out
            // without an attachment instead of pointing at an absent file.
            if (passwordResetAuditZipFile != null && !passwordResetAuditZipFile.exists()) {
                log.log(Level.INFO, "Password reset audit zip file does not exist, mail will be sent without attachment: {0}", passwordResetAuditZipFile.getAbsolutePath());
                passwordResetAuditZipFile = null;
            }
        }
        
        fetchRetryConfigurations(pwdRotDetails);
        pwdRotDetails.getInstanceId();
        pwdRotDetails.getGroupId();
        pwdRotDetails.setCurrentScheduleTime(getCurrentScheduleTime(pwdRotDetails));
        
        // Only instance-bound runs have a fallback job. Its record under the related task audit id
        // is replaced with one carrying these updated details.
        if(pwdRotDetails.getInstanceId() != null){
            BatchFallbackRunner fallbackRunner = ScheduleResetFallbackHandler.getInstance(pwdRotDetails.getInstanceId()).getJobDetails(pwdRotDetails.getRelatedTaskAuditId());
            fallbackRunner.passwordRotationDetails = pwdRotDetails;
            ScheduleResetFallbackHandler
            .getInstance(pwdRotDetails.getInstanceId())
            .updatePwdJobDetails(pwdRotDetails.getRelatedTaskAuditId(), fallbackRunner);
        }
        Object isUserSharedPassReset = userSharedPassReset.get();
        // Only the exact string "TRUE" in the thread-local selects one-click user reset mode. Null
        // or any other value means normal group notification.
        boolean isOneClickUserPasswordsReset = (isUserSharedPassReset == null || !(isUserSharedPassReset.equals("TRUE")))?false:true;
        Date endTime = Calendar.getInstance().getTime();
        pwdRotDetails.setEndTime(endTime);
        Date startTime = pwdRotDetails.getStartTime();
        long milliSeconds = 0;
        long seconds = 0;
        long minutes = 0;
        long hours = 0;
        // Before rotation the elapsed time stays 0, so timeTaken reads "0 hours 0 minutes 0
        // seconds". During rotation startTime must already be set.
        if (isPwdRotation) {
            milliSeconds = endTime.getTime() - startTime.getTime();
        }
        seconds = milliSeconds / 1000;
        // The checks are strictly greater than 60, so exactly 60 seconds or 60 minutes is not
        // carried over. Example: 3725000 ms is 3725 s, which gives 62 min 5 s and then "1 hours 2
        // minutes 5 seconds".
        if (seconds > 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        
        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        
        String timeTaken = hours + " hours " + minutes + " minutes " + seconds + " seconds";
        pwdRotDetails.setTimeTaken(timeTaken);
        boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(groupId);
        String actionType = null;
        if (isPwdRotation) {
            actionType = "AFTER_PWD_ROTATION";
        } else {
            actionType = "BEFORE_PWD_ROTATION";
        }
        ArrayList userMailId = new ArrayList();
        Set<Long> usersIdToNotify = new HashSet<Long>();

        if (!isOneClickUserPasswordsReset) {
            ArrayList resGrpId = new ArrayList();
            ArrayList notifiedResGrpId = new ArrayList();
            ArrayList resNotifyId = new ArrayList();
            ArrayList notifiedUserId = new ArrayList();
            ArrayList notifiedUserGrpId = new ArrayList();
            ArrayList notifyMailId = new ArrayList();
            boolean notifyUserTypeStat = false;
            boolean notifyUserGrpTypeStat = false;
            boolean notifyUserMailStat = false;
            boolean notifyUserOtherStat = false;
            boolean notifyUserOwnStat = false;

            resGrpId.add(groupId);
            if (resGrpId.isEmpty()) {
                return;
            } else {
                notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
                resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, actionType);
                notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
                notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
                notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
                notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
                notifyUserOwnStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "2");

                // Explicit user ids and user-group ids are read only when their own flag and flag
                // "7" are both set.
                if (notifyUserTypeStat && notifyUserOtherStat) {
                    notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
                }
                ArrayList isnotifyAccessUsers = PMPNotificationUtils.isAccessUserNotified(resNotifyId);
                if (notifyUserGrpTypeStat && notifyUserOtherStat) {
                    notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
                }

                if (notifiedUserGrpId.size() != 0) {
                    int j = 0;
                    for (j = 0; j < notifiedUserGrpId.size(); j++) {
                        notifiedUserId.add(notifiedUserGrpId.get(j));
                    }
                }
                usersIdToNotify.addAll(notifiedUserId);
                // When access users are notified, the set is replaced by the consolidated users
                // and then extended with super admins.
                if(isnotifyAccessUsers!=null && isnotifyAccessUsers.size()!=0){
                    usersIdToNotify = getConsolidatedUsers(usersIdToNotify, pwdRotDetails, groupId);
                    ArrayList superAdminUserIds = PMPNotificationUtils.getSuperAdminUserIds(true);
                    if(superAdminUserIds != null)
                        usersIdToNotify.addAll(superAdminUserIds);
                }
                // The set already ignores duplicates, so the owner is added at most once.
                if (notifyUserOwnStat) {
                    Long usrId = getOwnerForGroup(groupId);

                    if (!usersIdToNotify.contains(usrId)) {
                        usersIdToNotify.add(usrId);
                    }
                }
                if (notifyUserMailStat) {
                    notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
                }

                int k = 0;
                for (k = 0; k < notifyMailId.size(); k++) {
                    userMailId.add(notifyMailId.get(k));
                }

            }
        }
        // In one-click mode the recipients come from the rotation details rather than group
        // settings, and the message is always built in criteria-group form.
        if(isOneClickUserPasswordsReset){
            userMailId.addAll(pwdRotDetails.getUserMailIds());
            usersIdToNotify.addAll(pwdRotDetails.getUserIdsToNotify());
            isCriteriaGroup = true;
        }
        int l = 0;
        String emailAddress = "";
        String emailUserName = "";

        // One single-slot array is reused, so each sendMail call targets exactly one recipient.
        String[] toAddress = new String[1];
        String subject = I18NUserUtil.getMsg(
                "java.PasswordRotationUtil.Password_alert_from_Password_Manager");
        if (isPwdRotation) {
            subject = I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_report_from_Password_Manager");
        }
        // The body is built once and shared. Only the greeting line differs per recipient.
        String mailmessage = constructMailMessage(pwdRotDetails, isCriteriaGroup,isPwdRotation,groupId);

        for (l = 0; l < userMailId.size(); l++) {
            emailAddress = (String) userMailId.get(l);
            emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
            // With no stored user name, the greeting falls back to the part before "@". An address
            // without "@" keeps the null or empty name.
            if ((emailUserName == null) || ((emailUserName != null) && ("".equals(emailUserName)))) {
                if ((emailAddress != null) && (emailAddress.indexOf("@") != -1)) {
                    String[] val2 = emailAddress.split("@");
                    emailUserName = val2[0];
                }
            }
            String messageWithFirstName = "<span style=\"padding-bottom:20px; font:Bold 12px  Open Sans;color:#000000; line-height:25px;\">"
                    + I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",
                       emailUserName)
                            + ",</span>" + mailmessage;
            toAddress[0] = emailAddress;
            // Null addresses and the "Not Applicable" placeholder are skipped, not mailed.
            if (emailAddress != null && !"Not Applicable".equals(emailAddress)){
                ClientUtil.sendMail(toAddress, subject, messageWithFirstName, passwordResetAuditZipFile, "text/html;charset=UTF-8", true); //NO I18N
            }
        }
        // Addresses from the direct mail list and from user ids are not checked against each
        // other, so one address can receive two mails.
        for (Long userId : usersIdToNotify) {
            emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
            emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);

            String messageWithFirstName = "<span style=\"padding-bottom:20px; font:Bold 12px  Open Sans;color:#000000; line-height:25px;\">"
                    + I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",
                       emailUserName)
                            + ",</span>" + mailmessage;
            toAddress[0] = emailAddress;
            if (emailAddress != null && !"Not Applicable".equals(emailAddress)){
                ClientUtil.sendMail(toAddress, subject, messageWithFirstName, passwordResetAuditZipFile, "text/html;charset=UTF-8", true); //NO I18N
            }
        }
        
    }
    
    /**
     * Returns USERID from the first matching group row, with the MSP criteria skipped.
     */
    public static Long getOwnerForGroup(Long groupId) throws Exception{
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup","GROUPID",groupId);
        Long usrId = (Long) dObj.getFirstRow("Ptrx_ResourceGroup").get("USERID");
        return usrId;
    }
    
}
