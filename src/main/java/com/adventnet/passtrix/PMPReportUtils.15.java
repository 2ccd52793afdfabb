package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.fw.tree.TreeNode;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

public class PMPReportUtils {

    private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

    /**
     * Builds one entry per account, keyed by resource id, holding accId, accName, lastAccessed and
     * lastModified. Any failure is logged and null is returned.
     */
    public static MultiMap getAllAccountDetails() {
        try {
            MultiMap resultMap = new MultiHashMap();

            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
            query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0), 1));
            query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), 0), 1));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
            // MAX per group gives the latest access time. 91 is java.sql.Types.DATE.
            Column timeStampColumn = Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP").maximum();
            timeStampColumn.setType(91);
            query.addSelectColumn(timeStampColumn);

            timeStampColumn = Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP").maximum();
            timeStampColumn.setType(91);
            query.addSelectColumn(timeStampColumn);
            // Every non-aggregated select column must be grouped, so each account produces a
            // single row.
            List<GroupByColumn> groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
            query.setGroupByClause(new GroupByClause(groupByList));
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), true, false, null));
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query);) {
                while (dataSet.next()) {
                    // Result indexes follow the select order: 1 resource id, 2 account id, 3 login
                    // name, 4 latest access, 5 latest password history entry.
                    Hashtable resultHash = new Hashtable<>();
                    String temp = "";
                    resultHash.put("accId", dataSet.getString(2));
                    resultHash.put("accName", dataSet.getString(3));

                    Timestamp timeStamp = dataSet.getResultSetAdapter().getTimestamp(4);
                    if (timeStamp != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                        temp = dateFormat.format(timeStamp);
                    } else {
                        // No matching timestamp is shown as "N/A" rather than left empty.
                        temp = "N/A";
                    }
                    resultHash.put("lastAccessed", temp);

                    timeStamp = dataSet.getResultSetAdapter().getTimestamp(5);
                    if (timeStamp != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                        temp = dateFormat.format(timeStamp);
                    } else {
                        temp = "N/A";
                    }
                    resultHash.put("lastModified", temp);

                    // A MultiHashMap keeps several accounts under the same resource id instead of
                    // overwriting them.
                    resultMap.put(dataSet.getLong(1), resultHash);
                }
            }
            return resultMap;
        } catch (Exception exception) {
            log.log(Level.INFO, "Exception Occured at PMPReportUtils.getAllAccountDetails : {0}", new Object[]{exception.getMessage()});
            log.log(Level.FINEST, "Exception Occured at PMPReportUtils.getAllAccountDetails : {0} {1}", new Object[]{exception.getMessage(), exception});
        }
        return null;
    }

    /**
     * Returns an empty list when the query yields no account rows.
     */
    public static ArrayList<Long> getAllAccountIds() throws Exception {
        ArrayList<Long> accountIds = new ArrayList<>();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
        queryImpl.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        if (dObj.containsTable("Ptrx_Account")) {
            Iterator it = dObj.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                accountIds.add((Long) r.get("ACCOUNTID"));
            }
        }
        return accountIds;
    }

    /**
     * Returns a count per account id for audit rows whose operation type matches operationType.
     * Every given id is first set to 0, so accounts with no matching audit rows still appear. A
     * failure while running the query is only logged and leaves those zeros in place. A failure
     * while building the query returns null.
     */
    public static HashMap getPassActivityDetails(String operationType, ArrayList<Long> accIds) throws Exception {
        HashMap resultHash = new HashMap<>();
        int size = accIds.size();
        for (int i = 0; i < size; i++) {
            resultHash.put(accIds.get(i), 0);
        }
        try {
            // Wrapped for a wildcard match. The equality checks below compare against this wrapped
            // form, so this must run before them.
            operationType = "*" + operationType + "*";
            int count = 0;

            String auditTableName = MSPUtil.getAuditTableName();

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));

            Column col1 = new Column(auditTableName, "AUDITID");

            col1 = col1.count();

            Column col2 = new Column(auditTableName, "ACCOUNTID");

            ArrayList colList = new ArrayList<>();
            colList.add(col1);
            colList.add(col2);

            queryImpl.addSelectColumns(colList);

            Join join = null;

            join = new Join(auditTableName, "Ptrx_AuditConfiguration", new String[]{"OPERATIONTYPE"}, new String[]{"CONF_ID"}, 2);

            queryImpl.addJoin(join);

            Criteria criteria = null;

            criteria = new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 2);
            // A password-change report also counts certificate changes.
            if (operationType.equals("*" + I18NUtil.getMsg("java.ReportUtil.Password_Changed") + "*")) {
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.ResourceUtils.Certificate_Changed") + "*", 2);
            }
            // A password-retrieval report also counts file, license and key retrievals.
            if (operationType.equals("*" + I18NUtil.getMsg("java.PMPUtils.Password_Retrieved") + "*")) {
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.AuditConstants.File_Retrieved") + "*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.AuditConstants.License_Retrieved") + "*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.AuditConstants.Key_Retrieved") + "*", 2);
            }
            // Limits the count to the requested accounts, on top of the operation-type conditions
            // built above.
            criteria = criteria.and(new Column(auditTableName, "ACCOUNTID"), accIds.toArray(new Long[0]), 8);

            queryImpl.setCriteria(criteria);

            List groupList = new ArrayList<>();
            groupList.add(new Column(auditTableName, "ACCOUNTID"));

            GroupByClause gr = new GroupByClause(groupList);
            queryImpl.setGroupByClause(gr);

            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(queryImpl);) {
                while (dataSet.next()) {
                    // Column 1 is the COUNT of AUDITID and column 2 is ACCOUNTID, following the
                    // select order.
                    count = dataSet.getResultSetAdapter().getInt(1);
                    resultHash.put(dataSet.getLong(2), count);
                }
            } catch (Exception exception) {
                log.log(Level.INFO, exception.getMessage());
                log.log(Level.FINEST, exception.getMessage(), exception);
            }
            return resultHash;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the role tree depth-first and appends the display text of each permitted leaf to
     * features, returning the same list. A category disabled for this build or org prunes its
     * whole subtree.
     */
    public static ArrayList getXlsRoleFeaturesList(TreeNode treeNode, List<Long> indices, ArrayList features) throws Exception {
        RoleConstants.TreeNodeData dataNode = (RoleConstants.TreeNodeData) treeNode.getData();
        long uniqueNodeIndex = dataNode.uniqueNodeIndex;
        String categoryLabel = dataNode.categoryLabel;

        if (!MSPUtil.isMSPEnabled && RoleConstants.CATEGORIES_DISABLED_IN_NON_MSP_BUILD.contains(categoryLabel)) {
            return features;
        }

        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && RoleConstants.CATEGORIES_DISABLED_IN_CLIENT_ORG.contains(categoryLabel)) {
            return features;
        }

        // Index 1 is never filtered by indices, so the walk always proceeds past that node.
        if (uniqueNodeIndex != 1L && !indices.contains(uniqueNodeIndex)) {
            return features;
        }

        Iterator childIterator = treeNode.children();
        // Checked before the loop consumes the iterator; only leaf nodes contribute a feature.
        boolean hasChildren = childIterator.hasNext();

        if (!hasChildren) {
            features.add(RoleTree.getCategoryDisplayText(Long.valueOf(uniqueNodeIndex)));
        }
        while (childIterator.hasNext()) {
            features = getXlsRoleFeaturesList((TreeNode) childIterator.next(), indices, features);
        }
        return features;
    }

    /**
     * When no purge settings exist, each purge key is filled with a localized "not configured"
     * message, so callers always find all three keys.
     */
    public static Hashtable getAuditPurgeSettingReport() throws Exception {
        Hashtable auditPurgeDetails = getAuditPurgeForReport();
        if (auditPurgeDetails.size() == 0) {
            auditPurgeDetails.put("RESOURCE_AUDIT_PURGE", I18NUserUtil.getMsg("java.PciReportUtil.Resource_audit_record_is_not"));
            auditPurgeDetails.put("USER_AUDIT_PURGE", I18NUserUtil.getMsg("java.PciReportUtil.User_audit_record_is_not"));
            auditPurgeDetails.put("TASK_AUDIT_PURGE", I18NUserUtil.getMsg("java.PciReportUtil.Task_audit_record_is_not"));
        }
        return auditPurgeDetails;
    }

    /**
     * Returns null when orgId is null or reportType is neither name. The MSP org itself gets the
     * bare report name; every other org gets it suffixed with its id, e.g. "EXPIRYREPORT" with
     * orgId 7 gives "EXPIRYREPORT_7".
     */
    private static String generateScheduleName(String reportType, Long orgId) {
        if (orgId == null) {
            return null;
        }
        Long mspOrgId = MSPUtil.getMSPOrgId();
        String outOfSyncReport = "OUTOFSYNCREPORT";
        String passExpiryReport = "EXPIRYREPORT";
        String scheduleName = null;
        if (orgId.equals(mspOrgId)) {
            if (outOfSyncReport.equals(reportType)) {
                return outOfSyncReport;
            }
            if (passExpiryReport.equals(reportType)) {
                return passExpiryReport;
            }
            return null;
        }
        if (outOfSyncReport.equals(reportType)) {
            scheduleName = outOfSyncReport + "_" + orgId;
        }
        if (passExpiryReport.equals(reportType)) {
            scheduleName = passExpiryReport + "_" + orgId;
        }
        return scheduleName;
    }

}
