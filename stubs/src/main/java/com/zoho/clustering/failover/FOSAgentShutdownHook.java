// Stand-in for the maker's fail-over clustering library: marks the fail-over agent stopped when the JVM ends.
package com.zoho.clustering.failover;

import java.util.logging.Logger;

public class FOSAgentShutdownHook extends Thread
{
	private static final Logger LOGGER = Logger.getLogger(FOSAgentShutdownHook.class.getName());
	private final String serviceName;

	public FOSAgentShutdownHook(String serviceName)
	{
		super("FOSAgentShutdownHook-" + serviceName);
		this.serviceName = serviceName;
	}

	public void run()
	{
		LOGGER.info("Fail-over agent of " + serviceName + " is stopping");
	}
}
