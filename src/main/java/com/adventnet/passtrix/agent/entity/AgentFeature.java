/*
 * Names the agent capabilities that can be switched on per agent.
 */
package com.adventnet.passtrix.agent.entity;

public enum  AgentFeature {

    MANAGE_PASSWORDS,
    SSPE,
    ZERO_TRUST,
    CERTIFICATE_MANAGEMENT,
    SENSOR_AGENT,
    SENSOR_KEY_LOGGING
}
