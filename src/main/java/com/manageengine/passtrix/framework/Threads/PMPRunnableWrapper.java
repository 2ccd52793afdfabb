package com.manageengine.passtrix.framework.Threads;

/**
 * Extra handling wrapped around a job's run.
 */
public enum PMPRunnableWrapper {
    /** Runs the job once for each client organization, with that organization set on the thread. */
    RUN_FOR_ALL_CLIENT_ORGS
}
