/*
 * Backs up a resource group's passwords into encrypted HTML files on a schedule. It reads the
 * export schedule row for the instance to find the group and uses the group's owner as the acting
 * user. It opens a task audit named after the group, sets MSP thread context, and runs the backup
 * only when the owner can manage the group. The finally block clears MSP thread settings on every
 * exit from the try, including the early return for a null instance.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExportGroupPasswordsTask extends PMPTask
{
    private Logger log = Logger.getLogger(ExportGroupPasswordsTask.class.getName());

    public boolean executePMPTask(Long instanceId) throws Exception
    {
        try {

            Long currentTime = System.currentTimeMillis();
            Timestamp currentBackupTime = new Timestamp(currentTime);
            if(instanceId == null)
                return true;
            // getResourceGroupID returns null when the instance has no schedule row. The next line
            // then throws, and the catch turns that into a false result.
            Row groupRow = ExportGroupPasswordsTask.getResourceGroupID(instanceId);
            Long groupId = (Long) groupRow.get("GROUPID");
            // The group's owner acts for the whole run: audit creator, MSP flags and the
            // manage-permission check.
            Long userId = PasswordRotationUtil.getOwnerForGroup(groupId);
            log.info("Going to execute Export Group Passwords Task");
            // For a group named "Finance" the schedule name is the localized export label followed
            // by " - Finance"; it also serves as the audit's schedule name.
            String schName = I18NUserUtil.getMsg("java.ExportGroupPasswordsTask.Exported_Resource_Group") + " - " + PMPUtils.getGroupName(groupId);
            String scheduleName = schName;
            String createdBy = PMPUtils.getUserName(userId);
            String taskName = AuditUtils.getTaskAuditName(schName);
            String type = AuditConstants.exportGroupSchedule;
            Long taskAuditId = AuditUtils.taskAudit_Start(scheduleName, createdBy, type, taskName);

            if (MSPUtil.isMSPEnabled) {
                Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
                // MSP admin needs MSP membership plus the ExportPassword feature role, checked
                // only for MSP users.
                Boolean isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("ExportPassword").roleName);
                PMPThreadLocal.setIsClientCall("true");
                PMPThreadLocal.setSkipOrganizationFilter("false");
                PMPThreadLocal.setOrganization(orgId.toString());
                PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
            }
            // The backup only runs when the owner can manage the group, so losing access stops
            // later scheduled exports.
            boolean isGrpManageable = NestedGroupUtils.isGroupManageable(userId, groupId);
            if (isGrpManageable) {
                PMPOfflineUtils.backupEncryptedHTMLFiles(groupId);
                // The audit is finished as a success only after the backup call returns without
                // throwing.
                AuditUtils.taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), scheduleName, type, taskName);
                return true;
            } else {
                // Logs the user and group ids and returns false without writing any backup files.
                log.log(Level.INFO, "Unauthorized access.. hence returing..{0},{1}", new Object[]{userId, groupId});
                return false;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (MSPUtil.isMSPEnabled) {
                PMPThreadLocal.clearClientThreadSettings();
            }
        }
        return false;
    }

    /**
     * Returns an empty operation type, unlike the exportGroupSchedule type this task writes into
     * its own audit entry.
     */
    public String getTaskOperationType()
    {
        return "";
    }

    public String getTaskName()
    {
        return "";
    }
    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
    public boolean recordTaskAudit() {
        
        return false;
    }

    @Override
    public void stopTask() throws Exception {
        log.log(Level.INFO, "stopTask called");
    }
    
    /**
     * Returns the first Ptrx_ExportGrpPwdSchedule row whose INSTANCEID matches, or null when there
     * is none.
     */
    public static Row getResourceGroupID(Long instanceid) throws Exception {
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ExportGrpPwdSchedule","INSTANCEID",instanceid);
        Row groupRow =null;
        if(dataObj.containsTable("Ptrx_ExportGrpPwdSchedule")){
            groupRow = dataObj.getFirstRow("Ptrx_ExportGrpPwdSchedule");
        }
    return groupRow;
    }

}
