/*
 * Saves edits to an account in a user-defined category. It gathers the custom field values from
 * the request and adds the category id to that same map under UDFACCOUNTID. The map then goes to
 * PersistenceHandler.editUDFAccDetails together with the DUMMYID value, the user name and the
 * tags, and the boolean that call returns picks the localized reply.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditUDFAccountDetails extends DefaultViewController implements WebConstants {

    /**
     * Updates the custom category account from the request parameters
     *
     * @param viewctx ViewContext object
     * @param request httpservlet request
     * @param response httpservlet response
     * @exception Exception during the update
     */

    public ActionForward processViewEvent(ViewContext viewctx, HttpServletRequest request,
                                          HttpServletResponse response, String eventName) throws Exception {
        boolean isSuccess = true;
        String user = PasstrixliteUtil.getUserName(request);
        HashMap udfHash=PersistenceHandler.getCustomFieldHash(request);
        // HashMap.put replaces any UDFACCOUNTID entry the custom field map already holds, so the
        // request parameter wins. A missing parameter stores null under that key.
        udfHash.put("UDFACCOUNTID",request.getParameter("UDFACCOUNTID"));
        String dummyId = request.getParameter("DUMMYID");
        String tags = request.getParameter("tags");
        // DUMMYID is forwarded as the first argument, separate from the category id carried inside
        // the map.
        isSuccess = PersistenceHandler.editUDFAccDetails(dummyId, user,tags, udfHash);
        
        String message = "";
        if (isSuccess) {
            message = I18NUserUtil.getMsg("java.EditUDFAccountDetails.Account_has_been_updated_successfully");
        } else {
            message = I18NUserUtil.getMsg("java.EditCreditAccount.Error_in_updating_the_Account");
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }
}
