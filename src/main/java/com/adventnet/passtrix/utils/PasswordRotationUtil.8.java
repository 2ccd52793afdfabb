package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Helpers that read, store, update and delete the retry bookkeeping used when
 * password rotation and password reset tasks are retried.
 */
public class PasswordRotationUtil {

    private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());

    public static Long getTaskIdForResetTask() throws Exception {
        Criteria criteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), "PasswordRotationWorkFlow", 0);
        DataObject dataObject = PersistenceHandler.getObjects("TaskEngine_Task", criteria);

        if (dataObject.containsTable("TaskEngine_Task")) {
            Row taskRow = dataObject.getFirstRow("TaskEngine_Task");
            if (taskRow != null) {
                return taskRow.getLong("TASK_ID");
            }
        }
        // 0 is returned when no task has this name.
        return 0L;
    }

    public static boolean isRetryAccountEntriesPresent(Long instanceId) {
        Criteria crit = new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0);
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation_Failure"));
        query.setCriteria(crit);
        long count = -1;
        try {
            count = PersistenceUtil.getRowCount(query);
        } catch (Exception exp) {
            log.log(Level.INFO, exp.getMessage(), exp);
        }
        // A failed count leaves -1, so a query error reads as no retry entries.
        return (count > 0) ? true : false;
    }

    public static void storePeriodicPasswordResetRetryDetails(Long instanceId, Long scheduleId, Long parentInstanceId, Long parentScheduleId, Long retriedCount, boolean isRetrySchedule, boolean scheduleAlreadyTriggered,
            Long createdTaskId, Long parentAuditId) throws Exception {
        // Nothing is stored when any of the four ids is null. The retry count and the audit ids
        // may still be null.
        if (instanceId == null || scheduleId == null || parentInstanceId == null || parentScheduleId == null) {
            return;
        }
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), createdTaskId, 0);
        Criteria yetToTriggerCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TRIGGER_STATUS"), Integer.valueOf(0), 0);
        // Only a pending row (TRIGGER_STATUS 0) of this instance with the matching parent audit id
        // is reused. Rows already triggered are left alone, and a new pending row is added beside
        // them.
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", instanceIdCrit.and(taskAuditIdCrit).and(yetToTriggerCrit));
        // Whichever branch runs, the stored row ends up pending with TRIGGER_STATUS 0.
        if (dataObject != null && !dataObject.containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = new Row("Ptrx_PasswordResetRetryDetails");
            row.set("INSTANCE_ID", instanceId);
            row.set("SCHEDULE_ID", scheduleId);
            row.set("PARENT_INSTANCE_ID", parentInstanceId);
            row.set("PARENT_SCHEDULE_ID", parentScheduleId);
            row.set("RETRIED_COUNT", retriedCount);
            row.set("IS_RETRY_SCHEDULE", isRetrySchedule);
            row.set("IS_SCHEDULE_ALREADY_TRIGGERED", scheduleAlreadyTriggered);
            row.set("TASKAUDITID", createdTaskId);
            row.set("PARENT_TASKAUDITID", parentAuditId);
            row.set("TRIGGER_STATUS", Integer.valueOf(0));
            dataObject.addRow(row);
        } else {
            // INSTANCE_ID is not set again because the lookup already matched it.
            Row row = dataObject.getRow("Ptrx_PasswordResetRetryDetails");
            row.set("SCHEDULE_ID", scheduleId);
            row.set("PARENT_INSTANCE_ID", parentInstanceId);
            row.set("PARENT_SCHEDULE_ID", parentScheduleId);
            row.set("RETRIED_COUNT", retriedCount);
            row.set("IS_RETRY_SCHEDULE", isRetrySchedule);
            row.set("IS_SCHEDULE_ALREADY_TRIGGERED", scheduleAlreadyTriggered);
            row.set("TASKAUDITID", createdTaskId);
            row.set("PARENT_TASKAUDITID", parentAuditId);
            row.set("TRIGGER_STATUS", Integer.valueOf(0));
            dataObject.updateRow(row);
        }
        // One update call persists either the added or the modified row.
        PersistenceHandler.update(dataObject);
    }

    /**
     * A pending row wins over a triggered one. The fallback only returns a row that is triggered,
     * flagged as already triggered and marked as a retry schedule. When several rows match, only
     * the first is read. When none match, the result is an empty object, so callers must check for
     * keys.
     */
    public static JSONObject getPeriodicPasswordResetRetryDetails(Long instanceId) throws Exception {
        JSONObject retryDetails = new JSONObject();
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);

        //First check if the instance is yet to be triggered
        Criteria yetToTriggerCrit = instanceIdCrit.and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TRIGGER_STATUS"), Integer.valueOf(0),
                0));
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", yetToTriggerCrit);
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            retryDetails.put("instanceId", (Object) row.get("INSTANCE_ID"));
            retryDetails.put("scheduleId", (Object) row.get("SCHEDULE_ID"));
            retryDetails.put("parentInstanceId", (Object) row.get("PARENT_INSTANCE_ID"));
            retryDetails.put("parentScheduleId", (Object) row.get("PARENT_SCHEDULE_ID"));
            retryDetails.put("retriedCount", (Object) row.get("RETRIED_COUNT"));
            retryDetails.put("isRetrySchedule", (Object) row.get("IS_RETRY_SCHEDULE"));
            retryDetails.put("isScheduleAlreadyTriggered", (Object) row.get("IS_SCHEDULE_ALREADY_TRIGGERED"));
            retryDetails.put("taskAuditId", (Object) row.get("TASKAUDITID"));
            retryDetails.put("parentTaskAuditId", (Object) row.get("PARENT_TASKAUDITID"));
            retryDetails.put("triggerStatus", (Object) row.get("TRIGGER_STATUS"));
            return retryDetails;
        }

        //Otherwise look for a retry schedule that has already been triggered
        Criteria triggeredStatusCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TRIGGER_STATUS"), Integer.valueOf(1), 0);
        Criteria scheduleAlreadyTriggeredCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "IS_SCHEDULE_ALREADY_TRIGGERED"), true, 0);
        Criteria isRetryCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "IS_RETRY_SCHEDULE"), true, 0);
        dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", instanceIdCrit.and(scheduleAlreadyTriggeredCrit).and(triggeredStatusCrit).and(isRetryCrit));
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            retryDetails.put("instanceId", (Object) row.get("INSTANCE_ID"));
            retryDetails.put("scheduleId", (Object) row.get("SCHEDULE_ID"));
            retryDetails.put("parentInstanceId", (Object) row.get("PARENT_INSTANCE_ID"));
            retryDetails.put("parentScheduleId", (Object) row.get("PARENT_SCHEDULE_ID"));
            retryDetails.put("retriedCount", (Object) row.get("RETRIED_COUNT"));
            retryDetails.put("isRetrySchedule", (Object) row.get("IS_RETRY_SCHEDULE"));
            retryDetails.put("isScheduleAlreadyTriggered", (Object) row.get("IS_SCHEDULE_ALREADY_TRIGGERED"));
            retryDetails.put("taskAuditId", (Object) row.get("TASKAUDITID"));
            retryDetails.put("parentTaskAuditId", (Object) row.get("PARENT_TASKAUDITID"));
            retryDetails.put("triggerStatus", (Object) row.get("TRIGGER_STATUS"));
            return retryDetails;
        }

        return retryDetails;
    }

    public static boolean isScheduleAlreadyTriggered(Long instanceId, Long parentTaskAuditId) throws Exception {
        boolean isSchTriggered = false;
        Criteria instanceIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), parentTaskAuditId, 0);
        // A null or 0 parent audit id widens the lookup to any row of the instance, and the flag
        // of whichever row comes first is returned.
        instanceIdCrit = (parentTaskAuditId != null && parentTaskAuditId != 0) ? instanceIdCrit.and(taskAuditIdCrit) : instanceIdCrit;
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", instanceIdCrit);
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            isSchTriggered = (Boolean) row.get("IS_SCHEDULE_ALREADY_TRIGGERED");
            return isSchTriggered;
        }
        // No row means the schedule is reported as not triggered.
        return isSchTriggered;
    }

    /**
     * Reads the scheduler's own retry counter for this schedule and audit id. It is 0 when no row
     * exists.
     */
    public static int getPtrxScheduledTaskRetriedCount(Long scheduleId, Long parentAuditId) throws Exception {
        int retriedCount = 0;
        Criteria scheduleIdCrit = new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "SCHEDULE_ID"), scheduleId, 0)
                .and(new Criteria(new Column("PTRX_SCHEDULEDTASKRETRY", "TASKAUDITID"), parentAuditId, 0));
        DataObject dataObject = PersistenceHandler.getObjects("PTRX_SCHEDULEDTASKRETRY", scheduleIdCrit);
        if (dataObject != null && (dataObject).containsTable("PTRX_SCHEDULEDTASKRETRY")) {
            Row row = (dataObject).getFirstRow("PTRX_SCHEDULEDTASKRETRY");
            retriedCount = (Integer) row.get("RETRIED_COUNT");
        }
        return retriedCount;
    }

    /**
     * Reads the counter kept in the retry details table for this schedule and audit id. It is 0
     * when no row exists.
     */
    public static int getCustomRetriedCount(Long scheduleId, Long parentAuditId) throws Exception {
        int retriedCount = 0;
        Criteria scheduleIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "SCHEDULE_ID"), scheduleId, 0)
                .and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "TASKAUDITID"), parentAuditId, 0));
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", scheduleIdCrit);
        if (dataObject != null && (dataObject).containsTable("Ptrx_PasswordResetRetryDetails")) {
            Row row = (dataObject).getFirstRow("Ptrx_PasswordResetRetryDetails");
            retriedCount = (Integer) row.get("RETRIED_COUNT");
        }
        return retriedCount;
    }

    public static void updateRetryStatus(Long instanceId, Long parentTaskAuditId) throws DataAccessException {

        Criteria criteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"), parentTaskAuditId,
                0));

        UpdateQuery update = new UpdateQueryImpl("Ptrx_ResGrpPasswordRotation_Failure");
        update.setCriteria(criteria);
        update.setUpdateColumn("RETRY_STATUS", 0L);
        // Exceptions propagate to the caller, unlike in the decrement helpers below, which only
        // log them.
        PersistenceHandler.persistence.update(update);

    }

    public static void reduceRetryAttemptCount(Long instanceId, Long parentTaskAuditId) {
        Criteria criteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "INSTANCEID"), instanceId, 0).and(new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "TASKAUDITID"),
                parentTaskAuditId,
                0));
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpPasswordRotation_Failure"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "*"));

        // Only rows whose attempt counter is not already zero are decremented
        Criteria zeroCriteria = new Criteria(new Column("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_AGAIN_AT_ATTEMPT"), 0L, 1);
        Criteria updateCriteria = criteria.and(zeroCriteria);

        // The decrement runs as one UPDATE expression in the database, so no value is read into
        // Java and written back.
        Column updatedRetry = Column.createOperation(Operation.operationType.SUBTRACT, Column.getColumn("Ptrx_ResGrpPasswordRotation_Failure", "RETRY_AGAIN_AT_ATTEMPT"), 1);
        updatedRetry.setType(-5);
        UpdateQuery update = new UpdateQueryImpl("Ptrx_ResGrpPasswordRotation_Failure");
        update.setCriteria(updateCriteria);
        update.setUpdateColumn("RETRY_AGAIN_AT_ATTEMPT", updatedRetry);
        try {
            PersistenceHandler.persistence.update(update);

        } catch (Exception exp) {
            // Failures are logged and not thrown, so callers carry on whether or not the counter
            // changed.
            log.log(Level.SEVERE, "Exception occurred while updating retryAttemptCount : {0} , {1}", new Object[]{exp.getMessage(), exp});
        }
    }

    public static void updateRetryAttemptCountInRetryDetails(Long instanceId, Operation.operationType operationType1, Long parentTaskAuditId) {
        Criteria criteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0);

        if (parentTaskAuditId != null && parentTaskAuditId != 0) {
            Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), parentTaskAuditId, 0);
            criteria = criteria.and(taskAuditIdCrit);
        }

        // Only SUBTRACT is guarded against going below zero. Any other operation type is applied
        // straight away.
        if (operationType1 == Operation.operationType.SUBTRACT) {
            try {
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordResetRetryDetails", criteria);
                if (dataObj != null && (dataObj).containsTable("Ptrx_PasswordResetRetryDetails")) {
                    // The guard reads only the first matching row, while the update below changes
                    // every row the criteria match. A null count fails the unboxing, lands in the
                    // catch and skips the update.
                    Row row = (dataObj).getFirstRow("Ptrx_PasswordResetRetryDetails");
                    int retriedCount = (Integer) row.get("RETRIED_COUNT");
                    if (retriedCount == 0) {
                        log.log(Level.INFO, "Skipping update: RETRIED_COUNT is already 0 for instanceId: {0}", instanceId);
                        return;
                    }
                }
            } catch (Exception exp) {
                log.log(Level.SEVERE, "Exception occurred while checking RETRIED_COUNT for instanceId: {0} , {1}", new Object[]{instanceId, exp.getMessage()});
                // A failed read leaves the count untouched rather than risking a decrement.
                return;
            }

        }

        Column updatedRetry = Column.createOperation(operationType1, Column.getColumn("Ptrx_PasswordResetRetryDetails", "RETRIED_COUNT"), 1);
        updatedRetry.setType(-5);
        UpdateQuery update = new UpdateQueryImpl("Ptrx_PasswordResetRetryDetails");
        update.setCriteria(criteria);
        update.setUpdateColumn("RETRIED_COUNT", updatedRetry);
        try {
            PersistenceHandler.persistence.update(update);
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception occurred while updateRetryAttemptCountInRetryDetails : {0} , {1}", new Object[]{exp.getMessage(), exp});
        }
    }

    public static void deletePreviousStoredRetryDetails(Long instanceId, Long parentAuditId) throws DataAccessException {
        Criteria taskAuditIdCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_TASKAUDITID"), parentAuditId, 0);
        Criteria parentInstanceIdDeleteCriteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_INSTANCE_ID"), instanceId, 0);
        // Remove rows that have the given instance as their parent
        PersistenceHandler.persistence.delete(parentInstanceIdDeleteCriteria.and(taskAuditIdCrit));

        // Joined with the parent audit condition below, this removes only rows whose TASKAUDITID
        // and PARENT_TASKAUDITID both equal parentAuditId.
        Criteria instanceIdDeleteCriteria = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), instanceId, 0).and(new Criteria(new Column("Ptrx_PasswordResetRetryDetails",
                "TASKAUDITID"), parentAuditId, 0));
        // Remove rows stored for the given instance itself
        PersistenceHandler.persistence.delete(instanceIdDeleteCriteria.and(taskAuditIdCrit));
    }

    /**
     * Removes both the child rows of this instance and its own rows, whatever their trigger status
     * or audit id.
     */
    public static void deleteAllRetryDetailsForParentInstance(Long parentInstanceId) throws DataAccessException {
        Criteria parentCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "PARENT_INSTANCE_ID"), parentInstanceId, 0);
        PersistenceHandler.persistence.delete(parentCrit);

        Criteria instanceCrit = new Criteria(new Column("Ptrx_PasswordResetRetryDetails", "INSTANCE_ID"), parentInstanceId, 0);
        PersistenceHandler.persistence.delete(instanceCrit);

        log.log(Level.INFO, "Deleted all retry details (including TRIGGERED) for parentInstanceId: {0}", parentInstanceId);
    }

    public static boolean isMaxRetriedCountReached(Long parentScheduleId, Long parentAuditId) throws Exception {
        boolean status = false;
        int customRetriedCount = getCustomRetriedCount(parentScheduleId, parentAuditId);
        int scheduledTaskRetriedCount = getPtrxScheduledTaskRetriedCount(parentScheduleId, parentAuditId);
        int maxRetryCount = getMaxRetryCountForSchedule(parentScheduleId);
        // True only when a retry limit exists and both counters equal it exactly. With a limit of
        // 3, counts of 3 and 3 give true, while 3 and 2, or a count of 4, give false. A limit of 0
        // never counts as reached, and 0 is also what comes back when the schedule has no retry
        // row.
        status = maxRetryCount != 0 && customRetriedCount == maxRetryCount && scheduledTaskRetriedCount == maxRetryCount;
        log.finest("isMaxRetriedCountReached status: " + status + " customRetriedCount: " + customRetriedCount + " scheduledTaskRetriedCount: " + scheduledTaskRetriedCount + " maxRetryCount: " + maxRetryCount + " for parentScheduleId : " + parentScheduleId);
        return status;
    }

    /**
     * Returns the retry limit of the schedule, taken from the first matching row. It is 0 when the
     * schedule has no retry setting.
     */
    private static int getMaxRetryCountForSchedule(Long scheduleId) throws Exception {
        int retriedCount = 0;
        Criteria scheduleIdCrit = new Criteria(new Column("ScheduledTask_Retry", "SCHEDULE_ID"), scheduleId, 0);
        DataObject dataObject = PersistenceHandler.getObjects("ScheduledTask_Retry", scheduleIdCrit);
        if (dataObject != null && (dataObject).containsTable("ScheduledTask_Retry")) {
            Row row = (dataObject).getFirstRow("ScheduledTask_Retry");
            retriedCount = (Integer) row.get("RETRY_COUNT");
        }
        return retriedCount;
    }
}
