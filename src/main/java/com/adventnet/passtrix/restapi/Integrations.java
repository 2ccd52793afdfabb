/*
 * Serves REST endpoints under /{outputformat}/v1/integrations that let an external application
 * save a callback URL, fetch session links, read account lists and passwords, drop account
 * mappings, update or delete its own integration record, and read allowed table data. Most POST
 * handlers copy the logged-in user id, user name, client IP, client type, APP_ID and the raw
 * INPUT_DATA form field into one JSONObject. They then run RestAPIUtils.preValidationChecks on it
 * before handing that same object to a helper, and later checks such as has("ACCOUNTIDS") read
 * keys from that object. The two sdp handlers return a JAX-RS Response; the rest return a String
 * whose numeric code is 20000 on success, 400xx for rejected input and 50000 after an exception.
 * The three table GETs skip pre-validation and instead require the ME_Integration feature role.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationAPIUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.integrations.me.AnalyticPlusIntegrationUtil;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/integrations")

public class Integrations {

    /**
     * Shared by all handlers; caught exceptions are logged at INFO before a generic failure
     * response is returned, so the stack trace is found only in the log.
     */
    private static Logger logger = Logger.getLogger(Integrations.class.getName());
    /**
     * Injected per request by JAX-RS; every handler reads the LOGGEDINUSERID attribute, and
     * several read APP_ID and APP_NAME, so these attributes must be set before a handler runs.
     */
    @Context
    HttpServletRequest request;

    /**
     * Takes the callback details in INPUT_DATA, passes them to the callback-URL helper and returns
     * a Response whose HTTP status is 200 on success and 500 on failure or exception.
     */
    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    @Path("/sdp/callbackurl")
    public Response saveCallBackUrl(@PathParam("outputformat") final String outputFormat, @FormParam("INPUT_DATA") final String inputData) throws Exception {
        final String operationName = "SaveCallBackURL";
        String output = "";
        final JSONObject requestParams = new JSONObject();
        // The attribute must be a decimal string; this runs outside the try block, so a missing or
        // non-numeric value makes parseLong throw out of the method instead of producing the 500
        // response below.
        final Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        final String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        final String ipAddress = ClientUtil.getRemoteHost(request);
        final int client = PMPAPIUtil.getClientType(request);
        // The first call derives a client type from the request alone, and the second refines it
        // using the requestFrom header; only the refined value is stored.
        final int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
        requestParams.put("LOGGEDINUSERID", (Object) loggedInUserId);
        requestParams.put("loggedInUserName", (Object) loggedInUserName);
        requestParams.put("ipAddress", (Object) ipAddress);
        requestParams.put("clientType", clientType);
        requestParams.put("inputData", (Object) inputData);
        // Every handler here sets this flag to true before pre-validation.
        requestParams.put("isOperationAllowedInSlave", true);
        // When validation fails, its own result object already holds the error, so it is wrapped
        // and returned unchanged with no helper call.
        final JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
        if (!result.getBoolean("status")) {
            return JSONOutputUtils.getResponse(result, operationName);
        }
        try {
            final JSONObject updateStatus = SDPODIntegrationUtil.saveCallBackURL(requestParams);
            // The constant is on the left, so a null status value counts as success, while a
            // missing "status" key makes JSONObject.get throw and lands in the catch block.
            if (!"Failed".equals(updateStatus.get("status"))) {
                // The helper's whole result object is attached as the response data, with code
                // 60001 and HTTP 200.
                final JSONObject resultJson = JSONOutputUtils.setSuccessStatus(PMPAPIConstants.SAVE_CALL_BACK_URL_SUCCESS, 60001, Response.Status.OK, updateStatus);
                return JSONOutputUtils.getResponse(resultJson, operationName);
            }
            final JSONObject resultJson = JSONOutputUtils.setErrorStatus(PMPAPIConstants.SAVE_CALL_BACK_URL_FAILED, 60002, Response.Status.INTERNAL_SERVER_ERROR);
            return JSONOutputUtils.getResponse(resultJson, operationName);
        } catch (final Exception exe) {
            // The exception path builds its body with the PMPAPIUtil string formatter rather than
            // JSONOutputUtils, then wraps that string in a 500 Response.
            output = PMPAPIUtil.getInstance().getResponse(true, "SaveCallBackURL", PMPAPIConstants.SAVE_CALL_BACK_URL_FAILED, false);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    /**
     * Validates INPUT_DATA like saveCallBackUrl, then asks the session-link helper for a link and
     * returns the helper's map as data with code 60004.
     */
    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    @Path("/sdp/sessionlink")
    public Response getSessionLink(@PathParam("outputformat") final String outputFormat, @FormParam("INPUT_DATA") final String inputData) throws Exception {
        final String operationName = "GETSESSIONLINK";
        String output = "";
        final JSONObject requestParams = new JSONObject();
        final Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        final String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        final String ipAddress = ClientUtil.getRemoteHost(request);
        final int client = PMPAPIUtil.getClientType(request);
        final int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
        requestParams.put("LOGGEDINUSERID", (Object) loggedInUserId);
        requestParams.put("loggedInUserName", (Object) loggedInUserName);
        requestParams.put("ipAddress", (Object) ipAddress);
        requestParams.put("clientType", clientType);
        requestParams.put("inputData", (Object) inputData);
        requestParams.put("isOperationAllowedInSlave", true);
        final JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
        String message = "";
        int code = 0;
        if (!result.getBoolean("status")) {
            return JSONOutputUtils.getResponse(result, operationName);
        }
        try {
            final Map resultsMap = SDPODIntegrationUtil.getSessionLink(requestParams);
            // A helper failure is reported with the helper's own message and numeric statusCode
            // but HTTP 200; a statusCode that is not an integer makes parseInt throw, which
            // becomes the 50000/500 response.
            if ("Failed".equals(resultsMap.get("TIMEINFOSTATUS"))) {
                message = resultsMap.get("message").toString();
                final String statusCode = resultsMap.get("statusCode").toString();
                code = Integer.parseInt(statusCode);
                JSONObject resultJson = JSONOutputUtils.setErrorStatus(message, code, Response.Status.OK);
                return JSONOutputUtils.getResponse(resultJson, operationName);
            }
            // The status marker is removed so that it does not appear in the success payload next
            // to SESSIONLINKID.
            resultsMap.remove("TIMEINFOSTATUS");
            resultsMap.put("SESSIONLINKID", resultsMap.get("SESSIONLINKID"));
            final JSONObject resultJson = JSONOutputUtils.setSuccessStatus("Successfully fetched the session link ", 60004, Response.Status.OK, resultsMap);
            return JSONOutputUtils.getResponse(resultJson, operationName);
        } catch (final Exception exc) {
            final JSONObject resultJson = JSONOutputUtils.setErrorStatus("Failed to get the session link", 50000, Response.Status.INTERNAL_SERVER_ERROR);
            return JSONOutputUtils.getResponse(resultJson, operationName);
        }
    }

    /**
     * Returns the accounts of the resources picked by SEARCHVALUES, RESOURCEIDS or DNSNAMES in
     * INPUT_DATA, as visible to the logged-in user, wrapped under "ResourceDetails".
     */
    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    @Path("/getAccountList")
    public String getResourceAccountList(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "GET RESOURCE ACCOUNTLIST";
        String requestUrl = "";
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        JSONObject requestParams = new JSONObject();
        String message = null;
        try {
            requestParams.put("LOGGEDINUSERID", (Object) loggedInUserId);
            requestParams.put("loggedInUserName", (Object) loggedInUserName);
            requestParams.put("ipAddress", (Object) ipAddress);
            requestParams.put("clientType", PMPAPIUtil.getClientType(request));
            requestParams.put("inputData", (Object) inputData);
            requestParams.put("isOperationAllowedInSlave", true);
            // APP_ID identifies the calling integration app and is forwarded to the helpers
            // through requestParams.
            requestParams.put("APP_ID", request.getAttribute("APP_ID"));

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (!result.getBoolean("status")) {
                // On validation failure the INPUT_FORMAT_ERROR constant takes the operation-name
                // slot, and the code comes from the validation result rather than a fixed value.
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false, result.getInt("statusCode"));
            }
            // TESTCONNECTION=true returns 20000 "Authentication Successful" before any lookup, so
            // a caller can check its credentials; false or absent falls through, and a non-boolean
            // value makes getBoolean throw, ending in the 50000 response.
            if (requestParams.has("TESTCONNECTION")) {
                if (requestParams.getBoolean("TESTCONNECTION")) {
                    return PMPAPIUtil.getInstance().getResponse(true, operationName, "Authentication Successful", true, 20000);
                }
            }
            // Any one of the three selectors is enough; only when all are absent is the request
            // refused with 40010, and the message then names RESOURCEIDS.
            if (!requestParams.has("SEARCHVALUES") && !requestParams.has("RESOURCEIDS") && !requestParams.has("DNSNAMES")) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[]{"RESOURCEIDS"}), false, 40010);
            }
            // The lookup is scoped to the logged-in user id passed beside the request parameters.
            Map outputDataHash = IntegrationAPIUtil.getAccountsDetailsFromResource(requestParams, loggedInUserId);
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.RESOURCEDETAILS_SUCCESS_MESSAGE, true, 20000, "ResourceDetails");
        } catch (Exception ex) {
            logger.log(Level.INFO, message, ex);
        }
        // Reached only after an exception, because every path inside the try returns.
        return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCEDETAILS_FAILURE_MESSAGE, false, 50000);
    }

    /**
     * Returns passwords for the accounts named by ACCOUNTIDS in INPUT_DATA, wrapped under
     * "PasswordDetails", after the same pre-validation as the account list.
     */
    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    @Path("/getPassword")
    public String getAccountPasswordList(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "GET PASSWORD";
        String requestUrl = "";
        JSONObject requestParams = new JSONObject();
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        try {
            requestParams.put("LOGGEDINUSERID", (Object) loggedInUserId);
            requestParams.put("loggedInUserName", (Object) loggedInUserName);
            requestParams.put("ipAddress", (Object) ipAddress);
            requestParams.put("clientType", PMPAPIUtil.getClientType(request));
            requestParams.put("inputData", (Object) inputData);
            requestParams.put("isOperationAllowedInSlave", true);
            requestParams.put("APP_ID", request.getAttribute("APP_ID"));

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (!result.getBoolean("status")) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false, result.getInt("statusCode"));
            }
            if (!requestParams.has("ACCOUNTIDS")) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[]{"ACCOUNTIDS"}), false, 40010);
            }
            Map outputDataHash = null;
            outputDataHash = IntegrationAPIUtil.getAccountsPasswordFromAccountIds(requestParams, loggedInUserId);
            // The helper marks a permission refusal with OPERATIONSTATUS "Failure"; that becomes a
            // 40000 response instead of a partial list of passwords.
            if (outputDataHash.containsKey("OPERATIONSTATUS") && outputDataHash.get("OPERATIONSTATUS").equals("Failure")) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, "The integration owner does not have the necessary permissions for that account.", false, 40000);
            }
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResResponse(operationName, outputDataHash, requestUrl, PMPAPIConstants.ACCOUNTDETAILS_SUCCESS_MESSAGE, true, 20000, "PasswordDetails");
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
        }
        return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.ACCOUNTDETAILS_FAILURE_MESSAGE, false, 50000);
    }

    /**
     * Deletes the integration's account mappings selected by ACCOUNTIDS or RESOURCEIDS and reports
     * the helper's result under "ResourceDetails".
     */
    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    @Path("/deleteCredentialMapping")
    public String deleteIntegrationAccountMapping(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception {
        String operationName = "ACCOUNTS MAPPING DELETED";
        String requestUrl = "";
        JSONObject requestParams = new JSONObject();
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        try {
            requestParams.put("LOGGEDINUSERID", (Object) loggedInUserId);
            requestParams.put("loggedInUserName", (Object) loggedInUserName);
            requestParams.put("ipAddress", (Object) ipAddress);
            requestParams.put("clientType", PMPAPIUtil.getClientType(request));
            requestParams.put("inputData", (Object) inputData);
            requestParams.put("isOperationAllowedInSlave", true);
            requestParams.put("APP_ID", request.getAttribute("APP_ID"));

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (!result.getBoolean("status")) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false, result.getInt("statusCode"));
            }
            // Either key alone passes this check; only when both are absent is the request refused
            // with 40010.
            if (!requestParams.has("ACCOUNTIDS") && ! requestParams.has("RESOURCEIDS")) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[]{"ACCOUNTIDS"}), false, 40010);
            }
            Map outputDataHash = null;
            outputDataHash = IntegrationAPIUtil.deleteIntegrationAccountMapping(requestParams);
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResResponse(operationName, outputDataHash, requestUrl, "Successfully mapped-out accounts are being deleted", true, 20000, "ResourceDetails");
        } catch (Exception e) {
            // Unlike the two read handlers, the failure response is returned directly from the
            // catch block.
            logger.log(Level.INFO, e.getMessage(), e);
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "Failed to map deleted accounts", false, 50000);
        }
    }

    /**
     * Updates the calling app's connection settings (AUTHKEY, PORT, HOSTNAME, SERVERNAME) and
     * writes an audit entry when the update succeeds.
     */
    @POST
    @Consumes({"application/x-www-form-urlencoded"})
    @Path("/updateAppDetails")
    public String updateAppDetails(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
        String operationName = "UPDATE ITOM APP DETAILS";
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        String requestUrl = "";
        JSONObject requestParams = new JSONObject();

        try {
            requestParams.put("LOGGEDINUSERID", (Object) loggedInUserId);
            requestParams.put("loggedInUserName", (Object) loggedInUserName);
            requestParams.put("ipAddress", (Object) ipAddress);
            requestParams.put("clientType", PMPAPIUtil.getClientType(request));
            requestParams.put("inputData", (Object) inputData);
            requestParams.put("isOperationAllowedInSlave", true);
            requestParams.put("APP_ID", request.getAttribute("APP_ID"));
            // APP_NAME is passed along with APP_ID, and both come from request attributes rather
            // than from INPUT_DATA.
            requestParams.put("APP_NAME", request.getAttribute("APP_NAME"));

            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if (!result.getBoolean("status")) {
                return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false, result.getInt("statusCode"));
            }
            // A request with at least one of the four settings passes; for example, sending only
            // PORT is accepted.
            if (!requestParams.has("AUTHKEY") && !requestParams.has("PORT") && !requestParams.has("HOSTNAME") && !requestParams.has("SERVERNAME")) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[]{"APP_DETAILS"}), false, 40010);
            }
            // The existence check runs before the update, so a server URL and port that already
            // exist are refused with 40000 and nothing is written.
            if (PMPAPIUtil.isServerURLPortExists(requestParams)) {
                int statusCode = 40000;
                return PMPAPIUtil.getInstance().getResponse(true, operationName, "Server Details are already Exists", false, statusCode);
            }
            // A non-null map means the update went through; null is reported as a duplicate server
            // name with 40000.
            Map outputDataHash = IntegrationAPIUtil.updateITOMAppDetails(requestParams);
            if (outputDataHash != null) {
                String reason = I18NUserUtil.getMsg("java.Api.External_App_Settings_updated", new String[]{"ITOM"});
                // The audit entry is written only after a successful update and records the app's
                // server name, the localized N/A label for the account, the user, the IP and a
                // settings-updated reason; APP_ID must be a Long attribute, or the cast throws and
                // the 50000 response follows.
                PersistenceHandler.resourceAudit(IntegrationDataHandler.getAppServerNameByAppId((Long) request.getAttribute("APP_ID")), I18NUserUtil.getMsg("java.AddAccountAction.NA"), loggedInUserName, ipAddress, AuditConstants.mESettingsUpdated, reason);
                return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResResponse(operationName, outputDataHash, requestUrl, "APP Details updated Successfully", true, 20000, "APP_DETAILS");
            }
            int statusCode = 40000;
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "Server Name Already Exists", false, statusCode);
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "Updates to the app details failed", false, 50000);
        }
    }

    /**
     * Deletes the integration that belongs to the calling app, named by the APP_ID attribute; it
     * takes no body and skips pre-validation.
     */
    @DELETE
    @Path("/deleteIntegration")
    public String deleteUserWithId(@PathParam("outputformat") String outputFormat) throws Exception {
        String operationName = "DELETE ITOM APP INTEGRATION";
        Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String ipAddress = ClientUtil.getRemoteHost(request);
        try {
            JSONObject jsonObject = IntegrationDataHandler.deleteITOMIntegration((Long) request.getAttribute("APP_ID"), loggedInUserId, ipAddress, false);
            // The handler's status flag selects 20000 or 40000, and any exception, including a
            // missing status key, gives 50000.
            if (jsonObject.getBoolean("status")) {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, "Integration Deleted Successfully", true, 20000);
            } else {
                return PMPAPIUtil.getInstance().getResponse(true, operationName, "Integration Deleted Failed", false, 40000);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, e.getMessage(), e);
            return PMPAPIUtil.getInstance().getResponse(true, operationName, "Integration Deleted Failed", false, 50000);
        }
    }

    /**
     * Lists the tables exposed for reading, only to users who hold the ME_Integration feature
     * role.
     */
    @GET
    @Path("/tables/allowed-table-list")
    public String getAllowedTableList(@PathParam("outputformat") final String outputFormat) throws Exception {
        final String operationName = "GET_ALLOWED_TABLE_LIST";
        final String requestUrl = "";
        String message = "SUCCESS";
        // isJson affects only the permission-denied response; the success response is built the
        // same way whatever the output format.
        boolean isJson = false;
        if ("json".equals(outputFormat.trim())) {
            isJson = true;
        }
        final Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        // The role name is looked up by its feature key; a user without that role gets 40032 with
        // the localized access-denied text.
        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            final Map outputDataHash = AnalyticPlusIntegrationUtil.fetchAllowedTablesJson();
            return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message, false, "Success", 20000);
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false, 40032);
        }
    }

    /**
     * Returns the column definitions of the table named by TABLE_NAME, under the same feature-role
     * check as the table list.
     */
    @GET
    @Path("/tables/column-definition")
    public String getTableColumnDefinition(@PathParam("outputformat") String outputFormat, @QueryParam("TABLE_NAME") String tableName) throws PMPAPIException, Exception {
        final String operationName = "GET_ALLOWED_TABLE_COLUMN_DEFINITION";
        final String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(outputFormat.trim())) {
            isJson = true;
        }
        final Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            // The name is lower-cased first, so TABLE_NAME=Users and TABLE_NAME=users reach the
            // helper as the same string; the parameter is needed, since toLowerCase needs a
            // non-null value.
            Map outputDataHash = AnalyticPlusIntegrationUtil.fetchColumnDefinitions(tableName.toLowerCase());
            // When the helper reports OPERATIONSTATUS false, the marker is dropped and the
            // helper's MESSAGE is returned with code 40000.
            if (outputDataHash != null && outputDataHash.get("OPERATIONSTATUS").equals(false)) {
                outputDataHash.remove("OPERATIONSTATUS");
                return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("MESSAGE"), false, 40000);
            }
            // The marker is removed so that it is not iterated as a column, and the table name
            // fills the message slot of the success response.
            outputDataHash.remove("OPERATIONSTATUS");
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, tableName, false, 20000);
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false, 40032);
        }
    }

    /**
     * Returns rows of an allowed table page by page, or only a row count when TOTALCOUNT is true;
     * OFFSET defaults to 0.
     */
    @GET
    @Path("/tables/table-data-list")
    public String fetchTableData(@PathParam("outputformat") String outputFormat, @QueryParam("TABLE_NAME") String tableName, @QueryParam("LIMIT") Long limit,@DefaultValue("0") @QueryParam("OFFSET") Long offset,@DefaultValue("false") @QueryParam("TOTALCOUNT") boolean isCountOnly) throws PMPAPIException, Exception {
        final String operationName = "GET_TABLE_DATA ";
        final String requestUrl = "";
        String message = "SUCCESS";
        boolean isJson = false;
        if ("json".equals(outputFormat.trim())) {
            isJson = true;
        }
        final Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        // LIMIT is limited to the range 1 to 1000: absent gives 1000, 0 or -5 gives 1000, 5000
        // gives 1000, and 250 stays 250.
        if (limit == null) {
            limit = 1000L;
        } else if (limit <= 0 || limit > 1000) {
            limit = 1000L;
        }
        if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName)) {
            // The helper gets the lower-cased table name, the limited page size, the offset and
            // the count-only flag.
            Map outputDataHash = AnalyticPlusIntegrationUtil.retrieveTablesDataAsJson(tableName.toLowerCase(), limit,offset,isCountOnly);
            if (outputDataHash != null && outputDataHash.get("OPERATIONSTATUS").equals(false)) {
                outputDataHash.remove("OPERATIONSTATUS");
                return PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("MESSAGE"), false, 40000);
            }
            outputDataHash.remove("OPERATIONSTATUS");
            // In count-only mode the map is sent whole as one success object; otherwise its
            // entries are iterated as row data.
            if(outputDataHash != null && isCountOnly){                
                return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message, false, "Success", 20000);                
            }
            outputDataHash.remove("OPERATIONSTATUS");
            return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, message, false,  20000);            
        } else {
            message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
            return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false, 40032);
        }
    }
}
