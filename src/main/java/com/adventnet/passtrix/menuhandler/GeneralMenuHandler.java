/*
 * Decides which menu items a table view shows, and builds the JSON that tells the browser how to
 * draw and wire each item. handleMenuItem runs the parent's check first. Only when the parent
 * answers 1 does it apply role, licence, edition, server-mode and GROUP_TYPE rules, and it answers
 * 0, 1 or 2. getExtraOptions likewise starts from the parent's JSON, adds generic class and width
 * keys, then adds keys chosen by the menu id and by the view's unique id, reading row values
 * through the TransformerContext. The class keeps no fields: every call reads its state from the
 * request, the row context and static utilities, and the private set* helpers serve only the
 * SQL-conflict item.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.HomeTabViewUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.client.usertag.UserFoldersController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.AccessPolicyConditionUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.pki.license.PKILicenseMgmt;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, so each answer is recomputed from the arguments of the call that asks
 * for it.
 */
public class GeneralMenuHandler extends PMPEmberMenuHandler
{
    /**
     * Left empty because nothing needs preparing: both menu methods read everything they use from
     * the request and context on each call.
     */
    public void initMenuHandler(ViewContext arg0)
    {
    }

    @Override
    public int handleMenuItem(String menuItemId, ViewContext viewContext, TransformerContext tc)
    {
        // The parent's verdict comes first, and anything other than 1 is passed back unchanged.
        // The checks below can therefore only narrow what the parent allows; they never bring back
        // an item the parent already refused.
        int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId, viewContext, tc);
        String viewName = viewContext.getModel().getViewName();
        if (superHandleMenuItemReturnValue != 1)
        {
            return superHandleMenuItemReturnValue;
        }
        else
        {
            HttpServletRequest request = viewContext.getRequest();
            // Roles.FeatureRole maps a feature key to the container role name tested with
            // isUserInRole. The same lookup is used below for Resource_Discover, the recording
            // role and the HTML export role.
            boolean isResourceEditRole = request.isUserInRole(Roles.FeatureRole.get("Resource_Edit").roleName);
            // These items change resources and share one rule. Each is hidden unless the user
            // holds the Resource_Edit feature role, and also whenever the table shows a user
            // folder (GROUP_TYPE "UserFolders").
            String[] menuWithResEditRole = {"BulkRestrictRDPMenu", "BulkAutoLogonChangeResourceMenu", "BulkEditBookmarkletMenu", "RemoteSyncDetailsMenu", "DBConfigurationBulk", "BulkPasswordChangeMenu", "BulkAccessControlMenu", "updatePasswordPolicyMenu", "DisableResourceMenu", "EnableResourceMenu"};
            // Items in this list are removed only in folder view, by the last check before the
            // final return 1. ImportFromAD also has its own stricter check below, which already
            // returns 0 in folder view.
            String[] menuItemHiddenForFolderView = {"AddResourceMenu", "ImportResourceMenu", "ImportFromKeePassMenu", "DiscoverResourceMenu", "ManageTypesMenu", "BulkResourceDiscoveryMenu", "ImportFromAD", "BulkEditResourceMenu", "CopyResourceMenu", "TransferResourceMenu"};
            String groupType = request.getParameter("GROUP_TYPE");
            // GROUP_TYPE may be absent. The null test makes a missing parameter count as an
            // ordinary group rather than the disabled-resources group, which decides the
            // Enable/Disable rule further down.
            boolean isDisabledResources = groupType != null && groupType.equals("disabled resources");
            List<String> menuWithResEditRoleList = Arrays.asList(menuWithResEditRole);
            List<String> menuItemHiddenForFolderViewList = Arrays.asList(menuItemHiddenForFolderView);
            boolean isROServer = ClientUtil.isROServer();
            // When ClientUtil.isROServer() is true, the account-edit item of the password tab is
            // hidden outright, before any role is tested.
            if (isROServer && "PasswordTabEditAccountMenu".equals(menuItemId))
            {
                return 0;
            }
            else if (menuWithResEditRoleList.contains(menuItemId) && (!isResourceEditRole || "UserFolders".equals(groupType)))  // hidden for users without resource edit role and in folder view
            {
                return 0;
            }
            else if ("ImportFromAD".equals(menuItemId) && ((!request.isUserInRole(Roles.FeatureRole.get("Resource_Discover").roleName)) || !ClientUtil.isWindows || "UserFolders".equals(groupType)))
            {
                return 0;
            }
            else if ("BulkEditRecordingResourceMenu".equals(menuItemId) && (!request.isUserInRole(Roles.FeatureRole.get("RemoteSessionRecording_Configure_OwnManaged").roleName) || "UserFolders".equals(groupType)))
            {
                return 0;
            }
            // The role-name list is read once and reused by the CreateAndDeployMenu and
            // AssociateKeyMenu checks. Both treat a null list as lacking the "SSHKey" role.
            List<String> roleName = PasstrixliteUtil.getRoles();

            if (menuItemId.equals("CreateAndDeployMenu"))
            {
                // CreateAndDeployMenu returns its own answer here and never reaches the generic
                // checks below. The licence flag starts false, so if doLC throws, the trace is
                // printed and the item stays hidden.
                boolean isPKILicenseCountAvailable = false;
                try
                {
                    isPKILicenseCountAvailable = PKILicenseMgmt.getInstance().doLC(0L);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Three conditions must all hold: doLC passed, PKIDataProcessor reports an
                // available key-manager count above zero, and the role list contains "SSHKey". For
                // example, a count of 0 hides the item even when the licence check passed.
                if ((isPKILicenseCountAvailable && PKIDataProcessor.getKeyMangagerAvailableLicenseCount() > 0) && roleName != null && roleName.contains("SSHKey"))
                {
                    return 1;
                }
                return 0;
            }

            // Any exception raised in this block, including one from a lookup it calls, is caught
            // below and turned into 0. A failing lookup therefore hides the item instead of
            // breaking the menu.
            try
            {
                // The checks run in this order. If PMPOfflineUtils.isHomeTabEnabled() is false the
                // item gets 0. It gets 2 when the user's IS_BOX upload flag is off or the
                // account-details table is empty, and 2 when ClientUtil.isROServer() is true. Only
                // if none of these applies does the item fall through to the later checks.
                if (menuItemId.equals("ExportPasswordsToBox"))
                {
                    long userId = PersistenceHandler.getUserId(request);
                    Hashtable hash = PMPOfflineUtils.getBoxAccountDetails();
                    if (!PMPOfflineUtils.isHomeTabEnabled())
                    {
                        return 0;
                    }
                    else if (!PMPOfflineUtils.isUploadToOfflineDeviceEnabled(userId, "IS_BOX") || hash.isEmpty())
                    {
                        return 2;
                    }
                    else if (ClientUtil.isROServer())
                    {
                        return 2;
                    }
                }
                // Follows the same order as the IS_BOX item, without the account-details test, and
                // is keyed on the IS_AMAZONS3 flag. These two export items are the only places in
                // this method that answer 2; every other refusal is 0.
                if (menuItemId.equals("ExportPasswordsToAmazon"))
                {
                    long userId = PersistenceHandler.getUserId(request);
                    if (!PMPOfflineUtils.isHomeTabEnabled())
                    {
                        return 0;
                    }
                    else if (!PMPOfflineUtils.isUploadToOfflineDeviceEnabled(userId, "IS_AMAZONS3"))
                    {
                        return 2;
                    }
                    else if (ClientUtil.isROServer())
                    {
                        return 2;
                    }
                }
                // All three folder-association items need
                // UserFoldersController.isFeatureEnabled(). The remove item also needs the table
                // to be showing a user folder, so it never appears for ordinary resource groups.
                if ("BulkUserFoldersMenuItem".equals(menuItemId) && !UserFoldersController.isFeatureEnabled()) {
                    return 0; 
                }
                if ("BulkResUserFoldersMenuItem".equals(menuItemId) && !UserFoldersController.isFeatureEnabled()) {
                    return 0;
                }
                if ("BulkUserFoldersRemoveMenuItem".equals(menuItemId) && (!UserFoldersController.isFeatureEnabled() || !"UserFolders".equals(groupType))) {
                    return 0;
                }
                
                // When PMPUtils reports the resource-disable action enabled, at most one of the
                // pair is offered. In the "disabled resources" group only Enable can survive; in
                // any other group only Disable can. With the action off, both are hidden. Both ids
                // are also in the Resource_Edit list, so users without that role lose them earlier
                // anyway.
                if(PMPUtils.isResourceDisableActionEnabled()){ 
                    if(isDisabledResources){
                        if("DisableResourceMenu".equals(menuItemId)){
                            return 0;
                        }
                    }
                    else{
                        if("EnableResourceMenu".equals(menuItemId)){
                            return 0;
                        }
                    }
                }
                else if("DisableResourceMenu".equals(menuItemId) || "EnableResourceMenu".equals(menuItemId)){
                    return 0;
                }
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return 0;
            }

            // This shares the "SSHKey" role test with CreateAndDeployMenu but checks
            // FeatureEditionMapper.isSSHLicensed() instead of a PKI licence count. It also answers
            // directly, skipping the later checks.
            if (menuItemId.equals("AssociateKeyMenu")) 
            {
                if (FeatureEditionMapper.isSSHLicensed() && roleName != null && roleName.contains("SSHKey")) 
                {
                    return 1;
                }
                return 0;
            }
            // The XLS flag starts false, so a lookup that throws hides the export menu. When the
            // flag is true, the item goes on to the folder-view filter and the final 1.
            if (menuItemId.equals("ExportPasswordsMenu"))
            {
                long userId = PersistenceHandler.getUserId(request);
                boolean isExportToXLSEnabled = false;
                try
                {
                    isExportToXLSEnabled = PMPOfflineUtils.isExportToXLSEnabled(userId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!isExportToXLSEnabled)
                {
                    return 0;
                }
            }

            // This is the last filter: folder view removes the add, import, discover, copy and
            // transfer style items listed at the top, even for users entitled to them.
            if (menuItemHiddenForFolderViewList.contains(menuItemId) && "UserFolders".equals(groupType)) {
                return 0;
            }

            // Reaching this point means no rule refused the item, so it is shown.
            return 1;
        }
    }

    /**
     * Returns null, meaning this handler supplies no menu-wide rendering attributes beyond what
     * getExtraOptions sets per item.
     */
    public JSONObject getRenderingAttrForMenu(ViewContext arg0, TransformerContext arg1)
            throws Exception
    {
        return null;
    }

    @Override
    public JSONObject getExtraOptions(String menuItemId,ViewContext vc,TransformerContext context) throws Exception{
        // The parent's JSON is the base every branch below adds to. The one exception is the
        // SQL-conflict branch, which replaces it with a fresh object.
        JSONObject menuDetails = super.getExtraOptions(menuItemId, vc, context);
        // viewName here is the view's unique id, not the model view name read in handleMenuItem.
        // Every view test in this method compares against this value.
        String viewName = vc.getUniqueId();
        HttpServletRequest request = vc.getRequest();

        // For example, the id "ManageTypesMenu" yields menuClass "ManageTypesMenuclass" and
        // menuWidth "ManageTypesMenuwidth".
        menuDetails.put("menuClass", menuItemId + "class");  // css class of the particular menu will be <menuid>class
        menuDetails.put("menuWidth", menuItemId + "width");  // width of the particular submenu will be in <menuid>width
        // Both catches at the bottom only print the trace, and the method then returns whatever
        // keys were already put. A failure halfway through therefore yields a partly filled object
        // rather than an error.
        try
        {
            if (menuItemId.equals("ManageTypesMenu"))
            {
                boolean showAsRoute = true;
                menuDetails.put("showAsRoute", showAsRoute); // navigating from menu item to next page
            }
            // An if/else-if chain on the menu id runs from here to the export item, so at most one
            // of these branches applies. When ClientUtil.isSlave() is true, the settings item gets
            // the disabled icon and the literal "Slave Message" as menuMessage.
            if (menuItemId.equals("SettingsMenu"))
            {
                if (!ClientUtil.isSlave())
                {
                    menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif"));
                }
                else
                {
                    menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                    menuDetails.put("menuMessage", "Slave Message");
                }
            }
            else if (menuItemId.equals("ImportFromAD"))
            {
            	// The dialog loads this URL with VIEWNAME fixed to ResourceView, and its title is
            	// localised through I18NUserUtil.
            	menuDetails.put("menuUrl", "ImportFromAD.ec?VIEWNAME=ResourceView");
                menuDetails.put("dialogTitle", I18NUserUtil.getMsg("pmp.mid.Import_From_AD"));
            }
            else if (menuItemId.equals("UserShareMenu"))
            {
                // When ClientUtil.isSlave() is true, the disabled ownership icon and the "Slave
                // Message" text are used instead of the normal icon.
                if (!ClientUtil.isSlave())
                {
                    boolean isOwner = true;
                    if (!isOwner)
                    {
                        menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif"));
                        menuDetails.put("menuMessage", "java.GeneralTransformer.User_does_not_own_any");
                    }
                    else
                    {
                    menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_ico.gif"));
                    }

                }
                else
                {
                    menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/change_ownership_disabled.gif"));
                    menuDetails.put("menuMessage", "Slave Message");
                }
            }
            else if (menuItemId.equals("SQLConflictRepMenuId"))
            {
                // The conflict row supplies the table name, the row id and a column value. The
                // upper-cased table name picks the helper, so "ptrx_account" and "PTRX_ACCOUNT"
                // behave alike. A null table name makes toUpperCase throw; the catch below logs it
                // and the parent's object is returned as built so far.
                String columnValue = (String)context.getAssociatedPropertyValue("Ptrx_SQLConflictDetails.COLUMNVALUE");
                String tableName = (String)context.getAssociatedPropertyValue("Ptrx_SQLConflictDetails.TABLENAME");
                Long rowId = (Long)context.getAssociatedPropertyValue("Ptrx_SQLConflictDetails.ROWID");
                // Starts as an empty object, so a table name matching no case leaves the result
                // empty.
                JSONObject sqlConflictMenu = new JSONObject();
                switch (tableName.toUpperCase())
                {
                    case "PTRX_RESOURCE":
                        sqlConflictMenu = setResourceDetails(rowId);
                        break;
                    case "PTRX_ACCOUNT":
                        sqlConflictMenu = setAccountDetails(rowId);
                        break;
                    case "PTRX_RESOURCEGROUP":
                        sqlConflictMenu = setResourceGroupDetails(columnValue, rowId);
                        break;
                    case "PTRX_USERGROUP":
                        sqlConflictMenu = setUserGroupDetails(rowId);
                        break;
                    case "PTRX_AUTOLOGONHELPER":
                        sqlConflictMenu = setAutoLogonDetails(columnValue, rowId);
                        break;
                    case "PTRX_LISTENERDETAILS":
                        sqlConflictMenu = setListenerDetails(columnValue, rowId);
                        break;
                    case "PTRX_CRVIEWCREATED":
                        sqlConflictMenu = setCRViewDetails(columnValue, rowId);
                        break;
                    case "PTRX_RESOURCESYSTEM":
                        sqlConflictMenu = setResourceSystem(columnValue, rowId);
                        break;
                    default:
                        break;
                }
                // This assignment replaces the parent's JSON, which drops the menuClass and
                // menuWidth keys put above. Later view-based blocks add to this new object; for an
                // unlisted table name the result is an empty object plus whatever those blocks
                // add.
                menuDetails = sqlConflictMenu;
            }
            else if (menuItemId.equals("ExportGroupPasswordMenu"))
            {
                // The next three items set literal English titles, while the four after them
                // localise their titles through I18NUserUtil. All seven only set a fixed icon and
                // a title.
                menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/export-html-scheduled_d.png"));
                menuDetails.put("menuTitle", "Export Group Passwords");
            }
            else if (menuItemId.equals("NotifyMenu"))
            {
                menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/action_profile.gif"));
                menuDetails.put("menuTitle", "PasswordNotify");
            }
            else if (menuItemId.equals("ScheduleGroupDiscoveryMenu"))
            {
                menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/import_now_ico_d.gif"));
                menuDetails.put("menuTitle", "Schedule Group Discovery");
            }
            else if (menuItemId.equals("CellBulkPassChangeMenu"))
            {
                menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/change_password.gif"));
                menuDetails.put("menuTitle", I18NUserUtil.getMsg("jsp.resources.ResourceView.Perform_Password_Reset"));
            }
            else if (menuItemId.equals("PasswordRotationMenu"))
            {
                menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/password_reset.gif"));
                menuDetails.put("menuTitle", I18NUserUtil.getMsg("java.ReportUtil.Schedule_Password_Reset_for_Resource"));
            }
            else if (menuItemId.equals("ResGrpIntegrityCheckMenu"))
            {
                menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/psync.gif"));
                menuDetails.put("menuTitle", I18NUserUtil.getMsg("java.GeneralTransformer.Verify_Password"));
            }
            else if (menuItemId.equals("EditResGroupMenuItem"))
            {
                menuDetails.put("menuIcon",CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif"));
                menuDetails.put("menuTitle", I18NUserUtil.getMsg("java.ResGrpTransformer.Edit_Resource_Group"));
            }
            else if(menuItemId.equals("ExportPasswordsMenuItem"))
            {
                // In folder view the id comes from FOLDERID instead of GROUPID. It is escaped for
                // JavaScript because it is pasted between single quotes in the click handlers
                // below. For example, group id 7 gives
                // "showReasonDialog('exportPasswordView','7')".
                String gId = request.getParameter("GROUPID");
                String groupType = request.getParameter("GROUP_TYPE");
                if (groupType != null && "UserFolders".equals(groupType)) {
                    groupType = "UserFolders";
                    gId = request.getParameter("FOLDERID");
                }
                if (gId != null)
                {
                    gId = PasstrixliteUtil.encodeJavaScript(gId);
                }
                // The array holds up to three entries in a fixed order: plain-text export, HTML
                // export, then upload. In folder view only the first entry is added.
                JSONArray exportArray = new JSONArray();
                JSONObject exportJson = new JSONObject();
                long userId = PersistenceHandler.getUserId(request);
                // This tests the literal "Administrator" role rather than a feature role. It only
                // chooses which "not allowed" wording the disabled entries show.
                Boolean isAdmin = request.isUserInRole("Administrator");
                ResourceUtils.getLeftContainerStatus();
                // These per-user and global export settings are read once and reused by all three
                // entries.
                boolean isReasonForExport = PMPOfflineUtils.isXLSReasonEnabled(userId);
                boolean isExportToXLSEnabled = PMPOfflineUtils.isExportToXLSEnabled(userId);
                boolean isExportToHTMLEnabled = PMPOfflineUtils.isExportToHTMLEnabled(userId);
                boolean isUploadToDropboxEnabled = PMPOfflineUtils.isUploadToOfflineDeviceEnabled(userId, "IS_DROPBOX");
                boolean isOfflineAllowed = PMPOfflineUtils.isHomeTabEnabled();
                // The plain-text entry is disabled in three cases: offline export is off globally,
                // none of the three export kinds is enabled for the user, or the group is My
                // Recent Passwords or My Favourite Passwords.
                if (!isOfflineAllowed || (!isExportToXLSEnabled && !isExportToHTMLEnabled && !isUploadToDropboxEnabled) || ((groupType != null && (groupType.equals("My Recent Passwords") || groupType.equals("My Favourite Passwords")) && !groupType.equals("Tree History"))))
                {
                    exportJson.put("displayName", I18NUserUtil.getMsg("jsp.admin.pmpoffline.OfflineUserSettings_Export_Plain_Text"));
                    exportJson.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls"));
                    exportJson.put("isDisabled", true);
                    exportJson.put("cssClass","disable");
                }
                else if (groupType != null && (groupType.equals("My Recent Passwords") || groupType.equals("My Favourite Passwords") || groupType.equals("Tree History")) && isExportToXLSEnabled)
                {
                    exportJson.put("displayName", I18NUserUtil.getMsg("jsp.admin.pmpoffline.OfflineUserSettings_Export_Plain_Text"));
                    if (ClientUtil.isROServer())
                    {
                        exportJson.put("title", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
                        exportJson.put("isDisabled", true);
                        exportJson.put("cssClass","disable");
                    }
                    else if (isReasonForExport)
                    {
                        // This branch is reached for the Tree History group, since the first
                        // condition already takes the other two group names. When a reason is
                        // required, the click opens the reason dialog with gId. Otherwise
                        // exportXLS runs on the PasswordView_TABLE element with '0' as the group
                        // and the localised NA text as the third argument.
                        exportJson.put("emberActionName", "exportAsAppendingSearchValues");
                        exportJson.put("isReason", true);
                        exportJson.put("onclickMethod", "showReasonDialog('exportPasswordView','" + gId + "')");
                    }
                    else
                    {
                        exportJson.put("emberActionName", "exportAsAppendingSearchValues");
                        exportJson.put("onclickMethod", "exportXLS(document.getElementById('PasswordView_TABLE'),'0','"+I18NUserUtil.getMsg("java.AddAccountAction.NA")+"');");
                    }
                }
                else if (isExportToXLSEnabled)
                {
                    // For ordinary groups, USERID is attached. The exported group is gId when one
                    // was sent and '0' when none was, with the same read-only, reason and direct
                    // split as above.
                    exportJson.put("displayName", I18NUserUtil.getMsg("jsp.admin.pmpoffline.OfflineUserSettings_Export_Plain_Text"));
                    exportJson.put("USERID", userId);
                    if (gId != null)
                    {
                        if (ClientUtil.isROServer())
                        {
                            exportJson.put("title", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
                            exportJson.put("isDisabled", true);
                            exportJson.put("cssClass","disable");
                        }
                        else if (isReasonForExport)
                        {
                            exportJson.put("emberActionName", "exportAsAppendingSearchValues");
                            exportJson.put("isReason", true);
                            exportJson.put("onclickMethod", "showReasonDialog('exportPasswordView','" + gId + "')");
                        }
                        else
                        {
                            exportJson.put("emberActionName", "exportAsAppendingSearchValues");
                            exportJson.put("onclickMethod", "exportXLS(document.getElementById('PasswordView_TABLE'),'" + gId + "','"+I18NUserUtil.getMsg("java.AddAccountAction.NA")+"');");
                        }
                    }
                    else
                    {
                        if (ClientUtil.isROServer())
                        {
                            exportJson.put("title", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
                            exportJson.put("isDisabled", true);
                            exportJson.put("cssClass","disable");
                        }
                        else if (isReasonForExport)
                        {
                            exportJson.put("emberActionName", "exportAsAppendingSearchValues");
                            exportJson.put("isReason", true);
                            exportJson.put("onclickMethod", "showReasonDialog('exportPasswordView','0')");
                        }
                        else
                        {
                            exportJson.put("emberActionName", "exportAsAppendingSearchValues");
                            exportJson.put("onclickMethod", "exportXLS(document.getElementById('PasswordView_TABLE'),'0','"+I18NUserUtil.getMsg("java.AddAccountAction.NA")+"')");
                        }
                    }
                }
                else if (isAdmin)
                {
                    // This is reached only when XLS export is off but HTML export or upload is on.
                    // Admins get a disabled entry with the admin wording. Anyone else gets nothing
                    // put, so an empty object is appended as the first entry.
                    exportJson.put("displayName", I18NUserUtil.getMsg("jsp.admin.pmpoffline.OfflineUserSettings_Export_Plain_Text"));
                    exportJson.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls_admin"));
                    exportJson.put("isDisabled", true);
                    exportJson.put("cssClass","disable");
                }
                exportArray.put(exportJson);

                
                // Folder view stops after the plain-text entry; the HTML and upload entries are
                // added only for ordinary groups.
                if (!"UserFolders".equals(groupType)) {
                    exportJson = new JSONObject();
                    
                    // HTML export needs three things: offline export allowed, the user's HTML
                    // flag, and the ExportPassword_EncrytedHTML feature role. When any is missing,
                    // the disabled text differs only by whether the user is an Administrator.
                    if (!isOfflineAllowed || !isExportToHTMLEnabled || !request.isUserInRole(Roles.FeatureRole.get("ExportPassword_EncrytedHTML").roleName))
                    {
                        if (isAdmin)
                        {
                            exportJson.put("displayName", I18NUserUtil.getMsg("jsp.resources.ResourceView.Export_as_HTML"));
                            exportJson.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls_admin"));
                            exportJson.put("isDisabled", true);
                            exportJson.put("cssClass","disable");
                        }
                        else
                        {
                            exportJson.put("displayName", I18NUserUtil.getMsg("jsp.resources.ResourceView.Export_as_HTML"));
                            exportJson.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls"));
                            exportJson.put("isDisabled", true);
                            exportJson.put("cssClass","disable");
                        }
                    }
                    else
                    {
                        exportJson.put("displayName", I18NUserUtil.getMsg("jsp.resources.ResourceView.Export_as_HTML"));
                        if (ClientUtil.isROServer())
                        {
                            exportJson.put("title", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
                            exportJson.put("isDisabled", true);
                            exportJson.put("cssClass","disable");
                        }
                        else
                        {
                        // The click handler receives the view's unique id, so the export runs
                        // against the table this menu belongs to.
                        exportJson.put("onclickMethod", "exportOffline('ExportAsHTML','" + viewName  + "')");
                    }
                    }
                    
                    exportArray.put(exportJson);

                    // The upload entry's checks run in order: offline export and the IS_DROPBOX
                    // flag, then ClientUtil.isDemo (which shows ClientUtil.demoMessage), then
                    // ClientUtil.isROServer(). Only when all pass does the entry get the
                    // exportOffline('uploadFileToDB', ...) handler.
                    exportJson = new JSONObject();
                    exportJson.put("displayName", I18NUserUtil.getMsg("jsp.resources.ResourceView.Upload_to_Dropbox"));
                    if(!isOfflineAllowed || !isUploadToDropboxEnabled)
                    {
                        if (isAdmin)
                        {
                            exportJson.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls_admin"));
                            exportJson.put("isDisabled", true);
                            exportJson.put("cssClass","disable");
                        }
                        else
                        {
                            exportJson.put("title", I18NUserUtil.getMsg("jsp.resources.ResourceView.you_are_not_allowed_to_export_xls"));
                            exportJson.put("isDisabled", true);
                            exportJson.put("cssClass","disable");
                        }
                    }
                    else if (ClientUtil.isDemo)
                    {
                        exportJson.put("title", ClientUtil.demoMessage);
                        exportJson.put("isDisabled", true);
                        exportJson.put("cssClass","disable");
                    }
                    else if (ClientUtil.isROServer())
                    {
                        exportJson.put("title", I18NUserUtil.getMsg("java.view.ro_cannot_perform_this_operation"));
                        exportJson.put("isDisabled", true);
                        exportJson.put("cssClass","disable");
                    }
                    else
                    {
                    	exportJson.put("onclickMethod", "exportOffline('uploadFileToDB','" + viewName + "')");
                    }
                    exportArray.put(exportJson);
                }
                // The browser draws the sub-items from this array, in the order they were
                // appended.
                menuDetails.put("menuArray", exportArray);
            }
            // From here on the blocks test the view id, not the menu id, and they are not
            // exclusive with the chain above. An item can receive keys from a menu-id branch and
            // then again from a view branch. Here the policy owner is looked up for each row from
            // POLICYID and compared by value with the logged-in user.
            if("AccessPolicyList".equals(viewName))
            {
               String policyaction = "";
               String policytext =null;
               String policyicon = null;
               Long policyId = (Long)context.getAssociatedPropertyValue("POLICYID");
               Long loggeduserId = PersistenceHandler.getUserId(request);
               Long owneId = AccessPolicyUtil.getPolicyOwner(policyId);
                // Edit is active only for the policy owner when ClientUtil.isSlave() is false.
                // Other users see the same text with a disabled icon and an empty action.
                if("EditAccessPolicyMenu".equals(menuItemId))
                {
                    if(!ClientUtil.isSlave())
                    {

                        if(!loggeduserId.equals(owneId))
                        {
                           policyaction = "";
                           policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicy_Modify");
                           policyicon =  "icon-edit iconlf disable normal";

                        }
                        else
                        {
                            policyaction = "invokeMenuAction";
                            policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicy_Modify");
                            policyicon =  "icon-edit iconlf normal";
                        }
                    }
                    else
                    {
                        policytext = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        policyicon = "icon-edit iconlf normal disable";
                    }
                }
                else if("ViewAccessPolicyMenu".equals(menuItemId))
                {
                    // View has no owner test: any user gets the action when ClientUtil.isSlave()
                    // is false.
                    if(!ClientUtil.isSlave())
                    {
                         policyaction = "invokeMenuAction";
                         policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicy.ApproveAccessPolicy");
                         policyicon =  "icon-view iconlf normal";
                    }
                    else
                    {
                        policytext = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        policyicon = "icon-view iconlf disable normal";
                    }
                }
                else if("SingleDeleteAccessPolicyMenu".equals(menuItemId))
                {
                    // Delete follows the edit rule: only the owner of the policy gets the action.
                    // Everyone else sees a message explaining they may not delete it.
                    if(!ClientUtil.isSlave())
                    {
                        if(!loggeduserId.equals(owneId))
                        {
                            policytext = I18NUserUtil.getMsg("java.adminTab.AccessPolicy.User_not_allowed_to_delete_AccessPolicy");
                            policyicon =  "icon-delete iconlf disable normal";
                        }
                        else
                        {
                            policyaction = "invokeMenuAction";
                            policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicy_Delete");
                            policyicon =  "icon-delete iconlf normal";
                        }
                    }
                    else
                    {
                        policytext = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        policyicon =  "icon-delete iconlf disable normal";
                    }
                }
                // These four keys are put for every menu item of the AccessPolicyList view. An
                // item matched by none of the three ids above therefore gets an empty action and a
                // null src.
                menuDetails.put("action", policyaction);
                menuDetails.put("onMouseOverMethod", "Tip('" + policytext + "',this);");
                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                menuDetails.put("src", policyicon);
            }

            // The score comes from AccessPolicyConditionUtil.getDeviceTrustScore for the row's
            // PTRX_RID. A score of -1 is shown as "N/A", with no URL and no action.
            if("resourceTrustScoreProgressCircleItem".equals(menuItemId))
            {
                Long resoureId = (Long) context.getAssociatedPropertyValue("PTRX_RID");
                Long trustScore = AccessPolicyConditionUtil.getDeviceTrustScore(resoureId);
                if (trustScore.longValue() == -1)
                {
                    String displayName = "N/A";
                    menuDetails.put("url", "");
                    menuDetails.put("action", "");
                    menuDetails.put("displayName", displayName);
                    menuDetails.put("cssClass","non-trust-score");
                }
                else
                {
                    String url = "ResourceTrustScoreJSON.ec?RESOURCEID="+resoureId;
                    menuDetails.put("url", url);
                    String title = I18NUserUtil.getMsg("java.adminTab.AccessPolicy.TrustScoreDetails");
                    menuDetails.put("title", title);
                    menuDetails.put("displayName", trustScore.toString() + "%");
                    menuDetails.put("action", "invokeMenuAction");
                    // The colour bands are: below 25 red, 25 to 59 yellow, 60 and above green. For
                    // example, 40 gives "40%" with "yellow-trust-score", and 60 gives the green
                    // class.
                    String cssStyle = trustScore >= 25 && trustScore < 60 ? "yellow-trust-score" :
                            trustScore < 25 ? "red-trust-score" :
                                "green-trust-score";
                    
                    menuDetails.put("style", "");
                    menuDetails.put("cssClass", cssStyle);
                }
            }

            if("userTrustScoreProgressCircleItem".equals(menuItemId))
            {
                Long userId = (Long) context.getAssociatedPropertyValue("USER_ID1");
                Long trustScore = AccessPolicyConditionUtil.getUserTrustScore(userId);
                if (trustScore.longValue() == -1)
                {
                    String displayName = "N/A";
                    menuDetails.put("url", "");
                    menuDetails.put("action", "");
                    menuDetails.put("displayName", displayName);
                    menuDetails.put("cssClass","non-trust-score");
                }
                else
                {
                    // User scores are capped at 100 before display. For example, 130 is shown as
                    // "100%" with the green class; the banding then works as for devices.
                    trustScore = trustScore > 100 ? 100 : trustScore;
                    String url = "UserTrustScoreJSON.ec?USERID="+userId;
                    menuDetails.put("url", url);
                    String title = I18NUserUtil.getMsg("java.adminTab.AccessPolicy.TrustScoreDetails");
                    menuDetails.put("title", title);
                    menuDetails.put("displayName", trustScore.toString() + "%");
                    menuDetails.put("action", "invokeMenuAction");
                    String cssStyle = trustScore >= 25 && trustScore < 60 ? "yellow-trust-score" :
                            trustScore < 25 ? "red-trust-score" :
                                "green-trust-score";
                    
                    menuDetails.put("style", "");
                    menuDetails.put("cssClass", cssStyle);
                }
            }
            
            // The conflict list's edit item has only the slave check, with no owner test. As with
            // the policy list, all four keys are set for any item of this view.
            if("AccessPolicyConflictList".equals(viewName))
            {
               String policyaction = "";
               String policytext =null;
               String policyicon = null;
               Long policyId = (Long)context.getAssociatedPropertyValue("POLICYID");
               PersistenceHandler.getUserId(request);
               AccessPolicyUtil.getPolicyOwner(policyId);
                if("EditAccessPolicyConflictMenu".equals(menuItemId))
                {
                    if(!ClientUtil.isSlave())
                    {
                           policyaction = "invokeMenuAction";
                           policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicyConflictResolver");
                           policyicon =  "icon-edit iconlf normal";
                    }
                    else
                    {
                        policytext = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        policyicon = "icon-edit iconlf normal disable";
                    }
                }
                menuDetails.put("action", policyaction);
                menuDetails.put("onMouseOverMethod", "Tip('" + policytext + "',this);");
                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                menuDetails.put("src", policyicon);
             }

            // In this view the defaults are empty strings rather than null, and the tooltip text
            // is escaped for JavaScript before being placed in Tip('...'). On a non-slave server,
            // edit also gets a URL carrying the row's CONFIG_ID; for example, 12 gives
            // "EditManageTime.ec?CONFIG_ID=12".
            if("ManageTime".equals(viewName))
            {
               String timeAction = "";
               String timeText = "";
               String timeIcon = "";
               if("EditManageTimeMenu".equals(menuItemId))
               {
                    if(!ClientUtil.isSlave())
                    {
                        timeAction = "invokeMenuAction";
                        timeText =  I18NUserUtil.getMsg("java.adminTab.ZT_Edit_Manage_Time");
                        timeIcon =  "icon-edit iconlf normal";
                        Long confId = (Long)context.getAssociatedPropertyValue("CONFIG_ID");
                        String url = "EditManageTime.ec?CONFIG_ID="+confId;
                        menuDetails.put("url", url);
                        menuDetails.put("title", timeText);
                    }
                    else
                    {
                        timeText = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        timeIcon = "icon-edit iconlf normal disable";
                    }
                }
                else if("SingleDeleteManageTimeMenu".equals(menuItemId))
                {
                    if(!ClientUtil.isSlave())
                    {
                           timeAction = "invokeMenuAction";
                           timeText = I18NUserUtil.getMsg("java.adminTab.SignIn_Delete");
                           timeIcon = "icon-delete iconlf normal";
                    }
                    else
                    {
                        timeText = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        timeIcon =  "icon-delete iconlf disable normal";
                    }
                }
                menuDetails.put("action", timeAction);
                menuDetails.put("onMouseOverMethod", "Tip('" + PasstrixliteUtil.encodeJavaScript(timeText) + "',this);");
                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                menuDetails.put("src", timeIcon);
            }

            // In the condition list, edit and view need only ClientUtil.isSlave() to be false.
            // Delete also requires the logged-in user to own the parent policy named by the row's
            // POLICYID.
            if("AccessPolicyConditionList".equals(viewName))
            {
               String policyaction = "";
               String policytext =null;
               String policyicon = null;
               Long policyCondId = (Long)context.getAssociatedPropertyValue("POLICYCONDID");
               Long policyId = (Long)context.getAssociatedPropertyValue("POLICYID");
               Long loggeduserId = PersistenceHandler.getUserId(request);
                Long owneId = AccessPolicyUtil.getPolicyOwner(policyId);
                if("EditAccessPolicyConditionMenu".equals(menuItemId))
                {
                    if(!ClientUtil.isSlave())
                    {
                           policyaction = "invokeMenuAction";
                           policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicy_Condition_Modify");
                           policyicon =  "icon-edit iconlf normal";
                    }
                    else
                    {
                        policytext = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        policyicon =  "icon-edit iconlf normal disable";
                    }
                }
                else if("ViewAccessPolicyConditionMenu".equals(menuItemId))
                {
                    if(!ClientUtil.isSlave())
                    {
                         policyaction = "invokeMenuAction";
                         policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicy_Condition_View");
                         policyicon =  "icon-document iconlf  normal";
                    }
                    else
                    {
                        policytext = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        policyicon = "icon-document iconlf disable normal";
                    }
                }
                else if("SingleDeleteAccessPolicyConditionMenu".equals(menuItemId))
                {
                    if(!ClientUtil.isSlave())
                    {
                        if(!loggeduserId.equals(owneId))
                        {
                            policytext = I18NUserUtil.getMsg("java.adminTab.AccessPolicy.User_not_allowed_to_delete_AccessPolicyCondition");
                            policyicon =  "icon-delete iconlf disable normal";
                        }
                        else
                        {
                           policyaction = "invokeMenuAction";
                           policytext =  I18NUserUtil.getMsg("java.adminTab.AccessPolicy_Condition_Delete");
                           policyicon =  "icon-delete iconlf normal";
                        }
                    }
                    else
                    {
                        policytext = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        policyicon =  "icon-delete iconlf disable normal";
                    }
                }
                menuDetails.put("action", policyaction);
                menuDetails.put("onMouseOverMethod", "Tip('" + policytext + "',this);");
                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                menuDetails.put("src", policyicon);
            }

            // This starts an if/else-if chain over view ids: landing servers, personal categories,
            // agents and organisation requests. Only the first matching view's block runs.
            if(viewName.equals("LandingServerList"))
            {
                String action = "";
                String text = null;
                String icon = null;
                Long landingServerId = (Long)context.getAssociatedPropertyValue("LANDINGSERVERID");
                Long userId = PersistenceHandler.getUserId(request);
                // The creator's id, compared with the logged-in user by value, decides whether
                // delete can be offered.
                Long createdUserId = LandingServerUtils.getLSCreatedUserId(landingServerId);
                if(menuItemId.equals("EditLandingServerMenu"))
                {
                    if(!ClientUtil.isSlave())
                    {
                        action = "invokeMenuAction";
                        text = I18NUserUtil.getMsg("java.LandingServerTransformer.Modify_Landing_Server");
                        icon = "icon-edit iconlf normal";
                    }
                    else
                    {
                        text = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        icon = "icon-edit iconlf normal disable";
                    }
                }
                else if(menuItemId.equals("ConfigureLandingServerResourcesMenu"))
                {
                    if(!ClientUtil.isSlave())
                    {
                        action = "invokeMenuAction";
                        text = I18NUserUtil.getMsg("java.LandingServerTransformer.Configure_Resources_for_Landing_Server");
                        icon = "icon-configuration iconlf normal";
                    }
                    else
                    {
                        text = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        icon = "icon-configuration iconlf disable normal";
                    }
                }
                else if(menuItemId.equals("SingleDeleteLandingServerMenu"))
                {
                    if(!ClientUtil.isSlave())
                    {
                        // Delete needs both conditions: the profile is not in use and the current
                        // user created it. The tooltip starts as the in-use message and is
                        // replaced when the user is not the creator. A non-creator therefore sees
                        // the ownership message even when the profile is also in use.
                        if(!LandingServerUtils.isLandingServerProfileUsed(landingServerId) && userId.equals(createdUserId))
                        {
                            action = "invokeMenuAction";
                            text = I18NUserUtil.getMsg("pmp.vct.Delete_Landing_Server");
                            icon = "icon-delete iconlf normal";
                        }
                        else
                        {
                            text = I18NUserUtil.getMsg("java.LandingServerTransformer.LandingServer_is_used_by_resources");
                            if(!userId.equals(createdUserId))
                            {
                                text = I18NUserUtil.getMsg("java.LandingServerTransformer.User_not_allowed_to_delete_landing_server");
                            }
                            icon = "icon-delete iconlf disable normal";
                        }
                    }
                    else
                    {
                        text = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        icon = "icon-delete iconlf disable normal";
                    }
                }
                else if(menuItemId.equals("LangingServerReportMenuItem"))
                {
                    // The report link is enabled only for holders of the LandingServer_Report
                    // feature role. It opens a popup for the row's LANDINGSERVERID; without the
                    // role the click handler is empty and the icon is disabled.
                    Boolean isAdmin = request.isUserInRole(Roles.FeatureRole.get("LandingServer_Report").roleName);
                    if(isAdmin)
                    {
                        menuDetails.put("onClickMethod", "centrePopup('/LandingServerReport.cc?LANDINGSERVERID="+landingServerId+"','res',950,610,'yes',1)");
                        menuDetails.put("cssClass", "icon-barchart iconlf normal");
                        text = I18NUserUtil.getMsg("java.LandingServerTransformer.List_of_Resources_using_this_landing_server");
                    }
                    else
                    {
                        menuDetails.put("onClickMethod", "");
                        menuDetails.put("cssClass", "icon-barchart iconlf normal disable");
                        text = I18NUserUtil.getMsg("java.LandingServerTransformer.Landing_Server_Report_cannot_be_generated_by_Password_Administrators");
                    }
                }

                // These keys are put for every item of LandingServerList. The report item
                // therefore gets action "" and src null here, and relies on the onClickMethod and
                // cssClass set in its branch.
                menuDetails.put("action", action);
                menuDetails.put("onMouseOverMethod", "Tip('" + text + "',this);");
                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                menuDetails.put("src", icon);
            }
            
            else if (viewName.equals("UDFAccounts") || viewName.equals("UDFAccountsWithoutDefaultAccounts"))
            {
                // I18NUtil.getPersonalUdfId returns ids for the four built-in personal categories
                // of LOGIN_NAME. Comparing the row's UDFACCOUNTID with them separates built-in
                // categories from user-made ones. UDFACCOUNTID is unboxed to long, so a null value
                // throws and ends in the catch below.
                String login = request.getParameter("LOGIN_NAME");
                String tmpValue = (String) context.getAssociatedPropertyValue("ACCNAME");
                long tmpUid = (Long) context.getAssociatedPropertyValue("UDFACCOUNTID");
                long webId = I18NUtil.getPersonalUdfId(login, "Web Accounts");
                long bankId = I18NUtil.getPersonalUdfId(login, "Banking");
                long creditId = I18NUtil.getPersonalUdfId(login, "Credit Cards");
                long contId = I18NUtil.getPersonalUdfId(login, "Contacts");

                if (menuItemId.equals("ManageCategoriesCustItem"))
                {
                    String url = null;
                    String displayName = null;
                    String cssClass = "personalCategoryIcon";
                    boolean defaultDisabled = PersonalUtils.isPersonalDefaultCategoriesDisabled();
                    // Built-in categories link to their fixed customise views, and their URL is
                    // blank when PersonalUtils reports the default categories disabled. A
                    // user-made category always gets a URL with its encoded name and id. The
                    // "disabled" cssClass, however, is applied to every row whenever the default
                    // categories are disabled.
                    if (webId == tmpUid)
                    {
                        url = defaultDisabled ? "" : "PersonalRightView.ec?childView=CustomizeWebAccounts&isFromManage=true&category=" + PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("pmp.vct.Customize_Web_Accounts"));
                        displayName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Web_Accounts");
                    }
                    else if (bankId == tmpUid)
                    {
                        url = defaultDisabled ? "" : "PersonalRightView.ec?childView=CustomizeBankAccounts&isFromManage=true&category=" + PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("pmp.vct.Customize_Bank_Accounts"));
                        displayName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Banking");
                    }
                    else if (creditId == tmpUid)
                    {
                        url = defaultDisabled ? "" : "PersonalRightView.ec?childView=CustomizeCreditAccounts&isFromManage=true&category=" + PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("pmp.vct.Customize_Credit_Accounts"));
                        displayName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Credit_Cards");
                    }
                    else if (contId == tmpUid)
                    {
                        url = defaultDisabled ? "" : "PersonalRightView.ec?childView=CustomizeContactAccounts&isFromManage=true&category=" + PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("pmp.vct.Customize_Contact_Accounts"));
                        displayName = I18NUserUtil.getMsg("jsp.personal.PersonalTabView.Contacts");
                    }
                    else
                    {
                        url = "PersonalRightView.ec?childView=UDFCustomizeAccounts&ACCNAME=" + PasstrixliteUtil.encodeURL(tmpValue) + "&UDFACCOUNTID=" + tmpUid + "&isFromManage=true&category=" + PasstrixliteUtil.encodeURL(I18NUserUtil.getMsg("pmp.vct.Customize_Accounts"));
                        displayName = tmpValue;
                    }
                    menuDetails.put("url", url);
                    menuDetails.put("cssClass", defaultDisabled ? "disabled" : cssClass);
                    menuDetails.put("displayName", displayName);
                }

                else if (menuItemId.equals("DeleteManageCategoriesMenuItem"))
                {
                    // Delete is allowed only for user-made categories, and only when
                    // ClientUtil.isSlave() is false. isdisabled starts true and is cleared only in
                    // the allowed branch, which is also the only one that sets an action.
                    String src = null;
                    boolean isdisabled = true;
                    String action = "";
                    String title = "";
                    if (ClientUtil.isSlave())
                    {
                        src = "icon-delete iconlf disable";
                        title = I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in");
                    }
                    else if (webId != tmpUid && bankId != tmpUid && creditId != tmpUid && contId != tmpUid)
                    {
                        isdisabled=false;
                        action="invokeMenuAction";
                        src = "icon-delete iconlf";
                        title = I18NUserUtil.getMsg("Delete");
                    }
                    else
                    {
                        src = "icon-delete iconlf disable";
                        isdisabled = true;
                        title = I18NUserUtil.getMsg("jsp.personal.UDFAccounts.Delete_Category_not_allowed");
                    }
                    menuDetails.put("src", src);
                    menuDetails.put("isdisabled",isdisabled);
                    menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    menuDetails.put("action", action);
                }
                else if (menuItemId.equals("EditManageCategoriesMenuItem"))
                {
                    String src = null;
                    boolean isdisabled = true;
                    String url = "";
                    String title = "";
                    if (ClientUtil.isSlave())
                    {
                        src = "icon-edit iconlf disable";
                        title = I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in");
                    }
                    else if (webId != tmpUid && bankId != tmpUid && creditId != tmpUid && contId != tmpUid)
                    {
                        isdisabled=false;
                        src = "icon-edit iconlf";
                        url = "EditUDFCategory.ec?UDFACCOUNTID=" + tmpUid + "&ACCNAME=" + ClientUtil.EncodeString(tmpValue);
                        title = I18NUserUtil.getMsg("jsp.personal.UDFAccounts.Edit_Category");
                    }
                    else
                    {
                        isdisabled = true;
                        src = "icon-edit iconlf disable";
                        title = I18NUserUtil.getMsg("jsp.personal.UDFAccounts.Edit_Category_not_allowed");
                    }
                    menuDetails.put("src", src);
                    menuDetails.put("isdisabled",isdisabled);
                    menuDetails.put("url", url);
                    menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                }
                else if(menuItemId.equals("SetDefaultManageCategoriesMenuItem"))
                {
                    // Each row maps to the view name stored as the PERSONALTABVIEW preference:
                    // MailAccount, Banking, CreditCard or Contacts for the built-in categories,
                    // and "UDFAccDetails_" plus the id otherwise. For example, id 305 gives
                    // "UDFAccDetails_305".
                    Long userid = PersistenceHandler.getUserId(request);
                    String src = null;
                    String title= null;
                    String action = "";
                    String cssStyle="";
                    String url = "";
                    String storedDefaultValue =AutoLogonHelperUtil.getUserPreferredView("PERSONALTABVIEW",userid);
                    String vName = "MailAccount";
                    if(webId == tmpUid) {
                        vName = "MailAccount";
                    }
                    else if(bankId == tmpUid) {
                        vName = "Banking";
                    }
                    else if(creditId == tmpUid) {
                        vName = "CreditCard";
                    }
                    else if(contId == tmpUid) {
                        vName = "Contacts";
                    }
                    else {
                        vName= "UDFAccDetails_"+tmpUid;
                    }
                    // If this view is already the stored default, the row shows a filled icon with
                    // no action. Otherwise a non-slave user gets an action whose URL asks the AJAX
                    // page to store this view name. The margin style is the same in all three
                    // cases.
                    if(storedDefaultValue !=null && storedDefaultValue.equals(vName))
                    {
                        src = "icon-set-default-fill iconlf";
                        title=  I18NUserUtil.getMsg("java.UserDefinedFieldsTransformer.Default_View");
                        cssStyle = "margin-left:30px";
                    }
                    else if(!ClientUtil.isSlave()) {
                        src = "icon-set-default-line iconlf";
                        title = I18NUserUtil.getMsg("java.UserDefinedFieldsTransformer.Set_as_default_view",tmpValue);
                        action = "invokeMenuAction";
                        url = "jsp/xmlhttp/AutoLogonAjaxResponse.jsp?RequestType=updatePersonalTabPref&VIEWNAME="+vName;
                        cssStyle = "margin-left:30px";
                    }
                    else {
                        src = "icon-set-default-line iconlf";
                        title= I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        cssStyle = "margin-left:30px";
                    }
                    menuDetails.put("src", src);
                    menuDetails.put("onMouseOverMethod", "Tip('" + PasstrixliteUtil.encodeJavaScript(title) + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    menuDetails.put("style", cssStyle);
                    menuDetails.put("action", action);
                    menuDetails.put("url",url);
                }
            }
            else if ("AgentListTable".equals(viewName))
            {
                // The agent actions item opens as a popup. The info item is active only when
                // AgentDBUtil.isMEAgent is true for the agent id that AgentPasswordResetHandler
                // resolves from the row's RESOURCEID. Otherwise it shows a disabled icon and a
                // not-supported tooltip.
                switch (menuItemId)
                {
                    case "AgentActionsMenuItem":
                    {
                        menuDetails.put("action", "userActionDefaultMenuAction");
                        menuDetails.put("src", "icon-agent");
                        menuDetails.put("target", "view");
                        menuDetails.put("isPopup", true);
                        break;
                    }
                    case "AgentInfoViewMenuItem":
                    {
                        String cssClass = "icon-document iconlf normal";
                        Long resourceId = (Long)context.getAssociatedPropertyValue("RESOURCEID");
                        Long agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(resourceId);
                        if (AgentDBUtil.isMEAgent(agentId))
                        {
                            menuDetails.put("action", "invokeMenuAction");
                        }
                        else
                        {
                            cssClass = "icon-document iconlf disable normal";
                            menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.agent.ManageAgents.Not_Supported") + "',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        }
                        menuDetails.put("src", cssClass);
                        break;
                    }
                    default:
                        break;
                }
            }
            else if (viewName.contains("OrganizationRequestList") || viewName.contains("UserGroupOrganizationRequestList"))
            {
                // The view test uses contains, so any view id that includes either string matches.
                // Menu items other than the four approve and reject ids receive nothing from this
                // block.
                Long userID = PersistenceHandler.getUserId(request);
                Long createdUserId = (Long)context.getAssociatedPropertyValue("USERID");
                Long manUserId = (Long)context.getAssociatedPropertyValue("MANAGEDADMINID");
                String title = I18NUserUtil.getMsg("java.ListenerTransformer.You_are_not_authorized_to");
                String action = "";
                String displayName = null;
                String cssClass = "orgdisable";
                // Each flag covers both the organisation variant and the user-group organisation
                // variant of the request item.
                boolean isApprove = "ApproveIndOrgManRequest".equals(menuItemId) || "ApproveIndUserGroupOrgManRequest".equals(menuItemId);
                boolean isReject = "RejectIndOrgManRequest".equals(menuItemId) || "RejectIndUserGroupOrgManRequest".equals(menuItemId);
                if (isApprove || isReject)
                {
                    if (isApprove)
                    {
                        title = I18NUserUtil.getMsg("java.ListenerTransformer.Approve");
                        displayName = I18NUserUtil.getMsg("java.ListenerTransformer.Approve");
                        cssClass = "orgApprove";
                    }
                    else
                    {
                        title = I18NUserUtil.getMsg("java.OrganizationTransformer.Reject");
                        displayName = I18NUserUtil.getMsg("java.OrganizationTransformer.Reject");
                        cssClass = "orgReject";
                    }
                    // the requester and the managed admin cannot act on the request themselves
                    if (!userID.equals(manUserId) && !userID.equals(createdUserId))
                    {
                        action = "invokeMenuAction";
                    }
                    menuDetails.put("action", action);
                    menuDetails.put("displayName", displayName);
                    menuDetails.put("anchorClass", cssClass);
                    menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                }
            }

            // This is a second AccessPolicyList block, separate from the earlier one. Together
            // with the else-if below it forms a new chain, so the DB-type views are checked only
            // when the view is not AccessPolicyList. A policy counts as awaiting approval when
            // APPROVEDBY is null or 0.
            if("AccessPolicyList".equals(viewName))
            {
                   boolean createdButNotApproved = false;
                   Long approvedBy = (Long)context.getAssociatedPropertyValue("APPROVEDBY");
                   Long ownedBy = (Long)context.getAssociatedPropertyValue("OWNEDBY");
                   Long policyId = (Long)context.getAssociatedPropertyValue("POLICYID");
                   Long status = (Long)context.getAssociatedPropertyValue("STATUS");
                    Long requester = PersistenceHandler.getUserId(request);
                   if(approvedBy ==null || approvedBy == 0)
                    {
                        createdButNotApproved = true;
                    }
                    if("accesspolicyApprovedByItem".equals(menuItemId))
                    {
                       Long ownBy = (Long) context.getAssociatedPropertyValue("OWNEDBY");
                       String url = null;
                       String title = null ;
                       String displayName = "";
                       String hoverText = null ;
                       // For a policy awaiting approval, users that
                       // AccessPolicyUtil.isApproverAdmin accepts for it get the process link with
                       // OPERATION=3. Everyone else gets a pending label with OPERATION=2.
                       boolean isapprovalAdmin = AccessPolicyUtil.isApproverAdmin(requester, policyId);
                        if(createdButNotApproved)
                        {
                            title = I18NUserUtil.getMsg("java.adminTab.AccessPolicy.ApproveAccessPolicy");
                            if(isapprovalAdmin)
                            {
                                url = "&OPERATION=3";
                                displayName = I18NUserUtil.getMsg("java.accesspolicy.process_accesspolicy_creation");
                                menuDetails.put("style", "color:#0000FF;");
                                menuDetails.put("class", "prlabel approve");
                            }
                            else
                            {
                                 url= "&OPERATION=2";
                                 displayName = I18NUserUtil.getMsg("java.password_reset_plugin.approval_pending");
                                 menuDetails.put("style", "color:#0000FF;");
                                 menuDetails.put("class", "prlabel pending");
                            }
                        }
                        else
                        {
                            // For an approved policy, STATUS 2 shows the Suspended label and any
                            // other status shows Approved; both use OPERATION=2. STATUS is unboxed
                            // here, so a null status throws and the catch returns what was set so
                            // far.
                            if(status == 2)
                            {
                                url= "&OPERATION=2";
                                displayName = I18NUserUtil.getMsg("java.utils.HelpDeskUtil.Suspended");
                                menuDetails.put("style", "color:#0000FF;");
                                menuDetails.put("class", "prlabel suspended");
                            }
                            else
                            {
                                url= "&OPERATION=2";
                                displayName = I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
                                menuDetails.put("style", "color:#0000FF;");
                                menuDetails.put("class", "prlabel approve");
                            }
                        }
                        menuDetails.put("title", title);
                        menuDetails.put("url", url);
                        menuDetails.put("displayName", displayName);
                        menuDetails.put("hoverText", "Tip('" + hoverText + "',this);");
                    }
            }
            else if (viewName.startsWith("CustomDBTypeConfRequest") || viewName.startsWith("ViewDBTypeConfRequest"))
            {
                // Approval is looked up with DBConfigurationUtil.getApprovedBy for the row's
                // TYPEID. Null gives an add request (ISEDIT=false), and anything else an edit
                // request (ISEDIT=true). The requester sees the waiting text, and other users see
                // the matching process text.
                Long type_id = (Long) context.getAssociatedPropertyValue("TYPEID");
                Long request_id = (Long) context.getAssociatedPropertyValue("REQUESTID");
                Long approvedBy = DBConfigurationUtil.getApprovedBy(type_id);
                Long modifiedUserId = (Long)context.getAssociatedPropertyValue("REQUESTERID");
                String url = null;
                String displayName = null;
                String hoverText = null;
                Long loginUserId = PersistenceHandler.getUserId(request);
                String title = I18NUserUtil.getMsg("jsp.admin.resourcetype.View_Attributes");

                if(approvedBy==null)
                {
                    url = "/ViewConfiguredDBTypeProperties.ec?REQUESTID="+request_id+"&REQUESTERID="+modifiedUserId+"&TYPEID=-1&ISEDIT=false";
                    if(modifiedUserId.equals(loginUserId) )
                    {                        
                        displayName = I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text");
                    }
                    else
                    {
                        displayName = I18NUserUtil.getMsg("java.admin.resourcetype.process_add_dbAttributes_by");
                    }
                }
                else 
                {
                    url = "/ViewConfiguredDBTypeProperties.ec?REQUESTID="+request_id+"&REQUESTERID="+modifiedUserId+"&TYPEID=-1&ISEDIT=true";
                    if(modifiedUserId.equals(loginUserId))
                    {
                        displayName = I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text");
                    }
                    else 
                    {
                        displayName = I18NUserUtil.getMsg("java.admin.resourcetype.process_edit_dbAttributes_by");
                    }
                }  
                menuDetails.put("title", title);
                menuDetails.put("url", url);
                menuDetails.put("displayName", displayName);
                menuDetails.put("hoverText", hoverText);
            }
            // In the custom role views, APPROVEDBY and REQUESTER are strings. A null or blank
            // APPROVEDBY marks a role still awaiting creation approval, and a non-empty REQUESTER
            // marks a pending modification. isDefault is non-null when ROLENAME matches a
            // RoleConstants.DefaultRoles entry.
            if(viewName.startsWith("CustomRole"))
            {
                boolean createdButNotApproved = false;
                String approvedBy = (String)context.getAssociatedPropertyValue("APPROVEDBY");
                String editrequest_modifiedBy = (String)context.getAssociatedPropertyValue("REQUESTER");
                Long roleId = (Long)context.getAssociatedPropertyValue("ROLEID");
                Boolean isDefaultRole = (Boolean)context.getAssociatedPropertyValue("DEFAULTROLE");
                String roleName = (String)context.getAssociatedPropertyValue("ROLENAME");
                String defRole=RoleUtil.getDefaultRole(true);
                RoleConstants.DefaultRoles isDefault=RoleConstants.DefaultRoles.get(roleName);
                // requester is the login name, not an id. It is compared case-insensitively with
                // the MODIFIEDBY and REQUESTER strings below.
                String requester = PasstrixliteUtil.getUserName(request);
                Boolean isselected = (Boolean)context.getAssociatedPropertyValue("ISSELECTED");
                if(approvedBy==null || approvedBy.trim().equals(""))
                {
                    createdButNotApproved = true;
                }
                if(menuItemId.equals("roleNameApprovedByItem"))
                {
                   String modifiedBy = (String)context.getAssociatedPropertyValue("MODIFIEDBY");
                   String url = null;
                   String title = null ;
                   String displayName = (String)context.getAssociatedPropertyValue("APPROVEDBY");
                   String hoverText = null ;
                    // " (MSP)" is appended to the name only when three things hold:
                    // MSPUtil.isMSPEnabled is true, no MSP organisation is set in the thread, and
                    // the requester's id falls in the MSP organisation range. The comparisons
                    // below then use the suffixed name.
                    if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && MSPUtil.isMSPOrgRangeId(PersistenceHandler.getUserId(requester)))
                    {
                        requester = requester +" (MSP)";
                    }
                    // For an unapproved role, the creator gets the waiting label and operation=0.
                    // Others get the process link with operation=3 and a hover text naming the
                    // creator. A pending modification is split the same way, but both sides use
                    // one URL.
                    if(createdButNotApproved)
                    {
                        title = I18NUserUtil.getMsg("jsp.role.View_Role");
                        if(modifiedBy.equalsIgnoreCase(requester))
                        {
                           url= "/ViewRole.ec?ROLEID="+roleId+"&operation=0";
                           displayName = I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text");
                        }
                        else
                        {
                            url = "/ViewRole.ec?ROLEID="+roleId+"&operation=3";
                            displayName = I18NUserUtil.getMsg("java.role.process_role_creation");
                            hoverText = I18NUserUtil.getMsg("java.role.process_role_creation_by",modifiedBy);
                        }

                    }
                    else if(editrequest_modifiedBy != null && !"".equals(editrequest_modifiedBy)){
                        
                        title = I18NUserUtil.getMsg("jsp.role.Role_Modification_Request"); 
                        if(editrequest_modifiedBy.equalsIgnoreCase(requester))
                        {
                            url = "/RoleModificationRequest.ec?ROLEID="+roleId;
                            displayName = I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text");
                        }
                        else
                        {
                            url = "/RoleModificationRequest.ec?ROLEID="+roleId;
                            displayName = I18NUserUtil.getMsg("java.role.process_role_modification");
                            hoverText = I18NUserUtil.getMsg("java.role.process_role_modification_by",editrequest_modifiedBy);
                        }
                    }
                   menuDetails.put("title", title);
                   menuDetails.put("url", url);
                   menuDetails.put("displayName", displayName);
                   menuDetails.put("hoverText", hoverText);
                }
                else if(menuItemId.equals("CustomRoleEdit"))
                {
                    String iconClass ="icon-edit iconlf";
                    // Edit is disabled for built-in roles, for unapproved roles, and when another
                    // user has raised a pending edit request. The user who raised the pending
                    // request can still edit. An enabled edit opens AddRole at width 1100.
                    if(isDefault!=null)
                    {
                            menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.role.cannot_edit_default_role") + "',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            iconClass += " disable";
                    }
                    else if(createdButNotApproved){
                            menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.role.can_only_edit_after_role_creation_approved") + "',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            iconClass += " disable";
                    }
                    else if(editrequest_modifiedBy != null && !"".equals(editrequest_modifiedBy)){

                        if(editrequest_modifiedBy.equalsIgnoreCase(requester))
                        {
                            menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("Edit") + "',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            menuDetails.put("url","/AddRole.ec?ROLEID="+roleId);
                            menuDetails.put("action","invokeMenuAction");
                            menuDetails.put("width", "1100");
                        }
                        else {
                            menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.role.process_already_risen_edit_request") + "',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            iconClass += " disable";
                        }
                    }
                    else{
                        menuDetails.put("onMouseOverMethod", "Tip('" +  I18NUserUtil.getMsg("Edit") + "',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("url","/AddRole.ec?ROLEID="+roleId);
                        menuDetails.put("action","invokeMenuAction");
                        menuDetails.put("width", "1100");
                    }                       
                    menuDetails.put("cssClass",iconClass);     
                }
                else if(menuItemId.equals("SetDefaultRoleMenu")){
                    
                    String actionName ="";
                    String cssClass = "iconlf";
                    int roleType =0;
                    String title=null;
                    String rName = null;
                    String userName = PasstrixliteUtil.getLoginName();
                    String langId = I18NUtil.getLanguageId(userName);
                    boolean isConnectionTypeRole = false;
                    // The localised role name rName comes from Ptrx_LanguageMapping, using the
                    // role name as BASELANGUAGE and the user's language id. It stays null when no
                    // row is found, and it is what defRole is compared with and what appears in
                    // the title.
                    Criteria cr = new Criteria(new Column(
                            "Ptrx_LanguageMapping", "BASELANGUAGE"), roleName, 0);
                    cr = cr.and(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0);
                    DataObject db = PersistenceHandler.getObjects("Ptrx_LanguageMapping", cr);
                    if (db.containsTable("Ptrx_LanguageMapping")) {

                        rName = (String) db.getFirstValue("Ptrx_LanguageMapping",
                                "TRANSLATEDLANGUAGE");
                    }
                    Criteria crit = new Criteria(new Column("Ptrx_Role", "ROLENAME"), roleName, 0);
                    DataObject dob = PersistenceHandler.getObjects("Ptrx_Role", crit);
                    if (dob.containsTable("Ptrx_Role")) {

                        roleType = (Integer) dob.getFirstValue("Ptrx_Role",
                                "ROLETYPE"); 
                    }

                    // When FeatureEditionMapper.isRAMOnly() is false, a role whose ROLETYPE read
                    // as 0 cannot be made default and gets a disabled icon. ROLETYPE also stays 0
                    // when the Ptrx_Role row is missing. In this branch no action is put.
                    if(!FeatureEditionMapper.isRAMOnly()  && roleType == 0) {
                        cssClass  = cssClass + " icon-set-default-line disable";
                         menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.role.cannot_set_admin_as_default") + "',this);");
                                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                                menuDetails.put("class", cssClass);
                    } else {

                        // Connection-type roles get a disabled icon and tooltip here, then
                        // continue to the checks below. There the default-match branch is skipped
                        // and the non-slave branch only replaces the tooltip text, so the later
                        // onMouseOverMethod put overwrites this one.
                        isConnectionTypeRole = RoleTree.isConnectionTypeRoleAsDefault(roleId);

                        if(isConnectionTypeRole) {
                            cssClass  = cssClass + " icon-set-default-line disable";
                            menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.role.cannot_set_connection_type_as_default") + "',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            menuDetails.put("class", cssClass);
                        }
                     // The match ignores case, so the same name in a different case still counts
                     // as the default. It then shows the filled icon, the title "Default Role" and
                     // an empty action.
                     if(defRole.equalsIgnoreCase(rName) && !isConnectionTypeRole){
                        cssClass  = cssClass + " icon-set-default-fill";
                         title="Default Role";
                    }
                    else if(!ClientUtil.isSlave()){
                         if(isConnectionTypeRole){
                        title = I18NUserUtil.getMsg("jsp.role.cannot_set_connection_type_as_default");
                        }
                        else {
                        actionName="invokeMenuAction";
                        cssClass  = cssClass + " icon-set-default-line";
                        title= I18NUserUtil.getMsg("java.GeneralTransformer.Set") +  " " + rName + " as default Role";
                    }
                    }
                    else {
                        cssClass  = cssClass + " disable";
                        title= I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                    }
                       // In RAM-only editions, padRole is appended to whatever class the branches
                       // above built.
                       if(FeatureEditionMapper.isRAMOnly()){
                            cssClass  = cssClass + " padRole";
                        }
                         menuDetails.put("class", cssClass);
                         menuDetails.put("onMouseOverMethod", "Tip('" + PasstrixliteUtil.encodeJavaScript(title) + "',this);");
                                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                                menuDetails.put("action", actionName);
                    }

                    // These overrides run last and win. An unapproved role, or one whose
                    // ISSELECTED is false, has its action cleared and " disable" appended whatever
                    // was decided above. ISSELECTED is unboxed, so it must be non-null.
                    if(createdButNotApproved){
                         menuDetails.put("onMouseOverMethod", "Tip('" +I18NUserUtil.getMsg("jsp.role.can_only_set_default_after_role_creation_approved") + "',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        cssClass+=" disable";
                        menuDetails.put("class", cssClass);
                        actionName="";
                        menuDetails.put("action", actionName);
                    }

                    else if(!isselected ){
                        menuDetails.put("onMouseOverMethod", "Tip('" +  I18NUserUtil.getMsg("jsp.role.can_only_set_default_if_enabled") + "',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        
                            cssClass+=" disable";
                            menuDetails.put("class", cssClass);
                        actionName="";
                        menuDetails.put("action", actionName);
                    }
                }
                else if(menuItemId.equals("CustomRoleDelete"))
                {
                    String iconClass ="icon-delete iconlf";
                    // Delete is offered only for roles that are neither a DefaultRoles entry nor
                    // flagged DEFAULTROLE. When isDefault is null, DEFAULTROLE is unboxed and must
                    // be non-null. An enabled delete opens DeleteRole at width 300.
                    if(isDefault==null && !isDefaultRole)
                    {
                        menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("Delete") + "',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("title", I18NUserUtil.getMsg("java.role.Delete_role"));
                        menuDetails.put("url","/DeleteRole.ec?ROLEID="+roleId);
                        menuDetails.put("action","invokeMenuAction");
                        menuDetails.put("width", "300");
                    }
                    else
                    {
                        menuDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.role.cannot_delete_default_role") + "',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        iconClass += " disable";
                    }
                    menuDetails.put("cssClass",iconClass);    
                }

            }

            // The TOTP item gets element ids built from the account id, plus click handlers that
            // carry the validity period. For example, account 42 yields showTOTP42, hideTOTP42,
            // baseCircleId42 and animationCircleId42.
            if ("AccTOTPViewMenu".equals(menuItemId))
            {
                if (PersonalUtils.isPersonalView(viewName))
                {
                
                    Long personalAccountId = (Long)context.getAssociatedPropertyValue("MID");
                    // For personal accounts the validity is stored encrypted. It is decrypted with
                    // the user's id and parsed as an int. A missing or empty value leaves -1,
                    // which means not configured; a non-numeric value makes parseInt throw into
                    // the catch below.
                    String totpValidityString = (String) context.getAssociatedPropertyValue("TOTP_VALIDITY");
                    int totpValidity = -1;
                    Long userId = PersistenceHandler.getUserId(request);
                    if (totpValidityString != null)
                    {
                        totpValidityString = PersonalUtils.decryptValue(userId, totpValidityString);
                        if (!"".equals(totpValidityString))
                        {
                            totpValidity = Integer.parseInt(totpValidityString);
                        }
                    }
                    boolean isTOTPConfigured = false;
                    if (totpValidity != -1)
                    {
                        isTOTPConfigured = true;
                    }
                    // The account id and validity are escaped for JavaScript because they are
                    // spliced into the handler strings. The validity is quoted in most handlers
                    // but bare in startCircleAnimation.
                    String encodedAccountId = PasstrixliteUtil.encodeJavaScript(String.valueOf(personalAccountId));
                    totpValidityString = PasstrixliteUtil.encodeJavaScript(String.valueOf(totpValidity));
                    menuDetails.put("isTOTPConfigured", isTOTPConfigured);
                    String showTOTPId = "showTOTP"+encodedAccountId;
                    String hideTOTPId = "hideTOTP"+encodedAccountId;
                    String baseCircleId = "baseCircleId"+encodedAccountId;
                    String animationCircleId = "animationCircleId"+encodedAccountId;
                    menuDetails.put("showTOTPId",showTOTPId);
                    menuDetails.put("hideTOTPId",hideTOTPId);
                    menuDetails.put("baseCircleId",baseCircleId);
                    menuDetails.put("animationCircleId",animationCircleId);
                    // Both personal handlers pass the account id as a bare argument after the
                    // quoted element ids and validity.
                    menuDetails.put("copyonclick", "personalCopyTOTP('"+showTOTPId+"','"+hideTOTPId+"','"+totpValidityString+"',"+encodedAccountId+")");
                    menuDetails.put("copyonmouseover", "Tip('" + I18NUserUtil.getMsg("java.accounts.totp.copy") + "',this,'bottom')");
                    menuDetails.put("showHideonclick", "personalShowHideTOTP('"+showTOTPId+"','"+hideTOTPId+"','"+totpValidityString+"',"+encodedAccountId+")");
                    menuDetails.put("showTOTPonmouseover", "Tip('" + I18NUserUtil.getMsg("java.accounts.totp.show_totp") + "',this,'bottom')");
                    menuDetails.put("hideTOTPonmouseover", "Tip('" + I18NUserUtil.getMsg("java.accounts.totp.hide_totp") + "',this,'bottom')");
                    menuDetails.put("onmouseout", "customUnTip(this)");
                    menuDetails.put("onCircleLoad", "startCircleAnimation('"+baseCircleId+"','"+animationCircleId+"',"+totpValidityString+")");
                }
                else
                {
                    // For shared accounts, TOTPUtils supplies the validity for PTRX_AID. With no
                    // account id the validity stays -1, and the element ids end in "null", because
                    // String.valueOf of a null Long is "null". These handlers pass the resource id
                    // before the account id.
                    Long resoureId = (Long)context.getAssociatedPropertyValue("PTRX_RID");
                    Long accountId = (Long)context.getAssociatedPropertyValue("PTRX_AID");
                    int totpValidity = -1;
                    if(accountId!=null){
                        totpValidity = TOTPUtils.getTOTPValidity(accountId);
                    }
                    boolean isTOTPConfigured = false;
                    if (totpValidity != -1)
                    {
                        isTOTPConfigured = true;
                    }
                    menuDetails.put("isTOTPConfigured", isTOTPConfigured);
                    String encodedAccountId = PasstrixliteUtil.encodeJavaScript(String.valueOf(accountId));
                    String encodedResourceId = PasstrixliteUtil.encodeJavaScript(String.valueOf(resoureId));
                    String totpValidityString = PasstrixliteUtil.encodeJavaScript(String.valueOf(totpValidity));
                    String showTOTPId = "showTOTP"+encodedAccountId;
                    String hideTOTPId = "hideTOTP"+encodedAccountId;
                    String baseCircleId = "baseCircleId"+encodedAccountId;
                    String animationCircleId = "animationCircleId"+encodedAccountId;
                    menuDetails.put("showTOTPId",showTOTPId);
                    menuDetails.put("hideTOTPId",hideTOTPId);
                    menuDetails.put("baseCircleId",baseCircleId);
                    menuDetails.put("animationCircleId",animationCircleId);
                    menuDetails.put("copyonclick", "copyTOTP('"+showTOTPId+"','"+hideTOTPId+"','"+totpValidityString+"',"+encodedResourceId+","+encodedAccountId+")");
                    menuDetails.put("copyonmouseover", "Tip('" + I18NUserUtil.getMsg("java.accounts.totp.copy") + "',this,'bottom')");
                    menuDetails.put("showHideonclick", "showHideTOTP('"+showTOTPId+"','"+hideTOTPId+"','"+totpValidityString+"',"+encodedResourceId+","+encodedAccountId+")");
                    menuDetails.put("showTOTPonmouseover", "Tip('" + I18NUserUtil.getMsg("java.accounts.totp.show_totp") + "',this,'bottom')");
                    menuDetails.put("hideTOTPonmouseover", "Tip('" + I18NUserUtil.getMsg("java.accounts.totp.hide_totp") + "',this,'bottom')");
                    menuDetails.put("onmouseout", "customUnTip(this)");
                    menuDetails.put("onCircleLoad", "startCircleAnimation('"+baseCircleId+"','"+animationCircleId+"',"+totpValidityString+")");
                }
            }
            // Both folder-association items open the same slider through emberAction. They use a
            // 600 width and a dialog config that HomeTabViewUtils builds from the localised title.
            if ("BulkResUserFoldersMenuItem".equals(menuItemId) || "BulkUserFoldersMenuItem".equals(menuItemId)) {
                menuDetails.put("title", I18NUserUtil.getMsg("java.manage.folder.association"));
                menuDetails.put("action", "invokeMenuAction");
                menuDetails.put("emberAction", "showResourceAssociateDisassociateFolderSlider");
                menuDetails.put("width", "600");
                JSONObject dialogConfig = HomeTabViewUtils.getUserPerfDialogJson(I18NUserUtil.getMsg("java.manage.folder.association"));
                menuDetails.put("dialogConfig", dialogConfig);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return menuDetails;
    }
    /**
     * Builds a single-icon entry whose click opens the resource group report popup for the given
     * group id, at a fixed 950 by 610 size.
     */
    private JSONObject setResourceGroupDetails(String columnValue, Long groupId) throws Exception
    {
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("onClick", "centrePopup('/ResourceGrpReportIndex.cc?VIEWNAME=ResourceGrpReportIndex&RESGRPID=" + groupId + "','res',950,610,'yes',1);");
        sqlConflictMenu.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.ReportUtil.Resource_Group_Report") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod", "UnTip(this);");
        sqlConflictMenu.put("className", "icon-barchart iconlf padl10");
        return sqlConflictMenu;
    }

    /**
     * For a conflicting resource-type row, the sync type is looked up by type id and the
     * certificate flag is derived from the OS name. Both strings are URL-encoded into an
     * AddResourceType link marked SQLCONFLICT=true. The "title" key holds a JSON string of dialog
     * options (modal, width 600), not plain text.
     */
    private JSONObject setResourceSystem(String osName, Long typeId) throws Exception
    {
        String syncType = ResourceUtils.getSyncType(typeId);
        boolean isCertificate = ResourceUtils.isCertificateType(osName);
        String title = I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource_Type");
        String className = "icon-details iconlf padl10";
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("isaction", true);
        sqlConflictMenu.put("url", "/AddResourceType.ec?SQLCONFLICT=true&TYPEID=" + typeId + "&OSNAME=" + PasstrixliteUtil.encodeURL(osName) + "&SYNCTYPE=" + PasstrixliteUtil.encodeURL(syncType) + "&CERTIFICATE=" + isCertificate);
        sqlConflictMenu.put("onMouseOverMethod", "Tip('" + title + "',this);");
        sqlConflictMenu.put("onMouseOutMethod", "UnTip(this);");
        sqlConflictMenu.put("className", className);
        sqlConflictMenu.put("title", "{\"title\":\"" + title + "\",\"modal\":\"true\", \"width\":600,\"appendTo\":\"#PassTrixMain_CT\"}");
        return sqlConflictMenu;
    }

    /**
     * The sub-module name is looked up from the custom-report view id and URL-encoded into the
     * edit link. The dialog options string sets width 1100.
     */
    private JSONObject setCRViewDetails(String crViewName, Long crViewId) throws Exception
    {
        String subModuleName = CustomReportUtils.getCRSubModuleName(crViewId);
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("isaction", true);
        sqlConflictMenu.put("url", "/EditCustomAuditFilter.ec?SQLCONFLICT=true&CRVIEWID=" + crViewId + "&subModuleName=" + PasstrixliteUtil
                .encodeURL(subModuleName));
        sqlConflictMenu.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.reports.customReports.Edit_Custom_Report") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod", "UnTip(this);");
        sqlConflictMenu.put("className", "icon-details iconlf padl10");
        sqlConflictMenu.put("title", "{\"title\":\"" + I18NUserUtil.getMsg("jsp.reports.customReports.Edit_Custom_Report") + "\",\"modal\":\"true\", \"width\":1100,\"appendTo\":\"#PassTrixMain_CT\"}");
        return sqlConflictMenu;
    }

    /**
     * The conflicting file name travels as OSNAME in the AddListener link, and the dialog options
     * string sets width 650.
     */
    private JSONObject setListenerDetails(String fileName, Long typeId) throws Exception
    {
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("isaction", true);
        sqlConflictMenu.put("url", "/AddListener.ec?SQLCONFLICT=true&TYPEID=" + typeId + "&OSNAME=" + PasstrixliteUtil.encodeURL(fileName));
        sqlConflictMenu.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.ListenerTransformer.Edit_Password_Reset_Listener_Details") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod", "UnTip(this);");
        sqlConflictMenu.put("className", "icon-details iconlf padl10");
        sqlConflictMenu.put("title", "{\"title\":\"" + I18NUserUtil.getMsg("java.ListenerTransformer.Edit_Password_Reset_Listener_Details") + "\",\"modal\":\"true\", \"width\":650,\"appendTo\":\"#PassTrixMain_CT\"}");
        return sqlConflictMenu;
    }

    /**
     * Same shape as the listener helper, but it links to AddHelper and sets the dialog width to
     * 670.
     */
    private JSONObject setAutoLogonDetails(String fileName, Long typeId) throws Exception
    {
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("isaction", true);
        sqlConflictMenu.put("url", "/AddHelper.ec?SQLCONFLICT=true&TYPEID=" + typeId + "&OSNAME=" + PasstrixliteUtil.encodeURL(fileName));
        sqlConflictMenu.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Auto_Logon_Helper_Details") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod", "UnTip(this);");
        sqlConflictMenu.put("className", "icon-details iconlf padl10");
        sqlConflictMenu.put("title", "{\"title\":\"" + I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Auto_Logon_Helper_Details") + "\",\"modal\":\"true\", \"width\":670,\"appendTo\":\"#PassTrixMain_CT\"}");
        return sqlConflictMenu;
    }

    /**
     * Uses the numbered keys with iconTwo false, so only the first icon (the user group report
     * popup) is drawn. The resource-group helper, by contrast, uses unnumbered keys.
     */
    private JSONObject setUserGroupDetails(Long userGrpId) throws Exception
    {
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("iconTwo", false);
        sqlConflictMenu.put("onClick1", "centrePopup('/UserGrpReportIndex.cc?VIEWNAME=UserGrpReportIndex&USERGRPID=" + userGrpId + "','res',950,610,'yes',1);");
        sqlConflictMenu.put("onMouseOverMethod1", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.User_Group_report") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod1", "UnTip(this);");
        sqlConflictMenu.put("className1", "icon-barchart iconlf padl10");
        return sqlConflictMenu;
    }

    /**
     * Account rows are shown through their resource: PMPNotificationUtils.getResourceId resolves
     * it, and the entry then matches setResourceDetails for that resource. That means the report
     * popup and the 800-wide access snapshot dialog.
     */
    private JSONObject setAccountDetails(Long accId) throws Exception
    {
        Long sysId = PMPNotificationUtils.getResourceId(accId);
        String url = "/ResourceAccessUsers.ec?SQLCONFLICT=true&RESOURCEID=" + sysId;
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("iconTwo", true);
        sqlConflictMenu.put("onClick1", "centrePopup('/ResourceReportIndex.cc?VIEWNAME=ResourceReportView&RESOURCEID=" + sysId + "','res',950,610,'yes',1);");
        sqlConflictMenu.put("onMouseOverMethod1", "Tip('" + I18NUserUtil.getMsg("java.ReportUtil.Resource_report") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod1", "UnTip(this);");
        sqlConflictMenu.put("className1", "icon-barchart iconlf padl10");
        sqlConflictMenu.put("onClick2", "centreDialog('" + url + "','title=" + I18NUserUtil.getMsg("java.GeneralTransformer.Resource_access_snapshot") + "','800');");
        sqlConflictMenu.put("onMouseOverMethod2", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Access_snapshot") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod2", "UnTip(this);");
        sqlConflictMenu.put("className2", "icon-snapshot iconlf padl10");
        return sqlConflictMenu;
    }

    /**
     * Builds a two-icon entry with iconTwo true. Keys ending in 1 wire the resource report popup,
     * and keys ending in 2 wire the access snapshot dialog for the same resource id.
     */
    private JSONObject setResourceDetails(Long sysId) throws Exception
    {
        String url = "/ResourceAccessUsers.ec?SQLCONFLICT=true&RESOURCEID=" + sysId;
        JSONObject sqlConflictMenu = new JSONObject();
        sqlConflictMenu.put("iconTwo", true);
        sqlConflictMenu.put("onClick1", "centrePopup('/ResourceReportIndex.cc?VIEWNAME=ResourceReportView&RESOURCEID=" + sysId + "','res',950,610,'yes',1);");
        sqlConflictMenu.put("onMouseOverMethod1", "Tip('" + I18NUserUtil.getMsg("java.ReportUtil.Resource_report") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod1", "UnTip(this);");
        sqlConflictMenu.put("className1", "icon-barchart iconlf padl10");
        sqlConflictMenu.put("onClick2", "centreDialog('" + url + "','title=" + I18NUserUtil.getMsg("java.GeneralTransformer.Resource_access_snapshot") + "','800');");
        sqlConflictMenu.put("onMouseOverMethod2", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Access_snapshot") + "',this);");
        sqlConflictMenu.put("onMouseOutMethod2", "UnTip(this);");
        sqlConflictMenu.put("className2", "icon-snapshot iconlf padl10");
        return sqlConflictMenu;
    }
}
