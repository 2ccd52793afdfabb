/*
 * Builds a query listing users who hold the "Administrator" or "Password Auditor" role, with login
 * name, email, a composed full name and the role label translated into a given language. An inner
 * query joins login, account, role, contact, user and language-mapping tables, applies the
 * language and role filter and groups the rows. It is then wrapped as a derived table that an
 * outer query reads by its aliases. The query is returned unexecuted, or null if building it
 * fails.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsersWithAuditsAccessQuery {
	
	private static final Logger LOGGER = Logger.getLogger(UsersWithAuditsAccessQuery.class.getName());
	
	/**
	 * languageId picks which translation row supplies the ROLE label; on any exception the method
	 * returns null, so callers must check for it.
	 */
	public static SelectQuery getAuditUserListViewSQLQuery(String languageId) {

		try {
			SelectQuery subQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaAccount", "AaaAccount"),
							new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), 
									Column.getColumn("AaaAccount", "LOGIN_ID"),0),2));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),
							new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), 
									Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"),0),2));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaRole", "AaaRole"),
							new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), 
									Column.getColumn("AaaRole", "ROLE_ID"),0),2));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaUserContactInfo", "AaaUserContactInfo"),
							new Criteria(Column.getColumn("AaaLogin", "USER_ID"), 
									Column.getColumn("AaaUserContactInfo", "USER_ID"),0),1));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaContactInfo", "AaaContactInfo"),
							new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), 
									Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"),0),1));

			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaUser", "AaaUser"),
							new Criteria(Column.getColumn("AaaLogin", "USER_ID"), 
									Column.getColumn("AaaUser", "USER_ID"),0),2));

			// The language mapping is joined on the role's stored name, so a role without a
			// mapping row for that name cannot supply a translated ROLE value.
			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
							new Criteria(Column.getColumn("AaaRole", "NAME"), 
									Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"),0),2));

			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
			subQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));

			// FULLNAME is CONCAT_WS of COALESCE(MIDDLE_NAME, FIRST_NAME) and LAST_NAME with a
			// space, so middle name M, first name F and last name L give "M L".
			Column coalesceColumn = Column.createFunction("COALESCE", new Object[]{Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME")});	
			coalesceColumn.setType(Types.NCHAR);				
			Column nchar = Column.createFunction("CONCAT_WS", new Object[]{" ",coalesceColumn,Column.getColumn("AaaUser", "LAST_NAME")});							
			nchar.setType(Types.NCHAR);			
			nchar.setDataType("NCHAR");
			nchar.setColumnAlias("FULLNAME");
			subQuery.addSelectColumn(nchar);
			// The translated role label is selected under the alias ROLE, which the outer query
			// depends on.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));

			// The language condition is combined with the two role names joined by or, built as
			// one nested criteria, so the language filter applies to both roles.
			Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0);
			criteria1 = criteria1.and(new Criteria(Column.getColumn("AaaRole", "NAME"), "Administrator", 0)
					.or(new Criteria(Column.getColumn("AaaRole", "NAME"), "Password Auditor", 0)));
			subQuery.setCriteria(criteria1);

			// Grouping includes the translated role, so a user who holds both roles appears once
			// per role, and a second email value adds further rows.
			List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"),false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaContactInfo", "EMAILID"),false));
			groupByColumns.add(new GroupByColumn(nchar,false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"),false));

			subQuery.setGroupByClause(new GroupByClause(groupByColumns));

			String derivedTableName = "Ptrx_AuditUserList";
			// The outer query selects USERNAME, EMAILID, FULLNAME and ROLE by the inner aliases,
			// so renaming one of them requires the same change here.
			SelectQuery mainQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "EMAILID", "EMAILID"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "ROLE", "ROLE"));

			return mainQuery;
		} catch (Exception e) {
			// The failure is logged and null is returned instead of rethrowing.
			LOGGER.log(Level.SEVERE, "Exception occurred at getAuditUserListViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}

}
