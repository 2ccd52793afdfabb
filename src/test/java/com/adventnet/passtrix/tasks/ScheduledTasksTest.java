package com.adventnet.passtrix.tasks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.schedule.executor.ScheduleTaskExecutor;
import com.adventnet.passtrix.schedule.pojo.RetryTaskContext;
import com.adventnet.taskengine.TaskContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The scheduled tasks, run the way the task engine runs them: it calls the Task its
 * TaskEngine_Task row names (ScheduleTaskExecutor) with a TaskContext, which hands the schedule
 * instance to the task class the program's registry (SchExecutorMap) names for the workflow.
 */
public class ScheduledTasksTest {

	private static final String DISPLAY_NAME = "ScheduledTasksTest schedule";
	private static long scheduleId;
	private static long instanceId;
	private static long taskId;
	private static boolean taskAdded;

	/** Runs the SQL; returns the first column of its first row (-1 when none) or its update count. */
	public static long sql(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			if (!st.execute(sql)) {
				return st.getUpdateCount();
			}
			try (ResultSet rs = st.getResultSet()) {
				return rs.next() ? rs.getLong(1) : -1;
			}
		}
	}

	@BeforeAll
	static void schedule() throws Exception {
		TestSchema.apply();
		taskId = sql("SELECT task_id FROM taskengine_task WHERE task_name = 'AgentOperationCleanup'");
		if (taskAdded = taskId < 0) {
			taskId = sql("INSERT INTO taskengine_task (task_name, class_name) VALUES ('AgentOperationCleanup', '" + ScheduleTaskExecutor.class.getName() + "') RETURNING task_id");
		}
		scheduleId = sql("INSERT INTO schedule (schedule_name) VALUES ('ScheduledTasksTest') RETURNING schedule_id");
		instanceId = sql("INSERT INTO task_input (schedule_id, task_id, admin_status) VALUES (" + scheduleId + ", " + taskId + ", 3) RETURNING instance_id");
		sql("INSERT INTO ptrx_scheduledisplayname (displayname, instanceid) VALUES ('" + DISPLAY_NAME + "', " + instanceId + ")");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		sql("DELETE FROM ptrx_scheduledisplayname WHERE instanceid = " + instanceId + "; DELETE FROM task_input WHERE instance_id = " + instanceId
				+ "; DELETE FROM schedule WHERE schedule_id = " + scheduleId + (taskAdded ? "; DELETE FROM taskengine_task WHERE task_id = " + taskId : ""));
	}

	/**
	 * Every task of the registry stops at the licence in the same place, before any code of its
	 * own: the registry (SchExecutorMap) is built from ScheduleListDetails, whose entries ask
	 * Roles.FeatureRole, which asks FeatureEditionMapper. So this one test stands for the 29 tasks
	 * the registry names: AgentOperationCleanupTask (run here), ADGroupsSyncTask,
	 * APIkeyExpiryNotification, AuditCountUpdateTask, AuditPurge, AzureADGroupSyncTask,
	 * ClearMessageBoard, CustomReportDeleteTask, DeleteEphemeralAccountTask, DemandCheckTask,
	 * DomainAccountScheduleTask, ExportGroupPasswordsTask, GroupAccountDiscoveryTask,
	 * HighAvailabilityFailure, InActiveUserLockingTask, LDAPUserSyncTask, LicenseExpiryTask, OfflineSyncTask,
	 * PMPCustomReportSchTask, PMPReportScheduleTask, PMPReportTask, PasswordNotificationTask,
	 * PasswordRotationNotifyTask, PasswordRotationTask, RecordedSessionsAuditPurge,
	 * ResGrpDemandCheckTask, ScheduleAccountDiscoveryTask, TaskAuditNotifyTask, UpdateLoadPercentageTask. No task audit
	 * is started for the schedule.
	 */
	@Test
	void registeredTaskStopsAtTheLicenceInTheTaskRegistry() throws Exception {
		assertRefusal(() -> new ScheduleTaskExecutor().executeTask(new TaskContext(taskId, instanceId, 0)));
		assertEquals(0, sql("SELECT count(*) FROM ptrx_taskaudit WHERE schedulename = '" + DISPLAY_NAME + "'"));
	}

	/**
	 * The three tasks the registry does not name (CheckoutTimeout, run here, DBBackUpTask,
	 * DiscoveryTask) are run by their own entry, as the registry runs a
	 * task: each stops at the licence in the same place, their common base PMPTask, whose default
	 * status (the "Failure" message) is made with the product's name from FeatureEditionMapper.
	 */
	@Test
	void unregisteredTaskStopsAtTheLicenceInItsBase() throws Exception {
		assertRefusal(() -> new CheckoutTimeout().executeTask(instanceId));
		assertEquals(0, sql("SELECT count(*) FROM ptrx_taskaudit WHERE schedulename = '" + DISPLAY_NAME + "'"));
	}

	/**
	 * Two password rotation runs at once, on two scheduler threads: the retry attempt each run
	 * hands its executor, which runs on the run's own thread, stays that run's.
	 */
	@Test
	void rotationRunsOnTwoThreadsKeepTheirOwnRetryAttempt() throws Exception {
		long rotationTaskId = sql("SELECT task_id FROM taskengine_task WHERE task_name = 'PasswordRotationWorkFlow'");
		assertRefusal(() -> new ScheduleTaskExecutor().executeTask(new TaskContext(rotationTaskId, instanceId, 2)));
		CompletableFuture.runAsync(() -> assertRefusal(() -> new ScheduleTaskExecutor().executeTask(new TaskContext(rotationTaskId, instanceId, 5)))).get();
		assertEquals(2, RetryTaskContext.getInstance().retryAttempt());
	}

	@Test
	void taskIdWithoutATaskIsRefusedBeforeTheRegistry() {
		RuntimeException thrown = assertThrows(RuntimeException.class, () -> new ScheduleTaskExecutor().executeTask(new TaskContext(-1L, instanceId, 0)));
		assertEquals("Unable to retrive task name", thrown.getMessage());
	}
}
