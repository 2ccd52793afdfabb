// Stand-in for the maker's persistence framework: an ALTER TABLE that adds columns.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;

import java.util.List;

public interface AlterTableQuery {

    String getTableName();

    void setTableName(String tableName);

    void addColumn(ColumnDefinition column);

    List<ColumnDefinition> getAddedColumns();
}
