/*
 * Ties the shared state of AbstractListenerNotification to the IIndividualListenerUpdate contract,
 * adding no behaviour and forwarding its constructor arguments unchanged.
 */
package com.adventnet.passtrix.notification.types.core;

import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.interfaces.IIndividualListenerUpdate;

import java.util.List;

public abstract class AbstractListenerIndividualUpdate extends AbstractListenerNotification implements IIndividualListenerUpdate {

    protected AbstractListenerIndividualUpdate(List<String> parentTable, String pushNotificationType, PushNotificationCategory category, String[] featureRoleNames) {
        super(parentTable, pushNotificationType, category, featureRoleNames);
    }

}
