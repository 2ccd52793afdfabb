/*
 * Implements ThreadsAPI on two managers: ThreadPoolManager for priority and fixed-rate pool jobs,
 * and TimerTaskManager for strict-time jobs registered under a unique id. Every post first stamps
 * the job with a jobId from System.nanoTime and calls its onPost hook. Pool jobs are then wrapped
 * by PMPThreadUtils.createRunnable, which may restore thread-local context or fan out over client
 * organisations. Strict-time jobs go through toTimerTask instead. Cancelling logs the id and
 * unregisters it from the timer manager.
 */
package com.adventnet.passtrix.fw.thread;

import com.adventnet.passtrix.fw.thread.Logger.PMPThreadsLogger;
import com.adventnet.passtrix.fw.thread.Manager.ThreadPoolManager;
import com.adventnet.passtrix.fw.thread.Manager.TimerTaskManager;
import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnableConstants;
import com.manageengine.passtrix.framework.Threads.ThreadsAPI;

import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PMPOnPremiseThreadsAPI implements ThreadsAPI {


    public void init() {
        ThreadPoolManager.init();
    }

    /**
     * Runs only when PMPThreadsLogger allows printing. A one-thread scheduled executor then calls
     * both managers' onMonitor right away and every five minutes after that.
     */
    public void onStart() {
        if(PMPThreadsLogger.canWePrintIt()) {
            ScheduledExecutorService monitorThreadPool = ThreadPoolManager.getInstance().getScheduledExecutor(1, "Threadpool_Monitor_Executor");
            monitorThreadPool.scheduleAtFixedRate(() -> {
                ThreadPoolManager.getInstance().onMonitor();
                TimerTaskManager.getInstance().onMonitor();
            }, 0, 5, TimeUnit.MINUTES);
        }
    }

    /**
     * timeToSchedule is passed unchanged to submitPriorityTask together with the job's priority.
     */
    public void postNewJob(PMPRunnable jobObj, long timeToSchedule) {
        this.doOnPostOperations(jobObj);
        ThreadPoolManager.getInstance().submitPriorityTask(jobObj.getPriority(), PMPThreadUtils.createRunnable(jobObj), timeToSchedule);
    }

    /**
     * Delay and period are taken in seconds and converted, so a delay of 30 and a period of 3600
     * become 30000 and 3600000 milliseconds. uniqueId is the key used to cancel the job later.
     */
    public void postNewRepetitiveJobWithStrictTime(final PMPRunnable jobObj, final long timeOfDelay, final long timePeriod, String uniqueId) {
        this.doOnPostOperations(jobObj);
        TimerTaskManager.getInstance().registerTimerTask(uniqueId, toTimerTask(jobObj), convertToMilliSecond(timeOfDelay), convertToMilliSecond(timePeriod));
    }

    /**
     * Unlike the strict-time variant, delay and period are passed on without conversion.
     */
    public void postNewRepetitiveJob(PMPRunnable jobObj, long timeOfDelay, long timePeriod) {
        this.doOnPostOperations(jobObj);
        ThreadPoolManager.getInstance().submitTaskAtFixedRate(PMPThreadUtils.createRunnable(jobObj), timeOfDelay, timePeriod);
    }

    public void postNewJobWithStrictTime(PMPRunnable jobObj, Date date, String uniqueId) {
        this.doOnPostOperations(jobObj);
        TimerTaskManager.getInstance().registerTimerTask(uniqueId, toTimerTask(jobObj), date);
    }

    public void cancelJobWithStrictTime(String uniqueId) {
        this.doOnCancelOperations(uniqueId);
        TimerTaskManager.getInstance().unRegisterTimerTask(uniqueId);
    }

    /**
     * Does the same as cancelJobWithStrictTime, since both repetitive and one-time strict-time
     * jobs are kept in TimerTaskManager under their uniqueId.
     */
    public void cancelRepetitiveJob(String uniqueId) {
        this.doOnCancelOperations(uniqueId);
        TimerTaskManager.getInstance().unRegisterTimerTask(uniqueId);
    }

    public ScheduledExecutorService getScheduledExecutor(int corePoolSize, String name) {
        return ThreadPoolManager.getInstance().getScheduledExecutor(corePoolSize, name);
    }

    public ExecutorService getExecutorService(int numberOfThreadsInPool, String name) {
        return ThreadPoolManager.getInstance().getExecutorService(numberOfThreadsInPool, name);
    }

    /**
     * Runs preRun, run and postRun on the timer thread with no thread-local setup. If run throws,
     * the exception is logged and postRun and the timing log still run.
     */
    private static TimerTask toTimerTask(final PMPRunnable runnable) {
        return new TimerTask() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Only RuntimeException is caught. An Error still runs the finally block and then
                // propagates to the timer thread.
                try {
                    runnable.preRun();
                    runnable.run();
                } catch (RuntimeException e) {
                    PMPThreadsLogger.logIt(runnable, "Task threw: " + e);
                } finally {
                    runnable.postRun();
                    PMPThreadsLogger.logIt(runnable, "Task took: " + (System.currentTimeMillis() - startTime) + " milliseconds");
                }
            }
        };
    }

    private void doOnCancelOperations(String uniqueId) {
        PMPThreadsLogger.logIt("---- Job Cancelled ---- Unique ID : " + uniqueId);
    }

    /**
     * The nanoTime string overwrites any earlier jobId in the properties, so posting the same
     * object twice gives it a new id.
     */
    private void doOnPostOperations(PMPRunnable jobObj) {
        jobObj.getProperties().put(PMPRunnableConstants.jobId, Long.toString(System.nanoTime()));
        jobObj.onPost();
    }

    /**
     * Example: 60 seconds becomes 60000.
     */
    private long convertToMilliSecond(long timeInSecond) {
        return timeInSecond * 1000L;
    }
}
