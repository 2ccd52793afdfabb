// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.terminal.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Told when a terminal session is seen by a request and when it closes.
 */
public class WebContextListener implements ServletContextListener {
    private static final List<WebContextListener> LISTENERS = new CopyOnWriteArrayList<>();

    @Override
    public void contextInitialized(ServletContextEvent event) {
        LISTENERS.add(this);
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        LISTENERS.remove(this);
    }

    public void seen(AbstractWebTerminalSession session) {
    }

    public void close(AbstractWebTerminalSession session) {
    }

    static void closed(AbstractWebTerminalSession session) {
        for (WebContextListener listener : LISTENERS) {
            listener.close(session);
        }
    }

    static void touched(AbstractWebTerminalSession session) {
        for (WebContextListener listener : LISTENERS) {
            listener.seen(session);
        }
    }
}
