/*
 * Adds one user-defined account record for the requesting user from the submitted custom fields,
 * account type id and tags, then replies with a fixed success message. isSuccess starts true and
 * nothing here sets it false. A failure while adding reaches the caller as an exception rather
 * than a failure response.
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

public class UDFCreateAccDetails extends DefaultViewController implements WebConstants{

    public ActionForward processViewEvent(ViewContext viewCtx,HttpServletRequest request,HttpServletResponse response, String eventType)throws Exception {
        boolean isSuccess=true;
        String message;
        String user = PasstrixliteUtil.getUserName(request);
        request.getParameter("ACCNAME");
        HashMap udfHash = PersistenceHandler.getCustomFieldHash(request);
        // The account type id is copied into the field map, so addUDFAccDetails receives it
        // together with the custom field values.
        udfHash.put("UDFACCOUNTID",request.getParameter("UDFACCOUNTID"));
        String tags = request.getParameter("tags");
        PersistenceHandler.addUDFAccDetails(user, tags, udfHash);
        message = I18NUserUtil.getMsg("java.AddContactAccount.Account_has_been_added_successfully");
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }

}
