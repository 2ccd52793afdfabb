/*
 * Base for listener notifications that follow the common DB-update contract. The constructor
 * passes the watched tables, type name, category and feature role names unchanged to
 * AbstractListenerNotification, and isUpdate reports no update.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerCommonDbUpdate;
import com.adventnet.persistence.Row;

import java.util.List;

public abstract class AbstractListenerCommon extends AbstractListenerNotification implements IListenerCommonDbUpdate {

    protected AbstractListenerCommon(List<String> parentTable, String pushNotificationType, PushNotificationCategory category, String[] featureRoleNames) {
        super(parentTable, pushNotificationType, category, featureRoleNames);
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        // Returns false for every row and action, so a subclass has to override this to report an
        // update.
        return false;
    }
}
