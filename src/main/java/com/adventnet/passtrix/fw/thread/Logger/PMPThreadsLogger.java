package com.adventnet.passtrix.fw.thread.Logger;

import com.manageengine.passtrix.framework.Threads.PMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPRunnableConstants;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Logger
 * Representation of the JobLogging
 */
public class PMPThreadsLogger {

    /**
     * Read once, at class load. Job logging is on unless fw.threads.devmode is set to something
     * other than "true", compared case-insensitively.
     */
    private static Boolean yesPrintThatLog = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("fw.threads.devmode", "true").trim());

    /**
     * {0} and {1} are filled in by yesLogItt with the job id and the runnable's simple class name.
     */
    private static final String PREFIX = "JOBID-{0}-JOBCLASS-{1}-";

    private static final String RUNNABLE_ADDED_TO_POOL = "JOBID-{0}-JOBCLASS-{1}----Job submitted to the ThreadPool---";

    private static final String RUNNABLE_STARTED = "JOBID-{0}-JOBCLASS-{1}----Job has started---";

    private static final String RUNNABLE_ENDED = "JOBID-{0}-JOBCLASS-{1}----Job Completed---";

    private static final String RUNNABLE_CANCELLED = "JOBID-{0}-JOBCLASS-{1}----Job Cancelled---";

    private static final Logger logger = Logger.getLogger(PMPThreadsLogger.class.getSimpleName());

    /**
     * The function logs "Started" info for the runnable
     *
     * @param runnable
     */
    public static void doStartedLog(PMPRunnable runnable) {
        if (canWePrintIt()) {
            yesLogItt(runnable, RUNNABLE_STARTED);
        }
    }

    /**
     * The function logs the "Completed" info for the runnable
     *
     * @param runnable
     */
    public static void doEndedLog(PMPRunnable runnable) {
        if (canWePrintIt()) {
            yesLogItt(runnable, RUNNABLE_ENDED);
        }
    }

    /**
     * The function logs the "Posted to the ThreadPool" info for the runnable
     *
     * @param runnable
     */
    public static void doPostedLog(PMPRunnable runnable) {
        if (canWePrintIt()) {
            yesLogItt(runnable, RUNNABLE_ADDED_TO_POOL);
        }
    }

    /**
     * The function logs the info "Cancelled" for the runnable
     * @param runnable
     */
    public static void doCancelLog(PMPRunnable runnable) {
        if (canWePrintIt()) {
            yesLogItt(runnable, RUNNABLE_CANCELLED);
        }
    }

    /**
     * Generic information logged for the runnable
     * @param runnable
     * @param logMessage
     */
    public static void logIt(PMPRunnable runnable, String logMessage) {
        if (canWePrintIt()) {
            // The same two parameters are passed, so the caller's message may also use {0} and
            // {1}.
            logMessage = PREFIX + logMessage;
            yesLogItt(runnable, logMessage);
        }
    }

    /**
     * Generic information logged without a runnable
     * @param logMessage
     */
    public static void logIt(String logMessage) {
        if (canWePrintIt()) {
            // No parameters are passed, so a {0} in the message is printed as written.
            yesLogItt(null, logMessage);
        }
    }

    /**
     * logger method
     * @param runnable
     * @param logMessage
     */
    private static void yesLogItt(PMPRunnable runnable, String logMessage) {
        // Every thread log goes out at SEVERE, whatever the event, so it passes any level filter
        // that lets SEVERE through.
        if (runnable == null) {
            logger.log(Level.SEVERE, logMessage);
        } else {
            logger.log(Level.SEVERE, logMessage, new Object[]
            {
                runnable.getProperties().getString(PMPRunnableConstants.jobId),
                runnable.getClass().getSimpleName()
            });
        }
    }

    /**
     * Does this app have provision to enable the execution logs of Threads
     * @return
     */
    public static boolean canWePrintIt() {
        return yesPrintThatLog;
    }

    /**
     * Applies the thread log formatter to the file handlers of the runnable logger
     *
     */
    public static void setFormatter() {
        // Only FileHandlers attached directly to this logger are changed. Parent handlers, other
        // handler types and handlers added after this call keep their own formatter.
        Logger logger = Logger.getLogger("com.adventnet.passtrix.runnable");
        Handler[] handlers = logger.getHandlers();

        for (Handler handler : handlers) {
            if (handler instanceof FileHandler) {
                handler.setFormatter(new PMPThreadsLogFormatter());
            }
        }
    }
}
