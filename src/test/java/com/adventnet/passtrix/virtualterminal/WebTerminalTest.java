/*
 * Starts the program's embedded Tomcat, built by SecurityServer's private static webHost method
 * through reflection, and checks how the web terminal is wired into it. One test sends an HTTP
 * request to /t. An added valve records the servlet class it is mapped to, and a root log handler
 * collects thrown exceptions to find the licence refusal. The other test closes a recorded session
 * directly and checks that the recording and its row survive while a split piece is written. Each
 * test starts, stops and destroys its own host.
 */
package com.adventnet.passtrix.virtualterminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.server.SecurityServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ValveBase;
import org.junit.jupiter.api.Test;

/**
 * The web terminal as the start joins it, on the web host as SecurityServer.webHost makes it (on a
 * free port): its servlet at /t and its context listener.
 */
class WebTerminalTest {

	/** The web host of the start on a free port (and no shutdown port), not yet started. */
	private static Tomcat webHost() throws Exception {
		TestSchema.apply();
		// The properties are copied and restored in finally, so http.port 0 (any free port) and
		// shutdown.port -1 only shape the host webHost builds here.
		Properties saved = (Properties) System.getProperties().clone();
		System.setProperty("http.port", "0");
		System.setProperty("shutdown.port", "-1");
		try {
			// webHost is private, so it is found by its name and its File parameter. It is invoked
			// with a null receiver because it is static, and a fresh temporary directory is its
			// home.
			Method webHost = SecurityServer.class.getDeclaredMethod("webHost", File.class);
			webHost.setAccessible(true);
			return (Tomcat) webHost.invoke(null, Files.createTempDirectory("security-home").toFile());
		} finally {
			System.setProperties(saved);
		}
	}

	/** A signed-in user's terminal poll is mapped to the controller (which the host loads), and the program's first filter stops it at the licence. */
	@Test
	void terminalRequestReachesTheControllerUpToTheLicence() throws Exception {
		Tomcat host = webHost();
		// The root context is the child with the empty name.
		Context ctx = (Context) host.getHost().findChild("");
		BlockingQueue<String> servlets = new LinkedBlockingQueue<>();
		// The valve marks the request as signed in as admin and records the mapped servlet class
		// before passing the request on. This way the mapping is recorded even though the
		// program's filter later fails the request.
		ctx.getPipeline().addValve(new ValveBase() {
			@Override
			public void invoke(Request request, Response response) throws IOException, ServletException {
				request.setUserPrincipal(() -> "admin");
				servlets.add(request.getWrapper().getServletClass());
				getNext().invoke(request, response);
			}
		});
		BlockingQueue<Throwable> thrown = new LinkedBlockingQueue<>();
		// The licence failure shows up as a logged throwable behind the 500 reply, so exceptions
		// logged anywhere through java.util.logging are queued from the root logger.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getThrown() != null) {
					thrown.add(record.getThrown());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Removed again in finally, so later tests do not keep queueing into this handler.
		Logger.getLogger("").addHandler(handler);
		host.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.getConnector().getLocalPort() + "/t").openConnection();
			// getResponseCode sends the request and waits for the reply, so when it returns the
			// valve has already queued the servlet class and poll needs no timeout.
			assertEquals(500, c.getResponseCode());
			assertEquals(WebTerminalController.class.getName(), servlets.poll());
			// The supplier builds the failure text only when no queued throwable is a licence
			// refusal.
			assertTrue(thrown.stream().anyMatch(LicenceRefusal::refused), () -> "not stopped at the licence check: " + thrown);
		} finally {
			Logger.getLogger("").removeHandler(handler);
			host.stop();
			host.destroy();
		}
	}

	/**
	 * Closing a recorded terminal session, on the host of the start, reaches the program's listener:
	 * it splits the recording to store it. Storing encrypts it, which here stops at the licence (the
	 * recordings' key and the program's encryption come after it), so the recording is kept and its
	 * row still names it, for a later start to store.
	 */
	@Test
	void closingARecordedSessionKeepsTheRecordingItCannotStore() throws Exception {
		File home = ChildJvm.home("rec");
		Tomcat host = webHost();
		// Saved after webHost has restored its own properties, so server.home and server.dir point
		// at the test home only for the rest of this test.
		Properties saved = (Properties) System.getProperties().clone();
		System.setProperty("server.home", home.getPath());
		System.setProperty("server.dir", home.getPath());
		host.start();
		try {
			// The rec directory under the home must already exist, because Files.write creates the
			// file but not its parent directories.
			File recording = new File(home, "rec" + File.separator + "2701_0");
			Files.write(recording.toPath(), "session".getBytes(StandardCharsets.UTF_8));
			// A row left with this audit id is removed first, so the insert does not clash and the
			// later read sees only this row.
			TestSchema.update("DELETE FROM ptrx_recordedsessioninfo WHERE auditid = ?", 2701L);
			// the row as the session's start adds it (RecordingAutoLogonUtil.recordFileOnSessionCreation)
			TestSchema.update("INSERT INTO ptrx_recordedsessioninfo (auditid, filename, type, issparkssh) VALUES (?, ?, 'SSH', false)", 2701L, recording.getPath());
			// DefaultWebSession is an inner class, so it is created on a new controller instance;
			// its first two arguments are null.
			WebTerminalController.DefaultWebSession session = new WebTerminalController().new DefaultWebSession(null, null, new HashMap<String, String>());
			session.setAttribute("RECORDED_FILE", recording.getPath());
			session.setAttribute("AUDIT_ID", "2701");
			session.setAttribute("PROTOCOL", "SSH");
			// After close, three things are checked: the original file still exists, the row still
			// names it, and the first split piece (the file path plus "_0") was written.
			session.close();
			assertTrue(recording.exists(), "recording lost");
			assertEquals(recording.getPath(), TestSchema.value("SELECT filename FROM ptrx_recordedsessioninfo WHERE auditid = ?", 2701L));
			assertTrue(new File(recording.getPath() + "_0").exists(), "not split for storing");
		} finally {
			// Cleanup runs even when an assertion failed: it deletes the row, stops and destroys
			// the host, and then restores the properties.
			TestSchema.update("DELETE FROM ptrx_recordedsessioninfo WHERE auditid = ?", 2701L);
			host.stop();
			host.destroy();
			System.setProperties(saved);
		}
	}
}
