package com.adventnet.passtrix.domainaccounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.client.controller.ViewDispatchPart2;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The domain account discovery dialogs, through the web client dispatch. */
class DiscoverDomainAccountsControllerPart2Test {

	private static ViewDispatchPart2 server;

	@BeforeAll
	static void start() throws Exception {
		server = ViewDispatchPart2.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void scheduleToggleDialogIsEnabledOnlyForAdminStatusThree() throws Exception {
		ViewDispatchPart2.view("EnableOrDisableDomainAccountsSchedule", DiscoverDomainAccountsController.class);
		JSONObject on = server.get("/EnableOrDisableDomainAccountsSchedule.cc?instanceId=970301&adminStatus=3").json();
		assertTrue(on.getBoolean("isEnabled"));
		assertEquals("970301", on.getString("instanceId"));
		assertEquals("components/domain-account-schedule-enable-disable", on.getString("layoutName"));
		assertFalse(server.get("/EnableOrDisableDomainAccountsSchedule.cc?instanceId=970301&adminStatus=4").json().getBoolean("isEnabled"));
	}
}
