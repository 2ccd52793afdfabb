/*
 * Registers one "Risk management" compliance query report and links eighteen reports owned by
 * other id ranges into that sub-module. constructReports rebuilds the shared static map on every
 * call, files the service-account report under an id offset from the start id, and then performs
 * the linking. populateReports passes the map to QueryReportsPopulator under
 * "Report_ComplianceReport", and getReportsHashMap returns it. Unlike RiskAnalysis, neither entry
 * point takes a lock.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class RiskManagement implements QueryReportHandler {
    /**
     * Null until constructReports first runs. mapReportDetails needs it to be non-null.
     */
    public static HashMap<Long, CustomReportDetails> riskManagementReportsHashMap = null;
    /**
     * The window is 6511 to 6609. It overlaps RiskAnalysis's 6501 to 6599 numerically, but each
     * class writes only to its own map.
     */
    private static Long riskManagementReportsStartId = 6510L;
    /**
     * Declared above the static block so it is initialised before initializeReportOrderForUI runs
     * there.
     */
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
    static {
        // Created only to run initializeReportOrderForUI once at class load.
        QueryReportHandler object = new RiskManagement();
        object.initializeReportOrderForUI();
    }

    /**
     * Every call starts from an empty map, so report 6511 is the only own entry in the result.
     */
    @Override
    public void constructReports(){
        QueryReportHandler object = new RiskManagement();
        riskManagementReportsHashMap = new HashMap<>();
        CustomReportDetails crd;
        // The query comes from a shared constant while the six column labels are given here, so
        // both must be kept in step by hand.
        crd = QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_SERVICE_ACCOUNT_PASSWORD_CHANGED, "Risk management",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_service_account_password_changed_last_30_days", null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_service_account_password_changed_last_30_days_desc", null), new String[]{"Resource Name", "User Account Name", "Action Performed", "Time Stamp", "IpAddress", "Reason"}, 13);
        object.mapReportDetails(riskManagementReportsStartId + 1, crd);

        // Called last, so linking repeats on every rebuild.
        object.linkDuplicateReportToSubModule();
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // Ids outside 6511 to 6609 are ignored. For example, 6510 + 1 = 6511 is kept, while 6510
        // is dropped.
        if(reportId > riskManagementReportsStartId && reportId < (riskManagementReportsStartId + 100)) {
            riskManagementReportsHashMap.put(reportId, crd);
        }
    }
    /**
     * Builds before populating, so the populator always receives a fresh map.
     */
    @Override
    public void populateReports(){
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(riskManagementReportsHashMap, "Report_ComplianceReport");
    }
    /**
     * Each call rebuilds the map and returns a new map instance.
     */
    @Override
    public HashMap<Long,CustomReportDetails> getReportsHashMap(){
        constructReports();
        return riskManagementReportsHashMap;
    }

    /**
     * Every link looks up the sub-module by the same "Risk management" literal used in
     * constructReports, with a lowercase "m" that differs from "Risk Analysis". Ids 5601 and 5101
     * are also linked by other handlers under their own sub-modules.
     */
    @Override
    public void linkDuplicateReportToSubModule() {
        QueryReportsPopulator.mappingReportToSubModule(5601L, QueryReportUtils.getSubModIDBySubName("Risk management"), 1);
        QueryReportsPopulator.mappingReportToSubModule(6805L, QueryReportUtils.getSubModIDBySubName("Risk management"), 101);
        QueryReportsPopulator.mappingReportToSubModule(6806L, QueryReportUtils.getSubModIDBySubName("Risk management"), 102);
        QueryReportsPopulator.mappingReportToSubModule(6807L, QueryReportUtils.getSubModIDBySubName("Risk management"), 103);
        QueryReportsPopulator.mappingReportToSubModule(6808L, QueryReportUtils.getSubModIDBySubName("Risk management"), 104);
        QueryReportsPopulator.mappingReportToSubModule(6201L, QueryReportUtils.getSubModIDBySubName("Risk management"), 15);
        QueryReportsPopulator.mappingReportToSubModule(5507L, QueryReportUtils.getSubModIDBySubName("Risk management"), 16);
        QueryReportsPopulator.mappingReportToSubModule(5101L, QueryReportUtils.getSubModIDBySubName("Risk management"), 17);
        QueryReportsPopulator.mappingReportToSubModule(5406L, QueryReportUtils.getSubModIDBySubName("Risk management"), 18);
        QueryReportsPopulator.mappingReportToSubModule(5405L, QueryReportUtils.getSubModIDBySubName("Risk management"), 19);
        QueryReportsPopulator.mappingReportToSubModule(5508L, QueryReportUtils.getSubModIDBySubName("Risk management"), 20);
        QueryReportsPopulator.mappingReportToSubModule(5509L, QueryReportUtils.getSubModIDBySubName("Risk management"), 21);
        QueryReportsPopulator.mappingReportToSubModule(5510L, QueryReportUtils.getSubModIDBySubName("Risk management"), 22);
        QueryReportsPopulator.mappingReportToSubModule(5511L, QueryReportUtils.getSubModIDBySubName("Risk management"), 23);
        QueryReportsPopulator.mappingReportToSubModule(5401L, QueryReportUtils.getSubModIDBySubName("Risk management"), 24);
        QueryReportsPopulator.mappingReportToSubModule(5402L, QueryReportUtils.getSubModIDBySubName("Risk management"), 25);
        QueryReportsPopulator.mappingReportToSubModule(5403L, QueryReportUtils.getSubModIDBySubName("Risk management"), 26);
        QueryReportsPopulator.mappingReportToSubModule(5407L, QueryReportUtils.getSubModIDBySubName("Risk management"), 27);
    }
}
