/*
 * Calls two PMPWebAPIRequestMethods handlers with requests built from parameter maps. One handler
 * stops at the licence check before it checks roles. The other rejects a blank command name with a
 * status-false JSON reply.
 */
package com.adventnet.passtrix;

import static com.adventnet.passtrix.client.transformer.TableRendering.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class PMPWebAPIRequestMethodsTest {

	/** The feature roles are read from the licensed edition: the role check stops at the licence. */
	@Test
	void roleCheckStopsAtTheLicence() {
		// An empty parameter map is enough, because the refusal happens before any parameter is
		// read.
		LicenceRefusal.assertRefusal(() -> PMPWebAPIRequestMethods.getAddAccessPolicyModel(request(Collections.emptyMap())));
	}

	@Test
	void requestWithoutItsParameterIsMalformed() throws Exception {
		// A cmdName of one space is treated as missing, so the reply carries the localized
		// invalid-input message.
		JSONObject json = PMPWebAPIRequestMethods.isCmdExists(request(Collections.singletonMap("cmdName", " ")));
		assertFalse(json.getBoolean("status"));
		assertEquals(I18NUserUtil.getMsg("java.webAPI.Invalid_input"), json.getString("message"));
	}
}
