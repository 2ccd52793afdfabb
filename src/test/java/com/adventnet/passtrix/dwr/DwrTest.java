/*
 * Checks the remoted chat, audit feed and chart classes end to end over HTTP, writing DWR's
 * plain-text call and poll bodies by hand. Each test gets a fresh script session id from DWR and
 * calls a remoted method with it. It then writes rows to the database and looks for the effect: a
 * registered listener, a script pushed onto the page's poll, or a licence refusal. A listener's
 * failure reaches the tests only through the handler on the messenger's logger, which fills a
 * shared queue that failureOf drains.
 */
package com.adventnet.passtrix.dwr;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.server.SecurityServer;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The page's calls reach the DWR classes through DWR's servlet, configured as SecurityServer
 * registers it (its DwrClasses configurator, reverse Ajax on), in an embedded Tomcat on a free
 * loopback port; what the classes push to a page comes back on that page's reverse Ajax poll.
 */
class DwrTest {

	private static Tomcat tomcat;
	private static int port;
	/** Held here so that the logger keeps the handler. */
	private static final Logger MESSENGER_LOG = Logger.getLogger("com.adventnet.mfw.message.Messenger");
	/** The failures the messenger logs for its listeners. */
	private static final BlockingQueue<LogRecord> LISTENER_FAILURES = new LinkedBlockingQueue<>();
	/**
	 * Keeps only records that carry a throwable, so plain log messages never enter the queue that
	 * failureOf reads.
	 */
	private static final Handler FAILURES = new Handler() {
		@Override
		public void publish(LogRecord record) {
			if (record.getThrown() != null) {
				LISTENER_FAILURES.add(record);
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@BeforeAll
	static void start() throws Exception {
		TestSchema.apply();
		tomcat = new Tomcat();
		// A new temporary base directory keeps Tomcat's work files apart from those of other runs.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(0);
		// The connector itself is bound to the loopback address, not only given it as a host name.
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		// Root context, so the servlet mapping below puts DWR directly under /dwr.
		Context ctx = tomcat.addContext("", new File(".").getAbsolutePath());
		Wrapper dwr = Tomcat.addServlet(ctx, "dwr", "org.directwebremoting.servlet.DwrServlet");
		dwr.addInitParameter("customConfigurator", SecurityServer.DwrClasses.class.getName());
		dwr.addInitParameter("activeReverseAjaxEnabled", "true");
		// Loads DWR when Tomcat starts rather than on the first request, so the configurator has
		// been read before any test calls.
		dwr.setLoadOnStartup(1);
		ctx.addServletMappingDecoded("/dwr/*", "dwr");
		tomcat.start();
		// Read only after start: with port 0 the real port is known once the connector is bound.
		port = tomcat.getConnector().getLocalPort();
		MESSENGER_LOG.addHandler(FAILURES);
	}

	@AfterAll
	static void stop() throws Exception {
		// The handler is removed first, so nothing is collected while the server shuts down; stop
		// and then destroy release the connector and the context.
		MESSENGER_LOG.removeHandler(FAILURES);
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Posts a DWR body as plain text and returns the reply body; any status other than 200 fails
	 * the test before the body is read. The 30-second read timeout also bounds how long a poll may
	 * wait.
	 */
	private static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/dwr/call/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setReadTimeout(30000);
		c.setRequestProperty("Content-Type", "text/plain");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A page's call of a remoted method with one parameter (DWR's typed form, e.g. number:5). */
	private static String call(String page, String script, String method, String param) throws Exception {
		// One call, numbered 0, in batch 1, with the page path and the script session id; the
		// c0-param0 line is left out when param is null, as it is for generateId.
		return post("plaincall/" + script + "." + method + ".dwr", "callCount=1\nnextReverseAjaxIndex=0\nc0-scriptName=" + script + "\nc0-methodName=" + method
				+ "\nc0-id=0\n" + (param == null ? "" : "c0-param0=" + param + "\n") + "batchId=1\ninstanceId=0\npage=%2FPassTrixMain.cc\nscriptSessionId=" + page + "\n");
	}

	/** A new page: its script session id, as DWR's engine makes one. */
	private static String newPage() throws Exception {
		// The reply to __System.generateId carries the new id as the third argument of the
		// handleCallback for batch 1, call 0.
		Matcher m = Pattern.compile("handleCallback\\(\"1\",\"0\",\"([^\"]+)\"\\)").matcher(call("", "__System", "generateId", null));
		assertTrue(m.find());
		// The random part after the slash makes each page a distinct session, even when two pages
		// are opened in one test.
		return m.group(1) + "/" + UUID.randomUUID();
	}

	/** What the server has pushed to the page since it last asked (waiting until there is something). */
	private static String poll(String page) throws Exception {
		// Batch 2 keeps the poll apart from the calls, which always use batch 1.
		return post("plainpoll/ReverseAjax.dwr", "callCount=1\nnextReverseAjaxIndex=0\npartialResponse=0\nbatchId=2\ninstanceId=0\npage=%2FPassTrixMain.cc\nscriptSessionId=" + page + "\nwindowName=\n");
	}

	private static long newAudit(String resourceName) throws Exception {
		// Returns the id the insert generated, as a Long; plain SQL is enough here because no
		// listener has to react to this row.
		return (Long) update("INSERT INTO ptrx_useraudit (resourcename) VALUES (?) RETURNING auditid", resourceName);
	}

	/**
	 * Rows that listeners must react to are added here through DataAccess. The arguments alternate
	 * column name and value, so an odd count fails on the missing value at i + 1.
	 */
	private static void save(String table, Object... columnsAndValues) throws Exception {
		DataObject dobj = DataAccess.constructDataObject();
		Row row = new Row(table);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		dobj.addRow(row);
		DataAccess.add(dobj);
	}

	/** The next failure the messenger logs for a listener of the given class. */
	private static LogRecord failureOf(Class<?> listener) throws Exception {
		// The ten seconds cover the whole search, not each record: every poll gets only the time
		// left, at least 1 ms. Records of other listeners are taken off the queue and dropped.
		long deadline = System.currentTimeMillis() + 10000;
		for (LogRecord r; (r = LISTENER_FAILURES.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			if (r.getMessage().contains(listener.getName())) {
				return r;
			}
		}
		// Null once the deadline passes with no matching record; the caller asserts on that.
		return null;
	}

	@Test
	void chatListensToTheSessionOfAnExistingAuditOnly() throws Exception {
		long auditId = newAudit("dwr-chat");
		try {
			// A null callback value means the call returned normally, after which the listener for
			// this audit must be registered.
			assertTrue(call(newPage(), "DWRChat", "getMessage", "string:" + auditId).contains("handleCallback(\"1\",\"0\",null)"));
			assertTrue(DBListener.isAuditIdRegistered(auditId));
			// An id a billion above a fresh audit id is taken to match no audit row.
			call(newPage(), "DWRChat", "getMessage", "string:" + (auditId + 1_000_000_000L));
			assertFalse(DBListener.isAuditIdRegistered(auditId + 1_000_000_000L), "no listener for an audit that does not exist");
		} finally {
			update("DELETE FROM ptrx_useraudit WHERE auditid = " + auditId);
		}
	}

	@Test
	void chatListenerTellsThePageThatItsSessionEnded() throws Exception {
		long auditId = newAudit("dwr-chat-end");
		String page = newPage();
		try {
			call(page, "DWRChat", "getMessage", "string:" + auditId);
			// Marking the recorded session as no longer alive is the change that the chat listener
			// turns into a push.
			save("Ptrx_RecordedSessionInfo", "AUDITID", auditId, "ISALIVE", false);
			// the poll waits until the server has something for the page
			String pushed = poll(page);
			assertTrue(pushed.contains("terminateSQLsession({})"), pushed);
		} finally {
			update("DELETE FROM ptrx_recordedsessioninfo WHERE auditid = " + auditId);
			update("DELETE FROM ptrx_useraudit WHERE auditid = " + auditId);
		}
	}

	@Test
	void auditFeedStopsAtTheLicenceCheck() throws Exception {
		// A random id in a high range keeps the feed thread's name, which ends with the id, from
		// matching a thread left by another run.
		long userId = 44_400_000_000L + ThreadLocalRandom.current().nextLong(1, 1_000_000);
		String reply = call(newPage(), "DWRAuditFeed", "getMessage", "number:" + userId);
		// the feed's refresh rate is read through AuditsFeedUtils, whose audit constants ask the licence
		assertTrue(reply.contains("handleException(\"1\",\"0\""), reply);
		// Feed threads are named AuditsFeed-…-<userId>; none with this id may exist after the
		// refused call.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("AuditsFeed-") && t.getName().endsWith("-" + userId)), "no feed started");
		// Loading the utility class on its own is refused, which places the refusal in its static
		// setup.
		LicenceRefusal.assertRefusal(() -> Class.forName("com.adventnet.passtrix.utils.AuditsFeedUtils"));
	}

	@Test
	void passwordReportsChartListensToAuditsAndItsRebuildStopsAtTheLicenceCheck() throws Exception {
		chartStopsAtTheLicenceCheck("DWRPasswordReportsChart", DBListenerForPasswordReportsChart.class);
	}

	@Test
	void userActivityChartListensToAuditsAndItsRebuildStopsAtTheLicenceCheck() throws Exception {
		chartStopsAtTheLicenceCheck("DWRUserActivityChart", DBListenerForUserActivityChart.class);
	}

	/** The listener rebuilds the chart for each new audit: it stops at the licence, before anything is sent to the page. */
	private static void chartStopsAtTheLicenceCheck(String script, Class<?> listener) throws Exception {
		// Subscribing the page must succeed; only the rebuild that a new audit triggers reaches
		// the licence.
		assertTrue(call(newPage(), script, "getMessage", "number:1").contains("handleCallback(\"1\",\"0\",null)"));
		String resourceName = "dwr-" + script;
		try {
			// Cleared so that failures logged earlier by other tests cannot be taken for this one.
			LISTENER_FAILURES.clear();
			save("Ptrx_UserAudit", "RESOURCENAME", resourceName);
			// The listener runs inside the messenger, so its failure is seen only as a logged
			// record.
			LogRecord failure = failureOf(listener);
			assertNotNull(failure, "the new audit reached the chart's listener");
			LicenceRefusal.assertRefusal(failure.getThrown());
		} finally {
			update("DELETE FROM ptrx_useraudit WHERE resourcename = '" + resourceName + "'");
		}
	}
}
