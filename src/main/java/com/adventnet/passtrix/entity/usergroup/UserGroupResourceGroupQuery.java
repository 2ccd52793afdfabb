/*
 * Builds an export query listing the resource groups each user group is linked to, along with the
 * access type of each link. An inner select joins user groups to their resource-group links and
 * then to the resource groups themselves. It is wrapped in a derived table so the outer select
 * returns ATYPE, GRPNAME, GNAME and GDESC in that order. On any exception it logs and returns
 * null.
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

public class UserGroupResourceGroupQuery {
	private static final Logger LOGGER = Logger.getLogger(UserGroupResourceGroupQuery.class.getName());

	public static SelectQuery getXlsUsrGrpResGrpListViewSQLQuery() {
		try {
			SelectQuery mainSelectQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
			// Both joins use type 2, so a user group with no link, or a link whose GROUPID has no
			// Ptrx_ResourceGroup row, is left out. A group linked to three resource groups yields
			// three rows.
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"),Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
			mainSelectQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"),new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"),Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 0), 2));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME","GNAME"));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC","GDESC"));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE","ATYPE"));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID","GROUPID"));
			mainSelectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME","GRPNAME"));
			// GROUPID is selected inside the derived table but is not among the outer columns. The
			// outer column names must match the inner aliases ATYPE, GRPNAME, GNAME and GDESC.
			Table derTable = new DerivedTable("Ptrx_UsrGrpResGrp", mainSelectQuery);
			SelectQuery completeQuery = new SelectQueryImpl(derTable);
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UsrGrpResGrp", "ATYPE","ATYPE"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UsrGrpResGrp", "GRPNAME","GRPNAME"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UsrGrpResGrp", "GNAME","GNAME"));
			completeQuery.addSelectColumn(Column.getColumn("Ptrx_UsrGrpResGrp", "GDESC","GDESC"));
			return completeQuery;
		}
		catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception occurred at getXlsUsrGrpResGrpListViewSQLQuery(): ",ex.getMessage());
			return null;
		}
	}
}
