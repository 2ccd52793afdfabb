package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.resourcegroup.ResourceGroupUtil;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Retry bookkeeping for password rotation runs. It covers ScheduledTask_Retry,
 * PTRX_SCHEDULEDTASKRETRY, Ptrx_PasswordResetRetryDetails and Ptrx_ResGrpPasswordRotation_Failure.
 */
public class PasswordRotationUtil {

    private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());


    /**
     * Steps RETRIED_COUNT in ScheduledTask_Retry by one, or resets it to 0, for one schedule. If
     * no row matches, nothing is written. Errors from the step update are only logged, while
     * errors from the reset propagate to the caller.
     */
    public static void updateScheduledTaskRetryCount(Long parentScheduleId, Boolean isResetRetriedCount, Operation.operationType operationType1) throws Exception {
        Criteria criteria = new Criteria(new Column("ScheduledTask_Retry", "SCHEDULE_ID"), parentScheduleId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("ScheduledTask_Retry", criteria);
        UpdateQueryImpl query = new UpdateQueryImpl("ScheduledTask_Retry");
        query.setCriteria(criteria);
        if (dataObj.containsTable("ScheduledTask_Retry")) {
            if (!isResetRetriedCount) {
                Row row = dataObj.getRow("ScheduledTask_Retry");
                int retriedCount = (int) row.getInt("RETRIED_COUNT");

                // Guard against going below zero: a SUBTRACT on a count of 0 returns without
                // updating. ADD is never skipped, and no upper bound is checked here.
                if (retriedCount == 0 && operationType1 == Operation.operationType.SUBTRACT) {
                    log.log(Level.INFO, "Skipping update: RETRIED_COUNT is already 0 for parentScheduleId: {0}", parentScheduleId);
                    return;
                }

                // The decrement or increment is built as a column expression, so the database
                // applies RETRIED_COUNT plus or minus 1 in one statement rather than writing back
                // the value read above. For example, a stored 3 with ADD becomes 4 even if another
                // writer changed it after the read.
                Column updatedRetry = Column.createOperation(operationType1, Column.getColumn("ScheduledTask_Retry", "RETRIED_COUNT"), 1);
                updatedRetry.setType(Types.BIGINT);
                query.setCriteria(criteria);
                query.setUpdateColumn("RETRIED_COUNT", updatedRetry);
                try {
                    PersistenceHandler.persistence.update(query);
                } catch (Exception exp) {
                    log.log(Level.SEVERE, "Exception occurred while updateScheduledTaskRetryCount : {0} , {1}", new Object[]{exp.getMessage(), exp});
                }

            } else {
                query.setUpdateColumn("RETRIED_COUNT", 0);
                PersistenceHandler.persistence.update(query);
            }
        }
    }
    
    /**
     * The old failure rows for this instance and audit are deleted before inserting, so a rerun
     * does not leave duplicates. Every account in the group then starts with
     * RETRY_AGAIN_AT_ATTEMPT 0 and RETRY_STATUS 0. A null or empty group leaves the delete as the
     * only effect.
     */
    public static void addAllAccountEntriesAndUpdateRetryStatus(Long instanceId,Long groupId,Long taskAuditId) throws Exception{
        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_ResGrpPasswordRotation_Failure"); 
        Criteria deleteCriteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId,0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), taskAuditId,0));
        deleteQuery.setCriteria(deleteCriteria);
        PersistenceHandler.persistence.delete(deleteQuery);
        ArrayList<Long> accList = (ArrayList) ResourceGroupUtil.getResourceGroupAccountIds(groupId);
        if(accList != null && !accList.isEmpty()){
           DataObject dataObject=PersistenceHandler.getNewDO();
           for(Long accId:accList){
              Row row=new Row("Ptrx_ResGrpPasswordRotation_Failure");
              row.set("INSTANCEID", instanceId);
              row.set("ACCOUNTID", accId);
              row.set("RETRY_AGAIN_AT_ATTEMPT", 0L);
              row.set("RETRY_STATUS",0L);
              row.set("TASKAUDITID",taskAuditId);
              dataObject.addRow(row);
               
           }
          PersistenceHandler.update(dataObject);
        }
      
    }
    
    /**
     * A null or 0 taskAuditId drops the audit filter and deletes every retry-detail row of the
     * instance. A DataAccessException is logged at INFO, and any other exception propagates.
     */
    public static void resetScheduleAlreadyTriggered(Long instanceId, Long taskAuditId) throws Exception {
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), taskAuditId, 0);
        Criteria combinedCrit = (taskAuditId != null && taskAuditId != 0L)
                ? instanceIdCrit.and(taskAuditIdCrit)
                : instanceIdCrit;
        DeleteQuery delete = new DeleteQueryImpl("Ptrx_PasswordResetRetryDetails");
        delete.setCriteria(combinedCrit);
        try {
            PersistenceHandler.persistence.delete(delete);
        } catch (DataAccessException e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
    }
    
    

	/**
	 * Decides whether the retry schedule for this rotation run stays. If some accounts failed and
	 * the retry limit is not reached, the schedule is refreshed and its next run time is computed.
	 * Otherwise the newly created retry schedule and its retried schedules are removed. Every
	 * exception is logged at INFO and swallowed, so callers never see a failure.
	 */
	public static void isResetScheduleNeeded(PasswordRotationDetails pwdDetails,
			BatchFallbackRunner fallbackRunner) {

		try {
			Long scheduleId = PasstrixAPIFactory.getSchedulerAPI()
					.getScheduleIdByInstanceId(pwdDetails.getInstanceId());
			// Only a retry run (triggered by another instance) can have hit the retry limit
			boolean isMaxRetryReached = !pwdDetails.getTriggeredInstanceId()
					.equals(pwdDetails.getInstanceId())
					&& isMaxRetriedCountReached(scheduleId,
							pwdDetails.getParentTaskAuditId());

			boolean hasFailedAccounts = !pwdDetails.getTotalFailedAccounts()
					.isEmpty();

			if (hasFailedAccounts && !isMaxRetryReached) {

				pwdDetails.refreshRetryScheduleIfNeeded(pwdDetails,
						fallbackRunner);

				Long retryScheduleId = pwdDetails
						.getNewlyCreatedRetryScheduleId();
				if (retryScheduleId != null && retryScheduleId > 0) {

					DataObject scheduleDO = com.adventnet.taskengine.util.PersistenceUtil
							.getSchedule(retryScheduleId, true);

					JSONObject taskDetails = PasstrixAPIFactory
							.getSchedulerAPI().getPasswordResetTaskExecuteDetails(
									pwdDetails.getNewlyCreatedRetryInstanceId(),
									pwdDetails.getParentTaskAuditId());

					// The base time is the task's ACTUALTIME. When that key is absent, the current
					// time in the same yyyy-MM-dd HH:mm:ss form is used, so the next run is
					// computed from now.
					Long nextExecTime = com.adventnet.taskengine.util.ScheduleUtil
							.calculateNextScheduleTime(
									scheduleDO,
									ScheduleUtiles
											.getTimeStampAsLong(taskDetails.optString(
													"ACTUALTIME",
													new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss")
															.format(new Date()))),
									true);
					pwdDetails.setNextScheduleExecTime(nextExecTime);
				}
			} else {
				// Reached when there are no failed accounts or the retry limit is hit. Cleanup
				// runs only if this run created a retry schedule with a positive id.
				Long retryScheduleId = pwdDetails
						.getNewlyCreatedRetryScheduleId();
				if (retryScheduleId != null && retryScheduleId > 0) {

					PasstrixAPIFactory.getSchedulerAPI()
							.deleteSchedulebyScheduleID(retryScheduleId);
					String schName = PasstrixAPIFactory.getSchedulerAPI()
							.getScheduleNameByInstanceId(
									pwdDetails.getInstanceId());
					deleteRetriedSchedules(schName,
							pwdDetails.getParentTaskAuditId());
				}

			}
		} catch (Exception exception) {
			log.log(Level.INFO,
					"Exception occurred while checking if reset schedule is needed ",
					exception);
		}
	}
    
    /**
     * Reads the RESETSERVICE flag of an account. It returns false when the account row is absent,
     * or when any exception occurs. That includes a null flag, whose unboxing fails inside the
     * try.
     */
    private static boolean isResetServiceTaskConfigForAccount(Long accountId)
    {
        boolean isServiceConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isServiceConfig =(Boolean)accRow.get("RESETSERVICE");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting isResetServiceTaskConfigForAccount for a account : {0} ",new Object[]{exp.getMessage()});
        }
        return isServiceConfig;
    }
    
    
 /**
  * Same lookup and false fallback as above, for RESETSCHTASK.
  */
 private static boolean isResetScheduledTaskConfigForAccount(Long accountId)
    {
        boolean isScheduledTaskConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isScheduledTaskConfig =(Boolean)accRow.get("RESETSCHTASK");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting scheduledtask config for a account : {0} ",new Object[]{exp.getMessage()});
        }
        return isScheduledTaskConfig;
    }
    
   /**
    * Same lookup and false fallback, for RESETAPPPOOL.
    */
   private static boolean isResetAPPPoolConfigForAccount(Long accountId) 
   {
        boolean isAppPoolConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isAppPoolConfig =(Boolean)accRow.get("RESETAPPPOOL");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting app pool config for a account : {0}",new Object[]{exp.getMessage()});
        }
        return isAppPoolConfig;  
    }
   
   /**
    * Same lookup and false fallback, for RESETIISWEBCONF.
    */
   private static boolean isResetIISWebConfigForAccount(Long accountId) {
       
       boolean isIISWebConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isIISWebConfig =(Boolean)accRow.get("RESETIISWEBCONF");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting iis web config for a account : {0}",new Object[]{exp.getMessage()});
        }
        return isIISWebConfig;  
   }
   
   
    /**
     * Same lookup and false fallback, for RESETLOCALSERVICE.
     */
    private static boolean isLocalResetServiceTaskConfigForAccount(Long accountId)
    {
        boolean isServiceConfig =false;
        try{
             DataObject dobj = PersistenceHandler.getObjects("Ptrx_Account",
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
             
             if(dobj.containsTable("Ptrx_Account")){
                 
                 Row accRow = dobj.getRow("Ptrx_Account");
                 isServiceConfig =(Boolean)accRow.get("RESETLOCALSERVICE");
                 
                 
             }
        }
        catch(Exception exp){
            log.log(Level.INFO,"Exception occured while geting isLocalResetServiceTaskConfigForAccount for a account : {0} ",new Object[]{exp.getMessage()});
        }
        return isServiceConfig;
    }
    
    
    


    /**
     * Sets TRIGGER_STATUS back to 0 for one instance and audit pair. Unlike the triggered-status
     * update, both ids are always part of the filter.
     */
    public static void setTriggerStatusYetToTrigger(Long taskAuditId, Long instanceId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), taskAuditId, 0).and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0));
        UpdateQuery update = new UpdateQueryImpl("Ptrx_PasswordResetRetryDetails");
        update.setCriteria(criteria);
        update.setUpdateColumn("TRIGGER_STATUS", 0);
        PersistenceHandler.persistence.update(update);
    }
    
    
     /**
      * Same rules as updateScheduledTaskRetryCount, but on PTRX_SCHEDULEDTASKRETRY, where a row is
      * keyed by both schedule and task audit. Counts for one audit run therefore never touch
      * another run's count.
      */
     public static void updatePasstrixScheduleTaskRetryCount(Long parentScheduleId, boolean isResetRetriedCount, Operation.operationType operationType1, Long parentTaskAuditId) throws Exception {
        Criteria criteria = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), parentScheduleId, 0).and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), parentTaskAuditId, 0));
        DataObject dataObj = PersistenceHandler.getObjects("PTRX_SCHEDULEDTASKRETRY", criteria);
        UpdateQueryImpl query = new UpdateQueryImpl("PTRX_SCHEDULEDTASKRETRY");
        query.setCriteria(criteria);
        if (dataObj.containsTable("PTRX_SCHEDULEDTASKRETRY")) {
            if (!isResetRetriedCount) {
                Row row = dataObj.getRow("PTRX_SCHEDULEDTASKRETRY");
                int retriedCount = (int) row.getInt("RETRIED_COUNT");

                if (retriedCount == 0 && operationType1 == Operation.operationType.SUBTRACT) {
                    log.log(Level.INFO, "Skipping update: RETRIED_COUNT is already 0 for parentScheduleId: {0}", parentScheduleId);
                    return;
                }

                Column updatedRetry = Column.createOperation(operationType1, Column.getColumn("PTRX_SCHEDULEDTASKRETRY", "RETRIED_COUNT"), 1);
                updatedRetry.setType(Types.BIGINT);
                query.setCriteria(criteria);
                query.setUpdateColumn("RETRIED_COUNT", updatedRetry);
                try {
                    PersistenceHandler.persistence.update(query);
                } catch (Exception exp) {
                    log.log(Level.SEVERE, "Exception occurred while updateScheduledTaskRetryCount : {0} , {1}", new Object[]{exp.getMessage(), exp});
                }

            } else {
                query.setUpdateColumn("RETRIED_COUNT", 0);
                PersistenceHandler.persistence.update(query);
            }
        }
    }
     
     /**
      * Marks retry details as triggered with TRIGGER_STATUS 1, the value
      * setTriggerStatusYetToTrigger resets to 0. A null or 0 parentTaskAuditId widens the update
      * to all rows of the instance. Errors are logged, not thrown.
      */
     public static void updateScheduleTriggeredStatus(Long instanceId, Long parentTaskAuditId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
            if(parentTaskAuditId != null && parentTaskAuditId != 0L) {
                criteria = criteria.and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), parentTaskAuditId, 0));
            }
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", criteria);
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_PasswordResetRetryDetails");
            query.setCriteria(criteria);
            
            // The update is issued only when at least one matching row was read.
            if (dataObj.containsTable("Ptrx_PasswordResetRetryDetails")) {
                query.setUpdateColumn("TRIGGER_STATUS", 1);
                PersistenceHandler.persistence.update(query);
            }
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while updating schedule triggered status : {0} , {1}",
                    new Object[]{exp.getMessage(), exp});
        }
    }
     
     
    /**
     * Deletes only the row for this schedule and task audit pair. Errors are logged, not thrown.
     */
    public static void deletePtrxScheduleTaskRetryDetails(Long scheduleId, Long taskAuditId) {
        try {
            Criteria criteria = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), scheduleId, 0).and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), taskAuditId, 0));
            PersistenceHandler.persistence.delete(criteria);
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while deleting ptrx schedule task retry details : {0} , {1}", new Object[]{exp.getMessage(), exp});
        }
    }
    
    /**
     * Copies the retry settings of a schedule from ScheduledTask_Retry into
     * PTRX_SCHEDULEDTASKRETRY for one task audit. It updates the row if one exists for that
     * schedule and audit, and inserts one otherwise. All exceptions are logged and swallowed.
     */
    public static void copyRetryDetailsToPtrxScheduledTaskRetry(Long instanceId, Long scheduleId, Long taskAuditId) {
        try {
            Criteria scheduleCriteria = new Criteria(new Column("ScheduledTask_Retry", "SCHEDULE_ID"), scheduleId, 0);
            DataObject sourceDataObj = PersistenceHandler.getObjects("ScheduledTask_Retry", scheduleCriteria);
            
            // Without a source row there is nothing to copy, so the target table is left
            // untouched.
            if (sourceDataObj == null || !sourceDataObj.containsTable("ScheduledTask_Retry")) {
                log.log(Level.WARNING, "No retry data found in SCHEDULEDTASK_RETRY for scheduleId: {0}", scheduleId);
                return;
            }
            
            Row sourceRow = sourceDataObj.getRow("ScheduledTask_Retry");
            Long taskId = (Long) sourceRow.getLong("TASK_ID");
            int retryCount = sourceRow.getInt("RETRY_COUNT");
            Long retryTimePeriod = (Long) sourceRow.getLong("RETRY_TIME_PERIOD");
            String retryUnitOfTime = (String) sourceRow.getString("RETRY_UNIT_OF_TIME");
            int retryFactor = sourceRow.getInt("RETRY_FACTOR");
            int retriedCount = sourceRow.getInt("RETRIED_COUNT");
            
            Criteria ptrxCriteria = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), scheduleId, 0)
                .and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), taskAuditId, 0));
            
            DataObject ptrxDataObj = PersistenceHandler.getObjects("PTRX_SCHEDULEDTASKRETRY", ptrxCriteria);
            
            if (ptrxDataObj != null && ptrxDataObj.containsTable("PTRX_SCHEDULEDTASKRETRY")) {
                Row existingRow = ptrxDataObj.getRow("PTRX_SCHEDULEDTASKRETRY");
                existingRow.set("TASK_ID", taskId);
                existingRow.set("RETRY_COUNT", retryCount);
                existingRow.set("RETRY_TIME_PERIOD", retryTimePeriod);
                existingRow.set("RETRY_UNIT_OF_TIME", retryUnitOfTime);
                existingRow.set("RETRY_FACTOR", retryFactor);
                existingRow.set("RETRIED_COUNT", retriedCount);
                existingRow.set("TASKAUDITID", taskAuditId);
                ptrxDataObj.updateRow(existingRow);
                PersistenceHandler.persistence.update(ptrxDataObj);
                log.log(Level.FINEST, "Updated PTRX_SCHEDULEDTASKRETRY for scheduleId: {0}, taskAuditId: {1}", new Object[]{scheduleId, taskAuditId});
            } else {
                // INSTANCE_ID and SCHEDULE_ID are set only when inserting. An existing row keeps
                // the values it already had.
                Row ptrxRow = new Row("PTRX_SCHEDULEDTASKRETRY");
                ptrxRow.set("INSTANCE_ID", instanceId);
                ptrxRow.set("SCHEDULE_ID", scheduleId);
                ptrxRow.set("TASK_ID", taskId);
                ptrxRow.set("RETRY_COUNT", retryCount);
                ptrxRow.set("RETRY_TIME_PERIOD", retryTimePeriod);
                ptrxRow.set("RETRY_UNIT_OF_TIME", retryUnitOfTime);
                ptrxRow.set("RETRY_FACTOR", retryFactor);
                ptrxRow.set("RETRIED_COUNT", retriedCount);
                ptrxRow.set("TASKAUDITID", taskAuditId);
                ptrxDataObj.addRow(ptrxRow);
                PersistenceHandler.update(ptrxDataObj);
                log.log(Level.FINEST, "Inserted into PTRX_SCHEDULEDTASKRETRY for scheduleId: {0}, taskAuditId: {1}", new Object[]{scheduleId, taskAuditId});
            }
            
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception while copying retry details to PTRX_SCHEDULEDTASKRETRY for scheduleId: " + 
                    scheduleId + ", taskAuditId: " + taskAuditId + " - " + e.getMessage(), e);
        }
    }

}
