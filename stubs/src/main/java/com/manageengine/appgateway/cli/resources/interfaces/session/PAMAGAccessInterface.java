// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.resources.interfaces.session;

import java.util.Hashtable;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Product services the gateway's session (remote desktop) side calls back into. Each
 * implementation names itself and provides the members it supports.
 */
public interface PAMAGAccessInterface {

    String getClassName();

    default Long getAGServerIdForResourceId(Long resourceId) {
        throw new UnsupportedOperationException(getClassName() + ": getAGServerIdForResourceId");
    }

    default JSONObject getHandshakeDetails(String rdpIdentifier) {
        throw new UnsupportedOperationException(getClassName() + ": getHandshakeDetails");
    }

    default JSONObject onSessionCreate(String fileName, int numericId, String sessionId, String rdpIdentifier) {
        throw new UnsupportedOperationException(getClassName() + ": onSessionCreate");
    }

    default void onSessionLogin(String sessionId, String rdpIdentifier) throws Exception {
        throw new UnsupportedOperationException(getClassName() + ": onSessionLogin");
    }

    default void onSessionTerminate(String sessionId, Long fileLength, long gatewayId, boolean isValidSession, String rdpIdentifier) throws Exception {
        throw new UnsupportedOperationException(getClassName() + ": onSessionTerminate");
    }

    default void closeConnection(Long auditId, long fileLength, String dnsName) throws Exception {
        throw new UnsupportedOperationException(getClassName() + ": closeConnection");
    }

    default void startNettyServer() {
        throw new UnsupportedOperationException(getClassName() + ": startNettyServer");
    }

    default Hashtable getServerConfigurationProperties() {
        throw new UnsupportedOperationException(getClassName() + ": getServerConfigurationProperties");
    }

    default String decryptStandalone(String value) throws Exception {
        throw new UnsupportedOperationException(getClassName() + ": decryptStandalone");
    }

    default int getNettyPort() {
        throw new UnsupportedOperationException(getClassName() + ": getNettyPort");
    }

    default ScheduledExecutorService getThreadApiExecutor(int count, String name) {
        throw new UnsupportedOperationException(getClassName() + ": getThreadApiExecutor");
    }

    default JSONObject getSessionDetails(String key) {
        throw new UnsupportedOperationException(getClassName() + ": getSessionDetails");
    }

    default boolean isValidJoinRequest(String numericId, String sessionId) {
        throw new UnsupportedOperationException(getClassName() + ": isValidJoinRequest");
    }
}
