package com.adventnet.passtrix.notification.interfaces;

import java.util.Set;

/**
 * A notification raised by the server itself (not by a table change).
 */
public interface IServerEvent {

	long getTypeId();

	Set<Long> getUserToNotify();
}
