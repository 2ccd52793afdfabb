/*
 * Schedules account discovery for one resource group from a form request, but only when the
 * session carries the BULK_PASS_CHANGE marker, which is read and removed on each call. Without the
 * marker, the request is audited as forbidden and refused. With it, processViewEvent saves the
 * notification action, rejects a past one-time start, deletes the group schedule for "Never", or
 * replaces it with a new GroupAccountDiscovery schedule named Account_Discovery_Group_ plus the
 * group id. deleteSchedule and isScheduleAvailable build that same name, so all three must stay in
 * step.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleResGrpDiscovery extends DefaultViewController implements WebConstants {

    private static Logger log = Logger.getLogger(ScheduleResGrpDiscovery.class.getName());

    /**
     * Sends a failure flag only on the forbidden path; every other branch answers through
     * sendResponse with a localised message.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        Long userId = PersistenceHandler.getUserId(request);
        String message = I18NUserUtil.getMsg("java.BulkResourceDiscovery.Bulk_Resource_Discovery_triggered");
        String groupId = request.getParameter("GROUPID");
        String[] notifymailid = AuthorizationUtil.getParameterValues(request, "shamailid");

        boolean isPasswdReset = false;

        // A resetPassCheck value of choose turns on the password reset flag that is passed to the
        // discovery task input.
        String isReset = request.getParameter("resetPassCheck");

        if ("choose".equals(isReset)) {
            isPasswdReset = true;
        }

        // Each ticked notification option sets its own flag. Choosing users or user groups also
        // sets PassAccTyp3Val, and PassAccSet is always true.
        Properties actionprop = new Properties();
        String isUserToBeNotified = request.getParameter("notifyuser");
        String isUserGrpTobeNotified = request.getParameter("notifyusergroup");
        if ("notifyuser".equals(isUserToBeNotified)) {
            actionprop.put("PassUsrTyp1Val", "true");
            actionprop.put("PassAccTyp3Val", "true");
        }
        if ("notifyusergroup".equals(isUserGrpTobeNotified)) {
            actionprop.put("PassUsrTyp2Val", "true");
            actionprop.put("PassAccTyp3Val", "true");
        }

        String paramValue = request.getParameter("shaemailbutton");
        if (paramValue != null && paramValue.equals("shaemailid")) {
            actionprop.put("PassUsrTyp3Val", "true");
        }

        actionprop.put("PassAccSet", "true");

        String webClientValue = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "BULK_PASS_CHANGE");
        // The marker is removed right after it is read, so it admits a single request. A second
        // submission finds it missing and takes the forbidden path.
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "BULK_PASS_CHANGE");

        if (MSPUtil.isValid(webClientValue) && webClientValue.equals("BULK_PASS_CHANGE")) {

            ScheduleUtil util = new ScheduleUtil();
            ScheduleContext shC = null;
            boolean isOldSchDeleted = false;
            try {

                // Runs before the time check, so the notification settings for the group are
                // stored even when the request then returns early.
                PMPNotificationUtils.setNotifyAction(groupId, "GROUP_ACCOUNT_DISCOVERY", notifymailid, actionprop, ipAddress);

                String startMin = request.getParameter("startTimeM");
                String startHr = request.getParameter("startTimeH");
                String schName = "Group_" + groupId;
                String sch_Type = request.getParameter("scheduleType");
                String once_n = request.getParameter("once_now");
                String once_later = request.getParameter("once_later");

                // A later one-time start at or before the current time returns the warning before
                // any schedule is changed.
                if ("Once".equals(sch_Type) && once_later != null && "later".equals(once_later)) {
                    String tdate = request.getParameter("onceStartDate");
                    String tTime = startHr + ":" + startMin;
                    long milliSecs = ScheduleUtil.getTimeInMillis(tdate, tTime);
                    Calendar tNow = Calendar.getInstance();
                    tNow.setTime(new Date());
                    Calendar tLater = Calendar.getInstance();
                    tLater.setTime(new Date(milliSecs));
                    if (tNow.compareTo(tLater) >= 0) {
                        message = I18NUserUtil.getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
                        return WebViewAPI.sendResponse(request, response, true, message, null);
                    }
                }

                if ("Never".equals(sch_Type) == true) {
                    message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_updated_successfully");
                    // A null or non-numeric GROUPID makes parseLong throw, and the catch reports
                    // the error.
                    if (isScheduleAvailable(Long.parseLong(groupId))) {
                        String scheduleName = "Account_Discovery_" + schName;
                        Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
                        if (instanceId != null) {
                            String resAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                            String user = PMPUtils.getUserAuditName(userId);
                            deleteSchedule(groupId);
                            PersistenceHandler.resourceAudit(resAuditName, I18NUtil.getMsg("java.AddAccountAction.NA"), user, ipAddress, AuditConstants.scheduleDeleted);
                        }
                    }
                    return WebViewAPI.sendResponse(request, response, true, message, null);
                }

                // Availability is read before deleteSchedule runs below, so the audit can tell a
                // replaced schedule from a new one.
                boolean isSchAvailable = isScheduleAvailable(Long.parseLong(groupId));
                if (once_n != null && once_n.equals("now")) {
                    shC = util.constructScheduleContext();
                } else {
                    shC = util.constructScheduleContext(request);
                }
                // Deleting first frees the name for createSchedule. Once this flag is set, the
                // catch deletes whatever schedule holds the name, including one created by this
                // request.
                deleteSchedule(groupId);
                isOldSchDeleted = true;

                // Example: GROUPID 12 gives Account_Discovery_Group_12, the same name
                // deleteSchedule and isScheduleAvailable look up.
                schName = "Account_Discovery_" + schName;
                shC.setScheduleName(schName);
                shC.setWorkFlowName("GroupAccountDiscovery");
                Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
                // The task input links the new instance to the group, the schedule type and the
                // reset flag. AuditUtils then maps the instance to the requesting user.
                util.getGroupDiscoveryTaskInput(instanceID, new Long(groupId), shC.getScheduleType(), isPasswdReset);

                AuditUtils.addScheduleUserMapping(instanceID, userId, schName);
                String groupName = PMPUtils.getGroupName(Long.parseLong(groupId));
                String msg = "jsp.ViewScheduleDetails.Account_Discovery_for";
                // For the group named Default Group, the owner's audit name is appended in
                // parentheses to the display name, giving Default Group (ownerName).
                if (groupName.equals("Default Group")) {
                    Long ownerId = PMPUtils.getGroupOwnerID(Long.parseLong(groupId));
                    String ownerName = PMPUtils.getUserAuditName(ownerId);
                    groupName = groupName + " (" + ownerName + ")";
                }
                ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 104, true, groupName, true);

                String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
                String operationtype = isSchAvailable ? AuditConstants.scheduleModified : AuditConstants.scheduleCreated;
                PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, operationtype);

            } catch (Exception ex) {
                // Any failure, including a non-numeric GROUPID or a scheduler error, replaces the
                // message with the schedule-date error text.
                ex.printStackTrace();
                message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_date_is_not_specified");
                if (isOldSchDeleted) {
                    deleteSchedule(groupId);
                }
            }
            return WebViewAPI.sendResponse(request, response, true, message, null);
        }
        // Reached only when the session marker was absent or had another value. The attempt is
        // written to the user audit and a not-allowed message is returned.
        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
        log.log(Level.SEVERE, "Access to the resource group account discovery has been forbidden");
        return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null);
    }

    /**
     * Deletes the group schedule only when isScheduleAvailable finds it. new Long(groupId) throws
     * for a null or non-numeric id.
     */
    public void deleteSchedule(String groupId) throws Exception {
        if (isScheduleAvailable(new Long(groupId))) {
            PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("Account_Discovery_Group_" + groupId, false, 0);
        }
    }

    /**
     * Builds the name created in processViewEvent and returns the scheduler API's answer for it.
     * It is static, so it needs no controller instance.
     */
    public static boolean isScheduleAvailable(Long groupId) throws Exception {
        boolean isScheduleAvailable = false;
        String schName = "Account_Discovery_Group_" + groupId;
        isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(schName, 0, false);
        return isScheduleAvailable;
    }
}
