// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.plugin;

import com.toremote.gateway.client.ClientException;

import java.util.Map;

/**
 * Turns a client's handshake parameters into connection parameters; null refuses.
 */
public interface HandshakeInterface {

    Map<String, String> onHandshake(Map<String, String> parameters) throws ClientException;
}
