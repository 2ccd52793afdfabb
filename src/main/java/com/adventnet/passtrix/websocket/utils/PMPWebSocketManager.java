/*
 * Listens for data-model changes on the tables it watches and hands each changed row to the
 * subscriber registered for that row's table. A static block fills the watched-table list and the
 * table-to-subscriber map at class load, and initialize must be called to register this instance
 * with the messenger using that list as its filter. Each message is split into inserted, updated
 * and deleted rows. Each row goes through the subscriber's onInsert, onUpdate or onDelete to build
 * a payload, then back into its notify to push it.
 */
package com.adventnet.passtrix.websocket.utils;

import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.websocket.subscribers.ConnectionTabSubscriber;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PMPWebSocketManager implements MessageListener {

	static Logger log = Logger.getLogger(PMPWebSocketManager.class.getName());
	
	/**
	 * Both collections are static and built once per class load; the list drives the messenger
	 * filter and the map picks the handler, so a table needs an entry in both to be handled.
	 */
	static ArrayList<String> listenerTableList = new ArrayList<String>();
	static HashMap<String, PMPWebSocketSubscriberInterface> subscribers = new HashMap<String, PMPWebSocketSubscriberInterface>();
	boolean isDebugEnabled = "true".equals(PasstrixliteUtil.getSystemProperty("table_listener.enable_debug", "false"));

	
	static {
		constructTableList();
		constructSubscribersMap();
	}


	private static void constructTableList() {
		listenerTableList.addAll(Arrays.asList("Ptrx_RequestRelease"));
	}


	private static void constructSubscribersMap() {
		subscribers.put("Ptrx_RequestRelease", new ConnectionTabSubscriber());
	}

	public void initialize() throws Exception{
		log.info("Initializing NotificationListener");
		DataObjectFilter doFilter = new DataObjectFilter();
		doFilter.setTableList(listenerTableList);
		Messenger.subscribe("DataModelTopic", this, true, doFilter); 	
	}

	 
	@Override
	public void onMessage(Object messageObj) {

		log.fine("In NotificationListener.onMessage");

		// The message is taken to be an OperationInfo; any other object throws ClassCastException
		// here.
		OperationInfo info =(OperationInfo)messageObj;
		DataObject dobj = info.getDataObject();
		log.finest(dobj.toString());


		// getUpdatedRows always puts all three keys, so the lookups below never return null, even
		// when the data object has no operations.
		Map<String, List<Row>> newRows = getUpdatedRows(dobj);
			
		// All inserts are handled before updates, and updates before deletes, whatever their order
		// in the data object; each row has its own try, so one failing row does not stop the rest.
		for(Row insertRow: newRows.get("INSERTED_ROWS")) {
			try {
				if (isDebugEnabled) {
					log.fine("[DEBUG] - IN InsertRow");
				}
				notifyInsertAction(insertRow);

			} catch(Exception e) {
				log.log(Level.SEVERE,e.getMessage(),e);
			} 
		}

		for(Row updateRow: newRows.get("UPDATED_ROWS")) {
			try {
				if (isDebugEnabled) {
					log.fine("[DEBUG] - IN UpdateRow");
				}
				notifyUpdateAction(updateRow);

			} catch(Exception e) {
				log.log(Level.SEVERE,e.getMessage(),e);
			} 
		}

		for(Row deleteRow: newRows.get("DELETED_ROWS")) {
			try {
				if (isDebugEnabled) {
					log.fine("[DEBUG] - IN DeleteRow");
				}
				notifyDeleteAction(deleteRow);

			} catch(Exception e) {
				log.log(Level.SEVERE,e.getMessage(),e);
			} 
		}

	}


	private void notifyInsertAction(Row insertRow) {

		// Rows from a table with no registered subscriber are dropped silently, and a subscriber
		// can return null from onInsert to skip the push; the update and delete paths below follow
		// the same rule.
		PMPWebSocketSubscriberInterface subscriber = subscribers.get(insertRow.getTableName());

		if (subscriber != null) {
			JSONObject notificationObject = subscriber.onInsert(insertRow);

			if (notificationObject != null) {
				subscriber.notify(insertRow, insertRow.getTableName(), notificationObject,"INSERT");
            }
        }
	}


	private void notifyDeleteAction(Row deleteRow) {

		PMPWebSocketSubscriberInterface subscriber = subscribers.get(deleteRow.getTableName());

		if (subscriber != null) {
			JSONObject notificationObject = subscriber.onDelete(deleteRow);

            if (notificationObject != null) {
				subscriber.notify(deleteRow, deleteRow.getTableName(), notificationObject,"DELETE");
            }
		}
	}


	private void notifyUpdateAction(Row updateRow) {

		PMPWebSocketSubscriberInterface subscriber = subscribers.get(updateRow.getTableName());
        if (subscriber != null) {
			JSONObject notificationObject = subscriber.onUpdate(updateRow);

            if (notificationObject != null) {
				subscriber.notify(updateRow, updateRow.getTableName(), notificationObject,"UPDATE");
            }
        }
	}


	private Map<String, List<Row>> getUpdatedRows(DataObject dobj) {

		Map<String, List<Row>> newRows = new HashMap<String, List<Row>>();
		List<Row> insertedRows = new ArrayList<Row>();
		List<Row> updatedRows = new ArrayList<Row>();
		List<Row> deletedRows = new ArrayList<Row>();


		// A null operation list yields three empty lists, and operations with any code other than
		// 1, 2 or 3 are ignored.
		List<ActionInfo> operationList = dobj.getOperations();

		if (operationList != null) {

			for (ActionInfo action : operationList) {

				Row row = action.getValue();

				// operation codes: 1 = insert, 2 = update, 3 = delete
				if (1 == action.getOperation()) {
					insertedRows.add(row);
					continue;
				}

				if (2 == action.getOperation()) {
					updatedRows.add(row);
					continue;
				}

				if (3 == action.getOperation()) {
					deletedRows.add(row);
				}
			}
		}

		newRows.put("INSERTED_ROWS", insertedRows);
		newRows.put("UPDATED_ROWS", updatedRows);
		newRows.put("DELETED_ROWS", deletedRows);

		return newRows;
	}

}
