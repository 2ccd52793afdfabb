/*
 * Builds a report query of account status fields for one resource, limited to accounts that belong
 * to the given resource groups. getAccountIds turns the group ids into account ids through
 * ResourceGroupReportUtils and substitutes 0 whenever it has nothing to use. Those ids restrict a
 * subquery over Ptrx_Account by RESOURCEID and ACCOUNTID. The outer query reselects the same eight
 * columns from the subquery as the derived table PTRX_ACCOUNTREPORT. Any failure while building
 * the query is logged and gives null.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.reports.ResourceGroupReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountsInResourceGroupReportQuery 
{
	private static final Logger LOGGER = Logger.getLogger(AccountsInResourceGroupReportQuery.class.getName());

	public static SelectQuery getResGroupAccountReportViewSQLQuery(Long resourceId, String[] resGrpIdArr)
	{
		try
		{
			// Sub queries creation
			SelectQuery subQueryObj = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));

			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID",                   "ACCOUNTID"        ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID",                  "RESOURCEID"       ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME",                   "LOGINNAME"        ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTICON",               "COMPLIANTICON"    ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTSTATUS",             "COMPLIANTSTATUS"  ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "EXPIRYSTATUS",                "EXPIRYSTATUS"     ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "COMPLIANTREASON",             "COMPLIANTREASON"  ));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Account", "PASSWRDSYNCSTATUS",            "PASSWRDSYNCSTATUS"));

			// The RESOURCEID equality and the ACCOUNTID comparison (code 8 against the id array)
			// are combined with and. getAccountIds runs here, while the criteria is built, and
			// catches its own lookup errors.
			subQueryObj.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceId, 0).
						and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), getAccountIds(resGrpIdArr), 8)));

			// The outer select must name the aliases set on the subquery above. Adding a subquery
			// column needs a matching line below.
			String derivedTableName = "PTRX_ACCOUNTREPORT";
			SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQueryObj));
			
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"ACCOUNTID",              "ACCOUNTID"        ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID",             "RESOURCEID"       ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"LOGINNAME",              "LOGINNAME"        ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"COMPLIANTICON",          "COMPLIANTICON"    ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"COMPLIANTSTATUS",        "COMPLIANTSTATUS"  ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"EXPIRYSTATUS",           "EXPIRYSTATUS"     ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"COMPLIANTREASON",        "COMPLIANTREASON"  ));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName,"PASSWRDSYNCSTATUS",      "PASSWRDSYNCSTATUS"));
			
			return selectQuery;
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred at getResGroupAccountReportViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}
	
	/**
	 * Never returns an empty array. A null or empty group list becomes {"0"}, and a null or empty
	 * lookup result, or an exception from the lookup, becomes {0L}. For example, resGrpIdArr =
	 * null asks for group "0"; if that yields an empty list, the result is [0].
	 */
	private static Long[] getAccountIds(String[] resGrpIdArr)
	{
		List<Long> accountIdList = new ArrayList<Long>();
		if(resGrpIdArr == null || resGrpIdArr.length == 0)
		{
			resGrpIdArr = new String[]{"0"};
		}
		try
		{
			ArrayList<Long> resIdList = ResourceGroupReportUtils.getResGroupsAccountIds(resGrpIdArr);
			if(resIdList != null && resIdList.isEmpty() == false)
			{
				accountIdList.addAll( resIdList );
			}
			else
			{
				accountIdList.add(0L);
			}
		}
		catch(Exception exception)
		{
			// The exception is logged and 0 is added, so the ACCOUNTID criteria still gets one
			// value.
			LOGGER.log(Level.SEVERE, "Exception occurred at getResGroupAccountReportViewSQLQuery() -> getResourceIds: ", exception.getMessage());
			accountIdList.add(0L);
		}
		return accountIdList.toArray(new Long[0]);
	}
}
