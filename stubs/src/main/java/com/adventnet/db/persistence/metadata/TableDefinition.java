// Stand-in for the maker's persistence framework: a table as the database describes it (columns,
// primary key, foreign keys).
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class TableDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String tableName;
    private final LinkedHashMap<String, ColumnDefinition> columns = new LinkedHashMap<String, ColumnDefinition>();
    private PrimaryKeyDefinition primaryKey;
    private final List<ForeignKeyDefinition> foreignKeys = new ArrayList<ForeignKeyDefinition>();
    private String moduleName;

    public TableDefinition(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void addColumnDefinition(ColumnDefinition column) {
        columns.put(column.getColumnName().toUpperCase(Locale.ROOT), column);
    }

    public ColumnDefinition getColumnDefinitionByName(String columnName) {
        return columnName == null ? null : columns.get(columnName.toUpperCase(Locale.ROOT));
    }

    public List<ColumnDefinition> getColumnList() {
        return new ArrayList<ColumnDefinition>(columns.values());
    }

    public List<String> getColumnNames() {
        return new ArrayList<String>(columns.keySet());
    }

    public PrimaryKeyDefinition getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKeyDefinition primaryKey) {
        this.primaryKey = primaryKey;
    }

    public List<ForeignKeyDefinition> getForeignKeyList() {
        return foreignKeys;
    }

    public void addForeignKey(ForeignKeyDefinition fk) {
        foreignKeys.add(fk);
    }

    /** Template tables (one copy per organization) are not told apart in the database. */
    public boolean isTemplate() {
        return false;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public String toString() {
        return tableName + columns.values();
    }
}
