/*
 * Checks whether a helpdesk ticket meets configured criteria by fetching it over the helpdesk's
 * REST API. Every fetch goes through fetchTicket, which opens a session with the app and user
 * tokens split from the stored AUTHTOKEN, reads the ticket, and closes the session in a finally
 * block. checkViewHelpDeskRequest flattens the ticket into Properties and evaluates up to three
 * criteria expressions with checkValid and PMPUtils.evaluateBooleanExpression. It records each
 * group's outcome in requestProperties, which is replaced at the start of every full check.
 * errorMsg is written only on an authentication failure and keeps its value across later calls.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Helpdesk interface implementation for GLPI.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class GLPIImpl implements TicketingSystemInterface {

    private static final Logger LOG = Logger.getLogger(GLPIImpl.class.getName());

    // Written only when checkViewHelpDeskRequest sees a 401 or 403 error object, and not reset by
    // later calls, so it can still hold a message from an earlier check.
    private String errorMsg = null;

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }
    
    // Null until the first full checkViewHelpDeskRequest call. That call gives it a fresh
    // Properties mapping localized labels to the outcome of each criteria group, the error text
    // for the request id, or the ticket subject.
    private Properties requestProperties = null;
        
    @Override
    public Properties getRequestProperties() {
        return requestProperties;
    }
    
    // Returns the raw ticket JSON as fetched, or the error object when the fetch fails; the
    // nested-key walk below only feeds a log line.
    @Override
    public JSONObject helpdeskCheck(String helpdeskType, String helpdeskUrl, String authToken,
            String ticketId, String operation) throws Exception {
        LOG.log(java.util.logging.Level.FINEST, "GLPI helpdeskCheck - ticketId: {0}", ticketId);
        // Index 0 is the app token and index 1 the user token; splitCredentials always returns two
        // elements, so both reads are in range.
        String[] tokens = splitCredentials(authToken);
        String appToken  = tokens[0];
        String userToken = tokens[1];
        JSONObject ticketJson = fetchTicket(helpdeskUrl, appToken, userToken, ticketId);
        // The responseCode is removed from error objects here, so this caller receives only the
        // localized error text.
        if(ticketJson.containsKey("error")) {
            ticketJson.remove("responseCode");
            return ticketJson;
        }
        // Builds one FINEST log line listing each top-level key and, for nested objects, each
        // key@parent pair; the returned JSON is not changed.
        StringBuilder parsedOutputBuilder = new StringBuilder();
        Set keys = ticketJson.keySet();
        Iterator keyIterator = keys.iterator();
        while(keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Object value = ticketJson.get(key);
            parsedOutputBuilder.append("\n").append(key).append(" - ").append(value);
            if(value instanceof JSONObject) {
                JSONObject obj = (JSONObject) value;
                Set firstLevelKeys = obj.keySet();
                Iterator firstLevelKeyIterator = firstLevelKeys.iterator();
                while(firstLevelKeyIterator.hasNext()) {
                    String key2 = (String) firstLevelKeyIterator.next();
                    parsedOutputBuilder.append("\n").append(key2).append("@").append(key).append(" - ").append(obj.get(key2));
                }
            }
        }
        LOG.log(java.util.logging.Level.FINEST, "Parsed output from GLPI: {0}", parsedOutputBuilder.toString());
        return ticketJson;
    }

    // Compares two column values by operator name. The six text operators ignore case and need
    // both values non-null. Every other operator name parses both sides as long and compares them
    // numerically. Example: EQUAL with "Open" and "open" gives true; LESS_THAN with "5" and "12"
    // gives true because the compareTo result is negative.
    public boolean checkValid(String requestColumnValue, String operator, String pmpColumnVal) {
        LOG.log(java.util.logging.Level.FINEST, "GLPI checkValid - value1: {0}", requestColumnValue);
        LOG.log(java.util.logging.Level.FINEST, "GLPI checkValid - value2: {0}", pmpColumnVal);
        LOG.log(java.util.logging.Level.FINEST, "GLPI checkValid - matchType: {0}", operator);
        boolean output = false;
        if("EQUAL".equals(operator)) {
            output = requestColumnValue.equalsIgnoreCase(pmpColumnVal);
        }
        else if("NOT_EQUAL".equals(operator)) {
            output = !(requestColumnValue.equalsIgnoreCase(pmpColumnVal));
        }
        else if("CONTAINS".equals(operator)) {
            output = requestColumnValue.toLowerCase().contains(pmpColumnVal.toLowerCase());
        }
        else if("NOT_CONTAINS".equals(operator)) {
            output = !(requestColumnValue.toLowerCase().contains(pmpColumnVal.toLowerCase()));
        }
        else if("STARTS_WITH".equals(operator)) {
            output = requestColumnValue.toLowerCase().startsWith(pmpColumnVal.toLowerCase());
        }
        else if("ENDS_WITH".equals(operator)) {
            output = requestColumnValue.toLowerCase().endsWith(pmpColumnVal.toLowerCase());
        }
        else {
            // Every operator not matched above lands here; if it is none of the four comparison
            // names below, output stays false.
            Long col1 = null;
            Long col2 = null;
            try {
                // An empty side, or a second value of "0" or "-1", makes the comparison false
                // before any parsing, so GREATER_THAN with "5" and "0" returns false.
                if(requestColumnValue.isEmpty() || "0".equals(pmpColumnVal) || "-1".equals(pmpColumnVal) || pmpColumnVal.isEmpty()) {
                    return false;
                }
                col1 = Long.parseLong(requestColumnValue);
                col2 = Long.parseLong(pmpColumnVal);
            }
            catch(Exception ex) {
                // Non-numeric text, numbers outside the long range and null values all raise an
                // exception in the checks or parsing above and end here as false.
                return false;
            }
            // The result is negative, zero or positive. For example, 7 against 7 gives zero, so
            // both LESS_THAN_EQUAL and GREATER_THAN_EQUAL hold.
            int result = col1.compareTo(col2);
            if("LESS_THAN".equals(operator)) {
                output = result < 0;
            }
            else if("GREATER_THAN".equals(operator)) {
                output = result > 0;
            }
            else if("LESS_THAN_EQUAL".equals(operator)) {
                output = result <= 0;
            }
            else if("GREATER_THAN_EQUAL".equals(operator)) {
                output = result >= 0;
            }
        }
        LOG.log(java.util.logging.Level.FINEST, "GLPI checkValid - output: {0}", output);
        return output;
    }

    @Override
    public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns,
            Properties credentialDetails, JSONObject criteriaDetails) throws Exception {
        // Delegates to the full overload with an empty app name and zero ids.
        return checkViewHelpDeskRequest(ticketId, pmpColumns, credentialDetails, criteriaDetails, "", 0l, 0l);
    }

    // Returns true only when the ticket is fetched, every column named by an enabled group exists,
    // and every enabled group's expression evaluates to true. Each group rewrites its expression
    // by replacing each criteria name with the literal true or false from checkValid, then
    // evaluates the resulting string.
    @Override
    public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns,
            Properties credentialDetails, JSONObject criteriaDetails,
            String helpdeskAppName, Long passwordId, Long userId) throws Exception {
    	
        // Starts true, so when no criteria group is enabled any ticket that can be fetched passes.
        boolean result = true;
        
        // AUTHTOKEN holds both tokens joined by "||"; TICKETINGSYSTEMURL is the server base URL,
        // with or without trailing slashes.
        String authToken   = credentialDetails.getProperty("AUTHTOKEN");
        String helpdeskUrl = credentialDetails.getProperty("TICKETINGSYSTEMURL");
        String[] tokens = splitCredentials(authToken);
        String appToken  = tokens[0];
        String userToken = tokens[1];

        // Each group has an expression string, an array of criteria entries and an enable flag.
        // The flags are unboxed from Boolean, so criteriaDetails must carry all three ISxxx keys
        // or a NullPointerException is thrown.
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
        
        // Replaced before the fetch, so entries from an earlier call are dropped even when this
        // call fails.
        requestProperties = new Properties();
        
        LOG.log(java.util.logging.Level.FINEST, "GLPI checkViewHelpDeskRequest - ticketId: {0}", ticketId);
        LOG.log(java.util.logging.Level.FINEST, "GLPI criteriaDetails: {0}", criteriaDetails);
        
        JSONObject ticketJson = fetchTicket(helpdeskUrl, appToken, userToken, ticketId);
        if(ticketJson.containsKey("error")) {
            // A missing responseCode counts as 500. The error objects built for an empty array or
            // a server message carry no code and take this route.
            int responseCode = ticketJson.containsKey("responseCode") ? ((Long) ticketJson.get("responseCode")).intValue() : 500;
            // Authentication failures are reported through getErrorMsg; every other fetch error is
            // stored in requestProperties under the request-id label.
            if(responseCode == 401 || responseCode == 403) {
                errorMsg = (String) ticketJson.get("error");
                return false;
            }
            // Other errors (e.g. ticket not found) fail the validation and are
            // recorded against the request id
            requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id"),(String) ticketJson.get("error"));
            return false;
        }
        // Criteria columns are looked up by flattened names: top-level keys as they are, nested
        // ones as key@parent, and status, type and priority as their text labels.
        Properties helpdeskColumns = flattenTicket(ticketJson);
        
        if(ispmphelpdeskCriteria) {
            LOG.log(java.util.logging.Level.FINEST, "GLPI: validating PMP vs Ticket criteria");
            // Turns the words and/or into && and ||. Example: "c1 and c2" with c1 true and c2
            // false becomes "true && false", which evaluates to false.
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&").replaceAll("or", "||");
            int size = pmphelpdeskCriteriaColumns.size();
            for(int idx=0; idx<size; idx++) {
                // Each entry is [criteriaName, pmpColumn, helpdeskColumn, matchType]. The PMP
                // value is passed to checkValid as the first argument and the ticket value as the
                // second.
                JSONArray crit = (JSONArray) pmphelpdeskCriteriaColumns.get(idx);
                String criteriaName = (String) crit.get(0);
                String pmpColumn = (String) crit.get(1);
                String helpdeskColumn = (String) crit.get(2);
                String matchType = (String) crit.get(3);
                // A column missing on either side fails the whole check at once, and later groups
                // are not evaluated.
                if(!(helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn))) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean critResult = checkValid(pmpColumns.getProperty(pmpColumn), matchType, helpdeskColumns.getProperty(helpdeskColumn));
                // Only whole-word names are replaced: the lookarounds keep the name c1 from
                // matching inside c10, and Pattern.quote keeps regex characters in a name literal.
                pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", (critResult ? "true" : "false"));
            }
            ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
            // Combined with &=, so a failing group makes result false while later groups still run
            // and record their outcome.
            result &= ispmphelpdeskResult;
            requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), 
                    (ispmphelpdeskResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"): I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed")));
            LOG.log(java.util.logging.Level.FINEST, "GLPI PMP vs Ticket result: {0}", ispmphelpdeskResult);
        }
        
        if(ishelpdeskvalueCriteria) {
            LOG.log(java.util.logging.Level.FINEST, "GLPI: validating Ticket value criteria");
            // Same and/or rewriting as the first group, applied to the ticket-value expression.
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&").replaceAll("or", "||");
            int size = helpdeskvalueCriteriaColumns.size();
            for(int idx=0; idx<size; idx++) {
                // Entries are [criteriaName, helpdeskColumn, value, matchType], and the ticket
                // value is compared with a fixed configured value. Example: status CONTAINS "pend"
                // is true for a ticket whose status code 4 resolves to "Pending".
                JSONArray crit = (JSONArray) helpdeskvalueCriteriaColumns.get(idx);
                String criteriaName = (String) crit.get(0);
                String helpdeskColumn = (String) crit.get(1);
                String value = (String) crit.get(2);
                String matchType = (String) crit.get(3);
                // Only the ticket column is checked here, because the comparison value comes from
                // the criteria entry itself.
                if(!(helpdeskColumns.containsKey(helpdeskColumn))) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean critResult = checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
                helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", (critResult ? "true" : "false"));
            }
            ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
            result &= ishelpdeskvalueResult;
            requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), 
                    (ishelpdeskvalueResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"):  I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed")));
            LOG.log(java.util.logging.Level.FINEST, "GLPI Ticket value criteria result: {0}", ishelpdeskvalueResult);
        }
        
        if(ishelpdeskPmpCriteria) {
            LOG.log(java.util.logging.Level.FINEST, "GLPI: validating Ticket vs PMP criteria");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&").replaceAll("or", "||");
            int size = helpdeskPmpCriteriaColumns.size();
            for(int idx=0; idx<size; idx++) {
                // The entry layout matches the PMP-vs-ticket group, but checkValid receives the
                // ticket value first. With ticket "10" and PMP "20", LESS_THAN is true here but
                // false in the first group.
                JSONArray crit = (JSONArray) helpdeskPmpCriteriaColumns.get(idx);
                String criteriaName = (String) crit.get(0);
                String pmpColumn = (String) crit.get(1);
                String helpdeskColumn = (String) crit.get(2);
                String matchType = (String) crit.get(3);
                if(!(helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn))) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean critResult = checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, pmpColumns.getProperty(pmpColumn));
                helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", (critResult ? "true" : "false"));
            }
            ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
            result &= ishelpdeskpmpResult;
            requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),
                    (ishelpdeskpmpResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"): I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed")));
            LOG.log(java.util.logging.Level.FINEST, "GLPI Ticket vs PMP result: {0}", ishelpdeskpmpResult);
        }
        
        // The subject is recorded only on success. It falls back to the ticket id when the name is
        // missing or empty, and to an empty string when neither exists.
        if(result) {
            // Ticket has "name" field (string) and optional "id"
            String subject = helpdeskColumns.getProperty("name");
            if(subject == null || subject.isEmpty()) {
                subject = helpdeskColumns.containsKey("id") ? helpdeskColumns.getProperty("id") : "";
            }
            requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"), subject);
        }
        return result;
    }
    
    // -------------------------------------------------------------------------
    //  Helpers
    // -------------------------------------------------------------------------

    /**
     * GLPI Ticket status integer → human-readable string.
     *
     *  1 = New
     *  2 = Processing (Assigned)
     *  3 = Processing (Planned)
     *  4 = Pending
     *  5 = Solved
     *  6 = Closed
     */
    private static String resolveStatus(Object status) {
        // Null becomes an empty string because Properties.setProperty rejects null values.
        if (status == null) {
            return "";
        }
        // Matching on trimmed text lets a JSON number such as 5 and a string such as " 5 " both
        // resolve to Solved. Any other code is returned as trimmed text.
        switch (status.toString().trim()) {
            case "1": return "New";
            case "2": return "Processing (Assigned)";
            case "3": return "Processing (Planned)";
            case "4": return "Pending";
            case "5": return "Solved";
            case "6": return "Closed";
            default: return status.toString().trim();
        }
    }

    // Type field: 1 = Incident, 2 = Request
    // ────────────────────────────────────────────────────────────────────────────
    private static String resolveType(Object type) {
        if (type == null) {
            return "";
        }
        // Same trimmed-text matching as resolveStatus; codes other than 1 and 2 pass through
        // unchanged.
        switch (type.toString().trim()) {
            case "1": return "Incident";
            case "2": return "Request";
            default: return type.toString().trim();
        }
    }

    // Priority field:  1 = Very High, 2 = High, 3 = Medium, 4 = Low, 5 = Very Low, 6 = Major
    // ────────────────────────────────────────────────────────────────────────────
    private static String resolvePriority(Object priority) {
        if (priority == null) {
            return "";
        }
        // Same trimmed-text matching as resolveStatus; codes outside 1 to 6 pass through
        // unchanged.
        switch (priority.toString().trim()) {
            case "1": return "Very High";
            case "2": return "High";
            case "3": return "Medium";
            case "4": return "Low";
            case "5": return "Very Low";
            case "6": return "Major";
            default: return priority.toString().trim();
        }
    }
    /**
     * Drains the error stream from a failed HttpURLConnection and logs the GLPI
     * response body at SEVERE level.
     */
    private static void readErrorBody(HttpURLConnection conn, int responseCode) {
        // Stays empty when there is no error stream or reading fails, because it is assigned only
        // after the whole stream has been read.
        String body = "";
        try {
            // getErrorStream can return null, for example when the server sent no body; the SEVERE
            // line then shows an empty body.
            java.io.InputStream errStream = conn.getErrorStream();
            if (errStream != null) {
                java.io.BufferedReader br = new java.io.BufferedReader(
                        new java.io.InputStreamReader(errStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // The check runs before each append, so the loop still reads to the end of the
                    // stream. A single long line can push the text past 1000 characters, but no
                    // later line is added once that size is reached.
                    if (sb.length() < 1000) { // cap to avoid flooding the log
                        sb.append(line);
                    }
                }
                br.close();
                body = sb.toString();
            }
        } catch (Exception ex) {
            // A read failure is logged only at FINEST. The SEVERE line below is still written,
            // with an empty body.
            LOG.log(java.util.logging.Level.FINEST, "Error reading GLPI error response", ex);
        }
        LOG.log(java.util.logging.Level.SEVERE,
                "GLPI API error - ResponseCode: {0} Body: {1}",
                new Object[]{responseCode, body});
    }

    /** Opens a connection with the configured connect and read timeouts. */
    private static HttpURLConnection openConnection(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        // The connection comes from ProxyServerUtil, so proxy handling is decided there and not in
        // this class.
        HttpURLConnection conn = ProxyServerUtil.getHTTPSURLConnection(url);

        // The defaults are 30000 ms to connect and 10000 ms to read. A system property replaces a
        // default only when it is all digits, so "15s" or "-1" is ignored. A value of 0 is
        // accepted and, for HttpURLConnection, means no timeout.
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
        return conn;
    }

    /**
     * Calls GLPI initSession and returns a session token.
     * <p>Authentication uses the app token and a GLPI personal API token
     * (user_token). Returns null if the session could not be created.</p>
     */
    private static String initSession(String hdUrl, String appToken, String userToken)
            throws Exception {
        // Trailing slashes are stripped, so a base ending in "//" and the same base with no slash
        // build the same endpoint path.
        String base = hdUrl.replaceAll("/+$", "");
        String initUrl = base + "/apirest.php/initSession";
        LOG.log(java.util.logging.Level.FINEST, "GLPI initSession URL: {0}", initUrl);

        HttpURLConnection conn = openConnection(initUrl);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("App-Token", appToken);
        // The user token goes in the Authorization header with the "user_token " prefix. Later
        // calls send the returned session token together with the app token instead.
        conn.setRequestProperty("Authorization", "user_token " + userToken);
        conn.setRequestProperty("Content-Type", "application/json");

        int responseCode = conn.getResponseCode();
        // Any 4xx or 5xx status yields null, which fetchTicket reports as a 401 authentication
        // error whatever the actual status was.
        if (responseCode >= 400) {
            readErrorBody(conn, responseCode);
            return null;
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        JSONParser parser = new JSONParser();
        JSONObject resp  = (JSONObject) parser.parse(br);
        br.close();

        // A success response without session_token is also treated as a failed login.
        Object token = resp.get("session_token");
        if (token == null) {
            LOG.log(java.util.logging.Level.SEVERE, "GLPI initSession: no session_token in response: {0}", resp);
            return null;
        }
        return token.toString();
    }

    /** Calls GLPI killSession to free the session (best-effort, ignores errors). */
    private static void killSession(String hdUrl, String appToken, String sessionToken) {
        try {
            String base = hdUrl.replaceAll("/+$", "");
            HttpURLConnection conn = openConnection(base + "/apirest.php/killSession");
            conn.setRequestMethod("GET");
            conn.setRequestProperty("App-Token", appToken);
            conn.setRequestProperty("Session-Token", sessionToken);
            // getResponseCode is the call that actually sends the request. Any failure is logged
            // at FINEST and swallowed, so closing the session cannot replace the fetch result or
            // its exception in fetchTicket's finally block.
            conn.getResponseCode(); // trigger the HTTP call
            conn.disconnect();
        } catch (Exception ex) {
            LOG.log(java.util.logging.Level.FINEST, "GLPI killSession failed (non-critical)", ex);
        }
    }

    /**
     * Fetches a Ticket by ID using an already-open session.
     * HTTP errors are returned as an object holding "responseCode" and "error".
     */
    private static JSONObject fetchTicketWithSession(String hdUrl, String appToken,
            String sessionToken, String ticketId) throws Exception {
        String base = hdUrl.replaceAll("/+$", "");
        // The id is encoded as one path segment, so slashes or dots in it cannot change the
        // endpoint; for example "12/.." becomes "12%2F%2E%2E".
        String apiUrl = base + "/apirest.php/Ticket/" + encodePathSegment(ticketId);
        LOG.log(java.util.logging.Level.FINEST, "GLPI fetch ticket URL: {0}", apiUrl);

        HttpURLConnection conn = openConnection(apiUrl);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("App-Token", appToken);
        conn.setRequestProperty("Session-Token", sessionToken);
        conn.setRequestProperty("Content-Type", "application/json");

        int responseCode = conn.getResponseCode();
        // Maps the status to a localized message: 401 or 403 to the auth-token error, 404 to a
        // missing ticket, anything else to a server error. The code is stored as a long because
        // checkViewHelpDeskRequest casts it to Long.
        if (responseCode >= 400) {
            readErrorBody(conn, responseCode);
            JSONObject errObj = new JSONObject();
            errObj.put("responseCode", (long) responseCode);
            if (responseCode == 401 || responseCode == 403) {
                errObj.put("error", I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError"));
            } else if (responseCode == 404) {
                errObj.put("error", I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Ticket_id_not_exists"));
            } else {
                errObj.put("error", I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.ServerException"));
            }
            return errObj;
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        JSONParser jsonParser = new JSONParser();
        Object parsed = jsonParser.parse(br);
        br.close();

        // A JSON array answer yields its first element, and an empty array becomes an error object
        // without a responseCode.
        if (parsed instanceof JSONArray) {
            JSONArray arr = (JSONArray) parsed;
            if (!arr.isEmpty()) {
                return (JSONObject) arr.get(0);
            }
            JSONObject empty = new JSONObject();
            empty.put("error", "No Record found");
            return empty;
        }

        JSONObject obj = (JSONObject) parsed;
        // An object with a message but no id is treated as an error reply and reduced to its
        // message text; any other object is returned as the ticket.
        if (!obj.containsKey("id") && obj.containsKey("message")) {
            JSONObject iobj = new JSONObject();
            iobj.put("error", obj.get("message").toString());
            return iobj;
        }
        return obj;
    }

    /** Encodes a value so that it forms exactly one URL path segment. */
    private static String encodePathSegment(String value) throws Exception {
        if (value == null) {
            return "";
        }
        // URLEncoder encodes for HTML forms, so the "+" it writes for a space becomes %20. Dots,
        // which it leaves alone, are escaped so that "." or ".." cannot act as relative path
        // steps. Null gives an empty segment.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace(".", "%2E");
    }

    /**
     * Creates a GLPI session, fetches the Ticket, then kills the session.
     */
    private static JSONObject fetchTicket(String hdUrl, String appToken, String userToken,
            String ticketId) throws Exception {
        // A failed session start is returned as a 401 error object, so callers handle it like a
        // rejected token.
        String sessionToken = initSession(hdUrl, appToken, userToken);
        if (sessionToken == null) {
            JSONObject errObj = new JSONObject();
            errObj.put("responseCode", (long) 401);
            errObj.put("error", I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError"));
            return errObj;
        }
        // The finally block closes the session whether the fetch returns a ticket, returns an HTTP
        // error object, or throws.
        try {
            return fetchTicketWithSession(hdUrl, appToken, sessionToken, ticketId);
        } finally {
            killSession(hdUrl, appToken, sessionToken);
        }
    }

    /**
     * Flattens a GLPI ticket JSONObject into a {@link Properties} object.
     * Top-level keys are used directly.
     * Sub-object keys are stored as "key@parentKey".
     * Status, type, and priority integers are resolved to human-readable strings.
     */
    private static Properties flattenTicket(JSONObject ticketObj) {
        // For a nested object, both its key@parent entries and the parent key itself are stored,
        // the parent value being the object's JSON text. Example:
        // {"name":"Disk","status":2,"links":{"a":1}} yields name=Disk, status=Processing
        // (Assigned), a@links=1, and links holding that nested object's JSON text. Arrays are
        // stored as their JSON text and are not flattened.
        Properties props = new Properties();
        Set keys = ticketObj.keySet();
        Iterator keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            String key   = (String) keyIter.next();
            Object value = ticketObj.get(key);
            if (value instanceof JSONObject) {
                JSONObject subObj = (JSONObject) value;
                Set subKeys       = subObj.keySet();
                Iterator subIter  = subKeys.iterator();
                while (subIter.hasNext()) {
                    String subKey  = (String) subIter.next();
                    String flatKey = subKey + "@" + key;
                    props.setProperty(flatKey, subObj.get(subKey) == null ? "" : subObj.get(subKey).toString());
                }
            }
            // Resolve GLPI integer codes to human-readable strings for criteria matching
            if ("status".equals(key)) {
                props.setProperty("status",   resolveStatus(value));
            } else if ("type".equals(key)) {
                props.setProperty("type",     resolveType(value));
            } else if ("priority".equals(key)) {
                props.setProperty("priority", resolvePriority(value));
            } else {
                props.setProperty(key, value == null ? "" : value.toString());
            }
        }
        return props;
    }

    /**
     * Splits the stored AUTHTOKEN field into (appToken, userToken).
     * Format: {@code appToken||userToken}
     * A token without the separator is used as the userToken paired
     * with an empty appToken.
     */
    static String[] splitCredentials(String authToken) {
        // Splits at the first "||", so "app||user" gives app and user, and "a||b||c" gives a and
        // "b||c".
        if (authToken != null && authToken.contains("||")) {
        	 int sep = authToken.indexOf("||");
            return new String[]{authToken.substring(0, sep), authToken.substring(sep + 2)};
        }
        // Without a separator the whole value becomes the user token and the app token is empty;
        // null gives two empty strings.
        return new String[]{"", authToken == null ? "" : authToken};
    }
}
