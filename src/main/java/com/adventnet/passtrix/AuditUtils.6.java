package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for audit digests, task audit purging and task audit mail content, keyed by org when MSP
 * is on.
 */
public class AuditUtils {

    private static Logger log = Logger.getLogger(AuditUtils.class.getName());

    public static void setAuditDigest(String auditType, String value) throws Exception {
        String audit = "RESOURCE_AUDIT_DIGEST";

        // Keys map as UserAudit -> USER_AUDIT_DIGEST and TaskAudit -> TASK_AUDIT_DIGEST; any other
        // value, including null, uses RESOURCE_AUDIT_DIGEST.
        if (auditType != null && "UserAudit".equals(auditType)) {
            audit = "USER_AUDIT_DIGEST";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_DIGEST";
        }

        // In MSP mode outside the MSP org, each org has its own key: orgId "12" turns
        // TASK_AUDIT_DIGEST into TASK_AUDIT_DIGEST_12. getAuditDigest builds the key the same way,
        // so both must change together.
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            audit = audit + "_" + orgId;
        }

        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");

        // 0 = equal comparison
        Criteria crit = new Criteria(column, audit, 0);

        query.setCriteria(crit);

        // This is an update only: if no row has this key, nothing is written.
        query.setUpdateColumn("CONFVALUE", value);

        PersistenceHandler.persistence.update(query);
    }

    /**
     * Returns the stored CONFVALUE for the audit type's digest key in the current org.
     */
    public static String getAuditDigest(String auditType) throws Exception {
        String audit = "RESOURCE_AUDIT_DIGEST";
        // Same key rules as setAuditDigest, with CiemAudit -> CIEM_AUDIT_DIGEST as well.
        if (auditType != null && "UserAudit".equals(auditType)) {
            audit = "USER_AUDIT_DIGEST";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_DIGEST";
        } else if (auditType != null && "CiemAudit".equals(auditType)) {
            audit = "CIEM_AUDIT_DIGEST";
        }

        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            audit = audit + "_" + orgId;
        }

        String PURGE_VALUE = null;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, audit, 0);

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        PURGE_VALUE = (String) dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);

        return PURGE_VALUE;
    }

    /**
     * Deletes task audit entries older than the configured number of days and records the purge
     * run as a task audit of its own.
     */
    private static void taskAuditPurge() throws Exception {

        String noOfDays = getAuditPurgeDateFormat("TaskAudit", true);

        // Blank, null or "-1" means purging is switched off; any other value must parse as an int
        // or parseInt throws.
        if (noOfDays != null && !"".equals(noOfDays.trim()) && !"-1".equals(noOfDays)) {
            String auditPurgeKey = "Task_Audit_Purge";
            String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);
            Long currentTime = System.currentTimeMillis();
            Timestamp auditTime = new Timestamp(currentTime);
            // The audit entry is opened before the day count is parsed and the rows are deleted,
            // so any exception from here on propagates without reaching taskAudit_Finish.
            Long taskAuditId = AuditUtils.taskAudit_Start(auditPurgeKey, createdBy, AuditConstants.taskAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Task_Audit_Purge_Schedule"));
            int days = Integer.parseInt(noOfDays);
            Long PERIOD = 86400000L;
            // The cutoff is now minus whole days in milliseconds: 30 days gives 30 * 86400000 =
            // 2,592,000,000 ms before now.
            Long purgePeriod = System.currentTimeMillis() - (PERIOD * (long) days);

            SelectQuery querySelectPurgeOpTypes = new SelectQueryImpl(Table.getTable("Ptrx_AuditConfiguration"));
            querySelectPurgeOpTypes.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
            querySelectPurgeOpTypes.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "AUDIT_TYPE"), AuditConstants.AuditType.TaskAudit.value, 0, false).and(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "PURGEAUDIT"), true, 0)));

            Criteria cr = null;
            // 7 = less-than comparison: entries started before the purge period
            cr = new Criteria(new Column("Ptrx_TaskAudit", "SCHEDULE_START_TIME"), new Timestamp(purgePeriod), 7);

            DataAccess.delete(cr);

            taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), auditPurgeKey, AuditConstants.taskAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Task_Audit_Purge_Schedule"));
        }
    }

    /**
     * Builds the HTML digest of yesterday's task audit entries, one table row per entry.
     */
    public static String taskAuditDigest() throws Exception {
        Calendar now = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar working = (Calendar) now.clone();


        // Formatting to a date and parsing it back truncates to midnight in the default time zone,
        // so a run at any time on day D covers D-1 00:00:00 to D 00:00:00.
        working.add(Calendar.DAY_OF_YEAR, -1);
        String stDate = formatter.format(working.getTime());
        String enDate = formatter.format(now.getTime());
        stDate += " 00:00:00";
        enDate += " 00:00:00";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date endDate = null;
        startDate = dateFormat.parse(stDate);
        endDate = dateFormat.parse(enDate);
        Date[] datArr = new Date[2];
        datArr[0] = startDate;
        datArr[1] = endDate;
        Criteria cr = null;
        // 14 = between comparison
        cr = new Criteria(new Column("Ptrx_TaskAudit", "SCHEDULE_START_TIME"), datArr, 14);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TaskAudit", cr);

        Iterator it = dataObj.getRows("Ptrx_TaskAudit");

        // These five lists are filled together and read by the same index below, so they must stay
        // the same length.
        ArrayList<String> schName = new ArrayList<>();
        ArrayList<String> schCreatedBy = new ArrayList<>();
        ArrayList<String> schStartTime = new ArrayList<>();
        ArrayList<String> schEndTime = new ArrayList<>();
        ArrayList<String> schStat = new ArrayList<>();

        while (it.hasNext()) {
            Row rw = (Row) it.next();
            String scheduleName = (String) rw.get("SCHEDULENAME");
            String taskName = (String) rw.get("TASKNAME");
            String operationType = getTaskAuditOperationType(scheduleName, taskName);
            // Only entries whose operation type has task audit notification turned on are listed.
            boolean isNotifyAllowed = getAuditStatus(operationType, "TaskAudit", true);
            if (isNotifyAllowed) {
                schName.add(taskName);
                schCreatedBy.add((String) rw.get("CREATEDBY"));
                // Both start and finish times must be non-null here, since toString is called on
                // each.
                schStartTime.add(rw.get("SCHEDULE_START_TIME").toString());
                schEndTime.add(rw.get("SCHEDULE_FINISH_TIME").toString());
                schStat.add((String) rw.get("STATUS"));
            }
        }

        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        String orgName = OrganizationUtil.getOrgDisplayName(orgId);
        // The organization column is added only when MSP is on and the org has a non-blank display
        // name; the header and every row use this same flag so the column counts match.
        boolean addOrgInfo = MSPUtil.isMSPEnabled && orgName != null && !orgName.trim().isEmpty();

        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_events_were_recorded_0");
        // With the org column, the header's last cell closes the row itself; without it, only
        // "</tr>" is appended.
        message = message + "<table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td>" + (addOrgInfo ? "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td></tr>" : "</tr>");

        if (schName != null && schName.size() > 0) {
            String innerRows = "";
            for (int i = 0; i < schName.size(); i++) {
                // In the org case the ternary closes the status cell and opens the org cell, and
                // the trailing "</td></tr>" closes whichever cell is last.
                innerRows = innerRows + "<tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + schCreatedBy.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + schStartTime.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + schEndTime.get(i) + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + schStat.get(i) + (addOrgInfo ? "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + orgName : "") + "</td></tr>";
            }
            message += innerRows + "</table>";
            return message;
        } else {
            return null;
        }
    }

    public static String getTaskAuditOperationType(String schName, String taskName) throws Exception {
        // Rules are tried in order and the first match wins, so a six-part name starting with
        // "Notification" counts as a notification schedule. "Group_a_b_c" has four parts and maps
        // to password reset; "x_y_ADGroupSync" maps to AD group sync. A null name throws here.
        String[] nameParts = schName.split("_");
        int count = nameParts.length;
        String firstStr = nameParts[0];
        String lastStr = nameParts[count - 1];
        String operationType = "";
        String[] reportNames = new String[]{"PASSDISTRIBUTION", "PASSCOMPLIANCE", "PASSEXPIRY", "PASSINTEGRITY", "PASSACTIVITY", "USERACCESS", "USERACTIVITY", "EXECUTIVEREPORT", "ACCOUNTACCESSCONTROLREPORT", "ACCESSCONTROLREPORT", "CR"};
        List<String> reportNamesList = Arrays.asList(reportNames);
        if (reportNamesList.contains(firstStr)) {
            operationType = AuditConstants.reportSchedule;
        } else if ("BackupSchedule".equals(firstStr)) {
            operationType = AuditConstants.backupSchedule;
        } else if ("Notification".equals(firstStr)) {
            operationType = AuditConstants.notificationSchedule;
        } else if ("ADGroupSync".equals(lastStr)) {
            operationType = AuditConstants.aDGroupSyncSchedule;
        } else if ("Group".equals(firstStr) && count == 4) {
            operationType = AuditConstants.passwordResetSchedule;
        } else if (count == 6) {
            operationType = AuditConstants.aDUserSyncSchedule;
        }
        return operationType;
    }

    public static String getTaskAuditMailMessage(String schName, String createdBy, Timestamp startTime, Timestamp endTime, String status) throws Exception {

        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_event_was_recorded_0");

        // Three variants of one table: without MSP, with MSP and a known org name (extra
        // Organization Name column), and with MSP but no usable org name. Timestamps render
        // through string concatenation, so a null shows as "null".
        if (!MSPUtil.isMSPEnabled) {
            message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td></tr><tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + createdBy + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + startTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + endTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + status + "</td></tr></table>";
        } else {
            String mspOrgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = OrganizationUtil.getOrgDisplayName(mspOrgId);
            if (orgName != null && !orgName.trim().isEmpty()) {

                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td></tr><tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + createdBy + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + startTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + endTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + status + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + orgName + "</td></tr></table>";
            } else {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Schedule Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Scheduled By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Started At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Finished At</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Status</td></tr><tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + schName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + createdBy + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + startTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + endTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + status + "</td></tr></table>";
            }
        }
        return message;
    }

    /**
     * Returns an empty table when no row matches and null on any failure; if several rows matched,
     * the last one read would overwrite the earlier ones.
     */
    public static Hashtable getTaskAuditDetails(Long taskAuditId) throws Exception {
        try {

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_TaskAudit"));
            Column column = new Column("Ptrx_TaskAudit", "*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_TaskAudit", "TASKAUDITID"), taskAuditId, 0);

            queryImpl.setCriteria(criteria);
            Hashtable hash = new Hashtable();

            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_TaskAudit")) {
                Iterator it = obj.getRows("Ptrx_TaskAudit");

                while (it.hasNext()) {

                    Row rw = (Row) it.next();
                    String schName = (String) rw.get("TASKNAME");
                    String schCeratedBy = (String) rw.get("CREATEDBY");
                    Timestamp startTime = (Timestamp) rw.get("SCHEDULE_START_TIME");
                    Timestamp endTime = (Timestamp) rw.get("SCHEDULE_FINISH_TIME");
                    String status = (String) rw.get("STATUS");

                    // Hashtable rejects null values, so a null name, creator, time or status makes
                    // put throw; the catch below then returns null instead of a partial map.
                    hash.put("SCHNAME", schName);
                    hash.put("SCHBY", schCeratedBy);
                    hash.put("SCHSTIME", startTime);
                    hash.put("SCHETIME", endTime);
                    hash.put("SCHSTAT", status);
                }
            }
            return hash;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }

    }

    /**
     * Falls back to "System" when the BACKUPSCHEDULE key is absent or the lookup fails; exceptions
     * are logged, not thrown.
     */
    public static String getBackScheduleCreatedBy() throws Exception {
        String userName = "System";
        try {

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Configuration"));
            Column column = new Column("Ptrx_Configuration", "*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "BACKUPSCHEDULE", 0);
            queryImpl.setCriteria(criteria);

            DataObject obj = (DataObject) PersistenceHandler.persistence.get(queryImpl);
            // The last matching row wins; a null CONFVALUE replaces the "System" default with
            // null.
            Iterator iterator = obj.getRows("Ptrx_Configuration");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                userName = (String) row.get("CONFVALUE");
            }
            return userName;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return userName;
    }

    /**
     * Returns 0 when the schedule instance has no user mapping or the lookup fails.
     */
    public static Long getScheduleCreatedUserId(Long instanceId) throws Exception {
        Long createdByUserId = 0L;
        try {
            DataObject schUserMapDo = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "INSTANCEID", instanceId);
            if (schUserMapDo.containsTable("Ptrx_ScheduleUserMapping")) {
                Row schUserRow = schUserMapDo.getRow("Ptrx_ScheduleUserMapping");
                createdByUserId = (Long) schUserRow.get("CREATEDUSERID");
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return createdByUserId;
    }

    /**
     * Returns "System" when there is no mapping, the full name is null, or the lookup fails.
     */
    public static String getScheduleCreatedUserName(Long instanceId) throws Exception {
        String createdByUserName = "System";
        try {
            DataObject schUserMapDo = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "INSTANCEID", instanceId);
            if (schUserMapDo.containsTable("Ptrx_ScheduleUserMapping")) {
                Row schUserRow = schUserMapDo.getRow("Ptrx_ScheduleUserMapping");
                if (schUserRow.get("CREATEDUSERFULLNAME") != null) {
                    createdByUserName = (String) schUserRow.get("CREATEDUSERFULLNAME");
                }
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return createdByUserName;
    }

}
