/*
 * Builds a query listing the resources associated with one landing server, together with each
 * resource's operating-system details, for a report. An inner query joins resources to their
 * system members, their resource-system rows and the landing-server association table, then keeps
 * only rows for the given landing server ID. An outer query wraps it as a derived table and
 * re-selects six columns. The caller runs the returned query, or gets null if building it threw.
 */
package com.adventnet.passtrix.entity.landingserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LandingServerAssociatedResourcesQuery 
{
	private static final Logger LOGGER = Logger.getLogger(LandingServerAssociatedResourcesQuery.class.getName());
	
	/**
	 * this method builds the base query for getting resource details list which is associated with the given landing server ID
	 * @return query.
	 */
    public static SelectQuery getLSReportResAssociationQuery(String landingServerId) 
    {
    	try
    	{
    
    	  SelectQuery subquery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
          // Links each resource to its system-member rows through RESOURCEID; the next join uses
          // these rows to reach the operating system.
          subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
          // The join condition reads Ptrx_ResourceSystemMembers.OSID, so this join relies on the
          // members join being added before it.
          subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
          // The association table is joined only so its LANDINGSERVERID can be filtered below;
          // none of its columns are selected.
          subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), 0), 2));
          subquery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));          
          subquery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
          subquery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
          subquery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
          // The operating-system name is exposed as OSTYPE, and the outer query reads it under
          // that alias.
          subquery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSTYPE"));
          subquery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
          // The only filter: the given ID is compared with LANDINGSERVERID using comparator code
          // 0, and it is passed straight through without a check here. There is no grouping, so
          // every join match yields its own row, and a resource can appear more than once if
          // several member rows match.
          subquery.setCriteria(new Criteria(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID"), landingServerId, 0));
          String derivedTable = "LSAssociatedResources";
          // The derived-table name qualifies the outer columns and must match the name used in the
          // selects below.
          SelectQuery query = new SelectQueryImpl(new DerivedTable(derivedTable,subquery));
          query.addSelectColumn(Column.getColumn(derivedTable, "RESOURCEID", "RESOURCEID"));
          query.addSelectColumn(Column.getColumn(derivedTable, "RESOURCENAME", "RESOURCENAME"));
          // The outer select order differs from the inner one, with OSID placed before
          // RESOURCEDESC, so positional readers of the result see this order.
          query.addSelectColumn(Column.getColumn(derivedTable, "OSID", "OSID"));
          query.addSelectColumn(Column.getColumn(derivedTable, "RESOURCEDESC", "RESOURCEDESC"));
          query.addSelectColumn(Column.getColumn(derivedTable, "OSTYPE", "OSTYPE"));
          query.addSelectColumn(Column.getColumn(derivedTable, "ICON", "ICON"));
          return query;
    	  
    	}
    	catch(Exception e)
    	{
    		// Any exception while the query is built is logged and turned into a null return, so
    		// callers must check for null.
    		LOGGER.log(Level.SEVERE, "Exception occurred at getLSReportResAssociationQuery(): ",e);
			return null;
    	}
	}
}
