/*
 * Checks two user-group tables through the web client dispatch. UserGroupView with the EMPTYGROUPS
 * filter should drop groups that have members. AccessControlledAccounts should list only the
 * accounts whose access control is active and administered by the given user. Rows are inserted
 * directly with TestSchema.update, using the user id 970777 and the prefix 'vc2-'. Cleanup removes
 * exactly those rows: after all tests for the groups, and in a finally block for the
 * access-control rows.
 */
package com.adventnet.passtrix.client.table.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The user group tables, through the web client dispatch. */
class UserGroupMembersListControllerTest {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@AfterAll
	static void stop() throws Exception {
		// Member rows are deleted before the groups because they refer to groups by usergroupid.
		update("DELETE FROM ptrx_usergroupmembers WHERE userid = 970777");
		update("DELETE FROM ptrx_usergroup WHERE groupname LIKE 'vc2-%'");
	}

	@Test
	void emptyGroupsFilterLeavesOutGroupsWithMembers() throws Exception {
		update("INSERT INTO ptrx_usergroup (groupname) VALUES ('vc2-empty'), ('vc2-full')");
		// The group's generated usergroupid is read back with value(...) and bound as the
		// parameter, so only 'vc2-full' gets a member.
		update("INSERT INTO ptrx_usergroupmembers (usergroupid, userid) VALUES (?, 970777)", value("SELECT usergroupid FROM ptrx_usergroup WHERE groupname = 'vc2-full'"));
		String all = server.table("/UserGroupView.cc").getJSONArray("rows").toString();
		assertTrue(all.contains("vc2-full") && all.contains("vc2-empty"), all);
		// Without SELFILTER both groups appear. EMPTYGROUPS should keep 'vc2-empty' and drop
		// 'vc2-full', which holds user 970777.
		String empty = server.table("/UserGroupView.cc?SELFILTER=EMPTYGROUPS").getJSONArray("rows").toString();
		assertTrue(empty.contains("vc2-empty"), empty);
		assertFalse(empty.contains("vc2-full"), empty);
	}

	@Test
	void accessControlledAccountsAreThoseTheUserAdministersWhileActive() throws Exception {
		// With RETURNING, update gives back the generated resourceid. The accounts are attached to
		// this id, and cleanup deletes by it.
		Object resource = update("INSERT INTO ptrx_resource (resourcename) VALUES ('vc2-acl-host') RETURNING resourceid");
		try {
			// There are two accounts under the same resource and administrator, differing only in
			// the status of their access control. 'vc2-acl-on' uses true and 'vc2-acl-off' uses
			// false.
			for (Object[] account : new Object[][] {{"vc2-acl-on", true}, {"vc2-acl-off", false}}) {
				Object control = update("INSERT INTO ptrx_accesscontrol (status) VALUES (?) RETURNING accesscontrol_id", account[1]);
				update("INSERT INTO ptrx_accesscontroladmin (accesscontrol_id, user_id) VALUES (?, 970777)", control);
				// The inner update runs first. It inserts the account and returns its loginname,
				// which the outer insert uses to look up the new accountid and link it to the
				// control.
				update("INSERT INTO ptrx_accountaccesscontrol (accesscontrol_id, accountid) VALUES (?, (SELECT accountid FROM ptrx_account WHERE loginname = ?))", control,
						update("INSERT INTO ptrx_account (loginname, resourceid) VALUES (?, ?) RETURNING loginname", account[0], resource));
			}
			// Only the account whose control status is true should be listed for USERID=970777.
			String rows = server.table("/AccessControlledAccounts.cc?USERID=970777").getJSONArray("rows").toString();
			assertTrue(rows.contains("vc2-acl-on") && !rows.contains("vc2-acl-off"), rows);
		} finally {
			// The controls are deleted through the admin link, so this must run before the admin
			// rows that identify them are removed.
			update("DELETE FROM ptrx_accesscontrol WHERE accesscontrol_id IN (SELECT accesscontrol_id FROM ptrx_accesscontroladmin WHERE user_id = 970777)");
			update("DELETE FROM ptrx_accesscontroladmin WHERE user_id = 970777");
			// Links and accounts are found through the resource, so they go before the resource
			// row itself.
			update("DELETE FROM ptrx_accountaccesscontrol WHERE accountid IN (SELECT accountid FROM ptrx_account WHERE resourceid = ?)", resource);
			update("DELETE FROM ptrx_account WHERE resourceid = ?", resource);
			update("DELETE FROM ptrx_resource WHERE resourceid = ?", resource);
		}
	}
}
