/*
 * Starts the make-primary window's main class in a child JVM with an empty temporary home and
 * checks that its constructor fails with a HeadlessException.
 */
package com.adventnet.passtrix.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChildJvm;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MainClassesTest {

	@Test
	void makePrimaryWindowCannotOpenOnAHeadlessServer() throws Exception {
		ChildJvm run = ChildJvm.run(Files.createTempDirectory("main-home").toFile(), MakePrimaryInSDMSGUI.class);
		assertTrue(run.output.contains("java.awt.HeadlessException") && run.output.contains("at " + MakePrimaryInSDMSGUI.class.getName() + ".<init>"), run::toString);
	}
}
