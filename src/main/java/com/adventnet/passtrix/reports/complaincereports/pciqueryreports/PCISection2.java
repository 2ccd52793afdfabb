/*
 * Builds five SQL-backed compliance report definitions under the category "Requirement 2" and
 * stores them in a static map, keyed by numeric report ID, that every instance shares.
 * constructReports discards any earlier map and fetches a localized name and description for each
 * report from CustomReportUtils. It turns each query and its column labels into a
 * CustomReportDetails through QueryReportUtils and files it through mapReportDetails at ID 5100
 * plus the report's sequence number. populateReports and getReportsHashMap both rebuild the map
 * first, so neither depends on an earlier call. The first passes the map to QueryReportsPopulator
 * under "Report_ComplianceReport", and the second returns it.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PCISection2 implements QueryReportHandler{

	/**
	 * Holds the reports from the latest constructReports call. It is null until the first build
	 * and is replaced by a new map on each build, so a reference handed out earlier keeps the old
	 * entries.
	 */
	public static HashMap<Long, CustomReportDetails> pciSection2ReportDetailsHashMap = null;

	/**
	 * Base of this section's ID block. Report IDs are the base plus the sequence number, so id 1
	 * gives 5101 and id 5 gives 5105, and mapReportDetails accepts only 5101 through 5199.
	 */
	private static Long PCI_SECTION2_REPORT_START_ID = 5100L;

	public void constructReports(){

		// A fresh map on each build keeps repeated calls from leaving stale entries behind.
		pciSection2ReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();

		// The entries are registered through a separate instance, but mapReportDetails writes to
		// the static field, so they land in the map just created above.
		QueryReportHandler object = new PCISection2();

		String reportCategory = "Requirement 2";		
		int id = 1;

		String reportName = CustomReportUtils.getI18nMsg(true,	"java.PciReportUtil.All_Password_Policy_Details",null);
		
		String reportDesc = CustomReportUtils.getI18nMsg(true,"java.PciReportUtil.All_Password_Policy_Details.desc",null);
		
		// The inner join keeps only password rules that have rows in both rule tables, matched by
		// rule ID, and sorts them by policy name.
		String defaultQuery = "select AaaPasswordRule.name as \"Policy Name\" ,Ptrx_PasswordRule.passwdrulename \"Policy Description\",AaaPasswordRule.min_length  as \"Minimum Length\",AaaPasswordRule.max_length as \"Maximum Length\", AaaPasswordRule.req_mixedcase as \"Enforce Mixed Case\",Ptrx_PasswordRule.splchar as \"Enforce Special Characters\",AaaPasswordRule.numof_splchar as \"Number of Special Characters\" ,Ptrx_PasswordRule.reqnotchars as \"Characters not Allowed\"  from Ptrx_PasswordRule inner join AaaPasswordRule  on Ptrx_PasswordRule.passwdruleid = AaaPasswordRule.passwdrule_id order by AaaPasswordRule.name";
		// The raw query text is also passed to qrCreateCustomReportDetails as the display name.
		String displayName = defaultQuery;
		// The labels follow the same order as the aliases in the select list, one per column.
		String[] customColumnNames = new String[]{"Policy Name","Policy Description","Minimum Length","Maximum Length","Enforce Mixed Case","Enforce Special Characters","Number of Special Characters","Characters not Allowed"};

		CustomReportDetails customReportDetails = QueryReportUtils.qrCreateCustomReportDetails(defaultQuery,displayName,reportCategory,reportName,reportDesc,customColumnNames,id);

		// The int id plus the Long base is computed as a long and boxed back to Long, for example
		// 1 + 5100 = 5101.
		object.mapReportDetails((id+PCI_SECTION2_REPORT_START_ID), customReportDetails);

		id = 2;
		reportName = CustomReportUtils.getI18nMsg(true,	"java.PciReportUtil.List_of_resources_for_which_changed",null);
		reportDesc = CustomReportUtils.getI18nMsg(true,"java.PciReportUtil.List_of_resources_for_which_changed.desc",null);
		// Grouping by account and taking max(TIMESTAMP) lists each account once with its latest
		// qualifying history time. Accounts with no qualifying history row, or no resource system
		// membership, are dropped by the inner joins.
		defaultQuery = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",max(Ptrx_PasswordHistory.TIMESTAMP)  as \"Last Modified at\" from Ptrx_Account inner join Ptrx_PasswordHistory on Ptrx_Account.ACCOUNTID=Ptrx_PasswordHistory.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_PasswordHistory.STATUS %GREATERTHAN% 0  group by Ptrx_Account.ACCOUNTID,Ptrx_Resource.RESOURCENAME,Ptrx_Account.LOGINNAME,Ptrx_ResourceSystem.OPERATINGSYSTEM order by Ptrx_Resource.RESOURCENAME";
		displayName = defaultQuery;
		customColumnNames = new String[]{"Resource Name","Account Name","Resource Type","Last Modified at"};

		customReportDetails = QueryReportUtils.qrCreateCustomReportDetails(defaultQuery,displayName,reportCategory,reportName,reportDesc,customColumnNames,id);

		object.mapReportDetails((id+PCI_SECTION2_REPORT_START_ID), customReportDetails);

		id=3;
		reportName = CustomReportUtils.getI18nMsg(true,	"java.PciReportUtil.List_of_resources_never_reset",null);
		reportDesc = CustomReportUtils.getI18nMsg(true,"java.PciReportUtil.List_of_resources_never_reset.desc",null);
		// The STATUS condition sits in the join clause rather than in WHERE. Because of that,
		// accounts whose only history rows fail the condition still come out null-extended, and
		// the IS NULL test keeps them as never reset.
		defaultQuery = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID left join Ptrx_PasswordHistory on Ptrx_Account.ACCOUNTID=Ptrx_PasswordHistory.ACCOUNTID and Ptrx_PasswordHistory.STATUS %GREATERTHAN% 0 WHERE Ptrx_PasswordHistory.ACCOUNTID IS NULL group by Ptrx_Account.ACCOUNTID,Ptrx_Resource.RESOURCENAME,Ptrx_Account.LOGINNAME,Ptrx_ResourceSystem.OPERATINGSYSTEM order by Ptrx_Resource.RESOURCENAME";
		displayName = defaultQuery;
		customColumnNames = new String[]{"Resource Name","Account Name","Resource Type"};

		customReportDetails = QueryReportUtils.qrCreateCustomReportDetails(defaultQuery,displayName,reportCategory,reportName,reportDesc,customColumnNames,id);

		object.mapReportDetails((id+PCI_SECTION2_REPORT_START_ID), customReportDetails);

		id=4;
		reportName = CustomReportUtils.getI18nMsg(true,	"java.PciReportUtil.List_of_resource_configured_as_landing_server",null);
		reportDesc = CustomReportUtils.getI18nMsg(true,"java.PciReportUtil.List_of_resource_configured_as_landing_server.desc",null);
		// The resource is taken from the landing server order row itself, not from the account,
		// and each order entry yields one row.
		defaultQuery = "select Ptrx_LandingServers.landingservername  as \"Landing Server Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" from Ptrx_LandingServers inner join Ptrx_LandingServerOrder on Ptrx_LandingServerOrder.landingserverid=Ptrx_LandingServers.landingserverid inner join Ptrx_Account on Ptrx_Account.accountid =Ptrx_LandingServerOrder.accountid  inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_LandingServerOrder.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID order by Ptrx_LandingServers.landingservername";
		displayName = defaultQuery;
		customColumnNames = new String[]{"Landing Server Name","Resource Name","Account Name","Resource Type"};

		customReportDetails = QueryReportUtils.qrCreateCustomReportDetails(defaultQuery,displayName,reportCategory,reportName,reportDesc,customColumnNames,id);

		object.mapReportDetails((id+PCI_SECTION2_REPORT_START_ID), customReportDetails);
		
		id=5;
		reportName = CustomReportUtils.getI18nMsg(true,	"java.PciReportUtil.reports.List_of_resources_which_use_SSH_HTTPS_SSL",null);
		reportDesc = CustomReportUtils.getI18nMsg(true,"java.PciReportUtil.reports.List_of_resources_which_use_SSH_HTTPS_SSL.desc",null);
		// Keeps sync rows whose PROTOCOL is 'ssh' or whose PROMPTS is 'SSL'. The sort also uses
		// PROMPTS, which is not shown as a column.
		defaultQuery = "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_ResourceSync.PROTOCOL as \"Connection Type\" from Ptrx_Account inner join Ptrx_ResourceSync on Ptrx_ResourceSync.ACCOUNTID=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where (Ptrx_ResourceSync.PROTOCOL = 'ssh' OR Ptrx_ResourceSync.PROMPTS = 'SSL') order by Ptrx_Account.LOGINNAME,RESOURCENAME,Ptrx_ResourceSystem.OPERATINGSYSTEM,PROTOCOL,PROMPTS";
		displayName = defaultQuery;
		customColumnNames = new String[]{"Account Name","Resource Name","Resource Type","Connection Type"};

		customReportDetails = QueryReportUtils.qrCreateCustomReportDetails(defaultQuery,displayName,reportCategory,reportName,reportDesc,customColumnNames,id);

		object.mapReportDetails((id+PCI_SECTION2_REPORT_START_ID), customReportDetails);
	}

	public void mapReportDetails(Long reportId,CustomReportDetails crd){
		// Both bounds are exclusive, so sequence numbers outside 1 to 99 are skipped without
		// error. A null reportId throws NullPointerException when it is unboxed for the
		// comparison.
		if(reportId > PCI_SECTION2_REPORT_START_ID && reportId < PCI_SECTION2_REPORT_START_ID +100)
			pciSection2ReportDetailsHashMap.put(reportId, crd);
	}

	public void populateReports(){

		// Rebuilding first means the map passed on is never null and carries freshly looked-up
		// localized text.
		constructReports();

		QueryReportsPopulator.populateReportsFromModuleHandler(pciSection2ReportDetailsHashMap,"Report_ComplianceReport");
	}

	public HashMap<Long, CustomReportDetails> getReportsHashMap(){
		// Each call re-runs every message lookup and returns a new map object.
		constructReports();
		return pciSection2ReportDetailsHashMap;
	}
}
