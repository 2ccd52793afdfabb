// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.plugin;

import com.toremote.gateway.client.ClientException;
import com.toremote.gateway.client.SessionInformation;

import java.util.Map;

/**
 * Joining a running session.
 */
public interface ShadowingInterface {

    void onHandshake(Map<String, String> properties) throws ClientException;

    void onExit(SessionInformation si);
}
