/*
 * Starts a discovery run for a schedule instance by passing the instance id to DiscoveryUtils; the
 * returned task id is not kept. The task runs without an organization filter and reports true from
 * recordTaskAudit, since its own code writes no task audit.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.discovery.DiscoveryUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryTask extends PMPTask
{
    private Logger log = Logger.getLogger(DiscoveryTask.class.getName());
    /**
     * A null instanceId skips the discovery call and still returns true; only an exception gives
     * false.
     */
    public boolean executePMPTask(Long instanceId) throws Exception
    {
        log.log(Level.INFO, "Calling Discovery Task .....");
        try {
            if(instanceId != null){
                DiscoveryUtils.getTaskIdForDiscovery(instanceId);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public String getTaskOperationType()
    {
        return "";
    }

    public String getTaskName()
    {
        return "";
    }
    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.SKIP_ORG_FILTER;
    }

    @Override
    public boolean recordTaskAudit() {
        
        return true;
    }

    @Override
    public void stopTask() throws Exception {
        log.log(Level.INFO, "stop Discovery Task called");
    }

}
