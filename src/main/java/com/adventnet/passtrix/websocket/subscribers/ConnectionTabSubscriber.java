/*
 * Turns row changes on the request-release table into connection-tab notifications and pushes them
 * over the "ConnectionSocket" web-socket endpoint. The manager first calls onInsert, onUpdate or
 * onDelete to build a JSON payload keyed by the account that owns the row's PASSWDID. It then
 * passes that payload back into notify with the change type, and notify picks the push path.
 * Inserts carry an access-control status and go to chosen users, while updates and deletes only
 * send a refreshview payload to the endpoint.
 */
package com.adventnet.passtrix.websocket.subscribers;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.ConnectionTabController;
import com.adventnet.passtrix.notification.pmpnotifier.YaliPushNotifier;
import com.adventnet.passtrix.websocket.utils.PMPWebSocketSubscriberInterface;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ConnectionTabSubscriber implements PMPWebSocketSubscriberInterface {

	static Logger log = Logger.getLogger(ConnectionTabSubscriber.class.getName());

	/**
	 * Read once per instance when it is created; only the exact string "true" turns on the FINE
	 * debug logging, and any other value or the default keeps it off.
	 */
	boolean isDebugEnabled = "true".equals(PasstrixliteUtil.getSystemProperty("table_listener.enable_debug", "false"));

	@Override
	public JSONObject onInsert(Row data_row) {

		if (isDebugEnabled) {
			log.log(Level.FINE, "[DEBUG] - ConnectionTabSubscriber.onInsert");
		}

		Integer status = (Integer) data_row.get("STATUS");
		JSONObject notificationObject = new JSONObject();
		notificationObject.put("refreshview", false);
		notificationObject.put("accountid", getAccountIbbyPasswdId((Long) data_row.get("PASSWDID")));
		notificationObject.put("is_connection_allowed", false);

		// Status 1 and 2 are passed through as the access level, status 3 is sent as level 4, and
		// any other status leaves both access-control fields out of the payload. A null STATUS
		// fails on unboxing here and the exception goes to the caller.
		if (status == 1 || status == 2) {
			notificationObject.put("access_control_status", status);
			notificationObject.put("access_control_displaytext", ConnectionTabController.AccessLevel.getI18nValueForAccessLevel(status));
		} else if (status == 3) {
			notificationObject.put("access_control_status", 4);
			notificationObject.put("access_control_displaytext", ConnectionTabController.AccessLevel.getI18nValueForAccessLevel(4));
		}
		if (isDebugEnabled) {
			log.log(Level.FINE, notificationObject.toString());
		}
		return notificationObject;
	}

	@Override
	public JSONObject onUpdate(Row data_row) {

		if (isDebugEnabled) {
			log.log(Level.FINE, "[DEBUG] - ConnectionTabSubscriber.onUpdate");
		}

		JSONObject notificationObject = new JSONObject();
		notificationObject.put("refreshview", true);
		notificationObject.put("accountid", getAccountIbbyPasswdId((Long) data_row.get("PASSWDID")));

		if (isDebugEnabled) {
			log.log(Level.FINE, notificationObject.toString());
		}
		return notificationObject;
	}

	@Override
	public JSONObject onDelete(Row data_row) {

		if (isDebugEnabled) {
			log.log(Level.FINE, "[DEBUG] - ConnectionTabSubscriber.onDelete");
		}

		JSONObject notificationObject = new JSONObject();
		notificationObject.put("refreshview", true);
		notificationObject.put("accountid", getAccountIbbyPasswdId((Long) data_row.get("PASSWDID")));

		if (isDebugEnabled) {
			log.log(Level.FINE, notificationObject.toString());
		}
		return notificationObject;
	}

	@Override
	public void notify(Row modifiedRow, String tableName, JSONObject jsob, String type) {
		// Any type other than INSERT, UPDATE or DELETE is ignored; a null type throws from the
		// string switch.
		switch (type) {

			case "INSERT":
				pushOnInsertAction(jsob, modifiedRow);
				break;
	
			case "UPDATE":
				pushOnUpdateAction(jsob);
				break;
	
			case "DELETE":
				pushOnDeleteAction(jsob);
				break;
		}
	}

	private void  pushOnInsertAction(JSONObject notificationObject, Row data_row) {
		try {
			Integer status = (Integer) data_row.get("STATUS");
			// The row's USER_ID is the only target user for both insert paths.
			List<Long> pushUserIds = new ArrayList<>(Arrays.asList((Long) data_row.get("USER_ID")));
			if (status == 1 || status == 2) {
				
				YaliPushNotifier.notifyUser(pushUserIds, notificationObject, "ConnectionSocket", true);
			
			} else if (status == 3) {
				// For status 3, endpoint clients other than the row's user first get the payload
				// as onInsert built it. Only afterwards is the same object changed and sent to
				// that user, so swapping these calls would send the changed fields to everyone
				// else.
				YaliPushNotifier.notifyEndPointWithExcludeUser("ConnectionSocket", pushUserIds, notificationObject);
				handlePushForRequestedUserConnectState(notificationObject, pushUserIds);
			}
		} catch(Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private void handlePushForRequestedUserConnectState(JSONObject notificationObject, List<Long> pushUserIds) throws Exception {
		// Mutates the shared payload in place, so it must run after the push to the other users;
		// level -1 and the two true flags are only what the row's own user receives.
		notificationObject.put("is_connection_allowed", true);
		notificationObject.put("statusCheckIn", true);
		notificationObject.put("access_control_status", -1);

		notificationObject.put("access_control_displaytext", ConnectionTabController.AccessLevel.getI18nValueForAccessLevel(-1));
		YaliPushNotifier.notifyUser(pushUserIds, notificationObject, "ConnectionSocket", true);
	}

	private void pushOnUpdateAction(JSONObject notifyObject) {
		try {
			YaliPushNotifier.notifyEndPoint("ConnectionSocket", notifyObject, true);
		} catch (Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);

		}
	}

	private void pushOnDeleteAction(JSONObject notifyObject) {
		try {
			YaliPushNotifier.notifyEndPoint("ConnectionSocket", notifyObject, true);
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private Long getAccountIbbyPasswdId(Long pass_id) {
		// Returns 0 when no Ptrx_Account row has this PASSWDID or when the lookup throws, so
		// callers always get a non-null id; with several matching rows only the first one is used.
		Long accId = 0L;
		try {
			DataObject dob = PersistenceHandler.getObjects("Ptrx_Account", "PASSWDID", pass_id);
			if (!dob.isEmpty()) {
				Row rx = dob.getFirstRow("Ptrx_Account");
				accId = (Long) rx.get("ACCOUNTID");
			}
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
		}
		return accId;
	}

}
