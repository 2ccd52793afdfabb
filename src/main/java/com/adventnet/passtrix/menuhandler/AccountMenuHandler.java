/*
 * Decides which menu items the account view of a resource shows, and what extra display options
 * each item carries. initMenuHandler reads the RESOURCEID and ACCESSTYPE request parameters and
 * looks up the resource's OS and sync type. It stores a menu group key, an optional more-actions
 * key and several feature flags in static fields. handleMenuItem checks each item against those
 * groups and against edition, licence, role and resource-type rules, returning 1 to show it and 0
 * to hide it, while getExtraOptions adds attributes such as isDisable or isMoreAction.
 * initMenuHandler must run first, because the other two methods read the state it sets.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.usertag.UserFoldersController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AccountMenuHandler extends PMPEmberMenuHandler {

	private static Logger log = Logger.getLogger(ResourceUtils.class.getName());
	/**
	 * Maps a menu group name to the ids of the items in that group. It is filled once in the
	 * static block and queried with menuType or moreActionString as the key; lookups use
	 * List.contains, so the order inside each list has no effect.
	 */
	private static HashMap<String, List<String>> tableColumnValues = new HashMap<String, List<String>>();
	/**
	 * The group key chosen by initMenuHandler. Because it is static, every handler instance shares
	 * it and sees the value from the most recent initialisation; initMenuHandler does not reset
	 * it, so views it skips keep the earlier value.
	 */
	private static String menuType;
	/**
	 * Either null or "ShowMoreActions". When set, items in that group are shown and
	 * getExtraOptions flags them as more actions.
	 */
	private static String moreActionString;
	/**
	 * Enables updateAccountPasswordPolicyMenu. It is reset to false on every initMenuHandler call.
	 */
	private static boolean isUpdatePasswordPolicy;
	/**
	 * True only when ACCESSTYPE is "complete". While it is false, the items listed in
	 * menuWithManageRes are hidden for a given resource.
	 */
	private static boolean isManageShareResource;
	private static boolean isHelpEnable;
	private static boolean isEditCredEnabled;
	/**
	 * Set when the resource's sync type uses custom CLI commands. It is set only on non-slave
	 * servers and is not reset elsewhere.
	 */
	private static boolean isCustomCli;
	/**
	 * The edit link used by editCredentialsMenu. It is an instance field, unlike the flags, and is
	 * filled only for Windows domain resources.
	 */
	private String editUrl;

	//Menu names need to be added below
	static {
		tableColumnValues.put("AccountViewMenu", Arrays.asList(new String[] { "EditAccountMenu", "AddAccountMenu", "CustomizeAccountMenu", "CopyMenu", "MoveMenu", "DeleteAccountMenu", "BulkAccountToUserShareMenu", "BulkAccountToUserGroupShareMenu", "BulkAccountAccessControlMenu","BulkUserFoldersMenuItem","KubernetesMappingDetails","DiscoverDomainAccounts"}));
		tableColumnValues.put("SyncAccountViewMenu", Arrays.asList(new String[] { "AddAccountMenu", "EnumerateAccountMenu","BulkUserFoldersMenuItem"}));
		tableColumnValues.put("KeyAndSyncAccountViewMenu", Arrays.asList(new String[] { "AddAccountMenu", "EnumerateAccountMenu", "EnumeratePrivateKeyMenu", "CreateAndDeployMenu", "AssociateKeyMenu", "BulkAccountToUserShareMenu", "BulkAccountToUserGroupShareMenu","BulkUserFoldersMenuItem" }));
		tableColumnValues.put("WDAccountViewMenu", Arrays.asList(new String[] { "AddAccountMenu", "SupportedSAMenu", "SchTasksMenu", "IISAppPoolMenu", "IISWebsite", "BulkUserFoldersMenuItem","DiscoverDomainAccounts"}));
		tableColumnValues.put("WLAccountViewMenu", Arrays.asList(new String[] { "EditAccountMenu", "AddAccountMenu", "EnumerateAccountMenu", "EnumeratePrivateKeyMenu", "SupportedLAMenu", "LocalSchTasksMenu","BulkUserFoldersMenuItem"}));
		tableColumnValues.put("ShowMoreActions", Arrays.asList(new String[] { "EditAccountMenu", "updateAccountPasswordPolicyMenu", "BulkConfigurePrivateKeyMenu", "CustomizeAccountMenu", "CopyMenu", "MoveMenu", "DeleteAccountMenu", "BulkAccountToUserShareMenu", "BulkAccountToUserGroupShareMenu", "BulkAccountAccessControlMenu","BulkUserFoldersMenuItem","BulkConfigureCommandControlAcc"}));
		// The group used on a slave server. getExtraOptions marks every item there as disabled.
		tableColumnValues.put("SlaveMenuOptions", Arrays.asList(new String[] { "AddAccountMenu", "DeleteAccountMenu", "CustomizeAccountMenu", "moreActions", "BulkAccountAccessControlMenu", "DiscoverDomainAccounts"}));
	}
	

	/**
	 * Starts from the parent's options and adds attributes according to the item id and the state
	 * from initMenuHandler.
	 */
	public JSONObject getExtraOptions(String menuItemId, ViewContext vc, TransformerContext transformerContext) throws Exception {
		JSONObject menuDetails = super.getExtraOptions(menuItemId, vc, transformerContext);
		
		// On a slave server every item gets isDisable, and the more-actions marking in the else
		// branch is skipped.
		if(AccountMenuHandler.menuType.equals("SlaveMenuOptions")) 
		{
			menuDetails.put("isDisable",true);
		}
		else if(moreActionString != null && moreActionString.equals("ShowMoreActions"))
		{
			if(tableColumnValues.get(moreActionString).contains(menuItemId))
				menuDetails.put("isMoreAction",true);
		}
		
		// This item is marked as a more action whatever group is active.
		if("BulkConfigureCommandControlAcc".equals(menuItemId)) {
			menuDetails.put("isMoreAction",true);
		}
		
		if(menuItemId.equals("displayHelpMenu"))
		{
			menuDetails.put("isHelp",true);
			menuDetails.put("onClickMethod", "centrePopup('PMPACContextHelp.ma?TARGET=windows_service_account_reset','new',800,450,1,1)");
		}
		else if(menuItemId.equals("editCredentialsMenu") && editUrl != null) {
			menuDetails.put("menuUrl", editUrl);
			menuDetails.put("dialogTitle", I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_Password_Reset"));
			menuDetails.put("isEdit", true);
			menuDetails.put("msgText", I18NUserUtil.getMsg("jsp.resources.useraccount.AccountView.Credentials_not_supplied_for_remote_synchronization"));
		}
		else if("BulkAdvanceConnectionSettingMenuItem".equals(menuItemId)){
			menuDetails.put("pmpqaattr", "ConfigureAdvancedSettings");
			menuDetails.put("action", "invokeMenuAction");
			menuDetails.put("roleName", Roles.FeatureRole.get("ConnectionSetting").roleName);
			menuDetails.put("emberAction", "advancedAccountConnSettingsinRes");
			menuDetails.put("category", "ConfigureAdvancedSettings");
			menuDetails.put("width", "900");
		}
		else if("BulkResUserFoldersMenuItem".equals(menuItemId) || "BulkUserFoldersMenuItem".equals(menuItemId)) {
			menuDetails.put("title", I18NUserUtil.getMsg("java.manage.folder.association"));
			menuDetails.put("action", "invokeMenuAction");
			menuDetails.put("emberAction","showResourceAssociateDisassociateFolderSlider");
			menuDetails.put("width", "600");
			JSONObject dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(I18NUserUtil.getMsg("java.manage.folder.association"));
			menuDetails.put("dialogConfig", dialogConfig);
		}
		return menuDetails;
	}

	/**
	 * Builds an isShow decision through a chain of checks, some of which return early. At the end,
	 * if isShow is true but the parent returned a value other than 1, the parent's value is
	 * returned. For example, an item in the active group whose parent call returned 0 still yields
	 * 0.
	 */
	public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
		boolean isShow = false;
		// Computed up front but consulted only by the final return.
		int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId, viewContext, transformerContext);
		HttpServletRequest request = viewContext.getRequest();
		String resourceId = request.getParameter("RESOURCEID");
		// Items that need complete access: when a RESOURCEID is given and isManageShareResource is
		// false, any of these ids is hidden.
		String[] menuWithManageRes = {"AddAccountMenu","CopyMenu", "MoveMenu", "SupportedSAMenu", "SchTasksMenu", "IISAppPoolMenu", "IISWebsite", "EnumerateAccountMenu", "EnumeratePrivateKeyMenu", "SupportedLAMenu", "LocalSchTasksMenu", "updateAccountPasswordPolicyMenu", "BulkAccountAccessControlMenu", "CustomizeAccountMenu", "BulkConfigurePrivateKeyMenu", "DeleteAccountMenu", "displayHelpMenu", "editCredentialsMenu", "BulkCmdSetAddToAccountMenuItem", "BulkAccountToUserShareMenu","BulkAccountToUserGroupShareMenu","BulkAdvanceConnectionSettingMenuItem", "KubernetesMappingDetails"};
		// In the PAM edition, Kubernetes resources hide move, copy and add, and
		// KubernetesMappingDetails appears only for Kubernetes resources. If the lookup fails, for
		// example because RESOURCEID is missing or not numeric, the error is logged and these
		// checks are skipped.
		if(FeatureEditionMapper.isPAM()) {
			try {
				ArrayList hideMenuItems = new ArrayList<>(Arrays.asList(new String[] {"MoveMenu","CopyMenu","AddAccountMenu"}));
				ArrayList hideK8sMenuItems = new ArrayList<>(Arrays.asList(new String[] {"KubernetesMappingDetails"}));
				String osType = PersistenceHandler.getOSType(Long.valueOf(resourceId));
				if ("Kubernetes".equals(osType) && hideMenuItems.contains(menuItemId)) {
					return 0;
				}
				else if(!"Kubernetes".equals(osType) && hideK8sMenuItems.contains(menuItemId)) {
					return 0;
				}
			} catch(Exception ex) {
				log.severe("Exception in handling menuitem for kubernetes resource type");
				log.severe(ex.getMessage());
			}

		}
		List<String> menuWithManageResList = Arrays.asList(menuWithManageRes);
		boolean isROServer = ClientUtil.isROServer();
		
		// A read-only server never shows account editing.
		if(isROServer && "EditAccountMenu".equals(menuItemId)) {
			return 0;
		}
		if (menuWithManageResList.contains(menuItemId) && resourceId != null && !isManageShareResource) {
			return 0;
		}
		else if (menuType != null && !menuType.equals("") && tableColumnValues.get(menuType).contains(menuItemId)) {
			isShow = true;
		}
		// Membership in the more-actions group can also show the item, independently of the group
		// check above.
		if(moreActionString != null && !moreActionString.equals("") && tableColumnValues.get(moreActionString).contains(menuItemId))
		{
			isShow = true;
		}
		
		// Overrides the group decision. The item is shown only if the resource type has at least
		// one auto-logon helper and none of them is "SQL"; any lookup error hides it.
		if("BulkAdvanceConnectionSettingMenuItem".equals(menuItemId)){
			try {
				ArrayList<String> t_autologons = AutoLogonHelperUtil.getAutoLogonHelpersForResType(ResourceUtils.getOsTypeIdFromResourceIdQuery(Long.valueOf(resourceId)));
				if(!t_autologons.isEmpty() && !t_autologons.contains("SQL")){
					isShow = true;
				}else{
					 isShow = false;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				isShow = false;
			}
		}
		// For custom CLI sync types these two items are shown even when no group contains them.
		if(isCustomCli && "BulkCmdSetAddToAccountMenuItem".equals(menuItemId)) {
			isShow = true;
		}
		if(isCustomCli && "DeleteAccountMenu".equals(menuItemId)) {
			isShow = true;
		}

		// Any exception thrown inside this block hides the item.
		try {
			String resourceName = "";
			boolean isPKISupportedOs = false;
			boolean isPKenabledOs = false;
			
			// The folder item is hidden whenever the feature is off, even if its group lists it.
			if ("BulkUserFoldersMenuItem".equals(menuItemId) && !UserFoldersController.isFeatureEnabled()) {
				return 0;
			}
			
			// Returns directly. Showing the item needs an SSH licence, a PKI-supported OS with
			// private keys enabled, at least one remaining key licence and the SSHKey role.
			// Without a RESOURCEID both OS flags stay false, so the item is hidden.
			if(menuItemId.equals("CreateAndDeployMenu")) {
				if(resourceId != null) {
					resourceName = PersistenceHandler.getResourceName(Long.valueOf(resourceId));
					String osType= PersistenceHandler.getOSType(resourceName);
					isPKISupportedOs = PKIDataIntegrationUtil.isPkiSupportedOs(osType);
					isPKenabledOs = ResourceUtils.isPrivateKeyEnabledForResType(osType); // To check whether pki is configured for the resource type and also whether it is enabled.
				}
				long remainigKeysLicenseCount = PKIDataProcessor.getKeyMangagerAvailableLicenseCount();
				List<String> roleName = PasstrixliteUtil.getRoles();
				if(FeatureEditionMapper.isSSHLicensed() && isPKISupportedOs && isPKenabledOs && remainigKeysLicenseCount > 0 && roleName != null && roleName.contains(Roles.FeatureRole.get("SSHKey").roleName))
					return 1;
				else
					return 0;
			}
			// Uses the same rule as above minus the licence count, but it assigns isShow instead
			// of returning, so the later checks still apply.
			if(menuItemId.equals("AssociateKeyMenu") || menuItemId.equals("EnumeratePrivateKeyMenu")) {
				List<String> roleName = PasstrixliteUtil.getRoles();
				if(resourceId != null) {
					resourceName = PersistenceHandler.getResourceName(Long.valueOf(resourceId));
					String osType= PersistenceHandler.getOSType(resourceName);
					isPKISupportedOs = PKIDataIntegrationUtil.isPkiSupportedOs(osType);
					isPKenabledOs = ResourceUtils.isPrivateKeyEnabledForResType(osType); // To check whether pki is configured for resource type and also whether it is enabled.
				}
				isShow = FeatureEditionMapper.isSSHLicensed() && isPKISupportedOs && isPKenabledOs && roleName != null && roleName.contains(Roles.FeatureRole.get("SSHKey").roleName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// The flags come from initMenuHandler. The help branch returns 1 at once, so for help the
		// parent's return value is ignored.
		if (menuItemId.equals("updateAccountPasswordPolicyMenu") && isUpdatePasswordPolicy) {
			isShow = true;
		}
		else if(menuItemId.equals("editCredentialsMenu") && isEditCredEnabled)
		{
			isShow = true;
		}
		else if(menuItemId.equals("displayHelpMenu") && isHelpEnable)
		{
			isShow = true;
			return 1;
		}
		else if("BulkConfigureCommandControlAcc".equals(menuItemId) && request.isUserInRole(Roles.FeatureRole.get("CommandsListManage").roleName)) {
			try {
				Long resIdLong = Long.parseLong(resourceId);
				String syncType = PersistenceHandler.getSyncType(resIdLong);
				String osType = PersistenceHandler.getOSType(resIdLong);
				ArrayList autoLogonHelpers = PMPUtils.getAutoLogonHelper(PersistenceHandler.getOsId(osType));
				if("windowsdomain".equalsIgnoreCase(syncType) || autoLogonHelpers.contains("SSH")) {
					isShow = true;
				}
				else {
					isShow = false;
				}
			} catch(Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
				isShow = false;
			}
		}
		else if("DiscoverDomainAccounts".equals(menuItemId) && request.isUserInRole(Roles.FeatureRole.get("UserAccount_Discover").roleName)) {
			try {
				Long resIdLong = Long.parseLong(resourceId);
				String syncType = PersistenceHandler.getSyncType(resIdLong);
				String accessType = request.getParameter("ACCESSTYPE");
				if("windowsdomain".equalsIgnoreCase(syncType) && ClientUtil.isWindows && ("complete".equals(accessType) || "owned".equals(accessType))) {
					isShow = true;
				}
				else {
					isShow = false;
				}
			} catch(Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
				isShow = false;
			}
		}
		// Runs for every item, but only BulkConfigurePrivateKeyMenu uses its result, returning 1
		// only for a PKI-enabled sync type. If RESOURCEID cannot be parsed, the error is logged
		// and that item falls through to isShow.
		try {
			String syncType = PersistenceHandler.getSyncType(Long.parseLong(resourceId));
			if("BulkConfigurePrivateKeyMenu".equals(menuItemId)) {
				if(!ResourceUtils.isPKIEnabledResType(syncType)) {
					return 0;
				}
				return 1;
			}
		}
		catch(Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}
		if (isShow && superHandleMenuItemReturnValue != 1) {
			return superHandleMenuItemReturnValue;
		}
		return isShow ? 1 : 0;
	}
	
	/**
	 * First resets the per-view flags. Then, only for view ids containing UserAccountView or
	 * PasswordGroupView, it derives the groups and flags from the resource. Exceptions are logged
	 * and any flags assigned before the failure stay as they are.
	 */
	public void initMenuHandler(ViewContext vc) 
	{
		try
		{
			String viewName = vc.getUniqueId();
			HttpServletRequest request = vc.getRequest();
			this.editUrl = null;
			AccountMenuHandler.moreActionString = null;
			AccountMenuHandler.isUpdatePasswordPolicy = false;
			AccountMenuHandler.isHelpEnable = false;
			AccountMenuHandler.isEditCredEnabled = false;
			String accessType = request.getParameter("ACCESSTYPE");
			
			if (viewName.contains("UserAccountView") || viewName.contains("PasswordGroupView") || viewName.contains("PasswordGroupViewKey")){
				String resourceId = request.getParameter("RESOURCEID");
				// Only complete access allows managing items; any other ACCESSTYPE value sets this
				// to false.
				AccountMenuHandler.isManageShareResource = accessType.equals("complete");
				
				String osType = PersistenceHandler.getOSType(new Long(resourceId));
				String syncType = ResourceUtils.getSyncType(osType);
				ArrayList discoveryAllowedTypes = DiscoveryUtils.getDicoverableSyncTypes();
				boolean showMoreActions=true;
				boolean showSetPolicy=true;
				// A null result here is one of the conditions for enabling editCredentialsMenu.
				Long syncAccId=com.adventnet.passtrix.ResourceUtils.isWinPasswordSyncConfigured(new Long(resourceId));
				ArrayList userAccounts = PersistenceHandler.getUserAccounts(new String(resourceId));
				// Domain resources get an edit link to the sync details page for this resource id.
				if("windowsdomain".equals(osType.toLowerCase())) {
					Long resId = new Long(resourceId);
					String resName = PersistenceHandler.getResourceName(resId);
					
					// Any field stored as "-" is mapped to an empty string.
					ArrayList<String> resDetails = PMPUtils.getResourceDetails(resId);
					String resourceURL = resDetails.get(0);
					resourceURL = resourceURL.equals("-") ? "" : resourceURL;
					String dnsName = resDetails.get(1);
					dnsName = dnsName.equals("-") ? "" : dnsName;
					String dept = resDetails.get(2);
					dept = dept.equals("-") ? "" : dept;
					String location = resDetails.get(3);
					location = location.equals("-") ? "" : location;
					String sysDesc = resDetails.get(4);
					sysDesc = sysDesc.equals("-") ? "" : sysDesc;
					this.editUrl="AddResourceSyncDetails.ec?RESOURCEID="+resourceId;
				}
				
				// On a slave server the SlaveMenuOptions group is used, and the policy, help and
				// credential flags stay false.
				if (!ClientUtil.isSlave()) {
					if(CLICommandsUtil.isCustomCli(syncType)) {
						AccountMenuHandler.isCustomCli = true;
					}
					else {
						AccountMenuHandler.isCustomCli = false;
					}
					// On a non-Windows server, domain and Windows resources share AccountViewMenu.
					if (!ClientUtil.isWindows) {

						if((osType != null && osType.equals("WindowsDomain")) || (syncType != null && syncType.equals("windowsdomain") )){
							// OS Type is 'WINDOWS_DOMAIN'
							AccountMenuHandler.menuType = "AccountViewMenu";
						}
						else if((osType != null && osType.equalsIgnoreCase("windows")) || (syncType != null && syncType.equals("windows"))) {
							AccountMenuHandler.menuType = "AccountViewMenu";
						}
						
						else if(discoveryAllowedTypes.contains(syncType) && FeatureEditionMapper.isSSHLicensed() && PKIDataIntegrationUtil.isPkiSupportedOs(osType) && ResourceUtils.isPrivateKeyEnabledForResType(osType)) {
							AccountMenuHandler.menuType = "KeyAndSyncAccountViewMenu";
						}
						else if(discoveryAllowedTypes.contains(syncType))
						{
							AccountMenuHandler.menuType = "SyncAccountViewMenu";
							// Sync Type is one among the discovery allowed types
						}
						else {
							// Type of OSType or syncAcctType other than the above 
							showMoreActions=false;
							if(osType!= null &&( osType.equals("Key Store") || osType.equals("File Store") || osType.equals("License Store")))
							showSetPolicy=false;
							AccountMenuHandler.menuType = "AccountViewMenu";

						}

						// On a non-Windows server, policy setting is enabled for fallback types
						// and for domain or Windows resources, unless the resource is a store. For
						// example, a discoverable non-Windows type skips this and can gain it only
						// through the bulk policy role below.
						if((!showMoreActions || (osType != null && osType.equals("WindowsDomain")) || (syncType != null && syncType.equals("windowsdomain") ) || osType.equalsIgnoreCase("windows") || (syncType != null && syncType.equals("windows"))) && showSetPolicy)
						{
							AccountMenuHandler.isUpdatePasswordPolicy = true;
						}

						// To show Menu Item Help only for windows system
						if(osType!=null && osType.toLowerCase().startsWith("windows"))
						{
							AccountMenuHandler.isHelpEnable = true;
						}

						// Needs the PasswordReset_Remote role, no value from the sync check, an OS
						// of windowsdomain in any letter case, and at least one account.
						if(request.isUserInRole(Roles.FeatureRole.get("PasswordReset_Remote").roleName) && syncAccId == null && osType.toLowerCase().equals("windowsdomain") && userAccounts.size()>0 )
						{
							AccountMenuHandler.isEditCredEnabled = true;
						}

					}
					else {
						// On a Windows server, domain and Windows resources get their own groups,
						// WDAccountViewMenu and WLAccountViewMenu.
						if((osType != null && osType.equals("WindowsDomain")) || (syncType != null && syncType.equals("windowsdomain") )){
							// OS Type is 'WINDOWS_DOMAIN'
							AccountMenuHandler.menuType = "WDAccountViewMenu";
						}
						else if((osType != null && osType.equalsIgnoreCase("windows")) || (syncType != null && syncType.equals("windows"))) {
							AccountMenuHandler.menuType = "WLAccountViewMenu";
						}
						else if(discoveryAllowedTypes.contains(syncType) && FeatureEditionMapper.isSSHLicensed() && PKIDataIntegrationUtil.isPkiSupportedOs(osType) && ResourceUtils.isPrivateKeyEnabledForResType(osType)) {
							AccountMenuHandler.menuType = "KeyAndSyncAccountViewMenu";
						}
						else if(discoveryAllowedTypes.contains(syncType))
						{	
							AccountMenuHandler.menuType = "SyncAccountViewMenu";
							// Sync Type is one among the discovery allowed types
						}
						else {
							// Type of OSType or syncAcctType other than the above 
							showMoreActions=false;
							if(osType!= null &&( osType.equals("Key Store") || osType.equals("File Store") || osType.equals("License Store"))) 
							showSetPolicy=false;
							AccountMenuHandler.menuType = "AccountViewMenu";
						}

						// Here only fallback types that are not stores enable policy setting.
						if(!showMoreActions && showSetPolicy)
						{	
							AccountMenuHandler.isUpdatePasswordPolicy = true;
						}

						if(osType!=null && osType.toLowerCase().startsWith("windows"))
						{
							AccountMenuHandler.isHelpEnable = true;
						}

						if(request.isUserInRole(Roles.FeatureRole.get("PasswordReset_Remote").roleName) && syncAccId == null && osType.toLowerCase().equals("windowsdomain") && userAccounts.size()>0 )
						{
							AccountMenuHandler.isEditCredEnabled = true;
						}
					}

				} else {
					menuType = "SlaveMenuOptions";
				}			
				// On a Windows server, every type except the fallback types gets the more-actions
				// group. On other servers, domain and Windows resources are also excluded. In both
				// cases the bulk policy role enables policy setting unless the resource is a
				// store.
				if (ClientUtil.isWindows) {
					if (showMoreActions) {
						AccountMenuHandler.moreActionString = "ShowMoreActions";
						if((request.isUserInRole(Roles.FeatureRole.get("PasswordPolicy_Bulk").roleName)) && (showSetPolicy)) {
							AccountMenuHandler.isUpdatePasswordPolicy = true;
						}
					}
				}
				else{
					if (showMoreActions && (osType == null || !osType.equals("WindowsDomain")) && (syncType == null || !syncType.equals("windowsdomain")) && !osType.equalsIgnoreCase("windows") && (syncType == null || !syncType.equals("windows"))) {
						AccountMenuHandler.moreActionString = "ShowMoreActions";
						if((request.isUserInRole(Roles.FeatureRole.get("PasswordPolicy_Bulk").roleName)) && (showSetPolicy)) {
							AccountMenuHandler.isUpdatePasswordPolicy = true;
						}
					}
				}
			}
		}catch(Exception e)
		{
			log.fine("Exception while initializing AccountMenuHandler :: "+vc.getUniqueId());
			e.printStackTrace();
		}

	}
	
	@Override
	public JSONObject getRenderingAttrForMenu(ViewContext paramViewContext, TransformerContext paramTransformerContext)
			throws Exception {
		// No rendering attributes are supplied for this menu.
		return null;
	}
	
}
