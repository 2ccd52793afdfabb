/*
 * Counts pending database resource type configuration requests for a bell notification, driven by
 * Ptrx_RequestDefinition changes. Each change moves the count by a fixed step without inspecting
 * the row. The absolute per-user figure comes from a request-type query keyed
 * PENDING_DBRESOURCETYPE_CONF_COUNT.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.workflow.approval.util.RequestTypeUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PendingDatabaseConfigTypeRequest extends AbstractBellCommon {

    public PendingDatabaseConfigTypeRequest(String featureRoleName) {
        super(Collections.singletonList("Ptrx_RequestDefinition"), featureRoleName, PushNotificationCategory.BELL_NOTIFICATIONS,
                BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.SHOW_TABLE_IN_DIALOG,
                new String[]{"Approve_Edit_DBAttributes_ResourceType"}, "icon-help-desk-request");
        // Column 3 is handed to the shared base as the row's user column.
        this.userColInRow = 3;
        this.levelClass = "notification-level-blue";
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        // No status is read here: action 1 adds one, action 3 removes one, and any other action,
        // such as 2, leaves the count unchanged. So a row updated in place never changes the count
        // through this path.
        return action == 1 ? 1L : (action == 3 ? -1L : 0L);
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return RequestTypeUtil.getRequestsCountByType(userId, "PENDING_DBRESOURCETYPE_CONF_COUNT");
    }

    @Override
    public String getDescription(long count) throws Exception {
        // Counts of 0 and 1 use the singular message; only counts above 1 use the plural.
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.dbresourcetype_conf_requests_are_pending" :
                ".index.notification.dbresourcetype_conf_request_is_pending", count);
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // Opens the CustomDBTypeConfRequest table in a dialog, passing 1200 as its size argument
        // and a localized title.
        return PushNotificationUtil.getShowTableInDialogParams("CustomDBTypeConfRequest",
                1200, I18NUserUtil.getMsg("jsp.admin.resource_config.db_resourcetype_configuration_requests1"));
    }

    @Override
    public boolean isPlaySound(int action) {
        // Only action 1 plays a sound.
        return action == 1;
    }

}
