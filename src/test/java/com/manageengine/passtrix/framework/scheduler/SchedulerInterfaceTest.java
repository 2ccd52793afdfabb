package com.manageengine.passtrix.framework.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.TestSchema;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs against the database named in security.properties, with the schema of schema.sql applied.
 */
class SchedulerInterfaceTest {

    @BeforeAll
    static void schema() throws Exception {
        TestSchema.apply();
    }

    @Test
    void createdScheduleRunsItsTaskAndCanBeFoundAndDeletedByName() throws Exception {
        SchedulerInterface<Object> scheduler = PasstrixAPIFactory.getSchedulerAPI();
        String name = "Framework_Test_Schedule_" + System.currentTimeMillis();
        Calendar now = Calendar.getInstance();

        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleName(name);
        schC.setWorkFlowName("Message_Board");
        schC.setScheduleType("Once");
        schC.setOnceStartDate(new SimpleDateFormat("MM/dd/yyyy").format(now.getTime()));
        schC.setStartTimeH(String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
        schC.setStartTimeM(String.valueOf(now.get(Calendar.MINUTE)));
        schC.setScheduleNow(true);

        Long instanceId = scheduler.createSchedule(schC);
        try {
            assertNotNull(instanceId);
            assertEquals(instanceId, scheduler.getInstanceIDbyScheduleName(name), "found by name");
            assertEquals(name, scheduler.getScheduleNameByInstanceId(instanceId));
            assertTrue(scheduler.isScheduleAvailableInTaskInput(name));

            JSONObject details = scheduler.getTaskExecuteDetailes(instanceId);
            long deadline = System.currentTimeMillis() + 30000;
            while ("null".equals(details.optString("EXECUTIONENDTIME", "null")) && System.currentTimeMillis() < deadline) {
                Thread.sleep(250);
                details = scheduler.getTaskExecuteDetailes(instanceId);
            }
            assertFalse("null".equals(details.optString("EXECUTIONENDTIME", "null")), "the task ran: " + details);
        } finally {
            scheduler.deleteScheduleBySchName(name, false, 0);
        }
        assertNull(scheduler.getInstanceIDbyScheduleName(name), "deleted by name");
        assertFalse(scheduler.isScheduleAvailableInTaskInput(name));
    }
}
