/*
 * Builds the "Requirement 4" compliance query report and hands it to the report populator.
 * constructReports replaces the static map with a new one and registers one report under key 5301.
 * That report lists accounts whose sync row uses the ssh protocol or has PROMPTS set to SSL, with
 * their resource, OS type and protocol. mapReportDetails is the only writer of the map, and
 * populateReports and getReportsHashMap both rebuild it before they use it.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PCISection4 implements QueryReportHandler {

    /**
     * All instances share this map, and it stays null until constructReports runs. Each rebuild
     * assigns a new map, so a reference handed out earlier keeps its old entries.
     */
    public static HashMap<Long, CustomReportDetails> pciSection4ReportDetailsHashMap = null;
    /**
     * Entries are keyed as this base plus n, and only keys 5301 through 5399 pass the range check.
     */
    private static Long PCI_SECTION4_REPORT_START_ID = 5300L;
    private static final String SS = "Requirement 4";
    public static HashMap<String, Long[]> hashmap = new HashMap<String, Long[]>();

    @Override
    public void constructReports() {
        pciSection4ReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();
        // A new instance is enough here because the map it writes to is static, so entries land in
        // the map created on the previous line.
        QueryReportHandler object = new PCISection4();

        // The key is 5300+1 = 5301, and both query strings are identical. The inner joins drop any
        // account whose resource has no operating-system membership row.
        object.mapReportDetails((PCI_SECTION4_REPORT_START_ID + 1),
                QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_ResourceSync.PROTOCOL as \"Connection Type\" from Ptrx_Account inner join Ptrx_ResourceSync on Ptrx_ResourceSync.ACCOUNTID=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where (Ptrx_ResourceSync.PROTOCOL = 'ssh' OR Ptrx_ResourceSync.PROMPTS = 'SSL') order by Ptrx_Account.LOGINNAME,RESOURCENAME,Ptrx_ResourceSystem.OPERATINGSYSTEM,PROTOCOL,PROMPTS",
                        "select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_ResourceSync.PROTOCOL as \"Connection Type\" from Ptrx_Account inner join Ptrx_ResourceSync on Ptrx_ResourceSync.ACCOUNTID=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where (Ptrx_ResourceSync.PROTOCOL = 'ssh' OR Ptrx_ResourceSync.PROMPTS = 'SSL') order by Ptrx_Account.LOGINNAME,RESOURCENAME,Ptrx_ResourceSystem.OPERATINGSYSTEM,PROTOCOL,PROMPTS",
                        SS, CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.accessed_over_SecureList", null),
                        CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.accessed_over_SecureList.desc", null), new String[]{"Account Name", "Resource Name", "Resource Type", "Connection Type"}, 1));
    }

    @Override
    public void mapReportDetails(Long reportArrayID, CustomReportDetails customreportDetail) {
        // Both bounds are exclusive, so 5300 and 5400 are rejected while 5301 and 5399 are stored.
        // An out-of-range ID is dropped without an error, and a repeated ID replaces the earlier
        // entry. Calling this before constructReports would put into a null map.
        if (reportArrayID > PCI_SECTION4_REPORT_START_ID && reportArrayID < PCI_SECTION4_REPORT_START_ID + 100) {
            pciSection4ReportDetailsHashMap.put(reportArrayID, customreportDetail);
        }
    }

    @Override
    public void populateReports() {
        // The map is rebuilt first, so the populator never receives a null map.
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(pciSection4ReportDetailsHashMap, "Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        constructReports();
        return pciSection4ReportDetailsHashMap;
    }
}
