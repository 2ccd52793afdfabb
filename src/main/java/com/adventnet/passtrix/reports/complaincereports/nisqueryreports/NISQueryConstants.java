/*
 * Holds the SQL text behind a set of compliance reports as string constants: backup task history,
 * auto-approval resources, session and recording lists, audit listings, audit configuration and
 * zero-trust terminations. Several queries splice in localized audit operation names, fetched once
 * through CustomReportUtils.getI18nMsg while the class initializes, so those values are fixed for
 * the life of the loaded class. Many strings also carry %NAME% tokens such as %BOOLEAN_TRUE%,
 * %GREATERTHAN% and %CURRENTDATE-30CONCAT%, which are not valid SQL as written and must be
 * substituted before a query runs. Each result column gets a quoted alias, and that alias serves
 * as the report's column header.
 */
package com.adventnet.passtrix.reports.complaincereports.nisqueryreports;

import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.complaincereports.pciqueryreports.PCIReportsQueryConstants;

public class NISQueryConstants {
	/**
	 * The three localized operation names feed the IN list of LIST_OF_AUDITS_FOR_SSPE. Static
	 * fields initialize in textual order, so this array must stay declared above that constant, or
	 * it would still be null when the query string is built.
	 */
	private static final String[] SSPE_OP_TYPES = {
			CustomReportUtils.getI18nMsg(false, "java.AuditConstants.selfServicePrivilegeElevationConfigured", null),
			CustomReportUtils.getI18nMsg(false, "jsp.resources.CreateResource.Configure_Privilege_Accounts", null),
			CustomReportUtils.getI18nMsg(false, "java.AuditConstants.selfServicePrivilegeElevationRemoved", null) };

	/**
	 * Lists runs of the task scheduled under the fixed name 'FWBackupSchedule' only, sorted by
	 * task name rather than by time.
	 */
	public static final String DATABASE_BACKUP_REPORT_AUDIT_REPORT = "select taskname as \"Task Name\",createdby as \"Created By\" ,schedule_start_time as \"Schedule Start Time\",schedule_finish_time as \"Schedule Finish Time\",status as \"Status\" from ptrx_taskaudit where schedulename ='FWBackupSchedule' order by taskname";

	/**
	 * The WHERE clause already requires both STATUS and auto_approve to be true, so the "Auto
	 * Approval" column is a constant 'Enabled'. The inner joins drop resources with no system
	 * membership row, and a resource with several membership rows is listed once per row.
	 */
	public static final String RESOURCE_CONFIGURED_WITH_AUTO_APPROVAL_MECHANISM = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" ,'Enabled' as \"Auto Approval\" from ptrx_accesscontrol inner join PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.accesscontrol_id =ptrx_accesscontrol.accesscontrol_id INNER JOIN Ptrx_Resource on PTRX_RESOURCEACCESSCONTROL.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and PTRX_ACCESSCONTROL.auto_approve=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME;";

	/**
	 * The Ptrx_LanguageMapping join filtered to LANGUAGEID=1 keeps one mapping row per operation
	 * type, so rows are not repeated for each language. The text from convertArrayToString goes
	 * directly between the IN parentheses, so it must produce a comma-separated list of SQL
	 * literals.
	 */
	public static final String LIST_OF_AUDITS_FOR_SSPE = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_auditconfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"last Access Time\",ptrx_useraudit.ostype as \"Resource Type\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and ptrx_auditconfiguration.operation_type in ("
			+ PCIReportsQueryConstants.convertArrayToString(SSPE_OP_TYPES) + ") order by ptrx_useraudit.resourcename";

	/**
	 * Returns only sessions whose recorded-session row is flagged alive, with no date window; the
	 * %RECORDEDSESSIONINFO% token stands in for the table name in the FROM clause, the join and
	 * the column references alike.
	 */
	public static final String LIST_OF_ACTIVE_SESSIONS = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where %RECORDEDSESSIONINFO%.isalive=%BOOLEAN_TRUE% order by ptrx_useraudit.resourcename;";

	/**
	 * Same columns as the active-session list, but filtered on last access time against the 30-day
	 * date token instead of on the alive flag, so ended sessions are included.
	 */
	public static final String LIST_OF_SESSIONS_LAST_30 = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% order by ptrx_useraudit.resourcename;";

	/**
	 * The localized "session terminated" text is placed inside single quotes without escaping, so
	 * it must contain no quote character for the statement to parse. It is compared to
	 * operation_type, so it has to match the stored operation name exactly.
	 */
	public static final String LIST_OF_SESSIONS_TERMINATED = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_auditconfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"last Access Time\",ptrx_useraudit.ostype as \"Resource Type\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and ptrx_auditconfiguration.operation_type ='"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Session_Terminated", null)+"' order by ptrx_useraudit.resourcename";

	/**
	 * Identical to LIST_OF_SESSIONS_TERMINATED plus the 30-day last-access filter.
	 */
	public static final String LIST_OF_SESSIONS_TERMINATED_LAST_30 = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_auditconfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"last Access Time\",ptrx_useraudit.ostype as \"Resource Type\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and ptrx_auditconfiguration.operation_type ='"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Session_Terminated", null)+"' and ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% order by ptrx_useraudit.resourcename";

	/**
	 * Matches operation_type against the localized Session_Joined text and limits rows to the last
	 * 30 days through the date token.
	 */
	public static final String LIST_OF_SESSIONS_JOINED_LAST_30 = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_auditconfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"last Access Time\",ptrx_useraudit.ostype as \"Resource Type\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and ptrx_auditconfiguration.operation_type ='"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Session_Joined", null)+"' and ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% order by ptrx_useraudit.resourcename";

	/**
	 * Uses the same Session_Joined match as LIST_OF_SESSIONS_JOINED_LAST_30, without the 30-day
	 * filter.
	 */
	public static final String LIST_OF_SESSIONS_SHADOWED = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_auditconfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"last Access Time\",ptrx_useraudit.ostype as \"Resource Type\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and ptrx_auditconfiguration.operation_type ='"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Session_Joined", null)+"' order by ptrx_useraudit.resourcename";

	/**
	 * Narrows the 30-day session list to recorded sessions whose type is exactly 'SQL'.
	 */
	public static final String LIST_OF_SQL_SESSIONS_LAST_30 = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% and %RECORDEDSESSIONINFO%.type='SQL' order by ptrx_useraudit.resourcename;";

	/**
	 * The inner derived table left-joins PTRX_SSHMESSAGE, which can give one row per message for a
	 * single audit. The outer GROUP BY leaves out MSGID, so those rows collapse back to one per
	 * recording. CLIENTTYPE is a grouping key, so MIN(clienttype) is just that value; for example
	 * 4 becomes 'Chrome Add-on', while 18 or any code not listed becomes 'Unknown'. LENGTH must be
	 * neither '-1' nor below the '0' bound.
	 */
	public static final String AVAILABLE_RECORDINGS_LAST_30 = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\",HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,%USERAUDIT%.OSTYPE,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( LENGTH %GREATERTHAN% '0' ) and LASTACCESSEDTIME%GREATERTHAN% %CURRENTDATE-30CONCAT% GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME";

	/**
	 * Written in SQL Server syntax (CONVERT, DATEADD, DATEDIFF). Rows are grouped per
	 * recorded-session audit id, ticket id and resource name. Duration is the number of seconds
	 * between the earliest and latest access in the group, added to date zero and formatted with
	 * style 108 as hh:mm:ss. For example, 3725 seconds gives 01:02:05. Because only the time of
	 * day is kept, a span of 90000 seconds shows as 01:00:00. The Ticket ID subquery looks up the
	 * audit row whose id equals the group's RecordedSessionAuditID.
	 */
	public static final String SESSION_DURATION_MSSQL = "SELECT MIN(resourcename) as \"Resource Name\", MIN(loginname) as \"User Account\", MIN(operatedby) as \"Operated By\", MIN(ipaddress) as \"IP Address\", MIN(luser) as \"User Name\", MIN(lastaccessedtime) as \"Last Accessed Time\", MIN(reason) as \"Reason\", ( SELECT helpdeskrequestid FROM %USERAUDIT% WHERE %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.recordedsessionauditid ) as \"Ticket ID\",  ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' WHEN MIN(clienttype) = 2 THEN 'Mobile Application' WHEN MIN(clienttype) = 3 THEN 'API Access' WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' WHEN MIN(clienttype) = 6 THEN 'IE Add-on' WHEN MIN(clienttype) = 7 THEN 'SDP Application' WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' WHEN MIN(clienttype) = 10 THEN 'Ansible Application' WHEN MIN(clienttype) = 11 THEN 'Chef Application' WHEN MIN(clienttype) = 12 THEN 'Puppet Application' WHEN MIN(clienttype) = 13 THEN 'Android' WHEN MIN(clienttype) = 14 THEN 'iOS' WHEN MIN(clienttype) = 15 THEN 'ADMP Application' WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' ELSE 'Unknown' END ) as \"Client Type\", CONVERT(VARCHAR(8), DATEADD(SECOND, DATEDIFF(SECOND, MIN(lastaccessedtime), MAX(lastaccessedtime)), 0), 108) AS  \"Duration\" FROM %USERAUDIT% INNER JOIN %AUTOLOGONSESSIONMAPPER% ON %USERAUDIT%.auditid = %AUTOLOGONSESSIONMAPPER%.auditid GROUP BY %AUTOLOGONSESSIONMAPPER%.RecordedSessionAuditID, %USERAUDIT%.helpdeskrequestid ,%USERAUDIT%.resourcename order by resourcename";

	/**
	 * RESOURCENAME LIKE 'N/A' has no wildcard, so it keeps only audit rows with that exact
	 * placeholder resource name. Sorting by LASTACCESSEDTIME DESC puts the newest entries first.
	 * The operation type is taken from the LANGUAGEID=1 translation.
	 */
	public static final String LIST_THE_USER_AUDIT_LAST_30 = "select USERNAME as \"User Name\",OPERATEDBY as \"Operated By\",IPADDRESS as \"IP Address\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Operation Type\",LASTACCESSEDTIME as \"Last Access Time\",REASON as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND RESOURCENAME LIKE 'N/A' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-30CONCAT% ORDER BY LASTACCESSEDTIME DESC";

	/**
	 * The counterpart of the user audit list: it keeps rows whose USERNAME is exactly 'N/A' within
	 * the last 30 days, newest first.
	 */
	public static final String LIST_THE_RESOURCE_AUDIT_LAST_30 = "select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Login Name\", OPERATEDBY AS \"Operated By\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\", TRANSLATEDLANGUAGE AS \"Operation Type\",reason as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND USERNAME='N/A' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-30CONCAT% ORDER BY LASTACCESSEDTIME DESC";

	/**
	 * Each flag column is mapped to 'Enabled' only when it equals the boolean-true token. A false
	 * or NULL flag falls to the ELSE branch and shows 'Disabled'. Only configuration rows with
	 * audit_type 'ResourceAudit' are listed.
	 */
	public static final String RESOURCE_AUDIT_CONFIGURATION_DETAILS = "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when ISNOTIFY=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Mail Notify Status\",(case when issyslognotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Syslog Notify Status\" ,(case when issnmptrapnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"SNMP Notify Status\",(case when purgeaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Purge Audit Status\" from ptrx_auditconfiguration where audit_type='ResourceAudit' ORDER BY ptrx_auditconfiguration.operation_type;";

	/**
	 * Same projection and flag mapping as RESOURCE_AUDIT_CONFIGURATION_DETAILS, restricted to
	 * audit_type 'UserAudit'.
	 */
	public static final String USER_AUDIT_CONFIGURATION_DETAILS = "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when ISNOTIFY=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Mail Notify Status\",(case when issyslognotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Syslog Notify Status\" ,(case when issnmptrapnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"SNMP Notify Status\",(case when purgeaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Purge Audit Status\" from ptrx_auditconfiguration where audit_type='UserAudit' ORDER BY ptrx_auditconfiguration.operation_type;";

	/**
	 * The LIKE pattern starts with % and has no trailing wildcard, so it matches reasons that end
	 * with that fixed English sentence, whatever prefix comes before it. The query has no date
	 * filter, unlike the _30 variant below.
	 */
	public static final String TERMINATED_PRIVILEGED_SESSIONS_BY_ZERO_TRUST = "select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Account Name\", TRANSLATEDLANGUAGE AS \"Operation Type\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\",reason as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_UserAudit.reason like '%security posture of the device changed and is in violation of remote access policy' and Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY LASTACCESSEDTIME desc";

	/**
	 * Matches operation_type exactly against the localized ZeroTrustViolation text, keeps the last
	 * 30 days and sorts newest first. That message is placed inside quotes without escaping, the
	 * same as in the session-terminated queries.
	 */
	public static final String AUDIT_RECORDS_OF_ZT_TRUST_SCORE_VIOLATION = "select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Account Name\",OPERATEDBY AS \"Operated By\", TRANSLATEDLANGUAGE AS \"Operation Type\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\",reason as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_AuditConfiguration.OPERATION_TYPE ='"
			+ CustomReportUtils.getI18nMsg(false, "java.AuditConstants.ZeroTrustViolation", null) + "' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-30CONCAT% and Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY LASTACCESSEDTIME desc";

	/**
	 * Broadens the zero-trust query in two ways: a reason matches either when it ends with the
	 * fixed policy sentence or when it contains the localized terminate-alert message anywhere,
	 * since that message is wrapped in % on both sides. Any % or _ inside the message acts as a
	 * LIKE wildcard. The OR is parenthesized so that the 30-day and language filters apply to both
	 * alternatives.
	 */
	public static final String TERMINATED_PRIVILEGED_SESSIONS_BY_ZERO_TRUST_30 = "select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Account Name\", TRANSLATEDLANGUAGE AS \"Operation Type\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\",reason as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE (Ptrx_UserAudit.reason like '%security posture of the device changed and is in violation of remote access policy' or Ptrx_UserAudit.reason like '%"
			+ CustomReportUtils.getI18nMsg(false, "jsp.adminTab.AccessPolicy.Terminate_Alert_Message", null) + "%') and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-30CONCAT% and Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY LASTACCESSEDTIME desc";
}
