/*
 * Holds the state and access checks shared by all bell notifications. This covers watched tables,
 * icon, action type, categories, feature role names, and the columns used by row-event handling.
 * Lombok generates a getter for each field. getTypeId caches the type id per organization, taking
 * the key from the thread's org id. Access checks and recipient lists all work from
 * featureRoleNames.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.INotificationAccess;
import com.adventnet.passtrix.notification.interfaces.INotificationActionable;
import com.adventnet.passtrix.notification.interfaces.IPushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

@Getter
public abstract class AbstractBellNotification implements IPushNotificationType, INotificationAccess, INotificationActionable {
    protected final List<String> parentTable;
    protected String iconClass;
    protected final NotificationActionType actionType;
    protected int columnIndexForUpdate;  // columnIndexForUpdate is used on update event.
    protected final PushNotificationCategory category;
    protected final BellNotificationCategory bellNotificationCategory;
    protected final String[] featureRoleNames;
    /**
     * userColInRow is the column that names the user to leave out of recipients; it stays 0 when a
     * subclass sets none.
     */
    protected int userColInRow;
    protected String levelClass;
    protected String type;
    /**
     * The cache maps an org id to this type's id.
     */
    private final ConcurrentHashMap<String, Long> cache;

    protected AbstractBellNotification(List<String> parentTable, String type, PushNotificationCategory category, BellNotificationCategory bellNotificationCategory, NotificationActionType actionType, String[] featureRoleNames) {
        // This constructor supplies "icon-req-open" when no icon class is given.
        this(parentTable, type, category, bellNotificationCategory, actionType, featureRoleNames, "icon-req-open");
    }

    protected AbstractBellNotification(List<String> parentTable, String type, PushNotificationCategory category, BellNotificationCategory bellNotificationCategory, NotificationActionType actionType, String[] featureRoleNames, String iconClass) {
        this.parentTable = parentTable;
        this.featureRoleNames = featureRoleNames;
        this.iconClass = iconClass;
        this.actionType = actionType;
        this.bellNotificationCategory = bellNotificationCategory;
        this.category = category;
        cache = new ConcurrentHashMap<>();
        this.type=type;
    }

    @Override
    public long getTypeId() {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        // The first call for an org runs fetchTypeIdFromDb in the calling thread, and later calls
        // for that org reuse the stored id. ConcurrentHashMap rejects null keys, so the thread
        // must carry a non-null org id.
        return cache.computeIfAbsent(orgId, k -> PushNotificationUtil.fetchTypeIdFromDb(getType()));
    }


    public abstract long getTotalCount(Long userId) throws Exception;

    public boolean isActionAllowed() {
        // This is true unless a subclass overrides it.
        return true;
    }

    public abstract String getDescription(long count) throws Exception;

    @Override
    public boolean userHasAccessForNotification() throws Exception {
        // This checks featureRoleNames through PushNotificationUtil without a user id, while the
        // overload below checks a given user.
        return PushNotificationUtil.doesUserHaveFeatureRoles(this.featureRoleNames);
    }

    @Override
    public boolean userHasAccessForNotification(long userId) throws Exception {
        return PushNotificationUtil.doesUserHaveFeatureRoles(userId, this.featureRoleNames);
    }


    @Override
    public Set<Long> getUserToNotify() {
        // The flags here are false, false, whereas the emergency base passes false, true.
        return PushNotificationUtil.getAllUsersInRoleIncludeMsp(this.featureRoleNames, false, false);
    }
}
