/*
 * Ends a live remote session for a user holding the RemoteSessionTermination feature role. The
 * session's audit values are found from numericID, and the resource's gateway mapping decides
 * between two paths: a "terminate:<sessionID>" message sent through the app gateway server
 * session, or termination by HandshakeManager. The outcome is then written to an audit entry and
 * returned as a response.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class TerminateRDPSession extends Action{
	
	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// Checks the container role first, so the user must hold RemoteSessionTermination before
    	// any audit data is read.
    	if (!request.isUserInRole(Roles.FeatureRole.get("RemoteSessionTermination").roleName)) {
			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium"), null);
			return;
    	}
		String sessionID = request.getParameter("sessionID");
		String numericID = request.getParameter("numericID");
		// The session's audit record supplies the resource name, login name, operator and
		// last-accessed time used for auditing.
		Long auditId = AutoLogonHelperUtil.getAuditId(numericID);
		Properties props = AutoLogonHelperUtil.getAuditValues(auditId);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String resourceName = props.getProperty("RESOURCENAME");
		Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
		Long gatewayId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(resourceId);
		// A gatewayId of 0 means no gateway is mapped. The message goes through the gateway only
		// when one is mapped and isServerUsedForConnection confirms the server is used for
		// connections.
		boolean isConnectionViaAG			= gatewayId != 0L && AppGatewayMappingUtils.isServerUsedForConnection(gatewayId);
		String accountName = props.getProperty("LOGINNAME");
		String operatedBy   = props.getProperty("OPERATEDBY");
		String userName = PasstrixliteUtil.getUserName(request);
		Long userId = PersistenceHandler.getUserId(request);
		String userRole = PMPUserUtil.getUserRole(userId);
		Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
	    // LASTACCESSEDTIME is read as epoch milliseconds and formatted as month, day, year and
	    // 12-hour time for the audit text.
	    String userSessionTime = dateFormat.format(time);
		boolean terminationSucess = false;
		// The organization settings of this thread are saved here and restored in the finally
		// block, whether or not the termination call throws.
		Map<String,Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
		// The user's stored role must also contain the feature role; otherwise the user gets a
		// failure response without an audit entry.
		if(PMPRoleUtil.doesRoleContainFeatureRole(userRole,Roles.FeatureRole.get("RemoteSessionTermination").roleName)){
			try{
				if(isConnectionViaAG){
					// On the gateway path success is set once the message is sent; the actual
					// result is not seen here, hence the "check audit for status" reply.
					AgServerSessionAPI.getSparkSessionByGatewayId(gatewayId).sendMessageToServer("terminate"+":"+sessionID);
					terminationSucess = true;
				}
				else{
					terminationSucess = HandshakeManager.manager.terminateSession(sessionID);
				}
			}finally{
				MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
			}
			// Any mapped gateway takes this branch and returns before the resource audits, even
			// when termination ran locally because the gateway server is not used for connections.
			if(!gatewayId.equals(0L)){
				String appGatewayName			= AppgatewayUIUtils.getAppGatewayName(gatewayId);
				JSONObject params = new JSONObject();
				params.put("resourceName", resourceName);
				params.put("accountName", accountName);
				params.put("userName", userName);
				params.put("ipAddress", ipAddress);
				params.put("type",AuditConstants.sessionTerminated);
				params.put("reason",I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done_via_AG"));
				params.put("appGatewayName", appGatewayName);
				PersistenceHandler.appgatewayResourceAudit(params);
				WebViewAPI.sendResponse(request, response, terminationSucess, I18NUserUtil.getMsg("java.TerminateRDPSession.check_audit_for_status"), null);
				return;
			}
			if(terminationSucess){
				// The success audit records who operated the session and when it was last
				// accessed.
				PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.sessionTerminated,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.Session_Termination.done", new String[]{operatedBy, userSessionTime}));
				WebViewAPI.sendResponse(request, response, terminationSucess, I18NUserUtil.getMsg("java.TerminateRDPSession.TerminationSuccess"), null);
				return;
			}
			else{
				PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress, AuditConstants.sessionTerminated, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.TerminateRDPSession.TerminationFailure"));
				WebViewAPI.sendResponse(request, response, terminationSucess, I18NUserUtil.getMsg("java.TerminateRDPSession.TerminationFailure"), null);
				return;
			}
		}
		else{
			WebViewAPI.sendResponse(request, response, terminationSucess, I18NUserUtil.getMsg("java.TerminateRDPSession.TerminationFailure"), null);
			return;
		}

	}
}
