package com.adventnet.passtrix.mobileapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.remote.EphemeralUtils;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PMPAPIPasswordUtil {

    /**
     * Returns an empty map when no resource row matches and null on any exception while reading.
     * Each matching row overwrites the same keys, so the last row wins.
     */
    public static Map<String, Object> getResourceDetailsHash(Long resId) {
        try {
            Map resourceDetails = new LinkedHashMap();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
            Column column = new Column("Ptrx_Resource", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Owner", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPasswordRule", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceSystem", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceSystemMembers", "*");
            queryImpl.addSelectColumn(column);
            Join join = new Join("Ptrx_Resource", "Ptrx_Owner", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Resource", "AaaPasswordRule", new String[]{"PASSWDRULEID"}, new String[]{"PASSWDRULE_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resId, 0);
            queryImpl.setCriteria(criteria);
            DataObject resDO = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = resDO.getRows("Ptrx_Resource");
            while (it.hasNext()) {
                Row resourceRow = (Row) it.next();
                Row ownerRow = resDO.getRow("Ptrx_Owner", resourceRow);
                Row policyRow = resDO.getRow("AaaPasswordRule", resourceRow);
                Row osTypeMemRow = resDO.getRow("Ptrx_ResourceSystemMembers", resourceRow);
                // The OS row is reached through the membership row, not directly from the resource
                // row.
                Row osTypeRow = resDO.getRow("Ptrx_ResourceSystem", osTypeMemRow);
                resourceDetails.put("RESOURCE ID", resId);
                resourceDetails.put("RESOURCE NAME", resourceRow.get("RESOURCENAME"));
                resourceDetails.put("RESOURCE DESCRIPTION", resourceRow.get("RESOURCEDESC"));
                resourceDetails.put("OPERATING SYSTEM", osTypeRow.get("OPERATINGSYSTEM"));
                resourceDetails.put("DNS NAME", resourceRow.get("IPADDRESS"));
                resourceDetails.put("PASSWORD POLICY", policyRow.get("NAME"));
                resourceDetails.put("DEPARTMENT", resourceRow.get("DEPARTMENT"));
                resourceDetails.put("LOCATION", resourceRow.get("LOCATION"));
                resourceDetails.put("RESOURCE URL", resourceRow.get("RESOURCEURL"));
                Long ownerId = (Long) ownerRow.get("USERID");
                String ownerName = PMPUtils.getUserName(ownerId);
                resourceDetails.put("RESOURCE OWNER", ownerName);
            }
            return resourceDetails;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPasswordForApi(Long passwdId, Long userId, String reason, String helpdeskReqId, String fromIpAddress, boolean isExport, String requestFrom, int client) {
        // This overload uses the MSP audit table with no session id and returns only the password.
        // The audit id is discarded.
        String auditTableName = MSPUtil.getAuditTableName();
        Map<String, String> result = getPasswordForApi(
                passwdId, userId, reason, helpdeskReqId,
                fromIpAddress, isExport, requestFrom, client, auditTableName, null
        );
        return result.get("PASSWORD");
    }

    public static Map<String, String> getPasswordForApi(Long passwdId, Long userId, String reason, String helpdeskReqId, String
            fromIpAddress, boolean isExport, String requestFrom, int client, String auditTableName, Long sessionId) {
        try {
            Map<String, String> output = new HashMap<>();
            // "-1" stays the audit id on every path that writes no successful retrieval row:
            // validation failures, ephemeral accounts, denials and forbidden access.
            String auditId = "-1";
            output.put("AUDIT_ID", auditId);
            output.put("PASSWORD", null);
            PMPAPIUtil.getMobileNative();

            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if (retrievalReason) {
                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
            }
            Long accountId = ResourceUtils.getAccountId(passwdId);
            boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);
            boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
            boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);

            // A user with helpdesk retrieval who needs no ticket on this account is treated as
            // no-retrieval-helpdesk. This sends a failed helpdesk check to the branch at the
            // noRetrievalHelpDesk test, which still returns the password.
            if(!retrievalHelpDesk && helpdeskRetrieve && !noRetrievalHelpDesk) {
                noRetrievalHelpDesk = true;
            }
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);

            String addReason = reason;
            String userName = PMPUtils.getUserName(userId);
            int clientType = PMPAPIUtil.getClientType(client, requestFrom);
            String password = "ACCESS DENIED";
            // Letters, digits, space, hyphen, underscore and dot are allowed. "INC-42.a" passes
            // and "42/7" fails.
            String helpDeskIdRegEx = "^[a-zA-Z0-9 \\-\\_\\.]+$";

            // The ticket is checked before the reason, so when both are missing the caller sees
            // only the ticket error.
            if (retrievalHelpDesk) {
                if (helpdeskReqId == null || helpdeskReqId.trim().isEmpty()) {
                    output.put("PASSWORD", "TICKET ID REQUIRED");
                    return output;
                } else if (!helpdeskReqId.matches(helpDeskIdRegEx)) {
                    output.put("PASSWORD", "TICKET ID CORRECT REQUIRED");
                    return output;
                }
            }
            if(retrievalReason) {
                if (reason == null || reason.trim().isEmpty()) {
                    output.put("PASSWORD", "REASON REQUIRED");
                    return output;
                }
            }

            // Ephemeral accounts return the "####" mask before any access check or audit entry.
            if (EphemeralUtils.isAccountEphemeral(accountId)) {
                output.put("PASSWORD", "####");
                return output;
            }
            // Index 0 holds the account name and index 1 the resource name.
            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];
            // Only the PASSWORD_CAN_BE_USED state leads anywhere. Any other state returns "ACCESS
            // DENIED" with audit id "-1" and writes no audit row.
            if (AccessControlUtils.isChangePasswordAllowed(passwdId, userId) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                boolean isOwner = false;
                // Super admins skip the owner lookup, so isOwner stays false for them. Their own
                // branch below covers retrieval.
                if(!isSuperAdmin) {
                    isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
                }

                // The placeholder text is used only when reasons are optional. When they are
                // mandatory, a non-blank reason was already enforced above.
                if ((addReason == null || addReason.trim().isEmpty()) && !retrievalReason) {
                    addReason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                }

                // The helpdesk path applies only to super admins and owners. Every other user ends
                // in the forbidden branch.
                if(helpdeskRetrieve && (isSuperAdmin || isOwner)) {
                    boolean noHelpDeskCheck = false;
                    HashMap resultMap = null;
                    boolean result = false;
                    boolean hdAccess = false;
                    String auditReason = null;

                    // When retrievalHelpDesk is true, the earlier ticket check has already
                    // rejected a null or blank id, so trim() cannot see null here.
                    if ((helpdeskReqId != null && !helpdeskReqId.trim().isEmpty()) || retrievalHelpDesk) {
                        helpdeskReqId = helpdeskReqId.trim();
                        resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwdId, userId, "RETRIEVAL");
                        // These unboxing casts expect both keys to hold Boolean values.
                        result = (Boolean) resultMap.get("RESULT");
                        hdAccess = (Boolean) resultMap.get("HDACCESS");
                        auditReason = (String) resultMap.get("AUDITREASON");
                    }else {
                        // No ticket was given and none is required, so the check counts as passed.
                        // The audit stores the "not entered" text as the ticket id.
                        noHelpDeskCheck = true;
                        result = true;
                        helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                    }

                    if(result) {
                        password = PersistenceHandler.getPassword(passwdId);
                        // Exports return the password but do not mark it accessed or add it to the
                        // user's recent list.
                        if(!isExport) {
                            PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                            PasswordUtils.setRecentPassword(accountId, userId);
                        }
                        if(!noHelpDeskCheck) {
                            reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                            reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        } else {
                            reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                            reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        }
                        DataObject dataObject =   PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);

                        // The id of the newly written audit row is returned to the caller as
                        // AUDIT_ID.
                        auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                        AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                                String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                    }
                    else if(noRetrievalHelpDesk) {
                        password = PersistenceHandler.getPassword(passwdId);
                        if(!isExport) {
                            PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                            PasswordUtils.setRecentPassword(accountId, userId);
                        }
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                        reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        DataObject dataObject=  PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);

                        auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                        AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                                String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                    }
                    else if(hdAccess) {
                        password = "ACCESS DENIED HELPDESK";
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                        reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieveFailed, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);
                    } else {
                        password = "ACCESS DENIED HELPDESK_ADMIN";
                        reason = auditReason + " - "+ I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                        reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieveFailed, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);
                    }
                }
                else if (isSuperAdmin){
                    password = PersistenceHandler.getPassword(passwdId);
                    if(!isExport) {
                        PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                        PasswordUtils.setRecentPassword(accountId, userId);
                    }
                    DataObject dataObject = null;
                    if(!retrievalReason && (reason == null || !reason.equals(PMPAPIConstants.MOBILE_PASSWORD_SYNC_REASON))) {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    } else {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    }
                    auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                    AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                            String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                }
                else if(isOwner) {
                    password = PersistenceHandler.getPassword(passwdId);
                    if(!isExport) {
                        PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                        PasswordUtils.setRecentPassword(accountId, userId);
                    }
                    DataObject dataObject = null;
                    if(!retrievalReason && (reason == null || !reason.equals(PMPAPIConstants.MOBILE_PASSWORD_SYNC_REASON))) {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    } else {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    }
                    auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                    AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                            String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                }else {
                    // A user who is neither super admin nor owner gets a forbidden audit entry,
                    // and the account is dropped from their favourites and recent list.
                    PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                            AuditConstants.accessForbidden, I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized"),  null, null, auditTableName, clientType, null, sessionId);
                    PasswordUtils.removeFavouritePassword(accountId, userId);
                    PasswordUtils.removeRecentPassword(accountId,userId);
                }
            }
            output.put("PASSWORD", password);
            output.put("AUDIT_ID", auditId);
            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills hashOutput with the access request report of the given type, one map per report row.
     */
    public void getPasswordRequestsReportForAPI(Map hashOutput, String reportType, Long userId, int startIndex, int limit) throws DataAccessException, Exception {
        // Success is recorded before any query runs. If a query throws, the exception propagates
        // with these entries already in the map.
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", reportType + " " + PMPAPIConstants.REQUESTREPORT_SUCCESS);
        int totalRows = AccessControlUtils.getAccessRequestReportCount(userId, reportType);
        HashMap rowCountMap = new HashMap();
        // ALLRESOURCECOUNT is the total across all pages, while numberOfRowsFetched below counts
        // only this page.
        rowCountMap.put("ALLRESOURCECOUNT", new Long(totalRows));
        hashOutput.put("ROWCOUNT", rowCountMap);
        Hashtable reportDetails = AccessControlUtils.getAccessRequestReport(userId, reportType, startIndex, limit);
        hashOutput.put("numberOfRowsFetched", reportDetails.get("numberOfRowsFetched"));
        // The table holds seven keys per row plus the "numberOfRowsFetched" entry, and integer
        // division drops that extra key. For example, 3 rows give 22 keys, and 22/7 = 3.
        int reportDetailsSize = reportDetails.size()/7;
        rowCountMap.put("numberOfRowsFetched", reportDetailsSize);
        for (int i = 0; i < reportDetailsSize; i++) {
            HashMap reportHash = new HashMap();
            String key1 = new String("RESOURCE NAME" + i);
            String key2 = new String("RESOURCE ID" + i);
            String key3 = new String("ACCOUNT NAME" + i);
            String key4 = new String("ACCOUNT ID" + i);
            String key5 = new String("OPERATED BY" + i);
            String key6 = new String("TIMESTAMP" + i);
            String key7 = new String("REASON" + i);
            reportHash.put("RESOURCE NAME", reportDetails.get(key1));
            reportHash.put("RESOURCE ID", reportDetails.get(key2));
            reportHash.put("ACCOUNT NAME", reportDetails.get(key3));
            reportHash.put("ACCOUNT ID", reportDetails.get(key4));
            reportHash.put("OPERATED BY", reportDetails.get(key5));
            reportHash.put("TIMESTAMP", reportDetails.get(key6));
            reportHash.put("REASON", reportDetails.get(key7));
            // Rows are keyed by their index as a string: "0", "1", and so on.
            hashOutput.put("" + i, reportHash);
        }
    }

}
