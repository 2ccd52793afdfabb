/*
 * Contract for notifications whose pushed payload is computed once per change, from the changed
 * row, the action code and the affected rows. isPlaySound stays false unless an implementation
 * overrides it.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.persistence.Row;

import java.util.List;

/**
 * A listener notification that pushes a message (not a stored count) the same for every user.
 */
public interface ICommonListenerUpdate {

	Object getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception;

	default boolean isPlaySound(int action) {
		return false;
	}
}
