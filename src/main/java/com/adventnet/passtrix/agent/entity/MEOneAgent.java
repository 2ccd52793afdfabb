/*
 * Agent whose credentials live in the ME agent table: getAgent rebuilds an MEOneAgent from the
 * base Agent mapped to an ME agent id, and authenticate checks tokens against that table under the
 * ME agent id.
 */
package com.adventnet.passtrix.agent.entity;

import com.adventnet.passtrix.agent.feature.meagentintegration.MEAgentDBUtil;
import com.adventnet.passtrix.agent.feature.meagentintegration.MEAgentUtil;

/**
 * ME One Agent.
 * Identified by two keys: the Agent Id and the ME Agent Id.
 */
public class MEOneAgent extends Agent{

    private String meAgentId = null;

    public String getMeAgentId() {
        return meAgentId;
    }

    public void setMeAgentId(String meAgentId) {
        this.meAgentId = meAgentId;
    }

    public MEOneAgent(String ipaddress, String agentName, String user, String loginname, String osType, String installedTime, String authtoken,String agentType,AgentUsageType agentUsageType,String version) {
        super(ipaddress, agentName, user, loginname, osType, installedTime, authtoken,agentType,agentUsageType,version);
    }

    /**
     * Returns null when no mapping exists, since the lookup reports that case as -1.
     */
    public static MEOneAgent getAgent(String meAgentId) {
        long agentId = MEAgentUtil.getAssociatedAgentIdForMeAgentId(meAgentId);
        if(agentId == -1){
            return null;
        }
        Agent agent = Agent.getAgent(agentId);

        // Passes null for the auth token because authenticate never reads this field; it queries
        // the database under meAgentId.
        MEOneAgent meOneAgent = new MEOneAgent(agent.getIpaddress(), agent.getAgentName(), agent.getUser(), agent.getLoginname(), agent.getOsType(), agent.getInstalledTime(), null, agent.getAgentType(),agent.getAgentUsageType(),agent.getVersion());

        meOneAgent.setAgentId(agentId);
        meOneAgent.setMeAgentId(meAgentId);
        return meOneAgent;
    }

    @Override
    public boolean authenticate(String authtoken) throws Exception
    {
        // A null token fails without touching the database.
        if(authtoken==null) {
            return false;
        }
        
        return MEAgentDBUtil.validateAuthtoken(this.getMeAgentId(), authtoken);
    }
}
