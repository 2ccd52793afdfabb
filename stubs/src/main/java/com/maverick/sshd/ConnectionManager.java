// Stand-in for an SSH server library: session channels and the connection registry the program's command channel uses; no SSH server listens here.
package com.maverick.sshd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    void register(Connection connection) {
        connections.put(connection.getUUID(), connection);
    }

    void unregister(Connection connection) {
        connections.remove(connection.getUUID());
    }

    /** The open connection with this id, or null. */
    public Connection getConnectionById(String uuid) {
        return connections.get(uuid);
    }
}
