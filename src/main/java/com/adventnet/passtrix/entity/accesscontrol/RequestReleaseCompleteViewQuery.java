/*
 * Builds, without running it, a query listing password request/release audit records for accounts
 * that a given user controls as an access-control admin. It unions two selects over the same
 * tables: one finds accounts where the user is named directly in Ptrx_AccessControlAdmin, the
 * other finds accounts where the user belongs to a group listed in Ptrx_AccessControlAdminGroup.
 * The union is wrapped as a derived table, and an outer select reads its columns back by alias. No
 * state is shared between calls. Construction failures yield null instead of a query.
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

/**
 * Holds no state: the only working member is the static builder, and the public constructor does
 * nothing.
 */
public class RequestReleaseCompleteViewQuery {
    /**
     * Used only by the catch block in getQuery to record a failure while the query is being
     * assembled.
     */
    private static final Logger LOGGER = Logger.getLogger(RequestReleaseCompleteViewQuery.class.getName());

    public RequestReleaseCompleteViewQuery() {
    }

    /**
     * Returns a new SelectQuery on each call, built from the userId, or null if any step of
     * building it throws. Nothing is executed here, so the caller runs the query and reads the
     * columns named by the outer select's aliases.
     */
    public static SelectQuery getQuery(long userId) {
        // Every builder call sits inside this try, so a failure in any join, column or criteria
        // step drops through to the shared null return.
        try {
            // Add each ResourceId which in AccessControlAdmin Table -Start####
            SelectQuery selectQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            //Account Table---> Ptrx_Resource
            selectQuery1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
                    new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));

            //Ptrx_RequestReleaseAudit Table---> Ptrx_Account
            selectQuery1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_RequestReleaseAudit", "Ptrx_RequestReleaseAudit"),
                    new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_RequestReleaseAudit", "PASSWDID"), 0), 2));

            // Each join names Ptrx_Resource as its left table, but the criteria do the real
            // linking. This join ties Ptrx_Account to its access-control entries, giving one row
            // per mapping of an account.
            selectQuery1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AccessControlMapping", "Ptrx_AccessControlMapping"),
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), 0), 2));
            // Adds the direct-admin table, whose USER_ID is the column the criteria below filters
            // on. Joins later in the list refer to columns of tables joined earlier, so reorder
            // them with care.
            selectQuery1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"),
                    new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), 0), 2));
            // Looks up the login of the user recorded in the audit row, not of the userId
            // argument, so NAME describes that audit row's user.
            selectQuery1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_RequestReleaseAudit", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 1));
            // AaaUser is reached through AaaLogin.USER_ID rather than straight from the audit row,
            // so it depends on the AaaLogin join above.
            selectQuery1.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 1));

            // These eighteen columns must stay in the same order and count as in selectQuery2,
            // because a union pairs columns by position. The third argument is the alias the outer
            // query uses to read each value.
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "LOGINNAME"));
            selectQuery1.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
            // The name columns are renamed here, for example FIRST_NAME becomes FIRSTNAME, so the
            // outer select must use the alias and not the table column name.
            selectQuery1.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRSTNAME"));
            selectQuery1.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLENAME"));
            selectQuery1.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LASTNAME"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "PASSWDID", "PASSWDID"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "USER_ID", "USER_ID"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "REQUESTID", "REQUESTID"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "STATUS", "STATUS"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "REASON", "REASON"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "STARTTIME", "STARTTIME"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "ENDTIME", "ENDTIME"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "COMPLETEDTIME", "COMPLETEDTIME"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "CHECKOUTTIME", "CHECKOUTTIME"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "LASTSTATUS", "LASTSTATUS"));
            selectQuery1.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "CREATEDTIME", "CREATEDTIME"));

            // This is the only filter on the direct branch. For example, with userId 5, only
            // accounts whose access-control entry lists user 5 in Ptrx_AccessControlAdmin
            // contribute audit rows.
            selectQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_AccessControlAdmin", "USER_ID"), userId, 0));
            // Add each ResourceId which in AccessControlAdmin Table -END####


            // Add each ResourceId which in UserGroupMembers Table -Start####
            SelectQuery selectQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            //Account Table---> Resource
            selectQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
                    new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));

            //Ptrx_RequestReleaseAudit Table---> Ptrx_Account
            selectQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_RequestReleaseAudit", "Ptrx_RequestReleaseAudit"),
                    new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_RequestReleaseAudit", "PASSWDID"), 0), 2));
            // The group branch follows the same path from resource to account, audit row and
            // mapping as the direct branch. Only the admin lookup differs from here on.
            selectQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AccessControlMapping", "Ptrx_AccessControlMapping"),
                    new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"), 0), 2));
            // Swaps the direct admin table for the group-admin table, which holds a USERGROUPID
            // for each access-control id.
            selectQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AccessControlAdminGroup", "Ptrx_AccessControlAdminGroup"),
                    new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), 0), 2));
            // Expands each admin group into its members, giving one row per member. The filter
            // below then keeps only the caller's memberships.
            selectQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),
                    new Criteria(Column.getColumn("Ptrx_AccessControlAdminGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
            // Same login and user lookup as in selectQuery1, again keyed on the audit row's
            // USER_ID.
            selectQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_RequestReleaseAudit", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 1));
            selectQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 1));

            // Kept identical in order and aliases to selectQuery1's list so the union lines up
            // column by column.
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "LOGINNAME"));
            selectQuery2.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
            selectQuery2.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRSTNAME"));
            selectQuery2.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLENAME"));
            selectQuery2.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LASTNAME"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "PASSWDID", "PASSWDID"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "USER_ID", "USER_ID"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "REQUESTID", "REQUESTID"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "STATUS", "STATUS"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "REASON", "REASON"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "STARTTIME", "STARTTIME"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "ENDTIME", "ENDTIME"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "COMPLETEDTIME", "COMPLETEDTIME"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "CHECKOUTTIME", "CHECKOUTTIME"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "LASTSTATUS", "LASTSTATUS"));
            selectQuery2.addSelectColumn(Column.getColumn("Ptrx_RequestReleaseAudit", "CREATEDTIME", "CREATEDTIME"));

            // Example: if user 5 is in group 9, group 9 administers access control 3, and an
            // account is mapped to 3, then that account's audit rows appear through this branch.
            selectQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userId, 0));
            // Add each ResourceId which in UserGroupMembers Table -End###


            UnionQuery unionQuery = new UnionQueryImpl(selectQuery1, selectQuery2, false);


            // Final Query (Using "Derived Table")
            String derivedTable = "PASSWORDREQUEST";
            // The union is used as a derived table named PASSWORDREQUEST. The outer select
            // qualifies every column with that name, so the string must match the name given here.
            SelectQuery accessControl = new SelectQueryImpl(new DerivedTable(derivedTable, unionQuery));

            // The outer list puts REQUESTID first and otherwise follows the inner order. Because
            // it reads by alias, any alias renamed in either branch must be renamed here too.
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "REQUESTID", "REQUESTID"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "RESOURCENAME", "RESOURCENAME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "LOGINNAME", "LOGINNAME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "NAME", "NAME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "FIRSTNAME", "FIRSTNAME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "MIDDLENAME", "MIDDLENAME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "LASTNAME", "LASTNAME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "PASSWDID", "PASSWDID"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "USER_ID", "USER_ID"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "RESOURCEID", "RESOURCEID"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "STATUS", "STATUS"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "REASON", "REASON"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "STARTTIME", "STARTTIME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "ENDTIME", "ENDTIME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "COMPLETEDTIME", "COMPLETEDTIME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "CHECKOUTTIME", "CHECKOUTTIME"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "LASTSTATUS", "LASTSTATUS"));
            accessControl.addSelectColumn(Column.getColumn(derivedTable, "CREATEDTIME", "CREATEDTIME"));
            // The query is returned unexecuted. It adds no criteria or ordering beyond what the
            // two branches apply.
            return accessControl;
        } catch (final Exception excp) {
            // Any exception thrown while building is logged at SEVERE and not rethrown, so
            // execution moves on to the null return.
            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", excp.getMessage());
        }
        // Reached only after a caught exception, so callers must check for null before running the
        // query.
        return null;
    }
}
