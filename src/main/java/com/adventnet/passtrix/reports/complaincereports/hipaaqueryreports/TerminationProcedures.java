/*
 * Builds the HIPAA "Termination procedures" query reports and passes them to the shared report
 * populator. constructReports replaces the static map with two transfer reports whose ids fall
 * between 6561 and 6659, then links three existing report ids to the same submodule.
 * populateReports and getReportsHashMap rebuild the map before each use, and the static block
 * calls initializeReportOrderForUI once when the class loads.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 * This rule relates to the HIPAA Privacy Rule in regards to business 
 * associates. Termination procedures must be defined to include 
 * termination of access to PHI, password retrieval (Disabling 
 * of Privileged accounts) removal from access lists, removal of
 * account and change combination of passwords known to the terminated individual.
 *
*/
public class TerminationProcedures implements QueryReportHandler{
	
	/**
	 * Null until constructReports first runs. It is replaced, not cleared, on every rebuild.
	 */
	public static HashMap<Long, CustomReportDetails> terminationProceduresReportsHashMap = null;
	/**
	 * Exclusive lower bound of the accepted id window. With +100, accepted ids are 6561 through
	 * 6659.
	 */
	private static Long terminationProceduresReportsStartId = 6560L;
	public static HashMap<String,int[]> uiOrderMap = new HashMap<String,int[]>();
	
	static{
		QueryReportHandler object = new TerminationProcedures();
		object.initializeReportOrderForUI();
	}
	
	public void constructReports(){
		QueryReportHandler object = new TerminationProcedures();
		// Must come before mapReportDetails, which writes into this map.
		terminationProceduresReportsHashMap = new HashMap<Long, CustomReportDetails>();
    	// The trailing arguments 61 and 62 sit among the values used by the links below (30, 63,
    	// 64), so the five reports share one numbering.
    	object.mapReportDetails(6561L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.TRANSFER_RESPONSIBILITIES_REPORT, "Termination procedures", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.Transfer_responsibilities_report", null),
    			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.Transfer_responsibilities_report_desc", null), new String[]{"UserName","Action Performed","Time Stamp","IpAddress","Reason"}, 61));
    	// Unlike 6561, this report has an extra "Operated By" header, for six columns in total.
    	object.mapReportDetails(6562L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.TRANSFER_OWNERSHIP_REPORT, "Termination procedures", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.Transfer_ownership_report", null),
    			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.Transfer_ownership_report_desc", null), new String[]{"UserName","Operated By","Action Performed","Time Stamp","IpAddress","Reason"}, 62));
    	object.linkDuplicateReportToSubModule();

	}
	
	public void mapReportDetails(Long id, CustomReportDetails customReportDeailts) {
		// Ids outside the window are dropped without error. For example, 6560 fails the strict
		// greater-than, while 6561 and 6562 pass.
		if(id > terminationProceduresReportsStartId && id < (terminationProceduresReportsStartId+100)){
			terminationProceduresReportsHashMap.put(id, customReportDeailts);
		}
    }
	
	public void populateReports() {
		// Rebuilds and relinks before handing the map to the populator under
		// "Report_ComplianceReport".
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(terminationProceduresReportsHashMap, "Report_ComplianceReport");
    }
	
	public HashMap<Long, CustomReportDetails> getReportsHashMap(){
		// Returns the static map itself, not a copy.
		constructReports();
		return terminationProceduresReportsHashMap;
	}
	
	public void linkDuplicateReportToSubModule(){
		// The three linked ids lie outside this class's window, so they are attached only through
		// submodule links. Each line looks up the "Termination procedures" submodule id by name
		// again.
		QueryReportsPopulator.mappingReportToSubModule(5612L, QueryReportUtils.getSubModIDBySubName("Termination procedures"), 30);
		QueryReportsPopulator.mappingReportToSubModule(5610L, QueryReportUtils.getSubModIDBySubName("Termination procedures"), 63);
		QueryReportsPopulator.mappingReportToSubModule(5515L, QueryReportUtils.getSubModIDBySubName("Termination procedures"), 64);
	}
}
