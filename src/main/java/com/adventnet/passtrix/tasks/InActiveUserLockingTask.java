/*
 * Runs a scheduled pass that disables users who have been inactive past a configured number of
 * days, mails reminders before that happens, and then handles local user password expiry.
 * executePMPTask calls inactiveUserLocking once per organization callback. inactiveUserLocking
 * reads the general settings, opens a task audit, and works through three stages in order:
 * locking, reminders, and password expiry. fetchUserForLocking and fetchValidAdminUsers pick the
 * users through persistence queries. fetchAdminMailIds turns user IDs into mail addresses. The
 * send methods split those addresses into batches sized by getMailCount. The only state the class
 * holds is its static logger; everything else is passed between the static methods as arguments
 * and return values.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.user.handler.UserLoginActivityHandler;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskExecutionException;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * This Task used for lock the User, whose inactive days are exceeds the inactive user Locking threshold day count. Those users are locked automatically by disabling the user status.
 * It also handles the local user password expiry notifications.
 */
public class InActiveUserLockingTask extends PMPTask
{
    private static Logger log=Logger.getLogger(InActiveUserLockingTask.class.getName());
    /**
     * Does nothing when instanceId is null, yet still logs completion and returns true. Any
     * exception from the organization loop is logged and turned into a false result instead of
     * being rethrown.
     */
    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        log.log(Level.INFO, "Starting Inactive user Locking task...");
        try{
            if (instanceId != null) {
                // The lambda ignores its org argument. It calls inactiveUserLocking once for every
                // organization that doThisForAllOrg visits and returns null, since the callback
                // has to return a value.
                OrganizationUtil.doThisForAllOrg((org) -> {
                    inactiveUserLocking();
                    return null;
                });
            }
            log.log(Level.INFO, "Inactive user Locking task completed...");
            return true;
        } catch(Exception ex) {
            log.log(Level.SEVERE, "Inactive user Locking Task Stopped due to exception", ex);
            return false;
        }
    }

    @Override
    public String getTaskOperationType() {
        return "";
    }

    @Override
    public String getTaskName() {
        return "";
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
    public boolean recordTaskAudit() {
        return true;
    }

    /**
     * Only logs. inactiveUserLocking never checks any stop flag, so a pass that is already running
     * goes on to its end.
     */
    @Override
    public void stopTask() throws TaskExecutionException {
        log.log(Level.INFO, "Inactive user Locking stopTask called");
    }
    
    /**
     * Works through locking, then reminders, then password expiry, all inside one try block. An
     * exception from any step is logged at the end and skips every later step, including
     * taskAudit_Finish. For example, a non-numeric INACTIVE_USER_LOCKING_THRESHOLD_DAYS makes
     * Integer.valueOf throw before the task audit is even started, so nothing at all runs.
     */
    public static void inactiveUserLocking() throws Exception {
        try{
            // Runs first on every pass, even when locking is disabled in the settings.
            UserLoginActivityHandler.getInstance().updateAPIUserLoginActivity();
            String isInactiveUserLockingValue = PMPUtils.getGeneralsettingOption("IS_INACTIVE_USER_LOCKING_ENABLED");
            // Boolean.valueOf gives false for null or for any text other than a case-insensitive
            // "true", so a missing setting turns off both locking and reminders.
            boolean isInactiveUserLockingEnabled = Boolean.valueOf(isInactiveUserLockingValue);
            String inactiveUserLockingThresholdDaysValue = PMPUtils.getGeneralsettingOption("INACTIVE_USER_LOCKING_THRESHOLD_DAYS");
            int inactiveUserLockingThresholdDaysCount = Integer.valueOf(inactiveUserLockingThresholdDaysValue);  
            String type = AuditConstants.inactiveUserLocking;
            // The task audit is opened before any setting is checked, so a pass that ends up
            // skipping locking still gets an audit entry.
            Long taskAuditId = AuditUtils.taskAudit_Start(type, null, type, type);        
            String userLockingEnabledStartTimeStr = PMPUtils.getGeneralsettingOption("USER_LOGIN_ACTIVITY_ENABLED_START_TIME");
            // Without a valid activity start time, both the locking stage and the reminder stage
            // are skipped. The password expiry stage further down runs either way.
            if(MSPUtil.isValid(userLockingEnabledStartTimeStr)) {
                Long userLockingEnabledStartTime = Long.valueOf(userLockingEnabledStartTimeStr);
                final int reminderThresholdCount;
                int reminderDaysCount = 0;
                // The reminder window is 7 days for thresholds above 7 and 1 day otherwise. For
                // example, a threshold of 30 gives a window of 7 and a reminderDaysCount of 23,
                // while a threshold of 7 gives a window of 1 and 6. A threshold of 1 gives 0,
                // which later disables reminders.
                if(inactiveUserLockingThresholdDaysCount > 7) {
                    reminderThresholdCount = 7;
                } else {
                    reminderThresholdCount = 1;
                }
                reminderDaysCount = inactiveUserLockingThresholdDaysCount - reminderThresholdCount;
                if(MSPUtil.isValid(inactiveUserLockingThresholdDaysCount) && MSPUtil.isValid(userLockingEnabledStartTime) && isInactiveUserLockingEnabled) {
                    // Locking only starts once the activity start time plus the threshold has
                    // passed. For example, if activity capture started on day 0 and the threshold
                    // is 30, nobody is locked before day 30. This way users are never judged on
                    // activity that was recorded for less than the threshold period.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(userLockingEnabledStartTime);
                    cal.add(Calendar.DATE, inactiveUserLockingThresholdDaysCount);
                    Long userLoginActivityCapturingNeededTime = cal.getTimeInMillis();
                    if(userLoginActivityCapturingNeededTime<System.currentTimeMillis()){
                        // isSuperAdminAvailable becomes true only when at least one super admin
                        // passes fetchValidAdminUsers and also holds the User_Lock_UnLock feature
                        // role. An empty or invalid super admin list leaves it false.
                        boolean isSuperAdminAvailable = false;
                        List<Long> validSuperAdminUsers = null;
                        ArrayList<Long> superAdminIds = PMPNotificationUtils.getSuperAdminUserIds(true);
                        if(MSPUtil.isValid(superAdminIds) && !superAdminIds.isEmpty()){
                            // The list is turned into a set because that is the parameter type
                            // fetchValidAdminUsers takes. Any duplicate IDs are merged here.
                            Set<Long> superAdminIdSet = superAdminIds.stream().collect(Collectors.toSet());
                            validSuperAdminUsers = fetchValidAdminUsers(superAdminIdSet);
                            Map<Long, String[]> superAdminUnlockRoleUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Lock_UnLock").roleName, MSPUtil.isMSPEnabled);
                            Set<Long> superAdminLockUsers = superAdminUnlockRoleUsers.keySet();
                            if(MSPUtil.isValid(validSuperAdminUsers) && !validSuperAdminUsers.isEmpty() && MSPUtil.isValid(superAdminLockUsers) && !superAdminLockUsers.isEmpty()){
                                for (Long validSuperAdminUserId : validSuperAdminUsers) {
                                    if (superAdminLockUsers.contains(validSuperAdminUserId)) {
                                        isSuperAdminAvailable = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Uses the full threshold as the number of inactive days. The map is keyed
                        // by user ID, with the login name as the value.
                        Map<Long, String> userMap = fetchUserForLocking(inactiveUserLockingThresholdDaysCount);
                        if(!userMap.isEmpty()) {
                            List<String> userNameList = new ArrayList<>();
                            // When no super admin holding the role qualifies, the code checks
                            // whether any valid holder of User_Lock_UnLock would be left after
                            // this run's locks. If none would be left, every role holder is taken
                            // out of the lock set, so the run does not disable every remaining
                            // user who holds that role.
                            if(isSuperAdminAvailable == false) {
                                Map<Long, String[]> adminLockUnlockRoleUsers =PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Lock_UnLock").roleName, MSPUtil.isMSPEnabled);
                                List<Long> validAdminUsers = fetchValidAdminUsers(adminLockUnlockRoleUsers.keySet());
                                for(Long userId : userMap.keySet()) {
                                    if (validAdminUsers.contains(userId)) {
                                        // userId is a Long, so this resolves to
                                        // List.remove(Object) and removes the first matching ID,
                                        // not an element at an index.
                                        validAdminUsers.remove(userId);
                                    }
                                }
                                if(validAdminUsers.isEmpty()) {
                                    userMap.keySet().removeAll(adminLockUnlockRoleUsers.keySet());
                                }
                            }
                            // The pruning above can empty the map, in which case no mail is sent
                            // and no status is changed.
                            if(!userMap.isEmpty()){
                                for(Long userId : userMap.keySet()) {
                                    String userName = userMap.get(userId);
                                    userNameList.add(userName);
                                }
                                Set<Long> userIdList = userMap.keySet();
                                // Both mails go out before any status is changed. The users and
                                // the admins are told about the lock while the accounts are still
                                // enabled. A mail failure throws out of the method before any user
                                // is disabled.
                                sendMailNotificationToUsers(userIdList, inactiveUserLockingThresholdDaysValue);
                                sendMailToAdmin(userNameList, inactiveUserLockingThresholdDaysValue);
                                // Each user is disabled one at a time and gets an audit entry with
                                // "System" as the actor and "localhost" as the host. The message
                                // carries the threshold day count.
                                for(Long userId : userMap.keySet()) {
                                    String userName = userMap.get(userId);
                                    UserUtils.updateUserStatus(userId, false, new Long("-1"));
                                    PersistenceHandler.userAudit(userName, "System", "localhost", AuditConstants.userLoginDisabled, I18NUserUtil.getMsg("java.auditconstant.inactiveUserLockAuditMsg",inactiveUserLockingThresholdDaysCount));
                                }
                            }
                        }
                    }
                }
                // Reminders need a positive reminderDaysCount, so thresholds of 1 or less never
                // produce reminders. For example, a threshold of 1 gives a window of 1 and a
                // reminderDaysCount of 0.
                if(MSPUtil.isValid(reminderDaysCount) && reminderDaysCount > 0 && MSPUtil.isValid(userLockingEnabledStartTime) && isInactiveUserLockingEnabled) {
                    List<Long> reminderUserList = new ArrayList<>();
                    // Counts down from the longest inactivity to the shortest. With a threshold of
                    // 30, i goes from 7 to 0, reminderCount goes 30, 29, ..., 23, and
                    // remainingTime goes 0, 1, ..., 7. A user inactive for 30 days is met first
                    // and told 0 days remain, which sendReminderMailNotificationToUsers raises to
                    // 1.
                    for(int i=reminderThresholdCount; i>=0; i--) {
                        int reminderCount  = reminderDaysCount + i;
                        int remainingTime = reminderThresholdCount - i;
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(userLockingEnabledStartTime);
                        cal.add(Calendar.DATE, reminderCount);
                        Long userLoginActivityReminderTime = cal.getTimeInMillis();
                        // A step is skipped until its own day count, measured from the activity
                        // start time, has passed. Early in the capture period only the smaller
                        // counts can apply.
                        if(userLoginActivityReminderTime<System.currentTimeMillis()){
                            Map<Long, String> userMap = fetchUserForLocking(reminderCount);
                            if(userMap != null && !userMap.isEmpty()) {
                                // reminderUserList holds everyone already reminded in an earlier,
                                // longer-inactivity step. Because a user inactive for 30 days also
                                // matches every smaller count, removing them here means each user
                                // gets exactly one reminder per pass, at the count closest to the
                                // threshold.
                                userMap.keySet().removeAll(reminderUserList);
                                reminderUserList.addAll(userMap.keySet());
                                if(!userMap.isEmpty()){
                                    sendReminderMailNotificationToUsers(userMap.keySet(), String.valueOf(reminderCount), String.valueOf(remainingTime));
                                }
                            }
                        }
                    }
                }
            }

            // Local user Password Expiry
            log.log(Level.FINEST, "Handling local user password expiry starts...");
            // Each entry maps a user ID to a pair made of the user name and a Boolean flag. Only
            // entries whose flag is exactly TRUE are handled; a null or false flag is skipped.
            Map<Long, Map.Entry<String, Boolean>> userPwdExpiryMap = PMPUserUtil.getLocalUserPwdDetails();
            List<Long> expiredUserIdList = new ArrayList<>();
            Set<String> expiredUserNameList = new HashSet<>();

            for (Map.Entry<Long, Map.Entry<String, Boolean>> entry : userPwdExpiryMap.entrySet()) {
                Map.Entry<String, Boolean> pwdDetails = entry.getValue();
                if (Boolean.TRUE.equals(pwdDetails.getValue())) {
                    Long userId = entry.getKey();
                    String userName = pwdDetails.getKey();
                    try {
                        // The audit entry is written only when the compulsory change is not
                        // already set. A user whose password stays expired over many passes is
                        // therefore audited once, while the flag is set again on every pass.
                        if (!ResourceUtils.isCompulsoryPassChange(userId)) {
                            PersistenceHandler.userAudit(userName, "System", "localhost", AuditConstants.passwordExpired, I18NUserUtil.getMsg("java.AuditConstants.localUserPasswordExpired.reason"));
                        }
                        ResourceUtils.setCompulsoryPassChange(userId, "PASSWORD_EXPIRED");
                        expiredUserNameList.add(userName);
                        expiredUserIdList.add(userId);
                    } catch (Exception exception) {
                        log.log(Level.SEVERE, "Failed to process password expiry for user: {0}", new Object[]{userName});
                    }
                }
            }
            // The admin mail is sent only when at least one user was processed without error. The
            // names come from a HashSet, so each name appears once in the table, in no fixed
            // order.
            if (!expiredUserIdList.isEmpty()) {
                // The property defaults to "true". Any value other than a case-insensitive "true"
                // turns the admin mail off.
                String isAdminNotifyEnabled = PasstrixliteUtil.getSystemProperty("password.expiry.admin.notification.enabled", "true");
                if (Boolean.valueOf(isAdminNotifyEnabled)) {
                    String userDetailsForNotification = getUserDetailsForNotification(expiredUserNameList);
                    String subject = I18NUserUtil.getMsg("java.admin.localuser.password.expired.mail.subject");
                    String mailMessage = I18NUserUtil.getMsg("java.admin.localuser.password.expired.mail.message", new String[]{userDetailsForNotification});
                    List<String> adminMailIds=fetchAdminMailIds();

                    if(!adminMailIds.isEmpty()) {
                        // All admin addresses go into the To field of one mail. This mail is not
                        // batched by getMailCount, unlike the locking mails.
                        String[] toAddress = adminMailIds.toArray(new String[0]);
                        ClientUtil.sendMail(toAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
                        log.log(Level.FINEST, "Email triggered for local user password expiry to admins, user details: {0}", new Object[]{userDetailsForNotification});
                    }
                }else {
                    log.log(Level.FINEST, "Admin notification for local user password expiry is disabled via system property.");
                }
            }

            // A second, separate pass over the local users, keyed by user ID with the user name
            // and a day count as the value. It mails each user on one specific day count.
            Map<Long, Map.Entry<String, Integer>> localUserPwdExpiryDayMap = PMPUserUtil.getLocalUserPwdExpiryDay();
            for (Map.Entry<Long, Map.Entry<String, Integer>> entry : localUserPwdExpiryDayMap.entrySet()) {
                Map.Entry<String, Integer> pwdExpiryDetails = entry.getValue();
                Long userId = entry.getKey();
                Integer expiryDays = pwdExpiryDetails.getValue();
                // The property is read again for every user. A non-numeric value makes parseInt
                // throw, which ends the whole pass in the outer catch.
                Integer maxPwdAge = Integer.parseInt(PasstrixliteUtil.getSystemProperty("password.policy.max.age.days","7"));
                // Values outside 1 to 30 fall back to 7. For example, "45" or "0" both become 7,
                // while "14" is kept.
                if(maxPwdAge<=0 || maxPwdAge>30) {
                    maxPwdAge = 7; // default 7 days
                }
                // Integer.equals compares the values, not the objects. A user is mailed only on
                // the pass where their day count equals maxPwdAge exactly. For example, with
                // maxPwdAge 7, a user at 7 days is mailed, while users at 6 or 8 are not.
                if (expiryDays.equals(maxPwdAge)) {
                    String userName = pwdExpiryDetails.getKey();
                    String subject = I18NUserUtil.getMsg("java.admin.localuser.password.expired.mail.sub.notification");
                    String mailMessage = I18NUserUtil.getMsg("java.admin.localuser.password.expired.mail.notify.message", new String[]{userName,String.valueOf(expiryDays)});
                    String userEmail = PersistenceHandler.getEmail(userId);
                    // Users without a valid mail address are silently skipped.
                    if(MSPUtil.isValid(userEmail)) {
                        String[] toAddress = {userEmail};
                        ClientUtil.sendMail(toAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
                        log.log(Level.FINEST, "Email triggered for local user password expiry notification to user: {0}", new Object[]{userName});
                    }
                }
            }
            log.log(Level.FINEST, "Handling local user password expiry ends.");

            // Reached only when no earlier step threw. On an exception the audit opened above is
            // never finished.
            AuditUtils.taskAudit_Finish(taskAuditId,I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"),type,type,type);
        } catch(Exception e) {
            log.log(Level.SEVERE, "Exception occurred while doing Inactive user Locking Task, exception", e);
        }
    }

    /**
     * This function is used to fetch the users, who are not disabled, not super admins and have not accessed since the given number of days
     * @param inactiveUserLockingThresholdDaysCount number of inactive days
     * @return Map<Long, String> -> user ID and login name of the users to lock, or null when any Exception occurred
     */
    public static Map<Long, String> fetchUserForLocking(int inactiveUserLockingThresholdDaysCount) {
        // Returns null instead of throwing when anything fails, and logs only at FINEST. A caller
        // that calls isEmpty on the result straight away will throw on that null.
        try{
            ArrayList<Long> superAdminIds = PMPNotificationUtils.getSuperAdminUserIds(true);
            Calendar cal = Calendar.getInstance();
            // The cutoff is now minus the given number of days. For example, 30 gives the same
            // moment 30 days ago, and both the creation time and the last access time are compared
            // against it.
            cal.add(Calendar.DATE, -inactiveUserLockingThresholdDaysCount);
            Long LockThresholdTime = cal.getTimeInMillis();
            Criteria userCreatedTimeCriteria = new Criteria(new Column("AaaUser", "CREATEDTIME"), LockThresholdTime, 7, false);
            Criteria userActivityCriteria1 = new Criteria(new Column("Ptrx_UserLoginActivity", "LAST_ACCESSED_TIME"), LockThresholdTime, 7, false);
            Criteria userActivityCriteria2 = new Criteria(new Column("Ptrx_UserLoginActivity", "LAST_ACCESSED_TIME"), null, 0, false);
            Criteria userStatusCriteria1 = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), "DISABLED", 1, false);
            Criteria userStatusCriteria2 = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), null, 0, false);
            Criteria userStatusCriteria = userStatusCriteria1.or(userStatusCriteria2);
            Criteria userActivityCriteria = userActivityCriteria1.or(userActivityCriteria2);
            // Three groups are joined with AND. The first compares the creation time with the
            // cutoff. The second compares the last access time with the cutoff, or matches a null
            // last access. The third compares the status with "DISABLED", or matches a null
            // status. The null branches let users with no activity row or no status row be
            // selected too.
            Criteria criteria = userCreatedTimeCriteria.and(userActivityCriteria.and(userStatusCriteria));
            // The super admin ID criteria is added only when that list is valid and non-empty.
            // Otherwise no ID filter is applied.
            if(MSPUtil.isValid(superAdminIds) && !superAdminIds.isEmpty()) {
                Criteria adminIdCriteria = new Criteria(new Column("AaaUser", "USER_ID"), superAdminIds.toArray(new Long[0]), 9, false);
                criteria = criteria.and(adminIdCriteria);
            }

            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaUser"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
            Join userWithUserLoginActivityJoin = new Join("AaaUser","Ptrx_UserLoginActivity",new String[]{"USER_ID"}, new String[]{"USER_ID"},1);
            selectQuery.addJoin(userWithUserLoginActivityJoin);
            Join userWithUserStatusJoin = new Join("AaaUser","Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1);
            selectQuery.addJoin(userWithUserStatusJoin);
            Join userWithLoginJoin = new Join("AaaUser","AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2);
            selectQuery.addJoin(userWithLoginJoin);
            selectQuery.setCriteria(criteria);
            // The AaaLogin rows come back in the same DataObject, so each user's login name is
            // looked up in memory rather than with another query.
            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
            Map<Long, String> userMap = new HashMap<>();
            Iterator iterator = dataObj.getRows("AaaUser");
            while(iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long userId = (Long) row.get("USER_ID");
                // Picks the AaaLogin row by USER_ID. If a user has more than one login row, only
                // the one getRow returns is used as the name.
                Row aaaLoginRow = dataObj.getRow("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
                String name = (String) aaaLoginRow.get("NAME");
                userMap.put(userId, name);
            }
            return userMap;
        } catch(Exception e) {
            log.log(Level.FINEST,e.getMessage(),e);
            return null;
        }
    }

    /**
     * This function is used to send a mail as a reminder before lock a User, before some days of User locking threshold days.
     * @param userIdList list of User ID's, which are going to lock the user
     * @param reminderDaysCount number of days the users have been inactive
     * @param reminderThresholdCount show, after how many days User is going to lock
     * @throws Exception only when any Exception occurred while mail send
     */
    public static void sendReminderMailNotificationToUsers(Set<Long> userIdList, String reminderDaysCount, String reminderThresholdCount) throws Exception {
        // remainingTime is 0 for the step at the full threshold, so the mail says 1 day instead of
        // 0.
        if(reminderThresholdCount.equals("0")) {
            reminderThresholdCount = "1";
        }
        int inactiveUserMailCount = getMailCount();
        // Despite its name, this looks up the addresses of the users being reminded. They go in
        // BCC so that no recipient sees the others.
        List<String> bccAddressList = fetchAdminMailIds(userIdList);
        String subject = I18NUserUtil.getMsg("java.inactiveUserLocking.ReminderMailSubject");
        String mailMessage = I18NUserUtil.getMsg("java.inactiveUserLocking.ReminderMailMsg",new String[]{reminderDaysCount,reminderThresholdCount});
        if(!bccAddressList.isEmpty()) {
            List<String> batchAddress = new ArrayList<>();
            // A batch is sent when it reaches the mail count, before the next address is added,
            // and the remainder is sent after the loop. For example, with a count of 5 and 12
            // addresses, mails go out at i=5 and i=10, and the last 2 follow the loop. A negative
            // count never matches, so every address lands in the final mail.
            for(int i=0; i<bccAddressList.size(); i++) {
                if(batchAddress.size() == inactiveUserMailCount) {
                    String[] bccAddress = batchAddress.toArray(new String[0]);
                    batchAddress = new ArrayList<>();
                    ClientUtil.sendMail(null, new String[0], new String[0], bccAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
                }
                batchAddress.add(bccAddressList.get(i));
            }
            if(!batchAddress.isEmpty()) {
                String[] bccAddress = batchAddress.toArray(new String[0]);
                ClientUtil.sendMail(null, new String[0], new String[0], bccAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
            }
        }
    }

    /**
     * This function is used to send a mail to users, when user have not accessed the Passtrix UI of PMP for the threshold days
     * @param userIdList list of User ID's, which are going to lock the user
     * @param thresholdDaysCount number of days, where the passtrix UI of PMP is not accessed by users
     * @throws Exception only when any Exception occurred while mail send
     */
    public static void sendMailNotificationToUsers(Set<Long> userIdList, String thresholdDaysCount) throws Exception {
        // Sends the lock notice to the users themselves, using the same BCC batching as the
        // reminder mail. Every batch gets the same subject and message, built from the threshold
        // text.
        int inactiveUserMailCount = getMailCount();
        List<String> bccAddressList = fetchAdminMailIds(userIdList);
        String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.inactiveUserLockingMailSubject");
        String mailMessage = I18NUserUtil.getMsg("java.inactiveUserLocking.user.maildata",new String[]{thresholdDaysCount});
        if(!bccAddressList.isEmpty()) {
            List<String> batchAddress = new ArrayList<>();
            for(int i=0; i<bccAddressList.size(); i++) {
                if(batchAddress.size() == inactiveUserMailCount) {
                    String[] bccAddress = batchAddress.toArray(new String[0]);
                    batchAddress = new ArrayList<>();
                    ClientUtil.sendMail(null, new String[0], new String[0], bccAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
                }
                batchAddress.add(bccAddressList.get(i));
            }
            if(!batchAddress.isEmpty()) {
                String[] bccAddress = batchAddress.toArray(new String[0]);
                ClientUtil.sendMail(null, new String[0], new String[0], bccAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
            }
        }
    }

    /**
     * This function is used to send a mail to Admins, when users have not accessed the Passtrix UI of PMP for the threshold days
     * @param userNameList list of UserName, which are going to lock the user
     * @param thresholdDaysCount number of days, where the passtrix UI of PMP is not accessed by users
     * @throws Exception only when any Exception occurred while mail send
     */
    public static void sendMailToAdmin(Collection<String> userNameList, String thresholdDaysCount) throws Exception {
        // The recipients are the union of the users holding the add, edit, delete or lock and
        // unlock feature roles. The set removes users who hold more than one of these roles.
        int inactiveUserMailCount = getMailCount();
        Map<Long, String[]> adminAddUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Add").roleName, MSPUtil.isMSPEnabled);
        Map<Long, String[]> adminEditUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Edit").roleName, MSPUtil.isMSPEnabled);
        Map<Long, String[]> adminDeleteUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Delete").roleName, MSPUtil.isMSPEnabled);
        Map<Long, String[]> adminLockUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Lock_UnLock").roleName, MSPUtil.isMSPEnabled);
        Set<Long> adminIds = new HashSet<>();
        adminIds.addAll(adminAddUsers.keySet());
        adminIds.addAll(adminEditUsers.keySet());
        adminIds.addAll(adminDeleteUsers.keySet());
        adminIds.addAll(adminLockUsers.keySet());
        List<String> adminMailIds = fetchAdminMailIds(adminIds);
        String userDeailsForNotification = getUserDetailsForNotification(userNameList);
        String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.inactiveUserLockingMailSubject");
        String mailMessage = I18NUserUtil.getMsg("java.inactiveUserLocking.admin.maildata",new String[]{thresholdDaysCount, userDeailsForNotification});
        // Batched the same way as the user mails, but the addresses go in the To field, so admins
        // in one batch can see each other. Every batch carries the full table of user names.
        if(!adminMailIds.isEmpty()) {
            List<String> batchAddress = new ArrayList<>();
            for(int i=0; i<adminMailIds.size(); i++) {
                if(batchAddress.size() == inactiveUserMailCount) {
                    String[] toAddress = batchAddress.toArray(new String[0]);
                    batchAddress = new ArrayList<>();
                    ClientUtil.sendMail(toAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
                }
                batchAddress.add(adminMailIds.get(i));
            }
            if(!batchAddress.isEmpty()) {
                String[] toAddress = batchAddress.toArray(new String[0]);
                ClientUtil.sendMail(toAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
            }
        }
    }

    /**
     * This function is used to fetch the mail Addresses of the users, based on List of user ID, which are provided
     * @param userIds list of user Id, for which mail is should be sent.
     * @return List<String> -> List of mail addresses, after fetched from the user's contact info.
     * @throws Exception Only when any exception occurred while fetching the contact info
     */
    public static List<String> fetchAdminMailIds(Set<Long> userIds) throws Exception {
        // Starts from AaaContactInfo and reaches AaaUser through AaaUserContactInfo, keeping only
        // rows whose user ID is in the given set. An address can be null if the contact row has no
        // mail ID.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaContactInfo"));
        selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID"));
        Join contactInfoWithUserContactInfo = new Join("AaaContactInfo", "AaaUserContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, 2);
        selectQuery.addJoin(contactInfoWithUserContactInfo);
        Join userContactInfoWithUser = new Join("AaaUserContactInfo", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2);
        selectQuery.addJoin(userContactInfoWithUser);
        Criteria criteria = new Criteria(new Column("AaaUser", "USER_ID"), userIds.toArray(new Long[0]), 8, false);
        selectQuery.setCriteria(criteria);

        // The DESCRIPTION criteria is added only when MSP is enabled and no MSP organization is
        // set on the current thread. It is ANDed onto the user ID criteria that was set just
        // above.
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            Criteria managedMSPCriteria = new Criteria(new Column("AaaUser", "DESCRIPTION"), "BYEPASSOVERALLCRITERIA", 1);
            Criteria queryCriteria = selectQuery.getCriteria();
            selectQuery.setCriteria(queryCriteria!=null ? queryCriteria.and(managedMSPCriteria) : managedMSPCriteria);
        }

        DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        List<String> adminMails = new ArrayList<>();
        Iterator iterator = dataObj.getRows("AaaContactInfo");
        while(iterator.hasNext()) {
            Row row = (Row) iterator.next();
            String mailId = (String) row.get("EMAILID");
            adminMails.add(mailId);
        }
        return adminMails;
    }

    /**
     * This function is used to get user details of inactive users, who is going to lock in a mail message.
     * @param userNameList user name list which are going to lock
     * @return String -> in html format include with inactive user name list.
     */
    public static String getUserDetailsForNotification(Collection<String> userNameList) {
        // An empty collection gives an empty string rather than an empty table.
        if(userNameList.isEmpty()){
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<table style=\"font-family: Arial; text-align: left; border-collapse: collapse;\"><thead><tr><th style=\"font-size: 13px; border: 1px solid #ddd; padding: 5px;\">USER NAME</th></tr></thead><tbody>");
        for(String userName : userNameList) {
            stringBuilder.append("<tr><td style=\"font-size: 13px; border: 1px solid #ddd; padding: 5px;\">").append(escapeHtml(userName)).append("</td></tr>");
        }
        stringBuilder.append("</tbody></table>");
        return stringBuilder.toString();
    }

    // Escapes HTML special characters so user names cannot inject markup into the mail
    private static String escapeHtml(String text) {
        // The ampersand is replaced first, so the ampersands that the later replacements add are
        // not escaped a second time. A null name becomes the text "null" through String.valueOf.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * This function is used to fetch all the Valid admins, who is not disabled
     * @param adminUserList list of admin user Id's 
     * @return List<Long> -> Valid admin list
     * @throws Exception only when exception occurred
     */
    public static List<Long> fetchValidAdminUsers(Set<Long> adminUserList) throws Exception {
        List<Long> adminIds = new ArrayList<>();
        // An empty input returns an empty list without running a query.
        if(!adminUserList.isEmpty()) {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaUser"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
            Join userWithUserStatus = new Join("AaaUser","Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1);
            selectQuery.addJoin(userWithUserStatus);
            Criteria userStatusCriteria1 = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), "DISABLED", 1, false);
            Criteria userStatusCriteria2 = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), null, 0,false);
            Criteria userStatusCriteria = userStatusCriteria1.or(userStatusCriteria2);
            Criteria criteria = new Criteria(new Column("AaaUser", "USER_ID"), adminUserList.toArray(new Long[0]), 8, false);
            // A user counts as valid when it is in the given set and its status either compares
            // against "DISABLED" under the status criteria or has no status row at all. A user
            // with no status row is kept.
            selectQuery.setCriteria(criteria.and(userStatusCriteria));
            if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
                Criteria managedMSPCriteria = new Criteria(new Column("AaaUser", "DESCRIPTION"), "BYEPASSOVERALLCRITERIA", 1);
                Criteria queryCriteria = selectQuery.getCriteria();
                selectQuery.setCriteria(queryCriteria != null ? queryCriteria.and(managedMSPCriteria) : managedMSPCriteria);
            }
            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
            Iterator iterator = dataObj.getRows("AaaUser");
            while(iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long adminId = (Long) row.get("USER_ID");
                adminIds.add(adminId);
            }
        }
        return adminIds;
    }

    /**
     * This function is used for fetching the number of mail to be sent at a time
     * @return int -> inactive user locking mail count value from sytem properties
     */
    public static int getMailCount() {
        // The property defaults to "5". A non-numeric value is caught and logged, and the count
        // stays at 5.
        int inactiveUserMailCount = 5;
        try{
            String inactiveUserLockingMailCountStr = PasstrixliteUtil.getSystemProperty("inactiveuser.locking.mail.count","5");
            inactiveUserMailCount = Integer.valueOf(inactiveUserLockingMailCountStr);
        }catch (Exception e) {
            log.log(Level.FINEST, e.getMessage());
        }
        return inactiveUserMailCount;
    }

    /**
     * Resolves the addresses of every holder of the user add, edit, delete or lock and unlock
     * feature role, the same group sendMailToAdmin builds. The password expiry stage uses it for
     * its admin mail.
     */
    public static List<String> fetchAdminMailIds() throws Exception {
        Map<Long, String[]> adminAddUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Add").roleName, MSPUtil.isMSPEnabled);
        Map<Long, String[]> adminEditUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Edit").roleName, MSPUtil.isMSPEnabled);
        Map<Long, String[]> adminDeleteUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Delete").roleName, MSPUtil.isMSPEnabled);
        Map<Long, String[]> adminLockUsers = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Lock_UnLock").roleName, MSPUtil.isMSPEnabled);
        Set<Long> adminIds = new HashSet<>();
        adminIds.addAll(adminAddUsers.keySet());
        adminIds.addAll(adminEditUsers.keySet());
        adminIds.addAll(adminDeleteUsers.keySet());
        adminIds.addAll(adminLockUsers.keySet());
        return fetchAdminMailIds(adminIds);
    }
}
