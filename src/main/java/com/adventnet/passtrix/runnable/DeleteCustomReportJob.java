/*
 * Deletes the custom reports that were never saved. It first collects their view ids, then passes
 * the whole list to CustomReportUtils for deletion. Any exception is logged at INFO with its
 * message only.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Deletes the non saved custom reports
 *
 */
public class DeleteCustomReportJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(DeleteCustomReportJob.class.getName());
	
	public DeleteCustomReportJob() {	
		super(new PMPJSON());
	}

	public void run() {
		try
		{
			LOGGER.log(Level.INFO, "Agent Cleanup Operation Timer Task Started......");

			ArrayList<Long> nonSavedCrViewIds = CustomReportUtils.getNonSavedCRIds();
			// The id list is passed exactly as returned, so handling of an empty list is left to
			// CustomReportUtils.
			CustomReportUtils.deleteNonSavedCReport(nonSavedCrViewIds);
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO, e.getMessage());
		}
	}
}
