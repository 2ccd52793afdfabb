package com.adventnet.passtrix.ldap.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.passtrix.TestSchema;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The directory connection of an LDAP domain, against in-memory directories on 127.0.0.1 and the
 * local PostgreSQL with schema.sql.
 */
class LDAPConnectorsTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@Test
	void aDomainWhosePrimaryServerAnswersDoesNotConnectToItsSecondaryServer() throws Exception {
		List<String> secondaryLog = new ArrayList<String>();
		InMemoryDirectoryServer primary = directory(null);
		InMemoryDirectoryServer secondary = directory(secondaryLog);
		try {
			LDAPDomain domain = new LDAPDomain();
			domain.ldapId = 990541L;
			domain.domainName = "example";
			domain.providerUrl = "ldap://127.0.0.1:" + primary.getListenPort();
			domain.secondaryProviderUrl = "ldap://127.0.0.1:" + secondary.getListenPort();
			domain.userName = "cn=admin,dc=example,dc=com";
			domain.password = "Admin#1";

			LDAPContextObject contextObj = LDAPConnectors.constructLdapContext(domain);
			try {
				assertNotNull(contextObj.getContext());
				assertEquals(0, contextObj.getStatus());
				assertEquals(new ArrayList<String>(), secondaryLog);
			} finally {
				if (contextObj.getContext() != null) {
					contextObj.getContext().close();
				}
			}
		} finally {
			primary.shutDown(true);
			secondary.shutDown(true);
		}
	}

	/** A directory with the admin bind; with a log, every request it gets is written there. */
	private static InMemoryDirectoryServer directory(List<String> log) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "Admin#1");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		if (log != null) {
			config.setAccessLogHandler(new Handler() {
				@Override
				public void publish(LogRecord record) {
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
		}
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.startListening();
		return directory;
	}
}
