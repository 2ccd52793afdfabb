/*
 * Builds, without running it, the query behind a spreadsheet password compliance report for a set
 * of resource groups. Account ids are resolved from the group ids first, and an inner query then
 * joins each matching account with its resource, password rule, owners' login names and resource
 * system. An outer query over the derived table PTRX_XLSRESGRPPASSREPORT re-selects those nineteen
 * columns, adds an empty EXPIRYDATE column and groups on all nineteen, so rows that are identical
 * in every column collapse into one. An exception while building is logged and yields null.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.reports.ResourceGroupReportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupPasswordReportQuery {

	private static final Logger LOGGER = Logger.getLogger(ResourceGroupPasswordReportQuery.class.getName());

	/**
	 * resourceGroupIdArr may be null, in which case no lookup is made and the fallback account
	 * list is used.
	 */
	public static SelectQuery getXlsResGrpPassComplianceViewViewSQLQuery(String[] resourceGroupIdArr) {
		ArrayList<Long> resGroupAccIdList = new ArrayList<>();
		if (resourceGroupIdArr != null) {
			resGroupAccIdList = ResourceGroupReportUtils.getResGroupsAccountIds(resourceGroupIdArr);
		}
		// A null or empty lookup result becomes the list [0], so the account criterion always has
		// at least one value; for example, null input gives an array holding only 0L.
		final ArrayList<Long> accIdList = resGroupAccIdList != null && !resGroupAccIdList.isEmpty() ? resGroupAccIdList : new ArrayList<>(Collections.singletonList(0L));
		
		SelectQuery selectQuery = null;
		try {
			// Inner query rooted at Ptrx_Resource. Each join condition links a new table to one
			// added before it, so the joins must be added in this order.
			SelectQuery selectQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			Join join1 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
			selectQuery1.addJoin(join1);
			Join join2 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaPasswordRule", "AaaPasswordRule"), new Criteria(Column.getColumn("Ptrx_Resource", "PASSWDRULEID"), Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0), 2);
			selectQuery1.addJoin(join2);
			Join join3 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2);
			selectQuery1.addJoin(join3);
			// AaaLogin is matched on Ptrx_Owner.USERID, which is why join3 must come before this
			// join; a resource with two owners yields two rows, one per owner.
			Join join4 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2);
			selectQuery1.addJoin(join4);
			Join join5 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2);
			selectQuery1.addJoin(join5);
			// This condition reads Ptrx_ResourceSystemMembers from join5, so join5 must be added
			// first.
			Join join6 = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2);
			selectQuery1.addJoin(join6);
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "PASSWDRULEID", "PASSWDRULEID"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
			selectQuery1.addSelectColumn(Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID", "PASSWDRULE_ID"));
			// Several columns get new aliases here (PASSRULE, USERID, LOGINID, USERNAME). The
			// outer query and the grouping refer only to these aliases, so renaming one means
			// changing all three places.
			selectQuery1.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "PASSRULE"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
			selectQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
			selectQuery1.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGINID"));
			selectQuery1.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "LOGINNAME"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTICON", "COMPLIANTICON"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS", "COMPLIANTSTATUS"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON", "COMPLIANTREASON"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS", "EXPIRYSTATUS"));
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "PASSWRDSYNCSTATUS", "PASSWRDSYNCSTATUS"));
			// Only accounts whose ACCOUNTID is in accIdList are kept; the list is turned into an
			// Object array for the criterion.
			selectQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accIdList.toArray(), 8));
			final String derivedTableName = "PTRX_XLSRESGRPPASSREPORT";
			// The outer query reads the inner one as a derived table, so grouping is done on the
			// finished join rows.
			selectQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, selectQuery1));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID", "RESOURCEID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSWDRULEID", "PASSWDRULEID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC", "RESOURCEDESC"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSWDRULE_ID", "PASSWDRULE_ID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSRULE", "PASSRULE"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "OSID", "OSID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "ICON", "ICON"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID", "USERID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINID", "LOGINID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCOUNTID", "ACCOUNTID"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINNAME", "LOGINNAME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "COMPLIANTICON", "COMPLIANTICON"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "COMPLIANTSTATUS", "COMPLIANTSTATUS"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "COMPLIANTREASON", "COMPLIANTREASON"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "EXPIRYSTATUS", "EXPIRYSTATUS"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSWRDSYNCSTATUS", "PASSWRDSYNCSTATUS"));
			// EXPIRYDATE is not stored data: it is a function column named DUMMY_COL with an empty
			// string argument, declared as NCHAR. It is left out of the GROUP BY list, so it adds
			// a column to the output without splitting any group.
			Column expiryDataCol = Column.createFunction("DUMMY_COL", new Object[] { "" });
			expiryDataCol.setType(-15);
			expiryDataCol.setDataType("NCHAR");
			expiryDataCol.setColumnAlias("EXPIRYDATE");
			selectQuery.addSelectColumn(expiryDataCol);
			// Grouping on every real output column removes exact duplicates. For example, if the
			// joins give two rows for the same account that match in all nineteen columns, the
			// result holds one row for it. A column added to the select list above must also be
			// added here.
			final List<GroupByColumn> groupByList = new ArrayList<>();
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "RESOURCEID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PASSWDRULEID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "RESOURCENAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PASSWDRULE_ID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PASSRULE"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "OSID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ICON"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "LOGINID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCOUNTID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "LOGINNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "COMPLIANTICON"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "COMPLIANTSTATUS"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "COMPLIANTREASON"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "EXPIRYSTATUS"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PASSWRDSYNCSTATUS"), false));
			selectQuery.setGroupByClause(new GroupByClause(groupByList));
		} catch (Exception exception) {
			// The query is discarded and null is returned, even if part of it was already built.
			LOGGER.log(Level.SEVERE, "Exception occurred at getXlsResGrpPassComplianceViewViewSQLQuery(): ", exception.getMessage());
			selectQuery = null;
		}
		return selectQuery;
	}
}
