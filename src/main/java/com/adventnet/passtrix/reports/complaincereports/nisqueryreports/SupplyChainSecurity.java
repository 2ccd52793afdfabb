/*
 * Defines the "Supply Chain Security" compliance sub-module, which consists mostly of reports
 * built by other handlers plus one of its own. Loading the class links six existing reports to the
 * sub-module through linkDuplicateReportToSubModule. constructReports then builds report 6041 into
 * a fresh static map and repeats those links. populateReports and getReportsHashMap both rebuild
 * the map before using it, and mapReportDetails accepts only ids in this class's range.
 */
package com.adventnet.passtrix.reports.complaincereports.nisqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class SupplyChainSecurity implements QueryReportHandler
{
    /**
     * Static and null until constructReports runs; each run replaces it, so the only entry it can
     * hold is 6041.
     */
    public static HashMap<Long, CustomReportDetails> supplyChainSecurityHashMap = null;
    
    /**
     * Exclusive lower bound; together with the +100 upper bound, mapReportDetails keeps ids 6041
     * through 6139.
     */
    private static Long supplyChainSecurityReportStartId = 6040L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
	
    static{
    	// Runs at class load, so the links exist before constructReports is ever called;
    	// constructReports makes the same calls again.
    	QueryReportHandler object = new SupplyChainSecurity();
    	object.linkDuplicateReportToSubModule();
    }
    /**
     * Positions 1 to 6 go to reports from other handlers, among them 6023 and 6024 built by
     * RansomwareProtection. 6061 lies inside this class's own id range but is not built here, only
     * linked. Position 7 is not assigned anywhere in this class.
     */
    public void linkDuplicateReportToSubModule(){
    	QueryReportsPopulator.mappingReportToSubModule(5511L, QueryReportUtils.getSubModIDBySubName("Supply Chain Security"), 1);
    	QueryReportsPopulator.mappingReportToSubModule(5508L, QueryReportUtils.getSubModIDBySubName("Supply Chain Security"), 2);
    	QueryReportsPopulator.mappingReportToSubModule(5633L, QueryReportUtils.getSubModIDBySubName("Supply Chain Security"), 3);
    	QueryReportsPopulator.mappingReportToSubModule(6023L, QueryReportUtils.getSubModIDBySubName("Supply Chain Security"), 4);
    	QueryReportsPopulator.mappingReportToSubModule(6061L, QueryReportUtils.getSubModIDBySubName("Supply Chain Security"), 5);
    	QueryReportsPopulator.mappingReportToSubModule(6024L, QueryReportUtils.getSubModIDBySubName("Supply Chain Security"), 6);
    }
    public void constructReports() {
        QueryReportHandler object = new SupplyChainSecurity();
        // Must exist before mapReportDetails puts into it; creating it after the instance has the
        // same effect.
        supplyChainSecurityHashMap = new HashMap<>();
        // Same joined audit and session query as RansomwareProtection's report 6023, narrowed to
        // sessions of type 'SQL', and placed at position 8.
        object.mapReportDetails(6041L, QueryReportUtils.qrCreateCustomReportDetails("select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% and %RECORDEDSESSIONINFO%.type='SQL' order by ptrx_useraudit.resourcename;","select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% and %RECORDEDSESSIONINFO%.type='SQL' order by ptrx_useraudit.resourcename;", "Supply Chain Security", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sql_sessions", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sql_sessions_desc", null), new String[]{"Resource Name", "Account Name", "Type", "Operated By", "Last Access Time"}, 8));
        // Repeats the class-load linking each time the reports are built.
        object.linkDuplicateReportToSubModule();
    	}
    public void mapReportDetails(Long reportId, CustomReportDetails crd)    {
    	// For example, 6041 passes because 6040 < 6041 < 6140, while 6040 or 6023 is dropped. A
    	// null id throws when it is unboxed for the comparison.
    	if(reportId > supplyChainSecurityReportStartId && reportId < supplyChainSecurityReportStartId+100){
    		supplyChainSecurityHashMap.put(reportId, crd);
    	}
    }
    

    public void populateReports() {
        // Rebuilds the map first, so QueryReportsPopulator always receives the current
        // single-entry map.
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(supplyChainSecurityHashMap, "Report_ComplianceReport");

    }

    public HashMap<Long, CustomReportDetails> getReportsHashMap(){
      // Returns the live static map after rebuilding it, which also re-runs the sub-module links.
      constructReports();
      return supplyChainSecurityHashMap;
    	}
	}
