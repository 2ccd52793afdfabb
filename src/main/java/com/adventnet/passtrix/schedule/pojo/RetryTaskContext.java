package com.adventnet.passtrix.schedule.pojo;

public class RetryTaskContext {

    private static RetryTaskContext taskContext = null;
    /**
     * This is 0 until setRetryAttempt is called.
     */
    private int retryAttempt;

    /**
     * set retry attempt
     * @param retryAttempt retry attempt of the current run
     */
    public void setRetryAttempt(int retryAttempt) {
        this.retryAttempt = retryAttempt;
    }

    /**
     * return retry attempt
     * @return retry attempt of the current run
     */
    public int retryAttempt() {
        return this.retryAttempt;
    }

    /**
     * getInstance() used to create instance
     *
     * @return shared instance, created on first use
     * @throws Exception
     */
    public static RetryTaskContext getInstance() throws Exception {
        // Created on the first call. All callers share this one instance, so retryAttempt holds
        // the value set most recently.
        if (taskContext == null) {
            taskContext = new RetryTaskContext();
        }
        return taskContext;
    }
}
