/*
 * Abstract base for PMPRunnable jobs that leaves run to subclasses and supplies the shared parts:
 * a properties object, a priority that starts as NON_INSTANT, a set of wrappers, and lifecycle
 * hooks that each report to PMPThreadsLogger. onPost is called by the posting code in
 * PMPOnPremiseThreadsAPI and PMPThreadUtils, and preRun and postRun by the wrappers in Threads and
 * the timer task.
 */
package com.adventnet.passtrix.fw.thread;

import com.adventnet.passtrix.fw.thread.Logger.PMPThreadsLogger;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.Threads.PMPRunnableThreadlocalType;
import com.manageengine.passtrix.framework.Threads.PMPRunnableWrapper;

import java.util.HashSet;

public abstract class DefaultPMPRunnable implements PMPRunnable {
    protected PMPJSON properties;
    private PMPRunnablePriority priority;
    /**
     * Adding the same wrapper twice keeps a single entry. PMPThreadUtils checks this set for
     * RUN_FOR_ALL_CLIENT_ORGS.
     */
    private HashSet<PMPRunnableWrapper> wrappers = new HashSet();

    protected DefaultPMPRunnable(PMPJSON properties) {
        this.properties = properties;
        this.priority = PMPRunnablePriority.NON_INSTANT;
    }

    public PMPJSON getProperties() {
        return this.properties;
    }

    public PMPRunnablePriority getPriority() {
        return this.priority;
    }

    public void setPriority(PMPRunnablePriority priority) {
        this.priority = priority;
    }

    /**
     * Returns the live set, so changes made by the caller affect this job.
     */
    public HashSet<PMPRunnableWrapper> getWrappers() {
        return this.wrappers;
    }

    public void addRunnableWrappers(PMPRunnableWrapper wrapObj) {
        this.wrappers.add(wrapObj);
    }

    /**
     * Does nothing; the requested type is not stored.
     */
    public void setThreadLocalType(PMPRunnableThreadlocalType localType) {
    }

    public void preRun() {
        PMPThreadsLogger.doStartedLog(this);
    }

    public void postRun() {
        PMPThreadsLogger.doEndedLog(this);
    }

    public void onPost() {
        PMPThreadsLogger.doPostedLog(this);
    }

    public void onCancel() {
        PMPThreadsLogger.doCancelLog(this);
    }
}
