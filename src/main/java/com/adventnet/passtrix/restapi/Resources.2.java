package com.adventnet.passtrix.restapi;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * REST endpoints for resources; outputformat selects JSON or another response format.
 */
@Path("/{outputformat}/v1/resources")
public class Resources {

    @Context
	HttpServletRequest request;

    /**
     * Changes or resets one account's password. The account and resource must be enabled, the user
     * must hold the reset roles and account access, and the access control state must allow the
     * change.
     */
    @PUT
	@Consumes({ "application/x-www-form-urlencoded" })
	@Path("/{resourceid}/accounts/{accountid}/password")
	public String updateAccountPassword(@PathParam("outputformat") String outputFormat, @PathParam("resourceid") Long resId, @PathParam("accountid") Long accId, @FormParam("INPUT_DATA") String inputData) throws PMPAPIException, Exception {
		String operationName = "CHANGE PASSWORD";
		Properties detailsProp = new Properties();
		Element inputXML = null;
		JSONObject jsonObj = null;
		Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
		String userName = PMPUtils.getUserName(userId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		boolean stat = true;
		// checking the status of account
		if(null != accId && accId != 0L) {
			stat = PMPUtils.getAccountStat(String.valueOf(accId));
        }
		// checking the status of resource
		if(stat && !ResourceUtils.isResourceDisabled(resId)) {
			boolean isSlave = ClientUtil.isSlave();
			boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
			// Password changes are refused on slave and MSSQL slave instances.
			if(!isSlave && !isMSSQLSlave) {
				if(inputData!=null){
					try {
						// The XSS check runs on the raw text before parsing, and any exception
						// from it or from the JSON parse gives the same format error.
						boolean isXssInput=PMPAPIUtil.getInstance().validateXSSInput(inputData, userName, ipAddress);
						if(isXssInput) {
							return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR,AuditConstants.harmfulContentEntered,false);
						}
						jsonObj = new JSONObject(inputData.trim());
					} catch (Exception ex) {
						return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,false);
					}
				}
				if(jsonObj != null || inputXML != null) {
					detailsProp = PMPAPIUtil.getInstance().getAsProperties(true,jsonObj,inputXML,"Details");
				}
				String resetMode = detailsProp.getProperty("RESETTYPE");
				// Continues only if INPUT_DATA parsed and RESETTYPE is present and non-empty;
				// otherwise the request gets the input format error at the end of this branch,
				// even when NEWPASSWORD is supplied.
				if(jsonObj != null && resetMode != null && (resetMode == null || !resetMode.equals(""))) {
					String osType = PersistenceHandler.getOSType(resId);
					// Kubernetes resources cannot have accounts edited through this API.
					if("Kubernetes".equalsIgnoreCase(osType)) {
						String errorMessage = I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed") + " - " + I18NUserUtil.getMsg("java.admin.Integrations.Container_Platforms.Kubernetes_NO_API_Edit_Account");
						return PMPAPIUtil.getInstance().getResponse(true, operationName, errorMessage, false);
					}
					boolean isJson = false;
			    	// Only an exact, lowercase "json" after trimming sets this; many early
			    	// responses pass true regardless.
			    	if(outputFormat.trim().equals("json")) {
			    		isJson = true;
			    	}
			    	String message = PMPAPIConstants.PASSWORD_REQUEST_SUCCESS;
					String auditTableName = MSPUtil.getAuditTableName();
					String blockedRoleProperty = PasstrixliteUtil.getSystemProperty("api.restapi.password_access.block_for_roles");
					if(blockedRoleProperty != null) {
						// Matching ignores case, but entries are split on commas without trimming,
						// so "A, B" stores " B" and will not match a role named "B".
						Set<String> treeSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
						Collections.addAll(treeSet, blockedRoleProperty.split(","));
						String roleDisplayName = PMPUserUtil.getUserRoleDisplayName(userId);
						if(treeSet.contains(roleDisplayName)) {
							message = PMPAPIConstants.USER_NOT_PERMITTED;
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"), null, auditTableName, 3);
							return PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
						}
					}
					ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resId);
					// A null id list skips this check; otherwise the account must belong to the
					// resource in the path.
					if(resAccountIds != null && !resAccountIds.contains(accId)) {
						return PMPAPIUtil.getInstance().getResponse(isJson,operationName,PMPAPIConstants.RESOURCENOTFOUND_MESSAGE,false);
					}
					// Every reset needs the basic reset role, and a REMOTE reset also needs the
					// remote role below; both denials are audited against the resource.
					if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")), Roles.FeatureRole.get("PasswordReset_Basic").roleName)) {
						message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[] {userName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") + " : " + I18NUtil.getMsg("jsp.admin.GeneralSetting.Password_Reset");
						String accountName = PMPUtils.getAccountName(accId);
						String resourceName = PersistenceHandler.getResourceName(resId);
						PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName, 3);
						return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
					}
					if(resetMode != null && resetMode.equals("REMOTE")){
						if(!PMPUserUtil.isUserWithFeatureRole(Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")), Roles.FeatureRole.get("PasswordReset_Remote").roleName)) {
							message = I18NUtil.getMsg("java.role.user_do_not_have_enough_permission", new String[] {userName}) + " " + I18NUtil.getMsg("pmp.vct.emp.Operation_performed") + " : " + I18NUtil.getMsg("jsp.advert.feature.Remote_Password_Reset");
							String accountName = PMPUtils.getAccountName(accId);
							String resourceName = PersistenceHandler.getResourceName(resId);
							PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accessForbidden, message, null, null, auditTableName, 3);					
							return PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.USER_NOT_PERMITTED, false);
						}
					}

					// An account without a password record is reported as resource not found.
					Long passwdId =  PersistenceHandler.getPasswordId(accId);
					message = PMPAPIConstants.PASSWORD_SUCCESS_MESSAGE;
					if(passwdId != null) {
						// The user also needs read-write access to this specific account.
						boolean isPasswordChangeAllowed = AuthorizationUtil.isAccountAccessible(userId, "readwrite", accId);
						if(isPasswordChangeAllowed) {
							// These overwrite any same-named keys sent in INPUT_DATA, so the path
							// ids and the logged-in user always win over client-supplied values.
							detailsProp.setProperty("LOGGEDINUSERID",(String) request.getAttribute("LOGGEDINUSERID"));
							detailsProp.setProperty("PASSWDID",passwdId.toString());
							detailsProp.setProperty("ACCOUNTID",accId.toString());
							detailsProp.setProperty("RESOURCEID",resId.toString());
							Hashtable accountDetailsHash = PMPAPIPasswordUtil.getInstance().getAccountDetails(accId);
							Map resourceDetailsHash = PMPAPIPasswordUtil.getInstance().getResourceDetailsHash(resId);
							String accName = (String)accountDetailsHash.get("accountName");
							String sysName = (String)resourceDetailsHash.get("RESOURCE NAME");
							String newPassword = detailsProp.getProperty("NEWPASSWORD");
							String reason = detailsProp.getProperty("REASON");
							String resetType = detailsProp.getProperty("RESETTYPE");
							Boolean isRemoteReset = false;
							if(resetType != null && resetType.equals("REMOTE"))
							{
								isRemoteReset = true;
							}
							if(reason == null)
							{
								reason = PMPAPIConstants.PASSWORD_RESET_REASON_MESSAGE;
							}
							// Each of these four states ends the request with a failure before any
							// reset is attempted.
							int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
			                //scenario .. a request has to be raised by the user
							if(status==AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE+" - "+I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Make_a_request_to_administrator");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}//scenario .. WAITING FOR APPROVAL
							else if(status==AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE+" - "+I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Administrators_yet_to_approve_your");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}//scenario .. WAITING FOR CHECK OUT
							else if(status==AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE+" - "+I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.You_are_yet_to_checkout");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}
							else if(status==AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber){
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE + " - " + I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Password_is_currently_being_used");
								return PMPAPIUtil.getInstance().getResponse(isJson, operationName, message, false);
							}
							Map resultMap = new HashMap();
							// A missing or empty NEWPASSWORD uses the reset overload that takes no
							// password.
							if(newPassword == null || newPassword.equals(""))
							{
								resultMap = PMPAPIUtils.reset(sysName,accName,detailsProp.getProperty("REASON"),userName,ipAddress,isRemoteReset,detailsProp.getProperty("TICKETID"));
							}
							else
							{
								resultMap = PMPAPIUtils.reset(sysName,accName,detailsProp.getProperty("NEWPASSWORD"),detailsProp.getProperty("REASON"),userName,ipAddress,isRemoteReset,detailsProp.getProperty("TICKETID"));
							}
							// A result code of 0 is success; any other code prefixes the returned
							// message with the reset failure text.
							if((Integer)resultMap.get("resultCode") != 0)
							{
								message = PMPAPIConstants.PASSWORD_RESET_FAILED_MESSAGE + " - " +(String)resultMap.get("message");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
							}else{
								message = (String)resultMap.get("message");
								return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,true);
							}						
						}else{
							message = PMPAPIConstants.USER_NOT_PERMITTED + " - "+ I18NUserUtil.getMsg("java.PMPAPIConstants.Password_Update_Denied");
							return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
						}
					}else{
						message = PMPAPIConstants.RESOURCENOTFOUND_MESSAGE;
						return PMPAPIUtil.getInstance().getResponse(isJson,operationName,message,false);
					}
				}else{
					return PMPAPIUtil.getInstance().getResponse(true,PMPAPIConstants.INPUT_FORMAT_ERROR,PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,false);
				}
			}else{
				return PMPAPIUtil.getInstance().getResponse(true,operationName,I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in"),false);
			}
		}else{
			String accountName = PMPUtils.getAccountName(accId);
			String resourceName = PersistenceHandler.getResourceName(resId);
			PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeFailed, I18NUtil.getMsg("java.ChangePassword.Password_change_disabled"), null, null, 3);
			return I18NUserUtil.getMsg("java.ChangePassword.Operation_is_not_allowed_for_dormant_account");
		}
	}

}
