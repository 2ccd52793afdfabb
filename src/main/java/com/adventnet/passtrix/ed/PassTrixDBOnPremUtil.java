package com.adventnet.passtrix.ed;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.Jdbc20DBAdapter;
import com.adventnet.db.adapter.RestoreDBParams;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.db.PMPDBPasswordGenerator;
import com.adventnet.passtrix.db.mssql.MSSQLDBUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.zoho.framework.utils.archive.SevenZipUtils;
import com.zoho.mickey.bean.BeanHelper;
import com.zoho.mickey.tools.ChangePassword;
import com.zoho.toolkit.commons.archive.SevenZip;
import com.zoho.toolkit.commons.archive.SevenZipArchiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.SecretKey;

/**
 * Utility class for handling database-related operations on premises for PassTrix.
 * Provides utilities like 
 *      - Get database configuration properties.
 *      - Get database name.
 *      - Handle encryption-related tasks like
 *              -> Encrypt/Decrypt database user password
 *              -> Encrypt/Decrypt database super user password
 *              -> Encrypt/Decrypt MSSQL master key
 */
public class PassTrixDBOnPremUtil {
    private static final Logger LOGGER = Logger.getLogger(PassTrixDBOnPremUtil.class.getName());
    /**
     * Shared cache for every caller. A reload loads the file into this same object without
     * clearing it, so a key deleted from the file keeps its previous value until restart.
     */
    private static Properties databaseConnProperties = new Properties();
    /**
     * Same fallback order as the conf path: server.home, then server.dir, then user.dir.
     */
    public static final Path NEW_MSSQL_MASTERKEY_PATH = Paths.get(System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir"))), "conf", "masterkey.key");
    
    /**
     * Retrieves the name of the database from the database connection properties.
     * 
     * <p>
     * The database connection properties are retrieved using {@code getDatabaseConnProperties()}
     * The database name is parsed from the "DBName(databaseName)" attribute of database url parsed from the database connection properties using
     * {@code Jdbc20DBAdapter.splitConnectionURL()} function.
     *
     * @return The name of the database (example: pmped, pmp, etc).
     */
    public static String getDatabaseName() {
        databaseConnProperties = getDatabaseConnProperties();
        String databaseConnUrl = databaseConnProperties.getProperty("url");
        // The url is reparsed on every call, and DBName is read from the map the adapter returns.
        return (String) new Jdbc20DBAdapter().splitConnectionURL(databaseConnUrl).get("DBName");
    }

    /**
     * Checks whether the database used is MSSQL by examining the database connection URL.
     * 
     * <p>
     * The method retrieves the database connection properties using {@code getDatabaseConnProperties()},
     * then checks if the database connection URL contains the "sqlserver" keyword to determine
     * if the database is MSSQL.
     *
     * @return {@code true} if the database is MSSQL, {@code false} otherwise.
     */
    public static boolean isMSSQL() {
        String dataBaseUrl = getDatabaseConnProperties().getProperty("url");
        // This is a substring test on the url; a missing url counts as not MSSQL.
        return dataBaseUrl != null && dataBaseUrl.contains("sqlserver");
    }

    /**
     * Retrieves the database connection properties.
     * 
     * <p>Calls the overloaded method {@code getDatabaseConnProperties(boolean)}.</p>
     * 
     * @return The database connection properties.
     */
    public static Properties getDatabaseConnProperties() {
        return getDatabaseConnProperties(false);
    }

    /**
     * Checks whether the database user password is stored encrypted in database_params.conf.
     * Always reports {@code false} when the system property "db.encrypted.password.fordb" is "true".
     */
    public static boolean isDatabasePasswordEncrypted() throws Exception {
        // The system property overrides the conf flag and makes the password count as plain.
        if ("true".equals(System.getProperty("db.encrypted.password.fordb"))) {
            return false;
        }
        return Boolean.parseBoolean(readDatabaseConnProperties("db.password.encrypted", "false"));
    }

    /**
     * Retrieves the database connection properties.
     * 
     * <p>
     * The method checks if the database connection properties are empty or if reloadDatabaseProps is true.
     * If so, it reads the contents of the database_params.conf and returns it as properties.
     * 
     * @param reloadDatabaseProps Whether to reload the database connection properties or return previously loaded properties.
     * @return The database connection properties.
     * @see #databaseConnProperties
     */
    public static Properties getDatabaseConnProperties(boolean reloadDatabaseProps) {
        // The file is read only when the cache is empty or a reload is asked for. If the file
        // cannot be opened, the error is only logged and the earlier contents, possibly empty, are
        // returned.
        if (reloadDatabaseProps || databaseConnProperties.isEmpty()) {
            String filePath = getDatabaseParamsFilePath();
            try (FileInputStream fileStream = new FileInputStream(filePath)) {
                databaseConnProperties.load(fileStream);
            } catch (IOException exception) {
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                LOGGER.info("Error in opening " + filePath);
            }
        }
        return databaseConnProperties;
    }

    /**
     * Retrieves the value of a database connection property for the given connection property key.
     *
     * <p>This method reloads the database connection properties from database_params.conf
     * and returns the value of the specified connection property key.</p>
     *
     * @param key The connection property key.
     * @param defaultValue The value returned when the key is not present.
     * @return The value of the connection property.
     */
    public static String readDatabaseConnProperties(String key, String defaultValue) {
        // This always rereads the file, so values changed by another step in this process are
        // seen.
        Properties databaseConnProperties = getDatabaseConnProperties(true);
        return databaseConnProperties != null ? databaseConnProperties.getProperty(key, defaultValue) : defaultValue;
    }

    /**
     * Retrieves the main database connection properties.
     *
     * <p>Calls the overloaded method {@code getMainDatabaseConnProperties(boolean)}</p>  
     *
     * @return An array of strings representing the database connection properties:
     *          {@code driver, url, username, password}
     * @throws Exception If an error occurs while retrieving the database connection properties.
     */
    public static String[] getMainDatabaseConnProperties() throws Exception {
        return getMainDatabaseConnProperties(false);
    }

    /**
     * Retrieves the main database connection properties.
     * 
     * <p>
     * The main database connection properties include the following values:
     * <ul>
     * <li>Driver: The JDBC driver name.</li>
     * <li>URL: The URL of the database.</li>
     * <li>Username: The username used to connect to the database.</li>
     * <li>Password: The password used to connect to the database (is decrypted first if it is encrypted in conf).</li>
     * </ul>
     * 
     * <p>
     * The database connection properties are retrieved using {@code getDatabaseConnProperties()},
     * then it is extracted from the Properties object.
     * 
     * @return An array of strings representing the database connection properties:
     *          {@code driver, url, username, password}
     * @throws Exception If an error occurs while retrieving the database connection properties.
     */
    public static String[] getMainDatabaseConnProperties(boolean reloadDatabaseProps) throws Exception {
        try {
            Properties properties = getDatabaseConnProperties(reloadDatabaseProps);
            String driver = properties.getProperty("drivername");
            String url = properties.getProperty("url");
            String userName = properties.getProperty("username");
            String password = properties.getProperty("password");
            // The password is decrypted only when the conf flag is true. The flag and the stored
            // password must therefore always change together.
            if (Boolean.parseBoolean(properties.getProperty("db.password.encrypted", "false"))) {
                // During migration-pack processing, the key comes from PMPDBPasswordGenerator
                // instead of the standalone crypto key.
                if (PassTrixEncryptionManager.isMigrationPackProcessing()) { //custom crypto -> standalone
                    // Creating the instance first sets up the crypto state that decryptPassword
                    // needs.
                    PMPAPI.getInstance(true);// to init crypto related stuffs!
                    password = PMPAPI.getPMPEDDefault().decryptPassword(password, PassTrixEncryptionManager.convertStringToSecretKey.apply(PMPDBPasswordGenerator.getVariableValue()));
                }
                else {
                    password = PasstrixCryptoUtil.decryptStandAlone(password);
                }                
            }
            // Callers index this array directly: 0 driver, 1 url, 2 user name, 3 password. Keep
            // this order.
            return new String[]{driver, url, userName, password};
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * This method returns the SQL statement to perform encryption, decryption, or retrieve the database key based on the given mode.
     *
     * @param value The value to be encrypted or decrypted. In case of key retrieval, value will be ignored.
     * @param operationMode operationMode specifies the mode of the operation: 
     * <ul>
     *   <li>1: For encryption.</li>
     *   <li>2: For decryption.</li>
     *   <li>3: For key parameter retrieval.</li>
     * </ul>
     *
     * @return The SQL statement to perform the encryption, decryption, or key parameter retrieval based on the operation mode. 
     * Returns `null` if an exception occurs during the process.
     * 
     */
    public static String getDatabaseCryptographySQL(String value, int operationMode) {
        try {
            String databaseKey = "";
            try {
                // When the filter flag holds the marker string, the unpacked key from the filter
                // is used; otherwise the database data key of the running instance is used. A
                // lookup failure is only logged, and the SQL is still built with the initial key
                // value.
                databaseKey = "SFZTENCPROGRESS".equals(PassTrixFilter.ownkeySFZTwo.get()) 
                            ? (String) PassTrixFilter.unpackKey.get() 
                            : PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey());
            } catch (Exception exception) {
                LOGGER.log(Level.WARNING, exception.getMessage(), exception);
            }
            String sqlString = null;    
            if (operationMode == 1) {
                // The value is placed verbatim into the SQL, so the caller must pass a valid SQL
                // expression such as a column name or an already quoted literal. Example: value
                // PASSWORD gives AES_ENCRYPT(PASSWORD, '<key>').
                sqlString = "AES_ENCRYPT(" + value + ", '" + databaseKey + "')";
            }
            else if (operationMode == 2) {
                // The cast turns the decrypted binary into text so callers can read it as a
                // string.
                sqlString = "cast(AES_DECRYPT(" + value + ", '" + databaseKey + "') as char)";
            }
            else if (operationMode == 3) {
                // Mode 3 returns the bare key; any other mode falls through and returns null.
                sqlString = databaseKey;
            }
            return sqlString;
        } catch (Exception exception) {
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
        return null;
    }

     /* 
     * This method returns location of database config file
     * <p>
     * Calls the overloaded method {@code getDatabaseParamsFilePath(boolean includeFileName)}
     * 
     * @return  The location of database config file
     */
     public static String getDatabaseParamsFilePath() {
        return getDatabaseParamsFilePath(true);
    }

    /**
     * This method returns location of database config file.
     * <p>
     * <p>
     * If the system property "databaseparams.file" is found and it ends with "conf", the database parameters file path is set to the value of the system property.
     * Otherwise, the database parameters file path is set to the default location, which is the "server.home" system property appended with "conf/database_params.conf".
     * <p>
     * If the "includeFileName" parameter is set to false, the returned path will exclude the filename and only contain the server directory path.
     *
     * @param includeFileName Indicates whether to include the filename in the returned path.
     *                    <ul>
     *                        <li>`true`: The returned path will include the filename.(ex: /server/path/db.conf)</li>
     *                        <li>`false`: The returned path will exclude the filename and only contain the server directory path.(ex: /server/path/)</li>
     *                    </ul>
     * @return The location of the database config file.
     */
     public static String getDatabaseParamsFilePath(boolean includeFileName) {
        String isCustomFilePath = System.getProperty("databaseparams.file");
        String confPath;
        if (isCustomFilePath == null
            || !isCustomFilePath.trim().endsWith("conf")) {
            // Home directory fallback order: server.home, then server.dir, then user.dir.
            confPath = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir"))) + File.separator + "conf" + File.separator + "database_params.conf";
        } else {
            confPath = isCustomFilePath;
        }
        if (!includeFileName) {
            // This only works when the path contains "database_params.conf". For a custom file
            // with another name, lastIndexOf returns -1 and substring(0, -1) throws. Example:
            // "/srv/conf/database_params.conf" becomes "/srv/conf/" and then "/srv/conf".
            confPath = confPath.substring(0, confPath.lastIndexOf("database_params.conf"));
            if (confPath.endsWith(File.separator)) {
                confPath = confPath.substring(0, confPath.lastIndexOf(File.separator));
            }
        }
        return confPath;
    }

    /**
     * Sets the key rotation time for the master key key-store table in database.
     * 
     * <p>
     * The method retrieves the last master key rotation time from the Ptrx_Configuration table using {@code PersistenceHandler.getObjects()}.
     * If the retrieved value is not null, it sets the last master key rotation time to the current time in milliseconds
     * using {@code UpdateQueryImpl} & {@code BeanHelper.getPersistenceBean().update()}.
     * 
     * @throws Exception If an error occurs during the key rotation time update process.
     */
     public static void setKeyRotationTime() throws Exception {
        DataObject confTableDO = PersistenceHandler.getObjects("Ptrx_Configuration", "CONFKEY", "LAST_KEY_ROTATION");
        Row confRow = confTableDO.getFirstRow("Ptrx_Configuration");
        String lastMasterKeyRotationTime = (String) confRow.get("CONFVALUE");
        // The update runs only when the stored value is not null. The time is stored as epoch
        // milliseconds in text form.
        if (lastMasterKeyRotationTime != null) {
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
            updateQuery.setUpdateColumn("CONFVALUE", Long.toString(System.currentTimeMillis()));
            updateQuery.setCriteria(new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "LAST_KEY_ROTATION", 0));
            BeanHelper.getPersistenceBean().update(updateQuery);
        }
    }

    /**
     * Retrieves the master key storage type.
     * 
     * <p>
     * Calls the overloaded method {@code getMasterKeyStorageType(boolean)}
     * 
     * @return The master key storage type.
     * @throws Exception If an error occurs while retrieving the master key storage type.
     */
    public static String getMasterKeyStorageType() throws Exception {
        return getMasterKeyStorageType(false);
    }

    /**
     * Retrieves the master key storage type.
     * 
     * <p>
     * The master key storage type is retrieved from the Ptrx_Configuration table in the database.
     * This method establishes a database connection using {@code getMainDatabaseConnProperties},
     * then executes a query to fetch the master key storage type.
     *
     * @return The master key storage type.
     * @throws Exception If an error occurs while retrieving the master key storage type.
     */
    public static String getMasterKeyStorageType(boolean reloadDatabaseProps) throws Exception {
        String query = "SELECT CONFVALUE FROM Ptrx_Configuration WHERE CONFKEY='KEY_TYPE'";
        String keyStorageType = null;
        try (QueryUtil queryUtil = new QueryUtil()) {
            String[] connParams = getMainDatabaseConnProperties(reloadDatabaseProps);
            // Loads the configured JDBC driver before DriverManager looks it up.
            Class.forName(connParams[0]);
            Connection connection = DriverManager.getConnection(connParams[1], connParams[2], connParams[3]);
            queryUtil.setConnection(connection);
            try (ResultSet resultSet = queryUtil.executeQuery(query)) {
                // If several rows match, the last one wins. With no row, null is returned.
                while (resultSet.next()) {
                    keyStorageType = resultSet.getString("CONFVALUE");
                }
            }
        }
        return keyStorageType;
    }

    /**
     * Checks if the master key is generated.
     * 
     * <p>
     * Calls the overloaded method {@code isMasterKeyGenerated(boolean)}
     * 
     * @return True if the master key is generated, false otherwise.
     * @throws Exception If an error occurs while checking if the master key is generated or not.
     */
    public static boolean isMasterKeyGenerated() throws Exception {
        return isMasterKeyGenerated(false);
    }

    /**
     * Checks if the master key is generated.
     * 
     * <p>
     * The master key is considered to be generated if the retrieved master key storage type from the database is valid and not equal to "none".
     * This method checks the master key storage type retrieved from the database using {@code getMasterKeyStorageType}
     * 
     * @return True if the master key is generated, false otherwise.
     * @throws Exception If an error occurs while checking if the master key is generated or not.
     */
    public static boolean isMasterKeyGenerated(boolean reloadDatabaseProps) throws Exception {
        boolean isMasterKeyGenerated = false;
        String keyStorageType = getMasterKeyStorageType(reloadDatabaseProps);
        // A missing or invalid value and "none" both mean no master key.
        if (PMPUtils.isValid(keyStorageType) && !"none".equals(keyStorageType)) {
            isMasterKeyGenerated = true;
        }
        return isMasterKeyGenerated;
    }

    /**
     * Updates the master key storage type in the database.
     * <p>
     * The master key storage type is updated in the Ptrx_Configuration table in the database.
     * This method establishes a database connection using {@code getMainDatabaseConnProperties},
     * then executes an update query to set the master key storage type.
     *
     * @throws Exception If an error occurs while updating the master key storage type in the database.
     */
    public static void updateMasterKeyStorageTypeInDB(String keyStorageType) throws Exception {
        String query = "UPDATE Ptrx_Configuration SET CONFVALUE=? where CONFKEY='KEY_TYPE'";
        ArrayList<Object> params = new ArrayList<Object>();
        // The storage type is bound as a parameter and not concatenated into the SQL.
        params.add(keyStorageType);
        try (QueryUtil queryUtil = new QueryUtil()) {
            String[] connParams = getMainDatabaseConnProperties();
            Class.forName(connParams[0]);
            Connection connection = DriverManager.getConnection(connParams[1], connParams[2], connParams[3]);
            queryUtil.setConnection(connection);
            queryUtil.executeUpdate(query, params);
        }
    }

    /**
     * A null key means the standalone default key is used.
     */
    public static void encryptDatabaseUserPassword() {
        encryptDatabaseUserPassword(null);
    }

    /**
     * Encrypts the database user password present in database_params.conf.
     * <p>
     * This method checks if the database user password is already encrypted.
     * If the password is not already encrypted, it retrieves the password, encrypts it using {@code PasstrixCryptoUtil.encryptStandAlone()},
     * updates it in the database configuration using {@code PersistenceUtil.updatePasswordInDBConf()},
     * marks the password as encrypted by adding db.password.encrypted=true in the database configuration file using {@code updateDatabaseParamsFile()},.
     * and retrieves the updated database user properties from database config.
     * Errors are logged and not thrown.
     * <p>
     * @see                #decryptDatabaseUserPassword()
     * @see                PasstrixCryptoUtil
     * @see                PersistenceUtil
     * @see                PassTrixOnPremUtil
     */
    public static void encryptDatabaseUserPassword(SecretKey encryptionKey) {
        try {
            // An already encrypted password is left alone, so calling this twice does not encrypt
            // twice. A missing or empty password is neither encrypted nor flagged.
            if (!isDatabasePasswordEncrypted()) {
                String userPassword = getDatabaseConnProperties().getProperty("password");
                if (userPassword != null && !userPassword.isEmpty()) {
                    PersistenceUtil.updatePasswordInDBConf(
                        encryptionKey != null 
                            ? PasstrixCryptoUtil.encryptStandAlone(userPassword, encryptionKey) 
                            : PasstrixCryptoUtil.encryptStandAlone(userPassword));
                    // The flag is written after the new password, so a failure between the two
                    // steps leaves an encrypted password still flagged as plain.
                    PassTrixOnPremUtil.updateDatabaseParamsFile("db.password.encrypted", "true");
                    // Reload so the cached properties return the encrypted value and the new flag.
                    getDatabaseConnProperties(true);
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred while encrypting database user Password");
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Decrypts the database user password present in database_params.conf.
     * <p>
     * This method checks if the database user password is already encrypted.
     * If the password is encrypted, it retrieves the password, decrypts it using {@code PasstrixCryptoUtil.decryptStandAlone()},
     * updates the database configuration using {@code PersistenceUtil.updatePasswordInDBConf()},
     * marks the password as decrypted by adding db.password.encrypted=false in the database configuration file using {@code updateDatabaseParamsFile()},.
     * and retrieves the updated database user properties from database config.
     * Errors are logged and not thrown.
     * <p>
     * @see                #encryptDatabaseUserPassword()
     * @see                PasstrixCryptoUtil
     * @see                PersistenceUtil
     * @see                PassTrixOnPremUtil
     */
    public static void decryptDatabaseUserPassword() {
        try {
            if (isDatabasePasswordEncrypted()) {
                String userPassword = getDatabaseConnProperties().getProperty("password");
                if (userPassword != null && !userPassword.isEmpty()) {
                    PersistenceUtil.updatePasswordInDBConf(PasstrixCryptoUtil.decryptStandAlone(userPassword));
                    PassTrixOnPremUtil.updateDatabaseParamsFile("db.password.encrypted", "false");
                    getDatabaseConnProperties(true);
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred while decrypting database user Password");
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Replaces the default postgres database superuser password with a newly generated strong password
     * and stores it encrypted in database_params.conf. Otherwise encrypts the stored superuser password
     * when the database password is not encrypted.
     * Refer {@link PasswordGenerator}
     */
    public static void updatePostgresSuperUserPassword() {
        DBAdapter dbAdapter = RelationalAPI.getInstance().getDBAdapter();
        String superUserPassword = dbAdapter.getDBProps().getProperty("superuser_pass");
        String username = "postgres";
        String oldPassword = "Stonebraker";
        try {
            // The password is replaced only when the stored superuser password equals this
            // literal. Otherwise the stored value is encrypted, gated on the user-password flag,
            // since the superuser value has no flag of its own.
            if (superUserPassword != null && superUserPassword.equals(oldPassword)) {
                String newPassword = PasswordGenerator.generatePassword("Strong");
                if (ChangePassword.changePassword(dbAdapter, username, oldPassword, newPassword)) {
                    // The new password is stored, encrypted, only after the database accepted the
                    // change. On failure the old password remains in both the database and the
                    // conf.
                    PassTrixOnPremUtil.updateDatabaseParamsFile("new_superuser_pass", PasstrixCryptoUtil.encryptStandAlone(newPassword));
                    LOGGER.log(Level.INFO, "Postgres superuser password updated and encrypted");
                } else {
                    LOGGER.log(Level.WARNING, "Postgres superuser password not changed.");
                }
            } else if (!isDatabasePasswordEncrypted()) {
                encryptDatabaseSuperUserPassword();
            }
        } catch (Exception exception) {
            // Errors are swallowed here and startup continues with the superuser password
            // unchanged.
            LOGGER.log(Level.SEVERE, "Exception occurred while updating postgres super user password");
        }
    }

    /**
     * Encrypts the database super user password present in database_params.conf.
     * <p>
     * This method retrieves the super user password from db.conf, if it is given and encrypt it using {@code PasstrixCryptoUtil.encryptStandAlone()}.
     * @throws     Exception if an error occurs while getting, encrypting or storing the password.
     * @see                #decryptDatabaseSuperUserPassword()
     * @see                PasstrixCryptoUtil
     * @see                PersistenceUtil
     * @see                PassTrixOnPremUtil
     */
    public static void encryptDatabaseSuperUserPassword() throws Exception {
        encryptDatabaseSuperUserPassword(null);
    }

    /**
     * Encrypts the database super user password present in database_params.conf.
     * <p>
     * This method retrieves the super user password from db.conf, if it is given and encrypt it using {@code PasstrixCryptoUtil.encryptStandAlone()}.
     * @throws     Exception if an error occurs while getting, encrypting or storing the password.
     * @see                #decryptDatabaseSuperUserPassword()
     * @see                PasstrixCryptoUtil
     * @see                PersistenceUtil
     * @see                PassTrixOnPremUtil
     */
    public static void encryptDatabaseSuperUserPassword(SecretKey encryptionKey) throws Exception {
        // This reads straight from the file and has no encryption flag of its own. It encrypts
        // whatever is stored, so calling it on an already encrypted value encrypts it again.
        String superUserPassword = readDatabaseConnProperties("new_superuser_pass", null);
        if (superUserPassword != null && !superUserPassword.isEmpty()) {
            PassTrixOnPremUtil.updateDatabaseParamsFile("new_superuser_pass",  
            encryptionKey != null 
                ? PasstrixCryptoUtil.encryptStandAlone(superUserPassword, encryptionKey) 
                : PasstrixCryptoUtil.encryptStandAlone(superUserPassword));
        }
    }

    /**
     * Decrypts the database super user password present in database_params.conf.
     * <p>
     * This method retrieves the super user password from db.conf, if it is given and decrypt it using {@code PasstrixCryptoUtil.decryptStandAlone()}.
     * Errors are logged and not thrown.
     * @see                #encryptDatabaseSuperUserPassword()
     * @see                PasstrixCryptoUtil
     * @see                PersistenceUtil
     * @see                PassTrixOnPremUtil
     */
    public static void decryptDatabaseSuperUserPassword() {
        try {
            
            // A missing or empty value is left untouched. Any value present is assumed to be
            // encrypted.
            String superUserPassword = readDatabaseConnProperties("new_superuser_pass", null);
            if (superUserPassword != null && !superUserPassword.isEmpty()) {
                PassTrixOnPremUtil.updateDatabaseParamsFile("new_superuser_pass", PasstrixCryptoUtil.decryptStandAlone(superUserPassword));
            }
            
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred while decrypting database super user Password");
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Returns mssql key property value for the given property and path.
     *
     * @param filePath path of the file where mssql masterkey is stored.
     * @param attribute property name to fetch.
     * @return String value of the property.
     */
    public static String readMSSQLKeyAttribute(Path filePath, String attribute) {
        try {
            if (filePath == null) {
                return null;
            }
            Properties properties = new Properties();
            // A missing or unreadable file is only logged, and null is returned just as for a
            // missing attribute.
            properties.load(Files.newBufferedReader(filePath));
            return properties.getProperty(attribute);
        } catch (Exception exception) {
            LOGGER.log(Level.WARNING, "MSSQL attribute {0} is not found in {1}", new Object[]{attribute, filePath});
            LOGGER.log(Level.WARNING, exception.getMessage(), exception);    
        }
        return null;
    }

    /**
     * Checks whether the master key in the provided file is encrypted.
     *
     * @param filePath path of the file where the master key is stored
     * @return {@code true} if the master key is encrypted, {@code false} otherwise
     */
    private static boolean isMSSQLMasterKeyEncrypted(Path filePath) {
        try {
            String encryptionStatus = PassTrixDBOnPremUtil.readMSSQLKeyAttribute(filePath, "ENCRYPTION_STATUS");
            // A missing status counts as not encrypted.
            if (encryptionStatus == null) {
                return false;
            }
            return Boolean.parseBoolean(encryptionStatus);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error reading master key encryption status: {0}", exception.getMessage());
        }
        return false;
    }

    /**
     * Returns path of the file where mssql masterkey is stored.
     *
     * @return mssql master key file path
     */
    public static Path getMSSQLMasterKeyPath() {
        try {
            // The product master key file is preferred only when manage_key.conf exists and the
            // product file actually holds a MASTERKEY entry. Otherwise masterkey.key is used, or
            // null when that file is absent too.
            if (Files.exists(Paths.get(System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir"))), "conf", "manage_key.conf"))) {
                Path masterKeyFilePath = Paths.get(PassTrixEncryptionManager.getMasterKeyFilePath());
                if (readMSSQLKeyAttribute(masterKeyFilePath, "MASTERKEY") != null) {
                    return masterKeyFilePath;
                }
            }
            if (!Files.exists(NEW_MSSQL_MASTERKEY_PATH)) {
                return null;
            }
            return NEW_MSSQL_MASTERKEY_PATH;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Retrieves the MSSQL master key from the file where it is stored. Method decrypts the stored mssql master key using standalone mode and returns the master key value.
     *
     * @return MS SQL master key
     */
    public static String getMSSQLMasterKey() {
        try {
            if (!isMSSQL()) {
                return null;
            }
            // With custom cryptography the key comes from the ED instance, and no key file is
            // needed.
            if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
                return PMPAPI.getInstance(true).getPMPED().getMSSQLMasterKey();
            }
            Path masterKeyPath = getMSSQLMasterKeyPath();
            if (masterKeyPath == null) {
                return null;
            }
            String masterKey = readMSSQLKeyAttribute(masterKeyPath, "MASTERKEY");
            // The stored key is decrypted only when ENCRYPTION_STATUS is true. A missing status
            // counts as plain text.
            if (masterKey != null) {
                return isMSSQLMasterKeyEncrypted(masterKeyPath) ? PasstrixCryptoUtil.decryptStandAlone(masterKey) : masterKey;
            }
            // The raw fallback applies only to masterkey.key. The first line not starting with "#"
            // is returned as the key verbatim, and ENCRYPTION_STATUS is not consulted. Example:
            // lines "#note" and "ABC123" give "ABC123".
            if (!Files.isSameFile(NEW_MSSQL_MASTERKEY_PATH, masterKeyPath)) {
                return null;
            }
            return Files.readAllLines(NEW_MSSQL_MASTERKEY_PATH)
                        .stream().filter(line -> !line.startsWith("#")).findFirst().orElse(null);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * Decrypts master key and mark encryption status as false.
     */
    public static void decryptMSSQLMasterKey() throws Exception {
        if (!isMSSQL() || !Files.exists(NEW_MSSQL_MASTERKEY_PATH)) {
            return;
        }
        // A mutable holder is needed because the lambda can only capture effectively final
        // variables.
        AtomicBoolean isDecrypted = new AtomicBoolean(false);
        List<String> lines = Files.readAllLines(NEW_MSSQL_MASTERKEY_PATH).stream().map(line -> {
            try {
                if (!line.startsWith("MASTERKEY=")) {
                    return line;
                }
                // The flag is set before decrypting, so a failed decryption resets it. With no
                // MASTERKEY line the flag stays false, and ENCRYPTION_STATUS is then written as
                // true.
                isDecrypted.set(true);
                String masterKey = line.substring("MASTERKEY=".length());
                return "MASTERKEY="
                        + (isMSSQLMasterKeyEncrypted(NEW_MSSQL_MASTERKEY_PATH) ? PasstrixCryptoUtil.decryptStandAlone(masterKey) : masterKey);

            } catch (Exception exception) {
                // In case of an exception, return the original line in the same row
                isDecrypted.set(false);
                LOGGER.log(Level.SEVERE, "Error decrypting master key : {0}", exception.getMessage());
                return line;
            }
        }).collect(Collectors.toList());
        lines = lines.stream().map(line -> {
            if (line.startsWith("ENCRYPTION_STATUS=")) {
                // Only an existing ENCRYPTION_STATUS line is rewritten; no line is added when it
                // is absent.
                return "ENCRYPTION_STATUS=" + String.valueOf(!isDecrypted.get());
            }
            return line;
        }).collect(Collectors.toList());
        // The whole file is replaced with the rewritten lines, and other lines keep their order.
        Files.write(NEW_MSSQL_MASTERKEY_PATH, lines);
    }

    /**
     * Encrypts master key and mark encryption status as true.
     */
    public static void encryptMSSQLMasterKey() throws Exception {
        encryptMSSQLMasterKey(null);
    }
    /**
     * A null key means the standalone default key is used, as in the no-argument overload.
     */
    public static void encryptMSSQLMasterKey(SecretKey encryptionKey) throws Exception {
        if (!isMSSQL() || !Files.exists(NEW_MSSQL_MASTERKEY_PATH)) {
            return;
        }
        AtomicBoolean isEncrypted = new AtomicBoolean(false); 
        List<String> lines = Files.readAllLines(NEW_MSSQL_MASTERKEY_PATH).stream().map(line -> {
            try {
                if (!line.startsWith("MASTERKEY=")) {
                    return line;
                }
                // The flag is set before encrypting, so a failure resets it to false and leaves
                // the line unchanged. A key that is already encrypted is kept as is, and the
                // status stays true.
                isEncrypted.set(true);
                String masterKey = line.substring("MASTERKEY=".length());
                return "MASTERKEY="
                        + (!isMSSQLMasterKeyEncrypted(NEW_MSSQL_MASTERKEY_PATH) 
                        ? encryptionKey != null 
                            ? PasstrixCryptoUtil.encryptStandAlone(masterKey, encryptionKey) 
                            : PasstrixCryptoUtil.encryptStandAlone(masterKey) 
                        : masterKey);
            } catch (Exception exception) {
                // In case of an exception, return the original line in the same row
                isEncrypted.set(false);
                LOGGER.log(Level.SEVERE, "Error encrypting master key : {0}", exception.getMessage());
                return line;
            }
        }).collect(Collectors.toList());
        lines = lines.stream().map(line -> {
            if (line.startsWith("ENCRYPTION_STATUS=")) {
                // With no MASTERKEY line the flag stays false, so the status is written as false.
                return "ENCRYPTION_STATUS=" + String.valueOf(isEncrypted.get());
            }
            return line;
        }).collect(Collectors.toList());
        Files.write(NEW_MSSQL_MASTERKEY_PATH, lines);
    }

    /**
     * Backup mssql masterkey file to a copy suffixed with the current time.
     *
     * @throws Exception the exception
     */
    public static void backupMSSQLMasterKey() throws Exception {
        File masterKeyFile = new File(NEW_MSSQL_MASTERKEY_PATH.toString());
        if (masterKeyFile.exists()) {
            String serverHomeDir = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
            // The backup is named masterkey.key_<milliseconds>, so repeated backups do not
            // overwrite each other.
            String backupFilePath = serverHomeDir + File.separator + "conf" + File.separator + "masterkey.key_" + System.currentTimeMillis();
            MSSQLDBUtil.copyFileTo(masterKeyFile, new File(backupFilePath));
        }
    }
    
    /**
     * Return the database name from the db conf
     * 
     */
    public static String readDatabaseNameFromConf() {
        String dataBaseUrl = getDatabaseConnProperties().getProperty("url");
        Pattern pattern = Pattern.compile("databaseName=(.*?);"); // pattern to match
        Matcher databaseNameMatcher = pattern.matcher(dataBaseUrl); // url value from the DB Conf 
        if (databaseNameMatcher.find()) {
            return databaseNameMatcher.group(1); // return the database name
        }
        return null; 
    }

    /**
     * Check and store a redundant copy of mssql masterkey.
     */
    public static void checkMssqlMasterKeyIntegrity() {
        if (!isMSSQL()) {
            return;
        }
        Path mssqlMasterKeyPath = getMSSQLMasterKeyPath();
        // With neither key file present, only a console warning is printed, and startup continues.
        if (mssqlMasterKeyPath == null) {
            printMSSQLMasterKeyWarning();
            return;
        }
        try {
            Path productMasterKeyPath = Paths.get(PassTrixEncryptionManager.getMasterKeyFilePath());
            // The redundant copy is rewritten when the product key file lacks MASTERKEY or
            // masterkey.key is missing. Both locations then hold the key, read through
            // getMSSQLMasterKey.
            if (readMSSQLKeyAttribute(productMasterKeyPath, "MASTERKEY") == null || !Files.exists(NEW_MSSQL_MASTERKEY_PATH)) {
                PassTrixEncryptionManager.writeMasterKeyToFile(PassTrixOnPremUtil.readMasterKeyPair(), null, PassTrixEncryptionManager.getMasterKeyFilePath(), getMSSQLMasterKey(), readDatabaseNameFromConf(), true);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.WARNING, "Redundant mssql master key is not found either in {0} or masterkey.key", new Object[]{PassTrixOnPremUtil.getMasterKeyFileName()});
            LOGGER.log(Level.WARNING, exception.getMessage(), exception);
        }
    }

    /**
     * Prints a warning message when the MSSQL master key is not available in the masterkey.key file.
     */
    public static void printMSSQLMasterKeyWarning() {
        ConsoleOut.println("[WARNING]: The MS SQL master key is not available in the 'masterkey.key' or '" + PassTrixOnPremUtil.getMasterKeyFileName() + "' file located in the " + ProductUtil.getProductName() + " installation directory.");
        ConsoleOut.println("[WARNING]: Place the MS SQL master key in the 'masterkey.key' file within the " + ProductUtil.getProductName() + " installation directory in the following format:");
        ConsoleOut.println("[WARNING]: ----------------------------------------------------------------------------------");
        ConsoleOut.println("[WARNING]: MASTERKEY=<mssql-master-key>");
        ConsoleOut.println("[WARNING]: ENCRYPTION_STATUS=false");
        ConsoleOut.println("[WARNING]: ----------------------------------------------------------------------------------");
    }

    /**
     * Extracts pmped.conf from the backup archive into the conf directory, if the archive contains it.
     * @param params parameters used to extract the file
     */
    public static void extractEDConfFromBackup(RestoreDBParams params) {
        Path zipFilePath = Paths.get(params.getSourceFile());
        try {
            SevenZipArchiver sevenZipBinary = SevenZip.archiverBinary(Paths.get(SevenZipUtils.get7zPath()));
            // Extraction runs only when the archive holds pmped.conf, so backups without it
            // restore normally. Errors are logged and not thrown.
            if (sevenZipBinary.isEntryExists(zipFilePath, "pmped.conf", PassTrixEncryptionManager.convertStringToCharArr.apply(params.getArchivePassword()))) {
                // The file is extracted into the conf directory under the same home fallback
                // order, replacing any pmped.conf already there.
                sevenZipBinary.extract(SevenZip.extractBuilder().archiveFile(zipFilePath)
                .destination(Paths.get(System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir"))), "conf"))
                .entriesToInclude(Collections.singletonList("pmped.conf")).password(params.getArchivePassword()).build());
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Error occurred while extracting pmped.conf from backup file");
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }
}
