/*
 * Shares a named resource group with user groups at read, write and complete access, acting for
 * USER_ID. Each current and previous list of user group names is turned into an id array by
 * MSPUtil.getUserGroupIdsArray. The share is written only if the group exists and the user manages
 * it. Any exception is logged with its stack trace.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGrpUserGrpShare extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGrpUserGrpShare.class.getName());

	public ResourceGrpUserGrpShare(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String groupName = this.properties.optString("RESOURCE_GROUP_NAME");
			String loginUser = this.properties.optString("USER_NAME");
			String ipaddress = this.properties.optString("IPADDRESS");
			Long userId = this.properties.optLongObject("USER_ID", null);
			String notifyShare = this.properties.optString("NOTIFY_UPON_SHARE");
			// Lists are read with getArrayList as String elements, whereas
			// ResourceGrpShareUpdateJob reads plain string arrays.
			ArrayList<String> readUsers = this.properties.getArrayList("READ_USER_LIST", String.class);
			ArrayList<String> writeUsers = this.properties.getArrayList("WRITE_USER_LIST", String.class);
			ArrayList<String> completeUsers = this.properties.getArrayList("COMPLETE_USER_LIST", String.class);
			ArrayList<String> readOldUsers = this.properties.getArrayList("READ_OLD_USER_LIST", String.class);
			ArrayList<String> writeOldUsers = this.properties.getArrayList("WRITE_OLD_USER_LIST", String.class);
			ArrayList<String> completeOldUsers = this.properties.getArrayList("COMPLETE_OLD_USER_LIST", String.class);
			// All six name-to-id conversions run before the permission check, so they still run
			// when nothing ends up being shared.
			Long[] readUserGroupIds = MSPUtil.getUserGroupIdsArray(readUsers);
			Long[] writeUserGroupIds = MSPUtil.getUserGroupIdsArray(writeUsers);
			Long[] completeUserGroupIds = MSPUtil.getUserGroupIdsArray(completeUsers);
			Long[] readUserGroupOldIds = MSPUtil.getUserGroupIdsArray(readOldUsers);
			Long[] writeUserGroupOldIds = MSPUtil.getUserGroupIdsArray(writeOldUsers);
			Long[] completeUserGroupOldIds = MSPUtil.getUserGroupIdsArray(completeOldUsers);
			ArrayList manGroupIds = NestedGroupUtils.getManageGroupIds(userId);
			Long resGroupIdInClientOrg = MSPUtil.getResourceGroupId(groupName);
			// When the resource group name does not resolve to an id, the null check stops the
			// share before contains is reached.
			if ((resGroupIdInClientOrg != null) && (manGroupIds.contains(resGroupIdInClientOrg))) {
				// This call passes the group id as a Long with Long[] user group ids, so it
				// selects a different groupUserGroupShare overload than ResourceGrpShareUpdateJob
				// uses.
				PersistenceHandler.groupUserGroupShare(resGroupIdInClientOrg, loginUser, userId, ipaddress, readUserGroupIds, writeUserGroupIds, completeUserGroupIds, readUserGroupOldIds, writeUserGroupOldIds, completeUserGroupOldIds, notifyShare);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}
}
