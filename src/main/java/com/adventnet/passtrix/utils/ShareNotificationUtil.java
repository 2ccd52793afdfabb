/*
 * Records and mails share changes on accounts, resources and resource groups, and applies user and
 * user-group shares given for imported resources and accounts. sendInstantNotification picks the
 * target by its share-type code, and the per-target helpers compare new and old holder lists for
 * each access level. This yields a given list and a revoked list, each resolved to user IDs. The
 * sendMailNotification overloads fill in defaults and pass each list to the account or
 * resource/group message builder. That builder works out the subject, body, audit type and reason,
 * then hands off to the final sender, which writes one audit row per user and mails each user only
 * when notification is on. The import path is separate: shareImportedResourceAccounts splits name
 * lists, resolves IDs and inserts share rows only when none exist, auditing each insert, gated by
 * four flags read once from system properties.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public class ShareNotificationUtil {

	/**
	 * Share-type codes for sendInstantNotification, pairing a target (account, resource, resource
	 * group) with a holder kind (user or user group). They overlap numerically with
	 * ROGIVEN..MANAGEREVOKED and with ACCOUNT/RESOURCE/RGROUP, so the three sets must never be
	 * passed in place of each other.
	 */
	public static final int ACCUSERSHARED=1;
	public static final int ACCUSERGRPSHARED=2;
	public static final int RESUSERSHARED=3;
	public static final int RESUSERGRPSHARED=4;
	public static final int RESGRPUSERSHARED=5;
	public static final int RESGRPUSERGRPSHARED=6;
	
	/**
	 * Keys of the map built by getUserNameListBasedOnAccess; getGivenRevokedUserList reads the
	 * list it needs by one of these keys.
	 */
	public static final String ACCESSREVOKEDLIST="ACCESSREVOKEDLIST";
	public static final String ACCESSGIVENLIST="ACCESSGIVENLIST";
	
	
	/**
	 * Access-change codes passed as accType: odd values mark a grant and even values a revoke,
	 * paired by level (read only, read write, manage).
	 */
	public static final int ROGIVEN=1;
	public static final int ROREVOKED=2;
	public static final int RWGIVEN=3;
	public static final int RWREVOKED=4;
	public static final int MANAGEGIVEN=5;
	public static final int MANAGEREVOKED=6;
	
	/**
	 * Target codes taken by sendMailNotification as shareType; only these three values are routed,
	 * and any other value sends and audits nothing.
	 */
	public static final int ACCOUNT=1;
	public static final int RESOURCE=2;
	public static final int RGROUP=3;
	
	/**
	 * Shared logger. The import path logs skipped or existing shares at FINEST and failures at
	 * SEVERE; group-member lookups log failures at INFO.
	 */
	private static Logger log = Logger.getLogger(ShareNotificationUtil.class.getName());
	
	// Share settings applied to imported resources and accounts
	public static boolean isResourceUserShare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.resourceusershare","false").trim());
	/**
	 * Read once when the class loads. Boolean.parseBoolean is true only for "true" in any letter
	 * case after trimming, so any other value, including the "false" default, turns the matching
	 * import share off until the class is loaded again.
	 */
	public static boolean isResourceUserGroupShare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.resourceusergroupshare","false").trim());
	
	/**
	 * Account-level import share flags; the two on this line and the next gate the ACC_USER_* and
	 * ACC_USERGROUP_* fields in shareImportedResourceAccounts.
	 */
	public static boolean isAccountUsershare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.accountusershare","false").trim());
	public static boolean isAccountUserGroupShare = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resourceimport.accountusergroupshare","false").trim());
	
	/**
	 * Send Instant Mail Notification for Remote App Share, RO Share, RW Share and Manage Share.
	 * This method can be used to both while granting and revoking user/<b>User Group</b> Share. 
	 * 
	 * 	@param resourceGroupId	either ResourceID or AccountID
	 * 	@param userId	userID of logged in user 
	 * 	@param readUser List of <b>User Group</b> who have share permission as RO
	 * 	@param writeUser List of User Group who have share permission as RW
	 * 	@param manageUser List of User Group who have share permission as Manage
	 * 	@param oldReadUser Old list of user groups having share permission as RO
	 * 	@param oldWriteUser Old list of user groups having share permission as RW
	 * 	@param oldManageUser Old list of user groups having share permission as Manage
	 * 	@param notiyUponShare	To Notify upon mail
	 * @throws Exception
	 */
	public static void sendInstantNotification(int shareType, Long resourceGroupId,Long userId,Long[] readUser,Long[] writeUser,Long[] manageUser, 
			Long [] oldReadUser,Long[] oldWriteUser,Long[] oldManageUser,
			String notiyUponShare) throws Exception{
		//convert userId to userGroupNames
		ArrayList<String> readUserList = new ArrayList<String>();
		ArrayList<String> writeUserList = new ArrayList<String>();
		ArrayList<String> manageUserList = new ArrayList<String>();
		ArrayList<String> oldReadUserList = new ArrayList<String>();
		ArrayList<String> oldWriteUserList = new ArrayList<String>();
		ArrayList<String> oldManageUserList = new ArrayList<String>();

		// Each array may be null and is then skipped, leaving its list empty. Group IDs whose name
		// lookup returns null are dropped silently, so the new/old comparison further down works
		// on group names only.
		if(readUser!=null){
			for(Long userGroupId : readUser){
				String groupName = PersistenceHandler.getUserGroupName(userGroupId);
				if(groupName != null){
					readUserList.add(groupName);
				}
			}
		}

		if(writeUser!=null){
			for(Long userGroupId : writeUser){
				String groupName = PersistenceHandler.getUserGroupName(userGroupId);
				if(groupName != null){
					writeUserList.add(groupName);
				}
			}
		}

		if(manageUser!=null){
			for(Long userGroupId : manageUser){
				String groupName = PersistenceHandler.getUserGroupName(userGroupId);
				if(groupName != null){
					manageUserList.add(groupName);
				}
			}
		}

		if(oldReadUser!=null){
			for(Long userGroupId : oldReadUser){
				String groupName = PersistenceHandler.getUserGroupName(userGroupId);
				if(groupName != null){
					oldReadUserList.add(groupName);
				}
			}
		}

		if(oldWriteUser!=null){
			for(Long userGroupId : oldWriteUser){
				String groupName = PersistenceHandler.getUserGroupName(userGroupId);
				if(groupName != null){
					oldWriteUserList.add(groupName);
				}
			}
		}

		if(oldManageUser!=null){
			for(Long userGroupId : oldManageUser){
				String groupName = PersistenceHandler.getUserGroupName(userGroupId);
				if(groupName != null){
					oldManageUserList.add(groupName);
				}
			}
		}
		
		// All six arrays passed on are non-null, possibly empty, so the String overload takes
		// every access-level branch of the chosen target. Levels with no change give empty given
		// and revoked lists, which sendMailNotification ignores. resourceGroupId must not be null,
		// since toString is called on it.
		sendInstantNotification(shareType, resourceGroupId.toString(), userId, readUserList.toArray(new String[]{}), 
				writeUserList.toArray(new String[] {}), 
				manageUserList.toArray(new String[] {}), oldReadUserList.toArray(new String[] {}), 
				oldWriteUserList.toArray(new String[] {}), 
				oldManageUserList.toArray(new String[] {}), notiyUponShare);
	}


	/**
	 * Send Instant Mail Notification for Remote App Share, RO Share, RW Share and Manage Share.
	 * This method can be used to both while granting and revoking <b>User</b> Share. 
	 * 
	 * 	@param resourceId	either ResourceID or AccountID
	 * 	@param userId	userID of logged in user
	 * 	@param readUser List of <b>User</b> who have share permission as RO
	 * 	@param writeUser List of User who have share permission as RW
	 * 	@param manageUser List of Users who have share permission as Manage
	 * 	@param oldReadUser	Old list of users having share permission as RO
	 * 	@param oldWriteUser	Old list of users having share permission as RW
	 * 	@param oldManageUser	Old list of users having share permission as Manage 
	 * 	@param notiyUponShare	To notify upon mail
	 * @throws Exception
	 */ 
	
	public static void sendInstantNotification(int shareType, String resourceId,Long userId,String[] readUser,String[] writeUser,
			String[] manageUser, String [] oldReadUser, String[] oldWriteUser,String[] oldManageUser,
			String notiyUponShare) throws Exception{
		// Only the exact, case-sensitive value "on" turns on mailing. Null or any other value
		// still lets the audit rows be written, but no mail is sent.
		boolean isNotify=false;
		if(notiyUponShare!=null && notiyUponShare.equals("on")){
			isNotify=true;
			// Notify Mail
		}
		// A code outside 1..6 matches no case, so nothing is audited or mailed. The two account
		// cases take no manage lists, because accounts are handled only at the read only and read
		// write levels.
		switch (shareType) {
		case ACCUSERSHARED: // Account User Share
			// isUserGroup false with isUserId true means the arrays already hold user IDs as
			// strings, so getGivenRevokedUserList passes them through without a name lookup.
			accountUserGroupShareNotification(resourceId,userId,readUser,writeUser,oldReadUser,oldWriteUser,false,isNotify, true);
			break;

		case ACCUSERGRPSHARED: // Account User Group Share
			accountUserGroupShareNotification(resourceId,userId,readUser,writeUser,oldReadUser,oldWriteUser,true,isNotify, true);
			break;

		case RESUSERSHARED: // Resource User Share
			// The 11-argument overload used by these four cases sets isUserId to true. RESOURCE or
			// RGROUP is passed as the target code that the mail builder later switches on.
			resourceUserGroupShareNotification(RESOURCE,resourceId,userId,readUser,writeUser,manageUser,oldReadUser,oldWriteUser,oldManageUser,false,isNotify);
			break;

		case RESUSERGRPSHARED: // Resource User Group Share
			resourceUserGroupShareNotification(RESOURCE,resourceId,userId,readUser,writeUser,manageUser,oldReadUser,oldWriteUser,oldManageUser,true,isNotify);
			break;

		case RESGRPUSERSHARED: // Resource Group User Share
			resourceUserGroupShareNotification(RGROUP,resourceId,userId,readUser,writeUser,manageUser,oldReadUser,oldWriteUser,oldManageUser,false,isNotify);
			break;

		case RESGRPUSERGRPSHARED: // Resource Group User Group Share
			resourceUserGroupShareNotification(RGROUP,resourceId,userId,readUser,writeUser,manageUser,oldReadUser,oldWriteUser,oldManageUser,true,isNotify);
			break;
		} 
	}

	/**
	 * Convenience overload that treats non-group arrays as user IDs (isUserId true).
	 */
	public static void resourceUserGroupShareNotification(int shareType,String resourceId,Long userId,String[] readUser, String[] writeUser,
			String[] manageUser, String [] oldReadUser, String[] oldWriteUser,String[] oldManageUser,boolean isUserGroup, boolean isNotify)throws Exception{
		resourceUserGroupShareNotification(shareType,resourceId,userId,readUser,writeUser,manageUser,oldReadUser,oldWriteUser,oldManageUser,isUserGroup,isNotify, true);
	}
	
	/**
	 * Handles the read only, read write and manage levels in that order; within each level the
	 * given list is mailed before the revoked list. shareType here must be RESOURCE or RGROUP, not
	 * one of the 1..6 share-type codes. isUserGroup makes names expand to the member user IDs of
	 * those groups; otherwise isUserId decides whether entries are used as IDs or looked up by
	 * user name.
	 */
	public static void resourceUserGroupShareNotification(int shareType,String resourceId,Long userId,String[] readUser, String[] writeUser,
			String[] manageUser, String [] oldReadUser, String[] oldWriteUser,String[] oldManageUser,boolean isUserGroup, boolean isNotify, boolean isUserId)throws Exception{
		// These starting values are overwritten inside every branch that uses them; they only give
		// the locals a definite value.
		int accGivenType=ROGIVEN;
		int accRevokedType=ROREVOKED;
		// A level is skipped only when both its new and old arrays are null. If just one is null
		// it counts as empty: new {"a","b"} with old null gives given [a,b] and revoked [].
		if(readUser!=null || oldReadUser!=null){
			accGivenType=ROGIVEN;
			accRevokedType=ROREVOKED;
			// The map always holds both ACCESSGIVENLIST and ACCESSREVOKEDLIST, so both lookups
			// below find a list, possibly an empty one.
			HashMap userMap= getUserNameListBasedOnAccess(readUser,oldReadUser);
			ArrayList accGivenUserList=getGivenRevokedUserList(ACCESSGIVENLIST, userMap, isUserGroup, isUserId);
			// Empty lists are accepted here, because sendMailNotification returns at once when the
			// list is empty.
			sendMailNotification(shareType,accGivenType,resourceId,userId,accGivenUserList,isNotify);
			ArrayList accRevokedUserList=getGivenRevokedUserList(ACCESSREVOKEDLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType,accRevokedType,resourceId,userId,accRevokedUserList,isNotify);
		}
		if(writeUser!=null || oldWriteUser!=null){
			accGivenType=RWGIVEN;
			accRevokedType=RWREVOKED;
			HashMap userMap=getUserNameListBasedOnAccess(writeUser,oldWriteUser);
			ArrayList accGivenUserList=getGivenRevokedUserList(ACCESSGIVENLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType,accGivenType,resourceId,userId,accGivenUserList,isNotify);
			ArrayList accRevokedUserList=getGivenRevokedUserList(ACCESSREVOKEDLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType,accRevokedType,resourceId,userId,accRevokedUserList,isNotify);
		}
		// The manage level exists only for resources and resource groups; the account variant
		// below has no such branch.
		if(manageUser!=null || oldManageUser!=null){
			accGivenType=MANAGEGIVEN;
			accRevokedType=MANAGEREVOKED;
			HashMap userMap=getUserNameListBasedOnAccess(manageUser,oldManageUser);
			ArrayList accGivenUserList=getGivenRevokedUserList(ACCESSGIVENLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType,accGivenType,resourceId,userId,accGivenUserList,isNotify);
			ArrayList accRevokedUserList=getGivenRevokedUserList(ACCESSREVOKEDLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType,accRevokedType,resourceId,userId,accRevokedUserList,isNotify);
		}
	}

	/**
	 * Account counterpart of resourceUserGroupShareNotification, covering only the read only and
	 * read write levels. The target code is fixed to ACCOUNT, so the account message builder and
	 * its templates are used.
	 */
	private static void accountUserGroupShareNotification(String accountId,Long userId,String[] readUser, String[] writeUser,
			String[] oldReadUser, String[] oldWriteUser,boolean isUserGroup, boolean isNotify, boolean isUserId) throws Exception{
		int accGivenType;
		int accRevokedType;
		int shareType=ACCOUNT;
		// Same rule as for resources: a level runs when either its new or its old array is
		// non-null, and a null side counts as empty.
		if(readUser!=null || oldReadUser!=null){
			accGivenType=ROGIVEN;
			accRevokedType=ROREVOKED;
			HashMap userMap= getUserNameListBasedOnAccess(readUser,oldReadUser);
			ArrayList accGivenUserList=getGivenRevokedUserList(ACCESSGIVENLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType, accGivenType, accountId, userId, accGivenUserList, isNotify);
			ArrayList accRevokedUserList=getGivenRevokedUserList(ACCESSREVOKEDLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType, accRevokedType, accountId, userId, accRevokedUserList, isNotify);
		}
		if(writeUser!=null || oldWriteUser!=null){
			accGivenType=RWGIVEN;
			accRevokedType=RWREVOKED;
			HashMap userMap=getUserNameListBasedOnAccess(writeUser,oldWriteUser);
			ArrayList accGivenUserList=getGivenRevokedUserList(ACCESSGIVENLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType, accGivenType, accountId, userId, accGivenUserList, isNotify);
			ArrayList accRevokedUserList=getGivenRevokedUserList(ACCESSREVOKEDLIST, userMap, isUserGroup, isUserId);
			sendMailNotification(shareType, accRevokedType, accountId, userId, accRevokedUserList, isNotify);
		}
	}

	/**
	 * Older signature that defaults isUserId to false, so plain user entries are treated as login
	 * names and looked up.
	 */
	public static ArrayList getGivenRevokedUserList(String accType,HashMap userMap, boolean isUserGroup) throws Exception{
		return getGivenRevokedUserList(accType, userMap, isUserGroup, false);
	}
	
	/**
	 * Three cases choose the result. In group mode, names are expanded to distinct member user
	 * IDs. In user mode with isUserId, the stored list is returned as it is. Otherwise each entry
	 * is looked up as a user name. The empty list made first is replaced in every case.
	 */
	public static ArrayList getGivenRevokedUserList(String accType,HashMap userMap, boolean isUserGroup, boolean isUserId) throws Exception {
		ArrayList accRevokedList=(ArrayList)userMap.get(accType);
		ArrayList accRevokedUserList=new ArrayList();
		// Group expansion merges the members of all listed groups, so a user in two granted groups
		// appears once and gets one mail.
		if(isUserGroup){
			accRevokedUserList=ShareNotificationUtil.getUserIdFrmUserGrpNameList(accRevokedList);
		}else{
			// When isUserId is true the returned list is the very list held in the map, not a
			// copy.
			accRevokedUserList=isUserId ? accRevokedList : getUserIdFromUserName(accRevokedList);
		}
		return accRevokedUserList;
	}

	/**
	 * Builds one entry per name, in input order, keeping duplicates. Each lookup result is added
	 * without filtering, so the list length always equals the input length.
	 */
	public static ArrayList getUserIdFromUserName(ArrayList accGivenList) throws Exception{
		ArrayList userIdList=new ArrayList();
		int len=accGivenList.size();
		for(int i=0;i<len;i++){
			String userName=(String)accGivenList.get(i);
			// The sender later rebuilds each ID with new Long(entry.toString()), so entries must
			// be numeric.
			Long userId=PersistenceHandler.getUserId(userName);
			userIdList.add(userId);
		}
		return userIdList;
	}

	/**
	 * Send Mail Notification on Share Changes 
	 * 
	 * @param shareType Either ACCOUNT/ RESOURCE/ RESOURCE_GROUP
	 * @param accType Either RO Given, RO Revoked, RW Given, RW Revoked, Manage Given, Manage Revoked
	 * @param accResId If shareType is resource->ResourceID else AccountID 
	 * @param userId  userID of logged in user
	 * @param userList list of user IDs to be audited and notified
	 * @param isNotify
	 * @throws Exception
	 */

	public static void sendMailNotification(int shareType,int accType, String accResId, Long userId, ArrayList userList, boolean isNotify) throws Exception{
		// First link of an overload chain: each overload fills one default and delegates. Here
		// isRemoteAppShare defaults to 0 (not remote-app-only); the next overloads default
		// isBulkOperation to false, clientType to 1 and isSubGroupShare to false.
		sendMailNotification(shareType, accType, accResId, userId, userList, isNotify, 0);
	}
	
	/**
	 * Supplies isBulkOperation false and keeps the caller's remote-app flag.
	 */
	public static void sendMailNotification(int shareType,int accType, String accResId, Long userId, ArrayList userList, boolean isNotify, int isRemoteAppShare) throws Exception{
		boolean isBulkOperation=false;
		sendMailNotification(shareType,accType, accResId, userId, userList, isNotify, isBulkOperation, isRemoteAppShare);
	}
	
	/**
	 * Bulk callers enter here; the remote-app flag defaults to 0.
	 */
	public static void sendMailNotification(int shareType,int accType, String accResId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation) throws Exception{
		sendMailNotification(shareType, accType, accResId, userId, userList, isNotify, isBulkOperation, 0);
	}
	
	/**
	 * Adds isSubGroupShare false, which only matters for RGROUP targets.
	 */
	public static void sendMailNotification(int shareType,int accType, String accResId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, int isRemoteApp) throws Exception{
		sendMailNotification(shareType, accType, accResId, userId, userList, isNotify, isBulkOperation, isRemoteApp, false);
	}
	
	
	/**
	 * Sub-group callers get clientType 1 by default.
	 */
	public static void sendMailNotification(int shareType,int accType, String accResId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, int isRemoteApp, boolean isSubGroupShare) throws Exception{
		sendMailNotification(shareType,accType, accResId, userId, userList, isNotify, isBulkOperation, isRemoteApp,1, isSubGroupShare);
	}
	
	/**
	 * Lets callers set clientType while keeping isSubGroupShare false.
	 */
	public static void sendMailNotification(int shareType,int accType, String accResId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, int isRemoteApp, int clientType) throws Exception{
		sendMailNotification(shareType,accType, accResId, userId, userList, isNotify, isBulkOperation, isRemoteApp,clientType, false);
	}
	/**
	 * Final router. An empty userList returns at once, with no audit and no mail. The ACCOUNT
	 * branch has no sub-group handling, and only RGROUP passes isSubGroupShare on.
	 */
	public static void sendMailNotification(int shareType,int accType, String accResId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, int isRemoteApp, int clientType, boolean isSubGroupShare) throws Exception{
		if(!userList.isEmpty()){
			// Only the value 1 marks a remote-app-only share; 0 or any other number is treated as
			// a normal share.
			boolean isRemoteAppOnly = isRemoteApp==1?true:false; 
			switch (shareType) {
			case ACCOUNT:
				sendMailNotificationForAccShare(accType, accResId, userId, userList, isNotify,isBulkOperation, isRemoteAppOnly,clientType);
				break;

			case RESOURCE:
				sendMailNotificationForResShare(RESOURCE, accType, accResId, userId, userList, isNotify,isBulkOperation, isRemoteAppOnly,clientType);
				break;

			case RGROUP:
				sendMailNotificationForResShare(RGROUP, accType, accResId, userId, userList, isNotify,isBulkOperation, isRemoteAppOnly,clientType,isSubGroupShare);
				break;
			}
		}
	} 

	
	
	/**
	 * Overload that defaults isRemoteAppOnly to false, then clientType to 1 and isSubGroupShare to
	 * false through the next overloads.
	 */
	public static void sendMailNotificationForResShare(int shareType,int accType, String resourceId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation) throws Exception{
		sendMailNotificationForResShare(shareType, accType, resourceId, userId, userList, isNotify, isBulkOperation, false);
	}
	
	public static void sendMailNotificationForResShare(int shareType,int accType, String resourceId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, boolean isRemoteAppOnly) throws Exception{
		sendMailNotificationForResShare(shareType, accType, resourceId, userId, userList, isNotify, isBulkOperation, isRemoteAppOnly,1);
	}
	
	public static void sendMailNotificationForResShare(int shareType,int accType, String resourceId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, boolean isRemoteAppOnly, int clientType) throws Exception{
		sendMailNotificationForResShare(shareType, accType, resourceId, userId, userList, isNotify, isBulkOperation, isRemoteAppOnly, clientType,false);
	}
	/**
	 * Builds one notification for a whole list of users. It resolves the resource or group name,
	 * formats the current time and the acting user's display name, and then picks a branch by
	 * accType. Each branch fills msg and subject from a stored template or an i18n fallback, and
	 * sets auditType and a possible reason. The final sender then audits every user and mails them
	 * if isNotify is set.
	 */
	public static void sendMailNotificationForResShare(int shareType,int accType, String resourceId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, boolean isRemoteAppOnly, int clientType, boolean isSubGroupShare) throws Exception{
		String msg="";
		String subject="";
		boolean isTemplateUsed = false;
		String name="";
		String resGiven="";
		String resRevoked="";
		Long resGivenLong = null;
		Long resRevokedLong = null;
		String auditGroupName="";
		// This default stays only when accType matches none of the six access-change codes; each
		// branch below sets its own audit type.
		String auditType = isRemoteAppOnly?AuditConstants.remoteAppOnlyShareGiven:AuditConstants.readOnlyShareGiven;
		// For a resource the grant and revoke template keys are 19 and 20. The branches below
		// compare against these same values to choose resource rather than group template details.
		if(shareType==RESOURCE){
			name=PersistenceHandler.getResourceName(new Long(resourceId));
			resGiven = "java.ShareNotificationUtil.ResShareGivenMsg";
			resRevoked = "java.ShareNotificationUtil.ResShareRevokedMsg";
			resGivenLong = new Long(19);
			resRevokedLong = new Long(20);
		}
		// For a group the keys are 21 and 22, and a separate audit label is kept so the mail text
		// can use the plain group name while the audit row gets the suffixed one.
		if(shareType==RGROUP){
			name=PMPUtils.getGroupName(new Long(resourceId));
			resGiven = "java.ShareNotificationUtil.ResGroupShareGivenMsg";
			resRevoked = "java.ShareNotificationUtil.ResGroupShareRevokedMsg";
			resGivenLong = new Long(21);
			resRevokedLong = new Long(22);
			auditGroupName=name+" (Group Name)";
		}
		
		// This default subject survives only on the i18n fallback path; a stored template replaces
		// it with its own subject.
		subject = I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
		final Date date1 = new Date();
		// The formatter is made per call in the default locale and time zone. The timestamp shows
		// the short weekday, the day, the short month name, the year and the 24-hour time with
		// seconds.
		final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
		final String fdate = sdf.format(date1);
		final String userName = PMPUtils.getUserName(userId);
		String userFullName = PMPUtils.getUserAuditName(userId);
		// Two forms of the URL are kept: mailUrl stays plain for the template details, and url
		// becomes an HTML link used as the last argument of the fallback i18n messages.
		String url=getPMPURL();
		String mailUrl = url;
		url="<a href=\"" + PasstrixliteUtil.encodeURL(url)+"\">here</a>"; 
		String reason="";
		String loginUser=userName;
		// The display name gets the login name appended when the two differ, for example "Admin
		// User" and "admin" give "Admin User( admin )". The final sender builds recipient names
		// the same way but without the inner spaces.
		if(!userName.equals(userFullName)){
			userFullName=userFullName+ "( "+userName+" )";
		}

		// For read only, the access label is either the remote-app-only text or the read text. The
		// revoke branch below uses the same choice of label.
		if(accType==ROGIVEN){ //Given ReadOnly Share 
			String accTypeMsg = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.RemoteAppOnly"):I18NUserUtil.getMsg("java.ShareNotificationUtil.Read");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(resGivenLong);
			// An empty Hashtable means no stored template, so the i18n fallback is used. When a
			// template exists, its raw MESSAGE and SUBJECT are filled by replaceTemplateWithData,
			// where the final argument is true for the subject only. isTemplateUsed then tells the
			// final sender to substitute each recipient's name rather than prepend a greeting.
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails; 
				// resGivenLong is 19 only when shareType is RESOURCE, so this test picks resource
				// details over group details.
				if(resGivenLong.longValue() == 19l){
				mailTempDetails = MailTemplateDetails.resourceShareTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				} else {
				mailTempDetails = MailTemplateDetails.resourceGrpShareTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				}
				// Placeholders such as %USERFULLNAME% that depend on the recipient are filled
				// later, per user, in the final sender.
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, resGivenLong, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, resGivenLong, true);
				isTemplateUsed = true;
			} else {
				msg = I18NUserUtil.getMsg(resGiven, accTypeMsg, name, userFullName, fdate, url);
			}
			auditType = isRemoteAppOnly?AuditConstants.remoteAppOnlyShareGiven:AuditConstants.readOnlyShareGiven ;
			// When a share is both bulk and sub-group, the sub-group reason set next overwrites
			// the bulk reason.
			if(isBulkOperation){
				reason = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkRemoteAppOnlyShare_Given"):I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadOnlyShare_Given");
			}
			// Sub-group reasons are only set here in the resource builder; the account builder has
			// no sub-group case.
			if(isSubGroupShare){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.SubGroup_ReadOnlyShare_Given.reason.audit");
			}
		}

		// Revoke branch mirroring the grant branch, using the revoke key (20 or 22) and the revoke
		// template-detail builders.
		if(accType==ROREVOKED){ //Revoked ReadOnly Share   
			String accTypeMsg = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.RemoteAppOnly"):I18NUserUtil.getMsg("java.ShareNotificationUtil.Read");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(resRevokedLong);
			if (templateDetails.size() != 0){
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails;
				if(resRevokedLong.longValue() == 20l){
					mailTempDetails = MailTemplateDetails.resourceShareRevokeTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				} else {
					mailTempDetails = MailTemplateDetails.resourceGrpShareRevokeTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				}
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, resRevokedLong, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, resRevokedLong, true);
				isTemplateUsed = true;
			} else {
				msg = I18NUserUtil.getMsg(resRevoked, accTypeMsg, name, userFullName, fdate, url);
			}
			// The remote-app flag changes the audit type for read only changes only; the read
			// write and manage branches ignore it.
			auditType = isRemoteAppOnly?AuditConstants.remoteAppOnlyShareRevoked:AuditConstants.readOnlyShareRevoked;
			if(isBulkOperation){
				reason = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkRemoteAppOnlyShare_Revoked"):I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadOnlyShare_Revoked");
			}
			if(isSubGroupShare){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.SubGroup_ReadOnlyShare_Revoked.reason.audit");
			}
		}

		// The read write label never depends on isRemoteAppOnly.
		if(accType==RWGIVEN){  //RW Share Given
			String accTypeMsg = I18NUserUtil.getMsg("java.ShareNotificationUtil.Write");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(resGivenLong);
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails;
				if(resGivenLong.longValue() == 19l){
					mailTempDetails = MailTemplateDetails.resourceShareTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				} else {
					mailTempDetails = MailTemplateDetails.resourceGrpShareTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				}
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, resGivenLong, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, resGivenLong, true);
				isTemplateUsed = true;	
			} else {
				msg = I18NUserUtil.getMsg(resGiven, accTypeMsg, name, userFullName, fdate, url);
			}
			// Bulk and sub-group reasons are specific to the access level, so each branch sets its
			// own keys.
			auditType = AuditConstants.readWriteShareGiven;
			if(isBulkOperation){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadWriteShare_Given");
			}
			if(isSubGroupShare){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.SubGroup_ReadWriteShare_Given.reason.audit");
			}
		}

		if(accType==RWREVOKED){  //RW Share Revoked
			String accTypeMsg = I18NUserUtil.getMsg("java.ShareNotificationUtil.Write");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(resRevokedLong);
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails;
				if(resRevokedLong.longValue() == 20l){
					mailTempDetails = MailTemplateDetails.resourceShareRevokeTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				} else {
					mailTempDetails = MailTemplateDetails.resourceGrpShareRevokeTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				}
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, resRevokedLong, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, resRevokedLong, true);
				isTemplateUsed = true;	
			} else {
				msg = I18NUserUtil.getMsg(resRevoked, accTypeMsg, name, userFullName, fdate, url);
			}
			auditType = AuditConstants.readWriteShareRevoked;
			if(isBulkOperation){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadWriteShare_Revoked");
			}
			if(isSubGroupShare){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.SubGroup_ReadWriteShare_Revoked.reason.audit");
			}
		}

		// The manage label comes from a report message key rather than a ShareNotificationUtil
		// key, so changing that key changes both places.
		if(accType==MANAGEGIVEN){  //Given Manage Share 
			// In Template Details ACCESSTYPE has to be replaced with Manage instead of "Manage"
			String accTypeMsg = I18NUserUtil.getMsg("java.ReportUtil.Manage");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(resGivenLong);
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails ; 
				if(resGivenLong.longValue() == 19l){
					mailTempDetails = MailTemplateDetails.resourceShareTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				} else {
					mailTempDetails = MailTemplateDetails.resourceGrpShareTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				}
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, resGivenLong, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, resGivenLong, true);
				isTemplateUsed = true;	
			} else {
				msg = I18NUserUtil.getMsg(resGiven, accTypeMsg, name, userFullName, fdate, url);
			}
			auditType = AuditConstants.manageShareGiven;
			if(isBulkOperation){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkManageShare_Given");
			}
			if(isSubGroupShare){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.SubGroup_ManageShare_Given.reason.audit");
			}
		}

		// Revoke counterpart of the manage grant; only the template key, the detail builder, the
		// fallback message and the audit type differ.
		if(accType==MANAGEREVOKED){  //Revoked Manage Share
			// In Template Details ACCESSTYPE has to be replaced with Manage instead of "Manage"
			String accTypeMsg = I18NUserUtil.getMsg("java.ReportUtil.Manage");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(resRevokedLong);
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails ;
				if(resRevokedLong.longValue() == 20l){
					mailTempDetails = MailTemplateDetails.resourceShareRevokeTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				} else {
					mailTempDetails = MailTemplateDetails.resourceGrpShareRevokeTemplate(userId, accTypeMsg, name, fdate, mailUrl);
				}
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, resRevokedLong, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, resRevokedLong, true);
				isTemplateUsed = true;
			} else {
				msg = I18NUserUtil.getMsg(resRevoked, accTypeMsg, name, userFullName, fdate, url);
			}
			auditType = AuditConstants.manageShareRevoked;
			if(isBulkOperation){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkManageShare_Revoked");
			}
			if(isSubGroupShare){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.SubGroup_ManageShare_Revoked.reason.audit");
			}
		}
		
		// The swap happens after the message is built, so the mail shows the plain group name and
		// only the audit row shows the suffixed label.
		if(shareType==RGROUP)
			name=auditGroupName;
		
		// For a plain change the reason equals the audit type. Bulk and sub-group changes keep the
		// specific reason set in the branch, or an empty string if no branch matched.
		if(!isBulkOperation && !isSubGroupShare)
			reason=auditType;
			
		// Resource and group shares have no account, so the account-name slot of the audit row
		// gets "N/A".
		sendMailNotification(isTemplateUsed, subject, msg, userList, isNotify, name ,"N/A", loginUser, auditType, reason,clientType);
	}
	
	public static String getPMPURL() throws Exception{
		String url=PersistenceHandler.getAccessURL();
		// Only null triggers the fallback, so an empty configured URL is returned as it is.
		if (url==null) {
			String servername=PasstrixliteUtil.getServerName();
			String serverport=ClientUtil.getServerPort();
			url="https://"+servername+":"+serverport+"/" ;
		}
		return url;
	}
	
	/**
	 * Send Mail Notification to users when Account Share has been Revoked or Given
	 * 
	 * @param accType
	 * @param accountId
	 * @param userId
	 * @param userList
	 * @param isNotify
	 * @throws Exception
	 */
	public static void sendMailNotificationForAccShare(int accType, String accountId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation) throws Exception{
		sendMailNotificationForAccShare(accType, accountId, userId, userList, isNotify, isBulkOperation,false);
	}
	
	public static void sendMailNotificationForAccShare(int accType, String accountId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, boolean isRemoteAppOnly) throws Exception{
		sendMailNotificationForAccShare(accType, accountId, userId, userList, isNotify, isBulkOperation,isRemoteAppOnly,1);
	}
	
	/**
	 * Account counterpart of the resource builder. It resolves the account's resource for the
	 * resource name, uses template keys 17 (grant) and 18 (revoke), and handles only the four read
	 * only and read write codes. Any other accType leaves msg empty and keeps the read-only-given
	 * audit type.
	 */
	public static void sendMailNotificationForAccShare(int accType, String accountId, Long userId, ArrayList userList, boolean isNotify, boolean isBulkOperation, boolean isRemoteAppOnly, int clientType) throws Exception{
		String msg="";
		// accountId must hold a numeric string, because it is parsed with new Long.
		final Long resId=PMPNotificationUtils.getResourceId(new Long(accountId));
		final String name=PersistenceHandler.getResourceName(resId);
		final String accName=PMPUtils.getAccountName(new Long(accountId));
		final Date date1 = new Date();
		final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
		final String fdate = sdf.format(date1);
		final String userName = PMPUtils.getUserName(userId);
		String userFullName = PMPUtils.getUserAuditName(userId);
		String url=getPMPURL();
		String mailUrl = url;
		url="<a href=\"" + PasstrixliteUtil.encodeURL(url)+"\">here</a>"; 
		// Both audit type and reason start at the read-only-given value; the branches change them,
		// and a non-bulk call resets the reason to the final audit type.
		String auditType = isRemoteAppOnly?AuditConstants.remoteAppOnlyShareGiven:AuditConstants.readOnlyShareGiven;
		String reason = isRemoteAppOnly?AuditConstants.remoteAppOnlyShareGiven:AuditConstants.readOnlyShareGiven;
		String loginUser=userName;
		boolean isTemplateUsed = false;
		String subject = I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
		if (!userName.equals(userFullName)) {
			userFullName=userFullName+ "( "+userName+" )";
		}
		// Unlike the resource builder, the template details here carry both the account name and
		// the resource name.
		if (accType == ROGIVEN) { // Read only Access
			String accTypeMsg = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.RemoteAppOnly"):I18NUserUtil.getMsg("java.ShareNotificationUtil.Read");
			// Grants always look up key 17, with no choice between resource and group.
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(17));
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				
				MailTemplateDetails mailTempDetails = MailTemplateDetails.userAccountShareTemplate(userId, accTypeMsg, accName, name, fdate, mailUrl);
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, 17l, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 17l, true);
				isTemplateUsed = true;
			} else {
				msg = I18NUserUtil.getMsg("java.ShareNotificationUtil.AccShareGivenMsg", accTypeMsg, accName, name, userFullName, fdate, url);
			}
			auditType = isRemoteAppOnly?AuditConstants.remoteAppOnlyShareGiven:AuditConstants.readOnlyShareGiven;
			if(isBulkOperation){
				reason = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkRemoteAppOnlyShare_Given"):I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadOnlyShare_Given");
			}
		}
		// Revokes use key 18 and the revoke detail builder; the fallback message takes the same
		// six arguments as the grant message.
		if (accType == ROREVOKED) { // Read only Revoked Access
			String accTypeMsg = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.RemoteAppOnly"):I18NUserUtil.getMsg("java.ShareNotificationUtil.Read");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(18));
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails = MailTemplateDetails.userAccountRevokeTemplate(userId, accTypeMsg, accName, name, fdate, mailUrl);
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, 18l, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 18l, true);
				isTemplateUsed = true;
			} else {		
				msg = I18NUserUtil.getMsg("java.ShareNotificationUtil.AccShareRevokedMsg", accTypeMsg, accName, name, userFullName, fdate, url);
			}
			auditType = isRemoteAppOnly?AuditConstants.remoteAppOnlyShareRevoked:AuditConstants.readOnlyShareRevoked;
			if(isBulkOperation){
				reason = isRemoteAppOnly?I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkRemoteAppOnlyShare_Revoked"):I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadOnlyShare_Revoked");
			}
		}
		// Read write ignores isRemoteAppOnly for both the label and the audit type.
		if (accType == RWGIVEN) { // Read Write Access
			String accTypeMsg = I18NUserUtil.getMsg("java.ShareNotificationUtil.Write");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(17));
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");
				MailTemplateDetails mailTempDetails = MailTemplateDetails.userAccountShareTemplate(userId, accTypeMsg, accName, name, fdate, mailUrl);
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, 17l, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 17l, true);
				isTemplateUsed = true;
			} else {	
				msg = I18NUserUtil.getMsg("java.ShareNotificationUtil.AccShareGivenMsg", accTypeMsg, accName, name, userFullName, fdate, url);			
			}
			auditType = AuditConstants.readWriteShareGiven;
			if(isBulkOperation){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadWriteShare_Given");
			}
		}
		// Last access level handled for accounts; a manage code falls through all four branches.
		if (accType == RWREVOKED) { // Read Write Revoked Access
			String accTypeMsg = I18NUserUtil.getMsg("java.ShareNotificationUtil.Write");
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(18));
			if (templateDetails.size() != 0) {
				msg = (String) templateDetails.get("MESSAGE");
				subject = (String) templateDetails.get("SUBJECT");	
				MailTemplateDetails mailTempDetails = MailTemplateDetails.userAccountRevokeTemplate(userId, accTypeMsg, accName, name, fdate, mailUrl);
				msg = MailTemplateUtils.replaceTemplateWithData(msg, mailTempDetails, 18l, false);
				subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 18l, true);
				isTemplateUsed = true;
			} else {		
				msg = I18NUserUtil.getMsg("java.ShareNotificationUtil.AccShareRevokedMsg", accTypeMsg, accName, name, userFullName, fdate, url);
			}
			auditType = AuditConstants.readWriteShareRevoked;
			if(isBulkOperation){
				reason = I18NUserUtil.getMsg("java.ShareNotificationUtil.BulkReadWriteShare_Revoked");
			}
		}
		// There is no sub-group case here, so only the bulk flag keeps the branch reason.
		if(!isBulkOperation){
			reason=auditType;
		}
		// Unlike resource shares, the real account name goes into the audit row's account slot.
		sendMailNotification(isTemplateUsed, subject, msg, userList, isNotify, name, accName, loginUser, auditType, reason,clientType);
	}
	
	/**
	 * Replaces each %NAME% placeholder in the template MESSAGE with String.replaceAll. Each
	 * placeholder is replaced only if present, and the organization placeholder only when MSP mode
	 * is on.
	 */
	private static String getMessageFromTemplateDetails(Hashtable templateDetails, String accTypeMsg,String accName, String name, String userName, String fdate, String url) throws Exception {
		String message = (String) templateDetails.get("MESSAGE");
		// replaceAll treats a backslash in the replacement as an escape, so backslashes in names
		// are doubled first. For example, a user name written corp\admin becomes corp\\admin and
		// is inserted as corp\admin.
		if (message.indexOf("%USERNAME%") != -1) {
			userName = userName.replaceAll("\\\\", "\\\\\\\\");
			message = message.replaceAll("\\%USERNAME\\%", userName);
		}
		if (message.indexOf("%ACCESSTYPE%") != -1) {
			message = message.replaceAll("\\%ACCESSTYPE\\%", accTypeMsg);
		}
		if (message.indexOf("%ACCOUNTNAME%") != -1) {
			accName = accName.replaceAll("\\\\", "\\\\\\\\");
			message = message.replaceAll("\\%ACCOUNTNAME\\%", accName);
		}
		if (message.indexOf("%RESOURCENAME%") != -1) {
			name = name.replaceAll("\\\\", "\\\\\\\\");
			message = message.replaceAll("\\%RESOURCENAME\\%", name);
		}
		if (message.indexOf("%RESOURCEGROUPNAME%") != -1) {
			name = name.replaceAll("\\\\", "\\\\\\\\");
			message = message.replaceAll("\\%RESOURCEGROUPNAME\\%", name);
		}
		if (message.indexOf("%DATEANDTIME%") != -1) {
			message = message.replaceAll("\\%DATEANDTIME\\%", fdate);
		}
		// Both URL placeholders receive the same value from getPMPURL.
		if (message.indexOf("%PMP_URL%") != -1) {
			message = message.replaceAll("\\%PMP_URL\\%", getPMPURL());
		}
		if (message.indexOf("%PAM360_URL%") != -1) {
			message = message.replaceAll("\\%PAM360_URL\\%", getPMPURL());
		}
		
		// The organization placeholder is filled with the login URL of the organization taken from
		// the current thread's context.
		if(MSPUtil.isMSPEnabled && message.indexOf("%ORGANIZATIONNAME%")!=-1){
				String orgName=OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
				message = message.replaceAll("\\%ORGANIZATIONNAME\\%", orgName);
			}
		return message;
	}
	
	
	public static void sendMailNotification(boolean isTemplateUsed, String subject, String msg, ArrayList userList, boolean isNotify, String resName, String accName, String loginUser, String auditType, String reason) throws Exception {
		sendMailNotification(isTemplateUsed, subject, msg, userList, isNotify, resName, accName, loginUser, auditType, reason,1);
	}
	
	/**
	 * Works through the recipient list one user at a time: it resolves the display name, writes an
	 * audit row, and then, if notifying, builds a personalized body and mails it to a well-formed
	 * address. The same subject, message, audit type and reason apply to every recipient.
	 */
	public static void sendMailNotification(boolean isTemplateUsed, String subject, String msg, ArrayList userList, boolean isNotify, String resName, String accName, String loginUser, String auditType, String reason, int clientType) throws Exception {
		// Without available credentials, such as a call outside a request, the audit records
		// "localhost" as the source address.
		String ipAddress=PasstrixliteUtil.isCredentialAvailable()?ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()):"localhost";
		// Reaching this method with an empty list writes no audit and sends no mail.
		if(!userList.isEmpty()){
			final int len=userList.size();
			for(int i=0;i<len;i++){
				// Entries may be Long IDs or numeric strings, because both are converted through
				// toString.
				Long userId=new Long(userList.get(i).toString());
				String userFullName=PMPUtils.getUserAuditName(userId);
				String userName = PMPUtils.getUserName(userId);

				// Recipient names are written "Full Name(login)" with no inner spaces when the two
				// differ.
				if (!userName.equals(userFullName)) {
					userFullName=userFullName+ "("+userName+")";
				}
				// The audit row is written for every user whether or not mail goes out, so turning
				// notification off never drops the audit trail.
				PersistenceHandler.resourceAudit(resName, accName, loginUser, ipAddress, auditType, reason, userFullName, null, MSPUtil.getAuditTableName(),clientType,null);

				// Mail is only built when the caller asked for notification; the audit step above
				// has already run.
				if (isNotify) {
					String message = "";
					// the template subject is kept intact so each recipient gets their own name
					String mailSubject = subject;
					// Matcher.quoteReplacement keeps any $ or backslash in a name literal during
					// the regex replacement.
					if (isTemplateUsed) {
						message = msg.replaceAll("\\%USERFULLNAME\\%", Matcher.quoteReplacement(userFullName));
						mailSubject = subject.replaceAll("\\%USERFULLNAME\\%", Matcher.quoteReplacement(userFullName));
					} else {
						// Without a template, the body is a localized greeting with the
						// recipient's name, a <br>, and then the shared message.
						message=I18NUserUtil.getMsg("java.EditUser.Hi_uName",userFullName)+"<br>"+ msg ;
					}
					String email = PersistenceHandler.getEmail(userId);
					// Users with no email, or an address that fails the pattern, are skipped
					// silently; their audit row is still written.
					if (email != null && ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", email)) {
						String[] toAdd = {email};
						// Each recipient gets a separate mail sent as UTF-8 HTML, so addresses are
						// not exposed to other recipients.
						ClientUtil.sendMail(toAdd, mailSubject, message, null,"text/html;charset=UTF-8");
					}
				}
			}
		}
	}

	/**
	 * Splits users into those who have been given access and those whose access has been revoked,
	 * by comparing the new and old lists. Users present in both lists are left out of both.
	 * 
	 * @param newAccessType users having the access now
	 * @param oldAccessType users having had the access before
	 * @return map holding the ACCESSGIVENLIST and ACCESSREVOKEDLIST lists
	 */
	private static HashMap<String, ArrayList<String>> getUserNameListBasedOnAccess(String[] newAccessType,String oldAccessType[]) throws Exception {
		// The arrays are copied into new lists, so the caller's arrays are never changed.
		HashMap<String, ArrayList<String>> userNameListMap=new HashMap<String, ArrayList<String>>();
		ArrayList aList=null;
		ArrayList bList=null;
		// A null array is treated as empty; the caller only reaches this method when at least one
		// side is non-null.
		if(newAccessType==null){
			aList=new ArrayList();
		}else{
			aList = new ArrayList(Arrays.asList(newAccessType));
		}
		if(oldAccessType==null){
			bList=new ArrayList();
		}else{
			bList = new ArrayList(Arrays.asList(oldAccessType));
		}
		// The names common to both sides are found and then removed from both. For example, new
		// {a,b,c} with old {b,d} gives common {b}, given {a,c} and revoked {d}.
		ArrayList cList = new ArrayList();
		cList.addAll(aList);
		cList.retainAll(bList);
		// removeAll drops every occurrence, so a name that is duplicated and also common
		// disappears completely, while duplicates of an uncommon name stay.
		aList.removeAll(cList);
		userNameListMap.put(ACCESSGIVENLIST, aList);
		// The common list is built before either removal, so removing from the new list does not
		// affect what is removed from the old list.
		bList.removeAll(cList);
		userNameListMap.put(ACCESSREVOKEDLIST, bList);
		return userNameListMap;
	}
	/**
	 * Resolves group names to the distinct IDs of their members by joining groups to membership
	 * rows and filtering on group name. On any failure it logs and returns whatever was gathered,
	 * usually an empty list, so a lookup error sends no mail rather than throwing.
	 */
	public static ArrayList getUserIdFrmUserGrpNameList(ArrayList userGrpNameList) throws Exception{
		ArrayList userIdList=new ArrayList();
		try {
			// Only USERID from the membership rows is read; the group columns are selected so the
			// join and the name filter can be applied.
			Table baseTable = new Table("Ptrx_UserGroup");
			SelectQuery query = new SelectQueryImpl(baseTable);
			String[] confJoinCol1 = { "USERGROUPID" };
			String[] confJoinCol2 = { "USERGROUPID" };
			Column confColumn = new Column("Ptrx_UserGroup","USERGROUPID");
			query.addSelectColumn(confColumn);
			query.addSelectColumn(new Column("Ptrx_UserGroup", "GROUPNAME"));
			query.addSelectColumn(new Column("Ptrx_UserGroupMembers","USERGROUPID"));
			query.addSelectColumn(new Column("Ptrx_UserGroupMembers","USERID"));
			Join userGroupJoin = new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers",
					confJoinCol1, confJoinCol2, 2);
			query.addJoin(userGroupJoin);
			// The criteria values are built from the whole name list in one step, so a single
			// query covers all the groups.
			Criteria crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"),PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(userGrpNameList.toArray()), 8);
			query.setCriteria(crit);
			// A single fetch returns the rows of both tables; only membership rows matter for the
			// result.
			DataObject dataObj=PersistenceHandler.persistence.get(query);
			// Groups with no members, or no matching groups at all, give no membership rows, and
			// the empty list is returned.
			if(dataObj.containsTable("Ptrx_UserGroupMembers")){
				Iterator iter = dataObj.getRows("Ptrx_UserGroupMembers");
				while(iter.hasNext()){
					Row row=(Row)iter.next();
					Long userId=(Long)row.get("USERID");
					// contains keeps each member once, in the order the rows are returned.
					if(!userIdList.contains(userId)){
						userIdList.add(userId);
					}
				}
			}
		} catch (Exception e) {
			// Logged at INFO and swallowed, so callers cannot tell a failed lookup from groups
			// that have no members.
			log.log(Level.INFO,e.getMessage(),e);
		}
		return userIdList;
	}
    // Shares imported resources and accounts
    public static void shareImportedResourceAccounts(String resourceName,Long resourceID,String accountName,Long accountID,Long ownerId, HashMap<String,String> customImportShareFieldValues){
        // Applies the import share fields for one resource and account. Each field holds names
        // joined by a separator, and is applied only when its flag is on and the field is present.
        // Within each group of fields, view is applied before modify, and modify before complete.
        log.finest(" ## shareImportedResourceAccounts ## Resource : "+resourceName+" with RESOURCEID : "+resourceID+" . Account Name : "+accountName+" with ACCOUNTID : "+accountID+" . OwnerId : "+ownerId);
        log.finest(" Share Details Map ::: "+customImportShareFieldValues);

        // Missing, empty or literal "null" values fall back to "#". Any other value is trimmed and
        // used.
        String nameSeperator=PasstrixliteUtil.getSystemProperty("resourceimport.nameseparator");
        // String.split treats the separator as a regular expression, so a separator such as | or .
        // acts as regex syntax, not as a literal character.
        nameSeperator=isValid(nameSeperator)?nameSeperator.trim():"#";
        
        String userNames=null;
        String userGroupNames=null;
        ArrayList<Long> userIdList=new ArrayList<Long>();
        ArrayList<Long> userGroupIdList=new ArrayList<Long>();

        //RESOURCE USER SHARE
        userNames=customImportShareFieldValues.get("RES_USER_VIEW_RESOURCE");
        // Users already sharing the resource are skipped by resourceUserShare. For example, a user
        // listed in both the view field and the modify field keeps readonly, because the view
        // field is applied first.
        if(isResourceUserShare == true && userNames!=null){
            userIdList=getUserIdList(userNames, nameSeperator); //RO
            for(Long userId:userIdList){
                resourceUserShare(resourceID, ownerId, userId, "readonly");
            }
        }
        // The modify field becomes readwrite rows; it never upgrades an existing resource share.
        userNames=customImportShareFieldValues.get("RES_USER_MODIFY_RESOURCE");
        if(isResourceUserShare == true && userNames!=null){
            userIdList=getUserIdList(userNames, nameSeperator); //RW
            for(Long userId:userIdList){
                resourceUserShare(resourceID, ownerId, userId, "readwrite");
            }
        }
        // The complete field is the manage level; it is stored as the access type "complete".
        userNames=customImportShareFieldValues.get("RES_USER_COMPLETE_RESOURCE");
        if(isResourceUserShare == true && userNames!=null){
            userIdList=getUserIdList(userNames, nameSeperator); //MGNT
            for(Long userId:userIdList){
                resourceUserShare(resourceID, ownerId, userId, "complete");
            }
        }
        
        //RESOURCE USERGROUP SHARE
        userGroupNames =customImportShareFieldValues.get("RES_USERGROUP_VIEW_RESOURCE"); //RO
        // Existing group shares on the resource are left unchanged; only new pairs are inserted.
        if(isResourceUserGroupShare == true && userGroupNames!=null){
            userGroupIdList=getUserGroupIdList(userGroupNames, nameSeperator);
            for(Long userGroupId:userGroupIdList){
                resourceUserGroupShare(resourceID, ownerId, userGroupId, "readonly");
            }
        }
        userGroupNames =customImportShareFieldValues.get("RES_USERGROUP_MODIFY_RESOURCE"); //RW
        if(isResourceUserGroupShare == true && userGroupNames!=null){
            userGroupIdList=getUserGroupIdList(userGroupNames, nameSeperator);
            for(Long userGroupId:userGroupIdList){
                resourceUserGroupShare(resourceID, ownerId, userGroupId, "readwrite");
            }
        }
        // The complete level for groups follows the same insert-only rule.
        userGroupNames =customImportShareFieldValues.get("RES_USERGROUP_COMPLETE_RESOURCE"); //MNGT
        if(isResourceUserGroupShare == true && userGroupNames!=null){
            userGroupIdList=getUserGroupIdList(userGroupNames, nameSeperator);
            for(Long userGroupId:userGroupIdList){
                resourceUserGroupShare(resourceID, ownerId, userGroupId, "complete");
            }
        }

        //ACCOUNT USER SHARE
        userNames=customImportShareFieldValues.get("ACC_USER_VIEW_RESOURCE");
        // Accounts take only view and modify fields; there is no complete level for account
        // shares.
        if(isAccountUsershare == true && userNames!=null){
            userIdList=getUserIdList(userNames, nameSeperator);
            for(Long userId:userIdList){
                accountUserShare(resourceID, accountID, ownerId, userId, "readonly");
            }
        }
        // An account user already shared keeps its access, since accountUserShare never updates
        // existing rows.
        userNames=customImportShareFieldValues.get("ACC_USER_MODIFY_RESOURCE");
        if(isAccountUsershare == true && userNames!=null){
            userIdList=getUserIdList(userNames, nameSeperator);
            for(Long userId:userIdList){
                accountUserShare(resourceID, accountID, ownerId, userId, "readwrite");
            }
        }
        //ACCOUNT USERGROUP SHARE
        userGroupNames=customImportShareFieldValues.get("ACC_USERGROUP_VIEW_RESOURCE"); //RO
        // Group shares on accounts can be upgraded. A group listed in both the view and the modify
        // fields is first inserted as readonly, and is then raised to readwrite by the second
        // pass.
        if(isAccountUserGroupShare == true && userGroupNames!=null){
            userGroupIdList=getUserGroupIdList(userGroupNames, nameSeperator);
            for(Long userGroupId:userGroupIdList){
                accountUserGroupShare(resourceID, accountID, ownerId, userGroupId, "readonly");
            }
        }
        // This modify pass is the one that can trigger the upgrade in accountUserGroupShare.
        userGroupNames=customImportShareFieldValues.get("ACC_USERGROUP_MODIFY_RESOURCE");// RW
        if(isAccountUserGroupShare == true && userGroupNames!=null){
            userGroupIdList=getUserGroupIdList(userGroupNames, nameSeperator);
            for(Long userGroupId:userGroupIdList){
                accountUserGroupShare(resourceID, accountID, ownerId, userGroupId, "readwrite");
            }
        }
    }
  //resourceUserShare
    public static void resourceUserShare(Long resourceID, Long ownerId,
            Long shareUserId, String accessType) {

        // Inserts a resource user share only when no row exists yet for this resource and shared
        // user, then audits it with a localized permission label. Any exception is logged and
        // swallowed, so one bad row does not stop the rest of the import.
        try {
            // isValid only rejects null, "null" and the empty string, so any other access type
            // text is stored as given.
            if (resourceID != null && shareUserId != null
                    && isValid(accessType)) {
                Criteria criteria = new Criteria(new Column(
                        "Ptrx_ResourceUser", "RESOURCEID"), resourceID, 0);
                criteria = criteria.and(new Criteria(new Column(
                        "Ptrx_ResourceUser", "SHAREDUSERID"), shareUserId, 0));
                DataObject shareDo = PersistenceHandler.getObjects("Ptrx_ResourceUser",
                        criteria);

                // An existing share for the pair is left as it is, with no update and no audit.
                if (!shareDo.containsTable("Ptrx_ResourceUser")) {
                    DataObject resUserShareDo = PersistenceHandler.getNewDO();
                    Row resUserShareRow = new Row("Ptrx_ResourceUser");
                    // The owner is stored as the granting user of the share row.
                    resUserShareRow.set("USERID", ownerId);
                    resUserShareRow.set("RESOURCEID", resourceID);
                    resUserShareRow.set("SHAREDUSERID", shareUserId);
                    resUserShareRow.set("ACCESSTYPE", accessType);
                    resUserShareDo.addRow(resUserShareRow);
                    PersistenceHandler.update(resUserShareDo);

                    String resourceName = PersistenceHandler
                            .getResourceName(resourceID);

                    // The login name and the remote host come from the current context, so the
                    // audit shows the user and host that ran the import.
                    String loginUser = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil
                            .getHostName());

                    // readwrite maps to the modify label and complete to the manage label;
                    // readonly, or any other value, keeps the view label.
                    String permission = I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.View");
                    permission = "readwrite".equals(accessType) ? I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.Modify")
                            : permission;
                    permission = "complete".equals(accessType) ? I18NUtil
                            .getMsg("java.ReportUtil.Manage") : permission;

                    // Resource-level shares have no account, so the account slot gets a localized
                    // not-applicable text.
                    PersistenceHandler.resourceAudit(resourceName, I18NUtil
                            .getMsg("java.AddAccountAction.NA"), loginUser,
                            ipAddress, AuditConstants.resourceUserShareChanged,
                            I18NUtil.getMsg("importresource.share.reason",
                                    new String[] { permission }));
                }
            }
        } catch (Exception e) {
            // The error is both logged and printed to standard error, and the method then returns
            // normally.
            log.log(Level.SEVERE, e.getMessage(), e);
            e.printStackTrace();
        }

    }

    //resourceUserGroupShare
    public static void resourceUserGroupShare(Long resourceID, Long ownerId,
            Long shareUserGroupId, String accessType) {

        // Group counterpart of resourceUserShare. It is insert-only, keyed on resource and user
        // group, and audits the share as a user-group share change.
        try {
            if (resourceID != null && shareUserGroupId != null
                    && isValid(accessType)) {                
                Criteria criteria = new Criteria(new Column(
                        "Ptrx_ResUserGroup", "RESOURCEID"), resourceID, 0);
                criteria = criteria.and(new Criteria(new Column(
                        "Ptrx_ResUserGroup", "USERGROUPID"), shareUserGroupId,
                        0));
                DataObject shareDo = PersistenceHandler.getObjects("Ptrx_ResUserGroup",
                        criteria);

                // Unlike the user variant, an existing pair is logged at FINEST before being
                // skipped.
                if (!shareDo.containsTable("Ptrx_ResUserGroup")) {
                    DataObject share = PersistenceHandler.getNewDO();
                    Row r1 = new Row("Ptrx_ResUserGroup");
                    r1.set("USERID", ownerId);
                    r1.set("RESOURCEID", resourceID);
                    r1.set("USERGROUPID", shareUserGroupId);
                    r1.set("ACCESSTYPE", accessType);
                    share.addRow(r1);
                    PersistenceHandler.update(share);

                    String resourceName = PersistenceHandler
                            .getResourceName(resourceID);

                    String loginUser = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil
                            .getHostName());

                    String permission = I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.View");
                    permission = "readwrite".equals(accessType) ? I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.Modify")
                            : permission;
                    permission = "complete".equals(accessType) ? I18NUtil
                            .getMsg("java.ReportUtil.Manage") : permission;

                    PersistenceHandler
                            .resourceAudit(resourceName, I18NUtil
                                    .getMsg("java.AddAccountAction.NA"),
                                    loginUser, ipAddress,
                                    AuditConstants.resourceUserGroupShareChanged,
                                    I18NUtil
                                            .getMsg(
                                                    "importresource.share.reason",
                                                    new String[] { permission }));
                }else{
                    // Shows up only with FINEST logging enabled; the existing access type is not
                    // compared or changed.
                    log.finest(resourceID+" Already shared to "+shareUserGroupId);
                }
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            e.printStackTrace();
        }

    }

    //accountUserShare
    public static void accountUserShare(Long resourceID , Long accountID,Long ownerId, Long shareUserId, String accessType){
        // Inserts an account user share when the account and shared user pair is new, then audits
        // it with the account and resource names. Existing rows are never updated, whatever access
        // type is requested.
        try{
            DataObject accUserShareDo = PersistenceHandler.getNewDO();
            // Only accountID is checked; resourceID is used only to look up the name shown in the
            // audit.
            if(accountID!=null && shareUserId!=null && isValid(accessType)){
                Criteria criteria = new Criteria(new Column("Ptrx_AccountUser", "ACCOUNTID"), accountID, 0);
                criteria = criteria.and(new Criteria(new Column("Ptrx_AccountUser", "SHAREDUSERID"), shareUserId, 0));
                DataObject shareDo = PersistenceHandler.getObjects("Ptrx_AccountUser", criteria);

                // The new-row object is created before the check, but it only receives a row and
                // is saved in this branch.
                if(!shareDo.containsTable("Ptrx_AccountUser")){
                    Row accUserShareRow = new Row("Ptrx_AccountUser");
                    accUserShareRow.set("USERID",ownerId);
                    accUserShareRow.set("ACCOUNTID", accountID);
                    accUserShareRow.set("SHAREDUSERID",shareUserId);
                    accUserShareRow.set("ACCESSTYPE", accessType);
                    accUserShareDo.addRow(accUserShareRow);
                    PersistenceHandler.update(accUserShareDo);

                    // The names are looked up after the insert, just for the audit row.
                    String resourceName = PersistenceHandler.getResourceName(resourceID);

                    String accName = PMPUtils.getAccountName(accountID);
                    String loginUser = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil
                            .getHostName());

                    String permission = I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.View");
                    permission = "readwrite".equals(accessType) ? I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.Modify")
                            : permission;
                    permission = "complete".equals(accessType) ? I18NUtil
                            .getMsg("java.ReportUtil.Manage") : permission;

                    PersistenceHandler
                            .resourceAudit(
                                    resourceName,
                                    accName,
                                    loginUser,
                                    ipAddress,
                                    AuditConstants.accountUserShareChanged,
                                    I18NUtil
                                            .getMsg(
                                                    "importresource.share.reason",
                                                    new String[] { permission }));
                }
            }
        }catch(Exception e){
            log.log(Level.SEVERE, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    //accountUserGroupShare
    public static void accountUserGroupShare(Long resourceID,Long accountID,Long ownerId,Long shareUserGroupId,String accessType){
        // Inserts an account group share when the pair is new. Otherwise it performs only one
        // change: raising an existing readonly share to readwrite, with its own audit reason.
        // Every other combination of old and requested access is left untouched and unaudited.
        try{
            if(accountID!=null && shareUserGroupId!=null && isValid(accessType)){
                Row accUserGroupShareRow=null;
                Criteria criteria = new Criteria(new Column("Ptrx_AccountUserGroup", "ACCOUNTID"), accountID, 0);
                criteria = criteria.and(new Criteria(new Column("Ptrx_AccountUserGroup", "USERGROUPID"), shareUserGroupId, 0));
                DataObject shareDo = PersistenceHandler.getObjects("Ptrx_AccountUserGroup", criteria);

                // The row is reused in the update branch, which is why it is declared outside this
                // block.
                if(!shareDo.containsTable("Ptrx_AccountUserGroup")){
                    DataObject accUserGroupShareDo = PersistenceHandler.getNewDO();
                    accUserGroupShareRow = new Row("Ptrx_AccountUserGroup");
                    accUserGroupShareRow.set("USERID",ownerId);
                    accUserGroupShareRow.set("ACCOUNTID", accountID);
                    accUserGroupShareRow.set("USERGROUPID",shareUserGroupId);
                    accUserGroupShareRow.set("ACCESSTYPE", accessType);

                    accUserGroupShareDo.addRow(accUserGroupShareRow);
                    PersistenceHandler.update(accUserGroupShareDo);

                    String resourceName = PersistenceHandler.getResourceName(resourceID);

                    String accName = PMPUtils.getAccountName(accountID);
                    String loginUser = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil
                            .getHostName());

                    String permission = I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.View");
                    permission = "readwrite".equals(accessType) ? I18NUtil
                            .getMsg("jsp.admin.users.UserSharing.Modify")
                            : permission;
                    permission = "complete".equals(accessType) ? I18NUtil
                            .getMsg("java.ReportUtil.Manage") : permission;

                    PersistenceHandler
                            .resourceAudit(
                                    resourceName,
                                    accName,
                                    loginUser,
                                    ipAddress,
                                    AuditConstants.accountUserGroupShareChanged,
                                    I18NUtil
                                            .getMsg(
                                                    "importresource.share.reason",
                                                    new String[] { permission }));
                }else{
                    // In UserGroupShare the previous accessType 'readonly' will be updated to 'readwrite' through here
                    // NOTE: The update is not done in 'accountUserShare' function
                    accUserGroupShareRow=shareDo.getFirstRow("Ptrx_AccountUserGroup");
                    String oldSharePermission = (String)accUserGroupShareRow.get("ACCESSTYPE");
                    // Only the readonly-to-readwrite case is handled; a request for complete, or a
                    // downgrade, changes nothing.
                    if(MSPUtil.isValid(oldSharePermission) && oldSharePermission.equals("readonly") && accessType.equals("readwrite")){
                        accUserGroupShareRow.set("ACCESSTYPE", accessType);
                        shareDo.updateRow(accUserGroupShareRow);

                        // The change is made on the fetched DataObject, so saving it updates the
                        // existing row instead of inserting one.
                        PersistenceHandler.update(shareDo);

                        String resourceName = PersistenceHandler.getResourceName(resourceID);

                        String accName = PMPUtils.getAccountName(accountID);
                        String loginUser = PasstrixliteUtil.getLoginName();
                        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());

                        String permission = I18NUtil.getMsg("jsp.admin.users.UserSharing.Modify");
                        // The update reason names both the old view label and the new modify
                        // label.
                        PersistenceHandler.resourceAudit(resourceName,accName, loginUser, ipAddress, AuditConstants.accountUserGroupShareChanged, I18NUtil.getMsg("importresource.share.update.reason",  new String[]{ I18NUtil.getMsg("jsp.admin.users.UserSharing.View"),permission}));
                    }
                }
            }
        }catch(Exception e){
            log.log(Level.SEVERE, e.getMessage(), e);
            e.printStackTrace();
        }
    }
    /**
     * Splits the list, trims each name, and resolves it to a user ID in the organization taken
     * from the current thread. Only positive, non-null IDs are kept, in input order and with
     * duplicates; unknown names are logged at FINEST.
     */
    private static ArrayList<Long> getUserIdList(String userNamesList,String nameSeperator){
        Long userId=null;
        String userName=null;
        String userNamesArray[]=null;
        ArrayList<Long> userIdList=new ArrayList<Long>();

        if(userNamesList!=null){
            // split drops trailing empty strings, so "u1#u2#" yields two names; an empty entry
            // between separators is still looked up.
            userNamesArray=userNamesList.split(nameSeperator);
            if(userNamesArray!=null){
                for(int i=0;i<userNamesArray.length;i++){
                    userName=userNamesArray[i];
                    // A name is trimmed only when MSPUtil.isValid accepts it; otherwise it is
                    // passed on unchanged.
                    userName=MSPUtil.isValid(userName)?userName.trim():userName;
                    // The lookup is scoped to the current organization, so the same login name can
                    // resolve differently in each organization.
                    userId=MSPUtil.getUserId(userName,MSPUtil.getOrgIdLongFromThreadLocal());
                    // A zero or negative ID counts as not found, just like null.
                    if((userId!=null) && (userId > 0)){
                        userIdList.add(userId);
                    }else{
                        log.finest("User with Login Name :: "+userName+" does not exist.");
                    }
                }
            }
        }
        return userIdList;
    }
    /**
     * Group counterpart of getUserIdList. Names that fail isValid after trimming are skipped
     * without a lookup, and an exception stops the loop but still returns the IDs found so far.
     */
    private static ArrayList<Long> getUserGroupIdList(String userGroupNamesList,String nameSeperator){
        Long userGroupId=null;
        String userGroupName=null;
        String userGroupNamesArray[]=null;
        ArrayList<Long> userGroupIdList=new ArrayList<Long>();
        try{
            if(userGroupNamesList!=null){
                // The separator is again used as a regular expression by split.
                userGroupNamesArray=userGroupNamesList.split(nameSeperator);
                if(userGroupNamesArray!=null){
                    for(int i=0;i<userGroupNamesArray.length;i++){
                        userGroupName=userGroupNamesArray[i];
                        userGroupName=MSPUtil.isValid(userGroupName)?userGroupName.trim():userGroupName;
                        // The empty string and the literal "null" become a null ID and are logged
                        // as missing groups.
                        userGroupId=isValid(userGroupName)?PersistenceHandler.getUserGroupId(userGroupName):null;
                        if(userGroupId!=null){
                            userGroupIdList.add(userGroupId);
                        }else{
                            log.finest("UserGroup :: "+userGroupName+" does not exist.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged at SEVERE and printed; the partial list built so far is returned.
            log.log(Level.SEVERE, e.getMessage(), e);
            e.printStackTrace();
        } 
        return userGroupIdList;
    }
    /**
     * True for any non-null value that is neither the text "null" nor the empty string.
     * Whitespace-only text counts as valid, and a non-String value fails only when it is null.
     */
    public static boolean isValid(Object value){
        return (value != null  && !value.equals("null") && !value.equals(""));
    }   
}
