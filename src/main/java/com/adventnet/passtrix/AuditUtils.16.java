package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.sshtools.terminal.vt.VirtualTerminal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AuditUtils {

    private static Logger log = Logger.getLogger(AuditUtils.class.getName());

    /**
     * The mail is queued as a job rather than sent on this thread, so the "sent" log line only
     * means it was queued. Nothing happens when the user has no email. Every exception is logged
     * and swallowed, so a mail problem never interrupts the termination that triggered it.
     */
    public static void sendSessionTerminationEmail(Long userId, String adminName, String reason, boolean isLockAndTerminate) {
        try {
            String userEmail = PersistenceHandler.getEmail(userId);
            if (userEmail != null && !userEmail.isEmpty()) {
                String msgKey = isLockAndTerminate
                    ? "java.concurrent.login.session.terminate.locked.message"
                    : "java.concurrent.login.session.terminate.message";
                String subjectKey = isLockAndTerminate
                    ? "java.UserSessions.SessionTerminatedAndLocked"
                    : "java.UserSessions.SessionTerminated";
                // The subject comes from the user-locale bundle, while the body comes from the
                // default bundle.
                String mailSubject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro") + " - " + I18NUserUtil.getMsg(subjectKey);
                String mailContent = I18NUtil.getMsg(
                    I18NUtil.getDefaultResourceBundle(),
                    msgKey,
                    new String[]{adminName, reason}
                );
                PMPJSON jsonProperties = new PMPJSON();
                jsonProperties.put("MAIL_CONTENT", mailContent);
                jsonProperties.put("MAIL_SUBJECT", mailSubject);
                jsonProperties.putArray("MAIL_ADDRESS", new String[]{userEmail});

                PasstrixAPIFactory.getThreadsApi().postNewJob(new SendMailJob(jsonProperties), 1L);
                log.log(Level.INFO, "Session termination email sent to userId: {0}", userId);
            }
        } catch (Exception mailEx) {
            log.log(Level.INFO, "Exception while sending session termination email notification", mailEx);
        }
    }

    /**
     * Finds this login session's password-retrieved audit rows that have a recorded-session row
     * and ends each one according to its TYPE.
     */
    public static void terminateAllRemoteSession(Long sessionId, boolean isLogout) throws Exception {
        String recSessionTableName = MSPUtil.getRecordedSessionTableName();
        String auditTableName = MSPUtil.getAuditTableName();
        Table baseTable = new Table(auditTableName);
        SelectQuery queryImpl = new SelectQueryImpl(baseTable);
        queryImpl.addSelectColumn(Column.getColumn(auditTableName, "AUDITID"));
        queryImpl.addSelectColumn(Column.getColumn(auditTableName, "RESOURCEID"));
        Criteria cr1 = new Criteria(Column.getColumn(auditTableName, "SESSION_ID"), sessionId, 0);
        Criteria cr2 = new Criteria(Column.getColumn(auditTableName, "OPERATIONTYPE"), getAuditOperationTypeId(AuditConstants.passwordRetrieved), 0);
        Join join = new Join(auditTableName, recSessionTableName, new String[]{"AUDITID"}, new String[]{"AUDITID"}, 2);
        queryImpl.addJoin(join);
        queryImpl.addSelectColumn(Column.getColumn(recSessionTableName, "*"));
        Criteria cr3 = new Criteria(Column.getColumn(recSessionTableName, "FILENAME"), null, 1);
        cr1 = cr1.and(cr2).and(cr3);
        queryImpl.setCriteria(cr1);
        DataObject dob = null;
        try {
            // A DataAccessException only leaves dob null, so nothing is terminated and the caller
            // sees no error. Any other exception propagates.
            dob = PersistenceHandler.persistence.get(queryImpl);
        } catch (DataAccessException e) {
            log.log(Level.INFO, e.getMessage());
        }
        if (dob != null && !dob.isEmpty()) {
            Iterator it = dob.getRows(recSessionTableName);
            Row rw = null;
            while (it.hasNext()) {
                rw = (Row) it.next();
                String sessionType = rw.get("TYPE").toString();
                // ISSPARKSSH is unboxed directly, so this column has to be non-null for every
                // recorded session that reaches this loop.
                boolean isSparkSSH = (Boolean) rw.get("ISSPARKSSH");
                // RDP, VNC and Spark-based SSH are ended through the Spark path. The Spark SSH
                // test has to stay ahead of the plain SSH branch, or those sessions would be sent
                // to the virtual-terminal path instead. Types not listed here are skipped.
                if ("RDP".equals(sessionType) || ("SSH".equals(sessionType) && isSparkSSH) || "VNC".equals(sessionType)) {
                    // This fetches the audit row joined to this recorded-session row, to get its
                    // RESOURCEID.
                    long resourceId = dob.getRow(auditTableName, rw).getLong("RESOURCEID");
                    long agServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(new Long(resourceId));
                    // A gateway id of 0 means no gateway. It is also forced back to 0 when the
                    // mapped gateway is not used for connections, so terminateRDPSession ends the
                    // session through the local HandshakeManager.
                    boolean isAGMappedForResource = agServerId != 0L;
                    boolean isConnectionViaAG = isAGMappedForResource && AppGatewayMappingUtils.isServerUsedForConnection(agServerId);
                    if (!isConnectionViaAG) {
                        agServerId = 0L;
                    }
                    terminateRDPSession(rw, agServerId, isLogout);
                } else if ("SSH".equals(sessionType) || "Telnet".equals(sessionType)) {
                    terminateSSHTelnetSession(rw, isLogout);
                } else if ("SQL".equals(sessionType)) {
                    terminateSQLSession(rw, isLogout);
                }
            }
        }
    }

    /**
     * Acts only when the agent reports the session alive. The thread's org settings are captured
     * first and restored in finally, so nothing the calls below change outlives this method.
     */
    private static void terminateSQLSession(Row recordedSessionRow, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            String auditId = recordedSessionRow.get("AUDITID").toString();
            boolean isSessionAlive = SQLPasswordUtil.getSessionAlive(auditId, OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
            if (isSessionAlive) {
                log.info("Going to terminate SQL session with audit id : " + auditId);
                SQLPasswordUtil.terminateSQLSession(auditId, OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
                Properties props = AutoLogonHelperUtil.getAuditValues((Long) recordedSessionRow.get("AUDITID"));
                // LASTACCESSEDTIME is parsed as epoch milliseconds. If it is missing, the parse
                // throws after the agent has already ended the session, so the ISALIVE update and
                // the audit entry are skipped.
                Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
                // The pattern gives an abbreviated month, an unpadded day, a 12-hour clock and an
                // AM/PM marker, in the JVM's default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String userSessionTime = dateFormat.format(time);
                String resourceName = props.getProperty("RESOURCENAME");
                String loginName = props.getProperty("LOGINNAME");
                String operatedBy = props.getProperty("OPERATEDBY");

                String recSessionTableName = MSPUtil.getRecordedSessionTableName();
                DataObject dObj = PersistenceHandler.getObjects(recSessionTableName, "AUDITID", auditId);
                // The ISALIVE flag is cleared only when a recorded-session row exists for this
                // audit id.
                if (dObj.containsTable(recSessionTableName)) {
                Row row = dObj.getFirstRow(recSessionTableName);
                    row.set("ISALIVE", false);
                    dObj.updateRow(row);
                    PersistenceHandler.update(dObj);
                }
                String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done", new String[]{operatedBy, userSessionTime});
                // On logout, the fixed auto-logon message replaces the operator and time reason.
                if (isLogout) {
                    reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.audit_reason.autologon_session_closed");
                }
                // The audit entry is attributed to "System" from "localhost", not to the acting
                // user.
                PersistenceHandler.resourceAudit(resourceName, loginName, "System", "localhost", AuditConstants.sessionTerminated, reason);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * Acts only on terminals held in the PMPUtils map. The audit entry is written before the user
     * sees the message and is disconnected.
     */
    private static void terminateSSHTelnetSession(Row sessionRow, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            String auditId = sessionRow.get("AUDITID").toString();
            boolean hasVTinHashtable = PMPUtils.hasVirtualTerminal(auditId);
            if (hasVTinHashtable) {
                log.info("Going to terminate SSH / Telnet session with audit id : " + auditId);
                // The terminal is removed from the shared map before it is disconnected, so a
                // later lookup for the same audit id finds nothing and does not act twice.
                VirtualTerminal vt = PMPUtils.removeVirtualTerminal(auditId);
                Properties props = AutoLogonHelperUtil.getAuditValues((Long) sessionRow.get("AUDITID"));
                Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String userSessionTime = dateFormat.format(time);
                String resourceName = props.getProperty("RESOURCENAME");
                String loginName = props.getProperty("LOGINNAME");
                String operatedBy = props.getProperty("OPERATEDBY");
                String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done", new String[]{operatedBy, userSessionTime});
                if (isLogout) {
                    reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.audit_reason.autologon_session_closed");
                }
                PersistenceHandler.resourceAudit(resourceName, loginName, "System", "localhost", AuditConstants.sessionTerminated, reason);
                String sessionTerminationMessage = I18NUserUtil.getMsg("java.TerminateSSHSession.TerminationMessage");
                vt.getEmulation().writeString("\n" + sessionTerminationMessage);
                // Give the user time to read the termination message before disconnecting
                Thread.sleep(3500);
                vt.disconnect(true, null);
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * Unlike the SQL and SSH paths, there is no liveness check here. A gateway session gets a
     * "terminate:" message followed by the Spark SESSIONID, and the gateway name is recorded as
     * doneVia. A local session records doneVia as null.
     */
    private static void terminateRDPSession(Row recordedSessionRow, long gatewayId, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            log.info("Going to terminate Spark session with audit id : " + recordedSessionRow.get("AUDITID").toString());
            String doneVia = null;
            if (gatewayId != 0L) {
                AgServerSessionAPI.getSparkSessionByGatewayId(gatewayId).sendMessageToServer("terminate:" + recordedSessionRow.get("SESSIONID").toString());
                doneVia = AppgatewayUIUtils.getAppGatewayName(gatewayId);
            } else {
                HandshakeManager.manager.terminateSession(recordedSessionRow.get("SESSIONID").toString());
            }
            Properties props = AutoLogonHelperUtil.getAuditValues((Long) recordedSessionRow.get("AUDITID"));
            Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
            String userSessionTime = dateFormat.format(time);
            String resourceName = props.getProperty("RESOURCENAME");
            String loginName = props.getProperty("LOGINNAME");
            String operatedBy = props.getProperty("OPERATEDBY");
            String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done", new String[]{operatedBy, userSessionTime});
            if (isLogout) {
                reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.audit_reason.autologon_session_closed");
            }
            PersistenceHandler.appgatewayResourceAudit(resourceName, loginName, "System", "localhost", AuditConstants.sessionTerminated, reason, doneVia);
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * When several rows match, the last one read wins. Returns null when nothing matches or when
     * any exception occurs, and that exception is logged only at FINE.
     */
    public static Long getSessionIdFromSSO(String jSSOidfromSession) {
        Long sessionId = null;
        try {
            Table baseTable = new Table("AaaAccHttpSession");
            SelectQuery sq = new SelectQueryImpl(baseTable);
            sq.addSelectColumn(new Column("AaaAccHttpSession", "SESSION_ID"));
            Criteria criteria = new Criteria(Column.getColumn("AaaAccHttpSession", "SSO_ID"), jSSOidfromSession, 0);
            sq.setCriteria(criteria);
            DataObject dob = PersistenceHandler.persistence.get(sq);
            Iterator rows = dob.getRows("AaaAccHttpSession");
            Row r = null;
            while (rows.hasNext()) {
                r = (Row) rows.next();
                sessionId = (Long) r.get("SESSION_ID");
            }
            return sessionId;
        } catch (Exception e) {
            log.fine("Exception occured while getting SessionId form Cookie!");
            return null;
        }
    }

    /**
     * On the RO server, the first id from AuthDBUtil is used. Returns null for a null or empty
     * list.
     */
    public static Object getSessionIdFromSSOForROServer(String jSSOidfromSession) {
        Object sessionId = null;
        List sessionIDS = AuthDBUtil.getSessionIds(jSSOidfromSession);
        if (sessionIDS != null && sessionIDS.size()>0) {
            sessionId = sessionIDS.get(0);
            return sessionId;
        } else {
            return sessionId;
        }
    }

    public static Long getSessionId(HttpServletRequest req) {
        String SSOFromCookie = (String) PasstrixliteUtil.getSessionDataTypeAttribute(req, "JSESSIONIDSSO");
        return getSessionIdFromSSO(SSOFromCookie);
    }

    /**
     * Maps each org id to {IDRANGESTART, IDRANGEEND}. A fresh array is made per row so entries do
     * not share one. Returns an empty map when no DataObject comes back.
     */
    public static HashMap<Long, Long[]> getOrganizationDetails() throws Exception {
        HashMap<Long, Long[]> orgDetailsHash = new HashMap<Long, Long[]>();
        Long[] idRange = null;
        DataObject orgDO = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", (Criteria) null);
        if (orgDO != null) {
            Iterator<?> orgItr = orgDO.getRows("Ptrx_OrganizationDetails");
            while (orgItr.hasNext()) {
                idRange = new Long[2];
                Row orgRow = (Row) orgItr.next();
                Long orgId = (Long) orgRow.get("ORGANIZATIONID");
                Long startId = (Long) orgRow.get("IDRANGESTART");
                Long endId = (Long) orgRow.get("IDRANGEEND");
                idRange[0] = startId;
                idRange[1] = (endId);
                orgDetailsHash.put(orgId, idRange);
            }
        }
        return orgDetailsHash;
    }

    /**
     * Closes this session in every org's Ptrx_OrgUserSessions_<orgId> table through the RO
     * persistence bean. Every org gets the same logout timestamp.
     */
    public static void closeOrgManagerUserSessions(Long sessionId) throws Exception {
        Timestamp logoutTime = new Timestamp(System.currentTimeMillis());
        HashMap<Long, Long[]> orgDetails = getOrganizationDetails();
        for (Object name : orgDetails.keySet()) {

            String orgId = String.valueOf(name);
            String tableName = "Ptrx_OrgUserSessions".concat("_").concat(orgId);
            try {
                // Org id "1" has no per-org session table of its own here and is always skipped.
                if (orgId != null && !"1".equals(orgId)) {
                    Table baseTable = new Table(tableName);
                    SelectQuery sq = new SelectQueryImpl(baseTable);
                    Column c = new Column(tableName, "CLOSETIME");
                    sq.addSelectColumn(c);
                    // c now points to SESSION_ID, and both the second select column and the
                    // criteria use it.
                    c = new Column(tableName, "SESSION_ID");
                    sq.addSelectColumn(c);
                    Criteria cr = new Criteria(c, sessionId, 0);
                    sq.setCriteria(cr);
                    DataObject dob = PersistenceHandler.persistence.get(sq);
                    Row r = dob.getRow(tableName);
                    // Only the first row is checked. A CLOSETIME that is already set is kept, so
                    // the first recorded logout time wins.
                    if (r != null && r.get("SESSION_ID").equals(sessionId) && r.get("CLOSETIME") == null) {
                        try {
                            UpdateQueryImpl query = new UpdateQueryImpl(tableName);
                            Criteria crit = new Criteria(new Column(tableName, "SESSION_ID"), sessionId, 0);
                            query.setCriteria(crit);
                            query.setUpdateColumn("CLOSETIME", logoutTime);
                            PasstrixliteUtil.getROPersistenceBean().update(query);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                log.log(Level.INFO, "Exception occured while updating USER SESSION CLOSETIME for ORG Manager in client org tables... ", e);
                throw e;
            }
        }
    }

    public static void closeOrgManagerUserSessionsForRO(Object sessionId) throws Exception {
        Timestamp logoutTime = new Timestamp(System.currentTimeMillis());
        HashMap<Long, Long[]> orgDetails = getOrganizationDetails();
        for (Object name : orgDetails.keySet()) {
            // Unlike closeOrgManagerUserSessions, this updates without first checking for an open
            // row. A session that was already closed gets its CLOSETIME overwritten with the new
            // time.
            String orgId = String.valueOf(name);
            String tableName = "Ptrx_OrgUserSessions".concat("_").concat(orgId);
            try {
                if (orgId != null && !"1".equals(orgId)) {
                    try {
                        UpdateQueryImpl query = new UpdateQueryImpl(tableName);
                        Criteria crit = new Criteria(new Column(tableName, "SESSION_ID"), sessionId, 0);
                        query.setCriteria(crit);
                        query.setUpdateColumn("CLOSETIME", logoutTime);
                        PasstrixliteUtil.getROPersistenceBean().update(query);

                    } catch (Exception e) {
                        // Failures are logged and swallowed for each org, so the remaining org
                        // tables are still updated.
                        log.log(Level.SEVERE, "Exception occured while updating USER SESSION CLOSETIME for ORG Manager in client org tables...", e.getMessage());
                    }
                }
            } catch (Exception e) {
                log.log(Level.INFO, "Exception occured while updating USER SESSION CLOSETIME for ORG Manager in client org tables... ", e);
                throw e;
            }
        }
    }

    /**
     * True when at least one row in the given table has this SESSION_ID.
     */
    public static Boolean isUserSessionAvailable(Long sessionId, String userSessionsTableName) throws Exception {
        Table tableName = new Table(userSessionsTableName);
        SelectQuery sq = new SelectQueryImpl(tableName);
        Column c = new Column(userSessionsTableName, "SESSION_ID");
        sq.addSelectColumn(c);
        Criteria cr = new Criteria(c, sessionId, 0);
        sq.setCriteria(cr);
        DataObject dob = PersistenceHandler.persistence.get(sq);
        Iterator it = dob.getRows(userSessionsTableName);
        if (it.hasNext()) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public static void updateUserSession(HttpServletRequest req) throws Exception {
        String sessionIdSSO = (String) PasstrixliteUtil.getSessionDataTypeAttribute(req, "JSESSIONIDSSO");
        Long sessionID = getSessionIdFromSSO(sessionIdSSO);
        String userAgent = req.getHeader("user-agent");
        userAgent = PMPUtils.userAgentType(userAgent);
        int clientType = PMPAPIUtil.getClientType(req);
        // Client type 19 is recorded with the RemoteConnect label instead of the browser type.
        if (clientType == 19) {
            userAgent = I18NUserUtil.getMsg("java.clienttype.RemoteConnect");
        }
        String userSessionsTableName = MSPUtil.getUserSessionsTableName();
        // The RO server resolves the id through AuthDBUtil and passes the request. Otherwise the
        // id comes from AaaAccHttpSession and the remote host is passed.
        if (ClientUtil.isROServer()) {
            Object sessionId = getSessionIdFromSSOForROServer(sessionIdSSO);
            updateUserSession(sessionId, userAgent, userSessionsTableName, req);
        } else {
            String host = ClientUtil.getRemoteHost(req);
            updateUserSession(sessionID, userAgent, userSessionsTableName, host);
        }
    }

    public static void updateUserSession(Long sessionID) throws Exception {
        String userSessionsTableName = MSPUtil.getUserSessionsTableName();
        updateUserSession(sessionID, userSessionsTableName);
    }

    public static void updateUserSession(Long sessionId, String userSessionsTableName) throws Exception {
        // The user agent defaults to "unknown".
        updateUserSession(sessionId, "unknown", userSessionsTableName);
    }

    public static void updateUserSession(Long sessionID, String userAgent, String userSessionsTableName) throws Exception {
        // The (String) cast selects the host-string overload rather than the request overload. The
        // host is recorded as null.
        updateUserSession(sessionID, userAgent, userSessionsTableName, (String) null);
    }

}
