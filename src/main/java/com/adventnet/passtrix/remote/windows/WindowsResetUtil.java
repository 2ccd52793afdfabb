/*
 * Wraps calls into the native Windows library for password changes, password checks, service
 * accounts and scheduled tasks. Each method takes its inputs from a JSONObject, turns the native
 * string or boolean answer into a JSON field or a boolean, and catches every Throwable, so a
 * failure shows up as false, an empty string or an empty map instead of an exception. Commands
 * sent through PowerShell put every value through quote.
 */
package com.adventnet.passtrix.remote.windows;

import com.adventnet.passtrix.CppCsharpConnect;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Local Windows accounts through the program's native Windows library (CppCsharpConnect, only
 * present on a Windows server): password changes, checks, and the local services and scheduled
 * tasks that run as an account. A host without the library reports every call as failed.
 */
public class WindowsResetUtil {

	private static Logger log = Logger.getLogger(WindowsResetUtil.class.getName());

	/** Quotes a value for a PowerShell command line. */
	static String quote(String value) {
		// Doubles single quotes inside a single-quoted literal, so O'Brien becomes 'O''Brien' and
		// null becomes ''.
		return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
	}

	/**
	 * Sets the local account's password on the host (dnsName) as the administrator
	 * (adminLoginName / adminPassword), or as the account itself with its old password when no
	 * administrator is set. isResetDone, errorMessage.
	 */
	public static JSONObject changeRemotePassword(JSONObject data) {
		JSONObject result = new JSONObject();
		String account = data.optString("accountName");
		// With a null default, these values are null only when the keys are absent. The
		// administrator path runs only when both are present and the login is non-empty; otherwise
		// the account changes its own password.
		String admin = data.optString("adminLoginName", null);
		String adminPassword = data.optString("adminPassword", null);
		try {
			String answer;
			if (admin != null && adminPassword != null && !admin.isEmpty()) {
				answer = CppCsharpConnect.remotePowershell(data.optString("dnsName"), admin, adminPassword, data.optString("domainName", ""),
						"net user " + quote(account) + " " + quote(data.optString("newPassword")));
			} else {
				answer = CppCsharpConnect.changePassword(account, data.optString("oldPassword"), data.optString("newPassword"), data.optString("dnsName"));
			}
			// Either a reply containing "success" in any case, an empty reply, or exactly "0"
			// counts as done. A null reply is a failure whose errorMessage reads "null".
			boolean done = answer != null && (answer.toLowerCase().contains("success") || answer.trim().isEmpty() || "0".equals(answer.trim()));
			result.put("isResetDone", done);
			result.put("errorMessage", done ? "" : String.valueOf(answer));
		} catch (Throwable e) {
			log.log(Level.INFO, "Windows password reset failed: {0}", e.getMessage());
			result.put("isResetDone", false);
			// A Throwable with no message also gives the text "null" here.
			result.put("errorMessage", String.valueOf(e.getMessage()));
		}
		return result;
	}

	/** isPasswordSync: whether the account signs in to the host with the stored password. */
	public static JSONObject verifyIsSync(JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			// accountId is read with opt, so an absent id is passed as the string "null".
			String answer = CppCsharpConnect.verifyPassword(data.optString("accountName"), data.optString("password"), data.optString("dnsName"), String.valueOf(data.opt("accountId")));
			// The check passes on "0", "true" in any case, or any reply containing "success"; a
			// null reply counts as not in sync.
			result.put("isPasswordSync", answer != null && ("0".equals(answer.trim()) || answer.toLowerCase().contains("success") || "true".equalsIgnoreCase(answer.trim())));
		} catch (Throwable e) {
			log.log(Level.INFO, "Windows password check failed: {0}", e.getMessage());
			result.put("isPasswordSync", false);
		}
		return result;
	}

	/** Sets the new password on the host's services that run as the account: resultStr. */
	public static JSONObject resetLocalServiceAccount(JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			// These inputs use the i-prefixed keys, and the host falls back to dnsName only when
			// idnsName is absent.
			result.put("resultStr", String.valueOf(CppCsharpConnect.localServiceAccountReset(data.optString("iOrgLoginName"), data.optString("ioldPassword"), data.optString("idnsName", data.optString("dnsName")),
					data.optString("iaccountName"), false, data.optString("inewPassword"), data.optString("resourceName"), String.valueOf(data.opt("accountId")))));
		} catch (Throwable e) {
			log.log(Level.INFO, "Local service account reset failed: {0}", e.getMessage());
			result.put("resultStr", "");
		}
		return result;
	}

	/**
	 * Sets the new password on the host's scheduled tasks that run as the account:
	 * taskResultMap (task name to SUCCESS or the failure).
	 */
	public static JSONObject resetLocalSchTasks(JSONObject data) {
		JSONObject result = new JSONObject();
		JSONObject tasks = new JSONObject();
		try {
			String host = data.optString("idnsName");
			String list = CppCsharpConnect.listAllSchTask(host, data.optString("userName"), false, "");
			// Each output line is read as comma-separated fields: the task name first, then the
			// account it runs as.
			for (String line : list != null ? list.split("\\r?\\n") : new String[0]) {
				String[] parts = line.split(",");
				// A task is matched when its run-as field equals the account, ignoring case, or
				// ends with a backslash followed by the account. For example, "HOST\svc" matches
				// "svc". An empty account skips every task.
				if (parts.length < 2 || data.optString("iaccountName").isEmpty() || !(parts[1].trim().equalsIgnoreCase(data.optString("iaccountName"))
						|| parts[1].trim().toLowerCase().endsWith("\\" + data.optString("iaccountName").toLowerCase()))) {
					continue;
				}
				boolean done = CppCsharpConnect.resetPwdSchTask(host, data.optString("userName"), false, parts[0].trim(), data.optString("iaccountName"), data.optString("inewPassword"));
				// If a task name appears twice, the later result overwrites the earlier one.
				tasks.put(parts[0].trim(), done ? "SUCCESS" : "FAILED");
			}
		} catch (Throwable e) {
			// When a failure happens partway through, the tasks already reset stay in the map that
			// is returned.
			log.log(Level.INFO, "Scheduled task reset failed: {0}", e.getMessage());
		}
		result.put("taskResultMap", tasks);
		return result;
	}

	/** Sets the password of one scheduled task (through PowerShell when a script is set); true when done. */
	public static boolean resetLocalScheduleTasks(String powershellScript, String dnsName, String password, String upn, String userPass, String taskName) {
		try {
			// The command runs as upn with userPass, and the task's run-as account is set to upn
			// with the new password.
			String answer = CppCsharpConnect.remotePowershell(dnsName, upn, userPass, "",
					"schtasks /change /tn " + quote(taskName) + " /ru " + quote(upn) + " /rp " + quote(password));
			// The reset counts as done only when the reply contains "SUCCESS" in any case.
			return answer != null && answer.toUpperCase().contains("SUCCESS");
		} catch (Throwable e) {
			log.log(Level.INFO, "Scheduled task reset failed: {0}", e.getMessage());
			return false;
		}
	}
}
