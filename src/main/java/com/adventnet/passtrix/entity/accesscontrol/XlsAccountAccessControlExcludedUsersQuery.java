/*
 * Builds, without running it, a query that lists the individual users recorded in
 * Ptrx_AccessControlUsers for each active access control, one row per governed account and user.
 * The inner query joins those entries to their access control, the user's login and each account
 * under the control with its resource. It excludes entries flagged as user groups. The result is
 * wrapped as the derived table XLSAccountAccessControlExcludedUsers, and the outer query
 * re-selects five columns by alias.
 */
package com.adventnet.passtrix.entity.accesscontrol;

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
 * Query class to get the excluded users information query
 **/
public class XlsAccountAccessControlExcludedUsersQuery {
	private static final Logger LOGGER = Logger.getLogger(XlsAccountAccessControlExcludedUsersQuery.class.getName());

	    /**
	     *Get the query to fetch Account Access Control Excluded users details
	     *
	     * @return SelectQuery
	     */
	    public static SelectQuery getQuery() {
	        try {
	            SelectQuery accessControlUsersQuery = new SelectQueryImpl(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"));

	            // Only entries whose access control has STATUS true are kept.
	            accessControlUsersQuery.addJoin(new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"),new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"),true,0)), 2));
            accessControlUsersQuery.addJoin(new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"), 0), 2));
	            accessControlUsersQuery.addJoin(new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0), 2));
	            accessControlUsersQuery.addJoin(new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
	            // The IS_USERGROUP = false test sits in this join's criteria and not in a WHERE
	            // clause. It still limits the rows to entries for single users, since a group
	            // entry's USER_ID would not name a login to list.
	            accessControlUsersQuery.addJoin(new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessControlUsers", "IS_USERGROUP"),false,0)), 2));

                accessControlUsersQuery.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"));
                accessControlUsersQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
                accessControlUsersQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));

                // Unaliased like the admins query's USER_ID, this column is read back by its own
                // name in the outer select.
                accessControlUsersQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers", "USER_ID"));
                accessControlUsersQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));

	            String XLS_ACCOUNT_ACCESSCONTROL_EXCLUDED_USERS_TABLE = "XLSAccountAccessControlExcludedUsers";
	            // The outer query only re-projects the derived table's columns, so its row count
	            // equals the inner query's count: one row per account and per excluded user.
	            SelectQuery musersFinalQuery = new SelectQueryImpl(new DerivedTable(XLS_ACCOUNT_ACCESSCONTROL_EXCLUDED_USERS_TABLE, accessControlUsersQuery));
	            musersFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_EXCLUDED_USERS_TABLE, "ACCOUNTID", "ACCOUNTID"));
	            musersFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_EXCLUDED_USERS_TABLE, "ACCOUNTNAME", "ACCOUNTNAME"));
	            musersFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_EXCLUDED_USERS_TABLE, "RNAME", "RNAME"));
	            musersFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_EXCLUDED_USERS_TABLE, "USER_ID", "USER_ID"));
	            musersFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_EXCLUDED_USERS_TABLE, "USERNAME", "USERNAME"));

	            return musersFinalQuery;
	        } catch (Exception ex) {
	            // Construction errors are logged and reported to the caller as a null query.
	            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", ex.getMessage());
	            return null;
	        }
	    }


}
