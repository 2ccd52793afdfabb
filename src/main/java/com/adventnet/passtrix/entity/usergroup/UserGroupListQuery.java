/*
 * Builds a query over Ptrx_UserGroup paired with the membership rows of a single user id,
 * returning each group's name, description and id. The inner query is wrapped as a derived table,
 * and the outer query re-selects its aliased columns. Any exception is logged and null is
 * returned.
 */
package com.adventnet.passtrix.entity.usergroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupListQuery {
	
	private static final Logger LOGGER = Logger.getLogger(UserGroupListQuery.class.getName());

	public static SelectQuery getUsersPasswordNotChangedViewSQLQuery(Long userId) {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_UserGroup","Ptrx_UserGroup"));
			// Both the group-id match and the userId filter sit in the join condition; neither
			// query sets WHERE criteria.
			query.addJoin(new Join(new Table("Ptrx_UserGroup","Ptrx_UserGroup"),new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"),new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"),0).and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"),userId,0)),2));
			query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GRPNAME"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC","GRPDESC"));
			query.addSelectColumn(Column.getColumn("Ptrx_UserGroup","USERGROUPID",	"USERGROUPID"));
			String tbleName="Ptrx_UserGroup";
			// The derived table reuses the name Ptrx_UserGroup, so the outer columns refer to the
			// inner aliases GRPNAME, GRPDESC and USERGROUPID, not to the base columns GROUPNAME
			// and GROUPDESC.
			SelectQuery derivedQuery = new SelectQueryImpl(new DerivedTable(tbleName,query));
			derivedQuery.addSelectColumn(Column.getColumn(tbleName, "GRPNAME","GRPNAME"));
			derivedQuery.addSelectColumn(Column.getColumn(tbleName, "GRPDESC","GRPDESC"));
			derivedQuery.addSelectColumn(Column.getColumn(tbleName,	"USERGROUPID", "USERGROUPID"));
			return derivedQuery;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getUsersPasswordNotChangedViewSQLQuery(): ",e.getMessage());
		}
		return null;
	}
}
