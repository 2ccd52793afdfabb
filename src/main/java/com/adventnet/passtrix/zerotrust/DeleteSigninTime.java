/*
 * Handles a web action that deletes zero-trust sign-in time settings. It reads the selected
 * CONFIG_ID values and, if there are none, forwards to the root view. Otherwise
 * ZeroTrustUtil.deleteManageTime does the work with the caller's user name and remote host, and
 * its message is sent back flagged as success.
 */
package com.adventnet.passtrix.zerotrust;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteSigninTime extends Action {

    private static Logger log = Logger.getLogger(DeleteSigninTime.class.getName());

    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String[] confId = AuthorizationUtil.getParameterValues(request, "CONFIG_ID");
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        // A missing or empty selection returns here, before any deletion is attempted.
        if (confId == null || confId.length == 0) {
            String rootUrl = WebViewAPI.getRootViewURL(request);
            HttpUtil.forward(rootUrl, request, response);
            return;
        }

        String responseMessage = ZeroTrustUtil.deleteManageTime(confId, userName, ipAddress);
        WebViewAPI.sendResponse(request, response, true, responseMessage, null);
    }
}
