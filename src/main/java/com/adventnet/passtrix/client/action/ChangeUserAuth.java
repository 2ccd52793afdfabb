/*
 * Handles a request that turns two-factor authentication on for the users in EnabledUser and off
 * for those in DisabledUser, within the organisation held in MSPUtil's thread-local. Each user's
 * current two-factor state is checked first, so only real changes are written through
 * TwoFactorAuthUtils and audited. When the EMAILNOTIFICATION setting is on, each newly enabled
 * user is also mailed. That mail uses template 7 from MailTemplateUtils when it exists, and a
 * built-in greeting and message otherwise.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeUserAuth extends DefaultViewController implements WebConstants
{
	private static Logger logger = Logger.getLogger(ChangeUserAuth.class.getName());

	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
	{
		boolean isSuccess = true;

		String[] enabledUsers = AuthorizationUtil.getParameterValues(request, "EnabledUser");
		String[] disabledUsers = AuthorizationUtil.getParameterValues(request, "DisabledUser");

		String message = I18NUserUtil.getMsg("java.ChangeUserAuth.Error_in_changing_the_authentication");
		String loginUser = PasstrixliteUtil.getUserName(request);

		Long loggedInUserId = PersistenceHandler.getUserId(request);
		String ipAddress = ClientUtil.getRemoteHost(request);

		String functionView = viewCtx.getModel().getViewName();

		try
		{
			Object orgId = MSPUtil.getOrgIdFromThreadLocal();
			// A missing org ID makes toString throw, which lands in the catch and fails the whole
			// request before any user is touched.
			Long org_id = Long.valueOf(orgId.toString());

			if (enabledUsers != null)
			{
				int enabledUsersSize = enabledUsers.length;

				for (int i = 0; i < enabledUsersSize; i++)
				{
					long userId = MSPUtil.getUserId(enabledUsers[i], org_id);
					// When isUserPerf is false, the entry is taken as a numeric user ID and
					// replaces the looked-up value. The disabled loop below always uses the
					// MSPUtil lookup.
					if(!ClientUtil.isUserPerf)
						userId = Long.parseLong(enabledUsers[i]); 

					String userName = PMPUtils.getUserName(userId);
					String uName = PMPUtils.getUserAuditName(Long.valueOf(userId));
					boolean isTwoFactorEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
					boolean isEmailNotification = PMPUtils.isSettingEnabled("EMAILNOTIFICATION");
					if (!isTwoFactorEnabled)
					{
						TwoFactorAuthUtils.updateTwoFactorEnabledUser(userId, loggedInUserId, ipAddress, false);
						PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAuthenticationChanged, I18NUtil.getMsg("java.ChangeUserAuth.Twofactor_authentication_enabled_for_the") + userName);
						if(isEmailNotification)
						{
							// The default body is a greeting with the user's audit name, then two
							// line breaks and the text from twoFactorEnabledMailMessage. It is
							// sent only if template 7 is absent.
							String messForMail = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", uName)+",";
							messForMail = messForMail + "<br><br>" + TwoFactorAuthUtils.twoFactorEnabledMailMessage(userId);
							String mailMessage = messForMail;
							String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Twofactor_authentication_enabled_in_Password");
							String[] toAddress = new String[1];
							toAddress[0] = PMPNotificationUtils.getUsrMailIdFrmId(userId);

							// template 7 is the two-factor authentication mail template
							Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(7L));
							// An empty hashtable means no template is stored, which leaves the
							// default subject and body in place.
							if(templateDetails.size()!=0)
							{
								Long loginUserId = PersistenceHandler.getUserId(request);
								String loginUserMailId = PMPNotificationUtils.getUsrMailIdFrmId(loginUserId);

								mailMessage = (String)templateDetails.get("MESSAGE");
								subject = (String)templateDetails.get("SUBJECT");

								MailTemplateDetails mailTempDetails = MailTemplateDetails.twoFactorAuthTemplate(userId, toAddress[0], loginUserMailId);

								// The same template details fill both parts; the last argument is
								// false for the body and true for the subject.
								mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage,mailTempDetails, 7L, false);
								subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempDetails, 7L, true);
							}

							// The mail is always sent as UTF-8 HTML to the single address found
							// for the user, whichever source the text came from.
							ClientUtil.sendMail(toAddress,subject,mailMessage,null,"text/html;charset=UTF-8");
						}

					}
				}
			}

			if (disabledUsers != null)
			{
				int disabledUsersSize = disabledUsers.length;

				for (int i = 0; i < disabledUsersSize; i++)
				{
					Long userId = MSPUtil.getUserId(disabledUsers[i], org_id);

					String userName = PMPUtils.getUserName(userId);
					boolean isTwoFactorEnabled = TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId);
					// Only users who currently have two-factor on are switched off and audited, so
					// repeating the request adds no new audit entries.
					if(isTwoFactorEnabled)
					{
						TwoFactorAuthUtils.updateTwoFactorDisabledUser(userId, loggedInUserId, ipAddress);
						PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAuthenticationChanged, I18NUtil.getMsg("java.ChangeUserAuth.Twofactor_authentication_disabled_for_the") + userName);
					}
				}
			}

			isSuccess = true;
			message = I18NUserUtil.getMsg("java.ChangeUserAuth.Authentication_mode_changed_successfully");
		}
		catch(Exception ex)
		{
			// Any failure, including one while sending mail, stops the remaining users. Changes
			// and mails already made for earlier users are not undone here.
			logger.log(Level.SEVERE,"Exception while changing the authentication ", ex);
			message = I18NUserUtil.getMsg("java.ChangeUserAuth.Error_in_changing_the_authentication");
			isSuccess = false;
		}
		return WebViewAPI.sendResponse(request, response, isSuccess,message,null);
	}
}
