package com.adventnet.passtrix.remote.ldap;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A password reset through RemotePasswordReset (the directory reset) against an in-memory
 * directory on 127.0.0.1 and the local PostgreSQL with schema.sql; rows carry "h11ldap".
 */
public class LDAPPasswordResetTest {

	private InMemoryDirectoryServer directory;
	private Long resourceId;
	private Long adminId;

	private static Connection connection() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = LDAPPasswordResetTest.class.getResourceAsStream("/security.properties")) {
			settings.load(in);
		}
		String url = "jdbc:postgresql://" + System.getProperty("db.host", settings.getProperty("db.host")) + ":" + System.getProperty("db.port", settings.getProperty("db.port")) + "/"
				+ System.getProperty("db.name", settings.getProperty("db.name"));
		return DriverManager.getConnection(url, System.getProperty("db.user", settings.getProperty("db.user")), System.getProperty("db.password", settings.getProperty("db.password")));
	}

	@BeforeAll
	static void applySchema() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	void setUp() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		directory.add("dn: cn=admin,dc=example,dc=com", "objectClass: person", "cn: admin", "sn: admin", "userPassword: Admin#1");
		directory.add("dn: cn=alice,dc=example,dc=com", "objectClass: person", "cn: alice", "sn: alice", "userPassword: Alice#1");
		directory.startListening();

		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ptrx_resourcesync WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename LIKE 'h11ldap%')");
			st.execute("DELETE FROM ptrx_ldapaccountdn WHERE accountid IN (SELECT accountid FROM ptrx_account WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename LIKE 'h11ldap%'))");
			st.execute("DELETE FROM ptrx_account WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename LIKE 'h11ldap%')");
			st.execute("DELETE FROM ptrx_resource WHERE resourcename LIKE 'h11ldap%'");
		}
		ResourceDetails details = new ResourceDetails();
		details.setResourceName("h11ldap-directory");
		details.setDnsName("127.0.0.1");
		details.setResourceType("Linux");
		details.setLoginUser("admin");
		PersistenceHandler.addResource(details);
		resourceId = PersistenceHandler.getResourceId("h11ldap-directory", null);
		PersistenceHandler.addAccounts(resourceId.toString(), "h11ldap-directory", null, new String[] { "admin", "alice" }, new String[] { "Admin#1", "Alice#1" }, null, null, null, null, "admin", "localhost", null);
		adminId = PersistenceHandler.getAccountId(resourceId, "admin");
		Long aliceId = PersistenceHandler.getAccountId(resourceId, "alice");

		DataObject rows = PersistenceHandler.getNewDO();
		Row sync = new Row("Ptrx_ResourceSync");
		sync.set("RESOURCEID", resourceId);
		sync.set("ACCOUNTID", adminId);
		sync.set("PORT", Long.valueOf(directory.getListenPort()));
		sync.set("PROMPTS", "");
		sync.set("DOMAINNAME", "OpenLDAP");
		rows.addRow(sync);
		for (Object[] dn : new Object[][] { { adminId, "cn=admin,dc=example,dc=com" }, { aliceId, "cn=alice,dc=example,dc=com" } }) {
			Row row = new Row("Ptrx_LDAPAccountDN");
			row.set("ACCOUNTID", dn[0]);
			row.set("DISTINGUISHEDNAME", dn[1]);
			rows.addRow(row);
		}
		PersistenceHandler.update(rows);
	}

	@AfterEach
	void stop() {
		directory.shutDown(true);
	}

	private Properties reset(String newPassword) {
		Properties props = new Properties();
		props.put("RESOURCEID", resourceId);
		props.put("DNSNAME", "127.0.0.1");
		props.put("ACCOUNTNAME", "alice");
		props.put("NEWPASSWORD", newPassword);
		return props;
	}

	@Test
	void aResetTheDirectoryAcceptsReportsSuccess() throws Exception {
		boolean done = new LDAPPasswordReset().changeRemotePassword(reset("Alice#2"));

		assertTrue(done);
		try (LDAPConnection check = new LDAPConnection("127.0.0.1", directory.getListenPort())) {
			assertDoesNotThrow(() -> check.bind("cn=alice,dc=example,dc=com", "Alice#2"));
		}
	}

	@Test
	void aResetTheDirectoryRefusesReportsFailureAndChangesNothing() throws Exception {
		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("UPDATE ptrx_passbasedauthen SET password = (SELECT password FROM ptrx_passbasedauthen WHERE passwdid = (SELECT passwdid FROM ptrx_account WHERE accountid = "
					+ PersistenceHandler.getAccountId(resourceId, "alice") + ")) WHERE passwdid = (SELECT passwdid FROM ptrx_account WHERE accountid = " + adminId + ")");
		}
		LDAPPasswordReset reset = new LDAPPasswordReset();

		boolean done = reset.changeRemotePassword(reset("Alice#3"));

		assertFalse(done);
		assertNotNull(reset.getErrorMessage());
		try (LDAPConnection check = new LDAPConnection("127.0.0.1", directory.getListenPort())) {
			assertThrows(Exception.class, () -> check.bind("cn=alice,dc=example,dc=com", "Alice#3"));
		}
	}
}
