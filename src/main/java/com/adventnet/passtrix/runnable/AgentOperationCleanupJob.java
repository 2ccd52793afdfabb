/*
 * Runs the agent operation cleanup on demand or on a timer without any job properties. Any
 * exception is caught and logged at INFO with its stack trace, so it does not escape run.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentOperationCleanupJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(AgentOperationCleanupJob.class.getName());
	
	public AgentOperationCleanupJob() {
		// The job needs no input, so it is built with an empty property set.
		super(new PMPJSON());
	}

	@Override
	public void run() {
		try 
		{
			LOGGER.log(Level.INFO, "Agent Cleanup Operation Timer Task Started......");
			AgentPasswordResetHandler.agentOperationCleanup();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, e.getMessage(), e);
		}
	}
}
