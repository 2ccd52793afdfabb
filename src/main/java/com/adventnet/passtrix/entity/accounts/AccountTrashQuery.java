/*
 * Builds a query for trashed account entries. It takes the PRIMARYID of the trash row identified
 * by trashId and returns each Ptrx_Trash row with that same PRIMARYID whose TABLEID is the account
 * constant and whose owner and organisation match the given user and the organisation read from
 * the thread. The result maps PRIMARYID to resourceid, SECONDARYID to accountid and DISPLAYDATA to
 * accountname.
 */
package com.adventnet.passtrix.entity.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.TrashConstant;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountTrashQuery 
{
	private static final Logger LOGGER = Logger.getLogger(AccountTrashQuery.class.getName());
	
	public static SelectQuery getAccountTrashSQLQuery(Long trashId, Long userId)
	{
		// Read before the try, so a failure here propagates to the caller instead of yielding
		// null.
		Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
		try
		{
			SelectQuery finalQuery = new SelectQueryImpl(new Table("Ptrx_Trash", "Ptrx_Trash"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash","PRIMARYID","resourceid"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash","SECONDARYID","accountid"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash","TRASHID","TRASHID"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash","DISPLAYDATA","accountname"));
			// SECONDARYID is selected a second time without an alias, so it is available under its
			// own column name as well as accountid.
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash","SECONDARYID"));
			
			SelectQuery subQueryObj = new SelectQueryImpl(new Table("Ptrx_Trash", "Ptrx_Trash"));
			subQueryObj.addSelectColumn(Column.getColumn("Ptrx_Trash","PRIMARYID"));
			// The subquery yields the PRIMARYID of the trash entry with the given trashId, and the
			// PRIMARYID condition below uses it through a DerivedColumn.
			subQueryObj.setCriteria(new Criteria(Column.getColumn("Ptrx_Trash","TRASHID"), trashId, 0));
			finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Trash","TABLEID"), TrashConstant.PTRX_ACCOUNT, 0).and(new Criteria(Column.getColumn("Ptrx_Trash","PRIMARYID"),new DerivedColumn("PRIMARY_ID", subQueryObj), 0))
					.and(new Criteria(Column.getColumn("Ptrx_Trash","OWNEDBY"),userId , 0)).and(new Criteria(Column.getColumn("Ptrx_Trash","ORGID"),orgId , 0)));
			return finalQuery;
		}
		catch(Exception exception)
		{
			// On any exception only the message is logged, and null is returned.
			LOGGER.log(Level.SEVERE, "Exception occurred at getAccountTrashSQLQuery(): ", exception.getMessage());
		}
		return null;
	}
}
