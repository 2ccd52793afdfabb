/*
 * Runs one call to SQLServerReplication.createPublication as a job with no input properties, and
 * logs any exception at SEVERE level instead of letting it leave run.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.sqlserver.replication.SQLServerReplication;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLPublicationCreateJob extends DefaultPMPRunnable{

	private static final Logger LOGGER = Logger.getLogger(SQLPublicationCreateJob.class.getName());
	
	public SQLPublicationCreateJob() {
		// The properties are empty, since run reads none.
		super(new PMPJSON());
	}
	
	@Override
	public void run() {
		try 
		{
			SQLServerReplication.createPublication();
		} 
		catch (Exception exception) 
		{
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}	
}
