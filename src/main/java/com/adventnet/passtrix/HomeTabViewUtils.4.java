package com.adventnet.passtrix;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON menu-action lists for the home tab. Each entry carries a roleName from
 * Roles.FeatureRole, plus either a url and action for dialogs or tooltip methods with the
 * "disable" class.
 */
public class HomeTabViewUtils {

	/**
	 * Builds the action menu for one user group from the GROUPID and GROUPNAME request parameters.
	 * When not a slave, entries open dialogs through a url; on a slave the same entries are listed
	 * but disabled.
	 */
	public static JSONArray getUserGroupActions(HttpServletRequest request) throws JSONException, Exception {
		JSONArray userGroupActionsArray = new JSONArray();
		JSONObject userGroupActionDetails = new JSONObject();
		String groupId = request.getParameter("GROUPID");
		String groupName = request.getParameter("GROUPNAME");
		request.getParameter("GROUPDESC");

		if (!ClientUtil.isSlave()) {
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Edit").roleName);
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.users.usergroups.EditUserGroup.Edit_User__Group"));
			userGroupActionDetails.put("url", "/AddUserGroupDialog.ec?operation=edit&GROUPID="+PasstrixliteUtil.encodeURL(groupId));
			userGroupActionDetails.put("action", "invokeMenuAction");
			userGroupActionDetails.put("emberAction", "showUserActionInDialog");
			userGroupActionDetails.put("width", "500");
			userGroupActionDetails.put("category", "editGroup");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Settings").roleName);
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.User_Settings"));
			userGroupActionDetails.put("url", "/UserSetting.ec?GROUPID="+PasstrixliteUtil.encodeURL(groupId));
			userGroupActionDetails.put("action", "invokeMenuAction");
			userGroupActionDetails.put("emberAction", "showUserActionInDialog");
			userGroupActionDetails.put("width", "840");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("ExportPassword_Settings").roleName);
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.pmpoffline.Export_Passwords_Settings"));
			userGroupActionDetails.put("url", "/OfflineUserGroupSettings.ec?USER_ID="+PasstrixliteUtil.encodeURL(groupId));
			userGroupActionDetails.put("action", "invokeMenuAction");
			userGroupActionDetails.put("emberAction", "showUserActionInDialog");
			userGroupActionDetails.put("category", "settings");
			userGroupActionDetails.put("width", "700");
			userGroupActionsArray.put(userGroupActionDetails);
			
			userGroupActionDetails = new JSONObject();
			// The object created above is appended only when MSP is enabled and the organization
			// in the current thread is MSP; otherwise it is dropped.
			if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
				userGroupActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
				userGroupActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
				userGroupActionDetails.put("url", "/UserGroupOrganizationManage.ec?GROUPNAME="+PasstrixliteUtil.encodeURL(groupName)+"&USERGROUP_ID="+PasstrixliteUtil.encodeURL(groupId));
				userGroupActionDetails.put("action", "invokeMenuAction");
				userGroupActionDetails.put("emberAction", "showUserActionInDialog");
				userGroupActionDetails.put("width", "700");
				userGroupActionDetails.put("category", "settings");
				userGroupActionsArray.put(userGroupActionDetails);
			}

		}
		else{//Slave
			// Slave entries keep the roleName of their enabled counterparts, so role-based
			// exclusion applies the same way. They replace url and action with hover tooltips and
			// the "disable" class.
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Edit").roleName);
			userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.users.usergroups.EditUserGroup.Edit_User__Group"));
			userGroupActionDetails.put("class", "disable");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Settings").roleName);
			userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.User_Settings"));
			userGroupActionDetails.put("class", "disable");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);

			userGroupActionDetails = new JSONObject();
			userGroupActionDetails.put("roleName", Roles.FeatureRole.get("ExportPassword_Settings").roleName);
			userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
			userGroupActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.pmpoffline.Export_Passwords_Settings"));
			userGroupActionDetails.put("class", "disable");
			userGroupActionDetails.put("category", "settings");
			userGroupActionsArray.put(userGroupActionDetails);
			
			userGroupActionDetails = new JSONObject();
			// The same condition as on the non-slave branch decides whether this disabled entry
			// appears, so both branches list the same roles.
			if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
				userGroupActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
				userGroupActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				userGroupActionDetails.put("onMouseOutMethod", "UnTip(this);");
				userGroupActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.Orgn_Access"));
				userGroupActionDetails.put("class", "disable");
				userGroupActionDetails.put("category", "settings");
				userGroupActionsArray.put(userGroupActionDetails);
			}
		}
		// The array is passed through checkRoleNameAndExcludeMenu before return, so the caller
		// receives its result rather than the full list built here.
		return checkRoleNameAndExcludeMenu(userGroupActionsArray, request);	
	}

	/**
	 * Builds the action menu for one organization from the ORGID and descriptive request
	 * parameters. The menu depends on whether this is a slave server, whether the organization is
	 * MSP, the user's access to it, and the count of MSPOrg_Add_Managers users.
	 */
	public static JSONArray getOrganizationActions(HttpServletRequest request) throws JSONException, Exception{
		JSONArray orgActionsArray = new JSONArray();
		JSONObject orgActionDetails = null;
		Long userID = PersistenceHandler.getUserId(request);
		// The Long(String) constructor throws NumberFormatException when ORGID is missing or not a
		// number, so the request must always carry a numeric ORGID, even on the slave branch where
		// orgId is never used.
		Long orgId = new Long(request.getParameter("ORGID"));
		String orgName = request.getParameter("ORGNAME");
		String orgLoginUrl = request.getParameter("LOGINURL");
		String accMgrId = request.getParameter("CONTACTNAME");
		String dept = request.getParameter("DEPT");
		String location = request.getParameter("LOCATION");
		String city = request.getParameter("CITY");
		String state = request.getParameter("STATE");
		String country = request.getParameter("COUNTRY");
		String zipCode = request.getParameter("ZIPCODE");
		
		if(!ClientUtil.isSlaveServer()){
			// params starts with '&' because it is appended after ORGID=<id>, for example
			// "/EditOrganization.ec?ORGID=5&ORGNAME=...&ZIPCODE=...". Every value is URL-encoded;
			// orgId needs no encoding because it is a Long.
			String params = "&ORGNAME="+PasstrixliteUtil.encodeURL(orgName)+"&LOGINURL="+PasstrixliteUtil.encodeURL(orgLoginUrl)+"&CONTACTNAME="+
			PasstrixliteUtil.encodeURL(accMgrId)+"&DEPT="+PasstrixliteUtil.encodeURL(dept)+"&LOCATION="+PasstrixliteUtil.encodeURL(location)+
			"&CITY="+PasstrixliteUtil.encodeURL(city)+"&STATE="+PasstrixliteUtil.encodeURL(state)+"&COUNTRY="+PasstrixliteUtil.encodeURL(country)+
			"&ZIPCODE="+PasstrixliteUtil.encodeURL(zipCode);
			
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Organization"));
			orgActionDetails.put("url", "/EditOrganization.ec?ORGID="+orgId+params);
			orgActionDetails.put("action", "invokeMenuAction");
			orgActionDetails.put("emberAction", "showUserActionInDialog");
			orgActionDetails.put("width", "800");
			orgActionsArray.put(orgActionDetails);
			
			// An MSP organization gets only the Edit entry above; delete, manage, request lists,
			// transfer and sync are offered only for non-MSP organizations.
			boolean isMSPOrg = OrganizationUtil.isOrganizationMSP(orgId);
			
			if(!isMSPOrg) {
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.msp.Organization_Delete_Menu"));

				// Delete is actionable only when the user can access this organization; otherwise
				// it is kept in the menu but disabled, with a tooltip, and carries no url or
				// emberAction.
				if(AuthorizationUtil.isOrganizationAccessible(userID, orgId)){
					orgActionDetails.put("action", "invokeMenuAction");
					orgActionDetails.put("emberAction", "deleteOrgConfirmAction");
					orgActionDetails.put("url", "/jsp/xmlhttp/OrgAjaxResponse.jsp?RequestType=DeleteOrganization&ORGID="+orgId);
				}
				else{
					orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("Org.need_manage_permission")+"',this);");
					orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
					orgActionDetails.put("class", "disable");
				}
				orgActionsArray.put(orgActionDetails);

				// Manage Organization is enabled only when at least 3 users hold the
				// MSPOrg_Add_Managers role; with 2 or fewer it is still listed but disabled, with
				// a tooltip explaining why.
				long adminCount = PMPUserUtil.getCountOfUsersContainingFeatureRole(Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName, false, true);
				if(adminCount >= 3){
					orgActionDetails = new JSONObject();
					orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
					orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
					orgActionDetails.put("url", "/ManageOrganization.ec?ORGID="+orgId+params);
					orgActionDetails.put("action", "invokeMenuAction");
					orgActionDetails.put("emberAction", "showUserActionInDialog");
					orgActionDetails.put("width", "750");
					orgActionsArray.put(orgActionDetails);
				}
				else{
					orgActionDetails = new JSONObject();
					orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
					orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization_cannot_done_with_lessAdmins")+"',this);");
					orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
					orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
					orgActionDetails.put("class", "disable");
					orgActionsArray.put(orgActionDetails);
				}
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization_UG"));
				orgActionDetails.put("url", "/ManageOrganizationUserGroup.ec?ORGID="+orgId+params);
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("emberAction", "showUserActionInDialog");
				orgActionDetails.put("width", "750");
				orgActionsArray.put(orgActionDetails);

				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Approve").roleName);
				orgActionDetails.put("action", "invokeMenuAction" );
				orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.organizations.PendingOrgManageRequests"));
				orgActionDetails.put("emberAction", "showTableInDialog");
				orgActionDetails.put("width", "1200");
				orgActionDetails.put("viewName", "OrganizationRequestList");
				// viewParams is left unencoded because the only value in it is the numeric orgId.
				orgActionDetails.put("viewParams", "ORGANIZATIONID="+orgId);
				orgActionsArray.put(orgActionDetails);

				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Approve").roleName);
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.organizations.PendingOrgManageRequests_UG"));
				orgActionDetails.put("emberAction", "showTableInDialog");
				orgActionDetails.put("width", "1200");
				orgActionDetails.put("viewName", "UserGroupOrganizationRequestList");
				orgActionDetails.put("viewParams", "ORGANIZATIONID="+orgId);
				orgActionsArray.put(orgActionDetails);
				
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Transfer_Resources"));
				// userID is dereferenced here, so a null user id fails at this point with a
				// NullPointerException.
				orgActionDetails.put("url", "/TransferOrganizationResources.ec?ORGID="+orgId+"&ORGNAME="+PasstrixliteUtil.encodeURL(orgName)+"&LOGINUSERID="+PasstrixliteUtil.encodeURL(userID.toString()));
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("emberAction", "showUserActionInDialog");
				orgActionDetails.put("width", "500");
				orgActionsArray.put(orgActionDetails);
				
				//for User Group sync
				orgActionDetails = new JSONObject();
				orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
				orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.org.usergroup_sync"));
				// orgId is a Long, so the quoted argument of syncClientOrg holds only digits and
				// an optional minus sign.
				orgActionDetails.put("jsMethod", "syncClientOrg('"+orgId+"')");
				orgActionDetails.put("action", "invokeMenuAction");
				orgActionDetails.put("emberAction", "executeJsFunctionSendRequest");
				orgActionDetails.put("width", "1000");
				orgActionsArray.put(orgActionDetails);
			}
		}
		else{
			// On a slave server the same menu titles are listed regardless of whether the
			// organization is MSP. Every entry is disabled with a tooltip and has no url or
			// action.
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Organization"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);

			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.msp.Organization_Delete_Menu"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);

			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Manage_Organization"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
			
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Transfer_Resources"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
			
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Approve").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			// A single disabled pending-requests entry stands in for the two request-list entries
			// shown on the non-slave branch.
			orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.organizations.ManagePendingRequests"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
			
			//for User Group sync
			orgActionDetails = new JSONObject();
			orgActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Manage").roleName);
			orgActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			orgActionDetails.put("onMouseOutMethod", "UnTip(this);");
			orgActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.org.usergroup_sync"));
			orgActionDetails.put("class", "disable");
			orgActionsArray.put(orgActionDetails);
		}
		// As in getUserGroupActions, the result of checkRoleNameAndExcludeMenu is returned rather
		// than the raw list.
		return checkRoleNameAndExcludeMenu(orgActionsArray, request);
	}
}
