/*
 * Stores a card entry for the signed-in user. It takes the card name, number, PIN code, type,
 * phone number, tags and custom fields from the request and hands them to
 * PersistenceHandler.addCredit. It then returns the same success message key that the contact
 * action uses.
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

public class AddCreditAccount extends DefaultViewController implements WebConstants{

	@Override
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest req, HttpServletResponse res, String eventName) throws Exception
	{
		// The card name comes from the request parameter "name", not from a parameter called
		// "card".
		String card=req.getParameter("name");			
		boolean isSuccess=true;
		String cardNo=req.getParameter("cardNo");
		String pinCode=req.getParameter("pinCode");
		String type=req.getParameter("type");
		String pNo=req.getParameter("phoneNumber");
		String user=PasstrixliteUtil.getUserName(req);
		HashMap udfHash= PersistenceHandler.getCustomFieldHash(req);
		String tags=req.getParameter("tags");
		// The argument order is type, pinCode, cardNo, which differs from the order the values
		// were read in. Keep it aligned with addCredit's parameter list.
		PersistenceHandler.addCredit(user,card,type,pinCode,cardNo,pNo,tags,udfHash);
		return WebViewAPI.sendResponse(req, res,isSuccess,I18NUserUtil.getMsg("java.AddContactAccount.Account_has_been_added_successfully"),null);	
	}	
}
