/*
 * Counts pending requests to delete website recorded sessions, as a bell notification under
 * organization alerts. The watched tables come from MSPUtil, and the play status in column 14
 * decides the count: only "Pending" counts. Before counting, preNotificationActions sets the org
 * id from the template table. skipIf drops rows whose status is null. Because userColInRow stays
 * 0, the inherited getUsersToNotify notifies every holder of RemoteSessionRecording_Delete without
 * excluding anyone.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebSiteSessionDeleteNotification extends AbstractBellCommon {

    public WebSiteSessionDeleteNotification(String type) {
        // userColInRow is not set here, so it keeps its default of 0.
        super(MSPUtil.getWebsiteRecordedSessionTableNames(), type, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.SHOW_TABLE_IN_DIALOG, new String[]{"RemoteSessionRecording_Delete"}, "icon-current-session");
        this.columnIndexForUpdate = 14;
        this.levelClass = "notification-level-orange";
    }

    @Override
    public List<String> getParentTable() {
        // This returns the table list fresh from MSPUtil on each call, not the list stored at
        // construction.
        return MSPUtil.getWebsiteRecordedSessionTableNames();
    }

    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        // This sets the org id that later steps in the same notification depend on.
        PushNotificationUtil.getAndSetOrgIdFromTemplateTable(row);
    }

    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg(count > 1 ? ".index.webSessionPlay_delete_requests_are_pending" : ".index.webSessionPlay_delete_requests_is_pending", count);
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return AMPConnector.ampAccess.getNoOfPendingRequestForDeleteWebsiteSessionPlay(userId);
    }

    @Override
    public boolean skipIf(Row row, Set<String> affectedColumnSet, int actionPerformed) throws Exception {
        String playStatus = row.getString(columnIndexForUpdate);
        // A null play status means the row is skipped, so getNotificationCountForAction only sees
        // non-null statuses.
        return playStatus == null;
    }

    /**
     * Count change for an add (1), update (2) or delete (3) of a recorded session row.
     */
    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        String playStatus = row.getString(columnIndexForUpdate);
        boolean isNotify = "Pending".equals(playStatus);
        switch (action) {
            case 1:
                return (isNotify) ? 1 : 0;

            case 2:
                boolean isColumnUpdated = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                if (isColumnUpdated) {
                    String oldPlayStatus = (String) row.getOriginalValue(columnIndexForUpdate);
                    // If the old status was Pending, the update gives -1 whatever the new status
                    // is; otherwise a new status of Pending gives +1; for example, Approved to
                    // Pending gives +1.
                    return "Pending".equals(oldPlayStatus) ? -1 : (isNotify) ? 1 : 0;
                }
                return 0;

            case 3:
                // A delete breaks out to the shared return below, which gives -1 only if the
                // deleted row was Pending.
                break;

            default:
                return 0;
        }
        return (isNotify) ? -1 : 0;
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // The approval table opens in a dialog whatever the user or count.
        return PushNotificationUtil.getShowTableInDialogParams("WebsiteRecordedSessionDeleteApproval",1200, I18NUserUtil.getMsg("pmp.mid.RolesApprovalRequestMenu"));
    }
}
