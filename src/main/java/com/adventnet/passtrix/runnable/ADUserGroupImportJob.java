/*
 * Replicates one user group into each client organization keyed in USER_GROUP_MANAGING_ORGS and
 * maps the given user into it there. For every org id, the thread is switched to that org, the
 * group is looked up by name and created with the description when missing, and
 * MSPUtil.mapUserToGroup links the user. A failure in one org is logged and the loop moves on to
 * the next. The org context is cleared after each pass.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.fw.thread.Threads;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADUserGroupImportJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(ADUserGroupImportJob.class.getName());

	public ADUserGroupImportJob(PMPJSON properties) {
		super(properties);
	}

	public void run() {
		try {
			String userGroupName = properties.optString("USER_GROUP_NAME", null);
			Long userId = properties.optLongObject("USER_ID", null);
			String description = properties.optString("DESCRIPTION", null);
			// Only the keys, the client org ids, are used. The values are never read.
			Map<String, String> ugManagingOrgs = properties.getHashMap("USER_GROUP_MANAGING_ORGS");
			String logMsg = "User Group replication started for group : " + userGroupName;
			LOGGER.log(Level.FINEST, logMsg);
			for (String cliOrgId : ugManagingOrgs.keySet()) {
				String logPrint = "Client Org Id : " + cliOrgId;
				LOGGER.log(Level.FINEST, logPrint);
				try {
					// Sets this thread's org context, so the lookups, the creation and the mapping
					// that follow act inside that client org.
					Threads.setThreadLocal("true", "false", cliOrgId, "CLIENT_REPLICATION_THREAD");
					boolean isGroupExists = PMPUtils.isUserGroupExists(userGroupName);
					Long groupId = PersistenceHandler.getUserGroupId(userGroupName);
					// If either check fails, a group is created. A name that is reported as
					// existing but has no id therefore still gets a new group.
					if (!isGroupExists || groupId == null) {
						groupId = PersistenceHandler.addUserGroup(userGroupName, description);
					}
					logPrint = "Group Id In Client Org :" + groupId;
					LOGGER.log(Level.FINEST, logPrint);
					MSPUtil.mapUserToGroup(userId, groupId, false);
				} catch (Exception ex) {
					// The same message is logged twice, at INFO and then at SEVERE with the stack
					// trace.
					LOGGER.log(Level.INFO, ex.getMessage());
					LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
				} finally {
					// Runs after every iteration, including failed ones, so the next org, or later
					// work on this thread, does not inherit the previous org id.
					PMPThreadLocal.clearOrgIdFromThread();
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}

}
