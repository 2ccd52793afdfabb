/*
 * Drives schedules through the scheduler API from PasstrixAPIFactory, with the task engine bean
 * looked up once for the class. context builds the ScheduleContext every test creates. One test
 * enables a schedule to run at once and watches the Scheduler logger for its failure. The others
 * compare the next run time stored for a daily schedule and for the install's backup schedule.
 * Each test deletes or resets its schedule in finally.
 */
package com.adventnet.passtrix.schedule;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.taskengine.Scheduler;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.manageengine.passtrix.framework.scheduler.SchedulerInterface;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Schedules the program keeps through its scheduler API, with the task engine as the start makes
 * it (the bean "ScheduleExecutorNT"), which hears the program's writes of Task_Input while it runs.
 */
class SchedulerTest {

	private static final SchedulerInterface<Object> SCHEDULES = PasstrixAPIFactory.getSchedulerAPI();

	@BeforeAll
	static void scheduler() throws Exception {
		TestSchema.apply();
		// Looked up once, before any schedule is created, so the task engine is running when the
		// tests write schedules.
		BeanUtil.lookup("ScheduleExecutorNT");
	}

	/**
	 * Fills both the once and daily start dates and the hourly interval, so one builder serves
	 * every schedule type. Dates are MM/dd/yyyy and times two digits, so 9:05 gives "09" and "05".
	 */
	private static ScheduleContext context(String name, String type, Calendar start) {
		ScheduleContext schC = new ScheduleContext();
		schC.setScheduleName(name);
		schC.setWorkFlowName("High_Availability");
		schC.setScheduleType(type);
		String date = new SimpleDateFormat("MM/dd/yyyy").format(start.getTime());
		schC.setOnceStartDate(date);
		schC.setDailyStartDate(date);
		schC.setHourlyInterval("1");
		schC.setStartTimeH(String.format("%02d", start.get(Calendar.HOUR_OF_DAY)));
		schC.setStartTimeM(String.format("%02d", start.get(Calendar.MINUTE)));
		return schC;
	}

	/**
	 * A high availability check due tomorrow, suspended and enabled again to run now, runs at once:
	 * the scheduler finds its task (the High_Availability row), whose executor stops at the licence.
	 */
	@Test
	void scheduleEnabledWhileTheServerRunsRunsItsTaskUpToTheLicence() throws Exception {
		// Collects every record the Scheduler logger publishes. The loop below skips records until
		// it finds this instance's failure message.
		BlockingQueue<LogRecord> failures = new LinkedBlockingQueue<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				failures.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger(Scheduler.class.getName()).addHandler(handler);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The current millis keep each run's schedule name unique, so a schedule left behind by an
		// earlier run can't clash.
		String name = "High_Availability_Test_" + System.currentTimeMillis();
		Long instanceId = SCHEDULES.createSchedule(context(name, "Once", tomorrow));
		try {
			SCHEDULES.updateAdminStatus(null, instanceId, 4, null);
			// Re-enabled with a time 200 ms from now, well before the original start tomorrow.
			SCHEDULES.updateAdminStatus(null, instanceId, 3, new Timestamp(System.currentTimeMillis() + 200));
			LogRecord failure;
			do {
				// Each wait allows 30 seconds; a null means nothing was logged in that time and
				// fails the test, while records for other instances just repeat the wait.
				failure = failures.poll(30, TimeUnit.SECONDS);
				assertNotNull(failure, "the enabled schedule did not run");
			} while (!failure.getMessage().equals("Task of schedule instance " + instanceId + " failed"));
			LicenceRefusal.assertRefusal(failure.getThrown());
			// A start time in the instance's Task_Input row shows the run actually began.
			assertNotNull(value("SELECT EXECUTION_START_TIME FROM Task_Input WHERE INSTANCE_ID = ?", instanceId));
		} finally {
			// The handler is removed and the schedule deleted even on failure, so later tests
			// don't feed this queue or meet the schedule.
			Logger.getLogger(Scheduler.class.getName()).removeHandler(handler);
			SCHEDULES.deleteScheduleBySchName(name, false, 0);
		}
	}

	/** A daily schedule starting in three days runs first then, at its time. */
	@Test
	void dailyScheduleFirstRunsOnItsStartDate() throws Exception {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 3);
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 30);
		// Seconds and milliseconds are zeroed because the schedule keeps only hour and minute, so
		// the expected time is exactly 10:30:00.000 three days ahead.
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		String name = "Daily_Test_" + System.currentTimeMillis();
		Long instanceId = SCHEDULES.createSchedule(context(name, "Daily", start));
		try {
			assertEquals(start.getTimeInMillis(), SCHEDULES.getScheduleTimeByInstanceId(instanceId).getTime());
		} finally {
			SCHEDULES.deleteScheduleBySchName(name, false, 0);
		}
	}

	/** The install's database backup schedule, set by the backup settings to 02:30 daily, runs next at 02:30. */
	@Test
	void backupSettingsMoveTheInstallsBackupSchedule() throws Exception {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 2);
		next.set(Calendar.MINUTE, 30);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// If 02:30 today is already past or now, the next run is 02:30 tomorrow.
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		Long instanceId = SCHEDULES.getInstanceIDbyScheduleName("FWBackupSchedule");
		try {
			// updateBackUpSchedule returns the instance it changed, which must be the same one
			// found by name.
			assertEquals(instanceId, SCHEDULES.updateBackUpSchedule("FWBackupSchedule", "true", "5", System.getProperty("java.io.tmpdir"), "daily", "1", 2, 30));
			assertEquals(new Timestamp(next.getTimeInMillis()), value("SELECT SCHEDULE_TIME FROM Task_Input WHERE INSTANCE_ID = ?", instanceId));
		} finally {
			// The schedule's time of day and stored next run time are reset after the check,
			// whether or not it passed.
			update("UPDATE Calendar SET TIME_OF_DAY = 0 WHERE SCHEDULE_ID = (SELECT SCHEDULE_ID FROM Task_Input WHERE INSTANCE_ID = ?)", instanceId);
			update("UPDATE Task_Input SET SCHEDULE_TIME = NULL WHERE INSTANCE_ID = ?", instanceId);
		}
	}
}
