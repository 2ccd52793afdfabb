/*
 * Posts each server job the way its caller does and then checks what the job changed: database
 * rows, cache entries, files or static flags. Jobs.post runs a one-shot job, and postRepetitive
 * runs a repeating job under its timer name. Both return the job's throwable, so assertNull means
 * the job finished normally. assertRefusal checks the licence check's error, so those tests can
 * only assert what the job did before reaching it. PostgreSQL mode is forced for the whole class
 * and restored afterwards, and every row the tests add carries the rjtsv prefix so it can be
 * removed.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.sqlPasswords.SqlPasswords;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.cache.CacheRepository;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.toremote.gateway.SparkGateway;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.runnable.Jobs.count;
import static com.adventnet.passtrix.runnable.Jobs.post;
import static com.adventnet.passtrix.runnable.Jobs.postRepetitive;
import static com.adventnet.passtrix.runnable.Jobs.props;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server jobs (caches, high availability, backups, recorded sessions, gateway, reports),
 * each posted through the threads API as its caller posts it. The database is PostgreSQL, as the
 * program's startup records before it stops at the licence check. Rows carry "rjtsv".
 */
public class RunnableServerJobsTest {

	/**
	 * Keeps the flag's value from before this class ran so restore can put it back, so other test
	 * classes in the same JVM don't see PostgreSQL forced on.
	 */
	private static boolean wasPGSQL;

	@BeforeAll
	static void schema() throws Exception {
		// The schema must exist before any test inserts rows. The flag is then set so the jobs
		// take their PostgreSQL paths, which match the INSERT ... RETURNING statements the tests
		// use.
		TestSchema.apply();
		wasPGSQL = PersistenceHandler.isPGSQL;
		PersistenceHandler.isPGSQL = true;
	}

	@AfterAll
	static void restore() throws Exception {
		PersistenceHandler.isPGSQL = wasPGSQL;
		// Only custom report rows are swept here, because the saved report from the delete test
		// survives its job by design. Every other test removes its own rows in a finally block.
		sql("DELETE FROM Ptrx_CRViewCreated WHERE CRVIEWNAME LIKE 'rjtsv%'");
	}

	@Test
	void clearCacheDropsWhatWasReadFromTheProgramsCachedTables() throws Exception {
		CacheRepository cache = CacheManager.getCacheRepository();
		// Each entry is registered against the tables it was read from. The Ptrx_Configuration
		// entry must go while the Ptrx_Resource entry stays, so the second key is the control.
		cache.addToCache("rjtsv-settings", "x", List.of("Ptrx_Configuration"));
		cache.addToCache("rjtsv-resources", "y", List.of("Ptrx_Resource"));
		assertNull(postRepetitive(new ClearCacheJob(), "CACHE_CLEAR_TIMER"));
		assertNull(cache.getFromCache("rjtsv-settings"));
		assertEquals("y", cache.getFromCache("rjtsv-resources"));
		// Removes the surviving entry so the shared cache repository doesn't carry it into later
		// tests.
		cache.removeCachedData("rjtsv-resources");
	}

	@Test
	void clearCacheRepositoryDropsEverythingCached() throws Exception {
		CacheRepository cache = CacheManager.getCacheRepository();
		cache.addToCache("rjtsv-resources", "y", List.of("Ptrx_Resource"));
		// Uses the same timer name as ClearCacheJob, but this job must also drop the entry tied to
		// Ptrx_Resource, which ClearCacheJob keeps.
		assertNull(postRepetitive(new ClearCacheRepoJob(), "CACHE_CLEAR_TIMER"));
		assertNull(cache.getFromCache("rjtsv-resources"));
	}

	@Test
	void deleteCustomReportRemovesTheUnsavedReportsOnly() throws Exception {
		// sql gives back the CRVIEWID from RETURNING, so each row is checked by its id rather than
		// its name.
		long unsaved = sql("INSERT INTO Ptrx_CRViewCreated (CRVIEWNAME, ISCRSAVED) VALUES ('rjtsv-unsaved', false) RETURNING CRVIEWID");
		long saved = sql("INSERT INTO Ptrx_CRViewCreated (CRVIEWNAME, ISCRSAVED) VALUES ('rjtsv-saved', true) RETURNING CRVIEWID");
		assertNull(post(new DeleteCustomReportJob()));
		// Only the row with ISCRSAVED false may go: the count is 0 for the unsaved id and stays 1
		// for the saved one.
		assertEquals(0, count("SELECT count(*) FROM Ptrx_CRViewCreated WHERE CRVIEWID = ?", unsaved));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_CRViewCreated WHERE CRVIEWID = ?", saved));
	}

	@Test
	void exportRecordedSessionsMarksTheExportStarted() throws Exception {
		// The export status is shared across the process, so its earlier value is captured and set
		// back in finally, even when an assertion fails.
		String before = RecordingAutoLogonUtil.getExportStatus();
		try {
			assertNull(post(new ExportRecordedSessionsJob(props("USER_NAME", "admin", "IPADDRESS", "127.0.0.1"))));
			// The result is read from the EXPORTSTATUS configuration row, so the check covers what
			// was stored, not just what is held in memory.
			assertEquals("STARTED", value("SELECT CONFVALUE FROM Ptrx_Configuration WHERE CONFKEY = 'EXPORTSTATUS'"));
		} finally {
			RecordingAutoLogonUtil.setExportStatus(before);
		}
	}

	@Test
	void primaryRecordedSessionSaveDropsTheOrgsWithoutLocationAndClearsItsReference() throws Exception {
		PMPJSON properties = new PMPJSON();
		// The job is expected to empty this same list in place, and the assertion reads it back
		// from the properties object handed to the job.
		properties.putArrayList("orgIds", List.of("1"));
		PrimaryRecordedSessionSaveJob job = new PrimaryRecordedSessionSaveJob(properties);
		// The job is registered as the pending primary save so the test can check that the job
		// clears this static reference when it finishes.
		RecordingAutoLogonUtil.saveRecSessionPrimaryRunnable = job;
		assertNull(post(job));
		assertEquals(0, properties.getJSONArray("orgIds").length());
		assertNull(RecordingAutoLogonUtil.saveRecSessionPrimaryRunnable);
	}

	@Test
	void secondaryRecordedSessionSaveDropsTheOrgsWithoutLocationAndClearsItsReference() throws Exception {
		PMPJSON properties = new PMPJSON();
		properties.putArrayList("orgIds", List.of("1"));
		SecondaryRecordedSessionSaveJob job = new SecondaryRecordedSessionSaveJob(properties);
		// Same check as the primary case, on the secondary save's own static reference.
		RecordingAutoLogonUtil.saveRecSessionSecondaryRunnable = job;
		assertNull(post(job));
		assertEquals(0, properties.getJSONArray("orgIds").length());
		assertNull(RecordingAutoLogonUtil.saveRecSessionSecondaryRunnable);
	}

	@Test
	void secondaryRecordedSessionSaveCopiesTheSplitRecordingsPartsAndNoOtherSessionThenStopsAtTheLicence(@TempDir File primary, @TempDir File secondary) throws Exception {
		// the recordings' location and its backup location, as the settings store them
		PMPUtils.setExternalRecSessionLocation(primary.getPath());
		// Both locations are set before any file name is built. As the assertions use it,
		// constructFileNameWithDetails's last argument picks the recordings location (false) or
		// the backup location (true).
		PMPUtils.setBackupExternalRecSessionLocation(secondary.getPath());
		try {
			// an SSH session stored in two parts, and beside it another session's recording, already backed up
			sql("INSERT INTO Ptrx_RecordedSessionInfo (AUDITID, TYPE, DNSNAME, ISSPARKSSH, ISBACKEDUP) VALUES (990403, 'SSH', 'rjtsv-host', false, false)");
			// Session 990404 is already marked backed up, so its file must stay behind even though
			// it exists.
			sql("INSERT INTO Ptrx_RecordedSessionInfo (AUDITID, TYPE, DNSNAME, ISSPARKSSH, ISBACKEDUP) VALUES (990404, 'SSH', 'rjtsv-host', false, true)");
			String split = PMPUtils.constructFileNameWithDetails("SSH", "990403", true, false);
			String other = PMPUtils.constructFileNameWithDetails("SSH", "990404", true, false);
			new File(split).getParentFile().mkdirs();
			// The split session is written as numbered parts in place of the single name, so
			// name.sshv becomes name_0.sshv and name_1.sshv, and the job must find both. One byte
			// per file is enough because only existence is checked.
			for (String file : List.of(split.replace(".sshv", "_0.sshv"), split.replace(".sshv", "_1.sshv"), other)) {
				Files.write(new File(file).toPath(), new byte[] {1});
			}
			PMPJSON properties = new PMPJSON();
			properties.putArrayList("orgIds", List.of("1"));
			// the copy is done before the job asks the licence for the edition's web sessions
			assertRefusal(post(new SecondaryRecordedSessionSaveJob(properties)));
			String backup = PMPUtils.constructFileNameWithDetails("SSH", "990403", true, true);
			assertTrue(new File(backup.replace(".sshv", "_0.sshv")).exists() && new File(backup.replace(".sshv", "_1.sshv")).exists());
			// Looks in the backup folder for a file with the other session's name; it must be
			// absent.
			assertFalse(new File(new File(backup).getParent(), new File(other).getName()).exists());
			assertEquals(true, value("SELECT ISBACKEDUP FROM Ptrx_RecordedSessionInfo WHERE AUDITID = 990403"));
		} finally {
			// Rows are deleted and both locations set back to NOTSET even on failure, so later
			// recording tests don't pick up the temporary folders JUnit removes.
			sql("DELETE FROM Ptrx_RecordedSessionInfo WHERE AUDITID IN (990403, 990404)");
			PMPUtils.setExternalRecSessionLocation("NOTSET");
			PMPUtils.setBackupExternalRecSessionLocation("NOTSET");
		}
	}

	@Test
	void logoutTerminateEndsTheUsersSqlSessions() throws Exception {
		SqlPasswords session = new SqlPasswords();
		// The key joins the session id, "_ORG_" and the value mapped in SQL_SESSIONS_MAP: 990400
		// and rjtsv-key give "990400_ORG_rjtsv-key". The job must build the same key to find the
		// session.
		SQLPasswordUtil.SQLOBJECT.put("990400_ORG_rjtsv-key", session);
		PMPJSON properties = props("USER_NAME", "admin", "IPADDRESS", "127.0.0.1");
		properties.putArrayList("SQL_SESSIONS_LIST", List.of("990400"));
		Map<String, String> sessions = new HashMap<>();
		sessions.put("990400", "rjtsv-key");
		properties.putHashMap("SQL_SESSIONS_MAP", sessions);
		assertNull(post(new LogoutTerminateJob(properties)));
		// The job must both end the session object and remove it from SQLOBJECT.
		assertFalse(session.sessionAlive);
		assertFalse(SQLPasswordUtil.SQLOBJECT.containsKey("990400_ORG_rjtsv-key"));
	}

	@Test
	void logoutTerminateEndsTheUsersNextSqlSessionAfterOneAlreadyEnded() throws Exception {
		SqlPasswords session = new SqlPasswords();
		// Only 990404 is registered, and 990403 has no entry, as for a session already ended. The
		// job must move past the missing one to end the next.
		SQLPasswordUtil.SQLOBJECT.put("990404_ORG_rjtsv-key", session);
		PMPJSON properties = props("USER_NAME", "admin", "IPADDRESS", "127.0.0.1");
		properties.putArrayList("SQL_SESSIONS_LIST", List.of("990403", "990404"));
		Map<String, String> sessions = new HashMap<>();
		sessions.put("990403", "rjtsv-key");
		sessions.put("990404", "rjtsv-key");
		properties.putHashMap("SQL_SESSIONS_MAP", sessions);
		assertNull(post(new LogoutTerminateJob(properties)));
		assertFalse(session.sessionAlive);
		assertFalse(SQLPasswordUtil.SQLOBJECT.containsKey("990404_ORG_rjtsv-key"));
	}

	@Test
	void gatewayThreadDoesNotStartTheGatewayWithoutItsConfiguration() throws Exception {
		// This class writes no gateway configuration, so the job must return normally without
		// SparkGateway running.
		assertNull(post(new GatewayThreadJob()));
		assertFalse(SparkGateway.isRunning());
	}

	@Test
	void rubyRepStartCountsTheReplicationStartAndMarksItEnded() throws Exception {
		// repStartCount is static and shared, so the test compares against its value before the
		// post rather than a fixed number.
		int starts = HAUtils.repStartCount;
		assertNull(post(new RubyRepStartJob(props("COMMAND", "true"))));
		// After the run the count is one higher and isPGSQLReplicationAlive is back at 0.
		assertEquals(starts + 1, HAUtils.repStartCount);
		assertEquals(0, HAUtils.isPGSQLReplicationAlive);
	}

	/** Runs the job with the primary marked down; gives back the mark it leaves. */
	private static Object masterDownAfter(PMPRunnable job, String key) throws Exception {
		// Any leftover MASTERDOWNSTATUS row is removed first, so the insert adds no duplicate and
		// value reads only this run's mark.
		sql("DELETE FROM Ptrx_Configuration WHERE CONFKEY = 'MASTERDOWNSTATUS'");
		sql("INSERT INTO Ptrx_Configuration (CONFKEY, CONFVALUE) VALUES ('MASTERDOWNSTATUS', 'true')");
		try {
			assertNull(postRepetitive(job, key));
			// Read before the finally deletes the row, so the caller gets the value the job left
			// ("false" in both callers).
			return value("SELECT CONFVALUE FROM Ptrx_Configuration WHERE CONFKEY = 'MASTERDOWNSTATUS'");
		} finally {
			sql("DELETE FROM Ptrx_Configuration WHERE CONFKEY = 'MASTERDOWNSTATUS'");
		}
	}

	@Test
	void haUpdateSlaveStatusClearsTheDownMarkWhenNoReplicaWasEverSeen() throws Exception {
		// Each HA status job is posted under its own JOBNAME as the timer key.
		assertEquals("false", masterDownAfter(new HAUpdateSlaveStatusJob(), HAUpdateSlaveStatusJob.JOBNAME));
	}

	@Test
	void haCheckSlaveStatusClearsTheDownMarkWhenNoReplicaWasEverSeen() throws Exception {
		assertEquals("false", masterDownAfter(new HACheckSlaveStatus(), HACheckSlaveStatus.JOBNAME));
	}

	@Test
	void haCheckMasterStatusStartsNoReplicationWithoutAPrimary() throws Exception {
		int starts = HAUtils.repStartCount;
		assertNull(postRepetitive(new HACheckMasterStatus(), HACheckMasterStatus.JOBNAME));
		// An unchanged count means the job started no replication.
		assertEquals(starts, HAUtils.repStartCount);
	}

	@Test
	void haStopRubyRepLeavesTheReplicationWithoutAPrimary() throws Exception {
		int alive = HAUtils.isPGSQLReplicationAlive;
		assertNull(postRepetitive(new HAStopRubyRepJob(), HAStopRubyRepJob.JOBNAME));
		// The replication flag must keep the value it had before the post.
		assertEquals(alive, HAUtils.isPGSQLReplicationAlive);
	}

	@Test
	void haMaintenanceChangesNoPublicationOfAPostgresDatabase() throws Exception {
		// Only checks that the job ends without a throwable; this class inserts no row for
		// instance 990401.
		assertNull(post(new HAMaintenanceJob(props("INSTANCE_ID", 990401L, "IS_ADD_ORG", true))));
	}

	@Test
	void sqlPublicationCreateStopsAtTheLicenceConfiguringTheReplication(@TempDir File home) throws Exception {
		// a server home with its conf folder, as the start makes it
		new File(home, "conf").mkdirs();
		// The earlier server.home is read first and set back in finally, so later tests see the
		// original home rather than the temporary one.
		String before = PasstrixliteUtil.getSystemProperty("server.home");
		System.setProperty("server.home", home.getPath());
		try {
			assertRefusal(post(new SQLPublicationCreateJob()));
		} finally {
			System.setProperty("server.home", before);
		}
	}

	@Test
	void recordFileOnSessionCloseStoresNothingForASessionNotRecorded() throws Exception {
		File folder = new File(PMPUtils.getDefaultRecSessFolder());
		// The job may create the default recordings folder, so the folder is deleted afterwards
		// only if it did not exist before. An existing folder is left alone.
		boolean existed = folder.exists();
		try {
			assertNull(post(new RecordFileOnSessionCloseJob(props("AUDIT_ID", 990402L, "USER_NAME", "admin", "IPADDRESS", "127.0.0.1", "FILE_NAME", "rjtsv.sshv"))));
			// No row for 990402 is inserted beforehand, and none may exist afterwards.
			assertEquals(0, count("SELECT count(*) FROM Ptrx_RecordedSessionInfo WHERE AUDITID = 990402"));
		} finally {
			if (!existed) {
				org.apache.commons.io.FileUtils.deleteDirectory(folder);
			}
		}
	}

	@Test
	void instanceBackupStopsAtTheLicenceBeforeWritingABackup(@TempDir File dir) throws Exception {
		assertRefusal(post(new InstanceBackupJob(props("BACKUP_PATH", dir.getPath(), "BACKUP_COUNT", 2))));
		// The temporary folder starts empty, so zero entries shows nothing was written before the
		// refusal.
		assertEquals(0, dir.list().length);
	}

	@Test
	void discoveryTasksOnStartupMarksTheRunningDiscoveryStoppedThenStopsAtItsAudit() throws Exception {
		// The task row starts at TASKSTATUS 2, and the job must have rewritten it to 6 before its
		// audit throws.
		long task = sql("INSERT INTO Ptrx_DiscoveryTaskStatus (TASKNAME, TASKSTATUS) VALUES ('rjtsv-task', 2) RETURNING TASKID");
		try {
			assertRefusal(post(new DiscoveryTasksOnStartupJob()));
			assertEquals(6, value("SELECT TASKSTATUS FROM Ptrx_DiscoveryTaskStatus WHERE TASKID = ?", task));
		} finally {
			sql("DELETE FROM Ptrx_DiscoveryTaskStatus WHERE TASKID = ?", task);
		}
	}

	@Test
	void gettingOfflineContentStopsAtTheLicenceReadingThePasswords() throws Exception {
		// Only the refusal is checked; no rows are asserted.
		assertRefusal(post(new GettingOfflineContentJob(props("KEY", "k", "USER_NAME", "admin", "USER_ID", 1L, "RESOURCE_ID_LIST", "1", "IPADDRESS", "127.0.0.1"))));
	}

	@Test
	void gettingOfflineXlsFileStopsAtTheLicenceCheckingTheExportRole() throws Exception {
		PMPJSON properties = props("USER_NAME", "admin", "USER_ID", 1L, "IPADDRESS", "127.0.0.1", "REASON", "offline");
		properties.putArrayList("VIEW_NAME_LIST", List.of("PasswordView"));
		// The job gets its view names as a list and its parameters as a map, and an empty map is
		// passed here.
		properties.putMap("PARAMETER_MAP", new HashMap<>());
		assertRefusal(post(new GettingOfflineXLSFileJob(properties)));
	}

	@Test
	void roJobStopsAtTheLicenceAuditingThatNoReadOnlyServerIsActive() throws Exception {
		// ROJob is a repeating job, posted under its RO_TIMER key.
		assertRefusal(postRepetitive(new ROJob(), "RO_TIMER"));
	}
}
