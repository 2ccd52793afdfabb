/*
 * A plain holder that DBConfigurationUtil.getJDBCAttributes fills and toJSON turns into the
 * connector's input. The setters store the references they are given, so the Properties objects
 * are shared with whoever passed them.
 */
package com.adventnet.passtrix.dbconf;

import java.util.Properties;

import org.json.JSONObject;

/**
 * How the program connects to a database resource: the driver (class and jar), the connection URL,
 * the connection and JDBC system properties, the queries that change a password and list the
 * accounts, and the error that kept them from being read.
 */
public class DBAttributes {

	private String driverClassName;
	private String driverJarName;
	private String connectionURL;
	private Properties connectionProperties;
	private Properties systemProperties;
	private String changePwdQuery;
	private String accDiscoveryQuery;
	/**
	 * Stays false unless setIsSSL is called; getJDBCAttributes does not set it.
	 */
	private boolean isSSL;
	private String syncType;
	/**
	 * Not part of toJSON; the error is only carried to whoever reads it.
	 */
	private String errorMessage;

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getDriverJarName() {
		return driverJarName;
	}

	public void setDriverJarName(String driverJarName) {
		this.driverJarName = driverJarName;
	}

	public String getConnectionURL() {
		return connectionURL;
	}

	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	public Properties getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(Properties connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public Properties getSystemProperties() {
		return systemProperties;
	}

	public void setSystemProperties(Properties systemProperties) {
		this.systemProperties = systemProperties;
	}

	public String getChangePwdQuery() {
		return changePwdQuery;
	}

	public void setChangePwdQuery(String changePwdQuery) {
		this.changePwdQuery = changePwdQuery;
	}

	public String getAccDiscoveryQuery() {
		return accDiscoveryQuery;
	}

	public void setAccDiscoveryQuery(String accDiscoveryQuery) {
		this.accDiscoveryQuery = accDiscoveryQuery;
	}

	public boolean isSSL() {
		return isSSL;
	}

	public void setIsSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/** The attributes under the names SQLConnector.connect reads them by. */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		json.put("Driver Class Name", driverClassName);
		json.put("Driver JAR", driverJarName);
		json.put("Connection URL", connectionURL);
		// Connection properties are always present, as an empty set when there are none, while
		// system properties and the queries appear only when set.
		json.put("Connection Properties", connectionProperties != null ? connectionProperties : new Properties());
		if (systemProperties != null) {
			json.put("System Properties", systemProperties);
		}
		json.put("Is SSL", isSSL);
		// org.json drops a key whose value is null, so a null sync type, driver or URL leaves its
		// key out.
		json.put("Sync Type", syncType);
		if (changePwdQuery != null) {
			json.put("Change Password Query", changePwdQuery);
		}
		if (accDiscoveryQuery != null) {
			json.put("Account Discovery Query", accDiscoveryQuery);
		}
		return json;
	}
}
