// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

public interface SshClientConnector {

    SshClient connect(SshTransport transport, String username) throws SshException;
}
