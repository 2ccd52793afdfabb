/*
 * Shows that a gateway counts as used for connections exactly while the connection mapping table
 * holds a row with its id: 990961 gets one row and 990962 gets none.
 */
package com.adventnet.passtrix.appgateway.general;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.TestSchema;

import org.junit.jupiter.api.Test;

/**
 * A gateway whose connection mapping holds rows carries sessions; rows of this test use gateway ids
 * 990961 and 990962.
 */
class AppGatewayMappingUtilsTest {

	@Test
	void aGatewayIsUsedForConnectionsOnlyWhileItHasConnectionRows() throws Exception {
		// The schema is applied before any row is written, and the finally block removes the added
		// row so a later run starts without it.
		TestSchema.apply();
		update("INSERT INTO Ptrx_AppGatewayConnectionResMapping (GATEWAYID, RESOURCEID, ACCOUNTID) VALUES (990961, 1, 1)");
		try {
			assertTrue(AppGatewayMappingUtils.isServerUsedForConnection(990961L));
			assertFalse(AppGatewayMappingUtils.isServerUsedForConnection(990962L));
		} finally {
			update("DELETE FROM Ptrx_AppGatewayConnectionResMapping WHERE GATEWAYID = 990961");
		}
	}
}
