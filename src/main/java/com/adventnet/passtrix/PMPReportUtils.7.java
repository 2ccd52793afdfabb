package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PMPReportUtils {

    private static java.util.logging.Logger log = Logger.getLogger(PMPReportUtils.class.getName());

    /**
     * Counts accounts on the resource whose sync status is "InValid". Any exception returns 0, so
     * callers cannot tell a failed lookup from a resource with no out-of-sync passwords.
     */
    public static int getOutOfSyncPasswords(Long resourceId) {
        try {
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            int noOfPasswords = 0;
            while (it.hasNext()) {
                it.next();
                noOfPasswords++;
            }
            return noOfPasswords;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same count as above, limited to the accounts of one resource group as its owner sees them.
     */
    public static int getOutOfSyncPasswords(Long resourceId, Long resourceGroupId) {

        try {
            // The group owner's ID is passed on so that the account list is resolved for that
            // owner.
            Long userId = PMPUtils.getGroupOwnerID(resourceGroupId);
            ArrayList accountIds = PMPNotificationUtils.getResGrpAccountId(resourceGroupId, userId);
            Long[] accIds = new Long[accountIds.size()];
            accIds = (Long[]) accountIds.toArray(accIds);
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            Column col2 = new Column("Ptrx_Account", "ACCOUNTID");
            // Limits the match to the account IDs collected for the group. An empty list leaves no
            // account IDs to match.
            crit = crit.and(new Criteria(col2, accIds, 8));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            int noOfPasswords = 0;
            while (it.hasNext()) {
                it.next();
                noOfPasswords++;
            }
            return noOfPasswords;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same count over several resource groups. Each group's accounts are resolved for that group's
     * own owner.
     */
    public static int getOutOfSyncPasswords(Long resourceId, Long[] resourceGroupIds) {

        try {
            ArrayList accountIds = new ArrayList();
            for (Long resourceGroupId : resourceGroupIds) {
                Long userId = PMPUtils.getGroupOwnerID(resourceGroupId);
                accountIds.addAll(PMPNotificationUtils.getResGrpAccountId(resourceGroupId, userId));
            }
            // An account that belongs to more than one group is collected once per group. The set
            // keeps each ID only once in the criterion.
            Set<Long> accIdsSet = new HashSet<Long>();
            accIdsSet.addAll(accountIds);
            Long[] accIds = new Long[accIdsSet.size()];
            accIds = accIdsSet.toArray(accIds);
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            Column col2 = new Column("Ptrx_Account", "ACCOUNTID");
            crit = crit.and(new Criteria(col2, accIds, 8));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            int noOfPasswords = 0;
            while (it.hasNext()) {
                it.next();
                noOfPasswords++;
            }
            return noOfPasswords;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Login names are gathered without repeats, so two accounts with the same name on the resource
     * give one entry. Failures return whatever was gathered before the exception.
     */
    public static ArrayList getOutOfSyncAccountName(Long resourceId) {
        ArrayList outOfSyncAccountList = new ArrayList();
        try {
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String accountName = (String) rw.get("LOGINNAME");
                // contains() scans the list for each row, so the cost grows with the square of the
                // row count.
                if(!outOfSyncAccountList.contains(accountName)) {
                    outOfSyncAccountList.add(accountName);
                }
            }
            return outOfSyncAccountList;
        } catch (Exception e) {
        }
        return outOfSyncAccountList;
    }

    /**
     * Same pattern as the out-of-sync name list, keyed on the exact "Non-Compliant" status string.
     */
    public static ArrayList getPolicyViolatedAccountName(Long resourceId) {
        ArrayList violatedAccountList = new ArrayList();
        try {
            Column col = new Column("Ptrx_Account", "COMPLIANTSTATUS");
            Criteria crit = new Criteria(col, "Non-Compliant", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String accountName = (String) rw.get("LOGINNAME");
                if(!violatedAccountList.contains(accountName)) {
                    violatedAccountList.add(accountName);
                }
            }
            return violatedAccountList;
        } catch (Exception e) {
        }
        return violatedAccountList;
    }

    /**
     * Same pattern, keyed on the exact "Expired" status string.
     */
    public static ArrayList getExpiredAccountName(Long resourceId) {
        ArrayList expiredAccountList = new ArrayList();
        try {
            Column col = new Column("Ptrx_Account", "EXPIRYSTATUS");
            Criteria crit = new Criteria(col, "Expired", 0); // No i18n

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String accountName = (String) rw.get("LOGINNAME");
                if(!expiredAccountList.contains(accountName)) {
                    expiredAccountList.add(accountName);
                }
            }
            return expiredAccountList;
        } catch (Exception e) {
        }
        return expiredAccountList;
    }

    /**
     * This overload never throws. Errors are logged at FINEST and produce an empty list, and full
     * names are returned.
     */
    public static ArrayList getAccountSharedUsers(Long accountId, Long resourceId, String accessType) {
        ArrayList userNames = new ArrayList();
        try {
            return getAccountSharedUsers(accountId, resourceId, accessType, false);
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return userNames;
    }
    public static ArrayList getAccountSharedUsers(Long accId, Long resId, String accType, boolean isUserName) throws Exception {
        return getAccountSharedUsers(accId, resId, accType, isUserName, false);
    }
    /**
     * The access type picks one list from the access map: readonly, readwrite or complete. Any
     * other value leaves the list empty. isUserId takes precedence over isUserName, and then the
     * result holds Long IDs rather than names.
     */
    public static ArrayList getAccountSharedUsers(Long accId, Long resId, String accType, boolean isUserName,boolean isUserId) throws Exception {
        ArrayList userNames = new ArrayList();
        try {
            Hashtable sharedUsers = getAccountSharedUserIdsWithAccess(accId);
            Hashtable sharedUsersList = getAccessBasedSharedUsersList(sharedUsers);
            ArrayList userList = new ArrayList();

            if ("readonly".equalsIgnoreCase(accType)) {
                userList = (ArrayList) sharedUsersList.get("VIEWUSERS");
            } else if ("readwrite".equalsIgnoreCase(accType)) {
                userList = (ArrayList) sharedUsersList.get("VIEWMODIFYUSERS");
            } else if ("complete".equalsIgnoreCase(accType)) {
                userList = (ArrayList) sharedUsersList.get("MANAGEUSERS");
            }

            // If the access map holds no list under the chosen key, this throws. The catch then
            // returns the still-empty result.
            int userListSize = userList.size();

            for (int j = 0; j < userListSize; j++) {
                Long userId = (Long)userList.get(j);
                if(isUserId) {
                    if (!userNames.contains(userId)) {
                        userNames.add(userId);
                    }
                } else {
                    Hashtable hash = getPMPUserDetails(userId);
                    String userLoginName = (String) hash.get("USRNAME");
                    String userFullName = (String) hash.get("FNAME");
                    if (!isUserName) {
                        // Entries are compared by value, so two users with the same full name
                        // appear once.
                        if (!userNames.contains(userFullName)) {
                            userNames.add(userFullName);
                        }
                    } else {
                        if (!userNames.contains(userLoginName)) {
                            userNames.add(userLoginName);
                        }
                    }
                }
            }
            return userNames;
        } catch (Exception exc) {
            log.log(Level.FINEST, exc.getMessage(), exc);
        }

        return userNames;
    }

    /**
     * Returns null when no task row matches or the lookup fails. With several matches, the last
     * row read wins.
     */
    public static Long getReportIdFromTask(String reportType) throws Exception {

        try {
            Long taskReportId = null;
            Column col = new Column("Ptrx_PMPReportTask", "TASKREPORT_TYPE");
            Criteria crit = new Criteria(col, reportType, 0);
            // In MSP mode, the task ID must fall inside the ID range of the organization taken
            // from the thread, which keeps one organization from seeing another's task.
            if (MSPUtil.isMSPEnabled) {
                Long orgId = null;
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                Long[] idRange = orgIdRangeMap.get(orgId);
                Column col1 = new Column("Ptrx_PMPReportTask", "TASKREPORT_ID");
                crit = crit.and(new Criteria(col1, idRange, 14));
            }
            DataObject obj = PersistenceHandler.getObjects("Ptrx_PMPReportTask", crit);
            Iterator iterator = obj.getRows("Ptrx_PMPReportTask");
            Row row;
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                taskReportId = (Long) row.get("TASKREPORT_ID");
            }
            return taskReportId;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * The result carries "status" plus, on success, "time" as HH:mm. "schType", "days" or "dom"
     * are added only when the calendar lookup also succeeds. Other schedule types are passed
     * through unchanged, with no extra field.
     */
    public static JSONObject getIntegrityCheckScheduledTime() throws Exception {
        String time = null;
        Long scheduleID = null;
        JSONObject resultJson = new JSONObject();
        Long instanceID = getReportIdFromTask("OUTOFSYNCREPORT");
        JSONObject taskInstanceDetails = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceID(instanceID);
        if ("Success".equals(taskInstanceDetails.getString("status"))) {
            Timestamp timestamp = (Timestamp) taskInstanceDetails.get("schTime");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            time = dateFormat.format(timestamp);
            scheduleID = (Long) taskInstanceDetails.get("SCHEDULEID");
            resultJson.put("status", "Success");
            resultJson.put("time", time);
            JSONObject calenderDetails = PasstrixAPIFactory.getSchedulerAPI().getCalendarbySchId(scheduleID);
            if ("Success".equals(calenderDetails.getString("status"))) {
                String schType = calenderDetails.getString("SCHEDULETYPE");
                if ("Daily".equals(schType)) {
                    // The stored skip frequency counts the days skipped between runs, so the run
                    // interval is one more. A value of 0 gives days = 1 (every day), and 2 gives
                    // days = 3.
                    resultJson.put("days", (Integer) calenderDetails.get("SKIPFREQUENCY") + 1);
                } else if ("MONTHLY".equals(schType)) {
                    // MONTHLY is rewritten to "Monthly" so both reported types share the same
                    // casing.
                    schType = "Monthly";
                    resultJson.put("dom", calenderDetails.getString("DAYOFMONTH"));
                }
                resultJson.put("schType", schType);
            }
            return resultJson;
        } else {
            resultJson.put("status", "failed");
            return resultJson;
        }
    }

    /**
     * This shortcut always takes the enabling path, and passes no schedule type, interval or day
     * of month.
     */
    public static void resetIntegrityCheck(String schHour, String schMin) throws Exception {
        resetIntegrityCheck(schHour, schMin, true, null, null, null);
    }

    public static void resetIntegrityCheck(String schHour, String schMin, boolean checkStatus, String scheduleType, String hourlyInterval, String dayOfMonth) throws Exception {
        try {
            int hr = new Integer(schHour).intValue();
            int mnt = new Integer(schMin).intValue();
            int sec = 0;
            // Seconds since midnight for the scheduled time. For example, 14:30 gives 14*3600 +
            // 30*60 = 52200.
            Long timeinsecs = new Long(hr * 60 * 60 + mnt * 60 + sec);
            Calendar cal = new GregorianCalendar();
            cal.get(Calendar.MINUTE);
            int orgHour = cal.get(Calendar.HOUR_OF_DAY);
            int schedulrHour = Integer.parseInt(schHour);
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar working = (Calendar) now.clone();
            formatter.format(working.getTime());
            formatter.format(now.getTime());

            // A scheduled hour already past today moves the first run to tomorrow
            if (schedulrHour < orgHour) {
                working.add(Calendar.DAY_OF_YEAR, 1);
            }
            String scheduleDate = formatter.format(working.getTime());
            // The built string ends in ":00", but the HH:mm pattern stops after the minutes and
            // the rest is not read. Single-digit parts such as "9" and "5" still parse.
            scheduleDate = scheduleDate + " " + schHour + ":" + schMin + ":00";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = dateFormat.parse(scheduleDate);
            Timestamp st = new Timestamp(date.getTime());

            Long taskId = getReportIdFromTask("OUTOFSYNCREPORT");
            String reason = null;
            String interval = null;
            if (taskId == null) { // no report task yet: create the report schedules and look it up again
                addPMPReportWorkFlowSchedules();
                taskId = getReportIdFromTask("OUTOFSYNCREPORT");
            }
            // Nothing is changed or audited unless the task already has a schedule in the
            // scheduler's task input.
            if (taskId != null && PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(taskId)) {
                // When checkStatus is true, the start time and calendar are rewritten and the
                // audit text is built from the returned reason key. When it is false, only the
                // admin status changes and the audit records that the check was disabled.
                if (checkStatus) {
                    PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, taskId, new Integer(3), st);
                    JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().updateCalendarBySchId(taskId, scheduleType, hourlyInterval, dayOfMonth, timeinsecs, -1, -1);
                    reason = jsonObject.getString("reason");
                    // As in getIntegrityCheckScheduledTime, the audit shows the stored interval
                    // plus one. For example, "0" is shown as 1.
                    interval = String.valueOf(Long.parseLong(hourlyInterval) + 1);
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    String loginUser = PasstrixliteUtil.getLoginName();
                    PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.integrityCheckScheduleChanged,
                            I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), reason, new String[] { interval, schHour, schMin }));
                } else {
                    PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, taskId, new Integer(4), null);
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    String loginUser = PasstrixliteUtil.getLoginName();
                    PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.integrityCheckScheduleChanged,
                            I18NUtil.getMsg("java.PMPReportUtils.Integrity_check_disabled"));
                }

                // Record the user who created the schedule
                Long createdUserId = PasstrixliteUtil.getUserId();
                // The schedule-user mapping is written on both paths, including when the check is
                // disabled.
                String scheduleKey = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(taskId);
                AuditUtils.addScheduleUserMapping(taskId, createdUserId, scheduleKey);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * The map is empty when the account has no row or the query fails. With several joined rows,
     * the values of the last row read are kept.
     */
    public static HashMap getAccountSyncDetails(Long accId) throws Exception {
        HashMap accSyncDetail = new HashMap();
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Account"));
        Column col1 = new Column("Ptrx_ResourceSystem", "SYNCTYPE");
        Column col2 = new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM");
        Column col3 = new Column("Ptrx_ResourceSystemMembers", "OSID");
        Column col4 = new Column("Ptrx_Account", "ACCOUNTID");
        Column col5 = new Column("Ptrx_ResourceSync", "PROTOCOL");

        ArrayList colList = new ArrayList();
        colList.add(col1);
        colList.add(col2);
        colList.add(col3);
        colList.add(col4);
        colList.add(col5);
        query.addSelectColumns(colList);

        Join join = null;
        join = new Join("Ptrx_Account", "Ptrx_ResourceSync", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        query.addJoin(join);

        join = new Join("Ptrx_Account", "Ptrx_ResourceSystemMembers", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        query.addJoin(join);

        join = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, 2);
        query.addJoin(join);

        Column col6 = new Column("Ptrx_Account", "ACCOUNTID");
        Criteria crit = new Criteria(col6, accId, 0);
        query.setCriteria(crit);

        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {
            while (dataSet.next()) {
                // Indexes follow the order of colList: 1 is SYNCTYPE, 2 is OPERATINGSYSTEM and 5
                // is PROTOCOL. Reordering colList changes which values are read.
                String syncType = dataSet.getString(1);
                String protocol = dataSet.getString(5);
                String osType = dataSet.getString(2);
                accSyncDetail.put("SYNCTYPE", syncType);
                accSyncDetail.put("OSTYPE", osType);
                accSyncDetail.put("PROTOCOL", protocol);
            }
        } catch (Exception exception) {
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return accSyncDetail;
    }

    /**
     * Returns null when the account's resource has no agent-port row or the lookup fails. getRow
     * returns a single row even if several exist.
     */
    public static String getAccountAgentPort(Long accId) {
        try {
            DataObject obj = null;
            SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Resource"));
            Column col1 = new Column("Ptrx_ResourceAgentPort", "*");
            query.addSelectColumn(col1);
            Join join = new Join("Ptrx_Resource", "Ptrx_ResourceAgentPort", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            join = new Join("Ptrx_Resource", "Ptrx_Account", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            Criteria cr = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accId, 0);
            query.setCriteria(cr);
            obj = PersistenceHandler.persistence.get(query);
            String port = null;
            if (obj.containsTable("Ptrx_ResourceAgentPort")) {
                Row rw = obj.getRow("Ptrx_ResourceAgentPort");
                port = (String) rw.get("PORT");
            }
            return port;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Audit rows for the named resource keep their name, but their resource and account IDs are
     * set to 0. The existence check skips the update when no row matches.
     */
    public static void updateUserAuditResourceId(String resourceName) throws Exception {
        try {
            String auditTableName = MSPUtil.getAuditTableName();
            Column column = new Column(auditTableName, "RESOURCENAME");
            Criteria crit = new Criteria(column, resourceName, 0);
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, crit);

            if (dataObj.containsTable(auditTableName)) {
                UpdateQueryImpl query = new UpdateQueryImpl(auditTableName);
                query.setCriteria(crit);
                query.setUpdateColumn("RESOURCEID", new Long(0));
                query.setUpdateColumn("ACCOUNTID", new Long(0));
                PersistenceHandler.persistence.update(query);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Same reset as the name-based overload, matched on the resource ID and written through a
     * different persistence bean.
     */
    public static void updateUserAuditResourceId(Long resourceId) throws Exception {
        try {
            String auditTableName = MSPUtil.getAuditTableName();
            Column column = new Column(auditTableName, "RESOURCEID");
            Criteria crit = new Criteria(column, resourceId, 0);
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, crit);

            if (dataObj.containsTable(auditTableName)) {
                UpdateQueryImpl query = new UpdateQueryImpl(auditTableName);
                query.setCriteria(crit);
                query.setUpdateColumn("RESOURCEID", new Long(0));
                query.setUpdateColumn("ACCOUNTID", new Long(0));
                PasstrixliteUtil.getROPersistenceBean().update(query);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Only rows matching both the resource name and the login name are touched. Their resource ID
     * is kept and only the account ID is set to 0.
     */
    public static void updateUserAuditAccountId(String accountName, String resourceName) throws Exception {
        try {
            String auditTableName = MSPUtil.getAuditTableName();
            Column column = new Column(auditTableName, "RESOURCENAME");
            Column column1 = new Column(auditTableName, "LOGINNAME");
            Criteria crit = new Criteria(column, resourceName, 0);
            crit = crit.and(new Criteria(column1, accountName, 0));
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, crit);

            if (dataObj.containsTable(auditTableName)) {
                UpdateQueryImpl query = new UpdateQueryImpl(auditTableName);
                query.setCriteria(crit);
                query.setUpdateColumn("ACCOUNTID", new Long(0));
                PasstrixliteUtil.getROPersistenceBean().update(query);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Remove duplicate IDs and return a single List in which the IDs are No
     * Duplicates
     *
     * @param notifiedUserId
     * @param sharedUsers
     * @return the IDs of both lists without duplicates
     */
    public static ArrayList getNotifiedUserId(ArrayList notifiedUserId, ArrayList sharedUsers) {
        // The merged list has no repeats but does not keep the order of either input.
        Set<Long> removeDuplicates = new HashSet<Long>();
        removeDuplicates.addAll(notifiedUserId);
        removeDuplicates.addAll(sharedUsers);
        return new ArrayList<Long>(removeDuplicates);
    }
}
