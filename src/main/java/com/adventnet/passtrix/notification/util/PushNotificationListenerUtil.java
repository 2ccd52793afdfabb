package com.adventnet.passtrix.notification.util;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.notification.dao.PushNotificationDao;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.interfaces.ICommonListenerUpdate;
import com.adventnet.passtrix.notification.interfaces.IIndividualListenerUpdate;
import com.adventnet.passtrix.notification.interfaces.IListenerCommonDbUpdate;
import com.adventnet.passtrix.notification.interfaces.IListenerIndividualDbUpdate;
import com.adventnet.passtrix.notification.interfaces.IListenerNotification;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This will handle sending both individual and common notification messages
 */
public class PushNotificationListenerUtil {
    
    private static final Logger LOG = Logger.getLogger(PushNotificationListenerUtil.class.getName());
    
    /**
     * Perform notification operation
     *
     * @param action        Represents the action performed
     * @param row           Represents the current row
     * @param affectedRows  List of rows affected by the event
     * @param type          Represents the notification type
     * @param notification  Represents the notification data
     * @param tableNames    Represents the parent table names
     * @Usage: To perform the notification operation for the given action
     */
    public static void notificationOperation(final int action, final Row row, final List<Row> affectedRows, final PushNotificationType type, final IListenerNotification notification, final Set<String> tableNames) {
        // Any Exception is logged and not rethrown, so a failed notification never reaches the
        // caller.
        try {
            // Checked first so that a skipped row triggers no pre-actions.
            if (notification.skipIf(row, tableNames, action)) {
                return;
            }
            // Must run before getUsersToNotify, because types set thread state such as the org id
            // here.
            notification.preNotificationActions(row, action, affectedRows);
            LOG.log(Level.FINEST, "Notification Type: {0}, OrgId {1} ", new Object[]{type, MSPUtil.getOrgIdFromThreadLocal()});
            // Copied because types return immutable sets such as emptySet or singleton, where
            // remove would throw UnsupportedOperationException.
            final Set<Long> userIds = new HashSet<>(notification.getUsersToNotify(action, row, affectedRows));
            // A user id of -1 is never notified. A set holding only -1 sends nothing.
            userIds.remove(-1L);
            // With no recipients, neither dispatch nor postNotificationActions runs.
            if (!userIds.isEmpty()) {
                // The first matching interface wins. A type matching none still runs
                // postNotificationActions.
                if (notification instanceof IListenerCommonDbUpdate) {
                    // The helpers cast type.getImplClass(), not this notification object. If it
                    // lacks the same interface, the ClassCastException is caught and logged above.
                    commonDbNotification(row, action, affectedRows, userIds, type);
                } else if (notification instanceof IListenerIndividualDbUpdate) {
                    individualDbNotification(row, action, affectedRows, userIds, type);
                } else if (notification instanceof ICommonListenerUpdate) {
                    commonNotification(row, action, affectedRows, userIds, type);
                } else if (notification instanceof IIndividualListenerUpdate) {
                    individualNotification(row, action, affectedRows, userIds, type);
                }
                // This is skipped whenever dispatch throws.
                notification.postNotificationActions(row, action);
            }
        } catch (Exception exception) {
            LOG.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }
    
    /**
     * Individual notification to be sent for individual DB updates
     *
     * @param row           Represents the current row
     * @param action        Represents the action performed
     * @param affectedRows  List of rows affected by the event
     * @param userIds       Represents the set of user ids
     * @param type          Represents the notification type
     * @throws Exception if any exception occurs
     * @Usage Individual notification to be sent for individual DB updates
     */
    public static void individualDbNotification(final Row row, final int action, final List<Row> affectedRows, final Set<Long> userIds, final PushNotificationType type) throws Exception {
        
        final IListenerIndividualDbUpdate iIndividualNotification = (IListenerIndividualDbUpdate) type.getImplClass();
        // Evaluated once per row and applied to every user.
        final boolean isUpdate = iIndividualNotification.isUpdate(row, action);
        boolean isPlaySound = PushNotificationUtil.isPlaySoundEnabled();
        // Sound needs both the global setting and the type's choice for this action.
        isPlaySound = isPlaySound && iIndividualNotification.isPlaySound(action);
        
        for (final Long userId : userIds) {
            final long count = iIndividualNotification.getNotificationCountForAction(row, action, userId, affectedRows);
            LOG.log(Level.INFO, "Individual Notification Type: {0}, Users: {1},user: {2}, count: {3}, isUpdate: {4}", new Object[]{type, userIds, userId, count, isUpdate});
            // Each user's count is stored separately.
            PushNotificationDao.addOrUpdateNotificationCount(userId.longValue(), type, count, isUpdate);
        }
        // The push goes out only after every count is stored. One failed write stops the push for
        // all users.
        PushNotificationUtil.updateLiveNotification(userIds, type, isPlaySound);
    }
    
    /**
     * Common notification to be sent for common DB updates
     *
     * @param row           Represents the current row
     * @param action        Represents the action performed
     * @param affectedRows  List of rows affected by the event
     * @param userIds       Represents the set of user ids
     * @param type          Represents the notification type
     * @throws Exception if any exception occurs
     * @Usage Common notification to be sent for common DB updates
     */
    public static void commonDbNotification(final Row row, final int action, final List<Row> affectedRows, final Set<Long> userIds, final PushNotificationType type) throws Exception {
        
        final IListenerCommonDbUpdate iCommonNotification = (IListenerCommonDbUpdate) type.getImplClass();
        // One count is computed once and stored for every user. isUpdate decides whether it
        // overwrites or adds.
        final long count = iCommonNotification.getNotificationCountForAction(row, action, affectedRows);
        final boolean isUpdate = iCommonNotification.isUpdate(row, action);
        final boolean isPlaySound = PushNotificationUtil.isPlaySoundEnabled() && iCommonNotification.isPlaySound(action);
        LOG.log(Level.INFO, "Common Notification Type: {0}, Users: {1}, count: {2}, isUpdate: {3}", new Object[]{type, userIds, count, isUpdate});
        PushNotificationDao.addOrUpdateNotificationCount(userIds, type, count, isUpdate);
        PushNotificationUtil.updateLiveNotification(userIds, type, isPlaySound);
    }
    
    /**
     * Common notification to be sent for all common updates
     *
     * @param row           Represents the current row
     * @param action        Represents the action performed
     * @param affectedRows  List of rows affected by the event
     * @param userIds       Represents the set of user ids
     * @param type          Represents the notification type
     * @throws Exception if any exception occurs
     * @Usage Common notification to be sent for all common updates
     */
    public static void commonNotification(final Row row, final int action, final List<Row> affectedRows, final Set<Long> userIds, final PushNotificationType type) throws Exception {
        
        final ICommonListenerUpdate iCommonNotification = (ICommonListenerUpdate) type.getImplClass();
        // The message is pushed as is, and nothing is stored.
        final Object message = iCommonNotification.getNotificationCountForAction(row, action, affectedRows);
        final boolean isPlaySound = PushNotificationUtil.isPlaySoundEnabled() && iCommonNotification.isPlaySound(action);
        PushNotificationUtil.updateLiveNotification(userIds, type, message, isPlaySound);
    }
    
    /**
     * Individual notification to be sent for all individual updates
     *
     * @param row           Represents the current row
     * @param action        Represents the action performed
     * @param affectedRows  List of rows affected by the event
     * @param userIds       Represents the set of user ids
     * @param type          Represents the notification type
     * @throws Exception if any exception occurs
     * @Usage Individual notification to be sent for all individual updates
     */
    public static void individualNotification(final Row row, final int action, final List<Row> affectedRows, final Set<Long> userIds, final PushNotificationType type) throws Exception {
        
        final IIndividualListenerUpdate iIndividualNotification = (IIndividualListenerUpdate) type.getImplClass();
        boolean isPlaySound = PushNotificationUtil.isPlaySoundEnabled();
        for (final Long userId : userIds) {
            final Object message = iIndividualNotification.getNotificationCountForAction(row, action, userId, affectedRows);
            // Once false, the flag stays false for every later user in the loop.
            isPlaySound = isPlaySound && iIndividualNotification.isPlaySound(action);
            // Each user gets a separate push carrying their own message.
            PushNotificationUtil.updateLiveNotification(Collections.singleton(userId), type, message, isPlaySound);
        }
    }
}
