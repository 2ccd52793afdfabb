/*
 * Handles the Privileged Access Governance sub-module, which has no SQL reports of its own here.
 * constructReports resets the static map to an empty one and only attaches reports 5509 and 5511
 * to that sub-module. As a result, populateReports hands an empty map to the populator, and
 * getReportsHashMap returns a new empty map on every call.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 *This is query report for Privileged Access Governance.
 *
 *
 **/
public class PrivilegedAccessGovernance implements QueryReportHandler{
	
	public static HashMap<Long, CustomReportDetails> privilegedAccessGovernanceReportsHashMap=null;
	
	/**
	 * mapReportDetails accepts only ids 6441 through 6459; nothing in this class calls it, so the
	 * map stays empty after constructReports.
	 */
	private static Long privilegedAccessGovernanceReportsStartId=6440L;
	
	public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
	
	static {
		QueryReportHandler privilegedAccessGovernanceRedirect = new PrivilegedAccessGovernance();
		privilegedAccessGovernanceRedirect.initializeReportOrderForUI();
	}
	
	@Override
	public void constructReports()
	{

		// The instance shares the static map, so the linking it performs runs on the same class
		// state.
		QueryReportHandler privilegedAccessGovernance=new PrivilegedAccessGovernance();
		privilegedAccessGovernanceReportsHashMap=new HashMap<Long, CustomReportDetails>();
		privilegedAccessGovernance.linkDuplicateReportToSubModule();
	}
  @Override
  public void linkDuplicateReportToSubModule()
  {
  	
  		// The sub-module id is looked up by name for each link, and both links pass 2 as the third
  		// argument.
  		QueryReportsPopulator.mappingReportToSubModule(5509L,QueryReportUtils.getSubModIDBySubName("Privileged Access Governance"),2);
  		QueryReportsPopulator.mappingReportToSubModule(5511L,QueryReportUtils.getSubModIDBySubName("Privileged Access Governance"),2);
  }

	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd)
	{
		// Example: 6450 is stored, while 6440 and 6460 fall outside the open range and are ignored
		// without an error.
		if(reportId >privilegedAccessGovernanceReportsStartId &&  reportId < privilegedAccessGovernanceReportsStartId+20){
			privilegedAccessGovernanceReportsHashMap.put(reportId,crd);
		}
		
	}
	/** 
  *populating report from module handler
  */
	@Override
	public void populateReports()
	{
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(privilegedAccessGovernanceReportsHashMap, "Report_ComplianceReport");
	}
	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap()
	{
		constructReports();
		return privilegedAccessGovernanceReportsHashMap;
	}	
	
}
