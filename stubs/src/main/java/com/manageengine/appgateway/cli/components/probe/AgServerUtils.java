// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.probe;

import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgServerUtils {

    /** The time now, as shown beside a gateway's status. */
    public static String getUpdatedTime() {
        return new SimpleDateFormat("MMM d, yyyy hh:mm:ss a").format(new Date());
    }

    public static ArrayList<Long> getConnectedGatewayIds() {
        return AgServerSessionAPI.connectedGatewayIds();
    }
}
