/*
 * Warns when accounts 1 and 2 still use their login name as password, listening on AaaPassword
 * rows. skipIf passes only non-update changes to password ids 1 or 2 on a non-trial licence. The
 * count is then how many of those two accounts match, and the description comes from PMPUtils's
 * list of such users.
 */
package com.adventnet.passtrix.notification.types.emergency;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractEmergencyServerWithListener;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DefaultUserPasswordNotChange extends AbstractEmergencyServerWithListener {

    public DefaultUserPasswordNotChange(String pushNotificationType) {
        super(Collections.singletonList("AaaPassword"), pushNotificationType, PushNotificationCategory.EMERGENCY_MESSAGES, NotificationActionType.DEFAULT, new String[]{"User_Delete"}, "themes\\passtrix\\images\\svg\\change-password-default-account.svg");
    }

    @Override
    public String getDescription() throws Exception {
         return PMPUtils.getDefaultUsersPasswordNotChangedList();
    }

    @Override
    public boolean skipIf(Row row, Set<String> tables, int action) throws Exception {
        long passId = PushNotificationUtil.getValueByLong(row.get("PASSWORD_ID"));
        // Skips on a trial licence, on any update (action 2) and on any password id other than 1
        // or 2, so only other actions on those two ids get through.
        return PMPLicenseUtil.isTrialLicense() || action == 2 || (passId != 1 && passId != 2);
    }

    // Count returned depending upon user name and password
    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        boolean isAdminUser = PMPUtils.isLoginUsernameAsPassword(1L); // Admin User
        boolean isGuestUser = PMPUtils.isLoginUsernameAsPassword(2L); // Guest User
        // Both matching gives 2, one gives 1, neither gives 0. The row, action and affected rows
        // play no part in the count.
        return (isAdminUser && isGuestUser) ? 2L : isAdminUser || isGuestUser ? 1L : 0L;
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception {
        // Users come from the inherited getUserToNotify, whatever the row or action.
        return getUserToNotify();
    }

    @Override
    public boolean isUpdate(Row row, int action) {
        return true;
    }
}
