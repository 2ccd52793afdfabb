/*
 * Talks to the Rackspace identity API in JSON, either to reset a user through an administrator
 * token or to test a user's own credentials. token posts passwordCredentials to a given URL and
 * serves both paths. A reset chains three requests: a token from targetURL, a lookup at userIdUrl
 * for the user's id, and a POST of the caller's prepared input to dnsName/users/<id>. Failures
 * come back as flags and errorMessage rather than exceptions.
 */
package com.adventnet.passtrix.actions;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rackspace cloud users through the identity API (dnsName): the login account gets a token at
 * targetURL, finds the user at userIdUrl and updates it with the prepared input; a user is in
 * sync when it gets a token with its own password.
 */
public class RackspacePasswordActions {

	private static Logger log = Logger.getLogger(RackspacePasswordActions.class.getName());

	private final JSONObject data;

	public RackspacePasswordActions(JSONObject data) {
		this.data = data;
	}

	private static ActionSupport.Answer token(String url, String user, String password) throws Exception {
		JSONObject credentials = new JSONObject().put("username", user).put("password", password);
		// The body has the shape {"auth":{"passwordCredentials":{"username":…,"password":…}}}.
		JSONObject body = new JSONObject().put("auth", new JSONObject().put("passwordCredentials", credentials));
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		return ActionSupport.http("POST", url, headers, body.toString(), 10000);
	}

	/** isResetDone; isNotConnected when the login account gets no token; errorMessage when refused. */
	public JSONObject changeRemotePassword(JSONObject resetData) {
		JSONObject result = new JSONObject();
		result.put("isResetDone", false);
		try {
			ActionSupport.Answer token = token(resetData.getString("targetURL"), resetData.getString("loginUser"), resetData.getString("loginPass"));
			if (!token.ok()) {
				// isNotConnected separates a refused or failed administrator login from a failed
				// lookup or update.
				result.put("isNotConnected", true);
				result.put("errorMessage", token.body);
				return result;
			}
			Map<String, String> headers = new HashMap<String, String>();
			// The token id is read from access.token.id in the reply. A reply without it throws,
			// and the catch reports it as errorMessage.
			headers.put("X-Auth-Token", token.json().getJSONObject("access").getJSONObject("token").getString("id"));
			headers.put("Content-Type", "application/json");
			headers.put("Accept", "application/json");
			ActionSupport.Answer user = ActionSupport.http("GET", resetData.getString("userIdUrl"), headers, null, 10000);
			// userIdUrl may answer with a single user object or with a users array. With an array
			// the first entry is taken, so a lookup matching several users updates the first one.
			JSONObject found = user.json().optJSONObject("user");
			if (found == null) {
				JSONArray users = user.json().optJSONArray("users");
				found = users != null && users.length() > 0 ? users.getJSONObject(0) : null;
			}
			if (!user.ok() || found == null) {
				result.put("errorMessage", "User " + resetData.getString("userName") + " not found");
				return result;
			}
			// input is sent unchanged, so it must already be the complete JSON update body,
			// including the new password.
			ActionSupport.Answer answer = ActionSupport.http("POST", resetData.getString("dnsName").replaceAll("/+$", "") + "/users/" + found.getString("id"), headers, resetData.getString("input"), 10000);
			result.put("isResetDone", answer.ok());
			if (!answer.ok()) {
				result.put("errorMessage", answer.body);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}

	/** Whether the identity API gives the configured account a token. */
	public boolean isDeviceAvailable(JSONObject verifyData) {
		// This takes isSync from a login check of targetUrl, userName and userPass, so an
		// unreachable API and wrong credentials both read as unavailable.
		return verifyRemotePassword(verifyData).getBoolean("isSync");
	}

	/** isSync: whether userName gets a token with userPass. */
	public JSONObject verifyRemotePassword(JSONObject verifyData) {
		JSONObject result = new JSONObject();
		try {
			// This method reads targetUrl with a lower-case l, unlike the targetURL key that the
			// reset reads.
			ActionSupport.Answer token = token(verifyData.getString("targetUrl"), verifyData.getString("userName"), verifyData.optString("userPass", ""));
			result.put("isSync", token.ok());
			if (!token.ok()) {
				result.put("errorMessage", token.body);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("isSync", false);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}
}
