// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

/**
 * The gateway's access to the database, through the persistence layer.
 */
public class AgPersistence {

    public static DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableName, criteria);
    }

    public static DataObject getDataObject(SelectQuery query) throws DataAccessException {
        return DataAccess.get(query);
    }

    public static DataObject getNewDataObject() {
        return DataAccess.constructDataObject();
    }

    /** A query for every column of the table. */
    public static SelectQuery getSelectQueryInstance(String tableName) {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        return query;
    }

    public static void insertRow(Row row) throws DataAccessException {
        DataObject dataObject = DataAccess.constructDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    public static DataObject updateDataObject(DataObject dataObject) throws DataAccessException {
        return DataAccess.update(dataObject);
    }

    public static void delete(Criteria criteria) throws DataAccessException {
        DataAccess.delete(criteria);
    }

    public static Persistence persistenceBean() throws Exception {
        return (Persistence) BeanUtil.lookup("Persistence");
    }
}
