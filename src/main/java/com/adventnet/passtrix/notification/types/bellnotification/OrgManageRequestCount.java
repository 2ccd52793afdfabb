/*
 * Keeps a per-admin bell count of pending organization manage requests, driven by changes to
 * Ptrx_OrganizationAdmin rows. For each insert, update or delete, the access-type column at index
 * 5 gives a delta of +1, -1 or 0. That delta goes to the single user id at index 6. Rows whose
 * approver is also the managed admin are skipped before any delta is worked out. getTotalCount
 * supplies the full recount for one user. The organization is placed in thread-local state before
 * a row is handled. The notification is allowed only on non-standard editions, and it plays a
 * sound only on inserts.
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

import lombok.extern.java.Log;

@Log
public class OrgManageRequestCount extends AbstractBellCommon {

    public OrgManageRequestCount(String notificationType) {
        super(Collections.singletonList("Ptrx_OrganizationAdmin"), notificationType, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.SHOW_TABLE_IN_DIALOG,
                new String[]{"MSPOrg_Approve"}, "icon-org-manage-requests");
        this.columnIndexForUpdate = 5;
        this.userColInRow = 6;
        levelClass = "notification-level-blue";
    }


    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        // Runs before the row is processed and stores the organization in thread-local state for
        // the rest of the handling.
        PushNotificationUtil.setOrganizationInThreadLocal();
    }

    @Override
    public boolean skipIf(Row row, Set<String> tables, int action) throws Exception {
        long approveBy = row.getLong("APPROVEDBY");
        long manageAdmin = row.getLong("MANAGEDADMINID");
        // When the approver and managed admin ids match, the row is skipped and no delta is sent;
        // both columns are unboxed to primitive longs before the comparison.
        if(approveBy == manageAdmin) {
            return true;
        }
        return false;
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return AccessControlUtils.getOrganizationRequestsForAdmin(userId);
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) {
        // Only one user is notified: the id held in column 6 of the changed row.
        return Collections.singleton(row.getLong(userColInRow));
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        String accessType = row.getString(columnIndexForUpdate);
        boolean condition = accessType.equals("REQUEST");
        // action: 1 insert, 2 update, 3 delete
        switch (action) {
            case 1: {
                // An inserted row in the REQUEST state adds one pending request, and any other
                // access type adds nothing.
                return condition ? 1L : 0L;
            }
            case 2: {
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                String oldValue = (String) row.getOriginalValue(columnIndexForUpdate);
                // An update counts only if column 5 changed. A new value of REQUEST gives +1.
                // Otherwise, an old value of REQUEST gives -1, and any other change gives 0. For
                // example, REQUEST changing to another value yields -1, and another value changing
                // to REQUEST yields +1.
                return isColumnUpdate ? (condition ? 1L : oldValue.equals("REQUEST") ? -1L : 0L) : 0L;
            }
            case 3: {
                // Deleting a row that is still in REQUEST removes one pending request.
                return condition ? -1L : 0L;
            }
        }
        // Any action code other than 1, 2 or 3 leaves the count unchanged.
        return 0L;
    }

    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.org.manage_requests_are_pending" : ".index.notification.org.manage_request_is_pending", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // Opens the OrganizationRequestList table in a dialog, with the fixed argument 1200 and a
        // localized title; userId and count are not used.
        return PushNotificationUtil.getShowTableInDialogParams("OrganizationRequestList", 1200, I18NUserUtil.getMsg("jsp.admin.organizations.PendingOrgManageRequests"));
    }

    @Override
    public boolean isActionAllowed() {
        return PushNotificationUtil.isNonStandardEdition();
    }

    @Override
    public boolean isPlaySound(int action){
        // Only inserts (action 1) play a sound, so updates and deletes lower the count silently.
        return action == 1;
    }
}
