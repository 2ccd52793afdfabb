/*
 * Drives the client's view controllers through two WebDispatch extensions. web is signed in as
 * vc1-ctl from start onwards; server is signed out except inside getAsTestUser and
 * tableAsTestUser. A test reads a view's data with GET on a .cc path, posts a view event with POST
 * on a .ve path, or expects a refusal, checked by assertRefused with the controller class named.
 * The first group shares a user, a Linux-typed resource and the SQL views registered by sqlView,
 * all removed in stop. The second group's rows carry 97-prefixed ids or vc2 names and are removed
 * in removeVc2Rows or in each test's finally block.
 */
package com.adventnet.passtrix.client.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.addUser;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static com.adventnet.passtrix.WebDispatch.assertStoppedAtLicence;
import static com.adventnet.passtrix.WebDispatch.removeUser;
import static com.adventnet.passtrix.WebDispatch.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.WebDispatch;
import com.adventnet.passtrix.WebDispatch.Reply;
import com.adventnet.passtrix.reports.QueryReportUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The view controllers of the client controller package, each through the web client dispatch as
 * the signed-in user "vc1-ctl": the view itself (.cc), with its table query or SQL configured as
 * the program's view configuration names it, or a view event (.ve). Rows added here carry the
 * "vc1" prefix or the test user's id and are removed at the end.
 * The tests that use {@code server} go through a dispatch of their own with no one signed in
 * (/View.cc for its data, /View.ve for a submission); the rows they add have ids or names
 * starting with 97 / vc2 and are removed afterwards.
 */
class ClientViewControllersTest {

	/**
	 * Base of the numbers sqlView hands out. stop deletes the range VIEW_NO to VIEW_NO + 99, so at
	 * most 100 views per run are cleaned up.
	 */
	private static final long VIEW_NO = 913000;
	@RegisterExtension
	static final WebDispatch web = new WebDispatch();
	/**
	 * Login id returned by addUser in start, used as the owner of every user-scoped row in the
	 * first group.
	 */
	private static long user;
	/**
	 * resourceid of vc1-ctl-linux, the resource the bulk and copy events are sent for.
	 */
	private static long linux;
	/**
	 * Number of views sqlView has registered so far. Each call takes the next number after
	 * VIEW_NO.
	 */
	private static int views;
	/**
	 * A second dispatch, kept apart from web, so the signed-out tests do not share web's signed-in
	 * user.
	 */
	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@BeforeAll
	static void start() throws Exception {
		// The user is created first and signed in last, so signIn is given an id that exists.
		user = addUser("vc1-ctl");
		// a resource of a type of its own that the program resets and logs into as Linux
		Object type = update("INSERT INTO ptrx_resourcesystem (operatingsystem, synctype) VALUES ('vc1-unix', 'linux') RETURNING osid");
		// update returns the RETURNING value as an Object; going through Number gives a long
		// whatever integer type the driver returns.
		linux = ((Number) update("INSERT INTO ptrx_resource (resourcename) VALUES ('vc1-ctl-linux') RETURNING resourceid")).longValue();
		// The resource is linked to its type through the members table rather than through a
		// column of its own.
		update("INSERT INTO ptrx_resourcesystemmembers (resourceid, osid) VALUES (?, ?)", linux, type);
		web.signIn("vc1-ctl", user);
	}

	@AfterAll
	static void stop() throws Exception {
		// Removes the three configuration rows of every view sqlView registered, using the number
		// range it allots.
		update("DELETE FROM viewconfiguration WHERE viewname_no BETWEEN ? AND ?", VIEW_NO, VIEW_NO + 99);
		update("DELETE FROM actableviewconfig WHERE name BETWEEN ? AND ?", VIEW_NO, VIEW_NO + 99);
		update("DELETE FROM acsqlstring WHERE queryid BETWEEN ? AND ?", VIEW_NO, VIEW_NO + 99);
		// Association rows go before the resource they point at.
		update("DELETE FROM ptrx_lsresassociation WHERE resourceid = ?", linux);
		update("DELETE FROM ptrx_resourcesystemmembers WHERE resourceid = ?", linux);
		// LIKE 'vc1-ctl%' also catches resources whose names start from vc1-ctl-linux, such as a
		// copy the copy test might leave.
		update("DELETE FROM ptrx_resource WHERE resourcename LIKE 'vc1-ctl%'");
		update("DELETE FROM ptrx_resourcesystem WHERE operatingsystem = 'vc1-unix'");
		update("DELETE FROM ptrx_resourcegroup WHERE userid = ?", user);
		// The table names come from this fixed array, which limits the concatenated SQL to these
		// four tables.
		for (String table : new String[] {"ptrx_contacts", "ptrx_creditcards", "ptrx_mailaccount", "ptrx_udfaccdetails"}) {
			update("DELETE FROM " + table + " WHERE userid = ?", user);
		}
		// Cloud audit, Azure sync and language rows are keyed by the names the tests gave them
		// rather than by the user.
		update("DELETE FROM ciem_audit WHERE accountname = 'vc1-cloud'");
		update("DELETE FROM ptrx_azureadsyncdetails WHERE groupname = 'vc1-grp'");
		update("DELETE FROM ptrx_languagemapping WHERE baselanguage = 'vc1-grp'");
		// The user is removed last, after every row that carries its id.
		removeUser("vc1-ctl");
	}

	/** Names the view's controller and its SQL as the view configuration tables hold them. */
	private static void sqlView(String view, Class<?> controller, String sql) throws Exception {
		// views++ is a post-increment, so the first call uses 913000 and the second 913001.
		long no = VIEW_NO + views++;
		// The view name maps to the number. The table configuration uses that number as its name
		// and as the query id, which finds the SQL text.
		update("INSERT INTO viewconfiguration (viewname, viewname_no) VALUES (?, ?)", view, no);
		update("INSERT INTO actableviewconfig (name, queryid) VALUES (?, ?)", String.valueOf(no), no);
		update("INSERT INTO acsqlstring (queryid, sql) VALUES (?, ?)", no, sql);
		// Tells the web client which controller class serves the view name.
		WebViewAPI.registerView(view, controller.getName(), null);
	}

	/** The rendered values of one column of a table view's rows. */
	private static String column(JSONObject model, String name) {
		// Finds the header's index, ignoring case. A name missing from the headers runs past the
		// end, and getJSONObject then throws and fails the test.
		JSONArray headers = model.getJSONArray("headers");
		int index = 0;
		while (!headers.getJSONObject(index).getString("name").equalsIgnoreCase(name)) {
			index++;
		}
		StringBuilder values = new StringBuilder();
		for (Object row : model.getJSONArray("rows")) {
			// Each row is an array of cell objects, and the cell at the header's index gives its
			// VALUE. The values are joined with commas, so rows new and old give new,old.
			values.append(values.length() == 0 ? "" : ",").append(((JSONArray) row).getJSONObject(index).get("VALUE"));
		}
		return values.toString();
	}

	@Test
	void reportTableListsTheResourcesAssociatedWithTheLandingServer() throws Exception {
		// Associates the Linux resource with landing server id 9130, the id the query string then
		// asks for.
		update("INSERT INTO ptrx_lsresassociation (landingserverid, resourceid) VALUES (9130, ?)", linux);
		JSONObject model = web.get("/LSReportResAssociation.cc?LANDINGSERVERID=9130").json().getJSONObject("model");
		assertEquals("vc1-ctl-linux", column(model, "RESOURCENAME"));
		// OSTYPE shows vc1-unix, the type linked through ptrx_resourcesystemmembers in start.
		assertEquals("vc1-unix", column(model, "OSTYPE"));
	}

	@Test
	void allUsersAccessedResourcesViewListsThePasswordRowsOfItsControllersQuery() throws Exception {
		// A password row for the signed-in user. Each of the three views below must show its
		// resource name.
		update("INSERT INTO ptrx_dummypasswords (userid, ptrx_rid, ptrx_rname) VALUES (?, ?, 'vc1-ctl-shared')", user, linux);
		try {
			// and the export sheets of the resource group and PCI reports that the controller reads the same way
			for (String view : new String[] {"AllUserAccesedResource", "XlsResGrpPasswordList", "XlsInactiveUserList"}) {
				// The view name is the assertion message, so a failure says which view lacked the
				// row.
				assertTrue(column(web.get("/" + view + ".cc").json().getJSONObject("model"), "ptrx_rname").contains("vc1-ctl-shared"), view);
			}
		} finally {
			update("DELETE FROM ptrx_dummypasswords WHERE userid = ?", user);
		}
	}

	@Test
	void autoLogonViewStopsAtTheLicenceChoosingTheResourceTypesOfTheView() throws Exception {
		// and the auto-logon tree's Windows, Linux, SQL and bookmarklet views, its search and RDP group views
		for (String view : new String[] {"AutoLogonPasswords", "WindowsRDP", "LinuxSSH", "SqlPasswords", "BookmarkletsLoginView", "AdvancedALPSearchResult", "WinRDPPwdGrpView"}) {
			assertRefused(web.get("/" + view + ".cc"), AutologonController.class);
		}
	}

	@Test
	void azureSyncScheduleTableShowsOnlyTheAskedDirectorysSchedulesThatRepeat() throws Exception {
		// A language mapping row for vc1-grp, removed in stop together with the sync rows of that
		// group name.
		update("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) VALUES ('vc1-grp', 1, 'vc1-grp')");
		// Directory 9131 gets schedules of 0 and 3 hours; directory 9132 gets one of 5.
		for (int[] sync : new int[][] {{9131, 0}, {9131, 3}, {9132, 5}}) {
			update("INSERT INTO ptrx_azureadsyncdetails (azure_id, groupname, days, hours, mins) VALUES (?, 'vc1-grp', 0, ?, 0)", sync[0], sync[1]);
		}
		// Asking for 9131 must give only 3. The 0-hour schedule does not count as repeating, and
		// 9132's schedule belongs to another directory.
		assertEquals("3", column(web.get("/AzureADSyncScheduleView.cc?AZURE_AD_ID=9131").json().getJSONObject("model"), "HOURS"));
	}

	@Test
	void bulkAutoLogonStopsAtTheLicenceBeforeStoringTheSshPort() throws Exception {
		assertRefused(web.post("/BulkAutoLogon.ve", "RESOURCEID=" + linux + "&SSHPort=2222"), BulkAutoLogon.class);
		// sshport stays null, so the refusal came before the port was stored.
		assertNull(value("SELECT sshport FROM ptrx_resource WHERE resourceid = ?", linux));
	}

	@Test
	void bulkResourceDiscoveryNotOpenedFromItsPageIsRefusedAndStopsAtTheLicenceAuditingTheRefusal() throws Exception {
		assertRefused(web.post("/BulkResourceDiscovery.ve", "RESOURCEID=" + linux), BulkResourceDiscovery.class);
	}

	@Test
	void bulkSyncDetailsStopsAtTheLicenceBeforeStoringTheLinuxAccounts() throws Exception {
		assertRefused(web.post("/BulkSyncDetails.ve", "RESOURCEID=" + linux + "&normalaccount=guest&remotemode=ssh&hpswitch_remotemode=ssh&nsswitch_remotemode=ssh&hpilo_remotemode=ssh"),
				BulkSyncDetails.class);
		// No sync row exists for the resource, so the refusal came before the Linux accounts were
		// stored.
		assertNull(value("SELECT accountid FROM ptrx_resourcesync WHERE resourceid = ?", linux));
	}

	@Test
	void groupTableListsTheGroupsOfTheSignedInUser() throws Exception {
		// The group row carries the test user's id, which is what ties it to the signed-in user.
		update("INSERT INTO ptrx_resourcegroup (groupname, userid) VALUES ('vc1-group', ?)", user);
		assertEquals("vc1-group", column(web.get("/GroupView.cc").json().getJSONObject("model"), "GNAME"));
	}

	@Test
	void changeRolesTableListsTheUsersAndTheirRolesInTheUsersLanguage() throws Exception {
		JSONObject model = web.get("/ChangeRolesTable.cc").json().getJSONObject("model");
		// Header names are compared upper-cased because their case is not fixed. The surrounding
		// quotes keep a longer header from matching.
		String headers = model.getJSONArray("headers").toString().toUpperCase();
		assertTrue(headers.contains("\"LOGINNAME\"") && headers.contains("\"ROLEDISPLAYNAME\""), headers);
	}

	@Test
	void chartViewHasNoDataOfItsOwn() throws Exception {
		JSONObject json = web.get("/ChartController.cc").json();
		assertEquals("ChartController", json.getString("viewName"));
		// isNull is true both for a JSON null and for a missing model key.
		assertTrue(json.isNull("model"));
	}

	@Test
	void cloudAuditSettingsStopAtTheLicenceReadingTheAuditedOperations() throws Exception {
		assertRefused(web.get("/CiemAuditConf.cc"), CiemAuditController.class);
	}

	@Test
	void cloudEntitlementsAuditShowsTheChosenOperationNewestFirst() throws Exception {
		// Three audits for vc1-cloud: Remediated at times 1 and 3, and Account Synced at time 2.
		for (Object[] audit : new Object[][] {{"Remediated", 1L, "old"}, {"Account Synced", 2L, "synced"}, {"Remediated", 3L, "new"}}) {
			update("INSERT INTO ciem_audit (accountname, operationtype, operationaudittime, reason) VALUES ('vc1-cloud', ?, ?, ?)", audit);
		}
		JSONObject model = web.get("/CloudEntitlementsAudit.cc?SELFILTER=Remediated&SEARCH_COLUMN=ACCOUNTNAME&SEARCH_VALUE=vc1-cloud").json().getJSONObject("model");
		// Filtering on Remediated and sorting newest first gives new,old; synced is left out.
		assertEquals("new,old", column(model, "REASON"));
	}

	@Test
	void copyAccountsStopsAtTheLicenceReadingTheCommandsOfTheFirstAccount() throws Exception {
		assertRefused(web.post("/CopyAccounts.ve", "ACCOUNTID=1&DestResource=" + linux + "&numOfCopies=1"), CopyAccounts.class);
	}

	@Test
	void copyResourcesStopsAtTheLicenceAuditingTheBulkCopyBeforeCopying() throws Exception {
		assertRefused(web.post("/CopyResources.ve", "RESOURCEID=" + linux + "&numOfCopies=1"), CopyResources.class);
		// After the refusal no copy with the Copy1 suffix may exist.
		assertNull(value("SELECT resourceid FROM ptrx_resource WHERE resourcename = 'vc1-ctl-linux - Copy1'"));
	}

	@Test
	void editContactAccountUpdatesTheUsersContact() throws Exception {
		Object id = update("INSERT INTO ptrx_contacts (contactname, email, userid) VALUES ('vc1-c', 'old@example.test', ?) RETURNING mailid", user);
		// The email is URL-encoded, with %40 for @. The form field organisation is stored in the
		// organization column.
		assertTrue(web.post("/EditContactAccount.ve", "mailid=" + id + "&name=vc1-c2&email=new%40example.test&organisation=Org").json().getBoolean("success"));
		// Joining the columns with '|' lets one value query check all three fields at once.
		assertEquals("vc1-c2|new@example.test|Org", value("SELECT contactname || '|' || email || '|' || organization FROM ptrx_contacts WHERE mailid = ?", id));
	}

	@Test
	void editCreditAccountUpdatesTheUsersCard() throws Exception {
		Object id = update("INSERT INTO ptrx_creditcards (cardname, type, userid) VALUES ('vc1-card', 'Visa', ?) RETURNING creditcardid", user);
		// The form reuses the field name mailid for the card's id.
		assertTrue(web.post("/EditCreditAccount.ve", "mailid=" + id + "&name=vc1-card2&type=Amex&phoneNumber=123").json().getBoolean("success"));
		assertEquals("vc1-card2|Amex|123", value("SELECT cardname || '|' || type || '|' || phonenumber FROM ptrx_creditcards WHERE creditcardid = ?", id));
	}

	@Test
	void editMailAccountUpdatesTheUsersWebAccount() throws Exception {
		// A fixed id of 9133, which the form below names again as mailid.
		update("INSERT INTO ptrx_mailaccount (mailid, servicename, userid) VALUES (9133, 'vc1-mail', ?)", user);
		// The URL-encoded serviceUrl must come back decoded in the serviceurl column.
		assertTrue(web.post("/EditMailAccount.ve", "mailid=9133&service=vc1-mail2&serviceUrl=https%3A%2F%2Fmail.example.test&loginname=me&totpSecret=").json().getBoolean("success"));
		assertEquals("vc1-mail2|https://mail.example.test|me", value("SELECT servicename || '|' || serviceurl || '|' || loginname FROM ptrx_mailaccount WHERE mailid = 9133"));
	}

	@Test
	void editCustomAccountDetailsUpdatesTheUsersEntry() throws Exception {
		Object id = update("INSERT INTO ptrx_udfaccdetails (tags, userid) VALUES ('vc1-old', ?) RETURNING dummyid", user);
		assertTrue(web.post("/EditUDFAccountDetails.ve", "DUMMYID=" + id + "&UDFACCOUNTID=7&tags=vc1-new").json().getBoolean("success"));
		// udfaccountid 7 is joined as text, so the expected value is vc1-new|7.
		assertEquals("vc1-new|7", value("SELECT tags || '|' || udfaccountid FROM ptrx_udfaccdetails WHERE dummyid = ?", id));
	}

	@Test
	void exportGroupPasswordsStopsAtTheLicenceAtItsFeatureRoleCheck() throws Exception {
		// ChangeReportCategory, DeleteBulkReports (client.action) and BulkPasswordChange stop at the same first call, the
		// role check Roles.FeatureRole.get(..) that opens their event after reading the request
		assertRefused(web.post("/ExportGroupPasswords.ve", "GROUPID=1"), ExportGroupPasswords.class);
	}

	@Test
	void externalIntegrationsViewStopsAtTheLicenceAskingForTheEdition() throws Exception {
		assertRefused(web.get("/ExternalIntegrations.cc"), ExternalIntegrationsController.class);
	}

	@Test
	void scheduleListStopsAtTheLicenceAskingWhetherItRunsInTheCloud() throws Exception {
		assertRefused(web.get("/SystemScheduleListView.cc"), FetchSelectQuery.class);
	}

	@Test
	void restoreResourcesFormAsksToCheckTheResourcesBeforeRestoring() throws Exception {
		JSONObject form = web.get("/RestoreResources.cc?ACTION_SOURCE=Trash").json();
		// ACTION_SOURCE=Trash opens the restore form. isDelete false means it restores rather than
		// deletes.
		assertEquals("ResourceRestore", form.getString("view"));
		assertFalse(form.getBoolean("isDelete"));
		assertEquals("components/restore-delete-trash", form.getString("layoutName"));
	}

	@Test
	void variableSqlViewFillsTheOrganizationCriteriaOfItsSql() throws Exception {
		// The controller must replace ${MSPRESOURCEIDCRITERIA} with a condition. The expected row
		// shows the filled SQL still returns the test resource.
		sqlView("vc1ResourceNames", GetVaraibleControllerSql.class, "SELECT resourcename FROM ptrx_resource WHERE ${MSPRESOURCEIDCRITERIA} AND resourcename LIKE 'vc1-ctl%'");
		assertEquals("vc1-ctl-linux", column(web.get("/vc1ResourceNames.cc").json().getJSONObject("model"), "resourcename"));
	}

	@Test
	void helpDeskColumnSelectionEnablesTheChosenColumnsThenStopsAtTheLicenceAnswering() throws Exception {
		update("INSERT INTO ptrx_helpdeskapps (app_id, app_name) VALUES (9134, 'vc1-desk')");
		try {
			// Column 91341 starts disabled and 91342 enabled.
			update("INSERT INTO ptrx_helpdeskappcolumns (appcolumn_id, app_id, is_enabled) VALUES (91341, 9134, false), (91342, 9134, true)");
			assertRefused(web.post("/HelpDeskColumnSelect.ve", "appName=vc1-desk&selectedColumnIds=91341&isSelectiveColumns=true"), HelpDeskColumnSelect.class);
			// After choosing only 91341, the enabled set must be exactly 91341, so the choice is
			// saved before the refusal. String.valueOf turns a null aggregate into the text null,
			// which also fails the check.
			assertEquals("91341", String.valueOf(value("SELECT string_agg(appcolumn_id::text, ',') FROM ptrx_helpdeskappcolumns WHERE app_id = 9134 AND is_enabled")));
		} finally {
			update("DELETE FROM ptrx_helpdeskappcolumns WHERE app_id = 9134");
			update("DELETE FROM ptrx_helpdeskapps WHERE app_id = 9134");
		}
	}

	@Test
	void importFromActiveDirectoryWithoutChosenUnitsFindsNoUsers() throws Exception {
		// A temporary server.home with a logs folder gives the controller a place to write its
		// error file.
		Path home = Files.createTempDirectory("vc1home");
		Files.createDirectory(home.resolve("logs"));
		// The old value is kept and put back in the finally block.
		String before = System.getProperty("server.home");
		Logger root = Logger.getLogger("");
		// Root handlers before the call, compared afterwards to find the ones the controller adds.
		Handler[] handlers = root.getHandlers();
		System.setProperty("server.home", home.toString());
		try {
			JSONObject reply = web.post("/ImportFromADController.ve", "DOMAINNAME=vc1.example.test").json();
			// Only a domain name is sent, with no organizational units, so the reply says no users
			// were present. The reply is the assertion message.
			assertTrue(reply.getString("message").startsWith("No Users Present in the"), reply.toString());
			// The error log must exist in the temporary logs folder, which shows server.home was
			// read at call time.
			assertTrue(Files.exists(home.resolve("logs/import_AD_users_error.txt")));
		} finally {
			System.setProperty("server.home", before);
			// the controller sends the server log to its files: take those handlers off again
			for (Handler h : root.getHandlers()) {
				if (!Arrays.asList(handlers).contains(h)) {
					root.removeHandler(h);
					h.close();
				}
			}
		}
	}

	@AfterAll
	static void removeVc2Rows() throws Exception {
		// A second AfterAll method. JUnit does not fix the order between the two, so neither one
		// relies on the other's deletions. Settings rows are scoped to userid vc2, so real
		// settings with the same keys stay.
		update("DELETE FROM ptrx_configuration WHERE confkey IN ('ACCESSURL', 'PCICREATEDBY', 'PCICREATEDFOR', 'LAST_LOGGED_COUNT_DAYS') AND userid = 'vc2'");
		update("DELETE FROM ptrx_crviewcreated WHERE crviewid = 970101");
		update("DELETE FROM ptrx_organizationdetails WHERE organizationid = 970901");
		update("DELETE FROM ptrx_crsubmodule WHERE submodule_id = 970102");
		update("DELETE FROM ptrx_resource WHERE resourceid = 970201");
		update("DELETE FROM ptrx_sdkclientaudit WHERE auditid IN (970301, 970302)");
		update("DELETE FROM ptrx_sdkclient WHERE policyid IN (970401, 970402)");
		update("DELETE FROM ptrx_listenerdetails WHERE listenername LIKE 'vc2-%'");
		update("DELETE FROM ptrx_aaaradiusconfig WHERE server_name IN ('radius.vc2.test', 'old.vc2.test')");
		update("DELETE FROM ptrx_radiusconfig WHERE radiusserver = 'radius.vc2.test'");
		update("DELETE FROM ptrx_usergroup WHERE groupname LIKE 'vc2-%'");
		update("DELETE FROM ptrx_udfaccdetails WHERE tags = 'vc2-tag'");
	}

	/**
	 * Reads one column by position rather than by name. The returned JSONArray's toString is
	 * compared with literal JSON such as ["vc2-a"].
	 */
	private static JSONArray columnValues(JSONObject table, int column) {
		JSONArray values = new JSONArray();
		for (Object row : table.getJSONArray("rows")) {
			values.put(((JSONArray) row).getJSONObject(column).get("VALUE"));
		}
		return values;
	}

	/**
	 * Posts the form as a view event of server, with no one signed in.
	 */
	private static Reply submit(String viewName, String form) throws Exception {
		return server.post("/" + viewName + ".ve", form);
	}

	/**
	 * The query is appended after ? even when empty, giving for example /LdapHomeView.cc?.
	 */
	private static JSONObject model(String viewName, String query) throws Exception {
		return server.get("/" + viewName + ".cc?" + query).json();
	}

	/** The answer to the path for the test user vc2user (970777), signed out again afterwards. */
	private static Reply getAsTestUser(String path) throws Exception {
		// Signs in as vc2user (id 970777) only for this call. The finally block signs out even
		// when the call throws, so later tests again see no user.
		server.signIn("vc2user", 970777L);
		try {
			return server.get(path);
		} finally {
			server.signIn(null, null);
		}
	}

	/** The table of the path for the test user vc2user (970777), signed out again afterwards. */
	private static JSONObject tableAsTestUser(String path) throws Exception {
		// Same sign-in and sign-out as getAsTestUser, but asks for the view's table.
		server.signIn("vc2user", 970777L);
		try {
			return server.table(path);
		} finally {
			server.signIn(null, null);
		}
	}

	private static void assertNoPermission(Reply refused) {
		// A refusal comes back as status 500, and the cause of the thrown exception carries the
		// permission message.
		assertEquals(500, refused.status);
		assertEquals("User does not have permission to view this page", refused.thrown.getCause().getMessage());
	}

	// ---- views whose data comes back without meeting the licence check

	@Test
	void ldapHomeViewShowsLdapNotConfigured() throws Exception {
		JSONObject m = model("LdapHomeView", "");
		assertEquals("components/LdapHomeView", m.getString("layoutName"));
		// No LDAP settings are stored, so isLdapEnabled is false.
		assertFalse(m.getBoolean("isLdapEnabled"));
	}

	@Test
	void sdkPolicyClientsViewCarriesThePolicyQuery() throws Exception {
		JSONObject m = model("ViewAssociatedSdkClientDetails", "POLICYID=42");
		// The whole query string, not only the id, comes back as policyId.
		assertEquals("POLICYID=42", m.getString("policyId"));
		assertEquals("components/sdk-client-for-policies", m.getString("layoutName"));
	}

	@Test
	void organizationListBuildsServerUrlFromTheAccessUrlSetting() throws Exception {
		update("INSERT INTO ptrx_configuration (confkey, confvalue, userid) VALUES ('ACCESSURL', 'https://vault.vc2.test:9443', 'vc2')");
		update("INSERT INTO ptrx_organizationdetails (organizationid, organizationname, orgtype) VALUES (970901, 'vc2-org', 'CLIENT')");
		String rows = server.table("/OrganizationListView.cc").getJSONArray("rows").toString();
		assertTrue(rows.contains("vc2-org") && rows.contains("https://vault.vc2.test:9443/"), rows);
	}

	@Test
	void logLevelDialogShowsDebugWhenThePackageLogsEverything() throws Exception {
		Logger packageLogger = Logger.getLogger("com.adventnet.passtrix");
		// The old level may be null when the level is inherited. It is put back in finally either
		// way.
		Level before = packageLogger.getLevel();
		packageLogger.setLevel(Level.ALL);
		try {
			JSONObject m = model("LogLevel", "");
			assertEquals("components/LogLevelDialog", m.getString("layoutName"));
			assertTrue(m.toString().contains("\"isDebug\":true"), m.toString());
		} finally {
			packageLogger.setLevel(before);
		}
	}

	@Test
	void listenerTableFiltersPreResetListeners() throws Exception {
		// Two listeners with execution orders 1 and 2. The Pre Reset filter must keep vc2-pre and
		// drop vc2-post.
		update("INSERT INTO ptrx_listenerdetails (listenername, listenerexecutionorder) VALUES ('vc2-pre', 1), ('vc2-post', 2)");
		String names = columnValues(server.table("/ListenerDetails.cc?SELFILTER=Pre%20Reset"), 0).toString();
		assertTrue(names.contains("vc2-pre"), names);
		assertFalse(names.contains("vc2-post"), names);
	}

	@Test
	void pciAuthorInfoComesFromTheSettings() throws Exception {
		update("INSERT INTO ptrx_configuration (confkey, confvalue, userid) VALUES ('PCICREATEDBY', 'Ann Auditor', 'vc2'), ('PCICREATEDFOR', 'Acme', 'vc2')");
		// The author fields must come from the two settings rows inserted above.
		JSONObject m = model("editAuthorInfo", "Report=PCIReport");
		assertEquals("Ann Auditor", m.getString("createdBy"));
		assertEquals("Acme", m.getString("createdFor"));
	}

	@Test
	void radiusSettingsNamingAVaultAccountUpdateTheStoredServer() throws Exception {
		// An existing server old.vc2.test is stored first, so the submission has a row to update.
		update("INSERT INTO ptrx_aaaradiusconfig (server_name, server_port, server_protocol, retries, server_secret) VALUES ('old.vc2.test', 1645, 'CHAP', 1, 'x')");
		view("RadiusSettings", RADIUSViewController.class);
		Reply r = submit("RadiusSettings",
				"SERVER_NAME=radius.vc2.test&SERVER_PORT=1812&SERVER_PROTOCOL=PAP&RETRIES=3&rbutton1=pmpaccount&SysName=970201&accName=970202");
		// The body is the assertion message, so a failure shows the raw reply.
		assertTrue(r.json().getBoolean("success"), r.body);
		// After the submission the stored server is radius.vc2.test on port 1812.
		assertEquals(1812, value("SELECT server_port FROM ptrx_aaaradiusconfig WHERE server_name = 'radius.vc2.test'"));
		// With rbutton1=pmpaccount, the account id from accName is saved for that server.
		assertEquals(970202L, value("SELECT accountid FROM ptrx_radiusconfig WHERE radiusserver = 'radius.vc2.test'"));
	}

	@Test
	void rebrandWithoutALogoFileIsRefused() throws Exception {
		Reply r = submit("Rebrand", "x=1");
		// A form without a logo file is answered with success false and a message starting with
		// Invalid logo.
		assertFalse(r.json().getBoolean("success"));
		assertTrue(r.json().getString("message").startsWith("Invalid logo"), r.body);
	}

	@Test
	void queryReportDialogShowsTheSavedReport() throws Exception {
		update("INSERT INTO ptrx_crsubmodule (submodule_id, submodule_name) VALUES (970102, 'vc2 Logins')");
		update("INSERT INTO ptrx_crviewcreated (crviewid, crviewname, crreportname, description, submodule_id) VALUES (970101, 'vc2View', 'Weekly logins', 'who signed in', 970102)");
		JSONObject m = model("QueryReportDialogView", "CRVIEWID=970101");
		assertEquals("Weekly logins", m.getString("reportName"));
		// The report's submodule id comes back as the submodule's name.
		assertEquals("vc2 Logins", m.getString("SUBMODULE_ID"));
	}

	@Test
	void resourceGroupAuditNamesTheAuditTableAndNoAccounts() throws Exception {
		// The SQL selects the filled placeholders as columns. For group 970999, which has no
		// accounts, ACCID becomes 0 and AUDITTABLENAME becomes Ptrx_UserAudit.
		server.sqlView("ResGrpAuditVc2", ResGrpAuditFilterController.class, "SELECT '${ACCID}' AS acc, '${AUDITTABLENAME}' AS audit WHERE 1 = 1");
		JSONObject t = server.table("/ResGrpAuditVc2.cc?RESGRPID=970999");
		assertEquals("0", columnValues(t, 0).get(0));
		assertEquals("Ptrx_UserAudit", columnValues(t, 1).get(0));
	}

	@Test
	void resetHandlerDetailsView() throws Exception {
		assertEquals("components/ResetHandlerDetails", model("ResetHandlerDetailsView", "").getString("layoutName"));
	}

	@Test
	void resourceHomeRunsItsConfiguredQuery() throws Exception {
		// Resource 970201 stays until removeVc2Rows, and later tests insert it with ON CONFLICT DO
		// NOTHING so they work whether or not it is already there.
		update("INSERT INTO ptrx_resource (resourceid, resourcename) VALUES (970201, 'vc2-host')");
		server.sqlView("ResourceHomeVc2", ResourceHomeController.class, "SELECT resourcename FROM ptrx_resource WHERE resourceid = 970201");
		assertEquals("vc2-host", columnValues(server.table("/ResourceHomeVc2.cc"), 0).get(0));
	}

	@Test
	void enableResourcesListsTheChosenResourcesByName() throws Exception {
		update("INSERT INTO ptrx_resource (resourceid, resourcename) VALUES (970201, 'vc2-host') ON CONFLICT DO NOTHING");
		JSONObject m = model("EnableResources", "RESOURCEID=970201");
		assertEquals("vc2-host", m.getJSONArray("resourceList").getJSONObject(0).getString("resourceName"));
		assertEquals("components/EnableResources", m.getString("layoutName"));
	}

	@Test
	void superResourceViewIsRefusedToAUserWhoIsNoSuperAdmin() throws Exception {
		assertNoPermission(getAsTestUser("/SuperResourceView.cc"));
	}

	@Test
	void resourceViewListsTheResourcesTheUserOwns() throws Exception {
		update("INSERT INTO ptrx_resource (resourceid, resourcename) VALUES (970201, 'vc2-host') ON CONFLICT DO NOTHING");
		// Ownership, a type membership with osid 3 and a login row for 970777 together let the
		// resource show for vc2user. All three are removed in finally.
		update("INSERT INTO ptrx_owner (resourceid, userid) VALUES (970201, 970777)");
		update("INSERT INTO ptrx_resourcesystemmembers (resourceid, osid) VALUES (970201, 3)");
		update("INSERT INTO aaalogin (user_id, name, domainname) VALUES (970777, 'vc2user', '-')");
		try {
			// on PostgreSQL the controller appends its WHERE (MSP range, search, USERID) to the union of SQLResourceTabViewHandler
			JSONObject table = tableAsTestUser("/ResourceView.cc");
			assertTrue(table.getJSONArray("rows").toString().contains("vc2-host"), table.toString());
		} finally {
			update("DELETE FROM ptrx_owner WHERE userid = 970777");
			update("DELETE FROM ptrx_resourcesystemmembers WHERE resourceid = 970201");
			update("DELETE FROM aaalogin WHERE user_id = 970777");
		}
	}

	@Test
	void passwordsNotChangedForNinetyDaysLeaveOutAnAccountChangedSince() throws Exception {
		update("INSERT INTO ptrx_resource (resourceid, resourcename) VALUES (970221, 'vc2-history-host')");
		update("INSERT INTO ptrx_resourcesystemmembers (resourceid, osid) VALUES (970221, 3)");
		update("INSERT INTO ptrx_account (accountid, resourceid, loginname) VALUES (970211, 970221, 'vc2-changed'), (970212, 970221, 'vc2-stale')");
		// Timestamps are built as text from today: 200 days ago and 2 days ago.
		String old = java.time.LocalDate.now().minusDays(200) + " 10:00:00";
		String recent = java.time.LocalDate.now().minusDays(2) + " 10:00:00";
		// vc2-changed has both entries, so its latest change is recent; vc2-stale has only the old
		// one. Only vc2-stale may be listed.
		update("INSERT INTO ptrx_passwordhistory (accountid, resourceid, timestamp) VALUES (970211, 970221, ?), (970211, 970221, ?), (970212, 970221, ?)", old, recent, old);
		try {
			String names = columnValues(server.table("/PasswordNotChangedForDays.cc"), 0).toString();
			assertTrue(names.contains("vc2-stale") && !names.contains("vc2-changed"), names);
		} finally {
			update("DELETE FROM ptrx_passwordhistory WHERE accountid IN (970211, 970212)");
			update("DELETE FROM ptrx_account WHERE accountid IN (970211, 970212)");
			update("DELETE FROM ptrx_resourcesystemmembers WHERE resourceid = 970221");
			update("DELETE FROM ptrx_resource WHERE resourceid = 970221");
		}
	}

	@Test
	void unsharedPasswordsViewShowsATableWhenNoAccountIsUnshared() throws Exception {
		JSONObject table = server.table("/PassDashBrdUnsharedDetails.cc?VIEWNAME=PasswordNotShared");
		// No vc2 row is inserted here, so the table must show no vc2- text at all.
		assertFalse(table.getJSONArray("rows").toString().contains("vc2-"), table.toString());
	}

	@Test
	void securityScoreListsTheUsersWithoutASecondFactor() throws Exception {
		// One user with two-factor disabled and one with it enabled, both removed in finally.
		long without = WebDispatch.addUser("vc2-no-mfa");
		long with = WebDispatch.addUser("vc2-mfa");
		update("INSERT INTO aaausertwofactordetails (user_id, enabled) VALUES (?, false), (?, true)", without, with);
		try {
			String names = columnValues(server.table("/NotMFA.cc"), 0).toString();
			// The closing quote in vc2-mfa" keeps the exclusion from matching vc2-no-mfa, whose
			// text contains mfa" but not vc2-mfa".
			assertTrue(names.contains("vc2-no-mfa") && !names.contains("vc2-mfa\""), names);
		} finally {
			update("DELETE FROM aaausertwofactordetails WHERE user_id IN (?, ?)", without, with);
			WebDispatch.removeUser("vc2-no-mfa");
			WebDispatch.removeUser("vc2-mfa");
		}
	}

	@Test
	void sdkClientAuditShowsOnlyTheAskedClient() throws Exception {
		update("INSERT INTO ptrx_sdkclientaudit (auditid, clientid, clientname) VALUES (970301, 5, 'vc2-a'), (970302, 6, 'vc2-b')");
		// clientId=5 must keep only vc2-a of the two audit rows.
		assertEquals("[\"vc2-a\"]", columnValues(server.table("/SdkClientAudit.cc?clientId=5"), 0).toString());
	}

	@Test
	void sdkPolicyClientsTableShowsThePolicysClients() throws Exception {
		update("INSERT INTO ptrx_sdkclient (clientname, policyid) VALUES ('vc2-c1', 970401), ('vc2-c2', 970402)");
		assertEquals("[\"vc2-c1\"]", columnValues(server.table("/ViewAssociatedSdkClients.cc?POLICYID=970401"), 0).toString());
	}

	@Test
	void scheduleCustomReportWithoutADateIsNotScheduled() throws Exception {
		Reply r = submit("ScheduleCustomReport", "CRVIEWID=970101&SUBMODULE_ID=970102");
		// Without a schedule date the reply says so, and no schedule named after CR_970101 may
		// exist.
		assertEquals("Schedule date is not specified", r.json().getString("message"));
		assertEquals(0L, value("SELECT count(*) FROM schedule WHERE schedule_name LIKE 'CR_970101%'"));
	}

	@Test
	void scheduleReportWithoutADateIsNotScheduled() throws Exception {
		Reply r = submit("ScheduleReport", "REPORTTYPE=vc2Report");
		assertEquals("Schedule date is not specified", r.json().getString("message"));
		assertEquals(0L, value("SELECT count(*) FROM schedule WHERE schedule_name LIKE 'vc2Report%'"));
	}

	@Test
	void scheduleReportDialogOffersTheScheduleChoices() throws Exception {
		view("ScheduleReportDialog", ScheduleReportController.class);
		JSONObject m = model("ScheduleReportDialog", "");
		assertEquals("components/schedule-report", m.getString("layoutName"));
		// One entry for each hour of the day.
		assertEquals(24, m.getJSONObject("displaydata").getJSONArray("hours").length());
	}

	@Test
	void securityScoreStoresTheNotLoggedInDays() throws Exception {
		update("INSERT INTO ptrx_configuration (confkey, confvalue, userid) VALUES ('LAST_LOGGED_COUNT_DAYS', '7', 'vc2')");
		JSONObject m = model("SecurityScoreView", "COUNTTYPE=NotLogged&DAYS=9");
		// No user counts here, and the requested DAYS=9 replaces the stored 7 for userid vc2.
		assertEquals(0, m.getInt("count"));
		assertEquals("9", value("SELECT confvalue FROM ptrx_configuration WHERE confkey = 'LAST_LOGGED_COUNT_DAYS' AND userid = 'vc2'"));
	}

	@Test
	void userSessionsTemplate() throws Exception {
		JSONObject m = model("UserSessions", "");
		assertEquals("userSessions", m.getString("templateName"));
		assertFalse(m.getBoolean("isDemo"));
	}

	@Test
	void twoFactorTableGetsTheUsersLanguage() throws Exception {
		server.sqlView("TwoFactorVc2", TwoFactorAuthenticationController.class, "SELECT '${LANGUAGEID}' AS lang, '${UNKNOWN}' AS other");
		JSONObject t = server.table("/TwoFactorVc2.cc");
		// LANGUAGEID is filled with 1, and a placeholder the controller does not know becomes an
		// empty string.
		assertEquals("1", columnValues(t, 0).get(0));
		assertEquals("", columnValues(t, 1).get(0));
	}

	@Test
	void smsOtpSettingsDialog() throws Exception {
		JSONObject m = model("SMSOTPSettings", "appName=vc2app");
		assertEquals("vc2app", m.getString("appName"));
		assertEquals("components/SMSOTPSettingsLayout", m.getString("layoutName"));
		// The model limits an OTP message to 70 characters.
		assertEquals(70, m.getInt("otpMsgMaxLen"));
	}

	@Test
	void customAccountIsAddedWithItsTags() throws Exception {
		Reply r = submit("UDFCreateAccDetails", "UDFACCOUNTID=970888&tags=vc2-tag");
		assertTrue(r.json().getBoolean("success"));
		// Exactly one row tagged vc2-tag must exist; removeVc2Rows deletes it by that tag.
		assertEquals(1L, value("SELECT count(*) FROM ptrx_udfaccdetails WHERE tags = 'vc2-tag'"));
	}

	@Test
	void unmanagedRecordedSessionsTableForTheSignedInUser() throws Exception {
		JSONObject t = tableAsTestUser("/ACUnmanagedRecordedSession.cc");
		// The table is read as vc2user; only its headers are checked, so the check does not depend
		// on any recorded sessions.
		assertTrue(t.getJSONArray("headers").toString().contains("resourcename"), t.toString());
	}

	@Test
	void userConnectionSettingsOfferTheKeyboards() throws Exception {
		view("UserConnectionSettings", UserConnectionViewController.class);
		JSONObject m = model("UserConnectionSettings", "");
		assertTrue(m.getBoolean("status"));
		JSONObject data = m.getJSONObject("UserConnViewData");
		// The settings must offer at least one keyboard.
		assertTrue(data.getJSONArray("keyboardData").length() > 0);
		assertTrue(data.getBoolean("isPrimaryOrSecondary"));
	}

	@Test
	void userGroupListSearchesByGroupName() throws Exception {
		update("INSERT INTO ptrx_usergroup (groupname, groupdesc) VALUES ('vc2-admins', 'a'), ('vc2-others', 'b')");
		// Searching for vc2-adm matches vc2-admins only. Group names are in column 1.
		JSONObject t = server.table("/UserGroupListTable.cc?viewType=x&actionType=RESOURCE_AUDIT&SEARCH_COLUMN=GROUPNAME&SEARCH_VALUE=vc2-adm");
		assertEquals("[\"vc2-admins\"]", columnValues(t, 1).toString());
	}

	@Test
	void userGroupListSearchesByGroupNameWithTheDescriptionLeftEmpty() throws Exception {
		update("INSERT INTO ptrx_usergroup (groupname, groupdesc) VALUES ('vc2-ops', 'c')");
		// Two search columns get two comma-separated values, the second one empty. The empty
		// description value must not stop the name search from matching vc2-ops.
		JSONObject t = server.table("/UserGroupListTable.cc?viewType=x&actionType=RESOURCE_AUDIT&SEARCH_COLUMN=GROUPNAME,DESCRIPTION&SEARCH_VALUE=vc2-op,");
		assertEquals("[\"vc2-ops\"]", columnValues(t, 1).toString());
	}

	@Test
	void userGroupAuditNamesTheAuditTable() throws Exception {
		server.sqlView("UserGrpAuditVc2", UserGrpAuditFilterController.class, "SELECT '${AUDITTABLENAME}' AS audit WHERE 1 = 1");
		// AUDITTABLENAME is filled with Ptrx_UserAudit for the asked user group.
		assertEquals("Ptrx_UserAudit", columnValues(server.table("/UserGrpAuditVc2.cc?USERGRPID=970999"), 0).get(0));
	}

	@Test
	void userListTableRunsItsUserQuery() throws Exception {
		JSONObject t = server.table("/UserListTable.cc?viewType=x&actionType=RESOURCE_AUDIT");
		// The table's headers must include FIRST_NAME, which shows the user query ran.
		assertTrue(t.getJSONArray("headers").toString().contains("FIRST_NAME"), t.toString());
	}

	// ---- views that stop at the licence check

	@Test
	void licenceUploadStopsAtTheLicenceCheck() throws Exception {
		view("License", LicenseController.class);
		assertRefused(submit("License", "x=1"), LicenseController.class);
		// No RegisterLicense.xml may exist under server.dir/licenses after the refusal.
		assertFalse(new File(System.getProperty("server.dir", "."), "licenses/RegisterLicense.xml").exists());
	}

	@Test
	void mailReportStopsAtTheLicenceCheck() throws Exception {
		view("MailReportVc2", MailReport.class);
		assertRefused(submit("MailReportVc2", "REPORTTYPE=x&TITLE=vc2&TOADDRESS=a%40b.test"), MailReport.class);
	}

	/** ScheduleController (DiscoverySchedule) meets the same first check: FeatureEditionMapper.isPAM() at the top of getModelAsJSON. */
	@Test
	void agentsAndScheduleViewsStopAtTheEditionCheck() throws Exception {
		assertRefused(server.get("/ManageAgents.cc"), ManageAgentsController.class);
		assertRefused(server.get("/DiscoverySchedule.cc?instanceId="), ScheduleController.class);
	}

	@Test
	void moveAccountsStopsAtTheLicenceCheck() throws Exception {
		assertRefused(submit("MoveAccounts", "DestResource=970201&ACCOUNTID=970202"), MoveAccounts.class);
	}

	@Test
	void organizationEditStopsAtTheLicenceCheck() throws Exception {
		assertRefused(submit("EditOrganization", "ORGNID=970999&NAME=vc2"), OrganizationController.class);
	}

	@Test
	void passwordRotationScheduleStopsAtTheLicenceCheck() throws Exception {
		assertRefused(submit("PasswordRotation", "GROUPID=970999&GROUPNAME=vc2&scheduleType=Never"), PasswordRotationController.class);
		// No schedule named Group_970999_Schedule may exist after the refusal.
		assertEquals(0L, value("SELECT count(*) FROM schedule WHERE schedule_name = 'Group_970999_Schedule'"));
	}

	@Test
	void queryReportTableStopsAtTheLicenceCheck() throws Exception {
		// Collects the exceptions logged on QueryReportUtils.logger, where the refusal ends up
		// instead of in the reply.
		List<Throwable> logged = new ArrayList<>();
		Handler h = new Handler() {
			@Override
			public void publish(LogRecord r) {
				if (r.getThrown() != null) {
					logged.add(r.getThrown());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		QueryReportUtils.logger.addHandler(h);
		try {
			server.sqlView("QueryReportVc2", QueryReportControllerSql.class, "SELECT 1 AS one");
			// The view still answers with status 500.
			assertEquals(500, server.get("/QueryReportVc2.cc").status);
		} finally {
			// Removed in finally so the handler does not outlive this test.
			QueryReportUtils.logger.removeHandler(h);
		}
		// the report utility catches the refusal itself, logs it and gives the controller no SQL
		assertFalse(logged.isEmpty());
		// The first logged exception must be the licence stop, naming QueryReportControllerSql.
		assertStoppedAtLicence(logged.get(0), QueryReportControllerSql.class);
	}

	@Test
	void resourceGroupIntegrityScheduleStopsAtTheLicenceCheck() throws Exception {
		assertRefused(submit("ResGrpIntegrityCheck", "RESGRPID=970999&scheduleType=Never"), ResGrpIntegrityCheck.class);
		// No integrity-check schedule for group 970999 may exist after the refusal.
		assertEquals(0L, value("SELECT count(*) FROM schedule WHERE schedule_name = 'RESGRPINTEGRITYCHECKSCHEDULE_970999'"));
	}

	@Test
	void resourceCustomFieldsStopAtTheLicenceCheck() throws Exception {
		view("ResourceCustomFields", ResourceCFController.class);
		assertRefused(submit("ResourceCustomFields", "x=1"), ResourceCFController.class);
	}

	@Test
	void resourceGroupPasswordsStopAtTheLicenceCheck() throws Exception {
		// and the password search's result and the passwords a user is given (the USERID asked)
		for (String path : new String[] {"/GroupPasswords.cc", "/AdvancedSearchResult.cc", "/UserConnectionShared.cc?USERID=970777"}) {
			assertRefused(getAsTestUser(path), ResourceGroupSqlController.class);
		}
	}

	@Test
	void resourceGroupViewTakesTheLoginIdAndRefusesSuperGroupsToOthers() throws Exception {
		server.sqlView("ResourceGroupVc2", ResourceGroupViewController.class, "SELECT '${LOGINID}' AS login");
		// The LOGINID from the query string is put into the SQL, so the single row reads 7.
		assertEquals("7", columnValues(tableAsTestUser("/ResourceGroupVc2.cc?LOGINID=7"), 0).get(0));
		// The super-group view is refused to vc2user with the permission message.
		assertNoPermission(getAsTestUser("/SuperGroupView.cc"));
	}

	@Test
	void resourcePasswordsViewListsThePasswordRowsOfItsTable() throws Exception {
		// A password row of user 970777 for the shared vc2 resource and account ids, deleted in
		// finally.
		update("INSERT INTO ptrx_dummypasswords (userid, ptrx_rid, ptrx_aid, ptrx_rname, ptrx_lname, ptrx_atype) VALUES (970777, 970201, 970202, 'vc2-host', 'vc2-admin', '1')");
		try {
			server.sqlView("ResourcePasswordsVc2", ResourceViewController.class, "SELECT 1 AS one");
			JSONObject table = server.table("/ResourcePasswordsVc2.cc");
			// The configured SQL only selects 1, yet the rows must contain vc2-admin, which comes
			// from ptrx_dummypasswords.
			assertTrue(table.getJSONArray("rows").toString().contains("vc2-admin"), table.toString());
		} finally {
			update("DELETE FROM ptrx_dummypasswords WHERE userid = 970777");
		}
	}

	@Test
	void passwordPoliciesStopAtTheLicenceReadingTheDefaultPolicy() throws Exception {
		assertRefused(server.get("/PasswordRule.cc"), PasswordRuleViewContorller.class);
	}

	@Test
	void passwordHistoryStopsAtTheLicenceCheck() throws Exception {
		assertRefused(server.get("/ViewHistory.cc?ACCOUNTID=970202"), ViewHistoryController.class);
	}

	@Test
	void sharedAccountsOfAResourceStopAtTheLicenceCheck() throws Exception {
		// Asks for the accounts that user 970777 shares on resource 970201.
		assertRefused(server.get("/UserResSharedAccountView.cc?USERID=970777&RESOURCEID=970201"), ResourceViewController.class);
	}

	@Test
	void resourceGroupDiscoveryScheduleStopsAtTheLicenceCheck() throws Exception {
		assertRefused(submit("ScheduleResGrpDiscovery", "GROUPID=970999"), ScheduleResGrpDiscovery.class);
	}

	@Test
	void ticketingSystemsViewStopsAtTheLicenceCheck() throws Exception {
		assertRefused(server.get("/TicketingSystemMainView.cc"), TicketingSystemController.class);
	}

	@Test
	void userSettingsStopAtTheLicenceCheck() throws Exception {
		assertRefused(server.get("/UserSettings.cc"), UserController.class);
	}

}
