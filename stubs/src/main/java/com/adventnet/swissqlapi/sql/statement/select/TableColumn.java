// Stand-in for the maker's SQL parser library, on JSqlParser: a column, optionally of a table or alias.
package com.adventnet.swissqlapi.sql.statement.select;

import net.sf.jsqlparser.schema.Column;

public class TableColumn
{
	private String tableName;
	private String columnName;

	public TableColumn()
	{
	}

	TableColumn(Column column)
	{
		this.tableName = column.getTable() == null ? null : column.getTable().getFullyQualifiedName();
		if ("".equals(tableName))
		{
			tableName = null;
		}
		this.columnName = column.getColumnName();
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public String toString()
	{
		return tableName == null ? columnName : tableName + "." + columnName;
	}
}
