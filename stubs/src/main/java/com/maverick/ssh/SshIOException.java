// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

import java.io.IOException;

public class SshIOException extends IOException {

    public SshIOException(SshException cause) {
        super(cause.getMessage(), cause);
    }
}
