package com.adventnet.passtrix.ldap.controller.client;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The LDAP import table, through the web client dispatch. */
class LDAPTableControllerTest {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@AfterAll
	static void stop() throws Exception {
		update("DELETE FROM ptrx_ldapdomainimportdetails WHERE ldap_id IN (970601, 970602)");
		update("DELETE FROM ptrx_languagemapping WHERE baselanguage = 'vc2-base'");
	}

	@Test
	void importedDetailsShowOnlyTheChosenDomainInTheViewersLanguage() throws Exception {
		update("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) VALUES ('vc2-base', 1, 'vc2-one'), ('vc2-base', 2, 'vc2-two')");
		update("INSERT INTO ptrx_ldapdomainimportdetails (ldap_id, dn, language_id) VALUES (970601, 'cn=vc2-a', 1), (970602, 'cn=vc2-b', 1)");
		String rows = server.table("/LdapDomainImportedDetails.cc?ldapId=970601").getJSONArray("rows").toString();
		assertTrue(rows.contains("cn=vc2-a") && rows.contains("vc2-one"), rows);
		assertFalse(rows.contains("cn=vc2-b") || rows.contains("vc2-two"), rows);
	}
}
