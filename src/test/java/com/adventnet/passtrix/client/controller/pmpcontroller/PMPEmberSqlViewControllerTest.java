/*
 * Checks that a view backed by PMPEmberSqlViewController returns the rows of its registered SQL,
 * and that the spot-search parameters narrow them. Group rows named 'vc2-ember-' are inserted
 * directly, the view is served through the WebDispatch extension, and the rows are removed once
 * all tests have run.
 */
package com.adventnet.passtrix.client.controller.pmpcontroller;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.WebDispatch;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The SQL-backed table view base of the browser-drawn tables, through the web client dispatch. */
class PMPEmberSqlViewControllerTest {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@AfterAll
	static void stop() throws Exception {
		// This prefix matches the rows the test inserts and the LIKE filter in the view's SQL, so
		// cleanup removes only this test's groups.
		update("DELETE FROM ptrx_usergroup WHERE groupname LIKE 'vc2-ember-%'");
	}

	@Test
	void tableViewAnswersTheRowsOfItsConfiguredSqlWithTheSpotSearch() throws Exception {
		update("INSERT INTO ptrx_usergroup (groupname) VALUES ('vc2-ember-dba'), ('vc2-ember-web')");
		// The view's SQL uses the same prefix filter, so totalRecords counts only the two inserted
		// groups and ignores any other groups in the table.
		server.sqlView("EmberGroupsVc2", PMPEmberSqlViewController.class, "SELECT groupname FROM ptrx_usergroup WHERE groupname LIKE 'vc2-ember-%' ORDER BY groupname");
		JSONObject all = server.table("/EmberGroupsVc2.cc");
		assertEquals(2, all.getInt("totalRecords"));
		// Searching groupname for "web" should leave only 'vc2-ember-web'. Its first cell carries
		// the shown text under VALUE.
		JSONObject searched = server.table("/EmberGroupsVc2.cc?SEARCH_COLUMN=groupname&SEARCH_VALUE=web");
		assertEquals("vc2-ember-web", searched.getJSONArray("rows").getJSONArray(0).getJSONObject(0).get("VALUE"));
		assertEquals(1, searched.getInt("totalRecords"));
	}
}
