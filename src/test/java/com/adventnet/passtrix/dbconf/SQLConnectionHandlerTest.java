/*
 * Two checks on database password handling, run against a live PostgreSQL whose host, port, name,
 * user and password are read through PasstrixliteUtil.getSystemProperty. The first builds a
 * connection JSON that points at that same database, with a change-password query that writes into
 * ptrx_resource. It runs SQLPasswordActions.resetPassword and reads the row back. The second seeds
 * a resource and a sync row and asks SQLConnectionHandler for MySQL credentials. Each test calls
 * TestSchema.apply, inserts its rows and deletes them in finally, so the rows go even when an
 * assertion fails.
 */
package com.adventnet.passtrix.dbconf;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.actions.SQLPasswordActions;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The change-password query of a database type as SQLPasswordActions runs it with the values of
 * the account, against the local PostgreSQL of security.properties; rows of this test carry the
 * "h3-sqlch" prefix.
 */
public class SQLConnectionHandlerTest {

	/** A new password and an account name with an apostrophe reach the database as they are. */
	@Test
	void quotesInTheValuesStayInTheirLiterals() throws Exception {
		TestSchema.apply();
		// The resource name holds an apostrophe and equals the userAccount value below, so the
		// update's WHERE clause finds this row only if the name keeps its quote inside the
		// literal.
		Object resourceId = update("INSERT INTO ptrx_resource (resourcename, resourcedesc) VALUES (?, ?) RETURNING resourceid", "h3-sqlch-o'neil", "old");
		try {
			JSONObject connection = new JSONObject();
			connection.put("Driver Class Name", "org.postgresql.Driver");
			connection.put("Connection URL", "jdbc:postgresql://" + PasstrixliteUtil.getSystemProperty("db.host") + ":" + PasstrixliteUtil.getSystemProperty("db.port") + "/"
					+ PasstrixliteUtil.getSystemProperty("db.name"));
			connection.put("Connection Properties", new JSONObject().put("user", PasstrixliteUtil.getSystemProperty("db.user")).put("password", PasstrixliteUtil.getSystemProperty("db.password")));
			connection.put("Sync Type", "postgresql");
			connection.put("Is SSL", false);
			// Both placeholders sit inside single-quoted literals, and the values given below each
			// contain an apostrophe, so the update runs and matches only if those quotes do not
			// end the literals.
			connection.put("Change Password Query", "UPDATE ptrx_resource SET resourcedesc = '%NEWPASSWORD%' WHERE resourcename = '%USERNAME%'");
			JSONObject data = new JSONObject();
			data.put("userAccount", "h3-sqlch-o'neil");
			data.put("newPassword", "it's-new");
			data.put("oldPassword", "old");
			data.put("DnsName", "localhost");
			data.put("connectionJson", connection);
			JSONObject result = new SQLPasswordActions(data).resetPassword();
			// The whole result JSON is the failure message, so a failed reset shows what
			// resetPassword returned.
			assertTrue(result.getBoolean("isResetDone"), result.toString());
			assertEquals("it's-new", value("SELECT resourcedesc FROM ptrx_resource WHERE resourceid = ?", resourceId));
		} finally {
			update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
		}
	}

	/** A database type whose JDBC setting is not there: the credentials tell so, as they tell missing credentials. */
	@Test
	void aTypeWithoutItsJdbcSettingIsReportedInTheCredentials() throws Exception {
		TestSchema.apply();
		Object resourceId = update("INSERT INTO ptrx_resource (resourcename, ipaddress) VALUES (?, ?) RETURNING resourceid", "h3-sqlch-nojdbc", "h3-sqlch-nojdbc.example");
		// The sync row with account -1 and port 3306 gives the resource a sync entry, while no
		// JDBC setting for the mysql type is inserted.
		update("INSERT INTO ptrx_resourcesync (resourceid, accountid, port) VALUES (?, -1, 3306)", resourceId);
		try {
			Properties props = new Properties();
			props.put("RESOURCEID", ((Number) resourceId).longValue());
			props.put("DNSNAME", "h3-sqlch-nojdbc.example");
			props.put("ACCOUNTNAME", "root");
			props.put("User Pass", "secret");
			// The call is expected to return a JSON with an errorMessage, not null, just as it
			// does when credentials are missing.
			JSONObject credentials = SQLConnectionHandler.getConnectionCredentials(props, "mysql", SQLConnectionHandler.VERIFY_PASSWORD);
			assertNotNull(credentials);
			assertEquals(I18NUserUtil.getMsg("java.SQLPasswordReset.jdbc_properties_not_configured"), credentials.getString("errorMessage"));
		} finally {
			// The sync row is deleted before the resource it refers to, the reverse of the order
			// of insertion.
			update("DELETE FROM ptrx_resourcesync WHERE resourceid = ?", resourceId);
			update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
		}
	}
}
