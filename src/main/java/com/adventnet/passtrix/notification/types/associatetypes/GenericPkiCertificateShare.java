package com.adventnet.passtrix.notification.types.associatetypes;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.enums.PushNotificationType;
import com.adventnet.passtrix.notification.types.core.AbstractBellNotification;
import com.adventnet.passtrix.notification.types.core.AbstractListenerIndividual;
import com.adventnet.persistence.Row;

import java.util.List;

/**
 * Base for the certificate group share listeners: each reports its notifications under
 * PKI_EXPIRED_CERTIFICATES and takes its count from that type.
 */
public abstract class GenericPkiCertificateShare extends AbstractListenerIndividual {

    /**
     * @param table                 - pass listener tables
     * @param pushNotificationType  - short name
     * @param category              - Push Notification category
     * @param feature               - Feature hierarchy name list
     */
    protected GenericPkiCertificateShare(List<String> table, String pushNotificationType, PushNotificationCategory category, String[] feature) {
        super(table, pushNotificationType, category, feature);
    }

    /**
     *{@inheritDoc}
     * Return {@link PushNotificationType#PKI_EXPIRED_CERTIFICATES} id
     */
    @Override
    public long getTypeId() {
        return PushNotificationType.PKI_EXPIRED_CERTIFICATES.getTypeId();
    }

    /**
     *{@inheritDoc}
     * Use {@link PushNotificationType#PKI_EXPIRED_CERTIFICATES} and gets count
     */
    @Override
    public long getNotificationCountForAction(Row row,int action,long userId,List<Row> associatedRows) throws Exception {
        // Count is that type's total for userId when its implementation is a bell notification,
        // else 0; row, action and associatedRows are not used.
        if (PushNotificationType.PKI_EXPIRED_CERTIFICATES.getImplClass() instanceof AbstractBellNotification) { //count only from a bell notification
            AbstractBellNotification notification = (AbstractBellNotification) PushNotificationType.PKI_EXPIRED_CERTIFICATES.getImplClass();
            return notification.getTotalCount(userId);
        }
        return 0;
    }

}
