/*
 * Deletes the active LSP session through PAMConnector.pamAccess.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.pam.PAMConnector;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LSPSessionDeleteJob extends DefaultPMPRunnable
{
	private static final Logger LOGGER = Logger.getLogger(LSPSessionDeleteJob.class.getName());
	public LSPSessionDeleteJob()
	{
		super(new PMPJSON());
	}
	@Override
    public void run()
	{
		try
        {
			PAMConnector.pamAccess.deleteActiveLSPSession();
        }
        catch(Exception exception)
        {
        	// Only the message is logged, without the stack trace; a null pamAccess or any other
        	// failure ends here.
        	LOGGER.log(Level.SEVERE,exception.getMessage());
        }
	}
}
