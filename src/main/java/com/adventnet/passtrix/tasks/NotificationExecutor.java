/*
 * Creates two shared mail executor services when the class loads. Each construction schedules the
 * repeating password action notification job and trims the notification table. The interval,
 * retention limit, on/off switch and background executor size are read once from system properties
 * at class load, with defaults of 300 seconds, 1000 rows, true and 20.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.runnable.PasswordActionNotificationJob;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationExecutor 
{
    private static final Logger LOGGER = Logger.getLogger(NotificationExecutor.class.getName());
    public static final ExecutorService BACKGROUNDMAILEXECUTIOR;
    static Long notifyDur = Long.valueOf(PasstrixliteUtil.getSystemProperty("passaction.notify.interval.seconds", "300"));
    static Long deleteRecentLimit = Long.valueOf(PasstrixliteUtil.getSystemProperty("passaction.notify.retention.limit", "1000"));
    static Boolean allowNotificationThread = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("passaction.notify.allow", "true"));
    static Integer backGroundMailLimit=Integer.valueOf(PasstrixliteUtil.getSystemProperty("passaction.notify.threads", "20"));
    /**
     * Static initializers run in text order, so the four property fields above are already set
     * here. Moving backGroundMailLimit below this block would leave it null and unboxing would
     * fail. The foreground executor is fixed at 25 rather than configurable.
     */
    static
    {
        BACKGROUNDMAILEXECUTIOR = PasstrixAPIFactory.getThreadsApi().getExecutorService(backGroundMailLimit,"Background_Mail_Executor");
        FOREGROUNDMAILEXECUTIOR = PasstrixAPIFactory.getThreadsApi().getExecutorService(25,"Foreground_Mail_Executor");
    }
    public static final ExecutorService FOREGROUNDMAILEXECUTIOR; 
    public NotificationExecutor()
    {
        
        // Only the job posting depends on the switch; old entries are trimmed on every
        // construction, and notifyDur is passed as the repeat interval.
        if(allowNotificationThread)
        {
            PasswordActionNotificationJob passwordActionNotificationJob = new PasswordActionNotificationJob();
            PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJob(passwordActionNotificationJob,Long.valueOf(1),notifyDur);
        }
        clearOlderEntries();
        
    }
    
    // Keeps only the most recent notification entries, up to the retention limit
    private void clearOlderEntries(){
        // try-with-resources closes the connection. Any failure is logged at INFO with its message
        // only, and construction still completes.
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            PreparedStatement preparedStatement = null;
            // PostgreSQL takes the row count through LIMIT, and other databases through TOP (?).
            // With 1500 rows and the default limit of 1000, the 500 oldest by OPERATED_TIME are
            // deleted.
            if(PersistenceHandler.isPGSQL)
            {
                preparedStatement=conn.prepareStatement("DELETE from ptrx_resgrpnotifyactionlist WHERE NOTIFY_ID NOT IN(SELECT NOTIFY_ID FROM ptrx_resgrpnotifyactionlist ORDER BY OPERATED_TIME DESC LIMIT ?)");
                preparedStatement.setLong(1,deleteRecentLimit);
            }
            else
            {
                preparedStatement=conn.prepareStatement("DELETE from ptrx_resgrpnotifyactionlist WHERE NOTIFY_ID NOT IN(SELECT TOP (?) NOTIFY_ID FROM ptrx_resgrpnotifyactionlist ORDER BY OPERATED_TIME DESC)");
                preparedStatement.setLong(1,deleteRecentLimit);
            }
            preparedStatement.executeUpdate();
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, "[clearOlderEntries] : {0}", exception.getMessage());
        }
    }
    
}
