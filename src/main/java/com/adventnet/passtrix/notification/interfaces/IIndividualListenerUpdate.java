/*
 * Works like the shared-payload contract, except that the payload is computed once per user, so
 * getNotificationCountForAction also gets the user id. Sound is off by default.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.persistence.Row;

import java.util.List;

/**
 * A listener notification that pushes each user a message of its own (not a stored count).
 */
public interface IIndividualListenerUpdate {

	Object getNotificationCountForAction(Row row, int action, long userId, List<Row> affectedRows) throws Exception;

	default boolean isPlaySound(int action) {
		return false;
	}
}
