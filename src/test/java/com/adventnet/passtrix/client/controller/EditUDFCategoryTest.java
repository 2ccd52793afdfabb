/*
 * Posts a rename of a category row stored with userid 1 to EditUDFCategory.do and checks that the
 * request is refused and the stored name is unchanged; the row is deleted in finally, whether or
 * not the assertions pass.
 */
package com.adventnet.passtrix.client.controller;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The action of this package, EditUDFCategory (joined to its URL in the program's
 * client-mappings.properties, since the dispatch looks for actions only in the action packages).
 */
class EditUDFCategoryTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();

	@Test
	void renamingAnotherUsersCategoryMeetsTheLicenceAtTheForbiddenAuditAndKeepsItsName() throws Exception {
		Object id = update("INSERT INTO ptrx_udfaccounts (accname, userid) VALUES (?, ?) RETURNING udfaccountid", "epa-category", 1L);
		try {
			// The form carries the row id, its current name and the new name the request asks for.
			assertRefused(web.post("/EditUDFCategory.do", "UDFACCOUNTID=" + id + "&oldACCNAME=epa-category&ACCNAME=epa-renamed"));
			assertEquals("epa-category", value("SELECT accname FROM ptrx_udfaccounts WHERE udfaccountid = ?", id));
		} finally {
			update("DELETE FROM ptrx_udfaccounts WHERE udfaccountid = ?", id);
		}
	}
}
