/*
 * Fetches one help desk ticket as JSON from a REST endpoint at "/api/v3/requests/{id}" and judges
 * it against configured criteria. Every fetch sends the token in an "authtoken" header, picks
 * HTTPS or plain HTTP from the URL prefix, and parses the body with json-simple.
 * checkViewHelpDeskRequest flattens the ticket with getKeysRecursive, then runs up to three
 * criteria groups. In each group, criteria names in a boolean expression become true or false
 * through checkValid, and the group results are ANDed. The fields errorMsg and requestProperties
 * are overwritten during that check and read back through the getters, so they describe only the
 * most recent call. helpdeskCheckGetAllAttributes reuses helpdeskCheck to pull custom fields from
 * an approved, open ticket.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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

public class ServiceDeskPlusMSPImpl implements TicketingSystemInterface{
     private static Logger log = Logger.getLogger(ServiceDeskPlusMSPImpl.class.getName());
     /**
      * Holds the localized authentication error set by checkViewHelpDeskRequest when the help desk
      * rejects the technician key; nothing in this class clears it, so it keeps the value from an
      * earlier failed call.
      */
     private String errorMsg = null;
     /**
      * Replaced by a new Properties at the start of each checkViewHelpDeskRequest call; maps
      * localized group labels to satisfied or failed, and on full success also holds the ticket
      * subject.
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
     
    @Override
    public JSONObject helpdeskCheck(String hdType, String hdUrl, String authToken, String input, String operation) throws Exception {
        JSONObject jo = null;
        String output = null;
        String request = null;
        StringBuilder sb = new StringBuilder();
        JSONObject details;
        JSONArray messages;
        JSONObject responseStatus;
        String message;
        HttpsURLConnection httpsConnection = null;
        HttpURLConnection connection = null;
        // The id is appended as a path segment, so a base URL B and input 42 give
        // B/api/v3/requests/42.
        request = hdUrl + "/api/v3/requests/" + input;
        BufferedReader reader=null;

        log.log(Level.FINEST,"Going to test configurations : ServiceDeskPlusMSP");
        URL url = new URL(request);
        
        try{
            // The test is a case-sensitive prefix match: a URL starting "https" uses the HTTPS
            // connection from ProxyServerUtil, and any other URL uses a plain HTTP connection.
            if (hdUrl.startsWith("https")) {

                httpsConnection = ProxyServerUtil.getHTTPSURLConnection(url);
                httpsConnection.setRequestProperty("authtoken",authToken);
                int statusCode =  httpsConnection.getResponseCode();
                // For 4xx and 5xx codes getInputStream would throw IOException, so the error
                // stream is read instead; the help desk's JSON error body then still gets parsed.
                if(statusCode>=400){
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getErrorStream(),"UTF-8"));
                }
                else{
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream(), "UTF-8"));
                }

            }
            else{
                connection = ProxyServerUtil.getHTTPURLConnection(url);
                connection.setRequestProperty("authtoken",authToken);
                int statusCode =  connection.getResponseCode();
                if(statusCode>=400){
                    reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(),"UTF-8"));
                }
                else{
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                }
            }
            JSONParser jp = new JSONParser();
            // The cast on the next line expects a top-level JSON object; a top-level array or
            // value raises ClassCastException after the finally block has closed the reader and
            // connection.
            Object o = jp.parse(reader);
            jo = (JSONObject) o;
        }
        finally{
                // Only one of the two connections is ever opened, so at most one disconnect does
                // anything.
                if ((reader != null))
                {
                        reader.close();
                }
                if(httpsConnection!=null){
                    httpsConnection.disconnect();
                }
                if(connection!= null){
                    connection.disconnect();
                }

        }
         if(jo.containsKey("response_status")){
            responseStatus = (JSONObject) jo.get("response_status");
            String status = (String) responseStatus.get("status");
            // On success, each top-level key of the response becomes a line of the form "key -
            // value" in the builder.
            if("success".equals(status)){
                details = jo;
                Set keys = details.keySet();
                Iterator j = keys.iterator();
                while (j.hasNext()) {
                    String key = (String) j.next();
                    sb.append("\n" + key + " - " + details.get(key));
                }
                output = sb.toString();
            }
            else{
                // On failure, only the first entry of messages is read; an empty messages array
                // would raise IndexOutOfBoundsException here.
                messages = (JSONArray)responseStatus.get("messages");
                sb.append("\nThe Result Details are");
                message = ((JSONObject)messages.get(0)).get("message").toString();
                sb.append("\nMessage Incurred - " + message);
                ((JSONObject)messages.get(0)).get("status_code").toString();
                sb.append("\nStatus Code -" + status);
                output = sb.toString();
            }
         }
         return jo;
    }
    
    /**
     * Compares the two values according to the matchtype selected in help desk criteria
     * @param value1
     * @param matchType
     * @param value2
     * @return true if value1 matches with value2 according to the matchType
     */
    public boolean checkValid (String value1, String matchType, String value2)
    {
        // Text match types compare case-insensitively, and numeric match types parse both sides as
        // long. A null value1 or matchType throws NullPointerException. An unknown matchType
        // passes into the numeric branch, matches none of its four cases and yields false.
        Long column1, column2;
        log.log(Level.FINEST,"Value from Helpdesk : "+value1);
        log.log(Level.FINEST,"Value from PMP : "+value2);
        log.log(Level.FINEST,"MatchType in PMP : "+matchType);
        boolean output = false;
        
        if (matchType.equals("EQUAL"))
        {
          
            // Example: "Admin" EQUAL "admin" is true, and "Admin" CONTAINS "adm" is true, because
            // every text case lowercases or ignores case on both sides.
            output = value1.equalsIgnoreCase(value2);
        }
        
        
        else if (matchType.equals("NOT_EQUAL"))
        {
          
            output = !value1.equalsIgnoreCase(value2);
        }
        
        else if (matchType.equals("CONTAINS"))
        {
           
            output = value1.toLowerCase().contains(value2.toLowerCase());
        }
        else if (matchType.equals("NOT_CONTAINS"))
        {
           
            output = !value1.toLowerCase().contains(value2.toLowerCase());
            
        }
        else if (matchType.equals("STARTS_WITH"))
        {
           
            output = value1.toLowerCase().startsWith(value2.toLowerCase());
        }
        
        else if (matchType.equals("ENDS_WITH"))
        {
          
            output = value1.toLowerCase().endsWith(value2.toLowerCase());
        }
        
        else
            {
                try
                {
                    // This guard runs before parsing. A threshold of "0" or "-1" makes every
                    // numeric comparison false, so "5" GREATER_THAN "0" returns false rather than
                    // true.
                    if(value1.equals("") || value2.equals("0")  || value2.equals("-1") ||  value2.equals(""))
                    {
                        log.log(Level.FINEST,"Output : inputs are not valid for comparison");
                        return false;
                    }
                    // Non-integer text such as "12.5" or "abc", or a number outside the long
                    // range, throws NumberFormatException. That exception is caught below, and the
                    // comparison becomes false.
                    column1 = Long.parseLong(value1);
                    column2 = Long.parseLong(value2);
                }


                catch(Exception e)
                {
                    log.log(Level.FINEST,"Output : error in parsing inputs for comparison");
                    return false;
                }

                // Only the sign of compareTo matters. Example: value1 "3" and value2 "7" give a
                // negative result, so LESS_THAN and LESS_THAN_EQUAL are true while GREATER_THAN
                // and GREATER_THAN_EQUAL stay false.
                int result = column1.compareTo(column2);


                if (matchType.equals("LESS_THAN"))
                {
                    if (result< 0)
                    {
                        output = true;
                    }

                }


                else if (matchType.equals("GREATER_THAN"))
                 {
                    if (result > 0)
                    {
                        output = true;
                    }

                }

                else if (matchType.equals("LESS_THAN_EQUAL"))
                {
                    if (result <= 0)
                    {
                        output = true;
                    }

                }

                else if (matchType.equals("GREATER_THAN_EQUAL"))
                {
                    if (result >= 0)
                    {
                        output = true;
                    }

                }
            }
        log.log(Level.FINEST,"Ouput : "+output);
        return output;
    }

    /**
     * Flattens nested JSON objects into one map, placing each child key before its parent path
     * with "@". Tracing {"a":{"b":{"c":1}}}: key a recurses with "a", b recurses with "b@a", and c
     * is stored as "c@b@a" -> "1". Null values become "", arrays are stored as their JSON text,
     * and a non-object argument yields an empty map. If two paths flatten to the same key, putAll
     * lets the later one win.
     */
    public static HashMap<String, String> getKeysRecursive(Object obj, String parentKey) throws Exception {
        HashMap<String, String> keyList = new HashMap<String, String>();

        if (obj instanceof JSONObject) {
            JSONObject jobj = (JSONObject) obj;
            Set keys = jobj.keySet();
            Iterator jIter = keys.iterator();
            while (jIter.hasNext()) {
                String key = (String) jIter.next();
                Object obj1 = jobj.get(key);
                if (obj1 instanceof JSONObject) {
                    keyList.putAll(getKeysRecursive(obj1, "".equals(parentKey) ? key : key + "@" + parentKey));
                } else {
                    keyList.put("".equals(parentKey) ? key : key + "@" + parentKey, jobj.get(key) == null ? "" : jobj.get(key).toString());
                }
            }
        }
        return keyList;
    }
    
    @Override
    public boolean checkViewHelpDeskRequest (String requestId,Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails) throws Exception{
        // Delegates to the full overload with an empty app name and zero ids.
        return checkViewHelpDeskRequest(requestId, pmpColumns, credentialDetails, criteriaDetails, "", 0L, 0L);
    }
    
    /**
     * To check crietria with data from Help desk
     * @param requestId
     * @param pmpColumns
     * @param credentialDetails
     * @param criteriaDetails
     * @param helpDeskAppName
     * @param passwdId
     * @param userId
     * @return true if all enabled criteria are satisfied
     * @throws java.lang.Exception 
     */
    @Override
    public boolean checkViewHelpDeskRequest (String requestId,Properties pmpColumns,
                                            Properties credentialDetails,
                                            JSONObject criteriaDetails, String helpDeskAppName, Long passwdId, Long userId) throws Exception
    {
        // Starts true so that a disabled group leaves the result unchanged; if all three groups
        // are disabled, the method returns true once the ticket has been fetched.
        boolean result = true;
        String pmpColumn=null, matchType=null, helpdeskColumn=null, criteriaName = null;
        String  value = null;
        JSONObject jsonObject;
        String requestUrl;
        BufferedReader reader = null;
        // The credentials must carry AUTHTOKEN and TICKETINGSYSTEMURL; the URL is used as the base
        // for the request path.
        String authToken = credentialDetails.getProperty("AUTHTOKEN");
        String helpdeskUrl = credentialDetails.getProperty("TICKETINGSYSTEMURL");
        
        /* criteria details  */
        String pmphelpdeskCriteria = (String) criteriaDetails.get("PMPTICKETCRITERIA");
        JSONArray pmphelpdeskCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
        // Each flag is unboxed from the JSON value, so a missing key throws NullPointerException
        // and a string such as "true" throws ClassCastException. This happens before any network
        // call.
        boolean ispmphelpdeskCriteria = (boolean)criteriaDetails.get("ISPMPTICKETCRITERIA");
        
        String helpdeskPmpCriteria = (String) criteriaDetails.get("HDTICKETCRITERIA");
        JSONArray helpdeskPmpCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
        boolean ishelpdeskPmpCriteria = (boolean)criteriaDetails.get("ISHDTICKETCRITERIA");
        
        String helpdeskvalueCriteria = (String) criteriaDetails.get("TICKETVALUECRITERIA");
        JSONArray helpdeskvalueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
        boolean ishelpdeskvalueCriteria = (boolean)criteriaDetails.get("ISTICKETVALUECRITERIA");
        
        boolean ispmphelpdeskResult = false;
        boolean ishelpdeskvalueResult = false;
        boolean ishelpdeskpmpResult = false;
        
        Properties helpdeskColumns = new Properties();
        
        // A fresh map on each call keeps outcomes from a previous ticket out of this check's
        // report.
        requestProperties = new Properties();
        log.log(Level.FINEST,"Going to check the ticketing check operations : ServiceDeskPlusMSP");
        log.log(Level.FINEST,"Criteria Details : " + criteriaDetails);
        requestUrl = helpdeskUrl + "/api/v3/requests/" + requestId;
        HttpsURLConnection httpsConnection = null;
        HttpURLConnection connection=null;
        try {
            URL url = new URL(requestUrl);
            // Same scheme choice and error-stream handling as in helpdeskCheck, so an HTTP error
            // status still yields a parsed JSON error body.
            if (helpdeskUrl.startsWith("https")) {

                httpsConnection = ProxyServerUtil.getHTTPSURLConnection(url);
                httpsConnection.setRequestProperty("authtoken", authToken);
                int statusCode =  httpsConnection.getResponseCode();
                if(statusCode>=400){
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getErrorStream(),"UTF-8"));
                }
                else{
                    reader = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream(), "UTF-8"));
                }
            } else {
                connection = ProxyServerUtil.getHTTPURLConnection(url);
                connection.setRequestProperty("authtoken", authToken);
                int statusCode =  connection.getResponseCode();
                if(statusCode>=400){
                    reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(),"UTF-8"));
                }
                else{
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                }
            }
            JSONParser jp = new JSONParser();
            Object o = jp.parse(reader);
            reader.close();
            jsonObject = (JSONObject) o;

        }
        finally{
            if ((reader != null)) {
                reader.close();
            }
            if (httpsConnection != null) {
                httpsConnection.disconnect();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // If response_status is absent, helpdeskColumns stays empty, and any group that has
        // criteria columns fails at its first column lookup.
        if(jsonObject.containsKey("response_status")){
                JSONObject res_status = (JSONObject) jsonObject.get("response_status");
                String res_status_status = (String) res_status.get("status");
                // Only the "request" object is flattened, so criteria must name ticket columns in
                // flattened form, for example "name@status" for the status name.
                if("success".equals(res_status_status)){
                    JSONObject details = (JSONObject) jsonObject.get("request");
                    HashMap<String, String> processedKeys = getKeysRecursive(details, "");// no i18n
                    for (Map.Entry<String, String> entry : processedKeys.entrySet()) {
                        helpdeskColumns.setProperty(entry.getKey(), entry.getValue());
                    }
                }
                else{
                    JSONArray messages = (JSONArray)res_status.get("messages");
                    String message = ((JSONObject)messages.get(0)).get("message").toString();
                    // An invalid technician key is recognised by this exact message text; it sets
                    // errorMsg and returns false without adding anything to requestProperties.
                    if("failed".equals(res_status_status) && "Technician key in the request is invalid. Unable to authenticate.".equals(message))
                    {
                        errorMsg = I18NUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.authTokenError");
                        return false;
                    }
                    else if("failed".equals(res_status_status))
                    {
                        // "Invalid URL" is reported as a missing ticket id. Any other failed
                        // message returns false with no entry, and a status that is neither
                        // success nor failed continues to the criteria with no ticket columns.
                        if("Invalid URL".equals(message)){
                             requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Ticket_id_not_exists")); 
                        }
                        return false;
                    }
                }
            }

        /* Comparision of PMP entries Vs Ticketing system entries*/
        if(ispmphelpdeskCriteria)
        {
            log.log(Level.FINEST, "Going to validate PMP entries Vs Ticketing system entries : ");
            // The stored expression joins criteria names with words, for example "C1 and C2 or
            // C3". After these two lines and the per-name substitution below, it becomes "true &&
            // false || true" for PMPUtils.evaluateBooleanExpression. "and" and "or" are replaced
            // wherever they occur, so a criteria name must not contain them. A name is replaced
            // only where it stands whole, so C1 leaves C10 alone.
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&");
            pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("or", "||");
            // Each entry is an array of [criteria name, PMP column, ticket column, match type],
            // read by position.
            int criteriaColumnSize = pmphelpdeskCriteriaColumns.size();
            for(int i = 0; i < criteriaColumnSize; i++)
            {
                JSONArray crit = (JSONArray)pmphelpdeskCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : "+crit);
                criteriaName = (String)crit.get(0);
                pmpColumn = (String)crit.get(1);
                helpdeskColumn = (String)crit.get(2);
                matchType = (String)crit.get(3);
                
                log.log(Level.FINEST, "Helpdesk Column Name in PMP : "+helpdeskColumn);
                log.log(Level.FINEST, "PMP Column Name in PMP : "+pmpColumn);
                
                // A missing column on either side marks this group failed and returns immediately,
                // so later groups are neither evaluated nor reported.
                if (helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn)) 
                {
                    // The PMP value is value1 here. For example, CONTAINS asks whether the PMP
                    // value contains the ticket value.
                    boolean checkValid  = checkValid (pmpColumns.getProperty(pmpColumn), matchType, helpdeskColumns.getProperty(helpdeskColumn));
                    
                    if (checkValid)
                    {

                       // Pattern.quote makes a name with regex characters match literally. The
                       // replacement text has no $ or backslash, so it needs no escaping.
                       pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    }
                    else
                    {
                      pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                }
                else
                {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }  
            }
            // The substituted text, such as "true && false", is evaluated by PMPUtils. The &=
            // below makes one failed group fail the whole check, yet later groups still run and
            // record their outcomes.
            ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
            result &= ispmphelpdeskResult;
            if(ispmphelpdeskResult)
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            else
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            log.log(Level.FINEST, "Validated PMP entries Vs Ticketing system entries & Output is : "+ispmphelpdeskResult);
        }
        
        /*Comparision of Ticketing system entry values   */
        if(ishelpdeskvalueCriteria)
        {
            // The same and/or substitution applies, so names in this expression must avoid those
            // letter pairs as well.
            log.log(Level.FINEST, "Going to validate Ticketing system entry values : ");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&");
            helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("or", "||");
            // Each entry is an array of [criteria name, ticket column, literal value, match type].
            // The ticket value is compared against a fixed value, so "name@status" EQUAL "open"
            // matches a status of "Open".
            int criteriaColumnSize = helpdeskvalueCriteriaColumns.size();
            for(int i = 0; i < criteriaColumnSize; i++)
            {
                JSONArray crit = (JSONArray)helpdeskvalueCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : "+crit);
                criteriaName = (String)crit.get(0);
                helpdeskColumn = (String)crit.get(1);
                value = (String)crit.get(2);
                matchType = (String)crit.get(3);
                
                log.log(Level.FINEST, "Helpdesk Column Name in PMP : "+helpdeskColumn);
                log.log(Level.FINEST, "Helpdesk Column Value in PMP : "+value);
                
                // Only the ticket column must exist here. A missing column fails the group and
                // returns false without running the third group.
                if (helpdeskColumns.containsKey(helpdeskColumn))
                {
                    boolean validCheck  = checkValid (helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
                    
                    if (validCheck)
                    {
                       helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    }
                    else
                    {
                      helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }
                }
                else
                {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }
            }
            ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
            result &= ishelpdeskvalueResult;
            if(ishelpdeskvalueResult)
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            else
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            log.log(Level.FINEST, "Validated Ticketing system entry values & Output is : "+ishelpdeskvalueResult);
        }

        /*Comparision of Ticketing system entries Vs PMP Entries */
        if(ishelpdeskPmpCriteria)
        {
            log.log(Level.FINEST, "Going to validate Ticketing system entries Vs PMP Entries : ");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&");
            helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("or", "||");
            // Entries use the same layout as the first group, but checkValid receives the ticket
            // value first. For example, a ticket value of 5 and a PMP value of 7 make LESS_THAN
            // true here and false in the first group.
            int criteriaColumnSize = helpdeskPmpCriteriaColumns.size();
            for(int i = 0; i < criteriaColumnSize; i++)
            {
                JSONArray crit = (JSONArray)helpdeskPmpCriteriaColumns.get(i);
                log.log(Level.FINEST, "Checking criteria  : "+crit);
                criteriaName = (String)crit.get(0);
                pmpColumn = (String)crit.get(1);
                helpdeskColumn = (String)crit.get(2);
                matchType = (String)crit.get(3);
                
                log.log(Level.FINEST, "Helpdesk Column Name in PMP : "+helpdeskColumn);
                log.log(Level.FINEST, "PMP Column Name in PMP : "+pmpColumn);
                
                // As in the first group, both columns must exist, or the method records a failure
                // for this group and returns false.
                if (helpdeskColumns.containsKey(helpdeskColumn) && pmpColumns.containsKey(pmpColumn))
                {
                    boolean checkValid  = checkValid (helpdeskColumns.getProperty(helpdeskColumn), matchType, pmpColumns.getProperty(pmpColumn));
                    
                    if (checkValid)
                    {
                        helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "true");
                    }
                    else
                    {
                        helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", "false");
                    }    
                }
                else
                {
                    requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
                    return false;
                }  
            }
            // This is the last group, so its result completes the AND of every enabled group.
            ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
            result &= ishelpdeskpmpResult;
            if(ishelpdeskpmpResult)
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied"));
            else
                requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"),I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
            log.log(Level.FINEST, "Validated Ticketing system entries Vs PMP entries & Output is : "+ishelpdeskpmpResult);
        }
        
        // The subject is recorded only when every enabled group passed. It reads the top-level
        // "subject" key of the flattened request and falls back to "" when that key is absent.
        if(result)
        {
            String subject = helpdeskColumns.getProperty("subject") == null ? "" : helpdeskColumns.getProperty("subject");// No I18N
            requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"),subject);
        }
        return result;
    }

    /**
     * Fetches the request and, if it is approved and not closed, returns its UDF fields
     * with the ACCOUNTNAME, DEVICENAME and TIME attributes mapped in.
     * @param helpdeskRequestId
     * @return the request details as JSON
     */
    @Override
    public JSONObject helpdeskCheckGetAllAttributes(String helpdeskRequestId) {
    int time=-1;
    // What is returned depends on how far the try block gets. A failure before the fetch returns
    // this empty object. A closed or unapproved ticket returns the whole request object. Otherwise
    // the result is udf_fields with three keys added.
    JSONObject ticketJson = new JSONObject();
        try {
            Hashtable credentialDetails=HelpDeskUtil.getHelpDeskSettingCredential();
            // Credentials come from HelpDeskUtil under HDUrl and AuthToken. The metadata fetch
            // yields a map from ACCOUNTNAME, DEVICENAME and TIME to the custom field names that
            // hold them.
            HashMap<String, String> getAttributeFromUDFFields=HelpDeskUtil.getDefinedFieldsAttributeName( HelpDeskUtil.metaInfoFetch((String)credentialDetails.get("HDUrl"), (String)credentialDetails.get("AuthToken"),"SDPMSP"));
            // Reuses the generic fetch; the empty type and the "0" operation are passed only to
            // satisfy its signature.
            ticketJson=helpdeskCheck("", (String)credentialDetails.get("HDUrl"), (String)credentialDetails.get("AuthToken"), helpdeskRequestId, "0");
            // A failure response has no "request" key, so ticketJson becomes null. The status
            // lookup below then throws NullPointerException, which the broad catch logs, and null
            // is returned.
            ticketJson=(JSONObject)ticketJson.get("request");
            
            // Both checks use exact, case-sensitive names: the status must not be "Closed", and
            // approval_status must exist with the name "Approved".
            if(!"Closed".equals(((JSONObject)ticketJson.get("status")).get("name")) && ticketJson.containsKey("approval_status") && "Approved".equals(((JSONObject)ticketJson.get("approval_status")).get("name"))){

                ticketJson=(JSONObject) ticketJson.get("udf_fields");
                // If the metadata map has no entry for a key, get(null) returns null, and the
                // fixed key is stored with a null value.
                ticketJson.put("ACCOUNTNAME", ticketJson.get(getAttributeFromUDFFields.get("ACCOUNTNAME")));              // No I18N
                ticketJson.put("DEVICENAME", ticketJson.get(getAttributeFromUDFFields.get("DEVICENAME")));                // No I18N
                ticketJson.put("TIME", ticketJson.get(getAttributeFromUDFFields.get("TIME")));                          // No I18N
            }
            
        } catch (MalformedURLException ex) {
                // Catches are tried in order: MalformedURLException is logged without a stack
                // trace, other IOExceptions with one, and the final catch takes every remaining
                // Exception and Error. As a result, this method never throws.
                log.log(Level.SEVERE,"\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
                log.log(Level.FINEST,"\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
        }
        catch (IOException ex){
                log.log(Level.SEVERE,"\nERROR HELPDESK : Server not responding to the Request\n");
                log.log(Level.FINEST,"\nERROR HELPDESK : Server not responding to the Request\n");
                log.log(Level.SEVERE,ex.getMessage(), ex);
        }
        catch(Error | Exception er) 
        {
                log.log(Level.SEVERE,er.getMessage());
                log.log(Level.FINEST,er.getMessage(), er);
        }
        return ticketJson;
    }
   
}
