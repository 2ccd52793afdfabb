/*
 * Duplicates a CLI command set chosen by the setId request parameter through
 * CLICommandsUtil.duplicateCmdSet, then replies with a success flag and message. Any exception is
 * logged and its message sent back instead of being rethrown.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DuplicateCmdSetAction extends Action {

	private static Logger log = Logger.getLogger(AddResourceAction.class.getName());
	
	public void execute(final ActionContext context, final HttpServletRequest request, final HttpServletResponse response) throws Exception 
	{
		boolean isSuccess = false;
		String message = "";
		ClientUtil.getRemoteHost(request);
		PasstrixliteUtil.getUserName(request);
		PersistenceHandler.getUserId(request);
		try {
			String strId = request.getParameter("setId");
			// Without setId no duplication is attempted, and the response carries false with an
			// empty message.
			if (strId != null) {
				// A non-numeric id throws NumberFormatException here, which the catch turns into a
				// failure response carrying that exception's message.
				final Long setId = Long.parseLong(strId);
				//The Status of the Command set duplication is indicated through the key "status"
				JSONObject json = CLICommandsUtil.duplicateCmdSet(setId);
				isSuccess = json.getBoolean("status");
				if (isSuccess) {
					message = I18NUserUtil.getMsg("java.resourceAudit.cmdSet.replicate");
				}
				else {
					// On failure the utility's own message is passed straight to the client
					// instead of a localized one.
					message = json.getString("message");
				}
			}
		} catch (Exception e) {
			// Logged at INFO with the stack trace; the caller always gets a response rather than
			// an exception.
			log.log(Level.INFO, e.getMessage(), e);
			isSuccess = false;
			message = e.getMessage();
		}
		//Sending Json Response back to the Front end
		WebViewAPI.sendResponse(request, response, isSuccess, message, null);
	}
	
}
