/*
 * Builds, without running it, a query over the audit table named by MSPUtil.getAuditTableName()
 * for audit rows tied to one login, within a caller-given date window and in one language. Two
 * select queries share the same joins, columns and filters and differ only in how AaaLogin is
 * matched: the first by the row's USERNAME, the second by its LUSER. Their union is wrapped as a
 * derived table, and an outer select re-exposes the ten shared column aliases. Any exception while
 * assembling the query is logged and becomes a null return.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.MSPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAuditForLastTenDaysQuery {

	private static final Logger LOGGER = Logger.getLogger(UserAuditForLastTenDaysQuery.class.getName());

	/**
	 * Returns the wrapped union query, or null on any exception, so callers must check for null.
	 * The window is exactly startDate to endDate, passed as strings to BETWEEN; no ten-day limit
	 * is applied here.
	 */
	public static SelectQuery getUserAuditForReportViewSQLQuery(String languageId, Long requestUserId, String startDate,
			String endDate) {
		String auditTableName = MSPUtil.getAuditTableName();
		// Both union branches give the audit table this same alias, and every column and criteria
		// reference below relies on it.
		String mainAuditTableAlias = "Ptrx_UserAudit";
		try {

			// Links each audit row to the login whose NAME equals the row's USERNAME. Because this
			// is an inner join, rows with no such login drop out.
			Join logNameJoin = new Join(new Table(auditTableName, mainAuditTableAlias),
					new Table("AaaLogin", "AaaLogin"),
					new Criteria(Column.getColumn(mainAuditTableAlias, "USERNAME"),
							Column.getColumn("AaaLogin", "NAME"), QueryConstants.EQUAL),
					Join.INNER_JOIN);

			// Resolves the audit row's OPERATIONTYPE to its configuration entry by CONF_ID.
			Join configJoin = new Join(new Table(auditTableName, mainAuditTableAlias),
					new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
					new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
							Column.getColumn(mainAuditTableAlias, "OPERATIONTYPE"), QueryConstants.EQUAL),
					Join.INNER_JOIN);

			// The condition reads Ptrx_AuditConfiguration rather than the audit table, so this
			// join depends on configJoin being added before it. The LANGUAGEID filter below
			// narrows the mapped rows to one language.
			Join languageJoin = new Join(new Table(auditTableName, mainAuditTableAlias),
					new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
					new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"),
							Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), QueryConstants.EQUAL),
					Join.INNER_JOIN);

			SelectQuery userAuditTableQuery = new SelectQueryImpl(new Table(auditTableName, mainAuditTableAlias));
			userAuditTableQuery.addJoin(logNameJoin);
			userAuditTableQuery.addJoin(configJoin);
			userAuditTableQuery.addJoin(languageJoin);

			userAuditTableQuery
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "NAME", "NAME"));
			userAuditTableQuery.addSelectColumn(
					Column.getColumn(mainAuditTableAlias, "RESOURCENAME", "RNAME"));
			userAuditTableQuery
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "LOGINNAME", "ANAME"));
			userAuditTableQuery.addSelectColumn(
					Column.getColumn(mainAuditTableAlias, "IPADDRESS", "IPADDRESS"));
			// The OPERATIONTYPE output column carries the translated text, not the audit row's own
			// OPERATIONTYPE value.
			userAuditTableQuery.addSelectColumn(
					Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
			userAuditTableQuery.addSelectColumn(
					Column.getColumn(mainAuditTableAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			userAuditTableQuery
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "REASON", "REASON"));
			userAuditTableQuery.addSelectColumn(Column.getColumn(mainAuditTableAlias, "LUSER", "LUSER"));
			userAuditTableQuery
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "USERNAME", "USERNAME"));
			userAuditTableQuery
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "OPERATEDBY", "OPERATEDBY"));
			// All four conditions are ANDed: the time falls in the window, the login USER_ID
			// equals requestUserId, RESOURCENAME is exactly "N/A", and the language matches. Rows
			// with any other resource name are excluded.
			userAuditTableQuery.setCriteria(
					new Criteria(Column.getColumn(mainAuditTableAlias, "LASTACCESSEDTIME"),
							new String[] { startDate, endDate }, QueryConstants.BETWEEN)
									.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), requestUserId,
											QueryConstants.EQUAL))
									.and(new Criteria(Column.getColumn(mainAuditTableAlias, "RESOURCENAME"), "N/A",
											QueryConstants.EQUAL))
									.and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"),
											languageId, QueryConstants.EQUAL)));

			// This second branch is identical to the first except that AaaLogin is matched on
			// LUSER, so it finds rows where the requesting user appears as LUSER instead of
			// USERNAME.
			SelectQuery userAuditTableQuery1 = new SelectQueryImpl(new Table(auditTableName, mainAuditTableAlias));
			userAuditTableQuery1.addJoin(new Join(new Table(auditTableName, mainAuditTableAlias),
					new Table("AaaLogin", "AaaLogin"),
					new Criteria(Column.getColumn(mainAuditTableAlias, "LUSER"),
							Column.getColumn("AaaLogin", "NAME"), QueryConstants.EQUAL),
					Join.INNER_JOIN));
			userAuditTableQuery1.addJoin(new Join(new Table(auditTableName, mainAuditTableAlias),
					new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
					new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
							Column.getColumn(mainAuditTableAlias, "OPERATIONTYPE"), QueryConstants.EQUAL),
					Join.INNER_JOIN));
			userAuditTableQuery1.addJoin(new Join(new Table(auditTableName, mainAuditTableAlias),
					new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
					new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"),
							Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), QueryConstants.EQUAL),
					Join.INNER_JOIN));

			userAuditTableQuery1
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "NAME", "NAME"));
			userAuditTableQuery1.addSelectColumn(
					Column.getColumn(mainAuditTableAlias, "RESOURCENAME", "RNAME"));
			userAuditTableQuery1
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "LOGINNAME", "ANAME"));
			userAuditTableQuery1.addSelectColumn(
					Column.getColumn(mainAuditTableAlias, "IPADDRESS", "IPADDRESS"));
			userAuditTableQuery1.addSelectColumn(
					Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
			userAuditTableQuery1.addSelectColumn(
					Column.getColumn(mainAuditTableAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			userAuditTableQuery1
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "REASON", "REASON"));
			userAuditTableQuery1.addSelectColumn(Column.getColumn(mainAuditTableAlias, "LUSER", "LUSER"));
			userAuditTableQuery1
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "USERNAME", "USERNAME"));
			userAuditTableQuery1
					.addSelectColumn(Column.getColumn(mainAuditTableAlias, "OPERATEDBY", "OPERATEDBY"));
			// The filter is the same as in the first branch, but because AaaLogin is now joined on
			// LUSER, USER_ID equal to requestUserId selects through that other column.
			userAuditTableQuery1.setCriteria(
					new Criteria(Column.getColumn(mainAuditTableAlias, "LASTACCESSEDTIME"),
							new String[] { startDate, endDate }, QueryConstants.BETWEEN)
									.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), requestUserId,
											QueryConstants.EQUAL))
									.and(new Criteria(Column.getColumn(mainAuditTableAlias, "RESOURCENAME"), "N/A",
											QueryConstants.EQUAL))
									.and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"),
											languageId, QueryConstants.EQUAL)));

			// A union needs both branches to list the same columns in the same order, which is why
			// the two select lists above are kept in step. Changing one without the other breaks
			// the union.
			UnionQuery uniquery = new UnionQueryImpl(userAuditTableQuery, userAuditTableQuery1, false);
			String subQueryAlias = "PTRX_USERAUDREP";
			// PTRX_USERAUDREP is the derived-table alias that qualifies every outer column below.
			SelectQuery userAuditSubQuery = new SelectQueryImpl(new DerivedTable(subQueryAlias, uniquery));

			// Outer columns are looked up by the aliases given in the branches (RNAME, ANAME,
			// OPERATIONTYPE and so on), not by the underlying audit column names.
			userAuditSubQuery.addSelectColumn(Column.getColumn(subQueryAlias, "NAME", "NAME"));
			userAuditSubQuery.addSelectColumn(Column.getColumn(subQueryAlias, "RNAME", "RNAME"));
			userAuditSubQuery.addSelectColumn(Column.getColumn(subQueryAlias, "ANAME", "ANAME"));
			userAuditSubQuery.addSelectColumn(Column.getColumn(subQueryAlias, "IPADDRESS", "IPADDRESS"));
			userAuditSubQuery.addSelectColumn(
					Column.getColumn(subQueryAlias, "OPERATIONTYPE", "OPERATIONTYPE"));
			userAuditSubQuery.addSelectColumn(
					Column.getColumn(subQueryAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			userAuditSubQuery.addSelectColumn(Column.getColumn(subQueryAlias, "REASON", "REASON"));
			userAuditSubQuery.addSelectColumn(Column.getColumn(subQueryAlias, "LUSER", "LUSER"));
			userAuditSubQuery.addSelectColumn(Column.getColumn(subQueryAlias, "USERNAME", "USERNAME"));
			userAuditSubQuery
					.addSelectColumn(Column.getColumn(subQueryAlias, "OPERATEDBY", "OPERATEDBY"));

			return userAuditSubQuery;
		} catch (Exception ex) {
			// Only the exception's message is handed to the logger, and the method returns null
			// instead of rethrowing.
			LOGGER.log(Level.SEVERE, "Exception occurred at getUserAuditForReportViewSQLQuery(): ", ex.getMessage());
			return null;
		}
	}
}
