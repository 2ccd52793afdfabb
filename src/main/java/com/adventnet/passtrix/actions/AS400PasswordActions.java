/*
 * Connects to an IBM i host and answers in a JSON object. Whether newPassword is present decides
 * between a password change and a sign-on check. The connection's services are always disconnected
 * before the method returns.
 */
package com.adventnet.passtrix.actions;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * IBM i accounts: with newPassword the account's password is changed from oldPassword
 * (isResetDone); without it the old password's sign-on is checked (isAccountSync).
 */
public class AS400PasswordActions {

	private static Logger log = Logger.getLogger(AS400PasswordActions.class.getName());

	public static JSONObject verifyPasswordForAS400(JSONObject data) throws Exception {
		JSONObject result = new JSONObject();
		String dnsName = data.getString("dnsName");
		String account = data.getString("accountName");
		String oldPassword = data.optString("oldPassword", "");
		// isSecureConnect defaults to "true", and only that exact string selects SecureAS400; any
		// other value uses a plain AS400 connection.
		AS400 system = "true".equals(data.optString("isSecureConnect", "true")) ? new SecureAS400(dnsName) : new AS400(dnsName);
		try {
			system.setGuiAvailable(false);
			if (data.has("newPassword")) {
				system.setUserId(account);
				// An absent oldPassword is sent as an empty character array.
				system.changePassword(oldPassword.toCharArray(), data.getString("newPassword").toCharArray());
				result.put("isResetDone", true);
			} else {
				result.put("isAccountSync", system.validateSignon(account, oldPassword.toCharArray()));
			}
		} catch (Exception e) {
			// Any failure sets both flags false, whichever operation ran, and adds the exception's
			// message, so callers read their own flag together with errorMessage.
			log.log(Level.INFO, e.getMessage(), e);
			result.put("isResetDone", false);
			result.put("isAccountSync", false);
			result.put("errorMessage", e.getMessage());
		} finally {
			system.disconnectAllServices();
		}
		return result;
	}
}
