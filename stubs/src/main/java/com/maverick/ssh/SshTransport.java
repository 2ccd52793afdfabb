// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

import java.net.Socket;

/**
 * The connected socket an SSH connection runs over.
 */
public interface SshTransport {

    Socket getSocket();

    String getHost();

    int getPort();
}
