/*
 * Checks that, with client-call thread settings for organization 1, reads and deletes on
 * Ptrx_Resource are limited to that organization's id range. Two rows are inserted: one with a
 * generated id and one at the start of the next organization's range. An unscoped read sees both.
 * Once the thread locals are set, the scoped read meets the licence refusal, yet the scoped delete
 * still removes only the own row. System properties are snapshotted and restored, the thread
 * settings cleared and the rows removed in finally.
 */
package com.adventnet.passtrix.db.adapter;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.persistence.DataObject;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Organization scoping: PMPPGSQLGenerator restricts the tables of msptables.xml in the home the start made to the thread's organization. */
class OrganizationScopingTest {

	@Test
	void aClientCallReadsOnlyItsOrganizationsRowsOfASegregatedTable() throws Exception {
		TestSchema.apply();
		// The home the child process set up holds the msptables.xml that lists the segregated
		// tables.
		File home = ChildJvm.home();
		// A clone is kept because server.home and server.dir are replaced and must be restored
		// together.
		Properties saved = (Properties) System.getProperties().clone();
		try {
			System.setProperty("server.home", home.getPath());
			System.setProperty("server.dir", home.getPath());
			update("INSERT INTO ptrx_resource (resourcename) VALUES ('scope-own')");
			// the first id of the next organization's range (the install's own organization has ids 1 to 10^13)
			update("INSERT INTO ptrx_resource (resourceid, resourcename) VALUES (10000000000001, 'scope-next')");
			// Before the thread is marked, the read is unscoped and returns both names in sorted
			// order.
			assertEquals("scope-next,scope-own", resourceNames());
			// as MSPOrganizationFilter sets the thread for a request of the organization
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
			PMPThreadLocal.setOrganization("1");
			// its read of a table of msptables.xml is scoped to the organization's ids, where the generator asks a setting
			// whose constants class meets the licence check; its delete is scoped too, and leaves the next organization's row
			LicenceRefusal.assertRefusal(() -> resourceNames());
			// The criteria value uses * where the direct SQL check below uses %.
			PersistenceHandler.persistence.delete(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), "scope-*", QueryConstants.LIKE));
			// Reading through direct SQL rather than the persistence layer shows every remaining
			// row.
			assertEquals("scope-next", value("SELECT string_agg(resourcename, ',') FROM ptrx_resource WHERE resourcename LIKE 'scope-%'"));
		} finally {
			// Thread settings are cleared first so that later work on this thread is no longer
			// treated as a client call.
			PMPThreadLocal.clearClientThreadSettings();
			System.setProperties(saved);
			update("DELETE FROM ptrx_resource WHERE resourcename LIKE 'scope-%'");
		}
	}

	/** The names of the resources named scope-… that the persistence layer reads. */
	private static String resourceNames() throws Exception {
		// Selects every column of the matching resources, sorted by name ascending, through the
		// persistence layer so that any organization scope applies.
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "*"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), "scope-*", QueryConstants.LIKE));
		query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), true));
		DataObject read = PersistenceHandler.persistence.get(query);
		StringBuilder names = new StringBuilder();
		// The separator is added only once something has been appended, so two rows give "a,b" and
		// no rows give an empty string.
		read.getRows("Ptrx_Resource").forEachRemaining(row -> names.append(names.length() == 0 ? "" : ",").append(row.get("RESOURCENAME")));
		return names.toString();
	}
}
