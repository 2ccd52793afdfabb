/*
 * Runs after share changes to drop accounts that users can no longer read from their favourites
 * and recent lists. OPERATION_TYPE decides how the account IDs are gathered: a single account, all
 * accounts of a resource, or all accounts of each resource in a group. It also decides whether
 * SHARE_ID_LIST holds user IDs or user group IDs, whose members are expanded. Each affected user
 * is checked against the collected accounts, and an access-control revoke task is queued with the
 * accounts that failed. Any exception is logged and ends the run.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.tasks.AccessControlOnShareRevoke;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FavoriteAccountsRemoveJob extends DefaultPMPRunnable
{

	private static final Logger LOGGER = Logger.getLogger(FavoriteAccountsRemoveJob.class.getName());

	public FavoriteAccountsRemoveJob(PMPJSON properties)
	{
		super(properties);
	}

	@Override
	public void run() {
		String operationTypeFinal = properties.optString("OPERATION_TYPE",null);
		Long userIdFinal = properties.optLongObject("USER_ID",null);
		Long entityIdFinal = properties.optLongObject("ENTITY_ID",null);
		ArrayList<Long> shareIdsFinal = properties.getArrayList("SHARE_ID_LIST",Long.class);

		// The org ID is read here, on the job's own thread, and passed explicitly to every queued
		// revoke task below.
		Long currentOrgId = MSPUtil.getOrgIdLongFromThreadLocal();

		ArrayList<Long> accIdsToCheck=new ArrayList<Long>();

		try{

			//Getting the shared account id
			if("accountUserShare".equals(operationTypeFinal) || "accountUserGroupShare".equals(operationTypeFinal) ){
				// For an account share, the entity ID is itself the only account to check.
				accIdsToCheck.add(entityIdFinal);
			}
			//Getting account id's belongs to resource
			else if ("resourceUserShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal)) {
				// Replaces the empty list with the resource's account list; if that call returns
				// null, the null check below skips all work.
				accIdsToCheck = (ArrayList<Long>) ResourceUtils.getAccountIdsBelongingToResource(entityIdFinal);
			}
			//Getting account id's belongs to group
			else if ("groupUserShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal)) {
				// Criteria groups get their IDs from a lookup that also takes USER_ID and a true
				// flag, while other groups list their resource IDs directly; either result is then
				// iterated as resource IDs.
				boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(entityIdFinal);
				ArrayList<Long> resIdsList = null;
				if(isCriteriaGroup) {
					resIdsList = PMPNotificationUtils.getCriGrpAccIds(userIdFinal, entityIdFinal, true);
				}
				else {
					resIdsList = PMPNotificationUtils.getResIdsOfGroups(entityIdFinal);
				}
				// A null list leaves accIdsToCheck empty, so nothing is removed for this share.
				if(resIdsList !=null) {
					for(Long resId : resIdsList){
						ArrayList<Long>  accIdOfRes = (ArrayList) ResourceUtils.getAccountIdsBelongingToResource(new Long(resId));
						if(accIdOfRes!=null && accIdOfRes.size() != 0){
							accIdsToCheck.addAll(accIdOfRes);
						}
					}
				}
			}
			int iterator = 0;
			// The accessibility check takes Long[], so the list is copied in order; for example,
			// three collected IDs fill an array of length 3 at indexes 0 to 2.
			if(accIdsToCheck != null && accIdsToCheck.size() >0){
				Long[] accIdsArray = new Long[accIdsToCheck.size()];
				for(Long accId : accIdsToCheck){
					accIdsArray[iterator] = accId;
					iterator++;
				}

				// For user shares each share ID is a user ID, and that same ID is passed twice to
				// the revoke task, once as the user and once as the grantee.
				if ("accountUserShare".equals(operationTypeFinal)  || "resourceUserShare".equals(operationTypeFinal) || "groupUserShare".equals(operationTypeFinal) ) { 
					for(Long userId : shareIdsFinal){
						// Only accounts the user cannot reach with read-only access come back
						// under UNAUTHORIZED; that array drives the removals and the revoke task.
						HashMap<String, Long[]> accountAccessibility = AuthorizationUtil.isAccountAccessible(userId,"readonly",accIdsArray);
						Long[] unauthorizedAccounts = accountAccessibility.get("UNAUTHORIZED");
						PasswordUtils.removeFavouritePassword(unauthorizedAccounts, userId);
						PasswordUtils.removeRecentPassword(unauthorizedAccounts, userId);
						AccessControlOnShareRevoke.addAccessControlShareRevokeTask(unauthorizedAccounts, userId, entityIdFinal, userId, operationTypeFinal, currentOrgId);
					}
				}
				else if ("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal)) {
					// For user group shares every member of each group is checked on their own,
					// but the group ID, not the member ID, is passed as the grantee to the revoke
					// task.
					for(Long userGroupId : shareIdsFinal){
						ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
						for(Long userId : userGroupMembers){
							HashMap<String, Long[]> accountAccessibility = AuthorizationUtil.isAccountAccessible(userId,"readonly",accIdsArray);
							Long[] unauthorizedAccounts = accountAccessibility.get("UNAUTHORIZED");						
							PasswordUtils.removeFavouritePassword(unauthorizedAccounts, userId);
							PasswordUtils.removeRecentPassword(unauthorizedAccounts, userId);

							AccessControlOnShareRevoke.addAccessControlShareRevokeTask(unauthorizedAccounts, userId, entityIdFinal, userGroupId, operationTypeFinal, currentOrgId);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			// A failure part way through stops all remaining users, while users already processed
			// keep their removals.
			LOGGER.log(Level.SEVERE,ex.getMessage(),ex);
		}
	}
}
