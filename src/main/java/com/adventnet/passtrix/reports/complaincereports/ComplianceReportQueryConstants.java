/*
 * Holds the SQL SELECT text behind a set of compliance reports as public static final String
 * fields, with no methods and no mutable state. Each query gives its output columns quoted display
 * aliases and, where it has a filter, narrows rows by audit operation type, status flag, server
 * type or a date window. Many queries splice in localized message text from
 * CustomReportUtils.getI18nMsg, and those calls all run once, in field order, during class
 * initialization; if any call throws, initialization fails and the class cannot be used. Tokens
 * written as %NAME%, such as %GREATERTHAN%, %BOOLEAN_TRUE% and %CURRENTDATE-90CONCAT%, are not
 * SQL, so every query that contains one must have it replaced before it runs.
 */
package com.adventnet.passtrix.reports.complaincereports;

import com.adventnet.passtrix.reports.CustomReportUtils;

/**
 * Fields built only from string literals, such as RESOURCES_WITH_TYPES, are compile-time constants
 * that Java copies into each class that reads them, so editing one means recompiling those
 * readers. Fields that call getI18nMsg are not constants: they are read at run time, and the first
 * read of any such field runs the static initializer, which evaluates every getI18nMsg call in
 * this class.
 */
public class ComplianceReportQueryConstants {

	/**
	 * Inner joins through Ptrx_ResourceSystemMembers attach the operating-system type to each
	 * resource. A resource with no membership row is left out, and a resource linked to two system
	 * rows appears twice. Rows are sorted by resource name.
	 */
	public static final String RESOURCES_WITH_TYPES = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", "
			+ "Ptrx_Resource.RESOURCEDESC as \"Descrption\", "
			+ "Ptrx_Resource.LOCATION as \"Location\", "
			+ "Ptrx_Resource.DEPARTMENT as \"Department\", "
			+ "Ptrx_Resource.IPADDRESS as \"IP Address/DNS Name\", "
			+ "Ptrx_Resource.RESOURCEURL as \"URL\", "
			+ "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" "
			+ "FROM Ptrx_Resource JOIN Ptrx_ResourceSystemMembers "
			+ "ON Ptrx_Resource.RESOURCEID = Ptrx_ResourceSystemMembers.RESOURCEID "
			+ "INNER JOIN Ptrx_ResourceSystem "
			+ "ON Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * Reads CIEM_AUDIT alone, with no joins. The BETWEEN bounds are both tokens, a start token
	 * offset by 30 and a current-date token, so the window is inclusive at both ends. Results are
	 * grouped by sorting on ENTITYTYPE, and rows within one type keep no defined order.
	 */
	public static final String CLOUD_ENTITLEMENT_AUDIT = "SELECT  CIEM_AUDIT.ENTITYTYPE AS \"Identity Type\", "
			+ "CIEM_AUDIT.ENTITYNAME AS \"Entity Name\", "
			+ "CIEM_AUDIT.ACCOUNTNAME AS \"Account Name\", "
			+ "CIEM_AUDIT.OPERATEDBY AS \"Operated By\", "
			+ "CIEM_AUDIT.IPADDRESS AS \"IP Address\", "
			+ "CIEM_AUDIT.OPERATIONTYPE AS \"Operation Type\", "
			+ "CIEM_AUDIT.OPERATIONAUDITTIME AS \"Time Stamp\", "
			+ "CIEM_AUDIT.REASON AS \"Reason\" "
			+ "FROM CIEM_AUDIT where CIEM_AUDIT.OPERATIONAUDITTIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% "
			+ "ORDER BY CIEM_AUDIT.ENTITYTYPE";

	/**
	 * Audit rows get their operation name by joining Ptrx_AuditConfiguration on CONF_ID =
	 * OPERATIONTYPE. They are kept only when that name exactly equals the localized
	 * service-account password-change message. The date test uses %GREATERTHAN% against a 30-day
	 * token and has no upper bound. Rows are ordered by username, which is not among the selected
	 * columns.
	 */
	public static final String LIST_OF_SERVICE_ACCOUNT_PASSWORD_CHANGED = "select ptrx_useraudit.resourcename as \"Resource Name\","
			+ "ptrx_useraudit.loginname as \"User Account Name\","
			+ "Ptrx_AuditConfiguration.operation_type as \"Action Performed\","
			+ "ptrx_useraudit.lastaccessedtime as \"Time Stamp\","
			+ "ptrx_useraudit.ipaddress as \"IpAddress\","
			+ "ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration "
			+ "ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false,
					"java.ServiceAccountReset.Service_Account_Password_Changed", null)
			+ "' "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-30CONCAT% "
			+ " order by ptrx_useraudit.username";

	/**
	 * The inner query builds one row per login and role: the role name is translated through
	 * Ptrx_LanguageMapping with LANGUAGEID=1, contact details come from AaaContactInfo, and status
	 * comes from Ptrx_UserStatus. It keeps DISABLED users updated inside the 90-day window whose
	 * isimporteduser is 1, 2 or 3. The outer query then resolves "Locked By" with a correlated
	 * lookup of the login name for updateduser. A user holding two roles therefore produces two
	 * rows.
	 */
	public static final String LIST_OF_AD_USERS_LOCKED_90DAYS = "Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",updatedtime as \"Locked on\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser,Ptrx_UserStatus.updatedtime as updatedtime from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID inner join ptrx_userdetails on  ptrx_userdetails.userid=Ptrx_UserStatus.USERID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% and (ptrx_userdetails.isimporteduser=1 or ptrx_userdetails.isimporteduser=2 or ptrx_userdetails.isimporteduser=3)) as Ptrx_LockedTable order by username";

	/**
	 * Built the same way as LIST_OF_AD_USERS_LOCKED_90DAYS. The only difference is the import
	 * filter, which here keeps users whose ptrx_userdetails.isimporteduser is 0, so the two
	 * reports together cover import values 0 through 3.
	 */
	public static final String LIST_OF_LOCAL_USERS_LOCKED_90DAYS = "Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",updatedtime as \"Locked on\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser,Ptrx_UserStatus.updatedtime as updatedtime from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID inner join ptrx_userdetails on  ptrx_userdetails.userid=Ptrx_UserStatus.USERID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% and ptrx_userdetails.isimporteduser=0) as Ptrx_LockedTable order by username";

	/**
	 * Three conditions must all hold. The operation name must equal the localized
	 * authentication-changed message. Both resourcename and loginname must be 'N/A', which limits
	 * the rows to user-level entries. The reason must contain the two-factor-enabled message,
	 * because of LIKE '%…%'. Both messages are fixed when the class initializes. The window is the
	 * last 90 days, open-ended at the top.
	 */
	public static final String LIST_OF_USERS_MFA_90DAYS = "select ptrx_useraudit.username as \"UserName\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false,
					"java.ChangeUserAuth.User_Authentication_Changed", null)
			+ "'"
			+ " and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A'"
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT% "
			+ "and ptrx_useraudit.reason like '%"
			+ CustomReportUtils.getI18nMsg(false,
					"java.AuditConstants.Twofactor_Authentication_Enabled", null) 
			+ "%' order by ptrx_useraudit.username";

	/**
	 * Selects user-level audit rows, with resource and login both 'N/A', whose operation name
	 * exactly equals the localized session-terminated message and that fall inside the 90-day
	 * window. Rows are sorted by username.
	 */
	public static final String LIST_OF_USERS_SESSION_TERMINATE_90DAYS = "select ptrx_useraudit.username as \"UserName\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.UserSessions.SessionTerminated", null)
			+ "'"
			+ " and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A'"
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Each CASE shows 'Enabled' only when the flag equals the %BOOLEAN_TRUE% substitution. Any
	 * other value goes to the ELSE branch, and so does NULL, because a comparison with NULL is
	 * never true; both show 'Disabled'. Only configuration rows whose audit_type is exactly
	 * 'TaskAudit' are listed.
	 */
	public static final String TASK_AUDIT_CONFIGURATION_DETAILS = "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when isnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Notify Status\"  from ptrx_auditconfiguration where audit_type='TaskAudit' ORDER BY ptrx_auditconfiguration.operation_type";

	/**
	 * In LIKE, '%' matches any run of characters and '_' matches exactly one character. For
	 * example, 'Group_7_Schedule_Rotation' matches and so does 'GroupX7YScheduleZRotation', while
	 * 'Group_Schedule_Rotation' does not, because the two underscores around '%' each need one
	 * character. There is no date filter, so the whole task history is returned.
	 */
	public static final String PERIODIC_PASSWORD_RESET_TASK_AUDIT = "select ptrx_taskaudit.taskname as \"Task Name\",ptrx_taskaudit.createdby  as \"Scheduled By\",ptrx_taskaudit.schedule_start_time as \"Started At\",ptrx_taskaudit.schedule_finish_time as \"Finished At\",ptrx_taskaudit.status as \"Status\" from ptrx_taskaudit where ptrx_taskaudit.schedulename like 'Group_%_Schedule_Rotation' order by ptrx_taskaudit.taskname";

	/**
	 * %FULLNAMECONCAT% sits where a select-list expression is needed, so its substitution must be
	 * a complete column expression that the "Full Name" alias can follow. The joins run from login
	 * to account, authorized role, role, translated role name, contact info and Ptrx_Role.
	 * PTRX_ROLE.roletype=1 limits the list to that role type. Users lacking any linked row in
	 * these joins are left out.
	 */
	public static final String LIST_OF_USER_ROLE_USERS = "SELECT AAALOGIN.NAME AS \"Username\", " + "%FULLNAMECONCAT% "
			+ " AS \"Full Name\"," + "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\","
			+ "AAACONTACTINFO.EMAILID AS \"MailId\"," + "AAACONTACTINFO.LANDLINE AS \"Landline No\" "
			+ "FROM AAALOGIN INNER JOIN  " + "AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID "
			+ "INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "
			+ "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID "
			+ "INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "
			+ "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
			+ "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "
			+ "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID "
			+ "INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID "
			+" where PTRX_LANGUAGEMAPPING.LANGUAGEID=1 and PTRX_ROLE.roletype=1 ORDER BY AAALOGIN.NAME";

	/**
	 * Only accounts mapped to an access-control row that is both active and set for dual approval
	 * are listed. Because the WHERE clause already requires dual_approval to be true, the last
	 * column is the literal 'Enabled' and is not read from the table. An account in several
	 * matching mappings appears once per mapping.
	 */
	public static final String LIST_OF_PASSWORDS_DUAL_APPROVAL_CONFIGURED = "SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\"," + "ptrx_account.loginname as \"Account Name\"," + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\"," + "Ptrx_Resource.location as \"Location\"," + "Ptrx_Resource.resourcedesc as \"Description\" ,"  + "'Enabled' as \"Dual Approval Status\" FROM PTRX_ACCESSCONTROL " + "inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id " + "inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid " + "INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID " + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID " + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID " + " WHERE " + " PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and ptrx_accesscontrol.dual_approval=%BOOLEAN_TRUE% " + "ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * The derived table t1 unions two share paths: direct user shares from ptrx_resourceuser, and
	 * user-group shares expanded to members through ptrx_usergroupmembers. UNION drops rows that
	 * are identical across both halves. For example, a user shared resource R directly and through
	 * a group with the same access type and account yields one t1 row, but different access types
	 * yield two. The left join to ptrx_account keeps resources that have no accounts, with a NULL
	 * account name. The outer joins add type, password rule and the user's role, and the
	 * correlated subquery fills "Owner". There is no ORDER BY.
	 */
	public static final String LIST_OF_RESOURCE_USER_OR_USER_GROUP_SHARE_REPORT = "select aaalogin.name as \"Login Name\", "
			+ "ptrx_resource.resourcename as \"Resource Name\", "
			+ "ptrx_resource.ipaddress as \"IP Address\", "
			+ "ptrx_resource.department as \"Department\", "
			+ "ptrx_resource.domainname as \"Domain Name\", "
			+ "ptrx_resourcesystem.operatingsystem as \"Resource Type\", "
			+ "aaapasswordrule.name as \"Password Rule\", "
			+ "accountname as \"Account Name\", "
			+ "aaarole.name as \"Role\", "
			+ "accesstype as \"Access Type\", "
			+ "(select aaalogin.name from ptrx_owner inner join aaauser on ptrx_owner.userid = aaauser.user_id inner join aaalogin on aaauser.user_id = aaalogin.user_id where ptrx_owner.resourceid = t1.resourceid) as \"Owner\" "
			+ "from((select aaauser.user_id as \"userid\", "
			+ "ptrx_resource.resourceid as \"resourceid\", "
			+ "ptrx_account.loginname as \"accountname\", "
			+ "ptrx_resourceuser.accesstype as \"accesstype\" "
			+ "from ptrx_resource "
			+ "left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid "
			+ "inner join ptrx_resourceuser on ptrx_resource.resourceid = ptrx_resourceuser.resourceid "
			+ "inner join aaauser on ptrx_resourceuser.shareduserid = aaauser.user_id)  "
			+ "union "
			+ "(select aaauser.user_id as \"userid\", "
			+ "ptrx_resource.resourceid as \"resourceid\", "
			+ "ptrx_account.loginname as \"accountname\", "
			+ "ptrx_resusergroup.accesstype as \"accesstype\" "
			+ "from ptrx_resource "
			+ "left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid "
			+ "inner join ptrx_resusergroup on ptrx_resource.resourceid = ptrx_resusergroup.resourceid "
			+ "inner join ptrx_usergroupmembers on ptrx_resusergroup.usergroupid = ptrx_usergroupmembers.usergroupid "
			+ "inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id)) as t1 "
			+ "inner join ptrx_resource on ptrx_resource.resourceid = t1.resourceid "
			+ "inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid "
			+ "inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid "
			+ "inner join aaapasswordrule on ptrx_resource.passwdruleid = aaapasswordrule.passwdrule_id "
			+ "inner join aaalogin on t1.userid = aaalogin.user_id "
			+ "inner join aaaaccount on aaalogin.login_id = aaaaccount.login_id "
			+ "inner join aaaauthorizedrole on aaaaccount.account_id = aaaauthorizedrole.account_id "
			+ "inner join aaarole on aaaauthorizedrole.role_id = aaarole.role_id";


	/**
	 * Follows the same structure as LIST_OF_RESOURCE_USER_OR_USER_GROUP_SHARE_REPORT, but each
	 * resource reaches its users only through ptrx_resourcegroupmembers. One half takes groups
	 * shared to users through ptrx_resgrpuser. The other takes groups shared to user groups
	 * through ptrx_resgrpusergroup, expanded to members. A resource in two shared groups can
	 * therefore yield separate t1 rows unless those rows are identical.
	 */
	public static final String LIST_OF_RESOURCE_GROUP_USER_OR_USER_GROUP_SHARE_REPORT = "select aaalogin.name as \"Login Name\", "
			+ "ptrx_resource.resourcename as \"Resource Name\", "
			+ "ptrx_resource.ipaddress as \"IP Address\", "
			+ "ptrx_resource.department as \"Department\", "
			+ "ptrx_resource.domainname as \"Domain Name\", "
			+ "ptrx_resourcesystem.operatingsystem as \"Resource Type\", "
			+ "aaapasswordrule.name as \"Password Rule\", "
			+ "accountname as \"Account Name\", "
			+ "aaarole.name as \"Role\", "
			+ "accesstype as \"Access Type\", "
			+ "(select aaalogin.name from ptrx_owner inner join aaauser on ptrx_owner.userid = aaauser.user_id inner join aaalogin on aaauser.user_id = aaalogin.user_id where ptrx_owner.resourceid = t1.resourceid) as \"Owner\" "
			+ "from((select aaauser.user_id as \"userid\", "
			+ "ptrx_resource.resourceid as \"resourceid\", "
			+ "ptrx_account.loginname as \"accountname\", "
			+ "ptrx_resgrpuser.accesstype as \"accesstype\" "
			+ "from ptrx_resource "
			+ "left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid "
			+ "inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid "
			+ "inner join ptrx_resgrpuser on ptrx_resourcegroupmembers.groupid = ptrx_resgrpuser.groupid "
			+ "inner join aaauser on ptrx_resgrpuser.shareduserid = aaauser.user_id) "
			+ "union "
			+ "(select aaauser.user_id as \"userid\", "
			+ "ptrx_resource.resourceid as \"resourceid\", "
			+ "ptrx_account.loginname as \"accountname\", "
			+ "ptrx_resgrpusergroup.accesstype as \"accesstype\" "
			+ "from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid "
			+ "inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid "
			+ "inner join ptrx_resgrpusergroup on ptrx_resourcegroupmembers.groupid = ptrx_resgrpusergroup.groupid "
			+ "inner join ptrx_usergroupmembers on ptrx_resgrpusergroup.usergroupid = ptrx_usergroupmembers.usergroupid "
			+ "inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id)) as t1 "
			+ "inner join ptrx_resource on ptrx_resource.resourceid = t1.resourceid "
			+ "inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid "
			+ "inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid "
			+ "inner join aaapasswordrule on ptrx_resource.passwdruleid = aaapasswordrule.passwdrule_id "
			+ "inner join aaalogin on t1.userid = aaalogin.user_id "
			+ "inner join aaaaccount on aaalogin.login_id = aaaaccount.login_id "
			+ "inner join aaaauthorizedrole on aaaaccount.account_id = aaaauthorizedrole.account_id "
			+ "inner join aaarole on aaaauthorizedrole.role_id = aaarole.role_id";

	/**
	 * Selects user-level audit rows (resource and login both 'N/A') whose operation name exactly
	 * equals the localized responsibility-transfer success message, limited to the last 90 days
	 * and sorted by username.
	 */
	public static final String TRANSFER_RESPONSIBILITIES_REPORT = "select ptrx_useraudit.username as \"UserName\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.Transfer.User.Responsibilities.Success", null)
			+ "' and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A'"
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  order by ptrx_useraudit.username";

	/**
	 * Uses the same columns, user-level filter and 90-day window as
	 * TRANSFER_RESPONSIBILITIES_REPORT, but matches the localized ownership-changed message
	 * instead.
	 */
	public static final String TRANSFER_OWNERSHIP_REPORT  = "select ptrx_useraudit.username as \"UserName\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.ChangeOwner.Ownership_changed", null)
			+ "' "
			+ "and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A' "
			+ "and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT% "
			+ "order by ptrx_useraudit.username";

	/**
	 * Needs both an exact operation-name match on the localized password-retrieved message and a
	 * reason that contains the localized SQL auto-logon text. Password retrievals with any other
	 * reason are left out. Unlike most reports here, rows are sorted by time, oldest first,
	 * because ORDER BY has no direction and ascending is the SQL default.
	 */
	public static final String SQL_SESSION_LAST_90DAYS = "select ptrx_useraudit.resourcename  as \"Resource Name\",ptrx_useraudit.loginname  as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.PMPUtils.Password_Retrieved", null)
			+ "' and ptrx_useraudit.reason like '%"
			+ CustomReportUtils.getI18nMsg(false, "pmp.config.SQL_Auto_Logon", null)
			+ "%' "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.lastaccessedtime";

	/**
	 * Lists audit rows whose operation name equals the localized web-session-recording message,
	 * with no 'N/A' filter, so rows tied to a resource are included. Rows are sorted by time,
	 * oldest first.
	 */
	public static final String ONE_CLICK_LOGIN_TO_WEBSITES_LAST_90DAYS = "select ptrx_useraudit.resourcename  as \"Resource Name\",ptrx_useraudit.loginname  as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.AuditConstants.web_session_recording", null)
			+ "' "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.lastaccessedtime";

	/**
	 * Has the same shape as ONE_CLICK_LOGIN_TO_WEBSITES_LAST_90DAYS, but keys on the localized
	 * HTTPS-proxy-connection message.
	 */
	public static final String HTTPS_LOGIN_TO_WEBSITES_LAST_90DAYS = "select ptrx_useraudit.resourcename  as \"Resource Name\",ptrx_useraudit.loginname  as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.https.proxy_connection_accessed", null)
			+ "' "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.lastaccessedtime";

	/**
	 * The two reason tests sit inside parentheses, so the 90-day condition applies to both. A row
	 * is kept when its reason contains either the localized "added to" text or the text returned
	 * for the key "Removed". Both are substring matches, so longer reasons that embed either text
	 * also qualify.
	 */
	public static final String USER_GROUP_MEMBERSHIP_CHANGE_REPORT  = "select ptrx_useraudit.username as \"UserName\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.AuditConstants.User_Group_Modified", null)
			+ "' "
			+ "and (ptrx_useraudit.reason like '%"
			+ CustomReportUtils.getI18nMsg(false, "java.AddAccountAction.added_to", null)
			+ "%' or ptrx_useraudit.reason like '%"
			+ CustomReportUtils.getI18nMsg(false, "Removed", null)
			+ "%') "
			+ "and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Starts from every account and left-joins its access-control mapping. An account with no
	 * mapping, or whose mapping points to no access-control row, still appears with STATUS NULL,
	 * and the CASE then shows 'Disabled'. For example, an unmapped account shows Disabled, while
	 * one mapped to a row whose STATUS matches the true token shows Enabled.
	 */
	public static final String LIST_OF_RESOURCE_ACCESS_CONTROL_STATUS = "SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\"," + "ptrx_account.loginname as \"Account Name\"," + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\"," + "Ptrx_Resource.location as \"Location\"," + "Ptrx_Resource.resourcedesc as \"Description\"," + "(case when PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Access control Status\"  from " + " ptrx_account " + "INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID " + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID " + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID " + "left join ptrx_accesscontrolmapping on  ptrx_account.accountid=ptrx_accesscontrolmapping.accountid " + "left join PTRX_ACCESSCONTROL on  ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id " + " ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * Lists command-group edit audits, matched by exact equality with the localized
	 * edit-commands-group success message, within the last 90 days and sorted by time, oldest
	 * first.
	 */
	public static final String LIST_OF_COMMAND_GROUP_MODIFIED = "select ptrx_useraudit.resourcename  as \"Resource Name\",ptrx_useraudit.loginname  as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "amp.audit.command_control.edit_commands_group_success",
					null)
			+ "'  " + " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.lastaccessedtime";

	/**
	 * Has the same filter and sort as LIST_OF_COMMAND_GROUP_MODIFIED, but for single-command
	 * edits, using the localized edit-command success message.
	 */
	public static final String LIST_OF_COMMAND_MODIFIED = "select ptrx_useraudit.resourcename  as \"Resource Name\",ptrx_useraudit.loginname  as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "amp.audit.command_control.edit_command_success", null)
			+ "'  "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.lastaccessedtime";

	/**
	 * Keeps user-level rows (resource and login both 'N/A') whose operation name is the localized
	 * general-setting-changed message, within 90 days. Compare LIST_OF_GENERAL_SETTINGS_MODIFIED,
	 * which has no date window and no 'N/A' filter but requires a matching AAALOGIN row.
	 */
	public static final String LIST_OF_GENERAL_SETTING_MODIFIED = "select ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.PMPUtils.General_setting_changed", null)
			+ "' and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A'"
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT% order by ptrx_useraudit.username";

	/**
	 * The login test uses LIKE with a trailing '%', so any operation name starting with the
	 * logged-in message text matches, including longer variants. The logout test is exact
	 * equality. The OR is parenthesized so the user-level and 90-day conditions apply to both
	 * kinds of event.
	 */
	public static final String LIST_OF_LOGIN_LOGOUT_RECORDS = "select ptrx_useraudit.username as \"UserName\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where (Ptrx_AuditConfiguration.operation_type like '"
			+ CustomReportUtils.getI18nMsg(false, "java.ChartController.User_Logged_in", null)
			+ "%' or Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.DMNotificationListener.User_Logged_out", null)
			+ "') and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A'"
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Lists rows for any of three localized connection operation names: terminate failed, ended
	 * and created. The parentheses keep the 90-day condition applied to all three. Sorting by time
	 * puts each session's creation before its end when both fall in the window.
	 */
	public static final String LIST_OF_SESSION_START_SESSION_ENDED_RECORDS = "select ptrx_useraudit.resourcename  as \"Resource Name\",ptrx_useraudit.loginname  as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where (Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "amp.connection.session_terminate_failed", null) + "' "
			+ "or  Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "amp.connection.session_ended", null) + "' "
			+ "or Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "amp.connection.session_created", null) + "' ) "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  order by ptrx_useraudit.lastaccessedtime";

	/**
	 * Unlike the other audit reports, this query joins the audit's accountid to Ptrx_Account and
	 * on through resource and system membership. Resource name and type therefore come from the
	 * current tables, not from the names stored in the audit row. An audit row whose account no
	 * longer has a Ptrx_Account row is dropped by the inner join.
	 */
	public static final String LIST_OF_PASSWORDS_RESET_BY_PAM_LAST_90DAYS = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\","
			+ "Ptrx_Account.LOGINNAME as \"Account Name\","
			+ "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\","
			+ "Ptrx_AuditConfiguration.OPERATION_TYPE as \"Operation Type\" , "
			+ "ptrx_useraudit.lastaccessedtime  as \"Lastaccessedtime\" from  "
			+ "ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE inner join Ptrx_Account on ptrx_useraudit.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
			+ "where Ptrx_AuditConfiguration.OPERATION_TYPE = '"
			+ CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null)
			+ "' and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT% "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * Matches a fixed English operation name and an exact fixed reason, written as literals with
	 * no getI18nMsg lookup. A row only qualifies if the stored strings are exactly these literals,
	 * including the trailing full stop in the reason.
	 */
	public static final String LIST_OF_BULK_PASSWORDS_RESET_TRIGGERED = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='Bulk Resource Modification Performed'"
			+ " and ptrx_useraudit.reason ='Bulk password reset triggered.'"
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Joins the audit username to AAALOGIN and then to ptrx_superadmin with issuperadmin true, so
	 * only super-admin accounts' login and logout events remain. The logged-out test is a LIKE
	 * without a wildcard, so it behaves as equality unless the message holds '%' or '_'. The
	 * window is bounded at both ends by the 90-day and current-date tokens.
	 */
	public static final String LIST_OF_SUPER_ADMIN_LOGIN_OR_LOGOUT = "select ptrx_useraudit.username as \"UserName\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE inner join AAALOGIN on Ptrx_UserAudit.username=AAALOGIN.name inner join ptrx_superadmin on ptrx_superadmin.userid =aaalogin.user_id where (Ptrx_AuditConfiguration.OPERATION_TYPE like '"
			+ CustomReportUtils.getI18nMsg(false, "java.ChartController.User_Logged_in", null)
			+ "%' or Ptrx_AuditConfiguration.OPERATION_TYPE like '"
			+ CustomReportUtils.getI18nMsg(false, "java.DMNotificationListener.User_Logged_out", null)
			+ "') "
			+ "and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A' and ptrx_superadmin.issuperadmin=%BOOLEAN_TRUE% "
			+ "and  ptrx_useraudit.LASTACCESSEDTIME between %CURRENTDATE-90CONCAT% AND %CURRENTDATECONCAT%  "
			+ "order by ptrx_useraudit.lastaccessedtime";

	/**
	 * Needs the exact localized access-scope-changed operation name and an exact reason equal to
	 * the localized super-admin-scope message, so scope changes with any other reason are left
	 * out. It is limited to user-level rows within the last 90 days.
	 */
	public static final String LIST_OF_ROLE_CHANGED_TO_SUPER_ADMIN = "select ptrx_useraudit.username as \"UserName\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.EditAPIUser.Access_Scope_Changed", null)
			+ "' "
			+ "and ptrx_useraudit.resourcename ='N/A' and ptrx_useraudit.loginname  ='N/A' "
			+ "and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT% "
			+ "and ptrx_useraudit.reason ='"
			+ CustomReportUtils.getI18nMsg(false, "java.EditUser.Super_admin_scope_has_been_given", null)
			+ "' order by ptrx_useraudit.username";

	/**
	 * The luser column of the audit row is joined to AAALOGIN.name and then to ptrx_superadmin,
	 * keeping exports performed by super-admin logins only. Audit rows whose luser matches no
	 * login are dropped.
	 */
	public static final String LIST_OF_SUPER_ADMIN_RESOURCE_EXPORTED = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE inner join AAALOGIN on Ptrx_UserAudit.luser=AAALOGIN.name inner join ptrx_superadmin on ptrx_superadmin.userid =aaalogin.user_id  where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.ExportGroupResources.Resource_Exported", null)
			+ "' and ptrx_superadmin.issuperadmin=%BOOLEAN_TRUE% and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  order by ptrx_useraudit.username";

	/**
	 * Compares the operation name with a fixed English literal, not a localized message, within
	 * the last 90 days. There is no 'N/A' filter, so rows of any scope qualify.
	 */
	public static final String ENCRYPTION_KEY_ROTATED = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='Encryption Key Rotated' and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  order by ptrx_useraudit.username";

	/**
	 * Joins certificate core data, details, issuer and WHOIS data on the SSL resource id. A
	 * certificate lacking any of those rows is left out. %LESSTHAN% and %CURRENTDATECONCAT% are
	 * written with no surrounding spaces, so their substitutions must form valid SQL when pasted
	 * directly against the column name. Rows are sorted by common name.
	 */
	public static final String LIST_SSL_EXPIRED_CERTIFICATE_ACCESS = "SELECT PKI_WHOISDATA.COMMONNAME as \"Common Name\","
			+ "PKI_SSLCertificateDetails.SANS as \"SAN Names\","
			+ "PKI_SSLIssuerDetails.ISSUER_NAME as \"Issuer Name\", "
			+ "PKI_SSLCertificateDetails.EXPIRY_DATE as \"Valid To\","
			+ "PKI_SSLCertificateDetails.days_to_expiry as \"Days\","
			+ "PKI_SSLCertificateDetails.KEY_STRENGTH as \"Key Size\" "
			+ "FROM PKI_SSLCoreCertData "
			+ "INNER JOIN PKI_SSLCertificateDetails ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_SSLCertificateDetails.SSL_RESOURCEID "
			+ "INNER JOIN PKI_SSLIssuerDetails ON PKI_SSLCertificateDetails.SSL_RESOURCEID=PKI_SSLIssuerDetails.SSL_RESOURCEID "
			+ "inner JOIN PKI_WHOISDATA ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_WHOISDATA.SSLRESOURCEID "
			+ "where PKI_SSLCertificateDetails.EXPIRY_DATE%LESSTHAN%%CURRENTDATECONCAT% "
			+ "order by PKI_WHOISDATA.COMMONNAME";

	/**
	 * Lists certificate audit rows whose configuration audit type is SSL or DISCOVERY. It has no
	 * date window and returns the full history, sorted by username.
	 */
	public static final String LIST_OF_CERTIFICATE_AUDITS = "select PKIAudit.USERNAME as \"User Name\", PKIAudit.OPERATIONAUDITTIME as \"Time\", PKIAudit.OPERATIONTYPE as \"Operation\", PKIAudit.REASON as \"Description\"  FROM PKIAudit  "
			+ "inner JOIN PKI_AuditConfiguration ON PKIAudit.OPERATION_ID=PKI_AuditConfiguration.OPERATION_ID WHERE  ( PKI_AuditConfiguration.AUDIT_TYPE IN ('SSL','DISCOVERY') ) order by PKIAudit.USERNAME";

	/**
	 * Requires three flags on the access-control row, STATUS, auto_approve and helpdesk_approval,
	 * to all match the true token. Because of that filter, the status column is the literal
	 * 'Enabled'. An account appears once per qualifying mapping.
	 */
	public static final String LIST_OF_RESOURCE_ITSM_AUTO_APPROVAL_CONFIGURED = "SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\"," + "ptrx_account.loginname as \"Account Name\"," + "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\"," + "Ptrx_Resource.location as \"Location\"," + "Ptrx_Resource.resourcedesc as \"Description\" ,"  + "'Enabled' as \"ITSM auto approval Status\" FROM PTRX_ACCESSCONTROL " + "inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id " + "inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid " + "INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID " + "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID " + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID " + " WHERE " + " PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and ptrx_accesscontrol.auto_approve=%BOOLEAN_TRUE% and  ptrx_accesscontrol.helpdesk_approval=%BOOLEAN_TRUE% " + "ORDER BY Ptrx_Resource.RESOURCENAME";

	/**
	 * Lists every account with its resource and resource type and the raw EXPIRYSTATUS value.
	 * There is no filter, so accounts of every expiry state appear, and accounts whose resource
	 * has no system membership are dropped by the inner joins.
	 */
	public static final String LIST_OF_EXPIRY_STATUS_PASSWORDS = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Account.EXPIRYSTATUS as \"Expiry Status\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID   order by Ptrx_Resource.RESOURCENAME";

	/**
	 * Has the same joins and ordering as LIST_OF_EXPIRY_STATUS_PASSWORDS, but shows the raw
	 * compliantstatus column instead of expiry status.
	 */
	public static final String POLICY_COMPLIANCE_STATUS = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Account.compliantstatus  as \"Compliant Status\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID   order by Ptrx_Resource.RESOURCENAME";

	/**
	 * Lists password-retrieved events over a 30-day window, not 90. The inner join of luser to
	 * AAALOGIN.name keeps only rows whose luser matches an existing login name.
	 */
	public static final String USERS_VS_PASSWORD_ACCESS_LAST30 = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE inner join AAALOGIN on Ptrx_UserAudit.luser=AAALOGIN.name   where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.PMPUtils.Password_Retrieved", null)
			+ "' "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-30CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Reads schedule display names filtered on the fixed scheduletypeid 102 and sorted
	 * alphabetically. No audit data is involved.
	 */
	public static final String GRP_PASSWD_ROTATION_REPORT = "select ptrx_scheduledisplayname.displayname as \"Group Name\" from ptrx_scheduledisplayname where scheduletypeid = 102 order by ptrx_scheduledisplayname.displayname";

	/**
	 * Each LIKE has '%' only at the front, so a schedule name matches when it ends with either
	 * localized message. The WHERE clause is a bare OR of the two tests, with no date limit.
	 */
	public static final String AD_GROUP_SYNC_TASK_AUDIT = "select ptrx_taskaudit.taskname as \"Task Name\",ptrx_taskaudit.createdby  as \"Scheduled By\",ptrx_taskaudit.schedule_start_time as \"Started At\",ptrx_taskaudit.schedule_finish_time as \"Finished At\",ptrx_taskaudit.status as \"Status\" from ptrx_taskaudit where ptrx_taskaudit.schedulename like '%"
			+ CustomReportUtils.getI18nMsg(false, "jsp.ad.group.user.sync", null)
			+ "' or ptrx_taskaudit.schedulename like '%"
			+ CustomReportUtils.getI18nMsg(false, "jsp.ad.group.resource.sync", null)
			+ "'  order by ptrx_taskaudit.taskname";

	/**
	 * Has the same suffix-match shape as AD_GROUP_SYNC_TASK_AUDIT. The first test uses the
	 * OU-user-sync message, and the second uses the same group-resource-sync message as that
	 * report.
	 */
	public static final String AD_USER_SYNC_TASK_AUDIT = "select ptrx_taskaudit.taskname as \"Task Name\",ptrx_taskaudit.createdby  as \"Scheduled By\",ptrx_taskaudit.schedule_start_time as \"Started At\",ptrx_taskaudit.schedule_finish_time as \"Finished At\",ptrx_taskaudit.status as \"Status\" from ptrx_taskaudit where ptrx_taskaudit.schedulename like '%"
			+ CustomReportUtils.getI18nMsg(false, "jsp.ad.ou.user.sync", null)
			+ "' or ptrx_taskaudit.schedulename like '%"
			+ CustomReportUtils.getI18nMsg(false, "jsp.ad.group.resource.sync", null)
			+ "'  order by ptrx_taskaudit.taskname";

	/**
	 * An account is listed when it has no mapping row at all, or when it is mapped to an access
	 * control whose status matches %BOOLEAN_FALSE%. An account with both a disabled mapping and an
	 * enabled one is still listed, because the second subquery only asks whether any mapping is
	 * disabled.
	 */
	public static final String ACCESS_CONTROL_NOT_CONFIGURED_RESOURCE ="SELECT" +
			" ptrx_resource.resourcename AS \"Resource Name\"," +
			"    ptrx_account.loginname AS \"Account Name\"" +
			" FROM ptrx_account" +
			" INNER JOIN ptrx_resource ON ptrx_resource.resourceid = ptrx_account.resourceid" +
			" WHERE ptrx_account.accountid NOT IN ( SELECT accountid FROM ptrx_accesscontrolmapping )" +
			"  OR ptrx_account.accountid IN (SELECT ptrx_accesscontrolmapping.accountid FROM ptrx_accesscontrolmapping INNER JOIN ptrx_accesscontrol ON ptrx_accesscontrol.accesscontrol_id = ptrx_accesscontrolmapping.accesscontrol_id WHERE ptrx_accesscontrol.status = %BOOLEAN_FALSE%) ORDER BY ptrx_resource.resourcename";

	/**
	 * Matches the localized application-added message and joins the audit username, not luser, to
	 * AAALOGIN.name, so rows whose username is not a real login are dropped. This includes 'N/A'
	 * unless a login has that name.
	 */
	public static final String APPLICATION_DETAILS_ADDED  = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE inner join AAALOGIN on Ptrx_UserAudit.username=AAALOGIN.name   where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.application.add.success", null)
			+ "' "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Role names come translated through Ptrx_LanguageMapping with LANGUAGEID=1. The CASE maps
	 * ROLETYPE 1 to 'User Role' and every other value to 'Admin Role'. Only roles whose ISSELECTED
	 * matches the true token and that pass the APPROVEDBY test are listed, sorted by base role
	 * name, not by the translated name.
	 */
	public static final String LIST_OF_ROLES = "SELECT Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role Name\",  "
			+ "(case when Ptrx_Role.ROLETYPE=1 then 'User Role' else  'Admin Role' end) as \"Role Type\"   FROM "
			+ "Ptrx_Role INNER JOIN Ptrx_LanguageMapping ON Ptrx_Role.ROLENAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "WHERE (  Ptrx_Role.APPROVEDBY != '' AND  Ptrx_Role.ISSELECTED = %BOOLEAN_TRUE% "
			+ "AND  Ptrx_LanguageMapping.LANGUAGEID = 1 )  ORDER BY Ptrx_Role.ROLENAME";

	/**
	 * Matches the exact schedule name 'FWBackupSchedule' and bounds SCHEDULE_FINISH_TIME, not
	 * start time, between the 30-day and current-date tokens. A backup that started before the
	 * window but finished inside it is therefore included.
	 */
	public static final String DATABASE_BACKUP_REPORT_AUDIT_REPORT_LAST_30DAYS = "select taskname as \"Task Name\",createdby as \"Created By\" ,schedule_start_time as \"Schedule Start Time\",schedule_finish_time as \"Schedule Finish Time\",status as \"Status\" from ptrx_taskaudit where schedulename ='FWBackupSchedule' and Ptrx_TaskAudit.SCHEDULE_FINISH_TIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% order by taskname";

	/**
	 * Lists resource-export audits over 90 days for any login whose name matches the audit's
	 * luser. It is the same query as LIST_OF_SUPER_ADMIN_RESOURCE_EXPORTED without the super-admin
	 * join.
	 */
	public static final String  LIST_OF_RESOURCE_EXPORTED = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE inner join AAALOGIN on Ptrx_UserAudit.luser=AAALOGIN.name where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.ExportGroupResources.Resource_Exported", null)
			+ "' "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Lists cloud account names from ciem_cloud_accounts, unfiltered and sorted by name.
	 */
	public static final String LIST_OF_CLOUD_ENTITLEMENTS_AVAILABLE = "select account_name as \"Account Name\" from ciem_cloud_accounts order by account_name";

	/**
	 * USERNAME='N/A' selects resource-level rows, which is the reverse of the user-level reports
	 * that require resourcename 'N/A'. Audit rows are joined to ptrx_serverinfo and kept only for
	 * server_type 'roserver'. The operation name is translated with LANGUAGEID=1. Rows are sorted
	 * newest first by DESC.
	 */
	public static final String LIST_OF_RO_SERVER_RESOURCE_AUDIT = "select  RESOURCENAME AS \"Resource Name\", "
			+ "LOGINNAME AS \"Login Name\", "
			+ "OPERATEDBY AS \"Operated By\", "
			+ "IPADDRESS AS \"IP Address\", "
			+ "LASTACCESSEDTIME AS \"Last Access Time\", "
			+ "TRANSLATEDLANGUAGE AS \"Operation Type\","
			+ "reason as \"Reason\","
			+ "ptrx_serverinfo.server_dns \"Server Name\" "
			+ "from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE "
			+ "INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id "
			+ "WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND USERNAME='N/A' and ptrx_serverinfo.server_type='roserver' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-90CONCAT% ORDER BY LASTACCESSEDTIME DESC";

	/**
	 * This is the user-level counterpart of LIST_OF_RO_SERVER_RESOURCE_AUDIT. RESOURCENAME LIKE
	 * 'N/A' has no wildcard, so it acts as equality. It keeps the 'roserver' filter, the 90-day
	 * window and the newest-first order.
	 */
	public static final String LIST_OF_RO_SERVER_USER_AUDIT = "select USERNAME as \"User Name\","
			+ "OPERATEDBY as \"Operated By\","
			+ "IPADDRESS as \"IP Address\","
			+ "Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Operation Type\","
			+ "LASTACCESSEDTIME as \"Last Access Time\","
			+ "REASON as \"Reason\","
			+ "ptrx_serverinfo.server_dns \"Server Name\" "
			+ "from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE "
			+ "INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id "
			+ " WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND RESOURCENAME LIKE 'N/A' and "
			+ " ptrx_serverinfo.server_type='roserver' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-90CONCAT% ORDER BY LASTACCESSEDTIME DESC";

	/**
	 * Uses the same user-level shape as LIST_OF_RO_SERVER_USER_AUDIT, but for server_type
	 * 'secondary-sdms', and its window uses the 30-day token, not 90.
	 */
	public static final String LIST_OF_NODE_SERVER_USER_AUDIT = "select USERNAME as \"User Name\",OPERATEDBY as \"Operated By\",IPADDRESS as \"IP Address\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Operation Type\",LASTACCESSEDTIME as \"Last Access Time\",REASON as \"Reason\",ptrx_serverinfo.server_dns \"Server Name\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id  WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND RESOURCENAME LIKE 'N/A'  and ptrx_serverinfo.server_type='secondary-sdms' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-30CONCAT% ORDER BY LASTACCESSEDTIME DESC";

	/**
	 * This is the resource-level counterpart for server_type 'secondary-sdms'. It filters on
	 * USERNAME='N/A' and uses a 90-day window, sorted newest first.
	 */
	public static final String LIST_OF_NODE_SERVER_RESOURCE_AUDIT = "select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Login Name\", OPERATEDBY AS \"Operated By\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\", TRANSLATEDLANGUAGE AS \"Operation Type\",reason as \"Reason\",ptrx_serverinfo.server_dns \"Server Name\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE inner join ptrx_serverinfo on ptrx_serverinfo.serverid=ptrx_useraudit.server_id WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND USERNAME='N/A' and ptrx_serverinfo.server_type='secondary-sdms' and LASTACCESSEDTIME %GREATERTHAN% %CURRENTDATE-90CONCAT% ORDER BY LASTACCESSEDTIME DESC";

	/**
	 * Pairs each role with the translated labels of its mapped categories. GROUP BY on both output
	 * columns collapses duplicate role and label pairs into a single row. The unaliased languageid
	 * column must be unambiguous among the three joined tables.
	 */
	public static final String USERS_VS_OPTION = "select ptrx_role.rolename as \"Role Name\",ptrx_rolecategorylanguagemap.translatedcategorylabel as \"Option Label\" from ptrx_rolecategorymapping inner join ptrx_rolecategorylanguagemap on ptrx_rolecategorylanguagemap.categoryid=ptrx_rolecategorymapping.categoryid inner join ptrx_role on ptrx_role.roleid=ptrx_rolecategorymapping.roleid where languageid =1 group by ptrx_role.rolename,ptrx_rolecategorylanguagemap.translatedcategorylabel order by ptrx_role.rolename;";

	/**
	 * Lists rows whose operation name equals either of two localized privilege-elevation messages,
	 * within 90 days. The OR is parenthesized so the date condition covers both.
	 */
	public static final String LIST_OF_APPLICATIONS_ACCESS_VIA_SSPE = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_UserAudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE  where (Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.PersistenceHandler.Resource_Elevation_Account_Retrieved", null)
			+ "' or Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.sspe.AuthorizedAppPrivilegeElevationTriggered", null)
			+ "') "
			+ " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Lists every audit row whose operation name is the localized general-setting-changed message
	 * and whose luser matches an AAALOGIN name. It has no date window and no 'N/A' filter, so its
	 * rows differ from those of LIST_OF_GENERAL_SETTING_MODIFIED.
	 */
	public static final String LIST_OF_GENERAL_SETTINGS_MODIFIED = "select ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE inner join AAALOGIN on Ptrx_UserAudit.luser=AAALOGIN.name where (Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.PMPUtils.General_setting_changed", null)
			+ "' )  order by ptrx_useraudit.username";

	/**
	 * Needs the localized manage-application-list operation name together with a reason exactly
	 * equal to either the application-added or the application-cleared message. Any other reason
	 * under that operation is left out, and rows whose luser matches no login are dropped.
	 */
	public static final String LIST_OF_APPLICATIONS_ADDED_OR_REMOVED_SSPE = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE inner join AAALOGIN on Ptrx_UserAudit.luser=AAALOGIN.name where Ptrx_AuditConfiguration.operation_type ='"
			+ CustomReportUtils.getI18nMsg(false, "java.AuditConstants.manageapplicationlist", null)
			+ "' and (ptrx_useraudit.reason='"
			+ CustomReportUtils.getI18nMsg(false, "java.application.add.success", null) + "' or ptrx_useraudit.reason='"
			+ CustomReportUtils.getI18nMsg(false, "java.application.clear.success", null)
			+ "' ) "
			+ "and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  "
			+ "order by ptrx_useraudit.username";

	/**
	 * Lists application names and their file names from pam_sspeapplist, unfiltered and sorted by
	 * application name.
	 */
	public static final  String LIST_OF_APPLICATIONS = "select appname as \"Application Name\",appfilename as \"windows file name\" from pam_sspeapplist order by appname;";

}
