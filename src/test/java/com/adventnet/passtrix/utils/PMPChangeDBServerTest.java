/*
 * Checks PMPChangeDBServer.checkPgSQL on three temporary files of key=value lines. It is true only
 * for a PostgreSQL JDBC url with a password line. It is false for a MySQL url, and false for a
 * PostgreSQL url without a password.
 */
package com.adventnet.passtrix.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class PMPChangeDBServerTest {

	@Test
	void onlyAPostgresUrlWithAPasswordCounts() throws Exception {
		// Each later file changes one thing from this first one: the url scheme or the missing
		// password line.
		Path pg = Files.createTempFile("database_params", ".conf");
		Files.write(pg, "url=jdbc:postgresql://localhost:5432/pmp\npassword=x\n".getBytes(StandardCharsets.UTF_8));
		Path my = Files.createTempFile("database_params", ".conf");
		Files.write(my, "url=jdbc:mysql://localhost:3306/pmp\npassword=x\n".getBytes(StandardCharsets.UTF_8));
		Path noPassword = Files.createTempFile("database_params", ".conf");
		Files.write(noPassword, "url=jdbc:postgresql://localhost:5432/pmp\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(PMPChangeDBServer.checkPgSQL(pg.toFile()));
		assertFalse(PMPChangeDBServer.checkPgSQL(my.toFile()));
		assertFalse(PMPChangeDBServer.checkPgSQL(noPassword.toFile()));
	}
}
