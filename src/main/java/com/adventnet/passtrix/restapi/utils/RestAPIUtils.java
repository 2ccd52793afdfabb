/*
 * Validates incoming REST API requests and builds the status objects sent back to callers.
 * validateAndSetRequestParams fills one shared JSONObject from the servlet request: caller
 * address, client type, logged-in user, role, secondary-server flag and raw input. It then runs
 * preValidationChecks, which applies the role check, the secondary-server check and input parsing
 * in that order. Each check returns an object whose "status" is read with getBoolean, and the
 * first false result is returned. validateInputData also merges the parsed payload into that same
 * params object, so after a successful call it carries both request metadata and payload fields.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class RestAPIUtils {

	/**
	 * Returns the first failing result and skips the later checks, so a forbidden user's input is
	 * never parsed or merged into params.
	 */
	public static JSONObject preValidationChecks(JSONObject params) throws Exception {

		if(params.has("featureRoleName")) {

			JSONObject result = validateFeatureRole(params);
			if(result.getBoolean("status") == false) {
				return result;
			}
		}

		JSONObject result = validateSecondaryServerOperation(params);
		if(result.getBoolean("status") == false) {
			return result;
		}

		result = validateInputData(params);
		return result;
	}

	/**
	 * LOGGEDINUSERID, loggedInUserName and ipAddress are read before the role test, so getLong and
	 * getString throw when any of them is missing, even without a featureRoleName. A failed role
	 * check writes an access-forbidden audit entry before returning checkUserRoleForAPI's error.
	 */
	public static JSONObject validateFeatureRole(JSONObject params) throws Exception {
		
		Long loggedInUserId = params.getLong("LOGGEDINUSERID");
		String loggedInUserName = params.getString("loggedInUserName");
		String ipAddress = params.getString("ipAddress");
		String auditTableName = MSPUtil.getAuditTableName();
		
		if(params.has("featureRoleName")) {

			String featureRoleName = params.getString("featureRoleName");

			JSONObject result = checkUserRoleForAPI(loggedInUserId, featureRoleName);
			if(result.getBoolean("status") == false) {
				PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loggedInUserName, ipAddress, 
						AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),
						null,auditTableName, 3);
				return result;
			}
		}
		return JSONOutputUtils.setSuccessStatus();
	}

	public static JSONObject validateSecondaryServerOperation(JSONObject params) throws Exception {

		// The flag defaults to false, so any request that does not set it is rejected with 40008
		// on either kind of secondary server.
		boolean isOperationAllowedInSlave = params.optBoolean("isOperationAllowedInSlave", false);
		
		if(!isOperationAllowedInSlave &&  ( ClientUtil.isSlave() || ClientUtil.isMSSQLSlave())) {

			// Operation is not allowed in slave.
			String message = I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in");
			int statusCode = 40008;
			return JSONOutputUtils.setErrorStatus(message,statusCode,Response.Status.UNAUTHORIZED);
		}
		return JSONOutputUtils.setSuccessStatus();
	}

	public static JSONObject validateInputData(JSONObject params) {

		// Any exception in this block becomes error 40001, so the method never throws. Malformed
		// JSON, a missing "operation" object or missing details all end here.
		try {

			// A null inputData put into org.json removes the key, so optString returns an empty
			// string here and the empty branch below handles it.
			String inputData = params.optString("inputData");
			
			if(isEmptyOrNull(inputData)) { // checking whether input data is empty

				boolean isInputDataMandatory = params.optBoolean("isInputDataMandatory",false);

				if(isInputDataMandatory) {

					String message = I18NUserUtil.getMsg("java.editUser.inputData.empty");
					int statusCode = 40009;
					return JSONOutputUtils.setErrorStatus(message, statusCode, Response.Status.BAD_REQUEST);
				}
				else {
					// Absent optional input passes without merging anything into params.
					return JSONOutputUtils.setSuccessStatus(new JSONObject());
				}
			}
			
			String userName = params.optString("loggedInUserName");
			String ipAddress = params.optString("ipAddress");
			
			// Accepts both "details" and "Details" as the key of the operation payload
			JSONObject jsonObj = new JSONObject(inputData.trim());
			if(jsonObj.getJSONObject("operation").has("details")){
				jsonObj = jsonObj.getJSONObject("operation").getJSONObject("details");
			}else{
				jsonObj = jsonObj.getJSONObject("operation").getJSONObject("Details");
			}
			
			// The XSS check scans the whole raw string after parsing, so malformed JSON is
			// reported as a format error rather than as harmful content.
			boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
			
			if(isXssInput) {
				
				String message = AuditConstants.harmfulContentEntered;
				int statusCode = 40002;
				return JSONOutputUtils.setErrorStatus(message, statusCode, Response.Status.BAD_REQUEST);
			}
			
			// optBoolean defaults to false, so keys are copied with their original case unless the
			// caller asks otherwise.
			Boolean changeCase = params.optBoolean("changeCase");
			
			addJSONObject(params, jsonObj, changeCase);
			
			return JSONOutputUtils.setSuccessStatus();
		}
		catch(Exception ex) {

			String message = PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE;
			int statusCode = 40001;
			return JSONOutputUtils.setErrorStatus(message, statusCode, Response.Status.BAD_REQUEST);
		}
	}
	
	/**
	 * Copies each key of value into base without overwriting existing keys, so payload fields
	 * cannot replace metadata such as LOGGEDINUSERID or ipAddress that was set earlier. With
	 * changeCase a key like "resourceName" is stored as "RESOURCENAME" and is skipped if base
	 * already has that name. When two keys uppercase to the same name, the first one iterated
	 * wins. If base or value is null, nothing is copied.
	 */
	public static void addJSONObject(JSONObject base, JSONObject value, Boolean changeCase) {
		if(base != null && value != null) {
			Iterator jsonItr = value.keys();
			while (jsonItr.hasNext()) {
				if(changeCase){
					String key = (String) jsonItr.next();
					if(!base.has(key.toUpperCase())) base.put(key.toUpperCase(), value.get(key));
				}else{
					String key = (String) jsonItr.next();
					if(!base.has(key)) base.put(key, value.get(key));
				}
			}
		}
	}

	public static boolean isEmptyOrNull(String value) {
		// Surrounding blanks are ignored, so "  null " trims to "null" and counts as empty.
		return value == null || "".equals(value.trim()) || "null".equals(value.trim());
	}

	public static JSONObject checkUserRoleForAPI(Long userId, String featureRoleName) throws Exception {

		// On failure this only builds the 40003 UNAUTHORIZED error. Callers such as
		// validateFeatureRole write the audit entry themselves.
		if(!PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get(featureRoleName).roleName)) { //BLocking User who is not having required Role

			String message = PMPAPIConstants.USER_NOT_PERMITTED +" - " +I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			int statusCode = 40003;
			Response.Status httpStatus = Response.Status.UNAUTHORIZED;
			return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
		}

		return JSONOutputUtils.setSuccessStatus();
	}
	
	/**
	 * Here "status" is the string "Success" or "Failed". getBoolean on such a value throws, so
	 * this object cannot be passed where the checks in this class expect a JSONOutputUtils result.
	 */
	public static JSONObject getResultJSONObject(boolean isSuccess, int statusCode, String message){
		JSONObject resultObj = new JSONObject();
		
		if(isSuccess){
			resultObj.put("status", "Success");
		}else{
			resultObj.put("status", "Failed");
		}
		
		resultObj.put("message",message);
		resultObj.put("statusCode",statusCode);
		return resultObj;
	}
	
	/**
	 * Raw-map form of getResultJSONObject, with the same three keys and status strings.
	 */
	public static HashMap setResponseStatus(String message,int statusCode,boolean status)
    {
        HashMap result = new HashMap();
        result.put("message",message);
        if(status) result.put("status","Success");
        else result.put("status","Failed");
        result.put("statusCode",statusCode);
        return result;
    }
	/**
	 * Unlike the helpers above, failure is labelled "Failure". The payload goes under "Details" in
	 * the result element before it is wrapped in the operation object.
	 */
	public static String getOutputFromJson(Boolean status,String operationName,String message, JSONObject data, int statusCode)
    {
		JSONObject resultObj;
		
		if(status){
		    resultObj =  PMPAPIJSONUtil.getInstance().getResultElement( operationName, "Success", message, statusCode);
		}else{
			resultObj = PMPAPIJSONUtil.getInstance().getResultElement( operationName, "Failure", message, statusCode);
		}
		
       resultObj.put("Details",data);
       PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj);
       String output = PMPAPIJSONUtil.getInstance().wrapOperationObject(resultObj).toString();
       return output;
    }
	
	/**
	 * Passes false for isInputDataMandatory and null for inputData, so validateInputData finds no
	 * input and returns success without parsing.
	 */
	public static JSONObject validateAndSetRequestParams(JSONObject requestParams, HttpServletRequest request, String role, 
			boolean isOperationAllowedInSlave, boolean multipleRoles, boolean multipleRolesOrCheck, String ... roles) throws Exception {
		
		return validateAndSetRequestParams(requestParams, request, role, isOperationAllowedInSlave, multipleRoles, multipleRolesOrCheck, false, null, roles);
	}

	public static JSONObject validateAndSetRequestParams(JSONObject requestParams, HttpServletRequest request, String role, 
			boolean isOperationAllowedInSlave, boolean multipleRoles, boolean multipleRolesOrCheck, 
			boolean isInputDataMandatory, String inputData, String ... roles) throws Exception {

		String ipAddress = ClientUtil.getRemoteHost(request);
		int client = PMPAPIUtil.getClientType(request);
		// The client type from the request is refined by the "requestFrom" header.
		int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));

		requestParams.put("ipAddress", ipAddress);
		requestParams.put("clientType", clientType);
		requestParams.put("isInputDataMandatory", isInputDataMandatory);
		requestParams.put("inputData", inputData);

		if(role != null) {
			requestParams.put("featureRoleName",role);	
		}

		requestParams.put("isOperationAllowedInSlave", isOperationAllowedInSlave);

		// The attribute holds the user id as a string, and parseLong throws if it is not numeric.
		// When it is absent, LOGGEDINUSERID and loggedInUserName are not put, so a call that names
		// a role fails in validateFeatureRole's getLong.
		String loggedInUserIdStr = (String)request.getAttribute("LOGGEDINUSERID");
		Long loggedInUserId = null;
		String loggedInUserName = null;
		if(loggedInUserIdStr != null)
			loggedInUserId = Long.parseLong(loggedInUserIdStr);

		if(loggedInUserId != null) {
			loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			requestParams.put("LOGGEDINUSERID",loggedInUserId);
			requestParams.put("loggedInUserName",loggedInUserName);
		}

		Long requestUserId = requestParams.has("userId") ? requestParams.getLong("userId") : null;

		JSONObject result = RestAPIUtils.preValidationChecks(requestParams);


		// The fallback to the request's userId runs only after preValidationChecks, so the role
		// check never sees it. Setting the attribute makes the id visible to later code that reads
		// the request.
		if(loggedInUserId == null && requestUserId != null) {
			loggedInUserId = requestUserId;
			request.setAttribute("LOGGEDINUSERID",loggedInUserId.toString());
		}

		// The OR check runs only when both flags are true, and one matching role is enough. On
		// failure it replaces whatever result preValidationChecks gave. On success it keeps that
		// result, including an earlier failure.
		if(multipleRoles && multipleRolesOrCheck) {
			boolean roleCheck = checkUserRoleOrCase(loggedInUserId, roles);
			if(!roleCheck)
				result = userRoleFailureMessage(loggedInUserName, ipAddress);
		}

		return result;
	}
	
	/**
	 * Returns at the first role the user holds. An empty roles array gives false.
	 */
	public static boolean checkUserRoleOrCase(long userId, String ... roles) {

		for(String role : roles) {
			if(PMPUserUtil.isUserWithFeatureRole(userId,Roles.FeatureRole.get(role).roleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same message and code 40003 as checkUserRoleForAPI, plus the access-forbidden audit entry.
	 */
	public static JSONObject userRoleFailureMessage(String loggedInUserName, String ipAddress) throws Exception {

		String message = PMPAPIConstants.USER_NOT_PERMITTED +" - " +I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		int statusCode = 40003;
		Response.Status httpStatus = Response.Status.UNAUTHORIZED;

		PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loggedInUserName, ipAddress, 
				AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),
				null, MSPUtil.getAuditTableName(), 3);
		return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
	}
	
	public static JSONObject getBasicRequestParams(HttpServletRequest request) throws Exception{
		
		JSONObject result = new JSONObject();
		
		// The attribute must be present and numeric; parseLong throws NumberFormatException
		// otherwise.
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		result.put("LOGGEDINUSERID",loggedInUserId);
		result.put("loggedInUserName",PMPUtils.getUserName(loggedInUserId));
		result.put("ipAddress",ClientUtil.getRemoteHost(request));
		result.put("clientType",PMPAPIUtil.getClientType(request));
		// Stores the value returned by PMPAPIPasswordUtil.setSessionId for this request.
		result.put("sessionId",com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil.setSessionId(request));
		
		return result;
	}
}
