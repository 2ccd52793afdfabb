/*
 * Runs the server's main class in a child JVM against a schema made for this run, then waits until
 * it answers HTTP. It checks what the start left in the schema, the home folder and the log, then
 * stops the server through its shutdown port. The schema name is random so runs do not clash, and
 * it is created and dropped over the test's own JDBC connection. Each database setting comes from
 * a system property first and from security.properties second.
 */
package com.adventnet.passtrix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.client.dataUtility.AdminViewDataUtil;
import com.adventnet.passtrix.utils.PGSQLServerFunctions;
import com.adventnet.passtrix.utils.RestoreDB;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the server from its main class on a free port (http.port), with a new folder as
 * server.home and a new, empty schema of the settings' database. The server runs in a JVM of its
 * own: the persistence layer keeps its settings and connections for the lifetime of a JVM, so only
 * there does it meet the schema of this test and leave the other tests' tables alone.
 */
class SecurityServerTest {

	/**
	 * Stays open for the whole class: it creates and drops the schema and inspects what the server
	 * wrote there.
	 */
	private static Connection connection;
	private static String schema;
	private static Path home;
	private static int port;
	private static int shutdownPort;
	private static Process server;

	@BeforeAll
	static void startServer() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = SecurityServerTest.class.getClassLoader().getResourceAsStream("security.properties")) {
			settings.load(in);
		}
		String dbName = setting(settings, "db.name");
		connection = DriverManager.getConnection("jdbc:postgresql://" + setting(settings, "db.host") + ":" + setting(settings, "db.port") + "/" + dbName,
				setting(settings, "db.user"), setting(settings, "db.password"));
		// A UUID with its dashes removed gives a name of letters and digits only, so it can stand
		// unquoted in CREATE SCHEMA and DROP SCHEMA.
		schema = "server_test_" + UUID.randomUUID().toString().replace("-", "");
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE SCHEMA " + schema);
		}
		// Both sockets bind free ports and close at once, leaving the two port numbers for the
		// child to bind.
		try (ServerSocket socket = new ServerSocket(0); ServerSocket shutdownSocket = new ServerSocket(0)) {
			port = socket.getLocalPort();
			shutdownPort = shutdownSocket.getLocalPort();
		}
		home = Files.createTempDirectory("security-home");
		// the persistence layer adds "?stringtype=unspecified" after db.name: the schema comes in as a parameter before it,
		// with public after it, where the database's extensions are
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				"-Dhttp.port=" + port, "-Dshutdown.port=" + shutdownPort, "-Dserver.home=" + home, "-Ddb.name=" + dbName + "?currentSchema=" + schema + ",public&stringtype=unspecified&settings=",
				SecurityServer.class.getName())
				.redirectErrorStream(true).redirectOutput(home.resolve("server.log").toFile()).start();
		// The child gets up to two minutes to start answering.
		long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
		// A failed connect throws IOException. Each failure checks that the child is still alive
		// and the deadline not passed, failing with the server log otherwise, then retries after
		// 250 ms. Any HTTP status, even an error, ends the wait.
		while (true) {
			try {
				get("/").getResponseCode();
				return;
			} catch (IOException notYet) {
				assertTrue(server.isAlive(), () -> "the server stopped:\n" + log());
				assertTrue(System.currentTimeMillis() < deadline, () -> "no answer on port " + port + ":\n" + log());
				Thread.sleep(250);
			}
		}
	}

	@AfterAll
	static void stopServer() throws Exception {
		// server is null when startServer failed before launching the child, and then there is
		// nothing to shut down.
		if (server != null) {
			// the shutdown command on the shutdown port stops it, and its lock goes with it
			try (Socket socket = new Socket("127.0.0.1", shutdownPort)) {
				socket.getOutputStream().write("SHUTDOWN".getBytes(StandardCharsets.US_ASCII));
			}
			// Waits up to 30 s, and destroy runs either way. The assertion needs both a stop in
			// time and bin/.lock gone, and prints the log if not.
			boolean stopped = server.waitFor(30, TimeUnit.SECONDS);
			server.destroy();
			assertTrue(stopped && !Files.exists(home.resolve("bin").resolve(".lock")), SecurityServerTest::log);
		}
		// CASCADE drops every table the server made in the schema, and the connection closes even
		// if the drop fails.
		try (Statement statement = connection.createStatement()) {
			statement.execute("DROP SCHEMA " + schema + " CASCADE");
		} finally {
			connection.close();
		}
		// the server's start dropped the public schema's database functions through its search path before making its own
		PGSQLServerFunctions.createSQLFunctions();
	}

	@Test
	void answersOnItsPortAfterItsStartupStoppedAtTheLicence() throws Exception {
		// Any status counts here: the server only needs to answer.
		assertTrue(get("/").getResponseCode() > 0);
		String serverXml = new String(Files.readAllBytes(home.resolve("conf").resolve("server.xml")), StandardCharsets.UTF_8);
		// The server.xml the start wrote under the home must carry the chosen port.
		assertTrue(serverXml.contains("port=\"" + port + "\""), serverXml);
		assertTrue(log().contains("No valid licence file is installed"), "the program's startup stopped at the licence check");
	}

	@Test
	void theToolsSeeTheRunningServerByItsShutdownPortAndLock() throws Exception {
		// The lock exists while the server runs. RestoreDB, run in a child JVM on the same home,
		// must exit with 1 and never start restoring.
		assertTrue(Files.exists(home.resolve("bin").resolve(".lock")));
		ChildJvm run = ChildJvm.run(home.toFile(), RestoreDB.class, home.resolve("backup.zip").toString());
		assertEquals(1, run.exitCode, run::toString);
		assertTrue(run.output.contains("Server seems to be running. Please shutdown server."), run::toString);
		assertFalse(run.output.contains("Going to restore database"), run::toString);
	}

	@Test
	void appliedTheSchemaWithTheFirstAdministratorToTheEmptyDatabase() throws Exception {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT count(*) FROM " + schema + ".aaalogin WHERE name = 'admin'")) {
			rs.next();
			// Exactly one admin login row must exist in the test schema.
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void createdTheProgramsDatabaseFunctionsBeforeItsStartup() throws Exception {
		// string_agg sorted by name fixes the expected text, so both functions must exist in the
		// test schema itself and not only in public.
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT string_agg(proname, ',' ORDER BY proname) FROM pg_proc WHERE pronamespace = '" + schema
						+ "'::regnamespace AND proname IN ('decryptschar', 'isnumeric')")) {
			rs.next();
			assertEquals("decryptschar,isnumeric", rs.getString(1));
		}
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT count(*) FROM " + schema + ".ptrx_mspseggregatedtables WHERE tablename = 'Ptrx_Resource' AND columnname = 'RESOURCEID'")) {
			rs.next();
			// The organization-kept tables were loaded, shown by the one row for Ptrx_Resource's
			// RESOURCEID.
			assertEquals(1, rs.getInt(1), "the organization-kept tables of msptables.xml");
		}
	}

	@Test
	void everyKindOfWebJobMeetsTheLicenceCheckInTheProgramsFirstFilter() throws Exception {
		// a servlet, a REST resource, the web client's dispatcher (a view controller), DWR and a compiled JSP:
		// PassTrixUrlRewriteFilter reads the access URL from the settings, behind the licence check, and the refusal comes back
		for (String path : new String[] {"/servlet/AjaxServlet", "/restapi/json/v1/resources", "/ChartController.cc", "/dwr/interface/DWRChat.js", "/jsp/400.jsp"}) {
			HttpURLConnection c = get(path);
			String body = body(c);
			assertEquals(500, c.getResponseCode(), path + "\n" + body);
			assertTrue(body.contains("com.adventnet.passtrix.client.PassTrixUrlRewriteFilter.doFilter"), path + "\n" + body);
			// Either text counts as the stop at the licence check: the edition mapper in the stack
			// trace, or the licence message itself.
			assertTrue(body.contains("com.adventnet.passtrix.edition.FeatureEditionMapper") || body.contains("No valid licence file is installed"), path + "\n" + body);
		}
	}

	@Test
	void theStartReadsTheLoggingConfigurationWhoseLevelTheLogLevelPageShows() throws Exception {
		// This runs in the test JVM, not the child. It reads the logging configuration, then
		// expects INFO on the package logger and no "isDebug" in the log level page data.
		SecurityServer.logging();
		assertEquals(Level.INFO, Logger.getLogger("com.adventnet.passtrix").getLevel());
		assertFalse(AdminViewDataUtil.getLogLevelViewData().has("isDebug"), "no debug logging");
	}

	private static HttpURLConnection get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		// A 2 s connect timeout keeps startup polling quick, and a 60 s read timeout leaves room
		// for slow first answers.
		c.setConnectTimeout(2000);
		c.setReadTimeout(60000);
		return c;
	}

	private static String body(HttpURLConnection c) {
		// An IOException is returned as text so that it shows up inside the assertion messages.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return e.toString();
		}
	}

	/**
	 * Returns the child's combined output from server.log for failure messages, or the exception
	 * text if the file cannot be read.
	 */
	private static String log() {
		try {
			return new String(Files.readAllBytes(home.resolve("server.log")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return e.toString();
		}
	}

	/**
	 * A system property overrides the file's value, so a run can point at another database without
	 * editing security.properties.
	 */
	private static String setting(Properties settings, String key) {
		return System.getProperty(key, settings.getProperty(key));
	}
}
