/*
 * Posts the custom role deletion and the role filter setting through the web dispatch, and expects
 * each to be refused at the licence check by its own controller class.
 */
package com.adventnet.passtrix.role.action;

import static com.adventnet.passtrix.WebDispatch.assertRefused;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The role submissions, through the web client dispatch; both meet the licence check. */
class RoleViewControllersTest {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@Test
	void deletingACustomRoleStopsAtTheLicenceCheck() throws Exception {
		assertRefused(server.post("/DeleteCustomRole.ve", "ROLEID=970999"), DeleteCustomRole.class);
	}

	@Test
	void roleFilterSettingStopsAtTheLicenceCheck() throws Exception {
		assertRefused(server.post("/RoleFilter.ve", "x=1"), RoleFilter.class);
	}
}
