/*
 * Serves the CIEM audit configuration screen and saves the changes made on it. getModelAsJSON
 * fills the shared ciemJson field through getAuditDetails. It adds per-operation audit, email,
 * syslog, SNMP trap and purge states, notification recipients, the purge period and sample date
 * formats, plus the template and layout names for the client. The static saveAuditConf reads the
 * submitted form from a JSON string in the request and stores the settings through AuditUtils and
 * PMPNotificationUtils. It creates the shared purge schedule when a positive purge period is
 * given.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CiemAuditController extends DefaultViewController {

    /**
     * Created once per controller instance and never cleared, so each call overwrites the keys
     * getAuditDetails writes and keeps any others left by earlier calls.
     */
    JSONObject ciemJson = new JSONObject();

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {

        String ViewType = viewContext.getModel().getViewName();

        // For any other view nothing is added, and the field is returned as it stands.
        if(("CiemAuditConf").equals(ViewType)) {
            // An exception from getAuditDetails, such as a non-numeric stored date format,
            // propagates before the template and layout names are set.
            getAuditDetails(viewContext);
            ciemJson.put("templateName","components/ciemForm");
            ciemJson.put("layoutName","components/ciem-audit-conf-layout");
        }

        return ciemJson;
    }

    /**
     * Answers with issuccess and a localized message instead of throwing. Any exception in the
     * try, such as a missing key or malformed JSON in the data parameter, gives issuccess false,
     * and settings written before the failing step are not undone here. When viewName is not
     * ciemAudit nothing is stored, but the reply still reports success.
     */
    public static JSONObject saveAuditConf(HttpServletRequest request) throws Exception {

        JSONObject saveJson = new JSONObject();
        String successI18NKey = "java.CiemAuditConfiguration.User_audit_configuration_saved_successfully";
        String failureI18NKey = "java.CiemAuditConfiguration.ciem_audit_configuration_save_failed";
        try{
            String loginUser = PasstrixliteUtil.getUserName(request);
            Long loginUserId = PersistenceHandler.getUserId(request);
       Properties     actionprop=new Properties();
        	String[] addUser=null;
            String [] remUser=null;
            String viewName = request.getParameter("viewName");
            // These two flags are set before any checks. User notification starts disabled and is
            // enabled below only when the user chose it.
            actionprop.put("PassUsrTyp1Val", "false");
            actionprop.put("PassAccSet", "true");

            if("ciemAudit".equals(viewName)) {
                // The audit, notify, syslog, snmp and purgeaudit entries of data are strings that
                // hold JSON arrays, so each is read as a string and parsed a second time into a
                // string array.
                JSONObject auditdetails = new JSONObject(request.getParameter("data"));

                JSONArray audit = new JSONArray(auditdetails.getString("audit"));
                String[] auditArray = new String[audit.length()];
                for (int i = 0; i < audit.length(); i++) {
                    auditArray[i] = audit.getString(i);

                }
                JSONArray notify = new JSONArray(auditdetails.getString("notify"));
                String[] notifyArray = new String[notify.length()];
                for (int i = 0; i < notify.length(); i++) {
                    notifyArray[i] = notify.getString(i);

                }
                JSONArray syslog = new JSONArray(auditdetails.getString("syslog"));
                String[] syslogArray = new String[syslog.length()];
                for (int i = 0; i < syslog.length(); i++) {
                    syslogArray[i] = syslog.getString(i);
                }

                JSONArray snmp = new JSONArray(auditdetails.getString("snmp"));
                String[] snmpArray = new String[snmp.length()];
                for (int i = 0; i < snmp.length(); i++) {
                    snmpArray[i] = snmp.getString(i);
                }
                JSONArray purgeaudit = new JSONArray(auditdetails.getString("purgeaudit"));
                String[] purgeArray = new String[purgeaudit.length()];
                for (int i = 0; i < purgeaudit.length(); i++) {
                    purgeArray[i] = purgeaudit.getString(i);
                }

                String mailIds = auditdetails.getString("mailIds");
                // The split does not trim, so "a@x, b@y" keeps the space before the second
                // address, and an empty string gives one empty element rather than an empty array.
                String[] mailArray = mailIds.split(",");
                Boolean notifyauditors = auditdetails.getBoolean("notifyauditors");
                Boolean notifyadministrator = auditdetails.getBoolean("notifyadministrator");
                Boolean notifyaudit = auditdetails.getBoolean("notifyaudit");
                Boolean digestAudit = auditdetails.getBoolean("digestAudit");
                String dateFormat = auditdetails.getString("selectedValue");
                String purge = auditdetails.getString("purge");
                // selectedValue is the 1-based format number that getAuditDetails offers as value,
                // and it is stored with the false flag. The purge period later uses the true flag
                // of the same setter.
                AuditUtils.setAuditPurgeDateFormat("CiemAudit", dateFormat, false);
                String ipAddress = ClientUtil.getRemoteHost(request);

                // These options count as ticked only when the value equals its own key name, and
                // either one also sets PassAccTyp3Val; shaemailbutton counts only as the string
                // "true".
                String isUserToBeNotified = auditdetails.getString("notifyuser");
                String isUserGrpTobeNotified = auditdetails.getString("notifyusergroup");
                if ("notifyuser".equals(isUserToBeNotified)) {
                    actionprop.put("PassUsrTyp1Val", "true");
                    actionprop.put("PassAccTyp3Val", "true");
                }
                if ("notifyusergroup".equals(isUserGrpTobeNotified)) {
                    actionprop.put("PassUsrTyp2Val", "true");
                    actionprop.put("PassAccTyp3Val", "true");
                }
                String shaEmailButtonValue = auditdetails.getString("shaemailbutton");
                if ("true".equals(shaEmailButtonValue)) {
                    actionprop.put("PassUsrTyp3Val", "true");
                }
                actionprop.put("PassAccSet", "true");


                // Saved under group "1" and report type CIEM_AUDIT, the same pair getAuditDetails
                // reads the recipients back with.
                PMPNotificationUtils.setNotifyAction("1", "CIEM_AUDIT", mailArray, actionprop, ipAddress);

                AuditUtils.auditConfigChanges("CiemAudit", auditArray, notifyArray, snmpArray, syslogArray, purgeArray, loginUser, ipAddress);

                AuditUtils.updateAuditConf(auditArray, notifyArray, "CiemAudit", notifyadministrator, notifyauditors, syslogArray, snmpArray, purgeArray);


                if (notifyaudit) {

                    AuditUtils.setAuditNotify("CiemAudit", "true");
                } else {
                    AuditUtils.setAuditNotify("CiemAudit", "false");

                }

                // A blank value, a value that is not all digits, or one not above zero becomes
                // "-1", meaning no purge. For example, "0" or "30d" gives "-1", while "30" stays
                // "30". Short-circuiting lets parseLong see only digits, but a digit string too
                // long for a long still throws, and the whole save then reports failure.
                if (purge == null || purge.trim().isEmpty() || (!(ClientUtil.validateInput("[0-9]+", purge))) || Long.parseLong(purge) <= 0) {
                    purge = "-1";
                }
                AuditUtils.setAuditPurgeDateFormat("CiemAudit", purge,true);
                // With "-1" only the stored period changes, and any existing Audit_Purge schedule
                // is left as it is.
                if (!"-1".equals(purge)) {
                    createPurgeSchedule("CiemAudit", "Audit_Purge", purge, loginUserId, loginUser, null);
                }

                String digestAuditFlag = digestAudit ? "true" : "false";
                AuditUtils.setAuditDigest("CiemAudit", digestAuditFlag);
            }
            saveJson.put("issuccess", true);
            saveJson.put("message", I18NUserUtil.getMsg(successI18NKey));
        }catch(Exception e){
            saveJson.put("issuccess", false);
            saveJson.put("message", I18NUserUtil.getMsg(failureI18NKey));
        }

        return saveJson;

    }
    /**
     * Creates the schedule, with a work flow of the same name, only when none by that name exists.
     * It then maps it to the saving user and registers its display name, while an existing
     * schedule is reused unchanged. purgeAudit only feeds the audit message, which is written on
     * every call. If auditType matches none of the resource, user or task values, msg and
     * auditPhrase stay null and are passed on as null.
     */
    private static void createPurgeSchedule(String auditType,String scheduleName,String purgeAudit,Long loginUserId,String loginUser,String ipAddress) throws Exception {
        String workFlowName = scheduleName;
        String msg = null;
        String auditPhrase = null;
        int scheduleListConstantValue = 1001;
        if (auditType.equals(AuditConstants.AuditType.ResourceAudit.value)) {
            msg = "java.AuditUtils.Resource_Audit_Purge_Schedule";
            auditPhrase = I18NUserUtil.getMsg("Resource");
        } else if (auditType.equals(AuditConstants.AuditType.UserAudit.value)) {
            msg = "java.AuditUtils.User_Audit_Purge_Schedule";
            auditPhrase = I18NUserUtil.getMsg("User");
        } else if (auditType.equals(AuditConstants.AuditType.TaskAudit.value)) {
            msg = "java.AuditUtils.Task_Audit_Purge_Schedule";
            auditPhrase = I18NUserUtil.getMsg("Task");
        }
        if (!ScheduleUtil.isScheduleAvailable(scheduleName)) {
            ScheduleUtil util1 = new ScheduleUtil();
            ScheduleContext shC1 = util1.constructSystemScheduleContext(scheduleName);
            shC1.setScheduleName(scheduleName);
            shC1.setWorkFlowName(workFlowName);
            Long instanceId = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC1);
            AuditUtils.addScheduleUserMapping(instanceId, loginUserId, scheduleName);
            ViewScheduleDetails.addScheduleDisplayName(instanceId, msg, scheduleListConstantValue, true);
        }
        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, I18NUserUtil.getMsg("java.PMPReportUtils.Audit_record_is_purged_every", purgeAudit, auditPhrase));
    }

    /**
     * Builds two categories of operation rows, Account Operations and Remediation Operations, each
     * row holding the operation labels and its audit, notify, syslog, SNMP trap and purge states.
     * It then adds the recipient flags, the notify and digest settings, the purge period and the
     * date format choices to ciemJson.
     */
    public void getAuditDetails(ViewContext viewContext) throws Exception {

        JSONArray operationTypesArray = new JSONArray();
        JSONArray operationTypesJsonArray = new JSONArray();
        JSONObject jsonlist = new JSONObject();
        String userName = viewContext.getRequest().getUserPrincipal().getName();
        String reportType="CIEM_AUDIT";
        String groupId="1";
        // USERGROUPS sets isPSCUsr1 and USERS sets isPSCUsr3, both for group "1" and report type
        // CIEM_AUDIT, the pair saveAuditConf writes.
        boolean isPSCUsr1 = PMPNotificationUtils.isNotifyUsrEnabled(groupId, reportType, "USERGROUPS");
        boolean isPSCUsr3 = PMPNotificationUtils.isNotifyUsrEnabled(groupId, reportType, "USERS");
        HashMap<String, String> accountoperationTypeMap = AuditUtils.getAuditOperationType("CiemAudit", "Account", userName);
        HashMap<String, String> remediateoperationTypeMap = AuditUtils.getAuditOperationType("CiemAudit", "remediation", userName);
        // Both lists come from the same unchanged HashMap and iterate in the same order, so index
        // i names one entry in each. The key goes to translatedLanguage and drives the status
        // lookups, and the value goes to baseLanguage.
        ArrayList<String> operationTypebaseLang = new ArrayList<String>(accountoperationTypeMap.keySet());
        ArrayList<String> operationTypetransLang = new ArrayList<String>(accountoperationTypeMap.values());
        for (int i = 0; i < operationTypetransLang.size(); i++) {
            JSONObject operationTypes = new JSONObject();

            operationTypes.put("baseLanguage", operationTypetransLang.get(i));
            operationTypes.put("translatedLanguage", operationTypebaseLang.get(i));
            operationTypes.put("audit", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "AUDIT"));
            operationTypes.put("notify", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "EMAIL"));
            operationTypes.put("syslog", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "SYSLOG"));
            operationTypes.put("snmp", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "SNMPTRAP"));
            operationTypes.put("purge", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "PURGE"));
            operationTypesArray.put(operationTypes);

        }
        jsonlist.put("category", "Account Operations");
        jsonlist.put("auditList", operationTypesArray);
        operationTypesJsonArray.put(jsonlist);
        operationTypesArray = new JSONArray();
        operationTypetransLang = new ArrayList<String>(remediateoperationTypeMap.values());
        operationTypebaseLang = new ArrayList<String>(remediateoperationTypeMap.keySet());
        for (int i = 0; i < operationTypetransLang.size(); i++) {
            JSONObject operationTypes = new JSONObject();
            operationTypes.put("baseLanguage", operationTypetransLang.get(i));
            operationTypes.put("translatedLanguage", operationTypebaseLang.get(i));
            // Remediation rows read audit and notify through the boolean overload, false and true,
            // while account rows pass "AUDIT" and "EMAIL".
            operationTypes.put("audit", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", false));
            operationTypes.put("notify", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", true));
            operationTypes.put("syslog", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "SYSLOG"));
            operationTypes.put("snmp", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "SNMPTRAP"));
            operationTypes.put("purge", AuditUtils.getAuditStatus(operationTypebaseLang.get(i).toString(), "CiemAudit", "PURGE"));
            operationTypesArray.put(operationTypes);
        }
        jsonlist = new JSONObject();
        jsonlist.put("category", "Remediation Operations");

        jsonlist.put("auditList", operationTypesArray);
        operationTypesJsonArray.put(jsonlist);

         ArrayList pssconuser1 = PMPNotificationUtils.getnotifiedUsers(reportType, groupId);
         ArrayList pssunconuser1 = PMPNotificationUtils.getUnnotifiedUsers(reportType, groupId);
         ArrayList shagroups = PMPNotificationUtils.getnotifiedGroups(reportType, groupId);
         ArrayList shaUnNotifiedGroups = PMPNotificationUtils.getUnnotifiedGroups(reportType, groupId, shagroups);
         String PassShaMailId = PMPNotificationUtils.getNotifiedMailId(groupId, reportType);


        // OTHERS sets isPSCUsr2 and MAILIDS sets isPSCUsr5.
        boolean isPSCUsr2 = PMPNotificationUtils.isNotifyUsrEnabled(groupId, reportType, "OTHERS");
        boolean isPSCUsr5 = PMPNotificationUtils.isNotifyUsrEnabled(groupId, reportType, "MAILIDS");

        String notifyAudit = AuditUtils.getAuditNotify("CiemAudit");

        String digestAudit = AuditUtils.getAuditDigest("CiemAudit");
        String dateFormat = AuditUtils.getAuditPurgeDateFormat("CiemAudit", false);
        String auditPurge = AuditUtils.getAuditPurgeDateFormat("CiemAudit", true);
        String purgeSchName = "Audit_Purge";
        boolean isScheduleEnabled = true;
        Long instanceID = new Long(0);
        boolean isDispInstPres = false;
        String resAuditSchDispName = "";
        int admStatus = 0;
        // The schedule is looked up only for a real period; a missing value, "-1" or "0" skips it
        // and keeps the defaults above.
        if (auditPurge != null && !"-1".equals(auditPurge) && !"0".equals(auditPurge)) {
            instanceID = ScheduleUtil.getTaskInstanceId(purgeSchName);
            if (instanceID != null) {
                resAuditSchDispName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
                ScheduleUtil util = new ScheduleUtil();
                isDispInstPres = ViewScheduleDetails.isDisplayNameInstPresent(instanceID);
                admStatus = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceID);
                // task status 3 means the schedule is enabled
                if (admStatus == 3) {
                    isScheduleEnabled = true;
                } else {
                    isScheduleEnabled = false;
                }
            }
        }
        // The client receives "0" when no period is stored or purging is off, so a saved "-1"
        // shows as 0.
        if(auditPurge == null){
            auditPurge = "0";
        } else if("-1".equals(auditPurge)){
            auditPurge = "0";
        }
        Date date = new Date();
        JSONArray dateFormatArray = new JSONArray();
        // Adds one entry per pattern with a 1-based value, today's date in that pattern as a
        // sample, and isSelected where the value equals the stored format, so a stored "2" selects
        // the second pattern. A null or non-numeric stored format makes Long.valueOf throw and
        // stops the whole build.
        for (int i = 0; i < AuditConstants.AUDIT_DATE_FORMAT.length; i++) {
            JSONObject json = new JSONObject();
            long selectedFormat = Long.valueOf(dateFormat);
            if (selectedFormat == (i + 1)) {
                json.put("isSelected", true);
            } else {
                json.put("isSelected", false);

            }
            json.put("value", (i + 1));
            json.put("date", new SimpleDateFormat(AuditConstants.AUDIT_DATE_FORMAT[i]).format(date));
            dateFormatArray.put(json);
        }
        // Both flags come from role checks on the current request, so the same configuration can
        // render differently per user.
        ciemJson.put("mail_server_settings", viewContext.getRequest().isUserInRole(Roles.FeatureRole.get("Mail_Server_Settings").roleName));
        ciemJson.put("event_logging", viewContext.getRequest().isUserInRole(Roles.FeatureRole.get("EventLogging").roleName));
        ciemJson.put("isSlave",ClientUtil.isSlave());
        ciemJson.put("isDemo",ClientUtil.isDemo);
        ciemJson.put("isNotifyAdmins",AuditUtils.isNotifyAdmins("CiemAudit"));
        ciemJson.put("isNotifyAuditors",AuditUtils.isNotifyAuditors("CiemAudit"));
        ciemJson.put("notifyAudit",notifyAudit);
        ciemJson.put("digestAudit",digestAudit);
        ciemJson.put("notRAM",!FeatureEditionMapper.isRAMOnly());
        ciemJson.put("isPSCUsr2",isPSCUsr2);
        ciemJson.put("dateFormatArray", dateFormatArray);
        ciemJson.put("isPSCUsr5",isPSCUsr5);
        ciemJson.put("isPSCUsr3",isPSCUsr3);
        ciemJson.put("isPSCUsr1",isPSCUsr1);
        ciemJson.put("operationTypesDetails",operationTypesJsonArray);
        ciemJson.put("auditPurge",auditPurge);
        ciemJson.put("PassShaMailId",PassShaMailId);


    }
}
