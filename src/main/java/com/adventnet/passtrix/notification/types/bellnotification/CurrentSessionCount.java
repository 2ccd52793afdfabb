/*
 * Tracks the number of active recorded privileged sessions as a bell count for the
 * RemoteSessionActive role, across every recorded-session table name from MSPUtil. Each row change
 * becomes a delta of +1, -1 or 0 based on the ISALIVE column. getTotalCount asks
 * PMPNotificationUtils for the full current number. The notification opens the active-session
 * table in a dialog.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.List;
import java.util.Map;

public class CurrentSessionCount extends AbstractBellCommon
{
    public CurrentSessionCount(String table)
    {
        super(MSPUtil.getAllRecSessionTableNames(), table, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.SHOW_TABLE_IN_DIALOG, new String[]{"RemoteSessionActive"}, "icon-current-session");
        this.columnIndexForUpdate = 8; //ISALIVE
        this.levelClass="notification-level-orange";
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
        // Only counts above 1 use the plural key, so 0 and 1 share the singular wording. For
        // example, 2 sessions selects Active_Privileged_Sessions.
        return I18NUserUtil.getMsg(count>1L ? ".index.notification.Active_Privileged_Sessions" : ".index.notification.Active_Privileged_Session",count);
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return PMPNotificationUtils.getCurrentSession();
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        Boolean isAlive = (Boolean) row.get(columnIndexForUpdate);
        String filename=row.getString("FILENAME");//No I18N
        switch (action){
            case 1:
                // Action 1 counts a new row only when ISALIVE is true and FILENAME is non-null and
                // non-empty. For example, an alive row with an empty filename adds 0.
                return isAlive != null && isAlive && filename != null && ! filename.isEmpty() ? 1L : 0L;
            case 2:
                boolean isColumnUpdated = PushNotificationUtil.isColumnUpdate(row,columnIndexForUpdate);
                // Action 2 changes the count only when ISALIVE itself changed. Becoming true adds
                // 1, becoming false subtracts 1, and edits to other columns give 0.
                return isColumnUpdated ? isAlive ? 1 : -1 : 0L;
            case 3:
                // Action 3 subtracts one only when the removed row was still alive.
                return isAlive ? -1L : 0L;
            default:
                return 0L;
        }
    }

    @Override
    public Map<String,String> getRedirectParams(Long userId, long count) throws Exception
    {
        // The dialog shows the ACActiveRemoteSession view, with 1200 and a localized
        // recorded-sessions title as arguments.
        return PushNotificationUtil.getShowTableInDialogParams("ACActiveRemoteSession",1200,I18NUserUtil.getMsg("java.PciReportUtil.Sample_Recorded_Sessions"));
    }

    @Override
    public boolean isPlaySound(int action)
    {
        // Sound plays only for action 1, even when that new row adds nothing to the count.
        return action == 1;
    }

}
