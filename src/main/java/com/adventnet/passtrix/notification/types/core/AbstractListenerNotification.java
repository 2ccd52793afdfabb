/*
 * Holds the state shared by listener-driven notification types and supplies no-op defaults: no row
 * is skipped, nothing runs after a notification, the type id is 0 and no user is notified. Lombok
 * generates getters for every field and setters only for the two non-final column indices.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerNotification;
import com.adventnet.passtrix.notification.interfaces.IPushNotificationType;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AbstractListenerNotification implements IPushNotificationType, IListenerNotification {

    /**
     * Both column indices start at 0 in the constructor. Subclasses change them through the
     * generated setters or by direct assignment.
     */
    protected int columnIndexForUpdate;
    protected int userColInRow;
    protected final List<String> parentTable;
    protected final PushNotificationCategory category;
    protected final String pushNotificationType;
    protected final String[] featureRoleNames;
    /**
     * Thread-safe map created empty for each instance. Its keys and values are left to subclasses.
     */
    protected final ConcurrentHashMap<String, Long> cache;

    protected AbstractListenerNotification(List<String> parentTable, String pushNotificationType, PushNotificationCategory category, String[] featureRoleNames) {
        this.parentTable = parentTable;
        this.category = category;
        this.pushNotificationType = pushNotificationType;
        this.featureRoleNames = featureRoleNames;
        this.columnIndexForUpdate = 0;
        this.userColInRow = 0;
        this.cache = new ConcurrentHashMap<>();
    }

    @Override
    public boolean skipIf(Row row, Set<String> tables, int action) throws Exception {
        return false;
    }

    @Override
    public void postNotificationActions(Row row, int action) {

    }

    @Override
    public long getTypeId() {
        return 0L;
    }

    @Override
    public Set<Long> getUserToNotify() {
        // An immutable empty set, so iterating it yields no users and adding to it throws
        // UnsupportedOperationException.
        return Collections.emptySet();
    }

}
