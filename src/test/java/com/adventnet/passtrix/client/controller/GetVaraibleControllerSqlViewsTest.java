package com.adventnet.passtrix.client.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.WebDispatch.addUser;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static com.adventnet.passtrix.WebDispatch.removeUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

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
		long role = ((Number) update("INSERT INTO aaarole (name) VALUES ('vc26-role') RETURNING role_id")).longValue();
		update("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) VALUES ('vc26-role', 1, 'vc26 Role')");
		for (String login : new String[] {"vc26-active", "vc26-idle"}) {
			long user = addUser(login);
			boolean active = login.equals("vc26-active");
			update("UPDATE aaauser SET last_name = ? WHERE user_id = ?", active ? "Avery" : "Zyxwright", user);
			long account = ((Number) update("INSERT INTO aaaaccount (login_id) SELECT login_id FROM aaalogin WHERE user_id = ? RETURNING account_id", user)).longValue();
			update("INSERT INTO aaaauthorizedrole (account_id, role_id) VALUES (?, ?)", account, role);
			update("INSERT INTO aaaaccsession (account_id, opentime, status) VALUES (?, 1000, ?)", account, active ? "ACTIVE" : "CLOSED");
			long password = ((Number) update("INSERT INTO aaapassword (createdtime) VALUES (?) RETURNING password_id", active ? System.currentTimeMillis() : 1577836800000L)).longValue();
			update("INSERT INTO aaaaccpassword (account_id, password_id) VALUES (?, ?)", account, password);
			update("INSERT INTO ptrx_useraudit (username, lastaccessedtime) VALUES (?, " + (active ? "now()" : "'2020-01-01'") + ")", login);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		for (String table : new String[] {"aaaaccsession", "aaaauthorizedrole", "aaaaccpassword"}) {
			update("DELETE FROM " + table + " WHERE account_id IN (SELECT account_id FROM aaaaccount JOIN aaalogin USING (login_id) WHERE name LIKE 'vc26-%')");
		}
		update("DELETE FROM aaapassword WHERE password_id NOT IN (SELECT password_id FROM aaaaccpassword)");
		update("DELETE FROM aaaaccount WHERE login_id IN (SELECT login_id FROM aaalogin WHERE name LIKE 'vc26-%')");
		removeUser("vc26-active");
		removeUser("vc26-idle");
		update("DELETE FROM ptrx_useraudit WHERE username LIKE 'vc26-%'");
		update("DELETE FROM aaarole WHERE name = 'vc26-role'");
		update("DELETE FROM ptrx_languagemapping WHERE baselanguage = 'vc26-role'");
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
		assertEquals("[\"vc26-active\"]", column("/RoleBasedUserList.cc?USERROLE=vc26-role", "username"));
		assertEquals("[\"vc26-active\"]", column("/RoleBasedUserLoggedIn.cc?USERROLE=vc26-role", "username"));
	}

	@Test
	void inactiveAndPasswordNotChangedListTheUsersIdleForNinetyDays() throws Exception {
		for (String view : new String[] {"InactiveUserList", "UsersPasswordNotChanged"}) {
			String names = column("/" + view + ".cc", "name");
			assertTrue(names.contains("\"vc26-idle\"") && !names.contains("vc26-active"), view + " " + names);
		}
	}

	@Test
	void changeRoleUserListSearchesTheNameAlsoInTheLastName() throws Exception {
		assertEquals("[\"vc26-idle\"]", column("/ChangeRoleUserList.cc?SEARCH_COLUMN=NAME&SEARCH_VALUE=Zyxwright", "name1"));
	}

	@Test
	void userGroupsWithOrganizationAccessListTheApprovedManagingGroups() throws Exception {
		long group = ((Number) update("INSERT INTO ptrx_usergroup (groupname) VALUES ('vc26-managers') RETURNING usergroupid")).longValue();
		update("INSERT INTO ptrx_orgusergroup (organizationid, usergroupid, approvedby) VALUES (970026, ?, 1)", group);
		assertEquals("[\"vc26-managers\"]", column("/UserGroupsWithOrganizationAccess.cc?ID=970026", "GROUPNAME"));
	}

	@Test
	void accessAuditAndAccessControlNotEnabledViewsStopAtTheLicence() throws Exception {
		assertRefused(server.get("/PasswordsCheckedOut.cc"), GetVaraibleControllerSql.class);
		assertRefused(server.get("/XlsAccessControlNotEnabledList.cc"), GetVaraibleControllerSql.class);
	}
}
