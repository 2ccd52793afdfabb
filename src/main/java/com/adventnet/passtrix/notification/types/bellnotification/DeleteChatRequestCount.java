/*
 * Counts pending chat-log delete requests on recorded sessions as a bell notification for the
 * RemoteSessionRecording_Delete role. Row changes on any recorded-session table from MSPUtil
 * become deltas of +1, -1 or 0, depending on whether CHATSTATUS is Pending. getTotalCount recounts
 * matching rows with a query on the current recorded-session table, filtering on CHATSTATUS and on
 * DELETECHATREQUESTUSERID against the given user. The notification opens a dialog listing delete
 * requests.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
public class DeleteChatRequestCount extends AbstractBellCommon
{
    public DeleteChatRequestCount(String table) {
        super(MSPUtil.getAllRecSessionTableNames(), table, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.SHOW_TABLE_IN_DIALOG, new String[]{"RemoteSessionRecording_Delete"}, "icon-delete-chat-request");
        this.columnIndexForUpdate = 13; //CHATSTATUS
        this.userColInRow=14; //DELETECHATREQUESTUSERID
        this.levelClass="notification-level-blue";
    }

    @Override
    public List<String> getParentTable()
    {
        return MSPUtil.getAllRecSessionTableNames();
    }

    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromTemplateTable(row);
    }

    @Override
    public String getDescription(long count) throws Exception
    {
        // Counts above 1 take the plural key, and 0 and 1 take the singular one.
        return I18NUserUtil.getMsg(count>1L ? ".index.notification.chat_delete_requests_are_pending" : ".index.notification.chat_delete_requests_is_pending",count);
    }

    @Override
    public Map<String,String> getRedirectParams(Long userId, long count) throws Exception
    {
        // The dialog shows the DeleteChatRecordedSession view, with 1400 and a localized title as
        // arguments.
        return PushNotificationUtil.getShowTableInDialogParams("DeleteChatRecordedSession",1400,I18NUserUtil.getMsg("jsp.admin.access_review.Delete_Recorded_Chat_Log"));
    }

    @Override
    public long getTotalCount(Long userId) throws Exception
    {
        // Only the table from getRecordedSessionTableName is queried, while row deltas are tracked
        // for every name from getAllRecSessionTableNames.
        String recordedSessionTableName = MSPUtil.getRecordedSessionTableName();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(recordedSessionTableName));
        // pending requests raised by users other than the given one
        Criteria status = new Criteria(Column.getColumn(recordedSessionTableName,"CHATSTATUS"),"Pending",0);//No I18n
        Criteria user = new Criteria(Column.getColumn(recordedSessionTableName,"DELETECHATREQUESTUSERID"),userId,1);//No I18n
        // Both criteria must hold, and the total is the number of rows that
        // PersistenceUtil.getRowCount finds for the query.
        selectQuery.setCriteria(status.and(user));
        return PersistenceUtil.getRowCount(selectQuery);
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception
    {
        // CHATSTATUS is read as a String and compared with the literal Pending, so a null status
        // never counts.
        String playStatus = (String) row.get(columnIndexForUpdate);
        switch (action){
            case 1:
                return "Pending".equals(playStatus) ? 1L : 0L;
            case 2:
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                String oldValue = (String) row.getOriginalValue(columnIndexForUpdate);
                // For action 2, when CHATSTATUS changed, becoming Pending adds 1, leaving Pending
                // subtracts 1 and any other change gives 0. For example, a change from null to
                // Pending gives +1, and from Pending to any other value gives -1. If the column
                // did not change, the delta is 0.
                return isColumnUpdate ? "Pending".equals(playStatus) ? 1L : "Pending".equals(oldValue) ? -1L : 0L : 0L;
            case 3:
                // Action 3 subtracts one only when the removed row was still Pending.
                return "Pending".equals(playStatus) ? -1L : 0L;
            default:
                return 0L;
        }
    }

    @Override
    public boolean isPlaySound(int action) {
        return action == 1;
    }

}
