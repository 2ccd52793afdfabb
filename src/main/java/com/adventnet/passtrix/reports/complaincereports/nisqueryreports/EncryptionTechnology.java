/*
 * Defines two new reports for the Encryption Technology sub-module, stored in a shared static map
 * under IDs 6061 and 6062, and links six existing reports to the same sub-module. constructReports
 * rebuilds the map, adds each definition through mapReportDetails and then runs the links.
 * populateReports and getReportsHashMap both start with that rebuild. All state is static, so
 * instances are interchangeable.
 */
package com.adventnet.passtrix.reports.complaincereports.nisqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class EncryptionTechnology implements QueryReportHandler {
    public static HashMap<Long, CustomReportDetails> encryptionTechnologyHashMap = null;
    /**
     * Starts higher than in the two Cyber Hygiene classes: accepted IDs are 6061 to 6159, so 6061
     * and 6062 pass and 6060 would not.
     */
    private static Long encryptionTechnologyStartId = 6060L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
    static {
        QueryReportHandler qrRpt = new EncryptionTechnology();
        qrRpt.initializeReportOrderForUI();
    }
    @Override
    public void constructReports() {
        QueryReportHandler qrRpt = new EncryptionTechnology();
        // The map must be replaced before the first mapReportDetails call, which would otherwise
        // hit a null field; creating qrRpt first does no harm because the instance holds no state.
        encryptionTechnologyHashMap = new HashMap<Long, CustomReportDetails>();
        // Both query texts are the same constant, so one query serves every database. The trailing
        // integers 1 and 2 continue as 3 to 8 in linkDuplicateReportToSubModule.
        qrRpt.mapReportDetails(6061l, QueryReportUtils.qrCreateCustomReportDetails(NISQueryConstants.LIST_OF_SESSIONS_TERMINATED_LAST_30 ,  NISQueryConstants.LIST_OF_SESSIONS_TERMINATED_LAST_30 ,"Encryption Technology",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_privilage_sessions_terminated_30",null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_privilage_sessions_terminated_30_desc",null) , new String[] { "Resource Name", "Account Name", "Operated By" , "Operation Type","last Access Time","Resource Type","Reason" }, 1));
        // Lists resources whose access control entry has both the status flag and auto approval
        // set to %BOOLEAN_TRUE%, joined through resource, system membership and operating system.
        // Auto Approval is a constant column, so every row shows Enabled. Both texts are
        // identical.
        qrRpt.mapReportDetails(6062l, QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" ,'Enabled' as \"Auto Approval\" from ptrx_accesscontrol inner join PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.accesscontrol_id =ptrx_accesscontrol.accesscontrol_id INNER JOIN Ptrx_Resource on PTRX_RESOURCEACCESSCONTROL.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and PTRX_ACCESSCONTROL.auto_approve=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME;" , "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" ,'Enabled' as \"Auto Approval\" from ptrx_accesscontrol inner join PTRX_RESOURCEACCESSCONTROL on PTRX_RESOURCEACCESSCONTROL.accesscontrol_id =ptrx_accesscontrol.accesscontrol_id INNER JOIN Ptrx_Resource on PTRX_RESOURCEACCESSCONTROL.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and PTRX_ACCESSCONTROL.auto_approve=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME;"   ,"Encryption Technology",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_resource_auto_approval_configured",null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.nis.report.list_of_resource_auto_approval_configured_desc",null) , new String[] { "Resource Name", "Resource Type", "Auto Approval" }, 2));
        // Link EncryptionTechnology cards to EncryptionTechnology sub Module
        qrRpt.linkDuplicateReportToSubModule();
    }
    @Override
    public void linkDuplicateReportToSubModule() {
        // These six existing reports fall outside 6061–6159 and are attached by ID, each call
        // doing its own sub-module lookup by name.
        QueryReportsPopulator.mappingReportToSubModule(5406l , QueryReportUtils.getSubModIDBySubName("Encryption Technology"),3);
        QueryReportsPopulator.mappingReportToSubModule(5405l , QueryReportUtils.getSubModIDBySubName("Encryption Technology"),4);
        QueryReportsPopulator.mappingReportToSubModule(5511l , QueryReportUtils.getSubModIDBySubName("Encryption Technology"),5);
        QueryReportsPopulator.mappingReportToSubModule(5508l , QueryReportUtils.getSubModIDBySubName("Encryption Technology"),6);
        QueryReportsPopulator.mappingReportToSubModule(5801l , QueryReportUtils.getSubModIDBySubName("Encryption Technology"),7);
        QueryReportsPopulator.mappingReportToSubModule(5633l , QueryReportUtils.getSubModIDBySubName("Encryption Technology"),8);
    }
    @Override
    public void mapReportDetails(Long reportId , CustomReportDetails crd) {
        // A null reportId throws NullPointerException on unboxing. For example, 6062 is stored,
        // while 5406 would be silently ignored.
        if (reportId > encryptionTechnologyStartId && reportId < encryptionTechnologyStartId + 100) {
            encryptionTechnologyHashMap.put(reportId , crd);
        }
    }
    @Override
    public void populateReports() {
        constructReports();
        // Rebuilding first makes sure both definitions are present and the map is non-null when it
        // is passed on.
        QueryReportsPopulator.populateReportsFromModuleHandler(encryptionTechnologyHashMap , "Report_ComplianceReport");
    }
    @Override
    public HashMap<Long , CustomReportDetails> getReportsHashMap() {
        // The returned object changes on each call, and any entry a caller added to the previous
        // map is lost.
        constructReports();
        return encryptionTechnologyHashMap;
    }
}
