/*
 * Picks the user to notify when a Ptrx_UserGroupMembers row changes, with the count taken from
 * PKI_EXPIRED_CERTIFICATES. The row's USERGROUPID is handed to PushNotificationUtil first. skipIf
 * drops the row unless the member user has access to the PKI_EXPIRED_CERTIFICATES notification,
 * and getUsersToNotify returns that one user.
 */
package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.interfaces.INotificationAccess;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class PkiCertificateUserGroupAction extends GenericPkiCertificateShare {
    public PkiCertificateUserGroupAction(String table) {
        super(Collections.singletonList("Ptrx_UserGroupMembers"), table ,PushNotificationCategory.BELL_NOTIFICATIONS,new String[]{"AccessControl"});
        this.userColInRow = 2;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public void preNotificationActions(Row row,int action,List<Row> associatedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"USERGROUPID");

    }

    /**
     *{@inheritDoc}
     */
    @Override
    public boolean skipIf(Row row,Set<String> table,int action) throws Exception {
        long userId = row.getLong("USERID");
        // The implementation class must implement INotificationAccess, or this cast throws
        // ClassCastException.
        INotificationAccess notifyAccess = (INotificationAccess) PushNotificationType.PKI_EXPIRED_CERTIFICATES.getImplClass();
        return !notifyAccess.userHasAccessForNotification(userId);
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public Set<Long> getUsersToNotify(int action,Row row,List<Row> associatedRows) throws Exception {
        // Returns an immutable one-element set holding the member user read at column index 2.
        long userId = row.getLong(userColInRow);
        return Collections.singleton(userId);
    }
}
