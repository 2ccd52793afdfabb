/*
 * Static helpers that read and write the agent tables through PersistenceHandler. They cover
 * install-key checks and expiry, agent registration and identity lookup, the agent-to-resource,
 * agent-to-user and owner mappings, ping and port records, the job queue handed to polling agents,
 * configuration and module change tracking, and stored OS query responses. No state is kept in
 * memory besides the logger, so every call works directly against the database. Many failures are
 * logged and turned into a default such as false, -1, null or an empty string, and an id of -1
 * marks an agent, resource or user that is not set. A job fetch refreshes the ping row first and
 * then moves each claimed TRIGGERED operation to PROCESSING; module changes are found by comparing
 * against the snapshot that backupRecentPushedModule writes and getChangedModules reads and
 * deletes.
 */
package com.adventnet.passtrix.agent.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.entity.AgentConfiguration;
import com.adventnet.passtrix.agent.entity.AgentFeature;
import com.adventnet.passtrix.agent.entity.AgentOperation;
import com.adventnet.passtrix.agent.entity.AgentOperationStatus;
import com.adventnet.passtrix.agent.entity.AgentUniqueIdentity;
import com.adventnet.passtrix.agent.entity.AgentUsageType;
import com.adventnet.passtrix.agent.entity.OperationType;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.CommonUtils;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and LOGGER is the only field, so calls share no state except what is
 * stored in the database.
 */
public class AgentDBUtil {

    private static final Logger LOGGER = Logger.getLogger(AgentDBUtil.class.getName());

    /**
     * Accepts an install key only when a row matches both the username and the key, the row is not
     * revoked, and its END_TIME is either null (no expiry) or later than now. A missing row, or an
     * END_TIME at or before the current time, yields false. For example, a key whose END_TIME is
     * one hour ahead passes, but the same key fails after revokeInstallationKey, whatever its
     * END_TIME.
     */
    public static boolean verifyInstallationKey(String installationKey,String username) throws Exception {
        boolean isVerified = false;

        Criteria userNameCri = new Criteria(new Column("Ptrx_AgentInstallKey", "USERNAME"), username, 0);
        Criteria keyCri = new Criteria(new Column("Ptrx_AgentInstallKey", "AGENT_INSTALL_KEY"), installationKey, 0);
        Criteria cri = userNameCri.and(keyCri);

        DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", cri);
        if (!dobj.isEmpty()) {
            Row agentRow = dobj.getFirstRow("Ptrx_AgentInstallKey");
            // Revocation is checked before expiry, so a revoked row fails even with a future
            // END_TIME. Boolean.TRUE.equals also treats a null IS_REVOKED as not revoked instead
            // of throwing.
            if(Boolean.TRUE.equals(agentRow.get("IS_REVOKED"))){
                return false;
            }
            if(agentRow.get("END_TIME") == null){
                return true;
            }
            
            // END_TIME is compared as a local date-time against LocalDateTime.now(), which matches
            // how lockAgentKey writes it through Timestamp.valueOf.
            LocalDateTime currTime = LocalDateTime.now();
            Timestamp timeStamp = (Timestamp) agentRow.get("END_TIME");
            LocalDateTime endTime = timeStamp.toLocalDateTime();
            if(endTime.isAfter(currTime)){
                return true;
            }
            
        }
        return isVerified;
    }

    /**
     * Marks the key's row as revoked rather than deleting it, so verifyInstallationKey rejects it
     * from then on. An unknown key is a silent no-op, and failures are only logged.
     */
    public static void revokeInstallationKey(String installKey) {
        try {
            Criteria cri = new Criteria(new Column("Ptrx_AgentInstallKey", "AGENT_INSTALL_KEY"), installKey, 0);
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", cri);
            if (!dobj.isEmpty()) {
                dobj.set("Ptrx_AgentInstallKey", "IS_REVOKED", true);
                PersistenceHandler.persistence.update(dobj);
            }

        } catch (Exception e) {
            LOGGER.severe(" Exception from revokeInstallationKey " + e);
        }
    }

    /**
     * Stores an agent and returns (true, id of the stored row), or (false, -1) after logging any
     * failure. The lookup by name and IP address lets a re-registering agent reuse the id already
     * recorded for that name and address.
     */
    public static AbstractMap.SimpleEntry<Boolean, Long> addAgentInfo(Agent agent) {
        try {
            String agentName = agent.getAgentName();
            String ipAddress = agent.getIpaddress();
            Long existingAgentId = com.adventnet.passtrix.agent.AgentUtil.getInstance().getAgentId(agentName, ipAddress);
            // The existing id is taken over only when the agent's user equals the owner name
            // looked up for the existing id. Otherwise the row is written under the id the
            // agent already holds.
            if(existingAgentId != null) {
                if(agent.getUser().equals(PersistenceHandler.getUserName(getAgentOwnerId(existingAgentId)))) {
                    agent.setAgentId(existingAgentId);
                }
            }
            // The id is read back from the persisted data object rather than from agent, so the
            // caller gets whatever id the row was actually written under.
            DataObject agentDataObject = agent.toDataObject();
            PersistenceHandler.persistence.update(agentDataObject);
            Row dobjRow = agentDataObject.getRow("Ptrx_AgentInfo");
            Long agentId = (Long) dobjRow.get("AGENT_ID");
            return new AbstractMap.SimpleEntry<>(true, agentId);
        } catch (Exception e) {
            LOGGER.severe(" Exception from addAgentInfo " + e);
            return new AbstractMap.SimpleEntry<>(false, -1L);
        }
    }

    /**
     * Persists the identity object as given and returns true, or false after logging a failure;
     * the result is never null.
     */
    public static Boolean addAgentUniqueIdentity(AgentUniqueIdentity agentUniqueIdentity) {

        try {
            DataObject agentUniqueIdentityDataObject = agentUniqueIdentity.toDataObject();
            PersistenceHandler.persistence.update(agentUniqueIdentityDataObject);
            return true;
        } catch (Exception ex) {
            LOGGER.severe(" Exception from addAgentInfo " + ex);
            return false;
        }
    }

    /**
     * Looks up an existing agent by hardware identity. DEVICE_NAME and DOMAIN_NAME always take
     * part, while SERVICE_TAG and UUID are added only when the agent policies paramater3 and
     * paramater4 are enabled. With both policies off, two machines that share a device name and a
     * domain name resolve to the same agent id. Returns (true, AGENT_ID of the matched row), or
     * (false, -1) when nothing matches or the lookup fails.
     */
    public static AbstractMap.SimpleEntry<Boolean, Long> isAgentUniqueIdentityExists(String deviceName, String domainName, String serviceTag, String uuid) {

        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AgentUniqueIdentity", "DEVICE_NAME"), deviceName, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_AgentUniqueIdentity", "DOMAIN_NAME"), domainName, 0));
            if (AgentUtil.isAgentPolicyEnabled("paramater3")) {
                criteria = criteria.and(new Criteria(new Column("Ptrx_AgentUniqueIdentity", "SERVICE_TAG"), serviceTag, 0));
            }
            if (AgentUtil.isAgentPolicyEnabled("paramater4")) {
                criteria = criteria.and(new Criteria(new Column("Ptrx_AgentUniqueIdentity", "UUID"), uuid, 0));
            }
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AgentUniqueIdentity", criteria);

            // Both checks are needed because a result can either lack the table entirely or hold
            // it with no rows; in both cases no agent matches.
            if (!dataObject.containsTable("Ptrx_AgentUniqueIdentity") || dataObject.isEmpty()) {
                return new AbstractMap.SimpleEntry<>(false, -1L);
            }

            Row agentRow = dataObject.getRow("Ptrx_AgentUniqueIdentity");
            Long agentId = (Long) agentRow.get("AGENT_ID");
            return new AbstractMap.SimpleEntry<>(true, agentId);
        } catch (Exception ex) {
            LOGGER.severe(" Exception from isAgentUniqueIdentityExists " + ex);
            return new AbstractMap.SimpleEntry<>(false, -1L);
        }
    }

    /**
     * Binds a device agent to a resource. Any row naming this resource or this agent is removed
     * first, so afterwards the new pair is the only mapping for either id. A resource given a new
     * agent drops its old agent, and an agent moved to a new resource drops its old resource.
     * Returns false, after logging, if any step throws.
     */
    public static boolean addAgentIdResourceIdMapping(Long agentId, Long resourceId) {
        try {
            Criteria deleteCriteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping", "RESOURCEID"), resourceId, 0);
            PersistenceHandler.delete(deleteCriteria);
            deleteCriteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping", "AGENT_ID"), agentId, 0);
            PersistenceHandler.delete(deleteCriteria);
            DataObject agentAuthTokenDO = PersistenceHandler.getNewDO();
            Row agentRow = new Row("Ptrx_AgentAuthTokenMapping");
            agentRow.set("RESOURCEID", resourceId);
            agentRow.set("AGENT_ID", agentId);
            agentAuthTokenDO.addRow(agentRow);
            PersistenceHandler.update(agentAuthTokenDO);
            return true;
        } catch (Exception ex) {
            LOGGER.severe(" Exception from addAgentIdResourceIdMapping " + ex);
            return false;
        }
    }

    /**
     * Binds a user agent to a user. The agent's resource mapping is deleted first, so an agent
     * that now serves a user is no longer mapped to a resource. The user's existing row is then
     * repointed to this agent; failing that, the agent's existing row is repointed to this user;
     * otherwise a new row is inserted. Existing rows are reused before a new one is added.
     */
    public static boolean addAgentIdUserIdMapping(Long agentId, Long associatedUserId) {
        try {
            Criteria deleteCriteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping", "AGENT_ID"), agentId, 0);
            PersistenceHandler.delete(deleteCriteria);
            DataObject dobj;
            Criteria userIDexist = new Criteria(new Column("Ptrx_UserAgentAuthtokenMapping", "USER_ID"), associatedUserId, 0);
            dobj = PersistenceHandler.getObjects("Ptrx_UserAgentAuthtokenMapping", userIDexist);
            boolean isUpdated = false;

            // containsTable serves as the emptiness test. Only when the user already has a row is
            // its first row rewritten, and dobj is kept so that the final update writes it.
            if (dobj.containsTable("Ptrx_UserAgentAuthtokenMapping")) {
                Row userIdRow = dobj.getFirstRow("Ptrx_UserAgentAuthtokenMapping");
                userIdRow.set("AGENT_ID", agentId);
                dobj.updateRow(userIdRow);
                isUpdated = true;
            }
            // dobj is reassigned here, so the final update writes whichever of the two lookups
            // produced the changed row.
            if (!isUpdated) {
                Criteria agentIDexist = new Criteria(new Column("Ptrx_UserAgentAuthtokenMapping", "AGENT_ID"), agentId, 0);
                dobj = PersistenceHandler.getObjects("Ptrx_UserAgentAuthtokenMapping", agentIDexist);
                if (dobj.containsTable("Ptrx_UserAgentAuthtokenMapping")) {
                    Row associatedIdRow = dobj.getFirstRow("Ptrx_UserAgentAuthtokenMapping");
                    associatedIdRow.set("USER_ID", associatedUserId);
                    dobj.updateRow(associatedIdRow);
                    isUpdated = true;
                }
            }

            if (!isUpdated) {
                DataObject agentAuthTokenDO = PersistenceHandler.getNewDO();
                Row agentRow = new Row("Ptrx_UserAgentAuthtokenMapping");
                agentRow.set("USER_ID", associatedUserId);
                agentRow.set("AGENT_ID", agentId);
                agentAuthTokenDO.addRow(agentRow);
                PersistenceHandler.update(agentAuthTokenDO);
            } else {
                PersistenceHandler.update(dobj);
            }
            return true;
        } catch (Exception ex) {
            LOGGER.severe(" Exception from addAgentIdUserIdMapping " + ex);
            return false;
        }
    }

    /**
     * Rebuilds an Agent from its Ptrx_AgentInfo row. It returns null when there is no row or any
     * read fails, for instance when TIME, AGENT_TYPE or a feature flag is null and cannot be
     * converted or unboxed. The stored USER_NAME is replaced by the owner's name whenever an owner
     * mapping exists, and that one name is passed to the constructor twice.
     */
    public static Agent getAgent(long agentId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), agentId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AgentInfo", criteria);
            if (dataObject.isEmpty()) {
                return null;
            }
            Row agentRow = dataObject.getRow("Ptrx_AgentInfo");
            agentId = (long) agentRow.get("AGENT_ID");
            String ipAddress = (String) agentRow.get("IPADDRESS");
            String deviceName = (String) agentRow.get("AGENT_NAME");
            String username = (String) agentRow.get("USER_NAME");
            String loginName = (String) agentRow.get("LOGINNAME");
            String password = (String) agentRow.get("PASSWORD");
            String osType = (String) agentRow.get("OSTYPE");
            Timestamp installedTime = (Timestamp) agentRow.get("TIME");
            Integer agentType = (Integer) agentRow.get("AGENT_TYPE");
            String agentUsageType = (String) agentRow.get("AGENT_USAGE_TYPE");
            String authtoken = (String) agentRow.get("AUTH_TOKEN");
            Long version = (Long) agentRow.get("AGENT_VERSION");

            Long ownerId = getAgentOwnerId(agentId);
            if (ownerId != -1) {
                username = PMPUtils.getUserName(ownerId);
            }
            // Any AGENT_USAGE_TYPE other than the DEVICE text maps to USER, and a null
            // AGENT_VERSION becomes an empty string. A null AGENT_USAGE_TYPE throws and ends in
            // the null return.
            Agent agent = new Agent(ipAddress, deviceName, username, username, osType, installedTime.toString(), authtoken, agentType.toString(),
                    agentUsageType.equals(AgentUsageType.DEVICE.toString()) ? AgentUsageType.DEVICE : AgentUsageType.USER, version == null ? "" : version.toString());
            boolean isPasswordResetEnabled = (boolean)agentRow.get("IS_PASSWORD_RESET_ENABLED");
            boolean isSSPEEnabled = (boolean)agentRow.get("IS_SSPE_ENABLED");
            boolean isZTEnabled = (boolean)agentRow.get("IS_ZT_ENABLED");
            // The feature list comes from the three boolean columns plus the certificate flag of
            // the configuration. For example, IS_PASSWORD_RESET_ENABLED true and IS_ZT_ENABLED
            // true give [MANAGE_PASSWORDS, ZERO_TRUST], with CERTIFICATE_MANAGEMENT appended if
            // that module is on.
            JSONArray featureList = new JSONArray();
            if(isPasswordResetEnabled){
                featureList.put(AgentFeature.MANAGE_PASSWORDS.toString());
            }
            if(isSSPEEnabled){
                featureList.put(AgentFeature.SSPE.toString());
            }
            if(isZTEnabled){
                featureList.put(AgentFeature.ZERO_TRUST.toString());
            }
 
            // Certificate management has no column in Ptrx_AgentInfo, so it is taken from the
            // agent's configuration instead.
            AgentConfiguration agentConfiguration = AgentConfiguration.getAgentConfiguration(agentId);
            if(agentConfiguration.isCertificateModuleEnabled()){
               featureList.put(AgentFeature.CERTIFICATE_MANAGEMENT.toString());
            }
 
            agent.addFeatures(featureList);
            agent.setAgentId(agentId);
            return agent;

        } catch (Exception ex) {
            LOGGER.severe(" Exception from getAgentDataObject " + ex);
            return null;
        }
    }

    /**
     * Returns the RESOURCEID that addAgentIdResourceIdMapping mapped to the agent, or -1 when
     * there is no mapping or the lookup fails. Only the first row is read.
     */
    public static long getAgentMappedResourceId(Long agentId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping", "AGENT_ID"), agentId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AgentAuthTokenMapping", criteria);
            if (dataObject.isEmpty()) {
                return -1;
            }

            Row agentRow = dataObject.getRow("Ptrx_AgentAuthTokenMapping");
            Long resourceId = (Long) agentRow.get("RESOURCEID");

            return resourceId;

        } catch (Exception ex) {
            LOGGER.severe(" Exception from getAgentMappedResourceId " + ex);
            return -1;
        }
    }
    
    /**
     * Counterpart for user agents: returns the USER_ID written by addAgentIdUserIdMapping, with -1
     * meaning no mapping or a failed lookup.
     */
    public static long getAgentMappedUserId(Long agentId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_UserAgentAuthtokenMapping", "AGENT_ID"), agentId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserAgentAuthtokenMapping", criteria);
            if (dataObject.isEmpty()) {
                return -1;
            }

            Row agentRow = dataObject.getRow("Ptrx_UserAgentAuthtokenMapping");
            Long userId = (Long) agentRow.get("USER_ID");

            return userId;

        } catch (Exception ex) {
            LOGGER.severe(" Exception from getAgentMappedUserId " + ex);
            return -1;
        }
    }
    
    /**
     * Returns the USERID stored in Ptrx_AgentOwnerMapping, or -1 when the agent has no owner row
     * or the read fails. getAgent checks for -1 before it resolves a user name.
     */
    public static long getAgentOwnerId(Long agentId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AgentOwnerMapping", "AGENT_ID"), agentId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AgentOwnerMapping", criteria);
            if (dataObject.isEmpty()) {
                return -1;
            }

            Row agentRow = dataObject.getRow("Ptrx_AgentOwnerMapping");
            Long userId = (Long) agentRow.get("USERID");

            return userId;

        } catch (Exception ex) {
            LOGGER.severe(" Exception from getAgentMappedUserId " + ex);
            return -1;
        }
    }

    /**
     * Handles an agent's poll. The ping time is refreshed first, so an agent that asks for work
     * counts as recently seen even when no jobs are waiting. The pending operations are then
     * collected and claimed.
     */
    public static ArrayList<Map<String, Object>> fetchJobs(Agent agent) {
        updateAgentActivityTime(agent.getAgentId(), agent.getResourceId());
        ArrayList<Map<String, Object>> jobArray = new ArrayList<>();
        jobArray = getAgentOperations(agent);
        return jobArray;
    }

    /**
     * Records the current time in milliseconds as the agent's last contact. The existing
     * Ptrx_AgentPingStatus row is updated, or a row with the agent and resource ids is created on
     * first contact. An agent id of -1 is ignored and failures are only logged, so this
     * bookkeeping never makes a poll fail.
     */
    public static void updateAgentActivityTime(Long agentId, Long resourceId) {
        try {
            if(agentId == -1){
                return ;
            }
            Criteria crit = new Criteria(new Column("Ptrx_AgentPingStatus", "AGENT_ID"), agentId, 0);
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentPingStatus", crit);
            if (!dobj.isEmpty()) {
                dobj.set("Ptrx_AgentPingStatus", "LASTUPDATETIME", System.currentTimeMillis());
                PersistenceHandler.update(dobj);
            } else {
                // Later calls change only LASTUPDATETIME, so the stored RESOURCEID stays the one
                // given on first contact.
                DataObject dataObj = PersistenceHandler.persistenceNT.get("Ptrx_AgentPingStatus", (Criteria) null);
                Row row = new Row("Ptrx_AgentPingStatus");
                row.set("AGENT_ID", agentId);
                row.set("RESOURCEID", resourceId);
                row.set("LASTUPDATETIME", System.currentTimeMillis());
                dataObj.addRow(row);
                PersistenceHandler.persistence.update(dataObj);
            }
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Unable to update agent last update time ", exp);
        }
    }

    /**
     * Records a port for an agent in two-way mode. Device agents (resourceId not -1) use
     * Ptrx_ResourceAgentPort; user agents use Ptrx_UserAgentPort and then need a userId. The
     * agent's previous row is deleted first, so calling this after addAgentScheduleTime switches
     * the agent to PORT set, SCHEDULETIME null and ISONEWAYAGENT false. Returns false for a -1
     * agent, for a -1 user in the user branch, or on any failure.
     */
    public static boolean addAgentPort(Long resourceId, Long agentId, Long userId, String port) {
        try {
            if (agentId == -1) {
                return false;
            }
            if (resourceId != -1) {
                Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"), agentId, 0);
                PersistenceHandler.delete(criteria);
                DataObject dObj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_ResourceAgentPort");
                row.set("RESOURCEID", resourceId);
                row.set("PORT", port);
                row.set("SCHEDULETIME", null);
                row.set("ISONEWAYAGENT", false);
                row.set("AGENT_ID", agentId);
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
                return true;
            } else {
                if (userId == -1) {
                    return false;
                }
                Criteria criteria = new Criteria(new Column("Ptrx_UserAgentPort", "AGENT_ID"), agentId, 0);
                PersistenceHandler.delete(criteria);
                DataObject dObj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_UserAgentPort");
                row.set("USERID", userId);
                row.set("PORT", port);
                row.set("SCHEDULETIME", null);
                row.set("ISONEWAYAGENT", false);
                row.set("AGENT_ID", agentId);
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
                return true;
            }
        } catch (Exception e1) {
            LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
            return false;
        }
    }

    /**
     * Mirror of addAgentPort for one-way agents. It does the same delete-then-insert on the same
     * tables, but with PORT null, SCHEDULETIME set and ISONEWAYAGENT true, so each agent keeps one
     * row in one of the two modes. When both resourceId and userId are -1, nothing is written and
     * nothing signals it.
     */
    public static void addAgentScheduleTime(Long agentId, Long resourceId, Long userId, String jobScheduledTime) {
        try {
            if (agentId == -1) {
                return;
            }
            if (resourceId != -1) {
                Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"), agentId, 0);
                PersistenceHandler.delete(criteria);
                DataObject dObj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_ResourceAgentPort");
                row.set("RESOURCEID", resourceId);
                row.set("AGENT_ID", agentId);
                row.set("PORT", null);
                // SCHEDULETIME is written from a String here, but isAgentActive and
                // getScheduleTime read it back as a long, so the value is expected to be a whole
                // number.
                row.set("SCHEDULETIME", jobScheduledTime);
                row.set("ISONEWAYAGENT", true);
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
            } else if (userId != -1) {
                Criteria criteria = new Criteria(new Column("Ptrx_UserAgentPort", "AGENT_ID"), agentId, 0);
                PersistenceHandler.delete(criteria);
                DataObject dObj = PersistenceHandler.getNewDO();
                Row row = new Row("Ptrx_UserAgentPort");
                row.set("USERID", userId);
                row.set("AGENT_ID", agentId);
                row.set("PORT", null);
                row.set("SCHEDULETIME", jobScheduledTime);
                row.set("ISONEWAYAGENT", true);
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
            }
        } catch (Exception e1) {
            LOGGER.log(Level.SEVERE, "Unable to add agent schedule time ", e1);
        }
    }

    /**
     * Decides whether a device agent has checked in recently by joining its port row to its ping
     * row on AGENT_ID. When SCHEDULETIME, read as seconds, exceeds 1800, the allowed gap is twice
     * that interval; otherwise it is 30 minutes. For example, SCHEDULETIME 3600 gives 3600 × 1000
     * × 2 = 7,200,000 ms, so a ping 90 minutes ago counts as active. SCHEDULETIME 600 falls back
     * to 1,800,000 ms, so the same ping is inactive. No port row, which includes user agents, or
     * any failure yields false.
     */
    public static boolean isAgentActive(Long agentId) {
        boolean toRet = false;

        try {

            DataObject obj = null;
            String tableName = "Ptrx_ResourceAgentPort";
            Table baseTable = new Table(tableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            String confJoinTable = "Ptrx_AgentPingStatus";
            String[] confJoinCol1 = {"AGENT_ID"};
            String[] confJoinCol2 = {"AGENT_ID"};

            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "SCHEDULETIME"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "LASTUPDATETIME"));

            Join join = new Join(tableName, confJoinTable, confJoinCol1, confJoinCol2, 2);
            query.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"), agentId, 0);
            query.setCriteria(criteria);

            obj = PersistenceHandler.persistence.get(query);
            if (obj.containsTable(tableName)) {
                Object schValue = obj.getFirstValue("Ptrx_ResourceAgentPort", "SCHEDULETIME");
                // A null SCHEDULETIME, as written by addAgentPort, reads as 0 and so takes the
                // 30-minute branch.
                long schTime = schValue == null ? 0L : (long) schValue;

                long lastUpdateTime = (long) obj.getFirstValue("Ptrx_AgentPingStatus", "LASTUPDATETIME");

                if (schTime > 1800) {
                    // The interval is scaled from seconds to milliseconds and then doubled, giving
                    // the agent two full intervals to check in.
                    if ((System.currentTimeMillis() - lastUpdateTime) < (schTime * 1000L * 2)) {
                        toRet = true;
                    }
                } else if ((System.currentTimeMillis() - lastUpdateTime) < (1000L * 30L * 60L)) {
                    toRet = true;
                }
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to determine isAgentActive ", ex);
        }

        return toRet;
    }

    /**
     * Overwrites all three feature columns from the list, so a feature missing from the list is
     * stored as disabled. This differs from updateAgentFeatures, which leaves absent keys alone.
     * CERTIFICATE_MANAGEMENT has no column here and is ignored. A -1 agent or a missing row writes
     * nothing.
     */
    public static void addAgentFeatures(Long agentId, List<AgentFeature> featureList) {
        if (agentId == -1) {
            return;
        }
        Criteria criteria = new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), agentId, 0);
        try {
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInfo", criteria);
            if (dobj.containsTable("Ptrx_AgentInfo")) {
                dobj.set("Ptrx_AgentInfo", "IS_PASSWORD_RESET_ENABLED", featureList.contains(AgentFeature.MANAGE_PASSWORDS));
                dobj.set("Ptrx_AgentInfo", "IS_SSPE_ENABLED", featureList.contains(AgentFeature.SSPE));
                dobj.set("Ptrx_AgentInfo", "IS_ZT_ENABLED", featureList.contains(AgentFeature.ZERO_TRUST));
                PersistenceHandler.update(dobj);
            }
        } catch (Exception e1) {
            LOGGER.log(Level.SEVERE, "Unable to add agent Features ", e1);
        }
    }
    
    /**
     * Partial update: only the keys present in featureList are written. A value that is neither a
     * boolean nor the text true or false throws inside the try and is logged, and the row is left
     * unchanged because the update is never reached.
     */
    public static void updateAgentFeatures(Long agentId, JSONObject featureList) {
        if (agentId == -1) {
            return;
        }
        Criteria criteria = new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), agentId, 0);
        try {
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInfo", criteria);
            if (dobj.containsTable("Ptrx_AgentInfo")) {
                if(featureList.has("isPasswordResetEnabled")){
                    dobj.set("Ptrx_AgentInfo", "IS_PASSWORD_RESET_ENABLED", featureList.getBoolean("isPasswordResetEnabled"));
                }
                if(featureList.has("isSspeEnabled")){
                    dobj.set("Ptrx_AgentInfo", "IS_SSPE_ENABLED", featureList.getBoolean("isSspeEnabled"));
                }
                if(featureList.has("isZeroTrustEnabled")){
                    dobj.set("Ptrx_AgentInfo", "IS_ZT_ENABLED", featureList.getBoolean("isZeroTrustEnabled"));
                }
                PersistenceHandler.update(dobj);
            }
        } catch (Exception e1) {
            LOGGER.log(Level.SEVERE, "Unable to add agent Features ", e1 + "\n" + e1.getMessage());
        }
    }

    /**
     * Deletes matching owner rows for the agent and then inserts a row pairing agentId with
     * userId. Agents without an id (-1) are skipped, and failures are logged.
     */
    public static void addAgentOwnerMapping(Agent agent, Long userId) {
        try {
            Long agentId = agent.getAgentId();
            if (agentId == -1) {
                return;
            }
            Criteria criteriaAgentOwner = new Criteria(new Column("Ptrx_AgentOwnerMapping", "AGENT_ID"), agentId, 0);
            criteriaAgentOwner.and(new Criteria(new Column("Ptrx_AgentOwnerMapping", "USERID"), userId, 0));
            PersistenceHandler.delete(criteriaAgentOwner);

            PersistenceHandler.getObjects("Ptrx_AgentOwnerMapping", criteriaAgentOwner);
            DataObject updateDO = PersistenceHandler.getNewDO();
            Row agentOwner = new Row("Ptrx_AgentOwnerMapping");
            agentOwner.set("AGENT_ID", agentId);
            agentOwner.set("USERID", userId);
            updateDO.addRow(agentOwner);
            PersistenceHandler.update(updateDO);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to add agent Features ", ex);
        }
    }

    /**
     * Builds the job list returned to a polling agent. The cut-off time is the start of a
     * FREEZEAGENT operation when one exists, otherwise now. Account jobs and service-account jobs
     * are claimed first, and whether both came back empty is passed on as lessEqual when resource
     * jobs are queried. All operations are merged and each is converted by its job kind; an
     * operation flagged as neither an account job nor a resource job is left out of the list.
     */
    public static ArrayList<Map<String, Object>> getAgentOperations(Agent agent) {
        Long time = getDisassociatedAgentTime(agent);
        ArrayList<Map<String, Object>> jobs = new ArrayList<>();
        ArrayList<AgentOperation> agentOperations = getAgentOperationAccount(agent, time);
        ArrayList<AgentOperation> agentSerivceAccountOperations = getAgentOperationServiceAccount(agent, time);
        // lessEqual switches the time comparator used by getAgentOperationResource from 7 to 6, so
        // resource jobs are filtered differently around the cut-off when no account work was
        // found.
        boolean lessEqual = (agentOperations.isEmpty() && agentSerivceAccountOperations.isEmpty());
        ArrayList<AgentOperation> resourceOperations = getAgentOperationResource(agent, time, lessEqual);

        agentOperations.addAll(agentSerivceAccountOperations);
        agentOperations.addAll(resourceOperations);
        // Long.compare on the initiation times puts older operations first. List.sort is stable,
        // so operations with equal times keep the order in which they were appended: account,
        // service account, resource.
        agentOperations.sort((operation1, operation2) -> Long.compare(operation1.getOperationInitiatedTime(), operation2.getOperationInitiatedTime()));

        for (AgentOperation operation : agentOperations) {
            if (operation.getIsAccountJob()) {
                jobs.add(operation.toAgentOperationMapAccount());
            } else if (operation.getIsResourceJob()) {
                jobs.add(operation.toAgentOperationMapResource());
            }
        }

        return jobs;
    }

    /**
     * Reads IS_DISASSOCIATED from the first matching agent row. No row, or any failure such as a
     * null value that cannot be unboxed, reports false.
     */
    public static boolean isAgentDisassociated(Long agentId) {
        boolean isDisassociated = false;
        Criteria criteria = new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), agentId, 0);
        try {
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInfo", criteria);
            if (dobj.containsTable("Ptrx_AgentInfo")) {
                isDisassociated = (Boolean) dobj.getFirstValue("Ptrx_AgentInfo", "IS_DISASSOCIATED");
            }
        } catch (Exception ex) {
            LOGGER.severe(" Exception from isAgentDisassociated " + ex);
        }
        return isDisassociated;
    }

    /**
     * Returns the OPERATIONINITIATETIME of the agent's FREEZEAGENT operation, matched by AGENT_ID
     * when the agent has one and otherwise by RESOURCEID. When there is no such operation or the
     * lookup fails, it returns the current time in milliseconds. The result is the time bound that
     * the operation queries compare against.
     */
    public static Long getDisassociatedAgentTime(Agent agent) {

        Long time = System.currentTimeMillis();
        Long agentId = agent.getAgentId();
        Long resourceId = agent.getResourceId();
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONTYPE"), "FREEZEAGENT", 0);
        if (agentId != null && agentId != -1) {
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "AGENT_ID"), agentId, 0));
        } else if (resourceId != null && resourceId != -1) {
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "RESOURCEID"), resourceId, 0));
        }
        try {
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_ResourceAgentOperation", criteria);
            if (dobj.containsTable("Ptrx_ResourceAgentOperation")) {
                time = (Long) dobj.getFirstValue("Ptrx_ResourceAgentOperation", "OPERATIONINITIATETIME");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to get disassociated time ", ex);
        }
        return time;
    }

    /**
     * Claims the triggered password operations for accounts on the agent's resource.
     * Ptrx_AgentOperation is joined to Ptrx_Account on ACCOUNTID so that the account's RESOURCEID
     * can filter, and each row must be TRIGGERED with its initiation time compared to the cut-off.
     * Every returned row is switched to PROCESSING and written back in one update, so a later poll
     * does not hand out the same operation again. If nothing was claimed and account addition is
     * scheduled for the resource, a DISCOVER_ACCOUNTS resource job with operation id -1 is
     * returned instead.
     */
    public static ArrayList<AgentOperation> getAgentOperationAccount(Agent agent, Long time) {
        ArrayList<AgentOperation> operations = new ArrayList<>();
        DataObject agentOperationDO;
        Long agentId = agent.getAgentId();
        Long resourceId = agent.getResourceId();
        try {
            String tableName = "Ptrx_AgentOperation";
            Table table = new Table(tableName);
            SelectQuery query = new SelectQueryImpl(table);
            String confJoinTable = "Ptrx_Account";
            String[] joinCol1 = {"ACCOUNTID"};
            String[] joinCol2 = {"ACCOUNTID"};
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "OPERATION_ID"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "ACCOUNTID"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "OPERATIONTYPE"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "OPERATIONINITIATETIME"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "OPERATIONSTATUS"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "TMPPASSWORD"));
            query.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
            Join agentOperationJoin = new Join(tableName, confJoinTable, joinCol1, joinCol2, 2);
            new SortColumn(new Column("Ptrx_AgentOperation", "OPERATIONTYPE"), true);
            query.addJoin(agentOperationJoin);
            Criteria criteria;
            Criteria critTemp;
            Column critCol = new Column("Ptrx_Account", "RESOURCEID");
            critTemp = new Criteria(critCol, resourceId, 0);
            criteria = critTemp;
            criteria = criteria.and(new Criteria(new Column("Ptrx_AgentOperation", "OPERATIONSTATUS"), "TRIGGERED", 0)).and(new Criteria(new Column("Ptrx_AgentOperation", "OPERATIONINITIATETIME"), time, 7));
            query.setCriteria(criteria);
            agentOperationDO = PersistenceHandler.persistence.get(query);
            Iterator iterator = agentOperationDO.getRows("Ptrx_AgentOperation");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long operationId = row.getLong("OPERATION_ID");
                Long accountId = row.getLong("ACCOUNTID");
                String accountName = PMPUtils.getAccountName(accountId);
                String operationType = row.getString("OPERATIONTYPE");
                String password = row.getString("TMPPASSWORD");
                Long operationInitiatedTime = row.getLong("OPERATIONINITIATETIME");
                // For VERIFYPASSWORD, the account's current stored password replaces the temporary
                // one; other types keep TMPPASSWORD as the password sent.
                if (OperationType.VERIFYPASSWORD == OperationType.valueOf(operationType)) {
                    password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                }
                AgentOperation operation = new AgentOperation(operationId, agentId, OperationType.valueOf(operationType), AgentOperationStatus.PROCESSING, operationInitiatedTime);
                operation.setAccountOperation(accountId, accountName, password);
                
                // CHANGEPASSWORD also carries the current stored password as the old one,
                // alongside the TMPPASSWORD value set above.
                if(OperationType.CHANGEPASSWORD == OperationType.valueOf(operationType)){
                    String oldPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                    operation.setOldPassword(oldPassword);
                }
                operations.add(operation);
                row.set("OPERATIONSTATUS", "PROCESSING");
                agentOperationDO.updateRow(row);
            }
            // The rows are written through DataAccess in one call. If any earlier step throws,
            // this update is skipped and the rows stay TRIGGERED, while the operations built so
            // far are still returned.
            DataAccess.update(agentOperationDO);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to get disassociated time ", ex);
        }
        // This job depends only on the list being empty and on the schedule check, so it is added
        // even when the query above failed.
        if(operations.size() == 0 && AgentPasswordResetHandler.isAddUserAccScheduled(resourceId)){
            AgentOperation operation = new AgentOperation(-1L, agentId, OperationType.DISCOVER_ACCOUNTS, AgentOperationStatus.PROCESSING, System.currentTimeMillis());
            operation.setResourceId(resourceId);
            operation.setIsResourceJob(true);
            operations.add(operation);
        }

        return operations;
    }

    /**
     * Claims the triggered service-account password operations for the agent's resource, using the
     * same TRIGGERED status and cut-off comparator as the account query. Each becomes a
     * SERVICE_ACCOUNT_CHANGE_PASSWORD operation carrying the account name, its current stored
     * password, the domain and the restart flag, and its row moves to PROCESSING. These operations
     * are built with id -1 rather than a row id.
     */
    private static ArrayList<AgentOperation> getAgentOperationServiceAccount(Agent agent, Long time) {
        Long agentId = agent.getAgentId();
        ArrayList<AgentOperation> toRet = new ArrayList<>();
        try {
            Criteria agentCriteria = new Criteria(new Column("Ptrx_SAAgentOperation", "RESOURCEID"), agent.getResourceId(), 0);
            agentCriteria = agentCriteria.and(new Criteria(new Column("Ptrx_SAAgentOperation", "OPERATIONSTATUS"), "TRIGGERED", 0));
            agentCriteria = agentCriteria.and(new Criteria(new Column("Ptrx_SAAgentOperation", "OPERATIONINITIATETIME"), time, 7));
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_SAAgentOperation", agentCriteria);
            Iterator<Row> iterator = dObj.getRows("Ptrx_SAAgentOperation");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                String operationType = (String) row.get("OPERATIONTYPE");
                Long accId = (Long) row.get("ACCOUNTID");
                String accName = PMPUtils.getAccountName(accId);
                String domainName = (String) row.get("DOMAINNAME");
                boolean isRestart = (boolean) row.get("ISRESTARTSERVICE");
                Long operationInitiatedTime = (Long) row.get("OPERATIONINITIATETIME");
                String pass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
                AgentOperation agentOperation = new AgentOperation(-1L, agentId, OperationType.SERVICE_ACCOUNT_CHANGE_PASSWORD, AgentOperationStatus.PROCESSING, operationInitiatedTime);
                agentOperation.setServiceAccountOperation(accName, pass, accId, isRestart, domainName);
                toRet.add(agentOperation);
                row.set("OPERATIONSTATUS", "PROCESSING");
                dObj.updateRow(row);
            }
            PersistenceHandler.update(dObj);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching agent sa operations ", ex);
        }
        return toRet;
    }

    /**
     * Claims triggered resource-level operations: by RESOURCEID for device agents and by AGENT_ID
     * for user agents. The cut-off comparator depends on lessEqual. Each row becomes an operation
     * according to its type. A FREEZEAGENT row ends the scan once it is added, so later rows in
     * this result stay TRIGGERED for another poll. Types without a case are written back unchanged
     * and produce no operation.
     */
    public static ArrayList<AgentOperation> getAgentOperationResource(Agent agent, Long time, boolean lessEqual) {
        ArrayList<AgentOperation> operations = new ArrayList<>();
        Long agentId = agent.getAgentId();
        Long resourceId = agent.getResourceId();
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "RESOURCEID"), resourceId, 0);   
            if(agent.isUserAgent()){
                // For a user agent the resource filter is replaced, not combined, so only rows
                // addressed to this agent id are returned.
                criteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "AGENT_ID"), agent.getAgentId(), 0);   
            }
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONSTATUS"), "TRIGGERED", 0));
            if (lessEqual) {
                Criteria disasociationCrit = new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONINITIATETIME"), time, 6);
                criteria = criteria.and(disasociationCrit);
            } else {
                Criteria disasociationCrit = new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONINITIATETIME"), time, 7);
                criteria = criteria.and(disasociationCrit);
            }
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceAgentOperation", criteria);
            Iterator<Row> iterator = dObj.getRows("Ptrx_ResourceAgentOperation");
            boolean flag = false;
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long resId = (Long) row.get("RESOURCEID");
                String operationType = (String) row.get("OPERATIONTYPE");
                String operationStatus = (String) row.get("OPERATIONSTATUS");
                Long operationId = (Long) row.get("OPERATION_ID");
                Long accountId = (Long) row.get("ACCOUNTID");
                Long operationInitiatedTime = (Long) row.get("OPERATIONINITIATETIME");
                AgentOperation operation = new AgentOperation(operationId, agentId, OperationType.valueOf(operationType), AgentOperationStatus.PROCESSING, operationInitiatedTime);
                switch (OperationType.valueOf(operationType)) {
                    // Unlike the other cases, the freeze row is not moved to PROCESSING and keeps
                    // its stored status. The flag ends the loop right after this row is written
                    // back.
                    case FREEZEAGENT: {
                        Long freezeTime = row.getLong("FREEZETIME");
                        operation.setResourceOperation(resId, freezeTime);
                        operations.add(operation);
                        flag = true;
                        break;
                    }
                    // Builds a listener run: listener id, account, listener name, file size,
                    // pre-command and an argument string. The password history id is taken from
                    // the DETAILS JSON when present; without it, the history lookups receive null.
                    case EXECUTELISTENER: {
                        Long listenerId = (Long) row.get("LISTENERID");
                        Long pwdHistoryId = null;
                        String detailsString = CommonUtils.getStringInputStreamReader((InputStream) row.get("DETAILS"));
                        if (MSPUtil.isValid(detailsString)) {
                            JSONObject detailsObj = new JSONObject(detailsString);
                            pwdHistoryId = detailsObj.getLong("pwdHistoryId");
                        }
                        boolean isPreResetListener = ListenerUtil.isListenerExecutionOrderEnabled(listenerId, ListenerUtil.PRE_RESET_LISTENER);
                        String accountName = PMPUtils.getAccountName(accountId);
                        String listenrIdStr = listenerId.toString();
                        String resourceName = PersistenceHandler.getResourceName(resId);
                        String dnsName = PersistenceHandler.getDNSName(resId);
                        String parameter = ListenerUtil.getListenerParameter(listenrIdStr);

                        // The order of the two passwords depends on when the listener runs. A
                        // pre-reset listener gets the current stored password as old and the
                        // history entry as new. A post-reset listener gets the history entry as
                        // old and the now-current stored password as new. If the pre-reset pair is
                        // equal, the old password is taken from the latest successful history
                        // entry instead.
                        if (isPreResetListener) {
                            // URL encoding turns spaces in a password into '+' and escapes other
                            // special characters, so each password stays a single space-delimited
                            // token in the argument string.
                            String oldPassword = URLEncoder.encode(PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId)),"UTF-8");
                            String newPassword = URLEncoder.encode(PasswordUtils.getPasswordHistory(pwdHistoryId, null, null, null, false),"UTF-8");
                            if (oldPassword.equals(newPassword)) {
                                oldPassword = URLEncoder.encode(getPreviousSuccessPassword(accountId));
                            }
                            // The argument string is the resource name, DNS name, account name,
                            // old password, new password and then the listener's own parameters,
                            // each separated by one space.
                            parameter = resourceName + " " + dnsName + " " + accountName + " " + oldPassword + " " + newPassword + " " + parameter;
                        } else {
                            String oldPassword = URLEncoder.encode(PasswordUtils.getPasswordHistory(pwdHistoryId, null, null, null, false),"UTF-8");
                            String newPassword = URLEncoder.encode(PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId)),"UTF-8");
                            parameter = resourceName + " " + dnsName + " " + accountName + " " + oldPassword + " " + newPassword + " " + parameter;
                        }
                        String precommand = ListenerUtil.getListenerPreComand(listenrIdStr);
                        String listenerName = ListenerUtil.getListenerName(listenrIdStr);
                        String fileSize = ListenerUtil.getListenerFileSize(listenrIdStr);
                        operation.setResourceOperation(resId, accountId.longValue(), accountName, listenerId, listenerName, parameter, precommand, fileSize);
                        String loginName = (String) row.get("LOGINNAME");
                        String ipAddress = (String) row.get("IPADDRESS");

                        operations.add(operation);
                        // Only post-reset listeners are audited here, at the moment the job is
                        // handed out, with the listener name in the audit reason.
                        if (!isPreResetListener) {
                            String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ListenerUtil.Listener_Name__fileName", new String[]{listenerName});
                        
                            PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, AuditConstants.postPasswordResetListenerTriggered, reason);

                        }
                        row.set("OPERATIONSTATUS", "PROCESSING");
                        break;
                    }
                    
                    // Sends only the configuration keys flagged as updated.
                    // getUpdatedConfiguration clears those flags, so the same change is not sent
                    // twice.
                    case UPDATE_CONFIGURATION:{
                        JSONObject configuration  = getUpdatedConfiguration(agentId);
                        operation.setConfiguration(configuration);
                        operation.setIsResourceJob(true);
                        operations.add(operation);
                        row.set("OPERATIONSTATUS", "PROCESSING");
                        break;
                    }
                    // Compares the agent's current feature flags and module settings with the
                    // snapshot in PTRX_AGENTMODULECHANGELOG. getChangedModules returns only the
                    // differences and deletes that snapshot.
                    case UPDATE_MODULE:{
                        AgentConfiguration agentConfiguration = AgentConfiguration.getAgentConfiguration(agentId);
                        JSONObject changedModule = getChangedModules(agentId,agent.isFeatureEnabled(AgentFeature.MANAGE_PASSWORDS),
                        agent.isFeatureEnabled(AgentFeature.SSPE),
                        agent.isFeatureEnabled(AgentFeature.ZERO_TRUST),agentConfiguration.isCertificateModuleEnabled(),
                        agentConfiguration.isSensorAgentEnabled(),agentConfiguration.isSensorKeyLoggingEnabled());
                        
                        operation.setModule(changedModule);
                        operation.setIsResourceJob(true);
                        operations.add(operation);
                        row.set("OPERATIONSTATUS", "PROCESSING");
                        break;
                    }
                    // ELEVATE carries the row's FREEZETIME and LOGINNAME. As the last case, it
                    // needs no break.
                    case ELEVATE:
                        operation.setResourceOperation(resId, row.getLong("FREEZETIME"));
                        operation.setLoginname(row.getString("LOGINNAME"));
                        operations.add(operation);
                        row.set("OPERATIONSTATUS", "PROCESSING");
                }
                // Every row is written back, including rows of unhandled types; only rows whose
                // status was set above actually change.
                dObj.updateRow(row);
                if (flag) {
                    break;
                }
            }
            // The update runs once for the whole batch. If any row throws before this point,
            // nothing is written and the rows stay TRIGGERED, while the operations built so far
            // are still returned.
            PersistenceHandler.update(dObj);
            return operations;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return operations;
    }

    /**
     * Stores the latest OS query response for an agent, one row per agent. The existing row is
     * overwritten, or a new row with AGENT_ID is added when none exists or the agent id is -1. The
     * trust score is recalculated first, against the user for user agents and against the resource
     * for device agents. A failure there is logged and does not stop the response from being
     * saved. Errors while saving propagate, and true is returned only after the write.
     */
    public static boolean updateOSQueryResponse(Agent agent, Timestamp timestamp, JSONObject osQueryResponse) throws Exception {
        Long agentId = agent.getAgentId();
        boolean isSuccess = false;
        // The response text is stored as a stream of its bytes, which getZeroTrustValues reads
        // back and parses.
        InputStream jsonInputStream = new ByteArrayInputStream(osQueryResponse.toString().getBytes());
        DataObject agentDataObject = PersistenceHandler.getObjects("Ptrx_ZTAgentOSQueryResponse",
                new Criteria(new Column("Ptrx_ZTAgentOSQueryResponse", "AGENT_ID"), agentId, 0));

        // update trust score
        try {
            if (agent.isUserAgent()) {
                ZeroTrustUtil.updateAgentUserTrustScore(agent.getUserId(), osQueryResponse);
            } else {
                ZeroTrustUtil.updateAgentResourceTrustScore(agent.getResourceId(), osQueryResponse);
            }
        } catch (Exception expt) {
            LOGGER.log(Level.SEVERE, expt.getMessage(), expt);
        }

        Row applicationRow;

        if ((agent.getAgentId() != -1) && (!agentDataObject.isEmpty())) {
            applicationRow = agentDataObject.getFirstRow("Ptrx_ZTAgentOSQueryResponse");
        } else {
            applicationRow = new Row("Ptrx_ZTAgentOSQueryResponse");
        }

        applicationRow.set("USERID", agent.getUserId());
        applicationRow.set("RESOURCEID", agent.getResourceId());
        applicationRow.set("TIMESTAMP", timestamp);
        applicationRow.set("OSQUERY_RESPONSE", jsonInputStream);

        if ((agent.getAgentId() != -1) && (!agentDataObject.isEmpty())) {
            agentDataObject.updateRow(applicationRow);
        } else {
            applicationRow.set("AGENT_ID", agentId);
            agentDataObject.addRow(applicationRow);
        }

        PersistenceHandler.persistence.update(agentDataObject);
        isSuccess = true;

        return isSuccess;

    }

    /**
     * Returns the stored OS query response, parsed back to JSON, for a user (USER usage type) or a
     * resource (DEVICE). The stream is read into bytes with a limit of 4111111 passed to the
     * reader. No stored row, a read error or invalid JSON is logged, and null is returned.
     */
    public static JSONObject getZeroTrustValues(Long idParam, AgentUsageType agentUsageType) {
        JSONObject osQueryResponse = null;
        Criteria criteria = null;

        switch (agentUsageType) {
            case USER: {
                criteria = new Criteria(new Column("Ptrx_ZTAgentOSQueryResponse", "USERID"), idParam, 0);
                break;
            }
            case DEVICE: {
                criteria = new Criteria(new Column("Ptrx_ZTAgentOSQueryResponse", "RESOURCEID"), idParam, 0);
                break;
            }
        }

        // criteria stays null only for a usage type other than USER or DEVICE, which returns null
        // without running a query.
        if (criteria != null) {
            try {
                DataObject ztOsqueryresponseObj = PersistenceHandler.getObjects("Ptrx_ZTAgentOSQueryResponse", criteria);
                Row osQueryRow = ztOsqueryresponseObj.getFirstRow("Ptrx_ZTAgentOSQueryResponse");

                InputStream jsonInputStream = (InputStream) osQueryRow.get("OSQUERY_RESPONSE");
                String queryString = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(jsonInputStream, 4111111L));

                osQueryResponse = new JSONObject(queryString);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

        return osQueryResponse;
    }
    
    /**
     * Reads IS_SSPE_ENABLED for the agent. As in isAgentDisassociated, a missing row or any
     * failure reports false.
     */
    public static boolean isSSPEAgentEnabled(Long agentId) {
        boolean isSSPEAgentEnabled = false;
        Criteria criteria = new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), agentId, 0);
        try {
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInfo", criteria);
            if (dobj.containsTable("Ptrx_AgentInfo")) {
                isSSPEAgentEnabled = (Boolean) dobj.getFirstValue("Ptrx_AgentInfo", "IS_SSPE_ENABLED");
            }
        } catch (Exception ex) {
            LOGGER.severe(" Exception from isAgentDisassociated " + ex);
        }
        return isSSPEAgentEnabled;
    }

    
    /**
     * Returns the PASSWORD of the newest Ptrx_PasswordHistory row for the account filtered on
     * STATUS 1 or 6, taken first after a descending sort on TIMESTAMP. It returns an empty string
     * when there is no such row or the query fails. The listener code uses it as the old password
     * when the current and new passwords match.
     */
    public static String getPreviousSuccessPassword(Long accountId){
        try {
            String tableName = "Ptrx_PasswordHistory";
            Table baseTable = new Table(tableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            Column col = new Column("Ptrx_PasswordHistory", "TIMESTAMP");
            query.addSelectColumn(new Column("Ptrx_PasswordHistory","PASSWDID"));
            query.addSelectColumn(new Column("Ptrx_PasswordHistory","PASSWORD"));
            Criteria criteria = new Criteria(new Column("Ptrx_PasswordHistory","STATUS"),1, 0);
            criteria = criteria.or(new Criteria(new Column("Ptrx_PasswordHistory","STATUS"),6, 0));
            criteria = criteria.and(new Criteria(new Column("Ptrx_PasswordHistory","ACCOUNTID"),accountId, 0));            
            query.addSortColumn(new SortColumn(col,false));
            query.setCriteria(criteria);
            DataObject dataObj = PersistenceHandler.persistence.get(query);
            String password = "";
            if(dataObj.containsTable(tableName)){
                Row row = dataObj.getFirstRow(tableName);
                password = (String)row.get("PASSWORD");
            }
            
            return password;
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return "";
        }
    }
    
    /**
     * Deletes one password history row by PASSWDID. A null id does nothing, and failures are only
     * logged.
     */
    public static void deleteTempPasswordHistoryUsingPwdId(Long pwdHistoryId){
        try {
            if(pwdHistoryId != null){
                DeleteQueryImpl deleteQuery = new DeleteQueryImpl("Ptrx_PasswordHistory");
                Criteria pwdIdCriteria = new Criteria(new Column("Ptrx_PasswordHistory","PASSWDID"), pwdHistoryId, 0);
                deleteQuery.setCriteria(pwdIdCriteria);
                
                PersistenceHandler.persistence.delete(deleteQuery);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Loads the agent's settings from PTRX_AGENTCONFIGURATION, where each row is one key/value
     * pair. The default object is returned when no rows exist. It is also returned when any
     * required key is missing or unparsable, because getString, getLong and getBoolean throw and
     * the catch returns the defaults, so a missing key yields all defaults rather than a mix. The
     * two sensor keys are optional and default to true and false.
     */
    public static AgentConfiguration getAgentConfiguration(long agentId) {
        // Defaults in constructor order: empty server name, job interval 60, account discovery
        // interval 24, listener timeout 15, SSL certificate off, disabled accounts included, empty
        // account filter, certificate module off.
        AgentConfiguration agentConfiguration = new AgentConfiguration(agentId,"",60L,24L,15L,false,true,"",false);
        try {
            Criteria criteria = new Criteria(new Column("PTRX_AGENTCONFIGURATION", "AGENT_ID"), agentId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("PTRX_AGENTCONFIGURATION", criteria);    
            if (dataObject.isEmpty()) {
                return agentConfiguration;
            }
            JSONObject configurationJson = new JSONObject();
            Iterator<Row> agentConfigRows = dataObject.getRows("PTRX_AGENTCONFIGURATION");
            while (agentConfigRows.hasNext()) {
                Row row = agentConfigRows.next();
                String confKey = row.getString("AGENT_CONFKEY");
                String confValue = row.getString("AGENT_CONFVALUE");
                // Values are stored as text. getLong and getBoolean convert strings such as "60"
                // or "true", and a later row with the same key overwrites an earlier one.
                configurationJson.put(confKey, confValue);
            }
            String serverName = configurationJson.getString("serverName");
            long jobScheduleInterval = configurationJson.getLong("jobScheduleInterval");
            long accountDiscoveryScheduleInterval = configurationJson.getLong("accountDiscoveryScheduleInterval");
            long listenerTimeout = configurationJson.getLong("listenerTimeout");
            boolean sslCertificateEnabled = configurationJson.getBoolean("sslCertificateEnabled");
            boolean includeDisabledAccounts = configurationJson.getBoolean("includeDisabledAccounts");
            String accountFilter = configurationJson.getString("accountFilter");
            boolean isCertificateModuleEnabled = configurationJson.getBoolean("isCertificateModuleEnabled");
            boolean isSensorAgentEnabled = configurationJson.optBoolean("isSensorAgentEnabled", true);
            boolean isSensorKeyLoggingEnabled = configurationJson.optBoolean("isSensorKeyLoggingEnabled", false);
            agentConfiguration = new AgentConfiguration(agentId, serverName, jobScheduleInterval, accountDiscoveryScheduleInterval, listenerTimeout,
                sslCertificateEnabled, includeDisabledAccounts, accountFilter, isCertificateModuleEnabled);
            agentConfiguration.setSensorAgentEnabled(isSensorAgentEnabled);
            agentConfiguration.setSensorKeyLoggingEnabled(isSensorKeyLoggingEnabled);
            return agentConfiguration;
        } catch (Exception ex) {
            LOGGER.severe("Exception from getAgentConfiguration: " + ex);
            return agentConfiguration;
        }
    }

    /**
     * Persists the whole configuration through its own data object and reports whether the write
     * succeeded, logging any failure.
     */
    public static boolean addAgentConfiguration(AgentConfiguration agentConfiguration) {
        boolean isSuccess = false;
        try {
            DataObject agentDataObject = agentConfiguration.toDataObject();
            PersistenceHandler.persistence.update(agentDataObject);
            isSuccess = true;
        } catch (Exception ex) {
            LOGGER.severe("Exception from addAgentConfiguration: " + ex);
        }
        return isSuccess;
    }
    
    /**
     * Formats the agent's last ping time for display as 12-hour time with AM/PM, followed by the
     * abbreviated month, day and year, using the JVM's default time zone and locale. Returns an
     * empty string for agents without a Ptrx_ResourceAgentPort row, such as user agents, or on any
     * failure.
     */
    public static String getAgentLastOperatedTime(Long agentId) {
        String toRet = "";

        try {

            DataObject obj = null;
            String tableName = "Ptrx_ResourceAgentPort";
            Table baseTable = new Table(tableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            String confJoinTable = "Ptrx_AgentPingStatus";
            String[] confJoinCol1 = {"AGENT_ID"};
            String[] confJoinCol2 = {"AGENT_ID"};

            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "SCHEDULETIME"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "LASTUPDATETIME"));

            Join join = new Join(tableName, confJoinTable, confJoinCol1, confJoinCol2, 2);
            query.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"), agentId, 0);
            query.setCriteria(criteria);

            obj = PersistenceHandler.persistence.get(query);
            if (!obj.containsTable(tableName)) {
                    return toRet;
            }

            // updateAgentActivityTime stores the ping time as epoch milliseconds, so it converts
            // directly to a Date.
            long lastUpdateTime = (long) obj.getFirstValue("Ptrx_AgentPingStatus", "LASTUPDATETIME");
            Date parsedDate = new Date(lastUpdateTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a MMM d, yyyy");
            String date = dateFormat.format(parsedDate);
            return date;

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to determine isAgentActive ", ex);
        }

        return toRet;
    }


    /**
     * Returns the one-way SCHEDULETIME of a device agent, or 60 when the agent has no port row or
     * the read fails. A null SCHEDULETIME, as left by addAgentPort, fails the unboxing and also
     * yields 60.
     */
    public static long getScheduleTime(long agentId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"), agentId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ResourceAgentPort", criteria);    
            if (dataObject.isEmpty()) {
                return 60L;
            }
            
            Row resourceAgentPortRow = dataObject.getRow("Ptrx_ResourceAgentPort");
            long scheduleTime = (long) resourceAgentPortRow.get("SCHEDULETIME");
            return scheduleTime;
        } catch (Exception ex) {
            LOGGER.severe("Exception from getScheduleTimeAsLong: " + ex);
            return 60L;
        }
        
    }
    
    /**
     * Returns the SCHEDULETIME of the resource's automatic account addition entry, or 24 when none
     * is stored or the read fails; 24 is also the default discovery interval in
     * getAgentConfiguration.
     */
    public static long getAccountScheduleInterval(Long resourceId) {
        try {             
            Criteria criteria = new Criteria(new Column("Ptrx_AutoAccAddition", "RESOURCEID"), resourceId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AutoAccAddition", criteria);
            if (dataObject.isEmpty()) {
                return 24L;
            }           
            Row autoAccAdditionRow = dataObject.getRow("Ptrx_AutoAccAddition");
            long scheduleTime = (long) autoAccAdditionRow.get("SCHEDULETIME");
            return scheduleTime;
        } catch (Exception ex) {
            LOGGER.severe("Exception from getAutoAccAdditionScheduleTime: " + ex);
            return 24L;
        }            
    }

    /**
     * Returns the PORT of a device agent's port row. It is null when there is no row, when the
     * agent is in one-way mode (PORT written as null) or when the read fails.
     */
    public static String getAgentPort(long agentId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"), agentId, 0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ResourceAgentPort", criteria);    
            if (dataObject.isEmpty()) {
                return null;
            }
            Row resourceAgentPortRow = dataObject.getRow("Ptrx_ResourceAgentPort");
            String serverPort = (String) resourceAgentPortRow.get("PORT");
            return serverPort;
        } catch (Exception ex) {
            LOGGER.severe("Exception from getAgentPort: " + ex);
            return null;
        }
    }    

    /**
     * Snapshots the given module flags as one row per module, with STATUS 1 for on and 0 for off.
     * It writes only when the agent has no snapshot rows, so an existing snapshot is kept until
     * getChangedModules deletes it. Exceptions propagate to the caller.
     */
    public static void backupRecentPushedModule(long agentId, boolean isPasswordResetEnabled, boolean isSSPEEnabled, boolean isZeroTrustEnabled, boolean isCertificateModuleEnabled, boolean isSensorAgentEnabled, boolean isSensorKeyLoggingEnabled) throws Exception {
        Criteria criteria = new Criteria(new Column("PTRX_AGENTMODULECHANGELOG", "AGENT_ID"), agentId, 0);
        DataObject dataObject = PersistenceHandler.getObjects("PTRX_AGENTMODULECHANGELOG", criteria);    
        if (dataObject.isEmpty()) {
            Row applicationRow = new Row("PTRX_AGENTMODULECHANGELOG");
            applicationRow.set("AGENT_ID", agentId);
            applicationRow.set("MODULE_NAME", AgentFeature.MANAGE_PASSWORDS.toString());
            applicationRow.set("STATUS", isPasswordResetEnabled ? 1 : 0);
            dataObject.addRow(applicationRow);
            Row applicationRow2 = new Row("PTRX_AGENTMODULECHANGELOG");
            applicationRow2.set("AGENT_ID", agentId);
            applicationRow2.set("MODULE_NAME", AgentFeature.SSPE.toString());
            applicationRow2.set("STATUS", isSSPEEnabled ? 1 : 0);
            dataObject.addRow(applicationRow2);
            Row applicationRow3 = new Row("PTRX_AGENTMODULECHANGELOG");
            applicationRow3.set("AGENT_ID", agentId);
            applicationRow3.set("MODULE_NAME", AgentFeature.ZERO_TRUST.toString());
            applicationRow3.set("STATUS", isZeroTrustEnabled ? 1 : 0);
            dataObject.addRow(applicationRow3);
            Row applicationRow4 = new Row("PTRX_AGENTMODULECHANGELOG");
            applicationRow4.set("AGENT_ID", agentId);
            applicationRow4.set("MODULE_NAME", AgentFeature.CERTIFICATE_MANAGEMENT.toString());
            applicationRow4.set("STATUS", isCertificateModuleEnabled ? 1 : 0);
            dataObject.addRow(applicationRow4);
            Row applicationRow5 = new Row("PTRX_AGENTMODULECHANGELOG");
            applicationRow5.set("AGENT_ID", agentId);
            applicationRow5.set("MODULE_NAME", AgentFeature.SENSOR_AGENT.toString());
            applicationRow5.set("STATUS", isSensorAgentEnabled ? 1 : 0);
            dataObject.addRow(applicationRow5);
            Row applicationRow6 = new Row("PTRX_AGENTMODULECHANGELOG");
            applicationRow6.set("AGENT_ID", agentId);
            applicationRow6.set("MODULE_NAME", AgentFeature.SENSOR_KEY_LOGGING.toString());
            applicationRow6.set("STATUS", isSensorKeyLoggingEnabled ? 1 : 0);
            dataObject.addRow(applicationRow6);
            PersistenceHandler.persistence.update(dataObject);
        }
    }

    /**
     * Returns a JSON object holding only the modules whose current flag differs from the snapshot
     * in PTRX_AGENTMODULECHANGELOG, and then deletes the agent's whole snapshot. With no snapshot,
     * the result is empty. For example, a stored SSPE status of 0 with isSSPEEnabled true yields
     * {"isSspeEnabled": true}, while unchanged modules are omitted. A module name that is not an
     * AgentFeature constant throws.
     */
    public static JSONObject getChangedModules(long agentId, boolean isPasswordResetEnabled, boolean isSSPEEnabled, boolean isZeroTrustEnabled, boolean isCertificateModuleEnabled, boolean isSensorAgentEnabled, boolean isSensorKeyLoggingEnabled) throws Exception {
        // The flags are turned into Long 1 or 0 so that equals can compare them with the stored
        // STATUS values.
        Long isPasswordResetEnabledLong = isPasswordResetEnabled ? 1L : 0L;
        Long isSSPEEnabledLong = isSSPEEnabled ? 1L : 0L;
        Long isZeroTrustEnabledLong = isZeroTrustEnabled ? 1L : 0L;
        Long isCertificateModuleEnabledLong = isCertificateModuleEnabled ? 1L : 0L; 
        Long isSensorAgentEnabledLong = isSensorAgentEnabled ? 1L : 0L; 
        Long isSensorKeyLoggingEnabledLong = isSensorKeyLoggingEnabled ? 1L : 0L; 
        
        JSONObject jsonObject = new JSONObject();
        Criteria criteria = new Criteria(new Column("PTRX_AGENTMODULECHANGELOG", "AGENT_ID"), agentId, 0);
        DataObject dObj = PersistenceHandler.getObjects("PTRX_AGENTMODULECHANGELOG", criteria);
        Iterator<Row> iterator = dObj.getRows("PTRX_AGENTMODULECHANGELOG");
        while (iterator.hasNext()) {
            Row row = iterator.next();
            String module = (String) row.get("MODULE_NAME");
            Long status = (Long) row.get("STATUS");
            AgentFeature feature = AgentFeature.valueOf(module);
            switch (feature) {
                case MANAGE_PASSWORDS:
                    if (!isPasswordResetEnabledLong.equals(status)) {
                        jsonObject.put("isPasswordResetEnabled", isPasswordResetEnabled);
                    }
                    break;
                case SSPE:
                    if (!isSSPEEnabledLong.equals(status)) {
                        jsonObject.put("isSspeEnabled", isSSPEEnabled);
                    }
                    break;
                case ZERO_TRUST:
                    if (!isZeroTrustEnabledLong.equals(status)) {
                        jsonObject.put("isZeroTrustEnabled", isZeroTrustEnabled);
                    }
                    break;
                case CERTIFICATE_MANAGEMENT:
                     if(!isCertificateModuleEnabledLong.equals(status))
                         jsonObject.put("isCertificateModuleEnabled",isCertificateModuleEnabled);
                    break;
                case SENSOR_AGENT:
                     if(!isSensorAgentEnabledLong.equals(status))
                         jsonObject.put("isSensorAgentEnabled",isSensorAgentEnabled);
                    break;
                case SENSOR_KEY_LOGGING:
                     if(!isSensorKeyLoggingEnabledLong.equals(status))
                         jsonObject.put("isSensorKeyLoggingEnabled",isSensorKeyLoggingEnabled);
                    break;
                default:
                    break;
            }
        }
        // Because the snapshot is deleted after reading, a second call finds no rows and returns
        // an empty object until backupRecentPushedModule writes a new snapshot.
        PersistenceHandler.delete(criteria);
        return jsonObject;
    }

    /**
     * Adds a PTRX_DELETEDAGENTS row linking the audit entry to the agent id and name, which
     * isAgentDeleted later checks. A failed write is logged and does not stop the session mapping
     * removal, and the method then returns true either way.
     */
    public static boolean recordDeletedAgent(Long auditId,Long agentId,String agentName) throws Exception {
        try {
            DataObject record = PersistenceHandler.getObjects("PTRX_DELETEDAGENTS","AUDITID",auditId);
            Row row = new Row("PTRX_DELETEDAGENTS");
            row.set("AUDITID", auditId);
            row.set("AGENT_ID",agentId);
            row.set("AGENT_NAME",agentName);
            record.addRow(row);
            PersistenceHandler.persistence.update(record);
        } catch (Exception exception) {
            LOGGER.severe("Exception in creating deleted Agent record: "+exception);
        }

        // This call sits outside the try, so an exception from it reaches the caller even though
        // the database write is guarded.
        PAMConnector.pamSensor.deleteAgentSessionMapping(agentId);
        return true;
    }

    /**
     * Parses an agent's account sync payload by reading operation.Details.ACCOUNTLIST as a map.
     * For each ACCOUNTNAME not yet present in Ptrx_AgentAccountSync for the resource, it adds a
     * temporary account; names already recorded are skipped. Malformed JSON or a missing key
     * throws to the caller.
     */
    public static void addAgentSyncAccounts(long resourceId, String inputData) throws Exception{
        JSONObject jsonObj = new JSONObject(inputData.trim());
        JSONObject operationObj  = jsonObj.getJSONObject("operation");
        JSONObject detailsObj = operationObj.getJSONObject("Details");
        Map accountList = (Map) PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "ACCOUNTLIST");
        accountList.entrySet();
        Set keySet = accountList.keySet();
        Iterator iterator = keySet.iterator();
        while(iterator.hasNext()){
            // The keys are cast to Integer, so the map from getMapFromJsonArray is expected to use
            // integer keys; each value is itself a map of account fields.
            Integer key = (Integer) iterator.next();
            Map valMap = (Map) accountList.get(key);
            String userAccount = (String) valMap.get("ACCOUNTNAME");
            Criteria tempAccCri = new Criteria(new Column("Ptrx_AgentAccountSync","RESOURCEID"), resourceId, 0).
                                    and(new Criteria(new Column("Ptrx_AgentAccountSync","ACCOUNTNAME"), userAccount, 0));
            DataObject tempAccDO = PersistenceHandler.getObjects("Ptrx_AgentAccountSync", tempAccCri);
            if(!tempAccDO.containsTable("Ptrx_AgentAccountSync")){
                AgentPasswordResetHandler.addTempAccount(resourceId, userAccount);              
            }
        }      
    }

    /**
     * Reports whether a PTRX_DELETEDAGENTS row names the agent. A lookup failure returns true, so
     * an agent whose state cannot be read is treated as deleted.
     */
    public static boolean isAgentDeleted(Long agentId) {
        try {
            DataObject record = PersistenceHandler.getObjects("PTRX_DELETEDAGENTS","AGENT_ID",agentId);
            if(record.isEmpty()){
                return false;
            }
            return true;
        } catch (Exception exception) {
            LOGGER.severe("Exception in creating deleted Agent record: "+exception);
            return true;
        }
    }

    /**
     * Returns the key/value pairs of the agent's configuration rows flagged IS_UPDATED and clears
     * that flag on each row in the same update, so each change is delivered once. No flagged rows
     * gives an empty object, and a failure returns whatever was collected before it.
     */
    public static JSONObject getUpdatedConfiguration(Long agentId) {
        JSONObject configurationJson = new JSONObject();
        try {
            Criteria criteria =  new Criteria(new Column("PTRX_AGENTCONFIGURATION", "AGENT_ID"), agentId, 0);
            criteria = criteria.and(new Criteria(new Column("PTRX_AGENTCONFIGURATION", "IS_UPDATED"), true, 0));
            DataObject dataObject = PersistenceHandler.getObjects("PTRX_AGENTCONFIGURATION", criteria);  
            if (dataObject.isEmpty()) {
                return new JSONObject();
            }  
            
            Iterator<Row> agentConfigRows = dataObject.getRows("PTRX_AGENTCONFIGURATION");
            while (agentConfigRows.hasNext()) {
                Row row = agentConfigRows.next();
                String confKey = row.getString("AGENT_CONFKEY");
                String confValue = row.getString("AGENT_CONFVALUE");
                configurationJson.put(confKey, confValue);
                row.set("IS_UPDATED", false);
                dataObject.updateRow(row);
            }
            PersistenceHandler.persistence.update(dataObject);

        } catch (Exception ex) {
            LOGGER.severe("Exception from getAgentConfiguration: " + ex);
        }
        return configurationJson;
    }
    
    
    /**
     * Returns true when a PMP_ME_AGENT_INFO row exists for the agent id; a lookup failure counts
     * as false.
     */
    public static boolean isMEAgent(Long agentId) {
       try {
             Criteria Criteria1 = new Criteria(new Column("PMP_ME_AGENT_INFO", "AGENT_ID"), agentId, 0);
             DataObject agentDO = PersistenceHandler.getObjects("PMP_ME_AGENT_INFO", Criteria1);
             return !agentDO.isEmpty();
        } catch (Exception ex) {
            LOGGER.severe(" Exception from isMEAgent[upgrade supported] " + ex);
            return false;
        }
    }

    /**
     * Checks whether a resource currently has an agent. The resource's Ptrx_AgentAuthTokenMapping
     * row is joined to Ptrx_AgentInfo on AGENT_ID, and the first joined agent must not be
     * disassociated. No mapping or any failure gives false.
     */
    public static boolean isResourceAgentAssociated(long resourceId){
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AgentInfo"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "AGENT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AgentInfo", "IS_DISASSOCIATED"));

            Join agentInfoWithAgentAuthTokenMapping = new Join("Ptrx_AgentInfo", "Ptrx_AgentAuthTokenMapping",
                    new String[]{"AGENT_ID"}, new String[]{"AGENT_ID"}, 2);
            selectQuery.addJoin(agentInfoWithAgentAuthTokenMapping);
            Criteria resourceIdCriteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping", "RESOURCEID"), resourceId, 0);
            selectQuery.setCriteria(resourceIdCriteria);

            DataObject dataobject = PersistenceHandler.persistence.get(selectQuery);
            if (!dataobject.containsTable("Ptrx_AgentInfo")) {
                return false;
            }

            Row row = dataobject.getFirstRow("Ptrx_AgentInfo");
            boolean isDisassociated = (boolean) row.get("IS_DISASSOCIATED");
            return !isDisassociated;

        } catch (Exception e) {
            LOGGER.severe(" Exception while check isResourceAgentAssociated" + e.getMessage());
            return false;
        }
    }
    
    /**
     * Stores the ME_UID for the agent by updating the first existing PTRX_MEAGENT_MAPPING row or
     * inserting one. Unlike the Long ids elsewhere in this class, the agent id is taken as a
     * String here.
     */
    public static void addMEUID(String meuid,String agentId) {
            try {
             Criteria criteria = new Criteria(new Column("PTRX_MEAGENT_MAPPING", "AGENT_ID"), agentId, 0);
             DataObject dataobject = PersistenceHandler.getObjects("PTRX_MEAGENT_MAPPING", criteria);    
                if (dataobject.containsTable("PTRX_MEAGENT_MAPPING")) {
                  Row row = dataobject.getFirstRow("PTRX_MEAGENT_MAPPING");
                  row.set("ME_UID", meuid);
                  dataobject.updateRow(row);          
                } else {
                    Row row = new Row("PTRX_MEAGENT_MAPPING");
                    row.set("AGENT_ID", agentId);
                    row.set("ME_UID", meuid);
                    dataobject.addRow(row); 
                }            
                PersistenceHandler.persistence.update(dataobject);
            } catch (Exception e) {
                LOGGER.severe(" Exception while adding meuid" + e.getMessage());
            }
     }
     
    /**
     * Returns the stored ME_UID for the agent, or an empty string when there is no mapping or the
     * lookup fails.
     */
    public static String getMEUID(String agentId) {
            try {
             Criteria criteria = new Criteria(new Column("PTRX_MEAGENT_MAPPING", "AGENT_ID"), agentId, 0);
             DataObject dataobject = PersistenceHandler.getObjects("PTRX_MEAGENT_MAPPING", criteria);    
                if (dataobject.containsTable("PTRX_MEAGENT_MAPPING")) {
                    Row row = dataobject.getFirstRow("PTRX_MEAGENT_MAPPING");
                    String meuid = row.getString("ME_UID");
                    return meuid;
                }
                PersistenceHandler.persistence.update(dataobject);
            } catch (Exception e) {
                LOGGER.severe(" Exception while adding meuid" + e.getMessage());
            }
            return "";
     }
     
     /**
      * Deletes every Ptrx_ResourceAgentOperation row of the agent, whatever its type or status,
      * not only FREEZEAGENT rows. With the freeze row gone, getDisassociatedAgentTime falls back
      * to the current time.
      */
     public static void deleteFreezeAgentTask(Long agentId) {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "AGENT_ID"), agentId, 0);
            PersistenceHandler.delete(criteria);
        }
        catch(Exception exception) {
            LOGGER.severe(String.format(" Exception while deleting FREEZE agent task - %s", exception.getMessage()));
            LOGGER.severe(String.format(" Task - FREEZE Agent, AgentId - %s", agentId));
        }
    }
    /**
     * Creates the weekly AGENT_OPERATION_CLEANUP schedule, which runs the AgentOperationCleanup
     * workflow, only if no schedule with that name exists, so repeated calls create it once. The
     * new instance is registered with a display name from the message key, and failures are
     * logged.
     */
    public static void scheduleAgentOperationCleanup () {
        try {
            String schName = "AGENT_OPERATION_CLEANUP";
            if (!ScheduleUtil.isScheduleAvailable(schName)) {
                ScheduleUtil schUtil = new ScheduleUtil();
                ScheduleContext schContext = schUtil.constructWeeklyScheduleContext("05", "00", "1");
                schContext.setScheduleName(schName);
                schContext.setWorkFlowName("AgentOperationCleanup");
                Long instanceID=PasstrixAPIFactory.getSchedulerAPI().createSchedule(schContext);
                String msg="jsp.ViewScheduleDetails.Agent_operation_cleanup";
                ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 1, true);
              
            }
        } catch (Exception exception) {
            LOGGER.severe(String.format(" Exception while creating agent cleanup operation - %s", exception.getMessage()));
        }
    }

    /**
     * Sets the logged-in user's install key to expire the given number of hours from now and
     * reports the result. The returned endHours is counted from the key's creation and rounded up
     * to whole hours. For example, a key created at 10:00 and locked at 11:20 for 2 hours gets
     * END_TIME 13:20, which is 200 minutes after creation, so (200 + 59) / 60 = 4. No row for this
     * key and user returns status false, and any failure is rethrown as INSTALL_KEY_CREATE_ERROR.
     */
    public static JSONObject lockAgentKey(String installKey,int hours) throws Exception {
        String loginName = PasstrixliteUtil.getLoginName();
        JSONObject json = new JSONObject();

        try{
            Criteria cri = new Criteria(new Column("Ptrx_AgentInstallKey" , "AGENT_INSTALL_KEY"),installKey,0);
            cri = cri.and(new Criteria(new Column("Ptrx_AgentInstallKey" , "USERNAME"),loginName,0));
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", cri);
            String endTimeStr;
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("Ptrx_AgentInstallKey");
                LocalDateTime createdTime = ((Timestamp)row.get("CREATED_TIME")).toLocalDateTime();
                LocalDateTime endTime = LocalDateTime.now().plusHours(hours);
                row.set("END_TIME",Timestamp.valueOf(endTime));
                dobj.updateRow(row);
                PersistenceHandler.persistence.update(dobj);
                // The duration runs from CREATED_TIME, not from now, so endHours includes the time
                // the key existed before it was locked.
                Duration duration = Duration.between(createdTime, endTime);
                long hoursCeil = (duration.toMinutes() + 59) / 60; // round up
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                endTimeStr = endTime.format(formatter);

                json.put("status", true);
                json.put("endTime",endTimeStr);
                json.put("endHours",hoursCeil);
            }else{
                json.put("status", false);
            }
            return json;
        }catch(Exception e){
            LOGGER.info("Exception in creating install key for KmpAgent");
            throw new Exception("INSTALL_KEY_CREATE_ERROR");
        }
    }

    /**
     * Clears END_TIME on the logged-in user's first install-key row, which verifyInstallationKey
     * then treats as having no expiry. No row is a no-op, and failures are rethrown as
     * INSTALL_KEY_CREATE_ERROR.
     */
    public static void unlockAgentKey () throws Exception {
        String loginName = PasstrixliteUtil.getLoginName();
        try{
            Criteria cri = new Criteria(new Column("Ptrx_AgentInstallKey", "USERNAME"),loginName,0);
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", cri);
            LocalDateTime.now();
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("Ptrx_AgentInstallKey");
                row.set("END_TIME",null);
                dobj.updateRow(row);
                PersistenceHandler.persistence.update(dobj);
            }
            return;
        }catch(Exception e){
            LOGGER.info(String.format("Exception in unlock agent Installkey for user %s. EX: %s",loginName,e));
            throw new Exception("INSTALL_KEY_CREATE_ERROR");
        }

    }

    /**
     * Describes the user's install key for display. The key, its end time as yyyy-MM-dd HH:mm:ss
     * and the hours from creation to end (rounded up as in lockAgentKey) are returned only while
     * END_TIME lies in the future. No row, a null END_TIME or an expired one all return installKey
     * None with empty endTime and endHours.
     */
    public static JSONObject getAgentInstallKey(String loggedInUserName) throws Exception {
        
        String agentInstallKey = "";
        String endTimeStr;
        Criteria userCri =  new Criteria(new Column("Ptrx_AgentInstallKey", "USERNAME"), loggedInUserName, 0);
        DataObject agentDataObj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", userCri);
        JSONObject json = new JSONObject();

        if (!agentDataObj.isEmpty()) {
            Row agentRow = agentDataObj.getFirstRow("Ptrx_AgentInstallKey");
            agentInstallKey = (String) agentRow.get("AGENT_INSTALL_KEY");
            LocalDateTime currTime = LocalDateTime.now();
            if(agentRow.get("END_TIME") != null){
                Timestamp timeStamp = (Timestamp)agentRow.get("CREATED_TIME");
                LocalDateTime createdTime = timeStamp.toLocalDateTime();
                timeStamp = (Timestamp)agentRow.get("END_TIME");
                LocalDateTime endTime = timeStamp.toLocalDateTime();
                Duration duration = Duration.between(createdTime, endTime);
                long hoursCeil = (duration.toMinutes() + 59) / 60; // round up
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                endTimeStr = timeStamp.toLocalDateTime().format(formatter);
                if(endTime.isAfter(currTime)){
                    json.put("installKey", agentInstallKey);
                    json.put("endTime",endTimeStr);
                    json.put("endHours",hoursCeil);
                    return json;
                }
            }
        }
        
        json.put("installKey", "None");
        json.put("endTime","");
        json.put("endHours","");
        return json;
    }

    /**
     * Replaces the user's install key unless it is still within its END_TIME window. A null or
     * past END_TIME leads to a new key through createAndAddAgentInstallKey, while no row means
     * nothing is created. Failures are logged at info level and swallowed.
     */
    public static void revokeAgentInstallKey(String userName) {
        try{
            Criteria userCri =  new Criteria(new Column("Ptrx_AgentInstallKey", "USERNAME"), userName, 0);
            DataObject agentDataObj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", userCri);
            new JSONObject();
            if (!agentDataObj.isEmpty()) {
                Row agentRow = agentDataObj.getFirstRow("Ptrx_AgentInstallKey");
                LocalDateTime currTime = LocalDateTime.now();
                if(agentRow.get("END_TIME") != null){
                    Timestamp timeStamp = (Timestamp)agentRow.get("END_TIME");
                    LocalDateTime endTime = timeStamp.toLocalDateTime();
                    if(endTime.isAfter(currTime)){
                        return;
                    }
                }
                com.adventnet.passtrix.agent.AgentUtil.createAndAddAgentInstallKey(userName);
            }
            return;
        }catch(Exception ex){
            LOGGER.info(String.format("Excception in revoke agent installkey post installation. ex: %s \n %s ",ex.getMessage(), ex.getStackTrace()));
            return;
        }
   }

    /**
     * Writes the host name into both IPADDRESS and AGENT_NAME of the agent row. A missing row or
     * any failure is logged and returns false.
     */
    public static boolean updateAgentHostName(Long agentId, String hostName) {
        try {
            DataObject dob = PersistenceHandler.getObjects("Ptrx_AgentInfo",new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), agentId, 0));
            Row row = dob.getFirstRow("Ptrx_AgentInfo");
            row.set("IPADDRESS", hostName);
            row.set("AGENT_NAME", hostName);
            dob.updateRow(row);
            PersistenceHandler.persistence.update(dob);
            return true;
        } catch (Exception ex) {
            LOGGER.severe(" Exception from updateAgentHostname " + ex);
            return false;
        }
    }

    /**
     * Asks AgentBatchScheduler for the agent's batch slot and appends a batchProcessing job with
     * the batch number, total batch count and batch version to jobs, changing the list in place.
     * On failure nothing is appended and the error is logged.
     */
    public static void addAssignBatchJob(Agent agent, ArrayList<Map<String, Object>> jobs) {
        try {
            AgentBatchScheduler.BatchResponse batchResponse = AgentBatchScheduler.assignBatch(String.valueOf(agent.getAgentId()));
            Map<String, Object> batchJob = new HashMap<>();
            batchJob.put("operation", "batchProcessing");
            batchJob.put("batchNumber", batchResponse.batchNumber);
            batchJob.put("totalBatchCount", batchResponse.totalBatchCount);
            batchJob.put("AGENT_BATCH_VERSION", batchResponse.agentBatchVersion);
            jobs.add(batchJob);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to assign batch job", ex);
        }
    }
    
    /**
     * Counts Ptrx_AgentInfo rows by loading the whole table and walking its rows, so the cost
     * grows with the number of agents. Lookup errors propagate to the caller.
     */
    public static int getCurrentAgentCount() throws Exception {
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AgentInfo", (Criteria) null);
        int count = 0;
        Iterator<Row> iterator = dataObject.getRows("Ptrx_AgentInfo");
        while (iterator.hasNext()) {
            iterator.next();
            count++;
        }
        return count;
    }
}
