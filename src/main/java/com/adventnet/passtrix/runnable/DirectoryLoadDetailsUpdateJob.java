/*
 * Recomputes the directory load details through DiagnosticToolUtils and logs before and after the
 * update. It is the only job here that rethrows a failure, wrapped in a RuntimeException, so the
 * error reaches whatever runs the job. The success message is logged only when the update returns
 * normally.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.diagnostictool.DiagnosticToolUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Job which updates the directory load details
 */
public class DirectoryLoadDetailsUpdateJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(DirectoryLoadDetailsUpdateJob.class.getName());

	public DirectoryLoadDetailsUpdateJob() {
		super(new PMPJSON());
	}

	@Override
	public void run() {
		try {
			LOGGER.log(Level.INFO, "Going to execute update load percentage task in new thread...");
			DiagnosticToolUtils.updateDirectoryLoadDetails();
			LOGGER.log(Level.INFO, "Load percentage updated successfully...");
		}
		catch (Exception e) {
			LOGGER.severe("Error while running DirectoryLoadDetailsUpdateJob");
			// The severe log carries no details, but the original exception is kept as the cause
			// of the rethrown one.
			throw new RuntimeException(e);
		}
	}

}
