/*
 * Controls the row actions on the LDAP domain pages. handleMenuItem follows the parent's decision
 * but forces 0 for the group and OU import items when the domain's LDAP type, looked up through
 * getImportType, is 3 or 4. getExtraOptions adds class and width keys to the parent's JSON for
 * each menu id. Most items also get an icon, tooltip handlers and an action flag, while the
 * two-factor toggle gets the row's ids and flag states instead. Failures while reading row values
 * are logged and do not stop either method.
 */
package com.adventnet.passtrix.ldap.controller.client;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.menuhandler.PMPEmberMenuHandler;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class LDAPDomainMenuHandler extends PMPEmberMenuHandler {

    private static final Logger LOGGER = Logger.getLogger(LDAPDomainMenuHandler.class.getName());

    @Override
    public void initMenuHandler(ViewContext viewContext) {

    }

    /**
     * The parent is always consulted first. The checks after it reduce to this: return 0 for an
     * import item on a type 3 or 4 domain, and otherwise return the parent's value unchanged,
     * because the final 1 is reached only when the parent returned 1.
     */
    @Override
    public int handleMenuItem(String menuItemId, ViewContext context, TransformerContext contxt) {

        int superHandleMenuItemReturnValue = super.handleMenuItem(menuItemId, context, contxt);
        if (LDAPClientConstants.IMPORT_LDAP_GROUPS.equals(menuItemId) || LDAPClientConstants.IMPORT_LDAP_OUS.equals(menuItemId)) {
            HttpServletRequest request = context.getRequest();
            String ldapId = request.getParameter(LDAPClientConstants.LDAP_ID);
            String importType = getImportType(ldapId);
            // An empty string from getImportType, caused by a bad or missing ldapId, matches
            // neither type, so the item keeps the parent's result.
            if ("3".equals(importType) || "4".equals(importType)) {
                return 0;
            }
        }
        if (superHandleMenuItemReturnValue != 1) {
            return superHandleMenuItemReturnValue;
        }
       
        return 1;
    }

    /**
     * Returns the LDAPTYPE column of the domain row as text; for example, a row with LDAPTYPE 3
     * gives "3". Any exception, whether from a null or non-numeric ldapId, a failed lookup or a
     * null row, is logged and yields an empty string instead of propagating.
     */
    public static String getImportType(String ldapId) {
        String importType = "";
        try {
            Row ldapDo = LDAPUtils.getLDAPRow(Long.parseLong(ldapId));
            return String.valueOf(ldapDo.getLong("LDAPTYPE"));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,ex.getMessage());
        }
        return importType;
    }

    @Override
    public JSONObject getRenderingAttrForMenu(ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        return null;
    }

    /**
     * The derived keys use the menu id as a prefix, so importLdapUsersNow gives menuClass
     * importLdapUsersNowclass and menuWidth importLdapUsersNowwidth. Ids with no case below get
     * only these two added keys.
     */
    @Override
    public JSONObject getExtraOptions(String menuItemId, ViewContext viewContext, TransformerContext transformerContext) throws Exception {
        JSONObject menuDetails = super.getExtraOptions(menuItemId, viewContext, transformerContext);
        String title = null;
        menuDetails.put("menuClass", menuItemId +"class");
        menuDetails.put("menuWidth", menuItemId +"width");

        try {
            switch (menuItemId) {
                case LDAPClientConstants.EDIT_SEARCH_FILTER_MENU:
                    // Only rows whose TYPE is 3 get the edit icon, tooltip and action flag; every
                    // other row is given class hide.
                    String importType = String.valueOf(transformerContext.getAssociatedPropertyValue("PTRX_LDAPDOMAINIMPORTDETAILS.TYPE"));
                    if ("3".equals(importType)) {
                        menuDetails.put("menuIcon", "hand icon-edit iconlf normal");
                        title = I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.Import.Search_Filter.Edit");
                        menuDetails.put("actionTriggerEnabled", true);
                        menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                        menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    } else {
                        menuDetails.put("class", "hide");
                    }
                    break;
                case LDAPClientConstants.MANAGE_SCHEDULE_MENU:
                    menuDetails.put("menuIcon", "hand icon-schedule iconlf normal");
                    title = I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.Bulk.Schedule");
                    menuDetails.put("actionTriggerEnabled", true);
                    menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    break;
                case LDAPClientConstants.IMPORT_NOW_MENU:
                    menuDetails.put("menuIcon", "hand icon-import iconlf normal");
                    title = I18NUserUtil.getMsg("jspf.LDAP_Info.Import_From_LDAP");
                    menuDetails.put("actionTriggerEnabled", true);
                    menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    break;
                case LDAPClientConstants.DELETE_DETAILS_MENU:
                    menuDetails.put("menuIcon", "hand icon-delete iconlf normal");
                    title = I18NUserUtil.getMsg("java.LDAPSyncTransformer.Delete_LDAP_Details");
                    menuDetails.put("actionTriggerEnabled", true);
                    menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    break;
                case LDAPClientConstants.CHANGE_LDAP_TFA_STATUS:
                    // The casts unbox the row values, so a null IS_TFA_ENABLED, LDAP_ID or
                    // DETAILS_ID throws before any toggle key is put. The catch then returns the
                    // JSON without them.
                    Boolean isTFAEnabledGlobally = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
                    boolean isTFAEnabled = (boolean) transformerContext.getAssociatedPropertyValue("IS_TFA_ENABLED");
                    long ldapId = (long) transformerContext.getAssociatedPropertyValue("PTRX_LDAPDOMAINIMPORTDETAILS.LDAP_ID");
                    long detailsId = (long) transformerContext.getAssociatedPropertyValue("PTRX_LDAPDOMAINIMPORTDETAILS.DETAILS_ID");
                    menuDetails.put("isTFAEnabledGlobally", isTFAEnabledGlobally);
                    menuDetails.put("isTFAEnabledGlobally", isTFAEnabledGlobally);
                    menuDetails.put(LDAPClientConstants.LDAP_ID, ldapId);
                    menuDetails.put(LDAPClientConstants.DETAILS_ID, detailsId);
                    menuDetails.put("isTFAEnabled", isTFAEnabled);
                    menuDetails.put("onToggleTfaAction", "onToggleTfa");
                    break;
                case LDAPClientConstants.EDIT_LDAP_SCHEDULE_DETAILS:
                    menuDetails.put("menuIcon", "hand icon-edit iconlf normal");
                    title = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.edit_schedule");
                    menuDetails.put("actionTriggerEnabled", true);
                    menuDetails.put("onMouseOverMethod", "Tip('" + title + "',this);");
                    menuDetails.put("onMouseOutMethod", "UnTip(this);");
                    break;

            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }

        return menuDetails;
    }

}
