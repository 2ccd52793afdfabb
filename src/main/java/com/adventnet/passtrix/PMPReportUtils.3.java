package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.entity.certificates.CertificateListPciReportView;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for report pages: stored credential links for mail, RADIUS and Vasco settings,
 * HTML section fragments, and audit, certificate and sharing lookups. Most methods log failures at
 * FINEST and return an empty or partial result rather than throwing.
 */
public class PMPReportUtils {

    private static Logger log;

    static {
        PMPReportUtils.log = Logger.getLogger(PMPReportUtils.class.getName());
    }

    /**
     * Keeps one credential row per mail setting: existing rows for the id are deleted before the
     * new row is added. Failures are logged at FINEST and swallowed, so callers never receive the
     * declared exception.
     */
    public static void setMailAuthCredential(final Long mailSettingId, final Long resId, final Long accId) throws Exception {
        try {
            final Column column = new Column("Ptrx_MailSettingAuthDetails", "MAILID");
            final Criteria crit = new Criteria(column, mailSettingId, 0);
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailSettingAuthDetails", crit);
            // containsTable serves as the test for whether any rows matched.
            if (dataObj.containsTable("Ptrx_MailSettingAuthDetails")) {
                deleteMailAuthCredential(mailSettingId);
            }
            final DataObject dobj = PersistenceHandler.getNewDO();
            final Row actionRow = new Row("Ptrx_MailSettingAuthDetails");
            actionRow.set("MAILID", mailSettingId);
            actionRow.set("RESOURCEID", resId);
            actionRow.set("ACCOUNTID", accId);
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.update(dobj);
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    public static void deleteMailAuthCredential(final Long mailSettingId) throws Exception {
        try {
            Criteria cr = null;
            cr = new Criteria(new Column("Ptrx_MailSettingAuthDetails", "MAILID"), mailSettingId, 0);
            PersistenceHandler.delete(cr);
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * True when at least one auth row exists for the mail setting. Lookup failures propagate here,
     * unlike in the setters above.
     */
    public static boolean isPMPAccountForMail(final Long mailSettingId) throws Exception {
        boolean isPMPAccountForMail = false;
        final DataObject schObj = PersistenceHandler.getObjects("Ptrx_MailSettingAuthDetails", "MAILID", mailSettingId);
        if (schObj.containsTable("Ptrx_MailSettingAuthDetails")) {
            isPMPAccountForMail = true;
        }
        return isPMPAccountForMail;
    }

    /**
     * If several rows match, the last row's ids win. No match, or a failure, gives an empty table.
     * Hashtable refuses null values, so a row with a null id stops the loop through the catch.
     */
    public static Hashtable getMailSettingCredential(final Long mailSettingId) throws Exception {
        final Hashtable mailSetingCred = new Hashtable<>();
        try {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_MailSettingAuthDetails"));
            final Column column = new Column("Ptrx_MailSettingAuthDetails", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_MailSettingAuthDetails", "MAILID"), mailSettingId, 0);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator iterator = obj.getRows("Ptrx_MailSettingAuthDetails");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long resId = (Long) row.get("RESOURCEID");
                final Long accId = (Long) row.get("ACCOUNTID");
                mailSetingCred.put("RESOURCEID", resId);
                mailSetingCred.put("ACCOUNTID", accId);
            }
            return mailSetingCred;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return mailSetingCred;
        }
    }

    /**
     * Same shape as the mail lookup, keyed by RADIUS server name.
     */
    public static Hashtable getRadiusConfigCredential(final String serverName) throws Exception {
        final Hashtable radiusConfigCred = new Hashtable<>();
        try {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RadiusConfig"));
            final Column column = new Column("Ptrx_RadiusConfig", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_RadiusConfig", "RADIUSSERVER"), serverName, 0);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator it = obj.getRows("Ptrx_RadiusConfig");
            while (it.hasNext()) {
                final Row rw = (Row) it.next();
                final Long resId = (Long) rw.get("RESOURCEID");
                final Long accId = (Long) rw.get("ACCOUNTID");
                radiusConfigCred.put("RESOURCEID", resId);
                radiusConfigCred.put("ACCOUNTID", accId);
            }
            return radiusConfigCred;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return radiusConfigCred;
        }
    }

    public static boolean isPMPAccountForRadius(final String serverName) throws Exception {
        boolean isPMPAccountForRadius = false;
        final DataObject schObj = PersistenceHandler.getObjects("Ptrx_RadiusConfig", "RADIUSSERVER", serverName);
        if (schObj.containsTable("Ptrx_RadiusConfig")) {
            isPMPAccountForRadius = true;
        }
        return isPMPAccountForRadius;
    }

    public static boolean isPMPAccountForVasco(final String serverName) throws Exception {
        boolean isPMPAccount = false;
        final DataObject schObj = PersistenceHandler.getObjects("Ptrx_VascoAccountConfig", "VASCOSERVER", serverName);
        if (schObj.containsTable("Ptrx_VascoAccountConfig")) {
            isPMPAccount = true;
        }
        return isPMPAccount;
    }

    /**
     * Same shape as the mail lookup, keyed by Vasco server name.
     */
    public static Hashtable getVascoConfigCredential(final String serverName) {
        final Hashtable vascoConfigCred = new Hashtable<>();
        try {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_VascoAccountConfig"));
            final Column column = new Column("Ptrx_VascoAccountConfig", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_VascoAccountConfig", "VASCOSERVER"), serverName, 0);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator it = obj.getRows("Ptrx_VascoAccountConfig");
            while (it.hasNext()) {
                final Row rw = (Row) it.next();
                final Long resId = (Long) rw.get("RESOURCEID");
                final Long accId = (Long) rw.get("ACCOUNTID");
                vascoConfigCred.put("RESOURCEID", resId);
                vascoConfigCred.put("ACCOUNTID", accId);
            }
            return vascoConfigCred;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return vascoConfigCred;
        }
    }

    /**
     * Returns only the opening of a collapsible section: the header row plus the open cell of the
     * hidden row. The caller must append the content and close the td, tr and table. The count
     * badge is red when count is non-zero and green at zero. id names both the hidden row and,
     * with "_img" added, the toggle icon cell, so it must be unique on the page.
     */
    public static String getSwipeTable(final String linkheading, final String heading, final int count, final String id, final String styleClass, final String swipeHeadSize) throws Exception {
        String color = "#bf0303";
        if (count == 0) {
            color = "#76b103";
        }
        final String countStr = "" + count;
        final StringBuffer strBuff = new StringBuffer();
        final String table1 = "<table class='" + styleClass + "' align='center' width='99%' cellspacing='0' cellpadding='0' ><tr pam-data-action=\"toggleObjClass(this,'','sectionheadbg');hideShow('" + id + "'); toggleClass('" + id + "_img','swipeclose_big','swipeopen_big');\" ><td  id='" + id + "_img' class='swipeclose_big'   width='2%'></td><td class='sectionhead1' valign='middle' nowrap width='10%'  ><b style='cursor:pointer;'>";
        strBuff.append(table1);
        strBuff.append(linkheading);
        strBuff.append("</b></td><td width='84%'  align='left' class='section1Desc' ><b style='cursor:pointer;'>");
        strBuff.append(heading);
        strBuff.append("</b></td><td align='right' valign='top' width='5%' ><div style='vertical-align:top;padding-bottom:3px;padding-top:3px;text-align:right;color:#ffffff;padding-right:4px;font:Bold 12px Open Sans;background-color:" + color + ";' >");
        strBuff.append(countStr);
        strBuff.append("</div></td>");
        strBuff.append("</tr><tr id='" + id + "' class='hide' ><td valign='bottom' ></td><td style='padding-top:10px;padding-bottom:5px;padding-right:2px;padding-left2px;' colspan='3' >");
        return strBuff.toString();
    }

    /**
     * Like getSwipeTable, this leaves the content cell, row and table open for the caller to
     * close.
     */
    public static String getSectionTable(final String linkheading, final String heading, final String styleClass, final String contentfont) throws Exception {
        final StringBuffer strBuff = new StringBuffer();
        strBuff.append("<table align='center' width='100%'  class='border_box_grey' cellspacing='0' cellpadding='0' ><tr class='" + styleClass + "' height='25' ><td  width='12'>&nbsp;</td><td valign='top' nowrap width='95' class='" + contentfont + "'  >");
        strBuff.append(linkheading);
        strBuff.append("</td><td  align='left' class='patch_dfont' >");
        strBuff.append(heading);
        strBuff.append("</td>");
        strBuff.append("</tr><tr><td valign='bottom' ></td><td style='padding:4px;' colspan='2' >");
        return strBuff.toString();
    }

    public static Hashtable getUserDetailsReport(final String operationType) throws Exception {
        final String auditTableName = MSPUtil.getAuditTableName();
        final Table baseTable = new Table(auditTableName);
        final SelectQuery subQuery = new SelectQueryImpl(baseTable);
        subQuery.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "NAME"));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "REASON"));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "USERNAME"));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"));
        final Criteria userModifiedCriteria = new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + operationType + "*", 2);
        final Criteria roleChangedCriteria = new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*Role Changed*", 2);
        // For the user-modified operation, role-change entries are included too. Any other
        // operation type matches only its own text, wrapped in asterisks on both sides.
        subQuery.setCriteria(operationType.equals(AuditConstants.userModified) ? userModifiedCriteria.or(roleChangedCriteria) : userModifiedCriteria);
        // The "N/A" resource filter is added on top of whichever criteria was set above.
        subQuery.setCriteria(subQuery.getCriteria().and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0)));
        // Only PostgreSQL gets an ordered subquery. The outer GROUP BY still reduces the result to
        // one row per NAME and USERNAME pair.
        if (PersistenceHandler.isPGSQL) {
            subQuery.addSortColumn(new SortColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), true));
        }
        final String derivedTableName = "Audit";
        final SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME"));
        final Column lastAccessedTimeColumn = Column.getColumn(derivedTableName, "LASTACCESSEDTIME").maximum();
        // 91 is the JDBC code java.sql.Types.DATE, so the maximum is typed as a date.
        lastAccessedTimeColumn.setType(91);
        lastAccessedTimeColumn.setColumnAlias("LASTACCESSEDTIME");
        // The maximum access time is selected and sorted on only for MSSQL. On other databases
        // each row holds just NAME and USERNAME, so indexes 1 and 2 stay valid either way.
        if (PersistenceHandler.isMSSQL) {
            finalQuery.addSelectColumn(lastAccessedTimeColumn);
        }
        final List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "NAME"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERNAME"), false));
        finalQuery.setGroupByClause(new GroupByClause(groupByList));
        finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "USERNAME"), true, false, null));
        if (PersistenceHandler.isMSSQL) {
            finalQuery.addSortColumn(new SortColumn(lastAccessedTimeColumn, true, false, null));
        }
        final Hashtable resultHashTable = new Hashtable<>();
        try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             final DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
            // The organisation id comes from the current thread, so this must run on a thread
            // where it has been set.
            final Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            int i = 0;
            while (dataSet.next()) {
                // Column 1 of the final query is the derived NAME and column 2 is USERNAME. So
                // NAME is stored under the USERNAME key, and USERNAME drives the user-id and role
                // lookup.
                final String userName = dataSet.getString(1);
                final String name = dataSet.getString(2);
                final Long usrId = MSPUtil.getUserId(name, orgId);
                String roleName = PMPUserUtil.getUserRoleDisplayName(usrId);
                // A user with no current role is looked up in the newest user-deleted audit entry,
                // which gives "-" when there is none.
                if (roleName == null) {
                    roleName = getDeletedUserRole(name);
                }
                // Entries are numbered from 0 with no count key, so readers walk USERNAME0,
                // USERNAME1, and so on until a key is missing. Hashtable rejects null values, so a
                // null name or role ends the loop through the catch, and only earlier entries are
                // kept.
                resultHashTable.put("USERNAME" + i, userName);
                resultHashTable.put("ROLE" + i, roleName);
                ++i;
            }
        }
        catch (Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return resultHashTable;
    }

    /**
     * Returns the role of a removed user as recorded in the REASON column of that user's newest
     * user-deleted audit entry. Gives "-" when there is no such entry or the query fails.
     */
    public static String getDeletedUserRole(final String userName) throws Exception {
        final String auditTableName = MSPUtil.getAuditTableName();
        final String operationType = "*" + AuditConstants.userDeleted + "*";
        final Table baseTable = new Table(auditTableName);
        final SelectQuery subQuery1 = new SelectQueryImpl(baseTable);
        subQuery1.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
        subQuery1.addSelectColumn(Column.getColumn(auditTableName, "AUDITID"));
        final SelectQuery subQuery2 = new SelectQueryImpl(baseTable);
        subQuery2.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
        // subQuery2 yields the latest LASTACCESSEDTIME among that user's delete entries. subQuery1
        // picks the AUDITID stamped with exactly that time, and the final query reads that row.
        final Column lastAccessTimeColumn = Column.getColumn(auditTableName, "LASTACCESSEDTIME").maximum();
        lastAccessTimeColumn.setType(91);
        subQuery2.addSelectColumn(lastAccessTimeColumn);
        subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 2).and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0)).and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0)));
        final List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), false));
        subQuery2.setGroupByClause(new GroupByClause(groupByList));
        subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 2).and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0)).and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0)).and(new Criteria(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), new DerivedColumn("DerivedColAlias1", subQuery2), 0)));
        final SelectQuery finalQuery = new SelectQueryImpl(baseTable);
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "NAME"));
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "REASON"));
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "USERNAME"));
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"));
        finalQuery.setCriteria(new Criteria(Column.getColumn(auditTableName, "AUDITID"), new DerivedColumn("DerivedColAlias2", subQuery1), 0));
        String roleName = "-";
        try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             final DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
            while (dataSet.next()) {
                // Column 2 is REASON. If several entries share the latest time, the last row read
                // wins.
                roleName = dataSet.getString(2);
                // A literal "null" text is shown as "-", the same as a missing role.
                if ("null".equals(roleName)) {
                    roleName = "-";
                }
            }
        }
        catch (Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return roleName;
    }

    /**
     * Maps each configuration key containing PURGE to a localized sentence. A value of "-1" gives
     * the not-purged message; any other value is passed into the purge-interval message.
     */
    public static Hashtable getAuditPurgeForReport() throws Exception {
        final Hashtable auditPurgeDetails = new Hashtable<>();
        try {
            final String critVar = "*PURGE*";
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Configuration"));
            final Column column = new Column("Ptrx_Configuration", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), critVar, 2);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator iterator = obj.getRows("Ptrx_Configuration");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final String auditType = (String) row.get("CONFKEY");
                String purgeDay = (String) row.get("CONFVALUE");
                if (!"-1".equals(purgeDay)) {
                    purgeDay = I18NUserUtil.getMsg("java.PMPReportUtils.Audit_record_is_purged_every", purgeDay);
                }
                else {
                    purgeDay = I18NUserUtil.getMsg("java.PMPReportUtils.Audit_record_is_not_purged");
                }
                auditPurgeDetails.put(auditType, purgeDay);
            }
            return auditPurgeDetails;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return auditPurgeDetails;
        }
    }

    /**
     * Unlike the other builders, this returns null on failure, so callers must check for null.
     * Indexes follow the view query's column order: 1 account name, 2 resource name, 3 resource
     * type, 4 account id, 5 resource id.
     */
    public static Hashtable getCertificateAccounts() {
        final SelectQuery certificateListViewSQLQuery = CertificateListPciReportView.getCertificateListViewSQLQuery();
        final Hashtable resultHashTable = new Hashtable<>();
        try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             final DataSet dataSet = selectQueryUtil.execute(certificateListViewSQLQuery)) {
            int index = 0;
            while (dataSet.next()) {
                final String accountName = dataSet.getString(1);
                final Long resourceId = dataSet.getLong(5);
                final Long accountId = dataSet.getLong(4);
                final String resourceName = dataSet.getString(2);
                final String resourceType = dataSet.getString(3);
                resultHashTable.put("RNAME" + index, resourceName);
                resultHashTable.put("ANAME" + index, accountName);
                resultHashTable.put("RID" + index, resourceId);
                resultHashTable.put("AID" + index, accountId);
                resultHashTable.put("RTYPE" + index, resourceType);
                ++index;
            }
        }
        catch (Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
            return null;
        }
        return resultHashTable;
    }

    /**
     * Super admins are filtered out of all three shared lists with getFilterdArrayList and then
     * appended to the complete list, so they show under MANAGE.
     */
    public static Hashtable getUsersByPermission(final Long accId, final Long resId) throws Exception {
        final Hashtable hash = new Hashtable<>();
        try {
            ArrayList readOnlyUsers = getAccountSharedUsers(accId, resId, "readonly", false, false);
            ArrayList readWriteUsers = getAccountSharedUsers(accId, resId, "readwrite", false, false);
            ArrayList completeUsers = getAccountSharedUsers(accId, resId, "complete", false, false);
            final ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds();
            readOnlyUsers = PMPNotificationUtils.getFilterdArrayList(readOnlyUsers, superAdminUsers);
            readWriteUsers = PMPNotificationUtils.getFilterdArrayList(readWriteUsers, superAdminUsers);
            completeUsers = PMPNotificationUtils.getFilterdArrayList(completeUsers, superAdminUsers);
            completeUsers.addAll(superAdminUsers);
            String viewUsers = "";
            String viewModifyUsers = "";
            String manageUsers = "";
            final int readOnlyUsersSize = readOnlyUsers.size();
            // Names are joined with " , ". An empty list is replaced by the localized no-users
            // text further down.
            for (int k = 0; k < readOnlyUsersSize; ++k) {
                if (k == 0) {
                    viewUsers += readOnlyUsers.get(k);
                }
                else {
                    viewUsers = viewUsers + " , " + readOnlyUsers.get(k);
                }
            }
            final int readWriteUsersSize = readWriteUsers.size();
            for (int k = 0; k < readWriteUsersSize; ++k) {
                if (k == 0) {
                    viewModifyUsers += readWriteUsers.get(k);
                }
                else {
                    viewModifyUsers = viewModifyUsers + " , " + readWriteUsers.get(k);
                }
            }
            // count ends equal to the size of the complete list, so it serves the same purpose as
            // the size checks for the other two lists.
            int count = 0;
            for (int completeUsersSize = completeUsers.size(), k = 0; k < completeUsersSize; ++k, ++count) {
                if (k == 0) {
                    manageUsers += completeUsers.get(k);
                }
                else {
                    manageUsers = manageUsers + " , " + completeUsers.get(k);
                }
            }
            if (readWriteUsersSize == 0) {
                viewModifyUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
            }
            if (readOnlyUsersSize == 0) {
                viewUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
            }
            if (count == 0) {
                manageUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
            }
            hash.put("READONLY", viewUsers);
            hash.put("READWRITE", viewModifyUsers);
            hash.put("MANAGE", manageUsers);
        }
        catch (Exception exc) {
            // On failure, all three entries get fixed English text instead of the localized
            // message.
            PMPReportUtils.log.log(Level.FINEST, exc.getMessage(), exc);
            hash.put("READONLY", "No users available");
            hash.put("READWRITE", "No users available");
            hash.put("MANAGE", "No users available");
        }
        return hash;
    }

}
