/*
 * Sets up the Breach Notification Protocols sub module with no report of its own. constructReports
 * replaces the static map with a new empty one, then attaches three existing reports to the sub
 * module by id. No code in this class adds entries, so populateReports and getReportsHashMap,
 * which call constructReports first, pass on or return that empty map and repeat the links each
 * time.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class BreachNotificationProtocols implements QueryReportHandler {
    public static HashMap<Long, CustomReportDetails> breachNotificationProtocolsReportsHashMap = null;
    /**
     * Exclusive lower bound; mapReportDetails would accept only 6441 through 6459.
     */
    private static Long breachNotificationProtocolsReportsStartId = 6440L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

    static {
        QueryReportHandler handler = new BreachNotificationProtocols();
        handler.initializeReportOrderForUI();
    }
    
    @Override
    public void constructReports() {
        QueryReportHandler handler = new BreachNotificationProtocols();
        breachNotificationProtocolsReportsHashMap = new HashMap<>();

        handler.linkDuplicateReportToSubModule();
    }

    @Override
    public void linkDuplicateReportToSubModule() {
        // The sub module is looked up by name separately for each of the three report ids.
        QueryReportsPopulator.mappingReportToSubModule(6221L, QueryReportUtils.getSubModIDBySubName("Breach Notification Protocols"), 2);
        QueryReportsPopulator.mappingReportToSubModule(5719L, QueryReportUtils.getSubModIDBySubName("Breach Notification Protocols"), 2);
        QueryReportsPopulator.mappingReportToSubModule(6027L, QueryReportUtils.getSubModIDBySubName("Breach Notification Protocols"), 2);
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // Works only after constructReports has created the map; with the field still null, put
        // throws NullPointerException.
        if(reportId > breachNotificationProtocolsReportsStartId && reportId < breachNotificationProtocolsReportsStartId + 20) {
            breachNotificationProtocolsReportsHashMap.put(reportId, crd);
        }
    }

    @Override
    public void populateReports() {
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(breachNotificationProtocolsReportsHashMap, "Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        constructReports();
        return breachNotificationProtocolsReportsHashMap;
    }
}
