/*
 * Checks help-desk tickets against configured rules before a password is released, and can write a
 * session-recording link into a change record. Each call builds a URL from a base address plus
 * /api/v3/requests/ or /api/v3/changes/ and an id. It opens an HTTP or HTTPS connection through
 * ProxyServerUtil, chosen by the URL prefix, sends the token in an authtoken header and parses the
 * JSON reply with json-simple. checkViewHelpDeskRequest flattens the fetched record with
 * getKeysRecursive, scores each criterion with checkValid and evaluates the resulting boolean
 * text. Results stay in errorMsg and requestProperties, which callers read through the getters
 * after a check.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Two instance fields are rewritten by checks, so concurrent checks on one instance would
 * overwrite each other's results.
 */
public class ServiceDeskPlusOnPremiseImpl implements TicketingSystemInterface {

    private static Logger log = Logger.getLogger(ServiceDeskPlusOnPremiseImpl.class.getName());
    /**
     * Set only in checkViewHelpDeskRequest when the ticketing system rejects the token, and not
     * reset by any later call here.
     */
    private String errorMsg = null;
    /**
     * Null until the first checkViewHelpDeskRequest, which then replaces it on each call. It maps
     * localized criteria-group labels to localized satisfied, failed or rejected texts, and on
     * overall success also holds the ticket subject.
     */
    private Properties requestProperties = null;

    public ServiceDeskPlusOnPremiseImpl() {
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public Properties getRequestProperties() {
        return requestProperties;
    }

    @Override
    public JSONObject helpdeskCheck(String hdType, String hdUrl, String authToken, String input, String operation) throws Exception {
        JSONObject jo = null;
        String request = null;
        HttpsURLConnection httpsConnection = null;
        HttpURLConnection connection = null;
        Hashtable credentialDetails = HelpDeskUtil.getHelpDeskAdvancedConfigDetails();
        // The unboxing cast throws NullPointerException if the configuration has no
        // ISHELPDESKCHANGEIDSTATUS entry.
        boolean isChangeEnabled = (Boolean) credentialDetails.get("ISHELPDESKCHANGEIDSTATUS");
        if (isChangeEnabled) {
            request = hdUrl + "/api/v3/changes/" + input;
        } else {
            request = hdUrl + "/api/v3/requests/" + input;
        }
        BufferedReader reader = null;
        log.log(Level.FINEST, "Going to test configurations : ServiceDeskPlusOnPremise");
        try {
            URL url = new URL(request);

            // Both branches do the same work; the split only picks which connection type
            // ProxyServerUtil returns.
            if (hdUrl.startsWith("https")) {
                httpsConnection = ProxyServerUtil.getHTTPSURLConnection(url);
                httpsConnection.setRequestProperty("authtoken", authToken);
                int statusCode = httpsConnection.getResponseCode();
                // For status 400 and above HttpURLConnection.getInputStream throws, so the error
                // stream is read instead; the server's JSON error body is then parsed and returned
                // rather than surfacing as an IOException.
                if (statusCode >= 400) {
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getErrorStream(), "UTF-8"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream(), "UTF-8"));
                }
            } else {
                connection = ProxyServerUtil.getHTTPURLConnection(url);
                connection.setRequestProperty("authtoken", authToken);
                int statusCode = connection.getResponseCode();
                if (statusCode >= 400) {
                    reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                }
            }
            JSONParser jp = new JSONParser();
            // The cast below throws ClassCastException if the top-level JSON value is not an
            // object.
            Object parsed = jp.parse(reader);
            jo = (JSONObject) parsed;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        StringBuilder sb = new StringBuilder();
        if (jo.containsKey("response_status")) {
            JSONObject responseStatus = (JSONObject) jo.get("response_status");
            String status = (String) responseStatus.get("status");
            if ("success".equals(status)) {
                JSONObject details = jo;
                Set keys = details.keySet();
                Iterator keyIter = keys.iterator();
                while (keyIter.hasNext()) {
                    String key = (String) keyIter.next();
                    sb.append("\n" + key + " - " + details.get(key));
                }
            } else {
                JSONArray messages = (JSONArray) responseStatus.get("messages");
                sb.append("\nThe Result Details are");
                String message = ((JSONObject) messages.get(0)).get("message").toString();
                sb.append("\nMessage Incurred - " + message);
                ((JSONObject) messages.get(0)).get("status_code").toString();
                sb.append("\nStatus Code -" + status);

            }
        }
        return jo;
    }

    /**
     * Text match types compare case-insensitively, for example ("Server01", "STARTS_WITH",
     * "server") gives true. Any other match type goes to the numeric branch. A null value1 or
     * matchType throws NullPointerException in the text branches.
     */
    public boolean checkValid(String value1, String matchType, String value2) {
        log.log(Level.FINEST, "Value 1 : " + value1);
        log.log(Level.FINEST, "Value 2 : " + value2);
        log.log(Level.FINEST, "MatchType : " + matchType);

        boolean output = false;
        if (matchType.equals("EQUAL")) {
            output = value1.equalsIgnoreCase(value2);
        } else if (matchType.equals("NOT_EQUAL")) {
            output = !value1.equalsIgnoreCase(value2);
        } else if (matchType.equals("CONTAINS")) {
            output = value1.toLowerCase().contains(value2.toLowerCase());
        } else if (matchType.equals("NOT_CONTAINS")) {
            output = !value1.toLowerCase().contains(value2.toLowerCase());
        } else if (matchType.equals("STARTS_WITH")) {
            output = value1.toLowerCase().startsWith(value2.toLowerCase());
        } else if (matchType.equals("ENDS_WITH")) {
            output = value1.toLowerCase().endsWith(value2.toLowerCase());
        } else {
            //Check if values are lesser/greater. First check if both are of long data type
            Long column1 = null;
            Long column2 = null;
            try {
                // These inputs return false before parsing, so ("5", "GREATER_THAN", "0") is false
                // even though 5 is greater than 0, and a right-hand value of -1 never matches.
                if (value1.equals("") || value2.equals("0") || value2.equals("-1") || value2.equals("")) {
                    //If not then they do not satisfy the criteria
                    log.log(Level.FINEST, "Output : inputs are not valid for comparison");
                    return false;
                }
                // Non-integers such as "3.5", blanks inside the text or values outside the long
                // range throw here and are caught, giving false.
                column1 = Long.parseLong(value1);
                column2 = Long.parseLong(value2);

            } catch (Exception e) {
                //If not then they do not satisfy the criteria
                log.log(Level.FINEST, "Output : error in parsing inputs for comparison");
                return false;
            }
            // The comparison is numeric, not lexical: ("7", "LESS_THAN", "10") gives compareTo -1
            // and so true. A match type that parses but is none of the four below leaves output
            // false.
            int result = column1.compareTo(column2);
            if (matchType.equals("LESS_THAN")) {
                if (result < 0) {
                    output = true;
                }
            } else if (matchType.equals("GREATER_THAN")) {
                if (result > 0) {
                    output = true;
                }
            } else if (matchType.equals("LESS_THAN_EQUAL")) {
                if (result <= 0) {
                    output = true;
                }
            } else if (matchType.equals("GREATER_THAN_EQUAL")) {
                if (result >= 0) {
                    output = true;
                }
            }
        }
        log.log(Level.FINEST, "Ouput : " + output);

        return output;
    }

    /**
     * Flattens nested JSON objects into leaf-path keys mapped to string values, with the child key
     * first and the parent after an @. For example {"a":{"b":{"c":1}}} yields "c@b@a" -> "1".
     * Arrays and other non-object values are stored whole through toString, null values as "". The
     * change prefix is added only at the leaf put, so it appears once per key. Input that is not a
     * JSONObject gives an empty map.
     */
    public static HashMap<String, String> getKeysRecursive(Object obj, String parentKey, boolean isChangeEnabled) throws Exception {
        HashMap<String, String> keyList = new HashMap<>();
        if (obj instanceof JSONObject) {
            JSONObject jobj = (JSONObject) obj;
            Set keys = jobj.keySet();
            Iterator jIter = keys.iterator();
            while (jIter.hasNext()) {
                String key = (String) jIter.next();
                Object obj1 = jobj.get(key);
                if (obj1 instanceof JSONObject) {
                    // An empty parentKey marks the top level, so top-level fields keep their bare
                    // names, for example "subject".
                    keyList.putAll(getKeysRecursive(obj1, "".equals(parentKey) ? key : key + "@" + parentKey, isChangeEnabled));
                } else {
                    keyList.put((isChangeEnabled ? "PMP_SDP_CHANGE$_" : "") + ("".equals(parentKey) ? key : key + "@" + parentKey), jobj.get(key) == null ? "" : jobj.get(key).toString());
                }
            }
        }
        return keyList;
    }

    @Override
    public boolean checkViewHelpDeskRequest(String requestId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails) throws Exception {
        // Passes an empty app name and ids of 0, so the approval-status step and the
        // release-record deletion in the full overload never run.
        return checkViewHelpDeskRequest(requestId, pmpColumns, credentialDetails, criteriaDetails, "", 0L, 0L);
    }

    @Override
    public boolean checkViewHelpDeskRequest(String requestId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails, String helpDeskAppName, Long passwdId, Long userId) throws Exception {

        boolean result = true;
        String pmpColumn = null;
        String matchType = null;
        String helpdeskColumn = null;
        String criteriaName = null;
        String value = null;
        String authToken = credentialDetails.getProperty("AUTHTOKEN");
        String helpdeskUrl = credentialDetails.getProperty("TICKETINGSYSTEMURL");
        // Each criteria entry is an array: [name, pmpColumn, helpdeskColumn, matchType] for the
        // two cross-check groups and [name, helpdeskColumn, value, matchType] for the value group.
        // Each Boolean flag below throws NullPointerException on unboxing if its key is missing.
        String pmphelpdeskCriteria = (String) criteriaDetails.get("PMPTICKETCRITERIA");
        JSONArray pmphelpdeskCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
        boolean ispmphelpdeskCriteria = (Boolean) criteriaDetails.get("ISPMPTICKETCRITERIA");
        String helpdeskPmpCriteria = (String) criteriaDetails.get("HDTICKETCRITERIA");
        JSONArray helpdeskPmpCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
        boolean ishelpdeskPmpCriteria = (Boolean) criteriaDetails.get("ISHDTICKETCRITERIA");
        String helpdeskvalueCriteria = (String) criteriaDetails.get("TICKETVALUECRITERIA");
        JSONArray helpdeskvalueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
        boolean ishelpdeskvalueCriteria = (Boolean) criteriaDetails.get("ISTICKETVALUECRITERIA");

        boolean ispmphelpdeskResult = false;
        boolean ishelpdeskvalueResult = false;
        boolean ishelpdeskpmpResult = false;
        Properties helpdeskColumns = new Properties();
        // Reset before any network call, so a fetch that throws leaves an empty result set rather
        // than the previous call's entries.
        requestProperties = new Properties();

        log.log(Level.FINEST, "Going to check the ticketing check operations : ServiceDeskPlusOnPremise");
        log.log(Level.FINEST, "Criteria Details : " + criteriaDetails);

        String requestUrl = "";
        // Unlike helpdeskCheck, the endpoint choice here comes from
        // HelpDeskUtil.isChangeEnabledforApp for this app.
        boolean isChangeEnabled = HelpDeskUtil.isChangeEnabledforApp("SDPOP");
        if (isChangeEnabled) {
            requestUrl = helpdeskUrl + "/api/v3/changes/" + requestId;
        } else {
            requestUrl = helpdeskUrl + "/api/v3/requests/" + requestId;
        }
        BufferedReader reader = null;
        JSONObject jsonObject = null;
        HttpsURLConnection httpsConnection = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrl);

            if (helpdeskUrl.startsWith("https")) {
                httpsConnection = ProxyServerUtil.getHTTPSURLConnection(url);
                httpsConnection.setRequestProperty("authtoken", authToken);
                int statusCode = httpsConnection.getResponseCode();
                if (statusCode >= 400) {
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getErrorStream(), "UTF-8"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream(), "UTF-8"));
                }
            } else {
                connection = ProxyServerUtil.getHTTPURLConnection(url);
                connection.setRequestProperty("authtoken", authToken);
                int statusCode = connection.getResponseCode();
                if (statusCode >= 400) {
                    reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                }
            }
            JSONParser jp = new JSONParser();
            Object parsed = jp.parse(reader);
            // Also closed in finally; closing an already closed reader has no effect, so the
            // second close is harmless.
            reader.close();
            jsonObject = (JSONObject) parsed;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Without response_status no columns are loaded, so any enabled criteria group fails its
        // column lookup and returns false.
        if (jsonObject.containsKey("response_status")) {
            JSONObject res_status = (JSONObject) jsonObject.get("response_status");
            String res_status_status = (String) res_status.get("status");
            if ("success".equals(res_status_status)) {
                JSONObject details = null;
                if (isChangeEnabled) {
                    // A successful reply wraps the record under "change" or "request". Change keys
                    // get the PMP_SDP_CHANGE$_ prefix, so criteria columns for changes must use
                    // it, for example PMP_SDP_CHANGE$_title.
                    details = (JSONObject) jsonObject.get("change");
                } else {
                    details = (JSONObject) jsonObject.get("request");
                }
                HashMap<String, String> processedKeys = getKeysRecursive(details, "", isChangeEnabled);
                for (Map.Entry<String, String> entry : processedKeys.entrySet()) {
                    helpdeskColumns.setProperty(entry.getKey(), entry.getValue());
                }
            } else {
                JSONArray messages = (JSONArray) res_status.get("messages");
                // Assumes the failure reply carries at least one message.
                String message = ((JSONObject) messages.get(0)).get("message").toString();
                // Matches the exact message text for an invalid technician key; only this case
                // sets errorMsg. Other failed replies return false, with "Invalid URL" reported
                // against the ticket id as not existing.
                if ("failed".equals(res_status_status) && "Technician key in the request is invalid. Unable to authenticate.".equals(message)) {
                    this.errorMsg = I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError");
                    return false;
                } else if ("failed".equals(res_status_status)) {
                    if ("Invalid URL".equals(message)) {
                        requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Ticket_id_not_exists"));
                    }
                    return false;
                }
            }
        }
        if (ispmphelpdeskCriteria) {
            log.log(Level.FINEST, "Going to validate PMP entries Vs Ticketing system entries : ");
            // Criteria text is rewritten in place. "and" and "or" become && and ||, then each
            // criterion name is replaced by true or false before evaluateBooleanExpression runs.
            // "and" and "or" are replaced wherever they occur, so a name must not contain them. A
            // name is replaced only where it stands whole, so C1 leaves C10 alone.
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&");
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("or", "||");
            for (Object critcol : pmphelpdeskCriteriaColumns) {
                JSONArray crit = (JSONArray) critcol;
                log.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);
                // Both columns must exist; one missing column fails the whole check with false,
                // even if the expression would not have depended on it.
                if (helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn)) {
                    boolean checkValid = checkValid(pmpColumns.getProperty(pmpColumn), matchType, helpdeskColumns.getProperty(helpdeskColumn));
                    if (checkValid) {
                        // Example: criteria "C1 and C2" becomes "C1 && C2". If C1 passes and C2
                        // fails, the text ends as "true && false", which is then evaluated.
                        pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    } else {
                        pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                } else {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
            }
            // The rewritten text should by now hold only true, false, && and || for
            // evaluateBooleanExpression.
            ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
            // For the SDP app, approval_status must exist as a top-level leaf in the flattened
            // columns, otherwise the check fails.
            if ("SDP".equals(helpDeskAppName)) {
                if (!helpdeskColumns.containsKey("approval_status")) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                // Approval is ANDed in: if the expression is true but the status is, for example,
                // "Pending", the group result becomes false.
                boolean validCheck = checkValid(helpdeskColumns.getProperty("approval_status"), "EQUAL", "Approved");
                ispmphelpdeskResult = ispmphelpdeskResult && validCheck;
                // The release record is read before it is deleted so the audit update still has
                // its data. The match is case-sensitive, so "rejected" would not trigger this.
                if ("Rejected".equals(helpdeskColumns.getProperty("approval_status"))) {
                    DataObject dataObject = AccessControlUtils.getRequestReleaseDataObject(passwdId, userId);
                    PersistenceHandler.delete(AccessControlUtils.getRequestReleaseCriteria(passwdId, userId));
                    AccessControlUtils.updateRequestAuditTablePMPReject(dataObject);
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("java.VoidPasswordRequest.Password_rejected"));
                    return false;
                }
            }
            // A failed group does not stop later groups; each still runs and records its own
            // label, and the overall result stays false.
            result &= ispmphelpdeskResult;
            if (ispmphelpdeskResult) {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated PMP entries Vs Ticketing system entries & Output is : " + ispmphelpdeskResult);
        }
        // Compares ticket fields with fixed values. The ticket value is checkValid's first
        // argument, so LESS_THAN means the ticket value is below the configured one.
        if (ishelpdeskvalueCriteria) {
            log.log(Level.FINEST, "Going to validate Ticketing system entry values : ");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("or", "||");
            for (Object critcol : helpdeskvalueCriteriaColumns) {
                JSONArray crit = (JSONArray) critcol;
                log.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                helpdeskColumn = (String) crit.get(1);
                value = (String) crit.get(2);
                matchType = (String) crit.get(3);
                if (helpdeskColumns.containsKey(helpdeskColumn)) {
                    boolean validCheck = checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
                    if (validCheck) {
                        helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    } else {
                        helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                } else {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
            }
            ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
            if ("SDP".equals(helpDeskAppName)) {
                if (!helpdeskColumns.containsKey("approval_status")) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean validCheck = checkValid(helpdeskColumns.getProperty("approval_status"), "EQUAL", "Approved");
                ishelpdeskvalueResult = ishelpdeskvalueResult && validCheck;
                // In this group the rejection value compared is "Denied".
                if ("Denied".equals(helpdeskColumns.getProperty("approval_status"))) {
                    DataObject dataObject = AccessControlUtils.getRequestReleaseDataObject(passwdId, userId);
                    PersistenceHandler.delete(AccessControlUtils.getRequestReleaseCriteria(passwdId, userId));
                    AccessControlUtils.updateRequestAuditTablePMPReject(dataObject);
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("java.VoidPasswordRequest.Password_rejected"));
                    return false;
                }
            }
            result &= ishelpdeskvalueResult;
            if (ishelpdeskvalueResult) {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated Ticketing system entry values & Output is : " + ishelpdeskvalueResult);
        }
        // The argument order is reversed from the first group: the ticket value comes first, so
        // CONTAINS asks whether the ticket field contains the local value. This group has no
        // approval-status step.
        if (ishelpdeskPmpCriteria) {
            log.log(Level.FINEST, "Going to validate Ticketing system entries Vs PMP Entries : ");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("or", "||");
            int criteriaColumnSize = helpdeskPmpCriteriaColumns.size();
            for (int i = 0; i < criteriaColumnSize; i++) {
                JSONArray crit = (JSONArray) helpdeskPmpCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);
                if (helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn)) {
                    boolean checkValid = checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, pmpColumns.getProperty(pmpColumn));
                    if (checkValid) {
                        helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    } else {
                        helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                } else {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
            }
            ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
            result &= ishelpdeskpmpResult;
            if (ishelpdeskpmpResult) {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated Ticketing system entries Vs PMP entries & Output is : " + ishelpdeskpmpResult);

        }

        // The subject is recorded only on overall success; for changes it is read from the
        // prefixed title key, and a missing key gives "".
        if (result) {
            String subject = isChangeEnabled ? (helpdeskColumns.getProperty("PMP_SDP_CHANGE$_title") == null ? "" : helpdeskColumns.getProperty("PMP_SDP_CHANGE$_title")) : (helpdeskColumns.getProperty("subject") == null ? "" : helpdeskColumns.getProperty("subject"));
            requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"), subject);
        }
        return result;
    }

    /**
     * Reads the base URL and token from stored settings and always uses the changes endpoint. Any
     * failure, including an HTTP error status, since getInputStream throws then, is logged and
     * gives "". Callers therefore cannot tell a failed fetch from an empty description.
     */
    public static String getChangeDescription(String changeId) throws Exception {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            Hashtable helpdeskCred = HelpDeskUtil.getHelpDeskSettingAllCredential("SDPOP");
            String authToken = (String) helpdeskCred.get("AuthToken");
            String hdUrl = (String) helpdeskCred.get("HDUrl");
            JSONObject jo = null;
            String request = null;
            request = hdUrl + "/api/v3/changes/" + changeId;

            URL url = new URL(request);

            if (hdUrl.startsWith("https")) {
                // The HTTPS connection is held as its HttpURLConnection supertype, so one variable
                // serves both schemes.
                connection = ProxyServerUtil.getHTTPSURLConnection(url);
            } else {
                connection = ProxyServerUtil.getHTTPURLConnection(url);
            }
            connection.setRequestProperty("authtoken", authToken);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            JSONParser jp = new JSONParser();
            Object parsed = jp.parse(reader);
            jo = (JSONObject) parsed;

            log.log(Level.FINEST, "Ouput from Ticketing system while getting change description: " + jo);
            String desc = "";
            // A missing change object, a missing description key or a null description all give
            // "".
            if (jo.containsKey("change")) {
                JSONObject changeObject = (JSONObject) jo.get("change");
                if (changeObject.containsKey("description")) {
                    desc = changeObject.get("description") == null ? "" : changeObject.get("description").toString();
                }
            }
            return desc;
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            return "";
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends description plus an HTML link to the recording player as the change's description in a
     * PUT. The text passed in is therefore the full description that goes into the request;
     * getChangeDescription supplies the current text. Failures are logged, not thrown.
     */
    public static void invokeUpdateChangeSDPAPI(String auditId, String changeId, String type, String description) throws Exception {
        BufferedWriter writer = null;
        OutputStream os = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            Hashtable helpdeskCred = HelpDeskUtil.getHelpDeskSettingAllCredential("SDPOP");
            String authToken = (String) helpdeskCred.get("AuthToken");
            String hdUrl = (String) helpdeskCred.get("HDUrl");
            JSONObject jo = null;
            String request = null;
            request = hdUrl + "/api/v3/changes/" + changeId;

            URL url = new URL(request);
            // The player link is built on this access URL, with auditId and type appended as raw
            // query values.
            String accessUrl = PersistenceHandler.getAccessURLWithOutOrg();

            if (hdUrl.startsWith("https")) {
                connection = ProxyServerUtil.getHTTPSURLConnection(url);
            } else {
                connection = ProxyServerUtil.getHTTPURLConnection(url);
            }
            // The body is form-encoded with a single field, input_data=<URL-encoded JSON>. For
            // example {"change":{"description":"x"}} is sent as input_data=%7B%22change%22... .
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("authtoken", authToken);
            connection.setDoOutput(true);
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            String playBackURL = "<br><br>Remote session recording: <a href=\"" + accessUrl + "/RDPPlayer.cc?auditId=" + auditId + "&type=" + type + "\" target=\"_blank\">Click here</a>";
            description = description + playBackURL;
            json1.put("description", description);
            json2.put("change", json1);
            String inputData = json2.toString();
            // Getting the output stream opens the connection, so the request method and headers
            // must all be set before this line.
            os = connection.getOutputStream();
            StringBuilder input = new StringBuilder();
            input.append(URLEncoder.encode("input_data", "UTF-8"));
            input.append("=");
            input.append(URLEncoder.encode(inputData, "UTF-8"));

            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(input.toString());
            writer.flush();
            connection.connect();

            // Reading the response completes the request; the parsed reply is only logged.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            JSONParser jp = new JSONParser();
            Object parsed = jp.parse(reader);
            jo = (JSONObject) parsed;

            log.log(Level.FINEST, "Ouput from Ticketing system : " + jo);

        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (writer != null) {
                writer.close();
            }
            if (os != null) {
                os.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public JSONObject helpdeskCheckGetAllAttributes(String helpdeskRequestId) {
        Hashtable credentialDetails = null;

        HashMap<String, String> getAttributeFromUDFFields = null;
        JSONObject ticketJson;
        ticketJson = new JSONObject();
        int time = -1;
        try {
            credentialDetails = HelpDeskUtil.getHelpDeskSettingCredential();

            // Maps the logical names ACCOUNTNAME, DEVICENAME and TIME to the ticket's user-defined
            // field names, using metadata fetched from the same server.
            getAttributeFromUDFFields = HelpDeskUtil.getDefinedFieldsAttributeName(HelpDeskUtil.metaInfoFetch((String) credentialDetails.get("HDUrl"), (String) credentialDetails.get("AuthToken"), "SDPOP"));
            ticketJson = helpdeskCheck("", (String) credentialDetails.get("HDUrl"), (String) credentialDetails.get("AuthToken"), helpdeskRequestId, "0");

            // If helpdeskCheck fetched a change, there is no "request" key. ticketJson then
            // becomes null, the next line throws, and null is returned after the logging.
            ticketJson = (JSONObject) ticketJson.get("request");
            if (!("Closed".equals(((JSONObject) (ticketJson.get("status"))).get("name"))) && ticketJson.containsKey("approval_status") && "Approved".equals(((JSONObject) (ticketJson.get("approval_status"))).get("name"))) {
                ticketJson = (JSONObject) ticketJson.get("udf_fields");
                // A logical name missing from the field map looks up a null key, so its value is
                // stored as null.
                ticketJson.put("ACCOUNTNAME", ticketJson.get(getAttributeFromUDFFields.get("ACCOUNTNAME")));
                ticketJson.put("DEVICENAME", ticketJson.get(getAttributeFromUDFFields.get("DEVICENAME")));
                ticketJson.put("TIME", ticketJson.get(getAttributeFromUDFFields.get("TIME")));
            }

        } catch (MalformedURLException ex) {
            // MalformedURLException is a subclass of IOException, so it must be caught first to
            // get its own message.
            log.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
        } catch (IOException ex) {
            log.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n");

            log.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (Error | Exception er) {
            log.log(Level.SEVERE, er.getMessage());
            log.log(Level.FINEST, er.getMessage(), er);
        }
        return ticketJson;
    }

}
