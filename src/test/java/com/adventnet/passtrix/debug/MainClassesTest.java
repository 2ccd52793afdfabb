/*
 * Runs CppCsharpUtils in a child JVM with a fresh temporary home. Given too few arguments, it must
 * print the usage line for listUserAccount and exit with code 0.
 */
package com.adventnet.passtrix.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.ChildJvm;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MainClassesTest {

	@Test
	void cppCsharpUtilsTellsTheParametersAnOperationNeeds() throws Exception {
		ChildJvm run = ChildJvm.run(Files.createTempDirectory("main-home").toFile(), CppCsharpUtils.class, "listUserAccount", "web1");
		assertEquals(0, run.exitCode);
		assertEquals("Usage DLLDebug listUserAccount <resourceName> <loginName> <password> <domain>", run.output.trim());
	}
}
