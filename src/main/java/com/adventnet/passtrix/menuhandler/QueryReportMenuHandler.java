/*
 * Builds the options for each row's menu items as a JSONObject: tooltip handlers, dialog URL and
 * size, role name, disabled class and icon class. Views whose unique id starts with
 * "QueryReport_ManageCategory" are handled as category rows, and all other views as query report
 * rows. The row's values come from the TransformerContext's associated properties. The menu id
 * picks a branch that weighs slave mode, the user's feature role, report ownership, default report
 * or category status, and how many reports a category holds. The icon class chosen by that branch
 * is stored under "cssClass" after the switch, and handleMenuItem passes the base handler's result
 * through unchanged.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.role.Roles;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class QueryReportMenuHandler extends PMPEmberMenuHandler {

    /**
     * No setup happens here; all the work is done per menu item in getExtraOptions.
     */
    public void initMenuHandler(ViewContext vc) {
        return;
    }


    @Override
    public JSONObject getExtraOptions(String menuId, ViewContext vc, TransformerContext context) throws Exception {
        JSONObject jsonob = new JSONObject();
        String viewName = vc.getUniqueId();
        // The login name is compared with the report's CREATEDBY value to decide whether the
        // privacy dialog is offered.
        String loginUserName = PasstrixliteUtil.getLoginName();
        HttpServletRequest request = vc.getRequest();
        PersistenceHandler.getUserId(request);
        // Category-list views take the else branch and read category columns such as
        // SUBMODULE_NAME and MODULE_TYPE instead of report columns.
        if (!viewName.startsWith("QueryReport_ManageCategory")) {// Query Report View
            Long crViewId = (Long) context.getAssociatedPropertyValue("CRVIEWID");
            String reportName =(String) context.getAssociatedPropertyValue("CRREPORTNAME");
            String reportDesc = (String) context.getAssociatedPropertyValue("DESCRIPTION");
            String owner = (String) context.getAssociatedPropertyValue("CREATEDBY");
            // PRIVACY is unboxed to int here, so every menu id in this branch needs the row to
            // carry a PRIVACY value, not just the privacy item.
            int privacy = (Integer) context.getAssociatedPropertyValue("PRIVACY");
            String QRViewName = (String) context.getAssociatedPropertyValue("CRVIEWNAME");
            Long subModId = (Long) context.getAssociatedPropertyValue("SUBMODULE_ID");
            String subModName = CustomReportUtils.getReportSubModuleName(subModId);
            Boolean isQueryReport=true;
            // Single quotes in the sub-module name are escaped before the name is URL-encoded into
            // the schedule links.
            subModName = ClientUtil.escapeChars(subModName, "'");
            String result = null;
            String iconClassName = null;
            // Joins the view name and id for the privacy dialog. For example, view "QR_Sample"
            // with id 42 gives "QR_Sample,42", which is JavaScript-encoded before it goes into the
            // privacy URLs.
            result = QRViewName + "," + crViewId;
            switch (menuId) {
                
                // Both schedule menu ids share this branch. Schedules are looked up by "CR_" plus
                // the view id, for example "CR_42".
                case "ScheduleQueryReportMenuItem": 
                case "ComplainceScheduleReportMenuItem": {
                    String perfMsg = "";
                    String schTime = PMPNotificationUtils.getReportCurrentScheduleTime("CR_" + crViewId);
                    // On a slave, the item shows a disabled icon and a tooltip explaining why,
                    // with no URL or action.
                    if (!ClientUtil.isSlave()) {
                    	iconClassName = "icon-schedule iconlf padl5 padr5";
                     	jsonob.put("roleName", "QueryReport");
                    	// Users without the QueryReport feature role get the role name
                    	// Report_ComplianceReport and an icon with wider left padding (padl25
                    	// instead of padl5).
                    	if (!request.isUserInRole(Roles.FeatureRole.get("QueryReport").roleName)){
                    		 iconClassName = "icon-schedule iconlf padl25 padr5";
                    		 jsonob.put("roleName", "Report_ComplianceReport");
                    	}
                        // The report counts as unscheduled when no schedule is available or when
                        // the schedule-time text contains the "no schedule configured" message
                        // after its first character. A match at index 0 does not count and falls
                        // to the else branch.
                        if (!PMPNotificationUtils.isReportScheduleAvailable("CR_" + crViewId,true) || schTime.indexOf(I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.No_Schedule_configured_for_this_report")) > 0) {
                            perfMsg = I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Schedule_Report") ;
                            jsonob.put("onMouseOverMethod", "Tip('" + perfMsg + "',this);");
                            jsonob.put("onMouseOutMethod", "UnTip(this);");
                            jsonob.put("reason", I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.Schedule_not_configured"));
                            jsonob.put("url", "/ScheduleQueryReport.ec?CRVIEWID=" + crViewId + "&subModuleName=" + PasstrixliteUtil.encodeURL(subModName) +
                            		"&SUBMODULE_ID=" + subModId +"&ISQUERYREPORT=" +isQueryReport +"&currentSubMod="+subModId);
                            jsonob.put("action", "invokeMenuAction");
                            jsonob.put("emberAction", "showUserActionInDialog");
                            jsonob.put("title", I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Schedule_Report"));
                            jsonob.put("width", "750");
                        } else {
                        	jsonob.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("jsp.reports.ScheduleReport.Next_schedule_time") + schTime  + "',this);");
                            jsonob.put("onMouseOutMethod", "UnTip(this);");
                            jsonob.put("url", "/ScheduleQueryReport.ec?CRVIEWID=" + crViewId + "&subModuleName=" + PasstrixliteUtil.encodeURL(subModName) +
                            		"&SUBMODULE_ID=" + subModId +"&ISQUERYREPORT=" +isQueryReport +"&currentSubMod="+subModId);
                           jsonob.put("action", "invokeMenuAction");
                           jsonob.put("emberAction", "showUserActionInDialog");
                           jsonob.put("title", I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Schedule_Report"));
                           jsonob.put("width", "750");
                        }
                    } else {
                        // The slave branch keeps the roleName QueryReport whatever the user's
                        // role, unlike the non-slave path.
                        perfMsg = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        iconClassName = "icon-schedule iconlf disable padl5 padr5" ;
                        jsonob.put("roleName", "QueryReport");
                        jsonob.put("onMouseOverMethod", "Tip('" + perfMsg + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                    	jsonob.put("class", "disable");
                    }
                    break;
                }
                case "EditMainQueryreportMenuItem": {
                	// Users without the QueryReport role get no options for this item, and
                	// iconClassName stays null.
                	if (request.isUserInRole(Roles.FeatureRole.get("QueryReport").roleName)) {
	                    if (!ClientUtil.isSlave()) {
	                    	jsonob.put("roleName", "QueryReport");
	                         String perfMsg = I18NUserUtil.getMsg("Edit");
	                         iconClassName = "icon-edit iconlf";
	                         jsonob.put("onMouseOverMethod", "Tip('" + perfMsg + "',this);");
	                         jsonob.put("onMouseOutMethod", "UnTip(this);");
	                         jsonob.put("url", "/EditMainQueryreport.cc?CRVIEWID="+crViewId);
	                         jsonob.put("action", "invokeMenuAction");
	                         jsonob.put("emberAction", "showUserActionInDialog");
	                         jsonob.put("title", I18NUserUtil.getMsg("jsp.reports.queryReports.Edit_Report_title"));
	                         jsonob.put("width", "850");
	                     } else {
	                         String perfMsg = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
	                         iconClassName = "icon-edit iconlf disable";
	                      	jsonob.put("roleName", "QueryReport");
	                         jsonob.put("onMouseOverMethod", "Tip('" + perfMsg + "',this);");
	                         jsonob.put("onMouseOutMethod", "UnTip(this);");
	                     	jsonob.put("class", "disable");
	                     }
                	}
                    break;
                }
                // Slave mode and default reports both get a disabled delete icon, but only default
                // reports get a tooltip explaining why. Other reports get the action with no URL.
                case "DeleteQueryReportMenuItem": {
                    if (!ClientUtil.isSlave()) {
                        if (QueryReportUtils.isDefaultReportCRViewId(crViewId)) {
                            iconClassName = "icon-delete iconlf disable";
                            String perfMsg = I18NUserUtil.getMsg("java.DisableReports.Default_Reports");
                            jsonob.put("onMouseOverMethod", "Tip('" + perfMsg + "',this);");
                            jsonob.put("onMouseOutMethod", "UnTip(this);");
                        } else {
                            iconClassName = "icon-delete iconlf";
                            jsonob.put("action", "invokeMenuAction");
                        }
                    } else {
                        iconClassName = "icon-delete iconlf disable";
                    }
                    break;
                }
                case "PrivacyChangeMenuItem": {
                    // Only the owner, whose CREATEDBY equals the login name, gets the privacy
                    // dialog. Both owner branches open the same URL and differ only in the icon,
                    // while non-owners get a disabled icon and an owner-only tooltip.
                    if (privacy == 1 && (owner.equals(loginUserName))) { // make private
                        String text = I18NUserUtil.getMsg("java.UserReportTransformer.Change_Report_Privacy");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                        jsonob.put("url", "/privacyChange.ec?VIEWNAME=" +PasstrixliteUtil.encodeJavaScript(result));
                        jsonob.put("action", "invokeMenuAction");
                        jsonob.put("emberAction", "showUserActionInDialog");
                        jsonob.put("width", "350");
                        jsonob.put("title", I18NUserUtil.getMsg("java.UserReport.Move_category"));
                        iconClassName = "icon-rep-priv-set iconlf";
                    } else if (privacy == 2 && (owner.equals(loginUserName))) { // make share
                        String text = I18NUserUtil.getMsg("java.UserReportTransformer.Change_Report_Privacy");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                        jsonob.put("url", "/privacyChange.ec?VIEWNAME=" +PasstrixliteUtil.encodeJavaScript(result));
                        jsonob.put("action", "invokeMenuAction");
                        jsonob.put("emberAction", "showUserActionInDialog");
                        jsonob.put("width", "350");
                        jsonob.put("title", I18NUserUtil.getMsg("java.UserReport.Move_category"));
                        iconClassName = "icon-rep-priv-lock iconlf";
                    } else if (privacy == 1) { // private
                        String text = I18NUserUtil.getMsg("java.UserReportTransformer.Only_owner_can_change_privacy");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                        jsonob.put("class", "disable");
                        iconClassName = "icon-rep-priv-set iconlf disable";
                    } else { // shared
                        String text = I18NUserUtil.getMsg("java.UserReportTransformer.Only_owner_can_change_privacy");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                        jsonob.put("class", "disable");
                        iconClassName = "icon-rep-priv-lock iconlf disable";
                    }
                    break;
                }
                case "QueryReportNameMenuItem": {
                	jsonob.put("roleName", "Report_Utils");
                    // The report description is JavaScript-encoded before being placed inside the
                    // quoted Tip call.
                    jsonob.put("onMouseOverMethod", "Tip('" + PasstrixliteUtil.encodeJavaScript(reportDesc) + "',this);");
                    jsonob.put("onMouseOutMethod", "UnTip(this);");
                    jsonob.put("url", "/QueryReportDialogView.ec?CRVIEWID="+crViewId);
                    jsonob.put("action", "invokeMenuAction");
                    jsonob.put("emberAction", "showUserActionInDialog");
                    jsonob.put("title", reportName);
                    jsonob.put("width", "1100");
                    jsonob.put("value",reportName);
                    jsonob.put("class", "table-view-report-name");
                    break;
                }
            }
            // Storing the icon class once after the switch means each case only has to set the
            // local variable.
            jsonob.put("cssClass", iconClassName);
        } else {
            String iconClassName = null;
            Long subModId = (Long) context.getAssociatedPropertyValue("SUBMODULE_ID");
            String subModName = (String) context.getAssociatedPropertyValue("SUBMODULE_NAME");
            Integer modType = (Integer) context.getAssociatedPropertyValue("MODULE_TYPE");
            // Report ids filed under this category. The list's size decides whether moving (needs
            // at least one) and deleting (needs none) are allowed.
            ArrayList<String> colValue = CustomReportUtils.getReportIdsUnderSubMod(subModId);
            switch (menuId) {

                // The checks run in this order: slave mode, then default category, then report
                // count. Both sides are compared as long values, so the Integer column and the
                // constant compare numerically.
                case "ChangeReportCategoryMenuItem": {
                    if (!ClientUtil.isSlave()) {
                    	if (modType.longValue() == QueryReportUtils.DEFAULT_CATEGORY.longValue()) {
                            String text = I18NUserUtil.getMsg("java.DisableCategory.Default_catogory_moved");
                            jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                            jsonob.put("onMouseOutMethod", "UnTip(this);");
                    		jsonob.put("class", "disable");
                            iconClassName = "icon-move-rep iconlf disable";
                    	} else {
		                    // Moving is offered only when the category holds reports. An empty
		                    // category shows a disabled icon with the Move_Reports tooltip.
		                    if (colValue.size() > 0) {
		                        iconClassName = "icon-move-rep iconlf";
		                        String text = I18NUserUtil.getMsg("java.UserReport.Move_category");
		                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
		                        jsonob.put("onMouseOutMethod", "UnTip(this);");
		                        jsonob.put("url", "/ChangeReportCategory.ec?viewName=SUBMODID_" + PasstrixliteUtil.encodeURL(subModName));
		                        jsonob.put("action", "invokeMenuAction");
		                        jsonob.put("emberAction", "showUserActionInDialog");
		                        jsonob.put("title", I18NUserUtil.getMsg("java.UserReport.Move_category"));
		                        jsonob.put("width", "350");
		                    } else {
		                        iconClassName = "icon-move-rep iconlf disable";
		                        String text = I18NUserUtil.getMsg("jsp.reports.queryReports.Move_Reports");
		                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
		                        jsonob.put("onMouseOutMethod", "UnTip(this);");
		                        jsonob.put("class", "disable");
		                    }
                    	}
                    } else {
                        String perfMsg = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        iconClassName = "icon-move-rep iconlf disable";
                        jsonob.put("onMouseOverMethod", "Tip('" + perfMsg + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                    	jsonob.put("class", "disable");
                    }
                    break;
                }
                // Only supplies the category name shown in the list; no icon class is set, so
                // cssClass gets null.
                case "ManageCategories_CategoryDisplayMenuItem": {
                    jsonob.put("displayName", subModName);
                    break;
                }
                case "EditReportCategoryMenuItem": {
                    // Editing is enabled only on a non-slave for a custom category. Slave mode is
                    // not checked first, so a default category on a slave shows the
                    // default-category tooltip. Every other case, such as a slave with a custom
                    // category, shows the slave message.
                    if (!ClientUtil.isSlave() && (modType.longValue() == QueryReportUtils.CUSTOM_CATEGORY.longValue())) {
                        iconClassName = "icon-edit iconlf";
                        String text = I18NUserUtil.getMsg("jsp.personal.UDFAccounts.Edit_Category");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                        jsonob.put("url", "/QueryReportEditCategory.ec?categoryId="+subModId);
                        jsonob.put("action", "invokeMenuAction");
                        jsonob.put("emberAction", "showUserActionInDialog");
                        jsonob.put("title", I18NUserUtil.getMsg("jsp.reports.queryReports.Edit_Report_Category_title"));
                        jsonob.put("width", "350");
                    } else if (modType.longValue() == QueryReportUtils.DEFAULT_CATEGORY.longValue()) {
                        iconClassName = "icon-edit iconlf disable";
                        String text = I18NUserUtil.getMsg("java.DisableCategory.Default_catogory_edit");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                    	jsonob.put("class", "disable");
                    } else {
                        iconClassName = "icon-edit iconlf disable";
                        String text = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                    	jsonob.put("class", "disable");
                    }
                    break;
                }
                // A non-default category on a non-slave can be deleted only when no reports are
                // filed under it; a list of 3 ids, for example, disables deletion. Slave mode is
                // checked before the default-category test here.
                case "DeleteReportCategoryMenuItem": {
                    if (!ClientUtil.isSlave()) {
                    	if (modType.longValue() == QueryReportUtils.DEFAULT_CATEGORY.longValue()) {
			                iconClassName = "icon-delete iconlf disable";
			                String text = I18NUserUtil.getMsg("java.DisableCategory.Default_catogory_delete");
			                jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
			                jsonob.put("onMouseOutMethod", "UnTip(this);");
                        }else{
                    	    if (!(colValue.size() > 0)) {
	                            iconClassName = "icon-delete iconlf";
	                            jsonob.put("action", "invokeMenuAction");
	                            String text = I18NUserUtil.getMsg("java.UserReport.Delete_category");
	                            jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
	                            jsonob.put("onMouseOutMethod", "UnTip(this);");
	                        }else{
                                iconClassName = "icon-delete iconlf disable" ;
                                String perfMsg = I18NUserUtil.getMsg("jsp.reports.queryReports.Reports_exists_under_this_group");
                                jsonob.put("onMouseOverMethod", "Tip('" + perfMsg + "',this);");
                                jsonob.put("onMouseOutMethod", "UnTip(this);");
	            	        }
                        } 
                    } else {
                        iconClassName = "icon-delete iconlf disable";
                        String text = I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to");
                        jsonob.put("onMouseOverMethod", "Tip('" + text + "',this);");
                        jsonob.put("onMouseOutMethod", "UnTip(this);");
                    
                    }
                    break;
                }
            }
            jsonob.put("cssClass", iconClassName);
        }
        return jsonob;
    }

    @Override
    public int handleMenuItem(String menuId, ViewContext vc, TransformerContext tc) {

        // Whatever the base handler returns comes back unchanged: a value other than 1 is returned
        // directly, and 1 is returned as 1.
        int ret = super.handleMenuItem(menuId, vc, tc);
        if (ret != 1) {
        	return ret;
        }
        return 1;
    }

	/**
	 * This handler supplies no rendering attributes.
	 */
	public JSONObject getRenderingAttrForMenu(ViewContext vc, TransformerContext tc) throws Exception {
		return null;
	}

}
