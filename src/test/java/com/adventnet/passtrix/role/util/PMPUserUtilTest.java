/*
 * Reads the feature roles of user 1 from the schema's first data. The list holds AllUsers,
 * Settings and Admin_Title_Tab, and ChangeUserRoles is granted. The MSP organisation role,
 * personal passwords and an unknown name are not.
 */
package com.adventnet.passtrix.role.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.TestSchema;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The feature roles of schema.sql's first data, as the role checks read them for the first administrator (user 1, role Administrator). */
class PMPUserUtilTest {

	@BeforeAll
	static void createTables() throws Exception {
		TestSchema.apply();
	}

	@Test
	void theFirstAdministratorHasTheFeatureRolesOfItsRoleOnly() throws Exception {
		List<String> featureRoles = PMPUserUtil.getFeatureRolesOfUser(1L);
		// The supplier prints the whole list only when the check fails.
		assertTrue(featureRoles.contains("AllUsers") && featureRoles.contains("Settings") && featureRoles.contains("Admin_Title_Tab"), () -> "" + featureRoles);
		assertTrue(PMPUserUtil.isUserWithFeatureRole(1L, "ChangeUserRoles"));
		assertFalse(PMPUserUtil.isUserWithFeatureRole(1L, "MSPOrg_Manage"), "a build without MSP leaves the organisation managers' role out");
		assertFalse(PMPUserUtil.isUserWithFeatureRole(1L, "Personal"), "personal passwords are off until the setting turns them on");
		assertFalse(PMPUserUtil.isUserWithFeatureRole(1L, "NoSuchFeature"));
	}
}
