package com.manageengine.passtrix.framework.Threads;

/**
 * Picks the pool a posted job runs in.
 */
public enum PMPRunnablePriority {
    /** Work a user waits for. */
    INSTANT,
    /** Work of no particular user; shares the instant pool. */
    ANONYMOUS,
    /** Background work; the default. */
    NON_INSTANT,
    /** Mails and other notifications. */
    NOTIFICATION
}
