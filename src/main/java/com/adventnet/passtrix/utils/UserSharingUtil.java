/*
 * Manages sharing of resources, accounts and resource groups with users and user groups, and adds
 * or removes members in resource groups and user groups. updateShareAction applies one share
 * change to one entity, and updateBulkShareAction runs the same steps over many entities. Each
 * chooses a share table and column names from operationType, filters or refuses full access,
 * writes share rows through PersistenceHandler, and posts background jobs that clean up favorites
 * and send share or revoke notifications. updateRemoteAppShare, getResourceShareIdsMapping,
 * getRemovedList and getShareChangUsers are helpers for those two. The other static methods edit
 * groups and answer permission and membership questions by querying the share and membership
 * tables.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordViewHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.FavoriteAccountsRemoveJob;
import com.adventnet.passtrix.runnable.NotifyShareRevokedJob;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.tasks.PasswordActionNotify;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class UserSharingUtil
{

	private static Logger log = Logger.getLogger(UserSharingUtil.class.getName());

	/**
	 * Names of the default roles, read once from RoleConstants when the class loads.
	 */
	public static final String ADMIN = RoleConstants.DefaultRoles.administrator().roleName;
	public static final String PADMIN = RoleConstants.DefaultRoles.password_administrator().roleName;
	public static final String PAUDITOR = RoleConstants.DefaultRoles.password_auditor().roleName;
	public static final String PUSER =  RoleConstants.DefaultRoles.password_user().roleName;
	/**
	 * Values stored in the ACCESSTYPE column of every share table and compared against accessType
	 * throughout. The share methods also accept "remove" (revoke) and "remoteapp", which is
	 * rewritten to RO before any row is written.
	 */
	public static final String RO = "readonly";
	public static final String RW = "readwrite";
	public static final String MANAGE = "complete";

	public UserSharingUtil()
	{
	}

	/**
	 * Builds a display name. The login name is used when the first name is null or empty.
	 * Otherwise the result is "first last", or the first name alone when the last name is blank.
	 * Example: "Ann" and "Lee" give "Ann Lee", and "Ann" with a blank last name gives "Ann".
	 */
	public static String getFullName(String loginName, String fName, String lName) throws Exception
	{
		String fullName = loginName;
		boolean validLName = (lName != null && (!"".equals(lName.trim())));
    	if( (fName == null) || "".equals(fName) )
    	{
    		fullName = loginName;
    	}
    	else
    	{
    		// Last-name-first order is chosen only when the base language code is ja and the last
    		// name is non-blank. For the same input in that case the result is "Lee Ann". A blank
    		// last name falls through to the first-name-only branch.
    		if("ja".equals(I18NUtil.getBaseLanguageCode()) && validLName)
    		{
    			fullName = lName.concat(" ").concat(fName);
    		}
    		else if ((lName == null) || (lName.trim().equals("")))
    		{
    			fullName = fName;
			}
			else
			{
				fullName = fName.concat(" ").concat(lName);
			}
		}

		return fullName;
	}

	/**
	 * ArrayUtils.remove returns a new, shorter array and leaves the old one unchanged, so callers
	 * must use the returned array. Example: {5,7,9} with idToRemove 7 gives {5,9}. The comparison
	 * calls equals on the element, so the elements of inputIds must be non-null.
	 */
	public static Long[] removeElement(Long[] inputIds, Long idToRemove) throws Exception
	{
		for (int i = 0; i < inputIds.length; i++)
		{
			if (inputIds[i].equals(idToRemove))
			{
				inputIds = ArrayUtils.remove(inputIds, i);
			}
		}
		return inputIds;
	}

	/**
	 * Passes no remote-app ids. Only a "remoteapp" accessType uses them, because they go to
	 * addSharedRemoteAppList.
	 */
	public static String updateShareAction(String accoId, String filter, String userName, Long loggedInUserId, String ipAddress, String[] shareIdsString, String accessType, String operationType, String notifyUponShare, Boolean isBulkOperation, boolean isSubGroupShare) throws Exception
	{
		return updateShareAction(accoId, filter, userName, loggedInUserId, ipAddress, shareIdsString, accessType, operationType, notifyUponShare, isBulkOperation, null, isSubGroupShare);
	}
    
    /**
     * Passes no remote-app ids and isSubGroupShare false; isSubGroupShare is forwarded to the
     * notify job as IS_SUB_GROUP_SHARE.
     */
    public static String updateShareAction(String id ,String filter, String userName,Long loggedInUserId, String ipAddress,String[] shareIdsString,String accessType,String operationType, String notifyUponShare, Boolean isBulkOperation) throws Exception
	{
        return updateShareAction(id, filter, userName, loggedInUserId, ipAddress, shareIdsString, accessType, operationType, notifyUponShare, isBulkOperation, null, false);
    }

	/**
	 * Same as the full overload with isSubGroupShare false.
	 */
	public static String updateShareAction(final String accoId ,String filter, String userName, Long loggedInUserId, String ipAddress,String[] shareIdsString,String accessType,String operationType, String notifyUponShare, Boolean isBulkOperation, String[] remoteAppIds) throws Exception
	{
		return updateShareAction(accoId, filter, userName, loggedInUserId, ipAddress, shareIdsString, accessType, operationType, notifyUponShare, isBulkOperation, remoteAppIds, false);
	}
	/**
	 * Method to update the share action to either Account,Resource or
	 * ResourceGroup
	 *
	 * @param accoId
	 *            the account Id or resource id
	 * @param userName
	 * 			  the sharing user name
	 * @param loggedInUserId
	 * 			  the sharing userId
	 * @param ipAddress
	 * 			  the sharing users ip address
	 * @param shareIdsString
	 *            the share id
	 * @param accessType
	 *            accessType
	 * @param operationType
	 *            the operation to perform either account or resource or
	 *            resource group
	 * @return status the status message to display
	 * @throws Exception
	 */

	public static String updateShareAction(final String accoId ,String filter, String userName, Long loggedInUserId, String ipAddress,String[] shareIdsString,String accessType,String operationType, String notifyUponShare, final Boolean isBulkOperation, String[] remoteAppIds, boolean isSubGroupShare) throws Exception
	{
		// msg is what the caller gets back, so callers receive display text rather than a status
		// code. It stays SUCCESS only for an operation type outside the six handled below.
		// Otherwise it is overwritten by a localized grant or revoke text, a refusal text, or
		// ACCESS_DENIED.
		String msg = "SUCCESS";
		// The operationType branch below fills these names. When no branch matches they stay null
		// and allowUpdate stays false, so nothing is written and only the access-forbidden audit
		// runs at the end.
		String tableName = null;
		String tableUserIdName = null;
		String tableEntityName = null;
		String sharedUserIdColumnName = null;
		String accessTypeColumnName = null;
		String resName = null;
		String resourceOwner = null;
		boolean allowUpdate = false;
		Long userid = null;
		String shareTypeMsg = null;
		// Set to 1 for accounts, 2 for resources and 3 for resource groups by the branches below,
		// and sent to the notify job as SHARE_TYPE.
		int shareType = 0;

		// A remote-app-only share is stored as a read-only share row plus a row in the remote-app
		// mapping table. This flag remembers the original request after accessType has been
		// rewritten to RO.
		boolean isRemoteAppOnlyAccessType = "remoteapp".equals(accessType);
		if(isRemoteAppOnlyAccessType)
		{
			accessType = RO;
		}

		// The parsed shareIds are used for all table writes and for the jobs. The raw
		// shareIdsString still goes to getShareChangUsers and to MSP replication.
		Long shareIds[]=PMPUtils.getValidLongArrayFromStringArray(shareIdsString);

		// accessType must be non-null, because a switch on a null String throws
		// NullPointerException. "remove" and any other unlisted value get the localized "No"
		// label. A remote-app-only request gets its own label even though accessType is now RO.
		switch (accessType)
        {
            case RO:
                shareTypeMsg = isRemoteAppOnlyAccessType ? I18NUserUtil.getMsg("amp.share.remote_app_only") : I18NUserUtil.getMsg("java.XlsReportTransformer.Read_Only");
                break;

            case RW:
                shareTypeMsg = I18NUserUtil.getMsg("java.ShareNotificationUtil.Write");
                break;

            case MANAGE:
                shareTypeMsg = I18NUserUtil.getMsg("pmp.usersharing.full_access");
                break;

            default:
                shareTypeMsg = I18NUserUtil.getMsg("No");
                break;
        }

		String auditMsg = null;
		// The success text differs for user targets and user-group targets, and a revoke replaces
		// the grant text. shareTypeMsg fills in the granted level.
		if ("resourceUserShare".equals(operationType) || "accountUserShare".equals(operationType) || "groupUserShare".equals(operationType))
		{
			msg = I18NUserUtil.getMsg("java.UserSharingUtil.SharePermissionGivenSuccessfully", shareTypeMsg);
			if("remove".equals(accessType))
			{
				msg = I18NUserUtil.getMsg("java.UserSharingUtil.ShareRevokedSuccessfully");
			}
		}
		else if("resourceUserGroupShare".equals(operationType) || "accountUserGroupShare".equals(operationType) || "groupUserGroupShare".equals(operationType))
		{
			msg = I18NUserUtil.getMsg("java.UserSharingUtil.SharePermissionGivenSuccessfully_UserGroup", shareTypeMsg);
			if("remove".equals(accessType))
			{
				msg = I18NUserUtil.getMsg("java.UserSharingUtil.ShareRevokedSuccessfully_UserGroup");
			}
		}

		String acctName=null;
		String shareActionMsg = null;
		String entityType = "";

		// Mapping details are fetched only for resource and account operations. Both group
		// operations leave this null, which skips all remote-app table work further down.
		JSONObject remoteAppMappingTableDetails = null;
		Long sharedRemoteAppListId = null;
		
		// Resource shared with users: one row per user in Ptrx_ResourceUser. USERID holds the
		// resource owner, RESOURCEID the entity and SHAREDUSERID the recipient. The owner id is
		// removed from shareIds, so the owner is not given a share row on their own resource.
		if ("resourceUserShare".equals(operationType))
		{
			tableName = "Ptrx_ResourceUser";
			tableUserIdName = "USERID";
			tableEntityName = "RESOURCEID";
			sharedUserIdColumnName = "SHAREDUSERID";
			accessTypeColumnName = "ACCESSTYPE";
			resName = PersistenceHandler.getResourceName(new Long (accoId));
			resourceOwner = PMPUtils.getResourceOwner(new Long (accoId).longValue());
			allowUpdate = true;
			userid = PMPUtils.getResourceOwnerId(new Long (accoId));
			shareIds = removeElement(shareIds, userid);
			auditMsg = AuditConstants.resourceUserShareChanged;
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResUPassword Share Changed";
			shareType = 2;
			entityType = "Resource";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("accountUserShare".equals(operationType))
		{
			tableName = "Ptrx_AccountUser";
			tableUserIdName = "USERID";
			tableEntityName = "ACCOUNTID";
			sharedUserIdColumnName = "SHAREDUSERID";
			accessTypeColumnName = "ACCESSTYPE";
			acctName = PMPUtils.getAccountName(Long.parseLong(accoId));
			long resId = PMPNotificationUtils.getResourceId(Long.valueOf(Long.parseLong(accoId)));
			resName = PersistenceHandler.getResourceName(resId);
			resourceOwner = PMPUtils.getResourceOwner(new Long (resId).longValue());
			allowUpdate = true;
			if(MANAGE.equals(accessType))
			{
				allowUpdate = false;
				msg = I18NUserUtil.getMsg("java.UserSharingUtil.java.UserSharingUtil.FullAccessCannotBeGivenToCriteriaDefaultGroupAndAccounts", I18NUserUtil.getMsg("java.UserSharingUtil.accounts"));
			}
			userid = PMPUtils.getResourceOwnerId(new Long (resId));
			shareIds = removeElement(shareIds, userid);
			auditMsg = AuditConstants.accountUserShareChanged;
			shareActionMsg = "UPASS_SHARE_CHANGED";
			shareType = 1;
			entityType = "Account";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("groupUserShare".equals(operationType))
		{
			tableName = "Ptrx_ResGrpUser";
			tableUserIdName = "USERID";
			tableEntityName = "GROUPID";
			sharedUserIdColumnName = "SHAREDUSERID";
			accessTypeColumnName = "ACCESSTYPE";
			resName = getResourceGroupName(new Long(accoId))+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name");
			userid = PMPNotificationUtils.getResGrpOwnerId(Long.parseLong(accoId));
			shareIds = removeElement(shareIds, userid);
            // The default group is looked up by the sharing user's name. accoId counts as default
            // only when it equals that user's default group id.
            Long gId = PersistenceHandler.getDefaultGroupId(userName);
            boolean isDefaultGroup=Long.valueOf(accoId).equals(gId);
            boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(accoId));
            allowUpdate = true;
            if(MANAGE.equals(accessType)){
                if(isDefaultGroup){
                    msg=I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteriaDefaultGroupAndAccounts",I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group"));
                    allowUpdate = false;
                }else if (isCriteriaGroup){
                    boolean isCriteriaAdmin = PMPUtils.isUserOptionEnabled(userName, "CRITERIAADMIN");
                    if(isCriteriaAdmin)
                    {
                        msg=I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteria");
                        allowUpdate = false;
                    }
                }
			}
			auditMsg = AuditConstants.resourceGroupShareChanged;
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResGUPassword Share Changed";
			shareType = 3;
			entityType = "ResourceGroup";
		}
		else if ("resourceUserGroupShare".equals(operationType))
		{
			tableName = "Ptrx_ResUserGroup";
			tableUserIdName = "USERID";
			tableEntityName = "RESOURCEID";
			sharedUserIdColumnName = "USERGROUPID";
			accessTypeColumnName = "ACCESSTYPE";
			resName = PersistenceHandler.getResourceName(new Long (accoId));
			resourceOwner = PMPUtils.getResourceOwner(new Long (accoId).longValue());
			allowUpdate = true;
			userid = PMPUtils.getResourceOwnerId(new Long (accoId));
			auditMsg = AuditConstants.resourceUserGroupShareChanged;
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResUGPassword Share Changed";
			shareType = 2;
			entityType = "Resource";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("accountUserGroupShare".equals(operationType))
		{
			tableName = "Ptrx_AccountUserGroup";
			tableUserIdName = "USERID";
			tableEntityName = "ACCOUNTID";
			sharedUserIdColumnName = "USERGROUPID";
			accessTypeColumnName = "ACCESSTYPE";
			acctName = PMPUtils.getAccountName(Long.parseLong(accoId));
			long resId = PMPNotificationUtils.getResourceId(Long.valueOf(Long.parseLong(accoId)));
			resName = PersistenceHandler.getResourceName(resId);
			resourceOwner = PMPUtils.getResourceOwner(new Long (resId).longValue());
			allowUpdate = true;
			if(MANAGE.equals(accessType))
			{
				allowUpdate = false;
				msg = I18NUserUtil.getMsg("java.UserSharingUtil.java.UserSharingUtil.FullAccessCannotBeGivenToCriteriaDefaultGroupAndAccounts", I18NUserUtil.getMsg("java.UserSharingUtil.accounts"));
			}
			userid = PMPUtils.getResourceOwnerId(new Long (resId));
			auditMsg = AuditConstants.accountUserGroupShareChanged;
			shareActionMsg = "UGPASS_SHARE_CHANGED";
			shareType = 1;
			entityType = "Account";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("groupUserGroupShare".equals(operationType))
		{
			tableName = "Ptrx_ResGrpUserGroup";
			tableUserIdName = "USERID";
			tableEntityName = "GROUPID";
			sharedUserIdColumnName = "USERGROUPID";
			accessTypeColumnName = "ACCESSTYPE";

			String groupName = PMPUtils.getGroupName(new Long(accoId));
			resName = I18NUserUtil.getMsg("java.EditResourceGroup.sysName_Group_Name", groupName);
			userid = PMPNotificationUtils.getResGrpOwnerId(Long.parseLong(accoId));
            Long gId = PersistenceHandler.getDefaultGroupId(userid);
            boolean isDefaultGroup=Long.valueOf(accoId).equals(gId);
            boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(accoId));
            allowUpdate = true;
            if(MANAGE.equals(accessType)){
                if(isDefaultGroup){
                    msg=I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteriaDefaultGroupAndAccounts",I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group"));
                    allowUpdate = false;
                }else if (isCriteriaGroup){
                   boolean isCriteriaAdmin = PMPUtils.isUserOptionEnabled(userName, "CRITERIAADMIN");
                    if(isCriteriaAdmin)
                    {
                        msg=I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteria");
                        allowUpdate = false;
                    }
                }
			}
			auditMsg = I18NUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_to_User");
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResGUGPassword Share Changed";
			shareType = 3;
			entityType = "ResourceGroup";
		}

		// Snapshots of who currently holds each access level, taken before any write and only for
		// a revoke. They are later compared with the revoked ids to decide who gets a revoke mail
		// and what the action history records. Filters such as ROSHARE match neither branch, so
		// the lists stay empty, just as they do for grants.
		ArrayList<Long> oldReadOnlyList = new ArrayList<>();
		ArrayList<Long> oldReadWriteList = new ArrayList<>();
		ArrayList<Long> oldManagedList = new ArrayList<>();
		if(accessType.equals("remove"))
		{
			if(filter.equals("ALLUSERGROUPS") || filter.equals("SHAREDUSERGROUPS") || filter.equals("UNSHAREDUSERGROUPS") )
			{
				oldReadOnlyList = PersistenceHandler.getsharedGroupsId(RO,accoId, operationType);
				oldReadWriteList = PersistenceHandler.getsharedGroupsId(RW,accoId, operationType);
				oldManagedList = PersistenceHandler.getsharedGroupsId(MANAGE,accoId, operationType);
			}
			else if(filter.equals("ALLUSERS") || filter.equals("SHAREDUSERS") || filter.equals("NOACCESS"))
			{
				oldReadOnlyList = PersistenceHandler.getsharedUsers(RO,accoId, operationType);
				oldReadWriteList = PersistenceHandler.getsharedUsers(RW,accoId, operationType);
				oldManagedList = PersistenceHandler.getsharedUsers(MANAGE,accoId, operationType);	
			}
		}
		boolean isFullAccessAllowed = true;
		boolean userIdRemoved = false;
		String removedUsers = "";
		// Full access for users requires the resource feature role; user-group operation types
		// skip this check. Example: {4,8,9} where user 8 lacks the role ends as {4,9}. The names
		// of dropped users are collected in removedUsers.
		if(accessType.equals(MANAGE) && ("resourceUserShare".equals(operationType) || "accountUserShare".equals(operationType) || "groupUserShare".equals(operationType)))
		{
			int i = 0;
			while(i < shareIds.length)
			{
				Long userId = shareIds[i];
				isFullAccessAllowed = PMPUserUtil.isUserWithFeatureRole(userId, "resource");
				if(!isFullAccessAllowed)
				{
					// the array shrinks, so the same index is checked again
					shareIds = removeElement(shareIds, userId);
					if(removedUsers.equals(""))
					{
						removedUsers = PersistenceHandler.getUserName(userId);
					}
					else
					{
						removedUsers = removedUsers + ", " + PersistenceHandler.getUserName(userId);
					}
					userIdRemoved = true;
					continue;
				}
				i++;
			}
		}
		// This warning replaces the success text, but the remaining ids are still shared below.
		if(userIdRemoved)
		{
			msg = I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToPasswordUsersAndPasswordAuditors");
		}
		
		if (allowUpdate)
		{
			// Grant path. dataObj starts as the whole share table (null criteria). For NOACCESS
			// and UNSHAREDUSERGROUPS that table is used as loaded, and each id is appended as a
			// new row with no lookup for an existing one.
			if (!accessType.equals("remove"))
			{
				DataObject dataObj = PersistenceHandler.getObjects(tableName, (Criteria)null);

				// The shared remote-app list is created before any share row is written. A null id
				// throws and ends the call, so no share rows are saved.
				if (isRemoteAppOnlyAccessType) {
					sharedRemoteAppListId = AMPPMPIntegUtil.addSharedRemoteAppList(remoteAppIds);
					if (sharedRemoteAppListId == null) {
						throw new Exception("Remote App mapping id is NULL. No remote app list created");
					}
				}

				if (shareIds != null && ("NOACCESS".equals(filter) || "UNSHAREDUSERGROUPS".equals(filter))  ) //ADD
				{
					// True only for the two user-group mapping tables. Group ids bypass the
					// per-user isRemoteAppAllowed check. For a remote-app-only share, a user that
					// fails the check gets neither a share row nor a mapping row.
					boolean isUserGroupShare = remoteAppMappingTableDetails == null ? false : "AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING".equals(remoteAppMappingTableDetails.getString("remoteAppMappingTableName")) || "AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING".equals(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"));
					for (Long userID : shareIds)
					{
						if(!isRemoteAppOnlyAccessType || isUserGroupShare || AMPPMPIntegUtil.isRemoteAppAllowed(userID))
						{
							Row r1 = new Row(tableName);
							// USERID stores the entity owner found above, not the recipient; the
							// recipient goes in the shared-id column.
							r1.set(tableUserIdName, userid);
							r1.set(tableEntityName, new Long(accoId));
							r1.set(sharedUserIdColumnName, userID);
							r1.set(accessTypeColumnName, accessType);
							dataObj.addRow(r1);

						}
					}
					// Share rows are saved before the mapping update. updateRemoteAppShare does
					// nothing when the mapping details are null, as they are for group operations.
					PersistenceHandler.update(dataObj);
					updateRemoteAppShare(remoteAppMappingTableDetails, accoId, shareIds, isRemoteAppOnlyAccessType,  sharedRemoteAppListId);
				}
				else
				{
					// Update path for filters that list existing shares or all candidates. dataObj
					// is reloaded with only the rows selected by shareIds and the entity id. Each
					// id then has its row's access type changed or gets a new row. Any other
					// filter skips this block, and the full table is saved without changes.
					if (shareIds != null && ("ROSHARE".equals(filter) || "RWSHARE".equals(filter) || "COMSHARE".equals(filter) || "SHAREDUSERS".equals(filter) || "SHAREDUSERGROUPS".equals(filter)||"ALLUSERS".equals(filter) || "ALLUSERGROUPS".equals(filter)))
					{
						Criteria crit = new Criteria(new Column(tableName, sharedUserIdColumnName), shareIds, 8);

						Criteria crit1 = new Criteria(new Column(tableName, tableEntityName), new Long (accoId), 0);
						crit = crit.and(crit1);
						dataObj = PersistenceHandler.getObjects(tableName, crit);
						
						boolean isUserGroupShare = remoteAppMappingTableDetails == null ? false : "AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING".equals(remoteAppMappingTableDetails.getString("remoteAppMappingTableName")) || "AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING".equals(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"));
						
						for( Long userID : shareIds )
						{
							if(!isRemoteAppOnlyAccessType || isUserGroupShare || AMPPMPIntegUtil.isRemoteAppAllowed(userID))
							{
								// getRow searches only the rows loaded just above, so null means
								// this id has no share on the entity yet.
								Row rw = dataObj.getRow(tableName, new Criteria(Column.getColumn(tableName, sharedUserIdColumnName), userID, 0));

								if( rw == null )
								{
									Row r1 = new Row(tableName);
									r1.set(tableUserIdName, userid);
									r1.set(tableEntityName, new Long(accoId));
									r1.set(sharedUserIdColumnName, userID);
									r1.set(accessTypeColumnName, accessType);
									dataObj.addRow(r1);
								}
								else
								{
									rw.set(accessTypeColumnName, accessType);
									dataObj.updateRow(rw);
								}
							}
						}	
						
						// Runs after the in-memory share rows are staged but before they are saved
						// on the next line. It writes the remote-app mappings in its own saves and
						// deletes.
						updateRemoteAppShare(remoteAppMappingTableDetails, accoId, shareIds, isRemoteAppOnlyAccessType, sharedRemoteAppListId);
					}
					PersistenceHandler.update(dataObj);
				}
			}
			else
			{
				
				// Revoke path. For the listed filters, rows selected by shareIds and the entity id
				// are removed from dataObj, and they are deleted from the store when dataObj is
				// saved. With ALLUSERS or ALLUSERGROUPS those rows are loaded first and deleteRows
				// is skipped when none exist. The other filters call deleteRows on the full-table
				// dataObj.
				DataObject dataObj = PersistenceHandler.getObjects(tableName, (Criteria)null);
				if (shareIds != null && ("COMSHARE".equals(filter) || "ROSHARE".equals(filter) || "RWSHARE".equals(filter)|| "SHAREDUSERS".equals(filter) || "SHAREDUSERGROUPS".equals(filter)|| "ALLUSERS".equals(filter) || "ALLUSERGROUPS".equals(filter)))
				{
					Criteria crit = new Criteria(new Column(tableName, sharedUserIdColumnName), shareIds, 8);
					Criteria crit1 = new Criteria(new Column(tableName, tableEntityName), new Long (accoId), 0);

					crit = crit.and(crit1);
					if (("ALLUSERS".equals(filter) || "ALLUSERGROUPS".equals(filter)) ? true : false)
					{
						dataObj = PersistenceHandler.getObjects(tableName, crit);
						if(!dataObj.isEmpty())
						{
							dataObj.deleteRows(tableName, crit);
						}
					}
					else
					{
						dataObj.deleteRows(tableName, crit);
					}

					// Removes the remote-app mappings of the revoked ids on this entity. The
					// lookup before the delete only decides whether any mapping existed, which
					// marks the revoke as remote for the notification.
					if (remoteAppMappingTableDetails != null)
					{
						String remoteAppTableName = remoteAppMappingTableDetails.getString("remoteAppMappingTableName");
						String remoteAppEntityColumnName = remoteAppMappingTableDetails.getString("remoteAppMappingEntityColumnName");
						String remoteAppUserEntityColumnName = remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName");

						Criteria criteria = new Criteria(Column.getColumn(remoteAppTableName, remoteAppEntityColumnName), (new Long(accoId)), 0);
						criteria = criteria.and(new Criteria(Column.getColumn(remoteAppTableName, remoteAppUserEntityColumnName), shareIds, 8));

						//delete the ids from AMP remote  table
						DataObject dObj = PersistenceHandler.getObjects(remoteAppTableName, criteria);

						if(dObj.containsTable(remoteAppTableName))
						{
							isRemoteAppOnlyAccessType = true; // this denotes the remote only share. Used to add notification.
						}

						// The delete runs by criteria straight away, separately from dataObj,
						// which is saved after it.
						PersistenceHandler.delete(criteria);
					}

				}

				// Saving applies the deletions staged by deleteRows. getShareChangUsers then
				// re-reads the current shares and compares them with the snapshots.
				// updatePasswordAction records the result under shareActionMsg in the entity's
				// action history.
				PersistenceHandler.update(dataObj);
				
				//Notification for share change
				String shareChangedUsers = getShareChangUsers(shareIdsString, oldReadOnlyList, oldReadWriteList, oldManagedList, accoId, accessType, entityType, filter, operationType);
				
				//call update Password Action method to update the share change in actions history
				PasswordActionNotify.updatePasswordAction(new Long(accoId), shareActionMsg, shareChangedUsers, userName, ipAddress);
			}

			// After any resource-group share change, each user group that holds full access on the
			// group is passed to isResGroupUGShared. The lookup uses the user-group share table
			// even when the change targeted users.
			if("groupUserShare".equals(operationType) || "groupUserGroupShare".equals(operationType))
			{
				ArrayList<Long> diffUsers=PersistenceHandler.getsharedGroupsId(MANAGE, accoId, "groupUserGroupShare");

				for(Long diffUser : diffUsers)
				{
					ResourceUtils.isResGroupUGShared(new Long(accoId), diffUser);
				}
				
				// Propagate to sub-org if operation is performed in MSP context
				if("groupUserGroupShare".equals(operationType) && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
				{
					// Replication gets the raw string ids, filter and access type, so the
					// sub-organization repeats the same request.
					MSPReplicator.getInstance().updateResourceGroupUserGroupShare(accoId, filter, userName, loggedInUserId, ipAddress, shareIdsString, accessType, operationType, notifyUponShare);
				}
			}
			final String operationTypeFinal=operationType;
			// shareIds already reflects the owner and role removals, so both jobs see only the ids
			// that were processed, not the raw request.
			ArrayList<Long> shareIdsFinal = new ArrayList<Long>();
			ArrayList<Long> shareIdsLong = new ArrayList<Long>();
			for (Long shareId : shareIds)
			{
			   shareIdsLong.add(shareId);
			}
			shareIdsFinal.addAll(shareIdsLong);
			
			{
				// A favorites cleanup job is posted whenever allowUpdate holds, for grants and
				// revokes alike. It is keyed by operation type, entity, owner and the processed
				// ids.
				PMPJSON jobProperties = new PMPJSON();
				jobProperties.put("OPERATION_TYPE", operationType);
				jobProperties.put("ENTITY_ID", new Long(accoId));
				jobProperties.put("USER_ID", userid);
				jobProperties.putArrayList("SHARE_ID_LIST", shareIdsFinal);
				FavoriteAccountsRemoveJob job = new FavoriteAccountsRemoveJob(jobProperties);
				job.setPriority(PMPRunnablePriority.ANONYMOUS);
				PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
			}
			//Send email notification to the user whose access has been revoked
			ArrayList<Long> readOnlyRemovedList = new ArrayList<>(); 
			ArrayList<Long> readWriteRemovedList = new ArrayList<>();
			ArrayList<Long> manageRemovedList = new ArrayList<>();
			// accType tells the notify job what changed: RO 1, RW 3 and MANAGE 5, so a
			// remote-app-only grant also gives 1. A revoke gives 2, 4 or 6 for the ROSHARE,
			// RWSHARE and COMSHARE filters. Any other revoke filter leaves accType 0. It instead
			// works out, for each level, which previously shared ids are being revoked, and asks
			// for the separate revoke mail template.
			int accType = 0;
			boolean revokeAccessSeparateMailTemplate = false;
			switch (accessType)
			{
				case RO:
					accType = 1;
					break;
				
				case RW:
					accType = 3;
					break;
				
				case MANAGE:
					accType = 5;
					break;
					
				case "remove":
					switch (filter)
					{
						case "ROSHARE":
							accType = 2;
							break;

						case "RWSHARE":
							accType = 4;
							break;

						case "COMSHARE":
							accType = 6;
							break;

						default:
							readOnlyRemovedList = getRemovedList(oldReadOnlyList, shareIdsLong);
							readWriteRemovedList = getRemovedList(oldReadWriteList, shareIdsLong);
							manageRemovedList = getRemovedList(oldManagedList, shareIdsLong);
							revokeAccessSeparateMailTemplate = true;
							break;
					}
					break;
				
				default:
					accType = 0;
					break;
			}
			// For user-group operations the revoked and shared lists hold group ids, so each is
			// expanded to its members and the job always receives user ids. A user in several
			// affected groups is added once per group.
			ArrayList<Long> readOnlyRemovedListInThread = new ArrayList<Long>();
			if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
			{
				for(Long userGroupId : readOnlyRemovedList)
				{
					ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
					readOnlyRemovedListInThread.addAll(userGroupMembers);
				}
			}
			else
			{
				readOnlyRemovedListInThread.addAll(readOnlyRemovedList);
			}
			
			ArrayList<Long> readWriteRemovedListInThread = new ArrayList<Long>();
			if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
			{
				for(Long userGroupId : readWriteRemovedList)
				{
					ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
					readWriteRemovedListInThread.addAll(userGroupMembers);
				}
			}
			else
			{
				readWriteRemovedListInThread.addAll(readWriteRemovedList);
			}
			
			ArrayList<Long> manageRemovedListInThread = new ArrayList<Long>();
			if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
			{
				for(Long userGroupId : manageRemovedList)
				{
					ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
					manageRemovedListInThread.addAll(userGroupMembers);
				}
			}
			else
			{
				manageRemovedListInThread.addAll(manageRemovedList);
			}
			
			
			ArrayList<Long> shareIdsLongInThread = new ArrayList<Long>();
			if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
			{
				for(Long userGroupId : shareIdsLong)
				{
					ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
					shareIdsLongInThread.addAll(userGroupMembers);
				}
			}
			else
			{
				shareIdsLongInThread.addAll(shareIdsLong);
			}
			
			
			// 1 for a remote-app-only grant, and also for a revoke that found remote-app mappings
			// above.
			int isRemoteAppShare = isRemoteAppOnlyAccessType ? 1 : 0;
			// Failures while building or posting the notify job are logged and not rethrown. The
			// share change has already been saved, and msg is still returned.
			try
			{
				PMPJSON jsonProperties = new PMPJSON();
				jsonProperties.put("IS_REVOKE_ACCESS_SEPARATE_MAIL", revokeAccessSeparateMailTemplate);
				jsonProperties.put("LOGIN_USER_ID", loggedInUserId);
				jsonProperties.put("RESOURCE_OR_ACCOUNT_ID", accoId);
				jsonProperties.put("SHARE_TYPE", shareType);
				jsonProperties.put("NOTIFY_UPON_SHARE", notifyUponShare);
				jsonProperties.put("IS_BULK_OPERATION", isBulkOperation);
				jsonProperties.put("ACCOUNT_TYPE", accType);
				jsonProperties.put("IS_REMOTE", isRemoteAppShare);
				jsonProperties.putArrayList("READ_USER_LIST", readOnlyRemovedListInThread);
				jsonProperties.putArrayList("WRITE_USER_LIST", readWriteRemovedListInThread);
				jsonProperties.putArrayList("MANAGE_USER_LIST", manageRemovedListInThread);
				jsonProperties.putArrayList("SHARE_ID_LIST", shareIdsLongInThread);
				jsonProperties.put("IS_SUB_GROUP_SHARE", isSubGroupShare);
				NotifyShareRevokedJob notifyShareRevokedJob = new NotifyShareRevokedJob(jsonProperties);
				notifyShareRevokedJob.setPriority(PMPRunnablePriority.ANONYMOUS);
				PasstrixAPIFactory.getThreadsApi().postNewJob(notifyShareRevokedJob, 1L);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				log.log(Level.FINEST, ex.getMessage(), ex);
			}
			
		}
		else
		{
			// Reached for an unknown operation type or a refused full-access share. The audit
			// names acctName, which is null for an unknown operation type, and the returned msg
			// becomes ACCESS_DENIED, replacing any refusal text set above.
			PersistenceHandler.resourceAudit(acctName,I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,  AuditConstants.accessForbidden, I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_share_unauthorized"));
			msg = "ACCESS_DENIED";
		}
		return msg;
	}
	
	/**
	 * Aligns the remote-app mapping table with a grant. It first loads the existing mappings
	 * selected by shareIds and the entity id. For a remote-app-only share, each allowed id has its
	 * row pointed at sharedRemoteAppListId, or gets a new row. For any other grant, each id's
	 * mapping row is deleted. Rows added or changed are saved once at the end, while the deletes
	 * run one id at a time.
	 */
	public static void updateRemoteAppShare(JSONObject remoteAppMappingTableDetails, String entityId, Long[] shareIds, boolean isRemoteAppOnlyAccessType,  final Long sharedRemoteAppListId) throws Exception {

		if (remoteAppMappingTableDetails != null) {

			Criteria criteria = new Criteria(Column.getColumn(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), remoteAppMappingTableDetails.getString("remoteAppMappingEntityColumnName")), (entityId), 0);
			criteria = criteria.and(new Criteria(Column.getColumn(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName")), shareIds, 8));

			DataObject remoteAppDO = PersistenceHandler.getObjects(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), criteria);
			boolean isUserGroupShare = "AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING".equals(remoteAppMappingTableDetails.getString("remoteAppMappingTableName")) || "AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING".equals(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"));

			for (Long userId : shareIds) {
				if (isRemoteAppOnlyAccessType) {
					// Group ids skip the per-user check; a user that fails isRemoteAppAllowed
					// keeps whatever mapping row it already had.
					if(isUserGroupShare || AMPPMPIntegUtil.isRemoteAppAllowed(userId))
					{
						Criteria crit = new Criteria(Column.getColumn(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName")), (userId), 0);
						// The lookup is in memory on the rows loaded above, so only ids that
						// already had a mapping are found.
						Row row = remoteAppDO.getRow(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), crit);

						if (row != null) {
							Long oldSharedRAId = (Long) row.get(remoteAppMappingTableDetails.getString("remoteAppListMappingColumnName"));
							row.set(remoteAppMappingTableDetails.getString("remoteAppListMappingColumnName"), sharedRemoteAppListId);
							remoteAppDO.updateRow(row);
						}
						else {
							Row mappingTableRow = new Row(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"));
							mappingTableRow.set(remoteAppMappingTableDetails.getString("remoteAppMappingEntityColumnName"), entityId);
							mappingTableRow.set(remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName"), userId);
							mappingTableRow.set(remoteAppMappingTableDetails.getString("remoteAppListMappingColumnName"), sharedRemoteAppListId);
							remoteAppDO.addRow(mappingTableRow);
						}
					}
				}
				else {
					if (remoteAppDO.containsTable(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"))) {
						Long firstValue = (Long) remoteAppDO.getFirstValue(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), remoteAppMappingTableDetails.getString("remoteAppListMappingColumnName"));
					}

					// Built per id, so a grant to n ids runs n separate deletes against the store,
					// independent of remoteAppDO.
					Criteria crit = new Criteria(Column.getColumn(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName")), (userId), 0);
					crit = crit.and(new Criteria(Column.getColumn(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"), remoteAppMappingTableDetails.getString("remoteAppMappingEntityColumnName")), entityId, 0));
					PersistenceHandler.delete(crit);
				}
			}
			PersistenceHandler.update(remoteAppDO);
		}
	}
	
	/**
	 * Passes no remote-app ids.
	 */
	public static int updateBulkShareAction(String[] resIdsString,String filter, String userName,Long loggedInUserId, String ipAddress,String[] shareIdsString,String accessType,String operationType, String notifyUponShare, Boolean isBulkOperation) throws Exception {
		return updateBulkShareAction(resIdsString, filter, userName, loggedInUserId, ipAddress, shareIdsString, accessType, operationType, notifyUponShare, isBulkOperation, null);
	}

	/**
	 * Uses clientType 1, which is passed to the audits and to the notify job as CLIENT_TYPE.
	 */
	public static int updateBulkShareAction(String[] resIdsString,String filter, String userName,Long loggedInUserId, String ipAddress,String[] shareIdsString,String accessType,String operationType, String notifyUponShare, Boolean isBulkOperation, String[] remoteAppIds) throws Exception
	{
		return updateBulkShareAction(resIdsString, filter, userName,loggedInUserId, ipAddress, shareIdsString, accessType, operationType, notifyUponShare, isBulkOperation, remoteAppIds, 1);
	}
	
	/**
	 * Applies one share change to many entities and returns how many of them the logged-in user
	 * may manage, not a message. Unlike updateShareAction, permission is checked per entity with
	 * AuthorizationUtil at MANAGE level. Existing share rows for all entities are loaded in one
	 * query, and remote-app-only shares are accepted only for account operations.
	 */
	public static int updateBulkShareAction(String[] resIdsString,String filter, String userName,Long loggedInUserId, String ipAddress,String[] shareIdsString,String accessType,String operationType, String notifyUponShare, Boolean isBulkOperation, String[] remoteAppIds, int clientType) throws Exception
	{
		String msg = "SUCCESS";
		String tableName = null;
		String tableUserIdName = null;
		String tableEntityName = null;
		String sharedUserIdColumnName = null;
		String accessTypeColumnName = null;
		String resName = null;
		String resourceOwner = null;
		String acctName = null;
		boolean allowUpdate = false;
		boolean allowShare = false;
		Long userid = null;
		String shareTypeMsg = null;
		int shareType = 0;

		// Remote-app-only bulk shares are limited to account operations. Any other operation type
		// throws before anything is read or written.
		boolean isRemoteAppOnlyAccessType = "remoteapp".equals(accessType);
		if(isRemoteAppOnlyAccessType)
		{
			if("accountUserShare".equals(operationType) || "accountUserGroupShare".equals(operationType))
			{
				accessType = RO;
			}
			else
			{
				throw new Exception("Bulk operation not supported for " + operationType);
			}
		}

		// resIds drives the single upfront query, while the loop below walks resIdsString and
		// parses each id again.
		Long shareIds[]=PMPUtils.getValidLongArrayFromStringArray(shareIdsString);
		Long resIds[]=PMPUtils.getValidLongArrayFromStringArray(resIdsString);
		// Incremented for each entity that passes its permission check. It is the return value, so
		// 0 means nothing was shared, including the forbidden case.
		int appliResIds = 0;

		switch (accessType)
        {
            case RO:
                shareTypeMsg = isRemoteAppOnlyAccessType ? I18NUserUtil.getMsg("amp.share.remote_app_only") : I18NUserUtil.getMsg("java.XlsReportTransformer.Read_Only");
                break;

            case RW:
                shareTypeMsg = I18NUserUtil.getMsg("java.ShareNotificationUtil.Write");
                break;

            case MANAGE:
                shareTypeMsg = I18NUserUtil.getMsg("pmp.usersharing.full_access");
                break;

            default:
                shareTypeMsg = I18NUserUtil.getMsg("No");
                break;
        }

		String auditMsg = null;
		String shareActionMsg = null;
		String entityType = "";

		JSONObject remoteAppMappingTableDetails = null;
		Long sharedRemoteAppListId = null;

		// Unlike the single-entity method, these branches set only table and column names and
		// labels. Names, owners and most refusals are resolved per entity inside the loop.
		if ("resourceUserShare".equals(operationType))
		{
			tableName = "Ptrx_ResourceUser";
			tableUserIdName = "USERID";
			tableEntityName = "RESOURCEID";
			sharedUserIdColumnName = "SHAREDUSERID";
			accessTypeColumnName = "ACCESSTYPE";
			allowUpdate = true;
			auditMsg = AuditConstants.resourceUserShareChanged;
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResUPassword Share Changed";
			shareType = 2;
			entityType = "Resource";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("accountUserShare".equals(operationType))
		{
			tableName = "Ptrx_AccountUser";
			tableUserIdName = "USERID";
			tableEntityName = "ACCOUNTID";
			sharedUserIdColumnName = "SHAREDUSERID";
			accessTypeColumnName = "ACCESSTYPE";
			allowUpdate = true;
			auditMsg = AuditConstants.accountUserShareChanged;
			shareActionMsg = "UPASS_SHARE_CHANGED";
			shareType = 1;
			entityType = "Account";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("groupUserShare".equals(operationType))
		{
			tableName = "Ptrx_ResGrpUser";
			tableUserIdName = "USERID";
			tableEntityName = "GROUPID";
			sharedUserIdColumnName = "SHAREDUSERID";
			accessTypeColumnName = "ACCESSTYPE";
            PersistenceHandler.getDefaultGroupId(userName);
            allowUpdate = true;
			auditMsg = AuditConstants.resourceGroupShareChanged;
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResGUPassword Share Changed";
			shareType = 3;
			entityType = "ResourceGroup";
		}
		else if ("resourceUserGroupShare".equals(operationType))
		{
			tableName = "Ptrx_ResUserGroup";
			tableUserIdName = "USERID";
			tableEntityName = "RESOURCEID";
			sharedUserIdColumnName = "USERGROUPID";
			accessTypeColumnName = "ACCESSTYPE";
			allowUpdate = true;
			auditMsg = AuditConstants.resourceUserGroupShareChanged;
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResUGPassword Share Changed";
			shareType = 2;
			entityType = "Resource";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("accountUserGroupShare".equals(operationType))
		{
			// Full access on accounts for user groups is refused for the whole batch by clearing
			// allowUpdate, so no entity is processed.
			tableName = "Ptrx_AccountUserGroup";
			tableUserIdName = "USERID";
			tableEntityName = "ACCOUNTID";
			sharedUserIdColumnName = "USERGROUPID";
			accessTypeColumnName = "ACCESSTYPE";
		    allowUpdate = true;
			if(MANAGE.equals(accessType))
            {
                allowUpdate = false;
                msg = I18NUserUtil.getMsg("java.UserSharingUtil.java.UserSharingUtil.FullAccessCannotBeGivenToCriteriaDefaultGroupAndAccounts", I18NUserUtil.getMsg("java.UserSharingUtil.accounts"));
            }
			auditMsg = AuditConstants.accountUserGroupShareChanged;
			shareActionMsg = "UGPASS_SHARE_CHANGED";
			shareType = 1;
			entityType = "Account";
			remoteAppMappingTableDetails = AMPPMPIntegUtil.getRemoteAppMappingTableDetails(operationType);
		}
		else if ("groupUserGroupShare".equals(operationType))
		{
			tableName = "Ptrx_ResGrpUserGroup";
			tableUserIdName = "USERID";
			tableEntityName = "GROUPID";
			sharedUserIdColumnName = "USERGROUPID";
			accessTypeColumnName = "ACCESSTYPE";

            allowUpdate = true;
			auditMsg =  I18NUtil.getMsg("java.EventLoggingUtils.Resource_Group_Share_to_User");
			acctName = I18NUtil.getMsg("java.AddAccountAction.NA");
			shareActionMsg = "ResGUGPassword Share Changed";
			shareType = 3;
			entityType = "ResourceGroup";
		}

		boolean isFullAccessAllowed = true;
		boolean userIdRemoved = false;
		String removedUsers = "";
		// The same full-access role filter as in the single-entity method. It runs once on the
		// requested ids, before the loop over entities.
		if(MANAGE.equals(accessType) && ("resourceUserShare".equals(operationType) || "accountUserShare".equals(operationType) || "groupUserShare".equals(operationType)))
		{
			int i = 0;
			while(i < shareIds.length)
			{
				Long userId = shareIds[i];
				isFullAccessAllowed = PMPUserUtil.isUserWithFeatureRole(userId, "resource");
				if(!isFullAccessAllowed)
				{
					// the array shrinks, so the same index is checked again
					shareIds = removeElement(shareIds, userId);
					if("".equals(removedUsers))
					{
						removedUsers = PersistenceHandler.getUserName(userId);
					}
					else
					{
						removedUsers = removedUsers + ", " + PersistenceHandler.getUserName(userId);
					}
					userIdRemoved = true;
					continue;
				}
				i++;
			}
		}
		if(userIdRemoved)
		{
			msg = I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToPasswordUsersAndPasswordAuditors");
		}
		
		// Only the account user-group mapping table counts as a group share here. That matches the
		// rule above that remote-app bulk shares are for accounts only.
		boolean isUserGroupShare = remoteAppMappingTableDetails == null ? false : "AMP_ACCOUNT_USERGROUP_REMOTE_APP_MAPPING".equals(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"));

		PersistenceHandler.getNewDO();
		// When allowUpdate holds, dataObj is replaced by the loaded share rows. The grant
		// iterations then add new share and mapping rows to it, each revoke iteration saves it,
		// and it is saved once more after the loop.
		DataObject dataObj = PersistenceHandler.getNewDO();

		if(allowUpdate)
		{
			// One query loads the existing rows selected by all requested ids and all entity ids.
			// getResourceShareIdsMapping then splits them per entity, so each iteration knows
			// which ids already hold a share there.
			Criteria crit=new Criteria(new Column(tableName,sharedUserIdColumnName),shareIds, 8);
			Criteria crit1=new Criteria(new Column(tableName,tableEntityName),resIds, 8);
			crit=crit.and(crit1);
			dataObj = PersistenceHandler.getObjects(tableName, crit);
			HashMap<Long, List<Long>> resShareUserIdsMap = getResourceShareIdsMapping(tableName, sharedUserIdColumnName, tableEntityName, resIds, dataObj);

			// A single shared remote-app list is created for the whole batch, and every entity's
			// mappings point to it.
			if (isRemoteAppOnlyAccessType) {
				sharedRemoteAppListId = AMPPMPIntegUtil.addSharedRemoteAppList(remoteAppIds);
				if (sharedRemoteAppListId == null) {
					throw new Exception("Remote App mapping id is NULL. No remote app list created");
				}
			}

			// Keeps the role-filtered list, so the owner removal below starts from the same ids
			// for each entity.
			Long[] requestedShareIds = shareIds;
			// For each entity: resolve its owner, check that the logged-in user may manage it,
			// then grant or revoke and post the jobs. An entity that fails the check is skipped
			// silently. Only a refused full-access share on a group writes an audit.
			for (final String id : resIdsString)
			{
				allowShare = false;
				 if ("resourceUserShare".equals(operationType) || "resourceUserGroupShare".equals(operationType))
					{
						// The owner is resolved again for every entity. It fills the USERID column
						// of new rows and is removed from shareIds for user operations.
						userid = PMPUtils.getResourceOwnerId(new Long (id));
						
						if(AuthorizationUtil.isResourceAccessible( loggedInUserId, MANAGE, new Long(id) ))
						{
							allowShare = true;	
							appliResIds ++;
						}
					}
					else if ("accountUserShare".equals(operationType) || "accountUserGroupShare".equals(operationType))
					{	
						// For accounts, the owner is the owner of the account's resource, but
						// permission is checked on the account itself.
						acctName = PMPUtils.getAccountName(Long.parseLong(id));
						long resId = PMPNotificationUtils.getResourceId(Long.valueOf(Long.parseLong(id)));
						userid = PMPUtils.getResourceOwnerId(new Long (resId));
						
						if( AuthorizationUtil.isAccountAccessible( loggedInUserId, MANAGE, new Long(id) ) )
						{
							allowShare = true;	
							appliResIds ++;
						}
					}
					else if ("groupUserShare".equals(operationType) || "groupUserGroupShare".equals(operationType))
					{
						// The default group comes from the group owner's id, as in the
						// single-entity user-group branch.
						userid = PMPNotificationUtils.getResGrpOwnerId(Long.parseLong(id));
			            Long gId = PersistenceHandler.getDefaultGroupId(userid);
			            boolean isDefaultGroup=Long.valueOf(id).equals(gId);
			            boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(id));

						// A full-access share on the default group is refused with an audit entry.
						// On a criteria group it is refused when the sharing user has the
						// CRITERIAADMIN option; otherwise it also needs the
						// isResourceGroupAccessible check.
						if(MANAGE.equals(accessType))
			            {
			                if(isDefaultGroup){
			                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),null, MSPUtil.getAuditTableName(), clientType);
			                	allowShare = false;
			                }
			                else if(isCriteriaGroup){
			                   boolean isCriteriaAdmin = PMPUtils.isUserOptionEnabled(userName, "CRITERIAADMIN");
			                    if(isCriteriaAdmin)
			                    {
			                    	PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),null, MSPUtil.getAuditTableName(), clientType);
									allowShare = false;
			                    }
			                    else if(AuthorizationUtil.isResourceGroupAccessible( loggedInUserId, MANAGE, Long.valueOf(Long.parseLong(id)) ))
			                    {
			                    	allowShare = true;	
									appliResIds ++;
			                    }
			                }
			                else if(AuthorizationUtil.isResourceGroupAccessible( loggedInUserId, MANAGE, Long.valueOf(Long.parseLong(id)) ))
							{
								allowShare = true;	
								appliResIds ++;
							}
			            }
						else if(AuthorizationUtil.isResourceGroupAccessible( loggedInUserId, MANAGE, Long.valueOf(Long.parseLong(id)) ))
						{
							allowShare = true;	
							appliResIds ++;
						}
					}
				
				if ("resourceUserShare".equals(operationType) || "accountUserShare".equals(operationType) || "groupUserShare".equals(operationType))
				{
					// shareIds is rebuilt from the requested ids for each entity, so an owner id
					// removed for one entity is still shared on the others in this call.
					shareIds = removeElement(requestedShareIds, userid);
				}

				// A fixed-size view of shareIds. It is copied into a new list before removeAll is
				// used.
				List<Long> shareIdsList = Arrays.asList(shareIds);

				if(allowShare)
				{
					ArrayList<Long> oldReadOnlyList = new ArrayList<>();
					ArrayList<Long> oldReadWriteList = new ArrayList<>();
					ArrayList<Long> oldManagedList = new ArrayList<>();
					// In bulk, only the ALLUSERS and ALLUSERGROUPS filters take snapshots, so
					// other revoke filters leave the removed lists empty.
					if("remove".equals(accessType))
					{
						if("ALLUSERGROUPS".equals(filter))
						{
							oldReadOnlyList = PersistenceHandler.getsharedGroupsId(RO,id, operationType);
							oldReadWriteList = PersistenceHandler.getsharedGroupsId(RW,id, operationType);
							oldManagedList = PersistenceHandler.getsharedGroupsId(MANAGE,id, operationType);
						}
						else if("ALLUSERS".equals(filter))
						{
							oldReadOnlyList = PersistenceHandler.getsharedUsers(RO,id, operationType);
							oldReadWriteList = PersistenceHandler.getsharedUsers(RW,id, operationType);
							oldManagedList = PersistenceHandler.getsharedUsers(MANAGE,id, operationType);	
						}
					}

					if (!"remove".equals(accessType))
					{
						// A mutable copy of the requested ids. The ids already shared are removed
						// from it later, leaving the ids that need new rows.
						List<Long> shareUserIds = new ArrayList<>(shareIdsList);

						// getResourceShareIdsMapping adds an entry, possibly empty, for every
						// entity id it was given. This list is the one stored in the map, so the
						// removeAll calls below change the map's contents too.
						List<Long> oldSharedIds = resShareUserIdsMap.get(new Long(id));

						if (remoteAppMappingTableDetails != null)
						{
							String remoteAppTableName = remoteAppMappingTableDetails.getString("remoteAppMappingTableName");
							String remoteAppEntityColumnName = remoteAppMappingTableDetails.getString("remoteAppMappingEntityColumnName");
							String remoteAppUserEntityColumnName = remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName");
							String remoteAppShareListIdColumn = remoteAppMappingTableDetails.getString("remoteAppListMappingColumnName");

							if (remoteAppTableName != null)
							{
								// For an ordinary grant, existing mappings of ids already shared
								// on this entity are deleted immediately.
								if (!isRemoteAppOnlyAccessType) {
									Criteria criteria = new Criteria(Column.getColumn(remoteAppTableName, remoteAppEntityColumnName), (new Long(id)), 0);
									criteria = criteria.and(new Criteria(Column.getColumn(remoteAppTableName, remoteAppUserEntityColumnName), oldSharedIds.toArray(), 8));
									PersistenceHandler.persistence.delete(criteria);
								}
								else {
									Criteria criteria = new Criteria(Column.getColumn(remoteAppTableName, remoteAppEntityColumnName), (new Long(id)), 0);
									criteria = criteria.and(new Criteria(Column.getColumn(remoteAppTableName, remoteAppUserEntityColumnName), oldSharedIds.toArray(), 8));

									DataObject remoteAppDO = PersistenceHandler.getObjects(remoteAppTableName, criteria);
									if (!remoteAppDO.isEmpty()) {

										Iterator<Long> iter = oldSharedIds.iterator();
										Long userId;
										ArrayList<Long> removeIds = new ArrayList<>();

										while (iter.hasNext()) {
											userId = iter.next();

											if(!isUserGroupShare && !AMPPMPIntegUtil.isRemoteAppAllowed(userId)) {
												removeIds.add(userId);
												continue;
											}

											Row row = remoteAppDO.getRow(remoteAppTableName, new Criteria(Column.getColumn(remoteAppTableName, remoteAppUserEntityColumnName), userId, 0));

											if (row != null) {
												row.set(remoteAppShareListIdColumn, sharedRemoteAppListId);
												remoteAppDO.updateRow(row);
											}
											else {
												row = new Row(remoteAppTableName);
												row.set(remoteAppEntityColumnName, id);
												row.set(remoteAppUserEntityColumnName, userId);
												row.set(remoteAppShareListIdColumn, sharedRemoteAppListId);
												remoteAppDO.addRow(row);
											}
										}
										
										oldSharedIds.removeAll(removeIds);
									}
									else {
										Iterator<Long> iter = oldSharedIds.iterator();
										Long userId;
										ArrayList<Long> removeIds = new ArrayList<>();
										while (iter.hasNext()) {
											userId = iter.next();
											
											if(!isUserGroupShare && !AMPPMPIntegUtil.isRemoteAppAllowed(userId))
											{
												removeIds.add(userId);
												continue;
											}
											
											Row row = new Row(remoteAppTableName);
											row.set(remoteAppEntityColumnName, id);
											row.set(remoteAppUserEntityColumnName, userId);
											row.set(remoteAppShareListIdColumn, sharedRemoteAppListId);
											remoteAppDO.addRow(row);
										}
										oldSharedIds.removeAll(removeIds);
									}
									// The mapping rows are merged into dataObj, so they are saved
									// with the share rows after the loop.
									dataObj.merge(remoteAppDO);
								}
							}
						}

						// Existing shares on this entity get the new access type in one update
						// query that runs at once. Example: requested {4,5,6} with {5} already
						// shared updates row 5 and adds rows for 4 and 6.
						UpdateQuery update = new UpdateQueryImpl(tableName);

						Criteria criteria = new Criteria(new Column(tableName, tableEntityName), new Long(id), 0);
						criteria = criteria.and(new Criteria(new Column(tableName, sharedUserIdColumnName), oldSharedIds.toArray(), 8));

						update.setCriteria(criteria);
						update.setUpdateColumn(accessTypeColumnName, accessType);
						PersistenceHandler.persistence.update(update);

						//Looping for new users who are not there in old list and updating the row in loop
						shareUserIds.removeAll(oldSharedIds);
						if(!shareUserIds.isEmpty())
						{
							Iterator<Long> iter = shareUserIds.iterator();
							while( iter.hasNext() )
							{
								Row r1 = new Row(tableName);
								Long shareIdIter = iter.next();
								// For a remote-app-only share, a new user that fails
								// isRemoteAppAllowed gets no row. User groups are not checked.
								if(isRemoteAppOnlyAccessType && !isUserGroupShare && !AMPPMPIntegUtil.isRemoteAppAllowed(shareIdIter))
								{
									continue;
								}
								
								r1.set(tableUserIdName, userid);
								r1.set(tableEntityName, new Long(id));
								r1.set(sharedUserIdColumnName, shareIdIter);
								r1.set(accessTypeColumnName, accessType);
								dataObj.addRow(r1);
								
								// Each new share row of a remote-app-only grant gets a matching
								// mapping row in the same dataObj.
								if(remoteAppMappingTableDetails != null && isRemoteAppOnlyAccessType)
								{
									Row mappingTableRow = new Row(remoteAppMappingTableDetails.getString("remoteAppMappingTableName"));
									mappingTableRow.set(remoteAppMappingTableDetails.getString("remoteAppMappingEntityColumnName"), id);
									mappingTableRow.set(remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName"), shareIdIter);
									mappingTableRow.set(remoteAppMappingTableDetails.getString("remoteAppListMappingColumnName"), sharedRemoteAppListId);
									dataObj.addRow(mappingTableRow);
									log.log(Level.FINEST, "REMOTE APP MAPPING TABLE DETAILS - " + remoteAppMappingTableDetails.toString());
								}
							}
						}
					}
					else
					{
						// Revoke path. Only ALLUSERS and ALLUSERGROUPS revoke rows in bulk. They
						// remove the ids already shared on this entity from dataObj and delete the
						// remote-app mappings of the requested ids. Any other filter only saves
						// dataObj and writes the action history.
						if (shareIds != null && ("ALLUSERS".equals(filter) || "ALLUSERGROUPS".equals(filter)))
						{
							List<Long> oldSharedIds = resShareUserIdsMap.get(new Long(id));
							Criteria cri = new Criteria(new Column(tableName, tableEntityName), new Long(id), 0);
							Criteria cri1 = new Criteria(new Column(tableName, sharedUserIdColumnName), oldSharedIds.toArray(), 8);
							cri = cri.and(cri1);
							if (("ALLUSERS".equals(filter) || "ALLUSERGROUPS".equals(filter)) && !dataObj.isEmpty())
							{
								dataObj.deleteRows(tableName, cri);
							}

							if (remoteAppMappingTableDetails != null)
							{
								String remoteAppShareTableName = remoteAppMappingTableDetails.getString("remoteAppMappingTableName");
								String remoteAppShareEntrityColumnName = remoteAppMappingTableDetails.getString("remoteAppMappingEntityColumnName");
								String remoteAppShareUserEntityColumnName = remoteAppMappingTableDetails.getString("remoteAppMappingUserColumnName");

								Criteria remoteAppShareCriteria = new Criteria(Column.getColumn(remoteAppShareTableName, remoteAppShareEntrityColumnName), new Long(id), 0);
								remoteAppShareCriteria = remoteAppShareCriteria.and(new Criteria(Column.getColumn(remoteAppShareTableName, remoteAppShareUserEntityColumnName), shareIds, 8));

								DataObject dObj = PersistenceHandler.getObjects(remoteAppShareTableName, remoteAppShareCriteria);
								
								if(dObj.containsTable(remoteAppShareTableName))
								{
									// This flag is reset nowhere in the loop, so once set it also
									// makes later entities' notifications report IS_REMOTE 1.
									isRemoteAppOnlyAccessType = true;
								}
								
								PersistenceHandler.delete(remoteAppShareCriteria);
							}
						}
						// Saved per revoked entity, so each entity's deletions take effect before
						// its action history is written.
						PersistenceHandler.update(dataObj);

						final String operationTypeFinal=operationType;
						final Long entityIdFinal = new Long(id);
						final ArrayList<Long> shareIdsFinal = new ArrayList<Long>();
						Collections.addAll(shareIdsFinal, shareIds);
						final ArrayList<Long> oldReadOnlyListFinal = oldReadOnlyList;
						final ArrayList<Long> oldReadWriteListFinal = oldReadWriteList;
						final ArrayList<Long> oldManagedListFinal = oldManagedList;
						final String entityTypeFinal = entityType;
						final String userNameFinal = userName;
						final String shareActionMsgFinal = shareActionMsg;
						final String finalAccessType = accessType;
						// Called per entity with that entity's snapshots, so each entity gets its
						// own history entry.
						String shareChangedUsers = getShareChangUsers(shareIdsString, oldReadOnlyListFinal, oldReadWriteListFinal, oldManagedListFinal, id, finalAccessType, entityTypeFinal, filter, operationTypeFinal);
						PasswordActionNotify.updatePasswordAction(entityIdFinal, shareActionMsgFinal, shareChangedUsers, userNameFinal, ipAddress);
					}
					if("groupUserShare".equals(operationType) || "groupUserGroupShare".equals(operationType))
					{
						// The same per-group follow-up and MSP replication as in the single-entity
						// method, run once for each allowed group.
						ArrayList<Long> diffUsers=PersistenceHandler.getsharedGroupsId(MANAGE, id, "groupUserGroupShare");

						for(Long diffUser : diffUsers)
						{
							ResourceUtils.isResGroupUGShared(new Long(id), diffUser);
						}
						
						// Propagate to sub-org if operation is performed in MSP context
						if("groupUserGroupShare".equals(operationType) && MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
						{
							MSPReplicator.getInstance().updateResourceGroupUserGroupShare(id, filter, userName, loggedInUserId, ipAddress, shareIdsString, accessType, operationType, notifyUponShare);
						}
					}
					
					{
						// Each allowed entity posts its own favorites job and notify job. A bulk
						// call over n allowed entities therefore queues 2n jobs.
						int remoteAppshare = isRemoteAppOnlyAccessType ? 1 : 0;
						final String operationTypeFinal=operationType;
						final ArrayList<Long> shareIdsFinal = new ArrayList<Long>();
						Collections.addAll(shareIdsFinal, shareIds);
						final Boolean bulkEdit = isBulkOperation;
						PMPJSON jobProperties = new PMPJSON();
						jobProperties.put("OPERATION_TYPE", operationType);
						jobProperties.put("USER_ID", userid);
						jobProperties.put("ENTITY_ID", new Long(id));
						jobProperties.putArrayList("SHARE_ID_LIST", shareIdsFinal);
						FavoriteAccountsRemoveJob shareActionJob = new FavoriteAccountsRemoveJob(jobProperties);
						shareActionJob.setPriority(PMPRunnablePriority.ANONYMOUS);
						PasstrixAPIFactory.getThreadsApi().postNewJob(shareActionJob, 1L);
						//Send Email notification to the user whose access has been revoked
						ArrayList<Long> readOnlyRemovedList = new ArrayList<>(); 
						ArrayList<Long> readWriteRemovedList = new ArrayList<>();
						ArrayList<Long> manageRemovedList = new ArrayList<>();
						int accType = 0;
						boolean revokeAccessSeparateMailTemplate = false;
						// The same accType codes as in the single-entity method, worked out again
						// for each entity against that entity's snapshots.
						switch (accessType)
						{
							case RO:
								accType = 1;
								break;

							case RW:
								accType = 3;
								break;

							case MANAGE:
								accType = 5;
								break;

							case "remove":
								switch (filter)
								{
									case "ROSHARE":
										accType = 2;
										break;

									case "RWSHARE":
										accType = 4;
										break;

									case "COMSHARE":
										accType = 6;
										break;

									default:
										readOnlyRemovedList = getRemovedList(oldReadOnlyList, shareIdsFinal);
										readWriteRemovedList = getRemovedList(oldReadWriteList, shareIdsFinal);
										manageRemovedList = getRemovedList(oldManagedList, shareIdsFinal);
										revokeAccessSeparateMailTemplate = true;
										break;
								}
								break;
							default:
								accType = 0;
								break;
						}
						

						// User-group ids are expanded to member user ids, as in the single-entity
						// method.
						ArrayList<Long> readOnlyRemovedListInThread = new ArrayList<Long>();
						if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
						{
							for(Long userGroupId : readOnlyRemovedList)
							{
								ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
								readOnlyRemovedListInThread.addAll(userGroupMembers);
							}
						}
						else
						{
							readOnlyRemovedListInThread.addAll(readOnlyRemovedList);
						}

						ArrayList<Long> readWriteRemovedListInThread = new ArrayList<Long>();
						if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
						{
							for(Long userGroupId : readWriteRemovedList)
							{
								ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
								readWriteRemovedListInThread.addAll(userGroupMembers);
							}
						}
						else
						{
							readWriteRemovedListInThread.addAll(readWriteRemovedList);
						}

						ArrayList<Long> manageRemovedListInThread = new ArrayList<Long>();
						if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
						{
							for(Long userGroupId : manageRemovedList)
							{
								ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
								manageRemovedListInThread.addAll(userGroupMembers);
							}
						}
						else
						{
							manageRemovedListInThread.addAll(manageRemovedList);
						}

						ArrayList<Long> shareIdsLongInThread = new ArrayList<Long>();
						if("accountUserGroupShare".equals(operationTypeFinal) || "resourceUserGroupShare".equals(operationTypeFinal) || "groupUserGroupShare".equals(operationTypeFinal))
						{
							for(Long userGroupId : shareIdsFinal)
							{
								ArrayList<Long> userGroupMembers = ResourceUtils.getUserGroupMembers(userGroupId);
								shareIdsLongInThread.addAll(userGroupMembers);
							}
						}
						else
						{
							shareIdsLongInThread.addAll(shareIdsFinal);
						}

						// Unlike the single-entity method, the job also gets CLIENT_TYPE and no
						// IS_SUB_GROUP_SHARE. A failure is logged, and the loop moves on to the
						// next entity.
						try
						{
							PMPJSON jsonProperties = new PMPJSON();
							jsonProperties.put("IS_REVOKE_ACCESS_SEPARATE_MAIL", revokeAccessSeparateMailTemplate);
							jsonProperties.put("LOGIN_USER_ID", loggedInUserId);
							jsonProperties.put("RESOURCE_OR_ACCOUNT_ID", id);
							jsonProperties.put("SHARE_TYPE", shareType);
							jsonProperties.put("NOTIFY_UPON_SHARE", notifyUponShare);
							jsonProperties.put("IS_BULK_OPERATION", bulkEdit);
							jsonProperties.put("ACCOUNT_TYPE", accType);
							jsonProperties.put("IS_REMOTE", remoteAppshare);
							jsonProperties.putArrayList("READ_USER_LIST", readOnlyRemovedListInThread);
							jsonProperties.putArrayList("WRITE_USER_LIST", readWriteRemovedListInThread);
							jsonProperties.putArrayList("MANAGE_USER_LIST", manageRemovedListInThread);
							jsonProperties.putArrayList("SHARE_ID_LIST", shareIdsLongInThread);
							jsonProperties.put("CLIENT_TYPE", clientType);
							NotifyShareRevokedJob notifyShareRevokedJob = new NotifyShareRevokedJob(jsonProperties);
							notifyShareRevokedJob.setPriority(PMPRunnablePriority.ANONYMOUS);
							PasstrixAPIFactory.getThreadsApi().postNewJob(notifyShareRevokedJob, 1L);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							log.log(Level.FINEST, ex.getMessage(), ex);
						}
					}
				}
			}
			// The final save of rows collected across all grant iterations: new share rows and the
			// merged remote-app mappings.
			PersistenceHandler.update(dataObj);
		}
		else
		{
			// Reached for an unknown operation type or the refused account full access. The audit
			// carries clientType, and the method still returns appliResIds, which is 0 here.
			PersistenceHandler.resourceAudit(acctName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,  AuditConstants.accessForbidden, I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_share_unauthorized"), null, null, MSPUtil.getAuditTableName(), clientType, null);
			msg = "ACCESS_DENIED";
		}
		return appliResIds;
	}

	/**
	 * Groups share rows that are already loaded by entity, without another query. For each entity
	 * id it collects the shared-id column of the matching rows. Example: rows (R1,4), (R1,5),
	 * (R2,4) with resIds {R1,R2,R3} give R1 to [4,5], R2 to [4] and R3 to []. An exception for one
	 * entity is swallowed and leaves that entity without an entry.
	 */
	public static HashMap<Long, List<Long>> getResourceShareIdsMapping(final String tableName, final String sharedUserIdColumnName, final String tableEntityName, Long[] resIds, DataObject dataObj)
	{
		HashMap<Long, List<Long>> resShareUserIds = new HashMap<>();
		try
		{
			Arrays.stream(resIds).forEach(resId -> {

				try
				{
					Criteria crit = new Criteria(new Column(tableName, tableEntityName), resId, 0);
					Iterator<Row> it = dataObj.getRows(tableName, crit);
					ArrayList al = new ArrayList();

					it.forEachRemaining(rw -> {

						Long id = (Long) rw.get(sharedUserIdColumnName);
						al.add(id);
					});

					resShareUserIds.put(resId, al);
				}
				catch (Exception e1)
				{
				}
			});
		}
		catch (Exception e) 
		{
	    }
        return resShareUserIds;
	}

	/**
	 * Joins with commas and no spaces, so {"1","2"} gives "1,2" and an empty array gives an empty
	 * string. A comma is added only once the text built so far is non-empty, so leading empty
	 * elements disappear: {"", "a"} gives "a".
	 */
	public static String convertStringArrayToCSV(String[] strArray)
			throws Exception {
		String CSV = "";
		for (String str : strArray) {
			if (CSV.equals("")) {
				CSV = str;
			} else {
				CSV = CSV + "," + str;
			}
		}
		return CSV;
	}

	/**
	 * Returns the old entries that also appear in shareIds, which are the ids revoked at this
	 * level. It copies the old list, removes the ids not being revoked, then removes those from a
	 * second copy. Example: old {3,5,7} and shareIds {5,7,9} give {5,7}. A null old list gives an
	 * empty list.
	 */
	public static ArrayList<Long> getRemovedList(ArrayList<Long> oldReadOnlyList,ArrayList<Long> shareIds) throws Exception
	{
		ArrayList<Long> diff = new ArrayList<>();
		ArrayList<Long> diffTemp = new ArrayList<>();
		if (oldReadOnlyList != null) {
			diffTemp.addAll(oldReadOnlyList);
			diff.addAll(oldReadOnlyList);
		}
		diffTemp.removeAll(shareIds);

		diff.removeAll(diffTemp);

		return diff;
	}

	/**
	 * Builds the user list recorded in the action history by passing old and new share lists to
	 * PMPNotificationUtils. For a grant, every requested id goes into the list for the granted
	 * level and the other levels are empty. For a revoke, the current shares are re-read from the
	 * store, and callers run this after saving their deletions. User-group filters use Long lists,
	 * user filters use string arrays, and any other filter returns an empty string.
	 */
	public static String getShareChangUsers(String[] shareIdsString,ArrayList<Long> oldReadOnlyList,ArrayList<Long> oldReadWriteList,ArrayList<Long> oldManagedList,String id,String accessType,String entityType,String filter,String operationType) throws Exception
	{
		String shareChangedUserIds = "";
		String[] readOnlyShareIds = new String[shareIdsString.length];
		String[] readWriteShareIds = new String[shareIdsString.length];
		String[] managedShareIds = new String[shareIdsString.length];
		String[] oldReadArray = new String[oldReadOnlyList.size()];
		String[] oldWriteArray = new String[oldReadWriteList.size()];
		String[] oldManagedArray = new String[oldManagedList.size()];
		ArrayList<Long> readOnlyShareIdsList = new ArrayList<>();
		ArrayList<Long> readWriteShareIdsList = new ArrayList<>();
		ArrayList<Long> managedShareIdsList = new ArrayList<>();
		String shareToIdentifier = "";
		int index =0;
		// The old snapshots are converted to strings because the user-filter notification call
		// takes string arrays.
		for(Long readId : oldReadOnlyList)
		{
			oldReadArray[index++] = String.valueOf(readId);
		}

		index =0;
		for(Long writeId : oldReadWriteList)
		{
			oldWriteArray[index++] = String.valueOf(writeId);
		}

		index =0;
		for(Long manageId : oldManagedList)
		{
			oldManagedArray[index++] = String.valueOf(manageId);
		}

		switch (accessType)
		{
			case RO:
				readOnlyShareIds = new String[shareIdsString.length];
				readWriteShareIds = new String[0];
				managedShareIds = new String[0];

				index=0;
				for(String shareId : shareIdsString)
				{
					readOnlyShareIds[index++] = shareId;
					readOnlyShareIdsList.add(new Long(shareId));
				}
				break;
				
			case RW:
				readOnlyShareIds = new String[0];
				readWriteShareIds = new String[shareIdsString.length];
				managedShareIds = new String[0];

				index=0;
				for(String shareId : shareIdsString)
				{
					readWriteShareIds[index++] = shareId;
					readWriteShareIdsList.add(new Long(shareId));
				}
				break;
			
			case MANAGE:
				readOnlyShareIds = new String[0];
				readWriteShareIds = new String[0];
				managedShareIds = new String[shareIdsString.length];

				index=0;
				for(String shareId : shareIdsString)
				{
					managedShareIds[index++] = shareId;
					managedShareIdsList.add(new Long(shareId));
				}
				break;

			case "remove":
				// Only the Long lists are refreshed for group filters. The string arrays keep
				// their initial size, but they are not used on that path.
				if(filter.equals("ALLUSERGROUPS") || filter.equals("SHAREDUSERGROUPS") || filter.equals("UNSHAREDUSERGROUPS") )
				{
					readOnlyShareIdsList = PersistenceHandler.getsharedGroupsId(RO,id, operationType);
					readWriteShareIdsList = PersistenceHandler.getsharedGroupsId(RW,id, operationType);
					managedShareIdsList = PersistenceHandler.getsharedGroupsId(MANAGE,id, operationType);
				}
				else if(filter.equals("ALLUSERS") || filter.equals("SHAREDUSERS") || filter.equals("NOACCESS"))
				{
					//Getting existing share users data
					readOnlyShareIdsList = PersistenceHandler.getsharedUsers(RO,id, operationType);
					index = 0;
					readOnlyShareIds = new String[readOnlyShareIdsList.size()];
					for(Long readId : readOnlyShareIdsList)
					{
						readOnlyShareIds[index++] = String.valueOf(readId);
					}

					readWriteShareIdsList = PersistenceHandler.getsharedUsers(RW,id, operationType);
					index = 0;
					readWriteShareIds = new String[readWriteShareIdsList.size()];
					for(Long writeId : readWriteShareIdsList)
					{
						readWriteShareIds[index++] = String.valueOf(writeId);
					}

					managedShareIdsList = PersistenceHandler.getsharedUsers(MANAGE,id, operationType);
					index = 0;
					managedShareIds = new String[managedShareIdsList.size()];
					for(Long manageId : managedShareIdsList)
					{
						managedShareIds[index++] = String.valueOf(manageId);
					}

				}
				break;
		}
		if(filter.equals("ALLUSERGROUPS") || filter.equals("SHAREDUSERGROUPS") || filter.equals("UNSHAREDUSERGROUPS") )
		{
			shareChangedUserIds = PMPNotificationUtils.getShareChangUsrGrpUsrs(readOnlyShareIdsList, readWriteShareIdsList, managedShareIdsList, oldReadOnlyList, oldReadWriteList, oldManagedList, id, entityType);
		}
		else if(filter.equals("ALLUSERS") || filter.equals("SHAREDUSERS") || filter.equals("NOACCESS"))
		{
			shareToIdentifier = "TOUSERS";
			shareChangedUserIds = PMPNotificationUtils.getShareChangUsers(readOnlyShareIds, readWriteShareIds, oldReadArray, oldWriteArray, managedShareIds, oldManagedArray, id, entityType, shareToIdentifier);
		}
		
		return shareChangedUserIds;
	}
	
	/**
	 * Adds resources to a resource group. The default group, matched by name, and criteria groups
	 * are refused with an access-forbidden audit and an error message. Each resource that is not
	 * yet a member gets a membership row and an audit entry, and when FeatureEditionMapper.isPAM()
	 * holds, it also gets the group's access policy. Returns NONE for null resourceIds, a success
	 * message if anything was added, and an already-exists message otherwise, including for an
	 * empty array.
	 */
	public static String associateResourceToGroup( String[] resourceIds,
			Long groupId, Long userId, String ipAddress) throws Exception
	{
		boolean update = false;
		String toRet = "NONE";

		String resGrpName = getResourceGroupName(groupId);
		boolean isDefaultGroup = "Default Group".equals(resGrpName);
		if(isDefaultGroup || PersistenceHandler.isCriteriaGroup(groupId))
		{
			String loginUser = PMPUtils.getUserAuditName(userId);
			PersistenceHandler.resourceAudit(resGrpName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,  AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			toRet = I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileAddingResource");
		}
		else
		{
			// The whole membership table is loaded, so each membership check below is an in-memory
			// getRow.
			DataObject dObj = PersistenceHandler.getObjects(
					"Ptrx_ResourceGroupMembers", null);
			if(resourceIds != null)
			{
				for (String resourceId2 : resourceIds)
				{
					Long resourceId = Long.parseLong(resourceId2);
					Criteria cr = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0);
					cr = cr.and(new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), resourceId, 0));
					Row rw = dObj.getRow("Ptrx_ResourceGroupMembers", cr);
					if (rw == null)
					{

						Row r = new Row("Ptrx_ResourceGroupMembers");
						r.set("RESOURCEID", resourceId);
						r.set("GROUPID", groupId);
						r.set("USERID", userId);
						dObj.addRow(r);
						update = true;
						String sysName = getResourceGroupName(groupId);
						String userName = PersistenceHandler.getUserName(userId);
						String resourceName = PersistenceHandler.getResourceName(resourceId);
						if (FeatureEditionMapper.isPAM()) 
						{
							Long accesspolicyId = AccessPolicyUtil.getResourceGroupPolicy(groupId);
							// The resource's policy mapping is updated only when the group's
							// policy id is non-zero.
							if (accesspolicyId != 0) {
								AccessPolicyUtil.updateResourceGrpMappingTable(resourceId, accesspolicyId);
							}
						}
						String reason = I18NUtil.getMsg("java.group.resource_added_to_group", new String[] { resourceName } );  
						PersistenceHandler.resourceAudit(sysName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,  AuditConstants.resourceGroupModified, reason);
					}
				}
				// Saved once after the loop, and only if at least one row was added. The audit
				// entries were written while looping.
				if(update)
				{
					PersistenceHandler.persistence.update(dObj);
					String sysName = getResourceGroupName(groupId);
					toRet = I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceAddedSuccessfully", PasstrixliteUtil.encodeHTML(sysName));
				}
				else
				{
					String sysName = getResourceGroupName(groupId);
					toRet = I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists",sysName);
				}
			}
		}
		return toRet;

	}

	/**
	 * Removes resources from a resource group with the same refusal for the default and criteria
	 * groups. Each resource goes through removeResourceFromGroup and is audited, even when it was
	 * not a member. The result is the message for the last resource processed, or NONE for null
	 * input.
	 */
	public static String disassociateResourceFromGroup(String[] resourceIds, Long groupId, Long userId, String ipAddress) throws Exception
	{
		String update = "NONE";
		String resGrpName = getResourceGroupName(groupId);
		boolean isDefaultGroup = "Default Group".equals(resGrpName);
		if(isDefaultGroup || PersistenceHandler.isCriteriaGroup(groupId))
		{
			String loginUser = PMPUtils.getUserAuditName(userId);
			PersistenceHandler.resourceAudit(resGrpName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,  AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			update = I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileRemovingResource");
		}
		else
		{
			if(resourceIds != null)
			{
				for (String resourceId2 : resourceIds)
				{
					Long resourceId = Long.parseLong(resourceId2);
					update = removeResourceFromGroup(resourceId, groupId);
					String sysName = getResourceGroupName(groupId);
					String userName = PersistenceHandler.getUserName(userId);
					String resourceName = PersistenceHandler.getResourceName(resourceId);
					String reason = I18NUtil.getMsg("java.group.resource_removed_from_group", new String[] { resourceName } );
					PersistenceHandler.resourceAudit(sysName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,  AuditConstants.resourceGroupModified, reason);
					try
					{
						// Resets the resource's group policy mapping with -1L. A failure here is
						// logged and does not stop the remaining resources.
						if (FeatureEditionMapper.isPAM())
						{
							AccessPolicyUtil.updateResourceGrpMappingTable(resourceId, -1L);
						}
					}
					catch (Exception exception)
					{
						log.log(Level.FINEST,exception.getMessage(), exception);
					}
		
				}
			}
		}
		return update;
	}

	
	/**
	 * Deletes the membership row when it exists and returns a success message naming the group.
	 * Returns NONE when the resource was not in the group. Any exception is logged and returned as
	 * the removal error message, not thrown.
	 */
	public static String removeResourceFromGroup(Long resourceId,Long groupId) throws Exception
	{
		String update = "NONE";
		try
		{
			Criteria cr = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0);
			cr = cr.and(new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), resourceId, 0));
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", cr);
			if (!dObj.isEmpty())
			{
				PersistenceHandler.delete(cr);
				String sysName = getResourceGroupName(groupId);
				update = I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ResourceRemovedFromResourceGroupSuccessfully", PasstrixliteUtil.encodeHTML(sysName));
			}
		}
		catch (Exception e)
		{
			log.log(Level.FINEST,e.getMessage(), e);
			update = I18NUserUtil.getMsg("java.UserSharingUtil.addResourceToResourceGroup.ErrorOccurredWhileRemovingResource");
		}
		return update;
	}
	
	
	/**
	 * Maps each user to the group only when isValidOrgRangeCheck passes. A failing user is skipped
	 * after that check audits it, and null ids skip everything.
	 */
	public static void associateUserToGroup(Long[] userIds, Long groupId, HttpServletRequest request) throws Exception
	{
		boolean isValidOrgRange=false;
		if(userIds != null &&  groupId != null)
		{
			for(Long userId : userIds)
			{
				isValidOrgRange = isValidOrgRangeCheck(userId, groupId, request);
				if(isValidOrgRange)
				{
					MSPUtil.mapUserToGroup(userId, groupId);
				}
			}
		}
	}
	
	/**
	 * success holds the result for the last user that passed the org check. It is false when none
	 * passed or userIds is null.
	 */
	public static boolean disassociateUserFromGroup(Long[] userIds, Long groupId, HttpServletRequest request) throws Exception
	{
		boolean isValidOrgRange=false;
		boolean success = false;
		if(userIds != null)
		{
			for(Long userId : userIds)
			{
				isValidOrgRange = isValidOrgRangeCheck(userId, groupId, request);
				if(isValidOrgRange)
				{
					success = UserSharingUtil.removeUserFromUserGroup(userId, groupId);
				}
			}
		}
		return success;
	}

	/**
	 * Without MSP every pair is allowed. With MSP the group must belong to the organization in the
	 * current thread. Then the user must be in the group's organization, or be an MSP-org user
	 * while an MSP user acts in another organization. Every refusal writes an unauthorized-access
	 * audit. Example: thread org 10, group org 10 and user org 10 gives true, while group org 11
	 * gives false.
	 */
	public static boolean isValidOrgRangeCheck(Long userId, Long groupId,HttpServletRequest request)
	{
		if(MSPUtil.isMSPEnabled)
		{
			Long userOrgId = MSPUtil.getOrgIdForGivenId(userId);
			Long groupOrgId = MSPUtil.getOrgIdForGivenId(groupId);
			Long mspOrgId = MSPUtil.getMSPOrgId();
			Long currOrgId = MSPUtil.getOrgIdLongFromThreadLocal();
			if(currOrgId.longValue() != groupOrgId.longValue())
			{
				AuthorizationUtil.unauthorizedAccessAudit(request);
				return false;
			}
			if(userOrgId.longValue() == groupOrgId.longValue())
			{
				return true;
			}
			else if(MSPUtil.isMSPUserOnOtherOrg() && currOrgId.longValue() == groupOrgId.longValue() && mspOrgId.longValue() == userOrgId.longValue())
			{
				return true;
			}
			AuthorizationUtil.unauthorizedAccessAudit(request);
			return false;
		}
		return true;
	}
	
	/**
	 * Uses no caller IP and clientType 1.
	 */
	public static boolean removeUserFromUserGroup(Long userId, Long groupId)
	{
		return UserSharingUtil.removeUserFromUserGroup(userId, groupId, null, 1);
	}
	
	/**
	 * Removes user from user group
	 * @param userId
	 * @param groupId
	 * @return
	 */
	public static boolean removeUserFromUserGroup(Long userId, Long groupId, String ipAddressOfUser, int clientType)
	{ 
	    // Refuses to remove the only admin of an access-control admin group when that user is
	    // needed for approvals, and writes a deletion-failed audit. Otherwise it deletes the
	    // membership by criteria and audits it, returning true even if no row matched. Audits name
	    // System from localhost when no credentials are in context. ipAddressOfUser is used only
	    // when the resolved host is unknown. Exceptions are logged and give false.
	    boolean success = false;
	    try
		{
	      Criteria cr = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, 0);                                 
	      cr = cr.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0));
	      String groupName = PersistenceHandler.getUserGroupName(groupId);
	      groupName = groupName + " (" + I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")";
	      String loginUser = "System";
	      String ipAddress = "localhost";
	      if(PasstrixliteUtil.isCredentialAvailable())
	      {
	    	  loginUser = PasstrixliteUtil.getLoginName();
			  ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			  if("unknown".equalsIgnoreCase(ipAddress) && ipAddressOfUser!=null)
			  {
				  ipAddress = ipAddressOfUser;
			  }
	      }
	      if(AccessControlUtils.isAccessControlAdminGroup(groupId) && AccessControlUtils.isRequiredForApproval(userId) && AccessControlUtils.getAdminCountInGroup(groupId) == 1)
	      {
			  String reason = I18NUserUtil.getMsg("java.GeneralTransformer.User_is_required_to_approve");//User is required to approve certain operation!
	    	  PersistenceHandler.userAudit(groupName, loginUser, ipAddress, AuditConstants.userDeletionFailed , reason, null, MSPUtil.getAuditTableName(), clientType); //NO I18N
	    	  success = false;
	      }
	      else
	      {
		      PersistenceHandler.delete(cr); 
		      String userName = PMPUtils.getUserName(userId);
			  String reason = I18NUtil.getMsg("java.usergroup.user_removed_from_group", new String[] { userName, groupName } );
			  PersistenceHandler.userAudit(groupName, loginUser, ipAddress, AuditConstants.userGroupModified, reason, null, MSPUtil.getAuditTableName(), clientType); //NO I18N
			  success = true;
	      }
		} 
		catch (Exception e) 
		{
			log.log(Level.FINEST,e.getMessage(), e);
		}
	    return success;
	}

	// adds a user group
	public static void addUserGroup( String orgGroupName, String grpName, String grpDesc) throws Exception
	{
		Criteria cr = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"),
				orgGroupName, 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_UserGroup",
				cr);
		boolean isAdd = false;
		if (dobj.containsTable("Ptrx_UserGroup"))
		{
			Row r = dobj.getFirstRow("Ptrx_UserGroup");
			r.set("GROUPNAME", grpName);
			r.set("GROUPDESC", grpDesc);
			dobj.updateRow(r);
		}
		else
		{
			Long currentTime = System.currentTimeMillis() ;
			Row r = new Row("Ptrx_UserGroup");
			r.set("GROUPNAME", grpName);
			r.set("GROUPDESC", grpDesc);
			r.set("TIMESTAMP", new Timestamp(currentTime));
			dobj.addRow(r);
			isAdd = true;
			String loginUser = "System";
	        String ipAddress = "localhost";
	        if(PasstrixliteUtil.isCredentialAvailable())
	        {
	        	loginUser = PasstrixliteUtil.getLoginName();
			    ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
	        }
			String loginName = grpName + " (Group Name)";
			PersistenceHandler.userAudit(loginName, loginUser, ipAddress,
					AuditConstants.userGroupAdded);
		}
		PersistenceHandler.update(dobj);
		
		// Propagate the changes to sub-orgs
		if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
		{
			MSPReplicator.getInstance().modifyUserGroup(orgGroupName, grpName, null, grpDesc, isAdd);
		}
	}
	
	/**
	 * Returns the GROUPNAME of the group row, or null when there is no row or the lookup fails;
	 * failures are logged, not thrown.
	 */
	public static String getResourceGroupName(Long id) 
	{
		try {
			DataObject obj = PersistenceHandler.getObjects(
					"Ptrx_ResourceGroup", "GROUPID", id);
			String groupName = null;
			if (obj.containsTable("Ptrx_ResourceGroup")) {
				Row rw = obj.getRow("Ptrx_ResourceGroup");
				groupName = (String) rw.get("GROUPNAME");
			}
			return groupName;
		} catch (Exception e) {
			log.log(Level.FINEST,e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Super admins may always share. Other users may share only when the resource id is among the
	 * resources shared with them. Any failure returns false, including an unknown user name and a
	 * non-numeric resId, since both fail inside the try blocks.
	 */
	public static boolean isResourceShareAllowed(String userName, String resId) 
	{
		
		boolean toRet = false;
		Long userId = PersistenceHandler.getUserId(userName);
		try
		{
			boolean isSuperAdmin  = ResourceUtils.isSuperAdmin(userId.longValue());
			if(isSuperAdmin)
			{
				return true;
			}	
		}
		catch(Exception ex)
		{
			log.log(Level.FINEST,ex.getMessage(), ex);
			return false;
		}
		try
		{
			ArrayList resList = PMPNotificationUtils.getSharedResourceIds(userId);
			if(! resList.contains(Long.parseLong(resId)))
			{
				return toRet;
			}
			return true;
		}
		catch (Exception e) 
		{
			log.log(Level.FINEST,e.getMessage(), e);
		}
		return false;
	}

	/**
	 * True when the user has a full-access share on the group directly, or through membership in a
	 * user group that has full access on it. The second check joins the user-group share table to
	 * user groups and their members. A failure in the first check falls through to the second, and
	 * a failure in the second gives false.
	 */
	public static boolean isResGrpShareAllowed(String userName, String grpId) {
		boolean toRet = false;
		Long userId = PersistenceHandler.getUserId(userName);
		try 
		{
			Criteria cr = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
			cr = cr.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), MANAGE, 0));
			cr = cr.and(new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), new Long(grpId), 0));
			DataObject obj = PersistenceHandler.getObjects("Ptrx_ResGrpUser", cr);
			if (obj.containsTable("Ptrx_ResGrpUser")) 
			{
				return true;
			}
		}
		catch (Exception e) 
		{
			log.log(Level.FINEST,e.getMessage(), e);
		}
		try 
		{
			Table baseTable = new Table("Ptrx_ResGrpUserGroup");
			SelectQuery query = new SelectQueryImpl(baseTable);
			String[] confJoinCol1 = { "USERGROUPID" };
			String[] confJoinCol2 = { "USERGROUPID" };
			String[] confJoinCol3 = { "USERGROUPID" };
			query.addSelectColumn(new Column("Ptrx_ResGrpUserGroup", "*"));
			query.addSelectColumn(new Column("Ptrx_UserGroup", "*"));
			query.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
			Join join1 = new Join("Ptrx_ResGrpUserGroup", "Ptrx_UserGroup",
					confJoinCol1, confJoinCol2, 2);
			query.addJoin(join1);
			Join join2 = new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers",
					confJoinCol2, confJoinCol3, 2);
			query.addJoin(join2);
			Criteria cr = new Criteria(new Column("Ptrx_ResGrpUserGroup",
					"ACCESSTYPE"), MANAGE, 0);
			cr = cr.and(new Criteria(
					new Column("Ptrx_ResGrpUserGroup", "GROUPID"), grpId,
					0));
			cr = cr.and(new Criteria(new Column("Ptrx_UserGroupMembers",
					"USERID"), userId, 0));
			query.setCriteria(cr);
			DataObject obj = PersistenceHandler.persistence.get(query);
			if (!obj.containsTable("Ptrx_ResGrpUserGroup")) 
			{
				return toRet;
			}
			return true;
		}
		catch (Exception e) 
		{
			log.log(Level.FINEST,e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Counts users whose role name is exactly Administrator or Password Administrator, looking up
	 * each login name separately. Example: roles Administrator, Password User and Password
	 * Administrator give 2.
	 */
	public static int userRoleValidation(String userList[]) 
	throws Exception
	{
	    int adminCount=0;
	    
	    for (String element : userList)
	    {
			String userRole=PMPUserUtil.getUserRole(PersistenceHandler.getUserId(element));

            if ("Administrator".equals(userRole) || "Password Administrator".equals(userRole))
            {
                adminCount++;
            }
        }
	    return adminCount;
	}
	
	/**
	 * Updates the name, description, parent placement and password policy of the group owned by
	 * userId under its original name. The default group is refused with an access-forbidden audit.
	 * With the GLOBALTREE setting, the parent and level go into the global columns and the local
	 * ones are zeroed; otherwise the reverse. An unknown policy name or any other failure is only
	 * logged before anything is saved, so the caller cannot tell whether the edit happened.
	 */
	public static void editResourceGroup(String groupName, String groupDesc, String origGroupName, Long userId, String policy, Long parent, Long level, String ipAddress) 
	{
		 
		try 
		{
			if (!"Default Group".equals(origGroupName))
			{
				boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
				Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"), origGroupName, 0);
				cr = cr.and(new Criteria(new Column("Ptrx_ResourceGroup","USERID"), userId, 0));
				DataObject dobj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
				if(dobj.containsTable("Ptrx_ResourceGroup"))
				{
					Row r = dobj.getFirstRow("Ptrx_ResourceGroup");
					r.set("GROUPNAME", groupName);
					r.set("GROUPDESC", groupDesc);
					if(isGlobalTree)
					{
						r.set("GLOBAL_PARENT_ID" ,parent);
						r.set("NO_OF_GLOBAL_PARENTS" ,level);
						r.set("PARENT_ID" ,0L);
						r.set("NO_OF_PARENTS" ,0L);
					}
					else
					{
						r.set("PARENT_ID" ,parent);
						r.set("NO_OF_PARENTS" ,level);
						r.set("GLOBAL_PARENT_ID" ,0L);
						r.set("NO_OF_GLOBAL_PARENTS" ,0L);
					}
					DataObject ruleDO=PersistenceHandler.getObjects("AaaPasswordRule","NAME",policy);
					Row r3=ruleDO.getRow("AaaPasswordRule");
					long ruleID=(Long)r3.get("PASSWDRULE_ID");
					r.set("PASSWDRULEID",ruleID);
					dobj.updateRow(r);
					
					PersistenceHandler.update(dobj);
				}
			}
			else
			{
				String loginUser = PMPUtils.getUserName(userId);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			}
		}
		catch(Exception e) 
		{
			log.log(Level.FINEST,e.getMessage(), e);
		}
	}
	
	/**
	 * True only when the user owns the password and the account's shared-user table lists that
	 * user with an access type other than read-only or read-write. The table holds three entries
	 * per user, two of which are read here, so size/3 is the user count. Example: six entries mean
	 * users at indexes 0 and 1.
	 */
	public static boolean isManageShare(Long userId, Long accId)
	{
		boolean toRet = false;
		if( PasswordUtils.isPasswordOwner( accId, userId, true ) )
		{
			try 
			{
				Hashtable sharedList = PMPReportUtils.getAccountSharedUserIdsWithAccess(accId);
				int userListSize = sharedList.size()/3;

				for (int i=0;i<userListSize;i++)
				{
					Long uId = (Long)sharedList.get("USERID"+i);
					String accType = (String)sharedList.get("ACCTYPE"+i);
					if(userId.equals(uId) && !accType.equals(RO) && !accType.equals(RW))
					{
						return true;
					}
				}
			}
			catch (Exception ex) 
			{
				log.log(Level.FINEST,ex.getMessage(), ex);
			}
		}
		return toRet;
	}
	
  //Convert Front end Notation for share type to the Backend Notation.
    public static String convertAccessType(String accessType)
    {
		// Matching ignores case, so "FullAccess" gives complete. Unrecognised or null input
		// returns an empty string.
		if ("view".equalsIgnoreCase(accessType)) 
        {
			return UserSharingUtil.RO;
		} 
        else if ("modify".equalsIgnoreCase(accessType)) 
        {
			return UserSharingUtil.RW;
		} 
        else if ("fullaccess".equalsIgnoreCase(accessType)) 
        {
			return UserSharingUtil.MANAGE;
		} 
        else if ("revoke".equalsIgnoreCase(accessType))
		{
			return "remove";
		} else if ("remoteapponly".equalsIgnoreCase(accessType))
	    {
		    return "remoteapp";
	    }
		else
        {
			return "";
		}
	}

	public static void performGlobalOwnership(final Long userId) throws DataAccessException {
		// When global ownership is enabled, gives the user full-access shares on all resources. A
		// null user or a disabled setting returns without change.
		if (userId == null || !ResourceUtils.globalOwnershipEnabled()) {
			return;
		}

		ResourceUtils.giveResourceToUserFullAccessShare(ResourceUtils.getAllResourceIds(), Arrays.asList(new Long[] { userId }));
	}

	/**
	 * Queries membership rows for this user and group. Any row means true, and a failed query is
	 * logged and gives false.
	 */
	public static boolean isUserInUserGroup(Long userId, Long groupId)
	{
		try {
			boolean userInUsrGrp = false;
			Table baseTable = new Table("Ptrx_UserGroupMembers");
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
			Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, 0);

			criteria = criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0));
			query.setCriteria(criteria);
			DataObject obj = PersistenceHandler.persistence.get(query);
			if(obj.containsTable("Ptrx_UserGroupMembers"))
			{
				return true;
			}
			else
			{
				return userInUsrGrp;
			}
		}
		catch (Exception ex)
		{
			log.log(Level.FINEST, ex.getMessage(), ex);
			return false;
		}
	}
	
	/**
	 * True when the user belongs to at least one of the listed groups. A failed query is logged
	 * and gives false.
	 */
	public static boolean isUserInUserGroups(Long userId, Long[] groupIds)
	{
		try {
			boolean userInUsrGrp = false;
			Table baseTable = new Table("Ptrx_UserGroupMembers");
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
			Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), groupIds, 8);

			criteria = criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0));
			query.setCriteria(criteria);
			DataObject obj = PersistenceHandler.persistence.get(query);
			if(obj.containsTable("Ptrx_UserGroupMembers"))
			{
				return true;
			}
			else
			{
				return userInUsrGrp;
			}
		}
		catch (Exception ex)
		{
			log.log(Level.FINEST, ex.getMessage(), ex);
			return false;
		}
	}
	
	/**
	 * When the user no longer has full access to the resource, removes it from every resource
	 * group in the user's list, and audits only the removals that actually deleted a row.
	 */
	private static void removeResFromGrpAfterShareRevoke(Long resourceId, Long userId, String ipAddress) throws Exception
	{
		Boolean isAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resourceId);
        if(!isAccessible)
        {
        	ArrayList groupIds = PasswordViewHandler.getResGroupIdList(userId);
			for(int i=0; i<groupIds.size(); i++)
			{
				Long groupId = (Long) groupIds.get(i);
				Boolean result = removeResFromGroup(resourceId, groupId);
				if(result)
				{
					 String sysName = getResourceGroupName(groupId);
					 String userName = PersistenceHandler.getUserName(userId);
					 String resourceName = PersistenceHandler.getResourceName(resourceId);
					 String reason = I18NUtil.getMsg("java.audit_reason.group.resource_removed_from_group_after_resusr_share_revoke", new String[] { resourceName } );  
					 PersistenceHandler.resourceAudit(sysName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,  AuditConstants.resourceGroupModified, reason);
				}  
			}
        }
	}
	
	/**
	 * Deletes the membership row if it is present. Returns true only when a row existed, and false
	 * on any exception, which is logged.
	 */
	public static Boolean removeResFromGroup(Long resourceId, Long groupId) throws Exception
	{
		Boolean result = false;
		try
		{
			Criteria crit1 = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0);
			crit1 = crit1.and(new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), resourceId, 0));
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", crit1);
			if (!dObj.isEmpty())
			{
				PersistenceHandler.delete(crit1);
				result = true;
			}
		}
		catch (Exception e)
		{
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return result;
	  }	
}
