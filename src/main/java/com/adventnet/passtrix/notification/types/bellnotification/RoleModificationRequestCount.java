/*
 * Counts pending role modification requests as a bell notification under organization alerts. Each
 * added, updated or deleted Ptrx_RoleApprovalMech row comes in with an action code.
 * getNotificationCountForAction turns that row into a +1, -1 or 0 change to the shown count.
 * getTotalCount recomputes the full figure for one user through RoleUtil. getUsersToNotify picks
 * holders of the RoleCustomization feature role but leaves out the user named in the row.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.java.Log;

@Log
public class RoleModificationRequestCount extends AbstractBellCommon {

    public RoleModificationRequestCount(String type) {
        super(Collections.singletonList("Ptrx_RoleApprovalMech"), type, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.SHOW_IN_DIALOG, new String[]{"RoleCustomization"},"icon-role-modification-request");
        // Column 7 holds the request state that getNotificationCountForAction reads; column 4
        // holds the user name that getUsersToNotify removes from the recipients.
        this.columnIndexForUpdate = 7;
        userColInRow = 4;
        levelClass = "notification-level-blue";
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception {
        Set<Long> usersToNotify = new HashSet<>();
        usersToNotify.addAll(PushNotificationUtil.getAllUsersInRoleIncludeMsp(this.featureRoleNames));
        // The constructor sets userColInRow to 4, so this early return happens only if a subclass
        // or setter changes it to 0.
        if (userColInRow == 0) {
            return usersToNotify;
        }
        // This override reads column 4 as a user name and resolves it to an id, whereas the
        // inherited version reads a numeric value; a requester who also holds the role is thus not
        // told of their own request.
        String userName = row.getString(userColInRow);
        long userId = PushNotificationUtil.getUserId(userName);
        usersToNotify.remove(userId);
        return usersToNotify;
    }

    @Override
    public long getTotalCount(Long userId) {
        return RoleUtil.getRoleModificationRequestCountExcludeUser(userId);
    }

    /**
     * Count change for an add (1), update (2) or delete (3) of a request row; state 0 is pending.
     */
    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        int state = row.getInt(columnIndexForUpdate);
        // Only state 0 counts as pending, so an add or delete adds or removes one only for pending
        // rows.
        boolean condition = (state == 0);
        switch (action) {
            case 1:
                return condition ? 1 : 0;

            case 2:
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                // An update adds nothing unless column 7 changed, and then it subtracts one only
                // when the new state is 2; for example, a change from 0 to 2 gives -1, and any
                // other new state gives 0.
                return isColumnUpdate ? ((state == 2) ? -1 : 0) : 0;

            case 3:
                return condition ? -1 : 0;

            default:
                return 0;
        }
    }

    @Override
    public String getDescription(long count) throws Exception {
        // A count above 1 picks the plural message key; a count of 0 or 1 picks the singular one.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.role_modification_requests_are_pending" : ".index.notification.role_modification_request_is_pending", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // Neither userId nor count changes the result; the dialog always opens the role request
        // approval page.
        return PushNotificationUtil.getShowInDialogParams("/RoleCreateEditRequestApproval.ec",1200, I18NUserUtil.getMsg("jsp.admin.admin.Role_Requests"));
    }

    // Sound only on add
    @Override
    public boolean isPlaySound(int action) {
        return action == 1;
    }

}
