/*
 * Creates a one-off schedule through the scheduler API and looks it up by name, by instance id and
 * by time. It then runs the schedule's task and deletes the schedule by name. The schema is
 * applied once before the test, and a message board row shows whether the task did its work.
 */
package com.manageengine.passtrix.framework.scheduler;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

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

    /**
     * A schedule of the message board's clear task, made to run now, is kept with its first run
     * time (a minute on) and found by name. Its task, run the way the scheduler runs it (the
     * class its TaskEngine_Task row names), goes through the program's task registry, which stops
     * at the licence check: the posted message stays. Deleting by name removes it.
     */
    @Test
    void createdScheduleRunsItsTaskUpToTheLicenceAndIsFoundAndDeletedByName() throws Exception {
        SchedulerInterface<Object> scheduler = PasstrixAPIFactory.getSchedulerAPI();
        // The timestamp makes the schedule name unique, so lookups by name find only this
        // schedule.
        String name = "Framework_Test_Schedule_" + System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        ScheduleContext schC = new ScheduleContext();
        schC.setScheduleName(name);
        schC.setWorkFlowName("Message_Board");
        schC.setScheduleType("Once");
        // The start is the current date, hour and minute, in the string forms that ScheduleContext
        // takes.
        schC.setOnceStartDate(new SimpleDateFormat("MM/dd/yyyy").format(now.getTime()));
        schC.setStartTimeH(String.valueOf(now.get(Calendar.HOUR_OF_DAY)));
        schC.setStartTimeM(String.valueOf(now.get(Calendar.MINUTE)));
        schC.setScheduleNow(true);
        // Inserted before the task runs, so a task that cleared the board would remove this row.
        update("INSERT INTO Ptrx_MessageBoard (MESSAGE, USERNAME) VALUES ('scheduler-test message', 'scheduler-test')");

        Long instanceId = scheduler.createSchedule(schC);
        try {
            assertEquals(instanceId, scheduler.getInstanceIDbyScheduleName(name), "found by name");
            assertEquals(name, scheduler.getScheduleNameByInstanceId(instanceId));
            assertTrue(scheduler.getScheduleTimeByInstanceId(instanceId).getTime() > System.currentTimeMillis(), "armed for its run");
            // The task id comes from the schedule's Task_Input row, and the class name comes from
            // that task's TaskEngine_Task row.
            long taskId = (Long) value("SELECT TASK_ID FROM Task_Input WHERE INSTANCE_ID = ?", instanceId);
            // Created by reflection from that class name through its no-argument constructor.
            Task task = (Task) Class.forName((String) value("SELECT CLASS_NAME FROM TaskEngine_Task WHERE TASK_ID = ?", taskId)).getDeclaredConstructor().newInstance();
            // assertRefusal expects the run to be stopped by the licence check.
            LicenceRefusal.assertRefusal(() -> task.executeTask(new TaskContext(taskId, instanceId, 0)));
            assertEquals("scheduler-test message", value("SELECT MESSAGE FROM Ptrx_MessageBoard WHERE USERNAME = 'scheduler-test'"), "the board was not cleared");
        } finally {
            scheduler.deleteScheduleBySchName(name, false, 0);
            update("DELETE FROM Ptrx_MessageBoard WHERE USERNAME = 'scheduler-test'");
        }
        // After deletion, both name lookups give null.
        assertNull(scheduler.getInstanceIDbyScheduleName(name), "deleted by name");
        assertNull(scheduler.getScheduleIDFromScheduleName(name));
    }
}
