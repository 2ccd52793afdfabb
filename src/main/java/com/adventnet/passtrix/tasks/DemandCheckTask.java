/*
 * Runs an on-demand, global-level password integrity check for one schedule instance. It looks up
 * who created the schedule and what it is called, and opens a task audit entry. When MSP mode is
 * on, it loads that creator's organization and MSP flags into thread-local settings. It then fills
 * a PasswordVerificationDetails with owner, audit and schedule data and hands it to
 * PasswordVerificationUtil. The finally block clears the thread-local settings in MSP mode, so
 * later work on the same thread does not keep this organization.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DemandCheckTask extends PMPTask
{
    private Logger log = Logger.getLogger(DemandCheckTask.class.getName());
    /**
     * Returns true when instanceId is null, with nothing run, or when the check was handed off
     * without an exception. Any exception is printed and gives false.
     */
    public boolean executePMPTask(Long instanceId) throws Exception
    {
        log.info("Going to Execute Demand Integrity Check Task ...");
        PasswordVerificationDetails pwdVerifyDetails = new PasswordVerificationDetails();
        PasswordVerificationUtil pwdVerifyUtil = new PasswordVerificationUtil();
        try {
            
            if (instanceId != null){
                
                Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                String createdByUserAuditName = PMPUtils.getUserAuditName(createdByUserId);
                String scheduleName = PMPNotificationUtils.getScheduleName(instanceId);
                // Opens the audit with a "yet to be started" status. The returned id goes into the
                // verification details, which ties the check's records to this audit entry.
                Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdByUserAuditName,
                                          AuditConstants.passwordIntegrityCheck,AuditConstants.passwordIntegrityCheck, I18NUtil.getMsg("java.yet.to.started"));
                
                if(MSPUtil.isMSPEnabled){
                    Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                    Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
                    // MSP admin means an MSP user who also holds the PasswordReset_Basic feature
                    // role. The && skips the role lookup for users who are not MSP users.
                    Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("PasswordReset_Basic").roleName);
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    // If no organization is found for the instance and orgId is null, this line
                    // throws and the catch turns the run into a false result.
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                    PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
                
                }
                
                pwdVerifyDetails.setOwnerId(createdByUserId);
                pwdVerifyDetails.setCreatedRelatedAuditTableId(2L);
                pwdVerifyDetails.setCreatedRelatedAuditId(taskAuditId);
                pwdVerifyDetails.setScheduleName(scheduleName);
                pwdVerifyDetails.setCreatedByUserName(createdByUserAuditName);
                pwdVerifyDetails.setTaskName(AuditConstants.passwordIntegrityCheck);
                pwdVerifyDetails.setInstanceId(instanceId);
                // The schedule type set here matches the type passed to
                // updatePasswordSynchronizationStatus on the next line.
                pwdVerifyDetails.setScheduleType(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL_ONDEMAND.integrityCheckScheduleType);
                pwdVerifyUtil.updatePasswordSynchronizationStatus(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL_ONDEMAND, 0L, pwdVerifyDetails);
                // Clears the report utility's integrity-check flag once the check has been handed
                // off.
                PMPReportUtils.setIntegrityCheck(false);
               
            }
            
           
            return true;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally{
            if(MSPUtil.isMSPEnabled){
                PMPThreadLocal.clearClientThreadSettings();
            }
        }
        return false;
    }

    /**
     * Operation type reported for this task; it is the same constant used as the task and type of
     * its audit entry.
     */
    public String getTaskOperationType()
    {
        return AuditConstants.passwordIntegrityCheck;
    }

    public String getTaskName()
    {
        return "";
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    /**
     * Returns false because executePMPTask opens its own task audit entry.
     */
    @Override
    public boolean recordTaskAudit() {
        return false;
    }

    @Override
    public void stopTask() throws Exception {
        log.log(Level.INFO, "StopTask Called");
    }

}
