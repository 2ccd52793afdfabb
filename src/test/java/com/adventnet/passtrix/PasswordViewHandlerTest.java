/*
 * Exercises the queries that the password view builds for criteria groups shared with a user. Each
 * test writes its groups, runs one PasswordViewHandler method and compares the result with ids it
 * inserted. The last two tests set PostgreSQL mode and execute the returned select through
 * TestSchema.value, so a query that PostgreSQL rejects fails the test.
 */
package com.adventnet.passtrix;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The criteria groups shared with a user, as the password view lists them. Runs against the
 * local PostgreSQL of security.properties with schema.sql applied. Rows carry "pvhtest".
 */
public class PasswordViewHandlerTest {

	/**
	 * Writes one "pvhtest" group owned by ownerId, its read-only share to sharedWith, a "contains"
	 * criteria on the resource name and a logic row whose query is the literal "true", then
	 * returns the new group id.
	 */
	private static long group(long ownerId, long sharedWith) throws Exception {
		long id = ((Number) update("INSERT INTO Ptrx_ResourceGroup (GROUPNAME, USERID) VALUES ('pvhtest', ?) RETURNING GROUPID", ownerId)).longValue();
		update("INSERT INTO Ptrx_ResGrpUser (GROUPID, SHAREDUSERID, ACCESSTYPE) VALUES (?, ?, 'readonly')", id, sharedWith);
		update("INSERT INTO Ptrx_CriteriaGroup (GROUPID, TABLENAME, CRITERIA, CRITERIAVALUE) VALUES (?, 'Ptrx_Resource@RESOURCENAME', 'contains', 'pvhtest')", id);
		update("INSERT INTO Ptrx_CriteriaGroupLogic (GROUPID, LOGICVALUE, CRITERIAQUERY) VALUES (?, '1', 'true')", id);
		return id;
	}

	@Test
	void aReadOnlyGroupAfterASuperAdminsGroupIsNotListedForManaging() throws Exception {
		TestSchema.apply();
		long user = 990901L, superAdmin = 990902L, owner = 990903L;
		// Marks the second id as a super admin, which is what sets its group apart from the
		// owner's group in the assertion.
		update("INSERT INTO Ptrx_SuperAdmin (USERID, ISSUPERADMIN) VALUES (?, true)", superAdmin);
		try {
			long superAdminsGroup = group(superAdmin, user);
			group(owner, user);
			// Both groups are read-only shares to the same user, and only the super admin's group
			// id may come back; a result that also carried the later group's id would not equal
			// it.
			assertEquals(String.valueOf(superAdminsGroup), PasswordViewHandler.getResGrpUserQuery(user, false, true));
		} finally {
			update("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME = 'pvhtest'");
			update("DELETE FROM Ptrx_SuperAdmin WHERE USERID = ?", superAdmin);
		}
	}

	@Test
	void theAccountSelectForAPasswordRunsOnPostgreSQL() throws Exception {
		TestSchema.apply();
		// This is a static flag, so it stays set for every later test in the same JVM.
		PersistenceHandler.isPGSQL = true;
		long user = 990911L, owner = 990912L, passwdId = 990913L;
		try {
			group(owner, user);
			long resource = ((Number) update("INSERT INTO Ptrx_Resource (RESOURCENAME) VALUES ('pvhtest') RETURNING RESOURCEID")).longValue();
			Object account = update("INSERT INTO Ptrx_Account (RESOURCEID, PASSWDID) VALUES (?, ?) RETURNING ACCOUNTID", resource, passwdId);
			// The select must give back the account written for passwdId on a resource that the
			// shared group takes in.
			assertEquals(account, value(PasswordViewHandler.getBaseQuery(user, false, passwdId)));
		} finally {
			update("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME = 'pvhtest'");
			update("DELETE FROM Ptrx_Account WHERE PASSWDID = ?", passwdId);
			update("DELETE FROM Ptrx_Resource WHERE RESOURCENAME = 'pvhtest'");
		}
	}

	@Test
	void theAccountSelectForAPasswordThroughAUserGroupRunsOnPostgreSQL() throws Exception {
		TestSchema.apply();
		PersistenceHandler.isPGSQL = true;
		long user = 990921L, owner = 990922L, userGroup = 990923L, passwdId = 990924L;
		try {
			long id = ((Number) update("INSERT INTO Ptrx_ResourceGroup (GROUPNAME, USERID) VALUES ('pvhtest', ?) RETURNING GROUPID", owner)).longValue();
			// Here the group reaches the user only through user group membership, with no direct
			// Ptrx_ResGrpUser share.
			update("INSERT INTO Ptrx_ResGrpUserGroup (GROUPID, USERGROUPID, ACCESSTYPE) VALUES (?, ?, 'readonly')", id, userGroup);
			update("INSERT INTO Ptrx_UserGroupMembers (USERGROUPID, USERID) VALUES (?, ?)", userGroup, user);
			update("INSERT INTO Ptrx_CriteriaGroup (GROUPID, TABLENAME, CRITERIA, CRITERIAVALUE) VALUES (?, 'Ptrx_Resource@RESOURCENAME', 'contains', 'pvhtest')", id);
			update("INSERT INTO Ptrx_CriteriaGroupLogic (GROUPID, LOGICVALUE, CRITERIAQUERY) VALUES (?, '1', 'true')", id);
			long resource = ((Number) update("INSERT INTO Ptrx_Resource (RESOURCENAME) VALUES ('pvhtest') RETURNING RESOURCEID")).longValue();
			Object account = update("INSERT INTO Ptrx_Account (RESOURCEID, PASSWDID) VALUES (?, ?) RETURNING ACCOUNTID", resource, passwdId);
			assertEquals(account, value(PasswordViewHandler.getResGrpUserGroupQuery(user, false, passwdId)));
		} finally {
			update("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME = 'pvhtest'");
			update("DELETE FROM Ptrx_UserGroupMembers WHERE USERGROUPID = ?", userGroup);
			update("DELETE FROM Ptrx_Account WHERE PASSWDID = ?", passwdId);
			update("DELETE FROM Ptrx_Resource WHERE RESOURCENAME = 'pvhtest'");
		}
	}
}
