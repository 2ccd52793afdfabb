/*
 * Base for bell notifications that take row changes through IListenerIndividualDbUpdate, on top of
 * the listener defaults in AbstractBellListener. It forwards its constructor arguments with an
 * icon class. Like AbstractBellCommon, it answers isUpdate with false for every row and action.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerIndividualDbUpdate;
import com.adventnet.persistence.Row;

import java.util.List;

public abstract class AbstractBellIndividual extends AbstractBellListener implements IListenerIndividualDbUpdate {

    protected AbstractBellIndividual(List<String> parentTable, String type, PushNotificationCategory category, BellNotificationCategory bellNotificationCategory, NotificationActionType actionType, String[] featureRoleNames, String iconClass) {
        super(parentTable, type, category, bellNotificationCategory, actionType, featureRoleNames, iconClass);
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        return false;
    }


}
