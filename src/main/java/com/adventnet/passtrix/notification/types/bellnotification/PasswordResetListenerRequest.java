/*
 * Raises a bell notification for password reset listener requests awaiting approval, keyed on
 * Ptrx_ListenerDetails rows. Column 8 holds the approving user and column 7 the approval flag. No
 * change is skipped: for each one, the approver receives a signed adjustment to their pending
 * count, and so does the previous approver when an update reassigns the request. The absolute
 * figure comes from getTotalCount, which counts unapproved rows assigned to the user.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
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

public class PasswordResetListenerRequest extends AbstractBellIndividual {

    public PasswordResetListenerRequest(String featureRoleName) {
        super(Collections.singletonList("Ptrx_ListenerDetails"), featureRoleName, PushNotificationCategory.BELL_NOTIFICATIONS,
                BellNotificationCategory.ORGANIZATION_ALERTS,
                NotificationActionType.SET_QUICK_LINKS, new String[]{"PasswordResetListener"}, "icon-password-requests");
        // Column 8 is the approving user's id; column 7 is the Boolean approval flag.
        this.userColInRow = 8;
        this.levelClass = "notification-level-blue";
        this.columnIndexForUpdate = 7;
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> allNewValues) throws Exception {
        Set<Long> userIds = new HashSet<>();
        userIds.add(PushNotificationUtil.getValueByLong(row.get(this.userColInRow)));
        // On action 2, a reassigned request must also reach the old approver so that their count
        // can drop.
        if (action == 2) {
            final boolean isColumUpdate = PushNotificationUtil.isColumnUpdate(row, this.userColInRow);
            if (isColumUpdate) {
                userIds.add(PushNotificationUtil.getValueByLong(row.getOriginalValue(this.userColInRow)));
            }
        }
        return userIds;
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        try {
            // Counts rows whose ISAPPROVED is false and whose APPROVEDBY equals the user, with
            // both criteria using comparator 0.
            Criteria crit = new Criteria(new Column("Ptrx_ListenerDetails", "ISAPPROVED"), false, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ListenerDetails", "APPROVEDBY"), userId, 0));
            return PersistenceHandler.getRowCount("Ptrx_ListenerDetails", "LISTENERID", crit);
        } catch (Exception e) {
        }
        // Any failure while counting is swallowed and reported as zero pending requests.
        return 0;
    }

    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg("index.notification.PasswordResetListener_Request_are_pending", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        return PushNotificationUtil.mapOf("viewName", "/ListenerDetailsView",
                "router", "subAdmin");
    }

    @Override
    public List<String> getParentTable() {
        return Collections.singletonList("Ptrx_ListenerDetails");
    }

    @Override
    public boolean skipIf(Row row, Set<String> cachedTables, int action) throws Exception {
        return false;
    }

    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row, "LISTENERID");
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        return false;
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, long userId, List<Row> affectedRows) throws Exception {
        // The approval flag from column 7 steers every branch below.
        final Boolean isApproved = (Boolean) row.get(columnIndexForUpdate);
        switch (action) {
            case 1:
                // Action 1 adds one for the new row, whatever its approval flag.
                return 1;
            case 2:
                final boolean isColumnUpdated = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                final boolean isUserColumnUpdated = PushNotificationUtil.isColumnUpdate(row, userColInRow);
                // When the approver changed on an unapproved request, the old approver gets -1 and
                // any other notified user gets +1. Example: if the approver moves from user 5 to
                // user 9 while unapproved, user 5 receives -1 and user 9 receives +1.
                if (isUserColumnUpdated) {
                    Long oldUserId = (Long) row.getOriginalValue(userColInRow);
                    if (oldUserId.equals(userId) && !isApproved) {
                        return -1;
                    }
                    if (!isApproved) {
                        return 1;
                    }
                }
                // Otherwise only a change to the approval flag counts: becoming approved gives -1
                // and becoming unapproved gives +1. A reassignment of an approved request also
                // ends here.
                return isColumnUpdated ? (isApproved ? -1 : 1) : 0;
            case 3:
                // Removing an unapproved request lowers the count; removing an approved one leaves
                // it unchanged.
                return isApproved ? 0 : -1;
            default:
                return 0;
        }
    }

    @Override
    public PushNotificationCategory getCategory() {
        return PushNotificationCategory.BELL_NOTIFICATIONS;
    }
}
