/*
 * Wraps a java.util.logging Logger found by the given class name and forwards messages at INFO,
 * FINEST, FINER or SEVERE, each in plain, parameterised or exception form.
 */
package com.adventnet.passtrix.usages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UsageLogger {
	/**
	 * Public and not final, so callers can log through it directly or replace it after
	 * construction.
	 */
	public Logger logger;
	
	public UsageLogger(String className){
		logger = Logger.getLogger(className);
	}
	
	public void info(String message) {
		logger.log(Level.INFO, message);
	}

	/**
	 * used where Usage has to be logged in info file, with some arguments if present in messageParams.
	 * To use this, in message pass {i} to include each arguments 
	 * i.e int arguments to be {0}, {1}, {2} and so on.
	 */
	public void info(String message, Object ...msgParams) {
		logger.log(Level.INFO, message, msgParams);
	}
	
	/**
	 * The exception is attached as the record's thrown value, so handlers can print its stack
	 * trace next to the message.
	 */
	public void info(String message, Exception exce) {
		logger.log(Level.INFO, message, exce);
	}

	public void finest(String message) {
		logger.log(Level.FINEST, message);
	}

	/**
	 * Uses the same placeholder rule as the INFO parameter form; FINEST records are dropped unless
	 * both the logger and handler levels allow them.
	 */
	public void finest(String message, Object ...msgParams) {
		logger.log(Level.FINEST, message, msgParams);
	}
	
	public void finest(String message, Exception exce) {
		logger.log(Level.FINEST, message, exce);
	}

	public void finer(String message) {
		logger.log(Level.FINER, message);
	}

	public void finer(String message, Object ...msgParams) {
		logger.log(Level.FINER, message, msgParams);
	}
	
	public void finer(String message, Exception exce) {
		logger.log(Level.FINER, message, exce);
	}

	public void severe(String message) {
		logger.log(Level.SEVERE, message);
	}

	public void severe(String message, Object ...msgParams) {
		logger.log(Level.SEVERE, message, msgParams);
	}
	
	public void severe(String message, Exception exce) {
		logger.log(Level.SEVERE, message, exce);
	}	
}
