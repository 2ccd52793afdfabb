/*
 * Sends a resource audit notification in the background. The job reads the resource, account,
 * operator, time, IP, operation type, reason and user name from its properties and hands them to
 * AuditUtils.resourceAuditNotify. Exceptions are logged with their stack trace.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceAuditNotify extends NotificationPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceAuditNotify.class.getName());

	public ResourceAuditNotify(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			final String resourceName = properties.optString("RESOURCE_NAME", null);
			final String accName = properties.optString("ACCOUNT_NAME", null);
			final String operatedUser = properties.optString("OPERATED_USER", null);
			final String operatedTime = properties.optString("OPERATED_TIME", null);
			final String ipAddress = properties.optString("IPADDRESS", null);
			final String operationType = properties.optString("OPERATION_TYPE", null);
			final String reason = properties.optString("REASON", null);
			// Only the user name has a non-null default, so a missing key yields the string N/A.
			final String userName = properties.optString("USER_NAME", "N/A");
			
			AuditUtils.resourceAuditNotify(resourceName, accName, operatedUser, operatedTime, ipAddress, operationType, reason,
					userName);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
}
