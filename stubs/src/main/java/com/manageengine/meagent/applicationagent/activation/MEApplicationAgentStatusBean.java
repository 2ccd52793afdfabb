// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.applicationagent.activation;

public class MEApplicationAgentStatusBean {
    private final Long applicationAgentId;
    private final String tenantUUID;
    private final int status;

    public MEApplicationAgentStatusBean(Long applicationAgentId, String tenantUUID, int status) {
        this.applicationAgentId = applicationAgentId;
        this.tenantUUID = tenantUUID;
        this.status = status;
    }

    public Long getApplicationAgentId() {
        return applicationAgentId;
    }

    public String getTenantUUID() {
        return tenantUUID;
    }

    public int getStatus() {
        return status;
    }
}
