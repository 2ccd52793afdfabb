/*
 * Picks the user to notify when a Ptrx_UserGroupMembers row changes, for the AccessControl
 * feature, and the parent class takes the count from PASSWORD_REQUESTS. The row's USERGROUPID is
 * handed to PushNotificationUtil first. Then the member user in the row is returned, plus the
 * former member when an update changed that column.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**A Mechanism to manage user, user groups involved in access control - user action
 * Row Ptrx_UserGroupMembers
 */
public class AccessControlUserGroupUserAction extends GenericAccessControlManage{

    /**
     *
     * @param uniqueIdentifier - notification unique short identification name
     */
    public AccessControlUserGroupUserAction(String uniqueIdentifier) {
        super(Collections.singletonList("Ptrx_UserGroupMembers"), uniqueIdentifier,PushNotificationCategory.BELL_NOTIFICATIONS,new String[]{"AccessControl"});
        // Column index of the member user, read for both the current value and the original value.
        this.userColInRow=2;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void preNotificationActions(Row row,int action,List<Row> associatedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"USERGROUPID");
    }


    /**
     *{@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action,Row row,List<Row> associatedRows) throws Exception {
        Set<Long> userIds=new HashSet<>();
        userIds.add(PushNotificationUtil.getValueByLong(row.get(userColInRow)));
        // On an update (2) that changed the user column, the replaced user is notified too, so the
        // set holds at most two ids.
        if (2==action) {
            boolean isColumUpdate = PushNotificationUtil.isColumnUpdate(row, userColInRow);
            if (isColumUpdate) {
                userIds.add(PushNotificationUtil.getValueByLong(row.getOriginalValue(userColInRow)));
            }
        }
        return userIds;
    }
}
