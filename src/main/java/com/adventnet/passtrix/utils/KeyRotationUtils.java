/*
 * Re-encrypts the stored secrets named in this class's column sets under a new key, or moves them
 * to the class named by custom.cryptography.classname when migrate.custom.cryptography is true.
 * rotatePasswords drives the run: doPreRotationCheckFail stops on a secondary server or a running
 * server and backs up a bundled database, the config-file secrets are decrypted, the target
 * PMPEncryptDecrypt is loaded, and an HSM-backed class creates its new key. Then each listed
 * column is decrypted through PMPAPI's current PMPED and written back through the loaded
 * implementation. Afterwards the active implementation is reloaded, the config secrets are
 * encrypted again, an audit row is written and the rotation time is stored. The HSM classes'
 * static rotation flags are raised just before each write-side crypto call and dropped right after
 * it.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.mfw.Starter;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.EntrustHSMEncryptDecryptImpl;
import com.adventnet.passtrix.ed.EntrustHSMManager;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PMPEncryptDecrypt;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.ed.SafeNetHSMManager;
import com.adventnet.passtrix.ed.SafenetHSMEncryptDecryptImpl;
import com.adventnet.passtrix.ed.TridentHSMEncryptDecryptImpl;
import com.adventnet.passtrix.hsm.PMPHSMUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Holds only static members. Its state is the three column sets, the migration flag and the
 * previously configured class name, and all of it is set once when the class loads.
 */
public class KeyRotationUtils {

	private static final Logger LOGGER = Logger.getLogger(KeyRotationUtils.class.getName());
	/**
	 * Each Column pairs a table alias with an encrypted column. SCHAR columns hold ciphertext
	 * strings and SBLOB columns hold streams. PERSONAL columns sit in per-user tables keyed by
	 * USERID, which the personal rotations join to Ptrx_PersonalSettings.
	 */
	private static final Set<Column> SCHAR_COLUMN_SET, SBLOB_COLUMN_SET, PERSONAL_COLUMN_SET;
	/**
	 * Read once at class load, and chooses between plain key rotation and migration in
	 * rotatePasswords, doPreRotationCheckFail and loadCryptographyImpl.
	 */
	private static final boolean IS_CUSTOM_CRYPTO_MIGRATION;
    /**
     * Class name from the conf file as it stood at class load, so it is read before
     * rotatePasswords appends the new EDCLASS line. updateOwnKeyUsersEntry stores it as
     * OLDEDCLASSNAME.
     */
    private static String previousCryptographyUsed;

	static {
		// A missing property defaults to "false", so plain rotation is the normal mode.
		IS_CUSTOM_CRYPTO_MIGRATION = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("migrate.custom.cryptography","false"));
		try {
			KeyRotationUtils.previousCryptographyUsed = PassTrixOnPremUtil.getCryptographyClassNameFromConf();
		} catch (Exception ex) {
			// The failure is only logged so the class still loads, and previousCryptographyUsed
			// then stays null.
			LOGGER.log(Level.SEVERE, "Exception while getting PMPED Class Name. " + ex.getMessage(), ex);
		}
		// Wrapped as unmodifiable while the rotation loops iterate it. HashSet keeps no fixed
		// order, so tables are rewritten in an unspecified sequence.
		SCHAR_COLUMN_SET = Collections.unmodifiableSet(new HashSet<Column>(Arrays.asList(
			Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD"),
			Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1"), 
			Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2"),
			Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3"), 
			Column.getColumn("Ptrx_Account", "COLUMN_SCHAR1"), 
			Column.getColumn("Ptrx_Account", "COLUMN_SCHAR2"),
			Column.getColumn("Ptrx_Account", "COLUMN_SCHAR3"), 
			Column.getColumn("Ptrx_SNMPTrapReceiver", "COMMUNITY"),
			Column.getColumn("Ptrx_MailSettings", "PASSWORD"),
			Column.getColumn("Ptrx_PhoneFactorAuth", "PRIVATEKEYPASSWORD"),
			Column.getColumn("Ptrx_PhoneFactorAuth", "WEBSVCSDK_PASSWORD"),
			Column.getColumn("Ptrx_ProxySettings", "PASSWORD"),
			Column.getColumn("Ptrx_PasswordDuplicate", "TMPPASSWORD"),
			Column.getColumn("AaaLDAPAdapter", "SECURITY_CREDENTIAL"),
			Column.getColumn("Ptrx_PwdRotSchedule", "SCHPASSWORD"),
			Column.getColumn("ActiveDirectoryInfo", "PASSWORD"),
			Column.getColumn("Ptrx_AAARadiusConfig", "SERVER_SECRET"),
			Column.getColumn("Ptrx_PersonalSettings", "KEY"),
			Column.getColumn("Ptrx_Configuration", "CONFENCVALUE"),
			Column.getColumn("Ptrx_ExportGrpPwdSettings", "PASSPHRASE"),
			Column.getColumn("Ptrx_GoogleAuthDetails", "SECRETKEY"),
			Column.getColumn("Ptrx_GoogleAuthDetails", "LASTOTP"),
			Column.getColumn("Ptrx_MSAuthDetails", "SECRETKEY"),
			Column.getColumn("Ptrx_MSAuthDetails", "LASTOTP"),
			Column.getColumn("Ptrx_OneAuthDetails", "SECRETKEY"),
			Column.getColumn("Ptrx_OneAuthDetails", "LASTOTP"),
			Column.getColumn("Ptrx_OracleAuthDetails", "SECRETKEY"),
			Column.getColumn("Ptrx_OracleAuthDetails", "LASTOTP"),
			Column.getColumn("Ptrx_OktaVerifyAuthDetails", "SECRETKEY"),
			Column.getColumn("Ptrx_OktaVerifyAuthDetails", "LASTOTP"),
			Column.getColumn("Ptrx_HelpDeskApps", "AUTH_TOKEN"),
			Column.getColumn("Ptrx_HelpDeskApps", "HELPDESK_URL"),
			Column.getColumn("Ptrx_HelpDeskApps", "CLIENT_ID"),
			Column.getColumn("Ptrx_HelpDeskApps", "CLIENT_SECRET"),
			Column.getColumn("Ptrx_HelpDeskApps", "REFRESH_TOKEN"),
			Column.getColumn("Ptrx_HelpDeskApps", "ACCESS_TOKEN"),
			Column.getColumn("Ptrx_HelpDeskApps", "ZOHO_ACCOUNTS_DC"),
			Column.getColumn("Ptrx_HelpDeskApps", "REDIRECT_URL"),
			Column.getColumn("Ptrx_AzureADInfo", "PASSWORD"),
			Column.getColumn("Ptrx_AzureADInfo", "APPCLIENTSECRET"),
			Column.getColumn("Ptrx_ExportSettings", "PASSPHRASE"),
			Column.getColumn("Ptrx_IntegrationAppDetails", "APPTOKEN"),
			Column.getColumn("Ptrx_AWSDiscoveryTaskMapper", "ACCESS_KEY"),
			Column.getColumn("Ptrx_AWSDiscoveryTaskMapper", "SERECT_KEY"),
			Column.getColumn("Ptrx_DuoSecurityDetails", "SECRET_KEY"),
			Column.getColumn("Ptrx_OAuthTokenDetails", "TOKENVALUE"),
			Column.getColumn("Ptrx_VascoAuthDetails", "SERVER_SECRET"),
			Column.getColumn("Ptrx_FirstFactorSecretKey", "SECRETKEY"),
			Column.getColumn("Ptrx_IntegAppDetails", "CLIENTSECRET"),
			Column.getColumn("PTRX_JUMP_SERVER_CONFIGURATION", "KEYSTORE_PASSWORD"),
			Column.getColumn("Ptrx_TOTP_Details", "TOTP_SECRET"),
			Column.getColumn("PKI_SSLCertificateDetails", "KEYSTORE_PASS"),
			Column.getColumn("PKIGeneratedCert", "KEYSTORE_PASS"),
			Column.getColumn("PKIDeploymentInfo", "PASSWORD"),
			Column.getColumn("PKI_SSHPrivPubKeys", "PUBLICKEY"),
			Column.getColumn("PKI_SSHPrivPubKeys", "PRIVKEYPASSWORD"),
			Column.getColumn("PKIResourceCredentials", "PASSWORD"),
			Column.getColumn("PKI_EncryptionKeys", "KEYPASSPHRASE"),
			Column.getColumn("PKI_EncryptionKeysBackup", "KEYPASSPHRASE"),
			Column.getColumn("PKI_LetsEncryptRequests", "PASSWORD"),
			Column.getColumn("PKI_KMPAgentsInfo", "PASSWORD"),
			Column.getColumn("PKI_SSLCertVersion", "KEYSTORE_PASS"),
			Column.getColumn("PKI_LinuxPathDiscoveryInfo", "PASSWORD"),
			Column.getColumn("PKI_WindowsFSDiscoveryInfo", "PASSWORD"),
			Column.getColumn("PKI_SSLResourceGroup", "EMAIL"),
			Column.getColumn("Ptrx_IntegrationAppDetails", "EXTERNALAPPTOKEN"),
			Column.getColumn("PAM_RCLinuxSessionTokens", "AUTHTOKEN"),
			Column.getColumn("CIEM_AWS_AUTH", "ACCESS_KEY"),
			Column.getColumn("CIEM_AWS_AUTH", "HOME_REGION"),
			Column.getColumn("CIEM_AWS_AUTH", "MULTISELECT_REGION"),
			Column.getColumn("CIEM_AWS_AUTH", "ACCOUNT_ID"),
			Column.getColumn("CIEM_AWS_AUTH", "SECRET_KEY"),
			Column.getColumn("CIEM_AWS_AUTH", "AWS_CLOUD_TRIAL"),
			Column.getColumn("CIEM_AWS_AUTH", "ATHENA_WORKGROUP"),
			Column.getColumn("CIEM_AWS_AUTH", "QUERY_LOCATION"),
			Column.getColumn("CIEM_AWS_AUTH", "ENTITIES"),
			Column.getColumn("AMP_WebSessionStorageAppDetails", "APP_URL"),
			Column.getColumn("AMP_WebSessionStorageAppDetails", "CLIENT_ID"),
			Column.getColumn("AMP_WebSessionStorageAppDetails", "CLIENT_SECRET"),
			Column.getColumn("AMP_WebSessionStorageAppDetails", "REFRESH_TOKEN"),
			Column.getColumn("AMP_WebSessionStorageAppDetails", "ZOHO_ACCOUNTS_DC"),
			Column.getColumn("AMP_WebSessionStorageAppDetails", "ACCESS_TOKEN"),
			Column.getColumn("AMP_WebSessionStorageAppDetails", "REDIRECT_URL"),
			Column.getColumn("AMP_WebsiteRecordedSessionExternalStorageInfo", "FILE_KEY"),
			Column.getColumn("PTRX_JUMP_SERVER_CONFIGURATION", "TRUSTSTORE_PASSWORD"),
			Column.getColumn("Ptrx_AzureScheduleCredential", "CLIENTSECRET"),
			Column.getColumn("Ptrx_AwsScheduleCredential", "ACCESSKEY"),
			Column.getColumn("Ptrx_AwsScheduleCredential", "SECRETKEY")
			)));
		// Built as a mutable list first because the recording session tables are only known at
		// runtime.
		final List<Column> sblobColumnList = new ArrayList<Column>(Arrays.asList(
			Column.getColumn("Ptrx_CertBasedAuthen", "CERTIFICATE"),
			Column.getColumn("Ptrx_PasswordHistory", "CERTIFICATE"),
			Column.getColumn("Ptrx_RouterPwdReset", "BSHSCRIPT"),
			Column.getColumn("Ptrx_ListenerDetails", "LISTENER"),
			Column.getColumn("Ptrx_UserCert", "USERCERT"),
			Column.getColumn("Ptrx_ResourceSSHKey", "KEYFILE"),
			Column.getColumn("Ptrx_OfflineUserFiles", "OFFLINE_FILE"),
			Column.getColumn("Ptrx_ResAddFileColumn", "FILEVALUE"),
			Column.getColumn("Ptrx_AccAddFileColumn", "ACCFILEVALUE"),
			Column.getColumn("Ptrx_BeanShellScripts", "SCRIPTFILE"),
			Column.getColumn("Ptrx_SSOAuth", "CERTIFICATE"),
			Column.getColumn("PKI_SSLCertificateDetails", "KEYSTORE_CONTENT"),
			Column.getColumn("PKIGeneratedCert", "KEYSTORE_CONTENT"),
			Column.getColumn("PKITerminalAudit", "DEVICE_RESPONSE"),
			Column.getColumn("PKI_EncryptionKeys", "KEYCONTENT"),
			Column.getColumn("PKI_EncryptionKeysBackup", "KEYCONTENT"),
			Column.getColumn("PKI_LetsEncryptRequests", "KEYSTORE_CONTENT"),
			Column.getColumn("PKI_LetsEncryptSSLVersion", "KEYSTORE_CONTENT"),
			Column.getColumn("PKI_LetsEncryptRequests", "KEY_CONTENT"),
			Column.getColumn("PKI_LetsEncryptSSLVersion", "KEY_CONTENT"),
			Column.getColumn("PKI_SSHPrivPubKeys", "PRIVATEKEY"),
			Column.getColumn("PKI_SSHKeyBackup", "PRIVATEKEY"),
			Column.getColumn("PKI_LetsEncryptAccount", "KEY"),
			Column.getColumn("PKI_SSLCertVersion", "KEYSTORE_CONTENT"),
			Column.getColumn("PKI_SSLCertVersion", "CERTIFICATE"),
			Column.getColumn("PKI_SSLIntermediateCert", "CERTIFICATE"),
			Column.getColumn("PKI_SSLCertificateDetails", "CURRENT_CERTIFICATE"),
			Column.getColumn("PKI_SSLNewCertRequest", "CSR_CONTENT"),
			Column.getColumn("PKI_UnManagedCertificates", "CERTIFICATE"),
			Column.getColumn("PKI_LetsEncryptRequests", "CERTIFICATE"),
			Column.getColumn("PKI_LetsEncryptRequests", "CSR_CONTENT"),
			Column.getColumn("PKI_LetsEncryptSSLVersion", "CERTIFICATE"),
			Column.getColumn("PKI_LetsEncryptSSLVersion", "CSR_CONTENT"),
			Column.getColumn("Lets_IntermediateCert", "CERTIFICATE"),
			Column.getColumn("PKIGeneratedCert", "GEN_CERTIFICATE"),
			Column.getColumn("PKI_LinuxPathDiscoveryInfo", "KEY_FILE"),
			Column.getColumn("Ptrx_UserLocalStorageStateInfo", "LOCAL_STORAGE_DATA"),
			Column.getColumn("PTRX_SESSIONSUMMARY", "SUMMARY")
			));
		// Each table name returned by MSPUtil adds its CONTENT column, and an empty list adds
		// nothing.
		final ArrayList<String> tableNameList = MSPUtil.getAllRecSessionTableNames();
		for (String tableName : tableNameList) {
			sblobColumnList.add(Column.getColumn(tableName, "CONTENT"));
		}
		SBLOB_COLUMN_SET = Collections.unmodifiableSet(new HashSet<Column>(sblobColumnList));
		// Mutable for the same reason: columns of the generic personal tables are added in the
		// loop below.
		final List<Column> personalSCharColumnList = new ArrayList<Column>(Arrays.asList(
			Column.getColumn("Ptrx_MailAccount", "SERVICENAME"),
			Column.getColumn("Ptrx_MailAccount", "SERVICEURL"),
			Column.getColumn("Ptrx_MailAccount", "EMAIL"),
			Column.getColumn("Ptrx_MailAccount", "LOGINNAME"), 
			Column.getColumn("Ptrx_MailAccount", "PASSWORD"),
			Column.getColumn("Ptrx_MailAccount", "TOTP_ALGORITHM"),
			Column.getColumn("Ptrx_MailAccount", "TOTP_VALIDITY"),
			Column.getColumn("Ptrx_MailAccount", "TOTP_DIGITS"),
			Column.getColumn("Ptrx_MailAccount", "TOTP_SECRET"),
			Column.getColumn("Ptrx_Contacts", "CONTACTNAME"),
			Column.getColumn("Ptrx_Contacts", "ADDRESS"), 
			Column.getColumn("Ptrx_Contacts", "TYPE"),
			Column.getColumn("Ptrx_Contacts", "PHONENUMBER"), 
			Column.getColumn("Ptrx_Contacts", "MOBILEPHONE"),
			Column.getColumn("Ptrx_Contacts", "EMAIL"),
			Column.getColumn("Ptrx_Contacts", "DATEOFBIRTH"),
			Column.getColumn("Ptrx_CreditCards", "CARDNAME"),
			Column.getColumn("Ptrx_CreditCards", "TYPE"),
			Column.getColumn("Ptrx_CreditCards", "KEYCODE"),
			Column.getColumn("Ptrx_CreditCards", "CARDNUMBER"), 
			Column.getColumn("Ptrx_CreditCards", "PHONENUMBER"), 
			Column.getColumn("Ptrx_Banking", "BANKNAME"),
			Column.getColumn("Ptrx_Banking", "ADDRESS"), 
			Column.getColumn("Ptrx_Banking", "ACCOUNTNUMBER"),
			Column.getColumn("Ptrx_Banking", "BRANCH"), 
			Column.getColumn("Ptrx_Banking", "BANKCONTACT"),
			Column.getColumn("Ptrx_Banking", "PHONENUMBER"), 
			Column.getColumn("Ptrx_UDFAccDetails", "DUMMY_COLUMN_CHAR")
			));
		// Each personal table adds 20 generic columns: COLUMN_LONG1-4, COLUMN_CHAR1-9,
		// COLUMN_SCHAR1-3 and COLUMN_DATE1-4. With two tables in the list that is 40 entries on
		// top of the 28 fixed ones above.
		for (final String tableName : PersonalUtils.TABLE_NAME_LIST) {
			for (int index = 1; index <= 4; ++index) {
				personalSCharColumnList.add(Column.getColumn(tableName, "COLUMN_LONG" + index));
			}
			for (int index = 1; index <= 9; ++index) {
				personalSCharColumnList.add(Column.getColumn(tableName, "COLUMN_CHAR" + index));
			}
			for (int index = 1; index <= 3; ++index) {
				personalSCharColumnList.add(Column.getColumn(tableName, "COLUMN_SCHAR" + index));
			}
			for (int index = 1; index <= 4; ++index) {
				personalSCharColumnList.add(Column.getColumn(tableName, "COLUMN_DATE" + index));
			}
		}
		PERSONAL_COLUMN_SET = Collections.unmodifiableSet(new HashSet<Column>(personalSCharColumnList));
	}
    
    /**
     * Returns true only when rotation must be skipped quietly on a secondary server, and false
     * once every check passed and the backup succeeded, so false means go ahead. A running server
     * or a failed backup is thrown instead, and rotatePasswords catches and audits it as a
     * failure. The later steps rely on the side effects left here: system properties loaded,
     * db.home set, PersistenceHandler.isMSSQL set and PMPED initialised.
     */
    private static boolean doPreRotationCheckFail(final ResourceBundle msg) throws Exception {
		Starter.loadSystemProperties();
		ClientUtil.serverStatus();
		// Returns before touching the database. The secondary server only prints a message, and
		// rotatePasswords returns false without writing an audit row.
		if (ClientUtil.isSlave || ClientUtil.isMSSQLSlave) {
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(msg, IS_CUSTOM_CRYPTO_MIGRATION ? "java.KeyRotationUtils.migrate_notallowed": "java.KeyRotationUtils.Encryption_keyrotation_notallowed", null));
			LOGGER.log(Level.INFO, "Encryption key rotation is not allowed in secondary server.");
			return true;
		} else if (isProductRunning()) {
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(msg, "java.PMPChangeDBServerGUI.Specified_database_present", null));
			throw new Exception("Error: PMP server is running. Stop the server and try again.");
		}
		final Properties dbConnProperties = new Properties();
		// Reads url and password from the database params file. db.home is set only when both are
		// present and the url contains mysql or pgsql; otherwise it keeps its earlier value.
		dbConnProperties.load(Files.newInputStream(new File(PassTrixDBOnPremUtil.getDatabaseParamsFilePath()).toPath()));
		final String dbUrl = dbConnProperties.getProperty("url");
		final String dbPassword = dbConnProperties.getProperty("password");
		if (dbUrl != null && dbPassword != null ) {
			if (dbUrl.contains("mysql")) {
				System.setProperty("db.home", PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "mysql");
			} else if (dbUrl.contains("pgsql")) {
				System.setProperty("db.home", PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "pgsql");
			}
		}
		final String dbType = PersistenceInitializer.getConfigurationValue("DBName");
		// The value is trimmed, so a DBName with spaces around mssql still routes the blob
		// rotation through the MSSQL stream handling.
		if (dbType != null && "mssql".equals(dbType.trim())) {
			PersistenceHandler.isMSSQL = true;
		}
		// Picks the status text: the migration text first, then the default-cryptography text,
		// else the standard key rotation text.
		final String statusMessage = IS_CUSTOM_CRYPTO_MIGRATION ? "java.KeyRotationUtils.migrate_ed_Status" : PassTrixEncryptionManager.isDefaultCryptographyUsed() ? "java.KeyRotation.DefaultCryptography.status" : "java.KeyRotationUtils.Key_Rotation_Status";
		ConsoleOut.println("\n" + PMPApplicationResourcesUtil.getMsg(msg, statusMessage, null));
		// Initialised here, ahead of the backup and of the PMPAPI decrypt calls made later in
		// rotatePasswords.
		PMPAPI.initializePMPED();
		if (!backupDatabase()) {
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(msg, "java.KeyRotationUtils.Error_backup", null));
			throw new Exception("Error occurred while taking backup of the database.");
		}
		return false;
	}
    
    /**
     * Returns true after a completed rotation or migration. It returns false when the run is
     * skipped on a secondary server or when any step inside the try throws; such exceptions are
     * audited and printed, not propagated. Nothing here undoes column rewrites when a later step
     * fails, and the backup taken by doPreRotationCheckFail is the only recovery point.
     */
    public static boolean rotatePasswords() throws Exception {
		final ResourceBundle msg = PMPApplicationResourcesUtil.getDefaultResourceBundle();
		try {
			if(doPreRotationCheckFail(msg)) {
			     return false;
			}
			// The config-file secrets are put in plain form first so they can be encrypted again
			// further down, once the new implementation is active. These are the DB user and
			// superuser passwords, the server keystore password and the MSSQL master key, and the
			// master key is backed up before it is decrypted.
			PassTrixDBOnPremUtil.decryptDatabaseUserPassword();
			PassTrixDBOnPremUtil.decryptDatabaseSuperUserPassword();
			PassTrixOnPremUtil.decryptServerKeystorePassword();
			PassTrixDBOnPremUtil.backupMSSQLMasterKey();
			PassTrixDBOnPremUtil.decryptMSSQLMasterKey();
			// The target implementation is the custom class in migration mode, otherwise a fresh
			// instance of the class configured now. A loading failure throws here, before any
			// column is rewritten.
			final PMPEncryptDecrypt cryptographyImpl = loadCryptographyImpl();
			if (cryptographyImpl instanceof SafenetHSMEncryptDecryptImpl) {
				// Generates a 256-bit AES key in the HSM and saves it as NewPMPEncryptionKey.
				// logout runs in finally even when login or key generation fails.
				try {
					SafeNetHSMManager.login();
					SafeNetHSMManager.setSecretKeysExtractable(true);
					final KeyGenerator lunaKeyGen = KeyGenerator.getInstance("AES", "LunaProvider");
					lunaKeyGen.init(256);
					SafeNetHSMManager.saveKey("NewPMPEncryptionKey", lunaKeyGen.generateKey());
				} finally {
					SafeNetHSMManager.logout();
				}
			} else if (cryptographyImpl instanceof EntrustHSMEncryptDecryptImpl) {
				// keyRotationident gets a fresh value with a PMPHSMUtils.generateRandom(16) suffix
				// before init(false) runs with the rotation flag raised, and the flag is cleared
				// once init returns.
				EntrustHSMManager.isCalledFromKeyRotation = true;
				EntrustHSMManager.keyRotationident = "pam360-" + PMPHSMUtils.generateRandom(16);
				EntrustHSMManager.init(false);
				EntrustHSMManager.isCalledFromKeyRotation = false;
			} else if (cryptographyImpl instanceof TridentHSMEncryptDecryptImpl) {
				// createNewKey runs with isKeyRotation raised, and the flag is cleared after it
				// returns.
				TridentHSMEncryptDecryptImpl.isKeyRotation = true;
				TridentHSMEncryptDecryptImpl.createNewKey();
				TridentHSMEncryptDecryptImpl.isKeyRotation = false;
			}
			final PassTrixEncryptionManager encryptionManager = PMPAPI.getInstance().getPassTrixEncryptionManager();
			// Captured before regeneratePassTrixEDEngine, so migration mode still holds the key
			// that encrypted the existing data.
			final SecretKey oldApplicationKey = encryptionManager.getApplicationDataKey();
			encryptionManager.regeneratePassTrixEDEngine(cryptographyImpl);
			if(IS_CUSTOM_CRYPTO_MIGRATION) {
				// Comments out the current pmped.conf lines and appends EDCLASS with the migrated
				// class. This happens before PMPAPI.reloadCurrentCryptographyImpl, and nothing is
				// written when the file is missing.
				appendLineToFile(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "pmped.conf", "EDCLASS=" + PasstrixliteUtil.getSystemProperty("custom.cryptography.classname"));
			}
			// With default cryptography no column is rewritten. Keys are passed explicitly only
			// for custom cryptography: newKey is the new custom key, and oldKey is the
			// pre-regeneration application key in migration mode, otherwise the converted
			// getPmp32BitKey value. For other classes both are passed as null.
			if (!PassTrixEncryptionManager.isDefaultCryptographyUsed()) {
				final SecretKey newKey = PassTrixEncryptionManager.isCustomCryptographyUsed() ? encryptionManager.getNewCustomCryptoKey() : null;
				SecretKey oldKey = null;
				if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
					oldKey = IS_CUSTOM_CRYPTO_MIGRATION ? oldApplicationKey : PassTrixEncryptionManager.convertStringToSecretKey.apply(PMPAPI.getInstance(true).getPMPED().getPmp32BitKey());
				}
				// Order is SCHAR columns, then SBLOB columns, then PassKey personal columns.
				// OwnKeyStore personal columns are rewritten only in migration mode.
				rotateEncryptedSCHARColumns(cryptographyImpl, oldKey, newKey, true);
				rotateEncryptedSBLOBColumns(cryptographyImpl, oldKey, newKey, true);
				rotatePersonalEncryptedColumnsForPassKey(cryptographyImpl, oldKey, newKey, true);
				if(IS_CUSTOM_CRYPTO_MIGRATION) {
					rotatePersonalEncryptedColumnsForOwnKeyStore(cryptographyImpl,newKey,true);
				}
			}
			// PMPAPI switches implementation only after all columns are rewritten, so each
			// getPMPED decrypt above ran against the previous one.
			PMPAPI.reloadCurrentCryptographyImpl();
			// In plain rotation with custom cryptography, the config secrets are encrypted with
			// the new custom key passed explicitly. In migration or any other mode the no-argument
			// variants are used.
			if (!IS_CUSTOM_CRYPTO_MIGRATION && PassTrixEncryptionManager.isCustomCryptographyUsed()) {
				final SecretKey newCustomCryptographicKey = encryptionManager.getNewCustomCryptoKey();
				PassTrixDBOnPremUtil.encryptDatabaseUserPassword(newCustomCryptographicKey);
				PassTrixDBOnPremUtil.encryptDatabaseSuperUserPassword(newCustomCryptographicKey);
				PassTrixOnPremUtil.encryptServerKeystorePassword(newCustomCryptographicKey);
				PassTrixDBOnPremUtil.encryptMSSQLMasterKey(newCustomCryptographicKey);
			} else {
				PassTrixDBOnPremUtil.encryptDatabaseUserPassword();
				PassTrixDBOnPremUtil.encryptDatabaseSuperUserPassword();
				PassTrixOnPremUtil.encryptServerKeystorePassword();
				PassTrixDBOnPremUtil.encryptMSSQLMasterKey();
			}
			// Stays empty for plain rotation, and resourceAudit then leaves REASON unset.
			String operationMessage = "";
			if (IS_CUSTOM_CRYPTO_MIGRATION) {
				operationMessage = PMPApplicationResourcesUtil.getMsg(msg, "jsp.admin.custom.managekey.text2",new String[] { PasstrixliteUtil.getSystemProperty("custom.cryptography.classname", "") });
			}
			final String operationType = IS_CUSTOM_CRYPTO_MIGRATION ? PMPApplicationResourcesUtil.getMsg(msg, "java.AuditConstants.Cryptography_Migrated", null) : "Encryption Key Rotated";
			resourceAudit("Not Applicable", "Not Applicable", "System", "localhost", operationType, operationMessage);
			final String msgProps = IS_CUSTOM_CRYPTO_MIGRATION ? PMPApplicationResourcesUtil.getMsg(msg, "java.KeyRotationUtils.cryptography_migrated_success", null) : PMPApplicationResourcesUtil.getMsg(msg, "java.KeyRotationUtils.Key_Rotation_success", null);
			KeyRotationUtils.LOGGER.info(msgProps);
			ConsoleOut.println(msgProps);
			TrashHandler.emptyTrash(true);
			// HSM-specific finalisation of the rotated key runs after the columns and config
			// secrets are rewritten, and the rotation time is stored last.
			if (cryptographyImpl instanceof SafenetHSMEncryptDecryptImpl) {
				SafeNetHSMManager.updateSafeNetRotatedKeyInHSM();
			} else if (cryptographyImpl instanceof EntrustHSMEncryptDecryptImpl) {
				EntrustHSMManager.updateEntrustRotatedIdentInDB();
			} else if (cryptographyImpl instanceof TridentHSMEncryptDecryptImpl) {
				TridentHSMEncryptDecryptImpl.updateRotatedKey();
			}
			PassTrixDBOnPremUtil.setKeyRotationTime();
			return true;
		} catch (Exception e) {
        	// Any failure ends here, including the running-server and backup exceptions from
        	// doPreRotationCheckFail. The exception message is audited as the reason and the
        	// method returns false.
        	LOGGER.log(Level.INFO, e.getMessage(), e.getStackTrace());
			final String operationType = IS_CUSTOM_CRYPTO_MIGRATION ? PMPApplicationResourcesUtil.getMsg(msg, "java.AuditConstants.Migrate_Cryptography_Failed", null) : "Encryption Key Rotation Failed";
			resourceAudit("Not Applicable", "Not Applicable", "System", "localhost", operationType, e.getMessage());
			final String messageKey = IS_CUSTOM_CRYPTO_MIGRATION ? "java.KeyRotationUtils.Error_CryptoMigration" : "java.KeyRotationUtils.Error_keyRotation";
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(msg, messageKey, null));
			return false;
		}
	}
    
    /**
     * Re-encrypts the personal columns of OwnKeyStore users. Each value is decrypted with that
     * user's key from setUsersOwnKeyStore, recovered under the old scheme. The user's unpack key
     * is then decrypted with newKey by the new implementation, and the result is the key the value
     * is encrypted with again. OwnKey users are only recorded by updateOwnKeyUsersEntry.
     */
    public static void rotatePersonalEncryptedColumnsForOwnKeyStore(final PMPEncryptDecrypt cryptographyImpl, final SecretKey newKey, final boolean isKeyRotation) throws Exception {
		final Hashtable<Long, String> allUserPersonalOwnKeyStore = setUsersOwnKeyStore(cryptographyImpl);
		updateOwnKeyUsersEntry();
		for (final Column column : KeyRotationUtils.PERSONAL_COLUMN_SET) {
			final String tableName = column.getTableAlias();
			final String columnName = column.getColumnName();
			// Joins each personal table to Ptrx_PersonalSettings on USERID and keeps OwnKeyStore
			// users. There is one query per column, so a table is read once for each of its listed
			// columns.
			final SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addSelectColumn(Column.getColumn(tableName, "*"));
			query.addSelectColumn(Column.getColumn("Ptrx_PersonalSettings", "STORAGETYPE"));
			query.addJoin(new Join(tableName, "Ptrx_PersonalSettings", new String[] {"USERID"}, new String[] {"USERID"}, 2));
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_PersonalSettings", "STORAGETYPE"), "OwnKeyStore", 0).and(new Criteria(Column.getColumn(tableName, columnName), null, 1)));
			final DataObject tableDO = PersistenceHandler.persistence.get(query);
			LOGGER.log(Level.INFO, "{0} : {1} is in progress....", new Object[] { tableName, columnName });
			final Iterator<Row> rowIterator = tableDO.getRows(tableName);
			while (rowIterator.hasNext()) {
				final Row row = rowIterator.next();
				final String cipherText = (String)row.get(columnName);
				if (cipherText != null) {
					final Long userId = (Long) row.get("USERID");
					// A user missing from the map gets a null key here. A null plaintext skips the
					// row and leaves it as stored.
					String personalKey = allUserPersonalOwnKeyStore.get(userId);
					final String plainText = PMPAPI.getInstance().getPMPED().decryptPassword(cipherText, personalKey);
					if (plainText == null) {
						continue;
					}
					// getUnpackKey is called for each row, so a user with many values triggers one
					// call per value.
					final String unpackKey = PersistenceHandler.getUnpackKey(userId);
					if (isKeyRotation) {
						updateKeyRotationProperty(cryptographyImpl, true);
					}
					// personalKey is overwritten: from here on it is the key recovered through the
					// new implementation, not the one that decrypted the value.
					personalKey = cryptographyImpl.decryptPassword(unpackKey,newKey);
					row.set(columnName, cryptographyImpl.encryptPassword(plainText,personalKey));
					if (isKeyRotation) {
						updateKeyRotationProperty(cryptographyImpl, false);
					}
					tableDO.updateRow(row);
				}
			}
			// Changed rows collect in tableDO and are written in one persistence update per
			// column. A failure there aborts the remaining columns.
			PersistenceHandler.persistence.update(tableDO);
			LOGGER.log(Level.INFO, "....Updated");
		}
	}
    
    /**
     * Rewrites each listed string column: it decrypts through PMPAPI's current PMPED with oldKey
     * and encrypts through cryptographyImpl with newKey. Null values, and values that decrypt to
     * null, stay as stored.
     */
    public static void rotateEncryptedSCHARColumns(final PMPEncryptDecrypt cryptographyImpl, final SecretKey oldKey, final SecretKey newKey, final boolean isKeyRotation) throws Exception {
		for (final Column column : KeyRotationUtils.SCHAR_COLUMN_SET) {
			final String tableName = column.getTableAlias();
			final String columnName = column.getColumnName();
			final SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addSelectColumn(Column.getColumn(tableName, "*"));
			// Ptrx_PersonalSettings rows are limited to the PassKey and OwnKeyStore storage types.
			// Every other listed table is read in full.
			if(tableName.equals("Ptrx_PersonalSettings")) {
				query.setCriteria(new Criteria(Column.getColumn("Ptrx_PersonalSettings", "STORAGETYPE"), new String[] {"PassKey","OwnKeyStore"}, 8));
			}
			final DataObject tableDO = PersistenceHandler.persistence.get(query);
			LOGGER.log(Level.INFO, "{0} : {1} is in progress....", new Object[] { tableName, columnName });
			final Iterator<Row> rowIterator = tableDO.getRows(tableName);
			while (rowIterator.hasNext()) {
				final Row row = rowIterator.next();
				final String cipherText = row.getString(columnName);
				if (cipherText != null) {
					final String plainText = PMPAPI.getInstance().getPMPED().decryptPassword(cipherText, oldKey);
					if (plainText == null) {
						continue;
					}
					// The HSM flag is raised only for the encrypt call and dropped right after it.
					if (isKeyRotation) {
						updateKeyRotationProperty(cryptographyImpl, true);
					}
					row.set(columnName, cryptographyImpl.encryptPassword(plainText,newKey));
					if (isKeyRotation) {
						updateKeyRotationProperty(cryptographyImpl, false);
					}
					tableDO.updateRow(row);
				}
			}
			PersistenceHandler.persistence.update(tableDO);
			LOGGER.log(Level.INFO, "....Updated");
		}
	}
    
    /**
     * Uses three blob paths. Ptrx_OfflineUserFiles holds ciphertext text inside a stream and goes
     * through the password routines. Other tables with a non-Trident implementation decrypt to
     * bytes and encrypt bytes. With TridentHSMEncryptDecryptImpl the decrypted stream goes to
     * encryptCert, which takes no key argument.
     */
    public static void rotateEncryptedSBLOBColumns(final PMPEncryptDecrypt cryptographyImpl, final SecretKey oldKey, final SecretKey newKey, final boolean isKeyRotation) throws Exception {
		for (final Column column : KeyRotationUtils.SBLOB_COLUMN_SET) {
			final String tableName = column.getTableAlias();
			final String columnName = column.getColumnName();
			final SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addSelectColumn(Column.getColumn(tableName, "*"));
			final DataObject tableDO = PersistenceHandler.persistence.get(query);
			LOGGER.log(Level.INFO, "{0} : {1} is in progress....", new Object[] { tableName, columnName });
			final Iterator<Row> rowIterator = tableDO.getRows(tableName);
			while (rowIterator.hasNext()) {
				final Row row = rowIterator.next();
				Object cipherText = row.get(columnName);
				if (cipherText != null) {
					if (tableName.equals("Ptrx_OfflineUserFiles")) {
						byte[] buffer;
						// The stream is read into one buffer sized by available() and then decoded
						// as UTF-8. For a ByteArrayInputStream, available() is the whole remaining
						// length.
						if (PersistenceHandler.isMSSQL) {
							final InputStream stream = (InputStream)cipherText;
							buffer = new byte[stream.available()];
							stream.read(buffer);
						} else {
							final ByteArrayInputStream stream2 = (ByteArrayInputStream)cipherText;
							buffer = new byte[stream2.available()];
							stream2.read(buffer);
						}
						cipherText = new String(buffer, StandardCharsets.UTF_8);
						final String plainText = PMPAPI.getInstance().getPMPED().decryptPassword((String)cipherText, oldKey);
						if (isKeyRotation) {
							updateKeyRotationProperty(cryptographyImpl, true);
						}
						cipherText = cryptographyImpl.encryptPassword(plainText, newKey);
						if (isKeyRotation) {
							updateKeyRotationProperty(cryptographyImpl, false);
						}
						// Stored back as a stream of the ciphertext bytes in the platform default
						// charset.
						row.set(columnName, new ByteArrayInputStream(((String)cipherText).getBytes()));
					} else if (!(cryptographyImpl instanceof TridentHSMEncryptDecryptImpl)) {
						byte[] buffer;
						// The casts show the row value types the code expects: a generic
						// InputStream on MSSQL, a ByteArrayInputStream otherwise. Each type gets
						// its own decrypt call.
						if (PersistenceHandler.isMSSQL) {
							final InputStream plainText2 = PMPAPI.getInstance().getPMPED().decryptInputStream((InputStream)cipherText, oldKey);
							buffer = new byte[plainText2.available()];
							plainText2.read(buffer);
						} else {
							buffer = PMPAPI.getInstance().getPMPED().decryptCertStream((ByteArrayInputStream)cipherText, oldKey);
						}
						// A null buffer leaves the value as stored, though updateRow below is
						// still called for the row.
						if (buffer != null) {
							if (isKeyRotation) {
								updateKeyRotationProperty(cryptographyImpl, true);
							}
							cipherText = cryptographyImpl.encrypt(buffer, newKey);
							if (isKeyRotation) {
								updateKeyRotationProperty(cryptographyImpl, false);
							}
							row.set(columnName, new ByteArrayInputStream((byte[])cipherText));
						}
					} else {
						InputStream plainText2 = PMPAPI.getInstance().getPMPED().decryptInputStream((InputStream)cipherText, oldKey);
						// A null decrypted stream leaves the value as stored.
						if (plainText2 != null) {
							if (isKeyRotation) {
								updateKeyRotationProperty(cryptographyImpl, true);
							}
							cipherText = cryptographyImpl.encryptCert(plainText2);
							if (isKeyRotation) {
								updateKeyRotationProperty(cryptographyImpl, false);
							}
							row.set(columnName, (InputStream)cipherText);
						}
					}
					tableDO.updateRow(row);
				}
			}
			PersistenceHandler.persistence.update(tableDO);
			LOGGER.log(Level.INFO, "....Updated");
		}
	}
    
    /**
     * Applies the same string rewrite as for the SCHAR columns to the personal tables joined to
     * Ptrx_PersonalSettings. Only PassKey users are included, and the shared oldKey and newKey are
     * used rather than a per-user key.
     */
    public static void rotatePersonalEncryptedColumnsForPassKey(final PMPEncryptDecrypt cryptographyImpl, final SecretKey oldKey, final SecretKey newKey, final boolean isKeyRotation) throws Exception {
		for (final Column column : KeyRotationUtils.PERSONAL_COLUMN_SET) {
			final String tableName = column.getTableAlias();
			final String columnName = column.getColumnName();
			final SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addJoin(new Join(tableName, "Ptrx_PersonalSettings", new String[] {"USERID"}, new String[] {"USERID"}, 2));
			query.addSelectColumn(Column.getColumn(tableName, "*"));
			query.addSelectColumn(Column.getColumn("Ptrx_PersonalSettings", "STORAGETYPE"));
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_PersonalSettings", "STORAGETYPE"), "PassKey", 0).and(new Criteria(Column.getColumn(tableName, columnName), null, 1)));
			final DataObject tableDO = PersistenceHandler.persistence.get(query);
			LOGGER.log(Level.INFO, "{0} : {1} is in progress....", new Object[] { tableName, columnName });
			final Iterator<Row> rowIterator = tableDO.getRows(tableName);
			while (rowIterator.hasNext()) {
				final Row row = rowIterator.next();
				final String cipherText = (String)row.get(columnName);
				if (row.get(columnName) != null) {
					final String plainText = PMPAPI.getInstance().getPMPED().decryptPassword(cipherText, oldKey);
					if (plainText == null) {
						continue;
					}
					if (isKeyRotation) {
						updateKeyRotationProperty(cryptographyImpl, true);
					}
					row.set(columnName, cryptographyImpl.encryptPassword(plainText,newKey));
					if (isKeyRotation) {
						updateKeyRotationProperty(cryptographyImpl, false);
					}
					tableDO.updateRow(row);
				}
			}
			PersistenceHandler.persistence.update(tableDO);
			LOGGER.log(Level.INFO, "....Updated");
		}
	}

	/**
	 * Loads the class by name through the thread context class loader and calls its no-argument
	 * constructor. A class that is not a PMPEncryptDecrypt fails with ClassCastException.
	 */
	private static PMPEncryptDecrypt loadCryptographyImpl() throws Exception {
		final String pmpEDClassName = IS_CUSTOM_CRYPTO_MIGRATION ? PasstrixliteUtil.getSystemProperty("custom.cryptography.classname") : PassTrixOnPremUtil.getCryptographyClassNameFromConf();
		return (PMPEncryptDecrypt) Thread.currentThread().getContextClassLoader().loadClass(pmpEDClassName).newInstance();
	}
	
	/**
	 * Each HSM class keeps its own static flag. The checks are independent ifs, so an
	 * implementation of none of these types is left untouched.
	 */
	private static void updateKeyRotationProperty(final PMPEncryptDecrypt cryptographyImpl, final boolean enable) {
		if (cryptographyImpl instanceof SafenetHSMEncryptDecryptImpl) {
			SafenetHSMEncryptDecryptImpl.isCalledFromKeyRotation = enable;
		}
		if (cryptographyImpl instanceof EntrustHSMEncryptDecryptImpl) {
			EntrustHSMManager.isCalledFromKeyRotation = enable;
		}
		if (cryptographyImpl instanceof TridentHSMEncryptDecryptImpl) {
			TridentHSMEncryptDecryptImpl.isKeyRotation = enable;
		}
	}
	
	/**
	 * The server counts as running only if server.home/bin/.lock exists. Any error during the
	 * check counts as not running.
	 */
	private static boolean isProductRunning() throws Exception {
		boolean isServerRunning = false;
		try {
			final File file = new File(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "bin" + File.separator + ".lock");
			if (file.exists()) {
				isServerRunning = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isServerRunning = false;
		}
		return isServerRunning;
	}
	
	/**
	 * Only a bundled database is backed up, into PMPUtils.getBackUpPath() under the name
	 * KeyRotation_Backup; mkdir creates only the last directory level. Returns true for an
	 * external database without a backup, and false when the backup call throws.
	 */
	private static boolean backupDatabase() throws Exception {
		if (RelationalAPI.getInstance().getDBAdapter().isBundledDB()) {
			final String backUpPath = PMPUtils.getBackUpPath();			
			try {
				final File f = new File(backUpPath);
				if (!f.exists()) {
					LOGGER.log(Level.FINE, " Creating a backUp director for storing DB backUp files.");
					f.mkdir();
				}
				LOGGER.log(Level.INFO, "DB BackUp operation in Progress");
				BackupUtil.callMickeyDBBackUp(backUpPath, "KeyRotation_Backup");
				LOGGER.log(Level.INFO, "DB BackUp operation completed successfully");
				return true;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes an audit row and sends email, syslog and SNMP trap notices as the
	 * Ptrx_AuditConfiguration flags allow for this operation type. Every exception is logged at
	 * FINEST and swallowed, so an audit problem does not reach rotatePasswords.
	 */
	public static void resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason) throws Exception {
		try {
			boolean isAuditAllowed = getAuditStatus(type, "ResourceAudit", false);
			boolean isNotify = getAuditStatus(type, "ResourceAudit", true);
			// These two calls use the String overload, which throws. A lookup failure here skips
			// the whole audit, while the boolean overload turns failures into false.
			boolean isSyslogNotify = getAuditStatus(type, "ResourceAudit", "SYSLOG");
			boolean isSnmptrapNotify = getAuditStatus(type, "ResourceAudit", "SNMPTRAP");
			String isNotifyGlobally = AuditUtils.getAuditNotify("ResourceAudit");
			String osType = PersistenceHandler.getOSType(sysName);
			Long currentTime = System.currentTimeMillis();
			String userLogin = PMPUtils.getUserAuditName(loginUser);
			
			/* Resource Audit */
			if (isAuditAllowed) {
				// IDs start at 0. For rotation the names are Not Applicable, which is not the N/A
				// sentinel, so getResourceId is still called and a null result becomes 0 below.
				Long resourceId = new Long(0);
				Long accountId = new Long(0);
				String resourceDeletedStr = PMPApplicationResourcesUtil.getMsg(PMPApplicationResourcesUtil.getDefaultResourceBundle(), "java.PersistenceHandler.Resource_Deleted", null);
				String accountDeletedStr = PMPApplicationResourcesUtil.getMsg(PMPApplicationResourcesUtil.getDefaultResourceBundle(), "java.PersistenceHandler.Account_Deleted", null);

				if (!type.equals(resourceDeletedStr)) {
					if (sysName != null && !sysName.equals("N/A")){
		                    resourceId = PersistenceHandler.getResourceId(sysName, null);
					}
					// An account is looked up only for a known non-zero resource, and only when
					// the operation type is not one of the account-deletion types.
					if (userName != null && !userName.equals("N/A") && resourceId != null && resourceId.longValue() != 0 && !type.equals(accountDeletedStr) && !type.equals("Account Deleted Locally")) {
						accountId = PersistenceHandler.getAccountId(resourceId, userName);
					}
				} else if(type.equals(resourceDeletedStr)) {
					PMPReportUtils.updateUserAuditResourceId(sysName);
				} else if(type.equals(accountDeletedStr) || type.equals("Account Deleted Locally")) {
					PMPReportUtils.updateUserAuditAccountId(userName, sysName);
				}

				if (accountId == null) {
					accountId = new Long(0);
				}
				if (resourceId == null) {
					resourceId = new Long(0);
				}
				
				DataObject audit = PersistenceHandler.getNewDO();
				String auditTableName = MSPUtil.getAuditTableName();
				Row audit1 = new Row(auditTableName);

				audit1.set("RESOURCENAME", sysName);
				audit1.set("LOGINNAME", userName);
				audit1.set("USERNAME", "N/A");
				audit1.set("LUSER", loginUser);
				audit1.set("OPERATEDBY", userLogin);
				audit1.set("LASTACCESSEDTIME", new Timestamp(currentTime));
				audit1.set("IPADDRESS", ipAddress);
				audit1.set("OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(type));
				audit1.set("OSTYPE", osType);
				audit1.set("RESOURCEID", resourceId);
				audit1.set("ACCOUNTID", accountId);
				// REASON is left unset when the reason is null or empty.
				if (reason != null && !reason.equals("")) {
					audit1.set("REASON", reason);
				}
				audit.addRow(audit1);
				PersistenceHandler.update(audit);
			}
			
			/* Audit Notify */
			if (isNotifyGlobally != null && isNotifyGlobally.equals("true") && isNotify) {
				// Replacing the reason with N/A also carries into the syslog and SNMP messages,
				// but only when this notify branch ran.
				if (reason == null || reason.equals("")) {
					reason = "N/A";
				}
				AuditUtils.resourceAuditNotify(sysName, userName, userLogin, new Timestamp(currentTime).toString(), ipAddress, type, reason, "N/A");
			}
			
			/* SysLog Notify */
			if (EventLoggingUtils.isSyslogConfigured() && isSyslogNotify) {
				EventLoggingUtils.sendSyslogMessage(type, userLogin, new Timestamp(currentTime).toString(), ipAddress, sysName, userName, reason, "NA", "ResourceAudit");
			}
			
			/* SnmpTrap Notify */
			if (EventLoggingUtils.isSNMPTrapConfigured() && isSnmptrapNotify) {
				EventLoggingUtils.sendSnmpTrap(type, userLogin, new Timestamp(currentTime).toString(), ipAddress, sysName, userName, reason, "NA", "ResourceAudit");
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
		}
	}
	
	/**
	 * Maps false to the AUDIT flag and true to the EMAIL flag, and turns any exception into false.
	 */
	private static boolean getAuditStatus(String operType, String audType, boolean forNotify) {
		try {
			String actType = "AUDIT";
			if (forNotify) {
				actType = "EMAIL";
			}
			return getAuditStatus(operType, audType, actType);
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Returns the requested flag from the Ptrx_AuditConfiguration row that matches the audit type
	 * and operation type. No row, or an actionType other than the four handled, gives false. An
	 * operation name containing the localized user-logged-in text is reduced to that text, so its
	 * variants share one configuration row.
	 */
	private static boolean getAuditStatus(String optypeName, String audittype, String actionType) throws Exception {
		boolean auditStatus = false;
		String user_logged_in = PMPApplicationResourcesUtil.getMsg(PMPApplicationResourcesUtil.getDefaultResourceBundle(), "java.ChartController.User_Logged_in", null);
		if(optypeName != null && optypeName.indexOf(user_logged_in) != -1) {
			optypeName = user_logged_in;
		}

		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_AuditConfiguration"));
		Column col = new Column("Ptrx_AuditConfiguration", "*");
		query.addSelectColumn(col);
		col = new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE");
		Criteria crit = new Criteria(col, audittype, 0);

		{
			crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), optypeName, 12));
		}
		query.setCriteria(crit);
		DataObject dataObj = null;
		dataObj = PersistenceHandler.persistence.get(query);

		if (dataObj.containsTable("Ptrx_AuditConfiguration")) {
			// Only the first matching row is read.
			Row rw = dataObj.getRow("Ptrx_AuditConfiguration");
			if ("EMAIL".equals(actionType)) {
				auditStatus = (Boolean) rw.get("ISNOTIFY");
			} else if ("AUDIT".equals(actionType)) {
				auditStatus = (Boolean) rw.get("ISAUDIT");
			} else if ("SYSLOG".equals(actionType)) {
				auditStatus = (Boolean) rw.get("ISSYSLOGNOTIFY");
			} else if ("SNMPTRAP".equals(actionType)) {
				auditStatus = (Boolean) rw.get("ISSNMPTRAPNOTIFY");
			}
		}
		return auditStatus;
	}
	
	/**
	 * Maps USERID to the plain keystore key of each OwnKeyStore user, decrypting KEY with the
	 * single-argument decryptPassword of the given implementation. Rows with a null USERID or KEY,
	 * and keys that PMPUtils.isValid rejects, are left out, which also keeps nulls out of the
	 * Hashtable.
	 */
	public static Hashtable<Long, String> setUsersOwnKeyStore(final PMPEncryptDecrypt cryptographyImpl) throws Exception {
        final Hashtable<Long, String> allUserPersonalOwnKeyStore = new Hashtable<Long, String>();
        final Criteria criteria = new Criteria(new Column("Ptrx_PersonalSettings", "STORAGETYPE"), "OwnKeyStore", 0);
        final DataObject obj = PersistenceHandler.getObjects("Ptrx_PersonalSettings", criteria);
        if (obj.containsTable("Ptrx_PersonalSettings")) {
            Long userId = 0L;
            String userPersKeyStore = null;
            final Iterator<Row> itr = obj.getRows("Ptrx_PersonalSettings");
            while (itr.hasNext()) {
                final Row persRow = itr.next();
                userId = (Long) persRow.get("USERID");
                userPersKeyStore = (String) persRow.get("KEY");
                if (userId != null && userPersKeyStore != null) {
                	userPersKeyStore = cryptographyImpl.decryptPassword(userPersKeyStore);
                    if (PMPUtils.isValid(userPersKeyStore)) {
                        allUserPersonalOwnKeyStore.put(userId, userPersKeyStore);
                    }
                }
            }
        }
        return allUserPersonalOwnKeyStore;
    }
	
	/**
	 * Adds a Ptrx_PersonalOwnKeyMigrated row for each OwnKey user returned by the join, holding
	 * the class name in use before migration. Errors are printed and swallowed, so the migration
	 * goes on without these entries.
	 */
	private static void updateOwnKeyUsersEntry() {
        try {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
            final Column selCol = new Column("Ptrx_PersonalSettings", "*");
            final Join join = new Join("AaaUser", "Ptrx_PersonalSettings", new String[] { "USER_ID" }, new String[] { "USERID" }, 2);
            final Criteria criteria = new Criteria(new Column("Ptrx_PersonalSettings", "STORAGETYPE"), "OwnKey", 0);
            queryImpl.addJoin(join);
            queryImpl.addSelectColumn(selCol);
            queryImpl.setCriteria(criteria);
            final DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            final DataObject newDobj = PersistenceHandler.getNewDO();
            Long userId = 0L;
            final Iterator<?> itr = dataObj.getRows("Ptrx_PersonalSettings");
            if (dataObj.containsTable("Ptrx_PersonalSettings")) {
                while (itr.hasNext()) {
                    final Row userRow = (Row) itr.next();
                    userId = (Long) userRow.get("USERID");
                    final Row newRow = new Row("Ptrx_PersonalOwnKeyMigrated");
                    newRow.set("USERID", userId);
                    newRow.set("OLDEDCLASSNAME", previousCryptographyUsed);
                    newDobj.addRow(newRow);
                }
                PersistenceHandler.update(newDobj);
                LOGGER.info("OwnKey Users entries updated in DB");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Comments out the file's current lines, adds a # timestamp line and then newLineStr, and
	 * rewrites the file. Reading stops at the first line PMPUtils.isValid rejects, and only the
	 * lines read before that are kept. Example: EDCLASS=a.B becomes #EDCLASS=a.B, then
	 * #<timestamp>, then the new EDCLASS line with no trailing newline. A missing file is only
	 * logged, and an IOException is rethrown as a plain Exception.
	 */
	public static void appendLineToFile(String fileName, String newLineStr) throws Exception {
        BufferedReader buffReader = null;
        FileWriter fileWriter = null;
        try {
            File file = new File(fileName).getCanonicalFile();
            if (file.exists()) {
                String line = null;
                StringBuilder contents = new StringBuilder();
                buffReader = new BufferedReader(new FileReader(file));
                while (PMPUtils.isValid(line = buffReader.readLine())) {
                    line = line.startsWith("#") ? line : "#" + line;
                    contents.append(line + "\n");
                }
                contents.append("#" + new Date().toString() + "\n");
                contents.append(newLineStr);

                // The original file is deleted and then written fresh in overwrite mode.
                file.delete();
                fileWriter = new FileWriter(file, false);
                fileWriter.write(contents.toString());
                fileWriter.flush();
            } else {
                LOGGER.info("File does not exists - " + fileName);
            }
        } catch (IOException e) {
            LOGGER.info("Error in opening " + fileName);
            throw new Exception("Error in opening " + fileName);
        } finally {
            PMPUtils.safeClose(fileWriter);
            PMPUtils.safeClose(buffReader);
        }
    }
}
