/*
 * Exposes a filtered view of database tables as nested maps of JSON-friendly data. A static map,
 * keyed by lowercase table name, lists the tables that may be exposed; each value holds the column
 * names to leave out. The static initializer loads that map and then renames template keys to real
 * table names. Callers list the tables, read a table's column definitions, and page through its
 * rows. Every lookup checks the allowed-table map before touching the table.
 */
package com.adventnet.passtrix.integrations.me;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;

public class AnalyticPlusIntegrationUtil {

	private static Logger logger = Logger.getLogger(AnalyticPlusIntegrationUtil.class.getName());
	/**
	 * Shared and mutable: getRestrictTableForAPlusIntegration renames keys in place, so every
	 * reader sees the renamed map.
	 */
	public static HashMap<String, ArrayList<String>> allowedTablesListForAPlusIntegration;

	/**
	 * Stays false until every template key has resolved to a real table name, so resolution is
	 * tried again on later calls.
	 */
	private static volatile boolean restrictionApplied = false;

	static {
		allowedTablesListForAPlusIntegration = QueryReportUtils.getAllowedTablesList();
		getRestrictTableForAPlusIntegration();
	}

	public static HashMap fetchAllowedTablesJson() {

		// Retries the key renaming, because template names may not have resolved when the class
		// loaded.
		if (!restrictionApplied) {
			getRestrictTableForAPlusIntegration();
		}

		HashMap resourceTableHash = new LinkedHashMap();

		JSONArray array = new JSONArray();

		for (String key : allowedTablesListForAPlusIntegration.keySet()) {
			if (key != null && !key.isEmpty()) {
				array.put(key);
			}
		}

		resourceTableHash.put("ALLOWEDTABLESLIST", array);

		return resourceTableHash;
	}

	public static HashMap fetchColumnDefinitions(String tableName) throws Exception {
		HashMap resourceTableHash = new LinkedHashMap();
		// The status starts as false and turns true only after both checks pass, so every early
		// return reports failure.
		resourceTableHash.put("OPERATIONSTATUS", false);
		TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableName);

		if (!allowedTablesListForAPlusIntegration.containsKey(tableName)) {
			resourceTableHash.put("MESSAGE", "TABLE NOT IN ALLOWED TABLE LIST");
			return resourceTableHash;
		}
		if (tableDef == null) {
			resourceTableHash.put("MESSAGE", "TABLE NOT FOUND");
			return resourceTableHash;
		}

		List<ColumnDefinition> columnDefinitions = tableDef.getColumnList();

		HashMap<String, String> allowedColumnList = getAllowedColumnList(columnDefinitions, tableName);
		int index = 1;
		resourceTableHash.put("OPERATIONSTATUS", true);

		for (String columnName : allowedColumnList.keySet()) {
			HashMap resultMap = new HashMap();
			resultMap.put("ColumnName", columnName.toLowerCase());
			resultMap.put("DataType", allowedColumnList.get(columnName));
			// Columns are numbered from 1, for example "Column No 1". The order follows HashMap
			// iteration, so it is not the table's column order.
			resourceTableHash.put("Column No " + index++, resultMap);
		}
		return resourceTableHash;

	}

	public static HashMap retrieveTablesDataAsJson(String tableName, Long limit, Long offset, boolean isCountOnly)
			throws MetaDataException, DataAccessException {

		int index = 1;
		HashMap resourceTableHash = new LinkedHashMap();
		TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableName);
		resourceTableHash.put("OPERATIONSTATUS", false);

		if (!allowedTablesListForAPlusIntegration.containsKey(tableName)) {
			resourceTableHash.put("MESSAGE", "TABLE NOT IN ALLOWED TABLE LIST");
			return resourceTableHash;
		}
		if (tableDef == null) {
			resourceTableHash.put("MESSAGE", "TABLE NOT FOUND");
			return resourceTableHash;
		}

		// Selects every row only to count them. With isCountOnly, that count is the whole reply.
		SelectQuery selectCountQuery = new SelectQueryImpl(new Table(tableName));
		selectCountQuery.addSelectColumn(new Column(tableName, "*"));

		DataObject dataCountObject = PersistenceHandler.persistence.get(selectCountQuery);

		if (isCountOnly) {
			resourceTableHash.put("OPERATIONSTATUS", true);
			resourceTableHash.put("TOTALCOUNT", dataCountObject.size(tableName));
			return resourceTableHash;
		}

		HashMap rowCountMap = new HashMap();
		rowCountMap.put("ALLRESOURCECOUNT", new Long(dataCountObject.size(tableName)));
		resourceTableHash.put("ROWCOUNT", rowCountMap);
		int count = 0;

		// From here on, the name comes from the table definition, as used for the row query and
		// the row lookup below.
		tableName = tableDef.getTableName();
		PrimaryKeyDefinition pkDef = tableDef.getPrimaryKey();
		List<String> pkColumns = pkDef.getColumnList();
		SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));

		if (pkColumns != null && !pkColumns.isEmpty()) {
			// Sorting on the first primary-key column gives a fixed order, so consecutive offset
			// and limit pages neither overlap nor skip rows.
			selectQuery.addSortColumn(new SortColumn(tableName, pkColumns.get(0), true));
		}
		// For example, offset 20 and limit 10 return at most 10 rows, keyed ROW1 to ROW10,
		// whatever the offset.
		selectQuery.setRange(new Range(offset.intValue(), limit.intValue()));
		DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);

		if (dataObject.containsTable(tableName)) {

			List<ColumnDefinition> columnDefinitions = tableDef.getColumnList();

			HashMap<String, String> allowedColumnList = getAllowedColumnList(columnDefinitions, tableName);
			Iterator iterator = dataObject.getRows(tableName);

			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				HashMap resultMap = new HashMap();
				for (String columnName : allowedColumnList.keySet()) {
					resultMap.put(columnName.toLowerCase(), row.get(columnName));
				}
				count++;
				resourceTableHash.put("ROW" + index++, resultMap);
			}

		}

		// The same rowCountMap already placed under ROWCOUNT gains the number of rows returned on
		// this page, next to the table total.
		rowCountMap.put("numberOfRowsFetched", count);
		resourceTableHash.put("ROWCOUNT", rowCountMap);
		resourceTableHash.put("OPERATIONSTATUS", true);
		return resourceTableHash;

	}

	/**
	 * Keeps a column only if it is absent from the table's exclusion list (case-insensitive) and
	 * is not encrypted. The result maps column name to data type. The exclusion list is looked up
	 * by the lowercased table name.
	 */
	public static HashMap<String, String> getAllowedColumnList(List<ColumnDefinition> columnDefinitions,
			String tableName) {
		HashMap<String, String> allowedColumnList = new HashMap<>();

		for (ColumnDefinition column : columnDefinitions) {
			if (!(allowedTablesListForAPlusIntegration.get(tableName.toLowerCase()).stream()
					.anyMatch(item -> item.equalsIgnoreCase(column.getColumnName())))) {
				if (!column.isEncryptedColumn()) {
					allowedColumnList.put(column.getColumnName(), column.getDataType());
				}
			}
		}
		return allowedColumnList;
	}

	public static void getRestrictTableForAPlusIntegration() {
		HashMap<String, String> map = QueryReportUtils.templateTableNames();
		// Drops the empty-string key before resolving, so it is never offered as a table.
		allowedTablesListForAPlusIntegration.remove("");
		boolean allResolved = true;
		for (String key : map.keySet()) {
			String actualTableName = map.get(key);
			if (actualTableName != null && !actualTableName.isEmpty()) {
				// Moves the exclusion list from the template key to the resolved table name, both
				// lowercased. Keys with no entry in the allowed map are skipped.
				if (allowedTablesListForAPlusIntegration.containsKey(key.toLowerCase())) {
					ArrayList list = allowedTablesListForAPlusIntegration.get(key.toLowerCase());
					allowedTablesListForAPlusIntegration.remove(key.toLowerCase());
					allowedTablesListForAPlusIntegration.put(actualTableName.toLowerCase(), list);
				}
			} else {
				// One unresolved template name is enough to keep restrictionApplied false.
				allResolved = false;
			}
		}

		if (allResolved) {
			restrictionApplied = true;
		}

	}

}
