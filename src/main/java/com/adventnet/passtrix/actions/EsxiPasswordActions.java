/*
 * Connects to an ESXi host's web services through ServiceInstance, either to update a local
 * account's password or only to prove that a login works, and returns true or false instead of
 * throwing. Each method opens its own session and passes it to logout in a finally block. No
 * connection is shared between calls, and a failed login leaves nothing to close.
 */
package com.adventnet.passtrix.actions;

import com.vmware.vim25.HostAccountSpec;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * ESXi host accounts through the host's web services API (url): the administrator (userName,
 * password) changes accountName's password to accountPassword; an account is in sync when it
 * signs in with its stored password.
 */
public class EsxiPasswordActions {

	private static Logger log = Logger.getLogger(EsxiPasswordActions.class.getName());

	public static boolean changeRemotePassword(JSONObject data) {
		ServiceInstance instance = null;
		try {
			// Constructing the instance is the administrator login. A refused login or a bad URL
			// throws here, so the method returns false before any spec is built.
			instance = new ServiceInstance(new URL(data.getString("url")), data.getString("userName"), data.getString("password"), false);
			HostAccountSpec spec = new HostAccountSpec();
			spec.setId(data.getString("accountName"));
			spec.setPassword(data.getString("accountPassword"));
			// updateUser finds the account by the spec's id alone, so accountName's current
			// password is never needed.
			instance.getAccountManager().updateUser(spec);
			return true;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		} finally {
			logout(instance);
		}
	}

	/** Whether loginName signs in with password (for a connection check as for a sync check). */
	public static boolean verifyRemotePassword(JSONObject data, boolean isConnectionCheck) {
		ServiceInstance instance = null;
		try {
			// The login itself is the check and no call follows it, so any exception (bad URL,
			// unreachable host, refused login) reads as false. isConnectionCheck is not read, and
			// a missing password key tries the empty password.
			instance = new ServiceInstance(new URL(data.getString("url")), data.getString("loginName"), data.optString("password", ""), false);
			return true;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		} finally {
			logout(instance);
		}
	}

	public static boolean isDeviceAvailable(JSONObject data) {
		return verifyRemotePassword(data, true);
	}

	/**
	 * A failed logout is only logged at FINE, so it never changes the result the try block already
	 * chose.
	 */
	private static void logout(ServiceInstance instance) {
		if (instance != null) {
			try {
				instance.getServerConnection().logout();
			} catch (Exception e) {
				log.log(Level.FINE, e.getMessage(), e);
			}
		}
	}
}
