/*
 * Signs a Salesforce user in with the OAuth password grant. For a reset, it then uses the returned
 * token to post a new password to that user's own User record through the REST API. loginUrl and
 * signIn are shared by the reset, availability and sync checks, and each method reads from its own
 * argument. Results come back as JSON flags with messages or as a boolean, and exceptions are
 * logged rather than thrown.
 */
package com.adventnet.passtrix.actions;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Salesforce users through the platform's web API: the user signs in (OAuth password grant of
 * the connected app clientId / clientSecret at connectionUrl, or dnsName) with its password and
 * sets its new one on its own user record.
 */
public class SalesForcePasswordActions {

	private static Logger log = Logger.getLogger(SalesForcePasswordActions.class.getName());

	/**
	 * This is the REST API version placed in the password path below.
	 */
	private static final String API_VERSION = "v58.0";

	private final JSONObject data;

	public SalesForcePasswordActions(JSONObject data) {
		this.data = data;
	}

	private static String loginUrl(JSONObject json) {
		String url = json.optString("connectionUrl", "");
		// An empty connectionUrl, or the literal string "null", falls back to dnsName.
		if (url.isEmpty() || "null".equals(url)) {
			url = json.getString("dnsName");
		}
		if (!url.startsWith("http")) {
			url = "https://" + url;
		}
		return url.replaceAll("/+$", "") + "/services/oauth2/token";
	}

	private static ActionSupport.Answer signIn(JSONObject json) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return ActionSupport.http("POST", loginUrl(json), headers, ActionSupport.form("grant_type", "password", "client_id", json.getString("clientId"), "client_secret", json.getString("clientSecret"),
				"username", json.getString("userName"), "password", json.optString("userPass", "")), 10000);
	}

	/** isResetDone, errorMessage ("" when done). */
	public JSONObject resetRemotePassword(JSONObject resetData) {
		JSONObject result = new JSONObject();
		result.put("isResetDone", false);
		result.put("errorMessage", "");
		try {
			ActionSupport.Answer login = signIn(resetData);
			if (!login.ok()) {
				result.put("errorMessage", login.json().optString("error_description", login.body));
				return result;
			}
			JSONObject session = login.json();
			String identity = session.getString("id");
			// The id in the token reply is an identity URL that ends in the user's id, so the part
			// after the last slash is taken as userId.
			String userId = identity.substring(identity.lastIndexOf('/') + 1);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + session.getString("access_token"));
			headers.put("Content-Type", "application/json");
			// The REST call uses instance_url from the token reply as its base, not the login
			// host.
			ActionSupport.Answer answer = ActionSupport.http("POST", session.getString("instance_url") + "/services/data/" + API_VERSION + "/sobjects/User/" + userId + "/password", headers,
					new JSONObject().put("NewPassword", resetData.getString("newPassword")).toString(), 10000);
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

	/** Whether the sign-in service answers (any reply that is not a server failure). */
	public boolean isDeviceAvailable(JSONObject verifyData) {
		try {
			ActionSupport.Answer login = signIn(verifyData);
			// Even a refused login shows that the service answers, so any status below 500 counts
			// as available.
			return login.status > 0 && login.status < 500;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	/** isSync: whether the user signs in with userPass; connection_errorMsg when not. */
	public JSONObject verifyRemotePassword(JSONObject verifyData) {
		JSONObject result = new JSONObject();
		try {
			ActionSupport.Answer login = signIn(verifyData);
			result.put("isSync", login.ok());
			if (!login.ok()) {
				// The reply's error_description is preferred, and the raw body is used when it has
				// none.
				result.put("connection_errorMsg", login.json().optString("error_description", login.body));
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("isSync", false);
			result.put("connection_errorMsg", e.getMessage());
		}
		return result;
	}
}
