package com.adventnet.passtrix.role.action;

import static com.adventnet.passtrix.client.controller.ViewDispatchPart2.assertStopsAtLicence;

import com.adventnet.passtrix.client.controller.ViewDispatchPart2;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The role submissions, through the web client dispatch; both meet the licence check. */
class RoleViewControllersPart2Test {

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
	void deletingACustomRoleStopsAtTheLicenceCheck() throws Exception {
		ViewDispatchPart2.view("DeleteCustomRole", DeleteCustomRole.class);
		assertStopsAtLicence(server.post("/DeleteCustomRole.ve", "ROLEID=970999"), DeleteCustomRole.class);
	}

	@Test
	void roleFilterSettingStopsAtTheLicenceCheck() throws Exception {
		ViewDispatchPart2.view("RoleFilter", RoleFilter.class);
		assertStopsAtLicence(server.post("/RoleFilter.ve", "x=1"), RoleFilter.class);
	}
}
