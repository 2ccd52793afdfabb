/*
 * Handles user groups through two endpoints: DELETE removes the groups named in INPUT_DATA and GET
 * lists all groups. Both build a JSON parameter object from the logged-in user id and name, remote
 * host, client type, raw input and a feature role name. They run RestAPIUtils.preValidationChecks
 * on it before doing any work. Delete also requires a userGroupIds entry, calls
 * PMPAPIUtils.deleteUserGroup and assembles its own response, while the listing defers to
 * PMPAPIUserGroupUtil and JSONOutputUtils.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIUserGroupUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/userGroup")
public class UserGroups {
	
	private static Logger logger = Logger.getLogger(User.class.getName());
	private static final String SUCCESS = "SUCCESS";
	
	@Context
	HttpServletRequest request;
	
	/**
	 * @api {DELETE} /userGroup Delete user groups
	 * @apiName deleteUserGroups
	 * @apiGroup User Groups
	 * @apiDescription Method to delete the user groups given in INPUT_DATA
	 * @apiParam {Json} INPUT_DATA
	 */
	@DELETE 
	public Response deleteUserGroups(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws Exception
	{
		String operationName = "DELETE_USERGROUP";
		JSONObject outputDataJson = null;
		Boolean status = false;
		// Starts as the failure text and is replaced only on success; the catch block also logs
		// and returns it.
		String message = I18NUtil.getMsg("java.api.resourceGroups.userGroup_deletion_failed");
			
		// These lines run before the try, so a missing or non-numeric user id attribute, or any
		// failure in these lookups, escapes the method instead of producing the 500 response.
		Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		JSONObject requestParams = new JSONObject();
		int client = PMPAPIUtil.getClientType(request);
		int clientType = PMPAPIUtil.getClientType( client, request.getHeader("requestFrom") );
		// Body status code is 40000 unless deletion reports success, then 20000.
		int statusCode = 40000;

		try {
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", clientType);
			requestParams.put("inputData", inputData);
			requestParams.put("featureRoleName", "UserGroup_Delete");
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);

			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			// This method never puts userGroupIds itself, so the entry has to come from
			// preValidationChecks; without it the request is rejected with HTTP 406 and code
			// 40010.
			if(!requestParams.has("userGroupIds")) {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUtil.getMsg("java.api.organization.mandatoryParam",new String[] {"userGroupIds"}), false, 40010);
				return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
			}
			
			outputDataJson = PMPAPIUtils.deleteUserGroup(requestParams);
			
			// The status flag is read and removed so it is not echoed inside the output data. If
			// it is absent, status stays false, so the failure message and 40000 apply.
			if(outputDataJson.has("status")) {
				// The cast expects a Boolean value; anything else throws and ends in the 500
				// response.
				status = (Boolean) outputDataJson.get("status");
				outputDataJson.remove("status");
			}
			
			if(status) {
				message = I18NUtil.getMsg("java.api.resourceGroups.userGroup_deletion_success");
				statusCode = 20000;
			}
			String output = RestAPIUtils.getOutputFromJson(status, operationName, message, outputDataJson, statusCode);
			// HTTP 200 is sent for both outcomes, with success or failure carried by the status,
			// message and code in the body.
			return Response.status(Response.Status.OK).entity(output).build();
		}
		catch (Exception e)
		{
			logger.log(Level.FINER, message, e);
        	String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
        	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
	
	/**
	 * @api {GET} /userGroup Get all user group details
	 * @apiName getAllUserGroups
	 * @apiGroup User Groups
	 * @apiDescription Method to get the list of all user groups
	 * @apiParam {Json} INPUT_DATA
	 */
	@GET 
	public Response getAllUserGroups(@PathParam("outputformat") String outputFormat,@QueryParam("INPUT_DATA") String inputData) throws PMPAPIException
	{
		String operationName = "GET_USERGROUP(S)";
		String message = PMPAPIConstants.FETCH_USERS_GROUPS_FAILURE_MESSAGE;
		
		try
       {	 
		   	JSONObject requestParams = new JSONObject();
		   	Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
	        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
	        String ipAddress = ClientUtil.getRemoteHost(request);
	        int client = PMPAPIUtil.getClientType(request);
	        int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
	        requestParams.put("LOGGEDINUSERID", loggedInUserId);
	        requestParams.put("loggedInUserName", loggedInUserName);
	        requestParams.put("ipAddress", ipAddress);
	        requestParams.put("clientType", clientType);
	        requestParams.put("inputData", inputData);
	        requestParams.put("featureRoleName", "UserGroup");
	        // Unlike delete, the listing sets isOperationAllowedInSlave and uses the UserGroup
	        // feature role.
	        requestParams.put("isOperationAllowedInSlave", true);
	        JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
	        if(!result.getBoolean("status"))
	        {
	        	return JSONOutputUtils.getResponse(result, operationName);
	        }
	        
	        result = PMPAPIUserGroupUtil.getAllUserGroups(requestParams);
	        return JSONOutputUtils.getResponse(result, operationName);
       }
       catch(Exception exception) 
       {
           logger.log(Level.FINER, "Exception occurred in fetching user groups(s) list: ", exception);
           // Every failure here, including a bad user id attribute, ends in HTTP 500 with the
           // fixed fetch-failure message.
           String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
           return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
       }
	}
}
