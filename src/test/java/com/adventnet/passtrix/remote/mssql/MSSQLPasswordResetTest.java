/*
 * Checks that account discovery on a database server with no chosen discovery account stops early.
 * The sync row holds account id -1 and port 1433, and fetchMSSQLAccounts returns a table with
 * STATUS FAILURE and the missing-credentials text. Both rows are deleted afterwards, the sync row
 * before the resource it refers to.
 */
package com.adventnet.passtrix.remote.mssql;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.TestSchema;

import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class MSSQLPasswordResetTest {

	/** A database server whose discovery account is not chosen yet: discovery ends in the failure table that tells so. */
	@Test
	void discoveryWithoutItsAccountReportsTheMissingCredentials() throws Exception {
		TestSchema.apply();
		Object resourceId = update("INSERT INTO ptrx_resource (resourcename, ipaddress) VALUES (?, ?) RETURNING resourceid", "h6-mssql-disc", "h6-mssql-disc.example");
		// With account id -1 the resource has no discovery account, which is the case under test.
		update("INSERT INTO ptrx_resourcesync (resourceid, accountid, port) VALUES (?, -1, 1433)", resourceId);
		try {
			Properties props = new Properties();
			// RETURNING hands the id back as some Number, so it is turned into a long before it
			// goes into the request.
			props.put("RESOURCEID", ((Number) resourceId).longValue());
			props.put("DNSNAME", "h6-mssql-disc.example");
			props.put("LOGINUSER", "admin");
			props.put("IPADDRESS", "127.0.0.1");
			props.put("OSTYPE", "MS SQL server");
			props.put("ISPASSWDRESET", false);
			Hashtable result = new MSSQLPasswordReset().fetchMSSQLAccounts(props);
			assertEquals("FAILURE", result.get("STATUS"));
			assertEquals("Credentials for account discovery", result.get("ERRORTEXT"));
		} finally {
			update("DELETE FROM ptrx_resourcesync WHERE resourceid = ?", resourceId);
			update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
		}
	}
}
