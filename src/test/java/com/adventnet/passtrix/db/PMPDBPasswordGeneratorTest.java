/*
 * Points server.home at a fresh temporary directory and plants a weak value in the key file. It
 * checks that the generator replaces it with a 32-character alphanumeric value holding upper-case
 * letters, lower-case letters and digits. A second call must return the same value and the file
 * must hold it, so the value is generated once and kept. The previous server.home is restored, or
 * cleared if there was none.
 */
package com.adventnet.passtrix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class PMPDBPasswordGeneratorTest {

	@Test
	void generatedValueMeetsItsRuleAndIsKept() throws Exception {
		Path home = Files.createTempDirectory("h11db");
		String before = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());
		try {
			Path file = PMPDBPasswordGenerator.getKeyFile();
			// The key file's directory does not exist under a fresh home, so it is created before
			// writing.
			Files.createDirectories(file.getParent());
			// The word weak fails both the length and the character-class checks below, so the
			// first call must replace it.
			Files.write(file, "weak".getBytes(StandardCharsets.UTF_8));
			String value = PMPDBPasswordGenerator.getVariableValue();
			assertEquals(32, value.length());
			assertTrue(value.matches("[A-Za-z0-9]+") && value.matches(".*[A-Z].*") && value.matches(".*[a-z].*") && value.matches(".*[0-9].*"), value);
			assertEquals(value, PMPDBPasswordGenerator.getVariableValue());
			assertEquals(value, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		} finally {
			if (before != null) {
				System.setProperty("server.home", before);
			} else {
				System.clearProperty("server.home");
			}
		}
	}
}
