/*
 * Chooses how a PMPRunnable is wrapped before it reaches a thread pool, and offers the same
 * post-time stamping as PMPOnPremiseThreadsAPI.
 */
package com.adventnet.passtrix.fw.thread;

import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnableConstants;
import com.manageengine.passtrix.framework.Threads.PMPRunnableThreadlocalType;
import com.manageengine.passtrix.framework.Threads.PMPRunnableWrapper;

public class PMPThreadUtils {
    public static Runnable createRunnable(PMPRunnable jobObj) {
        // The all-organisations wrapper takes precedence over the thread-local type. Only a
        // DEFAULT type gets the context-restoring wrapper; any other type returns the job itself,
        // unwrapped.
        if (jobObj.getWrappers().contains(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS)) {
            return Threads.createRunnableForAllOrgs(jobObj);
        }
        if (jobObj.getThreadLocalType().equals(PMPRunnableThreadlocalType.DEFAULT)) {
            return Threads.createRunnable(jobObj);
        }
        return jobObj;
    }

    /**
     * Returns the same job so the call can be chained.
     */
    public static PMPRunnable doOnPostOperations(PMPRunnable jobObj) {
        jobObj.getProperties().put(PMPRunnableConstants.jobId, Long.toString(System.nanoTime()));
        jobObj.onPost();
        return jobObj;
    }
}
