/*
 * Picks the user to notify when a certificate group is shared directly with a user through a
 * PKI_CERTIFICATEGROUP_USER_SHARE row, with the count taken from PKI_EXPIRED_CERTIFICATES. The
 * row's CERTIFICATEGROUP_ID is handed to PushNotificationUtil first, and changes that include
 * PKI_SSLResourceGroup are skipped. Otherwise the shared user is returned, plus the replaced user
 * when an update changed that column.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PkiCertificateGroupUserShare extends GenericPkiCertificateShare {
    public PkiCertificateGroupUserShare(String table) {
        super(Collections.singletonList("PKI_CERTIFICATEGROUP_USER_SHARE"), table, PushNotificationCategory.BELL_NOTIFICATIONS, new String[] {"SSLCertificate"});
        // Column index of the shared user, read for both the current value and the original value.
        this.userColInRow=1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void preNotificationActions(Row row, int action, List<Row> associatedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row, "CERTIFICATEGROUP_ID");
    }

    /**
     * {@inheritDoc}
     * Skipped when PKI_SSLResourceGroup table is involved
     */
    @Override
    public boolean skipIf(Row row, Set<String> table, int action) throws Exception {
        return table.contains("PKI_SSLResourceGroup");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> associatedRows) throws Exception {
        Set<Long> userIds = new HashSet<>();
        userIds.add(PushNotificationUtil.getValueByLong(row.get(userColInRow)));
        // On an update (2), a changed user column adds the original user as well, giving at most
        // two ids.
        if (2 == action) {
            boolean isColumUpdate = PushNotificationUtil.isColumnUpdate(row, userColInRow);
            if (isColumUpdate) {
                userIds.add(PushNotificationUtil.getValueByLong(row.getOriginalValue(userColInRow)));
            }
        }
        return userIds;
    }
}
