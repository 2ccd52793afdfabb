/*
 * Wraps a java.util.logging Logger named after the given class. Each method forwards its message
 * at one fixed level (INFO, FINEST, FINER or SEVERE). The overloads take a plain message, message
 * parameters, or an attached exception.
 */
package com.adventnet.passtrix.ldap.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LDAPLogger{

    public  Logger logger;

    public LDAPLogger(String className)
    {
        logger = Logger.getLogger(className);
    }

    public  void info(String message )
    {
        logger.log(Level.INFO,message);
    }

    /**
     * The parameters fill {0}-style placeholders in the message when the record is formatted.
     */
    public  void info(String message,Object... msgParams)
    {
        logger.log(Level.INFO,message,msgParams);
    }

    /**
     * The exception is attached to the log record so that handlers can print its stack trace.
     */
    public  void info(String message,Exception exce)
    {
        logger.log(Level.INFO,message,exce);
    }

    public  void finest(String message)
    {
        logger.log(Level.FINEST,message);
    }

    public  void finest(String message,Object... msgParams)
    {
        logger.log(Level.FINEST,message,msgParams);
    }

    public  void finest(String message,Exception exce)
    {
        logger.log(Level.FINEST,message,exce);
    }

    public  void finer(String message)
    {
        logger.log(Level.FINER,message);
    }

    public  void finer(String message,Object... msgParams)
    {
        logger.log(Level.FINER,message,msgParams);
    }

    public  void finer(String message,Exception exce)
    {
        logger.log(Level.FINER,message,exce);
    }

    public  void severe(String message)
    {
        logger.log(Level.SEVERE,message);
    }

    public  void severe(String message,Object... msgParams)
    {
        logger.log(Level.SEVERE,message,msgParams);
    }

    public  void severe(String message,Exception exce) {
        logger.log(Level.SEVERE, message, exce);
    }
}
