/*
 * Runs the Duo redirect-based second factor for browser and mobile logins. getRedirectUrl builds a
 * Duo client from the stored integration properties and health-checks it. It then generates a
 * state, records both the client and the Duo user name under that state in static maps, and
 * returns the Duo auth URL. When the callback brings duo_code and state, validate consumes those
 * entries and exchanges the code for a result. The mobile pair, getMobileRedirectUrl and
 * validateMobile, builds a fresh client on each call and keeps nothing between calls, and every
 * result is judged by authWasSuccessful.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.duosecurity.Client;
import com.duosecurity.exception.DuoException;
import com.duosecurity.model.HealthCheckResponse;
import com.duosecurity.model.Token;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DuoTwoFactorPassword extends TwoFactorAuthImpl {

    private static final Logger LOGGER = Logger.getLogger(DuoTwoFactorPassword.class.getName());

    /**
     * 5 × 60 × 1000 = 300,000 milliseconds, i.e. five minutes.
     */
    public static final long DUO_URL_VALIDITY_MS = 5 * 60 * 1000L;

    /**
     * Keyed by the state from generateState, written in getRedirectUrl and removed in validate;
     * being static it is shared by every request, hence the concurrent map.
     */
    private static final Map<String, Client>  STATE_VS_DUO_CLIENT = new ConcurrentHashMap<>();
    // Binds each Duo state to the user name that started the flow.
    private static final Map<String, String>  STATE_MAP           = new ConcurrentHashMap<>();

    /**
     * Returns JSON with status and, on success, duoAuthUrl; any exception is logged and becomes
     * status false rather than being thrown.
     */
    public static JSONObject getMobileRedirectUrl(Long userId, String mobileCallbackUri) {
        JSONObject result = new JSONObject();
        try {
            Properties duoProps = TwoFactorAuthUtils.getDuoProperties();
            String     ikey     = duoProps.getProperty("INTEGRATIONKEY");
            String     skey     = duoProps.getProperty("SECRETKEY");
            String     apiHost  = duoProps.getProperty("APIHOSTNAME");

            Client client = buildDuoClient(ikey, skey, apiHost, mobileCallbackUri);

            try {
                // A failed health check stops here with status false and no URL.
                client.healthCheck();
            } catch (DuoException e) {
                LOGGER.log(Level.SEVERE, "DUO mobile healthCheck failed", e);
                result.put("status", false);
                return result;
            }

            // Unlike getRedirectUrl there is no fallback to the product user name, and the
            // generated state is stored in neither map.
            String duoUserName = TwoFactorAuthUtils.getDuoUserName(userId);
            String state       = client.generateState();

            result.put("status",      true);
            result.put("duoAuthUrl",  client.createAuthUrl(duoUserName, state));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "getMobileRedirectUrl Exception", e);
            result.put("status", false);
        }
        return result;
    }

    /**
     * The JSON always carries status; url is the Duo auth URL on success and the local callback
     * URI on failure, which is still null if the failure came before it was assigned.
     */
    public static JSONObject getRedirectUrl(HttpServletRequest request) {
        Client duoClient = null;
        String browserUrlPath = String.valueOf(request.getRequestURL());
        LOGGER.log(Level.FINEST, "DuoTwoFactorPassword.getRedirectUrl -> browserUrlPath = " + browserUrlPath);
        JSONObject redirectUrl = new JSONObject();
        String serverName = ClientUtil.getServerName();
        String serverPort = ClientUtil.getServerPort();
        Long userId = PasstrixliteUtil.getUserId();
        String redirectUri = null;
        try {
            Properties duoProps = TwoFactorAuthUtils.getDuoProperties();
            String ikey = duoProps.getProperty("INTEGRATIONKEY");
            String skey = duoProps.getProperty("SECRETKEY");
            String apiHost = duoProps.getProperty("APIHOSTNAME");
            // The callback URL is built from the configured access URL, falling back to the server name and port.
            redirectUri = PersistenceHandler.getAccessURL();
            if (redirectUri == null || redirectUri.isEmpty()) {
                redirectUri = "https://" + PasstrixliteUtil.encodeHTML(serverName) + ":" + serverPort;
            }
            redirectUri += "/AuthenticationHandler";
            LOGGER.log(Level.FINEST, "Redirect URL loaded for DUO TFA is --> " + redirectUri);
            duoClient = buildDuoClient(ikey, skey, apiHost, redirectUri);
            try {
                HealthCheckResponse response = duoClient.healthCheck();
                LOGGER.log(Level.FINEST, "DuoTwoFactorPassword.getRedirectUrl -> response = " + response.toString());
            }
            catch (DuoException exception) {
                LOGGER.log(Level.SEVERE, "Duo healthCheck Exception... ", exception);
                redirectUrl.put("status", false);
                redirectUrl.put("url", redirectUri);
                return redirectUrl;
            }
            String state = duoClient.generateState();
            String userName = PMPUtils.getUserName(userId);
            String duoUserName = TwoFactorAuthUtils.getDuoUserName(userId);
            // Falls back to the product user name, the same fallback validate applies, so both
            // sides compare like with like.
            if (duoUserName == null) {
                duoUserName = userName;
            }
            // Both maps must be written under the same state, because validate removes from both
            // and fails if either the client or the matching name is missing.
            STATE_MAP.put(state, duoUserName);
            STATE_VS_DUO_CLIENT.put(state, duoClient);

            redirectUrl.put("status", true);
            redirectUrl.put("url", duoClient.createAuthUrl(duoUserName, state));
            LOGGER.log(Level.FINEST, "DuoTwoFactorPassword.getRedirectUrl -> Redirecting with Proper URL");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "getRedirectUrl Exception... ", ex);
            redirectUrl.put("status", false);
            redirectUrl.put("url", redirectUri);
        }
        return redirectUrl;
    }

    /**
     * Request parameters win and the session attribute is used only when a parameter is absent.
     * Returns true only when a client is stored for the state, the stored name equals this user's
     * resolved name and Duo returns ALLOW.
     */
    public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String duo_code = (String) (request.getParameter("duo_code") != null
                ? request.getParameter("duo_code")
                : PasstrixliteUtil.getSessionDataTypeAttribute(request, "duo_code"));
        String state    = (String) (request.getParameter("state")    != null
                ? request.getParameter("state")
                : PasstrixliteUtil.getSessionDataTypeAttribute(request, "state"));
        if (duo_code != null && state != null) {
            try {
                // Using remove rather than get makes each state usable once: a second callback
                // with the same state finds no client and fails here.
                Client duoClient = STATE_VS_DUO_CLIENT.remove(state);
                if (duoClient == null) {
                    LOGGER.log(Level.SEVERE, "Duo client not found for state \u2014 possible replay or expired session");
                    request.setAttribute("ResultDesc", I18NUserUtil.getMsg("Authentication failed due to exception in Duo"));
                    return false;
                }
                // The stored name is removed too, matching or not, so the pair never outlives this
                // callback.
                String  stateUser = STATE_MAP.remove(state);
                String  username = TwoFactorAuthUtils.getDuoUserName(userId);
                if (username == null) {
                    username = PMPUtils.getUserName(userId);
                }
                // A state started for one user cannot be completed by another: the name saved at
                // redirect time must equal the name resolved now for userId.
                if (username != null && username.equals(stateUser)) {
                    Token   token    = duoClient.exchangeAuthorizationCodeFor2FAResult(duo_code, username);
                    if(authWasSuccessful(token)) {
                        PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
                        return true;
                    }
                }
            } catch (Exception ex) {
                PMPCaptchaUtil.captchaCheck(request);
                LOGGER.log(Level.SEVERE, "DuoTwoFactorPassword Validate Exception... ", ex);
                request.setAttribute("ResultDesc", I18NUserUtil.getMsg("DuoException : ID Token verification failed"));
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
                return false;
            }
            // Reached when the names differ or Duo did not return ALLOW.
            PMPCaptchaUtil.captchaCheck(request);
            request.setAttribute("ResultDesc", I18NUserUtil.getMsg("DuoException : ID Token verification failed"));
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
            return false;
        } else {
            // Either duo_code or state was absent from both the request and the session.
            PMPCaptchaUtil.captchaCheck(request);
            LOGGER.log(Level.SEVERE, "Since the URL redirect is happening from localhost to machine name the values are becoming null... ");
            request.setAttribute("ResultDesc", I18NUserUtil.getMsg("Authentication failed due to exception in Duo"));
        }
        return false;
    }

    /**
     * Builds a new client from the access URL plus /login/duomobilecallback.jsp and exchanges the
     * code for the Duo user name. Only DuoException becomes false; other exceptions propagate to
     * the caller.
     */
    public boolean validateMobile(Long userId, String duoCode) throws Exception {
        try {
            Properties duoProps = TwoFactorAuthUtils.getDuoProperties();
            String ikey    = duoProps.getProperty("INTEGRATIONKEY");
            String skey    = duoProps.getProperty("SECRETKEY");
            String apiHost = duoProps.getProperty("APIHOSTNAME");
            // Callback URI of the mobile flow
            String mobileCallbackUri = PersistenceHandler.getAccessURL() + "/login/duomobilecallback.jsp";
            String username = TwoFactorAuthUtils.getDuoUserName(userId);

            Client duoClient = buildDuoClient(ikey, skey, apiHost, mobileCallbackUri);
            Token  token     = duoClient.exchangeAuthorizationCodeFor2FAResult(duoCode, username);

            return authWasSuccessful(token);
        } catch (DuoException e) {
            LOGGER.log(Level.SEVERE, "DUO mobile validateMobile Exception", e);
            return false;
        }
    }

    private static Client buildDuoClient(String ikey, String skey, String apiHost,
                                         String redirectUri) throws Exception {
        return new Client.Builder(ikey, skey, apiHost, redirectUri).build();
    }

    /**
     * A missing token or auth result counts as failure, and the status is compared ignoring case,
     * so allow and ALLOW both pass.
     */
    private boolean authWasSuccessful(Token token) {
        return token != null
                && token.getAuth_result() != null
                && "ALLOW".equalsIgnoreCase(token.getAuth_result().getStatus());
    }
}
