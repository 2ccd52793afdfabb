package com.adventnet.passtrix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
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

	private static Connection connection;
	private static String schema;
	private static Path home;
	private static int port;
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
		schema = "server_test_" + UUID.randomUUID().toString().replace("-", "");
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE SCHEMA " + schema);
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		home = Files.createTempDirectory("security-home");
		// the persistence layer adds "?stringtype=unspecified" after db.name: the schema comes in as a parameter before it
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				"-Dhttp.port=" + port, "-Dserver.home=" + home, "-Ddb.name=" + dbName + "?currentSchema=" + schema + "&stringtype=unspecified&settings=",
				SecurityServer.class.getName())
				.redirectErrorStream(true).redirectOutput(home.resolve("server.log").toFile()).start();
		long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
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
		if (server != null) {
			server.destroy();
			server.waitFor(30, TimeUnit.SECONDS);
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute("DROP SCHEMA " + schema + " CASCADE");
		} finally {
			connection.close();
		}
	}

	@Test
	void answersOnItsPortNamedInTheServerConfigurationItWrote() throws Exception {
		assertEquals(404, get("/").getResponseCode(), "no page of the program at the root yet");
		String serverXml = new String(Files.readAllBytes(home.resolve("conf").resolve("server.xml")), StandardCharsets.UTF_8);
		assertTrue(serverXml.contains("port=\"" + port + "\""), serverXml);
	}

	@Test
	void appliedTheSchemaWithTheFirstAdministratorToTheEmptyDatabase() throws Exception {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT count(*) FROM " + schema + ".aaalogin WHERE name = 'admin'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void aViewUrlReachesTheProgramsViewControllerThroughTheDispatcher() throws Exception {
		// *.cc goes to the web client's dispatcher, which runs the program's ChartController and answers its model
		HttpURLConnection c = get("/ChartController.cc");
		String body = body(c);
		assertEquals(200, c.getResponseCode(), body);
		assertTrue(body.contains("\"viewName\":\"ChartController\""), body);
	}

	@Test
	void aRestUrlIsAnsweredByJersey() throws Exception {
		// None of the program's REST resources (nor PMPAPIFilter) is in the build yet: Jersey, joined at
		// /restapi/*, answers that it has no such resource (the default servlet's 404 names the resource).
		// Once PMPAPIFilter is in, this request without credentials gets its "Authentication failed.".
		HttpURLConnection c = get("/restapi/json/v1/resources");
		String body = body(c);
		assertEquals(404, c.getResponseCode(), body);
		assertTrue(body.contains("<b>Message</b> Not Found"), body);
	}

	private static HttpURLConnection get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		c.setConnectTimeout(2000);
		c.setReadTimeout(60000);
		return c;
	}

	private static String body(HttpURLConnection c) {
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return e.toString();
		}
	}

	private static String log() {
		try {
			return new String(Files.readAllBytes(home.resolve("server.log")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return e.toString();
		}
	}

	private static String setting(Properties settings, String key) {
		return System.getProperty(key, settings.getProperty(key));
	}
}
