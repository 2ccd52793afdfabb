/*
 * Drives each view controller of the action package through the web dispatch as one signed-in test
 * user, and checks both the reply and the rows the controller left behind. Many controllers end in
 * the licence refusal that assertRefused checks against the expected class. The database check
 * after it shows whether the controller saved before reaching that point or stopped first. Setup
 * adds and signs in the user once for every test, and teardown deletes by the user's id and by the
 * vc1 name prefix.
 */
package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.addUser;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static com.adventnet.passtrix.WebDispatch.removeUser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.WebDispatch;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The view controllers of the client action package, each through the web client dispatch as the
 * signed-in user "vc1-act": a view event (.ve) or the view itself (.cc). Rows added here carry the
 * "vc1" prefix or the test user's id and are removed at the end.
 */
class ActionViewControllersTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();
	/**
	 * The test user's id, set once before all tests; teardown deletes by it, so it must be
	 * assigned before any test writes.
	 */
	private static long user;

	@BeforeAll
	static void start() throws Exception {
		user = addUser("vc1-act");
		// Signing in once covers the whole class: every request of every test runs as this user.
		web.signIn("vc1-act", user);
	}

	@AfterAll
	static void stop() throws Exception {
		// The same delete runs for each table keyed by userid; the two access-detail tables below
		// key on user_id, so they are deleted separately.
		for (String table : new String[] {"ptrx_banking", "ptrx_contacts", "ptrx_creditcards", "ptrx_userstatus", "ptrx_usergroupmembers"}) {
			update("DELETE FROM " + table + " WHERE userid = ?", user);
		}
		update("DELETE FROM ptrx_usersaddonaccessdetails WHERE user_id = ?", user);
		update("DELETE FROM ptrx_usersmobileaccessdetails WHERE user_id = ?", user);
		// Rows created by name carry the vc1 prefix, so a LIKE pattern removes them whatever ids
		// they were given.
		update("DELETE FROM ptrx_usergroup WHERE groupname LIKE 'vc1%'");
		update("DELETE FROM ptrx_resourcegroup WHERE groupname LIKE 'vc1%'");
		update("DELETE FROM ptrx_discoveryprofiles WHERE name LIKE 'vc1%'");
		update("DELETE FROM ptrx_lscustommap WHERE mapname LIKE 'vc1%'");
		// The user is removed last, after every row that holds its id.
		removeUser("vc1-act");
	}

	@Test
	void accessControlStopsComparingTheRequestsOrganizationWithTheMissingMspOrganization() throws Exception {
		// the MSP organization row belongs to the program's first data, which schema.sql lacks: the action stops at its own
		// comparison with it (line 82), before reading or saving anything; with the row it meets the licence reading the approvers
		WebDispatch.Reply reply = web.post("/AccessControlAction.ve", "RESOURCEID=987654&IS_DUAL=on");
		// A 500 whose thrown exception has its top frame in AccessControlAction shows the failure
		// came from the action's own code and not from the dispatch.
		assertEquals(500, reply.status);
		assertEquals(AccessControlAction.class.getName(), reply.thrown.getStackTrace()[0].getClassName(), () -> String.valueOf(reply.thrown));
		// No access-control row for resource 987654 means nothing was saved before the failure.
		assertNull(value("SELECT accesscontrol_id FROM ptrx_resourceaccesscontrol WHERE resourceid = '987654'"));
	}

	@Test
	void addBankAccountStoresTheAccountOfTheUser() throws Exception {
		// without the account number: secrets need the encryption engine, which the program's startup (PassTrixService) starts after its licence check
		assertEquals(true, web.post("/AddBankAccount.ve", "bank=vc1-bank&branch=Main&phone=555").json().getBoolean("success"));
		// Branch and phone are joined with a pipe, so one query checks both columns of the stored
		// row.
		assertEquals("Main|555", value("SELECT branch || '|' || phonenumber FROM ptrx_banking WHERE userid = ? AND bankname = 'vc1-bank'", user));
	}

	@Test
	void addContactAccountStoresEachFieldInItsColumn() throws Exception {
		// The email is sent form-encoded as c%40example.test and must be stored decoded; the five
		// columns, joined in query order, must match the posted fields.
		assertEquals(true, web.post("/AddContactAccount.ve", "name=vc1-contact&email=c%40example.test&organisation=Org&address=Street&phone=1&mobile=2").json().getBoolean("success"));
		assertEquals("Org|Street|c@example.test|1|2", value("SELECT organization || '|' || address || '|' || email || '|' || phonenumber || '|' || mobilephone FROM ptrx_contacts WHERE userid = ? AND contactname = 'vc1-contact'", user));
	}

	@Test
	void addCreditAccountStoresTheCardOfTheUser() throws Exception {
		// without number and pin, as for the bank account
		assertEquals(true, web.post("/AddCreditAccount.ve", "name=vc1-card&type=Visa&phoneNumber=777").json().getBoolean("success"));
		assertEquals("Visa|777", value("SELECT type || '|' || phonenumber FROM ptrx_creditcards WHERE userid = ? AND cardname = 'vc1-card'", user));
	}

	@Test
	void addGroupByCriteriaStopsAtTheLicenceReadingTheDefaultPolicyBeforeAddingTheGroup() throws Exception {
		// One condition (len=1) is posted on the resource name with like and vc1; the refusal must
		// leave no group named vc1-crit.
		assertRefused(web.post("/AddGroupByCriteria.ve", "critgroup=vc1-crit&ParentCriteria=0&len=1&condition_1=Ptrx_Resource%40RESOURCENAME&operator_1=like&valuefield_1=vc1"), AddGroupByCriteria.class);
		assertNull(value("SELECT groupid FROM ptrx_resourcegroup WHERE groupname = 'vc1-crit'"));
	}

	@Test
	void addLandingServerMapStopsAtTheLicenceFindingTheImageFolderBeforeSavingTheMap() throws Exception {
		// No map row named vc1-map shows the refusal came before the save.
		assertRefused(web.post("/AddLSMapAction.ve", "mapName=vc1-map"), AddLSMapAction.class);
		assertNull(value("SELECT mapid FROM ptrx_lscustommap WHERE mapname = 'vc1-map'"));
	}

	@Test
	void addResourceGroupViewShowsTheResourceViewInTheMainArea() throws Exception {
		// submitting it meets the licence where AddGroupByCriteria does (PersistenceHandler.addGroup reads the default policy)
		JSONObject update = web.get("/AddResourceGroup.cc").json().getJSONArray("contentAreaUpdates").getJSONObject(0);
		// The reply's first content-area update names the area and the view shown in it; this
		// local update is a reply object and not the static update helper.
		assertEquals("MainDAC", update.getString("area"));
		assertEquals("PassTrixResource", update.getString("view"));
	}

	@Test
	void addUserGroupAddsTheGroupThenStopsAtTheLicenceAuditingIt() throws Exception {
		assertRefused(web.post("/AddUserGroup.ve", "group=vc1-users&desc=d"), AddUserGroup.class);
		// Unlike the criteria group, the user group row with its description is there after the
		// refusal, so the group is saved before the audit.
		assertEquals("d", value("SELECT groupdesc FROM ptrx_usergroup WHERE groupname = 'vc1-users'"));
	}

	@Test
	void associateUserGroupsStopsAtTheLicenceAuditingTheFirstNewMembershipBeforeSavingAny() throws Exception {
		// The group is inserted directly, so only the association is exercised; afterwards no
		// membership row may exist for the user.
		Object group = update("INSERT INTO ptrx_usergroup (groupname) VALUES ('vc1-assoc') RETURNING usergroupid");
		assertRefused(web.post("/AssociateMultipleUserGroup.ve", "userId=" + user + "&currentGroups=" + group), AssociateMultipleUserGroup.class);
		assertNull(value("SELECT usergroupid FROM ptrx_usergroupmembers WHERE userid = ?", user));
	}

	@Test
	void auditConfigurationStopsAtTheLicenceAuditingTheChangedSettings() throws Exception {
		// The TASK_AUDIT notification row may exist before the test; the rows the action adds are
		// removed only when it did not.
		boolean hadAction = value("SELECT action_id FROM ptrx_mailnotificationtype WHERE action_type = 'TASK_AUDIT'") != null;
		try {
			assertRefused(web.post("/TaskAuditConf.ve", "TASK_AUDIT=Task+Created&notifyAudit=false"), AuditConfiguration.class);
		} finally {
			if (!hadAction) {
				// the notification settings the action saves before it audits
				String ids = "SELECT resourcenotifytype_id FROM ptrx_resgrpnotifystatus WHERE action_id IN (SELECT action_id FROM ptrx_mailnotificationtype WHERE action_type = 'TASK_AUDIT')";
				// Child rows go before the rows they refer to: the status rows first, then the
				// group notify rows, then the notification type.
				update("DELETE FROM ptrx_notifytypestatus WHERE resourcenotifytype_id IN (" + ids + ")");
				update("DELETE FROM ptrx_resgrpnotifystatus WHERE action_id IN (SELECT action_id FROM ptrx_mailnotificationtype WHERE action_type = 'TASK_AUDIT')");
				update("DELETE FROM ptrx_mailnotificationtype WHERE action_type = 'TASK_AUDIT'");
			}
		}
	}

	@Test
	void auditsFeedConfigurationStopsAtTheLicenceBeforeStoringTheRate() throws Exception {
		assertRefused(web.post("/AuditsFeedConfiguration.ve", "auditType=UserAudit&feed_refresh_time=5"), AuditsFeedConfiguration.class);
		// The query matches the value 5 itself, so a refresh-rate row that already holds another
		// value does not fail the check.
		assertNull(value("SELECT confvalue FROM ptrx_configuration WHERE confkey = 'USER_AUDITS_FEED_REFRESH_RATE' AND confvalue = '5'"));
	}

	@Test
	void changeOwnerStopsAtTheLicenceCheckingTheNewOwnersRole() throws Exception {
		// The user is both the new and the old owner; the refusal comes at the role check, so only
		// the refusal is asserted.
		assertRefused(web.post("/ChangeOwner.ve", "NEW_OWNER=" + user + "&OLDUSERID=" + user), ChangeOwner.class);
	}

	@Test
	void changeResourceOwnerStopsAtTheLicenceCheckingTheNewOwnersRoleAndKeepsTheOwner() throws Exception {
		Object resource = update("INSERT INTO ptrx_resource (resourcename) VALUES ('vc1-owned') RETURNING resourceid");
		try {
			// Owner 1 is set first, so the check can show the owner is still 1 after the refused
			// change; cleanup removes the owner row before its resource.
			update("INSERT INTO ptrx_owner (resourceid, userid) VALUES (?, 1)", resource);
			assertRefused(web.post("/ChangeResourceOwner.ve", "NEW_OWNER=" + user + "&RESOURCEID=" + resource), ChangeResourceOwner.class);
			assertEquals(1L, value("SELECT userid FROM ptrx_owner WHERE resourceid = ?", resource));
		} finally {
			update("DELETE FROM ptrx_owner WHERE resourceid = ?", resource);
			update("DELETE FROM ptrx_resource WHERE resourceid = ?", resource);
		}
	}

	@Test
	void changeRolesRefusesADisabledRoleAndStopsAtTheLicenceAuditingTheRefusal() throws Exception {
		assertRefused(web.post("/ChangeRoles.ve", "userIds=" + user + "&userRoles=-5"), ChangeRoles.class);
	}

	@Test
	void changeUserAddonAccessDisablesItThenStopsAtTheLicenceAuditingIt() throws Exception {
		assertRefused(web.post("/ChangeUserAddonAccess.ve", "DisabledUser=vc1-act"), ChangeUserAddonAccess.class);
		// The disabled user is named by login name, yet the stored row is found by the user's id,
		// with enabled false.
		assertEquals(false, value("SELECT enabled FROM ptrx_usersaddonaccessdetails WHERE user_id = ?", user));
	}

	@Test
	void changeUserAuthStopsAtTheLicenceReadingTheMailSettingBeforeEnablingTwoFactor() throws Exception {
		assertRefused(web.post("/ChangeUserAuth.ve", "EnabledUser=" + user), ChangeUserAuth.class);
		// No two-factor row for the user means the refusal came before anything was enabled.
		assertNull(value("SELECT enabled FROM aaausertwofactordetails WHERE user_id = ?", user));
	}

	@Test
	void changeUserMobileAccessDisablesItThenStopsAtTheLicenceAuditingIt() throws Exception {
		assertRefused(web.post("/ChangeUserMobileAccess.ve", "DisabledUser=vc1-act"), ChangeUserMobileAccess.class);
		assertEquals(false, value("SELECT enabled FROM ptrx_usersmobileaccessdetails WHERE user_id = ?", user));
	}

	@Test
	void configureOfflineSavesTheSettingsThenStopsAtTheLicenceAuditingThem() throws Exception {
		// The settings row is saved as JSON text, so the test can rebuild it afterwards.
		Object saved = value("SELECT row_to_json(o)::text FROM ptrx_offlinesettings o");
		try {
			assertRefused(web.post("/ConfigureOffline.ve", "LOGOUT_TIME=7&PASSWD_RULE=Strong&IS_XLS=on"), ConfigureOffline.class);
			// LOGOUT_TIME 7 is stored as auto_logout, and the checkbox value on becomes true in
			// is_xls.
			assertEquals("7|true", value("SELECT auto_logout || '|' || is_xls FROM ptrx_offlinesettings"));
		} finally {
			// Every settings row is cleared, then the saved row is rebuilt through
			// json_populate_record; with nothing saved the table stays empty.
			update("DELETE FROM ptrx_offlinesettings");
			if (saved != null) {
				update("INSERT INTO ptrx_offlinesettings SELECT * FROM json_populate_record(null::ptrx_offlinesettings, ?::json)", saved);
			}
		}
	}

	@Test
	void discoveryProfileWithoutItsSnmpPortIsRemovedAgainThenStopsAtTheLicenceAuditingTheFailure() throws Exception {
		// The profile is posted without snmp_port; afterwards no profile named vc1-snmp exists, so
		// the added profile was removed again before the audit.
		assertRefused(web.post("/DiscoveryProfileAction.ve", "PROF_NAME=vc1-snmp&profileType=2&snmp_version=1&snmp_readcommunity=public"), DiscoveryProfileAction.class);
		assertNull(value("SELECT profileid FROM ptrx_discoveryprofiles WHERE name = 'vc1-snmp'"));
	}

	@Test
	void editCriteriaGroupRefusesTheDefaultGroupAndStopsAtTheLicenceAuditingTheRefusal() throws Exception {
		assertRefused(web.post("/EditCriteriaGroup.ve", "GROUPID=1&group=vc1-x&len=1"), EditCriteriaGroup.class);
	}

	@Test
	void editDiscoveryProfileRenamesItThenStopsAtTheLicenceAuditingTheIncompleteSnmpDetails() throws Exception {
		Object profile = update("INSERT INTO ptrx_discoveryprofiles (name, profiletype) VALUES ('vc1-prof', 2) RETURNING profileid");
		assertRefused(web.post("/EditDiscoveryProfileAction.ve", "profileId=" + profile + "&PROF_NAME=vc1-renamed&profileType=2&snmp_version=1"), EditDiscoveryProfileAction.class);
		// The new name is stored even though the refusal follows, so the rename is saved before
		// the audit.
		assertEquals("vc1-renamed", value("SELECT name FROM ptrx_discoveryprofiles WHERE profileid = ?", profile));
	}

	@Test
	void editResourceGroupRenamesItThenStopsAtTheLicenceAuditingIt() throws Exception {
		Object group = update("INSERT INTO ptrx_resourcegroup (groupname, userid) VALUES ('vc1-rg', ?) RETURNING groupid", user);
		assertRefused(web.post("/EditResourceGroup.ve", "GROUPID=" + group + "&group=vc1-rg2&desc=new&Parent=0"), EditResourceGroup.class);
		assertEquals("vc1-rg2", value("SELECT groupname FROM ptrx_resourcegroup WHERE groupid = ?", group));
	}

	@Test
	void editRuleRefusesToChangeABuiltInPolicy() throws Exception {
		// The built-in Low policy is found by its name, so the test does not depend on its id.
		Object low = value("SELECT passwdruleid FROM ptrx_passwordrule WHERE passwdrulename = 'Low'");
		JSONObject reply = web.post("/EditRule.ve", "ID=" + low + "&name=Weaker&minLength=1&maxLength=2&noOfLower=0&noOfUpper=0&noOfNum=0&noOfSpl=0").json();
		assertFalse(reply.getBoolean("success"));
		// The refusal message names the policy, and the check below shows the stored name is
		// unchanged.
		assertEquals("You are not allowed to access: Low", reply.getString("message"));
		assertEquals("Low", value("SELECT passwdrulename FROM ptrx_passwordrule WHERE passwdruleid = ?", low));
	}

	@Test
	void highAvailabilityNotificationTurnedOffIsSavedWithTheDefaultInterval() throws Exception {
		// A row with notify true and duration 30 is added, so the check can see both values
		// replaced.
		update("INSERT INTO ptrx_highavailability (servername, isnotify, duration) VALUES ('vc1-ha', true, 30)");
		try {
			assertEquals(true, web.post("/HAConfiguration.ve", "notify=false&check_duration=30").json().getBoolean("success"));
			// Posting notify=false with check_duration=30 stores duration 5, so the posted
			// interval is not kept while notification is off.
			assertEquals("false|5", value("SELECT isnotify || '|' || duration FROM ptrx_highavailability WHERE servername = 'vc1-ha'"));
		} finally {
			update("DELETE FROM ptrx_highavailability WHERE servername = 'vc1-ha'");
		}
	}

	@Test
	void userListTableStopsAtTheLicenceAddingTheOrganizationColumns() throws Exception {
		// A GET of the view is enough to reach the refusal, whose class is the table retriever and
		// not a class named after the view.
		assertRefused(web.get("/ACViewUserList.cc"), PMPTableRetrieverAction.class);
	}

	@Test
	void resourcesTransferStopsAtTheLicenceAuditingTheBulkOperation() throws Exception {
		// Only the new owner is posted; no resource ids are sent.
		assertRefused(web.post("/ResourcesTransfer.ve", "NEW_OWNER=" + user), ResourcesTransfer.class);
	}

	@Test
	void twoFactorUserNamesAreNotEditedWhileNoSecondFactorIsSetUp() throws Exception {
		JSONObject reply = web.post("/TwoFactorUserEdit.ve", "USERID=" + user + "&name_pattern=vc1").json();
		assertFalse(reply.getBoolean("success"));
		assertEquals("Operation not allowed", reply.getString("message"));
		// The pattern vc1 must not be stored under the two-factor user name key after the refused
		// edit.
		assertNull(value("SELECT confvalue FROM ptrx_configuration WHERE confkey = '2FACTOR_USERNAME_PATTERN' AND confvalue = 'vc1'"));
	}

	@Test
	void userStatusGivesAUserWithoutOneTheActiveStatus() throws Exception {
		assertEquals(true, web.post("/UserStatusAction.ve", "ActiveUsers=" + user).json().getBoolean("success"));
		// The query keeps only an ACTIVE status, so a non-null result means the user now has that
		// status.
		assertNotNull(value("SELECT status FROM ptrx_userstatus WHERE userid = ? AND status = 'ACTIVE'", user));
	}
}
