// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.terminal.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One terminal shown in a browser: attributes, the terminal and its connection state.
 */
public abstract class AbstractWebTerminalSession {
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    private final WebVirtualTerminal virtualTerminal = new WebVirtualTerminal(this);
    private volatile boolean disconnected;
    private volatile boolean closed;

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public WebVirtualTerminal getVirtualTerminal() {
        return virtualTerminal;
    }

    /** Opens the connection behind the terminal. */
    public void start() {
        connect(virtualTerminal);
    }

    public abstract void connect(WebVirtualTerminal virtualTerminal);

    public void doDisconnected() {
        disconnected = true;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void close() {
        if (!closed) {
            closed = true;
            if (virtualTerminal.isConnected()) {
                virtualTerminal.disconnect(false, null);
            }
            doDisconnected();
            WebContextListener.closed(this);
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
