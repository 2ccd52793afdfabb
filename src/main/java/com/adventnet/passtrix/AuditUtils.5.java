package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class AuditUtils
{

    /**
     * Each purge runs once per organization. The purge reads the organization from the
     * thread-local, not from the lambda argument, so the lambda ignores i.
     */
    public static void purgeResourceAuditForAllOrgs() throws Exception {
        OrganizationUtil.doThisForAllOrg(
                (i) -> {
                    resourceAuditPurge();
                    return null;
                }
        );
    }

    public static void purgeUserAuditForAllOrgs() throws Exception {
        OrganizationUtil.doThisForAllOrg(
                (i) -> {
                    userAuditPurge();
                    return null;
                }
        );
    }

    public static void purgeTaskAuditForAllOrgs() throws Exception {
        OrganizationUtil.doThisForAllOrg(
                (i) -> {
                    taskAuditPurge();
                    return null;
                }
        );
    }

    /**
     * Deletes resource audit rows, SSH messages and join-session records older than the configured
     * number of days. The run is wrapped in a task audit start and finish under the key
     * Resource_Audit_Purge.
     */
    private static void resourceAuditPurge() throws Exception
    {
        String noOfDays = getAuditPurgeDateFormat("ResourceAudit", true);
        // A null, blank or "-1" retention value turns purging off. The method then returns before
        // any task audit is started, so a skipped run leaves no record.
        if(noOfDays == null || "".equals(noOfDays.trim()) || "-1".equals(noOfDays)) {
            return;
        }
        String auditPurgeKey = "Resource_Audit_Purge";
        Long currentTime = System.currentTimeMillis();
        Timestamp currentTimeStamp = new Timestamp(currentTime);
        String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);
        // The task audit is started before the retention value is parsed. A non-numeric value
        // makes parseInt throw below, after this start and before taskAudit_Finish.
        Long taskAuditId = taskAudit_Start(auditPurgeKey, createdBy, AuditConstants.resourceAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Resource_Audit_Purge_Schedule"));

        int days = Integer.parseInt(noOfDays);
        // Long times int gives a long, so large day counts do not overflow int. For example, 30
        // days is 30 * 86,400,000 = 2,592,000,000 ms subtracted from now.
        Long purgePeriod = System.currentTimeMillis() - (new Long("86400000") * days);
        // This subquery yields the CONF_ID of every resource-audit operation type whose PURGEAUDIT
        // flag is true. Only those operation types are deleted; other types are kept whatever
        // their age.
        SelectQuery querySelectPurgeOpTypes = new SelectQueryImpl(Table.getTable("Ptrx_AuditConfiguration"));
        querySelectPurgeOpTypes.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
        querySelectPurgeOpTypes.setCriteria(
                new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "AUDIT_TYPE"), AuditConstants.AuditType.ResourceAudit.value, 0,false).
                        and(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "PURGEAUDIT"), true, 0)));
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), new Timestamp(purgePeriod), 7);
            // Resource audit rows are the ones stored with USERNAME "N/A". This keeps user audit
            // rows in the shared table out of this purge.
            cr = cr.and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), "N/A", 0));
            cr = cr.and(new Criteria(Column.getColumn(auditTableName, "OPERATIONTYPE"), new DerivedColumn("CONF_ID", querySelectPurgeOpTypes), 8));
            DataAccess.delete(cr);
        }
        {
            Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            Criteria cr = null;
            // SSH messages and join-session records use the same cutoff but are limited to the
            // current thread's organization.
            cr = new Criteria(new Column("Ptrx_SshMessage", "TIME"), new Timestamp(purgePeriod), 7);
            cr = cr.and(new Criteria(new Column("Ptrx_SshMessage", "ORGANIZATIONID"),orgId,0));
            DataAccess.delete(cr);
            cr = new Criteria(new Column("Ptrx_JoinSessionInfo", "TIME"), new Timestamp(purgePeriod), 7);
            cr = cr.and(new Criteria(new Column("Ptrx_JoinSessionInfo", "ORGANIZATIONID"),orgId,0));
            DataAccess.delete(cr);
            cr = new Criteria(new Column("Ptrx_AccountActivities", "ACCESSEDTIME"), purgePeriod, 7);
            DataAccess.delete(cr);
        }
        taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"),auditPurgeKey,
                AuditConstants.resourceAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Resource_Audit_Purge_Schedule"));

    }

    /**
     * This is the user-audit counterpart of resourceAuditPurge. It has the same retention rules
     * and is recorded under the key User_Audit_Purge.
     */
    private static void userAuditPurge() throws Exception {
        String noOfDays = getAuditPurgeDateFormat("UserAudit", true);
        if(noOfDays == null || "".equals(noOfDays.trim()) || "-1".equals(noOfDays)) {
            return;
        }
        String auditPurgeKey = "User_Audit_Purge";
        Long currentTime = System.currentTimeMillis();
        Timestamp currentTimeStamp = new Timestamp(currentTime);
        String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);
        Long taskAuditId = taskAudit_Start(auditPurgeKey, createdBy, AuditConstants.userAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.User_Audit_Purge_Schedule"));
        int days = Integer.parseInt(noOfDays);
        Long purgePeriod = System.currentTimeMillis() - (new Long("86400000") * days);
        SelectQuery querySelectPurgeOpTypes = new SelectQueryImpl(Table.getTable("Ptrx_AuditConfiguration"));
        querySelectPurgeOpTypes.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
        querySelectPurgeOpTypes.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "AUDIT_TYPE"), AuditConstants.AuditType.UserAudit.value, 0,false).
                        and(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "PURGEAUDIT"), true, 0)));
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), new Timestamp(purgePeriod), 7);
            // User audit rows are the ones stored with RESOURCENAME "N/A". This is the mirror of
            // the resource purge filter, so the two purges never delete each other's rows.
            cr = cr.and(new Criteria(new Column(auditTableName, "RESOURCENAME"), "N/A", 0));
            cr = cr.and(new Criteria(Column.getColumn(auditTableName, "OPERATIONTYPE"), new DerivedColumn("CONF_ID", querySelectPurgeOpTypes), 8));
            DataAccess.delete(cr);
        }
        taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), auditPurgeKey,AuditConstants.userAuditPurgeSchedule,I18NUserUtil.getMsg("java.AuditUtils.User_Audit_Purge_Schedule"));
    }

    /**
     * Builds an HTML table of resource audit events between midnight yesterday and midnight today.
     * Only operation types with notification enabled for ResourceAudit are included. Returns null
     * when no event qualifies, so callers must handle null.
     */
    public static String resourceAuditDigest() throws Exception
    {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar newsCal2WeeksAgo = (Calendar)(now.clone());
        // Field 6 is Calendar.DAY_OF_YEAR, so the start is one calendar day back. Both ends are
        // then truncated to 00:00:00.
        newsCal2WeeksAgo.add(6, -1);
        String stDate = formatter.format(newsCal2WeeksAgo.getTime());
        String enDate = formatter.format(now.getTime());
        stDate = stDate+" 00:00:00";
        enDate = enDate+" 00:00:00";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = (Date)dateFormat.parse(stDate);
        Date endDate = (Date)dateFormat.parse( enDate);
        Date[] datArr = new Date[2];
        datArr[0] = startDate;
        datArr[1] = endDate;
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), datArr, 14);
            cr = cr.and(new Criteria(new Column(auditTableName, "USERNAME"), "N/A", 0));
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, cr);
            Iterator it = dataObj.getRows(auditTableName);
            ArrayList<String> resourceName = new ArrayList<>();
            ArrayList<String> accountName = new ArrayList<>();
            ArrayList<String> operatedBy = new ArrayList<>();
            ArrayList<String> ipAddress = new ArrayList<>();
            ArrayList<String> timeStamp = new ArrayList<>();
            ArrayList<String> operType = new ArrayList<>();
            ArrayList<String> reason = new ArrayList<>();

            Row rw = null;
            String operationType = null;
            String auditReason = null;
            // The operation type id is mapped to its name here, and the name is what
            // getAuditStatus is checked against.
            Map<Long, String> operationTypes = getAuditOperationTypes();
            while(it.hasNext())
            {
                rw = (Row)it.next();
                operationType = operationTypes.get(rw.get("OPERATIONTYPE"));
                boolean isNotifyAllowed =getAuditStatus(operationType,"ResourceAudit",true);
                // All seven lists are filled in the same branch, so index i refers to the same
                // audit row in every list.
                if(isNotifyAllowed){
                    resourceName.add((String)rw.get("RESOURCENAME"));
                    accountName.add((String)rw.get("LOGINNAME"));
                    operatedBy.add((String)rw.get("OPERATEDBY"));
                    ipAddress.add((String)rw.get("IPADDRESS"));
                    timeStamp.add(rw.get("LASTACCESSEDTIME").toString());
                    operType.add(operationType);
                    auditReason = (String)rw.get("REASON");
                    // A reason that MSPUtil.isValid rejects is shown as the localized "N/A" text.
                    auditReason = !MSPUtil.isValid(auditReason) ? I18NUserUtil.getMsg("java.AddAccountAction.NA") : auditReason;
                    reason.add(auditReason);
                }
            }

            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = OrganizationUtil.getOrgDisplayName(orgId);
            // The organization column appears only in MSP mode with a non-blank display name. The
            // header cell and each row cell use this same flag, so the column counts stay equal.
            boolean addOrgInfo = MSPUtil.isMSPEnabled && orgName!=null && !orgName.trim().isEmpty();

            String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_events_were_recorded_resource_audit");
            message = message + "<table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"
                    + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                    +(addOrgInfo ? "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization name</td>":"")
                    +"</tr>";
            if ((resourceName != null) && (resourceName.size() > 0))
            {
                String innerRows = "";
                for (int i = 0; i < resourceName.size(); i++)
                {
                    // Every cell value goes through encodeHtml, because audit fields can contain
                    // markup characters.
                    innerRows = innerRows+"<tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml((String)resourceName.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml((String)accountName.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml((String)operatedBy.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml((String)ipAddress.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >"+encodeHtml((String)timeStamp.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml((String)operType.get(i))+"</td>"
                            + "<td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml((String)reason.get(i))
                            +(addOrgInfo ? "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(orgName) : "")
                            +"</td></tr>";
                }
                message = message + innerRows+"</table>";
            }
            else
            {
                // Null here means there is nothing to report, as opposed to an empty table.
                return null;
            }
            return message;
        }
    }

    /**
     * Builds the user audit digest. It covers the same one-day window and returns null when no
     * UserAudit event has notification enabled.
     */
    public static String userAuditDigest() throws Exception
    {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar newsCal2WeeksAgo = (Calendar)(now.clone());
        newsCal2WeeksAgo.add(6, -1);
        String stDate = formatter.format(newsCal2WeeksAgo.getTime());
        String enDate = formatter.format(now.getTime());
        stDate = stDate+" 00:00:00";
        enDate = enDate+" 00:00:00";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = (Date)dateFormat.parse(stDate);
        Date endDate = (Date)dateFormat.parse( enDate);
        Date[] datArr = new Date[2];
        datArr[0] = startDate;
        datArr[1] = endDate;
        {
            Criteria cr = null;
            String auditTableName = MSPUtil.getAuditTableName();
            cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), datArr, 14);
            cr = cr.and(new Criteria(new Column(auditTableName, "RESOURCENAME"), "N/A", 0));
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, cr);
            Iterator it = dataObj.getRows(auditTableName);
            ArrayList<String> userName = new ArrayList<>();
            ArrayList<String> operatedBy = new ArrayList<>();
            ArrayList<String> ipAddress = new ArrayList<>();
            ArrayList<String> timeStamp = new ArrayList<>();
            ArrayList<String> operType = new ArrayList<>();
            ArrayList<String> reason = new ArrayList<>();

            Row rw = null;
            String operationType = null;
            String auditReason = null;
            Map<Long, String> operationTypes = getAuditOperationTypes();
            while(it.hasNext())
            {
                rw = (Row)it.next();
                operationType = operationTypes.get(rw.get("OPERATIONTYPE"));
                boolean isNotifyAllowed =getAuditStatus(operationType, "UserAudit", true);
                if(isNotifyAllowed){
                    userName.add((String)rw.get("NAME"));
                    operatedBy.add((String)rw.get("OPERATEDBY"));
                    ipAddress.add((String)rw.get("IPADDRESS"));
                    timeStamp.add(rw.get("LASTACCESSEDTIME").toString());
                    operType.add(operationType);
                    auditReason = (String)rw.get("REASON");
                    // Only a null reason is replaced with "N/A" here. A blank reason is shown as
                    // it is, unlike in the resource digest.
                    auditReason = auditReason == null ? I18NUserUtil.getMsg("java.AddAccountAction.NA") : auditReason;
                    reason.add(auditReason);
                }
            }
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = OrganizationUtil.getOrgDisplayName(orgId);
            boolean addOrgInfo = MSPUtil.isMSPEnabled && orgName!=null && !orgName.trim().isEmpty();
            String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_events_were_recorded");
            message = message + "<table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"
                    + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operated By</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td>"
                    + "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                    +(addOrgInfo ? "<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization name</td>":"")
                    +"</tr>";
            if ((userName != null) && (userName.size() > 0))
            {
                String innerRows ="";
                for (int i = 0; i < userName.size(); i++)
                {
                    innerRows = innerRows+"<tr style=\"font:11px Open Sans;line-height:20px;\"><td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml((String)userName.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml((String)operatedBy.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml((String)ipAddress.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >"+encodeHtml((String)timeStamp.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+ encodeHtml((String)operType.get(i))+"</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml((String)reason.get(i))
                            +(addOrgInfo ? "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>"+encodeHtml(orgName) : "")
                            +"</td></tr>";
                }
                message = message + innerRows+"</table>";
            }
            else
            {
                return null;
            }
            return message;
        }
    }

    /**
     * Any type other than UserAudit, TaskAudit or KeysAudit, including null, writes the resource
     * audit key.
     */
    public static void setAuditNotify(String auditType,String value) throws Exception
    {
        String audit = "RESOURCE_AUDIT_NOTIFY";
        if(auditType != null && "UserAudit".equals(auditType) ){
            audit = "USER_AUDIT_NOTIFY";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_NOTIFY";
        } else if(auditType != null && "KeysAudit".equals(auditType)) {
            audit = "Keys_Audit_Notify";
        }
        if(MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId=Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            // Organization 1 keeps the plain key; other organizations get an id suffix
            if(orgId.longValue() != 1L){
                audit=audit+"_"+orgId;
            }
        }
        // This is an update only. If no Ptrx_Configuration row has this key, nothing is written.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, audit, 0);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", value);
        PersistenceHandler.persistence.update(query);
    }

    /**
     * Reads the notify setting for the given audit type. Any unmatched type, including null, reads
     * the resource audit key.
     */
    public static String getAuditNotify(String auditType) throws Exception
    {
        String audit = "RESOURCE_AUDIT_NOTIFY";
        if(auditType != null && "UserAudit".equals(auditType) ){
            audit = "USER_AUDIT_NOTIFY";
        } else if (auditType != null && "TaskAudit".equals(auditType)) {
            audit = "TASK_AUDIT_NOTIFY";
        } else if(auditType != null && "KeysAudit".equals(auditType)){
            audit = "Keys_Audit_Notify";
        } else if(auditType != null && "CiemAudit".equals(auditType)){
            audit = "CIEM_AUDIT_NOTIFY";
        }
        // On read, the suffix is added whenever the thread's organization is not the MSP
        // organization. The key must match the one setAuditNotify updated for the setting to be
        // found.
        if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
            String orgId=MSPUtil.getOrgIdFromThreadLocal();
            audit=audit+"_"+orgId;
        }
        String purgeValue = null;
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, audit, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        purgeValue = (String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
        return purgeValue;
    }

    /**
     * Escapes the five HTML-special characters in one pass, so an ampersand produced by an earlier
     * replacement is not escaped again. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String encodeHtml(String value)
    {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
