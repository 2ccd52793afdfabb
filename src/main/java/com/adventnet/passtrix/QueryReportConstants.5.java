package com.adventnet.passtrix;

import com.adventnet.passtrix.reports.CustomReportUtils;

/**
 * SQL text for the built-in reports. Dialect variants of one report (Pgsql, Mysql, Mssql) must
 * return the same columns under the same quoted aliases, so a change to one must be copied to the
 * others. The fields are static and not final, so every expression, including the localized text
 * below, is built once when the class is first loaded.
 */
public class QueryReportConstants {
	/**
	 * The inner joins drop any task row whose resource or account no longer exists.
	 */
	public static String loScheduledTasks="select Ptrx_Resource.RESOURCENAME as \"Resource Name\" , Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_SchTasksDetails.SCHTASKNAME as \"Task Name\" ,Ptrx_SchTasksDetails.TIMESTAMP as \"TimeStamp\",Ptrx_SchTasksDetails.STATUS as \"Status\" from Ptrx_SchTasksDetails inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_SchTasksDetails.RESOURCEID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_SchTasksDetails.ACCOUNTID ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * Inner query: one row per group with an array of member names. Outer query: groups whose name
	 * arrays are equal are merged, and only sets holding more than one group are kept. Here
	 * usergroupid holds group names, not ids. The %GREATERTHAN% token sits where the operator
	 * goes, so the string must be rewritten before it runs.
	 */
	public static String userGrpsWithSameUsersPgsql="select array_to_string(t1.usergroupid,' , ') as \"Group Name\",array_to_string(t1.usernames,' , ') as \"User Name\" from (select array_agg(Ptrx_UserGroup.groupname) as usergroupid,t.usernames as usernames from (SELECT ptrx_usergroupmembers.usergroupid as usergroupid,array_agg(ptrx_usergroupmembers.userid) as userid,array_agg(aaalogin.name) as usernames FROM ptrx_usergroupmembers inner join aaalogin on ptrx_usergroupmembers.userid=aaalogin.user_id GROUP BY usergroupid) as t inner join ptrx_usergroup on ptrx_usergroup.usergroupid=t.usergroupid group by t.usernames ) as t1 where array_length(t1.usergroupid,1) %GREATERTHAN% 1";
    /**
     * ORDER BY USER_ID makes two groups with the same members build the same string, so they fall
     * into one outer group. A result holds more than one group only when the " , " separator
     * appears. MySQL cuts GROUP_CONCAT output at group_concat_max_len, so very large groups
     * compare on truncated lists.
     */
    public static String userGrpsWithSameUsersMysql="select  t1.usergroupid as \"Group Name\",t1.usernames as \"User Name\" from (select GROUP_CONCAT(Ptrx_UserGroup.GROUPNAME SEPARATOR  ' , ') as usergroupid,t.usernames as usernames from (select GROUP_CONCAT(AaaLogin.NAME ORDER BY AaaLogin.USER_ID SEPARATOR ' , ') as usernames,Ptrx_UserGroupMembers.USERGROUPID from AaaLogin inner join Ptrx_UserGroupMembers on AaaLogin.USER_ID=Ptrx_UserGroupMembers.USERID GROUP BY Ptrx_UserGroupMembers.USERGROUPID) as t inner join Ptrx_UserGroup on Ptrx_UserGroup.USERGROUPID=t.usergroupid group by t.usernames) as t1 where t1.usergroupid LIKE '% , %' ORDER BY t1.usergroupid";
    /**
     * STUFF(..., 1, 1, '') removes the leading comma that FOR XML PATH('') leaves, so ",a,b"
     * becomes "a,b". The member-list subquery is written twice, as t2 and t3, and both copies must
     * stay identical or no groups will match. A group name containing a comma also passes the
     * '%,%' filter. Lists longer than 1000 characters are cut by the CAST.
     */
    public static String userGrpsWithSameUsersMssql="select CAST (t4.usergroupnames AS NVARCHAR(1000)) as \"Group Name\",CAST (t4.usernames AS NVARCHAR(1000))  as \"User Name\" from (select  t2.usernames as usernames,STUFF((select CONCAT (',' , groupname) from (select usergroupid as usergroupid , STUFF((select CONCAT (',' , name) from Ptrx_usergroupmembers t1 inner join aaalogin on aaalogin.user_id=t1.userid  where t.usergroupid= t1.usergroupid for xml path('')), 1, 1, '') as usernames from Ptrx_usergroupmembers t group by t.usergroupid ) as t3 inner join ptrx_usergroup on t3.usergroupid=Ptrx_UserGroup.usergroupid  where t3.usernames= t2.usernames for xml path('')), 1, 1, '') as usergroupnames from (select usergroupid as usergroupid , STUFF((select CONCAT (',' , name) from Ptrx_usergroupmembers t1 inner join aaalogin on aaalogin.user_id=t1.userid  where t.usergroupid= t1.usergroupid for xml path('')), 1, 1, '') as usernames from Ptrx_usergroupmembers t group by t.usergroupid )  t2 group by t2.usernames ) as t4 where t4.usergroupnames like '%,%' ORDER BY t4.usernames";

    /**
     * The localized messages are placed between single quotes inside LIKE, so they must contain no
     * apostrophe. Any % or _ in them acts as a wildcard. The % between "imported" and the
     * directory name matches any text between them. The outer query collapses repeated events with
     * the same name, reason, user and type into one row showing the latest time. The %...CONCAT%
     * date tokens must be rewritten before the query runs.
     */
    public static String usersAdded="select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where ( Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ImportUsersAction.User_Added",null)+"' OR "+
    		"Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)+"%"+CustomReportUtils.getI18nMsg(false, "java.PciReportUtil.Active_Directory",null)+"' OR "+
    		"Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)+"%"+CustomReportUtils.getI18nMsg(false, "java.PciReportUtil.LDAP",null)+"' OR "+
    		"Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Imported",null)+"%"+CustomReportUtils.getI18nMsg(false, "java.PciReportUtil.Azure_AD",null)+"') AND "+
    		"LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as "+
    		"Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
    /**
     * Same shape as usersAdded, with a single exact-text LIKE on the deleted-user message.
     */
    public static String usersDeleted	= "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.User_Deleted",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
    public static String usersPwdChanged= "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
    public static String usersAuthFailed= "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\"  from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE As OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.User_Authentication_Failed",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";
	
	/*Password Reports */
	public static String pwdsNotWithHistoryFour="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from Ptrx_PasswordRule inner join Ptrx_Resource on Ptrx_PasswordRule.PASSWDRULEID = Ptrx_Resource.PASSWDRULEID inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where  Ptrx_PasswordRule.OLDPASSWDNUM %LESSTHAN% 4 ) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
	/**
	 * PostgreSQL compares against boolean literals, while the Mssql twin uses 0 and 1 for bit
	 * columns. Otherwise the two must stay identical. RID is selected but not shown. Certificate
	 * resources are excluded.
	 */
	public static String nonAlphaNumericPwdsPgsql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=false and Ptrx_ResourceSystem.ISCERTIFICATE=false) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    public static String nonAlphaNumericPwdsMssql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=0 and Ptrx_ResourceSystem.ISCERTIFICATE=0) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    
	/**
	 * Same query as nonAlphaNumericPwdsPgsql with ISALPHANUMERIC=true. Together the two reports
	 * split non-certificate accounts by this flag.
	 */
	public static String alphaNumericPwdsPgsql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=true and Ptrx_ResourceSystem.ISCERTIFICATE=false) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    public static String alphaNumericPwdsMssql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=1 and Ptrx_ResourceSystem.ISCERTIFICATE=0) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
	
    /**
     * Strictly below 7, so lengths 0 to 6 are listed. %LESSTHAN% must be rewritten to the operator
     * before the query runs.
     */
    public static String pwdsBelowLength7Pgsql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %LESSTHAN% 7 and Ptrx_ResourceSystem.ISCERTIFICATE=false) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";
    public static String pwdsBelowLength7Mssql="select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %LESSTHAN% 7 and Ptrx_ResourceSystem.ISCERTIFICATE=0) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME";

	//Inactive-user report
	public static String inactiveUsersFor5days="select t1.Username as \"User Name\",t1.FullName as \"Full Name\",t1.Role as \"Role\",t1.MailId as \"MailId\",t1.LandlineNo as \"LandLine no\",(CASE WHEN t1.LastLoginTime IS NULL THEN 'Not Login' ELSE (t1.LastLoginTime)::TEXT  END)  AS \"Last Login Time\" from"
			+ "(SELECT AAALOGIN.NAME AS Username, %FULLNAMECONCAT% AS FullName, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS Role, AAACONTACTINFO.EMAILID AS MailId, AAACONTACTINFO.LANDLINE AS LandlineNo, (CASE WHEN MAX(AaaAccSession.opentime) IS NULL THEN null ELSE (TO_TIMESTAMP(MAX(opentime) / 1000) ) END) AS LastLoginTime FROM AAALOGIN INNER JOIN AAAACCOUNT ON AAAACCOUNT.LOGIN_ID = AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID = AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID = AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID = AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME = PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID = AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID = AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID LEFT JOIN AaaAccSession ON AAAACCOUNT.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID WHERE PTRX_LANGUAGEMAPPING.LANGUAGEID = 1 GROUP BY AAALOGIN.NAME, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE, AAACONTACTINFO.EMAILID, AAACONTACTINFO.LANDLINE, AaaUser.MIDDLE_NAME, AaaUser.LAST_NAME) as t1  where t1.LastLoginTime IS NULL or t1.LastLoginTime %LESSTHAN% current_date-5 ORDER BY t1.Username";

}
