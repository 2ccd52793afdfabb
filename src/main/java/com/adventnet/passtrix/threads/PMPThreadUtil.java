package com.adventnet.passtrix.threads;

import com.adventnet.passtrix.fw.thread.daemon.impl.reset.BulkGroupPasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.BulkResourcePasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.FailedResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledDynamicGroupResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduledPasswordResetDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.OnDemandPasswordVerificationDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.ScheduledPasswordVerificationDaemon;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPThreadUtil {
	
	private static Logger log = Logger.getLogger(PMPThreadUtil.class.getName());
	
	/**
	 * -- Necessary Threads -- 
	 * Start all the necessary timer threads. 
	*/
	public static TimerTask monitorThread = new TimerTask() {
		
		@Override
		public void run() {
			
			// One try covers all starts, so an exception from one start skips the starts after it
			// until the next minute.
			try {
					
				//Failed Reset Daemon: its service queues the failed resets itself when idle
				FailedResetDaemon.start();

				//Scheduled Dynamic Group Reset Daemon
				ScheduledDynamicGroupResetDaemon.start();
			
				//Scheduled Password Reset Daemon
				ScheduledPasswordResetDaemon.start();
			
				//Group Password Daemon
				BulkGroupPasswordResetDaemon.start();
			
				//Resource Password Daemon
				BulkResourcePasswordResetDaemon.start();
					
				//Scheduled Password Verification Daemon
				ScheduledPasswordVerificationDaemon.start();
				
				//OnDemand Password Verification Daemon
				OnDemandPasswordVerificationDaemon.start();

			} catch (Exception exp) {
				log.log(Level.SEVERE, exp.getMessage(), exp);
			}
		}
	};
	
	/**
	 * monitorThread is one shared TimerTask; Java lets a TimerTask be scheduled only once, so a
	 * second call throws IllegalStateException.
	 */
	public static void startTimerTasks() {

		Timer monitorTimer = new Timer("Thread_Monitoring_Thread");
		// First run after 60,000 ms, then every 60,000 ms; at a fixed rate, late runs are made up
		// in quick succession.
		monitorTimer.scheduleAtFixedRate(monitorThread, 1 * 1000 * 60, 1 * 1000 * 60);
		log.log(Level.INFO, "Monitor Timer Task Scheduled ......");
	}

}
