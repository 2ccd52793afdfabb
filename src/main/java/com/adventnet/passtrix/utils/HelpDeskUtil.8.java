package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Static helpers for the help-desk integration: they read ticket fields from the help desk, keep
 * stored column names and configuration flags in step, and decide whether viewing a password needs
 * help-desk approval.
 */
public class HelpDeskUtil {

    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

    /**
     * Only "SDPOD" is handled, and any other appName returns empty properties. Any failure,
     * including a null appName, is logged and returns whatever was collected so far. The result
     * holds only udf fields that are not yet stored columns, keyed as name to display name.
     */
    public static Properties getProperHelpDeskColumn(String appName, String input, String authToken, String helpdeskUrl) {

        Properties helpdeskProp = new Properties();
        try {
            if (appName.equals("SDPOD")) {
                ArrayList helpdeskColumns = getHelpDeskAbsoluteColumns(appName);
                getHelpDeskSettingAllCredential(appName);
                StringBuilder requestUrl = new StringBuilder();
                requestUrl.append(helpdeskUrl);
                requestUrl.append("/api/v3/requests?input_data=");
                requestUrl.append(getSDPODSearchCriteria(input));
                URL url = new URL(requestUrl.toString());
                HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + getOAuthAccessToken("SDPOD"));
                connection.setRequestProperty("Accept", "application/v3+json");
                BufferedReader reader = null;
                // A status of 400 or above still has a JSON body, so the error stream is parsed.
                // That body has no "metainfo", so it ends up marked Failed below.
                if (connection.getResponseCode() >= 400) {
                    reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                } else {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                }
                
                JSONParser jp = new JSONParser();
                
                Object o = jp.parse(reader);
                reader.close();
                
                JSONObject jo = (JSONObject) o;
                String internalReqId = "";
                // Only the first matching request is used, and jo is replaced by that ticket's
                // full data. With no "requests" key, the search response itself goes through the
                // "metainfo" check.
                if(jo.containsKey("requests")) {
                    JSONArray requestArray = (JSONArray)jo.get("requests");
                    if(requestArray.size() > 0) {
                        JSONObject requestObj = (JSONObject) requestArray.get(0);
                        internalReqId = (String)requestObj.get("id");
                        jo = getSDPODTicketDataUsingInternalReqID(internalReqId, "0", helpdeskUrl,true);
                    } 
                }
                
                JSONObject requestFields = new JSONObject();
                String entity = "";
                if(jo.containsKey("metainfo")) {
                    JSONObject requestMetaInfo = (JSONObject) jo.get("metainfo");
                    entity  = (String) requestMetaInfo.get("entity");
                    requestFields = (JSONObject) requestMetaInfo.get("fields");
                    // The status is stored inside the fields object so that both outcomes can be
                    // read from a single place.
                    requestFields.put("status", "Success");
                } else {
                    requestFields.put("message", "INVALID_TICKET");
                    requestFields.put("status", "Failed");
                }
                
                String status = (String) requestFields.get("status");
                if(!("Failed".equalsIgnoreCase(status)) && "request".equalsIgnoreCase(entity) && requestFields.containsKey("udf_fields")) {
                    JSONObject udfFields = (JSONObject) requestFields.get("udf_fields");
                    JSONObject innerUdfFields = (JSONObject) udfFields.get("fields");
                    Set keys = innerUdfFields.keySet();
                    Iterator iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        JSONObject fieldData = (JSONObject) innerUdfFields.get(name);
                        String displayName = (String) fieldData.get("name");
                        // A missing or empty display name falls back to the field key.
                        displayName = (displayName == null || displayName.equals("") ? name : displayName);
                        // Keys get this suffix to match the stored column names, e.g. "udf_x"
                        // becomes "udf_x@udf_fields".
                        name += "@udf_fields";
                        // New fields are returned to the caller. Known fields that start with
                        // "udf_" have their stored display name refreshed instead.
                        if (!helpdeskColumns.contains(name)) {
                            helpdeskProp.setProperty(name, displayName);
                        } else if (name.startsWith("udf_")) {
                            updateHelpDeskColumnName(appName, name, displayName);
                        }
                    }
                }
            } 
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return helpdeskProp;
    }

    /**
     * Only the first row matching app, column and display-name criteria is changed. With no match
     * nothing is written, and no row is ever inserted.
     */
    public static void updateHelpDeskColumnName(String appName, String name, String displayName) throws Exception {
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), getHelpDeskAppId(appName), 0);
        crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"), name, 0));
        crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "DISPLAY_NAME"), displayName, 1));
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskAppColumns", crit);
        if (dobj.containsTable("Ptrx_HelpDeskAppColumns")) {
            Row r = dobj.getFirstRow("Ptrx_HelpDeskAppColumns");
            r.set("DISPLAY_NAME", displayName);
            dobj.updateRow(r);
            PersistenceHandler.persistence.update(dobj);
        }
    }

    /**
     * Without MSP only organization "1" is updated. With MSP every organization is updated, and a
     * null list skips that step. Failures, such as a null updateValue, are printed and not
     * rethrown.
     */
    public static void updateHelpDeskGeneralSetting(boolean isMSP, String updateValue) {
        try {
            if (!isMSP) {
                updateHelpDeskConfiguration("1", updateValue);
            } else {
                ArrayList orgIdList = OrganizationUtil.getOrganizationIdList();
                if (orgIdList != null) {
                    for (int i = 0; i < orgIdList.size(); i++) {
                        String orgIdStr = String.valueOf(orgIdList.get(i));
                        updateHelpDeskConfiguration(orgIdStr, updateValue);
                    }
                }
            }
            // Turning the feature off also clears ISCONF on every configured help-desk app across
            // all organizations.
            if (updateValue.equals("false")) {
                Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), true, 0);
                DataObject data = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_HelpDeskApps", crit);
                if (data.containsTable("Ptrx_HelpDeskApps")) {
                    Iterator it = data.getRows("Ptrx_HelpDeskApps");
                    while (it.hasNext()) {
                        Row r = (Row) it.next();
                        r.set("ISCONF", false);
                        data.updateRow(r);
                    }
                }
                PersistenceHandler.updateSkipMSPCriteria(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Organization "1" or null uses the bare key, and any other organization gets a suffix, e.g.
     * org 5 gives "HELPDESKCONF_5". Only existing rows are updated and none are inserted.
     */
    public static void updateHelpDeskConfiguration(String orgIdStr, String updateValue) throws Exception {
        if (updateValue.equals("true")) {
            String orgKey = "HELPDESKCONF";
            if ((orgIdStr != null) && (!orgIdStr.equals("1"))) {
                orgKey += ("_" + orgIdStr);
            }
            Criteria crit = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), orgKey, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_Configuration", "CONFVALUE"), updateValue, 1));
            DataObject configDO = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
            if (configDO.containsTable("Ptrx_Configuration")) {
                Row prow = configDO.getFirstRow("Ptrx_Configuration");
                prow.set("CONFVALUE", updateValue);
                configDO.updateRow(prow);
                PersistenceHandler.persistence.update(configDO);
            }
        } else {
            // Any value other than "true" is written to all five keys, so the related retrieval
            // and reset settings change together.
            String[] keys = {"RETRIEVALHELPDESK", "NORETRIEVALHELPDESK", "ENFORCERESETHELPDESK", "ENFORCERESETNOHELPDESK", "HELPDESKCONF"};
            String key = "", orgKey = "";
            for (int i = 0; i < keys.length; i++) {
                key = keys[i];
                if ((orgIdStr != null) && (!orgIdStr.equals("1"))) {
                    orgKey = key + "_" + orgIdStr;
                } else {
                    orgKey = key;
                }

                Criteria crit = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), orgKey, 0);
                crit = crit.and(new Criteria(new Column("Ptrx_Configuration", "CONFVALUE"), updateValue, 1));
                DataObject configDO = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
                if (configDO.containsTable("Ptrx_Configuration")) {
                    Row prow = configDO.getFirstRow("Ptrx_Configuration");
                    prow.set("CONFVALUE", updateValue);
                    configDO.updateRow(prow);
                    PersistenceHandler.persistence.update(configDO);
                }
            }
        }
    }

    /*
     * This method checks whether the HelpDesk configuration is proper or not.
     */
    public static JSONObject testHelpDeskConfig(Hashtable requestParams) {
        // authtokenAvail must be present. A null value fails on equals and is reported through the
        // generic "Invalid Credentials" branch.
        JSONObject result = new JSONObject();

        String url = (String) requestParams.get("url");
        String authtoken = (String) requestParams.get("authToken");
        String operation = (String) requestParams.get("Operation");
        String HDType = (String) requestParams.get("HDType");
        String inputId = (String) requestParams.get("inputId");
        String authtokenAvail = (String) requestParams.get("authtokenAvail");

        try {
            Hashtable helpdeskCred = getHelpDeskSettingAllCredential(HDType);
            // When "true", the stored token and URL replace the ones sent in the request.
            if (authtokenAvail.equals("true")) {
                authtoken = (String) helpdeskCred.get("AuthToken");
                url = (String) helpdeskCred.get("HDUrl");
            }
            TicketingSystemInterface helpdeskHandler = getHelpDeskHandler(HDType);
            result = helpdeskHandler.helpdeskCheck(HDType, url, authtoken, inputId, operation);
        } catch (MalformedURLException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            result.put("error_message", I18NUtil.getMsg("java.integrations.UEBA.hostNotFound",new String[]{HDType}));
            log.log(Level.SEVERE, ex.getMessage());
        } catch (ConnectException ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
            result.put("error_message", I18NUtil.getMsg("java.integrations.UEBA.hostNotFound",new String[]{HDType}));
        } catch (SSLException ex) {
            log.log(Level.WARNING, ex.getMessage(), ex);
            log.log(Level.SEVERE, "\nERROR HELPDESK : SSL Handshake Exception\n");
            result.put("error_message", I18NUtil.getMsg("java.integrations.UEBA.sslNotfound",new String[]{HDType}));
        } catch (IOException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.SEVERE, ex.getMessage());
            result.put("error_message", "<--- Invalid Credentials --->");
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            result.put("error_message", "<--- Invalid Credentials --->");
        } catch (Error er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
            result.put("error_message", "<--- Invalid Credentials --->");
        }
        return result;
    }

    /**
     * A super admin always gets false. Otherwise RETRIEVALHELPDESK must be enabled both globally
     * and for the user, and NORETRIEVALHELPDESK, when enabled both ways, overrides it. Only then
     * is the per-account setting consulted.
     */
    public static boolean isExportPasswordHelpDeskAllowed(Long userId, Long accountId) throws Exception {
        if (ResourceUtils.isSuperAdmin(userId)) {
            return false;
        } else if (PMPUtils.isSettingEnabled("RETRIEVALHELPDESK") && PMPUtils.isUserHelpDeskOptionEnabled(userId, "RETRIEVALHELPDESK")) {
            if (PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK") && PMPUtils.isUserHelpDeskOptionEnabled(userId, "NORETRIEVALHELPDESK")) {
                return false;
            } else {
                return isRetrievalHelpDeskEnabledOnAccount(userId, accountId);
            }
        }
        return false;
    }

    /**
     * Builds e.g. "<approved> - <comments>  k1 v1 , k2 v2 - <error label>msg". The order of the
     * pairs follows the Properties enumeration, not insertion order. A null errorMsg adds nothing,
     * while an empty one still adds the label.
     */
    public static String getAuditReason(boolean result, Properties requestProperties, String errorMsg) {

        String auditReason = "";
        auditReason = result ? I18NUtil.getMsg("jsp.admin.helpdesk.HelpDeskApproved") : I18NUtil.getMsg("jsp.admin.helpdesk.HelpDeskRejected");

        if (requestProperties != null) {
            auditReason = auditReason + " - " + I18NUtil.getMsg("jsp.resources.PasswordRequest.Comments") + "  ";

            Enumeration e = requestProperties.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                auditReason = auditReason + key + " " + requestProperties.getProperty(key);
                if (e.hasMoreElements()) {
                    auditReason = auditReason + " , ";
                }
            }
        }

        auditReason = auditReason + (errorMsg == null ? "" : (" - " + I18NUtil.getMsg("java.util.HelpDeskUtil.errorMsg") + errorMsg));
        return auditReason;

    }

    /**
     * Stops at the first resource whose RESULT is false and returns the last result checked. An
     * empty array returns an empty map. A non-numeric id throws NumberFormatException, and a
     * missing RESULT throws NullPointerException.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, String[] resIds) {

        log.log(Level.INFO, "came into string array method from access control");

        HashMap result = new HashMap();

        for (String ids : resIds) {
            log.log(Level.FINEST, "--------------------------------------");
            log.log(Level.FINEST, "resid = " + ids);

            result = checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, Long.valueOf(Long.parseLong(ids)));

            log.log(Level.FINEST, "--------------------------------------");
            log.log(Level.FINEST, "result = " + result.get("RESULT"));
            log.log(Level.FINEST, "AUDITREASON = " + result.get("AUDITREASON"));
            log.log(Level.FINEST, "HDACCESS = " + result.get("HDACCESS"));
            log.log(Level.FINEST, "--------------------------------------");
            if (!((Boolean) result.get("RESULT"))) {
                break;
            }
        }

        return result;
    }

    /**
     * Delegates with an empty help-desk app name.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, Long resourceID) {
        return checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, "", resourceID);
    }

    /**
     * Delegates with an empty app name and a null resource, through the overload below.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message) {
        return checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, "");
    }

    /**
     * Passes a null resource to the full overload.
     */
    public static HashMap checkViewHelpDesk(String helpdeskRequestId, Long passwdId, Long userId, String message, String helpdeskAppName) {
        return checkViewHelpDesk(helpdeskRequestId, passwdId, userId, message, helpdeskAppName, (Long) null);
    }
}
