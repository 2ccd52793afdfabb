// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The gateway's logger: java.util.logging underneath, with a shortcut for exceptions.
 */
public class AppGatewayLogger {
    private final Logger logger;

    private AppGatewayLogger(String name) {
        logger = Logger.getLogger(name);
    }

    public static AppGatewayLogger getLogger(String name) {
        return new AppGatewayLogger(name);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Object parameter) {
        logger.log(level, message, parameter);
    }

    public void log(Level level, String message, Object[] parameters) {
        logger.log(level, message, parameters);
    }

    public void log(Level level, String message, Throwable thrown) {
        logger.log(level, message, thrown);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void severe(String message) {
        logger.severe(message);
    }

    public void fine(String message) {
        logger.fine(message);
    }

    public void finest(String message) {
        logger.finest(message);
    }

    /** The message at INFO and the stack trace at FINEST, after the given text. */
    public void exception(Throwable thrown, String message) {
        logger.log(Level.INFO, message + ": " + thrown.getMessage());
        logger.log(Level.FINEST, message, thrown);
    }

    /** The message at INFO and the stack trace at FINEST. */
    public void exception(Throwable thrown) {
        logger.log(Level.INFO, String.valueOf(thrown.getMessage()));
        logger.log(Level.FINEST, thrown.getMessage(), thrown);
    }
}
