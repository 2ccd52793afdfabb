/*
 * Reset opens the exec session and returns LOGINFAILURE only if that step fails. It then sends
 * each command in order and judges the last answer through LinuxPasswordActions.passwdResult.
 * Verify reports whether a session signs in. Every path closes the session it opened.
 */
package com.adventnet.passtrix.actions;

import com.adventnet.cli.CLISession;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resets and verifies passwords of hosts with a custom command set: execCliSession signs in to
 * run the set's commands (sshCommandSet.commandSet, each answered up to its prompt), and
 * connCliSession signs in as the account to verify it.
 */
public class CustomCliPasswordActions {

	private static Logger log = Logger.getLogger(CustomCliPasswordActions.class.getName());

	/** SUCCESS when every command ran, LOGINFAILURE when the session did not open, CHFAILURE otherwise. */
	public static String resetRemotePassword(JSONObject data) {
		CLISession cliSession = null;
		try {
			JSONObject session = data.getJSONObject("execCliSession");
			try {
				cliSession = ActionSupport.openSession(session, session.optString("userName", null), session.optString("password", null));
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
				return "LOGINFAILURE";
			}
			// A missing sshCommandSet or an empty commandSet gives CHFAILURE after a successful
			// login; the finally block still closes the session.
			JSONArray commands = data.optJSONObject("sshCommandSet") != null ? data.getJSONObject("sshCommandSet").optJSONArray("commandSet") : null;
			if (commands == null || commands.length() == 0) {
				return "CHFAILURE";
			}
			String answer = "";
			for (int i = 0; i < commands.length(); i++) {
				JSONObject command = commands.getJSONObject(i);
				String prompt = command.optString("prompt", "");
				// Each answer overwrites the previous one, so only the last command's answer
				// decides the outcome. An empty prompt leaves the session's prompt list to end the
				// read.
				answer = ActionSupport.send(cliSession, command.getString("command"), prompt.isEmpty() ? null : prompt);
			}
			String outcome = LinuxPasswordActions.passwdResult(answer);
			// Only the WEAKPOLICYFAILURE and LONGPOLICYFAILURE outcomes of passwdResult become
			// CHFAILURE; every other string gives SUCCESS.
			return "WEAKPOLICYFAILURE".equals(outcome) || "LONGPOLICYFAILURE".equals(outcome) ? "CHFAILURE" : "SUCCESS";
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return "CHFAILURE";
		} finally {
			ActionSupport.close(cliSession);
		}
	}

	/** isSync: whether the account's own session (connCliSession) signs in. */
	public static JSONObject verifyPasswordUsingCli(JSONObject data) {
		JSONObject result = new JSONObject();
		// connCliSession is used when present, and execCliSession otherwise.
		result.put("isSync", ActionSupport.signsIn(data, data.has("connCliSession") ? "connCliSession" : "execCliSession"));
		return result;
	}
}
