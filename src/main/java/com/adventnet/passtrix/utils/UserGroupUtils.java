/*
 * Checks whether Ptrx_UserGroup holds a group with a given name and GROUPORIGINTYPE 2.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserGroupUtils {

	private static final Logger LOGGER = Logger.getLogger(UserGroupUtils.class.getName());

	/**
	 * True only when the query returns a Ptrx_UserGroup row matching both the origin type and
	 * GROUPNAME. An empty result, or any exception (which is logged), gives false.
	 */
	public boolean isLdapGroup(String userGroupName) {
		try {
			SelectQuery detailsQuery = new SelectQueryImpl(new Table("Ptrx_UserGroup"));
			detailsQuery.addSelectColumn(new Column("Ptrx_UserGroup", "*"));
			detailsQuery.setCriteria((new Criteria(new Column("Ptrx_UserGroup", "GROUPORIGINTYPE"), (Object) 2, 0))
					.and(new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 0)));
			DataObject ldapGrpDO = PersistenceHandler.persistence.get(detailsQuery);
			if (ldapGrpDO.isEmpty() || !ldapGrpDO.containsTable("Ptrx_UserGroup")) {
				return false;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			return false;
		}
		return true;
	}
}
