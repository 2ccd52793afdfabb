/*
 * Handles deletion of the command sets named by the setId request parameters. Each id is parsed to
 * Long and each set name is collected for auditing. The status and message are then read from a
 * JSONObject, and a commandSetDeleted audit entry is written only when that status is true. Every
 * exception is logged and answered as a failed response with its message, whether it comes from an
 * absent parameter array, a non-numeric id or the JSON lookup.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DeleteCmdSetAction extends Action
{

	/**
	 * Log records go under AddResourceAction's logger name.
	 */
	private static Logger log = Logger.getLogger(AddResourceAction.class.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {

		boolean isSuccess = false;
		String message = "";
		ClientUtil.getRemoteHost(request);
		PasstrixliteUtil.getUserName(request);
		PersistenceHandler.getUserId(request);
		try {
			String[] setIdString = AuthorizationUtil.getParameterValues(request, "setId");
			Long[] setIds = new Long[setIdString.length];
			StringBuilder cmdSetName=new StringBuilder();
			for(int i=0;i<setIdString.length;i++){
				// new Long throws NumberFormatException for a non-numeric id, which jumps to the
				// catch block before any audit entry is written.
				setIds[i] = new Long(setIdString[i]);
				cmdSetName.append(CLICommandsUtil.getSetName(setIds[i])+" ");
			}
			if(setIdString != null)	{
				JSONObject json = new JSONObject();
				// org.json's getBoolean throws JSONException when "status" is absent or not a
				// boolean, and the catch block below turns that into a failed response.
				isSuccess = json.getBoolean("status");
				message = (String) json.get("message");
				
				if(isSuccess)
				{
					PersistenceHandler.resourceAudit(cmdSetName.toString(),PMPUtils.getAccountName(PasstrixliteUtil.getAccountID()),PasstrixliteUtil.getLoginName(),
							ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()),AuditConstants.commandSetDeleted,cmdSetName.toString()+" "+
							I18NUtil.getMsg("java.CustomCli.cmdSet.delete", new String[]{"Command Set(s)"}));
				}
			}
		}
		catch(Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			isSuccess = false;
			message = e.getMessage();
		}
		
		WebViewAPI.sendResponse(request, response, isSuccess, message, null);
	}

}
