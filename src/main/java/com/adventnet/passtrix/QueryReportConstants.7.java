package com.adventnet.passtrix;

import com.adventnet.passtrix.reports.CustomReportUtils;

/**
 * Report SQL kept as plain strings, some with a PostgreSQL and an MSSQL variant. Tokens such as
 * %FULLNAMECONCAT%, %BOOLEAN_TRUE%, %GREATERTHAN% and %LESSTHAN% are not valid SQL and must be
 * replaced before a query runs.
 */
public class QueryReportConstants {

    /**
     * The three localized labels are looked up once, when the class loads, and placed inside
     * single-quoted SQL literals, so a translation must not contain an apostrophe. A null
     * LAST_NAME becomes '', which leaves the middle name with a trailing space.
     */
    public static String personalPassEncType = "SELECT AAALOGIN.NAME AS "
    		+ "\"Username\", CONCAT ( AaaUser.MIDDLE_NAME, ' ', "
    		+ "(CASE WHEN AaaUser.LAST_NAME is null THEN '' ELSE  AaaUser.LAST_NAME END) )  AS "
    		+ "\"Full Name\", CASE "
    		+ "WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKey' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_without_storage",null)+"' WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKeyStore' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_storage",null)+"' ELSE "
    		+ "'"+ CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Uses_product_key",null)+"' END AS "
    		+ "\"Encryption Type\" FROM "
    		+ "PTRX_PERSONALSETTINGS INNER JOIN AAAUSER ON PTRX_PERSONALSETTINGS.USERID = AAAUSER.USER_ID INNER JOIN "
    		+ "AAALOGIN ON AAAUSER.USER_ID = AAALOGIN.USER_ID";
    /**
     * SQL Server CONCAT treats NULL as an empty string, so LAST_NAME needs no CASE guard here.
     * Unlike the PostgreSQL form, rows are sorted by login name.
     */
    public static String personalPassEncTypeMssql = "SELECT AAALOGIN.NAME AS "
    		+ "\"Username\", CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME)  AS "
    		+ "\"Full Name\", CASE "
    		+ "WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKey' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_without_storage",null)+"' WHEN PTRX_PERSONALSETTINGS.STORAGETYPE = 'OwnKeyStore' THEN "
    		+ "'"+CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Own_key_storage",null)+"' ELSE "
    		+ "'"+ CustomReportUtils.getI18nMsg(false, "java.QueryReportConstants.Uses_product_key",null)+"' END AS "
    		+ "\"Encryption Type\" FROM "
    		+ "PTRX_PERSONALSETTINGS INNER JOIN AAAUSER ON PTRX_PERSONALSETTINGS.USERID = AAAUSER.USER_ID INNER JOIN "
    		+ "AAALOGIN ON AAAUSER.USER_ID = AAALOGIN.USER_ID order by AAALOGIN.NAME";
    
    /**
     * 'Default Group' is left out only on an exact name match. Because of the inner joins, groups
     * with no member resources never appear.
     */
    public static String staticResourceGroupMembers = "select Ptrx_ResourceGroup.GROUPNAME as \"Group Name\", Ptrx_Resource.RESOURCENAME as \"Resource\" from "
    		+ "Ptrx_Resource inner join Ptrx_ResourceGroupMembers on Ptrx_Resource.RESOURCEID = Ptrx_ResourceGroupMembers.RESOURCEID inner join Ptrx_ResourceGroup "
    		+ "on Ptrx_ResourceGroupMembers.GROUPID = Ptrx_ResourceGroup.GROUPID where Ptrx_ResourceGroup.GROUPNAME != 'Default Group' order by Ptrx_ResourceGroup.GROUPNAME";
    /**
     * Users without a contact info row are dropped by the inner joins. A user in several groups
     * gets one row per group.
     */
    public static String userGroupMembers = "select AaaLogin.NAME as \"Username\", %FULLNAMECONCAT% as "
    		+ "\"Full Name\",AAACONTACTINFO.EMAILID AS \"EMail\", Ptrx_UserGroup.GROUPNAME as \"Group Name\" from AaaLogin inner join AaaUser on "
    		+ "AaaLogin.USER_ID=AaaUser.USER_ID inner join Ptrx_UserGroupMembers on AaaLogin.USER_ID = Ptrx_UserGroupMembers.USERID inner join Ptrx_UserGroup on "
    		+ "Ptrx_UserGroupMembers.USERGROUPID = Ptrx_UserGroup.USERGROUPID INNER JOIN AaaUserContactInfo on "
    		+ "AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID order by AaaLogin.NAME";
    /**
     * LASTUPDATETIME is compared with the current time in epoch milliseconds, while SCHEDULETIME
     * is in seconds. Above 1800 s an agent is Active if it pinged within twice its schedule, so
     * 3600 s gives a 7,200,000 ms (2 h) window. At 1800 s or less the window is fixed at 30 min. A
     * null SCHEDULETIME falls through to 'Inactive'. The LEFT JOIN keeps agents with no matching
     * resource, which get a null Resource Name.
     */
    public static String getAllInstalledAgentsPgsql = "SELECT Ptrx_Resource.RESOURCENAME AS \"Resource Name\" ," +
    		"Ptrx_AgentInfo.IPADDRESS AS \"DNS Name / IP Address\",Ptrx_AgentInfo.USER_NAME AS \"Installed By\"," +
    		"Ptrx_AgentInfo.ostype  AS \"OS Type\",case when ptrx_agentinfo.is_disassociated = %BOOLEAN_TRUE% then  "
    		+ "'Disassociated'  else 'Associated' end as \"Info\" , "
    		+ "case when ptrx_agentinfo.agent_type=2 then  'Windows Agent' when ptrx_agentinfo.agent_type=3 then  'Linux' else 'C/C++ Agent' end "
    		+ "as \"Agent Type\" ,CASE WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHAN% 1800 THEN CASE "
			+ "WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN%" 
			+ " Ptrx_ResourceAgentPort.SCHEDULETIME*2*1000 THEN 'Active' ELSE 'Inactive' end "
			+ "WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHANEQUAL% 1800 "
			+ "then CASE WHEN ((EXTRACT(EPOCH FROM NOW()) * 1000)-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN% "
			+ "30*60*1000 THEN 'Active' ELSE 'Inactive' END ELSE 'Inactive' END AS \"Status\" FROM "
			+ "Ptrx_AgentOwnerMapping INNER JOIN Ptrx_AgentInfo ON "
			+ "Ptrx_AgentOwnerMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_AgentAuthTokenMapping ON "
			+ "Ptrx_AgentAuthTokenMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_AgentPingStatus ON "
			+ "Ptrx_AgentPingStatus.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN Ptrx_ResourceAgentPort ON "
			+ "Ptrx_ResourceAgentPort.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  LEFT JOIN Ptrx_Resource ON Ptrx_Resource.RESOURCEID=Ptrx_AgentAuthTokenMapping.RESOURCEID";
    /**
     * DATEDIFF_BIG from 1970-01-01 to SYSUTCDATETIME gives the current UTC epoch in milliseconds.
     * Plain DATEDIFF returns int, and int overflows after 2^31 ms, about 24.8 days. The status
     * windows match the PostgreSQL form.
     */
    public static String getAllInstalledAgentsMssql = "select Ptrx_Resource.RESOURCENAME as 'Resource Name' ," +
    		"Ptrx_AgentInfo.IPADDRESS AS 'DNS Name / IP Address', " +
    		"Ptrx_AgentInfo.USER_NAME AS 'Installed By',Ptrx_AgentInfo.ostype  AS 'OS Type',"
    		+ "case when ptrx_agentinfo.is_disassociated=1 then  'Disassociated'  else 'Associated' end as 'Info' , "
    		+ "case when ptrx_agentinfo.agent_type=2 then  'C# Agent' when ptrx_agentinfo.agent_type=3 then  'Go Agent' else 'C/Cpp Agent' end as 'Agent Type'," +
    				"CASE    WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %GREATERTHAN% 1800 "
			+ "THEN CASE WHEN (DATEDIFF_BIG(MILLISECOND,'1970-01-01 00:00:00.000',SYSUTCDATETIME())-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN% "
			+ "Ptrx_ResourceAgentPort.SCHEDULETIME*2*1000 THEN 'Active' ELSE 'Inactive' END WHEN Ptrx_ResourceAgentPort.SCHEDULETIME %LESSTHANEQUAL% 1800 THEN "
			+ "CASE WHEN (DATEDIFF_BIG(MILLISECOND,'1970-01-01 00:00:00.000',SYSUTCDATETIME())-Ptrx_AgentPingStatus.LASTUPDATETIME) %LESSTHAN% "
			+ "30*60*1000 THEN 'Active' ELSE 'Inactive' END ELSE 'Inactive' END AS STATUS FROM " 
			+ "Ptrx_AgentOwnerMapping INNER JOIN Ptrx_AgentInfo ON Ptrx_AgentOwnerMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID" 
			+ "  INNER JOIN Ptrx_AgentAuthTokenMapping ON Ptrx_AgentAuthTokenMapping.AGENT_ID=Ptrx_AgentInfo.AGENT_ID" 
			+ "  INNER JOIN Ptrx_AgentPingStatus ON Ptrx_AgentPingStatus.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  INNER JOIN " 
			+ "Ptrx_ResourceAgentPort ON Ptrx_ResourceAgentPort.AGENT_ID=Ptrx_AgentInfo.AGENT_ID  LEFT JOIN Ptrx_Resource ON " 
			+ "Ptrx_Resource.RESOURCEID=Ptrx_AgentAuthTokenMapping.RESOURCEID order by Ptrx_Resource.RESOURCENAME";

    
     /**
      * The subquery resolves the owner's login name. The outer join resolves the approver, shown
      * as 'N/A' when the approver is the owner. Only listeners whose approvedby matches a user row
      * are listed. Listener modes 1 to 6 have labels and any other value shows as 'Agentless'.
      * Execution order 1 is 'Pre reset' and every other value is 'Post Reset'. last_updated_time
      * is cast to text so the '-' shown for NULL and the timestamp share one CASE type.
      */
     public static String allListenerDetails = "select subquery.resourcename as \"Resource Name\",subquery.operatingsystem as "
    		+ "\"Resource Type\",subquery.listenername as \"Listener Name\",subquery.name as \"Owner\",subquery.status as "
    		+ "\"Status\",subquery.mode as \"Execution Mode\",subquery.executionorder as \"Execution Order\",case when "
    		+ "Aaalogin.name=subquery.name then 'N/A' else Aaalogin.name end as \"Approved By\",subquery.last_updated_time as "
    		+ "\"Last Modified Time\"  from (select ptrx_resource.resourcename,Ptrx_ResourceSystem.operatingsystem ," 
    		+ "Ptrx_ListenerDetails.listenername,AaaLogin.name,case when ptrx_listenerdetails.ISAPPROVED = %BOOLEAN_TRUE% then" 
    		+ " 'Approved' else 'Not Approved' end as status ,Ptrx_ListenerDetails.approvedby,"
    		+ "case when ptrx_listenerdetails.listenermode=1 then 'Agentless'  "
    		+ "when ptrx_listenerdetails.listenermode=2 then 'Agent' when ptrx_listenerdetails.listenermode=3 then 'Agentless / Agent' "
    		+ "when ptrx_listenerdetails.listenermode=4 then 'Application gateway' "
    		+ "when ptrx_listenerdetails.listenermode=5 then 'Agentless / Application gateway' "
    		+ "when ptrx_listenerdetails.listenermode=6 then 'Agentless / Agent / Application gateway' "
    		+ "else 'Agentless' end as mode,case when ptrx_listenerdetails.LISTENEREXECUTIONORDER=1 then 'Pre reset'  " 
    		+ "when ptrx_listenerdetails.LISTENEREXECUTIONORDER=2 then 'Post Reset' else 'Post Reset' end as executionorder,"
    		+ "case when Ptrx_ListenerDetails.last_updated_time is NULL then '-' else "
    		+ "CAST(Ptrx_ListenerDetails.last_updated_time AS text) end as last_updated_time  from Ptrx_ListenerDetails inner join " 
    		+ " Ptrx_ResTypeListener on Ptrx_ResTypeListener.listenerid =Ptrx_ListenerDetails.listenerid inner join "
    		+ "PTRX_RESOURCESYSTEMMEMBERS on Ptrx_ResTypeListener.osid=PTRX_RESOURCESYSTEMMEMBERS.osid inner join ptrx_resource "
    		+ "on ptrx_resource.resourceid = PTRX_RESOURCESYSTEMMEMBERS.resourceid inner join Ptrx_ResourceSystem on "
    		+ "Ptrx_ResourceSystem.osid =PTRX_RESOURCESYSTEMMEMBERS.osid inner join AaaLogin on "
    		+ "AaaLogin.user_id =Ptrx_ListenerDetails.owner) as subquery inner  join aaauser on aaauser.user_id=subquery.approvedby "
    		+ "inner join   AaaLogin on AaaLogin.user_id=aaauser.user_id";
     
     /**
      * Same columns and mappings as the PostgreSQL form. CONVERT style 120 renders the time as
      * yyyy-mm-dd hh:mi:ss. Rows are sorted by resource name.
      */
     public static String allListenerDetailsMssql = "select subquery.resourcename as \"Resource Name\",subquery.operatingsystem as \"Resource Type\"," +
     		"subquery.listenername as \"Listener Name\",subquery.name as \"Owner\",subquery.status as \"Status\"," +
     		"subquery.mode as \"Execution Mode\",subquery.executionorder as \"Execution Order\"," +
     		"case when Aaalogin.name=subquery.name then 'N/A' else Aaalogin.name end as \"Approved By\"," +
     		"subquery.last_updated_time as \"Last Modified Time\"  from (select ptrx_resource.resourcename," +
     		"Ptrx_ResourceSystem.operatingsystem ,Ptrx_ListenerDetails.listenername,AaaLogin.name," +
     		"case when ptrx_listenerdetails.ISAPPROVED=1 then 'Approved' else 'Not Approved' end as status ," +
     		"Ptrx_ListenerDetails.approvedby,case when ptrx_listenerdetails.listenermode=1 then 'Agentless' " +
     		" when ptrx_listenerdetails.listenermode=2 then 'Agent' when ptrx_listenerdetails.listenermode=3 then 'Agentless / Agent' " +
     		"when ptrx_listenerdetails.listenermode=4 then 'Application gateway' " +
     		"when ptrx_listenerdetails.listenermode=5 then 'Agentless / Application gateway' " +
     		"when ptrx_listenerdetails.listenermode=6 then 'Agentless / Agent / Application gateway' " +
     		"else 'Agentless' end as mode,case when ptrx_listenerdetails.LISTENEREXECUTIONORDER=1 then 'Pre reset'" +
     		"  when ptrx_listenerdetails.LISTENEREXECUTIONORDER=2 then 'Post Reset' else 'Post Reset' end as " +
     		"executionorder,case when Ptrx_ListenerDetails.last_updated_time is NULL then '-' else CONVERT(VARCHAR(50), Ptrx_ListenerDetails.last_updated_time, 120) end as " +
     		"last_updated_time from Ptrx_ListenerDetails inner join  Ptrx_ResTypeListener on Ptrx_ResTypeListener.listenerid =" +
     		"Ptrx_ListenerDetails.listenerid inner join " +
     		"PTRX_RESOURCESYSTEMMEMBERS on Ptrx_ResTypeListener.osid=PTRX_RESOURCESYSTEMMEMBERS.osid " +
     		"inner join ptrx_resource on ptrx_resource.resourceid = PTRX_RESOURCESYSTEMMEMBERS.resourceid " +
     		"inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.osid =PTRX_RESOURCESYSTEMMEMBERS.osid " +
     		"inner join AaaLogin on AaaLogin.user_id =Ptrx_ListenerDetails.owner) as subquery inner  " +
     		"join aaauser on aaauser.user_id=subquery.approvedby inner join   AaaLogin on " +
     		"AaaLogin.user_id=aaauser.user_id order by subquery.resourcename";
     
	/**
	 * ptrx_resource and ptrx_account are joined twice. Inside KUBEBASE they give the Kubernetes
	 * resource and account through kube_res_*. Outside they give the mapped resource and account.
	 * The derived table exposes its names only as KRES and KACC, so the bare resourcename and
	 * loginname in the outer select resolve to the outer joins.
	 */
	public final static String K8S_MAPPING = "select resourcename as \"Resource Name\",loginname as \"Account Name\","
			+ "KUBEBASE.KRES as \"Kubernetes Resource Name\", KUBEBASE.KACC as \"Kubernetes Account Name\",KUBEBASE.secret_key_name as "
			+ "\"Mapped Kubernetes Secret Key\" from ( select resourcename as KRES,loginname as KACC,secret_name, secret_key_name, "
			+ "pam_kube_secrets_mapping.resource_id, pam_kube_secrets_mapping.account_id from pam_kube_secrets_mapping inner join "
			+ "pam_kube_secrets on pam_kube_secrets.secret_id=pam_kube_secrets_mapping.secret_id inner join pam_kube_secret_keys on "
			+ "pam_kube_secret_keys.secret_keys_id=pam_kube_secrets_mapping.secret_keys_id inner join ptrx_resource on "
			+ "ptrx_resource.resourceid=pam_kube_secrets_mapping.kube_res_resource_id inner join ptrx_account on "
			+ "ptrx_account.accountid=pam_kube_secrets_mapping.kube_res_account_id) as KUBEBASE inner join ptrx_resource on "
			+ "ptrx_resource.resourceid=KUBEBASE.resource_id inner join ptrx_account on ptrx_account.accountid=KUBEBASE.account_id "
			+ "order by ptrx_resource.resourcename";
	
	/**
	 * Shows the latest login per user and login type. A user with several roles gets one row per
	 * role, because aaarole.name is grouped. The '%' signs in LIKE are SQL wildcards, so any
	 * operation type containing "logged in" counts.
	 */
	public static String userwithreclogin = "select ptrx_useraudit.username as \"User Name\" ," + 
			"%FULLNAMECONCAT% as \"Full Name\",max(ptrx_useraudit.lastaccessedtime) as"
			+ " \"Login Time\" ,ptrx_auditconfiguration.operation_type as \"Login Type\", aaacontactinfo.emailid as"
			+ " \"MailId\" ,ptrx_userdetails.dept as \"Department\",ptrx_userdetails.location as \"Location\","
			+ " aaarole.name as \"Role\" from ptrx_useraudit inner join ptrx_auditconfiguration on "
			+ "ptrx_useraudit.operationtype  = ptrx_auditconfiguration.conf_id inner join aaalogin on "
			+ "ptrx_useraudit.username = aaalogin.name inner join aaauser on aaalogin.user_id = aaauser.user_id"
			+ " inner join AaaUserContactInfo on aaalogin.user_id  = AaaUserContactInfo.user_id"
			+ " inner join aaacontactinfo on AaaUserContactInfo.contactinfo_id = aaacontactinfo.contactinfo_id"
			+ " inner join ptrx_userdetails on ptrx_userdetails.userid = aaalogin.user_id inner join AaaAuthorizedRole"
			+ " on AaaAuthorizedRole.account_id = aaalogin.login_id inner join aaarole on aaarole.role_id ="
			+ " AaaAuthorizedRole.role_id where ptrx_auditconfiguration.operation_type like '%logged in%'"
			+ " group by ptrx_useraudit.username,ptrx_auditconfiguration.operation_type ,aaacontactinfo.emailid,"
			+ "ptrx_userdetails.dept,ptrx_userdetails.location,aaarole.name,aaauser.middle_name,aaauser.last_name"
			+ " order by ptrx_useraudit.username";
	
	/**
	 * Latest password change per account, operation type and group. An account whose resource sits
	 * in several groups repeats once per group. Here 'Default Group' is excluded by substring, not
	 * by exact name.
	 */
	public static String resgrprecpasschange = "select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resource.resourcename"
			+ " as \"Resource Name\", ptrx_account.loginname as \"Account Name\", max(ptrx_useraudit.lastaccessedtime) as "
			+ "\"Time Stamp\" , ptrx_auditconfiguration.operation_type as \"Operation Type\" from ptrx_auditconfiguration inner "
			+ "join ptrx_useraudit on ptrx_useraudit.operationtype = ptrx_auditconfiguration.conf_id inner join ptrx_account "
			+ "on ptrx_useraudit.accountid = ptrx_account.accountid inner join ptrx_resource on ptrx_resource.resourceid = "
			+ "ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resourcegroupmembers.resourceid = "
			+ "ptrx_resource.resourceid inner join ptrx_resourcegroup on ptrx_resourcegroupmembers.groupid = ptrx_resourcegroup.groupid "
			+ "where ptrx_auditconfiguration.operation_type like '%password changed%' and ptrx_resourcegroup.groupname not like "
			+ "'%Default Group%' group by ptrx_account.loginname, ptrx_auditconfiguration.operation_type,ptrx_resourcegroup.groupname,"
			+ "ptrx_resource.resourcename order by ptrx_resourcegroup.groupname";
	
	/**
	 * Lists users with no direct resource, account or resource group share and no share through a
	 * user group. UNION ALL is enough for the id list because NOT IN ignores duplicates. If any
	 * shareduserid is NULL, NOT IN matches no row and the report comes back empty.
	 */
	public static String userwithnoshare = "select  t.name as \"User Name\",%FULLNAMECONCAT% as"
			+ " \"Full Name\"  , aaacontactinfo.emailid as \"MailId\" ,ptrx_userdetails.dept as \"Department\" ,"
			+ "ptrx_userdetails.location as \"Location\", t.rolename as \"Role\" from ( select aaalogin.name , "
			+ "aaarole.name as rolename , aaalogin.user_id  from aaalogin inner join AaaAuthorizedRole on "
			+ "AaaAuthorizedRole.account_id = aaalogin.login_id inner join aaarole on aaarole.role_id "
			+ "= AaaAuthorizedRole.role_id where user_id not in ( select shareduserid from ( select ptrx_resourceuser.shareduserid "
			+ "from ptrx_resourceuser union all select ptrx_accountuser.shareduserid from ptrx_accountuser union all "
			+ "select ptrx_resgrpuser.shareduserid from ptrx_resgrpuser union all select ptrx_usergroupmembers.userid "
			+ " from ( select ptrx_resusergroup.usergroupid from ptrx_resusergroup union select "
			+ "ptrx_accountusergroup.usergroupid from ptrx_accountusergroup union select ptrx_resgrpusergroup.usergroupid "
			+ " from ptrx_resgrpusergroup) as foo inner join ptrx_usergroupmembers on ptrx_usergroupmembers.usergroupid "
			+ " = foo.usergroupid) as sharedusers)) as t inner join aaauser on t.user_id = aaauser.user_id inner join "
			+ "AaaUserContactInfo on t.user_id  = AaaUserContactInfo.user_id inner join aaacontactinfo on "
			+ "AaaUserContactInfo.contactinfo_id = aaacontactinfo.contactinfo_id inner join ptrx_userdetails on "
			+ "ptrx_userdetails.userid = t.user_id";
	
	/**
	 * One row per account share to a user group, with the access type taken from the share row.
	 */
	public static String userGrpWithaccshare = "select ptrx_usergroup.groupname as \"User Group Name\" ,"
			+ "ptrx_account.loginname as \"Account Name\" , ptrx_resource.resourcename as \"Resource Name\" , "
			+ "ptrx_accountusergroup.accesstype \"Access Type\" from ptrx_account inner join ptrx_accountusergroup "
			+ "on ptrx_account.accountid = ptrx_accountusergroup.accountid inner join ptrx_usergroup on "
			+ "ptrx_usergroup.usergroupid = ptrx_accountusergroup.usergroupid inner join ptrx_resource on "
			+ "ptrx_resource.resourceid = ptrx_account.resourceid order by ptrx_usergroup.groupname";
	
	/**
	 * One row per resource share to a user group.
	 */
	public static String userGrpWithresourceshare = "select ptrx_usergroup.groupname as \"User Group Name\" ,"
			+ "ptrx_resource.resourcename as \"Resource Name\", ptrx_resource.resourcedesc as \"Resource Description\" ,"
			+ " ptrx_usergroup.groupdesc as \"User Group Description\" , ptrx_resusergroup.accesstype as \"Access Type\""
			+ " from ptrx_usergroup inner join ptrx_resusergroup on ptrx_resusergroup.usergroupid = "
			+ "ptrx_usergroup.usergroupid inner join ptrx_resource on ptrx_resusergroup.resourceid = "
			+ "ptrx_resource.resourceid order by ptrx_usergroup.groupname";
	
	
}
