/*
 * Minimal server event holding a settable type id; it never names users to notify and returns an
 * empty set.
 */
package com.adventnet.passtrix.notification.types.server;

import com.adventnet.passtrix.notification.interfaces.IServerEvent;

import java.util.Collections;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class ServerEvent implements IServerEvent {
    
    @Getter
    @Setter
    private long typeId;
    
    protected ServerEvent(final String type) {
    }
    
    @Override
    public Set<Long> getUserToNotify() {
        return Collections.emptySet();
    }
}
