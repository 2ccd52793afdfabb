/*
 * Describes the resource audit summary: the user audit table for the thread's organisation, joined
 * to audit configuration, language mapping and server info through the shared helpers. Columns
 * come from the audit table plus the five language and server columns, and labels are given for a
 * subset of them in display order.
 */
package com.adventnet.passtrix.audit.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.audit.pojo.MSPResourceAuditSummary;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResourceAuditSummaryDBMeta implements IAuditSummaryDBMeta {

    public static final String RES_AUDIT_SUMMARY_VIEW_NAME = "MSPResourceAuditSummary";

    @Override
    public String getBaseTableName() {
        // Same organisation rule as the other user-audit metas: with MSP on, a non-MSP-org thread
        // and an org id other than "1", org id "7" gives Ptrx_OrgUserAudit_7; otherwise the shared
        // table is used.
        String tableName = "Ptrx_UserAudit";
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId)) {
            tableName = "Ptrx_OrgUserAudit" + "_" + orgId;
        }
        return tableName;
    }

    @Override
    public List<Column> getSummaryColumns() {
        // Gives 16 audit-table columns followed by 5 from addLangAndServerInfoCols, 21 in total;
        // the base table name is looked up again for each column.
        List<Column> columns = Stream.of("AUDITID", "RESOURCENAME", "LOGINNAME", "OPERATEDBY", "LASTACCESSEDTIME", "IPADDRESS",
                                        "OPERATIONTYPE", "NAME", "REASON", "CLIENTTYPE", "HELPDESKREQUESTID", "USERNAME",
                                        "LUSER", "PARENT_AUDIT_ID", "PARENT_AUDIT_TABLE_ID", "DONE_VIA")
                                .map(colName -> new Column(this.getBaseTableName(), colName))
                                 .collect(Collectors.toList());
        return IAuditSummaryDBMeta.addLangAndServerInfoCols(columns);
    }

    @Override
    public List<String> getJoinTableNames() {
        // Names the audit table and the two tables whose columns getSummaryColumns adds.
        return Arrays.asList(getBaseTableName(), "Ptrx_LanguageMapping", "Ptrx_ServerInfo");
    }

    @Override
    public List<Join> getJoins() {
        String tableName = getBaseTableName();
        // The helper's joins chain through Ptrx_AuditConfiguration to reach the language mapping,
        // and link server info by SERVER_ID.
        return IAuditSummaryDBMeta.getJoinsForResAndUserAudit(tableName);
    }

    @Override
    public Map<String, String> getColNameVsI18NameMap() {
        // Operation type is labelled through TRANSLATEDLANGUAGE from the language mapping rather
        // than the raw OPERATIONTYPE column, and the server name through SERVER_DNS; the
        // LinkedHashMap keeps this order.
        Map<String, String> varNameVsI18Name = new LinkedHashMap<>();

        varNameVsI18Name.put("AUDITID", "");
        varNameVsI18Name.put("RESOURCENAME", "java.ReportUtil.Resource_Name");
        varNameVsI18Name.put("LOGINNAME", "java.CriteriaGroup.User_Account");
        varNameVsI18Name.put("OPERATEDBY", "jsp.audit.resourceaudit.ResourceAudit.Operated_By");
        varNameVsI18Name.put("IPADDRESS", "jsp.audit.resourceaudit.ResourceAudit.IP_Address");
        varNameVsI18Name.put("LASTACCESSEDTIME", "jsp.audit.resourceaudit.ResourceAudit.Time_Stamp");
        varNameVsI18Name.put("TRANSLATEDLANGUAGE", "jsp.audit.resourceaudit.ResourceAudit.Operation_Type");
        varNameVsI18Name.put("USERNAME", "java.ReportUtil.User_Name");
        varNameVsI18Name.put("REASON", "java.PasswordRotationUtil.Reason");
        varNameVsI18Name.put("CLIENTTYPE", "jsp.resourceaudit.clienttype");
        varNameVsI18Name.put("HELPDESKREQUESTID", "jsp.admin.HelpDeskIntegrate.helpdesk_request_id");
        varNameVsI18Name.put("SERVER_DNS", "pdf.server_name");
        varNameVsI18Name.put("DONE_VIA", "jsp.audit.resourceaudit.ResourceAudit.Done_via");
        return varNameVsI18Name;
    }

    @Override
    public String getViewName() {
        return RES_AUDIT_SUMMARY_VIEW_NAME;
    }

    @Override
    public String getPurgePrefix() {
        return "RESOURCE_AUDIT_";
    }

    @Override
    public Class<?> getBaseClass() {
        return MSPResourceAuditSummary.class;
    }

    @Override
    public String getSummaryTitleI18N() {
        return I18NUtil.getMsg("java.ReportUtil.Resource_Audit_Summary");
    }

    @Override
    public List<String> getRenderOrder() {
        return Arrays.asList("OPERATIONTYPE", "REASON");
    }
}
