/*
 * A repeating job samples JVM heap use every MONITOR_INTERVAL minutes and, once usage has been
 * above MEMORY_THRESHOLD percent for THRESHOLD_COUNT samples in a row, writes a start-and-finish
 * task audit entry. The three settings are read once, at class load, from system properties,
 * defaulting to 2, 90 and 3. A static counter carries the run of high samples from one execution
 * to the next. startJVMMemoryHikeTimerTask posts the job and stopJVMMemoryHikeTimerTask cancels
 * it, both under JOBNAME.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JVMMemoryHikeTimerTask extends DefaultPMPRunnable {

    // Number of minutes between executions
    public static final int MONITOR_INTERVAL = PasstrixliteUtil.getSystemProperty("diagnostictool.jvmmemoryhike.monitorinterval") != null ? Integer.parseInt(PasstrixliteUtil.getSystemProperty("diagnostictool.jvmmemoryhike.monitorinterval")) : 2 ;

    // Memory usage threshold in percentage
    public static final int MEMORY_THRESHOLD = PasstrixliteUtil.getSystemProperty("diagnostictool.jvmmemoryhike.threshhold") != null ? Integer.parseInt(PasstrixliteUtil.getSystemProperty("diagnostictool.jvmmemoryhike.threshhold")) : 90 ;

    // Number of consecutive memory readings above the threshold before reporting
    public static final int THRESHOLD_COUNT = PasstrixliteUtil.getSystemProperty("diagnostictool.jvmmemoryhike.threshholdcount") != null ? Integer.parseInt(PasstrixliteUtil.getSystemProperty("diagnostictool.jvmmemoryhike.threshholdcount")) : 3 ;

    /**
     * Static, so it survives between runs; any sample at or below the threshold resets it to 0, as
     * does a successful report.
     */
    private static int consecutiveHighMemoryCount = 0;
	
	private static Logger logger = Logger.getLogger(JVMMemoryHikeTimerTask.class.getName());
	public static final String JOBNAME = "JVMMemoryHikeTimerTask";
	

    /**
     * Instances are created only by startJVMMemoryHikeTimerTask, each with an empty PMPJSON.
     */
    protected JVMMemoryHikeTimerTask() {
        super(new PMPJSON());
    }

    @Override
    public void run() {
        String scheduleName = "JVM Memory Hike Detector";
        String auditType = AuditConstants.jvmMemoryHikeDetected;
        String createdBy = "System";
        Timestamp auditInvokedTime = new Timestamp(System.currentTimeMillis());

        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();

        // Get used memory, maximum memory, and calculate memory usage in percentage
        double usedMemory = heapMemoryUsage.getUsed();
        double maxMemory = heapMemoryUsage.getMax();
        // Example: 1.8 GB used of a 2 GB max gives 0.9, so 90, which is not above the default 90
        // and resets the run. The int cast truncates, so 90.9 percent also becomes 90. MemoryUsage
        // reports a max of -1 when it is undefined, which yields a negative percentage that counts
        // as low.
        double memoryUsage = usedMemory / maxMemory;
        int memoryUsagePercentage = (int) (memoryUsage * 100);
        Timestamp invokedAt = new Timestamp(System.currentTimeMillis());

        // Check if memory usage is above the threshold
        if (memoryUsagePercentage > MEMORY_THRESHOLD) {
            consecutiveHighMemoryCount++;
        } else {
            consecutiveHighMemoryCount = 0;
        }

        // If memory usage is above the threshold for THRESHOLD_COUNT consecutive times, report an event
        if (consecutiveHighMemoryCount >= THRESHOLD_COUNT) {
            try {
				Long createdTaskId = AuditUtils.taskAudit_Start(scheduleName, createdBy, auditType, scheduleName);
				AuditUtils.taskAudit_Finish(createdTaskId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), scheduleName, auditType, scheduleName);
			} catch (Exception e) {
				// An audit failure escapes as a RuntimeException before the reset below, so the
				// count stays high and the next high sample reports again.
				throw new RuntimeException(e);
			}
            // Reset the count after reporting the event
            consecutiveHighMemoryCount = 0;
        }
    }  
    // Method to start the timer task
    public static void startJVMMemoryHikeTimerTask() {
		// Minutes become seconds for the repeat interval; the default 2 gives 120.
		long monitorIntervalInSeconds = MONITOR_INTERVAL * 60L;
		PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new JVMMemoryHikeTimerTask(), 0l, monitorIntervalInSeconds, JOBNAME);
		logger.log(Level.INFO, "JVM Memory Hike Timer Task started...");
    }
    
    
    
    // Method to stop the timer task
    public static void stopJVMMemoryHikeTimerTask() {
    	// Cancels by the same JOBNAME used when posting; the static counter keeps its value.
    	PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob(JOBNAME);
    }       
}
