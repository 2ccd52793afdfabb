package com.adventnet.passtrix.workflow.approval.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class DeleteOrganizationRequestTest {

	private static long pending() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT count(*) FROM Ptrx_RequestDefinition WHERE REQUEST_TYPE = 'PENDING_ORGANIZATION_DELETE_COUNT'")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * A request to delete an organization waits for another administrator's approval; raising one
	 * reads its audit operation from the licensed edition, so it stops at the licence and nothing
	 * is stored.
	 */
	@Test
	void raisingADeleteRequestStopsAtTheLicenceBeforeItIsStored() throws Exception {
		TestSchema.apply();
		long before = pending();
		LicenceRefusal.assertRefusal(assertThrows(Throwable.class, () -> new DeleteOrganizationRequest(1L, 1L).createRequest()));
		assertEquals(before, pending());
	}
}
