/*
 * Contract for notifications backed by a stored count. For each change, isUpdate decides whether
 * the returned number replaces the count or shifts it, and the outcome applies alike to every
 * user. Sound is off unless overridden.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.persistence.Row;

import java.util.List;

/**
 * A listener notification whose stored count is the same for every user: the change moves it by
 * getNotificationCountForAction (or sets it, when isUpdate).
 */
public interface IListenerCommonDbUpdate {

	long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception;

	boolean isUpdate(Row row, int action);

	default boolean isPlaySound(int action) {
		return false;
	}
}
