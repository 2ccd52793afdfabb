package com.adventnet.passtrix.listener;

import java.util.Properties;

/**
 * A custom password reset listener: a class an administrator uploads, named by its
 * IMPLEMENTATION_CLASS, that runs after an account's password was reset.
 */
public interface PMPListenerInterface {

	/**
	 * @param resourceProps the resource's details, with LOGGED_IN_USER, LOGGED_IN_USER_IP and
	 *                      powershellCommand added
	 * @param accountProps  the account's details
	 * @param listenerFile  the path of the uploaded listener file
	 * @param oldPassword   the password before the reset
	 */
	void executeListener(Properties resourceProps, Properties accountProps, String listenerFile, String oldPassword) throws Exception;
}
