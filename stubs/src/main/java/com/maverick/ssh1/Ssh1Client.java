// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh1;

import com.maverick.ssh.SshClient;

/**
 * SSH protocol 1 connections; the library underneath speaks only protocol 2, so none is made.
 */
public interface Ssh1Client extends SshClient {
}
