/*
 * Passes a gateway task object unchanged to the AgAPI.submitTask consumer.
 */
package com.adventnet.passtrix.connector;

import com.adventnet.passtrix.appgateway.task.AgTaskResourceDO;
import com.manageengine.appgateway.cli.AgAPI;

public class AppGatewayConnector {
    public void pushWorkToMappedGateway(AgTaskResourceDO workObject) {
        AgAPI.submitTask.accept(workObject);
    }
}
