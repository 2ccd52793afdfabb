/*
 * Attaches nine existing reports to the Cyber Hygiene-Users sub-module without defining any new
 * ones. constructReports resets the shared static map to empty and then only runs
 * linkDuplicateReportToSubModule. As a result, the map passed on by populateReports and returned
 * by getReportsHashMap is empty.
 */
package com.adventnet.passtrix.reports.complaincereports.nisqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class CyberHygieneUsers implements QueryReportHandler {
    public static HashMap<Long, CustomReportDetails> cyberHygieneUsersHashMap = null;
    /**
     * Accepts 6001 to 6099, the same window as the infrastructure class; the two classes write to
     * separate maps.
     */
    private static Long cyberHygieneUsersReportStartId = 6000L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
    static {
        QueryReportHandler qrRpt = new CyberHygieneUsers();
        qrRpt.initializeReportOrderForUI();
    }

    @Override
    public void constructReports() {
        // The reset happens even though nothing is added here, so anything put in through
        // mapReportDetails between runs is discarded on the next rebuild.
        cyberHygieneUsersHashMap = new HashMap<Long, CustomReportDetails>();
        QueryReportHandler qrRpt = new CyberHygieneUsers();

        // Link Cyber HygeineUser cards to Cyber HygeineUser sub Module
        qrRpt.linkDuplicateReportToSubModule();
    }

    @Override
    public void linkDuplicateReportToSubModule() {
        // No report is created in constructReports, so the trailing integers start at 1 and run to
        // 9.
        QueryReportsPopulator.mappingReportToSubModule(5406l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),1);
        QueryReportsPopulator.mappingReportToSubModule(5405l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),2);
        QueryReportsPopulator.mappingReportToSubModule(5511l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),3);
        QueryReportsPopulator.mappingReportToSubModule(5508l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),4);
        QueryReportsPopulator.mappingReportToSubModule(5802l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),5);
        QueryReportsPopulator.mappingReportToSubModule(5801l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),6);
        QueryReportsPopulator.mappingReportToSubModule(5617l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),7);
        QueryReportsPopulator.mappingReportToSubModule(5631l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),8);
        QueryReportsPopulator.mappingReportToSubModule(5632l , QueryReportUtils.getSubModIDBySubName("Cyber Hygiene-Users"),9);

    }


    @Override
    public void mapReportDetails(Long reportId , CustomReportDetails crd) {
        // A null reportId throws on unboxing, and IDs outside 6001–6099 are ignored.
        if (reportId > cyberHygieneUsersReportStartId && reportId < cyberHygieneUsersReportStartId+100) {
            cyberHygieneUsersHashMap.put(reportId , crd);
        }
    }


    @Override
    public void populateReports() {
        // Passes an empty map after the rebuild; the sub-module links made during the rebuild are
        // the part with an effect.
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(cyberHygieneUsersHashMap,"Report_ComplianceReport");


    }

    @Override
    public HashMap<Long , CustomReportDetails> getReportsHashMap() {
        constructReports();
        return cyberHygieneUsersHashMap;
    }
}
