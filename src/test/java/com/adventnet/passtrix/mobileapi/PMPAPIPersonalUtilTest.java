package com.adventnet.passtrix.mobileapi;


import com.adventnet.passtrix.LicenceRefusal;

import org.junit.jupiter.api.Test;

public class PMPAPIPersonalUtilTest {

	/**
	 * The personal passwords' API messages are read with the licensed product's name, so the
	 * API's first check (the paging parameters) stops at the licence.
	 */
	@Test
	void personalPasswordChecksStopAtTheLicence() {
		LicenceRefusal.assertRefusal(() -> PMPAPIPersonalUtil.getInstance().personalLimitStartIndexSortOrderCheck("10", "0", "ASC"));
	}
}
