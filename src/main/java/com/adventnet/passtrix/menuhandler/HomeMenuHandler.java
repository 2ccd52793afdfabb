/*
 * Decides, per menu item and per table row, which extra JSON display and action attributes a menu
 * in the web client receives. getExtraOptions starts from the attributes the parent handler
 * returns. It then branches on the view's unique id and the menu item id, reading the row's
 * associated property values from the transformer context and filling in icons, tooltips, target
 * URLs and enable or disable classes. getAccessType turns a numeric access code into an access
 * name for those branches. isSSHAutoLogonAllowedForSyncType decides whether the SSH
 * open-connection path applies to a sync type. handleMenuItem defers to the parent handler.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Menu handler whose added behaviour all lives in getExtraOptions; initMenuHandler does nothing
 * and getRenderingAttrForMenu returns null.
 */
public class HomeMenuHandler extends PMPEmberMenuHandler {


    /**
     * Access codes getAccessType treats as complete access; "0" is listed here too but is tested
     * first and named owned instead.
     */
    private static String[] complete={"0","1","2","3","4"};
    private static List completeList=Arrays.asList(complete);

    /**
     * Access codes getAccessType maps to readwrite; any other non-null code in neither list falls
     * through to readonly.
     */
    private static String[] readwrite={"7","8","11","12","15","16"};
    private static List readwriteList=Arrays.asList(readwrite);

    /**
     * Keys of the row values read through TransformerContext.getAssociatedPropertyValue. They are
     * public and not final, so any class can reassign them and change what every later lookup here
     * reads.
     */
    public static String iPTRX_ATYPE = "PTRX_ATYPE";
    public static String iPTRX_RNAME = "PTRX_RNAME";
    public static String iPTRX_DESC  = "PTRX_DESC";
    public static String iPTRX_DNSN = "PTRX_DNSN";
    public static String iPTRX_LOTN = "PTRX_LOTN";
    public static String iPTRX_DEPT = "PTRX_DEPT";
    public static String iPTRX_LNAME = "PTRX_LNAME";
    public static String iPTRX_RID = "PTRX_RID";
    public static String iPTRX_AID = "PTRX_AID";

    public static String iPTRX_OSTYPE = "PTRX_OSTYPE";
    public static String iPTRX_RURL = "PTRX_RURL";

    public static String iPTRX_NOTES = "PTRX_NOTES";
    public static String iPTRX_SSHFILE="FILENAME";
    /**
     * Table-qualified keys for user group rows; iGROUPNAME supplies the display name in the
     * PadminUserGroupView branch.
     */
    public static String iUSERGROUPID="Ptrx_UserGroup.USERGROUPID";
    public static String iGROUPNAME="Ptrx_UserGroup.GROUPNAME";
    /**
     * Row key whose value becomes the MAILID parameter of the edit URLs in the personal account
     * branch.
     */
    public static String iMAILID = "MID";

    // Maps a numeric access code to its access type name
    public static String getAccessType(String access) throws Exception {
        // A null code keeps this default, so a missing code reads as complete rather than
        // readonly.
        String accessType="complete";
        if(access != null){    
            // The order matters: "0" is also in completeList, so this test must come first for it
            // to come out as owned. Examples: "3" gives complete, "8" gives readwrite, "5" and
            // "abc" give readonly.
            if(access.equals("0")){
                accessType="owned";
            }
            else if(completeList.contains(access)){
                accessType="complete";
            }
            else if(readwriteList.contains(access)){
                accessType="readwrite";
            }
            else {
                accessType="readonly";
            }
        }
        return accessType;
    }
    
    /**
     * Does no setup; the handler keeps no per-view state, only the static tables above.
     */
    public void initMenuHandler(ViewContext vc) {

    }




    /**
     * Adds no rendering attributes of its own and returns null.
     */
    public JSONObject getRenderingAttrForMenu(ViewContext vc,TransformerContext context) throws Exception {
        return null;
    }

    /**
     * Builds the attributes for one menu item in one row by adding keys in place to the parent's
     * JSONObject, so parent keys stay unless a branch overwrites them. Only the first
     * if/else-if/else block is exclusive. The PadminUserGroupView, personal account,
     * UserAccountView, audit and personal description checks after it each run on their own and
     * may add to the same object. Any exception is printed and the partly filled object is
     * returned.
     */
    @Override
    public JSONObject getExtraOptions(String menuItemId,ViewContext vc,TransformerContext context) throws Exception {
        JSONObject menuDetails = super.getExtraOptions(menuItemId,vc,context);

        // Every branch below is chosen from this id; prefix tests with startsWith let suffixed
        // copies of a view, such as the UDFAccDetails_ ones, share one branch.
        String viewName = vc.getUniqueId();
        HttpServletRequest request = vc.getRequest();
        try {
            
            // Resource group rows: the row supplies the resource id, the account id and the
            // resource name.
            if(viewName.startsWith("ResourceGroupHomeFilter")) {
                Long resourceId=(Long)context.getAssociatedPropertyValue(iPTRX_RID);
                Long accountId=(Long)context.getAssociatedPropertyValue(iPTRX_AID);
                String sysName = (String)context.getAssociatedPropertyValue(iPTRX_RNAME);

                // Resource name cell; the access type picks the icon class that replaces the
                // default computer icon.
                if(menuItemId.equals("ResourceNameAccountDisplayMenuItem")) {
                    String accessType=null;
                    // Where the access type comes from depends on the database. On MSSQL a SAT
                    // value is translated by getAccessType; without one, PTRX_ATYPE is taken as an
                    // access name already.
                    if(PersistenceHandler.isMSSQL){
                        if(context.getAssociatedPropertyValue("SAT")!= null){
                            accessType = context.getAssociatedPropertyValue("SAT").toString();    
                            accessType=getAccessType(accessType);
                        }
                        else {
                            accessType = (String)context.getAssociatedPropertyValue("PTRX_ATYPE");    
                        }
                    }
                    else if(PersistenceHandler.isPGSQL){
                        // On PostgreSQL, PTRX_ATYPE may arrive as Integer, Long or String, so each
                        // type is tested. Numbers go through getAccessType: for example, Long 8
                        // becomes "8" and then readwrite.
                        if(context.getAssociatedPropertyValue("PTRX_ATYPE") instanceof Integer == true){
                            accessType = ((Integer)context.getAssociatedPropertyValue("PTRX_ATYPE")).toString();    
                            accessType=getAccessType(accessType);
                        } else if(context.getAssociatedPropertyValue("PTRX_ATYPE") instanceof Long == true){
                            accessType = ((Long)context.getAssociatedPropertyValue("PTRX_ATYPE")).toString();    
                            accessType=getAccessType(accessType);
                        }
                        else {
                            accessType = (String)context.getAssociatedPropertyValue("PTRX_ATYPE");    
                        }
                    }      
                    else {
                        // On other databases a String value is taken as the name, and any other
                        // value ends as complete.
                        if(context.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof String == true){
                            accessType = (String)context.getAssociatedPropertyValue(iPTRX_ATYPE);
                        }else {
                            accessType = context.getAssociatedPropertyValue(iPTRX_ATYPE).toString();    
                            accessType="complete";
                        }
                    }
                    // The title joins a localized label with the HTML-encoded resource name, while
                    // displayName holds the raw name.
                    menuDetails.put("icon", CDNServerUtil.getFilePath("themes/passtrix/images/system-monitor.png"));
                    menuDetails.put("title", I18NUserUtil.getMsg("jsp.resources.CreateResource.Account_Details")+" - "+PasstrixliteUtil.encodeHTML(sysName));                
                    menuDetails.put("onMouseOverMethod", "getOwnerName('"+resourceId+"',this)");
                    menuDetails.put("onMouseOutMethod", "UnTip(this)");
                    menuDetails.put("iconClass", "icon-computer iconlf");
                    menuDetails.put("displayName", sysName);
                    menuDetails.put("resourceId", resourceId);
                    // Only readonly and readwrite, matched case-insensitively, swap the icon;
                    // owned, complete and null keep icon-computer.
                    if(accessType !=null && accessType.equalsIgnoreCase("readonly")){
                        menuDetails.put("iconClass", "icon-pwd-viewonly iconlf");
                    }else if(accessType !=null && accessType.equalsIgnoreCase("readwrite")){
                        menuDetails.put("iconClass", "icon-pwd-modify iconlf");
                    }
                }
                else if(menuItemId.equals("connectAutoLogonMenuItem")) {
                    // A null sync type would throw at startsWith below and end in the catch,
                    // returning the menu as built so far.
                    String sync=PersistenceHandler.getSyncType(resourceId);       
                    String cssClass = "icon-open-connection iconlf";
                    // Any sync type beginning with windows, such as windows or windowsdomain,
                    // takes this branch before the SSH test runs.
                    if(sync.startsWith("windows")){
                        String url="/AutoLogonHelperList.cc?HOSTID="+resourceId;
                        String accessType="readonly";
                        // A String access type from the row is passed on as is; any other value,
                        // null included, sends complete.
                        if(context.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof String == true){
                            accessType = (String)context.getAssociatedPropertyValue(iPTRX_ATYPE);
                        }else {
                            accessType="complete";
                        }
                        url = url + "&accessType="+PasstrixliteUtil.encodeURL(accessType);
                        // A Windows domain resource is disabled when getResourceCount reports at
                        // most one resource of that sync type, with a tooltip asking for at least
                        // two domains.
                        if(sync.equalsIgnoreCase("windowsdomain") && PersistenceHandler.getResourceCount(sync) <= 1) {
                            menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.remoteConnection.atleast_two_windows_domain_required")+"',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            menuDetails.put("class", cssClass + " disable");
                        } else {
                            menuDetails.put("url", url);
                            menuDetails.put("viewModel", "autoLogonModel");
                            menuDetails.put("action", "invokeMenuAction");
                            menuDetails.put("class", cssClass);
                            menuDetails.put("onSuccessFunc", "autoLogonOnsuccess");
                        }
                    }                    
                    else if(isSSHAutoLogonAllowedForSyncType(sync)) {
                        String url="/AutoLogonHelperList.cc?HOSTID="+resourceId;                            
                        if(accountId != null) {
                            url = url + "&ACCID="+accountId;
                        }
                        menuDetails.put("url", url);
                        menuDetails.put("viewModel", "autoLogonModel");
                        menuDetails.put("action", "invokeMenuAction");
                        menuDetails.put("class", cssClass);
                        menuDetails.put("onSuccessFunc", "autoLogonOnsuccess");
                    }
                    else if("mssql".equalsIgnoreCase(sync)) {
                        String url="/AutoLogonHelperList.cc?HOSTID="+resourceId;
                        menuDetails.put("url", url);
                        menuDetails.put("viewModel", "autoLogonModel");
                        menuDetails.put("action", "invokeMenuAction");
                        menuDetails.put("class", cssClass);
                        menuDetails.put("onSuccessFunc", "autoLogonOnsuccess");
                    }
                    else if("ciscoios".equalsIgnoreCase(sync)) {
                        String url="/AutoLogonHelperList.cc?HOSTID="+resourceId;
                        menuDetails.put("url", url);
                        menuDetails.put("viewModel", "autoLogonModel");
                        menuDetails.put("action", "invokeMenuAction");
                        menuDetails.put("class", cssClass);
                        menuDetails.put("onSuccessFunc", "autoLogonOnsuccess");
                    }
                    else {
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable" ) +"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("class", cssClass + " disable");
                    }
                    // Disabled entries get a second chance here. The entry is enabled when the
                    // resource has the HTTPS Gateway auto logon, the user holds the
                    // HttpsProxyConnection feature role, and the resource URL is non-empty.
                    // ISACCOUNTEMPTY marks rows with no account.
                    if(!menuDetails.has("url")) {
                        if(AutoLogonHelperUtil.isAutoLogonInResource("HTTPS Gateway",resourceId) && request.isUserInRole(Roles.FeatureRole.get("HttpsProxyConnection").roleName)) {
                            String resUrl = PMPUtils.getresourceURL(resourceId);
                            if(resUrl != null && !"".equals(resUrl)) {
                                String url="/AutoLogonHelperList.cc?HOSTID="+resourceId;
                                if(accountId == null) {
                                    url = url + "&ISACCOUNTEMPTY=TRUE";
                                }
                                menuDetails.put("url", url);
                                menuDetails.put("viewModel", "autoLogonModel");
                                menuDetails.put("action", "invokeMenuAction");
                                menuDetails.put("class", cssClass);
                                menuDetails.put("onSuccessFunc", "autoLogonOnsuccess");
                                // The disabled branches set a tooltip, and removing it keeps that
                                // message off the now enabled entry. The disable class was already
                                // replaced by the class put above, but onMouseOutMethod stays.
                                menuDetails.remove("onMouseOverMethod");
                            }
                        }
                    }
                }
            }

            else if(viewName.startsWith("GroupPasswords") ||  viewName.startsWith("FavouritePasswords")|| viewName.startsWith("FavouritePasswordsInMainDashBoard") || viewName.startsWith("RecentPasswords") || "BulkEditSearchResult".equals(viewName) || viewName.startsWith("PasswordGroupView")|| viewName.startsWith("PasswordGroupViewKey") || viewName.startsWith("UserFolders")){

                TableTransformerContext tableContext=(TableTransformerContext)context;
                tableContext.getRenderedAttributes();

                context.getRowIndex();
                Long resourceId=(Long)context.getAssociatedPropertyValue(iPTRX_RID);                
                Long accountId=(Long)context.getAssociatedPropertyValue(iPTRX_AID);
                String osType=(String)context.getAssociatedPropertyValue(iPTRX_OSTYPE);
                String resourceURL=(String)context.getAssociatedPropertyValue(iPTRX_RURL);
                String accountName=PMPUtils.getAccountName(accountId);
                String sysName  = (String)context.getAssociatedPropertyValue(iPTRX_RNAME);                
                // The placeholders %RESOURCE_NAME%, %DNS_NAME% and %ACCOUNT_NAME% in the resource
                // URL are replaced with escaped values. replaceAll reads its first argument as a
                // regex, so the percent signs are escaped.
                if(resourceURL == null) {
                    resourceURL="";
                }else {
                    String dnsName=ResourceUtils.getDNSName(resourceId);
                    resourceURL=resourceURL.replaceAll("\\%RESOURCE_NAME\\%", ClientUtil.escapeString(sysName));
                    resourceURL=resourceURL.replaceAll("\\%DNS_NAME\\%", ClientUtil.escapeString(dnsName));
                    resourceURL=resourceURL.replaceAll("\\%ACCOUNT_NAME\\%", ClientUtil.escapeString(accountName));
                }                
                String url = null;                
                String cssClass = "icon-open-connection iconlf ";
                // The resource and account ids are stored as request attributes, AUTO_RES_ID and
                // AUTO_ACC_ID, for code running later in the same request.
                request.setAttribute("AUTO_RES_ID", resourceId);
                request.setAttribute("AUTO_ACC_ID", accountId);
                
                // A row with no account id gets a disabled entry with a no-account tooltip.
                if(menuItemId.equals("connectAutoLogonMenuItem")) {
                    if(accountId == null) {
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.favoutrites.NoAccount_available" ) +"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("class", cssClass + " disable");
                    }
                    else {
                        String syncType = PersistenceHandler.getSyncType(resourceId);
                        Long userId = PasstrixliteUtil.getUserId();
                        // On plain windows resources, allowWinLocalAccSession can refuse the
                        // session for this user and resource, which disables the entry with its
                        // own message.
                        if("windows".equals(syncType) && !PMPUtils.allowWinLocalAccSession(userId,resourceId)) {
                            menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.open_connection.loca_acc_login_disabled.error_msg" ) +"',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            menuDetails.put("class", cssClass + " disable");
                        }
                        else {
                            String accessType="readonly";
                            if(context.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof String == true){
                                accessType = (String)context.getAssociatedPropertyValue(iPTRX_ATYPE);
                            }else {
                                accessType="complete";
                            }
                            // The wrapper URL carries host, account and OS type unencoded, and the
                            // substituted resource URL and the access type URL-encoded.
                            url = "/AutoLogonHelperListWrapper.ec?HOSTID="+resourceId+"&ACCID="+accountId+"&OSTYPE="+osType+"&resourceURL="+PasstrixliteUtil.encodeURL(resourceURL);
                            url = url + "&accessType="+PasstrixliteUtil.encodeURL(accessType);
                            menuDetails.put("url", url);
                            menuDetails.put("viewModel", "autoLogonModel");
                            menuDetails.put("action", "invokeMenuAction");
                            menuDetails.put("class", cssClass);
                            menuDetails.put("onSuccessFunc", "autoLogonOnsuccess");
                        }
                    }
                }
                // This is a separate if rather than else-if, but the two item ids differ, so at
                // most one of these blocks acts on a call.
                if(menuItemId.equals("sshPrivateKeyMenuItem")){
                    String cssClassName = "icon-keyaction iconlf";
                    if(accountId == null) {
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.favoutrites.NoAccount_available" ) +"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("class", cssClass + " disable");
                        menuDetails.put("disabled", true);
                    }
                    else {
                        Long userId = PasstrixliteUtil.getUserId();
                        Long passwdId = PersistenceHandler.getPasswordId(accountId);
                        // The key action is allowed unless access control reports raise-request,
                        // waiting-for-approval, check-out-needed or password-in-use. Every other
                        // status counts as approved or not required.
                        int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
                        boolean accessControlApprovedOrNotRequired = true;
                        if(status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber || 
                           status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber ||
                           status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber ||
                           status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber){
                            accessControlApprovedOrNotRequired = false;
                        }
                        if(accessControlApprovedOrNotRequired==true) {                       
                            // Enabled only when the sync type derived from the OS type supports
                            // PKI and private keys are enabled for that OS type. This item writes
                            // cssClass and a disabled flag, while the connection items use class.
                            if(ResourceUtils.isPKIEnabledResType(ResourceUtils.getSyncType(osType)) && ResourceUtils.isPrivateKeyEnabledForResType(osType) && (accountId != null)){
                                String action = "userViewAction";
                                String title = I18NUserUtil.getMsg("jsp.resources.EditResource.Private_key" );
                                menuDetails.put("action", action);
                                menuDetails.put("cssClass", cssClassName);
                                menuDetails.put("onMouseOverMethod", "Tip('"+title+"',this);");
                                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                                menuDetails.put("disabled", false);
                            }
                            else{
                                menuDetails.put("cssClass", cssClassName + " disable");
                                menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.formController.key_action_not_supported" ) +"',this);");
                                menuDetails.put("onMouseOutMethod", "UnTip(this);");
                                menuDetails.put("disabled", true);
                            }
                        }
                        else {
                            menuDetails.put("cssClass", cssClassName + " disable");
                            menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.PkiDataIntegrationUtil.key_operation_not_done_Access_control" ) +"',this);");
                            menuDetails.put("onMouseOutMethod", "UnTip(this);");
                            menuDetails.put("disabled", true);
                        }
                    }
                }
            }
            else {
                // Azure AD sync schedule actions. With a null context the delete control is styled
                // as a button. On a slave it gets an empty action, a disabled class and a
                // not-permitted tooltip.
                if(viewName.startsWith("AzureADSyncScheduleView") && menuItemId.equals("DeleteAzureUserSyncMenu")) {
                    if(context == null) {
                        request.getParameter("TYPE");
                        String action = "invokeMenuAction";
                        String cssClass = "btn btn-default";
                        String title = null;
                        if(ClientUtil.isSlave()) {
                            action = "";
                            cssClass = cssClass + " disabled";
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        }
                        menuDetails.put("action", action);
                        menuDetails.put("cssClass", cssClass);
                        menuDetails.put("onMouseOverMethod", "Tip('"+title+"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    }
                    else {
                        String cssClass = "iconlf icon-delete";
                        menuDetails.put("class", cssClass);
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("pmp.mid.Delete_Sync")+"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("action", "invokeMenuAction");
                    }
                }
                else if(viewName.startsWith("AzureADSyncScheduleView") && "EditAzureUserSyncMenu".equals(menuItemId)) {
                    if(!ClientUtil.isSlave()) {
                        menuDetails.put("class", "icon-edit iconlf normal");
                        menuDetails.put("action", "invokeMenuAction");
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule")+"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    }
                    else {
                        menuDetails.put("class", "icon-edit iconlf disable");
                        menuDetails.put("action", "");
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in")+"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    }
                }
                else if(viewName.startsWith("AzureADSyncScheduleView") && "RunAzureUserSyncMenu".equals(menuItemId)) {
                    if(!ClientUtil.isSlave()) {
                        String cssClass = "icon-import iconlf normal";
                        menuDetails.put("class", cssClass);
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("jsp.admin.ldap.Import_Now")+"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("action", "invokeMenuAction");
                        menuDetails.put("style", "margin-left: 0px;");
                    }
                    else {
                        menuDetails.put("class", "icon-import iconlf disable");
                        menuDetails.put("action", "");
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in")+"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    }
                }
                else if(viewName.startsWith("AzureADSyncScheduleView") && "ChangeAzureTFAStatus".equals(menuItemId) && !ClientUtil.isSlave()) {
                    Boolean isTFAEnabledGlobally = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
                    boolean isTFAEnabled = (Boolean)context.getAssociatedPropertyValue("IS_TFA_ENABLED");
                    long syncId = (Long)context.getAssociatedPropertyValue("SYNC_ID");
                    menuDetails.put("isTFAEnabledGlobally", isTFAEnabledGlobally);
                    menuDetails.put("isTFAEnabledGlobally", isTFAEnabledGlobally);
                    menuDetails.put("syncId", syncId);
                    menuDetails.put("isTFAEnabled", isTFAEnabled);
                    menuDetails.put("onToggleTfaAction", "onToggleTfa");
                }
            }
            // User group list item: shows the group name with the user-group icon.
            if(viewName.startsWith("PadminUserGroupView")) {
                if(menuItemId.equals("PadminUserGroupListItem")){
                    String sysName = (String)context.getAssociatedPropertyValue(iGROUPNAME);
                    menuDetails.put("icon", CDNServerUtil.getFilePath("themes/passtrix/images/system-monitor.png"));
                    menuDetails.put("iconClass", "icon-user-group  iconlf");
                    menuDetails.put("displayName", sysName);
                }
            }
            // Personal account views. The edit item picks an edit page by view name, and its title
            // is a JSON string of dialog options rather than plain text. On a slave, url stays
            // empty and only a disabled icon and a message are set.
            if(viewName.equals("MailAccount") || viewName.equals("Banking") || viewName.equals("CreditCard") || viewName.equals("Contacts")  ||  viewName.startsWith("UDFAccDetails_")) {
                if(menuItemId.equals("EditUDFAccountMenuItemId")){
                    Long mailId=(Long)context.getAssociatedPropertyValue(iMAILID);
                    String url="";
                    String title="";
                    String icon="icon-edit  iconlf";
                    if(ClientUtil.isSlave()) {
                        icon="icon-edit  iconlf disable";
                        title= I18NUserUtil.getMsg("java.PMPAPIUtils.Operation_is_not_allowed_in"); 
                    }else if(viewName.equals("MailAccount")) {
                        url="/EditMailAccount.ec?MAILID="+mailId;
                        title="{\"title\":\""+I18NUserUtil.getMsg("java.UserDefinedFieldsTransformer.Edit_Web_Account" )+"\",\"modal\":\"true\", \"width\":800,\"appendTo\":\"#PassTrixMain_CT\"}";
                    }
                    else if(viewName.equals("Banking")) {
                        url="/EditBankAccount.ec?MAILID="+mailId;
                        title="{\"title\":\""+I18NUserUtil.getMsg("java.UserDefinedFieldsTransformer.Edit_Bank_Account" )+"\",\"modal\":\"true\", \"width\":800,\"appendTo\":\"#PassTrixMain_CT\"}";
                    }
                    else if(viewName.equals("CreditCard")) {
                        url="/EditCreditAccount.ec?MAILID="+mailId;
                        title="{\"title\":\""+I18NUserUtil.getMsg("java.UserDefinedFieldsTransformer.Edit_Credit_Card_Account" )+"\",\"modal\":\"true\", \"width\":800,\"appendTo\":\"#PassTrixMain_CT\"}";
                    }
                    else if(viewName.equals("Contacts")) {
                        url="/EditContactAccount.ec?MAILID="+mailId;
                        title="{\"title\":\""+I18NUserUtil.getMsg("java.UserDefinedFieldsTransformer.Edit_Contact" )+"\",\"modal\":\"true\", \"width\":800,\"appendTo\":\"#PassTrixMain_CT\"}";
                    }
                    else if(viewName.startsWith("UDFAccDetails_")) {
                        Long accountId=(Long)context.getAssociatedPropertyValue("UDFACCOUNTID");
                        // UDF account rows pass their own account id as UDFACCOUNTID, with the MID
                        // value sent as DUMMYID.
                        url="/EditUDFAccDetails.ec?UDFACCOUNTID="+accountId+"&DUMMYID="+mailId;
                        title="{\"title\":\""+I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Account" )+"\",\"modal\":\"true\", \"width\":800,\"appendTo\":\"#PassTrixMain_CT\"}";
                    }
                    menuDetails.put("url", url);
                    menuDetails.put("title", title);
                    menuDetails.put("icon", icon);
               } else if("PersonalExportMenu".equals(menuItemId) || "UDFAccDetailsExportMenu".equals(menuItemId)) {
                    JSONArray exportCatArray = new JSONArray();
                    JSONObject  exportJson = new JSONObject();
                    long userId = PersistenceHandler.getUserId(request);
                    request.getUserPrincipal().getName();
                    String exportArray [] = {"MailAccount","Banking","CreditCard","Contacts","UDFAccDetails"};
                    List exportList = Arrays.asList(exportArray);
                    String[] splitViewName =viewName.split("_");
                    request.getParameter("category");
                    String categoryId = request.getParameter("categoryId");
                    String accName = request.getParameter("ACCNAME");
                    String accId = request.getParameter("UDFACCOUNTID");
                    boolean isFromManage = Boolean.parseBoolean(request.getParameter("isFromManage"));
                    String viewParams = "ACCNAME="+PasstrixliteUtil.encodeURL(accName)+"&UDFACCOUNTID="+PasstrixliteUtil.encodeURL(accId)+"&LOGIN_NAME="+userId+"&isFromManage="+isFromManage+"&CategoryId="+PasstrixliteUtil.encodeURL(categoryId);
                    // params carries the account filter and the user id as LOGIN_NAME, with each
                    // request parameter URL-encoded before joining.
                    String params = "ACCNAME="+PasstrixliteUtil.encodeURL(accName)+"&UDFACCOUNTID="+PasstrixliteUtil.encodeURL(accId)+"&LOGIN_NAME="+userId;
                    String isExport = (String) WebViewAPI.getViewConfiguration(viewName).getFirstValue("ViewConfiguration", "IMAGEFILE");
                    boolean isExportPersonalPass = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "EXPORTPERSONALPASSWORD");
                    String urlEncodedViewName = PasstrixliteUtil.encodeURL(viewName);
                    if(isExport != null && "export".equals(isExport) && isExportPersonalPass && exportList.contains(splitViewName[0])) {
                        // Only the PDF link carries a fileName, built from the personal export
                        // name followed by .pdf.
                        String pdfParams = params+"&fileName="+ PasstrixliteUtil.encodeHTMLAttribute(PasstrixliteUtil.encodeURL(PersonalUtils.getPersonalPasswordsExportName(viewName)))+".pdf"; 
                        // The view name is URL-encoded twice and then HTML-attribute-encoded to
                        // form the export path, followed by the format suffix and the query.
                        String pdfmethod=PasstrixliteUtil.encodeHTMLAttribute(PasstrixliteUtil.encodeURL(urlEncodedViewName))+".pdf?"+pdfParams;
                        String xlsmethod=PasstrixliteUtil.encodeHTMLAttribute(PasstrixliteUtil.encodeURL(urlEncodedViewName))+".xls?"+params;
                        exportJson.put("displayName", I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PDF"));
                        exportJson.put("title", I18NUserUtil.getMsg("jsp.reports.ScheduleReport.PDF"));
                        exportJson.put("cssClass",  "icon-pdf");
                        exportJson.put("emberActionName", "exportPersonalData");
                        exportJson.put("url",pdfmethod);
                        exportCatArray.put(exportJson);
                        // A fresh object is needed for the XLS entry because JSONArray.put stores
                        // the reference, so refilling the first object would change the PDF entry
                        // too.
                        exportJson = new JSONObject();
                        exportJson.put("displayName",I18NUserUtil.getMsg("jsp.reports.ScheduleReport.XLS"));
                        exportJson.put("title", I18NUserUtil.getMsg("jsp.reports.ScheduleReport.XLS"));
                        exportJson.put("cssClass",  "icon-xls");
                        exportJson.put("emberActionName", "exportPersonalData");
                        exportJson.put("url",xlsmethod);
                        exportCatArray.put(exportJson);
                        menuDetails.put("menuArray",exportCatArray);  
                    }          
                }
            }
            
            // User account view: builds the same open-connection URL as the password list branch,
            // but reads the OS type and resource URL from the database by resource id rather than
            // from row values.
            if(viewName.startsWith("UserAccountView")) {                
                if(menuItemId.equals("connectAutoLogonMenuItem")) {
                    Long resourceId=(Long)context.getAssociatedPropertyValue("Ptrx_Account.RESOURCEID");                 
                    Long accountId=(Long)context.getAssociatedPropertyValue("Ptrx_Account.ACCOUNTID");
                    String osType = PersistenceHandler.getOSType(resourceId);
                    // new Long(resourceId) unboxes the id, so a null id throws before the lookup,
                    // and a missing row throws at row.get; both end in the catch.
                    Row row=PersistenceHandler.getValueFromTable("Ptrx_Resource", "RESOURCEID", new Long(resourceId), null);
                    String resourceURL=(String)row.get("RESOURCEURL");
                    if(resourceURL == null) {
                        resourceURL="";
                    }
                    String sysName  = (String)context.getAssociatedPropertyValue(iPTRX_RNAME);                
                    String accountName=PMPUtils.getAccountName(accountId);
                    String dnsName=ResourceUtils.getDNSName(resourceId);             
                    resourceURL=resourceURL.replaceAll("\\%RESOURCE_NAME\\%", ClientUtil.escapeString(sysName));
                    resourceURL=resourceURL.replaceAll("\\%DNS_NAME\\%", ClientUtil.escapeString(dnsName));
                    resourceURL=resourceURL.replaceAll("\\%ACCOUNT_NAME\\%", ClientUtil.escapeString(accountName));
                    String cssClass = "icon-open-connection iconlf ";
                    if(accountId == null) {
                        menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.favoutrites.NoAccount_available" ) +"',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                        menuDetails.put("class", cssClass + " disable");
                    }
                    else {
                        String url = "/AutoLogonHelperListWrapper.ec?HOSTID="+resourceId+"&ACCID="+accountId+"&OSTYPE="+osType+"&resourceURL="+PasstrixliteUtil.encodeURL(resourceURL);
                        String accessType="readonly";
                        if(context.getAssociatedPropertyValue(iPTRX_ATYPE) instanceof String == true){
                            accessType = (String)context.getAssociatedPropertyValue(iPTRX_ATYPE);
                        }else {
                            accessType="complete";
                        }
                        url = url + "&accessType="+PasstrixliteUtil.encodeURL(accessType);
                        menuDetails.put("url", url);
                        menuDetails.put("viewModel", "autoLogonModel");
                        menuDetails.put("action", "invokeMenuAction");
                        menuDetails.put("class", cssClass);
                        menuDetails.put("onSuccessFunc", "autoLogonOnsuccess");
                    }
                }
            }
            // Audit rows: the circuit name becomes the display name under a fixed execution-logs
            // title.
            if (viewName.startsWith("ZohoCircuitsAuditTable") && "PTAProcessNameMenuItem".equals(menuItemId)) {
                Long circuitId = (Long)context.getAssociatedPropertyValue("PAMCIRCUITID");
                String circuitName = (String)context.getAssociatedPropertyValue("CIRCUITNAME");
                menuDetails.put("title", I18NUserUtil.getMsg("java.pta.ExecutionLogs.title"));
                menuDetails.put("displayName", circuitName);
            }
            
            // Read from the system property on every call, defaulting to false. The personal
            // description item gets its edit icon and action only when the property is true,
            // whatever the view.
            boolean enablePersonalResDescription = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("enable.personal.resource.description", "false"));
            if(enablePersonalResDescription && "ViewPersonalResDescMenu".equals(menuItemId)){
                menuDetails.put("iconClass", "icon-kmp-edit personalDescription_div");
                menuDetails.put("action", "invokeMenuAction");
                menuDetails.put("onMouseOverMethod", "Tip('"+I18NUserUtil.getMsg("java.edit.resource.personal.description" )+"',this);");
                menuDetails.put("onMouseOutMethod", "UnTip(this)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return menuDetails;
    }

    /**
     * Sync types compared in lower case; any type not listed, unknown ones included, counts as
     * SSH-capable.
     */
    private static final Set<String>  NON_SSH_AUTOLOGON_SYNCTYPES = new HashSet<String>(Arrays.asList(
        "as400","awsiam", "azureapp", "gapps", "mssql", "mysql", "none", "office365", "oracle", "oracleid", "postgresql",
        "rackspace", "salesforce", "sybase", "weblogic", "windows", "windowsdomain"
    ));
    /**
     * A null sync type throws NullPointerException from toLowerCase. Examples: Linux becomes
     * linux, which is not in the set, so the result is true; Oracle becomes oracle, which is
     * listed, so the result is false.
     */
    public static boolean isSSHAutoLogonAllowedForSyncType(String syncType){
        return !NON_SSH_AUTOLOGON_SYNCTYPES.contains(syncType.toLowerCase());
    }

    /**
     * Passes the parent's result through: a parent result of 1 also yields 1, so the outcome
     * always equals the parent's value.
     */
    @Override
    public int handleMenuItem(String menuItemId,ViewContext vc,TransformerContext tc) {
        int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId,vc, tc);
        if(superHandleMenuItemReturnValue!=1){
            return superHandleMenuItemReturnValue;
        }
        return 1;

    }
}
