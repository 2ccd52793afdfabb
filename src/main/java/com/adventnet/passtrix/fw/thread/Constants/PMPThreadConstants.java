/*
 * Shared names and sizing numbers for the thread framework. THREAD_PREFIX starts every name that
 * ThreadManager gives its threads, and four of the executor names label the scheduled executors
 * that ThreadPoolManager builds and logs. The percentages split the total pool size among the
 * instant, notification and non-instant schedulers, and the three size limits bound that total.
 */
package com.adventnet.passtrix.fw.thread.Constants;

public class PMPThreadConstants {

    public static final String THREAD_PREFIX = "APP_THREAD";

    // --- Executor names ---
    public static final String PRIMARY = "Primary_Executor";
    public static final String INSTANT = "Instant_Scheduled_Executor";
    public static final String NOTIFY = "Notification_Executor";
    public static final String N_INSTANT = "Non_Instant_Scheduled_Executor";
    public static final String LOG360_EXECUTOR = "Log360_Compliance_Exporter";
    public static final String AZURE_AD = "Azure_Ad_Authentication_Executor";
    public static final String DISCOVERY_SERVICE = "Discovery_Executor";
    public static final String DAEMON_SERVICE = "Daemon_service_Executor";
    public static final String BULK_GROUP_PWD_RESET = "Bulk_Group_PasswordReset_Executor";
    public static final String BULK_RESOURCE_PWD_RESET = "Bulk_Resource_PasswordReset_Executor";
    public static final String QUERY_REPORT = "Query_Report_Executor";
    public static final String BG_MAIL = "Background_Mail_Executor";
    public static final String FG_MAIL = "Foreground_Mail_Executor";
    public static final String MSP_REPLICATOR = "MSP_Replicator_Executor";
    public static final String VIRTUAL_TERMINAL = "VT_Connector_Executor";
    public static final String APP_GATEWAY = "App_Gateway_Monitor_Executor";
    public static final String THREAD_MANAGER = "Threadpool_Monitor_Executor";
    public static final String LICENSE_EXPIRY = "License_Expiry";
    public static final String ACCESSCONTROL_PASSWORD = "AccessControl_Password";
    public static final String USAGES_LOG = "Usages_Log";
    public static final String STORE_FILES = "Store_Files";

    // --- Scheduling percentages of the total pool size ---
    public static final int INSTANT_PERCENT = 35;
    public static final int NOTIFY_PERCENT = 15;
    public static final int N_INSTANT_PERCENT = 50;


    /**
     * This default total is used when the pool-size property is missing or not a number; any value
     * is clamped to the 500 to 2000 range below.
     */
    public static final int THREADPOOL_BASE_SIZE = 1000;
    public static final int THREADPOOL_MIN_SIZE = 500;
    public static final int THREADPOOL_MAX_SIZE = 2000;
}
