package com.adventnet.passtrix.client.table.controller;

import static com.adventnet.passtrix.client.controller.ViewDispatchPart2.queryView;
import static com.adventnet.passtrix.client.controller.ViewDispatchPart2.update;
import static com.adventnet.passtrix.client.controller.ViewDispatchPart2.value;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.controller.ViewDispatchPart2;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The user group tables, through the web client dispatch. */
class UserGroupMembersListControllerPart2Test {

	private static ViewDispatchPart2 server;

	@BeforeAll
	static void start() throws Exception {
		server = ViewDispatchPart2.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		update("DELETE FROM ptrx_usergroupmembers WHERE userid = 970777");
		update("DELETE FROM ptrx_usergroup WHERE groupname LIKE 'vc2-%'");
	}

	@Test
	void emptyGroupsFilterLeavesOutGroupsWithMembers() throws Exception {
		update("INSERT INTO ptrx_usergroup (groupname) VALUES ('vc2-empty'), ('vc2-full')");
		update("INSERT INTO ptrx_usergroupmembers (usergroupid, userid) VALUES (?, 970777)", value("SELECT usergroupid FROM ptrx_usergroup WHERE groupname = 'vc2-full'"));
		queryView("UserGroupView", UserGroupMembersListController.class, () -> {
			SelectQuery q = new SelectQueryImpl(new Table("Ptrx_UserGroup"));
			q.addSelectColumn(new Column("Ptrx_UserGroup", "GROUPNAME"));
			return q;
		});
		String all = server.table("/UserGroupView.cc").getJSONArray("rows").toString();
		assertTrue(all.contains("vc2-full") && all.contains("vc2-empty"), all);
		String empty = server.table("/UserGroupView.cc?SELFILTER=EMPTYGROUPS").getJSONArray("rows").toString();
		assertTrue(empty.contains("vc2-empty"), empty);
		assertFalse(empty.contains("vc2-full"), empty);
	}
}
