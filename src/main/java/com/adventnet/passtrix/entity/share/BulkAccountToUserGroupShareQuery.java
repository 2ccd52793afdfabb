/*
 * Builds, without running it, a distinct select over Ptrx_UserGroup that lists the user groups
 * Ptrx_AccountUserGroup links to any of the given account IDs, returning each group's ID, name and
 * description. The string IDs are parsed to longs first and then placed in an IN filter inside the
 * join condition, not in a WHERE clause. A bad ID string throws to the caller, while a failure
 * while the query is being assembled is logged and gives a null result.
 */
package com.adventnet.passtrix.entity.share;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkAccountToUserGroupShareQuery {

	private static final Logger LOGGER = Logger.getLogger(BulkAccountToUserGroupShareQuery.class.getName());
	
	/**
	 * The method to return the SQL query to get the shared user group details of selected accounts.
	 * 
	 * @param accountIdStringArr String[]
	 * @return finalQuery SelectQuery, or null on failure
	 */
	public static SelectQuery getBulkAccountToUserGroupSharedTableViewSQLQuery(String[] accountIdStringArr) {
		
		// Parsing runs before the try, so a null array or a non-numeric entry such as "12a" throws
		// to the caller instead of giving null. For example, {"10","11"} becomes {10L, 11L}.
		long[] accountIdArr = Arrays.stream(accountIdStringArr).mapToLong(accountIdString -> Long.parseLong(accountIdString)).toArray();
		
		try {
			Table ptrx_userGroupTable = new Table("Ptrx_UserGroup", "Ptrx_UserGroup");
			SelectQuery finalQuery = new SelectQueryImpl(ptrx_userGroupTable);
			
			Table ptrx_accountUserGroup = new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup");
	        
	        // Join criteria - Ptrx_UserGroup -> Ptrx_AccountUserGroup (0 = equal, 8 = in)
	        Criteria ptrx_accountUserGroup_userGroup_Criteria = new Criteria(Column.getColumn("Ptrx_UserGroup","USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup","USERGROUPID"), 0);
	        // The IN filter is ANDed into the join condition, so only link rows for the selected
	        // accounts can match a group.
	        ptrx_accountUserGroup_userGroup_Criteria = ptrx_accountUserGroup_userGroup_Criteria.and(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountIdArr, 8));
	        Join ptrx_accountUserGroupJoin = new Join(ptrx_userGroupTable, ptrx_accountUserGroup, ptrx_accountUserGroup_userGroup_Criteria, 1);
	        finalQuery.addJoin(ptrx_accountUserGroupJoin);
	        
	        //Select distinct records
	        finalQuery.setDistinct(true);
	        
	        // Pick the needed columns
	        finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID", "USERGROUPID"));
	        finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));
	        finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC", "GROUPDESC"));
	        
	        // If accounts 10 and 11 are both linked to group 7, the join yields two rows for group
	        // 7. The distinct flag collapses them into one because no link-table column is
	        // selected.
	        return finalQuery;
		}
		catch(Exception exception) {
			// The failure is logged at SEVERE, and execution then falls through to the null return
			// below.
			LOGGER.log(Level.SEVERE,"Exception occurred at getBulkAccountToUserGroupSharedTableViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}
}
