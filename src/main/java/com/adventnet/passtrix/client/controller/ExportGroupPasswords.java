/*
 * Creates, replaces or removes the scheduled HTML export of one password group's passwords.
 * processViewEvent checks the export feature role, then group manageability and the export
 * settings, and reads the schedule fields from the request. A "Never" type deletes the group's
 * schedule. Any other type drops the old schedule and creates a new one, stores the export
 * settings, maps the schedule to the user and writes a resource audit. Both helpers build the name
 * "Export_HTML_Group_" + groupId, so the name built in processViewEvent must stay identical for
 * lookups and deletes to reach the same schedule.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportGroupPasswords extends DefaultViewController implements WebConstants {
    private static Logger log = Logger.getLogger(ExportGroupPasswords.class.getName());

    public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response, final String eventType) throws Exception {
        // Unauthorized callers get an error response before any parameter is read, and no audit
        // entry is written.
        if (!request.isUserInRole(Roles.FeatureRole.get("ExportPassword_EncrytedHTML").roleName)) {
            return WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.role.unauthorized_msg"), null);
        }

        // This default success message is replaced by the branches below when they end
        // differently.
        String message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_added_successfully");

        final String groupId = request.getParameter("GROUPID");
        final String passPhrase = request.getParameter("PASSPHRASE");
        final String destinationDir = request.getParameter("DEST_DIR");
        final String fileCount = request.getParameter("FILES_COUNT");
        String user = PasstrixliteUtil.getUserName(request);
        final long userId = PersistenceHandler.getUserId(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        // new Long(groupId) sits outside the try, so a missing or non-numeric GROUPID raises
        // NumberFormatException out of this method. All three checks must pass, or the request is
        // audited as forbidden.
        if (NestedGroupUtils.isGroupManageable(userId, new Long(groupId)) && PMPOfflineUtils.isExportToHTMLEnabled(userId)
                && PMPOfflineUtils.isRGTabEnabled()) {
            final ScheduleUtil util = new ScheduleUtil();
            ScheduleContext shC = null;
            try {
                final String startMin = request.getParameter("startTimeM");
                final String startHr = request.getParameter("startTimeH");
                // Prefixed below with "Export_HTML_", this gives for example
                // "Export_HTML_Group_42" for group 42, matching what deleteSchedule and
                // isScheduleAvailable build.
                final String schName = "Group_" + groupId;
                final String sch_Type = request.getParameter("scheduleType");
                final String once_n = request.getParameter("once_now");
                final String once_later = request.getParameter("once_later");

                // Only a one-time schedule set for later is time-checked. If the chosen instant is
                // not after the current time, compareTo returns 0 or more and the request is
                // rejected, so an equal time also fails.
                if ("Once".equals(sch_Type) && once_later != null && "later".equals(once_later)) {
                    final String tdate = request.getParameter("onceStartDate");
                    final String tTime = startHr + ":" + startMin;
                    final long milliSecs = ScheduleUtil.getTimeInMillis(tdate, tTime);
                    final Calendar tNow = Calendar.getInstance();
                    tNow.setTime(new Date());
                    final Calendar tLater = Calendar.getInstance();
                    tLater.setTime(new Date(milliSecs));
                    if (tNow.compareTo(tLater) >= 0) {
                        message = I18NUserUtil.getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
                        return WebViewAPI.sendResponse(request, response, true, message, null);
                    }
                }

                // "Never" ends here without creating anything. The delete and its audit happen
                // only when an instance id is found by name.
                if ("Never".equals(sch_Type)) {
                    message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_updated_successfully");
                    boolean isScheduleAvailable = isScheduleAvailable(groupId);
                    if (isScheduleAvailable) {
                        String scheduleName = "Export_HTML_" + schName;
                        final Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
                        if (instanceId != null) {
                            // The display name is read before deleteSchedule, while the schedule's
                            // instance still exists.
                            final String resAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                            final String userName = PMPUtils.getUserAuditName(Long.valueOf(userId));
                            deleteSchedule(groupId);
                            PersistenceHandler.resourceAudit(resAuditName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,
                                    AuditConstants.scheduleDeleted);
                        }
                    }
                    return WebViewAPI.sendResponse(request, response, true, message, null);
                }

                // Existence is recorded before the delete so the audit below can report modified
                // rather than created.
                boolean isSchAvailable = isScheduleAvailable(groupId);
                deleteSchedule(groupId);

                // "now" builds a context without request fields. Otherwise the context comes from
                // the request's schedule parameters.
                if (once_n != null && once_n.equals("now")) {
                    shC = util.constructScheduleContext();
                }
                else {
                    shC = util.constructScheduleContext(request);
                }
                String scheduleName = "Export_HTML_" + schName;
                shC.setScheduleName(scheduleName);
                shC.setWorkFlowName("ExportGroupPasswordsWorkFlow");
                // The instance id returned here is tied to the group's task input. The pass
                // phrase, directory and file count are stored separately by group id.
                final Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
                util.getExportGroupPasswordsTaskInput(instanceID, new Long(groupId), shC.getScheduleType());
                PMPOfflineUtils.addExportHTMLSchedule(groupId, passPhrase, destinationDir, fileCount);
                // The id is looked up again by name. The user mapping, display name and audit
                // happen only when this lookup succeeds.
                final Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
                
                if (instanceId != null) {
                    final String msg = "jsp.ViewScheduleDetails.Export_passwords_for";
                    AuditUtils.addScheduleUserMapping(instanceId, userId, scheduleName);
                    String groupName = PMPUtils.getGroupName(Long.parseLong(groupId));
                    // A group named "Default Group" gets its owner's audit name appended, giving
                    // for example "Default Group (owner)", so the audit entry names the owner's
                    // group.
                    if ("Default Group".equals(groupName)) {
                         Long ownerId = PMPUtils.getGroupOwnerID(Long.parseLong(groupId));
                         String ownerName = PMPUtils.getUserAuditName(ownerId);
                         groupName = groupName + " (" + ownerName + ")";
                    }
                    ViewScheduleDetails.addScheduleDisplayName(instanceId, msg, 103, true, groupName, true);
                    String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                    // A schedule that existed before this request is audited as modified, and a
                    // new one as created.
                    final String operationtype = isSchAvailable ? AuditConstants.scheduleModified : AuditConstants.scheduleCreated;
                    PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), user, ipAddress, operationtype);
                }

            }
            catch (Exception ex) {
                // Any failure inside the try gives the "date not specified" message. It also
                // deletes the group's schedule, including one this request may have just created,
                // and the response is still sent below.
                ex.printStackTrace();
                message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_date_is_not_specified");
                deleteSchedule(groupId);
            }
            return WebViewAPI.sendResponse(request, response, true, message, null);
        }
        else {
            // Requests that fail manageability or export checks are audited as access forbidden
            // and logged at SEVERE before the refusal message is returned.
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), user, ipAddress,
                    AuditConstants.accessForbidden,
                    I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
            log.log(Level.SEVERE, I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden") + " : ExportGroupPasswords");
            return WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"),
                    null);
        }
    }

    /**
     * The existence check means that asking to delete a group with no schedule does nothing. The
     * name must match the one processViewEvent creates.
     */
    public void deleteSchedule(final String groupId) throws Exception {

        if (isScheduleAvailable(groupId)) {
            PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("Export_HTML_Group_" + groupId, false, 0);
        }

    }

    /**
     * Static so it can be called without an instance. It reports whether a schedule with the
     * group's export name currently exists in the scheduler.
     */
    public static boolean isScheduleAvailable(final String groupId) throws Exception {
        final String schName = "Export_HTML_Group_" + groupId;
        boolean isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(schName, 0, false);

        return isScheduleAvailable;

    }

}
