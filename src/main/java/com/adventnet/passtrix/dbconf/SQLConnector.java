/*
 * Opens a JDBC connection from an attribute map in three steps: load the driver jar, set JVM-wide
 * system properties for SSL keystores and driver options, then ask the driver to connect. The
 * keystore path and password are loaded once, when the class is initialized. System properties are
 * global, so each connect changes settings seen by every other connection in the JVM; callers can
 * remove the driver properties afterwards with unloadSystemProperties.
 */
package com.adventnet.passtrix.dbconf;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class SQLConnector {

	private static Logger logger = Logger.getLogger(SQLConnector.class.getName());
	private static String keyStorePath  = "";
	private static String keyStorePass = "";

	/**
	 * Set only on failure, so a reused instance keeps the last error even after a later successful
	 * connect.
	 */
	public String errorMessage = "";

	// Runs after the field initializers so the loaded keystore details are kept
	static {
		loadKeyStoreDetails();
	}

	private static void loadKeyStoreDetails() {
		logger.log(Level.FINEST, "Going to load KeyStore Details");
		try {
			Hashtable hash = PassTrixOnPremUtil.getServerConfigurationProperties();
			keyStorePath = ".." + File.separator + hash.get("keystoreFile");
			keyStorePass = (String) hash.get("keystorePass");
		}
		catch (Exception exception) {
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}
		logger.log(Level.FINEST, "Returning loadKeyStoreDetails");
	}

	/**
	 * Returns null in three cases: the attributes are null, the driver cannot be loaded, or an
	 * exception is thrown, which also records errorMessage. The map must use the keys "Driver
	 * JAR", "Driver Class Name", "System Properties", "Sync Type", "Is SSL", "Connection URL" and
	 * "Connection Properties".
	 */
	public Connection connect(JSONObject jdbcAttributes) {
		Connection sqlConnection = null;

		try {
			if (jdbcAttributes == null) {
				return sqlConnection;
			}
			Driver jdbcDriver = DBConfigurationUtil.loadDriverJar((String) jdbcAttributes.get("Driver JAR"), (String) jdbcAttributes.get("Driver Class Name"));
			if (jdbcDriver == null) {
				logger.log(Level.SEVERE, "Invalid Driver JAR");
				errorMessage = I18NUserUtil.getMsg("java.SQL_PasswordReset.error_loading_driver_jar", new String[] { (String) jdbcAttributes.get("Driver Class Name"), (String) jdbcAttributes.get("Driver JAR") });
				logger.log(Level.SEVERE, errorMessage);
				return sqlConnection;
			}

			// Keystore settings are applied or removed only when system properties are present;
			// otherwise those left by an earlier connect stay in effect.
			if (jdbcAttributes.get("System Properties") != null) {
				loadSystemProperties((Properties) jdbcAttributes.get("System Properties"), (String) jdbcAttributes.get("Sync Type"), (Boolean) jdbcAttributes.get("Is SSL"));
			}
			sqlConnection = jdbcDriver.connect((String) jdbcAttributes.get("Connection URL"), (Properties) jdbcAttributes.get("Connection Properties"));
		} catch (Exception exception) {
			errorMessage = exception.getMessage();
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}
	
		return sqlConnection;
	}

	/**
	 * Delegates removal to DBConfigurationUtil, passing the properties saved before the connect; a
	 * null set does nothing.
	 */
	public static void unloadSystemProperties(Properties systemProperties, Properties oldProperties) {
		if (systemProperties != null) {
			DBConfigurationUtil.removeJDBCSystemProperties(systemProperties, oldProperties);
		}
	}

	/**
	 * The keystore step runs first, so any javax.net.ssl value in the driver's own properties
	 * overwrites the keystore default.
	 */
	private static void loadSystemProperties(Properties systemProperties, String syncType, boolean isSSL) {
		logger.log(Level.FINEST, "Going to load System Properties");

		if (isSSL) {
			addKeyStoreProperties(syncType);
		} else {
			removeKeyStoreProperties(syncType);
		}

		if (systemProperties != null && systemProperties.isEmpty() == false) {
			for (String key : systemProperties.stringPropertyNames()) {
				System.setProperty(key, systemProperties.getProperty(key));
			}
		}
		logger.log(Level.FINEST, "Returning from loadSystemProperties");
	}

	/**
	 * PostgreSQL and MySQL use the same file for both key store and trust store, Sybase gets only
	 * a trust store, and other types are unchanged.
	 */
	private static void addKeyStoreProperties(String syncType) {
		logger.log(Level.FINEST, "Going to load Key Store System Properties");
		switch (syncType) {
		case "postgresql":
		case "mysql":
			System.setProperty("javax.net.ssl.keyStore", keyStorePath);
			System.setProperty("javax.net.ssl.keyStorePassword", keyStorePass);
			System.setProperty("javax.net.ssl.trustStore", keyStorePath);
			System.setProperty("javax.net.ssl.trustStorePassword", keyStorePass);
			break;
		case "sybase":
			System.setProperty("javax.net.ssl.trustStore", keyStorePath);
			System.setProperty("javax.net.ssl.trustStorePassword", keyStorePass);
			break;
		default: break;
		}
		logger.log(Level.FINEST, "Returning from addKeyStoreProperties");
	}

	/**
	 * Mirrors addKeyStoreProperties, removing the same keys for the same types from the live
	 * system properties.
	 */
	private static void removeKeyStoreProperties(String syncType) {
		logger.log(Level.FINEST, "Going to remove Key Store System Properties");
		Properties systemProperties = System.getProperties();
		switch (syncType) {
		case "postgresql":
		case "mysql":
			systemProperties.remove("javax.net.ssl.keyStore");
			systemProperties.remove("javax.net.ssl.keyStorePassword");
			systemProperties.remove("javax.net.ssl.trustStore");
			systemProperties.remove("javax.net.ssl.trustStorePassword");
			System.setProperties(systemProperties);
			break;
		case "sybase":
			systemProperties.remove("javax.net.ssl.trustStore");
			systemProperties.remove("javax.net.ssl.trustStorePassword");
			System.setProperties(systemProperties);
			break;
		default: break;
		}
		logger.log(Level.FINEST, "Returning from removeKeyStoreProperties");
	}
}
