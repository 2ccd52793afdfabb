/*
 * Checks a YubiKey one-time password as the second login factor. There are two forms: one reads
 * the OTP and username from an HTTP request, and the other takes them as arguments. Both turn the
 * OTP into a public id and bind that id to the user on first use. After that, the id must equal
 * the stored one. The request form also removes the client IP through PMPCaptchaUtil on success.
 * On any failure it runs the captcha check, sets a generic error description and sets the session
 * login flag to "FALSE".
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class YubiKeyTwoFactor extends TwoFactorAuthImpl {
	private static Logger logger = Logger.getLogger(YubiKeyTwoFactor.class.getName());

    @Override
    public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) {
        String otp = request.getParameter("2factor_password");
        String username = request.getParameter("j_username");
        try {
            // A non-null result is treated as a valid OTP and is the key's public id; null sends
            // control to the shared failure path.
            String publicId = TwoFactorAuthUtils.validateYubiKeyOTP(otp);
            if(publicId!=null){
                String yubiKeyId = TwoFactorAuthUtils.getYubiKeyIdForUser(userId);
                // First-use enrollment: with no stored id, the id from this OTP is saved and
                // accepted, so later logins must come from the same key.
                if(yubiKeyId == null){
                    TwoFactorAuthUtils.setYubiKeyIdForUser(userId, publicId);
                    PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
                    logger.log(Level.SEVERE, "YubiKey publicId has been updated successfully for the user  " + username);
                    return true;
                }
                else if(publicId.equals(yubiKeyId)){
                    PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
                    return true;
                }
                // After this, control falls through to the shared failure path, which replaces
                // this ResultDesc with the generic "Invalid YubiKey OTP" text.
                request.setAttribute("ResultDesc",I18NUserUtil.getMsg("YubiKey OTP doesn't match with publicKeyId of the user "));
                logger.log(Level.SEVERE, "YubiKey OTP doesn't match with publicKeyId of the user " + username);
            }
            else{
            	logger.log(Level.SEVERE, "Yubikey validation failed for" + username);
            }
        } catch (Exception e) {
        	// Any exception from validation or storage is logged and treated as a failed login
        	// rather than passed to the caller.
        	logger.log(Level.SEVERE,"Exception in YubiKey validate method : "+e.getMessage(),e);
        }
        // Shared failure path, reached by a rejected OTP, a public id that does not match, or an
        // exception.
        PMPCaptchaUtil.captchaCheck(request);
        request.setAttribute("ResultDesc","Invalid YubiKey OTP");
        PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
        return false;
    }
    /**
     * Same enrollment and match rules as the request form, but with no captcha, request or session
     * side effects; only true or false comes back.
     */
    @Override
    public boolean validate(Long userId, String userName, String secondPassword) {
    	try {
    		String publicId = TwoFactorAuthUtils.validateYubiKeyOTP(secondPassword);
            if(publicId!=null){
                String yubiKeyId = TwoFactorAuthUtils.getYubiKeyIdForUser(userId);
                if(yubiKeyId == null){
                    TwoFactorAuthUtils.setYubiKeyIdForUser(userId, publicId);
					logger.log(Level.SEVERE, "YubiKey publicId has been updated successfully for the user  " + userName);
                    return true;
                }
                else if(publicId.equals(yubiKeyId)){
                    return true;
                }
				logger.log(Level.SEVERE, "YubiKey OTP doesn't match with publicKeyId of the user " + userName);
            }
            else{
				logger.log(Level.SEVERE, "Yubikey validation failed for" + userName);
            }
        } catch (Exception e) {
        	logger.log(Level.SEVERE,"Exception in YubiKey validate method : "+e.getMessage(),e);
        }
        return false;
    }
}
