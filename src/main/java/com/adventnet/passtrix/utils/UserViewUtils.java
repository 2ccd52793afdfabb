/*
 * Builds the JSON action menus shown for a user row and for a resource group row, marking entries
 * enabled (url, emberAction, width) or disabled (class "disable" with a Tip tooltip), and returns
 * each array through HomeTabViewUtils.checkRoleNameAndExcludeMenu. It also handles user deletion,
 * lists notification addresses that match no AaaContactInfo row, overwrites a user's name fields
 * in session and audit tables with "Anonymous", and deletes PKI-side unmapped mails. The menu
 * builders take their input from request parameters, static flags and lookup calls, and keep no
 * state; the logger is the only field. The address scan chains scanUnMappedEmailIds,
 * getMailIdsFromTables, filterUnmappedMailId and isUserExists, with one query per address.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.securityAdvisories.core.SecurityAdvDataHandler;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pki.pmp.PKIIntegrationUtil;
import com.zoho.me.security.alert.common.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use these helpers without creating an instance, and per-call
 * data lives only in local variables.
 */
public class UserViewUtils {

    /**
     * Shared by all methods. Access denials and deletion failures are logged at SEVERE, the
     * masking steps and their failures at INFO, and the delete entry point at FINEST.
     */
    private static Logger logger = Logger.getLogger(UserViewUtils.class.getName());

    /**
     * Assembles the action menu for one user in the user list. Entries carry a title, a category
     * that groups them (userActions, configure, resetAndTransfer, resetMFA) and mostly a roleName
     * or rolename. Enabled entries add url, action, emberAction and width for the client; disabled
     * ones add class "disable" with Tip/UnTip handlers that hold the reason. Entries are appended
     * in display order, and the slave branch yields only disabled placeholders.
     */
    public static JSONArray getUserActionsMenuJson(HttpServletRequest request) throws JSONException, Exception {
        JSONArray userActionsArray = new JSONArray();
        JSONObject userActionDetails = new JSONObject();

        // LOGIN_ID1, PASSWDRULE_ID and USER_ID1 go through Long.parseLong, so a missing or
        // non-numeric value throws NumberFormatException before any entry is built. The string
        // parameters are read as given and are mostly used later inside URLs after
        // ClientUtil.EncodeString.
        Long loginId = Long.parseLong(request.getParameter("LOGIN_ID1"));
        String emailId = request.getParameter("MAILID");
        String role = request.getParameter("NAME4");
        String fname = request.getParameter("MIDDLE_NAME5");
        String lname = request.getParameter("LAST_NAME5");
        String dept = request.getParameter("DEPT");
        String location = request.getParameter("LOCATION");
        String rsaUserName = request.getParameter("RSAUSERNAME");
        String radiusUserName = request.getParameter("RADIUSUSERNAME");
        String phoneFactorUserName = request.getParameter("PHONEFACTORUSERNAME");
        String duoUserName = request.getParameter("DUOUSERNAME");
        request.getParameter("Ptrx_CLIUser.CLIUSER");
        String dnsName = request.getParameter("Ptrx_CLIUser.DNSNAME");
        // Boolean.valueOf gives false for a missing parameter or for anything other than "true" in
        // any letter case, and that value is written as HOSTCHECK into the Edit API User url.
        Boolean hostCheck = Boolean.valueOf(request.getParameter("Ptrx_CLIUser.ISHOSTCHECKENABLED"));
        Long ruleId = Long.parseLong(request.getParameter("PASSWDRULE_ID"));
        // Read only to pick the lock or unlock title near the end of the master branch.
        String userStatus = request.getParameter("Ptrx_UserStatus.STATUS");
        // The user the menu is for. loggedInUserId below is the session user, and many entries
        // compare the two to block actions on one's own account.
        Long operatedUserId = Long.parseLong(request.getParameter("USER_ID1"));

        // Looked up from operatedUserId rather than taken from the request, and used in dialog
        // titles and in the Edit User and Edit API User urls.
        String user = PMPUtils.getUserName(operatedUserId);
        Long loggedInUserId = PersistenceHandler.getUserId(request);
        // These per-user facts are computed once up front and reused by several entries. For
        // example, isOperatedUserAMSPUser feeds the MSP restriction test that is repeated
        // throughout the master branch.
        boolean isOperatedUserAMSPUser = OrganizationUtil.getInstance().isMSPUser(operatedUserId);
        // isOwner or isCertificateOwner enables Transfer Ownership; isOwner on its own also
        // disables Delete User.
        boolean isOwner = PersistenceHandler.isOwner(operatedUserId);
        boolean isCertificateOwner = PKIDataIntegrationUtil.isUserOwnPKIItem(operatedUserId);
        boolean isRestAPIUser = false;
        HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(operatedUserId);
        boolean restApiAccess = (boolean) restApiDetail.getOrDefault("RESTAPIACCESS", false);
        // isRestAPIUser becomes true only when the detail map is non-null and has at least one
        // entry. The RESTAPIACCESS flag from the same map, defaulting to false, is checked
        // separately under Invalidate Authtoken, so a REST user can still have that flag off.
        if (restApiDetail != null && restApiDetail.size() != 0) {
            isRestAPIUser = true;
        }
        // Gates both the enabled Edit User entry and the REST API Settings entry in the master
        // branch.
        boolean isOperationAllowedForNonRestUser = UserUtil.isOperationAllowedForNonRestUser(operatedUserId);
        UserUtil.isOnlyNonRestUser(operatedUserId);
        // isSdkAccessEnabled matters only for Invalidate Authtoken, which is disabled when REST
        // and SDK access are both off. isWebAccessEnabled gates the offline export and Reset MFA
        // entries.
        boolean isSdkAccessEnabled = SDKUtil.isSDKAccessEnabledByAdmin(operatedUserId);
        boolean isWebAccessEnabled = UserUtil.isWebAccessAllowed(operatedUserId);
        
        // On a slave server the entries are disabled and share the "slave not permitted" tooltip,
        // and none gets a url. The optional entries still follow the same edition, MSP and MFA
        // conditions used in the master branch.
        if(ClientUtil.isSlave)
        {
            userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User"));
            userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            userActionDetails.put("onMouseOutMethod", "UnTip(this);");
            userActionDetails.put("class", "disable");
            userActionDetails.put("category", "userActions");
            // Each Roles.FeatureRole.get key used in this class must resolve to an entry, because
            // roleName or isEditionSupported() is read straight off the result.
            userActionDetails.put("roleName", Roles.FeatureRole.get("User_Edit").roleName );
            userActionsArray.put(userActionDetails);
            // A fresh JSONObject follows every append. The array holds the object it was given, so
            // further puts on the old one would alter the entry already added.
            userActionDetails = new JSONObject();

            userActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.associatemultipleusergroup.Associate_user_with_multiple_groups"));
            userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            userActionDetails.put("onMouseOutMethod", "UnTip(this);");
            userActionDetails.put("class", "disable");
            userActionDetails.put("category", "configure");
            userActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Edit").roleName );
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            // Added only when the edition supports the ExportPassword_Settings feature role.
            if (Roles.FeatureRole.get("ExportPassword_Settings").isEditionSupported()) {
                userActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.admin.Export_Passwords_Offline_Access"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("category", "configure");
                userActionDetails.put("roleName", Roles.FeatureRole.get("ExportPassword_Settings").roleName );
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            userActionDetails.put("title", I18NUserUtil.getMsg("java.UserViewTransformer.ResetAllOwnedSharedResources"));
            userActionDetails.put(" ", I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to"));
            userActionDetails.put("class", "disable");
            userActionDetails.put("category", "resetAndTransfer");
            userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Bulk").roleName );
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            // Transfer Access needs edition support for AccessControl_Transfer and an edition that
            // is not RAM-only, the same pair tested in the master branch.
            if (Roles.FeatureRole.get("AccessControl_Transfer").isEditionSupported() && !FeatureEditionMapper.isRAMOnly()) {
                userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Access"));
                userActionDetails.put("rolename", Roles.FeatureRole.get("AccessControl_Transfer").roleName);
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("category", "resetAndTransfer");
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
            userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            userActionDetails.put("onMouseOutMethod", "UnTip(this);");
            userActionDetails.put("class", "disable");
            userActionDetails.put("category", "resetAndTransfer");
            userActionDetails.put("roleName", Roles.FeatureRole.get("User_Resource_TransferOwnership").roleName);
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            // The organization access entry exists only while MSP is enabled and
            // MSPUtil.isMSPOrgInThread() returns true.
            if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.Orgn_Access"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("category", "configure");
                userActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName);
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            // Reset MFA needs three things at once: web access for the operated user, two-factor
            // authentication enabled globally, and edition support for Reset_MFA.
            if (isWebAccessEnabled && TwoFactorAuthUtils.isTwoFactorEnabledGlobaly() && Roles.FeatureRole.get("Reset_MFA").isEditionSupported()) {
                userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA"));
                userActionDetails.put("rolename", Roles.FeatureRole.get("Reset_MFA").roleName);
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("category", "resetMFA");
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
        }
        else
        {
            ClientUtil.escapeChars(ClientUtil.getEscapedSearchString(user), "'").replace("\"", "&quot;");
            /* User Actions --> Edit User */
            if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread()) {
                userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User"));
                userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User") + " - " + PasstrixliteUtil.encodeHTML(user));
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_cannot_be_edited") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("width", "1000");
            } else if (isOperationAllowedForNonRestUser) {
                JSONObject routeDetails = new JSONObject();
                userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User"));
                userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User") + " - " + PasstrixliteUtil.encodeHTML(user));
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif"));
                routeDetails.put("url", "/EditUserView.ec?RULEID=" + ruleId + "&LOGINID=" + loginId + "&USERID=" + operatedUserId + "&USER=" + ClientUtil.EncodeString(user) + "&EMAIL=" + ClientUtil.EncodeString(emailId) + "&ROLE=" + ClientUtil.EncodeString(role) + "&DEPT=" + ClientUtil.EncodeString(dept) + "&LOCATION=" + ClientUtil.EncodeString(location) + "&FNAME=" + ClientUtil.EncodeString(fname) + "&LNAME=" + ClientUtil.EncodeString(lname) + "&RSAUSERNAME=" + ClientUtil.EncodeString(rsaUserName) + "&RADIUSUSERNAME=" + ClientUtil.EncodeString(radiusUserName) + "&PHONEFACTORUSERNAME=" + ClientUtil.EncodeString(phoneFactorUserName) + "&DUOUSERNAME=" + ClientUtil.EncodeString(duoUserName));
                userActionDetails.put("action", "invokeMenuAction");
                userActionDetails.put("emberAction", "showAddUserView");
                routeDetails.put("routeName", "addUserQuickView");
                userActionDetails.put("emberActionArg", routeDetails);
                userActionDetails.put("width", "1000");
                userActionDetails.put("roleName", Roles.FeatureRole.get("User_Edit").roleName );
            }
            // The category and the append sit outside both branches, so an Edit User entry is
            // added whichever branch ran.
            userActionDetails.put("category", "userActions");
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            /* User Actions --> Edit API User */
            if (UserUtil.isCliUser(operatedUserId)) {
                userActionDetails.put("title", I18NUserUtil.getMsg("java.User.EditApiUserMenu"));
                userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("java.User.EditApiUserMenu") + " - " + PasstrixliteUtil.encodeHTML(user));
                if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread()) {
                    userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_cannot_be_edited") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                    userActionDetails.put("width", "1000");
                } else {
                    userActionDetails.put("url", "/EditAPIUser.ec?LOGINID=" + loginId + "&USERID=" + operatedUserId + "&USER=" + ClientUtil.EncodeString(user) + "&EMAIL=" + ClientUtil.EncodeString(emailId) + "&ROLE=" + ClientUtil.EncodeString(role) + "&DEPT=" + ClientUtil.EncodeString(dept) + "&LOCATION=" + ClientUtil.EncodeString(location) + "&FNAME=" + ClientUtil.EncodeString(fname) + "&DNSNAME=" + ClientUtil.EncodeString(dnsName) + "&HOSTCHECK=" + hostCheck);
                    userActionDetails.put("action", "invokeMenuAction");
                    userActionDetails.put("emberAction", "showUserActionInDialog");
                    userActionDetails.put("width", "1000");
                    userActionDetails.put("roleName", Roles.FeatureRole.get("User_APIUser_Edit").roleName );
                }
                userActionDetails.put("category", "userActions");
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            /* User Actions --> Associate Multiple UserGroup */
            userActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.associatemultipleusergroup.Associate_user_with_multiple_groups"));
            // Associating the user with groups needs at least one user group to exist; with a
            // count of zero the entry is disabled with a tooltip saying so. Instead of a url, the
            // enabled form gives the associateMultipleUserGrp action the user id and the
            // HTML-encoded audit name.
            if (PMPUtils.getUserGroupCount() > 0) {
                userActionDetails.put("operatedUserId", operatedUserId);
                userActionDetails.put("userName", PasstrixliteUtil.encodeHTML(PMPUtils.getUserAuditName(operatedUserId)));
                // Unlike the titles, description holds the message key itself rather than a text
                // from I18NUserUtil.getMsg.
                userActionDetails.put("description", "js.admin.user.AssociateMultipleUserGroup.Description");
                userActionDetails.put("action", "invokeMenuAction");
                userActionDetails.put("emberAction", "associateMultipleUserGrp");
                userActionDetails.put("width", "1120");
            } else {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Atleast_one_user_group_must_be_added") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
            }
            userActionDetails.put("category", "userActions");
            userActionDetails.put("roleName", Roles.FeatureRole.get("UserGroup_Edit").roleName );
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            /* User Actions --> Export Password Offline Settings */
            if (isWebAccessEnabled && Roles.FeatureRole.get("ExportPassword_Settings").isEditionSupported()) {
                userActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.admin.Export_Passwords_Offline_Access"));
                userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("jsp.admin.admin.Export_Passwords_Offline_Access_for", PasstrixliteUtil.encodeHTML(user)));
                if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread()) {
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_ExpSettings_cannot_be_changed") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                } else {
                    userActionDetails.put("url", "/OfflineUserSettings.ec?USER_ID=" + operatedUserId);
                    userActionDetails.put("action", "invokeMenuAction");
                    userActionDetails.put("emberAction", "showUserActionInDialog");
                    userActionDetails.put("width", "850");
                }
                userActionDetails.put("category", "userActions");
                userActionDetails.put("roleName", Roles.FeatureRole.get("ExportPassword_Settings").roleName );
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            /* User Actions --> REST API Settings */
            if (request.isUserInRole(Roles.FeatureRole.get("User_APIUser_Edit").roleName) && isOperationAllowedForNonRestUser) {
                userActionDetails.put("title", I18NUserUtil.getMsg("java.User_menu.api_settings"));
                if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread()) {
                    userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_cannot_be_edited") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                    userActionDetails.put("width", "1000");
                } else if (operatedUserId.equals(loggedInUserId)) {
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Users.CannotModifyCurrentLoggedInUser") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                } 
                else if (ResourceUtils.isSuperAdmin(operatedUserId.longValue())) {
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Users.RestApiDisabledForSuperAdmin") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                } else {
                    userActionDetails.put("url", "/RestAPISettings.ec?USERID=" + operatedUserId);
                    userActionDetails.put("action", "invokeMenuAction");
                    userActionDetails.put("emberAction", "showUserActionInDialog");
                    userActionDetails.put("roleName", Roles.FeatureRole.get("API_REST_API").roleName);
                    userActionDetails.put("width", "800");
                }
            }
            userActionDetails.put("category", "userActions");
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            /* Reset & Transfer --> Reset All Owned Shared Passwords */
            userActionDetails.put("title", I18NUserUtil.getMsg("java.UserViewTransformer.ResetAllOwnedSharedResources"));
            userActionDetails.put("url", "/ResetAllOwnedSharedPasswords.cc?USERID=" + operatedUserId);
            userActionDetails.put("action", "invokeMenuAction");
            userActionDetails.put("emberAction", "showUserActionInDialog");
            userActionDetails.put("width", "550");
            userActionDetails.put("category", "resetAndTransfer");
            userActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Bulk").roleName );
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();

            /* Reset & Transfer --> Transfer Access */
            if (Roles.FeatureRole.get("AccessControl_Transfer").isEditionSupported() && !FeatureEditionMapper.isRAMOnly()) {
                boolean isOperatingUserIsSuperAdmin = ResourceUtils.isSuperAdmin(loggedInUserId.longValue());
                boolean isCurrentUserIsOperatingUser = loggedInUserId.equals(operatedUserId);
                boolean ownedAppPriOnly = AccessControlUtils.enforceOwnedApprovalPriTransferOnly();
                if (!AccessControlUtils.isRequiredForApproval(operatedUserId)) {
                    userActionDetails.put("class", "disable");
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.User_does_not_control_any") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                } else if (ownedAppPriOnly && !isCurrentUserIsOperatingUser && !isOperatingUserIsSuperAdmin) {
                    userActionDetails.put("class", "disable");
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.access.control.approval.transfer.loging.user.or.super.admin.error.mes") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                } else {
                    userActionDetails.put("url", "/ChangeAccessControlOwner.ec?USERID=" + operatedUserId);
                    userActionDetails.put("action", "invokeMenuAction");
                    userActionDetails.put("emberAction", "showUserActionInDialog");
                    userActionDetails.put("width", "750");
                }
                userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Access"));
                userActionDetails.put("rolename", Roles.FeatureRole.get("AccessControl_Transfer").roleName);
                userActionDetails.put("category", "resetAndTransfer");
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            /* Reset & Transfer --> Reset MFA */
            if (isWebAccessEnabled && TwoFactorAuthUtils.isTwoFactorEnabledGlobaly() && Roles.FeatureRole.get("Reset_MFA").isEditionSupported()) {
                userActionDetails.put("url", "/ResetMFA.ec?USERID=" + operatedUserId);
                userActionDetails.put("action", "invokeMenuAction");
                userActionDetails.put("emberAction", "showUserActionInDialog");
                userActionDetails.put("width", "750");
                userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA"));
                userActionDetails.put("rolename", Roles.FeatureRole.get("Reset_MFA").roleName );
                userActionDetails.put("category", "resetMFA");
                if (operatedUserId.equals(loggedInUserId)) {
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Currently_logged_in_user_cannot_Manage") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                }
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }

            /* Reset & Transfer --> Transfer Ownership */
            userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
            // Enabled when the user owns resources (isOwner) or PKI items (isCertificateOwner).
            // Only the icon, tooltip and emberAction differ here; url, width and roleName are set
            // afterwards for both forms.
            if (!(isOwner || isCertificateOwner)) {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.User_does_not_own_any") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
            } else {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_ico.gif"));
                userActionDetails.put("emberAction", "showUserActionInDialog");
            }
            // The target page depends on owned resource groups. With 0 static and 0 criteria
            // groups it is ChangeOwner.ec; with any of either, for example 0 static and 2
            // criteria, it is ChangeOwnerConfirm.ec. Sizes cannot be negative, so <= 0 behaves as
            // == 0, and both lists must be non-null because size() is called directly.
            ArrayList<Long> stResGroupIds = ResourceUtils.getAllOwnedStaticResourceGroupIds(operatedUserId);
            ArrayList<Long> critResGroupIds = ResourceUtils.getAllOwnedCriteriaResourceGroupIds(operatedUserId);
            int stGrpSize = stResGroupIds.size();
            int crGrpiSize = critResGroupIds.size();
            String url = null;
            if (stGrpSize <= 0 && crGrpiSize <= 0) {
                url = "ChangeOwner.ec?USERID=" + operatedUserId + "&USERNAME=" + "dummy";
            } else {
                url = "ChangeOwnerConfirm.ec?USERID=" + operatedUserId + "&USERNAME=" + "dummy";
            }
            userActionDetails.put("category", "resetAndTransfer");
            userActionDetails.put("roleName", Roles.FeatureRole.get("User_Resource_TransferOwnership").roleName);
            userActionDetails.put("width", 500);
            userActionDetails.put("url", url);
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            // Organization access is offered only inside an MSP organization context. It is
            // disabled on the session user's own row; otherwise it opens UserOrganizationManage
            // for the operated user.
            if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()){
                //View Transformer - Menu Items - org manage page
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.Orgn_Access"));
                if (operatedUserId.equals(loggedInUserId)) {
                    userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/orgn_manage_disabled.gif"));
                    userActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Currently_logged_in_user_cannot_Manage")+"',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");						
                    userActionDetails.put("class", "disable");
                } else {
                    userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/orgn-manage.gif"));
                    userActionDetails.put("url", "/UserOrganizationManage.ec?USER_ID=" + operatedUserId);
                    userActionDetails.put("action", "invokeMenuAction");
                    userActionDetails.put("emberAction", "showUserActionInDialog");
                    userActionDetails.put("width", "640");
                }
                userActionDetails.put("category", "configure");
                userActionDetails.put("roleName", Roles.FeatureRole.get("MSPOrg_Add_Managers").roleName );
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            /* User Actions --> Accountabilities */
            userActionDetails.put("title", I18NUserUtil.getMsg("java.Transfer.User.Responsibilities"));
            boolean isCliUser = UserUtil.isCliUser(operatedUserId);
            TransferUserResponsibilitiesUtil.UserAccessStatus operatedUserAccessStatus = TransferUserResponsibilitiesUtil.userApplicableAccessStatus(operatedUserId);
            // An organization manager here is a user with at least one org from getOrgsForAccMgr
            // (size > 0) or from User.getManagingOrganizations (length > 0).
            if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread() && (OrganizationUtil.getOrgsForAccMgr(operatedUserId).size() > 0 || OrganizationUtil.User.getManagingOrganizations(operatedUserId).length > 0)) {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.User_is_OrgAccountManager") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionsArray.put(userActionDetails);
            } else if (isCliUser) {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.accountabilities.transfer.disaled.for.cliuser") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionsArray.put(userActionDetails);
            } else if (operatedUserAccessStatus == null) {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.no.user.access.status") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionsArray.put(userActionDetails);
            } else if (!(operatedUserId.equals(loggedInUserId)) && request.isUserInRole(Roles.FeatureRole.get("Transfer_User_Accountabilities").roleName)) {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_ico.gif"));
                userActionDetails.put("emberAction", "showUserActionInDialog");
                // Reuses the url variable from Transfer Ownership. For example, user 9 gives
                // "webapi/transferUserAccountabilities?requestType=transferUserAccountabilities&USERID=9".
                url = "webapi/transferUserAccountabilities?requestType=transferUserAccountabilities&USERID=" + operatedUserId;
                userActionDetails.put("width", 1000);
                userActionDetails.put("url", url);
                userActionsArray.put(userActionDetails);
            } else {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.loggedin.user.cannot.transfer.accountablities") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionsArray.put(userActionDetails);
            }
            userActionDetails = new JSONObject();
            /* User Actions --> Invalidate Authtoken */
            if (request.isUserInRole(Roles.FeatureRole.get("User_APIUser_Edit").roleName) && isRestAPIUser) {
                userActionDetails.put("title", I18NUserUtil.getMsg("java.users.Rest_API_User_Invalidate_Authtoken"));
                if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread()) {
                    userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_cannot_be_edited") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                    userActionDetails.put("width", "1000");
                } else if (!restApiAccess && !isSdkAccessEnabled) {
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Users.ApiAndSdkAccessDisabled") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                } else if (operatedUserId.equals(loggedInUserId)) {
                    userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.users.Cannot_Modify_Invalidate_Authtoken_For_Self") + "',this);");
                    userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                    userActionDetails.put("class", "disable");
                } else {
                    userActionDetails.put("url", "/invalidateAuthtoken.ec?USERID=" + operatedUserId);
                    userActionDetails.put("action", "invokeMenuAction");
                    userActionDetails.put("emberAction", "showUserActionInDialog");
                    userActionDetails.put("width", "500");
                }
            }
            userActionDetails.put("category", "userActions");
            userActionDetails.put("roleName", Roles.FeatureRole.get("API_REST_API").roleName);
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            // Edit Connection Type is added only in RAM-only editions, and only for operated users
            // whose role RoleUtil.isAdminRole rejects.
            String roleName = PMPUserUtil.getUserRole(operatedUserId);
            if (FeatureEditionMapper.isRAMOnly() && !RoleUtil.isAdminRole(roleName)) {
                /* User Actions --> Edit Connection Type */
                userActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User_Conn_type"));
                userActionDetails.put("dialogTitle", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_User_Conn_type") + " - " + PasstrixliteUtil.encodeHTML(user));
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif"));
                userActionDetails.put("url", "/EditUserConnType.ec?USER_ID=" + operatedUserId);
                userActionDetails.put("action", "invokeMenuAction");
                userActionDetails.put("emberAction", "showUserActionInDialog");
                userActionDetails.put("width", "1000");
                userActionDetails.put("roleName", Roles.FeatureRole.get("User_Edit").roleName );
                userActionDetails.put("category", "userActions");
                userActionsArray.put(userActionDetails);
                userActionDetails = new JSONObject();
            }
            /* User Actions --> Lock/Unlock User */
            String title = (((userStatus != null) && userStatus.equals("DISABLED")) ? I18NUserUtil.getMsg("java.UseTransformer.unlock_user") : I18NUserUtil.getMsg("java.UseTransformer.lock_user"));
            userActionDetails.put("title", title);
            if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread()) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.UseTransformer.status.MSP_Org_User_cannot") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
            } else if (operatedUserId.equals(loggedInUserId)) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.UseTransformer.status.logged_in_user_cannot") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
            } else {
                userActionDetails.put("url", "/ToggleUserLogin.ec?USERID=" + operatedUserId);
                userActionDetails.put("action", "invokeMenuAction");
                userActionDetails.put("emberAction", "showUserActionInDialog");
                userActionDetails.put("width", "500");
            }
            userActionDetails.put("category", "userActions");
            userActionDetails.put("roleName", Roles.FeatureRole.get("User_Lock_UnLock").roleName);
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
            /* User Actions --> Delete User */
            userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif"));
            if (ClientUtil.isDemo) {
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
                // In demo mode the tooltip uses ClientUtil.demoMessage directly rather than a
                // message key.
                userActionDetails.put("onMouseOverMethod", "Tip('" + ClientUtil.demoMessage + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
            } else if (MSPUtil.isMSPEnabled && isOperatedUserAMSPUser && !MSPUtil.isMSPOrgInThread()) {
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Org_User_cannot_be_deleted") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
            } else if (isOwner) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.User_owns_resources_Transfer_ownership") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
            } else if (operatedUserId.equals(loggedInUserId)) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Currently_logged_in_user_cannot") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
            } else if (AccessControlUtils.isRequiredForApproval(operatedUserId)) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.User_is_required_to_approve") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
            } else if (!AutoLogonHelperUtil.isSuperAdminDeletionAllowed(operatedUserId)) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.PersistenceHandler.Super_Administrator_deletion_audit_reason") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
            } else if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && OrganizationUtil.getOrgsForAccMgr(operatedUserId).size() > 0) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.User_is_OrgAccountManager") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
            } else if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && PersistenceHandler.isClientOrgResourceOwner(operatedUserId)) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.UserViewTransformer.User_owns_ResourcesInClientOrg") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
            } else if (SecurityAdvDataHandler.isDataAdded() && isOperatedUserAMSPUser && emailId.equals(Config.getInstance().getPrimaryContact())) {
                userActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.UserViewTransformer.Security_Advisories_Configured_with_Email_as_Primary_Contact") + "',this);");
                userActionDetails.put("onMouseOutMethod", "UnTip(this);");
                userActionDetails.put("class", "disable");
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
            } else {
                userActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/delete_ico.gif"));
                userActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_User"));
                // The enabled entry gets the delete_ico icon and a url naming ACViewUserList as
                // the source. For example, user 9 gives
                // "DeleteUser.ec?ACTION_SOURCE=ACViewUserList&USER_ID=9".
                userActionDetails.put("url", "DeleteUser.ec?ACTION_SOURCE=ACViewUserList&USER_ID=" + operatedUserId);
                userActionDetails.put("action", "invokeMenuAction");
                userActionDetails.put("emberAction", "showUserActionInDialog");
            }
            userActionDetails.put("roleName", Roles.FeatureRole.get("User_Delete").roleName);
            userActionDetails.put("category", "userActions");
            userActionsArray.put(userActionDetails);
            userActionDetails = new JSONObject();
        }
        // Both branches end here. The assembled array and the request go to
        // HomeTabViewUtils.checkRoleNameAndExcludeMenu, and its result is what the caller
        // receives.
        return HomeTabViewUtils.checkRoleNameAndExcludeMenu(userActionsArray, request);
    }

    /**
     * Deletes the users named in the request and returns a message for display. The caller must
     * hold the User_Delete feature role. Otherwise an accessForbidden audit entry is written with
     * the client host and login name, a SEVERE line is logged, and the localized "not allowed"
     * text is returned without deleting anything.
     */
    public static String deleteUserAction(HttpServletRequest request) throws Exception {
        logger.finest("execute called in DeleteUserAction");
        String message = "";
        String ipAddress = ClientUtil.getRemoteHost(request);
        String loginUser = PasstrixliteUtil.getUserName(request);
        if (!request.isUserInRole(Roles.FeatureRole.get("User_Delete").roleName)) {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            logger.log(Level.SEVERE, "Access to the view DeleteUserAction has been forbidden");
            return I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
        }
        try {
            // All USER_ID values are passed together, so one request can delete several users, and
            // PersistenceHandler.deleteUser supplies the message. Any exception is logged and
            // replaced by the localized deletion error text rather than thrown.
            String[] userId = request.getParameterValues("USER_ID");
            message = PersistenceHandler.deleteUser(userId, ipAddress, loginUser);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while deleting user", e);
            message = I18NUserUtil.getMsg("java.DeleteUserAction.Error_in_deleting_user");
        }
        return message;
    }

    /**
     * Assembles the action menu for one resource group from GROUPID, GNAME and GDESC. On a master
     * server it builds edit, share, transfer, key rotation, password reset, integrity check,
     * notification, export and discovery entries, plus edition- and role-dependent extras. On a
     * slave server every entry is a disabled placeholder.
     */
    public static JSONArray getResourceGroupActionsMenuJson(HttpServletRequest request) throws Exception {
        JSONArray resGrpActionsJsonArray = new JSONArray();
        JSONObject resGrpJsonObject = new JSONObject();
        JSONObject dialogConfig = new JSONObject();
        // GROUPID must be numeric or Long.parseLong throws. GNAME must be present, because the
        // master branch calls equals on it.
        Long groupId = Long.parseLong(request.getParameter("GROUPID"));
        String groupName = request.getParameter("GNAME");
        String groupDesc = request.getParameter("GDESC");
        // Holds the password rotation schedule state for the group. When a schedule exists, reason
        // holds the "has been scheduled" text that becomes the Schedule Password Reset tooltip;
        // otherwise that tooltip is empty.
        boolean isNextScheduleAvailable = PasswordRotationUtil.isNextScheduleAvailable(groupId);
        String imgName = "scheduled_enabled.gif";
        String reason = "";
        if (isNextScheduleAvailable) {
            reason = I18NUserUtil.getMsg("java.GroupView.This_Group_hasBeen_scheduled");
        }
        String url = null;
        String resGrpName = "";
        Long groupOwnerId = null;
        String resourceGrpOwner = "";
        boolean isCriteriaGroup = false;
        String userName = PasstrixliteUtil.getUserName(request);
        boolean isCriteriaAdmin = false;
        Long gId = null;
        String childDialogTitle = "";
        // ClientUtil.isSlave decides between the full master menu and the disabled slave
        // placeholders at the end of the method.
        if (!ClientUtil.isSlave) {
            // The group named "Default Group" gets a disabled edit entry. The name is compared
            // exactly as it arrives in GNAME.
            if (groupName.equals("Default Group")) {
                resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.ResGrpTransformer.Edit_Resource_Group"));
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.UserViewUtils.Default_Group_cannot_be_renamed") + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("class", "disable");
                resGrpJsonObject.put("roleName", "ResourceGroup_Edit");
                resGrpJsonObject.put("category", "resGrpEdit");
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
            } else if (!ClientUtil.isSlave()) {
                isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(groupId));
                String resGrpType = "static";
                if (isCriteriaGroup) {
                    resGrpType = "dynamic";
                }
                userName = PasstrixliteUtil.getUserName(request);
                resGrpJsonObject.put("roleName", "ResourceGroup_Edit");
                resGrpJsonObject.put("category", "resGrpEdit");
                resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif"));
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.ResGrpTransformer.Edit_Resource_Group"));
                resGrpJsonObject.put("url", "/EditResGroup.ec?resGrpType=" + resGrpType + "&resGrpID=" + groupId);
                resGrpJsonObject.put("emberAction", "showUserActionInDialog");
                resGrpJsonObject.put("width", "580");
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
            } else {
                resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.ResGrpTransformer.Edit_Resource_Group"));
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("class", "disable");
                resGrpJsonObject.put("roleName", "ResourceGroup_Edit");
                resGrpJsonObject.put("category", "resGrpEdit");
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
            }

            // The name and owner are read from the database by group id, not taken from GNAME. The
            // name is attribute-encoded and the owner HTML-encoded before both go into the sharing
            // dialog title.
            resGrpName = PasstrixliteUtil.encodeHTMLAttribute(PMPUtils.getGroupName(groupId));
            groupOwnerId = PMPUtils.getGroupOwnerID(groupId);
            resourceGrpOwner = PMPUtils.getUserName(groupOwnerId);

            I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource_group");
            isCriteriaGroup = PersistenceHandler.isCriteriaGroup(groupId);
            userName = PasstrixliteUtil.getUserName(request);
            isCriteriaAdmin = PMPUtils.isUserOptionEnabled(userName, "CRITERIAADMIN");
            gId = PersistenceHandler.getDefaultGroupId(userName);
            groupId.toString().equals(gId.toString());

            Long loggedInUserId = PersistenceHandler.getUserId(request);
            // For Share to Users, url and params carry the same OPERATIONTYPE and RESOURCEGROUPID
            // pair. For example, group 42 gives params
            // "OPERATIONTYPE=groupUserShare&RESOURCEGROUPID=42", and UserPerfShareInSlider opens
            // it with the dialogConfig built below.
            resGrpJsonObject.put("url", "ResourceGroupToUserSharedFilterTable.ec?OPERATIONTYPE=groupUserShare&RESOURCEGROUPID=" + groupId);
            resGrpJsonObject.put("params", "OPERATIONTYPE=groupUserShare&RESOURCEGROUPID=" + groupId);
            resGrpJsonObject.put("emberAction", "UserPerfShareInSlider");
            // The slider's dialogConfig comes from HomeTabViewUtils.getUserPerfDialogJson, with a
            // title naming the group and its owner, both already encoded.
            dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users", resGrpName, PasstrixliteUtil.encodeHTML(resourceGrpOwner)));
            resGrpJsonObject.put("dialogConfig", dialogConfig);

            childDialogTitle = I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
            // The grant message embeds a client action expression. Criteria groups get
            // showCriteriaGroupEntitiesJsp with the group and session user ids, for example
            // {{action "showCriteriaGroupEntitiesJsp" 42 7 "title"}}. Static groups get
            // getListOfAccounts with the group id, "complete", the title and RESOURCEGROUPID.
            if (isCriteriaGroup) {
                resGrpJsonObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups", resGrpName, "{{action \"showCriteriaGroupEntitiesJsp\" " + groupId + " " + loggedInUserId + " \"" + childDialogTitle + "\"}}"));
            } else {
                resGrpJsonObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups", resGrpName, "{{action \"getListOfAccounts\" " + groupId + " \"complete\" \"" + childDialogTitle + "\" \"RESOURCEGROUPID\"}}"));
            }
            resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_password.gif"));
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
            resGrpJsonObject.put("width", "700");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ResourceGroup_Share_WithUser").roleName);
            resGrpJsonObject.put("category", "share");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();
            // The name, owner and criteria flag are read again for the user-group share entry,
            // which repeats the same structure with groupUserGroupShare and the user-group message
            // keys.
            resGrpName = PasstrixliteUtil.encodeHTMLAttribute(PMPUtils.getGroupName(groupId));
            groupOwnerId = PMPUtils.getGroupOwnerID(groupId);
            resourceGrpOwner = PMPUtils.getUserName(groupOwnerId);

            I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource_group_usergroup");
            isCriteriaGroup = PersistenceHandler.isCriteriaGroup(groupId);
            userName = PasstrixliteUtil.getUserName(request);
            isCriteriaAdmin = PMPUtils.isUserOptionEnabled(userName, "CRITERIAADMIN");
            gId = PersistenceHandler.getDefaultGroupId(userName);
            groupId.toString().equals(gId.toString());

            resGrpJsonObject.put("url", "ResourceGroupToUserGroupSharedFilterTable.ec?OPERATIONTYPE=groupUserGroupShare&RESOURCEGROUPID=" + groupId);
            resGrpJsonObject.put("params", "OPERATIONTYPE=groupUserGroupShare&RESOURCEGROUPID=" + groupId);
            resGrpJsonObject.put("emberAction", "UserPerfShareInSlider");
            dialogConfig = HomeTabViewUtils.getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups", resGrpName, PasstrixliteUtil.encodeHTML(resourceGrpOwner)));
            resGrpJsonObject.put("dialogConfig", dialogConfig);
            childDialogTitle = I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
            if (isCriteriaGroup) {
                resGrpJsonObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups_usergroup", resGrpName, "{{action \"showCriteriaGroupEntitiesJsp\" " + groupId + " " + loggedInUserId + " \"" + childDialogTitle + "\"}}"));
            } else {
                resGrpJsonObject.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resourcegroups_usergroup", resGrpName, "{{action \"getListOfAccounts\" " + groupId + " \"complete\" \"" + childDialogTitle + "\" \"RESOURCEGROUPID\"}}"));
            }
            resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_password.gif"));
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
            resGrpJsonObject.put("width", "700");
            resGrpJsonObject.put("category", "share");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ResourceGroup_Share_WithUserGroup").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();
            // Transfer keeps its TransferGroup url in every case. For "Default Group", however, it
            // gets no emberAction and is disabled with a tooltip.
            url = "/TransferGroup.ec";
            resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/change_password.gif"));
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.resource.group.transfer"));
            resGrpJsonObject.put("url", url + "?GROUPID=" + groupId);
            if("Default Group".equals(groupName)) {
                resGrpJsonObject.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.resources.resourcegroups.TransferGroup.Default_Group_cannot_be_transfered") +"',this);");
				resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
				resGrpJsonObject.put("class", "disable");
			}
            else
            {
                resGrpJsonObject.put("emberAction", "showUserActionInDialog");
            }
            resGrpJsonObject.put("width", "556");
            resGrpJsonObject.put("category", "share");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ResourceGroup_TransferOwnership").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();
            // Rotate Key is enabled while PKIDataProcessor.getKeyMangagerAvailableLicenseCount()
            // is zero or more. A negative count disables it with a tooltip quoting the total
            // licence count. The category is set only on the enabled form.
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("Rotate_key").roleName);
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.HomeTabViewUtils.Rotate_key"));
            if(PKIDataProcessor.getKeyMangagerAvailableLicenseCount() >= 0)
            {
                resGrpJsonObject.put("url", "/RotateKeyGroup.ec?GROUPID=" + groupId);
                resGrpJsonObject.put("action", "invokeMenuAction");
                resGrpJsonObject.put("emberAction", "showUserActionInDialog");
                resGrpJsonObject.put("width", "620");
                resGrpJsonObject.put("category", "passwordReset");
            } 
            else 
            {
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.HomeTabViewUtils.sshPrivateKeyMenuItem.keys_license_count_expired", PKIDataProcessor.getKeyMangagerTotalLicenseCount()) + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("class", "disable");
            }
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            // Unless this is an MSSQL slave, the bulk password reset and scheduled reset entries
            // open their dialogs. On an MSSQL slave both are disabled with the slave tooltip.
            if (!ClientUtil.isMSSQLSlave) {
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.Perform_Password_Reset"));
                resGrpJsonObject.put("url", "/BulkPasswordChange_ResourceGroup.ec?isFromSGRP=true&GROUPID=" + groupId);
                resGrpJsonObject.put("emberAction", "showUserActionInDialog");
                resGrpJsonObject.put("width", "850");
                resGrpJsonObject.put("category", "passwordReset");
                resGrpJsonObject.put("cViewName", "BulkPasswordChange");
                resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordReset_Bulk").roleName);
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
                // imgName here is still "scheduled_enabled.gif" from the top, and the tooltip is
                // reason from the rotation check. Both are reassigned only for the export and
                // discovery entries later.
                resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/" + imgName));
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.ReportUtil.Schedule_Password_Reset_for"));
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + reason + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("url", "/PasswordRotation.ec?GROUPDESC=" + ClientUtil.EncodeString(groupDesc) + "&GROUPID=" + groupId + "&GROUPNAME=" + ClientUtil.EncodeString(groupName));
                resGrpJsonObject.put("emberAction", "showUserActionInDialog");
                resGrpJsonObject.put("helpId", "dialogViewHelp");
                resGrpJsonObject.put("dialogWidth", "750");
                resGrpJsonObject.put("width", "750");
                resGrpJsonObject.put("category", "passwordReset");
                resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordReset_Schedule").roleName);
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
            } else { // <NO_HTML_TAG_SCAN>
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.Perform_Password_Reset"));
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("class", "disable");
                resGrpJsonObject.put("category", "passwordReset");
                resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordReset_Bulk").roleName);
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.ReportUtil.Schedule_Password_Reset_for"));
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("class", "disable");
                resGrpJsonObject.put("category", "passwordReset");
                resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordReset_Schedule").roleName);
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
            }

            // The two integrity-check entries share the ResGrpIntegrityCheck url. They differ in
            // ISSCHEDULE (false for the check entry, true for the periodic one), in title and in
            // width.
            resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/psync.gif"));
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Check_Integrity"));
            resGrpJsonObject.put("url", "/ResGrpIntegrityCheck.ec?RESGRPID=" + groupId + "&ISSCHEDULE=false");
            resGrpJsonObject.put("emberAction", "showUserActionInDialog");
            resGrpJsonObject.put("width", "600");
            resGrpJsonObject.put("category", "passwordReset");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordVerification").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();
            resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/psync.gif"));
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.group.action.periodic_Integrity_check"));
            resGrpJsonObject.put("url", "/ResGrpIntegrityCheck.ec?RESGRPID=" + groupId + "&ISSCHEDULE=true");
            resGrpJsonObject.put("emberAction", "showUserActionInDialog");
            resGrpJsonObject.put("width", "650");
            resGrpJsonObject.put("category", "passwordReset");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordVerification").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();
            // imgName and reason are recomputed for the export schedule, keyed by
            // "Export_HTML_Group_" plus the id; for example, group 42 checks
            // "Export_HTML_Group_42". An existing schedule switches to the icon without "_d" and
            // to the scheduled tooltip.
            isNextScheduleAvailable = PasswordRotationUtil.isNextScheduleAvailable(groupId, "Export_HTML_Group_" + groupId);
            imgName = "export-html-scheduled_d.png";
            if (isNextScheduleAvailable) {
                imgName = "export-html-scheduled.png";
                reason = I18NUserUtil.getMsg("java.GroupView.This_Group_hasBeen_scheduled");
            } else {
                imgName = "export-html-scheduled_d.png";
                reason = "";
            }
            // The password actions configuration entry is added without conditions on the master
            // branch. It opens Notify through showUserActionInDialogForNotify, a client action
            // separate from the one the other dialogs use.
            resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/action_profile.gif"));
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordNotify.Configure_Password_Actions"));
            resGrpJsonObject.put("cViewName", "NotifyGroup");
            resGrpJsonObject.put("url", "/Notify.ec?GROUPDESC=" + ClientUtil.EncodeString(groupDesc) + "&GROUPID=" + groupId + "&GROUPNAME=" + ClientUtil.EncodeString(groupName));
            resGrpJsonObject.put("emberAction", "showUserActionInDialogForNotify");
            resGrpJsonObject.put("helpId", "dialogViewHelp");
            resGrpJsonObject.put("dialogWidth", "1000");
            resGrpJsonObject.put("width", "1000");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordNotification").roleName);
            resGrpJsonObject.put("category", "passwordActions");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();
            // Periodic export is enabled only when export to HTML is enabled for the session user
            // and the resource group tab is enabled. Otherwise it is disabled, and reason is
            // overwritten with the export_periodic message. Both forms pass reason through
            // encodeJavaScript because it sits inside the single-quoted Tip call.
            if (PMPOfflineUtils.isExportToHTMLEnabled(loggedInUserId) && PMPOfflineUtils.isRGTabEnabled()) {
                resGrpJsonObject = new JSONObject();
                resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/" + imgName));
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.resourcegroups.PeriodicExportGroupPasswords"));
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + PasstrixliteUtil.encodeJavaScript(reason) + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("url", "/ExportGroupPasswords.ec?&GROUPID=" + groupId + "&GROUPNAME=" + PasstrixliteUtil.encodeURL(groupName));
                resGrpJsonObject.put("emberAction", "showUserActionInDialog");
                resGrpJsonObject.put("width", "680");
                resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ExportPassword_EncrytedHTML_Schedule").roleName);
                resGrpJsonObject.put("category", "passwordActions");
                resGrpActionsJsonArray.put(resGrpJsonObject);
            } else { // <NO_HTML_TAG_SCAN>
                resGrpJsonObject = new JSONObject();
                reason = I18NUserUtil.getMsg("java.export_periodic.message"); 
                resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/" + imgName));
                resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.resourcegroups.PeriodicExportGroupPasswords"));
                resGrpJsonObject.put("onMouseOverMethod", "Tip('" + PasstrixliteUtil.encodeJavaScript(reason) + "',this);");
                resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
                resGrpJsonObject.put("class", "disable");
                resGrpJsonObject.put("category", "passwordActions");
                resGrpActionsJsonArray.put(resGrpJsonObject);
            }
            resGrpJsonObject = new JSONObject();

            // Account discovery uses the same schedule pattern, keyed "Account_Discovery_Group_"
            // plus the id. reason is reset to empty when no schedule exists, which discards any
            // export text left from above.
            isNextScheduleAvailable = PasswordRotationUtil.isNextScheduleAvailable(groupId, "Account_Discovery_Group_" + groupId);
            imgName = "import_now_ico_d.gif";
            if (isNextScheduleAvailable) {
                imgName = "import_now_ico.gif";
                reason = I18NUserUtil.getMsg("java.GroupView.This_Group_hasBeen_scheduled");
            } else {
                imgName = "import_now_ico_d.gif";
                reason = "";
            }

            // The discovery icon and tooltip show the schedule state, while the url carries the
            // encoded group name for the scheduling dialog.
            resGrpJsonObject.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/" + imgName));
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.GroupAccountDiscoveryTask.Account_Discovery_Schedule"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + reason + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("url", "/ScheduleGroupDiscovery.ec?&GROUPID=" + groupId + "&GROUPNAME=" + ClientUtil.EncodeString(groupName));
            resGrpJsonObject.put("emberAction", "showUserActionInDialog");
            resGrpJsonObject.put("width", "700");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("UserAccount_Discover").roleName);
            resGrpJsonObject.put("category", "passwordActions");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            // PAM editions add Connection Settings, which has no url; the
            // advancedAccountConnSettingsinResGrp client action receives the group id in GroupId,
            // with ID 0. Its title is a literal English string, not a message key.
            if (FeatureEditionMapper.isPAM()) {
                resGrpJsonObject = new JSONObject();
                resGrpJsonObject.put("pmpqaattr", "ConfigureAdvancedSettings");
                resGrpJsonObject.put("action", "invokeMenuAction");
                resGrpJsonObject.put("roleName", "ConnectionSetting");
                resGrpJsonObject.put("emberAction", "advancedAccountConnSettingsinResGrp");
                resGrpJsonObject.put("category", "ConfigureAdvancedSettings");
                resGrpJsonObject.put("width", "900");
                resGrpJsonObject.put("title", "Connection Settings");
                resGrpJsonObject.put("ID", 0);
                resGrpJsonObject.put("GroupId", groupId);
                resGrpActionsJsonArray.put(resGrpJsonObject);
                resGrpJsonObject = new JSONObject();
            }

            // Command control is offered only for static groups, and only when the session user
            // has the CommandControlAssociate feature role. It is built in its own object, so
            // resGrpJsonObject is left untouched.
            if(!PersistenceHandler.isCriteriaGroup(groupId) && PMPUserUtil.isUserWithFeatureRole(PersistenceHandler.getUserId(request), Roles.FeatureRole.get("CommandControlAssociate").roleName)) {
                JSONObject commandsGroupObject = new JSONObject();
                commandsGroupObject.put("url", "/ConfigureResourceGroupCommandControl.ec?resourceGroupId=" + groupId);
                commandsGroupObject.put("emberAction", "showUserActionInDialog");
                commandsGroupObject.put("title", I18NUserUtil.getMsg("java.command_control.configure_command_group"));
                commandsGroupObject.put("width", "700");
                commandsGroupObject.put("roleName", Roles.FeatureRole.get("CommandControlAssociate").roleName);
                commandsGroupObject.put("category", "ConfigureAdvancedSettings");
                resGrpActionsJsonArray.put(commandsGroupObject);
            }
        } else {
            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.ResGrpTransformer.Edit_Resource_Group"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ResourceGroup_Edit").roleName);
            resGrpJsonObject.put("category", "resGrpEdit");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_Users"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ResourceGroup_Share_WithUser").roleName);
            resGrpJsonObject.put("category", "share");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Share_to_User_Groups"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ResourceGroup_Share_WithUserGroup").roleName);
            resGrpJsonObject.put("category", "share");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("category", "share");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ResourceGroup_TransferOwnership").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.Perform_Password_Reset"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("category", "passwordReset");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordReset_Bulk").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.ReportUtil.Schedule_Password_Reset_for"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("category", "passwordReset");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordReset_Schedule").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Check_Integrity"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("category", "passwordReset");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordVerification").roleName);
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordNotify.Configure_Password_Actions"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("PasswordNotification").roleName);
            resGrpJsonObject.put("category", "passwordActions");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.Export_as_HTML"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("ExportPassword_EncrytedHTML_Schedule").roleName);
            resGrpJsonObject.put("category", "passwordActions");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

            resGrpJsonObject.put("title", I18NUserUtil.getMsg("java.GroupAccountDiscoveryTask.Account_Discovery_Schedule"));
            resGrpJsonObject.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
            resGrpJsonObject.put("onMouseOutMethod", "UnTip(this);");
            resGrpJsonObject.put("class", "disable");
            resGrpJsonObject.put("roleName", Roles.FeatureRole.get("UserAccount_Discover").roleName);
            resGrpJsonObject.put("category", "passwordActions");
            resGrpActionsJsonArray.put(resGrpJsonObject);
            resGrpJsonObject = new JSONObject();

        }
        // As with the user menu, the array and the request go to
        // HomeTabViewUtils.checkRoleNameAndExcludeMenu, and its result is returned.
        return HomeTabViewUtils.checkRoleNameAndExcludeMenu(resGrpActionsJsonArray, request);
    }
    
    /**
     * Tells whether any AaaContactInfo row has the given e-mail address. It selects CONTACTINFO_ID
     * and EMAILID with a criteria on the address and answers true when the result has at least one
     * row.
     */
    public static Boolean isUserExists(String emailId) throws Exception 
    {
        Table contactInfoTable = new Table("AaaContactInfo");
        SelectQuery sq = new SelectQueryImpl(contactInfoTable);
        Column c = new Column("AaaContactInfo", "CONTACTINFO_ID");
        sq.addSelectColumn(c);
        c = new Column("AaaContactInfo", "EMAILID");
        sq.addSelectColumn(c);
        // c was reassigned to the EMAILID column above, so the criteria applies to the address,
        // not to CONTACTINFO_ID.
        Criteria cr = new Criteria(c, emailId, 0);
        sq.setCriteria(cr);
        DataObject dob = PersistenceHandler.persistence.get(sq);
        Iterator rows = dob.getRows("AaaContactInfo");

        if(rows.hasNext())
        {
           return true;
        }
        return false;
    }
    
    /**
     * Returns the addresses in a comma-separated list that isUserExists does not find, each mapped
     * to its position in the list. Null input, empty input and the literal two-quote string ''
     * give an empty map without any query.
     */
    public static HashMap<String,Integer> filterUnmappedMailId(String emailIds) throws Exception
    {
        HashMap<String, Integer> unMappedMailIds = new HashMap<>();
        if(emailIds == null || "''".equals(emailIds) || emailIds.isEmpty()) 
        {
            return unMappedMailIds;
        }
        String[] allMailIds = emailIds.split(",");
        
        for (int i = 0; i < allMailIds.length; i++) 
        {
            if(!isUserExists(allMailIds[i])) 
            {
                unMappedMailIds.put(allMailIds[i], i);
            }
        }
        return unMappedMailIds;
    }
    
    /**
     * Maps a notification or report template name to a display title by prefix; the first
     * startsWith that matches decides. Null or an unmatched name yields "N/A". Example:
     * "PASS_CHANGED_12" yields the Password_Changed text, while "PASS_SHARE_CHANGED_3" does not
     * start with "PASS_CHANGED" and reaches the share-changed branch.
     */
    public static String parseTemplateName(String templateName) throws Exception
    {
        String parsedName = "N/A";
        if(templateName != null)
        {
            if (templateName.startsWith("PASS_ACCESSED")) {
                parsedName = I18NUserUtil.getMsg("java.PasswordNotificationTask.Password_Accessed");
            } else if (templateName.startsWith("PASS_CHANGED")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.Password_Changed");
            } else if (templateName.startsWith("PASS_SHARE_CHANGED")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.Password_Share_Changed");
            } else if (templateName.startsWith("PASS_EXPIRED")) {
                parsedName = I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Expired");
            } else if (templateName.startsWith("PASS_VIOLATED")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.Password_Policy_Violated");
            } else if (templateName.startsWith("PASS_OUTOFSYNC")) {
                parsedName = I18NUserUtil.getMsg("java.EventLoggingUtils.Password_Out_of_Sync");
            } else if (templateName.startsWith("BEFORE_PWD_ROTATION")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.Before_Password_Reset");
            } else if (templateName.startsWith("AFTER_PWD_ROTATION")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.After_Password_Reset");
            } else if (templateName.startsWith("PASSDISTRIBUTION")) {
                parsedName = I18NUserUtil.getMsg("java.AuditUtils.Password_Inventory");
            } else if (templateName.startsWith("PASSCOMPLIANCE")) {
                parsedName = I18NUserUtil.getMsg("java.AuditUtils.Password_Compliance");
            } else if (templateName.startsWith("PASSEXPIRY")) {
                parsedName = I18NUserUtil.getMsg("java.AuditUtils.Password_Expiry");
            } else if (templateName.startsWith("PASSINTEGRITY")) {
                parsedName = I18NUserUtil.getMsg("java.AuditUtils.Password_Integrity");
            } else if (templateName.startsWith("PASSACTIVITY")) {
                parsedName = I18NUserUtil.getMsg("java.AuditUtils.Password_Activity");
            } else if (templateName.startsWith("USERACCESS")) {
                parsedName = I18NUserUtil.getMsg("java.AuditUtils.User_Access");
            } else if (templateName.startsWith("USERACTIVITY")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.User_Activity");
            } else if (templateName.startsWith("EXECUTIVEREPORT")) {
                parsedName = I18NUserUtil.getMsg("java.AuditUtils.Executive_Report");
            } else if (templateName.startsWith("SECTION2")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PCI_Requirement__2_Report");
            } else if (templateName.startsWith("SECTION3")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PCI_Requirement__3_Report");
            } else if (templateName.startsWith("SECTION8")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PCI_Requirement__8_Report");
            } else if (templateName.startsWith("SECTION10")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PCI_Requirement__10_Report");
            } else if (templateName.startsWith("SECTION7")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PCI_Requirement__7_Report");
            } else if (templateName.startsWith("SECTION12")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PCI_Requirement__12_Report");
            }else if (templateName.startsWith("ALLSECTION")) {
                parsedName = I18NUserUtil.getMsg("java.PciReportUtil.PCI_Compliance_Report");
            } else if (templateName.startsWith("ISO27001Requirement")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement_Report");
            } else if (templateName.startsWith("ISO27001Requirement91")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_1_Report");
            } else if (templateName.startsWith("ISO27001Requirement92")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_2_Report");
            } else if (templateName.startsWith("ISO27001Requirement93")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_3_Report");
            } else if (templateName.startsWith("ISO27001Requirement94")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_4_Report");
            } else if (templateName.startsWith("NERCRequirement")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report");
            }  else if (templateName.startsWith("NERCRequirement004")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_004");
            }  else if (templateName.startsWith("NERCRequirement005")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_005");
            }  else if (templateName.startsWith("NERCRequirement007")) {
                parsedName = I18NUserUtil.getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_007");
            } else if (templateName.startsWith("ACCESSCONTROLREPORT")) {
                parsedName = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Resource");
            } else if (templateName.startsWith("ACCOUNTACCESSCONTROLREPORT")) {
                parsedName = I18NUserUtil.getMsg("java.PMPReportScheduleTask.Access_Control_Report_Account");
            } else if (templateName.startsWith("UnsharedPassword")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.Unshared_passowords_Report");
            }else if (templateName.startsWith("USER_AUDIT")) {
                parsedName = I18NUserUtil.getMsg("java.PciReportUtil.User_Audit");
            }else if (templateName.startsWith("RESOURCE_AUDIT")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.Resource_Audit");
            }else if (templateName.startsWith("TASK_AUDIT")) {
                parsedName = I18NUserUtil.getMsg("java.ReportUtil.Task_Audit");
            }
            
        }
        return parsedName;
    }
    
    /**
     * Scans one table for stored address lists and returns {"tab_id": tabId, "content": [...]}
     * with one element per unknown address. Each element holds the primary key plus position, and
     * the address under the e-mail column name. For Ptrx_NotifyTemplate only, it also holds the
     * display template name from parseTemplateName.
     */
    public static JSONObject getMailIdsFromTables(String tableName, String emailColumnName, String pkColumnName, int tabId) throws Exception 
    {
        JSONObject mailIdsObject = new JSONObject();
        mailIdsObject.put("tab_id", tabId);
        JSONArray content = new JSONArray();
        
        String templateName = "";
        
        Table baseTable = new Table(tableName);
        SelectQuery sq = new SelectQueryImpl(baseTable);
        
        Column c = new Column(tableName, pkColumnName);
        sq.addSelectColumn(c);

        c = new Column(tableName, emailColumnName);
        sq.addSelectColumn(c);
        
        // Only the notify template table has TEMPLATE_NAME, so the column is selected only for
        // that table; the same table-name test guards the read below.
        if(tableName.equals("Ptrx_NotifyTemplate")) 
        {
            sq.addSelectColumn(new Column("Ptrx_NotifyTemplate", "TEMPLATE_NAME"));
        }
        
        DataObject dob = PersistenceHandler.persistence.get(sq);
        Iterator rows = dob.getRows(tableName);

        // The query has no criteria, so every row of the table is examined.
        while (rows.hasNext()) {
            Row r = (Row) rows.next();
            // The e-mail column is cast to String and the key column to Long, so the key column
            // must hold long values.
            String mailIds = (String) r.get(emailColumnName);
            Long pkVal = (Long) r.get(pkColumnName);
            if (tableName.equals("Ptrx_NotifyTemplate")) 
            {
                templateName = (String)r.get("TEMPLATE_NAME");
            }
            // A null or empty address list yields an empty map, and that row adds nothing.
            // Otherwise every unknown address becomes its own element.
            HashMap<String,Integer> unMappedEmailIds = filterUnmappedMailId(mailIds);
            if (unMappedEmailIds.isEmpty()) 
            {
                continue;
            }
            for(String mailId : unMappedEmailIds.keySet()) 
            {
                JSONObject element = new JSONObject();
                // The key and index together give each address in a row its own id. For example,
                // template 7 with an unknown address at position 1 gives "7_1".
                element.put(pkColumnName, pkVal+"_"+String.valueOf(unMappedEmailIds.get(mailId)));
                element.put(emailColumnName, mailId);
                if (tableName.equals("Ptrx_NotifyTemplate")) 
                {
                    element.put("TEMPLATE_NAME", parseTemplateName(templateName));
                }
                content.put(element);
            }
        }
        // content is attached after the loop, so a table with no unknown addresses still yields an
        // object with its tab_id and an empty content array.
        mailIdsObject.put("content", content);
        return mailIdsObject;
    }
    
    public static JSONArray scanUnMappedEmailIds() throws Exception
    {
        // Sources scanned: notify templates, license expiry notifications, user sessions and PKI mails
        JSONArray unMappedEmails = new JSONArray();
        // Tab ids 1, 2 and 3 tag the notify template, licence expiry notification and user session
        // results, in that order. The user sessions table name comes from MSPUtil.
        unMappedEmails.put(getMailIdsFromTables("Ptrx_NotifyTemplate","MAILIDTONOTIFY","TEMPLATE_ID",1));
        unMappedEmails.put(getMailIdsFromTables("Ptrx_LicenseExpNotifyDetail","MAILIDTONOTIFY","NOTIFY_ID",2));
        unMappedEmails.put(getMailIdsFromTables(MSPUtil.getUserSessionsTableName(),"EMAILID","SESSION_ID",3));
        // The PKI result is appended as returned and gets no tab id from this method.
        unMappedEmails.put(PKIIntegrationUtil.getInstance().getKMPUnmappedMails());
        return unMappedEmails;
    }

    /**
     * Copies a JSONArray into a JSONObject array in the same order. Every element must be a
     * JSONObject, or the cast throws ClassCastException; an empty array gives an empty result.
     */
    public static JSONObject[] getAsJSONObjectArray(JSONArray content)
    {
        ArrayList<JSONObject> objectArray = new ArrayList<>();
        for (int i=0; i<content.length(); i++)
        {
            objectArray.add((JSONObject)content.get(i));
        }
        return objectArray.toArray(new JSONObject[0]);
    }

    /**
     * Replaces USERNAME, FULLNAME and EMAILID with "Anonymous" on every session row whose USERNAME
     * matches. An update failure is logged and its stack trace printed but not thrown, so callers
     * cannot tell whether rows changed.
     */
    public static void maskPIIDataInUserSessions(String userName) throws Exception
    {
    	logger.log(Level.INFO, "Attempting to mask user data in User sessions Table...");
            // The table name is fetched before the try, so a failure there propagates to the
            // caller, unlike an update failure.
            String userSessionsTableName= MSPUtil.getUserSessionsTableName();
        try{
            UpdateQueryImpl updateObject = new UpdateQueryImpl(userSessionsTableName);
            Criteria updateCriteria = new Criteria(new Column(userSessionsTableName, "USERNAME"), userName, 0);
            updateObject.setCriteria(updateCriteria); 
            updateObject.setUpdateColumn("USERNAME", "Anonymous");
            updateObject.setUpdateColumn("FULLNAME", "Anonymous");
            updateObject.setUpdateColumn("EMAILID", "Anonymous");
            PersistenceHandler.persistence.update(updateObject);
        } catch (Exception e) 
        {
            logger.log(Level.INFO, "Exception occured while masking the user Info in User sessions Table.");
            e.printStackTrace(); 
        }
    }
    
    /**
     * Overwrites this user's entries in the audit table with "Anonymous": NAME and OPERATEDBY rows
     * matching the user's audit name, and USERNAME rows matching userName. Each update has its own
     * try, so a failing update is logged and the next one is still attempted.
     */
    public static void maskPIIDataInAudits(Long userId, String userName) throws Exception
    {
    	// The audit name is looked up once, before any update, and is the match value for both the
    	// NAME and OPERATEDBY updates.
    	String fullName = PMPUtils.getUserAuditName(userId); 
        String userAuditTableName= MSPUtil.getAuditTableName();
        
    	logger.log(Level.INFO, "Attempting to mask user data in User Audit Table... :: USERNAME : " + userName);
    	logger.log(Level.INFO, "Attempting to mask the Full Name of this user in User Audit Table... :: COLUMN : NAME");
        try{
            UpdateQueryImpl updateObject = new UpdateQueryImpl(userAuditTableName);
            // The NAME criteria is built with comparator code 12, while the OPERATEDBY and
            // USERNAME criteria use 0.
            Criteria updateCriteria = new Criteria(new Column(userAuditTableName, "NAME"), fullName, 12);
            updateObject.setCriteria(updateCriteria); 
            updateObject.setUpdateColumn("NAME", "Anonymous");
            PersistenceHandler.persistence.update(updateObject);
        } catch (Exception e) 
        {
            logger.log(Level.INFO, "Exception occured while masking the Full Name in User Audit Table :: COLUMN : NAME" );
            e.printStackTrace(); 
        }

        logger.log(Level.INFO, "Attempting to mask the Full Name of this user in User Audit Table... :: COLUMN : OPERATEDBY");
        try{
            UpdateQueryImpl updateObject = new UpdateQueryImpl(userAuditTableName);
            Criteria updateCriteria = new Criteria(new Column(userAuditTableName, "OPERATEDBY"), fullName, 0);
            updateObject.setCriteria(updateCriteria); 
            updateObject.setUpdateColumn("OPERATEDBY", "Anonymous");
            PersistenceHandler.persistence.update(updateObject);
        } catch (Exception e) 
        {
            logger.log(Level.INFO, "Exception occured while masking the Full Name in User Audit Table... :: COLUMN : OPERATEDBY");
            e.printStackTrace(); 
        }

        logger.log(Level.INFO, "Attempting to mask the username of this user in User Audit Table... :: COLUMN : LUSER");
        try{
            UpdateQueryImpl updateObject = new UpdateQueryImpl(userAuditTableName);
            Criteria updateCriteria = new Criteria(new Column(userAuditTableName, "USERNAME"), userName, 0);
            updateObject.setCriteria(updateCriteria); 
            updateObject.setUpdateColumn("USERNAME", "Anonymous");
            PersistenceHandler.persistence.update(updateObject);
        } catch (Exception e) 
        {
            logger.log(Level.INFO, "Exception occured while masking the username in User Audit Table... :: COLUMN : LUSER");
            e.printStackTrace(); 
        }

    }

    /**
     * Anonymises the session table first, then the audit table. Because the session step swallows
     * update failures, a failed session update does not stop the audit updates.
     */
    public static void maskPIIData(Long userId,String userName) throws Exception
    {	
        maskPIIDataInUserSessions(userName);
        maskPIIDataInAudits(userId, userName);
    }
    
    /**
     * Deletes PKI unmapped mails, each given as text that splits on "::" into at least three
     * parts. Returns "SUCCESS" when every deletion reports success, including for an empty array.
     * Returns "FAILURE" at the first false result, and later entries are not attempted.
     */
    public static String deletePKIUnmappedEmails(String[] kmpEmailIds) throws Exception
    {
        String message = "SUCCESS";
        Boolean isDeleteSuccess = false;
        for(String kmpEmailId : kmpEmailIds) 
        {
            String[] data = kmpEmailId.split("::");
            // The parts go to deleteUnmappedMail in the order first, third, second. An entry with
            // fewer than three parts throws ArrayIndexOutOfBoundsException.
            isDeleteSuccess = PKIIntegrationUtil.getInstance().deleteUnmappedMail(data[0],data[2],data[1]);
            if (!isDeleteSuccess)
            {
                message = "FAILURE";
                break;
            }
        }
        return message;
    }
}
