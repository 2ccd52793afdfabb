/*
 * Writes the audit for a group password export in the background. It passes the audit hashtable,
 * user name, IP address, reason and user id from the job properties to
 * AuditUtils.auditExportGroupPasswords. Any exception is logged at SEVERE with its stack trace.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditExportGroupPasswordsJob extends DefaultPMPRunnable {
	
	private static final Logger LOGGER = Logger.getLogger(AuditExportGroupPasswordsJob .class.getName());

	public AuditExportGroupPasswordsJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			LOGGER.log(Level.INFO, "Going to update password retrived audit is in process....");
			
			// Unlike the values below, the hashtable is read with a get accessor that has no
			// default value.
			Hashtable auditHash = properties.getHashTable("AUDIT_HASH_TABLE");
			String loginUser = properties.optString("USER_NAME", null);
			String ipAddress = properties.optString("IPADDRESS", null);
			String auditReason = properties.optString("AUDIT_REASON", null);
			Long loginUserId = properties.optLongObject("LOGIN_USER_ID", null);
			
			AuditUtils.auditExportGroupPasswords(auditHash, loginUser, ipAddress, auditReason, loginUserId);

		}catch(Exception exception){
			LOGGER.log(Level.SEVERE,exception.getMessage(),exception);
		}
	}
}
