/*
 * Renders one row through the domain account groups transformer and checks two cells: the
 * directory path column shows only the group's common name, and an admin status of 3 shows as
 * enabled.
 */
package com.adventnet.passtrix.domainaccounts.transformer;

import static com.adventnet.passtrix.client.transformer.TableRendering.cells;
import static com.adventnet.passtrix.client.transformer.TableRendering.request;
import static com.adventnet.passtrix.client.transformer.TableRendering.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DomainAccountTransformerTest {

	@Test
	void showsTheGroupOfItsDirectoryPathAndTheScheduleState() throws Exception {
		// Cells come back in the order of the column names given after the row.
		JSONObject[] c = cells("DomainAccountGroups", DomainAccountTransformer.class, request(), row("ADSPATH", "CN=Domain Admins,CN=Users,DC=corp", "ADMIN_STATUS", 3), "ADSPATH", "ADMIN_STATUS");
		assertEquals("Domain Admins", c[0].getString("VALUE"));
		assertEquals("Enabled", c[1].getString("VALUE"));
	}
}
