/*
 * Sends the password-rotation notification mail for the resource group tied to a scheduler
 * instance. executePMPTask reads the group row for the instance, looks up the group's name and
 * owner, and, when MSP mode is on, sets per-thread organization and MSP-role flags before any
 * further lookups. It then builds a PasswordRotationDetails holding the formatted next run time
 * from getNextScheduleTime and passes it to PasswordRotationUtil.sendMailNotification. The thread
 * settings are cleared in finally under the same MSP check that set them.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordRotationNotifyTask extends PMPTask {
    private Logger log = Logger.getLogger(PasswordRotationNotifyTask.class.getName());

    /**
     * Returns true both when instanceId is null, in which case nothing is done, and when the mail
     * call completes. Any exception is printed and becomes false rather than propagating.
     */
    public boolean executePMPTask(Long instanceId) throws Exception {
        log.log(Level.FINEST, "Inside PasswordRotationNotifyTask method...");
        try {
            if (instanceId != null) {
                long totStartTime = System.currentTimeMillis();

                // The group row supplies both GROUPID and NEXTSCHEDULETIME, and the latter is
                // later passed to getNextScheduleTime as nextSchTime.
                Row groupRow = PasswordRotationUtil.getResourceGroupRow(instanceId);
                Long groupId  = (Long)groupRow.get("GROUPID");
                String groupName = PMPUtils.getGroupName(groupId);
                log.log(Level.FINEST, " Going to execute Password Rotation Notify Task for the group : {0}", groupName);                                                
                Long nextSchTime = (Long)groupRow.get("NEXTSCHEDULETIME");
                Long ownerId = PasswordRotationUtil.getOwnerForGroup(groupId);
                // These thread-local values are set before getNextScheduleTime and
                // sendMailNotification run, so later lookups on this thread see the instance's
                // organization.
                if(MSPUtil.isMSPEnabled){
                    Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                    Boolean isMSPUser =OrganizationUtil.getInstance().isMSPUser(ownerId);
                    // Because && short-circuits, the feature-role lookup runs only for MSP users.
                    // Non-MSP owners are never treated as MSP admins.
                    Boolean isMSPAdmin =isMSPUser && PMPUserUtil.isUserWithFeatureRole(ownerId,Roles.FeatureRole.get("PasswordNotification").roleName);
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                    PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
                }
                String time = getNextScheduleTime(groupId, nextSchTime);
                PasswordRotationDetails  pwdDetails = new PasswordRotationDetails();
                pwdDetails.setInstanceId(instanceId);
                pwdDetails.setNextScheduleTime(time);
                pwdDetails.setGroupName(groupName);
                pwdDetails.setGroupId(groupId);
                String owner = PMPUtils.getUserName(ownerId);
                pwdDetails.setOwner(owner);
                pwdDetails.setOwnerId(ownerId);
                PasswordRotationUtil.sendMailNotification(pwdDetails,groupId,false);
                long totEndTime = System.currentTimeMillis();
                log.log(Level.FINEST, "PasswordRotationNotifyTask Total Time = {0}", new Object[]{(totEndTime - totStartTime)});
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // The same static flag guards both setting and clearing, so the thread is reset on
            // every exit path, including failures.
            if(MSPUtil.isMSPEnabled){
                PMPThreadLocal.clearClientThreadSettings();
            }
        }
    }

    public String getTaskOperationType() {
        return "";
    }

    public String getTaskName() {
        return "";
    }
    @Override
    public Call_Execute_Task_For getExecutionOrgMode() {
        return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
    public boolean recordTaskAudit() {
        return true;
    }

    /**
     * Returns an empty string when there is no rotation row or the scheduler status is not
     * "Success". Otherwise the result looks like "<month> 03, <year> <span ...>at-text</span>
     * 09:05:07 hrs" for day 3, hour 9, minute 5 and second 7.
     */
    private String getNextScheduleTime(Long groupId,Long nextSchTime) throws Exception {
        String schTime="";
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation", "GROUPID", groupId);
        if (dataObj.containsTable("Ptrx_ResGrpPasswordRotation")) {
            Row row = dataObj.getFirstRow("Ptrx_ResGrpPasswordRotation");
            Long instanceId = (Long) row.get("INSTANCEID");
            String schType = (String) row.get("SCHEDULETYPE");
            JSONObject stamp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceID(instanceId);
            if("Success".equals(stamp.get("status"))){
                Timestamp stamp1 = (Timestamp) stamp.get("schTime");
                Date date = new Date(stamp1.getTime());
                schTime = date.toString();
                // Calendar.getInstance uses the default time zone, so the printed fields are
                // server-local time.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The Date.toString result is discarded here, and the string is rebuilt field by
                // field below.
                schTime = "";
                // Calendar.MONTH is zero-based, so it indexes the months array directly.
                schTime += PasswordRotationUtil.months[cal.get(Calendar.MONTH)] + " ";
                // Day, hour, minute and second are each zero-padded by hand to two digits.
                if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
                    schTime += "0" + cal.get(Calendar.DAY_OF_MONTH) + ", ";
                } else {
                    schTime += cal.get(Calendar.DAY_OF_MONTH) + ", ";
                }
                schTime += cal.get(Calendar.YEAR);
                // The connector word comes from the localized message key. The Hourly branch below
                // writes a literal "at" instead.
                schTime += " <span style=\"color:#000000;\">"+I18NUserUtil.getMsg("java.PasswordRotationNotifyTask.at")+"</span> ";
                if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
                    schTime += "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
                } else {
                    schTime += cal.get(Calendar.HOUR_OF_DAY) + ":";
                }
                if (cal.get(Calendar.MINUTE) < 10) {
                    schTime += "0" + cal.get(Calendar.MINUTE) + ":";
                } else {
                    schTime += cal.get(Calendar.MINUTE) + ":";
                }
                if (cal.get(Calendar.SECOND) < 10) {
                    schTime += "0" + cal.get(Calendar.SECOND) + " hrs";
                } else {
                    schTime += cal.get(Calendar.SECOND) + " hrs";
                }
                Long schId = (Long) stamp.get("SCHEDULEID");
                // For Hourly schedules with nextSchTime above 1, the shown date is moved forward
                // by the periodic value divided by 24, in days. For example, 48 gives 2 days and
                // 50 also gives 2, because integer division truncates, while anything under 24
                // adds 0 days.
                if("Hourly".equals(schType) && nextSchTime > 1){
                    Long hours = PasstrixAPIFactory.getSchedulerAPI().getTimePeriodFromPeriodic(schId);
                    if(hours != null) {
                        hours = hours / 24L;
                        // Resets the calendar to the scheduler time before adding days. The string
                        // is then rebuilt from scratch, replacing the format built above.
                        cal.setTime(date);
                        cal.add(Calendar.DATE, hours.intValue());
                        schTime = "";
                        schTime += PasswordRotationUtil.months[cal.get(Calendar.MONTH)] + " ";
                        if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
                            schTime += "0" + cal.get(Calendar.DAY_OF_MONTH) + ", ";
                        } else {
                            schTime += cal.get(Calendar.DAY_OF_MONTH) + ", ";
                        }
                        schTime += cal.get(Calendar.YEAR);
                        schTime += " <span style=\"color:#000000;\">at</span> ";
                        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
                            schTime += "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
                        } else {
                            schTime += cal.get(Calendar.HOUR_OF_DAY) + ":";
                        }
                        if (cal.get(Calendar.MINUTE) < 10) {
                            schTime += "0" + cal.get(Calendar.MINUTE) + ":";
                        } else {
                            schTime += cal.get(Calendar.MINUTE) + ":";
                        }
                        if (cal.get(Calendar.SECOND) < 10) {
                            schTime += "0" + cal.get(Calendar.SECOND) + " hrs";
                        } else {
                            schTime += cal.get(Calendar.SECOND) + " hrs";
                        }
                    }
                }
            }
        }
        return schTime;
    }
    /**
     * Only logs the call and does not stop any work that is already running.
     */
    public void stopTask() throws Exception {
        log.log(Level.INFO, "stopTask called");
    }
}
