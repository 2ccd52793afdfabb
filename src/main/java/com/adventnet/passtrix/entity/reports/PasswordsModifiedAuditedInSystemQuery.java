/*
 * Builds, without running it, a report query that lists audit entries for account modifications or
 * password changes, keeping only entries whose user name is 'N/A'. Resources are joined to the
 * audit table, resolved by name at call time under a fixed alias, and to the audit configuration
 * that supplies the operation label. The filtered rows are wrapped as a derived table, and their
 * nine columns are selected again. Its joins, columns and view alias match the PCI audit query;
 * only the grouping of its filter conditions differs. A failure during building returns null.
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
 * PasswordsModifiedAuditedInSystemQuery - Password Modified Audited In System
 */
public class PasswordsModifiedAuditedInSystemQuery {
    private static final Logger LOGGER = Logger.getLogger(PasswordsModifiedAuditedInSystemQuery.class.getName());

    /**
     * <p>The total SQL Query:
     * </p> <pre><code>
     * SELECT
     *   "PTRX_PASSAUDREPORT"."RESOURCENAME" AS "RESOURCENAME",
     *   "PTRX_PASSAUDREPORT"."LOGINNAME" AS "LOGINNAME",
     *   "PTRX_PASSAUDREPORT"."OPERATEDBY" AS "OPERATEDBY",
     *   "PTRX_PASSAUDREPORT"."IPADDRESS" AS "IPADDRESS",
     *   "PTRX_PASSAUDREPORT"."OPERATIONTYPE" AS "OPERATIONTYPE",
     *   "PTRX_PASSAUDREPORT"."LASTACCESSEDTIME" AS "LASTACCESSEDTIME",
     *   "PTRX_PASSAUDREPORT"."REASON" AS "REASON",
     *   "PTRX_PASSAUDREPORT"."LUSER" AS "LUSER",
     *   "PTRX_PASSAUDREPORT"."USERNAME" AS "USERNAME"
     * FROM
     *   (
     * 	SELECT
     * 		"Ptrx_UserAudit"."RESOURCENAME" AS "RESOURCENAME",
     * 		"Ptrx_UserAudit"."LOGINNAME" AS "LOGINNAME",
     * 		"Ptrx_UserAudit"."OPERATEDBY" AS "OPERATEDBY",
     * 		"Ptrx_UserAudit"."IPADDRESS" AS "IPADDRESS",
     * 		"Ptrx_AuditConfiguration"."OPERATION_TYPE" AS "OPERATIONTYPE",
     * 		"Ptrx_UserAudit"."LASTACCESSEDTIME" AS "LASTACCESSEDTIME",
     * 		"Ptrx_UserAudit"."REASON" AS "REASON",
     * 		"Ptrx_UserAudit"."LUSER" AS "LUSER",
     * 		"Ptrx_UserAudit"."USERNAME" AS "USERNAME"
     * 	FROM
     * 		(("Ptrx_Resource" "Ptrx_Resource"
     * 		JOIN "X_WMSAUA_USERAUDIT" "Ptrx_UserAudit" ON
     * 			"Ptrx_UserAudit"."RESOURCEID" = "Ptrx_Resource"."RESOURCEID")
     * 	JOIN "Ptrx_AuditConfiguration" "Ptrx_AuditConfiguration" ON
     * 		"Ptrx_AuditConfiguration"."CONF_ID" = "Ptrx_UserAudit"."OPERATIONTYPE")
     * 	WHERE
     * 	(("Ptrx_AuditConfiguration"."OPERATION_TYPE" = 'Account Modified'
     * 	OR "Ptrx_AuditConfiguration"."OPERATION_TYPE" = 'Password Changed')
     *           AND  "Ptrx_UserAudit"."USERNAME" = 'N/A')"PTRX_PASSAUDREPORT"
     * </code></pre>
     *
     * @return SelectQuery Password Not Changed For Days SQL Query
     */
    public static SelectQuery getPasswordNotChangedForDaysSQLQuery() {
        SelectQuery resultQuery = null;
        // Looked up on each call. The fixed alias keeps every column reference independent of the
        // physical table name.
        String auditTableName = MSPUtil.getAuditTableName();
        String auditTableNameAlias = "Ptrx_UserAudit";

        try {
            SelectQuery subquery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            // Inner join: only audit rows whose RESOURCEID matches a Ptrx_Resource row survive.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table(auditTableName, auditTableNameAlias),
                    new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // This ON condition uses the audit alias, so the join must follow the one above. Audit
            // rows whose OPERATIONTYPE matches no CONF_ID are dropped.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
                    new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
                            Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), QueryConstants.EQUAL), Join.INNER_JOIN));

            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));

            // The configuration label replaces the audit row's key under the OPERATIONTYPE alias,
            // so the result shows readable operation names.
            subquery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
            subquery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
            // The chained calls group this as ('Account Modified' OR 'Password Changed') AND
            // USERNAME = 'N/A', so the 'N/A' test applies to both types. An 'Account Modified' row
            // with any other user name is excluded here, while the PCI audit query keeps it.
            subquery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "Account Modified", QueryConstants.EQUAL)
                    .or(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "Password Changed", QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn(auditTableNameAlias, "USERNAME"), "N/A", QueryConstants.EQUAL)));


            String viewName = "PTRX_PASSAUDREPORT";
            // Wraps the filtered subquery as the derived table PTRX_PASSAUDREPORT. The outer
            // column references below depend on that alias and on the inner aliases.
            resultQuery = new SelectQueryImpl(new DerivedTable(viewName, subquery));
            // Selects the nine inner columns again one for one. A new subquery column must also be
            // added here to appear in the result.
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
            // Building failures are logged and reported to the caller only as a null return.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordNotChangedForDaysSQLQuery(): ", exception.getMessage());
            return null;
        }

        return resultQuery;
    }
}
