/*
 * Drives each password reset and verification daemon through its static feed and start methods and
 * checks how far the work gets before the licence check refuses it. The verification daemons
 * start, take their job and lose the worker thread to the refusal. The reset daemons are refused
 * while being fed or started, and their queue sizes stay as they were. A JVM-wide uncaught
 * exception handler turns worker deaths into messages on a shared queue. Further tests check the
 * report mail, the retry failure rows and how account results map to runs in the database.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl;

import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.dto.verify.VerifyPasswordData;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.BulkGroupPasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.BulkResourcePasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.FailedResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledDynamicGroupResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledPasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.OnDemandPasswordVerificationDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.ScheduledPasswordVerificationDaemon;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.threads.PMPThreadUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeUtil;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static com.adventnet.passtrix.LicenceRefusal.refused;
import static com.adventnet.passtrix.tasks.ScheduledTasksTest.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The password reset and verification daemons, fed and started the way the program does it
 * (reset: bulk change, rotation and the monitor timer; verify: PasswordVerificationUtil). Each
 * runs its sub-jobs through its DaemonService. Instance ids are negative, so they are no real
 * schedule's.
 */
public class DaemonsTest {

	/**
	 * One id for each daemon area, so each test's rows and the cleanup in tearDown touch only that
	 * test's instance.
	 */
	private static final long ON_DEMAND = -13013201L;
	private static final long SCHEDULED_VERIFY = -13013202L;
	private static final long SCHEDULED_RESET = -13013203L;
	private static final long BULK_RESET = -13013204L;
	/** "<daemon>: licence refusal" for each sub-job runnable that ended its worker thread with it. */
	private static final BlockingQueue<String> workerEnds = new LinkedBlockingQueue<>();
	/**
	 * Saved in setUp and put back in tearDown, because the default handler is shared by the whole
	 * JVM.
	 */
	private static Thread.UncaughtExceptionHandler previousHandler;

	@BeforeAll
	static void setUp() throws Exception {
		TestSchema.apply();
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The part of the thread name before the first dash names the daemon; any other error is
		// written out as itself, so an unexpected failure shows up in the assertion message.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> workerEnds.add(thread.getName().split("-")[0] + ": " + (refused(error) ? "licence refusal" : error)));
	}

	@AfterAll
	static void tearDown() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		// Only the two verification daemons are started by these tests, so only their threads are
		// interrupted.
		OnDemandPasswordVerificationDaemon.onDemandPasswordVerifyDaemonThread.interrupt();
		ScheduledPasswordVerificationDaemon.scheduledPasswordVerifyDaemonThread.interrupt();
		sql("DELETE FROM ptrx_passwordsyncscheduledetails WHERE instanceid IN (" + ON_DEMAND + ", " + SCHEDULED_VERIFY + ")");
		sql("DELETE FROM ptrx_periodicpasswordreset_details WHERE instanceid = " + BULK_RESET);
		sql("DELETE FROM ptrx_periodicpasswordreset_mapping WHERE instanceid = " + BULK_RESET);
		sql("DELETE FROM ptrx_resgrppasswordrotation_failure WHERE instanceid = " + SCHEDULED_RESET);
	}

	/**
	 * Builds one job with one account for the given schedule type and instance, with a total job
	 * count of 1 for the schedule row to record.
	 */
	private static List<VerifyPasswordData> oneAccountToVerify(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE type, long instanceId) {
		PasswordVerificationDetails details = new PasswordVerificationDetails();
		details.setScheduleType(type.integrityCheckScheduleType);
		details.setInstanceId(instanceId);
		details.setTotalJobCount(1L);
		List<VerifyPasswordData> data = new ArrayList<>();
		data.add(new VerifyPasswordData(new ArrayList<>(List.of(1L)), PasswordVerificationDetails.PASSWORDSYNCSTATUS.NOTSUPPPORTED.passwordSyncStatus, details, "YetToVerified"));
		return data;
	}

	/** Started, it takes the job (its row records the total) and its sub-job stops at the licence, counting none done. */
	@Test
	void onDemandVerificationRunsItsJobUpToTheLicence() throws Exception {
		OnDemandPasswordVerificationDaemon.start();
		assertTrue(OnDemandPasswordVerificationDaemon.onDemandPasswordVerifyDaemonThread.isAlive());
		List<VerifyPasswordData> data = oneAccountToVerify(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL_ONDEMAND, ON_DEMAND);
		assertTrue(OnDemandPasswordVerificationDaemon.feedDataToQueue(data, data.get(0).pwdVerifyDetails));
		// Waits up to ten seconds for this daemon's worker to die with the refusal; null here
		// means no worker ended.
		assertEquals("OnDemandPasswordVerificationDaemon: licence refusal", workerEnds.poll(10, TimeUnit.SECONDS));
		// The query matches only while completedcount is null, and it returns totalcount, so a
		// result of 1 is the total set in oneAccountToVerify.
		assertEquals(1, sql("SELECT totalcount FROM ptrx_passwordsyncscheduledetails WHERE instanceid = " + ON_DEMAND + " AND completedcount IS NULL"));
	}

	@Test
	void scheduledVerificationRunsItsJobUpToTheLicence() throws Exception {
		ScheduledPasswordVerificationDaemon.start();
		assertTrue(ScheduledPasswordVerificationDaemon.scheduledPasswordVerifyDaemonThread.isAlive());
		// Same flow as the on-demand test, with the global-level schedule type and its own
		// instance id.
		List<VerifyPasswordData> data = oneAccountToVerify(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL, SCHEDULED_VERIFY);
		assertTrue(ScheduledPasswordVerificationDaemon.feedDataToQueue(data, data.get(0).pwdVerifyDetails));
		assertEquals("ScheduledPasswordVerificationDaemon: licence refusal", workerEnds.poll(10, TimeUnit.SECONDS));
		assertEquals(1, sql("SELECT totalcount FROM ptrx_passwordsyncscheduledetails WHERE instanceid = " + SCHEDULED_VERIFY + " AND completedcount IS NULL"));
	}

	/** Feeding stops at the task audit's name (AuditConstants); nothing is queued and the daemon does not start (edition check). */
	@Test
	void bulkResourceResetStopsAtTheLicence() {
		// The size is read first, so the check compares against whatever earlier runs left rather
		// than against zero.
		int waiting = BulkResourcePasswordResetDaemon.SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize();
		// The feed call itself throws the refusal.
		assertRefusal(() -> BulkResourcePasswordResetDaemon.feedDataToQueue(new String[] {"1"}, "false", "Secret-1", "test", "false", "admin", 1L, "127.0.0.1", "false", new BulkPasswordChangeDetails()));
		assertEquals(waiting, BulkResourcePasswordResetDaemon.SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize());
		// start is refused as well, so the daemon's thread object exists but was never running.
		assertRefusal(BulkResourcePasswordResetDaemon::start);
		assertFalse(BulkResourcePasswordResetDaemon.scheduledPasswordResetDaemonThread.isAlive());
	}

	@Test
	void bulkGroupResetStopsAtTheLicence() {
		// A mutable HashMap copy, because the feed takes a HashMap of ArrayLists.
		HashMap<Long, ArrayList<Long>> accounts = new HashMap<>(Map.of(1L, new ArrayList<>(List.of(2L))));
		int waiting = BulkGroupPasswordResetDaemon.SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize();
		assertRefusal(() -> BulkGroupPasswordResetDaemon.feedDataToQueue(accounts, "false", "Secret-1", "test", "false", "admin", 1L, "127.0.0.1", "false", new BulkPasswordChangeDetails()));
		assertEquals(waiting, BulkGroupPasswordResetDaemon.SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize());
		assertRefusal(BulkGroupPasswordResetDaemon::start);
		assertFalse(BulkGroupPasswordResetDaemon.scheduledPasswordResetDaemonThread.isAlive());
	}

	/** The bulk reset's report mail lists a reset machine account ('$' ends its name), also when another resource of the run had no account to reset. */
	@Test
	void bulkResetReportListsAMachineAccount() throws Exception {
		// Resource 3 is in the synced list but has no entry in the account map, which is the case
		// the report must get past. Resource 1 holds account 2, named WS01$, which was reset.
		BulkPasswordChangeDetails details = new BulkPasswordChangeDetails();
		details.setStartTime(new Date());
		details.setEndTime(new Date());
		details.setAccIdHashMap(new HashMap<>(Map.of(1L, new ArrayList<>(List.of(2L)))));
		details.setResIdListWithSync(new ArrayList<>(List.of(3L, 1L)));
		details.setPasswordResetList(new ArrayList<>(List.of(2L)));
		details.setResourceName(1L, "ws01");
		details.setAccountName(2L, "WS01$");
		details.setUpdatedPasswordCount(1);
		// The placeholder expands into the updated rows, and the account name must appear whole in
		// its own cell, dollar sign included.
		assertTrue(BulkPasswordChangeUtil.constructReportDetails("%_UPDATED_PASSWORD_ROWS_%", details).contains(">WS01$</td>"));
	}

	/** Feeding stops at the group's policy lookup (PasswordRotationUtil). */
	@Test
	void scheduledDynamicGroupResetStopsAtTheLicence() {
		PasswordRotationDetails details = new PasswordRotationDetails();
		details.setInstanceId(SCHEDULED_RESET);
		int waiting = ScheduledDynamicGroupResetDaemon.SCHEDULED_DG_PASSWORD_RESET_DAEMON.getWaitingQueueSize();
		// The refusal comes before anything is queued, so the waiting count is unchanged.
		assertRefusal(() -> ScheduledDynamicGroupResetDaemon.feedDataToQueue(details, Map.of(1L, Set.of(2L)), 1L, "Secret-1", true, 1, 3L, null, new ArrayList<>()));
		assertEquals(waiting, ScheduledDynamicGroupResetDaemon.SCHEDULED_DG_PASSWORD_RESET_DAEMON.getWaitingQueueSize());
		assertRefusal(ScheduledDynamicGroupResetDaemon::start);
		assertFalse(ScheduledDynamicGroupResetDaemon.scheduledDynamicGroupResetDaemonThread.isAlive());
	}

	/** Feeding stops where the job details are stored (their JSON holds the completion message): no row, nothing queued. */
	@Test
	void scheduledPasswordResetStopsAtTheLicence() throws Exception {
		PasswordRotationDetails details = new PasswordRotationDetails();
		details.setInstanceId(SCHEDULED_RESET);
		List<SckTaskAccountResetData> data = new ArrayList<>(List.of(new SckTaskAccountResetData(1L, Map.of(2L, new String[] {"root", "Secret-1"}), "host", "Linux", true, 1, 3L, details)));
		int waiting = ScheduledPasswordResetDaemon.SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize();
		assertRefusal(() -> ScheduledPasswordResetDaemon.feedDataToQueue(data, details, new ArrayList<>()));
		assertEquals(waiting, ScheduledPasswordResetDaemon.SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize());
		// A count of 0 shows that no details row was stored for the instance before the refusal.
		assertEquals(0, sql("SELECT count(*) FROM ptrx_periodicpasswordreset_details WHERE instanceid = " + SCHEDULED_RESET));
		assertRefusal(ScheduledPasswordResetDaemon::start);
		assertFalse(ScheduledPasswordResetDaemon.scheduledPasswordResetDaemonThread.isAlive());
	}

	/** Started by the monitor timer, it stops at the edition check; the feeder its service calls when idle finds no failed reset to queue. */
	@Test
	void failedResetStopsAtTheLicenceAndFindsNothingToQueue() {
		// Running the monitor timer's task on this thread brings its failure up here instead of in
		// a timer thread.
		Throwable thrown = assertThrows(Throwable.class, PMPThreadUtil.monitorThread::run);
		assertRefusal(thrown);
		// The refusal's stack must pass through FailedResetDaemon.start, which ties it to the
		// daemon's start rather than to another step of the monitor.
		assertTrue(Arrays.stream(thrown.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(FailedResetDaemon.class.getName()) && frame.getMethodName().equals("start")));
		// No thread named FailedResetDaemon exists, so the refused start left no thread running.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("FailedResetDaemon")));
		FailedResetDaemon.addToQueue();
		// The feeder found nothing, so the waiting queue stays empty.
		assertEquals(0, FailedResetDaemon.FAILED_RESET_DAEMON.getWaitingQueueSize());
	}

	/** A retry run of a rotation: failures are kept on the first run's rows, one row an account, each moved to the next attempt. */
	@Test
	void retryRunKeepsOneFailureRowAnAccountUnderTheFirstRun() throws Exception {
		// Derived from the instance id, so the task audit ids stay negative and belong to this
		// test: the first run is -130132031 and the retry's own audit is -130132032.
		long firstRun = SCHEDULED_RESET * 10 - 1;
		// Account 1 already has a failure row from the first run, due at attempt 1.
		sql("INSERT INTO ptrx_resgrppasswordrotation_failure (instanceid, accountid, retry_again_at_attempt, retry_status, taskauditid) VALUES (" + SCHEDULED_RESET + ", 1, 1, 1, " + firstRun + ")");
		PasswordRotationDetails details = new PasswordRotationDetails();
		details.setInstanceId(SCHEDULED_RESET);
		details.setRelatedTaskAuditId(SCHEDULED_RESET * 10 - 2);
		// Links the retry to the first run, whose task audit id the failure rows must keep.
		details.recordParentTaskAuditId(firstRun);
		details.setRetryAttempt(1);
		details.addFailedAccount(1L, 3L);
		details.addFailedAccount(2L, 3L);
		// Account 2 fails twice in this run, but must still get only one row.
		details.addFailedAccount(2L, 3L);
		// Two rows in all: the existing row of account 1, moved on, and one new row for account 2.
		assertEquals(2, sql("SELECT count(*) FROM ptrx_resgrppasswordrotation_failure WHERE instanceid = " + SCHEDULED_RESET));
		// Both rows keep the first run's task audit id and now wait for attempt 2, one past the
		// retry attempt 1.
		assertEquals(2, sql("SELECT count(*) FROM ptrx_resgrppasswordrotation_failure WHERE instanceid = " + SCHEDULED_RESET + " AND taskauditid = " + firstRun + " AND retry_again_at_attempt = 2"));
	}

	/** Two bulk runs of one instance: an account's result is mapped to the details row of its own task audit. */
	@Test
	void accountResultIsMappedToTheRunOfItsTaskAudit() throws Exception {
		ScheduleResetFallbackHandler handler = ScheduleResetFallbackHandler.getInstance(BULK_RESET);
		// Two details rows for the same instance, under task audits -130132041 and -130132042.
		handler.insertJobDetails(BULK_RESET, new BatchFallbackRunner(), 1L, "BulkReset", BULK_RESET * 10 - 1);
		handler.insertJobDetails(BULK_RESET, new BatchFallbackRunner(), 1L, "BulkReset", BULK_RESET * 10 - 2);
		// The account's result is reported for the second run's task audit only.
		handler.updateResetCompletedAccountIdWithReason(BULK_RESET, 2L, "SUCCESS", BULK_RESET * 10 - 2);
		long secondRun = sql("SELECT id FROM ptrx_periodicpasswordreset_details WHERE taskauditid = " + (BULK_RESET * 10 - 2));
		assertTrue(secondRun > 0);
		// The mapping row must point to the second run's details row, not to the first run's.
		assertEquals(secondRun, sql("SELECT id FROM ptrx_periodicpasswordreset_mapping WHERE taskauditid = " + (BULK_RESET * 10 - 2)));
	}
}
