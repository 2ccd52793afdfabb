/*
 * Serves a bookmarklet: it builds a JSON result, stores it as the request attribute "result" and
 * includes bookmarklet.jsp to render it. With no signed-in credential the reply is a failure. With
 * a loginid parameter it fills a login form for that one account; a personal account is decrypted
 * with the user's personal key, a shared account gives its password only when the user owns it and
 * has access to the resource, and shared retrievals are audited. Without loginid it lists the
 * accounts that match the url parameter: personal ones matched by their decrypted service URL and
 * shared ones from getSharedResources. If neither source has a match, the reply is a failure.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkAction extends Action{

	private Logger log = Logger.getLogger(BookmarkAction.class.getName());

	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resObj = new JSONObject();
		// Without a signed-in user the reply is the login-error failure and no account data is read.
		if(!PasstrixliteUtil.isCredentialAvailable()) {
			JSONObject object = new JSONObject();
			object.put("type", I18NUserUtil.getMsg("java.BookmarkAction.BookmarkletLogin_error_message") );
			resObj.put("bookmarklet", "failure" );
			resObj.put("reason", object );
			request.setAttribute("result", resObj);
			log.finest("Bookmarklet DEBUG PRINT : User not Logged In");
			HttpUtil.include("/jsp/admin/bookmarklet.jsp",request,response);
			return;
		}

		// autosubmit stays "true" for personal accounts; only the shared branch reads it from the
		// resource row.
		String autosubmit="true";
		final String address = request.getParameter("url");
		final Long userid = PersistenceHandler.getUserId(request);
		
		if(request.getParameter("loginid")!=null)
		{
			final String loginUser = PasstrixliteUtil.getUserName(request);
			final String ipAddress = ClientUtil.getRemoteHost(request);
			JSONObject fillObj = new JSONObject();
			// loginid must be numeric; otherwise parseLong throws and the exception leaves
			// execute.
			final Long accId = Long.parseLong(request.getParameter("loginid"));
			final Long resId = PMPNotificationUtils.getResourceId(accId);
			final String resName = PersistenceHandler.getResourceName(resId);
			final String accName = request.getParameter("accName");	
			String personal = request.getParameter("personal");
			String pwd = "";
			// Only the exact text "true" selects the personal path.
			if("true".equals(personal)) {
				PassTrixFilter.enterprise.set("Personal");
				final String personalKey = PersistenceHandler.getPersonalKey(userid);
				// Without a personal key, pwd stays empty and the form is still filled with the
				// account name and a blank password.
				if(personalKey!=null) {
					final Column column =  new Column("Ptrx_MailAccount","MAILID");
					Criteria crit = new Criteria(column,accId,QueryConstants.EQUAL);

					// Matching both MAILID and USERID limits the row to an account that belongs to
					// the requesting user.
					Criteria userCrit = new Criteria(new Column("Ptrx_MailAccount","USERID"),userid,QueryConstants.EQUAL);
					crit = crit.and(userCrit);

					final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailAccount", crit);
					final Row row = dataObj.getRow("Ptrx_MailAccount");
					// The stored password is decrypted with a secret key built from the personal
					// key string.
					pwd = PasstrixCryptoUtil.decrypt((String)row.get("PASSWORD"), PassTrixEncryptionManager.convertStringToSecretKey.apply(personalKey));
					log.finest("Bookmarklet DEBUG PRINT : password retrieved for ACCOUNT ID : "+accId);	
				}
			} else {
				// AUTOSUBMIT comes from the resource row of the account's own resource.
				Criteria crit = new Criteria(new Column("Ptrx_Resource","RESOURCEID"),resId,QueryConstants.EQUAL);

				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Resource", crit);
				Row row = dataObj.getFirstRow("Ptrx_Resource");

				autosubmit = (((Boolean)row.get("AUTOSUBMIT")).booleanValue())? "true" : "false";

				final Long passwdId= PersistenceHandler.getPasswordId(accId);
				final boolean isOwner = PasswordUtils.isPasswordOwner(passwdId,userid);
				final boolean isAccessAllowed = PMPUtils.isResourceAccessAllowed(accId,resId,userid);
				log.finest("Bookmarklet DEBUG PRINT : isOwner & isAccessAllowed values : "+isOwner+" : "+isAccessAllowed);
				// Both checks must hold; otherwise pwd stays "" and the fill reply still goes out
				// with an empty password.
				if(isOwner && isAccessAllowed) {	
					pwd = PersistenceHandler.getPassword(passwdId);
					log.finest("Bookmarklet DEBUG PRINT : password retrieved for PASSWD ID : "+passwdId);	

				}
			}
			fillObj.put("loginName", accName);
			fillObj.put("password", pwd);
			fillObj.put("autosubmit", autosubmit);
			resObj.put("bookmarklet", "fillform" );
			resObj.put("fillForm", fillObj );
			request.setAttribute("result", resObj);

			// Only shared-account retrievals get a resource audit entry, and it is written even
			// when pwd was left empty.
			if(!("true".equals(personal))) {
				PersistenceHandler.resourceAudit(resName,accName, loginUser, ipAddress,AuditConstants.passwordRetrieved,I18NUtil.getMsg("java.BookmarkAction.Accessed_password_bookmarklet"));
			}
			HttpUtil.include("/jsp/admin/bookmarklet.jsp",request,response);
		} else {
			log.finest("Bookmarklet DEBUG PRINT : loginid is null");

			final String serverName = ClientUtil.getServerName();
			final String sPort = ClientUtil.getServerPort();
			// Host and port are joined by a colon, e.g. name "pmp" and port "7272" give
			// "pmp:7272".
			final String serverPort = serverName+":"+sPort;

			PassTrixFilter.enterprise.set("Personal");
			final String personalKey = PersistenceHandler.getPersonalKey(userid);
			Column userColumn =  new Column("Ptrx_MailAccount","USERID");
			Criteria userCrit = new Criteria(userColumn,userid,QueryConstants.EQUAL);
			DataObject ptrxMailAccdataObj = PersistenceHandler.getObjects("Ptrx_MailAccount",userCrit);

			// Shared matches arrive as a map from account id to account name, which is turned into
			// the resourcelogin array below.
			Map hash = PMPNotificationUtils.getSharedResources(userid, address);
			if(hash==null || hash.size()==0) {	
				log.finest("Bookmarklet DEBUG PRINT : Credentials to this url has not been added in Password Manager Pro" +
						" or User Does not have permission to the resource url");
			}

			// Failure needs both sources empty: no shared match, and either no personal key or no
			// personal account rows.
			if((hash==null || hash.size()==0) && (personalKey==null || ptrxMailAccdataObj.isEmpty())) {
				JSONObject object = new JSONObject();
				object.put("type", I18NUserUtil.getMsg("java.BookmarkAction.Bookmarklet_Credentials_notAdded") );
				resObj.put("bookmarklet", "failure" );
				resObj.put("reason", object );

			} else {

				// The personal list is built only when there is a key and at least one row, and it
				// can still be empty when no decrypted URL matches.
				if(personalKey!=null &&  !ptrxMailAccdataObj.isEmpty()) 
				{
					JSONArray persArray = new JSONArray(); 
					Iterator it = ptrxMailAccdataObj.getRows("Ptrx_MailAccount"); 
					while(it.hasNext()) {
						JSONObject jsonObj= null;
						Row ro = (Row) it.next();
						String sUrl = (String) ro.get("SERVICEURL");
						String decryptURL = PasstrixCryptoUtil.decrypt(sUrl, PassTrixEncryptionManager.convertStringToSecretKey.apply(personalKey));
						String accName = "";
						if(decryptURL.indexOf(address)!=-1 || address.indexOf(decryptURL)!=-1) {
							jsonObj = new JSONObject();
							accName = PasstrixCryptoUtil.decrypt((String)ro.get("LOGINNAME"), PassTrixEncryptionManager.convertStringToSecretKey.apply(personalKey));
							jsonObj.put("accID", ro.get("MAILID"));
							jsonObj.put("accName", accName);
							persArray.put(jsonObj);
						}
					}
					resObj.put("personalLogin", persArray);
				}
				if (hash!=null && hash.size()>0) {
					JSONArray resArray = new JSONArray();
					for (Iterator entries = hash.entrySet().iterator(); entries.hasNext();) {	
						final JSONObject object = new JSONObject();
						final Map.Entry entry = (Map.Entry) entries.next();
						object.put("accID",(Long)entry.getKey());
						object.put("accName", (String)entry.getValue() );
						resArray.put(object);
					}
					resObj.put("resourcelogin", resArray );
				}
				// The success reply carries serverport and addr even when only one of the two
				// lists is present.
				resObj.put("bookmarklet", "success" );
				resObj.put("serverport", serverPort );	
				resObj.put("addr", address );
			}
			request.setAttribute("result", resObj);
			HttpUtil.include("/jsp/admin/bookmarklet.jsp",request,response);
		}
	}
}
