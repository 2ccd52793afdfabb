/*
 * Runs two read-only server tools in child JVMs. DeleteROServerIP stops at the licence check with
 * exit code 1. DeleteSlot exits normally and prints its message for a slot name the database does
 * not have.
 */
package com.adventnet.passtrix.ro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MainClassesTest {

	@Test
	void deleteRoServerIpStopsAtTheLicenceCheck() throws Exception {
		// the address is checked through StandAloneUtils, whose initialiser asks the licence
		ChildJvm run = ChildJvm.run(Files.createTempDirectory("main-home").toFile(), DeleteROServerIP.class, "192.0.2.20");
		assertEquals(1, run.exitCode);
		LicenceRefusal.assertRefusal(run);
	}

	@Test
	void deleteSlotRefusesASlotTheDatabaseDoesNotHave() throws Exception {
		ChildJvm run = ChildJvm.run(ChildJvm.home("logs"), DeleteSlot.class, "test_no_such_slot");
		assertEquals(0, run.exitCode, run::toString);
		// Only the text from the last 'The given' onwards is compared, so any earlier output does
		// not matter.
		assertEquals("The given Slot Name is not configured. So provide a valid Slot Name.", run.output.substring(run.output.lastIndexOf("The given")).trim(), run::toString);
	}
}
