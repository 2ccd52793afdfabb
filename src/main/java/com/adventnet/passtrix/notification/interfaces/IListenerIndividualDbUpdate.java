/*
 * Per-user form of the stored-count contract. The amount depends on the user id, but isUpdate
 * takes only the row and action, so the choice between set and shift is the same for every user of
 * one change.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.persistence.Row;

import java.util.List;

/**
 * A listener notification whose stored count is each user's own.
 */
public interface IListenerIndividualDbUpdate {

	long getNotificationCountForAction(Row row, int action, long userId, List<Row> affectedRows) throws Exception;

	boolean isUpdate(Row row, int action);

	default boolean isPlaySound(int action) {
		return false;
	}
}
