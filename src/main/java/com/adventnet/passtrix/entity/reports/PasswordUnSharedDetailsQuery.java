/*
 * Builds report queries that list resources tied to a chosen set of accounts, along with the
 * owners' login names, for the "PasswordNotShared" and "PasswordNotUsed" dashboard views.
 * getAccountIdList picks the account ids from the view type. One of two builders then joins
 * Ptrx_Resource with accounts, owners and AaaLogin, filters by those ids, groups on every selected
 * column and wraps the result in a derived table. The Xls builder keeps the account name and id in
 * each row; the list-based builder leaves them out, so its rows are per resource and owner. Both
 * builders log any failure and return null.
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
import com.adventnet.passtrix.PMPNotificationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
public class PasswordUnSharedDetailsQuery {

	private static final Logger LOGGER = Logger.getLogger(PasswordUnSharedDetailsQuery.class.getName());	
	
	/**
	 * Returns one row per distinct resource, account and owner name among the accounts picked for
	 * reportViewType, or null if building the query throws.
	 */
	public static SelectQuery getXlsPassDashBrdUnsharedDetailsViewSQLQuery(String reportViewType) {
		
		// The raw list is turned into an Object[] by toArray() below; when nothing matched, it
		// holds only the 0L placeholder.
		ArrayList accountIdList = getAccountIdList(reportViewType);
		try {
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),  2));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0),  2));
			// The third join's criteria refers to Ptrx_Owner.USERID, so it relies on the
			// Ptrx_Owner join added just before it; keep these calls in this order.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0),  2));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ACCOUNTNAME"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
			// Restricts the joined rows to the chosen account ids; with the 0L placeholder only an
			// account whose id is 0, if one exists, can match.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),accountIdList.toArray(), 8));
			
			// Every selected column is grouped on and no aggregates are used, so identical joined
			// rows collapse into one.
			List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), false));
			subQuery.setGroupByClause(new GroupByClause(groupByList));

			String derivedTableName = "Ptrx_UsrGrpResGrp";
			// The outer query reads the subquery as a derived table, so each column name it
			// selects must match an alias set in the subquery's select list.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));

			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCOUNTNAME", "ACCOUNTNAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID", "RESOURCEID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ISDISABLED", "ISDISABLED"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCOUNTID", "ACCOUNTID"));

			return finalQuery;
		} catch (Exception exception) {
			// Only the exception message is passed to the logger; the method then falls through to
			// return null, so callers must handle a null query.
			LOGGER.log(Level.SEVERE, "Exception occurred at getXlsPassDashBrdUnsharedDetailsViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}	
	
	/**
	 * Works out the account ids for the view type and hands them to the list-based builder, whose
	 * rows carry no account columns.
	 */
	public static SelectQuery getPassDashBrdUnsharedDetailsViewSQLQuery(String reportViewType) {
		
		ArrayList accIds = getAccountIdList(reportViewType);		
		
		// The raw ArrayList is passed unchecked where a List<Long> is expected.
		return getPassDashBrdUnsharedDetailsViewSQLQuery(accIds);
	}
	
	/**
	 * Chooses account ids by view type. For "PasswordNotShared" it uses the unshared ids
	 * PMPNotificationUtils derives from the shared account, resource and resource-group ids. For
	 * "PasswordNotUsed" it uses the ids getUnusedAccIds derives from all account ids and those
	 * audited in the last 30 days, but only once the install is at least 30 days old. Any other
	 * view type leaves the list empty, and it becomes [0L].
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList getAccountIdList(String reportViewType) {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		Calendar working = (Calendar) now.clone();
		working.add(Calendar.DAY_OF_YEAR, -5);
		
		String stDate = formatter.format(working.getTime());
		
		String enDate = formatter.format(now.getTime());
		
		String params = "START_DATE=" + stDate + "&END_DATE=" + enDate;
		
		// Builds the audit window passed to getAuditedAccId, running from 30 days before now to
		// now, with both ends formatted as yyyy-MM-dd.
		working = (Calendar) now.clone();
		working.add(Calendar.DAY_OF_YEAR, -30);
		String startDate = formatter.format(working.getTime());

		String endDate = formatter.format(now.getTime());
		
		ArrayList accIds = new ArrayList();
		try {
			if ("PasswordNotShared".equals(reportViewType)) {
				ArrayList shareResGrp = PMPNotificationUtils.getPmpSharedResGrpIds();
				ArrayList shareRes = PMPNotificationUtils.getPmpSharedResIds();
				ArrayList shareAcc = PMPNotificationUtils.getPmpSharedAccIds();
				accIds = PMPNotificationUtils.getPmpUnsharedAccIds(shareAcc, shareRes, shareResGrp);
			} else if ("PasswordNotUsed".equals(reportViewType)) {
				String installedtime = PMPNotificationUtils.getInstalledTime();
				// Install time and today are both parsed with the MMM d, yyyy pattern, and today
				// is first formatted to it, which drops the time of day so the difference is in
				// whole days.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
				Date date = new Date();
				String currentDate = dateFormat.format(date);
				Date installedDate = dateFormat.parse(installedtime);
				Date curDate = dateFormat.parse(currentDate);
				long dateDiff = curDate.getTime() - installedDate.getTime();
				// Converts milliseconds to days, truncating. An install 45 days ago gives 45, so
				// the list is computed; one 10 days ago gives 10, the branch is skipped and the
				// empty list becomes [0L].
				dateDiff = dateDiff / (24 * 60 * 60 * 1000);
				if (dateDiff >= 30) {
					ArrayList accountList1 = PMPNotificationUtils.getPmpAccIds();
					ArrayList accountList2 = PMPNotificationUtils.getAuditedAccId(startDate, endDate);
					accIds = PMPNotificationUtils.getUnusedAccIds(accountList1, accountList2);
				}
			}
			
			// Keeps the filter list from being empty. An exception thrown before this point skips
			// it, and the list is returned as it stood.
			if (accIds.isEmpty()) {
				accIds.add(0L);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getAccountIdList(): ", exception.getMessage());
		}		
		
		return accIds;
	}

	/**
	 * Uses the same joins and account filter as the Xls builder but without account columns. A
	 * resource with three matching accounts and one owner gives three joined rows, which grouping
	 * folds into one row.
	 */
	public static SelectQuery getPassDashBrdUnsharedDetailsViewSQLQuery(List<Long> accountIdList) {

		try {
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),  2));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0),  2));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0),  2));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED", "ISDISABLED"));
			// toArray(new Long[0]) gives a Long[] for the filter; if accountIdList is null, the
			// exception raised here is caught and null is returned.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),accountIdList.toArray(new Long[0]), 8));
			
			List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED"), false));
			subQuery.setGroupByClause(new GroupByClause(groupByList));

			String derivedTableName = "Ptrx_UsrGrpResGrp";
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));

			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID", "RESOURCEID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ISDISABLED", "ISDISABLED"));

			return finalQuery;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getPassDashBrdUnsharedDetailsViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}		
}
