/*
 * Replaces the description and membership of an existing client user group, found by name, with
 * the approved subset of the given members. If the name resolves to no valid id nothing is
 * changed, and failures are logged at INFO level.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupUpdateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserGroupUpdateJob.class.getName());
	
	public UserGroupUpdateJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			String userGroupName = properties.optString("USER_GROUP_NAME", null);						// No I18N
			String description = properties.optString("DESCRIPTION", null);								// No I18N
			String[] userGrpMembers = properties.getStringArray("USER_GROUP_MEMBERS");					// No I18N
			String cliOrgId = properties.optString("CLIENT_ORG_ID", null);
			
			Long userGroupId = PersistenceHandler.getUserGroupId(userGroupName);
			
			// The approved list is computed before the id check, so it runs even when the group
			// does not exist.
			String[] validUserGrpMembers = MSPReplicator.getInstance().getApprovedUsersList(cliOrgId, userGrpMembers);
			
			if(RunnableConstants.isValidLong(userGroupId)) {
				// Members are deleted before the update and re-add, so an exception in the next
				// two calls leaves the group with no members.
				PersistenceHandler.deleteUserGroupMembers(String.valueOf(userGroupId));
				PersistenceHandler.updateUserGroup(userGroupName, description, userGroupId);
				PersistenceHandler.addUserInUserGroup(userGroupId, validUserGrpMembers);
			}
		}
		catch(Exception ex) {
			LOGGER.log(Level.INFO, ex.getMessage());
		}
	}
}
