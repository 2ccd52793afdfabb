/*
 * Stores, enables, disables and removes the single active ticketing-system integration held in the
 * Ptrx_HelpDeskApps table, and completes the OAuth token exchange for the app names in
 * OAUTH_HELPDESK_APPS. enableTicketingSystem reads the request parameters and routes to
 * addHelpdeskConfigData when new credentials arrive, or to updateHelpdeskConfigData when only URLs
 * change; both encrypt each stored value with PasstrixCryptoUtil and, for non-OAuth apps, finish
 * through enableHelpDeskApp. OAuth apps stay disabled after saving until
 * generateSDPODRefreshAndAccessTokens or generateJiraAccessToken obtains a refresh token and calls
 * enableHelpDeskApp. Enabling an app first disables a different configured one through
 * disableTicketingSystem, forceDisableHelpDesk and disableHelpDeskApps, which clear the shared
 * general settings and every row's ISCONF flag; the new row is then flagged on its own. Each
 * successful change writes a user audit entry.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class HelpDeskIntegrationUtil {

    private static final Logger LOGGER = Logger.getLogger(HelpDeskIntegrationUtil.class.getName());
    /**
     * App names handled through the OAuth flow. Membership decides whether saving credentials
     * enables the app at once, which audit message keys are used, whether the redirect URL counts
     * in change detection, and whether client credentials and tokens are cleared on removal.
     */
    private static final List<String> OAUTH_HELPDESK_APPS = addOauthHelpdeskApps();

    /**
     * Builds the OAuth app list once, at class initialisation; nothing in this class adds to it
     * afterwards.
     */
    private static List addOauthHelpdeskApps() {
        List<String> oAuthApps = new ArrayList<>(4);
        oAuthApps.add("SDPOD");
        oAuthApps.add("JiraServiceDesk");
        return oAuthApps;
    }

    /**
     * Entry point for saving a ticketing-system configuration from request parameters. A caller
     * without the HelpDeskIntegration feature role gets error_code 401 and nothing is written.
     * Otherwise "Others" is enabled only when HelpDeskUtil approves its implementation, and every
     * other app name goes to the add or update path; the success flag of that call becomes this
     * result's success. Any exception, including a missing "HelpDesk" parameter that makes the
     * equals call below throw, is caught and reported as success false with a generic message.
     */
    public static JSONObject enableTicketingSystem(Hashtable requestParams, String userName, String ipAddress, Long userId) throws Exception {
        JSONObject resultJson = new JSONObject();
        if (!PMPUserUtil.isUserWithFeatureRole(userId, (Roles.FeatureRole.get("HelpDeskIntegration")).roleName)) {
            resultJson.put("success", false);
            resultJson.put("error_code", 401);
            resultJson.put("message", "User does not have role permission to perform this operation");
            resultJson.put("data", new JSONObject());
            LOGGER.log(Level.SEVERE, "User does not have role permission to perform this operation", userName);
            return resultJson;
        }
        try {
            String helpdeskName = (String) requestParams.get("HelpDesk");
            // isChange and isRDPRecordtoSDP are optional and are applied only after the
            // configuration has been saved, near the end of the try block.
            String isSDPOPChange = (String) requestParams.get("isChange");
            String isSDPChangeRDPRecord = (String) requestParams.get("isRDPRecordtoSDP");
            boolean result = false;
            JSONObject responseJson = new JSONObject();
            if (helpdeskName.equals("Others")) {
                result = HelpDeskUtil.isHelpDeskOthersImplApproved("Others");
                if (result) {
                    enableHelpDeskApp(helpdeskName, userName, ipAddress);
                }
            } else {
                String isAuthTokenAlreadyPresent = (String) requestParams.get("IsAuthTokenAlreadyPresent");
                String url = (String) requestParams.get("HDurl");
                String redirectUrl = (String) requestParams.get("RDurl");
                // For OAuth apps, IsAuthTokenAlreadyPresent equal to "false" means fresh client
                // credentials were supplied, and the whole row is rewritten. Any other value,
                // including a missing parameter, only refreshes the two URLs. The empty client ID
                // and secret passed on the update path are not written for these apps, because
                // updateHelpdeskConfigData touches CLIENT_ID only for "BMC" and "SalesforceITSM".
                if (OAUTH_HELPDESK_APPS.contains(helpdeskName)) {
                    if ("false".equals(isAuthTokenAlreadyPresent)) {
                        String authtoken = (String) requestParams.get("AuthToken");
                        String clientID = (String) requestParams.get("clientID");
                        String clientSecret = (String) requestParams.get("clientSecret");
                        responseJson = addHelpdeskConfigData(helpdeskName, authtoken, clientID, clientSecret, url, redirectUrl, userName, ipAddress);
                        // addHelpdeskConfigData always puts a boolean under "success", so this
                        // cast does not see null.
                        result = (Boolean) responseJson.get("success");
                    } else {
                        responseJson = updateHelpdeskConfigData(helpdeskName, url, redirectUrl, "", "", userName, ipAddress);
                        result = (Boolean) responseJson.get("success");
                    }
                } else if ("false".equals(isAuthTokenAlreadyPresent) || "TopDesk".equals(helpdeskName) || "GLPI".equals(helpdeskName)
                        || "BMCHelix".equals(helpdeskName) || "SalesforceITSM".equals(helpdeskName)) {
                    String authtoken = (String) requestParams.get("AuthToken");
                    // "BMC" reaches this branch only with a fresh token. For "TopDesk" and
                    // "BMCHelix" a missing AuthToken is filled from the stored credential map, so
                    // the add path can rewrite the row without the secret being entered again.
                    if ("BMC".equals(helpdeskName) || "TopDesk".equals(helpdeskName) || "BMCHelix".equals(helpdeskName)) {
                        String clientID = (String) requestParams.get("clientID");
                        String clientSecret = (String) requestParams.get("clientSecret");
                        // Unlike "BMCHelix", "TopDesk" falls back to the stored "Client_Secret"
                        // entry. addHelpdeskConfigData writes the raw "TopDesk" token into
                        // CLIENT_SECRET and only a Base64 pair into AUTH_TOKEN.
                        authtoken = ((authtoken == null) && "TopDesk".equals(helpdeskName)) ? (String)(HelpDeskUtil.getHelpDeskSettingAllCredential("TopDesk")).get("Client_Secret") : authtoken;
                        authtoken = ((authtoken == null) && "BMCHelix".equals(helpdeskName)) ? (String)(HelpDeskUtil.getHelpDeskSettingAllCredential("BMCHelix")).get("AuthToken") : authtoken;
                        responseJson = addHelpdeskConfigData(helpdeskName, authtoken, clientID, clientSecret, url, redirectUrl, userName, ipAddress); 
                    } else if ("SalesforceITSM".equals(helpdeskName)) {
                        String clientID = (String) requestParams.get("clientID");
                        authtoken = authtoken == null ? (String)(HelpDeskUtil.getHelpDeskSettingAllCredential("SalesforceITSM")).get("AuthToken") : authtoken;
                        responseJson = addHelpdeskConfigData(helpdeskName, authtoken, clientID, "", url, "", userName, ipAddress);
                    } else if ("GLPI".equals(helpdeskName)) {
                        // "GLPI" keeps an app token and a user token as one AUTH_TOKEN value
                        // joined by "||". The app token arrives in the clientID parameter, and the
                        // user token is AuthToken or, when none is sent, the stored value. A "||"
                        // prefix is stripped from the user token so that repeated saves do not
                        // nest the pair: a stored "A||U" yields user token "U", and the rebuilt
                        // value is again "A||U" rather than "A||A||U".
                        String glpiAppToken = (String) requestParams.get("clientID");
                        String glpiUserToken = authtoken;
                        if (glpiUserToken == null || glpiUserToken.isEmpty()) {
                            String storedAuthToken = (String) (HelpDeskUtil.getHelpDeskSettingAllCredential("GLPI")).get("AuthToken");
                            if (storedAuthToken != null && storedAuthToken.contains("||")) {
                                // Both bars are escaped because split takes a regular expression,
                                // in which an unescaped "||" would match the empty string. The
                                // limit of 2 keeps everything after the first separator, so
                                // "A||U||V" gives "U||V".
                                glpiUserToken = storedAuthToken.split("\\|\\|", 2)[1];
                            } else {
                                glpiUserToken = storedAuthToken;
                            }
                        } else {
                            if (glpiUserToken.contains("||")) {
                                glpiUserToken = glpiUserToken.split("\\|\\|", 2)[1];
                            }
                        }
                        // A missing or empty app token falls back to the stored "ClientID" entry.
                        if (glpiAppToken == null || glpiAppToken.isEmpty()) {
                            glpiAppToken = (String) (HelpDeskUtil.getHelpDeskSettingAllCredential("GLPI")).get("ClientID");
                        }
                        String combinedToken = glpiAppToken + "||" + glpiUserToken;
                        // The combined token goes to AUTH_TOKEN, and the separate app and user
                        // tokens are also passed as client ID and client secret, so all three
                        // columns are written encrypted.
                        responseJson = addHelpdeskConfigData(helpdeskName, combinedToken, glpiAppToken, glpiUserToken, url, redirectUrl, userName, ipAddress);
                    } else {
                        // Remaining non-OAuth apps on the add path supply only a token and a URL;
                        // the short overload fills client ID, secret and redirect URL with empty
                        // strings.
                        responseJson = addHelpdeskConfigData(helpdeskName, authtoken, url, userName, ipAddress);
                    }
                    result = (Boolean) responseJson.get("success");
                } else {
                    // Update path for non-OAuth apps that already have a stored token and are not
                    // among the four names above. The token column is left untouched; only the
                    // URLs are rewritten, plus both client columns for "BMC".
                    if ("BMC".equals(helpdeskName)) {
                        String clientID = (String) requestParams.get("clientID");
                        String clientSecret = (String) requestParams.get("clientSecret");
                        responseJson = updateHelpdeskConfigData(helpdeskName, url, redirectUrl, clientID, clientSecret, userName, ipAddress);
                    } else if ("SalesforceITSM".equals(helpdeskName)) {
                        String clientID = (String) requestParams.get("clientID");
                        responseJson = updateHelpdeskConfigData(helpdeskName, url, "", clientID, "", userName, ipAddress);
                    } else {
                        responseJson = updateHelpdeskConfigData(helpdeskName, url, userName, ipAddress);
                    }
                    result = (Boolean) responseJson.get("success");
                }
            }
            // Runs whether or not the save succeeded. isRDPRecordtoSDP is parsed by
            // Boolean.valueOf, so any value other than a case-insensitive "true", including null,
            // becomes false.
            if (isSDPOPChange != null) {
                HelpDeskUtil.enableSDPOPChange(helpdeskName, isSDPOPChange, Boolean.valueOf(isSDPChangeRDPRecord));
                HelpDeskUtil.updateHelpDeskDefaultCriteria(helpdeskName, isSDPOPChange);
            }
            resultJson.put("success", result);
            resultJson.put("message", "Ticketing system configuration is successful.");
            // The data object echoes the app name so the caller can tell which integration was
            // saved.
            resultJson.put("data", new JSONObject().put("app_name", helpdeskName));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in enabling Ticketing system integration ...", ex);
            resultJson.put("success", false);
            resultJson.put("message", "Problem in configuring Ticketing system.");
            resultJson.put("data", new JSONObject());
        }
        return resultJson;
    }

    /**
     * Convenience overload for apps that use only a token and a URL. Client ID, client secret and
     * redirect URL are stored as empty strings, and the "TopDesk" encoding is skipped because it
     * needs a non-empty client ID.
     */
    public static JSONObject addHelpdeskConfigData(String appName, String authToken, String hdUrl, String userName, String ipAddress) throws Exception {
        return addHelpdeskConfigData(appName, authToken, "", "", hdUrl, "", userName, ipAddress);
    }

    /**
     * Add or update config details for Helpdesk
     * @param appName name of the helpdesk
     * @param authToken authtoken of the helpdesk
     * @param clientID client_id of the helpdesk
     * @param clientSecret client_secret of the helpdesk
     * @param helpdeskUrl helpdesk url of the helpdesk
     * @param redirectUrl redirect_uri of the helpdesk
     * @param operatedUsername username of the operated user
     * @param operatedIpaddress ipaddress of the operated user
     */
    public static JSONObject addHelpdeskConfigData(String appName, String authToken, String clientID, String clientSecret, String helpdeskUrl, String redirectUrl, String operatedUsername, String operatedIpaddress) {
        JSONObject resultJson = new JSONObject();
        try {
            // All columns are selected because the criteria flags and APP_ID read below come from
            // this same row.
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
            Column column = new Column("Ptrx_HelpDeskApps", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
            queryImpl.setCriteria(criteria);
            // Checked before the row is rewritten, so it reflects the state before this save; it
            // picks the Added rather than the Modified audit message below.
            boolean isNewConfig = HelpDeskUtil.getHelpDeskSettingCredential(appName).isEmpty();
            DataObject helpdeskObj = PersistenceHandler.persistence.get(queryImpl);
            // This method only updates an existing row for appName and never inserts one.
            Row helpdeskAppRow = helpdeskObj.getFirstRow("Ptrx_HelpDeskApps");
            String tokenToStore = authToken;
            // "TopDesk" with a client ID stores the raw token as CLIENT_SECRET and the Base64 of
            // "clientID:token" as AUTH_TOKEN. For client ID "ab" and token "cd" the text is
            // "ab:cd", encoded as "YWI6Y2Q=". Without a client ID the token is stored as given.
            if ("TopDesk".equals(appName)) {
                if (clientID != null && !clientID.isEmpty()) {
                    clientSecret = authToken;
                    tokenToStore = Base64.getEncoder().encodeToString((clientID + ":" + authToken).getBytes(StandardCharsets.UTF_8));
                }
            }
            // Every credential column is overwritten, so whatever the caller passes, including the
            // empty strings from the short overload, replaces the stored value.
            helpdeskAppRow.set("AUTH_TOKEN", PasstrixCryptoUtil.encrypt(tokenToStore));
            helpdeskAppRow.set("HELPDESK_URL", PasstrixCryptoUtil.encrypt(helpdeskUrl));
            helpdeskAppRow.set("CLIENT_ID", PasstrixCryptoUtil.encrypt(clientID));
            helpdeskAppRow.set("CLIENT_SECRET", PasstrixCryptoUtil.encrypt(clientSecret));
            helpdeskAppRow.set("REDIRECT_URL", PasstrixCryptoUtil.encrypt(redirectUrl));
            Long appId = (Long) helpdeskAppRow.get("APP_ID");
            Boolean isHelpDeskCriteriaConfig = (Boolean) helpdeskAppRow.get("ISPMPHELPDESKCRITERIACONF");
            Boolean isHelpDeskCnCriteriaConfig = (Boolean) helpdeskAppRow.get("ISHELPDESKCRITERIACONF");
            Boolean isHelpDeskChangeIdConfig = (Boolean) helpdeskAppRow.get("ISCHANGEIDSTATUSCONF");
            // Default criteria are seeded only when none of these three flags is set, which holds
            // on a first save or after removeHelpdeskConfigurations has reset them.
            // updateCriteriaConfigurations sets ISHELPDESKCRITERIACONF to true on this same row,
            // and that stops later saves from inserting duplicate criteria rows.
            if (!isHelpDeskCriteriaConfig && !isHelpDeskCnCriteriaConfig && !isHelpDeskChangeIdConfig) {
                updateCriteriaConfigurations(appId, appName, helpdeskAppRow);
            }
            // Persists the URL, credential and criteria-flag changes in one update;
            // updateCriteriaConfigurations edited the row only in memory and relies on this write.
            helpdeskObj.updateRow(helpdeskAppRow);
            PersistenceHandler.persistence.update(helpdeskObj);
            // Non-OAuth apps become active as soon as their credentials are saved. OAuth apps stay
            // disabled here; generateSDPODRefreshAndAccessTokens or generateJiraAccessToken
            // enables them once a refresh token is obtained.
            if (!OAUTH_HELPDESK_APPS.contains(appName)) {
                enableHelpDeskApp(appName, operatedUsername, operatedIpaddress);
            }
            // The audit key family follows OAuth membership, and the Added or Modified variant
            // follows isNewConfig.
            if (OAUTH_HELPDESK_APPS.contains(appName)) {
                if (isNewConfig) {
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.userAudit.HelpDeskIntegrate.OAuth.HelpDesk_Integration_Configuration_Added", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
                } else {
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.userAudit.HelpDeskIntegrate.OAuth.HelpDesk_Integration_Configuration_Modified", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
                }
            } else {
                if (isNewConfig) {
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.AccessControlUtils.HelpDesk_Integration_Configuration_Added", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
                } else {
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.AccessControlUtils.HelpDesk_Integration_Configuration_Modified", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
                }
            }
            resultJson.put("success", true);
        } catch (Exception ex) {
            // Any failure, including one in the persistence or audit calls, is logged and returned
            // only as success false, with no message.
            LOGGER.log(Level.SEVERE, "Exception in adding OAuth configuration Ticketing system integration ...", ex);
            resultJson.put("success", false);
        }
        return resultJson;
    }

    /**
     * Add config details for Helpdesk
     * @param appName name of the helpdesk
     * @param operatedUsername username of the operated user
     * @param operatedIpaddress ipaddress of the operated user
     */
    public static JSONObject enableHelpDeskApp(String appName, String operatedUsername, String operatedIpaddress) {
        JSONObject resultJson = new JSONObject();
        try {
            // This criteria is used only after any previously configured app has been turned off.
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
            String configuredApp = HelpDeskUtil.getHelpDeskAppName(HelpDeskUtil.getConfiguredHelpDeskApp());
            // configuredApp names the currently enabled app. When a different one is active it is
            // disabled first with removeIntegration false, which keeps its stored settings but
            // clears every row's ISCONF flag and the general helpdesk settings. This must happen
            // before the update below, otherwise the disable would also clear the flag just set
            // for appName.
            if (HelpDeskUtil.isHelpDeskIntegrateConfigured() && (!appName.equals(configuredApp))) {
                // The user ID is looked up from the operating username because
                // disableTicketingSystem performs its own role check on it.
                Long userId = PersistenceHandler.getUserId(operatedUsername);
                disableTicketingSystem(configuredApp, operatedUsername, operatedIpaddress, userId, false);
            }
            // The row is loaded after the disable so that its write does not carry an ISCONF value
            // read before that change.
            DataObject appObject = PersistenceHandler.persistence.get("Ptrx_HelpDeskApps", criteria);
            Row appRow = appObject.getFirstRow("Ptrx_HelpDeskApps");
            // Only this app's row is flagged as configured.
            appRow.set("ISCONF", Boolean.valueOf(true));
            appObject.updateRow(appRow);
            PersistenceHandler.persistence.update(appObject);
            // These are three of the settings forceDisableHelpDesk switches off, so they are
            // restored after any earlier disable. Each is written only when it is currently off.
            if (!PMPUtils.isSettingEnabled("HELPDESKCONF")) {
                PMPUtils.generalSetting("HELPDESKCONF", "true");
            }
            if (!PMPUtils.isSettingEnabled("RETRIEVALHELPDESK")) {
                PMPUtils.generalSetting("RETRIEVALHELPDESK", "true");
            }
            if (!PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK")) {
                PMPUtils.generalSetting("ENFORCERESETHELPDESK", "true");
            }
            // Only "Others" is audited here; other apps get their audit entry from the method that
            // saved or authorised them.
            if ("Others".equals(appName)) {
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.utils.HelpDeskUtil.HelpDesk_enabled", new String[] {HelpDeskUtil.getAppDisplayName("Others")}));
            }
            resultJson.put("success", true);
        } catch (Exception ex) {
            // Failures are logged and returned as success false, without a message.
            LOGGER.log(Level.SEVERE, "Exception in enabling OAuth configured Ticketing system integration ...", ex);
            resultJson.put("success", false);
        }
        return resultJson;
    }

    /**
     * Convenience overload for non-OAuth apps: redirect URL, client ID and client secret are
     * passed as empty strings, so REDIRECT_URL is overwritten with an encrypted empty value.
     */
    public static JSONObject updateHelpdeskConfigData(String appName, String hdUrl, String userName, String ipAddress) throws Exception {
        return updateHelpdeskConfigData(appName, hdUrl, "", "", "", userName, ipAddress);
    }

    /**
     * Update config details for Helpdesk
     * @param appName name of the helpdesk
     * @param hdUrl helpdesk url of the helpdesk
     * @param redirectUrl redirect_uri of the helpdesk
     * @param appUserName Client ID of the Oauth app
     * @param appPassword Client secret of the Oauth app
     * @param operatedUsername username of the operated user
     * @param operatedIpaddress ipaddress of the operated user
     */
    public static JSONObject updateHelpdeskConfigData(String appName, String hdUrl, String redirectUrl, String appUserName, String appPassword, String operatedUsername, String operatedIpaddress) {
        JSONObject resultJson = new JSONObject();
        try {
            // A different configured app is disabled before this row is read. The row saved below
            // is therefore read after disableHelpDeskApps has cleared its ISCONF flag, and a copy
            // from before that change is never written back.
            String configuredApp = HelpDeskUtil.getHelpDeskAppName(HelpDeskUtil.getConfiguredHelpDeskApp());
            if (configuredApp != null && (!appName.equals(configuredApp))) {
                Long userId = PersistenceHandler.getUserId(operatedUsername);
                disableTicketingSystem(configuredApp, operatedUsername, operatedIpaddress, userId, false);
            }
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
            Column column = new Column("Ptrx_HelpDeskApps", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
            queryImpl.setCriteria(criteria);
            // All columns are fetched because the stored URLs must be decrypted for comparison
            // before they are overwritten.
            DataObject updateObj = PersistenceHandler.persistence.get(queryImpl);
            Row helpdeskUpdateRow = updateObj.getFirstRow("Ptrx_HelpDeskApps");
            // The stored URLs are decrypted only to detect whether anything changed, and the
            // comparison ignores case.
            String helpdeskUrl = PasstrixCryptoUtil.decrypt((String) helpdeskUpdateRow.get("HELPDESK_URL"));
            String rdUrl = PasstrixCryptoUtil.decrypt((String) helpdeskUpdateRow.get("REDIRECT_URL"));
            boolean isConfigChanged = true;
            // For OAuth apps both URLs must match for the save to count as unchanged; other apps
            // compare only the helpdesk URL. For example, a stored URL that differs from hdUrl
            // only in letter case counts as unchanged. The flag only selects the audit message,
            // and only for non-OAuth apps.
            if (OAUTH_HELPDESK_APPS.contains(appName)) {
                if (helpdeskUrl.equalsIgnoreCase(hdUrl) && rdUrl.equalsIgnoreCase(redirectUrl)) {
                    isConfigChanged = false;
                }
            } else {
                if (helpdeskUrl.equalsIgnoreCase(hdUrl)) {
                    isConfigChanged = false;
                }
            }
            // Both URLs are written even when unchanged.
            helpdeskUpdateRow.set("HELPDESK_URL", PasstrixCryptoUtil.encrypt(hdUrl));
            helpdeskUpdateRow.set("REDIRECT_URL", PasstrixCryptoUtil.encrypt(redirectUrl));
            // Non-OAuth apps are flagged as configured here and again by enableHelpDeskApp below;
            // OAuth apps keep their current ISCONF value.
            if (!(OAUTH_HELPDESK_APPS.contains(appName))) {
                helpdeskUpdateRow.set("ISCONF", Boolean.valueOf(true));
            }
            // Only "BMC" always overwrites both client columns. "SalesforceITSM" overwrites
            // CLIENT_ID only with a non-empty value, so a blank field keeps the stored one. All
            // other apps leave both columns untouched.
            if ("BMC".equals(appName)) {
                helpdeskUpdateRow.set("CLIENT_ID", PasstrixCryptoUtil.encrypt(appUserName));
                helpdeskUpdateRow.set("CLIENT_SECRET", PasstrixCryptoUtil.encrypt(appPassword));
            } else if ("SalesforceITSM".equals(appName)) {
                if (appUserName != null && !appUserName.isEmpty()) {
                    helpdeskUpdateRow.set("CLIENT_ID", PasstrixCryptoUtil.encrypt(appUserName));
                }
            }
            // The row is persisted before enableHelpDeskApp, which loads and updates the same app
            // row on its own.
            updateObj.updateRow(helpdeskUpdateRow);
            PersistenceHandler.persistence.update(updateObj);
            if (!OAUTH_HELPDESK_APPS.contains(appName)) {
                enableHelpDeskApp(appName, operatedUsername, operatedIpaddress);
            }
            // OAuth apps always log Modified. Other apps log Modified when the URL changed, and
            // HelpDesk_enabled when the same URL was submitted again, since such a save only
            // re-enables the integration.
            if (OAUTH_HELPDESK_APPS.contains(appName)) {
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.userAudit.HelpDeskIntegrate.OAuth.HelpDesk_Integration_Configuration_Modified", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
            } else {
                if (isConfigChanged) {
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.AccessControlUtils.HelpDesk_Integration_Configuration_Modified", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
                } else {
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), operatedUsername, operatedIpaddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.utils.HelpDeskUtil.HelpDesk_enabled", new String[] {HelpDeskUtil.getAppDisplayName(appName)}));
                }	
            }
            resultJson.put("success", true);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in updating data for Ticketing system integration ...", ex);
            resultJson.put("success", false);
        }
        return resultJson;
    }

    /**
     * Seeds default matching rules for a newly configured app. It changes helpdeskAppRow only in
     * memory, and the caller must persist that row afterwards; the three or four detail rows are
     * inserted at once through a separate DataObject. Each detail row references appId, so it must
     * identify the existing app row. Failures are logged and swallowed, so the caller's save goes
     * on even if seeding fails.
     */
    public static void updateCriteriaConfigurations(Long appId, String appName, Row helpdeskAppRow) {
        try {
            // Marks the two account-matching criteria as not yet configured by a user and sets
            // ISHELPDESKCRITERIACONF to true. That flag is one of the three addHelpdeskConfigData
            // checks, so seeding runs at most once until removeHelpdeskConfigurations resets it.
            helpdeskAppRow.set("ISPMPHELPDESKCRITERIACONF", Boolean.valueOf(false));
            helpdeskAppRow.set("ISHELPDESKPMPCRITERIACONF", Boolean.valueOf(false));
            helpdeskAppRow.set("PMPHELPDESKCRITERIA", "C1");
            helpdeskAppRow.set("HELPDESKPMPCRITERIA", "C1");
            helpdeskAppRow.set("ISHELPDESKCRITERIACONF", Boolean.valueOf(true));
            DataObject criteriaConfigs = PersistenceHandler.getNewDO();
            // Two rules, one per table, match the account LOGINNAME against the app's requester
            // column with EQUAL at DISPLAY_ORDER "0"; both criteria expressions were set to "C1"
            // above.
            Row pmpVsHelpdeskCriteria = new Row("Ptrx_HelpDeskCriteriaDetails");
            pmpVsHelpdeskCriteria.set("APP_ID", appId);
            pmpVsHelpdeskCriteria.set("PMP_COLUMN", "Ptrx_Account@LOGINNAME");
            pmpVsHelpdeskCriteria.set("CRITERIATYPE", "EQUAL");
            pmpVsHelpdeskCriteria.set("HELPDESK_COLUMN_ID", HelpDeskUtil.getHelpDeskRequesterColumnId(appId, appName));
            pmpVsHelpdeskCriteria.set("LOGICALOPERATOR", "and");
            pmpVsHelpdeskCriteria.set("DISPLAY_ORDER", "0");
            criteriaConfigs.addRow(pmpVsHelpdeskCriteria);
            Row helpdeskVsPmpCriteria = new Row("Ptrx_HelpDeskPmpCriteriaDetails");
            helpdeskVsPmpCriteria.set("APP_ID", appId);
            helpdeskVsPmpCriteria.set("PMP_COLUMN", "Ptrx_Account@LOGINNAME");
            helpdeskVsPmpCriteria.set("CRITERIATYPE", "EQUAL");
            helpdeskVsPmpCriteria.set("HELPDESK_COLUMN_ID", HelpDeskUtil.getHelpDeskRequesterColumnId(appId, appName));
            helpdeskVsPmpCriteria.set("LOGICALOPERATOR", "and");
            helpdeskVsPmpCriteria.set("DISPLAY_ORDER", "0");
            criteriaConfigs.addRow(helpdeskVsPmpCriteria);
            // Condition that excludes the value "Closed" on the app's status column.
            Row conditionsInHelpdesk = new Row("Ptrx_HelpDeskCnCriteriaDetails");
            conditionsInHelpdesk.set("APP_ID", appId);
            conditionsInHelpdesk.set("CRITERIATYPE", "NOT_EQUAL");
            conditionsInHelpdesk.set("HELPDESK_COLUMN_ID", HelpDeskUtil.getHelpDeskStatusColumnId(appId, appName));
            conditionsInHelpdesk.set("VALUE", "Closed");
            conditionsInHelpdesk.set("LOGICALOPERATOR", "and");
            conditionsInHelpdesk.set("DISPLAY_ORDER", "0");
            criteriaConfigs.addRow(conditionsInHelpdesk);
            // "ServiceNow" gets a second condition, STARTS_WITH "INC" on its "number" column at
            // DISPLAY_ORDER "1", and its stored condition expression becomes "C1 and C2" instead
            // of "C1".
            if (appName.equals("ServiceNow")) {   //No I18N
                Row serviceNowConditions = new Row("Ptrx_HelpDeskCnCriteriaDetails");
                serviceNowConditions.set("APP_ID", appId);
                serviceNowConditions.set("CRITERIATYPE", "STARTS_WITH");
                serviceNowConditions.set("HELPDESK_COLUMN_ID", HelpDeskUtil.getHelpDeskColumnId(appName, "number"));
                serviceNowConditions.set("VALUE", "INC");		//No I18N
                serviceNowConditions.set("LOGICALOPERATOR", "and");
                serviceNowConditions.set("DISPLAY_ORDER", "1");
                criteriaConfigs.addRow(serviceNowConditions);
                helpdeskAppRow.set("HELPDESKCRITERIA", "C1 and C2");
            } else {
                helpdeskAppRow.set("HELPDESKCRITERIA", "C1");
            }
            // Writes only the new detail rows; the app-row changes above reach the database
            // through the caller's later update.
            PersistenceHandler.persistence.update(criteriaConfigs);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in updating Criteria Configuration when enabling Ticketing system integration ...", ex);
        }
    }

    /**
     * Disable helpdesk configuration
     * @param appName name of the helpdesk
     * @param loginUser username of the operated user
     * @param ipAddress ipaddress of the operated user
     * @param userId userId of the operated user
     * @param removeIntegration if Ticketing system config to be deleted or not
     */
    public static JSONObject disableTicketingSystem(String appName, String loginUser, String ipAddress, Long userId, boolean removeIntegration) throws Exception {
        JSONObject resultJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        // Same role check as in enableTicketingSystem: without the HelpDeskIntegration feature
        // role the user gets error_code 401 and nothing is disabled. The check also applies when
        // enableHelpDeskApp or updateHelpdeskConfigData call here to switch apps.
        if (!PMPUserUtil.isUserWithFeatureRole(userId, (Roles.FeatureRole.get("HelpDeskIntegration")).roleName)) {
            resultJson.put("success", false);
            resultJson.put("error_code", 401);
            resultJson.put("message", "User does not have role permission to perform this operation");
            resultJson.put("data", new JSONObject());
            LOGGER.log(Level.SEVERE, "User does not have role permission to perform this operation", loginUser);
            return resultJson;
        }
        // Default message, replaced below when the disable or the removal fails.
        String message = I18NUserUtil.getMsg("java.PAMAuditConstants.TicketingSystem.App_Disabled", new String[]{HelpDeskUtil.getAppDisplayName(appName)});
        // The disable itself is audited only when the configuration is kept; on removal,
        // removeHelpdeskConfigurations writes the audit entry instead.
        boolean isTsDisabled = forceDisableHelpDesk(loginUser, ipAddress, appName, !(removeIntegration));
        if (!isTsDisabled) {
            message = I18N.getMsg("java.PAMAuditConstants.TicketingSystem.App_Disabled_Failed", new String[]{HelpDeskUtil.getAppDisplayName(appName)});
        }
        boolean isTsRemoved = false;
        // Removal is attempted only after a successful disable. If removal is skipped or fails,
        // the message reports a removal failure. With removeIntegration true and a refused
        // disable, success is false and the message says removal failed.
        if (removeIntegration) {
            if (isTsDisabled) {
                JSONObject removeConfigJson = removeHelpdeskConfigurations(appName, loginUser, ipAddress, false);
                isTsRemoved = removeConfigJson.getBoolean("success");
                message = removeConfigJson.getString("message");
            }
            if(!isTsRemoved){
                message = I18N.getMsg("java.PAMAuditConstants.TicketingSystem.App_Remove_Failed", new String[]{HelpDeskUtil.getAppDisplayName(appName)});
            }
        }
        dataJson.put("app_name", appName);
        dataJson.put("id",appName);
        // is_close_dialog follows the disable outcome alone, so it can be true while the removal
        // failed.
        dataJson.put("is_close_dialog",isTsDisabled);
        resultJson.put("message", message);
        // When removing, success needs both steps; otherwise the disable result alone decides it.
        resultJson.put("success", removeIntegration ? (isTsDisabled && isTsRemoved) : isTsDisabled);
        resultJson.put("data", dataJson);
        return resultJson;
    }

    /**
     * Switches off the five general helpdesk settings, each only when it is currently on, before
     * clearing the app rows. disableHelpDeskApps refuses to proceed while those settings are on,
     * so this order is required.
     */
    public static boolean forceDisableHelpDesk(String userName, String ipAddress, String configuredApp, boolean recordAudit) throws Exception {
        if (PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK")) {
            PMPUtils.generalSetting("ENFORCERESETHELPDESK", "false");
        }
        if (PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK")) {
            PMPUtils.generalSetting("ENFORCERESETNOHELPDESK", "false");
        }
        if (PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK")) {
            PMPUtils.generalSetting("NORETRIEVALHELPDESK", "false");
        }
        if (PMPUtils.isSettingEnabled("RETRIEVALHELPDESK")) {
            PMPUtils.generalSetting("RETRIEVALHELPDESK", "false");
        }
        if (PMPUtils.isSettingEnabled("HELPDESKCONF")) {
            PMPUtils.generalSetting("HELPDESKCONF", "false");
        }
        return disableHelpDeskApps(userName, ipAddress, configuredApp, recordAudit);
    }

    /**
     * disable ISCONF for Helpdeskapps
     * @param userName username of the operated user
     * @param ipAddress ipAddress of the operated user
     * @param configuredApp configured Ticketing system
     */
    public static boolean disableHelpDeskApps(String userName, String ipAddress, String configuredApp, boolean recordAudit) throws Exception {
        try {
            // Refuses to clear the rows while general settings still point at a helpdesk.
            // HELPDESKCONF blocks only when access control is configured; the four retrieval and
            // reset settings block in all cases. Each refusal returns false and writes nothing.
            if (HelpDeskUtil.isHelpDeskAccessControlConfigured() && PMPUtils.isSettingEnabled("HELPDESKCONF")) {
                return false;
            } else if (PMPUtils.isSettingEnabled("RETRIEVALHELPDESK") || PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK")) {
                return false;
            } else if (PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK") || PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK")) {
                return false;
            }
            // Loads every app row, with no criteria, and clears ISCONF on all of them, whatever
            // configuredApp says.
            DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskApps", (Criteria) null);
            if (data.containsTable("Ptrx_HelpDeskApps")) {
                Iterator iterator = data.getRows("Ptrx_HelpDeskApps");
                while (iterator.hasNext()) {
                    Row rowObj = (Row)(iterator.next());
                    rowObj.set("ISCONF", false);
                    data.updateRow(rowObj);
                }
            }
            PersistenceHandler.persistence.update(data);
            String auditMsg = I18NUtil.getMsg("java.AccessControlUtils.HelpDesk_Integration_Configuration_Disabled");
            // configuredApp only chooses the audit wording: an empty string gives the generic
            // disabled message, and any other value names that app.
            if (!("").equals(configuredApp)) {
                auditMsg = I18NUtil.getMsg("java.PAMAuditConstants.TicketingSystem.App_Disabled", new String[]{HelpDeskUtil.getAppDisplayName(configuredApp)});
            }
            // The audit is skipped when the caller writes its own entry, as disableTicketingSystem
            // does on removal.
            if (recordAudit) {
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.helpdeskSettings, auditMsg);
            }
            return true;
        } catch (Exception ex) {
            // Failures are logged at FINEST only and reported as false, which
            // disableTicketingSystem turns into a disable-failed message.
            LOGGER.log(Level.FINEST, ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Remove already added helpdesk configuration
     * @param appName name of the Ticketing system
     * @param loginUser username of the operated user
     * @param ipAddress ipaddress of the operated user
     */
    public static JSONObject removeHelpdeskConfigurations(String appName,String loginUser,String ipAddress, boolean clearConfig){
        JSONObject resultJson = new JSONObject();
        try{
            // The app ID keys the detail-row deletions after the reset.
            Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
            Column column = new Column("Ptrx_HelpDeskApps", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
            queryImpl.setCriteria(criteria);
            DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
            Row resetAppRow = dObj.getFirstRow("Ptrx_HelpDeskApps");
            // Clears the token, URL, criteria expressions and every criteria flag. Resetting the
            // flags lets addHelpdeskConfigData seed default criteria again on the next save.
            resetAppRow.set("AUTH_TOKEN", null);
            resetAppRow.set("HELPDESK_URL", null);
            resetAppRow.set("PMPHELPDESKCRITERIA", null);
            resetAppRow.set("HELPDESKPMPCRITERIA", null);
            resetAppRow.set("HELPDESKCRITERIA", null);
            resetAppRow.set("CHANGEIDSTATUS", null);
            resetAppRow.set("ISCONF", Boolean.valueOf(false));
            resetAppRow.set("ISPMPHELPDESKCRITERIACONF", Boolean.valueOf(false));
            resetAppRow.set("ISHELPDESKPMPCRITERIACONF", Boolean.valueOf(false));
            resetAppRow.set("ISHELPDESKCRITERIACONF", Boolean.valueOf(false));
            resetAppRow.set("ISCHANGEIDSTATUSCONF", Boolean.valueOf(false));
            // "Others" keeps its ISADVANCEDIMPLCONF value; every other app has it cleared.
            if (!("Others").equals(appName)) {
                resetAppRow.set("ISADVANCEDIMPLCONF", Boolean.valueOf(false));
            }
            resetAppRow.set("ISCOLUMNFILTER", Boolean.valueOf(false));
            resetAppRow.set("IS_SENDRDPSESSION_ENABLED",Boolean.valueOf(false));
            // Client credentials, OAuth tokens, token timing, ZOHO_ACCOUNTS_DC and REDIRECT_URL
            // are cleared only for OAuth apps; other apps keep their CLIENT_ID, CLIENT_SECRET and
            // REDIRECT_URL values.
            if (OAUTH_HELPDESK_APPS.contains(appName)) {
                resetAppRow.set("CLIENT_ID", null);
                resetAppRow.set("CLIENT_SECRET", null);
                resetAppRow.set("ACCESS_TOKEN", null);
                resetAppRow.set("REFRESH_TOKEN", null);
                resetAppRow.set("ACCESS_TOKEN_VALIDITY", null);
                resetAppRow.set("ACCESS_TOKEN_CREATED_TIME", null);
                resetAppRow.set("ZOHO_ACCOUNTS_DC", null);
                resetAppRow.set("REDIRECT_URL", null);
            }
            dObj.updateRow(resetAppRow);
            PersistenceHandler.persistence.update(dObj);
            // Deletes every criteria, custom-implementation and condition row for the app,
            // including the defaults that updateCriteriaConfigurations inserted.
            PersistenceHandler.persistence.delete(new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails", "APP_ID"), appId, 0));
            PersistenceHandler.persistence.delete(new Criteria(new Column("Ptrx_HelpDeskPmpCriteriaDetails", "APP_ID"), appId, 0));
            PersistenceHandler.persistence.delete(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId, 0));
            PersistenceHandler.persistence.delete(new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails", "APP_ID"), appId, 0));
            String auditReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PAMAuditConstants.TicketingSystem.App_Removed", new String[]{HelpDeskUtil.getAppDisplayName(appName)});
            // clearConfig changes only the audit and returned message: true reports the
            // configuration as removed, false reports the app as removed.
            if(clearConfig){
                auditReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PAMAuditConstants.TicketingSystem.App_Conf_Removed", new String[]{HelpDeskUtil.getAppDisplayName(appName)});
            }
            PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.helpdeskSettings, auditReason);
            resultJson.put("success", true);
            resultJson.put("message", auditReason);
            return resultJson;
        }catch(Exception ex){
            // On failure the failure message is both audited and returned. The audit call has its
            // own try, so an audit error is only logged and the failure result is still returned.
            resultJson.put("success", false);
            String auditReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PAMAuditConstants.TicketingSystem.App_Remove_Failed", new String[]{HelpDeskUtil.getAppDisplayName(appName)});
            resultJson.put("message", auditReason);
            try {
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser,  ipAddress, AuditConstants.helpdeskSettings, auditReason);
            } catch (Exception expt) {
                LOGGER.log(Level.SEVERE, "Exception while adding audit for removing Helpdesk Configurations from DB", expt);
            }
            LOGGER.log(Level.SEVERE, "Exception while removing Helpdesk Configurations from DB",ex);
            return resultJson;
        }	
    }

    /**
     * Exchanges an authorization grant for "SDPOD" tokens. Client ID, secret and redirect URL come
     * decrypted from the stored "SDPOD" row, each defaulting to an empty string when missing or
     * when the row is absent. The request goes to accountsDC plus "/oauth/v2/token", with all
     * parameters in the query string. Only a response that carries a refresh token persists the
     * tokens, enables the app and writes an Authorized audit entry; every other outcome returns
     * success false.
     */
    public static JSONObject generateSDPODRefreshAndAccessTokens(String accountsDC, String grantToken, String userName, String ipAddress) {
        JSONObject responseJson = new JSONObject();
        String clientID = "";
        String clientSecret = "";
        String redirectUrl = "";
        try {
            org.json.simple.JSONObject responseData = new org.json.simple.JSONObject();
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "SDPOD", 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
            if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                clientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                if (clientID == null || "".equals(clientID)) {
                    clientID = "";
                }
                clientSecret = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_SECRET"));
                if (clientSecret == null || "".equals(clientSecret)) {
                    clientSecret = "";
                }
                redirectUrl = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if (redirectUrl == null || "".equals(redirectUrl)) {
                    redirectUrl = "";
                }
            }
            // The redirect URI sent is the stored redirect URL followed by this fixed path; with
            // an empty stored value only the path is sent.
            String redirectURI = redirectUrl + "/sdpodAuth/saveSDPODRefreshAndAccessTokens";
            StringBuilder accessURL = new StringBuilder();
            accessURL.append(accountsDC);
            accessURL.append("/oauth/v2/token?code=");
            accessURL.append(grantToken);
            accessURL.append("&grant_type=authorization_code&client_id=");
            accessURL.append(clientID);
            accessURL.append("&client_secret=");
            accessURL.append(clientSecret);
            accessURL.append("&redirect_uri=");
            accessURL.append(redirectURI);
            URL url = new URL(accessURL.toString());
            // The connection comes from ProxyServerUtil, so proxy settings apply to the token
            // request.
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("POST");
            BufferedReader reader = null;
            // A status of 400 or more reads the error stream, so the provider's JSON error body is
            // parsed and detected through its "error" key; getInputStream would throw an
            // IOException for such codes.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            }
            JSONParser jsonParser = new JSONParser();
            // The body must be a JSON object: any other JSON type fails the cast below and is
            // reported as success false through the catch.
            Object parseObj = jsonParser.parse(reader);
            reader.close();
            responseData = (org.json.simple.JSONObject) parseObj;
            // The creation time is in epoch milliseconds and is stored next to the provider's
            // unchanged expires_in value.
            Long currentTime = System.currentTimeMillis();
            boolean isTokenGenerated = false;
            // A response without an "error" key counts as success. The new values are first set on
            // the in-memory row and persisted only after the refresh-token check, so a response
            // without refresh_token leaves the stored row unchanged.
            if (!responseData.containsKey("error")) {
                if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                    Row saveClientData = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                    saveClientData.set("ACCESS_TOKEN", PasstrixCryptoUtil.encrypt((String) responseData.get("access_token")));
                    if (responseData.containsKey("refresh_token")) {
                        isTokenGenerated = true;
                        saveClientData.set("REFRESH_TOKEN", PasstrixCryptoUtil.encrypt((String) responseData.get("refresh_token")));
                    } else {
                        LOGGER.log(Level.SEVERE, "Refresh token cannot be found in the response, so new Client ID and Secret must be used...");
                    }
                    saveClientData.set("ACCESS_TOKEN_VALIDITY", responseData.get("expires_in"));
                    saveClientData.set("ACCESS_TOKEN_CREATED_TIME", currentTime);
                    saveClientData.set("ZOHO_ACCOUNTS_DC", PasstrixCryptoUtil.encrypt(accountsDC));
                    columnDo.updateRow(saveClientData);
                }
                if (!isTokenGenerated) {
                    LOGGER.log(Level.SEVERE, "Refresh token cannot be found in the response, so not enabling the integration, new Client ID and Secret must be used in next integration...");
                    responseJson.put("success", false);
                    return responseJson;
                }
                // Tokens are written before enableHelpDeskApp runs, so the app is never flagged as
                // configured while its tokens are missing.
                PersistenceHandler.persistence.update(columnDo);
                responseJson.put("success", true);
                enableHelpDeskApp("SDPOD", userName, ipAddress);
                PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.userAudit.HelpDeskIntegrate.OAuth.HelpDesk_Integration_Configuration_Authorized", new String[] {HelpDeskUtil.getAppDisplayName("SDPOD")}));
            } else {
                responseJson.put("success", false);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error in getting SDPOD Oauth URL", ex);
            responseJson.put("success", false);
        }
        return responseJson;
    }

    /**
     * Exchanges an authorization code for tokens by posting a JSON body to a fixed token endpoint,
     * using the stored, decrypted client credentials and redirect URL. After the tokens are
     * persisted it calls storeJiraCloudID; only if that succeeds is the app enabled and the
     * authorisation audited.
     */
    public static JSONObject generateJiraAccessToken(String authorizationCode, String userName, String ipAddress) {
        JSONObject responseJson = new JSONObject();
        String clientID = "";
        String clientSecret = "";
        String redirectUrl = "";
        try {
            org.json.simple.JSONObject responseData = new org.json.simple.JSONObject();
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "JiraServiceDesk", 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
            if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                clientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                if (clientID == null || "".equals(clientID)) {
                    clientID = "";
                }
                clientSecret = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_SECRET"));
                if (clientSecret == null || "".equals(clientSecret)) {
                    clientSecret = "";
                }
                redirectUrl = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if (redirectUrl == null || "".equals(redirectUrl)) {
                    redirectUrl = "";
                }
            }
            // The redirect URI is the stored redirect URL followed by this fixed path, and an
            // empty stored value leaves only the path.
            String redirectURI = redirectUrl + "/jiraAuth/saveJiraAccessToken";
            JSONObject bodyObject = new JSONObject();
            bodyObject.put("code", authorizationCode);
            bodyObject.put("grant_type", "authorization_code");
            bodyObject.put("client_id", clientID);
            bodyObject.put("client_secret", clientSecret);
            bodyObject.put("redirect_uri", redirectURI);
            URL url = new URL("https://auth.atlassian.com/oauth/token");
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            BufferedWriter writer;
            // The body must be written and the writer closed before getResponseCode, which sends
            // the request and moves the connection to reading the response.
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
            writer.write(bodyObject.toString());
            writer.close();
            BufferedReader reader = null;
            // Error statuses are read from the error stream so that the JSON error body can be
            // parsed and checked for "error".
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            }
            JSONParser jsonParser = new JSONParser();
            Object parseObj = jsonParser.parse(reader);
            reader.close();
            responseData = (org.json.simple.JSONObject) parseObj;
            Long currentTime = System.currentTimeMillis();
            boolean isTokenGenerated = false;
            // As in the "SDPOD" exchange, tokens are persisted only when refresh_token is present;
            // otherwise the row stays unchanged and the app stays disabled.
            if (!responseData.containsKey("error")) {
                if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                    Row saveClientData = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                    saveClientData.set("ACCESS_TOKEN", PasstrixCryptoUtil.encrypt((String) responseData.get("access_token")));
                    if (responseData.containsKey("refresh_token")) {
                        isTokenGenerated = true;
                        saveClientData.set("REFRESH_TOKEN", PasstrixCryptoUtil.encrypt((String) responseData.get("refresh_token")));
                    } else {
                        LOGGER.log(Level.SEVERE, "Refresh token cannot be found in the response, so new Client ID and Secret must be used...");
                    }
                    saveClientData.set("ACCESS_TOKEN_VALIDITY", responseData.get("expires_in"));
                    saveClientData.set("ACCESS_TOKEN_CREATED_TIME", currentTime);
                    columnDo.updateRow(saveClientData);
                }
                if (!isTokenGenerated) {
                    LOGGER.log(Level.SEVERE, "Refresh token cannot be found in the response, so not enabling the integration, new Client ID and Secret must be used in next integration...");
                    responseJson.put("success", false);
                    return responseJson;
                }
                // Tokens are stored first because storeJiraCloudID takes its bearer token from
                // HelpDeskUtil.getOAuthAccessToken instead of this response. If the cloud ID step
                // fails, the tokens stay stored but the app is not enabled.
                PersistenceHandler.persistence.update(columnDo);
                boolean isAuthSuccess = (Boolean) (storeJiraCloudID().get("success"));
                if (isAuthSuccess) {
                    enableHelpDeskApp("JiraServiceDesk", userName, ipAddress);
                    responseJson.put("success", true);
                    LOGGER.log(Level.FINEST, "Cloud ID has been successfully fetched with Authtoken.");
                    PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.userAudit.HelpDeskIntegrate.OAuth.HelpDesk_Integration_Configuration_Authorized", new String[] {HelpDeskUtil.getAppDisplayName("JiraServiceDesk")}));
                } else {
                    responseJson.put("success", false);
                    LOGGER.log(Level.SEVERE, "Cloud ID fetch with Authtoken was failed.");
                }
            } else {
                responseJson.put("success", false);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error in generating Jira Access Token");
            LOGGER.log(Level.SEVERE, "HelpDeskIntegrationUtil.generateJiraAccessToken", ex);
            responseJson.put("success", false);
        }
        return responseJson;
    }

    /**
     * Lists the resources the stored access token can reach and saves the first resource's "id",
     * encrypted, as AUTH_TOKEN of the "JiraServiceDesk" row. Returns success true only when that
     * response has no "error" key.
     */
    public static JSONObject storeJiraCloudID() {
        JSONObject responseJson = new JSONObject();
        try {
            org.json.simple.JSONObject responseData = new org.json.simple.JSONObject();
            JSONArray responseArray = new JSONArray();
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "JiraServiceDesk", 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
            String accessURL = "https://api.atlassian.com/oauth/token/accessible-resources";
            URL url = new URL(accessURL);
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("GET");
            // The bearer token is read through HelpDeskUtil, so this call works only after
            // generateJiraAccessToken has persisted the access token.
            connection.setRequestProperty("Authorization", "Bearer " + HelpDeskUtil.getOAuthAccessToken("JiraServiceDesk"));
            connection.setRequestProperty("Accept", "application/json");
            BufferedReader reader = null;
            // A status of 400 or more reads the error stream so the error body can still be parsed
            // as JSON.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            }
            JSONParser jsonParser = new JSONParser();
            Object parseObj = jsonParser.parse(reader);
            reader.close();
            // The endpoint may return a JSON array. Casting an array to an object throws, and the
            // catch then takes element 0; an empty array makes get(0) throw, which the outer catch
            // reports as success false.
            try {
                responseData = (org.json.simple.JSONObject) parseObj;
            } catch (Exception ex) {
                responseArray = (JSONArray) parseObj;
                responseData = (org.json.simple.JSONObject) responseArray.get(0);
            }
            // Only the first resource's "id" is used, and any further resources in the array are
            // ignored.
            if (!responseData.containsKey("error")) {
                if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                    Row saveClientData = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                    saveClientData.set("AUTH_TOKEN", PasstrixCryptoUtil.encrypt((String) responseData.get("id")));
                    columnDo.updateRow(saveClientData);
                }
                // The update runs even when no row was found; it then has nothing changed to
                // write.
                PersistenceHandler.persistence.update(columnDo);
                responseJson.put("success", true);
            } else {
                responseJson.put("success", false);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error in storing Jira CloudID", ex);
            responseJson.put("success", false);
        }
        return responseJson;
    }
}
