/*
 * Moves the application's stored encryption onto an Entrust or a Trident HSM implementation. Both
 * public methods follow the same order: pre-checks, an HSM availability check, decrypting the
 * database, keystore and MSSQL master-key secrets, loading the HSM implementation and generating
 * its key, swapping the engine, re-encrypting the data columns with the old key's help, recording
 * the new mode and reloading, re-encrypting the secrets, then emptying the trash. Any exception,
 * including those from the pre-check, is logged and reported on the console, and the method
 * returns false.
 */
package com.adventnet.passtrix.hsm;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.EntrustHSMManager;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PMPEncryptDecrypt;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.ed.TridentHSMManager;
import com.adventnet.passtrix.utils.KeyRotationUtils;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

public class MigratePMPEncryptionToEntrustHSMEncryption {

    private static final Logger LOGGER = Logger.getLogger(MigratePMPEncryptionToEntrustHSMEncryption.class.getName());

    /**
     * Returns true only after every step succeeds; isSoftCardProvided false is the module-only
     * case, where the CLI passes empty strings for the name and passphrase.
     */
    public static boolean migratePMPEncryptionToEntrustHSMEncryption(boolean isSoftCardProvided, String softCardName, String softCardPassphrase) {
		
		ResourceBundle i18nBundle = PMPApplicationResourcesUtil.getDefaultResourceBundle();
		
		try {			
			// A true result means the pre-check has already printed its reason, so the method
			// stops without the generic error message.
			if (doPreMigrationCheckFail(i18nBundle)) {
                return false;
            }

			ConsoleOut.println("\n" + PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.migrate_ed_Status", null));
			if (!EntrustHSMManager.checkAvailability(isSoftCardProvided, softCardName)) {
				ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.EntrustHSM.Mentionednotavailable", null));
				// Throwing here sends control to the catch below, which prints the generic
				// migration error and returns false.
				throw new Exception("No mentioned SoftCard in connected Security World");
			}

			// These secrets are decrypted while the old engine is still active and are only
			// re-encrypted after the new implementation is reloaded further down; the MSSQL master
			// key is backed up before its decryption.
			PassTrixDBOnPremUtil.decryptDatabaseUserPassword();
			PassTrixDBOnPremUtil.decryptDatabaseSuperUserPassword();	

			PassTrixOnPremUtil.decryptServerKeystorePassword();
			PassTrixDBOnPremUtil.backupMSSQLMasterKey();
			PassTrixDBOnPremUtil.decryptMSSQLMasterKey();	

			// The implementation is loaded by name through the context class loader, so the class
			// must be on the runtime classpath and newInstance needs a public no-argument
			// constructor.
			PMPEncryptDecrypt entrustEncryptDecryptImpl = (PMPEncryptDecrypt) Thread.currentThread()
					.getContextClassLoader().loadClass("com.adventnet.passtrix.ed.EntrustHSMEncryptDecryptImpl").newInstance();
			// Credentials are stored before generateCryptographicKey is called on the new
			// implementation.
			EntrustHSMManager.updateEntrustCredentials(isSoftCardProvided, softCardName, softCardPassphrase);
			entrustEncryptDecryptImpl.generateCryptographicKey();
        
			PassTrixEncryptionManager encryptionManager = PMPAPI.getInstance().getPassTrixEncryptionManager();
			// The current key is captured before regeneratePassTrixEDEngine replaces the engine,
			// because the rotation calls below receive it alongside the new implementation.
			SecretKey oldApplicationKey = encryptionManager.getApplicationDataKey();
			encryptionManager.regeneratePassTrixEDEngine(entrustEncryptDecryptImpl);

			KeyRotationUtils.rotateEncryptedSCHARColumns(entrustEncryptDecryptImpl, oldApplicationKey, null, false);

			KeyRotationUtils.rotateEncryptedSBLOBColumns(entrustEncryptDecryptImpl, oldApplicationKey, null, false);

			KeyRotationUtils.rotatePersonalEncryptedColumnsForPassKey(entrustEncryptDecryptImpl, oldApplicationKey, null, false);

			// Unlike the three rotations above, the own-keystore rotation takes no old key.
			KeyRotationUtils.rotatePersonalEncryptedColumnsForOwnKeyStore(entrustEncryptDecryptImpl, null, false);

			// Writes 2 into the encryption configuration; the Trident path writes 3, and
			// reloadCurrentCryptographyImpl runs after the write.
			PMPHSMUtils.updatePMPEDConf(2);
			PMPAPI.reloadCurrentCryptographyImpl();

			PassTrixDBOnPremUtil.encryptDatabaseUserPassword();
			PassTrixDBOnPremUtil.encryptDatabaseSuperUserPassword();

			PassTrixOnPremUtil.encryptServerKeystorePassword();
			PassTrixDBOnPremUtil.encryptMSSQLMasterKey();

			String successMessage = PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.AuditConstants.Cryptography_Migrated", null);
			LOGGER.info(successMessage);
			ConsoleOut.println(successMessage);

			// The trash is emptied only after the success message, so a failed run leaves it as it
			// was.
			TrashHandler.emptyTrash(true);
			
			return true;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.Error_CryptoMigration", null));
			return false;
		}
	}

	/**
	 * Same sequence as the Entrust method, differing only in the availability check, the
	 * implementation class, the stored credentials and the configuration value 3.
	 */
	public static boolean migratePMPEncryptionToTridentHSMEncryption(String cmapiURL, String userID, String password, String keyPassword) {

		ResourceBundle i18nBundle = PMPApplicationResourcesUtil.getDefaultResourceBundle();

		try {
			if (doPreMigrationCheckFail(i18nBundle)) {
				return false;
			}

			ConsoleOut.println("\n" + PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.migrate_ed_Status", null));
			if (!TridentHSMManager.checkAvailability(cmapiURL, userID, password)) {
				ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.Trident.unableToConnect", null));
				throw new Exception("Unable to connect to the Trident HSM. Please check CMAPI URL/Username/ Password");
			}

			PassTrixDBOnPremUtil.decryptDatabaseUserPassword();
			PassTrixDBOnPremUtil.decryptDatabaseSuperUserPassword();

			PassTrixOnPremUtil.decryptServerKeystorePassword();
			PassTrixDBOnPremUtil.backupMSSQLMasterKey();
			PassTrixDBOnPremUtil.decryptMSSQLMasterKey();

			PMPEncryptDecrypt tridentEncryptDecryptImpl = (PMPEncryptDecrypt) Thread.currentThread()
					.getContextClassLoader().loadClass("com.adventnet.passtrix.ed.TridentHSMEncryptDecryptImpl").newInstance();
			TridentHSMManager.updateTridentCredentials(cmapiURL, userID, password, keyPassword);
			tridentEncryptDecryptImpl.generateCryptographicKey();

			PassTrixEncryptionManager encryptionManager = PMPAPI.getInstance().getPassTrixEncryptionManager();
			SecretKey oldApplicationKey = encryptionManager.getApplicationDataKey();
			encryptionManager.regeneratePassTrixEDEngine(tridentEncryptDecryptImpl);

			KeyRotationUtils.rotateEncryptedSCHARColumns(tridentEncryptDecryptImpl, oldApplicationKey, null, false);

			KeyRotationUtils.rotateEncryptedSBLOBColumns(tridentEncryptDecryptImpl, oldApplicationKey, null, false);

			KeyRotationUtils.rotatePersonalEncryptedColumnsForPassKey(tridentEncryptDecryptImpl, oldApplicationKey, null, false);

			KeyRotationUtils.rotatePersonalEncryptedColumnsForOwnKeyStore(tridentEncryptDecryptImpl, null, false);

			PMPHSMUtils.updatePMPEDConf(3);
			PMPAPI.reloadCurrentCryptographyImpl();

			PassTrixDBOnPremUtil.encryptDatabaseUserPassword();
			PassTrixDBOnPremUtil.encryptDatabaseSuperUserPassword();

			PassTrixOnPremUtil.encryptServerKeystorePassword();
			PassTrixDBOnPremUtil.encryptMSSQLMasterKey();

			String successMessage = PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.AuditConstants.Cryptography_Migrated", null);
			LOGGER.info(successMessage);
			ConsoleOut.println(successMessage);

			TrashHandler.emptyTrash(true);

			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.Error_CryptoMigration", null));
			return false;
		}
	}

	/**
	 * Returns true when migration must stop quietly (database unreachable or secondary server),
	 * throws when the server is running or the backup fails, and returns false to let migration
	 * proceed. Along the way it sets db.home, the MSSQL flag and initializes the encryption
	 * engine.
	 */
	private static boolean doPreMigrationCheckFail(ResourceBundle i18nBundle) throws Exception {
		File file = new File(PassTrixDBOnPremUtil.getDatabaseParamsFilePath());
        // Type 1 points db.home at server.home plus "mysql" and type 2 at "pgsql", e.g. /opt/app
        // gives /opt/app/mysql; any other type leaves db.home unchanged.
        int DBType = PMPHSMUtils.getOldDBType(file);
        if(DBType==1){
            System.setProperty("db.home", PasstrixliteUtil.getSystemProperty("server.home")+File.separator+"mysql");
        }

        else if(DBType==2){
            System.setProperty("db.home", PasstrixliteUtil.getSystemProperty("server.home")+File.separator+"pgsql");
        }

		try {
			// Both initializations must succeed before any database access below; a failure prints
			// where to look and returns true rather than throwing.
			PersistenceInitializer.initializeDB(PasstrixliteUtil.getSystemProperty("server.home") + "/conf/");
			PersistenceInitializer.initializeMickey(true);
		}
		catch(Exception exception) {
			ConsoleOut.println("Error occurred while connecting the database. Check ../logs/MigratePMPEncryptionToEntrustHSMEncryptionGUI.log file for more details.\n");
			LOGGER.log(Level.WARNING, exception.getMessage(), exception);
			return true;
		}
		

		// The configured DBName is trimmed before comparison and sets the shared
		// PersistenceHandler.isMSSQL flag.
		if("mssql".equals((PersistenceInitializer.getConfigurationValue("DBName")).trim())) {
			PersistenceHandler.isMSSQL=true;
		}

					
		// Migration requires the server to be stopped; a running server aborts through an
		// exception.
		if (PMPHSMUtils.checkServerRunning()) {
		    ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.Server_Already_running_Error", null));
		    throw new Exception("Error: PMP server is running. Stop the server and try again.");
		}
		// The server status is queried before the isSlave and isMSSQLSlave flags are read.
		ClientUtil.serverStatus();
		if(!ClientUtil.isSlave && !ClientUtil.isMSSQLSlave) {
			// Only a primary server initializes the encryption engine and takes a database backup,
			// and a failed backup aborts the migration.
			PMPAPI.initializePMPED();
			
			if(!PMPHSMUtils.backupDatabase()) {
				ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.Error_backup", null));
			    throw new Exception("Error occurred while taking backup of the database.");
			}
		}
		else {
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(i18nBundle, "java.KeyRotationUtils.migrate_notallowed", null));
			LOGGER.log(Level.INFO, "Cryptography Migration is not allowed in secondary server.");
			// A secondary server stops the migration without an exception, so the callers return
			// false.
			return true;
		}
		return false;
	}
}
