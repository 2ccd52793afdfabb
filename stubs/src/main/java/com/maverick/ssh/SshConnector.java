// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

import com.maverick.ssh2.Ssh2Client;
import com.maverick.ssh2.Ssh2Context;

public class SshConnector implements SshClientConnector {
    private final Ssh2Context context = new Ssh2Context();

    public static SshConnector createInstance() throws SshException {
        return new SshConnector();
    }

    /** Settings of the given protocol version; only 2 is spoken. */
    public Object getContext(int version) throws SshException {
        if (version != 2) {
            throw new SshException("Only SSH protocol 2 is supported");
        }
        return context;
    }

    @Override
    public SshClient connect(SshTransport transport, String username) throws SshException {
        if (transport == null || transport.getSocket().isClosed()) {
            throw new SshException("Transport is not connected");
        }
        return new Ssh2Client(transport, username, context);
    }
}
