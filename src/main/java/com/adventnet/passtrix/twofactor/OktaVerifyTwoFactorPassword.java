/*
 * Checks six-digit time-based one-time codes for the second login factor and draws the enrolment
 * QR code. Both validate forms load the user's secret through OktaVerifySecretKey, reject an empty
 * code and reject a code equal to the last accepted one. They then apply the configured
 * WINDOW_SIZE and call checkTOTPCode, which compares HMAC-SHA1 codes from verifyTOTPCode for
 * 30-second steps around the current time. The request form is the login check and records captcha
 * and session flags when it fails. The static form confirms enrolment by switching the user's TOTP
 * status on. window_size is static and shared by every caller.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base32;

public class OktaVerifyTwoFactorPassword extends TwoFactorAuthImpl {

	private static Logger logger = Logger.getLogger(OktaVerifyTwoFactorPassword.class.getName());

	/**
	 * Number of 30-second steps accepted on each side of the current step. With 3, seven codes are
	 * tried, covering about 90 seconds either way.
	 */
	private static int            window_size   = 3;  // default 3, allowed range 1 to 17
	
	/**
	 * A value out of range is ignored and the previous size is kept. Because the field is static,
	 * a change applies to every later check for all users.
	 */
	public static void setWindowSize(int s) {
		if( ( s >= 1 ) && ( s <= 17) ) {	// Upto 17 is allowed for a time skew up to 8 minutes.
			window_size = s;
		}
	}

	/**
	 * This method will be called internally for two factor authentication.
	 * @param userId	Input userId
	 * @param request	request carrying the code given by user for two factor auth
	 * @param response	response
	 * @return			returns whether the code is valid
	 */
	public boolean validate(Long userId, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		logger.info("calling method for validation ");

		boolean status = false;

		String password = request.getParameter("2factor_password");// No I18N
		OktaVerifySecretKey secretKey = OktaVerifySecretKey.getUserSecretKey(userId);
	
		// TOTP not yet enabled for this user: no code check
		if(!secretKey.isTotpStatus()){
			// A user who has not confirmed enrolment passes without a code being read; only the
			// user id is put on the request.
			request.setAttribute("USERID",userId);
			return true;
		}
		if("".equals(password)) {
			PMPCaptchaUtil.captchaCheck(request);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE"); // No I18N
			return false;
		}
		
		// Rejects the code last accepted for this user, so one code cannot be used twice even
		// while it is still inside the window.
		if( TwoFactorAuthUtils.isLastOTP(userId, password, "OktaAuth")){
			PMPCaptchaUtil.captchaCheck(request);
			request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.invalid_authenticator_code"));
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE"); // No I18N
			return false;
        }

        // Read on every call. A non-numeric setting throws NumberFormatException out of this
        // method, because only the code parse below is caught.
        String w_size = PMPUtils.getConfiguration("WINDOW_SIZE"); // No I18N
        if(w_size != null) {
            setWindowSize(Integer.parseInt(w_size));
        }

		long code = 0;
		
		try{
			// Codes are compared as numbers, so a code with leading zeros such as 012345 still
			// matches the generated value 12345.
			code = Long.parseLong(password);
		}
		catch(NumberFormatException ex){
			PMPCaptchaUtil.captchaCheck(request);
			request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.invalid_authenticator_code"));
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE"); // No I18N
			return false;
		}
		long time = System.currentTimeMillis();

		status = checkTOTPCode(secretKey.getSecret(), code, time);
		if(!status) {
			PMPCaptchaUtil.captchaCheck(request);
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE"); // No I18N
		} else {
			// On success the caller's IP goes to PMPCaptchaUtil.removeIPAddress, and this code is
			// stored as the last one used, which the reuse check above depends on.
			PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
			TwoFactorAuthUtils.updateLastOTP(userId, password, "OktaAuth");
		}
		return status;
	}

	/**
	 * Enrolment confirmation. Unlike the login form, it ignores the current TOTP status and turns
	 * every exception into false, including non-numeric input and a bad WINDOW_SIZE. On success it
	 * enables TOTP for the user.
	 */
	public static boolean validate(Long userId, String password){

		boolean status = false;

		if("".equals(password)) {
			return false;
		}
		if(TwoFactorAuthUtils.isLastOTP(userId, password, "OktaAuth")){
			return  false;
        }

		try {
			OktaVerifySecretKey secretKey = OktaVerifySecretKey.getUserSecretKey(userId);

		long code = Long.parseLong(password);
		long time = System.currentTimeMillis();

        String w_size = PMPUtils.getConfiguration("WINDOW_SIZE"); // No I18N
        if(w_size != null) {
            setWindowSize(Integer.parseInt(w_size));
        }

        status = new OktaVerifyTwoFactorPassword().checkTOTPCode(secretKey.getSecret(), code, time);
        if(status) {
	        	TwoFactorAuthUtils.updateLastOTP(userId, password, "OktaAuth");
	        	// This only changes the local object; the next call is what stores the enabled
	        	// flag.
	        	secretKey.setTotpStatus(true);
        		TwoFactorAuthUtils.updateUserOktaTotpStatus(userId, true);
        	}

		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		return status;
	}

	/**
	 * Decodes the Base32 secret and checks each step from t-window_size to t+window_size,
	 * returning at the first match. For example, timeMsec 90000 gives t = 3, so with a window of 3
	 * the steps 0 through 6 are tried. The step length is fixed at 30 seconds whatever the key's
	 * timePeriod is.
	 */
	public boolean checkTOTPCode(String secret, long code, long timeMsec)
			{

		long hash = 0;

		// convert secret from b32 to binary bytes
		Base32 codec = new Base32();
		byte[] decodedKey = codec.decode(secret);

		// generate TOTP(s) for some seconds around network provided time
		long t = (timeMsec / 1000) / 30;

		for (int i = -window_size; i <= window_size; ++i) {
			try {
				// generate TOTP for current timestep
				hash = verifyTOTPCode(decodedKey, t + i);
			} catch (Exception e) {
				// Any HMAC failure stops the whole check with a RuntimeException instead of
				// skipping that step.
				e.printStackTrace();
				// pass exception up
				throw new RuntimeException(e.getMessage());
			}

			// when match generated at given timestep the user must have the
			// secret!
			if (hash == code) {
				return true;
			}
		}

		// no match
		return false;
	}

	/**
	 * Generate a TOTP code from the provided secret key a given timestamp
	 *
	 *
	 * @return numeric TOTP/HOTP code
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws java.security.InvalidKeyException
	 */

	private static int verifyTOTPCode(byte key[], long t)
			throws NoSuchAlgorithmException, InvalidKeyException {
		// Writes t as an 8-byte big-endian counter, so t = 3 becomes seven zero bytes followed by
		// 3.
		byte data[] = new byte[8];
		long value = t;
		for (int i = 8; i-- > 0; value >>>= 8) {
			data[i] = (byte) value;
		}

		SecretKeySpec signKey = new SecretKeySpec(key, "HmacSHA1");// No I18N
		Mac mac = Mac.getInstance("HmacSHA1");// No I18N
		mac.init(signKey);
		byte[] hash = mac.doFinal(data);

		// The low 4 bits of the last of the 20 HMAC-SHA1 bytes choose an offset from 0 to 15, so
		// the four bytes read from that offset always fall inside the array.
		int offset = hash[20 - 1] & 0xF;

		// We're using a long because Java hasn't got unsigned int.
		long truncatedHash = 0;
		for (int i = 0; i < 4; ++i) {
			truncatedHash <<= 8;
			// We are dealing with signed bytes:
			// we just keep the first byte.
			truncatedHash |= (hash[offset + i] & 0xFF);
		}

		// Clearing the top bit leaves a positive 31-bit value, and the modulus keeps six digits;
		// for example, 0x12345678 = 305419896 gives 419896.
		truncatedHash &= 0x7FFFFFFF;
		truncatedHash %= 1000000;

		return (int) truncatedHash;	
	}
	
	/**
	 * Deletes the image at server.home/webapps/<home directory>/totp/<userid>.png if it exists; a
	 * missing file is not an error.
	 */
	public static void deleteQRBarCode(long userid) throws Exception {
		String home = PasstrixliteUtil.getSystemProperty("server.home");// No I18N
		String fileName = home + File.separator + "webapps" +  File.separator + ProductUtil.getHomeDirectory() + File.separator + "totp" + File.separator + userid + ".png";  // No I18N
		File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * Returns null if secKey is null, and also after logging any exception thrown while building
	 * the label or the image.
	 */
	public static BufferedImage generateQRBarCode(OktaVerifySecretKey secKey) throws Exception{
		BufferedImage bufferedImage = null;
		try{
			if(secKey != null){
				String str = "otpauth://totp/%s?secret=%s&period=%s"; // No I18N
				String customLabel = PasstrixliteUtil.getSystemProperty("MFA.customservername");
				String userNameandID = PMPUtils.getUserName(secKey.getUserId())+ "_" + secKey.getUserId();  // No I18N
				// When MFA.customservername is set, it replaces the stored label with that name, a
				// colon, then the user name, an underscore and the user id.
				String label = customLabel!=null?customLabel + ":" + userNameandID:secKey.getKeyLabel();
				boolean isMSP = MSPUtil.isMSPEnabled;
				OrganizationUtil.getMSPOrgId();
				// When MSPUtil.isMSPEnabled is set, the name of the organization whose id is held
				// in the thread-local is appended after another colon.
				if(isMSP) {
					Long orgId = null;
					orgId = MSPUtil.getOrgIdLongFromThreadLocal();
					label = label + ":" + OrganizationUtil.getOrganizationName(orgId);
				}


				String frmStr = String.format(str,PasstrixliteUtil.encodeURL(label, false), secKey.getSecret(),secKey.getTimePeriod());
				int h = 200;
				int w = 200;
				Writer writer = new QRCodeWriter(); 
				BitMatrix matrix = writer.encode(frmStr, BarcodeFormat.QR_CODE, w, h);
				bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
			}
		}
		catch (Exception ex) {
			logger.log(Level.WARNING,"Exception in generating barcode :: ",ex);// No I18N
		}
		return bufferedImage;
	}
}
