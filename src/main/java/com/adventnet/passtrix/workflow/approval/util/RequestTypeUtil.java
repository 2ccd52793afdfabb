/*
 * Reads and deletes rows of Ptrx_RequestDefinition for the approval workflow, all through the
 * static PersistenceHandler.persistence store. The two count methods build a query on REQUESTERID,
 * one of them also filtering on REQUEST_TYPE, and pass it to getDistinctCount, which turns the
 * returned rows into per-type counts. getAdditionalTableValues joins a definition with its
 * additional table and gathers those columns plus the requester's user name. Every method catches
 * its persistence failures, logs them at FINEST and returns a default (empty map, false or 0)
 * instead of throwing.
 */
package com.adventnet.passtrix.workflow.approval.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.pki.admin.usermgmt.UserManagementUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RequestTypeUtil {

    private static Logger logger = Logger.getLogger(RequestTypeUtil.class.getName());

    /**
     * Builds the query and leaves the counting to getDistinctCount. The REQUESTERID condition uses
     * comparator 1 here, unlike the 0 used for REQUESTID lookups elsewhere in this class.
     */
    public static HashMap<String, Integer> getRequestsCount(Long user_id) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RequestDefinition"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition", "REQUESTID"));
        Column type_column = new Column("Ptrx_RequestDefinition", "REQUEST_TYPE");
        query.addSelectColumn(type_column);
        query.setCriteria(new Criteria(new Column("Ptrx_RequestDefinition", "REQUESTERID"), user_id, 1));
        return getDistinctCount(query);
    }

    /**
     * Collects the REQUEST_TYPE of every row into a list, then maps each type to its frequency. A
     * repeated type is simply written again with the same count, so rows typed [A, B, A] give
     * {A=2, B=1}. Rows with a null type are counted under a null key. The result is an empty map
     * when the table is absent from the result or the read throws DataAccessException.
     */
    private static HashMap<String, Integer> getDistinctCount(SelectQuery query) {
        HashMap<String, Integer> request_types = new HashMap<>();
        try {
            DataObject resultObj = PersistenceHandler.persistence.get(query);
            if (resultObj.containsTable("Ptrx_RequestDefinition")) {
                Iterator<Row> rowsIterator = resultObj.getRows("Ptrx_RequestDefinition");
                List<String> types = new ArrayList<String>();
                rowsIterator.forEachRemaining((row) -> {
                    types.add((String) row.get("REQUEST_TYPE"));
                });
                // Collections.frequency scans the whole list for each entry, so this loop is
                // quadratic in the number of rows.
                for (String type : types) {
                    request_types.put(type, Collections.frequency(types, type));
                }
            }
        } catch (DataAccessException e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }

        return request_types;
    }

    /**
     * Deletes rows by REQUESTID and returns true whenever the delete call does not throw, so true
     * does not by itself show that a row existed.
     */
    public static boolean deleteRequest(Long requestId) {
        try {
            PersistenceHandler.persistence.delete(new Criteria(new Column("Ptrx_RequestDefinition", "REQUESTID"), requestId, 0));
            return true;
        } catch (DataAccessException ex) {
            logger.log(Level.FINEST, ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Returns the REQUESTERID of the first matching definition row. 0L comes back both when no row
     * matches and when any exception is thrown, so callers cannot tell the two apart.
     */
    public static Long getModifiedByUserID(Long requestId) {
        Long modifiedByUserID = 0L;
        Criteria criteria = new Criteria(new Column("Ptrx_RequestDefinition", "REQUESTID"), requestId, 0);
        try {
            DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_RequestDefinition", criteria);
            if (dataObj.containsTable("Ptrx_RequestDefinition")) {
                modifiedByUserID = (Long) dataObj.getFirstValue("Ptrx_RequestDefinition", "REQUESTERID");
            }
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return modifiedByUserID;
    }

    /**
     * longId is matched against REQUESTID when isRequestId is true, otherwise against the
     * additional table's LONG_COLUMN. Only the first definition row and the additional row joined
     * to it are read, so any further matches are ignored. Keys are filled in the order
     * LONG_COLUMN, CHAR_COLUMN, JSON_COLUMN, REQUESTED_BY, and any exception stops the filling
     * there. For example, if the JSON fails to parse, the returned map holds only the first two
     * keys.
     */
    public static HashMap<String, Object> getAdditionalTableValues(Long longId, boolean isRequestId) {
        HashMap<String, Object> additionalValues = new HashMap<>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RequestDefinition"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition", "REQUESTID"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition_AdditionalTable", "REQUESTID"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition_AdditionalTable", "LONG_COLUMN"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition_AdditionalTable", "CHAR_COLUMN"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition_AdditionalTable", "JSON_COLUMN"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition", "REQUESTERID"));
        Join join_table = new Join("Ptrx_RequestDefinition", "Ptrx_RequestDefinition_AdditionalTable", new String[]{"REQUESTID"}, new String[]{"REQUESTID"}, 2);
        query.addJoin(join_table);
        if (isRequestId) {
            query.setCriteria(new Criteria(new Column("Ptrx_RequestDefinition", "REQUESTID"), longId, 0));
        } else {
            query.setCriteria(new Criteria(new Column("Ptrx_RequestDefinition_AdditionalTable", "LONG_COLUMN"), longId, 0));
        }
        try
        {
            DataObject additinal_table_object = PersistenceHandler.persistence.get(query);
            if(additinal_table_object.containsTable("Ptrx_RequestDefinition")) {
                Row requester_data = additinal_table_object.getFirstRow("Ptrx_RequestDefinition");
                // Takes the additional-table row tied to this definition row through the join, not
                // simply the first row of that table.
                Row additional_data = additinal_table_object.getRow("Ptrx_RequestDefinition_AdditionalTable",requester_data);
                additionalValues.put("LONG_COLUMN",(Long)additional_data.get("LONG_COLUMN"));
                additionalValues.put("CHAR_COLUMN",(String)additional_data.get("CHAR_COLUMN"));
                JSONParser parser = new JSONParser();
                // JSON_COLUMN comes back as a byte stream and is read with the platform default
                // charset. It must hold a JSON object, or the cast on the next line fails and the
                // exception handler takes over.
                Reader reader   = new InputStreamReader((ByteArrayInputStream) additional_data.get("JSON_COLUMN"));
                additionalValues.put("JSON_COLUMN",(JSONObject)parser.parse(reader));
                Long requesterId = (Long)requester_data.get("REQUESTERID");
                // REQUESTERID is a user id, so it is first mapped to a login id before the user
                // name can be looked up.
                Long requestedLoginId = UserManagementUtil.getInstance().getLoginID(requesterId);
                additionalValues.put("REQUESTED_BY",PersistenceHandler.getUserName(requestedLoginId));
            }
        } catch (Exception e) {
            logger.log(Level.FINEST, e.getMessage(), e);
        }
        return additionalValues;
    }

    /**
     * Adds a REQUEST_TYPE condition on top of the requester condition and reads only the entry for
     * type from getDistinctCount. getOrDefault yields 0 when no rows match or the read failed, and
     * the Integer count is widened to long.
     */
    public static long getRequestsCountByType(Long userId, String type) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RequestDefinition"));
        query.addSelectColumn(new Column("Ptrx_RequestDefinition", "REQUESTID"));
        Column type_column = new Column("Ptrx_RequestDefinition", "REQUEST_TYPE");
        query.addSelectColumn(type_column);
        query.setCriteria(new Criteria(new Column("Ptrx_RequestDefinition", "REQUESTERID"), userId, 1).and(new Criteria(new Column("Ptrx_RequestDefinition", "REQUEST_TYPE"), type, 0)));
        return getDistinctCount(query).getOrDefault(type, 0);
    }
}
