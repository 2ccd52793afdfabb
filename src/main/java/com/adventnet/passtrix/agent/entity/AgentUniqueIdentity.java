/*
 * Holds one machine's identifying values, lowercased on the way in, and turns them into a
 * Ptrx_AgentUniqueIdentity row for its agent. isExists lowercases its arguments the same way, so a
 * match never depends on letter case. commit hands the object to AgentDBUtil. toDataObject keys
 * the row on the agent's id, so the agent must already have one.
 */
package com.adventnet.passtrix.agent.entity;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.AbstractMap;
import java.util.Locale;

/**
 * What tells one installed machine from another: device name, domain, UUID and service tag, kept
 * lowercased in Ptrx_AgentUniqueIdentity against the agent's id.
 */
public class AgentUniqueIdentity {

    private final String deviceName;
    private final String domainName;
    private final String uuid;
    private final String serviceTag;
    private final Agent agent;

    public AgentUniqueIdentity(String deviceName, String domainName, String uuid, String serviceTag, Agent agent) {
        this.deviceName = lower(deviceName);
        this.domainName = lower(domainName);
        this.uuid = lower(uuid);
        this.serviceTag = lower(serviceTag);
        this.agent = agent;
    }

    private static String lower(String value) {
        // Locale.ROOT keeps the result independent of the server's default locale, so for example
        // a Turkish locale produces no dotless i; null stays null.
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Whether a machine with these identifiers (compared lowercased) is registered, and its agent
     * id (-1 when none).
     */
    public static AbstractMap.SimpleEntry<Boolean, Long> isExists(String deviceName, String domainName, String serviceTag, String uuid) {
        // The arguments are passed in device, domain, service tag, UUID order, which differs from
        // the constructor's UUID-before-service-tag order.
        return AgentDBUtil.isAgentUniqueIdentityExists(lower(deviceName), lower(domainName), lower(serviceTag), lower(uuid));
    }

    /**
     * Stores the identity for the agent, which must be committed first.
     */
    public boolean commit() {
        return AgentDBUtil.addAgentUniqueIdentity(this);
    }

    /**
     * The agent's row, updated when it exists and added otherwise.
     */
    public DataObject toDataObject() throws Exception {
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_AgentUniqueIdentity", new Criteria(new Column("Ptrx_AgentUniqueIdentity", "AGENT_ID"), agent.getAgentId(), QueryConstants.EQUAL));
        // Nothing is written here; the caller persists the returned object.
        boolean exists = !dataObject.isEmpty();
        Row row = exists ? dataObject.getFirstRow("Ptrx_AgentUniqueIdentity") : new Row("Ptrx_AgentUniqueIdentity");
        row.set("AGENT_ID", agent.getAgentId());
        row.set("DEVICE_NAME", deviceName);
        row.set("DOMAIN_NAME", domainName);
        row.set("UUID", uuid);
        row.set("SERVICE_TAG", serviceTag);
        if (exists) {
            dataObject.updateRow(row);
        } else {
            dataObject.addRow(row);
        }
        return dataObject;
    }
}
