/*
 * Decrypts an encrypted database password with PasstrixCryptoUtil.decryptStandAlone; a null input
 * throws, while a failed decryption is logged and yields null.
 */
package com.adventnet.passtrix.db;

import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DecryptDBPassword {

	private static final Logger LOGGER = Logger.getLogger(DecryptDBPassword.class.getName());

	public String getDecryptedPassword(String encPassword) throws Exception {
		String decryptedPassword = null;
		if (encPassword != null) {
			try {
				LOGGER.log(Level.INFO, "Entering into decrypt mechanism");
				decryptedPassword = PasstrixCryptoUtil.decryptStandAlone(encPassword);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception ocuured while decrypt the password from pmp_rr.conf file",
						e.getMessage());
			}
		} else {
			throw new Exception("Password should not be Null");
		}
		// A null result here means decryption threw, so callers must check for null before using
		// the value.
		return decryptedPassword;
	}
}
