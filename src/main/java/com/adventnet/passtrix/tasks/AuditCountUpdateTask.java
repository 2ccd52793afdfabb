/*
 * Scheduled task that refreshes the audit data behind the dashboard. executePMPTask resolves the
 * schedule id and name from the instance id and, when both the instance id and the schedule id are
 * present, runs callAuditTasks through OrganizationUtil.doThisForAllOrg, stamping each run with
 * the schedule name and System as creator. It declares EVERY_ORG execution and asks for no task
 * audit record.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditCountUpdateTask extends PMPTask{

    private static final Logger LOGGER = Logger.getLogger(AuditCountUpdateTask.class.getName());

    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        String SCH_NAME, CREATED_BY = "System";
        Long scheduleId;
        try{
            // The schedule id serves only as an existence check; a null schedule makes the task
            // return true without doing anything.
            scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);

            if(instanceId != null && scheduleId != null){
                LOGGER.log(Level.INFO, "Audit Count Update Task Started.");
                SCH_NAME = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);

                //if MSPEnabled, it will do audit count update for all organizations
                OrganizationUtil.doThisForAllOrg((x)->{
                    callAuditTasks(SCH_NAME, "System");
                    return null;
                });
            }
        }catch (Exception ex){
            // Exceptions are logged at SEVERE with the stack trace and reported as failure by
            // returning false.
            LOGGER.log(Level.SEVERE, "Audit Count Update Task Stopped due to exception",ex);
            return false;
        }
        return true;
    }

    @Override
    public void stopTask() throws Exception {
        LOGGER.log(Level.INFO, "Audit Count Update Task Stopped");

    }

    /**
     * Thin wrapper so the per-org lambda passes only the schedule name and creator on to
     * storeAuditDataForDashboard.
     */
    private void callAuditTasks( String schName, String createdBy){
        AuditUtils.storeAuditDataForDashboard(schName,createdBy,true);
    }

    @Override
    public String getTaskOperationType() {
        return I18NUserUtil.getI18NMsg("jsp.ViewScheduleDetails.Audit_Update_Schedule");
    }

    @Override
    public String getTaskName() {
        return "";
    }

    @Override
    public Call_Execute_Task_For getExecutionOrgMode() {
    	
        return Call_Execute_Task_For.EVERY_ORG;
    }

    @Override
    public boolean recordTaskAudit() {
        return false;
    }


}
