/*
 * Runs the discovery tasks needed at server start and takes no job properties. It reports
 * ANONYMOUS priority in place of the inherited one. Failures are logged at INFO with the stack
 * trace and are not rethrown.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryTasksOnStartupJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(DiscoveryTasksOnStartupJob.class.getName());

	public DiscoveryTasksOnStartupJob() {
		super(new PMPJSON());
	}
	
	/**
	 * This override replaces the priority inherited from DefaultPMPRunnable with ANONYMOUS.
	 */
	@Override
	public PMPRunnablePriority getPriority() {
		return PMPRunnablePriority.ANONYMOUS;
	}

	@Override
	public void run() {
		try {
			LOGGER.log(Level.INFO, "Discovery Timer Task Started......");
			DiscoveryUtils.tasksToDoOnServerStart();
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception occured : "+e.getMessage(), e);
		}
	}
}
