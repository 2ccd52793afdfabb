package com.adventnet.passtrix.mobileapi;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the API response maps for resources, resource accounts, resource
 * groups, and password requests and approvals, and provides the shared
 * singleton accessor and session id lookup.
 */
public class PMPAPIPasswordUtil {

    private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());
    private static PMPAPIPasswordUtil pmpApiPasswordUtil = null;

    /**
     * Lazily creates one shared instance. The method is synchronized so that two threads calling
     * it for the first time cannot each build their own.
     */
    public static synchronized PMPAPIPasswordUtil getInstance()
    {
        if(pmpApiPasswordUtil == null)
        {
            pmpApiPasswordUtil = new PMPAPIPasswordUtil();
        }
        return pmpApiPasswordUtil;
    }

    public Map getResourceMap(Properties detailsProp, Long userId, Boolean isGetResourcesOfUser) throws PMPAPIException {
        Map resourceMap = new LinkedHashMap();
        try {
            int startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX", "0"));
            int limit = Integer.parseInt(detailsProp.getProperty("LIMIT", String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));
            // A missing or non-numeric clientType makes parseInt throw. The generic catch below
            // then turns that into a null return.
            int clientType = Integer.parseInt(detailsProp.getProperty("clientType"));
            boolean isRemoteConnectRequest = clientType == 19;
            boolean isRequestFromAddon = PMPAPIUtil.isClientRequestFromAddon(clientType);
            String appName = detailsProp.getProperty("APP_NAME");
            boolean isSDPAccessControl = appName != null && PMPAPIUtil.ACCESSCONTROLE_ACCESS_APPNAME.contains(appName);
            boolean isSDPWithZeroLimit = isSDPAccessControl && limit == 0;

            // A limit of 0 is accepted only from an app in ACCESSCONTROLE_ACCESS_APPNAME. Remote
            // connect requests (client type 19) and add-on clients skip the range check entirely.
            // Any other caller with a limit of 0 or less, or above MAX_LIMIT_FOR_FETCH_APIS, gets
            // exception 40017.
            if (!isSDPWithZeroLimit && ((limit <= 0) || (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)) && !isRemoteConnectRequest && !isRequestFromAddon) {
                throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
            }
            // For remote connect and add-on clients, a limit equal to DEFAULT_LIMIT_FOR_FETCH_APIS
            // becomes 0. That covers both an omitted LIMIT and one sent explicitly with the
            // default value, since the two cannot be told apart here.
            if ((isRemoteConnectRequest || isRequestFromAddon) && limit == RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS) {
                limit = 0;
            }

            String searchType = detailsProp.getProperty("SEARCHTYPE");
            String searchColumn = detailsProp.getProperty("SEARCHCOLUMN");
            String searchValue = detailsProp.getProperty("SEARCHVALUE");

            // An access-control app that sends a search value always takes the basic-details
            // lookup. This happens regardless of isGetResourcesOfUser.
            if (isSDPAccessControl && searchValue != null) {
                this.getAllResourcesBasicDetails(userId, resourceMap, detailsProp.getProperty("VIEWTYPE"), startIndex, limit, searchType, searchColumn, searchValue);
                if (!resourceMap.isEmpty()) {
                    this.removeOperationStatus(resourceMap);
                }
                return resourceMap;
            }

            if (isGetResourcesOfUser) {
                PMPAPIUtils.getAllResourcesOfUser(userId, resourceMap, detailsProp.getProperty("VIEWTYPE"), startIndex, limit, searchType, searchColumn, searchValue);
            } else {
                this.getAllResources(userId, resourceMap, detailsProp.getProperty("VIEWTYPE"), startIndex, limit, searchType, searchColumn, searchValue);
            }

            if (!resourceMap.isEmpty()) {
                this.removeOperationStatus(resourceMap);
            }
        } catch(PMPAPIException apiException) {
            throw apiException;
        } catch (Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage(), exception);
            return null;
        }
        return resourceMap;
    }

    public Map<Object, Map> getResourceAccountListMap(Properties detailsProp) throws PMPAPIException {
        Map resourceAccountMap = new LinkedHashMap();
        try {
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            Long resId = Long.parseLong(detailsProp.getProperty("RESOURCEID"));
            // GROUPID is optional. When it is absent, a null group id is passed on.
            Long grpId = Optional.ofNullable(detailsProp.getProperty("GROUPID")).map(Long::parseLong).orElse(null);
            int clientType = Integer.parseInt(detailsProp.getProperty("clientType"));
            boolean isRemoteConnectRequest = clientType == 19;
            boolean isRequestFromAddon = PMPAPIUtil.isClientRequestFromAddon(clientType);
            int startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX", "0"));
            int limit = Integer.parseInt(detailsProp.getProperty("LIMIT", String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));

            // Unlike getResourceMap, only the upper bound is checked here. The error comes back as
            // a failure map instead of an exception. Only remote connect requests are exempt;
            // add-on clients are still capped.
            if (!isRemoteConnectRequest && limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
                resourceAccountMap.put("message", I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
                resourceAccountMap.put("statusCode", 40017);
                resourceAccountMap.put("status", "Failed");
                return resourceAccountMap;
            }

            if ((isRemoteConnectRequest || isRequestFromAddon) && limit == RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS) {
                limit = 0;
            }

            String searchType = detailsProp.getProperty("SEARCHTYPE");
            String searchColumn = detailsProp.getProperty("SEARCHCOLUMN");
            String searchValue = detailsProp.getProperty("SEARCHVALUE");
            // clientType is passed on as the raw property string, not the parsed int.
            this.getResourceAccountList(userId, resourceAccountMap, detailsProp.getProperty("VIEWTYPE"), resId, grpId, startIndex, limit, searchType, searchColumn, searchValue, detailsProp.getProperty("clientType"));
            // removeOperationStatus runs only when something was added, so an empty result is
            // returned as is.
            if (!resourceAccountMap.isEmpty()) {
                this.removeOperationStatus(resourceAccountMap);
            }
        } catch (PMPAPIException apiException) {
            throw apiException;
        } catch(Exception exception){
            logger.log(Level.SEVERE, exception.getMessage(), exception);
            return null;
        }
        return resourceAccountMap;
    }

    public Map<Object, Map> getAccountAttributeMap(Properties detailsProp) throws PMPAPIException
    {
        Map hashOutput=null;
        try
        {
            hashOutput = new LinkedHashMap();
            // ACCOUNTID, LOGGEDINUSERID and RESOURCEID are all required. If any one is missing,
            // parsing fails and the method returns null.
            Long accId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            Long resId = Long.parseLong(detailsProp.getProperty("RESOURCEID"));
            this.getAccountDetailsForAPI(hashOutput, accId, resId, userId);
            if(hashOutput!=null && hashOutput.size()>0){
                this.removeOperationStatus(hashOutput);
            }
        }
        catch (PMPAPIException apiex){
            throw apiex;
        }
        catch(Exception ee)
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee); 
            return null;
        }
        return hashOutput;
    }

    public Map<Object, Map> getResourceGroupRootNodeMap(Properties detailsProp) throws PMPAPIException
    {
        Map hashOutput = null;
        try
        {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            // Whether the tree is global is read from the GLOBALTREE setting on every call, not
            // cached.
            boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
            this.getResourceGroupRootNodeForAPI(hashOutput, userId, isGlobalTree);
            if(hashOutput!= null && hashOutput.size()>0){
                removeOperationStatus(hashOutput);
            }
        }
        catch (PMPAPIException apiex){
            throw apiex;
        }
        catch(Exception ee)
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee); 
            return null;
        }
        return hashOutput;
    }

    public Map<Object, Map> getResourceGroupChildNodeMap(Properties detailsProp) throws PMPAPIException
    {
        Map hashOutput = null;
        try
        {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
            Long grpId = null;
            // GROUPID and GROUPOWNERID are optional. Each stays null when its property is absent.
            if(detailsProp.getProperty("GROUPID")!=null)
            {
                grpId= Long.parseLong(detailsProp.getProperty("GROUPID"));
            }
            Long groupOwnerId = null;
            if(detailsProp.getProperty("GROUPOWNERID")!=null)
            {
                groupOwnerId= Long.parseLong(detailsProp.getProperty("GROUPOWNERID"));
            }
            this.getResourceGroupChildNodeForAPI(hashOutput, userId, isGlobalTree, grpId, groupOwnerId);
            if(hashOutput!= null && hashOutput.size()>0){
                removeOperationStatus(hashOutput);
            }
        }
        catch(PMPAPIException apiex){
            throw apiex;
        }
        catch(Exception ee){
            logger.log(Level.SEVERE, ee.getMessage(), ee); 
            return null;
        }
        return hashOutput;
    }

    public Map<Object, Map> getGroupResourceMap(Properties detailsProp) throws PMPAPIException
    {
        Map hashOutput = null;
        try
        {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            Long grpId = Long.parseLong(detailsProp.getProperty("GROUPID"));

            int startIndex = 0;
            int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;
            // STARTINDEX defaults to 0 when absent. LIMIT defaults to
            // DEFAULT_LIMIT_FOR_FETCH_APIS.
            if (detailsProp.getProperty("STARTINDEX") != null) {
                startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
            }
            limit = Integer.parseInt(detailsProp.getProperty("LIMIT", String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));

            // A limit above the maximum returns a failure map with statusCode 40017. A limit of 0
            // or less throws PMPAPIException with the same code. Callers therefore see two
            // different shapes for one error code.
            if(limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)
            {
                hashOutput.put("message", I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
                hashOutput.put("statusCode", 40017);
                hashOutput.put("status", "Failed");
                return hashOutput;
            }
            else if((limit <= 0) || (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS))
            {
                throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
            }
            this.getGroupResources(userId, hashOutput, grpId, startIndex, limit);
            if(hashOutput!= null && hashOutput.size()>0){
                this.removeOperationStatus(hashOutput);
            }
        }
        catch (PMPAPIException apiex){
            throw apiex;
        }
        catch(Exception ee)
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee); 
            return null;
        }
        return hashOutput;
    }

    public JSONObject getPasswordRequestListMap(JSONObject details) throws PMPAPIException {
        try {
            // A missing LOGGEDINUSERID makes getLong throw. That ends in the 42119 error response
            // below, not an exception.
            Long userId = details.getLong("LOGGEDINUSERID");
            HashMap hashOutput = this.getPasswordRequestsForAPI(userId);
            
            // An empty result is still a success (20000, HTTP 200), carrying a "no requests found"
            // message and no details array.
            if(hashOutput.isEmpty()) {
                String message = I18NUtil.getMsg("pmp.vct.emp.No_Password_Requests_Found");
                int statusCode = 20000;
                Response.Status httpStatus = Response.Status.OK;
                return JSONOutputUtils.setSuccessStatus(message, statusCode, httpStatus);
            }
            
            JSONObject detailsObj = new JSONObject();
            PMPAPIJSONUtil.getInstance().getJSONObj(hashOutput.values().iterator(), detailsObj,false,new String[]{"Details"});
            JSONArray detailsArr = detailsObj.getJSONArray("Details");
            String message =PMPAPIConstants.PASSWORD_ACCESSREQUEST_SUCCESS;
            int statusCode = 20000;
            Response.Status httpStatus = Response.Status.OK;
            JSONObject jsonObject = JSONOutputUtils.setSuccessStatus(message,statusCode,httpStatus,detailsArr);
            // totalRows is the number of entries in the map returned for this user, with no paging
            // applied.
            int totalRows = hashOutput.size();
            jsonObject.put("totalRows",totalRows);
            return jsonObject;
        }  catch (PMPAPIException apiex) {
            throw apiex;
        }  catch(Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            String message =PMPAPIConstants.PASSWORD_ACCESSREQUEST_FAILURE;
            int statusCode = 42119;
            Response.Status httpStatus = Response.Status.INTERNAL_SERVER_ERROR;
            return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
        }
    }

    public Map<Object, Map> getPasswordApprovalListMap(Properties detailsProp) throws PMPAPIException
    {
        Map hashOutput = null;
        try
        {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));

            int startIndex = 0;
            int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;
            if (detailsProp.getProperty("STARTINDEX") != null) {
                startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
            }
            limit = Integer.parseInt(detailsProp.getProperty("LIMIT", String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));

            // Same limit rules as getGroupResourceMap. Over the maximum gives a failure map, while
            // zero or negative throws.
            if(limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)
            {
                hashOutput.put("message", I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
                hashOutput.put("statusCode", 40017);
                hashOutput.put("status", "Failed");
                return hashOutput;
            }
            else if((limit <= 0) || (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS))
            {
                throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
            }

            this.getPasswordApprovalListForAPI(hashOutput, userId, startIndex, limit);
            if(hashOutput!= null && hashOutput.size()>0){
                removeOperationStatus(hashOutput);
            }
        }
        catch (PMPAPIException apiex){
            throw apiex;
        }
        catch(Exception ee) 
        {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            return null;
        }
        return hashOutput;
    }

    /**
     * Reads the SESSIONID header. A missing header, an empty one, or the literal text "null" all
     * give null. Any other non-numeric value throws NumberFormatException to the caller.
     */
    public static Long setSessionId(HttpServletRequest request) throws Exception {
        String sessionID = request.getHeader("SESSIONID");
        if(sessionID != null && !"null".equals(sessionID) && !sessionID.isEmpty()) {
            return Long.parseLong(sessionID);
        }
        return null;
    }

}
