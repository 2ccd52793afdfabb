/*
 * Lets an emergency notification receive row events through the listener interfaces while
 * answering each event neutrally. The count change is 0, no row is skipped, and row events yield
 * no recipients. The description is empty, and no change counts as an update. Recipients therefore
 * come only from getUserToNotify, which uses the feature roles.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerCommonDbUpdate;
import com.adventnet.passtrix.notification.interfaces.IListenerNotification;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AbstractEmergencyServerWithListener extends AbstractEmergencyNotification implements  IListenerCommonDbUpdate, IListenerNotification {

    /**
     * parentTable is package-private, with a Lombok getter and setter.
     */
    List<String> parentTable;

    protected AbstractEmergencyServerWithListener(List<String> parentTable, String pushNotificationType, PushNotificationCategory pushNotificationCategory, NotificationActionType notificationActionType, String[] featureName, String iconClass) {
        super(pushNotificationType, pushNotificationCategory, notificationActionType, featureName, iconClass);
        this.parentTable = parentTable;
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        // Row events never change a count for this type.
        return 0;
    }

    @Override
    public boolean skipIf(Row row, Set<String> affectedColumnSet, int actionPerformed) throws Exception {
        return false;
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception {
        // An empty set means no user is notified through row events.
        return Collections.emptySet();
    }

    @Override
    public Set<Long> getUserToNotify() {
        return PushNotificationUtil.getAllUsersInRoleIncludeMsp(featureRoleName, false, true);
    }

    @Override
    public void postNotificationActions(Row row, int action) {
    }

    @Override
    public String getDescription() throws Exception {
        return "";
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        return false;
    }
}
