/*
 * Records which remote sessions (RDP, SSH, VNC, Telnet, legacy SSH, SQL, SFTP) belong to a
 * logged-in user session, and ends them on request. Each mapping is kept either in the in-memory
 * JVM_SESSION_MAP or as a row in the sessions-mapping table; determineStorageType picks the store
 * when the caller does not pass one. The add overloads turn a protocol name into a type code,
 * resolve the user session id from the SSO value, then write to one store. Listing, removal and
 * terminateAllUserRemoteSessions read or clear both stores whatever the current mode. Termination
 * sends each remote session to a type-specific helper and then deletes all of that user's
 * mappings.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.virtualterminal.UploadSCP;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.sshtools.terminal.vt.VirtualTerminal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AutologonUtils {

    private static final Logger LOGGER = Logger.getLogger(AutologonUtils.class.getName());

    /**
     * Type codes stored in SessionEntry and in the SESSION_TYPE column; terminateSessionByType
     * switches on them, and the value -1 marks an unknown protocol or, in queries, any type.
     */
    public static final int SESSION_TYPE_RDP = 0;
    public static final int SESSION_TYPE_SSH = 1;
    public static final int SESSION_TYPE_VNC = 2;
    public static final int SESSION_TYPE_TELNET = 3;
    public static final int SESSION_TYPE_LEGACY_SSH = 4;
    public static final int SESSION_TYPE_SQL = 5;
    public static final int SESSION_TYPE_SFTP = 6;

    public enum StorageType {
        DB,
        JVM
    }

    public static final StorageType DEFAULT_STORAGE_TYPE = StorageType.JVM;

    /**
     * Chooses DB only when ClientUtil.isROServer() is false and either single-DB multi-server mode
     * is on or the system property active_session.validate_from_db is exactly "true" (default
     * "false"); otherwise JVM. When isROServer() is true the result is JVM whatever the other
     * settings are.
     */
    private static StorageType determineStorageType() {
        return (!ClientUtil.isROServer() && (ServerUtil.isSingleDBMultiServerEnabled() || "true".equals(PasstrixliteUtil.getSystemProperty("active_session.validate_from_db", "false")))) ? StorageType.DB : StorageType.JVM;
    }

    /**
     * Returns the Long from AuditUtils and, only on a server where isROServer() is true, falls
     * back to a second lookup when that is null; the return type is Object so either result can be
     * passed on. Callers treat null as "cannot map" and return after logging.
     */
    private static Object resolveSessionIdFromSSO(String userSessionSSO) {
        Long sessionId = AuditUtils.getSessionIdFromSSO(userSessionSSO);
        if (sessionId == null && ClientUtil.isROServer()) {
            return AuditUtils.getSessionIdFromSSOForROServer(userSessionSSO);
        }
        return sessionId;
    }

    /**
     * Keyed by the value from resolveSessionIdFromSSO; a lookup with a key of another type does
     * not match even when the number is the same. Copy-on-write lists let loops walk a snapshot
     * while other threads add or remove entries.
     */
    private static final ConcurrentHashMap<Object, CopyOnWriteArrayList<SessionEntry>> JVM_SESSION_MAP = new ConcurrentHashMap<>();

    /**
     * Holds one remote session in memory; its fields are final, so an entry is replaced rather
     * than changed.
     */
    private static class SessionEntry {
        final String remoteSessionId;
        final int sessionType;
        final Long gatewayId;

        SessionEntry(String remoteSessionId, int sessionType) {
            this(remoteSessionId, sessionType, 0L);
        }

        /**
         * A null gateway id is stored as 0L, so 0 is the single "no gateway" value that later
         * checks test for.
         */
        SessionEntry(String remoteSessionId, int sessionType, Long gatewayId) {
            this.remoteSessionId = remoteSessionId;
            this.sessionType = sessionType;
            this.gatewayId = gatewayId != null ? gatewayId : 0L;
        }
    }

    /**
     * Returns the first non-zero gateway id for the remote session, looking first at every user's
     * in-memory entries and then at the first matching table row; 0 means none was found or every
     * lookup failed. The memory scan covers all users, so its cost grows with the total number of
     * entries.
     */
    private static long resolveGatewayIdForRemoteSession(String remoteSessionId) {
        try {
            // First check JVM cache
            for (CopyOnWriteArrayList<SessionEntry> entries : JVM_SESSION_MAP.values()) {
                for (SessionEntry entry : entries) {
                    if (entry.remoteSessionId.equals(remoteSessionId) && entry.gatewayId != null && entry.gatewayId != 0L) {
                        return entry.gatewayId;
                    }
                }
            }

            // Fallback to DB lookup
            try {
                String sessionsMappingTableName = MSPUtil.getSessionsMappingTableName();
                SelectQuery sessionMappingQuery = new SelectQueryImpl(Table.getTable(sessionsMappingTableName));
                sessionMappingQuery.addSelectColumn(new Column(sessionsMappingTableName, "GATEWAY_ID"));
                sessionMappingQuery.setCriteria(new Criteria(new Column(sessionsMappingTableName, "REMOTE_SESSION_ID"), remoteSessionId, 0));
                DataObject mappingDO = PersistenceHandler.persistence.get(sessionMappingQuery);
                if (mappingDO != null && mappingDO.containsTable(sessionsMappingTableName)) {
                    Row mappingRow = mappingDO.getFirstRow(sessionsMappingTableName);
                    Long persistedGatewayId = (Long) mappingRow.get("GATEWAY_ID");
                    if (persistedGatewayId != null && persistedGatewayId != 0L) {
                        return persistedGatewayId;
                    }
                }
            } catch (Exception mappingException) {
                LOGGER.log(Level.SEVERE, mappingException.getMessage(), mappingException);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return 0L;
    }

    /**
     * Chooses the store at call time, so a change in settings affects only mappings added
     * afterwards.
     */
    public static void addUserAndRemoteSessionMapping(String userSessionSSO, String remoteSessionId, String protocol) {
        addUserAndRemoteSessionMapping(userSessionSSO, remoteSessionId, protocol, determineStorageType());
    }

    /**
     * Protocol names must match exactly, case included; "ssh" is treated as unknown, logged only
     * at FINEST, and no mapping is added. A null protocol makes the String switch throw
     * NullPointerException outside any try, so it reaches the caller.
     */
    public static void addUserAndRemoteSessionMapping(String userSessionSSO, String remoteSessionId, String protocol, StorageType storageType) {
        int sessionType = -1;
        switch (protocol) {
        case "RDP":
            sessionType = SESSION_TYPE_RDP;
            break;
        case "SSH":
            sessionType = SESSION_TYPE_SSH;
            break;
        case "VNC":
            sessionType = SESSION_TYPE_VNC;
            break;
        case "Telnet":
            sessionType = SESSION_TYPE_TELNET;
            break;
        case "Legacy SSH":
            sessionType = SESSION_TYPE_LEGACY_SSH;
            break;
        case "SQL":
            sessionType = SESSION_TYPE_SQL;
            break;
        case "SFTP":
            sessionType = SESSION_TYPE_SFTP;
            break;
        default:
            LOGGER.log(Level.FINEST, "Unknown protocol type: {0}", protocol);
            break;
        }
        if (sessionType != -1) {
            addUserAndRemoteSessionMapping(userSessionSSO, remoteSessionId, sessionType, storageType);
        }
    }

    /**
     * Same as the protocol overload without a gateway, but keeps the gateway id so termination can
     * reach the session through that gateway.
     */
    public static void addUserAndRemoteSessionMapping(String userSessionSSO, String remoteSessionId, String protocol, Long gatewayId) {
        addUserAndRemoteSessionMapping(userSessionSSO, remoteSessionId, protocol, gatewayId, determineStorageType());
    }

    /**
     * Same mapping as the overload without a gateway; for example "Legacy SSH" becomes 4 and is
     * passed on with the gateway id.
     */
    public static void addUserAndRemoteSessionMapping(String userSessionSSO, String remoteSessionId, String protocol, Long gatewayId, StorageType storageType) {
        int sessionType = -1;
        switch (protocol) {
        case "RDP":
            sessionType = SESSION_TYPE_RDP;
            break;
        case "SSH":
            sessionType = SESSION_TYPE_SSH;
            break;
        case "VNC":
            sessionType = SESSION_TYPE_VNC;
            break;
        case "Telnet":
            sessionType = SESSION_TYPE_TELNET;
            break;
        case "Legacy SSH":
            sessionType = SESSION_TYPE_LEGACY_SSH;
            break;
        case "SQL":
            sessionType = SESSION_TYPE_SQL;
            break;
        case "SFTP":
            sessionType = SESSION_TYPE_SFTP;
            break;
        default:
            LOGGER.log(Level.FINEST, "Unknown protocol type: {0}", protocol);
            break;
        }
        if (sessionType != -1) {
            addUserAndRemoteSessionMapping(userSessionSSO, remoteSessionId, sessionType, gatewayId, storageType);
        }
    }

    public static void addUserAndRemoteSessionMapping(String userSessionSSO, String remoteSessionId, int sessionType) {
        addUserAndRemoteSessionMapping(userSessionSSO, remoteSessionId, sessionType, determineStorageType());
    }

    /**
     * Adds a mapping with no gateway: the in-memory entry gets gateway 0 and the table row leaves
     * GATEWAY_ID unset. Adding the same remote id twice in JVM mode appends a second entry. Every
     * exception is logged and none is thrown.
     */
    public static void addUserAndRemoteSessionMapping(String userSessionSSO, String remoteSessionId, int sessionType, StorageType storageType) {
        try {
            Object sessionId = resolveSessionIdFromSSO(userSessionSSO);
            if (sessionId == null) {
                LOGGER.log(Level.SEVERE, "Unable to add session mapping");
                return;
            }
            if (storageType == StorageType.JVM) {
                // computeIfAbsent creates the list atomically, so two threads adding for the same
                // new user share one list.
                JVM_SESSION_MAP.computeIfAbsent(sessionId, k -> new CopyOnWriteArrayList<>())
                    .add(new SessionEntry(remoteSessionId, sessionType));
            } else {
                DataObject userRemoteSessionDO = getUserRemoteSessionDO(sessionId, remoteSessionId, sessionType, null);
                PersistenceHandler.persistence.add(userRemoteSessionDO);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * As the overload without a gateway, but a null or 0 gateway id is stored as no gateway in
     * both stores.
     */
    public static void addUserAndRemoteSessionMapping(String userSessionSSO, String remoteSessionId, int sessionType, Long gatewayId, StorageType storageType) {
        try {
            Object sessionId = resolveSessionIdFromSSO(userSessionSSO);
            if (sessionId == null) {
                LOGGER.log(Level.WARNING, "Unable to add session mapping");
                return;
            }
            if (storageType == StorageType.JVM) {
                JVM_SESSION_MAP.computeIfAbsent(sessionId, k -> new CopyOnWriteArrayList<>())
                    .add(new SessionEntry(remoteSessionId, sessionType, gatewayId));
            } else {
                DataObject userRemoteSessionDO = getUserRemoteSessionDO(sessionId, remoteSessionId, sessionType, gatewayId);
                PersistenceHandler.persistence.add(userRemoteSessionDO);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Builds a DataObject holding one sessions-mapping row; GATEWAY_ID is written only when
     * non-null and non-zero, so a 0 is never persisted.
     */
    private static DataObject getUserRemoteSessionDO(Object sessionId, String remoteSessionId, int sessionType, Long gatewayId)
            throws Exception {
        DataObject userRemoteSessionDO = PersistenceHandler.getNewDO();
        Row userRemoteSessionRow = new Row(MSPUtil.getSessionsMappingTableName());
        userRemoteSessionRow.set("USER_SESSION_ID", sessionId);
        userRemoteSessionRow.set("REMOTE_SESSION_ID", remoteSessionId);
        userRemoteSessionRow.set("SESSION_TYPE", Integer.valueOf(sessionType));
        if (gatewayId != null && gatewayId != 0L) {
            userRemoteSessionRow.set("GATEWAY_ID", gatewayId);
        }
        userRemoteSessionDO.addRow(userRemoteSessionRow);
        return userRemoteSessionDO;
    }

    /**
     * Removes the listed remote ids for this user from both stores, whatever the current storage
     * mode, so mappings added under the other mode are removed too. A null array throws inside the
     * try and is only logged.
     */
    public static void removeUserAndRemoteSessionMapping(String userSessionSSO, String[] remoteSessionIds) {
        try {
            Object sessionId = resolveSessionIdFromSSO(userSessionSSO);
            if (sessionId == null) {
                LOGGER.log(Level.WARNING, "Unable to remove session mappings");
                return;
            }
            CopyOnWriteArrayList<SessionEntry> jvmEntries = JVM_SESSION_MAP.get(sessionId);
            if (jvmEntries != null) {
                Set<String> toRemove = new HashSet<>(Arrays.asList(remoteSessionIds));
                jvmEntries.removeIf(entry -> toRemove.contains(entry.remoteSessionId));
                // Drops the user's key once its list is empty, so the map does not keep users who
                // have no remote sessions.
                if (jvmEntries.isEmpty()) {
                    JVM_SESSION_MAP.remove(sessionId);
                }
            }
            // The table delete always runs after the memory removal, even when nothing was found
            // in memory.
            String sessionsMappingTableName = MSPUtil.getSessionsMappingTableName();
            DeleteQuery deleteQuery = new DeleteQueryImpl(MSPUtil.getSessionsMappingTableName());
            Criteria criteria = new Criteria(new Column(sessionsMappingTableName, "USER_SESSION_ID"), sessionId, 0);
            criteria = criteria.and(new Criteria(new Column(sessionsMappingTableName, "REMOTE_SESSION_ID"), remoteSessionIds, 8));
            deleteQuery.setCriteria(criteria);
            PersistenceHandler.persistence.delete(deleteQuery);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Returns in-memory ids first, then table ids; a sessionType of -1 skips the type filter in
     * both. An id present in both stores appears twice. If the query fails, only the in-memory ids
     * are returned. The Long key matches map entries only where the resolved session id was also a
     * Long.
     */
    public static List<String> getAllActiveRemoteSessions(Long userSessionId, int sessionType) {
        List<String> remoteSessionIds = new ArrayList<>();
        // First check JVM cache
        CopyOnWriteArrayList<SessionEntry> jvmEntries = JVM_SESSION_MAP.get(userSessionId);
        if (jvmEntries != null) {
            for (SessionEntry entry : jvmEntries) {
                if (sessionType == -1 || entry.sessionType == sessionType) {
                    remoteSessionIds.add(entry.remoteSessionId);
                }
            }
        }
        // Then check DB
        try {
            String sessionsMappingTableName = MSPUtil.getSessionsMappingTableName();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(sessionsMappingTableName));
            selectQuery.addSelectColumn(new Column(sessionsMappingTableName, "USER_SESSION_ID"));
            selectQuery.addSelectColumn(new Column(sessionsMappingTableName, "REMOTE_SESSION_ID"));
            Criteria criteria = new Criteria(new Column(sessionsMappingTableName, "USER_SESSION_ID"), userSessionId, 0);
            if (sessionType != -1) {
                criteria = criteria.and(new Criteria(new Column(sessionsMappingTableName, "SESSION_TYPE"), Integer.valueOf(sessionType), 0));
            }
            selectQuery.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            if (dataObject != null && dataObject.containsTable(sessionsMappingTableName)) {
                Iterator<Row> rowIterator = dataObject.getRows(sessionsMappingTableName);
                while (rowIterator.hasNext()) {
                    Row row = rowIterator.next();
                    remoteSessionIds.add(row.getString("REMOTE_SESSION_ID"));
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return remoteSessionIds;
    }

    /**
     * Ends every remote session of the user, in-memory entries first and then table rows, and then
     * deletes every mapping for the user in both stores. If the query throws, the catch skips the
     * cleanup, so the mappings stay in place.
     */
    public static void terminateAllUserRemoteSessions(Object userSessionId, boolean isLogout) {
        try {
            LOGGER.log(Level.INFO, "Terminating all remote sessions for user session ID");

            // First check JVM cache
            CopyOnWriteArrayList<SessionEntry> jvmEntries = JVM_SESSION_MAP.get(userSessionId);
            if (jvmEntries != null) {
                for (SessionEntry entry : jvmEntries) {
                    terminateSessionByType(entry.remoteSessionId, entry.sessionType, isLogout);
                }
            }

            // Then check DB
            String sessionsMappingTableName = MSPUtil.getSessionsMappingTableName();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(sessionsMappingTableName));
            selectQuery.addSelectColumn(new Column(sessionsMappingTableName, "USER_SESSION_ID"));
            selectQuery.addSelectColumn(new Column(sessionsMappingTableName, "REMOTE_SESSION_ID"));
            selectQuery.addSelectColumn(new Column(sessionsMappingTableName, "SESSION_TYPE"));
            Criteria criteria = new Criteria(new Column(sessionsMappingTableName, "USER_SESSION_ID"), userSessionId, 0);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            if (dataObject != null && dataObject.containsTable(sessionsMappingTableName)) {
                Iterator<Row> rowIterator = dataObject.getRows(sessionsMappingTableName);
                while (rowIterator.hasNext()) {
                    Row mappingRow = rowIterator.next();
                    String remoteSessionId = mappingRow.getString("REMOTE_SESSION_ID");
                    int sessionType = mappingRow.getInt("SESSION_TYPE");
                    terminateSessionByType(remoteSessionId, sessionType, isLogout);
                }
            } else if (jvmEntries == null || jvmEntries.isEmpty()) {
                LOGGER.log(Level.INFO, "No active remote sessions found for user session ID");
                return;
            }
            // Runs after every termination attempt; because failures are caught in
            // terminateSessionByType, mappings are removed even for sessions that failed to close.
            removeAllUserRemoteSessionMappings(userSessionId);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error in terminateAllUserRemoteSessions for session ID", exception);
        }
    }

    /**
     * Catches each failure here so that one failed session does not stop the loops in
     * terminateAllUserRemoteSessions from reaching the rest.
     */
    private static void terminateSessionByType(String remoteSessionId, int sessionType, boolean isLogout) {
        try {
            switch (sessionType) {
            case SESSION_TYPE_RDP:
            case SESSION_TYPE_SSH:
            case SESSION_TYPE_VNC:
                // The gateway is used only when it is non-zero and AppGatewayMappingUtils says its
                // server is used for connections. For example, id 7 with that check false is reset
                // to 0, and the session is closed through HandshakeManager instead.
                long agServerId = resolveGatewayIdForRemoteSession(remoteSessionId);
                boolean isConnectionViaAG = agServerId != 0L && AppGatewayMappingUtils.isServerUsedForConnection(agServerId);
                if (!isConnectionViaAG) {
                    agServerId = 0L;
                }
                terminateRDPVNCSSHSession(remoteSessionId, agServerId, isLogout);
                break;
            case SESSION_TYPE_TELNET:
            case SESSION_TYPE_LEGACY_SSH:
                terminateTelnetLegacySSHSession(remoteSessionId, isLogout);
                break;
            case SESSION_TYPE_SQL:
                terminateSQLRemoteSession(remoteSessionId, isLogout);
                break;
            case SESSION_TYPE_SFTP:
                UploadSCP.disconnectSFTP(remoteSessionId);
                break;
            default:
                LOGGER.log(Level.WARNING, "Unknown session type");
                break;
            }
        } catch (Exception sessionException) {
            LOGGER.log(Level.SEVERE, sessionException.getMessage(), sessionException);
        }
    }

    /**
     * Clears the in-memory list before the table delete, so the memory part is removed even when
     * the delete fails.
     */
    private static void removeAllUserRemoteSessionMappings(Object userSessionId) {
        JVM_SESSION_MAP.remove(userSessionId);
        try {
            String sessionsMappingTableName = MSPUtil.getSessionsMappingTableName();
            DeleteQuery deleteQuery = new DeleteQueryImpl(sessionsMappingTableName);
            Criteria criteria = new Criteria(new Column(sessionsMappingTableName, "USER_SESSION_ID"), userSessionId, 0);
            deleteQuery.setCriteria(criteria);
            PersistenceHandler.persistence.delete(deleteQuery);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * With a non-zero gateway, sends "terminate:<id>" to that gateway's session; if that send
     * throws, control goes straight to the outer catch and HandshakeManager is not tried. The
     * thread's org settings are captured first and restored in the finally block, whatever the
     * calls in between change.
     */
    private static void terminateRDPVNCSSHSession(String sessionId, long gatewayId, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            LOGGER.log(Level.INFO, "Terminating RDP/VNC/SSH session");
            boolean terminatedViaAG = false;
            if (gatewayId != 0L) {
                AgServerSessionAPI.getSparkSessionByGatewayId(gatewayId).sendMessageToServer("terminate:" + sessionId);
                terminatedViaAG = true;
            }
            if (!terminatedViaAG) {
                try {
                    HandshakeManager.manager.terminateSession(sessionId);
                } catch (Exception hmException) {
                    // Rethrown so that the outer catch logs the full stack trace after this
                    // message.
                    LOGGER.log(Level.SEVERE, "HandshakeManager termination also failed for session");
                    throw hmException;
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * Removes the terminal from the PMPUtils registry before writing the message and
     * disconnecting, so it is unregistered even when the disconnect fails. The org settings are
     * captured and restored in the same way as for RDP/VNC/SSH.
     */
    private static void terminateTelnetLegacySSHSession(String sessionId, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            LOGGER.log(Level.INFO, "Terminating Telnet/Legacy SSH session with session ID");

            if (PMPUtils.hasVirtualTerminal(sessionId)) {
                VirtualTerminal virtualTerminal = PMPUtils.removeVirtualTerminal(sessionId);
                try {
                    String sessionTerminationMessage = I18NUserUtil.getMsg("java.TerminateSSHSession.TerminationMessage");
                    virtualTerminal.getEmulation().writeString("\n" + sessionTerminationMessage);
                    virtualTerminal.disconnect(true, null);
                } catch (Exception disconnectException) {
                    LOGGER.log(Level.SEVERE, disconnectException.getMessage(), disconnectException);
                }
            } else {
                LOGGER.log(Level.WARNING, "No VirtualTerminal found for Telnet/Legacy SSH session");
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    private static void terminateSQLRemoteSession(String sessionId, boolean isLogout) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try {
            LOGGER.log(Level.INFO, "Terminating SQL session with session ID");
            // A session that is not reported alive is only logged; terminateSQLSession is called
            // only for live sessions.
            if (SQLPasswordUtil.getSessionAlive(sessionId)) {
                SQLPasswordUtil.terminateSQLSession(sessionId);
            } else {
                LOGGER.log(Level.WARNING, "SQL session is not alive or not found");
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        } finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }
}
