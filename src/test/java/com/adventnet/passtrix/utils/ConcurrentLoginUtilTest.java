/*
 * Creates a Remote Connect mapping whose web session row has already been deleted, runs
 * invalidateStaleRemoteConnectSessions as the startup does, and checks that the add-on session's
 * auth key becomes Inactive and the mapping row is gone.
 */
package com.adventnet.passtrix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.TestSchema;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The startup cleanup of Remote Connect sessions (PassTrixService runs it at every start).
 */
class ConcurrentLoginUtilTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	/** A Remote Connect mapping whose web session row is already gone: its auth key is released and the mapping removed. */
	@Test
	void remoteConnectKeyWhoseWebSessionRowIsGoneIsReleased() throws Exception {
		// Inserting and then deleting a session yields an id known to have no row, which is the
		// stale case under test.
		long webSession = ((Number) TestSchema.update("INSERT INTO aaaaccsession (account_id, status) VALUES (1, 'ACTIVE') RETURNING session_id")).longValue();
		TestSchema.update("DELETE FROM aaaaccsession WHERE session_id = ?", webSession);
		// The offset keeps the add-on session id apart from the web session id.
		long addonSession = webSession + 1000000;
		TestSchema.update("INSERT INTO ptrx_sessionidmapping (addon_sessionid, client_type, web_sessionid) VALUES (?, 19, ?)", addonSession, webSession);
		// The key starts as Active, so "Inactive" afterwards can only come from the cleanup.
		TestSchema.update("INSERT INTO ptrx_mobileauthkey (loginstatus, session_id, userid) VALUES ('Active', ?, 1)", addonSession);
		ConcurrentLoginUtil.invalidateStaleRemoteConnectSessions();
		assertEquals("Inactive", TestSchema.value("SELECT loginstatus FROM ptrx_mobileauthkey WHERE session_id = ?", addonSession));
		assertEquals(0L, TestSchema.value("SELECT count(*) FROM ptrx_sessionidmapping WHERE addon_sessionid = ?", addonSession));
	}
}
