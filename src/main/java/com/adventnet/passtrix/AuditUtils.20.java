package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.audit.meta.UserAuditSummaryDBMeta;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.runnable.SnmpTrapJob;
import com.adventnet.passtrix.runnable.SysLogMessageJob;
import com.adventnet.passtrix.runnable.UserAuditNotifyJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.zoho.mickey.bean.BeanHelper;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditUtils {

    public enum AuditTableId {
        PTRX_USERAUDIT,
        PTRX_TASKAUDIT;

        public long getTableId() {
            // Ids are the constant's position plus one: PTRX_USERAUDIT is 1 and PTRX_TASKAUDIT is
            // 2. Reordering or inserting constants changes the ids already stored in
            // PARENT_AUDIT_TABLE_ID and in the thread-local related-audit values.
            return this.ordinal() + 1;
        }

        public static String getTableNameById(long tableId) {
            for (AuditTableId table : values()) {
                if (table.getTableId() == tableId) {
                    return table.name();
                }
            }
            // Unknown ids give null. The switch in getAuditedTableName throws NullPointerException
            // on that null.
            return null;
        }
    }

    public enum AuditTableName {
        PTRX_USERAUDIT("Ptrx_UserAudit"),
        PTRX_TASKAUDIT("Ptrx_TaskAudit");

        private String auditTableName = "";

        private AuditTableName(String tableName) {
            this.auditTableName = tableName;
        }

        public String getTableName() {
            return auditTableName;
        }
    }

    private static Logger log = Logger.getLogger(AuditUtils.class.getName());

    public static class UserAuditUtil {

        private String userName[];
        private String loginUser;
        private String ipAddress;
        private String type;
        /**
         * A marker meaning no reason was given. userAudit turns it into null for the audit row,
         * "-" for notifications and the NA message for syslog and SNMP.
         */
        private String reason = "REASON_TBC";
        private Long operatedTime = null;
        private int clientType = 1;
        private String auditTableName;
        private Long sessionId = null;

        UserAuditUtil(String loginUser, String ipAddress, String type, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            // These first three constructors take the audit table from the current org context.
            // The later ones take it from the caller.
            this.auditTableName = MSPUtil.getAuditTableName();
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.auditTableName = MSPUtil.getAuditTableName();
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, Long operatedTime, int clientType, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.operatedTime = operatedTime;
            this.clientType = clientType;
            this.auditTableName = MSPUtil.getAuditTableName();
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, Long operatedTime, String auditTableName, int clientType, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.operatedTime = operatedTime;
            this.auditTableName = auditTableName;
            this.clientType = clientType;
        }

        UserAuditUtil(String loginUser, String ipAddress, String type, String reason, Long operatedTime, String auditTableName, int clientType, Long sessionId, String... userName) {
            this.userName = userName;
            this.loginUser = loginUser;
            this.ipAddress = ipAddress;
            this.type = type;
            this.reason = reason;
            this.operatedTime = operatedTime;
            this.auditTableName = auditTableName;
            this.clientType = clientType;
            this.sessionId = sessionId;
        }

        public String[] getUserName() {
            return this.userName;
        }

        public String getLoginUser() {
            return this.loginUser;
        }

        public String getIpAddress() {
            return this.ipAddress;
        }

        public String getType() {
            return this.type;
        }

        public String getReason() {
            return this.reason;
        }

        public Long getOperatedTime() {
            return this.operatedTime;
        }

        public String getAuditTableName() {
            return auditTableName;
        }

        public int getClientType() {
            return clientType;
        }

        public Long getSessionId() {
            return sessionId;
        }
    }

    public static DataObject userAudit(UserAuditUtil userAuditObj) throws Exception {
        String[] userNameData = userAuditObj.getUserName();
        String loginUser = userAuditObj.getLoginUser();
        String ipAddress = userAuditObj.getIpAddress();
        String type = userAuditObj.getType();
        String reason = userAuditObj.getReason();
        Long operatedTime = userAuditObj.getOperatedTime();
        String auditTableName = userAuditObj.getAuditTableName();
        int clientType = userAuditObj.getClientType();
        Long sessionId = userAuditObj.getSessionId();

        DataObject audit = PersistenceHandler.getNewDO();

        try {
            String auditAllowedReason = reason;
            String notifyActionReason = reason;
            String eventLogReason = reason;
            String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();

            if (sessionId == null && !type.equals(AuditConstants.userAuthenticationFailed) && (clientType <= 1 || clientType >= 9)) {
                // Only looked up when the caller gave none. Authentication failures and client
                // types from 2 to 8 keep a null session id.
                sessionId = getSessionIdFromSSO(sessionSSO); // Gets the corresponding session ID column value in user audit table.
            }

            if ((reason != null) && ("REASON_TBC".equals(reason))) {
                auditAllowedReason = null;
                notifyActionReason = "-";
                eventLogReason = I18NUserUtil.getMsg("java.AddAccountAction.NA");
            }

            // All four per-type switches are read before any row is written, so one configuration
            // state governs the audit row and every outgoing event.
            boolean isAuditAllowed = getAuditStatus(type, "UserAudit", false);
            boolean isNotifyAllowed = getAuditStatus(type, "UserAudit", true);
            boolean isSyslogAllowed = getAuditStatus(type, "UserAudit", "SYSLOG");
            boolean isSnmpTrapAllowed = getAuditStatus(type, "UserAudit", "SNMPTRAP");

            String isNotifyGloballyAllowed = getAuditNotify("UserAudit");

            Long currentTime = System.currentTimeMillis();
            if (operatedTime != null) {
                currentTime = operatedTime;
            }
            Long loginUserId = PersistenceHandler.getUserId(loginUser);
            // A login name that maps to user id 0 is recorded as given rather than through its
            // audit display name.
            String operatedBy = loginUserId != 0 ? PMPUtils.getUserAuditName(loginUserId) : loginUser;

            boolean isRoServer = ClientUtil.isROServer();
            String orgIdFromthreadLocal = MSPUtil.getOrgIdFromThreadLocal();

            if (isAuditAllowed) {
                String isReplicationThread = PMPThreadLocal.getCustomString();
                // Replication runs are attributed to "System" from localhost whatever user started
                // them. The replication note is appended to a real reason and replaces an empty or
                // NA one.
                if (MSPUtil.isValid(isReplicationThread) && "CLIENT_REPLICATION_THREAD".equals(isReplicationThread)) {
                    operatedBy = "System";
                    loginUser = "System";
                    ipAddress = "localhost";
                    auditAllowedReason = PersistenceHandler.isValid(auditAllowedReason) && !auditAllowedReason.equals(I18NUserUtil.getMsg("java.AddAccountAction.NA")) ? auditAllowedReason + ". " + I18NUserUtil.getMsg("java.admin.ClientReplication_Audit_Reason") : I18NUserUtil.getMsg("java.admin.ClientReplication_Audit_Reason");
                }
                Long operationId = getAuditOperationTypeId(type);
                String auditTable = auditTableName;
                // These copies exist because the lambda below may only capture effectively final
                // locals, and operatedBy, loginUser, ipAddress, reason and sessionId are
                // reassigned above.
                String finalOperatedBy = operatedBy;
                String finalLoginUser = loginUser;
                Long finalCurrentTime = currentTime;
                String finalIpAddress = ipAddress;
                String finalAuditAllowedReason = auditAllowedReason;
                Long finalSessionId = sessionId;

                Object sessionID = isRoServer ? getSessionIdFromSSOForROServer(sessionSSO) : null; // only be called in RO server.
                String serverName = ClientUtil.getServerName();
                // An RO server resolves its id by name. Otherwise the local server id is used.
                long serverId = (isRoServer) ? ServerUtil.getServerId(serverName) : ServerUtil.getServerId();

                Arrays.stream(userNameData).forEach(userName -> {
                    try {
                        // A null or non-numeric org id throws here. The catch below then skips
                        // only this user, so the other names still get rows.
                        Long uid = MSPUtil.getUserId(userName, Long.valueOf(orgIdFromthreadLocal));
                        // Names that resolve to no user, or to id 0, are stored as passed in.
                        String name = uid == null || uid == 0 || "".equals(uid.toString()) ? userName : PMPUtils.getUserAuditName(uid);

                        Row auditRow = new Row(auditTable);
                        // User audit rows carry "N/A" as RESOURCENAME. getRelatedAuditTaskName
                        // relies on this to tell user rows from resource rows.
                        auditRow.set("RESOURCENAME", "N/A");
                        auditRow.set("NAME", name);
                        auditRow.set("LOGINNAME", "N/A");
                        auditRow.set("OPERATEDBY", finalOperatedBy);
                        auditRow.set("USERNAME", userName);
                        auditRow.set("LUSER", finalLoginUser);
                        auditRow.set("LASTACCESSEDTIME", new java.sql.Timestamp(finalCurrentTime));
                        auditRow.set("IPADDRESS", finalIpAddress);
                        auditRow.set("OPERATIONTYPE", operationId);
                        auditRow.set("REASON", finalAuditAllowedReason);
                        auditRow.set("HELPDESKREQUESTID", "");
                        auditRow.set("RESOURCEID", new Long(0l));
                        auditRow.set("ACCOUNTID", new Long(0l));
                        auditRow.set("CLIENTTYPE", clientType);
                        auditRow.set("SESSION_ID", isRoServer ? sessionID : finalSessionId); // Add the session id from JSSOId in Ro Server, else set SESSION_ID from main server.
                        // SERVER_ID is left unset when no positive server id was found.
                        if (serverId > 0) {
                            auditRow.set("SERVER_ID", serverId); // Add the server id from JSSOId in Ro Server, else considered the current server as the executed server incase of main server
                        }
                        audit.addRow(auditRow);
                    } catch (Exception e1) {
                        // A failure for one user only drops that user's row, and it is logged at
                        // FINEST only.
                        log.log(Level.FINEST, e1.getMessage(), e1);
                    }
                });
                // All collected rows are written in one update. If every user failed, an empty
                // object is still passed.
                BeanHelper.getPersistenceBean().update(audit);
            }

            // RO servers write the audit row but never send notifications, syslog messages or SNMP
            // traps.
            if (!isRoServer) {
                ArrayList<String> auditUserNames = new ArrayList<String>();
                ArrayList<Long> auditIdList = new ArrayList<Long>();
                Row auditRow = null;
                // When auditing is off for this type, the table is absent and both lists stay
                // empty. Notification, syslog and trap jobs can still be posted, with no user
                // names.
                if (audit.containsTable(auditTableName)) {
                    Iterator i = audit.getRows(auditTableName);
                    while (i.hasNext()) {
                        auditRow = (Row) i.next();
                        auditUserNames.add((String) auditRow.get("NAME"));
                        auditIdList.add((Long) auditRow.get("AUDITID"));
                    }
                }

                // Mail notification needs both the global setting to be exactly "true" and the
                // per-type switch.
                if ((isNotifyGloballyAllowed != null) && ("true".equals(isNotifyGloballyAllowed)) && isNotifyAllowed) {

                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.putArrayList("USER_NAME_LIST", auditUserNames);
                    jobProperties.put("OPERATED_USER", operatedBy);
                    jobProperties.put("IPADDRESS", ipAddress);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(currentTime).toString());
                    jobProperties.put("REASON", notifyActionReason);
                    jobProperties.put("OPERATION_TYPE", type);
                    UserAuditNotifyJob job = new UserAuditNotifyJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }

                if (EventLoggingUtils.isSyslogConfigured() && isSyslogAllowed) {

                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("OPERATION_TYPE", type);
                    jobProperties.put("OPERATED_USER", operatedBy);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(currentTime).toString());
                    jobProperties.put("IPADDRESS", ipAddress);
                    jobProperties.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.putArrayList("AUDIT_USER_NAME_LIST", auditUserNames);
                    jobProperties.putArrayList("AUDIT_ID_LIST", auditIdList);
                    jobProperties.put("AUDIT_TYPE", "UserAudit");
                    jobProperties.put("REASON", eventLogReason);

                    SysLogMessageJob job = new SysLogMessageJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }

                if (EventLoggingUtils.isSNMPTrapConfigured() && isSnmpTrapAllowed) {

                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("OPERATION_TYPE", type);
                    jobProperties.put("OPERATED_USER", operatedBy);
                    jobProperties.put("OPERATED_TIME", new java.sql.Timestamp(currentTime).toString());
                    jobProperties.put("IPADDRESS", ipAddress);
                    jobProperties.put("RESOURCE_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("ACCOUNT_NAME", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                    jobProperties.put("REASON", eventLogReason);
                    jobProperties.put("AUDIT_TYPE", "UserAudit");
                    jobProperties.putArrayList("AUDIT_USER_NAME_LIST", auditUserNames);

                    SnmpTrapJob job = new SnmpTrapJob(jobProperties);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed. The caller gets whatever rows were added before it, so an
            // empty result may mean an error as well as auditing being off.
            log.log(Level.FINEST, e.getMessage(), e);
        }

        return audit;
    }

    public static Row getAuditRow(String auditId) {
        try {
            // Looks only in the audit table of the current org context. Returns null on any error,
            // so callers must not read null as "no such audit".
            String auditTable = MSPUtil.getAuditTableName();
            SelectQuery query = new SelectQueryImpl(new Table(auditTable));
            query.addSelectColumn(new Column(auditTable, "*"));
            Criteria cri = new Criteria(new Column(auditTable, "AUDITID"), auditId, 0);
            query.setCriteria(cri);
            DataObject dob = PersistenceHandler.persistence.get(query);
            return dob.getRow(auditTable);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception occurred while retrieving audit row ", e);
            return null;
        }
    }

    public static void getAuditIdAndSetInRelatedAuditThread(DataObject dataObject, String tableId, boolean updateForSameRow) throws Exception {
        UserAuditSummaryDBMeta userAuditSummaryDBMeta = new UserAuditSummaryDBMeta();
        if (dataObject != null && dataObject.containsTable(userAuditSummaryDBMeta.getBaseTableName())) {
            Row row = dataObject.getRow(userAuditSummaryDBMeta.getBaseTableName());
            Long auditId = (Long) row.get("AUDITID");
            // Later audits on this thread read these values to link back to this summary row. They
            // stay set until clearRelatedAuditId runs.
            PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", String.valueOf(auditId));
            PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", tableId);
            if (updateForSameRow) {
                // The row's parent columns are set to its own audit id and table id.
                updateParentAuditIDAndTableID(auditId, tableId);
            }
        }

    }

    // Removes the RELATED_AUDIT values from thread
    public static void clearRelatedAuditId() {
        // The values are overwritten with empty strings, not removed, so readers must treat "" as
        // unset.
        PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", "");
        PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", "");
    }

    public static String getRelatedAuditTaskName(Long taskAuditId, Long taskAuditTableId, String viewName) throws Exception {
        String taskName = null;
        // 2 is AuditTableId.PTRX_TASKAUDIT.getTableId(). Any other id is looked up in a user audit
        // table.
        if (taskAuditTableId == 2l) {
            Criteria criteria = new Criteria(new Column("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_TaskAudit", criteria);
            if (dataObject != null && dataObject.containsTable("Ptrx_TaskAudit")) {
                Row row = dataObject.getRow("Ptrx_TaskAudit");
                taskName = (String) row.getString("TASKNAME");
            }
        } else {
            String tableName = "Ptrx_UserAudit";
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            // Non-default orgs in MSP mode, outside the MSP org itself, keep user audits in a
            // per-org table. Org "1" uses the shared table.
            if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId)) {
                tableName = "Ptrx_OrgUserAudit_" + orgId;
            }
            Criteria criteria = new Criteria(new Column(tableName, "AUDITID"), taskAuditId, 0);
            // Resource views want rows whose USERNAME is "N/A" and show RESOURCENAME. Other views
            // want user rows, where RESOURCENAME is "N/A", and show USERNAME. Null is returned
            // when no row matches.
            if ("MSPResourceAuditSummary".equals(viewName) || "ResourceTaskAuditDetails".equals(viewName)) {
                criteria = criteria.and(new Column(tableName, "USERNAME"), "N/A", 0);
                DataObject dataObject = PersistenceHandler.getObjects(tableName, criteria);
                if (dataObject != null && dataObject.containsTable(tableName)) {
                    Row row = dataObject.getRow(tableName);
                    taskName = row.getString("RESOURCENAME");
                }
            } else {
                criteria = criteria.and(new Column(tableName, "RESOURCENAME"), "N/A", 0);
                DataObject dataObject = PersistenceHandler.getObjects(tableName, criteria);
                if (dataObject != null && dataObject.containsTable(tableName)) {
                    Row row = dataObject.getRow(tableName);
                    taskName = row.getString("USERNAME");
                }
            }
        }
        return taskName;
    }

    public static Long getResourceIdFromAuditId(Long auditId) throws Exception {
        String auditTableName = MSPUtil.getAuditTableName();
        Criteria criteria = new Criteria(Column.getColumn(auditTableName, "AUDITID"), auditId, 0);
        DataObject dobj = PersistenceHandler.persistence.get(auditTableName, criteria);
        // Rows written by userAudit always hold RESOURCEID 0.
        return (Long) dobj.getFirstValue(auditTableName, "RESOURCEID");
    }

    private static void updateParentAuditIDAndTableID(Long auditId, String tableId) throws Exception {
        // A non-numeric tableId throws NumberFormatException. An id matching no AuditTableId ends
        // in a NullPointerException in the switch below.
        String tableName = AuditTableId.getTableNameById(Long.parseLong(tableId));
        tableName = getAuditedTableName(tableName);
        Criteria criteria = new Criteria(new Column(tableName, "AUDITID"), auditId, 0);
        DataObject dataObject = PersistenceHandler.getObjects(tableName, criteria);
        if (dataObject != null && dataObject.containsTable(tableName)) {
            Row row = dataObject.getRow(tableName);
            row.set("PARENT_AUDIT_ID", auditId);
            row.set("PARENT_AUDIT_TABLE_ID", Long.parseLong(tableId));
            dataObject.updateRow(row);
            PersistenceHandler.update(dataObject);
        }
    }

    private static String getAuditedTableName(String tableName) {
        // Unknown names fall back to the user audit table name. PTRX_USERAUDIT maps to the summary
        // meta's base table instead.
        String auditTableName = AuditTableName.PTRX_USERAUDIT.getTableName();
        switch (tableName) {
            case "PTRX_USERAUDIT":
                UserAuditSummaryDBMeta userAuditSummaryDBMeta = new UserAuditSummaryDBMeta();
                auditTableName = userAuditSummaryDBMeta.getBaseTableName();
                break;
            case "PTRX_TASKAUDIT":
                auditTableName = AuditTableName.PTRX_TASKAUDIT.getTableName();
                break;
            default:
                break;
        }
        return auditTableName;
    }

    // Returns the configuration IDs of the logged-in operation from the AuditConfiguration table.
    public static List<Long> getLogInAuditOperationTypeId() throws DataAccessException {
        List<Long> auditIds = new ArrayList<Long>();
        try {
            // Runs the query in the context of the org taken from the thread. A missing or
            // non-numeric org id is caught below and gives an empty list.
            auditIds = (List<Long>) OrganizationUtil.doThisForGivenOrg((dummyVal) -> {
                SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
                query.addSelectColumn(new Column("Ptrx_AuditConfiguration", "CONF_ID"));
                query.setCriteria(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), AuditConstants.userLoggedin, 22));

                List<Long> opTypeIds = new ArrayList<Long>();
                try {
                    DataObject auditConfDO = PersistenceHandler.persistence.get(query);
                    Iterator<Row> rowIterator = auditConfDO.getRows("Ptrx_AuditConfiguration");
                    while (rowIterator.hasNext()) {
                        opTypeIds.add(rowIterator.next().getLong("CONF_ID"));
                    }
                } catch (Exception exception) {
                    // Query failures are logged and give an empty list rather than an exception,
                    // despite the declared DataAccessException.
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                return opTypeIds;
            }, Long.parseLong((String) MSPUtil.getOrgIdFromThreadLocal()));
        } catch (Exception exception) {
            log.log(Level.WARNING, exception.getMessage(), exception);
        }

        return auditIds;
    }

    public static String getTaskAuditStatusMessage(Long taskAuditId) {
        // Returned for id 0, for a missing row and for any error. A null id fails the unboxing
        // comparison, which the catch turns into this default too.
        String statusMessage = "Yet To Started";
        try {
            if (taskAuditId != 0) {
                Criteria criteria = new Criteria(new Column("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0);
                DataObject dataObject = PersistenceHandler.persistence.get("Ptrx_TaskAudit", criteria);
                if (dataObject != null && dataObject.containsTable("Ptrx_TaskAudit")) {
                    Row row = dataObject.getRow("Ptrx_TaskAudit");
                    // A row whose STATUS is null makes this method return null rather than the
                    // default.
                    statusMessage = (String) row.getString("STATUS");
                }
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, "Exception occurred while retrieving audit row ", exp.getMessage());
        }
        return statusMessage;
    }
}
