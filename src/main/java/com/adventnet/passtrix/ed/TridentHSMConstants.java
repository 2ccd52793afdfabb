/*
 * Holds four string constants under the Trident HSM name, and each constant's value equals its own
 * field name.
 */
package com.adventnet.passtrix.ed;

import java.util.logging.Logger;

public class TridentHSMConstants {
	
	private static Logger logger = Logger.getLogger(TridentHSMConstants.class.getName());
	public static final String CMAPI = "CMAPI";
	public static final String USER_ID = "USER_ID";
	public static final String PASSWORD = "PASSWORD";
	public static final String KEY_PASSWORD = "KEY_PASSWORD";
}
