/*
 * Gives every application agent except the agent framework one status for a tenant. It queries the
 * application agents and collects their APPLICATION_AGENT_ID values. It builds one status bean per
 * id from the tenant UUID and the status in the AGENT_STATUS property, then returns the result of
 * the activation workflow run on that list. Any exception is logged at FINEST and reported as
 * false.
 */
package com.adventnet.passtrix.agent.meagent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.manageengine.meagent.applicationagent.activation.MEAgentActivationHandler;
import com.manageengine.meagent.applicationagent.activation.MEApplicationAgentStatusBean;
import com.manageengine.meagent.applicationagent.provision.MEAgentHandler;
import com.manageengine.meagent.service.MEAgentServerConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppAgentProvisioning {

    private static final Logger LOGGER = Logger.getLogger(AppAgentProvisioning.class.getName());

    public static boolean enableAppAgent(String tenantUUID) {
        try {
            String agentStatus = MEAgentServerConstants.getInstance().properties.getProperty("AGENT_STATUS");
            List<MEApplicationAgentStatusBean> meApplicationStatusArray = new ArrayList<>();
            // 1 = not equal: every application except the agent framework itself
            Criteria excludeHost = new Criteria(Column.getColumn("MeApplication", "APPLICATION_NAME"), "ME Agent Framework", 1);
            JSONArray jsonArray = MEAgentHandler.getInstance().getMeApplicationAgents(excludeHost, null);
            // Ids are collected in a first pass and turned into beans in a second. The cast
            // expects each APPLICATION_AGENT_ID to be a Long; any other type throws
            // ClassCastException and the method returns false.
            List applicationAgentIdList = new ArrayList();
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject appAgent = jsonArray.getJSONObject(j);
                Long applicationAgentId = (Long) appAgent.get("APPLICATION_AGENT_ID");
                applicationAgentIdList.add(applicationAgentId);
            }
            for (int i = 0; i < applicationAgentIdList.size(); i++) {
                Long applicationAgentId = (Long) applicationAgentIdList.get(i);
                // The status is parsed inside the loop. With no matching agents, a missing or
                // non-numeric AGENT_STATUS never throws, and an empty list goes to the workflow.
                // With at least one agent, it throws NumberFormatException and the method returns
                // false.
                int status = Integer.parseInt(agentStatus);
                MEApplicationAgentStatusBean agentStatusBean = new MEApplicationAgentStatusBean(applicationAgentId, tenantUUID, status);
                meApplicationStatusArray.add(agentStatusBean);
            }
            return MEAgentActivationHandler.getInstance().meApplicationStatusUpdateWorkflow(meApplicationStatusArray);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, ex.getMessage(), ex);
            return false;
        }
    }
}
