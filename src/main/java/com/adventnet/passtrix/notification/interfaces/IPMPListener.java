/*
 * Re-declares both MessageListener methods as abstract, so every concrete listener must implement
 * initialize and onMessage itself.
 */
package com.adventnet.passtrix.notification.interfaces;

import com.adventnet.mfw.message.MessageListener;

/**
 * A listener of the committed table changes: set up by initialize, then given each commit's
 * operations by onMessage.
 */
public abstract class IPMPListener implements MessageListener {

	@Override
	public abstract void initialize() throws Exception;

	@Override
	public abstract void onMessage(Object message);
}
