/*
 * Posts forms to the web client's resource, account, command-set and discovery actions. Each test
 * checks both the JSON reply or refusal and the rows left in the database. start inserts one
 * resource type, one resource and one account, whose ids every test reuses. stop deletes them with
 * dependent rows first: account properties and sync rows, then the account, the resource and the
 * type. Tests that add rows of their own remove them in finally blocks, so a failed assertion
 * leaves nothing behind for the next test.
 */
package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.client.controller.AutoLogonPasswordViewController;
import com.adventnet.passtrix.discovery.DiscoveryService;
import com.adventnet.passtrix.WebDispatch;

import java.sql.Timestamp;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The web client's actions on resources, their accounts, command sets and discovery, each
 * posted as its form posts it, for an account of a Linux resource of this test. No user is
 * signed in (the sign-in meets the licence check first), so the actions act for user 0.
 */
class ResourceActionsTest {

	/**
	 * Operating-system name of the resource type inserted for these tests. The resource forms also
	 * send it as SysType.
	 */
	private static final String TYPE = "EpaLinux";
	@RegisterExtension
	static final WebDispatch web = new WebDispatch();
	/**
	 * Ids returned by the RETURNING clauses in start. They are kept as Object so they pass
	 * straight back into update and value parameters and into form strings.
	 */
	private static Object resourceId;
	private static Object accountId;

	@BeforeAll
	static void start() throws Exception {
		// The type must exist before any form names it as SysType.
		update("INSERT INTO ptrx_resourcesystem (operatingsystem, synctype) VALUES (?, 'Linux')", TYPE);
		// RETURNING resourceid makes update hand back the new id, which the account insert below
		// needs.
		resourceId = update("INSERT INTO ptrx_resource (resourcename, ipaddress) VALUES (?, ?) RETURNING resourceid", "epa-host", "127.0.0.1");
		accountId = update("INSERT INTO ptrx_account (loginname, resourceid) VALUES (?, ?) RETURNING accountid", "epa-root", resourceId);
	}

	@AfterAll
	static void stop() throws Exception {
		// Account properties and sync rows may be written by the tests, and they name the account
		// or resource, so they are deleted before those rows.
		update("DELETE FROM ptrx_accountproperties WHERE accountid = ?", accountId);
		update("DELETE FROM ptrx_resourcesync WHERE resourceid = ?", resourceId);
		update("DELETE FROM ptrx_account WHERE accountid = ?", accountId);
		update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
		update("DELETE FROM ptrx_resourcesystem WHERE operatingsystem = ?", TYPE);
	}

	@Test
	void addAccountActionFailsToEncryptThePasswordWithoutTheInstallationsEncryptionSettings() throws Exception {
		// the password is encrypted with the class named in server.home/conf/pmped.conf, which an installation
		// writes (why it fails depends on what touched the encryption engine before: the answer is a failure either way)
		String password = "Pw-12345-of-an-unusual-length-4203";
		// Taken before the post, so the password check below counts only rows stamped at or after
		// it. Older passwords of the same length are not counted.
		Timestamp start = new Timestamp(System.currentTimeMillis());
		JSONObject reply = web.post("/AddAccountAction.do", "SysId=" + resourceId + "&UserAccount=epa-new&Password=" + password + "&Notes=n&totpSecret=").json();
		// The whole reply is passed as the assertion message, so a failure shows what the action
		// answered.
		assertEquals(false, reply.getBoolean("success"), reply.toString());
		// Neither the account nor a matching password row may exist, which shows the failure came
		// before anything was saved.
		assertNull(value("SELECT accountid FROM ptrx_account WHERE loginname = 'epa-new'"));
		assertNull(value("SELECT passwdid FROM ptrx_password WHERE passwdlength = ? AND \"timestamp\" >= ?", password.length(), start));
	}

	@Test
	void addResourceDetailsActionMeetsTheLicenceAtTheForbiddenAuditOfAUserWithoutTheAddRole() throws Exception {
		// The refusal must leave no resource named epa-added.
		assertRefused(web.post("/AddResourceDetailsAction.do", "SysName=epa-added&SysType=" + TYPE + "&DNSName=10.0.0.9"));
		assertNull(value("SELECT resourceid FROM ptrx_resource WHERE resourcename = 'epa-added'"));
	}

	@Test
	void addResourceSyncDetailsActionDeletesTheResourcesSyncDetails() throws Exception {
		// A sync row is inserted first so the delete has something to remove. count(*) comes back
		// as a Long, hence 0L below.
		update("INSERT INTO ptrx_resourcesync (resourceid, accountid, username) VALUES (?, ?, 'root')", resourceId, accountId);
		JSONObject reply = web.post("/AddResourceSyncDetailsAction.do", "RESOURCEID=" + resourceId + "&isDelete=true").json();
		assertEquals("Resource Sync Deleted Successfully", reply.getString("message"));
		assertEquals(0L, value("SELECT count(*) FROM ptrx_resourcesync WHERE resourceid = ?", resourceId));
	}

	@Test
	void editResourceMeetsTheLicenceDetachingTheLandingServersBeforeSavingTheResource() throws Exception {
		// The form carries the remote-mode and port fields of every resource type.
		assertRefused(web.post("/EditResource.do", "RESOURCEID=" + resourceId + "&SysName=epa-host&SysType=" + TYPE + "&DNSName=127.0.0.2&win_resName=-1&remotemode=ssh"
				+ "&hpswitch_remotemode=ssh&nsswitch_remotemode=ssh&hpilo_remotemode=ssh&esxi_sshtelnetport=22&linux_sshtelnetport=22&SSHPort=22&mssql_auth=sql"));
		assertEquals("127.0.0.1", value("SELECT ipaddress FROM ptrx_resource WHERE resourceid = ?", resourceId));
	}

	@Test
	void editUserAccountSavesTheAccountThenMeetsTheLicenceAtItsAuditBeforeThePrivateKeyLogin() throws Exception {
		assertRefused(web.post("/EditUserAccount.do", "ACCOUNTID=" + accountId + "&notes=epa-notes&privatekey_checkbox=on"));
		// The notes are saved, but no private-key flag is set. This fixes the order: the account
		// is stored first, and the refusal comes before the private-key step.
		assertEquals("epa-notes", value("SELECT description FROM ptrx_account WHERE accountid = ?", accountId));
		assertNull(value("SELECT isprivatekeyenabled FROM ptrx_accountproperties WHERE accountid = ?", accountId));
	}

	@Test
	void changePrivateKeyActionMeetsTheLicenceReadingTheReasonSetting() throws Exception {
		assertRefused(web.post("/ChangePrivateKeyAction.do", "accountId=" + accountId + "&resourceId=" + resourceId + "&notes=rotate"));
	}

	@Test
	void configurePkiActionSkipsAnAccountTheUserMayNotManage() throws Exception {
		// Removes any properties row an earlier test left, so the null check below depends on this
		// action alone.
		update("DELETE FROM ptrx_accountproperties WHERE accountid = ?", accountId);
		JSONObject reply = web.post("/ConfigurePKIAction.do", "ACCOUNTID=" + accountId + "&privateKeyLogin=on&ISGROUP=false").json();
		assertEquals("No matching accounts found Select a linux esxi account", reply.getString("message"));
		assertNull(value("SELECT isprivatekeyenabled FROM ptrx_accountproperties WHERE accountid = ?", accountId));
	}

	@Test
	void duplicateCmdSetActionCopiesTheCommandSet() throws Exception {
		// The new set's id comes from RETURNING. The finally block removes both the original and
		// its copy even when an assertion fails.
		Object id = update("INSERT INTO ptrx_command_set (name) VALUES (?) RETURNING cmdset_id", "epa-dup");
		try {
			JSONObject reply = web.post("/DuplicateCmdSetAction.do", "setId=" + id).json();
			assertEquals(true, reply.getBoolean("success"));
			assertEquals("Cmd Set replicate", reply.getString("message"));
			// The copy is found by the name Copy of epa-dup.
			assertNotNull(value("SELECT cmdset_id FROM ptrx_command_set WHERE name = 'Copy of epa-dup'"));
		} finally {
			update("DELETE FROM ptrx_command_set WHERE name IN ('epa-dup', 'Copy of epa-dup')");
		}
	}

	@Test
	void discoveryActionQueuesTheDeviceDiscoveryThenMeetsTheLicenceAtItsAudit() throws Exception {
		// .invalid is a reserved top-level domain that never resolves, so the queued discovery
		// cannot reach a real host.
		String host = "epa-disc.invalid";
		try {
			assertRefused(web.post("/DiscoveryAction.do", "DISC_TYPE=SINGLE_DEVICE&HOST=" + host + "&profileType=2&SNMP_PROFILES=1&Telnet_Port=23"));
			// The task row must exist before the refusal. Its queued task is then taken out of
			// DiscoveryService.waitingQueue so it never runs later; removeIf returns true only if
			// the task was there.
			assertNotNull(value("SELECT taskid FROM ptrx_discoverytaskstatus WHERE taskname = ?", host));
			assertTrue(DiscoveryService.waitingQueue.removeIf(task -> host.equals(task.taskName)));
		} finally {
			// Mapper rows go first because their subqueries find the ids through the status rows
			// that are deleted after them.
			update("DELETE FROM ptrx_discoveryprofilemapper WHERE discoveryid IN (SELECT discoveryid FROM ptrx_resourcediscoverystatus WHERE hostname = ?)", host);
			update("DELETE FROM ptrx_discoverytaskmapper WHERE taskid IN (SELECT taskid FROM ptrx_discoverytaskstatus WHERE taskname = ?)", host);
			update("DELETE FROM ptrx_resourcediscoverystatus WHERE hostname = ?", host);
			update("DELETE FROM ptrx_discoverytaskstatus WHERE taskname = ?", host);
		}
	}

	@Test
	void fetchIisWebsiteAnswersThatTheAccountServesNoIisResource() throws Exception {
		JSONObject reply = web.post("/FetchIISWebsite.do", "ACCOUNTID=" + accountId).json();
		// The test account belongs to a Linux resource, so there is no IIS resource for it.
		assertEquals("Resource not configured", reply.getString("message"));
	}

	@Test
	void exportGroupResourcesStopsAtTheLicenceInTheQueryOfItsTableView() throws Exception {
		// Signs in as admin with id 1 for this test only. The finally block signs out with nulls,
		// so later tests again act with no user.
		web.signIn("admin", 1L);
		try {
			// the sheet's view XlsAllResources runs its configured SQL, then computes the passwords' query, which asks the edition
			assertRefused(web.post("/ExportGroupResources.do", "GROUPID=all resources&REASON=audit"), AutoLogonPasswordViewController.class);
		} finally {
			web.signIn(null, null);
		}
	}

	@Test
	void bookmarkActionHandsItsPageTheLoginFailureWithoutASignedInUser() throws Exception {
		// With nobody signed in, the action answers failure and gives a login-error reason instead
		// of a bookmarklet.
		JSONObject result = web.post("/BookmarkAction.do", "url=https://app.invalid/login").json();
		assertEquals("failure", result.getString("bookmarklet"));
		assertEquals("Bookmarklet Login error message", result.getJSONObject("reason").getString("type"));
	}
}
