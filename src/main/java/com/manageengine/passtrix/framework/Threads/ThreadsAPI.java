/*
 * Posts jobs to pooled threads, once or repeatedly, after a delay or at a date. Strict-time and
 * repeating jobs are cancelled by the uniqueId they were posted with. PasstrixAPIFactory calls
 * init once before handing out the instance.
 */
package com.manageengine.passtrix.framework.Threads;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs the program's jobs on pooled threads; the install's implementation is
 * com.adventnet.passtrix.fw.thread.PMPOnPremiseThreadsAPI.
 */
public interface ThreadsAPI {

    void init();

    void onStart();

    /** Runs the job once, timeToSchedule seconds from now, in the pool of its priority. */
    void postNewJob(PMPRunnable jobObj, long timeToSchedule);

    /** Runs the job after timeOfDelay seconds, then every timePeriod seconds, until cancelled by uniqueId. */
    void postNewRepetitiveJobWithStrictTime(PMPRunnable jobObj, long timeOfDelay, long timePeriod, String uniqueId);

    /**
     * Delays and periods are in seconds, as for the strict-time form, but this form takes no
     * uniqueId.
     */
    void postNewRepetitiveJob(PMPRunnable jobObj, long timeOfDelay, long timePeriod);

    /** Runs the job once at the given date, unless cancelled by uniqueId before. */
    void postNewJobWithStrictTime(PMPRunnable jobObj, Date date, String uniqueId);

    void cancelJobWithStrictTime(String uniqueId);

    void cancelRepetitiveJob(String uniqueId);

    /**
     * Gives a scheduled executor of the given core size and name.
     */
    ScheduledExecutorService getScheduledExecutor(int corePoolSize, String name);

    /**
     * Gives an executor with the given number of threads and name.
     */
    ExecutorService getExecutorService(int numberOfThreadsInPool, String name);
}
