// Stand-in for the maker's persistence framework: access to the JDBC result under a DataSet.
package com.adventnet.db.adapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class ResultSetAdapter {

    private final ResultSet resultSet;
    /** The query's column aliases as the code wrote them, by the lower-case label the database gives. */
    private final Map<String, String> labels;

    public ResultSetAdapter(ResultSet resultSet) {
        this(resultSet, Collections.<String, String>emptyMap());
    }

    public ResultSetAdapter(ResultSet resultSet, Map<String, String> labels) {
        this.resultSet = resultSet;
        this.labels = labels;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    /** The result's metadata, whose column labels are the aliases as the query's code wrote them. */
    public ResultSetMetaData getMetaData() throws SQLException {
        final ResultSetMetaData meta = resultSet.getMetaData();
        if (labels.isEmpty()) {
            return meta;
        }
        return (ResultSetMetaData) Proxy.newProxyInstance(ResultSetMetaData.class.getClassLoader(),
                new Class<?>[] {ResultSetMetaData.class}, (proxy, method, args) -> {
                    try {
                        Object value = method.invoke(meta, args);
                        if (method.getName().equals("getColumnLabel") && value != null) {
                            String label = labels.get(((String) value).toLowerCase(Locale.ROOT));
                            return label == null ? value : label;
                        }
                        return value;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    public Object getObject(int index) throws SQLException {
        return resultSet.getObject(index);
    }

    public Object getObject(String name) throws SQLException {
        return resultSet.getObject(name);
    }

    public String getString(int index) throws SQLException {
        return resultSet.getString(index);
    }

    public String getString(String name) throws SQLException {
        return resultSet.getString(name);
    }

    public int getInt(int index) throws SQLException {
        return resultSet.getInt(index);
    }

    public int getInt(String name) throws SQLException {
        return resultSet.getInt(name);
    }

    public long getLong(int index) throws SQLException {
        return resultSet.getLong(index);
    }

    public boolean getBoolean(String name) throws SQLException {
        return resultSet.getBoolean(name);
    }

    public byte[] getBytes(int index) throws SQLException {
        return resultSet.getBytes(index);
    }

    public byte[] getBytes(String name) throws SQLException {
        return resultSet.getBytes(name);
    }

    public Timestamp getTimestamp(int index) throws SQLException {
        return resultSet.getTimestamp(index);
    }
}
