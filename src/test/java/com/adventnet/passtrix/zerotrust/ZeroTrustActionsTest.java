/*
 * Posts to DeleteSigninTime.do through the WebDispatch extension. It checks that the sign-in hours
 * row is already gone when the action meets the licence refusal at its audit, so the refusal does
 * not undo the delete.
 */
package com.adventnet.passtrix.zerotrust;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The zero trust action of the web client. */
class ZeroTrustActionsTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();

	@Test
	void deleteSigninTimeDeletesTheSignInHoursThenMeetsTheLicenceAtItsAudit() throws Exception {
		// The row is inserted directly. Its generated config_id goes into the form body and is
		// used to check the deletion, and finally removes the row in case the action left it.
		Object id = update("INSERT INTO ptrx_logontimeconfig (usergroup_id, logontime, enabled) VALUES (?, ?, true) RETURNING config_id", 1L, "09:00-17:00");
		try {
			assertRefused(web.post("/DeleteSigninTime.do", "CONFIG_ID=" + id));
			assertNull(value("SELECT config_id FROM ptrx_logontimeconfig WHERE config_id = ?", id));
		} finally {
			update("DELETE FROM ptrx_logontimeconfig WHERE config_id = ?", id);
		}
	}
}
