/*
 * Decides, for the admin-area table views, whether each menu item is offered and which display
 * attributes it carries. handleMenuItem first takes the parent handler's answer and can then
 * return 0 in its place. It does so based on a row's agent association flag, on the view id, or
 * when every auto-logon helper row is a built-in one. getExtraOptions starts from the parent's
 * JSON for an item and reads row values from the transformer context according to the view name.
 * It then fills in icon classes, tooltips, action names and dialog URLs in one switch keyed by the
 * menu item id, and many of its branches test a ClientUtil slave flag to swap an enabled icon and
 * action for a disabled icon with a localized reason. The two static lists are filled once at
 * class load and are only read after that, by every request.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.table.web.TableTransformerContext;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both overriding methods call PMPEmberMenuHandler first and then refine its result:
 * handleMenuItem can replace the parent's value with 0, and getExtraOptions adds keys to, or
 * overwrites keys in, the JSON the parent returns.
 */
public class AdminMenuHandler extends PMPEmberMenuHandler {

	// Schedule type ids whose schedule actions are not permitted on a PostgreSQL slave
	private static ArrayList<Integer> skipPgSlaveServerList = new ArrayList<Integer>(); 
	// Row properties that may carry the schedule's group id
	private static ArrayList<String> groupIdList = new ArrayList<String>();
	static {
		// The schedule menus compare these ids with contains against typeIdInt, which autoboxes to
		// Integer, so the match is by value. A schedule type listed here loses its schedule
		// actions only while ClientUtil.isPGSQLSlave is set. ClientUtil.isSlave disables the
		// actions for every type, listed or not.
		skipPgSlaveServerList.addAll(Arrays.asList(
			101, 
			102, 
			104));

		// The order matters. The schedule enable/disable and delete menus read these row
		// properties from GROUPID1 to GROUPID6 and keep the last non-null value, so a later column
		// overrides an earlier one.
		groupIdList.addAll(Arrays.asList("GROUPID1","GROUPID2","GROUPID3","GROUPID4","GROUPID5","GROUPID6"));
	}
    /**
     * Returns either 0 or a value taken from the parent. The rules below can turn a parent result
     * of 1 into 0, and can return 0 before the parent's value is looked at, but no path turns a
     * parent result other than 1 into 1.
     */
    public int handleMenuItem(final String menuItemId, final ViewContext context,final TransformerContext contxt) {
    	// The parent is always consulted first, whichever item is asked about, so its result is
    	// ready for the final fall-through at the end.
    	int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId, context, contxt);
        // DeleteAutoLogonMenu returns 0 when every row in the table names a built-in helper (see
        // isDefaultHelper). An empty table also counts as all-default, because
        // checkIfAllRowsAreDefault starts from true, so the item returns 0 on an empty table too.
        if (menuItemId.equals("DeleteAutoLogonMenu")) {
            final TableViewModel model = (TableViewModel)context.getViewModel();
            final TableModel tbModel = (TableModel)model.getTableModel();
            final boolean isAllDefault = checkIfAllRowsAreDefault(tbModel);
            if (isAllDefault) {
                return 0;
            }
        }
        // Without a transformer context there is no row to read IS_DISASSOCIATED from, so
        // AssociateAgentMenuItem returns 0 straight away in that case.
        if ("AssociateAgentMenuItem".equals(menuItemId) && contxt == null) {
            return 0;
        }
        // On a row, Disassociate returns 0 when the agent is already disassociated, and Associate
        // returns 0 when it is still associated, so each row gets at most one of the two. The cast
        // unboxes to boolean, so rows shown with these items must carry IS_DISASSOCIATED.
        if (("DisassociateAgentMenuItem".equals(menuItemId)) && contxt != null){
        	final boolean isDisassociated = (Boolean)contxt.getAssociatedPropertyValue("IS_DISASSOCIATED");
        	if (isDisassociated) {
        		return 0;
        	}
        }else if(("AssociateAgentMenuItem".equals(menuItemId)) && contxt != null){
        	final boolean isDisassociated = (Boolean)contxt.getAssociatedPropertyValue("IS_DISASSOCIATED");
        	if (!isDisassociated) {
        		return 0;
        	}
        }
        // When the parent returned 1, the same agent rules are applied once more before 1 is given
        // back. In addition, BulkAgentConfigurationMenuItem returns 0 on the view whose unique id
        // is ZTAgentListTable.
        if (superHandleMenuItemReturnValue == 1) {
            if ("AssociateAgentMenuItem".equals(menuItemId) && contxt == null) {
                return 0;
            }
            else if (("DisassociateAgentMenuItem".equals(menuItemId)) && contxt != null){
            	final boolean isDisassociated = (Boolean)contxt.getAssociatedPropertyValue("IS_DISASSOCIATED");
            	if (isDisassociated) {
            		return 0;
            	}
            }else if(("AssociateAgentMenuItem".equals(menuItemId)) && contxt != null){
            	final boolean isDisassociated = (Boolean)contxt.getAssociatedPropertyValue("IS_DISASSOCIATED");
            	if (!isDisassociated) {
            		return 0;
            	}
            }
            else if("BulkAgentConfigurationMenuItem".equals(menuItemId)){
            	// The view's unique id is compared exactly, so BulkAgentConfigurationMenuItem is
            	// kept on every other view.
            	final String viewId = context.getUniqueId();
                if("ZTAgentListTable".equals(viewId)){
                	return 0;
                }
            }
            return 1;
        }
        // Any parent result other than 1 passes through unchanged once the early rules above have
        // not returned 0.
        return superHandleMenuItemReturnValue;
    }
    
    /**
     * Needs no per-view setup, so the body is empty.
     */
    public void initMenuHandler(final ViewContext viewContext) {
    }
    
    /**
     * Returns null, so this handler adds no rendering attributes at the menu level.
     */
    public JSONObject getRenderingAttrForMenu(final ViewContext viewContext, final TransformerContext transformerContext) throws Exception {
        return null;
    }
    
    public JSONObject getExtraOptions(final String menuItemId, final ViewContext viewContext, final TransformerContext transformerContext) throws Exception {
        // Every key put below is layered onto the parent's JSON, so a key with the same name as
        // one the parent set replaces the parent's value.
        final JSONObject menuDetails = super.getExtraOptions(menuItemId, viewContext, transformerContext);
        String url = null;
        String cssClass = null;
        String title = null;
        final TableTransformerContext tableContext = (TableTransformerContext)transformerContext;
        
        // userID here comes from the request. The schedule-view branch below replaces it with the
        // session-based id. IsApprovedMenu, which only runs with the listener view's values,
        // compares the request-based id against the row's owner and approver.
        final HttpServletRequest request = viewContext.getRequest();
        Long userID = PersistenceHandler.getUserId(request);
        // Ids whose row values are read into the locals below before the switch. An id missing
        // from this list reaches its case with those locals still at their defaults (0, -1, null
        // or false), so such cases read the context themselves. One example is
        // OrganizationReportMenuId, which reads ORGANIZATIONID directly.
        final String[] menuInTable = { "EnableLDAPScheduleMenu", "EditCmdMenuItem", "EditNexposeMappingRowMenu", "ViewNexposeMappingRowMenu", "DeleteNexposeMappingRowMenu", "DuplicateCmdSetMenuItem", "DeleteCmdMenuItem", "EditCmdSetMenuItem", "DeleteCmdSetMenuItem", "DeleteLdapMenuInsideTable", "EditRuleMenu", "ViewRuleMenu", "SetDefaultRuleMenu", "SetDefaultRoleMenu", "EditResourceTypeMenu", "SetDefaultResourceTypeMenu", "IsApprovedMenu", "EditAutoLogonHelperMenu", "IsApprovedAutoLogonHelperMenu", "ViewScheduleDetailsMenu", "EditScheduleMenu","EnableDisableScheduleMenu","DeleteScheduleMenu", "CreatedUserFullNameMenu", "EditHAMenu","HAServerIconMenuItem", "NewPolicyChangesMenu", "EditDiscoveryScheduleMenuItem", "DeleteDiscoveryScheduleMenuItem", "DisassociateAgentMenuItem", "AssociateAgentMenuItem", "EditAdDetailsMenu", "changeTFAStatus", "ListClientsAudits", "ListenerResourceTypeMenuId"};
        final List menuInTableList = Arrays.asList(menuInTable);
        final String viewName = viewContext.getModel().getViewName();
        final ArrayList menuInsideTableWithTransformerContextValue = new ArrayList<String>(menuInTableList);
        // The class and width names are derived from the id. For example, "EditRuleMenu" gets
        // menuClass "EditRuleMenuclass" and menuWidth "EditRuleMenuwidth".
        menuDetails.put("menuClass", (Object)(menuItemId + "class"));
        menuDetails.put("menuWidth", (Object)(menuItemId + "width"));
        long ldapId = 0L;
        String ruleName = null;
        // ruleId starts at -1 and is overwritten only in the PasswordRule view. EditRuleMenu and
        // NewPolicyChangesMenu therefore pass -1 to PasswordPolicyUtil when they are shown in any
        // other view.
        long ruleId = -1L;
        // The default rule name is fetched on every call whatever the item, but only
        // SetDefaultRuleMenu compares it with the row's rule name.
        final String defRule = PersistenceHandler.getDefaultRule();
        String osName = null;
        boolean isDefaultResType = false;
        String fileName = null;
        Long owner = null;
        Long approvalOwner = null;
        Long typeId = null;
        Long listenerType = null;
        Long scheduleID = null;
        Long taskID = null;
        String schName = null;
        Long instanceID = null;
        int admStatus=0;
        Boolean isDefaultCmdSet=false;
        Integer agentTypeId = null;
        try {
        	// The view tests form an else-if chain, so only the first matching view's columns are
        	// read. The casts to long, boolean and int unbox, so rows of those views must carry
        	// the named columns whenever a listed item is shown on them.
        	if (menuInsideTableWithTransformerContextValue.contains(menuItemId) && ("LDAPUserSync".equals(viewName) || "LDAPSyncScheduleView".equals(viewName) || "DeleteLdapMenuInsideTable".equals(viewName))) {
                ldapId = (long)transformerContext.getAssociatedPropertyValue("LDAP_ID");
            }
        	else if (menuInsideTableWithTransformerContextValue.contains(menuItemId) && "PasswordRule".equals(viewName)) {
                ruleName = (String)transformerContext.getAssociatedPropertyValue("AaaPasswordRule.NAME");
                ruleId = (long)transformerContext.getAssociatedPropertyValue("AaaPasswordRule.PASSWDRULE_ID");
            }
        	else if (menuInsideTableWithTransformerContextValue.contains(menuItemId) && "ResourceType".equals(viewName)) {
                osName = (String)transformerContext.getAssociatedPropertyValue("ResourceSystem.OPERATINGSYSTEM");
                isDefaultResType = (boolean) transformerContext.getAssociatedPropertyValue("ResourceSystem.ISDEFAULT");
            }
        	else if (menuInsideTableWithTransformerContextValue.contains(menuItemId) && "ListenerDetails".equals(viewName)) {
                fileName = (String)transformerContext.getAssociatedPropertyValue("ListenerDetails.LISTENERNAME");
                owner = (Long)transformerContext.getAssociatedPropertyValue("ListenerDetails.OWNER");
                approvalOwner = (Long)transformerContext.getAssociatedPropertyValue("ListenerDetails.APPROVEDBY");
                typeId = (Long)transformerContext.getAssociatedPropertyValue("ListenerDetails.LISTENERID");
                // The listener type is looked up from the listener id. IsApprovedMenu later places
                // it in the approve/revoke URL.
                listenerType = ListenerUtil.getListenerType(typeId);
            }
        	else if (menuInsideTableWithTransformerContextValue.contains(menuItemId) && "AutoLogonHelper".equals(viewName)) {
                fileName = (String)transformerContext.getAssociatedPropertyValue("AutoLogonHelper.HELPERNAME");
                typeId = (Long)transformerContext.getAssociatedPropertyValue("AutoLogonHelper.HELPERID");
            }else if(menuInsideTableWithTransformerContextValue.contains(menuItemId) && ("UserCreatedScheduleListView".equals(viewName) || "SystemScheduleListView".equals(viewName) || "SuperAdminUserCreatedScheduleListView".equals(viewName) || "DiscoveryScheduleListView".equals(viewName))) {
                scheduleID = (Long)transformerContext.getAssociatedPropertyValue("SCHEDULE_ID1");
                taskID = (Long)transformerContext.getAssociatedPropertyValue("TASK_ID1");
                schName = (String)transformerContext.getAssociatedPropertyValue("SCHEDULE_NAME");
                instanceID = (Long)transformerContext.getAssociatedPropertyValue("INSTANCE_ID");
                userID = PMPUtils.getUserIdFromSession(request);
                admStatus = (int)transformerContext.getAssociatedPropertyValue("ADMIN_STATUS");
            }
        	else if (menuInsideTableWithTransformerContextValue.contains(menuItemId)) {
                if (transformerContext != null) {
                   agentTypeId = (Integer)transformerContext.getAssociatedPropertyValue("AGENT_TYPE");
                }
            }
            // "iconlf" is the base class. SetDefaultRuleMenu, SetDefaultResourceTypeMenu and
            // IsApprovedAutoLogonHelperMenu append to it, while IsApprovedMenu, the organization
            // menus and the agent menus assign a new value instead.
            cssClass = "iconlf";
            String action = "";
            String scheduleDisplayName ="";
            int typeIdInt =0;
            String scheduleCreatedUser = "";
            String resAuditName = "";
            Long orgId = null;
            switch (menuItemId) {
                // Falls back to the ADSPATH column only when NAMEINPMP is null. An empty NAMEINPMP
                // string is kept and shown as it is.
                case "UsersSyncDisplayMenu": {
                    String displayName = (String) transformerContext.getAssociatedPropertyValue("NAMEINPMP");
                    if (displayName == null) {
                        displayName = (String)transformerContext.getAssociatedPropertyValue("ADSPATH");
                    }
                    menuDetails.put("displayName", (Object)displayName);
                    break;
                }
                // The pattern most cases below follow: on a master, actionTriggerEnabled is set
                // with the normal icon and a descriptive tip; on a slave, the trigger key is left
                // out, the icon gets "disable", and the tip shows the slave reason.
                case "EditLdapMenu": {
                    if (!ClientUtil.isSlave()) {
                        menuDetails.put("actionTriggerEnabled", (Object)true);
                        menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal");
                        title = I18NUserUtil.getMsg("pmp.vct.Edit_LDAP_Details");
                        menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        break;
                    }
                    else {
                        menuDetails.put("menuIcon", (Object)"icon-edit iconlf disable");
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        break;
                    }
                }
                
                // Both ids share one body, so the two buttons always get the same action name and
                // button class.
                case "DeleteOrganizationMenu":
                case "ReplicateClientGroupsMenu": {
                	menuDetails.put("action" , (Object) "invokeMenuAction");
                	menuDetails.put("cssClass" , (Object) "btn btn-default");
                	break;
                }
                
                case "OrganizationActionMenuItem": {
                    menuDetails.put("cssClass", (Object)"icon-org-action iconlf mar35imp");
                    menuDetails.put("action", (Object)"userActionDefaultMenuAction");
                    break;
                }
                case "OrganizationReportMenuId" : {
                	// A row whose organization id equals MSPUtil.getMSPOrgId() gets the disabled
                	// chart icon with the not-available tip, and no tip is set for any other
                	// organization. A null row id does not match, so it gets the enabled icon.
                	orgId = (Long)transformerContext.getAssociatedPropertyValue("ORGANIZATIONID");
                	if (MSPUtil.getMSPOrgId().equals(orgId)) {
                		menuDetails.put("iconClass" , (Object)"icon-barchart iconlf padl10 disable");
                		title = I18NUserUtil.getMsg("java.organization.report.msp_not_available");
                		menuDetails.put("onMouseOverMethod" , "Tip('"+ title +"',this);");
						menuDetails.put("onMouseOutMethod" , "UnTip(this);");
                	}
                	else {
                		menuDetails.put("iconClass", (Object)"icon-barchart iconlf padl10");
                	}
                	break;
                }
                
                case "EditRuleMenu": {
                    // The checks run in order (predefined policy, policy in conflict, slave), and
                    // the first match wins. A predefined policy therefore shows Not_Permitted even
                    // on a slave, and only the last master branch enables the trigger.
                    if (PasswordPolicyUtil.isPreDefinedPolicy(ruleId)) {
                        menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal disable");
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted");
                        menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        break;
                    }else if(PasswordPolicyUtil.isPolicyInConflict(ruleId)) {
                    	menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal disable");
                        title = I18NUserUtil.getMsg("java.passwordPolicy.policyConflict");
                        menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        break;
                    } else if (!ClientUtil.isSlave()) {
                        menuDetails.put("actionTriggerEnabled", (Object)true);
                        menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal");
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Password_Policy");
                        menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        break;
                    }
                    else {
                        menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal disable");
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        break;
                    }
                }
                case "ViewRuleMenu": {
                    // Reads the rule name directly from the row and HTML-attribute-encodes it
                    // before it is used as the display name.
                    final String columnValue = (String) transformerContext.getAssociatedPropertyValue("AaaPasswordRule.NAME");
                    menuDetails.put("displayName", (Object)PasstrixliteUtil.encodeHTMLAttribute(columnValue));
                    break;
                }
                case "SetDefaultRuleMenu": {
                    String actionName = "";
                    // Example: with default rule "Strong", a row named "Strong" gets class "iconlf
                    // icon-set-default-fill" and action "". On a master, a row named "Medium" gets
                    // "iconlf icon-set-default-line", action "invokeMenuAction", and a title built
                    // from the Set message, " Medium" and the as-default suffix.
                    if (defRule.equals(ruleName)) {
                        cssClass = cssClass + " icon-set-default-fill";
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Default_Policy");
                    }
                    else if (!ClientUtil.isSlave()) {
                        actionName = "invokeMenuAction";
                        cssClass = cssClass + " icon-set-default-line";
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Set") + " " + ruleName + I18NUserUtil.getMsg("java.GeneralTransformer._as_default_policy");
                    }
                    else {
                        cssClass = cssClass + " disable";
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                    }
                    menuDetails.put("class", (Object)cssClass);
                    // Only this case JavaScript-encodes the whole title before placing it inside
                    // Tip('...'). The rule name inside it is part of what gets encoded.
                    menuDetails.put("onMouseOverMethod", (Object)("Tip('" + PasstrixliteUtil.encodeJavaScript(title) + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                    menuDetails.put("action", (Object)actionName);
                    break;
                }
                // The four resource-type toolbar items share one rule: a master gets
                // actionTriggerEnabled, while a slave gets the fixed title string
                // "showSlaveMessage" instead of a localized message.
                case "AddResourceTypeMenu":
				{
					if (!ClientUtil.isSlave()) {
						menuDetails.put("actionTriggerEnabled", true);
					} else {
						menuDetails.put("title", "showSlaveMessage");
					}
					break;
				}
                case "DeleteResourceTypeMenu": 
				{
                	if (!ClientUtil.isSlave()) {
                        menuDetails.put("actionTriggerEnabled", true);
                    }
                    else {
                        menuDetails.put("title", "showSlaveMessage");
                    }
                    break;
                }
                case "SelectResourceTypeMenu": 
				{
                	if (!ClientUtil.isSlave()) {
                       menuDetails.put("actionTriggerEnabled", true);
                    }
                    else {
                        menuDetails.put("title", "showSlaveMessage");
                    }
                    break;
                }
                case "BulkEditResourceTypeMenu": 
				{
                	if (!ClientUtil.isSlave()) {
                       menuDetails.put("actionTriggerEnabled", true);
                    }
                    else {
                        menuDetails.put("title", "showSlaveMessage");
                    }
                    break;
                }
                case "EditResourceTypeMenu": {
                    // On a slave the tooltip is a fixed literal rather than a localized message,
                    // and no trigger is enabled. On a master the trigger, the normal icon and the
                    // localized edit tip are set.
                    if (ClientUtil.isSlave()) {
                        menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal disable");
                        menuDetails.put("onMouseOverMethod", (Object)"Tip('Slave Messasge',this);");
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        break;
                    }
                    else {
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Resource_Type");
                        menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                        menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal");
                        menuDetails.put("actionTriggerEnabled",(Object)true);
                        break;
                    }
                }
                case "SetDefaultResourceTypeMenu": {
                	// The OS type is read from the row again, and Kubernetes is tested before the
                	// default flag. A Kubernetes row that is marked default therefore still shows
                	// the disabled line icon and the no-default message. action stays "" except in
                	// the master branch that can set a new default.
                	String osType=(String)transformerContext.getAssociatedPropertyValue("ResourceSystem.OPERATINGSYSTEM");
                	if("Kubernetes".equals(osType)) {
                		title = I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes.No_Default_ResType");
                		cssClass = cssClass + " icon-set-default-line disable";
                	}else if (isDefaultResType) {
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Default_ResourceType");
                        cssClass = cssClass + " icon-set-default-fill";
                    }
                    else if (!ClientUtil.isSlave()) {
                        action = "invokeMenuAction";
                        // Only the OS name is JavaScript-encoded here. The title as a whole is
                        // placed into Tip('...') without further encoding.
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Set") + " " + PasstrixliteUtil.encodeJavaScript(osName) + I18NUserUtil.getMsg("java.GeneralTransformer._as_default_ostype");
                        cssClass = cssClass + " icon-set-default-line";
                    }
                    else {
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        cssClass = cssClass + " icon-set-default-line";
                    }
                    menuDetails.put("action", (Object)action);
                    menuDetails.put("class", (Object)cssClass);
                    menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                    break;
                }
                case "EditListenerMenu": {
                    // The listener edit item is enabled without any slave test.
                    menuDetails.put("actionTriggerEnabled", (Object)true);
                    menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal");
                    title = I18NUserUtil.getMsg("java.ListenerTransformer.Edit_Password_Reset_Listener_Details");
                    menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                    break;
                }
                case "IsApprovedMenu": {
                    // The approval rule is as follows. When owner and approver are the same user,
                    // anyone other than that user may change the status. Otherwise only the
                    // approver may. For example, with owner 5 and approver 5, user 7 may change
                    // it. With owner 5 and approver 9, user 9 may and user 5 may not. The three
                    // ids are unboxed through longValue, so all of them must be set.
                    String anchorClass = "";
                    boolean isStatusChangeApplicable = false;
                    if (owner.longValue() == approvalOwner.longValue()) {
                        if (userID.longValue() != owner.longValue()) {
                            isStatusChangeApplicable = true;
                        }
                    }
                    else if (owner.longValue() != approvalOwner.longValue() && userID.longValue() == approvalOwner.longValue()) {
                        isStatusChangeApplicable = true;
                    }
                    // The ISAPPROVED flag in the URL carries the listener's current state. For
                    // example, an approved listener with id 12 and type 2 gets
                    // "...LISTENERID=12&ISAPPROVED=true&LISTENERTYPE=2" and the Revoke label,
                    // while an unapproved one gets ISAPPROVED=false and the Approve label.
                    if (PMPUtils.isListenerApproved(fileName)) {
                        cssClass = " icon-set-default-fill";
                        if (isStatusChangeApplicable) {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
                            action = "invokeMenuAction";
                            url = "jsp/xmlhttp/AjaxResponse.jsp?RequestType=toggleListenerStatus&LISTENERID=" + typeId + "&ISAPPROVED=true&LISTENERTYPE=" + listenerType;
                            menuDetails.put("displayName", (Object)I18NUserUtil.getMsg("pmp.usersharing.Revoke"));
                            anchorClass = "revoke";
                        }
                        else {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
                        }
                    }
                    else if (isStatusChangeApplicable) {
                        cssClass = " icon-watch";
                        title = I18NUserUtil.getMsg("java.ListenerDetails.Yet_to_Approve");
                        action = "invokeMenuAction";
                        url = "jsp/xmlhttp/AjaxResponse.jsp?RequestType=toggleListenerStatus&LISTENERID=" + typeId + "&ISAPPROVED=false&LISTENERTYPE=" + listenerType;
                        menuDetails.put("displayName", (Object)I18NUserUtil.getMsg("java.ListenerTransformer.Approve"));
                        anchorClass = "grant";
                    }
                    else {
                        cssClass = " icon-role-disable";
                        title = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Approved");
                    }
                    // cssClass was replaced rather than appended to, so an approved row ends up as
                    // " icon-set-default-fill marr5". When the user cannot change the status, url
                    // stays null, action stays "" and anchorClass stays "". The status key always
                    // repeats the tooltip title.
                    cssClass = cssClass + " marr5";
                    menuDetails.put("class", (Object)cssClass);
                    menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                    menuDetails.put("url", (Object)url);
                    menuDetails.put("action", (Object)action);
                    menuDetails.put("status", (Object)title);
                    menuDetails.put("anchorClass", (Object)anchorClass);
                    break;
                }
                case "EditAutoLogonHelperMenu": {
                    // The auto-logon helper edit item, like the application connection edit below,
                    // is enabled without a slave test.
                    menuDetails.put("menuIcon", (Object)"icon-edit iconlf normal");
                    menuDetails.put("actionTriggerEnabled", (Object)true);
                    title = I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Auto_Logon_Helper_Details");
                    menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                    break;
                }
				case "EditApplicationConnection": {
					menuDetails.put("menuIcon", (Object) "icon-edit iconlf normal");
					menuDetails.put("actionTriggerEnabled", (Object) true);
					title = I18NUserUtil
							.getMsg("java.GeneralTransformer.Edit_Application_Connection_Details");
					menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
					menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
					break;
				}
                case "IsApprovedAutoLogonHelperMenu": {
                    // The class is appended to "iconlf". For example, an approved helper gets
                    // "iconlf icon-set-default-fill padl30" and an unapproved one gets "iconlf
                    // icon-set-default-line padl30". The tooltip is Approved or Not Approved
                    // according to PMPUtils.isHelperApproved.
                    url = "";
                    if (PMPUtils.isHelperApproved(fileName)) {
                        cssClass += " icon-set-default-fill";
                        if (fileName.equals("Windows Remote Desktop") || fileName.equals("Telnet") || fileName.equals("SSH") || fileName.equals("VNC") || fileName.equals("RDP Console Session") || fileName.equals("SQL")) {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
                        }
                        else {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Approved");
                        }
                    }
                    else {
                        cssClass += " icon-set-default-line";
                        if (fileName.equals("Windows Remote Desktop") || fileName.equals("Telnet") || fileName.equals("SSH") || fileName.equals("VNC") || fileName.equals("RDP Console Session") || fileName.equals("SQL")) {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Approved");
                        }
                        else {
                            title = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Approved");
                        }
                    }
                    cssClass += " padl30";
                    menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                    menuDetails.put("class", (Object)cssClass);
                    break;
                }
                case "ViewScheduleDetailsMenu":{
                	// The display name, the type id and, in the two user-created views only, the
                	// creator's full name are read first, because viewScheduleDetails takes all
                	// three.
                	scheduleDisplayName = (String)transformerContext.getAssociatedPropertyValue("TRANSLATEDLANGUAGE");
                	typeIdInt = ((Integer)transformerContext.getAssociatedPropertyValue("SCHEDULETYPEID"));
                	if(viewName.equals("UserCreatedScheduleListView") || viewName.equals("SuperAdminUserCreatedScheduleListView")){
                		scheduleCreatedUser = (String)transformerContext.getAssociatedPropertyValue("CREATEDUSERFULLNAME");
                	 }
                	// The gate passes when the node is not a slave and either is not a PostgreSQL
                	// slave or has a type outside skipPgSlaveServerList. For example, on a
                	// PostgreSQL slave a type 102 schedule fails the gate, while a type 5 schedule
                	// passes it.
                	if((!ClientUtil.isSlave && (!ClientUtil.isPGSQLSlave || !skipPgSlaveServerList.contains(typeIdInt)))){
                	    JSONObject json = ViewScheduleDetails.viewScheduleDetails(schName, scheduleID, taskID, instanceID, true, userID, scheduleCreatedUser, typeIdInt,scheduleDisplayName);
                	    url = json.getString("url");
                		
                	   // Whichever way the gate goes, views other than SystemScheduleListView get
                	   // the same enabled description icon, taken from CDNServerUtil, and the
                	   // Schedule_info title. The system schedule view gets neither.
                	   if(!"SystemScheduleListView".equals(viewName)){
                	       
                		   menuDetails.put("actionTriggerEnabled", (Object)true);
               			   menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/schedule-description.png"));
               			   title = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info");
               			   menuDetails.put("title", title);
                	   }
                	}
               		else{
               		   if(!"SystemScheduleListView".equals(viewName)){
               		      menuDetails.put("actionTriggerEnabled", (Object)true);
               			  menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/schedule-description.png"));
               			  title = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Schedule_info");
               			  menuDetails.put("title", title);
               		   }
                   	}
                	
                	 break;
                 }
                case "EditScheduleMenu": {
                	// Uses the same inputs and the same gate as the details item.
                	// viewScheduleDetails returns a JSON holding the url and the dialog width.
                	scheduleDisplayName = (String)transformerContext.getAssociatedPropertyValue("TRANSLATEDLANGUAGE");
                	typeIdInt = ((Integer)transformerContext.getAssociatedPropertyValue("SCHEDULETYPEID"));
                	if(viewName.equals("UserCreatedScheduleListView") || viewName.equals("SuperAdminUserCreatedScheduleListView")){
                		scheduleCreatedUser = (String)transformerContext.getAssociatedPropertyValue("CREATEDUSERFULLNAME");
                	 }
                	 if((!ClientUtil.isSlave && (!ClientUtil.isPGSQLSlave || !skipPgSlaveServerList.contains(typeIdInt)))){
                		 JSONObject json = ViewScheduleDetails.viewScheduleDetails(schName, scheduleID, taskID, instanceID, true, userID, scheduleCreatedUser, typeIdInt, scheduleDisplayName);
                		 url = json.getString("url");
                		 int width = json.getInt("width");
                		 // A url of "-" from viewScheduleDetails yields the disabled edit icon
                		 // with Not_Permitted. Any other url becomes menuUrl, with the localized
                		 // schedule name as the dialog title and the returned width.
                		 if(url.equals("-")){
                			 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                			 title = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted");
                			 menuDetails.put("title", title);
                		 }
                		 else{
                			 menuDetails.put("actionTriggerEnabled", (Object)true);
    						 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/editicon.gif"));
    						 title = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule");
    						 menuDetails.put("title", title);
    						 menuDetails.put("menuUrl", (Object)url);
    						 menuDetails.put("dialogTitle", (Object)scheduleDisplayName);
    						 menuDetails.put("width", (Object)width);
                		 }
                	 }else{
                		 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/edit_disabled.gif"));
                		 title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                		 menuDetails.put("title", title);
                	 }
                	 break;
                }
                case "EnableDisableScheduleMenu": {
                	
                	// The audit name combines the row's DISPLAYNAME with the localized Schedule
                	// word. For example, "Nightly" becomes "Nightly (" + Schedule message + ")".
                	// It is escaped with ViewScheduleDetails.escapeSpecialChars before it goes
                	// into a URL.
                	resAuditName = (String) transformerContext.getAssociatedPropertyValue("DISPLAYNAME");
                	scheduleDisplayName = (String)transformerContext.getAssociatedPropertyValue("TRANSLATEDLANGUAGE");
                	String imgValue="";
                	String imgTitle="";
                	resAuditName=resAuditName+" ("+I18NUtil.getMsg("java.PasswordRotationController.Schedule")+")";
                	typeIdInt = ((Integer)transformerContext.getAssociatedPropertyValue("SCHEDULETYPEID"));
                	scheduleCreatedUser = "";
                	if(viewName.equals("UserCreatedScheduleListView") || viewName.equals("SuperAdminUserCreatedScheduleListView")){
                		scheduleCreatedUser = (String)transformerContext.getAssociatedPropertyValue("CREATEDUSERFULLNAME");
                	 }
                	 if((!ClientUtil.isSlave && (!ClientUtil.isPGSQLSlave || !skipPgSlaveServerList.contains(typeIdInt)))){
                		 // The group id starts at 0 and takes the last non-null GROUPIDn. For
                		 // example, GROUPID2=15 and GROUPID5=40 give 40, and no group columns give
                		 // 0.
                		 Iterator it = groupIdList.iterator();
                		 Long groupId = new Long(0);
                		 while (it.hasNext()) {
            				Long tempId = (Long) transformerContext.getAssociatedPropertyValue(it.next().toString());
            				if(tempId != null){
            					groupId = tempId;
            				}
            			}	 
                		 // An ADMIN_STATUS of 3 shows the enable-state icon with the Disable
                		 // title, and 4 shows the disable-state icon with the Enable title. Any
                		 // other value leaves the image name and the title empty.
                		 if(admStatus == 3){imgValue="enable-state-icon.png"; imgTitle = I18NUserUtil.getMsg("jsp.UsrGrpTwoFactorSetting.Disable");}
                		 if(admStatus == 4){imgValue="disable-state-icon.png"; imgTitle = I18NUserUtil.getMsg("jsp.UsrGrpTwoFactorSetting.Enable");}
                		 // Type 204 skips viewScheduleDetails entirely. It is always actionable,
                		 // with the Message_Board_disable_Confirm text, and its confirm URL starts
                		 // with "/pmpConfirm.ec".
                		 if(typeIdInt == 204){
                			 menuDetails.put("actionTriggerEnabled", (Object)true);
        					 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/"+imgValue));
        					 menuDetails.put("title",imgTitle);
        					 String operation ="scheduleEnableDisable";
        					 String msg = I18NUserUtil.getMsg("js.ViewScheduleDetails.Message_Board_disable_Confirm");  
        					 String emptyString="-";
    						 String url1 = "jsp/xmlhttp/AjaxResponse.jsp";
    						 // The request fields are joined with underscores into one params
    						 // value that sits inside the confirm URL's query. For example,
    						 // instance 77 and group 40 give
    						 // "RequestType=scheduleEnableDisable_instanceID=77_resourceName=<escaped
    						 // name>_groupId=40".
    						 String params = "RequestType="+operation+"_instanceID="+instanceID+"_resourceName="+ViewScheduleDetails.escapeSpecialChars(resAuditName)+"_groupId="+groupId;
    						 String sendurl1 = "/pmpConfirm.ec?url="+url1+"&params="+params+"&msg="+msg+"&viewName="+emptyString;
    						 menuDetails.put("menuUrl", (Object) sendurl1);
    						 menuDetails.put("dialogTitle", (Object)scheduleDisplayName);
                			 }else{
                				    JSONObject json = ViewScheduleDetails.viewScheduleDetails(schName, scheduleID, taskID, instanceID, true, userID, scheduleCreatedUser, typeIdInt, scheduleDisplayName);
                				    // For other types, a schedule that viewScheduleDetails reports
                				    // as non-system and deletable gets the toggle, with a confirm
                				    // message chosen by ADMIN_STATUS: 3 asks to disable, and
                				    // anything else asks to enable. Here the icon path is used as
                				    // it is, without CDNServerUtil.getFilePath.
                				    if(!json.getBoolean("isSystemSchedule") && json.getBoolean("isDeleteEnable")){
                				    	menuDetails.put("actionTriggerEnabled", (Object)true);
                    					 menuDetails.put("menuIcon", "/themes/passtrix/images/"+imgValue);
                    					 menuDetails.put("title",imgTitle);
                    					 String msg = " ";
                    					 if(admStatus == 3){  msg = I18NUserUtil.getMsg("js.ViewScheduleDetails.Do_you_really_want_Disable");}
                    					 else{  msg = I18NUserUtil.getMsg("js.ViewScheduleDetails.Do_you_really_want_Enable");}
                    					 String url1 = "jsp/xmlhttp/AjaxResponse.jsp";
                    					 String params ="RequestType=scheduleEnableDisable_instanceID="+instanceID+"_resourceName="+ViewScheduleDetails.escapeSpecialChars(resAuditName)+"_groupId="+groupId+"_isFrom=scheduleEnableDisable";
                    					 String emptyString = "-";
                    					
                                        url1 = "pmpConfirm.ec?url="+url1+"&params="+params+"&msg="+msg+"&viewName="+emptyString;
                                        menuDetails.put("dialogTitle", (Object)scheduleDisplayName);
                                     	menuDetails.put("menuUrl", (Object) url1);
                				    }else{
                				    	// When the schedule is a system one or not deletable,
                				    	// types 12 and 101 still get the same actionable toggle as
                				    	// above. Every other type shows the disabled icon with
                				    	// Not_Permitted.
                				    	if(typeIdInt != 12 && typeIdInt != 101){
                				    	menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/enable-state-icon-disable.png"));
                       				 title = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted");
                       				 menuDetails.put("title", title);
                				    	}else{
                						 menuDetails.put("actionTriggerEnabled", (Object)true);
                    					 menuDetails.put("menuIcon", "/themes/passtrix/images/"+imgValue);
                    					 menuDetails.put("title",imgTitle);
                    					 String msg = " ";
                    					 if(admStatus == 3){  msg = I18NUserUtil.getMsg("js.ViewScheduleDetails.Do_you_really_want_Disable");}
                    					 else{  msg = I18NUserUtil.getMsg("js.ViewScheduleDetails.Do_you_really_want_Enable");}
                    					 String url1 = "jsp/xmlhttp/AjaxResponse.jsp";
                    					 String params ="RequestType=scheduleEnableDisable_instanceID="+instanceID+"_resourceName="+ViewScheduleDetails.escapeSpecialChars(resAuditName)+"_groupId="+groupId+"_isFrom=scheduleEnableDisable";
                    					 String emptyString = "-";
                    					
                                        url1 = "pmpConfirm.ec?url="+url1+"&params="+params+"&msg="+msg+"&viewName="+emptyString;
                                        menuDetails.put("dialogTitle", (Object)scheduleDisplayName);
                                     	menuDetails.put("menuUrl", (Object) url1);
                    				    }
                				    }
                			
                		 }
                		 
                	 }else{
                		 // Reached when the slave/PostgreSQL gate fails. The disabled toggle icon
                		 // and the slave reason are shown without calling viewScheduleDetails.
                		 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/enable-state-icon-disable.png"));
                		 title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                		 menuDetails.put("title", title);
                	 }
                	 break;
                }
                case "DeleteScheduleMenu": {
                	// Builds the same audit name and reads the same group columns as the
                	// enable/disable item. Here, though, viewScheduleDetails runs for every type
                	// that passes the gate, before the type 204 test.
                	resAuditName = (String) transformerContext.getAssociatedPropertyValue("DISPLAYNAME");
                	scheduleDisplayName = (String)transformerContext.getAssociatedPropertyValue("TRANSLATEDLANGUAGE");
                	resAuditName=resAuditName+" ("+I18NUtil.getMsg("java.PasswordRotationController.Schedule")+")";
                	typeIdInt = ((Integer)transformerContext.getAssociatedPropertyValue("SCHEDULETYPEID"));
                	 scheduleCreatedUser = "";
                	 
                	 if(viewName.equals("UserCreatedScheduleListView") || viewName.equals("SuperAdminUserCreatedScheduleListView")){
                		 scheduleCreatedUser = (String)transformerContext.getAssociatedPropertyValue("CREATEDUSERFULLNAME");
                	 }
                	 if((!ClientUtil.isSlave && (!ClientUtil.isPGSQLSlave || !skipPgSlaveServerList.contains(typeIdInt)))){
                		 Iterator it = groupIdList.iterator();
                		 Long groupId = new Long(0);
                		 while (it.hasNext()) {
            				Long tempId = (Long) transformerContext.getAssociatedPropertyValue(it.next().toString());
            				if(tempId != null){
            					groupId = tempId;
            				}
            			}
                		
                		 JSONObject json = ViewScheduleDetails.viewScheduleDetails(schName, scheduleID, taskID, instanceID, true, userID, scheduleCreatedUser, typeIdInt, scheduleDisplayName);
                		 String url1;
                		 String emptyString;
                		 // Type 204 is always deletable, using the Message_Board_delete_Confirm
                		 // text and a confirm URL without the leading slash.
                		 if(typeIdInt == 204){
            						 menuDetails.put("actionTriggerEnabled", (Object)true);
            						 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/delete_ico.gif"));
            						 title = I18NUserUtil.getMsg("Delete");
            						 menuDetails.put("title", title);
            						 String operation ="generalDeleteSchedule";
            						 String msg = I18NUserUtil.getMsg("js.ViewScheduleDetails.Message_Board_delete_Confirm");  
            						  emptyString="-";
            						  url1 = "jsp/xmlhttp/AjaxResponse.jsp";
            						 String params = "RequestType="+operation+"_instanceID="+instanceID+"_resourceName="+ViewScheduleDetails.escapeSpecialChars(resAuditName)+"_groupId="+groupId;
            						 String sendurl1 = "pmpConfirm.ec?url="+url1+"&params="+params+"&msg="+msg+"&viewName="+emptyString;
            						 menuDetails.put("menuUrl", (Object) sendurl1);
            						 menuDetails.put("dialogTitle", (Object)scheduleDisplayName);
                		 }
                		 else{ 
                			 // There are three outcomes: non-system and deletable gives the
                			 // enabled delete icon and confirm URL; non-system but not deletable
                			 // gives the disabled icon with Not_Permitted; a system schedule adds
                			 // no icon or title, so the item keeps whatever the parent supplied.
                			 if(!json.getBoolean("isSystemSchedule") && json.getBoolean("isDeleteEnable")){
             						 menuDetails.put("actionTriggerEnabled", (Object)true);
             						 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/delete_ico.gif"));
             						 title = I18NUserUtil.getMsg("Delete");
             						 menuDetails.put("title", title);
             						 emptyString="-";
             						  url1 = "jsp/xmlhttp/AjaxResponse.jsp";
             						 String params = "RequestType=generalDeleteSchedule_instanceID="+instanceID+"_resourceName="+ViewScheduleDetails.escapeSpecialChars(resAuditName)+"_groupId="+groupId;
             						 String msg = I18NUserUtil.getMsg("js.ViewSchedule.do_you_really_want_to_delete_the_schedule");
             						 String sendurl1 = "pmpConfirm.ec?url="+url1+"&params="+params+"&msg="+msg+"&viewName="+emptyString;
             						 menuDetails.put("dialogTitle", (Object)scheduleDisplayName);
             						 menuDetails.put("menuUrl", (Object) sendurl1);
                			 }
                			 else if(!json.getBoolean("isSystemSchedule")){
                				 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif"));
                				 title = I18NUserUtil.getMsg("java.GeneralTransformer.Not_Permitted");
                				 menuDetails.put("title", title);
                			 }
                		}
                	 }else{
                		 menuDetails.put("menuIcon", CDNServerUtil.getFilePath("/themes/passtrix/images/delete_disabled.gif"));
                		 title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                		 menuDetails.put("title", title);
                	 }
                	 break;
                }
                case "CreatedUserFullNameMenu": {
                	 // Unlike the other schedule menus, the audit name here appends the literal "
                	 // (Schedule)" and is encoded with ClientUtil.EncodeString.
                	 String resAuditSchName = (String) transformerContext.getAssociatedPropertyValue("DISPLAYNAME");
                	 resAuditSchName = resAuditSchName+" (Schedule)";
                	 String uName;
                	 // Cloud installs read the same values under lower-case property names, so
                	 // IS_CLOUD chooses the key for the creator id, the creator name and the
                	 // schedule type.
                	 Long createdUserId = StandAloneUtils.IS_CLOUD ? ((Long)transformerContext.getAssociatedPropertyValue("createduserid")) : ((Long)transformerContext.getAssociatedPropertyValue("CREATEDUSERID"));
                     uName = (StandAloneUtils.IS_CLOUD ? ((String)transformerContext.getAssociatedPropertyValue("createduserfullname")) : ((String)transformerContext.getAssociatedPropertyValue("CREATEDUSERFULLNAME")));
                     if (uName != null) {
                         // A creator name with no creator id is handled in two ways. Type 204
                         // shows only the name. Any other type shows the name and opens the
                         // assignScheduleResp.ec dialog, 630 wide, to transfer responsibility,
                         // giving the created-user-deleted reason.
                         if (createdUserId == null) {
                        	 int scheduleTypeId = StandAloneUtils.IS_CLOUD ? ((int)transformerContext.getAssociatedPropertyValue("scheduletypeid")) : ((int)transformerContext.getAssociatedPropertyValue("SCHEDULETYPEID"));
                        	 if(scheduleTypeId == 204){
                        		 menuDetails.put("menuName", (Object)uName);
                        		 break;
                        	 }
                        	 else{
                        		 String reason1 = I18NUtil.getMsg("java.ScheduleListTransformer.Schedule_Created_User_Deleted");
                                 menuDetails.put("actionTriggerEnabled", (Object)true);
                                 title = I18NUserUtil.getMsg("jsp.ScheduleListTransformer.Transfer_schedule_responsibility");
                                 menuDetails.put("title", (Object)title);
                                 String url1 = "assignScheduleResp.ec?instanceId=" + instanceID + "&reason=" + reason1 + "&resAuditSchName="+ ClientUtil.EncodeString(resAuditSchName)+"&currentUserId="+createdUserId;
                                 menuDetails.put("menuUrl", (Object)url1);
                                 menuDetails.put("menuName", (Object)uName);
                                 menuDetails.put("dialogTitle", (Object)title);
                                 menuDetails.put("width", (Object)630);
                        	 }
                         }
                         else {
                        	 // When an id is present, the AaaUser table is queried on USER_ID. A
                        	 // DataObject with no AaaUser rows means the user no longer exists,
                        	 // which gives the same transfer dialog as above. Otherwise only the
                        	 // name is shown.
                        	 DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaUser", new Criteria(new Column("AaaUser","USER_ID"),createdUserId,0));
                             if (!dObj.containsTable("AaaUser")) {
                            	 String reason1 = I18NUtil.getMsg("java.ScheduleListTransformer.Schedule_Created_User_Deleted");
                                 menuDetails.put("actionTriggerEnabled", (Object)true);
                                 title = I18NUserUtil.getMsg("jsp.ScheduleListTransformer.Transfer_schedule_responsibility");
                                 menuDetails.put("title", (Object)title);
                                 String url1 = "assignScheduleResp.ec?instanceId=" + instanceID + "&reason=" + reason1 + "&resAuditSchName="+ ClientUtil.EncodeString(resAuditSchName)+"&currentUserId="+createdUserId;
                                 menuDetails.put("menuUrl", (Object)url1);
                                 menuDetails.put("menuName", (Object)uName);
                                 menuDetails.put("dialogTitle", (Object)title);
                                 menuDetails.put("width", (Object)630);
                             }
                             else {
                                 menuDetails.put("menuName", (Object)uName);
                             }
                         }
                     }
                     else {
                         // With no creator name at all, the dialog is still offered. A missing id
                         // is sent as 0, the reason says the user details are not available, and
                         // the menu shows the Not_Available text instead of a name.
                         if (createdUserId == null) {
                             createdUserId = 0L;
                         }
                         String reason1 = I18NUtil.getMsg("java.ScheduleListTransformer.User_details_Not_Available");
                         menuDetails.put("actionTriggerEnabled", (Object)true);
                         title = I18NUserUtil.getMsg("jsp.ScheduleListTransformer.Transfer_schedule_responsibility");
                         menuDetails.put("title", (Object)title);
                         String url1 = "assignScheduleResp.ec?instanceId=" + instanceID + "&reason=" + reason1 + "&resAuditSchName="+ ClientUtil.EncodeString(resAuditSchName)+"&currentUserId="+createdUserId;
                         menuDetails.put("menuUrl", (Object)url1);
                         menuDetails.put("menuName", (Object)I18NUserUtil.getMsg("java.ReportUtil.Not_Available"));
                         menuDetails.put("dialogTitle", (Object)title);
                         menuDetails.put("width", (Object)630);
                     }
                     break;
                }
                case "AddOrganizationMenu":
                case "ImportOrganizationMenu":
                {
                	// The defaults are an active button with no reason. A license limit disables
                	// the item only on a non-slave server, while a slave server is always disabled
                	// with the slave reason.
                	action = "invokeMenuAction";
                	cssClass = "btn btn-default";
                	boolean isAddOrgPossible ;
                	String reason = "";
                	try {
                    	// If the license check throws, the exception is printed here and the
                    	// default active action and class are still put, so the enclosing catch is
                    	// not reached.
                    	isAddOrgPossible = OrganizationUtil.organizationLicenseCheck();
                    	if(!ClientUtil.isSlaveServer){
                            if(!isAddOrgPossible){
                            	action = "";
                            	cssClass += " disable";
                            	reason = I18NUserUtil.getMsg("java.organization.licensecount_reached");
                            }
                    	}
                    	else{
                    		action = "";
                    		cssClass += " disable";
                    		reason = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                    	}
                    }
                    catch(Exception e) {
                    	e.printStackTrace();
                    }
                    menuDetails.put("action", (Object)action);
					menuDetails.put("cssClass", (Object)cssClass);
					menuDetails.put("reason" , (Object) reason);
                    break;
                }
                case "EditCmdMenuItem" :{
                 // A built-in command gets a disabled icon with the no-edit tip, and any other
                 // command is enabled. On a slave, the disabled look is put under cssClass rather
                 // than menuIcon.
                 Long cmdId = (Long)transformerContext.getAssociatedPropertyValue("Commands.CMD_ID");
               	 isDefaultCmdSet = CLICommandsUtil.isDefaultCmd(cmdId);
               	 if(!ClientUtil.isSlave()){
               		if(isDefaultCmdSet){
               			menuDetails.put("menuIcon", (Object) "hand icon-edit iconlf normal disable");
                		title = I18NUserUtil.getMsg("java.GeneralTransformer.No_Edit_command");
               		}else{
            			title = I18NUserUtil.getMsg("java.GeneralTransformer.Edit_command");
            			menuDetails.put("menuIcon", (Object) "hand icon-edit iconlf normal");	
            			menuDetails.put("actionTriggerEnabled", (Object)true);
               		}
            		 menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                     menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
               	}else{
               		menuDetails.put("cssClass", (Object) "icon-edit iconlf normal disable");
               		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
               		menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
               	}
               	break;
                }
               case "EditCmdSetMenuItem" :{
            	   // Same rule as the command edit item, keyed on CMDSET_ID and
            	   // CLICommandsUtil.isDefaultCmdSet.
            	   Long cmdSetId = (Long)transformerContext.getAssociatedPropertyValue("CommandSet.CMDSET_ID");
            	   isDefaultCmdSet = CLICommandsUtil.isDefaultCmdSet(cmdSetId);
              	 if(!ClientUtil.isSlave()){
              		if(isDefaultCmdSet){
               			menuDetails.put("menuIcon", (Object) "hand icon-edit iconlf normal disable");
                		title = I18NUserUtil.getMsg("java.GeneralTransformer.No_Edit_commandSet");
               		}else{
            			title = I18NUserUtil.getMsg("java.GeneralTransformer.Edit_commandSet");
               			menuDetails.put("menuIcon", (Object) "hand icon-edit iconlf normal");
            			menuDetails.put("actionTriggerEnabled", (Object)true);
               		}
            		 menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                     menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
              	}else{
              		menuDetails.put("cssClass", (Object) "icon-edit iconlf normal disable");
              		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
              		menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
              	}
               	break;
               }
               case "DeleteCmdMenuItem" :{
            	   // The two delete items add nothing when there is no transformer context.
            	   // Otherwise they follow the edit rule: a built-in command or set is disabled,
            	   // and any other is enabled on a master.
            	   if( transformerContext != null)
            	   {
                  	 Long cmdId = (Long)transformerContext.getAssociatedPropertyValue("Commands.CMD_ID");
                  	 isDefaultCmdSet = CLICommandsUtil.isDefaultCmd(cmdId);
                  	 if(!ClientUtil.isSlave()){
                 		if(isDefaultCmdSet){
                  			menuDetails.put("menuIcon", (Object) "hand icon-delete iconlf normal disable");
                   		title = I18NUserUtil.getMsg("java.GeneralTransformer.No_Delete_Command");
                  		}else{
               			title = I18NUserUtil.getMsg("java.GeneralTransformer.Delete_Command");
               			menuDetails.put("menuIcon", (Object) "hand icon-delete iconlf normal");
               			menuDetails.put("actionTriggerEnabled", (Object)true);
                  		}
               		 menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                 	}else{
                 		menuDetails.put("cssClass", (Object) "icon-delete iconlf normal disable");
                 		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                 		menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                        menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                 	}
            	   }
               	break;
               }
               case "DeleteCmdSetMenuItem" :{
            	   if( transformerContext != null)
            	   {
              	 Long cmdSetId = (Long)transformerContext.getAssociatedPropertyValue("CommandSet.CMDSET_ID");
              	 isDefaultCmdSet = CLICommandsUtil.isDefaultCmdSet(cmdSetId);
            	 if(!ClientUtil.isSlave()){
                		if(isDefaultCmdSet){
                 			menuDetails.put("menuIcon", (Object) "hand icon-delete iconlf normal disable");
                  		title = I18NUserUtil.getMsg("java.GeneralTransformer.No_Delete_CommandSet");
                 		}else{
              			title = I18NUserUtil.getMsg("java.GeneralTransformer.Delete_CommandSet");
              			menuDetails.put("menuIcon", (Object) "hand icon-delete iconlf normal");
              			menuDetails.put("actionTriggerEnabled", (Object)true);
                 		}
              		 menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                       menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                	}else{
                		menuDetails.put("cssClass", (Object) "icon-delete iconlf normal disable");
                		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                		menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                       menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                	}
            	   }
              	break;
              }
               case "DuplicateCmdSetMenuItem" : {
            	   // Duplication has no built-in check, so on a master any command set can be
            	   // duplicated. A slave gets a disabled class and the slave tip.
            	   if(!ClientUtil.isSlave()){
				    menuDetails.put("menuIcon", (Object) "hand icon-copy iconlf normal");
					title = I18NUserUtil.getMsg("java.GeneralTransformer.Duplicate_CommandSet");
					menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
					menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
					menuDetails.put("actionTriggerEnabled", (Object)true);
            	   }else{
                		menuDetails.put("cssClass", (Object) "icon-delete iconlf normal disable");
                		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                		menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                	    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                	}
            	   
					break;
			   }
               case "EditHAMenu":
                   // Only this case has no braces, and it is closed by the break below. A slave
                   // server is disabled outright. Otherwise only a non-primary row (ISMASTER
                   // false) is editable, and the primary row explicitly sets actionTriggerEnabled
                   // to false.
                   if(ClientUtil.isSlaveServer()){
                	   menuDetails.put("menuIcon", (Object) "icon-edit iconlf disable");
					   title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
					   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
	                   menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                   }else{
                	   final Boolean isMaster = (Boolean)transformerContext.getAssociatedPropertyValue("HighAvailability.ISMASTER");
                	   if(!isMaster){
                		   menuDetails.put("menuIcon", (Object) "icon-edit iconlf normal");
                		   menuDetails.put("actionTriggerEnabled", (Object)true);
                	   }else{
                		   menuDetails.put("menuIcon", (Object) "icon-edit iconlf disable");
    					   title = I18NUserUtil.getMsg("java.ha.primary_cant_editable");
    					   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
    	                   menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                		   menuDetails.put("actionTriggerEnabled", (Object)false);
                	   }
                   }
                   break;
               case "HAServerIconMenuItem" : {
            	   	// Chooses the primary or secondary host icon and tip from ISMASTER, with no
            	   	// slave test, and exposes the server name as the value.
            	   	final Boolean isMaster = (Boolean)transformerContext.getAssociatedPropertyValue("HighAvailability.ISMASTER");
            	   	final String serverName = (String)transformerContext.getAssociatedPropertyValue("HighAvailability.SERVERNAME");
            	   	if(isMaster){
	            		   menuDetails.put("menuIcon", (Object) "icon-master-host haicon_primary");
	            		   title = I18NUserUtil.getMsg("pmp.ha.primary");
	            		   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
   	              	}else{
	            		   menuDetails.put("menuIcon", (Object) "icon-slave-host haicon_secondary");
	            		   title = I18NUserUtil.getMsg("pmp.ha.secondary");
	            		   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
   	              	}
            	   	   menuDetails.put("value", serverName);
	            	   menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            	   break;
               }
               case "NewPolicyChangesMenu":
            	   // Adds the red conflict link only when the row's policy is in conflict.
            	   // Otherwise the item carries only the base keys added before the switch.
            	   if(PasswordPolicyUtil.isPolicyInConflict(ruleId)){
            		   menuDetails.put("actionTriggerEnabled", (Object)true);
                       menuDetails.put("menuIcon", (Object) "red_link icon-pwd-violate iconlf normal");
                       title = I18NUserUtil.getMsg("java.passwordPolicy.policyConflict");
                       menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                       menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                   }
            	   
            	   break;
               case "EditDiscoveryScheduleMenuItem" :
               {
            	   // On a master the edit icon and trigger are set and the case breaks early. A
            	   // slave gets the disabled class with the slave tip.
            	   if (!ClientUtil.isSlaveServer()) {
            		   menuDetails.put("menuIcon", (Object) "hand icon-edit iconlf normal");
            		   title = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule");
            		   menuDetails.put("actionTriggerEnabled", (Object)true);
            		   menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
            		   menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
            		   break;
				    }
            	   else{
            		   menuDetails.put("cssClass", (Object) "icon-edit iconlf normal disable");
                	   title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                	   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
        	           menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            	   }
            	   break;
               }
               case "DeleteDiscoveryScheduleMenuItem" :{
                // Nothing is added without a context. With a context, the two branches only choose
                // the icon, the title and the trigger, and the shared tip lines below use
                // whichever title was set.
                if(transformerContext != null)
                {
            	   if (!ClientUtil.isSlaveServer()) {
            		   menuDetails.put("menuIcon", (Object) "hand icon-delete iconlf normal");
            		   title = I18NUserUtil.getMsg("pki.audit.operationType.DeleteSchedule");
            		   menuDetails.put("actionTriggerEnabled", (Object)true);
						}
               	else{
            		   menuDetails.put("cssClass", (Object) "icon-delete iconlf normal disable");
                	   title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
               	}
            	   			menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                            menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            	   }
            	break;
               }
               case "DeleteJDBCPropertiesMenu" : {
            	   // The JDBC properties delete item is enabled on a master only. On a slave it
            	   // gets the disabled delete icon and the slave reason.
            	   if(!ClientUtil.isSlave()){
            		   menuDetails.put("actionTriggerEnabled", (Object)true);
            		   menuDetails.put("menuIcon", (Object) "icon-delete iconlf normal");
                	   title = I18NUserUtil.getMsg("java.adminTab.Delete_JDBCProperties");
                	   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                       menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            	   }else{
            		   menuDetails.put("menuIcon", (Object) "icon-delete iconlf disable");
                	   title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                	   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                       menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            	   }
            	   break;
               }
               case "AssociateAgentMenuItem": {
            	   // Agent types 1, 2 and 3 get the actionable grant button. Any other type gets a
            	   // disablebtn button, with clickable set to the string "true" and an explanation
            	   // tip. AGENT_TYPE must be present because intValue is called. The action key is
            	   // put before the type test here, so it is present for every agent type.
            	   if(transformerContext != null) {
            		   String actionName = "invokeMenuAction";
            		   title = I18NUserUtil.getMsg("pmp.admin.agent.Associate");
                       menuDetails.put("action", (Object)actionName);
                       menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            		   if(agentTypeId.intValue() == 1 || agentTypeId.intValue() == 2 || agentTypeId.intValue() == 3) {
            			   menuDetails.put("action", (Object)actionName);
                		   menuDetails.put("cssClass", (Object)"hand grant parentClass");
            		   }
            		   else {
            			   menuDetails.put("clickable", "true");
            			   menuDetails.put("cssClass", (Object)"hand disablebtn parentClass");
            			   title = I18NUserUtil.getMsg("java.admin.ManageAgents.Agents_Disassociated_Disabled");
            			   
            		   }
            		   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
            	   }
            	   break;
               }
               case "DisassociateAgentMenuItem": {
            	   if(transformerContext != null) {
            		   final String actionName = "invokeMenuAction";
            		   title = I18NUserUtil.getMsg("pmp.admin.agent.Disassociate");
            		   menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            		   
            		   // Unlike Associate, the action key is put only for agent types 1 to 3, so
            		   // the other types carry no action.
            		   if(agentTypeId.intValue() == 1 || agentTypeId.intValue() == 2 || agentTypeId.intValue() == 3) {
            			   menuDetails.put("action", (Object)actionName);
                		   menuDetails.put("cssClass", (Object)"hand revoke parentClass");
            		   }
            		   else {
            			   menuDetails.put("clickable", "true");
            			   menuDetails.put("cssClass", (Object)"hand disablebtn parentClass");
            			   title = I18NUserUtil.getMsg("java.admin.ManageAgents.Agents_Disassociated_Disabled");
            		   }
            		   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
            	   }
            	   break;
               }
               case "agentInfoMenuItem": {
            	   final String value = (String) transformerContext.getAssociatedPropertyValue("RESOURCENAME");  
        		   String userInfoIconValue =value;
        		   // A null or empty RESOURCENAME is shown as the localized NA text. The tooltip
        		   // gets a JavaScript-encoded copy and the value key gets an
        		   // HTML-attribute-encoded copy.
        		   if (userInfoIconValue == null || userInfoIconValue.isEmpty()) {
        			   userInfoIconValue = I18NUserUtil.getMsg("java.AddAccountAction.NA");
        		   }
 
        		   final int rowIdx = transformerContext.getRowIndex();
        		   // The id includes the row index, so each row's info icon is distinct. For
        		   // example, row 4 gets "shareuserinfoicon_4", which is used as the id, the name
        		   // and the first argument to showAgentInfo.
        		   final String userInfoIconId = "shareuserinfoicon_" + rowIdx;
        		   String onMouseOverMethod = "";
        		   String onMouseOutMethod = "";
        		   final String styleText = "margin-left: 2px;";
        		   String onClickMethod = null;

        		   final Boolean ispam = FeatureEditionMapper.isPAM();
				   final Boolean isZTenabled = (Boolean)transformerContext.getAssociatedPropertyValue("IS_ZT_ENABLED");
				   final Boolean isSSPEenabled = (Boolean)transformerContext.getAssociatedPropertyValue("IS_SSPE_ENABLED");
				   final Boolean isPasswordResetenabled = (Boolean)transformerContext.getAssociatedPropertyValue("IS_PASSWORD_RESET_ENABLED");
				   final Long Version = (Long)transformerContext.getAssociatedPropertyValue("VERSION");
        		   cssClass = "icon-info iconlf";
				   // The flags are concatenated as JavaScript literals. For example, it produces
				   // "showAgentInfo('shareuserinfoicon_4', true, false, true, false, 3);", and a
				   // missing flag prints as null. This call is stored under the
				   // onMouseOutMethod_setTimeout key.
				   onMouseOverMethod = "showAgentInfo('" + userInfoIconId + "', " + ispam + ", " + isZTenabled+", "+isSSPEenabled+", "+isPasswordResetenabled+", "+Version + ");";
				   onMouseOutMethod = "hideAgentInfo()";
				   
				   onClickMethod = "stopProp(event)";

        		   menuDetails.put("cssClass", (Object)cssClass);
			   	   menuDetails.put("onMouseOutMethod_setTimeout", (Object) (onMouseOverMethod));
			   	   menuDetails.put("onMouseOutMethod", (Object)onMouseOutMethod);
			   	   menuDetails.put("onMouseOverMethod1", (Object)("Tip('" + PasstrixliteUtil.encodeJavaScript(userInfoIconValue) + "',this);"));
        		   menuDetails.put("onMouseOutMethod1", (Object)"UnTip(this);");
        		   menuDetails.put("onClickMethod", (Object) onClickMethod);
        		   menuDetails.put("value", (Object)PasstrixliteUtil.encodeHTMLAttribute(userInfoIconValue));
        		   
        		   menuDetails.put("id", (Object)userInfoIconId);
        		   menuDetails.put("name", (Object)userInfoIconId);
        		   menuDetails.put("nameClass", (Object)styleText);
        		   break;
            	   }
               case "AgentActionsMenuItem" : {
            	   // The agent actions item uses an SVG image path instead of an icon class, so
            	   // isIconImage is set to "true".
            	   final String src = "/themes/passtrix/images/agent-action.svg";
            	   title = I18NUserUtil.getMsg("pmp.acd.Agent.Actions");
            	   cssClass = "display:inline-block; mar15imp";
            	   menuDetails.put("isIconImage", "true");
            	   menuDetails.put("menuIcon", (Object)src);
            	   menuDetails.put("cssClass", (Object)cssClass);
            	   menuDetails.put("action", "userActionDefaultMenuAction");
            	   break;
               }
               case "agentStatusMenuItem": {
            	   menuDetails.put("clickable", "false");
            	   String disassociationStatus = I18NUtil.getMsg("java.agent.ManageAgents_Associated");
            	   String activeStatus = I18NUtil.getMsg("java.admin.ManageAgents.Active");
            	   // The dot is active only when the agent is associated and STATUS is 1. For
            	   // example, a disassociated agent with STATUS 1 shows "Disssociated", "Active"
            	   // and "dot-inactive". The disassociated flag is unboxed, so it must be present.
            	   final boolean isDisassociated = (Boolean)transformerContext.getAssociatedPropertyValue("IS_DISASSOCIATED");
            	   if(isDisassociated) {
            		   disassociationStatus = I18NUtil.getMsg("java.agent.ManageAgents_Disssociated");
            	   }
            	   int statusValue = (int)transformerContext.getAssociatedPropertyValue("STATUS");
            	   String isActiveCss = "dot-inactive";
            	   
            	   if(isDisassociated) {
            		   disassociationStatus = I18NUtil.getMsg("java.agent.ManageAgents_Disssociated");
            	   }
            	   if(statusValue != 1) {
            		   activeStatus = I18NUtil.getMsg("java.admin.ManageAgents.Inactive");
            	   }
            	   if(isDisassociated == false && statusValue == 1) {
            		   isActiveCss = "dot-active";
            	   }
            	   menuDetails.put("disassociationStatus", (Object)disassociationStatus);
            	   menuDetails.put("activeStatus", (Object)activeStatus);
            	   menuDetails.put("isActiveCss", (Object)isActiveCss);
            	   break;
            	   
               }
               case "ConfirmADImportMenu": {
                	 
             	   // On a master the import is enabled with the Import_Now tip, and on a slave the
             	   // import icon is disabled with the slave reason.
             	   if(!ClientUtil.isSlave()){
             		 menuDetails.put("actionTriggerEnabled", (Object)true);
                    menuDetails.put("menuIcon", (Object) "icon-import iconlf normal");
                	title = I18NUserUtil.getMsg("jsp.admin.ldap.Import_Now");
                	menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
             	   }else{
             		menuDetails.put("menuIcon", (Object) "icon-import iconlf disable");
                	title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                	menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
             	   }
             	break;
                }
               case "deleteUserADSyncDetails" : {
            	   // On a slave this case adds nothing, so the item keeps only the base keys.
            	   if(!ClientUtil.isSlave()){
            		   menuDetails.put("actionTriggerEnabled", (Object)true);
                       menuDetails.put("menuIcon", (Object) "icon-delete iconlf normal");
                       title = I18NUserUtil.getMsg("pmp.mid.Delete_Sync");
                       menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                       menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            	   }
            	break;
               }
               case "ScheduleIntervalADMenu" : {
            	   // All three parts are read as strings through toString, so DAYS, HOURS and MINS
            	   // must be present. Each branch builds text from localized fragments and a
            	   // number.
            	   final String days = transformerContext.getAssociatedPropertyValue("DAYS").toString();
   				   String hours = transformerContext.getAssociatedPropertyValue("HOURS").toString();
   				   final String mins = transformerContext.getAssociatedPropertyValue("MINS").toString();
   				   String display = "";
   				   // Reached when the minutes are "0" and at least one of days or hours is not
   				   // "0". For example, days 0 and hours 5 give Schedule_every + " 5 " + hours
   				   // message, while hours 1 uses the singular hour message.
   				   if("0".equals(mins) && !("0".equals(days) && "0".equals(hours))){
   					if("0".equals(days) && !"0".equals(hours)){
   						display = "1".equals(hours) ? display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.hour")) : display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.DBCleanUpAction.hours"));
   					}else{
   						// For example, days 2 and hours 0 give Schedule_every + " 2 " + days_and +
   						// " 0 " + hour message. Hours of 0 or 1 pick the singular hour word, and
   						// days of 1 picks the day.and fragment.
   						display = "1".equals(days) ? ("1".equals(hours) || "0".equals(hours) ? display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.day.and").concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.hour"))) : display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.day.and").concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.DBCleanUpAction.hours")))) : ("1".equals(hours) || "0".equals(hours) ? display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("jsp.admin.pmpoffline.ConfigureOffline.days_and").concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.scheduleinterval.hour"))) : display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(" ").concat(I18NUserUtil.getMsg("jsp.admin.pmpoffline.ConfigureOffline.days_and").concat(" ").concat(hours).concat(" ").concat(I18NUserUtil.getMsg("java.DBCleanUpAction.hours"))));
   					}
   				   } 
   				   else{
   					// All three parts being zero means the sync schedule is off. For example, days
   					// 0, hours 0 and mins 30 give Schedule_every + " 30" + _mins, and days 0,
   					// hours 2 and mins 15 give hours-and-minutes text.
   					if("0".equals(days) && "0".equals(hours) && "0".equals(mins)){
						display = I18NUserUtil.getMsg("java.ADSyncTransformer.Sync_schedule_is_not_enabled");	
					}else if ("0".equals(days) && "0".equals(hours)){
						display =  display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._mins"));	
					}else if ("0".equals(days) && !"0".equals(hours)){
						display = display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(hours).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._hours_and")).concat(" ").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._mins"));
					} else {
						// When a day count is present, the hours are padded to two digits for an
						// hh:mm form. For example, days 1, hours 7 and mins 30 give Schedule_every
						// + " 1" + day.and + " 07:30" + _hours.
						hours = (hours.length() == 1) ? "0" + hours : hours;
						display = "1".equals(days) ? display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(I18NUserUtil.getMsg("java.scheduleinterval.day.and")).concat(" ").concat(hours).concat(":").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._hours")) : display.concat(I18NUserUtil.getMsg("java.ADSyncTransformer.Schedule_every")).concat(" ").concat(days).concat(I18NUserUtil.getMsg("jsp.admin.pmpoffline.ConfigureOffline.days_and")).concat(" ").concat(hours).concat(":").concat(mins).concat(I18NUserUtil.getMsg("java.ADSyncTransformer._hours"));
					}
   				   }
   				   // The tooltip and value are put only for non-empty text. The text goes into
   				   // Tip('...') without JavaScript encoding.
   				   if(display.length() != 0)
   				   { 
   					    menuDetails.put("actionTriggerEnabled", (Object)true);
   	               		menuDetails.put("onMouseOverMethod1", (Object)("Tip('" + display + "',this);"));
   	               		menuDetails.put("onMouseOutMethod1", (Object)"UnTip(this);");
   	               		menuDetails.put("value", (Object)display);
   				   }
   				break;
               }
               case "PolicyADMenu" : {
            	   // The policy name is JavaScript-encoded for the tooltip, but the value key gets
            	   // it unencoded.
            	   final String passwdPolicy= (String) transformerContext.getAssociatedPropertyValue("PASSWDRULENAME");
            	   menuDetails.put("actionTriggerEnabled", (Object)true);
  	       		   menuDetails.put("onMouseOverMethod1", (Object)("Tip('" + PasstrixliteUtil.encodeJavaScript(passwdPolicy) + "',this);"));
 	               menuDetails.put("onMouseOutMethod1", (Object)"UnTip(this);");
 	               menuDetails.put("value", (Object)passwdPolicy);
            	break;
               }
               case "RoleNameADMenu" : {
            	   // As with the policy item, the role's display name is encoded only in the
            	   // tooltip. This case has no trigger.
            	   final String role = (String) transformerContext.getAssociatedPropertyValue("DISPLAYNAME");
            	   menuDetails.put("onMouseOverMethod1", (Object)("Tip('" + PasstrixliteUtil.encodeJavaScript(role) + "',this);"));
 	               menuDetails.put("onMouseOutMethod1", (Object)"UnTip(this);");
 	               menuDetails.put("value", (Object)role);
            	break;
               }
			   case "EditAdDetailsMenu":
                   // On a slave this case adds nothing. On a master it enables editing with the
                   // edit-schedule tip.
                   if(!ClientUtil.isSlave()){
                	   menuDetails.put("actionTriggerEnabled", (Object)true);
                	   menuDetails.put("menuIcon", (Object) "icon-edit iconlf normal");
                	   title = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule");
                	   menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
                	   menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
                      }
                  break;
                case "changeTFAStatus":{
                	// Nothing is added on a slave. When two-factor authentication is enabled
                	// globally, the row's toggle is actionable and shows "Enabled" or "Disabled".
                	// When it is disabled globally, the toggle is shown greyed with
                	// actionTriggerEnabled false and the disabled-2FA tip, yet action is still
                	// "invokeMenuAction".
                	if (!ClientUtil.isSlave()) {
                    	String tfaStatus = null;
                    	final Boolean isTFAEnabledGlobally = TwoFactorAuthUtils
    							.isTwoFactorEnabledGlobaly();
                    	// The row flag is unboxed to boolean, so ISTFAENABLED must be present.
                    	final boolean istfaenabled = (boolean) transformerContext.getAssociatedPropertyValue("ISTFAENABLED");
                		if(istfaenabled) {
                			tfaStatus = "Enabled";
                		}
                		else {
                			tfaStatus = "Disabled";
                		}
                		if (isTFAEnabledGlobally) {
                			menuDetails.put("actionTriggerEnabled", (Object)true);
                			menuDetails.put("menuIcon", (Object) "icon-edit iconlf normal");
            				menuDetails.put("isChecked", (Object)istfaenabled);
            				menuDetails.put("displayName", (Object)tfaStatus);
            				menuDetails.put("isTFAEnabledGlobally" , (Object)isTFAEnabledGlobally);
						}
                		else
                		{
                			
            				menuDetails.put("menuIcon", (Object) "icon-edit iconlf disable");
            				title = I18NUserUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Disabled");
            				menuDetails.put("actionTriggerEnabled", (Object)false);
            				menuDetails.put("onMouseOverMethod", (Object)("Tip('" + title + "',this);"));
            				menuDetails.put("onMouseOutMethod", (Object)"UnTip(this);");
            				menuDetails.put("isChecked", (Object)istfaenabled);
            				menuDetails.put("displayName", (Object)tfaStatus);
            				menuDetails.put("action" , (Object)"invokeMenuAction");
                  		}
                		
                	}
                	break;
               }
                case "SDKPolicyEditActionMenuItem":
                	// On a master the SDK policy edit item gets the edit icon, the tip and the
                	// trigger. On a slave only a disabled class and the slave tip are set.
                	if(!ClientUtil.isSlave()){
               		 menuDetails.put("menuIcon", (Object) "hand icon-edit iconlf normal");
                	title = I18NUserUtil.getMsg("java.admin.AA.edit");
                	menuDetails.put("actionTriggerEnabled", (Object)true);
                	menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
					menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
                	}
                	else{
						menuDetails.put("cssClass", (Object) "icon-edit iconlf normal disable");
						title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
						menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
						menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
                        }
                	break;
                case "SDKPolicyDeleteActionMenuItem" : 
                case "SDKClientDeleteActionMenuItem" : 
					// Both SDK delete items share this body. They are enabled on a master, and on
					// a slave they get a disabled class and the slave tip.
					if (!ClientUtil.isSlave()) {
						menuDetails.put("menuIcon", (Object) "hand icon-delete iconlf normal");
						title = I18NUserUtil.getMsg("java.admin.AA_Delete");
						menuDetails.put("actionTriggerEnabled", (Object)true);
                        	menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
							menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
                        }
                        else{
                        		menuDetails.put("cssClass", (Object) "icon-info iconlf normal disable");
                        		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        		menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
                        		menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
                        }
                	break;
                      
                case "SDKClientViewAuditMenuItem":
                {
                    // The two audit items get the same icon, tip and trigger with no slave test.
                    // ListClientsAudits also adds the admin_spl_right class.
                    menuDetails.put("menuIcon", (Object) "hand icon-audit iconlf normal");
                    title = I18NUserUtil.getMsg("java.admin.sdk.viewClientAudit");
                    menuDetails.put("actionTriggerEnabled", (Object)true);
                    menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
                    break;
                }
                case "ListClientsAudits":
                {
                    menuDetails.put("menuIcon", (Object) "hand icon-audit iconlf normal");
                    title = I18NUserUtil.getMsg("java.admin.sdk.viewClientAudit");
                    menuDetails.put("actionTriggerEnabled", (Object)true);
                    menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
                    menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
                    menuDetails.put("cssClass", (Object)"admin_spl_right");
                    break;
                }
               case "EditDomainAccountSyncMenuItem" : {
            	   // The two branches choose only the icon or class, the title and the trigger.
            	   // The tip lines after them use whichever title was set.
            	   if (!ClientUtil.isSlaveServer()) {
            		   menuDetails.put("menuIcon", (Object) "hand icon-edit iconlf normal");
                		title = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule");
                		menuDetails.put("actionTriggerEnabled", (Object)true);
				}
               	else{
               		menuDetails.put("cssClass", (Object) "icon-edit iconlf normal disable");
               		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
				}
               		menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
            		menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
               	break;
               }
               case "DeleteDomainAccountSyncMenuItem" : {
            	   // Same structure as the domain account sync edit item, with the delete icon and
            	   // the delete-schedule title.
            	   if (!ClientUtil.isSlaveServer()) {
            		   menuDetails.put("menuIcon", (Object) "hand icon-delete iconlf normal");
            		   title = I18NUserUtil.getMsg("pki.audit.operationType.DeleteSchedule");
            		   menuDetails.put("actionTriggerEnabled", (Object)true);
				}
               	else{
               		menuDetails.put("cssClass", (Object) "icon-delete iconlf normal disable");
               		title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
				}
               		menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
            		menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
            	break;
               }
               case "ScheduleEnableDisableMenuItem" : {
            	   // An ADMIN_STATUS of 3 shows a checked "Enabled" toggle, and any other value
            	   // shows "Disabled". The instance id is read from INSTANCEID, not from the
            	   // INSTANCE_ID column used by the schedule list views, and it is put whether the
            	   // toggle is actionable or not.
            	   final int taskStatus = (int)transformerContext.getAssociatedPropertyValue("ADMIN_STATUS");
           		   final Long instanceId = (Long)transformerContext.getAssociatedPropertyValue("INSTANCEID"); 
            	   if(taskStatus == 3) {
            	 	  menuDetails.put("isChecked", (Object)true);	
            	 	  menuDetails.put("displayName", (Object)"Enabled");
            	   }
            	   else {
            	 	  menuDetails.put("isChecked", (Object)false);	
            	 	  menuDetails.put("displayName", (Object)"Disabled");
            	   }
      		   		   if (!ClientUtil.isSlaveServer()) {
      		   			   title = I18NUserUtil.getMsg("pki.audit.operationType.EnableDisableSchedule");
      		   			   menuDetails.put("actionTriggerEnabled", (Object)true);
					   }
            	   	   else{
					   		   title = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
					   }
      		   		   	   menuDetails.put("instanceId", (Object)instanceId);
      		   		   	   menuDetails.put("onMouseOverMethod", (Object) ("Tip('" + title + "',this);"));
                	 	   menuDetails.put("onMouseOutMethod", (Object) "UnTip(this);");
            	   break;
               }
               case "ListenerResourceTypeMenuId" : {
            	   // Only the first resource type's icon is shown. The count of the remaining
            	   // types is added only when there are more. For example, four types give the
            	   // first icon and an overallResourceTypeCount of 3, and one type gives no count
            	   // key.
            	   final JSONArray array= ListenerUtil.getResourceTypesWithIcons(typeId);
            	   if(array!=null && !array.isEmpty()) {
            		   JSONObject resourceTypeObj = array.getJSONObject(0);
            		   String icon= resourceTypeObj.getString("icon");
            		   menuDetails.put("icon", (Object)icon);
            		   if(array.length()>1) {
            			   menuDetails.put("overallResourceTypeCount", (Object)(array.length()-1));
            		   }
            	   }
            	   break;
               }
            }
        }
        catch (final Exception ex) {
            // Any exception in the extraction or the switch is printed and swallowed. The keys put
            // before the failure stay in menuDetails, which is still returned.
            ex.printStackTrace();
        }
        // Returns the parent's JSON with the keys added above.
        return menuDetails;
    }
    
    /**
     * Scans the table for the helper-name column and reports whether every row holds a built-in
     * helper name. The table is expected to have a column whose name ends in ".HELPERNAME".
     */
    public static boolean checkIfAllRowsAreDefault(final TableModel tbModel) {
        final int count = tbModel.getRowCount();
        boolean isAllDefault = true;
        final int columnCount = tbModel.getColumnCount();
        int colIndex = -1;
        // Every column is checked, so when several names end in ".HELPERNAME" the last one is
        // used.
        for (int i = 0; i < columnCount; ++i) {
            final String colName = tbModel.getColumnName(i);
            if (colName.endsWith(".HELPERNAME")) {
                colIndex = i;
            }
        }
        // Stops at the first row whose name is not built-in. A table with no rows returns true.
        for (int i = 0; i < count; ++i) {
            final String fileName = (String)tbModel.getValueAt(i, colIndex);
            if (!isDefaultHelper(fileName)) {
                isAllDefault = false;
                break;
            }
        }
        return isAllDefault;
    }
    
    public static boolean isDefaultHelper(final String fileName) {
        // Recognises nine built-in helper names. All of them match case-sensitively except "HTTPS
        // Gateway", which ignores case. A null name matches none and returns false.
        return "Windows Remote Desktop".equals(fileName) || "Telnet".equals(fileName) || "SSH".equals(fileName) || "VNC".equals(fileName) || "RDP Console Session".equals(fileName) || "SQL".equals(fileName) || "SFTP".equals(fileName) || "Legacy SSH".equals(fileName) || "HTTPS Gateway".equalsIgnoreCase(fileName);
    }
}
