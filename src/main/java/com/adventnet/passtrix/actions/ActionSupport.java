/*
 * Static helpers for the action classes in this package. openSession builds Telnet or SSH options
 * from a session object and opens a CLISession that the caller must close; send runs one command
 * on it; signsIn opens and closes one to test a login. canConnect probes a TCP port, while http,
 * form and basic make one HTTP call, a URL-encoded form body and a Basic authorization header.
 * Apart from its logger the class holds no state, and its private constructor keeps it from being
 * instantiated.
 */
package com.adventnet.passtrix.actions;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.BaseProtocolOptions;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * What the password actions share: a command-line session opened from the session details the
 * reset code builds (remoteHost, port, userName, password, isTelnet, prompts, defaultPrompts,
 * loginTimeOut), a TCP reachability check and plain HTTP calls.
 */
class ActionSupport {

	private static final Logger log = Logger.getLogger(ActionSupport.class.getName());

	/**
	 * Fallback used by prompts when the session gives neither prompts nor defaultPrompts.
	 */
	static final String DEFAULT_PROMPTS = "$,#,>,%";

	private ActionSupport() {
	}

	/** Opens a session signed in with the user and password given; the caller closes it. */
	static CLISession openSession(JSONObject session, String userName, String password) throws Exception {
		boolean telnet = session.optBoolean("isTelnet", false);
		BaseProtocolOptions options;
		if (telnet) {
			TelnetProtocolOptionsImpl telnetOptions = new TelnetProtocolOptionsImpl();
			// Telnet sign-in waits for these login and password prompt texts, while the SSH
			// options get none.
			telnetOptions.setLoginPrompt("login:");
			telnetOptions.setPasswdPrompt("word:");
			options = telnetOptions;
		} else {
			options = new SshProtocolOptionsImpl();
		}
		// remoteHost wins over hostAddr; when both are absent, a null host is passed on.
		options.setRemoteHost(session.optString("remoteHost", session.optString("hostAddr", null)));
		// The port defaults by protocol, 23 for Telnet and 22 for SSH; the login timeout defaults
		// to 10000.
		options.setRemotePort(session.optInt("port", telnet ? 23 : 22));
		options.setLoginName(userName);
		options.setPassword(password);
		options.setPromptList(prompts(session));
		options.setLoginTimeout(session.optInt("loginTimeOut", 10000));
		CLISession cliSession = new CLISession(options);
		cliSession.open();
		return cliSession;
	}

	/** The session's prompts, with the usual shell prompts when it names none. */
	static String[] prompts(JSONObject session) {
		List<String> prompts = new ArrayList<String>();
		String given = session.optString("prompts", "");
		// An empty or literal "null" prompts value falls back to defaultPrompts and then to
		// DEFAULT_PROMPTS. For example, " $ , word:,#" yields "$" and "#", because blank entries
		// and "word:" are dropped after trimming.
		for (String prompt : (given.isEmpty() || "null".equals(given) ? session.optString("defaultPrompts", DEFAULT_PROMPTS) : given).split(",")) {
			if (!prompt.trim().isEmpty() && !"word:".equals(prompt.trim())) {
				prompts.add(prompt.trim());
			}
		}
		return prompts.toArray(new String[0]);
	}

	/** Sends the command and returns the answer up to the prompt (the session's prompts when null). */
	static String send(CLISession session, String command, String prompt) throws Exception {
		// The newline submits the command as one typed line. A null prompt leaves the session's
		// prompt list to end the read.
		CLIMessage message = new CLIMessage(command + "\n");
		if (prompt != null) {
			message.setCLIPrompt(prompt);
		}
		return session.syncSend(message).getData();
	}

	/** Whether the user of the data's session (under sessionKey) signs in with its password; the session is closed again. */
	static boolean signsIn(JSONObject data, String sessionKey) {
		CLISession cliSession = null;
		try {
			JSONObject session = data.getJSONObject(sessionKey);
			// A session that opens at all counts as a sign-in. Any exception, including a missing
			// session key, gives false.
			cliSession = openSession(session, session.optString("userName", null), session.optString("password", null));
			return true;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		} finally {
			// Runs after return true as well, so the opened session is always closed; close skips
			// the null left when opening failed.
			close(cliSession);
		}
	}

	static void close(CLISession session) {
		if (session != null) {
			session.close();
		}
	}

	/** Whether a TCP connection to the port opens within the timeout. */
	static boolean canConnect(String host, int port, int timeoutMillis) {
		// try-with-resources closes the socket on both outcomes. Any failure, such as an
		// unresolvable host, refusal or timeout, is logged at FINE and gives false.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), timeoutMillis);
			return true;
		} catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
			return false;
		}
	}

	/** The answer of one HTTP call: its status code and body. */
	static final class Answer {
		final int status;
		final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}

		boolean ok() {
			return status >= 200 && status < 300;
		}

		/**
		 * A body that is not a JSON object, including an empty body, yields an empty JSONObject
		 * instead of an exception.
		 */
		JSONObject json() {
			try {
				return new JSONObject(body);
			} catch (Exception e) {
				return new JSONObject();
			}
		}
	}

	static Answer http(String method, String url, Map<String, String> headers, String body, int timeoutMillis) throws Exception {
		// A zero or negative timeout means 10000 ms, used for both the connect timeout and the
		// whole-request timeout.
		HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeoutMillis > 0 ? timeoutMillis : 10000)).build();
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofMillis(timeoutMillis > 0 ? timeoutMillis : 10000));
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.header(header.getKey(), header.getValue());
			}
		}
		// A null body sends no body. Every status code comes back without an exception, so callers
		// check ok() themselves.
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		return new Answer(response.statusCode(), response.body());
	}

	/** A form body of the name-value pairs given in turn. */
	static String form(String... pairs) {
		StringBuilder form = new StringBuilder();
		// Pairs are read two at a time, a trailing unpaired name is dropped, and a null value is
		// encoded as empty. For example, form("a b", "x&y") gives "a+b=x%26y".
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], StandardCharsets.UTF_8));
		}
		return form.toString();
	}

	static String basic(String user, String password) {
		// A null user or password is encoded as empty; for example, basic("u", "p") gives "Basic
		// dTpw".
		return "Basic " + java.util.Base64.getEncoder().encodeToString(((user == null ? "" : user) + ":" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
	}
}
