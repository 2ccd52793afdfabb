/*
 * Reads JSON columns back from PostgreSQL result sets as plain strings, either by index or by
 * alias, and a SQL NULL comes back as null.
 */
package com.adventnet.passtrix.adapters;

import com.adventnet.db.adapter.DTResultSetAdapter;
import com.adventnet.db.adapter.ResultSetAdapter;

import java.sql.SQLException;

public class PostgresJSONDTResultSetAdapter implements DTResultSetAdapter {

    @Override
    public Object getValue(ResultSetAdapter resultSetAdapter, int columnIndex, String dataType) throws SQLException {
	// getString is called twice, once for the null test and once for the returned value.
	return resultSetAdapter.getString(columnIndex) == null ? null : resultSetAdapter.getString(columnIndex);
    }


    @Override
    public Object getValue(ResultSetAdapter resultSetAdapter, String columnAlias, String dataType) throws SQLException {
	return resultSetAdapter.getString(columnAlias) == null ? null : resultSetAdapter.getString(columnAlias);
    }
}
