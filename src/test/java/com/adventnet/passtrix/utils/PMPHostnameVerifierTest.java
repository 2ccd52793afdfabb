/*
 * Checks that PMPHostnameVerifier accepts a host stored as a server alias in Ptrx_ServerInfo and
 * rejects any other host. The SSL session passed is null, and the row is inserted for the test and
 * deleted in finally.
 */
package com.adventnet.passtrix.utils;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.TestSchema;


import org.junit.jupiter.api.Test;

class PMPHostnameVerifierTest {

	/** A host of the deployment's own servers (as stored) passes; any other needs the platform's check, which it fails here. */
	@Test
	void onlyTheDeploymentsOwnServersSkipTheCertificateCheck() throws Exception {
		TestSchema.apply();
		update("INSERT INTO Ptrx_ServerInfo (SERVER_TYPE, SERVER_ALIAS, SERVER_PORT) VALUES ('secondary-sdms', 'peer.hv-test.example', 8282)");
		try {
			PMPHostnameVerifier verifier = new PMPHostnameVerifier();
			// The host differs from the stored alias only in case and still passes, so the match
			// ignores case.
			assertTrue(verifier.verify("Peer.HV-Test.example", null));
			assertFalse(verifier.verify("other.hv-test.example", null));
		} finally {
			update("DELETE FROM Ptrx_ServerInfo WHERE SERVER_ALIAS = 'peer.hv-test.example'");
		}
	}
}
