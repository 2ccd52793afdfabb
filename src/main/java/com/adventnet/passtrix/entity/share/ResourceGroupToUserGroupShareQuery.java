/*
 * Builds a distinct select listing user groups with their name, description and access type
 * relative to one resource group, shaped by a filter name. A null filter becomes ALLUSERGROUPS;
 * that name and any unrecognised one keep the base query rooted on Ptrx_UserGroup, with the
 * resource group ID in the join condition. UNSHAREDUSERGROUPS adds a subquery criterion to that
 * base query. The four share filters replace it with a query rooted on Ptrx_ResGrpUserGroup, and
 * getShareFilterCriteria adds an access-type test. Assembly failures return null.
 */
package com.adventnet.passtrix.entity.share;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupToUserGroupShareQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceGroupToUserGroupShareQuery.class.getName());

    public static SelectQuery getResourceGroupToUserGroupSharedFilterTableViewSQLQuery(String filterName, Long resourceGroupId) {
        if (filterName == null) {
            filterName = "ALLUSERGROUPS";
        }
        try {
            SelectQuery finalQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
            // The resource group ID sits in this join condition, so in the default case the query
            // has no WHERE clause at all.
            finalQuery.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                    new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroupId, 0)), 1));
            // A String switch needs a non-null value, which the null default above guarantees.
            switch (filterName) {
                case "UNSHAREDUSERGROUPS":
                    SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
                    subQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"));
                    subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroupId, 0));
                    // The subquery lists the USERGROUPIDs already mapped to this resource group.
                    // The root USERGROUPID is compared to it through a derived column with
                    // comparator 9, while the base join stays in place.
                    finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), new DerivedColumn("unsharedUserGroupId", subQuery), 9));
                    break;
                case "ROSHARE":
                case "RWSHARE":
                case "COMSHARE":
                case "SHAREDUSERGROUPS":
                    // This discards the base query built above, including its join. The new query
                    // is rooted on the mapping table, so the resource group test moves to the
                    // WHERE clause.
                    finalQuery = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
                    finalQuery.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"),
                            new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 1));
                    // For example, RWSHARE yields GROUPID equal to resourceGroupId AND ACCESSTYPE
                    // compared with readwrite. For SHAREDUSERGROUPS, getShareFilterCriteria
                    // returns null, and that null is what gets passed to and().
                    finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroupId, 0).and(getShareFilterCriteria(filterName)));
                    break;
                default:
                    break;
            }
            // Distinct and the select columns are set after the switch, so they apply to whichever
            // query finalQuery now refers to. Moving them above the switch would lose them on the
            // share-filter branches.
            finalQuery.setDistinct(true);
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID", "USERGROUPID"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME", "GROUPNAME"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC", "GROUPDESC"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getResourceGroupToUserGroupSharedFilterTableViewSQLQuery(): ", exception.getMessage());
        }
        return null;
    }

    /**
     * Maps each access-type filter to a comparator-2 test on ACCESSTYPE with its literal value.
     * Any other name, SHAREDUSERGROUPS included, falls through to null.
     */
    private static Criteria getShareFilterCriteria(String filterName) {
        switch (filterName) {
            case "ROSHARE":
                return new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "readonly", 2);
            case "RWSHARE":
                return new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "readwrite", 2);
            case "COMSHARE":
                return new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 2);
        }
        return null;
    }
}
