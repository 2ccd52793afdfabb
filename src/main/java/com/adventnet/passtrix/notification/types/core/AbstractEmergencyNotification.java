/*
 * Base for emergency notifications, with Lombok getters and setters on every field, so the type,
 * category and roles can change after construction. getTypeId keeps the same per-org cache as the
 * bell base: the id is looked up once per thread org id and then reused. Access checks and
 * recipients come from featureRoleName.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.INotificationAccess;
import com.adventnet.passtrix.notification.interfaces.INotificationDescribable;
import com.adventnet.passtrix.notification.interfaces.IPushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AbstractEmergencyNotification implements IPushNotificationType, INotificationAccess, INotificationDescribable {
    protected String[] featureRoleName;
    protected String iconClass;
    protected String type;
    protected PushNotificationCategory category;
    protected NotificationActionType notificationActionType;
    private final ConcurrentHashMap<String, Long> cache;

    protected AbstractEmergencyNotification(String type, PushNotificationCategory pushNotificationCategory, NotificationActionType notificationActionType, String[] featureName,String iconClass) {
        this.featureRoleName = featureName;
        this.iconClass = iconClass;
        this.notificationActionType = notificationActionType;
        this.category = pushNotificationCategory;
        this.type=type;
        // The cache is final and has no setter, so each instance keeps one map for its whole life.
        cache = new ConcurrentHashMap<>();
    }

    @Override
    public long getTypeId() {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        // The thread must carry a non-null org id, because ConcurrentHashMap rejects null keys.
        return cache.computeIfAbsent(orgId, k -> PushNotificationUtil.fetchTypeIdFromDb(getType()));
    }

    @Override
    public boolean userHasAccessForNotification() {
        return PushNotificationUtil.doesUserHaveFeatureRoles(featureRoleName);
    }

    @Override
    public boolean userHasAccessForNotification(long userId) throws Exception {
        return PushNotificationUtil.doesUserHaveFeatureRoles(userId, featureRoleName);
    }

    @Override
    public Set<Long> getUserToNotify() {
        // The third flag is true here, unlike the false passed by AbstractBellNotification.
        return PushNotificationUtil.getAllUsersInRoleIncludeMsp(featureRoleName, false, true);
    }
}
