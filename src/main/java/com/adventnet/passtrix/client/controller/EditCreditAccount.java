/*
 * Applies an edit to a credit card record. It collects the card fields, tags and custom field
 * values from the request and hands them, with the current user name, to
 * PersistenceHandler.editCreditAccount. The localized reply is chosen by the boolean that call
 * returns.
 */
package com.adventnet.passtrix.client.controller;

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

public class EditCreditAccount extends DefaultViewController implements WebConstants{
    
    
    /**
	 * Updates the credit card account from the request parameters
	 * 
	 * @param viewctx
	 *            ViewContext object
	 * @param request
	 *            httpservlet request 
	 * @param response
	 *            httpservlet response
	 * @exception Exception
	 *                during the update
	 */

	 public ActionForward processViewEvent(ViewContext viewctx, HttpServletRequest request,
				HttpServletResponse response,String eventName) throws Exception {

		 boolean isSuccess=true;
		 // The record identifier comes in the mailid parameter and the card name in name, the same
		 // parameter names the contact edit reads.
		 String creditcardId=request.getParameter("mailid");
		 String card=request.getParameter("name");
		 String cardNo=request.getParameter("cardNo");
		 String pinCode=request.getParameter("pinCode");
		 String type=request.getParameter("type");
		 String pNo=request.getParameter("phoneNumber");
		 String user=PasstrixliteUtil.getUserName(request);
		 HashMap udfHash=PersistenceHandler.getCustomFieldHash(request);
		 String tags = request.getParameter("tags");
		 
		// The arguments are passed in a different order from the reads above: type before pinCode,
		// then cardNo and the phone number.
		isSuccess= PersistenceHandler.editCreditAccount(creditcardId, user,  card, type, pinCode, cardNo, pNo, tags, udfHash);
		 
		String message="";
		// Only the persistence result selects the message; this controller does not check the card
		// number or PIN format.
		if(isSuccess){
			message=I18NUserUtil.getMsg("java.EditCreditAccount.Credit_Card_Account_has_been");
		}
		else{
			message=I18NUserUtil.getMsg("java.EditCreditAccount.Error_in_updating_the_Account");
		}
		return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
		}

}
