package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * User Deleted Report View Query Builder Class
 */
public class UsersDeletedReportQuery {

    private static final Logger LOGGER = Logger.getLogger(UsersDeletedReportQuery.class.getName());

    /**
     * Builds the sql query for Users Deleted Report View
     *
     * @param requestOperationType
     *            The label described for Operation Type
     * @param auditTableName
     *            The corresponding Audit Table Name
     * @return SelectQuery, or null if building the query fails
     */
    public static SelectQuery getUsersDeletedDummyNERCSQLQuery(final String requestOperationType,
        final String auditTableName) {

        // Here auditTableName comes from the caller. The fixed alias keeps the column references
        // below independent of it.
        final String auditTableNameAlias = "Ptrx_UserAudit";

        try {

            // Start of Inner Query Builder
            SelectQuery subQuery = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));

            // Setting Joins (comparator 0, join type 2)
            subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias),
                new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
                new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
                    Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0),
                2));

            // The inner query selects ten columns, but the outer query exposes only two of them.
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "NAME", "NAME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));

            // Defining the criteria
            subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"),
                requestOperationType, 0));
            // End of Inner Query Builder

            // Start Of Outer Query Builder
            final String derivedTableName = "PTRX_PASSAUDREPORT";
            // Rows are limited to the operation type equal to requestOperationType, which is
            // compared as given, with no escaping.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            // The result's NAME column carries the REASON value, not the audit NAME column.
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON", "NAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
            return finalQuery;
            // End of Outer Query Builder
        } catch (final Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getUsersDeletedDummyNERCSQLQuery(): ",
                exception.getMessage());
            // Callers must handle a null result when building the query fails.
            return null;
        }
    }
}
