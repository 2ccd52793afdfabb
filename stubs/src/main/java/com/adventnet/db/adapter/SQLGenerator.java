// Stand-in for the maker's persistence framework: turns query objects into the SQL of a database.
package com.adventnet.db.adapter;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;

import java.util.List;
import java.util.Map;

public interface SQLGenerator {

    /** The SELECT with '?' for each value; the values are then had from {@link #takeParams()}. */
    String getSQLForSelect(Query query) throws QueryConstructionException;

    /** The SELECT with the values written in as literals. */
    String getSQLForSelectInline(Query query) throws QueryConstructionException;

    /** The UPDATE of the columns (name to value or Column) of the rows that meet the criteria. */
    String getSQLForUpdate(String tableName, Map newValues, Criteria criteria) throws QueryConstructionException;

    String getSQLForDelete(String tableName, Criteria criteria) throws QueryConstructionException;

    String getSQLForAlterTable(AlterTableQuery query) throws QueryConstructionException;

    /** The values of the statement this thread built last, in the order of its '?'. */
    List<Object> takeParams();

    String getSQLWithHiddenEncryptionKey(String query);

    void fillUserDataRange(Map scopeMap);
}
