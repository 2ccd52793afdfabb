/*
 * Uses the RabbitMQ management HTTP API with basic authentication to change a user's password,
 * test that user's login, or test reachability. A change first reads the user record so its tags
 * can be sent back with the new password in the PUT body. userUrl and timeout are helpers shared
 * by the methods. Every method reads its values from its own argument, and every failure ends in
 * result fields rather than an exception.
 */
package com.adventnet.passtrix.actions;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * RabbitMQ users through the broker's management API (rabbitMQUrl): a user signs in with its
 * password to set a new one on its own user record, keeping its tags.
 */
public class RabbitMQPasswordActions {

	private static Logger log = Logger.getLogger(RabbitMQPasswordActions.class.getName());

	private final JSONObject data;

	public RabbitMQPasswordActions(JSONObject data) {
		this.data = data;
	}

	private int timeout(JSONObject json) {
		// connectionTimeout comes from the data, and 10000 is used when it is absent.
		return json.optInt("connectionTimeout", 10000);
	}

	private static String userUrl(JSONObject json) {
		// Trailing slashes are stripped before the path is added, so a base ending in "//" loses
		// both. The user name is URL-encoded; for example, "ops team" becomes ops+team.
		return json.getString("rabbitMQUrl").replaceAll("/+$", "") + "/api/users/" + URLEncoder.encode(json.getString("userName"), StandardCharsets.UTF_8);
	}

	/** isResetDone with responseCode, errorMessage when refused. */
	public JSONObject changeRemotePassword(JSONObject resetData) {
		JSONObject result = new JSONObject();
		result.put("isResetDone", false);
		try {
			Map<String, String> headers = new HashMap<String, String>();
			// The user authenticates as itself with its current password, and the same headers are
			// reused for the PUT.
			headers.put("Authorization", ActionSupport.basic(resetData.getString("userName"), resetData.getString("password")));
			headers.put("Content-Type", "application/json");
			ActionSupport.Answer user = ActionSupport.http("GET", userUrl(resetData), headers, null, timeout(resetData));
			if (!user.ok()) {
				result.put("responseCode", user.status);
				result.put("errorMessage", "RabbitMQ answered " + user.status + " " + user.body);
				return result;
			}
			Object tags = user.json().opt("tags");
			// tags may come back as an array or a string. An array such as [administrator,
			// monitoring] is joined to "administrator,monitoring", a string is kept as it is, and
			// missing tags become empty.
			JSONObject body = new JSONObject().put("password", resetData.getString("newPassword")).put("tags", tags instanceof org.json.JSONArray ? String.join(",", ((org.json.JSONArray) tags).toList().toArray(new String[0])) : tags != null ? tags.toString() : "");
			ActionSupport.Answer answer = ActionSupport.http("PUT", userUrl(resetData), headers, body.toString(), timeout(resetData));
			result.put("responseCode", answer.status);
			result.put("isResetDone", answer.ok());
			if (!answer.ok()) {
				result.put("errorMessage", "RabbitMQ answered " + answer.status + " " + answer.body);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}

	/** isSync: whether the management API answers at all. */
	public JSONObject isDeviceAvailable(JSONObject verifyData) {
		JSONObject result = new JSONObject();
		try {
			ActionSupport.Answer answer = ActionSupport.http("GET", verifyData.getString("rabbitMQUrl").replaceAll("/+$", "") + "/api/overview", null, null, timeout(verifyData));
			// The request carries no credentials, so any status below 500 counts, including 401,
			// because only reachability is tested.
			result.put("isSync", answer.status > 0 && answer.status < 500);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("isSync", false);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}

	/** isSync: whether userName signs in to the management API with password. */
	public JSONObject verifyRemotePassword(JSONObject verifyData) {
		JSONObject result = new JSONObject();
		try {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", ActionSupport.basic(verifyData.getString("userName"), verifyData.optString("password", "")));
			// /api/whoami succeeds only for accepted credentials, so it serves as the password
			// check.
			ActionSupport.Answer answer = ActionSupport.http("GET", verifyData.getString("rabbitMQUrl").replaceAll("/+$", "") + "/api/whoami", headers, null, timeout(verifyData));
			result.put("isSync", answer.ok());
			if (!answer.ok()) {
				result.put("errorMessage", "RabbitMQ answered " + answer.status);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("isSync", false);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}
}
