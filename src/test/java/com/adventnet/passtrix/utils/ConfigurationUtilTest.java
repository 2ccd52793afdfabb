/*
 * Writes a data file holding one row already in Ptrx_Configuration and one row the table lacks,
 * and adds a row that exists only in the table. The test checks that reAddMissingConfigurationFile
 * inserts the absent row and leaves the table-only row in place.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.TestSchema;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Restoring the rows of a data file that are missing from the database; rows of this test carry
 * CONFIDs 990801-990803.
 */
public class ConfigurationUtilTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@AfterEach
	void clean() throws Exception {
		// The range covers all three test ids, so no row survives into the next test to collide
		// with its inserts.
		update("DELETE FROM Ptrx_Configuration WHERE CONFID BETWEEN 990801 AND 990803");
	}

	@Test
	void reAddsTheFilesMissingRowAndKeepsTheTablesOtherRows(@TempDir Path dir) throws Exception {
		update("INSERT INTO Ptrx_Configuration (CONFID, CONFKEY, CONFVALUE) VALUES (990801, 'h8.inFile', 'a')");
		update("INSERT INTO Ptrx_Configuration (CONFID, CONFKEY, CONFVALUE) VALUES (990802, 'h8.userAdded', 'b')");
		// The file lives in JUnit's temporary directory, which is removed after the test.
		Path file = dir.resolve("h8-configuration.xml");
		Files.write(file, ("<Data>"
				+ "<Ptrx_Configuration CONFID=\"990801\" CONFKEY=\"h8.inFile\" CONFVALUE=\"a\"/>"
				+ "<Ptrx_Configuration CONFID=\"990803\" CONFKEY=\"h8.missing\" CONFVALUE=\"c\"/>"
				+ "</Data>").getBytes(StandardCharsets.UTF_8));
		// File name and full path are passed separately. The table list is a mutable ArrayList
		// naming only Ptrx_Configuration.
		ConfigurationUtil.reAddMissingConfigurationFile("h8-configuration.xml", file.toString(), new ArrayList<String>(Arrays.asList("Ptrx_Configuration")));
		assertEquals("c", value("SELECT CONFVALUE FROM Ptrx_Configuration WHERE CONFID = 990803"));
		// Row 990802 is absent from the file but keeps its value "b" after the restore.
		assertEquals("b", value("SELECT CONFVALUE FROM Ptrx_Configuration WHERE CONFID = 990802"));
	}
}
