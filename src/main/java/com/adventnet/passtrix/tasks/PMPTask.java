/*
 * Runs a scheduled job through a fixed lifecycle that subclasses fill in. executeTask binds the
 * job id. preExecuteTask resolves the schedule, sets per-thread organization and MSP flags and
 * opens an audit entry. executePMPTask then does the subclass's work, and postExecuteTask closes
 * the audit entry and clears the thread-local settings. The instance fields carry state between
 * these steps, so preExecuteTask has to run first, and taskFinalStatus has to be settled before
 * postExecuteTask writes it into the audit. Subclasses choose the audit operation type, the audit
 * name, whether to audit at all and how organizations are filtered.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.schedule.executor.ScheduleExecutor;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PMPTask implements ScheduleExecutor {
    private static Logger log = Logger.getLogger(PMPTask.class.getName());
    /**
     * The job id handed in by the scheduler; preExecuteTask uses it to look up the schedule id,
     * its name, its creator and, under MSP, its organization.
     */
    Long instanceId;
    /**
     * Schedule id resolved from instanceId in preExecuteTask; when it stays null, executeTask only
     * logs diagnostics and never calls executePMPTask.
     */
    Long scheduleId;
    String scheduleName;
    /**
     * Audit row id returned by taskAudit_Start; it is set only when recordTaskAudit is true, and
     * operationTypeSpecificAuditFinish writes no finish row when it is zero or negative.
     */
    Long taskAuditId;
    /* Default task status is FAILURE */
    private String taskFinalStatus = I18NUtil.getMsg("mc.Failure");

    /**
     * Final, so every subclass gets the same ordering of steps; any exception from them is logged
     * and rethrown wrapped in a RuntimeException, and a null job id does nothing at all.
     */
    @Override
    public final void executeTask(Long jobId) {
        try {
            instanceId = jobId;
            if (instanceId != null) {
                startTask();
                try {
                    // preExecuteTask catches its own exceptions, sets Failure and logs them, so a
                    // setup failure does not stop the run here; it shows up later as a null
                    // scheduleId or a missing audit id.
                    preExecuteTask(jobId);
                } catch (Exception ex) {
                    if (ex instanceof RuntimeException) {
                        taskFinalStatus = ex.getMessage();
                        throw new RuntimeException(ex.getMessage());
                    } else {
                        taskFinalStatus = I18NUtil.getMsg("mc.Failure");
                        throw new Exception(ex);
                    }
                }

                if (scheduleId != null) {
                    try {
                        // A true return records Success in the audit status, and false records
                        // Failure.
                        taskFinalStatus = executePMPTask(jobId) ? I18NUtil.getMsg("mc.Success") : I18NUtil.getMsg("mc.Failure");
                    } catch (Exception ex) {
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        // For unchecked exceptions the exception message itself becomes the audit
                        // status, and postExecuteTask runs before the rethrow so the audit entry
                        // is still closed with that status; the rethrown RuntimeException keeps
                        // only the message, which is why the full trace is logged just above.
                        if (ex instanceof RuntimeException) {
                            taskFinalStatus = ex.getMessage();
                            postExecuteTask(jobId);
                            throw new RuntimeException(ex.getMessage());
                        } else {
                            taskFinalStatus = I18NUtil.getMsg("mc.Failure");
                            postExecuteTask(jobId);
                            throw new Exception(ex);
                        }
                    } finally {
                        // Runs whether or not executePMPTask threw, so the organization and MSP
                        // settings that preExecuteTask placed on this thread do not stay on it
                        // after the task body.
                        PMPThreadLocal.clearClientThreadSettings();
                    }

                    try {
                        // On the normal path the audit entry is closed here with Success or
                        // Failure.
                        postExecuteTask(jobId);
                    } catch (Exception ex) {
                        log.log(Level.SEVERE, ex.getMessage(), ex);
                        if (ex instanceof RuntimeException) {
                            taskFinalStatus = ex.getMessage();
                            throw new RuntimeException(ex.getMessage());
                        } else {
                            taskFinalStatus = I18NUtil.getMsg("mc.Failure");
                            postExecuteTask(jobId);
                            throw new Exception(ex);
                        }
                    }
                    stopTask();
                } else {
                    //Schedule execution id is not found ,Hence Logging the details of the schedule for inspection .
                    log.log(Level.SEVERE, "Schedule execution id is null");
                    log.log(Level.SEVERE, "------------------instance_id  of the schedule {0}", instanceId);
                    log.log(Level.SEVERE, "--------------------Schedule id is {0}", scheduleId);
                    // Queries the scheduler again, so the log shows whether the id can be resolved
                    // from the database now.
                    log.log(Level.SEVERE, "-----------schedule - id from db {0}", PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId));
                }
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Called after the task has run.
     */
    @Override
    public void stopTask() throws Exception {
        log.log(Level.FINEST, "Task {0} stopped", getClass().getName());
    }

    /**
     * Called before the task runs.
     */
    public final void startTask() {
        log.log(Level.FINEST, "Task {0} started", getClass().getName());
    }

    /**
     * This method should be implemented for the actual task.
     */
    public abstract boolean executePMPTask(Long jobId) throws Exception;

    /**
     * Operation Type to be used while audit
     *
     * @return operation type
     */
    public abstract String getTaskOperationType();

    /**
     * should be implemented for audit and thread local variables
     */
    public abstract String getTaskName();

    /**
     * orgembedded or orgAll or nothing
     */
    public abstract Call_Execute_Task_For getExecutionOrgMode();

    public abstract boolean recordTaskAudit();

    /**
     * The following are flags for checking which operation to run for a given
     * Organization on a given hour being hit in the MSP-Env.
     */
    protected enum Call_Execute_Task_For {
        /**
         * preExecuteTask tests only for SKIP_ORG_FILTER; the other two values both take the branch
         * that sets the organization from the instance id.
         */
        CURRENT_ORG_FROM_INSTANCE_ID, /*Used to execute for only one, givenOrganization.*/
        EVERY_ORG,/*Executes this task on ALL organizations.*/
        SKIP_ORG_FILTER;/*Do NOT touch the orgId thread-local fetched from the instance-id*/
    }

    public final void preExecuteTask(Long jobId) throws Exception {
        try {
            instanceId = jobId;
            // Zero means the creator has not been looked up yet; the MSP branch below fills it,
            // and otherwise it is fetched after the schedule check.
            Long createdByUserId = 0L;

            log.log(Level.FINEST, "PMPTask - is MSP enabled {0}", MSPUtil.isMSPEnabled);
            log.log(Level.FINEST, "value of getExecutionOrgMode {0} ", getExecutionOrgMode());
            // Under MSP, unless the subclass opts out, the thread is scoped to the organization
            // that owns this schedule instance, with the organization filter turned on.
            if (MSPUtil.isMSPEnabled && !getExecutionOrgMode().equals(Call_Execute_Task_For.SKIP_ORG_FILTER)) {
                /* orgId fetched from instanceId */
                Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
                PMPThreadLocal.setOrganization(orgId.toString());//No I18N
                createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
                // The creator counts as an MSP admin only if they are an MSP user who also holds
                // the ActiveDirectory_Sync feature role; the && skips the role lookup for non-MSP
                // users.
                Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("ActiveDirectory_Sync").roleName);
                PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
            }

            scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(jobId);
            scheduleName = PMPNotificationUtils.getScheduleName(instanceId);

            /* Checking for schedule existence */
            if (instanceId != null && scheduleId != null) {
                /* if this wasn't set */
                if (createdByUserId == 0L) {
                    createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                }
                // Sets the credentials the task runs with, from the schedule's creator and from
                // whether the current MSP admin is acting on another organization.
                ResGrpDemandCheckTask.setAuthCredential(createdByUserId, MSPUtil.isMSPAdminOnOtherOrg());

                // A creator id of 0 or less still lets the task go ahead; a severe log points at
                // the mapping table.
                if (createdByUserId <= 0) {
                    log.severe("Task createdByUserId info is " + createdByUserId + ". Might cause misfunctionality. Check the PTRX_SCHEDULEUSERMAPPING.CREATEDUSERID");
                }
                /* Audit */
                operationTypeSpecificAuditStart(createdByUserId);
            }
        } catch (Exception ex) {
            // The error is swallowed after setting Failure, so executeTask can still decide from
            // scheduleId whether to run the task.
            taskFinalStatus = I18NUtil.getMsg("mc.Failure");
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public final void postExecuteTask(Long jobId) throws Exception {
        try {
            operationTypeSpecificAuditFinish();
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
        // Client thread settings are set only under MSP, so they need clearing only then.
        if (MSPUtil.isMSPEnabled) {
            PMPThreadLocal.clearClientThreadSettings();
        }
    }

    /**
     * The audit entry is named by getTaskName when it is non-empty, otherwise by the schedule's
     * display name; the finish step applies the same rule, so both rows carry the same name.
     */
    private void operationTypeSpecificAuditStart(long createdByUserId) throws Exception {
        String scheduleDisplayName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
        String createdByUserAuditName = PMPUtils.getUserAuditName(Long.valueOf(createdByUserId));
        if (recordTaskAudit()) {
            String taskName = getTaskName();
            if (taskName != null && !taskName.isEmpty()) { //task name can be empty
                taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, getTaskOperationType(), taskName);
            } else {
                taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName, getTaskOperationType(), scheduleDisplayName);
            }
        }
    }

    private void operationTypeSpecificAuditFinish() throws Exception {
        String taskName = getTaskName();
        String scheduleDisplayName = ViewScheduleDetails.getScheduleDisplayName(instanceId);

        if (recordTaskAudit()) {
            // An id of zero or less means no start row exists, so the status is forced to Failure
            // and no finish row is written.
            if (taskAuditId <= 0) {
                taskFinalStatus = I18NUtil.getMsg("mc.Failure");
                return;
            }
            if (taskName != null && !taskName.isEmpty()) {
                AuditUtils.taskAudit_Finish(taskAuditId, taskFinalStatus, scheduleName, getTaskOperationType(), taskName);
            } else {
                AuditUtils.taskAudit_Finish(taskAuditId, taskFinalStatus, scheduleName, getTaskOperationType(), scheduleDisplayName);
            }
        }

    }

}
