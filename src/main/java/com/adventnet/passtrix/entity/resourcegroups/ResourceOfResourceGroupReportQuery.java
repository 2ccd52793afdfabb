/*
 * Builds a report query listing the resources of one resource group, whose id comes from the
 * request's GROUPID parameter. It takes the resource query that ResourceTabHandler computes for
 * that request and group, and wraps it as a derived table named "ResourceViewTable". The outer
 * query then selects a fixed set of resource columns from that table and groups by exactly the
 * same columns, which leaves one row per distinct combination of those values. Any failure is
 * logged, and null is returned instead of a query.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.passtrix.ResourceTabHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ResourceOfResourceGroupReportQuery
{
    private static final Logger LOGGER = Logger.getLogger(ResourceOfResourceGroupReportQuery.class.getName());

    /**
     * Returns the grouped outer query, or null when building it fails. This includes the case
     * where the GROUPID request parameter is missing or not a number.
     */
    public static SelectQuery getResOfResourceGroupQuery(HttpServletRequest request)
    {
        try
        {
            // Long.parseLong throws NumberFormatException on a null or non-numeric parameter. The
            // catch block below turns that into a null return.
            long groupid = Long.parseLong(request.getParameter("GROUPID"));
            // The inner query comes entirely from ResourceTabHandler. It must expose every column
            // name selected below, or the outer query refers to columns the derived table does not
            // have.
            SelectQuery resourceGroupQuery = ResourceTabHandler.getComputedSelectQuery(request, Long.valueOf(groupid));

            String derivedTable = "ResourceViewTable";
            // The derived table name is the qualifier used for every outer column, so it must
            // match the string passed to each Column.getColumn call below.
            SelectQuery resOfResGrpQuery = new SelectQueryImpl(new DerivedTable(derivedTable,resourceGroupQuery));

            // The outer select list has 35 columns: the resource's identity and address fields,
            // then the UDF_ columns, then department, location, URL, operating system and icon.
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"RESOURCEID"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"RESOURCENAME"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"RESOURCEDESC"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"DOMAINNAME"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"IPADDRESS"));
            // The UDF_ columns come in fixed numbered sets: LONG 1 to 4, CHAR 1 to 9, SCHAR 1 to
            // 3, DATE 1 to 4 and FILE 1 to 4. They are taken as the inner query names them.
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_LONG1"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_LONG2"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_LONG3"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_LONG4"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR1"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR2"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR3"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR4"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR5"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR6"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR7"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR8"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_CHAR9"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_SCHAR1"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_SCHAR2"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_SCHAR3"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_DATE1"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_DATE2"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_DATE3"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_DATE4"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_FILE1"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_FILE2"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_FILE3"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"UDF_FILE4"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"DEPT"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"LOCATION"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"RESOURCEURL"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"OSID"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"OPERATINGSYSTEM"));
            resOfResGrpQuery.addSelectColumn(Column.getColumn(derivedTable,"ICON"));

            // The grouping list repeats all 35 selected columns in the same order, with no
            // aggregate in the select list. Grouping therefore only merges rows that are identical
            // in every column. For example, two inner rows for the same resource with equal values
            // everywhere become one, while a difference in any single column keeps them apart.
            List<GroupByColumn> gbColumn = new ArrayList<GroupByColumn>();
                                // Each GroupByColumn is built with false as its second argument,
                                // the same as every other entry in this list.
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"RESOURCEID"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"RESOURCENAME"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"RESOURCEDESC"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"DOMAINNAME"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"IPADDRESS"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_LONG1"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_LONG2"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_LONG3"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_LONG4"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR1"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR2"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR3"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR4"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR5"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR6"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR7"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR8"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_CHAR9"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_SCHAR1"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_SCHAR2"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_SCHAR3"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_DATE1"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_DATE2"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_DATE3"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_DATE4"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_FILE1"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_FILE2"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_FILE3"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"UDF_FILE4"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"DEPT"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"LOCATION"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"RESOURCEURL"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"OSID"), false));
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"OPERATINGSYSTEM"), false));
                                // A column added to the select list above needs a matching entry
                                // here too. Standard SQL rejects a non-aggregated select column
                                // that is missing from GROUP BY.
                                gbColumn.add(new GroupByColumn(Column.getColumn(derivedTable,"ICON"), false));

            // The grouping clause is set last, after both lists are complete. The method returns
            // the query without running it.
            resOfResGrpQuery.setGroupByClause(new GroupByClause(gbColumn));
            return resOfResGrpQuery;
        }
            
        catch(Exception e)
        {
            // Only the exception message is passed to the logger, and the method returns null.
            // Callers must handle a null query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getResOfResourceGroupQuery(): ",e.getMessage());
            return null;
        }
    }    
}
