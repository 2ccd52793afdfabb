/*
 * Checks that several table views, fetched through WebDispatch with vc3-user signed in, list only
 * the rows tied to that user, to the organization asked or to the role asked. signIn() creates two
 * users and one resource with three accounts on it, each filed as a favourite or recent of one
 * user, and stop() removes every row carrying the vc3- prefix or one of the two user ids. Each
 * test adds its own rows under those names and then searches the view's rows as JSON text by
 * substring, so the names must not contain one another.
 */
package com.adventnet.passtrix.client.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * Table views whose query the program holds (client-mappings.properties), through the dispatch as
 * the signed-in user vc3-user: each lists only the rows its controller narrows it to.
 */
class ClientViewQueriesTest {

	/**
	 * Static, so the one dispatch serves the class-level setup, the cleanup and every test.
	 */
	@RegisterExtension
	static final WebDispatch server = new WebDispatch();
	/**
	 * Ids returned by addUser; other exists only to own rows that the views must leave out.
	 */
	static long user;
	static long other;
	/**
	 * The resourceid returned by the insert, passed back as a query parameter and in view URLs.
	 */
	static Object resource;

	@BeforeAll
	static void signIn() throws Exception {
		user = WebDispatch.addUser("vc3-user");
		other = WebDispatch.addUser("vc3-other");
		server.signIn("vc3-user", user);
		// on one resource: the user's favourite and recent accounts, and another user's favourite
		resource = update("INSERT INTO ptrx_resource (resourcename) VALUES ('vc3-server') RETURNING resourceid");
		// Leaves vc3-user with one favourite (vc3-favourite) and one recent (vc3-recent), and
		// vc3-other with one favourite (vc3-theirs), all on the same resource.
		for (String login : new String[] {"vc3-favourite", "vc3-recent", "vc3-theirs"}) {
			// The account insert inside runs first, and the accountid it returns becomes the first
			// parameter of the favourite or recent row.
			update("INSERT INTO " + (login.equals("vc3-recent") ? "ptrx_recentpasswords" : "ptrx_favouritepasswords") + " (accountid, userid) VALUES (?, ?)",
					update("INSERT INTO ptrx_account (resourceid, loginname) VALUES (?, ?) RETURNING accountid", resource, login), login.equals("vc3-theirs") ? other : user);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		// Rows that refer to accounts, roles and users are deleted before those rows themselves,
		// and the two users go last.
		update("DELETE FROM ptrx_personalsettings WHERE userid = ?", user);
		update("DELETE FROM ptrx_banking WHERE userid IN (?, ?)", user, other);
		update("DELETE FROM ptrx_organizationadmin WHERE userid = ?", user);
		update("DELETE FROM ptrx_organizationdetails WHERE organizationname LIKE 'vc3-%'");
		update("DELETE FROM ptrx_favouritereports WHERE user_id = ?", user);
		update("DELETE FROM ptrx_crviewcreated WHERE crviewname LIKE 'vc3-%'");
		update("DELETE FROM ptrx_favouritepasswords WHERE userid IN (?, ?)", user, other);
		update("DELETE FROM ptrx_recentpasswords WHERE userid IN (?, ?)", user, other);
		update("DELETE FROM ptrx_account WHERE loginname LIKE 'vc3-%'");
		update("DELETE FROM ptrx_resource WHERE resourcename = 'vc3-server'");
		update("DELETE FROM aaaauthorizedrole WHERE role_id IN (SELECT role_id FROM aaarole WHERE name LIKE 'vc3-%')");
		update("DELETE FROM aaaaccount WHERE login_id IN (SELECT login_id FROM aaalogin WHERE name IN ('vc3-user', 'vc3-other'))");
		update("DELETE FROM aaarole WHERE name LIKE 'vc3-%'");
		WebDispatch.removeUser("vc3-user");
		WebDispatch.removeUser("vc3-other");
	}

	/**
	 * Returns the whole rows array as one JSON string, so the tests can check for names by
	 * substring.
	 */
	private static String rows(String path) throws Exception {
		return server.table(path).getJSONArray("rows").toString();
	}

	@Test
	void personalBankAccountsAreTheSignedInUsersOwn() throws Exception {
		update("INSERT INTO ptrx_personalsettings (userid, storagetype) VALUES (?, 'PassKey')", user);
		// One bank row for each user, so the view shows whether it narrows to the signed-in user.
		update("INSERT INTO ptrx_banking (userid, bankname) VALUES (?, 'vc3-mine'), (?, 'vc3-theirs')", user, other);
		String rows = rows("/Banking.cc");
		assertTrue(rows.contains("vc3-mine") && !rows.contains("vc3-theirs"), rows);
	}

	@Test
	void organizationRequestsAreThoseOfTheOrganizationAsked() throws Exception {
		for (String org : new String[] {"vc3-asked", "vc3-other"}) {
			update("INSERT INTO ptrx_organizationadmin (organizationid, userid, accesstype) VALUES (?, ?, 'REQUEST')",
					update("INSERT INTO ptrx_organizationdetails (organizationname, orgtype) VALUES (?, 'CLIENT') RETURNING organizationid", org), user);
		}
		// The loop discards the ids, so the asked organization's id is read back by its name.
		Object asked = value("SELECT organizationid FROM ptrx_organizationdetails WHERE organizationname = 'vc3-asked'");
		String rows = rows("/OrganizationRequestList.cc?ORGANIZATIONID=" + asked);
		assertTrue(rows.contains("vc3-asked") && !rows.contains("vc3-other"), rows);
	}

	@Test
	void favouriteReportsAreTheSignedInUsersFavourites() throws Exception {
		for (String name : new String[] {"vc3-favourite", "vc3-plain"}) {
			// Both reports have the same creator and fields; only the favouritereports link at the
			// next step tells them apart.
			Object id = update("INSERT INTO ptrx_crviewcreated (crviewname, createdby, privacy, iscrsaved, reporttype) VALUES (?, 'vc3-user', 1, true, 2) RETURNING crviewid", name);
			if (name.equals("vc3-favourite")) {
				update("INSERT INTO ptrx_favouritereports (crviewid, user_id) VALUES (?, ?)", id, user);
			}
		}
		String rows = rows("/QueryReportLV_FavouriteView.cc");
		assertTrue(rows.contains("vc3-favourite") && !rows.contains("vc3-plain"), rows);
	}

	/** Whether the view lists the user's accounts of that kind, and neither the others nor another user's. */
	private static void listsOnly(String path, String listed) throws Exception {
		String rows = rows(path);
		assertTrue(rows.contains(listed) && !rows.contains(listed.equals("vc3-recent") ? "vc3-favourite" : "vc3-recent") && !rows.contains("vc3-theirs"), path + rows);
	}

	@Test
	void favouriteAndRecentPasswordViewsListTheSignedInUsersOwn() throws Exception {
		for (String view : new String[] {"FavouritePasswords", "FavouritePasswordsInMainDashBoard", "ExportFavouritePasswords"}) {
			listsOnly("/" + view + ".cc", "vc3-favourite");
			// Derives the paired view, e.g. FavouritePasswordsInMainDashBoard becomes
			// RecentPasswordsInMainDashBoard, so six views are checked in all.
			listsOnly("/" + view.replace("Favourite", "Recent") + ".cc", "vc3-recent");
		}
	}

	@Test
	void autoLogonFavouriteAndRecentPasswordsAreTheSignedInUsersOwnOnTheResource() throws Exception {
		listsOnly("/FavAutoLogonPwds.cc?RESOURCEID=" + resource, "vc3-favourite");
		listsOnly("/RecentAutoLogonPwds.cc?RESOURCEID=" + resource, "vc3-recent");
	}

	@Test
	void roleUsersAreThoseOfTheRoleAsked() throws Exception {
		// Keeps the first role made, the one given to vc3-user.
		Object asked = null;
		for (String login : new String[] {"vc3-user", "vc3-other"}) {
			Object role = update("INSERT INTO aaarole (name) VALUES (?) RETURNING role_id", login + "-role");
			// Creates an account for the login's aaalogin row and authorizes it for that login's
			// own role.
			update("INSERT INTO aaaauthorizedrole (account_id, role_id) VALUES (?, ?)", update("INSERT INTO aaaaccount (login_id) SELECT login_id FROM aaalogin WHERE name = ? RETURNING account_id", login), role);
			asked = asked == null ? role : asked;
		}
		String rows = rows("/UserListForRole.cc?ROLEID=" + asked);
		// Excluding "vc3-other" also excludes the other role's name, vc3-other-role.
		assertTrue(rows.contains("vc3-user-role") && !rows.contains("vc3-other"), rows);
	}
}
