package com.adventnet.passtrix.client.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.addUser;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static com.adventnet.passtrix.WebDispatch.removeUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.WebDispatch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Handler;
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
 */
class ClientViewControllersTest {

	private static final long VIEW_NO = 913000;
	@RegisterExtension
	static final WebDispatch web = new WebDispatch();
	private static long user;
	private static long linux;
	private static int views;

	@BeforeAll
	static void start() throws Exception {
		user = addUser("vc1-ctl");
		// a resource of a type of its own that the program resets and logs into as Linux
		Object type = update("INSERT INTO ptrx_resourcesystem (operatingsystem, synctype) VALUES ('vc1-unix', 'linux') RETURNING osid");
		linux = ((Number) update("INSERT INTO ptrx_resource (resourcename) VALUES ('vc1-ctl-linux') RETURNING resourceid")).longValue();
		update("INSERT INTO ptrx_resourcesystemmembers (resourceid, osid) VALUES (?, ?)", linux, type);
		web.signIn("vc1-ctl", user);
	}

	@AfterAll
	static void stop() throws Exception {
		update("DELETE FROM viewconfiguration WHERE viewname_no BETWEEN ? AND ?", VIEW_NO, VIEW_NO + 99);
		update("DELETE FROM actableviewconfig WHERE name BETWEEN ? AND ?", VIEW_NO, VIEW_NO + 99);
		update("DELETE FROM acsqlstring WHERE queryid BETWEEN ? AND ?", VIEW_NO, VIEW_NO + 99);
		update("DELETE FROM ptrx_lsresassociation WHERE resourceid = ?", linux);
		update("DELETE FROM ptrx_resourcesystemmembers WHERE resourceid = ?", linux);
		update("DELETE FROM ptrx_resource WHERE resourcename LIKE 'vc1-ctl%'");
		update("DELETE FROM ptrx_resourcesystem WHERE operatingsystem = 'vc1-unix'");
		update("DELETE FROM ptrx_resourcegroup WHERE userid = ?", user);
		for (String table : new String[] {"ptrx_contacts", "ptrx_creditcards", "ptrx_mailaccount", "ptrx_udfaccdetails"}) {
			update("DELETE FROM " + table + " WHERE userid = ?", user);
		}
		update("DELETE FROM ciem_audit WHERE accountname = 'vc1-cloud'");
		update("DELETE FROM ptrx_azureadsyncdetails WHERE groupname = 'vc1-grp'");
		update("DELETE FROM ptrx_languagemapping WHERE baselanguage = 'vc1-grp'");
		removeUser("vc1-ctl");
	}

	/** Names the view's controller and its SQL as the view configuration tables hold them. */
	private static void sqlView(String view, Class<?> controller, String sql) throws Exception {
		long no = VIEW_NO + views++;
		update("INSERT INTO viewconfiguration (viewname, viewname_no) VALUES (?, ?)", view, no);
		update("INSERT INTO actableviewconfig (name, queryid) VALUES (?, ?)", String.valueOf(no), no);
		update("INSERT INTO acsqlstring (queryid, sql) VALUES (?, ?)", no, sql);
		WebViewAPI.registerView(view, controller.getName(), null);
	}

	/** The rendered values of one column of a table view's rows. */
	private static String column(JSONObject model, String name) {
		JSONArray headers = model.getJSONArray("headers");
		int index = 0;
		while (!headers.getJSONObject(index).getString("name").equalsIgnoreCase(name)) {
			index++;
		}
		StringBuilder values = new StringBuilder();
		for (Object row : model.getJSONArray("rows")) {
			values.append(values.length() == 0 ? "" : ",").append(((JSONArray) row).getJSONObject(index).get("VALUE"));
		}
		return values.toString();
	}

	@Test
	void reportTableListsTheResourcesAssociatedWithTheLandingServer() throws Exception {
		update("INSERT INTO ptrx_lsresassociation (landingserverid, resourceid) VALUES (9130, ?)", linux);
		JSONObject model = web.get("/LSReportResAssociation.cc?LANDINGSERVERID=9130").json().getJSONObject("model");
		assertEquals("vc1-ctl-linux", column(model, "RESOURCENAME"));
		assertEquals("vc1-unix", column(model, "OSTYPE"));
	}

	@Test
	void allUsersAccessedResourcesViewListsThePasswordRowsOfItsControllersQuery() throws Exception {
		update("INSERT INTO ptrx_dummypasswords (userid, ptrx_rid, ptrx_rname) VALUES (?, ?, 'vc1-ctl-shared')", user, linux);
		try {
			// and the export sheets of the resource group and PCI reports that the controller reads the same way
			for (String view : new String[] {"AllUserAccesedResource", "XlsResGrpPasswordList", "XlsInactiveUserList"}) {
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
		update("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) VALUES ('vc1-grp', 1, 'vc1-grp')");
		for (int[] sync : new int[][] {{9131, 0}, {9131, 3}, {9132, 5}}) {
			update("INSERT INTO ptrx_azureadsyncdetails (azure_id, groupname, days, hours, mins) VALUES (?, 'vc1-grp', 0, ?, 0)", sync[0], sync[1]);
		}
		assertEquals("3", column(web.get("/AzureADSyncScheduleView.cc?AZURE_AD_ID=9131").json().getJSONObject("model"), "HOURS"));
	}

	@Test
	void bulkAutoLogonStopsAtTheLicenceBeforeStoringTheSshPort() throws Exception {
		assertRefused(web.post("/BulkAutoLogon.ve", "RESOURCEID=" + linux + "&SSHPort=2222"), BulkAutoLogon.class);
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
		assertNull(value("SELECT accountid FROM ptrx_resourcesync WHERE resourceid = ?", linux));
	}

	@Test
	void groupTableListsTheGroupsOfTheSignedInUser() throws Exception {
		update("INSERT INTO ptrx_resourcegroup (groupname, userid) VALUES ('vc1-group', ?)", user);
		assertEquals("vc1-group", column(web.get("/GroupView.cc").json().getJSONObject("model"), "GNAME"));
	}

	@Test
	void changeRolesTableListsTheUsersAndTheirRolesInTheUsersLanguage() throws Exception {
		JSONObject model = web.get("/ChangeRolesTable.cc").json().getJSONObject("model");
		String headers = model.getJSONArray("headers").toString().toUpperCase();
		assertTrue(headers.contains("\"LOGINNAME\"") && headers.contains("\"ROLEDISPLAYNAME\""), headers);
	}

	@Test
	void chartViewHasNoDataOfItsOwn() throws Exception {
		JSONObject json = web.get("/ChartController.cc").json();
		assertEquals("ChartController", json.getString("viewName"));
		assertTrue(json.isNull("model"));
	}

	@Test
	void cloudAuditSettingsStopAtTheLicenceReadingTheAuditedOperations() throws Exception {
		assertRefused(web.get("/CiemAuditConf.cc"), CiemAuditController.class);
	}

	@Test
	void cloudEntitlementsAuditShowsTheChosenOperationNewestFirst() throws Exception {
		for (Object[] audit : new Object[][] {{"Remediated", 1L, "old"}, {"Account Synced", 2L, "synced"}, {"Remediated", 3L, "new"}}) {
			update("INSERT INTO ciem_audit (accountname, operationtype, operationaudittime, reason) VALUES ('vc1-cloud', ?, ?, ?)", audit);
		}
		JSONObject model = web.get("/CloudEntitlementsAudit.cc?SELFILTER=Remediated&SEARCH_COLUMN=ACCOUNTNAME&SEARCH_VALUE=vc1-cloud").json().getJSONObject("model");
		assertEquals("new,old", column(model, "REASON"));
	}

	@Test
	void copyAccountsStopsAtTheLicenceReadingTheCommandsOfTheFirstAccount() throws Exception {
		assertRefused(web.post("/CopyAccounts.ve", "ACCOUNTID=1&DestResource=" + linux + "&numOfCopies=1"), CopyAccounts.class);
	}

	@Test
	void copyResourcesStopsAtTheLicenceAuditingTheBulkCopyBeforeCopying() throws Exception {
		assertRefused(web.post("/CopyResources.ve", "RESOURCEID=" + linux + "&numOfCopies=1"), CopyResources.class);
		assertNull(value("SELECT resourceid FROM ptrx_resource WHERE resourcename = 'vc1-ctl-linux - Copy1'"));
	}

	@Test
	void editContactAccountUpdatesTheUsersContact() throws Exception {
		Object id = update("INSERT INTO ptrx_contacts (contactname, email, userid) VALUES ('vc1-c', 'old@example.test', ?) RETURNING mailid", user);
		assertTrue(web.post("/EditContactAccount.ve", "mailid=" + id + "&name=vc1-c2&email=new%40example.test&organisation=Org").json().getBoolean("success"));
		assertEquals("vc1-c2|new@example.test|Org", value("SELECT contactname || '|' || email || '|' || organization FROM ptrx_contacts WHERE mailid = ?", id));
	}

	@Test
	void editCreditAccountUpdatesTheUsersCard() throws Exception {
		Object id = update("INSERT INTO ptrx_creditcards (cardname, type, userid) VALUES ('vc1-card', 'Visa', ?) RETURNING creditcardid", user);
		assertTrue(web.post("/EditCreditAccount.ve", "mailid=" + id + "&name=vc1-card2&type=Amex&phoneNumber=123").json().getBoolean("success"));
		assertEquals("vc1-card2|Amex|123", value("SELECT cardname || '|' || type || '|' || phonenumber FROM ptrx_creditcards WHERE creditcardid = ?", id));
	}

	@Test
	void editMailAccountUpdatesTheUsersWebAccount() throws Exception {
		update("INSERT INTO ptrx_mailaccount (mailid, servicename, userid) VALUES (9133, 'vc1-mail', ?)", user);
		assertTrue(web.post("/EditMailAccount.ve", "mailid=9133&service=vc1-mail2&serviceUrl=https%3A%2F%2Fmail.example.test&loginname=me&totpSecret=").json().getBoolean("success"));
		assertEquals("vc1-mail2|https://mail.example.test|me", value("SELECT servicename || '|' || serviceurl || '|' || loginname FROM ptrx_mailaccount WHERE mailid = 9133"));
	}

	@Test
	void editCustomAccountDetailsUpdatesTheUsersEntry() throws Exception {
		Object id = update("INSERT INTO ptrx_udfaccdetails (tags, userid) VALUES ('vc1-old', ?) RETURNING dummyid", user);
		assertTrue(web.post("/EditUDFAccountDetails.ve", "DUMMYID=" + id + "&UDFACCOUNTID=7&tags=vc1-new").json().getBoolean("success"));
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
		assertEquals("ResourceRestore", form.getString("view"));
		assertFalse(form.getBoolean("isDelete"));
		assertEquals("components/restore-delete-trash", form.getString("layoutName"));
	}

	@Test
	void variableSqlViewFillsTheOrganizationCriteriaOfItsSql() throws Exception {
		sqlView("vc1ResourceNames", GetVaraibleControllerSql.class, "SELECT resourcename FROM ptrx_resource WHERE ${MSPRESOURCEIDCRITERIA} AND resourcename LIKE 'vc1-ctl%'");
		assertEquals("vc1-ctl-linux", column(web.get("/vc1ResourceNames.cc").json().getJSONObject("model"), "resourcename"));
	}

	@Test
	void helpDeskColumnSelectionEnablesTheChosenColumnsThenStopsAtTheLicenceAnswering() throws Exception {
		update("INSERT INTO ptrx_helpdeskapps (app_id, app_name) VALUES (9134, 'vc1-desk')");
		try {
			update("INSERT INTO ptrx_helpdeskappcolumns (appcolumn_id, app_id, is_enabled) VALUES (91341, 9134, false), (91342, 9134, true)");
			assertRefused(web.post("/HelpDeskColumnSelect.ve", "appName=vc1-desk&selectedColumnIds=91341&isSelectiveColumns=true"), HelpDeskColumnSelect.class);
			assertEquals("91341", String.valueOf(value("SELECT string_agg(appcolumn_id::text, ',') FROM ptrx_helpdeskappcolumns WHERE app_id = 9134 AND is_enabled")));
		} finally {
			update("DELETE FROM ptrx_helpdeskappcolumns WHERE app_id = 9134");
			update("DELETE FROM ptrx_helpdeskapps WHERE app_id = 9134");
		}
	}

	@Test
	void importFromActiveDirectoryWithoutChosenUnitsFindsNoUsers() throws Exception {
		Path home = Files.createTempDirectory("vc1home");
		Files.createDirectory(home.resolve("logs"));
		String before = System.getProperty("server.home");
		Logger root = Logger.getLogger("");
		Handler[] handlers = root.getHandlers();
		System.setProperty("server.home", home.toString());
		try {
			JSONObject reply = web.post("/ImportFromADController.ve", "DOMAINNAME=vc1.example.test").json();
			assertTrue(reply.getString("message").startsWith("No Users Present in the"), reply.toString());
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
}
