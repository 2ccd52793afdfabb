/*
 * Tests the push-notice websocket in two setups. The first builds the program's own web host
 * through SecurityServer.webHost and expects the handshake refused with HTTP 500, with a logged
 * throwable that LicenceRefusal.refused accepts. The second serves PushNotificationEndpoint on a
 * bare embedded Tomcat and expects a notice from YaliPushNotifier.notifyUser to reach the admin's
 * connection, while an anonymous connection is closed with VIOLATED_POLICY. Both use connect,
 * which records every text message and the close code in one queue, and started, which installs a
 * valve turning the "user" header into the request's principal before starting Tomcat.
 */
package com.adventnet.passtrix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.notification.pmpnotifier.YaliPushNotifier;
import com.zoho.yali.pushnotification.PushNotificationEndpoint;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ValveBase;
import org.apache.tomcat.websocket.server.WsSci;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The browser's connection for push notices (ws://&lt;server&gt;/pushnotification/&lt;endpoint&gt;). The
 * request carries its user as the program's sign-in leaves it (the request's user), here from the
 * header "user": the sign-in itself stops at the licence.
 */
class PushNotificationsTest {

	/** Connects to the endpoint as the user (none: not signed in); what it is sent, and how it closed, go to the queue. */
	private static Session connect(int port, String user, BlockingQueue<Object> received) throws Exception {
		ClientEndpointConfig config = ClientEndpointConfig.Builder.create().configurator(new ClientEndpointConfig.Configurator() {
			@Override
			public void beforeRequest(Map<String, List<String>> headers) {
				// With no user no header is sent, so the valve leaves the principal unset and the
				// server sees an anonymous request.
				if (user != null) {
					headers.put("user", Collections.singletonList(user));
				}
			}
		}).build();
		return ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
			@Override
			public void onOpen(Session session, EndpointConfig endpointConfig) {
				// Text messages go into the same queue as close codes, so a poll returns whichever
				// arrives first.
				session.addMessageHandler(String.class, (MessageHandler.Whole<String>) received::add);
			}

			@Override
			public void onClose(Session session, CloseReason closeReason) {
				// The close code, not the reason text, is queued so it can be compared with
				// CloseReason.CloseCodes constants.
				received.add(closeReason.getCloseCode());
			}
		}, config, URI.create("ws://127.0.0.1:" + port + "/pushnotification/" + YaliPushNotifier.NOTIFICATION_END_POINT));
	}

	/** Tomcat on a free loopback port, as given, with the request's user taken from the header "user"; started. */
	private static Tomcat started(Tomcat tomcat, Context ctx) throws Exception {
		// The valve is added to the context's pipeline before start, so it runs ahead of the
		// context's filters and servlets and the websocket upgrade already sees the principal.
		ctx.getPipeline().addValve(new ValveBase() {
			@Override
			public void invoke(Request request, Response response) throws IOException, ServletException {
				String user = request.getHeader("user");
				if (user != null) {
					request.setUserPrincipal(() -> user);
				}
				// Handing the request to the next valve is what lets it reach the context at all.
				getNext().invoke(request, response);
			}
		});
		tomcat.start();
		return tomcat;
	}

	/** On the web host as the start makes it, the connection is a request of the program: it meets the licence at the program's first filter. */
	@Test
	void connectionThroughTheProgramsHostMeetsTheLicence() throws Exception {
		TestSchema.apply();
		// http.port is set to 0 only while webHost builds the host, so its connector binds a free
		// port. The previous value, or its absence, is restored straight after.
		String port = System.getProperty("http.port");
		System.setProperty("http.port", "0");
		Tomcat host = SecurityServer.webHost(Files.createTempDirectory("security-home").toFile());
		if (port != null) {
			System.setProperty("http.port", port);
		} else {
			System.clearProperty("http.port");
		}
		BlockingQueue<Throwable> thrown = new LinkedBlockingQueue<>();
		// Collects every throwable logged through the root logger, because the licence refusal
		// shows only in the log, while the client just sees a 500.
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
		Logger.getLogger("").addHandler(handler);
		// findChild("") is the root context that webHost created, and the header valve is placed
		// on it.
		started(host, (Context) host.getHost().findChild(""));
		try {
			// A handshake answered with 500 makes connectToServer throw DeploymentException, whose
			// message carries the status as "[500]".
			DeploymentException refused = assertThrows(DeploymentException.class, () -> connect(host.getConnector().getLocalPort(), "admin", new LinkedBlockingQueue<>()));
			assertTrue(refused.getMessage().contains("[500]"), refused::getMessage);
			assertTrue(thrown.stream().anyMatch(LicenceRefusal::refused), () -> "not stopped at the licence check: " + thrown);
		} finally {
			// The handler comes off the root logger in finally, so it never collects records for
			// later tests.
			Logger.getLogger("").removeHandler(handler);
			host.stop();
			host.destroy();
		}
	}

	/**
	 * The push library's endpoint as the framework serves it: a notice the program's notifier pushes
	 * to a user (as the message board and the push notification utility do; the latter's own
	 * initialiser meets the licence) reaches that user's connection; a connection of no signed-in
	 * user is closed.
	 */
	@Test
	void noticeReachesTheSignedInUsersConnectionAndNoOtherIsKept() throws Exception {
		TestSchema.apply();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("security-home").toString());
		tomcat.setPort(0);
		// Calling getConnector creates the default connector on the port set above (0, any free
		// port), so the embedded Tomcat actually listens.
		tomcat.getConnector();
		Context ctx = tomcat.addContext("", null);
		// WsSci is handed PushNotificationEndpoint as the class found for it, so the endpoint is
		// deployed when the context starts.
		ctx.addServletContainerInitializer(new WsSci(), Collections.<Class<?>>singleton(PushNotificationEndpoint.class));
		// the upgrade filter runs in front of a servlet
		Tomcat.addServlet(ctx, "default", new DefaultServlet());
		ctx.addServletMappingDecoded("/", "default");
		started(tomcat, ctx);
		try {
			BlockingQueue<Object> admin = new LinkedBlockingQueue<>();
			BlockingQueue<Object> anonymous = new LinkedBlockingQueue<>();
			Session session = connect(tomcat.getConnector().getLocalPort(), "admin", admin);
			connect(tomcat.getConnector().getLocalPort(), null, anonymous);
			// The anonymous connection must close within 10 s with VIOLATED_POLICY, and nothing
			// else may reach its queue first.
			assertEquals(CloseReason.CloseCodes.VIOLATED_POLICY, anonymous.poll(10, TimeUnit.SECONDS));
			Object notice = null;
			// notifyUser is repeated up to 50 times, 100 ms apart (about 5 s in all), because the
			// admin's session may not be registered yet when the first notice goes out. The first
			// notice received ends the loop.
			for (int i = 0; i < 50 && notice == null; i++) {
				YaliPushNotifier.notifyUser(PersistenceHandler.getUserId("admin"), new JSONObject().put("MESSAGE_BOARD", 1));
				notice = admin.poll(100, TimeUnit.MILLISECONDS);
			}
			// The notice arrives as the JSON object's compact string form.
			assertEquals("{\"MESSAGE_BOARD\":1}", notice);
			session.close();
		} finally {
			tomcat.stop();
			tomcat.destroy();
		}
	}
}
