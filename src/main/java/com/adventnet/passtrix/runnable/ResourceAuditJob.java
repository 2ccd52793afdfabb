/*
 * Writes one resource audit record in the background. The job reads each audit field from its
 * properties and passes them all to PersistenceHandler.resourceAudit in a single call. Absent keys
 * become null, except reason, audit table and client type, which get defaults. Exceptions are
 * logged by message only.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceAuditJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceAuditJob.class.getName());

	public ResourceAuditJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String sysName = properties.optString("RESOURCE_NAME", null);
			String userName = properties.optString("USER_NAME", null);
			String loginUser = properties.optString("LOGIN_USER", null);
			String ipAddress = properties.optString("IPADDRESS", null);
			String type = properties.optString("TYPE", null);
			// A missing REASON falls back to the literal placeholder REASON_TBC rather than null.
			String reason = properties.optString("REASON", "REASON_TBC");
			// The default comes from MSPUtil and is computed even when AUDIT_TABLE_NAME is
			// present, because Java evaluates the argument before optString runs.
			String auditTableName = properties.optString("AUDIT_TABLE_NAME", MSPUtil.getAuditTableName());
			int clientType = properties.optInt("CLIENT_TYPE", 1);
			String sharedUserName = properties.optString("SHARED_USER_NAME", null);
			// The ids and time are read with optLongObject and a null default, so an absent key
			// reaches resourceAudit as null, not 0.
			Long operatedTime = properties.optLongObject("OPERATED_TIME", null);
			String helpdeskRequestId = properties.optString("HELP_DESK_REQUEST_ID", null);
			Long sessionId = properties.optLongObject("SESSION_ID", null);
			String autoLogonSessionId = properties.optString("AUTO_LOGON_SESSION_ID", null);
			Long serverId = properties.optLongObject("SERVER_ID", null);
			String doneVia = properties.optString("DONE_VIA", null);
			Long taskAuditId = properties.optLongObject("TASK_AUDIT_ID", null);
			
			PersistenceHandler.resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, operatedTime, auditTableName, clientType, helpdeskRequestId, sessionId, autoLogonSessionId, serverId, doneVia, taskAuditId);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
