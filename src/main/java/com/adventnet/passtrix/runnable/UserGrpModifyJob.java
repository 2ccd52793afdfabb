/*
 * Either creates a user group under the new name when IS_GROUP_ADD is set, or renames the group
 * found under the old name. Creation is skipped when a group with that name already exists, and
 * renaming is skipped when the old name resolves to no valid id.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGrpModifyJob extends DefaultPMPRunnable{
	private static final Logger LOGGER = Logger.getLogger(UserGrpModifyJob.class.getName());
	
	public UserGrpModifyJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			String oldUserGroupName = properties.optString("USER_GROUP_OLD_NAME");			// No I18N
			String newUserGroupName = properties.optString("USER_GROUP_NEW_NAME");			// No I18N
			boolean isGroupAdd = properties.optBoolean("IS_GROUP_ADD");						// No I18N
			String description = properties.optString("DESCRIPTION");						// No I18N
			
			if(isGroupAdd)
			{
				boolean isGroupExists = PMPUtils.isUserGroupExists(newUserGroupName);
				if(!isGroupExists)
				{
					// The returned id is discarded, so no replication entry or members are added
					// on this path.
					PersistenceHandler.addUserGroup(newUserGroupName, description);
				}
			}
			else 
			{
				Long userGroupId = PersistenceHandler.getUserGroupId(oldUserGroupName);
				if(RunnableConstants.isValidLong(userGroupId))
				{
					// DESCRIPTION from the job properties is used only when adding; a rename
					// passes null for the description.
					PersistenceHandler.updateUserGroup(newUserGroupName, null, userGroupId);
				}
			}
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
