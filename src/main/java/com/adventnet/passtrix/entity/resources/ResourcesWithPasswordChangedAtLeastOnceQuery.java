/*
 * Builds a query listing accounts with their login, resource name and operating system, limited by
 * a condition on password history STATUS. The inner query starts from Ptrx_Resource and joins
 * accounts, password history, system membership and system tables. It groups on its four selected
 * columns and is wrapped as derived table Ptrx_PasswordList, which the outer query re-selects by
 * alias. No audit table or thread state is read here. Construction errors are logged and null is
 * returned.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourcesWithPasswordChangedAtLeastOnceQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourcesWithPasswordChangedAtLeastOnceQuery.class.getName());

    public static SelectQuery getPasswordOnceChangedListViewSQLQuery() {
        try {
            SelectQuery subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource","Ptrx_Resource"));

            // The account and history joins use type 1, and the two system joins use type 2. The
            // history condition reads Ptrx_Account, so the account join must come before it.
            subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),0), 1));
            subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_PasswordHistory","Ptrx_PasswordHistory"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), 0), 1));
            subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
            subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));

            // LOGINNAME is exposed as ANAME and OPERATINGSYSTEM as RTYPE, the same aliases the
            // password-change-failed query uses in its derived table of the same name.
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));

            // History STATUS is compared with 1 using comparator 4, and this condition sits in the
            // WHERE clause rather than in the join.
            subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_PasswordHistory", "STATUS"), Integer.valueOf(1), 4));

            // ACCOUNTID is part of the grouping key, so each account gives one row even when
            // several history rows meet the status condition. Two accounts sharing a login on one
            // resource still stay separate.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), false));
            subQuery1.setGroupByClause(new GroupByClause(groupByList));

            String derivedTableName = "Ptrx_PasswordList";

            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery1));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCOUNTID", "ACCOUNTID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ANAME", "ANAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RTYPE", "RTYPE"));

            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordOnceChangedListViewSQLQuery(): ", exception.getMessage());
            return null;
        }
    }

}
