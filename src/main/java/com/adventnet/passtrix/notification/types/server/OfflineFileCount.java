/*
 * Pushes a user's offline file status when a Ptrx_OfflineUserFiles row changes, notifying only the
 * user stored in that row. The org id is set from the row in preNotificationActions, which
 * notificationOperation runs before getUsersToNotify, so the later lookups run in that org.
 */
package com.adventnet.passtrix.notification.types.server;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractListenerIndividualUpdate;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This will return the total number of offline file count for a user
 *
 */
public class OfflineFileCount extends AbstractListenerIndividualUpdate {
    
    public OfflineFileCount(final String type) {
        super(Collections.singletonList("Ptrx_OfflineUserFiles"), type, PushNotificationCategory.OFFLINE_FILE, new String[]{"ExportPassword_EncrytedHTML"});
        this.columnIndexForUpdate = 6;
        // userColInRow is the row column that getUsersToNotify reads the owning user from.
        this.userColInRow = 2;
    }
    
    @Override
    public void preNotificationActions(final Row row, final int action, final List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row, "OFFLINE_ID");
    }
    
    @Override
    public Set<Long> getUsersToNotify(final int action, final Row row, final List<Row> affectedRows) throws Exception {
        return Collections.singleton(PushNotificationUtil.getValueByLong(row.get(userColInRow)));
    }
    
    @Override
    public Object getNotificationCountForAction(final Row row, final int action, final long userId, final List<Row> affectedRows) throws Exception {
        // Actions 1 and 3 yield the user's current offline file status; any other action sends an
        // empty string as the message.
        switch (action) {
            case 1:
            case 3:
                return PMPOfflineUtils.getOfflineFileStatus(userId, true);
            default:
                return "";
        }
    }
    
    @Override
    public Set<Long> getUserToNotify() {
        return Collections.emptySet();
    }
}
