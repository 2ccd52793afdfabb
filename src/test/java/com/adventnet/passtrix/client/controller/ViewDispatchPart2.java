package com.adventnet.passtrix.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.table.web.TableRetrieverAction;
import com.adventnet.client.view.web.WebClientDispatcher;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;

/**
 * One embedded Tomcat (loopback, free port) with the web client dispatch on *.cc and *.ve, for the
 * view controller tests of vc-part2. Views are named to their controllers as the view
 * configuration does; table views get their SQL as ViewConfiguration / ACTableViewConfig /
 * ACSQLString rows. The dispatch's exception is kept so a test can see where a request stopped.
 */
public final class ViewDispatchPart2 {

	private final Tomcat tomcat = new Tomcat();
	private final int port;
	private final List<Long> queryIds = new ArrayList<>();
	private final boolean wasPGSQL = PersistenceHandler.isPGSQL;
	private volatile Throwable thrown;
	/** The user the next requests are signed in as (null: none), as the program's sign-in sets it per request. */
	public volatile Long userId;

	/** A reply: status, body and what the dispatch threw. */
	public static final class Reply {
		public final int status;
		public final String body;
		public final Throwable thrown;

		Reply(int status, String body, Throwable thrown) {
			this.status = status;
			this.body = body;
			this.thrown = thrown;
		}

		public JSONObject json() {
			assertEquals(200, status, () -> "reply " + status + " " + thrown);
			return new JSONObject(body);
		}
	}

	private ViewDispatchPart2() throws Exception {
		TestSchema.apply();
		// the program's startup sets this from its DBName setting (PassTrixService.create) before any request
		PersistenceHandler.isPGSQL = true;
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addContext("", new File(".").getAbsolutePath());
		Tomcat.addServlet(ctx, "dispatch", new WebClientDispatcher() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				Long user = userId;
				if (user != null) {
					WritableCredential credential = new WritableCredential();
					credential.setUserId(user);
					credential.setLoginName("vc2user");
					AuthUtil.setUserCredential(credential);
				}
				try {
					super.service(request, response);
				} catch (ServletException | IOException | RuntimeException | Error e) {
					thrown = e;
					throw e;
				} finally {
					AuthUtil.flushCredentials();
				}
			}
		}).setLoadOnStartup(1);
		ctx.addServletMappingDecoded("*.cc", "dispatch");
		ctx.addServletMappingDecoded("*.ve", "dispatch");
		tomcat.start();
		port = tomcat.getConnector().getLocalPort();
	}

	public static ViewDispatchPart2 start() throws Exception {
		return new ViewDispatchPart2();
	}

	/** Stops the server, removes the view configuration rows it added and puts the database flag back. */
	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		PersistenceHandler.isPGSQL = wasPGSQL;
		for (Long id : queryIds) {
			update("DELETE FROM viewconfiguration WHERE viewname_no = ?", id);
			update("DELETE FROM actableviewconfig WHERE queryid = ?", id);
			update("DELETE FROM acsqlstring WHERE queryid = ?", id);
		}
	}

	/** Names the view's controller. */
	public static void view(String viewName, Class<?> controller) {
		WebViewAPI.registerView(viewName, controller.getName(), null);
	}

	/** A table view whose configured SQL (ACSQLString of its ACTableViewConfig) is the given text. */
	public void sqlView(String viewName, Class<?> controller, String sql) throws Exception {
		view(viewName, controller);
		long id = 970000L + Math.abs(viewName.hashCode() % 10000);
		queryIds.add(id);
		update("DELETE FROM viewconfiguration WHERE viewname = ?", viewName);
		update("INSERT INTO viewconfiguration (viewname, viewname_no) VALUES (?, ?)", viewName, id);
		update("INSERT INTO actableviewconfig (name, queryid) VALUES (?, ?)", String.valueOf(id), id);
		update("INSERT INTO acsqlstring (queryid, sql) VALUES (?, ?)", id, sql);
	}

	/** A table view whose configured query is the given one. */
	public static void queryView(String viewName, Class<?> controller, Supplier<SelectQuery> query) {
		view(viewName, controller);
		TableRetrieverAction.registerQuery(viewName, ctx -> query.get());
	}

	public Reply get(String path) throws Exception {
		return send(path, null);
	}

	public Reply post(String path, String form) throws Exception {
		return send(path, form);
	}

	private Reply send(String path, String form) throws Exception {
		thrown = null;
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (form != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		return new Reply(status, body, thrown);
	}

	/** The model of a table view's reply, {"headers":..,"rows":..,"totalRecords":..}. */
	public JSONObject table(String path) throws Exception {
		return get(path).json().getJSONObject("model");
	}

	/**
	 * Asserts the request reached the controller's own code and stopped there at the licence
	 * check: the reply is an error and the exception passed through a method of the controller,
	 * its linkage error being the licence refusal.
	 */
	public static void assertStopsAtLicence(Reply reply, Class<?> controller) {
		assertEquals(500, reply.status);
		assertStoppedAtLicence(reply.thrown, controller);
	}

	/** As {@link #assertStopsAtLicence(Reply, Class)} for an exception the program caught and logged itself. */
	public static void assertStoppedAtLicence(Throwable thrown, Class<?> controller) {
		assertNotNull(thrown, "nothing was thrown");
		boolean reached = false;
		Throwable linkage = null;
		for (Throwable t = thrown; t != null; t = t.getCause()) {
			for (StackTraceElement e : t.getStackTrace()) {
				reached |= e.getClassName().equals(controller.getName());
			}
			if (linkage == null && t instanceof LinkageError) {
				linkage = t;
			}
		}
		assertTrue(reached, () -> "did not reach " + controller.getSimpleName() + ": " + thrown);
		assertNotNull(linkage, () -> "did not stop at the licence check: " + thrown);
		LicenceRefusal.assertRefusal(linkage);
	}

	public static int update(String sql, Object... params) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
	}

	/** The first column of the first row, or null. */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}
}
