package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs PersistenceHandler against the local PostgreSQL of security.properties with schema.sql
 * applied (its first data gives the Linux type and the Strong policy); rows of this test carry
 * the "phtest" prefix and are removed before each test.
 */
public class PersistenceHandlerTest {

	private static final String RESOURCE = "phtest-server";
	private static final String USER = "phtest-user";

	private static Connection connection() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = PersistenceHandlerTest.class.getResourceAsStream("/security.properties")) {
			settings.load(in);
		}
		String url = "jdbc:postgresql://" + System.getProperty("db.host", settings.getProperty("db.host")) + ":"
				+ System.getProperty("db.port", settings.getProperty("db.port")) + "/" + System.getProperty("db.name", settings.getProperty("db.name"));
		return DriverManager.getConnection(url, System.getProperty("db.user", settings.getProperty("db.user")), System.getProperty("db.password", settings.getProperty("db.password")));
	}

	@BeforeAll
	static void createTables() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	void clean() throws Exception {
		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Ptrx_Account WHERE RESOURCEID IN (SELECT RESOURCEID FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'phtest%')");
			st.execute("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'phtest%'");
			st.execute("DELETE FROM Ptrx_UserAudit WHERE RESOURCENAME LIKE 'phtest%' OR USERNAME LIKE 'phtest%'");
			st.execute("DELETE FROM Ptrx_ResourceGroup WHERE USERID IN (SELECT USER_ID FROM AaaLogin WHERE NAME LIKE 'phtest%')");
			st.execute("DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME LIKE 'phtest%')");
			try (PreparedStatement ps = c.prepareStatement("DELETE FROM Ptrx_AuditConfiguration WHERE OPERATION_TYPE IN (?, ?, ?, ?)")) {
				ps.setString(1, AuditConstants.accountAdded);
				ps.setString(2, AuditConstants.accountDeleted);
				ps.setString(3, AuditConstants.passwordRetrieved);
				ps.setString(4, AuditConstants.userGroupModified);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO Ptrx_AuditConfiguration (OPERATION_TYPE, AUDIT_TYPE, ISAUDIT) VALUES (?, ?, TRUE)")) {
				for (String[] conf : new String[][] {{AuditConstants.accountAdded, "ResourceAudit"}, {AuditConstants.accountDeleted, "ResourceAudit"},
						{AuditConstants.passwordRetrieved, "ResourceAudit"}, {AuditConstants.userGroupModified, "UserAudit"}}) {
					ps.setString(1, conf[0]);
					ps.setString(2, conf[1]);
					ps.executeUpdate();
				}
			}
		}
	}

	/** Adds the test resource of type Linux and returns its id. */
	private static Long addResource(String name) throws Exception {
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row resource = new Row("Ptrx_Resource");
		resource.set("RESOURCENAME", name);
		resource.set("IPADDRESS", name + ".example.test");
		dataObject.addRow(resource);
		dataObject = PersistenceHandler.update(dataObject);
		Long resourceId = (Long) dataObject.getFirstRow("Ptrx_Resource").get("RESOURCEID");
		DataObject type = PersistenceHandler.getNewDO();
		Row member = new Row("Ptrx_ResourceSystemMembers");
		member.set("RESOURCEID", resourceId);
		member.set("OSID", PersistenceHandler.getOsId("Linux"));
		type.addRow(member);
		PersistenceHandler.update(type);
		return resourceId;
	}

	private static String addAccount(Long resourceId, String name, String password) throws Exception {
		return PersistenceHandler.addAccounts(String.valueOf(resourceId), RESOURCE, null, new String[] {"", name}, new String[] {"", password},
				new String[] {"", "Strong"}, new String[] {"", "test account"}, new String[2], new String[2], "admin", "127.0.0.1", new HashMap<String, String>());
	}

	@Test
	void resourceWithAccountIsReadBackByNameAndIdWithItsPasswordDecrypted() throws Exception {
		Long resourceId = addResource(RESOURCE);
		assertEquals("SUCCESS", addAccount(resourceId, "root", "S3cret!pass"));

		assertEquals(resourceId, PersistenceHandler.getResourceId(RESOURCE, null));
		assertEquals(RESOURCE, PersistenceHandler.getResourceName(resourceId));
		assertEquals("Linux", PersistenceHandler.getOSType(resourceId));
		assertEquals(RESOURCE + ".example.test", PersistenceHandler.getDNSName(resourceId));
		Long accountId = PersistenceHandler.getAccountId(resourceId, "ROOT");
		assertNotNull(accountId, "account names match whatever their case");
		assertEquals(accountId, PersistenceHandler.getResourceId(RESOURCE, "root"), "with an account name the account's id comes back");

		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		assertEquals("S3cret!pass", PersistenceHandler.getPassword(passwdId));
		String stored = (String) PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", passwdId).getFirstRow("Ptrx_PassBasedAuthen").get("PASSWORD");
		assertNotEquals("S3cret!pass", stored, "the password is stored encrypted");
		assertEquals("root", PersistenceHandler.getAccountName(passwdId)[0]);
	}

	@Test
	void addingAnAccountTwiceIsRefused() throws Exception {
		Long resourceId = addResource(RESOURCE);
		assertEquals("SUCCESS", addAccount(resourceId, "root", "first"));
		assertNotEquals("SUCCESS", addAccount(resourceId, "Root", "second"));
		assertEquals("first", PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(PersistenceHandler.getAccountId(resourceId, "root"))));
	}

	@Test
	void changedPasswordIsStoredEncryptedAndReadBack() throws Exception {
		Long resourceId = addResource(RESOURCE);
		addAccount(resourceId, "root", "old-pass");
		assertTrue(PersistenceHandler.ChangePassword("root", RESOURCE, "old-pass", "new-pass", "", "admin", "127.0.0.1"));
		assertEquals("new-pass", PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(PersistenceHandler.getAccountId(resourceId, "root"))));
		assertFalse(PersistenceHandler.ChangePassword("nobody", RESOURCE, null, "x", "", "admin", "127.0.0.1"), "an unknown account is not changed");
	}

	@Test
	void userAddedIsFound() throws Exception {
		String result = PersistenceHandler.addNewUser(USER, USER, "phtest@example.test", "Passw0rd!", "Strong", "Administrator", "IT", "Here", 7272, "Ph", "Test");
		assertEquals("SUCCESS", result);
		Long userId = PersistenceHandler.getUserId(USER);
		assertNotEquals(0L, userId.longValue());
		assertTrue(PersistenceHandler.isUserExists(USER));
		assertEquals(USER, PersistenceHandler.getUserName(userId));
		assertEquals("phtest@example.test", PersistenceHandler.getEmail(userId));
		assertNotNull(PersistenceHandler.getDefaultGroupId(userId), "a new user gets a default resource group");
		assertEquals(0L, PersistenceHandler.getUserId("phtest-nobody").longValue());
	}

	@Test
	void userAuditAndResourceAuditAreWrittenAndReadBack() throws Exception {
		Long resourceId = addResource(RESOURCE);
		addAccount(resourceId, "root", "pw");
		PersistenceHandler.userAudit("phtest-group", "admin", "127.0.0.1", AuditConstants.userGroupModified, "because");
		PersistenceHandler.resourceAudit(RESOURCE, "root", "admin", "127.0.0.1", AuditConstants.passwordRetrieved, "to log in");

		Criteria userRow = new Criteria(new Column("Ptrx_UserAudit", "USERNAME"), "phtest-group", QueryConstants.EQUAL);
		Row user = PersistenceHandler.getObjects("Ptrx_UserAudit", userRow).getFirstRow("Ptrx_UserAudit");
		assertEquals("N/A", user.get("RESOURCENAME"));
		assertEquals("because", user.get("REASON"));
		assertEquals("127.0.0.1", user.get("IPADDRESS"));

		Criteria resourceRow = new Criteria(new Column("Ptrx_UserAudit", "RESOURCENAME"), RESOURCE, QueryConstants.EQUAL)
				.and(new Criteria(new Column("Ptrx_UserAudit", "REASON"), "to log in", QueryConstants.EQUAL));
		Row resource = PersistenceHandler.getObjects("Ptrx_UserAudit", resourceRow).getFirstRow("Ptrx_UserAudit");
		assertEquals("root", resource.get("LOGINNAME"));
		assertEquals("N/A", resource.get("USERNAME"), "a resource audit row is told from a user one by USERNAME N/A");
		assertEquals(resourceId, resource.get("RESOURCEID"));
		assertEquals(PersistenceHandler.getAccountId(resourceId, "root"), resource.get("ACCOUNTID"));
		assertEquals(AuditUtils.getAuditOperationTypeId(AuditConstants.passwordRetrieved), resource.get("OPERATIONTYPE"));
	}

	@Test
	void resourceAuditOfATypeSwitchedOffWritesNoRow() throws Exception {
		PersistenceHandler.resourceAudit(RESOURCE, "root", "admin", "127.0.0.1", "phtest-unconfigured-operation", "nothing");
		assertFalse(PersistenceHandler.getObjects("Ptrx_UserAudit", "REASON", "nothing").containsTable("Ptrx_UserAudit"));
	}

	@Test
	void deletingAnAccountRemovesItAndItsPasswordOnly() throws Exception {
		Long resourceId = addResource(RESOURCE);
		addAccount(resourceId, "root", "one");
		addAccount(resourceId, "guest", "two");
		Long rootId = PersistenceHandler.getAccountId(resourceId, "root");
		Long guestId = PersistenceHandler.getAccountId(resourceId, "guest");
		Long rootPasswdId = PersistenceHandler.getPasswordId(rootId);

		assertTrue(PersistenceHandler.deleteAccounts(new String[] {String.valueOf(rootId)}, "admin", "127.0.0.1"));

		assertNull(PersistenceHandler.getAccountId(resourceId, "root"));
		assertFalse(PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", rootPasswdId).containsTable("Ptrx_PassBasedAuthen"));
		assertEquals(guestId, PersistenceHandler.getAccountId(resourceId, "guest"));
		assertEquals("two", PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(guestId)));
		assertEquals(resourceId, PersistenceHandler.getResourceId(RESOURCE, null));
		assertEquals(1, PersistenceHandler.getRowCount("Ptrx_Account", "RESOURCEID", resourceId));
	}

	@Test
	void deletingAResourceRemovesItsAccountsAndLeavesOthers() throws Exception {
		Long resourceId = addResource(RESOURCE);
		Long otherId = addResource(RESOURCE + "-other");
		addAccount(resourceId, "root", "one");
		addAccount(otherId, "root", "two");

		assertTrue(PersistenceHandler.deleteResource(new Long[] {resourceId}, "127.0.0.1", "admin", false));

		assertEquals(0L, PersistenceHandler.getResourceId(RESOURCE, null).longValue());
		assertEquals(0, PersistenceHandler.getRowCount("Ptrx_Account", "RESOURCEID", resourceId));
		assertEquals("two", PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(PersistenceHandler.getAccountId(otherId, "root"))));
	}
}
