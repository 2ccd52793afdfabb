/*
 * AgentConfiguration carries one agent's settings and stores them as key/value rows in
 * PTRX_AGENTCONFIGURATION, one row per setting keyed by AGENT_CONFKEY. configurationAsJSON
 * flattens the fields into a JSONObject. toDataObject then walks the keys that AgentConfigManager
 * lists for ReferenceType.BOTH, updating the matching stored row or adding a new one. The two
 * sensor flags are emitted only after their setters have run, so their stored rows are left alone
 * unless a caller changed them. updateConfiguration instead applies an incoming JSON object
 * directly to the stored rows and then refreshes the agent's schedules.
 */
package com.adventnet.passtrix.agent.entity;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.constants.AgentConfigManager;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.agent.utils.AgentUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AgentConfiguration {
    private long agentId;
    private String serverName;
    private long jobScheduleInterval;
    private long accountDiscoveryScheduleInterval;
    private long listenerTimeout;
    private boolean sslCertificateEnabled;
    private boolean includeDisabledAccounts;
    private String accountFilter;
    private boolean isCertificateModuleEnabled;

    /**
     * Defaults used until a setter runs; until then the getters report them, but toDataObject does
     * not write them.
     */
    private boolean isSensorAgentEnabled = true; // Enabled by default
    private boolean isSensorKeyLoggingEnabled = false; // Disabled by default
    /**
     * Record whether the sensor setters were called, which decides whether configurationAsJSON
     * includes the two sensor keys.
     */
    private boolean isSensorAgentEnabledSet = false;
    private boolean isSensorKeyLoggingEnabledSet = false;


    /**
     * The sensor flags are not constructor arguments, so they start at their defaults with their
     * set markers false.
     */
    public AgentConfiguration(long agentId, String serverName, long jobScheduleInterval, long accountDiscoveryScheduleInterval, long listenerTimeout,boolean sslCertificateEnabled,
                              boolean includeDisabledAccounts,String accountFilter, boolean isCertificateModuleEnabled){
        this.agentId=agentId;
        this.serverName=serverName;
        this.jobScheduleInterval=jobScheduleInterval;
        this.accountDiscoveryScheduleInterval=accountDiscoveryScheduleInterval;
        this.listenerTimeout=listenerTimeout;
        this.sslCertificateEnabled=sslCertificateEnabled;
        this.includeDisabledAccounts=includeDisabledAccounts;
        this.accountFilter=accountFilter;
        this.isCertificateModuleEnabled=isCertificateModuleEnabled;
    }

    public static AgentConfiguration getAgentConfiguration(long agentId){
        return AgentDBUtil.getAgentConfiguration(agentId);
    }

    /**
     * Hands persistence to AgentDBUtil.addAgentConfiguration and returns its result.
     */
    public boolean commit(){
        return AgentDBUtil.addAgentConfiguration(this);
    }
    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getJobScheduleInterval() {
        return jobScheduleInterval;
    }

    public void setJobScheduleInterval(long jobScheduleInterval) {
        this.jobScheduleInterval = jobScheduleInterval;
    }

    public long getAccountDiscoveryScheduleInterval() {
        return accountDiscoveryScheduleInterval;
    }

    public void setAccountDiscoveryScheduleInterval(long accountDiscoveryScheduleInterval) {
        this.accountDiscoveryScheduleInterval = accountDiscoveryScheduleInterval;
    }

    public long getListenerTimeout() {
        return listenerTimeout;
    }

    public void setListenerTimeout(long listenerTimeout) {
        this.listenerTimeout = listenerTimeout;
    }

    public boolean isSslCertificateEnabled() {
        return sslCertificateEnabled;
    }

    public void setSslCertificateEnabled(boolean sslCertificateEnabled) {
        this.sslCertificateEnabled = sslCertificateEnabled;
    }

    public boolean isIncludeDisabledAccounts() {
        return includeDisabledAccounts;
    }

    public void setIncludeDisabledAccounts(boolean includeDisabledAccounts) {
        this.includeDisabledAccounts = includeDisabledAccounts;
    }

    public String getAccountFilter() {
        return accountFilter;
    }

    public void setAccountFilter(String accountFilter) {
        this.accountFilter = accountFilter;
    }

    public boolean isCertificateModuleEnabled() {
        return isCertificateModuleEnabled;
    }

    public void setCertificateModuleEnabled(boolean certificateModuleEnabled) {
        isCertificateModuleEnabled = certificateModuleEnabled;
    }

    public boolean isSensorAgentEnabled() {
        return isSensorAgentEnabled;
    }

    public void setSensorAgentEnabled(boolean sensorAgentEnabled) {
        isSensorAgentEnabled = sensorAgentEnabled;
        // Marks the flag as chosen even when the value equals the default, so toDataObject will
        // write it.
        this.isSensorAgentEnabledSet = true;
    }

    public boolean isSensorKeyLoggingEnabled() {
        return isSensorKeyLoggingEnabled;
    }

    public void setSensorKeyLoggingEnabled(boolean sensorKeyLoggingEnabled) {
        isSensorKeyLoggingEnabled = sensorKeyLoggingEnabled;
        this.isSensorKeyLoggingEnabledSet = true;
    }

    /**
     * Leaves out the two schedule intervals and the sensor flags.
     */
    @Override
    public String toString() {
        return "AgentConfiguration{" +
                "agentId=" + agentId +
                ", serverName='" + serverName + '\'' +
                ", listenerTimeout=" + listenerTimeout +
                ", sslCertificateEnabled=" + sslCertificateEnabled +
                ", includeDisabledAccounts=" + includeDisabledAccounts +
                ", accountFilter='" + accountFilter + '\'' +
                ", isCertificateModuleEnabled=" + isCertificateModuleEnabled +
                '}';
    }


    /**
     * toDataObject looks for these key names among the AgentConfigManager keys, so a key missing
     * on either side is never stored.
     */
    public JSONObject configurationAsJSON() throws  Exception{
        JSONObject confCollection = new JSONObject();
        confCollection.put("agentId",getAgentId());
        // org.json's put removes the key when the value is null. A null serverName here, or a null
        // accountFilter below, therefore leaves the key out, and toDataObject skips that setting.
        confCollection.put("serverName",getServerName());
        confCollection.put("jobScheduleInterval",getJobScheduleInterval());
        confCollection.put("accountDiscoveryScheduleInterval",getAccountDiscoveryScheduleInterval());
        confCollection.put("listenerTimeout",getListenerTimeout());
        confCollection.put("sslCertificateEnabled",isSslCertificateEnabled());
        confCollection.put("includeDisabledAccounts",isIncludeDisabledAccounts());
        confCollection.put("accountFilter",getAccountFilter());
        confCollection.put("isCertificateModuleEnabled",isCertificateModuleEnabled());
        if (isSensorAgentEnabledSet) {
            confCollection.put("isSensorAgentEnabled",isSensorAgentEnabled());
        }
        if (isSensorKeyLoggingEnabledSet) {
            confCollection.put("isSensorKeyLoggingEnabled",isSensorKeyLoggingEnabled());
        }
        return confCollection;
    }
    public DataObject toDataObject() throws Exception{
        final DataObject agentDataObject = PersistenceHandler.getObjects("PTRX_AGENTCONFIGURATION", new Criteria(new Column("PTRX_AGENTCONFIGURATION", "AGENT_ID"), this.getAgentId(), 0));
        // Indexes the stored rows by their AGENT_CONFKEY. If two rows share a key, the one read
        // later wins and only it gets updated.
        final Map<String,Row> existingRows = new HashMap<>();
        if(!agentDataObject.isEmpty()){
            final Iterator<Row> rows = agentDataObject.getRows("PTRX_AGENTCONFIGURATION");
            while(rows.hasNext()){
                final Row row = rows.next();
                final String columnName = (String) row.get("AGENT_CONFKEY");
                existingRows.put(columnName,row);
            }
        }
        final JSONObject newConfiguration = configurationAsJSON();
        // Only keys known to AgentConfigManager for ReferenceType.BOTH are considered; JSON keys
        // outside that list are ignored.
        for(final String field : AgentConfigManager.getConfigsForReferenceType(AgentConfigManager.ReferenceType.BOTH)){
            if(newConfiguration.has(field)){
                // Values are stored as text; for example, a listenerTimeout of 30 becomes "30" and
                // a true flag becomes "true".
                final String value = String.valueOf(newConfiguration.get(field));
                if(existingRows.containsKey(field)){
                    Row row = existingRows.get(field);
                    row.set("AGENT_CONFVALUE", value);
                    agentDataObject.updateRow(row);
                }else{
                    Row row = new Row("PTRX_AGENTCONFIGURATION");
                    row.set("AGENT_ID", this.getAgentId());
                    row.set("AGENT_CONFKEY", field);
                    row.set("AGENT_CONFVALUE", value);
                    agentDataObject.addRow(row);
                }
            }
        }
        // The changes exist only in the returned object; nothing here writes them.
        return agentDataObject;
    }

    /**
     * Writes newConf's values into this agent's existing rows, but a key in newConf with no stored
     * row is not added. After that, any schedule intervals in newConf are applied.
     */
    public void updateConfiguration(JSONObject newConf) throws Exception{
        final DataObject agentDataObject = PersistenceHandler.getObjects("PTRX_AGENTCONFIGURATION", new Criteria(new Column("PTRX_AGENTCONFIGURATION", "AGENT_ID"), this.getAgentId(), 0));
        if(!agentDataObject.isEmpty()) {
            final Iterator<Row> rows = agentDataObject.getRows("PTRX_AGENTCONFIGURATION");
            while (rows.hasNext()) {
                final Row row = rows.next();
                final String columnName = (String) row.get("AGENT_CONFKEY");
                // Only rows whose key appears in newConf get a new value and IS_UPDATED set to
                // true; the other rows are passed to updateRow unchanged.
                if(newConf.has(columnName)){
                    row.set("AGENT_CONFVALUE",newConf.getString(columnName));
                    row.set("IS_UPDATED",true);
                }
                agentDataObject.updateRow(row);
            }
            // The update is written only when at least one stored row exists.
            PersistenceHandler.persistence.update(agentDataObject);
        }

        // newConf must carry agentId, because getLong throws when it is absent. The agent loaded
        // here supplies the resource id for both schedule calls below.
        Agent agent = Agent.getAgent(newConf.getLong("agentId"));


        // The schedule time is stored under this object's agentId, using the resource id of the
        // agent loaded above and the interval as the string given in newConf.
        if(newConf.has("jobScheduleInterval"))
            AgentDBUtil.addAgentScheduleTime(agentId,agent.getResourceId(),-1L, newConf.getString("jobScheduleInterval"));

        // Read with getLong, so a non-numeric value throws before the discovery schedule changes.
        if(newConf.has("accountDiscoveryScheduleInterval"))
            AgentUtil.modifyUserAddScheduleTime(agent.getResourceId(), newConf.getLong("accountDiscoveryScheduleInterval"), false);
    }

}
