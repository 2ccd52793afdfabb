/*
 * Reaches session state through the request. Attributes are split into plain data values and
 * collections, each kind with its own get, set and remove keyed by name, alongside calls for the
 * servlet context, session presence, invalidation and timeout.
 */
package com.manageengine.passtrix.framework.session;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Session attribute access; the install's implementation is com.adventnet.passtrix.session.SessionImp.
 */
public interface SessionAPI
{
	Object getSessionDataTypeAttribute(HttpServletRequest request, String attributeName);

	Object getSessionCollectionAttribute(HttpServletRequest request, String attributeName);

	void setSessionDataTypeAttribute(HttpServletRequest request, String attributeName, Object attributeValue);

	void setSessionCollectionAttribute(HttpServletRequest request, String attributeName, Object attributeValue);

	void removeSessionDataTypeAttribute(HttpServletRequest request, String attributeName);

	void removeSessionCollectionAttribute(HttpServletRequest request, String attributeName);

	ServletContext getServletContext(HttpServletRequest request);

	boolean isSessionAvailable(HttpServletRequest request);

	/**
	 * Takes the request, so callers never hold the session object itself.
	 */
	void invalidateSession(HttpServletRequest request);

	void setMaxInactiveInterval(HttpServletRequest req, int time);
}
