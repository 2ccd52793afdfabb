/*
 * Offers one shared communicator object that adds no methods of its own.
 */
package com.manageengine.pmp.adsf;

import com.adventnet.passtrix.integrations.ads.ADSFCommunicator;

/**
 * The link to the self-service portal product the server can be integrated with. No such product
 * runs alongside this install, so every query keeps the communicator's answers for "not
 * integrated" (null, false, no effect).
 */
public class ADSFAccessImpl implements ADSFCommunicator {

	/**
	 * Created eagerly when the class loads; getInstance always returns this object, though the
	 * implicit public constructor still allows others to be made.
	 */
	private static final ADSFAccessImpl INSTANCE = new ADSFAccessImpl();

	public static ADSFAccessImpl getInstance() {
		return INSTANCE;
	}
}
