/*
 * Handles the Regulatory Compliance sub-module, which defines no SQL reports of its own here.
 * constructReports replaces the static map with an empty one and then links reports 6023, 6025 and
 * 5709 to that sub-module. populateReports passes the empty map to the populator under
 * "Report_ComplianceReport", and getReportsHashMap repeats the rebuild and linking on every call.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 *This is query report for Regulatory Compliance.
 *
 *
 **/
 
public class RegulatoryCompliance implements QueryReportHandler{
	
	public static HashMap<Long, CustomReportDetails> regulatoryComplianceReportsHashMap=null;
	
	/**
	 * mapReportDetails keeps only ids 6321 through 6339; no call in this class supplies one.
	 */
	private static Long regulatoryComplianceReportsStartId=6320L;
	
	public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
	
	static {
		QueryReportHandler regulatoryComplianceRedirect = new RegulatoryCompliance();
		regulatoryComplianceRedirect.initializeReportOrderForUI();
	}
	
	@Override
	public void constructReports()
	{
		QueryReportHandler regulatoryCompliance=new RegulatoryCompliance();
		regulatoryComplianceReportsHashMap=new HashMap<Long, CustomReportDetails>();
		
		// The map is recreated before linking, so any earlier entries are discarded on each
		// rebuild.
		regulatoryCompliance.linkDuplicateReportToSubModule();
	}
  @Override
  public void linkDuplicateReportToSubModule()
  {
			// Each line looks up the sub-module id by name and attaches the report with third
			// arguments 2, 3 and 4 in turn.
			QueryReportsPopulator.mappingReportToSubModule(6023L,QueryReportUtils.getSubModIDBySubName("Regulatory Compliance"),2);
			QueryReportsPopulator.mappingReportToSubModule(6025L,QueryReportUtils.getSubModIDBySubName("Regulatory Compliance"),3);
			QueryReportsPopulator.mappingReportToSubModule(5709L,QueryReportUtils.getSubModIDBySubName("Regulatory Compliance"),4);
  }

	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd)
	{
		// Example: 6330 is stored because 6330 > 6320 and 6330 < 6340, while 6320 itself is
		// rejected.
		if(reportId >regulatoryComplianceReportsStartId &&  reportId < regulatoryComplianceReportsStartId+20){
			regulatoryComplianceReportsHashMap.put(reportId,crd);
		}
		
	}
	/**
  *populating report from module handler
  */
	@Override
	public void populateReports()
	{
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(regulatoryComplianceReportsHashMap, "Report_ComplianceReport");
	}
	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap()
	{
		constructReports();
		return regulatoryComplianceReportsHashMap;
	}	
	
}
