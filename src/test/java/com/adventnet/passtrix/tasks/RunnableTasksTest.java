/*
 * Before each test, builds a user with a mail contact, a resource and an account that holds the
 * password id PASSWORD. Each task is then posted through the Jobs helpers, the share-revoke
 * scheduler or a thread of its own, and the test asserts where it stops. Most tasks are expected
 * to end in the licence refusal. Where a request row exists, its status is read afterwards to show
 * the task changed nothing before it stopped. clean() runs both before and after each test, so
 * rows from an earlier run that broke off cannot clash with the reused rjtta names.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.runnable.Jobs;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.runnable.Jobs.count;
import static com.adventnet.passtrix.runnable.Jobs.postRepetitive;
import static com.adventnet.passtrix.runnable.Jobs.postWithStrictTime;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The password access, agent and server jobs of the tasks package, each posted as its caller
 * posts it (keyed strict-time jobs, repetitive jobs, the share-revoke scheduler, a thread). The
 * test user requested the password of an account of the test resource. Rows carry "rjtta".
 */
public class RunnableTasksTest {

	/**
	 * A fixed password id, shared by the account, the request rows and every job key, and the
	 * value clean() deletes request rows by.
	 */
	private static final long PASSWORD = 990_500L;

	private long user;
	private long resource;

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	void data() throws Exception {
		// Cleaning first clears rows an earlier failed run left behind, since the same names and
		// PASSWORD come back on every run.
		clean();
		user = Jobs.user("rjtta-user");
		// The contact address is what the reminder test later looks up in the mail sink.
		long contact = sql("INSERT INTO AaaContactInfo (EMAILID) VALUES ('rjtta@localhost') RETURNING CONTACTINFO_ID");
		sql("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)", user, contact);
		resource = sql("INSERT INTO Ptrx_Resource (RESOURCENAME, PASSWDRULEID) VALUES ('rjtta-res', 3) RETURNING RESOURCEID");
		sql("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDID, PASSWDRULEID) VALUES (?, 'rjtta-acc', ?, 3)", resource, PASSWORD);
	}

	@AfterEach
	void clean() throws Exception {
		// Request rows are matched by PASSWORD and the rest by the rjtta names or address, so only
		// this test's rows go; the users are dropped last through Jobs.dropUsers.
		sql("DELETE FROM Ptrx_RequestRelease WHERE PASSWDID = ?", PASSWORD);
		sql("DELETE FROM AaaContactInfo WHERE EMAILID = 'rjtta@localhost'");
		sql("DELETE FROM AaaUserContactInfo WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME LIKE 'rjtta%')");
		sql("DELETE FROM Ptrx_Account WHERE LOGINNAME LIKE 'rjtta%'");
		sql("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rjtta%'");
		Jobs.dropUsers("rjtta");
	}

	/**
	 * Builds the properties every keyed task reads: password, requesting user, resource and KEY.
	 * Callers pass the same key again to postWithStrictTime, so the key inside the job matches the
	 * one it is posted under.
	 */
	private PMPJSON request(String key) {
		PMPJSON properties = new PMPJSON();
		properties.put("passwordId", PASSWORD);
		properties.put("USER_ID", user);
		properties.put("KEY", key);
		properties.put("RESOURCE_ID", resource);
		return properties;
	}

	/**
	 * Inserts a request release row for PASSWORD and the test user with the given status and
	 * returns its REQUESTID, so a test can read the status back after the task stops.
	 */
	private long requestWithStatus(int status) throws Exception {
		return sql("INSERT INTO Ptrx_RequestRelease (PASSWDID, USER_ID, STATUS) VALUES (?, ?, ?) RETURNING REQUESTID", PASSWORD, user, status);
	}

	@Test
	void passwordAccessReminderMailsTheRequesterAtTheStartOfItsAccessTime() throws Exception {
		try (Jobs.MailSink sink = new Jobs.MailSink()) {
			// The key follows "startTimeReminder_<password>_<user>", for example
			// "startTimeReminder_990500_" followed by the user id. The post yields what the job
			// threw, as assertRefusal reads it in the other tests, so null means this job ran
			// through.
			assertNull(postWithStrictTime(new PasswordAccessReminder(request("startTimeReminder_" + PASSWORD + "_" + user)), "startTimeReminder_" + PASSWORD + "_" + user));
			// A non-null mail to the contact added in data() shows the reminder went to the
			// requester.
			String mail = sink.to("rjtta@localhost");
			assertNotNull(mail);
		}
	}

	@Test
	void passwordAccessAdminReminderStopsAtTheLicenceBuildingTheAccessLink() throws Exception {
		PMPJSON properties = request("PasswordAdminReminder_" + PASSWORD + "_" + user);
		// The admins list holds the test user's id as a string, so the admin reminder has one
		// admin to address.
		properties.putArray("admins", new String[] {String.valueOf(user)});
		properties.put("TYPE", 1);
		assertRefusal(postWithStrictTime(new PasswordAccessAdminReminder(properties), "PasswordAdminReminder_" + PASSWORD + "_" + user));
	}

	@Test
	void passwordCheckoutStopsAtTheLicenceCheckingThePasswordIn() throws Exception {
		long requestId = requestWithStatus(4);
		assertRefusal(postWithStrictTime(new PasswordCheckout(request("passwordCheckout_" + PASSWORD + "_" + user)), "passwordCheckout_" + PASSWORD + "_" + user));
		// The request still has the status 4 it was created with, so the checkout made no change
		// before the refusal.
		assertEquals(4L, value("SELECT STATUS FROM Ptrx_RequestRelease WHERE REQUESTID = ?", requestId));
	}

	@Test
	void voidPasswordRequestStopsAtTheLicenceRejectingTheWaitingRequest() throws Exception {
		long requestId = requestWithStatus(1);
		assertRefusal(postWithStrictTime(new VoidPasswordRequest(request("passwordVoid_" + PASSWORD + "_" + user)), "passwordVoid_" + PASSWORD + "_" + user));
		// The waiting request keeps status 1: the refusal came before any rejection was written.
		assertEquals(1L, value("SELECT STATUS FROM Ptrx_RequestRelease WHERE REQUESTID = ?", requestId));
	}

	@Test
	void accessControlOnShareRevokeStopsAtTheLicenceBeforeTouchingTheRequests() throws Exception {
		long requestId = requestWithStatus(1);
		PMPJSON properties = new PMPJSON();
		long account = (Long) value("SELECT ACCOUNTID FROM Ptrx_Account WHERE LOGINNAME = 'rjtta-acc'");
		properties.put("REVOKED_ACCOUNT_IDS", new Long[] {account});
		properties.put("REVOKED_FOR_USER_ID", user);
		properties.put("RESOURCE_ENTITY_ID", account);
		properties.put("USER_ENTITY_ID", user);
		properties.put("OPERATION_TYPE", "accountUserShare");
		properties.put("ORG_ID", 1L);
		// This task runs on its own SCHEDULER rather than through the Jobs helpers. The future's
		// get wraps the task's throwable in an ExecutionException, so the refusal is read from
		// getCause. A delay of 1 microsecond runs the task at once, and the 60 second bound turns
		// a hang into a TimeoutException, which fails assertThrows.
		ExecutionException thrown = assertThrows(ExecutionException.class,
				() -> AccessControlOnShareRevoke.SCHEDULER.schedule(new AccessControlOnShareRevoke(properties), 1, TimeUnit.MICROSECONDS).get(60, TimeUnit.SECONDS));
		assertRefusal(thrown.getCause());
		// A count of exactly 1 shows the request row is still there with status 1.
		assertEquals(1, count("SELECT count(*) FROM Ptrx_RequestRelease WHERE REQUESTID = ? AND STATUS = 1", requestId));
	}

	@Test
	void agentKeyDeletionStopsAtTheLicenceReadingTheAgentKey() throws Exception {
		PMPJSON properties = new PMPJSON();
		properties.put("KEY", "AgentKeyDeletion");
		assertRefusal(postWithStrictTime(new AgentKeyDeletionTask(properties), "AgentKeyDeletion"));
	}

	@Test
	void jvmMemoryHikeStopsAtTheLicenceAtItsAuditType() throws Exception {
		// Posted as a repetitive job under the name the class declares, JOBNAME.
		assertRefusal(postRepetitive(new JVMMemoryHikeTimerTask(), JVMMemoryHikeTimerTask.JOBNAME));
	}

	@Test
	void singleDbStatusUpdaterStopsAtTheLicenceReadingTheServerNotices() throws Exception {
		assertRefusal(postRepetitive(new SingleDBStatusUpdater(), "SDMS_TIMESTAMP_TIMER"));
	}

	@Test
	void singleDbStatusUpdaterStoresTheStatusOfANodeThatJoinedAfterItWasBuilt() throws Exception {
		// The updater is built before the node row exists, so a stored status shows it reads the
		// servers when it runs, not when it is constructed.
		SingleDBStatusUpdater updater = new SingleDBStatusUpdater();
		// The node's TIMESTAMP is set to the current time, the case in which the updater is
		// expected to write "Online".
		long node = sql("INSERT INTO Ptrx_ServerInfo (SERVER_DNS, SERVER_TYPE, OPERATIONS, TIMESTAMP) VALUES ('rjtta-node.example', 'secondary-sdms', 'enabled', ?) RETURNING SERVERID", System.currentTimeMillis());
		try {
			assertRefusal(postRepetitive(updater, "SDMS_TIMESTAMP_TIMER"));
			// The status is read after the refusal, so it must be written before the licence stops
			// the run.
			assertEquals("Online", value("SELECT STATUS FROM Ptrx_ServerInfo WHERE SERVERID = ?", node));
		} finally {
			// The node row is removed even on failure, so later tests do not see an extra server.
			sql("DELETE FROM Ptrx_ServerInfo WHERE SERVERID = ?", node);
		}
	}

	/** Runs the task on a thread of its own, as the program starts it; gives back what it threw (null when nothing). */
	private static Throwable onItsThread(Runnable task) throws Exception {
		// The uncaught-exception handler completes the future with what the task threw.
		// complete(null) after join only takes effect if the handler has not already completed it,
		// so a task that throws yields its throwable and one that ends cleanly yields null. A task
		// still running after 60 seconds also yields null.
		CompletableFuture<Throwable> ended = new CompletableFuture<>();
		Thread thread = new Thread(task);
		thread.setUncaughtExceptionHandler((t, e) -> ended.complete(e));
		thread.start();
		thread.join(60_000);
		ended.complete(null);
		return ended.get();
	}

	@Test
	void exportRecSessionsPrimaryDoesNothingWithoutAnExternalLocation() throws Exception {
		// Counts on no EXTERNALRECSESSIONDIRECTORY row being present; the next test puts back only
		// the value it found before.
		assertNull(onItsThread(new ExportRecSessionsPrimary()));
	}

	@Test
	void exportRecSessionsPrimaryStopsAtTheLicenceMarkingTheExternalLocationUp(@TempDir File location) throws Exception {
		// The current value is saved so finally can restore it. The delete before the insert
		// leaves exactly one row for the key.
		Object before = value("SELECT CONFVALUE FROM Ptrx_Configuration WHERE CONFKEY = 'EXTERNALRECSESSIONDIRECTORY'");
		sql("DELETE FROM Ptrx_Configuration WHERE CONFKEY = 'EXTERNALRECSESSIONDIRECTORY'");
		sql("INSERT INTO Ptrx_Configuration (CONFKEY, CONFVALUE) VALUES ('EXTERNALRECSESSIONDIRECTORY', ?)", location.getPath());
		try {
			assertRefusal(onItsThread(new ExportRecSessionsPrimary()));
		} finally {
			sql("DELETE FROM Ptrx_Configuration WHERE CONFKEY = 'EXTERNALRECSESSIONDIRECTORY'");
			// When no row existed before the test, none is put back.
			if (before != null) {
				sql("INSERT INTO Ptrx_Configuration (CONFKEY, CONFVALUE) VALUES ('EXTERNALRECSESSIONDIRECTORY', ?)", before);
			}
		}
	}
}
