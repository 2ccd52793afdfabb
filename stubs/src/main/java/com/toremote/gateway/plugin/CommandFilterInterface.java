// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.plugin;

import com.toremote.gateway.client.SessionInformation;

/**
 * Decides whether a command typed in a session may run.
 */
public interface CommandFilterInterface {

    boolean onCommand(String command, boolean isAllowed, SessionInformation sessionInformation);
}
