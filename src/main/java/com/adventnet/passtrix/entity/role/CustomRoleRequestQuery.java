/*
 * Builds a query for roles that await approval, each with its translated display name in a given
 * language. An inner query joins AaaRole to Ptrx_Role and the language mapping, left-joins the
 * approval mechanism, and filters on language and approval state. An outer query then selects the
 * same columns from the inner one, used as a derived table. Failures are logged and produce null.
 */
package com.adventnet.passtrix.entity.role;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomRoleRequestQuery {

	private static final Logger LOGGER = Logger.getLogger(CustomRoleRequestQuery.class.getName());

	public static SelectQuery getCustomRoleRequestSQLQuery(String langId) {
		
		try {
			SelectQuery ptrx = new SelectQueryImpl(new Table("AaaRole", "AaaRole"));
			
			Criteria cr2 = new Criteria(Column.getColumn("AaaRole", "ROLE_ID"), Column.getColumn("Ptrx_Role", "AAAROLE_ROLEID"), 0);
			ptrx.addJoin(new Join(new Table("AaaRole", "AaaRole"), new Table("Ptrx_Role", "Ptrx_Role"), cr2, Join.INNER_JOIN));
			
			Criteria cr3 = new Criteria(Column.getColumn("Ptrx_Role", "ROLEID"), Column.getColumn("Ptrx_RoleApprovalMech", "ROLEID"), 0);
			// A LEFT join keeps roles that have no approval-mechanism row. For those roles
			// REQUESTER comes back null, which decides how the filter below treats them.
			ptrx.addJoin(new Join(new Table("AaaRole", "AaaRole"), new Table("Ptrx_RoleApprovalMech", "Ptrx_RoleApprovalMech"), cr3, Join.LEFT_JOIN));

			Criteria cr4 = new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0);
			ptrx.addJoin(new Join(new Table("AaaRole", "AaaRole"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), cr4, Join.INNER_JOIN));

			ptrx.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLEID", "ROLEID"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLENAME", "ROLENAME"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_Role", "DESCRIPTION", "DESCRIPTION"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_Role", "ROLETYPE", "ROLETYPE"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_Role", "MODIFIEDBY", "MODIFIEDBY"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_Role", "APPROVEDBY", "APPROVEDBY"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_Role", "OPERATEDTIME", "OPERATEDTIME"));
			// ROLE_ID and NAME are added without an alias, so the outer query refers to them by
			// their column names. The other columns are read by the aliases given here.
			ptrx.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
			ptrx.addSelectColumn(Column.getColumn("AaaRole", "NAME"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "DISPLAYNAME"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE", "BASENAME"));
			ptrx.addSelectColumn(Column.getColumn("Ptrx_RoleApprovalMech", "REQUESTER", "REQUESTER"));
			
			// unapproved roles, or roles with a pending requester
			Criteria cr5 = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0);
			// The or is built first and then and-ed, which gives LANGUAGEID = langId AND
			// (APPROVEDBY IS NULL OR REQUESTER IS NOT NULL). Example: a role with APPROVEDBY set
			// and no approval-mechanism row has a null REQUESTER, so it is excluded.
			cr5 = cr5.and(new Criteria(Column.getColumn("Ptrx_Role", "APPROVEDBY"), null, 0)
					.or(new Criteria(Column.getColumn("Ptrx_RoleApprovalMech", "REQUESTER"), null, 1)));
			ptrx.setCriteria(cr5);

			// The derived table reuses the name AaaRole, so every outer column below is qualified
			// by that name and must match an inner select alias or column name.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable("AaaRole", ptrx));
			
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLEID"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLENAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "DESCRIPTION"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLETYPE"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "MODIFIEDBY"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "APPROVEDBY"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "OPERATEDTIME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "NAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "DISPLAYNAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "BASENAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "REQUESTER"));
			
			return finalQuery;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getCustomRoleRequestSQLQuery(): ", e.getMessage());
			return null;
		}
	}

}
