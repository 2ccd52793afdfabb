/*
 * Builds a query listing ownership-transfer audit entries for an operation-type label taken from a
 * request. The label has '+' turned into spaces and is passed through two escaping helpers. The
 * inner query joins the audit table to Ptrx_AuditConfiguration, keeps rows whose configured
 * OPERATION_TYPE equals that label and whose RESOURCENAME is "N/A", and selects five columns. The
 * outer query wraps them as derived table PTRX_PASSAUDREPORT. Building failures inside the try
 * return null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Users' Resource Owner ship Transferred Audit Report View Query Builder Class
 * for Password Report View
 */
public class UserResourceOwnerShipTransferredQuery {

    private static final Logger LOGGER = Logger.getLogger(UserResourceOwnerShipTransferredQuery.class.getName());

    /**
     * Get the Ownership Changed Resource Audit View Query
     *
     * @param requestOperationType
     *            The Operation Type
     * @return SelectQuery, or null if building the query fails
     */
    public static SelectQuery getOwnershipChangedAuditViewSQLQuery(final String requestOperationType) {

        // Fixed alias: every audit column below is referenced through "Ptrx_UserAudit", whatever
        // physical table name is returned.
        final String auditTableName = MSPUtil.getAuditTableName();
        final String auditTableNameAlias = "Ptrx_UserAudit";

        String operationType = requestOperationType;
        // Only a non-null value is rewritten; for example "A+B" becomes "A B".
        if (operationType != null) {
            operationType = requestOperationType.replace("+", " ");
        }
        // Both escaping steps run in this order, ClientUtil first, and sit outside the try, so an
        // exception here reaches the caller instead of giving null.
        operationType = ClientUtil.escapeSpecialCharacters(operationType);
        operationType = TemplateAPI.getEscapedSearchString(operationType);

        // From here on, any exception is caught and turned into a null result.
        try {

            // Start of Inner Query Builder
            SelectQuery subQuery = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));

            // Setting Joins (comparator 0, join type 2)
            subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias),
                new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
                new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
                    Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0),
                2));

            // The subquery exposes these five columns under their own names, and the outer query
            // reads them by those aliases.
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));

            // Defining the criteria
            final Criteria criteria = new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"),
                operationType, 0);
            // Restricts the result to audit rows whose RESOURCENAME is the literal "N/A".
            final Criteria criteria1 = new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCENAME"), "N/A",
                0);

            // Both conditions must hold: the label match on the configuration table and the "N/A"
            // resource name.
            subQuery.setCriteria(criteria.and(criteria1));
            // End of Inner Query Builder

            // Start Of Outer Query Builder
            final String derivedTableName = "PTRX_PASSAUDREPORT";
            // Outer columns are qualified by this derived table name, so it must match the name
            // passed to DerivedTable.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATEDBY", "OPERATEDBY"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS", "IPADDRESS"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON", "REASON"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
            return finalQuery;
            // End of Outer Query Builder
        } catch (final Exception exception) {
            // Failures from the query library land here.
            LOGGER.log(Level.SEVERE, "Exception occurred at getOwnershipChangedAuditViewSQLQuery(): ",
                exception.getMessage());
            return null;
        }
    }
}
