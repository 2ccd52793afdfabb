/*
 * Builds, without running it, a query that lists the release requests on accounts that a given
 * user administers, along with the resource, account login name and requester names. The user can
 * administer an account in two ways, and one select covers each way. In the first, the user is
 * named directly as an access-control admin. In the second, the user belongs to a user group that
 * is the admin. The two selects return the same sixteen columns in the same order and are unioned.
 * An outer select over the union exposes those columns by their aliases, and the caller runs the
 * returned query.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestReleaseViewQuery
{
    private static final Logger LOGGER = Logger.getLogger(RequestReleaseViewQuery.class.getName());
    
    /**
     * Takes the user id, which both branches compare for equality, and returns the outer union
     * query. It returns null if building fails, so callers must check for null before running the
     * result.
     */
    public static SelectQuery getQuery(final long userId) {
        try {
            // Every join names this table as its left side, but each ON criteria links to a table
            // added earlier. Moving a join ahead of the table it refers to would produce SQL that
            // references a table not yet in scope.
            final Table resourceTable = new Table("Ptrx_Resource", "Ptrx_Resource");
            final SelectQuery singleAdminQuery = new SelectQueryImpl(resourceTable);
            singleAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            singleAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_RequestRelease", "Ptrx_RequestRelease"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), 0), 2));
            // AaaLogin and AaaUser are reached through the request's USER_ID, so NAME and the
            // three name parts describe the person who raised the request, not the admin being
            // filtered on.
            singleAdminQuery.addJoin(new Join(resourceTable, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_RequestRelease", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
            singleAdminQuery.addJoin(new Join(resourceTable, new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            // The access-control mapping is joined per account. An account tied to several access
            // controls that share the same admin can therefore give the same request more than
            // once.
            singleAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_AccessControlMapping", "Ptrx_AccessControlMapping"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), 0), 2));
            singleAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), 0), 2));
            // The select list must match the multi-admin branch column for column, in both order
            // and alias. The union pairs the columns by position, and the outer query reads them
            // by these aliases.
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "LOGINNAME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRSTNAME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLENAME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LASTNAME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "REQUESTID", "REQUESTID"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "PASSWDID", "PASSWDID"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "USER_ID", "USER_ID"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "STATUS", "STATUS"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "REASON", "REASON"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "STARTTIME", "STARTTIME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "ENDTIME", "ENDTIME"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "TIMESTAMP", "TIMESTAMP"));
            singleAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "CREATEDTIME", "CREATEDTIME"));
            // Keeps only rows where the user is a direct admin. For example, user 42 listed as
            // admin of access control 5, which maps account 10, gets the requests on account 10
            // from this branch.
            final Criteria singleAdminCriteria = new Criteria(Column.getColumn("Ptrx_AccessControlAdmin", "USER_ID"), Long.valueOf(userId), 0);
            singleAdminQuery.setCriteria(singleAdminCriteria);
            // Repeats the same base joins as the first branch up to the mapping table, and differs
            // only in how the admin is resolved.
            final SelectQuery multiAdminQuery = new SelectQueryImpl(resourceTable);
            multiAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            multiAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_RequestRelease", "Ptrx_RequestRelease"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), 0), 2));
            multiAdminQuery.addJoin(new Join(resourceTable, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_RequestRelease", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
            multiAdminQuery.addJoin(new Join(resourceTable, new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            multiAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_AccessControlMapping", "Ptrx_AccessControlMapping"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), 0), 2));
            // Instead of a single admin row, the access control is resolved to admin user groups,
            // and then to each member of those groups.
            multiAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_AccessControlAdminGroup", "Ptrx_AccessControlAdminGroup"), new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), 0), 2));
            multiAdminQuery.addJoin(new Join(resourceTable, new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_AccessControlAdminGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
            // Must stay identical in order and aliases to the single-admin list above, or the
            // union's columns will no longer line up.
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "LOGINNAME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRSTNAME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLENAME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LASTNAME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "REQUESTID", "REQUESTID"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "PASSWDID", "PASSWDID"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "USER_ID", "USER_ID"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "STATUS", "STATUS"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "REASON", "REASON"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "STARTTIME", "STARTTIME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "ENDTIME", "ENDTIME"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "TIMESTAMP", "TIMESTAMP"));
            multiAdminQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "CREATEDTIME", "CREATEDTIME"));
            // Keeps rows where the user is a member of an admin group. For example, if user 42 is
            // in group 3, which administers access control 6 on account 11, the requests on
            // account 11 come from this branch. Both accounts then reach the union.
            final Criteria multiCriteria = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Long.valueOf(userId), 0);
            multiAdminQuery.setCriteria(multiCriteria);
            // Combines the two branches. The union takes its column names from the aliases set
            // above, so renaming an alias in one branch breaks the outer select.
            final UnionQuery unionQuery = new UnionQueryImpl(singleAdminQuery, multiAdminQuery, false);
            final String alias = "Ptrx_Resource";
            // The derived table reuses the name Ptrx_Resource as its alias. The outer columns
            // refer to the union's output aliases, such as FIRSTNAME, not to the base column
            // names, such as FIRST_NAME.
            final SelectQuery selectUnionQuery = new SelectQueryImpl(new DerivedTable(alias, unionQuery));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "RESOURCENAME", "RESOURCENAME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "LOGINNAME", "LOGINNAME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "NAME", "NAME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "FIRSTNAME", "FIRSTNAME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "MIDDLENAME", "MIDDLENAME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "LASTNAME", "LASTNAME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "REQUESTID", "REQUESTID"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "PASSWDID", "PASSWDID"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "USER_ID", "USER_ID"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "RESOURCEID", "RESOURCEID"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "STATUS", "STATUS"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "REASON", "REASON"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "STARTTIME", "STARTTIME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "ENDTIME", "ENDTIME"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "TIMESTAMP", "TIMESTAMP"));
            selectUnionQuery.addSelectColumn(Column.getColumn(alias, "CREATEDTIME", "CREATEDTIME"));
            return selectUnionQuery;
        }
        catch (final Exception ex) {
            // Only the exception message is logged, and null is returned in place of a query.
            RequestReleaseViewQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", ex.getMessage());
            return null;
        }
    }
}
