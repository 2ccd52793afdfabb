package com.adventnet.passtrix.client.controller;

import static com.adventnet.passtrix.client.action.ActionDispatch.assertLicenceRefused;
import static com.adventnet.passtrix.client.action.ActionDispatch.update;
import static com.adventnet.passtrix.client.action.ActionDispatch.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.client.action.ActionDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The action of this package, EditUDFCategory (joined to its URL in the test's
 * client-mappings.properties, since the dispatch looks for actions only in the action packages).
 */
class EditUDFCategoryTest {

	private static ActionDispatch web;

	@BeforeAll
	static void start() throws Exception {
		TestSchema.apply();
		web = new ActionDispatch();
	}

	@AfterAll
	static void stop() throws Exception {
		web.stop();
	}

	@Test
	void renamingAnotherUsersCategoryMeetsTheLicenceAtTheForbiddenAuditAndKeepsItsName() throws Exception {
		Object id = update("INSERT INTO ptrx_udfaccounts (accname, userid) VALUES (?, ?) RETURNING udfaccountid", "epa-category", 1L);
		try {
			assertLicenceRefused(web.post("/EditUDFCategory.do", "UDFACCOUNTID=" + id + "&oldACCNAME=epa-category&ACCNAME=epa-renamed"));
			assertEquals("epa-category", value("SELECT accname FROM ptrx_udfaccounts WHERE udfaccountid = ?", id));
		} finally {
			update("DELETE FROM ptrx_udfaccounts WHERE udfaccountid = ?", id);
		}
	}
}
