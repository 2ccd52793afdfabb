package com.manageengine.passtrix.framework.Threads;

/**
 * How a job's thread-local state (organization, MSP flags) is carried onto the pool thread.
 */
public enum PMPRunnableThreadlocalType {
    /** The posting thread's state is captured at post time and restored around the run. */
    DEFAULT
}
