/*
 * Completes OAuth-style sign-ins for two external integrations. The browser returns here with an
 * authorization code, and the path info picks the handler. The outcome is stored in the HTTP
 * session before the browser is sent back to the server's own UI. The Microsoft branch exchanges
 * the code for a token only when the returned state matches the one saved in the session. The Box
 * branch passes the code to offline-storage code under the current user. redirectToServer records
 * the app name and a per-app success flag, and getPMPURL supplies the base address for both
 * branches.
 */
package com.adventnet.passtrix.redirect;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MailProviderUtils;
import com.adventnet.passtrix.oauthexternal.MSGraphAuthCodeDetails;
import com.adventnet.passtrix.oauthexternal.MSGraphBearerToken;
import com.adventnet.passtrix.oauthexternal.OAuthAppUtils;
import com.adventnet.passtrix.oauthexternal.OAuthBearerToken;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PMPRedirectServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(PMPRedirectServlet.class.getName());

    /**
     * GET and POST both go through the same mapper, so the provider may return by either method.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        redirectURLMapper(request, response);
    }


    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        redirectURLMapper(request,response);
    }

    private void redirectURLMapper(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // Path info is the part after the servlet mapping, such as /AzureOAuth; any other path
        // ends in a ServletException with no redirect.
        String redirectPath = request.getPathInfo();
        String serverUrl = getPMPURL();

        switch (redirectPath)
        {
            case "/AzureOAuth":
                String code = request.getParameter("code");
                String state = request.getParameter("state");
                request.getParameter("session_state");
                {
                    JSONObject resultJson = null;
                    // Microsoft results return to the admin view of the UI, while Box results
                    // return to the bare base URL.
                    serverUrl = serverUrl + "/PassTrixMain.cc#/admin";
                    try
                    {
                        // The state sent back by the provider must equal the session value stored
                        // under MSGRAPHAPISTATE. On a mismatch no exchange happens, resultJson
                        // stays null and the redirect reports failure. A missing state parameter
                        // throws here and is caught below, with the same outcome.
                        if(state.equals(PasstrixliteUtil.getSessionDataTypeAttribute(request,"MSGRAPHAPISTATE")))
                        {
                            MSGraphAuthCodeDetails authCodeDetails = new MSGraphAuthCodeDetails(code, "authorization_code");
                            // The token is requested for SMTP sending plus offline_access, using
                            // the app registered for the mail module.
                            String[] scopes = new String[]{"https://outlook.office.com/SMTP.Send", "offline_access"};
                            long mailAppId = OAuthAppUtils.getIntegAppIdForModuleId(MailProviderUtils.getMailModuleId());
                            OAuthBearerToken<MSGraphAuthCodeDetails, JSONObject, Void, JSONObject> msGraphToken = new MSGraphBearerToken(scopes, MailProviderUtils.getMailAppDetails(mailAppId));
                            resultJson = msGraphToken.getAccessTokenFromCode(authCodeDetails);
                        }
                    }
                    catch (Exception e)
                    {
                        LOGGER.log(Level.INFO, e.getMessage());
                    }
                    finally
                    {
                        // Runs in finally, so the browser is redirected whether the exchange
                        // succeeded, threw or was skipped; success means a JSON reply that
                        // contains access_token.
                        redirectToServer(request, response, resultJson != null && resultJson.has("access_token"), serverUrl, "MicrosoftEO");
                    }
                    break;
                }
            case "/BOX":
                try
                {
                    String boxAuthCode = request.getParameter("code");
                    // The code is stored against the user of the current request, and the boolean
                    // result becomes the Box success flag.
                    boolean result = PMPOfflineUtils.updateBoxNetAuthCode(boxAuthCode,PersistenceHandler.getUserId(request));
                    redirectToServer(request,response,result,serverUrl,"BOX");
                }
                catch (Exception e)
                {
                    // Unlike the Microsoft branch, a failure here skips the redirect and surfaces
                    // as a ServletException.
                    throw new ServletException(e);
                }
                break;
            default:
                throw new ServletException("Invalid Redirect Path");
        }
    }

    /**
     * Sets the appName session attribute first, then a success flag whose key depends on the app;
     * an unknown app name sets only appName. Any failure, including one in sendRedirect, is logged
     * and swallowed, so the caller cannot tell whether the redirect went out.
     */
    private void redirectToServer(HttpServletRequest request, HttpServletResponse response, boolean status, String serverUrl, String appName)
    {
        try
        {
            PasstrixliteUtil.setSessionDataTypeAttribute(request,"appName",appName);
            switch (appName)
            {
                case "MicrosoftEO":
                    PasstrixliteUtil.setSessionDataTypeAttribute(request,"isSuccessMSAZure", status);
                    break;
                case "BOX":
                    PasstrixliteUtil.setSessionDataTypeAttribute(request,"isSuccessBox", status);
                    break;
            }
            LOGGER.log(Level.INFO, String.format("%s configuration: %s", appName, status ? "success" : "failure"));
            response.sendRedirect(serverUrl);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, e.getMessage());
        }
    }

    public static String getPMPURL() {
        String pmpUrl = PersistenceHandler.getAccessURL();
        if(MSPUtil.isMSPEnabled && pmpUrl != null) {
            pmpUrl = pmpUrl.substring(0, pmpUrl.lastIndexOf('/'));
        }
        if(pmpUrl == null){
            pmpUrl = "https://"+PasstrixliteUtil.getServerName()+":"+ClientUtil.getServerPort();
        }
        return pmpUrl;
    }
}
