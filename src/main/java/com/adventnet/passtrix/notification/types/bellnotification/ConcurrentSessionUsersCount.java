/*
 * Maintains a bell badge showing how many users hold concurrent sessions, for the
 * UserSessionsTermination role. No parent tables are registered, so the badge is driven by the
 * static updateBadgeCount, which recomputes the count, and clearBadgeCount, which zeroes it. Both
 * methods read recipients from PushNotificationType.CONCURRENT_SESSION_USERS, store the count
 * through PushNotificationDao and then refresh live notifications. While RESTRICT_CONCURRENT_LOGIN
 * is disabled, getTotalCount reports 0 and updateBadgeCount clears the badge instead of counting.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.notification.dao.PushNotificationDao;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.types.core.AbstractBellNotification;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.utils.ConcurrentLoginUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConcurrentSessionUsersCount extends AbstractBellNotification
{
    private static final Logger LOG = Logger.getLogger(ConcurrentSessionUsersCount.class.getName());

    public ConcurrentSessionUsersCount(String table)
    {
        // The empty table list means this class derives no deltas from row actions, and the count
        // is pushed explicitly by updateBadgeCount.
        super(Collections.emptyList(), table, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.REPLACE_URL, new String[]{"UserSessionsTermination"}, "icon-current-session");
        this.levelClass="notification-level-orange";
    }

    @Override
    public long getTotalCount(Long userId) throws Exception
    {
        // With the restriction setting off, the total is zero no matter how many concurrent
        // sessions exist.
        if(!PMPUtils.isSettingEnabled("RESTRICT_CONCURRENT_LOGIN"))
        {
            return 0L;
        }
        return getConcurrentUserCount();
    }

    /**
     * Returns either the global or the per-platform concurrent session user count, depending on
     * the CONCURRENT_LOGIN_SCOPE configuration.
     */
    private static long getConcurrentUserCount()
    {
        if(isGlobalConcurrentLoginScope())
        {
            return ConcurrentLoginUtil.getGlobalConcurrentSessionUserCount();
        }
        return ConcurrentLoginUtil.getPerPlatformConcurrentSessionUserCount();
    }

    private static boolean isGlobalConcurrentLoginScope()
    {
        String restrictConcurrentLoginScope = PMPUtils.getConfiguration("CONCURRENT_LOGIN_SCOPE");
        // A null or blank scope, or GLOBAL in any letter case, selects the global count. Any other
        // value selects the per-platform count.
        return restrictConcurrentLoginScope==null || restrictConcurrentLoginScope.trim().isEmpty() || "GLOBAL".equalsIgnoreCase(restrictConcurrentLoginScope);
    }

    @Override
    public String getDescription(long count) throws Exception
    {
        return I18NUserUtil.getMsg(".index.notification.Concurrent_Global_Sessions",count);
    }

    @Override
    public Map<String,String> getRedirectParams(Long userId, long count) throws Exception
    {
        return PushNotificationUtil.mapOf("url","UserSessions","homeTab","AuditQuickView");
    }

    @Override
    public PushNotificationCategory getCategory() {
        return PushNotificationCategory.BELL_NOTIFICATIONS;
    }

    @Override
    public Set<Long> getUserToNotify() {
        // Recipients are the users holding the UserSessionsTermination role, as resolved by
        // getAllUsersInRoleIncludeMsp with the flags false and true.
        return PushNotificationUtil.getAllUsersInRoleIncludeMsp(new String[]{"UserSessionsTermination"}, false, true);
    }

    /**
     * Recomputes the badge and pushes it to every recipient. Any exception is logged at WARNING
     * and not rethrown, so a failure never reaches the caller.
     */
    public static void updateBadgeCount()
    {
        try
        {
            if(!PMPUtils.isSettingEnabled("RESTRICT_CONCURRENT_LOGIN"))
            {
                // Turning the restriction off resets every recipient's badge to zero, so an
                // earlier count is not left showing.
                clearBadgeCount();
                return;
            }
            Set<Long> userIds = PushNotificationType.CONCURRENT_SESSION_USERS.getUserToNotify();
            // When there are no recipients, nothing is counted or stored.
            if(!userIds.isEmpty())
            {
                long concurrentCount = getConcurrentUserCount();
                // The computed total, not a delta, is written for all recipients, and the live
                // notification is refreshed after the write.
                PushNotificationDao.addOrUpdateNotificationCount(userIds, PushNotificationType.CONCURRENT_SESSION_USERS, concurrentCount, true);
                PushNotificationUtil.updateLiveNotification(userIds, PushNotificationType.CONCURRENT_SESSION_USERS, false);
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.WARNING, "Exception while updating concurrent session notification badge", e);
        }
    }

    /**
     * Writes 0 as the count for all current recipients and refreshes their live notification. Like
     * updateBadgeCount, it logs any exception and does not rethrow it.
     */
    public static void clearBadgeCount()
    {
        try
        {
            Set<Long> userIds = PushNotificationType.CONCURRENT_SESSION_USERS.getUserToNotify();
            if(!userIds.isEmpty())
            {
                PushNotificationDao.addOrUpdateNotificationCount(userIds, PushNotificationType.CONCURRENT_SESSION_USERS, 0L, true);
                PushNotificationUtil.updateLiveNotification(userIds, PushNotificationType.CONCURRENT_SESSION_USERS, false);
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.WARNING, "Exception while clearing concurrent session notification badge", e);
        }
    }
}
