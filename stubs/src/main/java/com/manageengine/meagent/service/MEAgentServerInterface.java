// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.service;

public interface MEAgentServerInterface {

    void preProvisioningService();

    void postProvisioningService();
}
