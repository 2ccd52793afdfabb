/*
 * Fetches one ticket from the TopDesk REST API and checks configured access criteria against its
 * fields. fetchTicket picks the endpoint by matching the ticket ID against ordered patterns and
 * sends an authenticated GET. It turns HTTP failures and empty results into a JSON object with an
 * "error" key, and both public entry points test for that key first. helpdeskCheck returns the
 * ticket and only logs its flattened fields. checkViewHelpDeskRequest flattens the ticket into
 * Properties, evaluates up to three criteria expressions through checkValid, and stores each
 * block's outcome in requestProperties. errorMsg and requestProperties are per-instance state
 * written by checkViewHelpDeskRequest and read afterwards through the getters.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
 * TopDesk Ticketing System Integration
 * 
 * Uses the TopDesk REST API with Basic Authentication.
 * 
 * API endpoints:
 *   Incidents:        GET {baseUrl}/tas/api/incidents/number/{ticketId}
 *   Operator Changes: GET {baseUrl}/tas/api/operatorChanges?query=number=='{ticketId}'
 */
public class TopDeskImpl implements TicketingSystemInterface {

    private static Logger log = Logger.getLogger(TopDeskImpl.class.getName());
    /**
     * Assigned only when the fetch in checkViewHelpDeskRequest fails with 401 or 403. It is never
     * cleared, so it is null until then and afterwards keeps its last assigned value.
     */
    private String errorMsg = null;
    /**
     * Replaced by a fresh Properties at the start of every checkViewHelpDeskRequest call and
     * filled with localized labels mapped to outcomes. It is null before the first call.
     */
    private Properties requestProperties = null;

    @Override
    public String getErrorMsg() {
        return this.errorMsg;
    }

    @Override
    public Properties getRequestProperties() {
        return this.requestProperties;
    }

    /**
     * Maps ticket ID patterns to TopDesk entity types, checked in order.
     * Operator Changes: an optional letter prefix, then C or W followed by a space or digit.
     * Incidents: any other ID.
     */
    private static LinkedHashMap<String, String> idMappings = new LinkedHashMap<String, String>();
    static {
        // Matches any run of letters, then C or W, then whitespace or a digit. "W2301 045" matches
        // once the letter prefix backtracks to empty. "I 2301" and lowercase "c12" fail, because C
        // and W are matched case-sensitively.
        idMappings.put("operatorChanges", "^[A-Za-z]*[WC][\\s\\d].*$");
        // LinkedHashMap keeps insertion order, so the operator-change pattern is tried first and
        // this catch-all second. "." does not match line terminators, so an ID containing a line
        // break matches neither entry.
        idMappings.put("incidents", "^.*$");
    }

    /**
     * String.matches needs the whole ID to match, and the first key in insertion order wins. A
     * null ID throws NullPointerException here.
     */
    private static String getHelpDeskInputType(String helpdeskId) {
        Set<String> keySet = idMappings.keySet();
        for (String key : keySet) {
            if (helpdeskId.matches(idMappings.get(key))) {
                return key;
            }
        }
        // Reached only when no pattern matched, for example for an ID containing a line
        // terminator.
        return "incidents";
    }

    /**
     * Reads and logs the error response body from a failed HTTP connection.
     */
    private static void readErrorBody(HttpsURLConnection connection, int responseCode) {
        // Stays empty when there is no error stream or reading fails, so the SEVERE entry is still
        // logged, with an empty body.
        String errorBody = "";
        try {
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
                BufferedReader errorReader = new BufferedReader(
                        new InputStreamReader(errorStream, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = errorReader.readLine()) != null) {
                    // Reading continues to the end, but lines are appended only while fewer than
                    // 1000 characters are held, and line breaks are dropped. With 990 characters
                    // held, a following 50-character line still goes in, giving 1040.
                    if (sb.length() < 1000) sb.append(line);
                }
                errorReader.close();
                errorBody = sb.toString();
            }
        } catch (Exception e) {
            // Read failures are logged quietly and swallowed, so fetchTicket still builds and
            // returns its error object.
            log.log(Level.FINEST, "Error reading TopDesk error response", e);
        }
        log.log(Level.SEVERE, "TopDesk API error - ResponseCode: {0} Body: {1}",
                new Object[]{responseCode, errorBody});
    }

    /**
     * Builds the correct TopDesk API URL based on entity type.
     */
    private static String buildRequestUrl(String hdUrl, String helpdeskIdType, String input)
            throws Exception {
        // URLEncoder encodes a space as "+", which is rewritten to %20 for URL use. A literal "+"
        // in the ID was already encoded as %2B, so this rewrite leaves it alone. Example: "W2301
        // 045" becomes "W2301%20045".
        String encodedInput = URLEncoder.encode(input, "UTF-8").replace("+", "%20");
        if ("operatorChanges".equals(helpdeskIdType)) {
            // Operator changes are found through a query filter rather than a path. fetchTicket
            // therefore accepts a list or a "results" wrapper and keeps only the first entry.
            return hdUrl + "/tas/api/operatorChanges?query=number=='" + encodedInput + "'";
        }
        return hdUrl + "/tas/api/incidents/number/" + encodedInput;
    }

    /**
     * Fetches ticket details from TopDesk and returns the first result object.
     * Handles single-object, array response, and empty array cases.
     * 
     * @return JSONObject of the ticket, or JSONObject with "error" key on failure
     */
    private static JSONObject fetchTicket(String hdUrl, String authToken, String ticketId) throws Exception {
        // Any exception from encoding, URL building or I/O propagates to the caller instead of
        // becoming an error object.
        String helpdeskIdType = getHelpDeskInputType(ticketId);
        String requestUrl = buildRequestUrl(hdUrl, helpdeskIdType, ticketId);
        URL url = new URL(requestUrl);
        HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
        connection.setRequestMethod("GET");

        // TopDesk uses Basic Authentication
        connection.setRequestProperty("Authorization", "Basic " + authToken);
        connection.setRequestProperty("Accept", "application/json");

        // getResponseCode sends the request. Connection failures throw here rather than producing
        // an error object.
        int responseCode = connection.getResponseCode();

        // Every status from 400 up becomes an error object. Lower statuses go on to parse the body
        // as JSON.
        if (responseCode >= 400) {
            readErrorBody(connection, responseCode);

            JSONObject errorObj = new JSONObject();
            // Stored as a Long because checkViewHelpDeskRequest casts the value back to Long
            // before reading it.
            errorObj.put("responseCode", Long.valueOf(responseCode));
            if (responseCode == 401 || responseCode == 403) {
                errorObj.put("error", I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError"));
            } else if (responseCode == 404) {
                errorObj.put("error", I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Ticket_id_not_exists"));
            } else {
                errorObj.put("error", I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.ServerException"));
            }
            return errorObj;
        }

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), "UTF-8"));

        JSONParser jsonParser = new JSONParser();
        // The whole body is parsed in one go. Malformed JSON throws a ParseException out of this
        // method.
        Object parsedObject = jsonParser.parse(reader);
        reader.close();

        JSONObject ticketObject = null;
        // Handle array response: take the first element
        if (parsedObject instanceof JSONArray) {
            JSONArray arr = (JSONArray) parsedObject;
            if (arr.isEmpty()) {
                ticketObject = new JSONObject();
                // Unlike the HTTP errors, this message is not localized and carries no
                // responseCode. checkViewHelpDeskRequest therefore treats it as status 500 and
                // records it under the request-ID label.
                ticketObject.put("error", "No Record found");
                return ticketObject;
            }
            // Assumes the first element is a JSON object; any other element type throws
            // ClassCastException.
            ticketObject = (JSONObject) arr.get(0);
        } else {
            ticketObject = (JSONObject) parsedObject;
        }
        
        // Handle "results" wrapper: take the first result
        if (ticketObject.containsKey("results")) {
            JSONArray results = (JSONArray) ticketObject.get("results");
            if (results.isEmpty()) {
                ticketObject = new JSONObject();
                ticketObject.put("error", "No Record found");
                return ticketObject;
            }
            ticketObject = (JSONObject) results.get(0);
        }
        
        return ticketObject;
    }

    @Override
    public JSONObject helpdeskCheck(String hdType, String hdUrl, String authToken, String input, String operation) throws Exception {
        // Configuration test. It fetches the ticket named by input and returns its JSON, or an
        // object holding only "error" on failure. The flattened text below goes only to the log.
        log.log(Level.FINEST, "Going to test configurations : TopDesk");

        JSONObject ticketJson = fetchTicket(hdUrl, authToken, input);

        // If it's an error response, return it directly
        if (ticketJson.containsKey("error")) {
            // responseCode is for checkViewHelpDeskRequest's own use, so it is removed and only
            // the "error" entry is returned here.
            ticketJson.remove("responseCode");
            return ticketJson;
        }

        StringBuilder parsedOutputBuilder = new StringBuilder();
        Set keys = ticketJson.keySet();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Object keyValue = ticketJson.get(key);
            // A nested object is first printed whole on this line, then again field by field
            // below.
            parsedOutputBuilder.append("\n").append(key).append(" - ").append(keyValue);
            if (keyValue instanceof JSONObject) {
                JSONObject subObj = (JSONObject) keyValue;
                Set subKeys = subObj.keySet();
                Iterator subKeyIterator = subKeys.iterator();
                while (subKeyIterator.hasNext()) {
                    String key2 = (String) subKeyIterator.next();
                    // Only one level of nesting is flattened, using child@parent names. For
                    // example, a field "name" inside "category" becomes "name@category", the same
                    // naming checkViewHelpDeskRequest uses for its column keys.
                    String finalKey = key2 + "@" + key;
                    parsedOutputBuilder.append("\n").append(finalKey).append(" - ").append(subObj.get(key2));
                }
            }
        }

        log.log(Level.FINEST, "Parsed output from TopDesk : {0}", parsedOutputBuilder.toString());
        return ticketJson;
    }

    /**
     * Compares two values using the specified comparison type.
     */
    public boolean checkValid(String value1, String matchType, String value2) {
        // The six text match types compare case-insensitively. Any other type compares the values
        // as long integers. A null value1 or matchType throws NullPointerException.
        log.log(Level.FINEST, "Value 1 : {0}", value1);
        log.log(Level.FINEST, "Value 2 : {0}", value2);
        log.log(Level.FINEST, "MatchType : {0}", matchType);
        boolean output = false;

        if (matchType.equals("EQUAL")) {
            output = value1.equalsIgnoreCase(value2);
        } else if (matchType.equals("NOT_EQUAL")) {
            output = !value1.equalsIgnoreCase(value2);
        } else if (matchType.equals("CONTAINS")) {
            // Example: "Closed by admin" CONTAINS "CLOSED" gives true, because both sides are
            // lowercased first.
            output = value1.toLowerCase().contains(value2.toLowerCase());
        } else if (matchType.equals("NOT_CONTAINS")) {
            output = !value1.toLowerCase().contains(value2.toLowerCase());
        } else if (matchType.equals("STARTS_WITH")) {
            output = value1.toLowerCase().startsWith(value2.toLowerCase());
        } else if (matchType.equals("ENDS_WITH")) {
            output = value1.toLowerCase().endsWith(value2.toLowerCase());
        } else {
            // Every match type not handled above lands here, including unknown ones. Those still
            // parse both values but set no result, so they return false.
            Long column1 = null;
            Long column2 = null;
            try {
                // Empty inputs are rejected before parsing, and so is a value2 of "0" or "-1". So
                // GREATER_THAN with value1 "5" and value2 "0" returns false.
                if (value1.equals("") || value2.equals("0") || value2.equals("-1") || value2.equals("")) {
                    log.log(Level.FINEST, "Output : inputs are not valid for comparison");
                    return false;
                }
                // Decimals such as "3.5", surrounding spaces, or digits beyond the long range
                // throw NumberFormatException, which the catch turns into false.
                column1 = Long.parseLong(value1);
                column2 = Long.parseLong(value2);
            } catch (Exception e) {
                log.log(Level.FINEST, "Output : error in parsing inputs for comparison");
                return false;
            }
            // The comparison is numeric, not textual: "7" against "12" gives a negative result, so
            // LESS_THAN is true, although "7" sorts after "12" as text.
            int result = column1.compareTo(column2);
            if (matchType.equals("LESS_THAN")) {
                if (result < 0) output = true;
            } else if (matchType.equals("GREATER_THAN")) {
                if (result > 0) output = true;
            } else if (matchType.equals("LESS_THAN_EQUAL")) {
                if (result <= 0) output = true;
            } else if (matchType.equals("GREATER_THAN_EQUAL")) {
                if (result >= 0) output = true;
            }
        }
        log.log(Level.FINEST, "Output : {0}", output);
        return output;
    }

    @Override
    public boolean checkViewHelpDeskRequest(String requestId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails) throws Exception {
        // Delegates to the full form with an empty app name and zero password and user IDs.
        return checkViewHelpDeskRequest(requestId, pmpColumns, credentialDetails, criteriaDetails, "", Long.valueOf(0), Long.valueOf(0));
    }

    @Override
    public boolean checkViewHelpDeskRequest(String requestId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails, String helpDeskAppName, Long passwdId, Long userId) throws Exception {
        // Starts true and is ANDed with each enabled block. With no block enabled, any ticket that
        // was fetched passes.
        boolean result = true;
        String pmpColumn = null;
        String matchType = null;
        String helpdeskColumn = null;
        String criteriaName = null;
        String value = null;
        String authToken = credentialDetails.getProperty("AUTHTOKEN");
        String helpdeskUrl = credentialDetails.getProperty("TICKETINGSYSTEMURL");
        String pmphelpdeskCriteria = ((String) criteriaDetails.get("PMPTICKETCRITERIA"));
        JSONArray pmphelpdeskCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
        // The three IS flags are unboxed directly, so each key must be present even for a disabled
        // block, or a NullPointerException is thrown.
        boolean ispmphelpdeskCriteria = ((Boolean) criteriaDetails.get("ISPMPTICKETCRITERIA")).booleanValue();
        String helpdeskPmpCriteria = ((String) criteriaDetails.get("HDTICKETCRITERIA"));
        JSONArray helpdeskPmpCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
        boolean ishelpdeskPmpCriteria = ((Boolean) criteriaDetails.get("ISHDTICKETCRITERIA")).booleanValue();
        String helpdeskvalueCriteria = ((String) criteriaDetails.get("TICKETVALUECRITERIA"));
        JSONArray helpdeskvalueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
        boolean ishelpdeskvalueCriteria = ((Boolean) criteriaDetails.get("ISTICKETVALUECRITERIA")).booleanValue();
        boolean ispmphelpdeskResult = false;
        boolean ishelpdeskvalueResult = false;
        boolean ishelpdeskpmpResult = false;
        Properties helpdeskColumns = new Properties();
        // Replaced per call, so the getter reports only this call's outcomes.
        requestProperties = new Properties();

        log.log(Level.FINEST, "Going to check the ticketing check operations : TopDesk");
        log.log(Level.FINEST, "Criteria Details : {0}", criteriaDetails);

        JSONObject ticketJson = fetchTicket(helpdeskUrl, authToken, requestId);

        // If it's an error response, return false
        if (ticketJson.containsKey("error")) {
            // The "No Record found" errors from fetchTicket carry no responseCode and default to
            // 500 here.
            int responseCode = ticketJson.containsKey("responseCode") ?
                    ((Long) ticketJson.get("responseCode")).intValue() : 500;
            // Authentication failures are reported only through errorMsg and leave
            // requestProperties empty. Every other fetch error is stored under the request-ID
            // label.
            if (responseCode == 401 || responseCode == 403) {
                errorMsg = (String) ticketJson.get("error");
                return false;
            }
            requestProperties.setProperty(
                    I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id"),
                    (String) ticketJson.get("error"));
            return false;
        }

        // Parse JSON response into helpdeskColumns Properties (flattened for nested keys)
        Set keys = ticketJson.keySet();
        Iterator keyIterator = keys.iterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            Object obj = ticketJson.get(key);
            // Keeps one level of nesting under child@parent keys. The parent key is also stored
            // below with the object's JSON text as its value.
            if (obj instanceof JSONObject) {
                JSONObject subObj = (JSONObject) obj;
                Set subKeys = subObj.keySet();
                Iterator subKeyIterator = subKeys.iterator();
                while (subKeyIterator.hasNext()) {
                    String key2 = (String) subKeyIterator.next();
                    String finalKey = key2 + "@" + key;
                    // Null values become "", which the numeric comparisons in checkValid reject.
                    String subKeyValue = subObj.get(key2) == null ? "" : subObj.get(key2).toString();
                    helpdeskColumns.setProperty(finalKey, subKeyValue);
                }
            }
            String keyValue = ticketJson.get(key) == null ? "" : ticketJson.get(key).toString();
            helpdeskColumns.setProperty(key, keyValue);
        }

        // === Criteria Check Block 1: PMP entries vs Ticketing system entries ===
        if (ispmphelpdeskCriteria) {
            log.log(Level.FINEST, "Going to validate PMP entries Vs Ticketing system entries : ");
            // Converts the word-based expression into operator form for the evaluator, so "C1 and
            // (C2 or C3)" becomes "C1 && (C2 || C3)".
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&");
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("or", "||");
            int criteriaColumnSize = pmphelpdeskCriteriaColumns.size();
            for (int i = 0; i < criteriaColumnSize; i++) {
                // Each row is [criterion name, PMP column, ticket column, match type].
                JSONArray crit = (JSONArray) pmphelpdeskCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : {0}", crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);
                // A missing column on either side fails the whole check at once. Later blocks and
                // the subject entry are skipped.
                if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn)) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),
                            I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                // The PMP value is passed as value1. So CONTAINS asks whether the PMP value
                // contains the ticket value, and a ticket value of "0" or "-1" fails numeric
                // comparisons.
                boolean rowResult = checkValid(pmpColumns.getProperty(pmpColumn), matchType,
                        helpdeskColumns.getProperty(helpdeskColumn));
                if (rowResult) {
                    // criteriaName is replaced only where it stands as a whole name, so C1 leaves
                    // C10 alone.
                    pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                } else {
                    pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                }
            }
            // After substitution, "C1 && (C2 || C3)" with C1 true, C2 false and C3 true reads
            // "true && (false || true)", which evaluates to true.
            ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
            // A failing block does not stop the method, so every enabled block still runs and
            // records its own outcome.
            result &= ispmphelpdeskResult;
            if (ispmphelpdeskResult) {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),
                        I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),
                        I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated PMP entries Vs Ticketing system entries & Output is : {0}", ispmphelpdeskResult);
        }

        // === Criteria Check Block 2: Ticketing system entry values ===
        if (ishelpdeskvalueCriteria) {
            log.log(Level.FINEST, "Going to validate Ticketing system entry values : ");
            // Same conversion as the first block. Here each row is [name, ticket column, fixed
            // value, match type], and the ticket value is value1.
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("or", "||");
            int criteriaColumnSize = helpdeskvalueCriteriaColumns.size();
            for (int i = 0; i < criteriaColumnSize; i++) {
                JSONArray crit = (JSONArray) helpdeskvalueCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : {0}", crit);
                criteriaName = (String) crit.get(0);
                helpdeskColumn = (String) crit.get(1);
                value = (String) crit.get(2);
                matchType = (String) crit.get(3);
                // Only the ticket column is checked here, because the comparison value comes from
                // the row itself.
                if (!helpdeskColumns.containsKey(helpdeskColumn)) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),
                            I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean validCheck = checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
                if (validCheck) {
                    helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                } else {
                    helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                }
            }
            ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
            result &= ishelpdeskvalueResult;
            if (ishelpdeskvalueResult) {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),
                        I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),
                        I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated Ticketing system entry values & Output is : {0}", ishelpdeskvalueResult);
        }

        // === Criteria Check Block 3: Ticketing system entries vs PMP entries ===
        if (ishelpdeskPmpCriteria) {
            log.log(Level.FINEST, "Going to validate Ticketing system entries Vs PMP Entries : ");
            // Mirrors the first block with the sides swapped: the ticket value becomes value1 and
            // the PMP value value2. With ticket "10" and PMP "20", LESS_THAN is true here but
            // false in the first block.
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("or", "||");
            int criteriaColumnSize = helpdeskPmpCriteriaColumns.size();
            for (int i = 0; i < criteriaColumnSize; i++) {
                JSONArray crit = (JSONArray) helpdeskPmpCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : {0}", crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);
                if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn)) {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),
                            I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean checkValid = checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType,
                        pmpColumns.getProperty(pmpColumn));
                if (checkValid) {
                    helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                } else {
                    helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                }
            }
            ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
            result &= ishelpdeskpmpResult;
            if (ishelpdeskpmpResult) {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),
                        I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),
                        I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated Ticketing system entries Vs PMP entries & Output is : {0}", ishelpdeskpmpResult);
        }

        // When all checks passed, record the ticket subject (falls back to the ticket number)
        if (result) {
            String subject = helpdeskColumns.getProperty("briefDescription");
            if (subject == null || subject.isEmpty()) {
                subject = helpdeskColumns.getProperty("number") != null ? helpdeskColumns.getProperty("number") : "";
            }
            requestProperties.setProperty(
                    I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"), subject);
        }

        // False if any enabled block's expression evaluated to false.
        return result;
    }

}
