/*
 * After agent provisioning, registers the organization in the current thread's context with the ME
 * agent under the "MSP" type, then calls AgentUtil.enableSensorAgentIfPAM.
 */
package com.adventnet.passtrix.agent.meagent;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.agent.feature.meagentintegration.MEAgentUtil;
import com.manageengine.meagent.service.MEAgentServerInterface;

import java.util.logging.Logger;

/**
 * Post-provisioning work for ME agent registration.
 */
public class MEAgentPostProvisioning implements MEAgentServerInterface {

    private static final Logger LOGGER = Logger.getLogger(MEAgentPostProvisioning.class.getName());

    @Override
    public void preProvisioningService() {
    }

    @Override
    public void postProvisioningService() {
        // The org id comes from a thread-local, so this must run on the thread where that value
        // was set.
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        MEAgentUtil.registerOrgInMEAgent(orgId, "MSP");
        AgentUtil.enableSensorAgentIfPAM();
    }
}
