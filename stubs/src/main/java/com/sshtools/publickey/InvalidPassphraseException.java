// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.sshtools.publickey;

public class InvalidPassphraseException extends Exception {

    public InvalidPassphraseException(String message) {
        super(message);
    }
}
