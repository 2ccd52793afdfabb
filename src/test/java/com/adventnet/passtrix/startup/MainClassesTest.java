/*
 * Runs PMPServerArchCheck in a child JVM whose home marks the server as a secondary ("slave") and
 * records 16 as the primary's build, then expects exit code 1 and a message that names both
 * builds.
 */
package com.adventnet.passtrix.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChildJvm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MainClassesTest {

	@Test
	void archCheckStopsASecondaryBuiltForAnotherArchitecture() throws Exception {
		File home = Files.createTempDirectory("main-home").toFile();
		File conf = new File(home, "conf");
		conf.mkdirs();
		Files.write(new File(conf, "serverstate.conf").toPath(), "slave\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(conf, "serverarch.conf").toPath(), "16\n".getBytes(StandardCharsets.UTF_8));
		// The expected text takes the second build from this JVM's sun.arch.data.model, so the
		// check counts on the child JVM having the same data model as the test JVM.
		ChildJvm run = ChildJvm.run(home, PMPServerArchCheck.class);
		assertEquals(1, run.exitCode, run::toString);
		assertTrue(run.output.contains("Your primary server runs PMP build for 16 and PMP build for " + System.getProperty("sun.arch.data.model") + " has been installed in secondary"), run::toString);
	}
}
