/*
 * Checks replication master status and stops the replication process through
 * HAUtils.stopRubyrepProcess when the status is 0 and HAUtils.isPGSQLReplicationAlive equals 1.
 * Any other status or flag value leaves the process alone, and exceptions are logged at INFO.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.HAUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HAStopRubyRepJob extends DefaultPMPRunnable{
    private static final Logger LOGGER = Logger.getLogger(HAStopRubyRepJob.class.getName());
	public static final String JOBNAME = "HA_STOP_RUBY_REP";

    public HAStopRubyRepJob()
    {
        super(new PMPJSON());
    }
	@Override
	public void run() {
		try{
			LOGGER.log(Level.FINER,"Checking PostgreSQL master status......");
			// The false argument is passed unchanged; only a status of exactly 0 leads on toward
			// stopping the process.
			long status=HAUtils.getPGSQLSlaveStatus(false);
			LOGGER.log(Level.FINER,"PostgreSQL master status......{0}",status);
			if(status==0){
				LOGGER.log(Level.FINER,"Master is not running......");
				if(HAUtils.isPGSQLReplicationAlive==1){
					LOGGER.log(Level.FINER,"Going to stop rubyrep process......");
					HAUtils.stopRubyrepProcess();
				}
			}
		}
		catch(Exception e){
			LOGGER.log(Level.INFO,e.getMessage(), e);
		}
	}

}
