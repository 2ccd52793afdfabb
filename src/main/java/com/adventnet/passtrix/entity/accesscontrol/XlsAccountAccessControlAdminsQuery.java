/*
 * Builds, without running it, a query listing the individual admins of each active access control,
 * one row per governed account and admin. The inner query starts from Ptrx_AccessControlAdmin and
 * joins it to its access control, to the admin's login and to each account the control governs
 * with that account's resource. It is wrapped as the derived table XLSAccountAccessControlAdmins,
 * and the outer query re-selects its six columns by alias without grouping or filtering.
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

public class XlsAccountAccessControlAdminsQuery {
	private static final Logger LOGGER = Logger.getLogger(XlsAccountAccessControlAdminsQuery.class.getName());

	    /**
	     * Get the query to fetch Account AccessControl admin details.
	     *<br><br><br>
	     *<h3> Query format </h3>
	     *<b>
	     *SELECT "Ptrx_AccountAccessControl"."ACCOUNTID" AS ACCOUNTID,<br>
	     *"Ptrx_Account"."LOGINNAME" AS ACCOUNTNAME,<br>
	     * "Ptrx_Resource"."RESOURCENAME" AS RNAME,<br>
	     * "Ptrx_AccessControlAdmin"."USER_ID" AS USER_ID,<br>
	     * "AaaLogin"."NAME" AS USERNAME,<br>
	     *"Ptrx_AccessControl"."STATUS" AS STATUS <br>
	     *FROM JOIN*<br>
	     * ("Ptrx_AccessControlAdmin") <br>
	     *INNER JOIN "Ptrx_AccessControl" ON "Ptrx_AccessControl"."ACCESSCONTROL_ID"="Ptrx_AccessControlAdmin"."ACCESSCONTROL_ID" AND "Ptrx_AccessControl"."STATUS" = true<br>
         *INNER JOIN "AaaLogin" ON "AaaLogin"."USER_ID"="Ptrx_AccessControlAdmin"."USER_ID"<br>
   		 *INNER JOIN "Ptrx_AccountAccessControl" ON "Ptrx_AccessControlAdmin"."ACCESSCONTROL_ID"="Ptrx_AccountAccessControl"."ACCESSCONTROL_ID"<br>
  		 *INNER JOIN "Ptrx_Account" ON "Ptrx_AccountAccessControl"."ACCOUNTID"="Ptrx_Account"."ACCOUNTID"<br>
        * INNER JOIN "Ptrx_Resource" ON "Ptrx_Account"."RESOURCEID"="Ptrx_Resource"."RESOURCEID"<br></b>
	     *<br>
	     *
	     * @return SelectQuery
	     */
	    public static SelectQuery getQuery() {
	        try {
	            SelectQuery accessControlAdminQuery = new SelectQueryImpl(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"));

	            // The join keeps only access controls whose STATUS is true, so admins of inactive
	            // controls are left out.
	            accessControlAdminQuery.addJoin(new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"),new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), 0).and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"),true,0)), 2));
            // An admin's USER_ID is matched to AaaLogin to obtain the login name shown as
            // USERNAME.
            accessControlAdminQuery.addJoin(new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_AccessControlAdmin", "USER_ID"), 0), 2));
	            // Each admin row fans out to one row per account governed by the same
	            // ACCESSCONTROL_ID, and the two joins that follow add the account's login name and
	            // its resource name.
	            accessControlAdminQuery.addJoin(new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0), 2));
	            accessControlAdminQuery.addJoin(new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
	            accessControlAdminQuery.addJoin(new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));

                accessControlAdminQuery.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID", "ACCOUNTID"));
                accessControlAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
                accessControlAdminQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));

                // USER_ID has no alias, so the outer query depends on the column keeping its own
                // name in the derived table.
                accessControlAdminQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControlAdmin", "USER_ID"));
                accessControlAdminQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
	            // STATUS is selected even though the join above allows only true, so every row
	            // carries the same value.
	            accessControlAdminQuery.addSelectColumn(Column.getColumn("Ptrx_AccessControl", "STATUS"));

	            String XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE = "XLSAccountAccessControlAdmins";
	            // The outer query reads every column by the inner alias; renaming an inner alias
	            // needs the matching change here, or the outer select would refer to a column that
	            // does not exist.
	            SelectQuery accessControlAdminFinalQuery = new SelectQueryImpl(new DerivedTable(XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE, accessControlAdminQuery));
	            accessControlAdminFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE, "ACCOUNTID", "ACCOUNTID"));
	            accessControlAdminFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE, "ACCOUNTNAME", "ACCOUNTNAME"));
	            accessControlAdminFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE, "RNAME", "RNAME"));
	            accessControlAdminFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE, "USER_ID", "USER_ID"));
	            accessControlAdminFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE, "USERNAME", "USERNAME"));
	            accessControlAdminFinalQuery.addSelectColumn(Column.getColumn(XLS_ACCOUNT_ACCESSCONTROL_ADMINS_TABLE, "STATUS", "STATUS"));

	            return accessControlAdminFinalQuery;
	        } catch (Exception ex) {
	            // A failure while building is logged and null is returned instead of a query, so
	            // callers must handle null.
	            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", ex.getMessage());
	            return null;
	        }
	    }

}
