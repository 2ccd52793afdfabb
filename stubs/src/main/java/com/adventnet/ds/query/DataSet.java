// Stand-in for the maker's persistence framework: the rows of a query's result, read one by one by
// column position (from 1) or name / alias (without case).
package com.adventnet.ds.query;

import com.adventnet.db.adapter.ResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;

public class DataSet implements AutoCloseable {

    private final ResultSet resultSet;
    private final Statement statement;
    private final ResultSetAdapter adapter;

    public DataSet(ResultSet resultSet, Statement statement) {
        this(resultSet, statement, Collections.<String, String>emptyMap());
    }

    /** Labels: the query's column aliases as the code wrote them, by their lower-case form. */
    public DataSet(ResultSet resultSet, Statement statement, Map<String, String> labels) {
        this.resultSet = resultSet;
        this.statement = statement;
        this.adapter = new ResultSetAdapter(resultSet, labels);
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public ResultSetAdapter getResultSetAdapter() {
        return adapter;
    }

    public int getColumnCount() throws SQLException {
        return resultSet.getMetaData().getColumnCount();
    }

    public String getColumnName(int index) throws SQLException {
        return adapter.getMetaData().getColumnLabel(index);
    }

    public Object getValue(int index) throws SQLException {
        return resultSet.getObject(index);
    }

    public Object getValue(String name) throws SQLException {
        return resultSet.getObject(name);
    }

    public String getString(int index) throws SQLException {
        return resultSet.getString(index);
    }

    public String getString(String name) throws SQLException {
        return resultSet.getString(name);
    }

    public String getAsString(int index) throws SQLException {
        return getString(index);
    }

    public String getAsString(String name) throws SQLException {
        return getString(name);
    }

    /** The column as a primitive long: 0 for SQL NULL (getAsLong keeps the null). */
    public long getLong(int index) throws SQLException {
        return resultSet.getLong(index);
    }

    public long getLong(String name) throws SQLException {
        return resultSet.getLong(name);
    }

    public Long getAsLong(int index) throws SQLException {
        return toLong(resultSet.getObject(index));
    }

    public Long getAsLong(String name) throws SQLException {
        return toLong(resultSet.getObject(name));
    }

    public Integer getInt(int index) throws SQLException {
        Long l = getAsLong(index);
        return l == null ? null : l.intValue();
    }

    public Integer getInt(String name) throws SQLException {
        Long l = getAsLong(name);
        return l == null ? null : l.intValue();
    }

    public Boolean getBoolean(String name) throws SQLException {
        Object v = resultSet.getObject(name);
        return v == null ? null : v instanceof Boolean ? (Boolean) v : Boolean.valueOf(v.toString());
    }

    public java.sql.Date getDate(int index) throws SQLException {
        return resultSet.getDate(index);
    }

    public java.sql.Date getDate(String name) throws SQLException {
        return resultSet.getDate(name);
    }

    public Timestamp getTimestamp(int index) throws SQLException {
        return resultSet.getTimestamp(index);
    }

    public Timestamp getTimestamp(String name) throws SQLException {
        return resultSet.getTimestamp(name);
    }

    private static Long toLong(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return Long.valueOf(v.toString().trim());
    }

    /** Closes the result and its statement; the connection stays open. */
    @Override
    public void close() throws SQLException {
        try {
            resultSet.close();
        } finally {
            statement.close();
        }
    }
}
