/*
 * Handles a request to resend an SMS one-time password during two-factor login. resendSMSOtp
 * checks, in order, that SMS two-factor is enabled and that firstFactorSecretKey and secondFactor
 * are both present. Each failed check gives an error response with its own code.
 * validateAndUpdateTimestamp then compares the supplied key with the decrypted key stored for the
 * user. A new SMS is sent only when that returns a positive userId equal to the one in the
 * request.
 */
package com.adventnet.passtrix.restapi.utils.tfa;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.twofactor.SMSTwoFactorPassword;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class PMPAPITfaUtil {
	private static Logger log = Logger.getLogger(PMPAPITfaUtil.class.getName());
	
	/**
	 * The resend wait time equals the SMS password expiry, in minutes.
	 */
	public static Long getWaitTimeToResendOTP() {
		return SMSTwoFactorPassword.EXPIRE_MINS.longValue(); 
	}
	
	public static JSONObject resendSMSOtp(JSONObject requestParams, String jsession) throws Exception {
		JSONObject response = null;
		String firstFactorSecretKey = requestParams.optString("firstFactorSecretKey", null);
		String secondFactor = requestParams.optString("secondFactor", null);
		// optLong gives 0 when userId is absent. A 0 id then never passes the positive-id check
		// below.
		Long userIdFromAPI = requestParams.optLong("userId");
		
		if(!TwoFactorAuthUtils.isTwoFactorEnabled("SMSPASSWORD_AUTH")) {
			response = JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.restapi.tfa.resendsmsotp.notsupportedTfa.response"), 
					40021);			
		}
		else if(!PMPUtils.isValidString(firstFactorSecretKey)) {
			response = JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[] { "firstFactorSecretKey" }), 
					40010);
		}
		else if(!PMPUtils.isValidString(secondFactor)) {
			response = JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[] {"secondFactor"}), 
					40010);
		}
		else {
			// resp is either {"userId": id} or an error response. An error response has no userId,
			// so optLong returns 0 and the error is passed back unchanged.
			JSONObject resp = validateAndUpdateTimestamp(firstFactorSecretKey, userIdFromAPI);
			Long userId = resp.optLong("userId");
			if(userId != null && userId > 0) {
				// A mismatch with the id sent in the request is rejected with code 52010.
				if (!userId.equals(userIdFromAPI)) {
				response = JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.restapi.tfa.resendsmsotp.invalidUserId.failure.response"), 
						52010);
				}
				else {
					boolean returnStatus = SMSTwoFactorPassword.sendSMSMessage(userId, jsession);
					if(returnStatus) {
						response = JSONOutputUtils.setSuccessStatus(I18NUtil.getMsg("java.restapi.tfa.resendsmsotp.success.response"), 20000, Response.Status.OK);
					}
					else {
						// A failed send is still reported with HTTP OK, but with code 40000 and a
						// fixed failure message.
						response = JSONOutputUtils.setErrorStatus(RestAPIConstants.FAILURE_RESEND_SMS_OTP, 40000, Response.Status.OK);
					}
				} }
			else {
				response = resp;
			}
		}
		return response;
	}
	
	/**
	 * Loads the stored first-factor secret key row for the user and decrypts it. On an exact match
	 * it returns an object holding the given userId; otherwise it returns an error response.
	 */
	private static JSONObject validateAndUpdateTimestamp(String firstFactorSecretKey, Long userId) throws Exception {
		DataObject dobj = PMPAPIUtil.getFromFirstFactorSecretKey(userId);
		// No stored key for the user gives error 40041.
		if(!dobj.containsTable("Ptrx_FirstFactorSecretKey")) {
			return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.restapi.tfa.resendsmsotp.invalidSecretKey.failure.response"), 
					40041);
		}

		Row secretKeyRow = dobj.getFirstRow("Ptrx_FirstFactorSecretKey");
		String secretKey = PasstrixCryptoUtil.decrypt((String) secretKeyRow.get("SECRETKEY"));

		// Requires an exact, case-sensitive match. A wrong key returns the same 40041 code as a
		// missing key.
		if (!secretKey.equals(firstFactorSecretKey)) {
			return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.restapi.tfa.resendsmsotp.invalidSecretKey.failure.response"),
					40041);
		}
		
		JSONObject result = new JSONObject();
		result.put("userId", userId);
		return result;
	}
	
}
