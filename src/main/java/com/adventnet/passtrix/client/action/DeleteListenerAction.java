/*
 * Deletes the listeners named by the LISTENERID parameters through PMPUtils.deleteListeners, which
 * returns their names. For an MSP organization in the current thread, those names are then passed
 * to ListenerUtil to delete the matching listeners in all client organizations. Whenever execution
 * reaches the end, the response carries true and the same localized message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteListenerAction extends Action {
	private static Logger log =Logger.getLogger(DeleteListenerAction.class.getName());
	@Override
	public void execute(ActionContext context, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String[] ids = AuthorizationUtil.getParameterValues(request,"LISTENERID");
		// Stays null when no ids arrive, and the MSP step below still runs and receives that null.
		ArrayList<String> listenerNameList = null;
		String ipAddress = ClientUtil.getRemoteHost(request);
		String loginUser = PasstrixliteUtil.getUserName(request);
		if(ids == null || ids.length == 0){
		}
		else
		{
			log.log(Level.INFO, "IDS... " + String.valueOf(Arrays.asList(ids)));
			listenerNameList = PMPUtils.deleteListeners(ids, loginUser, ipAddress);
		}
		if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
		{
			ListenerUtil.deleteListenerToALLClientOrgs(listenerNameList, loginUser, ipAddress);
		}
		WebViewAPI.sendResponse(request,response,true,I18NUserUtil.getMsg("java.DeleteListenerAction.Listeners_deleted_successfully"),null);

	}

}
