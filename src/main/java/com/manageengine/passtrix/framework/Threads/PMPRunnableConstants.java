package com.manageengine.passtrix.framework.Threads;

/**
 * Keys the threads layer writes into a job's properties.
 */
public class PMPRunnableConstants {
    /** Set to a fresh id each time the job is posted. */
    public static final String jobId = "jobId";
}
