/*
 * Singleton that builds unstarted threads around a runnable, giving each a name that carries the
 * caller's label and a number from a counter shared by all calls.
 */
package com.adventnet.passtrix.fw.thread.Manager;

import com.adventnet.passtrix.fw.thread.Constants.PMPThreadConstants;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();
    private static final Logger logger = Logger.getLogger(ThreadManager.class.getSimpleName());

    private final AtomicInteger threadNumber = new AtomicInteger(0);

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public Thread getNewThread(Runnable runnable, String threadName) {
        Thread newThread = new Thread(runnable);
        newThread.setName(getName(threadName));
        return newThread;
    }


    private String getName(String threadName) {
        // incrementAndGet keeps numbers unique across threads; a first call with the label Sync
        // gives APP_THREAD_Sync_ANONYMOSE_THREAD_1.
        return PMPThreadConstants.THREAD_PREFIX + "_" + threadName + "_ANONYMOSE_THREAD_" + threadNumber.incrementAndGet();
    }

}
