package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.resources.ResourceAPIUtils;
import com.adventnet.passtrix.restapi.utils.PMPAPIResourceUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * REST endpoints for resources: field details, sharing, associated remote apps,
 * shared accounts and HTTPS gateway connections.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    private static Logger logger = Logger.getLogger(Resources.class.getName());
	@Context
	HttpServletRequest request;

	/**
     * This method is used to get resource fields details
     * @param osId
     * @return Response
     * @throws Exception
     */
	@GET
	@Path("/fields")
	public Response getResourceFieldDetails(@PathParam("outputformat") String outputFormat,@QueryParam("resourceTypeId") long osId) throws Exception {
        String operationName = "GET_RESOURCE_FIELDS";
		// This parse and the user lookup run before the try block. A missing or non-numeric
		// LOGGEDINUSERID propagates out of the method rather than reaching the catch below.
		Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String outputString = I18NUtil.getMsg("java.api.resources.fields_failed");
        String input = "getResourceFields";
        boolean status = false;
		String ipAddress = ClientUtil.getRemoteHost(request);
		//get the logged in user's name
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("LOGGEDINUSERID", loggedInUserId);
            jsonobj.put("loggedInUserName", loggedInUserName);
			jsonobj.put("ipAddress", ipAddress);
			jsonobj.put("clientType", PMPAPIUtil.getClientType(request));
			
			//Preliminary checks for the API
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(jsonobj);
			if(!checkRequisitesJson.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
			}
            
            // Either the add role or the edit role is enough. When both are missing, the edit
            // check's result is what gets returned.
            JSONObject roleObject_add = RestAPIUtils.checkUserRoleForAPI(loggedInUserId,Roles.FeatureRole.get("Resource_Add").roleName);
            JSONObject roleObject_edit = RestAPIUtils.checkUserRoleForAPI(loggedInUserId,Roles.FeatureRole.get("Resource_Edit").roleName);
            if(!roleObject_add.getBoolean("status") && !roleObject_edit.getBoolean("status"))
            {
                return JSONOutputUtils.getResponse(roleObject_edit,operationName);
            }
			
            jsonobj.put("osId", osId);
            jsonobj.put("type", "resource");

            Map hashmap=PMPAPIUtils.getFieldApiDetails(jsonobj);
            if(hashmap!=null)
            {
				String messageCode = String.valueOf(hashmap.get("status"));
				if("Success".equalsIgnoreCase(messageCode))
				{
					// The internal status key is removed so that only the field details are
					// serialized into the payload.
					hashmap.remove("status");
					String jsonoutput = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,hashmap, input, I18NUtil.getMsg("java.api.resources.fields_success"), false, messageCode, 20000);
                    return Response.status(Response.Status.OK).entity(jsonoutput).build();
				}
				else 
				{
                    // The map must carry an Integer "statusCode" for a non-success result. If it
                    // is absent, unboxing throws and the catch returns 500.
                    String output=PMPAPIUtil.getInstance().getResponse(true, operationName, (String)hashmap.get("message"), false, ((Integer)hashmap.get("statusCode")).intValue());
                    return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();                          
				}
            }
            else
            {
				// A null map from the lookup is answered with 404 and code 40012.
				String output=PMPAPIUtil.getInstance().getResponse(true, operationName, outputString, false, 40012);
                return Response.status(Response.Status.NOT_FOUND).entity(output).build();
             }
		} catch (Exception e) {
            logger.log(Level.INFO, outputString, e);
			// status is still false at this point, so the error response is marked unsuccessful.
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, outputString, status, 50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();                
                }
	}
    
    /**
     * This method is used to share resources to users or user groups
     * @param outputFormat
     * @param inputData
     * @return Response
     * @throws Exception
     */
    @PUT
    @Consumes("application/x-www-form-urlencoded")
    @Path("/share")
    public Response shareResources(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception
    {
        
        String operationName = "SHARE_RESOURCE(S)";
        String failureMsg=PMPAPIConstants.SHARE_RESOURCE_FAILURE_MESSAGE;
        JSONObject responseJson;
        try{
            responseJson=new JSONObject();
            //Getting parameters from request

            Long loggedInUserID = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String loggedInUserName= PMPUtils.getUserName(loggedInUserID);
            String ipAddress=ClientUtil.getRemoteHost(request);
            int client=PMPAPIUtil.getClientType(request);
            // The client type is adjusted by the requestFrom header. This adjusted value is
            // stored, not the raw one.
            int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));

            responseJson.put("LOGGEDINUSERID",loggedInUserID);
            responseJson.put("loggedInUserName",loggedInUserName);
            responseJson.put("ipAddress",ipAddress);
            responseJson.put("clientType",clientType);
            responseJson.put("inputData",inputData);
            // The body is marked mandatory so the pre-validation step handles an absent
            // INPUT_DATA.
            responseJson.put("isInputDataMandatory",true);

            //Preliminary checks for the API
            JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(responseJson);

            if(!checkRequisitesJson.getBoolean("status"))
            {
                return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
            }
            
            JSONObject userRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserID,Roles.FeatureRole.get("Resource_Share_WithUser").roleName);
            JSONObject groupRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserID,Roles.FeatureRole.get("Resource_Share_WithUserGroup").roleName);
            // Sharing with users or sharing with user groups each allows the call. When both are
            // missing, the group check's result is returned.
            if(!userRoleCheck.getBoolean("status") && !groupRoleCheck.getBoolean("status"))
            {
                return JSONOutputUtils.getResponse(groupRoleCheck,operationName);
            }
            
            // The variable is reused to hold the share result, whose status decides the response.
            checkRequisitesJson = PMPAPIResourceUtil.shareResources(responseJson);
            return JSONOutputUtils.getResponse(checkRequisitesJson, operationName);

        }catch(Exception exception){
            logger.log(Level.FINER, "Exception occurred in sharing resources: ", exception);
            String outputString=PMPAPIUtil.getInstance().getResponse(true, operationName, failureMsg, false,50000);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputString).build();
        }
    }
    
	/**
     * This method is used to get associated remote apps for the corresponding resource
     * @param resourceId
     * @param inputData
     * @return Response
     * @throws PMPAPIException
     */
	@GET
	@Path("/{resourceId}/associated-remote-apps")
	public Response getRemoteAppIdsForResource(@PathParam("outputformat") String outputFormat, @PathParam("resourceId") Long resourceId, @QueryParam("INPUT_DATA") String inputData)throws PMPAPIException
	{
		String operationName = "GET_REMOTEAPPS_ASSOCIATED_WITH_RESOURCE";
		String failureMsg=PMPAPIConstants.GET_REMOTEAPPS_ASSOCIATED_WITH_RESOURCE_FAILURE_MESSAGE;
		JSONObject responseJson;
		try{
			responseJson=new JSONObject();
			//Getting parameters from request

			Long loggedInUserID = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			String loggedInUserName= PMPUtils.getUserName(loggedInUserID);
			String ipAddress=ClientUtil.getRemoteHost(request);
			int client=PMPAPIUtil.getClientType(request);
			int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));

			responseJson.put("LOGGEDINUSERID",loggedInUserID);
			responseJson.put("loggedInUserName",loggedInUserName);
			responseJson.put("ipAddress",ipAddress);
			responseJson.put("clientType",clientType);
			// The required feature role is passed to the pre-validation step, not checked
			// separately here as in the field and share endpoints.
			responseJson.put("featureRoleName","ManageRemoteConnect");
			responseJson.put("resourceId",resourceId);
			// This marks the read as allowed on a slave server. The share endpoint does not set
			// this flag.
			responseJson.put("isOperationAllowedInSlave",true);

			//Preliminary checks for the API
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(responseJson);

			if(!checkRequisitesJson.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
			}
			checkRequisitesJson = PMPAPIResourceUtil.getRemoteAppDetails(responseJson);
			return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);

		}catch(Exception exception){
			logger.log(Level.FINER, "Exception occurred in fetching remote app details: ", exception);
			String outputString=PMPAPIUtil.getInstance().getResponse(true, operationName, failureMsg, false,50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputString).build();
		}
	}
	/**
     * This method is used to list accounts
     * @return Response
     * @throws Exception
     */
    @GET
    @Path("/allSharedAccounts")
    public Response getAllSharedAccounts(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws Exception 
    {
        String operationName = "GET_ALL_SHARED_ACCOUNTS";
        // The user id parse here is also outside the try, so a bad LOGGEDINUSERID propagates out
        // of the method.
        Long logged_in_user_id = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
        String loggedInUserName =PMPUtils.getUserName(logged_in_user_id);
        String ipAddress=ClientUtil.getRemoteHost(request);
        JSONObject requestJson = new JSONObject();
        String faliureMesage = I18NUserUtil.getMsg("java.get_all_shared_accounts.api.failure");
        try {
			requestJson.put("LOGGEDINUSERID", logged_in_user_id);
		    requestJson.put("loggedInUserName",loggedInUserName);
            requestJson.put("ipAddress",ipAddress);
		    requestJson.put("clientType",PMPAPIUtil.getClientType(request));
            requestJson.put("inputData", inputData);
           
            requestJson.put("isOperationAllowedInSlave",true);
		
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(requestJson);
			
            if(!checkRequisitesJson.getBoolean("status")) 
            {	
                return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
            }			
            		    
			ResourceAPIUtils res_details=new ResourceAPIUtils(logged_in_user_id);
            String appname = request.getHeader("APP_NAME");
            // APP_NAME is forwarded only when the header is present and non-empty.
            if(StringUtils.isNotEmpty(appname)){
                requestJson.put("APP_NAME", appname);
            }
		    JSONObject detailsObj =res_details.getResourceAccountListOutput(requestJson);    	
		    
            // A result without a "status" key counts as success. Only an explicit false is
            // returned as it stands.
            if(!detailsObj.optBoolean("status",true))
            {
              return JSONOutputUtils.getResponse(detailsObj,operationName);  
            }            
             // From here on the variable holds the success text used for the response.
             faliureMesage = I18NUserUtil.getMsg("java.get_all_shared_accounts.api.success");
             int statusCode = 20000;
		     checkRequisitesJson = JSONOutputUtils.setSuccessStatus(faliureMesage,statusCode,Response.Status.OK,detailsObj);
		    return JSONOutputUtils.getResponse(checkRequisitesJson, operationName);
            
		} catch (Exception exp) {
            logger.log(Level.INFO, faliureMesage, exp);
            // This overload takes no numeric status code, unlike the error responses of the other
            // endpoints, which pass 50000.
            String outputString=PMPAPIUtil.getInstance().getResponse(true, operationName,faliureMesage, false);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(outputString).build();
		}
	}

    
	/**
     * This method is used to get HttpsProxyConnection URL
     * @param resourceId
     * @param inputData
     * @return Response
     * @throws Exception
     */
	@GET
	@Path("/{resourceId}/https-gateway-connections")
	public Response getHttpsGatewayConnectionUrl(@PathParam("resourceId") long resourceId, @QueryParam("INPUT_DATA") String inputData) throws Exception {
		String operationName = "GET_HTTPS_GATEWAY_CONNECTION_DETAILS";
		String outputString = I18NUtil.getMsg("java.api.resources.httpsGatewayConnections.failed");
		boolean status = false;
		Properties inputDataProp = new Properties();
		JSONObject jSONObject = null;
		// These lines run outside the try block, so an exception here propagates out of the method
		// instead of producing the 500 JSON response.
		int client = PMPAPIUtil.getClientType(request);
        int clientType = PMPAPIUtil.getClientType(client,request.getHeader("requestFrom"));
		// A body that is not valid JSON is only logged, and the request goes on with no input
		// properties, so no ACCOUNTID is read from it.
		if(inputData != null) {
			try {
				jSONObject = new JSONObject(inputData.trim());
			} catch (Exception je) {
				logger.log(Level.WARNING,je.getMessage(),je);
			}
		}
		if(jSONObject != null) {
			inputDataProp = PMPAPIUtil.getInstance().getAsProperties(true,jSONObject,null,"Details");
		}
		// With no ACCOUNTID in the input this stays "0", and the audit entries below are then
		// written under account 0.
		String accountId = "0";
		if(inputDataProp.containsKey("ACCOUNTID")) {
			accountId = inputDataProp.getProperty("ACCOUNTID");
		}
		try {
			JSONObject requestJson = RestAPIUtils.getBasicRequestParams(request);
			requestJson.put("clientType", clientType);
			requestJson.put("featureRoleName","HttpsProxyConnection");
			requestJson.put("isOperationAllowedInSlave",true);
			
			JSONObject checkRequisitesJson = RestAPIUtils.preValidationChecks(requestJson);
			if(!checkRequisitesJson.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(checkRequisitesJson,operationName);
			}
			// getSession() creates a session when none exists, so a request without one reaches
			// the comparison below with a null id.
			String jsessionId = (String) request.getSession().getAttribute("JSESSIONIDSSO");
			// If the token user and the session user differ, the request is refused with code
			// 41004 in the body. The HTTP status is still 200 OK.
			if(!PMPAPIUtils.isAuthTokenAndJsessionUserTheSame(jsessionId, requestJson.getLong("LOGGEDINUSERID")))
			{
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, PMPAPIConstants.WEB_ADDON_LOGIN_DIFFERENT, status, 41004);
				return Response.status(Response.Status.OK).entity(output).build();
			}
			requestJson.put("JSESSIONIDSSO", jsessionId);
			requestJson.put("resourceId", resourceId);
			// The resource is checked with "readonly" access before any account check. A refusal
			// is audited and answered with 401 and code 40003.
			if(!AuthorizationUtil.isResourceAccessible(Long.valueOf(requestJson.getLong("LOGGEDINUSERID")), "readonly", Long.valueOf(resourceId))) {
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUtil.getMsg("java.https_gatewayserver.api.launch.failed"), status, 40003);
				PMPAPIUtils.putUserAudit(Long.parseLong(accountId), requestJson.optString("ipAddress"), AuditConstants.accessForbidden, PMPAPIConstants.RESOURCE_NOT_ACCESSIBLE_FOR_GATEWAY,clientType);
				return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
			}
			// The account-level check runs only when the caller names an account. Otherwise
			// passing the resource check above is enough.
			if(inputDataProp.containsKey("ACCOUNTID")) {
				requestJson.put("ACCOUNTID", accountId);
				// org.json's getLong also parses the string stored above. A non-numeric ACCOUNTID
				// throws here and ends in the 500 response from the catch block.
				if(!AuthorizationUtil.isAccountAccessible(Long.valueOf(requestJson.getLong("LOGGEDINUSERID")), "readonly", Long.valueOf(requestJson.getLong("ACCOUNTID")))) {
					String output = PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUtil.getMsg("java.https_gatewayserver.api.launch.failed"), status, 40003);
					PMPAPIUtils.putUserAudit(Long.parseLong(accountId), requestJson.optString("ipAddress"), AuditConstants.accessForbidden, PMPAPIConstants.ACCOUNT_NOT_ACCESSIBLE_FOR_GATEWAY, clientType);
					return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
				}
			}
			// An unconfigured gateway is reported as HTTP 200 with code 41003 in the body, not as
			// an HTTP error.
			if(!PMPAPIUtils.isHttpsGatewayConfiguredForUser(Long.valueOf(resourceId), Boolean.valueOf(true))) {
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUtil.getMsg("java.PMPAPIConstants.https_gateway.not_configured"), status, 41003);
				return Response.status(Response.Status.OK).entity(output).build();
			}
			JSONObject outputDataJson = PMPAPIUtils.getHttpsGatewayConnectionDetails(requestJson);
			if(outputDataJson != null)
			{
				// getJSONObject throws if "connectionDetails" is missing, which falls through to
				// the 500 response.
				JSONObject connectionDetails = outputDataJson.getJSONObject("connectionDetails");
				// A stopped gateway server also returns HTTP 200, with code 41002. Only a running
				// server sets status to true.
				if(connectionDetails.getBoolean("isServerRunning")) {
					status = true;
					String output = RestAPIUtils.getOutputFromJson(status, operationName, I18NUtil.getMsg("java.PMPAPIConstants.get_https_gateway_connection_id_success"), outputDataJson, 20000); 
					return Response.status(Response.Status.OK).entity(output).build();
				} else {
					String output = PMPAPIUtil.getInstance().getResponse(true,operationName,	I18NUtil.getMsg("java.api.resources.httpsGatewayConnections.server_stopped.failed"), status, 41002);
					return Response.status(Response.Status.OK).entity(output).build();
				}
			} else {
				// No connection details at all maps to 404 with code 40012, the same code the
				// field-details endpoint uses for a null result.
				String output = PMPAPIUtil.getInstance().getResponse(true,operationName, outputString, status, 40012);
				return Response.status(Response.Status.NOT_FOUND).entity(output).build();
			}
		} catch (Exception e) {
			logger.log(Level.INFO, outputString, e);
			// The same overload without a code is used here. status is still false, because only
			// the running-server branch sets it.
			String output = PMPAPIUtil.getInstance().getResponse(true,operationName, outputString, status);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
	
}
