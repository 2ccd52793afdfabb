package com.adventnet.passtrix.utils;

import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.passtrix.WebDispatch;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The LDAP import submission, through the web client dispatch. (LandingServerUtils, the other
 * view controller of this package, only inherits the base controller: the dispatch runs none of
 * its code.)
 */
class LDAPImportPart2Test {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@Test
	void aBindPasswordWithControlCharactersIsRefusedBeforeAnyConnection() throws Exception {
		long before = (Long) value("SELECT count(*) FROM ptrx_ldapsyncdetails");
		JSONObject reply = server.post("/LDAPImport.ve", "authOptions=manual&PROVIDERURL=ldap%3A%2F%2F127.0.0.1%3A1&SECURITYPRINCIPAL=cn%3Dadmin&SECURITYCREDENTIAL=pass%01word").json();
		assertFalse(reply.getBoolean("success"));
		assertEquals(before, value("SELECT count(*) FROM ptrx_ldapsyncdetails"));
	}
}
