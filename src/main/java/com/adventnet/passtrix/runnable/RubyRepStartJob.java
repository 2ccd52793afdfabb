/*
 * Starts the rubyrep replication process, limiting attempts with the shared static counter
 * HAUtils.repStartCount. While the counter is within the limit, a cold HA start first runs the
 * rubyrep uninstall, deletes the HA configuration and runs a scan. The replication command from
 * COMMAND is then launched if it is not already alive. HAUtils.isPGSQLReplicationAlive is held at
 * 1 from the start of this block until the replication process returns, then set to 0 and the
 * counter is raised.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.HAUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RubyRepStartJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(RubyRepStartJob.class.getName());

	public RubyRepStartJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			String cmd = this.properties.optString("COMMAND", null);
			// The limit is 15 unless replication.startcount is set. A non-numeric value throws
			// NumberFormatException, which the outer catch logs, and nothing is started.
			int repStartLimit = 15;
			if (PasstrixliteUtil.getSystemProperty("replication.startcount") != null) {
				repStartLimit = Integer.parseInt(PasstrixliteUtil.getSystemProperty("replication.startcount"));
			}
			// The comparison is inclusive: with a limit of 15, the block still runs when the
			// counter equals 15.
			if (HAUtils.repStartCount <= repStartLimit) {
				HAUtils.isPGSQLReplicationAlive = 1;
				if (HAUtils.isHAColdStart()) {
					// The inner try logs uninstall or deletion failures at INFO level so that the
					// scan step below is still attempted.
					try {
						// The command is server.dir/rubyrep/rubyrep uninstall -c
						// server.dir/conf/pmp_rr.conf, and the Windows branch swaps in
						// rubyrep.bat.
						String cmd1 = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rubyrep" + File.separator + "rubyrep uninstall -c " + PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "conf" + File.separator + "pmp_rr.conf";
						if (ClientUtil.isWindows) {
							cmd1 = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rubyrep" + File.separator + "rubyrep.bat uninstall -c " + PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "conf" + File.separator + "pmp_rr.conf";
						}
						// The same id is checked and then passed to execProcess, so the uninstall
						// runs only when checkProcessAlive reports false for it.
						if (!ProcessUtil.checkProcessAlive(8271L)) {
							LOGGER.log(Level.INFO, "Going to uninstall rubyrep process...");
							ProcessUtil.execProcess(Long.valueOf(8271L), cmd1);
							LOGGER.log(Level.INFO, "Uninstalling rubyrep process completed...");
						}
						// HA config deletion runs even when the uninstall was skipped, but not if
						// building or running it threw.
						HAUtils.deleteHAConf();
					} catch (Exception e) {
						LOGGER.log(Level.INFO, e.getMessage(), e);
					}
					// The scan lies outside the inner try, so an exception here reaches the outer
					// catch and the replication start below is skipped.
					if (!ProcessUtil.checkProcessAlive(8272L)) {
						LOGGER.log(Level.INFO, "Going to start rubyrep scan process...");
						String cmd2 = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rubyrep" + File.separator + "rubyrep scan -c " + PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "conf" + File.separator + "pmp_rr.conf";
						if (ClientUtil.isWindows) {
							cmd2 = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rubyrep" + File.separator + "rubyrep.bat scan -c " + PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "conf" + File.separator + "pmp_rr.conf";
						}
						ProcessUtil.execProcess(Long.valueOf(8272L), cmd2);
						LOGGER.log(Level.INFO, "rubyrep scan process completed...");
					}
				}
				if (!ProcessUtil.checkProcessAlive(8273L)) {
					LOGGER.log(Level.INFO, "Going to start rubyrep replication process...");
					ProcessUtil.execRubyrepProcess(8273L, cmd);
					// These updates run only after execRubyrepProcess returns. If it throws, or
					// the process was already alive, the flag stays 1 and the counter does not
					// grow.
					HAUtils.isPGSQLReplicationAlive = 0;
					HAUtils.repStartCount += 1;
					LOGGER.log(Level.INFO, "rubyrep replication process stopped...");
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}
}
