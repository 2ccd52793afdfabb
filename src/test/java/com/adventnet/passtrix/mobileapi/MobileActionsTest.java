package com.adventnet.passtrix.mobileapi;

import static com.adventnet.passtrix.client.action.ActionDispatch.assertLicenceRefused;

import com.adventnet.passtrix.client.action.ActionDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mobile app's remote session actions, posted through the web client dispatch. */
class MobileActionsTest {

	private static ActionDispatch web;

	@BeforeAll
	static void start() throws Exception {
		com.adventnet.passtrix.TestSchema.apply();
		web = new ActionDispatch();
	}

	@AfterAll
	static void stop() throws Exception {
		web.stop();
	}

	@Test
	void mrdpActionMeetsTheLicenceCheckingTheUsersAutoLogonRole() throws Exception {
		assertLicenceRefused(web.post("/MRDPAction.do", "USERID=1&resourceId=1&accountId=1&OTPTOKEN=epa-token"));
	}

	@Test
	void mVirtualTerminalConnectionActionMeetsTheLicenceTellingTheMobileClient() throws Exception {
		assertLicenceRefused(web.post("/MVirtualTerminalConnectionAction.do", "AUTHTOKEN=epa-token&resourceId=1&accountId=1"));
	}
}
