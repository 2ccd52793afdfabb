package com.adventnet.passtrix.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.persistence.DataObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Discovery results stored as resources and accounts, against the local PostgreSQL of
 * security.properties with schema.sql applied; rows of this test carry the "h11disc" prefix.
 */
public class DiscoveryUtilsTest {

	private static Connection connection() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = DiscoveryUtilsTest.class.getResourceAsStream("/security.properties")) {
			settings.load(in);
		}
		String url = "jdbc:postgresql://" + System.getProperty("db.host", settings.getProperty("db.host")) + ":" + System.getProperty("db.port", settings.getProperty("db.port")) + "/"
				+ System.getProperty("db.name", settings.getProperty("db.name"));
		return DriverManager.getConnection(url, System.getProperty("db.user", settings.getProperty("db.user")), System.getProperty("db.password", settings.getProperty("db.password")));
	}

	@BeforeAll
	static void applySchema() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	void clean() throws Exception {
		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ptrx_account WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename LIKE 'h11disc%')");
			st.execute("DELETE FROM ptrx_resource WHERE resourcename LIKE 'h11disc%'");
			st.execute("DELETE FROM ptrx_discoveryprofiles WHERE name LIKE 'h11disc%'");
			st.execute("DELETE FROM ptrx_resourcediscoverystatus WHERE hostname LIKE 'h11disc%'");
			st.execute("DELETE FROM ptrx_discoverytaskstatus WHERE taskname LIKE 'h11disc%'");
		}
	}

	private static long newTask(String name) throws Exception {
		return DiscoveryUtils.addDiscoveryDetailsInDiscoveryTaskStatus(name, System.currentTimeMillis(), 4, 5L, 1L, 23L, (byte) 1, false, 7L, null, 0L);
	}

	/** The rows of the task's addresses, as the scheduled import reads them. */
	private static DataObject discovered(long taskId) throws Exception {
		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskMapper"));
		query.addSelectColumn(new Column("Ptrx_DiscoveryTaskMapper", "*"));
		query.addSelectColumn(new Column("Ptrx_ResourceDiscoveryStatus", "*"));
		query.addJoin(new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2));
		query.setCriteria(new Criteria(new Column("Ptrx_DiscoveryTaskMapper", "TASKID"), taskId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), 2, QueryConstants.EQUAL)));
		return PersistenceHandler.persistence.get(query);
	}

	@Test
	void aDiscoveredHostIsImportedAsAResourceWithTheProfilesAccount() throws Exception {
		assertTrue(DiscoveryUtils.addDiscoveryProfile("h11disc-linux", "test", 4L));
		Long profileId = DiscoveryUtils.getDiscoveryId("h11disc-linux", 4L);
		HashMap profile = new HashMap();
		profile.put("profileId", profileId);
		profile.put("linuxSshPort", 22L);
		profile.put("linuxUserName", "deploy");
		profile.put("userAuthType", "linuxuserpasswd");
		profile.put("linuxUserPassword", "Deploy#2024");
		assertTrue(DiscoveryUtils.addLinuxProfile(profile));

		long taskId = newTask("h11disc-host1");
		Long found = DiscoveryUtils.addDiscoveryDetails(taskId, System.currentTimeMillis(), "h11disc-host1", new String[] { profileId.toString() }, 4, 5L, 1L, 23L, (byte) 1);
		Long failed = DiscoveryUtils.addDiscoveryDetails(taskId, System.currentTimeMillis(), "h11disc-host2", new String[] { profileId.toString() }, 4, 5L, 1L, 23L, (byte) 1);
		DiscoveryUtils.updateResourceDiscoveryStatus(found, "h11disc-host1", "Linux", "info", 2, "Mode ssh", profileId);
		DiscoveryUtils.updateResourceDiscoveryStatus(failed, "h11disc-host2", "-", "-", 3, "Invalid credentials or The Host is unreachable");

		Hashtable results = DiscoveryUtils.importDiscoveredResources(discovered(taskId), new String[] { "h11disc-host1", "h11disc-host2" }, "localhost", "admin", "false");

		assertEquals(1, results.size(), "only the discovered host is imported");
		Long resourceId = PersistenceHandler.getResourceId("h11disc-host1", null);
		assertNotNull(resourceId);
		assertEquals("Linux", PersistenceHandler.getOSType(resourceId));
		assertNotNull(PersistenceHandler.getAccountId(resourceId, "deploy"));
		assertTrue(((String) ((Hashtable) results.get("h11disc-host1")).get("SUCCESSMESSAGE")).contains("deploy"));
		assertEquals(I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success") + " : 1 " + I18NUserUtil.getMsg("java.EventLoggingUtils.Failure") + " : 1", DiscoveryUtils.getDiscoveryDescription(taskId));
	}

	@Test
	void aHostAlreadyThereIsReportedAsNotImported() throws Exception {
		long taskId = newTask("h11disc-host3");
		Long id = DiscoveryUtils.addDiscoveryDetails(taskId, System.currentTimeMillis(), "h11disc-host3", null, 4, 5L, 1L, 23L, (byte) 1);
		DiscoveryUtils.updateResourceDiscoveryStatus(id, "h11disc-host3", "Linux", "info", 2, "Mode ssh");
		ResourceDetails details = new ResourceDetails();
		details.setResourceName("h11disc-host3");
		details.setResourceType("Linux");
		details.setLoginUser("admin");
		PersistenceHandler.addResource(details);

		Hashtable results = DiscoveryUtils.importDiscoveredResources(discovered(taskId), new String[] { "h11disc-host3" }, "localhost", "admin", "false");

		assertTrue(((Hashtable) results.get("h11disc-host3")).containsKey("ERRORMESSAGE"));
	}

	@Test
	void listedAccountsAreAddedOnceAndKnownOnesAreSkipped() throws Exception {
		ResourceDetails details = new ResourceDetails();
		details.setResourceName("h11disc-server");
		details.setResourceType("Linux");
		details.setLoginUser("admin");
		PersistenceHandler.addResource(details);
		Long resourceId = PersistenceHandler.getResourceId("h11disc-server", null);
		String output = "echo STARTOFUSERACCOUNT\nSTARTOFUSERACCOUNT\nroot\nalice\nbob\nENDOFUSERACCOUNT\n";

		Hashtable first = DiscoveryUtils.enumerateUserAccounts(resourceId, output, "Linux", "admin", "localhost", false);
		Hashtable second = DiscoveryUtils.enumerateUserAccounts(resourceId, output, "Linux", "admin", "localhost", false);

		assertEquals("SUCCESS", first.get("STATUS"));
		assertNotNull(PersistenceHandler.getAccountId(resourceId, "alice"));
		assertNotNull(PersistenceHandler.getAccountId(resourceId, "bob"));
		assertEquals("ACCOUNTS_ALREADY_EXISTS", second.get("STATUS"));
		assertFalse(first.containsKey("RESETSUCCESS"));
	}

	@Test
	void aStoppedTaskLeavesNoAddressOpen() throws Exception {
		long taskId = newTask("h11disc-stop");
		DiscoveryUtils.addDiscoveryDetails(taskId, System.currentTimeMillis(), "h11disc-stop", null, 4, 5L, 1L, 23L, (byte) 1);
		ArrayList<Long> tasks = new ArrayList<Long>();
		tasks.add(taskId);

		DiscoveryUtils.stopDiscoveryTasks(tasks, "admin", "localhost");

		assertEquals(5, DiscoveryUtils.getDiscoveryTaskStatus(taskId));
		long[] count = DiscoveryUtils.getDiscoveryTaskSuccessFailureCount(taskId);
		assertEquals(1, count[2], "the stopped address is neither discovered nor failed");
		assertEquals("4", DiscoveryUtils.getTaskDetails(taskId).get(6));
		assertEquals("7", DiscoveryUtils.getTaskDetails(taskId).get(11));
	}
}
