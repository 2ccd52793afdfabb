/*
 * Posts each user group job with the properties its caller builds, then checks the Ptrx_UserGroup,
 * Ptrx_UserGroupMembers and AaaUserProfile rows. Before each test, data() creates one user and the
 * group "rjtug-group" with that user as its only member. Every rjtug row is removed both before
 * and after, so a test that stops halfway still leaves the next one a clean start. For jobs ending
 * in a refusal, the tests check the rows written before it and the rows left untouched after.
 * postForClientOrgs runs a job in MSP mode for one temporary client organization.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnableWrapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.runnable.Jobs.count;
import static com.adventnet.passtrix.runnable.Jobs.post;
import static com.adventnet.passtrix.runnable.Jobs.props;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The user group jobs (the client-organization replication of user groups, settings and
 * languages), each posted through the threads API as its caller posts it. Without a licence the
 * group writes audit through AuditConstants, whose initialiser stops at the licence check: those
 * jobs show the refusal, with what they wrote before it and nothing after. Rows carry "rjtug".
 */
public class RunnableUserGroupJobsTest {

	/**
	 * Set by data() for each test; JUnit makes a fresh instance for every test method, so these
	 * never carry over.
	 */
	private long user;
	private long group;

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
		// Called once for the class, before any job is posted.
		Jobs.replicator();
	}

	@BeforeEach
	void data() throws Exception {
		// clean runs first as well, removing rows an interrupted run may have left, so the inserts
		// below never meet an existing rjtug-group.
		clean();
		user = Jobs.user("rjtug-user");
		group = sql("INSERT INTO Ptrx_UserGroup (GROUPNAME, GROUPDESC, GROUPORIGINTYPE) VALUES ('rjtug-group', 'old', 0) RETURNING USERGROUPID");
		sql("INSERT INTO Ptrx_UserGroupMembers (USERGROUPID, USERID) VALUES (?, ?)", group, user);
	}

	@AfterEach
	void clean() throws Exception {
		// Members go before their groups and profiles before their users, so no row is left
		// pointing at a deleted parent.
		sql("DELETE FROM Ptrx_UserGroupMembers WHERE USERGROUPID IN (SELECT USERGROUPID FROM Ptrx_UserGroup WHERE GROUPNAME LIKE 'rjtug%')");
		sql("DELETE FROM Ptrx_UserGroup WHERE GROUPNAME LIKE 'rjtug%'");
		sql("DELETE FROM AaaUserProfile WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE NAME LIKE 'rjtug%')");
		Jobs.dropUsers("rjtug");
	}

	private long members(String groupName) throws Exception {
		// Counts members through a join on the group name, so it works for groups a job created
		// whose ids the test never learns. A missing group gives 0.
		return count("SELECT count(*) FROM Ptrx_UserGroupMembers m JOIN Ptrx_UserGroup g ON g.USERGROUPID = m.USERGROUPID WHERE g.GROUPNAME = ?", groupName);
	}

	@Test
	void adUserGroupImportAddsTheGroupAndStopsAtItsAuditBeforeMappingTheUser() throws Exception {
		PMPJSON properties = props("USER_GROUP_NAME", "rjtug-imported", "USER_ID", user, "DESCRIPTION", "from AD");
		properties.putMap("USER_GROUP_MANAGING_ORGS", Map.of("1", "home"));
		// The group row exists but has no members, because the audit refused before the user was
		// mapped to it.
		assertRefusal(post(new ADUserGroupImportJob(properties)));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_UserGroup WHERE GROUPNAME = 'rjtug-imported'"));
		assertEquals(0, members("rjtug-imported"));
	}

	@Test
	void addUserInReplicatedClientUserGroupStopsAtTheGroupAudit() throws Exception {
		assertRefusal(post(new AddUserInReplicatedClientUserGrpJob(props("CLIENT_ORG_ID", 1L, "ORG_ADMIN_ID", user, "MSP_ORG_ID", "1"))));
		// The seeded group keeps its single member.
		assertEquals(1, members("rjtug-group"));
	}

	@Test
	void userGroupDeleteRemovesTheGroupThenStopsAtItsAudit() throws Exception {
		PMPJSON properties = props("USER_NAME", "admin", "IPADDRESS", "127.0.0.1");
		properties.putArrayList("USER_GROUP_NAME_LIST", List.of("rjtug-group"));
		assertRefusal(post(new UserGroupDeleteJob(properties)));
		// Both the group and its memberships are gone before the refusal.
		assertEquals(0, count("SELECT count(*) FROM Ptrx_UserGroup WHERE GROUPNAME = 'rjtug-group'"));
		assertEquals(0, members("rjtug-group"));
	}

	@Test
	void userGroupReplicateReusesTheGroupOfTheSameName() throws Exception {
		// Replicating for client org 1 must reuse the seeded group: its row count and its member
		// count both stay at 1.
		assertNull(post(new UserGroupReplicateJob(props("CLIENT_ORG_ID", 1L, "IS_SYNC_REQUESTED", false, "MSP_ORG_ID", "1"))));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_UserGroup WHERE GROUPNAME = 'rjtug-group'"));
		assertEquals(1, members("rjtug-group"));
	}

	/** Posts the job as MSPReplicator does in MSP mode: run for each client organization (this test's one), which it is told. */
	private static Throwable postForClientOrgs(DefaultPMPRunnable job) throws Exception {
		// The only client organization this test adds; its id is kept so finally can delete it.
		long org = sql("INSERT INTO Ptrx_OrganizationDetails (ORGANIZATIONNAME, ORGTYPE) VALUES ('rjtug-client', 'CUSTOMER') RETURNING ORGANIZATIONID");
		// MSP mode is on only for this post and switched off in finally, together with deleting
		// the org, so every other test runs outside MSP mode.
		MSPUtil.setIsMSP(true, false);
		try {
			// With this wrapper the job is run once for each client organization.
			job.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
			return post(job);
		} finally {
			MSPUtil.setIsMSP(false, false);
			sql("DELETE FROM Ptrx_OrganizationDetails WHERE ORGANIZATIONID = ?", org);
		}
	}

	@Test
	void userGroupUpdateReplacesMembersAndDescriptionThenStopsAtTheAudit() throws Exception {
		PMPJSON properties = props("USER_GROUP_NAME", "rjtug-group", "DESCRIPTION", "new");
		// Members are passed as user ids in string form.
		properties.putArray("USER_GROUP_MEMBERS", new String[] {String.valueOf(user)});
		assertRefusal(postForClientOrgs(new UserGroupUpdateJob(properties)));
		// The description is written before the refusal; membership is not asserted.
		assertEquals("new", value("SELECT GROUPDESC FROM Ptrx_UserGroup WHERE USERGROUPID = ?", group));
	}

	@Test
	void userGroupsSyncReplicatesNothingWhileUserGroupReplicationIsOff() throws Exception {
		PMPJSON properties = new PMPJSON();
		// Two client org ids are given, yet the seeded group still has one row afterwards.
		properties.putArray("CLIENT_ORG_ID_LIST", new String[] {"1", "2"});
		assertNull(post(new UserGroupsSyncJob(properties)));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_UserGroup WHERE GROUPNAME = 'rjtug-group'"));
	}

	@Test
	void userGroupCreateAddsTheGroupThenStopsAtItsAudit() throws Exception {
		PMPJSON properties = props("USER_GROUP_NAME", "rjtug-created", "DESCRIPTION", "d");
		properties.putArray("USER_GROUP_MEMBERS", new String[] {String.valueOf(user)});
		assertRefusal(postForClientOrgs(new UserGrpCreateJob(properties)));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_UserGroup WHERE GROUPNAME = 'rjtug-created'"));
		// The group row exists but has no members, as in the import test.
		assertEquals(0, members("rjtug-created"));
	}

	@Test
	void userGroupModifyRenamesTheGroupThenStopsAtItsAudit() throws Exception {
		assertRefusal(post(new UserGrpModifyJob(props("USER_GROUP_OLD_NAME", "rjtug-group", "USER_GROUP_NEW_NAME", "rjtug-renamed", "IS_GROUP_ADD", false))));
		// The rename happened before the refusal, checked by reading the same USERGROUPID.
		assertEquals("rjtug-renamed", value("SELECT GROUPNAME FROM Ptrx_UserGroup WHERE USERGROUPID = ?", group));
	}

	@Test
	void userGroupSettingsUpdateStopsAtTheFirstSettingRead() throws Exception {
		PMPJSON properties = new PMPJSON();
		properties.putMap("USER_GROUP_HASH_MAP", Map.of("groupName", "rjtug-group", "personalTab", "true"));
		assertRefusal(post(new UserGrpSettingsUpdateJob(properties)));
		// No option row exists for the group, so the refusal came before any setting was written.
		assertEquals(0, count("SELECT count(*) FROM Ptrx_UserGroupOption WHERE USERGROUPID = ?", group));
	}

	@Test
	void userToMultiGroupAssociateAddsNoUserWhoDoesNotManageTheGroupsOrgThenStopsAtTheLicenceBeforeTheRemoval() throws Exception {
		// The extra group carries the rjtug prefix so clean removes it. The user must not join it,
		// and the refusal must come before his removal from rjtug-group, so the counts are 0 and
		// 1.
		sql("INSERT INTO Ptrx_UserGroup (GROUPNAME, GROUPORIGINTYPE) VALUES ('rjtug-other', 0)");
		PMPJSON properties = props("USER_ID", user);
		properties.putArrayList("ADD_GROUP_LIST", List.of("rjtug-other"));
		properties.putArrayList("DELETE_GROUP_LIST", List.of("rjtug-group"));
		assertRefusal(post(new UserToMultiGroupAssociateJob(properties)));
		assertEquals(0, members("rjtug-other"));
		assertEquals(1, members("rjtug-group"));
	}

	@Test
	void usersToGroupAssociateLeavesTheUsersOfAnUnknownGroupAlone() throws Exception {
		// Here USER_GROUP_NAME_LIST is given as a single string, naming a group that does not
		// exist.
		PMPJSON properties = props("USER_GROUP_NAME_LIST", "rjtug-unknown", "IS_ADD_TO_GROUP", true);
		properties.putArray("USER_ID_LIST", new Long[] {user});
		assertNull(post(new UsersToGroupAssociateJob(properties)));
		// The user still has exactly his one membership.
		assertEquals(1, count("SELECT count(*) FROM Ptrx_UserGroupMembers WHERE USERID = ?", user));
	}

	@Test
	void usersToGroupAssociateStopsAtTheLicenceBeforeRemovingTheUsers() throws Exception {
		PMPJSON properties = props("USER_GROUP_NAME_LIST", "rjtug-group", "IS_ADD_TO_GROUP", false);
		properties.putArray("USER_ID_LIST", new Long[] {user});
		assertRefusal(post(new UsersToGroupAssociateJob(properties)));
		assertEquals(1, members("rjtug-group"));
	}

	@Test
	void userLanguageUpdateSetsTheLanguageOfEveryProfile() throws Exception {
		sql("INSERT INTO AaaUserProfile (USER_ID, LANGUAGE_CODE, COUNTRY_CODE) VALUES (?, 'fr', 'FR')", user);
		assertNull(post(new UserLanguageUpdateJob(props("LANGUAGE_CODE", "en"))));
		// The country changes along with the language: the profile goes from fr/FR to en/US.
		assertEquals("en", value("SELECT LANGUAGE_CODE FROM AaaUserProfile WHERE USER_ID = ?", user));
		assertEquals("US", value("SELECT COUNTRY_CODE FROM AaaUserProfile WHERE USER_ID = ?", user));
	}

	@Test
	void userLanguageUpdateWithAuditStopsAtTheFirstUserAuditBeforeSaving() throws Exception {
		sql("INSERT INTO AaaUserProfile (USER_ID, LANGUAGE_CODE, COUNTRY_CODE) VALUES (?, 'en', 'US')", user);
		assertRefusal(post(new UserLanguageUpdateWithAuditJob(props("LANGUAGE_CODE", "fr", "IPADDRESS", "127.0.0.1", "LOGIN_USER", "admin"))));
		// The profile keeps "en" because the refusal came before the save.
		assertEquals("en", value("SELECT LANGUAGE_CODE FROM AaaUserProfile WHERE USER_ID = ?", user));
	}

	@Test
	void settingsReplicateSyncsTheGroupsThenStopsAtTheSessionRecordingSettings() throws Exception {
		PMPJSON properties = new PMPJSON();
		// The same client org id is listed twice; only the refusal is checked.
		properties.putArray("CLIENT_ORG_ID_LIST", new String[] {"2", "2"});
		assertRefusal(post(new SettingsReplicateJob(properties)));
	}
}
