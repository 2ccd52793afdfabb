package com.adventnet.passtrix.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import com.adventnet.passtrix.TestSchema;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A custom report's own SQL decides the resources and accounts it lists. Runs against the local
 * PostgreSQL of security.properties with schema.sql applied; its scratch table of accounts goes after.
 */
public class CustomReportUtilsTest {

	private static Connection connection() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = CustomReportUtilsTest.class.getResourceAsStream("/security.properties")) {
			settings.load(in);
		}
		String url = "jdbc:postgresql://" + System.getProperty("db.host", settings.getProperty("db.host")) + ":"
				+ System.getProperty("db.port", settings.getProperty("db.port")) + "/" + System.getProperty("db.name", settings.getProperty("db.name"));
		return DriverManager.getConnection(url, System.getProperty("db.user", settings.getProperty("db.user")), System.getProperty("db.password", settings.getProperty("db.password")));
	}

	@BeforeAll
	static void report() throws Exception {
		TestSchema.apply();
		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS crtest_accounts (resourceid BIGINT, accountid BIGINT, loginname TEXT)");
			st.execute("DELETE FROM crtest_accounts");
			st.execute("INSERT INTO crtest_accounts VALUES (10, 100, 'root'), (10, 101, 'admin'), (20, 200, 'sa'), (30, 300, 'guest')");
			st.execute("DELETE FROM Ptrx_CRViewCreated WHERE CRVIEWID = 9901");
			st.execute("DELETE FROM ACSQLString WHERE QUERYID = 9901");
			st.execute("INSERT INTO Ptrx_CRViewCreated (CRVIEWID, CRVIEWNAME, CRREPORTNAME, QUERYID) VALUES (9901, 'crtest_view', 'Privileged accounts', 9901)");
			st.execute("INSERT INTO ACSQLString (QUERYID, SQL) VALUES (9901, 'select resourceid as \"RESOURCEID\", accountid as \"ACCOUNTID\" from crtest_accounts where loginname <> ''guest'' order by accountid')");
		}
	}

	@AfterAll
	static void dropReport() throws Exception {
		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Ptrx_CRViewCreated WHERE CRVIEWID = 9901");
			st.execute("DELETE FROM ACSQLString WHERE QUERYID = 9901");
			st.execute("DROP TABLE crtest_accounts");
		}
	}

	@Test
	void reportListsTheResourcesAndAccountsItsQueryReturns() {
		assertEquals(Arrays.asList(10L, 20L), CustomReportUtils.getCustomReportResourceIds("crtest_view"));
		assertEquals(Arrays.asList(100L, 101L), CustomReportUtils.getCustomReportResAccountIds("crtest_view", 10L));
		assertEquals(0, CustomReportUtils.getCustomReportResAccountIds("crtest_view", 30L).size());
	}
}
