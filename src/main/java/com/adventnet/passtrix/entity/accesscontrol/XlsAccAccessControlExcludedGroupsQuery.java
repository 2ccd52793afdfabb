/*
 * Builds a report query that lists, for each account under an enabled access control, the resource
 * name, the account login name, the assigned user group and the login names of that group's
 * members. An inner select joins the group assignments through accounts and resources to the
 * members. It groups by account and group and joins the member names into one string. An outer
 * select over that derived table groups again by all five output columns, leading with the group
 * name. The caller runs the query, and null signals a build failure.
 */
package com.adventnet.passtrix.entity.accesscontrol;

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

public class XlsAccAccessControlExcludedGroupsQuery
{
    private static final Logger LOGGER = Logger.getLogger(XlsAccAccessControlExcludedGroupsQuery.class.getName());
    
    /**
     * Takes no filter, so the query covers every enabled access control. It returns null if any
     * step throws.
     */
    public static SelectQuery getQuery() {
        try {
            final Table accessControlGroupsTable = new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups");
            final SelectQuery subQuery = new SelectQueryImpl(accessControlGroupsTable);
            // The STATUS test sits in the join criteria itself. Only groups of access controls
            // whose status equals true are carried into the rest of the joins.
            subQuery.addJoin(new Join(accessControlGroupsTable, new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true), 0)), 2));
            subQuery.addJoin(new Join(accessControlGroupsTable, new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_AccessControlGroups", "USERGROUPID"), 0), 2));
            // The member and login joins use join type 1, while the joins around them use type 2.
            // Changing either type changes which groups and accounts reach the result.
            subQuery.addJoin(new Join(accessControlGroupsTable, new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 1));
            subQuery.addJoin(new Join(accessControlGroupsTable, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 1));
            subQuery.addJoin(new Join(accessControlGroupsTable, new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0), 2));
            subQuery.addJoin(new Join(accessControlGroupsTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
            subQuery.addJoin(new Join(accessControlGroupsTable, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));
            // Aggregates the member login names of each group into one string separated by a comma
            // and a space. For example, a group with members alice and bob on account 7 yields
            // USERNAME "alice, bob", in no fixed order. The column type is set before the alias so
            // that the outer query can read the result as USERNAME.
            final Column nameColumn = Column.createFunction("string_agg", new Object[] { Column.getColumn("AaaLogin", "NAME"), ", " });
            nameColumn.setType(1);
            nameColumn.setColumnAlias("USERNAME");
            subQuery.addSelectColumn(nameColumn);
            // The group-by must list exactly the four non-aggregated select columns. Otherwise the
            // string_agg column would not reduce to one value per account and group.
            final List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"), false));
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
            // Wraps the grouped result so that the outer query can address its columns by the
            // inner aliases under ACCESSCONTROLGROUPS.
            final String alias = "ACCESSCONTROLGROUPS";
            final SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(alias, subQuery));
            selectQuery.addSelectColumn(Column.getColumn(alias, "ACCOUNTID", "ACCOUNTID"));
            selectQuery.addSelectColumn(Column.getColumn(alias, "ACCOUNTNAME", "ACCOUNTNAME"));
            selectQuery.addSelectColumn(Column.getColumn(alias, "RNAME", "RNAME"));
            selectQuery.addSelectColumn(Column.getColumn(alias, "GROUPNAME", "GROUPNAME"));
            selectQuery.addSelectColumn(Column.getColumn(alias, "USERNAME", "USERNAME"));
            // Grouping on all five selected columns with GROUPNAME first merges identical rows. It
            // keeps one row for each distinct combination of group, account, resource and member
            // list.
            final List<GroupByColumn> groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn(alias, "GROUPNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(alias, "ACCOUNTID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(alias, "ACCOUNTNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(alias, "RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(alias, "USERNAME"), false));
            selectQuery.setGroupByClause(new GroupByClause(groupByList));
            return selectQuery;
        }
        catch (final Exception ex) {
            // The failure is logged with only the exception message, and the caller receives null
            // instead of a query.
            XlsAccAccessControlExcludedGroupsQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", ex.getMessage());
            return null;
        }
    }
}
