/*
 * Re-encrypts all stored secrets from the current cryptography to an HSM-backed implementation
 * that is loaded by name when the class initializes. The migration starts with a pre-check. It
 * points db.home at the bundled database for the old type, initializes persistence and marks
 * MSSQL. It refuses a running server or a secondary server, initializes the current encryption and
 * backs up the database. The order of the main steps matters. The database, keystore and MSSQL
 * master key secrets are decrypted while the old engine is still active. The old application key
 * is captured before the engine is swapped, so the column rotations can read old data and write
 * new data. Only after every rotation succeeds are the configuration updated, the implementation
 * reloaded and the credentials encrypted again. The method returns true only when every step
 * finishes; any exception is logged and gives false.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PMPEncryptDecrypt;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.ed.SafeNetHSMManager;
import com.adventnet.passtrix.hsm.PMPHSMUtils;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

public class MigratePMPEncryptionToSafeNetHSMEncryption {

	private static final Logger LOGGER = Logger.getLogger(MigratePMPEncryptionToSafeNetHSMEncryption.class.getName());
	/**
	 * Loaded once when the class initializes. If loading fails the field stays null, and a
	 * migration then fails before any secret is decrypted and returns false.
	 */
	private static PMPEncryptDecrypt safeNetCryptographyImpl;

	static {
		try {
			// A class that loads but is not a PMPEncryptDecrypt fails the cast; that exception is
			// caught here too, so the field stays null.
			safeNetCryptographyImpl = (PMPEncryptDecrypt) Thread.currentThread().getContextClassLoader()
					.loadClass("com.adventnet.passtrix.ed.SafenetHSMEncryptDecryptImpl").newInstance();
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Unable to load SafenetHSMEncryptDecryptImpl Class Instance");
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}

	/**
	 * The slot number and password are used only to store the HSM credentials before the HSM key
	 * is generated.
	 */
	public static boolean migratePMPEncryptionToSafeNetHSMEncryption(String slotNumber, String password) {

		ResourceBundle i18nBundle = PMPApplicationResourcesUtil.getDefaultResourceBundle();
		try {
			// A refusal (database connection failure or secondary server) returns true from the
			// check. A running server or failed backup throws instead and reaches the catch below,
			// which also prints the migration error. Either way the result is false.
			if (doPreMigrationCheckFail(i18nBundle)) {
				return false;
			}
			// Checked after the pre-check, so by this point the database is already initialized
			// and backed up even when the implementation is missing.
			if (safeNetCryptographyImpl == null) {
				throw new Exception("SafenetHSMEncryptDecryptImpl Class Instance is not loaded.");
			}

			ConsoleOut.println("\n" + PMPApplicationResourcesUtil
					.getMsg(i18nBundle, "java.KeyRotationUtils.migrate_ed_Status", null));

			// These reads must happen before regeneratePassTrixEDEngine below; the matching
			// encrypt calls after the reload store the same values again under the new engine.
			PassTrixDBOnPremUtil.decryptDatabaseUserPassword();// decrypt with old cryptography
			PassTrixDBOnPremUtil.decryptDatabaseSuperUserPassword();// decrypt with old cryptography
			PassTrixOnPremUtil.decryptServerKeystorePassword();// decrypt with old cryptography
			// The MSSQL master key is backed up before it is decrypted, so a copy exists if a
			// later step fails.
			PassTrixDBOnPremUtil.backupMSSQLMasterKey();
			PassTrixDBOnPremUtil.decryptMSSQLMasterKey();// decrypt with old cryptography

			// Credentials are saved and properties loaded before generateCryptographicKey, which
			// is the first call on the HSM implementation in this method.
			SafeNetHSMManager.updateSafeNetCredentials(slotNumber, password);
			SafeNetHSMManager.loadSafeNetHSMProperties(false);

			safeNetCryptographyImpl.generateCryptographicKey(); // generating key in hsm

			// Keep the old application key before switching the engine
			PassTrixEncryptionManager encryptionManager = PMPAPI.getInstance().getPassTrixEncryptionManager();
			// Passed as the source key to the first three rotation calls below; the own-keystore
			// rotation takes no application key.
			SecretKey oldApplicationKey = encryptionManager.getApplicationDataKey();

			encryptionManager.regeneratePassTrixEDEngine(safeNetCryptographyImpl);

			// Rotation runs column type by column type; if one call throws, the configuration
			// update and reload below are skipped and the method returns false.
			KeyRotationUtils.rotateEncryptedSCHARColumns(safeNetCryptographyImpl, oldApplicationKey, null, false);
			KeyRotationUtils.rotateEncryptedSBLOBColumns(safeNetCryptographyImpl, oldApplicationKey, null, false);
			KeyRotationUtils.rotatePersonalEncryptedColumnsForPassKey(safeNetCryptographyImpl, oldApplicationKey, null,
					false);
			KeyRotationUtils.rotatePersonalEncryptedColumnsForOwnKeyStore(safeNetCryptographyImpl, null, false);

			// Reached only after all four rotations have finished.
			PMPHSMUtils.updatePMPEDConf(1);

			// Reloads the implementation from the updated configuration before the credentials are
			// encrypted again.
			PMPAPI.reloadCurrentCryptographyImpl();

			PassTrixDBOnPremUtil.encryptDatabaseUserPassword();
			PassTrixDBOnPremUtil.encryptDatabaseSuperUserPassword();
			PassTrixOnPremUtil.encryptServerKeystorePassword();

			PassTrixDBOnPremUtil.encryptMSSQLMasterKey();

			String successMessage = PMPApplicationResourcesUtil.getMsg(i18nBundle,
					"java.AuditConstants.Cryptography_Migrated", null);
			LOGGER.info(successMessage);
			ConsoleOut.println(successMessage);
			// The trash is emptied only on the successful path, after the success message.
			TrashHandler.emptyTrash(true);
			return true;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			ConsoleOut.println(
					PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.Error_CryptoMigration", null));
		}
		return false;
	}

	/**
	 * checking is whether server is running or not , whether mssql connected or no
	 * and db backup
	 * 
	 * @return true if the pre-migration check is failed.
	 */
	private static boolean doPreMigrationCheckFail(ResourceBundle i18nBundle) throws Exception {

		// Type 1 sets db.home to the mysql folder under server.home, type 2 to the pgsql folder;
		// any other type leaves db.home as it was.
		File databaseParamsFilePath = new File(PassTrixDBOnPremUtil.getDatabaseParamsFilePath());
		int oldDBType = PMPHSMUtils.getOldDBType(databaseParamsFilePath);

		if (oldDBType == 1) {
			System.setProperty("db.home", PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "mysql");
		} else if (oldDBType == 2) {
			System.setProperty("db.home", PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "pgsql");
		}

		try {
			// A connection failure is reported as a refusal (returns true) rather than thrown, so
			// the caller prints no second error.
			PersistenceInitializer.initializeDB(PasstrixliteUtil.getSystemProperty("server.home") + "/conf/");
			PersistenceInitializer.initializeMickey(true);
		} catch (Exception exception) {
			ConsoleOut.println("Error occurred while connecting the database. Check ../logs/SwitchToHSM.log file for more details.\n");
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			return true;
		}

		String dbName = PersistenceInitializer.getConfigurationValue("DBName");
		// The shared static flag is set only when the trimmed name equals "mssql" exactly, with
		// case taken into account; it is never cleared here.
		if ("mssql".equals(dbName.trim())) {
			PersistenceHandler.isMSSQL = true;
		}

		// Checked after persistence is initialized; a running server throws, so the caller's catch
		// prints the general migration error as well.
		boolean isServerRunning = PMPHSMUtils.checkServerRunning();
		if (isServerRunning) {
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle,
					"java.KeyRotationUtils.Server_Already_running_Error", null));
			throw new Exception("Error: PMP server is running. Stop the server and try again.");
		}

		// Called before the two secondary-server flags are read; either flag set stops the
		// migration with a refusal.
		ClientUtil.serverStatus();
		if (ClientUtil.isSlave
				|| ClientUtil.isMSSQLSlave) {
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle,
					"java.KeyRotationUtils.migrate_notallowed", null));
			LOGGER.log(Level.INFO, "Cryptography Migration is not allowed in secondary server.");
			return true;
		}

		// Encryption is initialized only after the secondary-server check, and before the backup
		// and the decryption steps in the caller.
		PMPAPI.initializePMPED();

		// A failed backup throws, so no secret is touched without a fresh backup.
		if (!PMPHSMUtils.backupDatabase()) {
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.Error_backup", null));
			throw new Exception("Error occurred while taking backup of the database.");
		}

		return false;
	}
}
