/*
 * Builds, without running it, a report query of accounts on resources whose password rule's
 * OLDPASSWDNUM meets either of two tests against the value 4. The inner query joins each resource
 * to its password rule by PASSWDRULEID, to its accounts by RESOURCEID, and through its
 * system-membership OSID to its system type. It selects the resource name, the login name as ANAME
 * and the operating system as RTYPE. It is then wrapped as the derived table Ptrx_PasswordList,
 * and the outer query selects the same three aliases again.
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

public class PasswordsWithFourOrMoreHistoryQuery {
    private static final Logger LOGGER = Logger.getLogger(PasswordsWithFourOrMoreHistoryQuery.class.getName());

    public static SelectQuery getPasswordsWithHistoryFourSQLQuery() {
        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            // The rule comes from the resource's own PASSWDRULEID, so every account on a resource
            // is reported against that resource's single rule.
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_PasswordRule", "Ptrx_PasswordRule"), new Criteria(Column.getColumn("Ptrx_PasswordRule", "PASSWDRULEID"), Column.getColumn("Ptrx_Resource", "PASSWDRULEID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
            sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
            // Either branch is enough: one compares OLDPASSWDNUM with the string "4" under
            // comparison code 0, the other with the Integer 4 under code 5.
            sQuery.setCriteria(
                (new Criteria(Column.getColumn("Ptrx_PasswordRule", "OLDPASSWDNUM"), "4", 0)).or(new Criteria(Column.getColumn("Ptrx_PasswordRule", "OLDPASSWDNUM"), (Object)4, 5)));
            // The outer query must use this same derived-table name when it refers to the inner
            // columns.
            String tableName = "Ptrx_PasswordList";
            // Only the aliases selected above can be read from the derived table; adding an output
            // column means selecting it in both queries.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(tableName, sQuery));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "ANAME", "ANAME"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "RTYPE", "RTYPE"));
            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordsWithHistoryFourSQLQuery(): ", exception.getMessage());
            // Any failure while building is logged and turned into null, so callers must check the
            // result before executing it.
            return null;
        }
    }
}
