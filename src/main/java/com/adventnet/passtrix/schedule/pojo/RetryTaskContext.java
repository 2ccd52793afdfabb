package com.adventnet.passtrix.schedule.pojo;

public class RetryTaskContext {

    private static RetryTaskContext taskContext = null;
    /**
     * Kept per thread, as each run sets it on the thread that runs it; 0 on a thread until
     * setRetryAttempt is called there.
     */
    private final ThreadLocal<Integer> retryAttempt = ThreadLocal.withInitial(() -> 0);

    /**
     * set retry attempt
     * @param retryAttempt retry attempt of the current run
     */
    public void setRetryAttempt(int retryAttempt) {
        this.retryAttempt.set(retryAttempt);
    }

    /**
     * return retry attempt
     * @return retry attempt of the current run
     */
    public int retryAttempt() {
        return this.retryAttempt.get();
    }

    /**
     * getInstance() used to create instance
     *
     * @return shared instance, created on first use
     * @throws Exception
     */
    public static synchronized RetryTaskContext getInstance() throws Exception {
        // Created once, on the first call. All callers share this one instance, and retryAttempt
        // holds the value set most recently on the caller's own thread.
        if (taskContext == null) {
            taskContext = new RetryTaskContext();
        }
        return taskContext;
    }
}
