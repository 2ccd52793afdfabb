/*
 * Builds, without running it, a report query that lists audit entries for account modifications
 * and for password changes logged with the user name 'N/A'. An inner query joins resources to the
 * audit table and to the audit configuration, which supplies the readable operation label, and
 * keeps only the matching rows. The audit table's physical name is looked up at call time. That
 * query is then wrapped as a derived table, and its nine columns are selected again under the same
 * aliases. Any exception during building gives null instead of a query, so callers must check for
 * it.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PasswordsModifiedAuditForPCIQuery - Password Modified Audit For PCI
 */
public class PasswordsModifiedAuditForPCIQuery {

    private static final Logger LOGGER = Logger.getLogger(PasswordsModifiedAuditForPCIQuery.class.getName());

    /**
     * <p>The total SQL Query:
     * </p> <pre><code>
     *   SELECT
     *     "PTRX_PASSAUDREPORT"."RESOURCENAME" AS "RESOURCENAME",
     *     "PTRX_PASSAUDREPORT"."LOGINNAME" AS "LOGINNAME",
     *     "PTRX_PASSAUDREPORT"."OPERATEDBY" AS "OPERATEDBY",
     *     "PTRX_PASSAUDREPORT"."IPADDRESS" AS "IPADDRESS",
     *     "PTRX_PASSAUDREPORT"."OPERATIONTYPE" AS "OPERATIONTYPE",
     *     "PTRX_PASSAUDREPORT"."LASTACCESSEDTIME" AS "LASTACCESSEDTIME",
     *     "PTRX_PASSAUDREPORT"."REASON" AS "REASON",
     *     "PTRX_PASSAUDREPORT"."LUSER" AS "LUSER",
     *     "PTRX_PASSAUDREPORT"."USERNAME" AS "USERNAME"
     *   FROM (
     *     SELECT
     *       "Ptrx_UserAudit"."RESOURCENAME" AS "RESOURCENAME",
     *       "Ptrx_UserAudit"."LOGINNAME" AS "LOGINNAME",
     *       "Ptrx_UserAudit"."OPERATEDBY" AS "OPERATEDBY",
     *       "Ptrx_UserAudit"."IPADDRESS" AS "IPADDRESS",
     *      "Ptrx_AuditConfiguration"."OPERATION_TYPE" AS "OPERATIONTYPE",
     *       "Ptrx_UserAudit"."LASTACCESSEDTIME" AS "LASTACCESSEDTIME",
     *       "Ptrx_UserAudit"."REASON" AS "REASON",
     *       "Ptrx_UserAudit"."LUSER" AS "LUSER",
     *       "Ptrx_UserAudit"."USERNAME" AS "USERNAME"
     *	     FROM
     *	       (("Ptrx_Resource" "Ptrx_Resource"
     *	       JOIN "X_WMSAUA_USERAUDIT" "Ptrx_UserAudit" ON
     *	         "Ptrx_UserAudit"."RESOURCEID" = "Ptrx_Resource"."RESOURCEID")
     *	     JOIN "Ptrx_AuditConfiguration" "Ptrx_AuditConfiguration" ON
     *	       "Ptrx_AuditConfiguration"."CONF_ID" = "Ptrx_UserAudit"."OPERATIONTYPE")
     *	    WHERE
     *      ("Ptrx_AuditConfiguration"."OPERATION_TYPE" = 'Account Modified' OR
     *      ("Ptrx_AuditConfiguration"."OPERATION_TYPE" = 'Password Changed' AND
     *      "Ptrx_UserAudit"."USERNAME" = 'N/A')))"PTRX_PASSAUDREPORT"
     * </code></pre>
     *
     * @return SelectQuery Password Modified Audit For PCI View SQL Query
     */
    public static SelectQuery getXlsPasswordModifiedAuditForPciViewSQLQuery() {

        SelectQuery resultQuery = null;
        // MSPUtil supplies the audit table's physical name on every call. The fixed alias keeps
        // each column reference below the same, whatever that name is.
        String auditTableName = MSPUtil.getAuditTableName();
        String auditTableNameAlias = "Ptrx_UserAudit";

        try {
            SelectQuery subquery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            // Inner join: audit rows whose RESOURCEID has no Ptrx_Resource row are dropped, and
            // resources without audit rows add nothing.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table(auditTableName, auditTableNameAlias),
                    new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // The ON condition refers to the audit alias, so this join must stay after the join
            // that brings that alias in. It matches the audit row's OPERATIONTYPE key to a
            // configuration row's CONF_ID, and audit rows with no such configuration drop out.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
                    new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
                            Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // Row details come from the audit table; Ptrx_Resource serves only as the join root.
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));

            // The configuration's label text is exposed under the audit column's name,
            // OPERATIONTYPE, so readers of the result see the label rather than the key.
            subquery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
            // The nesting groups this as 'Account Modified' OR ('Password Changed' AND USERNAME =
            // 'N/A'). An 'Account Modified' row passes whatever its USERNAME. A 'Password Changed'
            // row passes only when USERNAME is 'N/A'. Rows of any other operation type are
            // excluded.
            subquery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "Account Modified", QueryConstants.EQUAL)
                    .or(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "Password Changed", QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn(auditTableNameAlias, "USERNAME"), "N/A", QueryConstants.EQUAL))));


            String viewName = "PTRX_PASSAUDREPORT";
            // The filtered subquery becomes a derived table aliased PTRX_PASSAUDREPORT, and the
            // outer columns below must use that alias and the inner aliases exactly.
            resultQuery = new SelectQueryImpl(new DerivedTable(viewName, subquery));
            // Selects all nine inner columns again, unchanged. A column added to the subquery
            // reaches the result only if it is also listed here.
            resultQuery.addSelectColumn(Column.getColumn(viewName, "RESOURCENAME", "RESOURCENAME"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "LOGINNAME", "LOGINNAME"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "OPERATEDBY", "OPERATEDBY"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "IPADDRESS", "IPADDRESS"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "OPERATIONTYPE", "OPERATIONTYPE"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "REASON", "REASON"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "LUSER", "LUSER"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "USERNAME", "USERNAME"));

        } catch (Exception exception) {
            // Any failure during building is logged as severe and turned into a null result
            // instead of being rethrown.
            LOGGER.log(Level.SEVERE, "Exception occurred at getXlsPasswordDeletedAuditForPciViewSQLQuery(): ", exception.getMessage());
            return null;
        }

        return resultQuery;
    }
}
