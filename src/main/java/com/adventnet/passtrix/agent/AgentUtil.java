/*
 * Reads and changes the rows kept per agent. These are Ptrx_AgentInfo plus the owner, token, port,
 * operation, ping, identity and configuration tables keyed by AGENT_ID, and Ptrx_AgentInstallKey
 * keyed by user name. Lookups go through PersistenceHandler.getObjects and return null or a
 * default when no row matches. Updates either use UpdateQueryImpl with criteria or rewrite a
 * fetched DataObject. The class keeps no state of its own, so the shared instance and the static
 * methods behave alike for every caller.
 */
package com.adventnet.passtrix.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.constants.AgentRequestParamaterConstants;
import com.adventnet.passtrix.agent.constants.OSTypes;
import com.adventnet.passtrix.agent.entity.AgentConfiguration;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Agent bookkeeping kept in Ptrx_AgentInfo and its mapping tables: looking agents up, install
 * keys, ownership, deletion and operation status.
 */
public class AgentUtil {

    private static final Logger LOGGER = Logger.getLogger(AgentUtil.class.getName());

    /** Random source for agent auth tokens and install keys. */
    public static final SecureRandom pki_SECURE_RANDOM = new SecureRandom();

    /** The agent version the help texts ask users to install, per edition. */
    public static final String manageAgentsVersionPMP = AgentRequestParamaterConstants.WINDOWS_AGENT_VERSION;
    public static final String manageAgentsVersionPAM = AgentRequestParamaterConstants.WINDOWS_AGENT_VERSION;

    /** Tables whose rows belong to one agent, keyed by AGENT_ID; Ptrx_AgentInfo goes last. */
    private static final String[] AGENT_TABLES = {"Ptrx_AgentOwnerMapping", "Ptrx_AgentAuthTokenMapping", "Ptrx_ResourceAgentPort",
            "Ptrx_ResourceAgentOperation", "Ptrx_AgentPingStatus", "Ptrx_AgentUniqueIdentity", "PTRX_AGENTCONFIGURATION", "Ptrx_AgentInfo"};

    private static final AgentUtil INSTANCE = new AgentUtil();

    public static AgentUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The agent known by the given host name and address, each of which may stand in either
     * place (an agent is stored with AGENT_NAME and IPADDRESS). A null argument is ignored; null
     * when no agent matches.
     */
    public Long getAgentId(String first, String second) throws Exception {
        // Each non-null argument adds (AGENT_NAME = v OR IPADDRESS = v), and two of these are
        // joined with AND. Given a name and an address, the agent must carry both, in either
        // column. With both arguments null, no query runs.
        Criteria criteria = null;
        for (String value : new String[] {first, second}) {
            if (value == null) {
                continue;
            }
            Criteria either = new Criteria(new Column("Ptrx_AgentInfo", "AGENT_NAME"), value, QueryConstants.EQUAL)
                    .or(new Criteria(new Column("Ptrx_AgentInfo", "IPADDRESS"), value, QueryConstants.EQUAL));
            criteria = criteria == null ? either : criteria.and(either);
        }
        if (criteria == null) {
            return null;
        }
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInfo", criteria);
        // When several agents match, the first row's id is returned.
        return dobj.containsTable("Ptrx_AgentInfo") ? (Long) dobj.getFirstValue("Ptrx_AgentInfo", "AGENT_ID") : null;
    }

    /**
     * Whether the agent was disassociated from its resource. The second argument is not needed
     * to find the agent.
     */
    public boolean isAgentDisassociated(Long agentId, Object unused) {
        return AgentDBUtil.isAgentDisassociated(agentId);
    }

    /**
     * Loads the agent's Ptrx_AgentInfo row and returns one column, or null when no row has this
     * id; the getters below cast that value or replace null with their default.
     */
    private static Object getAgentValue(Long agentId, String column) throws Exception {
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInfo", new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), agentId, QueryConstants.EQUAL));
        return dobj.containsTable("Ptrx_AgentInfo") ? dobj.getFirstValue("Ptrx_AgentInfo", column) : null;
    }

    public String getAgentName(Long agentId) throws Exception {
        return (String) getAgentValue(agentId, "AGENT_NAME");
    }

    public String getAgentIPaddress(Long agentId) throws Exception {
        return (String) getAgentValue(agentId, "IPADDRESS");
    }

    /**
     * The stored AGENT_TYPE (2 for C#, 3 for Go agents), or 0 when unknown.
     */
    public int getAgentType(Long agentId) throws Exception {
        Object type = getAgentValue(agentId, "AGENT_TYPE");
        return type == null ? 0 : ((Number) type).intValue();
    }

    /**
     * The version the agent reported, or null when it reported none.
     */
    public String getAgentVersion(Long agentId) throws Exception {
        Object version = getAgentValue(agentId, "AGENT_VERSION");
        return version == null || "".equals(version.toString()) ? null : version.toString();
    }

    /**
     * The other resources of the same DNS name, to which the agent could be mapped instead.
     */
    public ArrayList<Long> getResources(String dnsName, Long resourceId) throws Exception {
        ArrayList<Long> resourceIds = new ArrayList<>();
        // LIKE gets dnsName unchanged, so it matches exactly unless dnsName itself holds % or _.
        // The resource passed in is excluded.
        Criteria criteria = new Criteria(new Column("Ptrx_Resource", "IPADDRESS"), dnsName, QueryConstants.LIKE)
                .and(new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, QueryConstants.NOT_EQUAL));
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_Resource", criteria);
        // When nothing matches, the list stays empty rather than null.
        if (dobj.containsTable("Ptrx_Resource")) {
            Iterator<Row> rows = dobj.getRows("Ptrx_Resource");
            while (rows.hasNext()) {
                resourceIds.add((Long) rows.next().get("RESOURCEID"));
            }
        }
        return resourceIds;
    }

    /**
     * Adds the resource types on which an agent runs password reset listeners.
     */
    public void getListenerSupportedResourceTypes(List<String> resourceTypes) {
        // Appends to the caller's list, so repeated calls add duplicates.
        resourceTypes.add(OSTypes.WINDOWS);
        resourceTypes.add(OSTypes.WINDOWS_DOMAIN);
        resourceTypes.add(OSTypes.LINUX);
    }

    /**
     * Sets the status of the resource's queued operation of this type for the account.
     */
    public void setResourceJobStatus(String operationType, String status, String accountId, String resourceId) throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceAgentOperation");
        // resourceId and accountId are parsed with Long.valueOf and throw NumberFormatException
        // when not numeric. A null accountId updates this operation type for every account on the
        // resource.
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentOperation", "RESOURCEID"), Long.valueOf(resourceId), QueryConstants.EQUAL)
                .and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "OPERATIONTYPE"), operationType, QueryConstants.EQUAL));
        if (accountId != null) {
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceAgentOperation", "ACCOUNTID"), Long.valueOf(accountId), QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        query.setUpdateColumn("OPERATIONSTATUS", status);
        // Only matching rows change; no row is created when none matches.
        PersistenceHandler.persistence.update(query);
    }

    /**
     * Moves the agent of the resource from the old owner to the new one.
     */
    public void updateAgentOwner(Long oldUserId, Long newUserId, String resourceId) throws Exception {
        Long agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(Long.valueOf(resourceId));
        if (agentId == null) {
            return;
        }
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AgentOwnerMapping");
        // Only the old owner's mapping row changes, so any other owners of the same agent keep
        // theirs.
        query.setCriteria(new Criteria(new Column("Ptrx_AgentOwnerMapping", "AGENT_ID"), agentId, QueryConstants.EQUAL)
                .and(new Criteria(new Column("Ptrx_AgentOwnerMapping", "USERID"), oldUserId, QueryConstants.EQUAL)));
        query.setUpdateColumn("USERID", newUserId);
        PersistenceHandler.persistence.update(query);
    }

    /**
     * Deletes the agents with every row kept for them, auditing each deletion.
     *
     * @return whether all were deleted
     */
    public boolean deleteAgent(String[] agentIds, String ipAddress, String loginUser) {
        boolean allDeleted = true;
        for (String id : agentIds) {
            // The id is parsed outside the try, so a non-numeric id ends the whole call with
            // NumberFormatException instead of counting as a failed deletion.
            Long agentId = Long.valueOf(id);
            String agentName = null;
            try {
                agentName = getAgentName(agentId);
                // Deletes by AGENT_ID in AGENT_TABLES order.
                for (String table : AGENT_TABLES) {
                    PersistenceHandler.persistence.delete(new Criteria(new Column(table, "AGENT_ID"), agentId, QueryConstants.EQUAL));
                }
                // The success audit returns its row, whose AUDITID links the deletion record to
                // the agent's id and name.
                DataObject audit = PersistenceHandler.resourceAudit(agentName, null, loginUser, ipAddress, AuditConstants.agentDeleted);
                if (audit != null && audit.containsTable(MSPUtil.getAuditTableName())) {
                    AgentDBUtil.recordDeletedAgent((Long) audit.getFirstValue(MSPUtil.getAuditTableName(), "AUDITID"), agentId, agentName);
                }
            } catch (Exception e) {
                // A failure marks the result false, but the loop carries on with the remaining
                // ids. The failure is audited with the exception message, and agentName may still
                // be null here if reading the name failed.
                allDeleted = false;
                LOGGER.log(Level.SEVERE, "Deleting agent " + agentId + " failed", e);
                PersistenceHandler.resourceAudit(agentName, null, loginUser, ipAddress, AuditConstants.agentDeletionFailed, e.getMessage());
            }
        }
        return allDeleted;
    }

    /**
     * Gives the user a new install key, replacing the former one. The key does not expire until
     * it is locked to a validity period.
     */
    public static String createAndAddAgentInstallKey(String userName) throws Exception {
        // 130 random bits written in base 32 give at most 26 characters, and fewer when the
        // leading digits are zero.
        String installKey = new BigInteger(130, pki_SECURE_RANDOM).toString(32);
        Criteria userCri = new Criteria(new Column("Ptrx_AgentInstallKey", "USERNAME"), userName, QueryConstants.EQUAL);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", userCri);
        // When the user already has a row, the first one is rewritten with the new key; otherwise
        // a new row is added.
        boolean exists = dobj.containsTable("Ptrx_AgentInstallKey") && !dobj.isEmpty();
        Row row = exists ? dobj.getFirstRow("Ptrx_AgentInstallKey") : new Row("Ptrx_AgentInstallKey");
        row.set("USERNAME", userName);
        row.set("AGENT_INSTALL_KEY", installKey);
        row.set("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
        // END_TIME and IS_REVOKED are reset as well, so the new key starts unrevoked and without
        // an end time even when the former one was revoked.
        row.set("END_TIME", null);
        row.set("IS_REVOKED", false);
        if (exists) {
            dobj.updateRow(row);
        } else {
            dobj.addRow(row);
        }
        PersistenceHandler.persistence.update(dobj);
        return installKey;
    }

    /**
     * Revokes the install key handed out through group policy.
     */
    public void revokeInstallKeybyGPOKey(String gpoKey) {
        // Null and the text None both mean no group policy key and are ignored.
        if (gpoKey != null && !"None".equals(gpoKey)) {
            AgentDBUtil.revokeInstallationKey(gpoKey);
        }
    }

    /**
     * In the PAM edition, turns the sensor agent on in every agent's configuration.
     */
    public static void enableSensorAgentIfPAM() {
        if (!FeatureEditionMapper.isPAM()) {
            return;
        }
        try {
            // A null criteria loads every agent row.
            DataObject agents = PersistenceHandler.getObjects("Ptrx_AgentInfo", (Criteria) null);
            if (!agents.containsTable("Ptrx_AgentInfo")) {
                return;
            }
            Iterator<Row> rows = agents.getRows("Ptrx_AgentInfo");
            while (rows.hasNext()) {
                // Each configuration is committed on its own. An exception on one agent is only
                // logged, and it leaves the later agents unchanged.
                AgentConfiguration configuration = AgentDBUtil.getAgentConfiguration((Long) rows.next().get("AGENT_ID"));
                configuration.setSensorAgentEnabled(true);
                configuration.commit();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Enabling the sensor agent failed", e);
        }
    }
}
