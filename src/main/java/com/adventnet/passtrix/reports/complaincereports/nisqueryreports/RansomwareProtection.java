/*
 * Builds the report definitions for the "Ransomware Protection" compliance sub-module and hands
 * them to QueryReportsPopulator. constructReports creates a fresh static map and fills it through
 * mapReportDetails, which keeps only ids in this class's range. It then links four reports defined
 * elsewhere to the same sub-module. populateReports and getReportsHashMap both call
 * constructReports first, so the map is rebuilt on every call, and two of the seven reports are
 * added only when FeatureEditionMapper.isPAM() is true.
 */
package com.adventnet.passtrix.reports.complaincereports.nisqueryreports;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class RansomwareProtection implements QueryReportHandler
{
    /**
     * Shared by every instance because it is static. It is null until constructReports first runs
     * and is replaced by a new map on each run, so a map handed out earlier does not see later
     * rebuilds.
     */
    public static HashMap<Long, CustomReportDetails> ransomwareProtectionHashMap = null;
	
    /**
     * Exclusive lower bound for the ids mapReportDetails accepts; the upper bound is this value
     * plus 100, so ids 6021 through 6119 are kept.
     */
    private static Long ransomwareProtectionReportStartId = 6020L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
	
    static{
    	// Runs once when the class is loaded, on a throwaway instance, so the UI ordering is set
    	// up before any instance method of this class can run.
    	QueryReportHandler object = new RansomwareProtection();
    	object.initializeReportOrderForUI();
    }
    public void constructReports() {
    	// Must come before the mapReportDetails calls, which put into this map. A new map also
    	// drops entries from an earlier run, such as 6026 and 6027 if the edition check now fails.
    	ransomwareProtectionHashMap = new HashMap<>();
        // This instance is used only to reach the interface methods; all data lands in the static
        // map, so any instance gives the same result.
        QueryReportHandler object = new RansomwareProtection();

        // The first two arguments get the same query, here a constant from NISQueryConstants, and
        // the header array names the columns shown. The trailing integers across this method (4,
        // 2, 3, 5, 6 and, for PAM, 1 and 7) are all distinct.
        object.mapReportDetails(6021L, QueryReportUtils.qrCreateCustomReportDetails(NISQueryConstants.LIST_OF_SESSIONS_TERMINATED, NISQueryConstants.LIST_OF_SESSIONS_TERMINATED, "Ransomware Protection", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions_terminated", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions_terminated_desc", null), new String[]{"Resource Name", "Account Name", "Operated By", "Operation Type", "last Access Time", "Resource Type", "Reason"}, 4));
        // Lists sessions whose recorded-session row is marked alive. Tokens in percent signs such
        // as %RECORDEDSESSIONINFO% and %BOOLEAN_TRUE% are not SQL, so the text has to be rewritten
        // before it can run. The header array repeats the column aliases in the same order.
        object.mapReportDetails(6022L, QueryReportUtils.qrCreateCustomReportDetails("select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where %RECORDEDSESSIONINFO%.isalive=%BOOLEAN_TRUE% order by ptrx_useraudit.resourcename;","select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where %RECORDEDSESSIONINFO%.isalive=%BOOLEAN_TRUE% order by ptrx_useraudit.resourcename;", "Ransomware Protection", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_active_sessions", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_active_sessions_desc", null), new String[]{"Resource Name", "Account Name", "Type", "Operated By", "Last Access Time"}, 2));
        // Same columns and join as 6022, but the filter keeps sessions whose last access time is
        // later than the placeholder for 30 days before the current date, whether or not they are
        // still alive.
        object.mapReportDetails(6023L, QueryReportUtils.qrCreateCustomReportDetails("select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% order by ptrx_useraudit.resourcename;","select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",%RECORDEDSESSIONINFO%.type as \"Type\",ptrx_useraudit.operatedby as \"Operated By\",ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join %RECORDEDSESSIONINFO% on %RECORDEDSESSIONINFO%.auditid=ptrx_useraudit.auditid where ptrx_useraudit.lastaccessedtime%GREATERTHAN% %CURRENTDATE-30CONCAT% order by ptrx_useraudit.resourcename;", "Ransomware Protection", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions_desc", null), new String[]{"Resource Name", "Account Name", "Type", "Operated By", "Last Access Time"}, 3));
        object.mapReportDetails(6024L, QueryReportUtils.qrCreateCustomReportDetails(NISQueryConstants.LIST_OF_SESSIONS_JOINED_LAST_30, NISQueryConstants.LIST_OF_SESSIONS_JOINED_LAST_30, "Ransomware Protection", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions_joined_30", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions_joined_30_desc", null), new String[]{"Resource Name", "Account Name", "Operated By", "Operation Type","last Access Time", "Resource Type", "Reason"}, 5));
        object.mapReportDetails(6025L, QueryReportUtils.qrCreateCustomReportDetails(NISQueryConstants.LIST_OF_SESSIONS_SHADOWED, NISQueryConstants.LIST_OF_SESSIONS_SHADOWED, "Ransomware Protection", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions_shadowed", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_privilage_sessions_shadowed_desc", null), new String[]{"Resource Name", "Account Name", "Operated By", "Operation Type", "last Access Time", "Resource Type", "Reason"},6 ));
        
        // Reports 6026 and 6027 exist only in the PAM edition; without it the map holds five
        // entries and positions 1 and 7 go unused.
        if(FeatureEditionMapper.isPAM()){
        	object.mapReportDetails(6026L, QueryReportUtils.qrCreateCustomReportDetails(NISQueryConstants.LIST_OF_AUDITS_FOR_SSPE, NISQueryConstants.LIST_OF_AUDITS_FOR_SSPE, "Ransomware Protection", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_resource_SSPE_Related_Audit", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.list_of_resource_SSPE_Related_Audit_desc", null), new String[]{"Resource Name", "Account Name", "Operation Type", "last Access Time", "Resource Type", "Reason"}, 1));
            // The LIKE pattern starts with a SQL wildcard, so any reason that ends with this text
            // matches. LANGUAGEID=1 limits the join to language mapping rows with that id, and
            // rows come back newest first.
            object.mapReportDetails(6027L,QueryReportUtils.qrCreateCustomReportDetails("select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Account Name\", TRANSLATEDLANGUAGE AS \"Operation Type\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\",reason as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_UserAudit.reason like '%security posture of the device changed and is in violation of remote access policy' and Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY LASTACCESSEDTIME desc","select  RESOURCENAME AS \"Resource Name\", LOGINNAME AS \"Account Name\", TRANSLATEDLANGUAGE AS \"Operation Type\", IPADDRESS AS \"IP Address\", LASTACCESSEDTIME AS \"Last Access Time\",reason as \"Reason\" from Ptrx_UserAudit  INNER JOIN Ptrx_AuditConfiguration on Ptrx_AuditConfiguration.CONF_ID=OPERATIONTYPE INNER JOIN Ptrx_LanguageMapping On Ptrx_AuditConfiguration.OPERATION_TYPE=Ptrx_LanguageMapping.BASELANGUAGE  WHERE Ptrx_UserAudit.reason like '%security posture of the device changed and is in violation of remote access policy' and Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY LASTACCESSEDTIME desc","Ransomware Protection", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.List_of_terminated_privileged_sessions", null), CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.nis.report.List_of_terminated_privileged_sessions_desc", null), new String[]{"Resource Name", "Account Name", "Operation Type", "IP Address", "Last Access Time", "Reason"},7));
        } 
        // Runs after this class's own reports are mapped; the linked reports take positions 8 to
        // 11, after the highest position, 7, used above.
        object.linkDuplicateReportToSubModule();
        }
    
    /**
     * Attaches reports whose ids lie outside this class's range (6001, 5511, 5508, 6004) to the
     * sub-module instead of building them again. The sub-module id is looked up by the same name
     * string given to each report above.
     */
    public void linkDuplicateReportToSubModule(){
    	QueryReportsPopulator.mappingReportToSubModule(6001L, QueryReportUtils.getSubModIDBySubName("Ransomware Protection"), 8);
    	QueryReportsPopulator.mappingReportToSubModule(5511L, QueryReportUtils.getSubModIDBySubName("Ransomware Protection"), 9);
    	QueryReportsPopulator.mappingReportToSubModule(5508L, QueryReportUtils.getSubModIDBySubName("Ransomware Protection"), 10);
    	QueryReportsPopulator.mappingReportToSubModule(6004L, QueryReportUtils.getSubModIDBySubName("Ransomware Protection"), 11);
    }
    /**
     * Silently ignores ids outside the open range 6020 to 6120: for example, 6021 is stored while
     * 6001 or 6020 is dropped. A duplicate id replaces the earlier entry. A null id throws when it
     * is unboxed for the comparison. The map is null until constructReports runs, so it must be
     * called first.
     */
    public void mapReportDetails(Long reportId, CustomReportDetails crd){
    	if(reportId > ransomwareProtectionReportStartId && reportId < ransomwareProtectionReportStartId+100){
    		ransomwareProtectionHashMap.put(reportId, crd);
    	}
    }

    /**
     * Rebuilds the map, including the PAM check and the duplicate links, then passes it to
     * QueryReportsPopulator together with the string "Report_ComplianceReport".
     */
    public void populateReports() {
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(ransomwareProtectionHashMap, "Report_ComplianceReport");
    }

    /**
     * Returns the live static map rather than a copy, after rebuilding it, so each call repeats
     * the edition check and the sub-module links.
     */
    public HashMap<Long, CustomReportDetails> getReportsHashMap(){
      constructReports();
      return ransomwareProtectionHashMap;
    	}
	}
