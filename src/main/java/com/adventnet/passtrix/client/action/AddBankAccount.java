/*
 * Records a bank account for the signed-in user. It reads the bank, address, account number,
 * branch, contact, phone and tag request parameters plus the custom-field map, and passes them to
 * PersistenceHandler.addBankAccount in that order. It then replies with a localized message that
 * names the bank.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddBankAccount extends DefaultViewController implements WebConstants{

	public AddBankAccount(){}

	@Override	        
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest req, HttpServletResponse res, String eventName) throws Exception{

		String bank=req.getParameter("bank");	
		boolean isSuccess=true;
		String address=req.getParameter("address");		
		String accountNo=req.getParameter("accountNo");
		String branch=req.getParameter("branch");
		String bankContact=req.getParameter("contact");
		String phoneNumber=req.getParameter("phone");
		String tags=req.getParameter("tags");
		String user=PasstrixliteUtil.getUserName(req);
		// The custom field values come from this same request and go into the one persistence call
		// together with the fixed fields.
		HashMap udfHash= PersistenceHandler.getCustomFieldHash(req);
		PersistenceHandler.addBankAccount(user,
				bank,
				address,
				accountNo,
				branch,
				bankContact,
				phoneNumber,
				tags,
				udfHash);
		// isSuccess is never changed from true. If the persistence call throws, the exception
		// leaves this method and no failure response is built here.
		return WebViewAPI.sendResponse(req, res,isSuccess,I18NUserUtil.getMsg("java.AddMailAccount.Account_for__service",bank),null);
	}	
}
