package com.adventnet.passtrix.mobileapi;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import org.json.JSONObject;

public class PMPAPIPasswordUtil{
	private static Logger logger = Logger.getLogger(PMPAPIPasswordUtil.class.getName());
	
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
}
