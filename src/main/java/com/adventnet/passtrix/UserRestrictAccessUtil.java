/*
 * Bulk-toggles per-user permissions (web login, mobile access, browser add-on access, remote
 * connect and remote connect proxy), a user's group memberships, and which users or groups get
 * email notifications for an action type. Every public method first normalizes its two id arrays
 * with parseToValidArray, then, inside one try block, reads the current state and filters each
 * array against it. It issues one bulk update per non-empty array and returns a JSONObject with
 * isSuccess and a localized message. The message is preset to an error text so that any caught
 * exception returns it with isSuccess false. Most methods also write one audit entry per direction
 * through the private name-lookup helpers.
 */
package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Only static helpers; the logger is the sole field, so calls share no state inside this class.
 */
public class UserRestrictAccessUtil {
	private static final Logger LOGGER = Logger.getLogger(UserRestrictAccessUtil.class.getName());

	/**
	 * One array lists ids to disable and the other ids to enable; an id is acted on only if it is
	 * not loggedInUserId and its current status differs from the target. For example, with
	 * disabled users {5}, activeToDisableUsers ["5","7"] and loggedInUserId 7, both ids are
	 * filtered out and an empty list goes to the update and the audit.
	 */
	public static JSONObject EnableDisableUserLogin(String[] activeToDisableUsers, String[] disabledToActiveUsers,
			String loginUser, Long loggedInUserId, String ipAddress) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		// Normalization runs before the try, so a malformed JSON array string throws out of the
		// method instead of producing an error JSON.
		activeToDisableUsers = parseToValidArray(activeToDisableUsers);
		disabledToActiveUsers = parseToValidArray(disabledToActiveUsers);
		try {
			// Set before any work so that an exception anywhere below leaves this error text in
			// the result.
			message = I18NUserUtil.getMsg("java.ChangeUserStatus.error_occurred");
			// A single snapshot serves both blocks. If an id appears in both arrays and is active,
			// the first block disables it, but the second block still sees it as not disabled and
			// does not re-enable it.
			ArrayList<Long> disabledUsers = UserUtils.getUsersDetailsOnStatus("DISABLED", false);
			if (activeToDisableUsers != null && activeToDisableUsers.length > 0) {
				List<Long> activeToDisableArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				// A non-numeric id makes Long.parseLong throw, which jumps to the catch. Any
				// update already made by an earlier block is not undone.
				Arrays.stream(activeToDisableUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && !disabledUsers.contains(userId))
						.forEach(userId -> {
							activeToDisableArr.add(userId);
							// getUserName yields an empty string when the lookup fails, so the
							// audit may carry blank names rather than aborting.
							userNames.add(getUserName(userId));
						});
				UserUtils.updateBulkUserStatus(activeToDisableArr, false, loggedInUserId);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.userLoginDisabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			if (disabledToActiveUsers != null && disabledToActiveUsers.length > 0) {
				List<Long> disableToActiveArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(disabledToActiveUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && disabledUsers.contains(userId))
						.forEach(userId -> {
							disableToActiveArr.add(userId);
							userNames.add(getUserName(userId));
						});
				UserUtils.updateBulkUserStatus(disableToActiveArr, true, loggedInUserId);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.userLoginEnabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			// Reached only when both blocks have finished without an exception.
			isSuccess = true;
			message = I18NUserUtil.getMsg("java.ChangeUserStatus.success.message");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating status for the users", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}


	
	/**
	 * Follows the same filter-and-update pattern as EnableDisableUserLogin, but against the
	 * mobile-access state. isActiveToDisable changes no data; it only selects which success
	 * message is returned.
	 */
	public static JSONObject ChangeMobileAccess(String[] activeToDisableUsers, String[] disabledToActiveUsers,
			String loginUser, Long loggedInUserId, String ipAddress, boolean isActiveToDisable) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		activeToDisableUsers = parseToValidArray(activeToDisableUsers);
		disabledToActiveUsers = parseToValidArray(disabledToActiveUsers);
		try {
			message = I18NUserUtil.getMsg("java.ChangeUserMobileAccess.Error_in_changing");
			// The disabled set is read once and shared by both blocks, with the same effect on ids
			// listed twice as in the login method.
			ArrayList<Long> disabledUsers = PMPAPIUtil.getMobileAccessUsersOnStatus(false);
			if (activeToDisableUsers != null && activeToDisableUsers.length > 0) {
				List<Long> activeToDisableArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(activeToDisableUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && !disabledUsers.contains(userId))
						.forEach(userId -> {
							activeToDisableArr.add(userId);
							userNames.add(getUserName(userId));
						});
				PMPAPIUtil.updateBulkUserMobileAccessStatus(activeToDisableArr, false);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress,
						AuditConstants.mobileAccessDisabled, userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			if (disabledToActiveUsers != null && disabledToActiveUsers.length > 0) {
				List<Long> disableToActiveArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(disabledToActiveUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && disabledUsers.contains(userId))
						.forEach(userId -> {
							disableToActiveArr.add(userId);
							userNames.add(getUserName(userId));
						});
				PMPAPIUtil.updateBulkUserMobileAccessStatus(disableToActiveArr, true);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.mobileAccessEnabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			isSuccess = true;
			if (isActiveToDisable) {
				// The singular or plural wording counts the submitted ids, not those actually
				// changed. Two ids with one filtered out still get the plural message.
				if(activeToDisableUsers.length==1)
					message = I18NUserUtil.getMsg("java.ChangeMobileAccess.Mobile_Access_disabled_for_User_Successfully");
				else
				message = I18NUserUtil.getMsg("java.ChangeMobileAccess.Mobile_Access_disabled_for_Users_Successfully");
			}
			else {
				if(disabledToActiveUsers.length==1)
					message = I18NUserUtil.getMsg("java.ChangeMobileAccess.Mobile_Access_enabled_for_User_Successfully");
				else
				   message = I18NUserUtil.getMsg("java.ChangeMobileAccess.Mobile_Access_enabled_for_Users_Successfully");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while changing the mobile access persmission for the users", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}
	
	/**
	 * Applies the same pattern to browser add-on access, using PMPAPIUtil's add-on status list and
	 * bulk update.
	 */
	public static JSONObject ChangeUserAddonAccess(String[] activeToDisableUsers, String[] disabledToActiveUsers,
			String loginUser, Long loggedInUserId, String ipAddress, boolean isActiveToDisable) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		activeToDisableUsers = parseToValidArray(activeToDisableUsers);
		disabledToActiveUsers = parseToValidArray(disabledToActiveUsers);
		try {
			message = I18NUserUtil.getMsg("java.ChangeUserAddonAccess.Error_in_changing");
			// Ids absent from this list are treated as enabled, so disabling them passes the
			// filter.
			ArrayList<Long> disabledUsers = PMPAPIUtil.getAddonUsersOnStatus(false);
			if (activeToDisableUsers != null && activeToDisableUsers.length > 0) {
				List<Long> activeToDisableArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(activeToDisableUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && !disabledUsers.contains(userId))
						.forEach(userId -> {
							activeToDisableArr.add(userId);
							userNames.add(getUserName(userId));
						});
				PMPAPIUtil.updateBulkUserAddonAccessStatus(activeToDisableArr, false);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.addonAccessDisabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			if (disabledToActiveUsers != null && disabledToActiveUsers.length > 0) {
				List<Long> disableToActiveArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(disabledToActiveUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && disabledUsers.contains(userId))
						.forEach(userId -> {
							disableToActiveArr.add(userId);
							userNames.add(getUserName(userId));
						});
				PMPAPIUtil.updateBulkUserAddonAccessStatus(disableToActiveArr, true);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.addonAccessEnabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			isSuccess = true;
			if (isActiveToDisable){
				// As in the mobile method, the message depends on the submitted count and on
				// isActiveToDisable, not on what the update changed.
				if(activeToDisableUsers.length==1)
					message = I18NUserUtil.getMsg("java.BrowserExtension.Browser_Extension_disabled_for_User_Successfully");
				else
					message = I18NUserUtil.getMsg("java.BrowserExtension.Browser_Extension_disabled_for_Users_Successfully");
			}
			else {
				if(disabledToActiveUsers.length==1)
					message = I18NUserUtil.getMsg("java.BrowserExtension.Browser_Extension_enabled_for_User_Successfully");
				else
					message = I18NUserUtil.getMsg("java.BrowserExtension.Browser_Extension_enabled_for_Users_Successfully");
			}
				
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while changing the Browser extensions(Add-ons) access persmission for the users", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}
	
	/**
	 * Here the two arrays hold group ids: activeToDisableUserGrp lists groups to leave and
	 * disabledToActiveUserGrp lists groups to join, both for the single user userId. requestType
	 * only chooses the wording of the success message.
	 */
	public static JSONObject associateUsrToMultipleGrp(String requestType,String[] activeToDisableUserGrp, String[] disabledToActiveUserGrp,
			Long userId, String ipAddress) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		activeToDisableUserGrp = parseToValidArray(activeToDisableUserGrp);
		disabledToActiveUserGrp = parseToValidArray(disabledToActiveUserGrp);
		try {
			message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.Error_in_user_groups");
			PMPUtils.getUserAuditName(userId);
			// These are the user's current memberships and drive both filters below; adminGroups
			// is only consulted for removals.
			ArrayList<Long> currentGroupPresence = PMPUtils.getUserGroupId(userId);
			ArrayList<Long> adminGroups = AccessControlUtils.getAccessControlAdminGroupIds();
			List<String> activeToDisableArr = new ArrayList<>();
			List<String> disableToActiveArr = new ArrayList<>();
			// For example, with current groups {3,9}, admin groups {9} and a removal request
			// ["3","9","4"], the list becomes ["3","4"]. Group 4 passes because the user is not in
			// it.
			if (activeToDisableUserGrp != null && activeToDisableUserGrp.length > 0) {
				// an access control admin group the user already belongs to is not removed
				activeToDisableArr = Arrays.stream(activeToDisableUserGrp).map(userGrpId -> Long.parseLong(userGrpId.toString()))
						.filter(userGrpId -> !currentGroupPresence.contains(userGrpId) || !adminGroups.contains(userGrpId))
						.map(userGrpId -> userGrpId.toString())
						.collect(Collectors.toList());
			}
			if (disabledToActiveUserGrp != null && disabledToActiveUserGrp.length > 0) {
				// Groups the user already belongs to are dropped. With current {3} and a request
				// ["3","6"], only "6" remains; ids are turned back into strings for
				// associateUserToGroup.
				disableToActiveArr = Arrays.stream(disabledToActiveUserGrp).map(userGrpId -> Long.parseLong(userGrpId.toString()))
						.filter(userGrpId -> !currentGroupPresence.contains(userGrpId))
						.map(userGrpId -> userGrpId.toString())
						.collect(Collectors.toList());
			}
			// Additions and removals go in one call, and its boolean becomes the result. When it
			// returns false, the error message preset above is kept.
			isSuccess = PMPUtils.associateUserToGroup(userId,disableToActiveArr,activeToDisableArr,ipAddress);
			if (isSuccess)
				if ("AssociateMultipleUserGrp".equals(requestType)) {
					if(disableToActiveArr.size()==1)
						message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.User_is_assigned_to_the_group_successfully");
					else
					message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.User_is_assigned_to_the_groups_successfully");
				}
				else {
					if(activeToDisableArr.size()==1)
						message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.User_is_removed_from_the_group_successfully");
					else
					message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.User_is_removed_from_the_groups_successfully");
				}	
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while associating users to multiple Groups:associateUsrToMultipleGrp():: ", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}
	
	/**
	 * Notification recipients are kept as one set of string user ids per actionType and resgrpId.
	 * Each block edits that set and writes the whole set back, so the update replaces the stored
	 * list rather than applying a delta.
	 */
	public static JSONObject updateUserNotify(String requestType, String[] activeToDisableUsers,
			String[] disabledToActiveUsers, String actionType, String resgrpId, String ipAddress ) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		activeToDisableUsers = parseToValidArray(activeToDisableUsers);
		disabledToActiveUsers = parseToValidArray(disabledToActiveUsers);
		try {
			message = I18NUserUtil.getMsg("java.UserNotification.Error_In_Configuring_Email_notification_configured_successfully");
			// Ids are matched as raw strings, with no numeric parsing before comparison, so "07"
			// does not match a stored "7".
			Set<String> enabledUsers=PMPNotificationUtils.getNotifiedUsers(actionType,resgrpId);
			// The audit actor comes from the current authenticated credential, not from a
			// parameter.
			String loginUser = AuthUtil.getUserCredential().getLoginName();
			// For example, with enabled {"1","2"}, a removal ["2","5"] and an addition ["5"], the
			// first write stores {"1"} and the second stores {"1","5"}, because both blocks share
			// the same set.
			if (activeToDisableUsers != null && activeToDisableUsers.length > 0) {
				List<String> userNames = new ArrayList<>();
				Arrays.stream(activeToDisableUsers).map(user -> user.toString())
						.filter(userId -> enabledUsers.contains(userId)).forEach(userId -> {
							enabledUsers.remove(userId);
							// The id is parsed only for the name lookup. A non-numeric id that
							// matched the set throws here, after the set was already modified but
							// before the write.
							userNames.add(getUserName(Long.valueOf(Long.parseLong(userId))));
						});
				PMPNotificationUtils.updateUserNotification(resgrpId,actionType,
						enabledUsers.toArray(new String[0]),ipAddress);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.configureEmailNotify,
						I18NUserUtil.getMsg("jsp.xmlhttp.UserAudit.Email_notification_revoked_successfully", getAuditReasonName(actionType)),
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			if (disabledToActiveUsers != null && disabledToActiveUsers.length > 0) {
				List<String> userNames = new ArrayList<>();
				Arrays.stream(disabledToActiveUsers).map(user -> user.toString())
						.filter(userId -> !enabledUsers.contains(userId)).forEach(userId -> {
							enabledUsers.add(userId);
							userNames.add(getUserName(Long.valueOf(Long.parseLong(userId))));
						});
				PMPNotificationUtils.updateUserNotification(resgrpId,actionType,enabledUsers.toArray(new String[0]),ipAddress);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.configureEmailNotify,
						I18NUserUtil.getMsg("jsp.xmlhttp.UserAudit.Email_notification_configured_successfully", getAuditReasonName(actionType)),
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			isSuccess = true;
			// The success text depends only on requestType, not on which arrays were non-empty.
			if ("EnableUserNotification".equals(requestType)) {				
	    				message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Email_notification_configured_successfully");				
			}
			else {
				message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Email_notification_revoked_successfully");				
			}
				
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while assigning User Notification:updateUserNotify():: ", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}
	
	
	/**
	 * Works like updateUserNotify but for user groups, held as a map from group id to group name.
	 * The stored list is rebuilt from the map's values, so group names, not ids, are what get
	 * written.
	 */
	public static JSONObject updateUserGrpNotify(String requestType, String[] activeToDisableUserGrp, 
			String[] disabledToActiveUserGrp, String actionType, String resgrpId, String ipAddress ) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		activeToDisableUserGrp = parseToValidArray(activeToDisableUserGrp);
		disabledToActiveUserGrp = parseToValidArray(disabledToActiveUserGrp);
		try {
			message = I18NUserUtil.getMsg("java.UserNotification.Error_In_Configuring_Email_notification_configured_successfully");
			HashMap<Long,String> enabledGrps=PMPNotificationUtils.getnotifiedGroupMap(actionType,resgrpId);
			String loginUser = AuthUtil.getUserCredential().getLoginName();
			if (activeToDisableUserGrp != null && activeToDisableUserGrp.length > 0) {
				List<String> userGrpNames = new ArrayList<>();
				// Removal only affects groups present in the map; each removed group is listed in
				// the audit by name with a " (GroupName)" suffix.
				Arrays.stream(activeToDisableUserGrp).map(userGrpId -> Long.parseLong(userGrpId.toString()))
						.filter(userGrpId -> enabledGrps.containsKey(userGrpId)).forEach(userGrpId -> {
							// The name is read before the entry is removed, since a later get
							// would return null.
							userGrpNames.add(enabledGrps.get(userGrpId)+" (GroupName)");
							enabledGrps.remove(userGrpId);
						});
				PMPNotificationUtils.updateUserGrpNotification(resgrpId,actionType,
						enabledGrps.values().toArray(new String[0]),ipAddress);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.configureEmailNotify,
						I18NUserUtil.getMsg("jsp.xmlhttp.UserAudit.Email_notification_revoked_successfully", getAuditReasonName(actionType)),
						userGrpNames.toArray(new String[userGrpNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			if (disabledToActiveUserGrp != null && disabledToActiveUserGrp.length > 0) {
				List<String> userGrpNames = new ArrayList<>();
				Arrays.stream(disabledToActiveUserGrp).map(userGrpId -> Long.parseLong(userGrpId.toString()))
						.filter(userGrpId -> !enabledGrps.containsKey(userGrpId)).forEach(userGrpId -> {
							// The name is looked up for each new group; a failed lookup yields "",
							// which is then stored in the map and written out as an empty name.
							String grpName=getGroupName(userGrpId);
							enabledGrps.put(userGrpId,grpName);
							userGrpNames.add(grpName+" (GroupName)");
						});
				// Because the map is shared, a group removed by the first block stays removed in
				// this second write.
				PMPNotificationUtils.updateUserGrpNotification(resgrpId,actionType,enabledGrps.values().toArray(new String[0]),ipAddress);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.configureEmailNotify,
						I18NUserUtil.getMsg("jsp.xmlhttp.UserAudit.Email_notification_configured_successfully", getAuditReasonName(actionType)),
						userGrpNames.toArray(new String[userGrpNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			isSuccess = true;
			if ("EnableUserGrpNotification".equals(requestType)) {				
	    				message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Email_notification_configured_successfully");				
			}
			else {
				message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Email_notification_revoked_successfully");				
			}
				
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while assigning User Grp Notification:updateUserGrpNotify():: ", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}
	
	
	/**
	 * Uses the same pattern for remote connect access, with state read and written through
	 * PAMConnector.pamAccess.
	 */
	public static JSONObject ChangeRemoteConnectAccess(String[] activeToDisableUsers, String[] disabledToActiveUsers,
			String loginUser, Long loggedInUserId, String ipAddress, boolean isActiveToDisable) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		activeToDisableUsers = parseToValidArray(activeToDisableUsers);
		disabledToActiveUsers = parseToValidArray(disabledToActiveUsers);
		try {
			message = I18NUserUtil.getMsg("java.ChangeUserRemoteConnect.Error_in_changing");
			// A single snapshot of users without remote connect access serves both directions.
			List<Long> disabledUsers = PAMConnector.pamAccess.getRemoteConnectAccessOnStatus(false);
			if (activeToDisableUsers != null && activeToDisableUsers.length > 0) {
				List<Long> activeToDisableArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(activeToDisableUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && !disabledUsers.contains(userId))
						.forEach(userId -> {
							activeToDisableArr.add(userId);
							userNames.add(getUserName(userId));
						});
				PAMConnector.pamAccess.updateRemoteConnectAccessStatusInBulk(activeToDisableArr, false);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.remoteConnectAccessDisabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			if (disabledToActiveUsers != null && disabledToActiveUsers.length > 0) {
				List<Long> disableToActiveArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(disabledToActiveUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && disabledUsers.contains(userId))
						.forEach(userId -> {
							disableToActiveArr.add(userId);
							userNames.add(getUserName(userId));
						});
				PAMConnector.pamAccess.updateRemoteConnectAccessStatusInBulk(disableToActiveArr, true);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.remoteConnectAccessEnabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			isSuccess = true;
			// The singular messages reuse the audit-constant texts, while the plural ones use
			// separate keys.
			if (isActiveToDisable) {
				if(activeToDisableUsers.length==1)
					message = I18NUserUtil.getMsg("java.AuditConstants.RemoteConnect_Access_Disabled");
				else
				message = I18NUserUtil.getMsg("java.remote_connect_disabled_for_Users_Successfully");
			}
			else {
				if(disabledToActiveUsers.length==1)
					message = I18NUserUtil.getMsg("java.AuditConstants.RemoteConnect_Access_Enabled");
				else
				   message = I18NUserUtil.getMsg("java.remote_connect_enabled_for_Users_Successfully");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while changing the Browser extensions(Add-ons) access persmission for the users", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}
	
	/**
	 * Uses the same pattern for remote connect proxy access, also through PAMConnector.pamAccess,
	 * and audits under the rcTunnel constants.
	 */
	public static JSONObject ChangeRemoteConnectProxyAccess(String[] activeToDisableUsers, String[] disabledToActiveUsers,
			String loginUser, Long loggedInUserId, String ipAddress, boolean isActiveToDisable) {
		JSONObject resultJson = new JSONObject();
		boolean isSuccess = false;
		String message = null;
		activeToDisableUsers = parseToValidArray(activeToDisableUsers);
		disabledToActiveUsers = parseToValidArray(disabledToActiveUsers);
		try {
			message = I18NUserUtil.getMsg("java.ChangeUserRemoteConnect.Error_in_changing");
			// Users missing from this list count as having proxy access, so disabling them passes
			// the filter.
			List<Long> disabledUsers = PAMConnector.pamAccess.getRemoteConnectProxyAccessOnStatus(false);
			if (activeToDisableUsers != null && activeToDisableUsers.length > 0) {
				List<Long> activeToDisableArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(activeToDisableUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && !disabledUsers.contains(userId))
						.forEach(userId -> {
							activeToDisableArr.add( userId);
							userNames.add(getUserName(userId));
						});
				PAMConnector.pamAccess.updateRemoteConnectProxyAccessStatusInBulk(activeToDisableArr, false);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.rcTunnelAccessDisabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			if (disabledToActiveUsers != null && disabledToActiveUsers.length > 0) {
				List<Long> disableToActiveArr = new ArrayList<>();
				List<String> userNames = new ArrayList<>();
				Arrays.stream(disabledToActiveUsers).map(userId -> Long.parseLong(userId.toString()))
						.filter(userId -> !loggedInUserId.equals(userId) && disabledUsers.contains(userId))
						.forEach(userId -> {
							disableToActiveArr.add( userId);
							userNames.add(getUserName(userId));
						});
				PAMConnector.pamAccess.updateRemoteConnectProxyAccessStatusInBulk(disableToActiveArr, true);
				AuditUtils.UserAuditUtil userAuditUtil = new AuditUtils.UserAuditUtil(loginUser, ipAddress, AuditConstants.rcTunnelAccessEnabled,
						userNames.toArray(new String[userNames.size()]));
				AuditUtils.userAudit(userAuditUtil);
			}
			isSuccess = true;
			if (isActiveToDisable) {
				if(activeToDisableUsers.length==1)
					message = I18NUserUtil.getMsg("java.AuditConstants.rc_tunnelaccess_disabled");
				else
				message = I18NUserUtil.getMsg("java.remote_connect_proxy_disabled_for_Users_Successfully");
			}
			else {
				if(disabledToActiveUsers.length==1)
					message = I18NUserUtil.getMsg("java.AuditConstants.rc_tunnelaccess_enabled");
				else
				   message = I18NUserUtil.getMsg("java.remote_connect_proxy_enabled_for_Users_Successfully");
			}
				
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while changing the remote connect proxy access permission for the users", e);
		}
		resultJson.put("isSuccess", isSuccess);
		resultJson.put("message", message);
		return resultJson;
	}

	/**
	 * Swallows any lookup failure, logs only its message, and returns "" so that one bad id does
	 * not abort a bulk operation.
	 */
	private static String getUserName(Long userId) {
		try {
			return PMPUtils.getUserName(userId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,e.getMessage());
		}
		return "";
	}

	/**
	 * Behaves like getUserName, but resolves a group name through PersistenceHandler.
	 */
	private static String getGroupName(Long groupId) {
		try {
			return PersistenceHandler.getUserGroupName(groupId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,e.getMessage());
		}
		return "";
	}

	/**
	 * Maps a notification action type to a localized label used in the audit text. An unrecognized
	 * value falls back to the generic reports label, while a null value makes the string switch
	 * throw a NullPointerException.
	 */
	private static String getAuditReasonName(String actionType) throws Exception {
		switch (actionType) {
		case "RESOURCE_AUDIT":
			 return I18NUserUtil.getMsg("java.ReportUtil.Resource_Audit");
		case "TASK_AUDIT":
			return I18NUserUtil.getMsg("java.ReportUtil.Task_Audit");
		case "USER_AUDIT":
			return I18NUserUtil.getMsg("java.PciReportUtil.User_Audit");
		case "PASS_ACCESSED":
			return I18NUserUtil.getMsg("java.PasswordNotificationTask.Password_Accessed");
		case "PASS_CHANGED":
			return I18NUserUtil.getMsg("java.ReportUtil.Password_Changed");
		case "PASS_SHARE_CHANGED":
			return I18NUserUtil.getMsg("java.ReportUtil.Password_Share_Changed");
		case "PASS_EXPIRED":
			return I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Expired");
		case "PASS_VIOLATED":
			return I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Violated");
		case "PASS_OUTOFSYNC":
			return I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Out_of_Sync");
		case "BULK_RESET_PASSWORD":
			return I18NUserUtil.getMsg("java.ReportUtil.Reset_Password");
		case "BULK_RESOURCE_DISCOVERY":
			return I18NUserUtil.getMsg("jsp.resources.useaccount.AddAccount.EnumerateAccounts");
		case "BEFORE_PWD_ROTATION":
			return I18NUserUtil.getMsg("java.ReportUtil.Before_Password_Reset");
		case "AFTER_PWD_ROTATION":
			return I18NUserUtil.getMsg("java.ReportUtil.After_Password_Reset");
		default:
			return I18NUserUtil.getMsg("pmp.acd.Reports");
		}
	}

	// a single element holding a JSON array string is expanded into its elements
	private static String[] parseToValidArray(String[] userArray) {
		// Only the first element is examined. If it looks like a JSON array, for example
		// ["[\"4\",\"8\"]"], the result is ["4","8"] and any further elements are dropped.
		if (userArray != null && userArray.length > 0 && userArray[0] != null
				&& userArray[0].startsWith("[") && userArray[0].endsWith("]")) {
			// Text that starts with "[" but is not valid JSON makes the tokenizer throw; callers
			// invoke this outside their try, so the exception reaches their caller.
			JSONArray jsonArray = (JSONArray) new JSONTokener(userArray[0]).nextValue();
			// Each element is converted with toString, so a numeric JSON array [4,8] also becomes
			// ["4","8"].
			String[] userArr = jsonArray.toList().stream().map(Object::toString).toArray(String[]::new);
			return userArr;
		}
		// Anything else, including null or an empty array, is returned unchanged.
		return userArray;
	}
}
