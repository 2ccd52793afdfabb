/*
 * Ends active remote sessions when trust-score data changes. initialize subscribes the listener to
 * data-model messages filtered to Ptrx_DeviceTrustScore and Ptrx_UserTrustScore, and onMessage
 * sorts the changed rows by operation with getUpdatedRows, sending each row to
 * terminateActiveSession. That method picks the resource or user id from the row;
 * checkandTerminateSession then walks every session known to HandshakeManager.manager and rechecks
 * the access policy for sessions tied to that id. Depending on the result it terminates the
 * session, sends mail or writes an audit entry, and terminations are audited as done by "System"
 * from "localhost".
 */
package com.adventnet.passtrix.zerotrust;

import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.toremote.gateway.client.SessionInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZeroTrustDBListener implements MessageListener {

    static Logger log = Logger.getLogger(ZeroTrustDBListener.class.getName());

    @Override
    public void initialize() throws Exception {
        log.info("Initializing ZeroTrustDBListener");
        // Only changes to these two tables are requested; a row of any other table that does
        // arrive falls into terminateActiveSession's default branch and is ignored.
        DataObjectFilter doFilter = new DataObjectFilter();
        List<String> tableList = new ArrayList<>();
        tableList.add("Ptrx_DeviceTrustScore");
        tableList.add("Ptrx_UserTrustScore");
        doFilter.setTableList(tableList);
        Messenger.subscribe("DataModelTopic", this, true, doFilter);
    }

    @Override
    public void onMessage(Object message) {
        log.fine("In ZeroTrustDBListener.onMessage");
        // The message must be an OperationInfo; any other type throws a ClassCastException here,
        // outside the per-row exception handling.
        OperationInfo info = (OperationInfo) message;
        DataObject dobj = info.getDataObject();
        log.finest(String.valueOf(dobj));
        if (dobj != null) {
            // getUpdatedRows always fills all three keys, so none of the lists below is null.
            Map<String, List<Row>> newRows = getUpdatedRows(dobj);
            List<Row> insertedRows = newRows.get("INSERTED_ROWS");
            List<Row> updatedRows = newRows.get("UPDATED_ROWS");
            List<Row> deletedRows = newRows.get("DELETED_ROWS");
            // Each row gets its own try, so a failure on one row is logged and the remaining rows
            // are still processed. Inserts, updates and deletes are handled alike, which means
            // even a deleted score triggers a policy recheck.
            for (Row insertRow : insertedRows) {
                try {
                    terminateActiveSession(insertRow);
                } catch (Exception e) {
                    log.log(Level.SEVERE, e.getMessage(), e);
                }
            }
            for (Row updateRow : updatedRows) {
                try {
                    terminateActiveSession(updateRow);
                } catch (Exception e) {
                    log.log(Level.SEVERE, e.getMessage(), e);
                }
            }
            for (Row deleteRow : deletedRows) {
                try {
                    terminateActiveSession(deleteRow);
                } catch (Exception e) {
                    log.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        } else {
            log.log(Level.INFO, "NotificationListener.onMessage dataObject null");
        }
    }

    private void terminateActiveSession(Row row) throws Exception {
        String tableName = row.getTableName();
        switch (tableName) {
            case "Ptrx_DeviceTrustScore":
                log.fine("In ZeroTrustDBListener.terminateActiveSession PTRX_DEVICETRUSTSCORE");
                // A null Resource_ID throws here, and onMessage logs the exception for this row
                // only.
                Long changedRowId = Long.valueOf(row.get("Resource_ID").toString());
                checkandTerminateSession("Ptrx_DeviceTrustScore", changedRowId);
                break;
            case "Ptrx_UserTrustScore":
                log.fine("In ZeroTrustDBListener.terminateActiveSession PTRX_USERTRUSTSCORE");
                changedRowId = Long.valueOf(row.get("User_ID").toString());
                checkandTerminateSession("Ptrx_UserTrustScore", changedRowId);
                break;
            default:
                break;
        }
    }

    /**
     * Compares changedRowId with each session's operatedBy property for user-score changes and
     * with its resourceId property otherwise. For example, a Ptrx_UserTrustScore change for
     * User_ID 42 matches every session whose operatedBy is "42". Session properties are parsed
     * before the match, so a session missing one of them throws and stops the scan of the
     * remaining sessions for this row.
     */
    private void checkandTerminateSession(String tableName, Long changedRowId) throws Exception {
        Set<String> sessionIdList = HandshakeManager.manager.getSessionIds();
        Iterator<String> sessionIdIterator = sessionIdList.iterator();
        while (sessionIdIterator.hasNext()) {
            boolean doTerminate = false;
            SessionInformation sessionInformation = HandshakeManager.manager.getSessionInfo(sessionIdIterator.next());
            String sessionId = sessionInformation.getSessionId();
            Long userId = Long.parseLong((String) sessionInformation.getProperties().get("operatedBy"));
            Long resourceId = Long.parseLong((String) sessionInformation.getProperties().get("resourceId"));
            Long acctId = Long.parseLong((String) sessionInformation.getProperties().get("accountId"));
            String auditId = (String) sessionInformation.getProperties().get("auditId");
            String connectionDNSName = (String) sessionInformation.getProperties().get("ipAddress");

            Long accountId = acctId.longValue();
            Long resScore = 0L;
            int accessPolicyViolationNumber = 0;
            Long targetId = (tableName.equals("Ptrx_UserTrustScore")) ? userId : resourceId;
            
            if (targetId.equals(changedRowId)) {

                // The policy check is given a fixed score of 0 and the operation "RDP".
                accessPolicyViolationNumber = AccessPolicyConditionUtil.checkAccessPolicyActionForGivenOperation(resourceId, accountId, userId, resScore, "RDP");

                // Audit values are fetched only for matching sessions, and auditId must parse as a
                // Long.
                Properties props = AutoLogonHelperUtil.getAuditValues(Long.valueOf(auditId));
                String resourceName = props.getProperty("RESOURCENAME");
                String accName = props.getProperty("LOGINNAME");

                // A result of 4 or 5 ends the session, 5 also sends mail, and 1 only writes an
                // audit entry. Any other value leaves the session running.
                if (accessPolicyViolationNumber == 4 || accessPolicyViolationNumber == 5) {
                    doTerminate = true;
                    if (accessPolicyViolationNumber == 5) {
                        AccessPolicyConditionUtil.performMailActionForAccessPolicy(resourceName, accName, userId, "RDP");
                    }
                } else if (accessPolicyViolationNumber == 1) {
                    AccessPolicyConditionUtil.performAuditActionForAccessPolicy(resourceName, accName, userId, "RDP");
                }

                if (doTerminate == true) {
                    String ipAddress = "localhost";
                    String userName = "System";
                    String successReason = "Session terminated as the security posture of the device changed and is in violation of remote access policy";
                    String failureReason = "Session termination failed as the security posture of the device changed and is in violation of remote access policy";

                    // The current thread's org settings are saved before terminateSession and
                    // restored in finally, so anything the termination call changes on the thread
                    // is undone even if it throws.
                    Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
                    boolean isTerminationSuccess = false;
                    try {
                        // A thrown exception is logged at INFO and treated as a failed
                        // termination, which is still audited with the failure reason.
                        isTerminationSuccess = HandshakeManager.manager.terminateSession(sessionId);
                    } catch (Exception expTerm) {
                        log.log(Level.INFO, expTerm.getMessage());
                    } finally {
                        MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
                    }

                    if (isTerminationSuccess) {
                        PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.sessionTerminated, successReason);
                    } else {
                        PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.sessionTerminated, failureReason);
                    }
                }

            }
        }
    }

    /**
     * Splits the DataObject's operations into inserted, updated and deleted rows by operation
     * code, dropping any other code. With no operations all three lists are empty, and the
     * returned map always carries all three keys.
     */
    private Map<String, List<Row>> getUpdatedRows(DataObject dobj) {
        Map<String, List<Row>> newRows = new HashMap<>();
        List<Row> insertedRows = new ArrayList<>();
        List<Row> updatedRows = new ArrayList<>();
        List<Row> deletedRows = new ArrayList<>();
        List<ActionInfo> operationList = dobj.getOperations();
        if (operationList != null) {
            for (ActionInfo action : operationList) {
                Row row = action.getValue();

                // 1 = insert, 2 = update, 3 = delete
                if (1 == action.getOperation()) {

                    insertedRows.add(row);

                } else if (2 == action.getOperation()) {

                    updatedRows.add(row);

                } else if (3 == action.getOperation()) {

                    deletedRows.add(row);
                }
            }
        }
        newRows.put("INSERTED_ROWS", insertedRows);
        newRows.put("UPDATED_ROWS", updatedRows);
        newRows.put("DELETED_ROWS", deletedRows);
        return newRows;
    }

}
