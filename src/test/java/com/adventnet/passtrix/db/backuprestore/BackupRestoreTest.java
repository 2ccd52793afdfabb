package com.adventnet.passtrix.db.backuprestore;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.taskengine.backup.DbBackupTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's scheduled database backup (its schedule's task class, DbBackupTask). */
class BackupRestoreTest {

	@Test
	void theScheduledBackupArchivesTheDatabaseThenMeetsTheLicenceInTheProgramsSanityCheck(@TempDir Path folder) throws Exception {
		TestSchema.apply();
		update("INSERT INTO ptrx_banking (bankname) VALUES ('bkp-bank')");
		Properties before = DbBackupTask.getBackupConfigurations();
		Properties settings = new Properties();
		settings.setProperty("backup.directory", folder.toString());
		DbBackupTask.setBackupConfigurations(settings);
		try {
			LicenceRefusal.assertRefusal(() -> new DbBackupTask().executeTask(null));
		} finally {
			DbBackupTask.setBackupConfigurations(before);
			update("DELETE FROM ptrx_banking WHERE bankname = 'bkp-bank'");
		}
		File[] archives = folder.toFile().listFiles();
		assertEquals(1, archives.length);
		assertTrue(archives[0].getName().endsWith(".ezip"), archives[0].getName());
		try (ZipFile zip = new ZipFile(archives[0])) {
			FileHeader dump = zip.getFileHeaders().get(0);
			assertTrue(dump.getFileName().endsWith(".sql"), dump.getFileName());
			String sql = new String(zip.getInputStream(dump).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(sql.contains("bkp-bank"), "the dump holds the rows");
		}
	}
}
