/*
 * Builds, without running it, a nested SelectQuery that lists resources for one landing server's
 * association screen. The single method starts from the computed resource view, optionally scoped
 * to a group, and collapses repeated rows. It then joins the association, order and landing server
 * tables to add an icon path and a server name, and filters on the landing server's own hosts,
 * supported operating systems and, outside the associated view, resources reported invalid. The
 * type argument picks the outer layer: "associated" matches association rows for this server,
 * "dissociated" filters against an id subquery, and any other value returns the plain wrapper. Any
 * failure is logged and yields null.
 */
package com.adventnet.passtrix.entity.landingserver;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds only static members, so it is used without creating an instance.
 */
public class LandingServerConnectionAssociationQuery
{
	/**
	 * Shared by every call; it only records the exception that makes the method return null.
	 */
	private static final Logger LOGGER = Logger.getLogger(LandingServerConnectionAssociationQuery.class.getName());	
	
	/**
	 * The request is passed on to the utilities that compute the resource view and the invalid
	 * resources. The type is compared with "associated" and "dissociated" by exact, case-sensitive
	 * equals, so a null or unknown type takes the default path rather than failing. groupId is
	 * accepted as text and parsed only when it is numeric.
	 */
	public static SelectQuery getLSResAssociationViewQuery(HttpServletRequest request, long landingServerId, String type, String groupId)
	{
		try
		{
			// Stays empty for the "associated" view, so no invalid-id condition is built for it.
			// Every other type, including null, fetches the list on the next lines.
			List<Long> invalidResourceIdList = new ArrayList();
			if (!"associated".equals(type)) 
			{
				invalidResourceIdList = LandingServerUtils.getInvalidLandingServerResources(landingServerId, request);
			}
			
			// These are the landing server's own resources. Their DNS names, not their ids, are
			// what the IPADDRESS condition further down is compared against.
			List<Long> landingServerResourceIdList = LandingServerUtils.getLandingServerResourceIds(landingServerId);
			List<String> dnsNameList = new ArrayList();
			String dnsName = null;

			for (Long resourceId : landingServerResourceIdList) 
			{
				// Each name is escaped before it becomes a literal value inside the generated SQL.
				// Dropping the escape would put raw host names into the query text.
				dnsName = ClientUtil.checkAndEscapeSQLValueString(ResourceUtils.getDNSName(resourceId));
				dnsNameList.add(dnsName);
			}
			
			// Remains null when no invalid ids were found. It is still passed to the final and()
			// call below, so that call must accept a null operand.
			Criteria invalidResourceIdCriteria = null;
			List<String> supportedResourceTypeList = LandingServerUtils.getLSSupportedResTypeList();
				
			if (!invalidResourceIdList.isEmpty()) 
			{
				// The column is qualified as Ptrx_Resource, which only resolves because the middle
				// derived table below is aliased with that same name. Renaming that alias would
				// leave this condition pointing at nothing.
				invalidResourceIdCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), invalidResourceIdList.toArray(new Long[0]), 9);
			}
				
			String derivedTableName = "ResourceViewTable";
			// When groupId parses as a number, the group-scoped view is used. For example, "42"
			// calls the overload with 42L, while null or "abc" falls back to the ungrouped view.
			SelectQuery subQuery1 = new SelectQueryImpl(new DerivedTable(derivedTableName, (NumberUtils.isParsable(groupId)) ? ResourceTabHandler.getComputedSelectQuery(request, Long.valueOf(Long.parseLong(groupId))) : ResourceTabHandler.getComputedSelectQuery(request)));
			// These 35 selected columns must match the 35 GROUP BY entries below one for one. In
			// SQL, a selected column that is neither grouped nor aggregated makes the statement
			// invalid.
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));		
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG1"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG2"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG3"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG4"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR1"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR2"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR3"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR4"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR5"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR6"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR7"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR8"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR9"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_SCHAR1"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_SCHAR2"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_SCHAR3"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE1"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE2"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE3"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE4"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE1"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE2"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE3"));
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE4"));	
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "DEPT"));	
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "LOCATION"));	
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));	
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));	
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));	
			subQuery1.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));	
				
			// Grouping by every selected column with no aggregate works like DISTINCT. Two view
			// rows that agree on all 35 values become one row, while rows that differ in any
			// column, even a UDF field, stay separate.
			List<GroupByColumn> subQuery1GroupList = new ArrayList();
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "RESOURCEID"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "RESOURCENAME"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "IPADDRESS"), false));	
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_LONG1"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_LONG2"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_LONG3"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_LONG4"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR1"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR2"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR3"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR4"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR5"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR6"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR7"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR8"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_CHAR9"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_SCHAR1"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_SCHAR2"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_SCHAR3"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_DATE1"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_DATE2"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_DATE3"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_DATE4"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_FILE1"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_FILE2"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_FILE3"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "UDF_FILE4"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DEPT"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "LOCATION"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "RESOURCEURL"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "OSID"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"), false));
			subQuery1GroupList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ICON"), false));
			subQuery1.setGroupByClause(new GroupByClause(subQuery1GroupList));
				
			// This alias shadows the real Ptrx_Resource table. Every Ptrx_Resource reference in
			// this layer, including the invalid-id condition, therefore reads the grouped view
			// instead.
			derivedTableName = "Ptrx_Resource";
				
			DerivedTable derivedTable = new DerivedTable(derivedTableName, subQuery1);
			SelectQuery subQuery2 = new SelectQueryImpl(derivedTable);
			// Each join repeats the same derived table as its left side. The three joins are
			// attached to one query, and rows are matched on RESOURCEID.
			subQuery2.addJoin(new Join(derivedTable, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"), 
					new Criteria(Column.getColumn(derivedTableName, "RESOURCEID"), Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), 0), 1));
			subQuery2.addJoin(new Join(derivedTable, new Table("Ptrx_LandingServerOrder", "Ptrx_LandingServerOrder"),  
					new Criteria(Column.getColumn(derivedTableName, "RESOURCEID"), Column.getColumn("Ptrx_LandingServerOrder", "RESOURCEID"), 0), 1));
			// This join condition refers to Ptrx_LandingServerOrder columns rather than the
			// derived table, so it has to be added after the order-table join above.
			subQuery2.addJoin(new Join(derivedTable, new Table("Ptrx_LandingServers", "Ptrx_LandingServers"),  
					new Criteria(Column.getColumn("Ptrx_LandingServerOrder", "LANDINGSERVERID"), Column.getColumn("Ptrx_LandingServers", "LANDINGSERVERID"), 0), 1));
			// A resource tied to several landing servers can produce several joined rows. DISTINCT
			// removes only exact copies, so rows that differ in LANDINGSERVERNAME remain.
			subQuery2.setDistinct(true);
			// Only the columns the screen needs pass upward, which means the UDF, DEPT and
			// LOCATION fields stop here. The outer layers can select only these nine columns plus
			// the two case columns.
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID", "RESOURCEID"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
			subQuery2.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
			// The alias ASSOCIATIONDETAILS1 is the name the outer layers select. A null
			// LANDINGSERVERID in the association join yields the not-applicable image path, and
			// any other value yields the applicable one, both resolved through CDNServerUtil.
			CaseExpression ce0 = new CaseExpression("ASSOCIATIONDETAILS1");
			ce0.addWhen(new Criteria(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID"), null, 0), CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif"));
			ce0.elseVal(CDNServerUtil.getFilePath("/themes/passtrix/images/applicable.png"));
			ce0.setType(1);
			subQuery2.addSelectColumn(ce0);
			// Replaces a missing landing server name with "-", so the column never reaches the
			// outer layers as null.
			CaseExpression ce1 = new CaseExpression("LANDINGSERVERNAME");
			ce1.addWhen(new Criteria(Column.getColumn("Ptrx_LandingServers", "LANDINGSERVERNAME"), null, 0), "-");
			ce1.elseVal(Column.getColumn("Ptrx_LandingServers", "LANDINGSERVERNAME"));
			ce1.setType(1);
			subQuery2.addSelectColumn(ce1);
			// Four conditions are joined with AND: IPADDRESS against the escaped DNS-name list,
			// IPADDRESS against an empty string, OPERATINGSYSTEM against the supported types, and
			// the invalid-id condition. That last condition may be null.
			subQuery2.setCriteria(new Criteria(Column.getColumn(derivedTableName, "IPADDRESS"), dnsNameList.toArray(new String[0]), 9)
				.and(new Criteria(Column.getColumn(derivedTableName, "IPADDRESS"), "", 3))
				.and(new Criteria(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"), supportedResourceTypeList.toArray(new String[0]), 8))
				.and(invalidResourceIdCriteria));
				
			// This wrapper turns the case-expression aliases into ordinary columns of a derived
			// table, so the outer queries can refer to them by name.
			derivedTableName = "manageQuery";
			SelectQuery subQuery3 = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery2));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "ASSOCIATIONDETAILS1"));
			subQuery3.addSelectColumn(Column.getColumn(derivedTableName, "LANDINGSERVERNAME"));		
			
			// This clone is returned unchanged for any type other than the two handled below. For
			// example, type "all" or null yields it with only the subQuery2 filters applied.
			SelectQuery finalQuery = (SelectQuery) subQuery3.clone();
			
			derivedTableName = "mainquery";
			if ("associated".equals(type))
			{
				// A fresh derived table replaces the one reused from the middle layer, because the
				// join below needs the "mainquery" alias.
				derivedTable = new DerivedTable(derivedTableName, subQuery3);
				finalQuery = new SelectQueryImpl(derivedTable);
				// The join condition requires both the same RESOURCEID and LANDINGSERVERID equal
				// to the given id. With landingServerId 5, for example, an association row for
				// server 7 never matches.
				finalQuery.addJoin(new Join(derivedTable, new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"),
					new Criteria(Column.getColumn(derivedTableName, "RESOURCEID"), Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"), 0)
						.and(new Criteria(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID"), Long.valueOf(landingServerId), 0)), 2));
				finalQuery.setDistinct(true);
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID", "RESOURCEID"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ASSOCIATIONDETAILS1"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LANDINGSERVERNAME"));		
			} else if ("dissociated".equals(type))
			{
				// This mirrors the select list of the associated branch but has no join. Rows are
				// narrowed only by the criterion set at the end of this branch.
				finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery3));
				finalQuery.setDistinct(true);
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID", "RESOURCEID"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ASSOCIATIONDETAILS1"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LANDINGSERVERNAME"));	
				
				// Resources already associated with this landing server are excluded
				SelectQuery subQuery4 = new SelectQueryImpl(new Table("Ptrx_LSResAssociation", "Ptrx_LSResAssociation"));
				// Selects RESOURCEID values only. The criterion that uses this subquery compares
				// them with mainquery.RESOURCEID, so the subquery must keep exactly one column.
				subQuery4.addSelectColumn(Column.getColumn("Ptrx_LSResAssociation", "RESOURCEID"));
				subQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_LSResAssociation", "LANDINGSERVERID"), Long.valueOf(landingServerId), 0));
				
				finalQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "RESOURCEID"), new DerivedColumn("DerivedColAlias", subQuery4), 9));
			}
			return finalQuery;
		}
		catch (Exception exception) 
		{
			// Any exception thrown while the query is being built, including one from the utility
			// calls, is caught here. The method then returns null, so callers must check for null
			// before using the result.
			LOGGER.log(Level.SEVERE, "Exception occurred at getLSResAssociationViewQuery(): ", exception);
		}
		return null;
	}
}
