/*
 * Keeps a per-user bell count of SSH keys of 1024 bits or fewer, driven by changes to
 * PKI_SSHPrivPubKeys rows. Inserts of such keys add one and deletes subtract one, while other
 * actions contribute nothing. The only recipient is the user id at index 10. The full recount goes
 * through the PKI API by user name. Access also needs the SSH_ENABLED setting and an SSH license,
 * and clicking the notification replaces the URL with the key-length dashboard.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PKI1024KeysCount extends AbstractBellCommon {

    public PKI1024KeysCount(String notificationType) {
        super(Collections.singletonList("PKI_SSHPrivPubKeys"), notificationType, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.REPLACE_URL,
                new String[]{"SSHKey"}, "icon-pki-1024-keys");
        this.userColInRow = 10;
        levelClass = "notification-level-red";
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        // The recount goes through the PKI API, keyed by the user's name resolved from the id
        // rather than by the id itself.
        return PKIDataIntegrationUtil.getKeysCountOflength1024Api(PersistenceHandler.getUserName(userId));
    }

    @Override
    public boolean userHasAccessForNotification() throws Exception {
        // Adds conditions to the base access check: the SSH_ENABLED setting and the SSH license
        // must both hold, and evaluation stops at the first false.
        return super.userHasAccessForNotification() && PMPUtils.isSettingEnabled("SSH_ENABLED") && FeatureEditionMapper.isSSHLicensed() &&
                PMPUtils.isSettingEnabled("SSH_ENABLED");
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        // Reads ENCRYPTION_BITS through a helper that returns it as a long.
        long ibits =  PushNotificationUtil.getValueByLong(row.get("ENCRYPTION_BITS"));
        // action: 1 insert, 3 delete
        switch (action){
            case 1:
                // The boundary is inclusive: a 1024-bit key adds 1, and a 2048-bit key adds 0.
                return ibits <= 1024 ? 1L : 0L;
            case 3:
                // Deleting a key of 1024 bits or fewer lowers the count by one.
                return ibits <= 1024 ? -1L : 0L;
        }
        // Updates and any other action return 0, so they never move this count.
        return 0;
    }

    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.ReportUtil.pki_keys_length" : ".index.notification.ReportUtil.pki_key_length", count);
    }

    @Override
    public Set<Long> getUsersToNotify(int action,Row row, List<Row> affectedRows) throws Exception {
        // Only the user id in column 10 of the key row is notified.
        return Collections.singleton(row.getLong(userColInRow));
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId,long count) throws Exception {
        return PushNotificationUtil.mapOf("url", "Dashboard/Graph/keylist/KeyLength");
    }
}
