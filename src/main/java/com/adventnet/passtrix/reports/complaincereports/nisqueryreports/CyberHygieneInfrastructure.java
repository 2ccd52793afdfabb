/*
 * Builds the report definitions for the Cyber Hygiene-Infrastructure sub-module. It creates four
 * new reports in a shared static map and attaches ten existing reports to the same sub-module by
 * ID. constructReports is the hub: it replaces the map, adds each new definition through
 * mapReportDetails, then calls linkDuplicateReportToSubModule. populateReports and
 * getReportsHashMap both rebuild through constructReports first, so the map is non-null only after
 * one of them has run. All state is static, so it does not matter which instance does the work.
 */
package com.adventnet.passtrix.reports.complaincereports.nisqueryreports;

import com.adventnet.passtrix.QueryReportConstants;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class CyberHygieneInfrastructure implements QueryReportHandler {
    /**
     * Stays null until constructReports runs. Each run swaps in a new map, so a caller holding the
     * old reference keeps the old contents.
     */
    public static HashMap<Long, CustomReportDetails> cyberHygieneInfrastructureHashMap = null;
    /**
     * Lower bound of the ID window used by mapReportDetails: only 6001 to 6099 are stored, and
     * 6000 and 6100 are both rejected.
     */
    private static Long NIS_REPORT_START_ID = 6000L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
    static {
        // Runs once on first class load, on a throwaway instance, before any caller can reach
        // constructReports.
        QueryReportHandler qrRpt = new CyberHygieneInfrastructure();
        qrRpt.initializeReportOrderForUI();
    }

    @Override
    public void constructReports() {
        // The map must be replaced before the first mapReportDetails call, which would otherwise
        // throw NullPointerException on a null field; a fresh map also drops entries from an
        // earlier run.
        cyberHygieneInfrastructureHashMap = new HashMap<Long, CustomReportDetails>();
        QueryReportHandler qrRpt = new CyberHygieneInfrastructure();
        // Each qrCreateCustomReportDetails call takes two query texts (where they differ, the
        // second is written in SQL Server syntax), the sub-module name, a localized title and
        // description, column headers and a trailing integer. Across this method and
        // linkDuplicateReportToSubModule those integers run from 1 to 14 with no gap or repeat.
        qrRpt.mapReportDetails(6001l, QueryReportUtils.qrCreateCustomReportDetails(QueryReportConstants.resourceWithAccounts, QueryReportConstants.resourceWithAccounts,"Cyber Hygiene-Infrastructure" , CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.ResourceWithAccounts",null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.ResourceWithAccountsDesc",null), new String[] {"Resource Name","Account Name","Notes","Type","Location", "Description","Owner" }, 1));
        qrRpt.mapReportDetails(6002l, QueryReportUtils.qrCreateCustomReportDetails(QueryReportConstants.allAdminUsers,QueryReportConstants.allAdminUsersMssql,"Cyber Hygiene-Infrastructure",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.allAdminUsers",null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.CustomReportUtils.allAdminUsersDesc",null) , new String[] { "Username", "Full Name", "Role", "EMail","Landline No" }, 2));

        // Uses the same text for both dialects: task audit rows for the schedule named
        // FWBackupSchedule, sorted by task name, with aliases matching the five headers.
        qrRpt.mapReportDetails(6003l, QueryReportUtils.qrCreateCustomReportDetails("select taskname as \"Task Name\",createdby as \"Created By\" ,schedule_start_time as \"Schedule Start Time\",schedule_finish_time as \"Schedule Finish Time\",status as \"Status\" from ptrx_taskaudit where schedulename ='FWBackupSchedule' order by taskname" ,  "select taskname as \"Task Name\",createdby as \"Created By\" ,schedule_start_time as \"Schedule Start Time\",schedule_finish_time as \"Schedule Finish Time\",status as \"Status\" from ptrx_taskaudit where schedulename ='FWBackupSchedule' order by taskname" ,"Cyber Hygiene-Infrastructure",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.DBbackup_audit_data",null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.DBbackup_audit_data_desc",null) , new String[] { "Task Name", "Created By", "Schedule Start Time","Schedule Finish Time","Status" }, 3));

        // Audit rows joined to the session mapper are grouped per recorded session and help desk
        // request, and MIN picks one value per column. Duration is the span from first to last
        // access, e.g. 10:00:00 to 10:45:30 gives 00:45:30. The first text formats it with
        // TO_CHAR; the second takes DATEDIFF in seconds (2730), adds them to time zero with
        // DATEADD and prints style 108 hh:mi:ss. The second also groups and sorts by resource
        // name. Client codes 1–17 and 19 get names, and any other code shows Unknown.
        qrRpt.mapReportDetails(6004l, QueryReportUtils.qrCreateCustomReportDetails("SELECT MIN(resourcename) as \"Resource Name\", MIN(loginname) as \"User Account\", MIN(operatedby) as \"Operated By\", MIN(ipaddress) as \"IP Address\", MIN(luser) as \"User Name\", MIN(lastaccessedtime) as \"Last Accessed Time\", MIN(reason) as \"Reason\", ( SELECT helpdeskrequestid FROM %USERAUDIT% WHERE %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.recordedsessionauditid ) as \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\", TO_CHAR( MAX(lastaccessedtime) - MIN(lastaccessedtime), 'HH24:MI:SS' ) as \"Duration\" FROM %USERAUDIT% INNER JOIN %AUTOLOGONSESSIONMAPPER% ON %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.auditid GROUP BY %AUTOLOGONSESSIONMAPPER%.RecordedSessionAuditID, %USERAUDIT%.helpdeskrequestid" ,  "SELECT MIN(resourcename) as \"Resource Name\", MIN(loginname) as \"User Account\", MIN(operatedby) as \"Operated By\", MIN(ipaddress) as \"IP Address\", MIN(luser) as \"User Name\", MIN(lastaccessedtime) as \"Last Accessed Time\", MIN(reason) as \"Reason\", ( SELECT helpdeskrequestid FROM %USERAUDIT% WHERE %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.recordedsessionauditid ) as \"Ticket ID\",  ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\", CONVERT(VARCHAR(8), DATEADD(SECOND, DATEDIFF(SECOND, MIN(lastaccessedtime), MAX(lastaccessedtime)), 0), 108) AS  \"Duration\" FROM %USERAUDIT% INNER JOIN %AUTOLOGONSESSIONMAPPER% ON %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.auditid GROUP BY %AUTOLOGONSESSIONMAPPER%.RecordedSessionAuditID, %USERAUDIT%.helpdeskrequestid ,%USERAUDIT%.resourcename order by resourcename" ,"Cyber Hygiene-Infrastructure",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.session.session_duration",null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.session.session_duration_desc",null) , new String[] { "Resource Name","User Account", "Operated By" , "IP Address","User Name","Last Accessed Time","Reason","Ticket ID","Client Type","Duration" }, 12));

        // Link Cyber Hygeine-Infrastructure cards to Cyber Hygeine-Infrastructure sub Module
        qrRpt.linkDuplicateReportToSubModule();
    }

    @Override
    public void linkDuplicateReportToSubModule() {
        // These IDs lie outside the 6001–6099 window, so mapReportDetails would drop them; they
        // are linked by ID instead, with the sub-module looked up by name on each of the ten
        // calls.
        QueryReportsPopulator.mappingReportToSubModule(5507l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),4);
        QueryReportsPopulator.mappingReportToSubModule(5511l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),5);
        QueryReportsPopulator.mappingReportToSubModule(5508l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),6);
        QueryReportsPopulator.mappingReportToSubModule(5802l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),7);
        QueryReportsPopulator.mappingReportToSubModule(5801l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),8);
        QueryReportsPopulator.mappingReportToSubModule(5617l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),9);
        QueryReportsPopulator.mappingReportToSubModule(5631l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),10);
        QueryReportsPopulator.mappingReportToSubModule(5632l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),11);
        // Position 12 belongs to report 6004 in constructReports, so the sequence jumps from 11 to
        // 13.
        QueryReportsPopulator.mappingReportToSubModule(5402l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),13);
        QueryReportsPopulator.mappingReportToSubModule(5633l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Infrastructure"),14);

    }


    @Override
    public void mapReportDetails(Long reportId , CustomReportDetails crd) {
        // Both Long values unbox here, so a null reportId throws NullPointerException. An ID
        // outside the window is dropped silently: 6004 is stored, while 5507 would be ignored.
        if (reportId > NIS_REPORT_START_ID && reportId < NIS_REPORT_START_ID+100) {
            cyberHygieneInfrastructureHashMap.put(reportId , crd);
        }
    }


    @Override
    public void populateReports() {
        // Rebuilding first makes sure the map is non-null and current before it is passed on; it
        // also re-runs all ten sub-module links.
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(cyberHygieneInfrastructureHashMap,"Report_ComplianceReport");


    }

    @Override
    public HashMap<Long , CustomReportDetails> getReportsHashMap() {
        // Every call rebuilds and re-links, so repeated calls return a different map object
        // holding the same four entries.
        constructReports();
        return cyberHygieneInfrastructureHashMap;
    }
}
