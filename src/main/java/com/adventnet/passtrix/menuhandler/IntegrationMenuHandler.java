/*
 * Supplies per-row menu options for the "AppTableView" table by building a JSON object of tooltip,
 * action, URL and CSS settings for each menu item of an application row. getExtraOptions reads
 * APPID and SERVERNAME from the row's TransformerContext and then picks settings by menu item id.
 * The edit, delete and account-mapping entries depend on ClientUtil.isSlave(), and the sync-status
 * entry is filled from IntegrationDataHandler. It replaces the base class's getExtraOptions
 * without calling it, so the base class's disable sets are not applied here. handleMenuItem
 * returns 1 for every item instead of applying the base class's organization check.
 */
package com.adventnet.passtrix.menuhandler;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;

import org.json.JSONObject;

public class IntegrationMenuHandler extends PMPEmberMenuHandler {

    @Override 
    public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext,
            TransformerContext context) throws Exception {
    	// The object starts empty and is returned empty for any other view, or for menu items not
    	// matched below.
    	JSONObject integrationActionDetails = new JSONObject();

        String viewName = viewContext.getUniqueId();
        if ("AppTableView".equals(viewName)) {
        	// The casts assume the row properties hold a Long and a String; a property of another
        	// type throws ClassCastException.
        	Long appId = (Long) context.getAssociatedPropertyValue("APPID");
            String serverName = (String) context.getAssociatedPropertyValue("SERVERNAME");
            // Each branch fills this, and it is written once as "cssClass", so the icon and its
            // disabled look are set together.
            String iconClass = null;
           
            switch (menuItemId) {
                case "EditAppMenuItem": {
                    // When isSlave() is false, the item opens the edit dialog. Otherwise it stays
                    // visible but greyed out, with "class" set to "disable" and a tooltip message
                    // instead of a URL or action.
                    if (!ClientUtil.isSlave()) {
                    	integrationActionDetails.put("roleName","ME_Integration");
                    	integrationActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("Edit") + "',this);");
                        integrationActionDetails.put("onMouseOutMethod", "UnTip(this);");
                       
                        // The row's appId is appended to the query string; for example, appId 42
                        // gives "/MEIntegrationDialogView.ec?APPNAME=ITOM&APPID=42".
                        integrationActionDetails.put("url","/MEIntegrationDialogView.ec?APPNAME=ITOM&APPID="+appId);
                        integrationActionDetails.put("action","invokeMenuAction");
                        integrationActionDetails.put("emberAction","showUserActionInDialog");
                        integrationActionDetails.put("title",I18NUserUtil.getMsg("java.GeneralTransformer.Edit_Server"));
                        // The width is passed as the string "1100", not as a number.
                        integrationActionDetails.put("width","1100");
                        iconClass = "icon-edit iconlf";
                    } else {
                    	integrationActionDetails.put("roleName","ME_Integration");
                    	integrationActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                        integrationActionDetails.put("onMouseOutMethod", "UnTip(this);");
                        
                        integrationActionDetails.put("class", "disable");
                        iconClass = "icon-edit iconlf disable";
                    }
                    // This is set after the if/else, so both the enabled and the disabled icon
                    // classes reach the client.
                    integrationActionDetails.put("cssClass", iconClass);
                    break;
                }

                case "DeleteAppMenuItem":
                	// When isSlave() returns true here, no keys are added and the item gets an
                	// empty object.
                	if (!ClientUtil.isSlave()) {
                		if (!ClientUtil.isSlave()) {
                			integrationActionDetails.put("action","invokeMenuAction");
                			// Unlike the edit item, delete carries the id as an "APPID" key rather
                			// than inside a URL.
                			integrationActionDetails.put("APPID",appId);
                			integrationActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("Delete") + "',this);");
                			integrationActionDetails.put("onMouseOutMethod", "UnTip(this);");
                			
                			iconClass = "icon-delete iconlf";
                		} else {
                			iconClass = "icon-delete iconlf disable";
                			integrationActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to") + "',this);");
                			integrationActionDetails.put("onMouseOutMethod", "UnTip(this);");
                		}
                		integrationActionDetails.put("cssClass", iconClass);
                	}
                	break;
                case "AccountMappingReport":
                	// This uses the same gating as the delete item, and also passes serverName
                	// along with APPID.
                	if (!ClientUtil.isSlave()) {
                		if (!ClientUtil.isSlave()) {
                			integrationActionDetails.put("action","invokeMenuAction");
                			integrationActionDetails.put("APPID",appId);
                			integrationActionDetails.put("serverName",serverName);
                			integrationActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Integration.ITOM_Integration.View_accounts") + "',this);");
                			integrationActionDetails.put("onMouseOutMethod", "UnTip(this);");
                			
                			iconClass = "icon-account  iconlf ";
                		} else {
                			iconClass = "icon-account  iconlf disable";
                			integrationActionDetails.put("onMouseOverMethod", "Tip('" + I18NUserUtil.getMsg("java.Integration.ITOM_Integration.View_accounts") + "',this);");
                			integrationActionDetails.put("onMouseOutMethod", "UnTip(this);");
                		}
                		integrationActionDetails.put("cssClass", iconClass);
                	}
                	break;
                case "AppSyncStatusMenuItem":
                	// The status is looked up on every render of this item and fills both
                	// "isActive" and "displayValue"; for example, false gives isActive false and
                	// "Inactive". Note that the id key here is lowercase "appId".
                	boolean appSyncStatus = IntegrationDataHandler.getAppSyncStatus(appId);
                	integrationActionDetails.put("isToggleEnable", true);
                	integrationActionDetails.put("appId",appId);
                	integrationActionDetails.put("isActive",appSyncStatus);
                	integrationActionDetails.put("displayValue",appSyncStatus ? "Active" : "Inactive");
                // Falling through from the sync-status case reaches only this break, so no keys
                // change.
                default: break;
            }
        }
        return integrationActionDetails;
    }

    @Override
    public int handleMenuItem(String menuItemId, ViewContext viewContext,
            TransformerContext transformerContext) {
        // Returns 1 for every menu item and view, whatever the base class's organization rule
        // would give.
        return 1;
    }

    @Override
    public void initMenuHandler(ViewContext viewContext) {
        // Do nothing
    }

    @Override
    public JSONObject getRenderingAttrForMenu(ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        // No menu-level rendering attributes are supplied, so callers receive null.
        return null;
    }

}
