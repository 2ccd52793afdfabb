/*
 * Adds or removes an organisation instance's articles in the database publication, and does
 * nothing when the database is not published. HAUtils.startSnapshotAgent is called with false, the
 * articles are changed, and it is called again with true. After a removal, the job waits one
 * minute and then drops each template table's per-instance copy.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.persistence.DataAccess;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HAMaintenanceJob extends DefaultPMPRunnable
{

	private static final Logger LOGGER = Logger.getLogger(HAMaintenanceJob.class.getName());
	
	public HAMaintenanceJob(PMPJSON properties)
	{
		super(properties);
	}
	
	@Override
    public void run() 
	{
		try
		{
			// Only the drop step calls instanceId.toString(), so a missing INSTANCE_ID fails
			// there, after the articles have already been changed.
			Long instanceId = properties.optLongObject("INSTANCE_ID",null);
			// A missing IS_ADD_ORG reads as false, so the job removes articles by default.
			boolean isAddOrg = properties.optBoolean("IS_ADD_ORG");

			if(HAUtils.isPMPDatabasePublished()) 
			{
				LOGGER.log(Level.FINEST,"Going to add articles to publication....");
				HAUtils.startSnapshotAgent(false);
				if(isAddOrg)
				{
					HAUtils.addArticlesToPublication(instanceId);
				}
				else
				{
					HAUtils.deleteArticlesToPublication(instanceId);
				}
				HAUtils.startSnapshotAgent(true);
				if(!isAddOrg)
				{
					// Blocks this worker thread for 60000 ms before dropping tables; an interrupt
					// throws and skips every drop.
					Thread.sleep(60000);
					for (String templateTable: MSPConstants.TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES) 
					{
						// Drops follow the order of
						// MSPConstants.TEMPLATE_TABLE_HAVING_INDIVIDUAL_INSTANCES, and a failure
						// on one table stops the rest.
						DataAccess.dropTableInstance(templateTable, instanceId.toString());

						LOGGER.finest("Drop table instance completed for "+ templateTable );

					}
				}
			}
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE,exception.getMessage(),exception);
		}
	}
}
