/*
 * Runs the scheduled database backup task against a temporary folder and checks its side effects.
 * The backup settings are swapped in for the test and restored, and a handler on the listener's
 * logger records its messages. The task must throw the licence refusal from its task audit. Before
 * that, it has already written one .ezip archive whose SQL dump holds the inserted row, and the
 * listener has logged a failed status naming that archive.
 */
package com.adventnet.passtrix.db.backuprestore;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.taskengine.backup.DbBackupTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's scheduled database backup (its schedule's task class, DbBackupTask). */
class BackupRestoreTest {

	@Test
	void theScheduledBackupArchivesTheDatabaseMeetsTheLicenceInTheSanityCheckAndHandsItsFailureToTheProgramsListener(@TempDir Path folder) throws Exception {
		TestSchema.apply();
		update("INSERT INTO ptrx_banking (bankname) VALUES ('bkp-bank')");
		// The current configuration is kept so that the finally block can restore it.
		Properties before = DbBackupTask.getBackupConfigurations();
		Properties settings = new Properties();
		settings.setProperty("backup.directory", folder.toString());
		DbBackupTask.setBackupConfigurations(settings);
		Logger listener = Logger.getLogger(PMPBackupRestoreListener.class.getName());
		// A copy-on-write list is used because records may be published from a thread other than
		// the test's.
		List<String> heard = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				heard.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		listener.addHandler(handler);
		Throwable thrown;
		try {
			// The task gets null as its argument and must fail rather than return.
			thrown = assertThrows(Throwable.class, () -> new DbBackupTask().executeTask(null));
		} finally {
			// Removing the handler, restoring the settings and cleaning up the row happen even if
			// the task does not throw.
			listener.removeHandler(handler);
			DbBackupTask.setBackupConfigurations(before);
			update("DELETE FROM ptrx_banking WHERE bankname = 'bkp-bank'");
		}
		File[] archives = folder.toFile().listFiles();
		// Exactly one file is expected, so the archive must be written before the failure.
		assertEquals(1, archives.length);
		assertTrue(archives[0].getName().endsWith(".ezip"), archives[0].getName());
		// the program's listener heard the failed backup of that archive, and its task audit met the licence
		assertTrue(heard.contains(" PMPBackupRestoreListener - DB Backup status BackupStatus[BACKUP_PROCESS_FAILED, " + archives[0].getName() + "]"), heard::toString);
		LicenceRefusal.assertRefusal(thrown);
		// The refusal must come from the task audit step, not from the dump itself.
		assertTrue(Arrays.stream(thrown.getStackTrace()).anyMatch(f -> f.getMethodName().equals("addTaskAuditForBackup")), thrown::toString);
		try (ZipFile zip = new ZipFile(archives[0])) {
			FileHeader dump = zip.getFileHeaders().get(0);
			assertTrue(dump.getFileName().endsWith(".sql"), dump.getFileName());
			String sql = new String(zip.getInputStream(dump).readAllBytes(), StandardCharsets.UTF_8);
			// The dump is decoded as UTF-8 and must include the row inserted at the start.
			assertTrue(sql.contains("bkp-bank"), "the dump holds the rows");
		}
	}
}
