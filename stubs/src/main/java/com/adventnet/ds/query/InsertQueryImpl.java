// Stand-in for the maker's persistence framework: an INSERT of rows (or of a select's result) into one
// table, with what to do when a row's key is already there.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InsertQueryImpl {

    public enum Condition {
        ON_DUPLICATE_PK_UPDATE, ON_DUPLICATE_COL_UPDATE, ON_DUPLICATE_COL_IGNORE, ON_DUPLICATE_PK_IGNORE
    }

    /** ON CONFLICT (columns) DO UPDATE SET ... / DO NOTHING. */
    public static class OnConflictAction {

        private final Condition condition;
        private String[] conflictColumns;
        private final Map<Column, Object> updateColumns = new LinkedHashMap<Column, Object>();

        OnConflictAction(Condition condition) {
            this.condition = condition;
        }

        public Condition getCondition() {
            return condition;
        }

        public void setConflictColumns(String[] conflictColumns) {
            this.conflictColumns = conflictColumns;
        }

        public String[] getConflictColumns() {
            return conflictColumns;
        }

        /** The value may be a Column (an operation on the old value, say). */
        public void addUpdateColumn(Column column, Object value) {
            updateColumns.put(column, value);
        }

        public Map<Column, Object> getUpdateColumns() {
            return updateColumns;
        }
    }

    private final String tableName;
    private final List<Row> rows;
    private final Query selectQuery;
    private final OnConflictAction onConflictAction;

    public InsertQueryImpl(String tableName, int expectedRows) {
        this(tableName, expectedRows, null);
    }

    public InsertQueryImpl(String tableName, int expectedRows, Condition condition) {
        this.tableName = tableName;
        this.rows = new ArrayList<Row>(Math.max(expectedRows, 1));
        this.selectQuery = null;
        this.onConflictAction = condition == null ? null : new OnConflictAction(condition);
    }

    /** Inserts the result of the query; its select columns are in the order of the table's columns. */
    public InsertQueryImpl(String tableName, Query selectQuery) {
        this.tableName = tableName;
        this.rows = new ArrayList<Row>();
        this.selectQuery = selectQuery;
        this.onConflictAction = null;
    }

    public String getTableName() {
        return tableName;
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    public List<Row> getRows() {
        return rows;
    }

    public Query getSelectQuery() {
        return selectQuery;
    }

    public OnConflictAction getOnConflictAction() {
        return onConflictAction;
    }
}
