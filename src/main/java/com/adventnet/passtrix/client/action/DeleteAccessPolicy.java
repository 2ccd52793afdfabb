/*
 * Deletes the access policies whose ids arrive in the POLICYID parameter and reports the outcome.
 * With no ids, the request is forwarded to the root view URL and nothing is deleted. Otherwise the
 * ids, the requesting user's name and the remote host go to AccessPolicyUtil.deleteAccessPolicy.
 * Its returned text is sent back with the success flag set to true, whatever that text says.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteAccessPolicy extends Action 
{
	private static Logger log = Logger.getLogger(DeleteAccessPolicy.class.getName());
	
	public void execute(ActionContext context, HttpServletRequest request,
            HttpServletResponse response) throws Exception 
    {
		String[] policyids = AuthorizationUtil.getParameterValues(request,"POLICYID");
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        String message;
        if(policyids == null || policyids.length == 0) //No I18N  
		{
        	String rootUrl=WebViewAPI.getRootViewURL(request);
            HttpUtil.forward(rootUrl,request,response);
            return;
        }
        
        message = AccessPolicyUtil.deleteAccessPolicy(policyids,userName,ipAddress);
        WebViewAPI.sendResponse(request, response, true, message, null);
    }
}
