/*
 * Picks the users to notify when an account is linked to or unlinked from an access control
 * through a Ptrx_AccountAccessControl row, with the count taken from PASSWORD_REQUESTS.
 * preNotificationActions passes ACCESSCONTROL_ID to PushNotificationUtil, and skipIf drops updates
 * and any change that also touches Ptrx_Account. getUsersToNotify gathers the access control's
 * admins, both direct admins and members of admin user groups. On delete it reads these admins
 * from the rows passed in with the change, and on add it looks them up through the account's
 * resource.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**A Mechanism to manage user, user groups involved Access control
 * Row Ptrx_AccountAccessControl
 */
public class AccountAccessControlHandling extends GenericAccessControlManage{

    /**
     *
     * @param uniqueIdentifier - notification unique short identification name
     */
    public AccountAccessControlHandling(String uniqueIdentifier) {
        super(Collections.singletonList("Ptrx_AccountAccessControl"), uniqueIdentifier,PushNotificationCategory.BELL_NOTIFICATIONS,new String[]{"AccessControl"});
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void preNotificationActions(Row row,int action,List<Row> associatedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"ACCESSCONTROL_ID");
    }


    /**
     *{@inheritDoc}
     * Return {@link PushNotificationType#PASSWORD_REQUESTS} id
     */
    @Override
    public long getTypeId() {
        return PushNotificationType.PASSWORD_REQUESTS.getTypeId();
    }

    /**
     *{@inheritDoc}
     * Update action skipped, actions involving Account table skipped
     */
    @Override
    public boolean skipIf(Row row,Set<String> table,int action) throws Exception {
        // Only adds (1) and deletes (3) get through, and any change that includes Ptrx_Account
        // rows is skipped whatever the action.
        return table.contains("Ptrx_Account") || 2 == action;
    }


    /**
     *{@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action,Row row,List<Row> associatedRows) throws Exception {
        Set<Long> userIds=new HashSet<>();
        Long accessControlId = PushNotificationUtil.getValueByLong(row.get("ACCESSCONTROL_ID"));
        long accountId = PushNotificationUtil.getValueByLong(row.get("ACCOUNTID"));
        // Delete: admins are read from associatedRows, matched on this row's ACCESSCONTROL_ID, not
        // queried from stored data.
        if(3 == action){
            //GET USER
            Set<Long> allUsers = PushNotificationUtil.getValuesByCriteria(associatedRows, "Ptrx_AccessControlAdmin", "USER_ID", "ACCESSCONTROL_ID", accessControlId,Long.class,HashSet::new);
            userIds.addAll(allUsers);
            //ALSO COLLECT USER IN GROUPS
            final ArrayList<Long> allUserGroups = PushNotificationUtil.getValuesByCriteria(associatedRows, "Ptrx_AccessControlAdminGroup", "USERGROUPID", "ACCESSCONTROL_ID", accessControlId,Long.class,ArrayList::new);
            // Admin user group ids are expanded to their member user ids, and the set keeps one
            // entry for a user who is both a direct and a group admin.
            List<Long> allGrpUsers = PMPNotificationUtils.getUserIdFrmUserGrpId(allUserGroups);
            userIds.addAll(allGrpUsers);
        }
        if (1==action) {
            // Add: admins come from the access control of the account's resource, not from this
            // row's ACCESSCONTROL_ID.
            long resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
            long resAccessControl = AccessControlUtils.getResourceAccessControlId(resourceId);
            // A resource access control id of 0 is treated as none, which leaves the set empty.
            if (resAccessControl != 0) {
                //GET USER
                List<Long> allUsers = AccessControlUtils.getAccessControlAdminsIds(resAccessControl);
                //ALSO COLLECT USER IN GROUPS
                List<Long> allGrpUsers = AccessControlUtils.getAccessControlGroupAdminIds(resAccessControl,false);
                userIds.addAll(allUsers);
                userIds.addAll(allGrpUsers);
            }

        }
        // Any other action falls through with an empty set.
        return userIds;
    }
}
