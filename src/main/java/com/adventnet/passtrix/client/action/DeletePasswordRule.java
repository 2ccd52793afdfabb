/*
 * Deletes the password rules named by the RULEID parameters, then reruns the password compliance
 * update for the default rule, which is looked up by name in AaaPasswordRule. With no ids, the
 * request is forwarded to the root view instead of being answered.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeletePasswordRule extends Action {
	private static Logger log = Logger.getLogger(DeletePasswordRule.class.getName());
	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String[] ids = AuthorizationUtil.getParameterValues(request, "RULEID");
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		if (ids == null || ids.length == 0){
			String rootUrl = WebViewAPI.getRootViewURL(request);
			HttpUtil.forward(rootUrl, request, response);
		}
		else {
			// deleteRule supplies the message returned to the client. The compliance update runs
			// only after it, so it works on the rules as they stand after deletion.
			String msg=PersistenceHandler.deleteRule(ids, userName, ipAddress);
			String Rule=PersistenceHandler.getDefaultRule();
			DataObject ruleDO=PersistenceHandler.getObjects("AaaPasswordRule","NAME",Rule);
			// getRow takes the first AaaPasswordRule row that matches the default rule's name, and
			// its PASSWDRULE_ID is unboxed to long.
			Row r3=ruleDO.getRow("AaaPasswordRule");
			long policyId=(Long)r3.get("PASSWDRULE_ID");
			ResourceUtils.passComplianceUpdate(policyId);
			WebViewAPI.sendResponse(request, response, true, msg, null);
		}
	}
}
