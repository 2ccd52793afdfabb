/*
 * Each implementation serves one table: the on* method matching the change builds the JSON, and
 * notify gets the row, table name, that JSON and the change type.
 */
package com.adventnet.passtrix.websocket.utils;

import com.adventnet.persistence.Row;

import org.json.JSONObject;

/**
 * Turns the changed rows of one table into web socket notifications. Each on* method returns
 * the notification for the row, or null when none is due; notify then pushes it.
 */
public interface PMPWebSocketSubscriberInterface {

	JSONObject onInsert(Row row);

	JSONObject onUpdate(Row row);

	JSONObject onDelete(Row row);

	/**
	 * @param type "INSERT", "UPDATE" or "DELETE"
	 */
	void notify(Row modifiedRow, String tableName, JSONObject notification, String type);
}
