/*
 * Exercises DiscoveryUtils against the test database. It covers recording discovery tasks and
 * their addresses, summarising results, importing discovered hosts as resources, enumerating
 * accounts from command output, and stopping tasks. A JDBC connection built from
 * security.properties clears all h11disc rows before and after each test, children before parents.
 * Helpers create a task, add an address, read the task's successful addresses as the import does,
 * and write a resource with accounts. Several paths end in the licence refusal, and the tests
 * check what was or was not persisted before it.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Discovery results stored as resources and accounts, against the local PostgreSQL of
 * security.properties with schema.sql applied; rows of this test carry the "h11disc" prefix. No
 * licence is installed (see LicenceRefusal) and no encryption is configured (no conf/pmped.conf).
 */
public class DiscoveryUtilsTest {

	private static Connection connection() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = DiscoveryUtilsTest.class.getResourceAsStream("/security.properties")) {
			settings.load(in);
		}
		// Each system property, when set, wins over the value in the file, so a run can point at
		// another database without editing the file.
		String url = "jdbc:postgresql://" + System.getProperty("db.host", settings.getProperty("db.host")) + ":" + System.getProperty("db.port", settings.getProperty("db.port")) + "/"
				+ System.getProperty("db.name", settings.getProperty("db.name"));
		return DriverManager.getConnection(url, System.getProperty("db.user", settings.getProperty("db.user")), System.getProperty("db.password", settings.getProperty("db.password")));
	}

	@BeforeAll
	static void applySchema() throws Exception {
		TestSchema.apply();
	}

	@BeforeEach
	@AfterEach
	void clean() throws Exception {
		// Deletes run children first: accounts before resources, and task mappings before the task
		// statuses they reference.
		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM ptrx_account WHERE resourceid IN (SELECT resourceid FROM ptrx_resource WHERE resourcename LIKE 'h11disc%')");
			st.execute("DELETE FROM ptrx_resource WHERE resourcename LIKE 'h11disc%'");
			st.execute("DELETE FROM ptrx_discoverytaskmapper WHERE taskid IN (SELECT taskid FROM ptrx_discoverytaskstatus WHERE taskname LIKE 'h11disc%')");
			st.execute("DELETE FROM ptrx_resourcediscoverystatus WHERE hostname LIKE 'h11disc%'");
			st.execute("DELETE FROM ptrx_discoverytaskstatus WHERE taskname LIKE 'h11disc%'");
		}
	}

	private static long newTask(String name) throws Exception {
		// Only the name varies, and the other arguments are fixed so that every test's task looks
		// alike.
		return DiscoveryUtils.addDiscoveryDetailsInDiscoveryTaskStatus(name, System.currentTimeMillis(), 4, 5L, 1L, 23L, (byte) 1, false, 7L, null, 0L);
	}

	private static Long address(long taskId, String hostName) throws Exception {
		// Creates an address row for the host under the task and returns its id, which
		// updateResourceDiscoveryStatus then takes.
		return DiscoveryUtils.addDiscoveryDetails(taskId, System.currentTimeMillis(), hostName, null, 4, 5L, 1L, 23L, (byte) 1);
	}

	/** The rows of the task's discovered addresses, as the scheduled import reads them. */
	private static DataObject discovered(long taskId) throws Exception {
		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskMapper"));
		query.addSelectColumn(new Column("Ptrx_DiscoveryTaskMapper", "*"));
		query.addSelectColumn(new Column("Ptrx_ResourceDiscoveryStatus", "*"));
		query.addJoin(new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2));
		query.setCriteria(new Criteria(new Column("Ptrx_DiscoveryTaskMapper", "TASKID"), taskId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), 2, QueryConstants.EQUAL)));
		return PersistenceHandler.persistence.get(query);
	}

	/** Writes a resource as a plain row, with its accounts; its id. */
	private static Long resource(String name, String... accounts) throws Exception {
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row resource = new Row("Ptrx_Resource");
		resource.set("RESOURCENAME", name);
		dataObject.addRow(resource);
		for (String account : accounts) {
			Row row = new Row("Ptrx_Account");
			// The resource's id is read from the row before it is stored and set on each account
			// row, so the update links them.
			row.set("RESOURCEID", resource.get("RESOURCEID"));
			row.set("LOGINNAME", account);
			dataObject.addRow(row);
		}
		// The returned id is the one the update assigned.
		return (Long) PersistenceHandler.update(dataObject).getFirstValue("Ptrx_Resource", "RESOURCEID");
	}

	@Test
	void importingADiscoveredHostAsAResourceMeetsTheLicence() throws Exception {
		long taskId = newTask("h11disc-host1");
		// Host1 is given status 2 and host2 status 3, which yields one success and one failure in
		// the description below.
		DiscoveryUtils.updateResourceDiscoveryStatus(address(taskId, "h11disc-host1"), "h11disc-host1", "Linux", "info", 2, "Mode ssh");
		DiscoveryUtils.updateResourceDiscoveryStatus(address(taskId, "h11disc-host2"), "h11disc-host2", "-", "-", 3, "Invalid credentials or The Host is unreachable");
		assertEquals(I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success") + " : 1 " + I18NUserUtil.getMsg("java.EventLoggingUtils.Failure") + " : 1", DiscoveryUtils.getDiscoveryDescription(taskId));

		// the new resource takes the default password policy of the settings, behind the licence check
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> DiscoveryUtils.importDiscoveredResources(discovered(taskId), new String[] { "h11disc-host1", "h11disc-host2" }, "localhost", "admin", "false")));

		// An id of zero shows that no resource named host1 was stored before the failure.
		assertEquals(0L, PersistenceHandler.getResourceId("h11disc-host1", null).longValue());
	}

	@Test
	void aHostAlreadyThereIsReportedAsNotImported() throws Exception {
		long taskId = newTask("h11disc-host3");
		DiscoveryUtils.updateResourceDiscoveryStatus(address(taskId, "h11disc-host3"), "h11disc-host3", "Linux", "info", 2, "Mode ssh");
		// The resource already exists before the import, so this host is reported back instead of
		// being added.
		resource("h11disc-host3");

		Hashtable results = DiscoveryUtils.importDiscoveredResources(discovered(taskId), new String[] { "h11disc-host3" }, "localhost", "admin", "false");

		// The call returns without throwing, and the host's entry carries an ERRORMESSAGE.
		assertTrue(((Hashtable) results.get("h11disc-host3")).containsKey("ERRORMESSAGE"));
	}

	@Test
	void listedAccountsWhosePasswordsCannotBeEncryptedAreNotStoredAndTheDiscoveryFails() throws Exception {
		Long resourceId = resource("h11disc-server", "root");
		// Only the lines between the start and end markers count as accounts, and the echoed
		// command line before them is ignored, so root, alice and bob are listed.
		String output = "echo STARTOFUSERACCOUNT\nSTARTOFUSERACCOUNT\nroot\nalice\nbob\nENDOFUSERACCOUNT\n";

		Hashtable result = DiscoveryUtils.enumerateUserAccounts(resourceId, output, "Linux", "admin", "localhost", false);

		// With no encryption configured, the new accounts cannot be stored, while root already
		// existed.
		assertNull(PersistenceHandler.getAccountId(resourceId, "alice"));
		assertNull(PersistenceHandler.getAccountId(resourceId, "bob"));
		assertEquals("FAILURE", result.get("STATUS"));
		// The error text names the failed accounts in listed order, separated by commas.
		assertEquals(I18NUserUtil.getMsg("java.ProcessUtil.Account_Addition_Failed") + ": alice, bob", result.get("ERRORTEXT"));
		assertFalse(result.containsKey("SUCCESSMESSAGE"));
		// Only the pre-existing root account remains for the resource.
		assertEquals(1, PersistenceHandler.getRowCount("Ptrx_Account", "RESOURCEID", resourceId));
	}

	@Test
	void aStoppedTaskLeavesNoAddressOpenThenItsAuditMeetsTheLicence() throws Exception {
		long taskId = newTask("h11disc-stop");
		// The address is left open with no status update, so stopping the task must close it.
		address(taskId, "h11disc-stop");
		ArrayList<Long> tasks = new ArrayList<Long>();
		tasks.add(taskId);

		// Stopping meets the refusal in its audit, after the status changes checked below have
		// been made.
		LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, () -> DiscoveryUtils.stopDiscoveryTasks(tasks, "admin", "localhost")));

		// Status 5 is then recorded for the task and for its open address alike.
		assertEquals(5, DiscoveryUtils.getDiscoveryTaskStatus(taskId));
		assertEquals(5, ((Number) PersistenceHandler.getObjects("Ptrx_ResourceDiscoveryStatus", "HOSTNAME", "h11disc-stop").getFirstValue("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS")).intValue(),
				"its open address is stopped too");
		// Indexes 6 and 11 of the task details come back as strings of values passed when the task
		// was created, here 4 and 7.
		assertEquals("4", DiscoveryUtils.getTaskDetails(taskId).get(6));
		assertEquals("7", DiscoveryUtils.getTaskDetails(taskId).get(11));
	}
}
