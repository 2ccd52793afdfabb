/*
 * Reads, builds and deletes custom reports on top of PersistenceHandler rows and QueryReportUtils.
 * Each report is a Ptrx_CRViewCreated row. Its CRVIEWID ties together the SelectQuery and
 * ACSQLString rows (through QUERYID), the ViewConfiguration row (through VIEWID), and the
 * column-configuration and menu rows named after CRVIEWNAME. Running a report executes its stored
 * SQL read-only and turns each result row into a Hashtable keyed by lower-case column label.
 * Almost every public method catches its own exception, logs it, and returns an empty or default
 * value, so callers see absence rather than errors.
 */
package com.adventnet.passtrix.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Custom (query) reports: Ptrx_CRViewCreated (CRVIEWID, CRVIEWNAME, CRREPORTNAME, DESCRIPTION,
 * SUBMODULE_ID, QUERYID, VIEWID, PRIVACY, CREATEDBY, ISCRSAVED, REPORTTYPE, CRDATETYPE), their
 * SQL in ACSQLString and the client view rows (SelectQuery, CustomViewConfiguration,
 * ViewConfiguration, ACColumnConfigurationList, ACTableViewConfig, MenuItem).
 */
public class CustomReportUtils {

	private static Logger logger = Logger.getLogger(CustomReportUtils.class.getName());

	private static Criteria eq(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
	}

	/**
	 * Only the first row for the id is used; an id with no row gives null.
	 */
	private static Row viewRow(Long crViewId) throws Exception {
		List<Row> rows = PersistenceHandler.getRows("Ptrx_CRViewCreated", eq("Ptrx_CRViewCreated", "CRVIEWID", crViewId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * A missing report and a failed read both give null, so callers cannot tell them apart; the
	 * failure is only logged.
	 */
	private static Object viewValue(Long crViewId, String column) {
		try {
			Row row = viewRow(crViewId);
			return row != null ? row.get(column) : null;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception reading the report " + crViewId, e);
			return null;
		}
	}

	// ------------------------------------------------------------------ messages

	/**
	 * The message of the key with the argument: in the user's language when isI18n, else in the
	 * product's default language (as stored in reports shared by every user).
	 */
	public static String getI18nMsg(boolean isI18n, String key, String argument) {
		// With isI18n, the one-argument and no-argument lookups stay separate. The default bundle
		// always gets an array, empty when there is no argument.
		if (isI18n) {
			return argument != null ? I18NUserUtil.getMsg(key, argument) : I18NUserUtil.getMsg(key);
		}
		return I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), key, argument != null ? new String[] {argument} : new String[0]);
	}

	// ------------------------------------------------------------------ report details

	/** The id of the report whose view has this name; null when none. */
	public static Long getCRViewID(String viewName) {
		try {
			// If several reports share the name, the first row wins.
			List<Row> rows = PersistenceHandler.getRows("Ptrx_CRViewCreated", eq("Ptrx_CRViewCreated", "CRVIEWNAME", viewName));
			return rows.isEmpty() ? null : (Long) rows.get(0).get("CRVIEWID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCRViewID", e);
			return null;
		}
	}

	public static String getCRViewName(Long crViewId) {
		return (String) viewValue(crViewId, "CRVIEWNAME");
	}

	public static String getCRReportName(Long crViewId) {
		return (String) viewValue(crViewId, "CRREPORTNAME");
	}

	public static String getCRViewDesc(Long crViewId) {
		// A missing report or an empty description gives an empty string rather than null.
		Object desc = viewValue(crViewId, "DESCRIPTION");
		return desc != null ? desc.toString() : "";
	}

	/** The name of the report's category. */
	public static String getCRSubModuleName(Long crViewId) {
		Object subModuleId = viewValue(crViewId, "SUBMODULE_ID");
		// SUBMODULE_ID may come back as any Number type, so it is widened to long and boxed before
		// the name lookup. A report without a category gives an empty name.
		return subModuleId != null ? getReportSubModuleName(((Number) subModuleId).longValue()) : "";
	}

	public static String getReportSubModuleName(Long subModuleId) {
		return QueryReportUtils.getSubModName(subModuleId);
	}

	public static Long getCRSubModuleID(String subModuleName) {
		return QueryReportUtils.getSubModIDBySubName(subModuleName);
	}

	/** CRVIEWNAME, CRREPORTNAME, CRREPORTDESC, CRREPORTTYPE, CRDURATIONTYPE and SUBMODULE_ID of the report. */
	public static Hashtable getCRViewDetails(Long crViewId) {
		// Hashtable refuses null values, so put leaves the key out for an empty column, and a
		// missing report gives an empty table. DESCRIPTION, REPORTTYPE and CRDATETYPE appear under
		// the keys CRREPORTDESC, CRREPORTTYPE and CRDURATIONTYPE.
		Hashtable<String, Object> details = new Hashtable<String, Object>();
		try {
			Row row = viewRow(crViewId);
			if (row != null) {
				put(details, "CRVIEWNAME", row.get("CRVIEWNAME"));
				put(details, "CRREPORTNAME", row.get("CRREPORTNAME"));
				put(details, "CRREPORTDESC", row.get("DESCRIPTION") != null ? row.get("DESCRIPTION") : "");
				put(details, "CRREPORTTYPE", row.get("REPORTTYPE"));
				put(details, "CRDURATIONTYPE", row.get("CRDATETYPE"));
				put(details, "SUBMODULE_ID", row.get("SUBMODULE_ID"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCRViewDetails", e);
		}
		return details;
	}

	private static void put(Hashtable<String, Object> table, String key, Object value) {
		if (value != null) {
			table.put(key, value);
		}
	}

	/** The criteria groups the report filters on. */
	public static ArrayList getCRViewCriteriaGroupId(Long crViewId) {
		ArrayList<Long> groupIds = new ArrayList<Long>();
		try {
			for (Row row : PersistenceHandler.getRows("Ptrx_CRViewCriteriaDetails", eq("Ptrx_CRViewCriteriaDetails", "CRVIEWID", crViewId))) {
				Long groupId = (Long) row.get("CRITGROUP_ID");
				// Several criteria rows can share a group; each group id is kept once, in
				// first-seen order.
				if (groupId != null && !groupIds.contains(groupId)) {
					groupIds.add(groupId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCRViewCriteriaGroupId", e);
		}
		return groupIds;
	}

	/** The ids (as text) of the reports of the category. */
	public static ArrayList<String> getReportIdsUnderSubMod(Long subModuleId) {
		ArrayList<String> ids = new ArrayList<String>();
		try {
			for (Row row : PersistenceHandler.getRows("Ptrx_CRViewCreated", eq("Ptrx_CRViewCreated", "SUBMODULE_ID", subModuleId))) {
				ids.add(String.valueOf(row.get("CRVIEWID")));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getReportIdsUnderSubMod", e);
		}
		return ids;
	}

	/**
	 * The saved reports of the category whose name contains the search text (any case): eight
	 * entries per report i, CRVIEWNAME_i, CRREPORTNAME_i, CRSUBMODULEID_i, CRVIEWID_i, CRDESC_i,
	 * PRIVACY_i, OWNER_i and CRREPORTTYPE_i.
	 */
	public static Hashtable getReportNameBasedOnSearch(String searchValue, Long subModuleId) {
		Hashtable<String, Object> details = new Hashtable<String, Object>();
		try {
			// The search text is wrapped in * wildcards for a LIKE match, and the false flag makes
			// it ignore case, so rep finds Weekly Report. A null search value becomes *null*.
			Criteria criteria = eq("Ptrx_CRViewCreated", "SUBMODULE_ID", subModuleId)
					.and(new Criteria(new Column("Ptrx_CRViewCreated", "CRREPORTNAME"), "*" + searchValue + "*", QueryConstants.LIKE, false));
			int i = 0;
			for (Row row : PersistenceHandler.getRows("Ptrx_CRViewCreated", criteria)) {
				// Only rows explicitly marked unsaved are skipped, so a null ISCRSAVED counts as
				// saved. i advances only for kept rows, so the suffixes run 0 to n-1 without gaps:
				// saved, unsaved, saved gives _0 and _1.
				if (Boolean.FALSE.equals(row.get("ISCRSAVED"))) {
					continue;
				}
				details.put("CRVIEWNAME_" + i, row.get("CRVIEWNAME"));
				details.put("CRREPORTNAME_" + i, row.get("CRREPORTNAME"));
				details.put("CRSUBMODULEID_" + i, row.get("SUBMODULE_ID"));
				details.put("CRVIEWID_" + i, row.get("CRVIEWID"));
				details.put("CRDESC_" + i, row.get("DESCRIPTION") != null ? row.get("DESCRIPTION") : "");
				// Null columns get defaults because Hashtable cannot hold null: privacy 0, owner
				// empty, report type 0L.
				details.put("PRIVACY_" + i, row.get("PRIVACY") != null ? row.get("PRIVACY") : 0);
				details.put("OWNER_" + i, row.get("CREATEDBY") != null ? row.get("CREATEDBY") : "");
				details.put("CRREPORTTYPE_" + i, row.get("REPORTTYPE") != null ? row.get("REPORTTYPE") : 0L);
				i++;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getReportNameBasedOnSearch", e);
		}
		return details;
	}

	/** The reports opened and never saved. */
	public static ArrayList<Long> getNonSavedCRIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			// Reports with a null ISCRSAVED are not returned.
			for (Row row : PersistenceHandler.getRows("Ptrx_CRViewCreated", eq("Ptrx_CRViewCreated", "ISCRSAVED", Boolean.FALSE))) {
				ids.add((Long) row.get("CRVIEWID"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNonSavedCRIds", e);
		}
		return ids;
	}

	// ------------------------------------------------------------------ report results

	/** The rows of the report's SQL: each row's values by column label (lower case). */
	private static List<Hashtable<String, Object>> runReport(String viewName) throws Exception {
		List<Hashtable<String, Object>> result = new ArrayList<Hashtable<String, Object>>();
		Long crViewId = getCRViewID(viewName);
		// No report, or no SQL stored for it, gives an empty list without running any query.
		String sql = crViewId != null ? QueryReportUtils.getCRQuery(crViewId) : null;
		if (sql == null) {
			return result;
		}
		try (QueryUtil queryUtil = new QueryUtil()) {
			// QueryReportUtils rewrites the stored SQL's expressions and adds its criteria before
			// the query runs.
			ResultSet resultSet = queryUtil.executeQueryReadOnly(QueryReportUtils.replaceSQLExpressionsAndAddSPCriteria(sql));
			ResultSetMetaData meta = resultSet.getMetaData();
			while (resultSet.next()) {
				Hashtable<String, Object> row = new Hashtable<String, Object>();
				for (int c = 1; c <= meta.getColumnCount(); c++) {
					Object value = resultSet.getObject(c);
					// Null values are left out, so those keys are missing from the row. Labels are
					// lower-cased, so callers look up resourceid and accountid. When two columns
					// share a label, the later one wins.
					if (value != null) {
						row.put(meta.getColumnLabel(c).toLowerCase(), value);
					}
				}
				result.add(row);
			}
			queryUtil.safeClose(resultSet);
		}
		return result;
	}

	private static Long longValue(Object value) {
		// Numbers are widened to long, and anything else is parsed from its text. Non-numeric text
		// throws NumberFormatException, which ends the caller's loop; the caller then returns the
		// list gathered so far.
		return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value != null ? Long.valueOf(value.toString()) : null;
	}

	/** The resources in the report's rows (its RESOURCEID column), each once. */
	public static ArrayList getCustomReportResourceIds(String viewName) {
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			for (Hashtable<String, Object> row : runReport(viewName)) {
				Long resourceId = longValue(row.get("resourceid"));
				// Duplicates are dropped with a linear contains check, which keeps first-seen
				// order.
				if (resourceId != null && !ids.contains(resourceId)) {
					ids.add(resourceId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCustomReportResourceIds", e);
		}
		return ids;
	}

	/** The accounts of the resource in the report's rows (its ACCOUNTID column), each once. */
	public static ArrayList getCustomReportResAccountIds(String viewName, Long resourceId) {
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			for (Hashtable<String, Object> row : runReport(viewName)) {
				Long accountId = longValue(row.get("accountid"));
				// The report's whole SQL runs on every call. A null resourceId throws here, which
				// leaves an empty list.
				if (resourceId.equals(longValue(row.get("resourceid"))) && accountId != null && !ids.contains(accountId)) {
					ids.add(accountId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCustomReportResAccountIds", e);
		}
		return ids;
	}

	/** How many of the resource's accounts in the report's rows break their password policy. */
	public static int getCRAccountViolatedCount(String viewName, Long resourceId) {
		int count = 0;
		// Only accounts whose COMPLIANTSTATUS is exactly false are counted. A null status or a
		// missing account row is not, and a failed read skips just that account.
		for (Object accountId : getCustomReportResAccountIds(viewName, resourceId)) {
			try {
				List<Row> rows = PersistenceHandler.getRows("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId));
				if (!rows.isEmpty() && Boolean.FALSE.equals(rows.get(0).get("COMPLIANTSTATUS"))) {
					count++;
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception in getCRAccountViolatedCount", e);
			}
		}
		return count;
	}

	/**
	 * The SQL with its "select *" (any case) replaced by the columns of the tables it reads,
	 * table.column each, so the report shows named columns.
	 */
	public static String replaceWithSelectColumns(String sql) {
		if (sql == null) {
			return null;
		}
		// Matches only a leading select * from followed by one word-character table name. With a
		// join, only that first table's columns get listed.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)^\\s*select\\s+\\*\\s+from\\s+(\\w+)").matcher(sql);
		if (!matcher.find()) {
			return sql;
		}
		String table = matcher.group(1);
		try (QueryUtil queryUtil = new QueryUtil()) {
			// The 1 = 0 condition returns no rows, but the result set still carries the table's
			// column metadata.
			ResultSet resultSet = queryUtil.executeQueryReadOnly("select * from " + table + " where 1 = 0"); //No I18N
			ResultSetMetaData meta = resultSet.getMetaData();
			StringBuilder columns = new StringBuilder();
			for (int c = 1; c <= meta.getColumnCount(); c++) {
				columns.append(c > 1 ? ", " : "").append(table).append('.').append(meta.getColumnName(c));
			}
			queryUtil.safeClose(resultSet);
			// The matched prefix, leading spaces included, is rebuilt and the rest kept. For
			// example, SELECT * FROM T WHERE x becomes select T.C1, T.C2 from T WHERE x, where C1
			// and C2 are the columns of T.
			return sql.substring(0, matcher.start()) + "select " + columns + " from " + table + sql.substring(matcher.end()); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in replaceWithSelectColumns", e);
			return sql;
		}
	}

	// ------------------------------------------------------------------ custom fields

	/** The resource custom fields: column name to label. */
	public static Hashtable getResourceCustomFields() {
		return customFields("Ptrx_ResCustAtri");
	}

	/** The account custom fields: column name to label. */
	public static Hashtable getAccountCustomFields() {
		return customFields("Ptrx_AccountCustomAttribute");
	}

	private static Hashtable customFields(String table) {
		Hashtable<String, String> fields = new Hashtable<String, String>();
		try {
			// Rows missing a column name or a label are skipped; a repeated column name keeps the
			// later label.
			for (Row row : PersistenceHandler.getRows(table, null)) {
				if (row.get("COLUMNNAME") != null && row.get("LABELNAME") != null) {
					fields.put((String) row.get("COLUMNNAME"), (String) row.get("LABELNAME"));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in customFields of " + table, e);
		}
		return fields;
	}

	/** Makes the resource custom fields reportable: adds each one missing from Ptrx_CRColumns. */
	public static void addResCustomFieldForCR() {
		try {
			DataObject dataObject = PersistenceHandler.getNewDO();
			Hashtable fields = getResourceCustomFields();
			for (Object column : fields.keySet()) {
				// Each field is checked separately, so only fields not yet listed under
				// Ptrx_Resource get a new row.
				Criteria criteria = eq("Ptrx_CRColumns", "TABLE_NAME", "Ptrx_Resource").and(eq("Ptrx_CRColumns", "COLUMN_NAME", column));
				if (PersistenceHandler.getRows("Ptrx_CRColumns", criteria).isEmpty()) {
					Row row = new Row("Ptrx_CRColumns");
					row.set("TABLE_NAME", "Ptrx_Resource");
					row.set("COLUMN_NAME", column);
					row.set("DISPLAY_NAME", fields.get(column));
					dataObject.addRow(row);
				}
			}
			// All new rows are written in one update at the end, so a failure in the loop writes
			// none of them.
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in addResCustomFieldForCR", e);
		}
	}

	// ------------------------------------------------------------------ client view rows

	/** The keyColumn value of the row of the table whose column is key (e.g. the id of a UI component by name). */
	public static String getDDValues(String table, String column, String keyColumn, String key) {
		try {
			List<Row> rows = PersistenceHandler.getRows(table, eq(table, column, key));
			// A missing row and a failure both return the key itself: an unknown name comes back
			// as that name, not as an id.
			return rows.isEmpty() ? key : String.valueOf(rows.get(0).get(keyColumn));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getDDValues", e);
			return key;
		}
	}

	/** The id of the navigation configuration of this name; null when none. */
	public static Long getNavigationConfigValue(String name) {
		try {
			List<Row> rows = PersistenceHandler.getRows("ACNavigationConfiguration", eq("ACNavigationConfiguration", "NAME", name));
			return rows.isEmpty() ? null : (Long) rows.get(0).get("NAME_NO");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNavigationConfigValue", e);
			return null;
		}
	}

	/** A new SelectQuery row (its QUERYID is given when added). */
	public static Row addSelectQueryRow() {
		// The row is returned empty. It must be added, and so receive its QUERYID, before
		// addCustomViewRow reads that id.
		return new Row("SelectQuery");
	}

	/** The CustomViewConfiguration row of the report's view, on the query. */
	public static Row addCustomViewRow(CustomReportDetails crd, Row selectQueryRow, String viewType) {
		Row row = new Row("CustomViewConfiguration");
		row.set("CVNAME", crd.customViewName);
		// The query row's QUERYID is copied as it stands, so the id must already be set.
		row.set("QUERYID", selectQueryRow.get("QUERYID"));
		return row;
	}

	/** The ViewConfiguration row of the report. */
	public static Row addViewConfigurationRow(CustomReportDetails crd, String viewType, boolean isQueryReport) {
		Row row = new Row("ViewConfiguration");
		// The menu name and the display name are used in preference to the view name and report
		// name when set.
		row.set("VIEWNAME", crd.customViewMenuName != null ? crd.customViewMenuName : crd.customViewName);
		row.set("TITLE", crd.reportDisplayName != null ? crd.reportDisplayName : crd.reportName);
		row.set("DESCRIPTION", crd.reportDesc);
		row.set("CUSTOMIZETYPE", isQueryReport ? "QUERYREPORT" : viewType); //No I18N
		row.set("ROLENAME", crd.roleName);
		return row;
	}

	/** The ACColumnConfigurationList row of the view. */
	public static Row qrAddAcColumnConfigurationListRow(Row customViewRow) {
		Row row = new Row("ACColumnConfigurationList");
		// The _ColumnConfig suffix must stay the same as in deleteCRACColumnConfigRow, which finds
		// the row by this name.
		row.set("NAME", customViewRow.get("CVNAME") + "_ColumnConfig"); //No I18N
		return row;
	}

	/** The ACTableViewConfig row of the view, sorted on the column. */
	public static Row addACTableViewConfigRow(Row viewConfigurationRow, Row customViewRow, Row columnConfigurationRow, String sortColumn) {
		Row row = new Row("ACTableViewConfig");
		// VIEWNAME_NO and NAME_NO are the ids of the view row and the column-configuration row, so
		// both rows must have their ids before this is called.
		row.set("NAME", viewConfigurationRow.get("VIEWNAME_NO"));
		row.set("CVNAME", customViewRow.get("CVNAME"));
		row.set("QUERYID", customViewRow.get("QUERYID"));
		row.set("COLUMNCONFIGLIST", columnConfigurationRow.get("NAME_NO"));
		row.set("SORTCOLUMN", sortColumn);
		row.set("SORTORDER", "ASC"); //No I18N
		// The page length of 25 goes with the Normal_Top_25_50 navigation. If that configuration
		// is missing, the column gets null.
		row.set("PAGELENGTH", 25);
		row.set("NAVIGATIONCONFIG", getNavigationConfigValue("Normal_Top_25_50")); //No I18N
		// The empty-table message is stored in the language of the user building the row.
		row.set("EMPTY_TABLE_MESSAGE", I18NUserUtil.getMsg("java.CustomReportUtils.No_data_available"));
		return row;
	}

	/** Builds and stores the view of the report. */
	public static void createMickeyView(CustomReportDetails crd, boolean saveView) {
		QueryReportUtils.queryReportCreateMickeyView(crd, saveView, true, true, false);
	}

	/** Creates the product's built-in reports. */
	public static void createDefaultCustomReports() {
		try {
			QueryReportUtils.createDefaultQueryReports(true);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in createDefaultCustomReports", e);
		}
	}

	// ------------------------------------------------------------------ deleting

	public static void deleteCRSelectQueryRow(Long queryId) {
		// The SQL text sits in ACSQLString under the same QUERYID, so both are deleted. Each
		// delete logs its own failure, and the second runs even if the first fails.
		delete(eq("SelectQuery", "QUERYID", queryId));
		delete(eq("ACSQLString", "QUERYID", queryId));
	}

	public static void deleteCRViewConfigurationRow(Long viewId) {
		delete(eq("ViewConfiguration", "VIEWNAME_NO", viewId));
	}

	public static void deleteCRACColumnConfigRow(String customViewName) {
		delete(eq("ACColumnConfigurationList", "NAME", customViewName + "_ColumnConfig")); //No I18N
	}

	public static void deleteCRMenuItemRow(String customViewName) {
		// Menu items are keyed by the view name plus _Menu, matching how they are named.
		delete(eq("MenuItem", "MENUITEMID", customViewName + "_Menu")); //No I18N
	}

	/**
	 * Failures are logged and swallowed, so callers are never told whether rows were removed.
	 */
	private static void delete(Criteria criteria) {
		try {
			PersistenceHandler.delete(criteria);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception deleting report rows", e);
		}
	}

	/** Removes the schedule of the report ("CR_<id>" or a report type). */
	public static void deleteCustomReportSchedule(String reportType) {
		delete(eq("Ptrx_PMPReportScheduleTask", "TASKREPORT_TYPE", reportType));
	}

	/** Deletes the reports (ids) the user may delete, with their rows, schedules and audit. */
	public static void deleteCustomReport(String[] crViewIds, String loginUser, String ipAddress) {
		QueryReportUtils.bulkDeleteQueryReports(crViewIds, ipAddress);
	}

	/** Deletes the reports that were never saved, with their view rows. */
	public static void deleteNonSavedCReport(ArrayList<Long> crViewIds) {
		for (Long crViewId : crViewIds) {
			try {
				// Ids without a report row are skipped.
				Row row = viewRow(crViewId);
				if (row == null) {
					continue;
				}
				// The dependent rows go first and the report's own row last. The deletes only log
				// failures, so just the lookup or a cast can abort. In that case the report row
				// stays, and getNonSavedCRIds offers the id again.
				deleteCRSelectQueryRow((Long) row.get("QUERYID"));
				deleteCRViewConfigurationRow((Long) row.get("VIEWID"));
				deleteCRACColumnConfigRow((String) row.get("CRVIEWNAME"));
				deleteCRMenuItemRow((String) row.get("CRVIEWNAME"));
				delete(eq("Ptrx_CRViewCreated", "CRVIEWID", crViewId));
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception in deleteNonSavedCReport", e);
			}
		}
	}
}
