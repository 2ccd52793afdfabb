/*
 * Wraps java.util.logging and puts the current thread's name in brackets before each message, so
 * "done" logged on thread "main" becomes "[main]: done".
 */
package com.adventnet.passtrix.fw.logging;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger log;

    private Logger() {
        log = null;
    }

    private Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    /**
     * Builds a new wrapper on each call, while the underlying JUL logger for the same name is
     * shared.
     */
    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    private String wrapMessage(String message) {
        return "[" + Thread.currentThread().getName() + "]: " + message;
    }

    public void log(Level level, String message) {
        log.log(level, this.wrapMessage(message));
    }
    
    /**
     * The prefix is added to the pattern before formatting, so placeholders such as {0} in the
     * message are still filled from params.
     */
    public void log(Level level, String message, Object[] params) {
        log.log(level, this.wrapMessage(message), params);
    }
    
    public void log(Level level, String message, Throwable e) {
        log.log(level, this.wrapMessage(message), e);
    }

    public void finest(String message) {
        log.finest(this.wrapMessage(message));
    }

    public void info(String message) {
        log.info(this.wrapMessage(message));
    }

}
