/*
 * Supplies database passwords to the persistence layer by overriding DefaultDBPasswordProvider:
 * getPassword decrypts a value given as a raw string or as the "password" entry of a Properties
 * object, and getEncryptedPassword encrypts a plaintext password for storage. The key is chosen
 * from runtime state checked in a fixed order: a restore_started marker under server.home/bin,
 * then the database-password-encrypted flag, then whether a migration pack is processing (which
 * uses the generated variable key through PMPAPI), then whether a master encryption key can be
 * read. Both methods log and swallow exceptions and return the input unchanged instead of failing.
 */
package com.adventnet.passtrix.db;

import com.adventnet.passtrix.db.backuprestore.PMPBackupPasswordProvider;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickey.crypto.DefaultDBPasswordProvider;
import com.zoho.mickey.exception.PasswordException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPDefaultDBPasswordProvider extends DefaultDBPasswordProvider {

	private static final Logger LOGGER = Logger.getLogger(PMPDefaultDBPasswordProvider.class.getName());

	@Override
	public String getPassword(Object context) throws PasswordException {
		if (context == null) {
			// A null context yields null, while an unrecognised context type throws
			// PasswordException below.
			return null;
		}

		String encPass = null;
		if (context instanceof String) {
			encPass = (String) context;
		} else if (context instanceof Properties) {
			encPass = ((Properties) context).getProperty("password");
		} else {
			throw new PasswordException(
				"Unknown context for getPassword()!! Only Database Properties (or) String can be given. ");
		}

		try {
			// While the restore marker file exists, the backup archive password is used ahead of
			// every other setting; getEncryptedPassword has no matching check.
			if (Files.exists(
				Paths.get(PasstrixliteUtil.getSystemProperty("server.home"), "bin", "restore_started"))) {
				encPass = PasstrixCryptoUtil.decryptStandAlone(encPass,
					PassTrixEncryptionManager.convertCharArrToSecretKey.apply(PMPBackupPasswordProvider.archivePassword));
			} else if (PassTrixDBOnPremUtil.isDatabasePasswordEncrypted()) {
				if (PassTrixEncryptionManager.isMigrationPackProcessing()) {
					// The return value is discarded, so this is called only for its effect before
					// getPMPEDDefault is used.
					PMPAPI.getInstance(true);
					encPass = PMPAPI.getPMPEDDefault().decryptPassword(encPass,
						PassTrixEncryptionManager.convertStringToSecretKey
							.apply(PMPDBPasswordGenerator.getVariableValue()));
				} else if (null != PassTrixOnPremUtil.readMasterEncryptionKey()) {
					encPass = PasstrixCryptoUtil.decryptStandAlone(encPass);
				}
			}
		} catch (Exception ex) {
			// On failure encPass keeps its last value, so the still-encrypted string is returned
			// as if it were the password.
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return encPass;
	}


	@Override
	public String getEncryptedPassword(String databasePassword) throws PasswordException {
		// Null or blank input maps to the empty string, e.g. "  " returns "".
		if (databasePassword == null || databasePassword.trim().isEmpty()) {
			return "";
		} else {
			try {
				// Encryption happens only when passwords are flagged as encrypted and
				// db.encrypted.password.fordb is not "true"; otherwise the plaintext reaches the
				// final return.
				if (PassTrixDBOnPremUtil.isDatabasePasswordEncrypted()
					&& !"true".equals(PasstrixliteUtil.getSystemProperty("db.encrypted.password.fordb"))) {
					if (PassTrixEncryptionManager.isMigrationPackProcessing()) {
						PMPAPI.getInstance(true);
						return PMPAPI.getPMPEDDefault().encryptPassword(databasePassword,
							PMPDBPasswordGenerator.getVariableValue());
					} else if (null == PassTrixOnPremUtil.readMasterEncryptionKey()) {
						// Without a readable master key the plaintext is stored, which matches
						// getPassword skipping decryption in the same case.
						return databasePassword;
					}
					return PasstrixCryptoUtil.encryptStandAlone(databasePassword);
				}
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			}
			return databasePassword;
		}
	}
}
