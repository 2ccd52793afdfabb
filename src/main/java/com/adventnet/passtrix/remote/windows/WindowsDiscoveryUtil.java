/*
 * Calls the native scheduled-task listing for one host and wraps its text output under "result",
 * turning any failure into an empty string so callers always receive an object.
 */
package com.adventnet.passtrix.remote.windows;

import com.adventnet.passtrix.CppCsharpConnect;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Lists the scheduled tasks of a Windows host through the program's native Windows library
 * (only present on a Windows server; elsewhere the list comes back empty).
 */
public class WindowsDiscoveryUtil {

	private static Logger log = Logger.getLogger(WindowsDiscoveryUtil.class.getName());

	/** The host's scheduled tasks with the accounts they run as: result. */
	public static JSONObject fetchLocalScheduleTasks(JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			// The host comes from dnsName, or from dnsName1 when dnsName is absent, and components
			// defaults to "". A null listing becomes the text "null" through String.valueOf.
			result.put("result", String.valueOf(CppCsharpConnect.listAllSchTask(data.optString("dnsName", data.optString("dnsName1")), data.optString("userName"), false, data.optString("components", ""))));
		} catch (Throwable e) {
			log.log(Level.INFO, "Scheduled task discovery failed: {0}", e.getMessage());
			result.put("result", "");
		}
		return result;
	}
}
