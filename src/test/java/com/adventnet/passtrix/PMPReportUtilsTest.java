/*
 * Checks four PMPReportUtils helpers against real tables: whether a password change went over a
 * secure channel, storing the report author details, finding inactive users in a date window, and
 * reading Active Directory domains into a flat keyed table. Each test inserts its own rows with
 * ids 880001 to 880009 or names starting "rutest"/"RUTEST". clean() runs before and after every
 * test, so each test starts and ends with none of those rows.
 */
package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the PCI report helpers of PMPReportUtils against the local PostgreSQL with schema.sql
 * applied; rows of this test use ids from 880001 and the "rutest" names, removed around each test.
 */
public class PMPReportUtilsTest {

	/**
	 * Milliseconds in one day (86,400,000), used to place session open times relative to now.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@BeforeAll
	static void createTables() throws Exception {
		// Runs once for the class, before any clean() or test, so the tables the deletes and
		// inserts name exist.
		TestSchema.apply();
	}

	/**
	 * Both annotations make the same delete run on entry and exit, so a failed test leaves no rows
	 * for the next one.
	 */
	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		// Sessions are removed before the accounts they name, and accounts before the logins they
		// point to. The LIKE patterns also catch the configuration keys that updateOrganisationDet
		// derives from "RUTESTReport".
		sql("DELETE FROM Ptrx_ResourceSync WHERE ACCOUNTID BETWEEN 880001 AND 880009",
				"DELETE FROM Ptrx_Configuration WHERE CONFKEY LIKE 'RUTEST%'",
				"DELETE FROM AaaAccSession WHERE ACCOUNT_ID BETWEEN 880001 AND 880009",
				"DELETE FROM AaaAccount WHERE ACCOUNT_ID BETWEEN 880001 AND 880009",
				"DELETE FROM AaaLogin WHERE NAME LIKE 'rutest%'",
				"DELETE FROM Ptrx_ActiveDirectoryInfo WHERE AD_ID = 880001",
				"DELETE FROM ActiveDirectoryInfo WHERE AD_ID = 880001");
	}

	/**
	 * Runs the statements in order on one connection and one statement. The first one that throws
	 * stops the rest and closes both resources.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	@Test
	void passwordChangedSecurelyOnlyOverSshOrSsl() throws Exception {
		// Covers three cases: an ssh account with no SSL prompt, a telnet account without SSL, and
		// a telnet account with SSL.
		sql("INSERT INTO Ptrx_ResourceSync (ACCOUNTID, PROTOCOL, PROMPTS) VALUES (880001, 'ssh', 'NON SSL'), (880002, 'telnet', 'NON SSL'), (880003, 'telnet', 'SSL')");
		// ssh counts as secure even though its PROMPTS says NON SSL.
		assertTrue(PMPReportUtils.isPasswordChangedSecurely(880001L));
		assertFalse(PMPReportUtils.isPasswordChangedSecurely(880002L));
		// Over telnet, only the SSL prompt setting makes the change count as secure.
		assertTrue(PMPReportUtils.isPasswordChangedSecurely(880003L));
		// 880004 has no sync row, and a missing row gives false rather than an exception.
		assertFalse(PMPReportUtils.isPasswordChangedSecurely(880004L));
	}

	@Test
	void authorDetailsAreAddedThenUpdated() throws Exception {
		// An absent key reads back as the empty string, not null.
		assertEquals("", PMPReportUtils.getConfigurationValue("RUTESTCREATEDBY"));
		assertTrue(PMPReportUtils.updateOrganisationDet("alice", "Acme", "RUTESTReport"));
		// The second call with the same prefix overwrites the values from the first call instead
		// of adding rows. The count query below checks that only one CREATEDBY row exists.
		assertTrue(PMPReportUtils.updateOrganisationDet("bob", "Acme Ltd", "RUTESTReport"));
		assertEquals("bob", PMPReportUtils.getConfigurationValue("RUTESTCREATEDBY"));
		assertEquals("Acme Ltd", PMPReportUtils.getConfigurationValue("RUTESTCREATEDFOR"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM Ptrx_Configuration WHERE CONFKEY = 'RUTESTCREATEDBY'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void inactiveUsersHaveNoSessionInTheWindow() throws Exception {
		// Takes one clock reading so the inserted times and the window bounds agree. With a window
		// starting 90 days back, a session 100 days back falls outside it and a session 1 day back
		// falls inside it.
		long now = System.currentTimeMillis();
		// 880001 has an old session and a recent one, 880002 has only the old one, and 880003 has
		// none. OPENTIME is stored as epoch milliseconds.
		sql("INSERT INTO AaaLogin (LOGIN_ID, NAME, USER_ID) VALUES (880001, 'rutest-active', 880001), (880002, 'rutest-old', 880002), (880003, 'rutest-never', 880003)",
				"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (880001, 880001), (880002, 880002), (880003, 880003)",
				"INSERT INTO AaaAccSession (ACCOUNT_ID, OPENTIME) VALUES (880001, " + (now - 100 * DAY) + "), (880001, " + (now - DAY) + "), (880002, " + (now - 100 * DAY) + ")");
		// The helper takes the window bounds as text in this pattern, in the JVM's default time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String start = format.format(new Date(now - 90 * DAY));
		// The end is one day ahead so the session opened one day back cannot sit on the boundary.
		String end = format.format(new Date(now + DAY));

		// The two-argument form counts users who never opened a session as inactive. 880001 is
		// left out because of its session one day back.
		ArrayList withNever = PMPReportUtils.getInActiveUserIds(start, end);
		assertFalse(withNever.contains(880001L));
		assertTrue(withNever.contains(880002L));
		assertTrue(withNever.contains(880003L));

		// With false, only users who have some session, but none in the window, are returned. So
		// 880002 stays and 880003 drops out.
		ArrayList loggedInOnly = PMPReportUtils.getInActiveUserIds(start, end, false);
		assertTrue(loggedInOnly.contains(880002L));
		assertFalse(loggedInOnly.contains(880003L));
	}

	@Test
	void activeDirectoryDomainsGiveFiveKeysEach() throws Exception {
		// The AD row and its Ptrx_ counterpart share AD_ID 880001. The connection mode is read
		// from the latter's AUTHENTICATION column.
		sql("INSERT INTO ActiveDirectoryInfo (AD_ID, DEFAULTDOMAIN, SERVERNAME, USERNAME) VALUES (880001, 'rutest.local', 'dc1', 'admin')",
				"INSERT INTO Ptrx_ActiveDirectoryInfo (AD_ID, AUTHENTICATION) VALUES (880001, 'SSL')");
		java.util.Hashtable details = PMPReportUtils.getADDetails();
		// Each domain contributes five keys with the same numeric suffix, so the table size is a
		// multiple of five whatever other domains exist.
		assertEquals(0, details.size() % 5);
		int i = 0;
		// Other domains may hold lower indexes, so the loop searches for the index of the test
		// domain instead of assuming 0.
		while (!"rutest.local".equals(details.get("DOMAIN" + i))) {
			i++;
		}
		assertEquals("SSL", details.get("CONNECTIONMODE" + i));
		assertEquals("dc1", details.get("DOMAINCONTROLLER" + i));
		// No secondary controller was inserted, and its key maps to "" rather than being absent.
		assertEquals("", details.get("SECONDARYDOMAINCONTROLLER" + i));
	}
}
