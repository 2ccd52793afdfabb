/*
 * Inserts two identity provider rows, registers the view SamlIdpVc2 with SamlTableController and a
 * query selecting ACCESS_URL, then fetches the table through the WebDispatch extension. The test
 * passes only if the serverId parameter narrows the result to the asked server's single row.
 */
package com.adventnet.passtrix.saml.client;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.WebDispatch;

import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The identity provider table, through the web client dispatch. */
class SamlTableControllerTest {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@AfterAll
	static void stop() throws Exception {
		// Removes both inserted ids once every test in the class has run.
		update("DELETE FROM ptrx_samlserverinfo WHERE server_id IN (970501, 970502)");
	}

	@Test
	void identityProviderTableShowsOnlyTheAskedServer() throws Exception {
		update("INSERT INTO ptrx_samlserverinfo (server_id, access_url) VALUES (970501, 'https://idp-a.vc2.test'), (970502, 'https://idp-b.vc2.test')");
		WebDispatch.queryView("SamlIdpVc2", SamlTableController.class, () -> {
			SelectQuery q = new SelectQueryImpl(new Table("Ptrx_SamlServerInfo"));
			q.addSelectColumn(new Column("Ptrx_SamlServerInfo", "ACCESS_URL"));
			return q;
		});
		JSONArray rows = server.table("/SamlIdpVc2.cc?serverId=970501").getJSONArray("rows");
		assertEquals(1, rows.length());
		// Reads the first cell of the first row, which is the only selected column.
		assertEquals("https://idp-a.vc2.test", rows.getJSONArray(0).getJSONObject(0).get("VALUE"));
	}
}
