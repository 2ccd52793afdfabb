/*
 * Holds names of column functions used by the persistence adapters, and a helper that formats a
 * JSON attribute name for the active database.
 */
package com.adventnet.passtrix.adapters;

import com.adventnet.passtrix.PersistenceHandler;

public class ColumnFunctionConstants {

    public static final String JSON_TEXT = "JSON_TEXT";
    public static final String JSON_TEXT_LOWER = "JSON_TEXT_LOWER";
    public static final String JSON_BOOLEAN = "JSON_BOOLEAN";
    public static final String LOWER_TEXT = "LOWER_TEXT";
    public static final String TOTAL_ROW_COUNT = "TOTAL_ROW_COUNT";
    public static final String JSON_INTEGER = "JSON_INTEGER";
    public static final String CHAR = "CHAR";
    public static final String INTEGER = "INTEGER";
    public static final String FLOAT = "FLOAT";
    public static final String BIGINT = "BIGINT";
    public static final String BOOLEAN = "BOOLEAN";
    public static final String COUNT_DISTINCT = "COUNT_DISTINCT";
    public static final String NEAREST_DIFF = "NEAREST_DIFF";


	public static String encodeJsonAttributeName(String attributeName)
	{
		// On MSSQL the name becomes a JSON path with a "$." prefix, so "name" turns into "$.name";
		// on other databases it is returned unchanged.
		return PersistenceHandler.isMSSQL ? "$." + (attributeName) : attributeName;
	}
}
