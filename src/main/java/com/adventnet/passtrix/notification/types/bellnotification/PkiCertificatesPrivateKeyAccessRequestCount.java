/*
 * Notifies a certificate's owner about private key access requests, driven by
 * PKI_CERTIFICATEUSER_ACCESSCONTROL rows whose column 3 status is "REQUESTED". The notification is
 * visible only when the base permission check passes and both an SSH license and the SSH_ENABLED
 * setting are present. Each change yields a signed step for the owner, who is found through
 * PKI_SSLCoreCertData. The absolute figure comes from a PKI pending-request count.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PkiCertificatesPrivateKeyAccessRequestCount extends AbstractBellCommon {

    public PkiCertificatesPrivateKeyAccessRequestCount(String featureRoleName) {
        super(Collections.singletonList("PKI_CERTIFICATEUSER_ACCESSCONTROL"),
                featureRoleName, PushNotificationCategory.BELL_NOTIFICATIONS, BellNotificationCategory.ORGANIZATION_ALERTS, NotificationActionType.OPEN_MODAL,
                new String[]{"SSLCertificate"}, "icon-pki-certs-private-key-access-requested");
        this.columnIndexForUpdate = 3;
        this.levelClass = "notification-level-blue";
    }

    @Override
    public void preNotificationActions(Row row, int action, List<Row> affectedRows) throws Exception {
        PushNotificationUtil.getAndSetOrgIdFromNonTemplateTable(row, "CERTIFICATE_ID");
    }

    @Override
    public boolean userHasAccessForNotification() throws Exception {
        // All three conditions must hold. Evaluation stops at the first that fails, starting with
        // the base check.
        return super.userHasAccessForNotification() && FeatureEditionMapper.isSSHLicensed() && PMPUtils.isSettingEnabled("SSH_ENABLED");
    }

    @Override
    public long getTotalCount(Long userId) throws Exception {
        return PKIDataIntegrationUtil.getCertificatePrivateKeyPendingRequestsCountApi(userId);
    }

    @Override
    public long getNotificationCountForAction(Row row, int action, List<Row> affectedRows) throws Exception {
        // Only the exact text "REQUESTED" counts as pending; a null status counts as not pending.
        final String status = (String) row.get(columnIndexForUpdate);
        boolean condition = "REQUESTED".equals(status);
        switch (action) {
            case 1:
                return condition ? 1 : 0;
            case 2:
                final boolean isColumnUpdate = PushNotificationUtil.isColumnUpdate(row, columnIndexForUpdate);
                String oldValue = (String) row.getOriginalValue(columnIndexForUpdate);
                // An update lowers the count only when the status column changed and its old value
                // was "REQUESTED". A change into "REQUESTED" returns 0, not +1. Example: old
                // "REQUESTED" with any new value gives -1; any other old value gives 0.
                return isColumnUpdate ? "REQUESTED".equals(oldValue) ? -1 : 0 : 0;
            case 3:
                return condition ? -1 : 0;
            default:
                return 0;
        }
    }

    @Override
    public String getDescription(long count) throws Exception {
        return I18NUserUtil.getMsg(count > 1 ? ".index.notification.ssl.pendingCertificateShareRequests" : ".index.notification.ssl.pendingCertificateShareRequest", count);
    }

    @Override
    public Set<Long> getUsersToNotify(int action, Row changes, List<Row> allChanges) throws Exception {
        final Set<Long> usersToNotify = new HashSet<>();
        final Long certificateid = (Long) changes.get("CERTIFICATE_ID");
        // The owner is the LOGIN_ID of the core certificate data row whose SSL_RESOURCEID matches
        // the request's CERTIFICATE_ID.
        final DataObject data = PersistenceHandler.getObjects("PKI_SSLCoreCertData", new Criteria(new Column("PKI_SSLCoreCertData", "SSL_RESOURCEID"), certificateid, 0));
        if (!data.isEmpty()) {
            Row row = data.getFirstRow("PKI_SSLCoreCertData");
            usersToNotify.add(row.getLong("LOGIN_ID"));
        } else {
            // If no stored row matches, the LOGIN_ID is searched among the rows changed in the
            // same batch.
            usersToNotify.add(PushNotificationUtil.getValueByCriteria(allChanges, "PKI_SSLCoreCertData", "LOGIN_ID", "SSL_RESOURCEID", certificateid, Long.class));
        }
        return usersToNotify;
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // Opens the shareKeyWithRequestedUsers modal, 1200 wide, with a localized title.
        return PushNotificationUtil.mapOf("name", "shareKeyWithRequestedUsers", "width", "1200", "title",
                I18NUserUtil.getMsg("pki.java.ssl.shareKeyWithRequestedUsers"));
    }

    @Override
    public boolean isPlaySound(int action) {
        // Only action 1 plays a sound.
        return action == 1;
    }
}
