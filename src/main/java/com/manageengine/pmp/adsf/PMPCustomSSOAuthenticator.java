/*
 * Keeps a process-wide map from web session id to sign-on id, changed only through one setter.
 */
package com.manageengine.pmp.adsf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, for each web session of a user signed in through the self-service portal, the
 * single sign-on id the portal gave, so that the sessions share one sign-on.
 */
public class PMPCustomSSOAuthenticator {

	private static final Map<String, String> SSO_ID_BY_SESSION = new ConcurrentHashMap<String, String>();

	public static void setSessionValue(String sessionId, String ssoId) {
		// ConcurrentHashMap rejects null values, so a null id removes the entry instead; a null
		// session id throws NullPointerException either way.
		if (ssoId == null) {
			SSO_ID_BY_SESSION.remove(sessionId);
		} else {
			SSO_ID_BY_SESSION.put(sessionId, ssoId);
		}
	}
}
