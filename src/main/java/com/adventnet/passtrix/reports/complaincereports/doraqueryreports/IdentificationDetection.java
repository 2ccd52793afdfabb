/*
 * Registers the "Identification and detection" sub module of compliance reports without defining
 * any SQL reports of its own. constructReports only resets the static map and links four existing
 * reports, so the map passed to the populator and returned by getReportsHashMap stays empty.
 */
package com.adventnet.passtrix.reports.complaincereports.doraqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class IdentificationDetection implements QueryReportHandler
{
    public static HashMap<Long, CustomReportDetails> identificationDetectionReportDetailsHashMap = null;
    /**
     * Makes mapReportDetails accept ids 6901 to 6949 only, though nothing in this class calls it.
     */
    private final static Long IDENTIFICATION_DETECTION_REPORT_START_ID = 6900L;
    /**
     * No code in this class fills this map.
     */
    public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

    /**
     * Resets the report map and links the existing reports to this sub module.
     */
    @Override
    public void constructReports() {

        // Resetting keeps the static map empty but not null, so callers receive an empty map.
        identificationDetectionReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();

        QueryReportHandler qrh = new IdentificationDetection();
        
        qrh.linkDuplicateReportToSubModule();
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        if ((reportId > this.IDENTIFICATION_DETECTION_REPORT_START_ID
                && reportId < this.IDENTIFICATION_DETECTION_REPORT_START_ID + 50L))
            this.identificationDetectionReportDetailsHashMap.put(reportId, crd);
    }

    @Override
    public void populateReports() {
        this.constructReports();
        // Passes an empty map, so the only effect on this sub module comes from the links made in
        // constructReports.
        QueryReportsPopulator.populateReportsFromModuleHandler(this.identificationDetectionReportDetailsHashMap, "Report_ComplianceReport");
    }
    
    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        this.constructReports();
        return this.identificationDetectionReportDetailsHashMap;
    }

    @Override
    public void linkDuplicateReportToSubModule() {

        // Each trailing number from 1 to 4 is used once; 5705 takes 3 even though it is linked
        // last.
        QueryReportsPopulator.mappingReportToSubModule(6084L, QueryReportUtils.getSubModIDBySubName("Identification and detection"), 1);
        QueryReportsPopulator.mappingReportToSubModule(6085L, QueryReportUtils.getSubModIDBySubName("Identification and detection"), 2);
        QueryReportsPopulator.mappingReportToSubModule(6531L, QueryReportUtils.getSubModIDBySubName("Identification and detection"), 4);
        QueryReportsPopulator.mappingReportToSubModule(5705L, QueryReportUtils.getSubModIDBySubName("Identification and detection"), 3);
        
    }

}
