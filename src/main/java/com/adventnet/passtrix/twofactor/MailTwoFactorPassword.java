/*
 * Sends a random numeric one-time password by mail as a second login factor and later checks the
 * code the user types back. handle sets any organization context on the thread, mails the code
 * through sendMailPassword and then defers to the parent handler. validate looks the user up in a
 * static in-memory map shared by all instances and threads. An entry expires after
 * OTP_EXPIRY_DURATION_IN_MINUTES, is dropped on success, and is discarded after MAX_OTP_ATTEMPTS
 * wrong tries, while a background daemon thread sweeps out stale entries so unused codes do not
 * pile up.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MailTwoFactorPassword extends TwoFactorAuthImpl {

	/**
	 * Wrong tries allowed per code: tries one to five are compared and counted, and the sixth call
	 * finds the count at 5, removes the entry and fails without comparing.
	 */
	private static final int MAX_OTP_ATTEMPTS = 5;
	/**
	 * Keyed by user id, so each user has one pending code and a new mail replaces the previous
	 * entry. The map is concurrent because mail sending, validation and the cleaner thread all
	 * touch it.
	 */
	private static final Map<Long, OTPDetails> PASSWORD_MAP = new ConcurrentHashMap<>();


	/**
	 * Read once when the class loads, from system property mail.otp.expiry.time with a default of
	 * 10; a non-numeric value makes class initialization fail with NumberFormatException.
	 */
	public static final long OTP_EXPIRY_DURATION_IN_MINUTES = Long.parseLong(PasstrixliteUtil.getSystemProperty("mail.otp.expiry.time", "10"));

	/**
	 * A single daemon thread, so it never keeps the JVM running at shutdown.
	 */
	private static final   ScheduledExecutorService EXPIRY_CLEANER =
			Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread=new Thread(r, "otp-expiry-cleaner");
				thread.setDaemon(true);
				return thread;
			});

	static {
		// Every N minutes, first after N, this drops entries older than N minutes. With the
		// default 10, an entry is expired after 600000 ms but can stay in the map for about twenty
		// minutes, which is why validate also checks the age itself.
		EXPIRY_CLEANER.scheduleAtFixedRate(() -> PASSWORD_MAP.entrySet().
						removeIf(e -> ( System.currentTimeMillis() - e.getValue().getTimeStamp())
								> OTP_EXPIRY_DURATION_IN_MINUTES *60*1000),

				OTP_EXPIRY_DURATION_IN_MINUTES, OTP_EXPIRY_DURATION_IN_MINUTES, TimeUnit.MINUTES);
	}


	private static Logger logger=Logger.getLogger(MailTwoFactorPassword.class.getName());


	/**
	 * In MSP mode the organization is taken from the session attribute ORGNAME, or else from the
	 * ORGN_NAME request parameter, and is written to thread-local settings before sendMailPassword
	 * runs. The settings are cleared before and after because pooled request threads keep
	 * thread-local values between requests. sendMailPassword catches its own exceptions, so the
	 * clearing always runs and the parent handler is called even when no mail went out.
	 */
	@Override
	public boolean handle(Long userId, ServletRequest request, ServletResponse response) throws Exception {

		if ( MSPUtil.isMSPEnabled )  {
			String organizationId = null;
			HttpServletRequest  req = (HttpServletRequest)request;
			PMPThreadLocal.clearClientThreadSettings();
			String orgLoginUrl = (String) PasstrixliteUtil.getSessionDataTypeAttribute(req,"ORGNAME");

			if ( orgLoginUrl == null ) {
				orgLoginUrl = request.getParameter("ORGN_NAME");
			}

			if (MSPUtil.isValid(orgLoginUrl)) {
				// we need to query in database for each call.
				Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrl);
				if (orgId != null && !orgId.equals("")) {
					organizationId = String.valueOf(orgId);
					PMPThreadLocal.setOrganization(organizationId);
					PMPThreadLocal.setIsClientCall("true");
					PMPThreadLocal.setSkipOrganizationFilter("false");
				}
			}
		}

		sendMailPassword(userId);
		if ( MSPUtil.isMSPEnabled) {
			PMPThreadLocal.clearClientThreadSettings();
		}
		return super.handle(userId, request, response);
	}

	/**
	 * Reads the typed code from request parameter 2factor_password. On success the client IP is
	 * removed from captcha tracking; on failure the captcha check runs and PMP_LOGIN_FLAG in the
	 * session is set to FALSE.
	 */
	public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String password = request.getParameter("2factor_password");
		request.getParameter("j_username");
		if (validate(userId, password)) {
			PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
			return true;
		}
		else {
			//if the user has opted for captcha, failed attempts
			//may require captcha to be presented
			PMPCaptchaUtil.captchaCheck(request);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
			return false;
		}
	}

	/**
	 * Validates the otp with the system generate value and check is it is same.
	 * @param userId
	 * @param password
	 * @return true if the validation is successful, otherwise false.
	 * @throws Exception
	 */
	public boolean validate(Long userId, String password)
			throws Exception {
		if (password == null) {
			return false;
		}

		// No entry means no code was sent, the code was swept after expiry, or it was already used
		// or locked out; all of these give false.
		final OTPDetails otpDetails = PASSWORD_MAP.get(userId);
		if (otpDetails != null)
		{

			if( otpDetails.getAttemptCount() >= MAX_OTP_ATTEMPTS){
				PASSWORD_MAP.remove(userId);
				return false;
			}

			long currentTime = System.currentTimeMillis();
			long otpExpiryTimeInMillis = OTP_EXPIRY_DURATION_IN_MINUTES * 60 * 1000;
			if (currentTime - otpDetails.getTimeStamp() > otpExpiryTimeInMillis) {
				PASSWORD_MAP.remove(userId);
				return false;
			}
			// Compares the whole decimal text, so a leading zero or an extra space gives a
			// mismatch.
			if (otpDetails.getPassword().equals(password)) {
				// remove(key, value) succeeds only while the map still holds this same object.
				// When two requests submit the right code at once, only one gets true, and a code
				// replaced by a newer mail in the meantime is not accepted.
				return PASSWORD_MAP.remove(userId, otpDetails); // for atomic check and remove.
			} else{
				// The counter lives on the shared object, so a wrong guess counts even while
				// another request checks the same entry.
				otpDetails.incrementAndGetAttemptCount();
			}
		}
		return false;
	}

	/**
	 * Draws one int from SecureRandom and flips a negative value to positive, giving a decimal
	 * string of up to ten digits; for example, -123456 becomes "123456".
	 */
	private String generateRandomPassword(Long userId) {
		SecureRandom sr = new SecureRandom();
		int randomInt = sr.nextInt();
		if (randomInt < 0) {
			randomInt = -1 * randomInt;
		}
		return "" + randomInt;
	}

	/**
	 * This methods is used to send the generated OTP to the user.
	 * @param userId
	 * @throws Exception
	 */
	public void sendMailPassword(Long userId) throws Exception {
		try {
			String pass = generateRandomPassword(userId);
			// Recipients are the primary address, plus the secondary one when system property
			// MAILTOSECONDARYID is exactly "true".
			HashMap emailMap = PMPNotificationUtils.getUserMailIds(userId);
			ArrayList mailIdList = new ArrayList();
			mailIdList.add((String) emailMap.get("PRIMARYEMAIL"));
			String isSecondaryEmail = PasstrixliteUtil.getSystemProperty("MAILTOSECONDARYID");
			if ((isSecondaryEmail != null) && isSecondaryEmail.equals("true")) {
				mailIdList.add((String) emailMap.get("SECONDARYEMAIL"));
			}
			int mailIdListSize = mailIdList.size();
			for (int i = 0; i < mailIdListSize; i++) {
				String[] toAddress = new String[]{(String) mailIdList.get(i)};
				String uName = PMPUtils.getUserAuditName(userId);
				String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Second_factor_password_for_Password");
				String mailMessage = I18NUserUtil.getMsg("java.MailTwoFactorPassword.Hi_uNamebrbr_Your_second_factor", uName, pass, OTP_EXPIRY_DURATION_IN_MINUTES);

				if (mailMessage.indexOf("%USERNAME%") != -1) {
					if (uName != null) {
						// Backslashes are doubled because replaceAll treats a backslash in the
						// replacement as an escape; without this, DOMAIN\bob would be inserted as
						// DOMAINbob.
						uName = uName.replaceAll("\\\\", "\\\\\\\\");
						mailMessage = mailMessage.replaceAll("\\%USERNAME\\%", uName);


					}
				}

				// When template 8 exists, its message and subject replace the built-in text
				// entirely, and the same template id is passed to both placeholder substitutions,
				// which differ only in the final flag.
				Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(8L));
				if (templateDetails.size() != 0) {
					mailMessage = (String) templateDetails.get("MESSAGE");
					subject = (String) templateDetails.get("SUBJECT");
					MailTemplateDetails mailTempDetails = MailTemplateDetails.oneTimePasswordTemplate(userId, pass);
					mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage, mailTempDetails, 8L, false);
					subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 8L, true);
				}
				ClientUtil.sendMail(toAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);

				// Stored after each send, so with two recipients the entry is rewritten with the
				// same code, a fresh timestamp and zero attempts. If a send throws, the catch
				// below ends the loop, and the code is stored only if an earlier send succeeded.
				PASSWORD_MAP.put(userId, new OTPDetails(pass, System.currentTimeMillis()));
			}

		} catch (Exception ex) {
			// Failures are logged and swallowed, so callers are never told that no code was sent.
			logger.log(Level.INFO, ex.getMessage());
			logger.log(Level.FINEST, ex.getMessage(), ex);
		}
	}

}
