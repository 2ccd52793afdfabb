/*
 * Supplies the row-event defaults shared by bell notifications. skipIf never skips a row,
 * postNotificationActions does nothing, and getUsersToNotify returns every holder of the feature
 * roles, minus the user found in column userColInRow.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IListenerNotification;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractBellListener extends AbstractBellNotification implements IListenerNotification {


    protected AbstractBellListener(List<String> parentTable, String type, PushNotificationCategory category, BellNotificationCategory bellNotificationCategory, NotificationActionType actionType, String[] featureRoleNames) {
        // This constructor leaves the icon at the base default, "icon-req-open".
        super(parentTable, type, category, bellNotificationCategory, actionType, featureRoleNames);
    }

    protected AbstractBellListener(List<String> parentTable, String type, PushNotificationCategory category, BellNotificationCategory bellNotificationCategory, NotificationActionType actionType, String[] featureRoleNames, String iconClass) {
        // It chains to the constructor without an icon, which stores the default icon, and then
        // overwrites it with the given one.
        this(parentTable, type, category, bellNotificationCategory, actionType, featureRoleNames);
        this.iconClass = iconClass;
    }

    @Override
    public boolean skipIf(Row row, Set<String> affectedColumnSet, int actionPerformed) throws Exception {
        return false;
    }

    @Override
    public void postNotificationActions(Row row, int action) {
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception {
        Set<Long> usersToNotify = new HashSet<>();
        usersToNotify.addAll(PushNotificationUtil.getAllUsersInRoleIncludeMsp(this.featureRoleNames));
        // A userColInRow of 0 means the row names no user to exclude; it is the int default when a
        // subclass does not set it.
        if (userColInRow == 0) {
            return usersToNotify;
        }
        Object userIdObject = row.get(userColInRow);
        // The column value goes through getValueByLong before removal; for example, with
        // userColInRow 4 and user 5 in that column, user 5 is dropped if present, and the set is
        // unchanged otherwise.
        Long userId = PushNotificationUtil.getValueByLong(userIdObject);
        usersToNotify.remove(userId);
        return usersToNotify;
    }

}
