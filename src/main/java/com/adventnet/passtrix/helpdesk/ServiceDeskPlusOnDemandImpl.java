/*
 * Checks a help-desk ticket against configured criteria through an HTTPS JSON API and records
 * whether each check passed. A ticket is found by a search query, and the internal id of the first
 * hit is passed to HelpDeskUtil, which fetches the full ticket. checkViewHelpDeskRequest flattens
 * that ticket into a Properties map with keys shaped "inner@outer". It then runs up to four
 * criteria checks and an optional time-window check, ANDing their results and writing a satisfied
 * or failed entry for each into requestProperties. errorMsg and requestProperties are instance
 * state that the getters read after a check call. helpdeskCheckGetAllAttributes reuses
 * helpdeskCheck to read custom fields of an approved ticket that is not closed.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ServiceDeskPlusOnDemandImpl implements TicketingSystemInterface {

    private static final Logger LOG = Logger.getLogger(ServiceDeskPlusOnDemandImpl.class.getName());
    /**
     * Assigned only on the two lookup-failure paths of checkViewHelpDeskRequest. Nothing in this
     * class resets it, so it can still hold the text from an earlier call.
     */
    private String errorMsg = null;
    /**
     * Maps localized criterion labels to localized satisfied or failed text, plus the ticket
     * subject on success. A new map is created at the start of each checkViewHelpDeskRequest call.
     */
    private Properties requestProperties = null;

    /**
     * Flattens one nested JSON object into helpdeskColumns under keys shaped "inner@outer", using
     * each value's toString and storing null as "". For example, key "status" holding
     * {"name":"Open","id":"5"} yields name@status=Open and id@status=5. A deeper object is stored
     * as its JSON text. Any exception is logged and swallowed, and properties already set stay in
     * place.
     */
    private static void getInnerJsonObject(Properties helpdeskColumns, String key, Object keyValue) {
        try {
            JSONObject reqInnerData = (JSONObject) keyValue;
            Set keys2 = reqInnerData.keySet();
            Iterator k = keys2.iterator();
            while (k.hasNext()) {
                String key2 = (String) k.next();
                // This key format is what later lookups such as "value@scheduled_start_time"
                // depend on.
                String key2key1 = key2 + "@" + key;
                String keyValue2 = reqInnerData.get(key2) == null ? "" : reqInnerData.get(key2).toString();
                helpdeskColumns.setProperty(key2key1, keyValue2);
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Error in getInnerJsonObject " + ex);
        }
    }

    /**
     * Flattens an array of JSON objects. Values sharing an inner key are joined with commas in
     * array order under "inner@outer". Elements that are not objects are skipped, and an empty
     * array adds nothing. For example, "technicians":[{"name":"A"},{"name":"B"}] gives
     * name@technicians=A,B.
     */
    private static void getInnerJsonArray(Properties helpdeskColumns, String key, Object keyValue) {
        try {
            JSONArray reqInnerData = (JSONArray) keyValue;
            HashMap<String, String> arrayMap = new HashMap<>();
            int size = reqInnerData.size();
            int count = 0;
            if (size > 0) {
                while (count < size) {
                    Object innerArray = reqInnerData.get(count);
                    if (innerArray instanceof JSONObject) {
                        JSONObject arrayObj = (JSONObject) innerArray;
                        Set keys2 = arrayObj.keySet();
                        Iterator k = keys2.iterator();
                        while (k.hasNext()) {
                            String innerKey = (String) k.next();
                            String newKey = innerKey + "@" + key;
                            // Unlike the object case, a null becomes the text "null", so it still
                            // takes a slot: [{"x":null},{"x":"1"}] gives "null,1".
                            String newKeyValue = arrayObj.get(innerKey) == null ? "null" : arrayObj.get(innerKey).toString();
                            if (arrayMap.containsKey(newKey)) {
                                String existingValue = arrayMap.get(newKey);
                                arrayMap.put(newKey, existingValue + "," + newKeyValue);
                            } else {
                                arrayMap.put(newKey, newKeyValue);
                            }
                        }
                    }
                    count++;
                }
                // Properties are written only after every element has been merged, so each key is
                // set once with its full joined value.
                for (String mainKey : arrayMap.keySet()) {
                    helpdeskColumns.setProperty(mainKey, arrayMap.get(mainKey));
                }
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Error in getInnerJsonArray " + ex);
        }
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public Properties getRequestProperties() {
        return requestProperties;
    }

    /**
     * Operation "0" searches requests and "1" searches changes; any other value returns null with
     * no network call. If the search finds hits, the result is the full ticket data for the first
     * hit. If the result list is present but empty, the result is the search response with message
     * INVALID_TICKET. If the list key is absent, the raw response is returned.
     */
    @Override
    public JSONObject helpdeskCheck(String hdType, String hdUrl, String authToken, String input, String operation) throws Exception {
        String output = null;
        JSONObject jo = null;
        StringBuilder request = new StringBuilder();
        request.append(hdUrl);
        if ("0".equals(operation)) {
            request.append("/api/v3/requests?input_data=");
        } else if ("1".equals(operation)) {
            request.append("/api/v3/changes?input_data=");
        } else {
            return jo;
        }
        // The search value comes from HelpDeskUtil.getSDPODSearchCriteria and is appended
        // unchanged, so any URL encoding has to come from that helper.
        request.append(HelpDeskUtil.getSDPODSearchCriteria(input));
        LOG.log(Level.FINEST, "Going to test configurations : ServiceDeskPlusOnDemand");
        URL url = new URL(request.toString());
        final HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
        connection.setRequestMethod("GET");
        // The bearer token comes from HelpDeskUtil.getOAuthAccessToken("SDPOD") on every call, not
        // from the method's parameters.
        connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + HelpDeskUtil.getOAuthAccessToken("SDPOD"));
        connection.setRequestProperty("Accept", "application/v3+json");
        BufferedReader reader;
        // A status of 400 or above is read from the error stream, because
        // HttpURLConnection.getInputStream throws IOException for such codes. This way the JSON
        // error body is parsed like a normal reply.
        if (connection.getResponseCode() >= 400) {
            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
        } else {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        }
        JSONParser jp = new JSONParser();
        // A body that is not valid JSON raises ParseException from here. A body that is valid JSON
        // but not an object raises ClassCastException at the cast below.
        Object o = jp.parse(reader);
        reader.close();
        jo = (JSONObject) o;
        if ("0".equals(operation)) {
            if (jo.containsKey("requests")) {
                JSONArray requestArray = (JSONArray) jo.get("requests");
                if (requestArray.size() > 0) {
                    // Only the first search hit is used; any others are ignored.
                    JSONObject requestObj = (JSONObject) requestArray.get(0);
                    String reqID = (String) requestObj.get("id");
                    return HelpDeskUtil.getSDPODTicketDataUsingInternalReqID(reqID, operation, hdUrl, false);
                }
                jo.put("message", "INVALID_TICKET");
            }
        } else if ("1".equals(operation)) {
            if (jo.containsKey("changes")) {
                JSONArray requestArray = (JSONArray) jo.get("changes");
                if (requestArray.size() > 0) {
                    JSONObject requestObj = (JSONObject) requestArray.get(0);
                    String reqID = (String) requestObj.get("id");
                    return HelpDeskUtil.getSDPODTicketDataUsingInternalReqID(reqID, operation, hdUrl, false);
                }
                jo.put("message", "INVALID_TICKET");
            }
        }
        return jo;
    }

    /**
     * Compares value1 with value2 according to matchType. The text matches ignore case, and for
     * them value1 must not be null. Every other matchType goes down the numeric path, and an
     * unknown numeric type returns false. For example, ("10","LESS_THAN","20") gives compareTo -1,
     * so the result is true.
     */
    public boolean checkValid(String value1, String matchType, String value2) {
        LOG.log(Level.FINEST, "Value 1 : " + value1);
        LOG.log(Level.FINEST, "Value 2 : " + value2);
        LOG.log(Level.FINEST, "MatchType : " + matchType);
        boolean output = false;
        if ("EQUAL".equals(matchType)) {
            output = value1.equalsIgnoreCase(value2);
        } else if ("NOT_EQUAL".equals(matchType)) {
            output = !value1.equalsIgnoreCase(value2);
        } else if ("CONTAINS".equals(matchType)) {
            output = value1.toLowerCase().contains(value2.toLowerCase());
        } else if ("NOT_CONTAINS".equals(matchType)) {
            output = !value1.toLowerCase().contains(value2.toLowerCase());
        } else if ("STARTS_WITH".equals(matchType)) {
            output = value1.toLowerCase().startsWith(value2.toLowerCase());
        } else if ("ENDS_WITH".equals(matchType)) {
            output = value1.toLowerCase().endsWith(value2.toLowerCase());
        } else {
            Long column1, column2;
            try {
                // These inputs force false before any parsing. For example,
                // ("5","GREATER_THAN_EQUAL","0") is false even though 5 >= 0, and a value that
                // does not parse as a long is also false.
                if ("".equals(value1) || "0".equals(value2) || "-1".equals(value2) || "".equals(value2)) {
                    LOG.log(Level.FINEST, "Output : Inputs are not valid for comparison");
                    return false;
                }
                column1 = Long.parseLong(value1);
                column2 = Long.parseLong(value2);
            } catch (Exception e) {
                LOG.log(Level.FINEST, "Output : Error in parsing inputs for comparison");
                return false;
            }
            int result = column1.compareTo(column2);
            if ("LESS_THAN".equals(matchType)) {
                if (result < 0) {
                    output = true;
                }
            } else if ("GREATER_THAN".equals(matchType)) {
                if (result > 0) {
                    output = true;
                }
            } else if ("LESS_THAN_EQUAL".equals(matchType)) {
                if (result <= 0) {
                    output = true;
                }
            } else if ("GREATER_THAN_EQUAL".equals(matchType)) {
                if (result >= 0) {
                    output = true;
                }
            }
        }
        LOG.log(Level.FINEST, "Ouput : " + output);
        return output;
    }

    /**
     * Delegates to the full overload with an empty app name and zero ids.
     */
    @Override
    public boolean checkViewHelpDeskRequest(String requestId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails) throws Exception {
        return checkViewHelpDeskRequest(requestId, pmpColumns, credentialDetails, criteriaDetails, "", 0L, 0L);
    }

    /**
     * Runs the checks in a fixed order: linked change status, PMP vs ticket, ticket vs fixed
     * values, ticket vs PMP, then the time window. result starts true, each enabled check ANDs
     * into it, and disabled checks leave it untouched. A criterion whose column is missing returns
     * false at once and skips every later check.
     */
    @Override
    public boolean checkViewHelpDeskRequest(String requestId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails, String helpDeskAppName, Long passwdId, Long userId) throws Exception {
        boolean result = true;
        String pmpColumn = null, matchType = null, helpdeskColumn = null, criteriaName = null;
        String value = null;
        String helpdeskUrl = credentialDetails.getProperty("TICKETINGSYSTEMURL");
        String pmphelpdeskCriteria = (String) criteriaDetails.get("PMPTICKETCRITERIA");
        JSONArray pmphelpdeskCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
        // The four IS* flags are unboxed, so criteriaDetails must hold each as a Boolean or a
        // NullPointerException is thrown.
        boolean ispmphelpdeskCriteria = ((Boolean) criteriaDetails.get("ISPMPTICKETCRITERIA"));

        String helpdeskPmpCriteria = (String) criteriaDetails.get("HDTICKETCRITERIA");
        JSONArray helpdeskPmpCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
        boolean ishelpdeskPmpCriteria = ((Boolean) criteriaDetails.get("ISHDTICKETCRITERIA"));

        String helpdeskvalueCriteria = (String) criteriaDetails.get("TICKETVALUECRITERIA");
        JSONArray helpdeskvalueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
        boolean ishelpdeskvalueCriteria = ((Boolean) criteriaDetails.get("ISTICKETVALUECRITERIA"));

        String helpdeskChangeIdStatusValue = (String) criteriaDetails.get("TICKETCHANGEIDSTATUS");
        boolean isHelpDeskChangeIdStatus = ((Boolean) criteriaDetails.get("ISTICKETCHANGEIDSTATUS"));

        // An enabled check that never sets its flag counts as failed, because each flag starts
        // false.
        boolean ispmphelpdeskResult = false, ishelpdeskvalueResult = false, ishelpdeskChangeIdStatusResult = false, ishelpdeskpmpResult = false;

        Properties helpdeskColumns = new Properties();
        // The map is replaced before any network call, so an early failure can leave it empty or
        // with a single entry.
        requestProperties = new Properties();
        LOG.log(Level.FINEST, "Going to check the ticketing check operations : ServiceDeskPlusOnDemand");
        LOG.log(Level.FINEST, "Criteria Details : " + criteriaDetails);
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(helpdeskUrl);

        // Always searches the requests endpoint. The internal id found here is reused to build the
        // change URLs below.
        requestUrl.append("/api/v3/requests?input_data=");
        requestUrl.append(HelpDeskUtil.getSDPODSearchCriteria(requestId));
        URL url = new URL(requestUrl.toString());
        final HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + HelpDeskUtil.getOAuthAccessToken("SDPOD"));
        connection.setRequestProperty("Accept", "application/v3+json");
        BufferedReader reader;
        if (connection.getResponseCode() >= 400) {
            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
        } else {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        }
        JSONParser jp = new JSONParser();
        Object o = jp.parse(reader);
        reader.close();
        JSONObject jo = (JSONObject) o;
        // Stays empty unless a hit exists; every path without a hit returns before the id is used.
        String internalReqID = "";
        if (jo.containsKey("requests")) {
            JSONArray requestArray = (JSONArray) jo.get("requests");
            if (requestArray.size() > 0) {
                JSONObject requestObj = (JSONObject) requestArray.get(0);
                internalReqID = (String) requestObj.get("id");
                // jo is replaced by the full ticket data, and the "request" check below reads this
                // new object.
                jo = HelpDeskUtil.getSDPODTicketDataUsingInternalReqID(internalReqID, "0", helpdeskUrl, false);
            } else {
                // Status is read from the first response_status entry, and a Failed status sets
                // errorMsg to the auth-token text. The method returns false whatever the status
                // is.
                jo.put("message", "INVALID_TICKET");
                JSONArray responseStatus = (JSONArray) jo.get("response_status");
                JSONObject responseValue = (JSONObject) responseStatus.get(0);
                String status = (String) responseValue.get("status");
                String message = (String) jo.get("message");
                if ("Failed".equalsIgnoreCase(status) && "INVALID_TICKET".equals(message)) {
                    errorMsg = I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError");
                } else {
                    if ("Failed".equalsIgnoreCase(status)) {
                        if (message.indexOf("Invalid input for Request ID") != -1) {
                            this.requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Ticket_id_not_exists"));

                        }
                    }
                }
                return false;
            }
        } else {
            // A reply with no "requests" key at all, such as an error body, is treated as an
            // auth-token error.
            errorMsg = I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError");
            return false;
        }

        // Top-level scalars keep their own key, with null stored as "", while nested values go
        // through the two helpers. If "request" is absent, helpdeskColumns stays empty, and every
        // column-based criterion then hits the missing-column return.
        if (jo.containsKey("request")) {
            JSONObject requestData = (JSONObject) jo.get("request");
            Set keys = requestData.keySet();
            Iterator j = keys.iterator();
            while (j.hasNext()) {
                String key = (String) j.next();
                Object keyValue = requestData.get(key);
                if (keyValue instanceof JSONObject) {
                    getInnerJsonObject(helpdeskColumns, key, keyValue);
                } else if (keyValue instanceof JSONArray) {
                    getInnerJsonArray(helpdeskColumns, key, keyValue);
                } else {
                    String keyValue1 = requestData.get(key) == null ? "" : requestData.get(key).toString();
                    helpdeskColumns.setProperty(key, keyValue1);
                }
            }
        }

        if (isHelpDeskChangeIdStatus) {
            LOG.log(Level.FINEST, "Going to validate Ticketing system change ID Status : ");
            String isReqIniChange = helpdeskColumns.getProperty("has_request_initiated_change");
            String isChangeIniReq = helpdeskColumns.getProperty("has_change_initiated_request");
            // The link flags are compared as the text "true". When neither is set, the change
            // check fails and the ticket is only logged as unlinked.
            if ("true".equals(isReqIniChange) || "true".equals(isChangeIniReq)) {
                StringBuilder getChangeUrl = new StringBuilder();
                getChangeUrl.append(helpdeskUrl);
                getChangeUrl.append("/api/v3/requests/");
                getChangeUrl.append(internalReqID);
                // When both flags are true, both suffixes are appended in this order. With id 123
                // and only the request-initiated flag set, the URL becomes
                // .../api/v3/requests/123/request_initiated_change.
                if ("true".equals(isChangeIniReq)) {
                    getChangeUrl.append("/change_initiated_request");
                }
                if ("true".equals(isReqIniChange)) {
                    getChangeUrl.append("/request_initiated_change");
                }
                URL changeUrl = new URL(getChangeUrl.toString());
                final HttpsURLConnection changeConnection = ProxyServerUtil.getHTTPSURLConnection(changeUrl);
                changeConnection.setRequestMethod("GET");
                changeConnection.setRequestProperty("Authorization", "Zoho-oauthtoken " + HelpDeskUtil.getOAuthAccessToken("SDPOD"));
                changeConnection.setRequestProperty("Accept", "application/v3+json");
                BufferedReader changeReader;
                if (changeConnection.getResponseCode() >= 400) {
                    changeReader = new BufferedReader(new InputStreamReader(changeConnection.getErrorStream(), StandardCharsets.UTF_8));
                } else {
                    changeReader = new BufferedReader(new InputStreamReader(changeConnection.getInputStream(), StandardCharsets.UTF_8));
                }
                jp = new JSONParser();
                o = jp.parse(changeReader);
                jo = (JSONObject) o;
                JSONObject changeData = new JSONObject();
                boolean changeIniReqStatusResult = false;
                // Only the first linked entry is used. Its change.status.name is compared with
                // TICKETCHANGEIDSTATUS, ignoring case.
                if ("true".equals(isChangeIniReq)) {
                    if (jo.containsKey("change_initiated_request")) {
                        JSONArray requestArray = (JSONArray) jo.get("change_initiated_request");
                        if (requestArray.size() > 0) {
                            JSONObject requestObj = (JSONObject) requestArray.get(0);
                            changeData = (JSONObject) requestObj.get("change");
                            JSONObject displayObj = (JSONObject) changeData.get("status");
                            String changeIdStatus = (String) displayObj.get("name");
                            LOG.log(Level.FINEST, "Ticketing system change ID status value : " + changeIdStatus);
                            LOG.log(Level.FINEST, "Ticketing system change ID status value should be : " + helpdeskChangeIdStatusValue);
                            if (changeIdStatus.equalsIgnoreCase(helpdeskChangeIdStatusValue)) {
                                changeIniReqStatusResult = true;
                            }
                        }
                    }
                }
                boolean reqIniChangeStatusResult = false;
                if ("true".equals(isReqIniChange)) {
                    if (jo.containsKey("request_initiated_change")) {
                        JSONArray requestArray = (JSONArray) jo.get("request_initiated_change");
                        if (requestArray.size() > 0) {
                            JSONObject requestObj = (JSONObject) requestArray.get(0);
                            changeData = (JSONObject) requestObj.get("change");
                            JSONObject displayObj = (JSONObject) changeData.get("status");
                            String changeIdStatus = (String) displayObj.get("name");
                            LOG.log(Level.FINEST, "Ticketing system change ID status value : " + changeIdStatus);
                            LOG.log(Level.FINEST, "Ticketing system change ID status value should be : " + helpdeskChangeIdStatusValue);
                            if (changeIdStatus.equalsIgnoreCase(helpdeskChangeIdStatusValue)) {
                                reqIniChangeStatusResult = true;
                            }
                        }
                    }
                }
                // A match in either link direction is enough for the change check to pass.
                if (changeIniReqStatusResult || reqIniChangeStatusResult) {
                    ishelpdeskChangeIdStatusResult = true;
                }
            } else {
                LOG.log(Level.FINEST, "Ticket ID not associated with any change ID ");
            }
            result &= ishelpdeskChangeIdStatusResult;
            if (ishelpdeskChangeIdStatusResult) {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.changeIDStatus_Audit"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.changeIDStatus_Audit"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            LOG.log(Level.FINEST, "Ticketing system change ID status validated & Output is : " + ishelpdeskChangeIdStatusResult);
        }
        if (ispmphelpdeskCriteria) {
            LOG.log(Level.FINEST, "Going to validate PMP entries Vs Ticketing system entries : ");
            // The criteria string is rewritten with regex replaceAll. "and" and "or" become && and
            // || wherever they occur, and each criteria name is then replaced only where it stands
            // whole, so C1 leaves C10 alone. Names must not contain "and" or "or".
            // Example: "C1 and (C2 or C3)" becomes "C1 && (C2 || C3)", then "true && (false ||
            // true)", which evaluates to true.
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&");
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("or", "||");

            // Each entry is [name, pmpColumn, helpdeskColumn, matchType]. The PMP value is passed
            // as value1, so CONTAINS means the PMP value contains the ticket value.
            for (int i = 0, criteriaColumnSize = pmphelpdeskCriteriaColumns.size(); i < criteriaColumnSize; i++) {
                JSONArray crit = (JSONArray) pmphelpdeskCriteriaColumns.get(i);
                LOG.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);
                // A column missing on either side ends the whole method with false and marks this
                // criterion failed. Entries from checks that already ran stay in
                // requestProperties.
                if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn)) {
                    this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean validCheck = this.checkValid(pmpColumns.getProperty(pmpColumn), matchType, helpdeskColumns.getProperty(helpdeskColumn));
                if (validCheck) {
                    // Pattern.quote makes a criterion name match literally even if it holds regex
                    // characters.
                    pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                } else {
                    pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                }
            }
            // By now the string should hold only true, false, &&, || and parentheses, and
            // PMPUtils.evaluateBooleanExpression evaluates it.
            ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
            result &= ispmphelpdeskResult;
            if (ispmphelpdeskResult) {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            LOG.log(Level.FINEST, "Validated PMP entries Vs Ticketing system entries & Output is : " + ispmphelpdeskResult);
        }

        if (ishelpdeskvalueCriteria) {
            LOG.log(Level.FINEST, "Going to validate Ticketing system entry values : ");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("or", "||");

            // Each entry is [name, helpdeskColumn, value, matchType], and the ticket value is
            // value1. So LESS_THAN tests ticket field < configured value, and a configured value
            // of "0" or "-1" makes any numeric match false.
            for (int i = 0, criteriaColumnSize = helpdeskvalueCriteriaColumns.size(); i < criteriaColumnSize; i++) {
                JSONArray crit = (JSONArray) helpdeskvalueCriteriaColumns.get(i);
                LOG.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                helpdeskColumn = (String) crit.get(1);
                value = (String) crit.get(2);
                matchType = (String) crit.get(3);
                // Only the ticket column is checked here, because the compared value comes
                // straight from the criterion.
                if (!helpdeskColumns.containsKey(helpdeskColumn)) {
                    this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean validCheck = this.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
                if (validCheck) {
                    helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                } else {
                    helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                }
            }
            ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
            result &= ishelpdeskvalueResult;
            if (ishelpdeskvalueResult) {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            LOG.log(Level.FINEST, "Validated Ticketing system entry values & Output is : " + ishelpdeskvalueResult);
        }

        if (ishelpdeskPmpCriteria) {
            LOG.log(Level.FINEST, "Going to validate Ticketing system entries Vs PMP Entries : ");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("or", "||");

            // The entry layout matches the PMP-vs-ticket check, but the ticket value is passed as
            // value1. With CONTAINS, ticket "prod-db-01" against PMP "db" is true here, yet false
            // in the PMP-first check.
            for (int i = 0, criteriaColumnSize = helpdeskPmpCriteriaColumns.size(); i < criteriaColumnSize; i++) {
                JSONArray crit = (JSONArray) helpdeskPmpCriteriaColumns.get(i);
                LOG.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);
                if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn)) {
                    this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
                boolean checkValid = this.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, pmpColumns.getProperty(pmpColumn));
                if (checkValid) {
                    helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                } else {
                    helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                }
            }
            // Same evaluation as the earlier criteria, with its outcome ANDed into result and
            // recorded under its own label.
            ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
            result &= ishelpdeskpmpResult;
            if (ishelpdeskpmpResult) {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            } else {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            LOG.log(Level.FINEST, "Validated Ticketing system entries Vs PMP entries & Output is : " + ishelpdeskpmpResult);
        }

        // Runs only when the system property is "true", ignoring case via Boolean.valueOf, and the
        // CriteriaDataPojo singleton flag is also on. The ticket values are parsed as longs and
        // compared with millisecond times from convertToTimestamp, so they must be in the same
        // unit. A value that is not numeric throws NumberFormatException out of the method.
        if (Boolean.valueOf(System.getProperty("sdpod.timemanagemet.on", "false")) && CriteriaDataPojo.getInstance().isTimeSysPropEnabled()) {
            if (helpdeskColumns.containsKey("value@scheduled_start_time") && helpdeskColumns.containsKey("value@scheduled_end_time")) {
                LOG.log(Level.FINEST, "------------Going to validate the the time stamps ");
                long sdpStartTime = Long.parseLong(helpdeskColumns.getProperty("value@scheduled_start_time"));
                long sdpEndTime = Long.parseLong(helpdeskColumns.getProperty("value@scheduled_end_time"));
                long acStartTime = convertToTimestamp(CriteriaDataPojo.getInstance().startTime());
                long acEndTime = convertToTimestamp(CriteriaDataPojo.getInstance().endTime());
                // The requested window must lie inside the ticket window, ends included. With a
                // ticket window of 1000..5000, a request of 2000..4000 passes, while 500..4000
                // fails.
                boolean isHelpDeskACTime = ((acEndTime <= sdpEndTime) && (acStartTime >= sdpStartTime));
                LOG.log(Level.FINEST, "Validated Ticketing system vs Access control time stamps Output is {0}", isHelpDeskACTime);
                result &= isHelpDeskACTime;
                //inorder to become false for the next validation
                CriteriaDataPojo.getInstance().setTimeSysPropEnabled(false);
                // On failure the method returns at once with no subject stored. The singleton flag
                // has already been turned off just above.
                if (!isHelpDeskACTime) {
                    this.requestProperties.put("Time specified is not in range as specified in Tickecting system tool", I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                } else {
                    this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
                }
            } else {
                LOG.log(Level.FINEST, "Validation Ticketing system entries with AccessContol Skipped as it is not specified in Tickecting system tool {0} {1} "
                        , new Object[]{helpdeskColumns.containsKey("display_value@scheduled_start_time"), helpdeskColumns.containsKey("display_value@scheduled_end_time")});
            }
        }

        // The subject is stored only when every enabled check passed, with an empty string if the
        // column is absent.
        if (result) {
            String subject = helpdeskColumns.getProperty("SUBJECT") == null ? "" : helpdeskColumns.getProperty("SUBJECT");
            this.requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"), subject);
        }
        // Reset on every path that reaches the end. Returns made before the time check leave the
        // singleton flag as it was.
        CriteriaDataPojo.getInstance().setTimeSysPropEnabled(false);
        return result;

    }

    /**
     * Parses "dd/MM/yyyy HH:mm:ss" in the JVM default time zone into epoch milliseconds, returning
     * 0 on ParseException. SimpleDateFormat is lenient by default, so out-of-range fields roll
     * over instead of failing. A result of 0 makes the start-time test above fail for any positive
     * ticket start.
     */
    private static long convertToTimestamp(String time) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date date = sdf.parse(time);
            long millis = date.getTime();
            return millis;
        } catch (ParseException e) {
            LOG.log(Level.SEVERE, "Exception in parsing date or time ----  returning 0L", e.getMessage());
        }
        return 0L;
    }

    /**
     * Loads the stored credentials and the field metadata, then searches for the ticket as a
     * request. If the ticket is not Closed and its approval_status name is Approved, the result is
     * the udf_fields object with ACCOUNTNAME, DEVICENAME and TIME added. Otherwise the result is
     * the "request" object itself.
     */
    @Override
    public JSONObject helpdeskCheckGetAllAttributes(String helpdeskRequestId) {
        int time = -1;
        JSONObject ticketJson = new JSONObject();
        try {
            Hashtable credentialDetails = HelpDeskUtil.getHelpDeskSettingCredential();
            JSONObject getAttributeFromUDFFields = HelpDeskUtil.getmetaInfoFetchFromSDPOD("SDPOD", (String) credentialDetails.get("HDUrl"));
            ticketJson = helpdeskCheck("", (String) credentialDetails.get("HDUrl"), (String) credentialDetails.get("AuthToken"), helpdeskRequestId, "0");
            // ticketJson is the main object which we deal now
            ticketJson = (JSONObject) ticketJson.get("request");
            // If helpdeskCheck returned a reply without "request", such as an INVALID_TICKET
            // search, ticketJson is now null. The NullPointerException here is then caught below,
            // and the method returns null.
            if (!"Closed".equals(((JSONObject) ticketJson.get("status")).get("name"))) {
                if (ticketJson.containsKey("approval_status")) {
                    if ("Approved".equals(((JSONObject) ticketJson.get("approval_status")).get("name"))) {
                        ticketJson = (JSONObject) ticketJson.get("udf_fields");
                        // The metadata maps each attribute to a custom-field key, and a key absent
                        // from udf_fields puts a null value.
                        ticketJson.put("ACCOUNTNAME", ticketJson.get(getAttributeFromUDFFields.get("ACCOUNTNAME")));
                        ticketJson.put("DEVICENAME", ticketJson.get(getAttributeFromUDFFields.get("DEVICENAME")));
                        ticketJson.put("TIME", ticketJson.get(getAttributeFromUDFFields.get("TIME")));
                    }
                }
            }
        } catch (MalformedURLException ex) {
            LOG.log(Level.SEVERE, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            LOG.log(Level.FINEST, "\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "\nERROR HELPDESK : Server not responding to the Request\n");
            LOG.log(Level.FINEST, "\nERROR HELPDESK : Server not responding to the Request\n");
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
        } catch (Error | Exception er) {
            LOG.log(Level.SEVERE, er.getMessage());
            LOG.log(Level.FINEST, er.getMessage(), er);
        }
        return ticketJson;
    }
}
