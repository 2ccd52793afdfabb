// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.applicationagent.provision;

import org.json.JSONArray;

/**
 * The application agents known to the agent framework: none, as no framework runs here.
 */
public class MEAgentHandler {
    private static final MEAgentHandler INSTANCE = new MEAgentHandler();

    public static MEAgentHandler getInstance() {
        return INSTANCE;
    }

    public JSONArray getMeApplicationAgents(Object criteria, Object sortColumns) {
        return new JSONArray();
    }
}
