package com.adventnet.passtrix.mobileapi;

import static com.adventnet.passtrix.WebDispatch.assertRefused;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The mobile app's remote session actions, posted through the web client dispatch. */
class MobileActionsTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();

	@BeforeAll
	static void start() throws Exception {
		com.adventnet.passtrix.TestSchema.apply();
	}

	@Test
	void mrdpActionMeetsTheLicenceCheckingTheUsersAutoLogonRole() throws Exception {
		assertRefused(web.post("/MRDPAction.do", "USERID=1&resourceId=1&accountId=1&OTPTOKEN=epa-token"));
	}

	@Test
	void mVirtualTerminalConnectionActionMeetsTheLicenceTellingTheMobileClient() throws Exception {
		assertRefused(web.post("/MVirtualTerminalConnectionAction.do", "AUTHTOKEN=epa-token&resourceId=1&accountId=1"));
	}
}
