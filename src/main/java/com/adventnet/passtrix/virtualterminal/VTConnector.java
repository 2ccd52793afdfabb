/*
 * Opens SSH connections along a chain of credentials and, as a thread, serves a web terminal on
 * the last one. connectSsh can be called on its own, after which getSSHClient and scpFileTransfer
 * use the last client. run instead gathers credentials from the user when none were given, calls
 * connectSsh, reports a failure through the Callback, and otherwise passes keys and output between
 * terminal and shell until one side closes or the idle time runs out. The chain list holds every
 * open client so disconnect can close them all, and the volatile flags let other threads follow
 * the session.
 */
package com.adventnet.passtrix.virtualterminal;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.passtrix.utils.SshShellUtils;
import com.jcraft.jsch.ChannelShell;
import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh2.Ssh2Client;
import com.sshtools.net.ForwardingClient;
import com.sshtools.sftp.SftpClient;
import com.sshtools.terminal.vt.Emulation;
import com.sshtools.terminal.web.WebVirtualTerminal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens an SSH connection along a credential chain (landing servers in connection order, then the
 * host to reach): the first host is reached directly, each next one through a local port
 * forwarding over the previous connection. As a terminal it runs as a thread that signs in, then
 * joins a shell on the last host to a web terminal, recording the output when asked.
 */
public class VTConnector extends Thread {

    private static final Logger LOGGER = Logger.getLogger(VTConnector.class.getName());

    /** The connection could not be opened. */
    public static final int CONNECTION_FAILED = 1;
    /** A host of the chain refused the sign-in. */
    public static final int AUTHENTICATION_FAILED = 2;

    /** Told when the terminal's connection fails. */
    public interface Callback {
        /**
         * Called on the connector's thread, at most once per run, and only when signing in fails
         * before the shell opens.
         */
        void connectionFailed(Exception ex, int error_code);
    }

    /** A host of the chain refused the sign-in. */
    public static class AuthenticationFailedException extends SshException {
        public AuthenticationFailedException(String message) {
            super(message);
        }
    }

    /** The credential the caller opens the connection for. */
    public Credentials targetCred;

    private final WebVirtualTerminal virtualTerminal;
    private final Callback callback;
    private Credentials[] credArray;
    private final HashMap<String, String> attributes;
    private boolean isTerminal;
    /**
     * Every client in connection order; each later hop's port forwarding runs over the one before
     * it.
     */
    private final List<SshClient> chain = new ArrayList<>();
    private SshClient sshClient;
    /**
     * Set while the user name and password prompt reads input, cleared after it, and set again
     * once the shell is connected.
     */
    private volatile boolean passwordEntered;
    private volatile boolean timedOut;
    private volatile Boolean sessionSuccess;
    /**
     * Written by both the key loop and the output reader thread, hence volatile; the idle check
     * measures from it.
     */
    private volatile long lastActivity = System.currentTimeMillis();

    public VTConnector(Credentials[] credArray) {
        // Without terminal or callback: for connectSsh, getSSHClient and scpFileTransfer.
        this(null, null, credArray, new HashMap<>());
    }

    public VTConnector(WebVirtualTerminal virtualTerminal, Callback callback, Credentials[] credArray, HashMap<String, String> attributes) {
        super("VTConnector");
        // As a daemon thread it does not keep the JVM running.
        setDaemon(true);
        this.virtualTerminal = virtualTerminal;
        this.callback = callback;
        this.credArray = credArray;
        // A null map becomes empty, so later lookups need no null check.
        this.attributes = attributes == null ? new HashMap<>() : attributes;
    }

    public void setIsTerminal(boolean isTerminal) {
        this.isTerminal = isTerminal;
    }

    /**
     * Connects and signs in to every host of the chain in turn; the last connection is the one
     * {@link #getSSHClient} gives. A host that cannot be reached is tried through its alternate
     * server when it has one.
     *
     * @throws SshException when a host refuses the sign-in or cannot be reached
     */
    public void connectSsh() throws SshException, IOException {
        SshClient previous = null;
        for (Credentials cred : credArray) {
            Credentials current = cred;
            SshClient client = null;
            // Retries the same hop on its alternates in turn: when A fails its alternate is tried,
            // and when a server without an alternate fails, every hop opened so far is closed and
            // that exception is rethrown.
            while (client == null) {
                try {
                    client = connectHop(previous, current);
                } catch (IOException | SshException e) {
                    // AuthenticationFailedException is an SshException, so a refused sign-in also
                    // moves on to the alternate.
                    if (current.getAlternateServer() == null) {
                        disconnect();
                        throw e;
                    }
                    LOGGER.log(Level.INFO, "Trying the alternate server of " + current.getHost(), e);
                    current = current.getAlternateServer();
                }
            }
            chain.add(client);
            previous = client;
        }
        // Set only after every hop connects; an empty credential array leaves it null.
        sshClient = previous;
    }

    private SshClient connectHop(SshClient previous, Credentials cred) throws IOException, SshException {
        String host = cred.getHost();
        int port = cred.getPort();
        if (previous != null) {
            int localPort;
            // Binding port 0 makes the system choose a free port; the socket is closed again so
            // the forwarding can listen on that port.
            try (ServerSocket free = new ServerSocket(0)) {
                localPort = free.getLocalPort();
            }
            new ForwardingClient(previous).startLocalForwarding("127.0.0.1", localPort, host, port);
            // The next hop connects to the local end of the forwarding, which the previous
            // connection carries to host and port; error messages still name the credential's own
            // host.
            host = "127.0.0.1";
            port = localPort;
        }
        SshClient client;
        PublicKeyAuthentication key = privateKey(cred);
        // A private key, when there is one, is used instead of the password.
        if (key != null) {
            client = SshShellUtils.getSshConnection(host, port, cred.getUserName(), key);
        } else {
            client = SshShellUtils.getSshConnection(host, port, cred.getUserName(), cred.getPassword());
        }
        // A null client from SshShellUtils counts as a refused sign-in.
        if (client == null) {
            throw new AuthenticationFailedException("Authentication failed for " + cred.getUserName() + "@" + cred.getHost());
        }
        return client;
    }

    private static PublicKeyAuthentication privateKey(Credentials cred) throws IOException {
        byte[] contents = cred.getPKContents();
        // Key bytes held in the credential win; the key file is read only when there are none.
        if (contents == null && cred.getKeyFile() != null && !cred.getKeyFile().isEmpty()) {
            contents = Files.readAllBytes(new File(cred.getKeyFile()).toPath());
        }
        if (contents == null) {
            return null;
        }
        PublicKeyAuthentication key = SshShellUtils.getPublicKey(new ByteArrayInputStream(contents), cred.getPKPassPhrase());
        // An unreadable key becomes an IOException, which connectSsh treats like an unreachable
        // host.
        if (key == null) {
            throw new IOException("The private key of " + cred.getUserName() + "@" + cred.getHost() + " cannot be read");
        }
        return key;
    }

    public SshClient getSSHClient() {
        return sshClient;
    }

    /** Whatever the user types now goes to the remote shell. */
    public boolean isPasswordEntered() {
        return passwordEntered;
    }

    /** Whether the terminal closed after IDLE_TIMEOUT minutes without input or output. */
    public boolean isTimedOut() {
        return timedOut;
    }

    /** Null until the sign-in ends, then whether it succeeded. */
    public Boolean isSessionSuccess() {
        return sessionSuccess;
    }

    /**
     * Copies the stream into the remote folder under the given name over SFTP on the last host.
     */
    public boolean scpFileTransfer(String path, String fileName, InputStream pkStream) throws IOException, SshException {
        if (sshClient == null || !sshClient.isAuthenticated()) {
            // Without an authenticated connection nothing is read from the stream.
            return false;
        }
        File dir = Files.createTempDirectory("vtupload").toFile();
        // Only the last part of fileName is kept, so the upload gets that name inside path.
        File local = new File(dir, new File(fileName).getName());
        try {
            Files.copy(pkStream, local.toPath());
            SftpClient sftp = new SftpClient((Ssh2Client) sshClient);
            try {
                sftp.cd(path);
                sftp.put(local.getAbsolutePath());
            } finally {
                sftp.quit();
            }
            return true;
        } finally {
            // The file is deleted before its folder, which can only be removed once empty; both
            // run even when the upload fails.
            local.delete();
            dir.delete();
        }
    }

    /**
     * The terminal: signs in (asking the user for the user name and password when no credentials
     * were given), then joins the shell to the terminal until either side closes.
     */
    @Override
    public void run() {
        Emulation emulation = virtualTerminal.getEmulation();
        try {
            if (credArray == null || credArray.length == 0) {
                passwordEntered = true;
                emulation.writeString("login as: ");
                String user = emulation.readLine();
                emulation.writeString("\npassword: ");
                String password = emulation.readLine();
                emulation.writeString("\n");
                passwordEntered = false;
                // The typed user name and password are used with the HOST and PORT attributes.
                credArray = new Credentials[] { new Credentials("SSH", attributes.get("HOST"), user, password, attributes.get("PORT"), null) };
            }
            connectSsh();
        } catch (Exception e) {
            // When connectSsh throws it has already closed any hops it opened, so nothing is left
            // to disconnect here.
            sessionSuccess = false;
            LOGGER.log(Level.INFO, "Terminal connection failed", e);
            if (callback != null) {
                callback.connectionFailed(e, e instanceof AuthenticationFailedException ? AUTHENTICATION_FAILED : CONNECTION_FAILED);
            }
            return;
        }
        sessionSuccess = true;
        try {
            runShell(emulation);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Terminal session ended with an error", e);
        } finally {
            disconnect();
            // The timeout message is shown only when the idle check ended the session.
            virtualTerminal.disconnect(true, timedOut ? "Session timed out" : null);
        }
    }

    private void runShell(Emulation emulation) throws Exception {
        ChannelShell shell = (ChannelShell) ((Ssh2Client) sshClient).session().openChannel("shell");
        shell.setPtyType("vt100");
        InputStream fromShell = shell.getInputStream();
        OutputStream toShell = shell.getOutputStream();
        shell.connect();
        passwordEntered = true;
        long idleTimeout = idleTimeoutMillis();
        OutputStream recording = openRecording();
        // Copies shell output to the terminal and, when recording, to the file; it stops when read
        // returns 0 or less or throws.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = fromShell.read(buffer)) > 0) {
                    lastActivity = System.currentTimeMillis();
                    emulation.writeString(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    if (recording != null) {
                        recording.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "Shell output closed", e);
            }
        }, getName() + "-output");
        reader.setDaemon(true);
        reader.start();
        try {
            while (shell.isConnected() && !shell.isClosed() && virtualTerminal.isConnected()) {
                // A negative value is taken as no key within the 500 ms wait, and only then is
                // idleness checked.
                int key = emulation.readKey(500);
                if (key >= 0) {
                    lastActivity = System.currentTimeMillis();
                    // Each key goes to the shell as one character in UTF-8, flushed at once.
                    toShell.write(String.valueOf((char) key).getBytes(StandardCharsets.UTF_8));
                    toShell.flush();
                } else if (idleTimeout > 0 && System.currentTimeMillis() - lastActivity > idleTimeout) {
                    timedOut = true;
                    break;
                }
            }
        } finally {
            shell.disconnect();
            // Waits up to a second for the reader, so it can finish writing before the recording
            // is closed.
            reader.join(1000);
            if (recording != null) {
                recording.close();
            }
        }
    }

    private long idleTimeoutMillis() {
        try {
            String value = attributes.get("IDLE_TIMEOUT");
            // A missing or non numeric value gives 0, and zero or negative values turn the idle
            // check off.
            return value == null ? 0 : TimeUnit.MINUTES.toMillis(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private OutputStream openRecording() throws IOException {
        String dir = attributes.get("OUTPUT_DIRECTORY");
        String file = attributes.get("OUTPUT_FILE");
        // Recording needs RECORD_SESSION to be exactly "true" and both the folder and the file
        // name.
        if (!"true".equals(attributes.get("RECORD_SESSION")) || dir == null || file == null) {
            return null;
        }
        new File(dir).mkdirs();
        // Opened in append mode, so a reused file name adds to the earlier recording.
        return new FileOutputStream(new File(dir, file), true);
    }

    /** Closes every connection of the chain, the last first. */
    private void disconnect() {
        for (int i = chain.size() - 1; i >= 0; i--) {
            SshShellUtils.closeSshConnection(chain.get(i));
        }
        // Cleared so that a second call does nothing.
        chain.clear();
    }
}
