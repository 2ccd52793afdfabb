/*
 * Builds, without running it, a report query of accounts on resources whose password rule's
 * OLDPASSWDNUM is compared with the Integer 4 under comparison code 7. The inner query joins each
 * resource to its accounts by RESOURCEID, to its password rule by PASSWDRULEID, and through its
 * system-membership OSID to its system type. It selects the resource name, login name and
 * operating system under the aliases RESOURCENAME, ANAME and RTYPE. That query is wrapped as the
 * derived table Ptrx_PasswordList, and the outer query selects those three aliases again.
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

public class PasswordsWithLessThanFourHistoryQuery {
    private static final Logger LOGGER = Logger.getLogger(PasswordsWithLessThanFourHistoryQuery.class.getName());

    public static SelectQuery getPasswordsNotWithHistoryFourSQLQuery() {
        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            // The rule is reached through the resource's PASSWDRULEID, so all accounts on one
            // resource share its rule in the result.
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_PasswordRule", "Ptrx_PasswordRule"), new Criteria(Column.getColumn("Ptrx_PasswordRule", "PASSWDRULEID"), Column.getColumn("Ptrx_Resource", "PASSWDRULEID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
            // This is the only filter; rows are not filtered on ISCERTIFICATE or any password
            // flag.
            sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_PasswordRule", "OLDPASSWDNUM"), Integer.valueOf(4), 7));
            String tableName = "Ptrx_PasswordList";
            // Declared as the implementation type but handed back as a SelectQuery; the outer
            // query can read only the inner aliases selected above.
            SelectQueryImpl mainQuery = new SelectQueryImpl(new DerivedTable(tableName, sQuery));
            mainQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME", "RESOURCENAME"));
            mainQuery.addSelectColumn(Column.getColumn(tableName, "ANAME", "ANAME"));
            mainQuery.addSelectColumn(Column.getColumn(tableName, "RTYPE", "RTYPE"));
            return mainQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordsNotWithHistoryFourSQLQuery(): ", exception.getMessage());
            // Any exception while building is logged and turned into null, so callers must handle
            // a null query.
            return null;
        }
    }
}
