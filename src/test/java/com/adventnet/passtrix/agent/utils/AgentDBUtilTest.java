package com.adventnet.passtrix.agent.utils;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.entity.AgentUsageType;
import com.adventnet.passtrix.agent.entity.OperationType;
import com.adventnet.passtrix.agent.request.AgentPeriodicRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The agent operations that the program queues (PersistenceHandler.initiateAgentOperation) as a
 * one-way agent's poll for its jobs reads them, against the local PostgreSQL with schema.sql
 * applied; rows of this test carry the "aotest" names and agent id 990951, removed around each test.
 */
class AgentDBUtilTest {

	private static final long AGENT = 990951L;
	private static final String ACCOUNTS = "(SELECT ACCOUNTID FROM Ptrx_Account WHERE LOGINNAME LIKE 'aotest%')";

	@BeforeAll
	static void createTables() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		update("DELETE FROM Ptrx_AgentOperation WHERE ACCOUNTID IN " + ACCOUNTS);
		update("DELETE FROM Ptrx_Password WHERE PASSWDID IN (SELECT PASSWDID FROM Ptrx_Account WHERE LOGINNAME LIKE 'aotest%')");
		update("DELETE FROM Ptrx_Account WHERE LOGINNAME LIKE 'aotest%'");
		update("DELETE FROM Ptrx_Resource WHERE RESOURCENAME = 'aotest-host'");
		for (String table : new String[] {"Ptrx_ResourceAgentPort", "Ptrx_AgentAuthTokenMapping", "Ptrx_AgentPingStatus"}) {
			update("DELETE FROM " + table + " WHERE AGENT_ID = ?", AGENT);
		}
	}

	private static Long account(Object resourceId, String name) throws Exception {
		Object passwdId = update("INSERT INTO Ptrx_Password (PASSWDLENGTH) VALUES (8) RETURNING PASSWDID");
		return (Long) update("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDID) VALUES (?, ?, ?) RETURNING ACCOUNTID", resourceId, name, passwdId);
	}

	@Test
	void operationsQueuedForAOneWayAgentAreHandedToItsNextPollOnce() throws Exception {
		Object resourceId = update("INSERT INTO Ptrx_Resource (RESOURCENAME, IPADDRESS) VALUES ('aotest-host', 'aotest.example.test') RETURNING RESOURCEID");
		update("INSERT INTO Ptrx_ResourceAgentPort (AGENT_ID, RESOURCEID, ISONEWAYAGENT, SCHEDULETIME) VALUES (?, ?, true, 60)", AGENT, resourceId);
		update("INSERT INTO Ptrx_AgentAuthTokenMapping (AGENT_ID, RESOURCEID) VALUES (?, ?)", AGENT, resourceId);
		Long verified = account(resourceId, "aotest-verified");
		Long notified = account(resourceId, "aotest-notified");
		Long changed = account(resourceId, "aotest-changed");

		// a sync check and the out-of-sync notice queue verifications; a change meets the licence check before it queues, so it is queued as the change queues it
		assertEquals("triggeredviaagent", PMPReportUtils.isAccountSyncViaAgent(verified, "admin", "127.0.0.1", true));
		PMPNotificationUtils.initiateNotifyAgentOperation(new ArrayList<Long>(List.of(notified)), "admin");
		LicenceRefusal.assertRefusal(() -> ChangePassword.ChangeRemotePassword("aotest-host", "aotest-changed", "N3w-pass!", "rotation", "true", "admin", "127.0.0.1"));
		Properties properties = new Properties();
		properties.setProperty("HostName", "aotest-host");
		properties.setProperty("LoginName", "admin");
		properties.setProperty("Notes", "rotation");
		properties.setProperty("pwdHistoryId", "42");
		assertEquals("AGENT_SUCCESS", PersistenceHandler.initiateAgentOperation(changed, "N3w-pass!", properties, "CHANGEPASSWORD", false));
		assertEquals("aotest.example.test", value("SELECT HOSTNAME FROM Ptrx_AgentOperation WHERE ACCOUNTID = ?", notified), "the completion finds the agent by it");
		Thread.sleep(5); // a poll takes what was queued before it

		Agent agent = new Agent("127.0.0.1", "aotest", "admin", "admin", "Linux", "", "token", "1", AgentUsageType.DEVICE, "1");
		agent.setAgentId(AGENT);
		Map<Object, Map<String, Object>> jobs = new HashMap<>();
		for (Map<String, Object> job : AgentDBUtil.fetchJobs(agent)) {
			jobs.put(job.get("accountId"), job);
		}
		assertEquals(3, jobs.size(), jobs::toString);
		assertEquals(OperationType.VERIFYPASSWORD, jobs.get(verified).get("operation"));
		assertEquals(OperationType.VERIFYPASSWORD, jobs.get(notified).get("operation"));
		assertEquals("aotest-changed", jobs.get(changed).get("accountName"));
		assertEquals("N3w-pass!", jobs.get(changed).get("password"));
		assertEquals(42L, value("SELECT PWD_HISTORY_ID FROM Ptrx_AgentOperation WHERE ACCOUNTID = ?", changed));
		assertTrue(AgentDBUtil.fetchJobs(agent).isEmpty(), "each operation goes out once");
		// the agent's request for its jobs answers behind the licence check
		LicenceRefusal.assertRefusal(() -> AgentPeriodicRequestUtil.fetchJob(agent, null, null));
	}

	@Test
	void anAgentRegisteredAsTheProgramStoresItIsReadBackWithItsTypeAndVersion() throws Exception {
		Agent agent = new Agent("127.0.0.1", "aotest-agent", "admin", "admin", "Linux", "2026-01-01 00:00:00", "token", "GO", AgentUsageType.DEVICE, "4005");
		agent.setAgentId(-1L);
		Long agentId = AgentDBUtil.addAgentInfo(agent).getValue();
		try {
			assertEquals(3, AgentUtil.getInstance().getAgentType(agentId));
			assertEquals("4005", AgentUtil.getInstance().getAgentVersion(agentId));
		} finally {
			update("DELETE FROM Ptrx_AgentInfo WHERE AGENT_ID = ?", agentId);
		}
	}

	@Test
	void aRevokedInstallKeyNoLongerVerifies() throws Exception {
		String key = AgentUtil.createAndAddAgentInstallKey("aotest-keyowner");
		try {
			assertTrue(AgentDBUtil.verifyInstallationKey(key, "aotest-keyowner"));
			AgentUtil.getInstance().revokeInstallKeybyGPOKey(key);
			assertFalse(AgentDBUtil.verifyInstallationKey(key, "aotest-keyowner"));
		} finally {
			update("DELETE FROM Ptrx_AgentInstallKey WHERE USERNAME = 'aotest-keyowner'");
		}
	}
}
