/*
 * Deletes the custom reports whose ids come in the CRVIEWID parameters by passing them to
 * CustomReportUtils.deleteCustomReport, together with the login user and the resolved remote host.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteCustomReport extends Action {
	private static Logger log = Logger.getLogger(DeleteCustomReport.class.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String[] ids = AuthorizationUtil.getParameterValues(request, "CRVIEWID");
		String ipAddress = ClientUtil.getRemoteIPAddress(request);
		ipAddress = ClientUtil.getRemoteHost(ipAddress);
		String loginUser = PasstrixliteUtil.getUserName(request);
		// With no ids nothing is deleted, but the same success response below is still sent.
		if (ids == null || ids.length == 0) {
		}
		else {
			try{
				CustomReportUtils.deleteCustomReport(ids, loginUser, ipAddress);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		WebViewAPI.sendResponse(request, response, true, "Custom Report deleted successfully.", null);
	}
}
