/*
 * Handles a form request that creates, replaces or removes the scheduled notification for one
 * report type. processViewEvent resolves the report type and builds a schedule name, which gains
 * the organisation id when MSP is on and no MSP org is set in the thread. It then does one of
 * three things: rejects a one-time start that is already past, deletes the schedule for "Never",
 * or deletes any existing schedule and creates a new one under the PMPReportScheduleWorkFlow
 * workflow. After creation it records the task input, display name, notification action, report
 * format and an audit entry, in that order. deleteReportSchedule is shared by the "Never" path and
 * the failure path, so it must use the same name the creation step builds.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ScheduleReport extends DefaultViewController implements WebConstants {

    private static Logger log = Logger.getLogger(ScheduleReport.class.getName());

    /**
     * Every branch answers through WebViewAPI.sendResponse with a localised message. A failure
     * flag is sent only from the catch block, which first removes a partly created schedule.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
        String ipAddress = ClientUtil.getRemoteHost(request);
        String message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_added_successfully");
        String reportType = request.getParameter("REPORTTYPE");
        String userReportType = request.getParameter("USERREPORTTYPE");

        boolean isScheduleAvailable = false;

        // USERREPORTTYPE is used only when REPORTTYPE is null or empty. If both are missing,
        // reportType stays null, the equals check in the try block throws, and the catch sends the
        // failure response.
        if ((reportType == null || reportType.equals("")) && (userReportType != null && !userReportType.equals(""))) {
            reportType = userReportType;
        }

        Long loginUserId = PersistenceHandler.getUserId(request);

        String schName = reportType + "_Schedule";
        String orgReportType = reportType;

        // Example: report type EXECUTIVEREPORT with org id 5 gives schName
        // EXECUTIVEREPORT_5_Schedule and orgReportType EXECUTIVEREPORT_5. Without MSP, both names
        // stay unsuffixed.
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            schName = reportType + "_" + orgId + "_Schedule";
            orgReportType = reportType + "_" + orgId;
        }
        request.getParameterNames();

        ScheduleUtil util = new ScheduleUtil();
        ScheduleContext shC = null;
        try {
            String startMin = request.getParameter("startTimeM");
            String startHr = request.getParameter("startTimeH");
            String sch_Type = request.getParameter("scheduleType");
            String reportFormat = request.getParameter("reportFormat");
            String once_n = request.getParameter("once_now");
            String once_later = request.getParameter("once_later");

            // The executive report is always stored with the pdf format, whatever format the form
            // sent.
            if (reportType.equals("EXECUTIVEREPORT")) {
                reportFormat = "pdf";
            }

            // A one-time run set for later is checked before any schedule is touched. A start at
            // or before the current time returns the warning message and leaves existing schedules
            // unchanged.
            if ("Once".equals(sch_Type) && once_later != null && "later".equals(once_later)) {
                String tdate = request.getParameter("onceStartDate");
                String tTime = startHr + ":" + startMin;
                long milliSecs = ScheduleUtil.getTimeInMillis(tdate, tTime);
                Calendar tNow = Calendar.getInstance();
                tNow.setTime(new Date());
                Calendar tLater = Calendar.getInstance();
                tLater.setTime(new Date(milliSecs));
                log.log(Level.INFO, "TNow >> " + tNow.getTime().toString());
                log.log(Level.INFO, "Later >> " + tLater.getTime().toString());
                if (tNow.compareTo(tLater) >= 0) {
                    message = I18NUserUtil.getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
                    return WebViewAPI.sendResponse(request, response, true, message, null);
                }
            }

            if ("Never".equals(sch_Type)) {

                message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_updated_successfully");

                // The lookup name, schName plus _Notification, equals orgReportType plus
                // _Schedule_Notification, which is the name deleteReportSchedule removes. The
                // display name for the audit is therefore read before the delete.
                if (PMPNotificationUtils.isReportScheduleAvailable(orgReportType, true)) {
                    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(schName + "_Notification");
                    if (instanceId != null) {
                        String resAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                        String userName = PMPUtils.getUserAuditName(loginUserId);
                        deleteReportSchedule(orgReportType);
                        PersistenceHandler.resourceAudit(resAuditName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
                    }
                }

                return WebViewAPI.sendResponse(request, response, true, message, null);
            }

            // The existing schedule is deleted so the new one can reuse its name.
            // isScheduleAvailable makes the audit below record a modification instead of a
            // creation.
            if (PMPNotificationUtils.isReportScheduleAvailable(orgReportType, true)) {
                isScheduleAvailable = true;
                message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_updated_successfully");
                String schedule_name = orgReportType + "_Schedule_Notification";
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(schedule_name, false, 0);
            }

            // The once_now choice builds a context without request values; any other choice builds
            // it from the request parameters.
            if (once_n != null && once_n.equals("now")) {
                shC = util.constructScheduleContext();
            } else {
                shC = util.constructScheduleContext(request);
            }

            // The final name, for example EXECUTIVEREPORT_5_Schedule_Notification, must match the
            // name deleteReportSchedule and the availability check use.
            schName = schName + "_Notification";

            shC.setScheduleName(schName);
            shC.setWorkFlowName("PMPReportScheduleWorkFlow");
            Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
            // Stores the task input keyed by the new instance id, with the org-specific report
            // type, the schedule type from the context and the logged-in user.
            util.PMPReportScheduleTaskInput(instanceID, orgReportType, shC.getScheduleType(), loginUserId);

            // Display details come from the plain report type. A missing readableName or typeId
            // key makes getString or getInt throw, and the catch then removes the schedule just
            // created.
            JSONObject json = ViewScheduleDetails.getReportDetails(reportType);
            String msg = json.getString("readableName");
            int typeId = json.getInt("typeId");

            ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, typeId, true);

            // Notification flags start with PassAccSet true and the first two account types false.
            // Each ticked option below turns on its own flag, and either the user or the user
            // group option also sets PassAccTyp3Val.
            Properties actionprop = new Properties();
            String[] notifyshamailid = AuthorizationUtil.getParameterValues(request, "shamailid");
            actionprop.put("PassAccSet", "true");
            actionprop.put("PassAccTyp1Val", "false");
            actionprop.put("PassAccTyp2Val", "false");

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

            paramValue = request.getParameter("PassShaOwnTy1");
            if (paramValue != null && paramValue.equals("on")) {
                actionprop.put("PassAccTyp4Val", "true");
            }

            paramValue = request.getParameter("PassShaOwnTy2");
            if (paramValue != null && paramValue.equals("on")) {
                actionprop.put("PassAccTyp5Val", "true");
            }

            // The notify action is keyed by the plain reportType, while the report format below is
            // keyed by orgReportType.
            PMPNotificationUtils.setNotifyAction("1", reportType, notifyshamailid, actionprop, ipAddress);
            PMPReportUtils.addReportFormatType(orgReportType, reportFormat);

            String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
            String userName = PMPUtils.getUserAuditName(loginUserId);
            // isScheduleAvailable was set only when an older schedule was replaced, so it chooses
            // scheduleModified over scheduleCreated.
            String operationtype = isScheduleAvailable ? AuditConstants.scheduleModified : AuditConstants.scheduleCreated;
            PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, operationtype);

        } catch (Exception ex) {
            log.log(Level.SEVERE, "Unable to schedule the report " + orgReportType, ex);
            message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_date_is_not_specified");
            // shC is non-null only once the context was built, by which point any older schedule
            // was already deleted. The cleanup therefore removes whatever schedule now holds the
            // org-specific name.
            if (shC != null) {
                deleteReportSchedule(orgReportType);
            }
            return WebViewAPI.sendResponse(request, response, false, message, null);
        }
        return WebViewAPI.sendResponse(request, response, true, message, null);
    }

    /**
     * Removes the schedule named reportType plus _Schedule_Notification when one exists. Callers
     * pass orgReportType so the name matches the one created in processViewEvent.
     */
    private void deleteReportSchedule(String reportType) throws Exception {
        if (PMPNotificationUtils.isReportScheduleAvailable(reportType, true)) {
            PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(reportType + "_Schedule_Notification", false, 0);
        }
    }
}
