/*
 * Builds the "Incident Reporting" set of compliance query reports and holds them in a static map
 * keyed by report ID. constructReports replaces that map, then builds each report's details from
 * SQL text (with %...% tokens left unresolved here), i18n title and description keys, and column
 * headings. It passes each one through mapReportDetails, which keeps only IDs in this class's
 * range, and then links two report IDs from outside that range into the same submodule.
 * populateReports and getReportsHashMap both rebuild the map before using it, so the map is null
 * until one of them or constructReports has run.
 */
package com.adventnet.passtrix.reports.complaincereports.nisqueryreports;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class IncidentReporting implements QueryReportHandler{
	
	/**
	 * Static and shared by every instance; it stays null until constructReports runs, and each
	 * later call swaps in a new map, so callers holding an older reference keep the old contents.
	 */
	public static HashMap<Long, CustomReportDetails> incidentReportingHashMap = null;
	/**
	 * Exclusive lower bound for accepted report IDs: mapReportDetails keeps 6081 through 6179 and
	 * drops 6080 itself.
	 */
	private static Long incidentReportingStartId = 6080L;
	public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();
	static {
        // Runs once when the class loads, on a throwaway instance, so that
        // initializeReportOrderForUI is invoked before any reports are constructed.
        QueryReportHandler reportHandler = new IncidentReporting();
        reportHandler.initializeReportOrderForUI();
    }
	
	@Override
	public void constructReports() {
		// A fresh handler instance is enough because mapReportDetails writes to the static map, so
		// every instance fills the same map.
		QueryReportHandler reportHandler = new IncidentReporting();
		// Recreated on each call so repeated runs do not keep stale entries; it must exist before
		// the first mapReportDetails call or put would fail on null.
		incidentReportingHashMap = new HashMap<Long, CustomReportDetails>();
		String reportFolderName = "Incident Reporting";
		//========Incident Reporting Begins=======
		Long reportID = 6081L;
		// Lists recorded sessions from the last 30 days whose LENGTH is neither '-1' nor zero. The
		// left join to PTRX_SSHMESSAGE can yield several rows per audit, and the GROUP BY
		// collapses them back to one. The CASE turns each numeric client type into a label, with
		// 'Unknown' for any unlisted code.
		String sqlQuery = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,%USERAUDIT%.OSTYPE,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( LENGTH %GREATERTHAN% '0' ) and LASTACCESSEDTIME%GREATERTHAN% %CURRENTDATE-30CONCAT% GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";
		// The same text serves as the Oracle variant; any dialect differences are carried only by
		// the %...% tokens.
		String oraQuery = sqlQuery;
		String name = reportFolderName;
		String title = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_privilage_recorded_sessions", null);
		String desc = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_privilage_recorded_sessions_desc", null);		
		// Headings must follow the SELECT aliases in order, ten here against ten aliased columns.
		String[] columnName = {"Resource Name","User Account","Operated By","IP Address","User Name","Last Accessed Time","Reason","Session Protocol","Ticket ID","Client Type"};
		// The final argument goes up by one for each report built in this method, from 1 here to 7
		// for the last PAM-only report.
		CustomReportDetails crd = QueryReportUtils.qrCreateCustomReportDetails(sqlQuery, oraQuery, name, title,desc, columnName, 1);
		reportHandler.mapReportDetails(reportID, crd);
		//========Incident Reporting Ends=======
		
		//========List of User Audits Begins=======
		reportID = 6082L;
		// User-level audits are the rows whose RESOURCENAME is 'N/A'. The operation type is shown
		// through the language mapping row with LANGUAGEID 1, newest first, limited to the last 30
		// days.
		sqlQuery = "select USERNAME as \"User Name\",OPERATEDBY as \"Operated By\",IPADDRESS as \"IP Address\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Operation Type\",LASTACCESSEDTIME as \"Last Access Time\",REASON as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND RESOURCENAME LIKE 'N/A' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-30CONCAT% ORDER BY LASTACCESSEDTIME DESC";
		oraQuery = sqlQuery;
		name = reportFolderName;
		title = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_user_audits", null);
		desc = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_user_audits_desc", null);		
		String[] columnName1 = {"User Name","Operated By","IP Address","Operation Type","Last Access Time","Reason"};
		CustomReportDetails crd1 = QueryReportUtils.qrCreateCustomReportDetails(sqlQuery, oraQuery, name, title,desc, columnName1, 2);
		reportHandler.mapReportDetails(reportID, crd1);
		//========List of User Audits Ends=======
		
		
		//========List of Resource Audits Begins=======
		reportID = 6083L;
		// Mirrors the user audit report: resource-level audits are picked by USERNAME = 'N/A'
		// instead, with the same language mapping and 30-day window.
		sqlQuery = "select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Login Name\", OPERATEDBY AS \"Operated By\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\", TRANSLATEDLANGUAGE AS \"Operation Type\",reason as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND USERNAME='N/A' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-30CONCAT% ORDER BY LASTACCESSEDTIME DESC";
		oraQuery = sqlQuery;
		name = reportFolderName;
		title = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_Resource_audits", null);
		desc = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_Resource_audits_desc", null);		
		String[] columnName2 = {"Resource Name","Login Name","Operated By","IP Address","Last Access Time","Operation Type","Reason"};
		CustomReportDetails crd2 = QueryReportUtils.qrCreateCustomReportDetails(sqlQuery, oraQuery, name, title,desc, columnName2, 3);
		reportHandler.mapReportDetails(reportID, crd2);
		//========List of Resource Audits Ends=======
		
		//========Resource Audit Configuration Details Begins=======
		reportID = 6084L;
		// Reads configuration rather than audit history, so it has no date filter. Each flag
		// becomes 'Enabled' only when it equals the %BOOLEAN_TRUE% token; any other value,
		// including null, shows as 'Disabled'. Only ResourceAudit rows are included.
		sqlQuery = "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when ISNOTIFY=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Mail Notify Status\",(case when issyslognotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Syslog Notify Status\" ,(case when issnmptrapnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"SNMP Notify Status\",(case when purgeaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Purge Audit Status\" from ptrx_auditconfiguration where audit_type='ResourceAudit' ORDER BY ptrx_auditconfiguration.operation_type;";
		oraQuery = sqlQuery;
		name = reportFolderName;
		title = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.Resource_auditConfiguration_details", null);
		desc = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.Resource_auditConfiguration_details_desc", null);		
		String[] columnName3 = {"Operation Type","Audit Status","Mail Notify Status","Syslog Notify Status","SNMP Notify Status","Purge Audit Status"};
		CustomReportDetails crd3 = QueryReportUtils.qrCreateCustomReportDetails(sqlQuery, oraQuery, name, title,desc, columnName3, 4);
		reportHandler.mapReportDetails(reportID, crd3);
		//========Resource Audit Configuration Details Ends=======
		
		//========user Audit Configuration Details Begins=======
		reportID = 6085L;
		// Identical to the resource configuration query except that it selects audit_type
		// 'UserAudit'.
		sqlQuery = "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when ISNOTIFY=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Mail Notify Status\",(case when issyslognotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Syslog Notify Status\" ,(case when issnmptrapnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"SNMP Notify Status\",(case when purgeaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Purge Audit Status\" from ptrx_auditconfiguration where audit_type='UserAudit' ORDER BY ptrx_auditconfiguration.operation_type;";
		oraQuery = sqlQuery;
		name = reportFolderName;
		title = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.user_auditConfiguration_details", null);
		desc = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.user_auditConfiguration_details_desc", null);		
		String[] columnName4 = {"Operation Type","Audit Status","Mail Notify Status","Syslog Notify Status","SNMP Notify Status","Purge Audit Status"};
		CustomReportDetails crd4 = QueryReportUtils.qrCreateCustomReportDetails(sqlQuery, oraQuery, name, title,desc, columnName4, 5);
		reportHandler.mapReportDetails(reportID, crd4);
		//========user Audit Configuration Details Ends=======
		if (FeatureEditionMapper.isPAM()) {
			//========List of Audit records of ZT Trust Score Violation Begins=======
			reportID = 6086L;
			// Built only in the PAM edition; in other editions the map ends up with five entries
			// (6081–6085) instead of seven.
			sqlQuery = NISQueryConstants.AUDIT_RECORDS_OF_ZT_TRUST_SCORE_VIOLATION;
			oraQuery = sqlQuery;
			name = reportFolderName;
			title = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.Audit_Records_of_ZT_trust_score_violation_30_days", null);
			desc = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.Audit_Records_of_ZT_trust_score_violation_30_days_desc", null);
			String[] columnName5 = {"Resource Name","Account Name","Operated By","Operation Type","IP Address","Last Access Time","Reason"};
			CustomReportDetails crd5 = QueryReportUtils.qrCreateCustomReportDetails(sqlQuery, oraQuery, name, title,desc, columnName5, 6);
			reportHandler.mapReportDetails(reportID, crd5);
			//========List of Audit records of ZT Trust Score Violation Ends=======

			//========List of Terminated privileged sessions by Zero Trust Score Violation Begins=======
			reportID = 6087L;
			// The column list below has no "Operated By", unlike the previous report, so it must
			// match the shape of this constant's query.
			sqlQuery = NISQueryConstants.TERMINATED_PRIVILEGED_SESSIONS_BY_ZERO_TRUST_30;
			oraQuery = sqlQuery;
			name = reportFolderName;
			title = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.Audit_Records_of_ZT_trust_score_violation_30_days_blocked_or_denied", null);
			desc = CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.Audit_Records_of_ZT_trust_score_violation_30_days_blocked_or_denied_desc", null);
			String[] columnName6 = {"Resource Name","Account Name","Operation Type","IP Address","Last Access Time","Reason"};
			CustomReportDetails crd6 = QueryReportUtils.qrCreateCustomReportDetails(sqlQuery, oraQuery, name, title,desc, columnName6, 7);
			reportHandler.mapReportDetails(reportID, crd6);
			//========List of Terminated privileged sessions by Zero Trust Score Violation Ends=======
		}
		// Runs last, after the map is filled; the linked reports are attached by ID to the
		// submodule and are not added to this class's map.
		reportHandler.linkDuplicateReportToSubModule();
	}

	@Override
	public void linkDuplicateReportToSubModule() {
		
		// 5802 is outside 6081–6179, so it never enters incidentReportingHashMap. It is linked
		// directly at position 8, and 5801 follows at position 9.
		Long duplicateReportID = 5802L;
		// The submodule is found by name, so this string must match reportFolderName in
		// constructReports or the link goes to whatever ID the lookup returns for a different
		// name.
		Long subModuleID = QueryReportUtils.getSubModIDBySubName("Incident Reporting");
		int index = 8;
		QueryReportsPopulator.mappingReportToSubModule(duplicateReportID, subModuleID, index);
		
		duplicateReportID = 5801L;
		subModuleID = QueryReportUtils.getSubModIDBySubName("Incident Reporting");
		index = 9;
		QueryReportsPopulator.mappingReportToSubModule(duplicateReportID, subModuleID, index);
	}

	@Override
	public void mapReportDetails(Long reportID, CustomReportDetails crd) {
		// Both bounds are exclusive. For example, 6086 passes because 6080 < 6086 < 6180, while
		// 5802 or 6180 would be dropped silently with no error.
		if(reportID > incidentReportingStartId && reportID < incidentReportingStartId+100L){
			incidentReportingHashMap.put(reportID, crd);
		}
		
	}

	@Override
	public void populateReports() {
		// Rebuilds the map first so the populator never receives null or leftover entries, then
		// hands it over under the compliance report category.
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(incidentReportingHashMap, "Report_ComplianceReport");
		
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		// Each call rebuilds everything, including re-running the submodule links, and returns the
		// newly created map rather than a cached one.
		constructReports();
		return incidentReportingHashMap;
	}
	
}
