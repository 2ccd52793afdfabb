/*
 * Checks six-digit time-based codes against the user's stored secret and draws the QR code used to
 * enroll that secret. The request validate reads the typed code, refuses a code that isLastOTP
 * flags, applies the configured window size and calls checkTOTPCode, updating captcha tracking and
 * the session login flag on each outcome. The static validate runs the same check for enrollment
 * and, on success, marks TOTP as confirmed. checkTOTPCode tries each 30-second step around the
 * given time through verifyTOTPCode, which computes the HMAC-SHA1 code for one step.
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

public class MicrosoftTwoFactorPassword extends TwoFactorAuthImpl {

    private static Logger logger = Logger.getLogger(MicrosoftTwoFactorPassword.class.getName());
    /**
     * Number of 30-second steps checked on each side of the current one. It is static and shared
     * by every instance and thread, so a value set by one call stays in force for all later calls.
     */
    private static int window_size = 3;

    /**
     * Values outside 1 to 17 are ignored and the previous size is kept; a size of 3 checks 7
     * steps, which covers about 3.5 minutes of codes.
     */
    public static void setWindowSize(int s) {
        if (s >= 1 && s <= 17) {
            window_size = s;
        }

    }

    /** Validates the OTP by retrieving it from the request parameter and
     * checking it against the user's TOTP secret.
     * @param userId
     * @return true if authenticated
     * @throws Exception
     */
     public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        logger.info("calling method for validation ");
        boolean status=false;
        String password = request.getParameter("2factor_password");
        // For a user with no stored row, this call creates one with TOTP off, so the branch below
        // returns true.
        MicrosoftSecretKey secretKey=MicrosoftSecretKey.getUserSecretKey(userId);
        if(secretKey.isTotpStatus()==false){
        	// TOTP not yet verified for this user; pass the user id on
        	request.setAttribute("USERID", userId);
        	return true;
        }     
        if(password != null && !"".equals(password) )
        {
        	// A code that isLastOTP flags for type MSAuth is refused like a wrong one, before it
        	// is even parsed.
        	if(TwoFactorAuthUtils.isLastOTP(userId, password, "MSAuth")) {
            	PMPCaptchaUtil.captchaCheck( request );
            	request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.invalid_authenticator_code"));
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
                return false;
            }        	
        	
        	// WINDOW_SIZE from the configuration, when set, changes the shared window for every
        	// later check; a non-numeric value throws out of this method because parseInt sits
        	// outside the try.
        	String w_size = PMPUtils.getConfiguration("WINDOW_SIZE");
        	if(w_size != null) {
        		setWindowSize(Integer.parseInt(w_size));
        	}
        	long code = 0;
        
            try {
                // Any non-digit text fails here, but a leading zero is fine: "012345" parses to
                // 12345, which is what verifyTOTPCode returns for that code.
                code = Long.parseLong(password);
            } catch (NumberFormatException ex) {
                PMPCaptchaUtil.captchaCheck( request );
                request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.invalid_authenticator_code"));
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
                return false;
            }
	        long time = System.currentTimeMillis();
	        status = checkTOTPCode(secretKey.getSecret(), code, time);
	        if(status == false)
			{
	        	PMPCaptchaUtil.captchaCheck(request);
				PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
			}
			else
			{
			    PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
                            // The accepted code is recorded with updateLastOTP under MSAuth, the
                            // same type that isLastOTP is asked about above.
                            TwoFactorAuthUtils.updateLastOTP(userId, password, "MSAuth");
			}
	        
        }
        else
        {
        	// A missing or empty code fails without reading the secret.
        	PMPCaptchaUtil.captchaCheck( request );
        	PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
            return false;
        }
        return status;
    }

     	/**
     	 * Validates the time based one-time password.
     	 * @param userId
     	 * @param password
     	 * @return true if the validation is successful, otherwise false.
     	 */
     public static boolean validate(Long userId, String password) {
        // This is the enrollment path: unlike the request version, it checks the code even while
        // TOTP is off. A match sets totpStatus on the object and in storage, after which the
        // request version checks codes for this user.
        boolean status = false;
        if(password==null || "".equals(password)){
            return false;
        }
        if(TwoFactorAuthUtils.isLastOTP(userId, password, "MSAuth")) {			       	
            return false;
        }
        try {
            MicrosoftSecretKey secretKey = MicrosoftSecretKey.getUserSecretKey(userId);
            long code = Long.parseLong(password);
            long time = System.currentTimeMillis();
            String w_size = PMPUtils.getConfiguration("WINDOW_SIZE");
            if (w_size != null) {
                setWindowSize(Integer.parseInt(w_size));
            }
            MicrosoftTwoFactorPassword auth=new MicrosoftTwoFactorPassword();
            status = auth.checkTOTPCode(secretKey.getSecret(), code, time);
            if(status) {
            	TwoFactorAuthUtils.updateLastOTP(userId, password, "MSAuth");
            	secretKey.setTotpStatus(true);
            	TwoFactorAuthUtils.updateUserMSTotpStatus(userId,true);
            }
        } catch (Exception ex) {
            // Bad numbers, lookup errors and the RuntimeException from checkTOTPCode all end up
            // here and give false.
            ex.printStackTrace();
        }
        return status;
    }
   
     /*
     	Validates the time-based one-time password.
      */
     public boolean checkTOTPCode(String secret, long code, long timeMsec) {
        // Decodes the Base32 secret back to the raw key bytes.
        Base32 codec = new Base32();
        byte[] decodedKey = codec.decode(secret);
        // convert unix time into a 30 second "window"
        // this is per the TOTP spec (see the RFC for details)
        long t = (timeMsec / 1000L) / 30L;
        // Window is used to check codes generated in the near past.
        // You can use this value to tune how far you're willing to go.
        for (int i = -window_size; i <= window_size; ++i) {
            // For example, timeMsec 95000 gives step 3, and with window_size 3 the steps 0 through
            // 6 are tried in order, stopping at the first match.
            long hash;
            try {
                hash = verifyTOTPCode(decodedKey, t + i);
            } catch (Exception e) {
                // Yes, this is bad form - but
                // the exceptions thrown would be rare and a static
                // configuration problem
                e.printStackTrace();
                // A failed HMAC setup becomes an unchecked exception that carries only the
                // message.
                throw new RuntimeException(e.getMessage());
            }
            if (hash == code) {
                return true;
            }
        }
        // The validation code is invalid.
        return false;
    }

    /**
     * Computes the code for one time step. The step is written as 8 big-endian bytes and signed
     * with HMAC-SHA1 under the key, then four hash bytes chosen by the last hash byte become the
     * number; step 3, for example, is signed as seven zero bytes followed by 03.
     */
    private static int verifyTOTPCode(byte[] key, long t) throws NoSuchAlgorithmException, InvalidKeyException {
        byte[] data = new byte[8];
        long value = t;
        for (int i = 8; i-- > 0; value >>>= 8) {
            data[i] = (byte) value;
        }
        SecretKeySpec signKey = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signKey);
        byte[] hash = mac.doFinal(data);
        // SHA-1 gives 20 bytes, and the low four bits of the last one give an offset from 0 to 15,
        // so bytes offset to offset+3 stay inside the hash; a last byte of 0x5A reads bytes 10 to
        // 13.
        int offset = hash[20 - 1] & 0xF;

        // We're using a long because Java hasn't got unsigned int.
        long truncatedHash = 0;
        for (int i = 0; i < 4; ++i) {
            truncatedHash <<= 8;
            // We are dealing with signed bytes:
            // we just keep the first byte.
            truncatedHash |= (hash[offset + i] & 0xFF);
        }
        // Clearing the top bit keeps the value non-negative, and the remainder keeps the last six
        // decimal digits, 0 to 999999.
        truncatedHash &= 0x7FFFFFFF;
        truncatedHash %= 1000000;
        return (int) truncatedHash;
    }

    /**
     * Removes server.home/webapps/<home directory>/totp/<userid>.png if it exists; a missing file
     * does nothing, and a failed delete is not reported.
     */
    public static void deleteQRBarCode(long userid) throws Exception {
        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String fileName = home + File.separator + "webapps" + File.separator + ProductUtil.getHomeDirectory() + File.separator + "totp" + File.separator + userid + ".png";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null when secKey is null or when encoding fails, in which case the failure is only
     * logged.
     */
    public static BufferedImage generateQRBarCode(MicrosoftSecretKey secKey) throws Exception {
        BufferedImage bufferedImage = null;
        try {
            if (secKey != null) {
                //Format of the url
                String urlFormat = "otpauth://totp/%s?secret=%s&period=%s";
                String customLabel = PasstrixliteUtil.getSystemProperty("MFA.customservername");
                String userNameandID=PMPUtils.getUserName(secKey.getUserId())+"_"+secKey.getUserId();
                //This is to avoid conflicts as labels needs to be unique for
                //adding alternate accounts
                String label = (customLabel != null) ? (customLabel + ":" + userNameandID) : secKey.getKeyLabel();
                Long orgId = null;
                boolean isMSP = MSPUtil.isMSPEnabled;
                OrganizationUtil.getMSPOrgId();
                // In MSP mode, the name of the organization whose id is set on the current thread
                // is appended to the label.
                if(isMSP){
                	orgId=Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                	label=label+":"+OrganizationUtil.getOrganizationName(orgId);
                }                            
                //Generate the url conforming the pattern.
                String frmStr = String.format(urlFormat, PasstrixliteUtil.encodeURL(label, false), secKey.getSecret(), secKey.getTimePeriod());
                int h = 200;
                int w = 200;
                Writer writer = new QRCodeWriter();
                // Encodes the URL as a 200 by 200 QR matrix, which is then turned into a
                // black-and-white image.
                BitMatrix matrix = writer.encode(frmStr, BarcodeFormat.QR_CODE, w, h);
                bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in generating barcode :: ", ex);
        }
        return bufferedImage;
    }
}
