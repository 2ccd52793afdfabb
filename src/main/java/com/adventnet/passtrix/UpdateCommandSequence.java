/*
 * Renumbers the POSITION column of every command sequence row so that each command set and
 * operation pair runs 1, 2, 3 with no gaps, keeping the rows' old relative order. It reads all
 * rows in one sorted query and counts positions per set and operation in a map. A row is marked
 * updated only when its stored position differs. The data object is written back in a single
 * update only if something changed, and the count is logged either way.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the steps of every command set's sequences numbered 1, 2, 3 ... in their order, per set
 * and operation (reset, verify), closing the gaps that removed steps leave.
 */
public class UpdateCommandSequence {

	private static final Logger LOGGER = Logger.getLogger(UpdateCommandSequence.class.getName());

	public static void updateSequence() throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Command_Sequence"));
		query.addSelectColumn(new Column("Ptrx_Command_Sequence", "*"));
		// The sort order is what makes the count correct: rows of one set and operation arrive
		// together and in position order, with SEQ_ID breaking ties between equal positions.
		query.addSortColumn(new SortColumn(new Column("Ptrx_Command_Sequence", "CMDSET_ID"), true));
		query.addSortColumn(new SortColumn(new Column("Ptrx_Command_Sequence", "OPERATION_TYPE"), true));
		query.addSortColumn(new SortColumn(new Column("Ptrx_Command_Sequence", "POSITION"), true));
		query.addSortColumn(new SortColumn(new Column("Ptrx_Command_Sequence", "SEQ_ID"), true));
		DataObject sequences = PersistenceHandler.persistence.get(query);
		// With no table in the result there are no rows, so the method returns before logging
		// anything.
		if (!sequences.containsTable("Ptrx_Command_Sequence")) {
			return;
		}
		Map<String, Integer> nextPosition = new HashMap<>();
		int renumbered = 0;
		List<Row> rows = new ArrayList<>();
		sequences.getRows("Ptrx_Command_Sequence").forEachRemaining(rows::add);
		for (Row row : rows) {
			String key = row.get("CMDSET_ID") + "/" + row.get("OPERATION_TYPE");
			// merge stores 1 for the first row of a key and adds 1 for each later row. For
			// example, positions 1, 3, 7 of set 5 verify become 1, 2, 3, so two rows are
			// renumbered.
			int position = nextPosition.merge(key, 1, Integer::sum);
			Object current = row.get("POSITION");
			// A null POSITION always counts as changed.
			if (current == null || ((Number) current).intValue() != position) {
				row.set("POSITION", position);
				sequences.updateRow(row);
				renumbered++;
			}
		}
		if (renumbered > 0) {
			PersistenceHandler.persistence.update(sequences);
		}
		LOGGER.log(Level.INFO, "Command sequence steps renumbered: {0}", renumbered);
	}
}
