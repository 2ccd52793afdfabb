// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.connection.socket;

import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.appgateway.cli.resources.interfaces.connection.AgServerSocket;

public class AgWebSocketAdapter {

    /** Drops the gateway's connection, telling it why. */
    public static void closeConnection(Long gatewayId, String reason) {
        AgServerSocket socket = AgServerSessionAPI.unregister(gatewayId);
        if (socket != null) {
            socket.close(reason);
        }
    }
}
