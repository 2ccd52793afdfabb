/*
 * Deletes the password reset handlers whose ids come in the PLUGINID parameters through
 * PasswordResetUtil.deleteResetHandler, recording the login user and remote host, and replies with
 * true and a localized message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteResetHandlerAction extends Action {
	private static Logger log =Logger.getLogger(DeleteResetHandlerAction.class.getName());
	@Override
	public void execute(ActionContext context, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String[] ids = AuthorizationUtil.getParameterValues(request,"PLUGINID");
		String ipAddress = ClientUtil.getRemoteHost(request);
		String loginUser = PasstrixliteUtil.getUserName(request);
		// An empty or absent id list skips the delete call but still reaches the same success
		// response.
		if(ids == null || ids.length == 0) {
		}
		else {
			PasswordResetUtil.deleteResetHandler(ids, loginUser, ipAddress);
		}
		WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.DeleteResetHandlerAction.ResetHandler_deleted_successfully"), null);
	}
}
