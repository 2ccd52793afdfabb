/*
 * Checks the status codes validateRequestPasswordDetails gives for a bad reminder time and for bad
 * later-access windows; each failure comes back as a JSON object with status false and a
 * statusCode.
 */
package com.adventnet.passtrix.restapi.utils.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class AccessControlAPIUtilsTest {

	@Test
	void reminderMustBeAMultipleOfFive() throws Exception {
		// 7 is not a multiple of five, so the result is 42111.
		JSONObject result = AccessControlAPIUtils.validateRequestPasswordDetails(new JSONObject().put("REMINDERTIME", "7"));
		assertFalse(result.getBoolean("status"));
		assertEquals(42111, result.getInt("statusCode"));
	}

	@Test
	void laterAccessNeedsAValidWindow() throws Exception {
		// A later access with a start time but no end time gives 42106.
		assertEquals(42106, AccessControlAPIUtils.validateRequestPasswordDetails(new JSONObject().put("ACCESS", "later").put("STARTTIME", "01/01/2099 10:00")).getInt("statusCode"));
		// 31/02/2099 is not a real date, and this window gives 42102.
		assertEquals(42102, AccessControlAPIUtils.validateRequestPasswordDetails(new JSONObject().put("ACCESS", "later").put("STARTTIME", "31/02/2099 10:00").put("ENDTIME", "01/03/2099 10:00")).getInt("statusCode"));
		// A day three days ahead keeps the window in the future, so only the order is wrong: the
		// end at 09:00 is before the start at 10:00, which gives 42105.
		String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
		assertEquals(42105, AccessControlAPIUtils.validateRequestPasswordDetails(new JSONObject().put("ACCESS", "later").put("STARTTIME", day + " 10:00").put("ENDTIME", day + " 09:00")).getInt("statusCode"));
	}
}
