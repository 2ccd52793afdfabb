/*
 * Runs one SSH server for the API and keeps it in a static instance. main chooses the port by
 * server role, builds the server and starts it; later callers reach it through getInstance until
 * setInstance clears it. Sign-in is by public key only: the authenticator calls isAuthorizedKey,
 * which maps the sign-in name to a key file through getAuthorizedKeysFile and compares the offered
 * key with each stored one. Every exec request gets a new PMPCommand, which handles the command on
 * its own daemon thread, writes PMPSession's whole answer and reports exit status 0 or 1.
 * shutdownNow stops the server but leaves instance set, so getInstance keeps returning the stopped
 * server until setInstance is called.
 */
package com.adventnet.passtrix.sshd;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.maverick.sshd.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * The SSH side of the password management API: an SSH server on the configured port
 * (SSHDSERVERPORT, SECSSHDSERVERPORT on a secondary server) where API users sign in with the key
 * stored for them (server.dir/sshd/[orgId/]userName/.ssh/authorized_keys, written by
 * PMPAPIUtils.addUserKey) and run one command per channel (RETRIEVE, RESET, CREATE ...), which
 * PMPSession answers. In MSP mode a user of another organization signs in as
 * "orgLoginUrl/userName".
 */
public class PMPSSHD {

    private static final Logger LOGGER = Logger.getLogger(PMPSSHD.class.getName());

    /**
     * Read and written only inside the synchronized static methods. It is assigned only after
     * start succeeded, so a failed start leaves the previous value.
     */
    private static PMPSSHD instance = null;

    static {
        // Several BouncyCastle releases sit on the class path; the SSH server keeps to the JDK's own
        // security providers, so that a mix of those releases cannot stop it from starting.
        if (System.getProperty("org.apache.sshd.security.provider.BC.enabled") == null) { //No I18N
            // Set only when unset, so a value given on the command line wins. The static block
            // runs before any constructor, so the setting is in place when setUpDefaultServer
            // runs.
            System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false"); //No I18N
        }
    }

    private final SshServer server;

    private PMPSSHD(int port) {
        server = SshServer.setUpDefaultServer();
        server.setPort(port);
        // The host key lives at server.dir/sshd/pmp_host_key. The provider makes an RSA key there
        // on first use and loads it afterwards, so clients see the same host key across restarts.
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(getKeyHome().resolve("pmp_host_key")); //No I18N
        hostKey.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        server.setKeyPairProvider(hostKey);
        server.setPublickeyAuthenticator((userName, key, session) -> isAuthorizedKey(userName, key));
        // With password and keyboard-interactive sign-in switched off, a key listed in the user's
        // authorized_keys is the only way in.
        server.setPasswordAuthenticator(null);
        server.setKeyboardInteractiveAuthenticator(null);
        // The command string arrives as the client sent it, and PMPSession parses it.
        server.setCommandFactory((channel, command) -> new PMPCommand(command));
    }

    /** Starts the server unless it runs already. */
    public static synchronized void main(String[] args) throws Exception {
        // A server that is set but stopped, as after shutdownNow, is replaced here by a new one
        // rather than restarted.
        if (instance != null && instance.server.isStarted()) {
            return;
        }
        boolean isSecondary = ClientUtil.isSlave || ClientUtil.isMSSQLSlave;
        int port = isSecondary ? PMPAPIUtils.getSecSSHDServerPort() : PMPAPIUtils.getSSHDServerPort();
        PMPSSHD sshd = new PMPSSHD(port);
        // If start throws, for example when the port is taken, instance and the audit trail are
        // left as they were.
        sshd.server.start();
        instance = sshd;
        // String.valueOf keeps the port from being formatted as a grouped number: {0} with the
        // Integer 2222 would log 2,222.
        LOGGER.log(Level.INFO, "SSHD server started on port {0}", String.valueOf(sshd.server.getPort())); //No I18N
        audit(AuditConstants.sSHDServerStarted);
    }

    /** The running server, or null. */
    public static synchronized PMPSSHD getInstance() {
        return instance;
    }

    /** Forgets the server (after it was shut down). */
    public static synchronized void setInstance() {
        instance = null;
    }

    /** The port the server listens on (the one it was given, or the one chosen for port 0). */
    public int getPort() {
        return server.getPort();
    }

    /**
     * Stops the server: gracefully lets open sessions end, for at most forceAfterMillis (0: no limit),
     * else closes them at once.
     */
    public void shutdownNow(boolean graceful, long forceAfterMillis) throws IOException {
        if (!server.isStarted()) {
            return;
        }
        // With a limit, close(false) starts a graceful close and await waits at most
        // forceAfterMillis, then stop(true) closes whatever is still open. Without a limit,
        // stop(false) waits for sessions to end, and stop(true) closes them at once.
        if (graceful && forceAfterMillis > 0) {
            server.close(false).await(forceAfterMillis);
            server.stop(true);
        } else {
            server.stop(!graceful);
        }
        LOGGER.log(Level.INFO, "SSHD server stopped"); //No I18N
        // Audited only when a running server was stopped.
        audit(AuditConstants.sSHDServerStopped);
    }

    private static void audit(String operation) {
        String host = PasstrixliteUtil.getHostName();
        // Server events are audited under the user "System", with this host as the remote host.
        PersistenceHandler.userAudit("System", "System", ClientUtil.getRemoteHost(host), operation); //No I18N
    }

    /** The folder of the server's host key and of the users' keys. */
    static Path getKeyHome() {
        return Paths.get(PasstrixliteUtil.getSystemProperty("server.dir"), "sshd"); //No I18N
    }

    /** Whether the key is one of those stored for the user. */
    static boolean isAuthorizedKey(String userName, PublicKey key) {
        try {
            Path keyFile = getAuthorizedKeysFile(userName);
            // A user with no key file, or a name that getAuthorizedKeysFile rejects, is refused
            // without reading anything.
            if (keyFile == null || !Files.isRegularFile(keyFile)) {
                return false;
            }
            List<AuthorizedKeyEntry> entries = AuthorizedKeyEntry.readAuthorizedKeys(keyFile);
            // Each stored line is turned into a key and compared by KeyUtils.compareKeys; the
            // first match signs the user in.
            for (PublicKey stored : PublicKeyEntry.resolvePublicKeyEntries(null, entries, null)) {
                if (KeyUtils.compareKeys(stored, key)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Could not read the keys of " + userName, e); //No I18N
        }
        return false;
    }

    /**
     * The authorized_keys file of the sign-in name (as PMPAPIUtils.addUserKey lays it out), or null
     * for a name that is no user name.
     */
    static Path getAuthorizedKeysFile(String userName) throws Exception {
        // A backslash or ".." would let the name step outside the key folder, so "../x" and "a\b"
        // get null.
        if (userName == null || userName.isEmpty() || userName.contains("\\") || userName.contains("..")) {
            return null;
        }
        Path home = getKeyHome();
        // "alice" resolves to sshd/alice/.ssh/authorized_keys. With MSP on, "orgA/alice" looks up
        // the organization of login URL "orgA" and, for an id other than 1, uses
        // sshd/<orgId>/alice. A name with more parts, or with two parts while MSP is off, gets
        // null.
        String[] parts = userName.split("/");
        if (parts.length == 2 && MSPUtil.isMSPEnabled) {
            Long orgId = OrganizationUtil.getInstance().getOrganizationId(parts[0]);
            if (orgId == null || parts[1].isEmpty()) {
                return null;
            }
            // Organization 1 keeps its users directly under sshd, as addUserKey lays them out.
            if (orgId != 1L) {
                home = home.resolve(String.valueOf(orgId));
            }
            userName = parts[1];
        } else if (parts.length != 1) {
            return null;
        }
        return home.resolve(userName).resolve(".ssh").resolve("authorized_keys"); //No I18N
    }

    /** One exec request: run through PMPSession, its answer written back, then the channel ends. */
    private static final class PMPCommand implements Command, Runnable {
        /**
         * The server hands over the streams and the callback before start; only out and exit are
         * used.
         */
        private final String command;
        private OutputStream out;
        private ExitCallback exit;
        private String userName;
        private String remoteAddress;

        PMPCommand(String command) {
            this.command = command;
        }

        /**
         * Input is not read, because the exec command is the whole request.
         */
        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            // start must return promptly, so the command runs on its own thread. The address is
            // the IP text for an InetSocketAddress, and the string form otherwise.
            userName = channel.getSession().getUsername();
            SocketAddress client = channel.getSession().getClientAddress();
            remoteAddress = client instanceof InetSocketAddress ? ((InetSocketAddress) client).getAddress().getHostAddress() : String.valueOf(client);
            Thread thread = new Thread(this, "PMPSSHD-" + userName); //No I18N
            // As a daemon thread, an unfinished command does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            int status = 0;
            // One Connection per command, carrying the signed-in name and the client address; it
            // is closed in finally.
            Connection connection = new Connection(userName, remoteAddress);
            try {
                PMPSession session = new PMPSession();
                session.open(connection);
                session.executeCommand(command);
                // PMPSession collects the whole answer, which is written in one go after the
                // command ends.
                out.write(session.getSentData());
                out.flush();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "SSHD command failed", e); //No I18N
                status = 1;
            } finally {
                // finally always calls onExit, which ends the channel, even after a failure.
                connection.disconnect();
                exit.onExit(status);
            }
        }

        @Override
        public void destroy(ChannelSession channel) {
        }
    }
}
