/*
 * Handles the edit event for a contact record. It reads the contact fields, tags and custom field
 * values from the request, adds the current user name, and passes them all to
 * PersistenceHandler.editContactAccount in one call. The boolean that call returns selects a
 * localized success or failure message, which is sent through WebViewAPI.sendResponse. Nothing is
 * validated here, so absent parameters are forwarded as null.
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

public class EditContactAccount extends DefaultViewController implements WebConstants {

    /**
     * Updates the contact account from the request parameters
     *
     * @param viewctx ViewContext object
     * @param request httpservlet request
     * @param response httpservlet response
     * @exception Exception during the update
     */

    public ActionForward processViewEvent(ViewContext viewctx, HttpServletRequest request,
                                          HttpServletResponse response, String eventName) throws Exception {

        // mailid is forwarded as the first argument to editContactAccount and is separate from the
        // email parameter, which is passed later.
        String mailId = request.getParameter("mailid");
        String name = request.getParameter("name");
        // The initial true is always replaced by the result of editContactAccount before it is
        // read.
        boolean isSuccess = true;
        String user = PasstrixliteUtil.getUserName(request);
        String email = request.getParameter("email");
        String organisation = request.getParameter("organisation");
        String phone = request.getParameter("phone");
        String mobile = request.getParameter("mobile");
        String address = request.getParameter("address");
        String dateofbirth = request.getParameter("dateofbirth");
        HashMap udfHash=PersistenceHandler.getCustomFieldHash(request);
        String tags = request.getParameter("tags");
        // The arguments are passed in a different order from the reads above, with address and
        // organisation ahead of phone, mobile and email.
        isSuccess = PersistenceHandler.editContactAccount(mailId, user, name, address, organisation, phone, mobile, email, dateofbirth, tags, udfHash);

        String message = "";
        if (isSuccess) {
            message = I18NUserUtil.getMsg("java.EditContactAccount.Contact_Account_has_been_updated");
        } else {
            // The failure text reuses the credit account's message key, so the edit controllers
            // here show the same error wording.
            message = I18NUserUtil.getMsg("java.EditCreditAccount.Error_in_updating_the_Account");
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }
}
