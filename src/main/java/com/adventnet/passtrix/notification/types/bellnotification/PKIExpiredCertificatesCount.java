/*
 * Keeps a bell count of expired SSL certificates from PKI_SSLCertificateDetails, driven by the
 * days-to-expiry value at index 5. skipIf and getNotificationCountForAction work as a pair. skipIf
 * lets inserts and deletes through only when days to expiry is 0 or less, and then they count +1
 * or -1 unconditionally. Updates always pass, and they count only when days to expiry crosses
 * zero. Recipients are gathered from the owner, direct shares, user-group shares and
 * certificate-group shares. The organization is set from SSL_RESOURCEID before a row is handled.
 * Access also needs the SSH_ENABLED setting and an SSH license.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.notification.enums.BellNotificationCategory;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractBellCommon;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PKIExpiredCertificatesCount extends AbstractBellCommon {

    public PKIExpiredCertificatesCount(String notificationType) {
        super(Collections.singletonList("PKI_SSLCertificateDetails"), notificationType, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.PASSWORD_ALERTS, NotificationActionType.REPLACE_URL,
                new String[]{"SSLCertificate"}, "icon-pki-expired-certificates");
        this.columnIndexForUpdate = 5;
        levelClass = "notification-level-red";
    }

    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        // Before the row is processed, the organization is resolved and set from the row's
        // SSL_RESOURCEID.
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row,"SSL_RESOURCEID");
    }

    @Override
    public boolean userHasAccessForNotification() throws Exception {
        // The no-argument access check adds the SSH_ENABLED setting and the SSH license to the
        // base check.
        return super.userHasAccessForNotification() && PMPUtils.isSettingEnabled("SSH_ENABLED") && FeatureEditionMapper.isSSHLicensed() &&
                PMPUtils.isSettingEnabled("SSH_ENABLED");
    }

    @Override
    public boolean userHasAccessForNotification(long userId) throws Exception {
        // The per-user overload applies the same extra conditions as the no-argument version, on
        // top of the base check for that user.
        return super.userHasAccessForNotification(userId) && PMPUtils.isSettingEnabled("SSH_ENABLED") && FeatureEditionMapper.isSSHLicensed() &&
                PMPUtils.isSettingEnabled("SSH_ENABLED");
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        // The recount goes through the PKI API by the user's name, not by id.
        return PKIDataIntegrationUtil.getExpiredCertCountApi(PersistenceHandler.getUserName(userId));
    }

    @Override
    public boolean skipIf(Row row, Set<String> tables, int action) throws Exception {
        // The value is read as a Long and narrowed to int, and it must be non-null to unbox.
        int daysToExpiry = (int) row.getLong(columnIndexForUpdate).longValue();
        // action: 1 insert, 2 update, 3 delete
        switch (action){
            case 1:
                // An insert counts only when days to expiry is 0 or less. Updates are never
                // skipped, deletes are skipped while days remain, and unknown actions are always
                // skipped.
                return daysToExpiry > 0;
            case 2:
                return false;
            case 3:
                return daysToExpiry > 0;
        }
        return true;
    }

    @Override
    public long getNotificationCountForAction(Row row, int action,List<Row> affectedRows) throws Exception {
        switch (action){
            case 1:
                // The value is not rechecked here; this relies on skipIf having passed only
                // inserts whose days to expiry is 0 or less.
                return 1;
            case 2:{
                int daysToExpiry = (int) row.getLong(columnIndexForUpdate).longValue();
                boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                // The original value is cast to a primitive long, so the previous column value
                // must be a non-null Long.
                long oldValue = (long) row.getOriginalValue(columnIndexForUpdate);
                // Only crossings of zero count. An old value of 3 and a new value of 0 gives +1.
                // An old value of -2 and a new value of 5 gives -1. An old value of 0 and a new
                // value of -1 gives 0, and an unchanged column gives 0.
                return isColumnUpdate ? (oldValue > 0 && daysToExpiry <= 0 ? 1L : (oldValue <= 0 && daysToExpiry > 0 ? -1L : 0L)) : 0;
            }
            case 3:
                // Like inserts, deletes reach here only after skipIf, so each one removes a single
                // expired certificate.
                return -1L;
        }
        return 0;
    }

    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.pki_certificates_have_expired" : ".index.notification.pki_certificate_has_expired", count);
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row row, List<Row> affectedRows) throws Exception {
        // A set is used so that a user reached through several shares or groups is notified once.
        Set<Long> usersToNotify = new HashSet<>();
        Long certificateId =(Long) row.get("SSL_RESOURCEID");
        if(1 ==  action){
            // On insert, only the certificate's owner is notified: LOGIN_ID is taken from the
            // first PKI_SSLCoreCertData row matched by this certificate id, and nobody is notified
            // if no row matches.
            DataObject data = PersistenceHandler.getObjects("PKI_SSLCoreCertData", new Criteria(new Column("PKI_SSLCoreCertData", "SSL_RESOURCEID"), certificateId, 0));
            if(!data.isEmpty()) {
                Row row1 = data.getFirstRow("PKI_SSLCoreCertData");
                usersToNotify.add(row1.getLong("LOGIN_ID"));
            }
        } else {
            if(3 == action) {
                // On delete, the owner, direct user shares and user-group shares are read from the
                // affectedRows passed in rather than looked up.
                long userId = PushNotificationUtil.getValueByCriteria(affectedRows, "PKI_SSLCoreCertData", "LOGIN_ID", "SSL_RESOURCEID", certificateId, Long.class);
                // A returned id of 0 means no owner row was found in affectedRows, so nobody is
                // added for it.
                if(userId != 0) {
                    usersToNotify.add(userId);
                }
                usersToNotify.addAll(PushNotificationUtil.getValuesByCriteria(affectedRows, "PKI_CERTIFICATEUSER_SHARE", "LOGIN_ID", "CERTIFICATE_ID", certificateId, Long.class, HashSet::new));
                ArrayList<Long> groupId = PushNotificationUtil.getValuesByCriteria(affectedRows, "PKI_CERTIFICATE_USERGROUP_SHARE", "USERGROUPID", "CERTIFICATE_ID", certificateId, Long.class, ArrayList::new);
                // The user-group ids collected from the share rows are expanded into their member
                // user ids.
                usersToNotify.addAll(PMPNotificationUtils.getUserIdFrmUserGrpId(groupId));
            } else {
                // On update, direct and user-group shares are looked up through the PKI utility.
                usersToNotify.addAll(PKIDataIntegrationUtil.getUserIdsSharedWithCertificate(certificateId));
                usersToNotify.addAll(PKIDataIntegrationUtil.getUserIdsInUserGroupSharedWithCertificate(certificateId));
            }
            // For both update and delete, users reached through the certificate's groups are added
            // as well; this step is skipped when the certificate belongs to no group.
            ArrayList certificateGroups = PKIDataIntegrationUtil.getCertGroupIdFromCertId(certificateId);
            if(!certificateGroups.isEmpty()) {
                usersToNotify.addAll(PKIDataIntegrationUtil.getUserIdsSharedWithCertificateGroup(certificateGroups));
                usersToNotify.addAll(PKIDataIntegrationUtil.getUserIdsInUserGroupsSharedWithCertificateGroup(certificateGroups));
            }
        }
        return usersToNotify;
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId,long count) throws Exception {
        return PushNotificationUtil.mapOf("url", "Dashboard/Expired");
    }
}
