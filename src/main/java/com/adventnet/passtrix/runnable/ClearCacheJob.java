/*
 * Clears the caches of the application tables through PMPUtils and takes no properties. Any
 * exception is logged at INFO with its message only and is not rethrown.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClearCacheJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(ClearCacheJob.class.getName());
	
	public ClearCacheJob() {
		super(new PMPJSON());
	}

	@Override
	public void run() {
		try
		{
			PMPUtils.clearCacheForPMPTables();
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO, e.getMessage());
		}
	}
}
