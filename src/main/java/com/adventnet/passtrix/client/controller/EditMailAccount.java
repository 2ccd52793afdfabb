/*
 * Updates a web account and its optional TOTP settings. A JSON object always carries the
 * isTOTPEdit flag. When a secret is supplied, the algorithm, validity and digits are added with it
 * and checked by TOTPUtils.validateTOTPDetails before anything is saved. A failed check ends the
 * request with the validator's message and nothing is written. Otherwise the account fields, tags,
 * custom field values and the TOTP object go to PersistenceHandler.editMailAccount in one call.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class EditMailAccount extends DefaultViewController implements WebConstants {

    /**
     * Updates the web account from the request parameters
     *
     * @param viewctx ViewContext object
     * @param request httpservlet request
     * @param response httpservlet response
     * @exception Exception during the update
     */

    public ActionForward processViewEvent(ViewContext viewctx, HttpServletRequest request,
                                          HttpServletResponse response, String eventName) throws Exception {

        boolean isSuccess = true;
        String service = request.getParameter("service");
        String serviceUrl = request.getParameter("serviceUrl");
        String loginName = request.getParameter("loginname");
        String password = request.getParameter("password");
        String user = PasstrixliteUtil.getUserName(request);
        String mailId = request.getParameter("mailid");
        String tags = request.getParameter("tags");
        // TOTP
        String isTOTPEditStr = request.getParameter("isTOTPEdit");
        // Only the exact lowercase string true sets the flag; a missing parameter, TRUE or any
        // other value gives false.
        boolean isTOTPEdit = "true".equals(isTOTPEditStr);
        String totpSecret = request.getParameter("totpSecret");
        JSONObject totpDetails = new JSONObject();
        totpDetails.put("isTOTPEdit", isTOTPEdit);
        // The test compares against the empty string, so an absent totpSecret parameter (null)
        // also enters this block. An explicitly empty secret skips validation and leaves only the
        // flag in the object.
        if(!"".equals(totpSecret)) {
            totpDetails.put("TOTP_SECRET", totpSecret);
            totpDetails.put("TOTP_ALGORITHM", request.getParameter("totpAlgorithm"));
            totpDetails.put("TOTP_VALIDITY", request.getParameter("totpValidity"));
            totpDetails.put("TOTP_DIGITS", request.getParameter("totpDigits"));
            JSONObject result = TOTPUtils.validateTOTPDetails(totpDetails);
            // The validator reports its verdict in a status boolean and a message string, and that
            // message is returned to the client unchanged.
            if(!result.getBoolean("status")) {
                String message = result.getString("message");
                return WebViewAPI.sendResponse(request, response, false, message, null);
            }
        }
        
        
        // Custom field values are read only after TOTP validation passes, so a rejected request
        // does no further work.
        HashMap udfHash = PersistenceHandler.getCustomFieldHash(request);
        isSuccess = PersistenceHandler.editMailAccount(mailId, user, service, serviceUrl, loginName, password, tags, udfHash, totpDetails);

        String message = "";
        if (isSuccess) {
            message = I18NUserUtil.getMsg("java.EditMailAccount.Web_Account_has_been_updated");
        } else {
            message = I18NUserUtil.getMsg("java.EditCreditAccount.Error_in_updating_the_Account");
        }
        return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
    }
}
