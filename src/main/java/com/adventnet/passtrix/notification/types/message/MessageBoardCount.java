/*
 * Reports message board alerts as a common push notification count. When a Ptrx_MessageBoard row
 * changes, it picks the users to notify from the row's alert flags and computes one count for the
 * change, which is added to stored counts rather than overwriting them. The notification type id
 * is looked up once per organization and kept in a concurrent cache. Whether a user has access
 * depends on whether their message board holds a message.
 */
package com.adventnet.passtrix.notification.types.message;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerCommonDbUpdate;
import com.adventnet.passtrix.notification.interfaces.IListenerNotification;
import com.adventnet.passtrix.notification.interfaces.INotificationAccess;
import com.adventnet.passtrix.notification.interfaces.IPushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.utils.MessageBoardUtils;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * This will return the total number of message board count for a user
 *
 */
public class MessageBoardCount implements IPushNotificationType, INotificationAccess, IListenerNotification, IListenerCommonDbUpdate {
    
    /**
     * Type ids keyed by the organization id of the calling thread, so one instance serves every
     * organization.
     */
    @Getter
    private final ConcurrentHashMap<String, Long> cache = new ConcurrentHashMap<>();
    
    @Setter
    @Getter
    protected String type;
    
    public MessageBoardCount(String type) {
        this.type = type;
    }
    
    @Override
    public PushNotificationCategory getCategory() {
        return PushNotificationCategory.MESSAGE_BOARD;
    }
    
    @Override
    public Set<Long> getUserToNotify() {
        return Collections.emptySet();
    }
    
    @Override
    public boolean userHasAccessForNotification() throws Exception {
        // Resolves the current user from the request context and defers to the per-user check.
        return userHasAccessForNotification(PasstrixliteUtil.getUserId());
    }
    
    @Override
    public boolean userHasAccessForNotification(final long userId) throws Exception {
        return MessageBoardUtils.msgBoardContainsMsg(userId);
    }
    
    @Override
    public long getTypeId() {
        final String orgId = MSPUtil.getOrgIdFromThreadLocal();
        // Fetches from the database only on the first call for an org; ConcurrentHashMap rejects
        // null keys, so a thread with no org id set throws here.
        return cache.computeIfAbsent(orgId, k -> PushNotificationUtil.fetchTypeIdFromDb(type));
    }
    
    @Override
    public List<String> getParentTable() {
        return Collections.singletonList("Ptrx_MessageBoard");
    }
    
    @Override
    public Set<Long> getUsersToNotify(final int action, final Row row, final List<Row> affectedRows) throws Exception {
        final Boolean isAlert = (Boolean) row.get("ISALERT");
        final Boolean notifyAdmin = (Boolean) row.get("NOTIFYADMIN");
        // Original values of the ISALERT and NOTIFYADMIN columns
        final Boolean oldIsAlert = (Boolean) row.getOriginalValue(5);
        final Boolean oldNotifyAdmin = (Boolean) row.getOriginalValue(3);
        // An alert that was active before this change is first marked read and disabled for the
        // users it originally went to, chosen with the old admin flag.
        if (oldIsAlert) {
            MessageBoardUtils.readAndDisableMessageBoard(PushNotificationUtil.getAllUsersInRoleIncludeMsp("AllUsers", oldNotifyAdmin));
        }
        if (isAlert) {
            return PushNotificationUtil.getAllUsersInRoleIncludeMsp("AllUsers", notifyAdmin);
        }
        // An empty set makes notificationOperation skip both the count update and
        // postNotificationActions.
        return Collections.emptySet();
    }
    
    @Override
    public long getNotificationCountForAction(final Row row, final int action, final List<Row> affectedRows) throws Exception {
        final Boolean isAlert = (Boolean) row.get("ISALERT");
        final Boolean isEmail = (Boolean) row.get("ISEMAIL");
        final Boolean notifyAdmin = (Boolean) row.get("NOTIFYADMIN");
        // Trace: all three flags false gives -1; isAlert true gives 1 whatever the others are;
        // only isEmail or notifyAdmin set gives 0.
        if (!isEmail && !isAlert && !notifyAdmin) {
            return -1;
        }
        if (isAlert) {
            return 1;
        }
        return 0;
    }
    
    @Override
    public boolean skipIf(final Row row, final Set<String> tables, final int action) throws Exception {
        return false;
    }
    
    @Override
    public void postNotificationActions(final Row row, final int action) {
    
    }
    
    @Override
    public boolean isUpdate(final Row row, final int action) {
        return false;
    }
}
