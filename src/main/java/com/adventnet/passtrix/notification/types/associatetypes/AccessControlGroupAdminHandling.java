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

/**A Mechanism to manage user, user groups involved in access control - group admin handling
 * Row Ptrx_AccessControlAdminGroup
 */
public class AccessControlGroupAdminHandling extends GenericAccessControlManage{

    /**
     *
     * @param uniqueIdentifier - notification unique short identification name
     */
    public AccessControlGroupAdminHandling(String uniqueIdentifier) {
        super(PushNotificationUtil.Listof("Ptrx_AccessControlAdminGroup"), uniqueIdentifier,PushNotificationCategory.BELL_NOTIFICATIONS,new String[]{"AccessControl"});
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void preNotificationActions(Row row,int action,List<Row> associatedRows) throws Exception {
        // The org id is looked up through this row's ACCESSCONTROL_ID.
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"ACCESSCONTROL_ID");
    }

    /**
     *{@inheritDoc}
     * Skipped when Account or AccessControl tables are involved, or the action is not add
     */
    @Override
    public boolean skipIf(Row row,Set<String> table,int action) throws Exception {
        // Only action 1 passes, and even then not when the same change also touches Ptrx_Account
        // or Ptrx_AccessControl.
        return table.contains("Ptrx_Account") || table.contains("Ptrx_AccessControl") || 1 != action;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action,Row row,List<Row> associatedRows) throws Exception {
        long userGroupId = row.getLong("USERGROUPID");
        //GET ALL USERS IN USER GROUP
        final List<Long> allUsers = PMPNotificationUtils.getUserIdFrmUserGrpId(userGroupId);
        Object accessControlId = row.get("ACCESSCONTROL_ID");
        // Position of this row in the batch; indexOf gives -1 if the row is absent, and that value
        // is passed on unchecked.
        int startIndex = associatedRows.indexOf(row);
        //GET ALL USER GROUP FROM ASSOCIATED ROWS
        final ArrayList<Long> allUserGroups = PushNotificationUtil.getValueOfRowsByLimit(associatedRows, "Ptrx_AccessControlAdminGroup", "USERGROUPID", "ACCESSCONTROL_ID", accessControlId, startIndex, Long.class, ArrayList::new);
        //ALSO GET USER IN OTHER GROUP SO REMOVE THEM FROM NOTIFY
        final Set<Long> otherUsers = new HashSet<>(PMPNotificationUtils.getUserIdFrmUserGrpId(allUserGroups));
        // Members of this group who also belong to another admin group of the same access control
        // are left out. An empty result is the shared immutable empty set, so callers must not add
        // to it.
        return allUsers.stream()
                .filter(user -> !otherUsers.contains(user))
                .collect(Collectors.collectingAndThen(Collectors.toSet(),set -> set.isEmpty() ? Collections.emptySet() : set ));
    }
}
