package com.adventnet.passtrix;
import com.adventnet.passtrix.client.usertag.UserFoldersController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON menu model for the per-resource actions on the home tab. Each entry is a
 * JSONObject whose keys (title, url, roleName, emberAction, category, width, class) are read by
 * the client.
 */
public class HomeTabViewUtils {

	/**
	 * Request parameter names read by getResourceMenuHomeTab. The values are sent by the client,
	 * so they must match the names the client uses.
	 */
	public static String iPTRX_RNAME = "PTRX_RNAME";
	public static String iPTRX_DNSN = "PTRX_DNSN";
	public static String iPTRX_RID = "PTRX_RID";
	public static String iPTRX_OSTYPE = "PTRX_OSTYPE";
	public static String iPTRX_RURL = "PTRX_RURL";

	/**
	 * Returns the action entries for one resource, passed through checkRoleNameAndExcludeMenu
	 * before returning. The order entries are put in the array is the order they are returned. On
	 * a slave server, most entries are returned disabled with a "not permitted" tooltip. On a
	 * master, the full list is built only for users whose access type qualifies.
	 */
	public JSONArray getResourceMenuHomeTab(HttpServletRequest request) throws JSONException, Exception {
		JSONArray resourceActionsArray = new JSONArray();
		JSONObject resourceActionDetails = new JSONObject();
		JSONObject dialogConfig=null;
		Long userID = PersistenceHandler.getUserId(request);
		String accessType = null;
		// The access type is read differently per database. On MSSQL a "SAT" parameter takes
		// precedence and goes through getAccessType, while a PTRX_ATYPE fallback is used exactly
		// as sent. PGSQL and every other database always pass PTRX_ATYPE through getAccessType.
		if (PersistenceHandler.isMSSQL) {
			if (request.getParameter("SAT") != null) {
				accessType = request.getParameter("SAT");
				accessType = HomeTabViewUtils.getAccessType(accessType);
			} else {
				accessType = request.getParameter("PTRX_ATYPE");
			}
		} else if (PersistenceHandler.isPGSQL) {
			accessType = HomeTabViewUtils.getAccessType(request.getParameter("PTRX_ATYPE"));
		} else {
			accessType = HomeTabViewUtils.getAccessType(request.getParameter("PTRX_ATYPE"));
		}
		// idParam is "&ID=<encoded ID>" or "" when ID is absent. This form is used by the access
		// control URL at 218. It is rebuilt with a different key at 262, so any URL that needs the
		// "&ID=" form must be built before that line.
		String idParam = (request.getParameter("ID") != null) ? "&ID=" + PasstrixliteUtil.encodeURL(request.getParameter("ID")) : "";
		// Throws NumberFormatException when PTRX_RID is missing or not numeric. In that case no
		// menu is returned.
		Long resourceId = Long.parseLong(request.getParameter(iPTRX_RID));
		String sysName = request.getParameter(iPTRX_RNAME);
		String osType = request.getParameter(iPTRX_OSTYPE);
		String syncType = ResourceUtils.getSyncType(osType);
		Long osID = PersistenceHandler.getOsId(osType);
		String resourceURL = request.getParameter(iPTRX_RURL);
		if (resourceURL == null) {
			resourceURL = "";
		}

		// A slave server gets the else branch below. There, every entry except the two reports is
		// added with class "disable" and a "not permitted" tip.
		if (!ClientUtil.isSlave) {
			// Full actions need an access type equal to the user's own ID as a string, "owned" or
			// "complete". Any other value, including null, gets only the bare Edit Resource entry
			// at 412.
			if (accessType != null &&  (accessType.equals(userID.toString()) || accessType.equals("owned") || accessType.equals("complete"))) {
				//add password
				resourceActionDetails.put("src", CDNServerUtil.getFilePath("/themes/passtrix/images/users_access.gif"));
				resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.sAdd_Accounts"));
				resourceActionDetails.put("pmpqaattr", "AddAccounts");
				resourceActionDetails.put("roleName", "UserAccount_Add");
				resourceActionDetails.put("url","/AddAccounts.ec?RESOURCEID=" + resourceId);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("category", "addAccount");
				
				resourceActionDetails.put("width", "850");
				resourceActionsArray.put(resourceActionDetails);
				// JSONArray.put keeps the object reference, so a new JSONObject must be started
				// after each put. Reusing the old one would rewrite the entry already in the
				// array. The same reset follows every put below.
				resourceActionDetails = new JSONObject();
				//edit resource 
				String url = "/AddResource_Edit.ec?RESOURCEID=" + resourceId;
				// To configure remote password reset
				boolean showConfigurePasswordReset = request.isUserInRole("PasswordReset_Remote") && (PasswordResetUtil.isResetImplementationAvailableForGivenOSType(osType) || PasswordResetUtil.isResetImplementationAvailableForGivenSyncType(syncType) || CLICommandsUtil.isCustomCli(syncType)) && !ResourceUtils.isCertificateType(osType) && !"alom".equals(syncType) && !"as400".equals(syncType) && !"none".equals(syncType);

				boolean isEditDbAttr = DBConfigurationUtil.isEditAttrEnabled(osID);

				// Only "complete" access can edit database attributes. The user-ID and "owned"
				// access types cannot, even when the resource type allows it.
				boolean showConfigureDBAttributes = "complete".equals(accessType) && isEditDbAttr;

				String dnsName = request.getParameter(iPTRX_DNSN);

				// To edit the resource
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
				resourceActionDetails.put("pmpqaattr", "EditResource");
				resourceActionDetails.put("url", url);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("roleName", "Resource_Edit");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("category", "editResource");
				resourceActionDetails.put("width", "900");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
				//Configure Password Reset
				boolean disableConfigurePasswordResetForLinux = false;
				// When remote Linux sync is enabled, a Linux resource needs at least 2 accounts to
				// configure reset. With 0 or 1 accounts the entry is shown disabled. The tip at
				// 121 is given the same count, 2.
				if ("linux".equals(syncType) && PMPUtils.isSettingEnabled("REMOTELINUXSYNC") && ResourceUtils.getNoOfAccounts(resourceId) < 2) {
					disableConfigurePasswordResetForLinux = true;
				}
				// When reset applies, one entry is always added at 138, in one of three states. It
				// is disabled as unsupported when no default plugin or custom CLI exists. It is
				// disabled asking for a DNS name when the DNS name is empty (gapps needs none).
				// Otherwise it is enabled, unless the Linux rule above disables it.
				if (showConfigurePasswordReset) {
					if (PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailable(osType) || PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailableForGivenSyncType(syncType) || CLICommandsUtil.isCustomCli(syncType)) {
						if ((dnsName != null && !dnsName.isEmpty()) || "gapps".equals(syncType)) {
							url = "/AddResourceSyncDetails.ec?RESOURCEID=" + resourceId;
							resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
							resourceActionDetails.put("pmpqaattr", "ConfigPassReset");
							resourceActionDetails.put("category", "editResource");
							resourceActionDetails.put("roleName",Roles.FeatureRole.get("PasswordReset_Remote").roleName);
							// The disabled Linux variant keeps roleName and category but gets no
							// url or emberAction, so it cannot open the dialog.
							if(!disableConfigurePasswordResetForLinux) {
								String title = I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Remote_Login_Crefentials") + " - " + PasstrixliteUtil.encodeHTML(sysName);
								// For gapps the title comes from a message that takes the encoded
								// system name as an argument, instead of being appended after " -
								// ".
								if("gapps".equals(syncType)) {
									title = I18NUserUtil.getMsg("java.resourece.configure.remotepassword.reset",new String[] {PasstrixliteUtil.encodeHTML(sysName)});
								}
								resourceActionDetails.put("dialogTitle",title);
								resourceActionDetails.put("url",url);
								resourceActionDetails.put("action", "invokeMenuAction");
								resourceActionDetails.put("emberAction", "showUserActionInDialog");
								resourceActionDetails.put("width", "830");
							}else {
								resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.general.AtleastRequiredForLinux",2)+"',this);");
								resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
								resourceActionDetails.put("class", "disable");
							}
						} else {
							resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
							resourceActionDetails.put("pmpqaattr", "ConfigPassReset");
							resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.add_resource_enter_DNS_name_2",2)+"',this);");
							resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
							resourceActionDetails.put("class", "disable");
						}
					} else {
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
						resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.configure_remote_password_reset_not_supported")+"',this);");
						resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
						resourceActionDetails.put("class", "disable");
					}
					resourceActionsArray.put(resourceActionDetails);
					
					// Auto Logon is added only for windowsdomain, windows and linux sync types, or
					// a custom CLI whose resource type is Linux. It is added even when the reset
					// entry above was disabled for a missing DNS name or too few accounts.
					if("windowsdomain".equals(syncType)||"windows".equals(syncType)||"linux".equals(syncType) || ("CustomCli".equals(syncType) && CLICommandsUtil.isResTypeAsLinux(resourceId))) {
						resourceActionDetails = new JSONObject();
						url = "/AddResourceSyncDetails.ec?RESOURCEID="+resourceId+"&AUTOLOGON=true";
						//Auto Logon
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.admin.admin.Auto_LogonBR_Helper"));
						resourceActionDetails.put("pmpqaattr", "ConfigAutoLogon");
						resourceActionDetails.put("category", "editResource");
						resourceActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
						String title = I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Remote_Login_Crefentials") + " - " + PasstrixliteUtil.encodeHTML(sysName);
						resourceActionDetails.put("dialogTitle",title);
						resourceActionDetails.put("url",url);
						resourceActionDetails.put("action", "invokeMenuAction");
						resourceActionDetails.put("emberAction", "showUserActionInDialog");
						resourceActionDetails.put("width", "720");
						resourceActionsArray.put(resourceActionDetails);
					}				
				}
				// Starts a fresh object so the database entry cannot overwrite the reset or Auto
				// Logon entry already in the array.
				resourceActionDetails = new JSONObject();
				// to configure database attributes
				if ("database".equals(ResourceTypeUtil.getCategoryByOsName(osType))) {
					if (showConfigureDBAttributes) {
						url = "/DBConfiguration_Resource.ec?RESOURCEID=" + resourceId;
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
						resourceActionDetails.put("pmpqaattr", "ConfigDBProperties");
						resourceActionDetails.put("url",url);
						resourceActionDetails.put("action", "invokeMenuAction");
						resourceActionDetails.put("roleName", "PasswordReset_Remote");
						resourceActionDetails.put("emberAction", "showUserActionInDialog");
						resourceActionDetails.put("category", "editResource");
						resourceActionDetails.put("width", "900");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					} else {
						resourceActionDetails.put("roleName", "PasswordReset_Remote");
						resourceActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
						String abbrDefaultName = PMPUtils.getOSName(osID);
						boolean isDefaultOSName = ResourceTypeUtil.isPMPDefaultResourceTypes(abbrDefaultName);

						// If editing is allowed for the type but access is not "complete" and the
						// type is not a default one, neither branch matches. That entry gets no
						// onMouseOverMethod, only onMouseOutMethod.
						if (!isEditDbAttr && !isDefaultOSName) {
							resourceActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.resource.dbConf.Cofigure_dbAttributes_disabled_at_resourceType") + "',this);");
						} else if (isDefaultOSName) {
							resourceActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.resource.dbConf.Cofigure_dbAttributes_disabled_for_defaultTypes") + "',this);");
						}
						resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
						resourceActionDetails.put("category", "editResource");
						resourceActionDetails.put("class", "disable");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					}
				}
				//Remote APP
				
				if (FeatureEditionMapper.isPAM() && ("windowsdomain".equals(syncType) || "windows".equals(syncType)) && accessType != null && (accessType.equals(userID.toString()) || "owned".equals(accessType) || "complete".equals(accessType))) {
					String mapRemoteAppUrl = "/MapRemoteAPP.ec?RESOURCEID=" + resourceId;
					resourceActionDetails= new JSONObject();
					resourceActionDetails.put("roleName", "ManageRemoteApp");
					resourceActionDetails.put("title", I18NUserUtil.getMsg("amp.manage.Connections.MapRemoteApp"));
					resourceActionDetails.put("pmpqaattr", "mapRemoteApp");
					resourceActionDetails.put("url",mapRemoteAppUrl);
					resourceActionDetails.put("action", "invokeMenuAction");
					resourceActionDetails.put("emberAction", "showUserActionInDialog");
					resourceActionDetails.put("width", "900");
					resourceActionDetails.put("category", "remoteApp");
					resourceActionsArray.put(resourceActionDetails);
				}

				// The Application Gateway entry is added for every resource on the full-access
				// path, regardless of OS or sync type.
				String associateAgUrl = "/MapApplicationGateway.ec?RESOURCEID=" + resourceId;
				resourceActionDetails= new JSONObject();
				resourceActionDetails.put("roleName", "ApplicationGateway");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.associate.Application_Gateway.Resource_Actions"));
				resourceActionDetails.put("pmpqaattr", "associateApplicationGateway");
				resourceActionDetails.put("url",associateAgUrl);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("width", "755");
				resourceActionDetails.put("category", "remoteApp");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
				// Captures the "&ID=" form of idParam before it is rewritten at 262.
				String accessControlUrl = "/AccessControlView_Resource.ec?RESOURCEID=" + resourceId + idParam;
				String resourceName = "";
				String resourceOwner = "";
				String childDialogTitle = "";
				url = "/ResourceToUserSharedFilterTable.ec?RESOURCEID=" + resourceId + idParam + "&param=resourceUserShare";
				resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
				resourceOwner = PMPUtils.getResourceOwner(resourceId);
				I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource");
				resourceActionDetails.put("url", "ResourceToUserSharedFilterTable.ec?OPERATIONTYPE=resourceUserShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("params", "OPERATIONTYPE=resourceUserShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("emberAction", "UserPerfShareInSlider");
				// The resource name and owner are HTML-attribute encoded before being put into the
				// dialog title message.
				dialogConfig=getUserPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_Users", resourceName, PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				resourceActionDetails.put("dialogConfig",dialogConfig);
				childDialogTitle=I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
				// The grant message embeds a client-side action template. For resourceId 42 it
				// reads {{action "getListOfAccounts" 42 "complete" "<child title>" "RESOURCEID"}}.
				// childDialogTitle is placed inside double quotes unencoded.
				resourceActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resources", resourceName, "{{action \"getListOfAccounts\" " + resourceId + " \"complete\" \"" + childDialogTitle + "\" \"RESOURCEID\"}}"));
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_Users"));
				resourceActionDetails.put("pmpqaattr", "ShareWithUsers");
				resourceActionDetails.put("roleName", "Resource_Share_WithUser");
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("width", "1000");
				resourceActionDetails.put("category", "share");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				// The name and owner are fetched again for the user-group entry, which is built
				// the same way as the user entry with group-specific keys and messages.
				resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
				resourceOwner = PMPUtils.getResourceOwner(resourceId);
				I18NUserUtil.getMsg("jsp.admin.users.UserSharing.To_share_the_resource_usergroup");
				resourceActionDetails.put("url", "ResourceToUserGroupSharedFilterTable.ec?OPERATIONTYPE=resourceUserGroupShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("params", "OPERATIONTYPE=resourceUserGroupShare&RESOURCEID="+resourceId);
				resourceActionDetails.put("emberAction", "UserPerfShareInSlider");
				dialogConfig=getUserGroupPerfDialogJson(I18NUserUtil.getMsg("java.UserViewUtils.Share_Owned_By_To_Other_User_Groups", resourceName, PasstrixliteUtil.encodeHTMLAttribute(resourceOwner)));
				resourceActionDetails.put("dialogConfig",dialogConfig);
				childDialogTitle=I18NUserUtil.getMsg("java.UserSharingUtil.ListOfApplicableResources");
				resourceActionDetails.put("shareGrantMessage", I18NUserUtil.getMsg("java.UserViewUtils.Grant_Permission_message_resources_usergroup", resourceName, "{{action \"getListOfAccounts\" " + resourceId + " \"complete\" \"" + childDialogTitle + "\" \"RESOURCEID\"}}"));
				resourceActionDetails.put("roleName", "Resource_Share_WithUserGroup");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_User_Groups"));
				resourceActionDetails.put("pmpqaattr", "ShareWithUserGrp");
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("width", "1000");
				resourceActionDetails.put("category", "share");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				//change ownership
				idParam = (request.getParameter("ID") != null && !"".equals(request.getParameter("ID"))) ? "&RESOURCEID=" +PasstrixliteUtil.encodeURL(request.getParameter("ID")) : "";
				url ="/ChangeResourceOwner.ec?RESOURCEID=" + resourceId + idParam;
				resourceActionDetails.put("roleName", "Resource_TransferOwnership");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
				resourceActionDetails.put("pmpqaattr", "transferOwnership");
				resourceActionDetails.put("url",url);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("width", "450");
				resourceActionDetails.put("category", "share");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				//access control
				resourceActionDetails.put("roleName","AccessControl");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Access_Control"));
				resourceActionDetails.put("pmpqaattr", "ConfigAccessCtrl");
				resourceActionDetails.put("url",accessControlUrl);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("width", "945");
				resourceActionDetails.put("category", "accessControl");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();


				// command control
				ArrayList autoLogonHelper= PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
				if(PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("CommandControlAssociate").roleName) && autoLogonHelper.contains("SSH")) {
					// Uses its own object, so resourceActionDetails stays empty for the ADSSP
					// entry that follows.
					JSONObject commandControlConfigure = new JSONObject();
					commandControlConfigure.put("category", "accessControl");
					commandControlConfigure.put("roleName","CommandControlAssociate");
					commandControlConfigure.put("pmpqaattr", "CongiureSSH");
					commandControlConfigure.put("title", I18NUserUtil.getMsg("java.command_control.role.command_control"));
					commandControlConfigure.put("url", "/ConfigureResourceCommandControl.ec?resourceId=" + resourceId);
					commandControlConfigure.put("action", "invokeMenuAction");
					commandControlConfigure.put("emberAction", "showUserActionInDialog");
					commandControlConfigure.put("width", "700");
					resourceActionsArray.put(commandControlConfigure);
				}
				// ads ss configure
				if ("windowsdomain".equals(syncType)) {
					JSONObject adsspDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ADSSP");
					resourceActionDetails.put("pmpqaattr", "AdSelfService");
					if (adsspDetails == null) {
						resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
						resourceActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
						resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Enable_ADSSP_Integration")+"',this);");
						resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
						resourceActionDetails.put("category", "accessControl");
						resourceActionDetails.put("class", "disable");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					} else {
						resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
						resourceActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
						resourceActionDetails.put("dialogTitle",(I18NUserUtil.getMsg("java.resource.ADSSP_Mapping_header") + " - " + PasstrixliteUtil.encodeHTML(sysName)));
						resourceActionDetails.put("url","/PMPAdsspDomainMapping.ec?RESOURCEID="+resourceId);
						resourceActionDetails.put("action", "invokeMenuAction");
						resourceActionDetails.put("emberAction", "showUserActionInDialog");
						resourceActionDetails.put("width", "720");
						resourceActionDetails.put("category", "accessControl");
						resourceActionsArray.put(resourceActionDetails);
						resourceActionDetails = new JSONObject();
					}

					// The ADMP entry follows the same enabled/disabled rule, but only in the PAM
					// edition. Its dialog reuses the ADSSP mapping header message.
					if (FeatureEditionMapper.isPAM()) {
						//ADMP configure
						JSONObject admpDetails = PAMConnector.pamAccess.getADMPIntegrationDetailsasJson("ManageEngine ADManager Plus");
						resourceActionDetails.put("pmpqaattr", "AdManagerPlus");
						if (admpDetails == null) {
							resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
							resourceActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
							resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.Enable_ADMP_Integration")+"',this);");
							resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
							resourceActionDetails.put("category", "accessControl");
							resourceActionDetails.put("class", "disable");
							resourceActionsArray.put(resourceActionDetails);
							resourceActionDetails = new JSONObject();
						} else {
							resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
							resourceActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
							resourceActionDetails.put("dialogTitle",(I18NUserUtil.getMsg("java.resource.ADSSP_Mapping_header") + " - " + PasstrixliteUtil.encodeHTML(sysName)));
							resourceActionDetails.put("url","/PMPAdmpDomainMapping.ec?RESOURCEID="+resourceId);
							resourceActionDetails.put("action", "invokeMenuAction");
							resourceActionDetails.put("emberAction", "showUserActionInDialog");
							resourceActionDetails.put("width", "720");
							resourceActionDetails.put("category", "accessControl");
							resourceActionsArray.put(resourceActionDetails);
							resourceActionDetails = new JSONObject();
						}
					}
				}

				// The domain account schedule needs both the UserAccount_Add and
				// UserAccount_Discover feature roles.
				if ("windowsdomain".equals(syncType) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("UserAccount_Add").roleName) && PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("UserAccount_Discover").roleName)) {
					resourceActionDetails= new JSONObject();
					resourceActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Add").roleName);
					resourceActionDetails.put("title", I18NUserUtil.getMsg("java.resource.domainaccount.schedule"));
					resourceActionDetails.put("url","/DomainAccountScheduleView.ec?RESOURCEID="+resourceId);
					resourceActionDetails.put("action", "invokeMenuAction");
					resourceActionDetails.put("emberAction", "showUserActionInDialog");
					resourceActionDetails.put("width", "1000");
					resourceActionDetails.put("category", "DomainAccountSchedule");
					resourceActionsArray.put(resourceActionDetails);
				}

				// report

				resourceActionDetails= new JSONObject();
				resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Resource_Details"));
				resourceActionDetails.put("pmpqaattr", "ResDetails");
				// This entry runs a script string through executeJsFunc instead of opening a URL.
				// resourceId is the only value inserted into it.
				resourceActionDetails.put("executeFunc", "centrePopup('/ResourceReportIndex.cc?VIEWNAME=ResourceReportView&RESOURCEID=" + resourceId + "','res',950,610,'yes',1)");
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "executeJsFunc");
				resourceActionDetails.put("category", "report");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();


				url = "/ResourceAccessUsers.ec?RESOURCEID=" + resourceId;
				resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Access_snapshot"));
				resourceActionDetails.put("url",url);
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("emberAction", "showUserActionInDialog");
				resourceActionDetails.put("pmpqaattr", "AccessSnapshot");
				resourceActionDetails.put("width", "770");
				resourceActionDetails.put("category", "report");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();

				// user folder
				if(UserFoldersController.isFeatureEnabled() && canShowUserFolder(accessType, userID)) {
					resourceName = PasstrixliteUtil.encodeHTMLAttribute(PersistenceHandler.getResourceName(resourceId));
					resourceActionDetails.put("roleName",Roles.FeatureRole.get("AllUsers").roleName);
					resourceActionDetails.put("title", I18NUserUtil.getMsg("java.manage.folder.association"));
					String urlPath = "webapi/AssociateDisassociateResFolders?requestType=AssociateDisassociateResFolders&RESOURCEID="+resourceId+"&ISBULK=false";
					resourceActionDetails.put("url", urlPath);
					resourceActionDetails.put("action", "invokeMenuAction");
					resourceActionDetails.put("emberAction", "showUserFoldersSliderView");
					resourceActionDetails.put("category", "copyPasscard");
					resourceActionDetails.put("width", "600");
					dialogConfig=getUserPerfDialogJson(I18NUserUtil.getMsg("java.manage.folder.association").concat(" - ").concat(resourceName));
					resourceActionDetails.put("dialogConfig",dialogConfig);
					resourceActionsArray.put(resourceActionDetails);
					resourceActionDetails = new JSONObject();
				}
			} else {

				// Limited access gets only an Edit Resource entry with no url, emberAction or
				// category.
				resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
				resourceActionDetails.put("action", "invokeMenuAction");
				resourceActionDetails.put("roleName", "Resource_Edit");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
			}
		} else {
			// add password
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("UserAccount_Add").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.vct.sAdd_Accounts"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") +"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("category", "addAccount");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// edit resource
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Edit").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("class", "disable");
			resourceActionDetails.put("category", "editResource");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();
			//configure password reset
			boolean showConfigurePasswordReset = request.isUserInRole("PasswordReset_Remote")
					&& PasswordResetUtil.isResetImplementationAvailableForGivenOSType(osType)
					&& !ResourceUtils.isCertificateType(osType)
					&& !"alom".equals(syncType)
					&& !"as400".equals(syncType)
					&& !"none".equals(syncType);
			// Here the database category and "complete" access are folded into one flag, so no
			// disabled variant is produced for other access types.
			boolean isEditDbAttr = "database".equals(ResourceTypeUtil.getCategoryByOsName(osType)) && "complete".equals(accessType) && DBConfigurationUtil.isEditAttrEnabled(osID);

			if (showConfigurePasswordReset) {
				resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.advert.feature.Remote_Password_Reset"));
				resourceActionDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") +"',this);");
				resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
				resourceActionDetails.put("pmpqaattr", "ConfigAutoLogon");
				resourceActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
				resourceActionDetails.put("category", "editResource");
				resourceActionDetails.put("class", "disable");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();	
			}

			//configure database attributes

			if (isEditDbAttr) {
				resourceActionDetails.put("title", I18NUserUtil.getMsg("jspf.resources.passwordreset.PostgreSQL.Configure_database_resources"));
				resourceActionDetails.put("onMouseOverMethod", "Tip('"+ I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") +"',this);");
				resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
				resourceActionDetails.put("pmpqaattr", "ConfigDBProperties");
				resourceActionDetails.put("roleName", Roles.FeatureRole.get("PasswordReset_Remote").roleName);
				resourceActionDetails.put("category", "editResource");
				resourceActionDetails.put("class", "disable");
				resourceActionsArray.put(resourceActionDetails);
				resourceActionDetails = new JSONObject();
			}

			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUser").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_Users"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "ShareWithUsers");
			resourceActionDetails.put("category", "share");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_Share_WithUserGroup").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.role.language.category.With_User_Groups"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "ShareWithUsers");
			resourceActionDetails.put("class", "disable");
			resourceActionDetails.put("category", "share");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// transfer ownership
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("Resource_TransferOwnership").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Transfer_Ownership"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("class", "disable");
			resourceActionDetails.put("category", "share");

			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// access control
			resourceActionDetails.put("roleName",Roles.FeatureRole.get("AccessControl").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Access_Control"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "ConfigAccessCtrl");
			resourceActionDetails.put("category", "accessControl");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();
			
			
			//command control

			ArrayList autoLogonHelper= PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
			// Same role and SSH condition as the master branch, but the entry is disabled and has
			// no url.
			if(PMPUserUtil.isUserWithFeatureRole(userID, Roles.FeatureRole.get("CommandControlAssociate").roleName) && autoLogonHelper.contains("SSH")) {
				JSONObject commandControlConfigure = new JSONObject();
				commandControlConfigure.put("category", "accessControl");
				commandControlConfigure.put("roleName","CommandControlAssociate");
				commandControlConfigure.put("pmpqaattr", "CongiureSSH");
				commandControlConfigure.put("title", I18NUserUtil.getMsg("java.command_control.role.command_control"));
				commandControlConfigure.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
				commandControlConfigure.put("class", "disable");
				resourceActionsArray.put(commandControlConfigure);
			}
			
			//ads ss configure
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.integrations.ADSSP"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("pmpqaattr", "AdSelfService");
			resourceActionDetails.put("category", "accessControl");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			//admp configure
			resourceActionDetails.put("roleName", Roles.FeatureRole.get("ME_Integration").roleName);
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.Configure_ADMP_Domain_Details"));
			resourceActionDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			resourceActionDetails.put("onMouseOutMethod", "UnTip(this);");
			resourceActionDetails.put("category", "accessControl");
			resourceActionDetails.put("class", "disable");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			// report
			resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
			resourceActionDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Resource_Details"));
			resourceActionDetails.put("executeFunc", "centrePopup('/ResourceReportIndex.cc?VIEWNAME=ResourceReportView&RESOURCEID=" + resourceId + "','res',950,610,'yes',1)");
			resourceActionDetails.put("action", "invokeMenuAction");
			resourceActionDetails.put("pmpqaattr", "ResDetails");
			resourceActionDetails.put("emberAction","executeJsFunc");
			resourceActionDetails.put("category", "report");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

			String url = "/ResourceAccessUsers.ec?RESOURCEID=" + resourceId;
			resourceActionDetails.put("roleName","Report_Basic_Utils_Resource");
			resourceActionDetails.put("title", I18NUserUtil.getMsg("java.GeneralTransformer.Access_snapshot"));
			resourceActionDetails.put("url",url);
			resourceActionDetails.put("action", "invokeMenuAction");
			resourceActionDetails.put("emberAction", "showUserActionInDialog");
			resourceActionDetails.put("pmpqaattr", "AccessSnapshot");
			resourceActionDetails.put("width", "770");
			resourceActionDetails.put("category", "report");
			resourceActionsArray.put(resourceActionDetails);
			resourceActionDetails = new JSONObject();

		}
		// Every branch returns through this filter with the request, so new entries need a
		// roleName for it to act on.
		return checkRoleNameAndExcludeMenu(resourceActionsArray,request);
	}

}
