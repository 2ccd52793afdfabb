/*
 * Adds one user to each group named in the add list and removes the user from each group named in
 * the delete list. Group names are resolved with getUserGroupId, and names that resolve to null
 * are skipped. Additions run before removals, so a group named in both lists ends with the user
 * removed. Each removal is followed by org access post-processing for the org held in the
 * thread-local.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserToMultiGroupAssociateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserToMultiGroupAssociateJob.class.getName());
	
	public UserToMultiGroupAssociateJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			Long userID = properties.optLongObject("USER_ID", null);							// No I18N
			ArrayList<String> addedGroupList = properties.getArrayList("ADD_GROUP_LIST", String.class);			// No I18N
			ArrayList<String> deletedGroupList = properties.getArrayList("DELETE_GROUP_LIST", String.class);		// No I18N
			if(addedGroupList != null && !addedGroupList.isEmpty()) {
				for(String groupName : addedGroupList) {
					Long userGroupId = PersistenceHandler.getUserGroupId(groupName);
					// Passes true as the third argument to mapUserToGroup for each resolved group.
					if(userGroupId != null)	MSPUtil.mapUserToGroup(userID, userGroupId, true);
				}
			}
			
			// The delete list is only null-checked, since an empty list simply iterates nothing.
			if(deletedGroupList != null) {
				for(String groupName : deletedGroupList) {
					Long userGroupId = PersistenceHandler.getUserGroupId(groupName);
					if(userGroupId != null) {
						UserSharingUtil.removeUserFromUserGroup(userID, userGroupId);
						// The org id comes from the thread-local, so this job needs an org context
						// set on its thread.
						OrganizationUtil.doPostProcessingForUserGroupOrgAccessRemoval(userGroupId, MSPUtil.getOrgIdLongFromThreadLocal(), userID);
					}
				}
			}
		}
		catch(Exception ex) {
			// Only the message is logged; groups after the failing one are not processed.
			LOGGER.log(Level.SEVERE, ex.getMessage());
		}
	}
}
