/*
 * Hands out one ThreadsAPI and one scheduler for the whole process. The scheduler is built when
 * the class loads. The threads API is built on the first call, under the class lock.
 */
package com.manageengine.passtrix.framework.factory;

import com.adventnet.passtrix.fw.thread.PMPOnPremiseThreadsAPI;
import com.adventnet.passtrix.schedule.ScheduleDataHandler;
import com.manageengine.passtrix.framework.Threads.ThreadsAPI;
import com.manageengine.passtrix.framework.scheduler.SchedulerInterface;

/**
 * Hands out the install's threads and scheduler implementations, one of each per process.
 */
public class PasstrixAPIFactory {

    private static ThreadsAPI threadsApi;
    private static final SchedulerInterface<Object> SCHEDULER_API = new ScheduleDataHandler<Object>();

    /**
     * The first call builds the thread pools.
     */
    public static synchronized ThreadsAPI getThreadsApi() {
        if (threadsApi == null) {
            ThreadsAPI api = new PMPOnPremiseThreadsAPI();
            // The field is set only after init returns, so a failing init leaves it null and the
            // next call tries again.
            api.init();
            threadsApi = api;
        }
        return threadsApi;
    }

    public static SchedulerInterface<Object> getSchedulerAPI() {
        return SCHEDULER_API;
    }
}
