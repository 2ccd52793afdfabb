/*
 * Builds a report query of accounts whose password is expired, non-compliant or out of sync,
 * chosen by viewName, and optionally limited to a list of account ids. A subquery starts from
 * Ptrx_Resource and joins accounts, password, authentication and operating-system tables. It
 * selects resource, account and status columns, filters by the id list and the view, and groups by
 * every selected column so that identical rows collapse into one. The outer query reads the
 * subquery as the derived table Ptrx_PassSyncResource, inserts a placeholder PTRX_PWD column after
 * PTRX_RID, and groups again by all its derived columns. Any exception is logged and the method
 * returns null.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.ResourceTabHandler;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExpiredViolatedConflictingPasswordsQuery 
{
	private static final Logger LOGGER = Logger.getLogger(ExpiredViolatedConflictingPasswordsQuery.class.getName());
	
	public static SelectQuery getQuery(List<Long> accountIdList, String viewName)
	{
		try
		{
			Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");
			SelectQuery subQueryObj = new SelectQueryImpl(baseTable);
			// Accounts are joined with type code 2, while every later join uses code 1. Each join
			// condition is an equality on an id column.
			subQueryObj.addJoin(new Join(baseTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
			subQueryObj.addJoin(new Join(baseTable, new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0), 1));
			subQueryObj.addJoin(new Join(baseTable, new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));
			// The next join's condition refers to Ptrx_ResourceSystemMembers, so these two joins
			// must stay in this order.
			subQueryObj.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
			subQueryObj.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));

			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"));

			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS", "EXPIRYSTATUS"));

			// Replaces the raw sync status with text. A stored value of "InValid" becomes
			// "Password not in sync", and anything else, null included, becomes "Problem in
			// connecting with the machine". The expression is typed CHAR and keeps the alias
			// PASSWRDSYNCSTATUS, which the outer query reads.
			CaseExpression passwordSyncStatusCol = new CaseExpression("PASSWRDSYNCSTATUS");
			passwordSyncStatusCol.addWhen(new Criteria(Column.getColumn("Ptrx_Account", "PASSWRDSYNCSTATUS"), "InValid", 0), "Password not in sync");
			passwordSyncStatusCol.elseVal("Problem in connecting with the machine");
			passwordSyncStatusCol.setType(Types.CHAR);
			subQueryObj.addSelectColumn(passwordSyncStatusCol);

			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS", "COMPLIANTSTATUS"));

			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON", "REASON"));

			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"));

			// getCompactCriteria builds the account-id condition from accountIdList. The code
			// allows this to be null, in which case only the view condition is set.
			Criteria accountIdCriteria = ResourceTabHandler.getCompactCriteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList, true);
			Criteria viewCriteria = null;
			// Switching on a String throws NullPointerException when viewName is null; the catch
			// below then logs it and the method returns null. Any name other than the three cases
			// leaves viewCriteria null, and that null is passed on as is.
			switch (viewName) {
			case "ExpiredPasswords":
				// Each view uses comparison code 2 against fixed status text: "Expired" on
				// EXPIRYSTATUS, "Non-Compliant" on COMPLIANTSTATUS, and "InValid" on the raw
				// PASSWRDSYNCSTATUS column rather than on the CASE text.
				viewCriteria = new Criteria(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS", "EXPIRYSTATUS"), "Expired", 2);
				break;
			case "ViolatedPasswords":
				viewCriteria = new Criteria(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS", "COMPLIANTSTATUS"), "Non-Compliant", 2);
				break;
			case "ConflictingPasswords":
				viewCriteria = new Criteria(Column.getColumn("Ptrx_Account", "PASSWRDSYNCSTATUS"), "InValid", 2);
				break;	
			default:
				break;
			}
			if(accountIdCriteria != null)
			{
				subQueryObj.setCriteria(accountIdCriteria.and(viewCriteria));
			}
			else
			{
				subQueryObj.setCriteria(viewCriteria);
			}

			//GROUP BY
			List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
			// The subquery groups by every column it selects, including the CASE expression, so
			// rows identical across all of them are returned once. Adding a select column above
			// needs a matching entry here.
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "PTRX_RNAME"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "PTRX_LNAME"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "PTRX_AID"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "PTRX_RID"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "PTRX_OSTYPE"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS", "EXPIRYSTATUS"), false));
			subQueryGroupByList.add(new GroupByColumn(passwordSyncStatusCol, false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS", "COMPLIANTSTATUS"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON", "REASON"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "PTRX_DESC"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "DEPARTMENT", "PTRX_DEPT"), false));
			subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "LOCATION", "PTRX_LOTN"), false));
			subQueryObj.setGroupByClause(new GroupByClause(subQueryGroupByList));

			// The outer query must reference the subquery's aliases, such as PTRX_RNAME and
			// REASON, not the underlying table column names.
			String derivedTableName = "Ptrx_PassSyncResource";
			SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQueryObj));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RNAME",                     "PTRX_RNAME"           ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LNAME",                     "PTRX_LNAME"           ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_AID",                       "PTRX_AID"             ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_RID",                       "PTRX_RID"             ));
			// PTRX_PWD is a DUMMY_COL function with an empty-string argument and is not read from
			// the subquery. Its place makes it the fifth result column, between PTRX_RID and
			// PTRX_OSTYPE, so keep this order if callers read columns by position.
			Column ptrxPwdDummyColumn = Column.createFunction("DUMMY_COL", new Object[]{""});
			ptrxPwdDummyColumn.setType(Types.CHAR);
			ptrxPwdDummyColumn.setColumnAlias("PTRX_PWD");
			selectQuery.addSelectColumn(ptrxPwdDummyColumn);
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_OSTYPE",                    "PTRX_OSTYPE"          ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"EXPIRYSTATUS",                   "EXPIRYSTATUS"         ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PASSWRDSYNCSTATUS",              "PASSWRDSYNCSTATUS"    ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"COMPLIANTSTATUS",                "COMPLIANTSTATUS"      ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"REASON",                         "REASON"               )); 
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DESC",                      "PTRX_DESC"            ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_DEPT",                      "PTRX_DEPT"            ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PTRX_LOTN",                      "PTRX_LOTN"            ));

			// Groups by each of the twelve derived-table columns but not by PTRX_PWD, which does
			// not come from the derived table.
			List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_RNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_LNAME"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_AID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_RID"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_OSTYPE"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"EXPIRYSTATUS"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PASSWRDSYNCSTATUS"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"COMPLIANTSTATUS"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"REASON"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_DESC"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_DEPT"), false));
			groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName,"PTRX_LOTN"), false));

			selectQuery.setGroupByClause(new GroupByClause(groupByList));

			return selectQuery;
		}
		catch(Exception exception)
		{
			// Only the message is logged, and the caller receives null.
			LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", exception.getMessage());
		}
		return null;
	}
}
