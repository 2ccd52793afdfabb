/*
 * Describes a job posted to ThreadsAPI: its properties, the pool it runs in, and the hooks preRun,
 * postRun, onPost and onCancel around each run. Wrappers add handling around the run, and the
 * thread-local type says how the poster's state reaches the pool thread.
 */
package com.manageengine.passtrix.framework.Threads;

import java.util.HashSet;

/**
 * A job posted to the threads API: its properties, the pool it runs in and the hooks called
 * around each run.
 */
public interface PMPRunnable extends Runnable {

    PMPJSON getProperties();

    PMPRunnablePriority getPriority();

    void setPriority(PMPRunnablePriority priority);

    HashSet<PMPRunnableWrapper> getWrappers();

    void addRunnableWrappers(PMPRunnableWrapper wrapObj);

    void setThreadLocalType(PMPRunnableThreadlocalType localType);

    /**
     * Jobs carry the posting thread's state unless they say otherwise.
     */
    default PMPRunnableThreadlocalType getThreadLocalType() {
        return PMPRunnableThreadlocalType.DEFAULT;
    }

    void preRun();

    void postRun();

    void onPost();

    void onCancel();
}
