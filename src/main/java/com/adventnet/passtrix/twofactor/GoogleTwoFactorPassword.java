/*
 * Checks six-digit time-based codes from an authenticator app against each user's stored Base32
 * secret, and draws the QR code users scan to enrol. Both validate methods reject an empty code or
 * a repeat of the last accepted one, refresh the shared window size from WINDOW_SIZE, and call
 * checkTOTPCode, which tries each 30-second step in the window through verifyTOTPCode. The
 * request-based validate serves login and updates captcha tracking and the login flag. The static
 * one serves enrolment and also switches the user's TOTP status on, and both save an accepted code
 * as the last one so it cannot be used twice.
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

public class GoogleTwoFactorPassword extends TwoFactorAuthImpl {

    private static Logger logger = Logger.getLogger(GoogleTwoFactorPassword.class.getName());
    /**
     * Static, so it is shared by all instances and threads; the default 3 accepts 3 steps before
     * and after the current one, 7 steps or about ±90 seconds.
     */
    private static int window_size = 3;

    /**
     * Values outside 1 to 17 are ignored and the previous size stays; 17 allows 35 steps, roughly
     * ±8.5 minutes.
     */
    public static void setWindowSize(int s) {
        if (s >= 1 && s <= 17)
            window_size = s;
    }
    
    //Use this method for sending validation password requests 

    @Override
    public boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Users whose TOTP status is off pass without a code, with USERID set on the request;
        // every false path below runs the captcha check and sets PMP_LOGIN_FLAG to FALSE.
        logger.info("calling method for validation ");
        boolean status = false;
        String password = request.getParameter("2factor_password");
        SecretKey secretKey = SecretKey.getUserSecretKey(userId);
        if (!secretKey.isTotpStatus()) {
            request.setAttribute("USERID",userId);
            return true;
        }
        if (password != null && !password.equals("")) {
            // A replay of the last accepted code is rejected before any time check.
            if (TwoFactorAuthUtils.isLastOTP(userId, password, "GAuth")) {
                PMPCaptchaUtil.captchaCheck(request);
                request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.invalid_authenticator_code"));
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
                return false;
            }
            String w_size = PMPUtils.getConfiguration("WINDOW_SIZE");
            // A non-numeric WINDOW_SIZE throws NumberFormatException out of this method.
            if (w_size != null)
                setWindowSize(Integer.parseInt(w_size));
            long code;
            try {
                // Leading zeros are lost, e.g. "012345" becomes 12345, which still matches because
                // verifyTOTPCode returns a number, not a padded string.
                code = Long.parseLong(password);
            }
            catch (NumberFormatException ex) {
                PMPCaptchaUtil.captchaCheck(request);
                request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.invalid_authenticator_code"));
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
                return false;
            }
            long time = System.currentTimeMillis();
            status = checkTOTPCode(secretKey.getSecret(), code, time);
            if (!status) {
                PMPCaptchaUtil.captchaCheck(request);
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
            }
            else {
                PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
                // Saving the code here is what lets isLastOTP reject it on the next attempt.
                TwoFactorAuthUtils.updateLastOTP(userId, password, "GAuth");
            }
            return status;
        }
        else {
            PMPCaptchaUtil.captchaCheck(request);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, "PMP_LOGIN_FLAG", "FALSE");
        }
        return false;
    }

    /**
     * On a match, TOTP is also marked on in the key object and in storage. Any exception, such as
     * a non-numeric code, is printed, and the status reached so far is returned.
     */
    public static boolean validate(Long userId, String password) {
        boolean status = false;
        if (password == null || "".equals(password) || TwoFactorAuthUtils.isLastOTP(userId, password, "GAuth")) {
            return false;
        }
        try {
            SecretKey secretKey = SecretKey.getUserSecretKey(userId);
            long code = Long.parseLong(password);
            long time = System.currentTimeMillis();
            String w_size = PMPUtils.getConfiguration("WINDOW_SIZE");
            if (w_size != null)
                setWindowSize(Integer.parseInt(w_size));

            status = new GoogleTwoFactorPassword().checkTOTPCode(secretKey.getSecret(), code, time);
            if (status) {
                TwoFactorAuthUtils.updateLastOTP(userId, password, "GAuth");
                secretKey.setTotpStatus(true);
                TwoFactorAuthUtils.updateUserTotpStatus(userId, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return status;
    }

    /**
     * Example: at timeMsec 90,000, t is 90 / 30 = 3, so with window_size 3 steps 0 to 6 are tried,
     * returning on the first match. A failure inside verifyTOTPCode is rethrown as
     * RuntimeException.
     */
    public boolean checkTOTPCode(String secret, long code, long timeMsec) {
        Base32 codec = new Base32();
        byte[] decodedKey = codec.decode(secret);
        // convert unix msec time into a 30 second "window"
        // Codes up to window_size 30-second steps away from now are
        // accepted to correct for clock skew.
        // This is the current time-step, it is then used to compute
        // the previous and next time sets
        long t = (timeMsec / 1000L) / 30L;

        for (int i = -window_size; i <= window_size; ++i) {

            long hash;
            try {
                hash = verifyTOTPCode(decodedKey, t + i);
            }
            catch (Exception e) {
                e.printStackTrace();                
                throw new RuntimeException(e.getMessage());
            }
            if (hash == code) {
                return true;
            }
        }
        return false;
    }

    private static int verifyTOTPCode(byte[] key, long t) throws NoSuchAlgorithmException, InvalidKeyException {
        byte[] data = new byte[8];
        long value = t;
        // Writes t as 8 bytes big-endian, last index first; e.g. t = 3 gives seven zero bytes and
        // then 3.
        for (int i = 8; i-- > 0; value >>>= 8) {
            data[i] = (byte)value;
        }
        SecretKeySpec signKey = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signKey);
        byte[] hash = mac.doFinal(data);
        // HMAC-SHA1 yields 20 bytes, so hash[19] is the last one; its low 4 bits give an offset of
        // 0 to 15, and the four bytes read from there end at index 18 at most.
        int offset = hash[19] & 0xf;
        long truncatedHash = 0;
        for (int j = 0; j < 4; ++j) {
            truncatedHash <<= 8;
            // We are dealing with signed bytes:
            // we just keep the first byte.
            truncatedHash |= (hash[offset + j] & 0xFF);
        }
        // Clearing the top bit makes the 31-bit value non-negative, and the modulo keeps the low
        // six decimal digits, 0 to 999999.
        truncatedHash &= 0x7FFFFFFF;
        truncatedHash %= 1000000;
        return (int)truncatedHash;
    }
    
    /**
     * Removes server.home/webapps/<home directory>/totp/<userid>.png if it exists; the result of
     * delete is ignored.
     */
    public static void deleteQRBarCode(long userid) throws Exception {
        String home =PasstrixliteUtil.getSystemProperty("server.home");
        String fileName = home + File.separator + "webapps" + File.separator +ProductUtil.getHomeDirectory()+ File.separator +"totp" + File.separator + userid +".png";
        File file = new File(fileName);
        if (file.exists())
            file.delete();
    }

    /**
     * Returns null when secKey is null or any step fails, with the failure logged as a warning.
     */
    public static BufferedImage generateQRBarCode(SecretKey secKey) throws Exception {
        BufferedImage bufferedImage = null;
        try {
            if (secKey != null) {
                String urlFormat = "otpauth://totp/%s?secret=%s&period=%s";
                String customLabel = PasstrixliteUtil.getSystemProperty("MFA.customservername");
                String userNameandID = PMPUtils.getUserName(secKey.getUserId()) +"_" +secKey.getUserId();
                // With MFA.customservername set, the label is that name, a colon, then user name
                // and id joined by an underscore; otherwise the key's own label is used. In MSP
                // mode the organisation name from the thread-local is appended after another
                // colon.
                String label = (customLabel != null ? customLabel + ":" + userNameandID : secKey.getKeyLabel());
                boolean isMSP = MSPUtil.isMSPEnabled;
                OrganizationUtil.getMSPOrgId();
                if (isMSP) {
                    Long orgId = null;
                    orgId=MSPUtil.getOrgIdLongFromThreadLocal();
                    label= label + ":"+OrganizationUtil.getOrganizationName(orgId);
                }
               
                String frmStr = String.format(urlFormat,PasstrixliteUtil.encodeURL(label,false), secKey.getSecret(), secKey.getTimePeriod());
                int h = 200;
                int w = 200;
                Writer writer = new QRCodeWriter();
                BitMatrix matrix = writer.encode(frmStr, BarcodeFormat.QR_CODE, w, h);
                bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
            }
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "Exception in generating barcode :: ", ex);
        }
        return bufferedImage;
    }

}
