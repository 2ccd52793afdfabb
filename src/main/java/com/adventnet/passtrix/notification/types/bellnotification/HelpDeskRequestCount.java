/*
 * Counts help desk custom implementation rows that are not yet approved and shows them as an
 * organization bell alert that opens the approval page in a dialog. The full count comes from
 * HelpDeskUtil.getAdminHelpDeskAlerts. Each row change adds 1, subtracts 1 or leaves the count as
 * it is, based on the boolean at column 6. Sound plays only on inserts, and the action is offered
 * only outside the standard edition.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.java.Log;

@Log
public class HelpDeskRequestCount extends AbstractBellCommon {

    public HelpDeskRequestCount(String notificationName) {
        super(Collections.singletonList("Ptrx_HelpDeskCustomImplDetails"), notificationName, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS,  NotificationActionType.SHOW_IN_DIALOG, 
         new String[]{"HelpDeskIntegration"}, "icon-help-desk-request");
        // Column 6 is read as the Boolean approval flag, so a null there throws
        // NullPointerException on unboxing. Column 4 is the user column.
        this.columnIndexForUpdate = 6;
        this.userColInRow = 4;
        this.levelClass="notification-level-blue";
    }

    @Override
    public long getTotalCount(Long userId) throws Exception{
        return HelpDeskUtil.getAdminHelpDeskAlerts(userId);

    }

    @Override
    public long getNotificationCountForAction(Row row, int dmlAction, List<Row> rows) throws Exception {
        boolean isApproved = (Boolean) row.get(this.columnIndexForUpdate);
        switch(dmlAction) {
            case 1: // insert
                return  !isApproved ? 1L : 0L;
            case 2: // update
                boolean isColumnUpdated = PushNotificationUtil.isColumnUpdate(row, this.columnIndexForUpdate);
                // Applies only when the flag itself changed. Unapproved to approved gives -1, and
                // approved back to unapproved gives +1.
                return  isColumnUpdated ?  (!isApproved ? 1L : isApproved ? -1L : 0L) : 0L;
            case 3: // delete
                // Removing a request that was never approved lowers the pending count.
                return  !isApproved ? -1L  : 0L;
            default:
                return 0L;
        }
    }

    @Override
    public String getDescription(long count) throws Exception {
        // Plural text when the count is above 1, and singular for 0 or 1.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.helpdesk_requests_are_pending" : ".index.notification.helpdesk_request_is_pending", new Object[]{count});
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
       String appName = HelpDeskUtil.getHelpDeskImplApprovalApp(userId,false);
       // The page URL and the dialog title both come from the app name found for this user, so the
       // title shows that app's display name.
       return PushNotificationUtil.getShowInDialogParams("/TicketingSystemCustomImpl.ec?APPNAME=" + appName, 650, I18NUserUtil.getMsg("java.admin.HelpDeskIntegrate.Custom_Impl", new Object[]{HelpDeskUtil.getAppDisplayName(appName)}));
    }
    @Override
    public boolean isActionAllowed(){
        // Gated by edition: the alert's action is unavailable in the standard edition.
        return PushNotificationUtil.isNonStandardEdition();
    }

    @Override
    public boolean isPlaySound(int dmlAction) {
        // Only newly inserted requests trigger a sound.
        return dmlAction == 1;
    }
}
