/*
 * Removes custom reports that were never saved: it collects their ids and deletes them in one
 * call. Under MSP it sets the thread to skip the organisation filter for the run, matching the
 * SKIP_ORG_FILTER execution mode. In finally it sets that flag back to "false", rather than
 * clearing all thread settings as the other tasks do.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.reports.CustomReportUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomReportDeleteTask extends PMPTask {

    private Logger log = Logger.getLogger(CustomReportDeleteTask.class.getName());

    public boolean executePMPTask(Long instanceId) throws Exception {
        log.log(Level.INFO,"Calling CustomReportDelete Task .....");
        try {
            if(instanceId != null){
                if(MSPUtil.isMSPEnabled){
                    PMPThreadLocal.setSkipOrganizationFilter("true");
                }
                // The id list from getNonSavedCRIds goes unchanged to deleteNonSavedCReport. This
                // runs only for a non-null instanceId; otherwise the task returns true without
                // deleting anything.
                ArrayList<Long> crViewIds = CustomReportUtils.getNonSavedCRIds();
                CustomReportUtils.deleteNonSavedCReport(crViewIds);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            if(MSPUtil.isMSPEnabled){
                PMPThreadLocal.setSkipOrganizationFilter("false");
            }
        }
        return true;
    }

    public String getTaskOperationType() {
        return "";
    }

    public String getTaskName() {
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

    public void stopTask() throws Exception {
        log.log(Level.INFO, "stopTask called");
    }
}
