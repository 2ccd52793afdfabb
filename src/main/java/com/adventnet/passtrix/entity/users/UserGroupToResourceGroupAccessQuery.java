/*
 * Builds a query pairing one user group with resource groups. A nested query joins
 * Ptrx_ResGrpUserGroup to Ptrx_ResourceGroup on GROUPID and keeps rows for the given user group
 * id. It is wrapped as the derived table Ptrx_UsrGrpResGrp, from which the outer query reselects
 * ATYPE, GROUPID and GRPNAME. Any exception yields null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupToResourceGroupAccessQuery {
    private static final Logger LOGGER = Logger.getLogger(UserGroupToResourceGroupAccessQuery.class.getName());

    public static SelectQuery getUsrGrpResGrpListViewSQLQuery(long userGroupId) {
        SelectQuery selQuery;
        try {
            SelectQuery nestedRes = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
            // GROUPNAME comes from the joined Ptrx_ResourceGroup row and is exposed as GRPNAME.
            nestedRes.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 0), 2));
            nestedRes.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE"));
            nestedRes.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID", "GROUPID"));
            nestedRes.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME", "GRPNAME"));
            // The primitive id is boxed with Long.valueOf, so the filter value is never null.
            nestedRes.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), Long.valueOf(userGroupId), 0));
            final String usrGrpResGrpResGrp = "Ptrx_UsrGrpResGrp";
            selQuery = new SelectQueryImpl(new DerivedTable(usrGrpResGrpResGrp, nestedRes));
            // These names must match the inner aliases ATYPE, GROUPID and GRPNAME, not underlying
            // column names such as ACCESSTYPE.
            selQuery.addSelectColumn(Column.getColumn(usrGrpResGrpResGrp, "ATYPE", "ATYPE"));
            selQuery.addSelectColumn(Column.getColumn(usrGrpResGrpResGrp, "GROUPID", "GROUPID"));
            selQuery.addSelectColumn(Column.getColumn(usrGrpResGrpResGrp, "GRPNAME", "GRPNAME"));
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getUsersDeletedDummyNERCSQLQuery(): ", exp.getMessage());
            selQuery = null;
        }
        return selQuery;
    }
}
