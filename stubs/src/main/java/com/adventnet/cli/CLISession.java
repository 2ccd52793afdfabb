// Stand-in for the maker's command-line session library: real interactive sessions over Telnet (the Telnet stand-in) or SSH (JSch, com.github.mwiede:jsch), through landing servers when given, reading each answer up to the device's prompt.
package com.adventnet.cli;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.Credentials;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.telnet.TelnetSession;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An interactive command-line session. open signs in and waits for the first prompt; syncSend
 * writes a command and returns what came back up to the next prompt.
 */
public class CLISession {
    private static final Logger LOGGER = Logger.getLogger(CLISession.class.getName());
    private static boolean debug;
    private final CLIProtocolOptions options;
    private String transportProviderClassName;
    private boolean pooling;
    private TelnetSession telnet;
    private final List<Session> sshSessions = new ArrayList<>();
    private ChannelShell shell;
    private InputStream shellIn;
    private OutputStream shellOut;
    private Semaphore permits;

    public CLISession(CLIProtocolOptions options) {
        this.options = options;
    }

    /** Whether debug output is on for sessions. */
    public static boolean isSetDebug() {
        return debug;
    }

    public void setDebug(boolean on) {
        debug = on;
    }

    public void setPooling(boolean pooling) {
        this.pooling = pooling;
    }

    public void setTransportProviderClassName(String className) {
        this.transportProviderClassName = className;
    }

    private int timeout() {
        int millis = options instanceof com.adventnet.cli.transport.BaseProtocolOptions ? ((com.adventnet.cli.transport.BaseProtocolOptions) options).getLoginTimeout() : 10000;
        return millis > 0 ? millis : 10000;
    }

    public synchronized void open() throws Exception {
        permits = CLIResourceManager.getInstance().permits();
        if (!permits.tryAcquire()) {
            permits = null;
            throw new Exception("Too many command-line sessions open");
        }
        try {
            if (options instanceof TelnetProtocolOptionsImpl) {
                openTelnet((TelnetProtocolOptionsImpl) options);
            } else if (options instanceof SshProtocolOptionsImpl) {
                openSsh((SshProtocolOptionsImpl) options);
            } else {
                throw new Exception("No transport for " + transportProviderClassName);
            }
        } catch (Exception exception) {
            close();
            throw exception;
        }
    }

    private void openTelnet(TelnetProtocolOptionsImpl telnetOptions) throws Exception {
        telnet = new TelnetSession();
        telnet.setSocketTimeout(timeout());
        try {
            telnet.connect(telnetOptions.getRemoteHost(), telnetOptions.getRemotePort());
        } catch (IOException exception) {
            throw new Exception("Could not connect to " + telnetOptions.getRemoteHost() + ": " + exception.getMessage(), exception);
        }
        if (telnetOptions.getLoginPrefix() != null) {
            telnet.send(telnetOptions.getLoginPrefix() + "\r\n");
            telnet.waitFor(new String[] { telnetOptions.getLoginPrefixPrompt() });
        }
        List<String> first = new ArrayList<>();
        first.add(telnetOptions.getLoginPrompt());
        first.add(telnetOptions.getPasswdPrompt());
        String got = telnet.waitFor(first.toArray(new String[0]));
        if (TelnetSession.endsWithPrompt(got, new String[] { telnetOptions.getLoginPrompt() })) {
            if (telnetOptions.getLoginName() == null) {
                throw new Exception("Login name needed for " + telnetOptions.getRemoteHost());
            }
            telnet.send(telnetOptions.getLoginName() + "\r\n");
            telnet.waitFor(new String[] { telnetOptions.getPasswdPrompt() });
        }
        telnet.send((telnetOptions.getPassword() == null ? "" : telnetOptions.getPassword()) + "\r\n");
        String[] prompts = telnetOptions.getPromptList();
        String[] expected = new String[prompts.length + 1];
        System.arraycopy(prompts, 0, expected, 0, prompts.length);
        expected[prompts.length] = telnetOptions.getLoginPrompt();
        try {
            String answer = telnet.waitFor(expected);
            if (!TelnetSession.endsWithPrompt(answer, prompts)) {
                throw new Exception("Login incorrect on " + telnetOptions.getRemoteHost());
            }
        } catch (SocketTimeoutException exception) {
            throw new Exception("Login failed on " + telnetOptions.getRemoteHost() + ": no prompt", exception);
        }
    }

    private Session connectSsh(JSch jsch, String host, int port, String user, String password, byte[] key, String passphrase) throws JSchException {
        if (key != null) {
            jsch.addIdentity(user + "@" + host, key, null, passphrase == null ? null : passphrase.getBytes(StandardCharsets.UTF_8));
        }
        Session session = jsch.getSession(user, host, port);
        if (password != null) {
            session.setPassword(password);
        }
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(timeout());
        sshSessions.add(session);
        return session;
    }

    private void openSsh(SshProtocolOptionsImpl sshOptions) throws Exception {
        Credentials[] chain = sshOptions.getCredentialsArray();
        Session session;
        String[] prompts = sshOptions.getPromptList();
        Credentials target = null;
        try {
            if (chain == null || chain.length == 0) {
                JSch jsch = new JSch();
                byte[] key = sshOptions.getPrivateKeyFile() == null ? null : Files.readAllBytes(sshOptions.getPrivateKeyFile().toPath());
                session = connectSsh(jsch, sshOptions.getRemoteHost(), sshOptions.getRemotePort(), sshOptions.getLoginName(), sshOptions.getPassword(), key, null);
            } else {
                session = null;
                for (int i = 0; i < chain.length; i++) {
                    Credentials hop = chain[i];
                    String host = hop.getHost();
                    int port = hop.getPort();
                    if (session != null) {
                        port = session.setPortForwardingL(0, host, port);
                        host = "127.0.0.1";
                    }
                    session = connectSsh(new JSch(), host, port, hop.getUserName(), hop.getPassword(), hop.getPKContents(), hop.getPKPassPhrase());
                }
                target = chain[chain.length - 1];
                if (target.getPrompt() != null) {
                    prompts = target.getPrompt();
                }
            }
        } catch (JSchException exception) {
            String message = String.valueOf(exception.getMessage());
            throw new Exception((message.contains("Auth fail") ? "Login failed on " : "Could not connect to ") + sshOptions.getRemoteHost() + ": " + message, exception);
        }
        shell = (ChannelShell) session.openChannel("shell");
        shell.setPty(true);
        shellIn = shell.getInputStream();
        shellOut = shell.getOutputStream();
        shell.connect(timeout());
        readUntil(prompts, timeout());
        if (target != null && target.getSuperUserCommand() != null) {
            String[] passwordPrompt = target.getPasswordPrompt() != null ? target.getPasswordPrompt() : new String[] { "assword:" };
            write(target.getSuperUserCommand() + "\n");
            String answer = readUntil(concat(passwordPrompt, prompts), timeout());
            if (TelnetSession.endsWithPrompt(answer, passwordPrompt)) {
                write((target.getRootPassword() == null ? "" : target.getRootPassword()) + "\n");
                readUntil(prompts, timeout());
            }
        }
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private void write(String text) throws IOException {
        shellOut.write(text.getBytes(StandardCharsets.UTF_8));
        shellOut.flush();
    }

    private String readUntil(String[] prompts, int millis) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + millis;
        byte[] buffer = new byte[4096];
        while (true) {
            while (shellIn.available() > 0) {
                int n = shellIn.read(buffer);
                if (n < 0) {
                    break;
                }
                text.write(buffer, 0, n);
            }
            String got = text.toString(StandardCharsets.UTF_8);
            if (TelnetSession.endsWithPrompt(got, prompts)) {
                return got;
            }
            if (shell.isClosed()) {
                throw new IOException("Session closed; got: " + got);
            }
            if (System.currentTimeMillis() > deadline) {
                throw new SocketTimeoutException("No prompt within " + millis + " ms; got: " + got);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted", exception);
            }
        }
    }

    public synchronized CLIMessage syncSend(CLIMessage message) throws Exception {
        String[] prompts = message.getCLIPrompt() != null ? new String[] { message.getCLIPrompt() } : options.getPromptList();
        String answer;
        if (telnet != null) {
            telnet.send(message.getData());
            answer = telnet.waitFor(prompts);
        } else if (shell != null) {
            write(message.getData());
            answer = readUntil(prompts, Math.max(timeout(), 30000));
        } else {
            throw new Exception("Session is not open");
        }
        if (debug) {
            LOGGER.log(Level.FINE, "CLI answer: {0}", answer);
        }
        if (!message.isCommandEcho()) {
            String command = message.getData().trim();
            int newline = answer.indexOf('\n');
            if (!command.isEmpty() && newline >= 0 && answer.substring(0, newline).contains(command)) {
                answer = answer.substring(newline + 1);
            }
        }
        if (!message.isPromptEcho()) {
            int lastLine = answer.lastIndexOf('\n');
            answer = lastLine >= 0 ? answer.substring(0, lastLine + 1) : "";
        }
        return new CLIMessage(answer);
    }

    public synchronized void close() {
        try {
            if (telnet != null) {
                telnet.disconnect();
            }
        } catch (IOException exception) {
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        telnet = null;
        if (shell != null) {
            shell.disconnect();
            shell = null;
        }
        for (int i = sshSessions.size() - 1; i >= 0; i--) {
            sshSessions.get(i).disconnect();
        }
        sshSessions.clear();
        if (permits != null) {
            permits.release();
            permits = null;
        }
    }
}
