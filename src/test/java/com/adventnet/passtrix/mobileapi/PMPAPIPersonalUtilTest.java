package com.adventnet.passtrix.mobileapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class PMPAPIPersonalUtilTest {

	@Test
	void pagingParametersAreCheckedInOrder() {
		PMPAPIPersonalUtil util = PMPAPIPersonalUtil.getInstance();
		assertEquals(9, util.personalLimitStartIndexSortOrderCheck(null, "0", null));
		assertEquals(9, util.personalLimitStartIndexSortOrderCheck("0", "0", null));
		assertEquals(10, util.personalLimitStartIndexSortOrderCheck("10", "-1", "ASC"));
		assertEquals(11, util.personalLimitStartIndexSortOrderCheck("10", "0", "UP"));
		assertEquals(0, util.personalLimitStartIndexSortOrderCheck("10", "0", "desc"));
	}

	@Test
	void ownershipAndPassphraseFailuresGetTheirStatusCodes() {
		JSONObject notOwned = PMPAPIPersonalUtil.getPersonalErrorMessage(5);
		assertFalse(notOwned.getBoolean("status"));
		assertEquals(51004, notOwned.getInt("statusCode"));
		assertEquals(Response.Status.FORBIDDEN, notOwned.get("httpResponseCode"));
		JSONObject wrongPassphrase = PMPAPIPersonalUtil.getPersonalErrorMessage(1);
		assertEquals(51000, wrongPassphrase.getInt("statusCode"));
		assertEquals(Response.Status.UNAUTHORIZED, wrongPassphrase.get("httpResponseCode"));
		assertEquals(51012, PMPAPIPersonalUtil.getPersonalErrorMessage(13).getInt("statusCode"));
	}
}
