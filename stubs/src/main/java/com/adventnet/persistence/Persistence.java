// Stand-in for the maker's persistence framework: reading and writing DataObjects and running update,
// delete and insert queries.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.UpdateQuery;

import java.util.List;

public interface Persistence extends ReadOnlyPersistence {

    DataObject constructDataObject() throws DataAccessException;

    /**
     * The row's data across tables: the rows of the tables (the row's own table first, the others joined
     * by their foreign keys) that belong to the row's key.
     */
    DataObject getForPersonalities(List tableNames, List personalityNames, Row row) throws DataAccessException;

    DataObject add(DataObject dataObject) throws DataAccessException;

    DataObject update(DataObject dataObject) throws DataAccessException;

    int update(UpdateQuery query) throws DataAccessException;

    int delete(Criteria criteria) throws DataAccessException;

    int delete(DeleteQuery query) throws DataAccessException;

    int delete(Row row) throws DataAccessException;

    int add(InsertQueryImpl query) throws DataAccessException;

    int insert(InsertQueryImpl query) throws DataAccessException;
}
