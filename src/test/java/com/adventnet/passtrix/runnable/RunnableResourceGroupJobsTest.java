/*
 * Posts each resource group and sharing job through Jobs.post and checks the group, share,
 * criteria and favourite rows it changed, often before the refusal that assertRefusal checks. Each
 * test starts from a user made by Jobs.user, a resource group owned by that user, a user group,
 * and a resource with one account. schema also calls Jobs.replicator once before any test. clean
 * removes the rows that point at the groups and users before the groups, accounts and resources,
 * and drops the users last.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.TestSchema;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.runnable.Jobs.count;
import static com.adventnet.passtrix.runnable.Jobs.post;
import static com.adventnet.passtrix.runnable.Jobs.props;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The resource group and sharing jobs, each posted through the threads API as its caller posts
 * it: the group of the test user (its owner), a user group, a resource with an account. Rows
 * carry "rjtrg".
 */
public class RunnableResourceGroupJobsTest {

	/**
	 * Ids from data; user owns group and is the acting user in most jobs.
	 */
	private long user;
	private long group;
	private long userGroup;
	private long account;

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
		// Runs once after the schema is applied, before any job is posted.
		Jobs.replicator();
	}

	@BeforeEach
	void data() throws Exception {
		// Leftovers from an earlier run are removed first so the counts below start from this
		// test's rows only.
		clean();
		user = Jobs.user("rjtrg-user");
		// The group the tests rename, delete, edit and share; the sync and replicate tests count
		// groups of this name.
		group = sql("INSERT INTO Ptrx_ResourceGroup (GROUPNAME, USERID, PARENT_ID, PASSWDRULEID, GROUPORIGINTYPE) VALUES ('rjtrg-group', ?, 0, 3, 0) RETURNING GROUPID", user);
		userGroup = sql("INSERT INTO Ptrx_UserGroup (GROUPNAME, GROUPORIGINTYPE) VALUES ('rjtrg-users', 0) RETURNING USERGROUPID");
		long resource = sql("INSERT INTO Ptrx_Resource (RESOURCENAME, PASSWDRULEID) VALUES ('rjtrg-res', 3) RETURNING RESOURCEID");
		// The account the favourite and share revoke tests refer to.
		account = sql("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME) VALUES (?, 'rjtrg-acc') RETURNING ACCOUNTID", resource);
	}

	@AfterEach
	void clean() throws Exception {
		// Rows found through login and group names go first, while those subqueries can still find
		// their users and groups.
		sql("DELETE FROM Ptrx_FavouritePasswords WHERE USERID IN (SELECT USER_ID FROM AaaLogin WHERE NAME LIKE 'rjtrg%')");
		sql("DELETE FROM Ptrx_RecentPasswords WHERE USERID IN (SELECT USER_ID FROM AaaLogin WHERE NAME LIKE 'rjtrg%')");
		sql("DELETE FROM Ptrx_ResGrpUserGroup WHERE GROUPID IN (SELECT GROUPID FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'rjtrg%')");
		sql("DELETE FROM Ptrx_CriteriaGroup WHERE GROUPID IN (SELECT GROUPID FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'rjtrg%')");
		sql("DELETE FROM Ptrx_CriteriaGroupLogic WHERE GROUPID IN (SELECT GROUPID FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'rjtrg%')");
		sql("DELETE FROM Ptrx_ResourceGroupReplicated WHERE GROUPID IN (SELECT GROUPID FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'rjtrg%')");
		sql("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'rjtrg%'");
		sql("DELETE FROM Ptrx_UserGroup WHERE GROUPNAME LIKE 'rjtrg%'");
		sql("DELETE FROM Ptrx_Account WHERE LOGINNAME LIKE 'rjtrg%'");
		sql("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rjtrg%'");
		// Users go last, after every row that names them.
		Jobs.dropUsers("rjtrg");
	}

	/**
	 * Number of share rows between the test group and the user group; the share tests expect 1 or
	 * 0.
	 */
	private long userGroupShares() throws Exception {
		return count("SELECT count(*) FROM Ptrx_ResGrpUserGroup WHERE GROUPID = ? AND USERGROUPID = ?", group, userGroup);
	}

	@Test
	void resourceGroupCreateAddsTheGroupThenStopsAtItsAudit() throws Exception {
		assertRefusal(post(new ResourceGroupCreateJob(props("RESOURCE_GROUP_NAME", "rjtrg-created", "DESCRIPTION", "d", "POLICY_NAME", "Strong", "USER_ID", user, "PARENT_ID", 0L))));
		// The group exists with the user as owner even though its audit was then refused.
		assertEquals(user, value("SELECT USERID FROM Ptrx_ResourceGroup WHERE GROUPNAME = 'rjtrg-created'"));
	}

	@Test
	void resourceGroupDeleteRemovesTheGroupThenStopsAtItsAudit() throws Exception {
		PMPJSON properties = props("USER_ID", user, "USER_NAME", "rjtrg-user", "IPADDRESS", "127.0.0.1");
		// The list holds group names, not ids.
		properties.putArrayList("RESOURCE_GROUP_LIST", List.of("rjtrg-group"));
		assertRefusal(post(new ResourceGroupDeleteJob(properties)));
		assertEquals(0, count("SELECT count(*) FROM Ptrx_ResourceGroup WHERE GROUPID = ?", group));
	}

	@Test
	void resourceGroupEditRebuildsTheCriteriaGroupAndMarksItReplicated() throws Exception {
		// The three lists are read together, one entry each, naming a table, a column and a value.
		PMPJSON properties = props("RESOURCE_GROUP_OLD_NAME", "rjtrg-group", "USER_ID", user, "CRITERIA_EXPRESSION", "1");
		properties.putArrayList("TABLE_NAME_LIST", List.of("Ptrx_Resource"));
		properties.putArrayList("CRITERIA_LIST", List.of("RESOURCENAME"));
		properties.putArrayList("CRITERIA_VALUE_LIST", List.of("rjtrg-res"));
		assertNull(post(new ResourceGroupEditJob(properties)));
		// The criteria row holds the value, and one replicated row marks the group.
		assertEquals("rjtrg-res", value("SELECT CRITERIAVALUE FROM Ptrx_CriteriaGroup WHERE GROUPID = ?", group));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_ResourceGroupReplicated WHERE GROUPID = ?", group));
	}

	@Test
	void resourceGroupUpdateRenamesTheGroupThenStopsAtItsAudit() throws Exception {
		assertRefusal(post(new ResourceGroupUpdateJob(props("RESOURCE_GROUP_OLD_NAME", "rjtrg-group", "RESOURCE_GROUP_NEW_NAME", "rjtrg-renamed",
				"POLICY_NAME", "Strong", "USER_ID", user, "PARENT_ID", 0L))));
		assertEquals("rjtrg-renamed", value("SELECT GROUPNAME FROM Ptrx_ResourceGroup WHERE GROUPID = ?", group));
	}

	@Test
	void resourceGroupsSyncAddsNoSecondGroupOfTheSameName() throws Exception {
		PMPJSON properties = new PMPJSON();
		// Two client org ids; the existing group must still appear only once afterwards.
		properties.putArray("CLIENT_ORG_ID_LIST", new String[] {"1", "2"});
		assertNull(post(new ResourceGroupsSyncJob(properties)));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_ResourceGroup WHERE GROUPNAME = 'rjtrg-group'"));
	}

	@Test
	void resourceGroupReplicateAddsNoSecondGroupOfTheSameName() throws Exception {
		assertNull(post(new ResourceGrpReplicateJob(props("CLIENT_ORG_ID", 2L, "MSP_ORG_ID", "1"))));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_ResourceGroup WHERE GROUPNAME = 'rjtrg-group'"));
	}

	@Test
	void resourceGroupShareUpdateSharesWithTheUserGroupThenStopsAtTheAudit() throws Exception {
		PMPJSON properties = props("RESOURCE_GROUP_NAME", "rjtrg-group", "LOGIN_USER_ID", user, "LOGIN_USER", "rjtrg-user", "IPADDRESS", "127.0.0.1");
		// READ_USER_LIST holds user group ids as strings; the share is written before the audit
		// refusal.
		properties.putArray("READ_USER_LIST", new String[] {String.valueOf(userGroup)});
		assertRefusal(post(new ResourceGrpShareUpdateJob(properties)));
		assertEquals(1, userGroupShares());
	}

	@Test
	void resourceGroupShareUpdateTakesBackTheShareOfAUserGroupLeftOutOfTheNewLists() throws Exception {
		// Existing readonly share; its user group is listed only in the old list and is left out
		// of the new ones.
		sql("INSERT INTO Ptrx_ResGrpUserGroup (GROUPID, USERGROUPID, ACCESSTYPE, USERID) VALUES (?, ?, 'readonly', ?)", group, userGroup, user);
		PMPJSON properties = props("RESOURCE_GROUP_NAME", "rjtrg-group", "LOGIN_USER_ID", user, "LOGIN_USER", "rjtrg-user", "IPADDRESS", "127.0.0.1");
		properties.putArray("READ_OLD_USER_LIST", new String[] {String.valueOf(userGroup)});
		assertRefusal(post(new ResourceGrpShareUpdateJob(properties)));
		// The share was taken back before the refusal.
		assertEquals(0, userGroupShares());
	}

	@Test
	void resourceGroupUserGroupShareSharesByGroupNameThenStopsAtTheAudit() throws Exception {
		PMPJSON properties = props("RESOURCE_GROUP_NAME", "rjtrg-group", "USER_ID", user, "USER_NAME", "rjtrg-user", "IPADDRESS", "127.0.0.1");
		// Here the user group is named, not given by id.
		properties.putArrayList("WRITE_USER_LIST", List.of("rjtrg-users"));
		assertRefusal(post(new ResourceGrpUserGrpShare(properties)));
		assertEquals(1, userGroupShares());
	}

	@Test
	void resourceGroupUserGroupShareJobStopsAtTheLicence() throws Exception {
		PMPJSON properties = props("RESOURCE_GROUP_NAME", "rjtrg-group", "USER_ID", user, "USER_NAME", "rjtrg-user", "IPADDRESS", "127.0.0.1",
				"OPERATION_TYPE", "add", "ACCESS_TYPE", "readonly", "LOGIN_USER_ID", user, "SHARE_ID_LIST_LENGTH", 1);
		properties.putArrayList("USER_GROUP_NAME_LIST", List.of("rjtrg-users"));
		assertRefusal(post(new ResourceGrpUserGrpShareJob(properties)));
		// Same share by name through the job class, but the refusal comes before any share row, so
		// the count stays 0.
		assertEquals(0, userGroupShares());
	}

	@Test
	void favoriteAccountsRemoveDropsTheAccountTheUserNoLongerReaches() throws Exception {
		// Favourite and recent rows for the account; the job is expected to remove both.
		sql("INSERT INTO Ptrx_FavouritePasswords (USERID, ACCOUNTID) VALUES (?, ?)", user, account);
		sql("INSERT INTO Ptrx_RecentPasswords (USERID, ACCOUNTID) VALUES (?, ?)", user, account);
		PMPJSON properties = props("OPERATION_TYPE", "accountUserShare", "USER_ID", user, "ENTITY_ID", account);
		properties.putArrayList("SHARE_ID_LIST", List.of(user));
		Throwable thrown = post(new FavoriteAccountsRemoveJob(properties));
		// The job's outcome becomes the failure message if the rows remain.
		assertEquals(0, count("SELECT count(*) FROM Ptrx_FavouritePasswords WHERE USERID = ?", user), String.valueOf(thrown));
		assertEquals(0, count("SELECT count(*) FROM Ptrx_RecentPasswords WHERE USERID = ?", user));
	}

	@Test
	void notifyShareRevokedStopsAtTheAccessUrlOfItsMail() throws Exception {
		PMPJSON properties = props("LOGIN_USER_ID", user, "RESOURCE_OR_ACCOUNT_ID", String.valueOf(account), "SHARE_TYPE", 1, "NOTIFY_UPON_SHARE", "true", "ACCOUNT_TYPE", 2);
		properties.putArrayList("SHARE_ID_LIST", List.of(user));
		assertRefusal(post(new NotifyShareRevokedJob(properties)));
	}
}
