/*
 * Fetches one ticket from a remote helpdesk REST API and decides whether it meets configured
 * access criteria. createJWTToken posts a username and password to the login endpoint and returns
 * the response body as a token. getRecordFromHelix sends that token as an "AR-JWT" Authorization
 * header on a GET against the form chosen from the ticket id prefix. checkViewHelpDeskRequest
 * validates the parsed reply, flattens the first entry's values into string columns, and evaluates
 * up to three boolean criteria expressions over those columns and the caller's columns. errorMsg
 * and requestProperties are per-instance results that callers read through the getters after a
 * check; errorMsg is only written on failure paths.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
 * Implements the ticketing interface for one helpdesk backend; instances carry the result state of
 * their latest check, so one instance is not meant to serve concurrent checks.
 */
public class BMCHelixImpl implements TicketingSystemInterface {

    static Logger LOG = Logger.getLogger(BMCHelixImpl.class.getName());

    /**
     * Any HTTP status at or above this is an error: the body is read from the error stream, login
     * throws, and validateTicket rejects the record.
     */
    private static final int FAILURE_CODE = 400;
    private static final String CONTENT_TYPE = "application/json";
    private static final String ACCEPT_HEADER = "Accept";

    /**
     * The form name and a "q" qualification are appended to this path to read entries.
     */
    private static final String API_ENTRY_POINT = "/api/arsys/v1/entry";
    private static final String JWT_LOGIN_ENDPOINT = "/api/jwt/login";

    /**
     * Keys looked up in credentialDetails; the value under AUTHTOKEN is sent as the login password
     * and CLIENTID as the username.
     */
    private static final String CRED_URL = "TICKETINGSYSTEMURL";
    private static final String CRED_USERNAME = "CLIENTID";
    private static final String CRED_PASSWORD = "AUTHTOKEN";

    // Maps a ticket id prefix to the Helix form it is read from and the field holding the id
    private static class FormTypeMapping {
        /**
         * Matched against the whole ticket id with String.matches, so "XINC123" fits the INC
         * pattern while WOI and REQ ids must start with their prefix.
         */
        final String idPattern;
        final String readForm;
        final String idFieldName;

        FormTypeMapping(String idPattern, String readForm, String idFieldName) {
            this.idPattern = idPattern;
            this.readForm = readForm;
            this.idFieldName = idFieldName;
        }
    }

    /**
     * At most one pattern can match a given id, because each requires its own prefix directly
     * before the trailing digits, so HashMap iteration order does not change the chosen form.
     */
    private static final Map<String, FormTypeMapping> FORM_TYPE_MAPPINGS = new HashMap<>();

    static {
        FORM_TYPE_MAPPINGS.put("INC", new FormTypeMapping("^[A-Z]*(INC)[0-9]+$",
                "HPD:IncidentInterface", "Incident Number"));
        FORM_TYPE_MAPPINGS.put("CHG", new FormTypeMapping("^[A-Z]*(CHG)[0-9]+$",
                "CHG:ChangeInterface", "Change Number"));
        FORM_TYPE_MAPPINGS.put("WOI", new FormTypeMapping("^(WOI)[0-9]+$",
                "WOI:WorkOrderInterface", "Work Order ID"));
        FORM_TYPE_MAPPINGS.put("REQ", new FormTypeMapping("^(REQ)[0-9]+$",
                "SRM:Request", "Request Number"));
    }

    private String errorMsg = null;
    private Properties requestProperties = null;

    @Override
    public String getErrorMsg() {
        return this.errorMsg;
    }

    @Override
    public Properties getRequestProperties() {
        return this.requestProperties;
    }

    @Override
    public JSONObject helpdeskCheck(String tsType, String tsUrl, String authToken, String ticketId, String operation) throws Exception {
        LOG.log(Level.FINEST, "BMCHelixImpl.helpdeskCheck tsType={0} ticketId={1}", new String[]{tsType, ticketId});

        Object storedClientId = HelpDeskUtil.getHelpDeskSettingAllCredential("BMCHelix").get("ClientID");
        String username = (storedClientId != null) ? storedClientId.toString() : null;

        // A second, guarded lookup runs only when the first gives nothing; an exception there
        // leaves the username empty instead of failing the call.
        if (username == null || username.isEmpty()) {
            try {
                Hashtable bhCred = HelpDeskUtil.getHelpDeskSettingAllCredential("BMCHelix");
                Object clientId = bhCred.get("ClientID");
                username = (clientId != null) ? clientId.toString() : "";
            } catch (Exception e) {
                LOG.log(Level.INFO, "BMCHelixImpl: could not fetch stored ClientID ", e);
                username = "";
            }
        }

        // The token must exist before the record read, since getRecordFromHelix sends it in the
        // Authorization header.
        String jwtToken = createJWTToken(tsUrl, username, authToken);
        return getRecordFromHelix(tsUrl, jwtToken, ticketId);
    }

    @Override
    public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns,
                                            Properties credentialDetails, JSONObject criteriaDetails) throws Exception {
        LOG.log(Level.FINEST, "BMCHelixImpl.checkViewHelpDeskRequest ticketId {0}", new String[]{ticketId});

        String helixUrl = credentialDetails.getProperty(CRED_URL);
        String username = credentialDetails.getProperty(CRED_USERNAME);
        String password = credentialDetails.getProperty(CRED_PASSWORD);

        // URL and password are required, while a missing username is sent as an empty string.
        if (helixUrl == null || helixUrl.trim().isEmpty()) {
            errorMsg = "BMC Helix URL not configured (" + CRED_URL + ").";
            return false;
        }
        if (password == null || password.trim().isEmpty()) {
            errorMsg = "BMC Helix password not configured (" + CRED_PASSWORD + ").";
            return false;
        }
        if (username == null) {
            username = "";
        }

        String jwtToken;
        try {
            jwtToken = createJWTToken(helixUrl.trim(), username.trim(), password.trim());
        } catch (Exception e) {
            errorMsg = "BMC Helix authentication failed: " + e.getMessage();
            return false;
        }

        JSONObject response;
        try {
            response = getRecordFromHelix(helixUrl.trim(), jwtToken, ticketId);
        } catch (Exception e) {
            errorMsg = "Failed to retrieve ticket from BMC Helix: " + e.getMessage();
            return false;
        }

        // validateTicket also replaces requestProperties with a new empty map, so it must run
        // before any criteria code writes to it.
        if (!validateTicket(response, ticketId, criteriaDetails)) {
            return false;
        }

        boolean result = true;

        // Each criterion type is an expression string, an array of rows and an enable flag; the
        // flag must be present, because unboxing a missing Boolean throws.
        String pmphelpdeskCriteria = (String) criteriaDetails.get("PMPTICKETCRITERIA");
        JSONArray pmphelpdeskCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
        boolean ispmphelpdeskCriteria = (Boolean) criteriaDetails.get("ISPMPTICKETCRITERIA");

        String helpdeskPmpCriteria = (String) criteriaDetails.get("HDTICKETCRITERIA");
        JSONArray helpdeskPmpCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
        boolean ishelpdeskPmpCriteria = (Boolean) criteriaDetails.get("ISHDTICKETCRITERIA");

        String helpdeskvalueCriteria = (String) criteriaDetails.get("TICKETVALUECRITERIA");
        JSONArray helpdeskvalueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
        boolean ishelpdeskvalueCriteria = (Boolean) criteriaDetails.get("ISTICKETVALUECRITERIA");

        // Flatten the ticket fields into helpdesk columns, nested keys as "inner@outer"
        Properties helpdeskColumns = new Properties();
        // validateTicket has already ensured entries is non-empty and values is non-null, so only
        // the first entry is read. Example: {"Status":"Assigned","Owner":{"Name":"x"}} yields
        // Status=Assigned and Name@Owner=x, and a null scalar becomes "".
        JSONArray entries = (JSONArray) response.get("entries");
        JSONObject entry = (JSONObject) entries.get(0);
        JSONObject values = (JSONObject) entry.get("values");
        Set keys = values.keySet();
        Iterator iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object keyValue = values.get(key);
            if (keyValue instanceof JSONObject) {
                getInnerJsonObject(helpdeskColumns, key, keyValue);
            } else if (keyValue instanceof JSONArray) {
                getInnerJsonArray(helpdeskColumns, key, keyValue);
            } else {
                String keyValue1 = (values.get(key) == null) ? "" : values.get(key).toString();
                helpdeskColumns.setProperty(key, keyValue1);
                // The full text stays under its own key; the multiline step only adds extra
                // "Name@key" and plain "Name" columns.
                if (keyValue1.contains("\n")) {
                    expandMultilineField(helpdeskColumns, key, keyValue1);
                }
            }
        }

        if (ispmphelpdeskCriteria) {
            // Each row is [name, PMP column, helpdesk column, match type], and each name in the
            // expression is replaced by the row's match result. Example: "C1 and C2" with C1
            // matching and C2 not becomes "true && false", which evaluates to false.
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&");
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("or", "||");

            for (int i = 0; i < pmphelpdeskCriteriaColumns.size(); i++) {
                JSONArray crit = (JSONArray) pmphelpdeskCriteriaColumns.get(i);
                String criteriaName = (String) crit.get(0);
                String pmpColumn = (String) crit.get(1);
                String helpdeskColumn = (String) crit.get(2);
                String matchType = (String) crit.get(3);

                // A column missing on either side records this block as failed and returns at
                // once, skipping later blocks and the summary.
                if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn)) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean match = HelpDeskUtil.checkValid(pmpColumns.getProperty(pmpColumn), matchType, helpdeskColumns.getProperty(helpdeskColumn));
                // Pattern.quote keeps regex characters in a name literal, and the word-boundary
                // lookarounds stop "C1" from being replaced inside "C10".
                pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", String.valueOf(match));
            }
            boolean ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
            // Combining with &= means a later block can only keep or clear the result, never
            // restore it to true.
            result &= ispmphelpdeskResult;
            requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), ispmphelpdeskResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied") : I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
        }

        // Rows here are [name, helpdesk column, fixed value, match type], comparing the ticket's
        // value with a constant rather than with a PMP column.
        if (ishelpdeskvalueCriteria) {
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("or", "||");

            for (int i = 0; i < helpdeskvalueCriteriaColumns.size(); i++) {
                JSONArray crit = (JSONArray) helpdeskvalueCriteriaColumns.get(i);
                String criteriaName = (String) crit.get(0);
                String helpdeskColumn = (String) crit.get(1);
                String value = (String) crit.get(2);
                String matchType = (String) crit.get(3);

                if (!helpdeskColumns.containsKey(helpdeskColumn)) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean match = HelpDeskUtil.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
                helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", String.valueOf(match));
            }
            boolean ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
            result &= ishelpdeskvalueResult;
            requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), ishelpdeskvalueResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied") : I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
        }

        // Same shape as the first block, but checkValid receives the helpdesk value first and the
        // PMP value second.
        if (ishelpdeskPmpCriteria) {
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("or", "||");

            for (int i = 0; i < helpdeskPmpCriteriaColumns.size(); i++) {
                JSONArray crit = (JSONArray) helpdeskPmpCriteriaColumns.get(i);
                String criteriaName = (String) crit.get(0);
                String pmpColumn = (String) crit.get(1);
                String helpdeskColumn = (String) crit.get(2);
                String matchType = (String) crit.get(3);

                if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn)) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean match = HelpDeskUtil.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, pmpColumns.getProperty(pmpColumn));
                helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", String.valueOf(match));
            }
            boolean ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
            result &= ishelpdeskpmpResult;
            requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), ishelpdeskpmpResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied") : I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
        }

        // The subject entry is added only on overall success, taking Summary, else Description,
        // else "".
        if (result) {
            String summary = helpdeskColumns.getProperty("Summary", helpdeskColumns.getProperty("Description", ""));
            requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"), summary);
        }

        return result;
    }

    @Override
    public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns,
                                            Properties credentialDetails, JSONObject criteriaDetails,
                                            String helpDeskAppName, Long passwdId, Long userId) throws Exception {
        // Delegates and ignores the application name and the password and user ids.
        return checkViewHelpDeskRequest(ticketId, pmpColumns, credentialDetails, criteriaDetails);
    }

    /**
     * Sends a form-encoded POST and returns the trimmed response body as the token; a status of
     * 400 or more throws with the body in the message.
     */
    private static String createJWTToken(String helixUrl, String username, String password) throws Exception {
        String authUrl = helixUrl + JWT_LOGIN_ENDPOINT;
        LOG.log(Level.FINEST, "BMC Helix JWT login: {0}", new String[]{authUrl});

        URL url = new URL(authUrl);
        HttpsURLConnection conn = ProxyServerUtil.getHTTPSURLConnection(url);

        // The defaults are 30000 ms to connect and 10000 ms to read; a system property replaces a
        // default only when it is all digits, and a digit string beyond int range makes parseInt
        // throw.
        int connTimeOut = 30000;
        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
        if (cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)) {
            connTimeOut = Integer.parseInt(cTimeout);
        }
        int readTimeOut = 10000;
        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
        if (rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)) {
            readTimeOut = Integer.parseInt(rTimeout);
        }

        conn.setConnectTimeout(connTimeOut);
        conn.setReadTimeout(readTimeOut);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("X-Requested-By", "XMLHttpRequest");
        conn.setDoOutput(true);

        // URLEncoder turns a space into "+" and "&" into "%26", so a password such as "a b&c" is
        // sent as "a+b%26c" and cannot split the form fields.
        String body = "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");

        OutputStream outputStream = conn.getOutputStream();
        outputStream.write(body.getBytes("UTF-8"));
        outputStream.flush();
        outputStream.close();

        int code = conn.getResponseCode();
        LOG.log(Level.INFO, "JWT Response Code: {0}", new int[]{code});

        InputStream stream = (code < FAILURE_CODE) ? conn.getInputStream() : conn.getErrorStream();
        StringBuilder responseBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        // readLine drops line breaks, so a multi-line body is joined into one line before
        // trimming.
        while ((line = reader.readLine()) != null) {
            responseBuilder.append(line);
        }
        reader.close();

        if (code >= FAILURE_CODE) {
            throw new RuntimeException("JWT token request failed (HTTP " + code + "): " + responseBuilder);
        }

        return responseBuilder.toString().trim();
    }

    /**
     * Example: "INC000123" selects the incident form and produces the qualification 'Incident
     * Number'="INC000123", which is URL-encoded into "q" after the entry path and the form name.
     * The form name itself is not encoded.
     */
    private static JSONObject getRecordFromHelix(String helixUrl, String jwtToken, String ticketId) throws Exception {
        FormTypeMapping mapping = getFormTypeMapping(ticketId);

        String qualification = "'" + mapping.idFieldName + "'=\"" + quoteQualificationValue(ticketId) + "\"";
        String encoded = URLEncoder.encode(qualification, "UTF-8");
        String apiUrl = helixUrl + API_ENTRY_POINT + "/" + mapping.readForm + "?q=" + encoded;
        LOG.log(Level.FINEST, "BMC Helix GET: {0}", new String[]{apiUrl});

        URL url = new URL(apiUrl);
        HttpsURLConnection conn = ProxyServerUtil.getHTTPSURLConnection(url);

        int connTimeOut = 30000;
        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
        if (cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)) {
            connTimeOut = Integer.parseInt(cTimeout);
        }
        int readTimeOut = 10000;
        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
        if (rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)) {
            readTimeOut = Integer.parseInt(rTimeout);
        }

        conn.setConnectTimeout(connTimeOut);
        conn.setReadTimeout(readTimeOut);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Authorization", "AR-JWT " + jwtToken);

        int code = conn.getResponseCode();
        LOG.log(Level.FINEST, "Helix GET Response Code: {0}", new int[]{code});

        InputStream stream = (code < FAILURE_CODE) ? conn.getInputStream() : conn.getErrorStream();
        StringBuilder recordBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            recordBuilder.append(line);
        }
        reader.close();

        LOG.log(Level.FINEST, "Helix GET Response: {0}", recordBuilder);

        JSONParser parser = new JSONParser();
        // The body is parsed whatever the status, so an error reply must also be a JSON object, or
        // parse or cast throws.
        JSONObject obj = (JSONObject) parser.parse(recordBuilder.toString());
        // Stored as a long because validateTicket casts it to Long.
        obj.put("responseCode", (long) code);
        return obj;
    }

    // Doubles embedded double quotes so the value stays a single string literal in the qualification
    private static String quoteQualificationValue(String value) {
        // Example: ab"c becomes ab""c, and a null id becomes the text "null" through
        // String.valueOf.
        return String.valueOf(value).replace("\"", "\"\"");
    }

    // Falls back to the incident form when the id matches no known prefix
    private static FormTypeMapping getFormTypeMapping(String ticketId) {
        if (ticketId != null) {
            for (FormTypeMapping m : FORM_TYPE_MAPPINGS.values()) {
                if (ticketId.matches(m.idPattern)) {
                    return m;
                }
            }
        }
        return FORM_TYPE_MAPPINGS.get("INC");
    }

    /**
     * Checks in order: HTTP status, presence of entries, a non-empty entries array, then a values
     * object on the first entry. Each failure sets errorMsg and returns false. A reply without
     * responseCode is treated as 200.
     */
    private boolean validateTicket(JSONObject response, String ticketId, JSONObject criteriaDetails) throws Exception {
        requestProperties = new Properties();

        long responseCode = response.containsKey("responseCode") ? (Long) response.get("responseCode") : 200L;

        if (responseCode >= FAILURE_CODE) {
            errorMsg = "BMC Helix returned HTTP " + responseCode + " for ticket: " + ticketId;
            // The server's "message" field, when present, is surfaced to the caller as an Error
            // Message request property.
            Object msg = response.get("message");
            if (msg != null) {
                requestProperties.put("Error Message", msg.toString());
            }
            return false;
        }

        if (!response.containsKey("entries")) {
            errorMsg = "Ticket not found in BMC Helix: " + ticketId;
            return false;
        }

        JSONArray entries = (JSONArray) response.get("entries");
        if (entries == null || entries.isEmpty()) {
            errorMsg = "No record returned from BMC Helix for ticket: " + ticketId;
            return false;
        }

        JSONObject entry = (JSONObject) entries.get(0);
        JSONObject values = (JSONObject) entry.get("values");
        if (values == null) {
            errorMsg = "Ticket record has no 'values' object: " + ticketId;
            return false;
        }

        return true;
    }

    /**
     * Flattens one level only: each inner key becomes "inner@outer", and deeper objects are stored
     * through toString. Exceptions are logged and swallowed, so columns written before the error
     * remain.
     */
    private static void getInnerJsonObject(Properties helpdeskColumns, String key, Object keyValue) {
        try {
            JSONObject reqInnerData = (JSONObject) keyValue;
            Set keys2 = reqInnerData.keySet();
            Iterator iterator = keys2.iterator();
            while (iterator.hasNext()) {
                String key2 = (String) iterator.next();
                String key2key1 = key2 + "@" + key;
                String keyValue2 = reqInnerData.get(key2) == null ? "" : reqInnerData.get(key2).toString();
                helpdeskColumns.setProperty(key2key1, keyValue2);
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Error in getInnerJsonObject ", ex);
        }
    }

    // Values of the same inner key across array elements are joined with commas
    private static void getInnerJsonArray(Properties helpdeskColumns, String key, Object keyValue) {
        // Example: Assignees=[{"Name":"a"},{"Name":"b"}] gives Name@Assignees="a,b". Non-object
        // elements are skipped, an empty array adds nothing, and null inner values become the text
        // "null" instead of "".
        try {
            JSONArray reqInnerData = (JSONArray) keyValue;
            HashMap<String, String> arrayMap = new HashMap<>();
            int size = reqInnerData.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Object innerArray = reqInnerData.get(i);
                    if (innerArray instanceof JSONObject) {
                        JSONObject arrayObj = (JSONObject) innerArray;
                        Set keys2 = arrayObj.keySet();
                        Iterator iterator = keys2.iterator();
                        while (iterator.hasNext()) {
                            String innerKey = (String) iterator.next();
                            String newKey = innerKey + "@" + key;
                            String newKeyValue = arrayObj.get(innerKey) == null ? "null" : arrayObj.get(innerKey).toString();
                            if (arrayMap.containsKey(newKey)) {
                                String existingValue = arrayMap.get(newKey);
                                arrayMap.put(newKey, existingValue + "," + newKeyValue);
                            } else {
                                arrayMap.put(newKey, newKeyValue);
                            }
                        }
                    }
                }
                for (String mainKey : arrayMap.keySet()) {
                    helpdeskColumns.setProperty(mainKey, arrayMap.get(mainKey));
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Error in getInnerJsonArray ", ex);
        }
    }

    // Splits "Name: value" lines of a multiline field into their own columns
    private static void expandMultilineField(Properties helpdeskColumns, String parentKey, String multilineValue) {
        try {
            String[] lines = multilineValue.split("\n");
            for (String line : lines) {
                line = line.trim();
                int colonIdx = line.indexOf(": ");
                // A line needs ": " after at least one character, so lines that begin with ": " or
                // have no colon-space are ignored.
                if (colonIdx > 0) {
                    String subKey = line.substring(0, colonIdx).trim();
                    String subValue = line.substring(colonIdx + 2).trim();
                    helpdeskColumns.setProperty(subKey + "@" + parentKey, subValue);
                    // The plain key is written only if absent, so an earlier column keeps its
                    // value, though a later top-level field with the same name still overwrites
                    // it.
                    if (!helpdeskColumns.containsKey(subKey)) {
                        helpdeskColumns.setProperty(subKey, subValue);
                    }
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Error in expandMultilineField ", ex);
        }
    }
}
