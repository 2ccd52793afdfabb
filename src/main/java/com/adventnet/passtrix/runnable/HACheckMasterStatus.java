/*
 * Repeating job that checks replication status while a start counter stays within a limit, then
 * cancels itself. The limit defaults to 15 and the replication.startcount system property can
 * override it. Each run either calls HAUtils.getPGSQLSlaveStatus or, once HAUtils.repStartCount
 * exceeds the limit, cancels the repeating job named HA_CHECK_MASTER_STATUS.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.HAUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HACheckMasterStatus extends DefaultPMPRunnable{
    private static final Logger LOGGER = Logger.getLogger(HACheckMasterStatus.class.getName());
	public static final String JOBNAME = "HA_CHECK_MASTER_STATUS";

    public HACheckMasterStatus()
    {
        super(new PMPJSON());
    }
	@Override
	public void run() {
		try{
			// A non-numeric property value makes parseInt throw; the catch logs it and this run's
			// check is skipped.
			int repStartLimit=15;
	        if(PasstrixliteUtil.getSystemProperty("replication.startcount")!=null){
	            repStartLimit=Integer.parseInt(PasstrixliteUtil.getSystemProperty("replication.startcount"));
	        }
			// The counter is not changed here, so the check stops only once other code raises it
			// past the limit; with limit 15, a count of 15 still checks and 16 cancels.
			if(HAUtils.repStartCount<=repStartLimit){
				LOGGER.log(Level.FINER,"Checking PostgreSQL master status from start timer......");
				HAUtils.getPGSQLSlaveStatus();
			}
			else{
				// The literal matches JOBNAME, so this cancels this job's own repeating
				// registration.
				PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob("HA_CHECK_MASTER_STATUS");
			}
		}
		catch(Exception e){
			LOGGER.log(Level.INFO,"Exception occured : "+e.getMessage(), e);
		}
	}

}
