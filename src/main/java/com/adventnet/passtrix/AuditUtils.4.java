package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditUtils {

    private static Logger log = Logger.getLogger(AuditUtils.class.getName());

    /**
     * Builds the HTML mail body for a resource audit event. It is a localized heading followed by
     * a one-row table, with optional User Name and Organization Name columns.
     */
    public static String getResourceAuditMailMessage(String resName, String accountName, String operatedName, String ipAddress, String operatedTime, String operationType, String reason, String userName) throws Exception {
        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_event_was_recorded_0_resourceaudit");
        // Every value is escaped before it is put into the mail HTML. A null value stays null and
        // is rendered as the text "null".
        resName = escapeHtml(resName);
        accountName = escapeHtml(accountName);
        operatedName = escapeHtml(operatedName);
        ipAddress = escapeHtml(ipAddress);
        operatedTime = escapeHtml(operatedTime);
        operationType = escapeHtml(operationType);
        reason = escapeHtml(reason);
        userName = escapeHtml(userName);
        String resourceDisplayName = resName;
        // resourceDisplayName holds the data cells joined by closing and opening td tags. The
        // first cell's opening td is appended to message by the branches below. The cells must
        // stay in the same order as the header columns.
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + accountName;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + operatedName;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + ipAddress;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >";
        resourceDisplayName = resourceDisplayName + operatedTime;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + operationType;
        resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
        resourceDisplayName = resourceDisplayName + reason;
        // The User Name column appears only when userName is neither null nor "N/A". The same test
        // guards the header cell in every branch below, so header and data row keep the same
        // column count.
        if(userName != null && !"N/A".equals(userName)){
        	resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
            resourceDisplayName = resourceDisplayName + userName;
        }
        
        if (MSPUtil.isMSPEnabled) {
            String mspOrgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = escapeHtml(OrganizationUtil.getOrgDisplayName(mspOrgId));
            // The Organization Name column is added only when the escaped display name is not
            // blank. Escaping never turns a blank name into a non-blank one, so this test matches
            // the raw value.
            if ((orgName != null) && (!orgName.trim().isEmpty())) {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">" + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>";
						if(userName != null && !"N/A".equals(userName)){
							message +="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>";
						}
                message+="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td></tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>";
                // The organization cell goes after the optional user cell. This matches the
                // header, where Organization Name is the last column.
                resourceDisplayName = resourceDisplayName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>";
                resourceDisplayName = resourceDisplayName + orgName;
            } else {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">" + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>";
                if(userName != null && !"N/A".equals(userName)){
					message +="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>";
				}
                message+="</tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>";
            }
        } else {
            message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">" + "<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Account Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>";
            if(userName != null && !"N/A".equals(userName)){
				message +="<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td>";
			}
            message+="</tr>"
                    + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                    + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>";
        }
        // Closes the last data cell, the row and the table that were opened in message.
        resourceDisplayName = resourceDisplayName + "</td></tr></table>";
        message = message + resourceDisplayName;
        return message;
    }

    /**
     * Builds the HTML mail body for a user audit event. In MSP mode it adds an Organization Name
     * column, but only when the organization has a non-blank display name.
     */
    public static String getUserAuditMailMessage(String userName, String operatedName, String ipAddress, String operatedTime, String operationType, String reason) throws Exception {
        String message = I18NUserUtil.getMsg("java.AuditUtils.BRThe_following_event_was_recorded_0_useraudit");
        userName = escapeHtml(userName);
        operatedName = escapeHtml(operatedName);
        ipAddress = escapeHtml(ipAddress);
        operatedTime = escapeHtml(operatedTime);
        operationType = escapeHtml(operationType);
        reason = escapeHtml(reason);
        if (!MSPUtil.isMSPEnabled) {
            message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                    + "</tr>"
                    + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                    + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + userName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operatedName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + ipAddress + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + operatedTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operationType + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + reason + "</td>"
                    + "</tr></table>";
        } else {
            String orgId = MSPUtil.getOrgIdFromThreadLocal();
            String orgName = escapeHtml(OrganizationUtil.getOrgDisplayName(orgId));
            if ((orgName != null) && (!orgName.trim().isEmpty())) {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Organization Name</td>"
                        + "</tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + userName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operatedName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + ipAddress + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + operatedTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operationType + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + reason + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + orgName + "</tr></table>";
            } else {
                message += "<br><br><table width=\"85%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>User Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold; background:#dde8f1;padding-right:25px;\" nowrap>Operated By</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\" nowrap>IP Address</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Time Stamp</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Operation Type</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px; \" nowrap>Reason</td>"
                        + "</tr>"
                        + "<tr style=\"font:11px Open Sans;line-height:20px;\">"
                        + "<td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#034c90;border-bottom:1px solid #cccccc;\" nowrap>" + userName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operatedName + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + ipAddress + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap >" + operatedTime + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + operationType + "</td><td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" nowrap>" + reason + "</td>"
                        + "</tr></table>";
            }
        }
        return message;
    }
    
    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". A null
     * input gives null, and an empty input gives an empty string.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // The initial capacity is the input length. The builder grows when entities make the
        // output longer.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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

    /**
     * Runs the recorded-session purge once per organization, each time with the same schedule
     * instance ID.
     */
    public static void purgeRecordedSessionsAuditForAllOrgs(final Long instanceId) throws Exception {
        OrganizationUtil.doThisForAllOrg(org -> {
                    recordedSessionsAuditPurge(instanceId);
                    return null;
                }
        );
    }

    /**
     * Purges the stored media of recorded sessions whose audit entry falls outside the configured
     * retention. The CONTENT column is cleared and the media file on disk is deleted.
     */
    private static void recordedSessionsAuditPurge(final Long instanceId) throws Exception {
        log.log(Level.FINEST, "Purge Recorded Sessions task Start");
        try {
            Long taskAuditId = 0L;

            String noOfDays = getAuditPurgeDateFormat("RecordedSessionsAudit", true);
            // A null, blank or "-1" retention setting disables the purge, and nothing is audited.
            if ((noOfDays != null) && (!"".equals(noOfDays.trim())) && (!("-1".equals(noOfDays)))) {
                String auditPurgeKey = "Recorded_Sessions_Audit_Purge";
                String createdBy = getAuditScheduleCreatedBy(auditPurgeKey);

                final Long orgIdFromInstanceId = MSPUtil.getOrgIdForGivenId(instanceId);
                // The thread-local organization ID must be a numeric string, or Long.valueOf
                // throws.
                final Long orgIdFromThreadLocal = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                // The task is audited only for the organization that owns the schedule instance
                if (orgIdFromThreadLocal.equals(orgIdFromInstanceId)) {
                    taskAuditId = taskAudit_Start(I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"), createdBy, AuditConstants.recordedSessionsAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"));
                }

                Long currentTime = System.currentTimeMillis();
                new Timestamp(currentTime);
                // Any value other than the disabled markers must be an integer. Otherwise
                // NumberFormatException escapes, because only DataAccessException is caught below.
                int days = Integer.parseInt(noOfDays);
                // The retention period in days is turned into milliseconds and subtracted from
                // now. For example, 30 days gives 30 * 86400000 = 2592000000 ms. The
                // multiplication is done in long arithmetic, so large day counts do not overflow
                // int.
                Long purgePeriod = System.currentTimeMillis() - (new Long("86400000") * days);
                String recSessTableName = MSPUtil.getRecordedSessionTableName();
                String auditTableName = MSPUtil.getAuditTableName();
                SelectQuery queryImpl = new SelectQueryImpl(new Table(auditTableName));
                Column column = new Column(auditTableName, "AUDITID");
                queryImpl.addSelectColumn(column);
                Join join = new Join(auditTableName, recSessTableName, new String[]{"AUDITID"}, new String[]{"AUDITID"}, 2);
                queryImpl.addJoin(join);

                queryImpl.addSelectColumn(new Column(recSessTableName, "*"));
                Criteria cr = new Criteria(new Column(auditTableName, "LASTACCESSEDTIME"), new Timestamp(purgePeriod), 7);
                queryImpl.setCriteria(cr);

                // Each result pairs an audit entry with its recorded-session row. Only the
                // recorded-session rows are changed below.
                DataObject dObj = PersistenceHandler.persistence.get(queryImpl);

                if (!dObj.isEmpty()) {
                    Iterator row = dObj.getRows(recSessTableName);
                    while (row.hasNext()) {
                        Row rw = (Row) row.next();
                        // The stored content is dropped from the row. The change is persisted only
                        // by the batch update after the loop.
                        rw.set("CONTENT", null);
                        String auditId = rw.get("AUDITID").toString();
                        String type = rw.get("TYPE").toString();
                        log.log(Level.FINEST, "AuditId to be purged : {0}", new Object[]{auditId});
                        String fileName = PMPUtils.constructFileName(type, auditId, true);
                        File checkFile = new File(fileName);
                        // The file name is resolved in three forms, tried in order: the plain
                        // name, the name with details, then the name with the organization ID. The
                        // last form is used even if that file does not exist either; the exists
                        // check below then skips deletion.
                        if (!checkFile.exists()) {
                            fileName = PMPUtils.constructFileNameWithDetails(type, String.valueOf(auditId), true, false);
                        }
                        if (!new File(fileName).exists()) {
                            log.log(Level.FINEST, "File {0} is not found. Reconstructing with org ID...", new Object[]{fileName});
                            fileName = PMPUtils.constructFileNameWithOrgIDWithDetails(type, String.valueOf(auditId), true, false, PMPThreadLocal.getOrganization());
                        }
                        log.log(Level.FINEST, "File to be purged : {0}", new Object[]{fileName});
                        if (fileName != null) {
                            File f = new File(fileName);
                            if (f.exists()) {
                                String parentDirectory = PMPUtils.getRecordingFolder(false);
                                // Before anything is deleted, the resolved path must lie inside
                                // the recording folder. A name built from stored TYPE and AUDITID
                                // values could otherwise point at any file on disk.
                                boolean isFileAccessAllowed = PMPCodeViolationCheck.isFileAccessAllowed(parentDirectory, fileName, false);
                                if (!isFileAccessAllowed) {
                                    String userName = PasstrixliteUtil.getLoginName();
                                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while deleting recorded session media "+fileName) ;
                                    // Throwing here ends the whole purge for this organization.
                                    // Rows already changed in dObj are never written, because the
                                    // single update below is not reached, and the started task
                                    // audit is never finished. Files already deleted in earlier
                                    // passes of the loop stay deleted.
                                    throw new Exception("Tried to access unauthorized files while deleting recorded session media "+fileName);
                                }
                                boolean isDeleted = f.delete();
                                if (!isDeleted) {
                                    log.log(Level.FINEST, "File purge failed. Filename : {0}", new Object[]{fileName});
                                    // If a delete fails, it is retried at JVM exit, and the purge
                                    // carries on with the next row.
                                    f.deleteOnExit();
                                }
                            }
                        }
                        // The row is updated whether or not a media file was found or deleted, so
                        // CONTENT is cleared even for sessions whose file is already gone.
                        dObj.updateRow(rw);
                    }
                    // All cleared rows are written in one update after the loop. A failure part
                    // way through therefore persists none of them.
                    PersistenceHandler.update(dObj);
                }

                if (orgIdFromThreadLocal.equals(orgIdFromInstanceId)) {
                    // A taskAuditId of 0 means no task audit was started for this organization, so
                    // there is nothing to finish.
                    if (taskAuditId != 0L) {
                        taskAudit_Finish(taskAuditId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"), AuditConstants.recordedSessionsAuditPurgeSchedule, I18NUserUtil.getMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"));
                    }
                }
            }
        } catch (DataAccessException e) {
            log.log(Level.INFO, e.getMessage());
        }
    }

}
