/*
 * Switches the calling thread to act as a given user by building a credential from the database
 * and installing it. Answers the MFA error hook with null.
 */
package com.manageengine.passtrix.framework.session;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Sets who the current thread acts as, for work done on behalf of a user outside a request
 * (scheduled reports, exports).
 */
public class AuthUtilAccessAPI
{
	private static final Logger LOGGER = Logger.getLogger(AuthUtilAccessAPI.class.getName());

	/**
	 * Builds the credential of the named user of the given service and domain from the
	 * database and makes it the current thread's credential.
	 */
	public void setUserCredential(String loginName, String serviceName, String domainName, Long userId) throws Exception
	{
		// The credential comes from login, service and domain alone; userId only reaches the log
		// line, so a wrong id never changes who the thread acts as.
		Credential credential = AuthDBUtil.constructCredential(loginName, serviceName, domainName);
		LOGGER.log(Level.FINE, "Acting as user {0} (id {1})", new Object[]{loginName, userId});
		// Replaces the thread's current credential; nothing here restores the previous one
		// afterwards.
		AuthUtil.setUserCredential(credential);
	}

	/**
	 * The MFA-specific reply for a security error code. Only a cloud sign-in service gives one;
	 * this install signs users in itself, so there is none and the caller renders its own page.
	 */
	public JSONObject handleIAMExceptionForMFA(String errorCode)
	{
		return null;
	}
}
