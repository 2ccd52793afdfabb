// Stand-in for the maker's persistence framework: reading DataObjects.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.util.List;

public interface ReadOnlyPersistence {

    DataObject get(SelectQuery query) throws DataAccessException;

    DataObject get(String tableName, Criteria criteria) throws DataAccessException;

    DataObject get(List tableNames, Criteria criteria) throws DataAccessException;
}
