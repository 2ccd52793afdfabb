// Stand-in for the maker's persistence framework: the Persistence that works on the database directly
// (through DataAccess); every persistence bean of the program is one of these.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

import com.adventnet.db.api.RelationalAPI;

import java.sql.SQLException;
import java.util.List;

public class StandAlonePersistence implements Persistence {

    /** The database is a server of its own here: starting it is checking that it answers. */
    public void startDB() throws SQLException {
        RelationalAPI.getInstance().getConnection().close();
    }

    public void startServer() throws SQLException {
        startDB();
    }

    /** Lets go of the connections held to the database. */
    public void stopDB() {
        RelationalAPI.getInstance().closePool();
    }

    @Override
    public DataObject get(SelectQuery query) throws DataAccessException {
        return DataAccess.get(query);
    }

    @Override
    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableName, criteria);
    }

    @Override
    public DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableNames, criteria);
    }

    @Override
    public DataObject getForPersonalities(List tableNames, List personalityNames, Row row) throws DataAccessException {
        // This stub ignores personalityNames and reads the listed tables for rows matching the
        // row's primary-key values, or every non-null value when the table has no key; the
        // framework's method instead takes the tables from the named personalities.
        List<Object> tables = new java.util.ArrayList<Object>();
        tables.add(row.getTableName());
        for (Object t : tableNames) {
            if (!row.isOfTable(t.toString())) {
                tables.add(t);
            }
        }
        Criteria key = null;
        List<String> pk = row.getPKColumns();
        for (String column : pk.isEmpty() ? row.getColumns() : pk) {
            if (row.get(column) != null) {
                Criteria each = new Criteria(com.adventnet.ds.query.Column.getColumn(row.getTableName(), column), row.get(column),
                        com.adventnet.ds.query.QueryConstants.EQUAL);
                key = key == null ? each : key.and(each);
            }
        }
        return DataAccess.get(tables, key);
    }

    @Override
    public DataObject constructDataObject() {
        return DataAccess.constructDataObject();
    }

    @Override
    public DataObject add(DataObject dataObject) throws DataAccessException {
        return DataAccess.add(dataObject);
    }

    @Override
    public DataObject update(DataObject dataObject) throws DataAccessException {
        return DataAccess.update(dataObject);
    }

    @Override
    public int update(UpdateQuery query) throws DataAccessException {
        return DataAccess.update(query);
    }

    @Override
    public int delete(Criteria criteria) throws DataAccessException {
        return DataAccess.delete(criteria);
    }

    @Override
    public int delete(DeleteQuery query) throws DataAccessException {
        return DataAccess.delete(query);
    }

    @Override
    public int delete(Row row) throws DataAccessException {
        return DataAccess.delete(row);
    }

    @Override
    public int add(InsertQueryImpl query) throws DataAccessException {
        return DataAccess.add(query);
    }

    @Override
    public int insert(InsertQueryImpl query) throws DataAccessException {
        return DataAccess.add(query);
    }
}
