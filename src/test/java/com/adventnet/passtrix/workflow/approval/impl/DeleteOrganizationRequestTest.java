/*
 * Checks that raising a DeleteOrganizationRequest stops at the licence and leaves the count of
 * pending organization-delete definitions unchanged.
 */
package com.adventnet.passtrix.workflow.approval.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;


import org.junit.jupiter.api.Test;

class DeleteOrganizationRequestTest {

	private static Object pending() throws Exception {
		return TestSchema.value("SELECT count(*) FROM Ptrx_RequestDefinition WHERE REQUEST_TYPE = 'PENDING_ORGANIZATION_DELETE_COUNT'");
	}

	/**
	 * A request to delete an organization waits for another administrator's approval; raising one
	 * reads its audit operation from the licensed edition, so it stops at the licence and nothing
	 * is stored.
	 */
	@Test
	void raisingADeleteRequestStopsAtTheLicenceBeforeItIsStored() throws Exception {
		TestSchema.apply();
		Object before = pending();
		// Both the construction and createRequest run inside the lambda, so a refusal from either
		// one is accepted.
		LicenceRefusal.assertRefusal(() -> new DeleteOrganizationRequest(1L, 1L).createRequest());
		assertEquals(before, pending());
	}
}
