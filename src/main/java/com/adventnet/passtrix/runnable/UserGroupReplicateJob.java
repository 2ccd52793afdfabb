/*
 * Copies the MSP organization's user groups into one client organization. Group names, member
 * lists and descriptions are read while the thread is set to the MSP org; the thread is then
 * switched to the client org, where each group is created or looked up by name. On a sync request
 * the client group's members are replaced with the client's managed users and the change is
 * audited. For each group the MSP group's settings are then replicated to the client group, and
 * any exception ends the loop and is only logged.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.fw.thread.Threads;
import com.adventnet.passtrix.msp.MSPReplicatorUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupReplicateJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(UserGroupReplicateJob.class.getName());
	
	public UserGroupReplicateJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run() {
		try {
			Long clientOrgId = properties.optLongObject("CLIENT_ORG_ID", null);
			boolean isSync = properties.optBoolean("IS_SYNC_REQUESTED");
			String mspOrgId = properties.optString("MSP_ORG_ID", null);
			
			// The three MSP-side reads below depend on this org context, so they must run before
			// the thread is switched to the client org.
			Threads.setThreadLocal("true", "true", mspOrgId, null);
			HashMap<Long,String> allMSPUserGroupIdNameHash = BulkPasswordChangeUtil.getUserGroupHash();
			HashMap<Long,ArrayList> allMSPUserGroupDetails = MSPReplicatorUtil.getAllMSPUserGroupDetails(allMSPUserGroupIdNameHash);
			HashMap<Long, String> allMSPUserGroupDescription = MSPReplicatorUtil.getAllMSPUserGroupDescription(allMSPUserGroupIdNameHash);
			
			// From here on, persistence calls act in the client org; a null clientOrgId is passed
			// as the string "null" by String.valueOf.
			Threads.setThreadLocal("true", "false", String.valueOf(clientOrgId), "CLIENT_REPLICATION_THREAD");
			
			if(allMSPUserGroupIdNameHash != null && !allMSPUserGroupIdNameHash.isEmpty()) {
				Set<Long> userGroupIds = allMSPUserGroupIdNameHash.keySet();
				Iterator itr = userGroupIds.iterator();
				Long mspUserGroupId = null;
				String userGroupName = null;
				String userGroupDesc = null;
				Long clientOrgUserGroupId = null;
				while(itr.hasNext()) {
					mspUserGroupId = (Long)itr.next();
					userGroupName = allMSPUserGroupIdNameHash.get(mspUserGroupId);
					// Description and member list come from separate maps and are null when a map
					// has no entry for this id; the member list is used only on sync.
					userGroupDesc = allMSPUserGroupDescription.get(mspUserGroupId);
					List<Long> userGroupMembers = allMSPUserGroupDetails.get(mspUserGroupId);
					
					// Groups are matched by name, not id: an existing client group with the same
					// name is reused and gets no new replication entry.
					boolean isExists = PMPUtils.isUserGroupExists(userGroupName);
					if(!isExists) {
						clientOrgUserGroupId = PersistenceHandler.addUserGroup(userGroupName, userGroupDesc);
						MSPUtil.addUserGroupReplicationEntry(clientOrgUserGroupId);
					}
					else {
						clientOrgUserGroupId = PersistenceHandler.getUserGroupId(userGroupName);
					}
					
					// On sync, reset the group members to the client org's managed users
					if(isSync) {
						// If the filtered list is null or empty, the client group's existing
						// members are left untouched and no audit row is written.
						userGroupMembers = MSPReplicatorUtil.getManagedUsersAlone(clientOrgId, userGroupMembers);
						
						 if( userGroupMembers != null && userGroupMembers.size()> 0){
							PersistenceHandler.deleteUserGroupMembers(String.valueOf(clientOrgUserGroupId));
							PersistenceHandler.addUserInUserGroup(clientOrgUserGroupId, MSPUtil.getStringArray(userGroupMembers));
							PersistenceHandler.userAudit(userGroupName, "System", "localhost", AuditConstants.userGroupModified);	// No I18N
						 }
					}
							
					// Runs for each group whether it was just created or already existed, and
					// whether or not a sync was requested.
					MSPReplicator.getInstance().replicateUserGroupSettings(mspUserGroupId, clientOrgUserGroupId);
				}
			}
		}
		catch(Exception exception) {
			// Only the message is logged, without the stack trace, and the groups after the
			// failing one are not processed.
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
