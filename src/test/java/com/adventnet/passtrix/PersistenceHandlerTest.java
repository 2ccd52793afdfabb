/*
 * Drives PersistenceHandler end to end on real tables: resources, accounts, users, audits, agent
 * ports and password rules. Fixtures are written as plain rows through getNewDO/update, then read
 * back through the handler's lookups. Calls that reach the licence check are expected to throw a
 * LinkageError, which LicenceRefusal.assertRefusal inspects. The test then checks which rows were
 * already written before that point. Every row is found through the "phtest" prefix on resource
 * names and login names, and clean() deletes them dependents first, before and after each test.
 */
package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.notification.types.bellnotification.NonCompliantPasswordCount;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs PersistenceHandler against the local PostgreSQL of security.properties with schema.sql
 * applied; rows of this test carry the "phtest" prefix and are removed before each test. No
 * licence is installed (see LicenceRefusal) and no encryption is configured (no conf/pmped.conf):
 * the jobs that meet either stop there, with what they wrote before it; plain reads and writes run.
 */
public class PersistenceHandlerTest {

	/**
	 * The base name for test resources; addResource also derives the IP address from it as name +
	 * ".example.test".
	 */
	private static final String RESOURCE = "phtest-server";
	private static final String USER = "phtest-user";
	/**
	 * These subqueries are pasted into IN clauses in clean(). Because they resolve through the
	 * parent rows, those parents must still exist when each delete runs.
	 */
	private static final String OF_RESOURCES = "(SELECT RESOURCEID FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'phtest%')";
	private static final String OF_USERS = "(SELECT USER_ID FROM AaaLogin WHERE NAME LIKE 'phtest%')";
	private static final String OF_USER_ACCOUNTS = "(SELECT ACCOUNT_ID FROM AaaAccount WHERE LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE NAME LIKE 'phtest%'))";

	@BeforeAll
	static void createTables() throws Exception {
		TestSchema.apply();
	}

	/**
	 * Runs before and after each test, so leftovers from a failed run or from refused jobs never
	 * reach the next test.
	 */
	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Passwords are found through their accounts, so these deletes come before the
			// Ptrx_Account delete at the end of this group.
			st.execute("DELETE FROM Ptrx_PassBasedAuthen WHERE PASSWDID IN (SELECT PASSWDID FROM Ptrx_Account WHERE RESOURCEID IN " + OF_RESOURCES + ")");
			st.execute("DELETE FROM Ptrx_Password WHERE PASSWDID IN (SELECT PASSWDID FROM Ptrx_Account WHERE RESOURCEID IN " + OF_RESOURCES + ")");
			st.execute("DELETE FROM Ptrx_LDAPAccountDN WHERE ACCOUNTID IN (SELECT ACCOUNTID FROM Ptrx_Account WHERE RESOURCEID IN " + OF_RESOURCES + ")");
			st.execute("DELETE FROM Ptrx_AccountProperties WHERE ACCOUNTID IN (SELECT ACCOUNTID FROM Ptrx_Account WHERE RESOURCEID IN " + OF_RESOURCES + ")");
			st.execute("DELETE FROM Ptrx_Account WHERE RESOURCEID IN " + OF_RESOURCES);
			st.execute("DELETE FROM Ptrx_ResourceSystemMembers WHERE RESOURCEID IN " + OF_RESOURCES);
			// Resources go only after their accounts and system members, because OF_RESOURCES
			// reads them.
			st.execute("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'phtest%'");
			st.execute("DELETE FROM Ptrx_UserAudit WHERE RESOURCENAME LIKE 'phtest%'");
			// AaaPassword rows are found through AaaAccPassword, so they are deleted first.
			// Likewise, contact info is deleted before the link rows that name it.
			st.execute("DELETE FROM AaaPassword WHERE PASSWORD_ID IN (SELECT PASSWORD_ID FROM AaaAccPassword WHERE ACCOUNT_ID IN " + OF_USER_ACCOUNTS + ")");
			st.execute("DELETE FROM AaaAccPassword WHERE ACCOUNT_ID IN " + OF_USER_ACCOUNTS);
			st.execute("DELETE FROM AaaAuthorizedRole WHERE ACCOUNT_ID IN " + OF_USER_ACCOUNTS);
			st.execute("DELETE FROM AaaAccount WHERE ACCOUNT_ID IN " + OF_USER_ACCOUNTS);
			st.execute("DELETE FROM AaaContactInfo WHERE CONTACTINFO_ID IN (SELECT CONTACTINFO_ID FROM AaaUserContactInfo WHERE USER_ID IN " + OF_USERS + ")");
			st.execute("DELETE FROM AaaUserContactInfo WHERE USER_ID IN " + OF_USERS);
			st.execute("DELETE FROM Ptrx_UserDetails WHERE USERID IN " + OF_USERS);
			st.execute("DELETE FROM Ptrx_AaaContactInfo WHERE USERID IN " + OF_USERS);
			st.execute("DELETE FROM AaaUserTwoFactorDetails WHERE USER_ID IN " + OF_USERS);
			st.execute("DELETE FROM Ptrx_UsersTwoFactorAuth WHERE USER_ID IN " + OF_USERS);
			st.execute("DELETE FROM Ptrx_ResourceGroup WHERE USERID IN " + OF_USERS);
			st.execute("DELETE FROM AaaUser WHERE USER_ID IN " + OF_USERS);
			// Logins go last, because every user and account subquery above starts from AaaLogin
			// names.
			st.execute("DELETE FROM AaaLogin WHERE NAME LIKE 'phtest%'");
		}
	}

	/** Writes a resource of type Linux as plain rows; its id. */
	private static Long addResource(String name) throws Exception {
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row resource = new Row("Ptrx_Resource");
		resource.set("RESOURCENAME", name);
		resource.set("IPADDRESS", name + ".example.test");
		dataObject.addRow(resource);
		// The DataObject returned by update carries the generated RESOURCEID, which the second
		// write needs.
		Long resourceId = (Long) PersistenceHandler.update(dataObject).getFirstRow("Ptrx_Resource").get("RESOURCEID");
		DataObject type = PersistenceHandler.getNewDO();
		Row member = new Row("Ptrx_ResourceSystemMembers");
		member.set("RESOURCEID", resourceId);
		// The type is a separate row keyed by the new id. getOSType reads it back as "Linux".
		member.set("OSID", PersistenceHandler.getOsId("Linux"));
		type.addRow(member);
		PersistenceHandler.update(type);
		return resourceId;
	}

	/** Writes an account with a stored password as plain rows; its id. */
	private static Long addAccount(Long resourceId, String name) throws Exception {
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row password = new Row("Ptrx_Password");
		password.set("PASSWDLENGTH", 8L);
		Row stored = new Row("Ptrx_PassBasedAuthen");
		// The password row's PASSWDID is read before anything is written. The stored-password row
		// and the account row therefore carry the same value, and the single update writes all
		// three together.
		stored.set("PASSWDID", password.get("PASSWDID"));
		stored.set("PASSWORD", "stored-" + name);
		Row account = new Row("Ptrx_Account");
		account.set("LOGINNAME", name);
		account.set("RESOURCEID", resourceId);
		account.set("PASSWDID", password.get("PASSWDID"));
		dataObject.addRow(password);
		dataObject.addRow(stored);
		dataObject.addRow(account);
		// Returns the generated ACCOUNTID from the account row of the updated DataObject.
		return (Long) PersistenceHandler.update(dataObject).getFirstRow("Ptrx_Account").get("ACCOUNTID");
	}

	private static String addAccounts(Long resourceId, String name, String password) throws Exception {
		return PersistenceHandler.addAccounts(String.valueOf(resourceId), RESOURCE, null, new String[] {name}, new String[] {password}, new String[] {"Strong"},
				new String[] {"test account"}, null, null, "admin", "127.0.0.1", new HashMap<String, String>());
	}

	@Test
	void aResourceIsReadBackByNameAndIdWhileAddingOneMeetsTheLicence() throws Exception {
		ResourceDetails details = new ResourceDetails();
		details.setResourceName(RESOURCE + "-new");
		details.setResourceType("Linux");
		details.setLoginUser("admin");
		// without a policy of its own it takes the default of the settings, behind the licence check: nothing written
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.addResource(details)));
		// An unknown resource name gives 0, not null, when no account name is passed.
		assertEquals(0L, PersistenceHandler.getResourceId(RESOURCE + "-new", null).longValue());

		Long resourceId = addResource(RESOURCE);
		Long accountId = addAccount(resourceId, "root");
		assertEquals(resourceId, PersistenceHandler.getResourceId(RESOURCE, null));
		assertEquals(RESOURCE, PersistenceHandler.getResourceName(resourceId));
		assertEquals("Linux", PersistenceHandler.getOSType(resourceId));
		assertEquals(RESOURCE + ".example.test", PersistenceHandler.getDNSName(resourceId));
		// "ROOT" finds the "root" account stored by addAccount.
		assertEquals(accountId, PersistenceHandler.getAccountId(resourceId, "ROOT"), "account names match whatever their case");
		assertEquals(accountId, PersistenceHandler.getResourceId(RESOURCE, "root"), "with an account name the account's id comes back");
		// The password id leads back to an array whose first entry is the login name.
		assertEquals("root", PersistenceHandler.getAccountName(PersistenceHandler.getPasswordId(accountId))[0]);
	}

	@Test
	void anAccountIsStoredOnlyWithItsPasswordEncrypted() throws Exception {
		Long resourceId = addResource(RESOURCE);
		addAccount(resourceId, "root");
		String password = "phtest-password-of-an-unusual-length";
		// The password is 36 characters long, a length no fixture uses. So a password row written
		// by the refused add would raise this count.
		int passwordRows = PersistenceHandler.getRowCount("Ptrx_Password", "PASSWDLENGTH", password.length());

		// no encryption is configured (its engine would start behind the licence check): the account is refused, no row of it stays
		assertThrows(Exception.class, () -> addAccounts(resourceId, "guest", password));
		// An unknown account name gives null from getAccountId, unlike the 0 that getResourceId
		// returns.
		assertNull(PersistenceHandler.getAccountId(resourceId, "guest"));
		assertEquals(passwordRows, PersistenceHandler.getRowCount("Ptrx_Password", "PASSWDLENGTH", password.length()));
		// Even the root password stored as plain text by addAccount is not returned without
		// encryption.
		assertNull(PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(PersistenceHandler.getAccountId(resourceId, "root"))), "nor is a password read back");

		// "Root" differs from the existing "root" only in case, and it is still treated as already
		// present.
		assertNotEquals("SUCCESS", addAccounts(resourceId, "Root", "second"), "an account already there is not added again");
		assertFalse(PersistenceHandler.ChangePassword("nobody", RESOURCE, null, "x", "", "admin", "127.0.0.1"), "an unknown account is not changed");
		// After both refusals, only the fixture account remains on the resource.
		assertEquals(1, PersistenceHandler.getRowCount("Ptrx_Account", "RESOURCEID", resourceId));
	}

	@Test
	void aUserAddedIsFoundWhileItsAuditMeetsTheLicence() throws Exception {
		// The user rows are written before the audit reaches the licence check. That is why every
		// lookup below finds the user.
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.addNewUser(USER, USER, "phtest@example.test", "Passw0rd!", "Strong", "Administrator", "IT", "Here", 7272, "Ph", "Test")));

		Long userId = PersistenceHandler.getUserId(USER);
		// Unknown users give 0, so a non-zero id shows the row was written.
		assertNotEquals(0L, userId.longValue());
		assertTrue(PersistenceHandler.isUserExists(USER));
		assertEquals(USER, PersistenceHandler.getUserName(userId));
		assertEquals("phtest@example.test", PersistenceHandler.getEmail(userId));
		assertNotNull(PersistenceHandler.getDefaultGroupId(userId), "a new user gets a default resource group");
		assertEquals(0L, PersistenceHandler.getUserId("phtest-nobody").longValue());
		// No audit table in the returned DataObject means no audit row exists for the user.
		assertFalse(PersistenceHandler.getObjects("Ptrx_UserAudit", "USERNAME", USER).containsTable("Ptrx_UserAudit"), "the audit of the new user is not written");
	}

	@Test
	void aUserImportedKeepsItsTwoFactorSettingAndPhonesAndAnUpdateChangesThemAndItsPasswordWhileEachAuditMeetsTheLicence() throws Exception {
		// the settings after the names in the order CustomImportUsersAction passes them
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.addNewUser(USER, null, USER, "phtest@example.test", "Passw0rd!", "Strong",
				"Password User", "IT", "Here", 7272, "Ph", "Test", true, "phtest-rsa", null, "+1", "5550100", "12", "+44", "7700900", "mobile", "phtest-pf", null, null,
				"phtest-radius", false, null, null, 0L, 1L, 0L, null, 0L, true, "", false, false, false, 90L)));
		// The id is read after the refused call, because the call itself never returns.
		Long userId = PersistenceHandler.getUserId(USER);
		assertTrue(TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId));
		// The phone details come back in the order they were passed, with a trailing empty string.
		assertEquals(Arrays.asList("+1", "5550100", "12", "+44", "7700900", "mobile", ""), TwoFactorAuthUtils.getUserContactInfo(userId));
		assertEquals("phtest-radius", TwoFactorAuthUtils.getUserRADIUSLoginName(userId));
		assertEquals("phtest-rsa", TwoFactorAuthUtils.getUserRSALoginName(USER));

		// The update writes the new password and turns off two-factor authentication before its
		// own audit reaches the licence check.
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.updateUser(USER, null, USER, null, "N3w-passw0rd!", null, null, null, null, 7272,
				null, null, false)));
		assertFalse(TwoFactorAuthUtils.isTwoFactorEnabledForUser(userId));
		// The stored hash must equal the hex SHA-512 of the new password followed by the row's
		// salt. Otherwise the comparison yields false and the assertion fails.
		assertEquals(Boolean.TRUE, TestSchema.value("SELECT p.PASSWORD = encode(sha512(convert_to(? || p.SALT, 'UTF8')), 'hex') FROM AaaPassword p JOIN AaaAccPassword a ON a.PASSWORD_ID = p.PASSWORD_ID"
				+ " WHERE a.ACCOUNT_ID = ?", "N3w-passw0rd!", PersistenceHandler.getAaaAccountId(userId)), "the new password signs in");
	}

	@Test
	void anAccountEditedKeepsItsResetAndRecordingFlagsItsDNAndDormancyWhileItsAuditMeetsTheLicence() throws Exception {
		Long resourceId = addResource(RESOURCE);
		Long accountId = addAccount(resourceId, "root");
		// the settings after the resource name in the order PMPAPIAccountUtil.editAccountAPIAction passes them
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.updateAccount(accountId, "root", new String[] {null}, "test account", "", "",
				new HashMap<String, String>(), "127.0.0.1", "admin", RESOURCE, new String[0], "on", null, "off", "CN=root,DC=example,DC=test", null, "on", "off", "off", "on", "off",
				"on", "off", "off", "phtest-client", new JSONObject(), "on", "off")));

		// The distinguished name passed among the settings is written before the refusal and read
		// back unchanged.
		assertEquals("CN=root,DC=example,DC=test", ResourceUtils.getLdapDistName(accountId));
		assertEquals(Boolean.FALSE, PersistenceHandler.getObjects("Ptrx_AccountProperties", "ACCOUNTID", accountId).getFirstValue("Ptrx_AccountProperties", "ISRESETALLOWED"),
				"password resets turned off: a dormant account");
		// The flag columns checked below were set from the "on"/"off" settings before the audit
		// was refused.
		Row account = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId).getFirstRow("Ptrx_Account");
		assertEquals(Boolean.TRUE, account.get("RESTARTSERVICE"));
		assertEquals(Boolean.FALSE, account.get("RESETLOCALSERVICE"));
		assertEquals(Boolean.TRUE, account.get("RECORDRDPSESSION"));
		assertEquals(Boolean.TRUE, account.get("RESETSERVICE"));
		assertEquals(Boolean.TRUE, account.get("WEB_SESSION_RECORDING"));
		// The client value passed near the end of the settings is stored in SECRETID.
		assertEquals("phtest-client", account.get("SECRETID"));
	}

	@Test
	void theRestApiGetsEachAccountsResultAsJson() throws Exception {
		Long resourceId = addResource(RESOURCE);
		addAccount(resourceId, "root");
		// as PMPAPIAccountUtil passes an account already there: index 0 unused, isRestApi (the 13th setting) true
		String result = PersistenceHandler.addAccounts(String.valueOf(resourceId), RESOURCE, new String[] {"true"}, new String[] {null, "root"}, new String[] {null, "x"},
				new String[2], new String[2], new String[2], new String[2], "admin", "127.0.0.1", new HashMap<String, String>(), new HashMap<String, String>(),
				new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>(), null, new String[2], new HashMap<String, String>(),
				new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>(), true);
		// The REST form returns JSON keyed by login name. "root" already exists, so its entry is
		// the localized modification-failed message.
		assertEquals(I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed"), new JSONObject(result).getString("root"));
	}

	@Test
	void aUserAuditAndAResourceAuditMeetTheLicenceAndWriteNoRow() throws Exception {
		// Both audit writers stop at the licence check; the two lookups below show neither left a
		// row.
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.userAudit("phtest-group", "admin", "127.0.0.1", "User Group Modified", "because")));
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.resourceAudit(RESOURCE, "root", "admin", "127.0.0.1", "Password Retrieved", "to log in")));

		assertFalse(PersistenceHandler.getObjects("Ptrx_UserAudit", "USERNAME", "phtest-group").containsTable("Ptrx_UserAudit"));
		assertFalse(PersistenceHandler.getObjects("Ptrx_UserAudit", "RESOURCENAME", RESOURCE).containsTable("Ptrx_UserAudit"));
	}

	@Test
	void deletingAnAccountRemovesItAndItsPasswordOnlyThenItsAuditMeetsTheLicence() throws Exception {
		Long resourceId = addResource(RESOURCE);
		Long rootId = addAccount(resourceId, "root");
		Long guestId = addAccount(resourceId, "guest");
		Long rootPasswdId = PersistenceHandler.getPasswordId(rootId);

		// Only root is passed. Its rows are removed before the audit that follows reaches the
		// licence check.
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> PersistenceHandler.deleteAccounts(new String[] {String.valueOf(rootId)}, "admin", "127.0.0.1")));

		assertNull(PersistenceHandler.getAccountId(resourceId, "root"));
		// The stored password goes with the account, found by the PASSWDID captured before the
		// delete.
		assertFalse(PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", rootPasswdId).containsTable("Ptrx_PassBasedAuthen"));
		assertEquals(guestId, PersistenceHandler.getAccountId(resourceId, "guest"));
		assertTrue(PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", PersistenceHandler.getPasswordId(guestId)).containsTable("Ptrx_PassBasedAuthen"));
		// Deleting accounts never removes their resource.
		assertEquals(resourceId, PersistenceHandler.getResourceId(RESOURCE, null));
	}

	/** Its user audit keeps the name but no longer the ids (the job the deletion posts). */
	@Test
	void theComplianceStatusAsAccountsStoreItIsTheOneTheCountsRead() throws Exception {
		// Baselines are read first because the database may already hold non-compliant accounts.
		// The test then expects each count to rise by exactly one.
		NonCompliantPasswordCount bell = new NonCompliantPasswordCount("PasswordPolicyViolation");
		long bellCount = bell.getTotalCount(1L);
		int dashboardCount = PMPUtils.getNonCompliantPasswords();
		Long accountId = addAccount(addResource(RESOURCE), "root");
		// the status an added or changed password gets (its text is read where the password is encrypted, behind the licence check)
		TestSchema.update("UPDATE Ptrx_Account SET COMPLIANTSTATUS = ? WHERE ACCOUNTID = ?", I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant"), accountId);
		assertEquals(dashboardCount + 1, PMPUtils.getNonCompliantPasswords());
		assertEquals(bellCount + 1, bell.getTotalCount(1L));
	}

	@Test
	void theAgentPortIsThePortOfTheTwoWayAgentFoundByResourceOrDnsName() throws Exception {
		Long twoWay = addResource(RESOURCE);
		Long oneWay = addResource(RESOURCE + "-oneway");
		try {
			// Agent 990901 is two-way, with port 7373, and belongs to the first resource. Agent
			// 990902 is one-way, with no port, and belongs to the second.
			TestSchema.update("INSERT INTO Ptrx_ResourceAgentPort (AGENT_ID, RESOURCEID, PORT, ISONEWAYAGENT) VALUES (990901, ?, '7373', false), (990902, ?, NULL, true)", twoWay, oneWay);
			// The DNS name from addResource finds the agent both with the resource id and without
			// it.
			assertEquals("7373", PersistenceHandler.getAgentPort(RESOURCE + ".example.test", null, twoWay));
			assertEquals("7373", PersistenceHandler.getAgentPort(RESOURCE + ".example.test", null, null));
			assertNull(PersistenceHandler.getAgentPort(RESOURCE + "-oneway.example.test", null, oneWay), "a one-way agent has no port to open");
			assertNull(PersistenceHandler.getAgentPort("phtest-unknown.example.test", null, null));
		} finally {
			// clean() does not cover agent ports, so they are removed here by their fixed ids.
			TestSchema.update("DELETE FROM Ptrx_ResourceAgentPort WHERE AGENT_ID IN (990901, 990902)");
		}
	}

	@Test
	void deletingAResourceRemovesItsAccountsAndLeavesOthers() throws Exception {
		Long resourceId = addResource(RESOURCE);
		Long otherId = addResource(RESOURCE + "-other");
		Long rootId = addAccount(resourceId, "root");
		Long passwdId = PersistenceHandler.getPasswordId(rootId);
		Long otherAccountId = addAccount(otherId, "root");
		// The audit row names the deleted resource and account. RETURNING gives its id so the row
		// can be checked after the delete.
		Object auditId = TestSchema.update("INSERT INTO Ptrx_UserAudit (RESOURCEID, ACCOUNTID, RESOURCENAME) VALUES (?, ?, ?) RETURNING AUDITID", resourceId, rootId, RESOURCE);

		assertTrue(PersistenceHandler.deleteResource(new Long[] {resourceId}, "127.0.0.1", "admin", false));
		// The audit ids are cleared by a job that runs later, so the test polls up to 50 times,
		// 100 ms apart, about 5 seconds in all. It stops once RESOURCEID reads 0.
		for (int i = 0; i < 50 && !Long.valueOf(0).equals(TestSchema.value("SELECT RESOURCEID FROM Ptrx_UserAudit WHERE AUDITID = ?", auditId)); i++) {
			Thread.sleep(100);
		}
		// Neither id is negative, so a sum of 0 means ACCOUNTID was cleared along with RESOURCEID.
		assertEquals(0L, TestSchema.value("SELECT RESOURCEID + ACCOUNTID FROM Ptrx_UserAudit WHERE AUDITID = ?", auditId));

		assertEquals(0L, PersistenceHandler.getResourceId(RESOURCE, null).longValue());
		assertEquals(0, PersistenceHandler.getRowCount("Ptrx_Account", "RESOURCEID", resourceId));
		assertFalse(PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", passwdId).containsTable("Ptrx_PassBasedAuthen"));
		// The other resource's account has the same login name and still remains.
		assertEquals(otherAccountId, PersistenceHandler.getAccountId(otherId, "root"));
		assertEquals(otherId, PersistenceHandler.getResourceId(RESOURCE + "-other", null));
	}

	@Test
	void editingAPolicyStoresItsCharacterRules() throws Exception {
		// The rule exists in both tables under one id, because the handler updates the Ptrx_ row
		// of an existing rule.
		Object ruleId = TestSchema.update("INSERT INTO AaaPasswordRule (NAME, MIN_LENGTH, MAX_LENGTH, EXP_AFTER) VALUES ('phtest-rule', 8, 20, 0) RETURNING PASSWDRULE_ID");
		try {
			TestSchema.update("INSERT INTO Ptrx_PasswordRule (PASSWDRULEID, NOOFLOWER) VALUES (?, 1)", ruleId);
			// The NOOFLOWER of 1 inserted above is expected to become 3, the value passed right
			// after the first "true".
			PersistenceHandler.PasswordRuleSetting((Long) ruleId, "phtest-rule", "d", 8, 20, "true", 3, 1, 1, 0, "true", "false", "false", 0, 0, "true", "");
			assertEquals(3, TestSchema.value("SELECT NOOFLOWER FROM Ptrx_PasswordRule WHERE PASSWDRULEID = ?", ruleId));
		} finally {
			// The Ptrx_ row is deleted before the AaaPasswordRule row it was keyed from, and this
			// happens even if the assertion fails.
			TestSchema.update("DELETE FROM Ptrx_PasswordRule WHERE PASSWDRULEID = ?", ruleId);
			TestSchema.update("DELETE FROM AaaPasswordRule WHERE PASSWDRULE_ID = ?", ruleId);
		}
	}
}
