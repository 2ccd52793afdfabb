/*
 * Builds a query listing resources, with each owner's login name and the resource id, that have an
 * account matching a caller-chosen Ptrx_Account column and value. Resources join to accounts and
 * owners, and owners join to AaaLogin. The results are grouped to remove repeats, and the derived
 * table Ptrx_PassSyncResource is re-selected by alias.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordDashBoardDetailsQuery
{
		private static final Logger LOGGER = Logger.getLogger(PasswordDashBoardDetailsQuery.class.getName());

		public static SelectQuery getPassDashBrdDetailsViewSQLQuery (String criteriaVal,String criteriaColumnName)
		{
			try
			{
				SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
				subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_Account", "RESOURCEID"),0), 2));
				subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_Owner", "RESOURCEID"),0), 2));
				// This join's condition reads Ptrx_Owner.USERID, so it relies on the Ptrx_Owner
				// join added just before it; keep that order.
				subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),Column.getColumn("AaaLogin", "USER_ID"),0), 2));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
				subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
				subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));

				// criteriaColumnName is used as given to pick a Ptrx_Account column, and
				// criteriaVal is compared to that column with comparator 0.
				subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", criteriaColumnName), criteriaVal, 0));

				// Grouping on all three selected columns collapses rows repeated by the joins. For
				// example, a resource with three matching accounts and one owner gives three
				// joined rows but one result row.
				List<GroupByColumn> groupList = new ArrayList<>();
        		groupList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"),false));
        		groupList.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"),false));
        		groupList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"),false));
        		subQuery.setGroupByClause(new GroupByClause(groupList));

				String derivedTableName = "Ptrx_PassSyncResource";

				// The outer select exposes only the three grouped aliases, so changes to the
				// subquery's select list must be mirrored here.
				SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName,subQuery));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCENAME","RESOURCENAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"NAME","NAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID","RESOURCEID"));

				return finalQuery;
			}
			catch(Exception e)
			{
				// Any exception is logged and the method returns null.
				LOGGER.log(Level.SEVERE,"Exception occurred at getPassDashBrdSyncDetailsViewSQLQuery(): ", e.getMessage());
				return null;
			}
		}
}
