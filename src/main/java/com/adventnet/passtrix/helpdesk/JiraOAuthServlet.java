/*
 * Handles the Jira OAuth callback on GET or POST: it trades the authorization code for an access
 * token through HelpDeskIntegrationUtil, then redirects the browser to the ticketing-system admin
 * view. Before the redirect, redirectToServer stores the outcome and the app name JiraServiceDesk
 * as session attributes, so success and failure both land on the same page.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class JiraOAuthServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(JiraOAuthServlet.class.getName());

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        saveAndIntegrateJiraHelpdesk(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        saveAndIntegrateJiraHelpdesk(request, response);
    }

    protected void saveAndIntegrateJiraHelpdesk(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        String jiraCode = request.getParameter("code");
        String jiraErrorCode = request.getParameter("error");
        String jiraErrorMsg = request.getParameter("error_description");
        String loginUser = "";
        String ipAddress = "";
        JSONObject resultJson = new JSONObject();
        
        try {
            // A present, non-empty code means the user accepted. Otherwise the provider's error
            // and error_description parameters are only logged, and success is set to false.
            if (jiraCode != null && !"".equals(jiraCode)) {
                LOGGER.log(Level.FINEST, "Jira OAuth configuration request has been accepted by the user");
            
                loginUser = PasstrixliteUtil.getUserName(request);
                ipAddress = ClientUtil.getRemoteHost(request);
                resultJson = HelpDeskIntegrationUtil.generateJiraAccessToken(jiraCode, loginUser, ipAddress);
                
            } else {
                resultJson.put("success", false);
                LOGGER.log(Level.SEVERE, "Error Code : " + jiraErrorCode);
                LOGGER.log(Level.SEVERE, "Error Description : " + jiraErrorMsg);
                
            }
            
            String serverUrl = PersistenceHandler.getAccessURL();
            // In MSP mode the last path segment of the access URL is dropped before the view path
            // is appended, so a base followed by /ctx becomes just the base.
            if (MSPUtil.isMSPEnabled) {
                serverUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/'));
            }
            serverUrl += ("/PassTrixMain.cc#/admin/TicketingSystemMainView/nonJSP");

            // JSONObject.get throws if the token result has no success key. That exception is
            // caught below, and then no redirect is sent.
            redirectToServer(request, response, (Boolean) resultJson.get("success"), serverUrl);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in saving data from Jira OAuth...", ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Both branches set the same two session attributes, differing only in isSuccess, and the
     * redirect is sent whatever the status.
     */
    private void redirectToServer(HttpServletRequest request, HttpServletResponse response, boolean status, String serverUrl) throws Exception {
        if (status) {
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "isSuccess", true);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "appName", "JiraServiceDesk");
            
            LOGGER.log(Level.SEVERE, "Jira OAuth has been successfully configured");
        } else {
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "isSuccess", false);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "appName", "JiraServiceDesk");
            
            LOGGER.log(Level.SEVERE, "Error in saving Jira OAuth configuration");
        }
        response.sendRedirect(serverUrl);
    }
}
