/*
 * Builds the per-row display data for menu items in several list views, returning a JSONObject of
 * keys such as cssClass, action, onClickMethod, tooltip handlers, displayName, icon and text that
 * the client uses to draw each control. getExtraOptions starts from the parent's object, reads row
 * values from the TransformerContext and parameters from the request, and branches first on the
 * view's unique id and then on the menu item id. Permissions come from request.isUserInRole and
 * user options, and server state comes from ClientUtil, so one item can come out active, disabled
 * with a tooltip, or hidden. Any exception is printed and the partly filled object is still
 * returned.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Menu handler whose real work is in getExtraOptions; the other overrides either delegate to the
 * parent or return nothing.
 */
public class ResourceMenuHandler extends PMPEmberMenuHandler {

	/**
	 * Left empty, so no state is prepared here for later calls.
	 */
	public void initMenuHandler(ViewContext viewContext) {
	}

	@Override
	public int handleMenuItem(String menuItemId, ViewContext vc, TransformerContext context) {
		// The parent's result is returned in every case: a value other than 1 is passed straight
		// back, and 1 is returned as 1.
		int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId, vc, context);
		if(superHandleMenuItemReturnValue != 1) {
			return superHandleMenuItemReturnValue;
		}
		return 1;
	}
	
	/**
	 * Returns null, so this handler adds no rendering attributes for the menu as a whole; per-item
	 * data comes only from getExtraOptions.
	 */
	public JSONObject getRenderingAttrForMenu(ViewContext viewContext,
			TransformerContext transCntxt) throws Exception {
		return null;
	}

	/**
	 * Adds or overwrites keys in the parent's options object for one menu item in one row. The
	 * view blocks are separate ifs, so more than one can run in a single call. For example, a
	 * CompleteShareMenu item in GroupView passes through the group block, which sets action, and
	 * then through the share block, which overwrites action.
	 */
	@Override
	public JSONObject getExtraOptions(String menuItemId, ViewContext vc, TransformerContext context) throws Exception {
		JSONObject menuDetails = super.getExtraOptions(menuItemId, vc, context);
		String viewName = vc.getUniqueId();	
		// Defaults sent with GroupView rows: isSlave stays false there, isEnable changes only for
		// PasswordRotationMenu, and isEdition is never set to true.
		boolean isSlave=false,isEnable=true,isEdition=false;
		HttpServletRequest request = vc.getRequest();
		try{
			// Password history rows are handled first; the else-if chain on menu item ids that
			// follows runs only for other views.
			if("ViewHistory".equals(viewName))
			{
				int rowIdx = context.getRowIndex();
				// The history row's password value. It is written into the page only on the
				// branches where retrieval reason is off.
				String org_ColValue=(String) context.getAssociatedPropertyValue("Ptrx_PasswordHistory.PASSWORD");
				boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
				String accName = (String) context.getAssociatedPropertyValue("ACCOUNTNAME");
				String resName = (String)context.getAssociatedPropertyValue("Ptrx_Resource.RESOURCENAME");
				// Certificate rows get no copy, show or hide controls; the final else below offers
				// the stored file instead. A null value here throws while unboxing, and the outer
				// catch then returns whatever has been built so far.
				boolean isCertificateEnabled = (Boolean) context.getAssociatedPropertyValue("ISCERTIFICATEENABLED");
				long passId = (Long) context.getAssociatedPropertyValue("Ptrx_PasswordHistory.PASSWDID");
				
				// Mask text shown in place of the password until it is revealed.
				String tmpPass = "****";
				// This view needs the ACCOUNTID request parameter; without it, new Long(null)
				// throws and the outer catch returns the parent's options unchanged.
				String accIdString = request.getParameter("ACCOUNTID");
				Long resourceId = PMPNotificationUtils.getResourceId(new Long(accIdString));
				Long userID=PersistenceHandler.getUserId(request);
				String osType=PersistenceHandler.getOSType(resourceId);
				// Auto logon helpers available for the resource's OS type; a non-empty list means
				// auto logon is possible.
				ArrayList autoLogon=PMPUtils.getAutoLogonHelper(osType,request);
				boolean isUserCheck = !PMPUserUtil.isUserWithAdminTypeRole(userID);
				boolean isAutoLogon = autoLogon!=null && autoLogon.size() > 0;
				// Retrieval is blocked when helpers exist and either the user has no admin-type
				// role and lacks the PASSRETRIVEDFORAUTOLOGON option, or the password is masked
				// for this user and resource. Example: a non-admin user with two helpers and the
				// option off gives true.
				boolean isAutoLogonBlockPassRetrieval = (isUserCheck && isAutoLogon && !PMPUtils.isUserOptionEnabled(userID, "PASSRETRIVEDFORAUTOLOGON")) || (isAutoLogon && PMPUtils.isPasswordMasked(userID.longValue(),resourceId));
				
				// The copy item has three outcomes: hidden with only a tooltip, a call that passes
				// names and the password id, or a call that embeds the password itself.
				if(menuItemId.equals("ViewHistoryCopyPasswordMenuID"))
				{
					if(!isCertificateEnabled) {
						String cssClass = "hand icon-copy iconlf copy_password_to_clipboard";
						String onMouseOverMethod ="Tip('"+I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard")+"',this,'bottom');";
						String onMouseOutMethod = "UnTip(this);";
						// A blocked copy icon gets cssClass hide and no click handler; only the
						// tooltip text changes.
						if (isAutoLogonBlockPassRetrieval) {
							onMouseOverMethod = "Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.RetrievalReasonToolTip") +"',this)";
							cssClass = "hide";
						} else if(retrievalReason) {
							// Names are HTML-attribute encoded after each backslash is doubled, so
							// they stay intact inside the quoted JavaScript arguments. For
							// example, DOM\admin becomes DOM\\admin. The password is not embedded
							// on this branch; only its id is passed.
							menuDetails.put("id", "cph"+rowIdx);
							menuDetails.put("onClickMethod", "copyPasswordHistory('cph"+rowIdx+"','"+PasstrixliteUtil.encodeHTMLAttribute(resName.replaceAll("\\\\","\\\\\\\\"))+"','"+PasstrixliteUtil.encodeHTMLAttribute(accName.replaceAll("\\\\","\\\\\\\\"))+"','"+passId+"')");
						} else {
							// Only on this branch is the password itself put into the click
							// handler, JavaScript-encoded.
							menuDetails.put("onClickMethod", "CopyUserToClipBoard('"+PasstrixliteUtil.encodeJavaScript(org_ColValue)+"')");
						}
						menuDetails.put("cssClass", cssClass);
						menuDetails.put("onMouseOverMethod", onMouseOverMethod);
						menuDetails.put("onMouseOutMethod", onMouseOutMethod);
					}
				}
				else if(menuItemId.equals("ViewHistoryHidePasswordMenuID"))
				{
					// The hide control starts with cssClass hide on every branch. Its id pairs
					// with the show control's id: osph and osplh3 with retrieval reason, osp and
					// ospl3 without. For row 4, that gives osph4 and osplh34.
					if(!isCertificateEnabled) {
						String cssClass = "hide";
						String onMouseOverMethod = "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Hide_old_Password")+"',this);";
						String onMouseOutMethod = "customUnTip(this);";
						if (isAutoLogonBlockPassRetrieval) {
							onMouseOverMethod = "Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.RetrievalReasonToolTip") +"',this)";
						} else if(retrievalReason) {
							menuDetails.put("id", "osph"+rowIdx);
							menuDetails.put("onClickMethod", "HidePass_HistoryRes('osph"+rowIdx+"','osplh3"+rowIdx+"','"+PasstrixliteUtil.encodeHTMLAttribute(resName)+"','"+PasstrixliteUtil.encodeHTMLAttribute(accName)+"')");
						} else {
							menuDetails.put("id", "osp"+rowIdx);
							// Without retrieval reason the real password travels in value here,
							// while the show item displays tmpPass. Both items are given the same
							// ShowPass_CustomRes call with the same pair of ids.
							menuDetails.put("value", org_ColValue);
							menuDetails.put("onClickMethod", "ShowPass_CustomRes('osp"+rowIdx+"','ospl3"+rowIdx+"')");
						}
						menuDetails.put("onMouseOverMethod", onMouseOverMethod);
						menuDetails.put("onMouseOutMethod", onMouseOutMethod);
						menuDetails.put("cssClass", cssClass);
					}
				}
				else if(menuItemId.equals("ViewHistoryShowPasswordMenuID"))
				{
					if(!isCertificateEnabled) {
						String cssClass = "hand";
						String onMouseOverMethod = "Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Show_old_password")+"',this);";
						String onMouseOutMethod = "customUnTip(this);";
						// A blocked show control gets an id and the value #### but no click
						// handler, so the password cannot be revealed from it.
						if (isAutoLogonBlockPassRetrieval) {
							onMouseOverMethod = "Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.RetrievalReasonToolTip") + "',this)";
							menuDetails.put("id", "osplh3"+rowIdx);
							menuDetails.put("value","####");
						} else if(retrievalReason) {
							menuDetails.put("id", "osplh3"+rowIdx);
							menuDetails.put("value", tmpPass);
							// Names are URL-encoded for this call, whereas the hide branch
							// HTML-attribute encodes them.
							menuDetails.put("onClickMethod", "ShowPass_HistoryRes('osph"+rowIdx+"','osplh3"+rowIdx+"','"+PasstrixliteUtil.encodeURL(resName)+"','"+PasstrixliteUtil.encodeURL(accName)+"','"+passId+"')");
						} else {
							menuDetails.put("id", "ospl3"+rowIdx);
							menuDetails.put("value", tmpPass);
							menuDetails.put("onClickMethod", "ShowPass_CustomRes('osp"+rowIdx+"','ospl3"+rowIdx+"')");
						}
						menuDetails.put("onMouseOverMethod", onMouseOverMethod);
						menuDetails.put("onMouseOutMethod", onMouseOutMethod);
						menuDetails.put("cssClass", cssClass);
					}
				}
				else {
					// Certificate history rows show the file name as a link. With retrieval
					// reason, ShowCertificateHistory receives the element id and the download URL;
					// otherwise a plain href goes straight to the download.
					if (isCertificateEnabled) {
						// Reads the same PASSWDID property as passId, this time as a Long for
						// building the URL.
						Long historyId=(Long)context.getAssociatedPropertyValue("Ptrx_PasswordHistory.PASSWDID");
						String fileName=(String)context.getAssociatedPropertyValue("Ptrx_PasswordHistory.FILENAME");
						menuDetails.put("onMouseOverMethod", "Tip('"+PasstrixliteUtil.encodeJavaScript(fileName)+"',this);");
						menuDetails.put("onMouseOutMethod", "UnTip(this);");
						menuDetails.put("cssClass", "blueLinks");
						if(retrievalReason) {
							menuDetails.put("id","file"+rowIdx);
							menuDetails.put("value", fileName);
							menuDetails.put("onClickMethod", "ShowCertificateHistory('file"+rowIdx+"','jsp/xmlhttp/AjaxResponse.jsp?PASSWDID="+historyId+"&RequestType=downloadHistoryCertificate')");
						} else {
							menuDetails.put("value", fileName);
							menuDetails.put("href","jsp/xmlhttp/AjaxResponse.jsp?PASSWDID="+historyId+"&RequestType=downloadHistoryCertificate");
						}
					}
				}
			}			
			else if(menuItemId.equals("ResGrpResViewMenuId")) {
				Long sysId = (Long) context.getAssociatedPropertyValue("GROUPID");
				Object resNameObj = context.getAssociatedPropertyValue("GNAME");
				// The group name is read through MSPUtil only when present; a null GNAME gives an
				// empty display name.
				String sysName = resNameObj != null ? MSPUtil.getStringForSCharColumn(resNameObj,sysId,"GROUPID") : "";
				menuDetails.put("displayName", sysName);
			}
			else if("CmdSetViewColMenuId".equals(menuItemId)) {
				String sysName = (String) context.getAssociatedPropertyValue("CommandSet.NAME");
				menuDetails.put("displayName", sysName);
			}
			else if(menuItemId.equals("IisWebconfMenuItem")) {
				String line=(String) context.getAssociatedPropertyValue("IISWebsiteList.WEBCONFLINE");
				menuDetails.put("Line", line);
				Timestamp time=(Timestamp) context.getAssociatedPropertyValue("IISWebsiteList.TIMESTAMP");
				menuDetails.put("time", time);
			}

			//User Sharing
			else if("GrantChangeShare".equals(menuItemId) || "RGGrantChangeShare".equals(menuItemId))
			{
				// src is cleared so these sharing items carry no image source.
				menuDetails.put("src","");
				Object accessType=context.getAssociatedIndexedValue("ACCESSTYPE");
				String shareType=accessType!=null?String.valueOf(accessType):null;
				String displayName="";

				// No access type means nothing is shared yet, so the item offers Grant. The values
				// readonly, readwrite and complete offer Change. Any other value leaves
				// displayName empty and sets no title here.
				if(shareType==null)
				{
					menuDetails.put("title", I18NUserUtil.getMsg("pmp.usersharing.Grant"));
					displayName=I18NUserUtil.getMsg("pmp.usersharing.Grant");
				}
				else if(shareType.equals("readonly") || shareType.equals("readwrite") || shareType.equals("complete"))
				{
					menuDetails.put("title", I18NUserUtil.getMsg("pmp.usersharing.Change"));
					displayName=I18NUserUtil.getMsg("pmp.usersharing.Change");
				}
				menuDetails.put("displayName", displayName);
			}
			else if(menuItemId.equals("RevokeShare"))
			{
				menuDetails.put("src","");
				menuDetails.put("title", I18NUserUtil.getMsg("pmp.usersharing.Revoke"));
				menuDetails.put("displayName", I18NUserUtil.getMsg("pmp.usersharing.Revoke"));
			}

			// Group views fill action, text and icon from empty defaults. text holds a message key
			// that is translated only at the end, and icon is resolved through CDNServerUtil.
			// Items that match no branch still get all three keys, built from the empty defaults.
			if("GroupView".equals(viewName)|| "SuperGroupView".equals(viewName))
			{
				Long groupId=(Long)context.getAssociatedPropertyValue("GROUPID");
				// String.valueOf turns a null GNAME into the text "null", so the comparison with
				// Default Group below cannot throw.
				String groupName=String.valueOf(context.getAssociatedPropertyValue("GNAME"));
				String action="",icon="",text="";
				if(menuItemId.equals("CellBulkPassChangeMenu"))
				{
					// Users without the PasswordVerification_Basic feature role get nothing set
					// here, so this item keeps empty action, text and icon.
					if(request.isUserInRole(Roles.FeatureRole.get("PasswordVerification_Basic").roleName))
					{
						if(!ClientUtil.isSlave() && !ClientUtil.isMSSQLSlave)
						{
							action="invokeMenuAction";
							icon="/themes/passtrix/images/change_password.gif";
							text="jsp.admin.GeneralSetting.Password_Reset";
						}
						else
						{
							icon="/themes/passtrix/images/change_pass_disabled.gif";
							text="java.GeneralTransformer.Slave_is_not_permitted_to";
						}
					}
				}
				else if(menuItemId.equals("EditResGroupMenuItem"))
				{
					// The group named Default Group always gets the disabled edit icon and no
					// action, whatever the server state.
					if(groupName.equals("Default Group"))
					{
						icon="/themes/passtrix/images/edit_disabled.gif";
						text="java.GeneralTransformer.Not_Permitted";
						if(ClientUtil.getUserPerf())
						{
						}
					}
					else if(!ClientUtil.isSlave())
					{
						icon="/themes/passtrix/images/editicon.gif";
						text="java.ResGrpTransformer.Edit_Resource_Group";
						action="invokeMenuAction";
						if(ClientUtil.getUserPerf())
						{
						}
					}
					else
					{
						icon="/themes/passtrix/images/edit_disabled.gif";
						text="java.GeneralTransformer.Slave_is_not_permitted_to";
						if(ClientUtil.getUserPerf())
						{
						}
					}
				}
				else if(menuItemId.equals("PasswordRotationMenu"))
				{
					boolean isNextScheduleAvailable = false;
					// isEnable simply mirrors whether a next schedule exists for the group.
					// Outside slave servers, the icon also switches between the active and
					// disabled forms.
					isNextScheduleAvailable = PasswordRotationUtil.isNextScheduleAvailable(groupId);
					if(isNextScheduleAvailable) 
					{
						isEnable=true;
					}
					else 
					{
						isEnable=false;
					}
					// The action is enabled only with the PasswordReset_Remote role on a server
					// that is neither kind of slave; otherwise only an explanatory text key is
					// set.
					if(request.isUserInRole(Roles.FeatureRole.get("PasswordReset_Remote").roleName))
					{
						if( !ClientUtil.isSlave() && !ClientUtil.isMSSQLSlave) 
						{
							action="invokeMenuAction";
							text="java.ReportUtil.Schedule_Password_Reset";
							if(isNextScheduleAvailable)
								icon="/themes/passtrix/images/password_reset.gif";
							else
								icon="/themes/passtrix/images/password_dreset.gif";
						} 
						else 
						{
							icon="/themes/passtrix/images/password_dreset.gif";
							text="java.GeneralTransformer.Slave_is_not_permitted_to";
						}
					} 
					else
					{
						icon="/themes/passtrix/images/password_dreset.gif";
						text="java.ScheduleTransformer.Password_reset_operation";
					}
				}
				else if(menuItemId.equals("ResGrpIntegrityCheckMenu"))
				{
					// Without the PasswordVerification_Basic role, nothing is set for integrity
					// check, leaving the empty defaults.
					if(request.isUserInRole(Roles.FeatureRole.get("PasswordVerification_Basic").roleName))
					{
						if(ClientUtil.isSlave() && !ClientUtil.isMSSQLSlave)
						{
							icon="/themes/passtrix/images/disabled_psync.gif";
							text = "java.GeneralTransformer.Slave_is_not_permitted_to";
						}
						else 
						{
							action="invokeMenuAction";
							icon="/themes/passtrix/images/psync.gif";
							text="java.GeneralTransformer.Verify_Password";
						}
					}
				}

				// The flags are written before the second chain of item ids, so they reach every
				// GroupView item, whichever branch matches.
				menuDetails.put("isSlave", isSlave);
				menuDetails.put("isEnable",isEnable);
				menuDetails.put("isEdition",isEdition);
				// A second chain, independent of the first; since the ids differ, an item matches
				// in at most one of the two chains.
				if(menuItemId.equals("NotifyMenu")) 
				{
					if(!ClientUtil.isSlave) 
					{
						// Disabled icon and "allowed only" text are the defaults; they are
						// replaced only when the user holds the PasswordNotification role.
						icon = "/themes/passtrix/images/action_disabled.gif";
						text ="java.GeneralTransformer.Password_actions_is_allowed_only";
						if(request.isUserInRole(Roles.FeatureRole.get("PasswordNotification").roleName))
						{
							icon = "/themes/passtrix/images/action_profile.gif";
							text = "jsp.resources.passwordreset.PasswordNotify.Configure_Password_Actions";
							action="invokeMenuAction";	
							
						}
					}
					else
					{
						icon = "/themes/passtrix/images/action_disabled.gif";
						text = "java.GeneralTransformer.Slave_is_not_permitted_to";  
					}
				}

				else if(menuItemId.equals("ExportGroupPasswordMenu"))
				{
					if(!ClientUtil.isSlave)
					{
						icon = "/themes/passtrix/images/export-html-scheduled_d.png";
						text ="java.GeneralTransformer.Password_actions_is_allowed_only";
						if(request.isUserInRole(Roles.FeatureRole.get("ExportPassword_EncrytedHTML_Schedule").roleName))
						{
							// The active icon needs an existing schedule named after the group;
							// for group 12, the schedule name is Export_HTML_Group_12. Without
							// one, the action is still enabled but the disabled-looking icon
							// stays.
							if(PasswordRotationUtil.isNextScheduleAvailable(groupId,"Export_HTML_Group_"+groupId))
							{
								icon="/themes/passtrix/images/export-html-scheduled.png";
							}
							text ="jsp.resources.resourcegroups.ExportGroupPasswords";
							action="invokeMenuAction";
						}
					}
					else
					{
						icon = "/themes/passtrix/images/export-html-scheduled_d.png";
						text = "java.GeneralTransformer.Slave_is_not_permitted_to";
					}
				}

				else if(menuItemId.equals("ScheduleGroupDiscoveryMenu"))
				{
					// Discovery scheduling additionally requires the isSlaveServer flag to be
					// false; the schedule name follows the same pattern, for example
					// Account_Discovery_Group_12.
					if(!ClientUtil.isSlave && !ClientUtil.isSlaveServer)
					{
						icon = "/themes/passtrix/images/import_now_ico_d.gif";
						text ="java.GeneralTransformer.Password_actions_is_allowed_only";
						if(request.isUserInRole(Roles.FeatureRole.get("UserAccount_Discover").roleName))
						{
							if(PasswordRotationUtil.isNextScheduleAvailable(groupId,"Account_Discovery_Group_"+groupId))
							{
								icon="/themes/passtrix/images/import_now_ico.gif";
							}
							text ="java.GroupAccountDiscoveryTask.Account_Discovery_Schedule";
							action="invokeMenuAction";
						}
					}
					else
					{
						icon = "/themes/passtrix/images/import_now_ico_d.gif";
						text = "java.GeneralTransformer.Slave_is_not_permitted_to";
					}
				}
				menuDetails.put("action", action);
				menuDetails.put("text", I18NUserUtil.getMsg(text));
				menuDetails.put("icon",CDNServerUtil.getFilePath(icon));
			}
			
			// Request release views build two sub-objects: item1 is the status label or the
			// approve control, and item2 is the check-in control. They are added to menuDetails
			// only for the three item ids checked below.
			if("RequestReleaseView".equals(viewName) || "RequestReleaseCompleteView".equals(viewName)) {
				Long status = (Long) context.getAssociatedPropertyValue("STATUS");
				Long passwdId = (Long) context.getAssociatedPropertyValue("PASSWDID");
				Long userId = (Long) context.getAssociatedPropertyValue("USER_ID");
				Long resId = (Long) context.getAssociatedPropertyValue("RESOURCEID");
				Long requestId = (Long)context.getAssociatedPropertyValue("REQUESTID");
				// The account id and access control id are looked up from the password id for
				// every item in these views, including items that go on to build nothing.
				Long accountId = ResourceUtils.getAccountId(passwdId);
				Long accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
				Long userID =PersistenceHandler.getUserId(request);
				Long loginId = PasstrixliteUtil.getUserId();
				boolean isHelpDeskSDP = AccessControlUtils.isHelpdeskSDP(accessControlId);
				JSONObject item1 = new JSONObject ();
				JSONObject item2 = new JSONObject ();
				
				if ("RequestReleaseActionMenuItem".equals(menuItemId) || "AccessRequestsWorkFlowMenuItem".equals(menuItemId) || "AccessRequestsStatusMenuItem".equals(menuItemId)) {
				    isSlave = ClientUtil.isSlave();
				    boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
				    boolean RestrictPwdAcsSecSrvrAcsCtrl = true;
				    // Restriction of secondary servers is on by default. It is lifted only when
				    // the system property PwdAcsSecSrvr.AcsCtrl is exactly true.
				    if ("true".equals(PasstrixliteUtil.getSystemProperty("PwdAcsSecSrvr.AcsCtrl", "false"))) {
				    	RestrictPwdAcsSecSrvrAcsCtrl = false;
				    }
					// Status 3 shows the label from the In_Use key and a check-in button. For
					// example, password 5, user 7 and row 2 give the call
					// PasswordAdminCheckin(5,7,2).
					if (status == 3) {
						int rowIdx = context.getRowIndex();
						item2.put("id", "checkin_button_id_"+rowIdx);
						item1.put("style", "color:#0000FF;");
						item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.In_Use"));
							item2.put("class","prlabel checkin");
							item2.put("displayName",I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In"));
							item2.put("methodName", "PasswordAdminCheckin(" + passwdId + "," + userId + ","+rowIdx+")");
							item2.put("emberActionName", "commonMenuAction");
							item2.put("action", "invokeMenuAction");
							item2.put("emberAction", "executeJsFuncgetUrlRefreshView");
						// On a restricted slave or MSSQL slave, the labels stay but item2's action
						// is emptied and a tooltip explains why. The methodName set above remains,
						// but no action invokes it.
						if ((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) {
							item1.put("style", "color:#0000FF;");
							item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.In_Use"));
								item2.put("class","prlabel checkin");
								item2.put("displayName",I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In"));
								item2.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
								item2.put("onMouseOutMethod", "UnTip(this);");
								item2.put("action", "");
						}
					}
					else if (status == 2) {
						int rowIdx = context.getRowIndex();
						item2.put("id", "checkin_button_id_"+rowIdx);
						item1.put("style", "color:#1D5F95;");
						item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Yet_To_Use"));	
							item2.put("class","prlabel checkin");
							item2.put("displayName",I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In"));
							item2.put("methodName", "PasswordAdminCheckin(" + passwdId + "," + userId + ","+rowIdx+")");
							item2.put("action", "invokeMenuAction");
							item2.put("emberAction", "executeJsFuncgetUrlRefreshView");
							item2.put("emberActionName", "commonMenuAction");
						if ((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) {
							item1.put("style", "color:#1D5F95;");
							item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Yet_To_Use"));
								item2.put("class","prlabel checkin");
								item2.put("displayName",I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In"));
								item2.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
								item2.put("onMouseOutMethod", "UnTip(this);");
								item2.put("action", "");
						}
				  	}
					else if (!(status == AccessControlUtils.AccessControlState.REQUEST_COMPLETED.stateIndentificationNumber || status == AccessControlUtils.AccessControlState.REQUEST_REJECTED.stateIndentificationNumber || status == AccessControlUtils.AccessControlState.REQUEST_CANCELED.stateIndentificationNumber)) {
						String resSyncType = PersistenceHandler.getSyncType(resId.longValue());
						boolean isJITAllowed = "Windows".equalsIgnoreCase(resSyncType);
						String width = "650";
						String height = "535";
						// The review dialog widens from 650 to 850 when JIT via PTA is enabled and
						// the resource's sync type equals Windows, ignoring case.
						if(IntegrationDataHandler.isJITViaPTAEnabled() && isJITAllowed) {
							width = "850";
							height = "535";
						}
						// Dual approval: AdminApprCount comes from the access control, and
						// approvalStatus lists the ids of admins who have already approved this
						// request.
						if (AccessControlUtils.isDualApproved(accessControlId)) {
							long AdminApprCount = AccessControlUtils.getAccessControlAdminCount(accessControlId);
							ArrayList<Long> approvalStatus = AccessControlUtils.getApprovedAdminIdList(requestId);
							// The requester is the logged-in user. No action or methodName is set,
							// so the control only shows a tooltip. That tooltip is
							// LessAdminsTooTip when the total admin count equals AdminApprCount,
							// and NoRightsTooTip otherwise.
							if (userId.equals(loginId)) {
								if (AccessControlUtils.getTotalAdminCount(accessControlId) == AdminApprCount) {
									item1.put("class", "pr_request a:hover");
									item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
									item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.LessAdminsTooTip")+"',this);");
									item1.put("onMouseOutMethod", "UnTip(this);");
									// This restricted-server or isHelpDeskSDP override recurs in
									// each branch. It keeps the label, swaps the tooltip (the SDP
									// message takes precedence), and empties both actions.
									if (((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) || isHelpDeskSDP) {
										item1.put("class", "prlabel approve");
										item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
										if(isHelpDeskSDP) {
											item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this);");	
										}
										else {
										    item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
									    }
										item1.put("onMouseOutMethod", "UnTip(this);");
										item2.put("onMouseOutMethod", "UnTip(this);");
										item1.put("action", "");
										item2.put("action", "");
									}
								} else {
									item1.put("class", "pr_request a:hover");
									item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
									item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.NoRightsTooTip")+"',this);");
									item1.put("onMouseOutMethod", "UnTip(this);");
									if (((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) || isHelpDeskSDP) {
										item1.put("class", "prlabel approve");
										item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
										if(isHelpDeskSDP) {
											item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this);");	
										}
										else {
										    item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
									    }
										item1.put("onMouseOutMethod", "UnTip(this);");
										item2.put("onMouseOutMethod", "UnTip(this);");
										item1.put("action", "");
										item2.put("action", "");
									}
								}
							} else if (approvalStatus.isEmpty()) {
							    item1.put("class", "prlabel approve");
								item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
								item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.ApproveToolTip",AdminApprCount)+"',this);");
								item1.put("onMouseOutMethod", "UnTip(this);");
								item1.put("methodName", "passwordAdminApprove(" + passwdId + "," + userId + ")");
								item1.put("action", "invokeMenuAction");
								item1.put("emberActionName", "commonMenuAction");
								item1.put("url", "jsp/xmlhttp/AccessControlAjaxResponse.jsp?RequestType=passwordRequestProcess&USERID="+userId+"&PASSWDID="+passwdId);
								item1.put("emberAction", "passwordRequestProcess");
								item1.put("dialogConfig", "{\"title\" : \""+I18NUserUtil.getMsg("java.AccessControlUtils.Password.Access.Request.Review")+"\", \"modal\" : \"true\", \"width\" : "+width+", \"height\" : "+height+" , \"appendTo\":\"#PassTrixMain_CT\"}");
								if (((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) || isHelpDeskSDP) {
									item1.put("class", "prlabel approve");
									item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
									if(isHelpDeskSDP) {
										item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this);");	
									}
									else {
									    item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
								    }
									item1.put("onMouseOutMethod", "UnTip(this);");
									item2.put("onMouseOutMethod", "UnTip(this);");
									item1.put("action", "");
									item2.put("action", "");
								}
							} else if (!approvalStatus.contains(userID)) {
								item1.put("class", "prlabel approve");
								item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
								item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.The_Password_request",approvalStatus.size())+"',this);");
                                item1.put("onMouseOutMethod", "UnTip(this);");
								item1.put("methodName", "passwordAdminApprove(" + passwdId + "," + userId + ")");
								item1.put("action", "invokeMenuAction");
								item1.put("emberAction", "executeJsFuncgetUrlRefreshView");
								item1.put("emberActionName", "commonMenuAction");
								item1.put("url", "jsp/xmlhttp/AccessControlAjaxResponse.jsp?RequestType=passwordRequestProcess&USERID="+userId+"&PASSWDID="+passwdId);
								item1.put("emberAction", "passwordRequestProcess");
								item1.put("dialogConfig", "{\"title\" : \""+I18NUserUtil.getMsg("java.AccessControlUtils.Password.Access.Request.Review")+"\", \"modal\" : \"true\", \"width\" : "+width+", \"height\" : "+height+"  , \"appendTo\":\"#PassTrixMain_CT\"}");
								if (((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) || isHelpDeskSDP) {
									item1.put("class", "prlabel approve");
									item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
									if(isHelpDeskSDP) {
										item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this);");	
									}
									else {
									    item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
								    }
									item1.put("onMouseOutMethod", "UnTip(this);");
									item2.put("onMouseOutMethod", "UnTip(this);");
									item1.put("action", "");
									item2.put("action", "");
								}
							} else {
								item1.put("class", "pr_request a:hover");
								item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
								item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.RejectToolTip")+"',this);");
								item1.put("onMouseOutMethod", "UnTip(this);");
								if (((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) || isHelpDeskSDP) {
									item1.put("style", "color:#6C6C71;");
									item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
									if(isHelpDeskSDP) {
										item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this);");	
									}
									else {
									    item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
								    }
									item1.put("onMouseOutMethod", "UnTip(this);");
									item2.put("onMouseOutMethod", "UnTip(this);");
									item2.put("action", "");
								}
							}
						} else {
							if (userId.equals(loginId)) {
								item1.put("class", "pr_request a:hover");
								item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
								item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.NoRightsTooTip")+"',this);");
								item1.put("onMouseOutMethod", "UnTip(this);");
								if (((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) || isHelpDeskSDP) {
									item1.put("class", "prlabel approve");
									item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
									if(isHelpDeskSDP) {
										item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this);");	
									}
									else {
									    item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
								    }
									item1.put("onMouseOutMethod", "UnTip(this);");
									item2.put("onMouseOutMethod", "UnTip(this);");
									item1.put("action", "");
									item2.put("action", "");
								}
							} else {
								item1.put("class", "prlabel approve");
								item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
								item1.put("methodName", "passwordApprove(" + passwdId + "," + userId + ")");
								item1.put("action", "invokeMenuAction");
								item1.put("emberActionName", "commonMenuAction");
								item1.put("url", "jsp/xmlhttp/AccessControlAjaxResponse.jsp?RequestType=passwordRequestProcess&USERID="+userId+"&PASSWDID="+passwdId);
								item1.put("emberAction", "passwordRequestProcess");
								// This dialog config omits height, unlike the dual-approval
								// dialogs, which pass both width and height.
								item1.put("dialogConfig", "{\"title\" : \""+I18NUserUtil.getMsg("java.AccessControlUtils.Password.Access.Request.Review")+"\", \"modal\" : \"true\", \"width\" : "+width+", \"appendTo\":\"#PassTrixMain_CT\"}");
								if (((isSlave || isMSSQLSlave) && RestrictPwdAcsSecSrvrAcsCtrl) || isHelpDeskSDP) {
									item1.put("class", "prlabel approve");
									item1.put("displayName",I18NUserUtil.getMsg("java.GeneralTransformer.Process_Request"));
									if(isHelpDeskSDP) {
										item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this);");	
									}
									else {
									    item1.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this);");
								    }
									item1.put("onMouseOutMethod", "UnTip(this);");
									item2.put("onMouseOutMethod", "UnTip(this);");
									item1.put("action", "");
									item2.put("action", "");
								}
							}
						}
					}
					else if ("AccessRequestsStatusMenuItem".equals(menuItemId)) {
						String displayMes = "";
						if (status == AccessControlUtils.AccessControlState.REQUEST_COMPLETED.stateIndentificationNumber) {
							displayMes = I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
						} else if (status == AccessControlUtils.AccessControlState.REQUEST_REJECTED.stateIndentificationNumber) {
							displayMes = I18NUserUtil.getMsg("pdf.digicert.rejected");
						} else if (status == AccessControlUtils.AccessControlState.REQUEST_CANCELED.stateIndentificationNumber) {
							displayMes = I18NUserUtil.getMsg("java.AccessControl.status.Canceled");
						}
						item1.put("displayName",displayMes);
					}
					else if ("AccessRequestsWorkFlowMenuItem".equals(menuItemId)) {
						item1.put("action", "invokeMenuAction");
						item1.put("emberActionName", "commonMenuAction");
						// Workflow details open in a fixed 775 by 800 dialog, loaded from the
						// request id.
						item1.put("url", "/webapi/getAccessRequestsWorkFlowDetails?requestType=getAccessRequestsWorkFlowDetails&REQUESTID="+requestId);
						item1.put("emberAction", "accessRequestDetails");
						item1.put("dialogConfig", "{\"title\" : \"Request Details\", \"modal\" : \"true\", \"width\" : 775, \"height\" : 800 , \"appendTo\":\"#PassTrixMain_CT\"}");
					}
				// Both items are always attached for these three ids, even when one of them stayed
				// empty.
				menuDetails.put("item1", item1);
				menuDetails.put("item2", item2);
				}
			}
				
			// Discovery task rows link to the status page for that task id, shown with a width of
			// 800.
			if("DiscoveryTaskStatus".equals(viewName) && menuItemId.equals("DiscoveryTaskdetailsMenuItem"))
				{
					Long taskId=(Long)context.getAssociatedPropertyValue("TASKID");
					String url = "/ResDiscoveryStatusView.ec?TASKID="+taskId;
					String title = I18NUserUtil.getMsg("jsp.resources.discovery.ResourceDiscoveryStatus.Discovery_Status");
					menuDetails.put("url", url);
					menuDetails.put("title", title);
					menuDetails.put("width", 800);
				}


		// Association buttons are enabled by default. Associate is disabled when the TYPE
		// parameter is associated, and Dissociate when it is dissociated, adding a disabled class
		// and emptying the action.
		if(viewName.equals("LSResAssociationView"))
		{
			String type=request.getParameter("TYPE");
			String action="invokeMenuAction";
			String cssClass = "btn btn-default";
			if(menuItemId.equals("AssociateResourcesMenu"))
			{

				if(type!=null && type.equals("associated"))
				{
					action = "";
					cssClass += " disabled";
				}
			}
			else if(menuItemId.equals("DissociateResourceMenu"))
			{
				if(type!=null && type.equals("dissociated"))
				{
					action = "";
					cssClass += " disabled";
				}
			}
			menuDetails.put("action",action);
			menuDetails.put("cssClass",cssClass);
		}

		// Full access is refused for the user's default group, and for a criteria group when the
		// CRITERIAADMIN option is enabled. Both checks apply only in the two resource-group
		// sharing tables with a matching OPERATIONTYPE and a RESOURCEGROUPID parameter.
		if("CompleteShareMenu".equals(menuItemId) || "RGCompleteShareMenu".equals(menuItemId) )
		{
			boolean fullAccessDisabled = false;
			if("ResourceGroupToUserGroupSharedFilterTable".equals(viewName) || "ResourceGroupToUserSharedFilterTable".equals(viewName))
			{
				String operationType=request.getParameter("OPERATIONTYPE");
				if("groupUserGroupShare".equals(operationType) || "groupUserShare".equals(operationType))
				{
					String resGrpId=request.getParameter("RESOURCEGROUPID");
					if(resGrpId != null)
					{
						boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(resGrpId));
						String userName=PasstrixliteUtil.getUserName(request);
						Long gId=PersistenceHandler.getDefaultGroupId(userName);
						// The group id parameter is compared as text. For example, RESOURCEGROUPID
						// 301 matches a default group id of 301 through toString.
						boolean isDefaultGroup=resGrpId.equals(gId.toString());
						userName=PasstrixliteUtil.getUserName(request);
						boolean isCriteriaAdmin=PMPUtils.isUserOptionEnabled(userName, "CRITERIAADMIN");
						if(isDefaultGroup)
						{
							menuDetails.put("cssClass", "disable");
							menuDetails.put("action","");
							String title = I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteriaDefaultGroupAndAccounts", I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Default_Group"));
							menuDetails.put("title",title);
							fullAccessDisabled = true;
						}
						else if(isCriteriaGroup)
						{
							if(isCriteriaAdmin)
							{
								menuDetails.put("cssClass", "disable");
								menuDetails.put("action","");
								String title = I18NUserUtil.getMsg("java.UserSharingUtil.FullAccessCannotBeGivenToCriteria");
								menuDetails.put("title",title);
								fullAccessDisabled = true;
							}
							else
							{
								menuDetails.put("cssClass", "hand");
								menuDetails.put("action","invokeMenuAction");
							}
						}
						else
						{
							menuDetails.put("cssClass", "hand");
							menuDetails.put("action","invokeMenuAction");
						}
					}
				}
			}
			// Every case not explicitly disabled ends up clickable, including other views, other
			// operation types and a missing RESOURCEGROUPID.
			if(!fullAccessDisabled) {
				menuDetails.put("cssClass", "hand");
				menuDetails.put("action","invokeMenuAction");
			}
		}
		else if("ReadOnlyShareMenu".equals(menuItemId) || "RGReadOnlyShareMenu".equals(menuItemId))
			{
				menuDetails.put("cssClass", "hand");
				menuDetails.put("action","invokeMenuAction");
			}	
		else if("ReadWriteShareMenu".equals(menuItemId) || "RGReadWriteShareMenu".equals(menuItemId))
			{
				menuDetails.put("cssClass", "hand");
				menuDetails.put("action","invokeMenuAction");

			}
		else if("RemoveShareMenu".equals(menuItemId) || "RGRemoveShareMenu".equals(menuItemId))
			{
				menuDetails.put("cssClass", "hand");
				menuDetails.put("action","invokeMenuAction");
			}
		else if(FeatureEditionMapper.isPAM() && "RemoteAppOnly".equals(menuItemId)) {
				String resIdString = request.getParameter("RESOURCEID");
				String accIdString = request.getParameter("ACCOUNTID");
				Long userId = context != null ? (Long)context.getAssociatedPropertyValue("USER_ID") : null;
				// A row without USER_ID, or no context at all, is treated as allowed.
				boolean isRemoteAppAllowed = userId != null ? AMPPMPIntegUtil.isRemoteAppAllowed(userId) : true;
				Long accountId = accIdString != null ? new Long(accIdString) : null;		
				Long resourceId = accountId == null ? new Long(resIdString) : ResourceUtils.getResourceIdFromAccountId(accountId); 
				String syncType = PersistenceHandler.getSyncType(resourceId);
				// The sync type must be exactly windows or windowsdomain, with case mattering;
				// anything else hides the item and empties its action.
				if(isRemoteAppAllowed && ("windows".equals(syncType) || "windowsdomain".equals(syncType))) {
					menuDetails.put("cssClass", "hand");
					menuDetails.put("action","invokeMenuAction");
				} else {
					menuDetails.put("cssClass", "hide");
					menuDetails.put("action","");
				}
		}
		else if("requestedUserNameMenuItem".equals(menuItemId)) {
			String fName= (String) context.getAssociatedPropertyValue("MIDDLENAME");
			String lName=(String) context.getAssociatedPropertyValue("LASTNAME");
			String loginName=(String)context.getAssociatedPropertyValue("NAME");

			String title,value;
			// The full name is built from the login name together with the MIDDLENAME and LASTNAME
			// row values.
			String fullName=UserSharingUtil.getFullName(loginName,fName ,lName);

			value=fullName;
			// The tooltip always shows the login name, JavaScript-encoded, even when the full name
			// is missing.
			title=I18NUserUtil.getMsg("java.GeneralTransformer.Login_name_")+PasstrixliteUtil.encodeJavaScript(loginName);

			menuDetails.put("onMouseOverMethod", "Tip('"+title+"',this);");
			menuDetails.put("onMouseOutMethod", "customUnTip(this);");

			// Falls back to the NA message when StringUtil.isValid rejects the full name; the
			// value is HTML-attribute encoded before it is stored.
			value=StringUtil.isValid(value)?value:I18NUserUtil.getMsg("java.AddAccountAction.NA");
			menuDetails.put("value", PasstrixliteUtil.encodeHTMLAttribute(value));
			menuDetails.put("cssClass", "hand");
		}

		}catch(Exception e){
			// Errors are only printed, so the caller receives whatever keys were added before the
			// failure.
			e.printStackTrace();
		}
		return menuDetails;
	}
}
