package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.runnable.PasswordRotationJob;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiMap;
import org.json.JSONObject;

public class PasswordRotationUtil {

    private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());

    /**
     * Queues the reset as a background job and returns the "started" message at once. The audit
     * entry records the trigger, not the outcome. Errors are printed and turned into the failure
     * message instead of being thrown.
     */
    public static String resetAllOwnedSharedPasswordsForUser(Long ownedSharedUserId,Long loginUserId,String[] notifyMailIds) throws Exception{
        try{
            String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
            String loginName = PMPUtils.getUserAuditName(loginUserId);
            String ownerName = PMPUtils.getUserAuditName(ownedSharedUserId);

            PMPJSON argumentList = new PMPJSON();

            argumentList.put("USER_ID", ownedSharedUserId);
            argumentList.put("LOGIN_USER_ID", loginUserId);
            argumentList.put("OWNER_NAME", ownerName);
            argumentList.putArray("EMAIL_ID_LIST", notifyMailIds);
            PasswordRotationJob   job     = new PasswordRotationJob(argumentList);

            job.setPriority(PMPRunnablePriority.ANONYMOUS);
            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);

            PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),
                    I18NUtil.getMsg("java.AddAccountAction.NA"),loginName,
                    ipAddress,AuditConstants.passwordTriggered,I18NUtil.getMsg("jsp.admin.users.reset.AllOwnedShared_auditReason",new String[]{ownerName}));

            return I18NUserUtil.getMsg("jsp.admin.users.reset.AllOwnedShared_status");
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return I18NUserUtil.getMsg( "mc.Failure" );
    }
    /**
     * Counts resource keys of the MultiMap, one per resource, not the accounts under them. Returns
     * 0 on null, empty or error.
     */
    public static Long getResourceOwnedSharedCount(Long userId){
        Long result = 0L;
        try {
            MultiMap allAccessibleResources = NestedGroupUtils.getAllResourcesForUserUptoAccessPermissionLevel(userId, "readonly");

            if (allAccessibleResources != null) {
                if (!allAccessibleResources.isEmpty()) {
                    result = (long)allAccessibleResources.entrySet().size();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts accounts rather than resources; returns 0 on null, empty or a logged error.
     */
    public static Long getAccountOwnedSharedCount(Long userId) {
        Long result = 0L;
        try {
            List allAccessibleAccounts = NestedGroupUtils.getAllAcountListForUserUptoAccessPermissionLevel(userId, "readonly");
            if (allAccessibleAccounts != null && !allAccessibleAccounts.isEmpty()) {
                result = (long)allAccessibleAccounts.size();
            }
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while getting getAccountOwnedSharedCount : {0}", exp.getMessage());
        }
        return result;
    }


    /**
     * Flattens the account lists of every resource key into one list. An account id listed under
     * two keys is kept twice. If the lookup returns null, the exception is caught and an empty
     * list comes back.
     */
    public static ArrayList<Long> getAllSharedAccountIds(Long userId){
        ArrayList<Long> accountIdsList=new ArrayList<>();
        try{
            MultiMap allAccessibleResources = NestedGroupUtils.getAllResourcesForUserUptoAccessPermissionLevel(userId,"readonly");

            Set keySet = allAccessibleResources.keySet();
            Iterator keyIterator = keySet.iterator();
            Object key;
            while(keyIterator.hasNext()){
                key = keyIterator.next();
                List list = (List)allAccessibleResources.get(key);
                accountIdsList.addAll(list);
            }
            // The flattened values are raw objects; this turns them into a Long list.
            accountIdsList=MSPUtil.getLongArrayListFromObjArray(accountIdsList.toArray());
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return accountIdsList;
    }

    /**
     * Resets every account the owner holds or shares at readonly level or above, with a generated
     * password and no fixed one. The login user's address is always added to the notify set, so
     * repeats of it in notifyMailIds collapse. If the account lookup failed, the reset still runs
     * on an empty list.
     */
    public static PasswordRotationDetails resetAllOwnedSharedPasswords(Long userId,Long loginUserId,String[] notifyMailIds,String sharedUserName) throws Exception{
        Long genPassword=new Long(5);
        String password=null;
        Long groupId=null;
        int resetType=0;
        ArrayList accountIdsList=getAllSharedAccountIds(userId);
        log.finest("For User : "+userId+" - List of Accounts which is owned and shared and going to get reset. "+accountIdsList);
        PasswordRotationDetails pwdDetails=new PasswordRotationDetails();
        Set<String> userMailIds=new HashSet<String>();
        if(notifyMailIds!=null && notifyMailIds.length>0)
          userMailIds.addAll(Arrays.asList(notifyMailIds));
        String loginUserMailId=PersistenceHandler.getEmail(loginUserId);
        Set<Long> usersIdToNotify=new HashSet<Long>();
        usersIdToNotify.add(loginUserId);
        userMailIds.add(loginUserMailId);
        pwdDetails.setUserMailIds(userMailIds);
        pwdDetails.setUserIdsToNotify(usersIdToNotify);
        String userName=PMPUtils.getUserName(loginUserId);
        pwdDetails.setUserName(userName);
        pwdDetails.setUserId(loginUserId);
        // The start time is taken before the reset so it covers the whole run.
        pwdDetails.setStartTime(Calendar.getInstance().getTime());
        String owner=PMPUtils.getUserName(userId);
        pwdDetails.setOwner(owner);
        pwdDetails.setOwnerId(userId);
        String  reason=I18NUserUtil.getMsg("java.notes.Reset_from_user_tab");
        pwdDetails=resetPasswordForAccounts(pwdDetails,accountIdsList, genPassword, password, true, resetType, groupId,null,reason,sharedUserName);
        return pwdDetails;
    }

    /**
     * Groups the still-pending failed accounts for one instance and retry attempt by resource id.
     * Returns null rather than an empty map when no row matches or a DataAccessException is
     * logged, so callers must check for null. Other exceptions propagate.
     */
    public static Map<Long,Set<Long>> getResetAttemptAccountIds(Long instanceId,int retryAttempt,Long parentTaskAuditId) throws Exception{
        log.log(Level.INFO, "Fetching retry attempt account ids for instanceId : {0} , retryAttempt : {1} , parentTaskAuditId : {2}", new Object[]{instanceId, retryAttempt, parentTaskAuditId});
        Map<Long, Set<Long>> returnMap = null;
        try {

            // failed resets still pending retry have RETRY_STATUS 0 or 1
            Criteria accountRetryStatusCrit = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_STATUS"), 0L, 0)
                    .or(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_STATUS"), 1L, 0));
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));

            query.addJoin(new Join("Ptrx_Account", "Ptrx_ResGrpPasswordRotation_Failure", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2));

            Criteria baseCrit = new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0)
                    .and(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_AGAIN_AT_ATTEMPT"), retryAttempt, 0))
                    .and(accountRetryStatusCrit);

            // A task audit id of 0 is treated like null, and rows are then not narrowed to one
            // task run.
            if(parentTaskAuditId != null && parentTaskAuditId != 0L) {
                baseCrit = baseCrit.and(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), parentTaskAuditId, 0));
            }
            query.setCriteria(baseCrit);
            DataObject dobj = PersistenceHandler.persistence.get(query);
            if (dobj.containsTable("Ptrx_Account")) {
                returnMap = new HashMap<>();
                Iterator<Row> iterator = dobj.getRows("Ptrx_Account");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    Long resourceId = row.getLong("RESOURCEID");
                    Long accountId = row.getLong("ACCOUNTID");

                    // A newly created set must be stored, and putting back an existing set changes
                    // nothing.
                    Set<Long> accountList = returnMap.get(resourceId);
                    if(accountList == null) {
                        accountList = new HashSet<>();
                    }
                    accountList.add(accountId);
                    returnMap.put(resourceId, accountList);
                }
            }
        }
        catch(DataAccessException e){
            log.log(Level.SEVERE, e.getMessage());
        }
        log.finest("instanceId : "+instanceId+" retryAttempt :"+retryAttempt+" returnList : "+returnMap);
        return returnMap;
    }

    /**
     * Both ids null means nothing to look up, and the details are left unchanged. Retry values are
     * copied only when the scheduler reports "Success". The casts expect an Integer count and a
     * Long period; any other type is caught and logged like other errors, and the details stay
     * unchanged.
     */
    public static void fetchRetryConfigurations(PasswordRotationDetails rotationDetails) throws Exception{
        Long instanceId = rotationDetails.getInstanceId();
        Long groupId = rotationDetails.getGroupId();
        if(instanceId == null && groupId == null){
            return;
        }
        try {
            if(instanceId == null) {
                instanceId = getinstanceIdFromResgrppasswordrotation(groupId);
            }
            if(instanceId != null){
                     Long scheduleID = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
                     JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getScheduledTaskRetryData(scheduleID);
                     // Any status other than "Success" leaves the retry settings as they were.
                     if ("Success".equals(jsonObject.getString("status"))) {
                         rotationDetails.setRetryCount((Integer) jsonObject.get("RETRYCOUNT"));
                         rotationDetails.setRetryTimePeriod((Long) jsonObject.get("RETRYTIMEPERIOD"));
                     }
            }
        }
        catch(Exception e){
            log.log(Level.SEVERE,"error in fetchRetryConfigurations : ",e.getMessage());
        }
    }
    
    /**
     * Unlike fetchRetryConfigurations, scheduler errors propagate here. The result is null when no
     * instance id can be found or the scheduler does not report "Success".
     */
    public static String getCurrentScheduleTime(PasswordRotationDetails rotationDetails) throws Exception{
        Long instanceId = rotationDetails.getInstanceId();
        Long groupId = rotationDetails.getGroupId();
        String currentScheduleTime = null;
        if(instanceId == null) {
            instanceId = getinstanceIdFromResgrppasswordrotation(groupId);
        }
        if(instanceId != null){
                     JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceID(instanceId);
                     if ("Success".equals(jsonObject.getString("status"))) {
                         currentScheduleTime = String.valueOf(jsonObject.get("schTime"));
                     }
        }
      return currentScheduleTime;  
    }   

    /**
     * Returns null when the group has no rotation row or the query fails. If several rows match,
     * only the one getRow returns is used.
     */
    private static Long getinstanceIdFromResgrppasswordrotation(Long groupID) {
          Long instanceId=null;
          SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation"));
          query.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation", "*"));
          query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID"), groupID, 0));
          DataObject dobj;
          try {
              dobj = PersistenceHandler.persistence.get(query);
              Row taskInputRow = dobj.getRow("Ptrx_ResGrpPasswordRotation");
              if (taskInputRow == null)
                return instanceId;              
              instanceId = ((Long) taskInputRow.get("INSTANCEID"));
          }
          catch(Exception e){
              log.log(Level.INFO,"error in instanceID from PTRX_RESGRPPASSWORDROTATION table : ",e.getMessage());
          }
          return instanceId;
    }
    
    /****
     * This method is used to get the account ids where password is actually reset, from ptrx_useraudit table based on instance Id and group Id of the particular task during that execution time of task.
     * @param instanceId
     * @param groupId
     * @return the changed account ids, or null if the task has no execution start time
     */
    public static ArrayList getpwdChangedAccountIdsFromAuditTable(Long instanceId, Long groupId) {
        log.log(Level.FINEST,"Inside getpwdChangedAccountIdsFromAuditTable method...");                	
        DataObject taskObj = null;
        ArrayList<Long> accountIdList = new ArrayList<Long>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation"));

            // When either id is null no criteria is set, so the first row of the whole rotation
            // table decides which instance's execution window is used.
            if(instanceId != null && groupId != null){
                query.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation", "INSTANCEID"));
                query.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID"));
                Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation", "INSTANCEID"), instanceId, 0);
                criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID"), groupId, 0));
                query.setCriteria(criteria);
            }
            taskObj = PersistenceHandler.persistence.get(query);
            Row taskInputRow = taskObj.getFirstRow("Ptrx_ResGrpPasswordRotation");
            if (taskInputRow != null) {

                Long instance = (Long) taskInputRow.getLong("INSTANCEID");
                            JSONObject taskDet = PasstrixAPIFactory.getSchedulerAPI().getTaskExecuteDetailes(instance);
                            String executionStartTime = taskDet.getString("EXECUTIONSTARTTIME");
                            String executionFinishedTime = taskDet.getString("EXECUTIONENDTIME");

                if (executionStartTime == null || "".equals(executionStartTime)) {
                    return null;
                        }
                        if (executionFinishedTime == null || "".equals(executionFinishedTime)) {
                            // A task that is still running has no end time yet, so the window
                            // stays open up to now. Timestamp's text carries fractional seconds
                            // after the seconds field; the parse below reads only the leading
                            // "yyyy-MM-dd HH:mm:ss" part and drops them.
                            executionFinishedTime = String.valueOf(new Timestamp(System.currentTimeMillis()));
                }
                SelectQuery auditQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserAudit"));
                auditQuery.addSelectColumn(Column.getColumn("Ptrx_UserAudit", "*"));

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = dateFormat.parse(executionStartTime);
                Date endDate = dateFormat.parse(executionFinishedTime);
                Date[] datArr = new Date[2];
                datArr[0] = startDate;
                datArr[1] = endDate;
                Criteria lastAccessTimeCrit = new Criteria(Column.getColumn("Ptrx_UserAudit", "LASTACCESSEDTIME"), datArr, 14);
                Long operationType = AuditUtils.getAuditOperationTypeId(AuditConstants.passwordChanged);
                lastAccessTimeCrit = lastAccessTimeCrit.and(new Criteria(Column.getColumn("Ptrx_UserAudit", "OPERATIONTYPE"), operationType, 0));
                auditQuery.setCriteria(lastAccessTimeCrit);
                DataObject auditObj = PersistenceHandler.persistence.get(auditQuery);
                log.log(Level.FINEST,"auditObj.size() = {0}",auditObj.size("Ptrx_UserAudit"));
                if (auditObj.size("Ptrx_UserAudit") > 0) {
                    Iterator auditIter = auditObj.getRows("Ptrx_UserAudit");
                    while (auditIter.hasNext()) {
                        Row auditRow = (Row)auditIter.next();
                        Long accountId = auditRow.getLong("ACCOUNTID");
                        accountIdList.add(accountId);
                    }
                }
            }

        } catch (Exception exception) {
            log.log(Level.SEVERE,"Exception occurred while getting the password changed account ids from ptrx_useraudit table : "+exception.getMessage(),exception);
        }
        log.log(Level.FINEST,"pwd change passed accountIdList.size() = {0}",accountIdList.size());
        return accountIdList;
    }
    
    /**
     * Sets RETRY_STATUS to 2 on every failure row of the account. Without a task audit id this
     * covers the rows of every run, not just one. The read first skips the update when no row
     * matches. Errors are logged and not rethrown.
     */
    public static void updateResGrpPasswordRotationFailureTable(Long accountId, Long taskAuditId) {
        UpdateQuery update = null;
        String TABLENAME = "Ptrx_ResGrpPasswordRotation_Failure";
        try {
            Criteria criteria = new Criteria(new Column(TABLENAME, "ACCOUNTID"), accountId, 0);
            if(taskAuditId != null && taskAuditId != 0L) {
                criteria = criteria.and(new Criteria(new Column(TABLENAME, "TASKAUDITID"), taskAuditId, 0));
            }
            DataObject dObj = PersistenceHandler.getObjects(TABLENAME, criteria);

            if (dObj.containsTable(TABLENAME)) {
                update = new UpdateQueryImpl(TABLENAME);
                update.setCriteria(criteria);
                update.setUpdateColumn("RETRY_STATUS", 2L);
                PersistenceHandler.persistence.update(update);
            }
        }
        catch( Exception   e )
        {
            log.log(Level.INFO, e.getMessage(), e);
        }
    }
    /**
     * Counts failure rows of the instance still at RETRY_STATUS 0; rows at 1 are not counted.
     * Returns true only when the count succeeded and was exactly 0. A failed query leaves
     * totalRows at -1 and yields false, so an error never reads as "all reset".
     */
    public static boolean isResetOccurredForAllAccounts(Long instanceId,Long taskAuditId) {
        int totalRows = -1;
        boolean isAllAccountsReseted = false;
        SelectQueryImpl query=new SelectQueryImpl(new Table("Ptrx_ResGrpPasswordRotation_Failure"));
        query.addSelectColumn(new Column("Ptrx_ResGrpPasswordRotation_Failure","INSTANCEID").count());
        Criteria criteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId,0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_STATUS"), 0L,0));
        if(taskAuditId != null && taskAuditId != 0L) {
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), taskAuditId,0));
        }
        query.setCriteria(criteria);
        try(SelectQueryUtil selectQueryUtil=new SelectQueryUtil();DataSet dataSet=selectQueryUtil.execute(query);){
            if (dataSet.next()) {
                totalRows=dataSet.getResultSetAdapter().getInt(1);
            }
        }catch(Exception exception){
            log.log(Level.SEVERE,exception.getMessage());
        }
        if(totalRows == 0){
            isAllAccountsReseted = true;
        }
        return isAllAccountsReseted;
    }

    /**
     * Builds the retry schedule name to delete. Scheduler "Rot" with task audit id 42 gives
     * "Rot_TaskAuditId_42_Retry_"; with a null or 0 id it gives "Rot_TaskAuditId_".
     */
    public static void deleteRetriedSchedules(String scheduleName,Long taskAuditId) {
        String retryScheduleName;
        if(taskAuditId != null && taskAuditId != 0L){
            retryScheduleName = scheduleName + "_TaskAuditId_" +taskAuditId+"_Retry_";
        }else{
            retryScheduleName = scheduleName +"_TaskAuditId_";
        }
	ArrayList<String> retryScheduleNames = new ArrayList<>(Collections.singleton(retryScheduleName));
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(retryScheduleNames,false,12);
    }

}
