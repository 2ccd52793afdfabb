/*
 * Compares, stores and backs up an agent's module switches. These are split between the agent's
 * feature list (password management, SSPE, zero trust) and its configuration (certificate module
 * and the sensor flags). equalsModule tells whether an incoming module JSON already matches,
 * saveModuleData writes the features and the configuration, and backupRecentPushedModule records
 * the current state of six switches.
 */
package com.adventnet.passtrix.agent.entity;

import com.adventnet.passtrix.agent.utils.AgentDBUtil;

import org.json.JSONObject;

public class AgentModule {
    /**
     * All four keys must be present in newModule, since getBoolean throws when one is missing. The
     * sensor flags are not compared.
     */
    public static boolean equalsModule(Agent agent, AgentConfiguration agentConfiguration,JSONObject newModule) throws Exception{
        final boolean agentIsPasswordResetEnabled = agent.isFeatureEnabled(AgentFeature.MANAGE_PASSWORDS);
        final boolean agentIsSspeEnabled = agent.isFeatureEnabled(AgentFeature.SSPE);
        final boolean agentIsZerotrustEnabled = agent.isFeatureEnabled(AgentFeature.ZERO_TRUST);
        final boolean agentIsCertificateManagementEnabled = agentConfiguration.isCertificateModuleEnabled();
        final boolean passwordResetMatch = agentIsPasswordResetEnabled == newModule.getBoolean("isPasswordResetEnabled");
        final boolean sspeMatch = agentIsSspeEnabled == newModule.getBoolean("isSspeEnabled");
        final boolean zeroTrustMatch = agentIsZerotrustEnabled == newModule.getBoolean("isZeroTrustEnabled");
        final boolean certificateManagementMatch = agentIsCertificateManagementEnabled == newModule.getBoolean("isCertificateModuleEnabled");
        return passwordResetMatch && sspeMatch && zeroTrustMatch && certificateManagementMatch;
    }
    public static void saveModuleData(Agent agent, AgentConfiguration agentConfiguration,JSONObject newModule) throws Exception{
        AgentDBUtil.updateAgentFeatures(agent.getAgentId(),newModule);
        // A missing isCertificateModuleEnabled key turns the certificate module off, whereas
        // missing sensor keys leave those flags untouched.
        agentConfiguration.setCertificateModuleEnabled(newModule.has("isCertificateModuleEnabled") && newModule.getBoolean("isCertificateModuleEnabled"));
        if (newModule.has("isSensorAgentEnabled")) {
            agentConfiguration.setSensorAgentEnabled(newModule.getBoolean("isSensorAgentEnabled"));
        }
        if (newModule.has("isSensorKeyLoggingEnabled")) {
            agentConfiguration.setSensorKeyLoggingEnabled(newModule.getBoolean("isSensorKeyLoggingEnabled"));
        }
        // Saves the configuration, which includes a sensor flag only if its setter ran here or
        // earlier on this object.
        agentConfiguration.commit();
    }
    /**
     * Reads in-memory state, so sensor flags that were never set report their defaults: sensor
     * agent on and key logging off.
     */
    public static void backupRecentPushedModule(Agent agent, AgentConfiguration agentConfiguration) throws Exception{
        AgentDBUtil.backupRecentPushedModule(agent.getAgentId(),
                                             agent.isFeatureEnabled(AgentFeature.MANAGE_PASSWORDS),
                                             agent.isFeatureEnabled(AgentFeature.SSPE),
                                             agent.isFeatureEnabled(AgentFeature.ZERO_TRUST),
                                             agentConfiguration.isCertificateModuleEnabled(),
                                             agentConfiguration.isSensorAgentEnabled(),
                                             agentConfiguration.isSensorKeyLoggingEnabled());
    }
}
