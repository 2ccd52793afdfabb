/*
 * Builds a query that lists the users of one role who have an active session, with login, full
 * name, translated role name and session details. The role name has each '+' turned into a space
 * and is escaped before use. The query joins from AaaLogin through the account, user, authorized
 * role, role, language mapping and session tables, and filters on language, role and session
 * status. It is then wrapped in the derived table PTRX_USERLIST for the final select, and
 * construction failures are logged and return null.
 */
package com.adventnet.passtrix.entity.role;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoleBasedUserListQuery {

	private static final Logger LOGGER = Logger.getLogger(RoleBasedUserListQuery.class.getName());

	/**
	 * userRole must not be null: it is dereferenced before the try block, so a null throws instead
	 * of being logged and turned into a null return.
	 */
	public static SelectQuery getRoleBasedUserListViewSQLQuery(Long languageId, String userRole) {
		// Each '+' in the role name becomes a space before ClientUtil escapes the value. Example:
		// 'Role+A' is compared as 'Role A'.
		userRole = ClientUtil.checkAndEscapeSQLValueString(userRole.replace("+", " "));
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
			
			Criteria cr1 = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0);
			selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), cr1, Join.INNER_JOIN));

			Criteria cr2 = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0);
			selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), cr2, Join.INNER_JOIN));

			Criteria cr3 = new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0);
			selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), cr3, Join.INNER_JOIN));

			Criteria cr4 = new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0);
			selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), cr4, Join.INNER_JOIN));

			Criteria cr5 = new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0);
			selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), cr5, Join.INNER_JOIN));

			// Session rows are inner-joined, so users without any session are left out. A user
			// with two active sessions gives two rows, one for each SESSION_ID.
			Criteria cr6 = new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAccSession", "ACCOUNT_ID"), 0);
			selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccSession", "AaaAccSession"), cr6, Join.INNER_JOIN));

			selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
			selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
			// FULLNAME = CONCAT_WS(' ', COALESCE(MIDDLE_NAME, FIRST_NAME), LAST_NAME)
			Column clFN = Column.createFunction("COALESCE",new Object[]{Column.getColumn("AaaUser", "MIDDLE_NAME"),Column.getColumn("AaaUser", "FIRST_NAME")});
			// The function columns are given the NCHAR type so that the query layer handles their
			// result as character data.
			clFN.setType(Types.NCHAR);
			clFN.setDataType("NCHAR");
			Column clFN1 = Column.createFunction("CONCAT_WS",new Object[]{" ",clFN,Column.getColumn("AaaUser", "LAST_NAME")});
			clFN1.setType(Types.NCHAR);
			clFN1.setDataType("NCHAR");
			clFN1.setColumnAlias("FULLNAME");
			selectQuery.addSelectColumn(clFN1);
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
			selectQuery.addSelectColumn(Column.getColumn("AaaAccSession", "OPENTIME", "OPENTIME"));
			selectQuery.addSelectColumn(Column.getColumn("AaaAccSession", "SESSION_ID", "SESSION_ID"));
			
			Criteria cr7 = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0);
			cr7 = cr7.and(new Criteria(Column.getColumn("AaaRole", "NAME"), userRole, 0));
			// All three conditions are and-ed: the translation for one language, the escaped role
			// name, and STATUS equal to 'ACTIVE'.
			cr7 = cr7.and(new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0));
			selectQuery.setCriteria(cr7);
			
			String derivedTableName = "PTRX_USERLIST";
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, selectQuery));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID", "USERID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"));
			// OPENTIME has no alias here, so it keeps its column name OPENTIME from the inner
			// select.
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPENTIME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SESSION_ID", "SESSION_ID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ROLE", "ROLE"));
			
			return finalQuery;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getRoleBasedUserListViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}
}
