/*
 * Builds, without running it, a report query that lists accounts whose password row has
 * ISALPHANUMERIC set to TRUE, leaving out resources whose system type has ISCERTIFICATE set to
 * TRUE. An inner query goes from each resource to its accounts by RESOURCEID, from an account's
 * PASSWDID to its password and stored-authentication rows, and from the resource through its
 * system-membership OSID to its system type. That inner query is wrapped as the derived table
 * Ptrx_PasswordList, and the outer query keeps only the resource name, login name and system type.
 * Each call creates fresh query objects and shares no state with other calls.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordsWithBothNumericAndAlphaCharactersQuery {
    /**
     * Records a failure while the query is being assembled; the method then returns null instead
     * of throwing.
     */
    private static final Logger LOGGER = Logger.getLogger(PasswordsWithBothNumericAndAlphaCharactersQuery.class.getName());

    public static SelectQuery getAlphaNumericPasswordsSQLQuery() {
        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            // Links each account to its resource; the next two joins read Ptrx_Account.PASSWDID,
            // so they only work while this join stays in the query.
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), Column.getColumn("Ptrx_Account", "PASSWDID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Password", "PASSWDID"), Column.getColumn("Ptrx_Account", "PASSWDID"), 0), 2));
            // Brings in the membership row whose OSID the following join uses to reach the system
            // type.
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
            // PASSWORD and the RID column below are selected by the inner query only; the outer
            // query does not project them, so they never appear in report rows.
            sQuery.addSelectColumn(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD"));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            // LOGINNAME is exposed as ANAME and OPERATINGSYSTEM as RTYPE; the outer query reads
            // these columns by alias, so renaming an alias here needs the same change below.
            sQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
            // Both conditions must hold: the password flag must match TRUE and the system type's
            // ISCERTIFICATE must match FALSE.
            sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Password", "ISALPHANUMERIC"), Boolean.TRUE, 0).and(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "ISCERTIFICATE"), Boolean.FALSE, 0)));
            String tableName = "Ptrx_PasswordList";
            // The outer query reads from the inner query as a named derived table, so it can see
            // only the inner query's selected aliases.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(tableName, sQuery));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "ANAME", "ANAME"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "RTYPE", "RTYPE"));
            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getAlphaNumericPasswordsSQLQuery(): ", exception.getMessage());
            // Any exception while building ends up here, so callers must check for null before
            // using the result.
            return null;
        }
    }
}
