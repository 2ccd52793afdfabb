package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//@readme File Summary : Implements SMS based Two factor authentication.

/**
 * <p>
 * Implements #smsauth based Two factor authentication.
 *
 */
public class SMSTwoFactorPassword extends TwoFactorAuthImpl{

	/**
	 * The value is read as seconds, not minutes: setSMSOtp passes it to TimeUnit.SECONDS.toMillis,
	 * so the default 60 gives an expiry 60000 ms after sending.
	 */
	public static final Integer EXPIRE_MINS = Integer.valueOf(PasstrixliteUtil.getSystemProperty("sms.otp.expiry.time","60"));//60sec=1min OTP will be maintained by backend on this time limit.
	/**
	 * RESEND_TIME starts at 1 and goes up by one per resend, and a resend is refused once it is
	 * above this value. With 3, the first send plus three resends are allowed (counter 1→2→3→4),
	 * and the next request is refused.
	 */
	public static final Integer RESEND_TIMER=Integer.valueOf(PasstrixliteUtil.getSystemProperty("sms.otp.resend.time","3"));//resend OTP allowed three times in 2min is totalTime
	/**
	 * Must stay between 1 and 9 so that 10^DIGIT - 1 fits in an int in generateRandomPassword.
	 */
	public static final Integer DIGIT=Integer.valueOf(PasstrixliteUtil.getSystemProperty("sms.otp.digit","6"));//OTP digit length
	public static final Integer MESSAGE_LENGTH=Integer.valueOf(PasstrixliteUtil.getSystemProperty("sms.otp.message.length","70"));//Limit the character that you want to send
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	private static Logger logger = Logger.getLogger(SMSTwoFactorPassword.class.getName());
	
	/**
	 * <p>
	 * Oveerride the mandatory function of the {#TwoFactorAuthImpl} class to hanle the 
	 * OTP request.
	 *
	 * @param userId - {#Long} user id
	 * @param request - {#ServletRequest}
	 * @param response - {#ServletResponse}
	 * @return boolean handled status
	 * @throws Exception
	 */
	@Override
	public boolean handle(Long userId, ServletRequest request, ServletResponse response) throws Exception {
		HttpServletRequest req = (HttpServletRequest)request;
		if(MSPUtil.isMSPEnabled) {
			String organizationId = null;
			// Cleared first so that organization settings left on this thread by an earlier
			// request do not apply to this send.
			PMPThreadLocal.clearClientThreadSettings();//clear client thread settings
			// The organization in the session takes precedence over the ORGN_NAME request
			// parameter.
			String orgLoginUrl = (String) req.getSession().getAttribute("ORGNAME");
			if (orgLoginUrl == null) {
				orgLoginUrl = request.getParameter("ORGN_NAME");
			}
			if (MSPUtil.isValid(orgLoginUrl)) {
				Long orgId = OrganizationUtil.getInstance().getOrganizationId(orgLoginUrl);
				// With no organization id the thread keeps no organization settings, and the send
				// runs without them.
				if (orgId == null || "".equals(orgId)) {
				}
				else 
				{
					organizationId = String.valueOf(orgId);
					PMPThreadLocal.setOrganization(organizationId);
					PMPThreadLocal.setIsClientCall(String.valueOf(true));
					PMPThreadLocal.setSkipOrganizationFilter("false");
				}
			}
		}
		// The OTP row is keyed by the session id with the user id appended, e.g. "ABC" and 42 give
		// "ABC42".
		String jscookei = getJSESSIONCookie(req, userId);
		boolean sendSMSMessage = sendSMSMessage(userId, jscookei);
		if (sendSMSMessage) {
			PasstrixliteUtil.setSessionDataTypeAttribute(req,"SMSPASSWORD_AUTH", "success");
			// validate reads this key back, so it must be the same key sendSMSMessage stored the
			// OTP under.
			PasstrixliteUtil.setSessionDataTypeAttribute(req,"JSESSIONIOTP", jscookei);// JSESSIONID
		} else {
			PasstrixliteUtil.setSessionDataTypeAttribute(req,"SMSPASSWORD_AUTH", "failure");
		}
		// Cleared again so that the organization context does not outlive this request on the
		// thread.
		if(MSPUtil.isMSPEnabled) {
			PMPThreadLocal.clearClientThreadSettings();// clean MSP thread local settings
		}
		// Always delegates, even when sending failed; the outcome is passed on only through
		// SMSPASSWORD_AUTH.
		return super.handle(userId, request, response);
	}

	/**
	 * <p>
	 * get the current user Session ID 
	 * @param req
	 * @return
	 */
	public static String getJSESSIONCookie(final HttpServletRequest req, Long userID) throws Exception {
		String jscookei = null;
		// Returns null when there is no session id. A null userID is appended as the text "null".
		if (req.getSession().getId() != null) {
			jscookei = req.getSession().getId() + userID;// convert long to string
		}
		return jscookei;
	}

	/**
	 * <p>
	 * Validates the corresponding code against the valid OTP
	 * available in the user context.
	 * @param userId - {#Long} user id
	 * @param request - {#HttpServletRequest}
	 * @param response - {#HttpServletResponse}
	 * @return boolean validation status
	 * @throws Exception
	 */
	public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String jscookei = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "JSESSIONIOTP");
		// Mobile clients may lack the session attribute, so the key is rebuilt. It matches only if
		// the session id is the one used at send time.
		if(jscookei == null && PMPAPIUtil.isClientRequestFromMobile(request))
		{
			jscookei = getJSESSIONCookie(request,userId);
		}
		String password = request.getParameter("2factor_password");
		String userName = request.getParameter("j_username");
		String ipAddress = ClientUtil.getRemoteHost(request);
		if(userName==null){
			userName = PMPUtils.getUserName(userId);
		}
		if (validate(userId, jscookei, userName, password)) {
			PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.userAuthenticationSuccess,  I18NUtil.getMsg("java.userAudit.SMS_OTP_Check_Success"));
			return true;
		}
		PersistenceHandler.userAudit(userName, "N/A", ipAddress, AuditConstants.userAuthenticationFailed,  I18NUtil.getMsg("java.userAudit.SMS_OTP_Check_Failed"));
		logger.log(Level.FINER, "SMS OTP Validation failed");
		// On failure the login flag is reset, so the session is not treated as logged in.
		request.getSession().setAttribute("PMP_LOGIN_FLAG", "FALSE");
		return false;
	}

	/**
	 * <p>
	 * Reads the configured SMS gateway protocol and 
	 * calls the matching one.
	 * @param userId -{#Long} userId
	 * @param jscookei - {#String} cookie parameter
	 * @return boolean sending message status
	 * @throws Exception
	 */
	public static boolean sendSMSMessage(Long userId, String jscookei) throws Exception {
		String providerName = PMPSMSUtils.getSMSProviderName();
		// Provider names are matched case-sensitively. Any other value, including null, returns
		// false and sends nothing.
		if("HTTPS".equals(providerName)) {
			return PMPSMSUtils.sendHTTPMessageNew(userId, jscookei);
		}
		if("SMPP".equals(providerName)) {
			return SMPPAction.sendSMPPSMSAction(userId, jscookei);
		}
		return false;
	}

	/**
	 * <p>
	 * checks whether the password passed is valid as per the SMS authentication.
	 * The stored OTP is removed after the check.
	 * @param userId - {#Long} user id
	 * @param username - {#String} name is not used
	 * @param password - {#String} password
	 * @return boolean validation status
	 * @throws Exception
	 */
	public boolean validate(Long userId, String jscookei,String userName, String password) throws Exception {
		return validate(userId, jscookei, password);
	}
	/**
	 * <p>
	 * checks whether the password passed matches the stored, unexpired SMS OTP.
	 * The stored OTP is removed after the check.
	 * @param userId - {#Long} user id
	 * @param password - {#String} password
	 * @return boolean validation status
	 * @throws Exception
	 */
	public boolean validate(Long userId, String jscookei, String password) throws Exception {
		if (password == null) {
			return false;
		}
		// The row is deleted before the comparison, so each stored OTP allows a single attempt. A
		// wrong code needs a new OTP.
		String validOtp = getSMSOtp(jscookei);
		deleteSMSOtp(jscookei);
		// validOtp is null when there is no row, the OTP has expired, or the lookup failed.
		if (validOtp != null && validOtp.equals(password)) {
			return true;
		}
		return false;
	}


	/**
	 * <p>
	 * Generates a Random OTP with #DIGIT digits, using a SecureRandom instance.
	 * @return - {#String} Random password based on the formula provided (#DIGIT)
	 */
	public static String generateRandomPassword() {
		// Note that max is exclusive, so add 1 to it!
		int min = (int) Math.pow(10, DIGIT-1);
		// With DIGIT 6, min is 100000 and max is 999999, so nextInt(900000) + 100000 always gives
		// exactly six digits with no leading zero.
		int max = (int) Math.pow(10, DIGIT) - 1;
		int number = SECURE_RANDOM.nextInt((max - min) + 1) + min;
		return String.valueOf(number);
	}
	public static String otpMessage(Long userId,String sessionId, String msg_content,Boolean testcase) throws Exception {
		// A null or empty template falls back to the default localized message.
		if(msg_content != null && !"".equals(msg_content))
		{
			// The OTP is stored before any placeholder is replaced. null means the store was
			// refused, e.g. by the resend limit or window.
			String otp = getotp(userId, sessionId, testcase);

			if (otp == null) {
				return null;
			}

			if(msg_content.contains("%OTP%"))
			{	
				// The OTP holds only digits, so it needs no quoting as a replacement.
				msg_content = msg_content.replaceAll("\\%OTP\\%", otp);
			}	
			//replace %USERFULLNAME% if exist in msg_content
			String userName = PMPUtils.getUserName(userId);			
			// When the user name is null, both name placeholders are left in the text.
			if(msg_content.indexOf("%USERFULLNAME%") != -1 && userName != null)
			{
				String userFullName = PMPUtils.getUserAuditName(userId);
				//double the backslashes in the name
				userFullName=userFullName.replaceAll("\\\\", "\\\\\\\\");
				msg_content = msg_content.replaceAll("\\%USERFULLNAME\\%",Matcher.quoteReplacement(userFullName));
			}
			if(msg_content.indexOf("%USERNAME%") != -1 && userName != null)
			{
				//double the backslashes in the name
				userName=userName.replaceAll("\\\\", "\\\\\\\\");
				msg_content = msg_content.replaceAll("\\%USERNAME\\%",Matcher.quoteReplacement(userName));

			}
			// The organization is read from the thread-local settings, so they must be set on this
			// thread before this call.
			if(MSPUtil.isMSPEnabled && msg_content.indexOf("%ORGANIZATIONNAME%") != -1)
			{
				String orgName=OrganizationUtil.getInstance().getOrgLoginUrl(MSPUtil.getOrgIdLongFromThreadLocal());
				msg_content = msg_content.replaceAll("\\%ORGANIZATIONNAME\\%", orgName);
			}
		}
		else
		{
			// Generates and stores the OTP itself, so no OTP is stored twice for one call.
			return otpMessage(userId, sessionId, testcase);
		}

		return msg_content;
	}

	/**
	 * <p>
	 * composes the default message body for the OTP request.
	 * @param userId - {#UserId}
	 * @return - {#String} message
	 * @throws Exception
	 */
	public static String otpMessage(Long userId,String sessionId,Boolean testcase) throws Exception {
		try {
			String otp = getotp(userId, sessionId, testcase);
			if (otp == null) {
				return null;
			}
			String msg = I18NUserUtil.getMsg("java.admin.twofactor.user.otp.message", otp);
			return msg;
		} catch (Exception e) {
			// On error this returns "", while a refused store returns null, so callers can tell
			// the two apart.
			logger.log(Level.INFO, e.getMessage());
		}
		return "";
	}


	/**
	 * <p>
	 * Create a OTP and store it against the session id,
	 * unless it is a test case.
	 * @return - {#String} OTP
	 * @throws Exception
	 */
	public static String getotp(Long userId,String sessionId,Boolean testcase) throws Exception {
		String pass = generateRandomPassword();
		// testcase must not be null, since unboxing it would throw. Test OTPs are never stored.
		if(testcase){
			return pass;
		}
		if(setSMSOtp(sessionId,pass)) {
			return pass;
		} else {
			return null;
		}
	}


	/**
	 * <p>
	 * Sets SMSOTP against unique sessionId in db.
	 * @param pass - pass value against sessionId
	 * @return - true if success.
	 * @throws Exception
	 */
	public static Boolean setSMSOtp(String sessionId, String pass) throws Exception {
		String tableName="Ptrx_SMSOTPAuthDetails";
		String lastOTP=null;
		try {
			// A null session id returns false without touching the database.
			if(sessionId!=null) {
				DataObject dataObj = PersistenceHandler.getObjects(tableName,new Criteria(new Column(tableName, "SESSION_ID"), sessionId, 0));
				if(dataObj.containsTable("Ptrx_SMSOTPAuthDetails")) {
					Row row = dataObj.getRow("Ptrx_SMSOTPAuthDetails");
					Integer resendTime = (Integer)row.get("RESEND_TIME");
					// The counter must be between 1 and RESEND_TIMER; a null counter is treated as
					// exceeded.
					if(resendTime == null || resendTime!=null && (resendTime > RESEND_TIMER || resendTime <1)) { 
						logger.log(Level.INFO,"Resend limit exceeded for session: ",sessionId);
						return false;
					} else {//resend OTP
						long currentTime = System.currentTimeMillis();
						Long expireTime = (Long)row.get("EXPIRETIME");
						// A resend is allowed only after the current OTP has expired and within
						// 120 s after that. With 60 s expiry and a send at t=0, a resend is
						// accepted from t=60 s to t=180 s.
						int result = Long.compare(expireTime, currentTime);
						if(result > 0) {
							logger.log(Level.INFO,"Resend OTP could n't send before EXPIRE_MINS min ",expireTime);
							return false;
						}
						result = Long.compare(expireTime+TimeUnit.SECONDS.toMillis(120), currentTime);
						if(result < 0) {
							logger.log(Level.INFO,"Resend OTP could n't send after 2 min ",expireTime);
							return false;
						}
						row.set("RESEND_TIME",(Integer)row.get("RESEND_TIME") + 1);
						// The previous OTP is kept in LASTOTP, but getSMSOtp checks only
						// CURRENTOTP.
						row.set("LASTOTP",row.get("CURRENTOTP"));
						row.set("CURRENTOTP",pass);
						row.set("SESSION_ID",sessionId);
						row.set("CURRENTTIME", System.currentTimeMillis());
						// Each resend starts a fresh expiry window.
						row.set("EXPIRETIME", System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(EXPIRE_MINS));
						dataObj.updateRow(row);
					}
				} else {
					Row row = new Row("Ptrx_SMSOTPAuthDetails");
					row.set("SESSION_ID",sessionId);
					row.set("CURRENTOTP",pass);
					row.set("CURRENTTIME", System.currentTimeMillis());
					row.set("EXPIRETIME", System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(EXPIRE_MINS));
					// A first send starts the resend counter at 1.
					row.set("RESEND_TIME", 1);
					dataObj.addRow(row);
				}
				// Persists either the added row or the updated one.
				PersistenceHandler.persistence.update(dataObj);
				return true;
			}
		} catch (final Exception e) {
			logger.log(Level.INFO, e.getMessage());
		}
		return false;
	}

	/**
	 * <p>
	 *   Get SMSOTP of table Ptrx_SMSOTPAuthDetails against unique sessionId
	 * @param jscookei
	 * @return
	 * @throws Exception
	 */
	public static String getSMSOtp(String jscookei) throws Exception 
	{

		String smsOTP=null;
		String tableName="Ptrx_SMSOTPAuthDetails";
		try
		{	
			DataObject dataObj = PersistenceHandler.getObjects(tableName,new Criteria(new Column(tableName, "SESSION_ID"), jscookei, 0));
			if(dataObj.containsTable("Ptrx_SMSOTPAuthDetails")) 
			{
				Row row = dataObj.getRow("Ptrx_SMSOTPAuthDetails");
				Long expireOTP = (Long)row.get("EXPIRETIME");
				int result = Long.compare(expireOTP, System.currentTimeMillis());
				// The OTP still counts as valid at the exact expiry millisecond.
				if(result >= 0) {
					smsOTP=(String)row.get("CURRENTOTP");
				}
			}
			return smsOTP;
		} catch (Exception exp) {
			logger.log(Level.INFO, exp.getMessage());
		}
		return null;
	}
	/**
	 * <p>
	 * Get remaining time of particular otp
	 * @param jscookei
	 * @return remaining seconds of the otp
	 * @return if approaching expire time then return 0
	 * @throws Exception
	 */
	public static int getRemainingTimeForSMSOTP(String jscookei) throws Exception {
		String tableName="Ptrx_SMSOTPAuthDetails";
		try {	
			DataObject dataObj = PersistenceHandler.getObjects(tableName,new Criteria(new Column(tableName, "SESSION_ID"), jscookei, 0));
			if(dataObj.containsTable("Ptrx_SMSOTPAuthDetails")) {
				Row row = dataObj.getRow("Ptrx_SMSOTPAuthDetails");
				Long expireOTP = (Long)row.get("EXPIRETIME");
				// The remaining time is truncated to whole seconds, e.g. 45500 ms gives 45.
				Long smsOTP=expireOTP-System.currentTimeMillis();
				if(smsOTP <=0) {
					return 0;
				}
				return (int) TimeUnit.MILLISECONDS.toSeconds(smsOTP);
			}
			// A missing row, an expired OTP and a lookup error all return 0.
			return 0;
		} catch (Exception exp) {
			logger.log(Level.INFO, exp.getMessage());
		}
		return 0;
	}
	/**
	 * <p>
	 * Removes the stored OTP row of the session id
	 * from the db
	 * @throws Exception
	 */
	public static void deleteSMSOtp(String sessionId) throws Exception {
		try {
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SMSOTPAuthDetails",
					new Criteria(new Column("Ptrx_SMSOTPAuthDetails", "SESSION_ID"), sessionId, 0));
			// Only one row is removed. setSMSOtp updates an existing row for a session id rather
			// than adding another, so one row per key is expected.
			if(dataObj.containsTable("Ptrx_SMSOTPAuthDetails")) {
				Row row = dataObj.getRow("Ptrx_SMSOTPAuthDetails");
				dataObj.deleteRow(row);
				PersistenceHandler.update(dataObj);
			}
		} catch (final Exception e) {
			logger.log(Level.INFO, e.getMessage());
		}
	}

}
