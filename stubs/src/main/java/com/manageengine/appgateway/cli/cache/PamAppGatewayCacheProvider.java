// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.cache;

import com.manageengine.appgateway.cli.components.task.AgTaskEngine;

/**
 * The open tasks kept for gateways.
 */
public class PamAppGatewayCacheProvider {

    /** Fails the gateway's tasks that expired while it was away. */
    public void clearTaskAfterExpiryTime(Long gatewayId) {
        AgTaskEngine.expireTasks(gatewayId);
    }
}
