/*
 * Serves the HIPAA "Audit Controls" sub-module but defines no reports of its own. constructReports
 * only swaps in an empty static map and links three reports with other ids to the sub-module by
 * name. populateReports and getReportsHashMap therefore hand on an empty map after doing that
 * linking.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class AuditControls implements QueryReportHandler {
		
		/**
		 * Static and replaced by an empty map on every build; it is null until constructReports
		 * runs once.
		 */
		public static HashMap<Long, CustomReportDetails> auditControlsReportsHashMap = null;

		// report module start id
		private static Long auditControlsReportsStartId = 6620L;
		
		
		
		public static HashMap<String,int[]> uiOrderMap=new HashMap<String,int[]>();
		static {
	    	// Runs once at class load; initializeReportOrderForUI is not overridden in this class.
	    	QueryReportHandler object = new AuditControls();
	    	object.initializeReportOrderForUI();
	    }
		
		public AuditControls(){
		}
		
		@Override
		public void constructReports() {
			
			QueryReportHandler object = new AuditControls(); 
			// No mapReportDetails call follows, so the new map stays empty. It still replaces any
			// map built before.
			auditControlsReportsHashMap = new HashMap<Long, CustomReportDetails>();
			
			object.linkDuplicateReportToSubModule();

		}
		
		@Override
		public void mapReportDetails(Long reportId, CustomReportDetails crd) {
			// Both bounds are exclusive, so only ids 6621 through 6719 would be stored. A null id
			// fails on unboxing.
			if (reportId > auditControlsReportsStartId && reportId < auditControlsReportsStartId + 100) {
				auditControlsReportsHashMap.put(reportId, crd);
			}
		}

		@Override
		public void populateReports() {
			constructReports();
			QueryReportsPopulator.populateReportsFromModuleHandler(auditControlsReportsHashMap, "Report_ComplianceReport");
		}
		
		@Override
		public HashMap<Long, CustomReportDetails> getReportsHashMap() {
			constructReports();
		    return auditControlsReportsHashMap;
		}
		
		 @Override    
		    public void linkDuplicateReportToSubModule() {
		        // 6021, 6022 and 6523 all fall below 6621, so they are linked rather than mapped.
		        QueryReportsPopulator.mappingReportToSubModule(6021L,
		                QueryReportUtils.getSubModIDBySubName("Audit Controls"), 1);
		        
		        QueryReportsPopulator.mappingReportToSubModule(6022L,
		                QueryReportUtils.getSubModIDBySubName("Audit Controls"), 2);
		        
		        QueryReportsPopulator.mappingReportToSubModule(6523L,
		                QueryReportUtils.getSubModIDBySubName("Audit Controls"), 3);
		       }
	}
