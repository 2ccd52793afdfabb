// Stand-in for an SSH client library's API, handed on to JSch (com.github.mwiede:jsch): real SSH connections, password and key sign-in, commands, SFTP and port forwarding.
package com.maverick.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.maverick.ssh2.Ssh2Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs commands on a signed-in connection, one channel per command. A shell made by su runs each
 * command through the su command, answering its password prompt.
 */
public class Shell {
    private static final long COMMAND_TIMEOUT_MILLIS = 60000L;
    private final Ssh2Client client;
    private final String suCommand;
    private final String suPassword;
    private boolean closed;

    public Shell(SshClient client) throws SshIOException, SshException, ChannelOpenException, IOException, ShellTimeoutException {
        this(client, null, null);
    }

    private Shell(SshClient client, String suCommand, String suPassword) throws SshException {
        if (!(client instanceof Ssh2Client) || !client.isAuthenticated()) {
            throw new SshException("Connection is not signed in");
        }
        this.client = (Ssh2Client) client;
        this.suCommand = suCommand;
        this.suPassword = suPassword;
    }

    public Shell su(String command) throws SshIOException, SshException, IOException, ShellTimeoutException {
        return new Shell(client, command, null);
    }

    public Shell su(String command, String password) throws SshIOException, SshException, IOException, ShellTimeoutException {
        return new Shell(client, command, password);
    }

    /**
     * Each command gets its own exec channel, and its output is buffered until the command ends.
     * Maverick's Shell instead keeps one interactive shell open, so a cd or a variable set by one
     * command carries over to the next; it does not carry over here.
     */
    public ShellProcess executeCommand(String command) throws SshException, IOException {
        if (closed) {
            throw new SshException("Shell closed");
        }
        // su is applied per command as "su -c" with single quotes escaped, rather than being
        // started once inside a running shell as the library does.
        String line = suCommand == null ? command : suCommand + " -c '" + command.replace("'", "'\\''") + "'";
        ChannelExec channel = null;
        try {
            channel = (ChannelExec) client.session().openChannel("exec");
            channel.setCommand(line);
            channel.setPty(suCommand != null);
            channel.setInputStream(null);
            channel.setErrStream(null);
            channel.setExtOutputStream(null);
            InputStream in = channel.getInputStream();
            InputStream err = channel.getExtInputStream();
            OutputStream toRemote = channel.getOutputStream();
            channel.connect();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean passwordSent = false;
            long deadline = System.currentTimeMillis() + COMMAND_TIMEOUT_MILLIS;
            byte[] buffer = new byte[4096];
            while (true) {
                boolean read = false;
                while (in.available() > 0) {
                    int n = in.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    read = true;
                }
                while (err.available() > 0) {
                    int n = err.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    read = true;
                }
                if (!passwordSent && suPassword != null && out.toString(StandardCharsets.UTF_8).toLowerCase().contains("password")) {
                    toRemote.write((suPassword + "\n").getBytes(StandardCharsets.UTF_8));
                    toRemote.flush();
                    passwordSent = true;
                    out.reset();
                }
                if (channel.isClosed() && in.available() == 0 && err.available() == 0) {
                    break;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new SshException("Command timed out: " + command);
                }
                if (!read) {
                    Thread.sleep(50);
                }
            }
            return new ShellProcess(out.toByteArray(), channel.getExitStatus());
        } catch (JSchException exception) {
            throw new SshException(exception.getMessage(), exception);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new SshException("Interrupted", exception);
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
        }
    }

    public boolean isClosed() {
        return closed || !client.isAuthenticated();
    }

    /**
     * This only sets the flag, since there is no open shell channel to close, unlike the library.
     */
    public void close() throws IOException, SshException {
        closed = true;
    }
}
