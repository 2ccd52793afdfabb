/*
 * Shared base for menu handlers that hide or disable menu items depending on server state.
 * handleMenuItem returns 0 for organization-management items unless MSP mode is on with an MSP org
 * in the current thread. getExtraOptions marks an item disabled with a tooltip when it appears in
 * the set paired with a current server condition: PGSQL slave, MSSQL slave, isSlave(), RO server
 * or demo. The sets are fixed, unmodifiable and shared by all subclasses, while the tooltip text
 * is kept in an instance field written on each disabling call. Subclasses that override either
 * method replace this logic unless they call super.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.action.web.CSRMenuHandler;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class PMPEmberMenuHandler implements CSRMenuHandler {
	protected static final Logger LOG = Logger.getLogger(PMPEmberMenuHandler.class.getName());

	/**
	 * These items are disabled when ClientUtil.isSlave() is true. Ids listed twice, such as
	 * "BulkConfigurePrivateKey" and "ExportPasswordsToBox", are collapsed to one entry by the
	 * HashSet.
	 */
	protected static final Set<String> MYSQL_SLAVE_DISABLE_MENUITEMS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(
					"AddCriteriaGroupMenu",
					"AddStaticGroupMenu",
					"DeleteGroupMenu",
					"ShowTreeViewMenu",
					"BulkAutoLogonChangeGroupMenu",
					"BulkEditRecordingMenu",
					"BulkEditGroupBookmarkletMenu",
					"BulkResetGroupMenu",
					"BulkEditDBAttributesGroupMenu",
					"BulkResourceGroupDiscoveryMenu",
					"BulkEditResourceGroupMenu",
					"BulkChangePasswordGroupMenu",
					"BulkPolicyGroupMenu",
					"BulkConfigurePrivateKey",
					"BulkEditDisableHelpDeskMenu",
					"ExportResourceGroupPasswordsMenu",
					"ResourceGroupReports",
					"ExportPasswordsToBox",
					"ExportPasswordsToAmazon",
					"BulkResourceGroupUserShareMenu",
					"BulkResourceGroupUserGroupShareMenu",
					"BulkResourceGroupTransferOwnershipMenu",

					"AddAPIUserMenu",
					"ImportFromADMenu",
					"ImportFromAzureAd",
					"LDAPUserMenu",
					"CSVUserMenu",
					"ChangeRolesMenu",
					"DeleteUserMenu",
					"ChangeAuthMenu",
					"OfflineUserSettingsMenu",
					"ChangeMobileAccessMenu",
					"BulkUserOrganizationManageMenu",
					"ChangeAddonAccessMenu",
					"ChangeTabPrefMenu",
					"BulkEnableDisableUserLogin",
					"UserShareMenu",
					"AddUser",
					"BlockRestApiAccess",
					"EnableDisableSdkAccess",

					"AddAccountMenu",
					"DeleteAccountMenu",
					"CustomizeAccountMenu",
					"BulkAccountAccessControlMenu",
					"BulkConfigurePrivateKey",
					"CopyMenu",
					"MoveMenu",
					"SupportedSAMenu",
					"SchTasksMenu",
					"IISAppPoolMenu",
					"EnumerateAccountMenu",
					"SupportedLAMenu",
					"LocalSchTasksMenu",
					"updateAccountPasswordPolicyMenu",
					"displayHelpMenu",
					"editCredentialsMenu",
					"SetAccountPolicy",
					"DeleteAccountPasswordMenu",
					"BulkPasswordChangeAccountMenu",
					"BulkConfigurePrivateKeyMenu",
					"BulkCmdSetAddToAccountMenuItem",
					"BulkAccountToUserShareMenu",
					"BulkAccountToUserGroupShareMenu",

					"AddResourceTypeMenu",
					"DeleteResourceTypeMenu",
					"SelectResourceTypeMenu",
					"BulkEditResourceTypeMenu",

					"AddPasswordRule",
					"DeletePasswordRule",

					"AddLandingServerMenu",
					"DeleteLandingServerMenu",

					"AddOrganizationMenu",
					"ImportOrganizationMenu",
					"ReplicateClientGroupsMenu",

					"AddResourceMenu",
					"ImportResourceMenu",
					"ImportFromKeePassMenu",
					"DiscoverResourceMenu",
					"ExportPasswordsMenuItem",
					"BulkResourceDiscoveryMenu",
					"BulkEditResourceMenu",
					"CopyResourceMenu",
					"DisableResourceMenu",
					"EnableResourceMenu",
					"TransferResourceMenu",
					"BulkAutoLogonChangeResourceMenu",
					"BulkEditRecordingResourceMenu",
					"RemoteSyncDetailsMenu",
					"DBConfigurationBulk",
					"BulkAccessControlMenu",
					"BulkRestrictRDPMenu",
					"BulkPasswordChangeMenu",
					"updatePasswordPolicyMenu",
					"CustomizeResourceMenu",
					"ExportPasswordsMenu",
					"DeleteResourcePasswordViewMenu",
					"ExportPasswordsToBox",
					"ExportPasswordsToAmazon",
					"BulkResourceUserShareMenu",
					"BulkResourceUserGroupShareMenu",

					"AddUserGroupMenu",
					"DeleteUserGroupMenu",

					"AddMailMenu",
					"DeleteMailMenu",
					"CustomizeMenu",
					"UDFAccDetailsImportMenu",

					"AddContactMenu",
					"DeleteContactMenu",
					"CustomizeContactMenu",

					"AddCreditMenu",
					"DeleteCreditMenu",
					"CustomizeCreditMenu",

					"AddBankMenu",
					"DeleteBankMenu",
					"CustomizeBankMenu",

					"UDFAccDetailsAddMenu",
					"UDFAccDetailsDeleteMenu",
					"UDFAccDetailsCustomizeMenu",
					"EnumeratePrivateKeyMenu",
					"CreateAndDeployMenu",
					"AssociateKeyMenu",
					"SessionDeleteChatMenuItem",
					"SessionDeletePlayMenuItem",
					"SessionDeleteMenuItem")));

	/**
	 * The MSSQL and PGSQL slave sets each hold a single id, BulkPasswordChangeMenu, which is also
	 * in the MySQL-named set.
	 */
	protected static final Set<String> MSSQL_SLAVE_DISABLE_MENUITEMS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(
					"BulkPasswordChangeMenu")));

	protected static final Set<String> PGSQL_SLAVE_DISABLE_MENUITEMS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(
					"BulkPasswordChangeMenu")));

	/**
	 * Checked together with ClientUtil.isDemo; membership here also selects the demo-specific
	 * tooltip text in getExtraOptions.
	 */
	protected static final Set<String> DEMO_DISABLE_MENUITEMS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(
					"DeleteResourcePasswordViewMenu",
					"DeleteUserMenu",
					"FetchIISWebsite",
					"DeleteUserGroupMenu")));

	/**
	 * Used by handleMenuItem rather than getExtraOptions, so these ids get 0 there instead of a
	 * disabled tooltip. The repeated OrganizationActionMenuItem entry is collapsed by the set.
	 */
	protected static final Set<String> CLIENTORG_NONMSP_HIDE_MENUITEMS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(
					"ACUserOrganizationManage",
					"BulkUserOrganizationManageMenu",
					"OrganizationActionMenuItem",
					"OrganizationActionMenuItem",
					"RejectIndOrgManRequest",
					"AddOrganizationMenu",
					"ImportOrganizationMenu",
					"ReplicateClientGroupsMenu",
					"ApproveOrgManRequest",
					"RejectOrgManRequest",
					"OrgRequestDetails",
					"UserGroupOrganizationManage")));


	/**
	 * Applied when ClientUtil.isROServer() is true.
	 */
	protected static final Set<String> RO_SERVER_DISABLE_MENUITEMS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList(
					"BulkEditResourceGroupMenu",
					"AddCmdMenuItemId", 
					"DeleteCmdMenuItem", 
					"AddCmdSeetMenuItemId", 
					"DeleteCmdSetMenuItem",
					"EmptyMenuItem",
					"DeleteMenuItem",
					"RestoreMenuItem")));

	/**
	 * Holds the last computed tooltip text per handler instance, not per call. Each disabling call
	 * overwrites it, and it keeps its earlier value (null at first) if the message lookup throws.
	 */
	protected String disabledMenuMessage = null;

	@Override
	public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) {
		// Returns 0 only when the id is in CLIENTORG_NONMSP_HIDE_MENUITEMS and the MSP condition
		// fails. For example, AddOrganizationMenu with isMSPEnabled false gives 0, while any id
		// outside the set gives 1 whatever the MSP state.
		if((MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) || (!CLIENTORG_NONMSP_HIDE_MENUITEMS.contains(menuItemId))){
			return 1;
		}
		else{
			return 0;
		}
	}

	@Override
	public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) throws Exception {
		JSONObject menuDetails = new JSONObject();
		// Each clause pairs a server condition with its own set, and any single match disables the
		// item. For example, BulkPasswordChangeMenu on a PGSQL slave matches the first clause,
		// while DeleteUserMenu matches only when isSlave() or isDemo applies.
		if ((ClientUtil.isPGSQLSlave() && PGSQL_SLAVE_DISABLE_MENUITEMS.contains(menuItemId)) ||(ClientUtil.isMSSQLSlave() && MSSQL_SLAVE_DISABLE_MENUITEMS.contains(menuItemId))||
				(ClientUtil.isSlave() && MYSQL_SLAVE_DISABLE_MENUITEMS.contains(menuItemId))|| (ClientUtil.isROServer()&& RO_SERVER_DISABLE_MENUITEMS.contains(menuItemId)) || (ClientUtil.isDemo && DEMO_DISABLE_MENUITEMS.contains(menuItemId))) {
			try {
				// The slave text is the default. The RO text replaces it whenever isROServer() is
				// true, even if the match came from another set. The demo text replaces both when
				// the item is in the demo set, so an RO server in demo mode disabling
				// DeleteUserMenu shows the demo text.
				disabledMenuMessage = I18NUserUtil.getMsg("jsp.GroupView.Slave_cannot_perform_this_operation"); 
				if (ClientUtil.isROServer()) {
					disabledMenuMessage = I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"); 
				}
				if (ClientUtil.isDemo && DEMO_DISABLE_MENUITEMS.contains(menuItemId)) {
					disabledMenuMessage = I18NUserUtil.getMsg("java.demo.disabled_message");
				}
			} catch (Exception e) {
				// A failed lookup is logged at FINEST and the item is still disabled, using
				// whatever value disabledMenuMessage already held.
				LOG.finest("I18N exception :"+e.getMessage());
			}
			menuDetails.put("disabled", true);
			menuDetails.put("onMouseOverMethod", "Tip('" + disabledMenuMessage + "',this);");
			menuDetails.put("onMouseOutMethod", "UnTip(this);");
		}

		// Items that match no clause get an empty object with no "disabled" key.
		return menuDetails;
	}

}
