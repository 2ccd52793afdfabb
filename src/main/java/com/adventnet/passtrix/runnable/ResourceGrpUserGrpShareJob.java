/*
 * Applies a share action from LOGIN_USER_ID to a named resource group for a list of user groups.
 * Each user group name is resolved to its id, using ACCESS_TYPE, OPERATION_TYPE and FILTER.
 * UserSharingUtil.updateShareAction runs only if the group exists and USER_ID manages it.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGrpUserGrpShareJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(ResourceGrpUserGrpShareJob.class.getName());

	public ResourceGrpUserGrpShareJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String groupName = this.properties.optString("RESOURCE_GROUP_NAME");
			Long userId = this.properties.optLong("USER_ID");
			String filter = this.properties.optString("FILTER");
			String userName = this.properties.optString("USER_NAME");
			String ipAddress = this.properties.optString("IPADDRESS");
			String operationType = this.properties.optString("OPERATION_TYPE");
			String accessType = this.properties.optString("ACCESS_TYPE");
			String notifyUponShare = this.properties.optString("NOTIFY_UPON_SHARE");
			Long loggedInUserId = this.properties.optLong("LOGIN_USER_ID");
			ArrayList<String> userGroupNames = this.properties.getArrayList("USER_GROUP_NAME_LIST", String.class);
			// The array length comes from SHARE_ID_LIST_LENGTH, not from the list size. If it
			// exceeds the list, get(i) throws and the catch only logs the message. If it is
			// smaller, the extra names are ignored.
			int uGListLen = this.properties.optInt("SHARE_ID_LIST_LENGTH");
			String[] shareIdsInClientOrg = null;
			// Management rights are checked against USER_ID, while the share action is recorded
			// under LOGIN_USER_ID.
			ArrayList manGroupIds = NestedGroupUtils.getManageGroupIds(userId);
			Long resGroupIdInClientOrg = MSPUtil.getResourceGroupId(groupName);
			shareIdsInClientOrg = new String[uGListLen];
			for (int i = 0; i < uGListLen; i++) {
				// For example, the names ["A","B"] with a length of 2 give a two-element array of
				// id strings, built before the permission check.
				shareIdsInClientOrg[i] = String.valueOf(PersistenceHandler.getUserGroupId(userGroupNames.get(i)));
			}
			if ((resGroupIdInClientOrg != null) && (manGroupIds.contains(resGroupIdInClientOrg))) {
				// The final argument is always false here.
				UserSharingUtil.updateShareAction(resGroupIdInClientOrg.toString(), filter, userName, loggedInUserId, ipAddress, shareIdsInClientOrg, accessType, operationType, notifyUponShare, Boolean.valueOf(false));
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
