/*
 * Creates named threads for executor pools, combining a pool number shared across all factories,
 * the caller's prefix and a per-factory thread counter. Instances come only from getInstance, at
 * normal priority; setUncaughtExceptionHandler returns the factory for chaining and affects
 * threads created afterwards.
 */
package com.adventnet.passtrix.fw.thread.Threadfactory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPThreadFactory implements ThreadFactory {

    private static final Logger LOGGER = Logger.getLogger(PMPThreadFactory.class.getName());
    /**
     * Shared by every factory, so each construction takes the next pool number even when prefixes
     * repeat.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(0);
    
    private final String namePrefix;
    private final AtomicInteger threadNumber = new AtomicInteger(0);
    private final int threadPriority;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (t, e) ->
        LOGGER.log(Level.SEVERE, "Uncaught exception in thread " + t.getName() + ": " + e);

    private PMPThreadFactory(String poolNamePrefix) {
        this(poolNamePrefix, Thread.NORM_PRIORITY);
    }

    private PMPThreadFactory(String poolNamePrefix, int priority) {
        this.threadPriority = priority;
        // For example, a second factory built with "Sync" names its threads APP_THREAD_2_Sync_1,
        // APP_THREAD_2_Sync_2 and so on.
        this.namePrefix = "APP_THREAD" + "_" +
                          POOL_NUMBER.incrementAndGet() + "_" + poolNamePrefix;
    }

    public PMPThreadFactory setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
        return this;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName(namePrefix + "_" + threadNumber.incrementAndGet());

        // A handler set to null leaves new threads with the JVM's default uncaught-exception
        // handling.
        if (uncaughtExceptionHandler != null) {
            thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
        }
        thread.setPriority(threadPriority);

        return thread;
    }

    public static PMPThreadFactory getInstance(String poolNamePrefix) {
        return new PMPThreadFactory(poolNamePrefix);
    }
}
