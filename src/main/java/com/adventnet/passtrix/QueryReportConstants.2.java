package com.adventnet.passtrix;

import com.adventnet.passtrix.reports.CustomReportUtils;

// SQL query strings for session, resource and password-change reports.
public class QueryReportConstants{
	
	/**
	 * The inner select left-joins PTRX_SSHMESSAGE, which can yield one row per message for a
	 * single audit. MSGID is left out of GROUP BY so those rows collapse to one per session.
	 * CLIENTTYPE is a grouping column, so MIN only reads the single value in each group. Codes not
	 * listed, including 18 and NULL, show as 'Unknown'. %USERAUDIT% and %RECORDEDSESSIONINFO% are
	 * tokens and must be replaced before the string is run. Rows with LENGTH '-1' are left out.
	 */
	public static final String MANAGED_SESSIONS="select RESOURCENAME AS \"Resource Name\","+
		"LOGINNAME AS \"User Account\","+
		"OPERATEDBY AS \"Operated By\","+
		"IPADDRESS AS \"IP Address\","+
		"LUSER AS \"User Name\","+
		"LASTACCESSEDTIME AS \"Last Accessed Time\","+
		"REASON AS \"Reason\","+
		"TYPE AS \"Session Protocol\","+
		"HELPDESKREQUESTID AS \"Ticket ID\","+
		" ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "+
		"WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "+
		"WHEN MIN(clienttype) = 3 THEN 'API Access' "+
		"WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "+
		"WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "+
		"WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "+
		"WHEN MIN(clienttype) = 7 THEN 'SDP Application' "+
		"WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "+
		"WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "+
		"WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "+
		"WHEN MIN(clienttype) = 11 THEN 'Chef Application' "+
		"WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "+
		"WHEN MIN(clienttype) = 13 THEN 'Android' "+
		"WHEN MIN(clienttype) = 14 THEN 'iOS' "+
		"WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "+
		"WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "+
		"WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "+
		"WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' "+
		"ELSE 'Unknown' END ) as \"Client Type\" from "+
		"(select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT%"+
		" inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID"+
		" left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID"+
		") AS RecordedSession "+
		"WHERE LENGTH!='-1' AND (1 = 1) AND ( (TYPE = 'RDP') OR (TYPE = 'SSH') OR (TYPE = 'Telnet') OR (TYPE = 'SQL') OR (TYPE = 'VNC') ) "+
		"GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "+
		"order by RESOURCENAME";

	/**
	 * This matches the managed-sessions query except for the TYPE filter, which keeps only 'WIN'.
	 * A change to the columns, the client-type labels or the grouping must be made in both
	 * strings.
	 */
	public static final String UNMANAGED_SESSIONS = "select RESOURCENAME AS \"Resource Name\","+
		"LOGINNAME AS \"User Account\","+
		"OPERATEDBY AS \"Operated By\","+
		"IPADDRESS AS \"IP Address\","+
		"LUSER AS \"User Name\","+
		"LASTACCESSEDTIME AS \"Last Accessed Time\","+
		"REASON AS \"Reason\","+
		"TYPE AS \"Session Protocol\","+
		"HELPDESKREQUESTID AS \"Ticket ID\","+
		" ( CASE WHEN MIN(clienttype) = 1 THEN 'Web Client' "+
		"WHEN MIN(clienttype) = 2 THEN 'Mobile Application' "+
		"WHEN MIN(clienttype) = 3 THEN 'API Access' "+
		"WHEN MIN(clienttype) = 4 THEN 'Chrome Add-on' "+
		"WHEN MIN(clienttype) = 5 THEN 'Firefox Add-on' "+
		"WHEN MIN(clienttype) = 6 THEN 'IE Add-on' "+
		"WHEN MIN(clienttype) = 7 THEN 'SDP Application' "+
		"WHEN MIN(clienttype) = 8 THEN 'ServiceNow Application' "+
		"WHEN MIN(clienttype) = 9 THEN 'Jenkins Application' "+
		"WHEN MIN(clienttype) = 10 THEN 'Ansible Application' "+
		"WHEN MIN(clienttype) = 11 THEN 'Chef Application' "+
		"WHEN MIN(clienttype) = 12 THEN 'Puppet Application' "+
		"WHEN MIN(clienttype) = 13 THEN 'Android' "+
		"WHEN MIN(clienttype) = 14 THEN 'iOS' "+
		"WHEN MIN(clienttype) = 15 THEN 'ADMP Application' "+
		"WHEN MIN(clienttype) = 16 THEN 'Automation Anywhere' "+
		"WHEN MIN(clienttype) = 17 THEN 'Log360 UEBA App' "+
		"WHEN MIN(clienttype) = 19 THEN 'Remote Connect ' "+
		"ELSE 'Unknown' END ) as \"Client Type\" from "+
		"(select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT%"+
		" inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID"+
		" left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID"+
		") AS RecordedSession "+
		"WHERE LENGTH!='-1' AND (1 = 1) AND ( (TYPE = 'WIN') ) "+
		"GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE "+
		"order by RESOURCENAME";

	/**
	 * The left join leaves accid NULL only for resources that have no account, and those are the
	 * rows kept. The inner joins to the operating-system tables drop a resource with no OS
	 * membership. They repeat a resource once for each membership it has.
	 */
	public static String resWithoutAccs= "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" from (select Ptrx_Resource.RESOURCEID as resid,Ptrx_Account.ACCOUNTID as accid from Ptrx_Resource left join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID )as t1 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t1.resid inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID=Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID=Ptrx_ResourceSystem.OSID where t1.accid is NULL ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * For each account, t1 takes the latest password retrieval whose reason contains 'auto logon
	 * helper reason', and t2 takes the latest password change. t2 joins only when that change is
	 * later than the retrieval, so a NULL t2.time keeps the account. Example: retrieved at 10:00
	 * and changed at 09:00 gives a row; changed at 11:00 gives none. %GREATERTHAN% is a token and
	 * must be replaced before the string is run.
	 */
	public static String pwdsNotChngedAftAutoLogon = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",t4.retrivedtime as \"Lastaccessedtime\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from (select accountid,retrivedtime from (select t1.accountid as accountid,t1.t1time as retrivedtime,t2.time as time from (select RESOURCEID,ACCOUNTID,max(LASTACCESSEDTIME) as t1time from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE='" + CustomReportUtils.getI18nMsg(false, "java.PMPUtils.Password_Retrieved", null) + "' and REASON like '%auto logon helper reason%' group by RESOURCEID,ACCOUNTID ) t1 left join ( select ACCOUNTID ,max(LASTACCESSEDTIME) as time from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' group by ACCOUNTID)  t2 on t1.accountid=t2.accountid and t2.time %GREATERTHAN% t1.t1time ) as t3 where t3.time is NULL ) as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * This lists accounts on resources in the resource group with GROUPID '1' that have no
	 * password-change audit between midnight five days ago and midnight tomorrow. LIKE has no
	 * wildcard of its own here, so it matches the message text exactly unless that text holds % or
	 * _.
	 */
	public static String pwdsNotChngedInResGrpPgsql = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" "+
		"from (select ptrx_resourcegroup.groupid as groupid,ptrx_account.accountid as accountid,Ptrx_resource.resourceid as resourceid from ptrx_resourcegroup "+
	    "inner join ptrx_resourcegroupmembers on ptrx_resourcegroup.groupid=ptrx_resourcegroupmembers.groupid "+
		"inner join ptrx_resource on ptrx_resource.resourceid=ptrx_resourcegroupmembers.resourceid "+
		"inner join ptrx_account on ptrx_account.resourceid=ptrx_resource.resourceid "+
		"where ptrx_resourcegroup.groupid='1' and accountid not in "+
		"( select accountid from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between current_date-5 and current_date+1) "+
		") t4 inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=t4.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * This is the SQL Server form of the group-1 query. The window runs from the current moment to
	 * one day later, not back over past days.
	 */
	public static String pwdsNotChngedInResGrpMssql = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" "+
		"from (select ptrx_resourcegroup.groupid as groupid,ptrx_account.accountid as accountid,Ptrx_resource.resourceid as resourceid from ptrx_resourcegroup "+
	    "inner join ptrx_resourcegroupmembers on ptrx_resourcegroup.groupid=ptrx_resourcegroupmembers.groupid "+
		"inner join ptrx_resource on ptrx_resource.resourceid=ptrx_resourcegroupmembers.resourceid "+
		"inner join ptrx_account on ptrx_account.resourceid=ptrx_resource.resourceid "+
		"where ptrx_resourcegroup.groupid='1' and accountid not in "+
		"( select accountid from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between GETDATE() and DATEADD (dd, 1, GETDATE())) "+
		") t4 inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=t4.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * This is the MySQL form of the group-1 query. The window runs from midnight today to midnight
	 * tomorrow.
	 */
	public static String pwdsNotChngedInResGrpMysql = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.RESOURCEDESC as \"Description\",Ptrx_Resource.LOCATION as \"Location\" "+
		"from (select Ptrx_ResourceGroup.GROUPID as groupid,Ptrx_Account.ACCOUNTID as accountid,Ptrx_Resource.RESOURCEID as resourceid from Ptrx_ResourceGroup "+
		"inner join Ptrx_ResourceGroupMembers on Ptrx_ResourceGroup.GROUPID=Ptrx_ResourceGroupMembers.GROUPID "+
		"inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ResourceGroupMembers.RESOURCEID "+
		"inner join Ptrx_Account on Ptrx_Account.RESOURCEID=Ptrx_Resource.RESOURCEID "+
		"where Ptrx_ResourceGroup.GROUPID='1' and accountid not in "+
		"( select ACCOUNTID from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and LASTACCESSEDTIME between CURDATE() and CURDATE() + INTERVAL 1 DAY) "+
		") t4 inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=t4.accountid inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * An account is listed when it has no password-change audit between midnight five days ago and
	 * midnight today. The left join with "acc is NULL" acts as an anti-join. Example: run on the
	 * 10th, the window is the 5th 00:00 to the 10th 00:00, so a change made earlier on the 10th
	 * does not count.
	 */
	public static String pwdsNotchngedForSpecificTimePgsql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" "+
		"from  ( select t2.accid as accountid from "+
		"(select ptrx_account.accountid as accid,t1.acc as acc from ptrx_account"+
		" left join ( select accountid as acc,max(lastaccessedtime) as time from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between current_date-5 and current_date group by accountid) t1 on ptrx_account.accountid=t1.acc)"+
		" as t2 where acc is NULL "+
		") as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * This is the SQL Server form of the five-day check. The window runs from exactly five days
	 * before GETDATE() up to the current moment, not from midnight.
	 */
	public static String pwdsNotchngedForSpecificTimeMssql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" "+
		"from  ( select t2.accid as accountid from "+
		"(select ptrx_account.accountid as accid,t1.acc as acc from ptrx_account"+
		" left join ( select accountid as acc,max(lastaccessedtime) as time from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and lastaccessedtime between DATEADD (dd, -5, GETDATE()) and GETDATE() group by accountid) t1 on ptrx_account.accountid=t1.acc)"+
		" as t2 where acc is NULL "+
		") as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * This is the MySQL form of the five-day check. The window runs from CURDATE() minus five days
	 * to CURDATE(), both at midnight, as in the PostgreSQL string.
	 */
	public static String pwdsNotchngedForSpecificTimeMysql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" "+
		"from  ( select t2.accid as accountid from "+
		"(select Ptrx_Account.ACCOUNTID as accid,t1.acc as acc from Ptrx_Account"+
		" left join ( select ACCOUNTID as acc,max(LASTACCESSEDTIME) as time from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE ='" + CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null) + "' and LASTACCESSEDTIME between CURDATE() - INTERVAL 5 DAY  and CURDATE() group by ACCOUNTID) t1 on Ptrx_Account.ACCOUNTID=t1.acc)"+
		" as t2 where acc is NULL "+
		") as t4 inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME";
}
