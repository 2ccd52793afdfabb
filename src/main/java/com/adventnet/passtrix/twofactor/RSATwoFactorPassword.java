/*
 * Completes an RSA second-factor login by reading the status of the shared authentication session
 * held in TwoFactorAuthUtils, closing it, and requiring the session attribute RSA_AUTH_STATUS to
 * be "true". That shared session must already be populated by an earlier step. Success clears the
 * client IP from captcha tracking and shuts down the shared API object; any other outcome runs the
 * captcha check and sets the login flag to FALSE.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RSATwoFactorPassword
extends TwoFactorAuthImpl
{
	private static Properties smtpProps = new Properties();
	private static Logger logger;

	public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response)
	throws Exception
	{
		String password = request.getParameter("2factor_password");
		request.getParameter("j_username");
		// Only the presence of 2factor_password is checked; its value is not compared here.
		if (password == null) {
			PMPCaptchaUtil.captchaCheck(request);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
			return false;
		}
		try
		{
			int status = TwoFactorAuthUtils.authSession.getAuthStatus();
			// The session is closed after its status is read, whether or not the login succeeds.
			TwoFactorAuthUtils.authSession.close();

			String rsaAuthStatus = null;
			if (PasstrixliteUtil.getSessionDataTypeAttribute(request, "RSA_AUTH_STATUS") != null) {
				rsaAuthStatus = (String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "RSA_AUTH_STATUS");
			}
			// Succeeds only when the status is 0 and the session flag equals "true".
			if ((status == 0) && (rsaAuthStatus != null) && (rsaAuthStatus.equals("true")))
			{
				PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
				TwoFactorAuthUtils.api.shutdown();
				return true;
			}
		}
		catch (Exception ex)
		{
			PMPCaptchaUtil.captchaCheck(request);
			ex.printStackTrace();
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
			return false;
		}
		PMPCaptchaUtil.captchaCheck(request);
		PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
		return false;
	}

	static
	{
		// Runs once at class load and also creates the logger.
		smtpProps.put("mail.smtp.host", "smtp.mailhost.example");
		logger = Logger.getLogger(RSATwoFactorPassword.class.getName());
	}
}
