/*
 * Builds a distinct select of user groups for one resource, shaped by a filter name, returning
 * group name, description and access type, plus the shared remote-app list ID in the PAM edition.
 * ALLUSERGROUPS (the null default) and UNSHAREDUSERGROUPS root the query on Ptrx_UserGroup and put
 * the resource ID inside the join condition. The four share filters root it on Ptrx_ResUserGroup
 * and test the resource ID in the WHERE clause; ROSHARE, RWSHARE and COMSHARE also add an
 * ACCESSTYPE test. Assembly failures are logged and return null.
 */
package com.adventnet.passtrix.entity.share;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceToUserGroupShareQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceToUserGroupShareQuery.class.getName());

    public static SelectQuery getResourceToUserGroupSharedFilterTableViewSQLQuery(String filterName, Long resourceId) {
        final String SHARE_ACCESSTYPE = "ACCESSTYPE";
        final String USERGROUP_ID = "USERGROUPID";
        final String GROUPNAME = "GROUPNAME";
        final String GROUPDESC = "GROUPDESC";
        if (filterName == null) {
            filterName = "ALLUSERGROUPS";
        }
        // isShareCriteria marks the filters whose resource test goes in the WHERE clause rather
        // than the join.
        List<String> shareFilterConditions = Arrays.asList("ROSHARE", "RWSHARE", "COMSHARE", "SHAREDUSERGROUPS");
        boolean isShareCriteria = shareFilterConditions.contains(filterName);
        try {
            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"));
            // The same ALL/UNSHARED check picks three things: the root table, the join-side
            // resource test and the join direction. All three must agree, since the join's left
            // table has to be the query's root.
            if ("ALLUSERGROUPS".equals(filterName) || "UNSHAREDUSERGROUPS".equals(filterName)) {
                query = new SelectQueryImpl(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"));
            }
            Criteria c = null;
            if ("ALLUSERGROUPS".equals(filterName) || "UNSHAREDUSERGROUPS".equals(filterName)) {
                c = new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), resourceId, 0);
            }
            // For share filters c is still null and is passed to and(), so the resource test for
            // them comes from the WHERE clause instead.
            Join join = new Join(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0).and(c), 1);
            if ("ALLUSERGROUPS".equals(filterName) || "UNSHAREDUSERGROUPS".equals(filterName)) {
                join = new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0).and(c), 1);
            }
            query.addJoin(join);
            // The remote-app join condition references Ptrx_ResUserGroup columns, so it has to
            // follow the main join. Its select column below sits behind the same isPAM check, so
            // the REMOTE_APP_LIST_ID alias appears only when this table is joined.
            if (FeatureEditionMapper.isPAM()) {
                query.addJoin(new Join(new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Table("AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING", "AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING"), new Criteria(Column.getColumn("AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING", "RESOURCE_ID"), Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), 0).and(new Criteria(Column.getColumn("AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING", "USER_GROUP_ID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0)), 1));
            }
            query.setDistinct(true);
            query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", USERGROUP_ID, USERGROUP_ID));
            query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", GROUPNAME, GROUPNAME));
            query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", GROUPDESC, GROUPDESC));
            query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", SHARE_ACCESSTYPE, SHARE_ACCESSTYPE));
            if (FeatureEditionMapper.isPAM()) {
                query.addSelectColumn(Column.getColumn("AMP_RESOURCE_USERGROUP_REMOTE_APP_MAPPING", "SHARED_REMOTE_APP_LIST_ID", "REMOTE_APP_LIST_ID"));
            }
            Column ACCESSTYPE_COLUMN = Column.getColumn("Ptrx_ResUserGroup", SHARE_ACCESSTYPE);
            Criteria finalCriteria = null;
            // The subquery collects the group IDs mapped to this resource. The root group ID is
            // compared to it through a derived column with comparator 9.
            if ("UNSHAREDUSERGROUPS".equals(filterName)) {
                SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"));
                subQuery.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", USERGROUP_ID));
                subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), resourceId, 0));
                finalCriteria = new Criteria(Column.getColumn("Ptrx_UserGroup", USERGROUP_ID), new DerivedColumn("DerivedColAlias", subQuery), 9);
            } else if (isShareCriteria) {
                finalCriteria = new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), resourceId, 0);
            }
            // Access-type tests are ANDed onto the resource test. For example, ROSHARE with
            // resourceId 7 yields RESOURCEID equal to 7 AND ACCESSTYPE compared with readonly
            // using comparator 2. SHAREDUSERGROUPS gets only the resource test.
            switch (filterName) {
                case "ROSHARE":
                    Criteria viewShareCriteria = new Criteria(ACCESSTYPE_COLUMN, "readonly", 2);
                    finalCriteria = (finalCriteria != null) ? finalCriteria.and(viewShareCriteria) : viewShareCriteria;
                    break;
                case "RWSHARE":
                    Criteria modifyShareCriteria = new Criteria(ACCESSTYPE_COLUMN, "readwrite", 2);
                    finalCriteria = (finalCriteria != null) ? finalCriteria.and(modifyShareCriteria) : modifyShareCriteria;
                    break;
                case "COMSHARE":
                    Criteria fullAccessShareCriteria = new Criteria(ACCESSTYPE_COLUMN, "complete", 2);
                    finalCriteria = (finalCriteria != null) ? finalCriteria.and(fullAccessShareCriteria) : fullAccessShareCriteria;
                    break;
            }
            // For ALLUSERGROUPS, and for any unrecognised filter name, finalCriteria is still null
            // here, so the query has no WHERE clause. An unrecognised name also keeps the
            // Ptrx_ResUserGroup root with no resource test anywhere.
            query.setCriteria(finalCriteria);
            return query;
        } catch (Exception exception) {
            // Assembly exceptions are logged at SEVERE and null is returned, so callers need a
            // null check.
            LOGGER.log(Level.SEVERE, "Exception occurred at getResourceToUserGroupSharedFilterTableViewSQLQuery(): ", exception.getMessage());
        }
        return null;
    }
}
