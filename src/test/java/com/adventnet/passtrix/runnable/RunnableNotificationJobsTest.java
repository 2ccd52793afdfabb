/*
 * Posts each audit, alert and notification job through Jobs.post or Jobs.postWith and checks its
 * effect: a captured mail, a call recorded on a stub PAMAccessInterface, changed audit rows, or
 * the refusal that assertRefusal checks. Mail tests open a Jobs.MailSink before posting and read
 * what reached the notification address while the sink is still open. noticesTo links an audit
 * action type to resource group 1 and the MAIL address. clean, run before and after each test,
 * undoes that link by finding the setting ids through the address.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.pam.PAMAccessInterface;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.runnable.Jobs.count;
import static com.adventnet.passtrix.runnable.Jobs.post;
import static com.adventnet.passtrix.runnable.Jobs.postWith;
import static com.adventnet.passtrix.runnable.Jobs.props;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The audit, alert and notification jobs, each posted through the threads API as its caller
 * posts it. Mails go to a local SMTP sink (the mail service's default server when none is
 * configured); notices to the audit mail addresses of resource group 1 set up here. Rows carry
 * "rjtno".
 */
public class RunnableNotificationJobsTest {

	/**
	 * Recipient of every notice here; clean finds this test's notification settings through this
	 * address.
	 */
	private static final String MAIL = "rjtno@localhost";

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		// Selects settings that point at MAIL; it only finds them while Ptrx_NotifyToMailIds still
		// holds those rows, so that table is cleared after the two status tables.
		String settings = " WHERE RESOURCENOTIFYTYPE_ID IN (SELECT RESOURCENOTIFYTYPE_ID FROM Ptrx_NotifyToMailIds WHERE MAIL_ID = ?)";
		sql("DELETE FROM Ptrx_ResGrpNotifyStatus" + settings, MAIL);
		sql("DELETE FROM Ptrx_NotifyTypeStatus" + settings, MAIL);
		sql("DELETE FROM Ptrx_NotifyToMailIds WHERE MAIL_ID = ?", MAIL);
		sql("DELETE FROM Ptrx_UserAudit WHERE RESOURCENAME LIKE 'rjtno%'");
		sql("DELETE FROM Ptrx_ResGrpNotifyActionList WHERE OPERATED_NAME LIKE 'rjtno%'");
		sql("DELETE FROM Ptrx_Account WHERE LOGINNAME LIKE 'rjtno%'");
		sql("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rjtno%'");
	}

	/** The audit notices of the type (RESOURCE_AUDIT, USER_AUDIT, TASK_AUDIT) go to MAIL; resource group 1 holds them. */
	private static void noticesTo(String actionType) throws Exception {
		// Adds the action type only when it is missing, so repeated calls and rows from other
		// tests do not duplicate it.
		sql("INSERT INTO Ptrx_MailNotificationType (ACTION_TYPE) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM Ptrx_MailNotificationType WHERE ACTION_TYPE = ?)", actionType, actionType);
		// min(ACTION_ID) picks a single row even if several share the type; the returned setting
		// id keys the two rows below.
		long setting = sql("INSERT INTO Ptrx_ResGrpNotifyStatus (RESOURCEGROUP_ID, ACTION_ID) SELECT 1, min(ACTION_ID) FROM Ptrx_MailNotificationType"
				+ " WHERE ACTION_TYPE = ? RETURNING RESOURCENOTIFYTYPE_ID", actionType);
		sql("INSERT INTO Ptrx_NotifyTypeStatus (RESOURCENOTIFYTYPE_ID, NOTIFY_TYPE) VALUES (?, '5')", setting);
		// The link to MAIL is what both the notifying jobs and clean use to find this setting.
		sql("INSERT INTO Ptrx_NotifyToMailIds (RESOURCENOTIFYTYPE_ID, MAIL_ID) VALUES (?, ?)", setting, MAIL);
	}

	@Test
	void sendMailMailsTheMessageToItsRecipients() throws Exception {
		PMPJSON properties = props("MAIL_SUBJECT", "rjtno subject", "MAIL_CONTENT", "rjtno body");
		properties.putArray(RunnableConstants.MAIL_TO_ADDRESS, new String[] {MAIL});
		// The sink is opened before posting so it is listening when the job sends;
		// try-with-resources closes it even when an assertion fails.
		try (Jobs.MailSink sink = new Jobs.MailSink()) {
			assertNull(post(new SendMailJob(properties)));
			String mail = sink.to(MAIL);
			assertNotNull(mail);
			// The mail text is the failure message, so a mismatch shows what actually arrived.
			assertTrue(mail.contains("Subject: rjtno subject") && mail.contains("rjtno body"), mail);
		}
	}

	/** The mail the posted job sends to the notification address (the job's outcome shows when there is none). */
	private static String mailOf(PMPRunnable job) throws Exception {
		// The sink stays open while the mail is read and is closed on return or failure.
		try (Jobs.MailSink sink = new Jobs.MailSink()) {
			Throwable thrown = post(job);
			String mail = sink.to(MAIL);
			// When no mail arrived, the job's thrown outcome becomes the failure message.
			assertNotNull(mail, String.valueOf(thrown));
			return mail;
		}
	}

	@Test
	void resourceAuditNotifyMailsTheAuditAddresses() throws Exception {
		noticesTo("RESOURCE_AUDIT");
		String mail = mailOf(new ResourceAuditNotify(props("RESOURCE_NAME", "rjtno-res", "ACCOUNT_NAME", "rjtno-acc", "OPERATED_USER", "admin",
				"OPERATED_TIME", "2024-01-01 10:00:00", "IPADDRESS", "127.0.0.1", "OPERATION_TYPE", "Password Retrieved", "REASON", "check")));
		// The subject line and the resource name must both appear in the captured text.
		assertTrue(mail.contains("Subject: Resource audit alert") && mail.contains("rjtno-res"), mail);
	}

	@Test
	void userAuditNotifyMailsTheAuditAddresses() throws Exception {
		noticesTo("USER_AUDIT");
		PMPJSON properties = props("OPERATED_USER", "admin", "OPERATED_TIME", "2024-01-01 10:00:00", "IPADDRESS", "127.0.0.1", "OPERATION_TYPE", "User Added", "REASON", "r");
		// Audited user names go as a list; the mail must name rjtno-user.
		properties.putArrayList("USER_NAME_LIST", List.of("rjtno-user"));
		String mail = mailOf(new UserAuditNotifyJob(properties));
		assertTrue(mail.contains("Subject: User audit alert") && mail.contains("rjtno-user"), mail);
	}

	@Test
	void taskAuditNotifyMailsTheAuditAddresses() throws Exception {
		noticesTo("TASK_AUDIT");
		String mail = mailOf(new TaskAuditNotifyJob(props("SCHEDULE_NAME", "rjtno-schedule", "START_TIME", "2024-01-01 10:00:00", "END_TIME", "2024-01-01 10:05:00",
				"CREATED_BY", "admin", "STATUS", "Success", "TYPE", "Password Reset", "TASK_NAME", "rjtno-task")));
		assertTrue(mail.contains("rjtno-schedule"), mail);
	}

	@Test
	void sysLogMessageHandsTheAuditEventToTheSentinelCollector() throws Exception {
		List<JSONArray> sent = new ArrayList<>();
		PAMAccessInterface access = new PAMAccessInterface() {
			@Override
			public void sendMessageToSentinel(JSONArray events) {
				sent.add(events);
			}
		};
		PMPJSON properties = props("OPERATION_TYPE", "Password Retrieved", "OPERATED_USER", "admin", "OPERATED_TIME", "2024-01-01 10:00:00", "IPADDRESS", "127.0.0.1",
				"RESOURCE_NAME", "rjtno-res", "ACCOUNT_NAME", "rjtno-acc", "AUDIT_TYPE", "ResourceAudit");
		// Two names in AUDIT_USER_NAME_LIST are expected to give two separate sends.
		properties.putArrayList("AUDIT_USER_NAME_LIST", List.of("rjtno-a", "rjtno-b"));
		assertNull(postWith(access, new SysLogMessageJob(properties)));
		assertEquals(2, sent.size());
		// The first event of the first batch carries the resource name and a Success status.
		assertEquals("rjtno-res", sent.get(0).getJSONObject(0).get("Resource Name"));
		assertEquals("Success", sent.get(0).getJSONObject(0).get("Status"));
	}

	@Test
	void userAuditResourceIdUpdateUnlinksTheResourcesAuditRows() throws Exception {
		// Audit row linked to resource id 990301 and account 5; the job is given that resource id.
		long audit = sql("INSERT INTO Ptrx_UserAudit (RESOURCENAME, RESOURCEID, ACCOUNTID) VALUES ('rjtno-res', 990301, 5) RETURNING AUDITID");
		assertNull(post(new UserAuditResourceIdUpdateJob(props("RESOURCE_ID", 990301L))));
		// Both ids are compared as a Long of 0, so the job must have zeroed them rather than
		// deleted the row.
		assertEquals(0L, value("SELECT RESOURCEID FROM Ptrx_UserAudit WHERE AUDITID = ?", audit));
		assertEquals(0L, value("SELECT ACCOUNTID FROM Ptrx_UserAudit WHERE AUDITID = ?", audit));
	}

	@Test
	void passwordActionNotificationStopsAtTheLicenceAndKeepsTheQueuedAction() throws Exception {
		noticesTo("RESOURCE_AUDIT");
		long resource = sql("INSERT INTO Ptrx_Resource (RESOURCENAME, PASSWDRULEID) VALUES ('rjtno-res', 3) RETURNING RESOURCEID");
		long account = sql("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDRULEID) VALUES (?, 'rjtno-acc', 3) RETURNING ACCOUNTID", resource);
		// Queued action for an account on a fresh resource; it must stay queued when the job is
		// refused.
		long queued = sql("INSERT INTO Ptrx_ResGrpNotifyActionList (ACCOUNT_ID, ACTION_TYPE, OPERATED_NAME, OPERATED_TIME, IPADDRESS) VALUES (?, 'Password Retrieved', 'rjtno-admin', now(), '127.0.0.1') RETURNING NOTIFY_ID", account);
		assertRefusal(post(new PasswordActionNotificationJob()));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_ResGrpNotifyActionList WHERE NOTIFY_ID = ?", queued));
	}

	@Test
	void directoryLoadDetailsUpdateRecordsTheLoadOfTheDirectories() throws Exception {
		// Emptied first so the count sees only rows this job writes; this removes every row of the
		// table, not only this test's.
		sql("DELETE FROM Ptrx_Directory_Load_Info");
		assertNull(post(new DirectoryLoadDetailsUpdateJob()));
		// A positive TOTAL_SPACE on at least one row shows the job measured and stored a directory
		// load.
		assertTrue(count("SELECT count(*) FROM Ptrx_Directory_Load_Info WHERE TOTAL_SPACE > 0") > 0);
	}

	@Test
	void resourceAuditStopsAtTheLicenceBeforeWritingTheAudit() throws Exception {
		assertRefusal(post(new ResourceAuditJob(props("RESOURCE_NAME", "rjtno-res", "USER_NAME", "rjtno-acc", "LOGIN_USER", "admin",
				"IPADDRESS", "127.0.0.1", "TYPE", "Password Retrieved"))));
		// No audit row for the resource, so the refusal came before the write.
		assertEquals(0, count("SELECT count(*) FROM Ptrx_UserAudit WHERE RESOURCENAME = 'rjtno-res'"));
	}

	@Test
	void alertMessageStopsAtTheLicenceLookingUpTheAdministrators() throws Exception {
		// A sink is open so any mail attempt has a server; nothing is read from it.
		try (Jobs.MailSink sink = new Jobs.MailSink()) {
			assertRefusal(post(new AlertMessageJob(props("IS_NOTIFY_ADMIN", true, "MESSAGE", "rjtno", "USER_NAME", "admin", "TIME_STAMP", "now"))));
		}
	}

	@Test
	void auditExportGroupPasswordsStopsAtTheLicence() throws Exception {
		PMPJSON properties = props("USER_NAME", "admin", "IPADDRESS", "127.0.0.1", "AUDIT_REASON", "export", "LOGIN_USER_ID", 1L);
		// The audit table is passed empty.
		properties.putHashTable("AUDIT_HASH_TABLE", new Hashtable<>());
		assertRefusal(post(new AuditExportGroupPasswordsJob(properties)));
	}

	@Test
	void snmpTrapStopsAtTheLicenceFindingTheTrapOid() throws Exception {
		PMPJSON properties = props("OPERATION_TYPE", "Password Retrieved", "OPERATED_USER", "admin", "OPERATED_TIME", "2024-01-01 10:00:00");
		properties.putArrayList("AUDIT_USER_NAME_LIST", List.of("rjtno-a"));
		assertRefusal(post(new SnmpTrapJob(properties)));
	}

	@Test
	void licenseExpiryStopsAtTheLicenceReadingItsNotifySetting() throws Exception {
		assertRefusal(post(new LicenseExpiryJob(props("NO_OF_DAYS", 15L, "AMS_EXPIRY_REMAINING_DAYS", 0L, "IS_PERPETUAL_LICENSE", "never", "TYPE", "R"))));
	}

	@Test
	void loadPercentageUpdateStopsAtTheLicenceBeforeMeasuring() throws Exception {
		assertRefusal(post(new LoadPercentageUpdateJob(props("INSTANCE_ID", 990303L))));
	}
}
