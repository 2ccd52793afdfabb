/*
 * Deletes the auto logon helpers listed in the HELPERID parameter through
 * PMPUtils.deleteAutoLogonHelper, passing the requesting user and remote host along with the ids.
 * The success message is sent whether or not any ids were supplied. A failure in the delete call
 * propagates as an exception instead of producing a response.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteAutoLogonAction extends Action
{
	private static Logger log = Logger.getLogger(DeleteAutoLogonAction.class.getName());
	
	public void execute(ActionContext context, HttpServletRequest request,
            HttpServletResponse response) throws Exception 
    {
		String[] ids = AuthorizationUtil.getParameterValues(request,"HELPERID");
		String ipAddress = ClientUtil.getRemoteHost(request);
		String loginUser = PasstrixliteUtil.getUserName(request);
		if(ids != null && ids.length != 0)
		{
			// Logged at FINE, so the ids appear only when that level is enabled.
			log.log(Level.FINE,"IDS... "+String.valueOf(Arrays.asList(ids)));
			PMPUtils.deleteAutoLogonHelper(ids,loginUser,ipAddress);
		}
        WebViewAPI.sendResponse(request,response,true,I18NUserUtil.getMsg("java.DeleteAutoLogonAction.Auto_logon_helper_deleted_successfully"),null);
    }
}
