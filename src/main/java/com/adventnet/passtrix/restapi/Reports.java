/*
 * Serves four read-only report endpoints under /{outputformat}/v1/reports, for users, user groups,
 * resources and resource groups. Each handler follows one pattern: it wraps INPUT_DATA in a fresh
 * JSON object and validates it with RestAPIUtils.validateAndSetRequestParams against the injected
 * request. If validation fails, that result goes straight back to the client; otherwise the same
 * object is handed to a report utility and its result is rendered by JSONOutputUtils. Any
 * exception becomes HTTP 500 with code 50000 and a fixed failure message for that endpoint, and no
 * handler reads outputFormat.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIResourceGroupUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIResourceUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIUserGroupUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/reports")
public class Reports
{
    /**
     * Injected by JAX-RS for each request and passed to the validator, which checks the caller's
     * context against the "Report_Utils" operation.
     */
    @Context
    HttpServletRequest request;
    private static Logger logger = Logger.getLogger(Reports.class.getName());

    @GET
    @Path("/users")
    public Response getAllUsers(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException
    {
        String operationName = "GET_USER(S)_REPORT";
        // The failure message is fixed before the try so the catch block can use it whatever step
        // failed.
        String message = PMPAPIConstants.FETCH_USERS_FAILURE_MESSAGE;
        try
        {
            JSONObject requestParams = new JSONObject();
            requestParams.put("inputData", inputData);
            // The same requestParams object goes first to the validator and then to the report
            // call, so the report sees whatever the validator added; the boolean flags are
            // identical in all four endpoints.
            JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams,request,"Report_Utils",true,false,false,false,inputData);
            if(!result.getBoolean("status")){
                // A failed validation is rendered directly and the report is never queried.
                return JSONOutputUtils.getResponse(result, operationName);
            }
            result = PMPAPIUserUtil.getAllUsersForReportAPI(requestParams);
            return JSONOutputUtils.getResponse(result, operationName);
        }
        catch(Exception exception)
        {
            logger.log(Level.FINER, "Exception occurred in fetching user(s) list: ", exception);
            // The error body is always JSON, with code 50000, and the exception appears only in
            // the FINER log.
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    /**
     * Same validate-then-delegate flow as the users report, delegating to the user group utility.
     */
    @GET
    @Path("/usergroups")
    public Response getAllUserGroups(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException
    {
        String operationName = "GET_USERGROUPS(S)_REPORT";
        String message = PMPAPIConstants.FETCH_USERS_GROUPS_FAILURE_MESSAGE;
        try
        {
            JSONObject requestParams = new JSONObject();
            requestParams.put("inputData", inputData);
            JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams,request,"Report_Utils",true,false,false,false,inputData);
            if(!result.getBoolean("status")){
                return JSONOutputUtils.getResponse(result, operationName);
            }
            // Only reached after validation passed; the utility's result, success or failure, is
            // rendered as-is.
            result = PMPAPIUserGroupUtil.getAllUserGroupsForReports(requestParams);
            return JSONOutputUtils.getResponse(result, operationName);
        }
        catch(Exception exception)
        {
            logger.log(Level.FINER, "Exception occurred in fetching user group(s) list: ", exception);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    /**
     * Same flow as the other reports, returning the resource list from the resource utility.
     */
    @GET
    @Path("/resources")
    public Response getAllResources(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException
    {
        String operationName = "GET_RESOURCE(S)_REPORT";
        String message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE;
        try
        {
            JSONObject requestParams = new JSONObject();
            requestParams.put("inputData", inputData);
            JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams,request,"Report_Utils",true,false,false,false,inputData);
            if(!result.getBoolean("status")){
                return JSONOutputUtils.getResponse(result, operationName);
            }
            // The utility decides the contents and status of the response; this method only
            // formats it.
            result = PMPAPIResourceUtil.getAllResourcesForReports(requestParams);
            return JSONOutputUtils.getResponse(result, operationName);
        }
        catch(Exception exception)
        {
            logger.log(Level.FINER, "Exception occurred in fetching resource(s) list: ", exception);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }

    /**
     * Same flow as the other reports, returning resource groups from the resource group utility.
     */
    @GET
    @Path("/resourcegroups")
    public Response getAllResourceGroups(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException
    {
        String operationName = "GET_RESOURCEGROUP(S)_REPORT";
        String message = PMPAPIConstants.RESOURCEGROUP_FAILURE_MESSAGE;
        try
        {
            JSONObject requestParams = new JSONObject();
            requestParams.put("inputData", inputData);
            JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams,request,"Report_Utils",true,false,false,false,inputData);
            if(!result.getBoolean("status")){
                return JSONOutputUtils.getResponse(result, operationName);
            }
            result = PMPAPIResourceGroupUtil.getAllResourceGroupsForReports(requestParams);
            return JSONOutputUtils.getResponse(result, operationName);
        }
        catch(Exception exception)
        {
            // Failures here are logged and answered like the other reports, differing only in the
            // message and operation name.
            logger.log(Level.FINER, "Exception occurred in fetching resource group(s) list: ", exception);
            String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
        }
    }
}
