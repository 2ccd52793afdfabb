/*
 * Creates a client user group, or resets the members of an existing group with the same name. Both
 * paths keep only the members approved for the client org and add a replication entry. A new group
 * gets its members only when the approved list is non-null. An existing group has its members
 * deleted and replaced and gets an audit entry with a localized reason.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGrpCreateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserGrpCreateJob.class.getName());
	
	public UserGrpCreateJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			String userGroupName = properties.optString("USER_GROUP_NAME", null);						// No I18N
			String description = properties.optString("DESCRIPTION", null);								// No I18N
			String cliOrgId = properties.optString("CLIENT_ORG_ID", null);								// No I18N
			String[] userGrpMembers = properties.getStringArray("USER_GROUP_MEMBERS");					// No I18N
			// Existence is checked by name only, before the member list is approved.
			boolean isGroupExists = PMPUtils.isUserGroupExists(userGroupName);
			
			String[] validUserGrpMembers = MSPReplicator.getInstance().getApprovedUsersList(cliOrgId, userGrpMembers);
			
			Long userGroupId = null;
			
			if(!isGroupExists) {
				userGroupId = PersistenceHandler.addUserGroup(userGroupName, description);
				MSPUtil.addUserGroupReplicationEntry(userGroupId);
			}
			else
			{	
				// Unlike the new-group path, this branch passes the approved list to
				// addUserInUserGroup without a null check.
				Long ugpId  = PersistenceHandler.getUserGroupId(userGroupName);
				PersistenceHandler.deleteUserGroupMembers(String.valueOf(ugpId));
				PersistenceHandler.addUserInUserGroup(ugpId, validUserGrpMembers);
				MSPUtil.addUserGroupReplicationEntry(ugpId);
				// The audited name carries a suffix, so the group "Admins" is audited as "Admins
				// (Group Name)".
				String name = userGroupName + " (Group Name)";		// No I18N
				String reason = I18NUserUtil.getMsg("java.admin.ClientReplication_modify_existing_client_usergroup_reason"); // No I18N
				PersistenceHandler.userAudit(name, "System", "localhost", AuditConstants.userGroupModified, reason);	// No I18N
			}
			
			// userGroupId is set only in the new-group branch, so members are added here only for
			// a freshly created group; existing groups got theirs above.
			if(userGroupId != null && validUserGrpMembers != null){
				PersistenceHandler.addUserInUserGroup(userGroupId, validUserGrpMembers);
			}
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
