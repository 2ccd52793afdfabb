/*
 * Drives the directory password reset end to end. Each test starts a fresh in-memory directory
 * holding admin and alice, writes a matching resource with two accounts and their DNs, then asks
 * for alice's password to change. clean removes the rows before and after each test, matched by
 * their 'h11ldap' names, and the directory is shut down after each test. With no sync row naming
 * an account to bind with, the reset fails on missing credentials. With one, it fails because the
 * stored password cannot be read, and the directory keeps alice's old password.
 */
package com.adventnet.passtrix.remote.ldap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.api.RemotePasswordReset;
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

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A password reset through RemotePasswordReset (the directory reset) against an in-memory
 * directory on 127.0.0.1 and the local PostgreSQL with schema.sql; rows carry "h11ldap". The
 * account that binds has its password stored, but no encryption is configured here (no
 * conf/pmped.conf; its engine would start behind the licence check), so it cannot be read back.
 */
public class LDAPPasswordResetTest {

	/**
	 * Subquery giving the ids of the accounts of every 'h11ldap' resource; clean splices it into
	 * its deletes, so it has to run while those accounts still exist.
	 */
	private static final String OF_ACCOUNTS = "(SELECT accountid FROM ptrx_account WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename LIKE 'h11ldap%'))";

	/**
	 * A new server per test, shut down in stop.
	 */
	private InMemoryDirectoryServer directory;
	/**
	 * Generated id of the resource setUp writes; the tests put it into the reset request and the
	 * sync row.
	 */
	private Long resourceId;

	@BeforeAll
	static void applySchema() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	void setUp() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the system pick a free port on the loopback address; the tests read it back
		// with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		directory = new InMemoryDirectoryServer(config);
		// The base entry goes in first, because the directory accepts an entry only under a parent
		// that already exists.
		directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		directory.add("dn: cn=admin,dc=example,dc=com", "objectClass: person", "cn: admin", "sn: admin", "userPassword: Admin#1");
		directory.add("dn: cn=alice,dc=example,dc=com", "objectClass: person", "cn: alice", "sn: alice", "userPassword: Alice#1");
		directory.startListening();

		// Rows left by an earlier run are removed before the new ones are written, so the resource
		// name is not repeated.
		clean();
		// the directory resource with its two accounts and their DNs, as plain rows
		DataObject rows = PersistenceHandler.getNewDO();
		Row resource = new Row("Ptrx_Resource");
		resource.set("RESOURCENAME", "h11ldap-directory");
		resource.set("IPADDRESS", "127.0.0.1");
		rows.addRow(resource);
		for (String name : new String[] { "admin", "alice" }) {
			Row password = new Row("Ptrx_Password");
			Row stored = new Row("Ptrx_PassBasedAuthen");
			// The rows are linked through the id values the unsaved rows hold; all of them go into
			// one DataObject and are written by the single update below.
			stored.set("PASSWDID", password.get("PASSWDID"));
			stored.set("PASSWORD", "stored-" + name);
			Row account = new Row("Ptrx_Account");
			account.set("RESOURCEID", resource.get("RESOURCEID"));
			account.set("LOGINNAME", name);
			account.set("PASSWDID", password.get("PASSWDID"));
			Row dn = new Row("Ptrx_LDAPAccountDN");
			dn.set("ACCOUNTID", account.get("ACCOUNTID"));
			dn.set("DISTINGUISHEDNAME", "cn=" + name + ",dc=example,dc=com");
			rows.addRow(password);
			rows.addRow(stored);
			rows.addRow(account);
			rows.addRow(dn);
		}
		// The resource id is generated on write, so it is read from the DataObject the update
		// hands back.
		resourceId = (Long) PersistenceHandler.update(rows).getFirstValue("Ptrx_Resource", "RESOURCEID");
	}

	@AfterEach
	void stop() throws Exception {
		// The directory stops, dropping its open connections, before the rows are removed.
		directory.shutDown(true);
		clean();
	}

	private static void clean() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ptrx_resourcesync WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename LIKE 'h11ldap%')");
			st.execute("DELETE FROM ptrx_ldapaccountdn WHERE accountid IN " + OF_ACCOUNTS);
			// The stored passwords and password rows are found through the accounts' PASSWDID, so
			// both deletes must come before the accounts go; the sync and DN rows, which point at
			// the resource and accounts, are removed first.
			st.execute("DELETE FROM ptrx_passbasedauthen WHERE passwdid IN (SELECT passwdid FROM ptrx_account WHERE accountid IN " + OF_ACCOUNTS + ")");
			st.execute("DELETE FROM ptrx_password WHERE passwdid IN (SELECT passwdid FROM ptrx_account WHERE accountid IN " + OF_ACCOUNTS + ")");
			st.execute("DELETE FROM ptrx_account WHERE accountid IN " + OF_ACCOUNTS);
			st.execute("DELETE FROM ptrx_resource WHERE resourcename LIKE 'h11ldap%'");
		}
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
	void aResetWithoutResetCredentialsReportsFailure() throws Exception {
		RemotePasswordReset reset = new LDAPPasswordReset();

		// No Ptrx_ResourceSync row exists yet, so no account is named to bind with and the reset
		// reports the credentials message.
		assertFalse(reset.changeRemotePassword(reset("Alice#2")));
		assertEquals(I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset"), reset.getErrorMessage());
	}

	@Test
	void aResetWhoseBindPasswordCannotBeReadReportsFailureAndChangesNothing() throws Exception {
		DataObject sync = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_ResourceSync");
		row.set("RESOURCEID", resourceId);
		// admin is named as the account that binds, and the in-memory directory's port is stored,
		// so the reset gets as far as needing admin's stored password.
		row.set("ACCOUNTID", PersistenceHandler.getAccountId(resourceId, "admin"));
		row.set("PORT", Long.valueOf(directory.getListenPort()));
		row.set("PROMPTS", "");
		row.set("DOMAINNAME", "OpenLDAP");
		sync.addRow(row);
		PersistenceHandler.update(sync);
		RemotePasswordReset reset = new LDAPPasswordReset();

		assertFalse(reset.changeRemotePassword(reset("Alice#3")));
		assertNotNull(reset.getErrorMessage());
		// A separate connection shows nothing changed: binding with the new password fails and the
		// old one still works.
		try (LDAPConnection check = new LDAPConnection("127.0.0.1", directory.getListenPort())) {
			assertThrows(Exception.class, () -> check.bind("cn=alice,dc=example,dc=com", "Alice#3"));
			assertDoesNotThrow(() -> check.bind("cn=alice,dc=example,dc=com", "Alice#1"));
		}
	}
}
