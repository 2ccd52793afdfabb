/*
 * Raises an emergency notification when more connection users exist than the licence allows,
 * listening on AaaAuthorizedRole rows. skipIf filters each change in several steps: trial licences
 * are skipped, and otherwise the row's role is mapped to a product role and tested for being a
 * connection-type role. For updates, the role held before the change is tested too. For rows that
 * pass, the count is 1 or 0 depending on the allowed connection user count, and users come from
 * the inherited getUserToNotify.
 */
package com.adventnet.passtrix.notification.types.emergency;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractEmergencyServerWithListener;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.Row;
import com.manageengine.amp.utils.AMPUserUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ConnectionUserLicenseLimit extends AbstractEmergencyServerWithListener {

    public ConnectionUserLicenseLimit(String pushNotificationType) {
        super(Collections.singletonList("AaaAuthorizedRole"), pushNotificationType, PushNotificationCategory.EMERGENCY_MESSAGES, NotificationActionType.DEFAULT,
                new String[]{"License"}, "themes\\passtrix\\images\\svg\\change-password-default-account.svg");
    }

    @Override
    public String getDescription() throws Exception {
        return I18NUserUtil.getMsg("java.index.Connection_User_Exceed_Contact_Support");
    }

    @Override
    public boolean skipIf(Row row, Set<String> tables, int action) throws Exception {
        if(PMPLicenseUtil.isTrialLicense()) {
            return true;
        }
        // The row's current role; only the first entry of its mapped role list decides whether it
        // is a connection-type role.
        long roleId = row.getLong("ROLE_ID");
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row, "ACCOUNT_ID");
        boolean updateStatus = AMPUserUtil.isConnectionTypeRole((Long) RoleUtil.getPtrxRoleIdForAAARoleId(Long.valueOf(roleId)).get(0));
        // On update (action 2), when column 2 changed the row passes if either its old or its new
        // role is a connection role, so moving a user into or out of such a role both trigger a
        // check. When column 2 did not change, the row is always skipped.
        if(action == 2) {
            boolean isColumnUpdated = PushNotificationUtil.isColumnUpdate(row, 2);
            long oldValue = (Long) row.getOriginalValue(2); // Get original old value from row before update
            updateStatus = isColumnUpdated ? AMPUserUtil.isConnectionTypeRole((Long) RoleUtil.getPtrxRoleIdForAAARoleId(Long.valueOf(oldValue)).get(0)) || updateStatus : false;
        }
        // Reached only on the non-trial path, after the org id has been set from the row's
        // ACCOUNT_ID.
        PushNotificationUtil.setOrganizationInThreadLocal();

        // True means skip. For example, an insert with a non-connection role gives updateStatus
        // false and is therefore skipped.
        return !updateStatus;
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception {
        return getUserToNotify();
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        return true;
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        // A negative allowed count means the licence is exceeded: -3 gives 1, while 0 or 5 give 0.
        // The count never goes above 1.
        return AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() < 0L ? 1L : 0L;
    }
}
