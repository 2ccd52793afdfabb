/*
 * Counts recorded sessions whose PLAYSTATUS is "Pending" and shows the count as a bell
 * notification that opens a table in a dialog. getTotalCount recounts from the database, excluding
 * rows whose DELETEPLAYREQUESTUSERID equals the viewing user. getNotificationCountForAction turns
 * each insert, update or delete into a +1, -1 or 0 change to that count. preNotificationActions
 * sets the organization id on the row from the template table before the notification is
 * processed.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.List;
import java.util.Map;

import lombok.extern.java.Log;

@Log
public class DeletePlayRequestCount extends AbstractBellCommon {

    public DeletePlayRequestCount(String notificationName) {
        super(MSPUtil.getAllRecSessionTableNames(), notificationName, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.SHOW_TABLE_IN_DIALOG,
                new String[]{"RemoteSessionRecording_Delete"}, "icon-delete-play-request");
        // Position read as the play status string in getNotificationCountForAction, and also the
        // column whose change isColumnUpdate checks on updates.
        this.columnIndexForUpdate = 12;
        this.userColInRow = 15;
        this.levelClass="notification-level-blue";
    }

    @Override
    public List<String> getParentTable() {
        return MSPUtil.getAllRecSessionTableNames();
    }

    @Override
    public void preNotificationActions(Row row, int dmlAction, List<Row> rows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromTemplateTable(row);
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        String recSessTableName = MSPUtil.getRecordedSessionTableName();
        SelectQuery query = new SelectQueryImpl(Table.getTable(recSessTableName));
        // A pending row is counted for every user except the one whose id is in
        // DELETEPLAYREQUESTUSERID, so users are not alerted to their own delete requests.
        query.setCriteria((new Criteria(Column.getColumn(recSessTableName, "PLAYSTATUS"), "Pending", QueryConstants.EQUAL)).and(new Criteria(Column.getColumn(recSessTableName, "DELETEPLAYREQUESTUSERID"), userId, QueryConstants.NOT_EQUAL)));
        long count = PersistenceUtil.getRowCount(query);
        return count;
    }

    @Override
    public long getNotificationCountForAction(Row row, int dmlAction, List<Row> rows) throws Exception {
        // The value at this position is cast to String, so a non-string value there throws
        // ClassCastException.
        String playStatus =(String) row.get(this.columnIndexForUpdate);

        switch(dmlAction) {
            case 1: // insert
                return "Pending".equals(playStatus) ? 1L : 0L;
            case 2: // update
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, this.columnIndexForUpdate);
                String oldValue = (String)row.getOriginalValue(this.columnIndexForUpdate);
                // Only a change to the status column moves the count. "Approved" to "Pending"
                // gives +1, "Pending" to "Approved" gives -1, and an edit that leaves the status
                // alone gives 0, even on a pending row.
                return  isColumnUpdate ?  "Pending".equals(playStatus) ? 1L : "Pending".equals(oldValue) ? -1L : 0L : 0L;
            case 3: // delete
                // Deleting a row that is still pending removes it from the count.
                return "Pending".equals(playStatus) ? -1L : 0L;
            default:
                return 0L;
        }
    }

    @Override
    public String getDescription(long count) throws Exception {
        // Any count above 1 uses the plural message, and 0 and 1 use the singular one.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.play_delete_requests_are_pending" : ".index.notification.play_delete_requests_is_pending", new Object[]{count});
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        return PushNotificationUtil.getShowTableInDialogParams("DeletePlayRecordedSession", 1400, I18NUserUtil.getMsg("jsp.admin.access_review.Delete_Recorded_Play_Session"));
    }

    @Override
    public boolean isPlaySound(int dmlAction) {
        // Sound plays only for inserts (action 1), not for updates or deletes.
        return dmlAction == 1;
    }
}
