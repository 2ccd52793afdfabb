/*
 * Writes one custom report view, crtest_view with query id 9901, whose SQL selects a single row of
 * resource 10 and account 100, and removes it before and after the class. Listing the report's
 * resources and accounts gives empty results, because the query is refused at the licence check. A
 * log handler on QueryReportUtils' logger collects the records so that each thrown refusal can be
 * checked. The drop-down lookup reads the table directly and gives back the row's id.
 */
package com.adventnet.passtrix.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A custom report's own SQL decides the resources and accounts it lists; before it runs, its
 * placeholders are turned into SQL for the organisation, behind the licence check. Runs against
 * the local PostgreSQL of security.properties with schema.sql applied.
 */
public class CustomReportUtilsTest {

	@BeforeAll
	static void report() throws Exception {
		TestSchema.apply();
		// Leftovers with id 9901 are deleted before the inserts, so the inserts cannot clash with
		// an earlier run.
		dropReport();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO Ptrx_CRViewCreated (CRVIEWID, CRVIEWNAME, CRREPORTNAME, QUERYID) VALUES (9901, 'crtest_view', 'Privileged accounts', 9901)");
			st.execute("INSERT INTO ACSQLString (QUERYID, SQL) VALUES (9901, 'select 10 as \"RESOURCEID\", 100 as \"ACCOUNTID\"')");
		}
	}

	@AfterAll
	static void dropReport() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Ptrx_CRViewCreated WHERE CRVIEWID = 9901");
			st.execute("DELETE FROM ACSQLString WHERE QUERYID = 9901");
		}
	}

	@Test
	void theReportsQueryMeetsTheLicenceAndListsNothing() {
		List<LogRecord> records = new ArrayList<LogRecord>();
		// Keeps every record the logger publishes; flush and close have nothing to do.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger logger = Logger.getLogger(QueryReportUtils.class.getName());
		logger.addHandler(handler);
		try {
			// Both lists are empty even though the SQL names resource 10 and account 100, because
			// the query is refused before it runs.
			assertEquals(0, CustomReportUtils.getCustomReportResourceIds("crtest_view").size());
			assertEquals(0, CustomReportUtils.getCustomReportResAccountIds("crtest_view", 10L).size());
		} finally {
			// The handler is removed even when an assertion fails, so the logging of other tests
			// is not captured.
			logger.removeHandler(handler);
		}
		assertTrue(records.stream().anyMatch(r -> r.getThrown() != null), "the refusal is logged");
		records.stream().filter(r -> r.getThrown() != null).forEach(r -> LicenceRefusal.assertRefusal(r.getThrown()));
	}

	@Test
	void aDropDownValueIsTheKeyColumnOfTheRowNamedByKey() {
		// The row whose CRVIEWNAME is crtest_view has CRVIEWID 9901, which comes back as the
		// string 9901.
		assertEquals("9901", CustomReportUtils.getDDValues("Ptrx_CRViewCreated", "CRVIEWNAME", "CRVIEWID", "crtest_view"));
	}
}
