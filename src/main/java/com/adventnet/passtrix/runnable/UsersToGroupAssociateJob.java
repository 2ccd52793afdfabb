/*
 * Adds each user in USER_ID_LIST to one group, or removes each from it, depending on
 * IS_ADD_TO_GROUP. The group is resolved by the name in USER_GROUP_NAME_LIST. A removal is
 * followed by org access post-processing for the org held in the thread-local.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UsersToGroupAssociateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UsersToGroupAssociateJob.class.getName());
	
	public UsersToGroupAssociateJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			String replicatedGroupName = properties.optString("USER_GROUP_NAME_LIST");		// No I18N
			boolean isAddMembersToGroup = properties.optBoolean("IS_ADD_TO_GROUP");
			Long[] userIDs = properties.getLongArray("USER_ID_LIST");						// No I18N
			
			Long clientUserGroupId = PersistenceHandler.getUserGroupId(replicatedGroupName);
			
			// Nothing is done when no user ids are given or the group name resolves to no id.
			if(userIDs != null && clientUserGroupId != null ) {
				for(Long usrId : userIDs) {
					if(isAddMembersToGroup) {
						MSPUtil.mapUserToGroup(usrId, clientUserGroupId, true);
					}
					else {
						UserSharingUtil.removeUserFromUserGroup(usrId, clientUserGroupId);
						// The org id is read from the thread-local for each user, so the org
						// context must be set on this thread.
						OrganizationUtil.doPostProcessingForUserGroupOrgAccessRemoval(clientUserGroupId, MSPUtil.getOrgIdLongFromThreadLocal(), usrId);
					}
				}
			}
		}
		catch(Exception exception) {
			// Only the message is logged, so users after the failing one are left unchanged.
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
