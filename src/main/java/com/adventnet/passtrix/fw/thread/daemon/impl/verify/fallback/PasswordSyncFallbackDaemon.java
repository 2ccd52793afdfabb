/*
 * Starts one background polling thread per instance id that waits for the stored sync job counts
 * to show completion and then runs that instance's fallback job. setOrgProperties(instanceId)
 * captures org settings on the calling thread into a shared concurrent map. The new thread takes
 * them out and applies them on itself, so for the same id setOrgProperties must be called before
 * startDaemon. The thread checks every five seconds and ends right after doFallbackJob returns.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.fw.logging.Logger;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class PasswordSyncFallbackDaemon {
    private static final Logger LOGGER = com.adventnet.passtrix.fw.logging.Logger.getLogger(PasswordSyncFallbackDaemon.class.getName());
    static PasswordSyncFallbackDaemon fallbackDaemon;
    
    /**
     * Creates the shared instance on first call, and later calls return that same object.
     */
    public static PasswordSyncFallbackDaemon getInstance(){
        if(fallbackDaemon == null){
            fallbackDaemon = new PasswordSyncFallbackDaemon();
        }
       return fallbackDaemon;
    }
    private static final Duration CHECK_INTERVAL = Duration.ofSeconds(5); // Period to check job status

    /**
     * Maps an instance id to an org settings snapshot. The monitoring thread removes its entry
     * when it starts, so each snapshot is applied once.
     */
    private final ConcurrentHashMap<Long, Map<String, Object>> orgPropsMap = new ConcurrentHashMap<>();
    
    @Deprecated
    public void setOrgProperties(){
    }
    
    /**
     * A second call for the same id before startDaemon replaces the earlier snapshot.
     */
    public void setOrgProperties(Long instanceId){
        orgPropsMap.put(instanceId, MSPUtil.getAllOrgSettingsThread());
    }

    public PasswordSyncFallbackDaemon() {
    }
    
    public void startDaemon(Long instanceId) {
        
        // Resolved on the calling thread. getInstance caches one handler per id, so this thread
        // shares it with callers updating the same job.
        ScheduleVerifyFallbackHandler handler = ScheduleVerifyFallbackHandler.getInstance(instanceId);
        Thread monitoringThread = new Thread(() -> {
            // remove rather than get, so the entry does not stay behind. If nothing was stored,
            // the thread runs without applying any settings.
            Map<String, Object> orgProps = orgPropsMap.remove(instanceId);
            if(orgProps != null){
               MSPUtil.setAllOrgSettingsFromThread(orgProps);
            }
            // The loop ends only through the return after the fallback job. An exception is logged
            // and polling continues.
            while (true) {
                try { // Check job status
                    boolean isCompleted = handler.isJobCompleted(instanceId);
                    if (isCompleted) {
                        handler.doFallbackJob(instanceId);
                        LOGGER.log(Level.INFO, "Job completed for instanceId " + instanceId + 
                                ". Stopping thread.");
                        return;
                    }

                    // Sleep for the specified check interval
                    Thread.sleep(CHECK_INTERVAL.toMillis());
                } catch (Exception exception) {
                    LOGGER.log(Level.INFO, "Exception in daemon thread for instanceId " + instanceId + exception.getMessage());
                }
            }
        });
        monitoringThread.setDaemon(true); // Make it a daemon thread to exit when the JVM exits
        monitoringThread.start();
    }

}
