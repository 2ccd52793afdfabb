/*
 * JAX-RS resource under /{outputformat}/v1/organizations: the GET lists the organizations the
 * logged-in user can access, and POST /manage changes organization permissions from the form field
 * INPUT_DATA. Both methods collect the caller's context into a JSONObject: the user id from the
 * request attribute LOGGEDINUSERID, the user name, the remote host and the client type. They pass
 * it to RestAPIUtils.preValidationChecks, return its result as soon as its status is false, and
 * otherwise hand the same object to PMPAPIOrganizationsUtil. Caught exceptions are logged and
 * become an HTTP 500 body with code 50000.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIOrganizationsUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/organizations")
public class Organizations {
	/**
	 * Injected by the container for each request and read by both methods for the user id
	 * attribute, headers and remote host.
	 */
	@Context HttpServletRequest request;
	
	private static Logger logger = Logger.getLogger(Organizations.class.getName());
	
	@GET
    public Response getAllAccessibleOrganizations(@PathParam("outputformat") String outputFormat) throws PMPAPIException
    {
        String operationName = "GET_ORGANIZATION(S)";
       	String message = PMPAPIConstants.FETCH_ORGANIZATIONS_FAILURE_MESSAGE;
        try{
        	JSONObject requestParams = new JSONObject();
        	// A missing attribute makes parseLong(null) throw NumberFormatException, which the
        	// catch below turns into the 500 response.
        	Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
	    	String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
	    	String ipAddress = ClientUtil.getRemoteHost(request);
	    	int client = PMPAPIUtil.getClientType(request);
			// The raw client type is refined using the "requestFrom" header.
			int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
			requestParams.put("LOGGEDINUSERID",loggedInUserId);
	    	requestParams.put("loggedInUserName",loggedInUserName);
	    	requestParams.put("ipAddress",ipAddress);
	    	requestParams.put("clientType",clientType);
	    	// Only this read operation sets this flag for pre-validation; the manage call leaves
	    	// it out.
	    	requestParams.put("isOperationAllowedInSlave",true);
	    				
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			result = PMPAPIOrganizationsUtil.getAllAccessibleOrganizationsOfUser(requestParams);
			return JSONOutputUtils.getResponse(result, operationName);
        }
        catch(Exception ex){
        	logger.log(Level.FINER, "Exception occurred in fetching organization(s) list: ", ex);
    	}
    	// Every path inside the try returns, so this runs only after an exception was caught.
    	String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
    }
	
	@POST
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Path("/manage")
	public Response manageOrgPermissions(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception {
		// message starts as the failure text; it is replaced only on success and is reused by the
		// catch log and the 500 body.
		String operationName = "MANAGE_ORGANIZATION", message = I18NUtil.getMsg("java.api.organization.manage_operation_failed");
		JSONObject resultObject = null;
		// These lookups run outside the try, so a failure here escapes the method instead of
		// producing the 50000 response.
		Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		JSONObject requestParams = new JSONObject();
		boolean status = false;
		int statusCode = 40000;
		try {
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", PMPAPIUtil.getClientType(request));
			requestParams.put("inputData", inputData);
			// Role name given to pre-validation for the permission check of this operation.
			requestParams.put("featureRoleName", "MSPOrg_Add_Managers");
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}

			resultObject = PMPAPIOrganizationsUtil.managePermissionForOrg(requestParams);
			// A "result" key marks success; it is removed so the success output carries only the
			// remaining fields, with code 20001 and HTTP 200.
			if(resultObject.has("result")) {
				status = true;
				message = I18NUtil.getMsg("java.api.organization.manage_operation_success");
				statusCode = 20001;
				resultObject.remove("result");
				String output = RestAPIUtils.getOutputFromJson(status, operationName, message, resultObject, statusCode);
				return Response.status(Response.Status.OK).entity(output).build();
			}
			// Without "result", the util's object is rendered as it stands.
			return JSONOutputUtils.getResponse(resultObject, operationName);
		} catch(Exception e) {
			logger.log(Level.INFO, message, e);
		}
		String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
	}
}
