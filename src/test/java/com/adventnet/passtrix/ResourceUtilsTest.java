/*
 * Tests two ResourceUtils calls on rows named "rutest". One checks that a resource is reported as
 * in use, with both messages filled, when a Ptrx_ActiveDirectoryInfo row points at its account.
 * The other checks that removing global ownership drops the globally given share and keeps a share
 * inserted by hand.
 */
package com.adventnet.passtrix;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * ResourceUtils against the local PostgreSQL of security.properties with schema.sql applied. Rows
 * carry "rutest" and are removed before and after each test.
 */
public class ResourceUtilsTest {

	/**
	 * Subquery for the ids of all test resources, shared by the cleanup deletes.
	 */
	private static final String OF_RESOURCES = "(SELECT RESOURCEID FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rutest%')";

	@BeforeAll
	static void createTables() throws Exception {
		TestSchema.apply();
	}

	/**
	 * Runs before and after each test, so rows from a failed run cannot skew the next one.
	 */
	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		update("DELETE FROM Ptrx_ActiveDirectoryInfo WHERE RESOURCEID IN " + OF_RESOURCES);
		update("DELETE FROM Ptrx_ResourceUser WHERE RESOURCEID IN " + OF_RESOURCES);
		// Passwords are found through their accounts, so they are deleted before the accounts. The
		// resources, which every subquery looks up by name, go last.
		update("DELETE FROM Ptrx_Password WHERE PASSWDID IN (SELECT PASSWDID FROM Ptrx_Account WHERE RESOURCEID IN " + OF_RESOURCES + ")");
		update("DELETE FROM Ptrx_Account WHERE RESOURCEID IN " + OF_RESOURCES);
		update("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rutest%'");
	}

	private static long resource(String name) throws Exception {
		return ((Number) update("INSERT INTO Ptrx_Resource (RESOURCENAME) VALUES (?) RETURNING RESOURCEID", name)).longValue();
	}

	@Test
	void aResourceWhoseAccountADomainSyncSignsInWithIsInUse() throws Exception {
		long resource = resource("rutest-dc");
		long password = ((Number) update("INSERT INTO Ptrx_Password (DESCRIPTION) VALUES ('rutest') RETURNING PASSWDID")).longValue();
		long account = ((Number) update("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDID) VALUES (?, 'rutest', ?) RETURNING ACCOUNTID", resource, password)).longValue();
		// A Ptrx_ActiveDirectoryInfo row pointing at the resource and its account is what the
		// in-use check is given to find.
		update("INSERT INTO Ptrx_ActiveDirectoryInfo (AD_ID, RESOURCEID, ACCOUNTID) VALUES (?, ?, ?)", 990890L, resource, account);

		HashMap used = ResourceUtils.isResourceUsedForSettings(resource);

		assertFalse(used.isEmpty());
		assertNotNull(used.get("MESSAGE"));
		assertNotNull(used.get("RESOURCETRANSFERMESSAGE"));
	}

	@Test
	void turningGlobalOwnershipOffKeepsTheSharesGivenByHand() throws Exception {
		long resource = resource("rutest-shared");
		long owner = 990850L, byHand = 990851L, global = 990852L;
		update("INSERT INTO Ptrx_ResourceUser (RESOURCEID, USERID, SHAREDUSERID, ACCESSTYPE) VALUES (?, ?, ?, 'complete')", resource, owner, byHand);
		// This call also covers byHand, who already holds the hand-made share, so the removal must
		// tell the two shares apart.
		ResourceUtils.giveResourceToUserFullAccessShare(java.util.Collections.singletonList(resource), java.util.Arrays.asList(byHand, global));

		ResourceUtils.removeGlobalOwnership(resource);

		assertEquals("complete", value("SELECT ACCESSTYPE FROM Ptrx_ResourceUser WHERE RESOURCEID = ? AND SHAREDUSERID = ?", resource, byHand));
		// The global user's share must be gone altogether, not just lowered.
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM Ptrx_ResourceUser WHERE RESOURCEID = ? AND SHAREDUSERID = ?", resource, global)).longValue());
	}
}
