/*
 * Tracks a password verification sync per instance in the Ptrx_PasswordSyncScheduleDetails table.
 * The insert method replaces the instance's row with the total count and the serialized details as
 * JSON bytes. The update method adds to COMPLETEDCOUNT in the database, and isJobCompleted
 * compares the two counts. doFallbackJob rebuilds the details, runs the post-process job and
 * deletes the row. Insert and update share a ReentrantLock, while isJobCompleted synchronizes on
 * the object monitor. Failures are logged and swallowed rather than thrown.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.CommonUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class ScheduleVerifyFallbackHandlerImpl extends ScheduleVerifyFallbackHandler {

    private static final Logger LOGGER = Logger.getLogger(ScheduleVerifyFallbackHandlerImpl.class.getName());

    /**
     * The id this handler was created for by getInstance. The methods filter on their own
     * instanceId argument.
     */
    private final Long instanceId;

    /**
     * Serializes insert and update on this handler, so an increment cannot interleave with the
     * delete-and-reinsert of the row.
     */
    private ReentrantLock lock = new ReentrantLock();

    public ScheduleVerifyFallbackHandlerImpl(Long instanceId) {
        this.instanceId = instanceId;

    }

    @Override
    public void updatePasswordSyncDetails(Long instanceId, Long completedCount) {
        // Taken before the try, so the finally always releases a lock that is actually held.
        lock.lock();
        LOGGER.log(Level.INFO, "updating completed task status for sync schedule {0} for instanceId {1} ", new Object[]{completedCount, instanceId});
        try {
            // Increment COMPLETEDCOUNT of this instance's row by completedCount
            UpdateQuery countUpdateQuery = new UpdateQueryImpl("Ptrx_PasswordSyncScheduleDetails");
            Criteria criteria = new Criteria(new Column("Ptrx_PasswordSyncScheduleDetails", "INSTANCEID"), instanceId, QueryConstants.EQUAL);
            countUpdateQuery.setCriteria(criteria);
            // The addition happens inside the UPDATE statement, so no read of the current value is
            // needed. A stored 40 with completedCount 10 becomes 50. If no row matches the id,
            // nothing changes.
            Column completedCount_incr = Column.createOperation(Operation.operationType.ADD, Column.getColumn("Ptrx_PasswordSyncScheduleDetails", "COMPLETEDCOUNT"), completedCount);
            completedCount_incr.setType(Types.BIGINT);

            countUpdateQuery.setUpdateColumn("COMPLETEDCOUNT", completedCount_incr);

            PersistenceHandler.persistence.update(countUpdateQuery);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while updating schedule verify Details  ", exception);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void insertVerifyJobDetailsInDB(Long instanceId, Long totalCount, PasswordVerificationDetails passwordVerificationDetails) {
        lock.lock();
        LOGGER.log(Level.INFO, "Inserting schedule verify details in DB for instanceId {0} with totalCount {1}", new Object[]{instanceId, totalCount});
        DataObject dataObj;
        String tableName = "Ptrx_PasswordSyncScheduleDetails";
        Criteria criteria = new Criteria(Column.getColumn(tableName, "INSTANCEID"), instanceId, QueryConstants.EQUAL);
        try {
            // An existing row is deleted and swapped for an empty DataObject. The insert branch
            // below then runs for a re-run too, discarding the old completed count.
            dataObj = PersistenceHandler.getObjects(tableName, criteria);
            if (dataObj.containsTable(tableName)) {
                LOGGER.log(Level.INFO, "deleting existing row for instanceId {0}  ", new Object[]{instanceId});
                PersistenceHandler.persistence.delete(criteria);
                dataObj = PersistenceHandler.getNewDO();
            }
            // Reached both for a first insert and for a replacement after the delete above.
            if (!dataObj.containsTable(tableName)) {
                LOGGER.log(Level.INFO, "Inserting new row for instanceId {0} with totalCount {1} ", new Object[]{instanceId, totalCount});
                Row row = new Row(tableName);
                row.set("INSTANCEID", instanceId);
                row.set("TOTALCOUNT", totalCount);
                // Stored as UTF-8 JSON bytes. doFallbackJob reads them back as a stream and
                // rebuilds the object.
                row.set("PASSWORD_VERIFY_DETAILS", passwordVerificationDetails.toJSON().toString().getBytes(StandardCharsets.UTF_8));
                dataObj.addRow(row);
                PersistenceHandler.persistence.update(dataObj);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while storing schedule verify Details ", exception);
        } finally {
            lock.unlock();
        }
    }

    @Override
     synchronized boolean isJobCompleted(Long instanceId) {

        DataObject dataObj = getDob(instanceId);
        String tableName = "Ptrx_PasswordSyncScheduleDetails";
        try {
            // No row means the job is not registered yet, so the daemon keeps waiting.
            if (dataObj == null || !dataObj.containsTable(tableName)) {
                return false;
            }
            Row row = dataObj.getRow(tableName);
            Long totalCount = row.getLong("TOTALCOUNT");
            Long completedCount = row.getLong("COMPLETEDCOUNT");
            // Done when the counts are equal or completed has gone past total. Total 100 with
            // completed 100 or 105 gives true, and 99 gives false. A null count throws, and the
            // catch returns false.
            boolean isCompleted = totalCount.equals(completedCount) || completedCount > totalCount;
            if (!isCompleted) {
                return false;
            }

        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while checking isJobCompleted ", exception);
            return false;
        }
        return true;
    }

    @Override
    void doFallbackJob(Long instanceId) {
        DataObject dataObj = getDob(instanceId);
        String tableName = "Ptrx_PasswordSyncScheduleDetails";
        try {
            if (dataObj != null && dataObj.containsTable(tableName)) {
                Row row = dataObj.getRow(tableName);
                // The blob column comes back as an InputStream. It is read as text, parsed as JSON
                // and then turned back into details.
                InputStream dbWorkStream = (InputStream) row.get("PASSWORD_VERIFY_DETAILS");
                JSONObject metaJson = new JSONObject(CommonUtils.getStringInputStreamReader(dbWorkStream));

                PasswordVerificationDetails pwdVerifyDetails = PasswordVerificationDetails.returnObjectFromJson(metaJson.toString());
                PasswordVerificationUtil pswdVerifyUtil = new PasswordVerificationUtil();
                // Runs before the row is deleted. If it throws, the catch logs it and the row is
                // kept.
                pswdVerifyUtil.passwordVerificationPostProcessJob(pwdVerifyDetails);

                // Check if the row belongs to this instance before deleting
                if (row != null && instanceId.equals(row.getLong("INSTANCEID"))) {
                    PersistenceHandler.persistence.delete(row);
                } else {
                    LOGGER.log(Level.INFO, "Row instanceId mismatch or row is null, skipping deletion.");
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while doFallbackJob ", exception);
        }
    }

    /**
     * Returns null on a query failure, and both callers treat null as no row.
     */
    DataObject getDob(Long instanceId) {
        try {
            String tableName = "Ptrx_PasswordSyncScheduleDetails";
            Criteria criteria = new Criteria(Column.getColumn(tableName, "INSTANCEID"), instanceId, QueryConstants.EQUAL);
            DataObject dataObj = PersistenceHandler.getObjects(tableName, criteria);
            return dataObj;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while fetching dataObject ", exception);
            return null;
        }
    }

}
