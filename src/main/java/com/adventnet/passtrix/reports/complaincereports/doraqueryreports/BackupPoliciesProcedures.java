/*
 * Builds the compliance reports of the "Backup policies and procedures" sub module and hands them
 * to QueryReportsPopulator. Each call to populateReports or getReportsHashMap runs
 * constructReports. That method replaces the shared static map and fills it through
 * mapReportDetails with six reports keyed 6803 to 6808. It then links the existing report 6003
 * into the same sub module. Because the map is static, every instance reads and writes the same
 * one, so callers see the latest rebuild.
 */
package com.adventnet.passtrix.reports.complaincereports.doraqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class BackupPoliciesProcedures implements QueryReportHandler
{
	/**
	 * Shared by all instances, and null until constructReports first runs, so mapReportDetails
	 * must not be called before that.
	 */
	public static HashMap<Long, CustomReportDetails> backupPoliciesProceduresReportDetailsHashMap = null;
	/**
	 * Lower bound of this handler's id band: mapReportDetails keeps only ids strictly between this
	 * value and this value plus 50, that is 6801 to 6849.
	 */
	private static Long backupPoliciesProceduresReportStartId = 6800L;
	 /**
	  * Stays empty in this class, because initializeReportOrderForUI adds nothing to it.
	  */
	 public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

    static {
		// Runs once when the class loads; an instance is needed only because
		// initializeReportOrderForUI is an instance method, and here that method does nothing.
		QueryReportHandler object = new BackupPoliciesProcedures();
		object.initializeReportOrderForUI();
    }

	@Override
	public void initializeReportOrderForUI() {
    }

	/**
	 * This method is used to create a instance to CustomreportDetails and map them to the reportFunctions and subModItIds
	 * */
	@Override
	public void constructReports() 
	{

		// A fresh map on each call discards reports from any earlier build, so repeated calls
		// never leave stale entries behind.
		backupPoliciesProceduresReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();

		// Using a separate instance still fills the map just assigned, because mapReportDetails
		// writes to the static field that all instances share.
		QueryReportHandler qrh = new BackupPoliciesProcedures();

		// Lists tasks of the FWBackupSchedule schedule whose finish time lies between the two
		// percent-delimited date tokens, ordered by task name; the header array repeats the column
		// aliases in select order, so any change to the select list needs the same change there.
		qrh.mapReportDetails(6803L,QueryReportUtils.qrCreateCustomReportDetails("select taskname as \"Task Name\",createdby as \"Created By\" ,schedule_start_time as \"Schedule Start Time\",schedule_finish_time as \"Schedule Finish Time\",status as \"Status\" from ptrx_taskaudit where schedulename ='FWBackupSchedule' and Ptrx_TaskAudit.SCHEDULE_FINISH_TIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% order by taskname",
				"Backup policies and procedures", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.DBbackup_audit_data_last_30days", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.DBbackup_audit_data_last_30days_desc", null),new String[]{"Task Name","Created By","Schedule Start Time","Schedule Finish Time","Status"}, 3));
		
		// Takes its SQL from a shared constant instead of inline text, so the six headers must
		// stay aligned with whatever columns that constant selects.
		qrh.mapReportDetails(6804L,QueryReportUtils
				.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_RESOURCE_EXPORTED,
						"Backup policies and procedures",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_report_about_export_passwords_last_90days", null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_report_about_export_passwords_last_90days_desc",
								null),
						new String[] { "Resource Name", "User Account Name", "Action Performed", "Time Stamp",
								"IpAddress", "Reason" },
						4));
		
		// Picks audit rows whose USERNAME is 'N/A' on servers of type 'roserver' newer than the
		// 90-day token, newest first; LANGUAGEID=1 keeps a single translated operation label per
		// row instead of one row per language.
		qrh.mapReportDetails(6805L,QueryReportUtils
				.qrCreateCustomReportDetails("select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Login Name\", OPERATEDBY AS \"Operated By\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\", TRANSLATEDLANGUAGE AS \"Operation Type\",reason as \"Reason\",ptrx_serverinfo.server_dns \"Server Name\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND USERNAME='N/A' and ptrx_serverinfo.server_type='roserver' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-90CONCAT% ORDER BY LASTACCESSEDTIME DESC",
						"Backup policies and procedures",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_ro_server_resource_audit_last_90days", null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_ro_server_resource_audit_last_90days_desc", null),
						new String[] { "Resource Name", "Login Name", "Operated By", "IP Address",
								"Last Access Time", "Operation Type", "Reason","Server Name" },
						5));

		// The user-side counterpart of 6805: rows whose RESOURCENAME is 'N/A', still limited to
		// 'roserver' servers; LIKE with no wildcard matches the same rows as equality would.
		qrh.mapReportDetails(6806L,QueryReportUtils
				.qrCreateCustomReportDetails("select USERNAME as \"User Name\",OPERATEDBY as \"Operated By\",IPADDRESS as \"IP Address\","
						+ "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Operation Type\",LASTACCESSEDTIME as \"Last Access Time\",REASON as \"Reason\",ptrx_serverinfo.server_dns \"Server Name\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on "
						+ " Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id "
						+ " WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND RESOURCENAME LIKE 'N/A' and  ptrx_serverinfo.server_type='roserver' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-90CONCAT% ORDER BY LASTACCESSEDTIME DESC",
						"Backup policies and procedures",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_ro_server_user_audit_last_90days", null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_ro_server_user_audit_last_90days_desc", null),
						new String[] { "User Name", "Operated By", "IP Address", "Operation Type", "Last Access Time",
								"Reason","Server Name" },
						6));

		// Same query as 6806 with the server type switched to 'secondary-sdms', so 6806 and 6807
		// are the user audits and 6805 and 6808 the resource audits for the two server types.
		qrh.mapReportDetails(6807L,QueryReportUtils
				.qrCreateCustomReportDetails("select USERNAME as \"User Name\",OPERATEDBY as \"Operated By\",IPADDRESS as \"IP Address\","
						+ "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Operation Type\",LASTACCESSEDTIME as \"Last Access Time\",REASON as \"Reason\",ptrx_serverinfo.server_dns \"Server Name\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on "
						+ " Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id "
						+ " WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND RESOURCENAME LIKE 'N/A'  and ptrx_serverinfo.server_type='secondary-sdms' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-90CONCAT% ORDER BY LASTACCESSEDTIME DESC",
						"Backup policies and procedures",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_node_server_user_audit_last_90days", null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_node_server_user_audit_last_90days_desc", null),
						new String[] { "User Name", "Operated By", "IP Address", "Operation Type", "Last Access Time",
								"Reason","Server Name" },
						7));
		
		// Same query as 6805 except for the 'secondary-sdms' server type.
		qrh.mapReportDetails(6808L,QueryReportUtils
				.qrCreateCustomReportDetails("select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Login Name\", OPERATEDBY AS \"Operated By\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\", TRANSLATEDLANGUAGE AS \"Operation Type\",reason as \"Reason\",ptrx_serverinfo.server_dns \"Server Name\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND USERNAME='N/A' and ptrx_serverinfo.server_type='secondary-sdms' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-90CONCAT% ORDER BY LASTACCESSEDTIME DESC",
						"Backup policies and procedures",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_node_server_resource_audit_last_90days", null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.HIPAAReportUtil.list_of_node_server_resource_audit_last_90days_desc", null),
						new String[] { "Resource Name", "Login Name", "Operated By", "IP Address",
								"Last Access Time", "Operation Type", "Reason","Server Name" },
						8));
		// Runs after the six mappings, and registers a report whose id lies outside the band
		// checked by mapReportDetails, so it never enters the map built above.
		qrh.linkDuplicateReportToSubModule();

	}
	
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
		// Both bounds are strict, so 6800 and 6850 are rejected; any id outside the band is
		// dropped without an error, and a new report only appears if it takes an id from 6801 to
		// 6849.
		if(reportId > this.backupPoliciesProceduresReportStartId && reportId < this.backupPoliciesProceduresReportStartId + 50L)
			this.backupPoliciesProceduresReportDetailsHashMap.put(reportId, crd);
	}

	@Override
	public void populateReports() {
		// The map has to be rebuilt before it is passed on, since it is null before the first
		// build.
		this.constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(this.backupPoliciesProceduresReportDetailsHashMap, "Report_ComplianceReport");
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		// Rebuilding here also repeats the sub module link on every call; the returned object is
		// the live static map, so a caller's changes show in later reads until the next rebuild.
		this.constructReports();
		return this.backupPoliciesProceduresReportDetailsHashMap;
	}

	/**
	 * Report 6003 is only linked here, with the trailing number 1, a value that the reports built
	 * above (3 to 8) do not reuse.
	 */
	@Override
	public void linkDuplicateReportToSubModule() {
		//Already ready reports
		QueryReportsPopulator.mappingReportToSubModule(6003L,QueryReportUtils.getSubModIDBySubName("Backup policies and procedures"),1);

	}

}
