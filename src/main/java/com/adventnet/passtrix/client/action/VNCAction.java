/*
 * Opens a VNC session to a resource through one of its accounts. It first resolves the resource's
 * DNS name and, if an application gateway is mapped to the resource and enabled for connections,
 * checks that the gateway is reachable, not disabled and on a supported version. It then checks
 * the user's access state for the account and creates an audit record. Last, it puts the session
 * details into a map, stores that map in the session under "VNCMap" and includes the VNC page.
 * Every failure sets an ERROR attribute and a flag, includes the shared error page and returns, so
 * no later step runs.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SessionTracker;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Keeps no instance state; each request is handled entirely inside execute.
 */
public class VNCAction extends Action {

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Collects every value passed to vnc.jsp; it is only stored in the session on the success
		// path, so values added before a failed check are dropped.
		Map<String,Object> respMap = new HashMap<String, Object>();
		// Keeps the browser from caching a page that carries a fresh audit id for each connection.
		response.setHeader("Cache-Control", "no-cache");

		String resourceId = request.getParameter("resourceId");
		String accountId = request.getParameter("accountId");
		String userName = PasstrixliteUtil.getLoginName();
		Long userId = PersistenceHandler.getUserId(userName);
		// resourceId is parsed with new Long, so a missing or non-numeric parameter throws
		// NumberFormatException out of execute before any error page is chosen.
		String dnsName = ResourceUtils.getDNSName(new Long(resourceId));

		// A null or empty DNS name skips every other step and goes straight to the dns_empty error
		// at the end.
		if ( (dnsName != null) && (!dnsName.equals("")) ) {
			// A result of 0 means no gateway is mapped; isAGMappedForResource is then false,
			// isConnectionViaAG is false and the whole gateway block is skipped.
			long agServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(new Long(resourceId));		// Checking AG mapped with this resource
			boolean isAGMappedForResource = (agServerId != 0) ? true : false;
			boolean isConnectionViaAG = (isAGMappedForResource) ? AppGatewayMappingUtils.isServerUsedForConnection(agServerId) : false;	// If connection via AG is enabled in that particular AG
			if (isConnectionViaAG) {
				respMap.put("gatewayId", String.valueOf(agServerId));
			    // The gateway checks run in this order: socket connected, gateway disabled for
			    // this resource, PSM version supported. The first one that fails sets its own flag
			    // and stops the request.
			    if (!AppGatewayServerUtils.isPSMSocketConnected(agServerId)) {
			    	Logger.getLogger(RDPAction.class.getName()).log(Level.FINE, "RDPAction.java -> Application Gateway Server unreachable");
					request.setAttribute("isAGDown", true);
					request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.remote_connection_failed.ag_down",new String [] {"VNC"}));
					HttpUtil.include("/SqlPasswordsError.cc", request, response);
					return ;
			    }
			    boolean isGatewayDisabled=AppGatewayServerUtils.isGatewayDisabled(Long.valueOf(resourceId));
			    if(isGatewayDisabled){
			    	request.setAttribute("isAGDisabled", true);
					request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.sessions.ag_disabled"));
					HttpUtil.include("/SqlPasswordsError.cc", request, response);
					return ;
			    }
			    boolean isPSMAllowedInAG = AppGatewayMappingUtils.isPSMSupportedVersion(agServerId);
			    if (!isPSMAllowedInAG) {
			    	request.setAttribute("isAGVersionUnSupported", true);
					request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.remote_connection.version_incompatible"));
					HttpUtil.include("/SqlPasswordsError.cc", request, response);
					return ;
			    }
			}

			boolean isAccessAllowed = false;
			String accountName = null;
			// Default denial text. Branches below may replace it, but the error page shows it only
			// when the denial comes from command control.
			String message = I18NUserUtil.getMsg("java.PMPAPIUtils.User_attempted_to_retrieve_unauthorized", userName);
			boolean isCommandControlReason = false;

			// The command control lookup runs before the null check on accountId, and it parses
			// accountId with new Long.
			JSONObject commandControlObj = AMPConnector.ampAccess.getLevelComputedCommands(new Long(accountId), new Long(resourceId), userName);
			boolean isCommandControlConfigured = (commandControlObj != null && !commandControlObj.isEmpty());

			// With no accountId, isAccessAllowed stays false and the request is treated as
			// unauthorized.
			if ( accountId != null ) {
				Long passwdId = PersistenceHandler.getPasswordId(new Long(accountId));
				accountName = PMPUtils.getAccountName(new Long(accountId));
				Long resIdFromAccId = ResourceUtils.getResourceIdFromAccountId(new Long(accountId));
				String res_syncType = PersistenceHandler.getSyncType(Long.valueOf(resourceId));
				// The status is compared with the access-control states in a fixed order, and the
				// first match decides the outcome. For example, a password still waiting for
				// approval is denied even when command control is also configured.
				int status = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);

				if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
					message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
				} else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
					message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
				} else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
					message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
				} else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
					message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
				} else if(isCommandControlConfigured) {
					isCommandControlReason = true;
					message = I18NUserUtil.getMsg("java.command_control.command_control_configured_for_account");
				} else if (resIdFromAccId.equals(new Long(resourceId)) && ("windows".equals(res_syncType)) && (!PMPUtils.allowWinLocalAccSession(userId, Long.valueOf(resourceId)))) {		// local account disabled for windows resources
					Logger.getLogger(RDPAction.class.getName()).log(Level.SEVERE, "SparkSSHAction.java -> Local account login disabled for user");
					message = I18NUserUtil.getMsg("java.auto_logon.User_attempted_to_login_with_local_acc_when_disabled");
				} else {
					isAccessAllowed = true;
				}
			}
			if (isAccessAllowed) {
				try {
					// The gateway path passes agServerId when creating the audit record and does
					// not read LASTACCESSEDTIME. The direct path also exports that timestamp as
					// epoch milliseconds.
					if (isConnectionViaAG) {
						Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId.longValue(), userName, dnsName, accountName, false, agServerId);	// Getting auditId for this dns
						DataObject dataObject = (DataObject)auditObj;
						Row row = dataObject.getRow(MSPUtil.getAuditTableName());
						Object auditId = row.get("AUDITID");
						respMap.put("auditId", String.valueOf(auditId));
					} else {
						Object auditObj = RecordingAutoLogonUtil.getAuditId(request, userId.longValue(), userName, dnsName, accountName, false);	// Getting auditId for this dns
						DataObject dataObject = (DataObject)auditObj;
						Row row = dataObject.getRow(MSPUtil.getAuditTableName());
						Object auditId = row.get("AUDITID");
						respMap.put("auditId", String.valueOf(auditId));
						Long lastAccessedTime = ((Timestamp) row.get("LASTACCESSEDTIME")).getTime();
						respMap.put("lastAccessedTime", lastAccessedTime);
					}
						// The SSO session id read from the thread-local cookie value is stored in
						// the map shared with RDPAction, keyed by the same audit id string sent to
						// the page.
						String sessionIdFromSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
						RDPAction.sessionIdFromSSOMap.put(respMap.get("auditId"), sessionIdFromSSO);
						respMap.put("accountId", request.getParameter("accountId"));
						respMap.put("resourceId", request.getParameter("resourceId"));
						// The organization is passed as the agent key of the thread-local org id,
						// not as the raw id.
						respMap.put("orgId", OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
						respMap.put("isClientCall",PMPThreadLocal.getIsClientCall());
						respMap.put("skipOrganizationFilter",PMPThreadLocal.getSkipOrganizationFilter());
						respMap.put("isMSPAdmin", PMPThreadLocal.getIsMSPAdmin());
						String ipAddress=ClientUtil.getRemoteHost(request);
						respMap.put("ipAddress", ipAddress);

						respMap.put("operatedBy",userId.toString());
						respMap.put("protocol", "VNC");
						// SESSION_LINK_ID is copied only when the request sends one, so its
						// absence leaves no key in the map.
						if(request.getParameter("SESSION_LINK_ID")!= null){
						       String sessionLinkId =request.getParameter("SESSION_LINK_ID");
						       respMap.put("SESSION_LINK_ID", sessionLinkId);
					        }

						// Advanced connection settings are added only for the RAM-licensed edition
						// and when accountId is not "-1". Each value is read with getString into a
						// new JSONObject under the same key.
						if(FeatureEditionMapper.isRAMLicensed() && !"-1".equals(accountId)){
							JSONObject jsonObject = AMPConnector.ampAccess.getConnectionAdvSettingsJSON(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(accountId)), "vnc");
							Iterator<String> keys = jsonObject.keys();
							JSONObject advanceSettingsMap = new JSONObject();
							while(keys.hasNext()) {
								String key = keys.next();
								advanceSettingsMap.put(key, jsonObject.getString(key));
							}
							respMap.put("advanceSettingsMap", advanceSettingsMap);
						}

						// unique connect identifier built from the JSON of the session details
						respMap.put("PMPRDPIDENTIFIER", SessionTracker.generateUniqueRDPConnectKey(new JSONObject(respMap)));	
						// The identifier above is built from a JSON snapshot of the map at that
						// moment, so it covers every earlier entry but not itself. The map is then
						// stored in the session before the include so vnc.jsp can read it.
						PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "VNCMap", respMap);
						HttpUtil.include("/jsp/admin/vnc.jsp", request, response);
						return;

				} catch (Exception ex) {
					// Any exception raised while creating the audit record or building the map
					// ends here. It is logged and the user sees a generic try-again error.
					Logger.getLogger(VNCAction.class.getName()).log(Level.SEVERE, null, ex);
					request.setAttribute("isNotSQL", true);
					request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.vnc_connection_failed.try_again_later") );
					HttpUtil.include("/SqlPasswordsError.cc", request, response);
					return ;
				}
			} else {
				// The denied attempt is audited before the error page is shown.
				AuthorizationUtil.unauthorizedAccessAudit(request);
				Logger.getLogger(VNCAction.class.getName()).log(Level.SEVERE, "VNCAction.java -> accountid is not -2");
				request.setAttribute("isNotSQL", true);
				// Only the command-control reason is shown as is. Every other denial reason, such
				// as WAITING_FOR_APPROVAL from the status check, is replaced by the generic
				// unauthorized-access text.
				String errorMessage = isCommandControlReason ? message 
						: I18NUserUtil.getMsg("jsp.vnc_connection_failed.account_unauthorised_access");
				request.setAttribute("ERROR",errorMessage);
				HttpUtil.include("/SqlPasswordsError.cc", request, response);
				return ;
			}
		} else {
			// Reached when the resource has no usable DNS name. No gateway or access check has run
			// at this point.
			Logger.getLogger(VNCAction.class.getName()).log(Level.SEVERE, "VNCAction.java -> DNS Name empty");
			request.setAttribute("isNotSQL", true);
			request.setAttribute("ERROR", I18NUserUtil.getMsg("jsp.vnc_connection_failed.dns_empty") );
			HttpUtil.include("/SqlPasswordsError.cc", request, response);
			return ;
		}
	}
}
