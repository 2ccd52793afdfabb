// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.connection.socket.session;

import com.manageengine.appgateway.cli.resources.interfaces.connection.AgServerSocket;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Live gateway connections by gateway id, with the server node each one reached.
 */
public class AgServerSessionAPI {
    private static final Map<Long, AgServerSocket> SOCKETS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> SERVER_NODES = new ConcurrentHashMap<>();

    /** The gateway's connection, or null when it is not connected. */
    public static AgServerSocket getSparkSessionByGatewayId(Long gatewayId) {
        return gatewayId == null ? null : SOCKETS.get(gatewayId);
    }

    public static void register(Long gatewayId, Long serverNodeId, AgServerSocket socket) {
        SOCKETS.put(gatewayId, socket);
        if (serverNodeId != null) {
            SERVER_NODES.put(gatewayId, serverNodeId);
        }
    }

    public static AgServerSocket unregister(Long gatewayId) {
        SERVER_NODES.remove(gatewayId);
        return SOCKETS.remove(gatewayId);
    }

    public static ArrayList<Long> connectedGatewayIds() {
        ArrayList<Long> ids = new ArrayList<>();
        SOCKETS.forEach((id, socket) -> {
            if (socket.isAgSocketIsOpen()) {
                ids.add(id);
            }
        });
        return ids;
    }

    public static Long serverNodeOf(Long gatewayId) {
        return gatewayId == null ? null : SERVER_NODES.get(gatewayId);
    }

    public static Long anyServerNode() {
        for (Long gatewayId : connectedGatewayIds()) {
            Long node = SERVER_NODES.get(gatewayId);
            if (node != null) {
                return node;
            }
        }
        return null;
    }
}
