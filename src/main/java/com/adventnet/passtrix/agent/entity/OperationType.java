/*
 * The kinds of agent operation, which AgentOperation switches on to pick map entries.
 */
package com.adventnet.passtrix.agent.entity;

public enum OperationType {
    CHANGEPASSWORD,
    VERIFYPASSWORD,
    DISCOVER_ACCOUNTS,
    SERVICE_ACCOUNT_CHANGE_PASSWORD,
    SERVICE_ACCOUNT_VERIFY_PASSWORD,
    EXECUTELISTENER,
    FREEZEAGENT,
    UPDATE_CONFIGURATION,
    UPDATE_MODULE,
    ELEVATE
}
