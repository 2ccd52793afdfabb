/*
 * Only the constant names are stored, so renaming one changes what the tables hold.
 */
package com.adventnet.passtrix.agent.entity;

/**
 * Where an agent operation stands. The names are OPERATIONSTATUS values of the operation tables:
 * queued for the agent, then handed to it.
 */
public enum AgentOperationStatus {
    TRIGGERED,
    PROCESSING
}
