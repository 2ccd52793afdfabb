/*
 * Builds the set of "Requirement 7" compliance query reports and passes it to
 * QueryReportsPopulator. constructReports creates a new static map from report id to
 * CustomReportDetails and registers each report through mapReportDetails, which keeps only ids
 * strictly between 5500 and 10500. Four of those reports are added only when
 * FeatureEditionMapper.isPAM() is true. It then attaches five reports with ids in the 5400s to the
 * "Requirement 7" submodule by id instead of adding them to the map. The static initializer fills
 * uiOrderMap once, at class load. populateReports and getReportsHashMap both rebuild the map
 * first, so it is replaced on each call rather than added to.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 * Carries no instance state of its own: every field is static, so all instances, including the
 * throwaway ones made in the static block and in constructReports, read and write the same map and
 * order table.
 */
public class PCISection7 implements QueryReportHandler
{
	/**
	 * Shared by every instance and null until the first constructReports call. mapReportDetails
	 * puts into it directly, so calling that method before constructReports throws a
	 * NullPointerException.
	 */
	public static HashMap<Long, CustomReportDetails> pciSection7ReportDetailsHashMap = null;

	/**
	 * Lower bound, exclusive, of the ids mapReportDetails accepts. With the +5000 span, 5501
	 * through 10499 are kept. 5500 itself is rejected, and so is 5401, because 5401 > 5500 is
	 * false.
	 */
	private static Long PCI_SECTION7_REPORT_START_ID = 5500l;

	/**
	 * Maps each subHead key to the display-order numbers grouped under it. Together, the four
	 * arrays cover exactly 1 through 21. These are the final integers given to the reports mapped
	 * in constructReports (1–6 and 10–19) plus the third arguments of the five submodule links (7,
	 * 8, 9, 20, 21).
	 */
	public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

	static {
		// initializeReportOrderForUI is an instance method of the interface, so a throwaway
		// instance is needed just to call it. This runs once, when the class is loaded, before any
		// report is constructed.
		final QueryReportHandler object = new PCISection7();
		object.initializeReportOrderForUI();
	}

	@Override
	public void constructReports() {
		// A fresh map on each call drops everything from the previous build. If isPAM() now
		// returns false, the reports 5508 to 5511 from an earlier build do not linger. A caller
		// still holding the map from an earlier getReportsHashMap call keeps the old object, while
		// the field now points to the new one.
		pciSection7ReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();
		// Because all state is static, registering through this separate instance has the same
		// effect as registering through this.
		PCISection7 section6 = new PCISection7();
		/*Requirement 7*/
		section6.mapReportDetails(5501l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_LOGIN_ATTEMPTS_LAST_7_DAYS,PCIReportsQueryConstants.LIST_OF_USERS_LOGIN_ATTEMPTS_LAST_7_DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_user_login_attempts", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_user_login_attempts.desc", null),new String[]{"User Name", "Role"},1));
		// Every report is built the same way: the query string appears in both of the first two
		// positions, followed by the submodule name "Requirement 7", a localized title and
		// description from getI18nMsg, the column headers, and a final integer that uiOrderMap
		// lists under a subHead key. Here, 2 is under subHead1.
		section6.mapReportDetails(5502l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_ADDED_LAST_7_DAYS,PCIReportsQueryConstants.LIST_OF_USERS_ADDED_LAST_7_DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_users_added_with", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_users_added_with.desc", null),new String[]{"User Name", "Role", "Last Access Time"},2));
		section6.mapReportDetails(5503l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_DELETED_LAST_7_DAYS,PCIReportsQueryConstants.LIST_OF_USERS_DELETED_LAST_7_DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_users_deleted_with", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_users_deleted_with.desc", null),new String[]{"Username", "Role"},3));
		section6.mapReportDetails(5504l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_ROLE_CHANGED_LAST_7_DAYS,PCIReportsQueryConstants.LIST_OF_USERS_ROLE_CHANGED_LAST_7_DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_users_whose_role", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_users_whose_role.desc", null),new String[]{"Username", "Role", "Last Access Time","Reason"},4));
		section6.mapReportDetails(5505l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_INVALID_LOGIN_ATTEMPTS_LAST_7_DAYS,PCIReportsQueryConstants.LIST_OF_USERS_INVALID_LOGIN_ATTEMPTS_LAST_7_DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_invalid_login_attempts", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_invalid_login_attempts.desc", null),new String[]{"User Name", "Last Access Time", "Operation Type","Reason"},5));
		// The 5507 query lists each resource and account reached through an access-control entry
		// whose STATUS equals %BOOLEAN_TRUE%. That token is left in the string as written, not as
		// a SQL literal, so it has to be replaced before the query can run. Inner joins drop any
		// account whose resource has no resource-system membership row. No 5506 is registered, so
		// this report takes order 6, right after 5505's 5.
		section6.mapReportDetails(5507l,QueryReportUtils.qrCreateCustomReportDetails("SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\"  FROM PTRX_ACCESSCONTROL inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME","SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\"  FROM PTRX_ACCESSCONTROL inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME","Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_access.control_configured", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_access.control_configured.desc", null),new String[]{"Resource Name","Account Name", "Resource Type", "Location", "Description"},6));
		// When this returns false, reports 5508 to 5511 are never put in the map. Orders 10 to 13,
		// which uiOrderMap still lists under subHead2, then have no matching entry in this map.
		if(FeatureEditionMapper.isPAM())
		{
		// The 5508 query gives one row per pairing of an elevation account with an app mapped to
		// the same resource. Both PAM_RESELEVATIONACCOUNTS and PAM_RESOURCEAPPMAPPING are joined
		// on the resource id, so a 'windowsDomain' resource with 2 elevation accounts and 3 mapped
		// apps yields 2 × 3 = 6 rows.
		section6.mapReportDetails(5508l,QueryReportUtils.qrCreateCustomReportDetails("SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Run As\",PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE as \"Account Type\",PAM_SSPEAPPLIST.APPNAME as \"App Name\" FROM PTRX_RESOURCE INNER JOIN PAM_RESELEVATIONACCOUNTS on PTRX_RESOURCE.RESOURCEID = PAM_RESELEVATIONACCOUNTS.RESOURCEID  INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PAM_RESOURCEAPPMAPPING on PAM_RESOURCEAPPMAPPING.RESOURCEID =PAM_RESELEVATIONACCOUNTS.RESOURCEID inner join PAM_SSPEAPPLIST on PAM_RESOURCEAPPMAPPING.APPID =PAM_SSPEAPPLIST.APPID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='windowsDomain' order by ptrx_resource.resourcename","SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Run As\",PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE as \"Account Type\",PAM_SSPEAPPLIST.APPNAME as \"App Name\" FROM PTRX_RESOURCE INNER JOIN PAM_RESELEVATIONACCOUNTS on PTRX_RESOURCE.RESOURCEID = PAM_RESELEVATIONACCOUNTS.RESOURCEID  INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PAM_RESOURCEAPPMAPPING on PAM_RESOURCEAPPMAPPING.RESOURCEID =PAM_RESELEVATIONACCOUNTS.RESOURCEID inner join PAM_SSPEAPPLIST on PAM_RESOURCEAPPMAPPING.APPID =PAM_SSPEAPPLIST.APPID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='windowsDomain' order by ptrx_resource.resourcename","Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_windows_domain_resource", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_windows_domain_resource.desc", null),new String[]{"Resource Name", "Run As","Account Type","App Name"},10));
		// This is the 5508 query with only the OPERATINGSYSTEM filter changed to 'windows'. The
		// comparison is an exact string match, so a resource lands in 5508 or 5509, never in both,
		// and the same account-by-app row multiplication applies.
		section6.mapReportDetails(5509l,QueryReportUtils.qrCreateCustomReportDetails("SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Run As\",PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE as \"Account Type\",PAM_SSPEAPPLIST.APPNAME as \"App Name\" FROM PTRX_RESOURCE INNER JOIN PAM_RESELEVATIONACCOUNTS on PTRX_RESOURCE.RESOURCEID = PAM_RESELEVATIONACCOUNTS.RESOURCEID  INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PAM_RESOURCEAPPMAPPING on PAM_RESOURCEAPPMAPPING.RESOURCEID =PAM_RESELEVATIONACCOUNTS.RESOURCEID inner join PAM_SSPEAPPLIST on PAM_RESOURCEAPPMAPPING.APPID =PAM_SSPEAPPLIST.APPID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='windows' order by ptrx_resource.resourcename","SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Run As\",PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE as \"Account Type\",PAM_SSPEAPPLIST.APPNAME as \"App Name\" FROM PTRX_RESOURCE INNER JOIN PAM_RESELEVATIONACCOUNTS on PTRX_RESOURCE.RESOURCEID = PAM_RESELEVATIONACCOUNTS.RESOURCEID  INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PAM_RESOURCEAPPMAPPING on PAM_RESOURCEAPPMAPPING.RESOURCEID =PAM_RESELEVATIONACCOUNTS.RESOURCEID inner join PAM_SSPEAPPLIST on PAM_RESOURCEAPPMAPPING.APPID =PAM_SSPEAPPLIST.APPID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='windows' order by ptrx_resource.resourcename","Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_windows_Resource", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_windows_Resource.desc", null),new String[]{"Resource Name", "Run As","Account Type","App Name"},11));
		// In 5510, the derived table accountelevation joins each local account's command groups
		// down to individual SSH commands. Its ptrx_account join supplies the privileged account's
		// login name, which becomes "Run As". The outer PTRX_ACCOUNT join on accountid_local
		// supplies "Account Name" and links to the resource, filtered to 'Linux'.
		section6.mapReportDetails(5510l,QueryReportUtils.qrCreateCustomReportDetails("SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Account Name\", accountelevation.loginname as \"Run As\", accountelevation.COMMAND_NAME AS \"Command Name\", accountelevation.COMMAND AS \"Command\", accountelevation.DESCRIPTION AS \"Description\" from (select PAM_SSPEAccountElevationAccount.accountid_local, AMP_SSH_COMMANDS.command_name, AMP_SSH_COMMANDS.command, ptrx_account.loginname, AMP_SSH_COMMANDS.description from PAM_SSPEAccountElevationAccount inner join PAM_SSPEAccountCommandGroup on PAM_SSPEAccountCommandGroup.account_id=PAM_SSPEAccountElevationAccount.accountid_local inner join AMP_COMMANDS_GROUP_MEMBERS on AMP_COMMANDS_GROUP_MEMBERS.command_group_id=PAM_SSPEAccountCommandGroup.command_group_id inner join AMP_SSH_COMMANDS on AMP_SSH_COMMANDS.command_id=AMP_COMMANDS_GROUP_MEMBERS.command_id inner join ptrx_account on PAM_SSPEAccountElevationAccount.accountid_privileged=PTRX_ACCOUNT.ACCOUNTID) as accountelevation inner join PTRX_ACCOUNT on accountelevation.accountid_local=PTRX_ACCOUNT.ACCOUNTID inner join PTRX_RESOURCE on PTRX_RESOURCE.RESOURCEID=PTRX_ACCOUNT.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='Linux' order by ptrx_resource.resourcename","SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Account Name\", accountelevation.loginname as \"Run As\", accountelevation.COMMAND_NAME AS \"Command Name\", accountelevation.COMMAND AS \"Command\", accountelevation.DESCRIPTION AS \"Description\" from (select PAM_SSPEAccountElevationAccount.accountid_local, AMP_SSH_COMMANDS.command_name, AMP_SSH_COMMANDS.command, ptrx_account.loginname, AMP_SSH_COMMANDS.description from PAM_SSPEAccountElevationAccount inner join PAM_SSPEAccountCommandGroup on PAM_SSPEAccountCommandGroup.account_id=PAM_SSPEAccountElevationAccount.accountid_local inner join AMP_COMMANDS_GROUP_MEMBERS on AMP_COMMANDS_GROUP_MEMBERS.command_group_id=PAM_SSPEAccountCommandGroup.command_group_id inner join AMP_SSH_COMMANDS on AMP_SSH_COMMANDS.command_id=AMP_COMMANDS_GROUP_MEMBERS.command_id inner join ptrx_account on PAM_SSPEAccountElevationAccount.accountid_privileged=PTRX_ACCOUNT.ACCOUNTID) as accountelevation inner join PTRX_ACCOUNT on accountelevation.accountid_local=PTRX_ACCOUNT.ACCOUNTID inner join PTRX_RESOURCE on PTRX_RESOURCE.RESOURCEID=PTRX_ACCOUNT.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='Linux' order by ptrx_resource.resourcename","Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_linux_account", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_linux_account.desc", null),new String[]{"Resource Name","Account Name", "Run As", "Command Name","Command"},12));
		// In 5511, commands come from the resource-level command group, not a per-account one.
		// Every elevation account on the resource is paired with every command in that group, so 2
		// accounts and 4 commands on one Linux resource give 8 rows.
		section6.mapReportDetails(5511l,QueryReportUtils.qrCreateCustomReportDetails("SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Run As\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCE INNER JOIN PAM_SSPEResourceCommandGroup ON PTRX_RESOURCE.RESOURCEID = PAM_SSPEResourceCommandGroup.RESOURCE_ID INNER JOIN PAM_RESELEVATIONACCOUNTS ON PAM_SSPEResourceCommandGroup.RESOURCE_ID = PAM_RESELEVATIONACCOUNTS.RESOURCEID  INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON PAM_SSPEResourceCommandGroup.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='Linux' order by ptrx_resource.resourcename","SELECT  PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Run As\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCE INNER JOIN PAM_SSPEResourceCommandGroup ON PTRX_RESOURCE.RESOURCEID = PAM_SSPEResourceCommandGroup.RESOURCE_ID INNER JOIN PAM_RESELEVATIONACCOUNTS ON PAM_SSPEResourceCommandGroup.RESOURCE_ID = PAM_RESELEVATIONACCOUNTS.RESOURCEID  INNER JOIN PTRX_ACCOUNT ON PTRX_ACCOUNT.ACCOUNTID = PAM_RESELEVATIONACCOUNTS.ACCOUNTID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON PAM_SSPEResourceCommandGroup.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where  Ptrx_ResourceSystem.OPERATINGSYSTEM='Linux' order by ptrx_resource.resourcename","Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_linux_resource", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of_resource_SSPE_configured_linux_resource.desc", null),new String[]{"Resource Name", "Run As", "Command Name","Command"},13));
		}
		// Order 14 is the first entry of subHead3. Reports 5512 to 5514 fill that group as 14, 15
		// and 16.
		section6.mapReportDetails(5512l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_ACCESS_CONTROL_APPROVAL_FOR_RESOURCE,PCIReportsQueryConstants.LIST_OF_ACCESS_CONTROL_APPROVAL_FOR_RESOURCE,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_audit_access_control_Approval", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_audit_access_control_Approval.desc", null),new String[]{"Resource Name","Account Name","IPAddress", "OperationType", "Approved Time"},14));
		// In 5513, approval administrators for a resource are the UNION of users assigned directly
		// to an active access control and members of user groups assigned to one. UNION removes
		// duplicate user-and-resource pairs, so a user who qualifies both ways is listed once per
		// resource for each role. ROLETYPE = 0 and LANGUAGEID = 1 pick which role rows and
		// translated role names are shown.
		section6.mapReportDetails(5513l,QueryReportUtils.qrCreateCustomReportDetails("SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\", %FULLNAMECONCAT%  AS \"Approval Administrator Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN((select PTRX_ACCESSCONTROLADMIN.USER_ID,PTRX_RESOURCEACCESSCONTROL.RESOURCEID from PTRX_ACCESSCONTROLADMIN inner join  AAAUSER on PTRX_ACCESSCONTROLADMIN.USER_ID=AAAUSER.USER_ID INNER JOIN PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROLADMIN.ACCESSCONTROL_ID INNER JOIN PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%) union (select ptrx_usergroupmembers.userid,PTRX_RESOURCEACCESSCONTROL.RESOURCEID  from ptrx_accesscontroladmingroup inner join ptrx_usergroupmembers on ptrx_accesscontroladmingroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=ptrx_accesscontroladmingroup.ACCESSCONTROL_ID INNER JOIN PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%)) as t1 ON t1.USER_ID=AAAUSER.USER_ID INNER JOIN Ptrx_Resource on t1.RESOURCEID = Ptrx_Resource.RESOURCEID  INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1  ORDER BY Ptrx_Resource.RESOURCENAME","SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\", %FULLNAMECONCAT%  AS \"Approval Administrator Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN((select PTRX_ACCESSCONTROLADMIN.USER_ID,PTRX_RESOURCEACCESSCONTROL.RESOURCEID from PTRX_ACCESSCONTROLADMIN inner join  AAAUSER on PTRX_ACCESSCONTROLADMIN.USER_ID=AAAUSER.USER_ID INNER JOIN PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROLADMIN.ACCESSCONTROL_ID INNER JOIN PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%) union (select ptrx_usergroupmembers.userid,PTRX_RESOURCEACCESSCONTROL.RESOURCEID  from ptrx_accesscontroladmingroup inner join ptrx_usergroupmembers on ptrx_accesscontroladmingroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=ptrx_accesscontroladmingroup.ACCESSCONTROL_ID INNER JOIN PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%)) as t1 ON t1.USER_ID=AAAUSER.USER_ID INNER JOIN Ptrx_Resource on t1.RESOURCEID = Ptrx_Resource.RESOURCEID  INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1  ORDER BY Ptrx_Resource.RESOURCENAME","Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_Approval_Admin", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_Approval_Admin.desc", null),new String[]{"Resource Name", "Approval Administrator Name","Role"},15));
		// Like 5513 but without the resource. The UNION selects only USER_ID, so an administrator
		// of several active access controls collapses to one t1 row. The result is one row per
		// administrator per qualifying role, sorted by login name instead of by resource.
		section6.mapReportDetails(5514l,QueryReportUtils.qrCreateCustomReportDetails("SELECT  AAALOGIN.NAME AS \"Username\",%FULLNAMECONCAT% AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE  INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID inner join((select PTRX_ACCESSCONTROLADMIN.USER_ID from PTRX_ACCESSCONTROLADMIN inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROLADMIN.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%) union (select ptrx_usergroupmembers.userid  from ptrx_accesscontroladmingroup inner join ptrx_usergroupmembers on ptrx_accesscontroladmingroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=ptrx_accesscontroladmingroup.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%)) as t1 on t1.USER_ID=AAAUSER.USER_ID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1  ORDER BY AAALOGIN.NAME","SELECT AAALOGIN.NAME AS \"Username\",%FULLNAMECONCAT% AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE  INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID inner join((select PTRX_ACCESSCONTROLADMIN.USER_ID from PTRX_ACCESSCONTROLADMIN inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROLADMIN.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%) union (select ptrx_usergroupmembers.userid  from ptrx_accesscontroladmingroup inner join ptrx_usergroupmembers on ptrx_accesscontroladmingroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join PTRX_ACCESSCONTROL on PTRX_ACCESSCONTROL.ACCESSCONTROL_ID=ptrx_accesscontroladmingroup.ACCESSCONTROL_ID where PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%)) as t1 on t1.USER_ID=AAAUSER.USER_ID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1  ORDER BY AAALOGIN.NAME","Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of.Approval.admins", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of.Approval.admins.desc", null),new String[]{"Username", "Full Name","Role"},16));
		// Order 17 opens subHead4. Reports 5515 to 5517 fill orders 17, 18 and 19.
		section6.mapReportDetails(5515l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_ROLE_CHANGED_180DAYS,PCIReportsQueryConstants.LIST_OF_USERS_ROLE_CHANGED_180DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_users.Role_Changed", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_users.Role_Changed.desc", null),new String[]{"User Name", "Role", "Last Access Time","Reason"},17));
		// The header array lists nine columns. Its position in the array is what the report uses
		// for each heading.
		section6.mapReportDetails(5516l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_LAST180_DAYS,PCIReportsQueryConstants.LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_LAST180_DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_vs_users.180_days", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_vs_users.180_days.desc", null),new String[]{"Resource Name", "Account Name", "Operation Type", "Operated By","User Name", "IPaddress", "Resource Type","Reason", "Last Access Time"},18));
		// 5517 differs from 5516 only in its query constant and i18n keys. Its last header is
		// spelled "Lastaccessedtime" rather than "Last Access Time".
		section6.mapReportDetails(5517l,QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_REVOKED_LAST180_DAYS,PCIReportsQueryConstants.LIST_OF_AUDIT_FOR_RESOURCES_VS_USERS_REVOKED_LAST180_DAYS,"Requirement 7",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_vs_users_revoked.180_days", null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Resources_vs_users_revoked.180_days.desc", null),new String[]{"Resource Name", "Account Name", "Operation Type","Operated By", "User Name", "IPaddress", "Resource Type", "Reason","Lastaccessedtime"},19));
		// This runs only after all mapping is done. Because it sits inside constructReports, every
		// populateReports or getReportsHashMap call issues the five submodule links again.
		section6.linkDuplicateReportToSubModule();
	}

	/**
	 * Attaches reports whose ids fall outside this class's accepted range to the "Requirement 7"
	 * submodule. This lets them show in this section without being entries in
	 * pciSection7ReportDetailsHashMap.
	 */
	@Override
	public void linkDuplicateReportToSubModule()
	{
		// 5401 is below the 5501 floor, so mapReportDetails would drop it; linking it by id gives
		// it order 7 here. The submodule id is looked up by name on each call, not cached.
		QueryReportsPopulator.mappingReportToSubModule(new Long(5401), QueryReportUtils.getSubModIDBySubName("Requirement 7"), 7);
		QueryReportsPopulator.mappingReportToSubModule(new Long(5402), QueryReportUtils.getSubModIDBySubName("Requirement 7"), 8);
		QueryReportsPopulator.mappingReportToSubModule(new Long(5403), QueryReportUtils.getSubModIDBySubName("Requirement 7"), 9);
		// 5404 and 5405 are not linked. The third arguments jump from 9 to 20, matching the last
		// two entries of subHead2, so these reports appear after orders 10 to 13.
		QueryReportsPopulator.mappingReportToSubModule(new Long(5406), QueryReportUtils.getSubModIDBySubName("Requirement 7"), 20);
		QueryReportsPopulator.mappingReportToSubModule(new Long(5407), QueryReportUtils.getSubModIDBySubName("Requirement 7"), 21);

	}

	/**
	 * Only fills the static uiOrderMap. put replaces the array already stored under each key, so
	 * calling this again leaves four entries rather than adding more.
	 */
	@Override
	public void initializeReportOrderForUI() {
		uiOrderMap.put("subHead1", new int[] { 1, 2, 3, 4, 5 });
		// This group mixes mapped orders 6 and 10 to 13 with linked orders 7, 8, 9, 20 and 21. Its
		// order therefore depends on both constructReports and linkDuplicateReportToSubModule.
		uiOrderMap.put("subHead2", new int[] { 6, 7, 8, 9, 10, 11, 12, 13, 20, 21 });
		uiOrderMap.put("subHead3", new int[] { 14, 15, 16 });
		uiOrderMap.put("subHead4", new int[] { 17, 18, 19 });
	}

	/**
	 * Gatekeeper for the map: an id outside the range is discarded without an error. A repeated id
	 * replaces the earlier entry, as with any HashMap put.
	 */
	@Override
	public void mapReportDetails(final Long reportId, final CustomReportDetails crd) {
		// The Long values are unboxed for comparison, and the upper bound is 5500 + 5000 = 10500,
		// computed as a long. For example, 5517 passes both checks, while 10500 fails the strict <
		// test. A null reportId would throw a NullPointerException during unboxing.
		if (reportId > PCI_SECTION7_REPORT_START_ID && reportId < PCI_SECTION7_REPORT_START_ID + 5000) {
			pciSection7ReportDetailsHashMap.put(reportId, crd);
		}
	}

	/**
	 * The entry point that registers these reports under the "Report_ComplianceReport" module.
	 */
	@Override
	public void populateReports() {
		// Rebuilding first ensures the populator gets a map that reflects the current isPAM()
		// result. It also means the duplicate links are issued again before population.
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(pciSection7ReportDetailsHashMap, "Report_ComplianceReport");
	}

	/**
	 * Returns the live static map, not a copy, so changes a caller makes to it are seen by later
	 * readers until the next rebuild.
	 */
	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		// Rebuilds on every call, so each read pays the full construction cost. As a side effect,
		// it also re-runs linkDuplicateReportToSubModule through constructReports.
		constructReports();
		return pciSection7ReportDetailsHashMap;
	}

}
