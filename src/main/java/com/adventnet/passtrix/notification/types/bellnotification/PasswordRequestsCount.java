/*
 * Drives a bell notification for pending password access requests, based on changes to
 * Ptrx_RequestRelease rows. For each change, skip uses the status in column 5 to decide whether
 * the row is handled at all. For a handled change, the row's password is resolved to its account
 * and then to its access control setting, which gives the admins and admin-group members to alert.
 * The count shown is never a delta: every handled change re-reads the user's full pending total,
 * which matches isUpdate always answering true.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellIndividual;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.java.Log;

@Log
public class PasswordRequestsCount extends AbstractBellIndividual {

    public PasswordRequestsCount(String featureRoleName) {
        super(Collections.singletonList("Ptrx_RequestRelease"), featureRoleName, PushNotificationCategory.BELL_NOTIFICATIONS,
                BellNotificationCategory.ORGANIZATION_ALERTS,
                NotificationActionType.SHOW_TABLE_IN_DIALOG, new String[]{"AccessControl_Authorize"}, "icon-password-requests");
        // Column 5 holds the request status that skip reads.
        this.columnIndexForUpdate = 5;
        this.levelClass = "notification-level-blue";
    }

    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row, "PASSWDID");
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return AccessControlUtils.getAdminPasswordRequests(userId);
    }

    @Override
    public boolean skipIf(Row row, Set<String> cachedTables, int action) throws Exception {
        return skip(row, action);
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        return true;
    }

    /**
     * Returns true to drop a change. For actions 1 and 3, only statuses below the
     * WAITING_FOR_APPROVAL number pass. Action 2 also lets that exact number pass, so an update
     * that lands on the waiting state still refreshes counts. Any other action is always skipped.
     * Example: a status equal to the threshold is skipped on action 1 but handled on action 2.
     */
    public static boolean skip(Row row, int action) {
        Object status = row.get(5);
        long reqStatus = PushNotificationUtil.getValueByLong(status);
        switch (action) {
            case 1:
                return reqStatus >= AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber;
            case 2:
                return reqStatus > AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber;
            case 3:
                return reqStatus >= AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber;
            default:
                return true;
        }
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> allNewValues) throws Exception {
        Long passwordId = (Long) row.get("PASSWDID");
        Long accountId = ResourceUtils.getAccountId(passwordId);
        Set<Long> userIds = new HashSet<>();

        // When action 3 has already removed the account, the lookup gives 0, so the account id is
        // taken from the rows changed in the same batch instead.
        if (accountId == 0 && action == 3) { // account deleted
            accountId = PushNotificationUtil.getValueByCriteria(allNewValues, "Ptrx_Account", "ACCOUNTID", "PASSWDID", passwordId, Long.class);
        }
        long accessControlId = AccessControlUtils.getAccessControlId(accountId);

        // This is the same fallback one level up, for when the mapping row is gone in the same
        // batch.
        if (accessControlId == 0 && action == 3) { //Access control map deleted
            accessControlId = PushNotificationUtil.getValueByCriteria(allNewValues, "Ptrx_AccessControlMapping", "ACCESSCONTROL_ID", "ACCOUNTID", accountId, Long.class);
        }

        // If no access control id was found, the empty set is returned and nobody is notified.
        if (accessControlId != 0) {
            userIds.addAll(AccessControlUtils.getAccessControlAdminsIds(accessControlId));
            // Group members go into the same set, so a user who is both an admin and a group
            // member is notified only once.
            userIds.addAll(AccessControlUtils.getAccessControlAdminGroupUsers(accessControlId, false));
        }
        return userIds;
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, long userId, List<Row> affectedRows) throws Exception {
        // Returns the absolute total rather than a change, consistent with isUpdate returning
        // true.
        return getTotalCount(userId);
    }

    @Override
    public String getDescription(long count) throws Exception {
        // Counts of 0 and 1 use the singular message; only counts above 1 use the plural.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.password_requests_are_pending" : ".index.notification.password_request_is_pending", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // Opens RequestReleaseView as a table in a dialog, passing 1400 as its size argument and a
        // localized title.
        return PushNotificationUtil.getShowTableInDialogParams("RequestReleaseView", 1400, I18NUserUtil.getMsg("jsp.admin.passwordrequests.RequestReleaseView.Password_Access_Requests"));
    }

    @Override
    public void postNotificationActions(Row row, int action) {

    }

    @Override
    public boolean isActionAllowed() {
        return PushNotificationUtil.isNonStandardEdition();
    }

    @Override
    public boolean isPlaySound(int action) {
        // Only action 1 plays a sound.
        return action == 1;
    }
}
