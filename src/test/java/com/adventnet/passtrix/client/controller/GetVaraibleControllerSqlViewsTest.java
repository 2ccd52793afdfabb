/*
 * Drives the GetVaraibleControllerSql table views through WebDispatch and checks which users,
 * groups, resources and accounts each one lists. users() puts two users in one role and makes them
 * differ in session status, password creation time, audit time and last name, so each view's
 * filter shows in which of the two it returns. column() turns a view into a JSON array of one
 * column's values. Tests that add rows delete them in finally or leave them to stop(), which
 * removes everything named vc26- or vc35- and the fixed organization's groups. The last tests
 * expect one spreadsheet export and two views to be stopped at the licence, with
 * GetVaraibleControllerSql as the refusing class.
 */
package com.adventnet.passtrix.client.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.WebDispatch.addUser;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static com.adventnet.passtrix.WebDispatch.assertStoppedAtLicence;
import static com.adventnet.passtrix.WebDispatch.removeUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;
import com.adventnet.passtrix.client.transformer.TableRendering;
import com.adventnet.passtrix.client.xls.PMPExportAsExcel;
import com.adventnet.persistence.DataAccess;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The table views of GetVaraibleControllerSql through the program's own mappings and queries: two
 * users of the role vc26-role, vc26-active (signed in, recent password and audit) and vc26-idle
 * (signed out, its password and audit from 2020).
 */
class GetVaraibleControllerSqlViewsTest {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@BeforeAll
	static void users() throws Exception {
		// update returns an Object, so generated ids are read through Number.
		long role = ((Number) update("INSERT INTO aaarole (name) VALUES ('vc26-role') RETURNING role_id")).longValue();
		update("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) VALUES ('vc26-role', 1, 'vc26 Role')");
		for (String login : new String[] {"vc26-active", "vc26-idle"}) {
			long user = addUser(login);
			boolean active = login.equals("vc26-active");
			// The last names differ, so the search tests below can match one user by last name
			// alone.
			update("UPDATE aaauser SET last_name = ? WHERE user_id = ?", active ? "Avery" : "Zyxwright", user);
			// Makes an account for the user's login row; the role, session and password rows all
			// hang off this account.
			long account = ((Number) update("INSERT INTO aaaaccount (login_id) SELECT login_id FROM aaalogin WHERE user_id = ? RETURNING account_id", user)).longValue();
			update("INSERT INTO aaaauthorizedrole (account_id, role_id) VALUES (?, ?)", account, role);
			// Both sessions have the same open time, so only the status separates the signed-in
			// user from the signed-out one.
			update("INSERT INTO aaaaccsession (account_id, opentime, status) VALUES (?, 1000, ?)", account, active ? "ACTIVE" : "CLOSED");
			// The active user's password is created now and the idle user's at a fixed past time,
			// which keeps only the idle one past the ninety-day limit.
			long password = ((Number) update("INSERT INTO aaapassword (createdtime) VALUES (?) RETURNING password_id", active ? System.currentTimeMillis() : 1577836800000L)).longValue();
			update("INSERT INTO aaaaccpassword (account_id, password_id) VALUES (?, ?)", account, password);
			update("INSERT INTO ptrx_useraudit (username, lastaccessedtime) VALUES (?, " + (active ? "now()" : "'2020-01-01'") + ")", login);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		// Rows that point at the vc26 accounts are cleared before the accounts themselves are
		// deleted further down.
		for (String table : new String[] {"aaaaccsession", "aaaauthorizedrole", "aaaaccpassword"}) {
			update("DELETE FROM " + table + " WHERE account_id IN (SELECT account_id FROM aaaaccount JOIN aaalogin USING (login_id) WHERE name LIKE 'vc26-%')");
		}
		// Runs after the links are gone, so it removes every password no longer linked from
		// aaaaccpassword, including the two made here.
		update("DELETE FROM aaapassword WHERE password_id NOT IN (SELECT password_id FROM aaaaccpassword)");
		update("DELETE FROM aaaaccount WHERE login_id IN (SELECT login_id FROM aaalogin WHERE name LIKE 'vc26-%')");
		removeUser("vc26-active");
		removeUser("vc26-idle");
		update("DELETE FROM ptrx_useraudit WHERE username LIKE 'vc26-%'");
		update("DELETE FROM aaarole WHERE name = 'vc26-role'");
		update("DELETE FROM ptrx_languagemapping WHERE baselanguage = 'vc26-role'");
		// Removes the group link and group left in place by
		// userGroupsWithOrganizationAccessListTheApprovedManagingGroups.
		update("DELETE FROM ptrx_orgusergroup WHERE organizationid = 970026");
		update("DELETE FROM ptrx_usergroup WHERE groupname = 'vc26-managers'");
	}

	/** The values of the table's column of that name, row by row. */
	private static String column(String path, String name) throws Exception {
		JSONObject table = server.table(path);
		JSONArray headers = table.getJSONArray("headers");
		int index = 0;
		while (!headers.getJSONObject(index).getString("name").equalsIgnoreCase(name)) {
			index++;
		}
		JSONArray values = new JSONArray();
		for (Object row : table.getJSONArray("rows")) {
			values.put(((JSONArray) row).getJSONObject(index).get("VALUE"));
		}
		return values.toString();
	}

	@Test
	void roleViewsListTheSignedInUsersOfTheRole() throws Exception {
		// vc26-idle is also in the role, but only the signed-in vc26-active may appear, and
		// exactly once.
		assertEquals("[\"vc26-active\"]", column("/RoleBasedUserList.cc?USERROLE=vc26-role", "username"));
		assertEquals("[\"vc26-active\"]", column("/RoleBasedUserLoggedIn.cc?USERROLE=vc26-role", "username"));
	}

	@Test
	void aUserSignedInTwiceIsListedOnceAmongTheSignedInUsersOfTheRole() throws Exception {
		// A second ACTIVE session for the same account, deleted in finally so that the other tests
		// still see one session.
		long session = ((Number) update("INSERT INTO aaaaccsession (account_id, opentime, status) SELECT account_id, 2000, 'ACTIVE' FROM aaaaccount JOIN aaalogin USING (login_id) WHERE name = 'vc26-active' RETURNING session_id")).longValue();
		try {
			assertEquals("[\"vc26-active\"]", column("/RoleBasedUserLoggedIn.cc?USERROLE=vc26-role", "username"));
		} finally {
			update("DELETE FROM aaaaccsession WHERE session_id = ?", session);
		}
	}

	@Test
	void inactiveAndPasswordNotChangedListTheUsersIdleForNinetyDays() throws Exception {
		for (String view : new String[] {"InactiveUserList", "UsersPasswordNotChanged"}) {
			// The quotes in the check make it match the whole value and not a longer name.
			String names = column("/" + view + ".cc", "name");
			assertTrue(names.contains("\"vc26-idle\"") && !names.contains("vc26-active"), view + " " + names);
		}
	}

	@Test
	void aUserActiveTodayWithAnOldAuditEntryIsNotListedAsInactive() throws Exception {
		// vc26-active now has two audit rows, one from now() and this old one; the view must still
		// count the user as active.
		long audit = ((Number) update("INSERT INTO ptrx_useraudit (username, lastaccessedtime) VALUES ('vc26-active', '2020-01-01') RETURNING auditid")).longValue();
		try {
			String names = column("/InactiveUserList.cc", "name");
			assertTrue(names.contains("\"vc26-idle\"") && !names.contains("vc26-active"), names);
		} finally {
			update("DELETE FROM ptrx_useraudit WHERE auditid = ?", audit);
		}
	}

	@Test
	void changeRoleUserListSearchesTheNameAlsoInTheLastName() throws Exception {
		// Zyxwright is only vc26-idle's last name, so the NAME search must also look in the last
		// name to return that row.
		assertEquals("[\"vc26-idle\"]", column("/ChangeRoleUserList.cc?SEARCH_COLUMN=NAME&SEARCH_VALUE=Zyxwright", "name1"));
	}

	@Test
	void changeRolesTableFindsAUserByFirstAndLastName() throws Exception {
		// Subquery text reused in the three statements that add and remove this user's details.
		String user = "(SELECT user_id FROM aaalogin WHERE name = 'vc26-active')";
		update("INSERT INTO ptrx_userdetails (userid) SELECT " + user);
		long contact = ((Number) update("INSERT INTO aaacontactinfo (emailid) VALUES ('vc26@example.com') RETURNING contactinfo_id")).longValue();
		update("INSERT INTO aaausercontactinfo (user_id, contactinfo_id) SELECT " + user + ", ?", contact);
		try {
			// The search value is the login name and last name, joined by an encoded space.
			assertEquals("[\"vc26-active\"]", column("/ChangeRolesTable.cc?SEARCH_COLUMN=FIRST_NAME&SEARCH_VALUE=vc26-active%20Avery", "LOGINNAME"));
		} finally {
			update("DELETE FROM aaausercontactinfo WHERE contactinfo_id = ?", contact);
			update("DELETE FROM aaacontactinfo WHERE contactinfo_id = ?", contact);
			update("DELETE FROM ptrx_userdetails WHERE userid = " + user);
		}
	}

	@Test
	void userGroupsWithOrganizationAccessListTheApprovedManagingGroups() throws Exception {
		long group = ((Number) update("INSERT INTO ptrx_usergroup (groupname) VALUES ('vc26-managers') RETURNING usergroupid")).longValue();
		// The link names an approver; the group and link stay until stop() removes them.
		update("INSERT INTO ptrx_orgusergroup (organizationid, usergroupid, approvedby) VALUES (970026, ?, 1)", group);
		assertEquals("[\"vc26-managers\"]", column("/UserGroupsWithOrganizationAccess.cc?ID=970026", "GROUPNAME"));
	}

	/**
	 * The access-control sheets of the access control, ISO 27001 and NERC reports, each with a
	 * resource and an account of its own: vc35-off (access control configured, then disabled) and
	 * vc35-auto (enabled with auto-approval); each sheet lists only its own.
	 */
	@Test
	void disabledAndAutoApproveSheetsListTheirResourcesAndAccounts() throws Exception {
		// One operating-system group holds both resources.
		long os = ((Number) update("INSERT INTO ptrx_resourcesystem (operatingsystem) VALUES ('vc35-os') RETURNING osid")).longValue();
		for (String name : new String[] {"vc35-off", "vc35-auto"}) {
			long resource = ((Number) update("INSERT INTO ptrx_resource (resourcename) VALUES (?) RETURNING resourceid", name)).longValue();
			long account = ((Number) update("INSERT INTO ptrx_account (loginname, resourceid) VALUES (?, ?) RETURNING accountid", name, resource)).longValue();
			update("INSERT INTO ptrx_resourcesystemmembers (osid, resourceid) VALUES (?, ?)", os, resource);
			// Each string is the start of a column list, completed at the insert, e.g. "INSERT
			// INTO ptrx_accountaccesscontrol (accountid, accesscontrol_id) VALUES (?, ?)".
			for (String table : new String[] {"ptrx_resourceaccesscontrol (resourceid", "ptrx_accountaccesscontrol (accountid"}) {
				// Status and auto_approve are both true for vc35-auto and both false for vc35-off;
				// each resource and each account gets its own control row, four in all.
				long control = ((Number) update("INSERT INTO ptrx_accesscontrol (status, auto_approve) VALUES (?, ?) RETURNING accesscontrol_id", name.endsWith("auto"), name.endsWith("auto"))).longValue();
				update("INSERT INTO " + table + ", accesscontrol_id) VALUES (?, ?)", table.contains("resource") ? resource : account, control);
			}
		}
		try {
			for (String view : new String[] {"XlsAccessControlDisabledList", "XlsAccountAccessControlDisabledList", "XlsAccessControlAutoApproveList", "XlsAccountAccessControlAutoApproveList"}) {
				// Disabled sheets must list only vc35-off and auto-approve sheets only vc35-auto,
				// read through the resourcename column on the account sheets too.
				assertEquals(view.contains("Disabled") ? "[\"vc35-off\"]" : "[\"vc35-auto\"]", column("/" + view + ".cc", "resourcename"), view);
			}
			// the account access control report's spreadsheet gets past both account sheets, then its access requests sheet meets the licence
			Throwable thrown = assertThrows(Throwable.class, () -> new PMPExportAsExcel().generateXLS("XlsAccountAccessControlReport", TableRendering.request(), new ByteArrayOutputStream()));
			assertStoppedAtLicence(thrown, GetVaraibleControllerSql.class);
			// the refusal is an Error, which the export's catch of Exception leaves with its transaction open on this thread
			DataAccess.getTransactionManager().rollback();
		} finally {
			// Finds the control ids through both link tables by the vc35 names, so it must run
			// before the accounts and resources are deleted.
			update("DELETE FROM ptrx_accesscontrol WHERE accesscontrol_id IN (SELECT accesscontrol_id FROM ptrx_resourceaccesscontrol JOIN ptrx_resource USING (resourceid) WHERE resourcename LIKE 'vc35-%' UNION SELECT accesscontrol_id FROM ptrx_accountaccesscontrol JOIN ptrx_account USING (accountid) WHERE loginname LIKE 'vc35-%')");
			update("DELETE FROM ptrx_resourcesystemmembers WHERE osid = ?", os);
			update("DELETE FROM ptrx_account WHERE loginname LIKE 'vc35-%'");
			update("DELETE FROM ptrx_resource WHERE resourcename LIKE 'vc35-%'");
			update("DELETE FROM ptrx_resourcesystem WHERE osid = ?", os);
		}
	}

	@Test
	void accessAuditAndAccessControlNotEnabledViewsStopAtTheLicence() throws Exception {
		// Both views must be refused, with GetVaraibleControllerSql as the class stopped at the
		// licence.
		assertRefused(server.get("/PasswordsCheckedOut.cc"), GetVaraibleControllerSql.class);
		assertRefused(server.get("/XlsAccessControlNotEnabledList.cc"), GetVaraibleControllerSql.class);
	}
}
