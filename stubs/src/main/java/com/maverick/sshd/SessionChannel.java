// Stand-in for an SSH server library: session channels and the connection registry the program's command channel uses; no SSH server listens here.
package com.maverick.sshd;

import java.io.ByteArrayOutputStream;

/**
 * A session channel of a connection. Subclasses answer the client's requests; data they send is
 * collected for the client until the channel closes.
 */
public abstract class SessionChannel {
    protected Connection connection;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private boolean closed;

    /** Binds the channel to its connection and opens it. */
    public void open(Connection connection) {
        this.connection = connection;
        onSessionOpen();
    }

    protected abstract void onSessionOpen();

    protected abstract void processStdinData(byte[] data);

    protected abstract void processStderrData(byte[] data);

    protected abstract void onLocalEOF();

    protected abstract void onChannelClosed();

    protected abstract boolean startShell();

    protected abstract boolean allocatePseudoTerminal(String term, int cols, int rows, int width, int height, byte[] modes);

    protected abstract void processSignal(String signal);

    protected abstract boolean setEnvironmentVariable(String name, String value);

    protected abstract boolean executeCommand(String command);

    public synchronized void sendChannelData(byte[] data) {
        if (!closed) {
            sent.write(data, 0, data.length);
        }
    }

    /** What the channel has sent to the client so far. */
    public synchronized byte[] getSentData() {
        return sent.toByteArray();
    }

    public synchronized void close() {
        if (!closed) {
            closed = true;
            onChannelClosed();
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
