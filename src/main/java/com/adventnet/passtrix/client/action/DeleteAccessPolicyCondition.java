/*
 * Removes the access policy conditions named by the POLICYCONDID parameter; the local array is
 * called policyids but holds condition ids. A missing or empty list forwards to the root view URL
 * without deleting anything. Otherwise the ids, user name and remote host are handed to
 * AccessPolicyUtil.deleteAccessPolicyCondition. The message it returns is always sent with a true
 * status flag.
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

public class DeleteAccessPolicyCondition extends Action 
{
	private static Logger log = Logger.getLogger(DeleteAccessPolicyCondition.class.getName());
	
	public void execute(ActionContext context, HttpServletRequest request,
            HttpServletResponse response) throws Exception 
    {
		String[] policyids = AuthorizationUtil.getParameterValues(request,"POLICYCONDID");
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        String message;
        if(policyids == null || policyids.length == 0) //No I18N  
		{
        	String rootUrl=WebViewAPI.getRootViewURL(request);
            HttpUtil.forward(rootUrl,request,response);
            return;
        }
        
        message = AccessPolicyUtil.deleteAccessPolicyCondition(policyids,userName,ipAddress);
        WebViewAPI.sendResponse(request, response, true, message, null);
    }
}
