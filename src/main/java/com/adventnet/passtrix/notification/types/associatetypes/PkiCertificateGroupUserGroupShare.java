/*
 * Picks the users to notify when a certificate group is shared with a user group through a
 * PKI_CERTIFICATEGROUP_USERGROUP_SHARE row, with the count taken from PKI_EXPIRED_CERTIFICATES.
 * skipIf drops changes that also touch PKI_SSLResourceGroup or Ptrx_UserGroup. getUsersToNotify
 * takes the members of the row's user group. It then removes anyone who is also in another user
 * group shared with the same certificate group among the passed-in rows.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PkiCertificateGroupUserGroupShare extends GenericPkiCertificateShare {

    public PkiCertificateGroupUserGroupShare(String table) {
        super(Collections.singletonList("PKI_CERTIFICATEGROUP_USERGROUP_SHARE"), table, PushNotificationCategory.BELL_NOTIFICATIONS, new String[] {"SSLCertificate"});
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
     * Skipped when PKI_SSLResourceGroup or Ptrx_UserGroup tables are involved
     */
    @Override
    public boolean skipIf(Row row, Set<String> table, int action) throws Exception {
        return table.contains("PKI_SSLResourceGroup") || table.contains("Ptrx_UserGroup");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> associatedRows) throws Exception {
        Set<Long> userIds = new HashSet<>();
        long groupId = PushNotificationUtil.getValueByLong(row.get("USERGROUPID"));
        // Members of the user group named in this row.
        userIds.addAll(PMPNotificationUtils.getUserIdFrmUserGrpId(groupId));
        //GET ALL USER GROUP FROM ASSOCIATED ROWS
        final ArrayList<Long> allUserGroups = PushNotificationUtil.getValueOfRowsByLimit(associatedRows, "PKI_CERTIFICATEGROUP_USERGROUP_SHARE", "USERGROUPID", "CERTIFICATEGROUP_ID",row.get("CERTIFICATEGROUP_ID"), associatedRows.indexOf(row),Long.class,ArrayList::new);
        List<Long> otherGroupUser = PMPNotificationUtils.getUserIdFrmUserGrpId(allUserGroups);
        // For example, members {1, 2, 3} minus the other groups' members {3} give {1, 2}.
        return userIds.stream()
                .filter(user -> !otherGroupUser.contains(user))
                .collect(Collectors.toSet());
    }
}
