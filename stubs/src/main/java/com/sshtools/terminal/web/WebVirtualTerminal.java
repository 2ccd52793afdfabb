// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.terminal.web;

import com.sshtools.terminal.vt.Emulation;
import com.sshtools.terminal.vt.VirtualTerminal;

public class WebVirtualTerminal implements VirtualTerminal {
    private final Emulation emulation = new Emulation();
    private volatile boolean connected = true;
    private final AbstractWebTerminalSession session;

    public WebVirtualTerminal(AbstractWebTerminalSession session) {
        this.session = session;
    }

    @Override
    public Emulation getEmulation() {
        return emulation;
    }

    @Override
    public void disconnect(boolean notify, String reason) {
        connected = false;
        if (reason != null) {
            emulation.writeString("\n" + reason);
        }
        if (notify && session != null) {
            session.doDisconnected();
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
