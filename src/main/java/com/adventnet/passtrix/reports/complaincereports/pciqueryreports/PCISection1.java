/*
 * Builds the two PCI "Requirement 1" query reports over network-type resources and hands them to
 * the compliance report module. constructReports replaces the static report map with a fresh one.
 * It then fills the map through mapReportDetails, which keeps only ids strictly between 5000 and
 * 5100. populateReports and getReportsHashMap both rebuild the map before using it. A static
 * initializer fills uiOrderMap once when the class loads, so the sub-heading order exists before
 * any report is built.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PCISection1 implements QueryReportHandler {

    /**
     * Stays null until constructReports first runs; calling mapReportDetails before then fails
     * with a NullPointerException on put. Each rebuild assigns a new map, so a caller holding an
     * older reference keeps the older contents.
     */
    public static HashMap<Long, CustomReportDetails> pciSection1ReportDetailsHashMap = null;
    /**
     * Exclusive lower bound of this section's id range, so the accepted ids are 5001 through 5099.
     */
    private static Long PCI_SECTION1_REPORT_START_ID = 5000l;
    /**
     * Maps a sub-heading key to the order numbers shown under it; these are the same numbers (1
     * and 2) passed as the last argument when each report is created.
     */
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();

    static {
        //Initialize the report order for PCI Section 1 when the class is initialized
        QueryReportHandler queryReportHandler = new PCISection1();
        // The static block runs once per class load, so uiOrderMap is already filled when any
        // instance method runs. Creating an instance inside the block does not run the block
        // again.
        queryReportHandler.initializeReportOrderForUI();
    }

    @Override
    public void constructReports() {
        // A fresh map on every call drops entries from any previous build. It must be assigned
        // before mapReportDetails is called below, since that method writes into this field.
        pciSection1ReportDetailsHashMap = new HashMap<>();
        // A separate instance is used, but every field it touches is static, so its calls act on
        // the same shared state as this one.
        QueryReportHandler queryReportHandler = new PCISection1();
        String sectionName = null;
        CustomReportDetails customReportDetailsObj = null;
        String query = null;
        String totalCountQuery = null;
        String[] displayColumns = null;
        //query id : 5001
        query = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\" from Ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  where  (Ptrx_ResourceSystem.OPERATINGSYSTEM in ('HP ProCurve', 'Juniper NetScreen ScreenOS', 'HP iLO', 'ASA Firewall', 'Audiocode', 'Brocade', 'Brocade VDX', 'Brocade SAN Switch', 'Checkpoint Firewall', 'Extreme Networks', 'F5', 'Fortinet', 'Fortigate Firewall', 'Fortimail', 'FortiManager-FortiAnalyzer', 'Fujitsu Switch', 'Gigamon', 'H3C', 'HMC', 'HP Printer', 'HP Onboard Administrator', 'HP Virtual Connect', 'Huawei', 'Juniper', 'Mikrotik', 'OpenGear', 'Orange Firewall', 'Palo Alto Networks', 'Pfsense', 'Routerboard', 'Ruijie', 'Sonicwall', 'TPLINK', 'VMWare VCenter', 'Cisco IOS', 'Cisco PIX', 'Cisco Cat OS', 'Cisco Management Integration Center', 'Cisco Catalyst', 'Cisco sg300', 'Cisco UCS', 'Cisco Wireless LAN Controller', 'Cisco Nexus OS', 'Citrix Netscaler SDX', 'Citrix Netscaler VPX', 'Magento', 'Netapp 7Mode', 'Netapp CDot', 'Aruba ATP') or Ptrx_ResourceSystem.category ='network' or Ptrx_ResourceSystem.category ='ciscoios') ORDER BY Ptrx_Resource.RESOURCENAME";
        // The count query is the same text as the report query and is passed separately to
        // qrCreateCustomReportDetails.
        totalCountQuery = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\" from Ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  where  (Ptrx_ResourceSystem.OPERATINGSYSTEM in ('HP ProCurve', 'Juniper NetScreen ScreenOS', 'HP iLO', 'ASA Firewall', 'Audiocode', 'Brocade', 'Brocade VDX', 'Brocade SAN Switch', 'Checkpoint Firewall', 'Extreme Networks', 'F5', 'Fortinet', 'Fortigate Firewall', 'Fortimail', 'FortiManager-FortiAnalyzer', 'Fujitsu Switch', 'Gigamon', 'H3C', 'HMC', 'HP Printer', 'HP Onboard Administrator', 'HP Virtual Connect', 'Huawei', 'Juniper', 'Mikrotik', 'OpenGear', 'Orange Firewall', 'Palo Alto Networks', 'Pfsense', 'Routerboard', 'Ruijie', 'Sonicwall', 'TPLINK', 'VMWare VCenter', 'Cisco IOS', 'Cisco PIX', 'Cisco Cat OS', 'Cisco Management Integration Center', 'Cisco Catalyst', 'Cisco sg300', 'Cisco UCS', 'Cisco Wireless LAN Controller', 'Cisco Nexus OS', 'Citrix Netscaler SDX', 'Citrix Netscaler VPX', 'Magento', 'Netapp 7Mode', 'Netapp CDot', 'Aruba ATP') or Ptrx_ResourceSystem.category ='network' or Ptrx_ResourceSystem.category ='ciscoios') ORDER BY Ptrx_Resource.RESOURCENAME";
        // Assigned once and never reassigned, so both reports below fall under this one section.
        sectionName = "Requirement 1";
        // Each entry matches an alias in the select list, in the same order the columns are
        // selected.
        displayColumns = new String[]{"Resource Name", "Type", "Location", "Description"};
        // The title and description come from the i18n keys, looked up with the shared
        // QueryReportsPopulator.isI18n flag. The final 1 is this report's order number and matches
        // the "subHead1" entry in uiOrderMap.
        customReportDetailsObj = QueryReportUtils.qrCreateCustomReportDetails(query, totalCountQuery, sectionName, CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.list_network_devices", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.list_network_devices.desc", null), displayColumns, 1);
        // 5001 lies between 5000 and 5100, so mapReportDetails stores it.
        queryReportHandler.mapReportDetails(5001l, customReportDetailsObj);
        //query id : 5002
        query = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\" from Ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.RESOURCEID = Ptrx_Resource.RESOURCEID INNER JOIN PTRX_ACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where  (Ptrx_ResourceSystem.OPERATINGSYSTEM in ('HP ProCurve', 'Juniper NetScreen ScreenOS', 'HP iLO', 'ASA Firewall', 'Audiocode', 'Brocade', 'Brocade VDX', 'Brocade SAN Switch', 'Checkpoint Firewall', 'Extreme Networks', 'F5', 'Fortinet', 'Fortigate Firewall', 'Fortimail', 'FortiManager-FortiAnalyzer', 'Fujitsu Switch', 'Gigamon', 'H3C', 'HMC', 'HP Printer', 'HP Onboard Administrator', 'HP Virtual Connect', 'Huawei', 'Juniper', 'Mikrotik', 'OpenGear', 'Orange Firewall', 'Palo Alto Networks', 'Pfsense', 'Routerboard', 'Ruijie', 'Sonicwall', 'TPLINK', 'VMWare VCenter', 'Cisco IOS', 'Cisco PIX', 'Cisco Cat OS', 'Cisco Management Integration Center', 'Cisco Catalyst', 'Cisco sg300', 'Cisco UCS', 'Cisco Wireless LAN Controller', 'Cisco Nexus OS', 'Citrix Netscaler SDX', 'Citrix Netscaler VPX', 'Magento', 'Netapp 7Mode', 'Netapp CDot', 'Aruba ATP') or Ptrx_ResourceSystem.category ='network' or Ptrx_ResourceSystem.category ='ciscoios') and PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%  ORDER BY Ptrx_Resource.RESOURCENAME";
        // Differs from report 5001 only by the inner joins to the access-control tables and the
        // STATUS filter, so it lists only resources linked to an access-control row with that
        // status. A resource with several matching rows appears once per row. The %BOOLEAN_TRUE%
        // token is part of the string as written here.
        totalCountQuery = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\" from Ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.RESOURCEID = Ptrx_Resource.RESOURCEID INNER JOIN PTRX_ACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.ACCESSCONTROL_ID=PTRX_ACCESSCONTROL.ACCESSCONTROL_ID where  (Ptrx_ResourceSystem.OPERATINGSYSTEM in ('HP ProCurve', 'Juniper NetScreen ScreenOS', 'HP iLO', 'ASA Firewall', 'Audiocode', 'Brocade', 'Brocade VDX', 'Brocade SAN Switch', 'Checkpoint Firewall', 'Extreme Networks', 'F5', 'Fortinet', 'Fortigate Firewall', 'Fortimail', 'FortiManager-FortiAnalyzer', 'Fujitsu Switch', 'Gigamon', 'H3C', 'HMC', 'HP Printer', 'HP Onboard Administrator', 'HP Virtual Connect', 'Huawei', 'Juniper', 'Mikrotik', 'OpenGear', 'Orange Firewall', 'Palo Alto Networks', 'Pfsense', 'Routerboard', 'Ruijie', 'Sonicwall', 'TPLINK', 'VMWare VCenter', 'Cisco IOS', 'Cisco PIX', 'Cisco Cat OS', 'Cisco Management Integration Center', 'Cisco Catalyst', 'Cisco sg300', 'Cisco UCS', 'Cisco Wireless LAN Controller', 'Cisco Nexus OS', 'Citrix Netscaler SDX', 'Citrix Netscaler VPX', 'Magento', 'Netapp 7Mode', 'Netapp CDot', 'Aruba ATP') or Ptrx_ResourceSystem.category ='network' or Ptrx_ResourceSystem.category ='ciscoios') and PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%  ORDER BY Ptrx_Resource.RESOURCENAME";
        // Rebuilt with the same four columns because the select list matches report 5001.
        displayColumns = new String[]{"Resource Name", "Type", "Location", "Description"};
        customReportDetailsObj = QueryReportUtils.qrCreateCustomReportDetails(query, totalCountQuery, sectionName, CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.list_network_devices_configured_access_control", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.PciReportUtil.list_network_devices_configured_access_control.desc", null), displayColumns, 2);
        // Stored under 5002 with order number 2, matching "subHead2".
        queryReportHandler.mapReportDetails(5002l, customReportDetailsObj);
    }

    @Override
    public void initializeReportOrderForUI() {
        // Each sub-heading holds a one-element array, so exactly one report is listed under it.
        uiOrderMap.put("subHead1", new int[]{1});
        uiOrderMap.put("subHead2", new int[]{2});
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails customReportDetails) {
        //Add only if it is within id range
        if (reportId > PCI_SECTION1_REPORT_START_ID && reportId < (PCI_SECTION1_REPORT_START_ID + 100)) {
            // Both bounds are exclusive: 5001 and 5099 are stored, while 5000 or 5100 is dropped
            // silently with no error. A repeated id overwrites the earlier entry. Comparing a null
            // reportId would throw during unboxing.
            pciSection1ReportDetailsHashMap.put(reportId, customReportDetails);
        }
    }

    /**
     * Rebuilds the reports and then hands the whole map to the populator under
     * "Report_ComplianceReport". The order matters, because the map is null or stale until
     * constructReports runs.
     */
    @Override
    public void populateReports() {
        //Construct all the reports
        constructReports();
        //populate the reports for the compliance report module
        QueryReportsPopulator.populateReportsFromModuleHandler(pciSection1ReportDetailsHashMap, "Report_ComplianceReport");
    }

    /**
     * Each call rebuilds the map, including the i18n lookups, and returns a new instance. A map
     * returned by an earlier call is never updated by later builds.
     */
    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        constructReports();
        return pciSection1ReportDetailsHashMap;
    }
}
