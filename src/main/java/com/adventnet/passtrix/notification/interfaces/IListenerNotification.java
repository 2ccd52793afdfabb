/*
 * Contract for table-driven notifications. getParentTable names the tables whose changes reach it.
 * skipIf sees the row, the table names and the action code, and getUsersToNotify picks recipients
 * from the row and the affected rows. preNotificationActions does nothing unless overridden, while
 * postNotificationActions must be implemented and declares no checked exceptions.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.persistence.Row;

import java.util.List;
import java.util.Set;

/**
 * A notification raised by changes of its parent tables: the listener skips the change when
 * skipIf says so, runs preNotificationActions, notifies getUsersToNotify and then runs
 * postNotificationActions.
 */
public interface IListenerNotification {

	List<String> getParentTable();

	boolean skipIf(Row row, Set<String> tableNames, int action) throws Exception;

	default void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
	}

	Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception;

	void postNotificationActions(Row row, int action);
}
