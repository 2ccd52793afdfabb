package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.helpdesk.HelpDeskIntegrationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HelpDeskUtil {

    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

    /**
     * Decides whether a credential reset may go ahead under the helpdesk settings. The JSON result
     * carries success and status, and every outcome is audited.
     */
    public static org.json.JSONObject helpDeskResetCheckCertificate(Hashtable requestParams, String userName, String ipAddress, Long userId) throws Exception {
        org.json.JSONObject resultJson=new org.json.JSONObject();
        String accId = (String) requestParams.get("ACCOUNTID");
        String helpdeskReqId = (String) requestParams.get("HELPDESKREQUESTID");
        String notes = (String) requestParams.get("REASON");
        String reason="";
        // This runs before the try, so a missing or non-numeric ACCOUNTID propagates to the caller
        // instead of producing success false.
        Long passwdId = PersistenceHandler.getPasswordId(new Long(accId));
        String account = ResourceUtils.getAccountName(passwdId);
        String hostName = ResourceUtils.getResourceName(passwdId);
        boolean enforceReason = PMPUtils.isSettingEnabled("ENFORCEREASON");
        boolean enforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");
        boolean enforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");
        //allow the super user to reset without ticket no.
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        // A super admin clears both enforcement flags, so helpdeskReset is false and the reset
        // succeeds without any ticket check.
        if(isSuperAdmin) {
            enforceResetHelpDesk = false;
            enforceResetNoHelpDesk = false;
        }

        // This is computed before the both-flags collapse below, so it stays true when both
        // settings are on. Clearing enforceResetHelpDesk then means a ticket is checked only if
        // one was given, and a failed check falls through to the enforceResetNoHelpDesk branch,
        // which still approves.
        boolean helpdeskReset = enforceResetHelpDesk | enforceResetNoHelpDesk;
        if (enforceResetHelpDesk && enforceResetNoHelpDesk) {
            enforceResetHelpDesk = false;
        }
        // The placeholder replaces a blank reason only when a reason is not enforced. Otherwise
        // notes stays blank or null.
        if ((notes == null || "".equals(notes.trim())) && !enforceReason) {
            notes = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
        }
        boolean helpdeskResult = true;
        try {
            if (helpdeskReset) {
                helpdeskResult = false;
                boolean noHelpDeskCheck = false;
                HashMap resultMap = null;
                boolean result = false;
                boolean hdAccess = false;
                String auditReason = null;
                // When a ticket is mandatory, even a blank id goes through the ticket check rather
                // than the no-ticket path.
                if ((helpdeskReqId!=null && !"".equals(helpdeskReqId.trim())) || enforceResetHelpDesk) {
                    helpdeskReqId = helpdeskReqId.trim();
                    resultMap = checkViewHelpDesk(helpdeskReqId, passwdId, userId, "RESET");
                    result = (boolean) resultMap.get("RESULT");
                    hdAccess = (boolean) resultMap.get("HDACCESS");
                    auditReason = (String) resultMap.get("AUDITREASON");
                }else{
                    noHelpDeskCheck = true;
                    result = true;
                    helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                }
                
                if (result) {
                    helpdeskResult = true;
                    if (!noHelpDeskCheck ) {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                    }else{
                        reason = notes;
                    }
                    PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetApproved, reason, null, helpdeskReqId);
                } else if (enforceResetNoHelpDesk) {
                    helpdeskResult = true;
                    reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                    PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetApproved, reason, null, helpdeskReqId);
                } else {
                    // HDACCESS from checkViewHelpDesk picks which denial status the caller
                    // receives. Both cases are audited as dropped.
                    if (hdAccess) {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                        PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetDropped, reason, null, helpdeskReqId);
                        resultJson.put("status","HELPDESK_DENIED");
                    } else {
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskReqId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + notes;
                        PersistenceHandler.resourceAudit(hostName, account, userName, ipAddress, AuditConstants.credentialResetDropped, reason, null, helpdeskReqId);
                        resultJson.put("status","HELPDESK_DENIED_ADMIN");
                    }
                }
            }
            // Only an approval sets status SUCCESS. A denial keeps the HELPDESK_DENIED or
            // HELPDESK_DENIED_ADMIN status set above.
            if (helpdeskResult) {
                resultJson.put("success",helpdeskResult);
                resultJson.put("status","SUCCESS");
            }
            // The success flag is always written. It is true when no helpdesk check applied,
            // because helpdeskResult starts as true.
            resultJson.put("success",helpdeskResult);
        } catch (Exception ex) {
            // On an exception the result has success false and no status key.
            resultJson.put("success",false);
            log.log(Level.SEVERE, "Error in helpDeskResetCheckCertificate", ex);
        }
        return resultJson;

    }

     /**
      * customClassConfig updates or inserts a custom helpdesk class. customConfig goes to
      * helpdeskCustomConfigSetting. Any other type returns an empty object.
      */
     public static org.json.JSONObject addAdvancedHelpDeskConfig(Hashtable requestParams,String userName,String ipAddress)throws Exception{
         org.json.JSONObject response = new org.json.JSONObject();
         String subReqType = (String)requestParams.get("type");
         if("customClassConfig".equals(subReqType)){
            String helpdeskOwner = (String) requestParams.get("helpdeskOwner");
            String helpdeskName = (String) requestParams.get("helpdeskName");
            String helpdeskClass = (String) requestParams.get("helpdeskClass");
            String helpdeskClassDesc = (String) requestParams.get("helpdeskClassDesc");
            String helpdeskApprovalOwner = (String) requestParams.get("helpdeskApprovalOwner");
            // parseBoolean gives false for a missing value, so a missing flag means insert.
            Boolean helpdeskUpdate = Boolean.parseBoolean((String)requestParams.get("helpdeskUpdate"));
            Boolean helpdeskEnableOthers = Boolean.parseBoolean((String)requestParams.get("helpdeskEnableOthers"));
            String customHelpDeskName = (String) requestParams.get("customHelpDeskName");
            String message = "";
            boolean result;
            if (helpdeskUpdate) {
                result = helpdeskClassConfigSettingUpdate(helpdeskName, helpdeskClassDesc, helpdeskOwner, helpdeskApprovalOwner,customHelpDeskName, userName, ipAddress);
            } else {
                result = helpdeskClassConfigSetting(helpdeskName, helpdeskClass, helpdeskClassDesc, helpdeskOwner, helpdeskApprovalOwner,customHelpDeskName, userName, ipAddress);
            }   
            // othersApproved is present only when enabling was requested. The app is enabled only
            // if the Others implementation is approved.
            if(helpdeskEnableOthers) { 
                boolean isApproved = isHelpDeskOthersImplApproved("Others");
                if (isApproved) {
                    HelpDeskIntegrationUtil.enableHelpDeskApp(helpdeskName,userName, ipAddress);
                }
                response.put("othersApproved", isApproved);
            }

            // The message is always empty here.
            response.put("message", message);
            response.put("status",result);

         }else if("customConfig".equals(subReqType)){
            boolean result = helpdeskCustomConfigSetting(requestParams,userName, ipAddress);
            String appName = (String) requestParams.get("hdName");
            response.put("status",result);
         }
         return response;
     }

     /**
      * Synchronized, so only one token refresh request is in flight at a time across all callers.
      * Status true comes with access_token.
      */
     public static synchronized org.json.JSONObject refreshJiraAccessToken(DataObject columnDo){
        log.log(Level.FINEST,"In refreshJiraAccessToken method to refresh SDPOD token as it is expired...");
        org.json.JSONObject responseJson = new org.json.JSONObject();

        String clientID = "";
        String clientSecret ="";
        String refreshToken ="";
        
        try{
             JSONObject responseData = new JSONObject();
             
             // Without this table the request is sent with empty client ID, secret and refresh
             // token.
             if(columnDo.containsTable("Ptrx_HelpDeskApps")){
                 String accessToken = checkTokenValidity(columnDo);
                 // checkTokenValidity returns the marker EXPIRED instead of a token when a refresh
                 // is needed. Any other value is returned as is.
                 if(!"EXPIRED".equals(accessToken)){
                     log.log(Level.FINEST,"Loading data from JIRA DB column during synchronization... ");
                     responseJson.put("status", true);
                     responseJson.put("access_token", accessToken);
                     return responseJson;
                 }

                 Row getClient = (Row)columnDo.getFirstRow("Ptrx_HelpDeskApps");
                             
                 String tempClientID =(String) PasstrixCryptoUtil.decrypt((String)getClient.get("CLIENT_ID"));
                    // A null or blank decrypted value keeps the empty-string default, and the same
                    // holds for the secret and refresh token.
                    if(tempClientID != null && !"".equals(tempClientID)){
                        clientID = tempClientID;
                    }

                 String tempClientSecret =(String) PasstrixCryptoUtil.decrypt((String)getClient.get("CLIENT_SECRET"));
                    if(tempClientSecret != null && !"".equals(tempClientSecret)){
                        clientSecret = tempClientSecret;
                    }

                 String tempRefreshToken =(String) PasstrixCryptoUtil.decrypt((String)getClient.get("REFRESH_TOKEN"));
                    if(tempRefreshToken != null && !"".equals(tempRefreshToken)){
                        refreshToken = tempRefreshToken;
                    }

             }
            
            org.json.JSONObject bodyObject = new org.json.JSONObject();
            bodyObject.put("grant_type","refresh_token");
            bodyObject.put("client_id",clientID);
            bodyObject.put("client_secret",clientSecret);
            bodyObject.put("refresh_token",refreshToken);
            
            
            URL url = new URL("https://auth.atlassian.com/oauth/token");
            HttpsURLConnection connection = (HttpsURLConnection) ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            BufferedWriter writer = null;
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(bodyObject.toString());
            writer.close();
            BufferedReader reader = null;
            // For status 400 and above the body is read from the error stream, so the JSON error
            // is parsed and handled by the error branch below.
            if (connection.getResponseCode()>=400) {
                log.log(Level.FINEST,"Issue in refreshing access token...");
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(),"UTF-8"));
            }else{
                log.log(Level.FINEST,"Access Token refreshed successfully...");
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            }

            JSONParser jsonParser = new JSONParser();
            Object parseObj = jsonParser.parse(reader);
            reader.close();
            responseData = (JSONObject)parseObj;
            
            Long currentTime = System.currentTimeMillis();

            if(!responseData.containsKey("error")){
             
                if(columnDo.containsTable("Ptrx_HelpDeskApps")){
                    Row saveClientData = columnDo.getFirstRow("Ptrx_HelpDeskApps");
                    saveClientData.set("ACCESS_TOKEN", PasstrixCryptoUtil.encrypt((String)responseData.get("access_token")));
                    // The refresh token is replaced only when the response returns a new one.
                    // Otherwise the stored one is kept.
                    if(responseData.containsKey("refresh_token")){
                    saveClientData.set("REFRESH_TOKEN", PasstrixCryptoUtil.encrypt((String)responseData.get("refresh_token")));
                    }else{
                        log.log(Level.SEVERE,"Refresh token cannot be found in the response, so new Client ID and Secret must be used...");
                    }
                    saveClientData.set("ACCESS_TOKEN_VALIDITY", (Object)responseData.get("expires_in"));
                    // The created time is epoch milliseconds taken after the response arrived. It
                    // is stored next to expires_in for the later validity check.
                    saveClientData.set("ACCESS_TOKEN_CREATED_TIME", currentTime);
                    columnDo.updateRow(saveClientData);
                }

                // The whole DataObject is written back, including the row changes made above.
                PersistenceHandler.persistence.update(columnDo);

                responseJson.put("access_token", (Object)responseData.get("access_token"));
                responseJson.put("status", true);
                log.log(Level.FINEST,"Access Token successfully stored in DB and returned for API call...");
            }else{
                log.log(Level.SEVERE, "Error in refreshing access token for JIRA");
                responseJson.put("status", false);
            }
        }catch(Exception ex){
            log.log(Level.SEVERE, "Error in refreshing access token for JIRA", ex);
            responseJson.put("status", false);
        }
       return responseJson;
     }
     
     
     /**
      * The keys are localized message texts, so the property names follow the active locale.
      */
     private static void addLoginUserValues(Long userId,Properties pmpColumns) throws Exception{
         pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.PMPLoginName"),PMPUtils.getUserName(userId));
         pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.Full_Name"),PMPUtils.getUserAuditName(userId));
         pmpColumns.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.AdvanceConfig.User_Email"),UserUtils.getUserEmailId(userId));
     }
// Returns the elevation time in minutes (at most one day) from the helpdesk ticket, or -1 if the ticket does not match
    public static int checkViewHelpDeskForAgentElevate(String helpdeskRequestId,String elevateAccount,String elevateResource) {
        int time=-1;
        TicketingSystemInterface helpdeskHandler=null;
        
        // A blank account or resource returns -1 without contacting the helpdesk.
        if(elevateAccount!=null&&!elevateAccount.isEmpty()&&elevateResource!=null&&!elevateResource.isEmpty()){
            try
            {
                helpdeskHandler=getHelpDeskHandler();
                if(helpdeskHandler == null) {
                    // A missing handler ends up in the general catch below and yields -1.
                    throw new ClassNotFoundException();
                }
                JSONObject ticketJson=helpdeskHandler.helpdeskCheckGetAllAttributes(helpdeskRequestId);
                // Account and device must match the ticket exactly, including case, and TIME must
                // be present.
                if(ticketJson.containsKey("ACCOUNTNAME")&&elevateAccount.equals(ticketJson.get("ACCOUNTNAME"))&&ticketJson.containsKey("DEVICENAME")&&elevateResource.equals(ticketJson.get("DEVICENAME"))&&ticketJson.containsKey("TIME")){
                String timeStr=(String)ticketJson.get("TIME");
                // A non-numeric TIME throws before assignment, so time stays -1.
                time = Integer.parseInt(timeStr);
                // Caps at one day, for example a TIME of 2000 gives 1440.
                if(time > 24*60){
                    time = (24*60);
                }

                                
              }     
         
             }   
          catch(MalformedURLException ex){  
            log.log(Level.SEVERE,"\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            log.log(Level.FINEST,"\nERROR HELPDESK : PMP can't able to reach HelpDesk URL - Check URL\n");
            }
            catch(IOException ex){
            log.log(Level.SEVERE,"\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.FINEST,"\nERROR HELPDESK : Server not responding to the Request\n");
            log.log(Level.SEVERE, ex.getMessage(), ex);
            }
            catch(Error | Exception er){
            log.log(Level.SEVERE,er.getMessage());
            log.log(Level.FINEST,er.getMessage(),er);
            }
          return time;
        }
        return time;    
     }
    /**
     * Maps each SDPOD request custom field's display name to its field key. Any other appName gets
     * an empty object.
     */
    public static JSONObject getmetaInfoFetchFromSDPOD(String appName, String helpdeskUrl) {
        JSONObject helpdeskProp = new JSONObject();
        try {
            if(!appName.equals("SDPOD")) {
                return helpdeskProp;
            }
            String requestUrl = helpdeskUrl+"/api/v3/requests/_metainfo";
            URL url = new URL(requestUrl);
            HttpsURLConnection connection = (HttpsURLConnection) ProxyServerUtil.getHTTPSURLConnection(url);
            connection.setRequestMethod("GET");
            // A token is obtained on every call, so one call may trigger a token refresh.
            connection.setRequestProperty("Authorization", "Zoho-oauthtoken " + getOAuthAccessToken("SDPOD"));
            connection.setRequestProperty("Accept", "application/v3+json");
            BufferedReader reader = null;
            // For status 400 and above the error body is parsed. It has no metainfo, so it is
            // marked Failed and yields an empty result.
            if (connection.getResponseCode()>=400) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
            }else{
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            }
            JSONParser jsonparse = new JSONParser();
            Object obj=jsonparse.parse(reader);
            reader.close();
            JSONObject jsonobj = (JSONObject)obj;
            JSONObject requestFields = new JSONObject();
            String entity = "";
            if(jsonobj.containsKey("metainfo")){
                JSONObject requestMetaInfo = (JSONObject)jsonobj.get("metainfo");
                entity =(String) requestMetaInfo.get("entity");
                requestFields = (JSONObject)requestMetaInfo.get("fields");
                // The status is added to the parsed fields object only to mark success for the
                // check below.
                requestFields.put("status","Success");   
            }else{
                requestFields.put("message","INVALID_TICKET");
                requestFields.put("status","Failed");
            }
            String status = (String) requestFields.get("status");
            // Only the request entity's udf_fields are mapped.
            if (!("Failed".equalsIgnoreCase(status)) && "request".equalsIgnoreCase(entity) && requestFields.containsKey("udf_fields")) {
                JSONObject udfFields = (JSONObject) requestFields.get("udf_fields");
                JSONObject innerUdfFields = (JSONObject) udfFields.get("fields");
                Set keys = innerUdfFields.keySet();
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                String name = (String) iterator.next();
                JSONObject fieldData = (JSONObject)innerUdfFields.get(name);
                String displayName = (String)fieldData.get("name");
                // A duplicate display name overwrites the earlier key. The map order is
                // unspecified, so which key wins is not fixed.
                helpdeskProp.put(displayName, name);
                }
            }           
        } catch (Exception ex) {
            // On a failure partway through, the fields mapped so far are still returned.
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return helpdeskProp;
    }

}
