/*
 * Builds the select query behind the resource discovery status view for one discovery task. The
 * public entry point looks up the task's discovery type and picks one of two builders. Both
 * builders read Ptrx_ResourceDiscoveryStatus, join it through the task mapper and the profile
 * mapper to the discovery profiles, and keep only rows whose mapper TASKID equals the given task.
 * The default builder returns one row per matching profile mapping. The other builder groups by
 * the resource columns and folds the profile names into a single comma-separated column.
 */
package com.adventnet.passtrix.entity;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.discovery.DiscoveryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class ResourceDiscoveryStatusViewQuery {
    private static final Logger LOGGER = Logger.getLogger(ResourceDiscoveryStatusViewQuery.class.getName());

    /**
     * The view context is passed through to both builders. The discovery type comes from
     * DiscoveryUtils, and any exception from that lookup propagates to the caller.
     */
    public static SelectQuery getResourceDiscoveryStatusViewQuery(Long taskId, ViewContext viewCtx) throws Exception{
        long discoveryType = DiscoveryUtils.getDiscoveryTypeFromTaskId(taskId);
        // Discovery types 5 and 6 list the profile names aggregated per discovered resource
        if (discoveryType == 5L || discoveryType == 6L) {
            return getModifiedResourceDiscoveryStatusViewQuery(taskId, viewCtx);
        }
        return getDefaultResourceDiscoveryStatusViewQuery(taskId, viewCtx);
    }

    /**
     * Joining the profile mapper on DISCOVERYID produces a row for each mapper row of that
     * discovery id. A resource mapped to two profiles therefore appears twice, once with each
     * profile's id and name.
     */
    private static SelectQuery getDefaultResourceDiscoveryStatusViewQuery(Long taskId, ViewContext viewCtx) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceDiscoveryStatus"));

        // Two tables carry a PROFILEID column, so the aliases RES_PROFILEID and PROFILEID keep
        // them apart in the result. DESCRIPTION and HARDWAREPOPULATION are exposed under the
        // aliases DESCRIPTION1 and RESOURCETYPE.
        Column[] selectColumns = new Column[]{
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID", "DISCOVERYID"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "HOSTNAME", "HOSTNAME"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "IPADDRESS", "IPADDRESS"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS", "DISCOVERYSTATUS"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DESCRIPTION", "DESCRIPTION1"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYPROFILEID", "DISCOVERYPROFILEID"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "HARDWAREPOPULATION", "RESOURCETYPE"),
            Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID", "TASKID"),
            Column.getColumn("Ptrx_DiscoveryProfileMapper", "PROFILEID", "RES_PROFILEID"),
            Column.getColumn("Ptrx_DiscoveryProfiles", "PROFILEID", "PROFILEID"),
            Column.getColumn("Ptrx_DiscoveryProfiles", "NAME", "DISCOVERYPROFILENAME")
        };

        query.addSelectColumns(Arrays.asList(selectColumns));

        // The filter is on the task mapper, so only status rows linked to this task through
        // Ptrx_DiscoveryTaskMapper are returned.
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"), taskId, 0);
        query.setCriteria(criteria);

        Join join = new Join("Ptrx_ResourceDiscoveryStatus", "Ptrx_DiscoveryTaskMapper", new String[]{ "DISCOVERYID" }, new String[]{ "DISCOVERYID" }, 2);
        query.addJoin(join);
        join = new Join("Ptrx_ResourceDiscoveryStatus", "Ptrx_DiscoveryProfileMapper", new String[]{ "DISCOVERYID" }, new String[]{ "DISCOVERYID" }, 2);
        query.addJoin(join);
        // This join starts from Ptrx_DiscoveryProfileMapper, which only enters the query through
        // the previous join, so the three joins form a chain from status to task mapper to profile
        // mapper to profiles.
        join = new Join("Ptrx_DiscoveryProfileMapper", "Ptrx_DiscoveryProfiles", new String[]{ "PROFILEID" }, new String[]{ "PROFILEID" }, 2);
        query.addJoin(join);
        return query;
    }

    /**
     * This builder yields one row per resource for the task instead of one per profile. For
     * example, a resource mapped to profiles named A and B comes back once, with
     * DISCOVERYPROFILENAME holding "A, B". The profile id columns are left out because they would
     * differ between the rows being merged.
     */
    private static SelectQuery getModifiedResourceDiscoveryStatusViewQuery(Long taskId, ViewContext viewCtx) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceDiscoveryStatus"));

        Column[] selectColumns = new Column[]{
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID", "DISCOVERYID"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "HOSTNAME", "HOSTNAME"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "IPADDRESS", "IPADDRESS"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS", "DISCOVERYSTATUS"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DESCRIPTION", "DESCRIPTION1"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYPROFILEID", "DISCOVERYPROFILEID"),
            Column.getColumn("Ptrx_ResourceDiscoveryStatus", "HARDWAREPOPULATION", "RESOURCETYPE"),
            Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID", "TASKID")
        };

        query.addSelectColumns(Arrays.asList(selectColumns));

        // string_agg concatenates every profile NAME in a group, separated by ", ". The order of
        // the names inside the string is not fixed by this query.
        Column aggregateColumn = Column.createFunction("string_agg", new Object[]{Column.getColumn("Ptrx_DiscoveryProfiles", "NAME"), ", "});
        // -15 is the JDBC type code for NCHAR, which matches the data type set on the next line.
        // The alias keeps the column name the same as in the default query.
        aggregateColumn.setType(-15);
        aggregateColumn.setDataType("NCHAR");
        aggregateColumn.setColumnAlias("DISCOVERYPROFILENAME");
        query.addSelectColumn(aggregateColumn);

        // Under SQL grouping rules, every non-aggregated select column must be grouped. This list
        // therefore mirrors the eight plain select columns one for one, and any column added above
        // must also be added here.
        List <GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID", "DISCOVERYID"), false));
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "HOSTNAME", "HOSTNAME"), false));
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "IPADDRESS", "IPADDRESS"), false));
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS", "DISCOVERYSTATUS"), false));
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DESCRIPTION", "DESCRIPTION1"), false));
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "DISCOVERYPROFILEID", "DISCOVERYPROFILEID"), false));
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceDiscoveryStatus", "HARDWAREPOPULATION", "RESOURCETYPE"), false));
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID", "TASKID"), false));
        query.setGroupByClause(new GroupByClause(groupByList));

        Criteria criteria = new Criteria(Column.getColumn("Ptrx_DiscoveryTaskMapper", "TASKID"), taskId, 0);
        query.setCriteria(criteria);

        Join join = new Join("Ptrx_ResourceDiscoveryStatus", "Ptrx_DiscoveryTaskMapper", new String[]{ "DISCOVERYID" }, new String[]{ "DISCOVERYID" }, 2);
        query.addJoin(join);
        join = new Join("Ptrx_ResourceDiscoveryStatus", "Ptrx_DiscoveryProfileMapper", new String[]{ "DISCOVERYID" }, new String[]{ "DISCOVERYID" }, 2);
        query.addJoin(join);
        // This join is written with an explicit equality Criteria rather than column-name arrays,
        // but it matches on the same PROFILEID pair as in the default builder.
        join = new Join(Table.getTable("Ptrx_DiscoveryProfileMapper","Ptrx_DiscoveryProfileMapper"), 
                    Table.getTable("Ptrx_DiscoveryProfiles","Ptrx_DiscoveryProfiles"), 
                    new Criteria(Column.getColumn("Ptrx_DiscoveryProfileMapper", "PROFILEID"),Column.getColumn("Ptrx_DiscoveryProfiles", "PROFILEID"), 0), 2);
        query.addJoin(join);
        return query;
    }
}
