/*
 * Builds the query that lists resources against one resource group, choosing rows by the SELFILTER
 * request parameter. getAddResourceToResourceGroupQuery reads RESOURCEGROUPID and gets a per-user
 * base query from getAllResourcesQuery, which is either a super-admin query or
 * getPgsqlResourceTabQuery. It wraps that base query in getMembersQuery, and wraps
 * ResourceTabHandler's computed query in getNonMembersQuery. Both wrappers read eleven columns
 * from a derived table named mainQuery and add GROUPID as RESOURCEGROUPID, so their rows line up
 * in the union built for ALLRESOURCES. Failures are logged and returned as a null query rather
 * than thrown.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourceAssociationToResourceGroupQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceAssociationToResourceGroupQuery.class.getName());

    /**
     * Returns the union of members and non-members when SELFILTER is absent or ALLRESOURCES, and
     * only members for MEMBER. It returns only non-members for NONMEMBER and null for any other
     * value. Both branch queries are built before the filter is checked, so their failures surface
     * even for a filter value that would return null.
     */
    public static SelectQuery getAddResourceToResourceGroupQuery(final HttpServletRequest request) {
        try {
            final String filterName = ((request.getParameter("SELFILTER") == null) ? "ALLRESOURCES" : request.getParameter("SELFILTER"));
            // A missing or non-numeric RESOURCEGROUPID makes Long.parseLong throw, and the catch
            // below turns that into a null result.
            final Long groupId = Long.parseLong(request.getParameter("RESOURCEGROUPID"));
            // The member side is built from getAllResourcesQuery and the non-member side from
            // ResourceTabHandler's computed query for the same request.
            final SelectQuery allResourceQuery = getAllResourcesQuery(request);
            final SelectQuery membersQuery = getMembersQuery(allResourceQuery, groupId);
            final SelectQuery resourcesQuery = ResourceTabHandler.getComputedSelectQuery(request);
            final SelectQuery nonMembersQuery = getNonMembersQuery(resourcesQuery, groupId);
            SelectQuery finalQuery = null;
            if ("ALLRESOURCES".equals(filterName)) {
                final String derivedTableName = "resourceGroupQuery";
                // A union matches columns by position, so membersQuery and nonMembersQuery must
                // keep the same twelve select columns in the same order.
                final UnionQuery bufUnionQuery = new UnionQueryImpl(membersQuery, nonMembersQuery, false);
                finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
                // DISTINCT collapses rows that both branches return identically. The outer select
                // repeats the twelve aliases, so a column added to the branches must also be added
                // here to appear in the result.
                finalQuery.setDistinct(true);
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DEPT"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOCATION"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEGROUPID"));
            }
            else if ("MEMBER".equals(filterName)) {
                finalQuery = membersQuery;
            }
            else if ("NONMEMBER".equals(filterName)) {
                finalQuery = nonMembersQuery;
            }
            return finalQuery;
        }
        catch (final Exception exception) {
            // Exceptions from any step are logged at SEVERE and reported as null, including user
            // lookup failures that getAllResourcesQuery lets through, so callers must check for
            // null.
            ResourceAssociationToResourceGroupQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getAddResourceToResourceGroupQuery(): " + exception.getMessage(), exception);
            return null;
        }
    }
    
    /**
     * Resolves the acting user, then picks the base resource query. Super admins get
     * SPMPConstantsQuery's super-admin query; everyone else gets getPgsqlResourceTabQuery for the
     * requested group. Only that choice is inside the try, so failures while resolving the user or
     * parsing RESOURCEGROUPID propagate to the caller.
     */
    private static SelectQuery getAllResourcesQuery(final HttpServletRequest request) throws Exception {
        String userName = PasstrixliteUtil.getUserName(request);
        // When PasstrixliteUtil yields an empty name, the user comes from request attributes.
        // LOGGEDINUSERID is stored as a String and parsed, while OWNERNAMEUSERID, if set, is
        // already a Long and takes precedence.
        if (userName.isEmpty()) {
            Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
            if (request.getAttribute("OWNERNAMEUSERID") != null) {
                userId = (Long) request.getAttribute("OWNERNAMEUSERID");
            }
            userName = PMPUtils.getUserName(userId);
        }
        // The name is turned back into an ID through PersistenceHandler, so both paths end with
        // the same lookup.
        final Long userId = PersistenceHandler.getUserId(userName);
        final Long groupId = Long.parseLong(request.getParameter("RESOURCEGROUPID"));
        SelectQuery selectQuery = null;
        try {
            if (ResourceUtils.isSuperAdmin(userId)) {
                selectQuery = SPMPConstantsQuery.getPgsqlSuperResourceQuery(userId);
            }
            else {
                selectQuery = getPgsqlResourceTabQuery(groupId);
            }
            return selectQuery;
        }
        catch (final Exception e) {
            // Errors in building the base query are logged only at FINEST and give a null base
            // query.
            ResourceAssociationToResourceGroupQuery.LOGGER.log(Level.FINEST, "Exception occurred at getAllResourcesQuery() : " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Lists resources tied to the given group together with their operating system details. The
     * group ID sits in the join condition with Ptrx_Resource, not in a separate criteria.
     * Ptrx_ResourceSystemMembers and Ptrx_ResourceSystem are joined by resource ID and OSID to
     * supply OSID, OPERATINGSYSTEM and ICON.
     */
    private static SelectQuery getPgsqlResourceTabQuery(final Long groupId) {
        final Table baseTable = new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
        final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTable, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0).and(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0)), 1));
        query.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        query.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        // These aliases are the names getMembersQuery reads from its derived table, so DEPARTMENT
        // is exposed as DEPT; renaming an alias breaks that lookup.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DOMAINNAME", "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "IPADDRESS", "IPADDRESS"));
        // The generic COLUMN_* fields are exposed under UDF_* aliases, though the wrappers in this
        // class do not select them.
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG1", "UDF_LONG1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG2", "UDF_LONG2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG3", "UDF_LONG3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_LONG4", "UDF_LONG4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR1", "UDF_CHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR2", "UDF_CHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR3", "UDF_CHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR4", "UDF_CHAR4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR5", "UDF_CHAR5"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR6", "UDF_CHAR6"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR7", "UDF_CHAR7"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR8", "UDF_CHAR8"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_CHAR9", "UDF_CHAR9"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR1", "UDF_SCHAR1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR2", "UDF_SCHAR2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_SCHAR3", "UDF_SCHAR3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE1", "UDF_DATE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE2", "UDF_DATE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE3", "UDF_DATE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_DATE4", "UDF_DATE4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE1", "UDF_FILE1"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE2", "UDF_FILE2"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE3", "UDF_FILE3"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "COLUMN_FILE4", "UDF_FILE4"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "LOCATION"));
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEURL", "RESOURCEURL"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
        return query;
    }
    
    /**
     * Uses Ptrx_ResourceGroupMembers as the base and joins the subquery, as derived table
     * mainQuery, on resource ID plus the group ID. It keeps distinct rows and reports GROUPID as
     * RESOURCEGROUPID, so the row shape matches getNonMembersQuery.
     */
    private static SelectQuery getMembersQuery(final SelectQuery subQuery, final Long groupId) {
        final Table baseTable = new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
        final String derivedTableName = "mainQuery";
        final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTable, new DerivedTable(derivedTableName, subQuery), new Criteria(Column.getColumn(derivedTableName, "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0).and(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0)), 2));
        query.setDistinct(true);
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "DEPT"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "LOCATION"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID", "RESOURCEGROUPID"));
        // The same group condition used in the join is repeated here as the query criteria on the
        // membership table itself.
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0));
        return query;
    }
    
    /**
     * Starts from the subquery as derived table mainQuery and joins Ptrx_ResourceGroupMembers on
     * resource ID plus the group ID. It selects the same twelve columns as getMembersQuery. Its
     * criteria tests the joined GROUPID against null, or alternatively tests RESOURCEID against a
     * subquery of the group's resource IDs.
     */
    private static SelectQuery getNonMembersQuery(final SelectQuery subQuery, final Long groupId) {
        final String derivedTableName = "mainQuery";
        Table baseTable = new DerivedTable(derivedTableName, subQuery);
        SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTable, new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn(derivedTableName, "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0).and(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0)), 1));
        query.setDistinct(true);
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "DEPT"));
        query.addSelectColumn(Column.getColumn(derivedTableName, "LOCATION"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID", "RESOURCEGROUPID"));
        // baseTable is reused to build that subquery: the group's membership rows joined to
        // Ptrx_Resource, returning RESOURCEID for the given group ID.
        baseTable = new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers");
        SelectQuery whereClauseQuery = new SelectQueryImpl(baseTable);
        whereClauseQuery.addJoin(new Join(baseTable, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        whereClauseQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "RESOURCEID"));
        whereClauseQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0));
        // Both column tests refer to Ptrx_ResourceGroupMembers columns, which come from the joined
        // membership row rather than from mainQuery.
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), null, 0).or(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), new DerivedColumn("DerivedColAlias", whereClauseQuery), 9)));
        return query;
    }
}
