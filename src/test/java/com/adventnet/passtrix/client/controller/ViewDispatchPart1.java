package com.adventnet.passtrix.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.view.web.WebClientDispatcher;
import com.adventnet.db.api.RelationalAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.json.JSONObject;

/**
 * The web client dispatch in an embedded Tomcat on a free loopback port, joined as SecurityServer
 * joins it (same URL patterns and security provider), for the view controller tests of part 1.
 * Each request runs as the signed-in user given (what the program's sign-in sets before the
 * dispatch: the thread's credential and the request's user); what a controller throws is kept.
 */
public final class ViewDispatchPart1 implements Filter {

	/** The status, body and throwable (null when none) of one request. */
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
			assertEquals(200, status, () -> body + " " + thrown);
			return new JSONObject(body);
		}
	}

	private final Tomcat tomcat = new Tomcat();
	private final String login;
	private final Long userId;
	private volatile Throwable thrown;

	public ViewDispatchPart1(String login, Long userId) throws Exception {
		this.login = login;
		this.userId = userId;
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addContext("", new File(".").getAbsolutePath());
		Tomcat.addServlet(ctx, "dispatch", new WebClientDispatcher()).addInitParameter("security-provider", "com.adventnet.passtrix.security.PMPSecurityProvider");
		for (String pattern : new String[] {"*.ma", "*.do", "*.cc", "*.ec", "*.ve", "/STATE_ID/*"}) {
			ctx.addServletMappingDecoded(pattern, "dispatch");
		}
		FilterDef def = new FilterDef();
		def.setFilterName("signedIn");
		def.setFilter(this);
		ctx.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName("signedIn");
		map.addURLPatternDecoded("/*");
		ctx.addFilterMap(map);
		tomcat.start();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		WritableCredential credential = new WritableCredential();
		credential.setLoginName(login);
		credential.setUserId(userId);
		AuthUtil.setUserCredential(credential);
		try {
			chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
				@Override
				public String getRemoteUser() {
					return login;
				}

				@Override
				public Principal getUserPrincipal() {
					return () -> login;
				}
			}, response);
		} catch (IOException | ServletException | RuntimeException | Error e) {
			thrown = e;
			((HttpServletResponse) response).sendError(500);
		} finally {
			AuthUtil.flushCredentials();
		}
	}

	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** Shows the view (path with its query, e.g. /GroupView.cc?a=b). */
	public Reply get(String path) throws Exception {
		return send(path, null);
	}

	/** Submits the form (name=value&amp;...) to the path, e.g. /AddUserGroup.ve. */
	public Reply post(String path, String form) throws Exception {
		return send(path, form);
	}

	private Reply send(String path, String form) throws Exception {
		thrown = null;
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path).openConnection();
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
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(out);
			}
		}
		return new Reply(status, out.toString(StandardCharsets.UTF_8.name()), thrown);
	}

	/**
	 * Asserts that the request ran into the controller's own code and stopped there at the licence
	 * check: the error thrown in this request comes out of a method of the controller, and it is
	 * the licence refusal (first touch of FeatureEditionMapper) or a "Could not initialize class"
	 * of it or of a class of the program whose initialiser met it.
	 */
	public static void assertStoppedAtLicence(Reply reply, Class<?> controller) {
		assertEquals(500, reply.status, reply.body);
		Throwable error = reply.thrown;
		while (error != null && !(error instanceof Error)) {
			error = error.getCause();
		}
		assertTrue(error != null && licenceRefused(error), () -> "not the licence refusal: " + reply.thrown);
		assertTrue(Arrays.stream(error.getStackTrace()).anyMatch(f -> f.getClassName().equals(controller.getName())), () -> controller.getSimpleName() + " did not run: " + reply.thrown);
	}

	static boolean licenceRefused(Throwable failure) {
		for (Throwable t = failure; t != null; t = t.getCause()) {
			String message = String.valueOf(t.getMessage());
			if (message.contains("No valid licence file is installed") || message.contains("FeatureEditionMapper")) {
				return true;
			}
			// the class of the program that first met the check keeps only the bare ExceptionInInitializerError as its reason
			if (t instanceof NoClassDefFoundError && message.startsWith("Could not initialize class com.adventnet.passtrix.")) {
				try {
					Class.forName("com.adventnet.passtrix.edition.FeatureEditionMapper");
					return false;
				} catch (Throwable refusal) {
					return licenceRefused(refusal);
				}
			}
		}
		return false;
	}

	/** The first column of the first row of the query, null when none. */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Runs an insert, update or delete; with RETURNING, the first value returned. */
	public static Object update(String sql, Object... params) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = prepare(c, sql, params)) {
			if (ps.execute()) {
				try (ResultSet rs = ps.getResultSet()) {
					return rs.next() ? rs.getObject(1) : null;
				}
			}
			return null;
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** Adds a user (AaaUser and AaaLogin rows) of that login name and returns its id. */
	public static long addUser(String login) throws Exception {
		removeUser(login);
		long id = ((Number) update("INSERT INTO aaauser (first_name) VALUES (?) RETURNING user_id", login)).longValue();
		update("INSERT INTO aaalogin (name, user_id) VALUES (?, ?)", login, id);
		return id;
	}

	public static void removeUser(String login) throws Exception {
		update("DELETE FROM aaauser WHERE user_id IN (SELECT user_id FROM aaalogin WHERE name = ?)", login);
		update("DELETE FROM aaalogin WHERE name = ?", login);
	}
}
