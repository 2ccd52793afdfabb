/*
 * Repeating job that refreshes slave status through HAUtils.updateSlaveStatus and cancels itself,
 * by the name in JOBNAME, once HAUtils.getHADownStatus reports false. While the down status stays
 * true, the job keeps running on its schedule.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.HAUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HACheckSlaveStatus extends DefaultPMPRunnable
{

	public static final String JOBNAME = "HA_SLAVE_STATUS_CHECK";
	private static final Logger LOGGER = Logger.getLogger(HACheckSlaveStatus.class.getName());
	
	public HACheckSlaveStatus()
	{
		super(new PMPJSON());
	}
	
	@Override
    public void run()
	{
		try
		{
			// The update runs before the check, so the run that sees the status change still
			// performs one last update.
			HAUtils.updateSlaveStatus();
			if(!HAUtils.getHADownStatus()){
				PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob("HA_SLAVE_STATUS_CHECK");
			}
		}
		catch(Exception e)
		{
			LOGGER.log( Level.INFO, e.getMessage(), e );
		}
	}
}
