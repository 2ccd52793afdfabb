// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

/**
 * A connection to an SSH server, signed in once authenticate succeeded.
 */
public interface SshClient {
    int COMPLETE = 1;
    int FAILED = 2;

    int authenticate(SshAuthentication authentication) throws SshException;

    boolean isAuthenticated();

    boolean isConnected();

    void disconnect();

    String getUsername();
}
