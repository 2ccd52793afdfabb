/*
 * Helpers behind scheduled reports: they map report type codes to localized titles, flatten
 * servlet request parameters, describe an existing schedule as JSON for a form, and save or remove
 * a report schedule from request parameters. In a save, scheduleReportSaveAction parses the
 * request, resolves the report type (adding the MSP org id when one applies), then either removes
 * the schedule, rejects a past one-time run, or replaces any old schedule by deleting it and
 * creating a new one. It then records notification settings and report format and writes an audit
 * entry. Thin cache wrappers keep retry data and task audit ids keyed by schedule instance id.
 * Each store and its matching get must build the same key text.
 */
package com.adventnet.passtrix.schedule;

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
import com.adventnet.passtrix.schedule.pojo.RetryCacheData;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.cache.CacheAccess;
import com.manageengine.passtrix.framework.cache.CacheProvider;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless static helpers; the only field is the logger, so methods share no state apart from the
 * scheduler, persistence and cache services they call.
 */
public class ScheduleUtiles {
    
    private static Logger log = Logger.getLogger(ScheduleUtiles.class.getName());

    /**
     * Resolves a report type code to a localized title through getMsg, so a missing message key
     * yields an empty title rather than an exception. Matching is exact and case-sensitive, and a
     * null code throws NullPointerException from the string switch.
     */
    public static String getTitle(String reportType) throws Exception{
        String title = "";
        switch (reportType) {
            case "PASSDISTRIBUTION":
                title = getMsg("java.AuditUtils.Password_Inventory");
                break;

            case "PASSCOMPLIANCE":
                title = getMsg("java.AuditUtils.Password_Compliance");
                break;

            case "PASSEXPIRY":
                title = getMsg("java.AuditUtils.Password_Expiry");
                break;

            case "PASSINTEGRITY":
                title = getMsg("java.AuditUtils.Password_Integrity");
                break;

            case "PASSACTIVITY":
                title = getMsg("java.AuditUtils.Password_Activity");
                break;

            case "USERACCESS":
                title = getMsg("java.AuditUtils.User_Access");
                break;

            case "USERACTIVITY":
                title = getMsg("java.ReportUtil.User_Activity");
                break;

            case "EXECUTIVEREPORT":
                title = getMsg("java.AuditUtils.Executive_Report");
                break;

            case "SECTION2":
                title = getMsg("jsp.reports.ScheduleReport.PCI_Requirement__2_Report");
                break;

            case "SECTION3":
                title = getMsg("jsp.reports.ScheduleReport.PCI_Requirement__3_Report");
                break;

            case "SECTION8":
                title = getMsg("jsp.reports.ScheduleReport.PCI_Requirement__8_Report");
                break;

            case "SECTION10":
                title = getMsg("jsp.reports.ScheduleReport.PCI_Requirement__10_Report");
                break;

            case "SECTION7":
                title = getMsg("jsp.reports.ScheduleReport.PCI_Requirement__7_Report");
                break;

            case "SECTION12":
                title = getMsg("jsp.reports.ScheduleReport.PCI_Requirement__12_Report");
                break;

            case "ALLSECTION":
                title = getMsg("java.PciReportUtil.PCI_Compliance_Report");
                break;

            case "ISO27001Requirement":
                title = getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement_Report");
                break;

            case "ISO27001Requirement91":
                title = getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_1_Report");
                break;

            case "ISO27001Requirement92":
                title = getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_2_Report");
                break;

            case "ISO27001Requirement93":
                title = getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_3_Report");
                break;

            case "ISO27001Requirement94":
                title = getMsg("jsp.reports.ScheduleReport.ISO27001_Requirement__9_4_Report");
                break;

            case "NERCRequirement":
                title = getMsg("jsp.reports.report_header.NERC_Compliance_Report");
                break;

            case "NERCRequirement004":
                title = getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_004");
                break;

            case "NERCRequirement005":
                title = getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_005");
                break;

            case "NERCRequirement007":
                title = getMsg("jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_007");
                break;

            case "ACCESSCONTROLREPORT":
                title = getMsg("java.AuditUtils.Password_Access_Control_Resource");
                break;
            case "ACCOUNTACCESSCONTROLREPORT":
                title = getMsg("java.AuditUtils.Password_Access_Control_Account");
                break;

            // The only code here in mixed case; it must be sent exactly as written to get this
            // title.
            case "UnsharedPassword":
                title = getMsg("java.ReportUtil.Unshared_passowords_Report");
                break;

            // Any unlisted code, such as "Foo", falls back to the generic password report title
            // instead of failing.
            default:
                title = getMsg("jsp.reports.ScheduleReport.Password_Report");
                break;
        }
        return title;
    }

    /**
     * Keeps only the first value of each parameter, so for a repeated parameter like a=1&a=2 the
     * map holds "1". If iteration throws, the error is logged and the entries gathered up to that
     * point are returned.
     */
    public static Map<String,Object> parseRequestObj(HttpServletRequest request) throws Exception {
        Map<String,Object> parsedParameters = new HashMap<String,Object>();
        try {
            request.getParameterMap().forEach((key,values) -> parsedParameters.put(key,values[0]));
        } catch (Exception exp) {
            log.log(Level.SEVERE, "Exception in parsing the request",exp);
        }
        return parsedParameters;
    }

    /**
     * Function is used to get schedule details
     * @param instanceID
     * @param orgReportType
     * @param reportType
     * @param grpId
     * @return
     */
    protected static JSONObject getcurrentSchedule(Long instanceID, String orgReportType, String reportType, String grpId) throws Exception{
        // Returns an empty object when isNextReportScheduleAvailable is false for the
        // org-qualified type. Otherwise only a scheduler task status of 3 counts as enabled, and a
        // disabled schedule forces every notify flag to false and puts "not configured" texts into
        // the status fields.
        JSONObject schData=new JSONObject();
        boolean isScheduleEnabled=true;
        if (PMPNotificationUtils.isNextReportScheduleAvailable(orgReportType)) {
            new ScheduleUtil();
            int admStatus = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceID);
            if (admStatus == 3) {
                isScheduleEnabled = true;
            }else{
                isScheduleEnabled = false;
            }
            // The schedule type comes from the task row keyed by instance id. Time fields are
            // added only when the row exists and the scheduler reports a next run time.
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_PMPReportScheduleTask", "TASKREPORT_ID", instanceID);
            if (dobj.containsTable("Ptrx_PMPReportScheduleTask")) {
                Row row = dobj.getFirstRow("Ptrx_PMPReportScheduleTask");
                String schType = (String) row.get("SCHEDULETYPE");
                Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceId(instanceID);
                if (temp != null) {
                    // Replaces schData with a fresh object, so the flags added below are never
                    // lost to this assignment.
                    schData = getSchDetails(temp, schType,instanceID);
                }               
            }

            // Each recipient class is looked up only when the schedule is enabled; the ternary
            // skips the lookup otherwise.
            boolean userAdmin = isScheduleEnabled ? PMPNotificationUtils.isNotifyUsrEnabled(grpId, reportType, "ADMINS") : false;
            schData.put("isadmin", userAdmin);
            boolean userAuditors = isScheduleEnabled ? PMPNotificationUtils.isNotifyUsrEnabled(grpId, reportType, "AUDITORS") : false;
            schData.put("isaudit", userAuditors);
            boolean usersEnabledlist = isScheduleEnabled ? PMPNotificationUtils.isNotifyUsrEnabled(grpId, reportType, "USERS") : false;
            schData.put("isusers", usersEnabledlist);
            boolean usergrpEnabledlist = isScheduleEnabled ? PMPNotificationUtils.isNotifyUsrEnabled(grpId, reportType, "USERGROUPS") : false;
            schData.put("isusersgrp", usergrpEnabledlist);
            boolean mailEnabled = isScheduleEnabled ? PMPNotificationUtils.isNotifyUsrEnabled(grpId, reportType, "MAILIDS") : false;
            schData.put("ismail", mailEnabled);
            //default mail id displayed
            if (mailEnabled) {
                String PassShaMailId = PMPNotificationUtils.getNotifiedMailId(grpId, reportType);
                schData.put("mailContent", PassShaMailId);
            }
            // Status uses the org-qualified type while the next run time below uses the plain
            // report type.
            String currentstatus = isScheduleEnabled ? PMPNotificationUtils.getCurrentReportScheduleStatus(orgReportType) : getMsg("jsp.resources.passwordreset.PasswordRotation.Schedule_not_configured");
            schData.put("currentstatus", currentstatus);
            String nextsch = isScheduleEnabled ? PMPNotificationUtils.getReportCurrentScheduleTime(reportType) :getMsg("jsp.resources.passwordreset.PasswordRotation.No_Schedule_configured_for_this_report");
            schData.put("nextsch", nextsch);
        }
        return schData;
    }

    /**
     * Builds option lists for an edit form from the schedule's next run time and its stored
     * calendar. For a run at 14:35, hours 0–23 are offered with 14 selected and minutes 0–55 in
     * steps of 5 with 35 selected. Both the date text and the fields come from the JVM default
     * time zone.
     */
    public static JSONObject getSchDetails(Timestamp temp, String schType,Long schId) throws Exception{
        JSONObject schData = new JSONObject();
        JSONObject jsonObject =PasstrixAPIFactory.getSchedulerAPI().getCalendarbySchId(schId);
        // Because && short-circuits, the calendar status is read only for "Days" schedules. The
        // period is SKIPFREQUENCY plus one, so a skip frequency of 1 gives a period of 2.
        if("Days".equals(schType) && "Success".equals(jsonObject.getString("status"))){
            int time_period = jsonObject.getInt("SKIPFREQUENCY") + 1;
            schData.put("period", time_period);
        }
        // Only monthly schedules preselect their stored day. All others get days 1–28 with day 1
        // selected, so the field always has a valid default.
        if("Monthly".equals(schType) && "Success".equals(jsonObject.getString("status"))){
            Integer dayOfMonth = jsonObject.getInt("DAYOFMONTH");
            schData.put("daysOfMonth", ScheduleClientUtils.getJSONObjectArray(1,28,1,false,dayOfMonth));

        }else{
            schData.put("daysOfMonth",ScheduleClientUtils.getJSONObjectArray(1,28,1,false,1));
        }
        //Calendar checking
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(temp.getTime()));
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        java.util.Date dat = new java.util.Date(temp.getTime());
        schData.put("SimpleDateFormat", sdf.format(dat));
        int hrs1 = cal1.get(Calendar.HOUR_OF_DAY);
        int mins1 = cal1.get(Calendar.MINUTE);
        schData.put("selectedoption", schType);
        schData.put("hours", ScheduleClientUtils.getJSONObjectArray(0,23,1,true ,hrs1));
        schData.put("minutes", ScheduleClientUtils.getJSONObjectArray(0,55,5,true ,mins1));

    return schData;
    }

    /**
     * Function is used to delete schedule
     * @param reportType
     * @throws Exception
     */
    private static void deleteReportSchedule(String reportType) throws Exception {
        // Deletes only when a schedule is recorded for this type. The name reportType +
        // "_Schedule_Notification" must match the one createReportSchedule builds from schName +
        // "_Notification". For example, with MSP, type X and org 5 both give
        // "X_5_Schedule_Notification".
        if (PMPNotificationUtils.isReportScheduleAvailable(reportType, true)) {
            PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(reportType + "_Schedule_Notification", false, 0);
        }
    }
    /**
     * Function is used to convert the JSONArray to String Array
     * @param detailsScheduleArray
     * @return
     */
    public static String[] jsonToString(JSONArray detailsScheduleArray) {
        // Result has the same length and order as the array. optString turns each element into
        // text instead of throwing when an element is not a string.
        String[] arr = new String[detailsScheduleArray.length()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = detailsScheduleArray.optString(i);
        }
        return arr;
    }
    /**
     * Function is used to save the schedule details
     */
        public static JSONObject scheduleReportSaveAction(HttpServletRequest request) throws Exception {
            // Declared before the try so the catch can log the type and remove a half-made
            // schedule under the right name.
            JSONObject actionjson = new JSONObject();
            String orgReportType = new String();
            String message = getMsg("java.ScheduleReport.Schedule_added_successfully");
            // Stays false until all validation has passed, so early failures leave any existing
            // schedule untouched.
            boolean isOldSchDeleted = false;
            try {
                String ipAddress = ClientUtil.getRemoteHost(request);
                Long loginUserId = PersistenceHandler.getUserId(request);
                Map<String,Object> reqParams = new HashMap<String,Object>();
                reqParams = parseRequestObj(request);
                String reportType = determineReportType(reqParams);
                String schName = reportType + "_Schedule";
                orgReportType = reportType;
                // In MSP mode without an org already bound to the thread, the org id goes into
                // both the schedule name and the stored report type, giving each org's schedule
                // for a report its own name.
                if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
                    String orgId = MSPUtil.getOrgIdFromThreadLocal();
                    schName = reportType + "_" + orgId + "_Schedule";
                    orgReportType = reportType + "_" + orgId;
                }
                String sch_Type = (String) reqParams.get("schtype");
                ScheduleUtil util = new ScheduleUtil();
                // The schedule context is built from the request before anything is deleted, so a
                // malformed request fails while the old schedule still exists.
                ScheduleContext shC = util.constScheduleContext(request);
                // Captured before any change. It decides whether Never has something to delete,
                // whether the old schedule is removed, and whether the audit says modified or
                // created.
                boolean isScheduleAvailable = PMPNotificationUtils.isReportScheduleAvailable(orgReportType, true);
                // A Never request returns here and never reaches the creation steps.
                if ("Never".equals(sch_Type)) {
                  return handleNeverSchedule(schName, loginUserId, ipAddress, isScheduleAvailable, orgReportType);
                  
                } else if ("Once".equals(sch_Type) && validateScheduleTime(util, reqParams)) {
                    message = getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
                    actionjson.put("status", false);
                    actionjson.put("message",message);
                    return actionjson;
                    
                } else if (isScheduleAvailable) {
                    log.log(Level.INFO, "Going to update the schedule details");
                    deleteReportSchedule(orgReportType);
                    actionjson.put("status", true);
                    actionjson.put("message",getMsg("java.PasswordRotationController.Schedule_updated_successfully"));
                }
                // Set even when no old schedule existed, so any later failure deletes whatever was
                // created under this name.
                isOldSchDeleted = true;
                Long instanceID = createReportSchedule(schName, shC, util, loginUserId, orgReportType, reportType);      
                // Runs after creation, so bad notification input, such as an unparsable mail list,
                // sends control to the catch and the new schedule is removed.
                sendReportNotification(reqParams, orgReportType, reportType, ipAddress);
                
                String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
                String userName=PMPUtils.getUserAuditName(loginUserId);
                // The audit entry is written last; a failure here still rolls back the schedule
                // made above.
                String operationtype = isScheduleAvailable ? AuditConstants.scheduleModified : AuditConstants.scheduleCreated ;
                PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, operationtype);
            } catch (Exception excp) {
                log.log(Level.SEVERE, "Unable to schedule the report " + orgReportType, excp);
                // A failure once the old schedule is gone removes what was made of the new one; a
                // failure before that leaves the old schedule in place.
                if (isOldSchDeleted) {
                    deleteReportSchedule(orgReportType);
                }
                actionjson.put("status", false);
                actionjson.put("message",getMsg("java.PasswordRotationController.Schedule_could_not_be_saved"));
                return actionjson;
               
            }
            // Reached only when no step threw.
            actionjson.put("status", true);
            actionjson.put("message",message);               
            return actionjson;
        
    }

    /**
     * Turns the request's recipient choices into notification properties and stores them, then
     * saves the report format. Mail ids are parsed as a JSON array only when sharemailbutton is
     * "true"; otherwise an empty array is passed. Invalid JSON throws and reaches the caller's
     * rollback.
     */
    private static void sendReportNotification(Map<String, Object> reqParams, String orgReportType, String reportType, String ipAddress) throws Exception{
        String []notifyshamailid;
        Properties actionprop=new Properties();
        String shareEmail = (String) reqParams.get("sharemailbutton");
        String reportFormat = (String) reqParams.get("reportFormat");
        String toMail = (String) reqParams.get("shareMailIds");
        if("true".equals(shareEmail)){
            notifyshamailid = jsonToString(new JSONArray(toMail));
        }else{
            notifyshamailid = new String[0];    
        }
        // These three properties are set on every call, whichever recipients were chosen.
        actionprop.put("PassAccSet","true");
        actionprop.put("PassAccTyp1Val", "false");
        actionprop.put("PassAccTyp2Val", "false");
        // User notification and group notification both set PassAccTyp3Val, so either choice alone
        // turns it on.
        if("true".equals(reqParams.get("usernotify"))){
            actionprop.put("PassUsrTyp1Val", "true");
            actionprop.put("PassAccTyp3Val", "true");
        } 
        if("true".equals(reqParams.get("usergrpnotify"))){
            actionprop.put("PassUsrTyp2Val", "true");
            actionprop.put("PassAccTyp3Val", "true");
        } 
        if("true".equals(shareEmail)){
            actionprop.put("PassUsrTyp3Val", "true");
              
        }      
        if("true".equals(reqParams.get("sharealladmin"))){
            actionprop.put("PassAccTyp4Val", "true");
        }          
        if("true".equals(reqParams.get("shareallaudit"))){
            actionprop.put("PassAccTyp5Val", "true");
        }
        // Notification settings are stored under the plain report type, while the format below
        // uses the org-qualified type.
        PMPNotificationUtils.setNotifyAction("1",reportType,notifyshamailid,actionprop,ipAddress);            
        //Adding the reportformat type
        if("EXECUTIVEREPORT".equals(reportType)) {
            reportFormat="pdf";
        }
        PMPReportUtils.addReportFormatType(orgReportType, reportFormat);

    }


    /**
     * Appends "_Notification" to the given name, sets the workflow, creates the schedule, then
     * links the new instance id to the org-qualified type and schedule type. The display name
     * comes from the report details' readableName and typeId. A missing key there throws after
     * creation, and the caller's catch deletes the schedule. The returned id is what the caller
     * uses for the audit name.
     */
    private static Long createReportSchedule(String schldName, ScheduleContext shC, ScheduleUtil util
        , long loginUserId, String orgReportType, String reportType) throws Exception {
        schldName = schldName+"_Notification";
        shC.setScheduleName(schldName);
        shC.setWorkFlowName("PMPReportScheduleWorkFlow");
        Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
        util.PMPReportScheduleTaskInput(instanceID, orgReportType, shC.getScheduleType() , loginUserId);
        JSONObject json=ViewScheduleDetails.getReportDetails(reportType);
        String msg=json.getString("readableName");
        int typeId=json.getInt("typeId");
        ViewScheduleDetails.addScheduleDisplayName(instanceID,msg,typeId,true);
        return instanceID;
    }

    /**
     * Returns true when the requested time is now or earlier, and the caller treats that as
     * rejection. Hour and minute are joined as "H:M", so "14" and "30" become "14:30". For
     * example, a request for 09:55 made at 10:00 on the same day returns true, and an exact match
     * also returns true.
     */
    public static boolean validateScheduleTime(ScheduleUtil util, Map<String,Object> reqParams) throws Exception {
        String date = (String) reqParams.get("onceStartDate");
        long milliSecs = ScheduleUtil.getTimeInMillis(date, reqParams.get("startTimeH") + ":" + reqParams.get("startTimeM") );
        Calendar tNow = Calendar.getInstance();
        tNow.setTime(new Date());
        Calendar tLater = Calendar.getInstance();
        tLater.setTime(new Date(milliSecs));
        return tNow.compareTo(tLater) >= 0;
    }

    /**
     * The reportType parameter receives the schedule name from the caller, so the lookup name is
     * schName + "_Notification". The display name is read before deletion so the audit entry can
     * still name the schedule. The result reports success even when nothing was there to delete.
     */
    private static JSONObject handleNeverSchedule(String reportType,Long loginUserID, String ipAddress, boolean isScheduleavialable, String orgReportType) throws Exception{
        JSONObject actionjson = new JSONObject();
        if(isScheduleavialable) {
            Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(reportType+"_Notification");
            if(instanceId != null) {
                String resAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                String userName=PMPUtils.getUserAuditName(loginUserID);
                deleteReportSchedule(orgReportType);
                PersistenceHandler.resourceAudit(resAuditName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
            }
        }
        actionjson.put("status", true);
        actionjson.put("message",getMsg("java.PasswordRotationController.Schedule_updated_successfully"));
        return actionjson;
    }

    /**
     * Falls back to userReportType only when reportType is null or empty and userReportType has
     * text. If both are absent, the original null or empty reportType is returned, so getTitle
     * would fail on null or give the default title on "".
     */
    public static String determineReportType(Map<String,Object> reqParams){
        String reportType = (String)reqParams.get("reportType");
        String userReportType = (String) reqParams.get("userReportType");
        if((reportType == null || "".equals(reportType)) && (userReportType != null && !"".equals(userReportType)))
        {
            reportType = userReportType;
        }
        return reportType;
    }
    
    /**
     * Any lookup failure is swallowed and gives an empty string, so callers never see an exception
     * from message lookup.
     */
    public static String getMsg(String msg) {
        try {
            return I18NUserUtil.getMsg(msg);
        } catch (Exception e) {
        }
        return "";
    }
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the JVM default time zone into epoch milliseconds. The
     * literal text "null" and unparsable text both give null, the latter with an INFO log. A new
     * formatter is made per call because SimpleDateFormat instances are not thread-safe.
     */
    public static Long getTimeStampAsLong(String time){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date =null ;
        Long timestampAsLong = null;
        if(!"null".equals(time)){
            try
            {
                date = format.parse(time);
                timestampAsLong = date.getTime();
            }
            catch (ParseException exception)
            {
                log.log(Level.INFO,"Exception occured in parsing timestamp to Long ",exception);
            }
            
        }
        return timestampAsLong;
    }
    
    public static void storeRetryDetails(RetryCacheData data) throws Exception{
        // Stored under the instance id alone as the key, with the data's JSON text as the value.
        // The set result is only logged.
        boolean retryCacheStatus = CacheAccess.getDatatypeImpl().serverCache.job(CacheProvider.JobType.DEFAULT).key(String.valueOf(data.getInstanceId())).set(data.toJSON().toString());
        log.log(Level.FINEST,"status of task data in cache "+retryCacheStatus);
    }
    
    @SuppressWarnings("unchecked")
    public static JSONObject getRetryDetails(Long instanceId) {
        // A cache miss gives an empty object, so callers can read fields without a null check.
        String retryDetails = (String) CacheAccess.getDatatypeImpl().serverCache.job(CacheProvider.JobType.DEFAULT).key(String.valueOf(instanceId)).get();
        log.log(Level.FINEST,"retry detailes from cache "+retryDetails);
        JSONObject details = new JSONObject();
        if(retryDetails != null){
            details = new JSONObject(retryDetails);
        }
        return details; 
    }
    
    @SuppressWarnings("unchecked")
    public static void storeTaskAuditRelatedValues(Long instanceId, Long taskAuditId, Long taskAuditTableId){
        boolean taskStatus = CacheAccess.getDatatypeImpl().serverCache.job(CacheProvider.JobType.DEFAULT).key(instanceId+"_TaskId").set(taskAuditId);
        log.log(Level.FINEST,"status of task data in cache "+taskStatus);
        boolean taskTablestatus = CacheAccess.getDatatypeImpl().serverCache.job(CacheProvider.JobType.DEFAULT).key(taskAuditId+"_TaskAuditTableID").set(taskAuditTableId);
        log.log(Level.FINEST,"status of task table data in cache "+taskTablestatus);
    }
    
    @SuppressWarnings("unchecked")
    public static Long getTaskAuditIdWithInstanceId(Long instanceId) throws DataAccessException{
        // Reads the value written under instanceId + "_TaskId" and casts it to Long, so the stored
        // value must have been a Long.
        Long taskAuditId = (Long) CacheAccess.getDatatypeImpl().serverCache.job(CacheProvider.JobType.DEFAULT).key(instanceId+"_TaskId").get();
        return taskAuditId;
    }
    
    @SuppressWarnings("unchecked")
    public static Long getParentAuditTableId(Long taskAuditId) throws DataAccessException{
        // The second step of the lookup chain. It reads the entry keyed by the task audit id, not
        // by the instance id.
        Long parentTabId = (Long) CacheAccess.getDatatypeImpl().serverCache.job(CacheProvider.JobType.DEFAULT).key(taskAuditId+"_TaskAuditTableID").get();
        return parentTabId;
    }
}
