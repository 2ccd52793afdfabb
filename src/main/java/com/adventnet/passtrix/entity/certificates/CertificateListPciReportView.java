/*
 * Builds a two-level query listing accounts on resources whose operating system is one of three
 * store types, for a certificate-list PCI report. An inner query joins resources to their accounts
 * and to their resource-system rows, filters and groups them. An outer query wraps it as a derived
 * table and re-selects the same five aliased columns. Nothing is executed here: the caller runs
 * the returned query, or gets null if building it threw.
 */
package com.adventnet.passtrix.entity.certificates;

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

public class CertificateListPciReportView 
{
	 private static final Logger LOGGER = Logger.getLogger(CertificateListPciReportView.class.getName());
	 
	 /**
		 * this method builds the base query for getting information required to generate pci report for certificate list
		 * @return SelectQuery
		 * */
		public static SelectQuery getCertificateListViewSQLQuery() 
		{
			// Any exception while the query is built is logged and turned into a null return, so
			// callers must check for null before running the query.
			try
			{
				 // subquery which select the columns (Account name, RESOURCENAME, OPERATINGSYSTEM, ACCOUNTID, RESOURCEID) one by one
				   SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		           // Ties each account to its resource through RESOURCEID; the output has one row
		           // per account and resource pair before grouping.
		           subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
		           subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
		           // The join condition reads Ptrx_ResourceSystemMembers.OSID, so this join relies
		           // on the members join above being added first.
		           subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
		           // The aliases given here (ANAME, RTYPE and so on) are the column names the
		           // outer query reads from the derived table, so renaming one means changing the
		           // matching outer select too.
		           subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
		           subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
		           subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
		           subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
		           subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));          
		           // A row is kept when OPERATINGSYSTEM matches any one of the three store names,
		           // each compared with the same comparator code 2; resources of any other
		           // operating system are left out.
		           subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), "File Store",2)
		           							.or(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), "Key Store",2))
		           							.or(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), "License Store",2)));
		           // Every selected column is grouped and there are no aggregates, so grouping
		           // only removes duplicates: an account reached twice through two member rows of
		           // the same resource and OS comes out once.
		           List<GroupByColumn> groupByList = new ArrayList<>();
		           groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"), false));
		           groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), false));
		           groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"), false));
		           groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"), false));
		           groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"), false));
		           subQuery.setGroupByClause(new GroupByClause(groupByList));
		    
		           // This name is only the alias of the derived table, used to qualify the outer
		           // columns.
		           String pListTableManager = "Ptrx_PasswordList";
		           SelectQuery query = new SelectQueryImpl(new DerivedTable(pListTableManager,subQuery));
		           // The outer query selects by the inner aliases, not by the original table
		           // columns.
		           query.addSelectColumn(Column.getColumn(pListTableManager, "ANAME", "ANAME"));
		           query.addSelectColumn(Column.getColumn(pListTableManager, "RESOURCENAME", "RESOURCENAME"));
		           query.addSelectColumn(Column.getColumn(pListTableManager, "RTYPE", "RTYPE"));
		           query.addSelectColumn(Column.getColumn(pListTableManager, "ACCOUNTID", "ACCOUNTID"));
		           query.addSelectColumn(Column.getColumn(pListTableManager, "RESOURCEID", "RESOURCEID"));

		           return query;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception occurred at getCertificateListViewSQLQuery(): ",e);
				return null;
			}
		}

}
