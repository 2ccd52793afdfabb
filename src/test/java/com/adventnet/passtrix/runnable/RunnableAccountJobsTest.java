/*
 * Each test posts one job through Jobs.post, or through postWith with a PAMAccessInterface, on a
 * fresh resource "rjtac-res" with one account "rjtac-acc" marked EXPIRED under password rule
 * 990001. Jobs expected to stop at a licence or edition check are wrapped in assertRefusal, and
 * the database is then queried to see what the job changed, or left alone, before it stopped. The
 * other jobs are expected to return null from post. data calls clean first, and clean runs again
 * after each test. It deletes the status, agent, mapping and app pool rows before the account, the
 * resource and the rule.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.pam.PAMAccessInterface;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.adventnet.passtrix.LicenceRefusal.assertRefusal;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.runnable.Jobs.count;
import static com.adventnet.passtrix.runnable.Jobs.post;
import static com.adventnet.passtrix.runnable.Jobs.postWith;
import static com.adventnet.passtrix.runnable.Jobs.props;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The account, reset and listener jobs (Windows account discovery, service, scheduled task and
 * app pool resets, agent clean-up, policy updates), each posted through the threads API as its
 * caller posts it, on a resource of this test with one account. Rows carry "rjtac".
 */
public class RunnableAccountJobsTest {

	/**
	 * A fixed id for the test's password rule, so the resource, the account and
	 * PasswordPolicyUpdateJob can all refer to it and clean can delete it by id.
	 */
	private static final long POLICY = 990_001L;

	private long resource;
	private long account;

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	void data() throws Exception {
		// Clearing first removes rows left by a run that stopped before its AfterEach.
		clean();
		sql("INSERT INTO Ptrx_PasswordRule (PASSWDRULEID, PASSWDRULENAME) VALUES (?, 'rjtac-policy')", POLICY);
		resource = sql("INSERT INTO Ptrx_Resource (RESOURCENAME, DOMAINNAME, PASSWDRULEID) VALUES ('rjtac-res', 'CORP', ?) RETURNING RESOURCEID", POLICY);
		account = sql("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDRULEID, EXPIRYSTATUS) VALUES (?, 'rjtac-acc', ?, 'EXPIRED') RETURNING ACCOUNTID", resource, POLICY);
	}

	@AfterEach
	void clean() throws Exception {
		// This subquery is reused for every dependent table and matches the test's accounts by the
		// "rjtac" prefix of their login name.
		String accounts = "(SELECT ACCOUNTID FROM Ptrx_Account WHERE LOGINNAME LIKE 'rjtac%')";
		// These tables refer to accounts, so they are emptied before Ptrx_Account; the account,
		// the resource and the rule follow in that order.
		for (String table : new String[] {"Ptrx_LocalSchTasksResetStatus", "Ptrx_LAResetStatus", "Ptrx_SAResetStatus", "Ptrx_AgentOperation", "PTRX_DOMAINACCOUNT_MAPPING"}) {
			sql("DELETE FROM " + table + " WHERE ACCOUNTID IN " + accounts);
		}
		sql("DELETE FROM Ptrx_AppPoolResetTasks WHERE LOGINNAME LIKE 'rjtac%'");
		sql("DELETE FROM Ptrx_Account WHERE LOGINNAME LIKE 'rjtac%'");
		sql("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'rjtac%'");
		sql("DELETE FROM Ptrx_PasswordRule WHERE PASSWDRULEID = ?", POLICY);
	}

	/**
	 * Shared properties for the jobs that reach a Windows host: domain CORP, the test resource, an
	 * admin login and password, and a TIME_OUT of 5.
	 */
	private PMPJSON windowsAccount() {
		return props("DOMAIN_NAME", "CORP", "RESOURCE_NAME", "rjtac-res", "loginName", "admin", "PASSWORD", "secret", "TIME_OUT", 5,
				"USER_NAME", "admin", "IPADDRESS", "127.0.0.1");
	}

	@Test
	void accountResetStopsAtTheEditionCheckBeforeAddingTheListedAccounts() throws Exception {
		assertRefusal(post(new AccountResetJob(windowsAccount())));
		// The one account inserted in setup is still the only one, so no account was added before
		// the refusal.
		assertEquals(1, count("SELECT count(*) FROM Ptrx_Account WHERE RESOURCEID = ?", resource));
	}

	@Test
	void addServiceAccountStopsAtTheEditionCheckBeforeMappingServiceAccounts() throws Exception {
		assertRefusal(post(new AddServiceAccountJob(windowsAccount())));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_Account WHERE RESOURCEID = ?", resource));
	}

	@Test
	void addDomainAccountSkipsTheAccountPresentAndStopsAtTheAlreadyImportedAudit() throws Exception {
		PMPJSON properties = props("IPADDRESS", "127.0.0.1", "RESOURCE_NAME", "rjtac-res", "USER_NAME", "admin", "RESOURCE_GROUP_NAME", "rjtac-group");
		// The list names the account that already exists on the resource.
		properties.putArrayList("ACCOUNT_ID_LIST", List.of("rjtac-acc"));
		assertRefusal(post(new AddDomainAccountJob(properties)));
		assertEquals(1, count("SELECT count(*) FROM Ptrx_Account WHERE RESOURCEID = ?", resource));
		// The account count staying at 1 and the empty mapping table show that the present account
		// was skipped and nothing was mapped.
		assertEquals(0, count("SELECT count(*) FROM PTRX_DOMAINACCOUNT_MAPPING WHERE RESOURCEID = ?", resource));
	}

	@Test
	void localScheduledResetClearsTheAccountsEarlierResults() throws Exception {
		// An earlier result row for the account, which the job is expected to remove while
		// returning null.
		sql("INSERT INTO Ptrx_LocalSchTasksResetStatus (ACCOUNTID, RESOURCEID) VALUES (?, ?)", account, resource);
		assertNull(post(new LocalScheduledResetJob(props("ACCOUNT_ID", account, "RESOURCE_ID", resource, "DNS_NAME", "rjtac-host", "loginName", "admin",
				"ACCOUNT_NAME", "rjtac-acc", "PASSWORD", "old", "NEW_PASSWORD", "new", "RESOURCE_NAME", "rjtac-res", "IPADDRESS", "127.0.0.1"))));
		assertEquals(0, count("SELECT count(*) FROM Ptrx_LocalSchTasksResetStatus WHERE ACCOUNTID = ?", account));
	}

	@Test
	void localServiceAccountResetClearsTheAccountsEarlierResults() throws Exception {
		sql("INSERT INTO Ptrx_LAResetStatus (ACCOUNTID, RESOURCEID) VALUES (?, ?)", account, resource);
		assertNull(post(new LocalServiceAccountReset(props("ACCOUNT_ID", account, "RESOURCE_ID", resource, "DNS_NAME", "rjtac-host", "loginName", "admin",
				"ACCOUNT_NAME", "rjtac-acc", "OLD_PASSWORD", "old", "NEW_PASSWORD", "new", "RESOURCE_NAME", "rjtac-res", "IPADDRESS", "127.0.0.1"))));
		assertEquals(0, count("SELECT count(*) FROM Ptrx_LAResetStatus WHERE ACCOUNTID = ?", account));
	}

	@Test
	void serviceAccountResetClearsTheAccountsEarlierResults() throws Exception {
		sql("INSERT INTO Ptrx_SAResetStatus (ACCOUNTID, RESOURCEID) VALUES (?, ?)", account, resource);
		PMPJSON properties = props("ACCOUNT_ID", account, "RESOURCE_ID", resource, "loginName", "admin", "ACCOUNT_NAME", "rjtac-acc", "DOMAIN_NAME", "CORP",
				"PASSWORD", "old", "NEW_PASSWORD", "new", "RESOURCE_NAME", "rjtac-res", "IPADDRESS", "127.0.0.1");
		properties.putArrayList("RESOURCE_ID_LIST", List.of(resource));
		assertNull(post(new ServiceAccountResetJob(properties)));
		assertEquals(0, count("SELECT count(*) FROM Ptrx_SAResetStatus WHERE ACCOUNTID = ?", account));
	}

	@Test
	void remComResetWorksThroughAndDeletesEveryQueuedTaskOfTheResource() throws Exception {
		// Two queued tasks, with ids 990100 and 990101, are both on the test resource, so the job
		// must work through more than one.
		for (int i = 0; i < 2; i++) {
			sql("INSERT INTO Ptrx_AppPoolResetTasks (APPPOOLTASKID, RESOURCEID, ACCOUNTID, LOGINNAME, OPERATIONTYPE) VALUES (?, ?, ?, 'rjtac-admin', 'NONE')",
					990_100L + i, resource, account);
		}
		assertNull(post(new RemComResetJob(props("RESOURCE_ID", resource))));
		assertEquals(0, count("SELECT count(*) FROM Ptrx_AppPoolResetTasks WHERE RESOURCEID = ?", resource));
	}

	@Test
	void windowsServiceFetchStopsAtTheLicenceInTheDomainTaskFetch() throws Exception {
		assertRefusal(post(new WindowsServiceFetchTaskJob(props("SYNC_TYPE", "WINDOWS", "RESOURCE_NAME", "rjtac-res", "USER_NAME", "admin",
				"RESOURCE_ID", resource, "USER_ID", 1L))));
	}

	@Test
	void bulkAccountDiscoveryStopsAtItsAuditTypeBeforeTheTaskAudit() throws Exception {
		PMPJSON properties = props("USER_NAME", "rjtac-admin", "IPADDRESS", "127.0.0.1", "IS_PASSWORD_RESET", false, "BULK_PASSWORD_CHANGE_DETAILS", new org.json.JSONObject());
		// Resource ids are given as strings in an array, unlike the list of longs used for the
		// service account reset.
		properties.putArray("RESOURCE_ID_LIST", new String[] {String.valueOf(resource)});
		assertRefusal(post(new BulkAccountDiscoveryJob(properties)));
		// No task audit row by the job's user shows that the job stopped before writing it.
		assertEquals(0, count("SELECT count(*) FROM Ptrx_TaskAudit WHERE CREATEDBY = 'rjtac-admin'"));
	}

	@Test
	void agentOperationCleanupDropsTheOperationOfASilentAgentThenStopsAtItsAudit() throws Exception {
		sql("INSERT INTO Ptrx_AgentOperation (ACCOUNTID, HOSTNAME, LOGINNAME, OPERATIONTYPE) VALUES (?, 'rjtac-host', 'rjtac-admin', 'CHANGEPASSWORD')", account);
		assertRefusal(post(new AgentOperationCleanupJob()));
		// The operation row is expected to be gone even though the job is then refused at its
		// audit.
		assertEquals(0, count("SELECT count(*) FROM Ptrx_AgentOperation WHERE ACCOUNTID = ?", account));
	}

	@Test
	void passwordPolicyUpdateRecomputesTheExpiryThenStopsAtTheComplianceIcons() throws Exception {
		assertRefusal(post(new PasswordPolicyUpdateJob(props("POLICY_ID", POLICY))));
		// Setup stored EXPIRED, so "Valid" here shows that the expiry was recomputed before the
		// refusal.
		assertEquals("Valid", value("SELECT EXPIRYSTATUS FROM Ptrx_Account WHERE ACCOUNTID = ?", account));
	}

	@Test
	void passwordRotationStopsAtTheLicenceBeforeAnyReset() throws Exception {
		PMPJSON properties = props("USER_ID", 1L, "LOGIN_USER_ID", 1L, "OWNER_NAME", "admin");
		properties.putArray("EMAIL_ID_LIST", new String[] {"admin@localhost"});
		assertRefusal(post(new PasswordRotationJob(properties)));
	}

	@Test
	void asyncProcessExecuteStopsAtTheLicenceBeforeRunningTheListener(@TempDir File dir) throws Exception {
		// The listener command would create this file, so its absence shows that the command never
		// ran.
		File ran = new File(dir, "ran");
		assertRefusal(post(new AsyncProcessExecuteJob(props("PROCESS_ID", 990_200L, "COMMAND", new JSONArray(new String[] {"touch", ran.getPath()}), "FILE_NAME", "listener.sh",
				"RESOURCE_NAME", "rjtac-res", "ACCOUNT_NAME", "rjtac-acc", "loginName", "admin", "IPADDRESS", "127.0.0.1"))));
		assertFalse(ran.exists());
	}

	@Test
	void listenerExecutionStopsAtTheLicenceBeforeRunningTheListenerClass() throws Exception {
		assertRefusal(post(new PMPListenerExecutionJob(props("RESOURCE_NAME", "rjtac-res", "ACCOUNT_NAME", "rjtac-acc", "loginName", "admin",
				"FILE_NAME", "Listener", "IMPLEMENT_CLASS", "java.lang.Object", "RESOURCE_ID", resource, "ACCOUNT_ID", account))));
	}

	@Test
	void databaseResourceTypeRequestStopsAtTheLicenceBuildingTheRequest() throws Exception {
		assertRefusal(post(new DataBaseResourceTypeRequest(props("OS_ID", 1L, "TYPE_NAME", "rjtac-type", "USER_ID", 1L, "IPADDRESS", "127.0.0.1"))));
	}

	@Test
	void localGroupRemoveHandsTheAccountToThePamAccess() throws Exception {
		List<Object> removed = new ArrayList<>();
		// Only removeLocalGroupActions is overridden; it records its arguments, and addAll returns
		// true for this non-empty list, so the job sees success.
		PAMAccessInterface access = new PAMAccessInterface() {
			@Override
			public boolean removeLocalGroupActions(Long resourceId, Long accountId, int clientType) {
				return removed.addAll(List.of(resourceId, accountId, clientType));
			}
		};
		assertNull(postWith(access, new LocalGrpRemoveJob(props("RESOURCE_ID", resource, "ACCOUNT_ID", account, "CLIENT_TYPE", 2))));
		// The client type is autoboxed to Integer 2 and the ids to Long, so the recorded list
		// equals one built the same way.
		assertEquals(List.of(resource, account, 2), removed);
	}

	@Test
	void lspSessionDeleteAsksThePamAccessToDropTheActiveSessions() throws Exception {
		List<String> calls = new ArrayList<>();
		// Only deleteActiveLSPSession is overridden, and each call to it is recorded by name.
		PAMAccessInterface access = new PAMAccessInterface() {
			@Override
			public void deleteActiveLSPSession() {
				calls.add("deleteActiveLSPSession");
			}
		};
		assertNull(postWith(access, new LSPSessionDeleteJob()));
		// Exactly one recorded call shows that the job asked for the sessions to be dropped once.
		assertEquals(List.of("deleteActiveLSPSession"), calls);
	}
}
