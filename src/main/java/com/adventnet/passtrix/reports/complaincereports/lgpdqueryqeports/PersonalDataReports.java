/*
 * Builds the LGPD compliance query reports on processing of personal data and hands them to
 * QueryReportsPopulator. constructReports fills a static map from report id to CustomReportDetails
 * through mapReportDetails, which keeps ids 6221 to 6239 only. The two SDK reports are added only
 * when FeatureEditionMapper.isPAM() is true. It then links reports from other handlers to the
 * "Processing Of Personal Data" sub-module. populateReports and getReportsHashMap rebuild the map
 * on every call, so the edition check is re-evaluated each time.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PersonalDataReports implements QueryReportHandler {

    /**
     * Null until constructReports first runs. Each rebuild swaps in a new map, and the isPAM
     * result of that rebuild decides whether 6224 and 6225 are in it.
     */
    public static HashMap<Long, CustomReportDetails> personalDataReportsHashMap = null;
    /**
     * Exclusive lower bound; with the +20 in mapReportDetails the window is 6221 to 6239, which
     * covers all four ids built below.
     */
    private static Long personalDataReportsStartId = 6220L;
    /**
     * Declared before the static block, so initializeReportOrderForUI sees an empty map rather
     * than null.
     */
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();

    
    static {
        // Runs once at class initialization through a throwaway instance, since
        // initializeReportOrderForUI is an interface method.
        QueryReportHandler object = new PersonalDataReports();
        object.initializeReportOrderForUI();
    }
        

    @Override
    public void constructReports() {
        // The instance only routes calls; mapReportDetails writes to the static map, so the new
        // map must be assigned before any mapping call.
        QueryReportHandler object = new PersonalDataReports();
        personalDataReportsHashMap = new HashMap<Long, CustomReportDetails>();
        {
            // Audit configuration per operation type. Each CASE turns a flag column into Enabled
            // or Disabled by comparing it with the %BOOLEAN_TRUE% token, and the five headers
            // follow the SELECT aliases in order.
            object.mapReportDetails(6221L,
                    QueryReportUtils.qrCreateCustomReportDetails("select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when issyslognotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Syslog Notify Status\" ,(case when issnmptrapnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"SNMP Notify Status\",(case when purgeaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Purge Audit Status\" from ptrx_auditconfiguration  ORDER BY ptrx_auditconfiguration.operation_type;",
                            "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when issyslognotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Syslog Notify Status\" ,(case when issnmptrapnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"SNMP Notify Status\",(case when purgeaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Purge Audit Status\" from ptrx_auditconfiguration  ORDER BY ptrx_auditconfiguration.operation_type;",
                            "Processing Of Personal Data",
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.auditConfigurationDetails", null),
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.auditConfigurationDetails.desc", null),
                            new String[]{"Operation Type", "Audit Status", "Syslog Notify Status", "SNMP Notify Status", "Purge Audit Status"}, 2));
        }
        {
            // The SQL comes from LGPDQueryConstants for both query slots, while the seven headers
            // are given here, so a change to one needs the other checked.
            object.mapReportDetails(6222L,
                    QueryReportUtils.qrCreateCustomReportDetails(LGPDQueryConstants.LIST_OF_RESOURCE_PASSWORD_RESET, LGPDQueryConstants.LIST_OF_RESOURCE_PASSWORD_RESET, "Processing Of Personal Data",
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.passwordReset", null),
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.passwordReset.desc", null),
                            new String[] {"Resource Name", "Account Name", "Operated by", "Operation Type", "last Access Time", "Resource Type", "Reason"},5));
        }
        // The SDK client and SDK audit reports are mapped only in the PAM edition; otherwise the
        // map holds just 6221 and 6222.
        if(FeatureEditionMapper.isPAM()){
        {
            // first query uses TO_TIMESTAMP, second DATEADD, for the two database dialects
            object.mapReportDetails(6224L,
                    QueryReportUtils.qrCreateCustomReportDetails("select ptrx_sdkclient.clientname as \"Application Name\",POLICYNAME as \"Policy Name\",Ptrx_SdkClient.CLIENTTYPE as \"Client Type\",Ptrx_SdkClient.CLIENTMACHINE as \"Machine Name\",TO_TIMESTAMP(Ptrx_SdkClient.LASTACCESSEDTIME/ 1000) as \"Last Accessed Time\" from ptrx_sdkclient inner join Ptrx_SdkPolicies on Ptrx_SdkPolicies.policyid =ptrx_sdkclient.policyid order by ptrx_sdkclient.clientname;",
                            "select ptrx_sdkclient.clientname as \"Application Name\",POLICYNAME as \"Policy Name\",Ptrx_SdkClient.CLIENTTYPE as \"Client Type\",Ptrx_SdkClient.CLIENTMACHINE as \"Machine Name\",DATEADD(SECOND, Ptrx_SdkClient.LASTACCESSEDTIME / 1000, '1970-01-01 00:00:00') as \"Last Accessed Time\" from ptrx_sdkclient inner join Ptrx_SdkPolicies on Ptrx_SdkPolicies.policyid =ptrx_sdkclient.policyid order by ptrx_sdkclient.clientname;",
                            "Processing Of Personal Data",
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.SDK_data", null),
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.SDK_data.desc", null),
                            new String[]{"Application Name", "Policy Name", "Client Type", "Machine Name", "Last Accessed Time"}, 2));
        }
        {
            // Reads the SDK client audit rows sorted by client name. Unlike 6224, the time column
            // is returned without conversion, and both query slots hold the same text.
            object.mapReportDetails(6225L,
                    QueryReportUtils.qrCreateCustomReportDetails("select Ptrx_SdkClientAudit.CLIENTNAME AS \"Client Name\",Ptrx_SdkClientAudit.ASSOCIATEDRULE AS \"Associated Rule\",Ptrx_SdkClientAudit.OPERATEDBY AS \"Operated By\",Ptrx_SdkClientAudit.LOGINNAME AS \"Login Name\",Ptrx_SdkClientAudit.IPADDRESS AS \"Ip Address\",Ptrx_SdkClientAudit.OPERATION AS \"Operation\",Ptrx_SdkClientAudit.TIMESTAMP AS \"Accessed Time\" from Ptrx_SdkClientAudit order by Ptrx_SdkClientAudit.CLIENTNAME;",
                            "select Ptrx_SdkClientAudit.CLIENTNAME AS \"Client Name\",Ptrx_SdkClientAudit.ASSOCIATEDRULE AS \"Associated Rule\",Ptrx_SdkClientAudit.OPERATEDBY AS \"Operated By\",Ptrx_SdkClientAudit.LOGINNAME AS \"Login Name\",Ptrx_SdkClientAudit.IPADDRESS AS \"Ip Address\",Ptrx_SdkClientAudit.OPERATION AS \"Operation\",Ptrx_SdkClientAudit.TIMESTAMP AS \"Accessed Time\" from Ptrx_SdkClientAudit order by Ptrx_SdkClientAudit.CLIENTNAME;",
                            "Processing Of Personal Data",
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.SDK_Audit_data", null),
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.SDK_Audit_data.desc", null),
                            new String[]{"Client Name", "Associated Rule", "Operated By", "Login Name", "Ip Address", "Operation", "Accessed Time"}, 2));
        }
        }   
        // Runs on every rebuild, whatever the edition check returned.
        object.linkDuplicateReportToSubModule();
    }
    
   
    @Override
    public void linkDuplicateReportToSubModule(){
        
        // Links reports from other id ranges to this sub-module by id. Report 6023 is also linked
        // to the Personal Data Processing Agents sub-module by PersonalDataAgents.
        QueryReportsPopulator.mappingReportToSubModule(6083L,QueryReportUtils.getSubModIDBySubName("Processing Of Personal Data"),1);
        QueryReportsPopulator.mappingReportToSubModule(6023L,QueryReportUtils.getSubModIDBySubName("Processing Of Personal Data"),3);
        QueryReportsPopulator.mappingReportToSubModule(5713L,QueryReportUtils.getSubModIDBySubName("Processing Of Personal Data"),4);
        QueryReportsPopulator.mappingReportToSubModule(6061L,QueryReportUtils.getSubModIDBySubName("Processing Of Personal Data"),6);
        QueryReportsPopulator.mappingReportToSubModule(5705L,QueryReportUtils.getSubModIDBySubName("Processing Of Personal Data"),7);
    }
    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // only ids in this handler's reserved range are kept
        if (reportId > personalDataReportsStartId && reportId < personalDataReportsStartId + 20) {
            // For example, 6224 passes 6220 < 6224 < 6240 and is stored; an id outside the window
            // is dropped without error.
            personalDataReportsHashMap.put(reportId, crd);
        }
    }

    @Override
    public void populateReports() {
        // Rebuilds first, so the populator gets the map for the current edition.
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(personalDataReportsHashMap, "Report_ComplianceReport");
    }
    
    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        // Every call rebuilds the map and re-runs the sub-module linking before returning the
        // fresh map.
        constructReports();
        return personalDataReportsHashMap;
    }
}
