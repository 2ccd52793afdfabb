/*
 * Builds a query over the Ptrx_Trash table that lists trashed user entries for the organisation
 * bound to the current thread. Rows are limited to TABLEID TrashConstant.AAAUSER and the caller's
 * ORGID. The query is returned unexecuted, or null if building it fails.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.TrashConstant;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UsersTrashQuery {
	
	private static final Logger LOGGER = Logger.getLogger(UsersTrashQuery.class.getName());
	
	public static SelectQuery getUserTrashViewSQLQuery() {
		
		// Read before the try block, so an exception thrown here escapes to the caller instead of
		// producing null.
		Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
		
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Trash", "Ptrx_Trash"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "TRASHID", "TRASHID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "TIMESTAMP", "TIMESTAMP"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DELETEDBY", "DELETEDBY"));
			// The same DISPLAYDATA column is selected four times, under the aliases username,
			// loginname, role and email, so each of those result columns holds the identical
			// value.
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DISPLAYDATA", "username"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DISPLAYDATA", "loginname"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DISPLAYDATA", "role"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DISPLAYDATA", "email"));
			// Both conditions must hold, which keeps trash entries of other tables and of other
			// organisations out of the result.
			selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Trash", "TABLEID"), TrashConstant.AAAUSER, 0)
					.and(new Criteria(Column.getColumn("Ptrx_Trash", "ORGID"), orgId, 0)));
			return selectQuery;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getUserTrashViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}

}
