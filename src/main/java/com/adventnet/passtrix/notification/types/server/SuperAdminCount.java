/*
 * Keeps users holding the feature roles informed of how many super admins exist, recomputing the
 * total whenever a Ptrx_SuperAdmin row changes. Every change notifies the same role-based set of
 * users regardless of the row's contents. Type ids are cached per organization in the inherited
 * cache.
 */
package com.adventnet.passtrix.notification.types.server;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.INotificationAccess;
import com.adventnet.passtrix.notification.types.core.AbstractListenerCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This will return the total number of super admin users
 *
 */
public class SuperAdminCount extends AbstractListenerCommon implements INotificationAccess {
    
    public SuperAdminCount(final String type) {
        super(Collections.singletonList("Ptrx_SuperAdmin"), type, PushNotificationCategory.SUPER_ADMIN, new String[]{"Audit", "Report_Utils", "Resource", "ResourceGroup", "User"});
        columnIndexForUpdate = 2;
    }
    
    @Override
    public long getTypeId() {
        final String orgId = MSPUtil.getOrgIdFromThreadLocal();
        // Computed from the database once per org id; a thread with no org id fails, because
        // ConcurrentHashMap rejects null keys.
        return cache.computeIfAbsent(orgId, k -> PushNotificationUtil.fetchTypeIdFromDb(getPushNotificationType()));
    }
    
    @Override
    public Set<Long> getUsersToNotify(final int action, final Row row, final List<Row> affectedRows) throws Exception {
        return getUserToNotify();
    }
    
    @Override
    public Set<Long> getUserToNotify() {
        return PushNotificationUtil.getAllUsersInRoleIncludeMsp(featureRoleNames, false, true);
    }
    
    @Override
    public long getNotificationCountForAction(final Row row, final int action, final List<Row> affectedRows) throws Exception {
        // The row is ignored; with three super admins, every notified user's stored count becomes
        // 3 rather than growing by 3.
        return PMPNotificationUtils.getSuperAdminUserIds().size();
    }
    
    @Override
    public boolean isUpdate(final Row row, final int action) {
        // The notification count for this event has to be overwritten and not added
        return true;
    }
    
    @Override
    public boolean userHasAccessForNotification() {
        // Checks the current user against the same roles used to choose recipients.
        return PushNotificationUtil.doesUserHaveFeatureRoles(featureRoleNames);
    }
    
    @Override
    public boolean userHasAccessForNotification(final long userId) throws Exception {
        return PushNotificationUtil.doesUserHaveFeatureRoles(userId, featureRoleNames);
    }
}
