/*
 * Builds, without running it, a distinct select over Ptrx_UserGroup that lists the user groups
 * Ptrx_ResGrpUserGroup links to any of the given resource-group IDs, returning each group's ID,
 * name and description. The string IDs are parsed to longs and placed in an IN filter on GROUPID
 * inside the join condition, not in a WHERE clause. A bad ID string throws to the caller, while a
 * failure while the query is being assembled is logged and gives a null result.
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

public class BulkResourceGroupToUserGroupShareQuery {

	private static final Logger LOGGER = Logger.getLogger(BulkResourceGroupToUserGroupShareQuery.class.getName());
	
	/**
	 * The method to return the SQL query to get the shared user group details of selected resource groups.
	 * 
	 * @param resourceGroupIdStringArr String[]
	 * @return finalQuery SelectQuery, or null on failure
	 */
	public static SelectQuery getBulkResourceGroupToUserGroupSharedTableViewSQLQuery(String[] resourceGroupIdStringArr) {
		
		// Parsing runs before the try, so a null array or a non-numeric entry throws to the caller
		// instead of giving null. For example, {"3","4"} becomes {3L, 4L}.
		long[] resourceGroupIdArr = Arrays.stream(resourceGroupIdStringArr).mapToLong(accountIdString -> Long.parseLong(accountIdString)).toArray();
		
		try {
			Table ptrx_userGroupTable = new Table("Ptrx_UserGroup", "Ptrx_UserGroup");
			SelectQuery finalQuery = new SelectQueryImpl(ptrx_userGroupTable);
			
			Table ptrx_resourceGroupUserGroup = new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
	        
	        // Join criteria - Ptrx_UserGroup -> Ptrx_ResGrpUserGroup (0 = equal, 8 = in)
	        Criteria ptrx_resourceGroupUserGroup_userGroup_Criteria = new Criteria(Column.getColumn("Ptrx_UserGroup","USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"), 0);
	        // The IN filter on GROUPID is ANDed into the join condition, so only link rows for the
	        // selected resource groups can match a user group.
	        ptrx_resourceGroupUserGroup_userGroup_Criteria = ptrx_resourceGroupUserGroup_userGroup_Criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroupIdArr, 8));
	        Join ptrx_resourceGroupUserGroupJoin = new Join(ptrx_userGroupTable, ptrx_resourceGroupUserGroup, ptrx_resourceGroupUserGroup_userGroup_Criteria, 1);
	        finalQuery.addJoin(ptrx_resourceGroupUserGroupJoin);
	        
	        //Select distinct records
	        finalQuery.setDistinct(true);
	        
	        // Pick the needed columns
	        finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID", "USERGROUPID"));
	        finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));
	        finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC", "GROUPDESC"));
	        
	        // If resource groups 3 and 4 are both linked to user group 9, the join yields two rows
	        // for group 9. The distinct flag returns it once because no link-table column is
	        // selected.
	        return finalQuery;
		}
		catch(Exception exception) {
			// The failure is logged at SEVERE, and control then reaches the null return below.
			LOGGER.log(Level.SEVERE,"Exception occurred at getBulkResourceGroupToUserGroupSharedTableTableViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}
}
