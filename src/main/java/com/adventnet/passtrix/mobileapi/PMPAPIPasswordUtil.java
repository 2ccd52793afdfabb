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
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import javax.ws.rs.core.Response.Status;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.azuread.AzureADUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Set;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import java.util.List;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.remote.EphemeralUtils;
import com.adventnet.passtrix.UserDefinedFields;
import java.io.InputStream;
import java.io.PrintWriter;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import java.sql.Types;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.passtrix.AdvanceSearch;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.utils.QueryUtil;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * Builds the mobile API responses for password access control: requesting a password, checking it
 * out and in, and admin check-in or rejection.
 */

/**
 * Builds API response maps for password, account and resource-group lookups.
 */

/**
 * Builds the Hashtable and Map payloads that the mobile API returns for resource groups, for the
 * shared resources in a group, and for a password's access-control status.
 */

/**
 * Static helper that turns the mobile API's password views into a flat, index-keyed result map.
 */

/**
 * Builds the API response maps for resources, resource accounts, resource
 * groups, and password requests and approvals, and provides the shared
 * singleton accessor and session id lookup.
 */
public class PMPAPIPasswordUtil {
    private static java.util.logging.Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());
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

    /**
     * Validates a password request from the JSON in details, writes the audit entry, then files
     * the request. Every rejection comes back as an error status object, not an exception. Only
     * PMPAPIException escapes; any other failure, such as a missing REMINDERTIME, becomes code
     * 42110 with status 500.
     */
    public JSONObject sendPasswordRequestMap(JSONObject details, HttpServletRequest request) throws PMPAPIException { //Password Request
        Status httpStatus = Status.BAD_REQUEST;
        try {
            Long userId = details.getLong("LOGGEDINUSERID");
            String loggedInUserName = details.getString("loggedInUserName");
            String ipAddress = details.getString("ipAddress");
            int clientType = details.getInt("clientType");
            Long passwdId = details.getLong("PASSWDID");
            Long accntId = ResourceUtils.getAccountId(passwdId);
            Long resourceId = PMPNotificationUtils.getResourceId(accntId);
            String res_syncType = PersistenceHandler.getSyncType(resourceId);
            boolean isWinDomain = (res_syncType != null) && ("windowsdomain".equals(res_syncType));
            // Domain options apply only to accounts on a "windowsdomain" resource. A missing or
            // empty option keeps 1. Options 1 and 2 both select the account's own resource, 3
            // takes SELECTED_RESOURCEIDS as given, and any other value leaves the selection null.
            int domainAccOption = 1;
            String[] selectedDomainIds = null;
            if (isWinDomain) {
                if (details.has("RESOURCES_TO_BE_ACCESSED_OPTION")) {
                    String resToBeSelOption = String.valueOf(details.get("RESOURCES_TO_BE_ACCESSED_OPTION"));
                    if (!"".equals(resToBeSelOption)) {
                        domainAccOption = Integer.parseInt(resToBeSelOption);
                    }
                }
                if (domainAccOption == 1 || domainAccOption == 2) {
                    selectedDomainIds = new String[]{String.valueOf(resourceId)};
                }
                if (domainAccOption == 3) {
                    selectedDomainIds = (String[]) details.get("SELECTED_RESOURCEIDS");
                }
            }
            Long accessControlId = AccessControlUtils.getAccessControlId(accntId);

            // If no approval is needed, the call stops with 42112 before any reason, help desk or
            // ownership checks run.
            if (!AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                String message = PMPAPIConstants.PASSWORD_REQUEST_NOTNEED;
                int statusCode = 42112;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }

            String helpdeskId = "";
            if (details.has("TICKETID")) {
                helpdeskId = details.getString("TICKETID");
            }
            String reason = "";
            if (details.has("REASON")) {
                reason = details.getString("REASON");
            }

            String startTime = null;
            String endTime = null;
            if (details.has("ACCESS")) {
                // JSONObject.NULL equals null, so an explicit JSON null for ACCESS is treated the
                // same as an absent key.
                String access = details.get("ACCESS").equals(null) ? null : (String) details.get("ACCESS");
                if (access != null && "later".equalsIgnoreCase(access)) {
                    if (details.has("STARTTIME") && details.has("ENDTIME")) {
                        startTime = details.getString("STARTTIME");
                        endTime = details.getString("ENDTIME");
                        // Seconds are appended to the given times, so "10:30" becomes "10:30:00".
                        // Unless ACCESS is "later" and both times are present, both stay null.
                        startTime = startTime + ":00";
                        endTime = endTime + ":00";
                    }
                }
            }
            int remTime = details.getInt("REMINDERTIME");

            String status = null;
            String auditReason = null;
            boolean isHelpDeskApproval = HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId);
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            // Help desk approval applies only when the access control has it configured and the
            // global HELPDESKCONF setting is enabled.
            isHelpDeskApproval &= PMPUtils.isSettingEnabled("HELPDESKCONF");
            boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);

            // A blank reason is refused only when the access control demands one. Otherwise it is
            // stored as "N/A", so the request and audit never carry an empty reason.
            if ("".equals(reason.trim()) && AccessControlUtils.isReasonChecked(accessControlId)) {
                String message = PMPAPIConstants.PASSWORD_REASON_MESSAGE_REQUEST;
                int statusCode = 40007;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }

            if ("".equals(reason.trim()) && !AccessControlUtils.isReasonChecked(accessControlId)) {
                reason = "N/A";
            }
            if (isHelpDeskApproval && !noRetrievalHelpDesk) {
                if (helpdeskId == null || helpdeskId.trim().isEmpty()) {
                    String message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE;
                    int statusCode = 40006;
                    return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
                }
                // The help desk id may contain only letters, digits, spaces, hyphens, underscores
                // and dots, because it is embedded in the audit text below.
                if (!helpdeskId.matches("^[a-zA-Z0-9 \\-\\_\\.]+$")) {
                    String message = PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE;
                    int statusCode = 42107;
                    return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
                }
            }
            // When an id is present, the audit reason combines the localized id label, the id and
            // the reason. Otherwise the reason alone is used.
            if (helpdeskId != null && !"".equals(helpdeskId.trim())) {
                auditReason = I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskId + " - "
                        + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":"
                        + reason;
            } else {
                auditReason = reason;
            }
            //user permission check
            boolean isOwnerOrManaged = PasswordUtils.isPasswordOwner(passwdId, userId);
            // Ownership is checked after input validation, so a malformed request from a non-owner
            // gets the validation error first.
            if (!isOwnerOrManaged) {
                String message = PMPAPIConstants.USER_NOT_PERMITTED;
                int statusCode = 42108;
                httpStatus = Status.UNAUTHORIZED;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }

            ArrayList adminsArr = AccessControlUtils.getAccessControlAdmins(accessControlId, true);
            //no need for approvals
            if (!AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                String message = PMPAPIConstants.PASSWORD_REQUEST_NOTNEED;
                int statusCode = 20000;
                httpStatus = Status.OK;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }
            DataObject doObj = AccessControlUtils.getRequestReleaseDataObject(passwdId, userId);
            // A Ptrx_RequestRelease row means a cycle for this password and user is still pending.
            // This case is reported with error code 42113 but HTTP status OK.
            if (doObj.containsTable("Ptrx_RequestRelease")) {
                String message = I18NUtil.getMsg("java.access.control.API.already.a.password.cycle.is.pending");
                int statusCode = 42113;
                return JSONOutputUtils.setErrorStatus(message, statusCode, Status.OK);
            }

            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];

            int adminsArrSize = adminsArr.size();
            // More than 2000 approvers fails with 51008 before anything is audited or sent.
            if (adminsArrSize > 2000) {
                logger.log(Level.FINE, "Default array limit exceeded.Unable to process");
                String message = "Failure";
                int statusCode = 51008;
                httpStatus = Status.INTERNAL_SERVER_ERROR;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            }
            String[] admins = new String[adminsArrSize];
            for (int i = 0; i < adminsArrSize; i++) {
                admins[i] = (String) adminsArr.get(i);
            }
            // The audit entry is written before the request is sent, so it is recorded even when
            // the help desk checks below deny the request.
            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordRequested, auditReason, null, null, auditTableName, clientType, helpdeskId, sessionid);
            status = AccessControlUtils.sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, 0L, true, request, true, helpdeskId);
            // sendPasswordRequest reports help desk denials through these sentinel strings rather
            // than exceptions.
            if ("_Access_Denied_HelpDesk_".equals(status)) {
                String message = PMPAPIConstants.USER_NOT_PERMITTED_REQUEST_HELPDESK;
                int statusCode = 42109;
                httpStatus = Status.UNAUTHORIZED;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            } else if ("_Access_Denied_HelpDesk_Access_Control_".equals(status)) {
                String message = PMPAPIConstants.USER_NOT_PERMITTED_REQUEST_HELPDESK_ADMIN;
                int statusCode = 42108;
                httpStatus = Status.UNAUTHORIZED;
                return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
            } else if (isWinDomain && status != null && !"null".equals(status)) {
                Long passwdReqID = AccessControlUtils.getPasswdReqID(passwdId, userId);
                AccessControlUtils.updateDomainAccTable(passwdReqID, domainAccOption, selectedDomainIds);
            }
            String message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
            int statusCode = 20000;
            httpStatus = Status.OK;
            JSONObject detailsObj = new JSONObject();
            detailsObj.put("STATUS", status);
            return JSONOutputUtils.setSuccessStatus(message, statusCode, httpStatus, detailsObj);
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
            String message = PMPAPIConstants.PASSWORD_REQUEST_FAILURE;
            int statusCode = 42110;
            httpStatus = Status.INTERNAL_SERVER_ERROR;
            return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
        }
    }

    /**
     * <p>
     * Method For Password Checkout
     *
     * @param	detailsProp
     * @param	request
     * @return Map &lt;Operation,Status&gt;
     * </p>
     */
    public Map<Object, Map> passwordCheckOutRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(userId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String reason = detailsProp.getProperty("REASON");
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            String status = null;
            // Checkout requires that the password is not in use and that this user's request is in
            // the CHECKOUT_PASSWORD state. Otherwise only CHECK_OUT_FAILURE is returned and
            // nothing is audited.
            if (!AccessControlUtils.isPasswordInUse(passwdId) && AccessControlUtils.getRequestStatus(passwdId, userId) == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                String[] accDet = PersistenceHandler.getAccountName(passwdId);
                String accName = accDet[0];
                String resourceName = accDet[1];
                ResourceUtils.getAccountId(passwdId);
                PersistenceHandler.getResourceId(resourceName, null);
                PersistenceHandler.getOSType(resourceName);
                ArrayList<String> accessTime = AccessControlUtils.getAccessTime(passwdId, userId);
                // Two empty access times mean the approval has no time window, so checkout is
                // attempted at once.
                if (accessTime.get(0).isEmpty() && accessTime.get(1).isEmpty()) {
                    status = AccessControlUtils.passwordCheckout(passwdId, userId, reason, 0L, true, request, true);
                    // A null status means checkout did not happen. The current access control
                    // status is reported instead, and a rejection is audited.
                    if (status == null) {
                        Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                        status = (String) accessControlStatus.get("STATUS");
                        PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordRejected, I18NUserUtil.getMsg("java.resource.password.checkout.fails"), null, null, auditTableName, clientType, null, sessionid);
                    } else {
                        PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedOut, reason, null, null, auditTableName, clientType, null, sessionid);
                    }
                } else {
                    Date startTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(accessTime.get(0));
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(startTime);
                    Date endTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(accessTime.get(1));
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(endTime);
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    // Formatting and reparsing the current time drops milliseconds, so the window
                    // check runs at whole-second precision, like the stored times.
                    Date curTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dateFormat.format(new Date()));
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.setTime(curTime);
                    Date now = calendar3.getTime();
                    // Both bounds are exclusive: checkout at exactly the start or end second falls
                    // outside the window.
                    if (now.after(calendar1.getTime()) && now.before(calendar2.getTime())) {
                        status = AccessControlUtils.passwordCheckout(passwdId, userId, reason, 0L, true, request, true);
                        if (status == null) {
                            Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId, passwdId);
                            status = (String) accessControlStatus.get("STATUS");
                            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordRejected, I18NUserUtil.getMsg("java.resource.password.checkout.fails"), null, null, auditTableName, clientType, null, sessionid);
                        } else {
                            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedOut, reason, null, null, auditTableName, clientType, null, sessionid);
                        }
                    } else {
                        long startDiffMinutes = 0;
                        String totalTime = "";
                        // Minutes until the window opens, truncated and then increased by one. For
                        // example, 90 seconds ahead gives 1 + 1 = 2 minutes in the message.
                        long startDiff = startTime.getTime() - new Date().getTime();
                        startDiffMinutes = startDiff / (60 * 1000);
                        totalTime = AccessControlUtils.convertMinutes(startDiffMinutes + 1);
                        status = I18NUserUtil.getMsg("java.PMPAPIConstants.Unable_checkout_accesstime", totalTime);
                    }
                }
            } else {
                status = PMPAPIConstants.CHECK_OUT_FAILURE;
            }
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        // Any failure other than PMPAPIException is logged and yields null rather than a status
        // map.
        return null;
    }

    /**
     * <p>
     * Method For Password Checkin
     *
     * @param	detailsProp
     * @param	request
     * @return Map &lt;Operation,Status&gt;
     * </p>
     */
    public Map<Object, Map> passwordCheckInRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(userId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String reason = detailsProp.getProperty("REASON");
            String status = null;
            if (AccessControlUtils.getRequestStatus(passwdId, userId) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                String[] accDet = PersistenceHandler.getAccountName(passwdId);
                String accName = accDet[0];
                String resourceName = accDet[1];
                String auditTableName = MSPUtil.getAuditTableName();
                Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
                // The audit entry is written after passwordCheckin returns, whatever status it
                // reports.
                status = AccessControlUtils.passwordCheckin(passwdId, userId, reason, 0L, true, request, clientType);
                PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedIn, reason, null, null, auditTableName, clientType, null, sessionid);
            } else {
                status = PMPAPIConstants.CHECK_IN_FAILURE;
            }
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        return null;
    }

    /**
     * An admin checks in the password held by the REQUESTEDID user. The audit names the logged-in
     * admin, and the returned status is the request status read after the check-in.
     */
    public Map<Object, Map> adminPasswordCheckInRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long loggedInUserId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            Long userId = Long.parseLong(detailsProp.getProperty("REQUESTEDID"));
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];
            // The check-in runs before the audit entry, so an exception here leaves no audit
            // record and the method returns null.
            AccessControlUtils.adminPasswordCheckin(passwdId, userId, true, null);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordCheckedIn, I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Password_checked_in_by") + PMPUtils.getUserAuditName(loggedInUserId), null, null, auditTableName, clientType, null, sessionid);
            JSONObject jsonObject = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId);
            String status = jsonObject.getString("message");
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        return null;
    }

    /**
     * An admin rejects the REQUESTEDID user's request for the password. The reported status is
     * read back after the rejection.
     */
    public Map<Object, Map> adminPasswordRejectRequestMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException {
        Map hashOutput = null;
        try {
            hashOutput = new LinkedHashMap();
            Long loggedInUserId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            Long userId = Long.parseLong(detailsProp.getProperty("REQUESTEDID"));
            Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
            String reason = detailsProp.getProperty("REASON");
            // A reason that StringUtil.isValid rejects is passed on as null rather than as the raw
            // value.
            reason = StringUtil.isValid(reason) ? reason : null;
            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];
            AccessControlUtils.adminPasswordReject(passwdId, userId, true, reason);
            String ipAddress = ClientUtil.getRemoteHost(request);
            int clientType = PMPAPIUtil.getClientType(request);
            String auditTableName = MSPUtil.getAuditTableName();
            Long sessionid = PMPAPIPasswordUtil.setSessionId(request);
            PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordRejected, I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Password_rejected_by") + PMPUtils.getUserAuditName(loggedInUserId), null, null, auditTableName, clientType, null, sessionid);
            JSONObject jsonObject = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId);
            String status = jsonObject.getString("message");
            hashOutput.put("STATUS", status);
            if (hashOutput != null && hashOutput.size() > 0) {
                removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiex) {
            throw apiex;
        } catch (Exception ee) {
            logger.log(Level.SEVERE, ee.getMessage(), ee);
        }
        return null;
    }
	
	/**
	 * Approves a pending password request for the user given by REQUESTEDID, on behalf of the
	 * logged-in admin, and returns the status JSON for the API.
	 */
	public JSONObject adminPasswordApproveRequestMap(JSONObject details) throws PMPAPIException {
		String status = null;
		try {
			Long loggedInUserId = details.getLong("LOGGEDINUSERID");
			String loggedInUserName = details.getString("loggedInUserName");
			Long userId = details.getLong("REQUESTEDID");
			Long passwdId = details.getLong("PASSWDID");
			String[] accDet = PersistenceHandler.getAccountName(passwdId); 
			String accName = accDet[0];
			String resourceName = accDet[1];
			Long resId = PersistenceHandler.getResourceId(resourceName, null);
			Long accountId = ResourceUtils.getAccountId(passwdId);//NOPMD
			Long accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
			ArrayList admins = AccessControlUtils.getAccessControlAdmins(accessControlId.longValue());
			ArrayList groupAdmins = AccessControlUtils.getAccessControlGroupAdminNames(accessControlId);
			String ipAddress = details.getString("ipAddress");
			int clientType = details.getInt("clientType");
			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionId=null ;
			if(details.has("sessionId")){
				 sessionId=details.getLong("sessionId");
			}
			
			// The requester can never approve their own request, and only admins or group admins
			// of the access control may approve. Both lists are matched against the login name,
			// not the user id.
			if(userId.equals(loggedInUserId) || (!admins.contains(loggedInUserName) && !groupAdmins.contains(loggedInUserName))) {
	    		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loggedInUserName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),null, auditTableName, 3);
	    		String message = PMPAPIConstants.USER_NOT_PERMITTED;
	    		int statusCode = 40003;
	    		Response.Status httpStatus = Response.Status.UNAUTHORIZED;
	    		return JSONOutputUtils.setErrorStatus(message,statusCode,httpStatus);
	    	}
			
			//Handling windows domain passwords starts
			String res_syncType = PersistenceHandler.getSyncType(resId);
			boolean isWinDomain = (res_syncType!=null && "windowsdomain".equals(res_syncType));
			String[] selectedDomainIds = null;
			if(isWinDomain && details.has("RESOURCES_TO_BE_ACCESSED_OPTION")){
				String resToBeSelOption = String.valueOf(details.get("RESOURCES_TO_BE_ACCESSED_OPTION"));
				if(!"".equals(resToBeSelOption)){
					// A non-numeric option throws and ends in the generic failure response.
					// Options 1 and 2 grant only this domain resource, and option 3 grants the
					// selected ids. Any other number still updates the domain access table, with
					// null ids.
					int domainAccOption = Integer.parseInt(resToBeSelOption);
					if(domainAccOption == 1 || domainAccOption == 2){
						selectedDomainIds = new String[]{String.valueOf(resId)};
					}
					if(domainAccOption == 3){
						// SELECTED_RESOURCEIDS must already hold a String[]. Any other type fails
						// the cast, and the generic failure response is returned.
						selectedDomainIds = (String[])details.get("SELECTED_RESOURCEIDS");
					}
					Long passwdReqID = AccessControlUtils.getPasswdReqID(passwdId, userId);
					AccessControlUtils.updateDomainAccTable(passwdReqID, domainAccOption, selectedDomainIds);
				}
			}
			//Handling windows domain passwords ends
			String reason = "";
			if(details.has("REASON")) {
				reason = details.getString("REASON");
			}
			
			String access = null;
			if(details.has("ACCESS")) {
				access = details.getString("ACCESS");
			}
			if(access !=null) {
				// When access is not "later", the literal string "null" is passed for both times,
				// not a null reference.
				String startTime = "null";
		        String endTime ="null";
		        if("later".equalsIgnoreCase(access)) {
		        	startTime = details.getString("STARTTIME");
		        	endTime = details.getString("ENDTIME");
		        	
		    		// Appends the seconds to the supplied times, so "10:30" is stored as
		    		// "10:30:00".
		    		startTime = startTime+":00";
		    		endTime = endTime+":00";
		        }
		    	AccessControlUtils.updatePasswordrequest(passwdId,userId,reason,startTime,endTime);
			}
			JSONObject result = new JSONObject();
			// check the status of password request
			Long requestId = AccessControlUtils.getPasswdReqID(passwdId, userId);
			boolean isExtend = false;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			JSONObject startAndEndTimeOfPasswordRequest = AccessControlUtils.getStartAndEndTimeOfPasswordRequest(passwdId, userId, simpleDateFormat);
			String startTimeStr     = (String) startAndEndTimeOfPasswordRequest.get("STARTTIME");
		    String endTimeStr       = (String) startAndEndTimeOfPasswordRequest.get("ENDTIME");
			Date startDateForTimeSlotValidation 	= simpleDateFormat.parse(startTimeStr);
			Date endDateForTimeSlotValidation 		= simpleDateFormat.parse(endTimeStr);
			if(PMPUtils.getPassRequestAccessTimeExtendOption()) {
				// When extension is enabled and the request window has already started, the
				// requested duration restarts from now. For example, a 2-hour request becomes now
				// to now + 2h, but only if the time-slot check reports STATUS true.
				long requestedAccessTime = endDateForTimeSlotValidation.getTime()-startDateForTimeSlotValidation.getTime();
				Date currentTime = new Date();
				if(currentTime.after(startDateForTimeSlotValidation)) {
					Date extendedTime = new Date(currentTime.getTime()+requestedAccessTime);
					JSONObject validatedTimeSlotJson 		= AccessControlUtils.timeSlotValidation(passwdId,currentTime,extendedTime);
					boolean extendPossible 						= (boolean) validatedTimeSlotJson.get("STATUS");
						if(extendPossible) {
							 startDateForTimeSlotValidation = currentTime;
							 endDateForTimeSlotValidation = extendedTime;
							 startTimeStr = simpleDateFormat.format(startDateForTimeSlotValidation);
							 endTimeStr = simpleDateFormat.format(endDateForTimeSlotValidation);
							 isExtend = true;
						}
				}
			}
			
			
			// Under dual approval, an empty approver list means this is the first approval. An
			// admin who already approved gets code 42117 with HTTP OK. Any other admin adds a
			// further approval through the same steps.
			if(AccessControlUtils.isDualApproved(accessControlId)) {
				ArrayList approvalStatus = AccessControlUtils.getApprovedAdminIdList(requestId );
				if(approvalStatus.isEmpty()) {
					// The extended window must be written before approving, so that the approval
					// and the returned status use the shifted times.
					if(isExtend) {
						AccessControlUtils.updatePasswordrequest(passwdId,userId,reason,startTimeStr,endTimeStr);
					}
					AccessControlUtils.passwordAdminApprove(passwdId.longValue(),userId.longValue(),loggedInUserId.longValue(),reason);
					PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordApproved,null,null, null, auditTableName, clientType, null, sessionId);
					result = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId);
				} else if(approvalStatus.contains(loggedInUserId)) {
					String message = I18NUserUtil.getMsg("java.access.control.API.already.admin.approved.this.resquest");
					int statusCode = 42117;
					Response.Status httpStatus = Response.Status.OK;
					return JSONOutputUtils.setErrorStatus(message,statusCode,httpStatus);
				}else {
					if(isExtend) {
						AccessControlUtils.updatePasswordrequest(passwdId,userId,reason,startTimeStr,endTimeStr);
					}
					AccessControlUtils.passwordAdminApprove(passwdId.longValue(),userId.longValue(),loggedInUserId.longValue(),reason);
					PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordApproved,null,null, null, auditTableName, clientType, null, sessionId);
					result = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId);
				}
			} else {
				if(isExtend) {
					AccessControlUtils.updatePasswordrequest(passwdId,userId,reason,startTimeStr,endTimeStr);
				}
				AccessControlUtils.passwordApprove(passwdId.longValue(),userId.longValue(),loggedInUserId.longValue(),reason);
				PersistenceHandler.resourceAudit(resourceName, accName, loggedInUserName, ipAddress, AuditConstants.passwordApproved,null,null, null, auditTableName, clientType, null, sessionId);
				result = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId);
			}
			// The outcome comes from the request status JSON, not from the approve calls. A true
			// status is wrapped as success code 20000, and anything else as BAD_REQUEST with the
			// status's own code and message.
			int statusCode = result.getInt("statusCode");
			String message = result.getString("message");
			if(result.getBoolean("status") == true) {
				Response.Status httpStatus = Response.Status.OK;
				JSONObject detailsObj = new JSONObject();
				detailsObj.put("STATUS", message);
				detailsObj.put("statusCode",statusCode);
				return JSONOutputUtils.setSuccessStatus(PMPAPIConstants.PASSWORD_APPROVED_SUCCESS,20000,httpStatus,detailsObj);
			}else {
				Response.Status httpStatus = Response.Status.BAD_REQUEST;
				return JSONOutputUtils.setErrorStatus(message,statusCode,httpStatus);
			}
			
		} catch(PMPAPIException apiex){
    		throw apiex;
    	} catch(Exception ee) {
    		logger.log(Level.SEVERE,ee.getMessage(),ee);
    	}
		String message = PMPAPIConstants.PASSWORD_APPROVED_FAILURE;
		int statusCode = 42117;
		Response.Status httpStatus = Response.Status.INTERNAL_SERVER_ERROR;
		return JSONOutputUtils.setErrorStatus(message,statusCode,httpStatus);
	}
	/**
	 * Returns the password for an account as PASSWORD and AUDIT_ID, or only PASSWORD="AUTOLOGON
	 * NOT ALLOWED" when access is refused. Returns null on unexpected errors, so callers must
	 * handle null.
	 */
	public Map<Object, Map> getPasswordMap(Properties detailsProp, HttpServletRequest request) throws PMPAPIException{
		Map hashOutput = null;
	    try {
	    	hashOutput = new LinkedHashMap<Object, Map>();
	    	Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
	    	Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
	    	boolean isDomainAccountLogin = Boolean.parseBoolean(detailsProp.getProperty("IS_DOMAIN_ACCOUNT_LOGIN"));
	    	boolean isDomainAccountRetrieval = false;
	    	boolean isExtensionOrMobileClient = PMPAPIUtils.isClientRequestFromMobileOrAddon(request);
	    	// Domain-account retrieval is honoured only for mobile or add-on clients.
	    	if(isDomainAccountLogin && isExtensionOrMobileClient) {
	    		isDomainAccountRetrieval = true;
	    	}
	    	String ipAddress = ClientUtil.getRemoteHost(request);
	    	String userName = PMPUtils.getUserName(userId);
	    	Long resourceID = ResourceUtils.getResourceId(passwdId);	            
	    	Long accountId = ResourceUtils.getAccountId(passwdId);
	    	String osType = PersistenceHandler.getOSType(resourceID);
	    	String resourceURL = PMPUtils.getresourceURL(resourceID);
	    	boolean isAccountAccessible = AuthorizationUtil.isAccountAccessible(userId, "readonly", accountId);
	    	// True for users without an admin-type role.
	    	boolean isUserTypeRole = !PMPUserUtil.isUserWithAdminTypeRole(userId);
	    	
	    	//Check if plain password retrieval is denied for user
	    	boolean isPlainPasswordRetrievalDenied = (isUserTypeRole && !(PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON")));
	    	
	    	//Masked passwords also deny plain password retrieval
	    	boolean isPasswordMasked = PMPUtils.isPasswordMasked(userId.longValue(),resourceID);
	    	isPlainPasswordRetrievalDenied = isPlainPasswordRetrievalDenied || isPasswordMasked;
	    	
	    	// Autologon for URL-configured resources is denied unless both the global setting and
	    	// the user's option are on.
	    	boolean isAutologonDeniedForUrlConfRes = (!(PMPUtils.isSettingEnabled("AUTOLOGON_URL_CONF_RESTYPES"))) || (!(PMPUtils.isUserOptionEnabled(userId, "AUTOLOGON_URL_CONF_RESTYPES")));
	    	int client = PMPAPIUtil.getClientType(request);
			int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
			boolean isRemoteConnect = (19 == clientType);
			boolean isResourceURLValid = false;
			if(resourceURL != null){
				isResourceURLValid = ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL);
			}
			
			// Refused if the account is not readable. Refused also for accounts other than
			// web-site accounts where plain retrieval is denied and either autologon is denied or
			// there is no valid URL and no domain-account retrieval.
			if (!isAccountAccessible || (!"Web Site Accounts".equals(osType) && isPlainPasswordRetrievalDenied && (isAutologonDeniedForUrlConfRes || (!isResourceURLValid && !isDomainAccountRetrieval)))) {
	    		hashOutput.put("PASSWORD", "AUTOLOGON NOT ALLOWED");
	    		String auditMessage = PMPAPIConstants.USER_NOT_PERMITTED +" - "+I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
	    		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
	    		return hashOutput;
	    	}
	    	String reason = detailsProp.getProperty("REASON");
	        String helpdeskId = detailsProp.getProperty("TICKETID");
	        String requestFrom = detailsProp.getProperty("REQUESTFROM");
	        String fromIpAddress  = ClientUtil.getRemoteHost(request);
	        String auditTableName = MSPUtil.getAuditTableName();
	        Long sessionid        = setSessionId(request);
	        
	        Map<String,String> passwordMap  = getPasswordForApi(passwdId,userId,reason,helpdeskId, fromIpAddress,false,requestFrom,clientType,auditTableName,sessionid);	
	        String password = passwordMap.get("PASSWORD");
	        // "-1" is used when no audit id was returned.
	        String passRetAuditId = passwordMap.getOrDefault("AUDIT_ID", "-1");
	        
	        // A null password is reported as "FILETYPE".
	        if(password == null) {
	        	password = "FILETYPE";
	        }
	        
	        hashOutput.put("PASSWORD", password);
	        hashOutput.put("AUDIT_ID", passRetAuditId);
	        
	        if(hashOutput != null && hashOutput.size() > 0) {
	        	 removeOperationStatus(hashOutput);
	        }
	        return hashOutput;
	    } catch(PMPAPIException apiex){
    		throw apiex;
    	} catch(Exception ee) {
    		logger.log(Level.SEVERE,ee.getMessage(),ee);
    		return null;
    	}
	}
	
	/**
	 * Reports ISSECONDFACTORENABLED as the string "TRUE" only when two-factor is enabled both
	 * globally and for the named user, and "FALSE" otherwise. Returns null on unexpected errors.
	 */
	public Map<Object, Map> getSecondAuthenticationStatus(HttpServletRequest request) throws PMPAPIException{
		Map hashOutput = null;
	    try {
	    	hashOutput = new LinkedHashMap<Object, Map>();
	    	String userName = request.getParameter("USERNAME");
	    	Long userId = PersistenceHandler.getUserId(userName);
	    	boolean isUserEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
	    	boolean isTwoFactorEnabledGlobaly = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
	    	if(isUserEnabled && isTwoFactorEnabledGlobaly){
	    		hashOutput.put("ISSECONDFACTORENABLED", "TRUE");
	    	}else{
	    		hashOutput.put("ISSECONDFACTORENABLED", "FALSE");
	    	}
	        if(hashOutput != null && hashOutput.size() > 0) {
	        	 removeOperationStatus(hashOutput);
	        }
	        return hashOutput;
	    } catch(PMPAPIException apiex){
    		throw apiex;
    	} catch(Exception ee) {
    		logger.log(Level.SEVERE,ee.getMessage(),ee);
    		return null;
    	}
	}

	public Map<Object, Map> getAuthenticationModeMap(
			HttpServletRequest request) throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
			HashMap domainListHash;

			// The first-factor label follows a fixed priority: AD over LDAP over RADIUS over Azure
			// AD. LOCAL is used only when none of those is enabled.
			if (PMPUtils.isADEnabled()) {
				hashOutput.put("FIRSFACTOR", "AD");
			} else if (PMPUtils.isLDAPEnabled()) {
				hashOutput.put("FIRSFACTOR", "LDAP");
			} else if (PMPUtils.isRADIUSEnabled()) {
				hashOutput.put("FIRSFACTOR", "RADIUS");
			} else if (PMPUtils.isAzureADEnabled()) {
				hashOutput.put("FIRSFACTOR", "AZUREAD");
			} else {
				hashOutput.put("FIRSFACTOR", "LOCAL");
			}

			if (PMPUtils.isLocalEnabled()) {
				hashOutput.put("ISLOCALAUTHENABLED", "TRUE");
			} else {
				hashOutput.put("ISLOCALAUTHENABLED", "FALSE");
			}

			boolean isSAMLEnabled = SAMLUtil.isSAMLSSOEnabled();
			hashOutput.put("ISSAMLENABLED", isSAMLEnabled);
			String isDefaultDomain = PMPUtils
					.getGeneralsettingOption("DEFAULTDOMAIN");
			String defaultDomain = null;
			// The default domain is looked up only when the setting, after trimming, is exactly
			// "true" (case-sensitive). Otherwise DEFAULTDOMAIN is still emitted, with a null
			// value.
			if (isDefaultDomain != null
					&& "true".equals(isDefaultDomain.trim())) {
				defaultDomain = PMPUtils.getDefaultDomain();
			}
			ArrayList domainList;
			int domainListSize;
			Map domainMap = new LinkedHashMap<>();
			// Each enabled directory type adds its own domains, keyed by a running index as a
			// string starting from "0".
			if (PMPUtils.isADEnabled()) {
				domainList = PersistenceHandler.getLoginDomains();
				domainListSize = domainList.size();
				for (int i = 0; i < domainListSize; i++) {
					domainListHash = new HashMap<>();
					domainListHash.put("DOMAINNAME", domainList.get(i));
					domainMap.put("" + i, domainListHash);
				}
			}

			if (PMPUtils.isAzureADEnabled()) {
				ArrayList azureDomainList = AzureADUtil.getAzureDomains();
				for (int l = 0; l < azureDomainList.size(); l++) {
					domainListHash = new HashMap<>();
					domainListHash.put("DOMAINNAME", azureDomainList.get(l));
					domainMap.put("" + domainMap.size(), domainListHash);
				}
			}

			if (PMPUtils.isLDAPEnabled()) {
				ArrayList ldapLoginDomains = (ArrayList) LDAPUtils
						.getLdapLoginDomains();
				domainListSize = ldapLoginDomains.size();
				for (int index = 0; index < domainListSize; index++) {
					domainListHash = new HashMap<>();
					domainListHash.put("DOMAINNAME",
							ldapLoginDomains.get(index));
					domainMap.put("" + domainMap.size(), domainListHash);
				}
			}

			// default domain preselected for AD/LDAP login domains
			hashOutput.put("DEFAULTDOMAIN", defaultDomain);

			hashOutput.put("DOMAINLIST", domainMap);

			DataObject dObj = PMPUtils.getLegalBannerDO();
			String bannerLink = PMPUtils.getLegalBannerLink(dObj);
			String bannerButton = PMPUtils.getLegalBannerButton(dObj);
			String bannerMessage = PMPUtils.getLegalBannerMessage();
			boolean isLegalBannerEnabled = PMPUtils.isLegalBannerEnabled(dObj);

			String policyBannerLink = PMPUtils.getPolicyBannerLink(dObj);
			String policyBannerMessage = PMPUtils.getPolicyBannerMessage();
			boolean isPolicyBannerEnabled = PMPUtils
					.isPolicyBannerEnabled(dObj);

			// a banner is shown only when enabled and its message is not blank
			boolean isLegalBannerValid = isLegalBannerEnabled
					&& (bannerMessage != null && !"".equals(bannerMessage
							.trim()));
			boolean isPolicyBannerValid = isPolicyBannerEnabled
					&& (policyBannerMessage != null && !""
							.equals(policyBannerMessage.trim()));

			if (isLegalBannerValid) {
				hashOutput.put("BANNERLINK", bannerLink);
				hashOutput.put("BANNERMESSAGE", bannerMessage);
			}

			if (isPolicyBannerValid) {
				hashOutput.put("PRIVACYLINK", policyBannerLink);
				hashOutput.put("PRIVACYMESSAGE", policyBannerMessage);
			}

			// Both banners share one button text, so it is sent whenever at least one banner will
			// be shown.
			if (isLegalBannerValid || isPolicyBannerValid) {
				hashOutput.put("BANNERBUTTON", bannerButton);
			}

			boolean isSlave = ClientUtil.isSlave();
			boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
			boolean isPGSQLSlave = ClientUtil.isPGSQLSlave();
			String serverName = null;
			Long serverPort = null;
			// A server that is none of the three slave kinds asks for details with false. Any
			// slave kind asks with true.
			if (!isSlave && !isMSSQLSlave && !isPGSQLSlave) {
				HashMap masterDetails = HAUtils.getReplicationServerDetails(false);

				if (masterDetails != null) {
					serverName = (String) masterDetails.get("SERVERNAME");
					serverPort = (Long) masterDetails.get("SERVERPORT");
				}
			} else {
				HashMap slaveDetails = HAUtils.getReplicationServerDetails(true);

				if (slaveDetails != null) {
					serverName = (String) slaveDetails.get("SERVERNAME");
					serverPort = (Long) slaveDetails.get("SERVERPORT");
				}
			}

			// Replication details are published only when both name and port are known. The Long
			// port is sent as an int.
			if (serverName != null && serverPort != null) {
				hashOutput.put("REPLICATIONSERVER", serverName);
				hashOutput.put("REPLICATIONPORT", serverPort.intValue());
			}
			boolean isGlobalTree = PMPUtils.isSettingEnabled("GLOBALTREE");
			hashOutput.put("GLOBALTREE", isGlobalTree);

			boolean isMETrackerEnabled = PMPUtils.isMETrackerEnabled();
			hashOutput.put("STATISTICSCOLLECTIONSTATUS", isMETrackerEnabled);

			String buildNumber = PersistenceHandler.getProductBuildNumber();
			hashOutput.put("BUILDNUMBER", buildNumber);

			Long gatewayPort = PMPUtils.getGatewayPort();
			// The gateway port is sent as a string, while REPLICATIONPORT is sent as a number.
			hashOutput.put("RDPPORT", gatewayPort.toString());

			boolean isMspEnabled = false;
			if (MSPUtil.isMSPEnabled) {
				isMspEnabled = true;
			}
			hashOutput.put("MSPENABLED", isMspEnabled);
			String logoFileName = MSPUtil.getMobileLogoFileName();
			hashOutput.put("REBRANDLOGONAME", logoFileName);

			String baseLanguage = I18NUtil.getBaseLanguageCode();
			hashOutput.put("BASELANGUAGE", baseLanguage);

			if ((hashOutput != null) && (hashOutput.size() > 0)) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			// Any failure other than PMPAPIException is logged and becomes a null result rather
			// than an exception, so callers must check for null.
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getPasswordRequestReportMap(Properties detailsProp,
			String reportType) throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			// A missing or non-numeric LOGGEDINUSERID makes parseLong throw. The generic catch
			// below turns that into a null return.
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
			int startIndex = 0;
			int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;

			if (detailsProp.getProperty("STARTINDEX") != null) {
				startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
			}
			limit = Integer.parseInt(detailsProp.getProperty("LIMIT",
					String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));

			// An over-limit request is reported as a normal return value carrying status "Failed"
			// and code 40017, not as an exception.
			if (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				hashOutput.put("message", I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
				hashOutput.put("statusCode", 40017);
				hashOutput.put("status", "Failed");
				return hashOutput;
			}
			// Limits above the maximum have already returned a failure map. Here a zero or
			// negative limit throws instead, with the same 40017 code.
			if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				throw new PMPAPIException(40017, I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));
			}

			getPasswordRequestsReportForAPI(hashOutput, reportType, userId,
					startIndex, limit);

			if (hashOutput != null && hashOutput.size() > 0) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getSearchColumnListMap(Properties detailsProp)
			throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			getSearchColumnList(hashOutput);

			if ((hashOutput != null) && (hashOutput.size() > 0)) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getSyncPasswordListMap(Properties detailsProp,
			HttpServletRequest request) throws PMPAPIException {
		Map hashOutput = null;
		try {

			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));

			Long groupId = null;

			// GROUPID is optional and stays null when absent.
			if (detailsProp.getProperty("GROUPID") != null) {
				groupId = Long.parseLong(detailsProp.getProperty("GROUPID"));
			}

			hashOutput = new LinkedHashMap<>();
			int startIndex = 0;
			int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;

			// STARTINDEX defaults to 0 and LIMIT to the API default when not supplied.
			if (detailsProp.getProperty("STARTINDEX") != null) {
				startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
			}
			limit = Integer.parseInt(detailsProp.getProperty("LIMIT",
					String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));
			// As in the report method, an over-limit request returns a failure map, while a
			// non-positive limit throws.
			if (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				hashOutput.put("message", I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
				hashOutput.put("statusCode", 40017);
				hashOutput.put("status", "Failed");
				return hashOutput;
			}
			if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				throw new PMPAPIException(40017, I18NUserUtil.getMsg(
						"java.api.maxLimitExceeded",
						Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));
			}

			String fromIpAddress = ClientUtil.getRemoteHost(request);
			int clientType = PMPAPIUtil.getClientType(request);
			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionid = setSessionId(request);

			getSyncPasswordList(userId, hashOutput, groupId, startIndex, limit,
					detailsProp.getProperty("VIEWTYPE"), fromIpAddress,
					clientType, auditTableName, sessionid);

			if (hashOutput != null && hashOutput.size() > 0) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {

			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public Map<Object, Map> getResourceTypeListMap() throws PMPAPIException {
		Map hashOutput = null;
		try {
			hashOutput = new LinkedHashMap<>();
			getResourceTypeListForAPI(hashOutput);
			if ((hashOutput != null) && (hashOutput.size() > 0)) {
				removeOperationStatus(hashOutput);
			}
			return hashOutput;

		} catch (PMPAPIException apiex) {
			throw apiex;
		} catch (Exception ee) {
			logger.log(Level.SEVERE, ee.getMessage(), ee);
			return null;
		}
	}

	public void getAllResources(Long userId, Map hashOutput, String viewType,
			int startIndex, int limit, String searchType, String searchColumn,
			String searchValue) throws DataAccessException, Exception {

		// The result map mixes fixed keys (OPERATIONSTATUS, MESSAGE, ROWCOUNT,
		// numberOfRowsFetched) with one entry per resource keyed by the resource ID string.
		hashOutput.put("OPERATIONSTATUS", "Success");
		hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE);
		Map resDetails = PMPAPIUtils.getSharedResourcesforApi(userId, viewType,
				startIndex, limit, searchType, searchColumn, searchValue, null);
		// The per-resource entries are indexed by position: resId0, resName0 and so on, then
		// resId1, and so on up to the resource count.
		Long totalRows = (Long) resDetails.get("totalRows");
		Integer rowsFetched = (Integer) resDetails.get("numberOfRowsFetched");
		resDetails.remove("totalRows");
		resDetails.remove("numberOfRowsFetched");
		HashMap rowCountMap = new HashMap<>();
		rowCountMap.put("ALLRESOURCECOUNT", totalRows);
		hashOutput.put("numberOfRowsFetched", rowsFetched);
		hashOutput.put("ROWCOUNT", rowCountMap);
		String key1;
		String key2;
		String key3;
		String key4;
		String key5;
		String key6;
		String key7;
		String key8;
		Long resID;
		// each resource occupies eight indexed entries in resDetails
		int resDetailsSize = resDetails.size() / 8;
		HashMap resourceIDHash;

		// This depends only on the user, so it is computed once outside the loop. It is denied if
		// either the global setting or the user's own option is off.
		boolean isAutologonDeniedForUrlConfRes = !PMPUtils.isSettingEnabled("AUTOLOGON_URL_CONF_RESTYPES")
				|| !PMPUtils.isUserOptionEnabled(userId, "AUTOLOGON_URL_CONF_RESTYPES");
		for (int i = 0; i < resDetailsSize; i++) {

			resourceIDHash = new HashMap<>();
			key1 = "resId" + i;
			key2 = "resName" + i;
			key3 = "noOfAccounts" + i;
			key4 = "resDesc" + i;
			key5 = "resType" + i;
			key6 = "dnsName" + i;
			key7 = "resourceAutoLogonList" + i;
			key8 = "resUrl" + i;
			resID = (Long) resDetails.get(key1);

			String syncType = PersistenceHandler.getSyncType(resID);
			resourceIDHash.put("RESOURCE ID", resID);
			resourceIDHash.put("RESOURCE NAME", resDetails.get(key2));
			resourceIDHash.put("NOOFACCOUNTS", resDetails.get(key3));
			resourceIDHash.put("RESOURCE DESCRIPTION", resDetails.get(key4));
			String resourceType = (String) resDetails.get(key5);
			resourceIDHash.put("RESOURCE TYPE", resourceType);
			resourceIDHash.put("DNS NAME", resDetails.get(key6));
			resourceIDHash.put("AUTOLOGONLIST",
					(ArrayList) resDetails.get(key7));
			String resourceURL = (String) resDetails.get(key8);

			resourceIDHash.put("RESOURCE URL", resourceURL);
			resourceIDHash.put("SYNC TYPE", syncType);
			String iconUrl = PMPUtils.getOsIcon(resourceType);
			resourceIDHash.put("ICON URL", iconUrl);
			boolean isPlainPasswordRetrievalDenied = !PMPUtils.isUserOptionEnabled(userId,
					"PASSRETRIVEDFORAUTOLOGON")
					|| PMPUtils.isPasswordMasked(userId.longValue(), resID);
			boolean isResourceURLValid = false;
			if (resourceURL != null) {
				isResourceURLValid = ClientUtil
						.validateInput(
								"(?i)(http://|https://|ftp://|www\\.).*",
								resourceURL);
			}
			// Recording flags are looked up only for resources with a valid URL. Each flag is
			// copied only when the settings contain it, so clients must treat a missing key as
			// absent.
			if (isResourceURLValid) {
				HashMap recordingSettings = AMPConnector.ampAccess
						.getRecordingSettingsAtResourceLevel(resID);
				if (recordingSettings.containsKey("WEB_SESSION_RECORDING")) {
					resourceIDHash.put("WEB_SESSION_RECORDING",
							recordingSettings.get("WEB_SESSION_RECORDING"));
				}

				if (recordingSettings.containsKey("GATEWAY_SESSION_RECORDING")) {
					resourceIDHash
							.put("GATEWAY_SESSION_RECORDING",
									recordingSettings
											.get("GATEWAY_SESSION_RECORDING"));
				}
			}

			// Opening the URL in a browser is refused only when plain password retrieval is denied
			// and URL autologon is also unavailable, either because it is denied or because the
			// URL lacks a web prefix.
			if (isPlainPasswordRetrievalDenied
					&& (isAutologonDeniedForUrlConfRes || !isResourceURLValid)) {
				resourceIDHash.put("ALLOWOPENURLINBROWSER", false);
			} else {
				resourceIDHash.put("ALLOWOPENURLINBROWSER", true);
			}

			hashOutput.put(resID.toString(), resourceIDHash);
		}
	}

	public void getGroupResources(Long userId, Map hashOutput, Long grpId,
			int startIndex, int limit) throws DataAccessException, Exception {

		// This has the same layout as getAllResources, but with five entries per resource and no
		// URL, autologon or recording details.
		hashOutput.put("OPERATIONSTATUS", "Success");
		hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCEGROUP_RESOURCELIST_SUCCESS);

		Map resDetails = getResGrpSharedResourcesForApi(userId, grpId,
				startIndex, limit);
		Long totalRows = (Long) resDetails.get("totalRows");

		String key1;
		String key2;
		String key3;
		String key4;
		String key5;
		Long resID;
		int resDetailsSize;
		HashMap rowCountMap;
		HashMap resourceIDHash;
		resDetails.remove("totalRows");
		rowCountMap = new HashMap<>();
		rowCountMap.put("ALLRESOURCECOUNT", totalRows);
		hashOutput.put("ROWCOUNT", rowCountMap);
		hashOutput.put("numberOfRowsFetched",
				resDetails.get("numberOfRowsFetched"));
		// Only totalRows was removed, so a remaining numberOfRowsFetched entry is dropped by
		// integer division. For example, 2 resources give 10 + 1 = 11 entries and 11 / 5 = 2.
		resDetailsSize = resDetails.size() / 5;
		// Here the fetched count is also recorded inside ROWCOUNT, computed from the entries
		// actually returned.
		rowCountMap.put("numberOfRowsFetched", resDetailsSize);
		for (int i = 0; i < resDetailsSize; i++) {

			resourceIDHash = new HashMap<>();
			key1 = "resId" + i;
			key2 = "resName" + i;
			key3 = "noOfAccounts" + i;
			key4 = "resDesc" + i;
			key5 = "resType" + i;
			resID = (Long) resDetails.get(key1);
			resourceIDHash.put("RESOURCE ID", resID);
			resourceIDHash.put("RESOURCE NAME", resDetails.get(key2));
			resourceIDHash.put("NOOFACCOUNTS", resDetails.get(key3));
			resourceIDHash.put("RESOURCE DESCRIPTION", resDetails.get(key4));
			resourceIDHash.put("RESOURCE TYPE", resDetails.get(key5));

			hashOutput.put(resID.toString(), resourceIDHash);

		}

	}

	public void getResourceAccountList(Long userId, Map hashOutput,
			String viewType, Long resId, Long grpId, int startIndex, int limit,
			String searchType, String searchColumn, String searchValue)
			throws Exception {
		// This overload forwards every argument and passes null for the final parameter.
		getResourceAccountList(userId, hashOutput, viewType, resId, grpId, startIndex, limit, searchType, searchColumn, searchValue, null);
	}

    
    /**
     * Fills hashOutput with one resource's details and a page of its accounts. The status and
     * message are set first, so a lookup that finds no resource still returns Success with only
     * those two keys.
     */
    public void getResourceAccountList(Long userId , Map hashOutput, String viewType, Long resId, Long grpId, int startIndex, int limit, String searchType, String searchColumn, String searchValue, String clientType) throws DataAccessException, Exception{
        hashOutput.put("OPERATIONSTATUS","Success");
        hashOutput.put("MESSAGE",PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE);
        Map resAccountList = PMPAPIUtils.getResourceAccountListforApi(userId, viewType, resId, grpId, startIndex, limit, searchType, searchColumn, searchValue, clientType);
        Long resID = (Long)resAccountList.get("resId");
        // Every resource key below, including the restriction flags, is written only when the
        // lookup returned a resource id.
        if(resID != null){
            hashOutput.put("RESOURCE ID",resAccountList.get("resId"));
            hashOutput.put("RESOURCE NAME",resAccountList.get("resName"));
            hashOutput.put("RESOURCE DESCRIPTION",resAccountList.get("resDesc"));
            hashOutput.put("RESOURCE TYPE",resAccountList.get("osType"));
            hashOutput.put("DNS NAME",resAccountList.get("dnsName"));
            hashOutput.put("DOMAIN NAME",resAccountList.get("domainName"));
            hashOutput.put("RESOURCE PASSWORD POLICY",resAccountList.get("policy"));
            hashOutput.put("DEPARTMENT",resAccountList.get("dept"));
            hashOutput.put("LOCATION",resAccountList.get("loct"));
            hashOutput.put("RESOURCE URL",resAccountList.get("resourceURL"));
            hashOutput.put("RESOURCE OWNER",resAccountList.get("owner"));
            hashOutput.put("CUSTOM FIELD",resAccountList.get("customField"));
            hashOutput.put("RDP PORT",resAccountList.get("rdpPort"));
            hashOutput.put("SSH PORT",resAccountList.get("sshPort"));
            hashOutput.put("ALLACCOUNTCOUNT",resAccountList.get("totalRows"));
            String resType = (String)resAccountList.get("osType");
            if("SAP".equalsIgnoreCase(resType)){
                hashOutput.put("SAPSYSTEMID", ResourceUtils.getSapDetails((Long)resAccountList.get("resId")).get("SAPSYSTEMID"));
                hashOutput.put("SAPCLIENT", ResourceUtils.getSapDetails((Long)resAccountList.get("resId")).get("SAPCLIENT"));
            }
            // Both flags start restricted, and each branch below may only lift them.
            boolean isRDPRestricted = true;
            boolean isLocalAccountsAutoLogonRestricted = true;
            // This reads the sync type through the resId argument, not the resID returned by the
            // lookup.
            String accSyncType=PersistenceHandler.getSyncType(resId.longValue());
            hashOutput.put("SYNC TYPE", accSyncType);
            ArrayList resourceAutoLogonList = (ArrayList)resAccountList.get("resourceAutoLogonList");
            boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "complete", resId);
            if ("windows".equals(accSyncType)){
                boolean restrictLocAccRDP = PMPUtils.getRestrictLocAccRDP(new Long(resId));
                boolean allowLocAccRDPForUserRole=PMPUtils.allowWinLocalAccSession(userId, resId);
                // On Windows, RDP opens only when the user's role allows local-account sessions
                // and either the resource does not restrict local-account RDP or the user has
                // complete access to it.
                if((!restrictLocAccRDP || isResourceAccessible) && allowLocAccRDPForUserRole){
                    isRDPRestricted = false;
                    isLocalAccountsAutoLogonRestricted = false;
                }
            }
            else if ("windowsdomain".equals(accSyncType)){
                // On a domain resource, RDP opens when member RDP is off or the user has complete
                // access. The role check used for plain Windows does not apply here.
                boolean domainMemberRDP = PMPUtils.getDomainMemberRDP(new Long(resId));
                if(!domainMemberRDP || isResourceAccessible){
                    isRDPRestricted = false;
                    isLocalAccountsAutoLogonRestricted = false;
                }
            }
            else{
                // Other resource types never restrict local-account autologon. RDP opens only if
                // the autologon list names one of the two remote desktop methods.
                isLocalAccountsAutoLogonRestricted = false;
                if ((resourceAutoLogonList != null) && (resourceAutoLogonList.contains("Windows Remote Desktop") || resourceAutoLogonList.contains("RDP Console Session"))){
                    isRDPRestricted = false;
                }     
            }

            // If the gateway setting is disabled, RDP is restricted whatever the branches above
            // decided.
            boolean isWinRDPEnabled = PMPUtils.isSettingEnabled("GATEWAYSERVICE");
            if(!isWinRDPEnabled){
                isRDPRestricted = true;
            }

            boolean isSSHAutoLogonEnabled = PMPUtils.isSettingEnabled("SSHAUTOLOGON");
                    
            hashOutput.put("IS_SSH_RESTRICTED", !isSSHAutoLogonEnabled);
            hashOutput.put("ISRDPRESTRICTED", isRDPRestricted);
            hashOutput.put("IS_LOCAL_ACCOUNTS_AUTOLOGON_RESTRICTED", isLocalAccountsAutoLogonRestricted);

            Map accountList = (Map) resAccountList.get("accountList");
            int rowsFetched =0;
            if(accountList != null){
                rowsFetched = accountList.size();
            }
            
            hashOutput.put("numberOfRowsFetched", rowsFetched);
            // An empty or missing account map is sent as an empty list, so ACCOUNT LIST is always
            // present.
            if(accountList != null && accountList.size() >0)
            hashOutput.put("ACCOUNT LIST",accountList);
            else
             hashOutput.put("ACCOUNT LIST",new ArrayList());

            boolean sshTerminal = PMPUtils.isSparkSSHTerminal();
            hashOutput.put("NEWSSHTERMINAL", sshTerminal);

            String osType = PersistenceHandler.getOSType(resID);
            String resourceURL = PMPUtils.getresourceURL(resID);
            boolean isUserTypeRole = !PMPUserUtil.isUserWithAdminTypeRole(userId);
            // Plain retrieval counts as denied for a non-admin role without the autologon
            // retrieval option, or whenever the password is masked for this user, even for admins.
            boolean isPlainPasswordRetrievalDenied = (isUserTypeRole && !PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON")) || PMPUtils.isPasswordMasked(userId.longValue(),resId);
            boolean isAutologonDeniedForUrlConfRes = !PMPUtils.isSettingEnabled("AUTOLOGON_URL_CONF_RESTYPES") || !PMPUtils.isUserOptionEnabled(userId, "AUTOLOGON_URL_CONF_RESTYPES");
            boolean isResourceURLValid = false;
            if(resourceURL != null){
                isResourceURLValid = ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL);
            }
            // Opening in a browser is refused only when all of these hold: the resource is not of
            // the web site type, plain retrieval is denied, and either URL autologon is off at
            // setting or user level or the URL fails the pattern.
            if(!"Web Site Accounts".equals(osType) && isPlainPasswordRetrievalDenied && (isAutologonDeniedForUrlConfRes || !isResourceURLValid)){
              hashOutput.put("ALLOWOPENURLINBROWSER", false);
            }
            else{
                hashOutput.put("ALLOWOPENURLINBROWSER", true);
            }
            long accessControlId = AccessControlUtils.getResourceAccessControlId(resID);
            boolean isACPasswordRequestReason=AccessControlUtils.isReasonChecked(accessControlId);
            hashOutput.put("PASSWORDREQUEST_REASON_MANDATORY", isACPasswordRequestReason);

            Long osId   = (Long)resAccountList.get("osId");
            hashOutput.put("IS_TOTP_SUPPORTED", PMPAPIUtil.isTOTPSupported(osId, osType));
        }
    }
    
    
    /**
     * Uses the current audit table and no session id.
     */
    public void getSyncPasswordList(Long userId , Map hashOutput,Long groupId, int startIndex, int limit, String viewType,String fromIpAddress, int clientType) throws DataAccessException, Exception {
       String auditTableName = MSPUtil.getAuditTableName();
       getSyncPasswordList(userId,hashOutput,groupId,startIndex,limit,viewType,fromIpAddress,clientType,auditTableName,null);
    }
    
    /**
     * Writes one map per shared resource, keyed by the resource id string, plus a ROWCOUNT map
     * with the total and fetched counts.
     */
    public void getSyncPasswordList(Long userId , Map hashOutput,Long groupId, int startIndex, int limit, String viewType,String fromIpAddress,int clientType,String auditTableName,Long sessionid) throws DataAccessException, Exception {
        hashOutput.put("OPERATIONSTATUS","Success");
        hashOutput.put("MESSAGE",PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE);
        Map resAccountList = getUserSharedResourcesforApi(userId,groupId,startIndex,limit,viewType,fromIpAddress,clientType,auditTableName,sessionid);
        Long totalRows = (Long) resAccountList.get("totalRows");
        // totalRows is removed so it moves into ROWCOUNT and does not add to the entry count used
        // below.
        resAccountList.remove("totalRows");
        HashMap rowCountMap = new HashMap();
        rowCountMap.put("ALLRESOURCECOUNT",totalRows);
        hashOutput.put("ROWCOUNT",rowCountMap);
        hashOutput.put("numberOfRowsFetched",resAccountList.get("numberOfRowsFetched"));
        // Each resource is expected to bring twelve index-suffixed keys, resId0 through
        // accountList0 and so on. Integer division drops the leftover numberOfRowsFetched key. For
        // example, 3 resources give 37 entries, and 37/12 = 3.
        int resAccountListSize = resAccountList.size()/12;
        rowCountMap.put("numberOfRowsFetched",resAccountListSize);
        for(int i=0;i<resAccountListSize;i++){
        	HashMap resourceHash = new HashMap();
            Long resID = (Long)resAccountList.get("resId"+i);
            resourceHash.put("RESOURCE ID",resAccountList.get("resId"+i));
            resourceHash.put("RESOURCE NAME",resAccountList.get("resName"+i));
            resourceHash.put("RESOURCE DESCRIPTION",resAccountList.get("resDesc"+i));
            resourceHash.put("RESOURCE TYPE",resAccountList.get("osType"+i));
            resourceHash.put("DNS NAME",resAccountList.get("dnsName"+i));
            resourceHash.put("PASSWORD POLICY",resAccountList.get("policy"+i));
            resourceHash.put("DEPARTMENT",resAccountList.get("dept"+i));
            resourceHash.put("LOCATION",resAccountList.get("loct"+i));
            resourceHash.put("RESOURCE URL",resAccountList.get("resourceURL"+i));
            resourceHash.put("RESOURCE OWNER",resAccountList.get("owner"+i));
            resourceHash.put("RESOURCE CUSTOM FIELD",resAccountList.get("resCustomField"+i));
            resourceHash.put("ACCOUNT LIST",resAccountList.get("accountList"+i));
            // A resource id that repeats replaces the earlier entry.
            hashOutput.put(resID.toString(),resourceHash);
        }
    }
    
    /**
     * Removes the status and message from the map. A failure status is raised as a PMPAPIException
     * carrying the message. With any other status besides Success, MESSAGE stays in the map.
     */
    public void removeOperationStatus(Map hashMap) throws PMPAPIException{
    	String operStatus = (String)hashMap.remove("OPERATIONSTATUS");
		if (operStatus != null) {
    		// Failure is matched against the localized message text, but Success is matched
    		// against a literal. Producers must put exactly these values.
    		if (operStatus.equals(AuditConstants.getI18NMsg("java.EventLoggingUtils.Failure"))) {
    			String message = (String)hashMap.remove("MESSAGE");
    			logger.log(Level.SEVERE, message);  
    			throw new PMPAPIException(message);
    		}
    		else if(operStatus.equals("Success")){
    			String message = (String) hashMap.remove("MESSAGE");
    			logger.log(Level.FINEST, message);
    		}
    	}
    }
    
    /**
     * Returns the account's description, policy name, statuses, access times and custom fields.
     * Any exception makes this return null instead of a partial table.
     */
    public static Hashtable getAccountDetails(Long accId){
        try{
            Table baseTable = new Table("Ptrx_Account");
            SelectQueryImpl query =  new SelectQueryImpl(baseTable );
            Column selColumn = new Column("Ptrx_Account","*");
            query.addSelectColumn(selColumn);
            Column selColumn2 = new Column("Ptrx_Password","*");
            query.addSelectColumn(selColumn2);
            Column selColumn3 = new Column("AaaPasswordRule","*");
            query.addSelectColumn(selColumn3);
            Column col = new Column("Ptrx_Account","ACCOUNTID");
            // Filters on the single account id. Only the values from the last matching row survive
            // in the table.
            Criteria crit = new Criteria(col,accId, 0,false);
            query.setCriteria(crit);
            Join join = new Join("Ptrx_Account", "Ptrx_Password", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
            query.addJoin(join);
            join = new Join("Ptrx_Account", "AaaPasswordRule", new String[]{"PASSWDRULEID"}, new String[]{"PASSWDRULE_ID"}, 2);
            query.addJoin(join);
            DataObject dob = PersistenceHandler.persistence.get(query);
            Iterator it = dob.getRows("Ptrx_Account");
            Hashtable accountDetails = new Hashtable();
            // Both times are read once per call, outside the row loop.
            String accAccTime = PMPNotificationUtils.getPassLastAccessTime(accId);
            String accResetTime = PMPNotificationUtils.getPassLastModifiedTime(accId);
                while(it.hasNext()){
                    Row rw = (Row) it.next();

                    String compliantStatus = (String)rw.get("COMPLIANTSTATUS");
                    String expiryStatus = (String)rw.get("EXPIRYSTATUS");
                    String compliantReason = (String)rw.get("COMPLIANTREASON");
                    Long passwdId=(Long)rw.get("PASSWDID");
                    Row PasswordRw = dob.getRow("Ptrx_Password",rw);
                    Row PasswordRuleRw = dob.getRow("AaaPasswordRule",rw);
                    // accountpolicy is left out when the rule has no name. desc falls back to
                    // "N/A" instead.
                    if(PasswordRuleRw.get("NAME")!=null)
                    accountDetails.put("accountpolicy",PasswordRuleRw.get("NAME"));
                    if(PasswordRw.get("DESCRIPTION")!=null){
                        accountDetails.put("desc",PasswordRw.get("DESCRIPTION"));
                    }else{
                        accountDetails.put("desc","N/A");
                    }
                    accountDetails.put("passwdId",passwdId);
                    accountDetails.put("accountName",rw.get("LOGINNAME"));
                    accountDetails.put("lastAccessedTime",accAccTime);            
                    accountDetails.put("lastModifiedTime",accResetTime);
                    accountDetails.put("compliantStatus",compliantStatus);
                    accountDetails.put("compliantReason",compliantReason);
                       accountDetails.put("expiryStatus",expiryStatus);
                    HashMap customAttriLabelHash=PMPUtils.getAccountCustDetails(accId, true);
                    Set keySet=customAttriLabelHash.keySet();
                    Iterator keyit=keySet.iterator();
                    String label=null;
                    // LinkedHashMap keeps the fields in the order the label map is iterated.
                    Map cutomHashOutput=new LinkedHashMap();  
                    while(keyit.hasNext()){
                        HashMap customFieldHash=new HashMap();
                        // value is reset for each label, so a null column cannot inherit the
                        // previous field's value.
                        String value=null;
                        label=(String)keyit.next();
                        // Each label is compared with every column name in the fixed families: 3
                        // secure, 9 character, 4 date, 4 numeric and 4 file columns. A label that
                        // matches none is dropped.
                        for(int k=1;k<=3;k++){
                        String column="COLUMN_SCHAR"+k;
                            if(label.trim().equals(column)){
                                String keyValue=(String)rw.get(column);
                                if(keyValue==null){
                                  value="-";
                                }else{
                                // Secure columns are stored encrypted. They are decrypted and then
                                // HTML-decoded before output, and a null becomes "-".
                                value=ClientUtil.decodeToHtmlAlone(PasstrixCryptoUtil.decrypt(keyValue));
                                }
                                customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                                customFieldHash.put("CUSTOMFIELDTYPE","Password");
                                customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                                customFieldHash.put("CUSTOMFIELDVALUE",value);
                                cutomHashOutput.put(column,customFieldHash);
                             }
                        }
                        for(int k=1;k<=9;k++){
                        String column="COLUMN_CHAR"+k;
                            if(label.trim().equals(column)){
                                value=(String)rw.get(column);
                            if(value==null){
                               value="-";
                            }
                            customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                            customFieldHash.put("CUSTOMFIELDTYPE","Character");
                            customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                            customFieldHash.put("CUSTOMFIELDVALUE",value);
                            cutomHashOutput.put(column,customFieldHash);
                            }
                        }
                        for(int k=1;k<=4;k++){
                        String column="COLUMN_DATE"+k;
                            if(label.trim().equals(column)){
                                Timestamp stamp = (Timestamp)rw.get(column);
                                String date = null;
                                if(stamp!=null){
                                    // Dates are formatted as an abbreviated month, day and
                                    // four-digit year, using the JVM default locale.
                                    SimpleDateFormat dateFormat=new SimpleDateFormat("MMM d, yyyy");
                                    date=dateFormat.format(stamp); 
                                }
                                if(date==null){
                                   date="-";
                                }
                                customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                                customFieldHash.put("CUSTOMFIELDTYPE","Date");
                                customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                                customFieldHash.put("CUSTOMFIELDVALUE",date);
                                cutomHashOutput.put(column,customFieldHash);
                            }
                        }
                        for(int k=1;k<=4;k++){
                        String column="COLUMN_LONG"+k;
                            if(label.trim().equals(column)){
                                  Long colValue=(Long)rw.get(column);
                                 if(colValue!=null){
                                  value=colValue.toString();
                                 }
                                 if(value==null){
                                  value="-";
                                 }
                                customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                                 customFieldHash.put("CUSTOMFIELDTYPE","Numeric");
                                customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                                customFieldHash.put("CUSTOMFIELDVALUE",value);
                                cutomHashOutput.put(column,customFieldHash);
                            }
                        }
                        for(int k=1;k<=4;k++){
                        String column="COLUMN_FILE"+k;
                            if(label.trim().equals(column)){
                            value=(String)rw.get(column);
                            if(value==null){
                                value="-";
                            }
                            customFieldHash.put("CUSTOMFIELDLABEL",customAttriLabelHash.get(label));
                            customFieldHash.put("CUSTOMFIELDTYPE","File");
                            customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
                            customFieldHash.put("CUSTOMFIELDVALUE",value);
                            cutomHashOutput.put(column,customFieldHash);
                            }
                        }    

                    }
                    // customField is written once per row, after all labels are processed.
                    accountDetails.put("customField",cutomHashOutput);  
                }
             return accountDetails;
        }catch(Exception e){
          return null;
        }
    }
    
    /**
     * Adds nothing at all, not even a status, when the user lacks read-only access to the account.
     */
    public void getAccountDetailsForAPI(Map hashOutput,Long accId,Long resId,Long userId) throws DataAccessException, Exception {
        /*Code Related to Security for Account*/
         if (AuthorizationUtil.isAccountAccessible(userId,"readonly",accId)){
             hashOutput.put("OPERATIONSTATUS","Success");
             hashOutput.put("MESSAGE",PMPAPIConstants.ACCOUNTDETAILS_SUCCESS_MESSAGE);
             Hashtable accountDetailsHash = getAccountDetails(accId);
             Map resourceDetailsHash = getResourceDetailsHash(resId);
             // Relies on getAccountDetails returning a table that contains passwdId.
             Long passwdId = (Long)accountDetailsHash.get("passwdId");
             String osType =  (String)resourceDetailsHash.get("OPERATING SYSTEM");
             Hashtable accessControlStatus =   getAccessControlStatusForApi(userId.longValue(),passwdId.longValue());
             hashOutput.put("DESCRIPTION",accountDetailsHash.get("desc"));
             hashOutput.put("LAST ACCESSED TIME",accountDetailsHash.get("lastAccessedTime"));
             hashOutput.put("LAST MODIFIED TIME",accountDetailsHash.get("lastModifiedTime"));
             hashOutput.put("PASSWORD STATUS",accessControlStatus.get("STATUS"));
             hashOutput.put("PASSWORDREQUEST_REASON_MANDATORY", accessControlStatus.get("PASSWORDREQUEST_REASON_MANDATORY"));
             hashOutput.put("PASSWDID", passwdId);
             hashOutput.put("PASSWORD POLICY",accountDetailsHash.get("accountpolicy"));
             hashOutput.put("COMPLIANT STATUS",accountDetailsHash.get("compliantStatus"));
             hashOutput.put("COMPLIANT REASON",accountDetailsHash.get("compliantReason"));
             hashOutput.put("EXPIRY STATUS",accountDetailsHash.get("expiryStatus"));
             hashOutput.put("CUSTOM FIELD",accountDetailsHash.get("customField"));


        	 int totpValidity = TOTPUtils.getTOTPValidity(accId);
        	 boolean isTOTPConfigured = false;
        	 // A validity of -1 means no TOTP is configured. TOTP_VALIDITY is present only when
        	 // one is configured.
        	 if (totpValidity != -1) {
        		 isTOTPConfigured = true;
        		 hashOutput.put("TOTP_VALIDITY", totpValidity);
        	 }
        	 hashOutput.put("IS_TOTP_CONFIGURED",isTOTPConfigured);

                 String accSyncType = PersistenceHandler.getSyncType(resId.longValue());
                 // The SAP user type is added only for resources whose sync type is sap, in any
                 // letter case.
                 if ("sap".equalsIgnoreCase(accSyncType)){
                     hashOutput.put("SAP_USER_TYPE", SAPDBUtils.getSapUserType(new Long(accId), true));
                 }
        	 
         }
    }
     
    /**
     * Writes one map per top-level group, keyed by the group id string.
     */
    public void getResourceGroupRootNodeForAPI(Map hashOutput,Long userId,boolean isGlobalTree) throws DataAccessException, Exception {
    	hashOutput.put("OPERATIONSTATUS","Success");
        hashOutput.put("MESSAGE",PMPAPIConstants.RESOURCEGROUP_NODE_SUCCESS);
        Hashtable groupListHash = new Hashtable();
        groupListHash=getGroupViewParentNode(isGlobalTree,userId);
        int groupListHashSize = groupListHash.size()/3;
        // Groups are read by their index-suffixed keys GROUPID0, GROUPNAME0 and so on.
        for(int i=0;i<groupListHashSize;i++){
            HashMap groupIdListHash = new HashMap();
            String key1 = "GROUPID"+i;
            String key2 = "GROUPNAME"+i;
            String key3 = "GROUPOWNERID"+i;
            String key4 = "GROUPDESC"+i;
            Long grpID = (Long)groupListHash.get(key1);
            groupIdListHash.put("GROUP ID",grpID);
            groupIdListHash.put("GROUP NAME",groupListHash.get(key2));
            groupIdListHash.put("GROUP OWNERID",groupListHash.get(key3));
            groupIdListHash.put("GROUP DESCRIPTION",groupListHash.get(key4)); 
            // Root nodes are always reported as having subgroups and as name nodes. Nothing here
            // checks for actual children.
            groupIdListHash.put("ISSUBGROUPAVAILABLE",true);
            groupIdListHash.put("ISNODENAME",true);
            hashOutput.put(grpID.toString(),groupIdListHash);
        }
    }

    public HashMap getPasswordRequestsForAPI(Long userId) throws Exception
    {
        // Insertion order is kept, so admin requests come first. Group requests follow, apart from
        // users already present, who keep their earlier position.
        HashMap hashOutput = new LinkedHashMap();
        Hashtable adminsAccessRequestList = AccessControlUtils.getAdminsAccessRequest(userId, false);
        Hashtable adminGroupsAccessRequestList = AccessControlUtils.getAdminGroupsAccessRequest(userId, false);
        for (Object uId : adminsAccessRequestList.keySet())
        {
            String key = (String) uId;
            hashOutput.put(key, adminsAccessRequestList.get(key));
        }
        for (Object uId : adminGroupsAccessRequestList.keySet())
        {
            String key = (String) uId;
            if (adminsAccessRequestList.containsKey(key))
            {
                HashMap groupIdListHash = (HashMap) adminGroupsAccessRequestList.get(key);
                HashMap adminListHash = (HashMap) adminsAccessRequestList.get(key);
                HashMap groupPasswordRequestList = (HashMap) groupIdListHash.get("PASSWORDREQUESTLIST");
                HashMap adminPasswordRequestList = (HashMap) adminListHash.get("PASSWORDREQUESTLIST");
                // Both request lists are merged into the group entry's map, and admin entries win
                // on equal keys. The group entry is then stored in place of the admin entry
                // already written for this user.
                groupPasswordRequestList.putAll(adminPasswordRequestList);
                hashOutput.put(uId, groupIdListHash);
            }
            else
            {
                hashOutput.put(key, adminGroupsAccessRequestList.get(key));
            }
        }
        return hashOutput;
    }

    /**
     * Output keys are requester IDs as strings, added alongside the OPERATIONSTATUS and MESSAGE
     * keys.
     */
    public void getPasswordApprovalListForAPI(Map hashOutput, Long userId, int startIndex, int limit) throws DataAccessException, Exception
    {

        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.PENDING_APPROVALLIST_SUCCESS);
        Hashtable passwordRequestHash = AccessControlUtils.getAdminsAccessRequest(userId, true);
        passwordRequestHash.putAll(AccessControlUtils.getAdminGroupsAccessRequest(userId, true));
        // each request is stored as four indexed keys
        int passwordRequestHashSize = passwordRequestHash.size() / 4;
        for (int i = 0; i < passwordRequestHashSize; i++)
        {
            HashMap groupIdListHash = new HashMap();

            String key1 = "REQUESTEDID" + i;
            String key2 = "REQUESTEDBY" + i;
            String key3 = "PASSWORDREQUESTLIST" + i;
            String key4 = "REQUESTEDBYFULLNAME" + i;
            Long requesterId = (Long) passwordRequestHash.get(key1);
            groupIdListHash.put("REQUESTER USERID", requesterId);
            groupIdListHash.put("REQUESTED BY", passwordRequestHash.get(key2));
            groupIdListHash.put("REQUESTED BY FULLNAME", passwordRequestHash.get(key4));
            groupIdListHash.put("PASSWORDREQUESTLIST", passwordRequestHash.get(key3));
            hashOutput.put(requesterId.toString(), groupIdListHash);
        }
    }

    public void getResourceGroupChildNodeForAPI(Map hashOutput, Long userId, boolean isGlobalTree, Long grpId, Long grpOwnerId) throws DataAccessException, Exception
    {
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCEGROUP_CHILDNODE_SUCCESS);
        Hashtable groupListHash = new Hashtable();
        // grpId alone lists that group's children. An owner ID lists the owner's top-level groups,
        // and in that case grpOwnerId takes precedence over grpId.
        if ((grpId != null) && (grpOwnerId == null))
        {
            groupListHash = getChildGroups(isGlobalTree, grpId, userId);
        }
        else if (grpOwnerId != null)
        {
            if (!isGlobalTree)
            {
                groupListHash = getNodeAccessibleParentGroups(userId, grpOwnerId);
            }
            else
            {
                groupListHash = getGlobalTreeParentNodeGroups(userId, grpOwnerId);
            }

        }
        // each group is stored as three indexed keys
        int groupListHashSize = groupListHash.size() / 3;
        for (int i = 0; i < groupListHashSize; i++)
        {
            HashMap groupIdListHash = new HashMap();
            String key1 = "GROUPID" + i;
            String key2 = "GROUPNAME" + i;
            String key3 = "GROUPOWNERID" + i;
            Long grpID = (Long) groupListHash.get(key1);
            boolean isNodeName = isNodeName(grpID);
            // Every listed group costs further queries, both here and in isNodeName.
            boolean isSubGroupAvailable = isSubGroupAvailable(grpID, userId, isGlobalTree);
            groupIdListHash.put("GROUP ID", grpID);
            groupIdListHash.put("GROUP NAME", groupListHash.get(key2));
            groupIdListHash.put("GROUP OWNERID", groupListHash.get(key3));
            groupIdListHash.put("ISSUBGROUPAVAILABLE", isSubGroupAvailable);
            groupIdListHash.put("ISNODENAME", isNodeName);
            hashOutput.put(grpID.toString(), groupIdListHash);
        }

    }

    public static Hashtable getNodeAccessibleParentGroups(Long userId, Long grpOwnerId) throws Exception
    {
        Hashtable resourceGrpHash = new Hashtable();
        int i = 0;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        if (isSuperAdmin)
        {
            // A super admin gets every top-level group of the owner through the shared lookup. The
            // share-based queries below are skipped.
            return getAllParentGroupIds(false, grpOwnerId, userId);
        }
        Criteria criteria = null;
        DataObject groupDO = null;
        Iterator it = null;
        // When users browse their own tree, their own top-level groups come first. Shared groups
        // are appended after them at the following indexes.
        if (userId.equals(grpOwnerId))
        {
            criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
            groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            it = groupDO.getRows("Ptrx_ResourceGroup");
            while (it.hasNext())
            {
                Row rw = (Row) it.next();
                long groupId = (Long) rw.get("GROUPID");
                String groupName = (String) rw.get("GROUPNAME");
                resourceGrpHash.put("GROUPID" + i, groupId);
                resourceGrpHash.put("GROUPNAME" + i, groupName);
                resourceGrpHash.put("GROUPOWNERID" + i, grpOwnerId);
                i++;
            }
        }
        Table baseTable = new Table("Ptrx_ResourceGroup");
        SelectQueryImpl query = new SelectQueryImpl(baseTable);
        Column selColumn = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(selColumn);
        // This query returns top-level groups of the owner that are shared with the user directly.
        criteria = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), grpOwnerId, 0));
        query.setCriteria(criteria);
        Join join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", new String[]
                {
                    "GROUPID"
                }, new String[]
                {
                    "GROUPID"
                }, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long groupId = (Long) rw.get("GROUPID");
            String groupName = (String) rw.get("GROUPNAME");

            resourceGrpHash.put("GROUPID" + i, groupId);
            resourceGrpHash.put("GROUPNAME" + i, groupName);
            resourceGrpHash.put("GROUPOWNERID" + i, grpOwnerId);
            i++;
        }
        ArrayList al = PMPUtils.getUserGroupId(userId);
        query = new SelectQueryImpl(baseTable);
        query.addSelectColumn(selColumn);
        // This query returns top-level groups of the owner that are shared with any of the user's
        // user groups.
        criteria = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), al.toArray(new Long[0]), 8);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), grpOwnerId, 0));
        query.setCriteria(criteria);
        join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[]
                {
                    "GROUPID"
                }, new String[]
                {
                    "GROUPID"
                }, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");

        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long groupId = (Long) rw.get("GROUPID");
            String groupName = (String) rw.get("GROUPNAME");

            resourceGrpHash.put("GROUPID" + i, groupId);
            resourceGrpHash.put("GROUPNAME" + i, groupName);
            resourceGrpHash.put("GROUPOWNERID" + i, grpOwnerId);
            i++;
        }
        // Groups reached through nested access are added last.
        ArrayList groupList = NestedGroupUtils.getAccessibleGroups(userId);
        Hashtable resourceGrpHash2 = getGroupSubGroups(groupList, new Long(0L), grpOwnerId, true);
        int resourceGrpHash2Size = resourceGrpHash2.size() / 3;
        // Numbering continues after the direct query results. For example, 6 entries mean indexes
        // 0 and 1 are used, so the next group is stored at index 2.
        int m = resourceGrpHash.size() / 3;
        for (int k = 0; k < resourceGrpHash2Size; k++)
        {
            Long grpId = (Long) resourceGrpHash2.get("GROUPID" + k);
            Long gOwnerId = (Long) resourceGrpHash2.get("GROUPOWNERID" + k);
            String gName = (String) resourceGrpHash2.get("GROUPNAME" + k);
            // The check looks across every stored value, not only the GROUPID entries. It keeps a
            // group already found by the direct queries from appearing twice.
            if (!(resourceGrpHash.containsValue(grpId)))
            {
                resourceGrpHash.put("GROUPID" + m, grpId);
                resourceGrpHash.put("GROUPNAME" + m, gName);
                resourceGrpHash.put("GROUPOWNERID" + m, gOwnerId);
                m = m + 1;
            }
        }
        return resourceGrpHash;
    }

    /**
     * Returns null when any step throws. The exception is logged only at FINEST.
     */
    public static Hashtable getAllParentGroupIds(boolean isGlobalTree, Long grpOwnerId, Long loggedInUserId)
    {
        try
        {
            Criteria criteria = null;
            // The comparison unboxes grpOwnerId, so a null owner throws. The catch below turns
            // that into a null return.
            if (grpOwnerId == -1)
            {
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-2L), 1);
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(-1L), 1);
                if (!isGlobalTree)
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
                }
                else
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), 0, 6));
                }
                criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
            }
            else if (grpOwnerId.equals(new Long(0)))
            {
                // Owner 0 selects the groups named "Default Group" for every owner. Each name is
                // rewritten per owner in the loop below.
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0);
            }
            else
            {
                criteria = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), grpOwnerId, 0);
                // When owners browse their own tree, their default group is included; for other
                // owners it is excluded.
                if (!grpOwnerId.equals(loggedInUserId))
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
                }
                if (!isGlobalTree)
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), 0, 0));
                }
                else
                {
                    criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), 0, 6));
                }
            }
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
            Hashtable resourceGrpHash = new Hashtable();

            int i = 0;
            while (it.hasNext())
            {
                Row rw = (Row) it.next();
                Long groupId = (Long) rw.get("GROUPID");
                String groupName = (String) rw.get("GROUPNAME");
                Long uId = (Long) rw.get("USERID");
                String uname = PMPUtils.getUserName(uId);
                String role = PMPUserUtil.getUserRole(uId);
                if (grpOwnerId.equals(new Long(0)))
                {
                    // All default groups share one name, so the owner's user name is prefixed to
                    // tell them apart.
                    groupName = uname + "'s Default Group";
                }
                if (grpOwnerId.equals(new Long(0)) && (!grpOwnerId.equals(new Long(0)) || role == null || "Password User".equals(role) || "Password Auditor".equals(role)))
                {
                    continue;
                }
                resourceGrpHash.put("GROUPID" + i, groupId);
                resourceGrpHash.put("GROUPNAME" + i, groupName);
                resourceGrpHash.put("GROUPOWNERID" + i, uId);
                i = i + 1;
            }
            return resourceGrpHash;
        }
        catch (Exception e)
        {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    public static boolean isSubGroupAvailable(Long groupId, Long userId, boolean isGlobalTree) throws Exception
    {
        boolean isSubGroupAvailable = false;

        ArrayList groupList = NestedGroupUtils.getAccessibleGroups(userId);
        ArrayList subGroupList = new ArrayList();
        Criteria crit = null;
        if (!isGlobalTree)
        {
            crit = new Criteria(new Column("Ptrx_ResourceGroup", "PARENT_ID"), groupId, 0);
        }
        else
        {
            crit = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-2L), 1);
            crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), groupId, 0));
        }
        DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
        Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long gId = (Long) rw.get("GROUPID");
            // gId is autoboxed to Long for the contains lookup against the accessible group list.
            if (groupList.contains(gId) || isNodeName(gId))
            {
                subGroupList.add(groupId);
            }
        }
        // Only the count matters here; the entries themselves are never read.
        int subGroupListSize = subGroupList.size();
        if (subGroupListSize != 0)
        {
            isSubGroupAvailable = true;
        }
        // In the flat tree, nested sub-groups are consulted only when the direct PARENT_ID query
        // found no accessible child.
        if (!isGlobalTree && !(isSubGroupAvailable))
        {
            Hashtable resourceGrpHash = getGroupSubGroups(groupList, groupId, null, false);
            int resourceGrpHashSize = resourceGrpHash.size() / 3;
            if (resourceGrpHashSize != 0)
            {
                isSubGroupAvailable = true;
            }

        }
        return isSubGroupAvailable;
    }

    /**
     * Returns null when any step throws. The global tree filters children itself, while the flat
     * tree delegates to getGroupSubGroups.
     */
    public static Hashtable getChildGroups(boolean isGlobalTree, Long groupId, Long userId)
    {
        try
        {
            ArrayList groupList = NestedGroupUtils.getAccessibleGroups(userId);
            Column column = null;
            Hashtable resourceGrpHash = new Hashtable();
            if (isGlobalTree)
            {
                column = new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID");
            }
            else
            {
                column = new Column("Ptrx_ResourceGroup", "PARENT_ID");
            }
            Criteria crit = new Criteria(column, groupId, 0);
            // USERID -2 is excluded from global tree children, in the same way as in
            // isSubGroupAvailable.
            if (isGlobalTree)
            {
                crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), Long.valueOf(-2L), 1));
            }
            if (isGlobalTree)
            {
                DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
                Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
                int i = 0;
                while (it.hasNext())
                {
                    Row rw = (Row) it.next();
                    long gId = (Long) rw.get("GROUPID");
                    // A child is listed when the user can access it or when isNodeName holds for
                    // it.
                    if (groupList.contains(gId) || isNodeName(gId))
                    {
                        resourceGrpHash.put("GROUPID" + i, gId);
                        resourceGrpHash.put("GROUPNAME" + i, rw.get("GROUPNAME"));
                        resourceGrpHash.put("GROUPOWNERID" + i, rw.get("USERID"));
                        i = i + 1;
                    }

                }

            }
            else
            {
                resourceGrpHash = getGroupSubGroups(groupList, groupId, null, false);
            }
            return resourceGrpHash;

        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns null when any step throws. Super admins see owners of all groups, while other users
     * see owners of their accessible groups only.
     */
    public static Hashtable getGroupViewParentNode(boolean isGlobalView, Long userId) throws Exception
    {
        try
        {
            Hashtable groupParentNode = new Hashtable();
            if (!isGlobalView)
            {
                PMPUserUtil.getUserRole(userId);
                boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
                ArrayList groupAccessed = new ArrayList();
                if (isSuperAdmin)
                {
                    groupAccessed = ResourceUtils.getAllGroupIds(userId);
                }
                else
                {
                    groupAccessed = NestedGroupUtils.getAccessibleGroups(userId);
                }

                ArrayList groupOwners = new ArrayList();
                groupOwners.add(userId);
                int groupAccessedSize = groupAccessed.size();
                for (int i = 0; i < groupAccessedSize; i++)
                {
                    long ownerId = 0;
                    ownerId = PMPUtils.getGroupOwnerID((Long) groupAccessed.get(i));
                    // ownerId is autoboxed, so equal owners are stored only once. The caller is
                    // always at position 0.
                    if (!(groupOwners.contains(ownerId)))
                    {
                        groupOwners.add(ownerId);
                    }
                }
                // userId is a Long, so this calls remove(Object) and drops the caller's own entry,
                // not the element at an index. Users without the add-group feature role therefore
                // get no root node of their own.
                if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup_Add").roleName))
                {
                    groupOwners.remove(userId);
                }
                int groupOwnerSize = groupOwners.size();
                for (int i = 0; i < groupOwnerSize; i++)
                {
                    String rootNode = ResourceUtils.getRootNode((Long) groupOwners.get(i));
                    // Root nodes get synthetic IDs 0, -1, -2 and so on, one per owner in list
                    // order. The real owner travels in GROUPOWNERID, and callers must use that
                    // rather than the ID.
                    int groupId = 0 - i;
                    groupParentNode.put("GROUPID" + i, new Long(groupId));
                    groupParentNode.put("GROUPNAME" + i, rootNode);
                    groupParentNode.put("GROUPOWNERID" + i, groupOwners.get(i));
                }
            }
            else
            {

                groupParentNode = getGlobalTreeParentNode(userId);
            }
            return groupParentNode;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    public static boolean isNodeName(Long groupId) throws Exception
    {
        boolean isNodeName = false;
        Column column = new Column("Ptrx_ResourceGroup", "USERID");
        Criteria crit = new Criteria(column, new Long(0), 7);
        crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0));
        DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
        // The table is present only when at least one row matched both conditions.
        if (groupDO.containsTable("Ptrx_ResourceGroup"))
        {
            isNodeName = true;
        }
        return isNodeName;
    }

    public static Hashtable getGlobalTreeParentNode(Long userId)
    {
        try
        {
            Hashtable resourceGrpHash = new Hashtable();
            Column column = new Column("Ptrx_ResourceGroup", "GROUPID");
            long rootNodeId = -1;
            // With MSP enabled, the organisation's root node replaces the fixed root ID -1.
            if (MSPUtil.isMSPEnabled)
            {
                rootNodeId = MSPUtil.getRootNodeIdForOrg();
            }
            Criteria crit = new Criteria(column, rootNodeId, 0);
            // The MSP criteria are skipped, so the root row is found by its ID alone.
            DataObject groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", crit);
            Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
            ArrayList accessibleGroups = NestedGroupUtils.getAccessibleGroups(userId);
            Object[] defaultGrpIds = PMPUtils.getAllDefaultGroupIds();
            int i = 0;
            // The filtering works on a copy, so accessibleGroups still holds the default groups
            // for the hasDefaultGroup check further down.
            ArrayList tempList = new ArrayList(accessibleGroups);
            int defaultGrpIdsSize = defaultGrpIds.length;
            for (int k = 0; k < defaultGrpIdsSize; k++)
            {
                // These are remove(Object) calls on the element values. Ids that are not present
                // are ignored.
                tempList.remove(defaultGrpIds[k]);
            }
            int tempListSize = tempList.size();
            // The global root is listed only when the user can reach at least one group that is
            // not a default group.
            if (tempListSize != 0)
            {
                while (it.hasNext())
                {
                    Row rw = (Row) it.next();
                    long gId = (Long) rw.get("GROUPID");
                    resourceGrpHash.put("GROUPID" + i, gId);
                    resourceGrpHash.put("GROUPNAME" + i, rw.get("GROUPNAME"));
                    // Root rows carry owner -1, which getAllParentGroupIds handles as the global
                    // tree owner.
                    resourceGrpHash.put("GROUPOWNERID" + i, -1L);
                    i = i + 1;
                }
            }
            PMPUserUtil.getUserRole(userId);
            boolean hasDefaultGroup = false;
            if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ResourceGroup_Add").roleName))
            {
                hasDefaultGroup = true;
            }
            else
            {
                Long grpId = getUserDefaultGroupId(userId);
                if (grpId != null)
                {
                    // The user's own default group is removed, so only default groups of other
                    // users make hasDefaultGroup true.
                    accessibleGroups.remove(grpId);
                }
                for (int k = 0; k < defaultGrpIdsSize; k++)
                {
                    if (accessibleGroups.contains(defaultGrpIds[k]))
                    {
                        hasDefaultGroup = true;
                    }
                }
            }
            if (hasDefaultGroup)
            {
                // -2 marks the "Default Groups" bucket, and owner 0 matches the owner value that
                // getAllParentGroupIds treats as all default groups. It is placed at the next free
                // index after the root rows.
                resourceGrpHash.put("GROUPID" + i, -2L);
                resourceGrpHash.put("GROUPNAME" + i, "Default Groups");
                resourceGrpHash.put("GROUPOWNERID" + i, new Long(0));
            }
            return resourceGrpHash;
        }
        catch (Exception e)
        {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Super admins are handed off to getAllParentGroupIds. For anyone else, three queries run in
     * turn: groups the user owns, groups shared with the user directly, and groups shared with the
     * user's user groups. All rows go into one Hashtable as GROUPIDn, GROUPNAMEn and
     * GROUPOWNERIDn. The counter i carries on across the queries, so two owned rows and one shared
     * row give indices 0, 1 and 2. A group found by more than one query appears once per match,
     * and no count entry is stored.
     */
    public static Hashtable getGlobalTreeParentNodeGroups(Long userId, Long grpOwnerId) throws Exception {
        Hashtable temp1 = new Hashtable();
        int i = 0;
        DataObject groupDO = null;
        Iterator it = null;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
        if (isSuperAdmin) {
            return getAllParentGroupIds(true, grpOwnerId, userId);
        }
        // rootNodeId stays -1 when MSP is off. It is read only by the GROUPID criterion in the
        // grpOwnerId == -1 branch.
        long rootNodeId = -1L;
        if (MSPUtil.isMSPEnabled) {
            rootNodeId = MSPUtil.getRootNodeIdForOrg();
        }
        Criteria c = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
        // The OR is built before the ANDs, so every following condition applies to both owner
        // terms, not just the last one.
        if (grpOwnerId.longValue() == -1L) {
            c = c.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), new Long((long) -1), 0));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), new Integer(0), 6));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));

            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), Long.valueOf(rootNodeId), 1));
        } else {
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0));
        }
        groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", c);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext()) {
            // Hashtable refuses null values, so each row must carry a GROUPNAME and a USERID or
            // the put throws.
            Row rw = (Row) it.next();
            long groupId = ((Long) rw.get("GROUPID")).longValue();
            String groupName = (String) rw.get("GROUPNAME");
            Long uId = (Long) rw.get("USERID");
            String uname = PMPUtils.getUserName(uId);
            // For a specific owner, the stored name is rebuilt from the owner's user name. For
            // example, owner "admin" gives "admin's Default Group".
            if (grpOwnerId.longValue() != -1L) {
                groupName = uname + "'s Default Group";
            }
            temp1.put("GROUPID" + i, Long.valueOf(groupId));
            temp1.put("GROUPNAME" + i, groupName);
            temp1.put("GROUPOWNERID" + i, rw.get("USERID"));
            i++;
        }
        Table baseTable = new Table("Ptrx_ResourceGroup");
        SelectQueryImpl query = new SelectQueryImpl(baseTable);
        Column selColumn = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(selColumn);
        // Second pass covers groups shared directly with userId through Ptrx_ResGrpUser. It uses
        // the same owner filter, and the USERID -1 term is ORed onto the SHAREDUSERID match.
        c = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
        if (grpOwnerId.longValue() == -1L) {
            c = c.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), new Long((long) -1), 0));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), new Integer(0), 6));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
        } else {
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0));
        }
        query.setCriteria(c);
        Join join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            long groupId = ((Long) rw.get("GROUPID")).longValue();
            String groupName = (String) rw.get("GROUPNAME");
            Long uId = (Long) rw.get("USERID");
            String uname = PMPUtils.getUserName(uId);
            if (grpOwnerId.longValue() != -1L) {
                groupName = uname + "'s Default Group";
            }
            temp1.put("GROUPID" + i, Long.valueOf(groupId));
            temp1.put("GROUPNAME" + i, groupName);
            temp1.put("GROUPOWNERID" + i, rw.get("USERID"));
            i++;
        }
        // Third pass covers groups shared with any user group that userId belongs to, matched
        // against the whole id array at once.
        ArrayList<Long> al = PMPUtils.getUserGroupId(userId);
        query = new SelectQueryImpl(baseTable);
        query.addSelectColumn(selColumn);
        c = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), al.toArray(new Long[0]), 8);
        if (grpOwnerId.longValue() == -1L) {
            c = c.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), new Long((long) -1), 0));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GLOBAL_PARENT_ID"), new Integer(0), 6));
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 1));
        } else {
            c = c.and(new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0));
        }
        query.setCriteria(c);
        join = new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2);
        query.addJoin(join);
        groupDO = PersistenceHandler.persistence.get(query);
        it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            long groupId = ((Long) rw.get("GROUPID")).longValue();
            String groupName = (String) rw.get("GROUPNAME");
            Long uId = (Long) rw.get("USERID");
            String uname = PMPUtils.getUserName(uId);
            if (grpOwnerId.longValue() != -1L) {
                groupName = uname + "'s Default Group";
            }
            temp1.put("GROUPID" + i, Long.valueOf(groupId));
            temp1.put("GROUPNAME" + i, groupName);
            temp1.put("GROUPOWNERID" + i, rw.get("USERID"));
            i++;
        }
        return temp1;
    }

    /**
     * Returns an insertion-ordered map holding "totalRows", then
     * resId/noOfAccounts/resName/resDesc/resType suffixed 0..n-1, then "numberOfRowsFetched".
     */
    public static Map<String, Object> getResGrpSharedResourcesForApi(Long userId, Long grpId, int startIndex, int limit) throws Exception {
        Map sharedResourceDetailsMap = new LinkedHashMap();

        // Subquery to fetch Resources present in the Resource Group
        SelectQuery subQuery1 = PasswordHandler.getPasswordGroupQueryGroupShareType(userId, grpId);
        String subQueryDerivedTableName = "Resourcetable";

        // The total counts distinct PTRX_RID over the unpaged derived table. totalRows is
        // therefore a number of resources, not of accounts or rows, and it ignores startIndex and
        // limit.
        SelectQuery countQuery = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuery1));
        // Formulating count query to get total number of resources satisfying criteria
        Column ptrxRidColumn = Column.createFunction("COUNT", new Object[]{Column.createFunction("DISTINCT", new Object[]{Column.getColumn(subQueryDerivedTableName, "PTRX_RID")})});
        ptrxRidColumn.setType(-5);
        ptrxRidColumn.setColumnAlias("count");
        countQuery.addSelectColumn(ptrxRidColumn);

        // Grouping on all five columns, PTRX_AID included, collapses duplicates to one row per
        // resource-account pair. The outer COUNT of PTRX_AID then counts each account once. For
        // example, a resource with two accounts that each appear three times in subQuery1 becomes
        // two rows here, so noOfAccounts is 2.
        SelectQuery subQuery2 = new SelectQueryImpl(new DerivedTable(subQueryDerivedTableName, subQuery1));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"));
        subQuery2.addSelectColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"));

        List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RID"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_RNAME"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_DESC"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_AID"), false));
        subQueryGroupByList.add(new GroupByColumn(Column.getColumn(subQueryDerivedTableName, "PTRX_OSTYPE"), false));
        subQuery2.setGroupByClause(new GroupByClause(subQueryGroupByList));

        String finalQueryDerivedTableName = "PTRX_DUMMYTABLE";

        SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(finalQueryDerivedTableName, subQuery2));
        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RID"));

        Column ptrxAidColumn = Column.getColumn(finalQueryDerivedTableName, "PTRX_AID").count();
        ptrxAidColumn.setType(-5);
        finalQuery.addSelectColumn(ptrxAidColumn);

        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RNAME"));
        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_DESC"));
        finalQuery.addSelectColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_OSTYPE"));
        List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RID"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RNAME"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_DESC"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_OSTYPE"), false));
        finalQuery.setGroupByClause(new GroupByClause(groupByList));
        // Pages follow resource name order, so startIndex advances through the same ordering on
        // each call.
        finalQuery.addSortColumn(new SortColumn(Column.getColumn(finalQueryDerivedTableName, "PTRX_RNAME"), true, false, null));

        // If the count query fails, the error is logged and swallowed. totalRows is then missing
        // from the map, and the page query still runs.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(countQuery);) {
            Long totalCount = null;
            while (dataSet.next()) {
                // The aggregate yields a single row, so the loop stores that one value.
                totalCount = dataSet.getLong(1);
                sharedResourceDetailsMap.put("totalRows", totalCount);
            }
            if (totalCount != null && Integer.parseInt(totalCount.toString()) < limit) {
                finalQuery.setRange(null);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        // A limit of 0 means no range, so every row is returned. Otherwise the range starts at
        // startIndex + 1. For example, startIndex 0 with limit 20 gives rows 1–20, and startIndex
        // 20 gives rows 21–40.
        if (limit != 0) {
            finalQuery.setRange(new Range(startIndex + 1, limit));
        }

        // index counts rows actually stored. If the query fails partway, numberOfRowsFetched still
        // matches the keys written before the failure.
        int index = 0;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(finalQuery);) {
            while (dataSet.next()) {
                // Positions follow the select order in finalQuery: RID, account count, RNAME,
                // DESC, OSTYPE. Reordering those select columns requires changing these reads to
                // match.
                Long resourceId = dataSet.getLong(1);
                Long noOfAccounts = dataSet.getLong(2);
                String resourceName = dataSet.getString(3);
                String resourceDescription = dataSet.getString(4);
                String osType = dataSet.getString(5);

                sharedResourceDetailsMap.put("resId" + index, resourceId);
                sharedResourceDetailsMap.put("noOfAccounts" + index, noOfAccounts);
                sharedResourceDetailsMap.put("resName" + index, resourceName);
                sharedResourceDetailsMap.put("resDesc" + index, resourceDescription);
                sharedResourceDetailsMap.put("resType" + index, osType);
                index++;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage());
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        sharedResourceDetailsMap.put("numberOfRowsFetched", index);
        return sharedResourceDetailsMap;
    }

    /**
     * Passes a null clientType, which leaves isMSSQLCloudAutologon false.
     */
    public static Hashtable getAccessControlStatusForApi(long userId, long passwdId) throws Exception {
        return getAccessControlStatusForApi(userId, passwdId, (String) null);
    }

    /**
     * STATUS holds either a localized request-state message or a display marker: a certificate
     * file name, "####" or "****". The marker gets a Check_In suffix when the request workflow
     * applies. PASSWORDREQUEST_REASON_MANDATORY is added on every path.
     */
    public static Hashtable getAccessControlStatusForApi(long userId, long passwdId, String clientType) throws Exception {
        Hashtable accessControlStatus = new Hashtable();
        boolean isUserCheck = false;
        Long resourceId = ResourceUtils.getResourceId(passwdId);
        String osType = PersistenceHandler.getOSType(resourceId);
        Long accntId = ResourceUtils.getAccountId(Long.valueOf(passwdId));
        Long accessControlId = AccessControlUtils.getAccessControlId(accntId.longValue());
        int passwordStatus = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
        String resourceURL = PMPUtils.getresourceURL(resourceId);
        Long osId = PersistenceHandler.getOsId(osType);
        ArrayList autoLogon = PMPUtils.getAutoLogonHelper(osId);
        // Only users without an admin-type role count for the isUserCheck conditions below.
        isUserCheck = !PMPUserUtil.isUserWithAdminTypeRole(userId);
        boolean isAutoLogon = (autoLogon != null && autoLogon.size() > 0) || MSPUtil.isValid(resourceURL) && ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL);
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        boolean isRemoteAppOnlyShare = FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(accntId, Long.valueOf(userId));
        boolean isPlainPasswordRetrievalDenied = !PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "PASSRETRIVEDFORAUTOLOGON") || PMPUtils.isPasswordMasked(userId, resourceId);
        boolean isAutologonDeniedForUrlConfRes = !PMPUtils.isSettingEnabled("AUTOLOGON_URL_CONF_RESTYPES") || !PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "AUTOLOGON_URL_CONF_RESTYPES");
        boolean isMSSQLCloudAutologon = String.valueOf(19).equalsIgnoreCase(clientType);
        // The request workflow is checked first. passwordStatus is used only when no request is
        // required.
        if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
            int status = AccessControlUtils.getRequestStatus(passwdId, userId);
            if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.Request"));
            } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval"));
            } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.Check_Out"));
                // A password already in use replaces the Check_Out message with In_Use.
                if (AccessControlUtils.isPasswordInUse(passwdId)) {
                    accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.In_Use"));
                }
            } else if (status == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                // colValue accumulates the marker so that the Check_In suffix is added to
                // whichever marker was chosen.
                String colValue = "";
                boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
                String fileName = "certificate";
                if (isCertificateEnabled) {
                    fileName = ResourceUtils.getCertificateFileName(passwdId);
                    boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                    if (retrievalReason) {
                        retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                    }

                    colValue = fileName;
                    accessControlStatus.put("STATUS", fileName);
                } else {
                    boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                    if (retrievalReason) {
                        retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                    }

                    // "####" is chosen in two cases. One is a non-admin user on an auto-logon
                    // resource who lacks PASSRETRIVEDFORAUTOLOGON or has a remote-app-only PAM
                    // share. The other is any auto-logon resource whose password is masked for
                    // this user. Everything else gets "****".
                    if ((isUserCheck && isAutoLogon && (!PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "PASSRETRIVEDFORAUTOLOGON") || (FeatureEditionMapper.isPAM() && isRemoteAppOnlyShare))) || (isAutoLogon && PMPUtils.isPasswordMasked(userId, resourceId))) {
                        colValue = "####";
                        accessControlStatus.put("STATUS", "####");
                    } else {
                        colValue = "****";
                        accessControlStatus.put("STATUS", "****");
                    }
                }

                // Either way, the Check_In text is appended to the marker above. For example,
                // "****" becomes "****" followed by the localized Check_In message.
                if (isSlave || isMSSQLSlave) {
                    colValue = colValue + I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]");
                    accessControlStatus.put("STATUS", colValue);
                } else {
                    colValue = colValue + I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]");
                    accessControlStatus.put("STATUS", colValue);
                }
            }
        } else if (passwordStatus == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
            accessControlStatus.put("STATUS", I18NUserUtil.getMsg("java.AccessControlUtils.In_Use"));
        } else {
            // With no request workflow and the password not in use, the marker rules match the
            // request branch but with no Check_In suffix.
            boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
            String fileName = "certificate";
            if (isCertificateEnabled) {
                fileName = ResourceUtils.getCertificateFileName(passwdId);
                boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                if (retrievalReason) {
                    retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                }

                accessControlStatus.put("STATUS", fileName);
            } else {
                boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                if (retrievalReason) {
                    retrievalReason = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
                }

                if ((isUserCheck && isAutoLogon && (!PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "PASSRETRIVEDFORAUTOLOGON") || (FeatureEditionMapper.isPAM() && isRemoteAppOnlyShare))) || (isAutoLogon && PMPUtils.isPasswordMasked(userId, resourceId))) {
                    accessControlStatus.put("STATUS", "####");
                } else {
                    accessControlStatus.put("STATUS", "****");
                }
            }
        }
        // Added after every branch, whichever STATUS was set.
        accessControlStatus.put("PASSWORDREQUEST_REASON_MANDATORY", AccessControlUtils.isReasonChecked(accessControlId));
        return accessControlStatus;
    }

    /**
     * Returns an empty map when no resource row matches and null on any exception while reading.
     * Each matching row overwrites the same keys, so the last row wins.
     */
    public static Map<String, Object> getResourceDetailsHash(Long resId) {
        try {
            Map resourceDetails = new LinkedHashMap();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
            Column column = new Column("Ptrx_Resource", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Owner", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("AaaPasswordRule", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceSystem", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResourceSystemMembers", "*");
            queryImpl.addSelectColumn(column);
            Join join = new Join("Ptrx_Resource", "Ptrx_Owner", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Resource", "AaaPasswordRule", new String[]{"PASSWDRULEID"}, new String[]{"PASSWDRULE_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[]{"OSID"}, new String[]{"OSID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resId, 0);
            queryImpl.setCriteria(criteria);
            DataObject resDO = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = resDO.getRows("Ptrx_Resource");
            while (it.hasNext()) {
                Row resourceRow = (Row) it.next();
                Row ownerRow = resDO.getRow("Ptrx_Owner", resourceRow);
                Row policyRow = resDO.getRow("AaaPasswordRule", resourceRow);
                Row osTypeMemRow = resDO.getRow("Ptrx_ResourceSystemMembers", resourceRow);
                // The OS row is reached through the membership row, not directly from the resource
                // row.
                Row osTypeRow = resDO.getRow("Ptrx_ResourceSystem", osTypeMemRow);
                resourceDetails.put("RESOURCE ID", resId);
                resourceDetails.put("RESOURCE NAME", resourceRow.get("RESOURCENAME"));
                resourceDetails.put("RESOURCE DESCRIPTION", resourceRow.get("RESOURCEDESC"));
                resourceDetails.put("OPERATING SYSTEM", osTypeRow.get("OPERATINGSYSTEM"));
                resourceDetails.put("DNS NAME", resourceRow.get("IPADDRESS"));
                resourceDetails.put("PASSWORD POLICY", policyRow.get("NAME"));
                resourceDetails.put("DEPARTMENT", resourceRow.get("DEPARTMENT"));
                resourceDetails.put("LOCATION", resourceRow.get("LOCATION"));
                resourceDetails.put("RESOURCE URL", resourceRow.get("RESOURCEURL"));
                Long ownerId = (Long) ownerRow.get("USERID");
                String ownerName = PMPUtils.getUserName(ownerId);
                resourceDetails.put("RESOURCE OWNER", ownerName);
            }
            return resourceDetails;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPasswordForApi(Long passwdId, Long userId, String reason, String helpdeskReqId, String fromIpAddress, boolean isExport, String requestFrom, int client) {
        // This overload uses the MSP audit table with no session id and returns only the password.
        // The audit id is discarded.
        String auditTableName = MSPUtil.getAuditTableName();
        Map<String, String> result = getPasswordForApi(
                passwdId, userId, reason, helpdeskReqId,
                fromIpAddress, isExport, requestFrom, client, auditTableName, null
        );
        return result.get("PASSWORD");
    }

    public static Map<String, String> getPasswordForApi(Long passwdId, Long userId, String reason, String helpdeskReqId, String
            fromIpAddress, boolean isExport, String requestFrom, int client, String auditTableName, Long sessionId) {
        try {
            Map<String, String> output = new HashMap<>();
            // "-1" stays the audit id on every path that writes no successful retrieval row:
            // validation failures, ephemeral accounts, denials and forbidden access.
            String auditId = "-1";
            output.put("AUDIT_ID", auditId);
            output.put("PASSWORD", null);
            PMPAPIUtil.getMobileNative();

            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
            if (retrievalReason) {
                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
            }
            Long accountId = ResourceUtils.getAccountId(passwdId);
            boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);
            boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);
            boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);

            // A user with helpdesk retrieval who needs no ticket on this account is treated as
            // no-retrieval-helpdesk. This sends a failed helpdesk check to the branch at the
            // noRetrievalHelpDesk test, which still returns the password.
            if(!retrievalHelpDesk && helpdeskRetrieve && !noRetrievalHelpDesk) {
                noRetrievalHelpDesk = true;
            }
            boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);

            String addReason = reason;
            String userName = PMPUtils.getUserName(userId);
            int clientType = PMPAPIUtil.getClientType(client, requestFrom);
            String password = "ACCESS DENIED";
            // Letters, digits, space, hyphen, underscore and dot are allowed. "INC-42.a" passes
            // and "42/7" fails.
            String helpDeskIdRegEx = "^[a-zA-Z0-9 \\-\\_\\.]+$";

            // The ticket is checked before the reason, so when both are missing the caller sees
            // only the ticket error.
            if (retrievalHelpDesk) {
                if (helpdeskReqId == null || helpdeskReqId.trim().isEmpty()) {
                    output.put("PASSWORD", "TICKET ID REQUIRED");
                    return output;
                } else if (!helpdeskReqId.matches(helpDeskIdRegEx)) {
                    output.put("PASSWORD", "TICKET ID CORRECT REQUIRED");
                    return output;
                }
            }
            if(retrievalReason) {
                if (reason == null || reason.trim().isEmpty()) {
                    output.put("PASSWORD", "REASON REQUIRED");
                    return output;
                }
            }

            // Ephemeral accounts return the "####" mask before any access check or audit entry.
            if (EphemeralUtils.isAccountEphemeral(accountId)) {
                output.put("PASSWORD", "####");
                return output;
            }
            // Index 0 holds the account name and index 1 the resource name.
            String[] accDet = PersistenceHandler.getAccountName(passwdId);
            String accName = accDet[0];
            String resourceName = accDet[1];
            // Only the PASSWORD_CAN_BE_USED state leads anywhere. Any other state returns "ACCESS
            // DENIED" with audit id "-1" and writes no audit row.
            if (AccessControlUtils.isChangePasswordAllowed(passwdId, userId) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                boolean isOwner = false;
                // Super admins skip the owner lookup, so isOwner stays false for them. Their own
                // branch below covers retrieval.
                if(!isSuperAdmin) {
                    isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
                }

                // The placeholder text is used only when reasons are optional. When they are
                // mandatory, a non-blank reason was already enforced above.
                if ((addReason == null || addReason.trim().isEmpty()) && !retrievalReason) {
                    addReason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                }

                // The helpdesk path applies only to super admins and owners. Every other user ends
                // in the forbidden branch.
                if(helpdeskRetrieve && (isSuperAdmin || isOwner)) {
                    boolean noHelpDeskCheck = false;
                    HashMap resultMap = null;
                    boolean result = false;
                    boolean hdAccess = false;
                    String auditReason = null;

                    // When retrievalHelpDesk is true, the earlier ticket check has already
                    // rejected a null or blank id, so trim() cannot see null here.
                    if ((helpdeskReqId != null && !helpdeskReqId.trim().isEmpty()) || retrievalHelpDesk) {
                        helpdeskReqId = helpdeskReqId.trim();
                        resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwdId, userId, "RETRIEVAL");
                        // These unboxing casts expect both keys to hold Boolean values.
                        result = (Boolean) resultMap.get("RESULT");
                        hdAccess = (Boolean) resultMap.get("HDACCESS");
                        auditReason = (String) resultMap.get("AUDITREASON");
                    }else {
                        // No ticket was given and none is required, so the check counts as passed.
                        // The audit stores the "not entered" text as the ticket id.
                        noHelpDeskCheck = true;
                        result = true;
                        helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
                    }

                    if(result) {
                        password = PersistenceHandler.getPassword(passwdId);
                        // Exports return the password but do not mark it accessed or add it to the
                        // user's recent list.
                        if(!isExport) {
                            PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                            PasswordUtils.setRecentPassword(accountId, userId);
                        }
                        if(!noHelpDeskCheck) {
                            reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                            reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        } else {
                            reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                            reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        }
                        DataObject dataObject =   PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);

                        // The id of the newly written audit row is returned to the caller as
                        // AUDIT_ID.
                        auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                        AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                                String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                    }
                    else if(noRetrievalHelpDesk) {
                        password = PersistenceHandler.getPassword(passwdId);
                        if(!isExport) {
                            PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                            PasswordUtils.setRecentPassword(accountId, userId);
                        }
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                        reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        DataObject dataObject=  PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);

                        auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                        AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                                String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                    }
                    else if(hdAccess) {
                        password = "ACCESS DENIED HELPDESK";
                        reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                        reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieveFailed, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);
                    } else {
                        password = "ACCESS DENIED HELPDESK_ADMIN";
                        reason = auditReason + " - "+ I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + "--" + helpdeskReqId;
                        reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--" + addReason;
                        PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieveFailed, reason,  null, null, auditTableName, clientType, helpdeskReqId, sessionId);
                    }
                }
                else if (isSuperAdmin){
                    password = PersistenceHandler.getPassword(passwdId);
                    if(!isExport) {
                        PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                        PasswordUtils.setRecentPassword(accountId, userId);
                    }
                    DataObject dataObject = null;
                    if(!retrievalReason && (reason == null || !reason.equals(PMPAPIConstants.MOBILE_PASSWORD_SYNC_REASON))) {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    } else {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    }
                    auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                    AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                            String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                }
                else if(isOwner) {
                    password = PersistenceHandler.getPassword(passwdId);
                    if(!isExport) {
                        PersistenceHandler.PasswordAccessed(resourceName, accName, userId);
                        PasswordUtils.setRecentPassword(accountId, userId);
                    }
                    DataObject dataObject = null;
                    if(!retrievalReason && (reason == null || !reason.equals(PMPAPIConstants.MOBILE_PASSWORD_SYNC_REASON))) {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    } else {
                        dataObject = PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                                AuditConstants.passwordRetrieved, reason,  null, null, auditTableName, clientType, null, sessionId);
                    }
                    auditId = dataObject.getFirstValue(auditTableName,"AUDITID").toString();
                    AuditUtils.getAuditIdAndSetInRelatedAuditThread(dataObject,
                            String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), true);
                }else {
                    // A user who is neither super admin nor owner gets a forbidden audit entry,
                    // and the account is dropped from their favourites and recent list.
                    PersistenceHandler.resourceAudit(resourceName, accName, userName, fromIpAddress,
                            AuditConstants.accessForbidden, I18NUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized"),  null, null, auditTableName, clientType, null, sessionId);
                    PasswordUtils.removeFavouritePassword(accountId, userId);
                    PasswordUtils.removeRecentPassword(accountId,userId);
                }
            }
            output.put("PASSWORD", password);
            output.put("AUDIT_ID", auditId);
            return output;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills hashOutput with the access request report of the given type, one map per report row.
     */
    public void getPasswordRequestsReportForAPI(Map hashOutput, String reportType, Long userId, int startIndex, int limit) throws DataAccessException, Exception {
        // Success is recorded before any query runs. If a query throws, the exception propagates
        // with these entries already in the map.
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", reportType + " " + PMPAPIConstants.REQUESTREPORT_SUCCESS);
        int totalRows = AccessControlUtils.getAccessRequestReportCount(userId, reportType);
        HashMap rowCountMap = new HashMap();
        // ALLRESOURCECOUNT is the total across all pages, while numberOfRowsFetched below counts
        // only this page.
        rowCountMap.put("ALLRESOURCECOUNT", new Long(totalRows));
        hashOutput.put("ROWCOUNT", rowCountMap);
        Hashtable reportDetails = AccessControlUtils.getAccessRequestReport(userId, reportType, startIndex, limit);
        hashOutput.put("numberOfRowsFetched", reportDetails.get("numberOfRowsFetched"));
        // The table holds seven keys per row plus the "numberOfRowsFetched" entry, and integer
        // division drops that extra key. For example, 3 rows give 22 keys, and 22/7 = 3.
        int reportDetailsSize = reportDetails.size()/7;
        rowCountMap.put("numberOfRowsFetched", reportDetailsSize);
        for (int i = 0; i < reportDetailsSize; i++) {
            HashMap reportHash = new HashMap();
            String key1 = new String("RESOURCE NAME" + i);
            String key2 = new String("RESOURCE ID" + i);
            String key3 = new String("ACCOUNT NAME" + i);
            String key4 = new String("ACCOUNT ID" + i);
            String key5 = new String("OPERATED BY" + i);
            String key6 = new String("TIMESTAMP" + i);
            String key7 = new String("REASON" + i);
            reportHash.put("RESOURCE NAME", reportDetails.get(key1));
            reportHash.put("RESOURCE ID", reportDetails.get(key2));
            reportHash.put("ACCOUNT NAME", reportDetails.get(key3));
            reportHash.put("ACCOUNT ID", reportDetails.get(key4));
            reportHash.put("OPERATED BY", reportDetails.get(key5));
            reportHash.put("TIMESTAMP", reportDetails.get(key6));
            reportHash.put("REASON", reportDetails.get(key7));
            // Rows are keyed by their index as a string: "0", "1", and so on.
            hashOutput.put("" + i, reportHash);
        }
    }

	/**
	 * Fills hashOutput with the status, the message and one entry per searchable column, keyed
	 * "0", "1" and so on. These keys share the map with OPERATIONSTATUS and MESSAGE.
	 */
	public void getSearchColumnList(Map hashOutput) throws DataAccessException,Exception
	{
		hashOutput.put("OPERATIONSTATUS","Success");
		hashOutput.put("MESSAGE",PMPAPIConstants.GET_SEARCHCOLUMN_SUCCESS);

		HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(1L,true);
		HashMap accountCustLabels = PMPUtils.getAccountCustDetails(1L,true);

		String temp[];
		HashMap reportHash = null;
		String[] array = new String[]{
				"RESOURCENAME"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Name")+"@"+"RESOURCE"
				,"IPADDRESS"+"@"+I18NUserUtil.getMsg("java.ReportUtil.DNS_Name")+"@"+"RESOURCE"
				,"LOGINNAME"+"@"+I18NUserUtil.getMsg("java.CriteriaGroup.User_Account")+"@"+"ACCOUNT"
				,"OPERATINGSYSTEM"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Type")+"@"+"RESOURCE"
				,"RESOURCEDESC"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Resource_Description")+"@"+"RESOURCE"
				,"DEPARTMENT"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Department")+"@"+"RESOURCE"
				,"LOCATION"+"@"+I18NUserUtil.getMsg("java.ReportUtil.Location")+"@"+"RESOURCE"
				,"DOMAINNAME"+"@"+I18NUserUtil.getMsg("java.PciReportUtil.Domain_Name")+"@"+"RESOURCE"
				,"RESOURCEURL"+"@"+I18NUserUtil.getMsg("java.CustomImportResourcesAction.Resource_URL")+"@"+"RESOURCE"
		};

		int arrayLength = array.length;
		for(int i = 0;i < arrayLength;i++){
			reportHash = new HashMap();
			// Each entry is name@label@type. A translated label that contains @ would move the
			// type into the wrong field.
			temp = array[i].split("@");
			reportHash.put("SEARCHCOLUMN",temp[0]);
			reportHash.put("SEARCHCOLUMNDISPLAYNAME",temp[1]);
			reportHash.put("SEARCHTYPE",temp[2]);
			hashOutput.put(Integer.toString(i),reportHash);
		}

		// Custom labels get keys after the fixed columns (0 to 8), in the order CHAR, LONG, DATE,
		// FILE. For each index the resource label comes before the account label. Undefined labels
		// are skipped without leaving gaps. If only resource CHAR1 and account CHAR1 and CHAR2
		// exist, they get keys 9, 10 and 11.
		int j = arrayLength;
		for(int i=1 ; i <= 9; i++){
			if(resourceCustLabels.get("COLUMN_CHAR"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_CHAR"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_CHAR"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_CHAR"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_CHAR"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_CHAR"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}

		for(int i=1 ; i <= 4; i++){
			if(resourceCustLabels.get("COLUMN_LONG"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_LONG"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_LONG"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_LONG"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_LONG"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_LONG"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}

		for(int i=1 ; i <= 4; i++){
			if(resourceCustLabels.get("COLUMN_DATE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_DATE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_DATE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_DATE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_DATE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_DATE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}

		for(int i=1 ; i <= 4; i++){
			if(resourceCustLabels.get("COLUMN_FILE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_FILE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)resourceCustLabels.get("COLUMN_FILE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","RESOURCE");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
			if(accountCustLabels.get("COLUMN_FILE"+i) != null)
			{
				reportHash = new HashMap();
				reportHash.put("SEARCHCOLUMN","COLUMN_FILE"+i);
				reportHash.put("SEARCHCOLUMNDISPLAYNAME",ClientUtil.escapeChars((String)accountCustLabels.get("COLUMN_FILE"+i),"\\'"));
				reportHash.put("SEARCHTYPE","ACCOUNT");
				hashOutput.put(Integer.toString(j),reportHash);
				j = j + 1;
			}
		}


	}

	/**
	 * Builds a case-insensitive filter on the derived table for one search column. Returns null
	 * when searchColumn is not a known column, or when a custom column name is given with a
	 * searchType other than RESOURCE or ACCOUNT, so callers must handle null.
	 */
	public static  Criteria getSearchCriteria(String derivedTableName,String searchType,String searchColumn,String searchValue)
	{

		searchValue = ClientUtil.checkAndEscapeSQLValueString(searchValue);
		Column searchField = null;

		if("RESOURCE_TYPE".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_OSTYPE")});
			searchField.setType(1);
			// Unlike the other columns, the value is not wrapped in %, so the resource type must
			// match as a whole, with case ignored through UPPER on both sides.
			Column searchValueColumn = Column.createFunction("UPPER",new Object[]{searchValue});
			searchValueColumn.setType(1);

			return (new Criteria(searchField,searchValueColumn,2));

		}
		else if("RESOURCENAME".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_RNAME")});
		}
		else if("RESOURCEDESC".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_DESC")});
		}
		else if("IPADDRESS".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_DNSN")});
		}
		else if("LOGINNAME".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_LNAME")});
		}
		else if("OPERATINGSYSTEM".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_OSTYPE")});
		}
		else if("DEPARTMENT".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_DEPT")});
		}
		else if("LOCATION".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_LOTN")});
		}
		else if("DOMAINNAME".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"DOMAINNAME")});
		}
		else if("RESOURCEURL".equals(searchColumn))
		{
			searchField = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_RURL")});
		}
		else
		{
			if("RESOURCE".equals(searchType))
			{
				// Custom columns are read by position alias, not by name. count moves on for every
				// slot whether or not it matches, so the loop order and bounds fix the numbers:
				// CHAR1-9 map to C1-C9, LONG1-4 to C10-C13, DATE1-4 to C14-C17, SCHAR1-3 to
				// C18-C20 and FILE1-4 to C21-C24. For example, COLUMN_DATE2 becomes C15. Changing
				// any bound or the order shifts every later alias.
				int count = 1;
				for(int i=1;i <= 9;i++)
				{
					if(("COLUMN_CHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_LONG"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_DATE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 3;i++)
				{
					if(("COLUMN_SCHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_FILE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"C"+count});
					}
					count = count + 1;
				}

			}

			if("ACCOUNT".equals(searchType))
			{

				// Same numbering as the resource aliases but with an A prefix, so COLUMN_FILE1
				// becomes A21.
				int count = 1;
				for(int i=1;i <= 9;i++)
				{
					if(("COLUMN_CHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_LONG"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_DATE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 3;i++)
				{
					if(("COLUMN_SCHAR"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

				for(int i=1;i <= 4;i++)
				{
					if(("COLUMN_FILE"+i).equals(searchColumn))
					{
						searchField = Column.createFunction("UPPER",new Object[]{"A"+count});
					}
					count = count + 1;
				}

			}
		}
		if(searchField != null)
		{
			searchField.setType(1);
			// The value is escaped first and then wrapped in %, so the added wildcards are not
			// escaped and the search matches the value anywhere in the column.
			Column searchValueColumn = Column.createFunction("UPPER",new Object[]{"%"+searchValue+"%"});
			searchValueColumn.setType(1);
			return (new Criteria(searchField,searchValueColumn,2));
		}
		return null;
	}


	public void downloadFile(HttpServletRequest request, HttpServletResponse response, Properties detailsProp) throws Exception{

		String isCustomField = detailsProp.getProperty("ISCUSTOMFIELD");
		// Both encodings must be set before getWriter is called, which would otherwise fix them.
		// With ISO-8859-1, each byte value from 0 to 255 written as a char below comes out as that
		// same byte.
		response.setCharacterEncoding("ISO-8859-1");
		request.setCharacterEncoding("ISO-8859-1");
		if( !"TRUE".equalsIgnoreCase(isCustomField)){
			// Long.parseLong throws NumberFormatException if PASSWDID is missing, before any audit
			// is written. The same applies to the other id properties.
			Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
			String helpdeskRequestId = detailsProp.getProperty("TICKETID");
			String reason = detailsProp.getProperty("REASON");
			// A missing reason is audited as the localised not-applicable text instead of null.
			if(reason == null)
				reason = I18NUtil.getMsg("java.AddAccountAction.NA");
			InputStream in = ResourceUtils.getCertificate(passwdId);
			String filename = ResourceUtils.getCertificateFileName(passwdId);
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
			String account = ResourceUtils.getAccountName(passwdId);
			Long accId = ResourceUtils.getAccountId(passwdId);
			Long resId = PMPNotificationUtils.getResourceId(accId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			int clientType = PMPAPIUtil.getClientType(request);
			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionid = setSessionId(request);
			String userName = PMPUtils.getUserName(userId);
			getInstance();
			Map resourceDetailsHash = getResourceDetailsHash(resId);
			String resName = (String)resourceDetailsHash.get( "RESOURCE NAME");
			String osType = (String) resourceDetailsHash.get("OPERATING SYSTEM");
			// The audit type follows the resource's operating system. Anything other than a key or
			// license store is audited as a file retrieval.
			String accountType = AuditConstants.fileRetrieved;
			if ( "Key Store".equals(osType)){
				accountType = AuditConstants.keyRetrieved;
			}
			else if ( "License Store".equals(osType))
			{
				accountType = AuditConstants.licenseRetrieved;
			}
			else if ( "File Store".equals(osType))
			{
				accountType = AuditConstants.fileRetrieved;
			}
			boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
			boolean isOwner = false;
				isOwner = PasswordUtils.isPasswordOwner(passwdId,userId);
			// Only a super admin or the owner of the password may get the file. A refused attempt
			// is audited as forbidden, and the account is dropped from the user's favourite and
			// recent lists.
			if(!isSuperAdmin && !isOwner){
				PersistenceHandler.resourceAudit( resName, account, userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized_0", new String[]{accountType}) ,null, null, auditTableName, clientType,null,sessionid);
				PasswordUtils.removeFavouritePassword(accId.longValue(), userId.longValue());
				PasswordUtils.removeRecentPassword(accId.longValue(),userId.longValue());

			}
			else{
				// The access is recorded and audited before the stream is checked, so it is logged
				// even when no file is stored and nothing is sent.
				PersistenceHandler.PasswordAccessed(resName, account, userId);
				PasswordUtils.setRecentPassword(accId, userId);
				PersistenceHandler.resourceAudit( resName, account, userName, ipAddress, accountType, reason, null, null, auditTableName, clientType,helpdeskRequestId,sessionid);

				if(in != null ){
					response.setHeader("Content-type","application/octet-stream");
					response.setHeader("Pragma", "public");
					response.setHeader("Cache-Control", "max-age=0");
					response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
					PrintWriter pout = response.getWriter();
					int k;
					while((k=in.read())!=-1){
						pout.write(k);
					}
					pout.close();
				}
			}
		}else{
			String customFieldType = detailsProp.getProperty("CUSTOMFIELDTYPE");
			String customFieldColumnName = detailsProp.getProperty("CUSTOMFIELDCOLUMNNAME");
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));
			String fileName = null;
			InputStream in = null;
			// For a resource field, the file is read only if the resource is shared with the user.
			if("RESOURCE".equals(customFieldType)){
				Long resId = Long.parseLong(detailsProp.getProperty("RESOURCEID"));
				fileName = PMPUtils.getLabelValue(customFieldColumnName,resId);
				boolean isResourceSharedToUser = PMPNotificationUtils.isResourceSharedToUser(userId,resId,null);
				if(isResourceSharedToUser)
					in = UserDefinedFields.getResAddnlFile(resId,customFieldColumnName,true);

			}else{
				Long accId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));
				fileName = PMPUtils.getAccountLabelValue(customFieldColumnName,accId);
				Long passwdId = Long.parseLong( detailsProp.getProperty("PASSWDID")); 
				// For an account field, the password must belong to the given account and the user
				// must own it. This stops a password id the user owns from unlocking another
				// account's file.
				boolean isOwner = accId.equals(ResourceUtils.getAccountId(passwdId)) && PasswordUtils.isPasswordOwner(passwdId, userId);
				if(isOwner)
					in = UserDefinedFields.getAccAddnlFile(accId,customFieldColumnName,true);
			}
			// When access is refused or no file exists, the response is left empty. This branch
			// writes no audit entry.
			if( in != null ){
				response.setContentType("text/html; charset=ISO-8859-1");
				response.setCharacterEncoding("ISO-8859-1"); 
				request.setCharacterEncoding("ISO-8859-1");
				response.setHeader("Content-type","application/octet-stream");
				response.setHeader("Pragma", "public");
				response.setHeader("Cache-Control", "max-age=0");
				response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
				PrintWriter pout = response.getWriter();
				int k;
				while((k=in.read())!=-1){
					pout.write(k);
				}
				pout.close();
			}			
		}
	}

    /**
     * Builds the shared-resource listing for the mobile API: runs the count and page queries
     * for the chosen view, then assembles each resource with its accounts, access status,
     * custom fields and auto-logon details.
     */
    public static Map<String, Object> getUserSharedResourcesforApi(
            final Long userId, final Long grpId, final int startIndex,
            final int limit, final String viewType,
            final String fromIpAddress, final int clientType, final String auditTableName,
            final Long sessionId) throws Exception {
        try {
            // Insertion order is kept: totalRows first, then each resource's fields in the order
            // resources are met. Each accountList<n> follows the next resource's start, and the
            // last list comes after numberOfRowsFetched.
            final Map resultMap = new LinkedHashMap();
            // The query helper and both DataSets are closed by try-with-resources. The count
            // DataSet is closed before the page query runs.
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                SelectQuery query = null;
                Range queryLimit = null;
                SelectQuery countQuery = null;
                // A limit of 0 leaves queryLimit null, and every matching row is fetched.
                if (limit != 0) {
                    // Paging counts rows, which are accounts, not resources. startIndex is shifted
                    // up by one, so startIndex 20 with limit 10 gives Range(21, 10). Because
                    // accounts are paged, one resource's accounts can be split across two pages.
                    queryLimit = new Range(startIndex + 1, limit);
                }
                // A null viewType makes this string switch throw NullPointerException. The handler
                // after the query block catches it, so the caller gets back an empty map.
                switch (viewType) {
                    case "ALLMYPASSWORD":
                    case "WINDOWSRDPPASSWORD":
                    case "LINUXSSHPASSWORD": {
                        // With a group id the rows come from the group-share query. It is wrapped
                        // twice in separate derived tables under the same alias: once for the
                        // count and once for the grouped page query.
                        if (grpId != null) {
                            final SelectQuery subQuery1 = PasswordHandler
                                    .getPasswordGroupQueryGroupShareType(userId, grpId);
                            String derivedTableName = "Resourcetable";
                            countQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery1));
                            // This counts distinct account ids, so totalRows is a number of
                            // accounts, which is the same unit the page range works in.
                            Column countCol = Column.createFunction("COUNT",
                                    new Object[]{Column.createFunction("DISTINCT",
                                            new Object[]{Column.getColumn(derivedTableName, "PTRX_AID")})});
                            // The count is read back by position with getLong(1), not by the
                            // "count" alias.
                            countCol.setType(-5);
                            countCol.setColumnAlias("count");
                            countQuery.addSelectColumn(countCol);
                            countQuery.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                            final SelectQuery subQuery2 = new SelectQueryImpl(
                                    new DerivedTable(derivedTableName, subQuery1));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                            subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                            // Grouping by every selected column with no aggregate acts as DISTINCT
                            // over the 61 columns. Identical rows from the group-share query
                            // collapse into one.
                            final List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            subQuery2.setGroupByClause(new GroupByClause(subQueryGroupByList));
                            // From here the name is the alias of the outer derived table. Every
                            // column below must be taken under this alias, not the inner one.
                            derivedTableName = "PTRX_DUMMYTABLE";
                            query = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery2));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                            // The outer grouping again lists exactly the 61 selected columns. It
                            // has to stay in step with the select list, since most SQL databases
                            // reject a selected column that is neither grouped nor aggregated.
                            final List<GroupByColumn> finalQueryGroupByList = new ArrayList<>();
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            query.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                            query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
                            // Sorting by resource name is what brings a resource's rows next to
                            // each other for the grouping loop further down.
                            query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true,
                                    false, null));
                            query.setRange(queryLimit);
                            // Both arms of the if end in break. Without them, control would fall
                            // into the favourite and recent case.
                            break;
                        } else {
                            String derivedTableName = "Ptrx_Pwds";
                            // Without a group id the rows come from the computed query for the
                            // user. The PTRX_AID criteria is put on this subquery before either
                            // wrapper is built, so both the count and the page query are built on
                            // it.
                            final SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);
                            subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1));
                            // DOMAINNAME and PTRX_PWD are grouped here but never selected by the
                            // outer query. Rows that differ only in them are merged again by the
                            // outer grouping.
                            final List<GroupByColumn> groupByList = new ArrayList<>();
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            subQuery.setGroupByClause(new GroupByClause(groupByList));
                            // The alias names only the count wrapper here. It is set back to
                            // Ptrx_Pwds before the subquery's own columns are named again.
                            derivedTableName = "Resourcetable";
                            countQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                            Column countCol = Column.createFunction("COUNT",
                                    new Object[]{Column.createFunction("DISTINCT",
                                            new Object[]{Column.getColumn(derivedTableName, "PTRX_AID")})});
                            countCol.setType(-5);
                            countCol.setColumnAlias("count");
                            countQuery.addSelectColumn(countCol);
                            countQuery.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                            // The subquery's own columns are named under Ptrx_Pwds, so the alias
                            // has to be restored before the second grouping list is built.
                            derivedTableName = "Ptrx_Pwds";
                            // This clause replaces the one set above on the same subquery. It
                            // differs from it only by PTRX_TIME, which the outer query selects and
                            // groups on.
                            final List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            subQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
                            derivedTableName = "PTRX_DUMMYTABLE";
                            query = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                            // This keeps the same 61-column order as the other branches.
                            // DOMAINNAME and PTRX_PWD from the inner grouping are left out, so the
                            // positional reads in the loop line up.
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                            query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                            // These are the same view criteria as on the count query, so totalRows
                            // and the paged rows are filtered alike.
                            query.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                            final List<GroupByColumn> finalQueryGroupByList = new ArrayList<>();
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                            finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                            finalQueryGroupByList
                                    .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                            query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
                            query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true,
                                    false, null));
                            query.setRange(queryLimit);
                            break;
                        }
                    }
                    case "FAVOURITEPASSWORD":
                    case "RECENTLYACCESSEDPASSWORD":
                    case "RECENTPASSWORD": {
                        // The recent query serves both RECENTLYACCESSEDPASSWORD and
                        // RECENTPASSWORD. Only FAVOURITEPASSWORD swaps in the favourite auto-logon
                        // query.
                        SelectQuery subQuery = PMPConstantsQuery.getPgsqlRecentPasswords(userId);
                        if ("FAVOURITEPASSWORD".equals(viewType)) {
                            subQuery = PMPConstantsQuery.getPgsqlFavAutoLogons(userId);
                        }
                        // One alias serves both the count and the page query here. There is no
                        // inner grouping layer, only the outer grouping below.
                        String derivedTableName = "PasswordTable";
                        countQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                        Column countCol = Column.createFunction("COUNT",
                                new Object[]{Column.createFunction("DISTINCT",
                                        new Object[]{Column.getColumn(derivedTableName, "PTRX_AID")})});
                        countCol.setType(-5);
                        countCol.setColumnAlias("count");
                        countQuery.addSelectColumn(countCol);
                        countQuery.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                        query = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_TIME"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RURL"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C1"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C2"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C3"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C4"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C5"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C6"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C7"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C8"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C9"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C10"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C11"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C12"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C13"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C14"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C15"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C16"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C17"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C18"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C19"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C20"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C21"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C22"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C23"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "C24"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
                        query.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));
                        // This applies the same criteria as the count, so totalRows describes the
                        // same set of accounts as the page.
                        query.setCriteria(getRDPQueryCriteria(derivedTableName, viewType));
                        final List<GroupByColumn> finalQueryGroupByList = new ArrayList<>();
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_TIME"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
                        finalQueryGroupByList
                                .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
                        finalQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
                        finalQueryGroupByList
                                .add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
                        query.setGroupByClause(new GroupByClause(finalQueryGroupByList));
                        // The name sort keeps a resource's rows together for the grouping loop, as
                        // in the other branches.
                        query.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true,
                                false, null));
                        query.setRange(queryLimit);
                        break;
                    }
                    // Any other viewType leaves query and countQuery null.
                    default:
                        break;
                }
                Long totalCount = null;
                // The count runs before the page query so its total can decide whether the page
                // needs a range at all. The loop keeps the last row's value, and totalRows is put
                // only when the count query returns a row.
                try (DataSet countDataSet = selectQueryUtil.execute(countQuery)) {
                    while (countDataSet.next()) {
                        totalCount = countDataSet.getLong(1);
                        resultMap.put("totalRows", totalCount);
                    }
                    // When all matching accounts fit within one page, the range is dropped and the
                    // whole result is fetched. For example, totalRows 7 with limit 10 removes the
                    // range, whatever startIndex was. With limit 0 this test is never true.
                    // parseInt throws NumberFormatException for a count outside int range, and
                    // that ends in the handler after the query block.
                    if (totalCount != null && Integer.parseInt(totalCount.toString()) < limit) {
                        query.setRange(null);
                    }
                }
                Map hashOutput = null;
                Long resourceId = null;
                Long accountId = null;
                Long passwdId = null;
                String resourceName = null;
                String resourceDescription = null;
                HashMap resCustomAttriLabelHash = null;
                HashMap accCustomAttriLabelHash = null;
                String accountName = null;
                String accountDescription = null;
                String osType = null;
                String policy = null;
                String department = null;
                String location = null;
                String resourceUrl = null;
                String resourceOwner = null;
                String dnsName = null;
                HashMap autologonDetails;
                Long accessControlId;
                Hashtable accessControlStatus;
                int count = 0;
                try (DataSet dataSet = selectQueryUtil.execute(query)) {
                    Long prevResId = null;
                    int index = 0;
                    hashOutput = null;
                    while (dataSet.next()) {
                        // All reads in this loop are by position, and every branch selects the
                        // same 61 columns in the same order: 1 PTRX_RID, 2 PTRX_AID, 3 PTRX_RNAME,
                        // 4 PTRX_DESC, 5 PTRX_LNAME, 6 PTRX_ATYPE, 7 PTRX_TIME, 8 PTRX_DNSN, 9
                        // PTRX_DEPT, 10 PTRX_LOTN, 11 PTRX_OSTYPE, 12 PTRX_RURL, 13 to 36 C1 to
                        // C24, 37 to 60 A1 to A24, and 61 PTRX_NOTES. A column added, dropped or
                        // moved in one branch makes that view read the wrong fields. This read
                        // sits outside the per-row try, so a failure here is not skipped. It ends
                        // the loop, and the outer handler returns what was collected so far.
                        resourceId = dataSet.getLong(1);
                        try {
                            accountId = dataSet.getLong(2);
                            resourceName = dataSet.getString(3);
                            resourceDescription = dataSet.getString(4);
                            osType = dataSet.getString(11);
                            // osId is derived from the OS type text in column 11 and is used only
                            // for the auto-logon lookup.
                            final Long osId = PersistenceHandler.getOsId(osType);
                            policy = PMPUtils.getResourcePolicy(resourceId);
                            department = dataSet.getString(9);
                            location = dataSet.getString(10);
                            resourceUrl = dataSet.getString(12);
                            resourceOwner = PMPUtils.getResourceOwner(resourceId.longValue());
                            dnsName = dataSet.getString(8);
                            accountName = dataSet.getString(5);
                            // Index 61 is PTRX_NOTES, the last selected column (12 fixed + 24 C +
                            // 24 A + 1). It is what the response reports as the account
                            // description.
                            accountDescription = dataSet.getString(61);
                            final boolean isFavouritePassword = PasswordUtils.isFavouritePassword(accountId, userId);
                            resCustomAttriLabelHash = PMPUtils.getResourceCustDetails(new Long(resourceId.longValue()), true);
                            accCustomAttriLabelHash = PMPUtils.getAccountCustDetails(accountId, true);
                            final String accountAccessTime = PMPNotificationUtils.getPassLastAccessTime(accountId);
                            final String accountModifiedTime = PMPNotificationUtils.getPassLastModifiedTime(accountId);
                            passwdId = PersistenceHandler.getPasswordId(accountId);
                            accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
                            // The STATUS from this lookup decides below whether the real password
                            // or only the status text goes into the response.
                            accessControlStatus = getAccessControlStatusForApi(userId.longValue(), passwdId.longValue());
                            autologonDetails = PMPAPIUtils.getResourceAutoLogonDetails(osId, resourceId, accountId, userId,
                                    passwdId);
                            // A resource is recognised by resourceId changing between consecutive
                            // rows, so all rows of one resource must arrive together. If they are
                            // split, the same resource appears twice under two indexes. On a
                            // change, the previous resource's accounts are stored under
                            // accountList<index> before the index moves on. For rows with resource
                            // ids 5, 5, 9 the map gets resId0=5 with two accounts, then resId1=9,
                            // whose list is stored only after the loop.
                            if (prevResId == null || (prevResId != null && !resourceId.equals(prevResId))) {
                                if (prevResId != null) {
                                    resultMap.put("accountList" + index, hashOutput);
                                    ++index;
                                }
                                resultMap.put("resId" + index, resourceId);
                                resultMap.put("resName" + index, resourceName);
                                resultMap.put("resDesc" + index, resourceDescription);
                                resultMap.put("osType" + index, osType);
                                resultMap.put("policy" + index, policy);
                                resultMap.put("dept" + index, department);
                                resultMap.put("dnsName" + index, dnsName);
                                resultMap.put("loct" + index, location);
                                resultMap.put("resourceURL" + index, resourceUrl);
                                resultMap.put("owner" + index, resourceOwner);
                                resultMap.put("resCustomField" + index,
                                        getCustomFieldsForApi(dataSet, true, resCustomAttriLabelHash));
                                // Each resource gets a fresh insertion-ordered account map, so its
                                // accounts keep the query's row order in the response.
                                hashOutput = new LinkedHashMap();
                            }
                            // This is a plain HashMap, so key order within one account entry is
                            // not kept.
                            final HashMap accountHash = new HashMap();
                            // This counts every row that got past the lookups above, across all
                            // resources, and is reported as numberOfRowsFetched. It can differ
                            // from totalRows, which counts distinct accounts before paging.
                            ++count;
                            accountHash.put("ACCOUNT ID", accountId);
                            accountHash.put("isFavPass", isFavouritePassword);
                            accountHash.put("ACCOUNT NAME", accountName);
                            accountHash.put("DESCRIPTION", accountDescription);
                            accountHash.put("LAST ACCESSED TIME", accountAccessTime);
                            accountHash.put("LAST MODIFIED TIME", accountModifiedTime);
                            final String passwordStatus = (String) accessControlStatus.get("STATUS");
                            String password = null;
                            // A reason is required only when the global setting is on and the user
                            // option is on too. With the setting off, the user option is never
                            // consulted.
                            boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
                            if (retrievalReason) {
                                retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
                            }
                            final boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId,
                                    accountId);
                            final boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
                            final String mobileNative = PMPAPIUtil.getMobileNative();
                            // The password is fetched only when the status is "****" or contains
                            // the localised check-in text. Any other status is passed through as
                            // is. A null STATUS throws here, and the row is skipped by the per-row
                            // handler.
                            if ("****".equals(passwordStatus) || passwordStatus
                                    .contains(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]"))) {
                                final Map<String, String> passwordMap = getPasswordForApi(passwdId, userId,
                                        PMPAPIConstants.MOBILE_PASSWORD_SYNC_REASON, null, fromIpAddress, true,
                                        mobileNative, clientType, auditTableName, sessionId);
                                password = passwordMap.get("PASSWORD");
                            }
                            // This falls back to the status text both when no retrieval was
                            // attempted and when the returned map has no PASSWORD. PASSWORD is
                            // therefore null only if the status itself is.
                            if (password == null) {
                                password = passwordStatus;
                            }
                            accountHash.put("PASSWORD STATUS", passwordStatus);
                            accountHash.put("PASSWORD", password);
                            accountHash.put("PASSWDID", passwdId);
                            accountHash.put("ISREASONREQUIRED", retrievalReason);
                            accountHash.put("IS_TICKETID_REQD", helpdeskRetrieve);
                            accountHash.put("IS_TICKETID_REQD_MANDATORY", retrievalHelpDesk);
                            // All three must hold for IS_TICKETID_REQD_ACW to be true. The checks
                            // short-circuit left to right, so accessControlId.longValue() is
                            // reached only when a request is required.
                            if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)
                                    && HelpDeskUtil.isHelpDeskAccessControlConfigured(accessControlId.longValue())
                                    && PMPUtils.isSettingEnabled("HELPDESKCONF")) {
                                accountHash.put("IS_TICKETID_REQD_ACW", true);
                            } else {
                                accountHash.put("IS_TICKETID_REQD_ACW", false);
                            }
                            accountHash.put("ACCOUNT CUSTOM FIELD",
                                    getCustomFieldsForApi(dataSet, false, accCustomAttriLabelHash));
                            accountHash.put("AUTOLOGONLIST", autologonDetails.get("AUTOLOGONHELPERLIST"));
                            accountHash.put("AUTOLOGONSTATUS", autologonDetails.get("AUTOLOGONHELPERSTATUS"));
                            // A validity of -1 means no TOTP for this account. In that case
                            // TOTP_VALIDITY is left out and IS_TOTP_CONFIGURED stays false. Any
                            // other value, including 0, counts as configured.
                            final int totpValidity = TOTPUtils.getTOTPValidity(accountId);
                            boolean isTOTPConfigured = false;
                            if (totpValidity != -1) {
                                isTOTPConfigured = true;
                                accountHash.put("TOTP_VALIDITY", totpValidity);
                            }
                            accountHash.put("IS_TOTP_CONFIGURED", isTOTPConfigured);
                            hashOutput.put(accountId.toString(), accountHash);
                        } catch (final Exception exception) {
                            PMPAPIPasswordUtil.logger.log(Level.FINEST, exception.getMessage(), exception);
                        }
                        // This is updated even when the row above threw, so a skipped row still
                        // counts as the current resource when the next row is compared.
                        prevResId = resourceId;
                    }
                    resultMap.put("numberOfRowsFetched", count);
                    // The last resource's account list is stored only here, since no later row
                    // triggers a change. With no rows at all this still writes accountList0 as
                    // null and numberOfRowsFetched as 0, with no resId0 or other resource keys.
                    resultMap.put("accountList" + index, hashOutput);
                }
            } catch (final Exception exception) {
                PMPAPIPasswordUtil.logger.log(Level.INFO, exception.getMessage());
                PMPAPIPasswordUtil.logger.log(Level.FINEST, exception.getMessage(), exception);
            }
            return resultMap;
        } catch (final Exception e) {
            PMPAPIPasswordUtil.logger.log(Level.INFO, e.getMessage());
            PMPAPIPasswordUtil.logger.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

	private static Criteria getRDPQueryCriteria(String derivedTableName, String viewType) throws Exception {
		return switch (viewType) {
			case "WINDOWSRDPPASSWORD" -> AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(derivedTableName, "WindowsRDP", false);
			case "LINUXSSHPASSWORD" -> AutoLogonHelperUtil.getOSTypeCriteriaForViewTemp(derivedTableName, "LinuxSSH", false);
			// Any other view type gets null, so callers must handle having no criteria.
			default -> null;
		};
	}

	/**
	 * Builds one entry per custom-field label whose trimmed name exactly matches a column name;
	 * other labels are skipped. The result is keyed by column name in label order. Any exception,
	 * including a failed decrypt, returns null instead of a partial map.
	 */
	public static Map<Object,Map> getCustomFieldsForApi(DataSet dataSet,boolean isResource,HashMap customAttriLabelHash){
		try{		

			Map cutomHashOutput = new LinkedHashMap();

			Set keySet = customAttriLabelHash.keySet();
			Iterator it = keySet.iterator();
			String label = null;
			while(it.hasNext()){
				HashMap customFieldHash = new HashMap();
				label = (String)it.next();

				//For Password Field
				for(int k=1;k<=3;k++){
					// Resource rows hold these columns at 30-32 and other rows at 54-56. Every
					// field type uses the same +24 shift, e.g. COLUMN_CHAR1 is at 13 or 37 and
					// COLUMN_FILE4 at 36 or 60. These offsets must follow the select order of the
					// query that built the DataSet.
					int columnIndex = 29+k;
					if(!isResource){
						columnIndex = 53+k;
					}
					String column = "COLUMN_SCHAR"+k;
					if(label.trim().equals(column)){
						// A missing value is reported as "-", never as null; the other field types
						// do the same.
						String value = "-";
						String tempVal = dataSet.getString(columnIndex);					
						if(tempVal!=null){
							value = PasstrixCryptoUtil.decrypt(tempVal); 
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Password");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);
						cutomHashOutput.put(column ,customFieldHash);
					}

				}

				//For Character Field
				for(int k=1;k<=9;k++){

					int columnIndex = 12+k;

					if(!isResource){
						columnIndex = 36+k;
					}

					String column = "COLUMN_CHAR"+k;
					if(label.trim().equals(column)){
						String value = "-";
						if(dataSet.getString(columnIndex) != null){

							value = (String.valueOf(dataSet.getString(columnIndex)));
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Character");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);		    		    
						cutomHashOutput.put(column,customFieldHash);
					}
				}


				//For Date Field
				for(int k=1;k<=4;k++){
					int columnIndex = 25+k;

					if(!isResource){
						columnIndex = 49+k;
					}

					String column = "COLUMN_DATE"+k;
					if(label.trim().equals(column)){
						String date = "-";
						// On MSSQL the stored text is returned unformatted, so the value shape
						// depends on the database.
						if(PersistenceHandler.isMSSQL){
							if(dataSet.getString(columnIndex) != null){
								date = String.valueOf(dataSet.getString(columnIndex));
							}
						}
						else{
							if(dataSet.getDate(columnIndex) != null){
								Date dt = dataSet.getDate(columnIndex);
								SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
								Timestamp stamp = new Timestamp(dt.getTime());
								date = dateFormat.format(stamp);
							}

						}

						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Date");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", date);
						cutomHashOutput.put(column,customFieldHash);
					}
				}

				//For Numeric Field
				for(int k=1;k<=4;k++){
					int columnIndex = 21+k;

					if(!isResource){
						columnIndex = 45+k;
					}

					String column = "COLUMN_LONG"+k;
					if(label.trim().equals(column)){
						String value = "-";
						if(dataSet.getString(columnIndex) != null){
							value = String.valueOf(dataSet.getString(columnIndex));
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "Numeric");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);		    		    
						cutomHashOutput.put(column,customFieldHash);
					}
				}

				//For File Field
				for(int k=1;k<=4;k++){

					int columnIndex = 32+k;

					if(!isResource){
						columnIndex = 56+k;
					}

					String column = "COLUMN_FILE"+k;
					if(label.trim().equals(column)){
						String value = "-";
						if(dataSet.getString(columnIndex) != null){

							value = (String.valueOf(dataSet.getString(columnIndex)));
						}
						customFieldHash.put("CUSTOMFIELDLABEL", customAttriLabelHash.get(label));
						customFieldHash.put("CUSTOMFIELDTYPE", "File");
						customFieldHash.put("CUSTOMFIELDCOLUMNNAME", column);
						customFieldHash.put("CUSTOMFIELDVALUE", value);		    		    
						cutomHashOutput.put(column,customFieldHash);
					}
				}
			}


			return cutomHashOutput;
		}
		catch(Exception e){
			return null;
		}
	}

	/**
	 * Returns only PASSWORD, or null on any failure other than PMPAPIException. A missing or
	 * non-numeric id property fails in parseLong and ends up as that null.
	 */
	public Map<Object ,Map> getAccountPasswordMap(Properties detailsProp,HttpServletRequest request)throws PMPAPIException{
		Map hashOutput = null;
		try{		
			hashOutput = new LinkedHashMap();
			Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));					

			Long passwdId = Long.parseLong(detailsProp.getProperty("PASSWDID"));
			Long accId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));

			Long resId = Long.parseLong(detailsProp.getProperty("RESOURCEID"));	

			PMPAPIPasswordUtil pmpAPIPasswordUtil = PMPAPIPasswordUtil.getInstance();
			Hashtable accountDetails = pmpAPIPasswordUtil.getAccountDetails(accId);
			pmpAPIPasswordUtil = PMPAPIPasswordUtil.getInstance();
			Map res = pmpAPIPasswordUtil.getResourceDetailsHash(resId);

			String osType = (String)res.get("OPERATING SYSTEM");

			String requestFrom = detailsProp.getProperty("REQUESTFROM");

			Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(userId.longValue(),passwdId.longValue());		       		        



			String reason = detailsProp.getProperty("REASON");
			String helpdeskId = detailsProp.getProperty("TICKETID");
			String fromIpAddress = ClientUtil.getRemoteHost(request);
			int clientType = PMPAPIUtil.getClientType(request);		       
			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionid = setSessionId(request);

			String passwordStatus = (String)accessControlStatus.get("STATUS");

			// An app name other than SDPOnDemand prefixes the audit reason with an app-specific
			// message. Chef and Puppet have their own messages and every other app gets the
			// generic one.
			if (reason == null)				
				reason = "";
			if (detailsProp.getProperty("APP_NAME") != null && !"SDPOnDemand".equals(detailsProp.getProperty("APP_NAME"))) {
				if ("Chef".equals(detailsProp.getProperty("APP_NAME")))
					reason = I18NUserUtil.getMsg("java.chef.audit.password.accessed") + " - " + reason;
				else if("Puppet".equals(detailsProp.getProperty("APP_NAME")))
					reason = I18NUserUtil.getMsg("java.puppet.audit.password.accessed") + " - " + reason;
				else 
					reason = I18NUserUtil.getMsg("java.sdp.audit.password.accessed") + " - " + reason;				

			}
			String password = null;			
			// A status that is neither "****" nor a check-in state allows only the owner. Others
			// get "ACCESS DENIED" and return early, skipping removeOperationStatus. The owner
			// keeps a null password and so receives the status text through the fallback below.
			if (!"****".equals(passwordStatus) && passwordStatus.indexOf(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]")) == -1) {
				boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
				if (!isOwner) {
					hashOutput.put("PASSWORD", "ACCESS DENIED");
					return hashOutput;
				}
			} else if(!PMPUserUtil.isUserWithAdminTypeRole(userId) && FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(ResourceUtils.getAccountId(passwdId), userId)) {
				password = "######";
			} else if(passwordStatus.indexOf("####")!=-1 && UserUtil.isWebAccessAllowed(userId)){
				password = "####";
			} else {
				// Only this branch calls getPasswordForApi, which receives the reason, ticket id,
				// client IP and session for the audit record.
				Map<String,String> passwordMap = PMPAPIPasswordUtil.getPasswordForApi(passwdId,userId,reason,helpdeskId,fromIpAddress,false,requestFrom,clientType,auditTableName,sessionid);
				password = passwordMap.get("PASSWORD");
			}       		 

			if(password==null){
				password = passwordStatus;
			}


			hashOutput.put("PASSWORD", password);

			if(hashOutput!=null && hashOutput.size()>0){
				removeOperationStatus(hashOutput);
			}



			return hashOutput;
		}
		catch(PMPAPIException apiex){
			throw apiex;
		}
		catch(Exception ee){			
			logger.log(Level.SEVERE, ee.getMessage(),ee);
			return null;
		}
	}	

	/**
	 * Returns flat keys GROUPIDn, GROUPNAMEn and GROUPOWNERIDn with n counting from 0. Only groups
	 * in userSharedGroupIds are included, so that list must hold Long ids. On error it logs and
	 * returns whatever was collected so far.
	 */
	public static Hashtable getGroupSubGroups(ArrayList userSharedGroupIds,Long groupId, Long groupOwnerId, boolean isParentNode) {
		Hashtable resourceGroupHashTable = new Hashtable();
		SelectQuery finalQuery   = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
		Column noOfParentsColumn = Column.getColumn("Ptrx_ResourceGroup", "NO_OF_PARENTS").maximum();
		noOfParentsColumn.setType(Types.BIGINT);
		noOfParentsColumn.setColumnAlias("LEVEL");
		finalQuery.addSelectColumn(noOfParentsColumn);
		long maxLevel = 0;
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
			 DataSet dataSet1   = selectQueryUtil.execute(finalQuery)) {
			while (dataSet1.next()) {
				// This aggregate yields at most one row, and maxLevel is one more than the deepest
				// NO_OF_PARENTS. For example, a deepest group with 2 parents gives maxLevel 3, so
				// tables t2 to t4 are joined below t1.
				maxLevel = 1 + dataSet1.getLong("LEVEL");
			}
			if (maxLevel != 0) {
				SelectQuery   subQuery        = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID", "PARENT_ID"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "NO_OF_PARENTS", "LEVEL"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
				List<Column> selectColumnList = new ArrayList<Column>();
				List<Join> joinList = new ArrayList<Join>();
				String tempAlias     = "t1";
				DerivedTable derivedTable = new DerivedTable(tempAlias, subQuery);
				// Each level joins the next group table on its parent id, walking down the hierarchy
				for (int i = 1; i <= maxLevel; i++) {
					selectColumnList.add(Column.getColumn("t" + i, "GROUPNAME", "lev" + i));
					selectColumnList.add(Column.getColumn("t" + i, "GROUPID", "levID" + i));
					selectColumnList.add(Column.getColumn("t" + i, "USERID", "levOwnerID" + i));
					// Table t(i+1) is the child of t(i). Each row therefore carries one path down
					// the hierarchy as lev1..levN, levID1..levIDN and levOwnerID1..levOwnerIDN.
					Criteria joinCriteria = new Criteria(Column.getColumn("t" + (i + 1), "PARENT_ID"), Column.getColumn("t" + i, "GROUPID"), 0);
					joinList.add(new Join(derivedTable, new Table("Ptrx_ResourceGroup", ("t" + (i + 1))), joinCriteria, 1));
				}
				finalQuery = new SelectQueryImpl(derivedTable);
				for (Join join : joinList) {
					finalQuery.addJoin(join);
				}
				finalQuery.addSelectColumns(selectColumnList);
				Criteria idCriteria = null;
				if (!isParentNode) {
					idCriteria = new Criteria(Column.getColumn(tempAlias, "GROUPID"), groupId, 0);
				} else {
					// A parent node matches its direct children that have the same owner.
					// Otherwise the path starts at the group itself.
					idCriteria = new Criteria(Column.getColumn(tempAlias, "PARENT_ID"), groupId, 0).and(new Criteria(Column.getColumn(tempAlias, "USERID"), groupOwnerId, 0));
				}
				finalQuery.setCriteria(idCriteria);
				finalQuery.addSortColumn(new SortColumn(Column.getColumn(tempAlias, "GROUPNAME"), true, false, null));
			} else {
				// When maxLevel is 0 the per-level loop below never runs, so these rows add
				// nothing and the result stays empty.
				finalQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GROUPNAME"));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID", "GROUPID"));
				finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID", "USERID"));
				finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "PARENT_ID"), groupId, 0));
			}
			// This runs inside the outer try, so selectQueryUtil is still open. dataSet2 closes
			// before it.
			try (DataSet dataSet2 = selectQueryUtil.execute(finalQuery)){
				int j = 0;
				while (dataSet2.next()) {
					int k = 0;
					for (int i = 1; i <= maxLevel; i++) {
						if (dataSet2.getLong("levID" + i) != 0) {
							String groupName = dataSet2.getString("lev" + i);
							Long grpId = dataSet2.getLong("levID" + i);
							Long grpOwnerId = dataSet2.getLong("levOwnerID" + i);
							// k limits each row to a single entry: the shallowest level that is
							// shared, non-zero and not groupId itself. Because of the GROUPNAME
							// sort, n follows name order.
							if (userSharedGroupIds.contains(grpId) && k == 0 && !(grpId.equals(groupId))) {
								resourceGroupHashTable.put(("GROUPID" + j), grpId);
								resourceGroupHashTable.put(("GROUPNAME" + j), groupName);
								resourceGroupHashTable.put(("GROUPOWNERID" + j), grpOwnerId);
								j++;
								k++;
							}
						}
					}
				}
			}
		} catch (Exception exception) {
			logger.log(Level.WARNING, exception.getMessage());
		}
		return resourceGroupHashTable;
	}

	public void getResourceTypeListForAPI(Map hashOutput) throws DataAccessException, Exception {		
		hashOutput.put("OPERATIONSTATUS","Success");
		hashOutput.put("MESSAGE",PMPAPIConstants.GET_RESOURCETYPE_SUCCESS);

		HashMap resourceTypeMap = PMPAPIUtil.getPMPResourceTypes();

		// Each resource type uses five keys, of which four are read here. For example, 15 entries
		// give 3 types with indexes 0 to 2.
		int resourceTypeMapSize =  resourceTypeMap.size()/5;

		for(int i=0;i<resourceTypeMapSize;i++){

			HashMap resTypeHash = new HashMap();
			String key1 = "OSID"+i;
			String key2 = "RESOURCETYPE"+i;
			String key3 = "RESOURCETYPEICON"+i;
			String key4 = "ISDEFAULTTYPE"+i;
			Long osId = (Long)resourceTypeMap.get(key1);
			resTypeHash.put("OSID",osId);
			resTypeHash.put("RESOURCE TYPE",resourceTypeMap.get(key2));
			resTypeHash.put("RESOURCE TYPE ICON", resourceTypeMap.get(key3));
			resTypeHash.put("ISDEFAULTRESOURCETYPE", resourceTypeMap.get(key4));
			// Types are keyed by their Long OSID next to the String keys OPERATIONSTATUS and
			// MESSAGE, so readers must expect mixed key types.
			hashOutput.put(osId,resTypeHash);
		}

	}

	public static Long getUserDefaultGroupId(Long userId) throws Exception{
		try {
			Table baseTable = new Table("Ptrx_ResourceGroup");
			SelectQuery query = new SelectQueryImpl(baseTable);			
			query.addSelectColumn(new Column("Ptrx_ResourceGroup", "GROUPID"));

			Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup","USERID"),userId,0);			
			cr = cr.and(new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"),"Default Group",2));
			query.setCriteria(cr);

			DataObject obj = PersistenceHandler.persistence.get(query);

			if (!obj.containsTable("Ptrx_ResourceGroup")) {
				return null;
			}

			Iterator it =  obj.getRows("Ptrx_ResourceGroup");			
			Long groupId = null;
			Row rw = null;
			// If several rows match, the last one read wins. Null is returned when there is no
			// match or on any exception.
			while(it.hasNext()){
				rw = (Row)it.next();
				groupId = (Long)rw.get("GROUPID");
			}
			return groupId;			
		} catch (Exception e) {
			return null;
		}
	}

	public static HashMap getResourceAccountDetails(String resource, String userAccount){
		try{
			HashMap hashOutput = null;
			hashOutput = new LinkedHashMap();
			DataObject obj = null;

			Table baseTable = new Table("Ptrx_Resource");

			SelectQuery query = new SelectQueryImpl(baseTable);

			//Join with the account table
			String[] confJoinCol1 = {"RESOURCEID"};
			String[] confJoinCol2 = {"RESOURCEID"};

			Column confColumn = new Column("Ptrx_Account","RESOURCEID");		

			query.addSelectColumn(confColumn);

			query.addSelectColumn(new Column("Ptrx_Account","ACCOUNTID"));
			query.addSelectColumn(new Column("Ptrx_Account","PASSWDID"));
			query.addSelectColumn(new Column("Ptrx_Account","RESOURCEID"));

			Join resourceConfJoin = new Join("Ptrx_Resource", "Ptrx_Account", confJoinCol1, confJoinCol2, 2);


			query.addJoin(resourceConfJoin);		
			Criteria cr = new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"),
					resource, 0, false);
			cr = cr.and(new Criteria(new Column("Ptrx_Account", "LOGINNAME"),userAccount, 0));		
			query.setCriteria(cr);
			obj = PersistenceHandler.persistence.get(query);	

			// Only the first account row is used. An unmatched resource and login pair returns an
			// empty map, while an exception returns null.
			if(obj.containsTable("Ptrx_Account")){	

				Row rw = obj.getRow("Ptrx_Account");
				hashOutput.put("RESOURCEID", rw.get("RESOURCEID"));
				hashOutput.put("ACCOUNTID",rw.get("ACCOUNTID"));
				hashOutput.put("PASSWDID",rw.get("PASSWDID"));
			}
			return hashOutput;
		}
		catch(Exception e){
			PMPAPIPasswordUtil.logger.log(java.util.logging.Level.INFO, e.getMessage());
			// The message is logged at INFO and the stack trace only at FINEST.
			PMPAPIPasswordUtil.logger.log(java.util.logging.Level.FINEST, e.getMessage(),e);
			return null;
		}
	}

	/**
     * Returns the Resource URL shared for the given user
     *
     * @param detailsProp request details (logged-in user, paging and search values)
     * @return HashMap list of shared Resource with details
     *
	 * @throws DataAccessException
	 * @throws Exception
     */
	public static HashMap getAllResourceURL(Properties detailsProp)
			throws DataAccessException, Exception {

		HashMap hashOutput = null;
		Map resDetails = null;
		hashOutput = new LinkedHashMap();
		Long userId = Long.parseLong(detailsProp.getProperty("LOGGEDINUSERID"));

		int startIndex = 0;
		int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;

		if (detailsProp.getProperty("STARTINDEX") != null) {
			startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
		}

		limit = Integer.parseInt(detailsProp.getProperty("LIMIT", String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));

		if (limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {

			hashOutput.put("message", I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
			hashOutput.put("statusCode", 40017);
			hashOutput.put("status", "Failed");
			return hashOutput;
		} else {
			if (limit > 0 && limit <= RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
				String searchType = detailsProp.getProperty("SEARCHTYPE");
				String searchColumn = detailsProp.getProperty("SEARCHCOLUMN");
				String searchValue = detailsProp.getProperty("SEARCHVALUE");

				resDetails = PMPAPIUtils.getSharedResourcesforApi(userId,
						detailsProp.getProperty("VIEWTYPE"), startIndex, limit, searchType, searchColumn, searchValue, null);
			} else {
				throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
			}
		}

		Long totalRows = (Long) resDetails.get("totalRows");
		Integer rowsFetched = (Integer) resDetails.get("numberOfRowsFetched");
		resDetails.remove("totalRows");
		resDetails.remove("numberOfRowsFetched");

		HashMap rowCountMap = new HashMap();
		rowCountMap.put("ALLRESOURCECOUNT", totalRows);
		hashOutput.put("numberOfRowsFetched", rowsFetched);
		hashOutput.put("ROWCOUNT", rowCountMap);

		int resDetailsSize = resDetails.size() / 8;
		hashOutput.put("numberOfRowsFetched", resDetailsSize);
		for (int i = 0; i < resDetailsSize; i++) {
			HashMap resourceIDHash = new HashMap();
			String key1 = "resId" + i;
			String key2 = "resUrl" + i;
			Long resID = (Long) resDetails.get(key1);
			Map recordingDetails = AMPConnector.ampAccess.webSessionRecordingDetails(resID);
			resourceIDHash.put("RESOURCE ID", resID);
			resourceIDHash.put("RESOURCE URL", resDetails.get(key2));

			/* Session Recording API specific keys */
			resourceIDHash.put("IS_RECORDING_ENABLED", recordingDetails.getOrDefault("wssEnabled", false));
			resourceIDHash.put("IS_RECORDING_DUPLICATE_TAB_DISABLED", recordingDetails.getOrDefault("duplicateDisable", false));
			resourceIDHash.put("IS_RECORDING_URL_LAUNCH", recordingDetails.getOrDefault("urlLaunch", false));

			hashOutput.put(resID.toString(), resourceIDHash);
		}

		return hashOutput;
	}

	/**
     * Returns all the owned and shared accounts for a given user.
     *
     * @param userId, accountId and resourceId, start index, limit
     * @return HashMap list of details of owned accounts.
     *
	 * @throws DataAccessException
	 * @throws Exception
     */
	public static HashMap getOwnedAndSharedAccountsMap(Long userId, Long resourceId, Long accountId,
			int startIndex, int limit) throws DataAccessException, Exception {

		HashMap resultHashMap = new LinkedHashMap();
		int index = 1;

		String derivedTableName = "Ptrx_Pwds";
		Criteria resourceAccountCriteria = null;
		
		if (accountId != null) {
			resourceAccountCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), accountId,
					0);
		} else if (resourceId != null) {
			resourceAccountCriteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), resourceId,
					0);
		}

		List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));

		SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);

		subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
		subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1)
				.and(resourceAccountCriteria));

		derivedTableName = "GROUPPASSWORDS";

		SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));

		if (limit != 0) {

			finalQuery.setRange(new Range(startIndex + 1, limit));
		}

		int rowsFetched = 0;

		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet ds = selectQueryUtil.execute(finalQuery)) {

			while (ds.next()) {
				HashMap resourceIdHashMap = new LinkedHashMap();
				resourceIdHashMap.put("RESOURCE NAME", ds.getString(1));
				resourceIdHashMap.put("ACCOUNT NAME", ds.getString(3));
				resourceIdHashMap.put("RESOURCE TYPE", ds.getString(5));
				resourceIdHashMap.put("ACCESS TYPE", ds.getString(4));
				Long resId = ds.getLong(6);
				resourceIdHashMap.put("OWNER", PMPUtils.getResourceOwner(resId.longValue()));
				resultHashMap.put(index, resourceIdHashMap);
				index++;
				rowsFetched++;
			}

		} catch (Exception exception) {

			logger.log(Level.INFO, exception.getMessage());
		}

		HashMap rowCountMap = new HashMap();
		rowCountMap.put("ALLRESOURCECOUNT", (long)rowsFetched);
		rowCountMap.put("numberOfRowsFetched", rowsFetched);
		resultHashMap.put("ROWCOUNT", rowCountMap);

		return resultHashMap;
	}
	
	public JSONObject getAccountDetailsJsonWithPassword(Long resourceId, Long accountId, Long userId, String reason,
			String ipAddress, int clientType) throws Exception {
		JSONObject accountJson = new JSONObject();
		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Account"));
		query.addSelectColumn(new Column("Ptrx_Account", "*"));
		query.addSelectColumn(new Column("Ptrx_Password", "*"));
		query.setCriteria(new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0));
		Join join = new Join("Ptrx_Account", "Ptrx_Password", new String[] { "PASSWDID" },
				new String[] { "PASSWDID" }, 2);
		query.addJoin(join);
		DataObject dobj = PersistenceHandler.persistence.get(query);
		if (dobj.containsTable("Ptrx_Account")) {
			Row accountRow = dobj.getFirstRow("Ptrx_Account");
			Row PasswordRw = dobj.getFirstRow("Ptrx_Password");
			Long passwdId = (Long) accountRow.get("PASSWDID");
			accountJson.put("NOTES", PasswordRw.get("DESCRIPTION"));
			accountJson.put("ACCOUNTNAME", accountRow.get("LOGINNAME"));

			String password = null;
			Hashtable accessControlStatus = getAccessControlStatusForApi(userId.longValue(), passwdId.longValue());
			String passwordStatus = (String) accessControlStatus.get("STATUS");
			if (!"****".equals(passwordStatus)
					&& passwordStatus.indexOf(I18NUserUtil.getMsg("java.GeneralTransformer.[Check_In]")) == -1) {
				boolean isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
				if (!isOwner) {
					accountJson.put("PASSWORD_REASON", "ACCESS DENIED");
				}
			} else {
				password = PMPAPIPasswordUtil.getPasswordForApi(passwdId, userId, reason, null, ipAddress, false, null,
						clientType);
			}
			if (password == null) {
				accountJson.put("PASSWORD_REASON", "Access control Status - " + passwordStatus);
				password = passwordStatus;
			}

			switch (password) {
			case "REASON REQUIRED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.PASSWORD_REASON_MESSAGE);
				break;

			case "TICKET ID REQUIRED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_MESSAGE);
				break;

			case "TICKET ID CORRECT REQUIRED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.PASSWORD_HELPDESK_REQUEST_ID_CORRECT_MESSAGE);
				break;

			case "ACCESS DENIED":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.USER_NOT_PERMITTED + " - "
						+ I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found"));
				break;

			case "ACCESS DENIED HELPDESK":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK);
				break;

			case "ACCESS DENIED HELPDESK_ADMIN":
				accountJson.put("PASSWORD_REASON", PMPAPIConstants.USER_NOT_PERMITTED_HELPDESK_ADMIN);
				break;
			}

			accountJson.put("PASSWORD", password);

			HashMap customAttriLabelHash = PMPUtils.getAccountCustDetails(accountId, true);
			Set keySet = customAttriLabelHash.keySet();
			Iterator keyit = keySet.iterator();
			HashMap customArr = new LinkedHashMap();
			String label = null;
			while (keyit.hasNext()) {
				HashMap hash = new HashMap();
				label = (String) keyit.next();
				for (int k = 1; k <= 3; k++) {
					String column = "COLUMN_SCHAR" + k;

					if (label.trim().equals(column)) {
						String value = null;
						String keyValue = (String) accountRow.get(column);
						if (keyValue != null) {
							value = PasstrixCryptoUtil.decrypt(keyValue);
							accountJson.put((String) customAttriLabelHash.get(label), value);
						}
					}
				}
				for (int k = 1; k <= 9; k++) {
					String column = "COLUMN_CHAR" + k;

					if (label.trim().equals(column)) {
						String value = (String) accountRow.get(column);
						if (value != null) {
							accountJson.put((String) customAttriLabelHash.get(label), value);

						}
					}
				}

				for (int k = 1; k <= 4; k++) {
					String column = "COLUMN_DATE" + k;

					if (label.trim().equals(column)) {
						Timestamp stamp = (Timestamp) accountRow.get(column);
						String date = null;
						if (stamp != null) {
							SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
							date = dateFormat.format(stamp);
						}
						if (date != null) {
							accountJson.put((String) customAttriLabelHash.get(label), date);
						}
					}

				}

				for (int k = 1; k <= 4; k++) {
					String column = "COLUMN_LONG" + k;

					if (label.trim().equals(column)) {
						String value = null;
						Long colValue = (Long) accountRow.get(column);
						if (colValue != null) {
							value = colValue.toString();
						}
						if (value != null) {
							accountJson.put((String) customAttriLabelHash.get(label), value);
						}
					}

				}
			}

		}
		return accountJson;
	}

	/**
	 * Builds a JSON object for one resource from its row, its system row and its custom columns.
	 * An unknown ID gives an empty object, not null.
	 */
	public JSONObject getResourceDetailsJson(Long resourceId) throws Exception {
    JSONObject resourceJson = new JSONObject();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
		queryImpl.addSelectColumn(new Column("Ptrx_Resource", "*"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceSystem", "*"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "*"));
		Join join = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
		queryImpl.addJoin(join);
		join = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, 2);
		queryImpl.addJoin(join);
		Criteria criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, 0);
		queryImpl.setCriteria(criteria);
		DataObject resDO = PersistenceHandler.persistence.get(queryImpl);
		// With no matching resource row the table is absent, and the method returns the empty
		// object.
		if(resDO.containsTable("Ptrx_Resource")){
			Row resourceRow = resDO.getFirstRow("Ptrx_Resource");
			Row resourceSystemRow = resDO.getFirstRow("Ptrx_ResourceSystem");
			resourceJson.put("RESOURCE_ID", resourceId);
			resourceJson.put("RESOURCE_NAME", resourceRow.get("RESOURCENAME"));
			resourceJson.put("RESOURCE_DESCRIPTION", resourceRow.get("RESOURCEDESC"));
			resourceJson.put("OPERATINGSYSTEM", resourceSystemRow.get("OPERATINGSYSTEM"));
			resourceJson.put("DNSNAME", resourceRow.get("IPADDRESS"));
			resourceJson.put("DEPARTMENT", resourceRow.get("DEPARTMENT"));
			resourceJson.put("LOCATION", resourceRow.get("LOCATION"));
			resourceJson.put("RESOURCE_URL", resourceRow.get("RESOURCEURL"));

			// Maps custom column names such as COLUMN_CHAR2 to their display labels. Each label
			// becomes a JSON key whose value is read from the matching column.
			HashMap resourceCustLabels = PMPUtils.getResourceCustDetails(resourceId, true);
			Set keySet = resourceCustLabels.keySet();
			Iterator keyit = keySet.iterator();
			String label = null;
			LinkedHashMap columnHashMap = new LinkedHashMap();
			while (keyit.hasNext())
			{
				HashMap jsonValues = new HashMap();
				label = (String) keyit.next();
				for (int k = 1; k <= 3; k++)
				{
					String column = "COLUMN_SCHAR" + k;
					// Labels are trimmed before matching, so stray spaces in a column name still
					// hit. Only SCHAR1 to 3, CHAR1 to 9, DATE1 to 4 and LONG1 to 4 are recognised;
					// other names are skipped.
					if (label.trim().equals(column))
					{
						String value = null;
						String keyValue = (String) resourceRow.get(column);
						// Null column values are left out, so the key is missing rather than set
						// to null.
						if (keyValue != null)
						{
							// SCHAR columns are stored encrypted and are returned here in plain
							// text.
							value = PasstrixCryptoUtil.decrypt(keyValue);
							resourceJson.put((String) resourceCustLabels.get(label), value);
						}
					}
				}
				for (int k = 1; k <= 9; k++)
				{
					String column = "COLUMN_CHAR" + k;
					if (label.trim().equals(column))
					{
						String value = (String) resourceRow.get(column);
						if (value != null)
						{
							resourceJson.put((String) resourceCustLabels.get(label), value);
						}
					}
				}
				for (int k = 1; k <= 4; k++)
				{
					String column = "COLUMN_DATE" + k;
					if (label.trim().equals(column))
					{
						Timestamp stamp = (Timestamp) resourceRow.get(column);
						String date = null;
						if (stamp != null)
						{
							// Formats with the default locale and time zone, giving a short month
							// name, the day without padding and a four-digit year.
							SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
							date = dateFormat.format(stamp);
						}
						if (date != null)
						{
							resourceJson.put((String) resourceCustLabels.get(label), date);
						}
					}
				}
				for (int k = 1; k <= 4; k++)
				{
					String column = "COLUMN_LONG" + k;
					if (label.trim().equals(column))
					{
						String value = null;
						Long colValue = (Long) resourceRow.get(column);
						if (colValue != null)
						{
							value = colValue.toString();
						}
						if (value != null)
						{
							resourceJson.put((String) resourceCustLabels.get(label), value);
						}
					}
				}
			}
		}
    return resourceJson;
	}
	/**
	 * Returns one page of resources keyed 0, 1, 2 and so on, next to the ROWCOUNT and
	 * numberOfRowsFetched entries. Returns null if the page query fails.
	 */
	public static HashMap getResourceTableJson(long limit, long offset, boolean isCountOnly)
	{
		try
		{
			HashMap resourceTableHashTable = new LinkedHashMap();
			Long rowCount = 0L;
			SelectQuery countQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			// The count is typed BIGINT so that getLong below reads it directly.
			Column resourceIdColumn = Column.getColumn("Ptrx_Resource", "RESOURCEID").count();
			resourceIdColumn.setType(Types.BIGINT);
			countQuery.addSelectColumn(resourceIdColumn);
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(countQuery);)
			{
				// The count query yields one row; the loop keeps its value.
				while (dataSet.next())
				{
					rowCount = dataSet.getLong(1);
				}
			}
			catch (Exception exception)
			{
				logger.log(Level.WARNING, exception.getMessage());
			}
			// Count-only callers get just TOTALCOUNT and no rows.
			if (isCountOnly)
			{
				resourceTableHashTable.put("TOTALCOUNT", rowCount);
				return resourceTableHashTable;
			}
			HashMap hashOutput = new LinkedHashMap();
			hashOutput.put("ALLRESOURCECOUNT", rowCount);
			resourceTableHashTable.put("ROWCOUNT", hashOutput);
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaPasswordRule", "AaaPasswordRule"), new Criteria(Column.getColumn("Ptrx_Resource", "PASSWDRULEID"), Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0), 2));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPARTMENT"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
			query.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "POLICY"));
			query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RESOURCETYPE"));
			// Ascending ID order keeps pages stable, so consecutive offsets neither skip nor
			// repeat rows.
			query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), true));
			// Range start is 1-based, so offset 0 with limit 25 fetches rows 1 to 25. Both values
			// are narrowed to int.
			query.setRange(new Range((int) offset + 1, (int) limit));
			int index = 0;
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query);)
			{
				while (dataSet.next())
				{
					HashMap resourceDetails = new LinkedHashMap();
					// Positions 1 to 10 follow the order of addSelectColumn above. Reordering the
					// selects shifts every value here.
					resourceDetails.put("Resource ID", dataSet.getResultSetAdapter().getObject(1));
					resourceDetails.put("Resource Name", dataSet.getResultSetAdapter().getObject(2));
					resourceDetails.put("Resource Description", dataSet.getResultSetAdapter().getObject(3));
					resourceDetails.put("Location", dataSet.getResultSetAdapter().getObject(4));
					resourceDetails.put("Resource URL", dataSet.getResultSetAdapter().getObject(5));
					resourceDetails.put("Department", dataSet.getResultSetAdapter().getObject(6));
					resourceDetails.put("Domain Name", dataSet.getResultSetAdapter().getObject(7));
					resourceDetails.put("IP Address", dataSet.getResultSetAdapter().getObject(8));
					resourceDetails.put("Associated Policy", dataSet.getResultSetAdapter().getObject(9));
					resourceDetails.put("Resource Type", dataSet.getResultSetAdapter().getObject(10));
					// Row keys are Integer indexes sharing the map with String keys. Callers can
					// walk 0 to numberOfRowsFetched - 1.
					resourceTableHashTable.put(index, resourceDetails);
					index++;
				}
			}
			resourceTableHashTable.put("numberOfRowsFetched", index);
			return resourceTableHashTable;
		}
		catch (Exception exception)
		{
			logger.log(Level.INFO, "Exception occured while fetching audit details... ", exception);
		}
		return null;
	}
	/**
	 * Same paging and return shape as getResourceTableJson, for accounts. Null is returned if the
	 * page query fails.
	 */
	public static HashMap getAccountTableJson(long limit, long offset, boolean isCountOnly)
	{
		try
		{
			HashMap accountTableHashTable = new LinkedHashMap();
			SelectQuery countQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
			Column accountIdColumn = Column.getColumn("Ptrx_Account", "ACCOUNTID").count();
			accountIdColumn.setType(Types.BIGINT);
			countQuery.addSelectColumn(accountIdColumn);
			Long rowCount = 0L;
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(countQuery);)
			{
				while (dataSet.next())
				{
					rowCount = dataSet.getLong(1);
				}
			}
			catch (Exception exception)
			{
				logger.log(Level.WARNING, exception.getMessage());
			}
			if (isCountOnly)
			{
				accountTableHashTable.put("TOTALCOUNT", rowCount);
				return accountTableHashTable;
			}
			HashMap hashOutput = new LinkedHashMap();
			// Uses the same ALLRESOURCECOUNT key as the resource table, although it holds the
			// account count.
			hashOutput.put("ALLRESOURCECOUNT", rowCount);
			accountTableHashTable.put("ROWCOUNT", hashOutput);
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
			query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("AaaPasswordRule", "AaaPasswordRule"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDRULEID"), Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
			query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID", "RESOURCEID"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "LOGINNAME"));
			query.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "POLICY"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS", "COMPLIANTSTATUS"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON", "COMPLIANTREASON"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS", "EXPIRYSTATUS"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "PASSWRDSYNCSTATUS", "PASSWORDSYNCSTATUS"));
			query.addSelectColumn(Column.getColumn("Ptrx_Account", "LASTSYNCUPDATEDTIME", "LASTSYNCUPDATEDTIME"));
			query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RESOURCETYPE"));
			query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), true));
			query.setRange(new Range((int) offset + 1, (int) limit));
			int index = 0;
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query);)
			{
				// Caches the connection mode per resource, so the integrity lookup runs once per
				// resource within a page instead of once per account.
				HashMap<Long, String> resourceIntegrationDetailsHash = new HashMap();
				while (dataSet.next())
				{
					HashMap accountRow = new LinkedHashMap();
					// Positions follow the select order: 1 account ID, 2 resource ID, 8 sync
					// status, 10 resource type.
					Long accountId = dataSet.getLong(1);
					Long resourceId = dataSet.getLong(2);
					String syncStatus = dataSet.getString(8);
					String resType = dataSet.getString(10);
					if (!resourceIntegrationDetailsHash.containsKey(resourceId))
					{
						Hashtable integrityDetailsHash = PMPNotificationUtils.getPassIntegrityDetailForRes(resourceId, resType);
						// String.valueOf turns a missing CONMODE into the text "null", which is
						// cached and passed on as is.
						resourceIntegrationDetailsHash.put(resourceId, String.valueOf(integrityDetailsHash.get("CONMODE")));
					}
					accountRow.put("User Account ID", accountId);
					accountRow.put("Resource ID", resourceId);
					accountRow.put("User Account", dataSet.getResultSetAdapter().getObject(3));
					accountRow.put("Associated Policy", dataSet.getResultSetAdapter().getObject(4));
					accountRow.put("Password Compliance Status", dataSet.getResultSetAdapter().getObject(5));
					accountRow.put("Password Non-compliance Reason", dataSet.getResultSetAdapter().getObject(6));
					accountRow.put("Password Expiry Status", dataSet.getResultSetAdapter().getObject(7));
					// The expiry date is looked up separately for every row.
					accountRow.put("Password Expiry Date", ResourceUtils.getExpiryDate(accountId, resourceId));
					accountRow.put("Password Sync Status", ResourceUtils.getAccountIntegrityStatusforReport(syncStatus, resourceIntegrationDetailsHash.get(resourceId)));
					accountRow.put("Password Sync Time", dataSet.getResultSetAdapter().getObject(9));
					accountTableHashTable.put(index, accountRow);
					index++;
				}
			}
			accountTableHashTable.put("numberOfRowsFetched", index);
			return accountTableHashTable;
		}
		catch (Exception exception)
		{
			logger.log(Level.INFO, "Exception occured while fetching audit details... ", exception);
		}
		return null;
	}
    
    public static HashMap getUserTableJson(long limit, long offset, boolean isCountOnly){
        try{
            HashMap userTableHashTable=new LinkedHashMap();
            Long rowCount=0L;
            SelectQuery countQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            countQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                
            Column userId2 = Column.getColumn("AaaUser", "USER_ID").count();
            // -5 is java.sql.Types.BIGINT, matching the getLong read below.
            userId2.setType(-5);
            countQuery.addSelectColumn(userId2);
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(countQuery))
            {           
                while (dataSet.next()){
                        rowCount = (Long) dataSet.getLong(1);
                    }
            } 
            catch (Exception e){
                // If the count fails, rowCount stays 0 and the page is still built.
                logger.log(Level.WARNING, e.getMessage());
            }
            if(isCountOnly) {
            userTableHashTable.put("TOTALCOUNT",rowCount);
            return userTableHashTable;
            }
            else{
            HashMap hashOutput=new LinkedHashMap();
            hashOutput.put("ALLRESOURCECOUNT",rowCount);
            userTableHashTable.put("ROWCOUNT",hashOutput);
            SelectQuery query = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID", "USER_ID"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
            CaseExpression lastNameCE = new CaseExpression("lastname");
            // A null last name becomes an empty string so CONCAT still yields the middle name.
            // MIDDLE_NAME "J" with a null LAST_NAME gives "J ".
            lastNameCE.addWhen(new Criteria(Column.getColumn("AaaUser", "LAST_NAME"),null,0),"");
            lastNameCE.elseVal(Column.getColumn("AaaUser", "LAST_NAME"));
            Column fullNameColumn = Column.createFunction("CONCAT", new Object[] { Column.getColumn("AaaUser", "MIDDLE_NAME"), " ", lastNameCE });
            fullNameColumn.setDataType("CHAR");
            fullNameColumn.setColumnAlias("FULLNAME");
            query.addSelectColumn(fullNameColumn);
            query.addSelectColumn(Column.getColumn("AaaRole", "NAME", "Role"));
            query.setGroupByClause(new GroupByClause(Arrays.asList(new GroupByColumn(fullNameColumn, false))));
            query.addSortColumn(new SortColumn(Column.getColumn("AaaUser", "USER_ID"), true));
            // Converts the zero-based offset into Range's starting index: offset 20 with limit 10
            // asks for rows 21 to 30. Both longs are cast to int, so values above
            // Integer.MAX_VALUE wrap.
            query.setRange(new Range((int)offset + 1, (int)limit));
            int tableItr = 0;
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(query))
            {           
                while (dataSet.next()){
                        HashMap userRow = new LinkedHashMap();
                        userRow.put("User ID",dataSet.getResultSetAdapter().getObject(1));
                        userRow.put("User Name",dataSet.getResultSetAdapter().getObject(2));
                        userRow.put("Full Name",dataSet.getResultSetAdapter().getObject(3));
                        userRow.put("User Role",dataSet.getResultSetAdapter().getObject(4));
                        // Rows are keyed by Integers from 0 and share the map with the string keys
                        // ROWCOUNT and numberOfRowsFetched. The LinkedHashMap keeps ROWCOUNT
                        // first.
                        userTableHashTable.put(tableItr,userRow);
                        tableItr++;                        
                    }
            } 
            userTableHashTable.put("numberOfRowsFetched",tableItr);
            return userTableHashTable;
            }
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception occured while fetching audit details... ",e);
            // Any failure outside the count query gives the caller null rather than a partial map.
            return null;
        }
    }
    public static HashMap getUserAccountShareTableJson(Integer offset ,Integer limit ) {

        QueryUtil quObj = new QueryUtil();
        ResultSet dataSet = null;
        HashMap userAccountShareTableHash = new LinkedHashMap();
        try {
            // The snapshot table is emptied and refilled only when offset is null or 1. Later
            // pages read the rows left by that call, so paging must start at offset 1 to see
            // current shares.
            if (offset==null || offset==1){
            DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_DummyShareDetails");
            PersistenceHandler.persistence.delete(deleteQuery);
            String query = ResourceTabHandler.NewPasswordInventoryExportQuery(null, true, null);
            if (PersistenceHandler.isPGSQL) 
            {
                // With no column list, the selected values fill the table's columns by position.
                // The select order must match the column order of Ptrx_DummyShareDetails.
                query = "INSERT INTO Ptrx_DummyShareDetails ( SELECT RESOURCEID, ACCOUNTID, USERID, \"PasswdIntAccessType1\" from ( " + query + " ) as dummyTable )";
            }
            else if (PersistenceHandler.isMSSQL) 
            {
            query = "INSERT INTO Ptrx_DummyShareDetails (RESID,ACCID,USERID,ACCESSTYPE) SELECT RESOURCEID, ACCOUNTID, USERID, \"PasswdIntAccessType1\" from (" + query + " ) as dummyTable";
            }
            quObj.executeUpdate(query);
            }
            SelectQuery selectQuery  = new SelectQueryImpl(new Table("Ptrx_DummyShareDetails"));
            selectQuery .addSelectColumn(new Column("Ptrx_DummyShareDetails","*"));
            HashMap hashOutput=new LinkedHashMap();
            // Counted on a clone taken before the range and sort are added, so the total covers
            // every snapshot row rather than one page.
            hashOutput.put("ALLRESOURCECOUNT",PersistenceUtil.getRowCount((SelectQuery) selectQuery .clone()));
            userAccountShareTableHash.put("ROWCOUNT",hashOutput);
            if(offset!=null && limit!=null)
            {
                // The offset goes to Range unchanged here, unlike in getUserTableJson, so offset 1
                // names the first row.
                selectQuery .setRange(new Range(offset,limit));
            }
            selectQuery .addSortColumn(new SortColumn("Ptrx_DummyShareDetails","USERID",true));
             PersistenceHandler.persistence.get(selectQuery );
             int count = 0;
             DataObject shareDobj = PersistenceHandler.persistence.get(selectQuery);
             int rowsFetched=0;
             if (shareDobj.containsTable("Ptrx_DummyShareDetails"))
             {
                 Iterator shareItr = shareDobj.getRows("Ptrx_DummyShareDetails");
                 int i =1;
                 while (shareItr.hasNext())
                 {
                     count = count+1;
                     Row shareRow = (Row) shareItr.next();
                     HashMap shareMap = new LinkedHashMap();
                     shareMap.put("Resource ID", shareRow.get("RESID"));
                     shareMap.put("User Account ID", shareRow.get("ACCID"));
                     shareMap.put("User ID", shareRow.get("USERID"));
                     String value = String.valueOf(shareRow.get("ACCESSTYPE"));
                     shareMap.put("Access Type", ResourceTabHandler.getAccessType(value) );
                     // Row keys here start at 1.
                     userAccountShareTableHash.put(i,shareMap);
                     i++;    
                     rowsFetched++;
                 }
             }
            HashMap rowCountMap = new HashMap();
            rowCountMap.put("ALLRESOURCECOUNT", (long)rowsFetched);
            rowCountMap.put("numberOfRowsFetched", rowsFetched);
            // This replaces the ROWCOUNT entry stored from the unranged count. Callers therefore
            // receive this page's row count under both ALLRESOURCECOUNT and numberOfRowsFetched.
            userAccountShareTableHash.put("ROWCOUNT", rowCountMap);
        } catch (Exception e) {
            // On failure the partly filled map is still returned, not null.
            logger.log(Level.INFO, "Exception occured while fetching audit details... ",e);
        } finally {
            quObj.safeClose(dataSet);
        }
        return userAccountShareTableHash;
    }
    /**
     * Returns 0 when no rule set a code, 1 for a missing ticket ID where one is required, and 2
     * for a ticket ID that fails the pattern. It returns 3 for a missing required reason, 4 or 5
     * for a failed ticket check (with and without HDACCESS), and 6 for validated access. Later
     * steps overwrite earlier codes: a missing reason (3) hides 1 or 2, and the access branch can
     * replace any of them.
     */
    public static int validateHelpDeskId(Long accountId, Long userId, String reason, String helpdeskReqId, String ipAddress,
			int clientType, String auditTableName, Long sessionId) throws Exception {
		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		String userName = PMPUtils.getUserName(userId);
		String message = "ACCESS DENIED";
        String addReason = reason;
		int resultCode = 0;
		// The reason is mandatory only when both the global setting and the user's own option are
		// on.
		boolean retrievalReason = PMPUtils.isSettingEnabled("RETRIEVALREASON");
		if (retrievalReason) {
			retrievalReason = PMPUtils.isUserOptionEnabled(userId, "RETRIEVALREASON");
		}

		boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);

		boolean noRetrievalHelpDesk = HelpDeskUtil.isNoRetrievalHelpDeskEnabled(userId);

		boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);

		// When this account does not require a ticket but the user has helpdesk retrieval, a
		// failed ticket check does not block, and the flow falls through to code 6.
		if (!retrievalHelpDesk && (helpdeskRetrieve) && (!noRetrievalHelpDesk)) {
			noRetrievalHelpDesk = true;
		}

		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());

                // Accepts one or more letters, digits, spaces, hyphens, underscores or dots.
                // "INC-1024_a.b" matches; "ID#5" does not.
                String helpDeskIdRegEx = "^[a-zA-Z0-9 \\-\\_\\.]+$";
                
               

		if (retrievalHelpDesk) {
			if (helpdeskReqId == null || "".equals(helpdeskReqId.trim())) {
				resultCode = 1;
			}
                        else if(!helpdeskReqId.matches(helpDeskIdRegEx)) {
                                resultCode = 2;
                        }
		}
		if (retrievalReason) {
			if (reason == null || "".equals(reason.trim())) {
				resultCode = 3;
			}
		}
		
		// The NA placeholder fills the audit text only when a reason is optional. A blank
		// mandatory reason was already flagged with code 3.
		if ((addReason == null || "".equals(addReason.trim()))&& !retrievalReason) {
			addReason = I18NUtil.getMsg("java.AddAccountAction.NA");
		}
		String[] accDet = PersistenceHandler.getAccountName(passwdId);
		String accName = accDet[0];
		String resourceName = accDet[1];

		// Any other access state is audited as a failed validation, and the code from the input
		// checks above is returned unchanged.
		if (AccessControlUtils.isChangePasswordAllowed(passwdId.longValue(), userId.longValue()) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
			boolean isOwner = false;
			
			// isOwner is looked up only for non-super-admins; a super admin passes without it.
			if (!isSuperAdmin) {
				isOwner = PasswordUtils.isPasswordOwner(passwdId, userId);
			}

			if (helpdeskRetrieve && (isSuperAdmin || isOwner)) {
				boolean noHelpDeskCheck = false;
				HashMap resultMap = null;
				boolean result = false;
				boolean hdAccess = false;
				String auditReason = null;
				// A blank ticket ID that the account does not require skips the helpdesk lookup
				// and counts as a passed check.
				if ((helpdeskReqId == null || "".equals(helpdeskReqId.trim())) && !retrievalHelpDesk) {
					noHelpDeskCheck = true;
					result = true;
					helpdeskReqId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
				} else {

					if (helpdeskReqId == null) {
						return resultCode;
					}
					helpdeskReqId = helpdeskReqId.trim();
					resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskReqId, passwdId, userId, "RETRIEVAL");
					// RESULT and HDACCESS are unboxed, so both keys must be present in the
					// returned map.
					result = (Boolean) resultMap.get("RESULT");
					hdAccess = (Boolean) resultMap.get("HDACCESS");
					auditReason = (String) resultMap.get("AUDITREASON");
				}
				if (!result && !noRetrievalHelpDesk) {
					if (hdAccess) {
						resultCode = 4;
						// The audit text takes the form "<audit reason> - <ticket label>--<ticket
						// ID> - <reason label>--<reason>".
						reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")
								+ "--" + helpdeskReqId;
						reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--"
								+ addReason;

						PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress,
								AuditConstants.ticketIDValidationFailed, reason, null, null, auditTableName, clientType,
								helpdeskReqId, sessionId);
					} else {
						resultCode = 5;
						reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")
								+ "--" + helpdeskReqId;
						reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--"
								+ addReason;

						PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress,
								AuditConstants.ticketIDValidationFailed, reason, null, null, auditTableName, clientType,
								helpdeskReqId, sessionId);
					}
				} else {
					resultCode = 6;
					reason = auditReason + " - " + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id")
							+ "--" + helpdeskReqId;
					reason = reason + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + "--"
							+ addReason;

					PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidated, reason, null, null,
							auditTableName, clientType, helpdeskReqId, sessionId);
				}
			} else {
				// A user who is neither super admin nor owner is audited as failed, but no code is
				// set here. The input-check code, often 0, is returned.
				if (!isSuperAdmin && !isOwner) {
					PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidationFailed, addReason,
							null, null, auditTableName, clientType, null, sessionId);
				} else {
					resultCode = 6;

					PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidated, addReason, null, null,
							auditTableName, clientType, null, sessionId);
				}
			}
		} else {

			PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.ticketIDValidationFailed, addReason, null, null,
					auditTableName, clientType, null, sessionId);
		}

		return resultCode;
	}
    
    /**
     * Checks run in order and the first failure wins. A missing time gives 42106, a start in the
     * past 42103, and an end in the past 42104. An end before the start, equal to the start, or
     * equal to now gives 42105. A valid interval keeps STATUS_CODE -1.
     */
    public static JSONObject validateAccessTimeInterval (Date startTime, Date endTime) throws Exception {
		JSONObject resultJSON =new JSONObject();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		simpleDateFormat.setLenient(false);
		String message="";
		boolean isValidInterval = true;
		int apiStatusCode = -1;
		if (startTime == null || endTime == null) {
			message = I18NUserUtil.getMsg("java.restapi.AccessControl.Needed_startTime_endTime");
			apiStatusCode = 42106;
			isValidInterval = false;
		} else {
			// Formatting and parsing back drops the milliseconds, so 10:15:30.742 becomes
			// 10:15:30.000. A start time within the current second is therefore not treated as
			// past.
			Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
			if (startTime.before(currentDate)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_startDate");
				apiStatusCode = 42103;
				isValidInterval = false;
			} else if (endTime.before(currentDate)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endDate");
				apiStatusCode = 42104;
				isValidInterval = false;
			} else if (endTime.before(startTime)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endTime");
				apiStatusCode = 42105;
				isValidInterval = false;
			} else if (startTime.equals(endTime) || currentDate.equals(endTime)) {
				message = I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endTime");
				apiStatusCode = 42105;
				isValidInterval = false;
			}
		}

		resultJSON.put("STATUS", isValidInterval);
		resultJSON.put("MESSAGE", message);
		resultJSON.put("STATUS_CODE", apiStatusCode);
		return resultJSON;

			}


    
    public static Criteria getSDPCriteria(String columnValue) {
        String[] values = columnValue.split(",");
        ArrayList<String> inValues = new ArrayList<>();
        for (String val : values) {
            String escapedVal = ClientUtil.checkAndEscapeSQLValueString(val.trim());
            inValues.add(escapedVal.toUpperCase());
        }
        String[] otString = new String[inValues.size()];
        otString = inValues.toArray(otString);
        String derivedTableName = "ResourceTable";
        Column column = AdvanceSearch.getTableNameTemp(derivedTableName, "Ptrx_Resource@RESOURCENAME");
        column.setDataType("CHAR");
        Criteria criteria = new Criteria(column, otString, 8);
        Column column1 = AdvanceSearch.getTableNameTemp(derivedTableName, "Ptrx_Resource@IPADDRESS");
        column1.setDataType("CHAR");
        criteria = criteria.or(new Criteria(column1, otString, 8));
        return criteria;
    }
    
    public void getAllResourcesBasicDetails(Long userId, Map hashOutput, String viewType, int startIndex,
            int limit, String searchType, String searchColumn, String searchValue) throws DataAccessException, Exception {

        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE);
        // searchValue must be non-null, because getSDPCriteria splits it before the lookup runs.
        Criteria resInvCriteria = getSDPCriteria(searchValue);
        Map resDetails = PMPAPIUtils.getSharedResourcesforApi(userId, viewType, startIndex, limit, searchType, searchColumn,searchValue,resInvCriteria);
        Long totalRows = (Long) resDetails.get("totalRows");
        // totalRows is removed first so the remaining map size divides evenly into resource
        // entries.
        resDetails.remove("totalRows");
        HashMap rowCountMap = new HashMap();
        rowCountMap.put("ALLRESOURCECOUNT", totalRows);
        hashOutput.put("ROWCOUNT", rowCountMap);
        // each resource takes eight keys in resDetails
        int resDetailsSize = resDetails.size()/8;
        for (int i = 0; i < resDetailsSize; i++) {
            HashMap resourceIDHash = new HashMap();
            String key1 = "resId" + i;
            String key2 = "resName" + i;
            String key3 = "resDesc" + i;
            String key4 = "resType" + i;
            // Only four of each resource's keys are read. Each resource is stored under its ID
            // string, so a repeated ID replaces the earlier entry, and a missing resId key throws
            // on toString.
            Long resID = (Long) resDetails.get(key1);
            resourceIDHash.put("RESOURCE ID", resID);
            resourceIDHash.put("RESOURCE NAME", resDetails.get(key2));
            resourceIDHash.put("RESOURCE DESCRIPTION", resDetails.get(key3));
            resourceIDHash.put("RESOURCE TYPE", resDetails.get(key4));
            hashOutput.put(resID.toString(), resourceIDHash);
        }
    }

}
