package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.notification.types.bellnotification.OutOfSyncPasswordCount;
import com.adventnet.persistence.DataObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The notification settings of an event, saved as the settings forms send them, decide who the
 * notice of that event goes to. Runs against the local PostgreSQL of security.properties with
 * schema.sql applied.
 */
public class PMPNotificationUtilsTest {

	@BeforeAll
	static void tables() throws Exception {
		TestSchema.apply();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Ptrx_ResGrpNotifyStatus WHERE ACTION_ID IN (SELECT ACTION_ID FROM Ptrx_MailNotificationType WHERE ACTION_TYPE LIKE 'NTEST%')");
			st.execute("DELETE FROM Ptrx_MailNotificationType WHERE ACTION_TYPE LIKE 'NTEST%'");
		}
	}

	@Test
	void savedSettingsSelectTheReceiversOfTheEvent() {
		Properties options = new Properties();
		options.setProperty("PassUsrTyp3Val", "true");
		options.setProperty("PassAccTyp4Val", "true");
		options.setProperty("PassUsrTyp1Val", "false");
		PMPNotificationUtils.setNotifyAction("1", "NTEST_AUDIT", new String[] {"ops@example.com, sec@example.com"}, options, "127.0.0.1");

		ArrayList<Long> global = new ArrayList<Long>(Arrays.asList(1L));
		ArrayList settings = PMPNotificationUtils.getResNotifiedID(global, "NTEST_AUDIT");
		assertEquals(1, settings.size());
		assertTrue(PMPNotificationUtils.getNotifyUserStat(settings, "5"));
		assertTrue(PMPNotificationUtils.getNotifyUserStat(settings, "10"));
		assertFalse(PMPNotificationUtils.getNotifyUserStat(settings, "3"));
		assertEquals(Arrays.asList("ops@example.com", "sec@example.com"), PMPNotificationUtils.getNotifyMailId(settings));
		assertTrue(PMPNotificationUtils.getResNotifiedID(global, "NTEST_OTHER_EVENT").isEmpty());
	}

	@Test
	void anAccountOfTheGroupIsExpiredOnceItsPolicysValidityHasPassed() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO Ptrx_PasswordRule (PASSWDRULEID, VALIDITYPERIOD) VALUES (990801, 30)");
			st.execute("INSERT INTO Ptrx_Account (ACCOUNTID, LOGINNAME, PASSWDRULEID, \"timestamp\") VALUES (990801, 'ntest', 990801, now() - interval '40 days')");
			st.execute("INSERT INTO Ptrx_AccountResGroup (GROUPID, ACCOUNTID) VALUES (990801, 990801)");
			st.execute("INSERT INTO Ptrx_Account (ACCOUNTID, LOGINNAME, PASSWDRULEID, \"timestamp\") VALUES (990802, 'ntest-new', 990801, now())");
			try {
				assertEquals(Arrays.asList(990801L), PMPNotificationUtils.getExpAccountId(null, 990801L).get("Expired"));
				// the status the reports compare, in the words the program writes
				PMPNotificationUtils.passExpiryUpdate(990801L, "POLICYUPDATE");
				assertEquals("Expired", TestSchema.value("SELECT EXPIRYSTATUS FROM Ptrx_Account WHERE ACCOUNTID = 990801"));
				assertEquals("Valid", TestSchema.value("SELECT EXPIRYSTATUS FROM Ptrx_Account WHERE ACCOUNTID = 990802"));
				// the expired-password bell and the reports compare the status with these messages
				assertEquals(TestSchema.value("SELECT EXPIRYSTATUS FROM Ptrx_Account WHERE ACCOUNTID = 990801"), I18NUserUtil.getMsg("java.ReportUtil.Expired"));
				assertEquals("Valid", I18NUserUtil.getMsg("java.ReportUtil.Valid"));
			} finally {
				st.execute("DELETE FROM Ptrx_AccountResGroup WHERE GROUPID = 990801");
				st.execute("DELETE FROM Ptrx_Account WHERE ACCOUNTID IN (990801, 990802)");
				st.execute("DELETE FROM Ptrx_PasswordRule WHERE PASSWDRULEID = 990801");
			}
		}
	}

	@Test
	void syncStatesAreReadAndAnsweredInTheProgramsWordsAndTheAgentIsReachedOnItsPort() throws Exception {
		OutOfSyncPasswordCount bell = new OutOfSyncPasswordCount("PasswordOutOfSync");
		long outOfSync = bell.getTotalCount(1L);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			st.execute("INSERT INTO Ptrx_Resource (RESOURCEID, RESOURCENAME, IPADDRESS) VALUES (990811, 'ntest-agent', 'localhost')");
			st.execute("INSERT INTO Ptrx_Account (ACCOUNTID, LOGINNAME, RESOURCEID, PASSWRDSYNCSTATUS) VALUES (990811, 'ntest-a', 990811, 'InValid'), (990812, 'ntest-b', 990811, 'Valid')");
			try {
				assertEquals(outOfSync + 1, bell.getTotalCount(1L));
				// a written or deleted row is counted by comparing its status with the bell's message
				assertEquals("InValid", I18NUserUtil.getMsg(bell.getComplianceValueI18NKey()));
				assertFalse(PMPNotificationUtils.isAccountSync(990811L));
				assertTrue(PMPNotificationUtils.isAccountSync(990812L));

				assertEquals("2", PMPNotificationUtils.checkSyncViaAgent("ntest-a", "localhost", "x"), "no agent");
				st.execute("INSERT INTO Ptrx_ResourceAgentPort (AGENT_ID, RESOURCEID, PORT, ISONEWAYAGENT) VALUES (990811, 990811, '" + agent.getLocalPort() + "', false)");
				// the agent answers; the vault's password cannot be read without the encryption engine behind the licence check
				assertEquals("1", PMPNotificationUtils.checkSyncViaAgent("ntest-a", "localhost", "x"));
				agent.close();
				assertEquals("2", PMPNotificationUtils.checkSyncViaAgent("ntest-a", "localhost", "x"), "the agent does not answer");
				assertEquals(Arrays.asList(990811L), PMPNotificationUtils.getAgentNRunningRGrpAccId(new ArrayList<Long>(Arrays.asList(990811L))));
			} finally {
				st.execute("DELETE FROM Ptrx_ResourceAgentPort WHERE AGENT_ID = 990811");
				st.execute("DELETE FROM Ptrx_Account WHERE ACCOUNTID IN (990811, 990812)");
				st.execute("DELETE FROM Ptrx_Resource WHERE RESOURCEID = 990811");
			}
		}
	}

	@Test
	void onlyNonCompliantAccountsOfTheGroupMakeTheViolationMailWhichShowsItsText() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO Ptrx_Resource (RESOURCEID, RESOURCENAME) VALUES (990821, 'ntest-server')");
			st.execute("INSERT INTO Ptrx_Account (ACCOUNTID, LOGINNAME, RESOURCEID, COMPLIANTSTATUS, COMPLIANTREASON) VALUES (990821, 'ntest-weak', 990821, 'Non-Compliant', 'too short'), (990822, 'ntest-strong', 990821, 'Compliant', '-')");
			try {
				// the task hands over the group's account rows
				DataObject accounts = PersistenceHandler.getObjects("Ptrx_Account", new Criteria(new Column("Ptrx_Account", "RESOURCEID"), 990821L, QueryConstants.EQUAL));
				HashMap violated = PMPNotificationUtils.getViolatedAccountMap(accounts);
				assertEquals(Collections.singletonMap(990821L, "too short"), violated);
				String mail = PMPNotificationUtils.violationMailMessage(violated, 990821L);
				assertTrue(mail.contains("violate their password policy") && mail.contains("ntest-server / ntest-weak : too short"), mail);
			} finally {
				st.execute("DELETE FROM Ptrx_Account WHERE ACCOUNTID IN (990821, 990822)");
				st.execute("DELETE FROM Ptrx_Resource WHERE RESOURCEID = 990821");
			}
		}
	}

	@Test
	void turningAnOptionOffStopsIt() {
		Properties on = new Properties();
		on.setProperty("SyslogVal", "true");
		PMPNotificationUtils.setNotifyAction("7", "NTEST_SYSLOG", null, on, null);
		Properties off = new Properties();
		off.setProperty("SyslogVal", "false");
		PMPNotificationUtils.setNotifyAction("7", "NTEST_SYSLOG", null, off, null);
		ArrayList settings = PMPNotificationUtils.getResNotifiedID(new ArrayList<Long>(Arrays.asList(7L)), "NTEST_SYSLOG");
		assertEquals(1, settings.size());
		assertFalse(PMPNotificationUtils.getNotifyUserStat(settings, "12"));
	}
}
