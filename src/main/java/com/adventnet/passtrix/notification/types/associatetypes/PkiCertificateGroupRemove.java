/*
 * Picks the users to notify when a PKI_SSLResourceGroup row is deleted, with the count taken from
 * PKI_EXPIRED_CERTIFICATES through GenericPkiCertificateShare. The users are those the deleted
 * group was shared with, read only from the share rows passed in with the same change. That means
 * members of shared user groups plus users the group was shared with directly.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PkiCertificateGroupRemove extends GenericPkiCertificateShare {
    public PkiCertificateGroupRemove(String table) {
        super(Collections.singletonList("PKI_SSLResourceGroup"), table,PushNotificationCategory.BELL_NOTIFICATIONS,new String[]{"SSLCertificate"});
    }

    /**
     *{@inheritDoc}
     * Allow only delete action
     */
    @Override
    public boolean skipIf(Row row,Set<String> table,int action) throws Exception {
        // Adds and updates are skipped, so only deletes (3) pass.
        return 3 != action;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action,Row row,List<Row> associatedRows) throws Exception {
        // A LinkedHashSet keeps insertion order, so group members come before direct users, and it
        // drops repeats.
        Set<Long> userIds=new LinkedHashSet<>();
        Long groupId = PushNotificationUtil.getValueByLong(row.get("GROUP_ID"));
        // Share rows are matched where CERTIFICATEGROUP_ID equals the deleted row's GROUP_ID.
        final ArrayList<Long> userGroupId = PushNotificationUtil.getValuesByCriteria(associatedRows, "PKI_CERTIFICATEGROUP_USERGROUP_SHARE", "USERGROUPID", "CERTIFICATEGROUP_ID", groupId,Long.class,ArrayList::new);
        userIds.addAll(PMPNotificationUtils.getUserIdFrmUserGrpId(userGroupId));
        //ALSO GET USERS THE GROUP IS SHARED WITH DIRECTLY
        final Set<Long> user = PushNotificationUtil.getValuesByCriteria(associatedRows, "PKI_CERTIFICATEGROUP_USER_SHARE", "LOGIN_ID", "CERTIFICATEGROUP_ID", groupId, Long.class, HashSet::new);
        userIds.addAll(user);
        return userIds;
    }
}
