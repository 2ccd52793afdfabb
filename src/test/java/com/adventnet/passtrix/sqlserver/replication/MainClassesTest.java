/*
 * Runs SQLServerReplicationGUI's main in a child JVM with a fresh home and expects the licence
 * refusal. The class must appear in the stack trace, showing the refusal came through this entry
 * point.
 */
package com.adventnet.passtrix.sqlserver.replication;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MainClassesTest {

	@Test
	void sqlServerReplicationStopsAtTheLicenceCheck() throws Exception {
		ChildJvm run = ChildJvm.run(Files.createTempDirectory("main-home").toFile(), SQLServerReplicationGUI.class);
		LicenceRefusal.assertRefusal(run);
		assertTrue(run.output.contains("at " + SQLServerReplicationGUI.class.getName()), run::toString);
	}
}
