/*
 * Builds a query that lists the individual admins of active access controls tied to one account,
 * with the account's login name, its resource name and each admin's user ID and login name. The
 * inner query starts at Ptrx_AccessControlAdmin and joins the active access control and the
 * admin's AaaLogin row. It then joins the account access control, the account and the resource,
 * and filters on the account ID. The outer query wraps this as a derived table and selects the
 * same five columns again, with no grouping.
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
 * Has no instance state; the static getQuery builds new query objects on each call.
 */
public class AccountAccessControlAdminsQuery {
	
    private static final Logger LOGGER = Logger.getLogger(AccountAccessControlAdminsQuery.class.getName());

    /**
     * Returns null if any step throws, logging only the exception message, so callers must check
     * the result before using it.
     */
    public static SelectQuery getQuery(long userId) {
        try {
        	
            Table accountAccessControlAdmin = new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin");
            SelectQuery sq1 = new SelectQueryImpl(accountAccessControlAdmin);

            // Putting the STATUS test in the join condition links admins only to access controls
            // whose STATUS equals true.
            sq1.addJoin(new Join(accountAccessControlAdmin, new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), 
            		new Criteria(Column.getColumn("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), 
            				Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), 0)
	    					.and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"), true, 0)),
	    			2));
                        
            // AaaLogin is matched on the admin's USER_ID and supplies the login NAME that is
            // selected as USERNAME.
            sq1.addJoin(new Join(accountAccessControlAdmin, new Table("AaaLogin", "AaaLogin"), 
            		new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_AccessControlAdmin", "USER_ID"), 0), 
            		2));
            
            // The account is reached through the admin row's ACCESSCONTROL_ID. An admin of several
            // access controls on the same account therefore produces one row per access control.
            sq1.addJoin(new Join(accountAccessControlAdmin, new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), 
            		new Criteria(Column.getColumn("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0),
            		2));
            
            sq1.addJoin(new Join(accountAccessControlAdmin, new Table("Ptrx_Account", "Ptrx_Account"), 
            		new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 
            		2));
            
            sq1.addJoin(new Join(accountAccessControlAdmin, new Table("Ptrx_Resource", "Ptrx_Resource"), 
            		new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
            		2));

            sq1.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID" , "ACCOUNTID"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME" , "ACCOUNTNAME"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RNAME"));
            // This column is added without an alias. The outer query reads it as USER_ID, the
            // column's own name.
            sq1.addSelectColumn(Column.getColumn("Ptrx_AccessControlAdmin","USER_ID"));
            sq1.addSelectColumn(Column.getColumn("AaaLogin","NAME", "USERNAME"));

            // The userId parameter is compared against Ptrx_AccountAccessControl.ACCOUNTID, so
            // only rows for that one ID are returned.
            sq1.setCriteria(new Criteria (Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID") , userId, 0));

            // The outer query keeps the inner column names and adds no grouping or filter, so its
            // rows match the inner query's rows one for one. The alias must match the
            // derived-table name used to qualify each outer column.
            final String TABLE_ALIAS_NAME = "AccountAccessControlAdmins";
            SelectQueryImpl derivedTableQuery = new SelectQueryImpl(new DerivedTable(TABLE_ALIAS_NAME, sq1));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "ACCOUNTID", "ACCOUNTID"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "ACCOUNTNAME", "ACCOUNTNAME"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "RNAME", "RNAME"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "USER_ID", "USER_ID"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "USERNAME", "USERNAME"));

            return derivedTableQuery;
        } catch (final Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", exception.getMessage());
            return null;
        }
    }
}
