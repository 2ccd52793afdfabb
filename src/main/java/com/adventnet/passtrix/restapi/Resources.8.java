package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Every endpoint here reads the caller's id from the request attribute LOGGEDINUSERID as a numeric
 * String. A missing or non-numeric value makes Long.parseLong throw NumberFormatException before
 * any check runs.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    @Context
    HttpServletRequest request;

    /**
     * Deletes or trashes one account of a resource. The steps run in a fixed order, and the first
     * one that fails decides the response: slave refusal, input parsing, XSS check, role check,
     * account-in-resource check, ownership or share check, in-use checks, then the delete.
     * msgFormat is never read, so every response here passes true as its first flag.
     */
    @Path("/{resourceid}/accounts/{accountid}")
    @DELETE
    public String deleteAccount(@PathParam("outputformat") String msgFormat, @PathParam("resourceid") Long resId, @PathParam("accountid") Long accId, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String methodName = "DELETE ACCOUNT";
        boolean rpcXSSException = false;
        String message = null;
        Long deleteType = 0L;
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        ArrayList ownedResources = null;
        Long[] authorizedAccountIds = null;
        HashMap<String, Long[]> authorizedResult = null;

        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        // Nothing is read or validated on a slave or MSSQL slave; the request is refused outright.
        if (isSlave || isMSSQLSlave) {
            return PMPAPIUtil.getInstance().getResponse(true, methodName, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
        }

        JSONObject jsonObj = null;
        // Malformed JSON is rejected here, before the XSS validation below sees the raw text.
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // Any exception thrown by the XSS validation is also reported as an input format error.
        if (inputData != null) {
            try {
                PMPAPIUtil.getInstance();
                rpcXSSException = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
                if (rpcXSSException) {
                    return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
                }
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        // With no input data, deleteType stays 0, the non-trash delete. Input that parses but
        // lacks "operation" or "Details" makes getJSONObject throw JSONException, which escapes
        // this method.
        if (StringUtil.isValid(inputData)) {
            JSONObject operationObj = jsonObj.getJSONObject("operation");
            JSONObject detailsObj = operationObj.getJSONObject("Details");
            deleteType = PMPAPIUtils.getDeleteType(detailsObj.optString("deleteType", ""));
        }

        // deleteType 1 moves the account to trash instead of deleting it
        String role = 1L == deleteType.longValue() ? Roles.FeatureRole.get("ResourceTrash").roleName
                : Roles.FeatureRole.get("UserAccount_Delete").roleName;
        // The feature role checked depends on deleteType, so trashing and deleting need different
        // permissions.
        if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get(role).roleName)) {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
        }

        // The account must belong to the given resource. When getResAccountIds returns null, this
        // membership check is skipped.
        ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
        if (resAccountIds != null && !resAccountIds.contains(accId)) {
            return PMPAPIUtil.getInstance().getResponse(true, methodName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
        }
        // A super admin skips both lookups. An owner of the resource needs no per-account check.
        // Anyone else is checked for "complete" access to this one account.
        if (!ResourceUtils.isSuperAdmin(userId)) {
            ownedResources = AccessControlUtils.getOwnedResources(userId);
            if (!ownedResources.contains(resId)) {
                authorizedResult = AuthorizationUtil.isAccountAccessible(userId, "complete", new Long[]{accId});
                authorizedAccountIds = authorizedResult.get("AUTHORIZED");
            }
        }

        boolean isAuthorized = false;
        if (ResourceUtils.isSuperAdmin(userId)) {
            isAuthorized = true;
        } else if (ownedResources != null && ownedResources.contains(resId)) {
            isAuthorized = true;
        } else if (authorizedAccountIds.length > 0 && authorizedAccountIds[0].equals(accId)) {
            isAuthorized = true;
        }

        if (isAuthorized) {
            HashMap isAccountUsedForSetting = new HashMap();
            // Setting the system property delacc.ignore.checks to true skips all three in-use
            // checks. The default is "false".
            boolean ignoreAccDelCheck = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("delacc.ignore.checks", "false"));
            if (!ignoreAccDelCheck) {
                isAccountUsedForSetting = ResourceUtils.isAccountUsedForSettings(accId);
                boolean isLSAccount = LandingServerUtils.isAccountUsedByLandingServer(accId);
                boolean isAccountUsedForPTA = PAMConnector.pamAccess.isAccountUsedForPTA(accId);

                // Settings usage is reported first, then landing server use, then PTA use; only
                // the first hit is returned.
                if ((isAccountUsedForSetting != null) && (!isAccountUsedForSetting.isEmpty())) {
                    message = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed") + " " + (String) isAccountUsedForSetting.get("MESSAGE");
                    return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
                } else if (isLSAccount) {
                    message = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed") + " " + I18NUserUtil.getMsg("java.DeleteAccountAction.Account(s)_used_by_landing_server");
                    return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
                } else if (isAccountUsedForPTA) {
                    message = I18NUserUtil.getMsg("java.DeleteAccountAction.Account_deletion_not_completed") + " " + I18NUserUtil.getMsg("java.DeleteAccountAction.Account(s)_used_for_PTA.api.failure");
                    return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
                }
            }

            // The name is read before the delete so the success message can still name the
            // account.
            String accName = PMPUtils.getAccountName(accId);
            // deleteAccounts is keyed by password id, not account id. deleteType is passed
            // through, so the trash-or-delete choice is made there. The password details are then
            // removed by account id.
            PersistenceHandler.deleteAccounts(new String[]{PersistenceHandler.getPasswordId(accId).toString()}, userName, ipAddress, null, deleteType);
            ResourceUtils.deletePasswordDetails(new String[]{accId.toString()});

            if (1L == deleteType.longValue()) {
                message = I18NUserUtil.getMsg("java.TrashHandler.Account_Trashed");
            } else {
                message = I18NUserUtil.getMsg("java.deleteAccount.Account__sysName_deleted_successfuly", new String[]{accName});
            }
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, true);
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false);
        }
    }

    /**
     * Looks up a resource id by the name in the path. Any JSON input must parse but only feeds
     * getAsProperties.
     */
    @GET
    @Path("resourcename/{resourcename}")
    public String getResourceIDFromName(@PathParam("outputformat") String msgFormat, @PathParam("resourcename") String resName, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String methodName = "GET_RESOURCEID";
        String requestUrl = "";
        Element inputXML = null;
        JSONObject jsonObj = null;
        if (inputData != null) {
            try {
                jsonObj = new JSONObject(inputData.trim());
            } catch (Exception ex) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
            }
        }

        boolean isJson = false;
        if (msgFormat.trim().equals("json")) {
            isJson = true;
        }

        if (jsonObj != null || inputXML != null) {
            PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        Long resId = PersistenceHandler.getResourceId(resName, null);

        // The LinkedHashMap keeps RESOURCEID first in the output. The map is only returned when
        // the id is non-null.
        HashMap hashOutput = new LinkedHashMap();
        hashOutput.put("RESOURCEID", resId);
        if (resId != null) {
            boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "readonly", resId);
            if (!isResourceAccessible) {
                String message = I18NUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found_Not_Shared");
                // A resource that exists but is not readable by the caller gets code 40003, not
                // the name-does-not-exist message.
                return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false, 40003);
            }
            return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, hashOutput, requestUrl, PMPAPIConstants.RESOURCENAME_SUCCESS_MESSAGE);
        } else {
            String message = I18NUtil.getMsg("java.restapi.resources.create.resourceNameDoesNotExists", new String[]{resName});
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }
    /**
     * Same lookup as above, but the name comes from the resourceName query parameter. The lookup
     * runs before the XSS check, yet nothing is returned until the check passes. A missing name
     * reaches getResourceId as null.
     */
    @GET
    @Path("id")
    public String getResourceIDFromNameQueryParam(@PathParam("outputformat") String jsonOutputFormat) throws PMPAPIException, Exception {

        String methodName = "GET_RESOURCEID";
        String resName = request.getParameter("resourceName");
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        Long resId = PersistenceHandler.getResourceId(resName, null);
        HashMap hashOutput = new LinkedHashMap();
        hashOutput.put("RESOURCEID", resId);
        try {
            boolean isXssInput = PMPAPIUtil.validateXSSInput(request);
            if (isXssInput) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, AuditConstants.harmfulContentEntered, false);
            }

        } catch (Exception ex) {
            return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
        }

        if (resId != null) {
            boolean isResourceAccessible = AuthorizationUtil.isResourceAccessible(userId, "readonly", resId);
            if (!isResourceAccessible) {
                String message = I18NUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found_Not_Shared");
                return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false, 40003);
            }
            return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, hashOutput, "", PMPAPIConstants.RESOURCENAME_SUCCESS_MESSAGE);
        } else {
            String message = I18NUtil.getMsg("java.restapi.resources.create.resourceNameDoesNotExists", new String[]{resName});
            // An unknown name gets code 41005 here, unlike the path-based variant.
            return PMPAPIUtil.getInstance().getResponse(true, methodName, message, false,41005);
        }
    }

    /**
     * Returns resource details plus account details including the password. The audit reason is
     * passed along with the caller's IP address and client type.
     */
    @GET
    @Path("/getResourceAccountDetails")
    public String getResourceAccountDetails(@PathParam("outputformat") String msgFormat, @QueryParam("RESOURCEID") Long resId, @QueryParam("ACCOUNTID") Long accId) throws PMPAPIException, Exception {
        String methodName = "GET RESOURCE ACCOUNT DETAILS";
        String requestUrl = "";
        String message = "SUCCESS";
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String userName = PMPUtils.getUserName(userId);
        int clientType = PMPAPIUtil.getClientType(request);
        String appName = request.getParameter("APP_NAME");
        String jenkinsJobName = request.getParameter("JENKINS_JOBNAME");
        String resourceName = "";
        String accountName = "";
        String reason = AuditConstants.passwordRetrieved;
        // A Jenkins job name takes precedence over APP_NAME, and only "ANSIBLE" gets its own
        // plugin reason. Client types 12 and 11 then override either one.
        if(jenkinsJobName != null && !jenkinsJobName.isEmpty()) {
            reason = I18NUtil.getMsg("java.Api.Password_retrieved_jenkins_reason", new String[]{jenkinsJobName});
        }
        else if("ANSIBLE".equals(appName)) {
            reason = I18NUtil.getMsg("java.Api.Password_retrieved_by_plugin", new String[]{appName});
        }
        // client type 12 is Puppet, 11 is Chef
        if (clientType == 12) {
            reason = I18NUserUtil.getMsg("java.puppet.audit.resource.accessed");
        }
        if (clientType == 11) {
            reason = I18NUserUtil.getMsg("java.chef.audit.resource.accessed");
        }

        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }

        // Both the resource and the account must be readonly-accessible; failing either gives the
        // same permission message.
        if (AuthorizationUtil.isResourceAccessible(userId, "readonly", resId) && AuthorizationUtil.isAccountAccessible(userId, "readonly", accId)) {
            JSONObject resourceDetails = PMPAPIPasswordUtil.getInstance().getResourceDetailsJson(resId);
            JSONObject accountDetails = PMPAPIPasswordUtil.getInstance().getAccountDetailsJsonWithPassword(resId, accId, userId, reason, ipAddress, clientType);
            Map outputDataHash = new HashMap();
            // Empty or null detail objects are left out of the output. The casts expect
            // RESOURCE_NAME and ACCOUNTNAME to be present; a missing key makes JSONObject.get
            // throw JSONException.
            if (resourceDetails != null && resourceDetails.length() > 0) {
                outputDataHash.put("RESOURCEDETAILS", resourceDetails);
                resourceName = (String) resourceDetails.get("RESOURCE_NAME");
            }
            if (accountDetails != null && accountDetails.length() > 0) {
                outputDataHash.put("ACCOUNTDETAILS", accountDetails);
                accountName = (String) accountDetails.get("ACCOUNTNAME");
            }
            return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, outputDataHash, requestUrl, message);
        } else {
            message = I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }

    /**
     * Paged resource listing restricted to the ME_Integration feature role. TOTALCOUNT=true
     * returns the map as built instead of iterating it into rows.
     */
    @GET
    @Path("/getResourceTable")
    public String getResourceTable(@PathParam("outputformat") String msgFormat, @QueryParam("LIMIT") Long limit, @DefaultValue("0") @QueryParam("OFFSET") Long offset, @DefaultValue("false") @QueryParam("TOTALCOUNT") boolean isCountOnly) throws PMPAPIException, Exception {
        String methodName = "GET RESOURCE TABLE";
        String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        // LIMIT is capped at 10000. A null, zero or negative limit also becomes 10000. For
        // example, 25000 becomes 10000, 0 becomes 10000, and 500 stays 500. OFFSET defaults to 0.
        if (limit == null) {
            limit = 10000L;
        } else if (limit <= 0L || limit > 10000L) {
            limit = 10000L;
        }

        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceTableJson(limit, offset, isCountOnly);
            if (isCountOnly) {
                return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            } else {
                return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            }
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }

    }

    /**
     * Same paging, role gate and count switch as the resource table, applied to accounts.
     */
    @GET
    @Path("/getAccountTable")
    public String getUserAccountTable(@PathParam("outputformat") String msgFormat, @QueryParam("LIMIT") Long limit, @DefaultValue("0") @QueryParam("OFFSET") Long offset, @DefaultValue("false") @QueryParam("TOTALCOUNT") boolean isCountOnly) throws PMPAPIException, Exception {
        String methodName = "GET ACCOUNT DETAILS";
        String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        if (limit == null) {
            limit = 10000L;
        } else if (limit <= 0L || limit > 10000L) {
            limit = 10000L;
        }

        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            Map outputDataHash = PMPAPIPasswordUtil.getInstance().getAccountTableJson(limit, offset, isCountOnly);
            if (isCountOnly) {
                return PMPAPIJSONUtil.getInstance().getJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            } else {
                return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(methodName, outputDataHash, requestUrl, message, false);
            }
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }

    /**
     * Paged share listing under the ME_Integration role, with no count-only mode.
     */
    @GET
    @Path("/getShareTable")
    public String getShareTable(@PathParam("outputformat") String msgFormat, @QueryParam("OFFSET") Integer offset, @QueryParam("LIMIT") Integer limit) throws PMPAPIException, Exception {
        String methodName = "GET USER ACCOUNT SHARE DETAILS";
        String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(msgFormat.trim())) {
            isJson = true;
        }
        Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

        // Unlike the other tables, a null LIMIT stays null here, and OFFSET has no default, so
        // both may reach getUserAccountShareTableJson as null. Out-of-range limits are still
        // capped at 10000.
        if (limit != null && (limit <= 0 || limit > 10000)) {
            limit = 10000;
        }

        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            Map outputDataHash = PMPAPIPasswordUtil.getInstance().getUserAccountShareTableJson(offset, limit);
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(methodName, outputDataHash, requestUrl, message, false);

        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, methodName, message, false);
        }
    }
}
