/*
 * Builds and holds the application's scheduled executors: one small primary pool for fixed-rate
 * jobs and three schedulers sized as shares of a total pool size read from a system property. init
 * must run before getInstance, which returns null until then. Delayed tasks are routed by priority
 * to one scheduler. Callers can also request separate executors, whose sizes are tallied per name
 * and in a running total that onMonitor logs along with each scheduler's counts.
 * shutdownGracefully stops the four held executors in turn; executors handed out by the factory
 * methods stay with their callers.
 */
package com.adventnet.passtrix.fw.thread.Manager;

import com.adventnet.passtrix.fw.thread.Constants.PMPThreadConstants;
import com.adventnet.passtrix.fw.thread.Threadfactory.PMPThreadFactory;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maintains a set of scheduled executors to balance
 * instant, non-instant, and notification workloads.
 */
public class ThreadPoolManager {


    private static ThreadPoolManager instance = null;

    private final ScheduledThreadPoolExecutor primaryExecutor;
    private final ScheduledThreadPoolExecutor instantScheduler;
    private final ScheduledThreadPoolExecutor nonInstantScheduler;
    private final ScheduledThreadPoolExecutor notificationScheduler;

    private final AtomicInteger executorServiceThreads = new AtomicInteger(0);
    /**
     * A missing or non-numeric property gives 1000; 3000 is cut to 2000 and 100 is raised to 500.
     */
    private int totalPoolSize = Math.max(PMPThreadConstants.THREADPOOL_MIN_SIZE,
            Math.min(PMPThreadConstants.THREADPOOL_MAX_SIZE, parseInt(PasstrixliteUtil.getSystemProperty("fw.threads.poolsize"), PMPThreadConstants.THREADPOOL_BASE_SIZE)));
    private static final Logger logger = Logger.getLogger(ThreadPoolManager.class.getSimpleName());
    private final Map<String, Integer> executorServiceMap = new ConcurrentHashMap<>();

    public static void init() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
    }

    private ThreadPoolManager() {

        // The primary pool is fixed at five core threads, outside the percentage split.
        primaryExecutor = createScheduledExecutor(5, PMPThreadConstants.PRIMARY);
        // A ScheduledThreadPoolExecutor does not grow past its core size, so these numbers are the
        // thread limits; at a total of 1000 they are 350, 150 and 500.
        instantScheduler = createScheduledExecutor(percentageOf(PMPThreadConstants.INSTANT_PERCENT, totalPoolSize), PMPThreadConstants.INSTANT);
        notificationScheduler = createScheduledExecutor(percentageOf(PMPThreadConstants.NOTIFY_PERCENT, totalPoolSize), PMPThreadConstants.NOTIFY);
        nonInstantScheduler = createScheduledExecutor(percentageOf(PMPThreadConstants.N_INSTANT_PERCENT, totalPoolSize), PMPThreadConstants.N_INSTANT);

        // Only the instant scheduler lets idle core threads end after 60 seconds; the other three
        // keep the threads they have started.
        instantScheduler.setKeepAliveTime(60, TimeUnit.SECONDS);
        instantScheduler.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    /**
     * timeToSchedule is a delay in seconds; ANONYMOUS shares the instant scheduler, and any other
     * priority drops the task without error.
     */
    public void submitPriorityTask(PMPRunnablePriority priority, Runnable task, long timeToSchedule) {
        switch (priority) {
            case INSTANT:
            case ANONYMOUS:
                instantScheduler.schedule(task, timeToSchedule, TimeUnit.SECONDS);
                break;
            case NON_INSTANT:
                nonInstantScheduler.schedule(task, timeToSchedule, TimeUnit.SECONDS);
                break;
            case NOTIFICATION:
                notificationScheduler.schedule(task, timeToSchedule, TimeUnit.SECONDS);
                break;
            default:
                break;
        }
    }

    /**
     * Both times are in seconds; if one run throws, the executor suppresses all later runs of that
     * task.
     */
    public void submitTaskAtFixedRate(Runnable task, long delay, long timePeriod) {
        primaryExecutor.scheduleAtFixedRate(task, delay, timePeriod, TimeUnit.SECONDS);
    }

    /**
     * Each call builds a new executor, even for a name used before, and the size is added to that
     * name's tally.
     */
    public ScheduledExecutorService getScheduledExecutor(int corePoolSize, String nameOfExecutor) {
        register(nameOfExecutor, corePoolSize);
        return createScheduledExecutor(corePoolSize, nameOfExecutor);
    }

    public ExecutorService getExecutorService(int numberOfThreadsInPool, String nameOfExecutor) {
        // Ask for classic Fixed/Single ExecutorService
        register(nameOfExecutor, numberOfThreadsInPool);

        // A count of one gets a single-thread executor and any other count a fixed pool;
        // registration comes first, so the tally counts the request even if creation then fails.
        if(numberOfThreadsInPool==1){
            return Executors.newSingleThreadExecutor(PMPThreadFactory.getInstance(nameOfExecutor));
        }
        return Executors.newFixedThreadPool(numberOfThreadsInPool, PMPThreadFactory.getInstance(nameOfExecutor));
    }

    public void onMonitor() {
        logStats(PMPThreadConstants.PRIMARY, primaryExecutor);
        logStats(PMPThreadConstants.INSTANT, instantScheduler);
        logStats(PMPThreadConstants.NOTIFY, notificationScheduler);
        logStats(PMPThreadConstants.N_INSTANT, nonInstantScheduler);
        logExecutorServicesStats();
    }

    public void shutdownGracefully() {
        shutdownExecutor(primaryExecutor);
        shutdownExecutor(instantScheduler);
        shutdownExecutor(notificationScheduler);
        shutdownExecutor(nonInstantScheduler);
    }

    // --- Helpers ---
    private ScheduledThreadPoolExecutor createScheduledExecutor(int corePoolSize, String namePrefix) {
        return new ScheduledThreadPoolExecutor(corePoolSize, PMPThreadFactory.getInstance(namePrefix));
    }

    private void logExecutorServicesStats() {
        logger.log(Level.SEVERE, "########STATS####### No of Threads provided for Thread pools so far : {0}", new Object[]{executorServiceThreads});
        logger.log(Level.SEVERE, "########STATS####### Threads provided for Thread pools so far : {0}", new Object[]{executorServiceMap});
    }

    private static void logStats(String name, ScheduledThreadPoolExecutor exec) {
        logger.log(Level.SEVERE, new StringBuilder().append("########STATS####### ").append(name).append(" Scheduler => Active: ")
                .append(exec.getActiveCount())
                .append(", Pool: ")
                .append(exec.getPoolSize())
                .append(", Queue: ")
                .append(exec.getQueue().size()).toString());
    }

    /**
     * Calculates the value of a given percentage of the total.
     *
     * @param percent The percentage value to compute (e.g., 50 for 50%).
     * @param total   The total value to base the percentage calculation on.
     * @return Value of percentage
     */
    private int percentageOf(int percent, int total) {
        // Integer division truncates: 35 percent of 1001 is 35035 / 100 = 350.
        return (percent * total) / 100;
    }

    /**
     * Shuts down a single ExecutorService gracefully.
     *
     * @param executor The executor service to shut down.
     */
    private void shutdownExecutor(ExecutorService executor) {
        try {
            executor.shutdown();
            // Each executor gets up to five seconds to drain before its running tasks are
            // interrupted, so a full shutdown can wait about twenty seconds.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    private void register(String nameOfExecutor, int totalPoolSize) {
        // Requests of 4 and then 2 under one name leave 6 in the map and add 6 to the total.
        executorServiceMap.merge(nameOfExecutor, totalPoolSize, Integer::sum);
        executorServiceThreads.addAndGet(totalPoolSize);
    }

    private static int parseInt(String str, int defaultValue) {
        // Null and non-numeric text, including text with spaces around the digits, fall back to
        // the default.
        if (str == null) return defaultValue;
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }


}
