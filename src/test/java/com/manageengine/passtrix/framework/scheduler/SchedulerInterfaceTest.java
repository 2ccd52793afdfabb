package com.manageengine.passtrix.framework.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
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

    private static void sql(String statement) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
            st.execute(statement);
        }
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
        sql("INSERT INTO Ptrx_MessageBoard (MESSAGE, USERNAME) VALUES ('scheduler-test message', 'scheduler-test')");

        Long instanceId = scheduler.createSchedule(schC);
        try {
            assertEquals(instanceId, scheduler.getInstanceIDbyScheduleName(name), "found by name");
            assertEquals(name, scheduler.getScheduleNameByInstanceId(instanceId));
            assertTrue(scheduler.getScheduleTimeByInstanceId(instanceId).getTime() > System.currentTimeMillis(), "armed for its run");
            long taskId;
            Task task;
            try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(
                    "SELECT t.TASK_ID, t.CLASS_NAME FROM Task_Input i JOIN TaskEngine_Task t ON t.TASK_ID = i.TASK_ID WHERE i.INSTANCE_ID = ?")) {
                ps.setLong(1, instanceId);
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    taskId = rs.getLong(1);
                    task = (Task) Class.forName(rs.getString(2)).getDeclaredConstructor().newInstance();
                }
            }
            LicenceRefusal.assertRefusal(assertThrows(Throwable.class, () -> task.executeTask(new TaskContext(taskId, instanceId, 0))));
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("SELECT MESSAGE FROM Ptrx_MessageBoard WHERE USERNAME = 'scheduler-test'")) {
                assertTrue(rs.next());
                assertEquals("scheduler-test message", rs.getString(1), "the board was not cleared");
            }
        } finally {
            scheduler.deleteScheduleBySchName(name, false, 0);
            sql("DELETE FROM Ptrx_MessageBoard WHERE USERNAME = 'scheduler-test'");
        }
        assertNull(scheduler.getInstanceIDbyScheduleName(name), "deleted by name");
        assertNull(scheduler.getScheduleIDFromScheduleName(name));
    }
}
