package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIUtils {
    private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());

    /**
     * Sessions of MSP users are looked up in the MSP organization session table; for everyone else
     * the table name stays null.
     */
    private static boolean isMobileSession(Long sessionId, Long userId) throws Exception {
        String userSessionsTableName = null;
        if (MSPUtil.isMSPEnabled && OrganizationUtil.getInstance().isMSPUser(userId)) {
            userSessionsTableName = MSPUtil.getMSPOrgUserSessionsTableName();
        }
        int clientTypeNo = PMPAPIUtil.getClientTypeNoFromString(AuditUtils.getUserAgentFromSessionID(sessionId, userSessionsTableName));
        // Only these three client type numbers count as mobile; any other value, including an
        // unrecognised user agent, gives false.
        if(clientTypeNo == 2 || clientTypeNo == 10 || clientTypeNo == 11) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without touching any session when the AUTHTOKEN header is absent, and false
     * when any step throws. It returns true once logout and session close have run, whether or not
     * the MSP context below is set.
     */
    public static boolean inactiveMobileAuthToken(HttpServletRequest request, Long sessionId,Long userId) {
        try {
            String authKey = request.getHeader("AUTHTOKEN");
            if(authKey == null)
                return false;
            // The header arrives URL-encoded, so it must be decoded before it can match the stored
            // auth key.
            authKey = URLDecoder.decode(authKey, StandardCharsets.UTF_8.name());
            PMPAPIUtil.getInstance().logoutMobileUser(authKey);
            PMPAPIUtil.closeAccSession(sessionId);
            // Clears the failed-attempt counter so the next login on this session starts from
            // zero.
            PasstrixliteUtil.removeSessionDataTypeAttribute(request,"noOfAttempt");
            String orgLoginUrlName = request.getHeader("orgName");
            // The organization context is set on the thread only when MSP is enabled and the
            // client sent an orgName header. Without it, organization filtering later in this
            // thread falls back to whatever the thread already held.
            if(MSPUtil.isMSPEnabled && orgLoginUrlName != null){
                String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userId));
                Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
                String isMSPAdmin = "false";
                // Only MSP users are checked for the MSPOrg feature role; all others stay "false".
                if("true".equalsIgnoreCase(isMSPUser)) {
                    isMSPAdmin = String.valueOf(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("MSPOrg").roleName));
                }
                PMPThreadLocal.setOrganization(String.valueOf(orgId));
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
                PMPThreadLocal.setIsMSPUser(isMSPUser);
                PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
            }
            return true;
        }
        catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage());
        }
        return false;

    }
    /**
     * Only MOBILE_SESSION_TERMINATED is renamed; every other value comes back unchanged. A null
     * argument throws NullPointerException from the string switch.
     */
    public static String convertOperationType(String operationType){
        switch (operationType){
            case "MOBILE_SESSION_TERMINATED":
                operationType = AuditConstants.userSessionTerminated;
                return operationType;
            default:
                return operationType;
        }
    }

    /**
     * Returns each active session id once, since the set drops duplicates. The array order is
     * unspecified, and it is empty when no row is ACTIVE.
     */
    public static String[] getActiveAddonSessionIds() throws DataAccessException {
        Set<String> sessionIds = new HashSet<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_MobileAuthKey"));
        query.addSelectColumn(Column.getColumn("Ptrx_MobileAuthKey", "DUMMYID"));
        query.addSelectColumn(Column.getColumn("Ptrx_MobileAuthKey", "SESSION_ID"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_MobileAuthKey", "LOGINSTATUS"), "ACTIVE", 0));
        DataObject dObj = PersistenceHandler.persistence.get(query);
        if (dObj.containsTable("Ptrx_MobileAuthKey")) {
            Iterator<Row> itr = dObj.getRows("Ptrx_MobileAuthKey");
            while (itr.hasNext()) {
                Row row = itr.next();
                sessionIds.add(String.valueOf(row.getLong("SESSION_ID")));
            }
        }
        return sessionIds.toArray(new String[0]);
    }

    public static void setLogoutCookieForAddon(HttpServletRequest request, HttpServletResponse response, String value) throws Exception {
        // The Secure attribute is added only when the request itself came over HTTPS, so the
        // cookie still works on plain HTTP.
        String secure = request.isSecure() ? "; Secure" : "";
        String cookieString = "PMP_Addon_Auto_Logout_Cookie="+value+"; Path=/;"+secure;

        response.addHeader("Set-Cookie", cookieString);
    }
        public static String addMssqlSyncType(Properties detailsProp,String syncType,String resrcId) throws Exception
    {
        String mssql_auth=detailsProp.getProperty("MSSQL_AUTHENTICATION");
        String mssql_instanceName=detailsProp.getProperty("MSSQL_INSTANCE_NAME");
        String mssql_port=detailsProp.getProperty("MSSQL_PORT");
        // Port 1433 is filled in only when the port is blank and an instance name is given. With
        // no instance name a blank port is passed on as is.
        if((mssql_port==null || "".equals(mssql_port.trim())) && mssql_instanceName!=null && !"".equals(mssql_instanceName.trim()))
        {
            mssql_port= "1433";
        }
        String winAuthResName=detailsProp.getProperty("WINAUTH_RESOURCE_NAME");
        String winAuthAccName=detailsProp.getProperty("WINAUTH_ACCOUNT_NAME");
        String mssql_accounts=detailsProp.getProperty("MSSQL_ACCOUNT");
        // Any mode other than SSL (case-insensitive), including a missing one, becomes SIMPLE. An
        // SSL value keeps the caller's casing.
        String connection_mode = !"SSL".equalsIgnoreCase(detailsProp.getProperty("CONNECTION_MODE")) ?
                "SIMPLE" : detailsProp.getProperty("CONNECTION_MODE");
        // resrcId must parse as a long, or NumberFormatException reaches the caller.
        String result=BulkSyncDetailsUtil.updateMSSQLSyncDetails(Long.valueOf(resrcId),mssql_auth,mssql_instanceName,mssql_port,mssql_accounts,winAuthResName,winAuthAccName,connection_mode);
        return result;
    }

    public static Response updateLogoutCookieForAddon (HttpServletRequest request, String value,String operationName) {
        Response response = null;
        response = JSONOutputUtils.getResponse(JSONOutputUtils.setSuccessStatus(I18NUtil.getMsg("java.api.setLogoutCookie.success") , 20000, Response.Status.OK),operationName);
        // The success response is copied into a builder only so the cookie header can be added to
        // it.
        Response.ResponseBuilder responseBuilder = Response.fromResponse(response);
        String secure = request.isSecure() ? "; Secure" : "";
        String cookieString = "PMP_Addon_Auto_Logout_Cookie="+value+"; Path=/;"+secure;
        responseBuilder.header("SET-COOKIE",cookieString);
        return responseBuilder.build();
    }

    /**
     * A null response is a no-op. Max age 0 tells the browser to delete the cookie, and the path
     * must match the "/" used when it was set.
     */
    public static void removeLogoutCookieForAddon(HttpServletResponse response){
        if(response == null)
            return ;
        try {
            Cookie logoutCookie = new Cookie("PMP_Addon_Auto_Logout_Cookie","0");
            logoutCookie.setPath("/");
            logoutCookie.setMaxAge(0);
            logoutCookie.setSecure(true);
            logoutCookie.setHttpOnly(true);

            response.addCookie(logoutCookie);
        } catch (Exception e) {
        }
    }

    /**
     * A null user or one without the HttpsProxyConnection feature role always gets false, whatever
     * the resource.
     */
    public static boolean isHttpsGatewayConfiguredForUser(Long resourceId, Long userId, Boolean autoLogonCheck) {
        if(userId != null && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("HttpsProxyConnection").roleName)){
            return isHttpsGatewayConfiguredForUser(resourceId, autoLogonCheck);
        }
        return false;
    }

    /**
     * Requires a valid resource URL. With autoLogonCheck set, the resource must also have HTTPS
     * Gateway auto logon. A null autoLogonCheck throws NullPointerException on unboxing.
     */
    public static boolean isHttpsGatewayConfiguredForUser(Long resourceId,  Boolean autoLogonCheck){
        if(MSPUtil.isValid(PMPUtils.getresourceURL(resourceId))){
            if(autoLogonCheck){
                if(AutoLogonHelperUtil.isAutoLogonInResource("HTTPS Gateway",resourceId)){
                    return true;
                }
                return false;
            }
            else{
                return true;
            }
        }
        return false;
    }

    public static JSONObject getHttpsGatewayConnectionDetails(JSONObject requestParams){
        // ipAddress, resourceId, JSESSIONIDSSO and clientType are mandatory; a missing key throws
        // JSONException. ACCOUNTID is optional and stays null when absent.
        String ipAddress=requestParams.getString("ipAddress");
        Long resourceId=requestParams.getLong("resourceId");
        String jSessionSSO  = requestParams.getString("JSESSIONIDSSO");
        int clientType  = requestParams.getInt("clientType");
        Long accountId  = null;
        if(requestParams.has("ACCOUNTID")){
            accountId = requestParams.getLong("ACCOUNTID");
        }
        return PAMConnector.pamAccess.getGatewayConnectionDetailsJson(resourceId, jSessionSSO, ipAddress, clientType, accountId);
    }

    public static Boolean isAuthTokenAndJsessionUserTheSame(String jSessionId, Long apiUserId){
        try {
            // Any null argument or a failed lookup yields false.
            if(jSessionId != null && apiUserId != null && apiUserId.equals(UserUtils.getUserIdFromJsessionSSO(jSessionId))){
                return true;
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return false;
        
    }

    public static void putUserAudit(Long accountId, String ipAddress, String operationType, String reason, int clientType) {
        try {
            String accountName = PMPUtils.getAccountName(accountId);
            // A null or empty account name is audited as the localized "Not Applicable" text.
            accountName =  accountName != null && !accountName.isEmpty() ? accountName : I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
            String loggedInUserAccountName = AuthUtil.getUserCredential().getLoginName();
            PersistenceHandler.userAudit(accountName, loggedInUserAccountName, ipAddress, operationType, reason, null, clientType);
        }
        catch(Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Keys of the returned map are resource ids (Long) mapped to per-resource results, plus the
     * String key OVERALL_SUCCESS. With no ids, only OVERALL_SUCCESS true is returned.
     */
    public static Map syncAction(JSONObject detailsObj, Properties detailsProp, Long loggedinUserId, String syncTypeFromUser, String loginUser) throws Exception {
        ArrayList<Long> resArr = new ArrayList<>();
        Map output = new LinkedHashMap();
        boolean overallSuccess=true;
        try
        {
            if(detailsObj.has("RESOURCEIDS"))
            {
                JSONArray jsonArray =  detailsObj.getJSONArray("RESOURCEIDS");
                // A value that is not a number stops the parse here; ids read before it are still
                // processed.
                for(int index=0;index<jsonArray.length();index++){
                    resArr.add(Long.valueOf(jsonArray.getLong(index)));
                }
            }
        } catch (Exception e)
        {
        }
        // The string set removes duplicate ids, so each resource is processed once. Output order
        // follows set iteration, not request order.
        HashSet<String> resourceIdList = new HashSet<>();
        for(Long resId:resArr){
            resourceIdList.add(String.valueOf(resId));
        }
        for(String resrcId:resourceIdList)
        {
            Map resultOutput = new LinkedHashMap();
            Long resourceId=Long.valueOf(resrcId);
            resultOutput.put("RESOURCEID", resourceId);
            String result=null;
            boolean isSuccess=false;
            try
            {
                if (ResourceUtils.isResourceExists(resourceId))
                {
                    String resourceName = PersistenceHandler.getResourceName(resourceId);
                    if (AuthorizationUtil.isResourceAccessible(loggedinUserId, "complete", resourceId))
                    {
                        String osType = PersistenceHandler.getOSType(resourceId);
                        String syncType=ResourceUtils.getSyncType(osType);
                        // The Windows helpers read LOGGEDINUSERID back from these properties, so
                        // it must be set before dispatching.
                        detailsProp.setProperty("LOGGEDINUSERID",String.valueOf(loggedinUserId));
                        // MSSQL is accepted whatever sync type the caller asked for. The Windows
                        // types must also equal syncTypeFromUser, otherwise the resource is
                        // reported as unsupported.
                        if (syncType != null && "mssql".equals(syncType))
                        {
                            result=addMssqlSyncType(detailsProp,syncType,resrcId);

                        }
                        else if (syncType != null && "windowsdomain".equals(syncType) && syncType.equals(syncTypeFromUser))
                        {
                            result=addWindowsDomainSyncType(detailsProp,syncType,resrcId);
                        }
                        else if (syncType != null && "windows".equals(syncType) && syncType.equals(syncTypeFromUser))
                        {
                            result=addWindowsSyncType(detailsProp,syncType,resrcId);
                        }
                        else{
                            result= I18NUserUtil.getMsg("java.api.Synctype_Not_Supported");
                        }
                        // A null result from a helper is reported as an update failure.
                        if(result==null)
                        {
                            result=I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
                        }
                        // Only the exact string SUCCESS counts; any other text, such as "Failed"
                        // or a localized message, marks the resource failed and is not audited.
                        if("SUCCESS".equals(result))
                        {
                            PersistenceHandler.resourceAudit(resourceName,I18NUtil.getMsg("java.AddAccountAction.NA"),loginUser,detailsProp.getProperty("ipAddress"),AuditConstants.remoteSyncDetailsUpdateSuccess, I18NUtil.getMsg("java.AddAccountAction.NA"));
                            isSuccess=true;
                        }
                        // RESOURCENAME is included only when the user has complete access to the
                        // resource.
                        resultOutput.put("RESOURCENAME", resourceName );
                    }
                    else
                    {
                        result = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
                }
                }
                else
                {
                    result=PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
                }
            }
            catch(Exception e)
            {
                result=I18NUserUtil.getMsg("pki.dashboardsetting.updatefailed");
            }
            if(!isSuccess) {
                overallSuccess = false;
            }
            resultOutput.put("STATUS", isSuccess );
            resultOutput.put("MESSAGE", result );

            output.put(resourceId, resultOutput);
        }
        output.put("OVERALL_SUCCESS",overallSuccess);
        return output;
    }

    /**
     * Only "trash" maps to 1; any other value maps to 0. A null argument throws
     * NullPointerException.
     */
    public static Long getDeleteType(String deleteType){
        switch (deleteType){
            case "trash":
                return 1L;
            default:
                return 0L;
        }
    }

    /**
     * @param detailsObject
     * @param loggedinUserId
     * @return Map<Long,Map<String,Object>>
     * <pre>
     * <code>
     *  returnResponse -> Map {
     *      key(Long) -> Resource Id {
     *          RESOURCE_ID: Resource Id,
     *          RESOURCENAME: Resource Name, // If resource exist and if user has permission for the resource
     *          STATUS: Success/Failure status message,
     *          MESSAGE: Update successful/Error Message
     *      }
     *  }
     *  On invalid input the map holds IS_SUCESS: false and MESSAGE: Error Message instead.
     * </code>
     * </pre>
     */
    public static Map updateSAPRemoteReset(JSONObject detailsObject, Long loggedinUserId) {
        Map resultMap = new HashMap();
        
        try {
        if (!detailsObject.has("SAP_SYSTEM_NUMBER")) {
            resultMap.put("IS_SUCESS",false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.missing_system_number"));
            return resultMap;
        }
        if (!detailsObject.has("SAP_ADMIN_ACCOUNT")) {
            resultMap.put("IS_SUCESS",false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.missing_admin_account"));
            return resultMap;
        }
        if (!detailsObject.has("RESOURCEIDS")) {
            resultMap.put("IS_SUCESS",false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.Please_enter_sap_resource_ids_to_update"));
            return resultMap;
        }
        String sapSystemNumber = detailsObject.optString("SAP_SYSTEM_NUMBER", "");
        // The system number must be exactly two digits, e.g. "00" or "07"; "7" or "007" is
        // rejected.
        if (!MSPUtil.isValid(sapSystemNumber) || !sapSystemNumber.matches("^[0-9]{2}$")) {
            resultMap.put("IS_SUCESS", false);
            resultMap.put("MESSAGE",I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.invalid_system_number"));
            return resultMap;
        }
        String sapAdminAccount = detailsObject.optString("SAP_ADMIN_ACCOUNT", "");
        if (!MSPUtil.isValid(sapAdminAccount)) {
            resultMap.put("IS_SUCESS", false);
            resultMap.put("MESSAGE", I18NUserUtil.getMsg("jsp.configure_remote_reset.api.error_message.invalid_admin_account"));
            return resultMap;
        }
        JSONArray resourceIds = detailsObject.getJSONArray("RESOURCEIDS");
            // A non-numeric id throws inside the loop; the outer catch stops further ids but keeps
            // the entries already added. A repeated id overwrites its earlier entry.
            for (Object resId : resourceIds) {
                Long longResId = Long.parseLong(""+resId+"");
                Map individualResMap = new HashMap();
                // RESOURCE_ID holds the raw JSON value, while the map key is the parsed Long.
                individualResMap.put("RESOURCE_ID",resId);
                if (!ResourceUtils.isResourceExists(longResId)) {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.resource_not_exist"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }
                if (!AuthorizationUtil.isResourceAccessible(loggedinUserId, "complete", longResId)) {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }

                // The name is added only after existence and permission checks pass, so rejected
                // resources never expose it.
                String resourceName = PersistenceHandler.getResourceName(longResId);
                individualResMap.put("RESOURCENAME",resourceName);
                String syncType = PersistenceHandler.getSyncType(longResId);
                if (!"sap".equalsIgnoreCase(syncType)) {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.resource_is_not_sap"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }

                Long accountId = BulkSyncDetailsUtil.getAccountId(longResId, sapAdminAccount);
                if(accountId == null) {//account not present
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.account_not_present"));
                    resultMap.put(longResId,individualResMap);
                    continue;
                }
                String result=BulkSyncDetailsUtil.updateSAPSyncDetails(longResId, sapAdminAccount, sapSystemNumber);
                if("SUCCESS".equals(result))
                {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_success"));
                    individualResMap.put("MESSAGE",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.con_saved"));
                }else {
                    individualResMap.put("STATUS",I18NUserUtil.getMsg("java.api.sap.configure_remote_reset.api.status_fail"));
                    individualResMap.put("MESSAGE",result);
                }
                resultMap.put(longResId,individualResMap);
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return resultMap;
    }

    private static  String addWindowsSyncType(Properties detailsProp,String syncType,String resrcId) throws Exception
    {
        // Only the exact lowercase "true" selects a local account; here parsing is case-sensitive,
        // unlike ISWINDOMAINLOCAL.
        boolean islocalAccount= "true".equals(detailsProp.getProperty("ISWINLOCAL"));
        String wAdminName=detailsProp.getProperty("ACCOUNTNAME");
        // LOGGEDINUSERID must be set by the caller; a missing value throws NumberFormatException.
        Long userId=Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
        String result;
        if(!islocalAccount)
        {
            String wdResourceId=detailsProp.getProperty("WDRESOURCEID");
            String wdAccountId=detailsProp.getProperty("WDACCOUNTID");
            // The chosen domain account needs at least read-only access by the logged-in user
            // before it can be used for this resource.
            if (!AuthorizationUtil.isAccountAccessible(userId, "readonly", Long.valueOf(wdAccountId)))
            {
                return I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
            }
            String res_syncType = PersistenceHandler.getSyncType(Long.valueOf(wdResourceId));
            boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType);
            if(!isWinDomain)
            {
                // Plain "Failed" is not SUCCESS, so the caller records this resource as failed.
                return "Failed";
            }
            String wdAccountName=PMPUtils.getAccountName(Long.valueOf(wdAccountId));
            result=BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(Long.valueOf(resrcId),Long.valueOf(Long.parseLong(wdResourceId)),wdAccountName,true);
        }
        else
        {
            result=BulkSyncDetailsUtil.updateWindowsSyncDetails(Long.valueOf(resrcId),wAdminName);
        }
        return result;
    }

    private static String addWindowsDomainSyncType(Properties detailsProp,String syncType,String resrcId) throws Exception
    {
        // Boolean.parseBoolean treats a missing or non-"true" value (case-insensitive) as false,
        // so the domain-account path is the default.
        Boolean isLocal=Boolean.parseBoolean(detailsProp.getProperty("ISWINDOMAINLOCAL"));
        String connectionMode=detailsProp.getProperty("CONNECTION_MODE");
        Long userId=Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
        // A non-local setup borrows an account from another windowsdomain resource, which must be
        // readable by the user.
        if(!isLocal) {
            Long wdResourceId = Long.parseLong(detailsProp.getProperty("WDRESOURCEID"));
            Long wdAccountId=Long.parseLong(detailsProp.getProperty("WDACCOUNTID"));
            if (!AuthorizationUtil.isAccountAccessible(userId, "readonly", wdAccountId))
            {
                return I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
            }
            String res_syncType = PersistenceHandler.getSyncType(wdResourceId);
            boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType);
            if(!isWinDomain)
            {
                return "Failed";
            }
            String accountName=PMPUtils.getAccountName(wdAccountId);
            return BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(Long.valueOf(resrcId), wdResourceId,accountName,connectionMode);
        }
        // For a local setup the resource acts as its own domain resource, so its id is passed for
        // both.
        String accountName= detailsProp.getProperty("ACCOUNTNAME");
        return BulkSyncDetailsUtil.updateWindowsDomainSyncDetails(Long.valueOf(resrcId),Long.valueOf(resrcId),accountName,connectionMode);
    }
}
