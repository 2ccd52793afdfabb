// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.profile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    private final Map<String, SchemeHandler> handlers = new ConcurrentHashMap<>();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public void registerSchemeHandler(SchemeHandler handler) {
        handlers.put(handler.getName().toLowerCase(), handler);
    }

    public SchemeHandler getSchemeHandler(String scheme) {
        return scheme == null ? null : handlers.get(scheme.toLowerCase());
    }
}
