/*
 * Builds the "Risk Analysis" compliance query reports: resources with types, expired certificates,
 * certificate audit, and account expiry and compliance status. Two cloud reports are added only
 * under an edition and tenant check. Each report is filed in a shared static map under an id
 * offset from the start id, and reports owned elsewhere are then linked into the sub-module.
 * populateReports and getReportsHashMap both rebuild the map under a class-level lock. One then
 * hands the map to QueryReportsPopulator, and the other returns it. Which reports exist depends on
 * the calling thread's MSP state, so the map's contents can differ between calls.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class RiskAnalysis implements QueryReportHandler {
    /**
     * Null until the first constructReports call; it is replaced, not cleared, on each rebuild.
     */
    public static HashMap<Long, CustomReportDetails> riskAnalysisReportsHashMap = null;
    /**
     * Window base: only ids 6501 to 6599 are kept, and this class uses 6501 to 6507.
     */
    private static Long riskAnalysisReportsStartId = 6500L;
    /**
     * Declared before the static block so it is initialised by the time that block runs.
     */
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
    static {
        // A throwaway instance is created at class load to run initializeReportOrderForUI once.
        QueryReportHandler object = new RiskAnalysis();
        object.initializeReportOrderForUI();
    }

    /**
     * Ids 6501 and 6503 to 6506 are always present. Ids 6507 and 6502 exist only when the edition
     * check below passes, so callers must not assume a fixed count.
     */
    @Override
    public void constructReports(){
    	QueryReportHandler object = new RiskAnalysis();
    	riskAnalysisReportsHashMap = new HashMap<>();
    	CustomReportDetails crd;
    	// The plain JOIN is an inner join, so resources without a system-member row, or whose OSID
    	// has no system entry, do not appear.
    	crd = QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\","+
                " Ptrx_Resource.RESOURCEDESC as \"Descrption\"," +
                " Ptrx_Resource.LOCATION as \"Location\"," +
                " Ptrx_Resource.DEPARTMENT as \"Department\"," +
                " Ptrx_Resource.IPADDRESS as \"IP Address/DNS Name\"," +
                " Ptrx_Resource.RESOURCEURL as \"URL\"," +
                " Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" "+
                "FROM Ptrx_Resource JOIN Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID = Ptrx_ResourceSystemMembers.RESOURCEID INNER JOIN Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID ORDER BY Ptrx_Resource.RESOURCENAME","Risk Analysis",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceWithTypes", null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceWithTypesDesc", null),new String[]{"Resource Name", "Descrption", "Location", "Department", "IP Address/DNS Name", "URL", "Resource Type"}, 2);
    	object.mapReportDetails(riskAnalysisReportsStartId + 1, crd);
        // Selects certificates whose expiry date is before the current date. Rows require matching
        // entries in all four PKI tables. Its message lookups pass true instead of the isI18n
        // flag.
        crd = QueryReportUtils.qrCreateCustomReportDetails("SELECT PKI_WHOISDATA.COMMONNAME as \"Common Name\",PKI_SSLCertificateDetails.SANS as \"SAN Names\",PKI_SSLIssuerDetails.ISSUER_NAME as \"Issuer Name\", PKI_SSLCertificateDetails.EXPIRY_DATE as \"Valid To\",PKI_SSLCertificateDetails.days_to_expiry as \"Days\",PKI_SSLCertificateDetails.KEY_STRENGTH as \"Key Size\" FROM PKI_SSLCoreCertData INNER JOIN PKI_SSLCertificateDetails ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_SSLCertificateDetails.SSL_RESOURCEID INNER JOIN PKI_SSLIssuerDetails ON PKI_SSLCertificateDetails.SSL_RESOURCEID=PKI_SSLIssuerDetails.SSL_RESOURCEID inner JOIN PKI_WHOISDATA ON PKI_SSLCoreCertData.SSL_RESOURCEID=PKI_WHOISDATA.SSLRESOURCEID where PKI_SSLCertificateDetails.EXPIRY_DATE%LESSTHAN%%CURRENTDATECONCAT% order by PKI_WHOISDATA.COMMONNAME","Risk Analysis",CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.List_of_all_stored_Expired_certiificates", null),CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.List_of_all_stored_Expired_certiificates.desc", null), new String[]{"Common Name", "SAN Names", "Issuer Name", "Valid To", "Days", "Key Size"}, 6);
        object.mapReportDetails(riskAnalysisReportsStartId + 3, crd);
        // OPERATIONAUDITTIME holds epoch milliseconds, so the 90-day bound is turned into
        // milliseconds in each dialect.
        crd = QueryReportUtils.qrCreateCustomReportDetails("select PKIAudit.USERNAME as \"User Name\", PKIAudit.OPERATIONAUDITTIME as \"Time\", PKIAudit.OPERATIONTYPE as \"Operation\", PKIAudit.REASON as \"Description\"  FROM PKIAudit  inner JOIN PKI_AuditConfiguration ON PKIAudit.OPERATION_ID=PKI_AuditConfiguration.OPERATION_ID WHERE  ( PKI_AuditConfiguration.AUDIT_TYPE IN ('SSL','DISCOVERY') ) AND PKIAudit.OPERATIONAUDITTIME %GREATERTHAN% EXTRACT(EPOCH FROM %CURRENTDATE-90CONCAT%) * 1000 order by PKIAudit.USERNAME","select PKIAudit.USERNAME as \"User Name\", PKIAudit.OPERATIONAUDITTIME as \"Time\", PKIAudit.OPERATIONTYPE as \"Operation\", PKIAudit.REASON as \"Description\"  FROM PKIAudit  inner JOIN PKI_AuditConfiguration ON PKIAudit.OPERATION_ID=PKI_AuditConfiguration.OPERATION_ID WHERE  ( PKI_AuditConfiguration.AUDIT_TYPE IN ('SSL','DISCOVERY') ) AND PKIAudit.OPERATIONAUDITTIME %GREATERTHAN% DATEDIFF_BIG(MILLISECOND,'1970-01-01 00:00:00.000',%CURRENTDATE-90CONCAT%) order by PKIAudit.USERNAME","Risk Analysis",CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.List_of_Certificate_Audit_last90_days", null),CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.List_of_Certificate_Audit_last90_days_desc", null), new String[]{"User Name", "Time", "Operation", "Description"}, 9);
        // The report built just above gets two query strings. The first converts the bound with
        // EXTRACT(EPOCH …) * 1000, and the second with DATEDIFF_BIG from 1970-01-01 in
        // milliseconds. The audit is restricted to the SSL and DISCOVERY audit types.
        object.mapReportDetails(riskAnalysisReportsStartId + 4, crd);
        // Reports each account's stored expiry status. Accounts whose resource has no type mapping
        // are dropped by the inner joins.
        crd = QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Account.EXPIRYSTATUS as \"Expiry Status\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID   order by Ptrx_Resource.RESOURCENAME","Risk Analysis",CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.Password_Expiry_Report", null),CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.Password_Expiry_Report_desc", null), new String[]{"Account Name", "Resource Name", "Resource Type", "Expiry Status"}, 10);
        object.mapReportDetails(riskAnalysisReportsStartId + 5, crd);
        // Uses the same joins as the expiry report but shows the compliant status column instead.
        crd = QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Account.compliantstatus  as \"Compliant Status\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID   order by Ptrx_Resource.RESOURCENAME","Risk Analysis",CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.Password_compliance_Report", null),CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.Password_compliance_Report_desc", null), new String[]{"Account Name", "Resource Name", "Resource Type", "Compliant Status"}, 11);
        object.mapReportDetails(riskAnalysisReportsStartId + 6, crd);
        
    	// This is true only in the PAM edition and, when MSP is enabled, only if no MSP
    	// organisation is set on the current thread. For example, with MSP enabled and an
    	// organisation in the thread, the check fails and ids 6507 and 6502 are never added.
    	if ((FeatureEditionMapper.isPAM()) && (!MSPUtil.isMSPEnabled || (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()))) {
    	// Lists cloud account names from the CIEM table, sorted by name.
    	crd = QueryReportUtils.qrCreateCustomReportDetails("select account_name as \"Account Name\" from ciem_cloud_accounts order by account_name","Risk Analysis",CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.list_of_cloud_entities", null),CustomReportUtils.getI18nMsg(true, "java.HIPAAReportUtil.reports.list_of_cloud_entities_desc", null), new String[]{"Account Name"}, 12);
    	object.mapReportDetails(riskAnalysisReportsStartId + 7, crd);
    	// The 30-day window uses BETWEEN, which includes both the start and end bounds.
    	crd = QueryReportUtils.qrCreateCustomReportDetails("SELECT  CIEM_AUDIT.ENTITYTYPE AS \"Identity Type\", CIEM_AUDIT.ENTITYNAME AS \"Entity Name\", CIEM_AUDIT.ACCOUNTNAME AS \"Account Name\", CIEM_AUDIT.OPERATEDBY AS \"Operated By\", CIEM_AUDIT.IPADDRESS AS \"IP Address\", CIEM_AUDIT.OPERATIONTYPE AS \"Operation Type\", CIEM_AUDIT.OPERATIONAUDITTIME AS \"Time Stamp\", CIEM_AUDIT.REASON AS \"Reason\" FROM CIEM_AUDIT where CIEM_AUDIT.OPERATIONAUDITTIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% ORDER BY CIEM_AUDIT.ENTITYTYPE","Risk Analysis",CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.cloud_Entitlement_audit_last_30_days", null),CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.cloud_Entitlement_audit_last_30_days_Desc", null), new String[]{"Identity Type", "Entity Name", "Account Name", "Operated By", "IP Address", "Operation Type","Time Stamp","Reason"}, 5);
    	// Filed as 6502 even though it is built after 6507, because ids are assigned by offset,
    	// not by construction order.
    	object.mapReportDetails(riskAnalysisReportsStartId + 2, crd);
    	}
    	
    	// Runs on every rebuild, after this class's own reports are mapped.
    	object.linkDuplicateReportToSubModule();
    }

    @Override
    public void linkDuplicateReportToSubModule() {
        // Links five reports from other id ranges into "Risk Analysis". Ids 5601 and 5101 are also
        // linked by RiskManagement, and 5101 also by PasswordManagement, each under its own
        // sub-module.
        QueryReportsPopulator.mappingReportToSubModule(5601L, QueryReportUtils.getSubModIDBySubName("Risk Analysis"), 1);
        QueryReportsPopulator.mappingReportToSubModule(6082L, QueryReportUtils.getSubModIDBySubName("Risk Analysis"), 3);
        QueryReportsPopulator.mappingReportToSubModule(6083L, QueryReportUtils.getSubModIDBySubName("Risk Analysis"), 4);
        QueryReportsPopulator.mappingReportToSubModule(5101L, QueryReportUtils.getSubModIDBySubName("Risk Analysis"), 7);
        QueryReportsPopulator.mappingReportToSubModule(5201L, QueryReportUtils.getSubModIDBySubName("Risk Analysis"), 8);
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // Ids outside 6501 to 6599 are dropped silently. For example, 6500 + 7 = 6507 is kept,
        // while 6500 or 6600 would be ignored.
        if(reportId > riskAnalysisReportsStartId && reportId < (riskAnalysisReportsStartId + 100)) {
            riskAnalysisReportsHashMap.put(reportId, crd);
        }
    }

    @Override
    public void populateReports(){
        // Holds the class lock across the build and the hand-off. This stops another thread from
        // replacing the static map, which may contain different reports for its MSP state, before
        // this thread's map reaches the populator.
        synchronized (RiskAnalysis.class) {
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(riskAnalysisReportsHashMap, "Report_ComplianceReport");
        }
    }

    @Override
    public HashMap<Long,CustomReportDetails> getReportsHashMap(){
        // The map returned is the one built in this call. A later call assigns a new map to the
        // field but leaves this returned object unchanged.
        synchronized (RiskAnalysis.class) {
        constructReports();
        return riskAnalysisReportsHashMap;
        }
    }
}
