/*
 * Opens and closes a Telnet session through PasswordResetUtil against a fake device on a loopback
 * socket. device serves one connection on a background thread. It sends a banner and a user name
 * prompt, then a password prompt, then a shell prompt after every line it reads, until the client
 * goes away. The test passes when openCLISession hands back a session for a resource type that has
 * no login prefix stored.
 */
package com.adventnet.passtrix.remote.utils;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.cli.CLISession;
import com.adventnet.passtrix.TestSchema;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PasswordResetUtilTest {

	/** A Telnet device on 127.0.0.1 that signs in any user and then waits at its prompt. */
	private static void device(ServerSocket server) {
		Thread thread = new Thread(() -> {
			try (Socket socket = server.accept()) {
				OutputStream out = socket.getOutputStream();
				// ISO-8859-1 maps every byte to one character, so any bytes the client sends can
				// be read as lines.
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				out.write("Welcome\r\nUser name: ".getBytes(StandardCharsets.UTF_8));
				in.readLine();
				out.write("Password: ".getBytes(StandardCharsets.UTF_8));
				in.readLine();
				out.write("\r\ndevice$ ".getBytes(StandardCharsets.UTF_8));
				// Every further line gets the prompt again, so the session finds the prompt after
				// each command it sends.
				while (in.readLine() != null) {
					out.write("device$ ".getBytes(StandardCharsets.UTF_8));
				}
			} catch (Exception exception) {
				// A failure, such as the client closing the connection, ends the thread quietly.
				return;
			}
		});
		// Daemon, so a device still waiting never keeps the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/** A resource type with no login prefix stored signs in over Telnet like any other. */
	@Test
	void telnetSignInOfATypeWithoutLoginPrefix() throws Exception {
		TestSchema.apply();
		// Port 0 picks a free port, and the socket is bound to the loopback address only.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			device(server);
			CLISession session = PasswordResetUtil.openCLISession("127.0.0.1", "h6-telnet", "admin", "pw", null, null, server.getLocalPort(), null, true, "100", "Linux");
			assertNotNull(session);
			PasswordResetUtil.closeCLISession(session);
		}
	}
}
