/*
 * Fetches scheduled tasks, and for plain Windows resources also services, from one resource
 * according to SYNC_TYPE. A WINDOWSDOMAIN type fetches domain tasks only. A WINDOWS type with
 * WINDOWS_ADMIN_ACCOUNT false runs both the domain task fetch and the local services and tasks
 * fetch. A WINDOWS type with the flag true runs only the local fetch. Any other type, or a null
 * one, does nothing.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.remote.windows.WindowsDomainRemoteUtils;
import com.adventnet.passtrix.remote.windows.WindowsRemoteUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WindowsServiceFetchTaskJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(WindowsServiceFetchTaskJob.class.getName());

	public WindowsServiceFetchTaskJob(PMPJSON properties) {
		super(properties);
	}

	public void run() {
		String syncType = properties.optString("SYNC_TYPE",null);				// No I18N
		String sysName = properties.optString("RESOURCE_NAME", null);			// No I18N
		String userName = properties.optString("USER_NAME", null);				// No I18N
		String domainName = properties.optString("DOMAIN_NAME", null);			// No I18N
		// The flag matters only when the sync type is WINDOWS, where a true value skips the domain
		// task fetch.
		boolean winAccLocal = properties.optBoolean("WINDOWS_ADMIN_ACCOUNT");	// No I18N
		Long resourceId = properties.optLongObject("RESOURCE_ID", null);		// No I18N
		Long userId = properties.optLongObject("USER_ID", null);				// No I18N
		try {
			if(syncType != null) {
				// Both type checks are independent ifs rather than if/else, which is why one
				// WINDOWS job can run both fetches.
				if("WINDOWSDOMAIN".equalsIgnoreCase(syncType) || (("WINDOWS".equalsIgnoreCase(syncType) && !winAccLocal))) {
					WindowsDomainRemoteUtils.fetchAndStoreWdTasks(resourceId, sysName, userName, domainName, syncType, userId);
				}
				// The type is compared case-insensitively, so "windows" and "WINDOWS" behave
				// alike.
				if("WINDOWS".equalsIgnoreCase(syncType)) {																	// No I18N
					WindowsRemoteUtils.fetchWindowsServicesAndTasks(resourceId, sysName, userId);
				}
			}
		}
		catch (Exception exception) {
			// Failures are logged only at INFO level, with the stack trace, and if the domain
			// fetch throws, the local fetch is skipped.
			LOGGER.log(Level.INFO, "Exception occurred while fetching Tasks ", exception);							// No I18N
		}
	}
}
