/*
 * Exposes account-level REST endpoints for password access control: requesting, approving,
 * rejecting and cancelling password access, checking passwords out and in, listing booked time
 * slots and pending requests, validating helpdesk IDs, listing account fields, sharing accounts,
 * fetching the current TOTP, and enabling or disabling access control. Each endpoint follows the
 * same path: it reads the caller's ID from the LOGGEDINUSERID request attribute, may switch
 * organisation from the orgName header when MSP mode is on, runs permission and input checks, maps
 * the account ID to its password ID, and then hands the work to a utility class. Methods returning
 * Response choose their own HTTP status. Methods returning String reach the client with HTTP 200
 * on every outcome, so success or failure is visible only in the body. The injected request is the
 * only state the methods share.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.PMPAPIAccountUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Every endpoint below sits under this template. Each method binds the outputformat segment, but
 * only validateHelpDeskId reads it, to decide whether its error reply is JSON.
 */
@Path("/{outputformat}/v1/accounts")
public class Accounts {
  
    /**
     * Shared by all endpoints. Most failures are logged at INFO; shareAccounts and
     * generateCurrentTOTP log at FINER, which the default java.util.logging configuration does not
     * show.
     */
    private static Logger logger = Logger.getLogger(Accounts.class.getName());
	  
	/**
	 * JAX-RS injects the current request here. Every method reads LOGGEDINUSERID from it as a
	 * String and parses it with Long.parseLong, so a missing or non-numeric attribute throws
	 * NumberFormatException. Outside a try block that exception leaves the method.
	 */
	@Context HttpServletRequest request;
	
	/**
	 * Files a password access request for one account. The steps run in this order: org switch,
	 * pre-validation with INPUT_DATA required, password lookup, request-detail validation, then
	 * sendPasswordRequestMap. Whenever a step's JSONObject has a false "status", that same object
	 * is rendered by JSONOutputUtils.getResponse and the remaining steps are skipped.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/{accountid}/requestpassword") 
	public Response requestPassword(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accId,@FormParam("INPUT_DATA") String inputData) throws Exception
	{
		String operationName = "REQUEST PASSWORD";
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String userName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String orgLoginUrlName = request.getHeader("orgName");
		String output = "";
		
		// The org switch is attempted only when MSP mode is on and the client sent an orgName
		// header. A false result returns 401. Any exception thrown during the lookup is logged and
		// answered with 400 and the "enter organisation name" message.
		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) {
					String message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
				}
			}
			catch (Exception e) {
				String message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO, message+" :: ", e);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
			}
		}
		
		// These request parameters are passed to every later validator and to the request sender.
		// Each step reads what it needs from this single object, and later steps add keys to it.
		JSONObject requestParams = new JSONObject();
		requestParams.put("LOGGEDINUSERID", loggedInUserId);
		requestParams.put("loggedInUserName", userName);
		requestParams.put("ipAddress", ipAddress);
		requestParams.put("clientType", PMPAPIUtil.getClientType(request));
		requestParams.put("inputData", inputData);
		requestParams.put("isInputDataMandatory", true);
		requestParams.put("ACCOUNTID", accId);
		
		// Checks the caller and the input before any database lookup for the account, so invalid
		// input is rejected without touching the password tables.
		JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
		if(!result.getBoolean("status"))
		{
			return JSONOutputUtils.getResponse(result, operationName);
		}
		
		// A null result means the account ID has no password row. The reply is then HTTP 400, with
		// body code 40005.
		Long passwordId = PersistenceHandler.getPasswordId(accId);
		if(passwordId == null)
		{
			String message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
			int statusCode = 40005;
			message = JSONOutputUtils.getOperationJSONObject(operationName, false, statusCode, message).toString();
			return Response.status(Response.Status.BAD_REQUEST).entity(message).build();
		}
		
		// PASSWDID is added only after the lookup succeeds, so the detail validator and the sender
		// both see the account and password IDs together.
		requestParams.put("PASSWDID", passwordId);
		
		result = AccessControlAPIUtils.validateRequestPasswordDetails(requestParams);
		if(!result.getBoolean("status"))
		{
			return JSONOutputUtils.getResponse(result, operationName);
		}
		
		// Unlike the validators, the sender also receives the raw servlet request alongside the
		// parameters.
		result = PMPAPIPasswordUtil.getInstance().sendPasswordRequestMap(requestParams, request);
		
		return JSONOutputUtils.getResponse(result, operationName);
	}
	
	/**
	 * Lists the booked in-use slots of an account's password, together with the limits a client
	 * needs to pick a new slot. Checks run in order: org switch, then the AccessControl_Basic
	 * feature role (40003), then password existence (40005), then configured access control
	 * (42112), then per-caller access (51006). Every rejection uses HTTP 401.
	 */
	@GET
	@Path("/{accountid}/bookedtimeslots")
	public Response getBookedTimeSlots(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accId) throws Exception {

		String operationName = "BOOKED TIME SLOTS";
		String requestUrl = "";
		// Starts as the success text. It is replaced only when no slots are booked, and that case
		// still returns success.
		String message = PMPAPIConstants.BOOKED_TIME_SLOTS_SUCCESS;
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String orgLoginUrlName = request.getHeader("orgName");
		String output = "";
		
		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) 
		{
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) 
				{
					message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
				}
			}
			catch (Exception exception)
			{
				message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO,message+" :: ",exception);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
			}
		}
		
		// This feature-role gate runs before any lookup for the account. A caller without the role
		// therefore gets 40003 even for an account that does not exist.
		if(!PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("AccessControl_Basic").roleName)) 
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED;
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}

		Long passwdId = PersistenceHandler.getPasswordId(accId);
		if(passwdId == null)
		{
			message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40005);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}

		Long accessControlId = AccessControlUtils.getAccessControlId(accId);
		// An access control ID of 0 is treated as "access control not configured for this
		// account", and the reply carries code 42112.
		if(accessControlId == 0L)
		{
			message = I18NUtil.getMsg("java.ReportUtil.Accesscontrol_Not_Configure");
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 42112);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}
		
		Long userId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		ArrayList<Long> approvalAdmins = AccessControlUtils.getAccessControlAdmins(accessControlId, true);

		Long resId = ResourceUtils.getResourceId(passwdId);

		boolean isAccountAccessible = AuthorizationUtil.isAccountAccessible(loggedInUserId, "readonly", accId);

		boolean isResourceOwner = ResourceUtils.isResourceOwner(resId,userId);
		boolean isApprovalAdmin = approvalAdmins.contains(userId.toString());

		// Any one of three conditions is enough: owning the resource, being an approval admin of
		// this access control, or having read-only access to the account. For example, a resource
		// owner who was never shared the account still passes.
		if(!isResourceOwner && !isApprovalAdmin && !isAccountAccessible)
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED;
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 51006);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}

		JSONArray bookedSlotsArray = new JSONArray();

		// The same pattern formats every slot time and the server time, and it is returned as
		// DATE_FORMAT so the client can parse the values back. It has day, month, year and 24-hour
		// time, with no seconds and no zone. SimpleDateFormat formats in the JVM default zone,
		// which is also the zone sent as TIME_ZONE.
		String dateFormat = "dd/MM/yyyy HH:mm";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		// Maps each slot number to a JSONArray of time entries. HashMap iteration order is not
		// numeric, so the output array is not sorted by slot number.
		HashMap<Integer,JSONArray> passwordInuseTimeMap = AccessControlUtils.getPasswordInuseTimeList(passwdId);

		for (Map.Entry<Integer,JSONArray> entry : passwordInuseTimeMap.entrySet())
		{
			String slotNumber = String.valueOf(entry.getKey());
			JSONArray inUseTimeConf = entry.getValue();

			int length = inUseTimeConf.length();

			for(int i=0; i<length; i++)
			{
				// STARTTIME and ENDTIME are cast straight to java.util.Date, so the stored values
				// must be Date objects. Any other type throws ClassCastException, and there is no
				// try block here to catch it.
				JSONObject timeConf = (JSONObject) inUseTimeConf.get(i);
				Date startTime = (Date) timeConf.get("STARTTIME");
				Date endTime = (Date) timeConf.get("ENDTIME");

				JSONObject slotDetailsJSON = new JSONObject();
				slotDetailsJSON.put("STARTTIME", simpleDateFormat.format(startTime));
				slotDetailsJSON.put("ENDTIME", simpleDateFormat.format(endTime));
				// Every time entry becomes its own flat object that carries its slot number. For
				// example, the map {1:[a,b], 2:[c]} yields three entries, two of which have
				// SLOTNUMBER "1".
				slotDetailsJSON.put("SLOTNUMBER", slotNumber);
				
				bookedSlotsArray.put(slotDetailsJSON);
			}
		}

		// Both settings come back as Strings and are parsed as ints. A non-numeric value throws
		// NumberFormatException and ends the request.
		int maxRequestDur = Integer.parseInt(PMPUtils.getPasswordDur());
		int maxRequestRange = Integer.parseInt(PMPUtils.getRequestDatePickerDur());
		// The checkout timeout of this access control is returned to the client as
		// REQUEST_NOW_DUR.
		int accessTime = AccessControlUtils.getCheckoutTimeout(accessControlId);

		Calendar calendar = Calendar.getInstance();
		// The server's current time is sent in the slot pattern, so the client can compare it with
		// the booked slots without knowing the server's clock.
		String serverTimeStr = simpleDateFormat.format( calendar.getTime() );
		TimeZone timeZone = calendar.getTimeZone(); 
		String timeZoneStr = timeZone.getID();

		if(bookedSlotsArray != null)
		{
			// An empty slot list is not an error. The reply stays HTTP 200 with code 20000, and
			// only the message changes.
			if(bookedSlotsArray.length() == 0)
			{
				message = I18NUtil.getMsg("java.access.control.No.Time.slots.are.booked.hence.time.slots.are.not.available");
			}
			
			Map outputDataHash = new HashMap();
			outputDataHash.put("BOOKED_SLOTS",bookedSlotsArray);
			outputDataHash.put("MAX_REQUEST_DUR", maxRequestDur);
			outputDataHash.put("MAX_REQUEST_RANGE", maxRequestRange);
			outputDataHash.put("REQUEST_NOW_DUR",accessTime);
			outputDataHash.put("SERVER_TIME", serverTimeStr);
			outputDataHash.put("DATE_FORMAT", dateFormat);
			outputDataHash.put("TIME_ZONE", timeZoneStr);
			output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message, false, "Success", 20000);
			return Response.status(Response.Status.OK).entity(output).build();
			
		}
		else
		{
			message = PMPAPIConstants.BOOKED_TIME_SLOTS_FAILURE;
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}	
	}
	
	/**
	 * Cancels the caller's own pending password request for an account. The form body is declared
	 * but never read; only the account ID in the path matters. The checks mirror
	 * getBookedTimeSlots, except that the caller must have read-only access to the account and
	 * ownership or approval-admin rights are not considered.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/{accountid}/cancelPasswordRequest")
	public Response cancelPasswordRequest(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accId) throws Exception {
		

		String operationName = "CANCEL_PASSWORD_REQUEST";
		String requestUrl = "";
		String message = PMPAPIConstants.CANCEL_PASSWORD_REQUEST_SUCCESS;
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String orgLoginUrlName = request.getHeader("orgName");
		String output = "";

		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) 
		{
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) 
				{
					message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
				}
			}
			catch (Exception exception)
			{
				message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO,message+" :: ",exception);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
			}
		}
		
		if(!PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("AccessControl_Basic").roleName)) 
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED;
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}

		Long passwdId = PersistenceHandler.getPasswordId(accId);
		if(passwdId == null)
		{
			message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40005);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}

		Long accessControlId = AccessControlUtils.getAccessControlId(accId);
		if(accessControlId == 0L)
		{
			message = I18NUtil.getMsg("java.ReportUtil.Accesscontrol_Not_Configure");
			// Code 52015 is used both here, for access control not configured, and below, when no
			// request rows exist at all.
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 52015);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}
		
		boolean isAccountAccessible = AuthorizationUtil.isAccountAccessible(loggedInUserId, "readonly", accId);
		if(isAccountAccessible)
		{
			// Loads the caller's request rows for this password. When the DataObject lacks the
			// Ptrx_RequestRelease table, the caller has no request to cancel.
			DataObject dataObject = AccessControlUtils.getRequestReleaseDataObject(passwdId, loggedInUserId);
			if(!dataObject.containsTable("Ptrx_RequestRelease"))
			{
				message = I18NUtil.getMsg("pmp.vct.emp.No_Password_Requests_Found");
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 52015);
				return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
			}
			// Only requests with STATUS 1 or 2 can be canceled
			Criteria cancelCriteria = AccessControlUtils.getRequestReleaseCriteria(passwdId, loggedInUserId);
			// The base criteria for this password and user is ANDed with an OR of the two status
			// values. The filter is then applied to the rows already held in dataObject, not sent
			// as a new query.
			cancelCriteria = cancelCriteria.and(
					new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(1), 0)
					.or(new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Integer.valueOf(2), 0))
					);
			// Rows exist but none is in a cancellable status, so the call ends with 52016 and
			// nothing is changed.
			if(!dataObject.getRows("Ptrx_RequestRelease", cancelCriteria).hasNext())
			{
				message = I18NUtil.getMsg("java.Cancel.password.request.Not.possible");
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 52016);
				return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
			}
			// This single boolean decides both the audit entry and the Success or Failure status
			// of the response.
			boolean isCanceled = AccessControlUtils.cancelPasswordRequest(passwdId, loggedInUserId, accId);  
			
			// The account, resource and user names and the client address are looked up only to
			// fill the audit record below.
			String accountName = PMPUtils.getAccountName(accId);
			Long resId = ResourceUtils.getResourceIdFromAccountId(accId);
			String resourceName = PersistenceHandler.getResourceName(resId);
			PersistenceHandler.getOSType(resId);
			
			String ipAddress = ClientUtil.getRemoteHost(request);
			String userName = PMPUtils.getUserName(loggedInUserId);
			
			// Exactly one audit row is written, recording either the cancellation or the failed
			// attempt.
			if(isCanceled)
			{
				PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRequestCanceled, I18NUserUtil.getMsg("java.AuditConstants.Password_Cancel_password_request"));
			}
			else
			{
				PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRequestCancelationFailed, I18NUserUtil.getMsg("java.resource.password.Cancel.request.fails"));
			}
			
			// The access-control status is read again after cancelling, so ACTIVE_STATUS reflects
			// the state after this call.
			Hashtable accessControlStatus = PMPAPIPasswordUtil.getAccessControlStatusForApi(loggedInUserId,passwdId);
			String status = (String) accessControlStatus.get("STATUS");
			
			Map outputDataHash = new HashMap();
			outputDataHash.put("ACTIVE_STATUS",status);
			outputDataHash.put("IS_CANCELED",isCanceled);

			// HTTP 200 is returned both ways. The body carries Success and 20000 when cancelled,
			// or Failure and 40000 otherwise.
			output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message, false, isCanceled ? "Success" : "Failure" , isCanceled ? 20000 : 40000);
			return Response.status(Response.Status.OK).entity(output).build();
		}
		else
		{
			message = PMPAPIConstants.USER_NOT_PERMITTED;
			output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 51006);
			return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
		}
	}
	
	/**
	 * Checks out an account's password for the caller. INPUT_DATA is parsed before the org switch,
	 * so malformed JSON is rejected first. The parsed input is turned into Properties, PASSWDID
	 * and LOGGEDINUSERID are added, and passwordCheckOutRequestMap does the work. A null map from
	 * it means failure.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/{accountid}/checkout") 
	public String passwordCheckout(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accId,@FormParam("INPUT_DATA") String inputData) throws Exception
	{
		String operationName = "PASSWORD CHECKOUT";
		String requestUrl = "";
		Properties detailsProp = new Properties();	
		Element inputXML=null;
		JSONObject jsonObj=null;
		if(inputData!=null)
		{
			try
			{
				// The input is trimmed before parsing. Any parse error returns the input-format
				// error immediately, before the caller's ID is even read.
				jsonObj=new JSONObject(inputData.trim());
			}
			catch(Exception ex)
			{
				// The error is reported under the INPUT_FORMAT_ERROR name, not under this method's
				// operation name.
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		} 

		// Properties are built only when INPUT_DATA was sent and parsed. Without it, detailsProp
		// stays empty and only the two IDs set below reach the checkout call.
		if(jsonObj != null || inputXML != null)
		{
			// Converts the parsed input, keyed by "Details", into the Properties that the password
			// utility reads.
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
		}

		// START MULTI ORG  //
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String orgLoginUrlName = request.getHeader("orgName");
		String output = "";
		
		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
			String message = "";
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) {
					message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return output;
				}
			}
			catch (Exception exception) 
			{
				message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO, exception.getMessage(), exception);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return output;
			}
		}

		// END MULTI ORG
		Long passwdId = PersistenceHandler.getPasswordId(accId);
		// An unknown account returns the not-found message in a failure body, still with HTTP 200.
		if(passwdId == null)
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		
		// setProperty replaces any PASSWDID the client put in Details, so the ID always comes from
		// the path's account.
		detailsProp.setProperty("PASSWDID", passwdId.toString());
		
		String message = PMPAPIConstants.PASSWORD_CHECKOUT_SUCCESS;
		// Likewise, any LOGGEDINUSERID in the body is replaced by the authenticated caller's ID
		// from the request attribute.
		detailsProp.setProperty("LOGGEDINUSERID", (String)request.getAttribute("LOGGEDINUSERID"));

		Map outputDataHash = PMPAPIPasswordUtil.getInstance().passwordCheckOutRequestMap(detailsProp, request);
		if(outputDataHash != null)
		{
			return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
		}
		else
		{
			message = PMPAPIConstants.PASSWORD_CHECKOUT_FAILURE;
			return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
		}
	}

	/**
	 * Checks the caller's own checked-out password back in. It follows the same steps as
	 * passwordCheckout, parsing first, then org switch and password lookup, but delegates to
	 * passwordCheckInRequestMap. A null map yields the check-in failure message.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/{accountid}/checkin") 
	public String passwordCheckin(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accId,@FormParam("INPUT_DATA") String inputData) throws Exception
	{
		String operationName = "PASSWORD CHECKIN";
		String requestUrl = "";
		Properties detailsProp = new Properties();	
		Element inputXML=null;
		JSONObject jsonObj=null;
		if(inputData!=null)
		{
			try
			{
				jsonObj=new JSONObject(inputData.trim());
			}
			catch(Exception ex)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		}

		if(jsonObj != null || inputXML != null)
		{
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
		}

		// START MULTI ORG  //
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String orgLoginUrlName = request.getHeader("orgName");
		String output = "";
		
		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
			String message = "";
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) {
					message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return output;
				}
			}
			catch (Exception exception) 
			{
				message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO, exception.getMessage(), exception);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return output;
			}
		}

		// END MULTI ORG
		Long passwdId = PersistenceHandler.getPasswordId(accId);
		if(passwdId == null)
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		
		// As in checkout, the path-derived PASSWDID and the attribute-derived LOGGEDINUSERID
		// replace any values sent in Details.
		detailsProp.setProperty("PASSWDID", passwdId.toString());
		
		String message = PMPAPIConstants.PASSWORD_CHECKIN_SUCCESS;
		detailsProp.setProperty("LOGGEDINUSERID", (String)request.getAttribute("LOGGEDINUSERID"));

		Map outputDataHash = PMPAPIPasswordUtil.getInstance().passwordCheckInRequestMap(detailsProp, request);
		if(outputDataHash != null)
		{
			return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
		}
		else
		{
			message = PMPAPIConstants.PASSWORD_CHECKIN_FAILURE;
			return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
		}
	}

	/**
	 * Lets an approval admin check a password back in for another user, who is named by
	 * requesterid. The password lookup runs before the permission check, so an unknown account
	 * gets the not-found reply whatever the caller's role. The caller needs the
	 * AccessControl_Authorize feature role and must be an authorize admin for this account. A
	 * caller who lacks either is audited and refused.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/{accountid}/requester/{requesterid}/checkin") 
	public String passwordCheckinbyAdmin(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accId,@PathParam("requesterid") Long requesterId,@FormParam("INPUT_DATA") String inputData) throws Exception
	{
		String operationName = "PASSWORD CHECKIN BY ADMIN";
		String requestUrl = "";
		Properties detailsProp = new Properties();	
		Element inputXML=null;
		JSONObject jsonObj=null;
		if(inputData!=null)
		{
			try
			{
				jsonObj=new JSONObject(inputData.trim());
			}
			catch(Exception ex)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		}
		
		if(jsonObj != null || inputXML != null)
		{
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
		}

		// START MULTI ORG  //
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String orgLoginUrlName = request.getHeader("orgName");
		String output = "";
		
		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
			String message = "";
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) {
					message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return output;
				}
			}
			catch (Exception exception) 
			{
				message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO, exception.getMessage(), exception);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return output;
			}
		}

		// END MULTI ORG
		Long passwdId = PersistenceHandler.getPasswordId(accId);
		if(passwdId == null)
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		
		// The path's requester ID replaces any REQUESTEDID in the body, so the path always names
		// whose checkout is closed.
		detailsProp.setProperty("REQUESTEDID", requesterId.toString());
		detailsProp.setProperty("PASSWDID", passwdId.toString());
		
		
		String message = PMPAPIConstants.PASSWORD_CHECKIN_SUCCESS;
		detailsProp.setProperty("LOGGEDINUSERID", (String)request.getAttribute("LOGGEDINUSERID"));

		Long userId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		// Both conditions are evaluated: this admin lookup always runs, even when the feature role
		// check below fails.
		boolean isApprovalAdmin = AccessControlUtils.isAccessControlAuthorizeAdmin(accId,userId);

		if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AccessControl_Authorize").roleName) && isApprovalAdmin)
		{       
			Map outputDataHash = PMPAPIPasswordUtil.getInstance().adminPasswordCheckInRequestMap(detailsProp, request);
			if(outputDataHash != null)
			{
				return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
			}
			else
			{
				message = PMPAPIConstants.PASSWORD_CHECKIN_FAILURE;
				return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
			}
		}
		else
		{
			String ipAddress = ClientUtil.getRemoteHost(request);
			String userName = PMPUtils.getUserName(userId);
			String auditTableName = MSPUtil.getAuditTableName();
			// This long localized text is written only into the audit record. The client receives
			// the fixed USER_NOT_PERMITTED text instead.
			message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("pmp.mid.Access_Control")+"-"+I18NUtil.getMsg("java.role.language.category.Authorize_Password_Requests");
			
			// The lookup returns a two-element array: the account name at index 0 and the resource
			// name at index 1.
			String[] accDet = PersistenceHandler.getAccountName(passwdId);
			String accountName = accDet[0];
			String resourceName = accDet[1];
			PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden, message, null,null,auditTableName,3);
			return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
		}
	}
	
	/**
	 * Lets an approval admin reject another user's password request. Permission checks and audit
	 * on refusal match passwordCheckinbyAdmin. Unlike the check-in variants, the Properties are
	 * built after the org switch here, though the JSON is still parsed first.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/{accountid}/requester/{requesterid}/reject") 
	public String passwordRejectbyAdmin(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accId,@PathParam("requesterid") Long requesterId,@FormParam("INPUT_DATA") String inputData) throws Exception
	{
		
		String operationName = "REJECT PASSWORD";
		String requestUrl = "";
		Properties detailsProp = new Properties();	
		Element inputXML=null;
		JSONObject jsonObj=null;
		if(inputData!=null)
		{
			try
			{
				jsonObj=new JSONObject(inputData.trim());
			}
			catch(Exception ex)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		}
		
		// START MULTI ORG  //
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String orgLoginUrlName = request.getHeader("orgName");
		String output = "";
		
		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
			String message = "";
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) {
					message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return output;
				}
			}
			catch (Exception exception) 
			{
				message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO, exception.getMessage(), exception);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return output;
			}
		}

		// END MULTI ORG
		
		
		if(jsonObj != null || inputXML != null)
		{
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
		}
		Long passwdId = PersistenceHandler.getPasswordId(accId);
		if(passwdId == null)
		{
			return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.RESOURCENOTFOUND_MESSAGE, false);
		}
		// The path's requester and password IDs overwrite any values for those keys in the body's
		// Details.
		detailsProp.setProperty("REQUESTEDID", requesterId.toString());
		detailsProp.setProperty("PASSWDID", passwdId.toString());
		
		String message = PMPAPIConstants.PASSWORD_REJECTED_SUCCESS;
		detailsProp.setProperty("LOGGEDINUSERID", (String)request.getAttribute("LOGGEDINUSERID"));

		Long userId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		boolean isApprovalAdmin = AccessControlUtils.isAccessControlAuthorizeAdmin(accId,userId);
		if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("AccessControl_Authorize").roleName) && isApprovalAdmin )
		{   
			// A null map from the reject call is reported as a rejection failure, and no audit row
			// is written on this path.
			Map outputDataHash = PMPAPIPasswordUtil.getInstance().adminPasswordRejectRequestMap(detailsProp, request);
			if(outputDataHash != null)
			{
				return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message);
			}
			else
			{
				message = PMPAPIConstants.PASSWORD_REJECTED_FAILURE;
				return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
			}
		}
		else
		{
			String ipAddress = ClientUtil.getRemoteHost(request);
			String userName = PMPUtils.getUserName(userId);
			String auditTableName = MSPUtil.getAuditTableName();
			message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[]{userName})+" "+I18NUtil.getMsg("pmp.vct.emp.Operation_performed")+" : "+I18NUtil.getMsg("pmp.mid.Access_Control")+"-"+I18NUtil.getMsg("java.role.language.category.Authorize_Password_Requests");
			
			String[] accDet = PersistenceHandler.getAccountName(passwdId);
			String accountName = accDet[0];
			String resourceName = accDet[1];
			PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden, message, null,null,auditTableName,3);
			return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
		}
	}
	
	/**
	 * Approves another user's password request in the JSONObject style used by requestPassword,
	 * returning a Response with real HTTP statuses. The role check is done by preValidationChecks
	 * through featureRoleName. The detail validator then runs with REQUESTEDID and PASSWDID added,
	 * and the approval is made without passing the servlet request.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/{accountid}/requester/{requesterid}/approve")
	public Response passwordApprovedbyAdmin(@PathParam("outputformat") String outputFormat, @PathParam("accountid") Long accId, @PathParam("requesterid") Long requesterId, @FormParam("INPUT_DATA") String inputData) throws Exception
	{ 
		String operationName = "APPROVE PASSWORD";
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String userName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String orgLoginUrlName = request.getHeader("orgName");		
		String output = "";
		
		if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
			try
			{
				boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
				if(!isOrgSet) {
					String message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
				}
			}
			catch (Exception e) {
				String message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
				logger.log(Level.INFO, message+" :: ", e);
				output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
				return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
			}
		}
		
		JSONObject requestParams = new JSONObject();
		requestParams.put("loggedInUserName", userName);
		requestParams.put("ipAddress", ipAddress);
		requestParams.put("inputData", inputData);
		requestParams.put("LOGGEDINUSERID", loggedInUserId);
		requestParams.put("clientType", PMPAPIUtil.getClientType(request));
		// A session ID taken from the request is included so the downstream calls can tie the
		// approval to this session.
		requestParams.put("sessionId", PMPAPIPasswordUtil.setSessionId(request));
		requestParams.put("featureRoleName", "AccessControl_Authorize");
		
		JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
		if(!result.getBoolean("status"))
		{
			return JSONOutputUtils.getResponse(result, operationName);
		}
		
		Long passwdId = PersistenceHandler.getPasswordId(accId);
		if(passwdId == null) 
		{
			String message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
			int statusCode = 40005;
			message = JSONOutputUtils.getOperationJSONObject(operationName, false, statusCode, message).toString();
			return Response.status(Response.Status.BAD_REQUEST).entity(message).build();
		}
		
		// Both IDs are added only after the account is known to have a password, because the
		// validator needs both.
		requestParams.put("REQUESTEDID", requesterId);
		requestParams.put("PASSWDID", passwdId);
		
		result = AccessControlAPIUtils.validateApprovePasswordDetails(requestParams);
		if(!result.getBoolean("status"))
		{
			return JSONOutputUtils.getResponse(result, operationName);
		}

		result = PMPAPIPasswordUtil.getInstance().adminPasswordApproveRequestMap(requestParams);		
		return JSONOutputUtils.getResponse(result, operationName);
	}
	
	/**
	 * Lists the password access requests awaiting action by a caller holding
	 * AccessControl_Authorize. The whole body sits inside a try block, so any exception, including
	 * a missing LOGGEDINUSERID, becomes HTTP 500 with code 50000.
	 */
	@GET
	@Path("/passwordaccessrequests")
	public Response passwordRequestList(@PathParam("outputformat") String outputFormat) throws Exception
	{
		String operationName = "REQUEST PASSWORD LIST";
		// The org branch replaces this text only on paths that return at once. The catch block
		// therefore always reports this failure text.
		String message = PMPAPIConstants.PASSWORD_ACCESSREQUEST_FAILURE;

		try
		{
			Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			String ipAddress = ClientUtil.getRemoteHost(request);
			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String orgLoginUrlName = request.getHeader("orgName");		
			String output = "";
			
			if(MSPUtil.isMSPEnabled && orgLoginUrlName != null) {
				try
				{
					boolean isOrgSet = PMPAPIUtil.setorgFromHeader(loggedInUserId, orgLoginUrlName);
					if(!isOrgSet) {
						message = I18NUserUtil.getMsg("java.api.you_are_not_allowed_to_access_this_organization");
						output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
						return Response.status(Response.Status.UNAUTHORIZED).entity(output).build();
					}
				}
				catch (Exception e) {
					message = I18NUserUtil.getMsg("jsp.admin.organizations.Please_Enter_Org_Name");
					logger.log(Level.INFO, message+" :: ", e);
					output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
					return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
				}
			}

			JSONObject requestParams = new JSONObject();
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", PMPAPIUtil.getClientType(request));
			requestParams.put("featureRoleName", "AccessControl_Authorize");
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			result = PMPAPIPasswordUtil.getInstance().getPasswordRequestListMap(requestParams);
			return JSONOutputUtils.getResponse(result, operationName);
		}
		catch(Exception exp)
		{
			logger.log(Level.INFO,message, exp);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
			
		}
	}

	/**
	 * Validates a helpdesk ticket ID and reason against an account. Here INPUT_DATA arrives in the
	 * query string, not a form. The numeric result of PMPAPIPasswordUtil.validateHelpDeskId is
	 * mapped to a fixed English message and also returned raw as statusCode, so a client can tell
	 * apart results that share a message.
	 */
	@GET
	@Path("/{accountid}/validateHelpDeskID")	
	public String validateHelpDeskId(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accountId,@QueryParam("INPUT_DATA") String inputData) throws Exception
	{
		String operationName = "VALIDATE HELPDESKID";
		String requestUrl = "validateHelpDeskID";
		String message = "Failed to validate the Ticket ID.";
		
		Properties detailsProp = new Properties();	
		Element inputXML=null;
		JSONObject jsonObj=null;
		if(inputData!=null)
		{
			try
			{
				jsonObj=new JSONObject(inputData.trim());
			}
			catch(Exception ex)
			{
				return PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
			}
		}
		boolean isJson = false;
		// Only the exact text "json", ignoring surrounding spaces, counts as JSON. The flag
		// affects only the error reply sent from the catch block.
		if("json".equals(outputFormat.trim()))
		{
			isJson=true;
		}

		if(jsonObj != null || inputXML != null)
		{
			detailsProp = PMPAPIUtil.getInstance().getAsProperties(true, jsonObj, inputXML, "Details");
		}
		try
		{
			Long userId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			String ipAddress = ClientUtil.getRemoteHost(request);

			String auditTableName = MSPUtil.getAuditTableName();
			Long sessionId = PMPAPIPasswordUtil.setSessionId(request);
			int clientType = PMPAPIUtil.getClientType(request);

			// Parameters missing from Details are null, and these null values are passed on to the
			// validator unchanged.
			String helpdeskReqId = detailsProp.getProperty("TICKETID");
			if(helpdeskReqId != null )
			{
				// JAX-RS already decodes query parameters, so this decodes the value a second
				// time. A "+" becomes a space, and a stray "%" makes decode throw, which lands in
				// the catch block with the generic failure text.
				helpdeskReqId= URLDecoder.decode(helpdeskReqId,"UTF-8");
			}
			String reason = detailsProp.getProperty("REASON");
			// Stays "Failed" for every code except 6.
			String status = "Failed";

			int helpDeskstatus = PMPAPIPasswordUtil.validateHelpDeskId(accountId, userId, reason, helpdeskReqId, ipAddress, clientType, auditTableName, sessionId);

			HashMap<String, Integer> outputDataHash = new HashMap<String,Integer>();
			// Map the validation result code to its user message
			switch(helpDeskstatus)
			{
			// Codes 1 and 4 share one message, and 5 shares its message with the default case. The
			// statusCode entry therefore carries the distinction.
			case 0:
				message = "Unauthorized Access! No such account was found! Possible reasons could be, no such account exists, or the account is not shared with you, or you no longer have access permission.";
				break;
			case 1:
				message = "Enter a valid ticket ID to proceed.";
				break;
			case 2:
				message = "Ticket ID can only contain alpha-numeric characters.";
				break;
			case 3:
				message = "Enter a valid reason to proceed.";
				break;
			case 4:
				message = "Enter a valid ticket ID to proceed.";
				break;
				
			case 5:
				message = "Failed to validate the ticket ID! Please try again later, or contact your Administrator for further assistance.";
				break;

			case 6:
				message = "Ticket ID validated successfully.";
				status = "Success";
				break;
			default :
				message = "Failed to validate the ticket ID! Please try again later, or contact your Administrator for further assistance.";
			}
			// The raw result code is returned in the body. For example, a result of 2 yields
			// statusCode 2, status "Failed" and the alphanumeric-only message.
			outputDataHash.put("statusCode", helpDeskstatus);
			return PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, message, true, status);
		}
		catch(Exception e)
		{
			// Any exception from the steps above falls back to the generic failure text set at the
			// start.
			logger.log(Level.INFO, "Exception occured in validating Ticket ID... ", e);
			return PMPAPIUtil.getInstance().getResponse(isJson, operationName , message, false);
		}
	}
	
	/**
	 * Lists the fields an account of a given resource's type may have, for a caller who may add or
	 * edit accounts. If resourceId is missing from the query, JAX-RS passes 0 for the primitive
	 * long. The resource check then decides the outcome.
	 */
	@GET
	@Path("/fields")
	public Response getAccountFieldDetails(@PathParam("outputformat") String outputFormat, @QueryParam("resourceId") long resourceId) throws Exception
	{	
		String operationName = "GET_ACCOUNT_FIELDS";
		Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
		String message = I18NUtil.getMsg("java.api.accounts.fields_failed");
		String requestUrl = "getAccountFields";
		boolean status = false;
		
		String ipAddress = ClientUtil.getRemoteHost(request);
		String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		
		JSONObject requestParams = new JSONObject();
		try
		{
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", PMPAPIUtil.getClientType(request));
			
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) {
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			JSONObject addRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("UserAccount_Add").roleName);
			JSONObject editRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("UserAccount_Edit").roleName);
			// Either role is enough. When both are missing, the edit check's result is the one
			// rendered.
			if(!addRoleCheck.getBoolean("status") && !editRoleCheck.getBoolean("status")) {
				return JSONOutputUtils.getResponse(editRoleCheck, operationName);
			}
			
			// The resource is treated as invalid when the name lookup returns the literal text
			// "null". That case returns HTTP 406 with code 41000.
			if("null".equals(PersistenceHandler.getResourceName(resourceId))) {
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, I18NUserUtil.getMsg("java.api.invalid_resource_id"), false, 41000);
				return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
			}
			
			requestParams.put("resourceId", resourceId);
			// The resource's OS type gives the osId, and together with type "account" this selects
			// which field set is returned.
			String resourceType = PersistenceHandler.getOSType(resourceId);
			Long osId = PersistenceHandler.getOsId(resourceType);
			requestParams.put("osId", osId);
			requestParams.put("osName", resourceType);
			requestParams.put("type", "account");
			
			Map outputDataHash = PMPAPIUtils.getFieldApiDetails(requestParams);
			if(outputDataHash != null)
			{
				// String.valueOf turns a missing status into "null", which sends the map down the
				// failure branch.
				String outputStatus = String.valueOf(outputDataHash.get("status"));
				if("Success".equalsIgnoreCase(outputStatus)) {
					// "status" is removed before rendering so it does not appear among the
					// returned data fields.
					outputDataHash.remove("status");
					String output = PMPAPIJSONUtil.getInstance().getJSONResponse(operationName, outputDataHash, requestUrl, I18NUtil.getMsg("java.api.accounts.fields_success"), false, outputStatus, 20000);
					return Response.status(Response.Status.OK).entity(output).build();
				}
				else {
					// On failure the map supplies the message and statusCode. statusCode is cast
					// to Integer, so it must be stored as one.
					String output = PMPAPIUtil.getInstance().getResponse(true, operationName, (String) outputDataHash.get("message"), false, (Integer) outputDataHash.get("statusCode"));
					return Response.status(Response.Status.NOT_ACCEPTABLE).entity(output).build();
				}
			}
			else {
				// A null map means no field details at all, reported as HTTP 404 with code 40012.
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40012);
				return Response.status(Response.Status.NOT_FOUND).entity(output).build();
			}
		}
		catch (Exception e) {
			logger.log(Level.INFO, message, e);
			// The status flag is still false here, because nothing in the try block changes it.
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, status, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
	
	/**
	 * Shares one or more accounts described in the mandatory INPUT_DATA. All parsing and sharing
	 * happen in PMPAPIAccountUtil.shareAccounts. Any exception becomes HTTP 500 with the
	 * share-failure text.
	 */
	@PUT 
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/share")
	public Response shareAccounts(@PathParam("outputformat") String outputFormat, @FormParam("INPUT_DATA") String inputData) throws Exception
	{
		String operationName = "SHARE_ACCOUNTS(S)";
		String message = PMPAPIConstants.SHARE_ACCOUNT_FAILURE_MESSAGE;
		
		try {
			JSONObject requestParams = new JSONObject();
			
			Long loggedInUserId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			
			int client = PMPAPIUtil.getClientType(request);
			// The base client type is refined using the optional requestFrom header, and the
			// refined value is the one passed on.
			int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
			
			requestParams.put("LOGGEDINUSERID", loggedInUserId);
			requestParams.put("loggedInUserName", loggedInUserName);
			requestParams.put("ipAddress", ipAddress);
			requestParams.put("clientType", clientType);
			requestParams.put("inputData", inputData);
			requestParams.put("isInputDataMandatory", true);
				
			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) 
			{
				return JSONOutputUtils.getResponse(result, operationName);
			}
			
			JSONObject userRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("UserAccount_Share_WithUser").roleName);
			JSONObject userGroupRoleCheck = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, Roles.FeatureRole.get("UserAccount_Share_WithUserGroup").roleName);
			// Holding either sharing role is enough. When both are missing, the user-group check's
			// result is rendered.
			if(!userRoleCheck.getBoolean("status") && !userGroupRoleCheck.getBoolean("status")) {
				return JSONOutputUtils.getResponse(userGroupRoleCheck, operationName);
			}
			
			result = PMPAPIAccountUtil.shareAccounts(requestParams);			
			return JSONOutputUtils.getResponse(result, operationName);
		}
		catch(Exception exception) {
			logger.log(Level.FINER,"Exception occurred in sharing accounts: ", exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
	
	/**
	 * Returns the current TOTP for an account the caller can at least read, and writes an audit
	 * row for each generation attempt that reaches TOTPUtils.
	 */
	@GET
	@Path("/{accountid}/totp") 
	public Response generateCurrentTOTP(@PathParam("outputformat") String outputFormat,@PathParam("accountid") Long accountId) throws Exception
	{	
		String operationName = "FETCH_CURRENT_TOTP";
		String message = I18NUserUtil.getI18NMsg("java.restapi.accounts.totp.generate_totp_failed");
		try
		{
			Long loggedInUserId = Long.parseLong((String)request.getAttribute("LOGGEDINUSERID"));
			String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
			String ipAddress = ClientUtil.getRemoteHost(request);
			String auditTableName = MSPUtil.getAuditTableName();
			int client = PMPAPIUtil.getClientType(request);
			int clientType = PMPAPIUtil.getClientType(client, request.getHeader("requestFrom"));
			Long sessionId = PMPAPIPasswordUtil.setSessionId(request);

			// Account and resource names are looked up before the access check, only to fill the
			// audit row.
			String accountName = PMPUtils.getAccountName(accountId);
			String resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
			
			// A refusal is carried in the body as code 40003 with HTTP 200, and no audit row is
			// written.
			if(!AuthorizationUtil.isAccountAccessible(loggedInUserId, "readonly", accountId)) 
			{
				message = PMPAPIConstants.USER_NOT_PERMITTED + " - " + I18NUserUtil.getMsg("java.PMPAPIConstants.Resource_Not_Found");
				String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 40003);
				return Response.status(Response.Status.OK).entity(output).build();
			}
			
			JSONObject result = TOTPUtils.generateCurrentTOTP(accountId);
			// message is overwritten with the result's text. If the audit call below throws, the
			// 500 reply carries this text, not the default one. A result without "message" throws
			// and gets the default text.
			message = result.getString("message");
			
			// The audit is written whatever status the result carries, and the result's message is
			// used as the audit text.
			PersistenceHandler.resourceAudit(resourceName, accountName, loggedInUserName, ipAddress, AuditConstants.totpRetrieved, message, null,null,auditTableName,clientType,null,sessionId,null,null,null,null);
						
			return JSONOutputUtils.getResponse(result, operationName);
		}
		catch(Exception exception) 
		{
			logger.log(Level.FINER, "Exception occurred in generating TOTP: ", exception);
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}

	/**
	 * Configures access control from the mandatory INPUT_DATA for a caller holding the
	 * AccessControl feature role. Base parameters come from getBasicRequestParams, the role check
	 * runs in preValidationChecks, and the work is done by configureAccessControlAPI. Any
	 * exception returns HTTP 500 with code 50000.
	 */
	@POST
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/configureaccesscontrol") 
	public Response configureAccessControl(@PathParam("outputformat") String outputFormat,@FormParam("INPUT_DATA") String inputData) throws Exception
	{

		String operationName = "CONFIGURE ACCESS CONTROL";
		try
		{
			JSONObject requestParams = RestAPIUtils.getBasicRequestParams(request);
			requestParams.put("inputData", inputData);
			requestParams.put("isInputDataMandatory", true);
			requestParams.put("featureRoleName", "AccessControl");

			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status")) 
			{
				return JSONOutputUtils.getResponse(result, operationName);
			}

			result = AccessControlAPIUtils.configureAccessControlAPI(requestParams,false);
			return JSONOutputUtils.getResponse(result, operationName);
		}
		catch(Exception exp) {
			logger.log(Level.INFO,"Exception in configureAccessControl",exp);
			String message = I18NUserUtil.getMsg("java.restapi.AccessControl.Configure_AccessControl_Failure");
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
	
	/**
	 * Disables access control from the mandatory INPUT_DATA, using the same parameter building,
	 * AccessControl role check and error handling as configureAccessControl. It delegates to
	 * disableAccessControlAPI, and its failure text names a partial failure.
	 */
	@PUT
	@Consumes({"application/x-www-form-urlencoded"})
	@Path("/disableaccesscontrol") 
	public Response disableAccessControl(@PathParam("outputformat") String outputFormat,@FormParam("INPUT_DATA") String inputData) throws Exception
	{

		String operationName = "DISABLE_ACCESS_CONTROL";
		try
		{
			JSONObject requestParams = RestAPIUtils.getBasicRequestParams(request);
			requestParams.put("inputData", inputData);
			requestParams.put("isInputDataMandatory", true);
			requestParams.put("featureRoleName", "AccessControl");

			JSONObject result = RestAPIUtils.preValidationChecks(requestParams);
			if(!result.getBoolean("status"))
			{
				return JSONOutputUtils.getResponse(result, operationName);
			}

			result = AccessControlAPIUtils.disableAccessControlAPI(requestParams,false);
			return JSONOutputUtils.getResponse(result, operationName);
		}
		catch(Exception exp) {
			logger.log(Level.INFO,"Exception in disableAccessControl",exp);
			String message = I18NUserUtil.getMsg("java.restapi.AccessControl.Disable_AccessControl_Partial_Failure");
			String output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false, 50000);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
		}
	}
}
