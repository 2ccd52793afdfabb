/*
 * Posts LDAP import forms to /LDAPImport.ve through the WebDispatch server. The first form has a
 * control character in the bind password and must fail without adding a sync-details row. The
 * second runs against an in-memory UnboundID directory on the loopback address that holds one
 * user, and must reach the licence refusal inside LDAPImport.
 */
package com.adventnet.passtrix.utils;

import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.passtrix.WebDispatch;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The LDAP import submission, through the web client dispatch. (LandingServerUtils, the other
 * view controller of this package, only inherits the base controller: the dispatch runs none of
 * its code.)
 */
class LDAPImportTest {

	/**
	 * The extension gives one dispatch server for the whole class; static so it is registered once
	 * and shared by both tests.
	 */
	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@Test
	void aBindPasswordWithControlCharactersIsRefusedBeforeAnyConnection() throws Exception {
		long before = (Long) value("SELECT count(*) FROM ptrx_ldapsyncdetails");
		// %01 puts the control character into the credential. The provider URL points at port 1 on
		// the loopback address, so no directory would answer even if a connection were tried.
		JSONObject reply = server.post("/LDAPImport.ve", "authOptions=manual&PROVIDERURL=ldap%3A%2F%2F127.0.0.1%3A1&SECURITYPRINCIPAL=cn%3Dadmin&SECURITYCREDENTIAL=pass%01word").json();
		assertFalse(reply.getBoolean("success"));
		// An unchanged row count shows the refused import saved nothing.
		assertEquals(before, value("SELECT count(*) FROM ptrx_ldapsyncdetails"));
	}

	/**
	 * A search filter as every directory takes it, with an equals sign: the import searches the
	 * directory and reaches its one user, where the default role it would get is read through the
	 * licensed edition.
	 */
	@Test
	void anImportWithAnEqualsSignInItsFilterReachesTheDirectorysUsers() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "Admin#1");
		// Port 0 lets the system pick a free port, which the form reads back through
		// getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		// The base entry is added before the user, which sits beneath it.
		directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		directory.add("dn: uid=alice,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: Smith");
		directory.startListening();
		try {
			String form = "authOptions=manual&ldapType=2&PROVIDERURL=" + encode("ldap://127.0.0.1:" + directory.getListenPort())
					+ "&SECURITYPRINCIPAL=" + encode("cn=admin,dc=example,dc=com") + "&SECURITYCREDENTIAL=" + encode("Admin#1")
					+ "&SEARCHSUBCONTEXT=" + encode("dc=example,dc=com") + "&SEARCHFILTER=" + encode("(objectClass=inetOrgPerson)")
					+ "&LOGINATTRIBUTE=uid&FIRSTNAME=cn&LASTNAME=sn&MAILATTRIBUTE=mail&DNATTRIBUTE=distinguishedName&TELNOATTRIBUTE=telephoneNumber&MOBNOATTRIBUTE=mobile";
			// Expects the refusal to come while LDAPImport handles the request, that is after the
			// directory was searched.
			WebDispatch.assertRefused(server.post("/LDAPImport.ve", form), LDAPImport.class);
		} finally {
			// Passing true also closes open connections, so the listener stops even if the import
			// left one open.
			directory.shutDown(true);
		}
	}

	/**
	 * Form-encodes each value in UTF-8, so characters such as =, :, /, #, parentheses and commas
	 * reach the controller as they were written.
	 */
	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
	}
}
