package com.adventnet.passtrix.client.table.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.view;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The user group tables, through the web client dispatch. */
class UserGroupMembersListControllerPart2Test {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@AfterAll
	static void stop() throws Exception {
		update("DELETE FROM ptrx_usergroupmembers WHERE userid = 970777");
		update("DELETE FROM ptrx_usergroup WHERE groupname LIKE 'vc2-%'");
	}

	@Test
	void emptyGroupsFilterLeavesOutGroupsWithMembers() throws Exception {
		update("INSERT INTO ptrx_usergroup (groupname) VALUES ('vc2-empty'), ('vc2-full')");
		update("INSERT INTO ptrx_usergroupmembers (usergroupid, userid) VALUES (?, 970777)", value("SELECT usergroupid FROM ptrx_usergroup WHERE groupname = 'vc2-full'"));
		view("UserGroupView", UserGroupMembersListController.class);
		String all = server.table("/UserGroupView.cc").getJSONArray("rows").toString();
		assertTrue(all.contains("vc2-full") && all.contains("vc2-empty"), all);
		String empty = server.table("/UserGroupView.cc?SELFILTER=EMPTYGROUPS").getJSONArray("rows").toString();
		assertTrue(empty.contains("vc2-empty"), empty);
		assertFalse(empty.contains("vc2-full"), empty);
	}
}
