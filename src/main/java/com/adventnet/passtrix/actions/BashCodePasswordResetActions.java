/*
 * Both public entries share run, which differs only in the flag it presets and reports. Each call
 * creates a fresh interpreter, hands it the data's fields, presets the flag to false and
 * errorMessage to empty, and then evaluates bshCode. The result carries that flag and
 * errorMessage.
 */
package com.adventnet.passtrix.actions;

import bsh.Interpreter;

import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Runs the BeanShell script stored for a resource type to reset or verify a password. The script
 * sees resetMap (the reset properties), resourceId, accountId, osType, oldPassword and
 * newPassword; it reports by returning true or false, or by setting isResetDone / isAccountSync,
 * and may set errorMessage.
 */
public class BashCodePasswordResetActions {

	private static Logger log = Logger.getLogger(BashCodePasswordResetActions.class.getName());

	public static JSONObject resetPasswordWithBashCode(JSONObject data) throws Exception {
		return run(data, "isResetDone");
	}

	public static JSONObject verifyPasswordWithBashCode(JSONObject data) throws Exception {
		return run(data, "isAccountSync");
	}

	private static JSONObject run(JSONObject data, String flag) throws Exception {
		Interpreter interpreter = new Interpreter();
		Properties resetMap = new Properties();
		JSONObject map = data.optJSONObject("resetMap");
		// Without a resetMap the script receives an empty Properties object. JSON values are
		// stored as they are, not converted to strings.
		if (map != null) {
			for (Iterator<String> keys = map.keys(); keys.hasNext();) {
				String key = keys.next();
				resetMap.put(key, map.get(key));
			}
		}
		interpreter.set("resetMap", resetMap);
		interpreter.set("resourceId", data.opt("resourceId"));
		interpreter.set("accountId", data.opt("accountId"));
		interpreter.set("osType", data.optString("osType", null));
		// When the data lacks them, oldPassword and newPassword come from the OLDPASSWORD and
		// NEWPASSWORD entries; getProperty gives null for an entry that is missing or is not a
		// string.
		interpreter.set("oldPassword", data.optString("oldPassword", resetMap.getProperty("OLDPASSWORD")));
		interpreter.set("newPassword", data.optString("newPassword", resetMap.getProperty("NEWPASSWORD")));
		interpreter.set(flag, false);
		interpreter.set("errorMessage", "");
		// Script evaluation errors are not caught here and reach the caller as exceptions.
		Object returned = interpreter.eval(data.getString("bshCode"));
		// A Boolean return value decides the outcome. Any other return, including null, defers to
		// the flag variable, so a script that returns the string "true" without setting the flag
		// reports false.
		boolean done = returned instanceof Boolean ? (Boolean) returned : Boolean.TRUE.equals(interpreter.get(flag));
		Object error = interpreter.get("errorMessage");
		log.log(Level.FINEST, "Script result for {0}: {1}", new Object[] { flag, done });
		JSONObject result = new JSONObject();
		result.put(flag, done);
		// If the script sets errorMessage to null, it comes back as an empty string.
		result.put("errorMessage", error != null ? error.toString() : "");
		return result;
	}
}
