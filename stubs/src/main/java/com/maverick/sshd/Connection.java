// Stand-in for an SSH server library: session channels and the connection registry the program's command channel uses; no SSH server listens here.
package com.maverick.sshd;

import java.util.UUID;

/**
 * One client connection to the SSH server.
 */
public class Connection {
    private final String uuid = UUID.randomUUID().toString();
    private final String username;
    private final String remoteAddress;
    private volatile boolean connected = true;

    public Connection(String username, String remoteAddress) {
        this.username = username;
        this.remoteAddress = remoteAddress;
        ConnectionManager.getInstance().register(this);
    }

    public String getUUID() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        ConnectionManager.getInstance().unregister(this);
    }
}
