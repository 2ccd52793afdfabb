/*
 * Repeating job that refreshes slave status on every run and cancels itself when
 * HAUtils.updateSlaveStatus returns -1. Any other return value keeps the job scheduled.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.HAUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HAUpdateSlaveStatusJob extends DefaultPMPRunnable{
    private static final Logger LOGGER = Logger.getLogger(HAUpdateSlaveStatusJob.class.getName());
	public static final String JOBNAME = "HA_UPDATE_SLAVE_STATUS";

    public HAUpdateSlaveStatusJob()
    {
        super(new PMPJSON());
    }
	@Override
    public void run()
	{
		try
		{
			LOGGER.log(Level.FINER,"Starting high availability status check thread......");
			int status = HAUtils.updateSlaveStatus();
			if( status == -1 )
			{
				// The literal matches JOBNAME, so this cancels this same job's repeating
				// registration; an exception never cancels it.
				PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob("HA_UPDATE_SLAVE_STATUS");
				LOGGER.log(Level.FINER,"High availability status check thread is stopped......");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO,e.getMessage(),e);
		}
	}
	
}
