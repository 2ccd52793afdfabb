/*
 * Manages the key hierarchy behind the application's data encryption through a single enum
 * instance. A master key protects two data keys that are stored encrypted in Ptrx_NotesInfo rows
 * named "appEdSec" and "dbEdSec". The master key is either an RSA key pair, written to a key file
 * whose path manage_key.conf records, or a custom engine's secret key. createPassTrixEDEngine sets
 * up a fresh install, loadPassTrixEDEngine restores the data keys at start-up, and
 * regeneratePassTrixEDEngine rotates the master key and re-encrypts the stored rows under it.
 * Decrypted data keys live in in-memory stores read through the getters, and the branch taken
 * depends on the cryptography class name read from configuration.
 */
package com.adventnet.passtrix.ed;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.db.mssql.MSSQLDBUtil;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single-constant enum used as a process-wide singleton: all key state lives in INSTANCE, while
 * the key-row, key-file and conversion helpers are static.
 */
public enum PassTrixEncryptionManager {
    INSTANCE;
    private static final Logger LOGGER = Logger.getLogger(PassTrixEncryptionManager.class.getName());    
    /**
     * OAEP with SHA-512 limits what one call can encrypt. With a 2048-bit RSA key that is 256 −
     * 2×64 − 2 = 126 bytes of UTF-8 text. ECB here means a single RSA block per doFinal.
     */
    private static final String CIPHER_TRANSFORMATION = "RSA/ECB/OAEPWithSHA-512AndMGF1Padding";
    
    /**
     * Becomes true only as the last step of the create, load and old-load methods, so an exception
     * part-way through leaves it false.
     */
    private boolean isRunning = false;
    /**
     * Each store holds one entry under a fixed alias ("APPLICATION_DATA_KEY", "DATABASE_DATA_KEY",
     * "NEW_CUSTOM_CRYPTO_KEY"), and the getters read by the same alias, so setKey and getKey must
     * use identical strings.
     */
    private final InMemoryKeyStore applicationDataKey, databaseDataKey, newCustomCryptoKey;
    
    /**
     * Every converter passes null through unchanged. Text and bytes always convert as UTF-8, so a
     * string key and the bytes of the SecretKey built from it round-trip; for example, 32 ASCII
     * characters give 32 key bytes.
     */
    public static Function<byte[], String> convertByteArrToString = byteArr -> byteArr == null ? null : new String(byteArr, StandardCharsets.UTF_8);
    public static Function<String, byte[]> convertStringToByteArr = str -> str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    public static Function<char[], String> convertCharArrToString = charArr -> charArr == null ? null : new String(charArr);
    public static Function<String, char[]> convertStringToCharArr = str -> str == null ? null : str.toCharArray();
    public static Function<SecretKey, byte[]> convertSecretKeyToByteArr = secretKey -> secretKey == null ? null : secretKey.getEncoded();
    /**
     * Wraps whatever bytes it receives and labels them "AES", so the key length is whatever the
     * source text's UTF-8 encoding produces.
     */
    public static Function<byte[], SecretKey> convertByteArrToSecretKey = byteArr -> byteArr == null ? null : new SecretKeySpec(byteArr, "AES");
    /**
     * Composed converters apply right to left. This one takes getEncoded() bytes and decodes them
     * as UTF-8, so it returns the original text only for keys whose bytes are valid UTF-8, such as
     * those made by convertStringToSecretKey.
     */
    public static Function<SecretKey, String> convertSecretKeyToString = convertByteArrToString.compose(convertSecretKeyToByteArr);
    public static Function<SecretKey, char[]> convertSecretKeyToCharArr = convertStringToCharArr.compose(convertSecretKeyToString);
    public static Function<String, SecretKey> convertStringToSecretKey = convertByteArrToSecretKey.compose(convertStringToByteArr);
    /**
     * Runs char[] to String to UTF-8 bytes to an "AES" SecretKeySpec. It turns the custom master
     * key read from configuration into the key object passed to decryptPassword.
     */
    public static Function<char[], SecretKey> convertCharArrToSecretKey = convertStringToSecretKey.compose(convertCharArrToString);
    public static Function<char[], byte[]> convertCharArrToByteArr = convertStringToByteArr.compose(convertCharArrToString);
    
    /**
     * Runs once when the enum class initialises. Wrapping a failure in RuntimeException makes that
     * initialisation fail with ExceptionInInitializerError, and later uses of the class then throw
     * NoClassDefFoundError.
     */
    PassTrixEncryptionManager() {
        try {
            this.applicationDataKey = new InMemoryKeyStore();
            this.databaseDataKey = new InMemoryKeyStore();
            this.newCustomCryptoKey = new InMemoryKeyStore();
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize encryption manager", e);
        }
    }
    
    /**
     * Tells whether the migration pack install flag is set in the system properties.
     *
     * @return {@link Boolean}
     */
    @Deprecated
    public static boolean isMigrationPackProcessing()
    {
        // parseBoolean returns true only for "true" in any letter case; an absent property falls
        // back to "false".
        return Boolean.parseBoolean(System.getProperty("migrationppminstall", "false"));
    }
    
    public boolean isRunning() {
        return this.isRunning;
    }
	
    /**
     * Encrypts under the master public key that PassTrixOnPremUtil.readMasterPublicKey returns.
     */
    public static String encryptAsymmetricKey(String encryptionKey) throws Exception {
        return encryptAsymmetricKey(encryptionKey, PassTrixOnPremUtil.readMasterPublicKey());
    }
    
    /**
     * UTF-8 encodes the text, encrypts it in one RSA-OAEP operation and Base64-encodes the result
     * so it fits a text column; decryptAsymmetricKey undoes these steps in reverse order. OAEP is
     * randomised, so the same text encrypts to a different string each time, and comparisons must
     * decrypt first, as the "PMP" checks do.
     */
    public static String encryptAsymmetricKey(String key, PublicKey publicKey) throws Exception {
        final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        final byte[] encryptedKey = cipher.doFinal(convertStringToByteArr.apply(key));
        return Base64.getEncoder().encodeToString(encryptedKey);
    }
    
    /**
     * Decrypts with the master private key from PassTrixOnPremUtil.readMasterPrivateKey.
     * Ciphertext made under another key makes doFinal throw, which loadDatabaseDataEncryptionKey
     * turns into its "Improper Encryption key" failure.
     */
    public static String decryptAsymmetricKey(String decryptionKey) throws Exception {
        return decryptAsymmetricKey(decryptionKey, PassTrixOnPremUtil.readMasterPrivateKey());
    }
    
    public static String decryptAsymmetricKey(String key, PrivateKey privateKey) throws Exception {
        final Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        final byte[] encryptedData = Base64.getDecoder().decode(key);
        return convertByteArrToString.apply(cipher.doFinal(encryptedData));
    }

    /**
     * If reading the configured class name fails for any reason, this reports true while
     * isCustomCryptographyUsed reports false. An unreadable configuration therefore leads into the
     * default-engine paths.
     */
    public static boolean isDefaultCryptographyUsed() {
        try {
            return PMPEncryptDecryptImpl.class.getName().equals(PassTrixOnPremUtil.getCryptographyClassNameFromConf().trim());
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading Cryptography Implementation Class from pmped.conf : "
                    + e.getMessage(), e);
        }
        
        return true;
    }

    /**
     * The configured name is trimmed but the argument is not, so an argument with surrounding
     * spaces never matches. Returns false when the configuration can't be read.
     */
    public static boolean isProvidedCryptographyUsed(final String cryptographyClassName) {
        try {
            return cryptographyClassName.equals(PassTrixOnPremUtil.getCryptographyClassNameFromConf().trim());
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading Cryptography Implementation Class from pmped.conf : "
                    + e.getMessage(), e);
        }
        
        return false;
    }
    
    /**
     * A class counts as custom when its name is not in PMPAPI.PRODUCT_CRYPTOGRAPHY_IMPL_SET. A
     * listed class other than PMPEncryptDecryptImpl is therefore neither custom nor default, and
     * loadPassTrixEDEngine loads only the database key for it.
     */
    public static boolean isCustomCryptographyUsed() {
        try {
            return !PMPAPI.PRODUCT_CRYPTOGRAPHY_IMPL_SET.contains(PassTrixOnPremUtil.getCryptographyClassNameFromConf().trim());
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading Cryptography Implementation Class from pmped.conf : "
                    + e.getMessage(), e);
        }
        
        return false;
    }
	
    /**
     * Sets up keys on a fresh install; which branch runs is decided by the configured class name,
     * not by the instance passed in.
     */
    void createPassTrixEDEngine(final PMPEncryptDecrypt pmpEncryptDecryptInst) throws Exception {
        if (!PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            // Default path: both data keys are generated and stored in the database encrypted
            // under this pair's public key. The private key exists only in memory until
            // writeMasterKeyToFile below completes.
            final KeyPair masterKeyPair = ((PMPEncryptDecryptImpl) PMPAPI.getPMPEDDefault()).generateCryptographicSecretKeyPair();
            
            this.applicationDataKey.setKey("APPLICATION_DATA_KEY", convertStringToByteArr.apply(this.createApplicationDataEncryptionKey(masterKeyPair.getPublic())));
            this.databaseDataKey.setKey("DATABASE_DATA_KEY", convertStringToByteArr.apply(this.createDatabaseDataEncryptionKey(masterKeyPair.getPublic())));
            
            // Write the default master key file path to manage_key.conf
            final String masterKeyFilePath = PassTrixEncryptionManager.writeMasterKeyDefaultPathToConf();
            // write the master key to the default file path
            PassTrixEncryptionManager.writeMasterKeyToFile(masterKeyPair, null, masterKeyFilePath, PassTrixDBOnPremUtil.getMSSQLMasterKey());
            // Update encryption key storage location in DB
            PassTrixDBOnPremUtil.updateMasterKeyStorageTypeInDB("conf_file");
        }
        else {
            // Custom path: the engine's key string becomes a SecretKey and is checked for at least
            // 32 characters after converting back. Only a database data key is created here; no
            // application data key row is written.
            final SecretKey masterKey = convertStringToSecretKey.apply(pmpEncryptDecryptInst.generateCryptographicKey());
            PassTrixEncryptionManager.isValidKey(convertSecretKeyToCharArr.apply(masterKey));
            
            this.databaseDataKey.setKey("DATABASE_DATA_KEY", convertStringToByteArr.apply(this.createDatabaseDataEncryptionKey(masterKey)));
            
            PassTrixOnPremUtil.storeBackupCustomMasterKey(convertSecretKeyToCharArr.apply(masterKey));
            // Update encryption key storage location in DB
            PassTrixDBOnPremUtil.updateMasterKeyStorageTypeInDB("custom_key");
        }
        
        // Reached only if every step above succeeded.
        this.isRunning = true;
    }
	
    void loadPassTrixEDEngine() throws Exception {
        // The custom master key is checked against the stored "PMP" alias first, so a wrong key
        // aborts start-up before any data key is loaded.
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            PassTrixEncryptionManager.validateCustomMasterKey(PassTrixOnPremUtil.readMasterEncryptionKey());
        }
        
        // The application data key is loaded only for the default engine; HSM and custom engines
        // leave that store empty.
        if (PassTrixEncryptionManager.isDefaultCryptographyUsed()) {
            this.applicationDataKey.setKey("APPLICATION_DATA_KEY", convertStringToByteArr.apply(this.loadApplicationDataEncryptionKey()));
        }
        
        // The database key is loaded for every engine. loadDatabaseDataEncryptionKey returns null
        // when the row is missing or its alias does not decrypt to "PMP".
        this.databaseDataKey.setKey("DATABASE_DATA_KEY", convertStringToByteArr.apply(this.loadDatabaseDataEncryptionKey(false)));
        this.isRunning = true;
    }
    
    @Deprecated
    void loadOldPassTrixEDEngine() throws Exception {
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            PassTrixEncryptionManager.validateCustomMasterKey(PassTrixOnPremUtil.readMasterEncryptionKey());
        }
        else if (PassTrixEncryptionManager.isDefaultCryptographyUsed()) {
            this.applicationDataKey.setKey("APPLICATION_DATA_KEY", convertStringToByteArr.apply(PassTrixOnPremUtil.readOldMasterEncryptionKey()));
        }
        
        this.databaseDataKey.setKey("DATABASE_DATA_KEY", convertStringToByteArr.apply(this.loadDatabaseDataEncryptionKey(true)));
        this.isRunning = true;
    }
    
    /**
     * Returns the plaintext key while the database keeps only the RSA ciphertext. After this call
     * the key can be recovered only with the matching private key.
     */
    public static String createApplicationDataEncryptionKey(final PublicKey encryptionKey) throws Exception {
        final String applicationKey = convertCharArrToString.apply(PasswordGenerator.generate32BitPasswordKeyChar());
        PassTrixEncryptionManager.storeApplicationDataEncryptionKeyInDB(encryptAsymmetricKey(applicationKey, encryptionKey));

        return applicationKey;
    }

    /**
     * A null argument deletes the row. Otherwise it updates the row if the count finds it and
     * inserts one if not; the count and the write are separate statements.
     */
    public static void storeApplicationDataEncryptionKeyInDB(final String encryptedKey) throws Exception {
        final Criteria notesNameColCri = new Criteria(Column.getColumn("Ptrx_NotesInfo", "NOTESNAME"), "appEdSec", 0);
        
        // A null key removes the stored application encryption key row
        if (encryptedKey == null) {
            final DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_NotesInfo");
            deleteQuery.setCriteria(notesNameColCri);
            PersistenceHandler.persistence.delete(deleteQuery);
        }
        else if (PersistenceHandler.getRowCount("Ptrx_NotesInfo", "NOTESNAME", notesNameColCri) == 0) {
            final Row notesRow = new Row("Ptrx_NotesInfo");
            notesRow.set("NOTESNAME", "appEdSec");
            notesRow.set("NOTESDESCRIPTION", encryptedKey);
            
            final InsertQueryImpl insertQuery = new InsertQueryImpl("Ptrx_NotesInfo", 1);
            insertQuery.addRow(notesRow);
            PersistenceHandler.persistence.add(insertQuery);
        }
        else {
            final UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_NotesInfo");
            updateQuery.setCriteria(notesNameColCri);
            updateQuery.setUpdateColumn("NOTESDESCRIPTION", encryptedKey);
            PersistenceHandler.persistence.update(updateQuery);
        }
    }

    /**
     * Stores the alias "PMP" encrypted under the same key beside the data key, and loaders accept
     * the key only when that alias decrypts back to "PMP". The default branch casts encryptionKey
     * to PublicKey and the custom branch to SecretKey, so a key of the other type throws
     * ClassCastException.
     */
    public String createDatabaseDataEncryptionKey(final Key encryptionKey) throws Exception {
        final String databaseKey = PasswordGenerator.generatePasswordKeyFirstTime();
        if (!PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            PassTrixEncryptionManager.storeDatabaseDataEncryptionKeyInDB(encryptAsymmetricKey("PMP", (PublicKey) encryptionKey), encryptAsymmetricKey(databaseKey, (PublicKey) encryptionKey));
        }
        else {
            PassTrixEncryptionManager.storeDatabaseDataEncryptionKeyInDB(PMPAPI.getInstance().getPMPED().encryptPassword("PMP", (SecretKey) encryptionKey), PMPAPI.getInstance().getPMPED().encryptPassword(databaseKey, (SecretKey) encryptionKey));
        }
        
        return databaseKey;
    }
    
    /**
     * NOTESOWNER holds the encrypted alias and NOTESDESCRIPTION the encrypted key. Both are
     * written in one insert or one update, so the pair always stays under the same master key.
     */
    public static void storeDatabaseDataEncryptionKeyInDB(final String encryptedKeyAlias, final String encryptedKey) throws Exception {
        final Criteria notesNameColCri = new Criteria(Column.getColumn("Ptrx_NotesInfo", "NOTESNAME"), "dbEdSec", 0);
       
        // Insert the database encryption key row, or update it if present
        if (PersistenceHandler.getRowCount("Ptrx_NotesInfo", "NOTESNAME", notesNameColCri) == 0) {
            final Row notesRow = new Row("Ptrx_NotesInfo");
            notesRow.set("NOTESNAME", "dbEdSec");
            notesRow.set("NOTESOWNER", encryptedKeyAlias);
            notesRow.set("NOTESDESCRIPTION", encryptedKey);
            
            final InsertQueryImpl insertQuery = new InsertQueryImpl("Ptrx_NotesInfo", 1);
            insertQuery.addRow(notesRow);
            PersistenceHandler.persistence.add(insertQuery);
        }
        else {
            final UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_NotesInfo");
            updateQuery.setCriteria(notesNameColCri);
            updateQuery.setUpdateColumn("NOTESOWNER", encryptedKeyAlias);
            updateQuery.setUpdateColumn("NOTESDESCRIPTION", encryptedKey);
            PersistenceHandler.persistence.update(updateQuery);
        }
    }

    /**
     * Opens its own JDBC connection. Element 0 is the driver class loaded by Class.forName, and
     * elements 1 to 3 are the URL, user and password given to DriverManager. Returns null when no
     * "appEdSec" row exists, as after a rotation that deleted it.
     */
    public String loadApplicationDataEncryptionKey() throws Exception {
        final String[] dbConnectionParams = PassTrixDBOnPremUtil.getMainDatabaseConnProperties();
        Class.forName(dbConnectionParams[0]);
        
        final String query = "SELECT NOTESDESCRIPTION FROM Ptrx_NotesInfo WHERE NOTESNAME = ?";
        try (final Connection conn = DriverManager.getConnection(dbConnectionParams[1], dbConnectionParams[2], dbConnectionParams[3]); final PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString(1, "appEdSec");
            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // The custom engine decrypts with the master key from configuration; otherwise
                    // the RSA master private key is used.
                    if(isCustomCryptographyUsed()) {
                        return PMPAPI.getInstance().getPMPED().decryptPassword(rs.getString("NOTESDESCRIPTION"), convertCharArrToSecretKey.apply(PassTrixOnPremUtil.readMasterEncryptionKey()));
                    }
                    else {
                        return decryptAsymmetricKey(rs.getString("NOTESDESCRIPTION"));
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Decrypts NOTESOWNER first and returns the decrypted NOTESDESCRIPTION only when the owner
     * reads "PMP"; a missing row or any other owner value gives null.
     */
    public String loadDatabaseDataEncryptionKey(final boolean isOldEDEngine) throws Exception {
        final String[] dbConnectionParams = PassTrixDBOnPremUtil.getMainDatabaseConnProperties();
        Class.forName(dbConnectionParams[0]);

        String query = "SELECT NOTESOWNER, NOTESDESCRIPTION FROM Ptrx_NotesInfo";
        // Without the NOTESNAME filter the old engine reads whichever row the database returns
        // first, whatever its name.
        if(!isOldEDEngine) {
            query += " WHERE NOTESNAME = ?";
        }
        
        try (final Connection conn = DriverManager.getConnection(dbConnectionParams[1], dbConnectionParams[2], dbConnectionParams[3]); final PreparedStatement ps = conn.prepareStatement(query)) {
            if(!isOldEDEngine) {
                ps.setString(1, "dbEdSec");
            }
            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    final String notesOwner = rs.getString("NOTESOWNER");
                    final String notesDescription = rs.getString("NOTESDESCRIPTION");

                    // The old engine and custom engines use the active engine's one-argument
                    // decryptPassword; the default engine uses the RSA master private key.
                    if (isOldEDEngine || PassTrixEncryptionManager.isCustomCryptographyUsed()) {
                        if ("PMP".equals(PMPAPI.getInstance().getPMPED().decryptPassword(notesOwner))) {
                            return PMPAPI.getInstance().getPMPED().decryptPassword(notesDescription);
                        }
                    }
                    else {
                        if ("PMP".equals(decryptAsymmetricKey(notesOwner))) {
                            return decryptAsymmetricKey(notesDescription);        
                        }
                    }
                }
            }
        }
        catch (final Exception e) {
            LOGGER.log(Level.INFO, "{0}", I18NUserUtil.getMsg("java.ClientUtil.Improper_Enc_Key"));
            ConsoleOut.println("Error: Improper Encryption key is present in the " + PassTrixEncryptionManager.getMasterKeyFilePath() + " file.");
            throw new Exception("Improper Encryption key. Unable to proceed with the Server start the server.");
        }

        return null;
    }

    public SecretKey getApplicationDataKey() throws Exception {
        return this.applicationDataKey.getKey("APPLICATION_DATA_KEY");
    }

    /**
     * When the configured DBName is "mssql" the stored database key is bypassed. The returned key
     * is the UTF-8 bytes of the mssql property certificate.name, or of "SAMPLE_CERT" when that
     * property is unset.
     */
    public SecretKey getDatabaseDataKey() throws Exception {
        if ("mssql".equals(PersistenceInitializer.getConfigurationValue("DBName"))) {
            final Properties props = PersistenceInitializer.getConfigurationProps("mssql");
            return convertStringToSecretKey.apply(props.getProperty("certificate.name", "SAMPLE_CERT"));
        }
        
        return this.databaseDataKey.getKey("DATABASE_DATA_KEY");
    }
    
    /**
     * Set only by the custom branch of regeneratePassTrixEDEngine.
     */
    public SecretKey getNewCustomCryptoKey() throws Exception {
        return this.newCustomCryptoKey.getKey("NEW_CUSTOM_CRYPTO_KEY");
    }
    
    private static String writeMasterKeyDefaultPathToConf() throws Exception {
        //Get default file path
        final String homeDir = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
        return PassTrixEncryptionManager.writeMasterKeyDefaultPathToConf(homeDir);
    }
    
    public static String writeMasterKeyDefaultPathToConf(final String homeDir) throws Exception {
        // The default key file is <home>/conf/<master key file name>.
        final String defaultKeyFilePath = homeDir + File.separator + "conf" + File.separator + PassTrixOnPremUtil.getMasterKeyFileName();
        return PassTrixEncryptionManager.writeMasterKeyPathToConf(homeDir, defaultKeyFilePath);
    }
    
    /**
     * FileWriter truncates manage_key.conf, which ends up holding a single line with no trailing
     * newline. toAbsolutePath resolves a relative path against the working directory, not homeDir:
     * with working directory /srv, "conf/k.key" becomes "/srv/conf/k.key". The returned path is
     * the argument as given, not the normalised one.
     */
    public static String writeMasterKeyPathToConf(final String homeDir, final String masterKeyFilePath) throws Exception {
        final String manageConfPath = homeDir + File.separator + "conf" + File.separator + "manage_key.conf";

        //Write the key file path to conf
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(manageConfPath))) {
            writer.write(Paths.get(masterKeyFilePath).toAbsolutePath().normalize().toString());
        }
        catch (IOException e) {
            // The IOException detail reaches only the log; callers get a generic Exception.
            LOGGER.log(Level.WARNING, e.getLocalizedMessage());
            throw new Exception("Error occurred while writing the encrypt key");
        }
        
        return masterKeyFilePath;
    }

    public static void writeMasterKeyToFile(final KeyPair masterKeyPair, final String additionalMessage, final String masterKeyFilePath, final String mssqlMasterKey) throws Exception {
        // Reads the database name only for MSSQL and always asks for the MSSQL master key to be
        // encrypted.
        PassTrixEncryptionManager.writeMasterKeyToFile(masterKeyPair, additionalMessage, masterKeyFilePath, mssqlMasterKey, PassTrixDBOnPremUtil.isMSSQL() ? PassTrixDBOnPremUtil.readDatabaseNameFromConf() : null, true);
    }
    
    public static void writeMasterKeyToFile(final KeyPair masterKeyPair, final String additionalMessage, final String masterKeyFilePath, final String mssqlMasterKey, final String databaseName, final boolean doMssqlMasterKeyEncryption) throws Exception {
        // A null key pair skips the file but still creates the MSSQL master key below. The key
        // file is overwritten, not appended to.
        if (masterKeyPair != null) {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(masterKeyFilePath))) {
                final ResourceBundle resourceBundle = PMPApplicationResourcesUtil.getDefaultResourceBundle();
                writer.write(PMPApplicationResourcesUtil.getMsg(resourceBundle, "conf.pmpencryptkey.text1", null).trim() + "\n");
                writer.write(PMPApplicationResourcesUtil.getMsg(resourceBundle, "conf.pmpencryptkey.text2", null).trim() + "\n");
                writer.write(PMPApplicationResourcesUtil.getMsg(resourceBundle, "conf.pmpencryptkey.text3", null).trim() + "\n");
                writer.write(PMPApplicationResourcesUtil.getMsg(resourceBundle, "conf.pmpencryptkey.text4", null).trim() + "\n");
                if (additionalMessage != null) {
                    // regeneratePassTrixEDEngine passes "#OLD…" lines here. Properties.load treats
                    // lines starting with # as comments, so the old keys stay in the file but are
                    // ignored when it is loaded.
                    writer.write(additionalMessage + "\n");
                }
                
                final Properties prop = new Properties();
                // Each key is saved as Base64 of its getEncoded() bytes, which keeps the binary
                // encodings safe in a properties file.
                prop.setProperty("MASTERPRIVATEKEY", Base64.getEncoder().encodeToString(masterKeyPair.getPrivate().getEncoded()));
                prop.setProperty("MASTERPUBLICKEY", Base64.getEncoder().encodeToString(masterKeyPair.getPublic().getEncoded()));

                if (mssqlMasterKey != null){
                    prop.setProperty("MASTERKEY", mssqlMasterKey);
                }

                prop.store(writer, null);
                LOGGER.log(Level.INFO, "Encryption key file has been updated with the new key successfully.");
            }
        }

        // CREATE MASTER KEY
        if (mssqlMasterKey != null) {
            MSSQLDBUtil.createMasterKey(mssqlMasterKey, databaseName, doMssqlMasterKeyEncryption);
        }
    }

    /**
     * Returns the first line of manage_key.conf untrimmed, or null when the file is empty.
     */
    public static String getMasterKeyFilePath() throws Exception {
        final String homeDir = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
        final String manageConfPath = homeDir + File.separator + "conf" + File.separator + "manage_key.conf";

        try (BufferedReader reader = Files.newBufferedReader(Paths.get(manageConfPath))) {
            return reader.readLine();
        }
        catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            ConsoleOut.println("Error opening " + manageConfPath);
            throw new Exception("Error opening " + manageConfPath);
        }
    }

    /**
     * Counts characters: 31 throws and 32 passes. It returns true or throws, never false, so
     * callers rely on the exception.
     */
    public static boolean isValidKey(final char[] cryptographicKey) throws Exception {
        if (!PMPUtils.isValid(cryptographicKey)) {
            ConsoleOut.println("Not a valid Encryption Key, either empty or null");
            throw new Exception("Not a valid Encryption Key, either empty or null");
        }
        else if (cryptographicKey.length < 32) {
            ConsoleOut.println("Encryption Key size too small. Provide at least a 32 bit key.");
            throw new Exception("Encryption Key size too small. Provide at least a 32 bit key.");
        }
        
        return true;
    }
    
    /**
     * Proves that the configured custom master key matches the database by decrypting the stored
     * "dbEdSec" alias. It returns true or throws.
     */
    static boolean validateCustomMasterKey(final char[] customMasterKey) throws Exception {
        final String query = "SELECT NOTESDESCRIPTION, NOTESOWNER FROM Ptrx_NotesInfo WHERE NOTESNAME = ?";
        try (QueryUtil queryUtil = new QueryUtil()) {
            final String[] dbConnectionParams = PassTrixDBOnPremUtil.getMainDatabaseConnProperties();
            Class.forName(dbConnectionParams[0]);
            
            queryUtil.setConnection(DriverManager.getConnection(dbConnectionParams[1], dbConnectionParams[2], dbConnectionParams[3]));

            String noteOwner = null;
            final ArrayList<Object> args = new ArrayList<Object>();
            args.add("dbEdSec");
            try (final ResultSet rs = queryUtil.executeQuery(query, args)) {
                // Only the "dbEdSec" row is read. With no rows noteOwner stays null.
                while (rs.next()) {
                    noteOwner = rs.getString("NOTESOWNER");
                }
            }

            // When the custom key doesn't yield "PMP", the RSA master key is tried. If that gives
            // "PMP", the rows are still under product cryptography and the migration-script error
            // is raised; otherwise the key is wrong. A decryption that throws instead of returning
            // passes its exception up without either console message.
            if (!"PMP".equals(PMPAPI.getInstance().getPMPED().decryptPassword(noteOwner, convertCharArrToSecretKey.apply(customMasterKey)))) {
                if ("PMP".equals(decryptAsymmetricKey(noteOwner))) {
                    String errorMessage = "Error: Before start using Custom Cryptographic Class call MigrateCryptography.sh script #\n usage :- MigrateCryptography.sh com.org.crypto.SampleEncryptDecrypt";
                    // Chooses the .bat script name on Windows and the .sh name elsewhere.
                    if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                        errorMessage = "Error: Before start using Custom Cryptographic Class call MigrateCryptography.bat script #\n usage :- MigrateCryptography.bat com.org.crypto.SampleEncryptDecrypt";
                    }
                    ConsoleOut.println(errorMessage);
                    throw new Exception(errorMessage);
                }
                else {
                    ConsoleOut.println("Error: Improper Encryption key from " + PassTrixOnPremUtil.getCryptographyClassNameFromConf());
                    throw new Exception("Improper Encryption key. Unable to proceed with the Server start the server.");
                }
            }
        }
        
        return true;
    }

    /**
     * Rotates the master key for the engine passed in and re-encrypts the stored key rows under
     * it. The branch follows the instance's class, not the configuration.
     */
    public void regeneratePassTrixEDEngine(final PMPEncryptDecrypt pmpEncryptDecryptInst) throws Exception {
        if (PMPAPI.PRODUCT_CRYPTOGRAPHY_IMPL_SET.contains(pmpEncryptDecryptInst.getClass().getName())) {
            // The old pair is read before the new one is generated: it supplies the HSM credential
            // re-encryption and the "#OLD…" lines kept in the new key file.
            final KeyPair oldMasterKeyPair = PassTrixOnPremUtil.readMasterKeyPair();
            final KeyPair masterKeyPair = ((PMPEncryptDecryptImpl) PMPAPI.getPMPEDDefault()).generateCryptographicSecretKeyPair();
            
            if (pmpEncryptDecryptInst instanceof EntrustHSMEncryptDecryptImpl) {
                // Drop the application data key
                this.applicationDataKey.clearEntry("APPLICATION_DATA_KEY");
                // Deletes the "appEdSec" row, so later loads of the application key return null.
                PassTrixEncryptionManager.storeApplicationDataEncryptionKeyInDB(null);
                
                // Re-encrypt the Entrust passphrase with the new master key
                EntrustHSMManager.updateEntrustPassphraseEncryptionInDB(convertStringToSecretKey.apply(Base64.getEncoder().encodeToString(oldMasterKeyPair.getPrivate().getEncoded())), convertStringToSecretKey.apply(Base64.getEncoder().encodeToString(masterKeyPair.getPrivate().getEncoded())));
            }
            else if (pmpEncryptDecryptInst instanceof SafenetHSMEncryptDecryptImpl) {
                // Drop the application data key
                this.applicationDataKey.clearEntry("APPLICATION_DATA_KEY");
                PassTrixEncryptionManager.storeApplicationDataEncryptionKeyInDB(null);
                
                // Re-encrypt the SafeNet password with the new master key
                SafeNetHSMManager.updateSafeNetPasswordEncryptionInDB(convertStringToSecretKey.apply(Base64.getEncoder().encodeToString(oldMasterKeyPair.getPrivate().getEncoded())), convertStringToSecretKey.apply(Base64.getEncoder().encodeToString(masterKeyPair.getPrivate().getEncoded())));
            }
            else if (pmpEncryptDecryptInst instanceof TridentHSMEncryptDecryptImpl) {
                // Drop the application data key
                this.applicationDataKey.clearEntry("APPLICATION_DATA_KEY");
                PassTrixEncryptionManager.storeApplicationDataEncryptionKeyInDB(null);
                
                // Re-encrypt the Trident credentials with the new master key
                TridentHSMManager.updateTridentCredentialsInDB(convertStringToSecretKey.apply(Base64.getEncoder().encodeToString(oldMasterKeyPair.getPrivate().getEncoded())), convertStringToSecretKey.apply(Base64.getEncoder().encodeToString(masterKeyPair.getPrivate().getEncoded())));
            }
            
            // Needs an exact class match, so subclasses skip this. The reload decrypts through
            // readMasterPrivateKey and runs before writeMasterKeyToFile below replaces the key
            // file; the key is then re-encrypted under the new public key.
            if (PMPEncryptDecryptImpl.class.getName().equals(pmpEncryptDecryptInst.getClass().getName())) {
                this.applicationDataKey.setKey("APPLICATION_DATA_KEY", convertStringToByteArr.apply(this.loadApplicationDataEncryptionKey()));
                PassTrixEncryptionManager.storeApplicationDataEncryptionKeyInDB(PassTrixEncryptionManager.encryptAsymmetricKey(convertSecretKeyToString.apply(this.getApplicationDataKey()), masterKeyPair.getPublic()));
            }
            
            // The database key is reloaded the same way, then the "PMP" alias and the key are both
            // re-encrypted under the new public key.
            this.databaseDataKey.setKey("DATABASE_DATA_KEY", convertStringToByteArr.apply(this.loadDatabaseDataEncryptionKey(false)));
            PassTrixEncryptionManager.storeDatabaseDataEncryptionKeyInDB(PassTrixEncryptionManager.encryptAsymmetricKey("PMP", masterKeyPair.getPublic()), PassTrixEncryptionManager.encryptAsymmetricKey(convertSecretKeyToString.apply(this.getDatabaseDataKey()), masterKeyPair.getPublic()));
            
            // Keeps the old pair as #-comment lines in the new key file.
            final String additionalMessage = "#OLDMASTERPRIVATEKEY=" + Base64.getEncoder().encodeToString(oldMasterKeyPair.getPrivate().getEncoded()) + "\n#OLDMASTERPUBLICKEY=" + Base64.getEncoder().encodeToString(oldMasterKeyPair.getPublic().getEncoded());
            final String homeDir = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
            
            // getMasterKeyFilePath and homeDir here both look under server.home before
            // server.dir. manage_key.conf gets the absolute, normalized path, but the key
            // file is written to the string exactly as read.
            PassTrixEncryptionManager.writeMasterKeyToFile(masterKeyPair, additionalMessage, PassTrixEncryptionManager.writeMasterKeyPathToConf(homeDir, PassTrixEncryptionManager.getMasterKeyFilePath()), PassTrixDBOnPremUtil.getMSSQLMasterKey());
            
            // Update encryption key storage location in DB
            PassTrixDBOnPremUtil.updateMasterKeyStorageTypeInDB("conf_file");
        }
        else {
            //Generate Master Key for Custom Crypto Engine
            final String masterKey = pmpEncryptDecryptInst.generateCryptographicKey();
            // The new key is validated before any state changes, so a key under 32 characters
            // aborts with nothing altered.
            PassTrixEncryptionManager.isValidKey(convertStringToCharArr.apply(masterKey));
            
            // Holds the new key while the configured engine still uses the old one.
            this.newCustomCryptoKey.setKey("NEW_CUSTOM_CRYPTO_KEY", convertStringToByteArr.apply(masterKey));
            
            // Drop the application data key
            this.applicationDataKey.clearEntry("APPLICATION_DATA_KEY");
            PassTrixEncryptionManager.storeApplicationDataEncryptionKeyInDB(null);
            
            // The database key is decrypted with the currently configured engine and key, then
            // re-encrypted with the instance's encryptPassword under the new key string.
            this.databaseDataKey.setKey("DATABASE_DATA_KEY", convertStringToByteArr.apply(this.loadDatabaseDataEncryptionKey(false)));
            PassTrixEncryptionManager.storeDatabaseDataEncryptionKeyInDB(pmpEncryptDecryptInst.encryptPassword("PMP", masterKey), pmpEncryptDecryptInst.encryptPassword(convertSecretKeyToString.apply(this.getDatabaseDataKey()), masterKey));
            //Store a backup of the custom master key
            PassTrixOnPremUtil.storeBackupCustomMasterKey(convertStringToCharArr.apply(masterKey));
            
            // Update encryption key storage location in DB
            PassTrixDBOnPremUtil.updateMasterKeyStorageTypeInDB("custom_key");
        }
    }
}
