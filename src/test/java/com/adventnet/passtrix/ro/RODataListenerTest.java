/*
 * Starts the server in two child JVMs: one whose conf/serverstate.conf says roserver, and one with
 * a fresh home. In each, it adds a user audit row whose operation type is the test's audit
 * configuration. main watches the messenger's log for failures that name RODataListener and prints
 * one verdict line. On the read-only server the listener runs and stops at the licence; on the
 * other, no listener is created and nothing fails. The configuration and its audit rows are
 * deleted afterwards.
 */
package com.adventnet.passtrix.ro;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.server.SecurityServer;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** A user audit row added on a read-only server reaches RODataListener, which the start subscribes there alone. */
class RODataListenerTest {

	/**
	 * Port 0 for HTTP and shutdown, so each child server takes free ports.
	 */
	private static final List<String> PORTS = Arrays.asList("http.port=0", "shutdown.port=0");
	private static final Logger MESSENGER_LOG = Logger.getLogger(Messenger.class.getName());

	/** In a JVM of its own: the server's start, then a user audit row of the operation args[0] added through the program's persistence. */
	public static void main(String[] args) throws Exception {
		SecurityServer.start();
		// after the start, whose logging configuration resets the loggers' handlers
		BlockingQueue<Throwable> failures = new LinkedBlockingQueue<>();
		// Keeps the throwable of each messenger log record that names RODataListener; all other
		// records are ignored.
		MESSENGER_LOG.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (record.getThrown() != null && record.getMessage().contains(RODataListener.class.getName())) {
					failures.add(record.getThrown());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		DataObject audit = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_UserAudit");
		row.set("RESOURCENAME", "N/A");
		row.set("NAME", "admin");
		// args[0] is the conf_id of the test's audit configuration, used here as the operation
		// type.
		row.set("OPERATIONTYPE", Long.valueOf(args[0]));
		audit.addRow(row);
		PersistenceHandler.persistence.add(audit);
		// the messenger delivers one message at a time, in order: this one after the audit row's
		CountDownLatch after = new CountDownLatch(1);
		Messenger.subscribe("RODataListenerTest", message -> after.countDown(), true, null);
		Messenger.publish("RODataListenerTest", "after");
		// Waits at most 30 seconds; after a timeout the verdict comes from whatever failures were
		// caught by then.
		after.await(30, TimeUnit.SECONDS);
		Throwable failure = failures.poll();
		// Only the first failure counts, and the line reports no failure, a licence refusal, or
		// the failure itself.
		System.out.println("listener: " + (failure == null ? "no failure" : LicenceRefusal.refused(failure) ? "stopped at the licence" : failure));
		// Ends the child JVM at once, with the server still started.
		System.exit(0);
	}

	@Test
	void aReadOnlyServersUserAuditReachesTheListenerUpToTheLicence() throws Exception {
		TestSchema.apply();
		// the audit settings of a user operation: notified by mail, syslog and SNMP trap
		Object confId = TestSchema.update("INSERT INTO ptrx_auditconfiguration (audit_type, operation_type, isaudit, isnotify, issyslognotify, issnmptrapnotify) VALUES ('UserAudit', 'RODataListenerTest', true, true, true, true) RETURNING conf_id");
		try {
			File readOnly = Files.createTempDirectory("ro-home").toFile();
			new File(readOnly, "conf").mkdirs();
			// A serverstate.conf holding roserver makes this home a read-only server's.
			Files.write(new File(readOnly, "conf" + File.separator + "serverstate.conf").toPath(), "roserver\n".getBytes(StandardCharsets.UTF_8));
			ChildJvm ro = ChildJvm.run(readOnly, RODataListenerTest.class, PORTS, Collections.emptyMap(), "", confId.toString());
			// The read-only start logs its UserAudit check, and the listener stops at the licence.
			assertTrue(ro.output.contains("Inside UserAudit check...") && ro.output.contains("listener: stopped at the licence"), ro::toString);
			ChildJvm master = ChildJvm.run(Files.createTempDirectory("main-home").toFile(), RODataListenerTest.class, PORTS, Collections.emptyMap(), "", confId.toString());
			assertTrue(master.output.contains("listener: no failure"), master::toString);
			// On the server that is not read-only, the listener is never created.
			assertFalse(master.output.contains("RODataListener instance created"), master::toString);
		} finally {
			TestSchema.update("DELETE FROM ptrx_useraudit WHERE operationtype = ?", confId);
			TestSchema.update("DELETE FROM ptrx_auditconfiguration WHERE conf_id = ?", confId);
		}
	}
}
