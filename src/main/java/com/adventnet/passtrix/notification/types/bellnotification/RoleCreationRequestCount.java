/*
 * Counts pending role creation requests for a bell notification, driven by Ptrx_Role changes. A
 * row counts as pending while its column 7 approver value is null. Every user in the configured
 * roles, MSP users included, is notified except the requester named in column 6. Changes yield
 * signed steps, while the absolute figure comes from a role query given the user id.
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
public class RoleCreationRequestCount extends AbstractBellCommon {

    public RoleCreationRequestCount(String featureRoleName) {
        super(Collections.singletonList("Ptrx_Role"), featureRoleName, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS,
                NotificationActionType.SHOW_IN_DIALOG, new String[]{"RoleCustomization"}, "icon-role-creation-request");
        // Column 7 is the approver name, which is null while pending. Column 6 holds the
        // requester's user name.
        this.columnIndexForUpdate = 7;
        this.userColInRow = 6;
        this.levelClass = "notification-level-blue";
    }

    @Override
    public long getTotalCount(Long userId) {
        return RoleUtil.getRoleCreationRequestCountExcludeUser(userId);
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception {
        Set<Long> usersToNotify = new HashSet<>();
        // The recipient list is built from the role names passed at construction, not from the
        // row.
        usersToNotify.addAll(PushNotificationUtil.getAllUsersInRoleIncludeMsp(featureRoleNames));
        // A zero user column means there is no requester to exclude, so every role member is
        // notified.
        if (userColInRow == 0) {
            return usersToNotify;
        }
        // The requester is stored by name, so the name is turned into an id before removal; this
        // keeps requesters from being notified of their own request.
        String userName = row.getString(userColInRow);
        long userId = PushNotificationUtil.getUserId(userName);
        usersToNotify.remove(userId);
        return usersToNotify;
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        String approvedBy = (String) row.get(columnIndexForUpdate);
        boolean condition = approvedBy == null;
        switch (action) {
            case 1:
                return condition ? 1 : 0;
            case 2:
                final boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                String oldValue = (String) row.getOriginalValue(columnIndexForUpdate);
                // An update lowers the count only when the approver column changes from null to a
                // value. Clearing an approver gives 0, not +1. Example: old null and new name
                // gives -1; old name and new null gives 0.
                return isColumnUpdate ? oldValue == null && !condition ? -1 : 0 : 0;
            case 3:
                // Removing a pending row lowers the count; removing an approved one leaves it
                // unchanged.
                return condition ? -1 : 0;
            default:
                return 0;

        }
    }

    @Override
    public String getDescription(long count) throws Exception {
        // Counts of 0 and 1 use the singular message; only counts above 1 use the plural.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.role_creation_requests_are_pending" : ".index.notification.role_creation_request_is_pending", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // Opens the role approval page in a dialog, passing 1200 as its size argument and a
        // localized title.
        return PushNotificationUtil.getShowInDialogParams("/RoleCreateEditRequestApproval.ec", 1200, I18NUserUtil.getMsg("jsp.admin.admin.Role_Requests"));
    }

    @Override
    public boolean isPlaySound(int action) {
        // Only action 1 plays a sound.
        return action == 1;
    }
}
