/*
 * Base for bell notifications that take row changes through IListenerCommonDbUpdate, on top of the
 * listener defaults in AbstractBellListener. It only forwards its constructor arguments, always
 * with an icon class. It also fixes isUpdate so that no row change counts as an update.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerCommonDbUpdate;
import com.adventnet.persistence.Row;

import java.util.List;

public abstract class AbstractBellCommon extends AbstractBellListener implements IListenerCommonDbUpdate {

    protected AbstractBellCommon(List<String> parentTable, String type, PushNotificationCategory category, BellNotificationCategory bellNotificationCategory, NotificationActionType actionType, String[] featureRoleNames, String iconClass) {
        super(parentTable, type, category, bellNotificationCategory, actionType, featureRoleNames, iconClass);
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        // This is false for every row and action, so a subclass that needs another answer must
        // override it.
        return false;
    }
}
