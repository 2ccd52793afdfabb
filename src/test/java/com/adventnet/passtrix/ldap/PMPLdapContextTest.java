package com.adventnet.passtrix.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

/**
 * Lookups of a domain, against an in-memory directory on 127.0.0.8 at the plain LDAP port 389 that
 * the context always dials.
 */
class PMPLdapContextTest {

	@Test
	void lookupsOfOneContextLeaveNoConnectionOpenOnceTheirResultsAreRead() throws Exception {
		List<String> log = new ArrayList<String>();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "Admin#1");
		// A null schema turns off schema checking, so the group entry's attributes need no schema
		// definitions.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.8"), 389, null));
		config.setAccessLogHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// The server calls the handler from its own threads while the test thread reads
				// the list, so both sides synchronize on it.
				synchronized (log) {
					log.add(record.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: cn=Admins,dc=example,dc=com", "objectClass: top", "objectClass: group", "cn: Admins",
				"sAMAccountName: Admins", "member: cn=Ann,dc=example,dc=com");
		directory.startListening();
		try {
			PMPLdapContext pContext = new PMPLdapContext("example.com", "127.0.0.8", "admin", "Admin#1", false);
			pContext.setFQUserName("cn=admin,dc=example,dc=com");
			pContext.setBaseDN("dc=example,dc=com");
			pContext.createLdapContext();
			// Both search results are read in full before the open connections are counted.
			assertEquals(Arrays.asList("Admins"), pContext.getPropertyListFromDomain(pContext.getNamingEnumeration("(objectClass=group)"), "sAMAccountName"));
			assertEquals(Arrays.asList("cn=Ann,dc=example,dc=com"), pContext.getPropertyListFromDomain(pContext.getNamingEnumeration("(sAMAccountName=Admins)"), "member"));

			// Disconnects can be logged shortly after the results are read, so the count is taken
			// again every 50 ms for up to 5000 ms before the assertion.
			long deadline = System.currentTimeMillis() + 5000;
			long open;
			do {
				Thread.sleep(50);
				synchronized (log) {
					// Open connections are CONNECT lines minus DISCONNECT lines; for example, 2
					// connects and 2 disconnects give 0.
					open = log.stream().filter(m -> m.contains("] CONNECT ")).count() - log.stream().filter(m -> m.contains("] DISCONNECT ")).count();
				}
			} while (open != 0 && System.currentTimeMillis() < deadline);
			assertEquals(0, open);
		} finally {
			// shutDown(true) also closes client connections that are still open, so the listener
			// stops even after a failed assertion.
			directory.shutDown(true);
		}
	}
}
