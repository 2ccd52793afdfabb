/*
 * Decides which table-level menus appear for resource groups and builds the contents of the export
 * and report drop-downs. handleMenuItem defers to the parent handler, then runs its checks in
 * order: the edit role for bulk group menus, the recording role, the PICKINDIVIDUALLY setting for
 * the add-group menus, the offline export settings, and super-admin status for ownership transfer.
 * The first check that fails decides the result. getExtraOptions adds options only in the
 * GroupView and SuperGroupView views. It fills menuArray or reportArray with entries that carry
 * either an onClickMethod or a disable class with a reason.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableMenusMenuHandler extends PMPEmberMenuHandler {
	
	@Override
	public void initMenuHandler(ViewContext viewContext) {
		
	}
	
	@Override
	public int handleMenuItem(String menuItemId, ViewContext viewContext,
			TransformerContext tc) {
		HttpServletRequest request = viewContext.getRequest();
		// A parent result other than 1 is returned unchanged, so none of the checks below run in
		// that case.
		final int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId, viewContext, tc);
		if(superHandleMenuItemReturnValue != 1) {
			return superHandleMenuItemReturnValue;
		}
		boolean isResourcGroupEditRole = request.isUserInRole(Roles.FeatureRole.get("ResourceGroup_Edit").roleName);
		
		String menuWithEditRole[] = {"BulkAutoLogonChangeGroupMenu",
				"BulkEditGroupBookmarkletMenu",
				"BulkResetGroupMenu",
				"BulkEditDBAttributesGroupMenu",
				"BulkResourceGroupDiscoveryMenu",
				"BulkChangePasswordGroupMenu",
				"BulkPolicyGroupMenu" };
		List<String> menuWithEditRoleList = Arrays.asList(menuWithEditRole);
		
		// Each of the seven bulk menus returns 0 when the user lacks ResourceGroup_Edit; other
		// menu ids go on to the next checks.
		if(menuWithEditRoleList.contains(menuItemId) && !isResourcGroupEditRole) {
			return 0;
		}
		
		if("BulkEditRecordingMenu".equals(menuItemId)){
			if(!request.isUserInRole(Roles.FeatureRole.get("RemoteSessionRecording_Configure_OwnManaged").roleName)){
				return 0;
			}			
		}
		
		if("AddCriteriaGroupMenu".equals(menuItemId)) {
			// PICKINDIVIDUALLY selects which add-group menus show: both keeps both menus, criteria
			// keeps only AddCriteriaGroupMenu, and pick keeps only AddStaticGroupMenu. With pick,
			// AddCriteriaGroupMenu returns 0. Any other value, including null, returns 0 for both
			// menus.
			if(!"both".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY")) && !"criteria".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY"))) {
				return 0;
			}
		} else if("AddStaticGroupMenu".equals(menuItemId)) {
			if(!"both".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY")) && !"pick".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY"))) {
				return 0;
			}
		}
		
		// Any exception thrown by the lookups in this block makes the method return 0 instead of
		// propagating.
		try {	
			if(menuItemId.equals("ExportResourceGroupPasswordsMenu")){
				if(!PMPOfflineUtils.isRGTabEnabled()){
					return 0;
				}
			}
			
			if(menuItemId.equals("ExportPasswordsToBox")){
				long userId = PersistenceHandler.getUserId(request);
				Hashtable hash = PMPOfflineUtils.getBoxAccountDetails();//Checking whether the Box account is configured.
				// The resource group tab is checked first, so a disabled tab returns 0 even when
				// Box is configured. With the tab enabled, a disabled per-user Box upload or empty
				// Box account details return 2.
				if(!PMPOfflineUtils.isRGTabEnabled()){
					return 0;			
				}
				else if(!PMPOfflineUtils.isUploadToOfflineDeviceEnabled(userId,"IS_BOX") || (hash.isEmpty())){
					return 2;
				}			
			}
			
			if(menuItemId.equals("ExportPasswordsToAmazon")){
				long userId = PersistenceHandler.getUserId(request);
				
				if(!PMPOfflineUtils.isRGTabEnabled()){
					return 0;			
				}
				else if(!PMPOfflineUtils.isUploadToOfflineDeviceEnabled(userId,"IS_AMAZONS3")){
					return 2;
				}
			}
			
			
			// Only super admins keep the ownership transfer menu; the user id here comes from
			// PasstrixliteUtil rather than from the request.
			if ("BulkResourceGroupTransferOwnershipMenu".equals(menuItemId) && !ResourceUtils.isSuperAdmin(PasstrixliteUtil.getUserId().longValue()))
			{
				return 0;
			}			
		} catch (final Exception e) {
			return 0;
		}		

		// Reaching this point means every check that applies to this menu id has passed.
		return 1;
	}

	@Override
	public JSONObject getRenderingAttrForMenu(ViewContext viewContext,
			TransformerContext transformerContext) throws Exception {
		return null;
	}
	
	@Override
	public JSONObject getExtraOptions(String menuItemId, ViewContext vc,
			TransformerContext context) throws Exception {
		JSONObject menuDetails = super.getExtraOptions(menuItemId, vc, context);
		
		final String viewName = vc.getUniqueId();
		HttpServletRequest request = vc.getRequest();
		
		// In any other view the parent's options are returned unchanged.
		if (("GroupView".equals(viewName) || "SuperGroupView".equals(viewName))) {
			if(menuItemId.equals("ExportResourceGroupPasswordsMenu")){
				long userId = PersistenceHandler.getUserId(request);		
				final Boolean isAdmin = request.isUserInRole("Administrator");
				final boolean isExportToXLSEnabled = PMPOfflineUtils.isExportToXLSEnabled(userId);
				final boolean isExportToHTMLEnabled = PMPOfflineUtils.isExportToHTMLEnabled(userId);
				final boolean isUploadToDropboxEnabled = PMPOfflineUtils.isUploadToOfflineDeviceEnabled(userId,"IS_DROPBOX");
				boolean isOfflineAllowed = PMPOfflineUtils.isRGTabEnabled();
				final boolean isReasonForExport = PMPOfflineUtils.isXLSReasonEnabled(userId);
				final JSONArray exportArray = new JSONArray();
				JSONObject exportJson = new JSONObject();

				// The export menu is hidden when offline access is off or when none of XLS, HTML
				// and Dropbox is enabled for the user; an empty menuArray is still attached.
				if(!isOfflineAllowed || (!isExportToHTMLEnabled && !isUploadToDropboxEnabled && !isExportToXLSEnabled)){
					menuDetails.put("canShow", false);
				}else{
					// Otherwise exactly three entries are added, in the order plain text, HTML,
					// Dropbox. Each entry is either usable with an onClickMethod or disabled with
					// a reason whose text depends on whether the user has the Administrator role.
					if(isOfflineAllowed && isExportToXLSEnabled){
						exportJson.put("displayName", I18NUserUtil.getMsg("jsp.admin.pmpoffline.OfflineUserSettings_Export_Plain_Text"));
						// A read-only server disables the entry even when export is enabled.
						// Otherwise the export-reason setting decides whether a reason dialog
						// opens before the export.
						if(ClientUtil.isROServer()){
							exportJson.put("reason", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
							exportJson.put("class", "disable");
						}else if(isReasonForExport){
							exportJson.put("onClickMethod", "showReasonDialog('ExportResourceGroups','')");
						}else{
							exportJson.put("onClickMethod", "ExportGroupResourcesMenu('')");
						}
					}else{
						if(isAdmin){
							exportJson.put("class", "disable");
							exportJson.put("displayName", I18NUserUtil.getMsg("jsp.admin.pmpoffline.OfflineUserSettings_Export_Plain_Text"));
							exportJson.put("reason", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls_admin"));
						}else{
							exportJson.put("class", "disable");
							exportJson.put("displayName", I18NUserUtil.getMsg("jsp.admin.pmpoffline.OfflineUserSettings_Export_Plain_Text"));
							exportJson.put("reason", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls"));
						}					
					}
					exportArray.put(exportJson);		

					// A fresh object is created because the array holds the previous entry, and
					// reusing that object would overwrite it.
					exportJson = new JSONObject();
					if(isOfflineAllowed && isExportToHTMLEnabled){
						if(ClientUtil.isROServer()){
							exportJson.put("reason",I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
							exportJson.put("class","disable");
						}else{
							exportJson.put("onClickMethod", "exportOfflineRG('ExportAsHTML')");
						}

						exportJson.put("displayName",I18NUserUtil.getMsg("jsp.resources.ResourceView.Export_as_HTML"));
					}else{
						if(isAdmin){
							exportJson.put("class","disable");
							exportJson.put("displayName",I18NUserUtil.getMsg("jsp.resources.ResourceView.Export_as_HTML"));
							exportJson.put("reason",I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls_admin"));
						}else{
							exportJson.put("class","disable");
							exportJson.put("displayName",I18NUserUtil.getMsg("jsp.resources.ResourceView.Export_as_HTML"));
							exportJson.put("reason",I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls"));
						}
					}
					exportArray.put(exportJson);		

					exportJson = new JSONObject();
					exportJson.put("displayName",I18NUserUtil.getMsg("jsp.resources.ResourceView.Upload_to_Dropbox"));
					if(isOfflineAllowed && isUploadToDropboxEnabled){
						// Demo mode is checked before read-only mode, so a demo install always
						// shows the demo message.
						if(ClientUtil.isDemo){
							exportJson.put("class", "disable");
							exportJson.put("reason",ClientUtil.demoMessage);
						}else if(ClientUtil.isROServer()){
							exportJson.put("reason",I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
							exportJson.put("class", "disable");
						}else{
							exportJson.put("onClickMethod", "exportOfflineRG('uploadFileToDB')");
						}
					}else{
						if(isAdmin){
							exportJson.put("class", "disable");
							exportJson.put("reason",I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls_admin"));
						}else{
							exportJson.put("class", "disable");
							exportJson.put("reason",I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls"));
						}
					}
					exportArray.put(exportJson);

					menuDetails.put("canShow", true);
				}
				menuDetails.put("menuArray", exportArray);
			}else if(menuItemId.equals("ResourceGroupReports")) {
				final JSONArray exportArray = new JSONArray();
				JSONObject exportJson = new JSONObject();
				// Each report is added only when the user holds its basic report role, and a new
				// object follows each put. canShow is set to true even when no role matches and
				// reportArray is empty.
				if (request.isUserInRole(Roles.FeatureRole.get("Report_PasswordInventoryReport_Basic").roleName)) {
					exportJson.put("onClickMethod", "generateResGroupReport('Password Inventory')");
					exportJson.put("displayName",I18NUserUtil.getMsg("java.AuditUtils.Password_Inventory"));
					exportArray.put(exportJson);
					exportJson = new JSONObject();
				}
				if (request.isUserInRole(Roles.FeatureRole.get("Report_PasswordComplianceReport_Basic").roleName)) {
					exportJson.put("onClickMethod", "generateResGroupReport('Password Compliance')");
					exportJson.put("displayName",I18NUserUtil.getMsg("java.AuditUtils.Password_Compliance"));
					exportArray.put(exportJson);
					exportJson = new JSONObject();
				}
				if (request.isUserInRole(Roles.FeatureRole.get("Report_PasswordExpiryReport_Basic").roleName)) {
					exportJson.put("onClickMethod", "generateResGroupReport('Password Expiry')");
					exportJson.put("displayName",I18NUserUtil.getMsg("java.AuditUtils.Password_Expiry"));
					exportArray.put(exportJson);
					exportJson = new JSONObject();
				}
				if (request.isUserInRole(Roles.FeatureRole.get("Report_PasswordIntegrityReport_Basic").roleName)) {
					exportJson.put("onClickMethod", "generateResGroupReport('Password Integrity')");
					exportJson.put("displayName",I18NUserUtil.getMsg("java.AuditUtils.Password_Integrity"));
					exportArray.put(exportJson);
				}
				menuDetails.put("canShow", true);
				menuDetails.put("reportArray", exportArray);
			} else if (menuItemId.equals("BulkEditDisableHelpDeskMenu")) {
				// Without help desk integration the item is disabled with a configuration hint;
				// otherwise it gets the invokeMenuAction action.
				if (!HelpDeskUtil.isHelpDeskIntegrateConfigured()) {
					menuDetails.put("class", "disable");
					menuDetails.put("title", I18NUserUtil.getMsg("jsp.admin.GeneralSetting.helpdesk_conf"));
				} else {
					menuDetails.put("action", "invokeMenuAction");
				}
			}
		}

		return menuDetails;
    }	

}
