/*
 * Builds, without running it, a two-level query that lists, for each account under an active
 * access control, each admin user group and the names of its members who hold the
 * AccessControl_Authorize role. The inner query joins the admin-group table to its access control,
 * the group's members and their logins, roles and implied roles, and then to the governed accounts
 * and their resources. It yields one row per account, group and member login. The outer query
 * wraps that as the derived table ACCESSCONTROLADMINS and folds the members of each group and
 * account into one comma-separated USERNAME.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.CaseExpression;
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

/**
 * Query class to get the details of Account Access Control admingroups along with their related information
 **/
public class XlsAccountAccessControlAdminGroupsQuery {
    private static final Logger LOGGER = Logger.getLogger(XlsAccountAccessControlAdminGroupsQuery.class.getName());

    /**
     *Get the query to find the Account Access Control admin groups and their members
     *
     *@return SelectQuery
     */
    public static SelectQuery getQuery() {
        try {
            Table accessControlAdminGroupTab = new Table("Ptrx_AccessControlAdminGroup", "Ptrx_AccessControlAdminGroup");
            SelectQuery accessControlAdminGroupQuery = new SelectQueryImpl(accessControlAdminGroupTab);

            // Only access controls whose STATUS is true take part; the admin group row is tied to
            // its control through ACCESSCONTROL_ID.
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"), true, 0)), 2));
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_AccessControlAdminGroup", "USERGROUPID"), 0), 2));
            // The member, login, account, role and implied-role joins use type 1, unlike the type
            // 2 joins around them. Each join's criteria name a table joined on an earlier line, so
            // this order must be kept when joins are added or moved.
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 1));
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 1));

            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 1));
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 1));
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("AaaImpliedRole", "AaaImpliedRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaImpliedRole", "ROLE_ID"), 0), 1));
            // AaaRole is joined only on rows whose NAME matches the one-element array under
            // comparator 8, so AaaRole.ROLE_ID can be non-null only where a member's authorized
            // role implies AccessControl_Authorize.
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaImpliedRole", "IMPLIEDROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0).and(new Criteria(Column.getColumn("AaaRole", "NAME"), new String[]{"AccessControl_Authorize"}, 8)), 1));

            // This branch links the control to each account it governs and on to that account's
            // resource, so each group member is repeated once per governed account.
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0), 2));
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
            accessControlAdminGroupQuery.addJoin(new Join(accessControlAdminGroupTab, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));

            accessControlAdminGroupQuery.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"));
            accessControlAdminGroupQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
            accessControlAdminGroupQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));

            accessControlAdminGroupQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));

            // Member login name only when the member holds the authorizing role, otherwise null
            CaseExpression userName = new CaseExpression("USERNAME");
            // MAX folds a member's several role rows within one group into a single value, which
            // is null when none of them matched the role name.
            Column userCol = Column.getColumn("AaaRole", "ROLE_ID").maximum();
            userCol.setDataType("BIGINT");
            userCol.setColumnAlias("USERNAME");
            // Comparator 0 against null tests for a null maximum; that case yields null, and any
            // other yields the member's AaaLogin.NAME.
            userName.addWhen(new Criteria(userCol, (Object) null, 0), null);
            Column emailCol=Column.getColumn("AaaLogin", "NAME");
            emailCol.setDataType("CHAR");
            userName.elseVal(emailCol);
            userName.setDataType("CHAR");
            accessControlAdminGroupQuery.addSelectColumn(userName);

            // AaaLogin.NAME is in the grouping so that each member gets an inner row of their own,
            // which keeps the MAX above per member; without it the members of a group would merge
            // and one authorized member would expose all names.
            List<GroupByColumn> columns = new ArrayList<GroupByColumn>();
            columns.add(new GroupByColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), false));
            columns.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
            columns.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
            
            columns.add(new GroupByColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"), false));
            
            columns.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"), false));

            GroupByClause groupByClause = new GroupByClause(columns);

            accessControlAdminGroupQuery.setGroupByClause(groupByClause);

            String XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE = "ACCESSCONTROLADMINS";
            // The grouped inner query becomes the derived table ACCESSCONTROLADMINS, so the outer
            // query reads its columns by their aliases and can aggregate over the per-member rows.
            SelectQuery accessControlAdminGroupFinalQuery = new SelectQueryImpl(new DerivedTable(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, accessControlAdminGroupQuery));
            accessControlAdminGroupFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "ACCOUNTID", "ACCOUNTID"));
            accessControlAdminGroupFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "ACCOUNTNAME", "ACCOUNTNAME"));
            accessControlAdminGroupFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "RNAME", "RNAME"));
            accessControlAdminGroupFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "GROUPNAME", "GROUPNAME"));
            // string_agg joins the per-member USERNAME values with ", " and skips nulls, as in
            // PostgreSQL, so unauthorized members drop out. Example: group G on account 5 with
            // alice (role held) and bob (not) gives inner rows "alice" and null, and the outer row
            // reads "alice". If no member holds the role, the result is null.
            Column username = Column.createFunction("string_agg",new Object[] {Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "USERNAME"),", "});
            username.setType(1);
            username.setColumnAlias("USERNAME");
            accessControlAdminGroupFinalQuery.addSelectColumn(username);

            // The outer grouping is the inner one without the member name, so the output has
            // exactly one row per group and account.
            List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();
            groupByColumnList.add(new GroupByColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "GROUPNAME"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "ACCOUNTID"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "ACCOUNTNAME"), false));
            groupByColumnList.add(new GroupByColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINGROUPS_TABLE, "RNAME"), false));
            GroupByClause accessControl_groupByClause = new GroupByClause(groupByColumnList);
            accessControlAdminGroupFinalQuery.setGroupByClause(accessControl_groupByClause);

            return accessControlAdminGroupFinalQuery;
        } catch (Exception ex) {
            // Any exception raised while the query is built is logged at SEVERE and turned into a
            // null return, so callers must check for null before executing the query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", ex.getMessage());
            return null;
        }
    }

}
