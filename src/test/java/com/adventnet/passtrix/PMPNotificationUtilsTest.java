package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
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
			try {
				assertEquals(Arrays.asList(990801L), PMPNotificationUtils.getExpAccountId(null, 990801L).get("Expired"));
			} finally {
				st.execute("DELETE FROM Ptrx_AccountResGroup WHERE GROUPID = 990801");
				st.execute("DELETE FROM Ptrx_Account WHERE ACCOUNTID = 990801");
				st.execute("DELETE FROM Ptrx_PasswordRule WHERE PASSWDRULEID = 990801");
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
