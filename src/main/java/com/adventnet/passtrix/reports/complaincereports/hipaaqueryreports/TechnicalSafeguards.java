/*
 * Builds the HIPAA technical-safeguard query reports, all filed under the "Emergency access
 * procedure" submodule, and passes them to the shared report populator. constructReports replaces
 * the static map, stores three reports whose ids fall between 6601 and 6699, and then links six
 * more existing report ids to that submodule. populateReports and getReportsHashMap rebuild the
 * map every time they are called.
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
 * Technical safeguards relate to the technologies and policies by which an 
 * electronic-PHI(ePHI) is accessed and transmitted between a provider and 
 * other business associates. Implementing appropriate technical safeguards
 * require the development of policies and procedures to control access to
 * Information Technology (IT) systems, protect and authenticate data during 
 * transmission, and to limit the users of a system to authorized accounts 
 * only. 
 *
*/
public class TechnicalSafeguards implements QueryReportHandler{
	
	/**
	 * Null until constructReports runs. Each rebuild replaces it with a new map instead of
	 * clearing the old one.
	 */
	public static HashMap<Long, CustomReportDetails> technicalSafeguardsReportsHashMap = null;
	/**
	 * Exclusive lower bound of the accepted id window. With +100, accepted ids are 6601 through
	 * 6699.
	 */
	private static Long technicalSafeguardsReportsStartId = 6600L;
	
	static{
		QueryReportHandler object = new TechnicalSafeguards();
		// Called once, when the class loads, on a separate instance.
		object.initializeReportOrderForUI();
	}
	
	public void constructReports(){
		QueryReportHandler object = new TechnicalSafeguards();
		// Must come before the mapReportDetails calls, or the first put would hit a null map.
		technicalSafeguardsReportsHashMap = new HashMap<Long, CustomReportDetails>();
    	// The submodule name passed here is "Emergency access procedure", not the class name, and
    	// the linked reports below use the same name.
    	object.mapReportDetails(6601L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_SUPER_ADMIN_LOGIN_OR_LOGOUT, "Emergency access procedure", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_super_admin_login_logout_records_last_90days", null),
    							CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_super_admin_login_logout_records_last_90days_desc", null), new String[]{"UserName","Action Performed","Time Stamp","IpAddress","Reason"}, 1));
    	object.mapReportDetails(6602L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_ROLE_CHANGED_TO_SUPER_ADMIN, "Emergency access procedure", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_role_changed_to_super_admin_last_90days", null),
    							CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_role_changed_to_super_admin_last_90days_desc", null), new String[]{"UserName","Action Performed","Time Stamp","IpAddress","Reason"}, 2));
    	// Unlike 6601 and 6602, this report has six headers, starting with resource and account
    	// columns rather than the user name.
    	object.mapReportDetails(6603L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_SUPER_ADMIN_RESOURCE_EXPORTED, "Emergency access procedure", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_super_admin_about_export_passwords_last_90days", null),
    							CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_super_admin_about_export_passwords_last_90days_desc", null), new String[]{"Resource Name","User Account Name","Action Performed","Time Stamp","IpAddress","Reason"}, 3));
    	// Runs last, so the linked reports take places 4 to 9, after the mapped reports' 1 to 3.
    	object.linkDuplicateReportToSubModule();
	}
	
	public void mapReportDetails(Long id, CustomReportDetails customReportDeailts) {
		// Ids outside the window are ignored. For example, 6600 is rejected by the strict
		// comparison, while 6603 is stored.
		if(id > technicalSafeguardsReportsStartId && id < (technicalSafeguardsReportsStartId+100)){
			technicalSafeguardsReportsHashMap.put(id, customReportDeailts);
		}
    }
	
	public void populateReports() {
		// Rebuilding first means the populator never receives a null or stale map.
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(technicalSafeguardsReportsHashMap, "Report_ComplianceReport");
    }
	
	public void linkDuplicateReportToSubModule() {
		// Each of the six reports is linked by id only. The submodule id is looked up again by
		// name on every line, and the trailing arguments 4 to 9 follow on from the 1 to 3 used by
		// the mapped reports.
		QueryReportsPopulator.mappingReportToSubModule(5603L, QueryReportUtils.getSubModIDBySubName("Emergency access procedure"), 4);
		QueryReportsPopulator.mappingReportToSubModule(6003L, QueryReportUtils.getSubModIDBySubName("Emergency access procedure"), 5);
		QueryReportsPopulator.mappingReportToSubModule(6805L, QueryReportUtils.getSubModIDBySubName("Emergency access procedure"), 6);
		QueryReportsPopulator.mappingReportToSubModule(6806L, QueryReportUtils.getSubModIDBySubName("Emergency access procedure"), 7);
		QueryReportsPopulator.mappingReportToSubModule(6807L, QueryReportUtils.getSubModIDBySubName("Emergency access procedure"), 8);
		QueryReportsPopulator.mappingReportToSubModule(6808L, QueryReportUtils.getSubModIDBySubName("Emergency access procedure"), 9);
	}
	
	/**
	 * Returns the shared static map itself after rebuilding it, which also repeats the submodule
	 * links.
	 */
	public HashMap<Long, CustomReportDetails> getReportsHashMap(){
		constructReports();
		return technicalSafeguardsReportsHashMap;
	}
}
