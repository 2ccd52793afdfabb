/*
 * Builds, without running it, a query listing users whose latest audit access falls before a
 * cutoff 90 days back, with each user's role label translated into a given language. An inner
 * query joins login, user, audit, account, role and language-mapping tables and groups the rows
 * per user and role. The condition on the newest access time sits on that grouping. The inner
 * query is then wrapped as a derived table that an outer query reads by its column aliases.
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
import com.adventnet.passtrix.MSPUtil;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsersNotLoggedInNinetyDays {
	
	private static final Logger LOGGER = Logger.getLogger(UsersNotLoggedInNinetyDays.class.getName());

	/**
	 * Returns the wrapped query, or null if building it throws, so callers must check for null
	 * before running it; languageId is only compared against Ptrx_LanguageMapping.LANGUAGEID.
	 */
	public static SelectQuery getInactiveUserListViewSQLQuery(String languageId) {

		String auditTableName = MSPUtil.getAuditTableName();

		// The cutoff comes from the default calendar's current time minus 90 days; formatting with
		// only yyyy-MM-dd drops the time of day, and the appended " 00:00:00" pins the cutoff to
		// the midnight that opens that earlier day, whatever hour the method runs.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -90);
		Date ninetyDaysAgo = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String startDate = sdf.format(ninetyDaysAgo) + " 00:00:00";


		try {
			// Each join names AaaLogin as its left table but may test columns of a table joined
			// earlier, such as AaaAccount for AaaAuthorizedRole, so these joins must stay in this
			// order.
			SelectQuery subQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("AaaUser", "AaaUser"),
							new Criteria(Column.getColumn("AaaLogin", "USER_ID"), 
									Column.getColumn("AaaUser", "USER_ID"),0),2));

			// Audit rows are matched to a user by login name against the audit USERNAME column,
			// not by id; the table name from MSPUtil also serves as its alias, so every later
			// column lookup uses the same string.
			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table(auditTableName, auditTableName),
							new Criteria(Column.getColumn("AaaLogin", "NAME"), 
									Column.getColumn(auditTableName, "USERNAME"),0),2));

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

			// The role's base name is looked up in the language mapping so that the ROLE column
			// carries the translated label instead of the stored role name.
			subQuery.addJoin(
					new Join(
							new Table("AaaLogin", "AaaLogin"),
							new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
							new Criteria(Column.getColumn("AaaRole", "NAME"), 
									Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"),0),2));

			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

			// FULLNAME is CONCAT_WS with a space between COALESCE(MIDDLE_NAME, FIRST_NAME) and
			// LAST_NAME; with MIDDLE_NAME null, first name F and last name L give "F L", but a set
			// middle name M gives "M L" and F is dropped.
			Column coalesceColumn = Column.createFunction("COALESCE", new Object[]{Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME")});	
			coalesceColumn.setType(Types.NCHAR);				
			Column nchar = Column.createFunction("CONCAT_WS", new Object[]{" ",coalesceColumn,Column.getColumn("AaaUser", "LAST_NAME")});							
			nchar.setType(Types.NCHAR);			
			nchar.setDataType("NCHAR");
			nchar.setColumnAlias("FULLNAME");
			subQuery.addSelectColumn(nchar);

			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));

			// Grouping covers each selected plain column plus the three name parts behind
			// FULLNAME, so a user with two roles forms two groups, each tested on its own newest
			// access time.
			List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"),false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"),false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaLogin", "USER_ID"),false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaUser", "MIDDLE_NAME"),false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaUser", "FIRST_NAME"),false));
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaUser", "LAST_NAME"),false));

			// The condition compares the group's maximum LASTACCESSEDTIME with the cutoff string
			// using comparator 7, so it acts on each group's latest access and not on single audit
			// rows.
			subQuery.setGroupByClause(new GroupByClause(groupByColumns,
					new Criteria(Column.getColumn(auditTableName, "LASTACCESSEDTIME").maximum(), startDate, 7)));


			String derivedTableName = "Ptrx_PasswordList";
			// The outer query reads the inner columns by the aliases NAME, ROLE, USERID and
			// FULLNAME set above; renaming an alias there means changing it here too.
			SelectQuery mainQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "ROLE", "ROLE"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID", "USERID"));
			mainQuery.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"));


			return mainQuery;
		} catch (Exception e) {
			// The failure is logged and null is returned instead of rethrowing.
			LOGGER.log(Level.SEVERE, "Exception occurred at getInactiveUserListViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}

}
