/*
 * Renames a user's custom category after a chain of guards, and each guard audits and rejects the
 * request when it fails. The new name is screened first and the category id second, both through
 * the ClientUtil white-list and black-list checks. The category must then exist for this user and
 * must not be a default category. Only when every guard passes does PMPUtils.updateCategory run,
 * after which the view to refresh is set and a message naming the category is sent.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditUDFCategory extends Action {


    /**
     * Records denied access attempts with the category id, the old name and the user name.
     */
    private static Logger logger = Logger.getLogger(EditUDFCategory.class.getName());
    /**
     * Renames a custom category of the user
     *
     * @param context   ActionContext object
     * @param request   httpservlet request
     * @param response  httpservlet response
     * @exception Exception during the update
     */

    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String icon = null;
        FileOutputStream fos = null;
        FileInputStream fileContents = null;
        String userName =PasstrixliteUtil.getUserName(request);
        // The numeric user id is what the existence check, the default-category check and the
        // update use.
        Long userId=PersistenceHandler.getUserId(userName);
        String ipAddress = ClientUtil.getRemoteHost(request);
        String accNameOld = request.getParameter("oldACCNAME");
        String accName = request.getParameter("ACCNAME");
        String UdfID = request.getParameter("UDFACCOUNTID");
        // A true result from either check is treated as a rejection. Both flags start false, so an
        // absent name passes the first screening.
        boolean xssWhiteListError = false;
        boolean xssBlackListError = false;

        if (accName != null) {
            xssWhiteListError = ClientUtil.isWhiteListed(accName);
            xssBlackListError = ClientUtil.isBlackListed(accName);
        }
        // A rejected name falls through to the final else branch, which audits the name. The id is
        // screened only after the name has passed.
        if(!(xssWhiteListError || xssBlackListError )) {
            // The flags are reused for the id. This overwrites the name's results, which are known
            // to be false at this point.
            if (UdfID != null) {
                xssWhiteListError = ClientUtil.isWhiteListed(UdfID);
                xssBlackListError = ClientUtil.isBlackListed(UdfID);
            }
            if ((xssWhiteListError || xssBlackListError)) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + UdfID);
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"), null);
                return;
            } 
               
         // An id that does not resolve to a category of this user is logged and audited as
         // forbidden access, so a user cannot rename another user's category.
         if (!PMPUtils.isUDFCategoryExists(UdfID,userId)) {
             logger.log(Level.INFO, "UDF ID : "+UdfID);
            logger.log(Level.INFO, "UDF Name : "+accNameOld);
            logger.log(Level.INFO, "User-Name : "+userName);
            logger.log(Level.INFO, "Tried to do Unauthorized Access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null);
            return;
        }
        
        else if (UdfID != null && PersonalUtils.isDefaultCategory(Long.parseLong(UdfID), userId)) {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null);
                return;
            }
        // The icon argument is always null here.
        PMPUtils.updateCategory(Long.parseLong(UdfID), userId, accName, icon); 
        // The refreshed view depends on whether personal default categories are disabled; when
        // they are, the listing without default accounts is chosen.
        request.setAttribute("VIEW_NAME", PersonalUtils.isPersonalDefaultCategoriesDisabled() ? "UDFAccountsWithoutDefaultAccounts" : "UDFAccounts");
        WebViewAPI.sendResponse(request,response,true,I18NUserUtil.getMsg("java.EditUDFCategory.Category__accName__has",accName),null);
        }
        else {
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.harmfulContentEntered,  I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in") + accName);
            WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"), null);
        } 
    }
}
