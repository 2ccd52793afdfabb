/*
 * Describes the user audit summary. It reads the same per-organisation user audit table and uses
 * the same language and server-info joins as the resource summary, but selects fewer audit columns
 * and labels the action rather than the resource. Table names are resolved from the thread's
 * organisation on each call.
 */
package com.adventnet.passtrix.audit.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.audit.pojo.MSPUserAuditSummary;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UserAuditSummaryDBMeta implements IAuditSummaryDBMeta {

    public static final String USER_AUDIT_SUMMARY_VIEW_NAME = "MSPUserAuditSummary";

    @Override
    public String getBaseTableName() {
        // With MSP on, a thread that is not an MSP org and an org id other than "1" selects the
        // per-org table, so "3" gives Ptrx_OrgUserAudit_3.
        String tableName = "Ptrx_UserAudit";
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId)) {
            tableName = "Ptrx_OrgUserAudit" + "_" + orgId;
        }
        return tableName;
    }

    @Override
    public List<Column> getSummaryColumns() {
        // Gives nine audit-table columns plus five language and server-info columns, 14 in total;
        // no resource or login columns are selected.
        List<Column> columns = Stream.of("AUDITID", "OPERATEDBY", "LASTACCESSEDTIME", "IPADDRESS",
                                        "REASON", "CLIENTTYPE", "USERNAME", "PARENT_AUDIT_ID", "PARENT_AUDIT_TABLE_ID")
                                     .map(colName -> new Column(this.getBaseTableName(), colName))
                                     .collect(Collectors.toList());
        return IAuditSummaryDBMeta.addLangAndServerInfoCols(columns);
    }

    @Override
    public List<String> getJoinTableNames() {
        return Arrays.asList(getBaseTableName(), "Ptrx_LanguageMapping", "Ptrx_ServerInfo");
    }

    @Override
    public List<Join> getJoins() {
        String tableName = getBaseTableName();
        // Shares the helper with the resource summary, so the OPERATIONTYPE to CONF_ID join
        // precedes the language-mapping join that builds on it.
        return IAuditSummaryDBMeta.getJoinsForResAndUserAudit(tableName);
    }

    @Override
    public Map<String, String> getColNameVsI18NameMap() {
        // TRANSLATEDLANGUAGE from the language mapping is labelled as the action performed; the
        // LinkedHashMap keeps this display order.
        Map<String, String> varNameVsI18Name = new LinkedHashMap<>();

        varNameVsI18Name.put("AUDITID", "");
        varNameVsI18Name.put("USERNAME", "java.ReportUtil.User_Name");
        varNameVsI18Name.put("OPERATEDBY", "jsp.audit.resourceaudit.ResourceAudit.Operated_By");
        varNameVsI18Name.put("IPADDRESS", "jsp.audit.resourceaudit.ResourceAudit.IP_Address");
        varNameVsI18Name.put("TRANSLATEDLANGUAGE", "jsp.audit.useraudit.UserAudit.Action_Performed");
        varNameVsI18Name.put("LASTACCESSEDTIME", "jsp.audit.resourceaudit.ResourceAudit.Time_Stamp");
        varNameVsI18Name.put("REASON", "java.PasswordRotationUtil.Reason");
        varNameVsI18Name.put("CLIENTTYPE", "jsp.resourceaudit.clienttype");
        varNameVsI18Name.put("SERVER_DNS", "pdf.server_name");
        return varNameVsI18Name;
    }

    @Override
    public String getViewName() {
        return USER_AUDIT_SUMMARY_VIEW_NAME;
    }

    @Override
    public String getPurgePrefix() {
        return "USER_AUDIT_";
    }

    @Override
    public Class<?> getBaseClass() {
        return MSPUserAuditSummary.class;
    }

    @Override
    public String getSummaryTitleI18N() {
        return I18NUtil.getMsg("java.ReportUtil.User_Audit_Summary");
    }

    @Override
    public List<String> getRenderOrder() {
        return Arrays.asList("OPERATIONTYPE", "REASON");
    }
}
