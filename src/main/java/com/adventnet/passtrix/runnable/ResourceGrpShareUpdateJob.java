/*
 * Updates which users share a resource group that is looked up by name, acting for LOGIN_USER_ID.
 * The current and previous user lists are read for each of the read, write and complete access
 * levels. They are handed to PersistenceHandler.groupUserGroupShare only if the group exists and
 * is among the groups that user manages.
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

public class ResourceGrpShareUpdateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGrpShareUpdateJob.class.getName());

	public ResourceGrpShareUpdateJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String resGroupName = this.properties.optString("RESOURCE_GROUP_NAME", null);
			Long userId = this.properties.optLongObject("LOGIN_USER_ID", null);
			String ipaddress = this.properties.optString("IPADDRESS", null);
			String loginUser = this.properties.optString("LOGIN_USER", null);
			String notifyShare = this.properties.optString("NOTIFY_UPON_SHARE", null);
			String[] readUsers = this.properties.getStringArray("READ_USER_LIST");
			String[] writeUsers = this.properties.getStringArray("WRITE_USER_LIST");
			String[] completeUsers = this.properties.getStringArray("COMPLETE_USER_LIST");
			String[] readold = this.properties.getStringArray("READ_OLD_USER_LIST");
			String[] writeold = this.properties.getStringArray("WRITE_OLD_USER_LIST");
			String[] completeold = this.properties.getStringArray("COMPLETE_OLD_USER_LIST");
			// The managed-group ids come from the same user id that is recorded as acting on the
			// share.
			ArrayList manGroupIds = NestedGroupUtils.getManageGroupIds(userId);
			Long resGroupId = MSPUtil.getResourceGroupId(resGroupName);
			// If the name does not resolve to an id, or the user does not manage that group, the
			// job ends without writing or logging anything.
			if ((resGroupId != null) && (manGroupIds.contains(resGroupId))) {
				// The id is passed as a String, and the user name arrays are passed as read.
				PersistenceHandler.groupUserGroupShare(String.valueOf(resGroupId), loginUser, userId, ipaddress, readUsers, writeUsers, completeUsers, readold, writeold, completeold, notifyShare);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}
}
