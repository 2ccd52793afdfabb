// Stand-in for the maker's persistence framework: reads a value of a custom data type from a result.
package com.adventnet.db.adapter;

import java.sql.SQLException;

public interface DTResultSetAdapter {

    Object getValue(ResultSetAdapter resultSetAdapter, int columnIndex, String dataType) throws SQLException;

    Object getValue(ResultSetAdapter resultSetAdapter, String columnAlias, String dataType) throws SQLException;
}
