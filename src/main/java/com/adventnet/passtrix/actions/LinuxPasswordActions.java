/*
 * Drives an interactive shell session to change, verify or list accounts, and returns status words
 * or JSON flags rather than throwing. Each public method opens its own CLISession through
 * ActionSupport.openSession and exchanges lines with ActionSupport.send, which waits for a prompt
 * such as word: or for none. The session is always closed in finally. Outcomes are read from the
 * text the host prints, matched against keyword lists in passwdResult and isRefused, so different
 * host wording changes the result.
 */
package com.adventnet.passtrix.actions;

import com.adventnet.cli.CLISession;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Password reset, verification and account discovery of Linux and other command-line hosts over
 * SSH or Telnet, from the details the reset code builds (cliSession and the account fields).
 */
public class LinuxPasswordActions {

	private static Logger log = Logger.getLogger(LinuxPasswordActions.class.getName());

	/**
	 * This matches both Password: and password: prompts, including the 'password:' prompt that the
	 * sudo command below sets.
	 */
	private static final String PASSWORD_PROMPT = "word:";

	/**
	 * Changes accUserName's password to newPassword: through `passwd` as the account itself when
	 * it is the login account, otherwise after `su -` to the superuser (or with sudo when no
	 * superuser is set). Returns SUCCESS, or LOGINFAILURE (no login), SUFAILURE (su refused),
	 * WEAKPOLICYFAILURE (password refused by the host's rules) or CHFAILURE.
	 */
	public static String resetRemotePassword(JSONObject data) {
		if (data == null || !data.has("cliSession")) {
			return "LOGINFAILURE";
		}
		JSONObject session = data.getJSONObject("cliSession");
		// Values inside cliSession win; nLoginName and nPassword fill in only when the session
		// lacks them.
		String loginName = session.optString("userName", data.optString("nLoginName", null));
		String loginPassword = session.optString("password", data.optString("nPassword", null));
		String account = data.optString("accUserName", null);
		String newPassword = data.optString("newPassword", null);
		CLISession cliSession = null;
		try {
			try {
				// A login failure is reported on its own. Every later exception falls to CHFAILURE
				// in the outer catch.
				cliSession = ActionSupport.openSession(session, loginName, loginPassword);
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
				return "LOGINFAILURE";
			}
			String answer;
			// On the own-account path, passwd asks for the current password and then the new one
			// twice. oldPassword falls back to the login password. The three replies are joined so
			// that passwdResult sees every message.
			if (data.optBoolean("isRemoteLoginAccount", false) || (account != null && account.equals(loginName))) {
				ActionSupport.send(cliSession, "passwd", PASSWORD_PROMPT);
				answer = ActionSupport.send(cliSession, data.optString("oldPassword", loginPassword), PASSWORD_PROMPT);
				answer += ActionSupport.send(cliSession, newPassword, PASSWORD_PROMPT);
				answer += ActionSupport.send(cliSession, newPassword, null);
			} else {
				String superUser = data.optString("userName", null);
				String superPassword = data.optString("suPassword", null);
				// pwdadm replaces passwd when isExecutePwdadm is set, and in both cases the
				// account name is appended.
				String command = (data.optBoolean("isExecutePwdadm", false) ? "pwdadm " : "passwd ") + account;
				// su is used only when a distinct superuser and its password are both given.
				// Otherwise a non-root login runs the command through sudo, and root runs it
				// directly.
				if (superUser != null && superPassword != null && !superUser.equals(loginName)) {
					ActionSupport.send(cliSession, "su - " + superUser, PASSWORD_PROMPT);
					String su = ActionSupport.send(cliSession, superPassword, null);
					// isRefused looks for words such as incorrect or failure in su's reply. For
					// example, "su: Authentication failure" returns SUFAILURE before passwd is
					// ever run.
					if (isRefused(su)) {
						return "SUFAILURE";
					}
				} else if (!"root".equals(loginName)) {
					// -S makes sudo read its password from input and -p sets its prompt to
					// 'password:'. The login password then takes the place of the command, so the
					// shared send below answers sudo instead of starting a command.
					command = "sudo -S -p 'password:' " + command;
					ActionSupport.send(cliSession, command, PASSWORD_PROMPT);
					command = loginPassword;
				}
				// At this point command is either the passwd command (su or root path) or the sudo
				// password. In both cases the host next asks for the new password twice.
				ActionSupport.send(cliSession, command, PASSWORD_PROMPT);
				answer = ActionSupport.send(cliSession, newPassword, PASSWORD_PROMPT);
				answer += ActionSupport.send(cliSession, newPassword, null);
			}
			return passwdResult(answer);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return "CHFAILURE";
		} finally {
			ActionSupport.close(cliSession);
		}
	}

	/** Reads the outcome of `passwd` from what the host answered. */
	static String passwdResult(String answer) {
		// A null reply reads as empty and so ends as CHFAILURE.
		String text = answer == null ? "" : answer.toLowerCase(Locale.ROOT);
		// Policy words are checked first, so a reply holding both "BAD PASSWORD" and "updated
		// successfully" gives WEAKPOLICYFAILURE.
		if (text.contains("bad password") || text.contains("too short") || text.contains("too simple") || text.contains("dictionary")) {
			return "WEAKPOLICYFAILURE";
		}
		if (text.contains("too long")) {
			return "LONGPOLICYFAILURE";
		}
		// "unchanged" is excluded because it also contains "changed". For example, "password
		// unchanged" gives CHFAILURE.
		if ((text.contains("success") || text.contains("updated") || text.contains("changed")) && !text.contains("unchanged")) {
			return "SUCCESS";
		}
		return "CHFAILURE";
	}

	private static boolean isRefused(String answer) {
		String text = answer == null ? "" : answer.toLowerCase(Locale.ROOT);
		// Any of these words anywhere in the reply counts as refused, with case ignored. An empty
		// or null reply counts as accepted.
		return text.contains("incorrect") || text.contains("failure") || text.contains("denied") || text.contains("sorry");
	}

	/**
	 * Whether the account's password is the stored one: the session signs in with it, or for a
	 * key-based login (linuxpkiVerify) `su` to the account takes it. Returns syncStatus.
	 */
	public static JSONObject verifyPasswordUsingCli(JSONObject data) {
		JSONObject result = new JSONObject();
		boolean sync = false;
		CLISession cliSession = null;
		try {
			JSONObject session = data.getJSONObject("cliSession");
			// With a key-based session the login proves nothing about the account's password. So
			// su - userName is tried with the stored password, and su's reply decides.
			if (data.optBoolean("linuxpkiVerify", false)) {
				cliSession = ActionSupport.openSession(session, session.optString("userName", null), session.optString("password", null));
				ActionSupport.send(cliSession, "su - " + data.optString("userName"), PASSWORD_PROMPT);
				sync = !isRefused(ActionSupport.send(cliSession, data.optString("password", ""), null));
			} else {
				// Otherwise a successful login is itself the proof, and any exception, including a
				// refused login, leaves sync false.
				cliSession = ActionSupport.openSession(session, session.optString("userName", data.optString("userName", null)), session.optString("password", null));
				sync = true;
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		} finally {
			ActionSupport.close(cliSession);
		}
		// syncStatus is always set, and it is false on any failure, since exceptions are only
		// logged.
		result.put("syncStatus", sync);
		return result;
	}

	/**
	 * Runs the account listing command (command3, or command1 with its password command2 for
	 * su and sudo) and returns STATUS SUCCESS with the output in SUCCESSMESSAGE, or STATUS
	 * FAILURE with LOGINFAILURE, SUFAILURE or SUDOFAILURE in FAILEDSTATUS.
	 */
	public static JSONObject discoverAccountsUsingCli(JSONObject data) {
		JSONObject result = new JSONObject();
		CLISession cliSession = null;
		try {
			JSONObject session = data.getJSONObject("cliSession");
			try {
				cliSession = ActionSupport.openSession(session, session.optString("userName", data.optString("nLoginName", null)), session.optString("password", null));
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
				return failure(result, "LOGINFAILURE");
			}
			String output = "";
			// syncMode 600 or 800 marks the elevation as sudo. This only chooses which failure
			// code is used when command2 is refused.
			boolean sudo = "600".equals(data.optString("syncMode")) || "800".equals(data.optString("syncMode"));
			// command1 is the elevation command that prompts for a password, and command2 answers
			// that prompt. Without command1 the listing runs as the login account.
			if (data.has("command1")) {
				ActionSupport.send(cliSession, data.getString("command1"), PASSWORD_PROMPT);
				output = ActionSupport.send(cliSession, data.optString("command2", ""), null);
				if (isRefused(output)) {
					return failure(result, sudo ? "SUDOFAILURE" : "SUFAILURE");
				}
			}
			if (data.has("command3")) {
				// Only the last reply is returned. Without command3, the reply to command2 becomes
				// SUCCESSMESSAGE.
				output = ActionSupport.send(cliSession, data.getString("command3"), null);
			}
			result.put("STATUS", "SUCCESS");
			result.put("SUCCESSMESSAGE", output);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			// An error after login reports FAILEDSTATUS FAILURE, which is distinct from the login
			// and elevation codes.
			return failure(result, "FAILURE");
		} finally {
			ActionSupport.close(cliSession);
		}
		return result;
	}

	private static JSONObject failure(JSONObject result, String code) {
		result.put("STATUS", "FAILURE");
		result.put("FAILEDSTATUS", code);
		return result;
	}

	/** Whether the host accepts a connection on the port. */
	public static boolean isDeviceAvailable(String dnsName, int port) {
		return ActionSupport.canConnect(dnsName, port, 10000);
	}

	/** An ALOM console account is in sync when its session signs in. */
	public static JSONObject verifyPasswordForAlom(JSONObject data) {
		JSONObject result = new JSONObject();
		result.put("syncStatus", ActionSupport.signsIn(data, "cliSession"));
		return result;
	}

	/**
	 * A device account is in sync when its session signs in; the answer to the data's command
	 * (such as "show version") is returned in result.
	 */
	public static JSONObject verifyPasswordForNonLinux(JSONObject data) {
		JSONObject result = new JSONObject();
		CLISession cliSession = null;
		boolean sync = false;
		String answer = "";
		try {
			JSONObject session = data.getJSONObject("cliSession");
			cliSession = ActionSupport.openSession(session, session.optString("userName", null), session.optString("password", null));
			// sync is set as soon as the login succeeds. A failing command therefore still reports
			// in sync, with the exception message in result.
			sync = true;
			if (data.has("command")) {
				answer = ActionSupport.send(cliSession, data.getString("command"), null);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			// getMessage can be null, and the fallback keeps result a string.
			answer = e.getMessage() != null ? e.getMessage() : "";
		} finally {
			ActionSupport.close(cliSession);
		}
		result.put("syncStatus", sync);
		result.put("result", answer);
		return result;
	}
}
