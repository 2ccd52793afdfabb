/*
 * Creates a real daily schedule and a matching Ptrx_PMPReportScheduleTask row. It then posts the
 * schedule dialog's fields through a proxied HttpServletRequest, asking to switch the schedule to
 * run once with a date not in MM/dd/yyyy form. The test checks that the reply reports failure with
 * its message and that the daily schedule still exists. The finally block removes the schedule and
 * the task row whatever the outcome.
 */
package com.adventnet.passtrix.schedule;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.passtrix.TestSchema;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.manageengine.passtrix.framework.scheduler.SchedulerInterface;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Saving a report's schedule from the schedule dialog's fields. */
class ScheduleUtilesTest {

	/**
	 * The scheduler API is fetched once, as the class loads.
	 */
	private static final SchedulerInterface<Object> SCHEDULES = PasstrixAPIFactory.getSchedulerAPI();

	/**
	 * A report scheduled daily is changed to run once, with the date typed in the wrong form: the
	 * change is refused and the daily schedule stays.
	 */
	@Test
	void aOnceScheduleWithAnUnreadableDateKeepsTheReportsWorkingSchedule() throws Exception {
		TestSchema.apply();
		// The millisecond suffix makes the report type and schedule name unique per run, so
		// cleanup deletes only this run's rows.
		String reportType = "SU_TEST_" + System.currentTimeMillis();
		String name = reportType + "_Schedule_Notification";
		Calendar start = Calendar.getInstance();
		// Starting tomorrow keeps the daily schedule's first run in the future.
		start.add(Calendar.DAY_OF_MONTH, 1);
		ScheduleContext schC = new ScheduleContext();
		schC.setScheduleName(name);
		schC.setWorkFlowName("PMPReportScheduleWorkFlow");
		schC.setScheduleType("Daily");
		// The daily date uses MM/dd/yyyy, while the once date posted below is written yyyy-MM-dd.
		schC.setDailyStartDate(new SimpleDateFormat("MM/dd/yyyy").format(start.getTime()));
		schC.setStartTimeH("10");
		schC.setStartTimeM("30");
		Long instanceId = SCHEDULES.createSchedule(schC);
		// The task row ties the report type to the new schedule instance and its next run time, so
		// the save action finds an existing daily schedule for this report.
		update("INSERT INTO Ptrx_PMPReportScheduleTask (NEXTSCHEDULETIME, SCHEDULETYPE, TASKREPORT_ID, TASKREPORT_TYPE) VALUES (?, 'Daily', ?, ?)",
				start.getTimeInMillis(), instanceId, reportType);
		try {
			Map<String, String[]> fields = new HashMap<>();
			fields.put("reportType", new String[] {reportType});
			fields.put("schtype", new String[] {"Once"});
			fields.put("onceStartDate", new String[] {"2030-01-15"});
			fields.put("startTimeH", new String[] {"10"});
			fields.put("startTimeM", new String[] {"30"});
			// The proxy answers getParameterMap with the whole map and getParameter with the first
			// value of a known field. Every other call, and an unknown parameter, gets null. A
			// call to a method whose return type is primitive would therefore throw a
			// NullPointerException.
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
					(proxy, method, args) -> "getParameterMap".equals(method.getName()) ? fields
							: "getParameter".equals(method.getName()) && fields.containsKey(args[0]) ? fields.get(args[0])[0] : null);
			JSONObject reply = ScheduleUtiles.scheduleReportSaveAction(request);
			assertFalse(reply.getBoolean("status"));
			// Finding the instance by name shows the refused change did not delete the daily
			// schedule.
			assertNotNull(SCHEDULES.getInstanceIDbyScheduleName(name));
			assertEquals("Schedule could not be saved", reply.getString("message"));
		} finally {
			SCHEDULES.deleteScheduleBySchName(name, false, 0);
			update("DELETE FROM Ptrx_PMPReportScheduleTask WHERE TASKREPORT_TYPE = ?", reportType);
		}
	}
}
