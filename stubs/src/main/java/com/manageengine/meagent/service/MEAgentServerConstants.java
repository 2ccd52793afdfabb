// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.service;

import java.util.Properties;

public class MEAgentServerConstants {
    private static final MEAgentServerConstants INSTANCE = new MEAgentServerConstants();
    public final Properties properties = new Properties();

    private MEAgentServerConstants() {
        properties.setProperty("AGENT_STATUS", System.getProperty("meagent.agent.status", "ENABLED"));
    }

    public static MEAgentServerConstants getInstance() {
        return INSTANCE;
    }
}
