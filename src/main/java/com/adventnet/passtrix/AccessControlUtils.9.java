package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordAccessReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access-control rules for password requests: whether a user may use or change a password, how
 * admin approvals are recorded and counted, and when auto-approval applies.
 */
public class AccessControlUtils {

    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

    /**
     * Returns 0 unless a rule below sets a state number. When a request is required, the state
     * comes from the user's own request.
     */
    public static int isChangePasswordAllowed(long passwdId, long userId) throws Exception {
        int isChangePasswordAllowed = 0;

        boolean accessControl = PMPUtils.isSettingEnabled("AccessControl");
        long resourceId  = PMPNotificationUtils.getResourceId(ResourceUtils.getAccountId(passwdId));
        long accountId   = ResourceUtils.getAccountId(passwdId);
        long  accessControlId  = getAccessControlId(accountId);

        if (isRequestRequired(accessControlId, resourceId, userId)) {
            isChangePasswordAllowed = getRequestStatus(passwdId, userId);
        }
        else {
            if(isAccessControlAllowed(accessControlId)){
                // Only when the global AccessControl setting is off are other users' requests for
                // this password checked.
                if(!accessControl){
                    SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
                    Column column = new Column("Ptrx_RequestRelease", "PASSWDID");
                    query.addSelectColumn(column);
                    column = new Column("Ptrx_RequestRelease", "REQUESTID");
                    query.addSelectColumn(column);
                    column = new Column("Ptrx_RequestRelease", "USER_ID");
                    query.addSelectColumn(column);
                    column = new Column("Ptrx_RequestRelease", "STATUS");
                    query.addSelectColumn(column);
                    // Rows are sorted by STATUS in descending order. Any request by another user
                    // with a status above 2 marks the password as already in use.
                    SortColumn sortcol =  new SortColumn("Ptrx_RequestRelease", "STATUS", false);
                    query.addSortColumn(sortcol);
                    Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwdId, 0);
                    query.setCriteria(criteria);
                    // requests of other users for the same password
                    criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, 1));
                    query.setCriteria(criteria);
                    DataObject dataObj = PersistenceHandler.persistence.get(query);

                    Iterator it = dataObj.getRows("Ptrx_RequestRelease");
                    while (it.hasNext()) {
                        Row rw = (Row) it.next();
                        long status = (Long) rw.get("STATUS");
                        if (status > 2) {
                            isChangePasswordAllowed = AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber;
                        }
                    }
                }
            }
        }
        return isChangePasswordAllowed;
    }

    /**
     * Returns true while the user's request is raised, awaiting approval or in checkout. It
     * returns false when no request is required or for any other state.
     */
    public static boolean getAccountStatus(long passwdId, long userId, long resourceId) throws Exception {
        boolean accountStatus = false;
        long accountId = ResourceUtils.getAccountId(passwdId);
        long  accessControlId  = getAccessControlId(accountId);

        if (isRequestRequired(accessControlId, resourceId, userId)) {

            int status = getRequestStatus(passwdId, userId);
            if (status == AccessControlState.RAISE_REQUEST.stateIndentificationNumber || status == AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber || status == AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                accountStatus = true;
            } else if (status == AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                accountStatus = false;
            }
        }
        return accountStatus;
    }

    /**
     * Returns the ids of admins who have approved this request. The list is empty when there are
     * no approval rows, and ids keep their row order.
     */
    public static ArrayList<Long> getApprovedAdminIdList(long requestId) throws Exception{
        long aprrovalId = 0;
        ArrayList<Long> approvedList = new ArrayList<Long>();
        Criteria dualCriteria = new Criteria(new Column("Ptrx_DualApproval", "REQUESTID"), requestId, 0);
        DataObject obj = PersistenceHandler.getObjects("Ptrx_DualApproval", dualCriteria);
        if (obj.containsTable("Ptrx_DualApproval")) {
            Iterator<Row> approvalIterator = obj.getRows("Ptrx_DualApproval");
            while (approvalIterator.hasNext()) {
                Row row = approvalIterator.next();
                aprrovalId = (Long) row.get("APPROVER_ID");
                approvedList.add(aprrovalId);
            }
        }
        return approvedList;

    }

    /**
     * Resolves the logged-in user and approves as that user.
     */
    public static void passwordAdminApprove(long passwdId,long userId, String adminApprovalReason) {
        String loginName = PasstrixliteUtil.getLoginName();
        long loginUserId = PersistenceHandler.getUserId(loginName);
        passwordAdminApprove(passwdId, userId, loginUserId, adminApprovalReason);
    }


    /**
     * Records one admin's approval of a password request. The request becomes fully approved only
     * once enough admins have approved, and that final approval schedules the access tasks and
     * notifies the remaining admins.
     */
    public static void passwordAdminApprove(long passwdId, long userId,long loginUserId,String adminReason){
        try {
            String reason = "-";
            Timestamp startTime = null;
            Timestamp endTime = null;
            Long remTime = null;
            String loginName = PMPUtils.getUserName(loginUserId);
            String resourceName = ResourceUtils.getResourceName(passwdId);
            long resourceId =  PersistenceHandler.getResourceId(resourceName, null);
            long accountId   = ResourceUtils.getAccountId(passwdId);
            long accessControlId  = getAccessControlId(accountId);
            ArrayList admins = getAccessControlAdmins(accessControlId);
            ArrayList groupAdmins = getAccessControlGroupAdminNames(accessControlId);
            groupAdmins.removeAll(admins);
            admins.addAll(groupAdmins);
            // The approval count is one less than the number of configured admins, so it can be
            // compared with the number of approvals already recorded before this one. Example:
            // with 2 admins the count is 1; the first approver sees 0 earlier approvals (0 < 1,
            // partial), and the second sees 1 (final).
            long configuredAdminCount = (long)getAccessControlAdminCount(accessControlId) - 1;
            Long requestId  = getPasswdReqID(passwdId, userId);
            ArrayList approvedAdminIdList = getApprovedAdminIdList(requestId);
            // This size is taken before this admin's approval row is added, so it does not include
            // the current approval.
            long initialProcessedAdminCount = (long)approvedAdminIdList.size();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // Only a login name found in the direct or group admin names of this access control
            // can approve; anyone else leaves every row untouched.
            if (admins.contains(loginName)) {
                DataObject dataObj = PersistenceHandler.getNewDO();
                Row dualApprovalRow = new Row("Ptrx_DualApproval");
                dualApprovalRow.set("PASSWDID", passwdId);
                dualApprovalRow.set("USER_ID", userId);
                dualApprovalRow.set("APPROVER_ID", loginUserId);
                dualApprovalRow.set("STATUS",1);
                DataObject dataObj1 = getRequestReleaseDataObject(passwdId, userId);

                if (dataObj1.containsTable("Ptrx_RequestRelease")) {
                    Long currentTime = System.currentTimeMillis();
                    Row requestRow = dataObj1.getFirstRow("Ptrx_RequestRelease");
                    startTime = (Timestamp) requestRow.get("STARTTIME");
                    endTime = (Timestamp) requestRow.get("ENDTIME");
                    reason = (String) requestRow.get("REASON");
                    remTime = (Long) requestRow.get("REMINDERTIME");
                    // Status 1 marks the request as partly approved and status 2 as fully
                    // approved. The status becomes 2 once the earlier approvals reach the approval
                    // count.
                    if(initialProcessedAdminCount < configuredAdminCount){
                        requestRow.set("STATUS", 1);
                    }else{
                        requestRow.set("STATUS", 2); 
                    }
                    requestRow.set("TIMESTAMP", new Timestamp(currentTime));
                    // A failure to insert the approval row is only logged. The request row below
                    // is still updated, so the request status can advance without a matching
                    // approval row.
                    try {
                        dualApprovalRow.set("REQUESTID", (Long) requestRow.get("REQUESTID"));
                        dualApprovalRow.set("ADMIN_REASON", adminReason);
                        dualApprovalRow.set("TIMESTAMP", new Timestamp(currentTime));
                        dataObj.addRow(dualApprovalRow);
                        PersistenceHandler.update(dataObj);
                    } catch (Exception exceptionDual) {
                        log.log(Level.INFO, "Exception while adding dual approval entry", exceptionDual);
                    }

                    dataObj1.updateRow(requestRow);
                    PersistenceHandler.update(dataObj1);

                    if(initialProcessedAdminCount >= configuredAdminCount){
                        // Formatting and parsing again with a pattern that has no milliseconds
                        // truncates both times to whole seconds before overlaps are checked.
                        Date startDate = simpleDateFormat.parse(simpleDateFormat.format(startTime));
                        Date endDate = simpleDateFormat.parse(simpleDateFormat.format(endTime));
                        deleteOverlappingPasswordRequests(passwdId, startDate, endDate);
                    }
                    try {
                        String toAddress[] = new String[]{PersistenceHandler.getEmail(userId)};
                        String accountName = ResourceUtils.getAccountName(passwdId);
                        String url = PersistenceHandler.getAccessURL();
                        String mailUrl = url;
                        url = getAccessUrlHrefTagForMailContent();
                        String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Access_Request__Approved");
                        String message = null;
                        adminReason = StringUtil.isValid(adminReason) ?  adminReason : I18NUserUtil.getMsg("java.AddAccountAction.NA");
                        String endUserFirstName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                        String admAuditName = PMPUtils.getUserAuditName(loginUserId);
                        if(initialProcessedAdminCount < configuredAdminCount){
                            message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_approved_initial_start_end_time",endUserFirstName,accountName,resourceName,admAuditName,startTime,endTime,url);
                        }else{
                            message = I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_the_approved_start_end_time",endUserFirstName,accountName,resourceName,admAuditName,startTime,endTime,adminReason,url);   
                        }
                        // If template 11 has any details, its subject and message replace the
                        // default texts built above.
                        Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(Long.valueOf(11L));
                        if (templateDetails.size() != 0) {
                            message = (String) templateDetails.get("MESSAGE");
                            subject =  (String) templateDetails.get("SUBJECT");
                            MailTemplateDetails mailTempDetails = MailTemplateDetails.accessApproveByAdminTemplate(userId, PMPUtils.getUserAuditName(loginUserId), loginName, accountName, resourceName, startTime.toString(), endTime.toString(), adminReason,mailUrl);
                            message = MailTemplateUtils.replaceTemplateWithData(message,mailTempDetails,11L,false);
                            subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempDetails,11L,true);
                        }

                        PMPJSON jsonProperties = new PMPJSON();
                        jsonProperties.put("MAIL_CONTENT", message);
                        jsonProperties.put("MAIL_SUBJECT", subject);
                        jsonProperties.putArray("MAIL_ADDRESS", toAddress);
                        SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                        PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);

                    } catch (Exception exception) {
                        log.log(Level.INFO, "Exception while sending mail - passwordAdminApprove()", exception);
                    }
                    // Tasks are scheduled only when the counts are equal, i.e. on exactly the
                    // approval that completes the request, and not on later ones.
                    if(initialProcessedAdminCount == configuredAdminCount){
                        Date startDate = simpleDateFormat.parse(simpleDateFormat.format(startTime));
                        Date endDate = simpleDateFormat.parse(simpleDateFormat.format(endTime));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startDate);
                        // The user reminder fires REMINDERTIME minutes before the start. Example:
                        // a start of 10:00 with a REMINDERTIME of 15 gives 09:45.
                        cal.add(Calendar.MINUTE, (int) -remTime);
                        Date userRemDate = cal.getTime();
                        // Before the access-window tasks are added, the void task and the pending
                        // admin reminder for this request are removed.
                        VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);
                        PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);
                        PasswordAccessReminder.addEndTimeReminderTask(passwdId, userId, resourceId, endDate);
                        PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, endDate);
                        PasswordAccessReminder.addUserReminderTask(passwdId, userId, resourceId, userRemDate);
                        PasswordAccessReminder.addStartTimeReminderTask(passwdId, userId, resourceId, startDate);
                    }

                    ArrayList adminsArr = getAccessControlAdminsIds(accessControlId);
                    ArrayList grpAdmins = getAccessControlAdminGroupUsers(accessControlId,false);
                    // Removing the group users first and then adding them back keeps each group
                    // admin in the list only once.
                    adminsArr.removeAll(grpAdmins);
                    adminsArr.addAll(grpAdmins);
                    // The array has one slot per admin, and slots that do not qualify stay null.
                    // While approval is pending, a slot holds an admin other than the approver who
                    // has not approved yet. On the final approval, it holds every admin except the
                    // approver.
                    String[] adminsArray = new String[adminsArr.size()];
                    for(int i=0;i<adminsArr.size();i++){
                         long id = (long) adminsArr.get(i);
                        if (id != loginUserId && !approvedAdminIdList.contains(id)) {
                            adminsArray[i] = adminsArr.get(i).toString();
                        }
                        if (initialProcessedAdminCount == configuredAdminCount && id != loginUserId) {
                            adminsArray[i] = adminsArr.get(i).toString();
                        }
                    }
                      // The key is built from the password and the user, so both reminder types
                      // below are posted under the same key for a given request.
                      String key = "dualremainder_" + passwdId + "_" + userId;
                      
                    // TYPE 2 is posted while more approvals are needed and TYPE 3 once the request
                    // is fully approved.
                    if(initialProcessedAdminCount < configuredAdminCount){
                        PMPJSON jobJson = new PMPJSON();
                        jobJson.put("passwordId", passwdId);
                        jobJson.put("USER_ID", userId);
                        jobJson.put("KEY", key);
                        jobJson.put("RESOURCE_ID", resourceId);
                        jobJson.putArray("admins", adminsArray);
                        jobJson.put("TYPE", 2);
                        PasswordAccessAdminReminder adminReminder = new PasswordAccessAdminReminder(jobJson);
                        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(adminReminder, new Date(), key);
                }else{
                      
                     
                        PMPJSON jobJson =  new PMPJSON();
                        jobJson.put("passwordId",passwdId );
                        jobJson.put("USER_ID", userId);
                        jobJson.put("KEY", key);
                        jobJson.put("RESOURCE_ID", resourceId);
                        jobJson.putArray("admins", adminsArray);
                        jobJson.put("TYPE", 3);
                        PasswordAccessAdminReminder adminReminder = new PasswordAccessAdminReminder(jobJson);
                        PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(adminReminder, new Date(), key);
                   
                }

                }
            }
        } catch (Exception e) {
            // Every failure in this method is only printed, so callers cannot tell whether the
            // approval was recorded.
            e.printStackTrace();

        }
    }

    /**
     * True if the user is a direct admin of any enabled access control. Otherwise it is true only
     * if the user belongs to an admin group of an enabled access control and also holds a role
     * with the AccessControl_Authorize feature.
     */
    public static boolean isRequiredForApproval(long userId) throws Exception{
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
        Column column = new Column("Ptrx_AccessControl" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "USER_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column); 
        Join join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdmin", new String[] { "ACCESSCONTROL_ID" },
                new String[] { "ACCESSCONTROL_ID" }, 2);
        query.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),true,0);
        criteria= criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"),userId,0));
        query.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(query);
        boolean isRequiredForApproval = false;
        if (obj.containsTable("Ptrx_AccessControlAdmin")) {
            isRequiredForApproval = true;
        }else{
            query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
            column = new Column("Ptrx_AccessControl" , "ACCESSCONTROL_ID");
            query.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup" , "USERGROUPID");
            query.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup" , "ACCESSCONTROL_ID");
            query.addSelectColumn(column); 
            column = new Column("Ptrx_UserGroupMembers" , "*");
            query.addSelectColumn(column); 
            join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdminGroup", new String[] { "ACCESSCONTROL_ID" },
                    new String[] { "ACCESSCONTROL_ID" }, 2);
            query.addJoin(join);
            join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" },
                    new String[] { "USERGROUPID" }, 2);
            query.addJoin(join);
            criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),true,0);
            criteria= criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),userId,0));
            query.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(query);
            if (obj.containsTable("Ptrx_UserGroupMembers")) {
                // Group membership alone is not enough, because the user's role must also carry
                // the authorize feature.
                String userRole = PMPUserUtil.getUserRole(userId);
                if (userRole!=null &&  PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("AccessControl_Authorize").roleName))
                    isRequiredForApproval = true;
            }
        }

        return isRequiredForApproval;
    }

    /**
     * Unlike isRequiredForApproval, only direct admin rows of enabled access controls count here,
     * and group membership is not checked.
     */
    public static boolean isClientIOrgRequiredForApproval(long userId) throws Exception{
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
        Column column = new Column("Ptrx_AccessControl" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "USER_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin" , "ACCESSCONTROL_ID");
        query.addSelectColumn(column); 
        Join join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdmin", new String[] { "ACCESSCONTROL_ID" },
                new String[] { "ACCESSCONTROL_ID" }, 2);
        query.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),true,0);
        criteria= criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"),userId,0));
        query.setCriteria(criteria);
        DataObject obj = PersistenceHandler.getObjectsSkipMSPCriteria(query);
        boolean isRequiredForApproval = false;
        if (obj.containsTable("Ptrx_AccessControlAdmin")) {
            isRequiredForApproval = true;
        }
        
        return isRequiredForApproval;
    }

    /**
     * Any exception, including a data access failure, yields false, so callers treat errors as
     * "not auto-approved".
     */
    public static boolean isAutoApproveEnabledOnStartTime(long accessControlId, Date startTime) {
        try {
            boolean isWithinTime = false;
            boolean isgivenday = false;
            DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
            if (obj.containsTable("Ptrx_AccessControl")) {
                Row rw = obj.getRow("Ptrx_AccessControl");
                Boolean isAutoApprove = (Boolean) rw.get("AUTO_APPROVE");
                Boolean isAutoApprovedAllTime = (Boolean) rw.get("IS_ALLDAY_AUTOAPPROVED");
                boolean autoApprovalVal = false;
                if (isAutoApprove != null) {
                    autoApprovalVal = isAutoApprove;
                }
                // A null AUTO_APPROVE is treated the same as false.
                if (!autoApprovalVal) {
                    return false;
                }
                // When auto-approval is on for the whole day, the day and time windows below are
                // not consulted.
                if (isAutoApprovedAllTime) {
                    return true;
                }
            }
            // If no access-control row exists, the day and time windows are still checked.
            HashMap<Integer, JSONArray> autoApprovalDayTime = getAutoApprovalTime(accessControlId);
            for (Map.Entry<Integer, JSONArray> entry : autoApprovalDayTime.entrySet()) {
                Integer day = entry.getKey();
                JSONArray multipleTimeConfForDay = entry.getValue();
                int length = multipleTimeConfForDay.length();
                for (int i = 0; i < length; i++) {
                JSONObject timeConf = (JSONObject)multipleTimeConfForDay.get(i);
                int fromHour = timeConf.getInt("FROM_HRS");
                int fromMins = timeConf.getInt("FROM_MINS");
                int toHour = timeConf.getInt("TO_HRS");
                int toMins = timeConf.getInt("TO_MINS");
                int autoday = entry.getKey();
                    // A null start time returns false only when at least one window is configured.
                    // With no windows, the method still ends with false.
                    if (startTime == null) {
                        return false;
                    } else if (fromHour == 0 && fromMins == 0 && toHour == 0 && toMins == 0) {
                        // all-zero time range means the whole day
                        Calendar currentCal = Calendar.getInstance();
                        currentCal.clear();
                        currentCal.setTime(startTime);
                        isWithinTime = true;
                        isgivenday = isGivenDay(currentCal, autoday);
                    } else {
                        Calendar currentCal = Calendar.getInstance();
                        currentCal.clear();
                        currentCal.setTime(startTime);
                        // A start time matches only if it falls within the window and is on that
                        // window's day. The first matching window returns true.
                        isWithinTime = AccessControlUtils.isGivenTimeWithinLimit(currentCal, fromHour, fromMins, toHour, toMins, false);
                        isgivenday = isGivenDay(currentCal, autoday);
                    }
                    if (isWithinTime && isgivenday) {
                        return true;
                    }
                }
            }
            return false;
        } catch (DataAccessException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e ) {
            e.printStackTrace();
            return false;
        }
    }

}
