/*
 * Holds the SQL text of the LGPD compliance query reports as string constants that other classes
 * read; this class runs none of them. Audit queries find rows by matching operation_type against
 * localized message text that is resolved when the class is initialized, so that text must equal
 * what the audit tables store. Tokens wrapped in percent signs, such as %FULLNAMECONCAT%,
 * %BOOLEAN_TRUE% and the %CURRENTDATE...CONCAT% pair, are not SQL and must be replaced before a
 * query runs. The SDK client query comes in a PostgreSQL and a SQL Server form, which turn the
 * millisecond LASTACCESSEDTIME into a timestamp with TO_TIMESTAMP and DATEADD respectively.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.utils.I18NUtil;

/**
 * Holds only static fields and no state that changes after initialization. Fields built by calling
 * CustomReportUtils.getI18nMsg or I18NUtil.getMsg are not compile-time constants, so their values
 * are computed at class initialization in textual order, starting with the private
 * sdk_related_audit array. Fields that are pure string literals, or literals joined with +, are
 * constants that Java copies into each class reading them, so editing one takes effect there only
 * after those classes are rebuilt.
 */
public class LGPDQueryConstants {

    /*
    SDK Related Audit Operation list
    */
    private static String[] sdk_related_audit = {
        CustomReportUtils.getI18nMsg(false, "java.admin.sdk.sdkAccessEnabled", null),
        CustomReportUtils.getI18nMsg(false, "java.admin.sdk.sdkAccessDisabled", null),
        CustomReportUtils.getI18nMsg(false, "java.admin.sdk.audit.sdkClientDeleted", null),
        CustomReportUtils.getI18nMsg(false, "java.sdk.auditOperationType.SdkPolicyAdded", null),
        CustomReportUtils.getI18nMsg(false, "java.sdk.auditOperationType.SdkPolicyModified", null),
        CustomReportUtils.getI18nMsg(false, "java.sdk.auditOperationType.SdkPolicyDeleted", null),
    };



    /**
     * Lists the display name of every role. LANGUAGEID=1 picks one row of PTRX_LANGUAGEMAPPING per
     * role name, and the inner join to PTRX_ROLE drops any AAAROLE row that has no PTRX_ROLE
     * counterpart. Output is sorted by the translated name, not by the base name.
     */
    public static final String LIST_OF_ROLES = "select PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" from PTRX_LANGUAGEMAPPING INNER JOIN AAAROLE ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID where PTRX_LANGUAGEMAPPING.LANGUAGEID=1 order by PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE";

    /**
     * Returns one row per user and role with login, full name, role, mail and landline. The join
     * to ptrx_rolecategorymapping yields one row per category of the role, and the GROUP BY folds
     * those copies back into one row. Because every join is INNER, users with no contact info
     * record, or whose role has no category mapping, do not appear. %FULLNAMECONCAT% must become
     * an expression valid under this GROUP BY.
     */
    public static final String LIST_OF_USERS_VS_ROLES = "SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT% AS \"Full Name\","+
            "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" "+
            "FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "+
            "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "+
            "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "+
            "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid where PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser." +
            "MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME";

    /**
     * Lists password requests inside the %CURRENTDATE-30CONCAT% to %CURRENTDATECONCAT% window. The
     * derived table also carries LUSER and USERNAME, but the outer query outputs only the seven
     * labelled columns. The operation type is matched against the localized Password_Requested
     * message, and USERNAME='N/A' keeps only audit rows with that literal value. The inner join to
     * Ptrx_Resource drops audit rows whose RESOURCEID no longer has a resource row.
     */
    public static final String LIST_OF_REQUESTS_RAISED_BY_USERS = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"Login Name\",OPERATEDBY AS \"Requested By\",IPADDRESS AS \"IPAddress\",OPERATIONTYPE AS \"Operation Type\",LASTACCESSEDTIME AS \"Requested Time\",REASON AS \"Reason\" from (select Ptrx_UserAudit.RESOURCENAME as RESOURCENAME,Ptrx_UserAudit.LOGINNAME as LOGINNAME,Ptrx_UserAudit.OPERATEDBY as OPERATEDBY," +
            "Ptrx_UserAudit.IPADDRESS as IPADDRESS,Ptrx_AuditConfiguration.OPERATION_TYPE as OPERATIONTYPE,Ptrx_UserAudit.LASTACCESSEDTIME as LASTACCESSEDTIME,Ptrx_UserAudit.REASON as REASON,Ptrx_UserAudit.LUSER as LUSER,Ptrx_UserAudit." +
            "USERNAME as USERNAME from ptrx_useraudit AS Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE INNER JOIN Ptrx_Resource ON Ptrx_UserAudit.RESOURCEID=Ptrx_Resource.RESOURCEID WHERE Ptrx_AuditConfiguration.OPERATION_TYPE = '"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Password_Requested", null)+"' AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT%) AS PTRX_PASSAUDREPORT order by RESOURCENAME";

    /**
     * Has the same shape and filters as LIST_OF_REQUESTS_RAISED_BY_USERS, with the same 30 token
     * window. The operation type here is the literal English text 'Password Rejected' rather than
     * a message lookup, so rows match only where the stored text is exactly that string.
     * OPERATEDBY is relabelled "Rejected By".
     */
    public static final String LIST_OF_REJECTED_BY_ADMINS = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"Login Name\",OPERATEDBY AS \"Rejected By\",IPADDRESS AS \"IPAddress\",OPERATIONTYPE AS \"Operation Type\",LASTACCESSEDTIME AS \"Rejected Time\",REASON AS \"Reason\" from (select Ptrx_UserAudit.RESOURCENAME as RESOURCENAME,Ptrx_UserAudit.LOGINNAME as LOGINNAME,Ptrx_UserAudit.OPERATEDBY as OPERATEDBY," +
            "Ptrx_UserAudit.IPADDRESS as IPADDRESS,Ptrx_AuditConfiguration.OPERATION_TYPE as OPERATIONTYPE,Ptrx_UserAudit.LASTACCESSEDTIME as LASTACCESSEDTIME,Ptrx_UserAudit.REASON as REASON,Ptrx_UserAudit.LUSER as LUSER,Ptrx_UserAudit." +
            "USERNAME as USERNAME from ptrx_useraudit AS Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE INNER JOIN Ptrx_Resource ON Ptrx_UserAudit.RESOURCEID=Ptrx_Resource.RESOURCEID WHERE Ptrx_AuditConfiguration.OPERATION_TYPE = 'Password Rejected' AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit." +
            "LASTACCESSEDTIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT%) AS PTRX_PASSAUDREPORT order by RESOURCENAME";

    /**
     * Lists approved password requests with the same shape as the request and rejection reports,
     * matched against the literal text 'Password Approved'. The window starts at the
     * %CURRENTDATE-8CONCAT% token rather than the -30 token used by the two reports above, so keep
     * the token unchanged if the report should cover the same span.
     */
    public static final String LIST_OF_PASSWORDS_APPROVED_BY_ADMINS = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"Login Name\",OPERATEDBY AS \"Approved By\",IPADDRESS AS \"IPAddress\",OPERATIONTYPE AS \"Operation Type\",LASTACCESSEDTIME AS \"Approved Time\",REASON AS \"Reason\" from (select Ptrx_UserAudit.RESOURCENAME as RESOURCENAME,Ptrx_UserAudit.LOGINNAME as LOGINNAME,Ptrx_UserAudit.OPERATEDBY as OPERATEDBY," +
            "Ptrx_UserAudit.IPADDRESS as IPADDRESS,Ptrx_AuditConfiguration.OPERATION_TYPE as OPERATIONTYPE,Ptrx_UserAudit.LASTACCESSEDTIME as LASTACCESSEDTIME,Ptrx_UserAudit.REASON as REASON,Ptrx_UserAudit.LUSER as LUSER,Ptrx_UserAudit." +
            "USERNAME as USERNAME from ptrx_useraudit AS Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE INNER JOIN Ptrx_Resource ON Ptrx_UserAudit.RESOURCEID=Ptrx_Resource.RESOURCEID WHERE Ptrx_AuditConfiguration.OPERATION_TYPE = 'Password Approved' AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit." +
            "LASTACCESSEDTIME between %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT%) AS PTRX_PASSAUDREPORT order by RESOURCENAME";

    /**
     * Lists accounts whose access control is active and set to auto approve. Both STATUS and
     * auto_approve must equal the %BOOLEAN_TRUE% substitution, so the status column is the
     * constant 'Enabled' rather than a value read from a row. An account mapped to several
     * matching access controls appears once per mapping. Resources with no
     * Ptrx_ResourceSystemMembers row are left out by the inner joins.
     */
    public static final String LIST_OF_PASSWORDS_AUTO_APPROVAL_CONFIGURED =
            "SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\" ,'Enabled' as \"Auto Approval Status\" FROM PTRX_ACCESSCONTROL " +
                    "inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid INNER JOIN Ptrx_Resource on ptrx_account." +
            "RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE" +
            "  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and ptrx_accesscontrol.auto_approve=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME";


    /**
     * Shows every audit operation type with four flags rendered as text. Each CASE returns
     * 'Enabled' only when the column equals the %BOOLEAN_TRUE% substitution, so false and NULL
     * both show as 'Disabled'. No join or filter is applied, so every configuration row appears
     * once.
     */
    public static final String AUDIT_CONFIGURATION_DETAILS =
            "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when issyslognotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Syslog Notify Status\" ,(case when issnmptrapnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"SNMP Notify Status\",(case when purgeaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Purge Audit Status\" from ptrx_auditconfiguration  ORDER BY ptrx_auditconfiguration.operation_type;";

    /**
     * Lists password changes inside the 30 token window, matched against the localized
     * Password_Changed message with USERNAME='N/A'. Unlike the request and approval reports, it
     * does not join Ptrx_Resource, so changes on resources that were later removed still appear,
     * using the resource name and OS type copied into the audit row.
     */
    public static final String LIST_OF_RESOURCE_PASSWORD_RESET = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_useraudit.operatedby as \"Operated by\",ptrx_auditconfiguration.operation_type as \"Operation Type\",ptrx_useraudit.lastaccessedtime as \"last Access Time\",ptrx_useraudit.ostype as \"Resource Type\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype where ptrx_auditconfiguration.operation_type='"+CustomReportUtils.getI18nMsg(false, "java.ReportUtil.Password_Changed", null)+"'  AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% order by ptrx_useraudit.resourcename";

    /**
     * Builds a user-by-resource access matrix. The UNION of six subqueries covers access granted
     * to a user on a resource, an account or a resource group, and to a user group on each of the
     * same three; UNION also removes identical rows that two grant paths produce. The
     * resource-level branches LEFT JOIN ptrx_account, so a resource with no accounts still yields
     * one row with a NULL account name. The Owner column is a scalar subquery, which must return
     * at most one row per resource or the database raises an error. The final join through
     * aaaauthorizedrole gives one row per role a user holds.
     */
    public static final String USER_ACCESS_REPORT =
            "select aaalogin.name as \"User Login Name\", ptrx_resource.resourcename as \"Resource Name\", ptrx_resource.ipaddress as \"IP Address\", ptrx_resource.department as \"Department\", ptrx_resource.domainname as \"Domain Name\", ptrx_resourcesystem.operatingsystem as \"Resource Type\", aaapasswordrule.name as \"Password Rule\", accountname as \"Account Name\", aaarole.name as \"Role\", accesstype as \"Access Type\", (select aaalogin.name from ptrx_owner inner join aaauser on ptrx_owner.userid = aaauser.user_id inner join aaalogin on aaauser.user_id = aaalogin.user_id where ptrx_owner.resourceid = t1.resourceid) as \"Owner\" from((select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resourceuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourceuser on ptrx_resource.resourceid = ptrx_resourceuser.resourceid inner join aaauser on ptrx_resourceuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_accountuser.accesstype as \"accesstype\" from ptrx_resource inner join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_accountuser on ptrx_account.accountid = ptrx_accountuser.accountid inner join aaauser on ptrx_accountuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpuser on ptrx_resourcegroupmembers.groupid = ptrx_resgrpuser.groupid inner join aaauser on ptrx_resgrpuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resusergroup on ptrx_resource.resourceid = ptrx_resusergroup.resourceid inner join ptrx_usergroupmembers on ptrx_resusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_accountusergroup.accesstype as \"accesstype\" from ptrx_resource inner join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_accountusergroup on ptrx_account.accountid = ptrx_accountusergroup.accountid inner join ptrx_usergroupmembers on ptrx_accountusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpusergroup on ptrx_resourcegroupmembers.groupid = ptrx_resgrpusergroup.groupid inner join ptrx_usergroupmembers on ptrx_resgrpusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id)) as t1 inner join ptrx_resource on ptrx_resource.resourceid = t1.resourceid inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid inner join aaapasswordrule on ptrx_resource.passwdruleid = aaapasswordrule.passwdrule_id inner join aaalogin on t1.userid = aaalogin.user_id inner join aaaaccount on aaalogin.login_id = aaaaccount.login_id inner join aaaauthorizedrole on aaaaccount.account_id = aaaauthorizedrole.account_id inner join aaarole on aaaauthorizedrole.role_id = aaarole.role_id;";

    /**
     * Lists accounts that have no Password_Retrieved audit entry in the %CURRENTDATE-90CONCAT%
     * window. NOT IN excludes every accountid the subquery returns, so an account retrieved once
     * inside the window is left out however old its other entries are. Accounts whose resource has
     * no resource system row do not appear.
     */
    public static final String PASSWORD_NOT_RETRIEVED = "select ptrx_resource.resourcename as \"Resource Name\",ptrx_account.loginname as \"Account Name\",ptrx_account.description as \"Account Description\",Ptrx_ResourceSystem.operatingsystem as \"Resource Type\" from ptrx_resource inner join ptrx_account on ptrx_account.resourceid =ptrx_resource.resourceid inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where ptrx_account.accountid not in (select ptrx_useraudit.accountid  from  ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype where ptrx_auditconfiguration.operation_type='"+CustomReportUtils.getI18nMsg(false, "java.PMPUtils.Password_Retrieved", null)+"' and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-90CONCAT% AND %CURRENTDATECONCAT%) order by ptrx_resource.resourcename;";


    /**
     * Lists deletions of resources or accounts over the 90 token window by matching either of two
     * localized messages in the IN list. The GROUP BY over every output column merges audit rows
     * that agree on name, account, type, operator and time, so identical entries show once.
     */
    public static final String RESOURCE_ACCOUNT_DELETED = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_UserAudit.LASTACCESSEDTIME as \"Deletion Time\",ptrx_useraudit.ostype as \"Resource Type\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype where ptrx_auditconfiguration.operation_type in ('"+CustomReportUtils.getI18nMsg(false, "java.PersistenceHandler.Resource_Deleted", null)+"','"+CustomReportUtils.getI18nMsg(false, "java.PersistenceHandler.Account_Deleted", null)+"')  AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-90CONCAT% AND %CURRENTDATECONCAT%  group by ptrx_useraudit.resourcename,ptrx_useraudit.loginname,ptrx_useraudit.ostype,ptrx_useraudit.operatedby,Ptrx_UserAudit.LASTACCESSEDTIME order by ptrx_useraudit.resourcename;";

    /**
     * Lists session terminations over the 30 token window whose reason matches a LIKE pattern. The
     * pattern is the message java.Session_Termination.done_due_to_Password_checkin with both
     * arguments filled with "%", so each argument slot becomes a wildcard and any values stored
     * there still match. The pattern comes from the default resource bundle through I18NUtil,
     * while the operation type comes through CustomReportUtils, so both must resolve to the stored
     * language. The GROUP BY merges identical rows.
     */
    public static final String SESSION_TERMINATION_BY_ACCESS_CONTROL = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.ostype as \"Resource Type\",Ptrx_UserAudit.reason as \"Reason\",Ptrx_UserAudit.LASTACCESSEDTIME as \"Session Termination Time\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id=ptrx_useraudit.operationtype where ptrx_auditconfiguration.operation_type in ('"+CustomReportUtils.getI18nMsg(false, "java.AuditConstants.Session_Terminated", null)+"')  AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% and Ptrx_UserAudit.Reason like '"+I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.Session_Termination.done_due_to_Password_checkin",new String[] {"%","%"})+"' group by ptrx_useraudit.resourcename,ptrx_useraudit.loginname,ptrx_useraudit.ostype,ptrx_useraudit.operatedby,Ptrx_UserAudit.LASTACCESSEDTIME,ptrx_useraudit.reason order by ptrx_useraudit.resourcename;";

    /**
     * Lists resource groups that have a password rotation entry and grouptype=2, with the type
     * shown as the constant 'Dynamic Group'. A group with several PTRX_RESGRPPASSWORDROTATION rows
     * appears once per row, since no GROUP BY or DISTINCT is applied.
     */
    public static final String PASSWORD_RESET_SCHEDULED_DYNAMIC_GROUP = "select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resourcegroup.groupdesc as \"Group Description\",'Dynamic Group' as \"Group Type\" from ptrx_resourcegroup inner join PTRX_RESGRPPASSWORDROTATION on PTRX_RESGRPPASSWORDROTATION.groupid=ptrx_resourcegroup.groupid  where ptrx_resourcegroup.grouptype=2 order by ptrx_resourcegroup.groupname" ;

    /**
     * Reads PKIAUDIT directly rather than the user audit table, keeping only rows whose
     * operationtype equals the localized pki.operation.mscarenewal message and whose
     * operationaudittime lies in the 30 token window. Results are sorted by the operating user.
     */
    public static final String CERTIFICATES_RENEWED = "select username as \"Operated By\",operationtype as \"Operation Type\",operationaudittime as \"Last Access Time\",reason as \"Reason\" from PKIAUDIT where operationtype = '"+CustomReportUtils.getI18nMsg(false, "pki.operation.mscarenewal", null)+"' and operationaudittime between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% order by username;";

    /**
     * Mirrors the dynamic group query with grouptype=1 and the constant 'Static Group', so the two
     * together cover group types 1 and 2 only. As with the dynamic form, a group with several
     * rotation rows appears once per row.
     */
    public static final String PASSWORD_RESET_SCHEDULED_STATIC_GROUP = "select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resourcegroup.groupdesc as \"Group Description\",'Static Group' as \"Group Type\" from ptrx_resourcegroup inner join PTRX_RESGRPPASSWORDROTATION on PTRX_RESGRPPASSWORDROTATION.groupid=ptrx_resourcegroup.groupid  where ptrx_resourcegroup.grouptype=1 order by ptrx_resourcegroup.groupname;";

    /**
     * Lists users whose role includes the CONFIGURE_ZERO_TRUST category, with the same columns as
     * LIST_OF_USERS_VS_ROLES. The joins through Ptrx_RoleTree and ptrx_featurerolemapping can
     * multiply rows per user, and the GROUP BY merges them. The label must match categorylabel
     * exactly, and a user with no contact info record is excluded by the inner joins.
     */
    public static final String ZERO_TRUST_CREATE_APPROVE_DELETE_ROLES_USERS ="SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT%  AS \"Full Name\","+
		    "PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" "+
		    "FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "+
		    "INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "+
		    "INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "+
		    "INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID where Ptrx_RoleTree.categorylabel in ('CONFIGURE_ZERO_TRUST') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser." +
		    "MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME";



    /**
     * Get SDK Data For PostgreSql
     */

    public static final String SDK_DATA_PGSQL = "select ptrx_sdkclient.clientname as \"Application Name\",POLICYNAME as \"Policy Name\",Ptrx_SdkClient.CLIENTTYPE as \"Client Type\",Ptrx_SdkClient.CLIENTMACHINE as \"Machine Name\",TO_TIMESTAMP(Ptrx_SdkClient.LASTACCESSEDTIME/ 1000) as \"Last Accessed Time\" from ptrx_sdkclient inner join Ptrx_SdkPolicies on Ptrx_SdkPolicies.policyid =ptrx_sdkclient.policyid order by ptrx_sdkclient.clientname;";



    /**
     * Get SDK Data For MsSql
     */

    public static final String SDK_DATA_MSSQL = "select ptrx_sdkclient.clientname as \"Application Name\",POLICYNAME as \"Policy Name\",Ptrx_SdkClient.CLIENTTYPE as \"Client Type\",Ptrx_SdkClient.CLIENTMACHINE as \"Machine Name\",DATEADD(SECOND, Ptrx_SdkClient.LASTACCESSEDTIME / 1000, '1970-01-01 00:00:00') as \"Last Accessed Time\" from ptrx_sdkclient inner join Ptrx_SdkPolicies on Ptrx_SdkPolicies.policyid =ptrx_sdkclient.policyid order by ptrx_sdkclient.clientname;";



    /**
     *
     * Get SDK Related Audit Data
     */

    public static final String SDK_RELATED_AUDIT_DATA = "select Ptrx_SdkClientAudit.CLIENTNAME AS \"Client Name\",Ptrx_SdkClientAudit.ASSOCIATEDRULE AS \"Associated Rule\",Ptrx_SdkClientAudit.OPERATEDBY AS \"Operated By\",Ptrx_SdkClientAudit.LOGINNAME AS \"Login Name\",Ptrx_SdkClientAudit.IPADDRESS AS \"Ip Address\",Ptrx_SdkClientAudit.OPERATION AS \"Operation\",Ptrx_SdkClientAudit.TIMESTAMP AS \"Accessed Time\" from Ptrx_SdkClientAudit order by Ptrx_SdkClientAudit.CLIENTNAME;";





	/**
	 * Uses the same user listing as the zero trust query but filters on the
	 * ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION category label. Rows multiplied by the feature mapping
	 * join are merged by the GROUP BY, and %FULLNAMECONCAT% must be replaced before the query
	 * runs, as in the other user listings.
	 */
	public static final String LIST_OF_USERS_VIEW_RECORDING_DATA = "SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT%  AS \"Full Name\","+
			"PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" "+
			"FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID "+
			"INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID "+
			"INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID "+
			"INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID where Ptrx_RoleTree.categorylabel in ('ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser." +
			"MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME";

}
