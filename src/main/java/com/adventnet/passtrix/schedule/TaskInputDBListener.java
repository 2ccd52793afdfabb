/*
 * Keeps Ptrx_ScheduleIDMap in step with the Task_Input table by listening for data-model change
 * messages. `initialize` must run first, because it registers the subscription. After that,
 * `onMessage` receives each change, and `getUpdatedRows` splits its operations into inserted and
 * deleted rows. Each row's INSTANCE_ID is then added to or removed from Ptrx_ScheduleIDMap. A
 * failure on one row is logged and does not stop the remaining rows.
 */
package com.adventnet.passtrix.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskInputDBListener implements MessageListener {

	static Logger log = Logger
            .getLogger(TaskInputDBListener.class.getName());

	public void initialize() throws Exception {
		log.info("Initializing Task Input DB Listener");
        final DataObjectFilter doFilter = new DataObjectFilter();
        List<String> tableList = new ArrayList<>();
        tableList.add("Task_Input");
        doFilter.setTableList(tableList);
        // The filter limits delivery on this topic to changes in Task_Input.
        Messenger.subscribe("DataModelTopic", this, true, doFilter);
	}

	@Override
	public void onMessage(Object message) {
		log.fine("In Task Input DB Listener onMessage");
		// The message must be an OperationInfo, or this cast throws a ClassCastException.
		OperationInfo info = (OperationInfo) message;
		
	    DataObject dobj = info.getDataObject();
	    log.finest(String.valueOf(dobj));
	    if (dobj != null) {
	        // `getUpdatedRows` always puts both keys, possibly with empty lists, so neither loop
	        // sees a null list.
	        Map<String, List<Row>> newRows = getUpdatedRows(dobj);
	        List<Row> insertedRows = newRows.get("INSERTED_ROWS");
	        List<Row> deletedRows = newRows.get("DELETED_ROWS");
	
	        // All inserts are handled before any delete, whatever their order in the message. An
	        // id inserted and deleted in the same message therefore ends up removed.
	        for (Row insertRow : insertedRows) {
	            try {
	                addToOrDeleteFromInstanceIdMap(insertRow, "Insert");
	            } catch (final Exception e) {
	                log.log(Level.SEVERE, e.getMessage(), e);
	            }
	        }
	
	        for (Row deleteRow : deletedRows) {
	            try {
	            	addToOrDeleteFromInstanceIdMap(deleteRow, "Delete");
	            } catch (final Exception e) {
	                log.log(Level.SEVERE, e.getMessage(), e);
	            }
	        }
	    } else {
	        log.log(Level.INFO, "Task Input DB Listener onMessage dataObject is null");
	    }
	}
	
	private void addToOrDeleteFromInstanceIdMap(final Row row, final String operationType) throws Exception{
		String tableName = row.getTableName();
		// A table other than Task_Input matches no case and is ignored. A null table name makes
		// the string switch throw a NullPointerException, which `onMessage` catches and logs.
		switch (tableName) {
			case "Task_Input" :
				log.fine("In ZeroTrustDBListener.terminateActiveSession PTRX_DEVICETRUSTSCORE");
				// The value goes through `toString()` and `Long.valueOf`. A null value or a
				// non-numeric value throws, and the caller logs it.
				Long instanceId = Long.valueOf(row.get("INSTANCE_ID").toString());
				if("Insert".equals(operationType)) {
					addInstanceId(instanceId);
				}else if ("Delete".equals(operationType)) {
					deleteInstanceId(instanceId);
				}
				break ;
		}
	}

	private void deleteInstanceId(Long instanceId) throws DataAccessException {

		// Removes every Ptrx_ScheduleIDMap row that this INSTANCE_ID criteria selects.
		final Criteria criteria = new Criteria(Column.getColumn("Ptrx_ScheduleIDMap", "INSTANCE_ID"),
			instanceId, 0);
		final DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_ScheduleIDMap");
		deleteQuery.setCriteria(criteria);
		PersistenceHandler.persistence.delete(deleteQuery);
	}

	private void addInstanceId(Long instanceId) throws Exception{
		
		final Criteria criteria = new Criteria(Column.getColumn("Ptrx_ScheduleIDMap", "INSTANCE_ID"),
			instanceId, 0);
		// The lookup comes first so that a repeated insert of the same id does not add a second
		// row. When nothing matches, the returned object holds no Ptrx_ScheduleIDMap table; the
		// new row is added to it and that same object is persisted.
		final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleIDMap",criteria);
		if (!dataObj.containsTable("Ptrx_ScheduleIDMap")) {
			Row row = new Row("Ptrx_ScheduleIDMap");
			row.set("INSTANCE_ID", instanceId);
			dataObj.addRow(row);
			PersistenceHandler.persistence.update(dataObj);
		}
		
	}
	


    private Map<String, List<Row>> getUpdatedRows(final DataObject dobj) {
        final Map<String, List<Row>> newRows = new HashMap<>();
        final List<Row> insertedRows = new ArrayList<>();
        final List<Row> deletedRows = new ArrayList<>();
        final List<ActionInfo> operationList = dobj.getOperations();
        // A null operation list leaves both lists empty.
        if (operationList != null) {
            for (final ActionInfo action : operationList) {
                // Assumes each action's value is a Row.
                final Row row = (Row) action.getValue();
                // Operation code 1 is collected as inserted and code 3 as deleted. Actions with
                // any other code are dropped.
                if (1 == action.getOperation()) {
                    insertedRows.add(row);
                }
                else if (3 == action.getOperation()) {
                    deletedRows.add(row);
                }
            }
        }
        newRows.put("INSERTED_ROWS", insertedRows);
        newRows.put("DELETED_ROWS", deletedRows);
        return newRows;
    }

}
