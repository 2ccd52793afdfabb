/*
 * Describes the recorded-session audit summary, whose rows come from the user audit table joined
 * by AUDITID to a recorded-session table and to Ptrx_SshMessage. Both table names depend on the
 * organisation held in the current thread, so each method that names a table reads that thread
 * state when called instead of caching it. The selected columns span both tables, while the label
 * map and render order cover only some of them.
 */
package com.adventnet.passtrix.audit.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.audit.pojo.RecordedSessionSummary;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RecordedSessionAuditSummaryDBMeta implements IAuditSummaryDBMeta {

    public static final String RECORDED_SESSION_AUDIT_SUMMARY_VIEW_NAME = "ACRecordedSessionSummary";

    @Override
    public String getBaseTableName() {
        // With MSP enabled, a thread that is not an MSP org and an org id other than "1", the
        // per-org table is used, so org id "5" gives Ptrx_OrgUserAudit_5; otherwise the shared
        // Ptrx_UserAudit is returned.
        String tableName = "Ptrx_UserAudit";
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId)) {
            tableName = "Ptrx_OrgUserAudit" + "_" + orgId;
        }
        return tableName;
    }

    /**
     * Follows the same organisation rule as getBaseTableName, so both sides of the AUDITID join
     * come from the same organisation.
     */
    public String getBaseRecordedSessionTable() {
        String tableName = "Ptrx_RecordedSessionInfo";
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId)) {
            tableName = "Ptrx_OrgRecordedSessionInfo" + "_" + orgId;
        }
        return tableName;
    }

    @Override
    public List<Column> getSummaryColumns() {
        // Yields 18 base-table columns plus 8 from the helper, 26 in all, with AUDITID appearing
        // once for each table; getBaseTableName is looked up again for every column name.
        List<Column> columns = Stream.of("AUDITID", "RESOURCENAME", "LOGINNAME", "OPERATEDBY", "LASTACCESSEDTIME", "IPADDRESS",
                        "OPERATIONTYPE", "NAME", "REASON", "CLIENTTYPE", "HELPDESKREQUESTID", "USERNAME",
                        "LUSER", "PARENT_AUDIT_ID", "PARENT_AUDIT_TABLE_ID", "DONE_VIA", "RESOURCEID",
                        "ACCOUNTID")
                .map(colName -> new Column(this.getBaseTableName(), colName))
                .collect(Collectors.toList());
        return IAuditSummaryDBMeta.addRecordedSesSSHMessageCols(columns, getBaseRecordedSessionTable());
    }

    @Override
    public List<String> getJoinTableNames() {
        return Arrays.asList(getBaseTableName(), getBaseRecordedSessionTable());
    }

    @Override
    public List<Join> getJoins() {
        String tableName = getBaseTableName();
        String baseRecordedSessionTableName = getBaseRecordedSessionTable();
        // Both names are resolved once here and passed to the helper, which joins the
        // recorded-session table and Ptrx_SshMessage to the audit table on AUDITID.
        return IAuditSummaryDBMeta.getJoinsForRecordedServerSessionsAudit(tableName, baseRecordedSessionTableName);
    }

    @Override
    public Map<String, String> getColNameVsI18NameMap() {
        // The LinkedHashMap keeps this insertion order; LENGTH is the only column here taken from
        // the recorded-session table, and it is labelled with the status key.
        Map<String, String> varNameVsI18Name = new LinkedHashMap<>();
        varNameVsI18Name.put("AUDITID", "");
        varNameVsI18Name.put("RESOURCENAME", "java.ReportUtil.Resource_Name");
        varNameVsI18Name.put("LOGINNAME", "java.CriteriaGroup.User_Account");
        varNameVsI18Name.put("OPERATEDBY", "jsp.audit.resourceaudit.ResourceAudit.Operated_By");
        varNameVsI18Name.put("IPADDRESS", "jsp.audit.resourceaudit.ResourceAudit.IP_Address");
        varNameVsI18Name.put("LASTACCESSEDTIME", "jsp.audit.resourceaudit.ResourceAudit.Time_Stamp");
        varNameVsI18Name.put("REASON", "java.PasswordRotationUtil.Reason");
        varNameVsI18Name.put("HELPDESKREQUESTID", "jsp.admin.HelpDeskIntegrate.helpdesk_request_id");
        varNameVsI18Name.put("DONE_VIA", "jsp.audit.resourceaudit.ResourceAudit.Done_via");
        varNameVsI18Name.put("LENGTH", "java.ReportUtil.Status");
        return varNameVsI18Name;
    }

    @Override
    public String getViewName() {
        return RECORDED_SESSION_AUDIT_SUMMARY_VIEW_NAME;
    }

    @Override
    public String getPurgePrefix() {
        return "RECORDED_SESSIONS_AUDIT_";
    }

    @Override
    public Class<?> getBaseClass() {
        return RecordedSessionSummary.class;
    }

    @Override
    public String getSummaryTitleI18N() {
        return I18NUtil.getMsg("java.recorded.sessions.audit.summary");
    }

    @Override
    public List<String> getRenderOrder() {
        return Arrays.asList("OPERATIONTYPE", "REASON");
    }
}
