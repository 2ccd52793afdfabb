/*
 * Token requests go through requestToken, which posts a URL-encoded form to the tenant's token
 * endpoint and parses the JSON answer whether the call succeeded or not. The password grant built
 * in passwordGrant serves both public methods: one only checks that a token comes back, the other
 * uses the token as a bearer credential for a Graph PATCH of the user's passwordProfile. Both
 * report refusal by throwing, never by returning false.
 */
package com.adventnet.passtrix.azuread;

import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.oauthexternal.OAuthAppUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sign-in and password change against the Microsoft identity platform and Graph. The endpoints
 * can be moved with the azure.login.url and azure.graph.url settings.
 */
public class MicrosoftGraphAuthentication {

	private static final Logger LOGGER = Logger.getLogger(MicrosoftGraphAuthentication.class.getName());
	private static final String GRAPH_SCOPE = "https://graph.microsoft.com/.default";

	/**
	 * Read on each call, so the default endpoint applies whenever the setting is absent.
	 */
	private static String loginUrl() {
		return PasstrixliteUtil.getSystemProperty("azure.login.url", "https://login.microsoftonline.com");
	}

	private static String graphUrl() {
		return PasstrixliteUtil.getSystemProperty("azure.graph.url", "https://graph.microsoft.com");
	}

	/**
	 * Posts the form to the tenant's token endpoint and returns the answer, an error answer
	 * included (it holds "error" instead of "access_token").
	 */
	public static JSONObject requestToken(String tenantId, Map<String, Object> params) throws Exception {
		// The tenant id is URL-encoded into the path, so a slash or space in it stays inside that
		// one path segment.
		URL url = new URL(loginUrl() + "/" + URLEncoder.encode(tenantId, "UTF-8") + "/oauth2/v2.0/token");
		byte[] body = OAuthAppUtils.buildQueryString(params).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = ProxyServerUtil.getHTTPURLConnection(url);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setDoOutput(true);
		// The body must be written and the stream closed before the response is read in readBody.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return new JSONObject(readBody(conn));
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Codes of 400 and above are read from the error stream, which can be null; then "{}" is
		// parsed, giving an empty object with no access_token, and the callers throw "Sign-in
		// refused".
		try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return in == null ? "{}" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static JSONObject passwordGrant(String tenantId, String clientId, String clientSecret, String userName, String password) throws Exception {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("grant_type", "password");
		params.put("client_id", clientId);
		// A null or empty secret is left out of the form instead of being sent empty.
		if (clientSecret != null && !clientSecret.isEmpty()) {
			params.put("client_secret", clientSecret);
		}
		params.put("scope", GRAPH_SCOPE);
		params.put("username", userName);
		params.put("password", password);
		return requestToken(tenantId, params);
	}

	/**
	 * Whether the user signs in with the password through the app.
	 */
	public static boolean connectAccountWithUserNameAndPasswordInMicrosoftGraph(String tenantId, String clientId, String clientSecret, String userName, String password) throws Exception {
		JSONObject token = passwordGrant(tenantId, clientId, clientSecret, userName, password);
		if (!token.has("access_token")) {
			// The message is error_description when present, else error, else the fixed text.
			throw new Exception(token.optString("error_description", token.optString("error", "Sign-in refused")));
		}
		return true;
	}

	/**
	 * Signs in as the administrator (loginUser, with the domain appended when missing) and sets
	 * the account's new password through Graph.
	 *
	 * @return true when Graph accepted the change
	 */
	public static boolean changePasswordWithMicrosoftGraphWithClientSecret(String dnsName, String loginUser, String loginPassword, String accountName, String newPassword,
			String tenantId, String clientId, String clientSecret) throws Exception {
		// Only a name without "@" gets the domain: "admin" with dnsName d becomes "admin@d", while
		// a null loginUser stays null.
		String admin = loginUser != null && !loginUser.contains("@") ? loginUser + "@" + dnsName : loginUser;
		JSONObject token = passwordGrant(tenantId, clientId, clientSecret, admin, loginPassword);
		if (!token.has("access_token")) {
			throw new Exception(token.optString("error_description", token.optString("error", "Sign-in refused")));
		}
		// The target account gets the same suffix rule; accountName must not be null here.
		String user = accountName.contains("@") ? accountName : accountName + "@" + dnsName;
		JSONObject passwordProfile = new JSONObject();
		// The new password is set without forcing a change at the next sign-in.
		passwordProfile.put("forceChangePasswordNextSignIn", false);
		passwordProfile.put("password", newPassword);
		JSONObject body = new JSONObject();
		body.put("passwordProfile", passwordProfile);

		Request request = new Request.Builder().url(graphUrl() + "/v1.0/users/" + URLEncoder.encode(user, "UTF-8"))
				.header("Authorization", "Bearer " + token.getString("access_token"))
				.patch(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
		try (Response response = ProxyServerUtil.getOkHttpClient().newCall(request).execute()) {
			if (!response.isSuccessful()) {
				String error = response.body() == null ? "" : response.body().string();
				LOGGER.log(Level.INFO, "Graph refused the password change of {0}: {1}", new Object[] {user, error});
				// A JSON body's error.message becomes the exception text; a non-JSON body, or JSON
				// without an error object, is thrown as the raw text.
				JSONObject errorJson = error.startsWith("{") ? new JSONObject(error).optJSONObject("error") : null;
				throw new Exception(errorJson != null ? errorJson.optString("message") : error);
			}
		}
		return true;
	}
}
