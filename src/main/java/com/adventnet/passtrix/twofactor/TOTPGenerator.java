/*
 * Computes time-based one-time codes per RFC 6238. The public methods read the clock and pass it
 * to the package-private ones, which take the time in milliseconds, so a fixed time always gives
 * the same code. verifyTOTP calls generateTOTP once for each time step in the window and compares
 * the strings.
 */
package com.adventnet.passtrix.twofactor;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

/**
 * Time-based one-time passwords (RFC 6238) from a Base32 secret.
 */
public class TOTPGenerator {

    /**
     * The code for the current time step.
     *
     * @param base32Secret the shared secret, Base32 (either case)
     * @param algorithm    the Mac name: HmacSHA1, HmacSHA256 or HmacSHA512
     * @param periodSeconds the length of a time step
     * @param digits       the number of digits of the code
     */
    public static String generateTOTP(String base32Secret, String algorithm, int periodSeconds, int digits) throws GeneralSecurityException {
        return generateTOTP(base32Secret, algorithm, periodSeconds, digits, System.currentTimeMillis());
    }

    /**
     * Whether the code is the one of the current time step or of up to window steps before or
     * after it (for clocks a little apart).
     */
    public static boolean verifyTOTP(String base32Secret, String algorithm, int periodSeconds, int digits, String code, int window) throws GeneralSecurityException {
        return verifyTOTP(base32Secret, algorithm, periodSeconds, digits, code, window, System.currentTimeMillis());
    }

    static boolean verifyTOTP(String base32Secret, String algorithm, int periodSeconds, int digits, String code, int window, long timeMillis) throws GeneralSecurityException {
        // A null code or a negative window runs no step and gives false. Window 1 with 30-second
        // steps tries the time 30 seconds before, the time itself and 30 seconds after.
        for (int step = -window; step <= window && code != null; step++) {
            if (code.equals(generateTOTP(base32Secret, algorithm, periodSeconds, digits, timeMillis + step * periodSeconds * 1000L))) {
                return true;
            }
        }
        return false;
    }

    static String generateTOTP(String base32Secret, String algorithm, int periodSeconds, int digits, long timeMillis) throws GeneralSecurityException {
        // At most 10 digits: the truncated value is below 2^31, about 2.1 billion, so more digits
        // would only add leading zeros.
        if (base32Secret == null || periodSeconds <= 0 || digits < 1 || digits > 10) {
            throw new GeneralSecurityException("Invalid TOTP parameters"); //No I18N
        }
        // Trimmed and upper-cased, so lower-case or padded input decodes; text that decodes to
        // nothing is rejected below.
        byte[] key = new Base32().decode(base32Secret.trim().toUpperCase());
        if (key.length == 0) {
            throw new GeneralSecurityException("Empty TOTP secret"); //No I18N
        }
        // Example: 59,000 ms with 30-second steps is 59 s, which is step 1.
        long step = (timeMillis / 1000L) / periodSeconds;
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        // The step goes in as an 8-byte big-endian counter.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        // Dynamic truncation: the low 4 bits of the last byte pick an offset from 0 to 15, and the
        // four bytes from there fit inside any of the three hash lengths.
        int offset = hash[hash.length - 1] & 0x0f;
        // The top bit is masked, so the value is a non-negative 31-bit number.
        long binary = ((hash[offset] & 0x7fL) << 24) | ((hash[offset + 1] & 0xffL) << 16) | ((hash[offset + 2] & 0xffL) << 8) | (hash[offset + 3] & 0xffL);
        long code = binary % (long) Math.pow(10, digits);
        StringBuilder sb = new StringBuilder(Long.toString(code));
        // Left-pads the code: 42 with 6 digits becomes 000042.
        while (sb.length() < digits) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
