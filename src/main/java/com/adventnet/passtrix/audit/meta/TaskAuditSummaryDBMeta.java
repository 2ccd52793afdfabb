/*
 * Describes the task audit summary, read from the single fixed table Ptrx_TaskAudit with no joins
 * and no per-organisation name. Its rows are keyed by TASKAUDITID, so the id filter and the label
 * map use that column instead of AUDITID.
 */
package com.adventnet.passtrix.audit.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.audit.pojo.TaskAuditSummary;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TaskAuditSummaryDBMeta implements IAuditSummaryDBMeta {

    public static final String TASK_AUDIT_SUMMARY_VIEW_NAME = "TaskAuditSummary";

    @Override
    public String getBaseTableName() {
        return "Ptrx_TaskAudit";
    }

    @Override
    public List<Column> getSummaryColumns() {
        return Stream.of("TASKAUDITID", "TASKNAME", "SCHEDULENAME", "CREATEDBY", "SCHEDULE_START_TIME", "SCHEDULE_FINISH_TIME", "STATUS")
                                .map(colName -> new Column(this.getBaseTableName(), colName))
                                .collect(Collectors.toList());
    }

    @Override
    public List<Join> getJoins() {
        // No joins are needed, and the inherited getJoinTableNames lists only Ptrx_TaskAudit.
        return new ArrayList<>();
    }

    @Override
    public Criteria getCriteria(Long auditId) {
        return new Criteria(Column.getColumn("Ptrx_TaskAudit", "TASKAUDITID"), auditId, 0);
    }

    @Override
    public Map<String, String> getColNameVsI18NameMap() {
        // SCHEDULENAME is selected but has no label entry here; the other columns are labelled in
        // this order.
        Map<String, String> varNameVsI18Name = new LinkedHashMap<>();

        varNameVsI18Name.put("TASKAUDITID", "");
        varNameVsI18Name.put("TASKNAME", "jsp.audit.taskaudit.TaskAudit.Task_Name");
        varNameVsI18Name.put("CREATEDBY", "jsp.audit.taskaudit.TaskAudit.Scheduled_By");
        varNameVsI18Name.put("SCHEDULE_START_TIME", "jsp.audit.taskaudit.TaskAudit.Started_At");
        varNameVsI18Name.put("SCHEDULE_FINISH_TIME", "jsp.audit.taskaudit.TaskAudit.Finished_At");
        varNameVsI18Name.put("STATUS", "java.ReportUtil.Status");
        return varNameVsI18Name;
    }

    @Override
    public String getViewName() {
        return TASK_AUDIT_SUMMARY_VIEW_NAME;
    }

    @Override
    public String getPurgePrefix() {
        return "TASK_AUDIT_";
    }

    @Override
    public Class<?> getBaseClass() {
        return TaskAuditSummary.class;
    }

    @Override
    public String getSummaryTitleI18N() {
        return I18NUtil.getMsg("java.ReportUtil.Task_Audit_Summary");
    }

    @Override
    public List<String> getRenderOrder() {
        // Names task columns, unlike the OPERATIONTYPE and REASON order used by the user-audit
        // summaries.
        return Arrays.asList("TASKNAME", "STATUS");
    }
}
