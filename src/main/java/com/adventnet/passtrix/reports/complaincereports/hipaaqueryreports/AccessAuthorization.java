/*
 * Builds the four HIPAA "Access authorization" reports and links one report from outside its id
 * window into the same sub-module. constructReports creates a fresh static map, adds each report
 * through mapReportDetails, which keeps ids 6566 to 6664, and ends by calling
 * linkDuplicateReportToSubModule. populateReports and getReportsHashMap both rebuild first, so
 * each call drops the earlier contents.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class AccessAuthorization implements QueryReportHandler {
	
	/**
	 * Static and replaced on every build. It is null until constructReports first runs, so
	 * mapReportDetails called before that throws NullPointerException.
	 */
	public static HashMap<Long, CustomReportDetails> accessAuthorizationReportsHashMap = null;

	// report module start id
	private static Long accessAuthorizationReportsStartId = 6565L;
	
	
	
	public static HashMap<String,int[]> uiOrderMap=new HashMap<String,int[]>();
	static {
    	// Runs once at class load; initializeReportOrderForUI is not overridden in this class.
    	QueryReportHandler object = new AccessAuthorization();
    	object.initializeReportOrderForUI();
    }
	
	public AccessAuthorization(){
	}
	
	@Override
	public void constructReports() {
		
		// A new instance works here because mapReportDetails writes to the static field, which
		// every instance shares.
		QueryReportHandler object = new AccessAuthorization(); 
		// Assigned before any mapReportDetails call below, which would otherwise write into a null
		// map.
		accessAuthorizationReportsHashMap = new HashMap<Long, CustomReportDetails>();
		
		
		// The SQL text comes from ComplianceReportQueryConstants. All four reports here use the
		// same seven headers, so the four queries are expected to return the same columns.
		object.mapReportDetails(6566L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.SQL_SESSION_LAST_90DAYS,
	            "Access authorization", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.SQL_session_90days", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.SQL_session_90days_desc", null),
	            new String[] { "Resource Name", "Account Name", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },66));
		
	      
		 object.mapReportDetails(6567L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.ONE_CLICK_LOGIN_TO_WEBSITES_LAST_90DAYS,
		            "Access authorization", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.One_click_login_to_websites_90days", null), 
					CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.One_click_login_to_websites_90days_desc", null), 
		            new String[] { "Resource Name", "Account Name", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },67));
		 
		 
		 
		 object.mapReportDetails(6568L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.HTTPS_LOGIN_TO_WEBSITES_LAST_90DAYS,
		            "Access authorization", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.HTTPS_web_session_audit_90days", null), 
					CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.HTTPS_web_session_audit_90days_desc", null), 
		            new String[] { "Resource Name", "Account Name", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },68));
		 
		 
		 object.mapReportDetails(6569L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_APPLICATIONS_ACCESS_VIA_SSPE,
		            "Access authorization", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.List_of_applications_access_via_SSPE", null),
					CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.List_of_applications_access_via_SSPE_desc", null),
		            new String[] { "Resource Name", "Account Name", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },70));
		 
		 
		 object.linkDuplicateReportToSubModule();
		
	}
	
	
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
		// Both bounds are exclusive: 6565 and 6665 are dropped without notice, and a null id fails
		// on unboxing.
		if (reportId > accessAuthorizationReportsStartId && reportId < accessAuthorizationReportsStartId + 100) {
			accessAuthorizationReportsHashMap.put(reportId, crd);
		}
	}
	
	@Override
	public void populateReports() {
		constructReports();
		// Passes on the map just rebuilt, together with the fixed "Report_ComplianceReport"
		// string.
		QueryReportsPopulator.populateReportsFromModuleHandler(accessAuthorizationReportsHashMap, "Report_ComplianceReport");
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		constructReports();
	    return accessAuthorizationReportsHashMap;
	}
	
	 @Override    
	    public void linkDuplicateReportToSubModule() {
	        // 6023 lies outside this handler's window. It is therefore linked to the sub-module,
	        // found by name, rather than stored in the map.
	        QueryReportsPopulator.mappingReportToSubModule(6023L,
	                QueryReportUtils.getSubModIDBySubName("Access authorization"), 69);
	       }


	
}
