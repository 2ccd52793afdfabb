package com.adventnet.passtrix.zerotrust;

import static com.adventnet.passtrix.client.action.ActionDispatch.assertLicenceRefused;
import static com.adventnet.passtrix.client.action.ActionDispatch.update;
import static com.adventnet.passtrix.client.action.ActionDispatch.value;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.client.action.ActionDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The zero trust action of the web client. */
class ZeroTrustActionsTest {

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
	void deleteSigninTimeDeletesTheSignInHoursThenMeetsTheLicenceAtItsAudit() throws Exception {
		Object id = update("INSERT INTO ptrx_logontimeconfig (usergroup_id, logontime, enabled) VALUES (?, ?, true) RETURNING config_id", 1L, "09:00-17:00");
		try {
			assertLicenceRefused(web.post("/DeleteSigninTime.do", "CONFIG_ID=" + id));
			assertNull(value("SELECT config_id FROM ptrx_logontimeconfig WHERE config_id = ?", id));
		} finally {
			update("DELETE FROM ptrx_logontimeconfig WHERE config_id = ?", id);
		}
	}
}
