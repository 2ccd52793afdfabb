/*
 * Picks the users who get a bell notification when a Ptrx_AccessControlAdmin row changes, and the
 * parent class takes the count from PASSWORD_REQUESTS. The row and its ACCESSCONTROL_ID column go
 * to PushNotificationUtil first, then skipIf filters the change. getUsersToNotify returns the
 * admin user in the row, plus the user that an update replaced.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**A Mechanism to manage user, user groups involved in access control - user admin handling
 * Row Ptrx_AccessControlAdmin
 */
public class AccessControlUserAdminHandling extends GenericAccessControlManage{

    /**
     *
     * @param uniqueIdentifier - notification unique short identification name
     */
    public AccessControlUserAdminHandling(String uniqueIdentifier) {
        super(Collections.singletonList("Ptrx_AccessControlAdmin"), uniqueIdentifier,PushNotificationCategory.BELL_NOTIFICATIONS,new String[]{"AccessControl"});
        // This column index is read by getUsersToNotify for both the current and the original
        // user, so it must point at this table's user column.
        this.userColInRow=3;

    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void preNotificationActions(Row row,int action,List<Row> associatedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"ACCESSCONTROL_ID");
    }


    /**
     *{@inheritDoc}
     * AccessControl table involved or delete action - skipped
     */
    @Override
    public boolean skipIf(Row row,Set<String> table,int action) throws Exception {
        // Adds (1) and updates (2) pass unless Ptrx_AccessControl is in the same change, and
        // deletes (3) are always skipped.
        return table.contains("Ptrx_AccessControl") || 3 == action;
    }


    /**
     *{@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action,Row row,List<Row> associatedRows) throws Exception {
        Set<Long> userIds=new HashSet<>();
        userIds.add(PushNotificationUtil.getValueByLong(row.get(userColInRow)));
        // On an update that replaced the user, for example 5 with 9, both users are told: {9, 5}.
        if (2==action) {
            boolean isColumUpdate = PushNotificationUtil.isColumnUpdate(row, userColInRow);
            if (isColumUpdate) {
                userIds.add(PushNotificationUtil.getValueByLong(row.getOriginalValue(userColInRow)));
            }
        }
        return userIds;
    }
}
