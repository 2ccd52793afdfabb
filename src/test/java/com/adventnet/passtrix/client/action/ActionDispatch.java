package com.adventnet.passtrix.client.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.json.JSONObject;

/**
 * The program's web client dispatch in an embedded Tomcat on a free loopback port, joined as
 * SecurityServer joins it (the same URL patterns and security provider), for the action tests.
 * What an action throws is kept for the test and answered with 500.
 */
public final class ActionDispatch implements Filter {

	/** The status, body and the throwable (null when none) of one request. */
	public static final class Reply {
		public final int status;
		public final String body;
		public final Throwable thrown;

		Reply(int status, String body, Throwable thrown) {
			this.status = status;
			this.body = body;
			this.thrown = thrown;
		}
	}

	/**
	 * Stands in for the program's JSP pages, which are not in the build: answers the page's path
	 * and the result an action hands to its page.
	 */
	static final class Page extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
			JSONObject page = new JSONObject();
			Object included = request.getAttribute(RequestDispatcher.INCLUDE_SERVLET_PATH);
			page.put("page", included != null ? included : request.getServletPath());
			page.put("result", request.getAttribute("result"));
			response.getWriter().write(page.toString());
		}
	}

	private final Tomcat tomcat = new Tomcat();
	private volatile Throwable thrown;

	public ActionDispatch() throws Exception {
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addContext("", new File(".").getAbsolutePath());
		Tomcat.addServlet(ctx, "dispatch", new WebClientDispatcher()).addInitParameter("security-provider", "com.adventnet.passtrix.security.PMPSecurityProvider");
		for (String pattern : new String[] {"*.ma", "*.do", "*.cc", "*.ec", "*.ve", "/STATE_ID/*"}) {
			ctx.addServletMappingDecoded(pattern, "dispatch");
		}
		Tomcat.addServlet(ctx, "page", new Page());
		ctx.addServletMappingDecoded("*.jsp", "page");
		FilterDef def = new FilterDef();
		def.setFilterName("thrown");
		def.setFilter(this);
		ctx.addFilterDef(def);
		FilterMap map = new FilterMap();
		map.setFilterName("thrown");
		map.addURLPatternDecoded("/*");
		ctx.addFilterMap(map);
		tomcat.start();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		try {
			chain.doFilter(request, response);
		} catch (IOException | ServletException | RuntimeException | Error e) {
			thrown = e;
			if (!response.isCommitted()) {
				((HttpServletResponse) response).sendError(500);
			}
		}
	}

	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** Posts the form (name=value&amp;...) to the path. */
	public Reply post(String path, String form) throws Exception {
		return send(path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
	}

	/** Posts the form fields and one file as multipart/form-data. */
	public Reply upload(String path, String form, String field, String fileName, byte[] content) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (String pair : form.isEmpty() ? new String[0] : form.split("&")) {
			String[] nv = pair.split("=", 2);
			b.write(("--b0undary\r\nContent-Disposition: form-data; name=\"" + nv[0] + "\"\r\n\r\n" + nv[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		b.write(("--b0undary\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		b.write(content);
		b.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		return send(path, "multipart/form-data; boundary=b0undary", b.toByteArray());
	}

	private Reply send(String path, String contentType, byte[] payload) throws Exception {
		thrown = null;
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + path).openConnection();
		c.setRequestMethod("POST");
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		try (OutputStream o = c.getOutputStream()) {
			o.write(payload);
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
	 * Asserts that the request ended in the licence refusal: the first touch of the licence check
	 * (FeatureEditionMapper) throws ExceptionInInitializerError with the refusal, later touches in
	 * the same JVM NoClassDefFoundError naming it, directly or through a class that needs it.
	 */
	public static void assertLicenceRefused(Reply reply) {
		assertEquals(500, reply.status, reply.body);
		assertTrue(licenceRefused(reply.thrown), () -> "not the licence refusal: " + reply.thrown);
	}

	static boolean licenceRefused(Throwable failure) {
		for (Throwable t = failure; t != null; t = t.getCause()) {
			String message = String.valueOf(t.getMessage());
			if (message.contains("No valid licence file is installed") || message.contains("FeatureEditionMapper")) {
				return true;
			}
			// a class of the program whose initialiser was the first to touch the check keeps only
			// "Exception java.lang.ExceptionInInitializerError" as its reason: then the check itself must refuse
			if (t instanceof NoClassDefFoundError && message.startsWith("Could not initialize class com.adventnet.passtrix.") && t.getCause() != null
					&& String.valueOf(t.getCause().getMessage()).startsWith("Exception java.lang.ExceptionInInitializerError")) {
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
}
