/*
 * Turns the START_TIME and END_TIME strings into Timestamps and passes them, with the schedule,
 * task, creator, status and type, to AuditUtils.taskAuditNotify.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskAuditNotifyJob extends NotificationPMPRunnable {
    private static final Logger LOGGER = Logger.getLogger(TaskAuditNotifyJob.class.getName());

    public TaskAuditNotifyJob(PMPJSON properties) {
        super(properties);
    }

    public void run() {
        try {
            String schName = properties.optString("SCHEDULE_NAME", null);
            String startTime = properties.optString("START_TIME", null);
            String finishedTime = properties.optString("END_TIME", null);
            String createdByFinal = properties.optString("CREATED_BY", null);
            String status = properties.optString("STATUS", null);
            String type = properties.optString("TYPE", null);
            String taskName = properties.optString("TASK_NAME", null);
            // Times must follow this pattern and are read in the JVM's default time zone. A
            // missing or unparsable time throws, so no notification is sent and the error is
            // logged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sdf.parse(startTime);
            Date endDate = sdf.parse(finishedTime);
            Timestamp schStartTime = new Timestamp(startDate.getTime());
            Timestamp schEndTime = new Timestamp(endDate.getTime());
            AuditUtils.taskAuditNotify(schName, schStartTime, schEndTime, createdByFinal, status, type, taskName);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        
    }

}
