package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HelpDeskUtil {


    private static java.util.logging.Logger log = java.util.logging.Logger.getLogger(HelpDeskUtil.class.getName());
    
    /**
     * Change Approve/Reject/Suspend for Custom Implementation of any helpdesk apps (any one)
     *
     * @param implId ID of the custom implementation entry.
     * @param approverId ID of the user approving the change; must not be the owner of the implementation.
     * @param approveType one of three states: 1) "Approve" - for approving the class file of helpdesk app,
     * 2) "Reject" - for reject the class file which added by user as implementation class 3) "Suspend" - for suspend class file for status updation.
     * @param userName user performing the change, used for auditing.
     * @param ipAddress IP address of the user, used for auditing.
     * @return JSONObject
     */
    public static org.json.JSONObject changeCustomImplStatus(Long implId, Long approverId, String approveType, String userName, String ipAddress){
     org.json.JSONObject responseJson = new org.json.JSONObject();
     boolean isStateChangeSuccess = false;
     String status = "";
     try{
        SelectQueryImpl queryImpl=new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
        Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
        queryImpl.addSelectColumn(column);
        // If no row has this ID, reading the first row fails, and the catch below returns the
        // generic failure message.
        Criteria crit=new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "HELPDESKCUSTOMIMPL_ID"), implId,0);
        queryImpl.setCriteria(crit);
        DataObject obj=PersistenceHandler.persistence.get(queryImpl);
        Row firstRow = obj.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
        Long appId = (Long)firstRow.get("APP_ID");
        String appName = HelpDeskUtil.getHelpDeskAppName(appId);
        Long ownerId = (Long)firstRow.get("OWNER");
        // The owner of an implementation may never change its status, whatever approveType is.
        // Approval is also refused when checkApprove rejects the app. In both cases status false
        // and the jar error message are returned, and nothing is written.
        if(approverId.equals(ownerId) || ("Approve".equals(approveType) && !HelpDeskUtil.checkApprove(appName))){
          status = I18NUserUtil.getMsg("java.admin.HelpDeskIntegrate.implClassJarError");
          responseJson.put("status", isStateChangeSuccess);
          responseJson.put("message", status);
          return responseJson;
        }
        String className = (String) firstRow.get("IMPLEMENTATION_CLASS");
        if("Approve".equals(approveType)){
          firstRow.set("APPROVEDBY", approverId);
          firstRow.set("ISAPPROVED", true);
          obj.updateRow(firstRow);
          PersistenceHandler.persistence.update(obj);
          status = I18NUtil.getMsg("java.GeneralTransformer.Approved");
        } else if("Reject".equals(approveType)){
            // This deletes by the HELPDESKCUSTOMIMPL_ID criteria from above. The Suspend branch
            // reassigns crit, so the criteria must stay unchanged before this point.
            PersistenceHandler.delete(crit);
            status = I18NUtil.getMsg("java.utils.HelpDeskUtil.Rejected");
            // After a reject no custom implementation is left, so the stored custom helpdesk name
            // is cleared with it.
            PMPUtils.updateConfiguration("HELPDESKOTHERSNAME", ""); 
            isStateChangeSuccess = true;
        } else if("Suspend".equals(approveType)){
            firstRow.set("ISAPPROVED", false);
            obj.updateRow(firstRow);
            PersistenceHandler.persistence.update(obj);
            queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
            queryImpl.addSelectColumn(new Column("Ptrx_HelpDeskApps", "*"));
            crit=new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps", "ISADVANCEDIMPLCONF"), true, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "Others", 1));
            queryImpl.setCriteria(crit);
            obj = PersistenceHandler.persistence.get(queryImpl);
            // The app row is updated only when one matches all three conditions. Otherwise only
            // the implementation row is suspended.
            if (obj.containsTable("Ptrx_HelpDeskApps")) {
                firstRow = obj.getFirstRow("Ptrx_HelpDeskApps");
                firstRow.set("ISADVANCEDIMPLCONF", false); // Marking helpdesk app as not advance implementation
                obj.updateRow(firstRow);
                PersistenceHandler.persistence.update(obj);
            }
          status = I18NUtil.getMsg("java.utils.HelpDeskUtil.Suspended");
          isStateChangeSuccess = true;
        }
        // The audit is written for every approveType, before the Approve branch enables advanced
        // configuration. An unrecognised type changes nothing, is audited with an empty status and
        // returns status false.
        PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipAddress,AuditConstants.helpdeskSettings, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.utils.HelpDeskUtil.HelpDesk_implementation_class_status" , new String[]{getAppDisplayName(appName), className,status}));
        if("Approve".equals(approveType)){
          // For Approve, the overall result comes only from enabling advanced configuration. The
          // approval row is already saved even if this returns false.
          isStateChangeSuccess = HelpDeskUtil.enableHelpDeskAdvancedConf(appId, userName, ipAddress);
        }
        // approveType is echoed back to the page, so it is encoded for JavaScript.
        responseJson.put("type", PasstrixliteUtil.encodeJavaScript(approveType));
        responseJson.put("status", isStateChangeSuccess);
        responseJson.put("appName", appName);
        responseJson.put("message", "Custom Implementation of helpdesk has been successfully " + status);
     } catch(Exception ex){
       log.log(Level.SEVERE,ex.getMessage(),ex);
       responseJson.put("status", false);
       responseJson.put("message", "Failed to update the status");
     }
     return responseJson;
    }

    /**
     * Get ServiceDesk Plus OnDemand Auth OAuth URL to perform Auth Operations
     * @return the string SDPOD Auth URL for getting OAuth Token
     */
    public static String getSDPODAuthURLCallFunction() {
        StringBuilder sdpodAuthUrl = new StringBuilder();
        String onClickMethod = "", redirectUrl = "";
        try {
            String clientID = "";
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "SDPOD", 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps",crit);
            if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                String tempClientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                // When no SDPOD row exists or a value decrypts to empty, the client_id stays empty
                // and the redirect_uri is just the path below.
                if(tempClientID != null && !"".equals(tempClientID)) {
                    clientID = tempClientID;
                }
                String tempRedirect = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if(tempRedirect != null && !"".equals(tempRedirect)) {
                    redirectUrl = tempRedirect;
                }
            }
            String redirectURI = redirectUrl + "/sdpodAuth/saveSDPODRefreshAndAccessTokens";                
            sdpodAuthUrl.append("https://accounts.zoho.com/oauth/v2/auth?response_type=code&client_id=");
            sdpodAuthUrl.append(clientID);
            sdpodAuthUrl.append("&scope=");
            sdpodAuthUrl.append("SDPOnDemand.requests.READ,SDPOnDemand.changes.READ,SDPOnDemand.general.READ");
            sdpodAuthUrl.append("&access_type=offline&redirect_uri=");
            sdpodAuthUrl.append(redirectURI);
            // The result is a JavaScript call for the page, with the URL inside single quotes. It
            // is an empty string only when an exception occurs.
            onClickMethod = "openOAuthForSDPOD('"+ sdpodAuthUrl.toString() + "')";
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getting SDPOD Oauth URL",ex);
        }
        return onClickMethod;
    }

    /**
     * Refresh Access Token for ServiceDesk Plus OnDemand
     *
     * @param columnDo data object holding the ServiceDesk Plus OnDemand app row with its credentials
     * @return status of refreshing Access Token, with the access token on success
     */
    public static synchronized org.json.JSONObject refreshSDPODAccessToken(DataObject columnDo) {
        log.log(Level.FINEST, "In refreshSDPODAccessToken method to refresh SDPOD token as it is expired..."); // NO I18N
        org.json.JSONObject responseJson = new org.json.JSONObject();
        String clientID = "";
        String clientSecret = "";
        String accountsDC = "";
        String refreshToken = "";
        String redirectUrl = "";
        try {
            JSONObject responseData = new JSONObject();
            if(columnDo.containsTable("Ptrx_HelpDeskApps")) { 

                // The method is synchronized, so a thread that waited here re-tests the given data
                // object first. If it already carries a fresh token, that token is returned
                // without a second call to the token endpoint.
                String accessToken = checkTokenValidity(columnDo);
                if(!"EXPIRED".equals(accessToken)) {
                    // Loading data from DB column (when different threads call refreshing method, only first thread will refresh and others will load from DB)
                    log.log(Level.FINEST, "Loading data from DB column during synchronization... "); // NO I18N
                    responseJson.put("status", true);
                    responseJson.put("access_token", accessToken);
                    return responseJson;
                }

                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                String tempClientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                if(tempClientID != null && !"".equals(tempClientID)) {
                    clientID = tempClientID;
                }
                String tempClientSecret = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_SECRET"));
                if(tempClientSecret != null && !"".equals(tempClientSecret)) {
                    clientSecret = tempClientSecret;
                }
                String tempAccountsDC = PasstrixCryptoUtil.decrypt((String) getClient.get("ZOHO_ACCOUNTS_DC"));
                if(tempAccountsDC != null && !"".equals(tempAccountsDC)) {
                    accountsDC = tempAccountsDC;
                }
                String tempRefreshToken = PasstrixCryptoUtil.decrypt((String) getClient.get("REFRESH_TOKEN"));
                if(tempRefreshToken != null && !"".equals(tempRefreshToken)) {
                    refreshToken = tempRefreshToken;
                }
                String tempRedirect = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if(tempRedirect != null && !"".equals(tempRedirect)) {
                    redirectUrl = tempRedirect;
                }
            }
            // This is built the same way as in getSDPODAuthURLCallFunction, so the refresh request
            // sends the same redirect_uri as the authorization request.
            String redirectURI = redirectUrl + "/sdpodAuth/saveSDPODRefreshAndAccessTokens";
    
            StringBuilder accessURL = new StringBuilder();
            accessURL.append(accountsDC);
            accessURL.append("/oauth/v2/token?refresh_token=");
            accessURL.append(refreshToken);
            accessURL.append("&grant_type=refresh_token&client_id=");
            accessURL.append(clientID);
            accessURL.append("&client_secret=");
            accessURL.append(clientSecret);
            accessURL.append("&redirect_uri=");
            accessURL.append(redirectURI);
            accessURL.append("&scope=");
            accessURL.append("SDPOnDemand.requests.READ,SDPOnDemand.changes.READ,SDPOnDemand.general.READ");
            URL url = new URL(accessURL.toString());
            HttpsURLConnection connection =  ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("POST");
            BufferedReader reader = null;
            // The body is read from the error stream for status 400 and above, because
            // getInputStream throws on those codes.
            if (connection.getResponseCode() >= 400) {
                // Error in refreshing token
                log.log(Level.FINEST, "Issue in refreshing access token..."); // NO I18N
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(),"UTF-8"));
            } else {
                log.log(Level.FINEST, "Access Token refreshed successfully..."); // NO I18N
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
            }
            JSONParser jsonParser = new JSONParser();
            Object parseObj = jsonParser.parse(reader);
            reader.close();
            responseData = (JSONObject) parseObj;
            Long currentTime = System.currentTimeMillis();
            // A 4xx/5xx body is parsed too, so failure is detected by the "error" key rather than
            // by the HTTP code. On failure the stored token fields are left untouched.
            if(!responseData.containsKey("error")) {
                if(columnDo.containsTable("Ptrx_HelpDeskApps")) { 
                    Row saveClientData = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                    saveClientData.set("ACCESS_TOKEN", PasstrixCryptoUtil.encrypt((String)responseData.get("access_token")));
                    // json-simple parses whole numbers as Long, which matches the Long cast in
                    // checkTokenValidity. expires_in is kept in seconds because that method
                    // multiplies it by 1000.
                    saveClientData.set("ACCESS_TOKEN_VALIDITY", responseData.get("expires_in"));
                    saveClientData.set("ACCESS_TOKEN_CREATED_TIME", currentTime);
                    columnDo.updateRow(saveClientData);
                }
                PersistenceHandler.persistence.update(columnDo);
                responseJson.put("access_token", responseData.get("access_token"));
                responseJson.put("status", true);
                log.log(Level.FINEST, "Access Token successfully stored in DB and returned for API call..."); // NO I18N
            } else {
                log.log(Level.SEVERE, "Error in refreshing access token for SDPOD"); // NO I18N
                responseJson.put("status", false);
            }
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in refreshing access token for SDPOD",ex); // NO I18N
            responseJson.put("status", false);
        }
        return responseJson;
    }
       
    /**
     * Get Inner Json Object
     * @param helpdeskColumns get columns list from inner json object
     * @param key get key name and key value of outer Json
     * @param keyValue get key value which should be Json Object
     */
    private static void getInnerJsonObject(ArrayList helpdeskColumns,String key, Object keyValue) {
        try {
            // A value that is not a JSONObject throws here, and the catch only logs it, leaving
            // helpdeskColumns unchanged.
            JSONObject reqInnerData = (JSONObject) keyValue;
            Set keys2 = reqInnerData.keySet();
            Iterator iterator = keys2.iterator();
            while(iterator.hasNext()){
               String key2 = (String) iterator.next();
               // Column names take the form "childKey@parentKey". For key "requester" and value
               // {"name":..,"email":..}, this adds "name@requester" and "email@requester".
               String key2key1 = key2 + "@" +key;
               helpdeskColumns.add(key2key1);
           }
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Error in getInnerJsonObject " +ex); // NO I18N
        }
    }

    /**
     * Get Inner Json Array
     * @param helpdeskColumns get columns list from inner json array
     * @param key get key name and key value of outer Json
     * @param keyValue get key value which should be Json Array
     */
    private static void getInnerJsonArray(ArrayList helpdeskColumns,String key, Object keyValue) {
        try {
            JSONArray reqInnerData = (JSONArray) keyValue;
            HashMap<String,String> arrayMap = new HashMap();
            int size =reqInnerData.size();
            if(size>0) {                
                for(int count = 0; count<size;count++) {
                    Object innerArray = reqInnerData.get(count);
                    // Elements that are not objects are skipped. For key "tasks" and value
                    // [{"id":1},{"id":2,"name":"a"}], the names added are "id@tasks" and
                    // "name@tasks", in HashMap order.
                    if(innerArray instanceof JSONObject) {
                        JSONObject arrayObj = (JSONObject) reqInnerData.get(count);
                        Set keys2 = arrayObj.keySet();
                        Iterator iterator = keys2.iterator();
                        while(iterator.hasNext()){
                           String innerKey = (String) iterator.next();
                           String newKey = innerKey + "@" +key;
                           // Values for a repeated key are joined with commas, but only the key
                           // set is copied out. Each "child@parent" name is therefore added once,
                           // however many elements contain it.
                           String newKeyValue = arrayObj.get(innerKey) == null ? "null" : arrayObj.get(innerKey).toString();
                           if(arrayMap.containsKey(newKey)) {
                              String existingValue = arrayMap.get(newKey);
                              arrayMap.put(newKey, existingValue+","+newKeyValue);
                           } else {
                              arrayMap.put(newKey, newKeyValue);
                           }
                        }
                    }
                }
                for(String mainKey : arrayMap.keySet()) {
                    helpdeskColumns.add(mainKey);
                }
            }
            
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Error in getInnerJsonArray "+ex); // NO I18N
        }
    }

    /**
     * Get Ticket Data Using Internal Request ID to fetch the newly created Ticket details.
     *
     * @param internalID Internal Request ID of New Request
     * @param operation "0" to get Data for a Request, "1" for a Change
     * @param hdUrl base URL of the ServiceDesk Plus OnDemand instance
     * @param getMetaInfo For _metainfo api
     * @return Response Data, or null if the operation is unknown or the call fails
     */
    public static JSONObject getSDPODTicketDataUsingInternalReqID(String internalID, String operation, String hdUrl, boolean  getMetaInfo) {
        JSONObject responseJson = null;
        try {
            String output = null;
            StringBuilder request = new StringBuilder();
            request.append(hdUrl);
            if("0".equals(operation)) {
                request.append("/api/v3/requests/");
            } else if("1".equals(operation)) {
                request.append("/api/v3/changes/");
            } else {
                // Any operation other than "0" or "1" returns null before any request is sent.
                return responseJson;
            }
            request.append(internalID);
            if(getMetaInfo) {
                request.append("/_metainfo");
            }
            log.log(Level.FINEST, "Going to  get Ticket Data Using Internal Request ID : ServiceDeskPlusOnDemand"); // NO I18N
            URL url = new URL(request.toString());
            
            HttpsURLConnection connection = ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("GET");
            // Fetching the token may first refresh it through the OAuth flow, so each ticket
            // lookup can cost an extra call to the token endpoint.
            connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + HelpDeskUtil.getOAuthAccessToken("SDPOD"));
            connection.setRequestProperty("Accept", "application/v3+json");
            BufferedReader reader = null;
            // An error response body is parsed and returned like a success, so callers must
            // inspect its content. null is returned only on an exception or an unknown operation.
            if (connection.getResponseCode() >= 400) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            }
            JSONParser jsonParser = new JSONParser();
            Object obj = jsonParser.parse(reader);
            reader.close();
            responseJson = (JSONObject) obj;
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Error in getTicketDataUsingReqID " + ex); // NO I18N
        }
        return responseJson;
    }
    
    /**
     * Get Search Criteria For SDP OD Instance to filter the request data.
     *
     * @param ticketID display id of ticket
     * @return URL Encoded SearchCriteria.
     */
    public static String getSDPODSearchCriteria(String ticketID) {
        String responseStr = "";
        try {
            responseStr = "{\"list_info\": {"
                        +     "\"search_criteria\": ["
                        +          "{"
                        +     "\"field\": \"display_id\","
                        +    "\"condition\": \"is\","
                        +  "\"value\": \""+JSONObject.escape(ticketID)+"\""
                        +     "}"
                        +   "]"
                        +"}}";
            //encode the json URL in UTF-8
            responseStr = PasstrixliteUtil.encodeURL(responseStr, false);
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getSearchCriteria " + ex); // NO I18N
        }
        return responseStr;
    }

    /**
     * Checks whether Access Token is valid or expired based on created time and validity
     * @param columnDo dataobject from db
     * @return If token is valid, then returns access token. else expired
     */
    public static String checkTokenValidity(DataObject columnDo) {
        // Any missing column, a null Long or a decrypt failure ends in the catch and leaves
        // "EXPIRED". An empty decrypted token also counts as expired, so callers treat every one
        // of these cases as a refresh.
        String accessToken = "EXPIRED";
        try {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                Long createdTime = (Long)getClient.get("ACCESS_TOKEN_CREATED_TIME");
                Long accessTokenValidity = (Long)getClient.get("ACCESS_TOKEN_VALIDITY");
                // Expiry is pulled 300000 ms (five minutes) earlier than the stored lifetime, so a
                // token is renewed before it can lapse mid-call. ACCESS_TOKEN_VALIDITY is in
                // seconds and the created time is in milliseconds. For example, a token created at
                // 1,000,000 with validity 3600 gives 1,000,000 + 3,600,000 - 300,000 = 4,300,000.
                Long validity = createdTime+((accessTokenValidity * 1000L) - Long.parseLong("300000"));
                Long currentTime =  System.currentTimeMillis();
                int isValid = currentTime.compareTo(validity);
                if(isValid < 0) {
                    // Current time is before the validity end so existing Token is valid
                    log.log(Level.FINEST,"Token has validity so using existing token..."); // NO I18N
                    String tempAccessToken = PasstrixCryptoUtil.decrypt((String) getClient.get("ACCESS_TOKEN"));
                    if(tempAccessToken != null && !"".equals(tempAccessToken)) {
                        accessToken = tempAccessToken;
                    }
                }
        } catch(Exception exception) {
            log.log(Level.SEVERE,exception.getMessage(),exception);
        } 
        return accessToken;
    }

    /**
     * Get Access Token for API Call functions (How it Works: Get refresh token from DB and creates access token and returned it)
     *
     * @return String which contain Access Token for API Call
     * @param appName App Name for giving access token
     */
    public static String getOAuthAccessToken(String appName) {
        log.log(Level.FINEST, "In getOAuthAccessToken method to get access token for API call..."); // NO I18N

        String accessToken = "";
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), appName, 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps",crit);
            if(columnDo.containsTable("Ptrx_HelpDeskApps")) {
                accessToken = checkTokenValidity(columnDo);
                // If the refresh below fails, accessToken still holds the "EXPIRED" marker from
                // this check, and that value is returned. An empty string is returned only when no
                // app row exists or an exception occurs.
                if(!"EXPIRED".equals(accessToken)) {
                     return accessToken;
                }
                log.log(Level.FINEST, "Token validity has expired so generating new token..."); // NO I18N
                org.json.JSONObject tokenJson = new org.json.JSONObject();
                switch (appName) {
                    case "SDPOD" : tokenJson = HelpDeskUtil.refreshSDPODAccessToken(columnDo);
                    break;
                    case "JiraServiceDesk" : tokenJson = HelpDeskUtil.refreshJiraAccessToken(columnDo);
                    break;
                    // Only "SDPOD" and "JiraServiceDesk" can be refreshed. Any other name yields
                    // status false and keeps the expired marker.
                    default : tokenJson.put("status", false);
                }
                boolean isRefreshed = (boolean) tokenJson.get("status");
                if(isRefreshed) {
                    accessToken = (String) tokenJson.get("access_token");
                }

            }
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getting access token for SDPOD " + ex); // NO I18N
        }
        log.log(Level.FINEST, "Access Token successfully returned for API call..."); // NO I18N
        return accessToken;
    }

    /**
     * Get Jira Server Auth OAuth URL to perform Auth Operations
     * @return the string Jira Server Auth URL for getting OAuth Token
     */
    public static String getJiraAuthURLCallFunction() {
        StringBuilder jiraAuthUrl = new StringBuilder();
        String onClickMethod = "", redirectUrl = "";
        try {
            String clientID = "";
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), "JiraServiceDesk", 0);
            DataObject columnDo = PersistenceHandler.getObjects("Ptrx_HelpDeskApps",crit);
            if (columnDo.containsTable("Ptrx_HelpDeskApps")) {
                Row getClient = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                String tempClientID = PasstrixCryptoUtil.decrypt((String) getClient.get("CLIENT_ID"));
                if(tempClientID != null && !"".equals(tempClientID)) {
                    clientID = tempClientID;
                }
                String tempRedirect = PasstrixCryptoUtil.decrypt((String) getClient.get("REDIRECT_URL"));
                if(tempRedirect != null && !"".equals(tempRedirect)) {
                    redirectUrl = tempRedirect;
                }
            }
            // This path differs from the SDPOD one, and the same row-missing fallbacks apply: the
            // client_id is empty and the redirect is the path only.
            String redirectURI = redirectUrl + "/jiraAuth/saveJiraAccessToken";
            jiraAuthUrl.append("https://auth.atlassian.com/authorize?audience=api.atlassian.com&client_id=");
            jiraAuthUrl.append(clientID);
            jiraAuthUrl.append("&scope=");
            // The scope colon is already percent-encoded, while the space between the two scopes
            // is sent as it stands.
            jiraAuthUrl.append("read%3Aservicedesk-request offline_access"); // NO I18N
            jiraAuthUrl.append("&state=offline_access&response_type=code&prompt=consent&redirect_uri="); // NO I18N
            jiraAuthUrl.append(redirectURI);
            onClickMethod = "openOAuthForJira('"+ jiraAuthUrl.toString() + "')";
        } catch(Exception ex) {
            log.log(Level.SEVERE,"Error in getting JIRA Oauth URL",ex); // NO I18N
        }
        return onClickMethod;
    }

}
