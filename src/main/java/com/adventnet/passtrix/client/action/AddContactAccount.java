/*
 * Records a contact for the signed-in user. It reads name, email, organisation, phone, mobile,
 * address, date of birth and tags from the request, collects the custom-field map, stores
 * everything with one PersistenceHandler.addContact call, and answers with a fixed localized
 * success message.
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

public class AddContactAccount extends DefaultViewController implements WebConstants
{
	@Override
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest req, HttpServletResponse res, String eventName) throws Exception
	{
		String name=req.getParameter("name");
		boolean isSuccess = true;
		String user = PasstrixliteUtil.getUserName(req);
		String email=req.getParameter("email");
		String organisation=req.getParameter("organisation");
		String phone=req.getParameter("phone");
		String mobile=req.getParameter("mobile");
		String address=req.getParameter("address");
		String dateofbirth=req.getParameter("dateofbirth");
		HashMap udfHash = PersistenceHandler.getCustomFieldHash(req);
		String tags=req.getParameter("tags");
		// The arguments are in a different order from the one the parameters were read in: address
		// comes before organisation, and email comes after mobile. The date of birth is passed as
		// the raw request string.
		PersistenceHandler.addContact(user,name,address,organisation,phone,mobile,email,dateofbirth,tags,udfHash );
		// The response always reports success. An exception thrown by addContact escapes instead
		// of reaching this line.
		return WebViewAPI.sendResponse(req, res,isSuccess,I18NUserUtil.getMsg("java.AddContactAccount.Account_has_been_added_successfully"),null);
	}
}
