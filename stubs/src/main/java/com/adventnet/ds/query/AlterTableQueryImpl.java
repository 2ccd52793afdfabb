// Stand-in for the maker's persistence framework: an ALTER TABLE that adds columns.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;

import java.util.ArrayList;
import java.util.List;

public class AlterTableQueryImpl implements AlterTableQuery {

    private String tableName;
    private final List<ColumnDefinition> addedColumns = new ArrayList<ColumnDefinition>();

    public AlterTableQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void addColumn(ColumnDefinition column) {
        addedColumns.add(column);
    }

    @Override
    public List<ColumnDefinition> getAddedColumns() {
        return addedColumns;
    }
}
