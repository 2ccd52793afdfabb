package com.adventnet.passtrix;

import com.adventnet.passtrix.reports.CustomReportUtils;

/**
 * SQL query string constants for reports on SFTP, HTTPS gateway and website session recordings,
 * application gateway mappings, password requests, and local users with expired passwords.
 * Some queries join in localized messages through CustomReportUtils.getI18nMsg.
 */
public class QueryReportConstants {

	// SFTP Reports Query's
	public static final String SFTP_AUTOLOGON_ENABLED_RESOURCES =
		"select Ptrx_Resource.RESOURCENAME as \"Resource Name\", "
			+ "Ptrx_Resource.RESOURCEDESC as \"Description\", "
			+ "Ptrx_Resource.LOCATION as \"Location\", "
			+ "Ptrx_Resource.DEPARTMENT as \"Department\", "
			+ "Ptrx_Resource.IPADDRESS as \"DNS Name\", "
			+ "Ptrx_Resource.RESOURCEURL as \"URL\", "
			+ "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from Ptrx_Resource INNER JOIN "
			+ "Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID = "
			+ "Ptrx_ResourceSystemMembers.RESOURCEID INNER JOIN Ptrx_ResourceSystem "
			+ "on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID inner join "
			+ "Ptrx_ResTypeAutoLogon on Ptrx_ResourceSystem.OSID = Ptrx_ResTypeAutoLogon.OSID "
			+ "INNER JOIN Ptrx_AutoLogonHelper on Ptrx_ResTypeAutoLogon.HELPERID = "
			+ "Ptrx_AutoLogonHelper.HELPERID where Ptrx_AutoLogonHelper.HELPERNAME = 'SFTP';";

	/**
	 * The getI18nMsg calls are not compile-time constants, so the message texts are read once,
	 * when this class is initialised, and fixed for the life of the class. Each text sits between
	 * single quotes unescaped, so none may contain a quote character. Rows that match on every
	 * grouped column collapse into one, and "Client Type" shows the lowest clienttype among them.
	 * A code not listed, such as 18, shows as 'Unknown'.
	 */
	public static final String SFTP_FILE_TRANSFERRED_RESOURCES =
		"select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"User Account\",OPERATEDBY AS \"Operated By\"" +
			",IPADDRESS AS \"IP Address\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\"" +
			",REASON AS \"Reason\", HELPDESKREQUESTID AS \"Ticket ID\", ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' " +
			"WHEN MIN(clienttype) = 2 THEN 'Mobile Application' " +
			"WHEN MIN(clienttype) = 3 THEN 'API Access' " +
			"WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' " +
			"WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' " +
			"WHEN MIN(clienttype) = 6 THEN 'IE Add-on' " +
			"WHEN MIN(clienttype) = 7 THEN 'SDP Application' " +
			"WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' " +
			"WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' " +
			"WHEN MIN(clienttype) = 10 THEN 'Ansible Application' " +
			"WHEN MIN(clienttype) = 11 THEN 'Chef Application' " +
			"WHEN MIN(clienttype) = 12 THEN 'Puppet Application' " +
			"WHEN MIN(clienttype) = 13 THEN 'Android' " +
			"WHEN MIN(clienttype) = 14 THEN 'iOS' " +
			"WHEN MIN(clienttype) = 15 THEN 'ADMP Application' " +
			"WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' " +
			"WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' " +
			"WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' " +
			"ELSE 'Unknown' END ) as \"Client Type\" from " +
			"(select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER," +
			"LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,%USERAUDIT%.OSTYPE,CLIENTTYPE,HELPDESKREQUESTID from %USERAUDIT% AS %USERAUDIT%" +
			" where %USERAUDIT%.operationtype  IN " +
			"(select Ptrx_AuditConfiguration.CONF_ID from Ptrx_AuditConfiguration where Ptrx_AuditConfiguration.OPERATION_TYPE in " +
			"( '" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.upload", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.download", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.transfer", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.upload_failed", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.download_failed", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.audit.sftp.transfer_failed", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.sftp.remove_file.audit_message.success", null) + "', " +
			"'" + CustomReportUtils.getI18nMsg(false, "java.sftp.remove_file.audit_message.failure", null) + "'" +
			")))" +
			" as SFTP_Audits group by RESOURCENAME, LOGINNAME, OPERATEDBY, IPADDRESS, LUSER, LASTACCESSEDTIME, REASON, HELPDESKREQUESTID order by RESOURCENAME";


	// HTTPS Gateway Reports Query's
	public static final String HTTPS_GATEWAY_SESSION_RECORDING_ENABLED_ACCOUNTS =
		"select Ptrx_Resource.RESOURCENAME as \"Resource Name\"," + 
		"Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource " +
			"inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID " +
			"WHERE PTRX_ACCOUNT.HTTPS_GATEWAY_RECORDING=true ORDER BY Ptrx_Resource.RESOURCENAME;";
	
	/**
	 * SQL Server has no boolean literal, so the flag is compared with 1 instead of true. Keep the
	 * rest of this query identical to the PostgreSQL variant.
	 */
	public static final String HTTPS_GATEWAY_SESSION_RECORDING_ENABLED_ACCOUNTS_MSSQL =
		"select Ptrx_Resource.RESOURCENAME as \"Resource Name\"," + 
			"Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource " +
			"inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID " +
			"WHERE PTRX_ACCOUNT.HTTPS_GATEWAY_RECORDING=1 ORDER BY Ptrx_Resource.RESOURCENAME;";
	
	/**
	 * %AMP_WEBSITERECORDEDSESSIONINFO% must be replaced with a table name before the query runs. A
	 * NULL account name or duration is shown as 'N/A', so DURATION must be a text type for the
	 * CASE branches to agree. TO_CHAR uses PostgreSQL patterns here.
	 */
	public static final String HTTPS_GATEWAY_SESSION_RECORDING =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME END as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			" TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session Start Time\", " +
			"TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session End Time\"," +
			" CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION END as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='HTTPS Gateway Session' ";

	/**
	 * SQL Server ISNULL returns the type of its first argument, so 'N/A' is converted to
	 * DURATION's type. That only works while DURATION is a text column wide enough to hold it. The
	 * FORMAT patterns give the same layout as the PostgreSQL TO_CHAR patterns.
	 */
	public static final String HTTPS_GATEWAY_SESSION_RECORDING_MSSQL =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME,'N/A') as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			" FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'MMM dd,yyyy hh:mm tt') as \"Session Start Time\", " +
			"FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'MMM dd,yyyy hh:mm tt') as \"Session End Time\"," +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.DURATION,'N/A') as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='HTTPS Gateway Session' ";


	// Website Session Recording Reports Query's
	public static final String WEBSITE_SESSION_RECORDING =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME END as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			"TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session Start Time\", " +
			"TO_CHAR(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'Mon DD,YYYY HH12:MI AM') as \"Session End Time\", " +
			"CASE WHEN %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION IS NULL THEN 'N/A' ELSE %AMP_WEBSITERECORDEDSESSIONINFO%.DURATION END as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='Website Session'";

	/**
	 * This query differs from the HTTPS gateway one only in the ORIGIN value. Changes to the
	 * columns should be made to all four session-recording queries together.
	 */
	public static final String WEBSITE_SESSION_RECORDING_MSSQL =
		"select %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_NAME as \"Resource Name\", " +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.ACCOUNTNAME,'N/A') as \"Account Name\"," +
			" %AMP_WEBSITERECORDEDSESSIONINFO%.RESOURCE_URL as \"Connection URL\", " +
			"%AMP_WEBSITERECORDEDSESSIONINFO%.USERNAME as \"Operated By\", %AMP_WEBSITERECORDEDSESSIONINFO%.IPADDRESS as \"DNS Name/Ip Address\"," +
			"FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.START_TIME,'MMM dd,yyyy hh:mm tt') as \"Session Start Time\", " +
			"FORMAT(%AMP_WEBSITERECORDEDSESSIONINFO%.LAST_MODIFIED_TIME,'MMM dd,yyyy hh:mm tt') as \"Session End Time\", " +
			"ISNULL(%AMP_WEBSITERECORDEDSESSIONINFO%.DURATION,'N/A') as \"Duration (Min:Sec)\" " +
			"from %AMP_WEBSITERECORDEDSESSIONINFO% where %AMP_WEBSITERECORDEDSESSIONINFO%.ORIGIN='Website Session'";

	// To fetch Appgateway resource mapping details
	public static final String AGRESMAPPING = "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", APPGATEWAYSERVERDETAILS.SERVERNAME AS \"Server Name\" FROM PTRX_RESOURCE INNER JOIN  PTRX_APPGATEWAYRESMAPPING ON PTRX_RESOURCE.RESOURCEID = PTRX_APPGATEWAYRESMAPPING.resourceid INNER JOIN APPGATEWAYSERVERDETAILS ON APPGATEWAYSERVERDETAILS.SERVERID = PTRX_APPGATEWAYRESMAPPING.GATEWAYID  order by PTRX_RESOURCE.RESOURCENAME";

	/**
	 * A request counts as auto-approved only when laststatus reaches 2 or more and admin_reason is
	 * set. Tokens such as %GREATERTHANEQUAL% and %CURRENTDATE-30CONCAT% are not SQL and must be
	 * substituted before the query runs. The inner joins to the contact-info tables drop users
	 * without a contact-info row.
	 */
	public static final String AUTO_APPROVED_PASSWORD_REQUESTS_LAST_30_DAYS =
		"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME AS \"Username\", " +
			"%FULLNAMECONCAT% AS \"Full Name\", ptrx_requestreleaseaudit.reason as \"Reason\",ptrx_requestreleaseaudit.starttime " +
			" as \"Start Time\",ptrx_requestreleaseaudit.endtime as \"End Time\",ptrx_requestreleaseaudit.admin_reason as \"Auto-Approval Reason\", " +
			"ptrx_requestreleaseaudit.createdtime as \"Request Created Time\" from ptrx_account inner join ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid " +
			"inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid " +
			"inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID " +
			"INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID " +
			"INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID " +
			" WHERE ptrx_requestreleaseaudit.laststatus %GREATERTHANEQUAL% 2 and ptrx_requestreleaseaudit.admin_reason is not null and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;";

	/**
	 * The scalar subquery must return at most one login per admincheckin_userid, or the query
	 * fails. It yields NULL when no login matches. "name" is quoted because it is written as a
	 * quoted identifier here.
	 */
	public static final String FORCED_CHECKED_IN_PASSWORD_REQUESTS_LAST_30_DAYS =
		"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME AS \"Requester Username\", " +
			"%FULLNAMECONCAT% AS \"Requester Full Name\", ptrx_requestreleaseaudit.reason as \"Request Reason\",ptrx_requestreleaseaudit.starttime as \"Start Time\", " +
			"ptrx_requestreleaseaudit.endtime as \"End Time\",(select Aaalogin.\"name\" from Aaalogin where aaalogin.user_id =" +
			"ptrx_requestreleaseaudit.admincheckin_userid)as \"Force Checked-In By\", ptrx_requestreleaseaudit.completedtime as \"Performed Time\" from ptrx_account inner join " +
			"ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid " +
			"inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid " +
			"inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID " +
			"INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID " +
			"INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID " +
			"where ptrx_requestreleaseaudit.laststatus %GREATERTHANEQUAL% 2 and ptrx_requestreleaseaudit.isadmincheckin = %BOOLEAN_TRUE% " +
			"and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;";

	/**
	 * Unlike the other two request reports, this one filters on status rather than laststatus. It
	 * has no contact-info joins, so whatever replaces %FULLNAMECONCAT% here may only use tables
	 * joined in this query.
	 */
	public static final String CANCELED_PASSWORD_REQUESTS_LAST_30_DAYS =
		"select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\",AAALOGIN.NAME as \"Username\", " +
			"%FULLNAMECONCAT% as \"Full Name\", ptrx_requestreleaseaudit.reason as \"Reason\",ptrx_requestreleaseaudit.starttime as \"Start Time\", " +
			"ptrx_requestreleaseaudit.endtime as \"End Time\",ptrx_requestreleaseaudit.completedtime as \"Canceled Time\", " +
			"ptrx_requestreleaseaudit.createdtime as \"Request Created Time\" from ptrx_account inner join ptrx_requestreleaseaudit on ptrx_requestreleaseaudit.passwdid=ptrx_account.passwdid " +
			"inner join  ptrx_resource on ptrx_account.resourceid = ptrx_resource.resourceid " +
			"inner join AAALOGIN on AAALOGIN.user_id =ptrx_requestreleaseaudit.user_id  INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID " +
			"INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID WHERE ptrx_requestreleaseaudit.status=7 and (ptrx_requestreleaseaudit.createdtime %GREATERTHANEQUAL% (%CURRENTDATE-30CONCAT%) ) ORDER BY ptrx_resource.resourcename;";

	/**
	 * updatedtime is in milliseconds since the epoch, so it is divided by 1000 before the validity
	 * in seconds is added. For example, a validity of 90 adds 90 * 86400 = 7,776,000 seconds. MAX
	 * picks the latest change per user and policy. Imported users, and policies with a validity of
	 * 0 or less, never appear.
	 */
	public static final String LOCALUSERS_WITH_EXPIRED_PWDVALIDITY_PGSQL = "SELECT t.\"User Name\", t.\"Policy Name\", t.\"Total Validity in days\", t.last_modified_time AS \"Last Modified Time\", "
			+ "TO_TIMESTAMP(t.expiry_epoch) AS \"Password Expiry Date\" FROM "
			+ "(SELECT aaalogin.name AS \"User Name\", aaapasswordrule.name AS \"Policy Name\", ptrx_passwordrule.validityperiod AS \"Total Validity in days\", "
			+ "TO_TIMESTAMP(MAX(aaapasswordstatus.updatedtime) / 1000) AS last_modified_time, "
			+ "MAX(aaapasswordstatus.updatedtime) / 1000 + ptrx_passwordrule.validityperiod * 86400 AS expiry_epoch FROM aaalogin "
			+ "INNER JOIN aaaaccount ON aaaaccount.login_id = aaalogin.login_id "
			+ "INNER JOIN ptrx_userdetails ON ptrx_userdetails.userid = aaalogin.user_id "
			+ "INNER JOIN aaaaccpassword ON aaaaccount.account_id = aaaaccpassword.account_id "
			+ "INNER JOIN aaapasswordstatus ON aaaaccpassword.password_id = aaapasswordstatus.password_id "
			+ "INNER JOIN ptrx_passwordrule ON ptrx_userdetails.passwdrule_id = ptrx_passwordrule.passwdruleid "
			+ "INNER JOIN aaapasswordrule ON ptrx_userdetails.passwdrule_id = aaapasswordrule.passwdrule_id "
			+ "WHERE ptrx_userdetails.isimporteduser = 0 AND ptrx_passwordrule.validityperiod %GREATERTHAN% 0 "
			+ "GROUP BY aaalogin.name, aaapasswordrule.name, ptrx_passwordrule.validityperiod) t WHERE TO_TIMESTAMP(t.expiry_epoch) %LESSTHANEQUAL% NOW();";

	/**
	 * DATEDIFF(DAY) counts midnight crossings, not elapsed time, so this check is coarser than the
	 * PostgreSQL one. For example, with a validity of 30 and a last change at 23:00, DATEDIFF
	 * reaches 30 just after midnight 30 days later, almost a day before the exact expiry. DATEADD
	 * takes an int count of seconds, so the seconds since 1970 must fit in an int.
	 */
	public static final String LOCALUSERS_WITH_EXPIRED_PWDVALIDITY_MSSQL = "SELECT t.\"User Name\", t.\"Policy Name\", t.\"Total Validity in days\", t.last_modified_time as \"Last Modified Time\", "
			+ "DATEADD(DAY, t.\"Total Validity in days\", t.last_modified_time) as \"Password Expiry Date\"  "
			+ "FROM (SELECT aaalogin.name AS \"User Name\", aaapasswordrule.name AS \"Policy Name\", ptrx_passwordrule.validityperiod AS \"Total Validity in days\", "
			+ "DATEADD(SECOND, MAX(aaapasswordstatus.updatedtime) / 1000, '1970-01-01') AS last_modified_time "
			+ "FROM aaalogin "
			+ "INNER JOIN aaaaccount ON aaaaccount.login_id = aaalogin.login_id "
			+ "INNER JOIN ptrx_userdetails ON ptrx_userdetails.userid = aaalogin.user_id "
			+ "INNER JOIN aaaaccpassword ON aaaaccount.account_id = aaaaccpassword.account_id "
			+ "INNER JOIN aaapasswordstatus ON aaaaccpassword.password_id = aaapasswordstatus.password_id "
			+ "INNER JOIN ptrx_passwordrule ON ptrx_userdetails.passwdrule_id = ptrx_passwordrule.passwdruleid "
			+ "INNER JOIN aaapasswordrule ON ptrx_userdetails.passwdrule_id = aaapasswordrule.passwdrule_id "
			+ "WHERE ptrx_userdetails.isimporteduser = 0 AND ptrx_passwordrule.validityperiod %GREATERTHAN% 0 "
			+ "GROUP BY aaalogin.name, aaapasswordrule.name, ptrx_passwordrule.validityperiod) t "
			+ "WHERE DATEDIFF(DAY, t.last_modified_time, GETDATE()) %GREATERTHANEQUAL% t.\"Total Validity in days\"";
	
}
