/*
 * Turns each ORGANIZATIONID parameter into a DeleteOrganizationRequest raised by the current user,
 * instead of deleting the organization directly, and then replies with a localized message. The
 * ids first pass through PMPUtils.getValidLongArrayFromStringArray. If sending the response
 * throws, an organization audit entry with deleteOrganizationFailed and an empty organization name
 * is written, and a failure response is attempted.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.workflow.approval.impl.DeleteOrganizationRequest;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteOrganization extends Action {

	private final Logger out = Logger.getLogger(DeleteOrganization.class.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String loginUser = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String[] organizationIdStrings = AuthorizationUtil.getParameterValues(request,"ORGANIZATIONID");
		Long[] organizationId = PMPUtils.getValidLongArrayFromStringArray(organizationIdStrings);
		for(Long orgId : organizationId) {
			// One request is created per organization. An exception here propagates out of execute
			// before the try block, so no response is written by this method.
			new DeleteOrganizationRequest(orgId, PersistenceHandler.getUserId(loginUser)).createRequest();
		}
		String orgNames="";
		String message="";
		try
		{
			// The message is fixed and is sent with true, however many requests were created.
			message = I18NUserUtil.getMsg("java.GeneralTransformer.MSP_Organization_cannot_deleted");
			WebViewAPI.sendResponse(request,response,true,message,null);
		}
		catch(Exception e){
			message = AuditConstants.deleteOrganizationFailed;
			PersistenceHandler.organizationAudit(orgNames, loginUser, ipAddress,message,"N/A");
			e.printStackTrace();
			WebViewAPI.sendResponse(request,response,false,message, null);
		}
	}

}
