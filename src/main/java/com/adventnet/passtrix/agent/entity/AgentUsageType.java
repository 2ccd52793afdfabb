/*
 * Renaming a constant changes the text stored in AGENT_USAGE_TYPE.
 */
package com.adventnet.passtrix.agent.entity;

/**
 * Whether an agent serves a device (its resource) or a user. The name is stored in
 * AGENT_USAGE_TYPE.
 */
public enum AgentUsageType {
    DEVICE,
    USER
}
