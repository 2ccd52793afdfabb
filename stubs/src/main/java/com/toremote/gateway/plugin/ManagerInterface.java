// Stand-in for the RDP/SSH web gateway library: a plain gateway that holds its settings and the program's plug-ins and serves no sessions; it reaches no remote host.
package com.toremote.gateway.plugin;

import com.toremote.gateway.Config;
import com.toremote.gateway.client.SessionWriterInterface;
import com.toremote.gateway.connection.ServerListInterface;
import com.toremote.gateway.connection.UserListInterface;

import net.protocol.mcs.AbstractChannel;

/**
 * The program's plug-ins for the gateway.
 */
public interface ManagerInterface {

    void initialize(Config config);

    HandshakeInterface getHandshakePlugin();

    SessionInterface getSessionPlugin();

    PlayerInterface getPlayerPlugin();

    ShadowingInterface getShadowingPlugin();

    RemoteAppInterface getRemoteAppPlugin();

    UserListInterface getUsersPlugin();

    ServerListInterface getServersPlugin();

    AbstractChannel[] getChannels(String name);

    void setSessionManager(SessionWriterInterface manager);
}
