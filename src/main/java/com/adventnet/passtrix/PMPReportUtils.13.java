package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;

public class PMPReportUtils {
    private static Logger log;
    
    static {
        log = Logger.getLogger(PMPReportUtils.class.getName());
    }
    
    /**
     * Enabled only when the scheduler reports status 3 for the out-of-sync report task. Any other
     * status or any failure yields false.
     */
    public static boolean isIntegrityCheckEnabled() throws Exception {
        final boolean integCheckStatus = false;
        try {
            final Long taskId = getReportIdFromTask("OUTOFSYNCREPORT");
            final int status = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(taskId);
            if (status == 3) {
                return true;
            }
            return false;
        }
        catch (final Exception ex) {
            PMPReportUtils.log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return integCheckStatus;
    }
    
   
    /**
     * Replaces every Ptrx_LicenseExpNotifyDetail row with a single new row. The delete is
     * committed before the insert, so a failure in between leaves the table empty. Failures are
     * only logged at FINEST, never rethrown.
     */
    public static void licenseExpNotifyDetails(final boolean isAdmin, final boolean isNotifyEmailIds, final String emailIds) throws Exception {
        try {
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
            dataObj.deleteRows("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
            PersistenceHandler.persistence.update(dataObj);
            final DataObject dobj = PersistenceHandler.getNewDO();
            final Row actionRow = new Row("Ptrx_LicenseExpNotifyDetail");
            actionRow.set("ISADMIN", isAdmin);
            if (isNotifyEmailIds) {
                actionRow.set("MAILIDTONOTIFY", (Object)emailIds);
            }
            else {
                // An empty MAILIDTONOTIFY is what makes isNotifiedonLicenseExp report mail-list
                // notification as off.
                actionRow.set("MAILIDTONOTIFY", (Object)"");
            }
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.update(dobj);
        }
        catch (final Exception ex) {
            PMPReportUtils.log.log(Level.FINEST, ex.getMessage(), ex);
        }
    }
    
    /**
     * With no stored row, ADMIN defaults to notified and every other user type to not notified.
     * With a row, only the first row's value is read.
     */
    public static boolean isNotifiedonLicenseExp(final String userType) throws Exception {
        boolean isNotifyEnabled = true;
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
        if (dataObj.containsTable("Ptrx_LicenseExpNotifyDetail")) {
            if ("ADMIN".equals(userType)) {
                final Boolean isAdminNotified = (Boolean)dataObj.getValue("Ptrx_LicenseExpNotifyDetail", "ISADMIN", (Criteria)null);
                if (!isAdminNotified) {
                    isNotifyEnabled = false;
                }
            }
            else {
                final String emailIds = (String)dataObj.getValue("Ptrx_LicenseExpNotifyDetail", "MAILIDTONOTIFY", (Criteria)null);
                // A null or blank mail list counts as not notified.
                if (emailIds == null || "".equals(emailIds.trim())) {
                    isNotifyEnabled = false;
                }
            }
        }
        else if (!"ADMIN".equals(userType)) {
            isNotifyEnabled = false;
        }
        return isNotifyEnabled;
    }
    
    /**
     * Order matters: the current admin and mail-list flags are read before the option is
     * rewritten. If the stored option is not "true", both current flags count as false. The new
     * value must not be null, since equals is called on it.
     */
    public static void updateLicenseNotifyDetail(final String isNotifiedonLicenseExp, final boolean isNotifyAdmin, final boolean isNotifyEmailIds, final String[] notifyMailIdsArr) throws Exception {
        try {
            final String licenseExpiryNotify = PMPUtils.getGeneralsettingOption("LICENSEEXPIRYNOTIFY");
            boolean isAdminNotified = false;
            boolean isEmailIdsNotified = false;
            String notifyMailIds = null;
            if (notifyMailIdsArr != null && notifyMailIdsArr.length != 0) {
                // For example, {"a", "b"} becomes "a,b". A null or empty array leaves
                // notifyMailIds null.
                notifyMailIds = StringUtils.join((Object[])notifyMailIdsArr, ",");
            }
            final String notifiedMailIds = getLicenseNotifiedMailIds();
            if ("true".equals(licenseExpiryNotify)) {
                isAdminNotified = isNotifiedonLicenseExp("ADMIN");
                isEmailIdsNotified = isNotifiedonLicenseExp("EMAILIDS");
            }
            if (!isNotifiedonLicenseExp.equals(licenseExpiryNotify)) {
                PMPUtils.generalSetting("LICENSEEXPIRYNOTIFY", isNotifiedonLicenseExp);
            }
            if ("false".equals(isNotifiedonLicenseExp)) {
                final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
                dataObj.deleteRows("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
                PersistenceHandler.persistence.update(dataObj);
            }
            else if (isAdminNotified != isNotifyAdmin || isEmailIdsNotified != isNotifyEmailIds || (notifiedMailIds != null && !notifiedMailIds.equals(notifyMailIds))) {
                licenseExpNotifyDetails(isNotifyAdmin, isNotifyEmailIds, notifyMailIds);
            }
        }
        catch (final Exception ex) {
            PMPReportUtils.log.log(Level.FINEST, ex.getMessage(), ex);
        }
    }
    
    public static String getLicenseNotifiedMailIds() throws Exception {
        String emailIds = null;
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
        if (dataObj.containsTable("Ptrx_LicenseExpNotifyDetail")) {
            emailIds = (String)dataObj.getValue("Ptrx_LicenseExpNotifyDetail", "MAILIDTONOTIFY", (Criteria)null);
        }
        return emailIds;
    }
    
    /**
     * Collects the distinct user ids of super-admin owners of the given accounts. Returns an empty
     * list when nothing matches or the query fails.
     */
    public static ArrayList getSuperAdminOwnerList(final Long[] accountIdArr) throws Exception {
        final ArrayList ownerIdList = new ArrayList();
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl((Table)new Table("AaaLogin", "AaaLogin"));
            query.addJoin(new Join((Table)new Table("AaaLogin", "AaaLogin"), (Table)new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), (Object)Column.getColumn("Ptrx_Owner", "USERID"), 0), 2));
            query.addJoin(new Join((Table)new Table("AaaLogin", "AaaLogin"), (Table)new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), (Object)Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            query.addJoin(new Join((Table)new Table("AaaLogin", "AaaLogin"), (Table)new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), (Object)Column.getColumn("Ptrx_SuperAdmin", "USERID"), 0), 2));
            query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), (Object)accountIdArr, 8).and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), (Object)true, 0)));
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                try (final DataSet dataSet = selectQueryUtil.execute(query, true)) {
                    while (dataSet.next()) {
                        // Column 1 is the only selected column, USER_ID aliased as USERID.
                        final Long userId = dataSet.getLong(1);
                        // An owner of several matching accounts comes back once per account, so
                        // repeats are skipped.
                        if (!ownerIdList.contains(userId)) {
                            ownerIdList.add(userId);
                        }
                    }
                }
            }
        }
        catch (final Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return ownerIdList;
    }
    
    /**
     * Yields an empty list instead of throwing when the lookup fails.
     */
    public static ArrayList getCriteriaGroupResourceIds(final Long userId, final Long resGrpId) throws Exception {
        PMPReportUtils.log.log(Level.FINEST, "Going to fetch the list of resources for the group : {0}", resGrpId);
        ArrayList resourceIdList = new ArrayList();
        try {
            resourceIdList = PMPNotificationUtils.getCriGrpAccIds(userId, resGrpId, true);
        }
        catch (final Exception exc) {
            PMPReportUtils.log.log(Level.FINEST, exc.getMessage(), exc);
        }
        return resourceIdList;
    }
    
    /**
     * False when the account's resource has no agent-port row or the query fails. If several rows
     * match, only the first is read.
     */
    public static boolean isAccountOneWayAgent(final Long accId) {
        boolean isoneway = false;
        try {
            DataObject obj = null;
            final SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Resource"));
            final Column col1 = new Column("Ptrx_ResourceAgentPort", "*");
            query.addSelectColumn(col1);
            Join join = new Join("Ptrx_Resource", "Ptrx_ResourceAgentPort", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            join = new Join("Ptrx_Resource", "Ptrx_Account", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            final Criteria cr = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), (Object)accId, 0);
            query.setCriteria(cr);
            obj = PersistenceHandler.persistence.get((SelectQuery)query);
            if (obj.containsTable("Ptrx_ResourceAgentPort")) {
                final Row row = obj.getRow("Ptrx_ResourceAgentPort");
                isoneway = (boolean)row.get("ISONEWAYAGENT");
            }
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return isoneway;
    }
    
    /**
     * Verified means no status row for this schedule is still "NOTCHECKED". Errors report false,
     * not true.
     */
    public static boolean isScheduleAgentAccountVerified(final Long agentScheduleId) {
        try {
            DataObject obj = null;
            final SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_PMPAgentScheduleStatus"));
            final Column col1 = new Column("Ptrx_PMPAgentScheduleStatus", "*");
            query.addSelectColumn(col1);
            Criteria cr = new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "AGENT_SCHEDULE_ID"), (Object)agentScheduleId, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "SCHEDULE_STATUS"), (Object)"NOTCHECKED", 0));
            query.setCriteria(cr);
            obj = PersistenceHandler.persistence.get((SelectQuery)query);
            boolean isVerified = true;
            if (obj.containsTable("Ptrx_PMPAgentScheduleStatus")) {
                isVerified = false;
            }
            return isVerified;
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return false;
        }
    }
    
    public static boolean isScheduleAvailableForTask(final String scheduleName) throws Exception {
        boolean isScheduleAvailable = false;
        isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(scheduleName);
        return isScheduleAvailable;
    }
    
    /**
     * The schedule name is keyed by group id, so group 42 gives "RESGRPINTEGRITYCHECK_42". A new
     * schedule is built only when no task input already uses that name. Failures are logged, not
     * rethrown.
     */
    public static void setResourceGroupIntegrityCheck(final Long groupId) throws Exception {
        try {
            final boolean isScheduleAvailable = isScheduleAvailableForTask("RESGRPINTEGRITYCHECK_" + groupId);
            if (!isScheduleAvailable) {
                // Clears any leftover schedule with the same name before it is recreated.
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("RESGRPINTEGRITYCHECK_" + groupId, false, 0);
                final String groupName = PMPUtils.getGroupName(groupId);
                final ScheduleUtil scheduleUtil = new ScheduleUtil();
                final ScheduleContext scheduleContext = scheduleUtil.constructScheduleContext();
                final String schName = "RESGRPINTEGRITYCHECK_" + groupId;
                scheduleContext.setScheduleName(schName);
                scheduleContext.setWorkFlowName("ResourceGroupDemandCheckFlow");
                final Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
                final String loginUser = PasstrixliteUtil.getLoginName();
                final Long loginUserId = PersistenceHandler.getUserId(loginUser);
                String modGroupName = groupName;
                // Ties the new schedule instance to the user who triggered it.
                AuditUtils.addScheduleUserMapping(instanceID, loginUserId, schName);
                final String msg = "jsp.ViewScheduleDetails.ResourceGroupIntegrity_check_for";
                // For "Default Group", the owner's audit name is appended to the display name,
                // giving "Default Group (owner)".
                if ("Default Group".equals(groupName)) {
                    final Long ownerId = PMPUtils.getGroupOwnerID(groupId);
                    final String ownerName = PMPUtils.getUserAuditName(ownerId);
                    modGroupName = modGroupName + " (" + ownerName + ")";
                }
                ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 105, true, modGroupName, true);
                ViewScheduleDetails.addScheduleGroupMapping(instanceID, groupId);
                final String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                // The audit entry uses the plain group name, without the owner suffix.
                PersistenceHandler.resourceAudit(String.valueOf(groupName) + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceGroupDemandCheckTriggered, I18NUtil.getMsg("java.reports.IntegrityCheck.Integrity_check_audit_logs"));
            }
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
    /**
     * Returns group ids, or maps keyed "GROUPID" and "GROUPTYPE" when types are wanted. Returns
     * null on failure, unlike the other lookups here, which return empty lists.
     */
    public static ArrayList getPmpResourceGroupIds(final boolean isGroupTypeNeeded) throws Exception {
        try {
            final ArrayList groupList = new ArrayList();
            new Column("Ptrx_ResourceGroup", "GROUPID");
            final Column groupNameCol = new Column("Ptrx_ResourceGroup", "GROUPNAME");
            // Rows are selected by comparing GROUPNAME with "Default Group".
            final Criteria crit = new Criteria(groupNameCol, (Object)"Default Group", 1);
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
            final Iterator rowIterator = dataObj.getRows("Ptrx_ResourceGroup");
            while (rowIterator.hasNext()) {
                final Row row = (Row)rowIterator.next();
                final Long groupId = (Long)row.get("GROUPID");
                final Long groupType = (Long)row.get("GROUPTYPE");
                if (!groupList.contains(groupId)) {
                    if (isGroupTypeNeeded) {
                        final HashMap<String, Long> groupIdAndTypeMap = new HashMap<String, Long>();
                        groupIdAndTypeMap.put("GROUPID", groupId);
                        groupIdAndTypeMap.put("GROUPTYPE", groupType);
                        groupList.add(groupIdAndTypeMap);
                    }
                    else {
                        groupList.add(groupId);
                    }
                }
            }
            return groupList;
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }
}
