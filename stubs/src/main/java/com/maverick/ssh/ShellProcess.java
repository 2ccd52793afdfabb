// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A finished command: its output (standard output and error together) and exit code.
 */
public class ShellProcess {
    private final byte[] output;
    private final int exitCode;

    public ShellProcess(byte[] output, int exitCode) {
        this.output = output;
        this.exitCode = exitCode;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(output);
    }

    public int getExitCode() {
        return exitCode;
    }
}
