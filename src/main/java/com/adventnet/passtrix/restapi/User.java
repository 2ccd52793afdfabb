/*
 * Serves user administration over JAX-RS at /{outputformat}/v1/user: creating, editing, listing,
 * deleting, locking and unlocking users, group membership, MFA reset, auth token regeneration,
 * session recording and termination, transfer of accountabilities and bulk password reset. Most
 * endpoints parse the caller's id from the LOGGEDINUSERID request attribute. They then check a
 * feature role, either directly, through RestAPIUtils.preValidationChecks, or through UserUtil
 * role validation, and write an access-forbidden audit entry on most refusals. Endpoints returning
 * Response set an HTTP status to match the outcome. Endpoints returning String always send a body
 * from PMPAPIUtil or PMPAPIJSONUtil with a success flag inside it. The only state shared between
 * methods is the injected request; the real work happens in persistence and utility classes.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.mobileapi.UserConstants;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.qrLogin.QRLoginConstants;
import com.adventnet.passtrix.qrLogin.QRLoginUtils;
import com.adventnet.passtrix.restapi.utils.PMPAPISessionUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.user.controller.UserDataRequestMethods;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.TransferUserResponsibilitiesUtil;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * REST API for user operations
 */
@Path("/{outputformat}/v1/user")
public class User{

	/**
	 * Log levels differ per endpoint, from FINEST to SEVERE. Entries at FINER and FINEST stay
	 * hidden under the default INFO threshold of java.util.logging, so most caught exceptions here
	 * are invisible unless logging is turned up.
	 */
	private static Logger logger = Logger.getLogger(User.class.getName());
	/**
	 * Message text for the success response of getShareTable; no other method reads it.
	 */
	private static final String SUCCESS="SUCCESS";
	/**
	 * Injected by the JAX-RS runtime for the current call. Nearly every endpoint runs
	 * Long.parseLong on its LOGGEDINUSERID attribute, so a request without that attribute set to a
	 * numeric string fails with NumberFormatException. That exception is caught only in endpoints
	 * whose body sits inside a try block.
	 */
	@Context HttpServletRequest request;

	@POST
	@Consumes("application/x-www-form-urlencoded")
	public Response createUser(@PathParam("outputformat") String outputFormat,  @FormParam("INPUT_DATA") String inputData) throws Exception {
		// Follows the pattern shared by the newer endpoints. requestParams carries the caller's
		// identity, client type and flags into RestAPIUtils.preValidationChecks, and a false
		// status there ends the call with the validator's own result. Role validation comes next,
		// then UserDataRequestMethods.addUserData does the work. Any exception becomes HTTP 500
		// with code 50000 and the create-failure message set here.
		String operationName = "CREATE_USER";
		String message = UserConstants.CREATE_USER_FAILURE_MESSAGE;
		
		try {
			JSONObject requestParams = new JSONObject();
			// Parsed inside the try, so a missing or non-numeric attribute ends in the 500 branch
			// rather than escaping the method.
			Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			int client = PMPAPIUtil.getClientType(request);
			// The raw client type is refined with the requestFrom header. The result goes into
			// requestParams and into the refusal audit entry.
			int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
			
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", clientType);
			requestParams.put("SERVERPORT", request.getServerPort());
			// These values are read only by preValidationChecks, the role validator and
			// addUserData, not by this method. ISPAM comes from the running edition through
			// FeatureEditionMapper.
			requestParams.put("ISPAM", FeatureEditionMapper.isPAM());
			requestParams.put("ISREQUESTFROMAPI", true);
			requestParams.put("isInputDataMandatory", true);
			requestParams.put("inputData", inputData);
			requestParams.put("changeCase", true);
			
			// When status is false, the validator's JSON is turned into the response unchanged by
			// JSONOutputUtils.getResponse; nothing below runs.
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			// The target is checked against User_Add and User_APIUser_Add. Creation always passes
			// false as the last argument, while editUser passes its computed strict-REST-API flag
			// in the same position.
			JSONObject validateUserRole = UserUtil.validateUserParamsBasedOnRole(requestParams, "User_Add", "User_APIUser_Add", false);
			if(!validateUserRole.optBoolean("status")) {
				// Refusals are audited with the caller's refined clientType and the MSP-aware
				// audit table, unlike the older endpoints below that pass the fixed value 3.
				PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						loggedInUserName, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
						I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, MSPUtil.getAuditTableName(), clientType);
				// If the validator supplies a message, that message is used; otherwise the generic
				// not-permitted text is the fallback. Either way the code is 40003 and the HTTP
				// status is 401.
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, validateUserRole.optString("message", PMPAPIConstants.USER_NOT_PERMITTED + " - "+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access")), false, 40003);
				return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
			}
				
			JSONObject outputData = UserDataRequestMethods.addUserData(requestParams);
			
			// LinkedHashMap keeps USERID ahead of AUTHTOKEN in the serialised output. Keys missing
			// from addUserData's result are simply left out.
			Map outputDataHash = new LinkedHashMap();	
			if (!outputData.isEmpty()) {
				if(outputData.has("USERID"))
					outputDataHash.put("USERID", outputData.get("USERID"));
				
				if(outputData.has("AUTHTOKEN"))
					outputDataHash.put("AUTHTOKEN", outputData.get("AUTHTOKEN"));
			}
			// optInt yields 0 when addUserData sets no statusCode.
			int statusCode = outputData.optInt("statusCode");
			
			// getBoolean throws JSONException when addUserData returns no status key, and that
			// exception is turned into the 500 response by the catch below.
			String output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, "",outputData.optString("message"), false, String.valueOf(outputData.getBoolean("status")),statusCode);
			
			// Only code 40003 maps to HTTP 401. Every other outcome, failures included, returns
			// 200 with the outcome carried in the body's status and statusCode.
			if(statusCode == 40003) {
				return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
			}else {
				return Response.status(Response.Status.OK).entity(output).build();
			}
		}catch (Exception exception) {
			// Logged at FINER, so the stack trace only appears when fine logging is enabled.
			logger.log(Level.FINER, "Exception occurred in create user API: ",exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}

	@GET
	@Path("/getUserId")
	public String getUserId(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {

		// Resolves a user id from the USERNAME query parameter, for callers holding the User
		// feature role. A null or 0 id counts as not found. isJson decides the format only of the
		// refusal response; the found and not-found responses are built with true.
		String operationName ="GET_USERID";
		String requestUrl = "";
		String message = null;
		Properties detailsProp = new Properties();
        boolean isJson = false;
	        if(outputFormat.trim().equals("json")){
	            isJson=true;
	        }
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		// Read with getParameter, so either a query string value or a form field supplies it. A
		// missing name goes to PersistenceHandler.getUserId as null.
		String userName = request.getParameter("USERNAME");
		String loginUser = PMPUtils.getUserName(loggedinUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String auditTableName = MSPUtil.getAuditTableName();
		message = PMPAPIConstants.USER_FETCHUSERID_SUCCESS_MESSAGE;
		if(PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("User").roleName )){
			Long userId = PersistenceHandler.getUserId(userName);
			HashMap outputDataHash = new LinkedHashMap();
			// Both null and 0 are treated as "no such user"; a found id is wrapped under the
			// USERID key.
			if(userId != null && userId.longValue() != 0) {
				outputDataHash.put("USERID", userId);
				return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
			}else {
				message = PMPAPIConstants.USER_FETCHUSERID_FAILURE_MESSAGE;
				return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
			}
		}else{
		    message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
		    + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		    // The refusal is audited with a Not_Applicable subject and client type 3 in the
		    // MSP-aware audit table, and the call answers with the not-permitted message.
		    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
		            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
		            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), 
		            null, auditTableName, 3);
		    return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
		}
	}
	
	@GET
	@Path("/getLoggedInUserName")
	public String getLoggedInUserName(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {

	    // Returns the name of the user bound to the current authentication credential from
	    // AuthUtil.getUserCredential, not the LOGGEDINUSERID attribute. Every response uses JSON
	    // output whatever the outputformat path segment says.
	    String message = PMPAPIConstants.USER_FETCHUSERNAME_SUCCESS_MESSAGE;
	    String requestUrl = "";
	    String operationName = "GET_LOGGEDIN_USERNAME";
	    String orgLoginUrlName = request.getHeader("orgName");
	    try {
	    	Long orgId = null;
	        String username = "";
	        Long userId = AuthUtil.getUserCredential().getUserId();
	        HashMap outputDataHash = new LinkedHashMap();	       
	        // This runs only with MSP enabled and an orgName header that MSPUtil.isValid accepts.
	        // A name that does not resolve to an organization id fails with INVALID_ORG_NAME
	        // before the user is looked up.
	        if(MSPUtil.isMSPEnabled && MSPUtil.isValid(orgLoginUrlName)) {
	            orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrlName);
	            if(orgId == null  || "".equals(orgId)) {
	                message = PMPAPIConstants.INVALID_ORG_NAME;
	                return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
	            }
	        }
	        // A null or 0 id yields INVALIDUSERID. A known id whose name lookup returns null
	        // yields INVALIDUSERNAME. Both fall through to the single failure response at the end.
	        if (userId != null && userId.longValue() != 0 ){
	            username = PMPUtils.getUserName(userId) ;
	            if(username != null) {
	                outputDataHash.put("username", username);
	                return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
	            }
	            message =PMPAPIConstants.INVALIDUSERNAME;
	        }else{
	            message =PMPAPIConstants.INVALIDUSERID;
	        }
	    }catch(Exception e) {
	        // Any exception, including one from the organization lookup, is reported with the
	        // fetch-user-id failure text and is not logged.
	        message = PMPAPIConstants.USER_FETCHUSERID_FAILURE_MESSAGE;
	    }
	    return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
	}
	
	@DELETE
	@Path("/{userid}")
	public String deleteUserWithId(@PathParam("outputformat") String outputFormat, @PathParam("userid") Long userId) throws PMPAPIException, Exception {
		// The path id is bound by JAX-RS; a segment that is not a number fails parameter
		// conversion before this method runs. All permission and existence checks happen in
		// deleteUser.
		String ipAddress = ClientUtil.getRemoteHost(request);
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		return deleteUser(ipAddress, loggedinUserId, userId);
	}
	
	@DELETE
	public String deleteUserWithName(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {
		String ipAddress = ClientUtil.getRemoteHost(request);
		// The USERNAME query parameter is resolved to an id here. The same deleteUser body then
		// handles permission checks, the delete and auditing.
		String userName = request.getParameter("USERNAME");	
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		Long userId = PersistenceHandler.getUserId(userName);
		return deleteUser(ipAddress, loggedinUserId, userId);
	}
	
	public String deleteUser(String ipAddress, Long loggedinUserId, Long userId) throws PMPAPIException, Exception {
		// Shared body of both DELETE endpoints. It is public, but it reads the injected request
		// field, so it only works inside a request. The target must have contact info on record,
		// and the caller must hold User_Delete; otherwise an audited not-permitted response is
		// returned.
		String operationName = "DELETE USER";
		String message = null;
		String loginUser = PMPUtils.getUserName(loggedinUserId);
		// The audit display name is looked up before existence is known; it appears in the refusal
		// audit entry below.
		String fullName = PMPUtils.getUserAuditName(userId);
		String[] delUserIds = new String[1];
		delUserIds[0] = userId.toString();
		// A null contact-info id is how this method detects a missing user. It answers with the
		// delete-failure message plus User_not_found, and nothing is audited.
		Long contactInfoId = PMPAPIUtil.getUserContactInfo(userId);
		// The default success text is replaced by whatever PersistenceHandler.deleteUser returns
		// on the delete path.
		message = I18NUserUtil.getMsg("java.api.user.User_Deleted_Sucess", fullName);
		if(contactInfoId == null) {
			message = PMPAPIConstants.USER_DELETE_FAILURE_MESSAGE + " - "
					+ I18NUserUtil.getMsg("java.Office365PasswordReset.User_not_found");
			return PMPAPIUtil.getInstance().getResponse(true, operationName, message,
					false);
		}
		boolean isDeleteSuccess = false;
		PMPUserUtil.getUserRole(loggedinUserId);
		String msg = null;
		String auditTableName = MSPUtil.getAuditTableName();
		// This role check reads the caller id straight from the request attribute rather than the
		// loggedinUserId argument. A refusal is audited with the target's name and a Delete_User
		// operation label.
		if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")), Roles.FeatureRole.get("User_Delete").roleName)) {
			msg = PMPAPIConstants.USER_NOT_PERMITTED;
			PersistenceHandler.userAudit(fullName, loginUser, ipAddress, AuditConstants.accessForbidden, 
					I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[] { loginUser }) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") + " : " + I18NUtil.getMsg("pmp.mid.Delete_User"),
					null, auditTableName, 3);
			return PMPAPIUtil.getInstance().getResponse(true, operationName, msg, false);
		}else {
			if(PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("User_Delete").roleName)) {
				message = PersistenceHandler.deleteUser(delUserIds, ipAddress, loginUser, true);
				// PersistenceHandler.deleteUser reports through its message string: the delete
				// counts as failed only when that string contains the
				// AuditConstants.userDeletionFailed marker.
				if (message.contains(AuditConstants.userDeletionFailed)) {
					isDeleteSuccess = false;
				} else {
					isDeleteSuccess = true;
				}
			} else {
			   
				message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
				+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
			            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
			            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),
			            null, auditTableName, 3);
			    return PMPAPIUtil.getInstance().getResponse(
						true, operationName, message, false);
			}
		}
		// The message sent back is the one produced by the persistence layer, so both success and
		// failure wording come from there.
		return PMPAPIUtil.getInstance().getResponse(true, operationName, message, isDeleteSuccess);
	}
	
	/**
	 * Returns all the feature role names of the logged-in user
	 */
	@GET
	@Path("/featureroles")
	public String getFeatureRoles(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {

		// No role check is made: any authenticated caller may list their own feature role names,
		// and the list is serialised as returned.
		String operationName = "GET_FEATURE_ROLES";
		String message = I18NUserUtil.getMsg("java.api.user.User_FeatureRoles_Sucess");

		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));

		List<String> featureRoleList = PMPUserUtil.getFeatureRolesOfUser(loggedinUserId);	
		
		return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName,featureRoleList, message);
	}

	@GET
	@Path("{userid}/getSharedAccounts")
	public String getOwnedAndSharedPwds(@PathParam("outputformat") String outputFormat,
			@QueryParam("INPUT_DATA") String inputData, @PathParam("userid") Long userId) throws Exception {

		// Lists accounts owned by or shared with the path user, for admin-type callers only. The
		// optional INPUT_DATA JSON is read through getAsProperties under Details. It may carry
		// RESOURCEID, ACCOUNTID, STARTINDEX and LIMIT; without it the defaults below apply.
		String operationName = "GET SHARED RESOURCES";
		String requestUrl = "";
		Properties detailsProp = new Properties();
		Element inputXML = null;
		JSONObject jsonObj = null;
		String loggedInUserId = (String)request.getAttribute("LOGGEDINUSERID"); 	

		// Only callers with an admin-type role get past this point. Everyone else is audited as
		// access-forbidden and refused with USER_NOT_PERMITTED.
		boolean isAdmin = com.adventnet.passtrix.role.util.PMPUserUtil.isUserWithAdminTypeRole(Long.parseLong(loggedInUserId));
		if(isAdmin == false)
		{
			String msg = PMPAPIConstants.USER_NOT_PERMITTED;

			String ipAddress = ClientUtil.getRemoteHost(request);
			String loginUser = PMPUtils.getUserName(Long.parseLong(loggedInUserId));
			String fullName = PMPUtils.getUserAuditName(loggedInUserId);
			String auditTableName = MSPUtil.getAuditTableName();
			PersistenceHandler.userAudit(fullName, loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden, 
					I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[] { loginUser }) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") + " : " + I18NUtil.getMsg("pmp.mid.Delete_User"),
					null, auditTableName, 3);

			return PMPAPIUtil.getInstance().getResponse(true, operationName, msg, false);
		}

		// Unparseable JSON answers with INPUT_FORMAT_ERROR used as the operation name, together
		// with the format error message.
		if (inputData != null) {

			try {

				jsonObj = new JSONObject(inputData.trim());

			} catch (Exception ex) {

				return PMPAPIUtil.getInstance().getResponse(true,
						PMPAPIConstants.INPUT_FORMAT_ERROR,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		}

		// Properties are filled only from parsed JSON. With no INPUT_DATA, detailsProp stays empty
		// and every filter stays null or 0.
		if(jsonObj != null || inputXML != null)
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");

		String message = PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE;
		Long resourceId = null;
		Long accountId = null;
		int startIndex = 0;
		// Non-numeric RESOURCEID, ACCOUNTID, STARTINDEX or LIMIT values throw
		// NumberFormatException. Nothing in this method catches it, so it propagates to the JAX-RS
		// runtime.
		if(detailsProp.getProperty("RESOURCEID") != null){
			resourceId = Long.parseLong(detailsProp.getProperty("RESOURCEID"));
		}
		if(detailsProp.getProperty("ACCOUNTID") != null){
			accountId = Long.parseLong(detailsProp.getProperty("ACCOUNTID"));
		}
		if(detailsProp.getProperty("STARTINDEX") != null){
			startIndex = Integer.parseInt(detailsProp.getProperty("STARTINDEX"));
		}
		int limit = RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS;
		// LIMIT falls back to DEFAULT_LIMIT_FOR_FETCH_APIS when absent. A value above
		// MAX_LIMIT_FOR_FETCH_APIS returns code 40017 with the max-limit message.
		limit = Integer.parseInt(detailsProp.getProperty("LIMIT", String.valueOf(RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS)));
		if(limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
		    return PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS), false, 40017);
		}
		// Zero and negative limits reach the else branch and get the same 40017 max-limit
		// response. So only 1 through MAX_LIMIT_FOR_FETCH_APIS reach the lookup; for example
		// LIMIT=0 is refused, not treated as "no limit".
		if(limit > 0  && limit  <= RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
		    PMPAPIPasswordUtil.getInstance();
		    // A null map means the lookup produced nothing and returns RESOURCE_FAILURE_MESSAGE.
		    // Otherwise iterateAndGetJSONResponse serialises the map's entries.
		    HashMap outputDataHash = PMPAPIPasswordUtil.getOwnedAndSharedAccountsMap(userId,resourceId,accountId,startIndex,limit);

		    if (outputDataHash != null) {
		        return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName,outputDataHash, requestUrl, message);
		    }else {
		        message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE;
		        return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
		    }
		}else {
		    return PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS), false, 40017);
		}

	}
	
	/*
	 * If the parameter "USERGROUPNAME" in the request is not a valid existing usergroup name, then we create the usergroup.
	 */
	@POST
	@Consumes("application/x-www-form-urlencoded")
	@Path("/addUserToUserGroup")
	public String addUserToUserGroup(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {

		// Adds the USERNAME user to the USERGROUPNAME group for callers holding UserGroup_Edit.
		// Unknown users fail without an audit entry. A user already in the group fails with the
		// already-present message. Otherwise membership is stored, a userGroupModified audit entry
		// is written and the group id is returned under userGroupId.
		String operationName = "ADD USER TO USERGROUP";
		boolean isJson = false;
		if ("json".equals(outputFormat.trim())) {
			isJson = true;
		}
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String userName = request.getParameter("USERNAME");
		String userGroupName = request.getParameter("USERGROUPNAME");
		String loginUser = PMPUtils.getUserName(loggedinUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String message = null;
		String auditTableName = MSPUtil.getAuditTableName();
		// The success text is built up front with both names; failure branches overwrite it before
		// returning.
		message = I18NUserUtil.getMsg("java.api.user.User_AddToGroup_Success", new String[] { userName, userGroupName});
		Long orgId= MSPUtil.getOrgIdLongFromThreadLocal();
		Long mspOrgId = MSPUtil.getMSPOrgId();
		HashMap outputHash = new HashMap();
		// Looked up before the role check. It is replaced below when the group has to be created,
		// so membership always uses the id of an existing group.
		Long userGroupId = PersistenceHandler.getUserGroupId(userGroupName);
		if (PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("UserGroup_Edit").roleName)) {
			Long userId = PersistenceHandler.getUserId(userName);
			if(userId == null || userId.longValue() == 0) {
				message = I18NUserUtil.getMsg("java.api.user.User_AddToGroup_Failure");
				return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
			}
			// The organization rule applies only with MSP enabled, both organization ids known,
			// and the thread's organization different from the MSP organization. Then an MSP-range
			// user who does not manage that organization is refused and audited.
			if(MSPUtil.isMSPEnabled && orgId != null && mspOrgId  != null ) {
				if(!orgId.equals(mspOrgId)) {
					boolean isUserManagingOrg = OrganizationUtil.isUserManagingOrg(userId, orgId); // check if user is managing organization
					boolean isMspUser = MSPUtil.isMSPOrgRangeId(userId);
					if(isMspUser && !isUserManagingOrg) {
						message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
						+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
					    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
					            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), 
					            null, auditTableName, 3);
						return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
					}
				}
			}
			
			// The id returned by addUserGroup replaces the earlier lookup, and the new group
			// carries a fixed description text.
			if(!PMPUtils.isUserGroupExists(userGroupName)) {
				userGroupId = PersistenceHandler.addUserGroup(userGroupName, "UserGroup added by API User", ipAddress);
			}
			
			// Membership is checked first, so a repeat call for the same user and group writes
			// nothing and answers with the already-present message.
			if(!UserSharingUtil.isUserInUserGroup(userId,userGroupId)) {
				PersistenceHandler.addUserInUserGroup(userGroupId, new String[] { Long.toString(userId) });
				// The audit subject is the group name followed by a localised group label in
				// parentheses.
				String groupName = userGroupName + " ("
						+ I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")";
				PersistenceHandler.userAudit(groupName, loginUser, ipAddress, AuditConstants.userGroupModified,
						I18NUtil.getMsg("java.usergroup.user_added_to_group", new String[] { userName, groupName }), null,
						3);
				outputHash.put("userGroupId", userGroupId);
				return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputHash, "", message);
			}
			else {
				message = I18NUserUtil.getMsg("java.Users.SpecifiedUserAlreadyPresentInUsergroup");
				return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
			}
		}else{
		    message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
		    + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
		            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
		            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), 
		            null, auditTableName, 3);
		    return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
		}
	}
	
	@PUT
	@Consumes("application/x-www-form-urlencoded")
	@Path("/lock")
	public String lockUser(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {
		// PUT /lock hands status false to lockAction, which means lock.
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String userName = request.getParameter("USERNAME");
		String ipAddress = ClientUtil.getRemoteHost(request);
		return lockAction(loggedinUserId, userName, ipAddress, outputFormat, false);
	}
	
	@PUT
	@Consumes("application/x-www-form-urlencoded")
	@Path("/unlock")
	public String unlockUser(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {
		// PUT /unlock hands status true to lockAction, which means unlock.
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String userName = request.getParameter("USERNAME");
		String ipAddress = ClientUtil.getRemoteHost(request);
		return lockAction(loggedinUserId, userName, ipAddress, outputFormat, true);
	}
	
	/**
	 * Locks or unlocks the user
	 */
	private String lockAction(Long loggedinUserId, String userName, String ipAddress, String outputFormat, boolean status) throws PMPAPIException, Exception {
		// status true means unlock and false means lock. The same value is passed to
		// UserUtils.updateUserStatus and picks the enabled or disabled audit constant. The caller
		// needs User_Lock_UnLock; the target must exist by name and must not be the caller.
		String operationName = status ? "UNLOCK USER" : "LOCK USER";
		boolean isJson = false;
		if ("json".equals(outputFormat.trim())) {
			isJson = true;
		}
		String message = null;
		String loginUser = PMPUtils.getUserName(loggedinUserId);
		String auditTableName = MSPUtil.getAuditTableName();
		// The success message is prepared first; every failure branch returns its own text
		// instead.
		message = status ? I18NUserUtil.getMsg("java.api.user.User_Unlock_Success", new String[] { userName}) :
			I18NUserUtil.getMsg("java.api.user.User_Lock_Success", new String[] { userName});
		
		if (PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("User_Lock_UnLock").roleName)) {
			Long userId = PersistenceHandler.getUserId(userName);

			// Existence is checked by name, separately from the id lookup just above. The id is
			// used only after this check passes.
			boolean isUserExists =	PersistenceHandler.isUserExists(userName);
			if(isUserExists){
				// A caller can never lock or unlock their own account; the call returns
				// logged_in_user_cannot.
				if (!loggedinUserId.equals(userId)) {
					boolean isDisabledUser = UserUtils.isDisabledUser(userId);
					// Unlock is allowed only for a currently disabled user, and lock only for an
					// enabled one. For example, unlocking an already enabled user returns
					// user_already_unlocked and changes nothing.
					boolean isActionAllowed = status ? isDisabledUser : !isDisabledUser;
					if(isActionAllowed){
						UserUtils.updateUserStatus(userId, status, loggedinUserId);
						// A successful change is audited as userLoginEnabled or userLoginDisabled,
						// with the target as subject and client type 3.
						PersistenceHandler.userAudit(userName, loginUser, ipAddress, status ? AuditConstants.userLoginEnabled : AuditConstants.userLoginDisabled, null, null, 3);
					}else{
						message = status ? I18NUserUtil.getMsg("java.api.userStatus.user_already_unlocked"): I18NUserUtil.getMsg("java.api.userStatus.user_already_locked");
						return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
					}
				} else {
					message = I18NUserUtil.getMsg("java.UseTransformer.status.logged_in_user_cannot");
					return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
				}
			}else{
				// An unknown name yields the lock or unlock failure text joined to User_not_found.
				message =(status ? I18NUserUtil.getMsg("java.api.user.User_Unlock_Failure", new String[] { userName}) :
					I18NUserUtil.getMsg("java.api.user.User_Lock_Failure", new String[] { userName}))+ " - "
					+ I18NUserUtil.getMsg("java.Office365PasswordReset.User_not_found");
				return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false); 
			}
		} else {
		    message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
			+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
		            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
		            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), 
		            null, auditTableName, 3);
		    return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
		}
		// Reached only after a successful status change, and answers with the prepared success
		// message.
		return PMPAPIUtil.getInstance().getResponse(true, operationName, message, true);
	}
	
	@PUT
	@Consumes("application/x-www-form-urlencoded")
	@Path("/resetMFA")
	public String resetMFA(@PathParam("outputformat") String outputFormat) throws PMPAPIException, Exception {
		// Gathers the caller, the USERNAME parameter, the address and the refined client type,
		// then delegates to resetMFAForUser.
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String userName = request.getParameter("USERNAME");
		String ipAddress = ClientUtil.getRemoteHost(request);
		int client = PMPAPIUtil.getClientType(request);
		int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
		return resetMFAForUser(loggedinUserId, userName, ipAddress, outputFormat, clientType);
	}
	
	/**
	 * Resets Multi-factor Authentication for a user
	 */
	private String resetMFAForUser(Long loggedinUserId, String userName, String ipAddress, String outputFormat, int clientType) throws PMPAPIException, Exception {
		boolean isJson = false;
		// The caller needs Reset_MFA; the target must exist by name and differ from the caller.
		// Every local failure, whether self-reset or unknown user, returns the same
		// Reset_MFA_failed text, so the response does not say which check failed.
		String operationName = "Reset MFA";
		if ("json".equals(outputFormat.trim())) {
			isJson = true;
		}
		String message = null;
		String loginUser = PMPUtils.getUserName(loggedinUserId);
		String auditTableName = MSPUtil.getAuditTableName();
		message = I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA_failed");
		
		if (PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("Reset_MFA").roleName)) {
			Long userId = PersistenceHandler.getUserId(userName);
			boolean isUserExists =	PersistenceHandler.isUserExists(userName);
			if(isUserExists){
				if (!loggedinUserId.equals(userId)) {
					// On the success path the response string is whatever
					// TwoFactorAuthUtils.resetMFA builds; this method adds nothing to it.
					return TwoFactorAuthUtils.resetMFA(userId, ipAddress, PMPUtils.getUserName(loggedinUserId), operationName, clientType);
				} else {
					message = I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA_failed");
					return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
				}
			}else{
				message = I18NUserUtil.getMsg("java.GeneralTransformer.Reset_MFA_failed");
				return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false); 
			}
		} else {
		    message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
			+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
		            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
		            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), 
		            null, auditTableName, 3);
		    return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
		}
	}
	
	/**
	 * Returns the user details table (operation GET USER DETAILS), or only the total count
	 * when TOTALCOUNT is true.
	 */
	@GET
	@Path("/getUserTable")
	public String getShareTable(@PathParam("outputformat") String outputFormat,  @QueryParam("LIMIT") Long limit, @DefaultValue("0") @QueryParam("OFFSET") Long offset,@DefaultValue("false") @QueryParam("TOTALCOUNT") boolean isCountOnly) throws PMPAPIException, Exception {

		// Callers need ME_Integration. OFFSET defaults to 0 and TOTALCOUNT to false through
		// @DefaultValue, while LIMIT has no default and is clamped below.
		String operationName = "GET USER DETAILS";
		String requestUrl = "";
		String message = SUCCESS;
		boolean isJson = false;

		if ("json".equals(outputFormat.trim())) {
			isJson = true;
		}
		Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		// The limit ends up in 1..10000: null, zero, negatives and values over 10000 all become
		// 10000. For example, LIMIT=500 stays 500 and LIMIT=20000 becomes 10000.
		if(limit == null) {
		    limit=10000l;
		}else {
		    if(limit <=0 || limit>10000) {
		            limit=10000l;
		    }
		}

		if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ME_Integration").roleName) ) {
		    PMPAPIPasswordUtil.getInstance();
		    Map outputDataHash = PMPAPIPasswordUtil.getUserTableJson(limit,offset,isCountOnly);
		    // The count-only map is written with getJSONResponse. The full table goes through
		    // iterateAndGetJSONResponse, which walks its entries.
		    if(isCountOnly) {
		        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message,false);
		    }else {
		        return PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, message,false);
		    }
		} else {
		    // This refusal is not audited, unlike the refusals in most other endpoints of this
		    // class.
		    message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
			+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
		    return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
		}
	}
	
	@POST
	@Consumes("application/x-www-form-urlencoded")
	@Path("/{userid}")
	public String updateAPIUserHostName(@PathParam("outputformat") String outputFormat,@PathParam("userid") Long operatedUserId,  @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {

		// Adds or removes an allowed host name for the API user in the path. The feature stays off
		// unless system property apiuser.changehostname is exactly "true", and it is refused on
		// slave or MSSQL slave servers. The caller needs User_APIUser_Edit; the change itself, its
		// message and its status come from PMPAPIUtils.updateHostNameForApiUser.
		String operationName = "UPDATE HOSTNAME";
		if(!("true".equals(PasstrixliteUtil.getSystemProperty("apiuser.changehostname"))))
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName,I18NUserUtil.getMsg("java.role.unauthorized_msg"), false);
		}
		Properties detailsProp = new Properties();
		Element inputXML = null;
		JSONObject jsonObj = null;
	
		Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); 	
		String userName = PMPUtils.getUserName(userId);  	
		String operatedUserName = PMPUtils.getUserName(operatedUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);

		// The raw client type is used here, without the requestFrom refinement the newer endpoints
		// apply.
		int clientType = PMPAPIUtil.getClientType(request);
		boolean isSlave = ClientUtil.isSlave();
		boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
		if(isSlave || isMSSQLSlave)
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName,I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"), false);
		}
		if (inputData != null) {
			try {
				PMPAPIUtil.getInstance();
				// The XSS check runs on the raw INPUT_DATA before JSON parsing. A positive result
				// answers with harmfulContentEntered, and any exception from the check or the
				// parse becomes the input-format error.
				boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, userName, ipAddress);
				if(isXssInput) {					
					return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,AuditConstants.harmfulContentEntered, false);
				}
				jsonObj = new JSONObject(inputData.trim());

			} catch (Exception ex) {

				return PMPAPIUtil.getInstance().getResponse(true,
						PMPAPIConstants.INPUT_FORMAT_ERROR,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		}

		if(jsonObj != null || inputXML != null)
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");

		// Without INPUT_DATA, jsonObj stays null and the call is rejected as an input-format
		// error, so Details are mandatory here.
		if(jsonObj == null) {
			return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR,
					PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
		}	

		boolean isJson = false;
		if("json".equals(outputFormat.trim())) {
			isJson = true;
		}

		String hostName = detailsProp.getProperty("HOSTNAME");
		// A missing or empty HOSTNAME is rejected with Specify_Hostname before any role check.
		if (hostName == null || (hostName != null && "".equals(hostName))) {
			return PMPAPIUtil.getInstance().getResponse(isJson,operationName, I18NUserUtil.getMsg("java.APIUser.Specify_Hostname"),false);
		}
		// Boolean.parseBoolean gives true only for "true", ignoring case; a missing or other value
		// counts as false.
		Boolean isAdd = Boolean.parseBoolean(detailsProp.getProperty("ISADD"));
		Boolean isDelete = Boolean.parseBoolean(detailsProp.getProperty("ISDELETE"));
		// Because && binds tighter than ||, both flags true is always rejected. Both false is
		// rejected only when system property restapi.hostname.csv is "true"; otherwise it passes
		// on to updateHostNameForApiUser.
		if((isAdd && isDelete) || (!isAdd && !isDelete) && ("true".equals(PasstrixliteUtil.getSystemProperty("restapi.hostname.csv"))))
		{
			return PMPAPIUtil.getInstance().getResponse(isJson,operationName, I18NUserUtil.getMsg("java.APIUser.Specify_Operation"),false);
		}
		String message = "";
		String auditTableName = MSPUtil.getAuditTableName();
		Boolean status = false;
		JSONObject json = new JSONObject();

		if (!PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("User_APIUser_Edit").roleName)) {
			message = PMPAPIConstants.USER_NOT_PERMITTED;
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					userName, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
					I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
			return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, status);
		}
		// The helper's JSON must hold a String message and a Boolean status. A missing key or
		// another type throws, and no catch handles it in this method.
		json = PMPAPIUtils.updateHostNameForApiUser(operatedUserId, isAdd, isDelete, hostName, 
				ipAddress, userName, operatedUserName, clientType);
		message = (String) json.get("message");
		status = (Boolean) json.get("status");
		return PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, status);
	}
	
	/*
	 * 
	 * param => USERGROUPNAME
	 * 
	 */
	@GET
	@Path("/getUserGroupId")
	public String getUserGroupId(@PathParam("outputformat") String outputFormat)throws PMPAPIException, Exception {
		// Returns the id of the USERGROUPNAME group to callers holding the UserGroup role. A
		// missing or empty name is rejected before the role check, so that case is not audited. A
		// null or 0 id means not found.
		String operationName = "GET_USERGROUPID";
		String requestUrl = "";
		String message = PMPAPIConstants.USER_FETCHUSERGROUPID_FAILURE_MESSAGE;
		Properties detailsProp = new Properties();
		boolean isJson = false;
		if ("json".equals(outputFormat.trim())) {
			isJson = true;
		}

		try {

			Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			String userGroupName = request.getParameter("USERGROUPNAME");
			String loginUser = PMPUtils.getUserName(loggedinUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			if(userGroupName==null || "".equals(userGroupName)) {
				message = I18NUserUtil.getMsg("java.api.Usergroup_Name_Should_Not_Be_Empty");
				return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
			}
			String auditTableName = MSPUtil.getAuditTableName();

			if (PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("UserGroup").roleName)) {
				
			    Long userGroupId = PersistenceHandler.getUserGroupId(userGroupName);
			    HashMap outputDataHash = new LinkedHashMap();
			    if(userGroupId != null && userGroupId.longValue() != 0) {
			        outputDataHash.put("USERGROUPID", userGroupId);
			        message = PMPAPIConstants.USER_FETCHUSERGROUPID_SUCCESS_MESSAGE;
			        return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
			    }else {
			        message = PMPAPIConstants.USER_FETCHUSERGROUPID_FAILURE_MESSAGE;
			        return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
			    }
			    
			} else {
			    message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
				+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
			            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
			            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), 
			            null, auditTableName, 3);
			    return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
			}
		} catch (Exception exception) {
		    // Only the exception's toString is concatenated into the INFO entry; the stack trace
		    // is not logged.
		    logger.log(Level.INFO, "Exception occurred in fetching UserGroup ID:" +exception);
		    message = PMPAPIConstants.USER_FETCHUSERGROUPID_FAILURE_MESSAGE;
		    return PMPAPIUtil.getInstance().getResponse(true,operationName, message, false);
		}
	}
	
	@GET
	@Path("/{userId}/resources")
	public javax.ws.rs.core.Response getResourcesOfUser(@PathParam("outputformat") String outputFormat, @PathParam("userId") Long userId, @QueryParam("INPUT_DATA") String inputData) throws Exception {

		// Lists the resources of the path user. A caller who is that user, or who holds
		// Report_Utils, sees them directly. Anyone else must name an ACCOUNTID that meets the
		// access-request checks below. Status mapping: 400 for bad input, 401 for refusals, 404
		// for missing data, 406 for unsupported cases and 500 for unexpected errors. A
		// PMPAPIException returns 200 carrying its own code.
		String operationName = "GET RESOURCES OF A USER";
		String requestUrl = "getResourcesOfUser";
		Element inputXML = null;
		Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		boolean status = false;
		String message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE;
		Properties detailsProp = new Properties();
		JSONObject jsonObj = null;

		try {
			if (inputData != null) {
				try {
					PMPAPIUtil.getInstance();
					// The XSS check runs before parsing. A hit answers 400 with
					// harmfulContentEntered, and a parse failure answers 400 with the format error
					// message.
					boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, loggedInUserName, ipAddress);
					if(isXssInput) {
						String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,AuditConstants.harmfulContentEntered, status);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.BAD_REQUEST).entity(output).build();
					}
					jsonObj = new JSONObject(inputData.trim());

				} catch (Exception ex) {

					String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.BAD_REQUEST).entity(output).build();
				}
			}

			if(jsonObj != null || inputXML != null)
				detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");

			// Caller identity and address are added so that getResourceMap receives them together
			// with the request's own Details.
			detailsProp.setProperty("LOGGEDINUSERID", String.valueOf(loggedInUserId));
			detailsProp.setProperty("loggedInUserName", loggedInUserName);
			detailsProp.setProperty("ipAddress", ipAddress);
			detailsProp.setProperty("VIEWTYPE", "ALLMYPASSWORD");

			String viewType = detailsProp.getProperty("VIEWTYPE");
			Boolean isUserWithBasicReportRole = PMPUserUtil.isUserWithFeatureRole(loggedInUserId,Roles.FeatureRole.get("Report_Utils").roleName);
			Boolean isSameUserAsLoggedInUser = loggedInUserId.equals(userId);
			if (viewType != null && (!"ALLMYPASSWORD".equalsIgnoreCase(viewType))
					&& (!"FAVOURITEPASSWORD".equalsIgnoreCase(viewType))
					&& (!"RECENTLYACCESSEDPASSWORD".equalsIgnoreCase(viewType))
					&& (!"RECENTPASSWORD".equalsIgnoreCase(viewType))) {
				message = PMPAPIConstants.RESOURCE_FAILURE_MESSAGE2;
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40011);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_ACCEPTABLE).entity(output).build();
			}
			if (viewType != null && (("WINDOWSRDPPASSWORD".equalsIgnoreCase(viewType))
					|| ("LINUXSSHPASSWORD".equalsIgnoreCase(viewType)))) {
				if (!PMPUserUtil.isUserWithFeatureRole(loggedInUserId,
						Roles.FeatureRole.get("AutoLogon").roleName)) {
					message = PMPAPIConstants.USER_NOT_PERMITTED;
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
				}
			}

			// ACCOUNTID is mandatory only for callers who are neither the user nor a Report_Utils
			// holder. If it is missing or empty, the call returns code 40010 with HTTP 404.
			if (isSameUserAsLoggedInUser == false && isUserWithBasicReportRole == false) {
				if (!detailsProp.containsKey("ACCOUNTID")
						|| "".equals(detailsProp.getProperty("ACCOUNTID"))) {
					message = I18NUserUtil
							.getMsg("java.restapi.getAllResources.provide_mandatory_details");
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40010);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_FOUND).entity(output).build();
				}
			}
			
			// This check comes after the ACCOUNTID requirement. A third-party call without
			// ACCOUNTID for an unknown user therefore reports the missing detail, not the missing
			// user (46001).
			if(!PMPAPIUtils.isUserExists(userId)) {
				message = I18NUserUtil.getMsg("jsp.login.AjaxResponse.User_does_not_exist");
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 46001);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_FOUND).entity(output).build();
			}
			if (isUserWithBasicReportRole == false && isSameUserAsLoggedInUser == false) {
				Long accessControlId = -1L;
				// A non-numeric ACCOUNTID throws NumberFormatException, which the outer catch
				// turns into the 500 response.
				Long accountID = Long.valueOf(detailsProp
						.getProperty("ACCOUNTID"));
				String accountName = PMPUtils.getAccountName(accountID);

				Long resourceID = ResourceUtils.getResourceId(accountID);
				// The account must exist under its own resource, looked up by account name.
				// Otherwise the call returns code 40005 with HTTP 404.
				if(!DiscoveryUtils.isAccountExists(resourceID, accountName)){
					message = I18NUserUtil.getMsg("java.Accounts.account_doesn't_exist");
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40005);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_FOUND).entity(output).build();	
				}
				Long passwdId = com.adventnet.passtrix.PersistenceHandler
						.getPasswordId(accountID);

				// All three must hold. The resource must be readonly-accessible to the user, the
				// user must have a non-zero password request id for this account, and that request
				// must be in WAITING_FOR_APPROVAL. For example, a request already approved fails
				// with 40003.
				Long passwdReqID = AccessControlUtils.getPasswdReqID(passwdId, userId);
				long approveStatus = AccessControlUtils.getRequestStatus(	passwdId, userId);
				boolean isResourceSharedToUser = AuthorizationUtil.isResourceAccessible(userId,	"readonly", resourceID);

				if ((isResourceSharedToUser == false)
						|| (passwdReqID.longValue() == 0)
						|| (approveStatus != AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)) {
					message = I18NUserUtil
							.getMsg("java.admin.You_are_not_allowed_to_perform_this_operation");
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
				}
				// Only resources whose OS type is exactly WindowsDomain are served on this path;
				// any other type returns code 45000 with HTTP 406.
				String osType = PersistenceHandler.getOSType(resourceID);
				if (!"WindowsDomain".equals(osType)) {
					message = I18NUserUtil.getMsg("java.restapi.getAllResources.operation_supported_onlyForDomainAccount");
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 45000);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_ACCEPTABLE ).entity(output).build();
				} 
				accessControlId = AccessControlUtils.getAccessControlId(accountID.longValue());
				// The caller must pass at least one of the access-control admin or group-admin
				// checks for this account's access control id; failing both returns 40003.
				if ((com.adventnet.passtrix.security.AuthUtil.isAccessControlAuthorizedAdmin(loggedInUserId,accessControlId) == false)
						&& (com.adventnet.passtrix.security.AuthUtil.isAccessControlAuthorizedGroupAdmin(loggedInUserId, accessControlId) == false)) {
				message = I18NUserUtil.getMsg("java.admin.You_are_not_allowed_to_perform_this_operation");
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
				}			
			}
			
			// A null map answers code 40012 with HTTP 404 and the resource failure message;
			// otherwise the map is serialised with code 20000.
			Map outputDataHash = PMPAPIPasswordUtil.getInstance().getResourceMap(detailsProp, userId, true);

			if (outputDataHash != null) {
				message = PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE;
				String output = PMPAPIJSONUtil.getInstance().iterateAndGetJSONResponse(operationName, outputDataHash, requestUrl, message, false, 20000);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
			} else {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40012);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_FOUND).entity(output).build();
			}
		}catch (PMPAPIException pmpapiex) {
			// Errors the helper raises as PMPAPIException keep their own message and code, but are
			// sent with HTTP 200.
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, pmpapiex.getMessage(), false,pmpapiex.getErrorCode());
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();			
		}catch (Exception exception) {
			logger.log(Level.FINER, "Exception occurred in fetching user resources: ",exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}

	@POST
	@Consumes("application/x-www-form-urlencoded")
	@Path("/removeUserFromUserGroup")
	public Response removeUserFromUserGroup(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
		// Removes users from groups in bulk. INPUT_DATA must be JSON with operation.Details
		// holding USERIDS or USERNAMES, and USERGROUPIDS or USERGROUPNAMES. Every valid user is
		// tried against every valid group, and each pair, plus each unknown id, adds one map to
		// RESULT. Checks after the role check answer HTTP 202, just like completed runs.
		boolean isJson = false;
		String operationName = "REMOVE USER FROM USER_GROUP";
		String orgLoginUrlName = request.getHeader("orgName");
		String requestUrl = request.getRequestURL().toString();
		String status = null;
		String outputMsg = "";
		int client = PMPAPIUtil.getClientType(request);
		int clientType=PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
		String message="Removed Users";
		Map responseDetails = new HashMap();
		Map<String,String> detail=new HashMap<String,String>();
		ArrayList<Map<String,String>> detailsArray = new ArrayList<Map<String,String>>();
		JSONObject jsonObj = null;
		Element inputXML = null;
		Long loggedinUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String loginUser = PMPUtils.getUserName(loggedinUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		if ("json".equals(outputFormat.trim())) {
			isJson = true;
		}
		// Absent INPUT_DATA skips to the final else, which answers 400 with the empty-input
		// message.
		if (inputData != null) {
			try {
				// The inner catch turns an exception from the XSS check into a 400 format error.
				// The outer catch does the same for a JSON parse failure.
				try {
					PMPAPIUtil.getInstance();
					boolean isXssInput = PMPAPIUtil.validateXSSInput(inputData, loginUser, ipAddress);
					if(isXssInput) {
						String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,AuditConstants.harmfulContentEntered, false);
						return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
					}
				} catch (Exception ex) {
					String output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
					return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
				}
				jsonObj = new JSONObject(inputData.trim());
				if (jsonObj == null) {
					PMPAPIUtil.getInstance().getResponse(
							isJson, operationName,
							PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,
							false);
					return Response.status(Response.Status.BAD_REQUEST).entity(outputMsg).build();
				} 
			} catch (Exception ex) {
				outputMsg = PMPAPIUtil.getInstance().getResponse(
						isJson, operationName,
						PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,
						false);
				return Response.status(Response.Status.BAD_REQUEST).entity(outputMsg).build();
			}
			
			// With MSP enabled, an orgName header switches the request to that organization. A
			// false result means the caller may not act there and answers 401.
			if (MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
					boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedinUserId, orgLoginUrlName);
					if(!isOrgSet) {
						message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					    outputMsg = PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
						return Response.status(Response.Status.UNAUTHORIZED).entity(outputMsg).build();
					}
			}
			
			String auditTableName = MSPUtil.getAuditTableName();
			
			if (!PMPUserUtil.isUserWithFeatureRole(loggedinUserId, Roles.FeatureRole.get("UserGroup_Edit").roleName)) {
				message = PMPAPIConstants.USER_NOT_PERMITTED + " - "
				+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access");
			    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
			            loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
			            I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), 
			            null, auditTableName, 3);
			    outputMsg = PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
				return Response.status(Response.Status.UNAUTHORIZED).entity(outputMsg).build();
			} else {
				// getJSONObject throws JSONException when operation or Details is missing. No
				// catch here covers it, so it propagates out of the method.
				JSONObject operationObj = jsonObj.getJSONObject("operation");
				JSONObject detailsObj = operationObj.getJSONObject("Details");
				JSONArray userIdArr = new JSONArray();
				JSONArray userGroupIdArr = new JSONArray();
				JSONArray userNamesArr = new JSONArray();
				JSONArray userGroupNamesArr = new JSONArray();
				// A present key that does not hold an array lands in this catch and answers with
				// Param_Not_List.
				try {
					if (detailsObj.has("USERIDS"))
						userIdArr = detailsObj.getJSONArray("USERIDS");

					if (detailsObj.has("USERGROUPIDS")) {
						userGroupIdArr = detailsObj.getJSONArray("USERGROUPIDS");
					}
					if (detailsObj.has("USERNAMES"))
						userNamesArr = detailsObj.getJSONArray("USERNAMES");

					if (detailsObj.has("USERGROUPNAMES")) {
						userGroupNamesArr = detailsObj.getJSONArray("USERGROUPNAMES");
					}
				} catch (Exception e) {
					message = I18NUserUtil.getMsg("java.api.Param_Not_List");
					logger.log(Level.INFO, message, e);
					outputMsg = PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
					return Response.status(Response.Status.ACCEPTED).entity(outputMsg).build();
				}

				// Ids and names of the same kind cannot be mixed, so USERIDS with USERNAMES, or
				// USERGROUPIDS with USERGROUPNAMES, is rejected. Mixing across kinds, such as
				// USERIDS with USERGROUPNAMES, is accepted.
				if ((!userIdArr.isEmpty() && !userNamesArr.isEmpty()) ||
						(!userGroupIdArr.isEmpty() && !userGroupNamesArr.isEmpty())) {
					message = I18NUserUtil.getMsg("java.editUser.inputData.empty");
					outputMsg = PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
					return Response.status(Response.Status.ACCEPTED).entity(outputMsg).build();
				}
				// At least one user list and at least one group list must be non-empty.
				if (userIdArr.isEmpty() && userNamesArr.isEmpty()) {
					message = I18NUserUtil.getMsg("java.api.UserId_List_Empty");
					outputMsg = PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
					return Response.status(Response.Status.ACCEPTED).entity(outputMsg).build();
				}
				if (userGroupIdArr.isEmpty() && userGroupNamesArr.isEmpty()) {
					message = I18NUserUtil.getMsg("java.api.UserGroupId_List_Empty");
					outputMsg = PMPAPIUtil.getInstance().getResponse(isJson,operationName, message, false);
					return Response.status(Response.Status.ACCEPTED).entity(outputMsg).build();
				}
				// names are resolved to ids whenever user names or user group names are given
				if (!userNamesArr.isEmpty() || !userGroupNamesArr.isEmpty()) {
					for(Object userNameObj :userNamesArr){
						Long userId=PersistenceHandler.getUserId((String)userNameObj);
						// A name that resolves to null is dropped without a RESULT entry, unlike
						// an unknown id, which gets a Failed entry below.
						if(userId!=null)
						userIdArr.put(userId);
					}
					for(Object userGroupNameObj :userGroupNamesArr){
						Long groupId=PersistenceHandler.getUserGroupId((String)userGroupNameObj);
						if(groupId!=null)
						userGroupIdArr.put(groupId);
					}
				}
				
				// HashSet drops duplicate ids, so a user listed twice is processed once. Iteration
				// order is not the input order.
				HashSet<Long> userIdList = new HashSet<Long>();
				HashSet<Long> userGroupIdList = new HashSet<Long>();

				String userName = null;
				String userGroupName = null;
				for (Object userIdObj : userIdArr) {

					// Ids are parsed from their string form, so JSON numbers and numeric strings
					// both work. A non-numeric entry throws NumberFormatException outside any
					// catch.
					Long userId = Long.parseLong(userIdObj.toString());
					userName = PMPUtils.getUserName(userId);
					if (userName == null) {
						detail.put("USERID", userId.toString());
						detail.put("status", "Failed");
						detail.put("message", I18NUserUtil.getMsg("java.api.userId_notFound"));
						detailsArray.add(detail);
						// A fresh map is started after each add so that every RESULT entry is its
						// own object.
						detail=new HashMap<String, String>();
					}else {
						userIdList.add(userId);
					}
				}

				for (Object userGroupIdObj : userGroupIdArr) {

					Long userGroupId = Long.parseLong(userGroupIdObj.toString());
					userGroupName = PersistenceHandler.getUserGroupName(userGroupId);
					if (userGroupName == null) {
						detail.put("USERGROUPID", userGroupId.toString());
						detail.put("status", "Failed");
						detail.put("message", I18NUserUtil.getMsg("java.api.userGroupId_notFound"));
						detailsArray.add(detail);
						detail=new HashMap<String, String>();
					}else {
						userGroupIdList.add(userGroupId);
					}
				}
				// partialSuccess turns true on the first successful removal and never turns back.
				// For example, 2 users by 2 groups with a single removal gives overall status
				// Success and 4 pair entries in RESULT.
				boolean partialSuccess = false;
				boolean isValidOrgRange = false;
				boolean success = false;
				boolean userInUsrGrp = false;
				for (Long userId:userIdList) {

					for (Long userGroupId : userGroupIdList) {
						detail.put("USERID", userId.toString());
						detail.put("USERGROUPID", userGroupId.toString());
						detail.put("USERNAME", PMPUtils.getUserName(userId));
						detail.put("USERGROUPNAME", PersistenceHandler.getUserGroupName(userGroupId));
						// A pair failing the organization range check is reported with
						// userId_notFound; membership is not checked for it.
						isValidOrgRange = UserSharingUtil.isValidOrgRangeCheck(userId,userGroupId,request);
						if(isValidOrgRange) {
							userInUsrGrp = UserSharingUtil.isUserInUserGroup(userId,userGroupId);
							if(userInUsrGrp) {
								// The removal receives the caller's address and client type; a
								// false return records Failed_Removing_User for the pair.
								success = UserSharingUtil.removeUserFromUserGroup(userId, userGroupId, ipAddress, clientType);
								if (success) {
									partialSuccess=success;
									detail.put("status", "Success");
									detail.put("message", I18NUserUtil.getMsg("java.api.User_Removed_Successfully"));
									// When an MSP organization is in the thread context, a
									// successful removal also updates the MSP group data with the
									// ids in userIdList and false.
									if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
										MSPUtil.updateUserGroups(userGroupId, userIdList.toArray(new Long[userIdList.size()]),false);

									}						
								} else {
									detail.put("status", "Failed");
									detail.put("message", I18NUserUtil.getMsg("java.api.Failed_Removing_User"));
								}
							}else {
								detail.put("status", "Failed");
								detail.put("message", I18NUserUtil.getMsg("java.api.User_does_not_exist_in_user_group"));
							}
						}else{
							detail.put("status", "Failed");
							detail.put("message", I18NUserUtil.getMsg("java.api.userId_notFound"));
						}
						// Each pair's map records both ids and names, then its status and message,
						// before being added.
						detailsArray.add(detail);
						detail=new HashMap<String, String>();
						// The flags are reset between pairs; each is reassigned before it is next
						// read.
						isValidOrgRange = false;
						success = false;
						userInUsrGrp = false;
					}
				}
				// RESULT holds the per-pair and per-unknown-id maps; the overall status and
				// message depend only on partialSuccess.
				responseDetails.put("RESULT", detailsArray);
				if(partialSuccess) {
					status="Success";
					message=I18NUserUtil.getMsg("java.api.Removed_users_from_user_groups");
					outputMsg = PMPAPIJSONUtil.getInstance().getJSONResponse(
							operationName, responseDetails, requestUrl, message, false, status);
					return Response.status(Response.Status.ACCEPTED).entity(outputMsg).build();

				}else {
					status="Failed";
					message=I18NUserUtil.getMsg("java.api.Failed_removing_users_from_user_groups");
					outputMsg = PMPAPIJSONUtil.getInstance().getJSONResponse(
							operationName, responseDetails, requestUrl, message, false, status);
					return Response.status(Response.Status.ACCEPTED).entity(outputMsg).build();
				}
			}	

		} else {
			outputMsg = PMPAPIUtil.getInstance().getResponse(
					isJson, operationName, I18NUserUtil.getMsg("java.editUser.inputData.empty"),
					false);
			return Response.status(Response.Status.BAD_REQUEST).entity(outputMsg).build();
		}

	}

	

	@PUT
	@Consumes("application/x-www-form-urlencoded")
	@Path("/{userId}")
	public Response editUser(@PathParam("outputformat") String outputFormat, @PathParam("userId") Long userIdToEdit, @FormParam("INPUT_DATA") String inputData) throws Exception {		
		// Edits the path user from INPUT_DATA. After preValidationChecks, the target must exist
		// and differ from the caller. The target's strict-REST-API state then feeds the role
		// validation. Outcomes other than the role refusal (401) and exceptions (500, code 50000)
		// are sent with HTTP 200.
		String operationName = "EDIT_USER";
		String message = PMPAPIConstants.EDIT_USER_FAILURE_MESSAGE;
		
		try {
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
			requestParams.put("SERVERPORT", request.getServerPort());
			requestParams.put("ISPAM", FeatureEditionMapper.isPAM());
			requestParams.put("ISREQUESTFROMAPI", true);
			requestParams.put("isInputDataMandatory", true);
			requestParams.put("inputData", inputData);
			requestParams.put("changeCase", true);
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}		
			// The name is fetched before the existence check but used only after it passes, as
			// USERNAMETOEDIT.
			String userNameToEdit = PersistenceHandler.getUserName(userIdToEdit);
			if(!PMPAPIUtils.isUserExists(userIdToEdit)) {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.Office365PasswordReset.UserNot_found"), false, 48000);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
			}
			// Editing one's own record is refused with code 40016 and HTTP 200.
			if(loggedInUserId.equals(userIdToEdit)) {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("jsp.users.CannotModifyUserDetailForSelf"), false, 40016);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
			}
			
			HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(userIdToEdit);	
			// When apiuser.iswebaccessallowed is "true", a strict REST API target is treated as
			// ordinary for the role check.
			boolean isWebAccessAllowedForStrictApiUser = ("true").equals(PasstrixliteUtil.getSystemProperty("apiuser.iswebaccessallowed")) ? 
					true : false;
			// getOrDefault gives false when the key is absent; a present value must be a Boolean
			// or the cast throws into the 500 branch.
			boolean isStrictRestApiUser = (boolean)restApiDetail.getOrDefault("ISSTRICTLYRESTAPIUSER", false);
			if(isWebAccessAllowedForStrictApiUser) {
				isStrictRestApiUser = false;
			}
			
			// The role check uses User_Edit and User_APIUser_Edit, with the strict flag computed
			// above.
			JSONObject validateUserRole = UserUtil.validateUserParamsBasedOnRole(requestParams, 
					"User_Edit", "User_APIUser_Edit", isStrictRestApiUser);
			if(!validateUserRole.optBoolean("status")) {
				PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						loggedInUserName, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
						I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, MSPUtil.getAuditTableName(), clientType);
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName,
						validateUserRole.optString("message", PMPAPIConstants.USER_NOT_PERMITTED + " - "
						+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access")), 
						false, 40003);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
			}
			
			// A false result returns EditApiUserNotSupported with code 40021 and HTTP 200.
			if(!UserUtil.isOperationAllowedForNonRestUser(userIdToEdit)) {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.Users.EditApiUserNotSupported"), false, 40021);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
			}
			
			// The caller fields are renamed to the upper-case keys passed to
			// UserDataRequestMethods.editUser. JSONObject.remove returns the old value, so each
			// put re-adds it under the new key; LOGGEDINUSERID is removed and put back under the
			// same key.
			requestParams.put("LOGGEDINUSERID", requestParams.remove("LOGGEDINUSERID"));
			requestParams.put("LOGGEDINUSERNAME", requestParams.remove("loggedInUserName"));
			requestParams.put("IPADDRESS", requestParams.remove("ipAddress"));
			requestParams.put("CLIENTTYPE", requestParams.remove("clientType"));
			requestParams.put("USERNAMETOEDIT", userNameToEdit);
			requestParams.put("USERIDTOEDIT", userIdToEdit.toString());	
			requestParams.put("AUDITTABLENAME", MSPUtil.getAuditTableName());

			JSONObject outputJson = UserDataRequestMethods.editUser(requestParams);
			Map outputDataHash = new LinkedHashMap();
			if (!outputJson.isEmpty()) {
				if(outputJson.has("USERID"))
					outputDataHash.put("USERID", outputJson.get("USERID"));	
				// The edit result's authKey is sent as AUTHTOKEN, matching the key createUser
				// uses.
				if(outputJson.has("authKey"))
					outputDataHash.put("AUTHTOKEN", outputJson.get("authKey"));
			}
			// getBoolean throws when the edit result has no status, which lands in the 500 branch.
			String output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, "",outputJson.optString("message"), false, String.valueOf(outputJson.getBoolean("status")),outputJson.optInt("statusCode"));
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
		}catch (Exception exception) {
			logger.log(Level.FINER, "Exception occurred while editing user: ",exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
	
	@GET
	public Response getAllUsers(@PathParam("outputformat") String outputFormat, @QueryParam("INPUT_DATA") String inputData) throws PMPAPIException {
		// Lists users. The User feature role name and the isOperationAllowedInSlave flag are
		// handed to preValidationChecks. The validator's result and PMPAPIUserUtil.getAllUsers's
		// result each become the response through JSONOutputUtils.getResponse.
		String operationName = "GET_USER(S)";
		String message = PMPAPIConstants.FETCH_USERS_FAILURE_MESSAGE;
		try {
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
			requestParams.put("featureRoleName", "User");
			requestParams.put("isOperationAllowedInSlave", true);
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			// The same requestParams object, as left by preValidationChecks, is passed to
			// getAllUsers.
			result = PMPAPIUserUtil.getAllUsers(requestParams);
			return JSONOutputUtils.getResponse(result, operationName);
			
		}catch (Exception exception) {
			logger.log(Level.FINER, "Exception occurred in fetching user(s) list: ",exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}

    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Path("/QRCode/validate")
    public Response authenticateQRCode(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) {
        // Validates a QR login token on behalf of the caller. After preValidationChecks, the
        // request must come from a mobile client (otherwise 401, code 40003) and smart sign-in
        // must be allowed for the caller (otherwise 403, code 45005). Then
        // QRLoginUtils.validateQRTokenFromAPI decides.
        String operationName = "VALIDATE_QR_CODE";
        try {
            JSONObject requestParams = new JSONObject();
            Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
            String ipAddress = ClientUtil.getRemoteHost(request);
            // The raw client type is used, without the requestFrom refinement.
            int clientType = PMPAPIUtil.getClientType(request);
            requestParams.put("LOGGEDINUSERID", loggedInUserId);
            requestParams.put("loggedInUserName", loggedInUserName);
            requestParams.put("ipAddress", ipAddress);
            requestParams.put("clientType", clientType);
            requestParams.put("inputData", inputData);
            requestParams.put("isInputDataMandatory", true);
            requestParams.put("isOperationAllowedInSlave", true);
            
            JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
            if(!result.getBoolean("status")) {
                return JSONOutputUtils.getResponse(result, operationName);
            }
            
            boolean isRequestFromMobileClient = PMPAPIUtils.isRequestFromMobile(request, loggedInUserId);
            if(!isRequestFromMobileClient) {
                // QR refusals are audited in the fixed Ptrx_UserAudit table, with the caller as
                // both subject and actor.
                PersistenceHandler.userAudit(loggedInUserName, loggedInUserName, ipAddress, 
                        AuditConstants.qrAuthenticationFailed, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden")
                        , null, "Ptrx_UserAudit", clientType);
                return JSONOutputUtils.getResponse(JSONOutputUtils.setErrorStatus(PMPAPIConstants.USER_NOT_PERMITTED + " - "
                        + I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), 
                        40003, Response.Status.UNAUTHORIZED), operationName);
            }
            
            boolean isSmartsignInAllowed = QRLoginUtils.isSmartSignInAllowedForUser(loggedInUserId);
            if(!isSmartsignInAllowed) {
                PersistenceHandler.userAudit(loggedInUserName, loggedInUserName, ipAddress, 
                        AuditConstants.qrAuthenticationFailed, QRLoginConstants.QR_AUTHENTICATION_DISABLED
                        , null, "Ptrx_UserAudit", clientType);
                return JSONOutputUtils.getResponse(JSONOutputUtils.setErrorStatus(QRLoginConstants.QR_AUTHENTICATION_DISABLED, 
                        45005, Response.Status.FORBIDDEN), operationName);
            }
            
            // A failed validation is audited with the validator's message; the validator's result
            // becomes the response whether it succeeded or not.
            result = QRLoginUtils.validateQRTokenFromAPI(requestParams);
            if(!result.optBoolean("status")) {
                PersistenceHandler.userAudit(loggedInUserName, loggedInUserName, ipAddress, 
                        AuditConstants.qrAuthenticationFailed, result.optString("message")
                        , null, "Ptrx_UserAudit", clientType);
            }
            return JSONOutputUtils.getResponse(result, operationName);
        }catch (Exception exception) {
            logger.log(Level.INFO, QRLoginConstants.VALIDATE_QR_CODE_FAILURE_MESSAGE,exception);
            return JSONOutputUtils.getResponse(JSONOutputUtils.setErrorStatus(QRLoginConstants.VALIDATE_QR_CODE_FAILURE_MESSAGE, 50000, 
                    Response.Status.INTERNAL_SERVER_ERROR), operationName);
        }
    }
	
	@PUT
	@Consumes("application/x-www-form-urlencoded")
	@Path("/regenerateAuthtoken")
	public Response regenerateAuthToken(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
		// Issues a new auth token for the caller, or for another user when USERID is given. The
		// new key comes from generateAPIKey. Only its SHA-512 form is handed to
		// UserUtil.regenerateRestApiUserAuthtoken, while the plain key goes back to the client
		// under AUTHTOKEN.
		String operationName = "REGENERATE_AUTHTOKEN";
		String message = PMPAPIConstants.REGENERATE_AUTHTOKEN_FAILURE_MESSAGE;
		try {
			JSONObject requestParams = new JSONObject();
			Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			int client = PMPAPIUtil.getClientType(request);
			int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", clientType);
			requestParams.put("inputData", inputData);
			requestParams.put("changeCase", true);
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			// USERID may arrive as a request parameter or inside requestParams, which gains it
			// only through preValidationChecks. Either one requires system property
			// allow.regenerateauthtokenforotheruser to be true and the caller to pass the
			// User_APIUser_Edit role check, even when the id is the caller's own.
			if (request.getParameter("USERID") != null || requestParams.has("USERID")) {
				// Boolean.parseBoolean with a "false" default, so only the value "true", in any
				// case, enables this.
				boolean isRegenerateAuthtokenAllowedForOtherUser = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("allow.regenerateauthtokenforotheruser", "false"));
				if(!isRegenerateAuthtokenAllowedForOtherUser) {
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.User.CannotRegenerateTokenForOtherUser"), false, 40003);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
				}
				requestParams.put("featureRoleName", "User_APIUser_Edit");
				JSONObject roleCheck = RestAPIUtils.validateFeatureRole(requestParams);
				if(!roleCheck.getBoolean("status")) {
				    return JSONOutputUtils.getResponse(roleCheck, operationName);
				}
			}
			Long userId = loggedInUserId;
			boolean isTokenGeneratedForOtherUser = false;
			// The request parameter wins over the INPUT_DATA value, and the INPUT_DATA value is
			// used only when MSPUtil.isNumeric accepts it. Without either, the token is the
			// caller's own.
			if(com.adventnet.passtrix.fw.string.StringUtil.isValid(request.getParameter("USERID"))) {
				userId = Long.valueOf(request.getParameter("USERID"));
			}else if(requestParams.has("USERID") && MSPUtil.isNumeric(String.valueOf(requestParams.get("USERID")))){
				userId = requestParams.getLong("USERID");
			}
			// This flag is sent as FIRSTTIMEAUTHTOKENCHANGE and also decides whether a custom
			// validity is honoured below.
			if(!loggedInUserId.equals(userId)) {
				isTokenGeneratedForOtherUser = true;
			}
			String userNameToEdit = PersistenceHandler.getUserName(userId);
			if(userNameToEdit == null) {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.Office365PasswordReset.UserNot_found"), false, 48000);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
			}
			HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(userId);
			// An empty detail map means the user has no REST API access; the call returns code
			// 40022.
			if(restApiDetail.isEmpty()) {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName,I18NUserUtil.getMsg("java.Users.CannotRegenerateAuthtokenSinceRestApiAccessDisabled"), false, 40022);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
			}
			// The stored day count and expiry are the defaults used when no custom validity
			// applies.
			Long tokenValidityDays = (Long)restApiDetail.get("TOKENVALIDITYDAYS");
			Long authTokenValidity = (Long)restApiDetail.get("AUTHTOKENVALIDITY");
			String expiryDate = null;
			// ACCESSVALIDITY in INPUT_DATA wins over the accessValidity request parameter.
			if(requestParams.has("ACCESSVALIDITY")) {
                expiryDate = requestParams.getString("ACCESSVALIDITY");
            }else if(request.getParameter("accessValidity") != null) {
                expiryDate = request.getParameter("accessValidity");
            }
			// A custom validity is honoured only for another user's token. For the caller's own
			// token, ACCESSVALIDITY and ACCESSVALIDITYINDAYS are ignored and the stored day count
			// applies.
			if (isTokenGeneratedForOtherUser && (requestParams.has("ACCESSVALIDITYINDAYS") || StringUtil.isValid(expiryDate))) {

				// A numeric ACCESSVALIDITYINDAYS wins over an explicit date. It must be in
				// 1..apiuser.authtoken.maximum.validity (default 365), or the call returns code
				// 45007. A valid value becomes a yyyy-MM-dd date through java.sql.Date; for
				// example, 30 becomes today plus 30 days.
				if(requestParams.has("ACCESSVALIDITYINDAYS") && MSPUtil.isNumeric(String.valueOf(requestParams.get("ACCESSVALIDITYINDAYS")))) {
					tokenValidityDays =requestParams.getLong("ACCESSVALIDITYINDAYS");
					// A non-numeric system property makes parseInt throw into the 500 branch.
					int authtokenMaxValidity = Integer.parseInt(PasstrixliteUtil.getSystemProperty("apiuser.authtoken.maximum.validity", "365").trim());
					if(!(tokenValidityDays > 0 && tokenValidityDays <= authtokenMaxValidity )) {
						String output =PMPAPIUtil.getInstance().getResponse(true,operationName, I18NUserUtil.getMsg("java.User.Authtoken_validity_should_not_exceed", authtokenMaxValidity),false, 45007);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
					} else {
						expiryDate = String.valueOf(Date.valueOf(LocalDate.now().plusDays(tokenValidityDays)));
					}
				} else if(StringUtil.isValid(expiryDate)) {
					LocalDate now = LocalDate.now();
					// The day count is derived back from the date. LocalDate.parse needs ISO
					// yyyy-MM-dd, so any other format throws into the 500 branch, and a past date
					// gives a negative count.
					tokenValidityDays = ChronoUnit.DAYS.between(now, LocalDate.parse(expiryDate));
				}
				// UserUtil.validateAuthtokenValidity decides whether the date is acceptable and
				// supplies VALIDITY, the expiry value stored with the token.
				JSONObject validityDetails = UserUtil.validateAuthtokenValidity(expiryDate);
				if(validityDetails.isEmpty() || !validityDetails.getBoolean("status")) {
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, validityDetails.getString("message"), validityDetails.getBoolean("status"), validityDetails.getInt("statusCode"));
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
				}
				authTokenValidity = validityDetails.getLong("VALIDITY");
			} else if(tokenValidityDays != -1){
				LocalDate validityDate = LocalDate.now().plusDays(tokenValidityDays);
				authTokenValidity = Date.valueOf(validityDate).getTime();
			}
			
			String apiKey = PMPAPIUtil.getInstance().generateAPIKey();
			// Only this digest is passed on to storage; the plain apiKey leaves the server only in
			// this response.
			String encryptedAuthToken = PMPAPIUtil.getAPIEncryptedAuthToken(apiKey,"SHA-512");
			JSONObject userDetail = new JSONObject();
			userDetail.put("LOGGEDINUSERNAME", loggedInUserName);
			userDetail.put("IPADDRESS", ipAddress);
			userDetail.put("USERIDTOOPERATE", userId);
			userDetail.put("AUTHTOKENVALIDITY", authTokenValidity);
			userDetail.put("TOKENVALIDITYDAYS", tokenValidityDays);
			userDetail.put("USERAUTHTOKEN", encryptedAuthToken);
			userDetail.put("FIRSTTIMEAUTHTOKENCHANGE", isTokenGeneratedForOtherUser);
			userDetail.put("INVALIDATEAUTHTOKEN", false);

			UserUtil.regenerateRestApiUserAuthtoken(userDetail);
			HashMap outputDataHash = new LinkedHashMap();
			outputDataHash.put("AUTHTOKEN", apiKey);
			String output =  PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, "", I18NUserUtil.getMsg("java.PMPAPI.RegenerateAuthtoken_Success"),false,String.valueOf(true), 20000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();
		}catch (Exception exception) {
			logger.log(Level.FINER, "Exception occurred while regenerating user Authtoken: ",exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}

	/**
	 * Transfers the user accountabilities from the old user to the new user.
	 */
	@POST
	@Consumes("application/x-www-form-urlencoded")
	@Path("/transferUserAccountabilities")
	public Response transferUserAccountabilities(@PathParam("outputformat") String outputFormat, 
			@FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
		// Needs oldUserId and newUserId in INPUT_DATA; the Transfer_User_Accountabilities role
		// name is given to preValidationChecks. After the organization, MSP and id checks, it
		// writes two PDF reports and zips them. A chain of refusals follows before
		// TransferUserResponsibilitiesUtil performs the transfer and the caller is mailed the zip.
		// Every refusal after the id parse is audited.
		String operationName = "TRANSFER_USER_ACCOUNTABILITIES";
		String message = "";
		Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		JSONObject requestParams = new JSONObject();
		int client = PMPAPIUtil.getClientType(request);
		int clientType=PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
        String orgLoginUrlName = request.getHeader("orgName");
        String newUserName = "";
        String oldUserName = "";
        ZipFile zipFile = null;
		try {
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", clientType);
			requestParams.put("inputData", inputData);
			requestParams.put("featureRoleName", "Transfer_User_Accountabilities");
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			if (requestParams.has("oldUserId") && requestParams.has("newUserId")) {
				Long oldUserId = requestParams.getLong("oldUserId");
				Long newUserId = requestParams.getLong("newUserId");
				// MSP membership of both users is read up front; the MSP rules below combine it
				// with whether an MSP organization is in the thread context.
				boolean isOldUserAMSPUser = OrganizationUtil.getInstance().isMSPUser(oldUserId);
				boolean isNewUserAMSPOrgUser = OrganizationUtil.getInstance().isMSPUser(newUserId);
				// An orgName header, with MSP enabled, switches the request to that organization.
				// A false result answers 401, and an exception answers 400 with
				// Please_Enter_Org_Name.
				if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
	                try {
	                    boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
	                    if(!isOrgSet) {
	                        message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
	                        String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
	                        return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
	                    }
	                }catch(Exception e) {
	                    message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
	                    logger.log(Level.INFO, message+" :: ", e);
	                    String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
	                }
	            }
				// With MSP on and no MSP organization in context, an MSP old user who is an
				// account manager of, or manages, any organization cannot be transferred; the call
				// returns 46103.
				if(MSPUtil.isMSPEnabled && isOldUserAMSPUser && !MSPUtil.isMSPOrgInThread() &&
						(OrganizationUtil.getOrgsForAccMgr(oldUserId).size() > 0|| OrganizationUtil.User.getManagingOrganizations(oldUserId).length > 0)) {
					message = I18NUtil.getMsg("java.GeneralTransformer.User_is_OrgAccountManager");
					PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed,
							message, null, 3);
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 46103);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_MODIFIED).entity(output).build();
				}
				// Zero ids or identical ids are refused with code 48000 and HTTP 401, before any
				// report is written.
				if (oldUserId == 0 || newUserId == 0 || oldUserId.equals(newUserId)) {
					message = I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
					PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden, 
							message, null, 3);
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 48000);
					return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
				} else {
					// The set of role names equivalent to the old user's AAA role; the new user's
					// role name must be in it for the transfer to proceed.
					long oldUser_aaaRoleId = PMPUserUtil.getAAARoleIdOfUser(oldUserId);
					Set equivalentRoleNames = PMPRoleUtil.getEquivalentRoleNames(oldUser_aaaRoleId);
					String roleName = PMPUserUtil.getUserRole(newUserId);
                    // Read now but checked only after the access status is computed.
                    boolean isDisabledUser = UserUtils.isDisabledUser(newUserId);
					// The result mail goes to the caller's address, not to the old or new user.
					String operatedUserMailId = PersistenceHandler.getEmail(loggedInUserId);
					String[] toAddress1 = new String[1];
					toAddress1[0] = operatedUserMailId;
					newUserName = PMPUtils.getUserName(newUserId);
					oldUserName = PMPUtils.getUserName(oldUserId);
					boolean isCliOldUser = UserUtil.isCliUser(oldUserId);
                    boolean isCliNewUser = UserUtil.isCliUser(newUserId);
                    ArrayList<File> filesToAdd = new ArrayList<File>();
                    String home = PasstrixliteUtil.getSystemProperty("server.dir");
                    // Every call of this endpoint uses its own folder under server.dir/reports for
                    // the zip. The finally block closes and removes it on every return path.
                    File ftmp = new File(home+"/reports");
                    // The mkdirs result is ignored; if the folder cannot be made, the
                    // temp-directory creation next throws into the 500 branch.
                    ftmp.mkdirs();
                    zipFile = new ZipFile(new File(Files.createTempDirectory(ftmp.toPath(), "transfer").toFile(), "TransferUserAccountabilitiesReports.zip"));
                    ZipParameters parameters = new ZipParameters();
                    parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                    // The PDFs are written into the shared reports folder itself, not the per-call
                    // folder. Their names come from the user names, and reportFile refuses any
                    // name that resolves outside that folder.
                    File oldUserFile = reportFile(ftmp, oldUserName+" - OldUserReport.pdf");
					// A PDF failure is only logged at INFO. The file, possibly empty, is still
					// zipped and the transfer continues.
					try(FileOutputStream fos = new FileOutputStream(oldUserFile);) {
						PDFUtil.generatePDF("TransferUserAccountabilitiesOldUserReport", request, fos);
                    }catch (Exception ex) {
						logger.log(Level.INFO, "Exception while generating old user pdf {0}", oldUserName);
					}
                    File newUserFile = reportFile(ftmp, newUserName+" - NewUserReport.pdf");
					try(FileOutputStream fos = new FileOutputStream(newUserFile)) {
						PDFUtil.generatePDF("TransferUserAccountabilitiesNewUserReport", request, fos);
                    }catch (Exception ex) {
						logger.log(Level.INFO, "Exception while generating new user pdf {0}", newUserName);
                    }
                    filesToAdd.add(oldUserFile);
					filesToAdd.add(newUserFile);
					// zip4j compresses both reports with DEFLATE; the loose PDFs are deleted
					// afterwards, and the delete results are ignored.
					zipFile.addFiles(filesToAdd, parameters);
                    for(File fileName : filesToAdd) {
                        fileName.delete();
                    }
					// Allowed combinations: in an MSP organization context both users are MSP
					// users, or outside such a context the old user is not an MSP user. For
					// example, an MSP context with an MSP old user and a non-MSP new user is
					// refused with 46103.
					if (!((MSPUtil.isMSPOrgInThread() && isOldUserAMSPUser && isNewUserAMSPOrgUser) 
							|| (!MSPUtil.isMSPOrgInThread() && !isOldUserAMSPUser))) {
						message = I18NUtil.getMsg("java.transfer.MspApprovers.to.MSPUser");
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden, message, null, 3);
						String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 46103);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_MODIFIED).entity(output).build();
					}
					// The caller can be neither the receiver nor the giver of the
					// accountabilities.
					if (loggedInUserId.equals(newUserId)) {
						message = I18NUtil.getMsg("java.accountabilities.cannot.transfer.to.loggedInUser");
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, 
								message, null, 3);
						String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 46103);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
					}
					if (loggedInUserId.equals(oldUserId)) {
						message = I18NUtil.getMsg("java.loggedin.user.cannot.transfer.accountablities");
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, 
								message, null, 3);
						String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 46103);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
					}
					// Transfers to or from CLI users are refused.
					if(isCliOldUser || isCliNewUser) {
						message = I18NUtil.getMsg("java.accountabilities.transfer.disaled.for.cliuser");
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, 
								message, null, 3);
						String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 46103);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
					}
					// The old user's access status is computed once; it is checked against the new
					// user and reused for the restricted message and the equivalent-user lookup.
					TransferUserResponsibilitiesUtil.UserAccessStatus oldUserAccessStatus = TransferUserResponsibilitiesUtil.userApplicableAccessStatus(oldUserId);
					boolean isAccessAllowed = TransferUserResponsibilitiesUtil.getUserAccessStatus(oldUserAccessStatus, newUserId);
                    if (isDisabledUser) {
                    	message = I18NUtil.getMsg("java.access.status.disabled");
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, 
								message, null, 3);
						String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
					}
					if(!isAccessAllowed) {
						message = TransferUserResponsibilitiesUtil.getAccessRestrictedMessage(oldUserAccessStatus);
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, 
								message, null, 3);
						String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
					}
					// The users equivalent to the old user decide whether the new user is allowed
					// in an MSP client transfer; a refusal returns code 48000.
					JSONArray equivalentRoleUsers = TransferUserResponsibilitiesUtil.getEquivalentUsers(equivalentRoleNames, oldUserAccessStatus, oldUserId);
					boolean isUserAllowedForTransfer = TransferUserResponsibilitiesUtil.isUserAllowedForMSPClientTransfer(equivalentRoleUsers, newUserId);
					if(!isUserAllowedForTransfer) {
						message = I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.accessForbidden, 
								message, null, 3);
						String output =PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 48000);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
					}
					// The transfer proceeds only when the new user's role name is among the old
					// user's equivalent role names; otherwise Access_Forbidden is returned with
					// code 40003.
					if (equivalentRoleNames.contains(roleName)) {
						if (!oldUserId.equals(newUserId)) {
							try {
								// A failure is logged at SEVERE and rethrown, so it reaches the
								// outer catch and answers 500 without a success audit.
								TransferUserResponsibilitiesUtil.generateAllowedTablesListForTransferResponsibilities(oldUserId, newUserId);
							} catch (Exception e) {
								logger.log(Level.SEVERE, "Exception while updating the user",e);
								throw e;
							}
							message = I18NUtil.getMsg("java.Transfer.User.responsibilities.Audit", new String[] { oldUserName, newUserName });
							PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilities, 
									message, null, 3);
                            // The zip is attached to the mail before the finally block deletes it.
                            ClientUtil.sendMail(toAddress1, AuditConstants.transferUserAccountabilities,
                                    I18NUtil.getMsg("java.mail.message.transfer.user.accountabilities.success",
                                            new String[] { oldUserName, newUserName, loggedInUserName }), zipFile.getFile(), "text/html;charset=UTF-8",
                            true);
							String output =PMPAPIUtil.getInstance().getResponse(true, operationName, message, true,20000);
							return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.OK).entity(output).build();

						} else {
							message = I18NUtil.getMsg("java.Transfer.User.Responsibilities.Warning.Message");
							PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed,
									message, null, 3);
							String output = PMPAPIUtil.getInstance()
									.getResponse(true, operationName, message, false, 40003);
							return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
						}
					} else {
						message = I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
						PersistenceHandler.userAudit(oldUserName, loggedInUserName, ipAddress, 
								AuditConstants.transferUserAccountabilitiesFailed, message, null, 3);
						String output = PMPAPIUtil.getInstance()
								.getResponse(true, operationName, message, false, 40003);
						return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
					}
				}
			} else {
				// Missing ids answer with the mandatory-parameter message naming userIds, code
				// 40010 and HTTP 406.
				String output = PMPAPIUtil.getInstance()
						.getResponse(true, operationName, (I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[] { "userIds" })), false, 40010);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.NOT_ACCEPTABLE).entity(output).build();
			}
		} catch (Exception e) {
			// The last message is logged, then replaced by Access_Forbidden for the 500 response.
			logger.log(Level.FINER, message, e);
			message = I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}finally {
            // Closes and removes the zip on every path, including the early returns.
            if(zipFile != null) {
                zipFile.close();
                zipFile.getFile().delete();
                // File.delete removes only an empty directory, so the per-call folder goes away
                // only because the zip inside it was deleted first.
                zipFile.getFile().getParentFile().delete();
            }
        }
	}
	
	/**
	 * Joins dir and name, then compares canonical paths. Path.startsWith matches whole name
	 * elements, so a sibling folder such as reports2 does not count as inside reports. For
	 * example, a user name of ../x gives "../x - OldUserReport.pdf", which resolves beside reports
	 * and raises IOException.
	 */
	private static File reportFile(File dir, String name) throws IOException {
		File file = new File(dir, name);
		if (!file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
			throw new IOException("Report file is not inside the reports folder: " + name);
		}
		return file;
	}

	/**
	 * Stores a recorded session sent by the Addon or RemoteConnect client.
	 */
	@PUT
	@Consumes("multipart/form-data")
	@Path("/session/{dummyId}")
	public Response sessionRecording(@PathParam("outputformat") String outputFormat, @PathParam("dummyId") Long userId, 
			@FormDataParam("INPUT_DATA") String inputData, @FormDataParam("file") InputStream uploadedInputStream, 
			@FormDataParam("file") FormDataContentDisposition fileDetail) {
		// Stores an uploaded recorded session through AMPConnector.ampAccess.storeRecordedSession.
		// preValidationChecks receives the SESSIONID header as the logged-in session and
		// isOperationAllowedInSlave as false.
		String operationName = "WEBSITE_SESSION_RECORDING";
		try {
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
			requestParams.put("isOperationAllowedInSlave", false);
			requestParams.put("loggedInSessionId", request.getHeader("SESSIONID"));
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")){
				return JSONOutputUtils.getResponse(result, operationName);
			}	
			
			// Only client types PMPAPIUtil.isClientRequestFromAddon accepts, or client type 19,
			// may upload. Others are audited and answered with 401 and code 40003.
			boolean isRequestFromAddonOrRemoteConnect = PMPAPIUtil.isClientRequestFromAddon(clientType) || clientType == 19;
			if(!isRequestFromAddonOrRemoteConnect) {
				PersistenceHandler.userAudit(loggedInUserName, loggedInUserName, ipAddress, 
						com.adventnet.passtrix.AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden")
						, null, "Ptrx_UserAudit", clientType, Long.valueOf(request.getHeader("SESSIONID")));
				return JSONOutputUtils.getResponse(JSONOutputUtils.setErrorStatus(PMPAPIConstants.USER_NOT_PERMITTED + " - "
						+ I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), 
						40003, Response.Status.UNAUTHORIZED), operationName);
			}
			
			// The file name is added only when the multipart part carries a content disposition.
			if(fileDetail != null) {
				requestParams.put("fileName", fileDetail.getFileName());
			}
			// getSession() creates an HTTP session when none exists (servlet API rule); the
			// attribute may be null.
			requestParams.put("JSESSIONIDSSO", request.getSession().getAttribute("JSESSIONIDSSO"));
			requestParams.put("hostName", request.getHeader("host"));
			result = AMPConnector.ampAccess.storeRecordedSession(requestParams, uploadedInputStream, 
					request.getHeader("SESSIONID"));			
			return JSONOutputUtils.getResponse(result, operationName);
		}catch (Exception exception) {
			logger.log(Level.SEVERE, PMPAPIConstants.WEBSITE_SESSION_FAILURE_MESSAGE,exception);
			return JSONOutputUtils.getResponse(JSONOutputUtils.setErrorStatus(PMPAPIConstants.WEBSITE_SESSION_FAILURE_MESSAGE,
					50000, Response.Status.INTERNAL_SERVER_ERROR), operationName);
		}
	}
	
	@PUT
	@Consumes("application/x-www-form-urlencoded")
	@Path("/{userId}/sessions/terminate")
	public Response terminateUserSessions(@PathParam("outputformat") String outputFormat, @PathParam("userId") Long userId, 
			@FormParam("INPUT_DATA") String inputData) throws PMPAPIException {
		// Terminates sessions of the path user. preValidationChecks receives the
		// UserSessionsTermination role name and requires INPUT_DATA. The caller's own organization
		// must then match the thread's organization. PMPAPISessionUtil.terminateUserSessions does
		// the work with the target id and the caller's SESSIONID header.
		String operationName = "TERMINATE_USER_SESSION(S)";
		String message = PMPAPIConstants.TERMINATE_USERSESSIONS_FAILURE_MESSAGE;
		try {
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
			requestParams.put("featureRoleName", "UserSessionsTermination");
			requestParams.put("isOperationAllowedInSlave", true);
			requestParams.put("inputData", inputData);
			requestParams.put("isInputDataMandatory", true);
			requestParams.put("userId", userId);
			requestParams.put("sessionId", request.getHeader("SESSIONID"));
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			Long orgId = OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(loggedInUserId);
			// A mismatch between the caller's organization and the thread's organization is
			// audited and answers 401 with code 40025.
			if(!orgId.equals(Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()))) {
				PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						loggedInUserName, ipAddress, com.adventnet.passtrix.AuditConstants.accessForbidden,
						I18NUserUtil.getI18NMsg("java.api.sessions.you_are_not_allowed_to_terminate_this_organization"), 
						null, MSPUtil.getAuditTableName(), clientType);
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName,
						(I18NUserUtil.getI18NMsg("java.api.sessions.you_are_not_allowed_to_terminate_this_organization")), 
						false, 40025);
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.UNAUTHORIZED).entity(output).build();
			}
			
			result = PMPAPISessionUtil.terminateUserSessions(requestParams);
			return JSONOutputUtils.getResponse(result, operationName);
		}catch (Exception exception) {
			logger.log(Level.FINER, "Exception occurred in terminating user sessions ",exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
	
	@POST
	@Consumes("application/x-www-form-urlencoded")
	@Path("{userId}/resetOwnedAndSharedPasswords")
	public Response resetOwnedAndSharedPasswords(@PathParam("outputformat") String outputFormat, @PathParam("userId") Long userId, @FormParam("INPUT_DATA") String inputData) throws Exception {
		// Resets all passwords owned by or shared with the path user. requestParams starts with
		// only userId and is handed to RestAPIUtils.validateAndSetRequestParams along with the
		// request, the PasswordReset_Bulk role name and INPUT_DATA; the same object then goes to
		// the reset call.
		String operationName = "RESET_OWNED_AND_SHARED_PASSWORDS";
		String message = PMPAPIConstants.RESET_OWNED_AND_SHARED_PASSWORDS_FAILURE_MESSAGE;
		
		try {
			
			JSONObject requestParams = new JSONObject();
			requestParams.put("userId", userId);
			
			JSONObject result = RestAPIUtils.validateAndSetRequestParams(requestParams, request, "PasswordReset_Bulk", false, false,
					false, true, inputData, new String[] {});
			
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			// Named in full because the imported PMPAPIPasswordUtil is a different class from
			// another package.
			result = com.adventnet.passtrix.restapi.utils.PMPAPIPasswordUtil.resetAllOwnedSharedPasswordsForUser(requestParams);
			
			return JSONOutputUtils.getResponse(result, operationName);
		}catch (Exception exception) {
			// Logged at FINEST, the quietest level in this class.
			logger.log(Level.FINEST, "Exception occurred in Reset owned and shared passwords of a user API: ",exception);
			String outputMsg = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).entity(outputMsg).build();
		}
	}
}
