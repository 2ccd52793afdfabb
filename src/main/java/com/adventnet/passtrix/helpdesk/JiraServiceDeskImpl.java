/*
 * Fetches one Jira Service Desk request over HTTPS through the Atlassian cloud API and checks it
 * against configured criteria. Both public request methods build the same URL from authToken and
 * ticketId, send a bearer token from HelpDeskUtil, and parse the JSON body, reading the error
 * stream for statuses of 400 or above. checkViewHelpDeskRequest flattens the request into a map of
 * ticketing columns. It then evaluates up to three criteria expressions by putting checkValid's
 * true or false in place of each criterion name and passing the text to
 * PMPUtils.evaluateBooleanExpression. Outcomes stay in the errorMsg and requestProperties fields,
 * so an instance holds its latest check.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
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

public class JiraServiceDeskImpl implements TicketingSystemInterface
{
    
    private static Logger log = Logger.getLogger(JiraServiceDeskImpl.class.getName());
    /**
     * Set only when a check receives a 401 and not cleared by later calls, so getErrorMsg reports
     * the last authentication failure this instance saw.
     */
    private String errorMsg = null;
    /**
     * Replaced with a fresh Properties at the start of every checkViewHelpDeskRequest call. It is
     * filled with localized label-to-outcome pairs: one per criteria group that runs, a not-found
     * entry on 404, and the ticket subject on overall success.
     */
    private Properties requestProperties = null;
    
    @Override
    public String getErrorMsg(){
        return errorMsg;
    }
    
    @Override
    public Properties getRequestProperties(){
        return null;
    }
    
    /**
     * Fetches one request and returns the parsed JSON object exactly as received, whether it is a
     * request body or an error body.
     */
    @Override
    public JSONObject helpdeskCheck(final String tsName, final String hdUrl, final String authToken, final String ticketId, final String operation) throws Exception { 
        JSONObject jo = null;                                                                                                                                                     
        String output = null;
        log.log(Level.FINEST, "Going to test configurations : Jira Service Desk");        
        // authToken fills the path segment after /ex/jira/ and ticketId names the request. The
        // Authorization header carries a separately fetched OAuth access token instead.
        String sysidRequest = "https://api.atlassian.com/ex/jira/" + authToken + "/rest/servicedeskapi/request/" + ticketId;
        BufferedReader reader = null;
        final JSONParser jp = new JSONParser();        
        final URL url = new URL(sysidRequest);
        final HttpsURLConnection sysIdConnection = ProxyServerUtil.getHTTPSURLConnection(url);
        sysIdConnection.setRequestProperty("Authorization", "Bearer " + HelpDeskUtil.getOAuthAccessToken("JiraServiceDesk"));
        sysIdConnection.setRequestProperty("Accept","application/json");        
        // HttpsURLConnection throws from getInputStream on error statuses, so 400 and above are
        // read from the error stream instead. That lets the JSON error body be parsed and returned
        // rather than raising an exception.
        if (sysIdConnection.getResponseCode() >= 400) {            
            reader = new BufferedReader(new InputStreamReader(sysIdConnection.getErrorStream(), "UTF-8"));
        }
        else {            
            reader = new BufferedReader(new InputStreamReader(sysIdConnection.getInputStream(), "UTF-8"));
        }
        jo = (JSONObject)jp.parse(reader);        
        reader.close();
        final StringBuilder sb = new StringBuilder();
        // A request body is recognised by its issueId key and rendered as newline-separated key -
        // value lines. Keys of nested objects are added as child@parent.
        if (jo.containsKey("issueId")) {
            final Set keys = jo.keySet();
            for (Iterator j = keys.iterator(); j.hasNext();) {
                final String key = (String) j.next();
                final Object keyValue = jo.get(key);
                sb.append("\n" + key + " - " + keyValue);
                if (keyValue instanceof JSONObject) {
                    final JSONObject obj = (JSONObject)keyValue;
                    final Set keys2 = obj.keySet();                    
                    for (final Iterator k = keys2.iterator(); k.hasNext();) {
                        final String key2 = (String) k.next();
                        final String finalKey = key2 + "@" + key;
                        sb.append("\n" + finalKey + " - " + jo.get(key2));
                    }
                }
            }
        }
        else if (jo.containsKey("error")) {            
            // An error body carries an error object whose entries are listed the same way, one
            // line per key.
            final JSONObject details = (JSONObject)jo.get("error");
            final Set keys = details.keySet();
            for (final Iterator j = keys.iterator(); j.hasNext();) {
                final String key = (String) j.next();
                sb.append("\n" + key + " - " + details.get(key));
            }            
        }
        output = sb.toString();        
        return jo;
    }
    
    /**
     * Compares value1 with value2 according to matchType. The six text types ignore case, so EQUAL
     * treats Open and OPEN as equal and CONTAINS finds abc in xABCx. Any other matchType falls to
     * a numeric comparison of both values as longs. A value that fails to parse, or a type not
     * named below, yields false.
     */
    private boolean checkValid(final String value1, final String matchType, final String value2) {        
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
            Long column1 = null, column2 = null;
            try {
                // Empty inputs, and a value2 of 0 or -1, return false before any parsing is tried.
                if (value1.equals("") || value2.equals("0") || value2.equals("-1") || value2.equals("")) {
                    log.log(Level.FINEST, "Output : inputs are not valid for comparison");
                    return false;
                }
                // Text such as 12.5 or abc fails to parse here, lands in the catch and returns
                // false.
                column1 = Long.parseLong(value1);
                column2 = Long.parseLong(value2);
            } catch (final Exception e) {
                log.log(Level.FINEST, "Output : error in parsing inputs for comparison");
                return false;
            }
            // compareTo supplies the sign tested below. For example, value1 10 and value2 5 give a
            // positive result, so GREATER_THAN and GREATER_THAN_EQUAL are true and both LESS_THAN
            // types are false.
            final int result = column1.compareTo(column2);            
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
     * Delegates with an empty application name and zero ids.
     */
    @Override
    public boolean checkViewHelpDeskRequest(final String ticketId, final Properties pmpColumns, final Properties credentialDetails, final JSONObject criteriaDetails) throws Exception {
        return this.checkViewHelpDeskRequest(ticketId, pmpColumns, credentialDetails, criteriaDetails, "", 0L, 0L);
    }
    
    /**
     * Fetches the request and returns false at once on a 401, a 404 or any other error response.
     * Otherwise it evaluates each enabled criteria group in order: PMP against ticketing,
     * ticketing values, then ticketing against PMP. The result is true only if every enabled group
     * evaluates true. A group that names a missing column stops the whole check with false, so
     * later groups are neither run nor recorded.
     */
    @Override
    public boolean checkViewHelpDeskRequest(final String ticketId, final Properties pmpColumns, final Properties credentialDetails, final JSONObject criteriaDetails, final String helpDeskAppName, final Long passwdId, final Long userId) throws Exception {
        boolean result = true;
        String pmpColumn = null;
        String matchType = null;
        String helpdeskColumn = null;
        String criteriaName = null;
        String value = null;                                        
        final String authToken = credentialDetails.getProperty("AUTHTOKEN");
        final String url = credentialDetails.getProperty("TICKETINGSYSTEMURL");        
        // For each of the three groups, criteriaDetails supplies an enable flag, an expression
        // over criterion names, and an array of rows. Each row is a JSONArray of four strings
        // whose middle two entries differ by group.
        String pmphelpdeskCriteria = (String) criteriaDetails.get("PMPTICKETCRITERIA");        
        final JSONArray pmphelpdeskCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
        final boolean ispmphelpdeskCriteria = (Boolean) criteriaDetails.get("ISPMPTICKETCRITERIA");        
        String helpdeskPmpCriteria = (String) criteriaDetails.get("HDTICKETCRITERIA");
        final JSONArray helpdeskPmpCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
        final boolean ishelpdeskPmpCriteria = (Boolean) criteriaDetails.get("ISHDTICKETCRITERIA");                
        String helpdeskvalueCriteria = (String) criteriaDetails.get("TICKETVALUECRITERIA");
        final JSONArray helpdeskvalueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
        final boolean ishelpdeskvalueCriteria = (Boolean) criteriaDetails.get("ISTICKETVALUECRITERIA");        
        boolean ispmphelpdeskResult = false;
        boolean ishelpdeskvalueResult = false;
        boolean ishelpdeskpmpResult = false;
        final Properties helpdeskColumns = new Properties();
        // Reset on every call so entries from an earlier ticket never carry over.
        this.requestProperties = new Properties();
        log.log(Level.FINEST, "Going to check the ticketing check operations : JIRA Service Desk");
        log.log(Level.FINEST, "Criteria Details : " + criteriaDetails);                
        final String sysidRequest = "https://api.atlassian.com/ex/jira/" + authToken + "/rest/servicedeskapi/request/" + ticketId;        
        BufferedReader reader = null;
        final JSONParser jp = new JSONParser();
        JSONObject jo = new JSONObject();
        final URL requestUrl = new URL(sysidRequest);
        final HttpsURLConnection sysIdConnection = ProxyServerUtil.getHTTPSURLConnection(requestUrl);
        sysIdConnection.setRequestProperty("Authorization", "Bearer " + HelpDeskUtil.getOAuthAccessToken("JiraServiceDesk"));
        sysIdConnection.setRequestProperty("Accept","application/json");
        final int statusCode = sysIdConnection.getResponseCode();
        if (statusCode >= 400) {
            reader = new BufferedReader(new InputStreamReader(sysIdConnection.getErrorStream(), "UTF-8"));            
        }
        else {
            reader = new BufferedReader(new InputStreamReader(sysIdConnection.getInputStream(), "UTF-8"));
        }
        jo = (JSONObject)jp.parse(reader);
        reader.close();
        // Each top-level field becomes a column holding its string form. Each field of a nested
        // object also becomes a column named child@parent, so name inside reporter is addressable
        // as name@reporter. Nulls are stored as empty strings because Properties rejects null
        // values.
        if (jo.containsKey("issueId")) {
            final Set keys = jo.keySet();
            for (final Iterator j = keys.iterator(); j.hasNext();) {
                final String key = (String)j.next();                
                final Object obj = jo.get(key);
                if (obj instanceof JSONObject) {
                    final JSONObject subObj = (JSONObject) obj;
                    final Set keys2 = subObj.keySet();
                    for (final Iterator k = keys2.iterator(); k.hasNext();) {
                        final String key2 = (String) k.next();
                        final String finalKey = key2 + "@" + key;
                        final String subKeyValue = (subObj.get(key2) == null) ? "" : subObj.get(key2).toString();
                        helpdeskColumns.setProperty(finalKey, subKeyValue);
                    }
                }
                final String keyValue = (jo.get(key) == null) ? "" : jo.get(key).toString();
                helpdeskColumns.setProperty(key, keyValue);
            }
            // Custom form fields arrive as requestFieldValues entries. Each is stored under its
            // label, keeping its value only when that value is a string and storing an empty
            // string otherwise. A label equal to an existing column name overwrites that column.
            final JSONArray requestFieldArray = (JSONArray) jo.get("requestFieldValues");
            if (requestFieldArray.size() > 0) {
                for (int count = 0; count < requestFieldArray.size(); ++count) {
                    final JSONObject obj = (JSONObject) requestFieldArray.get(count);
                    final String key = (String) obj.get("label");
                    final Object type = obj.get("value");
                    String keyValue = "";
                    if(type instanceof String) {
                        keyValue = (String)obj.get("value");
                    }
                    else {
                        keyValue = null;
                    }
                    keyValue = ((keyValue == null) || "".equals(keyValue)) ? "" : keyValue;
                    helpdeskColumns.setProperty(key, keyValue);
                }
            }
        }
        else if (jo.containsKey("error") || statusCode >= 400) {
            // Reached when the body has an error key or the status is 400 or above. A 401 is
            // reported through errorMsg, a 404 through requestProperties, and any other status
            // only through the false return.
            if(statusCode == 401) {
                this.errorMsg = I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError");
                return false;
            }
            else if(statusCode == 404) {
                this.requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Ticket_id_not_exists"));
                return false;
            }
            else {
                return false;
            }            
        }
        // Group one rows hold name, PMP column, ticketing column and match type. checkValid
        // receives the PMP value first.
        if (ispmphelpdeskCriteria) {
            log.log(Level.FINEST, "Going to validate PMP entries Vs Ticketing system entries : ");
            // The connectors become && and || first, and criterion names are later replaced with
            // true or false. The finished string is then pure boolean syntax, for example C1 and
            // C2 becomes true && false.
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&");
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("or", "||");            
            final int criteriaColumnSize = pmphelpdeskCriteriaColumns.size();
            for (int i = 0; i < criteriaColumnSize; ++i) {
                final JSONArray crit = (JSONArray) pmphelpdeskCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);
                if (helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn)) {
                    result = this.checkValid(pmpColumns.getProperty(pmpColumn), matchType, helpdeskColumns.getProperty(helpdeskColumn));
                    if (result) {
                        // The lookarounds match the name only where no word character touches it,
                        // and Pattern.quote keeps regex characters in it literal. So replacing C1
                        // leaves C10 intact.
                        pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    }
                    else {
                        pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                }
                else {
                    // A column missing on either side fails this group and ends the whole check at
                    // once.
                    this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
            }
            ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
            // result starts true and is ANDed with each enabled group, so a disabled group never
            // lowers it.
            result &= ispmphelpdeskResult;
            if (ispmphelpdeskResult) {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            }
            else {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated PMP entries Vs Ticketing system entries & Output is : " + ispmphelpdeskResult);
        }
        // Group two compares a ticketing column with a fixed value. Its rows hold name, ticketing
        // column, value and match type.
        if (ishelpdeskvalueCriteria) {
            log.log(Level.FINEST, "Going to validate Ticketing system entry values : ");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("or", "||");            
            final int criteriaColumnSize = helpdeskvalueCriteriaColumns.size();
            for (int i = 0; i < criteriaColumnSize; ++i) {
                final JSONArray crit = (JSONArray) helpdeskvalueCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                helpdeskColumn = (String) crit.get(1);
                value = (String) crit.get(2);
                matchType = (String) crit.get(3);                
                if (helpdeskColumns.containsKey(helpdeskColumn)) {
                    final boolean checkValid = this.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
                    if (checkValid) {
                        helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    }
                    else {
                        helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                }
                else {
                    this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
            }
            ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
            result &= ishelpdeskvalueResult;
            if (ishelpdeskvalueResult) {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            }
            else {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated Ticketing system entry values & Output is : " + ishelpdeskvalueResult);
        }        
        // Group three uses the same row layout as group one but passes the ticketing value to
        // checkValid first. Directional types such as CONTAINS or LESS_THAN therefore test the
        // ticketing side against the PMP side.
        if (ishelpdeskPmpCriteria) {
            log.log(Level.FINEST, "Going to validate Ticketing system entries Vs PMP Entries : ");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("or", "||");            
            final int criteriaColumnSize = helpdeskPmpCriteriaColumns.size();
            for (int i = 0; i < criteriaColumnSize; ++i) {
                final JSONArray crit = (JSONArray) helpdeskPmpCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : " + crit);
                criteriaName = (String) crit.get(0);
                pmpColumn = (String) crit.get(1);
                helpdeskColumn = (String) crit.get(2);
                matchType = (String) crit.get(3);                
                if (helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn)) {
                    final boolean checkValid = this.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, pmpColumns.getProperty(pmpColumn));                    
                    if (checkValid) {
                        helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    }
                    else {                        
                        helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                }
                else {
                    this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
            }
            ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
            result &= ishelpdeskpmpResult;
            if (ishelpdeskpmpResult) {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            }
            else {
                this.requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            }
            log.log(Level.FINEST, "Validated Ticketing system entries Vs PMP entries & Output is : " + ishelpdeskpmpResult);
        }
        // The subject entry is added only when the overall result is true. It reads the
        // short_description column, or an empty string when the ticket has none.
        if (result) {
            final String subject = (helpdeskColumns.getProperty("short_description") == null) ? "" : helpdeskColumns.getProperty("short_description");
            this.requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"), subject);
        }
        return result;
    }
}
