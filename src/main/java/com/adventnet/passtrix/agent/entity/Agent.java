/*
 * Agent holds one agent's registration details and answers questions about it, mostly by passing
 * agentId to AgentDBUtil. A new agent is built with the public constructor, and commit() then
 * stores it and records the generated id. That id must be set before the database-backed getters
 * can answer, since each of them hands it straight to AgentDBUtil. Features arrive as a JSON array
 * through addFeatures and are kept in an in-memory list that isFeatureEnabled checks. toDataObject
 * turns the fields into a Ptrx_AgentInfo row, reusing the stored row when one exists.
 */
package com.adventnet.passtrix.agent.entity;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Agent implements Cloneable {

    private Long agentId;

    private String ipaddress;

    private String agentName;

    private String user;

    private String loginname;

    private String password;

    private String osType;

    private String installedTime;

    private String authtoken;
    private String agentType;
    private AgentUsageType agentUsageType;
    /**
     * Kept as text and filled from the database on the first read, after which it is not
     * refreshed.
     */
    private String jobScheduleTime;
    private String version;
    private String port;

    public String getJobScheduleTime() {
        // Only a read with no value yet goes to the database, and a value given earlier to
        // setJobScheduleTime skips the lookup entirely.
        if(jobScheduleTime == null){
            jobScheduleTime = String.valueOf(AgentDBUtil.getScheduleTime(agentId));
        }
        return jobScheduleTime;
    }

    public void setJobScheduleTime(int jobScheduleTime) {
        this.jobScheduleTime = new Integer(jobScheduleTime).toString();
    }

    public String getPort() {
        // Read from the database on every call, so a value passed to setPort is replaced at the
        // next getPort.
        port = AgentDBUtil.getAgentPort(agentId);
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    private Agent() {
    }

    public Agent(String ipaddress, String agentName, String user, String loginname, String osType, String installedTime, String authtoken, String agentType, AgentUsageType agentUsageType, String version) {
        this.ipaddress = ipaddress;
        this.agentName = agentName;
        this.user = user;
        this.loginname = loginname;
        this.osType = osType;
        this.installedTime = installedTime;
        this.authtoken = authtoken;
        this.agentType = agentType;
        this.agentUsageType = agentUsageType;
        this.version = version;
    }

    /**
     * Shallow copy via Object.clone, so the copy shares featureList and agentUniqueId with this
     * object. Because the class implements Cloneable, the catch branch is not reached.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Stores the agent through AgentDBUtil.addAgentInfo. The pair's value becomes the new agentId
     * only when the pair's key is true; otherwise agentId keeps its previous value and false is
     * returned.
     */
    public boolean commit() {
        AbstractMap.SimpleEntry<Boolean, Long> agentPair = AgentDBUtil.addAgentInfo(this);
        if(agentPair.getKey()) {
            Long agentId = agentPair.getValue();
            this.agentId = agentId;
            return true;
        }
        return false;
    }

    public static Agent getAgent(long agentId) {
        return AgentDBUtil.getAgent(agentId);
    }

    /**
     * Long.parseLong throws NumberFormatException for text such as "" or "12a", and the parsed
     * value is unboxed into the long overload.
     */
    public static Agent getAgent(String agentId) {
        Long agentIdLong = Long.parseLong(agentId);
        return getAgent(agentIdLong);
    }

    public static boolean isAgentIdExists(String agentId){
        //TODO: Implementation
        return true;
    }

    /**
     * Duplicates are allowed, and the order follows the order in which features were added.
     */
    private List<AgentFeature> featureList = new ArrayList<>();
    private AgentUniqueIdentity agentUniqueId;



    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getInstalledTime() {
        return installedTime;
    }

    public void setInstalledTime(String installedTime) {
        this.installedTime = installedTime;
    }

    public String getAgentType() {
        return agentType;
    }

    /**
     * Maps the type name to its stored number, for example "CSHARP" to 2 and "GO" to 3. Every
     * other name gives 1, and a null agentType throws NullPointerException from the string switch.
     */
    public int getAgentTypeId(){
        switch(agentType){
            case "CSHARP":  return 2;
            case "GO":      return 3;
            default:        return 1;
        }
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public AgentUsageType getAgentUsageType() {
        return agentUsageType;
    }

    public void setAgentUsageType(AgentUsageType agentUsageType) {
        this.agentUsageType = agentUsageType;
    }

    public boolean isAgentActive(){
        return AgentDBUtil.isAgentActive(agentId);
    }

    /**
     * Exact, case-sensitive comparison against the token given at construction. A null stored
     * token throws NullPointerException, while a null argument simply yields false.
     */
    public boolean authenticate(String authtoken) throws Exception{
        return this.authtoken.equals(authtoken);
    }

    public boolean isFeatureEnabled(AgentFeature agentFeature){
        return featureList.contains(agentFeature);
    }

    /**
     * Each element must be a string that names an AgentFeature constant exactly, or
     * ClassCastException or IllegalArgumentException is thrown. Features read before the bad
     * element stay added, and a repeated name is appended again.
     */
    public void addFeatures(JSONArray features){
        for(Object feature : features){
            AgentFeature agentFeature = AgentFeature.valueOf((String) feature);
            featureList.add(agentFeature);
        }
    }

    /**
     * Returns the live list, so a caller's changes to it also change what isFeatureEnabled
     * reports.
     */
    public List<AgentFeature> getEnabledFeatures() {
        return featureList;
    }

    public long getResourceId() {
        return AgentDBUtil.getAgentMappedResourceId(agentId);
    }

    public boolean isDisassociated(){
        return AgentDBUtil.isAgentDisassociated(agentId);
    }

    public boolean isSSPEConfigured() {
        return AgentDBUtil.isSSPEAgentEnabled(agentId);
    }

    public boolean isUserAgent(){
        // Compares the enum constant's name with "USER", so it throws NullPointerException when no
        // usage type is set.
        return ("USER".equals(getAgentUsageType().name()));
    }

    public boolean isLinuxAgent() {
        return ("3".equals(getAgentType()));
    }

    public long getUserId() {
        return AgentDBUtil.getAgentMappedUserId(agentId);
    }

    public long getOwnerId() {
        return AgentDBUtil.getAgentOwnerId(agentId);
    }

    public List<AgentOperation> getAgentOperationList() {
        List<AgentOperation> list = new ArrayList<>();
        return list;
    }

    public AgentUniqueIdentity getAgentUniqueId() {
        return agentUniqueId;
    }

    public void setAgentUniqueId(AgentUniqueIdentity agentUniqueId) {
        this.agentUniqueId = agentUniqueId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAgentLastOperatedTime() {
        return AgentDBUtil.getAgentLastOperatedTime(agentId);
    }

    /**
     * Builds the change for this agent's Ptrx_AgentInfo row but does not write it. The fields are
     * copied onto the fetched row or a new one; password and agentId are not copied.
     */
    public DataObject toDataObject() throws Exception{
        DataObject agentDataObject = PersistenceHandler.getObjects("Ptrx_AgentInfo", new Criteria(new Column("Ptrx_AgentInfo", "AGENT_ID"), this.getAgentId(), 0));
        Row applicationRow;

        // agentId is a Long, so this comparison unboxes it and throws NullPointerException for an
        // agent that has no id yet. A found row is reused only when the id is not -1.
        if(this.getAgentId()!=-1 && !agentDataObject.isEmpty()) {
            applicationRow = agentDataObject.getFirstRow("Ptrx_AgentInfo");
        }else{
            applicationRow = new Row("Ptrx_AgentInfo");
        }
        applicationRow.set("IPADDRESS",this.ipaddress);
        applicationRow.set("AGENT_NAME",this.agentName);
        applicationRow.set("USER_NAME",this.user);
        applicationRow.set("LOGINNAME",this.loginname);
        applicationRow.set("OSTYPE",this.osType);
        applicationRow.set("AGENT_VERSION", this.version);
        applicationRow.set("TIME",this.installedTime);
        applicationRow.set("AUTH_TOKEN",this.authtoken);
        // The numeric code from getAgentTypeId is stored, not the type name.
        applicationRow.set("AGENT_TYPE",this.getAgentTypeId());
        applicationRow.set("AGENT_USAGE_TYPE",this.agentUsageType);

        // Repeats the test above, so a row taken from the fetched object is updated and a fresh
        // row is added.
        if(this.getAgentId()!=-1 && !agentDataObject.isEmpty()) {
            agentDataObject.updateRow(applicationRow);
        }else {
            agentDataObject.addRow(applicationRow);
        }
        return agentDataObject;
    }

    /**
     * Makes two lookups, first the resource id mapped to this agent and then that resource's
     * interval, and returns the result as text.
     */
    public String getAccountScheduleInterval() {
        return String.valueOf(AgentDBUtil.getAccountScheduleInterval(this.getResourceId()));
    }
}
