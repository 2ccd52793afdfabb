// Stand-in for a web terminal library: a plain terminal renderer kept in memory (text screen, typed keys) and the servlet that serves it as HTML; the connection itself is the program's.
package com.sshtools.terminal.vt;

/**
 * A terminal: its emulation and whether it is still connected.
 */
public interface VirtualTerminal {

    Emulation getEmulation();

    void disconnect(boolean notify, String reason);

    boolean isConnected();
}
