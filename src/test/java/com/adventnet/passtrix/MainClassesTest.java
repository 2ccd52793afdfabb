package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The main classes of this package, each run through main(String[]) in a JVM of its own. */
class MainClassesTest {

	private static File home() throws Exception {
		return Files.createTempDirectory("main-home").toFile();
	}

	@Test
	void hsmMigrationConsoleOffersTheHsmsAndEndsOnN() throws Exception {
		ChildJvm run = ChildJvm.run(home(), MigratePMPEncryptionToSafeNetHSMEncryptionGUI.class, Collections.emptyList(), Collections.emptyMap(), "n\n", "-c");
		assertEquals(0, run.exitCode, run::toString);
		assertTrue(run.output.contains("1) SafeNet Luna HSM") && run.output.contains("Choose (1/2/3) to migrate or n to exit: "), run::toString);
	}

	@Test
	void processUtilRunsTheCommandAndLogsWhatItPrinted() throws Exception {
		// the command gets a carriage return on its input (the WMI form); sed prefixes it
		ChildJvm run = ChildJvm.runUntil(home(), ProcessUtil.class, "INFO: command-ran", "sed s/^/command-ran/");
		assertTrue(run.output.contains("INFO: command-ran"), run::toString);
	}

	@Test
	void remotePasswordSyncDoesNothing() throws Exception {
		ChildJvm run = ChildJvm.run(home(), RemotePasswordSync.class);
		assertEquals(0, run.exitCode);
		assertEquals("", run.output.trim());
	}
}
