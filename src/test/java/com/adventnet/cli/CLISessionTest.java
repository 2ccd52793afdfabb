/*
 * Runs CLISession over Telnet against a small device served from a daemon thread on a loopback
 * socket. The device serves two connections in turn. The first session uses a wrong password and
 * must fail to open; the second signs in, sends one echo command and closes.
 */
package com.adventnet.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CLISessionTest {

    /** A Telnet device on 127.0.0.1 that asks for an option, signs in admin / pw and echoes "echo" commands. */
    private static Thread device(ServerSocket server, int sessions) {
        Thread thread = new Thread(() -> {
            // Connections are served one after another; a refused login still uses up one of them.
            for (int n = 0; n < sessions; n++) {
                try (Socket socket = server.accept()) {
                    OutputStream out = socket.getOutputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // The option request goes out before any text, so the client meets it before
                    // the first prompt.
                    out.write(new byte[] { (byte) 255, (byte) 253, 1 });
                    out.write("Welcome\r\nlogin: ".getBytes(StandardCharsets.UTF_8));
                    // ISO-8859-1 maps each byte to one char, and keeping only lowercase letters
                    // drops anything else the client sent on that line besides its name.
                    String user = in.readLine().replaceAll("[^a-z]", "");
                    out.write("Password: ".getBytes(StandardCharsets.UTF_8));
                    String password = in.readLine().trim();
                    if (!"admin".equals(user) || !"pw".equals(password)) {
                        // After the failure text, continue leaves the try block, which closes this
                        // socket, and the loop waits for the next connection.
                        out.write("\r\nLogin incorrect\r\nlogin: ".getBytes(StandardCharsets.UTF_8));
                        continue;
                    }
                    out.write("\r\ndevice$ ".getBytes(StandardCharsets.UTF_8));
                    String line;
                    // Answers until the client closes; readLine returns null at end of stream,
                    // which ends this connection.
                    while ((line = in.readLine()) != null) {
                        String command = line.trim();
                        String answer = command.startsWith("echo ") ? command.substring(5) : "unknown command";
                        // Each reply repeats the command, then gives the answer and a fresh
                        // prompt; the assertion below expects the session to strip the first and
                        // last.
                        out.write((command + "\r\n" + answer + "\r\ndevice$ ").getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Exception exception) {
                    return;
                }
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM running after the test.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static TelnetProtocolOptionsImpl options(int port, String password) {
        TelnetProtocolOptionsImpl options = new TelnetProtocolOptionsImpl();
        options.setRemoteHost("127.0.0.1");
        options.setRemotePort(port);
        options.setLoginName("admin");
        options.setPassword(password);
        options.setPromptList(new String[] { "$", "#", ">" });
        options.setLoginPrompt("ogin:");
        options.setPasswdPrompt("assword:");
        options.setLoginTimeout(3000);
        return options;
    }

    @Test
    void telnetSessionSignsInAndReturnsEachAnswerWithoutEchoOrPrompt() throws Exception {
        // Port 0 lets the system pick a free port; closing the server at the end of the try also
        // makes a pending accept fail.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            device(server, 2);
            CLISession refused = new CLISession(options(server.getLocalPort(), "bad"));
            assertThrows(Exception.class, refused::open);

            CLISession session = new CLISession(options(server.getLocalPort(), "pw"));
            session.open();
            CLIMessage command = new CLIMessage("echo hello\r\n");
            command.setCommandEcho(false);
            command.setPromptEcho(false);
            assertEquals("hello", session.syncSend(command).getData().trim());
            session.close();
        }
    }
}
