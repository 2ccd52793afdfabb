/*
 * Builds the per-row menu and cell presentation for user lists, user groups, sharing lists,
 * personal password views and resource/account tables. handleMenuItem decides whether an item
 * shows at all: it first defers to the superclass, then applies per-item checks on row values and
 * global settings. getExtraOptions starts from the superclass's JSON, reads row values from the
 * TransformerContext, and branches on the menu item id and the view name. Each branch fills keys
 * such as icons, titles, CSS classes, client-side click and hover scripts and URLs. The static
 * helpers turn stored access codes into access levels and decide whether connection actions are
 * restricted; the resource-action and account-cell branches use them. Shared state is limited to
 * static code lists and row-property names, so results depend only on each call's arguments and
 * the services it queries.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.controller.UserTableView.core.UserTableDataEngine;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Adds no instance fields, so every answer is computed from the view context, the current row and
 * the logged-in user on each call.
 */
public class UserMenuHandler extends PMPEmberMenuHandler {

	public void initMenuHandler(ViewContext vc) {

	}

	/**
	 * Access codes, held as strings, that getAccessType reports as complete; "0" is in this list
	 * but is tested earlier and yields owned instead.
	 */
	private static String[] complete = { "0", "1", "2", "3", "4" };
	/**
	 * Access codes that getAccessType reports as readwrite; callers then disable resource actions
	 * and use the modify icon.
	 */
	private static String[] readwrite = { "7", "8", "11", "12", "15", "16" };
	/**
	 * getAccessType reaches readonly through its final else, which also covers these codes and any
	 * code missing from the other two lists.
	 */
	private static String[] readonly = { "5", "6", "9", "10", "13", "14" };
	/**
	 * Fixed-size list views over the arrays so getAccessType can test membership with contains;
	 * the match is by string equality, so an Integer 7 must first become "7".
	 */
	private static List completeList = Arrays.asList(complete);
	private static List readwriteList = Arrays.asList(readwrite);

	/**
	 * Names of row properties read through getAssociatedPropertyValue. They are public, static and
	 * not final, so a reassignment anywhere changes the property that every later lookup in this
	 * class reads.
	 */
	public static String iPTRX_ATYPE = "PTRX_ATYPE";
	/**
	 * Read only on MSSQL, where a non-null value takes priority over PTRX_ATYPE as the source of
	 * the access code.
	 */
	public static String iSAT = "SAT";
	public static String iPTRX_RID = "PTRX_RID";
	public static String iPTRX_AID = "PTRX_AID";
	public static String iPTRX_OSTYPE = "PTRX_OSTYPE";
	public static String iPTRX_RNAME = "PTRX_RNAME";
	public static String iPTRX_DESC = "PTRX_DESC";
	public static String iPTRX_LNAME = "PTRX_LNAME";

	@Override
	public int handleMenuItem(String menuItemId, ViewContext vci, TransformerContext tci) {
		// The superclass gets the first say; this method only narrows the visibility that the
		// superclass grants.
		int superHandleMenuItem = super.handleMenuItem(menuItemId, vci, tci);

		// Any superclass result other than 1 is passed back unchanged, so the checks below run
		// only for items the superclass has left at 1; all of them return 0 or 1.
		if(superHandleMenuItem != 1)
		{
		    return superHandleMenuItem;
		}

		// Organisation management appears only when MSP mode is on and the current thread is in
		// the MSP organisation; the empty branch falls through to the final return of 1.
		if (menuItemId.equals("ACUserOrganizationManage")) {
			if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
				// Let it be visible
			} else {
				return 0;
			}
		}

		else if (menuItemId.equals("AddUserToGroupColumn")) {
			// hide when the user is already a group member
			Long GroupMemberId = ((Long) tci.getAssociatedPropertyValue("GROUPMEMBERID"));
			// This check and the Remove check below are mirror images: a null membership id keeps
			// Add and hides Remove, and a non-null id does the reverse.
			if (GroupMemberId != null) {
				return 0;
			}
		}

		else if (menuItemId.equals("RemoveUserFromGroupColumn")) {
			// remove when no group membership id
			Long GroupMemberId = ((Long) tci.getAssociatedPropertyValue("GROUPMEMBERID"));
			if (GroupMemberId == null) {
				return 0;
			}
		}
		else if(menuItemId.equals("EditTwoFactorUserMenu")){
		    // Starts false so that an exception from the first call leaves the item hidden.
		    boolean enableTwoFactor=false;
		    try{
		        // The item needs two-factor to be enabled globally and the detail map to be
		        // non-empty. An exception is printed, and the flag keeps the last value assigned
		        // before it was thrown.
		        enableTwoFactor=TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
		        Map twofatcorData=TwoFactorAuthUtils.getTwoFactorAuthDetail();
		        enableTwoFactor=enableTwoFactor&&!twofatcorData.isEmpty();
		    }catch(Exception e)
		    {
		        e.printStackTrace();
		    }
		    
		    // This branch returns directly and never reaches the final return of 1.
		    if(enableTwoFactor)
		    {
		        return 1;
		    }
		    else
		    {
		        return 0;
		    }
		}
		else if("UserAuthTableEnableMenuItem".equals(menuItemId)){
		    // ENABLED is unboxed here, so this branch expects a non-null Boolean. A true value
		    // hides the Enable item, and the Disable branch below hides its item for false, so one
		    // of the pair shows per row.
		    Boolean flag = (Boolean)tci.getAssociatedPropertyValue("ENABLED");
		    if(flag){
		        return 0;
		    }
		}
		else if("UserAuthTableDisableMenuItem".equals(menuItemId)){
		    Boolean flag = (Boolean)tci.getAssociatedPropertyValue("ENABLED");
		    if(!flag){
		        return 0;
		    }
		}
		else if("editUserConnType".equals(menuItemId))
		{
			// The connection-type editor is kept only when FeatureEditionMapper.isRAMOnly is true.
			if(!FeatureEditionMapper.isRAMOnly()){
				 return 0;
			}
		}
		else if("RestApiBlockMenuItem".equals(menuItemId)){
		    // Unlike the auth table items, ENABLED is a Long here and is compared with 1L; a row
		    // holding 0 hides Block and shows Unblock, and a row holding 1 does the opposite. The
		    // value must be non-null.
		    Long flag = (Long)tci.getAssociatedPropertyValue("ENABLED");
		    if(!flag.equals(1L)){
		        return 0;
		    }
		}
		else if("RestApiUnblockMenuItem".equals(menuItemId)){
		    Long flag = (Long)tci.getAssociatedPropertyValue("ENABLED");
		    if(flag.equals(1L)){
		        return 0;
		    }
		}
		else if("EnableSdkMenuItem".equals(menuItemId)){
			// A missing SDK status counts as not enabled, so Enable is shown; true hides it, and
			// false falls through to the final return of 1.
			Boolean flag = (Boolean)tci.getAssociatedPropertyValue("SDKSTATUS");
			if(flag==null){
				return 1;
			}
		    else if(flag){
		        return 0;
		    }
		}
		else if("DisableSdkMenuItem".equals(menuItemId)){
		    Boolean flag = (Boolean)tci.getAssociatedPropertyValue("SDKSTATUS");
		    // Disable is shown only when the status is a non-null true, the exact inverse of the
		    // Enable rule above.
		    if(flag==null||!flag){
		        return 0;
		    }
		}
		// Every item without a hiding rule above stays visible.
		return 1;

	}

	public JSONObject getRenderingAttrForMenu(ViewContext vci, TransformerContext tci) throws Exception {
		// Returns null on every call, so this handler supplies no extra rendering attributes
		// through this hook.
		return null;
	}

	@Override
	public JSONObject getExtraOptions(String menuItemId, ViewContext vci, TransformerContext tci) throws Exception {
		// The superclass result is filled in place and returned, and put is called on it at once,
		// so the superclass must return a non-null object.
		JSONObject menuDetails = super.getExtraOptions(menuItemId, vci, tci);

		String icon = null;
		String url = null;
		String title = null;
		
		// Keys derived from the id: for "ACUserEdit" they become "ACUserEditclass" and
		// "ACUserEditwidth".
		menuDetails.put("menuClass", menuItemId +"class");
		menuDetails.put("menuWidth", menuItemId +"width");

		HttpServletRequest request = vci.getRequest();
		// Id of the logged-in user; several branches compare it with the row's user to block
		// actions on oneself. A null here makes those comparisons throw, and the catch at the end
		// stops filling.
		Long userID = PersistenceHandler.getUserId(request);

		// Menu items that need the row's user or group fields; only for these ids are the fields
		// read into the locals below.
		String[] menuInTable = { "UserShareMenu", "ACUserEdit", "ACUserDelete", "ACUserOrganizationManage", "ACExportPasswordSettings",
					"SettingsMenu", "EditUserGroupMenu", "UserReportMenuItem", "UserAccessSnapshotMenuItem",
					"UserGroupReportMenuItem", "UserGroupMembersMenuItem", "AuditScopeMenuItem", "RemoveUserFromGroupColumn" };
		List menuInTableList = Arrays.asList(menuInTable);
		String viewName = vci.getModel().getViewName();
		// The row fields are only read for ids in this copy; any other id sees the defaults below.
		ArrayList menuInsideTableWithTransformerContextValue = new ArrayList<String>(menuInTableList);

		String columnAlias = null;
		// Defaults for items that do not load row data: userId stays 0 and the other fields stay
		// null or false.
		long userId = 0L;
		Long loginId = null;
		String user = null;
		String emailId = null;
		String role = null;
		String fname = null;
		String lname = null;
		String dept = null;
		String location = null;
		String rsaUserName = null;
		String orgType = null;
		String phoneFactorUserName = null;
		String cliUser = null;
		String dnsName = null;
		Long ruleId = null;
		boolean isOwner = false;
		String groupName = null;
		Long userGrpId = null;
		
		// Any exception in the branches is printed and the partially filled menuDetails is still
		// returned, so keys put before the failure survive.
		try {

			// Common Things
			if (menuInsideTableWithTransformerContextValue.contains(menuItemId)) {
				// User fields are read only in the user list views and the super-admin list; in
				// other views the defaults remain.
				if (("ACViewUserList".equals(viewName))
						|| ("ACViewUserListInEmber".equals(viewName)) || 
						("SuperAdminList".equals(viewName))) {
					// USER_ID1 is unboxed into a primitive long, so a null id throws here and the
					// catch returns what has been filled so far.
					userId = (Long) tci.getAssociatedPropertyValue("USER_ID1");
					loginId = (Long) tci.getAssociatedPropertyValue("LOGIN_ID1");
					user = (String) tci.getAssociatedPropertyValue("NAME1");
					emailId = (String) tci.getAssociatedPropertyValue("MAILID");
					role = (String) tci.getAssociatedPropertyValue("NAME4");
					fname = (String) tci.getAssociatedPropertyValue("MIDDLE_NAME5");
					lname = (String) tci.getAssociatedPropertyValue("LAST_NAME5");
					dept = (String) tci.getAssociatedPropertyValue("DEPT");
					location = (String) tci.getAssociatedPropertyValue("LOCATION");
					rsaUserName = (String) tci.getAssociatedPropertyValue("RSAUSERNAME");
					orgType = (String) tci.getAssociatedPropertyValue("ORGTYPE");
					phoneFactorUserName = (String) tci.getAssociatedPropertyValue("PHONEFACTORUSERNAME");
					dnsName = (String) tci.getAssociatedPropertyValue("Ptrx_CLIUser.DNSNAME");
					// Alias of the column being rendered, taken from the column configuration
					// rather than the row.
					columnAlias = (String) tci.getColumnConfigRow().get("COLUMNALIAS");
					ruleId = (Long) tci.getAssociatedPropertyValue("PASSWDRULE_ID");
					// Ownership feeds both the transfer-ownership item and the delete chain, where
					// an owner cannot be deleted.
					isOwner = PersistenceHandler.isOwner(userId);
				}
			// Nested inside the list check, so group fields are read only for listed items in
			// UserGroupView.
			if(menuInsideTableWithTransformerContextValue.contains(menuItemId)&& "UserGroupView".equals(viewName)){
				groupName=(String)tci.getAssociatedPropertyValue("Ptrx_UserGroup.GROUPNAME");
				userGrpId=(Long)tci.getAssociatedPropertyValue("Ptrx_UserGroup.USERGROUPID");
			}
			}
			// Computed for every item, with userId 0 when no row user was loaded; ACUserEdit reads
			// it, and UserNameMenuItem recomputes it for its own row.
			boolean isOnlyNonRestUser = UserUtil.isOnlyNonRestUser(userId);
			if (menuItemId.equals("UserShareMenu")) {

				// On the master server the ownership icon depends on isOwner, and only an owner
				// gets an enabled action; on a slave it is disabled with a fixed title.
				if(!ClientUtil.isSlave()){
					if (!isOwner) {
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif");
						title = I18NUserUtil.getMsg("java.GeneralTransformer.User_does_not_own_any");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
					} 
					else {
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_ico.gif");
						title = I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
						menuDetails.put("actionTriggerEnabled", true);
					}
				}
				else{
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", "Slave Message");
				}
				// The target page is chosen whatever the icon state, so the URL key is set even
				// when the item is disabled.
				ArrayList<Long> stResGroupIds = ResourceUtils.getAllOwnedStaticResourceGroupIds(userId);
				ArrayList<Long> critResGroupIds = ResourceUtils.getAllOwnedCriteriaResourceGroupIds(userId);

				int stGrpSize = stResGroupIds.size();
				int crGrpiSize = critResGroupIds.size();
				// With no owned static or criteria resource groups the direct page is used; a user
				// owning, say, two static groups and no criteria groups goes to the confirmation
				// page instead. The two pages encode the name with different helpers.
				if (stGrpSize <= 0 && crGrpiSize <= 0) {
					url = "ChangeOwner.ec?USERID=" + userId + "&USERNAME=" + PasstrixliteUtil.encodeURL(user);
				}
				else {
					url = "ChangeOwnerConfirm.ec?USERID=" + userId + "&USERNAME=" + ClientUtil.EncodeString(user);
				}
				
				menuDetails.put("menuUrl", url);
			}
			else if (menuItemId.equals("AuditScopeMenuItem")) {
				String onMouseOverMethod = "";
				String onMouseOutMethod = "";
				// On the master, the audit scope action is enabled only for users holding the
				// AuditScope feature role; others get a disabled class and an explanatory tooltip.
				// On a slave it is always disabled.
				if(!ClientUtil.isSlave()){
					if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AuditScope").roleName)){
						menuDetails.put("cssClass", "icon-audit iconlf");
						menuDetails.put("action", "invokeMenuAction");
						menuDetails.put("scopeAllowed", true);
						onMouseOverMethod = "Tip('"+I18NUserUtil.getMsg("java.UserViewTransformer.Restrict_the_resources_that_this")+"',this)";
						onMouseOutMethod = "UnTip(this)";
					}
					else {
						menuDetails.put("cssClass", "icon-audit iconlf disable");
						onMouseOverMethod = "Tip('"+I18NUserUtil.getMsg("java.UserViewTransformer.Applicable_for_only_users_with")+"',this)";
						onMouseOutMethod = "UnTip(this)";
					}
				}
				else {
					menuDetails.put("cssClass", "icon-audit iconlf disable");
					onMouseOverMethod = "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this)";
					onMouseOutMethod = "UnTip(this)";
				}
				// Both hover scripts are set after the branches, so every path produces them.
				menuDetails.put("onMouseOverMethod", onMouseOverMethod);
				menuDetails.put("onMouseOutMethod", onMouseOutMethod);
			}
			else if (menuItemId.equals("ACUserEdit")) {
				// On the master the edit target depends on the kind of user; on a slave the item
				// is disabled with no URL.
				if(!ClientUtil.isSlave()){
					// For rows where isOnlyNonRestUser is true, the API-user edit page is offered
					// only when the logged-in request holds the User_APIUser_Edit feature role;
					// otherwise the edit icon is disabled with a premium-only message and no URL.
					if (isOnlyNonRestUser) {
						if(!(request.isUserInRole(Roles.FeatureRole.get("User_APIUser_Edit").roleName))){
							icon = CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif");
							title = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium");
							menuDetails.put("title", title);
						}
						else{
							icon = CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif");
							// Every text field is encoded with ClientUtil.EncodeString before
							// being placed in the query string; ids go in as is.
							url = "EditAPIUser.ec?LOGINID=" + loginId + "&USERID=" + userId + "&USER=" + ClientUtil.EncodeString(user) + "&EMAIL=" + ClientUtil.EncodeString(emailId) + "&ROLE=" + ClientUtil.EncodeString(role) + "&DEPT=" + ClientUtil.EncodeString(dept) + "&LOCATION=" + ClientUtil.EncodeString(location) + "&FNAME=" + ClientUtil.EncodeString(fname) + "&DNSNAME=" + ClientUtil.EncodeString(dnsName);
							title = I18NUserUtil.getMsg("pmp.vct.Edit_API_User");
							menuDetails.put("title", title);
							menuDetails.put("actionTriggerEnabled", true);
						}
					} else {
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif");
						// The regular edit URL additionally carries the password rule id, last
						// name and the RSA and phone-factor user names.
						url = "EditUser.ec?RULEID=" + ruleId + "&LOGINID=" + loginId + "&USERID=" + userId + "&USER=" + ClientUtil.EncodeString(user) + "&EMAIL=" + ClientUtil.EncodeString(emailId) + "&ROLE=" + ClientUtil.EncodeString(role) + "&DEPT=" + ClientUtil.EncodeString(dept) + "&LOCATION=" + ClientUtil.EncodeString(location) + "&FNAME=" + ClientUtil.EncodeString(fname) + "&LNAME=" + ClientUtil.EncodeString(lname) + "&RSAUSERNAME=" + ClientUtil.EncodeString(rsaUserName) + "&PHONEFACTORUSERNAME=" + ClientUtil.EncodeString(phoneFactorUserName);
						title = I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User");
						menuDetails.put("title", title);
						menuDetails.put("actionTriggerEnabled", true);
					}
					// Runs after the branches above, so it overrides whatever they set: an
					// MSP-organisation user viewed outside the MSP organisation gets a disabled
					// icon and no URL. orgType must be non-null whenever MSP mode is on.
					if (MSPUtil.isMSPEnabled && orgType.equals(MSPUtil.mspOrgType) && !MSPUtil.isMSPOrgInThread()) {
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif");
						url = null;
						title = I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_cannot_be_edited");
						menuDetails.put("title", title);
					}
				}
				else{
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif");
					// A null value passed to org.json's put removes the key, so menuUrl ends up
					// absent rather than holding null.
					url = null;
					menuDetails.put("title", "Slave Message");
				}
				// Icon and URL are written once here for every path of the edit item.
				menuDetails.put("menuIcon", icon);
				menuDetails.put("menuUrl", url);
			}

			else if (menuItemId.equals("ACUserOrganizationManage")) {
				if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {

					// A user cannot manage the organisation access of their own account; compare
					// the row id with the logged-in id.
					if (userId == userID.longValue()) {
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/orgn_manage_disabled.gif");
						title = I18NUserUtil.getMsg("java.GeneralTransformer.Currently_logged_in_user_cannot_Manage");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
					} else {
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/orgn-manage.gif");
						title = I18NUserUtil.getMsg("pmp.vct.Orgn_Access");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
						menuDetails.put("actionTriggerEnabled", true);
					}
				}
			}

			else if (menuItemId.equals("ACExportPasswordSettings")) {
				
				// Export-password settings are locked for MSP-organisation users when viewed
				// outside the MSP organisation; otherwise the action is enabled.
				if (MSPUtil.isMSPEnabled && orgType.equals(MSPUtil.mspOrgType) && !MSPUtil.isMSPOrgInThread()){
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/export_passwords_settings_d.gif");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_ExpSettings_cannot_be_changed");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				} else {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/export_passwords_settings.gif");
					title = I18NUserUtil.getMsg("jsp.admin.pmpoffline.Export_Passwords_Settings");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
					menuDetails.put("actionTriggerEnabled", true);
				}
			}

			else if (menuItemId.equals("ACModifyUserGroup")) {
				// Associating a user with multiple groups needs at least one user group to exist;
				// with a count of 0 the item is disabled with that reason.
				if (PMPUtils.getUserGroupCount() > 0) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/associate_multiple_group.gif");
					title = I18NUserUtil.getMsg("jsp.admin.associatemultipleusergroup.Associate_user_with_multiple_groups");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
					menuDetails.put("actionTriggerEnabled", true);
				} else {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/associate_multiple_group_disabled.gif");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.Atleast_one_user_group_must_be_added");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				}
			}

			else if (menuItemId.equals("ACUserDelete")) {
				// The delete checks form an ordered chain and the first match wins, so each row
				// shows a single reason. A user who is both a resource owner and the logged-in
				// user gets the ownership message, because ownership is tested first.
				if (ClientUtil.isDemo) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = ClientUtil.demoMessage;
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				} else if (MSPUtil.isMSPEnabled && orgType.equals(MSPUtil.mspOrgType) && !MSPUtil.isMSPOrgInThread()) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_cannot_be_deleted");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				} else if (isOwner) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.User_owns_resources_Transfer_ownership");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				}
				else if (userId == userID.longValue()) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.Currently_logged_in_user_cannot");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				} else if (AccessControlUtils.isRequiredForApproval(userId)) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.User_is_required_to_approve");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				} 
				else if(!AutoLogonHelperUtil.isSuperAdminDeletionAllowed(userId)) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = I18NUserUtil.getMsg("java.PersistenceHandler.Super_Administrator_deletion_audit_reason");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				}
				
				else if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && OrganizationUtil.getOrgsForAccMgr(userId).size() > 0) {
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.User_is_OrgAccountManager");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				}
				else if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && PersistenceHandler.isClientOrgResourceOwner(userId)){
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif");
					title = I18NUserUtil.getMsg("java.UserViewTransformer.User_owns_ResourcesInClientOrg");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				}
				else {
					// Only a user passing every check above gets the enabled delete icon and
					// action trigger.
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/delete_ico.gif");
					title = I18NUserUtil.getMsg("pmp.mid.Delete_User");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
					menuDetails.put("actionTriggerEnabled", true);
				}

			}

			else if (menuItemId.equals("UserReportIndex")) {
				// These report and snapshot entries have no row-dependent state and are always
				// enabled.
				icon = CDNServerUtil.getFilePath("/themes/passtrix/images/users_reports.gif");
				title = I18NUserUtil.getMsg("java.ReportUtil.User_Report");
				menuDetails.put("menuIcon", icon);
				menuDetails.put("title", title);
				menuDetails.put("actionTriggerEnabled", true);
			} else if (menuItemId.equals("UserAccessToResources")) {
				icon = CDNServerUtil.getFilePath("/themes/passtrix/images/resource_access.gif");
				title = I18NUserUtil.getMsg("java.GeneralTransformer.User_access_snapshot");
				menuDetails.put("menuIcon", icon);
				menuDetails.put("title", title);
				menuDetails.put("actionTriggerEnabled", true);
			}
			else if (menuItemId.equals("EditUserGroupMenu")) {
				// On the master, only UserGroupView produces content, using the group id read in
				// the common block; other views add nothing.
				if(!ClientUtil.isSlave()){
					if ("UserGroupView".equals(viewName)) {
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif");
						title = I18NUserUtil.getMsg("jsp.admin.users.usergroups.EditUserGroup.Edit_User__Group");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
						// Description and name are fixed placeholder values in the URL; only
						// GROUPID varies per row.
						url = "EditUserGroups.ec?GROUPDESC=desc&GROUPID=" + userGrpId + "&GROUPNAME=group&VIEWNAME=EditUserGroups";
						menuDetails.put("menuUrl", url);
						menuDetails.put("actionTriggerEnabled", true);
					}	
				}
				else{
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", "Slave Message");
				}
			}
			else if (menuItemId.equals("SettingsMenu")) {
				// User settings are enabled on the master and shown disabled on a slave.
				if(!ClientUtil.isSlave()){
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/personalize.gif");
						title = I18NUserUtil.getMsg("pmp.vct.User_Settings");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
						menuDetails.put("actionTriggerEnabled", true);
				}else{
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/personalize_disabled.gif");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", "Slave Message");
				}
	
			}

			else if (menuItemId.equals("OfflineUserGroupSettings")) {
				// The offline-access settings item keeps its icon and title on a slave but loses
				// the action trigger.
				if(!ClientUtil.isSlave()){
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/export_passwords_settings.gif");
					title = I18NUserUtil.getMsg("jsp.admin.admin.Export_Passwords_Offline_Access");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
					menuDetails.put("actionTriggerEnabled", true);
				}
				else{
					icon = CDNServerUtil.getFilePath("/themes/passtrix/images/export_passwords_settings_d.gif");
					title = I18NUserUtil.getMsg("jsp.admin.pmpoffline.Export_Passwords_Settings");
					menuDetails.put("menuIcon", icon);
					menuDetails.put("title", title);
				}
			}

			else if (menuItemId.equals("UserGroupOrganizationManage")) {
				// Outside MSP mode or the MSP organisation nothing is added, leaving the
				// superclass options unchanged.
				if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
					if(!ClientUtil.isSlave()){
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/orgn-manage.gif");
						title = I18NUserUtil.getMsg("pmp.vct.Orgn_Access");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
						menuDetails.put("actionTriggerEnabled", true);
					}
					else{
						icon = CDNServerUtil.getFilePath("/themes/passtrix/images/orgn_manage_disabled.gif");
						title = I18NUserUtil.getMsg("jsp.admin.pmpoffline.Export_Passwords_Settings");
						menuDetails.put("menuIcon", icon);
						menuDetails.put("title", title);
					}
				}
			}

			else if (menuItemId.equals("UserGrpReportIndex")) {
				icon = CDNServerUtil.getFilePath("/themes/passtrix/images/users_group_report.gif");
				title = I18NUserUtil.getMsg("java.GeneralTransformer.User_Group_report");
				menuDetails.put("menuIcon", icon);
				menuDetails.put("title", title);
				menuDetails.put("actionTriggerEnabled", true);
			}

			else if (menuItemId.equals("UserGroupMemberListView")) {
				icon = CDNServerUtil.getFilePath("/themes/passtrix/images/users_access.gif");
				title = I18NUserUtil.getMsg("java.GeneralTransformer.User_Group_Members");
				menuDetails.put("menuIcon", icon);
				menuDetails.put("title", title);
				menuDetails.put("actionTriggerEnabled", true);
			}

			else if (menuItemId.equals("userViewActionMenuItem")) {
				String src = CDNServerUtil.getFilePath("/themes/passtrix/images/actions.png");
				title = I18NUserUtil.getMsg("pmp.acd.UserActions");
				String cssClass = "icon-user-action iconlf mar15imp";
				// A row whose user status is DISABLED swaps the action icon for a locked-user
				// icon; a null status keeps the default.
				String status=(String)tci.getAssociatedPropertyValue("Ptrx_UserStatus.STATUS");
				if(status!=null && status.equals("DISABLED")){
					cssClass = "icon-locked-user iconlf mar15imp";
				}
				menuDetails.put("src", src);
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", "userActionDefaultMenuAction");
			}

			else if (menuItemId.equals("UserReportMenuItem")) {
				title = I18NUserUtil.getMsg("java.ReportUtil.User_Report");
				menuDetails.put("displayName", title);
				String cssClass = "icon-barchart iconlf mar15imp";
				menuDetails.put("cssClass", cssClass);

				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				// The popup URL takes rule, login and user ids from the common block; the literal
				// numbers are the popup's size and options.
				menuDetails.put("onClickMethod", "centrePopup('/UserReportIndex.cc?VIEWNAME=UserReport&RULEID=" + ruleId + "&LOGINID="
						+ loginId + "&USERID=" + userId + "','usr',950,610,'yes',1)");

			}

			else if (menuItemId.equals("UserAccessSnapshotMenuItem")) {
				title = I18NUserUtil.getMsg("java.GeneralTransformer.User_access_snapshot");
				menuDetails.put("displayName", title);
				String cssClass = "icon-snapshot iconlf mar15imp";
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				// Opens the snapshot in a dialog titled with the localised snapshot message.
				menuDetails.put("onClickMethod", "centreDialog('/UserAccessToResources.cc?VIEWNAME=UserAccessToResources&RULEID=" + ruleId
						+ "&LOGINID=" + loginId + "&USERID=" + userId + "','title="+I18NUserUtil.getMsg("java.GeneralTransformer.User_access_snapshot")+"',820)");
			}

			else if (menuItemId.equals("UserGroupReportMenuItem")) {
				title = I18NUserUtil.getMsg("java.GeneralTransformer.User_Group_report");
				menuDetails.put("displayName", title);
				String cssClass = "icon-barchart iconlf mar15imp";
				menuDetails.put("cssClass", cssClass);

				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				// The group report is keyed only by the group id read in UserGroupView.
				menuDetails.put("onClickMethod", "centrePopup('/UserGrpReportIndex.cc?VIEWNAME=UserGrpReportIndex&USERGRPID=" + userGrpId + "','res',950,610,'yes',1)");
			}

			else if (menuItemId.equals("UserGroupMembersMenuItem")) {
				// Relative URL embedded in a centreDialog call below, along with the localised
				// members title.
				url = "/UserGroupMemberListView.cc?USERGRPID=" + userGrpId;
				title = I18NUserUtil.getMsg("java.GeneralTransformer.User_Group_Members");
				menuDetails.put("displayName", title);
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");

				String cssClass = "icon-usrgrp-list iconlf mar15imp";
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("onClickMethod", "centreDialog('" + url + "','title="+I18NUserUtil.getMsg("java.GeneralTransformer.User_Group_Members") + "','800')");
			}

			else if (menuItemId.equals("GroupActionsMenuItem")) {
				// Group actions get an icon and action name but no tooltip.
				String src = CDNServerUtil.getFilePath("/themes/passtrix/images/actions.png");
				title = I18NUserUtil.getMsg("jsp.EmberRelated_Resource_group_actions");
				String cssClass = "icon-rsgroup-action iconlf mar10imp";
				menuDetails.put("src", src);
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", "userActionDefaultMenuAction");
			}

			else if ("ResourceActionsPasswordViewItem".equals(menuItemId) || "SearchResourceActionsPasswordViewItem".equals(menuItemId)
					|| "ConnectionActionsPasswordViewItem".equals(menuItemId) || "ConnectionActionsMenuItem".equals(menuItemId)) {

				// Resolves the row's access code for the current database into owned, complete,
				// readwrite or readonly.
				String accessType = getAccessTypeBasedOnDb(tci);
				title = I18NUserUtil.getMsg("jsp.search.share.ResourceActions");
				String cssClass = "icon-resource-action iconlf mar35imp";
				String action = "userViewAction";
				boolean isConnRestricted=false;
				// Only the connection item in the password view checks the connection restriction;
				// the other three items depend on access alone.
				if("ConnectionActionsPasswordViewItem".equals(menuItemId)){
					isConnRestricted=isConnectionActionRestricted(tci,vci);
				}
				// Both readonly and readwrite access disable resource actions; only owned or
				// complete access keeps them. The empty action stops the client from invoking
				// anything.
				if ("readonly".equals(accessType) || "readwrite".equals(accessType) || isConnRestricted) {
					cssClass = cssClass + " disable";
					action = "";
					title = "readonly".equals(accessType) ? I18NUserUtil.getMsg("java.ResourceAction.ReadOnlyPermission") : I18NUserUtil
							.getMsg("java.ResourceAction.ReadAndModifyPermission");
					// A connection restriction overrides the access message; for example, readonly
					// access plus a restriction shows the permission-denied tip.
					title = isConnRestricted? I18NUserUtil.getMsg("java.ResourceAction.PermissionDenied"): title;
					menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
					menuDetails.put("onMouseOutMethod", "UnTip(this);");
				}
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", action);
			}

			else if (menuItemId.equals("AccountActionsPasswordViewItem") || menuItemId.equals("AccountActionsUserAccountViewItem")
					|| menuItemId.equals("SearchAccountActionsPasswordViewItem")) {

				// Account actions need an account id on the row; rows without an account get a
				// disabled icon and a no-accounts tip.
				Long accountId = (Long) tci.getAssociatedPropertyValue(iPTRX_AID);
				title = I18NUserUtil.getMsg("jsp.search.share.AccountActions");
				String cssClass = "icon-account-action iconlf mar35imp";
				String actionName = "userViewAction";
				if (accountId == null) {
					cssClass = cssClass + " disable";
					actionName = "";
					title = I18NUserUtil.getMsg("jsp.search.share.NoAccountsAvailable");
					menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
					menuDetails.put("onMouseOutMethod", "UnTip(this);");
				}
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", actionName);
			}

			else if (menuItemId.equals("UserGroupActionsMenuItem")) {

				// User group and schedule actions always get the same tooltip and default action.
				title = I18NUserUtil.getMsg("jsp.EmberRelated_User_group_actions");
				String cssClass = "icon-usgrp-action iconlf mar10imp";
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", "userActionDefaultMenuAction");
			}

			else if (menuItemId.equals("ScheduleActionsMenuItem")) {

				title = I18NUserUtil.getMsg("pmp.schedulelist.Actions");
				String cssClass = "icon-schedule-integration iconlf mar10imp";
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", "userActionDefaultMenuAction");
			}

			else if (menuItemId.equals("ResourceActionsHomeTabViewItem")) {

				// Same rule as the password-view resource actions, but equals is called on the
				// result, so it must be non-null here.
				String accessType = getAccessTypeBasedOnDb(tci);
				title = I18NUserUtil.getMsg("jsp.search.share.ResourceActions");
				String cssClass = "icon-resource-action iconlf mar35imp";
				String action = "userViewAction";
				if (accessType.equals("readonly") || accessType.equals("readwrite")) {
					cssClass = cssClass + " disable";
					action = "";
					title = "readonly".equals(accessType) ? I18NUserUtil.getMsg("java.ResourceAction.ReadOnlyPermission") : I18NUserUtil
							.getMsg("java.ResourceAction.ReadAndModifyPermission");
					menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
					menuDetails.put("onMouseOutMethod", "UnTip(this);");
				}

				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", action);
			}

			else if (menuItemId.equals("ImportFromADMenu")) {

				// Both stay null on a slave, and putting null removes the keys, so a slave gets no
				// width, URL, title or action.
				String width = null;
				String action=null;
				if(!ClientUtil.isSlave()){	
					// A non-Windows server that is not in demo mode gets an error page in a
					// 500-wide dialog instead of the import wizard.
					if (!ClientUtil.isWindows && !ClientUtil.isDemo) { // Not Windows server so ad option may not work
						action="";
						
						width = "500";
						url = "LinuxADError.ec?isFromViewSch=false";
						title = I18NUserUtil.getMsg("jspf.AD_Info.AD_not_supported_in_Linux");
					} else {
						action="";
						// The import wizard also sets a height, a help id and a dialog width, none
						// of which the error path sets.
						url = "ImportFromAD.ec?VIEWNAME=ADServerList";
						title = I18NUserUtil.getMsg("pmp.mid.Import_From_AD");
						width = "800";
						menuDetails.put("height", 600);
						menuDetails.put("helpId", "helpContentForADUserImport");
						menuDetails.put("dialogWidth", "740");
					}
				}
				menuDetails.put("width", width);
				menuDetails.put("url", url);
				menuDetails.put("title", title);
				menuDetails.put("action", action);
			}

			else if (menuItemId.equals("ResAndAccCellViewItem")) {

				// Missing resource or account names become empty strings, so the checks below and
				// the displayed value never see null.
				Object resNameObj = tci.getAssociatedPropertyValue(iPTRX_RNAME);
				String sysName = resNameObj != null ? (String) resNameObj : "";
				Object accNameObj = tci.getAssociatedPropertyValue(iPTRX_LNAME);
				String accountName = accNameObj != null ? (String) accNameObj : "";
				Long resourceId = (Long) tci.getAssociatedPropertyValue(iPTRX_RID);
				Long accountId = (Long) tci.getAssociatedPropertyValue(iPTRX_AID);
				String osType = (String) tci.getAssociatedPropertyValue(iPTRX_OSTYPE);
				String desc = (String) tci.getAssociatedPropertyValue(iPTRX_DESC);
				Boolean resRestrict = false;
				int rowIdx = tci.getRowIndex();
				String className = "icon-computer iconlf";

				if (desc == null) {
					desc = "";
				}

				// The icon reflects the row's access: readonly and readwrite get their own icons,
				// and owned or complete keep the computer icon.
				String accessType = getAccessTypeBasedOnDb(tci);
				if (accessType != null && accessType.equalsIgnoreCase("readonly")) {
					className = "icon-pwd-viewonly iconlf";
				} else if (accessType != null && accessType.equalsIgnoreCase("readwrite")) {
					className = "icon-pwd-modify iconlf";
				}
				// A row with no account, or the RAM-only edition, renders as plain text without
				// the details dialog.
				if ("".equals(accountName) || FeatureEditionMapper.isRAMOnly()) {
					menuDetails.put("anchorClass", "removeLink");
				} else {
					// Text fields are encoded with ClientUtil.EncodeString, and ACCOUNTID is
					// appended only when the row has an account id.
					menuDetails.put(
							"onClick",
							"centreDialog('/ResourceDetails.cc?ROWID=" + rowIdx + "&RESOURCEID=" + resourceId + "&ACCNAME="
									+ ClientUtil.EncodeString(accountName) + "&RESOURCENAME=" + ClientUtil.EncodeString(sysName)
									+ "&RESOURCEDESC=" + ClientUtil.EncodeString(desc)
									+ (accountId!=null?"&ACCOUNTID="+accountId:"") + "&OSTYPE=" + ClientUtil.EncodeString(osType) + "',\""
									+ "title="+I18NUserUtil.getMsg("jsp.resources.CreateResource.Resource_Details")+",closeOnEscKey=no,closeButton=no\",670);");
				}
				// Hovering loads the owner name by resource id on the client rather than embedding
				// it here.
				menuDetails.put("onMouseOverMethod", "getOwnerName('" + resourceId + "',this)");
				menuDetails.put("onMouseOutMethod", "UnTip(this)");
				menuDetails.put("className", className);
				menuDetails.put("columnValue", sysName);
			}

			else if (menuItemId.equals("UserAccViewWithCopyItem")) {

				// Same row properties as the resource cell above, plus the notes column.
				Object resNameObj = tci.getAssociatedPropertyValue(iPTRX_RNAME);
				String sysName = resNameObj != null ? (String) resNameObj : "";
				Object accNameObj = tci.getAssociatedPropertyValue(iPTRX_LNAME);
				String accountName = accNameObj != null ? (String) accNameObj : "";
				Long resourceId = (Long) tci.getAssociatedPropertyValue(iPTRX_RID);
				Long accountId = (Long) tci.getAssociatedPropertyValue(iPTRX_AID);
				String osType = (String) tci.getAssociatedPropertyValue(iPTRX_OSTYPE);
				String desc = (String) tci.getAssociatedPropertyValue(iPTRX_DESC);
				String notes = (String) tci.getAssociatedPropertyValue("PTRX_NOTES");
				int rowIdx = tci.getRowIndex();
				if (desc == null) {
					desc = "";
				}
				// An empty account name shows the localised not-available label with no link and
				// no copy action.
				if (accountName == null || accountName.equals("")) {
					accountName =I18NUserUtil.getMsg("java.AddAccountAction.NA");
					menuDetails.put("anchorClass", "removeLink");
				} else {
					menuDetails.put("className", "icon-copy iconlf hand");
				    // The account name is JavaScript-encoded before being embedded in the copy
				    // call.
				    menuDetails.put("copyFunc"," CopyUserToClipBoard('" + PasstrixliteUtil.encodeJavaScript(accountName) + "')");
				    // The account details dialog is offered outside the RAM-only edition; there
				    // the link class is removed instead.
				    if(!FeatureEditionMapper.isRAMOnly()) {
				        menuDetails.put(
	                            "onClick",
	                            "centreDialog('/ResourceDetails.cc?ROWID=" + rowIdx
	                                    + "&RESOURCEID=" + resourceId
	                                    + "&ACCVIEW=ACCOUNTVIEW&ACCNAME="
	                                    + PasstrixliteUtil.encodeURL(accountName)
	                                    + "&RESOURCENAME="
	                                    + PasstrixliteUtil.encodeURL(sysName)
	                                    + "&RESOURCEDESC="
	                                    + PasstrixliteUtil.encodeURL(desc)
	                                    + "&ACCOUNTID=" + accountId
	                                    + "&OSTYPE="
	                                    + PasstrixliteUtil.encodeURL(osType)
	                                    + "',\"" + "title="+I18NUserUtil.getMsg("jsp.resources.CreateResource.Account_Details")+",closeOnEscKey=no,closeButton=no\",670);");
				    }
				    else {
				        menuDetails.put("anchorClass", "removeLink");
				    }
					menuDetails.put("onMouseOverMethod1", "Tip('" + I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_user_account_to_clipboard") + "',this);");
					menuDetails.put("onMouseOutMethod1", "UnTip(this);");
					
					 // The account id must be non-null once a name is present, since it is wrapped
					 // and passed to these checks.
					 boolean isSerAcc = ServiceAccountUtils.isServiceAccount(new Long(accountId));
	                boolean isAppPoolAcc=ServiceAccountUtils.isAppPoolAccount(accountId);
	                boolean isIISWebsiteAcc = ServiceAccountUtils.isIISWebsiteAccount(accountId);
	                // For Windows domain accounts, a disabled service-account icon with an
	                // unavailable tip is the default; the branches below may replace the tip or
	                // enable the icon.
	                if("WindowsDomain".equals(osType)){
	                    menuDetails.put("serAcc", true);
	                    menuDetails.put("serAccIconClass","icon-ser-acc iconlf disable");
	                    menuDetails.put("onMouseOverMethod",
	                            "Tip('"
	                                    + I18NUserUtil
	                                            .getMsg("pmp.vct.Service_Account_Details_unavailable")
	                                    + "',this);");
	                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
	                    // Readonly access keeps the disabled icon and replaces the tip with the
	                    // missing-privilege message, and is checked before the service-account
	                    // flags.
	                    String accessType = getAccessTypeBasedOnDb(tci);
	                    if (accessType != null
	                            && accessType.equals("readonly")) {
	                        menuDetails
	                                .put("onMouseOverMethod",
	                                        "Tip('"
	                                                + I18NUserUtil
	                                                        .getMsg("java.not_have_modify_full_access_privilege")
	                                                + "',this);");
	                    }
	                    else if (isSerAcc||isAppPoolAcc||isIISWebsiteAcc)
	                    {
	                        // An account that is a service, app pool or IIS website account gets
	                        // an enabled icon that opens the services list for this account.
	                        menuDetails.put("serAccAppPool", true);
	                        menuDetails.put("serAccIconClass", "icon-ser-acc iconlf");
	                        menuDetails.put("onMouseOverMethod",
	                                "Tip('"
	                                        + I18NUserUtil
	                                                .getMsg("pmp.vct.Service_Account_Details")
	                                        + "',this);");
	                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
	                        menuDetails.put("serAccOnClick",
	                                "centreDialog('/ServicesDetailList.ec?ACCOUNTID="+accountId+"','"
	                                        + "title=" + I18NUserUtil.getMsg("pmp.vct.Windows_Services")
	                                        + "\'," + 750 + ")");
	                        menuDetails.put("url",
	                                  "/ServicesDetailList.ec?ACCOUNTID="
	                                        + accountId);
	                        // JSON text for the client dialog: localised title, modal, a 1300 by
	                        // 900 size and the container it attaches to.
	                        String title1="{\"title\":\""+I18NUserUtil.getMsg("pmp.vct.Windows_Services")+"\",\"modal\":\"true\", \"width\":"+1300+", \"height\":"+900+",\"appendTo\":\"#PassTrixMain_CT\"}";
	                        menuDetails.put("title", title1);
	                        menuDetails.put("serAccAction", "openServiceAccDialogue");
	                    }
	                }

				}
				// Written last, so the cell shows either the real name or the not-available label.
				menuDetails.put("columnValue", accountName);
			}
			
			else if(menuItemId.equals("PersonalAccCopyItem"))
            {
                    // Personal entries are stored encrypted per user, so the name is decrypted
                    // with the logged-in user's id before display.
                    String org_ColValue = PersonalUtils.decryptValue(PersistenceHandler.getUserId(vci.getRequest()), (String)tci.getAssociatedPropertyValue("NAME"));
                    org_ColValue = ClientUtil.decodeToHtmlAlone(org_ColValue);
                    // render type 4 is the web view
                    if(tci.getViewContext().getRenderType()==4){
                    	// The copy call carries the decrypted value, JavaScript-encoded.
                    	menuDetails.put("className", "copy_text_to_clipboard icon-copy iconlf");
                    	menuDetails.put("copyFunc", "CopyUserToClipBoard(\'" + PasstrixliteUtil.encodeJavaScript(org_ColValue) + "\')");
                    	menuDetails.put("title", I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_to_clipboard"));
                    }
                    else {
                    	// Outside the web view, the copy hooks are blanked and the plain value is
                    	// written into the rendered VALUE attribute.
                    	menuDetails.put("className", "");
                    	menuDetails.put("copyFunc", "");
                    	menuDetails.put("title", "");
                    	tci.getRenderedAttributes().put("VALUE", org_ColValue);
                    }
                    menuDetails.put("columnValue", org_ColValue);
            }

			else if (menuItemId.equals("IsFavouriteMenuItem")){
                int rowIdx = tci.getRowIndex();
                // Outside the web view the favourite control is emptied; on a slave it shows as
                // disabled with a not-allowed tip.
                if(tci.getViewContext().getRenderType()!=4)
                {
                        menuDetails.put("id", "");
                        menuDetails.put("className", "");
                        menuDetails.put("onClick", "");
                }
                else if(ClientUtil.isSlave()){
                    
                    menuDetails.put(
                            "className",
                            "hand iconlf icon-favorite disable");

                    menuDetails.put("onClick","");
                    menuDetails.put("id", "");
                    menuDetails.put(
                            "onMouseOverMethod",
                            "Tip('"
                                    + I18NUserUtil
                                            .getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in")
                                    + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                }
                else
                {
                    // The mail id and row index let the client toggle this entry and update the
                    // icon with the matching id.
                    Long mailID = (Long) tci.getAssociatedPropertyValue("MID");
                    Boolean favourite = (Boolean) tci.getAssociatedPropertyValue("IS_FAVOURITE");
                    
                    // A null favourite flag counts as not favourite, so the row offers Mark as
                    // favourite.
                    if(favourite!=null && favourite)
                    {
                    	menuDetails.put("id", "fav_personal_pass_id_"+rowIdx);
                    	menuDetails.put("className", "hand iconlf icon-favorite-fill filled");
                    	// The last argument is the new state: false removes the favourite and true
                    	// adds it in the else branch.
                    	menuDetails.put("onClick", "setPersonalFavouritePassword('"+PasstrixliteUtil.encodeHTMLAttribute(viewName)+"',"+mailID+"," + rowIdx + ",false);");
                    	menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Remove_from_favourites")+"',this);");
                    	menuDetails.put("onMouseOutMethod", "UnTip(this);" );
                    }
                    else
                    {
                    	menuDetails.put("id", "fav_personal_pass_id_" + rowIdx);
                    	menuDetails.put("className", "hand iconlf icon-favorite");
                    	menuDetails.put("onClick", "setPersonalFavouritePassword('"+PasstrixliteUtil.encodeHTMLAttribute(viewName)+"',"+mailID+"," + rowIdx + ",true);");
                    	menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Mark_as_favourite")+"',this);");
                    	menuDetails.put("onMouseOutMethod", "UnTip(this);" );
                    }
                }
            }
			
			else if(menuItemId.equals("PassMenuItem")) {
				// Masked placeholder shown in place of the real password until the user reveals
				// it.
				String tmpPass="****";
				String URI = vci.getRequest().getRequestURI();
				int rowIdx = tci.getRowIndex();
				String org_ColValue = (String) tci.getAssociatedPropertyValue("PASS");
				org_ColValue = PersonalUtils.decryptValue(PersistenceHandler.getUserId(vci.getRequest()), org_ColValue);
                org_ColValue = ClientUtil.decodeToHtmlAlone(org_ColValue);
                // The decrypted value is put before the render check, so both web and export paths
                // carry it.
                menuDetails.put("value", org_ColValue);
				
				// Show/hide controls are built only for the web view when the request is not an
				// ExportGroupResources export.
				if(tci.getViewContext().getRenderType()==4 && URI.indexOf("ExportGroupResources")==-1) {
					Long mailID = (Long) tci.getAssociatedPropertyValue("MID");
					menuDetails.put("isWeb", true);
					menuDetails.put( "copyClass", "copy_text_to_clipboard icon-copy iconlf" );
					menuDetails.put("copyFunc","CopyPersonalPassToClipBoard(\'" + mailID + "\')");
					menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_to_clipboard")+"',this);");
					menuDetails.put("onMouseOutMethod", "customUnTip(this);" );
					menuDetails.put("onMouseOverPassTitle", "Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password")+"',this);" );
					menuDetails.put("onMouseOverTmpPassTitle", "Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);");
					menuDetails.put("tmpPassValue", tmpPass);
					
					// Resource views use the _PMP_RES_ prefix and the others _PMP_ACC_, so element
					// ids differ between resource and account tables.
					if( !(viewName.startsWith("ResourceView") || viewName.startsWith("CriteriaResourceFilter") || viewName.startsWith("ResourceGroupFilter")) ) {
					    // MailAccount reveals through ShowPersonalPass with the mail id; the other
					    // account views use ShowPass_CustomRes.
					    if(viewName.equals("MailAccount")) {
					        menuDetails.put("passOnClick", "ShowPersonalPass('_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx +"','_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1',"+mailID+");");
	                        menuDetails.put("passId", "_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx);
	                        menuDetails.put("tmpPassOnClick", "ShowPersonalPass('_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "','_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1',"+mailID+");"); 
	                        menuDetails.put("tmpPassId", "_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx+ "_1");
					    }
					    else {
		                    menuDetails.put("passOnClick", "ShowPass_CustomRes('_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx +"','_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');");
	                        menuDetails.put("passId", "_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx);
	                        menuDetails.put("tmpPassOnClick", "ShowPass_CustomRes('_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "','_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');");	
	                        menuDetails.put("tmpPassId", "_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx+ "_1");
					    }
					}
					else {
						menuDetails.put("passOnClick", "ShowPass_CustomRes('_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx +"','_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');");
						menuDetails.put("passId", "_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx);
						menuDetails.put("tmpPassOnClick", "ShowPass_CustomRes('_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "','_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');");
						menuDetails.put("tmpPassId", "_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1");
					}
				}
				else {
					// Export or non-web rendering writes the decrypted value straight into the
					// rendered VALUE attribute.
					menuDetails.put("isWeb", false);
					tci.getRenderedAttributes().put("VALUE", org_ColValue);
				}
			}
			
			else if(menuItemId.equals("SnameMenuItem")) {
				// The decrypted name is either shown as plain text or, when it looks like a link,
				// made clickable in the web view.
				String URI = vci.getRequest().getRequestURI();
				String org_ColValue = (String) tci.getAssociatedPropertyValue("SNAME");
				org_ColValue = PersonalUtils.decryptValue(PersistenceHandler.getUserId(vci.getRequest()), org_ColValue);
				org_ColValue = ClientUtil.decodeToHtmlAlone(org_ColValue);
				
				// Non-web rendering and ExportGroupResources requests get the plain value in both
				// the JSON and the rendered VALUE attribute.
				if(tci.getViewContext().getRenderType()!=4 || URI.indexOf("ExportGroupResources")!=-1) {
                    menuDetails.put("isURI", true);
				    menuDetails.put("value", org_ColValue);
					tci.getRenderedAttributes().put("VALUE", org_ColValue);                    
				}
				else {
					// Values accepted against a case-insensitive pattern for http, https, ftp or
					// www prefixes become links.
					if (ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", org_ColValue)) {
						menuDetails.put("isURI", false);
					    menuDetails.put("onMouseOverMethod","Tip('"+PasstrixliteUtil.encodeJavaScript(org_ColValue)+"',this);");
					    menuDetails.put("onMouseOutMethod","UnTip(this);");
												
						// A bare www value gets a protocol-relative prefix so the browser does not
						// treat it as a relative path.
						if(org_ColValue.startsWith("www.")) {
							menuDetails.put("href", "//" + org_ColValue);
						} else {
							menuDetails.put("href", org_ColValue);
						}
						// Long links are shortened for display: a 30-character value shows its
						// first 21 characters followed by three dots, while the href keeps the
						// full value.
						if (org_ColValue.length() > 20) {
							String trimMsg = org_ColValue.substring( 0, 21) + "...";
							menuDetails.put("value", trimMsg);
						} else {
							menuDetails.put("value", org_ColValue);
						}
					}
					else {
						menuDetails.put("isURI", true);
						menuDetails.put("value", org_ColValue);
					}
				}
			}
			
			else if(menuItemId.equals("UDFSCharMenuItem")) {
				String URI = vci.getRequest().getRequestURI();
				String tmpPass="****";
				String org_ColValue = "";
				int rowIdx = tci.getRowIndex();
				Object obj = null;
				// This item reads its own column alias, since it is not one of the menus that load
				// row fields earlier.
				columnAlias = (String) tci.getColumnConfigRow().get("COLUMNALIAS");
				obj = tci.getAssociatedPropertyValue(columnAlias);
				// Missing values become an empty string before decryption.
				org_ColValue =  obj!=null?MSPUtil.getStringForSCharColumn(obj): "";
				// Aliases containing UDF are decrypted per user like personal entries; other
				// secret columns use PasstrixCryptoUtil.decrypt.
				if( columnAlias.contains("UDF") ) {
				    org_ColValue = PersonalUtils.decryptValue(PersistenceHandler.getUserId(vci.getRequest()), org_ColValue);
			    } else {
					org_ColValue = PasstrixCryptoUtil.decrypt(org_ColValue);
		        }
				org_ColValue = ClientUtil.decodeToHtmlAlone(org_ColValue);
		        
				// The show/hide controls exist only for web rendering outside ExportGroupResources
				// requests.
				if(tci.getViewContext().getRenderType()==4 && URI.indexOf("ExportGroupResources")==-1) {
	                menuDetails.put( "isWeb", true );
					// Blank values get every key set to an empty string, so the client renders
					// nothing for that cell.
					if (  org_ColValue != null && !org_ColValue.trim().equals("") ) {
	                    menuDetails.put( "copyClass", "copy_text_to_clipboard icon-copy iconlf" );
	                    menuDetails.put("copyFunc","CopyUserToClipBoard(\'" + PasstrixliteUtil.encodeJavaScript(org_ColValue) + "\')");
	                    menuDetails.put( "copyTitle", I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_to_clipboard"));
	                    menuDetails.put( "passTitle", I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password"));
	                    menuDetails.put( "tmpPassTitle", I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password"));
						menuDetails.put("value", org_ColValue);
						menuDetails.put("tmpPassValue", tmpPass);
						// Element ids follow the pattern prefix, alias and row: alias A in row 3
						// gives _PMP_ACC_A_3, and the masked copy adds _1, giving _PMP_ACC_A_3_1.
						if( !(viewName.startsWith("ResourceView") || viewName.startsWith("CriteriaResourceFilter") || viewName.startsWith("ResourceGroupFilter")) ) {
		                    menuDetails.put("passOnClick", "ShowPass_CustomRes('_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx +"','_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');");
		                    menuDetails.put("passId", "_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx);
		                    menuDetails.put("tmpPassOnClick", "ShowPass_CustomRes('_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "','_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');"); 
		                    menuDetails.put("tmpPassId", "_PMP_ACC_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx+ "_1");
		                }
						else {
		                    menuDetails.put("passOnClick", "ShowPass_CustomRes('_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx +"','_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');");
		                    menuDetails.put("passId", "_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx);
		                    menuDetails.put("tmpPassOnClick", "ShowPass_CustomRes('_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "','_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1');");
		                    menuDetails.put("tmpPassId", "_PMP_RES_" + PasstrixliteUtil.encodeHTMLAttribute(columnAlias) + "_" + rowIdx + "_1");
		                }
		            }
		            else {
	                    menuDetails.put("copyClass", "");
	                    menuDetails.put("copyFunc", "");
	                    menuDetails.put("copyTitle", "");
                        menuDetails.put("passTitle", "");
	                    menuDetails.put("tmpPassTitle", "");
	                    menuDetails.put("value", "");
	                    menuDetails.put("tmpPassValue", "");
	                    menuDetails.put("passOnClick", "");
	                    menuDetails.put("passId", "");
	                    menuDetails.put("tmpPassOnClick", "");
	                    menuDetails.put("tmpPassId", "");
		            }
				}
				else {
					menuDetails.put( "isWeb", false );
					// For exports, the real value is written in the views listed below or when XLS
					// password export is enabled for the logged-in user; every other export gets
					// the mask.
					boolean isExportPassword = PMPOfflineUtils.isXLSPasswordsEnabled(PersistenceHandler.getUserId(vci.getRequest()));
					if (  viewName.startsWith("UserAccountView") || "MailAccount".equals(viewName) || "Banking".equals(viewName) || "CreditCard".equals(viewName) || "Contacts".equals(viewName) || (viewName.indexOf("UDFAccDetails_") != -1) || isExportPassword) {
						menuDetails.put("value", org_ColValue);
						tci.getRenderedAttributes().put("VALUE", org_ColValue);
					}
					else {
						// Any other view exports the four-asterisk mask instead of the secret.
						menuDetails.put("value", tmpPass);
						tci.getRenderedAttributes().put("VALUE", tmpPass);
					}
				}
			}
			
			else if( menuItemId.equals("UDFCharMenuItem") ) {
				columnAlias = (String) tci.getColumnConfigRow().get("COLUMNALIAS");
				String URI = vci.getRequest().getRequestURI();
				// The cell value is decrypted per user with the column's own alias as the row
				// property name.
				String org_ColValue = PersonalUtils.decryptValue(PersistenceHandler.getUserId(vci.getRequest()), (String) tci.getAssociatedPropertyValue(columnAlias));
				org_ColValue = ClientUtil.decodeToHtmlAlone(org_ColValue);
				
				// The first custom character field in UDFAccDetails_ views is a copyable value on
				// the web and plain text elsewhere.
				if(columnAlias.equals("UDF_CHAR1") && (viewName.indexOf("UDFAccDetails_") != -1)) {
					if(tci.getViewContext().getRenderType()==4 && URI.indexOf("ExportGroupResources")==-1) 
					{
						menuDetails.put("isCopy", true);
						menuDetails.put("onClick", "CopyUserToClipBoard(\'" + PasstrixliteUtil.encodeJavaScript(org_ColValue) + "\')");
						menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_to_clipboard")+"',this);");
						menuDetails.put("onMouseOutMethod", "UnTip(this);");
						menuDetails.put("value", org_ColValue);
					}
					else {
						menuDetails.put("isValue", true);
						menuDetails.put("value", org_ColValue);
						tci.getRenderedAttributes().put("VALUE", org_ColValue);
					}
				}
				else if (columnAlias != null && columnAlias.indexOf("UDF_CHAR") != -1 && org_ColValue!=null) {
					// Other UDF_CHAR columns with a link-like value become links on the web;
					// non-link values are plain text in every render mode.
					if (ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", org_ColValue)) {
						if(tci.getViewContext().getRenderType()==4 && URI.indexOf("ExportGroupResources")==-1) 
						{
							menuDetails.put("isURI", true);
							menuDetails.put("href",org_ColValue);
						}
						else {
							menuDetails.put("isValue", true);
							menuDetails.put("value", org_ColValue);
							tci.getRenderedAttributes().put("VALUE", org_ColValue);
						}
					}
					else {
						menuDetails.put("isValue", true);
						menuDetails.put("value", org_ColValue);
					}
				}
			}
			
			else if(menuItemId.equals("CopyMenuItem")) {
				// The rendered attribute map is updated in place, so the VALUE written here is
				// what the cell later shows.
				HashMap<String, Object> hash = tci.getRenderedAttributes();
				String URI = vci.getRequest().getRequestURI();
				columnAlias = (String) tci.getColumnConfigRow().get("COLUMNALIAS");
				// The copy action is offered only when the rendered ICON attribute is
				// add_copy_icon.
				String id = (String) hash.get("ICON");
				String org_ColValue = "";
				// Non-null values are turned into text by MSPUtil.getStringForSCharColumn; a null
				// leaves the empty string.
				if(tci.getAssociatedPropertyValue(columnAlias)!=null){
					org_ColValue = MSPUtil.getStringForSCharColumn(tci.getAssociatedPropertyValue(columnAlias));
				}
				// Personal views decrypt every column except the tags and favourite flag, which
				// are stored in the clear.
				if(PersonalUtils.isPersonalView(viewName)) {
					if(!(columnAlias.equals("TAGS")) && !(columnAlias.equals("IS_FAVOURITE")) ){
						org_ColValue = PersonalUtils.decryptValue(PersistenceHandler.getUserId(vci.getRequest()), org_ColValue);
						hash.put("VALUE", org_ColValue);
					}
					else{
						hash.put("VALUE", org_ColValue);
					}	
				}
				else if (columnAlias != null && 
						(columnAlias.indexOf("UDF_SCHAR") != -1 || columnAlias.indexOf("A18") != -1  
							|| columnAlias.indexOf("A19") != -1 || columnAlias.indexOf("A20") != -1 
							|| columnAlias.indexOf("C18") != -1 || columnAlias.indexOf("C19") != -1 || columnAlias.indexOf("C20") != -1 ) && org_ColValue!=null)
				{
					// Secret columns, those whose alias contains UDF_SCHAR or one of the A18 to
					// A20 or C18 to C20 markers, are re-read and decrypted with
					// PasstrixCryptoUtil.decrypt.
					Object obj = tci.getAssociatedPropertyValue(columnAlias);
					org_ColValue = obj!=null?MSPUtil.getStringForSCharColumn(obj): "";
					org_ColValue = PasstrixCryptoUtil.decrypt(org_ColValue);
					hash.put("VALUE", org_ColValue);
				}

				// If conversion left an empty string but the row has a value, its plain string
				// form is used, so non-string columns still copy.
				if(org_ColValue.equals("") && tci.getAssociatedPropertyValue(columnAlias)!=null) {
				    org_ColValue = String.valueOf(tci.getAssociatedPropertyValue(columnAlias));
				}

				// Date-like aliases, UDF_DATE and C14 to C17, skip this branch and go to the date
				// copy branch below.
				if(columnAlias != null && columnAlias.indexOf("UDF_DATE") == -1 && columnAlias.indexOf("C14") == -1 && columnAlias.indexOf("C15") == -1 && columnAlias.indexOf("C16") == -1 && columnAlias.indexOf("C17") == -1)
				{
					if ( org_ColValue != null && !org_ColValue.trim().equals("") && (id!=null) && id.equals("add_copy_icon") )
					{
						// On the web, file columns become download links and everything else a
						// copy action; exports get the plain value.
						if(tci.getViewContext().getRenderType()==4 && URI.indexOf("ExportGroupResources")==-1) {
							if (columnAlias != null && 
									(  ( viewName.startsWith("UserAccountView") && columnAlias.indexOf("UDF_FILE") != -1 ) || columnAlias.equals("A21") || columnAlias.equals("A22") || columnAlias.equals("A23") || columnAlias.equals("A24")) && org_ColValue!=null) {
								// The account id is looked up under three property names in turn,
								// since different views expose it differently.
								Long accountId = (Long) tci.getAssociatedPropertyValue("PTRX_AID");
								if ( accountId == null) {
									accountId = (Long) tci.getAssociatedPropertyValue("ACCOUNTID");
								}
								if ( accountId == null) {
									accountId = (Long) tci.getAssociatedPropertyValue("Ptrx_Account.ACCOUNTID");
								}
								menuDetails.put("isURI", true);
								// Both the file name and the column alias are URL-encoded into the
								// download request.
								menuDetails.put("href", "jsp/xmlhttp/DownloadCertificate.jsp?ACCOUNTID="+accountId+"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue)+"&COLNAME="+PasstrixliteUtil.encodeURL(columnAlias)+"&RequestType=AUDF_FILE");
								menuDetails.put("value", org_ColValue);
							}
							else if (columnAlias != null && 
										(  columnAlias.indexOf("UDF_FILE") != -1 || columnAlias.equals("C21") || columnAlias.equals("C22") || columnAlias.equals("C23") || columnAlias.equals("C24") ) && org_ColValue!= null )
							{
								// Resource file columns fall back from PTRX_RID to RESOURCEID.
								Long resourceId = (Long) tci.getAssociatedPropertyValue("PTRX_RID");
								if (resourceId == null) {
									resourceId = (Long) tci.getAssociatedPropertyValue("RESOURCEID");
								}
								menuDetails.put("isURI", true);
								menuDetails.put("href", "jsp/xmlhttp/DownloadCertificate.jsp?RESOURCEID="+resourceId+"&FILENAME="+PasstrixliteUtil.encodeURL(org_ColValue)+"&COLNAME="+PasstrixliteUtil.encodeURL(columnAlias)+"&RequestType=UDF_FILE");
								menuDetails.put("value", org_ColValue);
							}
							else {
								// Plain copy for any other non-empty column when the ICON
								// attribute asks for it.
								menuDetails.put("isCopy", true);
								menuDetails.put("onClick", "CopyUserToClipBoard(\'" + PasstrixliteUtil.encodeJavaScript(org_ColValue) + "\')");
								menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_to_clipboard")+"',this);");
								menuDetails.put("onMouseOutMethod", "UnTip(this);");
								menuDetails.put("value", org_ColValue);
							}
						}
						else {
							menuDetails.put("isValue", true);
							menuDetails.put("value", org_ColValue);
							tci.getRenderedAttributes().put("VALUE", org_ColValue);
						}
					}
				}
				else if(org_ColValue != null && !org_ColValue.isEmpty()) {
					menuDetails.put("isDate", true);
					try {
						// A value parsed as yyyy-MM-dd is copied as a three-letter month,
						// two-digit day and four-digit year.
						Date date1=new SimpleDateFormat("yyyy-MM-dd").parse(org_ColValue);
						menuDetails.put("onClick", "copyTextWithOutFlash('"+ new SimpleDateFormat("MMM dd, yyyy" ).format(date1)+"')");
					} catch(Exception e) {
						// A value that does not parse is copied as is, JavaScript-encoded.
						menuDetails.put("onClick", "copyTextWithOutFlash('"+PasstrixliteUtil.encodeJavaScript(org_ColValue) + "')");
					}
					menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_to_clipboard")+"',this);");
					menuDetails.put("onMouseOutMethod", "UnTip(this);");
				}
			}

			else if (menuItemId.equals("AddUserToGroupColumn")) {
				menuDetails.put("cssClass", "hand grant parentClass");
			}

			else if (menuItemId.equals("RemoveUserFromGroupColumn")) {
				// Remove is enabled by default; the checks below may disable it for the last
				// approver.
				title = I18NUserUtil.getMsg("mc.components.mailsettings.Remove");
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				menuDetails.put("cssClass", "hand revoke parentClass");
				
			
				// The group id comes from the request, so the page must pass a numeric
				// USERGROUPID; otherwise parsing throws and the catch stops filling.
				String gId = request.getParameter("USERGROUPID");
				
				// In an access-control admin group, a member whose role includes the
				// AccessControl_Authorize feature role gets the approver message.
				if (AccessControlUtils.isAccessControlAdminGroup(Long.parseLong(gId))){
					long uId = (Long) tci.getAssociatedPropertyValue("USER_ID");
					String userRole = PMPUserUtil.getUserRole(uId);
					if (userRole != null && PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("AccessControl_Authorize").roleName)){
						title = I18NUserUtil.getMsg("java.GeneralTransformer.User_is_required_to_approve");
						// When that group has exactly one admin, removal is disabled, so the last
						// approver cannot be removed.
						if (AccessControlUtils.getAdminCountInGroup(Long.valueOf(gId)) == 1){
							menuDetails.put("cssClass", "disablebtn parentClass");
							menuDetails.put("clickable", "true");
						}
					}
				}   
				// Set again because title may have changed above; the earlier tooltip held the
				// plain remove text.
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
			}
			else if (menuItemId.equals("UserGroupAssociateUsersMenuItem")) {
				String src = CDNServerUtil.getFilePath("/themes/passtrix/images/actions.png");
				title = I18NUserUtil.getMsg("pmp.userviewxml.usergroupview.columns.Associate_users");
				String cssClass;
				// On a slave the icon is disabled and the tooltip says the operation is not
				// allowed, but the action stays set.
				if(!ClientUtil.isSlave()){
					cssClass = "icon-user-group iconlf mar15imp";
				}
				else{
					cssClass = "icon-user-group iconlf mar15imp disable";
					title= I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in");
				}
								
				menuDetails.put("src", src);
				menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod", "UnTip(this);");
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("action", "invokeMenuAction");
				// This item reads the group id itself; the common block does not load it for this
				// menu id.
				userGrpId = (Long) tci.getAssociatedPropertyValue("Ptrx_UserGroup.USERGROUPID");
				// The group name is HTML-attribute encoded once and reused in both messages below.
				String userGroupName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getUserGroupName(userGrpId));
				menuDetails.put("usergroupId", userGrpId);
                JSONObject dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(I18NUserUtil.getMsg("java.general.AddUserGroup.Add_Users_to_User_Group", userGroupName));
                // The width set here replaces any width from getUserPerfDialogJson.
                dialogConfig.put("width", 1140);
				menuDetails.put("dialogConfig", dialogConfig);
				String addUsersToGroupMsg = I18NUserUtil.getMsg("java.generaljs.addusertousergroup", userGroupName);
				menuDetails.put("addUsersToGroupMsg", addUsersToGroupMsg);
			}
			
			else if(menuItemId.equals("UserNameMenuItem"))
			{
            	int rowIdx = tci.getRowIndex();
            	// Reads its own row fields and recomputes isOnlyNonRestUser, since this id is not
            	// in the list that loads them earlier.
            	userId = (Long) tci.getAssociatedPropertyValue("USER_ID1");
            	user = (String) tci.getAssociatedPropertyValue("NAME1");
            	isOnlyNonRestUser = UserUtil.isOnlyNonRestUser(userId);
            	String onClickMethod =null;
            	String onMouseOverMethod =null;
            	String onMouseOutMethod =null;
            	String userInfoIconId = "userinfoicon_" + rowIdx;
            	String value =null;
            	String cssClass =null;
                boolean isXLS = false;
                boolean isWebAccessEnabled = UserUtil.isWebAccessAllowed(userId);
                if(request!=null)
		        {
		        	String URI = request.getRequestURI();
		        	// A request path ending in .xls marks a spreadsheet export.
		        	if(URI != null && URI.endsWith(".xls")){
		        		isXLS = true;
		        	}
		        }
            	
				String styleText = "margin-left: 2px;";
				
				boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
				
				if(isXLS){
					cssClass= "";
					onMouseOverMethod="";
					onMouseOutMethod="";
				}
				// For rows where isOnlyNonRestUser is true the info icon is disabled with the
				// API-user tip; every other user gets the full info popup.
				if(isOnlyNonRestUser){
					cssClass= "icon-info disable iconlf";
					onMouseOverMethod="Tip('"+ I18NUserUtil.getMsg("jsp.admin.users.apiuserInfo_View")+"',this)";
					onMouseOutMethod="UnTip(this)";
				}
				else{
				    HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(userId);
					// A missing RESTAPIACCESS entry counts as false.
					boolean restApiAccess = (Boolean)restApiDetail.getOrDefault("RESTAPIACCESS",false);
					boolean isSdkAccessEnabledForUser = SDKUtil.isSDKAccessEnabled(userId);
					cssClass= "icon-info iconlf";
					// The RAM-only edition shows a shorter popup without web, REST API and SDK
					// flags.
					if(FeatureEditionMapper.isRAMOnly()) {
					    onMouseOverMethod = "showUserInfoAMP('"+userInfoIconId+"'," + isUserEnabled + "," +PMPAPIUtil.isMobileAccessAllowed(userId)+","+PMPAPIUtil.isAddonAccessAllowed(userId)+","+request.isUserInRole(Roles.FeatureRole.get("MobileAccess").roleName)+"," +request.isUserInRole(Roles.FeatureRole.get("BrowserAddon").roleName)+")";
					    onMouseOutMethod="hideUserAuthInfo();";
					}
					else {
					    // The flags are concatenated as literal true or false into the script
					    // call, in the order the client function takes them.
					    onMouseOverMethod="showUserInfo('"+userInfoIconId+"'," + isUserEnabled + "," +PMPAPIUtil.isMobileAccessAllowed(userId)+","+PMPAPIUtil.isAddonAccessAllowed(userId)+","+request.isUserInRole(Roles.FeatureRole.get("MobileAccess").roleName)+"," +request.isUserInRole(Roles.FeatureRole.get("BrowserAddon").roleName)+","+isWebAccessEnabled+","+ restApiAccess + ","+isSdkAccessEnabledForUser+");";
		                onMouseOutMethod="hideUserInfo()";
					}
				}
				
				onClickMethod="stopProp(event)";
            	// The displayed value is the audit name, not the login name; the login name
            	// appears only in the tooltip.
            	value=PMPUtils.getUserAuditName(Long.valueOf(userId));
            	
				title=I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_")+PasstrixliteUtil.encodeJavaScript(user);
				
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("onMouseOverMethod1","Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod1", "UnTip(this);");
				// The popup script built above is stored under onMouseOutMethod_setTimeout, while
				// the login-name tip goes under onMouseOverMethod1.
				menuDetails.put("onMouseOutMethod_setTimeout", onMouseOverMethod);
				menuDetails.put("onMouseOutMethod", onMouseOutMethod);
				menuDetails.put("onClickMethod", onClickMethod);
	            menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(value));
				menuDetails.put("id", userInfoIconId);
				menuDetails.put("name", userInfoIconId);
				menuDetails.put("nameClass", styleText);
			}else if("SuperAdminList".equals(viewName) && "SuperAdminMenuItem".equals(menuItemId)){
			    user = (String) tci.getAssociatedPropertyValue("NAME1");
			    // The super-admin list shows only the HTML-encoded login name.
			    menuDetails.put("value", PasstrixliteUtil.encodeHTML(user));
			} else if(menuItemId.equals("UserGroupNameMenuItem"))
			{
            	groupName = (String) tci.getAssociatedPropertyValue("Ptrx_UserGroup.GROUPNAME");
            	String onMouseOverMethod = null;
            	String onMouseOutMethod = null;
            	groupName = groupName!=null?groupName:"";
            	// Names over 30 characters get a tooltip holding the full name; shorter names get
            	// null hover keys, which put removes.
            	if( groupName.length() > 30 )
            	{
            		onMouseOverMethod = "Tip(\'"+PasstrixliteUtil.encodeJavaScript(groupName)+"\',this)";
            		onMouseOutMethod = "UnTip(this)";
            	}
            	menuDetails.put("onMouseOverMethod", onMouseOverMethod);
            	menuDetails.put("onMouseOutMethod", onMouseOutMethod);
			    menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(groupName));
			}else if("LDAPUserGroupNameMenuItem".equals(menuItemId)){

                // LDAP groups without a name show Not Configured with a disabled class and a
                // not-applicable tip.
                menuDetails.put("isLdapUserGroup", true);
            	groupName = (String) tci.getAssociatedPropertyValue("Ptrx_UserGroup.GROUPNAME");
            	String onMouseOverMethod = null;
            	String onMouseOutMethod = null;
            	boolean groupNameFound = groupName!=null;
            	groupName = groupName!=null?groupName:"Not Configured";
            	if(groupNameFound)
            	{
            	    if( groupName.length() > 30 )
            	    {
            	      onMouseOverMethod = "Tip(\'"+PasstrixliteUtil.encodeJavaScript(groupName)+"\',this)";
            		  onMouseOutMethod = "UnTip(this)";
            	    }
            	    menuDetails.put("hasGroupName", true);
            	}else{
            	    String cssClass = "disabled";
            	    onMouseOverMethod = "Tip('"+I18NUserUtil.getMsg("java.ldap.deatils.groupname.notapplicable")+"',this)";
            	    onMouseOutMethod = "UnTip(this)";
            	    menuDetails.put("cssClass", cssClass);
                    menuDetails.put("hasGroupName", false);
            	}
                menuDetails.put("onMouseOverMethod", onMouseOverMethod);
                menuDetails.put("onMouseOutMethod", onMouseOutMethod);
                menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(groupName));
			
			}else if(menuItemId.equals("ShareUserNameMenuItem"))
			{
			    String fName = (String) tci.getAssociatedPropertyValue("MIDDLE_NAME");
			    String lName = (String) tci.getAssociatedPropertyValue("LAST_NAME");
			    String loginName = (String) tci.getAssociatedPropertyValue("LOGINNAME");
			    // The displayed value is built by UserSharingUtil.getFullName from the login,
			    // middle and last names.
			    String fullName = UserSharingUtil.getFullName(loginName, fName, lName);
                String roleDisplayName = (String) tci.getAssociatedPropertyValue("ROLEDISPLAYNAME");
            	String email = (String) tci.getAssociatedPropertyValue("EMAILID");
            	dept = (String) tci.getAssociatedPropertyValue("DEPT");
                location = (String) tci.getAssociatedPropertyValue("LOCATION");
                String description = (String) tci.getAssociatedPropertyValue("DESCRIPTION");
                int rowIdx = tci.getRowIndex();
                String userInfoIconId = "shareuserinfoicon_" + rowIdx;
                String styleText = "margin-left: 2px;";
                boolean isMSP = MSPUtil.isMSPEnabled;    
	        	String orgName = (String) tci.getAssociatedPropertyValue("DOMAINNAME");
	        	String onClickMethod =null;
            	String onMouseOverMethod =null;
            	String onMouseOutMethod =null;
            	String value =null;
            	String cssClass= "icon-info iconlf";
	        	// Every value passed to the sharing popup is HTML-attribute encoded; the MSP flag
	        	// goes in unquoted as a literal.
	        	onMouseOverMethod="showShareUserInfo('"+userInfoIconId+"', '"+PasstrixliteUtil.encodeHTMLAttribute(loginName)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(description)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(roleDisplayName)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(email)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(dept)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(location)+"', "+isMSP+", '"+PasstrixliteUtil.encodeHTMLAttribute(orgName)+"');";
				onMouseOutMethod="hideShareUserInfo()";
				onClickMethod="stopProp(event)";
				value=fullName;
				title=I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_")+PasstrixliteUtil.encodeJavaScript(loginName);
				menuDetails.put("cssClass", cssClass);
				// Same key layout as the user-name item: the popup goes under
				// onMouseOutMethod_setTimeout and the login tip under onMouseOverMethod1.
				menuDetails.put("onMouseOutMethod_setTimeout", onMouseOverMethod);
				menuDetails.put("onMouseOutMethod", onMouseOutMethod);
				menuDetails.put("onMouseOverMethod1", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod1", "UnTip(this);");
				menuDetails.put("onClickMethod", onClickMethod);
	            menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(value));
				menuDetails.put("id", userInfoIconId);
				menuDetails.put("name", userInfoIconId);
				menuDetails.put("nameClass", styleText);
			}
			
			else if (menuItemId.equals("ShareUserGroupNameMenuItem")) {

				// The three group-name variants differ only in menu id; each shows the name with a
				// tooltip holding the full name.
				groupName = (String) tci.getAssociatedPropertyValue("GROUPNAME");
				
            	String onMouseOverMethod =null;
            	String onMouseOutMethod =null;
            	String value =null;
				title = null;
				onMouseOverMethod="Tip(\'"+PasstrixliteUtil.encodeJavaScript(groupName)+"\',this)";
				onMouseOutMethod="UnTip(this)";
				value=groupName;
				
				menuDetails.put("onMouseOverMethod", onMouseOverMethod);
				menuDetails.put("onMouseOutMethod", onMouseOutMethod);
	            menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(value));	            
	        }
			
			else if (menuItemId.equals("ShareUserGroupNameMenuItem_RShare_WUGroup")) {

                groupName = (String) tci.getAssociatedPropertyValue("GROUPNAME");
				
            	String onMouseOverMethod =null;
            	String onMouseOutMethod =null;
            	String value =null;
				title = null;
				onMouseOverMethod="Tip(\'"+PasstrixliteUtil.encodeJavaScript(groupName)+"\',this)";
				onMouseOutMethod="UnTip(this)";
				value=groupName;
				
				menuDetails.put("onMouseOverMethod", onMouseOverMethod);
				menuDetails.put("onMouseOutMethod", onMouseOutMethod);
	            menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(value));	            
	        }
			
			else if (menuItemId.equals("ShareUserGroupNameMenuItem_RGShare_WUGroup")) {

                groupName = (String) tci.getAssociatedPropertyValue("GROUPNAME");
				
            	String onMouseOverMethod =null;
            	String onMouseOutMethod =null;
            	String value =null;
				title = null;
				onMouseOverMethod="Tip(\'"+PasstrixliteUtil.encodeJavaScript(groupName)+"\',this)";
				onMouseOutMethod="UnTip(this)";
				value=groupName;
				
				menuDetails.put("onMouseOverMethod", onMouseOverMethod);
				menuDetails.put("onMouseOutMethod", onMouseOutMethod);
	            menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(value));	            
	        }
			
			else if (menuItemId.equals("getListOfRoles")) {
				// The self-change tip is always attached; the client decides when to show it.
				menuDetails.put("onMouseOverMethod2", "Tip('" + I18NUserUtil.getMsg("pmp.vct.ChangeRolesMenu.Role_Cannot_Be_Changed_For_LoggedIn_User") + "',this);");
				menuDetails.put("onMouseOutMethod2", "UnTip(this);");
				Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_ID");
				// A user cannot change their own role, so the logged-in user's row gets the
				// disabled class and no action.
				if (!(userID.equals(userOperatedOn))) {
					menuDetails.put("cssClass", "grant");
					menuDetails.put("action", "changeRolesDefaultMenuAction");
					menuDetails.put("displayName", I18NUserUtil.getMsg("pmp.vct.Change_Role"));
				} else {					
					menuDetails.put("cssClass", "disabled");
					menuDetails.put("displayName", I18NUserUtil.getMsg("pmp.vct.Change_Role"));
				}
				menuDetails.put("displayName", I18NUserUtil.getMsg("pmp.vct.Change_Role"));
			}
			
			else if("UserChooseMenuitem".equals(menuItemId)){
			    Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_ID");
			    String userStauts = (String)tci.getAssociatedPropertyValue("USERVIEWSTATUS");
			    // USERVIEWSTATUS is a string; only "true" counts as enabled, and any other value,
			    // null included, shows as disabled.
			    if("true".equals(userStauts)){
					menuDetails.put("cssClass", "grant");
					menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
			    }else{
			    	menuDetails.put("cssClass", "revoke");
			    	menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
			    }
			    menuDetails.put("action", "selDeslUser");
			    // Ids are sent as strings, so a null id becomes "null".
			    menuDetails.put("userId", ""+userOperatedOn);
			    menuDetails.put("userStatus", userStauts);
				menuDetails.put("status",userStauts);
			}else if("UserGroupChooseMenuitem".equals(menuItemId)){
			    // Same layout as the user chooser, keyed by the group id.
			    Long groupOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_GROUPID");
			    String groupStauts = (String)tci.getAssociatedPropertyValue("USERVIEWSTATUS");
			    if("true".equals(groupStauts)){
					menuDetails.put("cssClass", "grant");
					menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
			    }else{
			    	menuDetails.put("cssClass", "revoke");
			    	menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
			    }
				menuDetails.put("action", "selDeslUsergroup");
				menuDetails.put("userId", ""+groupOperatedOn);
				menuDetails.put("userStatus",groupStauts);
				menuDetails.put("status", groupStauts);
			}else if("UserListEnableMenuItem".equals(menuItemId)){
			    // These bulk items carry a label, class and generic action only.
			    menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
			    menuDetails.put("cssClass", "grant");
			    menuDetails.put("action", "invokeMenuAction");
			}
            else if("UserGroupListEnableMenuItem".equals(menuItemId)){
                menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
                menuDetails.put("cssClass", "grant");
                menuDetails.put("action", "invokeMenuAction");
            }
            else if("UserListDisableMenuItem".equals(menuItemId)){
                menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
                menuDetails.put("cssClass", "grant");
                menuDetails.put("action", "invokeMenuAction");
            }
            else if("UserGroupListDisableMenuItem".equals(menuItemId)){
                menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
                menuDetails.put("cssClass", "grant");
                menuDetails.put("action", "invokeMenuAction");
            }
            else if (menuItemId.equals("getListOfRolesTable")){
                menuDetails.put("displayName", I18NUserUtil.getMsg("pmp.vct.Change_Role"));
                menuDetails.put("cssClass", "grant");
                menuDetails.put("action", "getListOfRolesAction");
            } else if("EnableAuthTableMenuItem".equals(menuItemId)) {

                menuDetails.put("displayName", I18NUserUtil.getMsg("pmp.vct.Enable_Auth"));
                menuDetails.put("cssClass", "grant");
            } else if("DisableAuthTableMenuItem".equals(menuItemId)){

                menuDetails.put("displayName", I18NUserUtil.getMsg("pmp.vct.Disable_Auth"));
                menuDetails.put("cssClass", "grant");
            }
            

            else if("UserAuthTableEnableMenuItem".equals(menuItemId)){
                // Shown on rows where two-factor is off; the label reads Disabled and the switch
                // is unchecked.
                menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
                Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_ID");
                String twoFactorMethod = (String)tci.getAssociatedPropertyValue("AUTHENTICATORNAME");
                boolean isWebAccessEnabled = UserUtil.isWebAccessAllowed(userOperatedOn);
                // Self first: the logged-in user cannot enable two-factor for their own account,
                // whatever the method.
                if (userID.equals(userOperatedOn)) {
                    menuDetails.put("clickable", false);
                    menuDetails.put("onMouseOverMethod2", "Tip('"+I18NUserUtil.getMsg("pmp.vct.Two_Factor_Cannot_Be_Enabled_For_LoggedIn_User")+"',this);");
                    menuDetails.put("onMouseOutMethod2", "UnTip(this);");
                }else if("PHONE_AUTH".equals(twoFactorMethod)){
                    // For phone authentication using the SDK method, the user needs a landline or
                    // mobile code; with both missing the switch is locked.
                    String phoneFactorMethod = (String)tci.getAssociatedPropertyValue("PHONEFACTORMETHOD");
                    if("SDK".equals(phoneFactorMethod)){
                        String landlineCode = (String)tci.getAssociatedPropertyValue("LANDLINE_CODE");
                        String mobileCode = (String)tci.getAssociatedPropertyValue("MOBILE_CODE");
                        if(landlineCode==null&&mobileCode==null){
                            menuDetails.put("clickable", false);
                            menuDetails.put("onMouseOverMethod2", "Tip('"+I18NUserUtil.getMsg("pmp.vct.Two_Factor_Cannot_Be_Enabled_For_Empty_Landline_Mobile_Codes")+"',this);");
                            menuDetails.put("onMouseOutMethod2", "UnTip(this);");
                        }else{
                            menuDetails.put("clickable", true);
                        }
                    }else{
                        menuDetails.put("clickable", true);
                    }
                } else if(!isWebAccessEnabled){
                    // Users without web access cannot get two-factor; this check runs only for
                    // methods other than phone authentication.
                    menuDetails.put("clickable", false);
                    menuDetails.put("onMouseOverMethod2", "Tip('"+I18NUserUtil.getMsg("java.Users.TwoFactorCannotBeEnabledForUsersWithoutWebAccess")+"',this);");
                    menuDetails.put("onMouseOutMethod2", "UnTip(this);");
                }else{
                    menuDetails.put("clickable", true);
                }
                menuDetails.put("isChecked", "false");
                menuDetails.put("userId", ""+userOperatedOn);
            }
            else if("UserAuthTableDisableMenuItem".equals(menuItemId)){
                // Shown on rows where two-factor is on; only the logged-in user's own row is
                // locked.
                menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
                Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_ID");
                if (userID.equals(userOperatedOn)) {
                    menuDetails.put("clickable", false);
                } else {
                    menuDetails.put("clickable", true);
                }
                menuDetails.put("isChecked", "true");
                menuDetails.put("userId", ""+userOperatedOn);
            }
            else if("LDAPUserMenu".equals(menuItemId)){
                // Routes the client to the LDAP configuration subview instead of running an
                // action.
                menuDetails.put("showRoute", true);
                menuDetails.put("linkTo", "#/admin/LdapHomeView/Configs");
                menuDetails.put("currView", "LdapHomeView");
                menuDetails.put("subView", "Configs");
            }
            else if("BlockApiTableMenuItem".equals(menuItemId) || "DisableSdkAccess".equals(menuItemId)){
                menuDetails.put("displayName",I18NUserUtil.getMsg("pmp.vct.Disable_Auth"));
            }
            else if("UnblockApiTableMenuItem".equals(menuItemId)){
                menuDetails.put("displayName",I18NUserUtil.getMsg("pmp.vct.Enable_Auth"));
            }
            else if("EnableSdkAccess".equals(menuItemId)){
                menuDetails.put("displayName",I18NUserUtil.getMsg("pmp.vct.Enable_Auth"));
            }
            else if("RestApiBlockMenuItem".equals(menuItemId)||"DisableSdkMenuItem".equals(menuItemId)){
                // Shown where access is currently enabled: self and super-admin rows are locked
                // and unchecked, and any other row shows Enabled, checked and clickable.
                menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
                Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_ID");
                if (userID.equals(userOperatedOn)) {
                    menuDetails.put("clickable", false);
                    menuDetails.put("onMouseOverMethod2", "Tip('"+I18NUserUtil.getMsg("java.User.AccessCannotBeModifiedForSelf")+"',this);");
                    menuDetails.put("onMouseOutMethod2", "UnTip(this);");
                    menuDetails.put("isChecked", "false");
                }else if(ResourceUtils.isSuperAdmin(userOperatedOn)){
                    // Super admins cannot be given API access here, so their switch is locked with
                    // that reason.
                    menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
                    menuDetails.put("clickable", false);
                    menuDetails.put("onMouseOverMethod2", "Tip('"+I18NUserUtil.getMsg("java.users.No_Superadmin_Privilege_For_API_User")+"',this);");
                    menuDetails.put("onMouseOutMethod2", "UnTip(this);");
                    menuDetails.put("isChecked", "false");
                }else {
                    menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
                    menuDetails.put("clickable", true);
                    menuDetails.put("isChecked", "true");
                }
                menuDetails.put("userId", ""+userOperatedOn);
            }
            else if("RestApiUnblockMenuItem".equals(menuItemId)||"EnableSdkMenuItem".equals(menuItemId)){
                // Shown where access is currently off; the switch is always unchecked, and self or
                // super-admin rows are locked.
                menuDetails.put("displayName", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
                Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_ID");
                if (userID.equals(userOperatedOn)) {
                    menuDetails.put("clickable", false);
                    menuDetails.put("onMouseOverMethod2", "Tip('"+I18NUserUtil.getMsg("java.User.AccessCannotBeModifiedForSelf")+"',this);");
                    menuDetails.put("onMouseOutMethod2", "UnTip(this);");
                }else if(ResourceUtils.isSuperAdmin(userOperatedOn)){
                    menuDetails.put("clickable", false);
                    menuDetails.put("onMouseOverMethod2", "Tip('"+I18NUserUtil.getMsg("java.users.No_Superadmin_Privilege_For_API_User")+"',this);");
                    menuDetails.put("onMouseOutMethod2", "UnTip(this);");
                }else {
                    menuDetails.put("clickable", true);
                }
                menuDetails.put("isChecked", "false");
                menuDetails.put("userId", ""+userOperatedOn);
            }
			else if("ShareToggleUserNameMenuItem".equals(menuItemId)){
			    // Same popup as the sharing user name, but this view names its columns
			    // differently.
			    String loginName = (String) tci.getAssociatedPropertyValue("LOGIN_NAME");
                String roleDisplayName = (String) tci.getAssociatedPropertyValue("ROLEDISPLAYNAME");
				String email = (String) tci.getAssociatedPropertyValue("EMAIL_ID");
				dept = (String) tci.getAssociatedPropertyValue("DEPARTMENT");
				location = (String) tci.getAssociatedPropertyValue("USERLOCATION");
				String description = (String) tci.getAssociatedPropertyValue("USERDESCRIPTION");
				int rowIdx = tci.getRowIndex();
				String userInfoIconId = "shareuserinfoicon_" + rowIdx;
				String styleText = "margin-left: 2px;";
	        	boolean isMSP = MSPUtil.isMSPEnabled;
	        	String orgName = (String) tci.getAssociatedPropertyValue("USERDOMAINNAME");
	        	String onClickMethod = null;
            	String onMouseOverMethod = null;
            	String onMouseOutMethod = null;
            	String value = null;
            	String cssClass =  "icon-info iconlf";
				onMouseOverMethod = "showShareUserInfo('"+userInfoIconId+"', '"+PasstrixliteUtil.encodeHTMLAttribute(loginName)+"',  '"+PasstrixliteUtil.encodeHTMLAttribute(description)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(roleDisplayName)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(email)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(dept)+"', '"+PasstrixliteUtil.encodeHTMLAttribute(location)+"', "+isMSP+", '"+PasstrixliteUtil.encodeHTMLAttribute(orgName)+"');";
				onMouseOutMethod = "hideShareUserInfo()";
				onClickMethod = "stopProp(event)";
				title = I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_") + PasstrixliteUtil.encodeJavaScript(loginName);
				menuDetails.put("cssClass", cssClass);
				menuDetails.put("onMouseOutMethod_setTimeout", onMouseOverMethod);
				menuDetails.put("onMouseOutMethod", onMouseOutMethod);
				menuDetails.put("onMouseOverMethod1", "Tip('" + title + "',this);");
				menuDetails.put("onMouseOutMethod1", "UnTip(this);");
				menuDetails.put("onClickMethod", onClickMethod);
				// The visible value is the USERNAME column, not the login name used in the
				// tooltip.
				menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute((String) tci.getAssociatedPropertyValue("USERNAME")));
				menuDetails.put("id", userInfoIconId);
				menuDetails.put("name", userInfoIconId);
				menuDetails.put("nameClass", styleText);
			}
            
            else if("UserListToggleMenuItem".equals(menuItemId) || "UserListBulkNotifyMenuItem".equals(menuItemId) ){
                // The user id is sent as a string for the client's toggle call.
                Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USERID");
                String userViewStatus = (String)tci.getAssociatedPropertyValue("USERVIEWSTATUS");
                String viewType = request.getParameter("viewType");
                // The restriction rule and labels come from UserTableDataEngine for the request's
                // viewType, so the page must send viewType.
                Predicate<TransformerContext> isUserActionRestrict = UserTableDataEngine.getUserActionRestrict(viewType);
                JSONObject toggleMenuData = UserTableDataEngine.getMenuDetails(viewType);
                // A restricted row gets only a tooltip and no jsAction, so the toggle does nothing
                // when clicked.
                if (isUserActionRestrict.test(tci)){
                    menuDetails.put("onMouseOverMethod", "Tip('" + UserTableDataEngine.getMouseOverMethod(viewType) + "',this)");
                    menuDetails.put("onMouseOut", "UnTip(this)");
                } else {
                    menuDetails.put("jsAction", toggleMenuData.getString("jsAction"));
                }
                // Only the string "true" selects the allow label; anything else, null included,
                // shows the disallow label.
                menuDetails.put("displayName", "true".equals(userViewStatus) ? toggleMenuData.getString("allowMsg") : toggleMenuData.getString("disAllowMsg"));
                menuDetails.put("isChecked", userViewStatus);
                menuDetails.put("userId", ""+userOperatedOn);
                menuDetails.put("userStatus", userViewStatus);
            }
            else if("UserGrpToggleMenuItem".equals(menuItemId) || "UserGrpBulkNotifyMenuItem".equals(menuItemId) ){
                // Same as the user toggle, keyed by the group id.
                Long userOperatedOn = (Long) tci.getAssociatedPropertyValue("USER_GROUPID");
                String userViewStatus = (String)tci.getAssociatedPropertyValue("USERVIEWSTATUS");
                String viewType = request.getParameter("viewType");
                Predicate<TransformerContext> isUserActionRestrict = UserTableDataEngine.getUserActionRestrict(viewType);
                JSONObject toggleMenuData = UserTableDataEngine.getMenuDetails(viewType);
                if (isUserActionRestrict.test(tci)){
                    menuDetails.put("onMouseOverMethod", "Tip('" + UserTableDataEngine.getMouseOverMethod(viewType) + "',this)");
                    menuDetails.put("onMouseOut", "UnTip(this)");
                } else {
                    menuDetails.put("jsAction", toggleMenuData.getString("jsAction"));
                }
                menuDetails.put("displayName", "true".equals(userViewStatus) ? toggleMenuData.getString("allowMsg") : toggleMenuData.getString("disAllowMsg"));
                menuDetails.put("isChecked", userViewStatus);
                menuDetails.put("userId", ""+userOperatedOn);
                menuDetails.put("userStatus", userViewStatus);
            }
            else if("UserListToggleGroupEnable".equals(menuItemId) || "UserGrpToggleGroupEnable".equals(menuItemId) || 
                    "UserListBulkNotifyGroupEnable".equals(menuItemId) || "UserGrpBulkNotifyGroupEnable".equals(menuItemId)){
                // Bulk enable and disable take their labels and script from UserTableDataEngine
                // for the request's viewType.
                JSONObject toggleMenuData = UserTableDataEngine.getBulkEnableMenuDetails(request.getParameter("viewType"));
                menuDetails.put("displayName", toggleMenuData.getString("allowMsg"));
                menuDetails.put("jsAction", toggleMenuData.getString("jsAction"));
                menuDetails.put("action", "invokeMenuAction");
            }
            else if("UserListToggleGroupDisable".equals(menuItemId) || "UserGrpToggleGroupDisable".equals(menuItemId) || 
                    "UserListBulkNotifyGroupDisable".equals(menuItemId) || "UserGrpBulkNotifyGroupDisable".equals(menuItemId)){
                JSONObject toggleMenuData = UserTableDataEngine.getBulkDisableMenudetails(request.getParameter("viewType"));
                menuDetails.put("displayName",toggleMenuData.getString("disAllowMsg"));
                menuDetails.put("jsAction", toggleMenuData.getString("jsAction"));
                menuDetails.put("action", "invokeMenuAction");
            }
            else if("JDBCPropertiesActionsMenuItem".equals(menuItemId)){
            	title = I18NUserUtil.getMsg("jsp.search.share.ResourceActions");
            	String cssClass = "icon-resource-action iconlf mar35imp";
            	Long propertyId = (Long)tci.getAssociatedPropertyValue("PROPERTY_ID");
            	// Default JDBC properties cannot be configured, so their action icon is disabled
            	// with no action; other rows get userViewAction.
            	if(DBConfigurationUtil.isDefaultJDBCProperty(propertyId)){
            		cssClass = cssClass + " disable";
                    menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.resource.dbConf.Cofigure_dbAttributes_disabled_for_defaultTypes") + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
            	}else{
            		menuDetails.put("action", "userViewAction");
            	}
            	menuDetails.put("cssClass", cssClass);
        	}
    

			}
		

		catch (Exception ex) {
			ex.printStackTrace();
		}
		return menuDetails;
	}
	
	/**
	 * Returns the access level for the row. The stored form differs by database, so the branches
	 * read SAT or PTRX_ATYPE and map numeric codes through getAccessType.
	 */
	public static String getAccessTypeBasedOnDb(TransformerContext tci) throws Exception {
		String accessType = "";
		// On MSSQL, a non-null SAT is mapped; without it PTRX_ATYPE is taken as stored, and a null
		// becomes the string "null".
		if (PersistenceHandler.isMSSQL) {
			if (tci.getAssociatedPropertyValue(iSAT) != null) {
				accessType = (tci.getAssociatedPropertyValue(iSAT)).toString();
				accessType = getAccessType(accessType);
			}
			else {
				accessType = String.valueOf(tci.getAssociatedPropertyValue(iPTRX_ATYPE));
			}
		}
		else if (PersistenceHandler.isPGSQL) {
			// On PostgreSQL, Integer and Long codes are both mapped; for example 7 becomes "7" and
			// then readwrite. Any other value is cast to String, so a null stays null.
			if (tci.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof Integer) {
				accessType = ((Integer) tci.getAssociatedPropertyValue(iPTRX_ATYPE)).toString();
				accessType = getAccessType(accessType);
			}
			else if (tci.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof Long) {
				accessType = ((Long) tci.getAssociatedPropertyValue(iPTRX_ATYPE)).toString();
				accessType = getAccessType(accessType);
			}
			else{
				accessType = (String) tci.getAssociatedPropertyValue(iPTRX_ATYPE);
			}
		}

		else if (tci.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof String) {
			// On other databases a String value is taken as the level itself.
			accessType = (String) tci.getAssociatedPropertyValue(iPTRX_ATYPE);
		} else {
			// A non-string value yields complete; a null value throws here.
			accessType = (tci.getAssociatedPropertyValue(iPTRX_ATYPE)).toString();
			accessType="complete";
		}
		return accessType;
	}

	/**
	 * Maps a code string to a level. Null gives complete, "0" gives owned, and then the complete
	 * and readwrite lists are tried. Anything else, such as "5" or a code in no list, gives
	 * readonly.
	 */
	public static String getAccessType(String access) throws Exception {
		String accessType = "complete";
		if(access!=null){
			if (access.equals("0")) {
				accessType = "owned";
			} else if (completeList.contains(access)) {
				accessType = "complete";
			} else if (readwriteList.contains(access)) {
				accessType = "readwrite";
			} else {
				accessType = "readonly";
			}
		}
		return accessType;
	}
	
	/**
	 * A connection action is restricted when the logged-in user does not own the resource and
	 * either access control applies to it or its password is not masked for them.
	 */
	public static Boolean isConnectionActionRestricted(TransformerContext tci, ViewContext vci) throws Exception {
		Boolean isConnRestricted=false;
		Long resId=0L;
		// Rows without a Long resource id are never restricted.
		if (tci.getAssociatedPropertyValue(iPTRX_RID) instanceof Long) {
			resId = (Long) tci.getAssociatedPropertyValue(iPTRX_RID);
			HttpServletRequest request = vci.getRequest();
			Long userID = PersistenceHandler.getUserId(request);
			String resName = PersistenceHandler.getResourceName(resId);
			String userName = PersistenceHandler.getUserName(userID);
			boolean isAccessCtrlEnabled = AccessControlUtils.isAccessControlAllowed(resId);
			// Ownership is checked by resource name and user name, so both lookups must succeed.
			boolean isResOwner = PersistenceHandler.isResourceOwner(resName, userName);
			boolean isRetrievePassword = !PMPUtils.isPasswordMasked(userID, resId);
			// Owners are never restricted; for example, a non-owner on a resource without access
			// control whose password is masked is allowed.
			if(!isResOwner){
				isConnRestricted = isAccessCtrlEnabled || isRetrievePassword;
			}
		}
		return isConnRestricted;
	}
	/**
	 * Overload taking ids directly: access control counts only when a request is required for this
	 * user, and ownership is checked by user id.
	 */
	public static Boolean isConnectionActionRestricted(Long resId, Long userID) throws Exception {
		Boolean isConnRestricted=false;
			String resName = PersistenceHandler.getResourceName(resId);
			Long accessContrlID = AccessControlUtils.getResourceAccessControlId(resId);
			boolean isAccessCtrlEnabled = AccessControlUtils.isRequestRequired(accessContrlID, resId, userID);
			boolean isResOwner = PersistenceHandler.isResourceOwner(resName, userID);
			boolean isRetrievePassword = !PMPUtils.isPasswordMasked(userID, resId);
			if(!isResOwner){
				// This variant also restricts non-owners when the user option
				// PASSRETRIVEDFORAUTOLOGON is not enabled.
				isConnRestricted = isAccessCtrlEnabled || isRetrievePassword || !PMPUtils.isUserOptionEnabled(userID, "PASSRETRIVEDFORAUTOLOGON");
			}
		return isConnRestricted;
	}
}
