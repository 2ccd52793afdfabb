/*
 * Turns task-audit notices on, then starts and finishes a task audit. It checks that a
 * Task_Audit_Notify schedule instance was made, brings that instance's run time forward, and waits
 * on the Scheduler logger for the failure record of that instance, whose throwable must be the
 * licence refusal. Everything the test changed is undone in finally, whatever the outcome.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.taskengine.Scheduler;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The notice of a finished task audit: taskAudit_Finish makes a Task_Audit_Notify schedule, which
 * the task engine (as the start makes it, the bean "ScheduleExecutorNT") runs through the program's
 * registry to TaskAuditNotifyTask. The task audit has no operation type, since every type the
 * program names (AuditConstants) already meets the licence; rows carry "tant".
 */
public class TaskAuditNotifyTaskTest {

	@Test
	void finishedTaskAuditWithItsNoticeOnRunsItsNoticeScheduleUpToTheLicence() throws Exception {
		TestSchema.apply();
		// Looking the bean up makes the task engine's executor, without which the brought-forward
		// schedule would never run.
		BeanUtil.lookup("ScheduleExecutorNT");
		// The audit configuration row has a NULL operation type with both audit and notify on; its
		// conf_id is kept so finally can delete exactly this row.
		Object conf = update("INSERT INTO ptrx_auditconfiguration (audit_type, operation_type, isaudit, isnotify) VALUES ('TaskAudit', NULL, true, true) RETURNING conf_id");
		// The earlier TASK_AUDIT_NOTIFY value is kept for restoring. When the key is missing, a
		// 'false' row is added so the closing UPDATE has a row to set.
		Object notify = value("SELECT confvalue FROM ptrx_configuration WHERE confkey = 'TASK_AUDIT_NOTIFY'");
		if (notify == null) {
			update("INSERT INTO ptrx_configuration (confkey, confvalue) VALUES ('TASK_AUDIT_NOTIFY', 'false')");
		}
		BlockingQueue<LogRecord> records = new LinkedBlockingQueue<>();
		// Collects every Scheduler log record in a queue, so this thread can wait for the failure
		// logged by the engine's own thread.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger(Scheduler.class.getName()).addHandler(handler);
		Long taskAuditId = null;
		Long instanceId = null;
		try {
			AuditUtils.setAuditNotify("TaskAudit", "true");
			taskAuditId = AuditUtils.taskAudit_Start("tant-schedule", "admin", null, "tant-task", "In Progress");
			AuditUtils.taskAudit_Finish(taskAuditId, "Success", "tant-schedule", null, "tant-task");
			// ptrx_pmpaudittask links the task audit to the schedule made for its notice; its
			// task_id column holds that instance id, and null here means no notice schedule was
			// made.
			instanceId = (Long) value("SELECT task_id FROM ptrx_pmpaudittask WHERE taskauditid = ?", taskAuditId);
			assertNotNull(instanceId, "no notice schedule was made");
			assertEquals("Task_Audit_Notify", value("SELECT t.task_name FROM task_input i JOIN taskengine_task t ON t.task_id = i.task_id WHERE i.instance_id = ?", instanceId));
			// due within two minutes: brought forward, as the program moves a schedule
			PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, instanceId, 3, new Timestamp(System.currentTimeMillis() + 200));
			LogRecord record;
			// Each poll waits up to 30 seconds. Records about other instances or with other
			// messages are skipped, and a null poll fails the test as "did not run".
			do {
				record = records.poll(30, TimeUnit.SECONDS);
				assertNotNull(record, "the notice schedule did not run");
			} while (!("Task of schedule instance " + instanceId + " failed").equals(record.getMessage()));
			LicenceRefusal.assertRefusal(record.getThrown());
		} finally {
			// The handler is removed first, so records from later tests do not pile up in the
			// queue.
			Logger.getLogger(Scheduler.class.getName()).removeHandler(handler);
			if (instanceId != null) {
				PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceId, false);
			}
			update("DELETE FROM ptrx_pmpaudittask WHERE taskauditid = ?", taskAuditId);
			update("DELETE FROM ptrx_taskaudit WHERE schedulename = 'tant-schedule'");
			update("DELETE FROM ptrx_auditconfiguration WHERE conf_id = ?", conf);
			// Restores the saved value; if the key was missing at the start, the row added above
			// stays, set to 'false'.
			update("UPDATE ptrx_configuration SET confvalue = ? WHERE confkey = 'TASK_AUDIT_NOTIFY'", notify == null ? "false" : notify);
		}
	}
}
