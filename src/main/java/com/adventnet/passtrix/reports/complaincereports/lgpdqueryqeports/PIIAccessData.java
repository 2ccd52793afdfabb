/*
 * Holds the static map for the PII access data sub module, which no code in this class fills.
 * constructReports replaces it with an empty map before its link step. populateReports and
 * getReportsHashMap call constructReports first, then pass on or return that map.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PIIAccessData implements QueryReportHandler {
    public static HashMap<Long, CustomReportDetails> piiAccessDataHashmap = null;
    /**
     * Exclusive lower bound; mapReportDetails accepts only 6461 through 6479.
     */
    private static Long piiAccessDataStartId = 6460L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

    static {
        QueryReportHandler handler = new PreliminaryProvisions();
        handler.initializeReportOrderForUI();
    }
    
    @Override
    public void constructReports() {
        QueryReportHandler handler = new PreliminaryProvisions();
        piiAccessDataHashmap = new HashMap<>();
			
        handler.linkDuplicateReportToSubModule();
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // Needs constructReports to have run first, since the map starts null and put would throw
        // NullPointerException.
        if (reportId >  piiAccessDataStartId && reportId < piiAccessDataStartId + 20) {
        	piiAccessDataHashmap.put(reportId, crd);
        }

    }

    @Override
    public void populateReports() {
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(piiAccessDataHashmap, "Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        constructReports();
        return piiAccessDataHashmap;
    }
}
