/*
 * Notifies access-control administrators about Ptrx_ResourceAccessControl rows. skipIf passes only
 * action 3, and only when Ptrx_Account is not part of the same change set. The recipients are the
 * direct admins plus the members of the admin groups linked to the row's ACCESSCONTROL_ID, both
 * read from the rows of the same change.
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

public class ResourceAccessControlHandling extends GenericAccessControlManage
{

    public ResourceAccessControlHandling(String table)
    {
        super(Collections.singletonList("Ptrx_ResourceAccessControl"), table, PushNotificationCategory.BELL_NOTIFICATIONS, new String[]{"AccessControl"});
    }

    @Override
    public void preNotificationActions(Row row,int action,List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"ACCESSCONTROL_ID");
    }

    @Override
    public boolean skipIf(Row row,Set<String> listOfTables,int action) throws Exception
    {
        // Any action other than 3 is skipped, as is any change that also involves Ptrx_Account.
        return listOfTables.contains("Ptrx_Account") || 3 != action;
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row,List<Row> affectedRows) throws Exception
    {
        Set<Long> users=new HashSet<>();
        Long accessControlid = PushNotificationUtil.getValueByLong(row.get("ACCESSCONTROL_ID"));
        // Admin user ids come from the Ptrx_AccessControlAdmin rows within affectedRows that carry
        // this ACCESSCONTROL_ID.
        users.addAll(PushNotificationUtil.getValuesByCriteria(affectedRows, "Ptrx_AccessControlAdmin", "USER_ID", "ACCESSCONTROL_ID",accessControlid,Long.class, HashSet::new));
        // Admin groups from the same rows are expanded into their member ids. The HashSet merges
        // users who are both direct admins and group members, so each is notified once.
        ArrayList<Long> groups = PushNotificationUtil.getValuesByCriteria(affectedRows, "Ptrx_AccessControlAdminGroup", "USERGROUPID", "ACCESSCONTROL_ID",accessControlid,Long.class, ArrayList::new);
        users.addAll(PMPNotificationUtils.getUserIdFrmUserGrpId(groups));
        return users;
    }



}
