/*
 * Each test runs one main class of the utils package in a child JVM through ChildJvm, against a
 * fresh temporary home or one from ChildJvm.home, and checks its exit code, its output and the
 * files it writes. Tools expected to reach the licence check assert the refusal. The others check
 * what they produce: the port read from server.xml, a zip of the run and persistence jars, a
 * replication package, a restore failure, a migration refusal, and a renamed server row along with
 * its server.conf.
 */
package com.adventnet.passtrix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

/** The main classes of the utils package, each run through main(String[]) in a JVM of its own. */
class MainClassesTest {

	/**
	 * Makes an empty temporary home holding the named subfolders; a name may be a nested path,
	 * since mkdirs creates every level.
	 */
	private static File home(String... folders) throws Exception {
		File home = Files.createTempDirectory("main-home").toFile();
		for (String folder : folders) {
			new File(home, folder).mkdirs();
		}
		return home;
	}

	/**
	 * Writes UTF-8 text at a path relative to the home; the folder must already exist, which
	 * home(...) arranges.
	 */
	private static void write(File home, String path, String text) throws Exception {
		Files.write(new File(home, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void toolsThatFirstAskWhetherTheServerRunsStopAtTheLicenceCheck() throws Exception {
		// AppScalingZipGeneration, DeleteAppServer, RotateKey and ValidateQueryReports all begin with
		// StandAloneUtils.checkServerRunning(), whose class initialiser asks the licence: the same
		// path before any code of their own, so one of them stands for all four.
		ChildJvm run = ChildJvm.run(home(), AppScalingZipGeneration.class, "false", "app2.example");
		assertEquals(1, run.exitCode);
		LicenceRefusal.assertRefusal(run);
	}

	@Test
	void changeDomainControllerStopsAtTheLicenceCheck() throws Exception {
		// Uses a home from ChildJvm.home with bin and logs, rather than the bare home(), and
		// checks only the refusal, not the exit code.
		ChildJvm run = ChildJvm.run(ChildJvm.home("bin", "logs"), ChangeDomainController.class, "corp.example", "dc2.corp.example");
		LicenceRefusal.assertRefusal(run);
	}

	@Test
	void getServerPortPrintsThePortOfTheConnectorWithoutClientCertificates() throws Exception {
		File home = home("conf");
		// Two connectors: 7272 without client certificates and 8443 with them. The output must be
		// exactly "7272", so the connector with clientAuth="true" has to be skipped.
		write(home, "conf/server.xml", "<Server port=\"-1\"><Service name=\"Catalina\"><Connector port=\"7272\" clientAuth=\"false\"/><Connector port=\"8443\" clientAuth=\"true\"/></Service></Server>");
		ChildJvm run = ChildJvm.run(home, GetServerPort.class);
		assertEquals(0, run.exitCode);
		assertEquals("7272", run.output.trim());
	}

	@Test
	void haReplicationPackChecksTheServerThenStopsAtTheLicenceCheck() throws Exception {
		ChildJvm run = ChildJvm.run(home("conf", "logs"), HAReplicationPack.class, "primary.example", "secondary.example");
		assertEquals(1, run.exitCode);
		LicenceRefusal.assertRefusal(run);
	}

	@Test
	void bestPracticesWindowCannotOpenOnAHeadlessServer() throws Exception {
		ChildJvm run = ChildJvm.run(home(), LaunchBestPractices.class);
		// No exit code is checked, only that a HeadlessException was raised inside the
		// LaunchBestPractices constructor.
		assertTrue(run.output.contains("java.awt.HeadlessException") && run.output.contains("at " + LaunchBestPractices.class.getName() + ".<init>"), run::toString);
	}

	@Test
	void haAlterQueryFixZipPacksTheRunAndPersistenceJars() throws Exception {
		File home = home("bin", "lib");
		write(home, "bin/run.jar", "run");
		write(home, "lib/AdvPersistence.jar", "persistence");
		// SERVER_HOME is passed in the child's environment along with a single empty argument; the
		// tool writes bin/HAlib8000.zip under that home.
		ChildJvm run = ChildJvm.run(home, MSSQLHAAlterQueryIssueFixZip.class, Collections.emptyList(), Collections.singletonMap("SERVER_HOME", home.getAbsolutePath()), "");
		assertEquals(0, run.exitCode, run::toString);
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(new File(home, "bin/HAlib8000.zip"))) {
			// Each entry is recorded as name=content in zip order, so the expected list fixes both
			// the order and that only these two files are packed.
			for (ZipEntry e : Collections.list(zip.entries())) {
				entries.add(e.getName() + "=" + new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(List.of("bin/run.jar=run", "lib/AdvPersistence.jar=persistence"), entries);
	}

	@Test
	void migrateCryptographyRefusesAClassThatIsNoCryptography() throws Exception {
		File home = home("conf");
		// pmped.conf names a current class, and the class given as the argument, java.lang.String,
		// is refused with an error message even though the exit code is 0.
		write(home, "conf/pmped.conf", "EDCLASS=com.example.CurrentCrypto\n");
		ChildJvm run = ChildJvm.run(home, MigrateCryptography.class, "java.lang.String");
		assertEquals(0, run.exitCode, run::toString);
		assertTrue(run.output.contains("Error : Given Class - java.lang.String is not a implementation of PMPEncryptDecrypt Class."), run::toString);
	}

	@Test
	void replicationPackMakesTheSecondarysPackage() throws Exception {
		File home = ChildJvm.home("logs");
		ChildJvm run = ChildJvm.run(home, ReplicationPack.class, "primary.example", "secondary.example");
		assertEquals(0, run.exitCode, run::toString);
		// The message names the replication folder under the home, and the zip is read from that
		// same folder.
		assertTrue(run.output.contains("Live Backup slave package LiveBackup.zip is available in " + home.getAbsolutePath() + File.separator + "replication directory."), run::toString);
		try (ZipFile zip = new ZipFile(new File(home, "replication/LiveBackup.zip"))) {
			assertTrue(zip.getEntry("database_params.conf") != null, "the package holds the server's configuration");
		}
	}

	@Test
	void restoreDbSaysThatTheBackupFileIsMissing() throws Exception {
		File home = ChildJvm.home("logs");
		// backup.zip is never created; the output must show the restore starting, failing, and
		// naming the missing file.
		ChildJvm run = ChildJvm.run(home, RestoreDB.class, new File(home, "backup.zip").getAbsolutePath());
		assertTrue(run.output.contains("Going to restore database") && run.output.contains("RestoreDB operation failed.") && run.output.contains("backup.zip"), run::toString);
	}

	@Test
	void updateServerDnsRenamesTheServerOfTheOldHostName() throws Exception {
		TestSchema.apply();
		// A random suffix makes the old name unique, so only the row inserted here can match it.
		String oldName = "old-host-" + UUID.randomUUID().toString().substring(0, 8);
		// The connection stays open for the whole test, so the delete in finally reuses it.
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement("INSERT INTO ptrx_serverinfo (server_dns, server_alias) VALUES (?, ?) RETURNING serverid")) {
			ps.setString(1, oldName);
			ps.setString(2, oldName);
			long serverId;
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				serverId = rs.getLong(1);
			}
			try {
				File home = ChildJvm.home();
				ChildJvm run = ChildJvm.run(home, UpdateServerDNS.class, oldName);
				// The host name is read in this JVM, so the test expects the child JVM to resolve
				// the same name.
				String hostName = UpdateServerDNS.getHostName();
				assertTrue(run.output.contains("Hostname detail updated successfully."), run::toString);
				try (PreparedStatement q = c.prepareStatement("SELECT server_dns, server_alias FROM ptrx_serverinfo WHERE serverid = ?")) {
					q.setLong(1, serverId);
					try (ResultSet rs = q.executeQuery()) {
						rs.next();
						assertEquals(hostName, rs.getString(1));
						assertEquals(hostName, rs.getString(2));
					}
				}
				// server.conf must hold exactly the host name, with nothing else and no trailing
				// newline.
				assertEquals(hostName, new String(Files.readAllBytes(new File(home, "conf/server.conf").toPath()), StandardCharsets.UTF_8));
			} finally {
				// The inserted row is removed even when an assertion fails.
				try (PreparedStatement d = c.prepareStatement("DELETE FROM ptrx_serverinfo WHERE serverid = ?")) {
					d.setLong(1, serverId);
					d.executeUpdate();
				}
			}
		}
	}
}
