// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.sshtools.net;

import com.maverick.ssh.SshTransport;

import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection to the SSH server, opened at construction.
 */
public class SocketTransport extends Socket implements SshTransport {
    private final String host;
    private final int port;

    public SocketTransport(String host, int port) throws IOException {
        super(host, port);
        this.host = host;
        this.port = port;
    }

    @Override
    public Socket getSocket() {
        return this;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }
}
