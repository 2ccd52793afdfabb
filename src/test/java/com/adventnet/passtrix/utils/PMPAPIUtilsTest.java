package com.adventnet.passtrix.utils;

import org.junit.jupiter.api.Test;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;

/**
 * The API's listing of one resource's accounts, up to the licence check (no licence is installed,
 * see LicenceRefusal).
 */
public class PMPAPIUtilsTest {

	@Test
	void theOverloadWithoutAClientTypeGetsPastItsClientType() {
		assertRefusal(() -> PMPAPIUtils.getResourceAccountListforApi(990801L, "ALLMYPASSWORD", 990801L, null, 0, 25, null, null, null));
	}
}
