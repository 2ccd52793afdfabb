/*
 * Keeps a bell count of password policy conflicts, driven by changes to Ptrx_PasswordRule rows.
 * The conflict flag at index 34 decides a delta of +1, -1 or 0 for each insert, update or delete.
 * The total comes from a no-argument recount of policy conflicts. Recipients are left to the base
 * class, since no override is given. Clicking the notification sets quick links to the password
 * policy view.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.java.Log;

@Log
public class PasswordPolicyConflictsCount extends AbstractBellCommon {

    public PasswordPolicyConflictsCount(String notificationType) {
        super(Collections.singletonList("Ptrx_PasswordRule"), notificationType, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.SET_QUICK_LINKS,
                new String[]{"PasswordPolicy"}, "icon-password-policy-conflicts");
        this.columnIndexForUpdate = 34;
        levelClass = "notification-level-red";
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        // The userId is ignored, so every user gets the same total from the no-argument call.
        return PasswordPolicyUtil.getNumberOfPolicyConflicts();
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) {
        // The flag is unboxed in every branch, so column 34 must hold a non-null Boolean.
        Boolean isConflict = (Boolean) row.get(columnIndexForUpdate);
        // action: 1 insert, 2 update, 3 delete
        switch(action){
            case 1: {
                // A rule inserted with a conflict adds one, and a rule inserted without a conflict
                // adds nothing.
                return isConflict ? 1L : 0L;
            }
            case 2: {
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                // An update counts only if column 34 changed: becoming true gives +1, and becoming
                // false gives -1. For example, false changing to true yields +1.
                return isColumnUpdate ? (isConflict ? 1L : -1L) : 0L;
            }
            case 3: {
                // Deleting a rule that has a conflict removes one.
                return isConflict ? -1L : 0L;
            }
        }
        // Any action code other than 1, 2 or 3 leaves the count unchanged.
        return 0;
    }

    @Override
    public String getDescription(long count) throws Exception{
        return I18NUserUtil.getMsg(count > 1? ".index.notification.passwordPolicy.policyConflicts" : ".index.notification.passwordPolicy.policyConflict", count);
    }

    @Override
    public Map<String,String> getRedirectParams(Long userId, long count) throws Exception {
        // Goes to the password policy view through the subAdminHtmlView router, ignoring userId
        // and count.
        return PushNotificationUtil.mapOf("viewName", "PasswordPolicy/nonJSP", "router", "subAdminHtmlView");
    }
}
