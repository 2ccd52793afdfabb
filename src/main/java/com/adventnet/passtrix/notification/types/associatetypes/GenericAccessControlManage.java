package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.types.core.AbstractBellNotification;
import com.adventnet.passtrix.notification.types.core.AbstractListenerIndividual;
import com.adventnet.persistence.Row;

import java.util.List;

/**
 * Helper Class to fetch {@link PushNotificationType#PASSWORD_REQUESTS} typeId and count
 */
public abstract class GenericAccessControlManage extends AbstractListenerIndividual {
    /**

     * @param table                 - pass listener tables
     * @param pushNotificationType  - short name
     * @param category              - Push Notification category
     * @param feature               - Feature hierarchy name list
     */
    protected GenericAccessControlManage(List<String> table, String pushNotificationType, PushNotificationCategory category,String[] feature) {
        super(table, pushNotificationType, category, feature);
    }

    /**
     *{@inheritDoc}
     * Return {@link PushNotificationType#PASSWORD_REQUESTS} id
     */
    @Override
    public long getTypeId() {
        // All access control listeners report under PASSWORD_REQUESTS rather than a type of their
        // own.
        return PushNotificationType.PASSWORD_REQUESTS.getTypeId();
    }

    /**
     *{@inheritDoc}
     * Use {@link PushNotificationType#PASSWORD_REQUESTS} and gets count
     */
    @Override
    public long getNotificationCountForAction(Row row,int action,long userId,List<Row> associatedRows) throws Exception {
        // The count comes from the PASSWORD_REQUESTS implementation only when it is a bell
        // notification, otherwise 0. It depends only on userId; row, action and associatedRows are
        // ignored.
        if (PushNotificationType.PASSWORD_REQUESTS.getImplClass() instanceof AbstractBellNotification) { //count only from a bell notification
            AbstractBellNotification notification = (AbstractBellNotification) PushNotificationType.PASSWORD_REQUESTS.getImplClass();
            return notification.getTotalCount(userId);
        }
        return 0;
    }
}
