/*
 * Runs when a notice schedule fires. It follows the instance id through Ptrx_PMPAuditTask to its
 * Ptrx_TaskAudit row and copies that row's schedule, times, creator, status, type and task name
 * into a PMPJSON. It then posts a TaskAuditNotifyJob built from that PMPJSON through the threads
 * API instead of doing the work on this thread.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.runnable.TaskAuditNotifyJob;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task of the "Task_Audit_Notify" schedules that AuditUtils.taskAudit_Finish makes: posts the
 * notice of the finished task audit that Ptrx_PMPAuditTask ties to the schedule instance.
 */
public class TaskAuditNotifyTask extends PMPTask {

    private static Logger logger = Logger.getLogger(TaskAuditNotifyTask.class.getName());

    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        try {
            // instanceId is the TASK_ID under which the audit task row was stored.
            DataObject auditTask = PersistenceHandler.getObjects("Ptrx_PMPAuditTask", "TASK_ID", instanceId);
            // When either row is missing nothing is posted, yet true is returned, so the schedule
            // still counts as done.
            if (auditTask.containsTable("Ptrx_PMPAuditTask")) {
                DataObject audit = PersistenceHandler.getObjects("Ptrx_TaskAudit", "TASKAUDITID", auditTask.getFirstRow("Ptrx_PMPAuditTask").get("TASKAUDITID"));
                if (audit.containsTable("Ptrx_TaskAudit")) {
                    Row auditRow = audit.getFirstRow("Ptrx_TaskAudit");
                    PMPJSON jobProperties = new PMPJSON();
                    jobProperties.put("SCHEDULE_NAME", auditRow.get("SCHEDULENAME"));
                    // String.valueOf turns a missing time into the text "null".
                    jobProperties.put("START_TIME", String.valueOf(auditRow.get("SCHEDULE_START_TIME")));
                    jobProperties.put("END_TIME", String.valueOf(auditRow.get("SCHEDULE_FINISH_TIME")));
                    jobProperties.put("CREATED_BY", auditRow.get("CREATEDBY"));
                    jobProperties.put("STATUS", auditRow.get("STATUS"));
                    jobProperties.put("TYPE", auditRow.get("OPERATION_TYPE"));
                    jobProperties.put("TASK_NAME", auditRow.get("TASKNAME"));
                    PasstrixAPIFactory.getThreadsApi().postNewJob(new TaskAuditNotifyJob(jobProperties), 1L);
                }
            }
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        // Returns false only when a lookup or the posting threw.
        return false;
    }

    @Override
    public String getTaskOperationType() {
        return AuditConstants.systemSchedule;
    }

    @Override
    public String getTaskName() {
        return "";
    }

    @Override
    public Call_Execute_Task_For getExecutionOrgMode() {
        // The organization is taken from the schedule instance, so the rows are read in that
        // organization.
        return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    /**
     * False: a task audit of this task would, once finished, make a notice schedule of its own.
     */
    @Override
    public boolean recordTaskAudit() {
        return false;
    }
}
