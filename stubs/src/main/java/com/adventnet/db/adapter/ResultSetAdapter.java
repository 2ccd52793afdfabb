// Stand-in for the maker's persistence framework: access to the JDBC result under a DataSet.
package com.adventnet.db.adapter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ResultSetAdapter {

    private final ResultSet resultSet;

    public ResultSetAdapter(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return resultSet.getMetaData();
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
