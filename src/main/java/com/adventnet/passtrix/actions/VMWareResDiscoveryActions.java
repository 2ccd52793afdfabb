/*
 * Signs in to the server's vSphere web services endpoint through ServiceInstance, reads its
 * AboutInfo and turns it into a discovery result. Each attempt builds a new session and logs it
 * out in the finally block, whether that attempt returned, failed or will be retried. Only
 * RemoteException leads to another attempt. A rejected login or any other failure returns an empty
 * object at once, and so does running out of attempts.
 */
package com.adventnet.passtrix.actions;

import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.InetAddress;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Discovers a VMware host or vCenter server by signing in to its web services API
 * (https://hostName:port/sdk) with the profile's user, retrying up to retries times.
 */
public class VMWareResDiscoveryActions {

	private static Logger log = Logger.getLogger(VMWareResDiscoveryActions.class.getName());

	/**
	 * osType ("VMware ESXi" for a host, "VMware vCenter" for a vCenter server), desc (the
	 * product's full name), fqdn and profileId when discovered; empty when not.
	 */
	public static JSONObject discoverVMWareResources(JSONObject data) {
		JSONObject result = new JSONObject();
		String host = data.getString("hostName");
		String port = data.optString("port", "443");
		int retries = data.optInt("retries", 0);
		// retries counts extra attempts: 2 allows three sign-ins.
		for (int attempt = 0; attempt <= retries; attempt++) {
			ServiceInstance instance = null;
			try {
				instance = new ServiceInstance(new URL("https://" + host + ":" + (port.isEmpty() ? "443" : port) + "/sdk"), data.optString("username", ""), data.optString("password", ""), false);
				AboutInfo about = instance.getAboutInfo();
				// apiType HostAgent marks a standalone host; any other API type is reported as
				// vCenter.
				result.put("osType", "HostAgent".equals(about.getApiType()) ? "VMware ESXi" : "VMware vCenter");
				result.put("desc", about.getFullName());
				// fqdn comes from a reverse lookup of hostName and can be the textual address
				// itself when no name resolves.
				result.put("fqdn", InetAddress.getByName(host).getCanonicalHostName());
				Object profiles = data.opt("discoveryProfiles");
				// A PROFILEID inside discoveryProfiles wins over a top-level profileId, and either
				// one is stored as a string.
				if (profiles instanceof JSONObject && ((JSONObject) profiles).has("PROFILEID")) {
					result.put("profileId", String.valueOf(((JSONObject) profiles).get("PROFILEID")));
				} else if (data.has("profileId")) {
					result.put("profileId", String.valueOf(data.get("profileId")));
				}
				return result;
			} catch (InvalidLogin e) {
				log.log(Level.INFO, "Invalid login for {0}", host);
				return new JSONObject();
			} catch (RemoteException e) {
				log.log(Level.INFO, e.getMessage(), e);
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
				return new JSONObject();
			} finally {
				if (instance != null) {
					try {
						instance.getServerConnection().logout();
					} catch (Exception e) {
						log.log(Level.FINE, e.getMessage(), e);
					}
				}
			}
		}
		return new JSONObject();
	}
}
