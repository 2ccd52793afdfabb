/*
 * Exposes one static, reassignable AMPAccessInterface instance through which discovery code
 * reaches the remote-connection module's operations.
 */
package com.adventnet.passtrix.discovery;

/**
 * Holds the access to the remote-connection module. No implementation of the module ships with
 * this program, so the interface's default answers apply (no connection types, no sessions,
 * nothing configured).
 */
public class AMPConnector {

	public static AMPAccessInterface ampAccess = new AMPAccessInterface() {
	};
}
