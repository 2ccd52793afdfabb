/*
 * Saves the offline-access settings submitted from a form. It loads the stored offline settings,
 * or the defaults when none are stored, and compares each request parameter against them to build
 * a comma-joined audit reason. It then writes the new values through
 * PMPOfflineUtils.updateOfflineSettings and records one user audit entry per change. Depending on
 * the HTML and resource-group choices, it may call disableSchedules, which pauses an active
 * scheduler task and audits each matching display-name row. The outcome goes back as a success
 * flag and a localized message through WebViewAPI.sendResponse.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Class to Save the Export Settings for Offline Access
 */
public class ConfigureOffline extends DefaultViewController implements WebConstants{

    /**
     * Receives a SEVERE entry only when saving the settings or auditing them fails inside the try
     * block.
     */
    private static Logger logger = Logger.getLogger(ConfigureOffline.class.getName());

    /**
     * The reason string is built before the save, so each comparison sees the values in force
     * before this request. Each change appends ", " plus a message, so the string starts with a
     * separator that the later split turns into an empty first element.
     */
    public ActionForward processViewEvent(ViewContext viewCtx,HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {

        String loginUser = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        boolean isSuccess = true;
        String reason = "";

        viewCtx.getModel().getViewName();

            // Falls back to the default settings when nothing is stored, so the comparisons below
            // have stored values to check against.
            Hashtable hash = PMPOfflineUtils.getOfflineSettings();

            if((hash == null) || ((hash != null) && hash.isEmpty())){
                hash = PMPOfflineUtils.getDefaultOfflineSettings();
            }

            // Checkbox parameters arrive only when ticked, so presence rather than value sets the
            // flag; for example, IS_XLS=on and IS_XLS=x both become "true".
            String isXLS = request.getParameter("IS_XLS");
            if(isXLS != null){
                isXLS = "true";
            }
            else{
                isXLS = "false";
            }
            // A reason is appended only when the stored flag differs from the submitted one; an
            // unchanged flag adds nothing to the audit.
            if(hash != null && (Boolean)hash.get("IS_XLS") != Boolean.valueOf(isXLS)){
                if(isXLS.equals("true")){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_as_XLS");
                }
                else {
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_as_XLS_disabled");
                }
            }

            String incPass = request.getParameter("includePasswd");
            if(incPass != null){
                incPass = "true";
            }
            else{
                incPass = "false";
            }
            if(hash != null && ((Boolean)hash.get("IS_PASSWORD") != Boolean.valueOf(incPass))){
                if(incPass.equals("true")){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Passwords_are");
                }
                else {
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Passwords_are_not");
                }
            }

            String isCert = request.getParameter("IS_CERT");
            isCert = (isCert != null) ? "true" : "false";

            if(hash != null && ((Boolean)hash.get("IS_CERT") != Boolean.valueOf(isCert))){
                if(isCert.equals("true")){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_Files_XLS");
                }
                else {
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_Files_disabled");
                }
            }


            // Unlike the other flags, IS_HTML is read by its value: any value other than "true"
            // becomes "false". An absent parameter stays null, which Boolean.valueOf treats as
            // false in the comparison below.
            String isHTML = request.getParameter("IS_HTML");
            if(isHTML != null){
                if(!isHTML.equals("true")) {
                    isHTML = "false";
                }
            }

            if(hash != null && ((Boolean)hash.get("IS_HTML") != Boolean.valueOf(isHTML))){
                if(Boolean.valueOf(isHTML)){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_as");
                }
                else {
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Export_as_disabled");
                }
            }

            boolean isHome = false;
            boolean isRes = false;
            boolean isRG = false;

            // The tab flags are set by the presence of the parameter and compared with the stored
            // IS_HOME, IS_RES and IS_RG values.
            String isHomeTab = request.getParameter("HOMETAB");
            if(isHomeTab != null){
                isHome = true;
            }
            String isResTab = request.getParameter("RESTAB");
            if(isResTab != null){
                isRes = true;
            }

            String isRGTab = request.getParameter("RGTAB");
            if(isRGTab != null){
                isRG = true;
            }

            // The stored policy is kept as PASSWDRULEID and resolved to a name so it can be
            // compared with the submitted policy name; the audit message carries both the old and
            // the new name.
            String policy = request.getParameter("PASSWD_RULE");
            if(hash != null){
                String oldPolicy = PMPUtils.getPolicyName((Long)hash.get("PASSWDRULEID"));
                if(!oldPolicy.equals(policy)){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_password_policy_modified", oldPolicy,policy);
                }
            }

            if(hash != null && (((Boolean)hash.get("IS_HOME")).booleanValue() != isHome)){
                if(isHome){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_home_tab");
                }
                else {
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_home_tab_disabled");
                }
            }
            if(hash != null && (((Boolean)hash.get("IS_RES")).booleanValue() != isRes)){
                if(isRes){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_resources_tab");
                }
                else {
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_resources_tab_disabled");
                }
            }
            if(hash != null && (((Boolean)hash.get("IS_RG")).booleanValue() != isRG)){
                if(isRG){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_rg_tab");
                }
                else {
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_rg_tab_disabled");
                }
            }
            // LOGOUT_TIME is parsed as a long to compare with the stored AUTO_LOGOUT. A
            // non-numeric value throws NumberFormatException here, outside the try block, so it
            // propagates out of processViewEvent instead of producing the error message.
            String logoutTime = request.getParameter("LOGOUT_TIME");
            if(hash != null) {
                long lTime =(Long)hash.get("AUTO_LOGOUT");
                if( lTime != new Long(logoutTime).longValue()){
                    reason += ", "+I18NUserUtil.getMsg("java.client.action.ConfigureOffline_automatic_modified");
                }
            }
            String message = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Offline_Settings");
            try{

                // Only the save and the steps after it sit inside the try. A failure there sets
                // the error message and isSuccess=false rather than throwing.
                PMPOfflineUtils.updateOfflineSettings(isXLS,incPass,isCert,isHTML,policy,logoutTime,isHome,isRes,isRG);

                // Runs when HTML export and RGTAB="true" are not both present, and either the HTML
                // flag changed or RGTAB is not "true". For example, with RGTAB="true", turning
                // HTML off pauses the schedules, while leaving HTML off unchanged does not.
                if((hash != null) && (((Boolean)hash.get("IS_HTML") != Boolean.valueOf(isHTML)) || !Boolean.valueOf(isRGTab)) && (!Boolean.valueOf(isHTML) || !Boolean.valueOf(isRGTab))){
                    String scheduleName = "Export_HTML_Group_*";
                    // A null userID adds no creator or group filter, so every display-name row for
                    // the matching task is processed.
                    disableSchedules(null,scheduleName,loginUser,ipAddress, false);
                }
                // Splitting on commas yields an empty first element from the leading separator;
                // empty entries are skipped and the rest are audited from last to first. A message
                // that itself contains a comma is split into separate entries. An empty reason
                // gives a single audit entry with no reason text.
                String[] reasons = reason.split(",");
                if((reasons != null) && !reason.equals("")){
                    for(int i=reasons.length-1;i>=0;i--){
                        if(!reasons[i].equals("")){
                            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.offlineAccessConfigured, reasons[i]);
                        }
                    }
                }else{
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.offlineAccessConfigured );
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                logger.log(Level.SEVERE, "Exception while configuring offline settings...", ex);
                message = I18NUserUtil.getMsg("java.client.action.ConfigureOffline_Error_Offline_Settings");
                isSuccess = false;
            }

            return WebViewAPI.sendResponse(request, response, isSuccess,message,null);
    }
    /**
     * Acts only when the scheduler reports status "Success" and ADMIN_STATUS equals 3; otherwise
     * it returns without changes. A non-null userID limits the rows to schedules created by that
     * user, or, when isUserGroup is set, to creators who belong to the offline-settings user group
     * with that id.
     */
    public static void disableSchedules(Long userID, String scheduleName, String loginUser, String ipAddress, boolean isUserGroup) throws Exception{
        JSONObject taskInputDet = PasstrixAPIFactory.getSchedulerAPI().getTaskInputDetailsByScheduleName(scheduleName);
        if("Success".equals(taskInputDet.get("status"))) {
            Object o = taskInputDet.get("ADMIN_STATUS");
            // admin status 3: schedule is active
            if(o.equals(3)){
                SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_ScheduleDisplayName"));
                selQuery.addSelectColumn(new Column("Ptrx_ScheduleDisplayName", "INSTANCEID"));
                selQuery.addSelectColumn(new Column("Ptrx_ScheduleDisplayName", "DISPLAYNAME"));
                selQuery.addSelectColumn(new Column("Ptrx_ScheduleUserMapping", "INSTANCEID"));
                selQuery.addSelectColumn(new Column("Ptrx_ScheduleUserMapping", "CREATEDUSERID"));
                // The inner join keeps only display names that have a creator mapping, so a
                // schedule with no mapping row is never paused here.
                Join join = new Join("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleUserMapping", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, Join.INNER_JOIN);
                selQuery.addJoin(join);

                Criteria scheduleNameCrit = new Criteria(new Column("Ptrx_ScheduleDisplayName", "INSTANCEID"), taskInputDet.get("INSTANCEID"), QueryConstants.EQUAL);
                if( userID != null ) {
                    if(!isUserGroup) {
                        Criteria scheduleCreateCrit = new Criteria(new Column("Ptrx_ScheduleUserMapping", "CREATEDUSERID"), userID, QueryConstants.EQUAL);
                        scheduleNameCrit = scheduleNameCrit.and(scheduleCreateCrit);
                    } else {

                        Join join2 = new Join("Ptrx_ScheduleUserMapping", "Ptrx_UserGroupMembers", new String[]{"CREATEDUSERID"}, new String[]{"USERID"}, Join.INNER_JOIN);
                        selQuery.addJoin(join2);
                        selQuery.addSelectColumn(new Column("Ptrx_UserGroupMembers", "USERGROUPID"));
                        selQuery.addJoin(new Join("Ptrx_UserGroupMembers", "Ptrx_OfflineUGSettings", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, Join.INNER_JOIN));
                        selQuery.addSelectColumn(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"));

                        Criteria scheduleCreateCrit = new Criteria(new Column("Ptrx_OfflineUGSettings", "USERGROUPID"), userID, QueryConstants.EQUAL);
                        scheduleNameCrit = scheduleNameCrit.and(scheduleCreateCrit);
                    }
                }

                selQuery.setCriteria(scheduleNameCrit);

                // Each returned display-name row triggers the pause call on the task's INSTANCEID
                // and one resource audit named "displayName (Schedule)". When no rows come back,
                // nothing is paused or audited.
                DataObject dobj = PersistenceHandler.persistence.get(selQuery);
                if(dobj.containsTable("Ptrx_ScheduleDisplayName")) {
                    Iterator iterator = dobj.getRows("Ptrx_ScheduleDisplayName");
                    while(iterator.hasNext()) {
                        Row row = (Row)iterator.next();
                        // admin status 4: schedule is paused
                        PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, taskInputDet.getLong("INSTANCEID"), 4, null);
                        Row scheduleDisplayRow = dobj.getRow("Ptrx_ScheduleDisplayName", row);
                        String displayName = scheduleDisplayRow.getString("DISPLAYNAME");
                        displayName = displayName.concat(" (").concat(I18NUtil.getMsg("java.PasswordRotationController.Schedule")).concat(")");

                        PersistenceHandler.resourceAudit(displayName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.scheduleDisabled, I18NUtil.getMsg("java.audit.export_periodic.diable.reason"));
                    }
                }
            }
        }
    }
}
