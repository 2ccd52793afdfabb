package com.adventnet.client.view.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the dispatch in an embedded Tomcat on a free loopback port, with an action and a view
 * controller named in the test's client-mappings.properties and rules in security-rules.xml.
 */
class WebClientDispatcherTest {

	private static Tomcat tomcat;
	private static int port;

	/** Echoes its parameter and the uploaded files it was given. */
	public static class ProbeAction extends Action {
		@Override
		public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
			Map<String, Object> data = new HashMap<>();
			data.put("action", context.getActionName());
			data.put("n", request.getParameter("n"));
			@SuppressWarnings("unchecked")
			List<UploadedFileItem> files = (List<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
			if (files != null && !files.isEmpty()) {
				data.put("file", files.get(0).getFileName());
				data.put("content", new String(Files.readAllBytes(files.get(0).getUploadedFile().toPath()), StandardCharsets.UTF_8));
			}
			WebViewAPI.sendResponse(request, response, true, "done", data);
		}
	}

	/** A view whose data is the greeting of its URL state; its event answers through sendResponse. */
	public static class ProbeController extends DefaultViewController {
		@Override
		public void updateViewModel(ViewContext viewCtx) throws Exception {
			Map<String, Object> model = new HashMap<>();
			model.put("greeting", "hello " + viewCtx.getStateOrURLStateParameter("name"));
			viewCtx.setViewModel(model);
		}

		@Override
		public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
			return WebViewAPI.sendResponse(request, response, true, eventType + " " + request.getParameter("name"), null);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setHostname("127.0.0.1");
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addContext("", new File(".").getAbsolutePath());
		Wrapper w = Tomcat.addServlet(ctx, "dispatch", new WebClientDispatcher());
		w.setLoadOnStartup(1);
		for (String pattern : new String[] {"*.ma", "*.do", "*.cc", "*.ec", "*.ve", "/STATE_ID/*"}) {
			ctx.addServletMappingDecoded(pattern, "dispatch");
		}
		tomcat.start();
		port = tomcat.getConnector().getLocalPort();
	}

	@AfterAll
	static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	private static HttpURLConnection open(String path, String method) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
		}
		return out.toString(StandardCharsets.UTF_8.name());
	}

	private static HttpURLConnection post(String path, String form) throws Exception {
		HttpURLConnection c = open(path, "POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	private static HttpURLConnection upload(String fileName, String content) throws Exception {
		String boundary = "b0undary";
		HttpURLConnection c = open("/Probe.ma", "POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"n\"\r\n\r\n7\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"CSV_FILE\"; filename=\"" + fileName + "\"\r\nContent-Type: text/csv\r\n\r\n"
				+ content + "\r\n--" + boundary + "--\r\n";
		try (OutputStream o = c.getOutputStream()) {
			o.write(part.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	@Test
	void actionRunsFromItsUrlWithCheckedParameters() throws Exception {
		HttpURLConnection c = post("/STATE_ID/123/Probe.ma", "n=42");
		assertEquals(200, c.getResponseCode());
		JSONObject reply = new JSONObject(body(c));
		assertTrue(reply.getBoolean("success"));
		assertEquals("Probe", reply.getJSONObject("data").getString("action"));
		assertEquals("42", reply.getJSONObject("data").getString("n"));
	}

	@Test
	void parameterBreakingItsRuleIsRefused() throws Exception {
		assertEquals(400, post("/Probe.ma", "n=abc").getResponseCode());
		assertEquals(400, post("/Probe.ma", "n=1&other=2").getResponseCode());
		assertEquals(400, open("/Probe.ma?n=1", "GET").getResponseCode());
	}

	@Test
	void uploadedFileReachesTheActionOnlyWhenItsRuleAllowsIt() throws Exception {
		HttpURLConnection ok = upload("list.csv", "a,b");
		assertEquals(200, ok.getResponseCode());
		JSONObject data = new JSONObject(body(ok)).getJSONObject("data");
		assertEquals("list.csv", data.getString("file"));
		assertEquals("a,b", data.getString("content"));
		assertEquals("7", data.getString("n"));
		assertEquals(400, upload("run.exe", "x").getResponseCode());
		assertEquals(400, upload("big.csv", "x".repeat(3000)).getResponseCode());
	}

	@Test
	void viewAnswersWithItsControllersModelAsJson() throws Exception {
		HttpURLConnection c = open("/ProbeView.cc?name=joe", "GET");
		assertEquals(200, c.getResponseCode());
		JSONObject json = new JSONObject(body(c));
		assertEquals("ProbeView", json.getString("viewName"));
		assertEquals("hello joe", json.getJSONObject("model").getString("greeting"));
	}

	@Test
	void viewEventNeedsTheCsrfTokenOfItsCookie() throws Exception {
		assertEquals(400, post("/ProbeView.ve", "name=ann").getResponseCode());
		HttpURLConnection c = post("/ProbeView.ve", "name=ann&pmpcp=t0k&EVENT_TYPE=save");
		assertEquals(400, c.getResponseCode());
		HttpURLConnection ok = open("/ProbeView.ve", "POST");
		ok.setDoOutput(true);
		ok.setRequestProperty("Cookie", "pmpcc=t0k");
		try (OutputStream o = ok.getOutputStream()) {
			o.write("name=ann&pmpcp=t0k&EVENT_TYPE=save".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, ok.getResponseCode());
		assertEquals("save ann", new JSONObject(body(ok)).getString("message"));
	}

	@Test
	void unknownActionIsNotFound() throws Exception {
		assertEquals(404, open("/NoSuchThing.ma", "GET").getResponseCode());
	}
}
