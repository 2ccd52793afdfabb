/*
 * Keeps a per-admin bell count of pending user-group organization manage requests, driven by
 * changes to Ptrx_OrgUserGroup rows. The boolean at index 4 decides the delta, and the single
 * recipient is the Long user id at index 5. Unlike the admin-request count, no rows are skipped by
 * an override here. Before each row, the organization is set in thread-local state. The
 * notification is allowed only on non-standard editions, and only inserts play a sound.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrgManageRequestsUGCount extends AbstractBellCommon {
    public OrgManageRequestsUGCount(String notificationType) {
        super(Collections.singletonList("Ptrx_OrgUserGroup"), notificationType, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.SHOW_TABLE_IN_DIALOG,
                new String[]{"MSPOrg_Approve"}, "icon-org-manage-requests-ug");
        this.columnIndexForUpdate = 4;
        this.userColInRow = 5;
        levelClass = "notification-level-blue";
    }


    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        PushNotificationUtil.setOrganizationInThreadLocal();
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        // Full recount for the given admin, used in place of summing deltas.
        return AccessControlUtils.getUserGroupOrganizationRequestsForAdmin(userId);
    }

    @Override
    public Set<Long> getUsersToNotify(int action,Row row, List<Row> affectedRows) {
        // The cast expects column 5 to hold a Long user id.
        return Collections.singleton((Long) row.get(userColInRow));
    }

    @Override
    public long getNotificationCountForAction(Row row, int action,List<Row> affectedRows) throws Exception {
        // Cast to a primitive boolean, so column 4 must hold a non-null Boolean or the unboxing
        // throws.
        boolean autoApprove = (boolean) row.get(columnIndexForUpdate);
        // action: 1 insert, 2 update, 3 delete
        switch (action){
            case 1:{
                // An inserted row that is not auto-approved adds one pending request, and an
                // auto-approved row adds nothing.
                return !autoApprove ? 1L : 0L;
            }

            case 2:{
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                // An update counts only if column 4 changed: a change to true gives -1, and a
                // change to false gives 0. For example, false changing to true yields -1.
                return isColumnUpdate ? (autoApprove ? -1L:0L) : 0L;
            }

            case 3:{
                // Deleting a row that is not auto-approved removes one pending request.
                return !autoApprove ? -1L : 0L;
            }
        }
        return 0L;
    }

    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.org.manage_requests_are_pending_UG" : ".index.notification.org.manage_request_is_pending_UG", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId,long count) throws Exception {
        // Opens the UserGroupOrganizationRequestList table in a dialog, with the fixed argument
        // 1200 and a localized title; userId and count are ignored.
        return PushNotificationUtil.getShowTableInDialogParams("UserGroupOrganizationRequestList", 1200, I18NUserUtil.getMsg("jsp.admin.organizations.PendingOrgManageRequests_UG"));
    }

    @Override
    public boolean isActionAllowed() {
        return PushNotificationUtil.isNonStandardEdition();
    }

    @Override
    public boolean isPlaySound(int action) {
        return action == 1;
    }

}
