/*
 * Builds a query returning ACTION_TYPE values from Ptrx_MailNotificationType, limited to six
 * listed password action types and exposed through a derived table named Ptrx_Action.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupActionsConfiguredQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceGroupActionsConfiguredQuery.class.getName());


    /**
     * The inner query selects and filters ACTION_TYPE, and the outer query reads it back from the
     * derived table under the same alias, so callers see a single ACTION_TYPE column. Any
     * exception is logged at SEVERE and yields null.
     */
    public static SelectQuery getChangeRolesTableViewSQLQuery() {
        try {
            SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_MailNotificationType", "Ptrx_MailNotificationType"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_TYPE"));
            // Adding or removing a name in this array changes which action types the result can
            // contain.
            final Criteria actionTypeCri = new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_TYPE"), new String[] { "PASS_ACCESSED", "PASS_CHANGED", "PASS_SHARE_CHANGED", "PASS_EXPIRED", "PASS_VIOLATED", "PASS_OUTOFSYNC" }, 8);
            subQuery.setCriteria(actionTypeCri);
            final String derivedTableName = "Ptrx_Action";
            final SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACTION_TYPE", "ACTION_TYPE"));
            return finalQuery;
        }
        catch (final Exception exception) {
            ResourceGroupActionsConfiguredQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getChangeRolesTableViewSQLQuery(): " + exception.getMessage(), exception);
            return null;
        }
    }
}
