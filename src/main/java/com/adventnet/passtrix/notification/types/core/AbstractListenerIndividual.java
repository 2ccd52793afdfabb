/*
 * Base for per-user listener notifications. The constructor passes its arguments unchanged to
 * AbstractListenerNotification. Every row change counts as an update, and the per-user count
 * defaults to zero.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerIndividualDbUpdate;
import com.adventnet.persistence.Row;

import java.util.List;

public abstract class AbstractListenerIndividual extends AbstractListenerNotification implements IListenerIndividualDbUpdate {

    protected AbstractListenerIndividual(List<String> parentTable, String pushNotificationType, PushNotificationCategory category, String[] featureRoleNames) {
        super(parentTable, pushNotificationType, category, featureRoleNames);
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        return true;
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, long userId, List<Row> affectedRows) throws Exception {
        // Zero for any row, action, user and set of affected rows, so a subclass must override
        // this to give a nonzero count.
        return 0L;
    }
}
