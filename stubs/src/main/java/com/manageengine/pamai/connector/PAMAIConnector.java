// Stand-in for the maker's AI assistant connector: no AI service is configured here, so nothing is generated and no feature reports enabled.
package com.manageengine.pamai.connector;

/**
 * Holds the product services the AI assistant calls back into.
 */
public class PAMAIConnector {
    public static PAMAIAccessInterface pamaiaccess;
}
