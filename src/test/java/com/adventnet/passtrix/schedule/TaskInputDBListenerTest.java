/*
 * Checks that TaskInputDBListener, once initialized, keeps Ptrx_ScheduleIDMap in step with
 * Task_Input. Each row added through DataAccess must produce one map row for its INSTANCE_ID. The
 * map row must go again whether the input is deleted from a fetched DataObject or deleted by
 * criteria. The listener hears changes on the messenger's thread, so every check polls the
 * database through awaitMapRows rather than reading once. The listener is unsubscribed from
 * "DataModelTopic" at the end so it does not outlive the test.
 */
package com.adventnet.passtrix.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Task_Input rows written through the persistence layer reach the listener the program's service subscribes. */
class TaskInputDBListenerTest {

	/** Waits up to 10 s (the messages come on the messenger's thread) for the instance's map rows to number as expected. */
	private static void awaitMapRows(long instanceId, long expected) throws Exception {
		long rows = -1;
		// rows starts at -1 so the loop queries at least once. It re-queries every 50 ms until the
		// count matches or 10 s pass, and the last count read is what the assertion sees.
		for (long deadline = System.currentTimeMillis() + 10000; rows != expected && System.currentTimeMillis() < deadline; Thread.sleep(50)) {
			// Each poll opens a new connection and statement, and try-with-resources closes both
			// before the next sleep.
			try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM Ptrx_ScheduleIDMap WHERE INSTANCE_ID = ?")) {
				ps.setLong(1, instanceId);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					rows = rs.getLong(1);
				}
			}
		}
		// On timeout this fails with the last count, e.g. expected 0 but was 1 when a delete never
		// reached the map.
		assertEquals(expected, rows);
	}

	@Test
	void addedAndDeletedTaskInputsAreMirroredInTheScheduleMap() throws Exception {
		// The schema must be in place before the listener subscribes and rows are written.
		TestSchema.apply();
		TaskInputDBListener listener = new TaskInputDBListener();
		listener.initialize();
		try {
			long[] ids = new long[2];
			for (int i = 0; i < ids.length; i++) {
				DataObject added = DataAccess.constructDataObject();
				added.addRow(new Row("Task_Input"));
				DataAccess.add(added);
				// The new Row sets no INSTANCE_ID, so the id is read back from the DataObject
				// after the add has filled it in.
				ids[i] = added.getFirstRow("Task_Input").getLong("INSTANCE_ID");
				// Waiting for each row before adding the next ties every count to exactly one
				// insert.
				awaitMapRows(ids[i], 1);
			}
			// First delete path: fetch the row by its id, delete it from the DataObject, then
			// write the DataObject back with update.
			DataObject read = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), ids[0], QueryConstants.EQUAL));
			read.deleteRow(read.getFirstRow("Task_Input"));
			DataAccess.update(read);
			awaitMapRows(ids[0], 0);
			// deleted by criteria, as the scheduler deletes the input of a task run for the last time
			DataAccess.delete(new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), ids[1], QueryConstants.EQUAL));
			awaitMapRows(ids[1], 0);
		} finally {
			// This runs in finally so a failed assertion still unsubscribes the listener.
			Messenger.unsubscribe("DataModelTopic", listener);
		}
	}
}
