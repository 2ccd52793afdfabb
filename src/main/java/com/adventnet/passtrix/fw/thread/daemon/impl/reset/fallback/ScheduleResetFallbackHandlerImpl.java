/*
 * Saves and restores the progress of a batch password reset so that a fallback path can rebuild
 * it. One details row per task audit id holds the serialized runner state, the expected account
 * count and the flags, and one mapping row per account records that account's outcome.
 * insertJobDetails creates the details row first. The PAM insert methods and
 * updateResetCompletedAccountIdWithReason then add mapping rows that carry the details row ID and
 * the task audit id. updateJobObj later reads those mapping rows in pages, folds them back into
 * the runner and, once the expected count is reached, rewrites the job data and marks the job
 * completed.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.admin.AgPersistence;
import com.manageengine.appgateway.shared.utils.CommonUtils;
import com.zoho.mickey.ds.Records;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class ScheduleResetFallbackHandlerImpl extends ScheduleResetFallbackHandler {
    private static Logger logger = Logger.getLogger(ScheduleResetFallbackHandlerImpl.class.getName());
    private final Long instanceId;
    public ScheduleResetFallbackHandlerImpl(Long instanceId){
        this.instanceId = instanceId;
    }
    /**
     * Replaces the details row for taskAuditId with a fresh one. Any existing row is deleted
     * first, then a new row is written with the runner's JSON state as UTF-8 bytes, the expected
     * account count, the action type and ISCOMPLETED false. Failures are only logged, so the
     * caller cannot tell whether the row exists afterwards.
     */
    @Override
    public void insertJobDetails(Long instanceId, BatchFallbackRunner batchFallbackRunner, Long totalAccountIdCount, String actionType, Long taskAuditId) {
        try{


            // If getDob fails it returns null, the containsTable call below then throws, and the
            // catch logs the error without writing any row.
            DataObject dataObj = getDob("Ptrx_PeriodicPasswordReset_Details","TASKAUDITID" ,taskAuditId);

            if(dataObj.containsTable("Ptrx_PeriodicPasswordReset_Details"))
            {
                logger.log(Level.INFO,"Has fallback row while inserting jobDetails for  instanceId {0} ",instanceId);

                // Old rows for this task audit id are removed before the insert, so later reads
                // that take one row through getRow find the new state.
                Criteria criteria = new Criteria(Column.getColumn("Ptrx_PeriodicPasswordReset_Details","TASKAUDITID"),taskAuditId,0);
                AgPersistence.delete(criteria);
            }

            // A fresh DataObject holds only the new row.
            dataObj = AgPersistence.getNewDataObject();
            Row row = new Row("Ptrx_PeriodicPasswordReset_Details");
            row.set("INSTANCEID", instanceId);


            // The runner is stored as JSON text encoded in UTF-8; getJobDetails reads this column
            // back as a stream and rebuilds the runner from the JSON.
            row.set("JOB_DATA", batchFallbackRunner.toJSON().toString().getBytes(StandardCharsets.UTF_8));

            row.set("TOTAL_ACCID_COUNT", totalAccountIdCount);
            // Starts as incomplete; updatePwdJobDetails sets it to true once updateJobObj has read
            // the expected number of mapping rows.
            row.set("ISCOMPLETED", false);
            row.set("ACTIONTYPE", actionType);
            row.set("TASKAUDITID", taskAuditId);


            dataObj.addRow(row);

            AgPersistence.updateDataObject(dataObj);


        } catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while inserting schedule Job details ",exception);
        }

    }

    /**
     * Writes one mapping row per account from a scheduled rotation result, but only for the first
     * call on a given runner. The check and set on isFallbackDone under its own lock lets at most
     * one caller through, and every later call does nothing. Passed accounts get REASON SUCCESS;
     * failed accounts get their entry from the reason table, or N/A when there is none.
     */
    @Override
    public void insertPwdDetailsFromPam(PasswordRotationDetails passwordRotationDetails, BatchFallbackRunner fallbackRunner)  {
        boolean shouldProcess = false;
        synchronized (fallbackRunner.isFallbackDone) {
            if (!fallbackRunner.isFallbackDone.get()) {
                fallbackRunner.isFallbackDone.set(true);
                shouldProcess = true;
            }
        }

        if (shouldProcess) {
            try{
                DataObject localDataObject = AgPersistence.getNewDataObject();
                // ID links every mapping row to its details row. It is 0 when no details row
                // exists for the related task audit id and null when the lookup failed, and the
                // rows are written with that value as it is.
                Long tableId = this.getIdFromParentTable(passwordRotationDetails.getRelatedTaskAuditId());
                final ArrayList passedAccounts = passwordRotationDetails.getTotalPassedAccounts();
                final ArrayList totalFailedAccounts = passwordRotationDetails.getTotalFailedAccounts();
                final Hashtable reason = passwordRotationDetails.getReason();


                // A failure on a passed account is rethrown unchecked. It leaves the forEach and
                // reaches the outer catch, so updateDataObject is skipped and none of the rows are
                // saved.
                passedAccounts.stream().forEach(account -> {
                    try{
                    Row row = new Row("Ptrx_PeriodicPasswordReset_Mapping");
                    row.set("ID",tableId);
                    row.set("INSTANCEID", passwordRotationDetails.getInstanceId());
                    row.set("ACCOUNTID", account);
                    row.set("REASON", "SUCCESS");
                    row.set("TASKAUDITID",passwordRotationDetails.getRelatedTaskAuditId());
                    localDataObject.addRow(row);
                    } catch (DataAccessException exception){
                        logger.log(Level.FINEST,"failed processing passed Accounts data "+exception.getMessage());
                        throw new RuntimeException();
                    }
                });

                // Unlike the passed accounts, a failure here is only logged: that one account is
                // left out and the other rows are still saved.
                totalFailedAccounts.stream().forEach(account->{
                    try {
                        Row row = new Row("Ptrx_PeriodicPasswordReset_Mapping");
                        row.set("ID",tableId);
                        row.set("INSTANCEID",passwordRotationDetails.getInstanceId());
                        row.set("ACCOUNTID",account);
                        row.set("TASKAUDITID",passwordRotationDetails.getRelatedTaskAuditId());
                        // Accounts with no entry in the reason table are stored with REASON N/A
                        // rather than with an empty value.
                        if (reason.get(account)!=null)
                            row.set("REASON",reason.get(account));
                        else
                            row.set("REASON","N/A");

                        localDataObject.addRow(row);
                    } catch (DataAccessException exception){
                        logger.log(Level.FINEST,"failed processing failed accounts data "+exception.getMessage());
                    }
                });

                // All rows from both loops are saved in a single call, made only after both loops
                // have finished.
                AgPersistence.updateDataObject(localDataObject);

            }catch (Exception exception){
                logger.log(Level.INFO,"Exception occured while inserting schedule Job details apart from AppGateway ",exception);
            }
        }

    }

    /**
     * Bulk password change counterpart of insertPwdDetailsFromPam, with the same first-call guard
     * on isFallbackDone. It writes three groups of mapping rows: reset accounts with SUCCESS,
     * failed accounts with their failure message as REASON, and agent-triggered accounts with
     * TRIGGERED_VIA_AGENT. updateJobObj maps these reason values back into the bulk details.
     */
    @Override
    public void insertBpcDetailsFromPam(BulkPasswordChangeDetails bulkPasswordChangeDetails, BatchFallbackRunner fallbackRunner)  {

        boolean shouldProcess = false;
        synchronized (fallbackRunner.isFallbackDone) {
            if (!fallbackRunner.isFallbackDone.get()) {
                fallbackRunner.isFallbackDone.set(true);
                shouldProcess = true;
            }
        }

        if (shouldProcess) {
            try{
                DataObject localDataObject = AgPersistence.getNewDataObject();
                Long tableId = this.getIdFromParentTable(bulkPasswordChangeDetails.getCreatedTaskAuditId());
                final ArrayList passedAccounts = bulkPasswordChangeDetails.getPasswordResetList();
                final HashMap<Long, String> failedMessages = bulkPasswordChangeDetails.getFailedMessages();
                final HashMap<Long, Long> triggeredAccounts = bulkPasswordChangeDetails.getTriggeredAccounts();

                passedAccounts.stream().forEach(account -> {
                    try{
                        Row row = new Row("Ptrx_PeriodicPasswordReset_Mapping");
                        row.set("ID",tableId);
                        row.set("INSTANCEID", bulkPasswordChangeDetails.getInstanceId());
                        row.set("ACCOUNTID", account);
                        row.set("REASON", "SUCCESS");
                        row.set("TASKAUDITID",bulkPasswordChangeDetails.getCreatedTaskAuditId());
                        localDataObject.addRow(row);
                    } catch (DataAccessException exception){
                        logger.log(Level.FINEST,"failed processing passed Accounts data "+exception);
                        throw new RuntimeException();
                    }
                });

                // Every group here rethrows when a row fails, so one bad row in any of the three
                // groups drops the whole batch in the outer catch.
                failedMessages.entrySet().stream().forEach(entry->{
                    try {
                        Row row = new Row("Ptrx_PeriodicPasswordReset_Mapping");
                        row.set("ID",tableId);
                        row.set("INSTANCEID",bulkPasswordChangeDetails.getInstanceId());
                        row.set("ACCOUNTID",entry.getKey());

                            row.set("REASON",entry.getValue());

                        row.set("TASKAUDITID",bulkPasswordChangeDetails.getCreatedTaskAuditId());
                        localDataObject.addRow(row);
                    } catch (DataAccessException exception){
                        logger.log(Level.FINEST,"failed processing failed accounts data "+exception);
                        throw new RuntimeException();
                    }
                });

                // This marker and SUCCESS must match the strings that updateJobObj compares
                // against, ignoring case; any other reason is read back as a failure message.
                triggeredAccounts.entrySet().stream().forEach(entry->{
                    try {
                        Row row = new Row("Ptrx_PeriodicPasswordReset_Mapping");
                        row.set("ID", tableId);
                        row.set("INSTANCEID", bulkPasswordChangeDetails.getInstanceId());
                        row.set("ACCOUNTID", entry.getKey());
                        row.set("REASON", "TRIGGERED_VIA_AGENT");
                        row.set("TASKAUDITID", bulkPasswordChangeDetails.getCreatedTaskAuditId());
                        localDataObject.addRow(row);
                    } catch (DataAccessException exception){
                        logger.log(Level.FINEST,"failed processing failed accounts data "+exception.getMessage());
                        throw new RuntimeException();
                    }
                });

                // The rows are saved in one call, only after all three groups have been built.
                AgPersistence.updateDataObject(localDataObject);

            }catch (Exception exception){
                logger.log(Level.INFO,"Exception occured while inserting BulkReset Job details apart from AppGateway ",exception);
            }
        }
    }


    /**
     * Adds one mapping row for a single account outside the batch insert methods, using the reason
     * text the caller gives. The row is linked to the details row found by taskAuditId, and errors
     * are logged and swallowed.
     */
    @Override
    public void updateResetCompletedAccountIdWithReason(Long instanceId, Long accountId, String reason, Long taskAuditId)  {
        try{

            Long tableId = this.getIdFromParentTable(taskAuditId);

            SelectQuery selectQuery = AgPersistence.getSelectQueryInstance("Ptrx_PeriodicPasswordReset_Mapping");
            DataObject dataObj = AgPersistence.getDataObject(selectQuery);


            Row row = new Row("Ptrx_PeriodicPasswordReset_Mapping");
            row.set("ID", tableId);
            row.set("INSTANCEID", instanceId);
            row.set("ACCOUNTID", accountId);
            row.set("REASON",reason);
            row.set("TASKAUDITID",taskAuditId);

            dataObj.addRow(row);
            AgPersistence.updateDataObject(dataObj);

        }
        catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while updating reason for account ",exception);
        }
    }

    /**
     * Writes the runner's current JSON state back to the details rows for taskAuditId and sets
     * ISCOMPLETED in the same update query; updateJobObj calls it after reading the last page.
     */
    @Override
    public void updatePwdJobDetails(Long taskAuditId, BatchFallbackRunner batchFallbackRunner) {
        try{
            UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_PeriodicPasswordReset_Details");
            updateQuery.setCriteria((new Criteria(Column.getColumn("Ptrx_PeriodicPasswordReset_Details", "TASKAUDITID"), taskAuditId, 0)));
            updateQuery.setUpdateColumn("JOB_DATA",batchFallbackRunner.toJSON().toString().getBytes(StandardCharsets.UTF_8));
            updateQuery.setUpdateColumn("ISCOMPLETED", true);
            AgPersistence.persistenceBean().update(updateQuery);
        } catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while inserting pwdDetials ",exception);

        }

    }

    /**
     * Rebuilds a runner's results from the mapping rows of taskAuditId. It reads them in pages of
     * 150 ordered by UNIQUEID and sleeps one second between pages, until the number of rows read
     * equals totalCount. For totalCount 320 the pages hold 150, 150 and 20 rows, startIndex goes
     * 150, 300, 320 and the loop ends, after which the details row is rewritten as completed.
     */
    @Override
    void updateJobObj(Long taskAuditId, String actionType, int totalCount, BatchFallbackRunner batchFallbackRunner) {
        try{
            int startIndex=0;
            // The loop ends only when startIndex lands exactly on totalCount. An empty page
            // returns early without calling updatePwdJobDetails, and the details row then stays
            // incomplete.
            do{
                SelectQuery selectQuery = AgPersistence.getSelectQueryInstance("Ptrx_PeriodicPasswordReset_Mapping");
                Criteria criteria = new Criteria(Column.getColumn("Ptrx_PeriodicPasswordReset_Mapping", "TASKAUDITID"), taskAuditId, 0);
                selectQuery.setCriteria(criteria);
                selectQuery.addSortColumn(new SortColumn("Ptrx_PeriodicPasswordReset_Mapping", "UNIQUEID", true));
                // The range starts one past the rows already counted, so each pass asks for the
                // next slice; sorting by UNIQUEID keeps the slices in the same order from pass to
                // pass.
                selectQuery.setRange(new Range(startIndex + 1, 150));
                // This fetch is used only to count the page and to check that it has rows; the
                // records themselves are read again below through Records.query with the same
                // query.
                DataObject dob = PersistenceHandler.persistence.get(selectQuery);
                startIndex += dob.size("Ptrx_PeriodicPasswordReset_Mapping");
                if (!dob.containsTable("Ptrx_PeriodicPasswordReset_Mapping"))
                    return;
                // actionType picks the target: a value containing Schedule fills
                // passwordRotationDetails, and every other value fills bulkPasswordChangeDetails.
                if(actionType.contains("Schedule")){

                    Records.query(selectQuery).stream().forEach(record->{
                        try{
                            String reason = record.getString("REASON");
                            Long accountId = record.getAsLong("ACCOUNTID");
                            // SUCCESS, in any case, marks the account as changed; every other
                            // reason counts as a failure with that reason attached. completedJobs
                            // is incremented in both branches, so it counts rows read, not
                            // successes.
                            if ("SUCCESS".equalsIgnoreCase(reason)) {
                                batchFallbackRunner.completedJobs.incrementAndGet();
                                batchFallbackRunner.passwordRotationDetails.addChangedAccount(accountId, ResourceUtils.getResourceIdFromAccountId(accountId));
                                // The account is pushed onto the stack only when the rotation
                                // details carry an instance id, together with their group id and
                                // the resource and account names.
                                if (batchFallbackRunner.passwordRotationDetails.getInstanceId() != null) {
                                    batchFallbackRunner.passwordRotationDetails.addAccountInStack(batchFallbackRunner.passwordRotationDetails.getInstanceId(), batchFallbackRunner.passwordRotationDetails.getGroupId(), PersistenceHandler.getResourceName(accountId), PMPUtils.getAccountName(accountId));
                                }
                            }
                            else {

                                batchFallbackRunner.completedJobs.incrementAndGet();
                                batchFallbackRunner.passwordRotationDetails.addFailedAccount(accountId, PMPNotificationUtils.getResourceId(accountId));
                                batchFallbackRunner.passwordRotationDetails.addReasonForAccount(accountId,reason);

                            }
                        }catch (Exception e){
                            // A failing record is logged and skipped, but completedJobs may
                            // already have been incremented for it.
                            logger.log(Level.INFO,"Exception occured while creating passwordRotationDetails object");
                        }
                    });

                }
                else{
                    Records.query(selectQuery).stream().forEach(record -> {
                        try{
                                String reason = record.getString("REASON");
                                Long accountId = record.getAsLong("ACCOUNTID");
                                // The reset list is taken from the details object, extended and
                                // set back. Resource and account names are recorded for each
                                // record before its reason is checked.
                                ArrayList updatedPasswords = batchFallbackRunner.bulkPasswordChangeDetails.getPasswordResetList();
                                batchFallbackRunner.bulkPasswordChangeDetails.setResourceName(PMPNotificationUtils.getResourceId(accountId), PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId(accountId)));
                                batchFallbackRunner.bulkPasswordChangeDetails.setAccountName(accountId, PMPUtils.getAccountName(accountId));
                                if ("SUCCESS".equalsIgnoreCase(reason)) {
                                    batchFallbackRunner.completedJobs.incrementAndGet();
                                    updatedPasswords.add(accountId);
                                    batchFallbackRunner.bulkPasswordChangeDetails.setPasswordResetList(updatedPasswords);
                                } else if ("TRIGGERED_VIA_AGENT".equalsIgnoreCase(reason)) {
                                    batchFallbackRunner.completedJobs.incrementAndGet();
                                    batchFallbackRunner.bulkPasswordChangeDetails.addTriggeredAccountd(accountId, PMPNotificationUtils.getResourceId(accountId));
                                } else {
                                    // Any other reason is treated as a failure message, which is
                                    // how insertBpcDetailsFromPam stored failedMessages.
                                    batchFallbackRunner.completedJobs.incrementAndGet();
                                    batchFallbackRunner.bulkPasswordChangeDetails.addFailedAccounts(accountId, PMPNotificationUtils.getResourceId(accountId));
                                    batchFallbackRunner.bulkPasswordChangeDetails.addFailedMessages(accountId, reason);
                                }
                            } catch (Exception e) {
                                logger.log(Level.INFO, "Exception occured while creating passwordRotationDetails object " + e.getMessage());
                            }
                    });
                }
                Thread.sleep(1000);
            } while(startIndex != totalCount);
            this.updatePwdJobDetails(taskAuditId, batchFallbackRunner);
        }catch (DataAccessException | InterruptedException exception){
            // Database and interrupt failures are rethrown unchecked here, unlike the other
            // methods, which only log; per-record failures inside the lambdas never reach this
            // catch.
            logger.log(Level.INFO,"Exception occured while updating job details in ",exception);
            throw new RuntimeException(exception);
        }
    }



    /**
     * Rebuilds the runner from the JSON stored in JOB_DATA of the details row for taskAuditId.
     * With no details row it returns a new empty runner, and on any failure it returns null, so
     * callers receive either result.
     */
    @Override
    public BatchFallbackRunner getJobDetails(Long taskAuditId) {
        try {
            String tableName = "Ptrx_PeriodicPasswordReset_Details";
            DataObject dataObj = this.getDob("Ptrx_PeriodicPasswordReset_Details","TASKAUDITID",taskAuditId);
            BatchFallbackRunner fallbackRunner = new BatchFallbackRunner();
            if(dataObj.containsTable(tableName)){
                Row row = dataObj.getRow(tableName);
                // The column comes back as an InputStream and is turned into text before parsing;
                // insertJobDetails and updatePwdJobDetails write it as UTF-8 bytes.
                InputStream dbWorkStream = (InputStream) row.get("JOB_DATA");

                final JSONObject metaJson = new JSONObject(CommonUtils.getStringInputStreamReader(dbWorkStream));
                fallbackRunner = new BatchFallbackRunner(metaJson);

            }
            return fallbackRunner;
        }catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while fetching job details ",exception);
            return null;
        }
    }

    /**
     * Returns the ID of the details row whose TASKAUDITID matches the given taskAuditId. It
     * returns 0 when there is no such row and null when the lookup fails.
     */
    @Override
    Long getIdFromParentTable(Long taskAuditId) {
        try {
            DataObject dataObject1 = this.getDob("Ptrx_PeriodicPasswordReset_Details","TASKAUDITID",taskAuditId);
            // Starting at 0 means a missing details row yields 0 rather than null.
            Long tableid = 0L;
            if(dataObject1.containsTable("Ptrx_PeriodicPasswordReset_Details")){
                Row row = dataObject1.getRow("Ptrx_PeriodicPasswordReset_Details");
                tableid = row.getLong("ID");
            }
            return tableid;
        }catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while getting id from parent table ",exception);
            return null;
        }

    }

    /**
     * Returns isCompleted, totalCount and actionType from the details row. With no row, or on
     * failure, the JSON object comes back without any of these keys.
     */
    @Override
    public JSONObject getParentTableDetails(Long taskAuditId) {
        JSONObject responseObject = new JSONObject();
        try{
            DataObject dataObject=this.getDob("Ptrx_PeriodicPasswordReset_Details","TASKAUDITID",taskAuditId);

            if(dataObject.containsTable("Ptrx_PeriodicPasswordReset_Details"))
            {
                Row row = dataObject.getRow("Ptrx_PeriodicPasswordReset_Details");
                boolean isCompleted = row.getBoolean("ISCOMPLETED");
                Long totalCount = row.getLong("TOTAL_ACCID_COUNT");
                String actionType = row.getString("ACTIONTYPE");
                responseObject.put("isCompleted",isCompleted);
                responseObject.put("totalCount",totalCount);
                responseObject.put("actionType",actionType);
            }

            return responseObject;
        }catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while fetching job details ",exception);
            return responseObject;
        }
    }

    /**
     * Counts the mapping rows for taskAuditId by loading all of them. It returns 0 both when no
     * rows exist and when the query fails, because a null from getDob makes the size call throw
     * into the catch.
     */
    @Override
    public int getChildTableCount(Long taskAuditId){
        int count = 0;
        try{
            DataObject dob = getDob("Ptrx_PeriodicPasswordReset_Mapping","TASKAUDITID",taskAuditId);
            count = dob.size("Ptrx_PeriodicPasswordReset_Mapping");

        }catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while child table row count ",exception);
        }
        return count;
    }

    /**
     * Sets ISFALLBACKCOMPLETED on the details row, a flag separate from the ISCOMPLETED flag that
     * updatePwdJobDetails sets.
     */
    @Override
    public void updateFallbackCompletedAsTrue(Long taskAuditId){
        try{
            UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_PeriodicPasswordReset_Details");
            updateQuery.setCriteria((new Criteria(Column.getColumn("Ptrx_PeriodicPasswordReset_Details", "TASKAUDITID"), taskAuditId, 0)));
            updateQuery.setUpdateColumn("ISFALLBACKCOMPLETED", true);
            AgPersistence.persistenceBean().update(updateQuery);
        } catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while updating fallback as true ",exception);
        }
    }

    /**
     * Deletes only the details rows for taskAuditId; mapping rows with the same task audit id are
     * not touched here.
     */
    @Override
    public void deleteRow(Long taskAuditId) {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_PeriodicPasswordReset_Details");
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_PeriodicPasswordReset_Details", "TASKAUDITID"), taskAuditId, 0);
            deleteQuery.setCriteria(criteria);
            PersistenceHandler.persistence.delete(deleteQuery);
        }catch (Exception exception){
            logger.log(Level.INFO,"Exception occured while deleting schedule row ",exception);
        }

    }


    /**
     * Shared lookup that loads the rows of tableName selected by a criteria on indexColumn with
     * the given value; every caller here passes a task audit id as that value. It returns null on
     * failure, and the callers' containsTable or size calls then throw into their own handlers.
     */
    private DataObject getDob(String tableName, String indexColumn, Long instanceId) {
        try{
            SelectQuery selectQuery = AgPersistence.getSelectQueryInstance(tableName);
            selectQuery.setCriteria(new Criteria(Column.getColumn(tableName,indexColumn),instanceId,0));
            DataObject dataObject = AgPersistence.getDataObject(selectQuery);
            return dataObject;
        }catch (Exception exception){
            logger.log(Level.INFO,"Exception occured getting dataObject for table {0} {1}",new String[]{tableName,exception.getMessage()});
            return null;
        }
    }
}
