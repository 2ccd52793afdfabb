/*
 * Runs one scheduled password reset for a resource group. executePMPTask checks whether the fired
 * instance is a retry and, if so, works on the parent instance instead. It then sets MSP
 * thread-local context, opens a task audit, records retry bookkeeping and calls
 * changePasswordForGroup. That method picks the criteria-group or static-group reset in
 * PasswordRotationUtil and passes two callbacks run on the result: one closes the task audit, the
 * other stamps the next run time and sends notifications. The finally block clears thread-local
 * state and removes the triggered instance id from one of two static sets shared by all task
 * objects.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.schedule.pojo.RetryCacheData;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.util.ScheduleUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordRotationTask extends PMPTask {

    private static Logger log = Logger.getLogger(PasswordRotationTask.class.getName());
    /**
     * Shared by every instance of this task. The finally block of executePMPTask removes the
     * triggered id from the dynamic set when present there, otherwise from the static set; no code
     * in this class adds to either set.
     */
    public static HashSet<Long> instanceIdListDynamicGrp= new HashSet();
    public static HashSet<Long> instanceIdListStaticGrp= new HashSet();

    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        // Declared before the try so catch and finally can read them. createdTaskId stays 0 until
        // taskAudit_Start runs, and the catch block only finishes an audit when it is positive.
        // triggeredInstanceId stays 0 for a run without retry details.
        Long createdTaskId = 0L;
        String schName = null;
        String taskName = null;
        String createdBy = "System";
        Long triggeredInstanceId = 0L;
        Long parentScheduleId = 0L;
        Long parentInstanceId = 0L;
        boolean isRetrySchedule = false;
        Long retriedCount = 0L;
        boolean isScheduleAlreadyTriggered= false;
        Long parentTaskAuditId = 0L;
        int triggerStatus=0;
        Long auditId=0L;
        try {
            if (instanceId != null) {
                // Retry details are keyed by the fired instance id. A null or empty result means a
                // plain scheduled run, so every retry local keeps its default. optLong, optBoolean
                // and optInt give 0 or false for absent keys, so the parent ids read below are
                // never null.
                JSONObject retryDetails= PasswordRotationUtil.getPeriodicPasswordResetRetryDetails(instanceId);
                log.log(Level.INFO,"Calling PasswordRotation Task with instance id : {0} and retry details : {1}",new Object[]{instanceId,retryDetails});
                if(!(retryDetails == null || retryDetails.isEmpty())) {
                    triggeredInstanceId = instanceId;
                    parentInstanceId = retryDetails.optLong("parentInstanceId");
                    parentScheduleId = retryDetails.optLong("parentScheduleId");
                    isRetrySchedule = retryDetails.optBoolean("isRetrySchedule");
                    retriedCount = retryDetails.optLong("retriedCount");
                    isScheduleAlreadyTriggered = retryDetails.optBoolean("isScheduleAlreadyTriggered");
                    parentTaskAuditId= retryDetails.optLong("parentTaskAuditId");
                    triggerStatus=retryDetails.optInt("triggerStatus");
                    auditId=retryDetails.optLong("taskAuditId");
                    
                    // Both the stored flag and a fresh check must agree. The log message calls
                    // this a trigger lost to a server restart; the retry counters in three places
                    // are then decremented before this run goes on.
                    if(isScheduleAlreadyTriggered && PasswordRotationUtil.isScheduleAlreadyTriggered(triggeredInstanceId,parentTaskAuditId)){
                        log.log(Level.INFO,"InstanceId : {0} is already triggered and failed due to server restart, hence going for retry schedule execution by reducing the retry count",triggeredInstanceId);
                        PasswordRotationUtil.updateRetryAttemptCountInRetryDetails(instanceId,Operation.operationType.SUBTRACT,parentTaskAuditId);
                        PasswordRotationUtil.updatePasstrixScheduleTaskRetryCount(parentScheduleId,false,Operation.operationType.SUBTRACT,parentTaskAuditId);
                        PasswordRotationUtil.reduceRetryAttemptCount(instanceId,parentTaskAuditId);    
                    }
                    
                    // Only a retry with nonzero parent ids is redirected. From here on instanceId
                    // means the parent, so the group, schedule name and audit below all come from
                    // the parent schedule. Example: fired 501 with parent 400 gives instanceId
                    // 400, and since 501 differs from 400 both retry counts get ADD.
                    if (isRetrySchedule && parentInstanceId != null && parentScheduleId != null && parentInstanceId != 0 && parentScheduleId != 0) {
                        log.log(Level.INFO,"Retry Details for triggeredInstanceId : {0},parentInstanceId : {1},parentScheduleId:{2},isRetrySchedule:{3},retriedCount:{4},isScheduleAlreadyTriggered : {5} , parentauditId : {6} ,taskauditid : {7} , triggerStatus : {8}",new Object[]{triggeredInstanceId,parentInstanceId,parentScheduleId,isRetrySchedule,retriedCount,isScheduleAlreadyTriggered,parentTaskAuditId,auditId,triggerStatus});
                        instanceId = parentInstanceId;
                        if(!triggeredInstanceId.equals(parentInstanceId)) {
                            PasswordRotationUtil.updatePasstrixScheduleTaskRetryCount(parentScheduleId, false, Operation.operationType.ADD,parentTaskAuditId);
                            PasswordRotationUtil.updateRetryAttemptCountInRetryDetails(instanceId,Operation.operationType.ADD,parentTaskAuditId);
                        }
                    }
                }
                // Looked up on the possibly redirected instance id, so a retry is audited under
                // the user who created the parent schedule.
                Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                    Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
                    // isMSPAdmin needs both MSP membership and the PasswordReset_Basic feature
                    // role. These thread locals scope later work to the instance's organisation
                    // and are cleared in finally.
                    Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("PasswordReset_Basic").roleName);
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                    PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
                }
                Long groupId = PasswordRotationUtil.getResourceGroupID(instanceId);
                // The thrown exception lands in the outer catch, which logs and returns false. No
                // audit is finished because createdTaskId is still 0 at this point.
                if (groupId == null) {
                    throw new NullPointerException("GroupID is null in the table PTRX_RESGRPPASSWORDROTATION for instance id : " + instanceId);
                }
                schName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
                taskName = AuditUtils.getTaskAuditName(schName);
                createdBy = PMPUtils.getUserAuditName(createdByUserId);
                String grpName = PMPUtils.getGroupName(groupId);
                // Opens the task audit with the not-yet-started message. Its id is passed down in
                // resetDetails and closed later, either by the first consumer or by the catch
                // block on failure.
                createdTaskId = AuditUtils.taskAudit_Start(schName, createdBy, AuditConstants.passwordResetSchedule, taskName, I18NUtil.getMsg("java.yet.to.started"));
                log.log(Level.INFO, "PasswordRotation Task called for instanceId : {0}, groupId {1}, createdByUserId : {2}, createdBy : {3}, schName : {4}, taskName : {5} , groupName : {6} , triggeredInstanceId :{7} , createdTaskAuditId : {8} ,isRetrySchedule : {9}",new Object[]{instanceId, groupId, createdByUserId, createdBy, schName, taskName,grpName,triggeredInstanceId,createdTaskId,isRetrySchedule});
                PasswordRotationUtil.copyRetryDetailsToPtrxScheduledTaskRetry(instanceId,PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId),createdTaskId);
                
                // Marks this run as the parent run. Example: a plain run of instance 400 has
                // triggeredInstanceId 0 and matches; a retry 501 whose parent is 400 matches
                // neither test and keeps the parentTaskAuditId read from the retry details.
                if(triggeredInstanceId.equals(instanceId) || (triggeredInstanceId==0L && instanceId!=0L)){
                   parentTaskAuditId=createdTaskId;
                   isRetrySchedule=false;
                   PasswordRotationUtil.updatePasstrixScheduleTaskRetryCount(parentScheduleId,true,Operation.operationType.SUBTRACT,parentTaskAuditId);
                }
                // EXECUTIONENDTIME falls back to the current time in yyyy-MM-dd HH:mm:ss before
                // conversion to a long. RETRIEDCOUNT and RETRYTIMEPERIOD are 0 when absent.
                JSONObject taskDetails= PasstrixAPIFactory.getSchedulerAPI().getPasswordResetTaskExecuteDetails(instanceId, parentTaskAuditId);
                taskDetails.put("LoggedInUserName",createdBy); 
                taskDetails.put("CreatedTaskAuditId", createdTaskId);
                Long executionEndTime= ScheduleUtiles.getTimeStampAsLong(taskDetails.optString("EXECUTIONENDTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                int retryAttempt=taskDetails.optInt("RETRIEDCOUNT");
                int retryInterval=taskDetails.optInt("RETRYTIMEPERIOD");
                PMPThreadLocal.setCustomVariablesElement("LoggedInUserName",createdBy);   // Pass the user Audit Name.
                // getBoolean throws when RETRYROW is missing, which sends control to the outer
                // catch. When true, retry values are placed in the thread's custom variables for
                // the reset code that runs later on this thread.
                if(taskDetails.getBoolean("RETRYROW")) {
                    PMPThreadLocal.setCustomVariablesElement("taskId", createdTaskId.toString());
                    PMPThreadLocal.setCustomVariablesElement("InstanceId", instanceId.toString());
                    PMPThreadLocal.setCustomVariablesElement("RetryAttempt", String.valueOf(retryAttempt));
                    PMPThreadLocal.setCustomVariablesElement("RetryEnabled", "true");
                    PMPThreadLocal.setCustomVariablesElement("scheduleEndTime", String.valueOf(executionEndTime));
                    log.log(Level.INFO, "getCustomVariables - LoginUserName : {0},Task Id : {1},Instance Id: {2},RetryAttempt : {3},RetryEnabled : {4} , Trigger Status : {5}", new String[]{PMPThreadLocal.getCustomVariablesElement("LoggedInUserName"), PMPThreadLocal.getCustomVariablesElement("taskId"), PMPThreadLocal.getCustomVariablesElement("InstanceId"), PMPThreadLocal.getCustomVariablesElement("RetryAttempt"), PMPThreadLocal.getCustomVariablesElement("RetryEnabled"), String.valueOf(triggerStatus)});
                    //This block executes only once during first retry
                    if(retryAttempt == 0){
                        // Runs only when the stored retried count is 0.
                        PasswordRotationUtil.addAllAccountEntriesAndUpdateRetryStatus(instanceId,groupId,createdTaskId);//adding all account ids of this instance id
                        // The same instance id and schedule id are passed in two positions each,
                        // and the new audit id twice, with a retried count of 0.
                        PasswordRotationUtil.storePeriodicPasswordResetRetryDetails(instanceId,  PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId), instanceId,  PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId), (long) retryAttempt, false, true,createdTaskId,createdTaskId);
                        PasswordRotationUtil.updateScheduleTriggeredStatus(instanceId,parentTaskAuditId);
                    }
                    // The cache entry names this same instance and its schedule as the parent and
                    // holds both audit ids, the retry interval and the schedule end time taken
                    // from taskDetails.
                    RetryCacheData cacheData = new RetryCacheData();
                    cacheData.setInstanceId(instanceId);
                    cacheData.setRetryattempt(retryAttempt);
                    cacheData.setRetryEnabled(true);
                    cacheData.setScheduleEndTime(executionEndTime);
                    cacheData.setUserName(PMPThreadLocal.getCustomVariablesElement("LoggedInUserName"));
                    cacheData.setParentInstanceId(instanceId);
                    cacheData.setParentScheduleId(PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId));
                    cacheData.setRetryInterval(retryInterval);
                    cacheData.setParentTaskAuditId(parentTaskAuditId);
                    cacheData.setTaskAuditId(createdTaskId);
                    ScheduleUtiles.storeRetryDetails(cacheData);
                }
                // Uses triggeredInstanceId, which is 0 on a plain run, unlike the call inside the
                // retry block that uses the resolved instance id.
                PasswordRotationUtil.updateScheduleTriggeredStatus(triggeredInstanceId,parentTaskAuditId);
                // First callback. It closes the audit whose id the result object carries, not
                // createdTaskId, and looks the schedule name up again from the result's instance
                // id. Errors are logged and not rethrown.
                Consumer<PasswordRotationDetails> data = (PasswordRotationDetails dteals) -> {
                    try {
                        Long taskAuditId = dteals.getRelatedTaskAuditId();
                        String finalScheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(dteals.getInstanceId());
                        String finalTaskName = AuditUtils.getTaskAuditName(finalScheduleName);
                        String status = dteals.getTaskCompletedMessage();
                        log.log(Level.FINEST, "Inside fallback audit - taskAuditId : {0}, finalScheduleName : {1}, instanceId: {2}, status: {3}, finalTaskName: {4}", new Object[]{taskAuditId, finalScheduleName, dteals.getInstanceId(), status, finalTaskName});
                        AuditUtils.taskAudit_Finish(taskAuditId, status, finalScheduleName, AuditConstants.passwordResetSchedule, finalTaskName);
                    } catch (Exception exception) {
                        log.log(Level.SEVERE, "Exception while recording task audit finish " + exception.getMessage(), exception);
                    }
                };
                
                // changePasswordForGroup reads SCHEDULEID, CreatedTaskAuditId and ACTUALTIME from
                // this object and passes it unchanged to the reset utilities.
                JSONObject resetDetails= new JSONObject();
                resetDetails.put("isFromRetrySchedule", isRetrySchedule);
                resetDetails.put("triggeredInstanceId", triggeredInstanceId);
                resetDetails.put("INSTANCEID", instanceId);
                resetDetails.put("SCHEDULEID", PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId));
                resetDetails.put("CreatedTaskAuditId", createdTaskId);
                // A retry keeps the original parent audit id; every other run is its own parent.
                // Example: retry of parent audit 900 passes 900, a plain run with new audit 950
                // passes 950.
                resetDetails.put("parentTaskAuditId", isRetrySchedule ? parentTaskAuditId : createdTaskId);
                resetDetails.put("ACTUALTIME", taskDetails.optString("ACTUALTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                changePasswordForGroup(groupId, instanceId, resetDetails, data);
            } else {
                log.log(Level.SEVERE, "PasswordRotation Task for NULL Instance Id");
            }
            // Also returned for a null instance id, which is only logged.
            return true;

        } catch (Exception ex) {
            // Marks the audit as failed only if it was opened. The nested try keeps an audit
            // failure from escaping, so every exception path returns false.
            log.log(Level.SEVERE,ex.getMessage(),ex);
            try {
                String status = I18NUtil.getMsg("mc.Failure");
                if (createdTaskId > 0) {
                    AuditUtils.taskAudit_Finish(createdTaskId, status, schName, AuditConstants.passwordResetSchedule, taskName);
                }
                return false;
            } catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }
        } finally {
            // Runs on success and failure alike, so no organisation filter or custom variable
            // stays on a pooled thread for the next task.
            if (MSPUtil.isMSPEnabled) {
                PMPThreadLocal.clearClientThreadSettings();
            }
            PMPThreadLocal.clearCustomVariablesFromThread();
            // auditId comes from the retry details and is 0 for a plain run.
            PasswordRotationUtil.resetScheduleAlreadyTriggered(triggeredInstanceId, auditId);
            // An id found in neither set makes the remove a no-op.
            if(instanceIdListDynamicGrp.contains(triggeredInstanceId)) {
                instanceIdListDynamicGrp.remove(triggeredInstanceId);
            }else {
                instanceIdListStaticGrp.remove(triggeredInstanceId);
            }
               
        }
    }

    @Override
    public String getTaskOperationType() {
        return AuditConstants.passwordResetSchedule;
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
        return false;
    }

    /**
     * Counts the failure rows of the instance, then deletes them with the same criteria. count
     * starts at -1, so a failed count query still leads to a delete attempt. Query and delete
     * errors are only logged.
     */
    private void clearOldRetryEntries(Long instanceId) {

        Criteria crit = new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0);
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation_Failure"));
        query.setCriteria(crit);
        long count = -1;
        try {
            count = PersistenceUtil.getRowCount(query);
        } catch (SQLException | QueryConstructionException e) {
            log.log(Level.INFO,e.getMessage(),e);
        }
        if (count != 0) {
            DeleteQuery delete = new DeleteQueryImpl("Ptrx_ResGrpPasswordRotation_Failure");
            delete.setCriteria(crit);
            try {
                PersistenceHandler.persistence.delete(delete);
            } catch (DataAccessException e) {
                log.log(Level.INFO,e.getMessage(),e);
            }
        }
    }

    /**
     * Prefers totalAccountIdCount when positive, otherwise the size of the total passwords list.
     * Example: 10 accounts, 6 passed, 1 failed gives yet-to-reset 3, and the message takes 10, 6,
     * 1 and 3 in that order.
     */
    public static String getResetTaskCurrentStatus(PasswordRotationDetails pwdDetails) {
        int totalIds = pwdDetails.totalAccountIdCount > 0 ? pwdDetails.totalAccountIdCount : pwdDetails.getTotalNumberOfPasswords().size();
        int yetToReset = totalIds - pwdDetails.getTotalPassedAccounts().size() - pwdDetails.getTotalFailedAccounts().size();
         String message = I18NUtil.getMsg("jsp.password_rotation.reset_current_status", new String[]{String.valueOf(totalIds), String.valueOf(pwdDetails.getTotalPassedAccounts().size()), String.valueOf(pwdDetails.getTotalFailedAccounts().size()), String.valueOf(yetToReset)});
        return message;
    }

    @Override
    public void stopTask() {
        log.info("StopTask Called");
    }

    /**
     * A stop counts as requested when the schedule is no longer enabled. A lookup error returns
     * false, so the task carries on.
     */
    private boolean isStopTaskRequested(Long instanceId) {
        try {
            return !(com.adventnet.passtrix.client.util.ScheduleUtil.isScheduleEnable(instanceId));
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception in isStopTaskRequested : {0}", exp.getMessage());
            return false;
        }
    }

    /**
     * resetDetails must hold SCHEDULEID and CreatedTaskAuditId, as getLong throws for either key
     * when absent. The return value is whatever the chosen reset utility returns.
     */
    private boolean changePasswordForGroup(Long groupId, Long instanceId, JSONObject resetDetails, Consumer<PasswordRotationDetails> taskpostprocess) throws Exception {

        if (groupId == null) {
            throw new NullPointerException("GroupID is null in the table : Ptrx_ResGrpPasswordRotation");
        }
        Long scheduleID= resetDetails.getLong("SCHEDULEID");
        Long createdTaskAuditId= resetDetails.getLong("CreatedTaskAuditId");
        DataObject scheduleDO = com.adventnet.taskengine.util.PersistenceUtil.getSchedule(scheduleID, true);
        // Computed once, before the reset, from ACTUALTIME (or now). Both notifier callbacks
        // capture this value and the audit id to stamp on the result.
        Long nextExecTime = ScheduleUtil.calculateNextScheduleTime(scheduleDO, ScheduleUtiles.getTimeStampAsLong(resetDetails.optString("ACTUALTIME",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))), true);
        boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(groupId);
        PasswordRotationDetails pwdDetails = null;
        String groupName = PMPUtils.getGroupName(groupId);
        String groupNameAsResourceName = I18NUtil.getMsg("java.EditResourceGroup.sysName_Group_Name", new String[]{groupName});
        String reason = I18NUtil.getMsg("java.group.password_reset_triggered_for_group", new String[]{groupName});
        // Records that a reset was triggered for the group, logged as System from localhost,
        // before either reset path starts.
        PersistenceHandler.resourceAudit(groupNameAsResourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.groupPasswordResetTriggered, reason);
        // Criteria groups and static groups use different reset utilities. Both get a two-element
        // list: the audit finisher first, then the notifier.
        if (isCriteriaGroup) {
            ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumer = new ArrayList();
            fallbackConsumer.add(taskpostprocess);
            fallbackConsumer.add((PasswordRotationDetails passwordRotationDetails) -> {
                try {
                    if (passwordRotationDetails != null) {
                        passwordRotationDetails.setNextScheduleExecTime(nextExecTime);
                        passwordRotationDetails.setTaskId(createdTaskAuditId);
                        // If any account in the result belongs to a one-way agent, accounts are
                        // queued through PasswordChangeNotify and mail goes out only when system
                        // property agent.passrotnotify.ignore is "true", in any case; otherwise
                        // mail is sent at once.
                        ArrayList oneWayAgentAccIds = PMPNotificationUtils.getIsOneWayAgentRGrpAccId(passwordRotationDetails.totalPasswords);
                        if (!oneWayAgentAccIds.isEmpty()) {
                            PasswordChangeNotify.addRotationNotifyAccounts(passwordRotationDetails, groupId, isCriteriaGroup, instanceId);
                            if("true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("agent.passrotnotify.ignore"))) {
                                PasswordRotationUtil.sendMailNotification(passwordRotationDetails, passwordRotationDetails.getGroupId(), true);
                            }
                        } else {
                            PasswordRotationUtil.sendMailNotification(passwordRotationDetails, passwordRotationDetails.getGroupId(), true);
                        }
                    }
                } catch (Exception exception) {
                    log.log(Level.SEVERE, "Error occured in fallbackConsumer 2 excecution : " + exception.getMessage(), exception);
                }
            });
            return PasswordRotationUtil.resetPasswordForCriteriaGroup(groupId, instanceId, fallbackConsumer,resetDetails);
        }

        ArrayList<Consumer<PasswordRotationDetails>> fallbackConsumer = new ArrayList();
        fallbackConsumer.add(taskpostprocess);
        // Same notifier as the criteria path, with isCriteriaGroup false here. Errors log only the
        // message at SEVERE and the stack trace at FINEST.
        fallbackConsumer.add((PasswordRotationDetails pwd_details) -> {
            try {
                if(pwd_details != null) {
                    pwd_details.setNextScheduleExecTime(nextExecTime);
                    pwd_details.setTaskId(createdTaskAuditId);
                    ArrayList oneWayAgentAccIds = PMPNotificationUtils.getIsOneWayAgentRGrpAccId(pwd_details.totalPasswords);
                    if (!oneWayAgentAccIds.isEmpty()) {
                        PasswordChangeNotify.addRotationNotifyAccounts(pwd_details, groupId, isCriteriaGroup, instanceId);
                        if("true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("agent.passrotnotify.ignore"))) {
                            PasswordRotationUtil.sendMailNotification(pwd_details, pwd_details.getGroupId(), true);
                        }
                    } else {
                        PasswordRotationUtil.sendMailNotification(pwd_details, pwd_details.getGroupId(), true);
                    }
                }
            }catch (Exception exception) {
                log.log(Level.SEVERE, exception.getMessage());
                log.log(Level.FINEST, exception.getMessage(), exception);
            }
        });
        return PasswordRotationUtil.resetPasswordForGroup(groupId, instanceId, fallbackConsumer, resetDetails);
    }
}
