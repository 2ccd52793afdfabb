/*
 * Keeps a per-admin bell count of pending access policy requests, driven by
 * PTRX_AccessPolicyAdmins rows. Each row notifies the single user stored in column 3. Action 1
 * adds one to that user's count, action 3 subtracts one, and other actions leave it unchanged.
 * getTotalCount recounts the number through AccessPolicyUtil. The localized description and the
 * redirect to the access policy view are built from the count.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccessPolicyRequest extends AbstractBellCommon
{
    public AccessPolicyRequest(String table)
    {
        super(Collections.singletonList("PTRX_AccessPolicyAdmins"), table, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.SET_QUICK_LINKS, new String[]{"AccessPolicy_Authorize"}, "icon-access-policy-requests");
        // Index of the admin user id column in PTRX_AccessPolicyAdmins rows.
        this.userColInRow = 3;
        this.levelClass="notification-level-blue";
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return AccessPolicyUtil.getAdminAccessPolicyCount(userId);
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row,List<Row> affectedRows)
    {
        // The column is cast to Long. If the column is null, the result is a singleton set that
        // contains null.
        Long userIdInRow = (Long) row.get(this.userColInRow);
        return Collections.singleton(userIdInRow);
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception
    {
        // Each row is worth exactly one request, so the delta is +1 for action 1, -1 for action 3
        // and 0 for anything else.
        switch (action){
            case 1:
                return 1L;
            case 3:
                return -1L;
            default:
                return 0L;
        }
    }
    @Override
    public String getDescription(long count) throws Exception
    {
        // Counts of two or more use the plural key, and 0 or 1 use the singular key. For example,
        // count 1 gives is_pending and count 3 gives are_pending.
        return I18NUserUtil.getMsg(count>=2L ? ".index.notification.AccessPolicy_Request_are_pending" :".index.notification.AccessPolicy_Request_is_pending",count);
    }

    @Override
    public Map<String,String> getRedirectParams(Long userId, long count) throws Exception {
        return PushNotificationUtil.mapOf("viewName","AccessPolicy/nonJSP","router","subAdminHtmlView");
    }

    @Override
    public boolean isPlaySound(int action) {
        return action == 1;
    }
}
