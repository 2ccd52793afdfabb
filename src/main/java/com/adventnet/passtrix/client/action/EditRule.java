/*
 * Saves edits to a password policy. It reads length limits, character-class counts and flags from
 * the request. It refuses to change a policy whose stored name is one of four built-in names. It
 * normalises the password-history and expiry values, writes everything through PasswordRuleSetting
 * and records an audit entry. It then posts a PasswordPolicyUpdateJob that carries the policy ID.
 * Numeric fields are parsed with new Integer, so a missing or non-numeric value throws before
 * anything is written.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.runnable.PasswordPolicyUpdateJob;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditRule extends DefaultViewController implements
		WebConstants {

	private static java.util.logging.Logger log = java.util.logging.Logger.getLogger(EditRule.class.getName());

	public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request,final HttpServletResponse response,final String eventType)
	throws Exception {
		final boolean isSuccess = true;
		final String userName=PasstrixliteUtil.getUserName(request);
		final String ipAddress = ClientUtil.getRemoteHost(request);
		final String id = request.getParameter("ID");
		final String name = request.getParameter("name");
		final String desc = request.getParameter("desc");
		final int minLength = new Integer(request.getParameter("minLength")).intValue();
		final int maxLength = new Integer(request.getParameter("maxLength")).intValue();
		final String mixedCase = request.getParameter("mixedCase");
		final String reqSpl = request.getParameter("reqSpl");
		final String allowNumber= request.getParameter("allowNumber");
		final int noOfLower = new Integer(request.getParameter("noOfLower")).intValue();
		final int noOfUpper = new Integer(request.getParameter("noOfUpper")).intValue();
		final int noOfNum = new Integer(request.getParameter("noOfNum")).intValue();
		final int noOfSpl = new Integer(request.getParameter("noOfSpl")).intValue();
		final String allowName = request.getParameter("allowLogin");
		final String beginChar = request.getParameter("beginChar");
		String oldPass = request.getParameter("noOfOld");
		String charsNotAllowed = request.getParameter("charsNotAllowed");
		viewCtx.getModel().getViewName();
		PasswordPolicyUpdateJob jobObj =null;
		String oldPolicyName=request.getParameter("policy");
		// The value of the "policy" parameter is overwritten by the name stored for this ID, so
		// the check below uses the persisted name, not what the client sent.
		oldPolicyName=PersistenceHandler.getPasswordRule(new Long(id));
		// The comparison is exact and case-sensitive; a match is logged at SEVERE and rejected
		// before any write.
		if(oldPolicyName.equals("Low") || oldPolicyName.equals("Medium")|| oldPolicyName.equals("Strong")|| oldPolicyName.equals("Offline Password File")){
			String message=I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access",new String[]{oldPolicyName});
			log.log(Level.SEVERE,message);
			return WebViewAPI.sendResponse(request, response, false,message, null);
		}
		// The value stays -1 unless the input matches the digits-only pattern and is at least 1.
		// For example, "5" gives 5, while "0" and "abc" both give -1. A digit string beyond int
		// range makes new Integer throw.
		int oldpassNo = -1;
		if(ClientUtil.validateInput("[0-9]+", oldPass)){
			oldpassNo = new Integer(oldPass).intValue();
			if(oldpassNo<1){
				oldpassNo=-1;
			}
		}
		// Expiry follows the same rule: only a digits-only value of 1 or more is kept, and
		// everything else becomes -1.
		String expdate=request.getParameter("expirydate");
		int expiryDate = -1;
		if(ClientUtil.validateInput("[0-9]+", expdate)){
			expiryDate = new Integer(expdate).intValue();
			if(expiryDate<1){
				expiryDate = -1;
			}
		}
		PersistenceHandler.PasswordRuleSetting(new Long(id),name,desc,minLength,maxLength,mixedCase,noOfLower,noOfUpper,noOfNum,noOfSpl,beginChar,reqSpl,allowName,oldpassNo,expiryDate,allowNumber,charsNotAllowed);
		PersistenceHandler.resourceAudit(name+I18NUserUtil.getMsg("java.EditRule._Password_Policy"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.passwordPolicyModified, I18NUtil.getMsg("java.EditRule.Password_Policy_")+name);
		// The job receives only the policy ID under "POLICY_ID".
		PMPJSON jobProperties = new PMPJSON();
		jobProperties.put("POLICY_ID", new Long(id));
		jobObj =new PasswordPolicyUpdateJob(jobProperties);
		// The job is posted only after the save and the audit have completed without an exception.
		PasstrixAPIFactory.getThreadsApi().postNewJob(jobObj, 1L);      
		return WebViewAPI.sendResponse(request, response, isSuccess,I18NUserUtil.getMsg("java.EditRule.Policy_name_has_been_modified", name), null);
	}
}
