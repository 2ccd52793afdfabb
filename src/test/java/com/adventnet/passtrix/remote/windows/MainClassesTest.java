/*
 * Runs ADNativeUtils' main in a child JVM with a fresh home directory. It checks that the run
 * exits with code 1 because the native library is not on java.library.path.
 */
package com.adventnet.passtrix.remote.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChildJvm;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MainClassesTest {

	@Test
	void adNativeUtilsNeedsItsWindowsLibrary() throws Exception {
		ChildJvm run = ChildJvm.run(Files.createTempDirectory("main-home").toFile(), ADNativeUtils.class, "local", "admin", "old", "new");
		assertEquals(1, run.exitCode);
		assertTrue(run.output.contains("java.lang.UnsatisfiedLinkError: no ADNativeUtils in java.library.path"), run::toString);
	}
}
