/*
 * Counts password reset plugins that still await approval, as a bell notification under password
 * alerts. Each row of Ptrx_ResTypeResetImpl carries a Boolean approval flag in column 7, and
 * getNotificationCountForAction turns an add, update or delete of such a row into a +1, -1 or 0
 * change. getTotalCount recomputes the full figure for one user through PasswordResetUtil.
 * Recipients come from the inherited getUsersToNotify: holders of the PasswordResetPlugin role,
 * minus the id read from column 4.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.java.Log;

@Log
public class UnapprovedResetPluginsCount extends AbstractBellCommon {

    public UnapprovedResetPluginsCount(String type) {
        super(Collections.singletonList("Ptrx_ResTypeResetImpl"), type, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.SHOW_IN_DIALOG, new String[]{"PasswordResetPlugin"},"icon-unapproved-reset-plugins");
        this.columnIndexForUpdate = 7;
        // Column 4 is read by the inherited getUsersToNotify, which converts its value to a Long
        // id.
        userColInRow = 4;
        levelClass = "notification-level-blue";
    }

    /**
     * Count change for an add (1), update (2) or delete (3) of a reset plugin row.
     */
    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        // The value is cast to Boolean and unboxed, so column 7 must hold a Boolean.
        boolean isApproved = (Boolean) row.get(columnIndexForUpdate);

        switch (action) {
            case 1:
                return !isApproved ? 1 : 0;

            case 2:
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                // When the flag column changed, a change to approved removes one pending plugin
                // and a change to unapproved adds one back; for example, false to true gives -1.
                return isColumnUpdate ? (isApproved ? -1 : +1) : 0;

            case 3:
                // Deleting an approved plugin leaves the count as it is, because approved plugins
                // were never counted.
                return !isApproved ? -1 : 0;

            default:
                return 0;
        }
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return PasswordResetUtil.getUnApprovedResetPlugin(userId);
    }

    @Override
    public String getDescription(long count) throws Exception {
        // A count above 1 selects the plural message; 0 or 1 selects the singular.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.reset_plugin_creation_requests_are_pending" : ".index.notification.reset_plugin_creation_request_is_pending", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        return PushNotificationUtil.getShowInDialogParams("/ResetHandlerViewInDialog.ec",1200, I18NUserUtil.getMsg("jsp.admin.admin.Password_Reset_Handler"));
    }

    // Sound only on add
    @Override
    public boolean isPlaySound(int action){
        return action == 1;
    }
}
