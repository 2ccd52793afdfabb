/*
 * Checks a ticket against an on-premise Jira server before a request is allowed. helpdeskCheck
 * fetches one issue over HTTPS from the REST v2 issue endpoint with a bearer token and returns its
 * JSON tagged with a responseCode. checkViewHelpDeskRequest flattens that issue into properties
 * and evaluates up to three configured boolean criteria against them. Nested fields are flattened
 * by populateFlatJiraColumns into keys joined child-first with @. Each validation call rebuilds
 * the instance's requestProperties, so getErrorMsg and getRequestProperties report on the most
 * recent call and give null before any call.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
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
 * Jira on-premise implementation of the ticketing system contract; it keeps per-call outcome
 * state, so one instance reflects only its last validation.
 */
public class JiraOnPremiseImpl implements TicketingSystemInterface {

    private static final Logger LOGGER = Logger.getLogger(JiraOnPremiseImpl.class.getName());

    /**
     * Outcome labels of the last checkViewHelpDeskRequest call, such as "Issue" or "Jira
     * Condition" mapped to a status text; replaced at the start of every call.
     */
    private Properties requestProperties = null;
    /**
     * HTTP status threshold: codes below 400 are read as a success body, and codes at or above it
     * take the error path.
     */
    private static final int FAILURE = 400;

    /**
     * Fetches one Jira issue and returns its parsed JSON plus a responseCode key. On failure it
     * returns a JSON object holding only the code, and it returns null when the URL or ticket id
     * is missing.
     */
    @Override
    public JSONObject helpdeskCheck(String tsName, String tsUrl, String authToken, String ticketId, String operation) throws Exception {
        LOGGER.log(Level.FINEST, "Jira OP helpdeskCheck - ticketId: {0}", new Object[]{ticketId});
        
        // Without a base URL or ticket id no request is made; the caller treats null as an API
        // error.
        if (tsUrl == null || tsUrl.isEmpty() || ticketId == null || ticketId.isEmpty()) {
            return null;
        }
        
        BufferedReader reader = null;
        
        try {
            // For ticketId "ABC-12" the request goes to tsUrl followed by
            // /rest/api/2/issue/ABC-12, so tsUrl must not end with a slash or the path gets a
            // double slash.
            String apiUrl = tsUrl + "/rest/api/2/issue/" + ticketId;
            
            LOGGER.log(Level.FINEST, "Jira OP API URL: {0}", new Object[]{apiUrl});
            
            URL url = new URL(apiUrl);
            // The connection comes from ProxyServerUtil, so any configured proxy applies to this
            // call.
            HttpsURLConnection conn = ProxyServerUtil.getHTTPSURLConnection(url);
            conn.setRequestProperty("Authorization", "Bearer " + authToken);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            
            int responseCode = conn.getResponseCode();
            LOGGER.log(Level.FINEST, "Jira OP response code: {0}", new Object[]{responseCode});
            
            // Handle authentication failure
            if (responseCode == 401) {
                // A 401 is only logged here; because 401 is not below FAILURE, it still falls
                // through to the error branch below and is returned as a code-only object.
                LOGGER.log(Level.SEVERE, "Jira PAT expired. Please regenerate token.");
            }
            
            // Read response
            if (responseCode < FAILURE) {
                // The body is read line by line and joined without separators, which JSON parsing
                // tolerates.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), java.nio.charset.StandardCharsets.UTF_8));
                StringBuilder response = new StringBuilder();
                String line;
                
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                
                // Parse and return JSON
                JSONParser parser = new JSONParser();
                JSONObject jsonResponse = (JSONObject) parser.parse(response.toString());
                
                // Validate if it's an issue response
                if (!jsonResponse.containsKey("key") && !jsonResponse.containsKey("fields")) {
                    // A successful HTTP reply whose body has neither key nor fields is reported as
                    // 404, so the caller rejects it as not found.
                    JSONObject notFound = new JSONObject();
                    notFound.put("responseCode", 404);
                    LOGGER.log(Level.FINEST, "Jira OP issue not found or invalid response");
                    return notFound;
                }
                
                // Add response code to the response
                jsonResponse.put("responseCode", responseCode);
                LOGGER.log(Level.FINEST, "Jira OP issue found: {0}", new Object[]{jsonResponse.get("key")});
                // The code is added to the issue object itself, so callers can test success and
                // read fields from one object.
                return jsonResponse;
                
            } else {
                // Read error response for logging
                InputStream errorStream = conn.getErrorStream();
                // Some servers send no error stream; the input stream is read instead so the
                // failure body can still be logged.
                if (errorStream == null) {
                    errorStream = conn.getInputStream();
                }
                reader = new BufferedReader(new InputStreamReader(errorStream, java.nio.charset.StandardCharsets.UTF_8));
                StringBuilder errorResponse = new StringBuilder();
                String line;
                
                while ((line = reader.readLine()) != null) {
                    errorResponse.append(line);
                }
                reader.close();
                
                LOGGER.log(Level.SEVERE, "Jira OP API error: {0} - {1}",
                        new Object[]{responseCode, errorResponse.toString()});
                // Only the status code reaches the caller; the error body is kept in the log
                // alone.
                JSONObject errorJson = new JSONObject();
                errorJson.put("responseCode", responseCode);
                return errorJson;
            }
            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in helpdeskCheck for Jira OP", ex);
            // The exception is rethrown after logging, so checkViewHelpDeskRequest's catch records
            // it under "Error".
            throw ex;
        } finally {
            // Both branches already close the reader; closing it again here covers exceptions
            // thrown mid-read, and a repeated close is harmless.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Short form that delegates with an empty application name and zero ids.
     */
    @Override
    public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns,
            Properties credentialDetails, JSONObject criteriaDetails) throws Exception {
        return checkViewHelpDeskRequest(ticketId, pmpColumns, credentialDetails, criteriaDetails, "", (long) 0, (long) 0);
    }

    /**
     * Returns true only when the issue is found and every enabled criterion evaluates true. The
     * first missing column or fetch problem returns false at once, with the reason left in
     * requestProperties.
     */
    @Override
    public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns,
            Properties credentialDetails, JSONObject criteriaDetails,
            String helpDeskAppName, Long passwdId, Long userId) throws Exception {
        
        boolean result = true;
        // Reset on every call so stale labels from an earlier ticket never leak into getErrorMsg.
        requestProperties = new Properties();
        
        try {
            // The credentials must carry the bearer token under AUTHTOKEN and the server base URL
            // under TICKETINGSYSTEMURL.
            String sessionId = credentialDetails.getProperty("AUTHTOKEN");
            String ticketingURL = credentialDetails.getProperty("TICKETINGSYSTEMURL");
            
            LOGGER.log(Level.FINEST, "Jira OP checkViewHelpDeskRequest - ticketId: {0}", new Object[]{ticketId});
            
            // Get the issue response
            JSONObject helpDeskResponse = helpdeskCheck("JiraOP", ticketingURL, sessionId, ticketId, "");
            
            if (helpDeskResponse == null) {
                // helpdeskCheck returns null only for a missing URL or ticket id.
                requestProperties.put("Issue", "API Error");
                return false;
            }
            
            // Check for error response
            if (helpDeskResponse.containsKey("responseCode")) {
                int respCode = ((Number) helpDeskResponse.get("responseCode")).intValue();
                // Every return from helpdeskCheck carries responseCode, so this rejects HTTP
                // errors and the synthesized 404, while codes below 400 pass.
                if (respCode >= FAILURE || respCode == 404) {
                    requestProperties.put("Issue", "Not found or invalid");
                    return false;
                }
            }
            
            Properties helpDeskProps = new Properties();
            JSONObject issueDetails = null;
            
            // Handle response - could be direct issue or wrapped in issues array
            if (helpDeskResponse.containsKey("issues")) {
                // A search-style reply wraps issues in an array; only the first issue is checked.
                JSONArray issuesArray = (JSONArray) helpDeskResponse.get("issues");
                if (issuesArray == null || issuesArray.isEmpty()) {
                    requestProperties.put("Issue", "Not found or invalid");
                    return false;
                }
                issueDetails = (JSONObject) issuesArray.get(0);
            } else if (helpDeskResponse.containsKey("fields")) {
                // Direct issue response
                issueDetails = helpDeskResponse;
            } else {
                // A reply with neither an issues array nor fields holds no issue to test.
                requestProperties.put("Issue", "Not found or invalid");
                return false;
            }
            
            // Flatten the issue fields into helpDeskProps
            if (issueDetails.containsKey("fields")) {
                JSONObject fieldsObj = (JSONObject) issueDetails.get("fields");
                // Fields are flattened with an empty parent, so top-level scalars keep their plain
                // names, for example "summary", and nested ones get qualified names.
                populateFlatJiraColumns(helpDeskProps, fieldsObj, "");
            }
            
            // Add top-level properties
            if (issueDetails.containsKey("key")) {
                // These are set after flattening, so they overwrite any same-named entry that came
                // from fields.
                helpDeskProps.setProperty("key", String.valueOf(issueDetails.get("key")));
            }
            if (issueDetails.containsKey("id")) {
                helpDeskProps.setProperty("id", String.valueOf(issueDetails.get("id")));
            }
            if (issueDetails.containsKey("self")) {
                helpDeskProps.setProperty("self", String.valueOf(issueDetails.get("self")));
            }
            
            // Also add summary at top level for easier access
            if (issueDetails.containsKey("summary") && !helpDeskProps.containsKey("summary")) {
                // Only copied when flattening did not already supply a summary from fields.
                helpDeskProps.setProperty("summary", String.valueOf(issueDetails.get("summary")));
            }
            
            // Process PMP vs Jira criteria
            String ticketingCriteria = (String) criteriaDetails.get("PMPTICKETCRITERIA");
            JSONArray ticketCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
            // A missing flag unboxes null and throws NullPointerException, which the catch turns
            // into a false result with an "Error" entry; the same holds for the other two flags.
            boolean isTicketingCriteria = (boolean) criteriaDetails.get("ISPMPTICKETCRITERIA");
            
            if (isTicketingCriteria && ticketingCriteria != null) {
                // For example "1 and (2 or 3)" becomes "1 && (2 || 3)", the form
                // evaluateBooleanExpression accepts.
                ticketingCriteria = ticketingCriteria.replaceAll("and", "&&").replaceAll("or", "||");
                
                if (ticketCriteriaColumns != null) {
                    for (Object criteriaObj : ticketCriteriaColumns) {
                        JSONArray criteria = (JSONArray) criteriaObj;
                        // Each row is [condition number, PMP column, Jira column, match type].
                        String number = (String) criteria.get(0);
                        String leftColumn = (String) criteria.get(1);
                        String rightColumn = (String) criteria.get(2);
                        String match = (String) criteria.get(3);
                        
                        if (helpDeskProps.containsKey(rightColumn) && pmpColumns.containsKey(leftColumn)) {
                            // PMP value is the left operand and the Jira value the right one of
                            // the match.
                            boolean checkResult = HelpDeskUtil.checkValid(
                                    pmpColumns.getProperty(leftColumn), match,
                                    helpDeskProps.getProperty(rightColumn));
                            // The lookarounds replace whole numbers only: with number "1" true, "1
                            // && 12" becomes "true && 12", not "true && true2".
                            ticketingCriteria = ticketingCriteria.replaceAll("(?<!\\w)" + Pattern.quote(number) + "(?!\\w)", checkResult ? "true" : "false");
                        } else {
                            // A column absent from either side fails the whole request
                            // immediately, even if other conditions would settle the expression.
                            requestProperties.put("PMP vs Jira Criteria", "Failed - missing column");
                            return false;
                        }
                    }
                }
                
                // Every number in the expression should have been replaced by now; the block
                // result is AND-ed into the overall result.
                boolean finalResult = PMPUtils.evaluateBooleanExpression(ticketingCriteria);
                result = result && finalResult;
                requestProperties.put("PMP vs Jira Criteria", finalResult ? "Satisfied" : "Failed");
            }
            
            // Process HELPDESK criteria
            String helpDeskCriteria = (String) criteriaDetails.get("HDTICKETCRITERIA");
            JSONArray helpDeskCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
            boolean isHelpDeskCriteria = (boolean) criteriaDetails.get("ISHDTICKETCRITERIA");
            
            if (isHelpDeskCriteria && helpDeskCriteria != null) {
                helpDeskCriteria = helpDeskCriteria.replaceAll("and", "&&").replaceAll("or", "||");
                
                if (helpDeskCriteriaColumns != null) {
                    for (Object criteriaObj : helpDeskCriteriaColumns) {
                        JSONArray criteria = (JSONArray) criteriaObj;
                        String number = (String) criteria.get(0);
                        String leftColumn = (String) criteria.get(1);
                        String rightColumn = (String) criteria.get(2);
                        String match = (String) criteria.get(3);
                        
                        if (helpDeskProps.containsKey(rightColumn) && pmpColumns.containsKey(leftColumn)) {
                            // Operand order is reversed from the block above: the Jira value is
                            // compared against the PMP value.
                            boolean checkResult = HelpDeskUtil.checkValid(
                                    helpDeskProps.getProperty(rightColumn), match,
                                    pmpColumns.getProperty(leftColumn));
                            helpDeskCriteria = helpDeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(number) + "(?!\\w)", checkResult ? "true" : "false");
                        } else {
                            requestProperties.put("Jira vs PMP Criteria", "Failed - missing column");
                            return false;
                        }
                    }
                }
                
                boolean finalResult = PMPUtils.evaluateBooleanExpression(helpDeskCriteria);
                result = result && finalResult;
                requestProperties.put("Jira vs PMP Criteria", finalResult ? "Satisfied" : "Failed");
            }
            
            // Process VALUE criteria
            String valueCriteria = (String) criteriaDetails.get("TICKETVALUECRITERIA");
            JSONArray valueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
            boolean isValueCriteria = (boolean) criteriaDetails.get("ISTICKETVALUECRITERIA");
            
            if (isValueCriteria && valueCriteria != null) {
                valueCriteria = valueCriteria.replaceAll("and", "&&").replaceAll("or", "||");
                
                if (valueCriteriaColumns != null) {
                    for (Object criteriaObj : valueCriteriaColumns) {
                        JSONArray criteria = (JSONArray) criteriaObj;
                        String number = (String) criteria.get(0);
                        String column = (String) criteria.get(1);
                        String match = (String) criteria.get(2);
                        // Each row is [condition number, Jira column, match type, literal value].
                        String toBeChecked = (String) criteria.get(3);
                        
                        // When the match type and the value slots are given the other way round,
                        // they are swapped: ["1", "name@status", "EQUAL", "Open"] and ["1",
                        // "name@status", "Open", "EQUAL"] both compare the status name with Open
                        // using EQUAL.
                        if (!isValidMatchType(match)) {
                            if (isValidMatchType(toBeChecked)) {
                                String temp = match;
                                match = toBeChecked;
                                toBeChecked = temp;
                            }
                        }
                        
                        // The column must be a flattened key, such as "name@status" for
                        // fields.status.name.
                        if (helpDeskProps.containsKey(column)) {
                            boolean checkResult = HelpDeskUtil.checkValid(
                                    helpDeskProps.getProperty(column), match, toBeChecked);
                            valueCriteria = valueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(number) + "(?!\\w)", checkResult ? "true" : "false");
                        } else {
                            requestProperties.put("Jira Condition", "Failed - missing column");
                            return false;
                        }
                    }
                }
                
                boolean finalResult = PMPUtils.evaluateBooleanExpression(valueCriteria);
                result = result && finalResult;
                requestProperties.put("Jira Condition", finalResult ? "Satisfied" : "Failed");
            }
            
            LOGGER.log(Level.FINEST, "Jira OP validation result: {0}", new Object[]{result});
            
        } catch (Exception ex) {
            // Any failure, including network errors rethrown by helpdeskCheck and bad casts in
            // criteria data, denies the request and records the exception message.
            LOGGER.log(Level.SEVERE, "Exception in checkViewHelpDeskRequest for Jira OP", ex);
            requestProperties.put("Error", ex.getMessage());
            return false;
        }
        
        // With no criteria enabled, a found issue alone yields true.
        return result;
    }

    @Override
    public String getErrorMsg() {
        // Properties.toString gives text like "{Issue=API Error}".
        return requestProperties != null ? requestProperties.toString() : null;
    }

    @Override
    public Properties getRequestProperties() {
        return requestProperties;
    }

    /**
     * Check if string is a valid match type
     */
    private static boolean isValidMatchType(String match) {
        // Exactly ten names are accepted, compared case-sensitively; null and any other spelling
        // give false.
        if (match == null) {
            return false;
        }
        return "EQUAL".equals(match) 
                || "NOT_EQUAL".equals(match)
                || "CONTAINS".equals(match)
                || "NOT_CONTAINS".equals(match)
                || "STARTS_WITH".equals(match)
                || "ENDS_WITH".equals(match)
                || "LESS_THAN".equals(match)
                || "GREATER_THAN".equals(match)
                || "LESS_THAN_EQUAL".equals(match)
                || "GREATER_THAN_EQUAL".equals(match);
    }

    /**
     * Flattens nested JSON into flat properties with @ separator
     * Handles Jira nested structure where fields contain sub-objects
     */
    private static void populateFlatJiraColumns(Properties helpDeskProps, Object jsonObj, String parentName) {
        // Scalars and nulls passed at the top need no flattening and add nothing.
        if (!(jsonObj instanceof JSONObject)) {
            return;
        }

        JSONObject helpDeskObj = (JSONObject) jsonObj;
        Set<Object> keys = helpDeskObj.keySet();

        for (Object keyObj : keys) {
            String name = String.valueOf(keyObj);
            Object curValue = helpDeskObj.get(name);
            // Names are built child first: fields.status.name becomes "name@status", and
            // fields.status.statusCategory.key becomes "key@statusCategory@status".
            String curParent = "".equals(parentName) ? name : name + "@" + parentName;

            if (curValue instanceof JSONObject) {
                // Recursively process nested objects (e.g., status -> name)
                populateFlatJiraColumns(helpDeskProps, curValue, curParent);
            } else if (curValue instanceof JSONArray) {
                // Handle arrays (e.g., labels, attachments)
                String arrayValueStr = curValue.toString();
                // Arrays are not expanded; the whole array is stored as its JSON text, so criteria
                // on it compare against that text.
                helpDeskProps.setProperty(curParent, arrayValueStr);
            } else if (curValue != null) {
                // Null field values add no property, so a criterion naming a null Jira field fails
                // as a missing column.
                String value = String.valueOf(curValue);
                helpDeskProps.setProperty(curParent, value);
                
                // Also add unqualified key for top-level fields
                if ("".equals(parentName) && !helpDeskProps.containsKey(name)) {
                    helpDeskProps.setProperty(name, value);
                }
            }
        }
    }
}
