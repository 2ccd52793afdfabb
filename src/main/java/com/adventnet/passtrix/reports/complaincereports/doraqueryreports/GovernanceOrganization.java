/*
 * Defines the compliance reports of the "Governance and organization" sub module and their
 * grouping for display. When the class loads, a static block fills the shared uiOrderMap with five
 * sub heading arrays. constructReports replaces the shared static report map and adds four SQL
 * reports through mapReportDetails. It then makes twenty-four link calls that attach reports from
 * other id bands to the same sub module. populateReports and getReportsHashMap both rebuild the
 * map before using it, so the static map reflects the latest build.
 */
package com.adventnet.passtrix.reports.complaincereports.doraqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;
import java.util.stream.IntStream;

public class GovernanceOrganization implements QueryReportHandler
{
	/**
	 * Shared by every instance, and null until constructReports runs.
	 */
	public static HashMap<Long, CustomReportDetails> governanceOrganizationReportDetailsHashMap = null;
	/**
	 * Lower bound of this handler's band: ids strictly between 6700 and 6800, that is 6701 to
	 * 6799, are kept.
	 */
	private static Long governanceOrganizationReportStartId = 6700L;
	 /**
	  * Must be initialized above the static block, because static initializers run in textual
	  * order and the block puts into this map; declared below it, the first put would hit null.
	  */
	 public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

    static {
		// Fires once on class load; the instance exists only to reach the instance method that
		// fills uiOrderMap.
		QueryReportHandler object = new GovernanceOrganization();
		object.initializeReportOrderForUI();
    }

	/**
	 * Each sub heading key maps to a ready int array; rangeClosed includes both ends, so
	 * "subHead1" holds 1 through 10, which is ten values.
	 */
	@Override
	public void initializeReportOrderForUI() {
		 // SubHeading, array of report ids
        uiOrderMap.put("subHead1", IntStream.rangeClosed(1, 10).toArray());
        // Because both ends are included, 10 closes subHead1 and opens subHead2, and 20 and 30
        // recur the same way, giving subHead2 and subHead3 eleven values each.
        uiOrderMap.put("subHead2", IntStream.rangeClosed(10, 20).toArray());
        uiOrderMap.put("subHead3", IntStream.rangeClosed(20, 30).toArray());
        uiOrderMap.put("subHead4", IntStream.rangeClosed(30,35).toArray());
       // concat keeps the order of its inputs, so the array is [22, 23, 35, 36, 37, 38, 39, 40].
       uiOrderMap.put("subHead5", IntStream.concat(IntStream.of(22,23),IntStream.rangeClosed(35, 40)).toArray());

    }

	/**
	 * This method is used to create a instance to CustomreportDetails and map them to the reportFunctions and subModItIds
	 * */
	@Override
	public void constructReports() 
	{

		// A fresh map on each call drops reports from earlier builds.
		governanceOrganizationReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();

		// A new instance still fills the map just assigned, since mapReportDetails writes to the
		// static field.
		QueryReportHandler qrh = new GovernanceOrganization();

		// Lists accounts that have no row in ptrx_accesscontrolmapping, or whose mapped access
		// control has a false status; the OR lets an account qualify by either test, ordered by
		// resource name.
		qrh.mapReportDetails(6701L,QueryReportUtils.qrCreateCustomReportDetails("SELECT ptrx_resource.resourcename AS \"Resource Name\",    ptrx_account.loginname AS \"Account Name\" FROM ptrx_account INNER JOIN ptrx_resource ON ptrx_resource.resourceid = ptrx_account.resourceid WHERE ptrx_account.accountid NOT IN ( SELECT accountid FROM ptrx_accesscontrolmapping ) "
                + " OR ptrx_account.accountid IN (SELECT ptrx_accesscontrolmapping.accountid FROM ptrx_accesscontrolmapping INNER JOIN ptrx_accesscontrol ON ptrx_accesscontrol.accesscontrol_id = ptrx_accesscontrolmapping.accesscontrol_id WHERE ptrx_accesscontrol.status = %BOOLEAN_FALSE%) ORDER BY ptrx_resource.resourcename",
				"Governance and organization", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.access_request_release_workflow_not_configured", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.access_request_release_workflow_not_configured_desc", null),new String[]{"Resource Name","Account Name"}, 4));

		// The GROUP BY on role name and label makes each role and option pair appear once even
		// when several category mappings produce it; languageid = 1 limits labels to one language.
		qrh.mapReportDetails(6704L,QueryReportUtils.qrCreateCustomReportDetails("select ptrx_role.rolename as \"Role Name\",ptrx_rolecategorylanguagemap.translatedcategorylabel as \"Option Label\" from ptrx_rolecategorymapping inner join ptrx_rolecategorylanguagemap on ptrx_rolecategorylanguagemap.categoryid=ptrx_rolecategorymapping.categoryid inner join ptrx_role on ptrx_role.roleid=ptrx_rolecategorymapping.roleid where languageid =1 group by ptrx_role.rolename,ptrx_rolecategorylanguagemap.translatedcategorylabel order by ptrx_role.rolename;",
						"Governance and organization", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.list_of_option_vs_roles", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.list_of_option_vs_roles_desc", null),new String[]{"Role Name","Option Label"}, 19));

		// Reads every row of pam_sspeapplist without a filter, ordered by application name.
		qrh.mapReportDetails(6705L,QueryReportUtils.qrCreateCustomReportDetails("select appname as \"Application Name\",appfilename as \"windows file name\" from pam_sspeapplist order by appname;",
						"Governance and organization", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.list_of_applications", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.DORAReportUtil.list_of_applications_desc", null),new String[]{"Application Name","Windows file name"}, 20));

		// Mapped after 6705 although its id is lower; the order of puts does not matter, because
		// the map is keyed by id and a HashMap keeps no insertion order.
		qrh.mapReportDetails(6703L, QueryReportUtils
				.qrCreateCustomReportDetails(ComplianceReportQueryConstants.APPLICATION_DETAILS_ADDED,
						"Governance and organization",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.DORAReportUtil.application_details_added", null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
								"java.DORAReportUtil.application_details_added.desc",
								null),
						new String[] { "Resource Name", "User Account Name", "Operation Type", "Time Stamp",
								"IpAddress", "Reason" },
						31));
		
		// Runs last, after the four built reports are in the map.
		qrh.linkDuplicateReportToSubModule();

	}
	
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
		// Ids outside 6701 to 6799 are dropped silently, so a new report here needs an id in that
		// band to appear.
		if(reportId > this.governanceOrganizationReportStartId && reportId < this.governanceOrganizationReportStartId + 100L)
			this.governanceOrganizationReportDetailsHashMap.put(reportId, crd);
	}

	@Override
	public void populateReports() {
		// The rebuild must come first, since the map is null before any build.
		this.constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(this.governanceOrganizationReportDetailsHashMap, "Report_ComplianceReport");
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		// Each call rebuilds and relinks, and returns the live static map, not a copy made here.
		this.constructReports();
		return this.governanceOrganizationReportDetailsHashMap;
	}

	@Override
	public void linkDuplicateReportToSubModule() {
		//Already ready reports
		QueryReportsPopulator.mappingReportToSubModule(5507L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),1);
		// The trailing numbers of these links interleave with 4, 19, 20 and 31 used in
		// constructReports; 6061 is linked twice, with 24 and 25.
		QueryReportsPopulator.mappingReportToSubModule(5514L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),2);
		QueryReportsPopulator.mappingReportToSubModule(5512L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),3);
		QueryReportsPopulator.mappingReportToSubModule(6062L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),5);
		QueryReportsPopulator.mappingReportToSubModule(5405L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),6);
		QueryReportsPopulator.mappingReportToSubModule(5406L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),7);
		QueryReportsPopulator.mappingReportToSubModule(6026L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),11);
		QueryReportsPopulator.mappingReportToSubModule(5508L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),12);
		QueryReportsPopulator.mappingReportToSubModule(5509L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),13);
		QueryReportsPopulator.mappingReportToSubModule(5510L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),14);
		QueryReportsPopulator.mappingReportToSubModule(5511L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),15);
		QueryReportsPopulator.mappingReportToSubModule(5401L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),16);
		QueryReportsPopulator.mappingReportToSubModule(5402L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),17);
		QueryReportsPopulator.mappingReportToSubModule(5403L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),18);
		QueryReportsPopulator.mappingReportToSubModule(5601L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),21);
		QueryReportsPopulator.mappingReportToSubModule(5801L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),22);
		QueryReportsPopulator.mappingReportToSubModule(5802L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),23);
		QueryReportsPopulator.mappingReportToSubModule(6061L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),24);
		QueryReportsPopulator.mappingReportToSubModule(6061L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),25);
		QueryReportsPopulator.mappingReportToSubModule(6025L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),26);
		QueryReportsPopulator.mappingReportToSubModule(6529L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),32);
		QueryReportsPopulator.mappingReportToSubModule(6569L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),33);
		QueryReportsPopulator.mappingReportToSubModule(6027L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),36);
		QueryReportsPopulator.mappingReportToSubModule(6087L,QueryReportUtils.getSubModIDBySubName("Governance and organization"),37);

	}

}
