/*
 * Runs the persistence layer's PostgreSQL adapter against the test schema. A secret column written
 * through it is stored encrypted, yet it can be read and searched by its clear value. A read-only
 * server property makes execute skip statements. Encrypting the database password rewrites the
 * parameters file, and new pooled connections still sign in. Rows named dbl- are removed after
 * every test, and the settings file is restored to its earlier content or deleted.
 */
package com.adventnet.passtrix.db.adapter;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The program's own PostgreSQL adapter and SQL generator, as the persistence layer installs them. */
class ProgramDatabaseLayerTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@AfterEach
	void clean() throws Exception {
		// This runs after each test, so a failing assertion still leaves no dbl- rows behind.
		update("DELETE FROM ptrx_banking WHERE bankname LIKE 'dbl-%'");
	}

	@Test
	void aSecretColumnIsStoredEncryptedAndReadsBackThroughThePersistenceLayer() throws Exception {
		WritableDataObject added = new WritableDataObject();
		Row row = new Row("Ptrx_Banking");
		row.set("BANKNAME", "dbl-bank");
		row.set("ACCOUNTNUMBER", "4711-0815");
		added.addRow(row);
		// the database key comes from the encryption engine, which starts behind the licence check: the key the
		// program takes while it moves to an own key (PassTrixFilter's thread's key) is the one here
		PassTrixFilter.ownkeySFZTwo.set("SFZTENCPROGRESS");
		// Both thread-local values are set before the add and removed in finally, so they do not
		// leak to other tests on the same thread.
		PassTrixFilter.unpackKey.set("dbl-database-key");
		try {
			PersistenceHandler.persistence.add(added);
			// The raw column is read as bytes through plain SQL, without decryption.
			byte[] stored = (byte[]) value("SELECT accountnumber FROM ptrx_banking WHERE bankname = 'dbl-bank'");
			// ISO-8859-1 maps each byte to one char, so any clear copy of the number would show up
			// as a substring.
			assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("4711-0815"), "stored in clear");
			Criteria ofBank = new Criteria(Column.getColumn("Ptrx_Banking", "BANKNAME"), "dbl-bank", QueryConstants.EQUAL);
			assertEquals("4711-0815", PersistenceHandler.persistence.get("Ptrx_Banking", ofBank).getFirstValue("Ptrx_Banking", "ACCOUNTNUMBER"));
			Criteria ofNumber = new Criteria(Column.getColumn("Ptrx_Banking", "ACCOUNTNUMBER"), "4711-0815", QueryConstants.EQUAL);
			// Searching by the clear number still finds the row, so equality criteria on the
			// secret column work with clear values.
			assertEquals("dbl-bank", PersistenceHandler.persistence.get("Ptrx_Banking", ofNumber).getFirstValue("Ptrx_Banking", "BANKNAME"));
		} finally {
			PassTrixFilter.ownkeySFZTwo.remove();
			PassTrixFilter.unpackKey.remove();
		}
	}

	@Test
	void aReadOnlyServerRunsNoStatement() throws Exception {
		update("INSERT INTO ptrx_banking (bankname) VALUES ('dbl-readonly')");
		System.setProperty("server.readonly", "true");
		try {
			// execute reports true although nothing ran, as the count below shows.
			assertTrue(RelationalAPI.getInstance().execute("DELETE FROM ptrx_banking WHERE bankname = 'dbl-readonly'"));
		} finally {
			System.clearProperty("server.readonly");
		}
		// The count is taken after the property is cleared, and the row is still there, so the
		// delete was skipped.
		assertEquals(1L, value("SELECT count(*) FROM ptrx_banking WHERE bankname = 'dbl-readonly'"));
	}

	@Test
	void theEncryptedDatabasePasswordGoesToTheSettingsFileAndNewConnectionsStillSignIn() throws Exception {
		Path file = Paths.get(PersistenceInitializer.getDBParamsFilePath());
		// The current file, if any, is saved so it can be put back afterwards.
		byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
		Files.createDirectories(file.getParent());
		// The test starts from a known plain password so that the change to it can be checked.
		Files.write(file, "username=security\npassword=plain-pass\ndb.password.encrypted=false\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("databaseparams.file", file.toString());
		try {
			PassTrixDBOnPremUtil.encryptDatabaseUserPassword(new SecretKeySpec(new byte[32], "AES"));
			Properties written = new Properties();
			written.load(Files.newInputStream(file));
			assertEquals("true", written.getProperty("db.password.encrypted"));
			// The new password must be non-empty and must differ from the plain one.
			assertFalse(written.getProperty("password").isEmpty() || "plain-pass".equals(written.getProperty("password")), written.toString());
			// Closing the pool forces the next query to open a fresh connection with the rewritten
			// settings.
			RelationalAPI.getInstance().closePool();
			assertEquals(1, value("SELECT 1"));
		} finally {
			System.clearProperty("databaseparams.file");
			if (before == null) {
				Files.delete(file);
			} else {
				Files.write(file, before);
			}
			// Reloads the connection properties from the restored file so that later tests use
			// them.
			PassTrixDBOnPremUtil.getDatabaseConnProperties(true);
		}
	}
}
