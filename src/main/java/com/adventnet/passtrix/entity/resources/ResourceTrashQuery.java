/*
 * Builds a query for trash entries of resources owned by one user within the organisation taken
 * from the current thread. It selects trash id, timestamp, owner, deleter and display data. Any
 * error inside the try is logged and yields null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.TrashConstant;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceTrashQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceTrashQuery.class.getName());

    public static SelectQuery getResourceTrashSQLQuery(Long userId) {
        // This runs before the try, so an exception from the org lookup reaches the caller instead
        // of producing null.
        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
        try {
            SelectQuery finalQuery = new SelectQueryImpl(new Table("Ptrx_Trash", "Ptrx_Trash"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "TRASHID", "TRASHID"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "TIMESTAMP", "TIMESTAMP"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "OWNEDBY", "OWNEDBY"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DELETEDBY", "DELETEDBY"));
            // DISPLAYDATA is selected twice, under the aliases resourcename and ostype, so both
            // result columns hold the same stored value.
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DISPLAYDATA", "resourcename"));
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_Trash", "DISPLAYDATA", "ostype"));

            // All three conditions must hold: the entry's table id equals the resource constant,
            // the owner equals userId and the org equals the thread's org id.
            finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_RESOURCE, 0)
                    .and(new Criteria(Column.getColumn("Ptrx_Trash", "OWNEDBY"), userId, 0))
                    .and(new Criteria(Column.getColumn("Ptrx_Trash", "ORGID"), orgId, 0)));

            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getResourceTrashSQLQuery(): ", exception.getMessage());
            return null;
        }
    }
}
