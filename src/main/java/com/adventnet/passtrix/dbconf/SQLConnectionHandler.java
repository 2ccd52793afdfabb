/*
 * Builds the JSON payload that a remote database password job needs to change or verify a
 * password, discover accounts or open a connection on an mssql, oracle, sybase or mysql resource.
 * getConnectionCredentials first calls getUserCredentials, which writes port, admin account,
 * password, default database, instance name and an SSL flag into the caller's Properties, taken
 * from Windows domain properties, the Ptrx_ResourceSync row or both. It then validates those
 * values and calls getSQLConnectionAttributes, which joins them with the stored JDBC attributes
 * into a URL and driver properties. reformChangePasswordQuery fills a change-password template,
 * escaping each value for its quoting context. errorMessage and the keystore fields are static, so
 * every caller shares them.
 */
package com.adventnet.passtrix.dbconf;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SQLConnectionHandler {

	private static Logger logger = Logger.getLogger(SQLConnectionHandler.class.getName());
	/**
	 * Operation codes passed as opType; they choose whose credentials getUserCredentials loads and
	 * which query getSQLConnectionAttributes copies.
	 */
	public static final int CHANGE_PASSWORD = 0;
	public static final int VERIFY_PASSWORD = 1;
	public static final int DISCOVER_ACCOUNTS = 2;
	public static final int OPEN_CONNECTION = 3;
	/**
	 * Holds the last failure message set by getConnectionCredentials; successful calls leave it
	 * unchanged.
	 */
	static String errorMessage = "No error occurred.";
	/**
	 * Anchored at both ends, so find() must match the whole name: "pmp_db.1" passes, "db;x" fails.
	 */
	public static final Pattern DB_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_.]+$");
	/**
	 * Set by loadKeyStoreDetails; stays empty, or keeps its previous value, if loading throws.
	 */
	private static String keyStorePath = "";
	private static String keyStorePass = "";

	/**
	 * Mutates props through getUserCredentials. The first two checks return JSON with only
	 * errorMessage; a connection-attribute failure returns the partial payload plus errorMessage.
	 */
	public static JSONObject getConnectionCredentials(Properties props, String syncType, int opType) throws Exception {
		JSONObject sqlJson = new JSONObject();

		logger.log(Level.FINEST, "Entering getConnectionCredentials");
		String dnsName = (String) props.get("DNSNAME");
		Long accountId = (Long) props.get("ACCOUNTID");
		String accountName = (String) props.get("ACCOUNTNAME");
		// Must run first, since it fills the Default Database, ACCOUNTNAME and User Pass values
		// read below.
		getUserCredentials(props, syncType, opType);
		String db_name = props.getProperty("Default Database", null);

		// Reject database names containing unexpected characters
		if (db_name != null && !"".equals(db_name) && !DB_NAME_PATTERN.matcher(db_name).find()) {
			// A null or empty database name skips the pattern check.
			logger.log(Level.INFO, "Error occurred while resetting the password. Please give a valid Database Name");
			errorMessage = I18NUserUtil.getMsg("java.PasswordReset.DBname_Error");
			sqlJson.put("errorMessage", errorMessage);
			return sqlJson;
		} else if (props.getProperty("ACCOUNTNAME", null) == null || props.getProperty("User Pass", null) == null) {
			logger.log(Level.INFO,
					"Error while resetting the password. Credentials for Remote Password Reset Not configured");
			errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
			sqlJson.put("errorMessage", errorMessage);
			return sqlJson;
		} else {

			String oldPassword = (String) props.get("OLDPASSWORD");
			String newPassword = (String) props.get("NEWPASSWORD");
			Long groupId = (Long) props.get("GROUPID");
			Long resourceId = (Long) props.get("RESOURCEID");
			if (props.containsKey("instanceId")) {
				sqlJson.put("instanceId", props.get("instanceId"));
			}
			sqlJson.put("userAccount", accountName);
			sqlJson.put("resourceId", resourceId);
			sqlJson.put("ACCOUNTNAME", accountName);
			sqlJson.put("DnsName", dnsName);
			// Old and new passwords go into the payload only when the resource is not mapped to an
			// app gateway.
			if(!AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
			sqlJson.put("oldPassword", oldPassword);
			sqlJson.put("newPassword", newPassword);
			}
			sqlJson.put("groupId", groupId);
			sqlJson.put("syncType", syncType);
			// Refreshes the static keystore fields just before they are copied.
			loadKeyStoreDetails();
			sqlJson.put("keystorePath", keyStorePath);
			sqlJson.put("keystorepass", keyStorePass);
			sqlJson.put("adminPassword", props.get("User Pass"));
			sqlJson.put("resourceName", PersistenceHandler.getResourceName(resourceId));
			if (props.containsKey("verifyInstanceId")) {
				sqlJson.put("verifyInstanceId", props.get("verifyInstanceId"));
			}
			// Reads the same props again, so it sees the values getUserCredentials stored.
			DBAttributes connectionAttributes = getSQLConnectionAttributes(props, syncType, opType);
			if (connectionAttributes.getErrorMessage() == null) {
				sqlJson.put("connectionJson", connectionAttributes.toJSON());
			} else {
				logger.log(Level.INFO, "Error while verifying the password. Can't load JDBC Attributes");
				errorMessage = connectionAttributes.getErrorMessage();
				sqlJson.put("errorMessage", errorMessage);
				return sqlJson;
			}
		}
		logger.log(Level.FINEST, "returning from  getConnectionCredentials");
		return sqlJson;
	}

	/**
	 * Never throws; any failure is returned through setErrorMessage on a fresh DBAttributes.
	 */
	public static DBAttributes getSQLConnectionAttributes(Properties resourceDetails, String syncType, int opType) {
		logger.log(Level.FINEST, "Entering getSQLConnection");

		DBAttributes jdbcAttributes = new DBAttributes();

		Long resourceId = (Long) resourceDetails.get("RESOURCEID");
		Long osId = (Long) resourceDetails.get("OSID");

		try {
			DBAttributes connectionAttr = DBConfigurationUtil.getJDBCAttributes(resourceId, osId);
			// A null result means no JDBC attributes exist for this resource and OS pair.
			if (connectionAttr == null) {
				logger.log(Level.FINEST, "Invalid JDBC Connection Attributes");
				jdbcAttributes.setErrorMessage(I18NUserUtil.getMsg("java.SQLPasswordReset.jdbc_properties_not_configured"));
				return jdbcAttributes;
			}
			
			// Expects getUserCredentials to have stored a Boolean under Is SSL.
			boolean isSSL = (Boolean) resourceDetails.get("Is SSL");
			String connection_url = DBConfigurationUtil.constructConnectionString(syncType,
					connectionAttr.getConnectionURL(), resourceDetails.getProperty("DNSNAME",""), (String) resourceDetails.get("Port"), (String) resourceDetails.get("Default Database"),
					(String) resourceDetails.get("Instance Name"),(String) resourceDetails.get("Domain Name"), isSSL);
			Properties connectionProperties = connectionAttr.getConnectionProperties();
			// Adds the admin account as user and password, then the SSL settings for this sync
			// type.
			connectionProperties = loadConnectionProperties(syncType, connectionProperties, resourceDetails.getProperty("ACCOUNTNAME",""),
					resourceDetails.getProperty("User Pass",""), isSSL);

			if (syncType.equals("mssql")) {
				if (null != resourceDetails.getProperty("Instance Name")) {
					// jTDS and the Microsoft driver use different property names for the instance
					boolean isJTDS = connection_url.contains("jdbc:jtds:sqlserver://");
					if (isJTDS) {
						connectionProperties.put("instance", resourceDetails.getProperty("Instance Name"));
					} else {
						connectionProperties.put("instanceName", resourceDetails.getProperty("Instance Name"));
					}
				}
			}

			jdbcAttributes.setIsSSL(isSSL);
			jdbcAttributes.setDriverClassName(connectionAttr.getDriverClassName());
			jdbcAttributes.setDriverJarName(connectionAttr.getDriverJarName());
			jdbcAttributes.setConnectionURL(connection_url);
			jdbcAttributes.setConnectionProperties(connectionProperties);
			jdbcAttributes.setSystemProperties(connectionAttr.getSystemProperties());
			// VERIFY_PASSWORD and OPEN_CONNECTION get neither query; only the one for the
			// requested operation is copied.
			if (CHANGE_PASSWORD == opType) {
				jdbcAttributes.setChangePwdQuery(connectionAttr.getChangePwdQuery());
			} else if (DISCOVER_ACCOUNTS == opType) {
				jdbcAttributes.setAccDiscoveryQuery(connectionAttr.getAccDiscoveryQuery());
			}
		} catch (Exception exception) {
			logger.log(Level.SEVERE, exception.getMessage(), exception);
			jdbcAttributes.setErrorMessage(exception.getMessage());
		}

		logger.log(Level.FINEST, "Returning from JDBC Connection action");
		return jdbcAttributes;
	}

	/**
	 * Returns nothing; results are written into resourceDetails. Exceptions are logged and
	 * swallowed, so the map may be left partly filled.
	 */
	public static void getUserCredentials(Properties resourceDetails, String syncType, int opType) {
		logger.log(Level.FINEST, "Entering getUserCredentials");

		try {
			Long resourceId = (Long) resourceDetails.get("RESOURCEID");
			Long accountId = (Long) resourceDetails.get("ACCOUNTID");

			String protocol = null;
			// The Windows domain lookup runs only for mssql when changing passwords or discovering
			// accounts.
			if ("mssql".equals(syncType) && (VERIFY_PASSWORD != opType) && (OPEN_CONNECTION != opType)) {
				HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
				protocol = (String) winProps.get("PROTOCOL");
				// A protocol without MSSQL_AUTH means the SQL Server login comes from the Windows
				// account in winProps, whose resource supplies the domain.
				if (protocol != null && protocol.indexOf("MSSQL_AUTH") == -1) {
					Long winResId = PMPNotificationUtils.getResourceId(Long.parseLong((String) winProps.get("ACCOUNTID")));
					String domainName=PersistenceHandler.getResourceDomain(winResId);
			        domainName = (domainName == null) ? "" : domainName;
					domainName = (domainName == null) ? "" : domainName;
					resourceDetails.put("Domain Name", domainName);
					logger.log(Level.FINEST, "Windows Domain Properties ::");
					// Logs winProps with both password keys left out.
					PMPUtils.skipKeysAndLogMap(logger, Level.INFO, winProps, Arrays.asList("USERPASSWORD", "WINPASSWORD"));
					resourceDetails.put("Port", winProps.get("MSSQLPORT"));
					resourceDetails.put("ACCOUNTNAME", winProps.get("USERNAME"));
					resourceDetails.put("User Pass", winProps.get("USERPASSWORD"));
					resourceDetails.put("Default Database", SQLPasswordUtil.getDefaultDatabaseName(Long.valueOf((String) winProps.get("ACCOUNTID"))));

					if (winProps.containsKey("MSSQL_INSTANCE_NAME")) {
						resourceDetails.put("Instance Name", winProps.get("MSSQL_INSTANCE_NAME"));
					}
					String connection = (String) winProps.get("MSSQL_CONNECTION");
					// Is SSL is true only when MSSQL_CONNECTION is exactly "SSL".
					resourceDetails.put("Is SSL", (connection != null && "SSL".equals(connection)));

				}
			}

			// When protocol contains WIN_AUTH the Windows values stand alone; when it is null or
			// lacks WIN_AUTH, the Ptrx_ResourceSync row fills or overwrites the same keys.
			if (protocol == null || protocol.indexOf("WIN_AUTH") == -1) {
				try {
					DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", new Criteria(Column.getColumn("Ptrx_ResourceSync", "RESOURCEID"), resourceId, 0));
					logger.log(Level.FINEST, "Resource Syc Data Object ::: {0}", dataObj);
					Long accId = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
					// By default the account named in the sync row connects; verify and
					// open-connection use the target account itself, as does oracle change when
					// oraclePwdReset.localAccount is "true".
					if (VERIFY_PASSWORD == opType || OPEN_CONNECTION == opType || ( "oracle".equals(syncType) && CHANGE_PASSWORD == opType  && "true".equals(PasstrixliteUtil.getSystemProperty("oraclePwdReset.localAccount", "false")))) {
						accId = accountId;
					}

					if (dataObj.containsTable("Ptrx_ResourceSync")) {
						resourceDetails.put("Port", dataObj.getFirstValue("Ptrx_ResourceSync", "PORT").toString());

						// A null or -1 account leaves ACCOUNTNAME and User Pass as the caller gave
						// them, which getConnectionCredentials then checks.
						if (accId != null && !accId.equals(-1L)) {
							String userName = PMPUtils.getAccountName(accId);
							// Oracle SYS must connect with the SYSDBA role
							userName = ("oracle".equals(syncType) && userName != null && "SYS".equals(userName.toUpperCase().trim())) ? "SYS as SYSDBA" : userName;
							resourceDetails.put("ACCOUNTNAME", userName);
							resourceDetails.put("User Pass", PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId)));
						}
						// The PROMPTS column holds the connection mode; only "SSL" turns SSL on.
						String connection = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "PROMPTS");
						if ("oracle".equals(syncType)) {
							// For oracle the row's DOMAINNAME value is stored as the Default
							// Database.
							resourceDetails.put("Default Database", dataObj.getFirstValue("Ptrx_ResourceSync", "DOMAINNAME"));
						} else {
							resourceDetails.put("Default Database", SQLPasswordUtil.getDefaultDatabaseName(accId));
						}
						if ("mssql".equals(syncType)) {
							// A configured instance name overrides any set from winProps.
							String instanceName = ResourceUtils.getResourceConfigurationValue(resourceId, "MSSQL_INSTANCE_NAME");
							if (instanceName != null) {
								resourceDetails.put("Instance Name", instanceName);
							}
						}
						resourceDetails.put("Is SSL", (connection != null && "SSL".equals(connection)));
					}
				} catch (Exception exception) {
					logger.log(Level.SEVERE, exception.getMessage(), exception);
				}
			}
		} catch (Exception exception) {
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}

		logger.log(Level.FINEST, "Returning from getUserCredentials");
	}

	/**
	 * Starts from an empty Properties when none are stored, then adds credentials and SSL or
	 * non-SSL settings.
	 */
	private static Properties loadConnectionProperties(String syncType, Properties connectionProperties, String userName, String userPass, boolean isSSL) {

		if (connectionProperties == null) {
			connectionProperties = new Properties();
		}
		if (userName != null) {

			connectionProperties.put("user", userName);
		}
		if (userPass != null) {
			connectionProperties.put("password", userPass);
		}

		// With SSL, oracle requires native encryption and checksums and sybase gets a custom
		// socket factory; other types get nothing extra.
		if (isSSL) {
			switch (syncType) {
			case "oracle":
				if (isSSL) {
					connectionProperties.setProperty("oracle.net.encryption_client", "REQUIRED");
					connectionProperties.setProperty("oracle.net.encryption_types_client", "( AES256, AES192 )");
					connectionProperties.setProperty("oracle.net.crypto_checksum_client", "REQUIRED");
					connectionProperties.setProperty("oracle.net.crypto_checksum_types_client", "( MD5, SHA1 )");
				}
				break;
			case "sybase":
				if (isSSL) {
					connectionProperties.put("SYBSOCKET_FACTORY", "com.adventnet.passtrix.remote.sybase.ASESSLSocketFactory");
				}
				break;
			default:
				break;
			}
		} else {
			// Without SSL only mysql changes: SSL is turned off and public key retrieval is
			// allowed.
			if ("mysql".equals(syncType)) {
				connectionProperties.setProperty("useSSL", "false");
				connectionProperties.setProperty("allowPublicKeyRetrieval", "true");
			}
		}

		return connectionProperties;
	}

	/**
	 * Each placeholder's quoting is judged in the untouched template, so quotes inside values
	 * already inserted cannot change how later placeholders are read. Null values become empty
	 * strings. For "ALTER LOGIN [%USERNAME%] WITH PASSWORD='%NEWPASSWORD%'" the user name goes in
	 * as given and the new password is escaped as a literal.
	 */
	public static String reformChangePasswordQuery(Statement statement, String query, String accountName, String hostName, String newPassword, String oldPassword) throws SQLException {
		String template = query;

		query = query.replace("%USERNAME%", quote(statement, template, "%USERNAME%", accountName == null ? "" : accountName));

		query = query.replace("%NEWPASSWORD%", quote(statement, template, "%NEWPASSWORD%", newPassword == null ? "" : newPassword));

		query = query.replace("%OLDPASSWORD%", quote(statement, template, "%OLDPASSWORD%", oldPassword == null ? "" : oldPassword));

		query = query.replace("%HOSTNAME%", quote(statement, template, "%HOSTNAME%", hostName == null ? "" : hostName));

		return query;
	}

	/**
	 * The value as it goes where the query has the placeholder: inside '...' quoted by the
	 * connection's own literal quoting, inside "..." with its double quotes doubled, elsewhere as
	 * given. The change-password statements (ALTER USER, ALTER LOGIN, ALTER ROLE) take no parameters.
	 */
	private static String quote(Statement statement, String query, String placeholder, String value) throws SQLException {
		char quote = 0;
		// A missing placeholder gives -1, the scan is skipped and the value is returned as given.
		int at = query.indexOf(placeholder);
		// Toggles on the first quote character and closes only on the same kind; a doubled ''
		// toggles twice, leaving the state unchanged.
		for (int i = 0; i < at; i++) {
			char c = query.charAt(i);
			if (quote == 0 && (c == '\'' || c == '"')) {
				quote = c;
			} else if (c == quote) {
				quote = 0;
			}
		}
		if (quote == '\'') {
			// The outer quotes are stripped because the template already supplies them: O'Brien
			// comes back as 'O''Brien' and goes in as O''Brien.
			String literal = statement.enquoteLiteral(value);
			return literal.substring(1, literal.length() - 1);
		}
		// Inside double quotes ab"c becomes ab""c.
		return quote == '"' ? value.replace("\"", "\"\"") : value;
	}

	/**
	 * Reads the keystore file and password from the server configuration; the path is resolved
	 * from the parent directory. On failure the previous values stay.
	 */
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
}
