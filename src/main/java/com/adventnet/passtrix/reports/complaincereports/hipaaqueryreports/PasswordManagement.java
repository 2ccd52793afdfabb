/*
 * Registers the "Password management" compliance query reports and links reports from outside its
 * id range into that sub-module. constructReports rebuilds the shared static map from scratch and
 * files each report under an id offset from the start id. It then attaches the linked reports.
 * populateReports hands the map to QueryReportsPopulator under "Report_ComplianceReport", and
 * getReportsHashMap returns it to the caller. Because the map is static and replaced on every
 * build, a map returned earlier keeps its old contents.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PasswordManagement implements QueryReportHandler {
    /**
     * Stays null until constructReports first runs, so mapReportDetails would throw a
     * NullPointerException if called before any build.
     */
    public static HashMap<Long, CustomReportDetails> passwordManagementReportsHashMap = null;
    /**
     * Base of this class's id window: mapReportDetails keeps only ids strictly between 6590 and
     * 6690, that is 6591 to 6689.
     */
    private static Long passwordManagementReportsStartId = 6590L;
    /**
     * Declared above the static block so it is already initialised when that block runs, since
     * static initialisers execute in source order.
     */
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
    static {
        // A throwaway instance is created at class load only to run initializeReportOrderForUI
        // once.
        QueryReportHandler object = new PasswordManagement();
        object.initializeReportOrderForUI();
    }

    /**
     * Each call discards the previous map and rebuilds every entry. The local instance only
     * reaches the interface methods, which all write to static state.
     */
    @Override
    public void constructReports(){
        QueryReportHandler object = new PasswordManagement();
        passwordManagementReportsHashMap = new HashMap<>();
        CustomReportDetails crd;
        // Report 6591 takes its query from a shared constant while its column labels are listed
        // here, so changing one side means checking the other.
        crd = QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_PASSWORDS_RESET_BY_PAM_LAST_90DAYS, "Password management",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_Change_password_report_last_90days", null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_Change_password_report_last_90days_desc", null), new String[]{"Resource Name", "Account Name", "Resource Type", "Operation Type", "Lastaccessedtime"}, 92);
        object.mapReportDetails(passwordManagementReportsStartId + 1, crd);

        // Rows are picked by exact text on operation type and reason, so audit entries worded
        // differently are not counted. The %…% markers stay in the query text; nothing here
        // resolves them.
        crd = QueryReportUtils.qrCreateCustomReportDetails("select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='Bulk Resource Modification Performed' and ptrx_useraudit.reason ='Bulk password reset triggered.' and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  order by ptrx_useraudit.username", "Password management",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_bulk_password_reset_last_90days", null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_bulk_password_reset_last_90days_desc", null), new String[]{"Resource Name", "User Account Name", "Action Performed", "Time Stamp", "IpAddress","Reason"},  93);
        object.mapReportDetails(passwordManagementReportsStartId + 2, crd);

        // Lists only the display names of schedules whose type id is 102.
        crd = QueryReportUtils.qrCreateCustomReportDetails("select ptrx_scheduledisplayname.displayname as \"Group Name\" from ptrx_scheduledisplayname where scheduletypeid = 102 order by ptrx_scheduledisplayname.displayname", "Password management",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.reports.grp_passwd_rotation_report", null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.reports.grp_passwd_rotation_report_desc", null),new String[]{"Group Name"}, 94);
        object.mapReportDetails(passwordManagementReportsStartId + 3, crd);

        // Runs last, so linking repeats after this class's own reports are mapped, on every
        // rebuild.
        object.linkDuplicateReportToSubModule();
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // Out-of-window ids are dropped without error. For example, 6590 + 1 = 6591 is kept, while
        // 6590 itself or 6690 would be ignored.
        if(reportId > passwordManagementReportsStartId && reportId < (passwordManagementReportsStartId + 100)) {
            passwordManagementReportsHashMap.put(reportId, crd);
        }
    }

    /**
     * Builds first, so the populator always receives a freshly created map.
     */
    @Override
    public void populateReports(){
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(passwordManagementReportsHashMap, "Report_ComplianceReport");
    }

    /**
     * Rebuilds before returning, so every call yields a new map instance.
     */
    @Override
    public HashMap<Long,CustomReportDetails> getReportsHashMap(){
        constructReports();
        return passwordManagementReportsHashMap;
    }

    /**
     * Attaches reports 5619 and 5101, whose ids lie outside this window, to the sub-module found
     * by the same "Password management" literal used when the reports above were created.
     */
    @Override
    public void linkDuplicateReportToSubModule() {
        QueryReportsPopulator.mappingReportToSubModule(5619L, QueryReportUtils.getSubModIDBySubName("Password management"), 91);
        QueryReportsPopulator.mappingReportToSubModule(5101L, QueryReportUtils.getSubModIDBySubName("Password management"), 17);
    }
}
