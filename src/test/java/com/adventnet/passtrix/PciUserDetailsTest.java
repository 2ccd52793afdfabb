/*
 * Checks the invalid login view of the PCI user report. Setup makes sure an "Authentication
 * Failed" audit configuration exists and writes one audit row stamped now. The test then reads the
 * view over a window of one day on either side.
 */
package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The invalid login view of the PCI user report, read from the user audit of the local PostgreSQL
 * with schema.sql applied; its rows carry the "pudtest" reason.
 */
public class PciUserDetailsTest {

	/**
	 * Set only when setup inserted the configuration row, so clean removes nothing that was there
	 * before.
	 */
	private static Object addedConfId;

	@BeforeAll
	static void audit() throws Exception {
		TestSchema.apply();
		Object confId = TestSchema.value("SELECT conf_id FROM ptrx_auditconfiguration WHERE operation_type = 'Authentication Failed'");
		if (confId == null) {
			confId = addedConfId = TestSchema.update("INSERT INTO ptrx_auditconfiguration (operation_type) VALUES ('Authentication Failed') RETURNING conf_id");
		}
		// Clears rows left by an earlier run, which would raise the count above 1.
		TestSchema.update("DELETE FROM ptrx_useraudit WHERE reason = 'pudtest'");
		TestSchema.update("INSERT INTO ptrx_useraudit (username, operationtype, reason, lastaccessedtime) VALUES ('pudtest_user', ?, 'pudtest', now())", confId);
	}

	@AfterAll
	static void clean() throws Exception {
		TestSchema.update("DELETE FROM ptrx_useraudit WHERE reason = 'pudtest'");
		if (addedConfId != null) {
			TestSchema.update("DELETE FROM ptrx_auditconfiguration WHERE conf_id = ?", addedConfId);
		}
	}

	@Test
	void theInvalidLoginViewGivesItsMessageAndUserCountToTheCaller() throws Exception {
		long day = 24L * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		// The window runs from one day before now to one day after, so the row stamped now() falls
		// inside it.
		PciUserDetails details = new PciUserDetails("AuthFailed", "", new Date(now - day), new Date(now + day), null);
		details.getUserDetails(new Hashtable(), new Hashtable());
		assertEquals("Invalid login attempts in the", details.text);
		assertEquals(1, details.count);
	}
}
