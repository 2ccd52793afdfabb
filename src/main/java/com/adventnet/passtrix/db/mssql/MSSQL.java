/*
 * Opens SQL Server JDBC connections from a MSSQLProperties holder, using a connector kind chosen
 * once at class load from the "url" entry of the database params file. A user name with a
 * backslash is split into domain and user. constructConnectionURL then collects host, port,
 * instance, database, SSL, domain and a Windows-login flag into a Properties map, and the active
 * connector renders that map as the URL. The connector is shared static state that setConnector
 * can replace, and prefixUseCommand and isUseQuerySupported pass straight through to it.
 */
package com.adventnet.passtrix.db.mssql;

import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.utils.QueryUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSSQL {

	/**
	 * Shared by every caller in the process, so replacing it changes the URL format and USE
	 * handling for all later connections.
	 */
	private static MSSQLInterfaces.MSSQLConnector mssqlConnector;
    public static final String CONNECT_TO_MSSQL_CLIENT = "mssql_client";

	private static final Logger LOG = Logger.getLogger(MSSQL.class.getName());

	static {
		// Runs on first use of the class, so the params file must be readable by then or the
		// MICROSOFT default below is kept.
		mssqlConnector = getConnectorFromDBParams();
		LOG.info("MSSQL Connector loaded : "+mssqlConnector);
	}


	private static MSSQLInterfaces.MSSQLConnector getConnectorFromDBParams() {
		// MICROSOFT is the fallback returned when the params file cannot be read, because the
		// IOException is only logged.
		MSSQLInterfaces.MSSQLConnector connector = MSSQLInterfaces.MSSQLConnector.MICROSOFT;
		String dbParamFile = PassTrixDBOnPremUtil.getDatabaseParamsFilePath();
		try(FileInputStream fis = new FileInputStream(dbParamFile) ){
			Properties props = new Properties();
			props.load(fis);
			String url = props.getProperty("url");
			connector =  url.contains(MSSQLInterfaces.MSSQLConnector.MICROSOFT.uriIdentifier)? MSSQLInterfaces.MSSQLConnector.MICROSOFT : MSSQLInterfaces.MSSQLConnector.JTDS;
		}catch(IOException e) {
			LOG.log(Level.SEVERE,"Exception occured while getting mssql connector from db param file : "+e.getMessage(),e);
		}
		LOG.info("MSSQL Connector returned : "+connector);
		return connector;
	}

	/**
	 * True only for the AZURE variants, since they are the connectors built with useDatabaseQuery
	 * false.
	 */
	public static boolean isAzureCLoud() {
		return !mssqlConnector.useDatabaseQuery;
	}

	public static MSSQLInterfaces.MSSQLConnector getConnector() {
		return mssqlConnector;
	}

	/**
	 * MSSQLConnector.constructConnectionURL reads MSSQL.getConnector() for its driver-specific
	 * choices, so the new value also changes how existing constants render URLs.
	 */
	public static void setConnector(MSSQLInterfaces.MSSQLConnector connector) {
		mssqlConnector = connector;
	}

	public static QueryUtil constructQueryUtilObject(MSSQLProperties properties) throws Exception {
		String username = properties.getUserName();
		String password = properties.getPassword();
		// domain needs to be removed from the username before passing the username
		// property to connectionProps
		QueryUtil quObj = new QueryUtil();

		String[] domainAndUserName = splitDomainAndUserName(username);
		String domain = domainAndUserName[0];
		String uname = domainAndUserName[1];

		properties.setDomain(domain);
		properties.setUserName(uname);

		// Built after the split, so the domain goes into the URL as its own parameter and the user
		// name appears without its prefix.
		String connectionURL = constructConnectionURL(properties);
		String connectionProperties = properties.getConnectionProperties();
		Properties connectionProps = new Properties();
		connectionProps.setProperty("user", uname);
		connectionProps.setProperty("password", password);
		// Extra "key=value;key=value" pairs are applied after user and password with setProperty,
		// so a pair using either key replaces it.
		MSSQLDBUtil.constructConnectionProperties(connectionProps, connectionProperties);
		quObj.setConnection(DriverManager.getConnection(connectionURL, connectionProps));

		return quObj;
	}

	/**
	 * With isFileWriteOperation false, the database name reaches the URL only for connectors that
	 * cannot use a USE prefix.
	 */
	public static String constructConnectionURL(MSSQLProperties properties) throws Exception {
		return constructConnectionURL(properties, false);
	}

	public static String constructConnectionURL(MSSQLProperties properties, boolean isFileWriteOperation)
			throws Exception {
		String hostname = properties.getHostName();
		String port = properties.getPort();
		String instanceName = properties.getInstanceName();
		boolean isSSL = properties.isSSL();
		String userName = properties.getUserName();
		String databaseName = properties.getDatabaseName();
		String domain = properties.getDomain();

		// Only null is rejected here; empty strings pass through into the URL.
		if (hostname == null || port == null) {
			throw new MalformedURLException("Host name or Port cannot be empty. Connection URL cannot be constructed.");
		}

		Properties connectionProps = new Properties();

		connectionProps.setProperty("host-name", hostname);
		connectionProps.setProperty("port", port);

		// A blank instance name is dropped, so the connector falls back to appending the port.
		if (instanceName != null && !instanceName.trim().isEmpty())
			connectionProps.setProperty("instance-name", instanceName);

		if (databaseName != null)
			connectionProps.setProperty("database-name", databaseName);

		if (isSSL)
			connectionProps.setProperty("ssl", "true");

		if (domain != null)
			connectionProps.setProperty("domain", domain);

		// Windows login is requested only when no user name is given and the extra properties do
		// not already set integratedSecurity. For example, an empty user name with
		// connectionProperties "" sets "windows-login", which MICROSOFT renders as
		// ";integratedSecurity=true".
		String conn_properties = properties.getConnectionProperties();
		if ((userName == null || userName.trim().isEmpty())
				&& (conn_properties == null || !conn_properties.toLowerCase().contains("integratedsecurity=")))
			connectionProps.setProperty("windows-login", "on");

		// The map keys used above ("host-name", "instance-name", "database-name" and the rest)
		// must match the names the connector reads.
		return getConnector().constructConnectionURL(connectionProps, isFileWriteOperation);
	}

	// Domain will be separated and returned as domain[0] and username[1]
	// Example: ["WORKGROUP","Administrator"]
	// If there is no domain, then it will return null
	public static String[] splitDomainAndUserName(String uname) throws Exception {
		String[] domainAndUserName = new String[2];
		final int index = uname.indexOf("\\");
		if (index != -1) { // Contains domain
			domainAndUserName[0] = uname.substring(0, index);
			domainAndUserName[1] = getSlashRemovedString(uname.substring(index + 1));
		}
		else { // Doesnt contain domain
			domainAndUserName[0] = null;
			domainAndUserName[1] = uname;
		}
		return domainAndUserName;
	}

	/**
	 * Strips at most one leading backslash, because the index found is always 0 when the
	 * startsWith test holds.
	 */
	private static String getSlashRemovedString(final String nameString) throws Exception {
		String name = nameString;
		if (name.startsWith("\\")) {
			final int index = name.indexOf("\\");
			name = name.substring(index + 1);
			return name;
		}
		return name;
	}

	public static String prefixUseCommand(String databaseName, String targetQuery) {
		return getConnector().prefixUseCommand(databaseName, targetQuery);
	}

	public static boolean isUseQuerySupported() {
		return getConnector().isUseQuerySupported();
	}

	/**
	 * Mutable holder passed through the connection builders; toString leaves out the password and
	 * connectionProperties.
	 */
	public static class MSSQLProperties {
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("MSSQLProperties [hostName=");
			builder.append(hostName);
			builder.append(", port=");
			builder.append(port);
			builder.append(", instanceName=");
			builder.append(instanceName);
			builder.append(", isSSL=");
			builder.append(isSSL);
			builder.append(", domain=");
			builder.append(domain);
			builder.append(", userName=");
			builder.append(userName);
			builder.append(", databaseName=");
			builder.append(databaseName);

			builder.append("]");
			return builder.toString();
		}


        public String getPassword() {
            return password;
        }

		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public String getPort() {
			return port;
		}

		public void setPort(String port) {
			this.port = port;
		}

		public String getInstanceName() {
			return instanceName;
		}

		public void setInstanceName(String instanceName) {
			this.instanceName = instanceName;
		}

		public boolean isSSL() {
			return isSSL;
		}

		public void setSSL(boolean isSSL) {
			this.isSSL = isSSL;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

        public void setPassword(String password) {
            this.password = password;
        }

		public String getDatabaseName() {
			return databaseName;
		}

		public void setDatabaseName(String databaseName) {
			this.databaseName = databaseName;
		}

		public String getConnectionProperties() {
			return connectionProperties;
		}

		public void setConnectionProperties(String connectionProperties) {
			this.connectionProperties = connectionProperties;
		}

		private String hostName = null;
		private String port = null;
		private String instanceName = null;
		private boolean isSSL = false;
		private String domain = null;
		private String userName = null;
		private String password = null;
		private String databaseName = null;
		/**
		 * Defaults to "" rather than null, so an unset value counts as having no
		 * integratedSecurity setting in constructConnectionURL.
		 */
		private String connectionProperties = "";

	}

}
