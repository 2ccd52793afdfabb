package com.adventnet.passtrix.actions;

import com.adventnet.passtrix.dbconf.SQLConnectionHandler;
import com.adventnet.passtrix.dbconf.SQLConnector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Password reset, verification and account discovery of a database server through JDBC, from
 * the details SQLConnectionHandler.getConnectionCredentials builds: the account (userAccount,
 * oldPassword, newPassword, DnsName) and connectionJson, the JDBC attributes ("Driver JAR",
 * "Driver Class Name", "Connection URL", "Connection Properties", "System Properties", "Sync
 * Type", "Is SSL", and the "Change Password Query" or "Account Discovery Query" of the type).
 */
public class SQLPasswordActions {

	private static Logger log = Logger.getLogger(SQLPasswordActions.class.getName());

	private final JSONObject data;

	public SQLPasswordActions(JSONObject data) {
		this.data = data;
	}

	/** The JDBC attributes in the form SQLConnector reads. */
	private org.json.simple.JSONObject attributes() {
		org.json.simple.JSONObject attributes = new org.json.simple.JSONObject();
		JSONObject connection = data.optJSONObject("connectionJson");
		if (connection == null) {
			return null;
		}
		for (String key : connection.keySet()) {
			Object value = connection.get(key);
			if (value instanceof JSONObject) {
				Properties properties = new Properties();
				JSONObject json = (JSONObject) value;
				for (Iterator<String> names = json.keys(); names.hasNext();) {
					String name = names.next();
					properties.setProperty(name, String.valueOf(json.get(name)));
				}
				attributes.put(key, properties);
			} else if (value != JSONObject.NULL) {
				attributes.put(key, value);
			}
		}
		return attributes;
	}

	private Connection connect(JSONObject result) {
		org.json.simple.JSONObject attributes = attributes();
		if (attributes == null) {
			result.put("errorMessage", data.optString("errorMessage", "No JDBC attributes"));
			return null;
		}
		SQLConnector connector = new SQLConnector();
		Connection connection = connector.connect(attributes);
		if (connection == null) {
			result.put("errorMessage", connector.errorMessage);
		}
		return connection;
	}

	private String query(String name) {
		JSONObject connection = data.optJSONObject("connectionJson");
		return connection != null ? connection.optString(name, null) : null;
	}

	/** Runs the type's change-password statement as the administrator: isResetDone, errorMessage. */
	public JSONObject resetPassword() {
		JSONObject result = new JSONObject();
		result.put("isResetDone", false);
		String statement = query("Change Password Query");
		if (statement == null || statement.isEmpty()) {
			result.put("errorMessage", "No change password query");
			return result;
		}
		try (Connection connection = connect(result)) {
			if (connection != null) {
				try (Statement st = connection.createStatement()) {
					st.execute(SQLConnectionHandler.reformChangePasswordQuery(st, statement, data.optString("userAccount", data.optString("ACCOUNTNAME")), data.optString("DnsName"), data.optString("newPassword"), data.optString("oldPassword")));
				}
				result.put("isResetDone", true);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}

	/** Whether the account signs in with the stored password: isSync, errorMessage when not. */
	public JSONObject isPasswordInSync() {
		JSONObject result = new JSONObject();
		try (Connection connection = connect(result)) {
			result.put("isSync", connection != null);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("isSync", false);
			result.put("errorMessage", e.getMessage());
		}
		return result;
	}

	/** The names the type's account discovery query returns (first column): accountList. */
	public JSONObject discoverAccountsforSQL() throws Exception {
		JSONObject result = new JSONObject();
		JSONArray accounts = new JSONArray();
		String statement = query("Account Discovery Query");
		if (statement == null || statement.isEmpty()) {
			throw new Exception("No account discovery query");
		}
		try (Connection connection = connect(result)) {
			if (connection == null) {
				throw new Exception(result.optString("errorMessage", "Connection failed"));
			}
			try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(statement)) {
				while (rs.next()) {
					String name = rs.getString(1);
					if (name != null && !name.trim().isEmpty()) {
						accounts.put(name.trim());
					}
				}
			}
		}
		result.put("accountList", accounts);
		return result;
	}

	/** Whether the database server accepts a connection on the port. */
	public static boolean isDeviceAvailable(int port, String dnsName) {
		return ActionSupport.canConnect(dnsName, port, 10000);
	}
}
