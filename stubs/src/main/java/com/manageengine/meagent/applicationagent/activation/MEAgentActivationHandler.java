// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.applicationagent.activation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records the status of each application agent per tenant.
 */
public class MEAgentActivationHandler {
    private static final Logger LOGGER = Logger.getLogger(MEAgentActivationHandler.class.getName());
    private static final MEAgentActivationHandler INSTANCE = new MEAgentActivationHandler();
    private final Map<String, String> statuses = new ConcurrentHashMap<>();

    public static MEAgentActivationHandler getInstance() {
        return INSTANCE;
    }

    public boolean meApplicationStatusUpdateWorkflow(List<MEApplicationAgentStatusBean> beans) {
        for (MEApplicationAgentStatusBean bean : beans) {
            if (bean.getApplicationAgentId() == null || bean.getTenantUUID() == null) {
                LOGGER.log(Level.INFO, "Agent status without agent or tenant ignored");
                return false;
            }
            statuses.put(bean.getTenantUUID() + ":" + bean.getApplicationAgentId(), String.valueOf(bean.getStatus()));
        }
        return true;
    }

    public String getStatus(String tenantUUID, Long applicationAgentId) {
        return statuses.get(tenantUUID + ":" + applicationAgentId);
    }
}
