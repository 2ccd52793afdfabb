/*
 * Receives the redirect back from the SDPOD OAuth consent step on either GET or POST. It exchanges
 * the returned authorization code for tokens and sends the browser back to the ticketing-system
 * admin view. Success or failure reaches that view through session attributes set just before the
 * redirect.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SDPODOAuthServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(SDPODOAuthServlet.class.getName());

    @Override
    protected void doPost(final HttpServletRequest request,final HttpServletResponse response) throws ServletException {
        this.saveAndIntegrateSDPOD(request, response);
    }

    @Override
    protected void doGet(final HttpServletRequest request,final HttpServletResponse response) throws ServletException {
        this.saveAndIntegrateSDPOD(request, response);
    }

    protected void saveAndIntegrateSDPOD(final HttpServletRequest request,final HttpServletResponse response) throws ServletException {

        final String sdpodCode = request.getParameter("code");
        final String sdpodErrorCode = request.getParameter("error");
        String loginUser = "";
        String ipAddress = "";
        boolean status = false;
        JSONObject resultJson = new JSONObject();
        String accountsDc = null;

        try {
            // A missing or empty code means no grant came back. The error parameter is only
            // logged, and success stays false.
            if ((sdpodCode == null) || "".equals(sdpodCode)) {

                resultJson.put("success", status);
                LOGGER.log(Level.SEVERE, "Error Code : ");
                LOGGER.log(Level.SEVERE, sdpodErrorCode);

            } else {

                LOGGER.log(Level.FINEST, "SDPOD OAuth configuration request has been accepted by the user");
                loginUser = PasstrixliteUtil.getUserName(request);
                ipAddress = ClientUtil.getRemoteHost(request);

                accountsDc = request.getParameter("accounts-server");
                // accounts-server arrives URL-encoded and is decoded before it is passed to the
                // token exchange, together with the login user and client address.
                accountsDc = URLDecoder.decode(accountsDc, StandardCharsets.UTF_8.toString());
                resultJson = HelpDeskIntegrationUtil.generateSDPODRefreshAndAccessTokens(accountsDc, sdpodCode, loginUser, ipAddress);

            }
            String serverUrl = PersistenceHandler.getAccessURL();

            // With MSP enabled, the last path segment is dropped from the access URL, so a base
            // ending in /x loses /x before the admin path is appended.
            if (MSPUtil.isMSPEnabled) {

                serverUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/'));
            }
            serverUrl = serverUrl + "/PassTrixMain.cc#/admin/TicketingSystemMainView/nonJSP";
            // The flag comes from the token-exchange result, or from the false placed in
            // resultJson on the no-code path.
            status = (Boolean) resultJson.get("success");
            this.redirectToServer(request, response, status, serverUrl);

        } catch (final Exception ex) {
            // Any exception, including one from decoding or the token exchange, is only logged,
            // and no redirect is sent.
            LOGGER.log(Level.SEVERE, "Exception in saving data from SDPOD OAuth...", ex);
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Sets isSuccess and appName SDPOD in the session for the admin view to read after the
     * redirect. Both branches redirect to the same URL.
     */
    private void redirectToServer(final HttpServletRequest request,final HttpServletResponse response, final boolean status, String serverUrl) throws Exception {

        if (status) {

            PasstrixliteUtil.setSessionDataTypeAttribute(request, "isSuccess", true);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "appName", "SDPOD");
            LOGGER.log(Level.SEVERE, "SDPOD OAuth has been successfully configured");

        } else {

            PasstrixliteUtil.setSessionDataTypeAttribute(request, "isSuccess", false);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "appName", "SDPOD");
            LOGGER.log(Level.SEVERE, "Error in saving SDPOD OAuth configuration");
        }
        response.sendRedirect(serverUrl);
    }

}
