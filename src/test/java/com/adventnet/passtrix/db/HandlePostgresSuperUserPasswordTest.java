/*
 * Writes a temporary database parameters file marked as unencrypted and points the
 * databaseparams.file property at it. It then checks that the superuser password is read back
 * verbatim, and clears the property afterwards so that other tests see the default file.
 */
package com.adventnet.passtrix.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class HandlePostgresSuperUserPasswordTest {

	@Test
	void plainStoredPasswordIsReadAsItIs() throws Exception {
		Path params = Files.createTempFile("database_params", ".conf");
		// With db.password.encrypted=false, the stored value is expected back unchanged.
		Files.write(params, "db.password.encrypted=false\nnew_superuser_pass=Plain-123\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("databaseparams.file", params.toString());
		try {
			assertEquals("Plain-123", HandlePostgresSuperUserPassword.getSuperUserPasswordFromDB());
		} finally {
			System.clearProperty("databaseparams.file");
		}
	}
}
