package com.adventnet.passtrix.api;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A way of resetting the password of an account on the remote resource itself. The properties
 * carry ACCOUNTNAME, OLDPASSWORD, NEWPASSWORD, RESOURCEID, RESOURCEDETAILS and what the resource
 * type needs; each method reports false on failure and leaves the reason for getErrorMessage.
 */
public interface RemotePasswordReset {

	/** Changes the account's password on the resource to NEWPASSWORD; true when done. */
	boolean changeRemotePassword(Properties props) throws Exception;

	/** Whether the account's password on the resource is the one given. */
	boolean verifyRemotePassword(Properties props) throws Exception;

	/** Whether the resource can be reached with the details given. */
	boolean isDeviceAvailable(Properties props) throws Exception;

	/** The reason of the last failure. */
	String getErrorMessage() throws Exception;

	/** The pattern a database name of this resource must match; null when it has none. */
	Pattern getDbNamePattern();
}
